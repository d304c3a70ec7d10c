/*
 * One entry in a post tag feed, stored as icon, title, url and readString texts plus an Integer
 * thumbType. PostTagFeedItemList wraps a list of these.
 */
package com.dw.btime.dto.community;

import com.dw.btime.dto.base.BaseObject;

public class PostTagFeedItem extends BaseObject {
    private String  icon;
    /**
     * The read figure arrives already as text, so no number formatting happens in this class.
     */
    private String  readString;
    private Integer thumbType;
    private String  title;
    private String  url;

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
