package com.dw.btime.dto.mall.sale;

import com.dw.btime.dto.base.BaseObject;

/**
 * Holds des, picture and url strings on a BaseObject subclass. SaleItem groups these in its list,
 * and every field stays null until its setter runs.
 */
public class SaleItemData extends BaseObject {
    private String des;
    private String picture;
    private String url;

    public String getDes() {
        return des;
    }

    public void setDes(String des) {
        this.des = des;
    }

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
