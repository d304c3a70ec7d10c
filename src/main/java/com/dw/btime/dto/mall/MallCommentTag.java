/*
 * Pairs a tagId and tagName with a num count. num is a plain Integer set from outside, not
 * recomputed from any collection, and may be null.
 */
package com.dw.btime.dto.mall;

import java.io.Serializable;

public class MallCommentTag implements Serializable {
    private Integer num;
    private Integer tagId;
    private String  tagName;

    public Integer getNum() {
        return num;
    }

    public void setNum(Integer num) {
        this.num = num;
    }

    public Integer getTagId() {
        return tagId;
    }

    public void setTagId(Integer tagId) {
        this.tagId = tagId;
    }

    public String getTagName() {
        return tagName;
    }

    public void setTagName(String tagName) {
        this.tagName = tagName;
    }
}
