package com.dw.ad.dto.ad;

import com.dw.btime.dto.ad.AdBanner;
import com.dw.btime.dto.commons.CommonRes;

import java.util.List;

/**
 * Response data of the AdBannerList request.
 * Fields the server leaves out stay null.
 */
public class AdBannerListRes extends CommonRes {
    private static final long serialVersionUID = 213461206923405070L;

    private List<AdBanner> bannerList;

    public List<AdBanner> getBannerList() {
        return bannerList;
    }

    public void setBannerList(List<AdBanner> bannerList) {
        this.bannerList = bannerList;
    }
}
