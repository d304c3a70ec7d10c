package com.dw.btime.dto.remind;

import com.dw.btime.dto.commons.CommonRes;

/**
 * Response data of the UserRemindConfig request.
 * Fields the server leaves out stay null.
 */
public class UserRemindConfigRes extends CommonRes {
    private static final long serialVersionUID = 3767834418729638343L;

    private UserRemindConfig config;
    private Long UID;

    public UserRemindConfig getConfig() {
        return config;
    }

    public void setConfig(UserRemindConfig config) {
        this.config = config;
    }

    public Long getUID() {
        return UID;
    }

    public void setUID(Long UID) {
        this.UID = UID;
    }
}
