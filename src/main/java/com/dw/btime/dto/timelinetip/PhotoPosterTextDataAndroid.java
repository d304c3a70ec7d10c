/*
 * Carries the layout and styling for one poster text block: font size, alignment, a width and
 * height, a colour string and a font weight. Every field is a wrapper type that is null until set.
 * Setters store values with no range or format checks.
 */
package com.dw.btime.dto.timelinetip;

public class PhotoPosterTextDataAndroid {
    private Integer fontSize;
    /**
     * The set of valid alignment codes is not defined in this class.
     */
    private Integer alignment; // 文本对齐一致
    /**
     * Width and height are Floats, so they allow fractional sizes, while fontSize and fontWeight
     * are whole Integers.
     */
    private Float width;
    private Float height;
    /**
     * The colour is kept as text. Any parsing into a colour value happens wherever it is read.
     */
    private String colorStr;
    private Integer fontWeight; // 字重/粗细

    public Integer getFontSize() {
        return fontSize;
    }

    public void setFontSize(Integer fontSize) {
        this.fontSize = fontSize;
    }

    public String getColorStr() {
        return colorStr;
    }

    public void setColorStr(String colorStr) {
        this.colorStr = colorStr;
    }

    public Float getWidth() {
        return width;
    }

    public void setWidth(Float width) {
        this.width = width;
    }

    public Float getHeight() {
        return height;
    }

    public void setHeight(Float height) {
        this.height = height;
    }

    public Integer getAlignment() {
        return alignment;
    }

    public void setAlignment(Integer alignment) {
        this.alignment = alignment;
    }

    public Integer getFontWeight() {
        return fontWeight;
    }

    public void setFontWeight(Integer fontWeight) {
        this.fontWeight = fontWeight;
    }
}
