package com.dw.loghub.builder;

import java.util.HashMap;

/**
 * 自定义事件(事件id 19999)
 */
public class QbbCustomHitBuilder extends QbbBaseHitBuilder {
    public static final String EVENT_ID_CUSTOM = "19999";

    public QbbCustomHitBuilder() {
        eventId(EVENT_ID_CUSTOM);
    }

    @Override
    public HashMap<String, String> build() {
        return super.build();
    }
}
