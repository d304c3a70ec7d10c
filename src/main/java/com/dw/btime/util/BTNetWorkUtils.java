/*
 * Checks that the backend can be reached: it sends the health-check GET, built and signed like a
 * normal request, and returns true only for HTTP 200.
 */
package com.dw.btime.util;

import android.text.TextUtils;

import androidx.collection.ArrayMap;

import com.dw.btime.base_library.utils.BTLog;
import com.dw.btime.base_library.utils.DWNetWorkUtils;
import com.dw.btime.engine.net.AddParamsRequestInterceptor;
import com.dw.btime.engine.net.CloudCommandUtils;
import com.dw.btime.engine.net.SignRequestInterceptor;
import com.dw.cloudcommand.Request2;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public class BTNetWorkUtils extends DWNetWorkUtils {

    private static final String TAG = BTNetWorkUtils.class.getSimpleName();

    /**
     * The request passes through the parameter interceptor and then the signing interceptor before
     * its complete URL is read, so the URL carries both. The call does blocking network I/O and
     * must not run on the Android main thread.
     */
    public static boolean checkHttpConnection() {
        HttpURLConnection connection = null;

        try {
            Request2 request2 = CloudCommandUtils.buildGetRequest("/commons/health/check/get", new ArrayMap<>(), String.class, null, null, true);
            AddParamsRequestInterceptor addParamsRequestInterceptor = new AddParamsRequestInterceptor();
            addParamsRequestInterceptor.intercept(request2);

            SignRequestInterceptor signRequestInterceptor = new SignRequestInterceptor();
            signRequestInterceptor.intercept(request2);

            URL url = new URL(request2.getCompleteUrl());
            connection = (HttpURLConnection)url.openConnection();

            boolean usedns = false;
            String dns_state = "";

            Map<String, Object> others = request2.getOthers();
            if (others != null) {
                Object usedns_obj = others.get("key_usedns");
                if (usedns_obj instanceof Boolean) {
                    usedns = (Boolean)usedns_obj;
                }

                Object host_obj = others.get("key_ori_host");
                if (host_obj instanceof String) {
                    dns_state = (String)host_obj;
                }
            }

            // When the request extras flag DNS use and hold the original host, that host is sent
            // in the connection's Host header.
            if (usedns) {
                if (!TextUtils.isEmpty(dns_state)) {
                    connection.setRequestProperty("Host", dns_state);
                }
            }

            // Connecting gives up after 3000 ms.
            connection.setConnectTimeout(3000);
            connection.connect();
            int responseCode = connection.getResponseCode();
            if (Utils.DEBUG) {
                BTLog.i(TAG, "checkHttpConnection : responseCode = " + responseCode);
            }
            if (responseCode == HttpURLConnection.HTTP_OK) {
                return true;
            } else {
                return false;
            }

        } catch (Exception e) {
            // Any failure, including a timeout or a malformed URL, is logged and falls through to
            // return false; the finally block disconnects in every case.
            BTLog.i("BTNetWorkUtils", "checkHttpConnection: " + e.getMessage());
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        return false;
    }

}
