/*
 * Response type for a page of full Question objects, with the paging values listId, startId and
 * startIndex. Because Question is Parcelable, each entry of this list can be put into a Parcel on
 * its own.
 */
package com.dw.btime.dto.idea;

import com.dw.btime.dto.commons.CommonRes;

import java.util.List;

public class UserIdeaItemListRes extends CommonRes {
    private List<Question> list;
    private Long listId;
    private Long startId;
    private Integer startIndex;

    public List<Question> getList() {
        return list;
    }

    public void setList(List<Question> list) {
        this.list = list;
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
