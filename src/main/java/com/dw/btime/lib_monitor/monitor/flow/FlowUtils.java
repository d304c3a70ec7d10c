/*
 * Reads byte counts from Android's NetworkStatsManager for Wi-Fi or mobile over windows that start
 * at local midnight: today, yesterday and this month. There are three query styles. One sums the
 * per-UID detail buckets. One reads a single device-wide summary bucket for the user. One scans
 * the summary buckets and keeps only those whose UID equals this app's UID, summing total,
 * received or transmitted bytes. Every query catches its exceptions, prints them and returns -1
 * when no stats object was obtained. The public getters only choose a transport and a window and
 * delegate.
 */
package com.dw.btime.lib_monitor.monitor.flow;

import android.app.usage.NetworkStats;
import android.app.usage.NetworkStatsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.telephony.TelephonyManager;

import java.util.Calendar;
import java.util.Date;

public class FlowUtils {

    /**
     * Per-UID detail query. The bytes of every bucket are added, so the result covers the whole
     * window.
     */
    private static long queryUidTotalBytes(Context context, long start, long endTime, int type) {

        // Any exception from the service lookup or the query is caught here, which leaves statsUid
        // null.
        NetworkStats statsUid = null;
        try {
            NetworkStatsManager nsm = (NetworkStatsManager) context.getSystemService(Context.NETWORK_STATS_SERVICE);
            if (nsm != null) {
                statsUid = nsm.queryDetailsForUid(type, getSubscriberId(context), start, endTime, getAppUid(context));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // -1 means the query failed or returned no buckets; 0 or more means at least one bucket
        // was read.
        long totalBytes = -1;
        NetworkStats.Bucket bucketUid;
        if (statsUid != null && statsUid.hasNextBucket()) {
            // One Bucket is reused, and each getNextBucket call overwrites its fields.
            bucketUid = new NetworkStats.Bucket();
            totalBytes = 0;
            while (statsUid.hasNextBucket()) {
                statsUid.getNextBucket(bucketUid);
                totalBytes += bucketUid.getRxBytes() + bucketUid.getTxBytes();
            }
        }
        // Closed whenever a stats object was obtained, even if it held no buckets.
        if (statsUid != null) {
            try {
                statsUid.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return totalBytes;
    }

    /**
     * Reads the single summary bucket for the whole device user, so the bytes are not limited to
     * this app; -1 when the query failed or returned nothing.
     */
    private static long querySummaryTotalBytes(Context context, long start, long endTime, int type) {
        NetworkStats.Bucket summaryBucket = null;
        try {
            NetworkStatsManager bsm = (NetworkStatsManager) context.getSystemService(Context.NETWORK_STATS_SERVICE);
            if (bsm != null) {
                summaryBucket = bsm.querySummaryForUser(type, getSubscriberId(context), start, endTime);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (summaryBucket != null) {
            long wifiBytes = summaryBucket.getTxBytes() + summaryBucket.getRxBytes();
            return wifiBytes;
        }
        return -1;
    }

    /**
     * Scans the summary for every UID and adds received plus sent bytes only for buckets owned by
     * this app.
     */
    private static long sumUidTotalBytes(Context context, long start, long endTime, int transport) {
        NetworkStats summaryStats = null;
        try {
            NetworkStatsManager bsm = (NetworkStatsManager) context.getSystemService(Context.NETWORK_STATS_SERVICE);
            if (bsm != null) {
                summaryStats = bsm.querySummary(transport, getSubscriberId(context), start, endTime);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (summaryStats != null) {
            long totalBytes = 0;
            NetworkStats.Bucket bucket = new NetworkStats.Bucket();

            // Resolved once per query; if the package lookup fails this is -1, and only buckets
            // whose UID is -1 are counted.
            int appUid = getAppUid(context);

            do {
                summaryStats.getNextBucket(bucket);
                if (bucket.getUid() == appUid) {
                    totalBytes += (bucket.getRxBytes() + bucket.getTxBytes());
                }
            } while (summaryStats.hasNextBucket());

            try {
                summaryStats.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // 0 here means the query worked but the app had no traffic in the window, which
            // differs from the -1 failure value.
            return totalBytes;
        }

        return -1;
    }

    /**
     * Same scan as sumUidTotalBytes, but adds only received bytes.
     */
    private static long sumUidReceivedBytes(Context context, long start, long endTime, int transport) {
        NetworkStats summaryStats = null;
        try {
            NetworkStatsManager bsm = (NetworkStatsManager) context.getSystemService(Context.NETWORK_STATS_SERVICE);
            if (bsm != null) {
                summaryStats = bsm.querySummary(transport, getSubscriberId(context), start, endTime);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (summaryStats != null) {
            long totalBytes = 0;
            NetworkStats.Bucket bucket = new NetworkStats.Bucket();
            int appUid = getAppUid(context);

            do {
                summaryStats.getNextBucket(bucket);

                if (bucket.getUid() == appUid) {
                    totalBytes += bucket.getRxBytes();
                }
            } while (summaryStats.hasNextBucket());

            try {
                summaryStats.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return totalBytes;
        }
        return -1;
    }

    /**
     * Same scan as sumUidTotalBytes, but adds only transmitted bytes.
     */
    private static long sumUidTransmittedBytes(Context context, long start, long endTime, int transport) {
        NetworkStats summaryStats = null;
        try {
            NetworkStatsManager bsm = (NetworkStatsManager) context.getSystemService(Context.NETWORK_STATS_SERVICE);
            if (bsm != null) {
                summaryStats = bsm.querySummary(transport, getSubscriberId(context), start, endTime);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (summaryStats != null) {
            long totalBytes = 0;
            NetworkStats.Bucket bucket = new NetworkStats.Bucket();
            int appUid = getAppUid(context);

            do {
                summaryStats.getNextBucket(bucket);
                if (bucket.getUid() == appUid) {
                    totalBytes += bucket.getTxBytes();
                }
            } while (summaryStats.hasNextBucket());

            try {
                summaryStats.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return totalBytes;
        }
        return -1;
    }

    /**
     * Wifi流量
     */
    public static long getCurrentUidSummaryTotalBytesWifi(Context context, long start, long endTime) {
        // 1 is the value of ConnectivityManager.TYPE_WIFI, the constant the other Wi-Fi helpers
        // pass.
        return sumUidTotalBytes(context, start, endTime, 1);
    }

    public static long getCurrentUidSummaryReceivedBytesWifi(Context context, long start, long endTime) {
        return sumUidReceivedBytes(context, start, endTime, 1);
    }

    public static long getCurrentUidSummaryTransmittedBytesWifi(Context context, long start, long endTime) {
        return sumUidTransmittedBytes(context, start, endTime, 1);
    }


    /**
     * The window runs from local midnight to now. At 14:30 it covers 14.5 hours.
     */
    public static long getCurrentUidSummaryTotalBytesWifiToday(Context context) {
        long start = startOfToday();
        long now = System.currentTimeMillis();
        return getCurrentUidSummaryTotalBytesWifi(context, start, now);
    }

    //统计昨日的lan流量消耗
    public static long getCurrentUidSummaryTotalBytesWifiYesterday(Context context) {
        // The window runs from 24 hours before today's midnight up to today's midnight, so no
        // traffic from today is included.
        long startYesterday = startOfYesterday();
        long endYesterday = startOfToday();
        return getCurrentUidSummaryTotalBytesWifi(context, startYesterday, endYesterday);
    }

    public static long getCurrentUidSummaryReceivedBytesWifiYesterday(Context context) {
        long startYesterday = startOfYesterday();
        long endYesterday = startOfToday();
        return getCurrentUidSummaryReceivedBytesWifi(context, startYesterday, endYesterday);
    }

    public static long getCurrentUidSummaryTransmittedBytesWifiYesterday(Context context) {
        long startYesterday = startOfYesterday();
        long endYesterday = startOfToday();
        return getCurrentUidSummaryTransmittedBytesWifi(context, startYesterday, endYesterday);
    }


    /**
     * The window runs from the first day of the month at 00:00 local time until now.
     */
    public static long getCurrentUidSummaryTotalBytesWifiMonth(Context context) {
        long start = startOfMonth();
        long now = System.currentTimeMillis();
        return getCurrentUidSummaryTotalBytesWifi(context, start, now);
    }

    /**
     * Detail query, summed over all of this app's buckets; see queryUidTotalBytes.
     */
    private static long queryDetailWifi(Context context, long start, long endTime) {
        return queryUidTotalBytes(context, start, endTime, ConnectivityManager.TYPE_WIFI);
    }

    private static long querySummaryWifi(Context context, long start, long endTime) {
        return querySummaryTotalBytes(context, start, endTime, ConnectivityManager.TYPE_WIFI);
    }

    //统计今天的lan流量消耗
    public static long getDetailTotalBytesWifiToday(Context context) {
        long start = startOfToday();
        long now = System.currentTimeMillis();
        return queryDetailWifi(context, start, now);
    }

    //统计当月的lan流量消耗
    public static long getDetailTotalBytesWifiMonth(Context context) {
        long start = startOfMonth();
        long now = System.currentTimeMillis();
        return queryDetailWifi(context, start, now);
    }

    //统计今天的lan流量消耗
    public static long getSummaryTotalBytesWifiToday(Context context) {
        long start = startOfToday();
        long now = System.currentTimeMillis();
        return querySummaryWifi(context, start, now);
    }

    //统计当月的lan流量消耗
    public static long getSummaryTotalBytesWifiMonth(Context context) {
        long start = startOfMonth();
        long now = System.currentTimeMillis();
        return querySummaryWifi(context, start, now);
    }

    private static long queryDetailMobile(Context context, long start, long endTime) {
        return queryUidTotalBytes(context, start, endTime, ConnectivityManager.TYPE_MOBILE);
    }

    private static long querySummaryMobile(Context context, long start, long endTime) {
        return querySummaryTotalBytes(context, start, endTime, ConnectivityManager.TYPE_MOBILE);
    }

    //统计今天的wan流量消耗
    public static long getDetailTotalBytesMobileToday(Context context) {
        long start = startOfToday();
        long now = System.currentTimeMillis();
        return queryDetailMobile(context, start, now);
    }

    //统计当月的wan流量消耗
    public static long getDetailTotalBytesMobileMonth(Context context) {
        long start = startOfMonth();
        long now = System.currentTimeMillis();
        return queryDetailMobile(context, start, now);
    }

    //统计今天的wan流量消耗
    public static long getSummaryTotalBytesMobileToday(Context context) {
        long start = startOfToday();
        long now = System.currentTimeMillis();
        return querySummaryMobile(context, start, now);
    }

    //统计当月的wan流量消耗
    public static long getSummaryTotalBytesMobileMonth(Context context) {
        long start = startOfMonth();
        long now = System.currentTimeMillis();
        return querySummaryMobile(context, start, now);
    }

    /**
     * Unlike queryDetailMobile, this filters the summary buckets by this app's UID instead of
     * using the per-UID detail query.
     */
    private static long queryCurrentUidMobile(Context context, long start, long endTime) {
        return sumUidTotalBytes(context, start, endTime, ConnectivityManager.TYPE_MOBILE);
    }

    /**
     * Mobile流量
     */
    public static long getCurrentUidSummaryTotalBytesMobileToday(Context context) {
        long start = startOfToday();
        long now = System.currentTimeMillis();
        return queryCurrentUidMobile(context, start, now);
    }

    //统计昨日的wan流量消耗
    public static long getCurrentUidSummaryTotalBytesMobileYesterday(Context context) {
        long startYesterday = startOfYesterday();
        long endYesterday = startOfToday();
        return queryCurrentUidMobile(context, startYesterday, endYesterday);
    }

    public static long getCurrentUidSummaryTotalBytesMobileMonth(Context context) {
        long start = startOfMonth();
        long now = System.currentTimeMillis();
        return queryCurrentUidMobile(context, start, now);
    }

    public static long getCurrentUidSummaryReceivedBytesMobileYesterday(Context context) {
        long startYesterday = startOfYesterday();
        long endYesterday = startOfToday();
        return getCurrentUidSummaryReceivedBytesMobile(context, startYesterday, endYesterday);
    }

    public static long getCurrentUidSummaryTransmittedBytesMobileYesterday(Context context) {
        long startYesterday = startOfYesterday();
        long endYesterday = startOfToday();
        return getCurrentUidSummaryTransmittedBytesMobile(context, startYesterday, endYesterday);
    }

    public static long getCurrentUidSummaryReceivedBytesMobile(Context context, long start, long endTime) {
        return sumUidReceivedBytes(context, start, endTime, ConnectivityManager.TYPE_MOBILE);
    }

    public static long getCurrentUidSummaryTransmittedBytesMobile(Context context, long start, long endTime) {
        return sumUidTransmittedBytes(context, start, endTime, ConnectivityManager.TYPE_MOBILE);
    }

    /**
     * Returns -1 when the package lookup throws. It runs on every query rather than being cached.
     */
    private static int getAppUid(Context context) {
        int uid = -1;
        PackageManager pm = context.getPackageManager();
        try {
            ApplicationInfo ai = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA).applicationInfo;
            uid = ai.uid;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return uid;
    }


    /**
     * Today's local midnight, in epoch milliseconds.
     */
    private static long startOfToday() {
        return dayTimeMillis(new Date(), 0, 0, 0, 0);
    }

    /**
     * Exactly one day (24 h) before today's midnight.
     */
    private static long startOfYesterday() {
        return startOfToday() - FlowMonitor.ONE_DAY;
    }

    private static long startOfMonth() {
        Calendar cal = Calendar.getInstance();
        int month = cal.get(Calendar.MONTH);
        int year = cal.get(Calendar.YEAR);
        // Calendar.set(year, month, day, hour, minute, second) leaves the milliseconds from the
        // current time in place. The dayTimeMillis pass below zeroes them, so the start lands on
        // 00:00:00.000.
        cal.set(year, month, 1, 0, 0, 0);
        return dayTimeMillis(new Date(cal.getTimeInMillis()), 0, 0, 0, 0);
    }

    /**
     * 获取 subscriberId
     */
    private static String getSubscriberId(Context context) {
        // Stays null when there is no telephony service or the call throws. That null is then
        // passed on to the stats queries.
        String subscriberId = null;
        try {
            TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (manager != null) {
                subscriberId = manager.getSubscriberId();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return subscriberId;
    }


    /**
     * Keeps the calendar day of date in the default time zone and replaces its time of day. For
     * example, 15:42:10.123 with (0, 0, 0, 0) gives 00:00:00.000 of the same day. A null date
     * yields 0.
     */
    private static long dayTimeMillis(Date date, int hour, int minute, int second, int millis) {
        if (date == null) return 0;
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        c.set(Calendar.SECOND, second);
        c.set(Calendar.MILLISECOND, millis);
        return c.getTimeInMillis();
    }
}
