/*
 * Response type that adds a list of Activity objects, a LitClass and an ActivityTip to what
 * CommonRes carries; the three fields are independent and set separately.
 */
package com.dw.btime.dto.litclass;

import com.dw.btime.dto.commons.CommonRes;
import com.dw.btime.dto.timelinetip.ActivityTip;

import java.util.List;

public class ActivityListRes extends CommonRes {
    /**
     * The setter keeps the caller's list instance, so later changes to that list show through
     * getActivities.
     */
    private List<Activity> activities;
    private LitClass litClass;
    private ActivityTip tip;

    public List<Activity> getActivities() {
        return activities;
    }

    public void setActivities(List<Activity> activities) {
        this.activities = activities;
    }

    public LitClass getLitClass() {
        return litClass;
    }

    public void setLitClass(LitClass litClass) {
        this.litClass = litClass;
    }

    public ActivityTip getTip() {
        return tip;
    }

    public void setTip(ActivityTip tip) {
        this.tip = tip;
    }
}
