/*
 * Response carrying one HDThemeDetail with the fields inherited from CommonRes.
 */
package com.dw.btime.dto.hardware.theme;

import com.dw.btime.dto.commons.CommonRes;

public class HDThemeDetailRes extends CommonRes {

    private static final long serialVersionUID = 8745864050581017761L;
    /**
     * Stays null until setThemeDetail is called.
     */
    private HDThemeDetail themeDetail;

    public HDThemeDetail getThemeDetail() {
        return themeDetail;
    }

    public void setThemeDetail(HDThemeDetail themeDetail) {
        this.themeDetail = themeDetail;
    }
}
