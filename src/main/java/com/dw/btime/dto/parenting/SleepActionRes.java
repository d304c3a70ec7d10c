/*
 * Response wrapper that adds a single SleepAction to CommonRes; sleep is null until setSleep is
 * called.
 */
package com.dw.btime.dto.parenting;

import com.dw.btime.dto.commons.CommonRes;

public class SleepActionRes extends CommonRes {
    private SleepAction sleep;

    public SleepAction getSleep() {
        return sleep;
    }

    public void setSleep(SleepAction sleep) {
        this.sleep = sleep;
    }
}
