package com.dw.btime.dto.activity;

import com.dw.btime.dto.commons.CommonRes;

import java.util.List;

/**
 * Response data of the ActivityViewRangeList request.
 * Fields the server leaves out stay null.
 */
public class ActivityViewRangeListRes extends CommonRes {
    private static final long serialVersionUID = 2647327272549999414L;

    private List<ActivityViewRange> viewRangeList;

    public List<ActivityViewRange> getViewRangeList() {
        return viewRangeList;
    }

    public void setViewRangeList(List<ActivityViewRange> viewRangeList) {
        this.viewRangeList = viewRangeList;
    }
}
