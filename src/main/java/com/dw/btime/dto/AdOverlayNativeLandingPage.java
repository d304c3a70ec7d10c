/*
 * Holds one native landing page of an overlay ad: a background colour, a list of AdOverlayImg, a
 * page type, and an optional video with its thumbnail and size. Every field is a boxed type or a
 * list, so a value the server omits reads back as null, and callers must check before unboxing.
 */
package com.dw.btime.dto;

import com.dw.btime.dto.base.BaseObject;
import com.dw.btime.dto.overlay.AdOverlayImg;

import java.util.List;

/**
 * Data object as the server sends it.
 * Fields the server leaves out stay null.
 */
public class AdOverlayNativeLandingPage extends BaseObject {
    /**
     * Version id used if this object is serialized; changing it stops copies written earlier from
     * being read back.
     */
    private static final long serialVersionUID = 6105415660259160387L;

    private String backgroundColor;
    private List<AdOverlayImg> imgList;
    /**
     * Boxed, so an absent page type is null rather than 0.
     */
    private Integer pageType;
    private String video;
    /**
     * Width and height are separate nullable values; code that derives an aspect ratio needs both
     * to be present and the width to be non-zero.
     */
    private Integer videoHeight;
    private String videoThumbnail;
    private Integer videoWidth;

    public String getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(String backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public List<AdOverlayImg> getImgList() {
        return imgList;
    }

    public void setImgList(List<AdOverlayImg> imgList) {
        this.imgList = imgList;
    }

    public Integer getPageType() {
        return pageType;
    }

    public void setPageType(Integer pageType) {
        this.pageType = pageType;
    }

    public String getVideo() {
        return video;
    }

    public void setVideo(String video) {
        this.video = video;
    }

    public Integer getVideoHeight() {
        return videoHeight;
    }

    public void setVideoHeight(Integer videoHeight) {
        this.videoHeight = videoHeight;
    }

    public String getVideoThumbnail() {
        return videoThumbnail;
    }

    public void setVideoThumbnail(String videoThumbnail) {
        this.videoThumbnail = videoThumbnail;
    }

    public Integer getVideoWidth() {
        return videoWidth;
    }

    public void setVideoWidth(Integer videoWidth) {
        this.videoWidth = videoWidth;
    }
}
