/*
 * Pairs a title with a targetUrl string. Neither is validated, so targetUrl may be null or not
 * hold a link at all.
 */
package com.dw.btime.dto.mall;

import java.io.Serializable;

public class MallOrderTip implements Serializable {
    private String targetUrl;
    private String title;

    public String getTargetUrl() {
        return targetUrl;
    }

    public void setTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
