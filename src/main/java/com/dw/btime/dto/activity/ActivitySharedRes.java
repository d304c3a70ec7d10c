/*
 * Response for a shared activity: the CommonRes fields plus the Activity, babyName and an Integer
 * named right.
 */
package com.dw.btime.dto.activity;

import com.dw.btime.dto.commons.CommonRes;

/**
 * Response data of the ActivityShared request.
 * Fields the server leaves out stay null.
 */
public class ActivitySharedRes extends CommonRes {
    /**
     * Version id used if this object is serialized; changing it stops copies written earlier from
     * being read back.
     */
    private static final long serialVersionUID = 405164943252292940L;

    private Activity activity;
    private String babyName;
    /**
     * Integer, so a missing value is null; unbox it only after a null check.
     */
    private Integer right;

    public Activity getActivity() {
        return activity;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public String getBabyName() {
        return babyName;
    }

    public void setBabyName(String babyName) {
        this.babyName = babyName;
    }

    public Integer getRight() {
        return right;
    }

    public void setRight(Integer right) {
        this.right = right;
    }
}
