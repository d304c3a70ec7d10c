/*
 * Links a card, identified by cardID and the string cardNum, to a cid and sid, with an integer
 * status. Because cardNum is a String, leading zeros and letters are kept exactly as given.
 */
package com.dw.btime.dto.litclass;

import java.io.Serializable;

public class StudentCardInfo implements Serializable {
    private Long cardID;
    private String cardNum;
    private Long cid;
    private Long sid;
    /**
     * Integer code with no range check.
     */
    private Integer status;

    public Long getCardID() {
        return cardID;
    }

    public void setCardID(Long cardID) {
        this.cardID = cardID;
    }

    public String getCardNum() {
        return cardNum;
    }

    public void setCardNum(String cardNum) {
        this.cardNum = cardNum;
    }

    public Long getCid() {
        return cid;
    }

    public void setCid(Long cid) {
        this.cid = cid;
    }

    public Long getSid() {
        return sid;
    }

    public void setSid(Long sid) {
        this.sid = sid;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }
}
