/*
 * Holds a work activity list response beyond CommonRes: the activities, a cursor string, a
 * loadMore flag and a list of file strings. Each value is stored and returned by reference, with
 * no copying.
 */
package com.dw.btime.dto.activity;

import com.dw.btime.dto.commons.CommonRes;

import java.util.List;

/**
 * Response data of the WorkActivityList request.
 * Fields the server leaves out stay null.
 */
public class WorkActivityListRes extends CommonRes {
    private static final long serialVersionUID = 8885416155167551223L;

    private String cursor;
    private List<Activity> list;
    private Boolean loadMore;
    /**
     * Plain strings kept separate from list; nothing here ties their count or order to the
     * activities.
     */
    private List<String> workFileList;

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

    public List<String> getWorkFileList() {
        return workFileList;
    }

    public void setWorkFileList(List<String> workFileList) {
        this.workFileList = workFileList;
    }
}
