/*
 * Describes a spacer row in a list: a height, taken from the S_HEIGHT constants or any other int,
 * and an optional color resource.
 */
package com.dw.btime.hd.item;

import com.dw.btime.base_library.base.BaseItem;

public class HdDividerItem extends BaseItem {
    /**
     * Named heights; the number in each name equals its value, except S_HEIGHT_DIV_MUSIC_BAR,
     * which is 70.
     */
    public static final int S_HEIGHT_1 = 1;
    public static final int S_HEIGHT_2 = 2;
    public static final int S_HEIGHT_3 = 3;
    public static final int S_HEIGHT_48 = 48;
    public static final int S_HEIGHT_6 = 6;
    public static final int S_HEIGHT_10 = 10;
    public static final int S_HEIGHT_56 = 56;
    public static final int S_HEIGHT_20 = 20;
    public static final int S_HEIGHT_14 = 14;
    public static final int S_HEIGHT_22 = 22;
    public static final int S_HEIGHT_36 = 36;
    public static final int S_HEIGHT_18 = 18;
    public static final int S_HEIGHT_15 = 15;
    public static final int S_HEIGHT_DIV_MUSIC_BAR = 70;

    private int height; //高度
    private int colorRes; //颜色资源

    public HdDividerItem(int itemType, int height) {
        super(itemType);
        this.height = height;
    }

    /**
     * Returns this so a color can be chained onto construction; without this call colorRes stays
     * 0.
     */
    public HdDividerItem withColorRes(int colorRes) {
        this.colorRes = colorRes;
        return this;
    }

    public int getColorRes() {
        return colorRes;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }
}
