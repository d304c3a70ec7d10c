/*
 * Pairs a litclass Activity with a litclass Comment as one serializable value; the two fields are
 * set and read independently, and nothing checks that the comment belongs to the activity.
 */
package com.dw.btime.dto.msg;

import com.dw.btime.dto.activity.Activity;

import java.io.Serializable;

/**
 * Data object as the server sends it.
 * Fields the server leaves out stay null.
 */
public class MsgLitClassActivityComment implements Serializable {
    private static final long serialVersionUID = 4333863989212274022L;

    private com.dw.btime.dto.litclass.Activity activity;
    private com.dw.btime.dto.litclass.Comment comment;

    /**
     * Returns the stored reference itself, not a copy, so changes made through it show up in this
     * object.
     */
    public com.dw.btime.dto.litclass.Activity getActivity() {
        return activity;
    }

    public void setActivity(com.dw.btime.dto.litclass.Activity activity) {
        this.activity = activity;
    }

    public com.dw.btime.dto.litclass.Comment getComment() {
        return comment;
    }

    public void setComment(com.dw.btime.dto.litclass.Comment comment) {
        this.comment = comment;
    }
}
