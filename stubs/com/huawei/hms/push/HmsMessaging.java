// Stand-in for the Huawei HMS push SDK (com.huawei.hms / com.huawei.hmf / com.huawei.agconnect), which no registry serves: only the members the app calls; no push connection is made.
package com.huawei.hms.push;

import android.content.Context;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.common.ApiException;

/**
 * Stand-in: there is no HMS core here, so turning push on or off fails.
 */
public class HmsMessaging {
    private HmsMessaging() {
    }

    public static HmsMessaging getInstance(Context context) {
        return new HmsMessaging();
    }

    public Task<Void> turnOnPush() {
        return new Task<>(false, new ApiException("HMS push stand-in: no push service"));
    }

    public Task<Void> turnOffPush() {
        return new Task<>(false, new ApiException("HMS push stand-in: no push service"));
    }
}
