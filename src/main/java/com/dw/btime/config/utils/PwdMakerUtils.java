/*
 * Wraps PwdMaker's encode and decode of a password string, passing it the stored new-style token
 * from the launch preferences and a key fetched from the native engine. Both methods return null
 * for null or empty input, when the token or the key is empty, or when any step throws.
 */
package com.dw.btime.config.utils;

import android.text.TextUtils;

import com.dw.btime.data.ConfigProvider;
import com.dw.btime.engine.BTEngine2;
import com.dw.btime.engine.PwdMaker;

public class PwdMakerUtils {

    public static String encode(String pwd) {
        String result = null;
        if (pwd != null && pwd.length() > 0) {
            try {
                String token = ConfigProvider.getInstance().getLaunchSp().getTokenNew();
                String key = BTEngine2.singleton().native_getDesEncryptKey();
                // No PwdMaker call is made unless both values are non-empty, so a missing token
                // yields null rather than an unkeyed result.
                if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(key)) {
                    result = PwdMaker.encode(pwd, token, key);
                }
            } catch (Exception e) {
                return result;
            }
        }
        return result;
    }

    public static String decode(String pwd) {
        String result = null;
        if (pwd != null && pwd.length() > 0) {
            try {
                String token = ConfigProvider.getInstance().getLaunchSp().getTokenNew();
                String key = BTEngine2.singleton().native_getDesEncryptKey();
                // Decoding needs the same token and key that were current at encode time, since
                // both are read fresh on every call.
                if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(key)) {
                    result = PwdMaker.decode(pwd, token, key);
                }
            } catch (Exception e) {
                return result;
            }
        }
        return result;
    }
}
