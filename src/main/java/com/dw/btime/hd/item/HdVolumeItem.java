/*
 * Selectable volume option row holding an integer value and a selected flag, set at construction
 * or through the setters.
 */
package com.dw.btime.hd.item;

import com.dw.btime.base_library.base.BaseItem;

public class HdVolumeItem extends BaseItem {
    private int value;
    private boolean select;

    /**
     * This constructor leaves value at 0 and select false.
     */
    public HdVolumeItem(int type) {
        super(type);
    }

    public HdVolumeItem(int type, int value, boolean select) {
        super(type);
        this.value = value;
        this.select = select;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
