/*
 * Response page of PostTag objects, returned together with listId, startId and startIndex.
 */
package com.dw.btime.dto.community;

import com.dw.btime.dto.commons.CommonRes;

import java.util.List;

public class PostTagListRes extends CommonRes {
    private List<PostTag> list;
    /**
     * All three position fields are boxed and independent; the class does not keep startIndex
     * consistent with the list size or with startId.
     */
    private Long          listId;
    private Long          startId;
    private Integer       startIndex;

    public List<PostTag> getList() {
        return list;
    }

    public void setList(List<PostTag> list) {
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
