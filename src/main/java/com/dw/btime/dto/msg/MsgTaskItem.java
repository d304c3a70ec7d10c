/*
 * Holds one item with a Long itemId, a title, a url and a Boolean complete flag; values pass
 * through the setters and getters unchanged.
 */
package com.dw.btime.dto.msg;

import java.io.Serializable;

/**
 * Data object as the server sends it.
 * Fields the server leaves out stay null.
 */
public class MsgTaskItem implements Serializable {
    private static final long serialVersionUID = 1109065143421439430L;

    /**
     * A null complete is neither true nor false; test it with Boolean.TRUE.equals to avoid an
     * unboxing NullPointerException.
     */
    private Boolean complete;
    private Long itemId;
    private String title;
    private String url;

    public Boolean getComplete() {
        return complete;
    }

    public void setComplete(Boolean complete) {
        this.complete = complete;
    }

    public Long getItemId() {
        return itemId;
    }

    public void setItemId(Long itemId) {
        this.itemId = itemId;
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
