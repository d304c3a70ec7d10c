/*
 * Holds one page of a tag activity list response on top of what CommonRes brings: the activities,
 * the tags, two cursor strings and a loadMore flag, each null when absent.
 */
package com.dw.btime.dto.activity;

import com.dw.btime.dto.commons.CommonRes;

import java.util.List;

/**
 * Response data of the TagActivityList request.
 * Fields the server leaves out stay null.
 */
public class TagActivityListRes extends CommonRes {
    private static final long serialVersionUID = 8759967688510464464L;

    private String cursor;
    private List<Activity> list;
    /**
     * Boolean, not boolean, so null means the flag was not sent; a test such as if (getLoadMore())
     * throws in that case, while comparing with Boolean.TRUE does not.
     */
    private Boolean loadMore;
    /**
     * Stored apart from cursor; no method here copies one into the other.
     */
    private String tagCursor;
    private List<ActivityTag> tags;

    public String getCursor() {
        return cursor;
    }

    public void setCursor(String cursor) {
        this.cursor = cursor;
    }

    public List<Activity> getList() {
        return list;
    }

    public void setList(List<Activity> list) {
        this.list = list;
    }

    public Boolean getLoadMore() {
        return loadMore;
    }

    public void setLoadMore(Boolean loadMore) {
        this.loadMore = loadMore;
    }

    public String getTagCursor() {
        return tagCursor;
    }

    public void setTagCursor(String tagCursor) {
        this.tagCursor = tagCursor;
    }

    public List<ActivityTag> getTags() {
        return tags;
    }

    public void setTags(List<ActivityTag> tags) {
        this.tags = tags;
    }
}
