/*
 * Response wrapper for a list of ParentingDailyNewsItem entries, the same item type
 * ParentingDailyNewsCard holds. On top of the CommonRes fields it adds listId, source, startId and
 * startIndex values.
 */
package com.dw.btime.dto.parenting;

import com.dw.btime.dto.commons.CommonRes;

import java.util.List;

public class ParentingDailyNewsListRes extends CommonRes {
    private List<ParentingDailyNewsItem> list;
    private Long listId;
    private Integer source;
    /**
     * Long startId and Integer startIndex mirror the same pair on ParentingCourseListRes; none of
     * them is computed from the list here.
     */
    private Long startId;
    private Integer startIndex;

    public List<ParentingDailyNewsItem> getList() {
        return list;
    }

    public void setList(List<ParentingDailyNewsItem> list) {
        this.list = list;
    }

    public Integer getSource() {
        return source;
    }

    public void setSource(Integer source) {
        this.source = source;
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

    public Long getListId() {
        return listId;
    }

    public void setListId(Long listId) {
        this.listId = listId;
    }
}
