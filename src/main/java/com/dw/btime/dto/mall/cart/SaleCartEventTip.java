package com.dw.btime.dto.mall.cart;

import com.dw.btime.dto.base.BaseObject;

/**
 * Carries five strings (title, subTitle, tag, text and url) on a BaseObject subclass. Each getter
 * and setter reads or writes one field directly, with no trimming, formatting or null checks.
 */
public class SaleCartEventTip extends BaseObject {
    private String subTitle;
    private String tag;
    private String text;
    private String title;
    /**
     * Kept as a raw String and never parsed here, so any text, including a malformed link, is
     * passed through unchanged.
     */
    private String url;

    public String getSubTitle() {
        return subTitle;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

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

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
