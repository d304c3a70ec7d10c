package com.dw.loghub.builder;

import android.text.TextUtils;

import com.dw.loghub.Constants;
import com.dw.loghub.GsonUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * 一条日志事件的构造器。build()输出：event_id、page、customlabel、
 * customData(自定义属性的json串)、local_time、local_timestamp。
 */
public class QbbBaseHitBuilder {
    private String eventId;
    private String page;
    private String customLabel;
    private final HashMap<String, String> properties = new HashMap<>();

    public QbbBaseHitBuilder() {
    }

    public QbbBaseHitBuilder eventId(String eventId) {
        this.eventId = eventId;
        return this;
    }

    public QbbBaseHitBuilder eventPage(String page) {
        this.page = page;
        return this;
    }

    public QbbBaseHitBuilder customLabel(String customLabel) {
        this.customLabel = customLabel;
        return this;
    }

    /**
     * 空key忽略；value为null时存空串
     */
    public QbbBaseHitBuilder property(String key, String value) {
        if (!TextUtils.isEmpty(key)) {
            properties.put(key, value == null ? "" : value);
        }
        return this;
    }

    public QbbBaseHitBuilder properties(Map<String, String> map) {
        if (map != null) {
            for (Map.Entry<String, String> entry : map.entrySet()) {
                property(entry.getKey(), entry.getValue());
            }
        }
        return this;
    }

    public HashMap<String, String> build() {
        HashMap<String, String> map = new HashMap<>();
        if (eventId != null) {
            map.put(Constants.EVENT_ID, eventId);
        }
        if (page != null) {
            map.put(Constants.PAGE, page);
        }
        if (customLabel != null) {
            map.put(Constants.CUSTOMLABEL, customLabel);
        }
        if (!properties.isEmpty()) {
            map.put(Constants.CUSTOMDATA, GsonUtil.createGson().toJson(properties));
        }
        long now = System.currentTimeMillis();
        map.put(Constants.LOCAL_TIME, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date(now)));
        map.put(Constants.LOCAL_TIMESTAMP, String.valueOf(now));
        return map;
    }
}
