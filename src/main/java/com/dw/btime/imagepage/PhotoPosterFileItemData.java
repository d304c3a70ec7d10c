/*
 * Serializable holder of a birthday, an active time, a nickname and a relationship code, reached
 * from a layer through its photoPosterFileItemData field.
 */
package com.dw.btime.imagepage;

import java.io.Serializable;
import java.util.Date;

public class PhotoPosterFileItemData implements Serializable {
    private Date    birthDay;
    private Date    activeTime;
    private String  nickName;
    private Integer relationShip;

    public Date getBirthDay() {
        return birthDay;
    }

    public void setBirthDay(Date birthDay) {
        this.birthDay = birthDay;
    }

    /**
     * getActiTime and setActiTime read and write the activeTime field.
     */
    public Date getActiTime() {
        return activeTime;
    }

    public void setActiTime(Date actiTime) {
        this.activeTime = actiTime;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    /**
     * Boxed, so the relationship code can be null.
     */
    public Integer getRelationShip() {
        return relationShip;
    }

    public void setRelationShip(Integer relationShip) {
        this.relationShip = relationShip;
    }
}
