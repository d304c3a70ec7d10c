/*
 * Returns true for codes 200, 201 and 202 and false for any other code.
 */
package com.dw.btime.base_library.utils;

import com.dw.core.utils.NetWorkUtils;

public class DWNetWorkUtils extends NetWorkUtils {
    public static boolean isNetworkError(int code) {
        if (200 == code || 201 == code || 202 == code) {
            return true;
        }
        return false;
    }
}
