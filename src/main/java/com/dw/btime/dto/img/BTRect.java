/*
 * Holds a rectangle as four float values with plain accessors.
 */
package com.dw.btime.dto.img;

import java.io.Serializable;

/**
 * Data object as the server sends it.
 * Fields the server leaves out stay null.
 */
public class BTRect implements Serializable {
    private static final long serialVersionUID = 5223222331757003854L;

    /**
     * These are primitive floats, so a value the server leaves out reads as 0.0f, and a missing
     * field cannot be told apart from a real zero.
     */
    private float height;
    private float width;
    private float x;
    private float y;

    public float getHeight() {
        return height;
    }

    public void setHeight(float height) {
        this.height = height;
    }

    public float getWidth() {
        return width;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    public float getX() {
        return x;
    }

    public void setX(float x) {
        this.x = x;
    }

    public float getY() {
        return y;
    }

    public void setY(float y) {
        this.y = y;
    }
}
