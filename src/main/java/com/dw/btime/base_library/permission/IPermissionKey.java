/*
 * Key under which a permission's extra description text is stored in extInfo maps.
 */
package com.dw.btime.base_library.permission;

public interface IPermissionKey {

    String KEY_SUFFIX = "key_suffix";
}
