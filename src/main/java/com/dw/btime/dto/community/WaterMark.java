/*
 * Describes a watermark's size and placement: width, height, x and y margins, an Integer position
 * code, a Double defaultScale and a propertyFile string. It extends BaseObject and stores these
 * values without checking any range.
 */
package com.dw.btime.dto.community;

import com.dw.btime.dto.base.BaseObject;

public class WaterMark extends BaseObject {
    /**
     * Double, so it can be null; unboxing null for arithmetic throws NullPointerException.
     */
    private Double  defaultScale;
    private Integer height;
    /**
     * Margins and sizes are Integer, with no unit or sign enforced here.
     */
    private Integer marginX;
    private Integer marginY;
    private Integer position;
    private String  propertyFile;
    private Integer width;

    public Double getDefaultScale() {
        return defaultScale;
    }

    public void setDefaultScale(Double defaultScale) {
        this.defaultScale = defaultScale;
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

    public Integer getPosition() {
        return position;
    }

    public void setPosition(Integer position) {
        this.position = position;
    }

    public String getPropertyFile() {
        return propertyFile;
    }

    public void setPropertyFile(String propertyFile) {
        this.propertyFile = propertyFile;
    }

    public Integer getWidth() {
        return width;
    }

    public void setWidth(Integer width) {
        this.width = width;
    }
}
