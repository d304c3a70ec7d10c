/*
 * Response wrapper that adds one IMUser to the fields inherited from CommonRes.
 */
package com.dw.btime.dto.im;

import com.dw.btime.dto.commons.CommonRes;

public class IMUserRes extends CommonRes {
    IMUser user;

    public IMUser getUser() {
        return user;
    }

    public void setUser(IMUser user) {
        this.user = user;
    }
}
