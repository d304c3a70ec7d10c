package com.dw.btime.dto.ad;

import java.io.Serializable;

/**
 * Data object as the server sends it.
 * Fields the server leaves out stay null.
 */
public class AdTrackApi implements Serializable {
    private static final long serialVersionUID = 8656254959821128156L;

    private String androidClickApi;
    private String androidViewApi;

    public String getAndroidClickApi() {
        return androidClickApi;
    }

    public void setAndroidClickApi(String androidClickApi) {
        this.androidClickApi = androidClickApi;
    }

    public String getAndroidViewApi() {
        return androidViewApi;
    }

    public void setAndroidViewApi(String androidViewApi) {
        this.androidViewApi = androidViewApi;
    }
}
