/*
 * Exposes event-module operations to the router as keyed services: clearing the cached topic in
 * EventConfig, passing trial-report caching to EventMgr, and saving sticker descriptions through
 * EventSp. One lazily created instance is returned by init, and go does nothing with routes.
 */
package com.dw.btime.event.provider;

import com.dw.btime.event.config.EventConfig;
import com.dw.btime.event.mgr.EventMgr;
import com.dw.btime.event.mgr.EventSp;
import com.dw.router.annotation.Service;
import com.dw.router.obj.RouteUrl;
import com.dw.router.provider.IBaseProvider;

public class EventProvider implements IBaseProvider {

    private static EventProvider instance;

    public static EventProvider init() {
        if (instance == null) {
            instance = new EventProvider();
        }
        return instance;
    }

    @Service(key = "initEventTopic")
    public Void initEventTopic() {
        EventConfig.mBBStoryTopic = null;
        // Void has no instances, so null is the only value this can return.
        return null;
    }

    @Service(key = "cachePostTagTrialReport")
    public void cachePostTagTrialReport(long topicId, long tagId, String fileName) {
        EventMgr.getInstance().cachePostTagTrialReport(topicId, tagId, fileName);
    }

    @Override
    public void go(RouteUrl route) {

    }

    @Service(key = "saveStickerDescription")
    public void saveStickerDescription(long id, int index, String desc) {
        EventSp.getInstance().saveStickerDescription(id, index, desc);
    }
}
