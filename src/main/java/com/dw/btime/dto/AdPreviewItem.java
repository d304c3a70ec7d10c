/*
 * Preview entry that can hold a banner ad, an overlay ad or both, tagged by the Integer typeFrom.
 * Nothing here ties typeFrom to which ad field is filled, so readers should null-check each one.
 */
package com.dw.btime.dto;

import com.dw.btime.dto.ad.AdBanner;

public class AdPreviewItem {
    private Integer typeFrom;
    private AdBanner adBanner;
    private AdOverlay adOverlay;

    public Integer getTypeFrom() {
        return typeFrom;
    }

    public void setTypeFrom(Integer typeFrom) {
        this.typeFrom = typeFrom;
    }

    public AdBanner getAdBanner() {
        return adBanner;
    }

    public void setAdBanner(AdBanner adBanner) {
        this.adBanner = adBanner;
    }

    public AdOverlay getAdOverlay() {
        return adOverlay;
    }

    public void setAdOverlay(AdOverlay adOverlay) {
        this.adOverlay = adOverlay;
    }
}
