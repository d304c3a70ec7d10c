/*
 * Card extending HDHomeBaseCard that holds a list of theme types, each a code plus a label, and
 * one HDHomeThemeItem. Both types carry an Integer themeType, so the item's code can be compared
 * against the entries in the list.
 */
package com.dw.btime.dto.hardware.home;

import java.util.List;

public class HDHomeThemeTypeCard extends HDHomeBaseCard{
    private List<ThemeTypeItem> themeTypeItems;
    private HDHomeThemeItem themeItem;

    public List<ThemeTypeItem> getThemeTypeItems() {
        return themeTypeItems;
    }

    public void setThemeTypeItems(List<ThemeTypeItem> themeTypeItems) {
        this.themeTypeItems = themeTypeItems;
    }

    public HDHomeThemeItem getThemeItem() {
        return themeItem;
    }

    public void setThemeItem(HDHomeThemeItem themeItem) {
        this.themeItem = themeItem;
    }
}
