/*
 * Holds a paging cursor for a request: a start id, a list id and a start index. All three are
 * boxed and stay null until set, for example on a request where no cursor is known yet.
 */
package com.dw.btime.dto.community;

import java.io.Serializable;

public class PageRequestParams implements Serializable {
    private Long startId;
    private Long listId;
    private Integer startIndex;

    public Long getStartId() {
        return startId;
    }

    public void setStartId(Long startId) {
        this.startId = startId;
    }

    public Integer getStartIndex() {
        return startIndex;
    }

    public void setStartIndex(Integer startIndex) {
        this.startIndex = startIndex;
    }

    public Long getListId() {
        return listId;
    }

    public void setListId(Long listId) {
        this.listId = listId;
    }
}
