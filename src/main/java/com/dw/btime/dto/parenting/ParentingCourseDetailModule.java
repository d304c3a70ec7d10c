/*
 * Holds one detail module as a title, an Integer type code and a String data payload, in a
 * Serializable class with plain accessors.
 */
package com.dw.btime.dto.parenting;

import java.io.Serializable;

public class ParentingCourseDetailModule implements Serializable {
    /**
     * data is stored unparsed, whatever type holds.
     */
    private String data;
    private String title;
    private Integer type;

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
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
