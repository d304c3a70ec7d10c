/*
 * Response that wraps one IMUserProcess record with the shared CommonRes fields; the record stays
 * null until it is set.
 */
package com.dw.btime.dto.im;

import com.dw.btime.dto.commons.CommonRes;

public class IMUserProcessRes extends CommonRes {
    private IMUserProcess userProcess;

    public IMUserProcess getUserProcess() {
        return userProcess;
    }

    public void setUserProcess(IMUserProcess userProcess) {
        this.userProcess = userProcess;
    }
}
