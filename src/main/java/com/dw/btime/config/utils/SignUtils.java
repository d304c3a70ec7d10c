/*
 * Builds a signature for web requests. Parameter names are sorted, their URL-decoded values are
 * joined as key=value pairs separated by '&', and the token is placed at both ends. The native
 * engine's H5 sign routine then signs the string. Returns null when the map is null or empty.
 */
package com.dw.btime.config.utils;

import android.text.TextUtils;

import com.dw.btime.engine.BTEngine2;
import com.dw.btime.engine.net.CloudCommandUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Map;
import java.util.Set;

public class SignUtils {

    public static String generateWebSign(Map<String, Object> params, String token, boolean debug) {
        if (params != null && !params.isEmpty()) {
            final ArrayList<String> keys = new ArrayList<String>();
            Set<String> keySet = params.keySet();
            if (keySet != null) {
                keys.addAll(keySet);
            }
            /**
             * 按key排序
             */
            Collections.sort(keys, new Comparator<String>() {
                @Override
                public int compare(String o1, String o2) {
                    return compareStrings(o1, o2);
                }

                // String.compareTo orders by UTF-16 code units, so uppercase names sort before
                // lowercase, e.g. "Z" before "a".
                public int compareStrings(String s1, String s2) {
                    return s1.compareTo(s2);
                }
            });
            StringBuilder buf = new StringBuilder();
            if (!TextUtils.isEmpty(token)) {
                buf.append(token);
            }
            boolean isFirst = true;
            for (String key : keys) {
                Object orgVal = params.get(key);
                String val = null;
                if (orgVal != null) {
                    //Url解码
                    val = CloudCommandUtils.paramURIDecode(orgVal.toString());
                }
                // A parameter whose value is null or decodes to an empty string is dropped along
                // with its key, so {a=1, b=""} signs as a=1.
                if (TextUtils.isEmpty(val)) {
                    continue;
                }
                // A flag is used instead of checking the buffer length, because the buffer may
                // already hold the token.
                if (isFirst) {
                    isFirst = false;
                    buf.append(key).append("=").append(val);
                } else {
                    buf.append("&").append(key).append("=").append(val);
                }
            }
            // With token T and params {b=2, a=1}, the signed string is Ta=1&b=2T.
            if (!TextUtils.isEmpty(token)) {
                buf.append(token);
            }
            return BTEngine2.singleton().native_getH5Sign(buf.toString(), debug);
        }
        return null;
    }

}
