package com.dw.btime.dto.msg;

import com.dw.btime.dto.base.BaseObject;

/**
 * Data object as the server sends it.
 * Fields the server leaves out stay null.
 */
public class MsgAttach extends BaseObject {
    /**
     * A fixed value, so compatible field changes still let earlier serialized attachments
     * deserialize.
     */
    private static final long serialVersionUID = 2340040073054117793L;

    private String attachData;
    private String picture;
    private String title;
    private String url;

    public String getAttachData() {
        return attachData;
    }

    public void setAttachData(String attachData) {
        this.attachData = attachData;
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

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
