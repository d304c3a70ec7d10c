/*
 * Describes a share with a title, an innerUrl, and two Integer codes, shareFrom and shareTo.
 * ShareTagRes carries it as its payload. The Integers stay null until set, so check them for null
 * before unboxing.
 */
package com.dw.btime.dto.share;

import java.io.Serializable;

/**
 * Data object as the server sends it.
 * Fields the server leaves out stay null.
 */
public class ShareTag implements Serializable {
    private static final long serialVersionUID = 866318761814309844L;

    private String innerUrl;
    private Integer shareFrom;
    private String title;
    private Integer shareTo;

    public String getInnerUrl() {
        return innerUrl;
    }

    public void setInnerUrl(String innerUrl) {
        this.innerUrl = innerUrl;
    }

    public Integer getShareFrom() {
        return shareFrom;
    }

    public void setShareFrom(Integer shareFrom) {
        this.shareFrom = shareFrom;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Integer getShareTo() {
        return shareTo;
    }

    public void setShareTo(Integer shareTo) {
        this.shareTo = shareTo;
    }
}
