package com.dw.btime.dto.msg;

import com.dw.btime.dto.activity.Activity;
import com.dw.btime.dto.activity.Comment;

import java.io.Serializable;

/**
 * Data object as the server sends it.
 * Fields the server leaves out stay null.
 */
public class MsgActivityComment implements Serializable {
    private static final long serialVersionUID = 2641488024046587468L;

    private Activity activity;
    private Comment comment;

    public Activity getActivity() {
        return activity;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public Comment getComment() {
        return comment;
    }

    public void setComment(Comment comment) {
        this.comment = comment;
    }
}
