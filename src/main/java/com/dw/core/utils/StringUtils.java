/*
 * Null-tolerant string helpers on top of TextUtils: defaulting null or empty text, testing that
 * every argument is empty, and negated equality.
 */
package com.dw.core.utils;

import android.text.TextUtils;

/**
 * 字符串工具
 */
public class StringUtils {

    public static String getText(String text) {
        return text == null ? "" : text;
    }

    /**
     * text 为空时返回 def
     */
    public static String getText(String text, String def) {
        // Unlike the one-argument form, an empty string is also replaced: getText("", "x") gives
        // "x".
        return TextUtils.isEmpty(text) ? def : text;
    }

    public static boolean isAllNull(String... texts) {
        // A null or zero-length argument list also gives true.
        if (texts != null) {
            for (String text : texts) {
                if (!TextUtils.isEmpty(text)) {
                    return false;
                }
            }
        }
        return true;
    }

    public static boolean noEquals(String a, String b) {
        // Two nulls count as equal, so noEquals(null, null) is false.
        return !TextUtils.equals(a, b);
    }
}
