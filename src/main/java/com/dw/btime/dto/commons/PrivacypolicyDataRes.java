/*
 * Response wrapping one PrivacypolicyData object, which stays null until setData is called.
 */
package com.dw.btime.dto.commons;

public class PrivacypolicyDataRes extends CommonRes {
    private PrivacypolicyData data;

    public PrivacypolicyData getData() {
        return data;
    }

    public void setData(PrivacypolicyData data) {
        this.data = data;
    }
}
