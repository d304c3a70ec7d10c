/*
 * Response type that pairs the shared CommonRes fields with an AuthData payload and the IMParams
 * client settings; either one stays null if never set.
 */
package com.dw.btime.dto.im;

import com.dw.btime.dto.commons.CommonRes;

public class AuthRes extends CommonRes {
    AuthData authData;
    IMParams params;

    public AuthData getAuthData() {
        return authData;
    }

    public void setAuthData(AuthData authData) {
        this.authData = authData;
    }

    public IMParams getParams() {
        return params;
    }

    public void setParams(IMParams params) {
        this.params = params;
    }
}
