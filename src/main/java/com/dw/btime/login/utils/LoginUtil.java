/*
 * Splits a combined area code and phone string into its two parts when no account is given;
 * otherwise it returns the inputs unchanged as account, then areaCode.
 */
package com.dw.btime.login.utils;

import android.content.Context;
import android.text.TextUtils;

import com.dw.btime.R;

public class LoginUtil {
    public static String[] formatPhoneAndAreaCode(Context mContext, String account, String areaCode) {
        if (TextUtils.isEmpty(account)) {
            String formatStr = mContext.getString(R.string.str_area_code_phone_divide);
            // The split is used only when the divider resource appears in areaCode, not at its
            // start, and it yields exactly two pieces.
            if (!TextUtils.isEmpty(areaCode) && areaCode.contains(formatStr) && !areaCode.startsWith(formatStr)) {
                String[] split = areaCode.split(formatStr);
                if (split != null && split.length == 2) {
                    return split;
                }
            }
        }
        return new String[]{account, areaCode};
    }
}
