/*
 * Serializable search key holding a String key, an Integer count and the paging fields listId,
 * startId and startIndex. None of these is validated: a null or empty key and a zero or negative
 * count are stored as given.
 */
package com.dw.btime.dto.hardware.search;

import java.io.Serializable;

public class SearchKey implements Serializable {
    private Integer count;
    private String  key;
    private Long    listId;
    private Long    startId;
    private Integer startIndex;

    public Integer getCount() {
        return count;
    }

    public void setCount(Integer count) {
        this.count = count;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public Long getListId() {
        return listId;
    }

    public void setListId(Long listId) {
        this.listId = listId;
    }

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
}
