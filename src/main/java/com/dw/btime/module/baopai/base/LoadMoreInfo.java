package com.dw.btime.module.baopai.base;

/**
 * Where the next page of a sticker list starts (the cursors of the last reply).
 */
public class LoadMoreInfo {
    public Long startId;
    public Integer startIndex;
    public Long listId;

    public LoadMoreInfo(Long startId, Integer startIndex, Long listId) {
        this.startId = startId;
        this.startIndex = startIndex;
        this.listId = listId;
    }

    /**
     * @return true when no cursor is set: there is no further page
     */
    public boolean isEmpty() {
        return startId == null && startIndex == null && listId == null;
    }
}
