package com.dw.btime.dto.activity;

import com.dw.btime.dto.commons.CommonRes;
import com.dw.btime.dto.commons.cell.MItemData;

import java.util.List;

/**
 * Response data of the WorkActivityList request.
 * Fields the server leaves out stay null.
 */
public class WorkActivityListRes extends CommonRes {
    private static final long serialVersionUID = 8885416155167551223L;

    private String cursor;
    private List<MItemData> list;
    private Boolean loadMore;
    private List<Object> workFileList;

    public String getCursor() {
        return cursor;
    }

    public void setCursor(String cursor) {
        this.cursor = cursor;
    }

    public List<MItemData> getList() {
        return list;
    }

    public void setList(List<MItemData> list) {
        this.list = list;
    }

    public Boolean getLoadMore() {
        return loadMore;
    }

    public void setLoadMore(Boolean loadMore) {
        this.loadMore = loadMore;
    }

    public List<Object> getWorkFileList() {
        return workFileList;
    }

    public void setWorkFileList(List<Object> workFileList) {
        this.workFileList = workFileList;
    }
}
