/*
 * Decides whether the app-ops layer lets this app use a runtime permission. It maps the permission
 * to its op and checks that op for the current process uid and package. The varargs form requires
 * every name to pass.
 */
package com.dw.btime.base_library.permission;

import android.app.AppOpsManager;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.app.AppOpsManagerCompat;

public class AppOpsTool {

    /**
     * Returns true on devices before KITKAT before any argument is looked at, so even a null
     * context passes there.
     */
    public static boolean checkAppOpsPermission(Context sContext, String permission) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            //原生版本，没有限制
            return true;
        }
        if (sContext == null || TextUtils.isEmpty(permission)) {
            return false;
        }
        boolean granted = false;
        //zero indicates granted, any other mode is treated as denied
        AppOpsManager appOps = (AppOpsManager) sContext.getSystemService(Context.APP_OPS_SERVICE);

        // If the lookup throws, mode stays at -1; that is not MODE_ALLOWED, so the permission then
        // counts as denied.
        int mode = -1;
        try {
            mode = appOps.checkOpNoThrow(AppOpsManagerCompat.permissionToOp(permission), android.os.Process.myUid(), sContext.getPackageName());
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (mode == AppOpsManagerCompat.MODE_ALLOWED) { // 0
            granted = true;
        }
        return granted;
    }

    /**
     * A null array gives false and an empty array gives true; the loop stops at the first denied
     * name.
     */
    public static boolean checkAppOpsPermissions(Context sContext, String... permissions) {
        if (permissions == null) {
            return false;
        }
        for (String permission : permissions) {
            if (!checkAppOpsPermission(sContext, permission)) {
                return false;
            }
        }
        return true;
    }
}
