/*
 * Prepares signed requests for the cloud-command layer. getConnectUrl and getFileConnectUrl
 * resolve the target URL, optionally through HttpDNS, and the build*Request methods pack the URL,
 * params, an optional interceptor and lookup metadata into a Request2. appendParams adds the
 * shared fields, and generateSign signs the sorted, double-decoded params with the token through
 * the helper's native signer. Because bodySign is passed into appendParams, a body signature has
 * to be computed first for it to be covered. The static DEBUG flag is shared with MockApi, and the
 * HttpDNS IP-to-host cache lives in CloudCommand.httpDnsHostCache.
 */
package com.dw.btime.engine.net;

import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;

import androidx.collection.ArrayMap;

import com.dw.btime.base_library.mgr.DWMessageLoopMgr;
import com.dw.btime.base_library.utils.DarkCompat;
import com.dw.btime.cloudcommand.CloudCommandHelper;
import com.dw.btime.engine.CloudCommand;
import com.dw.cloudcommand.HttpGlobalConfig;
import com.dw.cloudcommand.Request2;
import com.dw.cloudcommand.log.Logger;
import com.dw.cloudcommand.log.SimpleHttpLogListener;
import com.dw.core.utils.GsonUtil;
import com.dw.core.utils.GzipUtils;
import com.dw.core.utils.MD5Digest;
import com.dw.core.utils.RandomUtils;
import com.dw.httpdns.BTHttpDNS;
import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import org.json.JSONObject;

public class CloudCommandUtils {

    /**
     * Debug switch shared with MockApi and initLogInterceptors. While it is false, mock routing is
     * off and initLogInterceptors turns HTTP logging off.
     */
    public static boolean DEBUG;

    /**
     * Produces "Qbb/<versonName>/<tampCode>/<tampType> (<device model>; Android <release>;
     * <language>)". The language comes from the default locale, such as "en".
     */
    public static String getHttpUserAgent(String tampType, String versonName, long tampCode) {
        StringBuilder sb = new StringBuilder(256);
        sb.append("Qbb/");
        sb.append(versonName);
        sb.append("/");
        sb.append(tampCode);
        sb.append("/");
        sb.append(tampType);
        sb.append(" (");
        sb.append(Build.MODEL);
        sb.append("; Android ");
        sb.append(Build.VERSION.RELEASE);
        sb.append("; ");
        sb.append(Locale.getDefault().getLanguage());
        sb.append(")");

        return sb.toString();
    }

    /**
     * Keys of the per-request "others" map filled by the two request builders. KEY_USEDNS holds a
     * Boolean, and KEY_ORI_HOST is present only when HttpDNS supplied an address.
     */
    public static final String KEY_API = "key_api";
    public static final String KEY_CALLBACK = "callback";
    public static final String KEY_RET_CLASS = "ret_class";
    public static final String KEY_USEDNS = "key_usedns";

    public static final String KEY_ORI_HOST = "key_ori_host";


    public static final String HEADER_ENC_TYPE = "enctype";

    public static final String EXTRA_REQUEST_ID = "requestId";

    /**
     * Signs the body of a non-GET request. A String body is used as it is, and anything else is
     * serialized with Gson first. The MD5 is taken over gzip-compressed bytes when
     * Content-Encoding is gzip, otherwise over the UTF-8 text. Returns null for a null or GET
     * request, a missing body, or any exception, which is only printed.
     */
    public static String getBodySign(Request2 request) {
        if (request != null && !request.isGet() && request.getBody() != null) {
            try {
                Gson gson = GsonUtil.createGson();
                String json = null;
                Object object = request.getBody();
                if (object instanceof String) {
                    json = (String) object;
                } else {
                    json = gson.toJson(object);
                }

                String header = request.getHeader("Content-Encoding");
                // The comparison is exact and case-sensitive, so a header value of "GZIP" is
                // hashed as uncompressed text.
                if (!TextUtils.isEmpty(header) && header.equals("gzip")) {
                    byte[] data = GzipUtils.compressGzipToBytes(json);
                    return MD5Digest.MD5Encode(data);
                } else {
                    return MD5Digest.MD5Encode(json, "utf-8");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    /**
     * Same hashing for an already serialized body with an explicit gzip flag; a null or empty body
     * gives null.
     */
    public static String getBodySign(String body, boolean isGzip) {
        if (!TextUtils.isEmpty(body)) {
            if (isGzip) {
                byte[] data = GzipUtils.compressGzipToBytes(body);
                return MD5Digest.MD5Encode(data);
            } else {
                return MD5Digest.MD5Encode(body, "utf-8");
            }
        } else {
            return null;
        }
    }

    /**
     * Copies each non-null value in its toString() form and skips null values. A null map leaves
     * the bundle untouched, but a non-null map needs a non-null bundle.
     */
    public static void addRequestParamToBundle(Bundle bundle, Map<String, Object> params) {
        if (params == null) {
            return;
        }

        for (Map.Entry<String, Object> entrySet : params.entrySet()) {
            String key = entrySet.getKey();
            Object val = entrySet.getValue();
            if (val != null) {
                bundle.putString(key, val.toString());
            }
        }
    }

    /**
     * Takes a pooled Message, puts msgId in arg1 and the payload in obj, and posts it through the
     * message looper under the given action.
     */
    public static void sendCloudCommandMessage(String action, int msgId, Object object) {
        Message msg = Message.obtain();
        msg.arg1 = msgId;
        msg.obj = object;
        sendCloudCommandMessage(action, msg);
    }

    public static void sendCloudCommandMessage(String action, Message msg) {
        DWMessageLoopMgr.getMessageLooper().sendMessage(action, msg);
    }

    /**
     * Resolves the URL (possibly with an HttpDNS address), wraps the params, attaches the optional
     * interceptor and records lookup metadata in the others map. Mode 0 is used here, while
     * buildPostRequest uses 1 and also sets a body.
     */
    public static Request2 buildGetRequest(String api, Map<String, Object> param, Type tType,
                                           CloudCommand.OnResponseListener listener,
                                           CacheRequestInterceptor cacheRequestInterceptor,
                                           boolean isV2) {
        UrlRet urlRet = getConnectUrl(api, isV2);
        String url = urlRet.url;
        Request2 request = new Request2(url);
        request.setNewHttp(CloudCommandHelper.getInstance().isOkHttpConnection());
        request.setMode(0);

        if (param != null) {
            // An ArrayMap is handed over as it is. Any other Map is copied into a new ArrayMap of
            // the same size, since setParams takes an ArrayMap.
            if (param instanceof ArrayMap) {
                request.setParams((ArrayMap<String, Object>) param);
            } else {
                ArrayMap<String, Object> paramsArray = new ArrayMap<>(param.size());
                paramsArray.putAll(param);
                request.setParams(paramsArray);
            }
        }

        if (cacheRequestInterceptor != null) {
            request.addRequestInterceptor(cacheRequestInterceptor);
        }

        // Capacity 5 fits the at most five entries put below; the callback is stored only when a
        // listener is given.
        ArrayMap<String, Object> others = new ArrayMap<>(5);
        others.put(KEY_API, api);
        if (listener != null) {
            others.put(KEY_CALLBACK, listener);
        }
        others.put(KEY_RET_CLASS, tType);
        others.put(KEY_USEDNS, urlRet.useHttpDns);
        if (!TextUtils.isEmpty(urlRet.oriHost)) {
            others.put(KEY_ORI_HOST, urlRet.oriHost);
        }
        request.setOthers(others);
        return request;
    }

    public static Request2 buildPostRequest(String api, Map<String, Object> param,
                                            Object postData, Type tType,
                                            CloudCommand.OnResponseListener listener,
                                            CacheRequestInterceptor cacheRequestInterceptor,
                                            boolean isV2) {
        UrlRet urlRet = getConnectUrl(api, isV2);
        String url = urlRet.url;
        Request2 request = new Request2(url);
        request.setNewHttp(CloudCommandHelper.getInstance().isOkHttpConnection());
        request.setMode(1);
        // The body is set as given; getBodySign later serializes it with Gson unless it is already
        // a String.
        request.setBody(postData);

        if (param != null) {
            if (param instanceof ArrayMap) {
                request.setParams((ArrayMap<String, Object>) param);
            } else {
                ArrayMap<String, Object> paramsArray = new ArrayMap<>(param.size());
                paramsArray.putAll(param);
                request.setParams(paramsArray);
            }
        }

        if (cacheRequestInterceptor != null) {
            request.addRequestInterceptor(cacheRequestInterceptor);
        }

        ArrayMap<String, Object> others = new ArrayMap<>(5);
        others.put(KEY_API, api);
        // Unlike in the GET builder, the callback key is written even when listener is null.
        others.put(KEY_CALLBACK, listener);
        others.put(KEY_RET_CLASS, tType);
        others.put(KEY_USEDNS, urlRet.useHttpDns);
        if (!TextUtils.isEmpty(urlRet.oriHost)) {
            others.put(KEY_ORI_HOST, urlRet.oriHost);
        }
        request.setOthers(others);
        return request;
    }

    //////////////////////  url start     ///////////////////////////
    public static class UrlRet {
        /**
         * Full address to request: the configured host, or scheme plus HttpDNS IP, followed by the
         * api path.
         */
        public String url;
        /**
         * True whenever HttpDNS returned an address, including on the OkHttp path where url keeps
         * the host name.
         */
        public boolean useHttpDns;
        /**
         * Host name parsed from the configured host. It is reset to null when no HttpDNS address
         * was obtained, so a non-empty value means HttpDNS answered.
         */
        public String oriHost;
    }


    public static UrlRet getConnectUrl(String api, boolean isV2) {
        boolean useHttpDns = false;
        String host = CloudCommandHelper.getInstance().getHost(api, isV2);
        String oriHost = null;
        String connectHost = null;

        if (BTHttpDNS.isInitialized() && !MockApi.isMockHost(host)) {
            // The IP-to-host-name cache is written only on the non-OkHttp path, so it is only
            // created there; the synchronized wrapper lets concurrent requests add entries.
            if (!CloudCommandHelper.getInstance().isOkHttpConnection() && CloudCommand.httpDnsHostCache == null) {
                CloudCommand.httpDnsHostCache = Collections.synchronizedMap(new HashMap<String, String>());
            }
            // Falls back to https when the host does not parse; oriHost then stays null.
            String schema = "https";
            try {
                URL url = new URL(host);
                schema = url.getProtocol();
                oriHost = url.getHost();
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
            // The health-check endpoint is always resolved through normal DNS.
            if (CloudCommandHelper.getInstance().isHttpDNSOpen() && !api.equals("/commons/health/check/get")) {
                connectHost = BTHttpDNS.getIpByHostAsync(oriHost);
            }
            if (!TextUtils.isEmpty(connectHost)) {
                useHttpDns = true;
                if (!CloudCommandHelper.getInstance().isOkHttpConnection()) {
                    CloudCommand.httpDnsHostCache.put(connectHost, oriHost);
                    host = schema + "://" + connectHost;
                }
            } else {
                oriHost = null;
            }
        }
        UrlRet urlRet = new UrlRet();
        urlRet.url = host + api;
        urlRet.useHttpDns = useHttpDns;
        urlRet.oriHost = oriHost;
        return urlRet;
    }

    /**
     * Same resolution as getConnectUrl for a host supplied by the caller, but without the
     * mock-host check or the health-check exception.
     */
    public static UrlRet getFileConnectUrl(String connectHost, String api) {
        boolean useHttpDns = false;
        String host = connectHost;
        String oriHost = null;
        String currentIpStr = null;

        if (BTHttpDNS.isInitialized()) {
            if (!CloudCommandHelper.getInstance().isOkHttpConnection() && CloudCommand.httpDnsHostCache == null) {
                CloudCommand.httpDnsHostCache = Collections.synchronizedMap(new HashMap<String, String>());
            }
            String schema = "https";
            try {
                URL url = new URL(host);
                schema = url.getProtocol();
                oriHost = url.getHost();
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
            if (CloudCommandHelper.getInstance().isHttpDNSOpen()) {
                currentIpStr = BTHttpDNS.getIpByHostAsync(oriHost);
            }
            if (!TextUtils.isEmpty(currentIpStr)) {
                useHttpDns = true;
                if (!CloudCommandHelper.getInstance().isOkHttpConnection()) {
                    CloudCommand.httpDnsHostCache.put(currentIpStr, oriHost);
                    host = schema + "://" + currentIpStr;
                }
            } else {
                oriHost = null;
            }
        }
        UrlRet urlRet = new UrlRet();
        urlRet.url = host + api;
        urlRet.useHttpDns = useHttpDns;
        urlRet.oriHost = oriHost;
        return urlRet;
    }

    /**
     * Adds the shared request fields in place, and a null map is ignored. token and bodySign are
     * added only when non-empty. nonce_str is 32 random characters, timestamp is epoch
     * milliseconds, and darkMode ("1" or "0") is sent only from Android 9 (API 28) onward.
     */
    public static void appendParams(Map<String, Object> param, String token,
                                    String appKey, String channelId,
                                    int versionCode, int protocol, String bodySign) {
        if (param != null) {
            if (!TextUtils.isEmpty(token)) {
                param.put("token", token);
            }
            param.put("appKey", appKey);
            param.put("channel", channelId);
            param.put("nonce_str", RandomUtils.getRandomString(32));
            param.put("versionCode", versionCode);
            param.put("protocol", protocol);
            param.put("timestamp", System.currentTimeMillis());
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                param.put("darkMode", DarkCompat.isCurrentDarkMode() ? "1" : "0");
            }
            // Double-encoded: "Asia/Shanghai" becomes "Asia%2FShanghai" and then
            // "Asia%252FShanghai". generateSign decodes twice, so the raw ID is what gets signed.
            param.put("timeZoneId", paramURIEncode(TimeZone.getDefault().getID()));
            if (!TextUtils.isEmpty(bodySign)) {
                param.put("bodySign", bodySign);
            }
        }
    }

    /**
     * Reverses paramURIEncode by decoding twice; an unencoded value such as "abc" passes through
     * unchanged. Null or malformed input returns null instead of throwing.
     */
    public static String paramURIDecode(String paramValue) {
        try {
            String value = URLDecoder.decode(paramValue, "utf-8");
            value = URLDecoder.decode(value, "utf-8");
            return value;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Encodes twice in UTF-8, so each "%" from the first pass becomes "%25". Returns null on
     * failure, including null input.
     */
    public static String paramURIEncode(String paramValue) {
        try {
            String value = URLEncoder.encode(paramValue, "utf-8");
            value = URLEncoder.encode(value, "utf-8");
            return value;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Builds the token, then the sorted "k=v" pairs joined by "&", then the token again, and
     * passes the result to the helper's native signer. A null or empty map returns null. Example:
     * {b="2", a="1", c=""} with token "T" gives "Ta=1&b=2T"; c is dropped because its value is
     * empty.
     */
    public static String generateSign(Map<String, Object> param, String token) {
        if (param == null || param.isEmpty()) {
            return null;
        }
        ArrayList<String> sorts = new ArrayList<>();
        Set<String> key = param.keySet();
        if (key != null) {
            sorts.addAll(key);
        }
        // 升序(a-z)
        Collections.sort(sorts, new Comparator<String>() {
            @Override
            public int compare(String lhs, String rhs) {
                // compareTo orders by UTF-16 code units, so upper-case keys sort before lower-case
                // ones ("Z" before "a").
                return lhs.compareTo(rhs);
            }
        });

        StringBuilder builder = new StringBuilder();
        if (!TextUtils.isEmpty(token)) {
            builder.append(token);
        }
        boolean first = true;
        for (String k : sorts) {
            Object val = param.get(k);
            String param_value = null;
            if (val != null) {
                // Values are double-decoded so the signature covers the raw value rather than the
                // paramURIEncode form.
                param_value = paramURIDecode(val.toString());
            }
            // Null values, empty values and values that fail to decode are left out of the signed
            // string.
            if (TextUtils.isEmpty(param_value)) {
                continue;
            }
            if (first) {
                first = false;
                builder.append(k).append("=").append(param_value);
            } else {
                builder.append("&").append(k).append("=").append(param_value);
            }
        }
        if (!TextUtils.isEmpty(token)) {
            builder.append(token);
        }
        return CloudCommandHelper.getInstance().getNativeSign(builder.toString());
    }

    /**
     * Signs with the helper's current token.
     */
    public static String generateSign(Map<String, Object> param) {
        return generateSign(param, CloudCommandHelper.getInstance().getToken());
    }

    /**
     * Integer-channel overload; the channel is converted with String.valueOf.
     */
    public static void appendParamsAndSign(Map<String, Object> param, String token,
                                           String appKey, int channelId,
                                           int versionCode, int protocol, String bodySign) {

        appendParamsAndSign(param, token, appKey, String.valueOf(channelId), versionCode, protocol, bodySign);
    }

    /**
     * Order matters: the common fields are appended first so the signature covers them, and the
     * sign key is added only after signing. param must be non-null, because appendParams and
     * generateSign tolerate null but the final put does not.
     */
    public static void appendParamsAndSign(Map<String, Object> param, String token, String appKey,
                                           String channelId,
                                           int versionCode, int protocol, String bodySign) {
        appendParams(param, token, appKey, channelId, versionCode, protocol, bodySign);
        String sign = generateSign(param, token);
        param.put("sign", sign);
    }

    /**
     * True only when the text parses as a JSON object. Arrays, plain values and invalid text
     * return false after the parse error is printed.
     */
    public static boolean isJsonFormat(String json) {
        JSONObject obj = null;
        try {
            obj = new JSONObject(json);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (obj != null) {
            return true;
        }

        return false;
    }

    public static String getUrlHost(String url) {
        String host = "";

        if (!TextUtils.isEmpty(url)) {
            try {
                URL urlObj = new URL(url);
                host = urlObj.getHost();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return host;
    }


    /**
     * Reads the HttpDNS request and success counters as strings into an event map, then resets
     * them, so each call reports the counts since the previous call.
     */
    public static HashMap<String, String> getHttpDnsEvent() {
        String requestCount = String.valueOf(BTHttpDNS.getRequestCount());
        String getCount = String.valueOf(BTHttpDNS.getSuccessCount());

        HashMap<String, String> map = new HashMap<String, String>();
        map.put("Bhv_Type", "Httpdns2_Get");
        map.put("requestCount", requestCount);
        map.put("getCount", getCount);
        BTHttpDNS.resetCount();

        return map;
    }

    /**
     * Clears listeners first so repeated calls do not register duplicates. In debug a simple log
     * listener is added; otherwise the global Logger flag is switched off.
     */
    public static void initLogInterceptors() {
        HttpGlobalConfig.getInstance().clearHttpLogListener();
        if (DEBUG) {
            HttpGlobalConfig.getInstance().addHttpLogListener(new SimpleHttpLogListener());
        } else {
            // 关闭日志
            Logger.LOG_ENABLE = false;
        }
    }
}
