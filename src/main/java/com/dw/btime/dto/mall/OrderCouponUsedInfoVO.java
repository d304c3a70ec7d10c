/*
 * Pairs a title with a desc string, each stored and returned as given with no checks.
 */
package com.dw.btime.dto.mall;

import java.io.Serializable;

public class OrderCouponUsedInfoVO implements Serializable {
    private String desc;
    private String title;

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
