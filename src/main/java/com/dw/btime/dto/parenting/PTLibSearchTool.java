/*
 * Holds five String properties for a search tool entry, including a separate title and url for its
 * button, exposed through plain accessors that store and return values unchanged.
 */
package com.dw.btime.dto.parenting;

import com.dw.btime.dto.base.BaseObject;

public class PTLibSearchTool extends BaseObject {
    /**
     * buttonTitle and buttonUrl are independent fields; nothing here requires one to be set when
     * the other is.
     */
    private String buttonTitle;
    private String buttonUrl;
    private String des;
    private String picture;
    private String title;

    public String getButtonTitle() {
        return buttonTitle;
    }

    public void setButtonTitle(String buttonTitle) {
        this.buttonTitle = buttonTitle;
    }

    public String getButtonUrl() {
        return buttonUrl;
    }

    public void setButtonUrl(String buttonUrl) {
        this.buttonUrl = buttonUrl;
    }

    public String getDes() {
        return des;
    }

    public void setDes(String des) {
        this.des = des;
    }

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
