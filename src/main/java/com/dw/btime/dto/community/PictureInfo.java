/*
 * An image url with its width and height as boxed Integers. When either size is null, a caller
 * computing an aspect ratio must skip it, or unboxing throws NullPointerException.
 */
package com.dw.btime.dto.community;

import java.io.Serializable;

public class PictureInfo implements Serializable {
    private Integer height;
    private String  url;
    private Integer width;

    public Integer getHeight() {
        return height;
    }

    public void setHeight(Integer height) {
        this.height = height;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public Integer getWidth() {
        return width;
    }

    public void setWidth(Integer width) {
        this.width = width;
    }
}
