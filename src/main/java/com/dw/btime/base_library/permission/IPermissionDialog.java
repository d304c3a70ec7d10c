/*
 * Minimal dialog contract that PermissionRationaleDialog drives: show, dismiss and showing state.
 */
package com.dw.btime.base_library.permission;

public interface IPermissionDialog {
    void show();

    void dismiss();

    boolean isShowing();
}
