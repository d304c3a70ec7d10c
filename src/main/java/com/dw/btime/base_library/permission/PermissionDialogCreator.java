/*
 * Factory registered on PermissionRationaleDialog that builds a dialog for the pending permissions
 * and wires its buttons to the listener.
 */
package com.dw.btime.base_library.permission;

import android.app.Activity;

import java.util.List;

public interface PermissionDialogCreator {

    IPermissionDialog createPermissionDialog(Activity activity, List<PermissionObj> permissions, OnPermissionClickListener onPermissionClickListener,
                                             int titleRes, int positiveRes, int negativeRes);


}
