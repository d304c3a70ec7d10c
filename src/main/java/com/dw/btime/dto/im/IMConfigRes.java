/*
 * Response that wraps one IMConfig next to the shared CommonRes result fields.
 */
package com.dw.btime.dto.im;

import com.dw.btime.dto.commons.CommonRes;

public class IMConfigRes extends CommonRes {
    private IMConfig config;

    public IMConfig getConfig() {
        return config;
    }

    public void setConfig(IMConfig config) {
        this.config = config;
    }
}
