package com.dw.btime.dto.activity;

import com.dw.btime.dto.commons.CommonRes;

import java.util.List;

/**
 * Response data of the ActivityViewRangeList request.
 * Fields the server leaves out stay null.
 */
public class ActivityViewRangeListRes extends CommonRes {
    private static final long serialVersionUID = 2647327272549999414L;

    private List<Object> viewRangeList;

    public List<Object> getViewRangeList() {
        return viewRangeList;
    }

    public void setViewRangeList(List<Object> viewRangeList) {
        this.viewRangeList = viewRangeList;
    }
}
