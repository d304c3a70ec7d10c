/*
 * Wraps a list of ActivityWorkRecommend entries in a CommonRes response. The getter returns the
 * stored list, which stays null until it is set.
 */
package com.dw.btime.dto.activity;

import com.dw.btime.dto.commons.CommonRes;

import java.util.List;

public class ActivityWorkRecommendRes extends CommonRes {

    private List<ActivityWorkRecommend> workRecommendList;

    public List<ActivityWorkRecommend> getWorkRecommendList() {
        return workRecommendList;
    }

    public void setWorkRecommendList(List<ActivityWorkRecommend> workRecommendList) {
        this.workRecommendList = workRecommendList;
    }
}
