/*
 * Checks and requests the photo, camera, audio and location runtime permissions, falling back to
 * the app's system settings page when no request dialog is made. requestPermission maps a type
 * code to permission names and asks PermissionTool which of them to request; that result decides
 * between a dialog and the settings page. Results of the dialog arrive under
 * REQUEST_CODE_SYSTEM_PERMISSION, and passing them to onRequestPermissionsResult opens settings
 * when a denial will not show a dialog again.
 */
package com.dw.btime.base_library.mgr;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.ActivityCompat;

import com.dw.btime.base_library.permission.PermissionObj;
import com.dw.btime.base_library.permission.PermissionTool;

import java.util.ArrayList;
import java.util.List;

public class SystemPermissionSettingMgr {

    /**
     * 照片权限
     */
    public static boolean checkPhotoPermission(Context context) {
        return PermissionTool.checkPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /**
     * 相机权限
     */
    public static boolean checkCameraPermission(Context context) {
        return PermissionTool.checkPermission(context, Manifest.permission.CAMERA);
    }

    /**
     * 录音权限
     */
    public static boolean checkAudioPermission(Context context) {
        return PermissionTool.checkPermission(context, Manifest.permission.RECORD_AUDIO);
    }

    /**
     * 定位权限
     */
    public static boolean checkLocationPermission(Context context) {
        return PermissionTool.checkPermissions(context, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /**
     * Request code given to ActivityCompat.requestPermissions, so the matching result callback can
     * be recognised.
     */
    public static final int REQUEST_CODE_SYSTEM_PERMISSION = 4082;

    /**
     * 请求系统权限：1 照片，2 相机，3 录音，4 定位
     */
    public static void requestPermission(Activity activity, int type) {
        if(activity == null){
            return;
        }
        // Any type other than 1 to 4 does nothing.
        switch (type) {
            case 1:
                requestPermissionsOrOpenSettings(activity, Manifest.permission.READ_EXTERNAL_STORAGE);
                break;
            case 2:
                requestPermissionsOrOpenSettings(activity, Manifest.permission.CAMERA);
                break;
            case 3:
                requestPermissionsOrOpenSettings(activity, Manifest.permission.RECORD_AUDIO);
                break;
            case 4:
                requestPermissionsOrOpenSettings(activity, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
                break;
        }
    }

    /**
     * 请求权限，如果低于6.0，则直接前往设置页面
     */
    private static void requestPermissionsOrOpenSettings(Activity activity, String... permissions) {
        // Runtime permission dialogs exist from API level 23 on, so below it there is nothing to
        // request.
        if(Build.VERSION.SDK_INT < 23){
            Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
            intent.setData(uri);
            activity.startActivity(intent);
            return;
        }
        ArrayList<PermissionObj> permissionObjs = new ArrayList<>();
        for (String per : permissions) {
            permissionObjs.add(new PermissionObj(per, ""));
        }
        List<PermissionObj> requestPermissions = PermissionTool.checkPermissions(activity, permissionObjs);
        // A null or empty result from PermissionTool leads to the settings page instead of a
        // dialog.
        if (requestPermissions == null || requestPermissions.isEmpty()) {
            openAppSettings(activity);
        } else {
            for (PermissionObj permissionObj : requestPermissions) {
                // A single entry refused with REFUSE_TYPE_APPOPS is enough to open settings and
                // skip the dialog for all the others.
                if (permissionObj.getRefuseType() == PermissionObj.REFUSE_TYPE_APPOPS) {
                    openAppSettings(activity);
                    return;
                }
            }
            // Only the permissions in the returned list are requested, not every input name.
            ActivityCompat.requestPermissions(activity,
                    PermissionObj.getPermissions(requestPermissions), REQUEST_CODE_SYSTEM_PERMISSION);
        }
    }

    /**
     * Opens this app's details page in system settings.
     */
    private static void openAppSettings(Activity activity) {
        Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
        intent.setData(uri);
        activity.startActivity(intent);

    }

    /**
     * 权限请求回调函数，被拒绝且不再提示时引导跳转系统设置
     */
    public static void onRequestPermissionsResult(Activity activity, String[] permissions, int[] grantResults) {
        // Walks up to the shorter array; the first denied permission with no rationale to show
        // opens settings once and stops. For example, results [granted, denied] open settings if
        // the second has no rationale, and do nothing otherwise.
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, permissions[i])) {
                    openAppSettings(activity);
                    return;
                }
            }
        }
    }

}
