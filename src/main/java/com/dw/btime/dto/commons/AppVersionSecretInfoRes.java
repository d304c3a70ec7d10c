package com.dw.btime.dto.commons;

/**
 * Response data of the AppVersionSecretInfo request.
 * Fields the server leaves out stay null.
 */
public class AppVersionSecretInfoRes extends CommonRes {
    private static final long serialVersionUID = 5170754490846038830L;

    private AppVersionSecretInfo info;

    public AppVersionSecretInfo getInfo() {
        return info;
    }

    public void setInfo(AppVersionSecretInfo info) {
        this.info = info;
    }
}
