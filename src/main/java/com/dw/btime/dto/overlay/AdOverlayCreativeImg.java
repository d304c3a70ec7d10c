/*
 * Describes an overlay image: sizes as Integer, placement values such as distance, imgWidthRatio,
 * imgX and imgY as raw strings, and a list of AdOverlayRectUrl entries. Nothing here parses or
 * checks these values; each getter returns exactly what was set.
 */
package com.dw.btime.dto.overlay;

import java.io.Serializable;
import java.util.List;

/**
 * Data object as the server sends it.
 * Fields the server leaves out stay null.
 */
public class AdOverlayCreativeImg implements Serializable {
    /**
     * Fixed so that serialized copies stay readable after compatible changes to the fields.
     */
    private static final long serialVersionUID = 7076095172121509535L;

    /**
     * Kept as a String, so any numeric use needs parsing by the caller, and that parsing fails on
     * null or non-numeric text.
     */
    private String distance;
    private Integer height;
    private String imgWidthRatio;
    private String imgX;
    private String imgY;
    private Integer position;
    private Integer width;
    private String imgData;
    /**
     * The list is held by reference, so writing this object with Java serialization needs the list
     * and every entry in it to be serializable.
     */
    private List<AdOverlayRectUrl> urls;

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public Integer getHeight() {
        return height;
    }

    public void setHeight(Integer height) {
        this.height = height;
    }

    public String getImgWidthRatio() {
        return imgWidthRatio;
    }

    public void setImgWidthRatio(String imgWidthRatio) {
        this.imgWidthRatio = imgWidthRatio;
    }

    public String getImgX() {
        return imgX;
    }

    public void setImgX(String imgX) {
        this.imgX = imgX;
    }

    public String getImgY() {
        return imgY;
    }

    public void setImgY(String imgY) {
        this.imgY = imgY;
    }

    public Integer getPosition() {
        return position;
    }

    public void setPosition(Integer position) {
        this.position = position;
    }

    public Integer getWidth() {
        return width;
    }

    public void setWidth(Integer width) {
        this.width = width;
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
}
