package com.dw.btime.dto.mall.order;

import com.dw.btime.dto.base.BaseObject;

/**
 * Holds an image string and a url string on BaseObject; each is read and written directly and
 * stays null until its setter runs.
 */
public class OrderBanner extends BaseObject {
    private String img;
    private String url;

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
