/*
 * Holds a privacy-policy prompt's title, content text and two button labels, together with a list
 * of WebViewInfo entries. Each entry pairs a url with a page type and an optional title-bar tool.
 * Values are stored and returned as given, with no checks.
 */
package com.dw.btime.dto.commons;

import java.io.Serializable;
import java.util.List;

/**
 * Data object as the server sends it.
 * Fields the server leaves out stay null.
 */
public class PrivacypolicyData implements Serializable {
    private static final long serialVersionUID = 1379337325408074583L;

    private String confirmBtnTitle;
    private String content;
    private Long pid;
    private String quitBtnTitle;
    private String title;
    /**
     * The getter hands back this same list object, not a copy, so a caller's changes to it show up
     * here. It is null when absent, so check it before iterating.
     */
    private List<WebViewInfo> urls;

    public String getConfirmBtnTitle() {
        return confirmBtnTitle;
    }

    public void setConfirmBtnTitle(String confirmBtnTitle) {
        this.confirmBtnTitle = confirmBtnTitle;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public Long getPid() {
        return pid;
    }

    public void setPid(Long pid) {
        this.pid = pid;
    }

    public String getQuitBtnTitle() {
        return quitBtnTitle;
    }

    public void setQuitBtnTitle(String quitBtnTitle) {
        this.quitBtnTitle = quitBtnTitle;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public List<WebViewInfo> getUrls() {
        return urls;
    }

    public void setUrls(List<WebViewInfo> urls) {
        this.urls = urls;
    }
}
