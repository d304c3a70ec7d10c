// Stand-in for the Huawei HMS push SDK (com.huawei.hms / com.huawei.hmf / com.huawei.agconnect), which no registry serves: only the members the app calls; no push connection is made.
package com.huawei.hms.aaid;

import android.content.Context;

import com.huawei.hms.common.ApiException;

/**
 * Stand-in: there is no HMS core here, so no token can be had.
 */
public class HmsInstanceId {
    private HmsInstanceId() {
    }

    public static HmsInstanceId getInstance(Context context) {
        return new HmsInstanceId();
    }

    public String getToken(String appId, String scope) throws ApiException {
        throw new ApiException("HMS push stand-in: no push service");
    }

    public void deleteToken(String appId, String scope) throws ApiException {
    }
}
