/*
 * Holds three strings, title, des and url, each stored and returned unchanged. The class
 * implements Serializable directly rather than extending BaseObject.
 */
package com.dw.btime.dto.mall;

import java.io.Serializable;

public class MallItemBuyerTrail implements Serializable {
    private String title;
    private String des;
    private String url;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDes() {
        return des;
    }

    public void setDes(String des) {
        this.des = des;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
