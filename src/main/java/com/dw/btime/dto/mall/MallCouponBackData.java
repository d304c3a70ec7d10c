/*
 * Holds two strings, filedata and url, on a BaseObject subclass; both pass through unchanged and
 * either may be null.
 */
package com.dw.btime.dto.mall;

import com.dw.btime.dto.base.BaseObject;

public class MallCouponBackData extends BaseObject {
    private String filedata;
    private String url;

    public String getFiledata() {
        return filedata;
    }

    public void setFiledata(String filedata) {
        this.filedata = filedata;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
