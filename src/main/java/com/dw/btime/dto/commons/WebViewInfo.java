/*
 * Names one page to open by url, with a page-type code and an optional TitlebarRightTool that
 * carries its own type and qbb6url. PrivacypolicyData holds a list of these, and WebViewInfoRes
 * returns one.
 */
package com.dw.btime.dto.commons;

import com.dw.btime.dto.base.BaseObject;

/**
 * Data object as the server sends it.
 * Fields the server leaves out stay null.
 */
public class WebViewInfo extends BaseObject {
    private static final long serialVersionUID = 1165197964807249165L;

    private Integer pageType;
    /**
     * Nested object that is null when absent; check it before reading its type or qbb6url.
     */
    private TitlebarRightTool titlebarRightTool;
    private String url;

    public Integer getPageType() {
        return pageType;
    }

    public void setPageType(Integer pageType) {
        this.pageType = pageType;
    }

    public TitlebarRightTool getTitlebarRightTool() {
        return titlebarRightTool;
    }

    public void setTitlebarRightTool(TitlebarRightTool titlebarRightTool) {
        this.titlebarRightTool = titlebarRightTool;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
