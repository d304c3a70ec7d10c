package com.dw.btime.dto.msg;

import com.dw.btime.dto.activity.Activity;
import com.dw.btime.dto.msg.idea.IdeaComment;

import java.io.Serializable;

/**
 * Data object as the server sends it.
 * Fields the server leaves out stay null.
 */
public class MsgLitClassActivityComment implements Serializable {
    private static final long serialVersionUID = 4333863989212274022L;

    private com.dw.btime.dto.litclass.Activity activity;
    private IdeaComment comment;

    public com.dw.btime.dto.litclass.Activity getActivity() {
        return activity;
    }

    public void setActivity(com.dw.btime.dto.litclass.Activity activity) {
        this.activity = activity;
    }

    public IdeaComment getComment() {
        return comment;
    }

    public void setComment(IdeaComment comment) {
        this.comment = comment;
    }
}
