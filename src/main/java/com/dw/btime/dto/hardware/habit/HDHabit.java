/*
 * Serializable habit record with text content, its own id, Integer status and type codes, an
 * isSelect flag and the owner ids uid, hdUid and bid. All fields are boxed and unchecked, so any
 * of them may be null. AisHabitData carries the same content and id pair without the other fields.
 */
package com.dw.btime.dto.hardware.habit;

import java.io.Serializable;

public class HDHabit implements Serializable {
    private String  content;
    private Long    hdUid;
    private Long    id;
    /**
     * isSelect is an Integer, not a Boolean, so the accessors keep whatever number is set; the
     * code here gives no meaning to particular values.
     */
    private Integer isSelect;
    private Integer status;
    private Integer type;
    private Long    uid;
    private Long    bid;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public Long getHdUid() {
        return hdUid;
    }

    public void setHdUid(Long hdUid) {
        this.hdUid = hdUid;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Integer getIsSelect() {
        return isSelect;
    }

    public void setIsSelect(Integer isSelect) {
        this.isSelect = isSelect;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public Long getUid() {
        return uid;
    }

    public void setUid(Long uid) {
        this.uid = uid;
    }

    public Long getBid() {
        return bid;
    }

    public void setBid(Long bid) {
        this.bid = bid;
    }
}
