/*
 * Plain holder for one list of PtInteractionTaskSimple items plus four paging values, all set and
 * read through plain getters and setters. No method checks one field against another or ties the
 * paging values to the list.
 */
package com.dw.btime.dto.parenting;

import com.dw.btime.dto.base.BaseObject;

import java.util.List;

public class PtInteractionTaskData extends BaseObject {
    /**
     * Stored and returned as the same List reference, so a change made through either side shows
     * in the other.
     */
    private List<PtInteractionTaskSimple> taskList;
    private Boolean loadMore;
    private Long listId;
    private Long startId;
    private Integer startIndex;

    public List<PtInteractionTaskSimple> getTaskList() {
        return taskList;
    }

    public void setTaskList(List<PtInteractionTaskSimple> taskList) {
        this.taskList = taskList;
    }


    public Boolean getLoadMore() {
        return loadMore;
    }

    public void setLoadMore(Boolean loadMore) {
        this.loadMore = loadMore;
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
