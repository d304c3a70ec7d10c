/*
 * Extends BaseObject with one tag entry: tid, title, icon, URL, a readString and an Integer
 * thumbType. All fields are nullable and are set independently of one another.
 */
package com.dw.btime.dto.parenting;

import com.dw.btime.dto.base.BaseObject;

public class SearchPostTag extends BaseObject {
    private String icon;
    /**
     * readString is kept as ready-made text. Nothing here derives it from a number.
     */
    private String readString;
    /**
     * thumbType is an Integer code stored without checks, and null means it is unset.
     */
    private Integer thumbType;
    private Long tid;
    private String title;
    private String url;

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getReadString() {
        return readString;
    }

    public void setReadString(String readString) {
        this.readString = readString;
    }

    public Integer getThumbType() {
        return thumbType;
    }

    public void setThumbType(Integer thumbType) {
        this.thumbType = thumbType;
    }

    public Long getTid() {
        return tid;
    }

    public void setTid(Long tid) {
        this.tid = tid;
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
