/*
 * Holds one homework remark as a serializable value: content, a rate with its description, an
 * owner id, name and avatar, a hid, and creation and update times.
 */
package com.dw.btime.dto.litclass;

import java.io.Serializable;
import java.util.Date;

public class HomeWorkRemarkData implements Serializable {
    private String content;
    private Date createTime;
    private Long hid;
    /**
     * ownerName and ownerAvatar are set on their own and are not looked up from owner.
     */
    private Long owner;
    private String ownerAvatar;
    private String ownerName;
    /**
     * rate and rateDes are independent fields; setting rate does not fill in rateDes, and no range
     * is enforced on rate.
     */
    private Integer rate;
    private String rateDes;
    /**
     * createTime and updateTime are separate Date references; nothing here orders them or sets
     * either automatically.
     */
    private Date updateTime;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public Long getHid() {
        return hid;
    }

    public void setHid(Long hid) {
        this.hid = hid;
    }

    public Long getOwner() {
        return owner;
    }

    public void setOwner(Long owner) {
        this.owner = owner;
    }

    public String getOwnerAvatar() {
        return ownerAvatar;
    }

    public void setOwnerAvatar(String ownerAvatar) {
        this.ownerAvatar = ownerAvatar;
    }

    public String getOwnerName() {
        return ownerName;
    }

    public void setOwnerName(String ownerName) {
        this.ownerName = ownerName;
    }

    public Integer getRate() {
        return rate;
    }

    public void setRate(Integer rate) {
        this.rate = rate;
    }

    public String getRateDes() {
        return rateDes;
    }

    public void setRateDes(String rateDes) {
        this.rateDes = rateDes;
    }

    public Date getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(Date updateTime) {
        this.updateTime = updateTime;
    }
}
