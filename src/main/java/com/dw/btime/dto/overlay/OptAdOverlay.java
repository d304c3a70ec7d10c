package com.dw.btime.dto.overlay;

import com.dw.btime.dto.base.BaseObject;

/**
 * Data object as the server sends it.
 * Fields the server leaves out stay null.
 */
public class OptAdOverlay extends BaseObject {
    private static final long serialVersionUID = 4061761372512056410L;

    private Long aid;
    private Long bid;
    private AdOverlayCreativeImg creativeImg;
    private AdOverlayImg imgUrl;

    public Long getAid() {
        return aid;
    }

    public void setAid(Long aid) {
        this.aid = aid;
    }

    public Long getBid() {
        return bid;
    }

    public void setBid(Long bid) {
        this.bid = bid;
    }

    public AdOverlayCreativeImg getCreativeImg() {
        return creativeImg;
    }

    public void setCreativeImg(AdOverlayCreativeImg creativeImg) {
        this.creativeImg = creativeImg;
    }

    public AdOverlayImg getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(AdOverlayImg imgUrl) {
        this.imgUrl = imgUrl;
    }
}
