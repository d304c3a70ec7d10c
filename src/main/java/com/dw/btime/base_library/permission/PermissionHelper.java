/*
 * Storage-permission shortcuts. Each call builds the write-and-read external storage pair and asks
 * PermissionTool.checkPermissions which of them still fail. It then reports the result, requests
 * under RC_STORAGE_PERMISSION, or shows the settings-guiding rationale dialog.
 */
package com.dw.btime.base_library.permission;

import android.Manifest;
import android.app.Activity;
import android.content.Context;

import com.dw.btime.base_library.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PermissionHelper {

    /**
     * Request code that storage results come back with; it has the same value, 8000, as
     * PermissionTool.RC_STORAGE_PERMISSION.
     */
    public static final int RC_STORAGE_PERMISSION = 8000;

    /**
     * Returns false with no request made when nothing is missing, which includes every device
     * below M. Otherwise it starts the request through PermissionTool.requestPermissions and
     * returns true.
     */
    public static boolean checkStoragePermission(Activity activity) {
        List<PermissionObj> storagePermissions = buildStoragePermissions(activity);
        List<PermissionObj> permissionsToRequest = PermissionTool.checkPermissions(activity, storagePermissions);
        if (permissionsToRequest == null) {
            return false;
        }
        requestStoragePermissions(activity, permissionsToRequest);
        return true;
    }

    public static boolean hasStoragePermission(Context context) {
        List<PermissionObj> storagePermissions = buildStoragePermissions(context);
        List<PermissionObj> permissionsToRequest = PermissionTool.checkPermissions(context, storagePermissions);
        // A null result means both storage permissions pass the runtime and app-ops checks, or the
        // device is below M.
        return permissionsToRequest == null;
    }

    private static void requestStoragePermissions(Activity activity, List<PermissionObj> permissionsToRequest) {
        PermissionTool.requestPermissions(activity, RC_STORAGE_PERMISSION, permissionsToRequest);
    }

    private static List<PermissionObj> buildStoragePermissions(Context context) {
        List<PermissionObj> permissions = new ArrayList<>();
        // Both objects share this one map instance, so changing one object's extInfo entry changes
        // the other's.
        Map<String, Object> map = new HashMap<>();
        map.put(IPermissionKey.KEY_SUFFIX, context.getString(R.string.storage_des));
        PermissionObj permissionObj = new PermissionObj(Manifest.permission.WRITE_EXTERNAL_STORAGE, context.getString(R.string.storage_des));
        permissionObj.setExtInfo(map);
        PermissionObj permissionObj1 = new PermissionObj(Manifest.permission.READ_EXTERNAL_STORAGE, context.getString(R.string.storage_des));
        permissionObj1.setExtInfo(map);
        permissions.add(permissionObj);
        permissions.add(permissionObj1);
        return permissions;
    }

    /**
     * Unlike checkStoragePermission, this goes straight to the dialog whose positive button opens
     * the app's system settings page, and the caller picks the request code.
     */
    public static void showAPPPermissionDlg(Activity activity, int requestCode) {
        List<PermissionObj> storagePermissions = buildStoragePermissions(activity);
        List<PermissionObj> permissionsToRequest = PermissionTool.checkPermissions(activity, storagePermissions);
        // checkPermissions returns null instead of an empty list, so the emptiness test is only a
        // guard.
        if (permissionsToRequest == null || permissionsToRequest.isEmpty()) {
            return;
        }
        PermissionTool.showRationalesDialog(activity, requestCode, permissionsToRequest, true);
    }

}
