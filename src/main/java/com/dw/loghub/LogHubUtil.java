/*
 * Static helpers that gzip and Base64 a string, read the app's channel, query telephony
 * identifiers and the operator name, check connectivity, and POST a JSON body over HTTP. Every
 * helper except postUploadJson catches its own failures and returns null or false; postUploadJson
 * lets I/O exceptions reach the caller. No state is kept between calls.
 */
package com.dw.loghub;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.util.Base64;

import com.leon.channel.helper.ChannelReaderUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.GZIPOutputStream;

public class LogHubUtil {

    /**
     * gzip压缩后Base64编码(NO_WRAP)，失败返回null
     */
    public static String compressForGzip(String str) {
        if (str == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        GZIPOutputStream gzip = null;
        try {
            gzip = new GZIPOutputStream(out);
            gzip.write(str.getBytes("UTF-8"));
            // finish writes the gzip trailer before toByteArray reads the buffer; setting gzip to
            // null after close stops the finally block from closing it a second time.
            gzip.finish();
            gzip.close();
            gzip = null;
            // Even an empty string yields a non-empty result, because gzip output always carries a
            // header and a trailer.
            return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (gzip != null) {
                try {
                    gzip.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * 渠道号(写在apk中的渠道信息)，没有时为null
     */
    public static String getChannel(Context context) {
        try {
            // Any exception from the channel reader is printed and turned into null.
            return ChannelReaderUtil.getChannel(context.getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getIMEI(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                // Without the phone-state permission getDeviceId throws SecurityException, which
                // the catch turns into null; a missing TelephonyManager also gives null.
                return tm.getDeviceId();
            }
        } catch (Exception e) {
            // 没有权限或系统不允许
        }
        return null;
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getIMSI(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                // Works like getIMEI: permission or platform refusals are swallowed and reported
                // as null.
                return tm.getSubscriberId();
            }
        } catch (Exception e) {
            // 没有权限或系统不允许
        }
        return null;
    }

    /**
     * 运营商名称
     */
    public static String getNetOperator(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                return tm.getNetworkOperatorName();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @SuppressLint("MissingPermission")
    public static boolean networkIsAvailable(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm != null) {
                NetworkInfo info = cm.getActiveNetworkInfo();
                // The network counts as available only when an active network exists and reports
                // connected; a missing service or any exception gives false.
                return info != null && info.isConnected();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * POST json到url，secure为true时走https。返回响应内容；请求失败(非2xx)返回null
     */
    public static String postUploadJson(String url, String json, boolean secure) throws Exception {
        if (url == null) {
            return null;
        }
        if (secure && url.startsWith("http://")) {
            url = "https://" + url.substring("http://".length());
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            // A null json is sent as an empty body instead of failing.
            byte[] body = json == null ? new byte[0] : json.getBytes("UTF-8");
            OutputStream os = conn.getOutputStream();
            os.write(body);
            os.flush();
            os.close();
            int code = conn.getResponseCode();
            // Any status outside 200 to 299 returns null without reading the body: 204 is read,
            // 404 is not.
            if (code < 200 || code >= 300) {
                return null;
            }
            InputStream is = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            while ((len = is.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            is.close();
            // The response is decoded as UTF-8 whatever charset the server declares; the
            // disconnect in finally releases the connection on every path, including thrown
            // exceptions.
            return out.toString("UTF-8");
        } finally {
            conn.disconnect();
        }
    }
}
