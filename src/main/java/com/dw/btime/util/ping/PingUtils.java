/*
 * Resolves a domain name to all its addresses and times the lookup in milliseconds, returning both
 * in a map keyed by the two public constants.
 */
package com.dw.btime.util.ping;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;

public class PingUtils {
    public static final String REMOTE_INET = "remoteInet";
    public static final String USE_TIME = "useTime";

    public static Map<String, Object> getDomainIp(String domain) {
        Map<String, Object> result = new HashMap<>();
        String useTime = null;
        InetAddress[] inetAddressList = null;
        long start = 0L;
        try {
            start = System.currentTimeMillis();
            inetAddressList = InetAddress.getAllByName(domain);
            useTime = inetAddressList != null ? "" + (System.currentTimeMillis() - start) : null;
        } catch (UnknownHostException e) {
            // A failed lookup still records the elapsed milliseconds as a string, while the
            // address entry stays null.
            useTime = "" + (System.currentTimeMillis() - start);
            e.printStackTrace();
        } finally {
            // Both keys are put in every returned map, so callers must expect null values rather
            // than missing keys.
            result.put(REMOTE_INET, inetAddressList);
            result.put(USE_TIME, useTime);
        }

        return result;
    }
}
