/*
 * Describes one tab: a numeric type, a display name, and two icon strings, one for the normal
 * state and one for the selected state.
 */
package com.dw.btime.dto.commons;

import java.io.Serializable;

public class MainTabInfo implements Serializable {
    /**
     * Boxed, so a tab with no type set reads as null rather than 0.
     */
    private Integer type;
    private String  normalIcon;
    private String  selectedIcon;
    private String  tabName;

    public String getTabName() {
        return tabName;
    }

    public void setTabName(String tabName) {
        this.tabName = tabName;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public String getNormalIcon() {
        return normalIcon;
    }

    public void setNormalIcon(String normalIcon) {
        this.normalIcon = normalIcon;
    }

    public String getSelectedIcon() {
        return selectedIcon;
    }

    public void setSelectedIcon(String selectedIcon) {
        this.selectedIcon = selectedIcon;
    }
}
