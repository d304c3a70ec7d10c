/*
 * Maps null or empty text to "", so callers never receive null.
 */
package com.dw.btime.hd.utils;

import android.text.TextUtils;

public class StringUtils {

    public static String getNoNullString(String str) {
        return TextUtils.isEmpty(str) ? "" : str;
    }
}
