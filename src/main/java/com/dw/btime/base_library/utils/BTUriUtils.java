/*
 * Extends UriUtils with a null-safe local check and with query-string parsing that reads image
 * dimensions from a URL.
 */
package com.dw.btime.base_library.utils;

import android.net.Uri;
import android.text.TextUtils;

import com.dw.core.utils.UriUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class BTUriUtils extends UriUtils {

    public static boolean isLocal(Uri uri) {
        return uri != null && (isLocalUri(uri) || isFileUri(uri));
    }


    /**
     * 解析属性
     */
    public static Map<String, String> parseParams(String uriStr) {
        // Empty input or any exception (getQueryParameterNames rejects opaque URIs) gives null,
        // while a URI without a query gives an empty map; valueless parameters are left out and a
        // repeated name keeps its first value.
        if (TextUtils.isEmpty(uriStr))
            return null;
        try {
            Map<String, String> map = new HashMap<>();
            Uri uri = Uri.parse(uriStr);
            Set<String> names = uri.getQueryParameterNames();
            if (names != null) {
                for (String name : names) {
                    if (name != null) {
                        String v = uri.getQueryParameter(name);
                        if (v != null)
                            map.put(name, v);
                    }
                }
            }
            return map;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * For x?qbbWidth=300&qbbHeight=200 this returns {300, 200}; a missing or non-numeric value
     * throws NumberFormatException from Integer.valueOf and, like a zero, yields null.
     */
    public static int[] parseWidthAndHeight(String url) {
        Map<String, String> params = parseParams(url);
        if (params != null) {
            String strWid = params.get("qbbWidth");
            String strHei = params.get("qbbHeight");

            try {
                int imgW = Integer.valueOf(strWid);
                int imgH = Integer.valueOf(strHei);
                if (imgW != 0 && imgH != 0) {
                    int[] wAndH = {imgW, imgH};
                    return wAndH;
                }
            } catch (NumberFormatException e) {
            }
        }
        return null;
    }
}
