/*
 * Selectable time option row holding a time value and flags for select and divider.
 */
package com.dw.btime.hd.item;

import com.dw.btime.base_library.base.BaseItem;

public class HdTimeItem extends BaseItem {
    public static final int S_ALEAY_PLAY_TIME = 10000;

    private int time;
    private boolean select;
    private boolean divider;

    public HdTimeItem(int type, int time) {
        super(type);
        // The constructor goes through update, which, like setTime, only stores the value, so both
        // paths set time the same way.
        update(time);
    }

    public void update(int time) {
        this.time = time;
    }

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    public boolean isDivider() {
        return divider;
    }

    public void setDivider(boolean divider) {
        this.divider = divider;
    }
}
