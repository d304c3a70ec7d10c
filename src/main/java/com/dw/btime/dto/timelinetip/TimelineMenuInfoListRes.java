/*
 * Extends CommonRes with two lists: corner marks for the menu and ad banners. Both are stored by
 * reference and stay null until set.
 */
package com.dw.btime.dto.timelinetip;

import com.dw.btime.dto.ad.AdBanner;
import com.dw.btime.dto.commons.CommonRes;

import java.util.List;

public class TimelineMenuInfoListRes extends CommonRes {
    private List<TimelineMenuCornerMark> list;
    private List<AdBanner> adBannerList;

    public List<TimelineMenuCornerMark> getList() {
        return list;
    }

    public void setList(List<TimelineMenuCornerMark> list) {
        this.list = list;
    }

    public List<AdBanner> getAdBannerList() {
        return adBannerList;
    }

    public void setAdBannerList(List<AdBanner> adBannerList) {
        this.adBannerList = adBannerList;
    }
}
