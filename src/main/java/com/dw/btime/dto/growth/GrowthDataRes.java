/*
 * A response extending CommonRes that returns a GrowthData record together with an Activity. They
 * are separate references, so either may be null on its own, and nothing here checks that they
 * describe the same event.
 */
package com.dw.btime.dto.growth;

import com.dw.btime.dto.activity.Activity;
import com.dw.btime.dto.commons.CommonRes;

/**
 * Response data of the GrowthData request.
 * Fields the server leaves out stay null.
 */
public class GrowthDataRes extends CommonRes {
    private static final long serialVersionUID = 5104747278864690811L;

    private Activity activity;
    private GrowthData growthData;

    public Activity getActivity() {
        return activity;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public GrowthData getGrowthData() {
        return growthData;
    }

    public void setGrowthData(GrowthData growthData) {
        this.growthData = growthData;
    }
}
