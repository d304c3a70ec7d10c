/*
 * Navigation entry on HDBaseObj with an icon, a title, a url and an Integer tid. All four are
 * plain nullable fields, and url and icon are stored exactly as given, with no format check.
 */
package com.dw.btime.dto.hardware.home;

import com.dw.btime.dto.hardware.base.HDBaseObj;

public class HDHomeNavigationItem extends HDBaseObj {
    private String  icon;
    private Integer tid;
    private String  title;
    private String  url;

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public Integer getTid() {
        return tid;
    }

    public void setTid(Integer tid) {
        this.tid = tid;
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
