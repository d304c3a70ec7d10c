/*
 * Serializable shadow settings: a color string plus opacity, x and y offsets and a radius, all as
 * boxed Floats. Values are stored without any check, so a negative radius or any opacity passes
 * through unchanged, and null marks a field as unset.
 */
package com.dranoria.bbstory.dto.bbstory;

import java.io.Serializable;

public class BBStoryShadowAndroid implements Serializable{

    /**
     * The explicit id keeps shadows nested inside serialized text and font objects readable after
     * compatible edits to this class.
     */
    private static final long serialVersionUID = 8320798145378059467L;


    private String colorStr;

    private Float opacity;

    private Float offsetX;

    private Float offsetY;

    private Float radius;

    public String getColorStr() {
        return colorStr;
    }

    public void setColorStr(String colorStr) {
        this.colorStr = colorStr;
    }

    public Float getOffsetX() {
        return offsetX;
    }

    public void setOffsetX(Float offsetX) {
        this.offsetX = offsetX;
    }

    public Float getOffsetY() {
        return offsetY;
    }

    public void setOffsetY(Float offsetY) {
        this.offsetY = offsetY;
    }

    public Float getOpacity() {
        return opacity;
    }

    public void setOpacity(Float opacity) {
        this.opacity = opacity;
    }

    public Float getRadius() {
        return radius;
    }

    public void setRadius(Float radius) {
        this.radius = radius;
    }
}
