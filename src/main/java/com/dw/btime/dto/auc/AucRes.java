/*
 * Response holding three strings, key, token and url, next to the fields inherited from CommonRes;
 * any of them is null when absent.
 */
package com.dw.btime.dto.auc;

import com.dw.btime.dto.commons.CommonRes;

/**
 * Response data of the Auc request.
 * Fields the server leaves out stay null.
 */
public class AucRes extends CommonRes {
    private static final long serialVersionUID = 6023782581315066188L;

    private String key;
    /**
     * Independent of key and url; setting one of the three never clears the others.
     */
    private String token;
    private String url;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
