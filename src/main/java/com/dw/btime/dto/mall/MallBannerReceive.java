package com.dw.btime.dto.mall;

import java.io.Serializable;

/**
 * Serializable holder of a single coupon key string; the fixed serialVersionUID keeps serialized
 * forms compatible while the class is unchanged.
 */
public class MallBannerReceive implements Serializable {
    private static final long serialVersionUID = -4198057209622651881L;
    private String couponKey;

    public String getCouponKey() {
        return couponKey;
    }

    public void setCouponKey(String couponKey) {
        this.couponKey = couponKey;
    }
}
