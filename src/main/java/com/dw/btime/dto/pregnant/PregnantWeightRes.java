/*
 * A response pairing one PregnantWeight with an Activity. The two are set separately, so either
 * may be null while the other is present.
 */
package com.dw.btime.dto.pregnant;

import com.dw.btime.dto.activity.Activity;
import com.dw.btime.dto.commons.CommonRes;

public class PregnantWeightRes extends CommonRes {
    private Activity activity;
    private PregnantWeight weight;

    public Activity getActivity() {
        return activity;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public PregnantWeight getWeight() {
        return weight;
    }

    public void setWeight(PregnantWeight weight) {
        this.weight = weight;
    }
}
