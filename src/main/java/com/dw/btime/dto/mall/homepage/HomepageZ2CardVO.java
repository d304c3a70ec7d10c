package com.dw.btime.dto.mall.homepage;

import com.dw.btime.dto.base.BaseObject;

/**
 * Seven strings on a BaseObject subclass: img and webp image links, innerUrl, a status, a tag with
 * tagColor, and a title. img and webp are separate fields that are set independently; nothing here
 * picks one of them or fills one in from the other. status is free text rather than a numeric
 * code.
 */
public class HomepageZ2CardVO extends BaseObject {
    private String img;
    private String innerUrl;
    private String status;
    private String tag;
    private String tagColor;
    private String title;
    /**
     * This may be null while img is set, or the reverse; the two fields are not linked.
     */
    private String webp;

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

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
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

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getWebp() {
        return webp;
    }

    public void setWebp(String webp) {
        this.webp = webp;
    }
}
