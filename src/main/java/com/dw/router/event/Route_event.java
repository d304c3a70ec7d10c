/*
 * Fills the inherited route map with seven entries, each keyed by a qbb6url URL string and
 * pointing to a class. Construction runs register, which first runs the base registration and then
 * adds six plain class routes and one provider route. Every entry here gets priority 0, so this
 * file ranks none above another. The provider route also names an init method and four callable
 * services, each listed with the same string twice.
 */
package com.dw.router.event;

import com.dw.btime.event.controller.activity.EventCreateReportActivity;
import com.dw.btime.event.controller.activity.EventPostListActivity;
import com.dw.btime.event.controller.activity.EventReportListActivity;
import com.dw.btime.event.controller.activity.EventSinglePostListActivity;
import com.dw.btime.event.controller.activity.EventTopicListActivity;
import com.dw.btime.event.controller.activity.StickerLargeViewActivity;
import com.dw.btime.event.provider.EventProvider;
import com.dw.router.obj.BaseRouteMap;
import com.dw.router.obj.RouteDef;

public final class Route_event extends BaseRouteMap {
    public Route_event() {
        // Registration happens at construction, so a new instance is already populated and needs
        // no separate call.
        register();
    }

    @Override
    public void register() {
        // The base registration runs before any of the entries below are added.
        super.register();

        RouteDef eventStickerLargeViewActivity = new RouteDef("qbb6url://app/sticker/edit");
        eventStickerLargeViewActivity.setClazz(StickerLargeViewActivity.class);
        eventStickerLargeViewActivity.setPriority(0);
        map.put("qbb6url://app/sticker/edit",  eventStickerLargeViewActivity);

        RouteDef eventEventCreateReportActivity = new RouteDef("qbb6url://event/trial/report/create");
        eventEventCreateReportActivity.setClazz(EventCreateReportActivity.class);
        eventEventCreateReportActivity.setPriority(0);
        map.put("qbb6url://event/trial/report/create",  eventEventCreateReportActivity);

        RouteDef eventEventPostListActivity = new RouteDef("qbb6url://event/post/list");
        eventEventPostListActivity.setClazz(EventPostListActivity.class);
        eventEventPostListActivity.setPriority(0);
        map.put("qbb6url://event/post/list",  eventEventPostListActivity);

        RouteDef eventEventTopicListActivity = new RouteDef("qbb6url://event/topic/list");
        eventEventTopicListActivity.setClazz(EventTopicListActivity.class);
        eventEventTopicListActivity.setPriority(0);
        map.put("qbb6url://event/topic/list",  eventEventTopicListActivity);

        RouteDef eventEventReportListActivity = new RouteDef("qbb6url://event/trial/report");
        eventEventReportListActivity.setClazz(EventReportListActivity.class);
        eventEventReportListActivity.setPriority(0);
        map.put("qbb6url://event/trial/report",  eventEventReportListActivity);

        RouteDef eventEventSinglePostListActivity = new RouteDef("qbb6url://event/post/detail");
        eventEventSinglePostListActivity.setClazz(EventSinglePostListActivity.class);
        eventEventSinglePostListActivity.setPriority(0);
        map.put("qbb6url://event/post/detail",  eventEventSinglePostListActivity);

        // This is the only provider in the file. The four lines after the put configure it on the
        // same RouteDef that was stored.
        RouteDef eventEventProvider = new RouteDef("qbb6url://event/provider");
        eventEventProvider.setClazz(EventProvider.class);
        eventEventProvider.setPriority(0);
        map.put("qbb6url://event/provider",  eventEventProvider);
        eventEventProvider.setProvider(true);
        eventEventProvider.setProviderInitMtd("init");
        eventEventProvider.addService("go", "go");
        // Services take identical first and second arguments; for example, initEventTopic is
        // registered as initEventTopic.
        eventEventProvider.addService("initEventTopic", "initEventTopic");
        eventEventProvider.addService("cachePostTagTrialReport", "cachePostTagTrialReport");
        eventEventProvider.addService("saveStickerDescription", "saveStickerDescription");
    }
}
