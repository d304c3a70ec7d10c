/*
 * Holds the texts, the image and the qbb6Url link for one display window. It extends BaseObject
 * and adds only plain fields with paired getters and setters, and none of them checks or
 * transforms its value.
 */
package com.dw.btime.dto.community;

import com.dw.btime.dto.base.BaseObject;

public class PostDataDisplayWindow extends BaseObject {
    private String buttonText;
    private String desc;
    private String image;
    /**
     * Stored exactly as given; nothing here checks that it is a well-formed link.
     */
    private String qbb6Url;
    private String title;

    public String getButtonText() {
        return buttonText;
    }

    public void setButtonText(String buttonText) {
        this.buttonText = buttonText;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getQbb6Url() {
        return qbb6Url;
    }

    public void setQbb6Url(String qbb6Url) {
        this.qbb6Url = qbb6Url;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
