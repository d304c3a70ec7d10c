/*
 * Obtains the device OAID through the MDID SDK and keeps it in a static field for later reads.
 * preGetOaid starts the SDK, and the SDK delivers its result to the listener built in initMdidSdk.
 * That listener either stores the OAID in the field and in LaunchSp, or tells LaunchSp to forbid
 * OAID init when none is available. initOaidFromSp lets a value saved earlier be placed in the
 * field without an SDK call.
 */
package com.dw.btime.config.helper;

import android.content.Context;
import android.text.TextUtils;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;
import com.dw.btime.base_library.utils.BTLog;
import com.dw.btime.base_library.utils.DWUtils;
import com.dw.btime.data.ConfigProvider;
import com.dw.btime.engine.LaunchSp;

public class OaidHelper {
    /**
     * Null until restored from preferences or set by the SDK callback, so getOaidStr can return
     * null if read before either happens.
     */
    private static String oaid;


    public static String getOaidStr() {
        return oaid;
    }

    public static void initOaidFromSp(String oaid) {
        OaidHelper.oaid = oaid;
    }


    /**
     * Four specific InitSdk result codes mark OAID init as forbidden in LaunchSp. Both Exception
     * and Error are caught, so an SDK failure here does not propagate to the caller.
     */
    public static void preGetOaid(Context context) {
        try {
            int nres = initMdidSdk(context);
            if (nres == 1008612 ||
                    nres == 1008611 ||
                    nres == 1008615 ||
                    nres == 1008613) {
                if (DWUtils.DEBUG) {
                    BTLog.e("OaidHelper", "preGetOaid: nres = " + nres);
                }
                ConfigProvider.getInstance().getLaunchSp().forbidOaidInit(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }
    }


    private static int initMdidSdk(Context context) {
        return MdidSdkHelper.InitSdk(context, true, new IIdentifierListener() {
            @Override
            public void OnSupport(boolean idSupported, IdSupplier supplier) {
                try {
                    LaunchSp launchSp = ConfigProvider.getInstance().getLaunchSp();
                    // A missing supplier, an unsupported device and an empty OAID are all handled
                    // the same way.
                    if (supplier == null || !supplier.isSupported() || TextUtils.isEmpty(supplier.getOAID())) {
                        launchSp.forbidOaidInit(true);
                        if (DWUtils.DEBUG) {
                            BTLog.e("OaidHelper", "OnSupport = not support");
                        }
                    } else {
                        // The OAID is kept in memory and also persisted through LaunchSp.
                        oaid = supplier.getOAID();
                        if (DWUtils.DEBUG) {
                            BTLog.e("OaidHelper", "getOAID: " + oaid);
                        }
                        launchSp.setDeviceOaid(oaid);
                    }
                } catch (Exception e) {
                } catch (Error e2) {
                }
            }
        });
    }
}
