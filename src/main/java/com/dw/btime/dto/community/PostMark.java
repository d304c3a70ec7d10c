/*
 * Groups three strings, color, icon and title, into one mark; PostVideo holds one as its postMark.
 * No format is checked, so each value is kept exactly as set.
 */
package com.dw.btime.dto.community;

import java.io.Serializable;

public class PostMark implements Serializable {
    private String color;
    private String icon;
    private String title;

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
