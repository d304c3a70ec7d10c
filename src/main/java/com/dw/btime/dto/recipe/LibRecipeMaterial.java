/*
 * Holds one material entry: a showTitle to display and a url, both Strings stored as given.
 */
package com.dw.btime.dto.recipe;

import com.dw.btime.dto.base.BaseObject;

public class LibRecipeMaterial extends BaseObject {
    private String showTitle;
    private String url;

    public String getShowTitle() {
        return showTitle;
    }

    public void setShowTitle(String showTitle) {
        this.showTitle = showTitle;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
