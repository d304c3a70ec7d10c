package com.dw.btime.dto.mall.homepage;

import com.dw.btime.dto.base.BaseObject;

/**
 * Holds three strings on a BaseObject subclass: an img link, a webp link and an innerUrl. Unlike
 * the other card types it has no list, and nothing here chooses between img and webp.
 */
public class HomepageZ4CardVO extends BaseObject {
    private String img;
    private String innerUrl;
    private String webp;

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getInnerUrl() {
        return innerUrl;
    }

    public void setInnerUrl(String innerUrl) {
        this.innerUrl = innerUrl;
    }

    public String getWebp() {
        return webp;
    }

    public void setWebp(String webp) {
        this.webp = webp;
    }
}
