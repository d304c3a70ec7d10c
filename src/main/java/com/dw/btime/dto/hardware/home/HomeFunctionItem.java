/*
 * Home function entry on HDBaseObj with a title, a des text, an Integer type and a babyNickName
 * string. The accessors only store and return these values, and each one may be null.
 */
package com.dw.btime.dto.hardware.home;

import com.dw.btime.dto.hardware.base.HDBaseObj;

public class HomeFunctionItem extends HDBaseObj {
    private String  babyNickName;
    private String  des;
    private String  title;
    private Integer type;

    public String getBabyNickName() {
        return babyNickName;
    }

    public void setBabyNickName(String babyNickName) {
        this.babyNickName = babyNickName;
    }

    public String getDes() {
        return des;
    }

    public void setDes(String des) {
        this.des = des;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }
}
