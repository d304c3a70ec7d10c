/*
 * Groups an activity and one of its quick likes with a year and month, as a plain mutable holder
 * whose fields are all set by the constructor.
 */
package com.dw.btime.view;

import com.dw.btime.dto.activity.Activity;
import com.dw.btime.dto.activity.QuickLike;

public class QuickLikeEx {
    private Activity activity;
    private QuickLike quickLike;
    private int year;
    private int month;

    public int getMonth() {
        return month;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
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

    public QuickLikeEx(Activity activity, QuickLike quickLike, int year, int month) {
        this.activity = activity;
        this.quickLike = quickLike;
        this.year = year;
        this.month = month;
    }

}
