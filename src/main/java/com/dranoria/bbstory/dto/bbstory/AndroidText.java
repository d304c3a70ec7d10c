/*
 * Serializable description of one text block for rendering: its content, type, font size, color
 * string, weight, alignment, layout width and height, letter spacing, and two optional
 * BBStoryShadowAndroid shadows. All fields are boxed, so null means unset, and unboxing an unset
 * value throws NullPointerException. The class declares no serialVersionUID. The JVM therefore
 * computes one from the class shape, and a field change stops older serialized data from being
 * read.
 */
package com.dranoria.bbstory.dto.bbstory;

import java.io.Serializable;

public class AndroidText implements Serializable{

//    type                    字体类型
    private Integer type;
    //    fontSize                字体大小
    private Float fontSize;
    //    colorStr                颜色
    private String colorStr;
    //    fontWeight              字体粗细
    private Integer fontWeight;
    //    alignment               位置
    private Integer alignment;
    //    content                 文字内容
    private String content;
    //    width                   字体的显示排布的宽度
    private Float width;
    //    height                  字体的显示排布的高度
    private Float height;
    //    textShadow              字体阴影
    private BBStoryShadowAndroid textShadow;
    //    bkgShadow               背景阴影
    private BBStoryShadowAndroid bkgShadow;
    //    letterSpacing           间距
    private Float letterSpacing;

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    /**
     * fontSize is a Float here, while BBStoryFontDataAndroid stores it as an Integer, so copying
     * between the two needs an explicit conversion. For example, 14.5f becomes 14 through
     * intValue().
     */
    public Float getFontSize() {
        return fontSize;
    }

    public void setFontSize(Float fontSize) {
        this.fontSize = fontSize;
    }

    /**
     * The color is kept as a string with no format check, so any parsing happens wherever it is
     * read.
     */
    public String getColorStr() {
        return colorStr;
    }

    public void setColorStr(String colorStr) {
        this.colorStr = colorStr;
    }

    public Integer getAlignment() {
        return alignment;
    }

    public void setAlignment(Integer alignment) {
        this.alignment = alignment;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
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

    /**
     * textShadow and bkgShadow are separate fields set by reference. If one instance is passed to
     * both setters, editing either shadow edits the other.
     */
    public BBStoryShadowAndroid getTextShadow() {
        return textShadow;
    }

    public void setTextShadow(BBStoryShadowAndroid textShadow) {
        this.textShadow = textShadow;
    }

    public BBStoryShadowAndroid getBkgShadow() {
        return bkgShadow;
    }

    public void setBkgShadow(BBStoryShadowAndroid bkgShadow) {
        this.bkgShadow = bkgShadow;
    }

    public Integer getFontWeight() {
        return fontWeight;
    }

    public void setFontWeight(Integer fontWeight) {
        this.fontWeight = fontWeight;
    }

    public Float getLetterSpacing() {
        return letterSpacing;
    }

    public void setLetterSpacing(Float letterSpacing) {
        this.letterSpacing = letterSpacing;
    }
}
