/*
 * Builds developer monitoring hits with a fixed event id, page and label. bhv sets Bhv_Type and
 * extInfo stores a map as JSON.
 */
package com.dw.btime.module.tracklog;

import android.text.TextUtils;

import com.dw.loghub.GsonUtil;
import com.dw.loghub.builder.QbbBaseHitBuilder;

import java.util.Map;

/**
 * QbbDev 开发人员相关日志的打点
 */
public class QbbDevHitBuilder extends QbbBaseHitBuilder {

    public QbbDevHitBuilder() {
        super();
        eventId("2002")
        .eventPage("QbbDev")
        .customLabel("AppMonitor");
    }

    public QbbDevHitBuilder bhv(String value) {
        property("Bhv_Type", value);
        return this;
    }

    /**
     * The map is serialized at call time, so later changes to it are not logged; a null map adds
     * nothing.
     */
    public QbbDevHitBuilder extInfo(Map<String, String> map) {
        if (map != null) {
            String info = GsonUtil.createGson().toJson(map);
            if (!TextUtils.isEmpty(info)) {
                property("LogExtInfo", info);
            }
        }
        return this;
    }
}
