/*
 * Holds share content for a post tag as three strings: a title, a description in des and a
 * shareIcon. Values are stored exactly as set, without checks.
 */
package com.dw.btime.dto.community;

import java.io.Serializable;

public class PostTagShareItem implements Serializable {
    private String des;
    private String shareIcon;
    private String title;

    public String getDes() {
        return des;
    }

    public void setDes(String des) {
        this.des = des;
    }

    public String getShareIcon() {
        return shareIcon;
    }

    public void setShareIcon(String shareIcon) {
        this.shareIcon = shareIcon;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
