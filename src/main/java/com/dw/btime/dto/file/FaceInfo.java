/*
 * Holds one detected face's box as four Double edges; Faces keeps a list of these. Nothing here
 * checks that left <= right or top <= bottom, or fixes the unit of the edges. Callers must not
 * assume the box is ordered or normalised.
 */
package com.dw.btime.dto.file;

import java.io.Serializable;

/**
 * Data object as the server sends it.
 * Fields the server leaves out stay null.
 */
public class FaceInfo implements Serializable {
    private static final long serialVersionUID = 4629216706432670788L;

    private Double bottom;
    private Double left;
    private Double right;
    private Double top;

    public Double getBottom() {
        return bottom;
    }

    public void setBottom(Double bottom) {
        this.bottom = bottom;
    }

    public Double getLeft() {
        return left;
    }

    public void setLeft(Double left) {
        this.left = left;
    }

    public Double getRight() {
        return right;
    }

    public void setRight(Double right) {
        this.right = right;
    }

    public Double getTop() {
        return top;
    }

    public void setTop(Double top) {
        this.top = top;
    }
}
