/*
 * Carries the result of the IdentUserData request: a code string, an existPassword Integer and a
 * UserData object.
 */
package com.dw.btime.dto.identification;

import com.dw.btime.dto.commons.CommonRes;
import com.dw.uc.dto.UserData;

/**
 * Response data of the IdentUserData request.
 * Fields the server leaves out stay null.
 */
public class IdentUserDataRes extends CommonRes {
    /**
     * A fixed serialVersionUID keeps Java serialization of this class compatible across builds, as
     * long as it stays unchanged.
     */
    private static final long serialVersionUID = 6768224044494728624L;

    private String code;
    /**
     * existPassword is a boxed Integer, so it needs a null check before it is unboxed.
     */
    private Integer existPassword;
    private UserData userData;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public Integer getExistPassword() {
        return existPassword;
    }

    public void setExistPassword(Integer existPassword) {
        this.existPassword = existPassword;
    }

    public UserData getUserData() {
        return userData;
    }

    public void setUserData(UserData userData) {
        this.userData = userData;
    }
}
