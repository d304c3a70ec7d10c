/*
 * Pairs a litclass Activity with a litclass QuickLike as one serializable value; each field is
 * stored and returned as given, and nothing ties the quick like to that particular activity.
 */
package com.dw.btime.dto.msg;

import com.dw.btime.dto.activity.Activity;

import java.io.Serializable;

/**
 * Data object as the server sends it.
 * Fields the server leaves out stay null.
 */
public class MsgLitClassActivityQuickLike implements Serializable {
    private static final long serialVersionUID = 5006242829119869771L;

    private com.dw.btime.dto.litclass.Activity activity;
    private com.dw.btime.dto.litclass.QuickLike quickLike;

    public com.dw.btime.dto.litclass.Activity getActivity() {
        return activity;
    }

    public void setActivity(com.dw.btime.dto.litclass.Activity activity) {
        this.activity = activity;
    }

    /**
     * Hands back the same QuickLike instance that was set, so any change to it is shared with this
     * object.
     */
    public com.dw.btime.dto.litclass.QuickLike getQuickLike() {
        return quickLike;
    }

    public void setQuickLike(com.dw.btime.dto.litclass.QuickLike quickLike) {
        this.quickLike = quickLike;
    }
}
