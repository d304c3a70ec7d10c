package com.dw.loghub.data;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * 日志库的配置：公共字段json、上次清理过期日志的时间、自增的日志id、设备uuid
 */
public class LogConfigSp {
    private static final String SP_NAME = "qbb_loghub_config";
    private static final String KEY_BASIC_LOG = "basic_log";
    private static final String KEY_LAST_CLEAR_EXPIRED_TIME = "last_clear_expired_time";
    private static final String KEY_LOG_PRIVATE_ID = "log_private_id";
    private static final String KEY_UUID = "uuid";

    private final SharedPreferences sp;

    public LogConfigSp(Context context) {
        sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public String getBasicLog() {
        return sp.getString(KEY_BASIC_LOG, null);
    }

    public void saveBasicLog(String json) {
        sp.edit().putString(KEY_BASIC_LOG, json).apply();
    }

    public long getLastClearExpiredTime() {
        return sp.getLong(KEY_LAST_CLEAR_EXPIRED_TIME, 0);
    }

    public void setLastClearExpiredTime(long time) {
        sp.edit().putLong(KEY_LAST_CLEAR_EXPIRED_TIME, time).apply();
    }

    /**
     * 取下一个日志id(从1开始递增，并保存)
     */
    public synchronized long getLogPrivateId() {
        long id = sp.getLong(KEY_LOG_PRIVATE_ID, 0) + 1;
        sp.edit().putLong(KEY_LOG_PRIVATE_ID, id).apply();
        return id;
    }

    /**
     * 首次调用时生成并保存
     */
    public synchronized String getUUID() {
        String uuid = sp.getString(KEY_UUID, null);
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            sp.edit().putString(KEY_UUID, uuid).apply();
        }
        return uuid;
    }
}
