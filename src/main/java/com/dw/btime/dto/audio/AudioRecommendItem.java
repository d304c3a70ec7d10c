package com.dw.btime.dto.audio;

import com.dw.btime.dto.base.BaseObject;

/**
 * Data object as the server sends it.
 * Fields the server leaves out stay null.
 */
public class AudioRecommendItem extends BaseObject {
    private static final long serialVersionUID = 4457970177804170523L;

    private String title;
    private String url;
    private String icon;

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

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }
}
