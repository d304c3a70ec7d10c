/*
 * Response wrapper carrying a single PostTagUserClock, held in userClock and null until the setter
 * is called.
 */
package com.dw.btime.dto.community;

import com.dw.btime.dto.commons.CommonRes;

public class PostTagUserClockRes extends CommonRes {
    private PostTagUserClock userClock;

    public PostTagUserClock getUserClock() {
        return userClock;
    }

    public void setUserClock(PostTagUserClock userClock) {
        this.userClock = userClock;
    }
}
