/*
 * Carries a tips card's description, title and url as three String properties; each setter stores
 * its argument unchanged, so any of them may be null.
 */
package com.dw.btime.dto.parenting;

import com.dw.btime.dto.base.BaseObject;

public class PTBabyFoodTipsCard extends BaseObject {
    private String des;
    private String title;
    private String url;

    public String getDes() {
        return des;
    }

    public void setDes(String des) {
        this.des = des;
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
