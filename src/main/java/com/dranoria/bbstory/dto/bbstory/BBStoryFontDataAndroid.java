/*
 * Serializable font settings for Android text: type, size, color string, weight, alignment, layout
 * box, letter spacing and two shadow objects. It carries the same style fields as AndroidText,
 * minus the content, but declares fontSize as an Integer rather than a Float.
 */
package com.dranoria.bbstory.dto.bbstory;

import java.io.Serializable;

public class BBStoryFontDataAndroid implements Serializable{

    /**
     * An explicit serialVersionUID lets instances serialized before a compatible field change
     * still deserialize. Altering the value makes all stored data unreadable.
     */
    private static final long serialVersionUID = -8969911273629154212L;

    private Integer type;
    /**
     * Because the size is an Integer, a Float value from AndroidText must be converted when copied
     * in. For example, 14.5f through Float.intValue() gives 14, dropping the fraction.
     */
    private Integer fontSize;

    private String colorStr;

    private Integer fontWeight;

    private Integer alignment;

    private Float width;

    private Float height;
    /**
     * Both shadows are held by reference. Reusing one instance for textShadow and bkgShadow links
     * them, so changing its color changes both.
     */
    private BBStoryShadowAndroid textShadow;
    private BBStoryShadowAndroid bkgShadow;
    private Float letterSpacing;

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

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
