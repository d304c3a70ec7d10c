/*
 * Carries what an IM auth result hands to a client: a token with its expiry count, the device id,
 * a list of connector addresses, and a TLS certificate string with its version number. The fields
 * are package-private, so code in this package can set them directly as well as through the
 * accessors.
 */
package com.dw.btime.dto.im;

import java.util.List;

public class AuthData {
    String token;
    Integer expireSec;
    Long deviceId;
    /**
     * IInstantMessage.Error has a separate code for an empty connector set,
     * AUTH_FAILED_CONNECTOR_EMPTY.
     */
    List<IMConnectorAddress> addList;
    String certTLS;
    //证书版本
    Integer certVersion;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public Integer getExpireSec() {
        return expireSec;
    }

    public void setExpireSec(Integer expireSec) {
        this.expireSec = expireSec;
    }

    public Long getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(Long deviceId) {
        this.deviceId = deviceId;
    }

    public List<IMConnectorAddress> getAddList() {
        return addList;
    }

    public void setAddList(List<IMConnectorAddress> addList) {
        this.addList = addList;
    }

    public String getCertTLS() {
        return certTLS;
    }

    public void setCertTLS(String certTLS) {
        this.certTLS = certTLS;
    }

    public Integer getCertVersion() {
        return certVersion;
    }

    public void setCertVersion(Integer certVersion) {
        this.certVersion = certVersion;
    }
}
