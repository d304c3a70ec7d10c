package com.dw.btime.dto.msg;

import com.dw.btime.dto.activity.Activity;
import com.dw.btime.dto.activity.QuickLike;

import java.io.Serializable;

/**
 * Data object as the server sends it.
 * Fields the server leaves out stay null.
 */
public class MsgActivityQuickLike implements Serializable {
    private static final long serialVersionUID = 5174048947862372395L;

    private Activity activity;
    private QuickLike quickLike;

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
}
