/*
 * Holds a text string and a url string, both stored and returned unchanged; either may be null.
 */
package com.dw.btime.dto.mall;

import java.io.Serializable;

public class SaleItemPropTip implements Serializable {
    private String text;
    private String url;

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
