/*
 * Static facade over one shared HttpDnsService from the HttpDns SDK, gated by a global enable
 * flag. Callers must call enableDNS(true) before either initHttpDNS overload, or initialization
 * returns early and every later setter and lookup does nothing or returns null. The first enabled
 * initHttpDNS call creates the service and applies defaults: no expired-IP reuse, cached IPs kept,
 * HTTPS requests on, and logging as given. Later init calls keep the existing service. The two
 * lookup methods also count requests and non-empty results in two atomic counters that callers can
 * read and reset.
 */
package com.dw.httpdns;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.sdk.android.httpdns.DegradationFilter;
import com.alibaba.sdk.android.httpdns.HttpDns;
import com.alibaba.sdk.android.httpdns.HttpDnsService;
import com.alibaba.sdk.android.httpdns.probe.IPProbeItem;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

public class BTHttpDNS {

    /**
     * Created by the first enabled initHttpDNS call. While it is null the class counts as
     * uninitialized, which isInitialized checks together with dnsEnabled.
     */
    private static HttpDnsService httpDnsService;

    /**
     * Package-visible so FailCountDegradationFilter can decide whether to log per-host failure
     * counts; it is only assigned during initialization.
     */
    static boolean logEnabled;

    /**
     * Request and success tallies for the lookup methods; they are atomic so lookups on different
     * threads do not lose increments.
     */
    private static AtomicLong requestCount = new AtomicLong(0), successCount = new AtomicLong(0);
    private static boolean dnsEnabled;

    // 控制是否开启HttpDNS，默认为不开启
    public static void enableDNS(boolean isEnable) {
        // Affects only later calls. Turning it off after init makes isInitialized false, so every
        // wrapper below becomes a no-op, while the created service itself stays assigned.
        dnsEnabled = isEnable;
    }

    public static void initHttpDNS(Context context, String accountId, boolean isLogEnable) {
        if (!dnsEnabled) {
            return;
        }
        // Makes initialization one-shot: a second call, even with a different accountId, leaves
        // the first service in place.
        if (httpDnsService == null) {
            // Passing the application context keeps this long-lived static service from
            // referencing a shorter-lived Activity context.
            httpDnsService = HttpDns.getService(context.getApplicationContext(), accountId);
            // 关闭过期IP的复用功能
            httpDnsService.setExpiredIPEnabled(false);
            // 打开缓存IP的存储功能
            httpDnsService.setCachedIPEnabled(true);
            httpDnsService.setHTTPSRequestEnabled(true);
            // setLogEnabled can reach the service at this point because httpDnsService is already
            // assigned and dnsEnabled is true.
            logEnabled = isLogEnable;
            setLogEnabled(isLogEnable);
        }
    }

    /**
     * Same as the two-argument overload, but it also hands a secret to the SDK. Only one overload
     * takes effect, because both skip setup once httpDnsService is non-null.
     */
    public static void initHttpDNS(Context context, String accountId, String secret, boolean isLogEnable) {
        if (!dnsEnabled) {
            return;
        }
        if (httpDnsService == null) {
            httpDnsService = HttpDns.getService(context.getApplicationContext(), accountId, secret);
            // 关闭过期IP的复用功能
            httpDnsService.setExpiredIPEnabled(false);
            // 打开缓存IP的存储功能
            httpDnsService.setCachedIPEnabled(true);
            httpDnsService.setHTTPSRequestEnabled(true);
            logEnabled = isLogEnable;
            setLogEnabled(isLogEnable);
        }
    }

    /**
     * Both conditions are needed, because the service can exist while DNS has been switched off
     * again with enableDNS(false).
     */
    public static boolean isInitialized() {
        return dnsEnabled && httpDnsService != null;
    }

    /**
     * 打开https请求功能
     *
     * @param enable 设置为ture则打开https请求功能，否则关闭
     */
    public static void setHTTPSRequestEnable(boolean enable) {
        if (!isInitialized()) {
            return;
        }
        httpDnsService.setHTTPSRequestEnabled(enable);
    }

    /**
     * 设置Log日志开关。建议测试环境下打开，生产环境下关闭。
     *
     * @param enable 设置true打开Log日志，false则关闭
     */
    public static void setLogEnabled(boolean enable) {
        if (!isInitialized()) {
            return;
        }
        httpDnsService.setLogEnabled(enable);
    }

    /**
     * 提前解析一组域名，只建议在应用启动时调用，避免频繁调用
     *
     * @param hosts 需要提前解析的域名列表
     */
    public static void setPreResolveHosts(ArrayList<String> hosts) {
        if (!isInitialized()) {
            return;
        }
        httpDnsService.setPreResolveHosts(hosts);
    }

    /**
     * 异步获取域名对应的ip，并累加请求计数及成功计数
     *
     * @param hostName 需要获取ip的域名
     * @return 域名对应的ip，如果没查询到或未初始化，为null或空
     */
    public static String getIpByHostAsync(String hostName) {
        if (!isInitialized()) {
            return null;
        }
        // Counted before the lookup, so the request is tallied even when the service returns
        // nothing.
        incrementRequestCount();
        // The method's doc notes the result can be null or empty when nothing has been resolved.
        String ip = httpDnsService.getIpByHostAsync(hostName);
        // An empty string counts as a miss just like null, so the success tally only counts a
        // usable IP.
        if (!TextUtils.isEmpty(ip)) {
            incrementSuccessCount();
        }
        return ip;
    }

    public static String[] getIpsByHostAsync(String hostName) {
        if (!isInitialized()) {
            return null;
        }
        incrementRequestCount();
        String[] ips = httpDnsService.getIpsByHostAsync(hostName);
        // Here only null counts as a miss; an empty array still increments the success count.
        if (ips != null) {
            incrementSuccessCount();
        }
        return ips;
    }

    /**
     * 打开复用过期IP功能。即TTL过期了，也会继续使用。缺省是关闭这个功能。
     *
     * @param enable true打开此功能，false关闭此功能
     */
    public static void setExpiredIPEnabled(boolean enable) {
        if (!isInitialized()) {
            return;
        }
        httpDnsService.setExpiredIPEnabled(enable);
    }

    /**
     * 是否打开缓存功能
     *
     * @param enable true打开此功能，false关闭此功能
     */
    public static void setCachedIPEnabled(boolean enable) {
        if (!isInitialized()) {
            return;
        }
        httpDnsService.setCachedIPEnabled(enable);
    }

    /**
     * 设置用于加密鉴权token时的当前时间（以unix时间戳计）
     *
     * @param currentTime 以unix 时间戳计
     */
    public static void setAuthCurrentTime(long currentTime) {
        if (!isInitialized()) {
            return;
        }
        httpDnsService.setAuthCurrentTime(currentTime);
    }

    /**
     * Installs the filter the SDK consults per host; FailCountDegradationFilter.getInstance() is a
     * filter that can be passed here.
     */
    public static void setDegradationFilter(DegradationFilter degradationFilter) {
        if (!isInitialized()) {
            return;
        }
        httpDnsService.setDegradationFilter(degradationFilter);
    }

    /**
     * 用于开启网络切换后预解析功能
     *
     * @param enable true打开此功能，false关闭此功能
     */
    public static void setPreResolveAfterNetworkChanged(boolean enable) {
        if (!isInitialized()) {
            return;
        }
        httpDnsService.setPreResolveAfterNetworkChanged(enable);
    }

    /**
     * 设置网络超时时间
     *
     * @param interval 网络超时时间
     */
    public static void setTimeoutInterval(int interval) {
        if (!isInitialized()) {
            return;
        }
        httpDnsService.setTimeoutInterval(interval);
    }

    /**
     * 打开https请求功能
     *
     * @param enable true打开此功能，false关闭此功能
     */
    public static void setHTTPSRequestEnabled(boolean enable) {
        if (!isInitialized()) {
            return;
        }
        httpDnsService.setHTTPSRequestEnabled(enable);
    }

    public static void setIPProbeList(List<IPProbeItem> list) {
        if (!isInitialized()) {
            return;
        }
        httpDnsService.setIPProbeList(list);
    }

    public static long getRequestCount() {
        // Returns 0 if the counter is null. resetCount recreates a counter that is null.
        return requestCount != null ? requestCount.get() : 0;
    }

    public static long getSuccessCount() {
        return successCount != null ? successCount.get() : 0;
    }

    /**
     * Counters are reset in place rather than replaced, so every thread keeps updating the same
     * objects that later reads see.
     */
    public static void resetCount() {
        if (requestCount != null) {
            requestCount.set(0);
        } else {
            requestCount = new AtomicLong(0);
        }
        if (successCount != null) {
            successCount.set(0);
        } else {
            successCount = new AtomicLong(0);
        }
    }

    /**
     * Shared null-guarded increment used by both lookup methods.
     */
    private static void incrementRequestCount() {
        if (requestCount != null) {
            requestCount.incrementAndGet();
        }
    }

    private static void incrementSuccessCount() {
        if (successCount != null) {
            successCount.incrementAndGet();
        }
    }
}
