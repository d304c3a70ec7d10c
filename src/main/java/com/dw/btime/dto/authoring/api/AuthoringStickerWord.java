/*
 * Holds a word entry for a sticker: a content string, a color string, an Integer type and four
 * Integer layout values, width, height, marginX and marginY. It is nested inside AuthoringSticker,
 * which has its own fields with those four names, and the two sets are never synchronised.
 */
package com.dw.btime.dto.authoring.api;

import java.io.Serializable;

/**
 * Data object as the server sends it.
 * Fields the server leaves out stay null.
 */
public class AuthoringStickerWord implements Serializable {
    private static final long serialVersionUID = 8102532024531555487L;

    /**
     * Kept as a String exactly as received; this class neither parses nor checks its format.
     */
    private String color;
    private String content;
    private Integer type;
    /**
     * Each of these four Integers may be null on its own, so one being present does not mean the
     * others are.
     */
    private Integer width;
    private Integer height;
    private Integer marginX;
    private Integer marginY;

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public Integer getWidth() {
        return width;
    }

    public void setWidth(Integer width) {
        this.width = width;
    }

    public Integer getHeight() {
        return height;
    }

    public void setHeight(Integer height) {
        this.height = height;
    }

    public Integer getMarginX() {
        return marginX;
    }

    public void setMarginX(Integer marginX) {
        this.marginX = marginX;
    }

    public Integer getMarginY() {
        return marginY;
    }

    public void setMarginY(Integer marginY) {
        this.marginY = marginY;
    }
}
