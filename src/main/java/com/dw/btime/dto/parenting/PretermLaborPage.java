/*
 * Plain holder of text for a preterm-labor page: related content, a title, a body, a button
 * caption with its link, and an avatar. Every field is a String that stays null until it is set,
 * and nothing checks the values.
 */
package com.dw.btime.dto.parenting;

import com.dw.btime.dto.base.BaseObject;

public class PretermLaborPage extends BaseObject {

    private String relativeContent;
    
    private String title;

    private String content;

    /**
     * buttenTitle and buttenUrl form a pair, one for the button's caption and one for its target.
     * The class does not require either of them to be set.
     */
    private String buttenTitle;

    private String buttenUrl;

    private String avatar;

    public String getRelativeContent() {
        return relativeContent;
    }

    public void setRelativeContent(String relativeContent) {
        this.relativeContent = relativeContent;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getButtenTitle() {
        return buttenTitle;
    }

    public void setButtenTitle(String buttenTitle) {
        this.buttenTitle = buttenTitle;
    }

    public String getButtenUrl() {
        return buttenUrl;
    }

    public void setButtenUrl(String buttenUrl) {
        this.buttenUrl = buttenUrl;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

}
