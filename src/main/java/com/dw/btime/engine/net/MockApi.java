/*
 * Routes selected APIs to a mock server in debug builds. mockApi says whether an api is mocked,
 * getMockHost builds its mock base URL, and isMockHost lets getConnectUrl skip HttpDNS for such
 * hosts.
 */
package com.dw.btime.engine.net;

import android.text.TextUtils;

import java.util.HashMap;

public class MockApi {

    /**
     * Mocking is on only when this is 1 and CloudCommandUtils.DEBUG is true.
     */
    public static int mockSwitch;

    private static final String[] mockApis = {
    };

    private static HashMap<String, String> mockPaths = new HashMap<String, String>();


    public static boolean mockApi(String api) {
        if (TextUtils.isEmpty(api)) {
            return false;
        }

        boolean isMockApi = false;
        for (String mockApi : mockApis) {
            if (mockApi.equals(api)) {
                isMockApi = true;
                break;
            }
        }

        boolean mock = false;
        if (mockSwitch == 1 && CloudCommandUtils.DEBUG && isMockApi) {
            mock = true;
        }
        return mock;
    }

    /**
     * Keys the lookup on the first path segment: "/user/info" splits into "", "user" and "info",
     * so mockPaths is read with "user".
     */
    public static String getMockHost(String api) {
        String host = null;
        String[] sub = api.split("/");

        String key = sub[1];
        host = "http://203.0.113.10:3000/mock" + mockPaths.get(key);

        return host;
    }

    /**
     * Prefix match against the mock base, checked only in debug; outside debug every host returns
     * false.
     */
    public static boolean isMockHost(String host) {
        boolean mockHost = false;
        if (CloudCommandUtils.DEBUG && !TextUtils.isEmpty(host)) {
            mockHost = host.startsWith("http://203.0.113.10:3000/mock");
        }

        return mockHost;
    }

}
