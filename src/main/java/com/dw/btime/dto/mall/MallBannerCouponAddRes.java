package com.dw.btime.dto.mall;

import com.dw.btime.dto.commons.CommonRes;

/**
 * Response carrying one MallFloatedBanner, the type the homepage category responses use for
 * floatedBanner.
 */
public class MallBannerCouponAddRes extends CommonRes {
    private MallFloatedBanner banner;

    public MallFloatedBanner getBanner() {
        return banner;
    }

    public void setBanner(MallFloatedBanner banner) {
        this.banner = banner;
    }
}
