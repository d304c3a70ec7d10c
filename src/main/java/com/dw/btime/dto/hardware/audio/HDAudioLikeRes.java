/*
 * Extends CommonRes with a single nullable Boolean liked, which stays null rather than false when
 * unset.
 */
package com.dw.btime.dto.hardware.audio;

import com.dw.btime.dto.commons.CommonRes;

public class HDAudioLikeRes extends CommonRes {
    private Boolean liked;

    public Boolean getLiked() {
        return liked;
    }

    public void setLiked(Boolean liked) {
        this.liked = liked;
    }
}
