/*
 * Builds the permission rationale dialog that PermissionRationaleDialog shows once
 * initDialogCreator has installed the creator. The creator joins the distinct display names of the
 * requested permissions into a prefix. It builds a suffix from either their String key_suffix
 * extras or their descriptions, and combines both through string resources into one message. It
 * then creates the dialog through BTDialog. Both buttons first dismiss that dialog and then
 * forward the click to the caller's listener.
 */
package com.dw.btime.permission;

import android.app.Activity;
import android.content.Context;

import com.dw.btime.R;
import com.dw.btime.base_library.dialog.DWBaseDialog;
import com.dw.btime.base_library.dialog.DWDialog;
import com.dw.btime.base_library.permission.IPermissionDialog;
import com.dw.btime.base_library.permission.OnPermissionClickListener;
import com.dw.btime.base_library.permission.PermissionDialogCreator;
import com.dw.btime.base_library.permission.PermissionObj;
import com.dw.btime.base_library.permission.PermissionRationaleDialog;
import com.dw.btime.view.dialog.BTDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Dialog type handed back to PermissionRationaleDialog as an IPermissionDialog; the constructor
 * passes the height straight to DWBaseDialog.
 */
public class PermissionDialog extends DWBaseDialog implements IPermissionDialog {
    public PermissionDialog(Context context, int height) {
        super(context, height);
    }

    /**
     * Installs a global creator on PermissionRationaleDialog.
     */
    public static void initDialogCreator() {
        // Each call installs a new anonymous creator, replacing the one set before; rationale
        // dialogs built earlier keep their own listeners.
        PermissionRationaleDialog.setPermissionDialogCreator(new PermissionDialogCreator() {
            @Override
            public IPermissionDialog createPermissionDialog(Activity activity, List<PermissionObj> permissions, final OnPermissionClickListener listener, int titleId, int posBtn, int negBtn) {
                StringBuilder names = new StringBuilder();
                for (PermissionObj e : permissions) {
                    String permissionName = PermissionObj.getPermissionStr(activity, e.getPermission());

                    // Skips a name already contained in the text built so far, so permissions
                    // sharing one display name appear once; only the last list element is appended
                    // without a trailing 、 separator.
                    if (names.indexOf(permissionName) < 0) {
                        if (permissions.indexOf(e) == permissions.size() - 1) {
                            names.append(permissionName);
                        } else {
                            names.append(permissionName).append("、");
                        }
                    }
                }

                // When the last element was a duplicate, the previous name already left a trailing
                // 、, so it is stripped here: [A, B, A] builds "A、B、" and becomes "A、B". The result
                // fills R.string.permission_prefix.
                String permissionsStr = activity.getString(R.string.permission_prefix, names.lastIndexOf("、") == names.length() - 1 ? names.deleteCharAt(names.length() - 1).toString() : names.toString());

                StringBuilder descriptions = new StringBuilder();
                // Stays null when no permission has extInfo; becomes an empty list when extInfo
                // exists but holds no String key_suffix. Both cases fall through to the
                // description path below.
                List<String> suffixList = null;
                // 优先判定key_suffix字段，如有此key字段，直接以此拼接
                for (PermissionObj e : permissions) {
                    Map<String, Object> extInfo = e.getExtInfo();
                    if (extInfo == null) {
                        continue;
                    }
                    if (suffixList == null) {
                        suffixList = new ArrayList<>();
                    }
                    Object keySuffixObj = extInfo.get("key_suffix");
                    // Non-String values are ignored; each distinct suffix is kept once, in
                    // first-seen order.
                    if (keySuffixObj instanceof String) {
                        String keySuffix = (String) keySuffixObj;
                        if (!suffixList.contains(keySuffix)) {
                            suffixList.add(keySuffix);
                        }
                    }
                }

                String suffix;
                if (suffixList != null && !suffixList.isEmpty()) {
                    for (String key : suffixList) {
                        if (descriptions.length() > 0) {
                            descriptions.append("、");
                        }
                        descriptions.append(key);
                    }
                    // Joined key_suffix values become the suffix text directly, without the
                    // R.string.permission_suffix wrapper used in the other branch.
                    suffix = descriptions.toString();
                } else {
                    //没有key_suffix字段，以原有方式拼接suffix资源文案
                    for (PermissionObj e : permissions) {
                        String permissionDescription = e.getPermissionDescription();

                        // Same dedup and trailing-separator handling as for the names: [X, Y, X]
                        // gives "X、Y" before wrapping in R.string.permission_suffix.
                        if (descriptions.indexOf(permissionDescription) < 0) {
                            if (permissions.indexOf(e) == permissions.size() - 1) {
                                descriptions.append(permissionDescription);
                            } else {
                                descriptions.append(permissionDescription).append("、");
                            }
                        }
                    }

                    suffix = activity.getString(R.string.permission_suffix, descriptions.lastIndexOf("、") == descriptions.length() - 1 ? descriptions.deleteCharAt(descriptions.length() - 1).toString() : descriptions.toString());
                }
                // The final message is R.string.permission_pre_suf formatted with the prefix text
                // and the suffix.
                String content = activity.getString(R.string.permission_pre_suf, permissionsStr, suffix);


                final Activity ownerActivity = activity;
                // One-slot array: the click listener is built before the dialog exists, and an
                // anonymous class can only capture effectively final locals, so the dialog is
                // stored here once createPermissionDialog returns.
                final PermissionDialog[] ownDialog = new PermissionDialog[1];
                PermissionDialog dialog = BTDialog.createPermissionDialog(activity, activity.getString(titleId),
                        content, R.layout.bt_custom_hdialog, false,
                        activity.getString(posBtn),
                        activity.getString(negBtn),
                        new DWDialog.OnDlgClickListener() {
                            @Override
                            public void onPositiveClick() {
                                // Dismiss first, then notify; a null listener means the click only
                                // dismisses.
                                dismissDialog(ownerActivity, ownDialog[0]);
                                if (listener != null) {
                                    listener.onPositiveClick();
                                }
                            }

                            @Override
                            public void onNegativeClick() {
                                dismissDialog(ownerActivity, ownDialog[0]);
                                if (listener != null) {
                                    listener.onNegativeClick();
                                }
                            }
                        });
                ownDialog[0] = dialog;
                return dialog;
            }

            /**
             * 关闭弹框
             */
            void dismissDialog(Activity activity, PermissionDialog dialog) {
                // Returns without dismissing when the activity is null or finishing, or when the
                // dialog is null or no longer showing.
                if (activity == null || (activity != null && activity.isFinishing())) {
                    return;
                }

                if (dialog == null || (dialog != null && !dialog.isShowing())) {
                    return;
                }

                dialog.dismiss();
            }
        });
    }
}
