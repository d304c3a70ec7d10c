/*
 * Holds a reward tag's name and its bgColor string. The colour is stored unparsed, so callers must
 * handle null or malformed values.
 */
package com.dw.btime.dto.event;

import java.io.Serializable;

public class EventRewardTag implements Serializable {
    private String bgColor;
    private String name;

    public String getBgColor() {
        return bgColor;
    }

    public void setBgColor(String bgColor) {
        this.bgColor = bgColor;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
