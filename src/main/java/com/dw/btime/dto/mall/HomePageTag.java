/*
 * Serializable tag with content text, an image URL and two integer codes, type and subType. The
 * codes are independent boxed values, so either can be null, and no pairing between them is
 * checked.
 */
package com.dw.btime.dto.mall;

import java.io.Serializable;

public class HomePageTag implements Serializable {
    private String  content;
    private String  imgUrl;
    private Integer subType;
    private Integer type;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public Integer getSubType() {
        return subType;
    }

    public void setSubType(Integer subType) {
        this.subType = subType;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }
}
