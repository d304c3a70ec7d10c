/*
 * Holds one clock entry as text content plus a list of picture strings; picList is stored and
 * returned as the same list reference, and may be null.
 */
package com.dw.btime.dto.community;

import java.io.Serializable;
import java.util.List;

public class PostTagClock implements Serializable {
    private String       content;
    private List<String> picList;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public List<String> getPicList() {
        return picList;
    }

    public void setPicList(List<String> picList) {
        this.picList = picList;
    }
}
