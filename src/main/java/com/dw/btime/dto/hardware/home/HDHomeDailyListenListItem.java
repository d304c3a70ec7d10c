/*
 * Groups daily-listen items under one theme. It holds an Integer theme code with its display
 * string, a separate Integer type, and the item list. The boxed fields and the list stay null
 * until set, so readers must check them before unboxing or iterating.
 */
package com.dw.btime.dto.hardware.home;

import com.dw.btime.dto.hardware.base.HDBaseObj;

import java.util.List;

public class HDHomeDailyListenListItem extends HDBaseObj {
    private Integer themeType;
    private Integer type;
    private String themeTypeStr;
    /**
     * The name is singular but the field holds a whole list; the getter and setter names follow
     * the field name.
     */
    private List<HDHomeDailyListenItem> hdHomeDailyListenItem;

    public Integer getThemeType() {
        return themeType;
    }

    public void setThemeType(Integer themeType) {
        this.themeType = themeType;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public String getThemeTypeStr() {
        return themeTypeStr;
    }

    public void setThemeTypeStr(String themeTypeStr) {
        this.themeTypeStr = themeTypeStr;
    }

    public List<HDHomeDailyListenItem> getHdHomeDailyListenItem() {
        return hdHomeDailyListenItem;
    }

    public void setHdHomeDailyListenItem(List<HDHomeDailyListenItem> hdHomeDailyListenItem) {
        this.hdHomeDailyListenItem = hdHomeDailyListenItem;
    }
}
