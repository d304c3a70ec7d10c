/*
 * Describes one photo option: a title, a description, an Integer type, two size numbers and a
 * Boolean defaultChoice. It has no logic, so choosing the default among several options is left to
 * the code that reads them.
 */
package com.dw.btime.dto.commons;

import java.io.Serializable;

/**
 * Data object as the server sends it.
 * Fields the server leaves out stay null.
 */
public class ClientPhotoConfigData implements Serializable {
    private static final long serialVersionUID = 5761768900895330259L;

    /**
     * Boxed Boolean, so null, true and false are distinct. Boolean.TRUE.equals(defaultChoice)
     * treats null as false without throwing.
     */
    private Boolean defaultChoice;
    private String des;
    /**
     * photoSize and photoWidth have no unit or bound checks here. Zero, negative and null values
     * pass through unchanged.
     */
    private Integer photoSize;
    private Integer photoWidth;
    private String title;
    private Integer type;

    public Boolean getDefaultChoice() {
        return defaultChoice;
    }

    public void setDefaultChoice(Boolean defaultChoice) {
        this.defaultChoice = defaultChoice;
    }

    public String getDes() {
        return des;
    }

    public void setDes(String des) {
        this.des = des;
    }

    public Integer getPhotoSize() {
        return photoSize;
    }

    public void setPhotoSize(Integer photoSize) {
        this.photoSize = photoSize;
    }

    public Integer getPhotoWidth() {
        return photoWidth;
    }

    public void setPhotoWidth(Integer photoWidth) {
        this.photoWidth = photoWidth;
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
