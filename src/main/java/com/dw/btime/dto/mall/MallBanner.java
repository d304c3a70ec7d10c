/*
 * Adds three String fields, data, img and webp, to whatever BaseObject declares; each value is
 * stored and returned unchanged and may be null.
 */
package com.dw.btime.dto.mall;

import com.dw.btime.dto.base.BaseObject;

public class MallBanner extends BaseObject {
    private String data;
    private String img;
    private String webp;

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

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
}
