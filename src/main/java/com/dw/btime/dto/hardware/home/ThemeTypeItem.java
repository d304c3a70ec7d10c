/*
 * Pairs an Integer theme code with its display string, as one entry of HDHomeThemeTypeCard's theme
 * list. Both values stay null until set.
 */
package com.dw.btime.dto.hardware.home;

import com.dw.btime.dto.hardware.base.HDBaseObj;

public class ThemeTypeItem extends HDBaseObj{
    private Integer themeType;
    private String themeTypeStr;

    public Integer getThemeType() {
        return themeType;
    }

    public void setThemeType(Integer themeType) {
        this.themeType = themeType;
    }

    public String getThemeTypeStr() {
        return themeTypeStr;
    }

    public void setThemeTypeStr(String themeTypeStr) {
        this.themeTypeStr = themeTypeStr;
    }
}
