/*
 * Describes one entry in an after-sale exchange: when it was made, its text, the poster's name and
 * avatar, attached image or video entries, and an id. It is a Serializable bean without logic, so
 * recordTime and the recordDatas list are handed out as the same objects it holds.
 */
package com.dw.btime.dto.mall.afterSale;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class ConsultationRecord implements Serializable{

    //时间
    private Date recordTime;
    //文字描述
    private String recordDes;
    //用户名称
    private String userName;
    //头像
    private String avatar;
    //图片/视频集合
    private List<RecordData> recordDatas;
    //记录id
    private Long id;

    public Date getRecordTime() {
        return recordTime;
    }

    public void setRecordTime(Date recordTime) {
        this.recordTime = recordTime;
    }

    public String getRecordDes() {
        return recordDes;
    }

    public void setRecordDes(String recordDes) {
        this.recordDes = recordDes;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public List<RecordData> getRecordDatas() {
        return recordDatas;
    }

    public void setRecordDatas(List<RecordData> recordDatas) {
        this.recordDatas = recordDatas;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }
}
