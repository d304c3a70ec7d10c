/*
 * Describes a floated banner as a BaseObject subclass with an img, a url, a couponKey and an
 * Integer type code. The type values are not defined here, and no field is required, so any of
 * them may be null.
 */
package com.dw.btime.dto.mall;

import com.dw.btime.dto.base.BaseObject;

public class MallFloatedBanner extends BaseObject {
    private String  couponKey;
    private String  img;
    private Integer type;
    private String  url;

    public String getCouponKey() {
        return couponKey;
    }

    public void setCouponKey(String couponKey) {
        this.couponKey = couponKey;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
