/*
 * CommonRes subclass carrying a single QuickLike, which is null until setQuickLike stores a
 * reference.
 */
package com.dw.btime.dto.litclass;

import com.dw.btime.dto.commons.CommonRes;

public class QuickLikeRes extends CommonRes {
    private QuickLike quickLike;

    public QuickLike getQuickLike() {
        return quickLike;
    }

    public void setQuickLike(QuickLike quickLike) {
        this.quickLike = quickLike;
    }
}
