package com.dw.btime.dto.commons;

import java.util.List;

/**
 * Response data of the WebViewInfo request.
 * Fields the server leaves out stay null.
 */
public class WebViewInfoRes extends CommonRes {
    private static final long serialVersionUID = 4557677437724378232L;

    private List<String> urlList;
    private WebViewInfo web;

    public List<String> getUrlList() {
        return urlList;
    }

    public void setUrlList(List<String> urlList) {
        this.urlList = urlList;
    }

    public WebViewInfo getWeb() {
        return web;
    }

    public void setWeb(WebViewInfo web) {
        this.web = web;
    }
}
