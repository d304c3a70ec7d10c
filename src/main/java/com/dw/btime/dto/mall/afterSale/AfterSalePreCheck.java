/*
 * Holds the answer to whether an after-sale request may be made: a nullable canApply flag plus a
 * tip text, built on BaseObject.
 */
package com.dw.btime.dto.mall.afterSale;

import com.dw.btime.dto.base.BaseObject;

public class AfterSalePreCheck extends BaseObject {
    private Boolean canApply;
    private String showTip;

    public Boolean getCanApply() {
        return canApply;
    }

    public void setCanApply(Boolean canApply) {
        this.canApply = canApply;
    }

    public String getShowTip() {
        return showTip;
    }

    public void setShowTip(String showTip) {
        this.showTip = showTip;
    }
}
