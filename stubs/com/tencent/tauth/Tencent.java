// Stand-in for the QQ SDK (com.tencent.tauth), which no registry serves: only the members the app calls; nothing is sent.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * Stand-in: share calls send nothing and answer the listener with an error (no QQ client here).
 */
public class Tencent {
    private static final int ERROR_STAND_IN = -6;
    private static final String MSG_STAND_IN = "QQ SDK stand-in: nothing is sent";

    private final String appId;

    private Tencent(String appId) {
        this.appId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    public String getAppId() {
        return appId;
    }

    /**
     * Whether the QQ app is installed on the device.
     */
    public boolean isQQInstalled(Context context) {
        try {
            context.getPackageManager().getPackageInfo("com.tencent.mobileqq", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        } catch (Exception e) {
            return false;
        }
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        notSent(listener);
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        notSent(listener);
    }

    public void publishToQzone(Activity activity, Bundle params, IUiListener listener) {
        notSent(listener);
    }

    private static void notSent(IUiListener listener) {
        if (listener != null) {
            listener.onError(new UiError(ERROR_STAND_IN, MSG_STAND_IN, null));
        }
    }

    /**
     * No QQ activity ever returns a result here.
     */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }
}
