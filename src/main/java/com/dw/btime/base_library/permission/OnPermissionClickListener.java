/*
 * Callbacks that a rationale dialog fires for its positive and negative buttons.
 */
package com.dw.btime.base_library.permission;

public interface OnPermissionClickListener {

    void onPositiveClick();

    void onNegativeClick();
}
