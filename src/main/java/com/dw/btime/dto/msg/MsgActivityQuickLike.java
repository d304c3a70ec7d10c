package com.dw.btime.dto.msg;

import com.dw.btime.dto.activity.Activity;

import java.io.Serializable;

/**
 * Data object as the server sends it.
 * Fields the server leaves out stay null.
 */
public class MsgActivityQuickLike implements Serializable {
    private static final long serialVersionUID = 5174048947862372395L;

    private Activity activity;
    private String quickLike;

    public Activity getActivity() {
        return activity;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public String getQuickLike() {
        return quickLike;
    }

    public void setQuickLike(String quickLike) {
        this.quickLike = quickLike;
    }
}
