package com.dw.btime.dto.mall.homepage;

import com.dw.btime.dto.base.BaseObject;

/**
 * Holds four strings on a BaseObject subclass: an image, an inner link, a tag and its color. It
 * has the same fields as HomepageY1CardUnitVO except title, and HomepageZ3CardVO keeps a list of
 * these.
 */
public class HomepageZ3CardUnitVO extends BaseObject {
    private String img;
    private String innerUrl;
    private String tag;
    private String tagColor;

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

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getTagColor() {
        return tagColor;
    }

    public void setTagColor(String tagColor) {
        this.tagColor = tagColor;
    }
}
