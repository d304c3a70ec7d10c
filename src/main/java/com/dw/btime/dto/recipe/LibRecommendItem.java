/*
 * Holds one recommended entry made of an icon, a title and a url. All three are Strings that the
 * accessors store and return unchanged.
 */
package com.dw.btime.dto.recipe;

import com.dw.btime.dto.base.BaseObject;

public class LibRecommendItem extends BaseObject {
    private String icon;
    private String title;
    private String url;

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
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
