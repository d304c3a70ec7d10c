package com.dw.router.community;

import com.dw.btime.community.controller.CommunityCommentDetailActivity;
import com.dw.btime.community.controller.CommunityMainActivity;
import com.dw.btime.community.controller.CommunityNewTopicActivity;
import com.dw.btime.community.controller.CommunitySearchNewActivity;
import com.dw.btime.community.controller.CommunityTopicDetailActivity;
import com.dw.btime.community.controller.MorePostTagActivity;
import com.dw.btime.community.controller.MyCommunityActivity;
import com.dw.btime.community.controller.PgntBirthPackageTopicActivity;
import com.dw.btime.community.controller.PostTagHostActivity;
import com.dw.btime.community.controller.VideoPostTagActivity;
import com.dw.btime.community.controller.fragment.CommunityMain2Fragment;
import com.dw.btime.community.provider.CommunityProvider;
import com.dw.router.obj.BaseRouteMap;
import com.dw.router.obj.RouteDef;

/**
 * Final, and its table is filled eagerly while the object is built, so routes are available as
 * soon as RealRouteMap adds the instance.
 */
public final class Route_community extends BaseRouteMap {

    public Route_community() {
        super();
        // register() runs from the constructor, after super(), so lookups through getRouteMap()
        // see every route without a separate setup call.
        register();
    }

    @Override
    public void register() {
        // The base registration runs first, so any entry it adds under one of the keys below is
        // replaced by the community entry.
        super.register();

        // The URL given to RouteDef and the map key are written twice and must match exactly;
        // RealRouteMap looks the key up against RouteUrl.getUriPath() with no normalization, so a
        // trailing slash or a changed case would miss.
        RouteDef RouteMorePostTag=new RouteDef("qbb6url://community/more/post/tag");
        RouteMorePostTag.setClazz(MorePostTagActivity.class);
        RouteMorePostTag.setPriority(0);
        map.put("qbb6url://community/more/post/tag",RouteMorePostTag);
        RouteDef RouteMyHome=new RouteDef("qbb6url://community/user/home");
        RouteMyHome.setClazz(MyCommunityActivity.class);
        RouteMyHome.setPriority(0);
        map.put("qbb6url://community/user/home",RouteMyHome);
        RouteDef RouteNoticePostTag=new RouteDef("qbb6url://community/birth/package/topic");
        RouteNoticePostTag.setClazz(PgntBirthPackageTopicActivity.class);
        RouteNoticePostTag.setPriority(0);
        map.put("qbb6url://community/birth/package/topic",RouteNoticePostTag);
        RouteDef RouteAddTopic=new RouteDef("qbb6url://community/add/topic");
        RouteAddTopic.setClazz(CommunityNewTopicActivity.class);
        RouteAddTopic.setPriority(0);
        map.put("qbb6url://community/add/topic",RouteAddTopic);
        RouteDef RouteCommunitySearch=new RouteDef("qbb6url://community/search");
        RouteCommunitySearch.setClazz(CommunitySearchNewActivity.class);
        RouteCommunitySearch.setPriority(0);
        map.put("qbb6url://community/search",RouteCommunitySearch);
        RouteDef RouteCommunityFragment=new RouteDef("qbb6url://community/fragment");
        // This route targets a fragment class rather than an activity; RouteHub.forFragmentV4
        // instantiates matched classes by name.
        RouteCommunityFragment.setClazz(CommunityMain2Fragment.class);
        RouteCommunityFragment.setPriority(0);
        map.put("qbb6url://community/fragment",RouteCommunityFragment);
        RouteDef RouteCommunityMain=new RouteDef("qbb6url://community/main");
        RouteCommunityMain.setClazz(CommunityMainActivity.class);
        RouteCommunityMain.setPriority(0);
        map.put("qbb6url://community/main",RouteCommunityMain);
        RouteDef RouteTopicDetail=new RouteDef("qbb6url://community/topic/detail");
        RouteTopicDetail.setClazz(CommunityTopicDetailActivity.class);
        RouteTopicDetail.setPriority(0);
        map.put("qbb6url://community/topic/detail",RouteTopicDetail);
        RouteDef RouteNormalPostTag=new RouteDef("qbb6url://community/post/tag/detail/normal");
        RouteNormalPostTag.setClazz(PostTagHostActivity.class);
        RouteNormalPostTag.setPriority(0);
        map.put("qbb6url://community/post/tag/detail/normal",RouteNormalPostTag);
        RouteDef RouteCommentDetail=new RouteDef("qbb6url://community/comment/detail");
        RouteCommentDetail.setClazz(CommunityCommentDetailActivity.class);
        RouteCommentDetail.setPriority(0);
        map.put("qbb6url://community/comment/detail",RouteCommentDetail);
        RouteDef RouteVideoPostTag=new RouteDef("qbb6url://community/post/tag/detail/video");
        RouteVideoPostTag.setClazz(VideoPostTagActivity.class);
        RouteVideoPostTag.setPriority(0);
        map.put("qbb6url://community/post/tag/detail/video",RouteVideoPostTag);
        RouteDef RouteProvider=new RouteDef("qbb6url://community/provider");
        RouteProvider.setClazz(CommunityProvider.class);
        RouteProvider.setPriority(0);
        map.put("qbb6url://community/provider",RouteProvider);
        // These settings follow the put but act on the same RouteDef object that was stored, so
        // the stored entry carries them.
        RouteProvider.setProvider(true);
        RouteProvider.setProviderInitMtd("init");
        // Each addService call pairs a name with a target name; here both names are identical.
        RouteProvider.addService("openPostTagDetail","openPostTagDetail");
        RouteProvider.addService("go","go");
    }
}
