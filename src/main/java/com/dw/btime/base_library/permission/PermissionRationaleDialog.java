/*
 * Wraps a dialog obtained from the statically registered PermissionDialogCreator and gives its
 * buttons their behaviour. The positive button either opens this app's system settings page or
 * re-issues the permission request. The negative button reports the permissions as denied to the
 * activity. The creator must be set before construction; otherwise no dialog exists and showDialog
 * does nothing.
 */
package com.dw.btime.base_library.permission;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import java.util.Arrays;
import java.util.List;

public class PermissionRationaleDialog {

    /**
     * Static and shared by all instances, so one registration serves every dialog built
     * afterwards.
     */
    private static PermissionDialogCreator dialogCreator;
    private Activity activity;
    private int requestCode = 0;
    private List<PermissionObj> permissions;
    /**
     * Chooses the positive action: the settings page when true, a direct system request when
     * false.
     */
    private boolean fromSettings = false;
    private IPermissionDialog dialog;

    public PermissionRationaleDialog(Activity activity, int requestCode, List<PermissionObj> permissions, int titleRes, int positiveRes, int negativeRes,
                                     boolean fromSettings) {
        this.activity = activity;
        this.requestCode = requestCode;
        this.permissions = permissions;
        this.fromSettings = fromSettings;
        if(dialogCreator != null){
            dialog = dialogCreator.createPermissionDialog(activity, permissions, new OnPermissionClickListener() {
                @Override
                public void onPositiveClick() {
                    // The settings result comes back through the activity's onActivityResult under
                    // the same request code, not through the permission callbacks.
                    if (PermissionRationaleDialog.this.fromSettings) {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent.setData(Uri.fromParts("package", PermissionRationaleDialog.this.activity.getPackageName(), null));
                        PermissionRationaleDialog.this.activity.startActivityForResult(intent, PermissionRationaleDialog.this.requestCode);
                    } else {
                        PermissionTool.directRequestPermissions(PermissionRationaleDialog.this.activity, PermissionRationaleDialog.this.requestCode, PermissionRationaleDialog.this.permissions);
                    }
                }

                @Override
                public void onNegativeClick() {
                    // Denial is reported only when the activity implements
                    // PermissionTool.PermissionCallbacks; otherwise nothing is reported.
                    if (PermissionRationaleDialog.this.activity == null
                            || !(PermissionRationaleDialog.this.activity instanceof PermissionTool.PermissionCallbacks)) {
                        return;
                    }

                    try {
                        String[] perms = PermissionObj.getPermissions(PermissionRationaleDialog.this.permissions);
                        // A null or empty list is reported as null perms; isFromSetting is true in
                        // both branches, which marks the denial as coming from this dialog.
                        if (perms == null) {
                            ((PermissionTool.PermissionCallbacks) PermissionRationaleDialog.this.activity).onPermissionsDenied(PermissionRationaleDialog.this.requestCode, null, true);
                        } else {
                            ((PermissionTool.PermissionCallbacks) PermissionRationaleDialog.this.activity).onPermissionsDenied(PermissionRationaleDialog.this.requestCode, Arrays.asList(perms), true);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, titleRes, positiveRes, negativeRes);
        }

    }

    public static void setPermissionDialogCreator(PermissionDialogCreator dialogCreator1) {
        dialogCreator = dialogCreator1;
    }

    /**
     * 显示对话框
     */
    void showDialog() {
        // Returns early when the activity is finishing, no creator was registered or the dialog is
        // already up, so repeated calls do not show it twice.
        if (this.activity == null || this.activity.isFinishing()
                || this.dialog == null || this.dialog.isShowing()) {
            return;
        }

        this.dialog.show();
    }
}
