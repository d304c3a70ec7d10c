// Stand-in for the MSA OAID SDK (com.bun.miitmdid), which no registry serves: only the members the app calls; this JVM has no device identifier service.
package com.bun.miitmdid.core;

import android.content.Context;

import com.bun.miitmdid.interfaces.IIdentifierListener;

/**
 * Stand-in: the device is reported as not supported (the SDK's code 1008612) and the listener is
 * told so, with no supplier.
 */
public class MdidSdkHelper {
    public static final int INIT_ERROR_DEVICE_NOSUPPORT = 1008612;

    public static int InitSdk(Context context, boolean isLogOn, IIdentifierListener listener) {
        if (listener != null) {
            listener.OnSupport(false, null);
        }
        return INIT_ERROR_DEVICE_NOSUPPORT;
    }
}
