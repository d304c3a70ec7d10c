/*
 * Wraps a page of PtInteractionTaskComment objects together with a loadMore flag and a startIndex
 * value, all set and read as given.
 */
package com.dw.btime.dto.parenting;

import java.io.Serializable;
import java.util.List;

public class PtInteractionTaskCommentList implements Serializable {
    private List<PtInteractionTaskComment> commentList;
    /**
     * loadMore and startIndex are boxed and may be null; nothing here checks them against the size
     * of commentList.
     */
    private Boolean loadMore;
    private Integer startIndex;

    public List<PtInteractionTaskComment> getCommentList() {
        return commentList;
    }

    public void setCommentList(List<PtInteractionTaskComment> commentList) {
        this.commentList = commentList;
    }

    public Boolean getLoadMore() {
        return loadMore;
    }

    public void setLoadMore(Boolean loadMore) {
        this.loadMore = loadMore;
    }

    public Integer getStartIndex() {
        return startIndex;
    }

    public void setStartIndex(Integer startIndex) {
        this.startIndex = startIndex;
    }
}
