/*
 * Holds a bannerId, img and url on a BaseObject subclass. Values pass through unchanged, and the
 * Long bannerId may be null.
 */
package com.dw.btime.dto.mall;

import com.dw.btime.dto.base.BaseObject;

public class MallItemEventBanner extends BaseObject {
    private Long   bannerId;
    private String img;
    private String url;

    public Long getBannerId() {
        return bannerId;
    }

    public void setBannerId(Long bannerId) {
        this.bannerId = bannerId;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
