package com.dw.btime.dto.user;

import com.dw.btime.dto.commons.CommonRes;
import com.dw.uc.dto.UserData;

/**
 * Response data of the UserProfile request.
 * Fields the server leaves out stay null.
 */
public class UserProfileRes extends CommonRes {
    private static final long serialVersionUID = 7295741250303925910L;

    private UserData userData;

    public UserData getUserData() {
        return userData;
    }

    public void setUserData(UserData userData) {
        this.userData = userData;
    }
}
