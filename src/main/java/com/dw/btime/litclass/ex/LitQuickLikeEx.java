/*
 * Bundles an Activity and a QuickLike with a year and month into one Serializable value. The
 * values are set in the constructor and can be changed through plain getters and setters. Java
 * serialization of this object succeeds only if the Activity and QuickLike instances it holds are
 * serializable as well.
 */
package com.dw.btime.litclass.ex;

import com.dw.btime.dto.litclass.Activity;
import com.dw.btime.dto.litclass.QuickLike;

import java.io.Serializable;

public class LitQuickLikeEx implements Serializable {
    private Activity activity;
    private QuickLike quickLike;
    /**
     * The year and month are stored exactly as given, with no range check.
     */
    private int year;
    private int month;

    public LitQuickLikeEx(Activity activity, QuickLike quickLike, int year, int month) {
        this.activity = activity;
        this.quickLike = quickLike;
        this.year = year;
        this.month = month;
    }

    public Activity getActivity() {
        return activity;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public QuickLike getQuickLike() {
        return quickLike;
    }

    public void setQuickLike(QuickLike quickLike) {
        this.quickLike = quickLike;
    }

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public int getMonth() {
        return month;
    }

    public void setMonth(int month) {
        this.month = month;
    }
}
