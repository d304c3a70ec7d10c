/*
 * Holds a title and a URL as a mutable, serializable pair. Both start null, and the accessors
 * store and return the strings unchanged.
 */
package com.dw.btime.dto.parenting;

import java.io.Serializable;

public class PtInteractionTaskReport implements Serializable {
    private String title;
    private String url;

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
