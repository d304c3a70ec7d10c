/*
 * Serializable pair of image URL strings, url and innerUrl; neither is derived from the other.
 */
package com.dw.btime.dto.mall;

import java.io.Serializable;

public class ItemImgInfo implements Serializable {
    private String innerUrl;
    private String url;

    public String getInnerUrl() {
        return innerUrl;
    }

    public void setInnerUrl(String innerUrl) {
        this.innerUrl = innerUrl;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
