/*
 * Funnels the app's analytics through one static TrackLog held in trackLog. Typed helpers such as
 * logLifeV3 or logAppMonitor fill in a category, page id, behaviour and an extra-info map, then
 * all pass through logEventV3 or logDev. Setup runs in order: uploadInit or createTrackLog creates
 * the TrackLog, then init starts it and hooks click, download, exposure and back-navigation
 * sources so they report through the same path. Exposure callbacks from MobileTrack can carry
 * several LogCompose entries and ad monitor lists, and each is logged separately. A small timing
 * table measures upload durations keyed by type and a hashed path.
 */
package com.dw.btime.config;

import android.app.Application;
import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.dw.ad.utils.AdMonitor;
import com.dw.aoplog.AopLog;
import com.dw.aoplog.IAopLog;
import com.dw.btime.base_library.base.life.LifeApplication;
import com.dw.btime.base_library.config.FileConfig;
import com.dw.btime.base_library.config.LocalFileData;
import com.dw.btime.base_library.utils.BTLog;
import com.dw.btime.base_library.utils.DWUtils;
import com.dw.btime.base_library.utils.GsonUtil;
import com.dw.btime.config.life.LifeProcessorActivity;
import com.dw.btime.config.life.LifeProcessorFragment;
import com.dw.btime.data.ConfigProvider;
import com.dw.btime.data.DWBTimeSwitcher;
import com.dw.btime.dto.ad.AdTrackApi;
import com.dw.btime.lib_monitor.monitor.flow.FlowUtils;
import com.dw.btime.module.tracklog.QbbDevHitBuilder;
import com.dw.btime.module.tracklog.TrackLog;
import com.dw.btime.module.tracklog.TrackLogDataDelegate;
import com.dw.core.utils.ArrayUtils;
import com.dw.core.utils.MD5Digest;
import com.dw.core.utils.StorageUtils;
import com.dw.core.utils.TimeUtils;
import com.dw.core.utils.download.DownloadUtils;
import com.dw.core.utils.download.OnDownloadActionListener;
import com.dw.datatrack.ILogDataReceiver;
import com.dw.datatrack.MobileTrack;
import com.dw.datatrack.cfg.TrackInfoCfg;
import com.dw.datatrack.cfg.ViewAbilityServiceCfg;
import com.dw.datatrack.cfg.ViewableCfg;
import com.dw.datatrack.obj.LogInfo;
import com.dw.log.back.BackLogMonitor;
import com.dw.log.back.OnBackLogCallback;
import com.dw.log.back.OnLogInfo;
import com.dw.loghub.DebugLogger;
import com.dw.loghub.builder.QbbBaseHitBuilder;
import com.dw.loghub.builder.QbbNetHitBuilder;
import com.dw.loghub.log.OnLogControllerInitialized;
import com.dw.player.component.Traffic;
import com.dw.router.QbbRouter;
import com.google.gson.reflect.TypeToken;

import java.lang.ref.WeakReference;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public class AliAnalytics {


    /**
     * Shared instance with no parent view, so its monitorXxxView calls pass a null parent to
     * monitorView.
     */
    public static final AliAnalytics instance = new AliAnalytics();


    /**
     * Created once by initTrackLog and also published as TrackLog.Instance. Every static logging
     * method checks it for null and does nothing before it exists, so events sent earlier are
     * dropped rather than queued here.
     */
    public static TrackLog trackLog;
    /**
     * Separates a page name from an id inside strings of the form name##id. logDev keeps only the
     * part before it. The back-monitor callback skips strings that start with it, which are
     * strings with an empty page name.
     */
    public final static String ID_DIVIDER = "##";


    /**
     * Creates the TrackLog in upload-only mode and starts it at once. initTrackLog never replaces
     * an existing instance, so if createTrackLog ran first, the flags from that earlier call stay
     * in force.
     */
    public static void uploadInit(Context context) {
        initTrackLog(context, null , null, true);
        if (trackLog != null) {
            trackLog.init(context, DWUtils.DEBUG);
        }
    }


    /**
     * Creates the TrackLog without starting it. init must be called later to run trackLog.init.
     * Only the first of this method and uploadInit has any effect on the construction arguments.
     */
    public static void createTrackLog(Context context, OnLogControllerInitialized listener, TrackLogDataDelegate trackLogDataDelegate) {
        initTrackLog(context, listener, trackLogDataDelegate, false);
    }

    /**
     * Expects the TrackLog to exist already; without it, only the hooks below are installed. Every
     * hook reports through static methods that check trackLog at call time, so events fired before
     * creation are dropped.
     */
    public static void init(Application application, Context context) {
        if (trackLog != null) {
            trackLog.init(context, DWUtils.DEBUG);
        }

        // Every auto-logged click becomes an AppMonitor task with behaviour Click_Auto, attributed
        // to the page found by getPageNameForView.
        AopLog.setAopLogger(new IAopLog() {

            @Override
            public void autoLog(View view) {
                //这里上报点击事件
                String viewPath[] = null;
                try {
                    viewPath = AopLog.getViewPathInfo(view);
                }catch (Exception e) {
                    e.printStackTrace();
                }
                // getViewPathInfo may throw or return null; both cases skip the event. Element 0
                // is always sent as ViewPath, and element 1 as ViewIndex only when it is
                // non-empty.
                if (viewPath == null) {
                    return;
                }
                HashMap<String, String> map = new HashMap<>();
                map.put("ViewPath", viewPath[0]);
                if (!TextUtils.isEmpty(viewPath[1])) {
                    map.put("ViewIndex", viewPath[1]);
                }

                if (trackLog != null) {
                    String pageName = AliAnalytics.getPageNameForView(view);
                    trackLog.pushAutoTask("AppMonitor", pageName, "Click_Auto", map);
                }
            }

        });

        // The object returned by onStart is handed back as the cookie to onResult and onError,
        // which is how a request's hit builder travels from start to finish.
        DownloadUtils.setGlobalDownloadActionListener(new OnDownloadActionListener() {
            @Override
            public Object onStart(String url, String requestTag) {
                // Every download is tagged with request type Download; onResult later uses
                // isDownload to pick the Download or API event type.
                QbbNetHitBuilder builder = new QbbNetHitBuilder(url, requestTag);
                builder.requestStart().property("Network_Request_Type", "Download");
                HitMultiObject hitMultiObject = new HitMultiObject(builder);
                hitMultiObject.isDownload = true;
                return hitMultiObject;
            }

            @Override
            public void onResult(Object cookie, long costTime, String url, int code, int networkStatusCode) {
                // A cookie from another source is ignored, and so is result code -1; neither
                // produces a network event.
                if (!(cookie instanceof HitMultiObject) || code == -1) {
                    return;
                }
                HitMultiObject hitMultiObject = (HitMultiObject) cookie;
                boolean isDownload = hitMultiObject.isDownload;
                if (hitMultiObject.netBuilder != null) {
                    QbbNetHitBuilder builder = hitMultiObject.netBuilder;
                    // Success means code 0. For example, code 200 marks the hit not ok even though
                    // the branch below treats 200 as a download code.
                    builder.ok(code == 0);
                    builder.loadBytes(costTime)
                            .statusCode(networkStatusCode)
                            .property("Url", url)
                            .property("Rc", String.valueOf(code));

                    // File configuration is attached only to downloads that finish with code 200
                    // or 109, and only when FileConfig returns a non-null string.
                    if (isDownload && (code == 200 || code == 109)) {
                        String fileConfig = FileConfig.getFileInfo();
                        if (fileConfig != null) {
                            builder.property("FileConfig", fileConfig);
                        }
                    }
                }
                // The event is sent even if netBuilder is null; logNetworkEvent then passes that
                // null on to trackLog.
                AliAnalytics.logNetworkEvent(hitMultiObject.netBuilder, isDownload ? "Download" : "API", code == 0);
            }

            @Override
            public void onError(Object cookie, String url, String errorEvent) {
                // A cancel reported as "canceled manually" leaves the builder untouched. onError
                // itself sends nothing; it only marks the builder failed and adds error_url and
                // other_info.
                if (!(cookie instanceof HitMultiObject) || "canceled manually".equals(errorEvent)) {
                    return;
                }
                HitMultiObject hitMultiObject = (HitMultiObject) cookie;
                if (hitMultiObject.netBuilder != null) {
                    QbbNetHitBuilder builder = hitMultiObject.netBuilder;
                    builder.ok(false).property("error_url", url).property("other_info", errorEvent);
                }
            }
        });


        // Exposure tracking starts with exactViewCalculate off. Exposure results then come back
        // through the receiver set below.
        TrackInfoCfg trackCfg = new TrackInfoCfg();
        trackCfg.viewAbilityServiceCfg = new ViewAbilityServiceCfg();
        trackCfg.viewAbilityServiceCfg.exactViewCalculate = false;
        MobileTrack.init(application, trackCfg, false);
        MobileTrack.setLogDataReceiver(new ILogDataReceiver() {
            @Override
            public void onReceive(LogInfo logInfo) {
                if (logInfo == null) {
                    return;
                }
                // The main event is logged only when there is track info or a non-empty ext map. A
                // LogInfo carrying only extraObj or ad monitor lists still reaches the later
                // steps.
                if (!TextUtils.isEmpty(logInfo.logTrackInfo) || (logInfo.logExtInfo != null && !logInfo.logExtInfo.isEmpty())) {
                    AliAnalytics.logEventV3(logInfo.customLabel, logInfo.mPageNameWithId, logInfo.mBhv, logInfo.logTrackInfo, logInfo.logExtInfo);
                }

                // Each non-null LogCompose is logged as its own event, reusing the outer label,
                // page and behaviour but with its own track info and ext map. For example, two
                // entries give two extra events on top of the main one.
                if (logInfo.extraObj instanceof ExtraLogObj) {
                    List<LogCompose> infos = ((ExtraLogObj) logInfo.extraObj).infos;
                    if (infos != null) {
                        for (LogCompose logCompose : infos) {
                            if (logCompose != null) {
                                AliAnalytics.logEventV3(logInfo.customLabel, logInfo.mPageNameWithId, logInfo.mBhv, logCompose.logTrackInfo, logCompose.extInfo);
                                // Ad monitor lists go through the router provider's addMonitorLog
                                // with 1, the same value logADTrackApis passes to AdMonitor for
                                // View.
                                if (ArrayUtils.isNotEmpty(logCompose.adTrackApisList)) {
                                    QbbRouter.with().build("qbb6url://app/provider/bt").forProvider()
                                            .callMethod(null, "addMonitorLog", Void.class, application.getApplicationContext(), logCompose.adTrackApisList, 1);
                                }
                            }
                        }
                    }
                }
                if (ArrayUtils.isNotEmpty(logInfo.adMonitorApis)) {
                    QbbRouter.with().build("qbb6url://app/provider/bt").forProvider()
                            .callMethod(null, "addMonitorLog", Void.class, application.getApplicationContext(), logInfo.adMonitorApis, 1);
                }

            }});

        // The switch is read only here. backMonitorOpen records that BackLogMonitor was actually
        // set up, and monitorBackLog checks both.
        if (DWBTimeSwitcher.isBackMonitorOpen() ) {
            BackLogMonitor.init(application, false, 50);
            BackLogMonitor.setCallback(new OnBackLogCallback() {
                @Override
                public void onBackLog(long duration, OnLogInfo logInfo) {
                    if (logInfo == null) {
                        return;
                    }
                    String pageIdStr = logInfo.getBackPageNameWithId();
                    // An id like "##42" has an empty page name and is skipped, and so is an empty
                    // id.
                    if (!TextUtils.isEmpty(pageIdStr) && !pageIdStr.startsWith(AliAnalytics.ID_DIVIDER)) {
                        String trackInfo = logInfo.getBackLogTrackInfo();
                        HashMap<String, String> exInfo = logInfo.getBackExtInfo();
                        // The map is copied so that adding Duration does not write into the map
                        // held by logInfo. For example, duration 1500 adds Duration=1500 and logs
                        // a PageEvent with behaviour Back_Monitor.
                        if (exInfo == null) {
                            exInfo = new HashMap<>();
                        } else {
                            exInfo = new HashMap<>(exInfo);
                        }
                        exInfo.put("Duration", duration + "");
                        AliAnalytics.logEventV3("PageEvent", pageIdStr, "Back_Monitor", trackInfo, exInfo);
                    }
                }
            });
            backMonitorOpen = true;
        }
    }

    /**
     * Creates the TrackLog only when none exists, so repeated calls keep the first instance and
     * its flags.
     */
    private static void initTrackLog(Context context, OnLogControllerInitialized listener, TrackLogDataDelegate trackLogDataDelegate, boolean onlyUploadData) {
        if (trackLog == null) {
            TrackLog.Instance = trackLog = new TrackLog(context, listener, onlyUploadData, DWUtils.DEBUG, trackLogDataDelegate);
        }
    }

    /**
     * Keeps the view weakly so an analytics object kept alive by a callback does not pin the view.
     * A null view leaves viewRef null.
     */
    public AliAnalytics(View view) {
        if (view != null) {
            viewRef = new WeakReference<>(view);
        }
    }

    public AliAnalytics() {
    }

    private WeakReference<View> viewRef;

    /**
     * Returns null when no view was given or the view has been collected; monitorView then gets a
     * null parent.
     */
    private View getView() {
        if (viewRef != null) {
            return viewRef.get();
        }
        return null;
    }

    /**
     * life模块
     */
    public void monitorLifeView(View mView, String id, String bhv) {
        // Every monitorLifeView overload reports under module LifeV3 with this instance's parent
        // view. Missing ext info, ad lists or listener are passed as null.
        monitorLifeView(mView, id, bhv, null, null);
    }

    public void monitorLifeView(View mView, String id, String bhv, HashMap<String, String> extInfo) {
        monitorLifeView(mView, id, bhv, extInfo, null);
    }

    public void monitorLifeView(View mView, String id, String bhv, List<AdTrackApi> adTrackApis) {
        monitorLifeView(mView, id, bhv, null, adTrackApis);
    }

    public void monitorLifeView(View mView, String id, String bhv, HashMap<String, String> extInfo, List<AdTrackApi> adTrackApis, Object exposureListener) {
        monitorView(mView, getView(), "LifeV3", id, bhv, extInfo, exposureListener, adTrackApis);
    }

    public void monitorLifeView(View mView, String id, String bhv, HashMap<String, String> extInfo, List<AdTrackApi> adTrackApis) {
        monitorView(mView, getView(), "LifeV3", id, bhv, extInfo, null, adTrackApis);
    }

    /**
     * Mall模块
     */
    public void monitorMallView(View mView, String id, String bhv) {
        // The monitorMallView overloads report under shoppingV3 and never pass an exposure
        // listener.
        monitorMallView(mView, id, bhv, null, null);
    }

    public void monitorMallView(View mView, String id, String bhv, HashMap<String, String> extInfo) {
        monitorMallView(mView, id, bhv, extInfo, null);
    }

    public void monitorMallView(View mView, String id, String bhv, List<AdTrackApi> adTrackApis) {
        monitorMallView(mView, id, bhv, null, adTrackApis);
    }

    public void monitorMallView(View mView, String id, String bhv, HashMap<String, String> extInfo, List<AdTrackApi> adTrackApis) {
        monitorView(mView, getView(), "shoppingV3", id, bhv, extInfo, adTrackApis);
    }

    /**
     * 活动模块
     */
    public void monitorEventView(View mView, String id, String bhv) {
        // The monitorEventView overloads report under EventV3 with no exposure listener.
        monitorEventView(mView, id, bhv, null, null);
    }

    public void monitorEventView(View mView, String id, String bhv, HashMap<String, String> extInfo) {
        monitorEventView(mView, id, bhv, extInfo, null);
    }

    public void monitorEventView(View mView, String id, String bhv, List<AdTrackApi> adTrackApis) {
        monitorEventView(mView, id, bhv, null, adTrackApis);
    }

    public void monitorEventView(View mView, String id, String bhv, HashMap<String, String> extInfo, List<AdTrackApi> adTrackApis) {
        monitorView(mView, getView(), "EventV3", id, bhv, extInfo, adTrackApis);
    }

    /**
     * 消息模块
     */
    public void monitorMsgView(View mView, String id, String bhv) {
        // The monitorMsgView overloads report under MessageV3. Only the six-argument form lets the
        // caller pass an extra object, which is forwarded as the exposure listener.
        monitorMsgView(mView, id, bhv, null, null);
    }

    public void monitorMsgView(View mView, String id, String bhv, HashMap<String, String> extInfo) {
        monitorMsgView(mView, id, bhv, extInfo, null);
    }

    public void monitorMsgView(View mView, String id, String bhv, List<AdTrackApi> adTrackApis) {
        monitorMsgView(mView, id, bhv, null, adTrackApis);
    }
    public void monitorMsgView(View mView, String id, String bhv, HashMap<String, String> extInfo, List<AdTrackApi> adTrackApis) {
        monitorMsgView(mView, id, bhv, extInfo, null, adTrackApis);
    }
    public void monitorMsgView(View mView, String id, String bhv, HashMap<String, String> extInfo, Object extra,List<AdTrackApi> adTrackApis) {
        monitorView(mView, getView(), "MessageV3", id, bhv, extInfo, extra, adTrackApis);
    }

    /**
     * 育儿页面
     */
    public void monitorParentView(View mView, String id, String bhv) {
        // The cast selects the List overload; a bare null would match both the five-argument
        // List-and-Object form and the HashMap-and-List form.
        monitorParentView(mView, id, bhv, (List<AdTrackApi>) null, null);
    }

    public void monitorParentView(View mView, String id, String bhv, HashMap<String, String> extInfo) {
        monitorParentView(mView, id, bhv, extInfo, null);
    }

    public void monitorParentView(View mView, String id, String bhv, List<AdTrackApi> adTrackApis) {
        monitorParentView(mView, id, bhv, null, null, adTrackApis);
    }

    public void monitorParentView(View mView, String id, String bhv, List<AdTrackApi> adTrackApis, Object exposureListener) {
        monitorParentView(mView, id, bhv, null, exposureListener, adTrackApis);
    }

    public void monitorParentView(View mView, String id, String bhv, HashMap<String, String> extInfo, List<AdTrackApi> adTrackApis) {
        monitorParentView(mView, id, bhv, extInfo, null, adTrackApis);
    }

    public void monitorParentView(View mView, String id, String bhv, HashMap<String, String> extInfo, Object exposureListener , List<AdTrackApi> adTrackApis) {
        monitorView(mView, getView(), "ParentingV3", id, bhv, extInfo, exposureListener, adTrackApis);
    }

    /**
     * 爆米花页面
     */
    public void monitorCommunityView(View mView, String id, String bhv) {
        // The monitorCommunityView overloads report under CommunityV3. Note the argument order of
        // the full form: ad list before listener.
        monitorCommunityView(mView, id, bhv, null, null);
    }

    public void monitorCommunityView(View mView, String id, String bhv, HashMap<String, String> extInfo) {
        monitorCommunityView(mView, id, bhv, extInfo, null);
    }

    public void monitorCommunityView(View mView, String id, String bhv, List<AdTrackApi> adTrackApis) {
        monitorCommunityView(mView, id, bhv, null, adTrackApis);
    }

    public void monitorCommunityView(View mView, String id, String bhv, HashMap<String, String> extInfo, List<AdTrackApi> adTrackApis) {
        monitorCommunityView(mView, id, bhv, extInfo, adTrackApis, null);
    }

    public void monitorCommunityView(View mView, String id, String bhv, HashMap<String, String> extInfo, List<AdTrackApi> adTrackApis, Object exposureListener) {
        monitorView(mView, getView(), "CommunityV3", id, bhv, extInfo, exposureListener, adTrackApis);
    }


    /**
     * The monitorTimelineView overloads report under module ActivityV3, not TimelineV3, which is
     * the category logTimeLineV3 uses.
     */
    public void monitorTimelineView(View mView, String id, String bhv) {
        monitorTimelineView(mView, id, bhv, null, null);
    }

    public void monitorTimelineView(View mView, String id, String bhv, HashMap<String, String> extInfo) {
        monitorTimelineView(mView, id, bhv, extInfo, null);
    }

    public void monitorTimelineView(View mView, String id, String bhv, List<AdTrackApi> adTrackApis) {
        monitorTimelineView(mView, id, bhv, null, adTrackApis);
    }

    public void monitorTimelineView(View mView, String id, String bhv, HashMap<String, String> extInfo, List<AdTrackApi> adTrackApis) {
        monitorView(mView, getView(), "ActivityV3", id, bhv, extInfo, adTrackApis);
    }

    /**
     * The monitorHDView overloads report under module AIV3.
     */
    public void monitorHDView(View mView, String id, String bhv) {
        monitorHDView(mView, id, bhv, null, null);
    }

    public void monitorHDView(View mView, String id, String bhv, HashMap<String, String> extInfo) {
        monitorHDView(mView, id, bhv, extInfo, null);
    }

    public void monitorHDView(View mView, String id, String bhv, List<AdTrackApi> adTrackApis) {
        monitorHDView(mView, id, bhv, null, adTrackApis);
    }

    public void monitorHDView(View mView, String id, String bhv, HashMap<String, String> extInfo, List<AdTrackApi> adTrackApis) {
        monitorHDView(mView, id, bhv, extInfo, null, adTrackApis);
    }

    public void monitorHDView(View mView, String id, String bhv, HashMap<String, String> extInfo, Object exposureListener, List<AdTrackApi> adTrackApis) {
        monitorView(mView, getView(), "AIV3", id, bhv, extInfo, exposureListener, adTrackApis);
    }

    /**
     * The monitorMainTabView overloads report under MainTabV3 with no exposure listener.
     */
    public void monitorMainTabView(View mView, String id, String bhv) {
        monitorMainTabView(mView, id, bhv, null, null);
    }

    public void monitorMainTabView(View mView, String id, String bhv, HashMap<String, String> extInfo) {
        monitorMainTabView(mView, id, bhv, extInfo, null);
    }

    public void monitorMainTabView(View mView, String id, String bhv, List<AdTrackApi> adTrackApis) {
        monitorMainTabView(mView, id, bhv, null, adTrackApis);
    }

    public void monitorMainTabView(View mView, String id, String bhv, HashMap<String, String> extInfo, List<AdTrackApi> adTrackApis) {
        monitorView(mView, getView(), "MainTabV3", id, bhv, extInfo, adTrackApis);
    }

    /**
     * Ad views report under advertisementV3 with the caller's own behaviour, unlike
     * monitorAdScrollBanner, which always uses View.
     */
    public void monitorAdView(View mView, String id, String bhv, HashMap<String, String> extInfo, List<AdTrackApi> adTrackApis) {
        monitorView(mView, getView(), "advertisementV3", id, bhv, extInfo, adTrackApis);
    }

    /**
     * app广告滚动图片上报
     */
    public void monitorAdScrollBanner(View adView, String id, String trackInfo, List<AdTrackApi> trackApiList) {
        monitorAdScrollBanner(adView, id, trackInfo, null, trackApiList);
    }

    /**
     * Returns without monitoring when there is neither track info nor an ad list. An empty but
     * non-null list still goes ahead.
     */
    public void monitorAdScrollBanner(View adView, String id, String trackInfo, HashMap<String, String> extInfo, List<AdTrackApi> trackApiList) {
        if (TextUtils.isEmpty(trackInfo) && trackApiList == null) {
            return;
        }
        if (TrackLog.isMonitorViewOpen) {
            // The config is fetched once, copied and marked dependParent, then cached in a static
            // field shared by every instance. If TrackLog has no config yet, the call is skipped
            // and the next call tries again.
            if (viewableCfg == null) {
                viewableCfg = TrackLog.getViewCfg();
                if (viewableCfg == null) {
                    return;
                }
                viewableCfg = viewableCfg.copy();
                viewableCfg.dependParent = true;
            }
            // Registers the banner with MobileTrack directly, with no parent view and no listener,
            // under advertisementV3 with behaviour View. Results arrive through the receiver
            // installed in init.
            MobileTrack.monitorView(adView, null, "advertisementV3", id, "View", trackInfo, extInfo, trackApiList, null, viewableCfg);
        }
    }


    /**
     * True only after init found the back monitor switch on and set up BackLogMonitor.
     */
    private static boolean backMonitorOpen;
    /**
     * Lazily built copy of TrackLog's view config with dependParent set. It is used only by
     * monitorAdScrollBanner.
     */
    private static ViewableCfg viewableCfg;

    /**
     * The static monitorView overloads forward to TrackLog.monitorView. The forms without a parent
     * view call the TrackLog overload that takes none.
     */
    public static void monitorView(View targetView, String module, String id, String bhv, HashMap<String, String> extInfo, List<AdTrackApi> adTrackApis) {
       monitorView(targetView, module, id, bhv, extInfo, null, adTrackApis);
    }

    public static void monitorView(View targetView, String module, String id, String bhv, HashMap<String, String> extInfo, Object exposureListener, List<AdTrackApi> adTrackApis) {
        TrackLog.monitorView(targetView, module, id, bhv, extInfo, exposureListener, adTrackApis);
    }


    public static void monitorView(View targetView, View parent, String module, String id, String bhv, HashMap<String, String> extInfo, List<AdTrackApi> adTrackApis) {
        monitorView(targetView, parent, module, id, bhv, extInfo, null, adTrackApis);
    }

    public static void monitorView(View targetView, View parent, String module, String id, String bhv, HashMap<String, String> extInfo, Object exposureListener, List<AdTrackApi> adTrackApis) {
        TrackLog.monitorView(targetView, parent, module, id, bhv, extInfo, exposureListener, adTrackApis);
    }

    /**
     * Registers a page's top view for back-navigation timing only when the switch is on now and
     * was also on during init. Null arguments are ignored.
     */
    public static void monitorBackLog(View topView, OnLogInfo logInfo) {
        if (DWBTimeSwitcher.isBackMonitorOpen() && backMonitorOpen) {
            if (topView != null && logInfo != null) {
                BackLogMonitor.monitorContentView(topView, logInfo);
            }
        }

    }


    /**
     * Finds the page name for a clicked view. It starts from the hosting activity's page name and
     * prefers the name of the fragment whose view contains the clicked view. Any other context
     * type yields null.
     */
    private static String getPageNameForView(View view) {
        Context context = view.getContext();
        if (context == null) {
            return null;
        }
        String rootKey = null, fragmentKey = null;
        try {
            if (context instanceof LifeProcessorActivity) {
                LifeProcessorActivity activity = (LifeProcessorActivity) context;
                rootKey = activity.getPageNameWithId();
                // Fragments are checked in manager order and a later match overwrites an earlier
                // one. The exception is a match whose class is LifeFragment, which stops the
                // search, so its name wins.
                List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
                if (ArrayUtils.isNotEmpty(fragments)) {
                    for (Fragment fragment : fragments) {
                        if (!isViewInFragment(view, fragment)) {
                            continue;
                        }
                        if (fragment instanceof LifeProcessorFragment) {
                            fragmentKey = ((LifeProcessorFragment) fragment).getPageNameWithId();
                            if ("LifeFragment".equals(fragment.getClass().getSimpleName())) {
                                break;
                            }
                        }
                    }
                }

            }

        }catch (Exception e) {
            e.printStackTrace();
        }

        // Example: an activity named Home##1 hosting a matching fragment named Feed##7 gives
        // Feed##7. With no matching fragment, or an empty fragment name, Home##1 is returned.
        if (!TextUtils.isEmpty(fragmentKey)) {
            return fragmentKey;
        }

        return rootKey;

    }


    // 向上最多查找50层父View，遇到android.R.id.content时停止
    private static boolean isViewInFragment(View view, Fragment fragment) {
        // Returns false when the fragment or its view is missing, so such fragments never claim a
        // click.
        if (fragment == null) {
            return false;
        }
        View fragmentView = fragment.getView();
        if (fragmentView == null) {
            return false;
        }
        // The walk starts at the clicked view's parent, so a fragment root that was itself clicked
        // does not match. It compares the direct parent plus up to 50 further ancestors, 51 in
        // all.
        View parent = (View) view.getParent();
        int loop = 0;
        do {
            if (parent == fragmentView) {
                return true;
            }
            parent = (View) parent.getParent();
        } while (parent.getId() != android.R.id.content && ++loop <= 50);
        return false;

    }


    /**
     * The page ext-info and user methods below forward to trackLog and do nothing until it exists.
     */
    public static void savePageExtInfo(String id, Map<String, String> extInfo) {
        if (trackLog != null) {
            trackLog.savePageExtInfo(id, extInfo);
        }
    }

    public static void removePageExtInfo(String id) {
        if (trackLog != null) {
            trackLog.removePageExtInfo(id);
        }
    }

    public static void setLogHubUrl(String hubUrl, boolean isTest) {
        if (trackLog != null) {
            trackLog.setLogHubUrl(hubUrl, isTest);
        }
    }

    /**
     * The numeric user id is passed to TrackLog as its decimal string.
     */
    public static void loginUser(long uid) {
        if (trackLog != null) {
            trackLog.loginUser(String.valueOf(uid));
        }
    }

    public static void logoutUser() {
        if (trackLog != null) {
            trackLog.logoutUser();
        }

    }


    /**
     * Before the TrackLog exists, this falls back to the current wall-clock time in milliseconds
     * instead of a sequence number.
     */
    public static long getAliLogNum() {
        if (trackLog != null) {
            return trackLog.getAliLogNum();
        }
        return System.currentTimeMillis();
    }

    public static void resetAliLogNum() {
        if (trackLog != null) {
            trackLog.resetAliLogNum();
        }
    }

    public static void recoverSerialNum(long maxLogNum) {
        if (trackLog != null) {
            trackLog.recoverSerialNum(maxLogNum);
        }
    }


    public static void logNetworkEvent(QbbBaseHitBuilder builder, String type, boolean success) {
        if (trackLog != null) {
            trackLog.logNetworkEvent(builder, type, success);
        }
    }

    /**
     * Every typed logXxxV3 helper funnels into this method. The category, page id, behaviour,
     * track info and ext map are queued unchanged as one task.
     */
    public static void logEventV3(String category, String id, String bhv, String trackInfo,
                                  Map<String, String> extInfo) {
        if (trackLog != null) {
            trackLog.pushTask(category, id, bhv, trackInfo, extInfo);
        }
    }

    /**
     * Bypasses the task queue: the whole ext map is serialised to one JSON string under call_stack
     * and sent as hub event id 1.
     */
    public static void logBuglyCrash(HashMap<String, String> extInfo) {
        if (trackLog != null) {
            QbbBaseHitBuilder builder = new QbbBaseHitBuilder();
            Map<String, String> map = new HashMap<>();
            String grayJson = GsonUtil.createGsonWithoutFormat().toJson(extInfo);
            map.put("call_stack", grayJson);
            builder.eventId("1");
            builder.properties(map);
            trackLog.logHubEvent(builder.build());
        }
    }

    /**
     * ANR reports go through logDev under page Bugly, not through logEventV3.
     */
    public static void logBuglyANR(HashMap<String, String> extInfo) {
        logDev("Bugly", "Bhv_bugly_ANR", extInfo);
    }

    public static void logParentingV3(String id, String bhv, String trackInfo) {
        logEventV3("ParentingV3", id, bhv, trackInfo, (HashMap) null);
    }

    public static void logParentingV3WithoutBhv(String id, String trackInfo) {
        logEventV3("ParentingV3", id, null, trackInfo, (HashMap) null);
    }

    public static void logParentingV3(String id, String bhv, String trackInfo, HashMap<String, String> extInfo) {
        logEventV3("ParentingV3", id, bhv, trackInfo, extInfo);
    }


    public static void logLifeV3(String id, String bhv, String trackInfo, HashMap<String, String> extInfo) {
        logEventV3("LifeV3", id, bhv, trackInfo, extInfo);
    }


    /**
     * Page events without an id are dropped here; the other helpers pass an empty id through.
     */
    public static void logPageEvent(String id, String bhv,String trackInfo, HashMap<String, String> extInfo) {
        if (!TextUtils.isEmpty(id)) {
            logEventV3("PageEvent", id, bhv, trackInfo, extInfo);
        }
    }



    public static void logBbstoryV3(String id, String bhv, String trackInfo, HashMap<String, String> extInfo) {
        logEventV3("BbstoryV3", id, bhv, trackInfo, extInfo);
    }


    /**
     * Page_Open and Page_Close are also echoed to the local debug log with the pageId entry from
     * ext info, so open and close pairs can be matched in logcat.
     */
    public static void logActivityV3(String id, String bhv, String trackInfo, HashMap<String, String> extInfo) {
        if ("Page_Open".equals(bhv) || "Page_Close".equals(bhv) ) {
            BTLog.d("PageOpenClose", "logActivityV3: " + id + " " + bhv + " " + (extInfo == null ? null : extInfo.get("pageId")));
        }
        logEventV3("ActivityV3", id, bhv, trackInfo, extInfo);
    }

    public static void logWebV3(String id, String bhv, String trackInfo, HashMap<String, String> extInfo) {
        logEventV3("Web", id, bhv, trackInfo, extInfo);
    }

    public static void logMallV3(String id, String bhv, String trackInfo) {
        logEventV3("shoppingV3", id, bhv, trackInfo, (HashMap) null);
    }

    public static void logTimeLineV3(String id, String bhv, String trackInfo, Map<String, String> extInfo) {
        logEventV3("TimelineV3", id, bhv, trackInfo, extInfo);
    }

    public static void logMainTabV3(String id, String bhv, String trackInfo, HashMap<String, String> extInfo) {
        logEventV3("MainTabV3", id, bhv, trackInfo, extInfo);
    }

    public static void logMallV3(String id, String bhv, String trackInfo, Map<String, String> extInfo) {
        logEventV3("shoppingV3", id, bhv, trackInfo, extInfo);
    }

    /**
     * 爆米花，朋友圈页面
     */
    public static void logCommunityV3(String id, String bhv, String trackInfo) {
        logEventV3("CommunityV3", id, bhv, trackInfo, (HashMap) null);
    }

    public static void logCommunityV3(String id, String bhv, String trackInfo, HashMap<String, String> extInfo) {
        logEventV3("CommunityV3", id, bhv, trackInfo, extInfo);
    }

    public static void logLoginV3(String id, String bhv, String trackInfo, Map<String, String> extInfo) {
        logEventV3("LoginV3", id, bhv, trackInfo, extInfo);
    }

    public static void logUserMsgV3(String id, String bhv, String trackInfo) {
        logEventV3("MessageV3", id, bhv, trackInfo, (HashMap) null);
    }

    public static void logUserMsgV3WithoutBhv(String id, String trackInfo) {
        logEventV3("MessageV3", id, null, trackInfo, (HashMap) null);
    }

    public static void logUserMsgV3(String id, String bhv, String trackInfo, HashMap<String, String> extInfo) {
        logEventV3("MessageV3", id, bhv, trackInfo, extInfo);
    }

    public static void logPushV3(String id, String bhv, String trackInfo, HashMap<String, String> extInfo) {
        logEventV3("PushV3", id, bhv, trackInfo, extInfo);
    }

    public static void logAdV3(String id, String bhv, String trackInfo) {
        logEventV3("advertisementV3", id, bhv, trackInfo, (HashMap<String, String>) null);
    }

    public static void logAdV3(String id, String bhv, String trackInfo, HashMap<String, String> extInfo) {
        logEventV3("advertisementV3", id, bhv, trackInfo, extInfo);
    }

    /**
     * This four-argument overload fixes the category to EventV3. Calls with four arguments whose
     * first string reads like a category resolve here, so that string becomes the page id instead.
     */
    public static void logEventV3(String id, String bhv, String trackInfo, Map<String, String> extInfo) {
        logEventV3("EventV3", id, bhv, trackInfo, extInfo);
    }

    public static void logLitClassV3(String id, String bhv, String trackInfo, Map<String, String> extInfo) {
        logEventV3("LitClassV3", id, bhv, trackInfo, extInfo);
    }

    public static void logAiV3(String id, String bhv, String trackInfo, HashMap<String, String> extInfo) {
        logEventV3("AIV3", id, bhv, trackInfo, extInfo);
    }

    /**
     * Builds an ext map holding only the non-empty arguments. orientation is also written to State
     * after state, so it wins when both are set. For example, state a with orientation landscape
     * gives State=landscape.
     */
    public static HashMap<String, String> getLogExtInfo(String snsType, String state,
                                                        String searchMode, String keyWords,
                                                        String duration, String pageType, String payType, String orientation) {
        HashMap<String, String> extInfo = new HashMap<>();
        if (!TextUtils.isEmpty(snsType)) {
            extInfo.put("Sns_Type", snsType);
        }
        if (!TextUtils.isEmpty(state)) {
            extInfo.put("State", state);
        }
        if (!TextUtils.isEmpty(searchMode)) {
            extInfo.put("Search_Mode", searchMode);
        }
        if (!TextUtils.isEmpty(keyWords)) {
            extInfo.put("Key_Words", keyWords);
        }
        if (!TextUtils.isEmpty(duration)) {
            extInfo.put("Duration", duration);
        }
        if (!TextUtils.isEmpty(pageType)) {
            extInfo.put("Page_Type", pageType);
        }
        if (!TextUtils.isEmpty(orientation)) {
            extInfo.put("State", orientation);
        }
        if (!TextUtils.isEmpty(payType)) {
            extInfo.put("Mall_PayType", payType);
        }
        return extInfo;
    }

    public static HashMap<String, String> getLoginLogExtInfo(String index, String itemType,
                                                             String duration) {
        HashMap<String, String> extInfo = new HashMap<>();
        if (!TextUtils.isEmpty(index)) {
            extInfo.put("Index", index);
        }
        if (!TextUtils.isEmpty(itemType)) {
            extInfo.put("Item_Type", itemType);
        }
        if (!TextUtils.isEmpty(duration)) {
            extInfo.put("Duration", duration);
        }
        return extInfo;
    }

    /**
     * index is stored under Class_Id and classId under Card_Id.
     */
    public static HashMap<String, String> getLitClassExtInfo(String index, String classId) {
        HashMap<String, String> extInfo = new HashMap<>();
        if (!TextUtils.isEmpty(index)) {
            extInfo.put("Class_Id", index);
        }
        if (!TextUtils.isEmpty(classId)) {
            extInfo.put("Card_Id", classId);
        }
        return extInfo;
    }

    public static HashMap<String, String> getPregnantLogExtInfo(String itemType) {
        HashMap<String, String> extInfo = new HashMap<>();
        if (!TextUtils.isEmpty(itemType)) {
            extInfo.put("Item_Type", itemType);
        }
        return extInfo;
    }

    public static HashMap<String, String> getMenuExtInfo(String x, String y) {
        HashMap<String, String> extInfo = new HashMap<>();
        if (!TextUtils.isEmpty(x)) {
            extInfo.put("X", x);
        }
        if (!TextUtils.isEmpty(y)) {
            extInfo.put("Y", y);
        }
        return extInfo;
    }


    public static HashMap<String, String> getH5LogExtInfo(String duration, String url) {
        HashMap<String, String> extInfo = new HashMap<>();
        if (!TextUtils.isEmpty(duration)) {
            extInfo.put("Duration", duration);
        }
        if (!TextUtils.isEmpty(url)) {
            extInfo.put("Url", url);
        }
        return extInfo;
    }


    public static HashMap<String, String> getTimeLineTipExtInfo(String tipId, String type) {
        HashMap<String, String> extInfo = new HashMap<>();
        if (!TextUtils.isEmpty(tipId)) {
            extInfo.put("tipId", tipId);
        }
        if (!TextUtils.isEmpty(type)) {
            extInfo.put("Type", type);
        }
        return extInfo;
    }



    public static HashMap<String, String> getPushLogExtInfo(String key, String where, String nid) {
        HashMap<String, String> extInfo = new HashMap<>();
        if (!TextUtils.isEmpty(key)) {
            extInfo.put("Type", key);
        }
        return extInfo;
    }

    public static HashMap<String, String> getOpenHomeExtInfo(String state) {
        HashMap<String, String> extInfo = new HashMap<>();
        if (!TextUtils.isEmpty(state)) {
            extInfo.put("Type", state);
        }
        return extInfo;
    }

    /**
     * pageId is stored as Type and source as State. Red_Count is added only for a positive count,
     * so 0 or a negative count leaves it out.
     */
    public static HashMap<String, String> getTabExtInfo(String pageId, String source, String index, int red) {
        HashMap<String, String> extInfo = new HashMap<>();
        if (!TextUtils.isEmpty(pageId)) {
            extInfo.put("Type", pageId);
        }
        if (!TextUtils.isEmpty(source)) {
            extInfo.put("State", source);
        }
        if (!TextUtils.isEmpty(index)) {
            extInfo.put("Index", index);
        }
        if (red > 0) {
            extInfo.put("Red_Count", String.valueOf(red));
        }
        return extInfo;
    }


    /**
     * Stops the log service inside TrackLog; trackLog itself stays set.
     */
    public static void unInitLogService() {
        if (trackLog != null) {
            trackLog.unInitLogService();
        }
    }


    public static void clearAllLog() {
        if (trackLog != null) {
            trackLog.clearAllLog();
        }
    }

    public static HashMap<String, String> getBbstoryShareLogExtInfo(String snsType, String type) {
        HashMap<String, String> extInfo = new HashMap<>();
        if (!TextUtils.isEmpty(snsType)) {
            extInfo.put("Sns_Type", snsType);
        }
        if (!TextUtils.isEmpty(type)) {
            extInfo.put("Type", type);
        }
        return extInfo;
    }


    public static void logNetworkEvent(QbbBaseHitBuilder builder) {
        if (trackLog != null) {
            trackLog.logNetworkEvent(builder);
        }
    }

    public static void logHubEvent(Map<String, String> event) {
        if (trackLog != null) {
            trackLog.logHubEvent(event);
        }
    }

    /**
     * Cookie passed between the download listener callbacks; it carries the hit builder and
     * whether the request was a download.
     */
    public static class HitMultiObject{
        QbbNetHitBuilder netBuilder;

        boolean isDownload;

        HitMultiObject(QbbNetHitBuilder builder) {
            netBuilder = builder;
        }
    }



    /**
     * Maps a key built by buildUploadKey to the elapsedRealtime value when the upload started.
     * Hashtable synchronises each call, but a get followed by remove in getUploadCost is not
     * atomic as a pair.
     */
    private static Hashtable<String, Long> uploadStartTimes = new Hashtable<>(4);
    /**
     * Public switch read by logFileUploadStep; while it is false, step events are not sent.
     */
    public static boolean isUploadStepLogOpen = false;

    /**
     * Recording the same type and path again overwrites the earlier start time.
     */
    public static void recordStartUpload(long type, String md5) {
        if (uploadStartTimes != null) {
            String key = buildUploadKey(type, md5);
            uploadStartTimes.put(key, SystemClock.elapsedRealtime());
        }
    }


    /**
     * Returns elapsed milliseconds since recordStartUpload and removes the entry, so each start is
     * measured once. For example, a start at 10000 and a call at 12500 give 2500; a second call,
     * or one with no start recorded, gives 0.
     */
    public static long getUploadCost(long type, String md5) {
        if (uploadStartTimes != null) {
            String key = buildUploadKey(type, md5);
            Long startTime = uploadStartTimes.get(key);
            uploadStartTimes.remove(key);
            if (startTime != null) {
                long cost = SystemClock.elapsedRealtime() - startTime;
                return cost;
            }
        }
        return  0;
    }

    public static void clearCost() {
        if (uploadStartTimes != null) {
            uploadStartTimes.clear();
        }
    }

    /**
     * Example: type 3 with a path gives "3_" followed by the hash. An empty path makes generateMD5
     * return null, so the key becomes "3_null".
     */
    private static String buildUploadKey(long type, String md5) {
        return type + "_" + generateMD5(md5);
    }

    /**
     * Hashes the input with the token from getTokenNew appended, through MD5Digest.md5crypt. The
     * same path can therefore give a different value for a different token. Returns null for empty
     * input or when the algorithm is unavailable.
     */
    public static String generateMD5(String string) {
        if (TextUtils.isEmpty(string)) {
            return null;
        }
        try {
            MD5Digest md5Digest = new MD5Digest();
            return md5Digest.md5crypt(string + ConfigProvider.getInstance().getLaunchSp().getTokenNew());
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        }

    }

    /**
     * Four arguments select the EventV3 overload, so ActivityUploader is the page id and
     * RequestActEdit the behaviour. logDeleteActTempFile works the same way.
     */
    public static void logEditActivity(String actInfo) {
        HashMap<String, String> map = new HashMap<>();
        map.put("ActInfo", actInfo);
        logEventV3("ActivityUploader", "RequestActEdit", null, map);
    }

    public static void logDeleteActTempFile(String tempPath) {
        HashMap<String, String> map = new HashMap<>();
        map.put("tempPath", tempPath);
        logEventV3("ActivityUploader", "RequestActDelete", null, map);
    }

    /**
     * The caller's pageName becomes the page id under category EventV3, with RequestActAdd as the
     * behaviour.
     */
    public static void logAddActivityInfo(String pageName, String actInfo, String fileListInfo) {
        HashMap<String, String> map = new HashMap<>();
        map.put("ActInfo", actInfo);
        map.put("fileListInfo", fileListInfo);
        logEventV3(pageName, "RequestActAdd", null, map);
    }

    /**
     * 从回收站获取文件的结果
     * @param md5 文件的md5
     * @param isSuccess 是否成功
     * @param path 文件路径
     */
    public static void logRecycleBinMD5(String md5, boolean isSuccess, String path) {
        // Recycle-bin results go through logDev, with the behaviour chosen by success:
        // RecycleBinGet_Success or RecycleBinGet_Failed.
        HashMap<String, String> map = new HashMap<>();
        map.put("md5", md5);
        map.put("path", path);
        logDev("ActivityUploader", isSuccess ? "RecycleBinGet_Success" : "RecycleBinGet_Failed",map);
    }

    /**
     * 文件复制到回收站失败
     * @param path 文件路径
     * @param recycleBinPath recycleBinPath
     * @param ret 返回码
     */
    public static void logRecycleBinCopyFailed(String path,String recycleBinPath, int ret) {
        HashMap<String, String> map = new HashMap<>();
        map.put("path", path);
        map.put("ret", String.valueOf(ret));
        map.put("recycleBinPath", recycleBinPath);
        logDev("ActivityUploader", "RecycleBinCopy_Failed",map);
    }

    /**
     * 文件复制到回收站成功
     * @param path 文件路径
     * @param recycleBinPath recycleBinPath
     */
    public static void logRecycleBinCopySuccess(String path,String recycleBinPath) {
        HashMap<String, String> map = new HashMap<>();
        map.put("path", path);
        map.put("recycleBinPath", recycleBinPath);
        logDev("ActivityUploader", "RecycleBinCopy_Success",map);
    }

    public enum FarmType{
        UNKNOWN,
        ACTIVITY,
        COMMUNITY,
        IM
    }

    /**
     * The upload start, cancel and success helpers log under EventV3 with page id Qbb_Timeline. An
     * empty path returns early, and MD5 is the token-salted hash of the path.
     */
    public static void logFileUploadStart(String filePath, String actType, AliAnalytics.FarmType type) {
        if (TextUtils.isEmpty(filePath)) {
            return;
        }
        HashMap<String, String> map = new HashMap<>();
        map.put("MD5",  generateMD5(filePath));
        map.put("File", filePath);
        map.put("FileType", actType);
        logEventV3("Qbb_Timeline", "File_Upload_Start", null, map);
    }

    public static void logFileUploadCancel(LocalFileData localFileData) {
        if (localFileData == null) {
            return;
        }
        HashMap<String, String> map = new HashMap<>();
        map.put("localFileData", localFileData.toString());
        String srcFilePath = localFileData.getSrcFilePath();
        map.put("MD5",  generateMD5(srcFilePath));
        map.put("File", srcFilePath);
        map.put("FileType", localFileData.getActType());
        logEventV3("Qbb_Timeline", "File_Upload_Cancel", null, map);
    }

    /**
     * Duration is sent as given, for example a value from getUploadCost. The uploadTag overload of
     * this method adds isLarge=true.
     */
    public static void logFileUploadSuccess(String filePath, String actType, long fid, String server, long duration, AliAnalytics.FarmType type) {
        if (TextUtils.isEmpty(filePath)) {
            return;
        }
        HashMap<String, String> map = new HashMap<>();
        map.put("MD5",  generateMD5(filePath));
        map.put("File", filePath);
        map.put("FileType", actType);
        map.put("Fid", String.valueOf(fid));
        map.put("Server", server);
        map.put("Duration", duration + "");
        logEventV3("Qbb_Timeline", "File_Upload_Success", null, map);
    }

    /**
     * Passing -1 as block size means BlockSize is left out of the event, since it is added only
     * when positive.
     */
    public static void logFileUploadError(LocalFileData localFileData, long fid, String server, int rc, String step, AliAnalytics.FarmType type) {
        logFileUploadError(localFileData, fid, -1, server, rc, step, type);
    }

    public static void logFileUploadError(LocalFileData localFileData, long fid, long uploadBlockSize,String server, int rc, String step, AliAnalytics.FarmType type) {
        logFileUploadError(localFileData, fid, uploadBlockSize, server, rc, step, (HashMap<String, String>) null, type);
    }

    public static void logFileUploadError(LocalFileData localFileData, long fid, long uploadBlockSize,String server, int rc, String step, HashMap<String, String> extInfo, AliAnalytics.FarmType type) {
        logFileUploadError(localFileData, fid, uploadBlockSize, server, rc, step, extInfo, type, false);
    }

    /**
     * The caller's ext info is copied first, so fixed keys such as Rc or Step overwrite entries
     * with the same names.
     */
    public static void logFileUploadError(LocalFileData localFileData, long fid, long uploadBlockSize, String server, int rc, String step, HashMap<String, String> extInfo, AliAnalytics.FarmType type, boolean isUseMemory) {
        if (localFileData == null) {
            return;
        }
        HashMap<String, String> map = new HashMap<>();
        if (extInfo != null) {
            map.putAll(extInfo);
        }
        map.put("localFileData", localFileData.toString());
        String srcFilePath = localFileData.getSrcFilePath();
        map.put("MD5",  generateMD5(srcFilePath));
        map.put("File", srcFilePath);
        map.put("UseMemory", isUseMemory + "");
        map.put("Type", localFileData.getActType());
        if (uploadBlockSize > 0) {
            map.put("BlockSize", uploadBlockSize + "");
        }
        map.put("Fid", String.valueOf(fid));
        map.put("Server", server);
        map.put("Rc", String.valueOf(rc));
        map.put("Step", step);
        try {
            // Free storage is converted from bytes to whole megabytes. For example, 5368709120
            // bytes gives 5120MB. Any exception from StorageUtils just leaves the entry out.
            long value = StorageUtils.getSDAvailableStore() / 1024 / 1024;
            if (value >= 0) {
                map.put("Available Storage", value + "MB");
            }
        } catch (Exception e) {
        }
        logEventV3("Qbb_Timeline", "File_Upload_Error", null, map);
    }

    public static void logFileUploadSuccess(String filePath, String actType, String uploadTag, String server, long duration, AliAnalytics.FarmType type) {
        if (TextUtils.isEmpty(filePath)) {
            return;
        }
        HashMap<String, String> map = new HashMap<>();
        map.put("MD5",  generateMD5(filePath));
        map.put("File", filePath);
        map.put("FileType", actType);
        map.put("uploadTag", uploadTag);
        map.put("Server", server);
        map.put("Duration", duration + "");
        map.put("isLarge", "true");
        logEventV3("Qbb_Timeline", "File_Upload_Success", null, map);
    }

    public static void logFileUploadError(LocalFileData localFileData, String uploadTag, String server, int rc, String step, AliAnalytics.FarmType type) {
        logFileUploadError(localFileData, uploadTag, -1, server, rc, step, type);
    }
    public static void logFileUploadError(LocalFileData localFileData, String uploadTag, long uploadBlockSize, String server, int rc, String step, AliAnalytics.FarmType type) {
        logFileUploadError(localFileData, uploadTag, uploadBlockSize, server, rc, step, (HashMap<String, String>) null, type);
    }

    public static void logFileUploadError(LocalFileData localFileData, String uploadTag, long uploadBlockSize,String server, int rc, String step, HashMap<String, String> extInfo, AliAnalytics.FarmType type) {
        logFileUploadError(localFileData, uploadTag, uploadBlockSize, server, rc, step, extInfo, type, false);
    }
    /**
     * Same as the fid-based error event, but it sends uploadTag instead of Fid and adds
     * isLarge=true.
     */
    public static void logFileUploadError(LocalFileData localFileData, String uploadTag, long uploadBlockSize, String server, int rc, String step, HashMap<String, String> extInfo, AliAnalytics.FarmType type, boolean isUseMemory) {
        if (localFileData == null) {
            return;
        }
        HashMap<String, String> map = new HashMap<>();
        if (extInfo != null) {
            map.putAll(extInfo);
        }
        map.put("localFileData", localFileData.toString());
        String srcFilePath = localFileData.getSrcFilePath();
        map.put("MD5",  generateMD5(srcFilePath));
        map.put("File", srcFilePath);
        map.put("isLarge", "true");
        map.put("UseMemory", isUseMemory + "");
        map.put("Type", localFileData.getActType());
        if (uploadBlockSize > 0) {
            map.put("BlockSize", uploadBlockSize + "");
        }
        map.put("uploadTag", uploadTag);
        map.put("Server", server);
        map.put("Rc", String.valueOf(rc));
        map.put("Step", step);
        try {
            long value = StorageUtils.getSDAvailableStore() / 1024 / 1024;
            if (value >= 0) {
                map.put("Available Storage", value + "MB");
            }
        } catch (Exception e) {
        }
        logEventV3("Qbb_Timeline", "File_Upload_Error", null, map);
    }

    public static void logGalleryVideoNoTransCode(LocalFileData localFileData) {
        if (localFileData == null) {
            return;
        }
        HashMap<String, String> map = new HashMap<>();
        String pathInfo = localFileData.getSrcFilePath();
        map.put("MD5", generateMD5(pathInfo));
        map.put("srcPath", pathInfo);
        String bhv = "Bhv_GalleryVideoNoTransCode";
        // The match is case-sensitive, so only paths containing exactly WeiXin get the _WX
        // behaviour.
        if (!TextUtils.isEmpty(pathInfo) && pathInfo.contains("WeiXin")) {
            bhv = "Bhv_GalleryVideoNoTransCode_WX";
        }
        logEventV3("ActivityUploader", bhv, null, map);
    }

    /**
     * Each known step name, matched case-insensitively, is given a number from 1 to 10 in pipeline
     * order, for example Convert_start 1 and BlockEnd_end 10. An unknown step is still logged, but
     * with no value entry.
     */
    public static void logFileUploadStep (LocalFileData lf, String step) {
        if (!isUploadStepLogOpen) {
            return;
        }
        if (lf == null) {
            return;
        }
        HashMap<String, String> map = new HashMap<>();
        map.put("MD5", generateMD5(lf.getSrcFilePath()));
        map.put("FileType", lf.getActType());
        map.put("Step", step);

        if ("Convert_start".equalsIgnoreCase(step)) {
            map.put("value", "1");
        } else if ("Convert_end".equalsIgnoreCase(step)) {
            map.put("value", "2");
        } else if ("GetFid_start".equalsIgnoreCase(step)) {
            map.put("value", "3");
        } else if ("GetFid_end".equalsIgnoreCase(step)) {
            map.put("value", "4");
        } else if ("Split_start".equalsIgnoreCase(step)) {
            map.put("value", "5");
        } else if ("Split_end".equalsIgnoreCase(step)) {
            map.put("value", "6");
        } else if ("BlockUpload_start".equalsIgnoreCase(step)) {
            map.put("value", "7");
        } else if ("BlockUpload_end".equalsIgnoreCase(step)) {
            map.put("value", "8");
        } else if ("BlockEnd_start".equalsIgnoreCase(step)) {
            map.put("value", "9");
        } else if ("BlockEnd_end".equalsIgnoreCase(step)) {
            map.put("value", "10");
        }

        logEventV3("Qbb_Timeline", "File_Upload_Step", null, map);
    }

    public static void logAppMonitor(String bhv, String id) {
        logEventV3("AppMonitor", id, bhv, null, (HashMap<String, String>) null);
    }

    public static void logVideoInfo(HashMap<String, String> info) {
        logDev("AppMonitor", "VideoTranscodeFormatDescription", info);
    }

    public static void logAppMonitor(String bhv, String id, HashMap<String, String> extInfo) {
        logEventV3("AppMonitor", id, bhv, null, extInfo);
    }

    /**
     * A size above 1024 switches the behaviour to Bhv_Clear_Cache. For example, 2048 gives
     * Bhv_Clear_Cache while exactly 1024 stays Bhv_Cache_Size.
     */
    public static void logCacheFileSize(float cacheFileSize) {
        HashMap<String, String> extInfo = new HashMap<>();
        extInfo.put("cacheFileSize", String.valueOf(cacheFileSize));
        String bhv = "Bhv_Cache_Size";
        if (cacheFileSize > 1024) {
            bhv = "Bhv_Clear_Cache";
        }
        logAppMonitor(bhv, "Page_cacheFileSize", extInfo);
    }

    public static void logVideoTraffic(Traffic videoTraffic, long time) {
        if (videoTraffic == null) {
            return;
        }
        HashMap<String, String> extInfo = new HashMap<>();
        extInfo.put("Flow_Day", String.valueOf(time));
        extInfo.put("Video_Traffic_Normal", String.valueOf(videoTraffic.normalSize));
        extInfo.put("Video_Traffic_Auto", String.valueOf(videoTraffic.autoSize));
        logAppMonitor("Bhv_Video_Traffic", "Video_Traffic", extInfo);
    }

    public static void logVideoEnter(boolean enter, String url) {
        HashMap<String, String> extInfo = new HashMap<>();
        extInfo.put("url", url);
        extInfo.put("VideoEnter", enter ? "1" : "0");
        logAppMonitor("Bhv_Video_Enter", "Page_Video_Play", extInfo);
    }

    public static void logVideoSplitError(HashMap<String, String> extInfo) {
        logDev("Page_Trans_Video", "Bhv_Trans_Video", extInfo);
    }

    /**
     * Type is added only when non-empty. The overload with rc always adds Rc, even when it is 0.
     */
    public static void logAppMonitor(String bhv, String id, String type) {
        HashMap<String, String> extInfo = new HashMap<>();
        if (!TextUtils.isEmpty(type)) {
            extInfo.put("Type", type);
        }
        logEventV3("AppMonitor", id, bhv, null, extInfo);
    }

    public static void logAppMonitor(String bhv, String id, String type, int rc) {
        HashMap<String, String> extInfo = new HashMap<>();
        if (!TextUtils.isEmpty(type)) {
            extInfo.put("Type", type);
        }
        extInfo.put("Rc", String.valueOf(rc));
        logEventV3("AppMonitor", id, bhv, null, extInfo);
    }

    /**
     * Four arguments select the EventV3 overload: the page id is Page_AppMonitor and the behaviour
     * is the bhv argument, which is also repeated as Bhv_Type.
     */
    public static void logAppAliveTime(String bhv, String type, long time) {
        HashMap<String, String> extInfo = new HashMap<>();
        extInfo.put("Bhv_Type", bhv);
        extInfo.put("Type", type);
        extInfo.put("Alive_Time", String.valueOf(time));
        logEventV3("Page_AppMonitor", bhv, null, extInfo);
    }

    /**
     * A non-positive time is ignored. The day range comes from TimeUtils for that time, and
     * Request holds transmitted bytes while Response holds received bytes for Wi-Fi and mobile.
     * Any exception cancels the whole event.
     */
    public static void logAppYesterdayFlow(Context context, long time) {
        if (time <= 0) {
            return;
        }
        try {
            long startTime = TimeUtils.getCurrentStartTime(time);
            long endTime = TimeUtils.getCurrentEndTime(time);
            long uidSummaryReceivedBytesWifi = FlowUtils.getCurrentUidSummaryReceivedBytesWifi(context, startTime, endTime);
            long uidSummaryTransmittedBytesWifi = FlowUtils.getCurrentUidSummaryTransmittedBytesWifi(context, startTime, endTime);
            long uidSummaryReceivedBytes = FlowUtils.getCurrentUidSummaryReceivedBytesMobile(context, startTime, endTime);
            long uidSummaryTransmittedBytes = FlowUtils.getCurrentUidSummaryTransmittedBytesMobile(context, startTime, endTime);
            HashMap<String, String> extInfo = new HashMap<>();
            extInfo.put("wifi_Request", String.valueOf(uidSummaryTransmittedBytesWifi));
            extInfo.put("wifi_Response", String.valueOf(uidSummaryReceivedBytesWifi));
            extInfo.put("mobile_Request", String.valueOf(uidSummaryTransmittedBytes));
            extInfo.put("mobile_Response", String.valueOf(uidSummaryReceivedBytes));
            extInfo.put("Flow_Day", String.valueOf(time));
            logEventV3("Page_AppMonitor", "App_Network_Traffic", null, extInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void logIMServiceMsgCount(int count, long givenTime) {
        HashMap<String, String> extInfo = new HashMap<>();
        extInfo.put("count", String.valueOf(count));
        extInfo.put("givenTime", String.valueOf(givenTime));
        logEventV3("Page_AppMonitor", "IM_Service_Msg", null, extInfo);
    }

    public static void logActivityUploadV3(String bhv, HashMap<String, String> extInfo) {
        logEventV3("act_upload", "Page_Activity_Upload", bhv, null, extInfo);
    }

    public static void logAdTrackApiV3(String bhv, HashMap<String, String> extInfo) {
        logEventV3("AppMonitor", "Page_AppMonitor", bhv, null, extInfo);
    }

    public static void logLocationClick(String id, String info, String bhv, String keywords, int index) {
        HashMap<String, String> extInfo = new HashMap<>();
        extInfo.put("location_poi_id", info);
        extInfo.put("location_type_code", bhv);
        if (!TextUtils.isEmpty(keywords)) {
            extInfo.put("Key_Words", keywords);
        }
        extInfo.put("Index", String.valueOf(index));
        logEventV3("AppMonitor", id, "location_click", null, extInfo);
    }

    public static void logLocationSearch(String id, String info) {
        HashMap<String, String> extInfo = new HashMap<>();
        extInfo.put("Key_Words", info);
        logEventV3("AppMonitor", id, "location_search", null, extInfo);
    }


    /**
     * Sends a dev hit straight to the hub, bypassing the task queue used by logEventV3. Example:
     * id Home##12 is sent as page Home, while ##12 is sent as an empty page.
     */
    public static void logDev(String id, String bhv, Map<String, String> extInfo) {
        if (trackLog != null) {
            QbbDevHitBuilder builder = new QbbDevHitBuilder();
            if (!TextUtils.isEmpty(id)) {
                String[] pageArr = id.split(AliAnalytics.ID_DIVIDER);
                if (pageArr.length >= 1) {
                    id = pageArr[0];
                }
            }
            builder.eventPage(id);
            builder.bhv(bhv)
                    .extInfo(extInfo);
            DebugLogger.i("AliAnalytics", "logDev bhv : " + bhv + ", page : " + id +", extInfo: " + (extInfo == null ? null : extInfo.toString()));
            trackLog.logHubEvent(builder.build());
        }
    }

    /**
     * context falls back to the application instance. The JSON list is parsed and sent to
     * AdMonitor with 1 for View and 2 for Click, matched case-insensitively. Any other type sends
     * nothing, and parse errors are swallowed.
     */
    public static void logADTrackApis(Context context, String adTrackApis, String type) {
        if (TextUtils.isEmpty(adTrackApis) || TextUtils.isEmpty(type)) {
            return;
        }
        if (context == null) {
            context = LifeApplication.instance;
        }
        try {
            List<AdTrackApi> trackApiList = GsonUtil.createSimpleGson().fromJson(adTrackApis, new TypeToken<List<AdTrackApi>>(){}.getType());
            if ("View".equalsIgnoreCase(type)) {
                AdMonitor.addMonitorLog(context, trackApiList, 1);
            } else if ("Click".equalsIgnoreCase(type)) {
                AdMonitor.addMonitorLog(context, trackApiList, 2);
            }
        }catch (Exception e) {
        }
    }

    public static void logVEWaterMark(String info) {
        HashMap<String, String> map = new HashMap<>(1);
        map.put("Info", info);
        logDev("VE_WaterMark", "Bhv_VE_WaterMark", map);
    }

    /**
     * One extra exposure record. The receiver in init logs its track info and ext map as a
     * separate event and forwards its ad list to addMonitorLog. extInfo is set after construction.
     */
    public static class LogCompose {
        public LogCompose(String trackInfo, List<AdTrackApi> adTrackApis) {
            logTrackInfo = trackInfo;
            adTrackApisList = adTrackApis;
        }
        public String logTrackInfo;
        public List<AdTrackApi> adTrackApisList;
        public HashMap<String, String> extInfo;

        public void setExtInfo(HashMap<String, String> extInfo) {
            this.extInfo = extInfo;
        }
    }

    /**
     * Attached to a LogInfo's extraObj so one exposure can emit several events.
     */
    public static class ExtraLogObj {
        public List<LogCompose> infos;

        public static ExtraLogObj create(LogCompose... infos) {
            ExtraLogObj obj = new ExtraLogObj();
            // With no entries, infos stays null and the receiver skips it. Otherwise the list is a
            // fixed-size view of the varargs array.
            if (infos != null && infos.length > 0) {
                obj.infos = Arrays.asList(infos);
            }
            return obj;
        }
    }

}
