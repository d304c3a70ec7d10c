/*
 * Parenting card subtype that adds a list of AdBanner entries to the fields of ParentingBaseCard.
 * The list stays null until setAdBanners is called.
 */
package com.dw.btime.dto.parenting;

import com.dw.btime.dto.ad.AdBanner;

import java.util.List;

public class ParentingAdCard extends ParentingBaseCard {
    private List<AdBanner> adBanners;

    public List<AdBanner> getAdBanners() {
        return adBanners;
    }

    public void setAdBanners(List<AdBanner> adBanners) {
        this.adBanners = adBanners;
    }
}
