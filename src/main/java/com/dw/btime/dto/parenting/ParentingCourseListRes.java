/*
 * Response wrapper for a page of ParentingCourse entries. On top of the CommonRes fields it adds
 * the list itself, startId, startIndex and listId values and a wallet amount, and every field is
 * boxed and null until set.
 */
package com.dw.btime.dto.parenting;

import com.dw.btime.dto.commons.CommonRes;

import java.util.List;

public class ParentingCourseListRes extends CommonRes {

    private List<ParentingCourse> courses;
    /**
     * startId and startIndex are separate values of different types, Long and Integer, and neither
     * is derived from the courses list.
     */
    private Long startId;
    private Integer startIndex;
    private Long listId;
    private Long walletAmount;

    public List<ParentingCourse> getCourses() {
        return courses;
    }

    public void setCourses(List<ParentingCourse> courses) {
        this.courses = courses;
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

    public Long getWalletAmount() {
        return walletAmount;
    }

    public void setWalletAmount(Long walletAmount) {
        this.walletAmount = walletAmount;
    }
}
