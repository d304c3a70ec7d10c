/*
 * Holds one unit of a Y2 homepage card as three strings, img, webp and innerUrl, with plain
 * accessors; nothing links the two image fields, so either may be null on its own.
 */
package com.dw.btime.dto.mall.homepage;

import com.dw.btime.dto.base.BaseObject;

public class HomepageY2CardUnitVO extends BaseObject {
    private String img;
    private String webp;
    private String innerUrl;

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getWebp() {
        return webp;
    }

    public void setWebp(String webp) {
        this.webp = webp;
    }

    public String getInnerUrl() {
        return innerUrl;
    }

    public void setInnerUrl(String innerUrl) {
        this.innerUrl = innerUrl;
    }
}
