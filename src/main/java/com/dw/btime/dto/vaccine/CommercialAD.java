/*
 * Pairs an ad banner with an Integer month. Either field may be null, and both are stored and
 * returned as given by plain accessors.
 */
package com.dw.btime.dto.vaccine;

import com.dw.btime.dto.ad.AdBanner;

public class CommercialAD {
    private AdBanner adBanner;
    private Integer month;

    public AdBanner getAdBanner() {
        return adBanner;
    }

    public void setAdBanner(AdBanner adBanner) {
        this.adBanner = adBanner;
    }

    public Integer getMonth() {
        return month;
    }

    public void setMonth(Integer month) {
        this.month = month;
    }
}
