package com.dw.btime.litclass.ex;

import com.dw.btime.dto.litclass.Activity;
import com.dw.btime.dto.litclass.Comment;

import java.io.Serializable;

/**
 * Pairs a class activity with a comment still to send, with the source and source page the
 * comment was written from. Serializing an instance succeeds only if Activity and Comment are
 * serializable too.
 */
public class LitCommentEx implements Serializable {
    private Activity activity;
    private Comment comment;
    private int source;
    private int sourcePage;

    public LitCommentEx(Activity activity, Comment comment, int source, int sourcePage) {
        this.activity = activity;
        this.comment = comment;
        this.source = source;
        this.sourcePage = sourcePage;
    }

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

    public int getSource() {
        return source;
    }

    public void setSource(int source) {
        this.source = source;
    }

    public int getSourcePage() {
        return sourcePage;
    }

    public void setSourcePage(int sourcePage) {
        this.sourcePage = sourcePage;
    }
}
