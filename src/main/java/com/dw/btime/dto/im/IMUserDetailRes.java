/*
 * Response that wraps one IMUserDetail and adds it to the shared CommonRes result fields.
 */
package com.dw.btime.dto.im;

import com.dw.btime.dto.commons.CommonRes;

public class IMUserDetailRes extends CommonRes {
    private IMUserDetail userDetail;

    public IMUserDetail getUserDetail() {
        return userDetail;
    }

    public void setUserDetail(IMUserDetail userDetail) {
        this.userDetail = userDetail;
    }
}
