/*
 * Adds one PtInteractionTaskComment to what CommonRes carries; getComment returns null until
 * setComment stores one.
 */
package com.dw.btime.dto.parenting;

import com.dw.btime.dto.commons.CommonRes;

public class PtInteractionTaskCommentRes extends CommonRes {
    private PtInteractionTaskComment comment;

    public PtInteractionTaskComment getComment() {
        return comment;
    }

    public void setComment(PtInteractionTaskComment comment) {
        this.comment = comment;
    }
}
