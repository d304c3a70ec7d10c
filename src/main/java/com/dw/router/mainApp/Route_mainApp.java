/*
 * Fills the inherited route map with one RouteDef per qbb6url string, each naming the class that
 * handles that URL. Construction calls register, which first lets the base class register and then
 * builds 46 definitions in sequence, storing each under the same string it was constructed with.
 * Most entries only bind a class and priority 0. Three are flagged as providers, given the init
 * method name "init" and a table of string pairs through addService. All keys here are distinct,
 * but one class can sit behind more than one key.
 */
package com.dw.router.mainApp;

import com.dw.btime.AcceptInvite;
import com.dw.btime.AddBabyMult;
import com.dw.btime.AlertAndNotify;
import com.dw.btime.AvatarLargeViewActivity;
import com.dw.btime.BabyCreateActivity;
import com.dw.btime.CommentActivity;
import com.dw.btime.FavoriteItemActivity;
import com.dw.btime.Feedback;
import com.dw.btime.GrowthInputActivity;
import com.dw.btime.Help;
import com.dw.btime.MainHomeTabActivity;
import com.dw.btime.MainTabEntryActivity;
import com.dw.btime.PersonInfoInput;
import com.dw.btime.RelationshipList;
import com.dw.btime.RelativeSelectListActivity;
import com.dw.btime.SelectBabyActivity;
import com.dw.btime.SendInvite;
import com.dw.btime.ad.AdPopularizeActivity;
import com.dw.btime.ad.preview.AdPreViewActivity;
import com.dw.btime.addrecorder.AddBabyRecorder;
import com.dw.btime.album.AlbumActivity;
import com.dw.btime.baby.ParentingEvaBabyListActivity;
import com.dw.btime.baby.QRCodeBabyInfoActivity;
import com.dw.btime.baby.SendInviteQrcodeActivity;
import com.dw.btime.bbbook.BBBookMakeActivity;
import com.dw.btime.bbstory.BBStoryProvider;
import com.dw.btime.bpgnt.PgntBabyEditActivity;
import com.dw.btime.cancellation.CancellationNoticeActivity;
import com.dw.btime.event.EventPostGameCreateActivity;
import com.dw.btime.im.ChatActivity;
import com.dw.btime.im.MommyRoomActivity;
import com.dw.btime.im.ShareToListActivity;
import com.dw.btime.im.provider.IMChatProvider;
import com.dw.btime.litclass.LitClassCommentActivity;
import com.dw.btime.litclass.LitClassNoticeDetailActivity;
import com.dw.btime.litclass.LitClassWorkDetailActivity;
import com.dw.btime.mall.MallSecondMainActivity;
import com.dw.btime.media.VideoPlayActivity;
import com.dw.btime.media.clipper.MainActivity;
import com.dw.btime.media.largeview.BaseLargeViewActivity;
import com.dw.btime.media.largeview.DeleteLargeViewActivity;
import com.dw.btime.mediapicker.MediaPicker;
import com.dw.btime.provider.BTProvider;
import com.dw.btime.tv.TvLoginActivity;
import com.dw.btime.tv.TvLoginBabySelectActivity;
import com.dw.router.obj.BaseRouteMap;
import com.dw.router.obj.RouteDef;

/**
 * The class is final, so no subclass can override register; the call to it from the constructor
 * therefore always runs the version defined below.
 */
public final class Route_mainApp  extends BaseRouteMap {
    /**
     * The table is filled during construction with no separate setup call, so every instance holds
     * these routes once construction finishes without an exception.
     */
    public Route_mainApp(){
        register();
    }

    @Override
    public void register() {
        // Base entries are registered before this class's own, so any key shared with the base is
        // put afterward, by the puts below.
        super.register();

        // Each plain route follows the same four steps: build the def from the URL, set the target
        // class, set priority 0, and put it under an identical key string. Keep the constructor
        // argument and the map key equal when editing, since a typo in only one of them would file
        // the def under a key that differs from its own URL.
        RouteDef def0 = new RouteDef("qbb6url://im/share/list");
        def0.setClazz(ShareToListActivity.class);
        def0.setPriority(0);
        map.put("qbb6url://im/share/list", def0);
        // First of three provider entries. It is put into the map before the provider flag, init
        // method and services are set, and those later calls act on the same def1 object handed to
        // put, so they must stay on def1 and not move to a new RouteDef.
        RouteDef def1 = new RouteDef("qbb6url://im/provider/chat");
        def1.setClazz(IMChatProvider.class);
        def1.setPriority(0);
        map.put("qbb6url://im/provider/chat", def1);
        def1.setProvider(true);
        // All three providers in this file give the same method name, "init".
        def1.setProviderInitMtd("init");
        // For this provider both strings in every addService pair are the same text, so renaming
        // one side of a pair means renaming the other to keep them matching.
        def1.addService("openServiceChat", "openServiceChat");
        def1.addService("sendAIMessage", "sendAIMessage");
        def1.addService("sendHumanMessage", "sendHumanMessage");
        def1.addService("go", "go");
        RouteDef def2 = new RouteDef("qbb6url://im/chat/view");
        def2.setClazz(ChatActivity.class);
        def2.setPriority(0);
        map.put("qbb6url://im/chat/view", def2);
        RouteDef def3 = new RouteDef("qbb6url://im/mommy/room");
        def3.setClazz(MommyRoomActivity.class);
        def3.setPriority(0);
        map.put("qbb6url://im/mommy/room", def3);
        RouteDef def4 = new RouteDef("qbb6url://app/select/album");
        def4.setClazz(AlbumActivity.class);
        def4.setPriority(0);
        map.put("qbb6url://app/select/album", def4);
        RouteDef def5 = new RouteDef("qbb6url://activity/album");
        def5.setClazz(AlbumActivity.class);
        def5.setPriority(0);
        map.put("qbb6url://activity/album", def5);
        RouteDef def6 = new RouteDef("qbb6url://baby/pgnt/baby/edit");
        def6.setClazz(PgntBabyEditActivity.class);
        def6.setPriority(0);
        map.put("qbb6url://baby/pgnt/baby/edit", def6);
        RouteDef def7 = new RouteDef("qbb6url://app/main");
        def7.setClazz(MainHomeTabActivity.class);
        def7.setPriority(0);
        map.put("qbb6url://app/main", def7);
        RouteDef def8 = new RouteDef("qbb6url://app/largeView/avatar");
        def8.setClazz(AvatarLargeViewActivity.class);
        def8.setPriority(0);
        map.put("qbb6url://app/largeView/avatar", def8);
        // The class bound here is the MainActivity imported from the media clipper package, not a
        // top-level app screen; the import line decides which MainActivity is meant.
        RouteDef def9 = new RouteDef("qbb6url://app/video/clip");
        def9.setClazz(MainActivity.class);
        def9.setPriority(0);
        map.put("qbb6url://app/video/clip", def9);
        RouteDef def10 = new RouteDef("qbb6url://app/largeView/base");
        def10.setClazz(BaseLargeViewActivity.class);
        def10.setPriority(0);
        map.put("qbb6url://app/largeView/base", def10);
        RouteDef def11 = new RouteDef("qbb6url://app/largeView/delete");
        def11.setClazz(DeleteLargeViewActivity.class);
        def11.setPriority(0);
        map.put("qbb6url://app/largeView/delete", def11);
        RouteDef def12 = new RouteDef("qbb6url://app/video/play");
        def12.setClazz(VideoPlayActivity.class);
        def12.setPriority(0);
        map.put("qbb6url://app/video/play", def12);
        RouteDef def13 = new RouteDef("qbb6url://activity/main/entry");
        def13.setClazz(MainTabEntryActivity.class);
        def13.setPriority(0);
        map.put("qbb6url://activity/main/entry", def13);
        RouteDef def14 = new RouteDef("qbb6url://app/person/info");
        def14.setClazz(PersonInfoInput.class);
        def14.setPriority(0);
        map.put("qbb6url://app/person/info", def14);
        // The key is spelled bbstroy; callers must use exactly that text, since it is both the
        // def's URL and its map key.
        RouteDef def15 = new RouteDef("qbb6url://app/provider/bbstroy");
        def15.setClazz(BBStoryProvider.class);
        def15.setPriority(0);
        map.put("qbb6url://app/provider/bbstroy", def15);
        // As with the chat provider, the provider settings are applied after the put, on the same
        // def15 object.
        def15.setProvider(true);
        def15.setProviderInitMtd("init");
        def15.addService("getBabyData", "getBabyData");
        def15.addService("sendVideoEditDone", "sendVideoEditDone");
        def15.addService("jumpToTimeline", "jumpToTimeline");
        // From here on in this provider the two strings in a pair can differ, as newActivityDirect
        // paired with createActivity shows, so the first string cannot be derived from the second.
        def15.addService("newActivityDirect", "createActivity");
        def15.addService("jumpToAlbum", "selectPhotosFromCloudAlbum");
        def15.addService("go", "go");
        // The first string is snake_case while the second is camelCase; keep both exactly as
        // written, because nothing in this file converts one form into the other.
        def15.addService("select_photo_from_cloud_album", "selectPhoto");
        def15.addService("pause_bbmusic", "pause");
        // The remaining routes up to the next provider return to the plain four-step pattern with
        // no provider flag.
        RouteDef def16 = new RouteDef("qbb6url://activity/growth/input");
        def16.setClazz(GrowthInputActivity.class);
        def16.setPriority(0);
        map.put("qbb6url://activity/growth/input", def16);
        RouteDef def17 = new RouteDef("qbb6url://app/setting/notify");
        def17.setClazz(AlertAndNotify.class);
        def17.setPriority(0);
        map.put("qbb6url://app/setting/notify", def17);
        RouteDef def18 = new RouteDef("qbb6url://activity/tv/baby/select");
        def18.setClazz(TvLoginBabySelectActivity.class);
        def18.setPriority(0);
        map.put("qbb6url://activity/tv/baby/select", def18);
        RouteDef def19 = new RouteDef("qbb6url://activity/tv/login");
        def19.setClazz(TvLoginActivity.class);
        def19.setPriority(0);
        map.put("qbb6url://activity/tv/login", def19);
        RouteDef def20 = new RouteDef("qbb6url://app/more/collect");
        def20.setClazz(FavoriteItemActivity.class);
        def20.setPriority(0);
        map.put("qbb6url://app/more/collect", def20);
        RouteDef def21 = new RouteDef("qbb6url://activity/litclass/work/detail");
        def21.setClazz(LitClassWorkDetailActivity.class);
        def21.setPriority(0);
        map.put("qbb6url://activity/litclass/work/detail", def21);
        RouteDef def22 = new RouteDef("qbb6url://activity/litclass/notice/detail");
        def22.setClazz(LitClassNoticeDetailActivity.class);
        def22.setPriority(0);
        map.put("qbb6url://activity/litclass/notice/detail", def22);
        RouteDef def23 = new RouteDef("qbb6url://activity/litclass/comment");
        def23.setClazz(LitClassCommentActivity.class);
        def23.setPriority(0);
        map.put("qbb6url://activity/litclass/comment", def23);
        RouteDef def24 = new RouteDef("qbb6url://help");
        def24.setClazz(Help.class);
        def24.setPriority(0);
        map.put("qbb6url://help", def24);
        RouteDef def25 = new RouteDef("qbb6url://baby/invite/send");
        def25.setClazz(SendInvite.class);
        def25.setPriority(0);
        map.put("qbb6url://baby/invite/send", def25);
        RouteDef def26 = new RouteDef("qbb6url://activity/relative/select/list");
        def26.setClazz(RelativeSelectListActivity.class);
        def26.setPriority(0);
        map.put("qbb6url://activity/relative/select/list", def26);
        RouteDef def27 = new RouteDef("qbb6url://activity/baby/add/record");
        def27.setClazz(AddBabyRecorder.class);
        def27.setPriority(0);
        map.put("qbb6url://activity/baby/add/record", def27);
        RouteDef def28 = new RouteDef("qbb6url://activity/comment");
        def28.setClazz(CommentActivity.class);
        def28.setPriority(0);
        map.put("qbb6url://activity/comment", def28);
        RouteDef def29 = new RouteDef("qbb6url://baby/create");
        def29.setClazz(BabyCreateActivity.class);
        def29.setPriority(0);
        map.put("qbb6url://baby/create", def29);
        RouteDef def30 = new RouteDef("qbb6url://activity/accept/invite");
        def30.setClazz(AcceptInvite.class);
        def30.setPriority(0);
        map.put("qbb6url://activity/accept/invite", def30);
        RouteDef def31 = new RouteDef("qbb6url://app/baby/select");
        def31.setClazz(SelectBabyActivity.class);
        def31.setPriority(0);
        map.put("qbb6url://app/baby/select", def31);
        RouteDef def32 = new RouteDef("qbb6url://mall/home");
        def32.setClazz(MallSecondMainActivity.class);
        def32.setPriority(0);
        map.put("qbb6url://mall/home", def32);
        // Third provider, with by far the largest service table; like the other two it is stored
        // before its flag, init method and services are set.
        RouteDef def33 = new RouteDef("qbb6url://app/provider/bt");
        def33.setClazz(BTProvider.class);
        def33.setPriority(0);
        map.put("qbb6url://app/provider/bt", def33);
        def33.setProvider(true);
        def33.setProviderInitMtd("init");
        // go is registered on all three providers, each time with the identical pair "go", "go".
        def33.addService("go", "go");
        def33.addService("postCareDataNotification", "postCareDataNotification");
        def33.addService("uploadDeleteCareData", "uploadDeleteCareData");
        def33.addService("requestEditLocalCareData", "requestEditLocalCareData");
        def33.addService("startPregnantUpload", "startPregnantUpload");
        // Database and page-lifecycle calls are reached through this same table as plain string
        // pairs; since only names are stored, a misspelled second string still compiles and is not
        // caught here.
        def33.addService("onCreateDB", "onCreateDB");
        def33.addService("onUpgradeDB", "onUpgradeDB");
        def33.addService("release", "release");
        def33.addService("checkMallAlarmNotice", "checkMallAlarmNotice");
        // window_focus_changed pairs with pageWindowFocusChanged, one of the pairs in this table
        // whose strings differ; others include deleteActivityByDB with deleteActivityByDb and the
        // snake_case names further down.
        def33.addService("window_focus_changed", "pageWindowFocusChanged");
        def33.addService("pageAttach", "pageAttach");
        def33.addService("pageResume", "pageResume");
        def33.addService("pagePause", "pagePause");
        def33.addService("pageStop", "pageStop");
        def33.addService("pageDestroy", "pageDestroy");
        def33.addService("pageResult", "pageResult");
        def33.addService("checkStoragePermission", "checkStoragePermission");
        def33.addService("showStoragePermissionDlg", "showStoragePermissionDlg");
        def33.addService("saveImageToMediaStore", "saveImageToMediaStore");
        def33.addService("resetUnreadCount", "resetUnreadCount");
        def33.addService("saveServiceIMUsualContact", "saveServiceIMUsualContact");
        def33.addService("sendWebPageMessage", "sendWebPageMessage");
        def33.addService("sendWebPageMessageToWXTimeline", "sendWebPageMessageToWXTimeline");
        def33.addService("sendMinProMessageToWX", "sendMinProMessageToWX");
        def33.addService("shareToCommunity", "shareToCommunity");
        def33.addService("shareToCommunity2", "shareToCommunity2");
        def33.addService("shareToIM", "shareToIM");
        def33.addService("checkAlarm", "checkAlarm");
        def33.addService("addMonitorLog", "addMonitorLog");
        def33.addService("checkNotification", "checkNotification");
        def33.addService("showDialogWhenNotificationOff", "showDialogWhenNotificationOff");
        def33.addService("handleClientConfig", "handleClientConfig");
        def33.addService("resetGrowthTime", "resetGrowthTime");
        def33.addService("requestUserFollow", "requestUserFollow");
        def33.addService("getUserMsgGroup", "getUserMsgGroup");
        def33.addService("toConfirmOrder", "toConfirmOrder");
        def33.addService("addNewActivity", "addNewActivity");
        def33.addService("addNewActivityByDB", "addNewActivityByDB");
        def33.addService("updateActivity", "updateActivity");
        def33.addService("updateActivityByDB", "updateActivityByDB");
        def33.addService("deleteActivity", "deleteActivity");
        // The two strings differ only in letter case at the end, DB against Db; keep them as
        // written, because the pair itself carries no check that the two agree.
        def33.addService("deleteActivityByDB", "deleteActivityByDb");
        def33.addService("getDeleteActPrompt", "getDeleteActPrompt");
        def33.addService("refreshBabyAndLitClassList", "refreshBabyAndLitClassList");
        def33.addService("playVideoFromVideoUtils", "playVideoFromVideoUtils");
        def33.addService("playVideoFromVideoUtilsActivity", "playVideoFromVideoUtilsActivity");
        def33.addService("requestSpecialTemplateList", "requestSpecialTemplateList");
        def33.addService("onSnsActivityResult", "onSnsActivityResult");
        def33.addService("mqttIsConnected", "mqttIsConnected");
        def33.addService("sendAISMqttMsg", "sendAISMqttMsg");
        // This line and the next three pair snake_case first strings with camelCase second
        // strings, and wx_timeline_poster_share maps to a differently worded createPoster2WX, so
        // look up the second string rather than guessing it from the first.
        def33.addService("show_upgrade_app_dialog", "showUpgradeAppDialog");
        def33.addService("is_baby_all_pregnant", "isBabyAllPregnant");
        def33.addService("wx_timeline_poster_share", "createPoster2WX");
        def33.addService("check_support_senders", "checkSupportSenders");
        def33.addService("getCommunityModFlagInfo", "getCommunityModFlagInfo");
        def33.addService("startCameraActivityForMakeMV", "startCameraActivityForMakeMV");
        def33.addService("toChatActivity", "toChatActivity");
        def33.addService("setMovieControllerCommunity", "setMovieControllerCommunity");
        def33.addService("qbb6urlBaoDou", "qbb6urlBaoDou");
        def33.addService("qbb6urlShareMiniPro", "qbb6urlShareMiniPro");
        def33.addService("qbb6urlOpenRecordCalendar", "qbb6urlOpenRecordCalendar");
        def33.addService("qbb6urlOpenTaskListHistory", "qbb6urlOpenTaskListHistory");
        def33.addService("qbb6urlOpenBabyVaccine", "qbb6urlOpenBabyVaccine");
        def33.addService("qbb6urlOpenBabyGrowth", "qbb6urlOpenBabyGrowth");
        def33.addService("qbb6urlOpenTimelineTag", "qbb6urlOpenTimelineTag");
        def33.addService("qbb6urlOpenBBStoryMain", "qbb6urlOpenBBStoryMain");
        def33.addService("qbb6urlOpenBBStoryThemeStore", "qbb6urlOpenBBStoryThemeStore");
        def33.addService("openInvite", "openInvite");
        def33.addService("updateVisitNum", "updateVisitNum");
        // After the large provider the plain pattern resumes; none of the entries from here to the
        // end sets a provider flag or adds services.
        RouteDef def34 = new RouteDef("qbb6url://mall/book/make");
        def34.setClazz(BBBookMakeActivity.class);
        def34.setPriority(0);
        map.put("qbb6url://mall/book/make", def34);
        RouteDef def35 = new RouteDef("qbb6url://app/setting/feedback");
        def35.setClazz(Feedback.class);
        def35.setPriority(0);
        map.put("qbb6url://app/setting/feedback", def35);
        RouteDef def36 = new RouteDef("qbb6url://app/media/pick");
        def36.setClazz(MediaPicker.class);
        def36.setPriority(0);
        map.put("qbb6url://app/media/pick", def36);
        RouteDef def37 = new RouteDef("qbb6url://event/game/create");
        def37.setClazz(EventPostGameCreateActivity.class);
        def37.setPriority(0);
        map.put("qbb6url://event/game/create", def37);
        RouteDef def38 = new RouteDef("qbb6url://baby/add/mult");
        def38.setClazz(AddBabyMult.class);
        def38.setPriority(0);
        map.put("qbb6url://baby/add/mult", def38);
        RouteDef def39 = new RouteDef("qbb6url://baby/relationship/list");
        def39.setClazz(RelationshipList.class);
        def39.setPriority(0);
        map.put("qbb6url://baby/relationship/list", def39);
        RouteDef def40 = new RouteDef("qbb6url://app/cancellation/notice");
        def40.setClazz(CancellationNoticeActivity.class);
        def40.setPriority(0);
        map.put("qbb6url://app/cancellation/notice", def40);
        RouteDef def41 = new RouteDef("qbb6url://app/ad/preview");
        def41.setClazz(AdPreViewActivity.class);
        def41.setPriority(0);
        map.put("qbb6url://app/ad/preview", def41);
        RouteDef def42 = new RouteDef("qbb6url://app/ad/popularize");
        def42.setClazz(AdPopularizeActivity.class);
        def42.setPriority(0);
        map.put("qbb6url://app/ad/popularize", def42);
        RouteDef def43 = new RouteDef("qbb6url://baby/qrcode/focus");
        def43.setClazz(QRCodeBabyInfoActivity.class);
        def43.setPriority(0);
        map.put("qbb6url://baby/qrcode/focus", def43);
        RouteDef def44 = new RouteDef("qbb6url://baby/invite/send/qrcode");
        def44.setClazz(SendInviteQrcodeActivity.class);
        def44.setPriority(0);
        map.put("qbb6url://baby/invite/send/qrcode", def44);
        RouteDef def45 = new RouteDef("qbb6url://baby/list/parent/eva");
        def45.setClazz(ParentingEvaBabyListActivity.class);
        def45.setPriority(0);
        // Last entry; the map now holds the 46 definitions from this method in addition to
        // whatever the base class registered in super.register.
        map.put("qbb6url://baby/list/parent/eva", def45);
    }
}
