/*
 * Records when each API request was last made, keyed by API name plus request parameter, and
 * decides whether cached data is still fresh for one of three levels. saveLastRequestStamp stores
 * the current time, and isCacheExpired compares the time since then with the level's window.
 * Stamps live only in a static concurrent map, so they are lost when the process ends.
 */
package com.dw.btime.config.helper;

import android.text.TextUtils;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class DWApiCacheConfig {

    // 请求的时戳重要跟请求参数相关
    private static ConcurrentHashMap<String, Long> cacheStamps = new ConcurrentHashMap<>();

    /**
     * A blank API name is ignored, and nothing is recorded.
     */
    public static void saveLastRequestStamp(String apiName, Object value) {
        if (TextUtils.isEmpty(apiName)) return;
        String key = buildCacheKey(apiName, value);
        recordStamp(key);
    }

    /**
     * 判断接口缓存时间
     *
     * @param apiName API
     * @param value   请求参数，可选，传0或者null即可
     * @param level   缓存级别{@link CacheConstant#LEVEL_1,CacheConstant#LEVEL_2,CacheConstant#LEVEL_3,}
     * @return 缓存是否失效
     */
    public static boolean isCacheExpired(String apiName, Object value, int level) {
        // A blank API name always counts as expired, so the caller will request again.
        if (TextUtils.isEmpty(apiName)) {
            return true;
        } else {
            String key = buildCacheKey(apiName, value);
            return isExpired(key, level);
        }
    }

    public static void clear() {
        if (cacheStamps != null) {
            cacheStamps.clear();
        }
    }

    /**
     * Removes every key that contains apiName anywhere. "feed" would also remove "feedList_0".
     * Removing while iterating is allowed on a ConcurrentHashMap key set.
     */
    public static void removeCache(String apiName) {
        if (cacheStamps == null || TextUtils.isEmpty(apiName)) {
            return;
        }
        Set<String> sets = cacheStamps.keySet();
        for (String key : sets) {
            if (!TextUtils.isEmpty(key) && key.contains(apiName)) {
                cacheStamps.remove(key);
            }
        }
    }

    private static void recordStamp(String key) {
        if (cacheStamps == null || TextUtils.isEmpty(key)) {
            return;
        }
        cacheStamps.put(key, System.currentTimeMillis());
    }

    /**
     * A key with no stamp gives lastTime 0, so it is always expired. An unknown level uses the
     * level 1 window. Example: level 3, saved 30 minutes ago, gives 1800000 > 3600000, which is
     * false, so the cache is still valid.
     */
    private static boolean isExpired(String key, int level) {
        long currentTime = System.currentTimeMillis();
        long lastTime = 0L;
        if (cacheStamps != null) {
            Long result = cacheStamps.get(key);
            if (result != null) {
                lastTime = result;
            }
        }
        boolean expired = true;
        if (level == CacheConstant.LEVEL_1) {
            expired = (currentTime - lastTime) > CacheConstant.LEVEL1_DATA_CACHE_TIME;
        } else if (level == CacheConstant.LEVEL_2) {
            expired = (currentTime - lastTime) > CacheConstant.LEVEL2_DATA_CACHE_TIME;
        } else if (level == CacheConstant.LEVEL_3) {
            expired = (currentTime - lastTime) > CacheConstant.LEVEL3_DATA_CACHE_TIME;
        } else {
            expired = (currentTime - lastTime) > CacheConstant.LEVEL1_DATA_CACHE_TIME;
        }
        return expired;
    }

    /**
     * The value is turned into text, so null gives "api_null" and 0 gives "api_0", and these are
     * two different keys.
     */
    private static String buildCacheKey(String apiName, Object value) {
        return apiName + "_" + value;
    }

    /**
     * Times are milliseconds, since they are compared with differences of
     * System.currentTimeMillis(). Levels 1 and 2 share the same ten-minute window.
     */
    public interface CacheConstant {
        int MINUTE = 60 * 1000;
        int HOUR = 60 * 60 * 1000;
        //10分钟有效
        long LEVEL1_DATA_CACHE_TIME = 10 * MINUTE;
        //10分钟有效
        long LEVEL2_DATA_CACHE_TIME = 10 * MINUTE;
        //1小时有效
        long LEVEL3_DATA_CACHE_TIME = 60 * MINUTE;

        int LEVEL_1 = 1;
        int LEVEL_2 = 2;
        int LEVEL_3 = 3;

        long PUSH_CACHE_TIME = 24 * HOUR;

        long UPDATE_VERSION_TIME = 24 * HOUR;
    }
}
