/*
 * Mutable record of one property: an id, a size, string data and fixed and dirty flags. The fields
 * are public, and each setter returns this so calls chain, e.g. new
 * TProperty().setPropId(3).setData(s).setDirty(true).
 */
package com.dw.bcap.videoengine;

public class TProperty {
    public int propId;
    public int size;
    public String data;
    public boolean fixed;
    public boolean dirty;

    public TProperty() {}

    /**
     * Stores the values as given; size is not checked against the length of data.
     */
    public TProperty(int propId, int size, String data, boolean fixed, boolean dirty) {
        this.propId = propId;
        this.size = size;
        this.data = data;
        this.fixed = fixed;
        this.dirty = dirty;
    }

    public String getData() {
        return data;
    }

    public boolean getDirty() {
        return dirty;
    }

    public boolean getFixed() {
        return fixed;
    }

    public int getPropId() {
        return propId;
    }

    public int getSize() {
        return size;
    }

    public TProperty setData(String data) {
        this.data = data;
        return this;
    }

    public TProperty setDirty(boolean dirty) {
        this.dirty = dirty;
        return this;
    }

    public TProperty setFixed(boolean fixed) {
        this.fixed = fixed;
        return this;
    }

    public TProperty setPropId(int propId) {
        this.propId = propId;
        return this;
    }

    public TProperty setSize(int size) {
        this.size = size;
        return this;
    }
}
