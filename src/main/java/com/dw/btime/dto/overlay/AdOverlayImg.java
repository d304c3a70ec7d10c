/*
 * Holds an overlay image as width, height, imgData and a list of AdOverlayRectUrl entries, each
 * null until set.
 */
package com.dw.btime.dto.overlay;

import com.dw.btime.dto.base.BaseObject;

import java.util.List;

/**
 * Data object as the server sends it.
 * Fields the server leaves out stay null.
 */
public class AdOverlayImg extends BaseObject {
    /**
     * Fixed so Java serialization does not derive a new number whenever the class shape changes.
     */
    private static final long serialVersionUID = 2374342283908545513L;

    private Integer height;
    private String imgData;
    /**
     * Stored and returned as the same list instance; no copy is made.
     */
    private List<AdOverlayRectUrl> urls;
    private Integer width;

    public Integer getHeight() {
        return height;
    }

    public void setHeight(Integer height) {
        this.height = height;
    }

    public String getImgData() {
        return imgData;
    }

    public void setImgData(String imgData) {
        this.imgData = imgData;
    }

    public List<AdOverlayRectUrl> getUrls() {
        return urls;
    }

    public void setUrls(List<AdOverlayRectUrl> urls) {
        this.urls = urls;
    }

    public Integer getWidth() {
        return width;
    }

    public void setWidth(Integer width) {
        this.width = width;
    }
}
