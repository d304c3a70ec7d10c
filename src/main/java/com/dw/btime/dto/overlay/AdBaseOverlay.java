/*
 * Data holder for an overlay ad: it adds a display duration and two image objects to the fields
 * inherited from AdBaseItem, through plain getters and setters that do no checking.
 */
package com.dw.btime.dto.overlay;

import com.dw.btime.dto.ad.AdBaseItem;

public class AdBaseOverlay extends AdBaseItem {
    /**
     * Boxed, so null means no duration was set.
     */
    private Integer showDuration;
    private AdOverlayImg imgUrl;
    private AdOverlayCreativeImg creativeImg;

    public AdBaseOverlay() {
    }

    public Integer getShowDuration() {
        return showDuration;
    }

    public void setShowDuration(Integer showDuration) {
        this.showDuration = showDuration;
    }

    public AdOverlayImg getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(AdOverlayImg imgUrl) {
        this.imgUrl = imgUrl;
    }

    public AdOverlayCreativeImg getCreativeImg() {
        return creativeImg;
    }

    public void setCreativeImg(AdOverlayCreativeImg creativeImg) {
        this.creativeImg = creativeImg;
    }
}
