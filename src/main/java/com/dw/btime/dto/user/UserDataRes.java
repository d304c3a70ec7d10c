package com.dw.btime.dto.user;

import com.dw.btime.dto.commons.CommonRes;
import com.dw.uc.dto.UserData;

/**
 * Response data of the UserData request.
 * Fields the server leaves out stay null.
 */
public class UserDataRes extends CommonRes {
    private static final long serialVersionUID = 3554795705727838967L;

    private UserData userData;

    public UserData getUserData() {
        return userData;
    }

    public void setUserData(UserData userData) {
        this.userData = userData;
    }
}
