package com.dw.btime.dto.mall.sale;

import com.dw.btime.dto.base.BaseObject;

/**
 * Holds tag, text and url strings on a BaseObject subclass. Every setter stores its argument as
 * given, null included.
 */
public class SaleCartTip extends BaseObject {
    private String tag;
    private String text;
    private String url;

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
