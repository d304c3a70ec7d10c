package com.dw.btime.dto.activity;

import com.dw.btime.dto.commons.CommonRes;

/**
 * Response data of the QuickLike request.
 * Fields the server leaves out stay null.
 */
public class QuickLikeRes extends CommonRes {
    private static final long serialVersionUID = 526536169309632800L;

    private QuickLike quickLike;

    public QuickLike getQuickLike() {
        return quickLike;
    }

    public void setQuickLike(QuickLike quickLike) {
        this.quickLike = quickLike;
    }
}
