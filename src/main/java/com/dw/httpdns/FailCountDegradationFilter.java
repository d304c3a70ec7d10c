/*
 * Degradation filter that decides, per host, whether to bypass HttpDNS based on failure counts
 * that callers report. reportFail(host) increments that host's counter and the global total.
 * shouldDegradeHttpDNS first checks the global total against maxFailCount, then the host's own
 * count against maxPerFailCount. Counts only grow, since nothing in the class lowers them. A
 * single lazily created instance holds all the counters.
 */
package com.dw.httpdns;

import android.util.Log;

import com.alibaba.sdk.android.httpdns.DegradationFilter;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

/**
 * 针对每个host都有一个错误计数，当计数值达到阀值时，代表需要降级；同时还有一个总错误计数，当总计数值达到阀值时，
 * 代表全部域名都需要降级
 */
public class FailCountDegradationFilter implements DegradationFilter {

    /**
     * volatile so the double-checked getInstance publishes a fully constructed instance to other
     * threads.
     */
    private static volatile FailCountDegradationFilter instance;

    // 总错误阀值
    private int maxFailCount = 5;

    // 每个host的最大错误数
    private int maxPerFailCount = 3;

    // 当前的总错误数
    private AtomicLong allFailCount;

    // 保存各个host当前的错误数，根据不同的host区分开来
    private HashMap<String, AtomicInteger> failCounts;

    private FailCountDegradationFilter() {
        allFailCount = new AtomicLong(0);
        failCounts = new HashMap<String, AtomicInteger>();
    }

    public static FailCountDegradationFilter getInstance() {
        if (instance == null) {
            // The second null check inside the lock stops two threads that both saw null from each
            // creating an instance.
            synchronized (FailCountDegradationFilter.class) {
                if (instance == null) {
                    instance = new FailCountDegradationFilter();
                }
            }
        }
        return instance;
    }

    /**
     * 设置总错误阀值
     */
    public void setMaxFailCount(int maxFailCount) {
        // A negative value turns the global check off. A value of 0 degrades every host at once,
        // since a total of 0 or more always meets it.
        this.maxFailCount = maxFailCount;
    }

    /**
     * 设置某个host允许的最大错误阀值
     */
    public void setMaxPerFailCount(int maxPerFailCount) {
        // A negative value turns the per-host check off. With 3, a host degrades on its third
        // reported failure: the count reaches 3, and 3 >= 3 is true.
        this.maxPerFailCount = maxPerFailCount;
    }

    /**
     * 累加一次总的失败计数
     */
    public void reportFail() {
        // Bumps only the global total, for failures not tied to a host. The AtomicLong lets this
        // work without the object lock.
        if (allFailCount != null) {
            allFailCount.incrementAndGet();
        }
    }

    /**
     * 上报某个host访问失败，累加该host的失败计数及总的失败计数
     *
     * @param host 需要上报的host
     */
    public synchronized void reportFail(String host) {
        AtomicInteger hostFailCount = null;

        if (failCounts != null) {
            hostFailCount = failCounts.get(host);
            // A host's first failure creates its counter, so the map gains one key for each host
            // that ever failed.
            if (hostFailCount == null) {
                hostFailCount = new AtomicInteger(0);
                failCounts.put(host, hostFailCount);
            }
        }

        if (hostFailCount != null) {
            int count = hostFailCount.incrementAndGet();
            if (BTHttpDNS.logEnabled) {
                Log.d("BTHttpDNS", host + " fail count = " + count);
            }
            failCounts.put(host, hostFailCount);
        }
        // The global total rises too. With the defaults, five failures spread over five hosts
        // degrade every host, even though each host has a count of only 1.
        reportFail();
    }

    /**
     * 获取某个host当前的错误数
     *
     * @param host 需要查询错误数的host
     * @return 返回某个host当前的错误数
     */
    public synchronized int getFailCount(String host) {
        if (failCounts != null) {
            AtomicInteger hostFailCount = failCounts.get(host);
            if (hostFailCount != null) {
                return hostFailCount.get();
            }
        }
        return 0;
    }

    /**
     * 获取总的失败计数
     *
     * @return 返回总的失败计数
     */
    public long getAllFailCount() {
        return allFailCount != null ? allFailCount.get() : 0;
    }

    /**
     * 根据当前host,判断本次是否需要降级。
     */
    @Override
    public synchronized boolean shouldDegradeHttpDNS(String host) {

        // The global check runs first: once the total reaches maxFailCount, every host degrades
        // regardless of its own count.
        if (maxFailCount >= 0 && allFailCount != null && allFailCount.get() >= maxFailCount) {
            return true;
        }

        if (maxPerFailCount >= 0 && failCounts != null) {
            AtomicInteger hostFailCount = failCounts.get(host);
            if (hostFailCount == null) {
                // A host with no reported failures is never degraded by the per-host rule.
                return false;
            }

            if (hostFailCount.get() >= maxPerFailCount) {
                return true;
            }
        }

        return false;
    }
}
