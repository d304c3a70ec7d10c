/*
 * Central permission flow. checkPermissions(Context, List) finds which PermissionObj entries fail
 * either the runtime grant or the app-ops check, and tags each one with a refusal kind.
 * requestPermissions uses those tags to choose between reporting success, showing the
 * settings-guiding rationale dialog, or asking the system. onRequestPermissionsResult splits the
 * system's answer into granted and denied lists for PermissionCallbacks. Below Android M every
 * check passes, the request methods report success, and the dialog and direct methods do nothing.
 */
package com.dw.btime.base_library.permission;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.dw.btime.base_library.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PermissionTool {

    /**
     * Request codes 8000 and 8001; 8000 is the same value PermissionHelper uses for storage
     * requests.
     */
    public static final int RC_STORAGE_PERMISSION = 8000, RC_LOCATION_PERMISSION = 8001;

    /**
     * check permissions to see if they were granted.
     * <p>
     * return null : all permissions have been granted
     * return list : permission that client need to get
     */
    public static List<PermissionObj> checkPermissions(Context context, List<PermissionObj> permissionObjs) {
        // Returns null before looking at the list, so the refuse types on the objects stay as they
        // were.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            Log.i("PermissionTool", "hasPermissions: API version < M, returning true by default");
            return null;
        }
        if (permissionObjs == null) {
            return null;
        }
        List<PermissionObj> permissions = new ArrayList<>();
        for (PermissionObj permissionObj : permissionObjs) {
            // Both sources are queried because either one alone can refuse, and the pair picks the
            // refuse type. For example, granted at runtime but refused by app-ops gives
            // REFUSE_TYPE_APPOPS (2).
            boolean permissionGranted = ContextCompat.checkSelfPermission(context, permissionObj.getPermission())
                    == PackageManager.PERMISSION_GRANTED;
            boolean permissionDenied = !AppOpsTool.checkAppOpsPermission(context, permissionObj.getPermission());
            if (!permissionGranted || permissionDenied) {
                if (!permissionGranted && permissionDenied) {
                    permissionObj.setRefuseType(PermissionObj.REFUSE_TYPE_BOTH);
                } else if (!permissionGranted) {
                    permissionObj.setRefuseType(PermissionObj.REFUSE_TYPE_NEW_PERMISSION);
                } else {
                    permissionObj.setRefuseType(PermissionObj.REFUSE_TYPE_APPOPS);
                }
                permissions.add(permissionObj);
            } else {
                // Passing objects are reset to 0, so a refusal from an earlier call does not
                // linger on a reused object.
                permissionObj.setRefuseType(PermissionObj.REFUSE_DEFAULT);
            }
        }
        // An empty result is turned into null, so callers only need the null test for all granted.
        if (permissions.size() == 0) {
            return null;
        }
        return permissions;
    }

    /**
     * A null name counts as granted; otherwise both the runtime grant and app-ops must pass.
     */
    public static boolean checkPermission(Context context, String permission) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        if (permission == null) {
            return true;
        }
        return ContextCompat.checkSelfPermission(context, permission)
                == PackageManager.PERMISSION_GRANTED && AppOpsTool.checkAppOpsPermission(context, permission);
    }

    /**
     * A null or empty array gives true, and the first failing name returns false.
     */
    public static boolean checkPermissions(Context context, String... permissions) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        if (permissions == null) {
            return true;
        }
        for (String permission : permissions) {
            boolean hasPermission = checkPermission(context, permission) && AppOpsTool.checkAppOpsPermission(context, permission);
            if (!hasPermission) {
                return false;
            }
        }
        return true;
    }

    public static boolean shouldShowRequestPermissionRationale(Activity activity, String permission) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return false;
        }
        if (permission == null) {
            return false;
        }
        return ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
    }

    /**
     * True as soon as any one name wants a rationale; false for a null array and on every device
     * below M.
     */
    public static boolean shouldShowRequestPermissionRationales(Activity activity, String... permissions) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return false;
        }
        if (permissions == null) {
            return false;
        }
        for (String permission : permissions) {
            if (shouldShowRequestPermissionRationale(activity, permission)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns 0 when everything is granted, and the activity gets onPermissionsAllGranted if it
     * implements the callbacks. Returns -1 when the settings dialog was shown and 1 when a system
     * request was issued.
     */
    public static int requestPermissions(Activity activity, int requestCode, List<PermissionObj> permissions) {
        List<PermissionObj> permissionsToRequest = checkPermissions(activity, permissions);
        if (permissionsToRequest == null) {// 所有权限都有
            notifyAllGranted(activity, requestCode, permissions);
            return 0;
        } else {
            // permissions refused only by AppOps cannot be requested again, so guide the user to settings
            boolean isAutoDialog = false;
            // One app-ops-only refusal is enough: with WRITE missing its runtime grant and READ
            // refused only by app-ops, the dialog is shown for both.
            for (PermissionObj obj : permissionsToRequest) {
                if (obj.getRefuseType() == PermissionObj.REFUSE_TYPE_APPOPS) {
                    isAutoDialog = true;
                    break;
                }
            }
            if (isAutoDialog) {
                showRationalesDialog(activity, requestCode, permissionsToRequest, true);
                return -1;
            } else {
                // The array handed to the system is built from the whole input list, so the grant
                // results can include names that were already granted.
                ActivityCompat.requestPermissions(activity, PermissionObj.getPermissions(permissions), requestCode);
                return 1;
            }
        }
    }

    /**
     * Request permissions from a Fragment.
     */
    public static int requestPermissions(Fragment fragment, int requestCode, List<PermissionObj> permissions) {
        // A fragment without a context returns 1 with no request sent.
        Context context = fragment.getContext();

        if (context == null) {
            return 1;
        }

        List<PermissionObj> permissionsToRequest = checkPermissions(context, permissions);
        if (permissionsToRequest == null) {
            notifyAllGranted(fragment, requestCode, permissions);
            return 0;
        } else {
            // This path has no app-ops branch, so even app-ops-only refusals go to the system
            // prompt.
            fragment.requestPermissions(PermissionObj.getPermissions(permissions), requestCode);
            return 1;
        }
    }

    /**
     * Request permissions directly.
     */
    public static void directRequestPermissions(Activity activity, int requestCode,
                                                List<PermissionObj> permissions) {
        // Skips checkPermissions, so the request goes out even for names already granted; nothing
        // happens below M.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        ActivityCompat.requestPermissions(activity, PermissionObj.getPermissions(permissions), requestCode);
    }

    /**
     * Request permissions from Fragment directly.
     */
    public static void directRequestPermissions(Fragment fragment, int requestCode,
                                                List<PermissionObj> permissions) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        fragment.requestPermissions(PermissionObj.getPermissions(permissions), requestCode);
    }

    /**
     * Show new permission strategy rationales dialog.
     */
    public static void showRationalesDialog(Activity activity, int requestCode, List<PermissionObj> permissions, int titleRes, int positiveRes, int negativeRes,
                                            boolean fromSettings) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        // Uses caller-chosen title and button resources; unlike the overload below, a null list is
        // not filtered out here.
        new PermissionRationaleDialog(activity, requestCode, permissions, titleRes, positiveRes, negativeRes, fromSettings).showDialog();
    }

    /**
     * Show new permission strategy rationales dialog.
     */
    public static void showRationalesDialog(Activity activity, int requestCode, List<PermissionObj> permissions, boolean fromSettings) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        if (permissions == null) {
            return;
        }
        // Fixed texts: title please_allow_permission, positive str_to_set, negative cancel.
        new PermissionRationaleDialog(activity, requestCode, permissions, R.string.please_allow_permission, R.string.str_to_set, R.string.cancel, fromSettings).showDialog();
    }

    /**
     * Handle onRequestPermissionsResult
     */
    public static void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                                  @NonNull int[] grantResults, @Nullable PermissionCallbacks callbacks) {
        try {
            // 处理权限结果
            List<String> granted = new ArrayList<>();
            List<String> denied = new ArrayList<>();

            // permissions[i] is paired with grantResults[i]; a shorter results array throws, and
            // the catch below then drops all callbacks for that call.
            for (int i = 0; i < permissions.length; i++) {
                String perm = permissions[i];
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    granted.add(perm);
                } else {
                    denied.add(perm);
                }
            }

            // Requires at least one grant, so empty arrays fire no callback at all.
            boolean allPermissionAllGranted = !granted.isEmpty() && denied.isEmpty();

            // 回调
            if (callbacks != null) {
                // When everything is granted, onPermissionsAllGranted and then
                // onPermissionsGranted both fire with the same list. A mixed result with one
                // granted and one denied gives onPermissionsGranted([granted]) and then
                // onPermissionsDenied([denied], false).
                if (allPermissionAllGranted) {
                    callbacks.onPermissionsAllGranted(requestCode, granted);
                }
                if (!granted.isEmpty()) {
                    callbacks.onPermissionsGranted(requestCode, granted);
                }
                if (!denied.isEmpty()) {
                    callbacks.onPermissionsDenied(requestCode, denied, false);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Takes Object so that both Activity and Fragment callers work. It reports only when the
     * object implements PermissionCallbacks, passing null perms for a null or empty list.
     */
    private static void notifyAllGranted(Object object, int requestCode, List<PermissionObj> permissions) {
        if (object instanceof PermissionCallbacks) {
            String[] perms = PermissionObj.getPermissions(permissions);
            if (perms == null)
                ((PermissionCallbacks) object).onPermissionsAllGranted(requestCode, null);
            else
                ((PermissionCallbacks) object).onPermissionsAllGranted(requestCode, Arrays.asList(perms));
        }
    }

    /**
     * Callbacks for runtime permission requests.
     */
    public interface PermissionCallbacks extends ActivityCompat.OnRequestPermissionsResultCallback {

        /**
         * @param requestCode: The request code passed in
         */
        void onPermissionsGranted(int requestCode, List<String> perms);

        /**
         * Call when all permission has been get.
         */
        void onPermissionsAllGranted(int requestCode, List<String> perms);

        /**
         * Called when permission has been denied.
         *
         * @param isFromSetting : true when the user declined in the rationale dialog,
         *                      false when denied in the system permission request
         */
        void onPermissionsDenied(int requestCode, List<String> perms, boolean isFromSetting);


    }

}
