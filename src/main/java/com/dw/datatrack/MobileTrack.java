/*
 * Static entry point of the tracking library. init builds the global TrackInfoCfg and a
 * ViewAbilityService, and can hook the service into the application's activity lifecycle. logEvent
 * packs its arguments into a LogInfo and hands it straight to ViewEventProducer. The many
 * monitorView overloads fill absent arguments with null or the global viewable config, and every
 * one of them ends in the ten-argument monitorView, which wraps the view in a ViewTrackObj for the
 * service. cancelMonitor asks the service to drop a view's tracking, and init must run before any
 * overload that reads mGlobalTrackCfg.
 */
package com.dw.datatrack;

import android.app.Application;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dw.datatrack.cfg.TrackInfoCfg;
import com.dw.datatrack.cfg.ViewableCfg;
import com.dw.datatrack.engine.ViewAbilityService;
import com.dw.datatrack.engine.ViewWorker;
import com.dw.datatrack.hit.ViewEventProducer;
import com.dw.datatrack.obj.LogInfo;
import com.dw.datatrack.obj.ViewTrackObj;

import java.util.HashMap;
import java.util.List;

public class MobileTrack {

    /**
     * Created by init and null until then; while it is null, the full monitorView and
     * cancelMonitor do nothing.
     */
    private static ViewAbilityService viewAbilityService;
    /**
     * Global config that ViewAbilityService also reads on its worker threads
     * (autoListenActivityStatus and checkDuplicateLogId). It is null until init runs.
     */
    public static TrackInfoCfg mGlobalTrackCfg;

    /**
     * Same as the three-argument init with logging left off.
     */
    public static void init(@Nullable Application application,
                            @Nullable TrackInfoCfg globalTrackCfg) {
        init(application, globalTrackCfg, false);
    }

    /**
     * Order matters. The config is defaulted and checked before the service is built from its
     * viewAbilityServiceCfg. Automatic lifecycle listening is forced off when no Application is
     * given, so registration is never attempted on null.
     */
    public static void init(@Nullable Application application,
                            @Nullable TrackInfoCfg globalTrackCfg,
                            boolean logOpen) {
        // Logger.enableLog is global. Besides controlling all logging, it decides whether the
        // service's worker tasks catch exceptions or let them escape.
        Logger.enableLog = logOpen;
        if (application != null) {
            ViewWorker.initPowerManager(application.getApplicationContext());
        }
        if (globalTrackCfg != null) {
            mGlobalTrackCfg = globalTrackCfg;
        } else {
            mGlobalTrackCfg = new TrackInfoCfg();
        }
        // The service below is created from the config after this check has run on it.
        TrackInfoCfg.check(mGlobalTrackCfg);
        viewAbilityService = new ViewAbilityService(mGlobalTrackCfg.viewAbilityServiceCfg);

        // Forcing the flag off without an Application keeps the registration below from
        // dereferencing null. It also makes ScanTask scan every activity's tasks without
        // consulting the lifecycle counters.
        if (application == null) {
            mGlobalTrackCfg.viewAbilityServiceCfg.autoListenActivityStatus = false;
        }
        if (mGlobalTrackCfg.viewAbilityServiceCfg.autoListenActivityStatus) {
            application.registerActivityLifecycleCallbacks(viewAbilityService);
        }
    }

    /**
     * Stored in a static field of ViewEventProducer, so it replaces any earlier receiver for all
     * events.
     */
    public static void setLogDataReceiver(ILogDataReceiver logDataReceiver) {
        ViewEventProducer.logDataReceiver = logDataReceiver;
    }

    //log的具体实现部分
    public static void logEvent(@NonNull String customLabel,
                                @NonNull String pageNameId,
                                @NonNull String bhv,
                                @NonNull String logTrackInfo) {
        // Delegates with no extension info and no ad monitor list.
        logEvent(customLabel, pageNameId, bhv, logTrackInfo, null);
    }

    public static void logEvent(@NonNull String customLabel,
                                @NonNull String pageNameId,
                                @NonNull String bhv,
                                @NonNull String logTrackInfo,
                                @Nullable HashMap<String, String> logExtInfo) {
        // Delegates with no ad monitor list.
        logEvent(customLabel, pageNameId, bhv, logTrackInfo, logExtInfo, null);
    }

    /**
     * Builds a one-off LogInfo and passes it to ViewEventProducer.produce at once. This method
     * reads none of the state that init sets, and it leaves isViewMonitor at its default.
     */
    public static void logEvent(@NonNull String customLabel,
                                @NonNull String pageNameId,
                                @NonNull String bhv,
                                @NonNull String logTrackInfo,
                                @Nullable HashMap<String, String> logExtInfo,
                                @Nullable List adMonitorApis) {
        LogInfo logInfo = new LogInfo();
        logInfo.logTrackInfo = logTrackInfo;
        logInfo.customLabel = customLabel;
        logInfo.mPageNameWithId = pageNameId;
        logInfo.mBhv = bhv;
        logInfo.logExtInfo = logExtInfo;
        logInfo.adMonitorApis = adMonitorApis;
        ViewEventProducer.produce(logInfo);
    }

    //monitor的具体实现
    public static void monitorView(@NonNull View view,
                                   @NonNull String customLabel,
                                   @NonNull String pageNameId,
                                   @NonNull String bhv,
                                   @NonNull String logTrackInfo) {
        // The (List) cast selects the overload taking adMonitorApis. A bare null would match the
        // HashMap, Object, ViewableCfg and List overloads alike and not compile. The chain
        // continues through the dependView List overload with the global viewable config and ends
        // in the full monitorView.
        monitorView(view, customLabel, pageNameId, bhv, logTrackInfo, (List) null);
    }

    public static void monitorView(@NonNull View view,
                                   @NonNull String customLabel,
                                   @NonNull String pageNameId,
                                   @NonNull String bhv,
                                   @NonNull String logTrackInfo,
                                   @Nullable Object externalObj) {
        // The cast selects the overload taking a List and externalObj, which supplies the global
        // viewable config.
        monitorView(view, customLabel, pageNameId, bhv, logTrackInfo, (List) null, externalObj);
    }

    public static void monitorView(@NonNull View view,
                                   @NonNull String customLabel,
                                   @NonNull String pageNameId,
                                   @NonNull String bhv,
                                   @NonNull String logTrackInfo,
                                   @Nullable ViewableCfg viewableCfg) {
        // The cast selects the overload taking a List and a ViewableCfg. A null viewableCfg is
        // later replaced by the global one in the full monitorView.
        monitorView(view, customLabel, pageNameId, bhv, logTrackInfo, (List) null, viewableCfg);
    }

    public static void monitorView(@NonNull View view,
                                   @NonNull String customLabel,
                                   @NonNull String pageNameId,
                                   @NonNull String bhv,
                                   @NonNull String logTrackInfo,
                                   @Nullable HashMap<String, String> logExtInfo) {
        // Fills dependView, adMonitorApis and externalObj with null and uses the global viewable
        // config. It reads mGlobalTrackCfg directly, so init must have run.
        monitorView(view, null, customLabel, pageNameId, bhv, logTrackInfo, logExtInfo, null, null, mGlobalTrackCfg.viewableCfg);
    }

    public static void monitorView(@NonNull View view,
                                   @NonNull String customLabel,
                                   @NonNull String pageNameId,
                                   @NonNull String bhv,
                                   @NonNull String logTrackInfo,
                                   @Nullable HashMap<String, String> logExtInfo,
                                   @Nullable Object externalObj) {
        // Same as above, but keeps externalObj.
        monitorView(view, null, customLabel, pageNameId, bhv, logTrackInfo, logExtInfo, null, externalObj, mGlobalTrackCfg.viewableCfg);
    }

    public static void monitorView(@NonNull View view,
                                   @NonNull String customLabel,
                                   @NonNull String pageNameId,
                                   @NonNull String bhv,
                                   @NonNull String logTrackInfo,
                                   @Nullable HashMap<String, String> logExtInfo,
                                   @Nullable ViewableCfg viewableCfg) {
        // Passes the caller's viewableCfg; null still falls back to the global config in the full
        // monitorView.
        monitorView(view, null, customLabel, pageNameId, bhv, logTrackInfo, logExtInfo, null, null, viewableCfg);
    }

    public static void monitorView(@NonNull View view,
                                   @NonNull String customLabel,
                                   @NonNull String pageNameId,
                                   @NonNull String bhv,
                                   @NonNull String logTrackInfo,
                                   @Nullable HashMap<String, String> logExtInfo,
                                   @Nullable Object externalObj,
                                   @Nullable ViewableCfg viewableCfg) {
        // Passes both externalObj and viewableCfg, with dependView and adMonitorApis null.
        monitorView(view, null, customLabel, pageNameId, bhv, logTrackInfo, logExtInfo, null, externalObj, viewableCfg);
    }

    public static void monitorView(@NonNull View view,
                                   @NonNull String customLabel,
                                   @NonNull String pageNameId,
                                   @NonNull String bhv,
                                   @NonNull String logTrackInfo,
                                   @Nullable List adMonitorApis) {
        // Passes dependView as null and adds the global viewable config. This lands on the
        // dependView overload taking a List and a ViewableCfg.
        monitorView(view, null, customLabel, pageNameId, bhv, logTrackInfo, adMonitorApis, mGlobalTrackCfg.viewableCfg);
    }

    public static void monitorView(@NonNull View view,
                                   @NonNull String customLabel,
                                   @NonNull String pageNameId,
                                   @NonNull String bhv,
                                   @NonNull String logTrackInfo,
                                   @Nullable List adMonitorApis,
                                   @Nullable Object externalObj) {
        // Ad monitor list plus externalObj, with no extension info and the global viewable config.
        monitorView(view, null, customLabel, pageNameId, bhv, logTrackInfo, null, adMonitorApis, externalObj, mGlobalTrackCfg.viewableCfg);
    }

    public static void monitorView(@NonNull View view,
                                   @NonNull String customLabel,
                                   @NonNull String pageNameId,
                                   @NonNull String bhv,
                                   @NonNull String logTrackInfo,
                                   @Nullable List adMonitorApis,
                                   @Nullable ViewableCfg viewableCfg) {
        // Ad monitor list plus the caller's viewableCfg, with no extension info or externalObj.
        monitorView(view, null, customLabel, pageNameId, bhv, logTrackInfo, null, adMonitorApis, null, viewableCfg);
    }

    /**
     * From here the overloads take a dependView, which is passed unchanged into the ViewTrackObj.
     * The (List) casts resolve null the same way as above.
     */
    public static void monitorView(@NonNull View view,
                                   @Nullable View dependView,
                                   @NonNull String customLabel,
                                   @NonNull String pageNameId,
                                   @NonNull String bhv,
                                   @NonNull String logTrackInfo) {
        // Chains through the overload taking a List, then the one taking a List and a ViewableCfg,
        // into the full monitorView.
        monitorView(view, dependView, customLabel, pageNameId, bhv, logTrackInfo, (List) null);
    }

    public static void monitorView(@NonNull View view,
                                   @Nullable View dependView,
                                   @NonNull String customLabel,
                                   @NonNull String pageNameId,
                                   @NonNull String bhv,
                                   @NonNull String logTrackInfo,
                                   @Nullable Object externalObj) {
        // Resolves to the dependView overload taking a List and an Object, which adds the global
        // viewable config.
        monitorView(view, dependView, customLabel, pageNameId, bhv, logTrackInfo, (List) null, externalObj);
    }

    public static void monitorView(@NonNull View view,
                                   @Nullable View dependView,
                                   @NonNull String customLabel,
                                   @NonNull String pageNameId,
                                   @NonNull String bhv,
                                   @NonNull String logTrackInfo,
                                   @Nullable ViewableCfg viewableCfg) {
        // Resolves to the dependView overload taking a List and a ViewableCfg.
        monitorView(view, dependView, customLabel, pageNameId, bhv, logTrackInfo, (List) null, viewableCfg);
    }

    public static void monitorView(@NonNull View view,
                                   @Nullable View dependView,
                                   @NonNull String customLabel,
                                   @NonNull String pageNameId,
                                   @NonNull String bhv,
                                   @NonNull String logTrackInfo,
                                   @Nullable HashMap<String, String> logExtInfo) {
        // Extension info only; externalObj is null and the global viewable config is used.
        monitorView(view, dependView, customLabel, pageNameId, bhv, logTrackInfo,
                logExtInfo, null, null, mGlobalTrackCfg.viewableCfg);
    }

    public static void monitorView(@NonNull View view,
                                   @Nullable View dependView,
                                   @NonNull String customLabel,
                                   @NonNull String pageNameId,
                                   @NonNull String bhv,
                                   @NonNull String logTrackInfo,
                                   @Nullable HashMap<String, String> logExtInfo,
                                   @Nullable Object externalObj) {
        // Extension info and externalObj, with the global viewable config.
        monitorView(view, dependView, customLabel, pageNameId, bhv, logTrackInfo,
                logExtInfo, null, externalObj, mGlobalTrackCfg.viewableCfg);
    }

    public static void monitorView(@NonNull View view,
                                   @Nullable View dependView,
                                   @NonNull String customLabel,
                                   @NonNull String pageNameId,
                                   @NonNull String bhv,
                                   @NonNull String logTrackInfo,
                                   @Nullable HashMap<String, String> logExtInfo,
                                   @Nullable ViewableCfg viewableCfg) {
        // Extension info with the caller's viewableCfg and no externalObj.
        monitorView(view, dependView, customLabel, pageNameId, bhv, logTrackInfo,
                logExtInfo, null, null, viewableCfg);
    }

    public static void monitorView(@NonNull View view,
                                   @Nullable View dependView,
                                   @NonNull String customLabel,
                                   @NonNull String pageNameId,
                                   @NonNull String bhv,
                                   @NonNull String logTrackInfo,
                                   @Nullable HashMap<String, String> logExtInfo,
                                   @Nullable Object externalObj,
                                   @Nullable ViewableCfg viewableCfg) {
        // Extension info, externalObj and viewableCfg all passed through, with adMonitorApis null.
        monitorView(view, dependView, customLabel, pageNameId, bhv, logTrackInfo,
                logExtInfo, null, externalObj, viewableCfg);
    }

    public static void monitorView(@NonNull View view,
                                   @Nullable View dependView,
                                   @NonNull String customLabel,
                                   @NonNull String pageNameId,
                                   @NonNull String bhv,
                                   @NonNull String logTrackInfo,
                                   @Nullable List adMonitorApis) {
        // Adds the global viewable config and continues at the overload taking a List and a
        // ViewableCfg.
        monitorView(view, dependView, customLabel, pageNameId, bhv, logTrackInfo,
                adMonitorApis, mGlobalTrackCfg.viewableCfg);
    }

    public static void monitorView(@NonNull View view,
                                   @Nullable View dependView,
                                   @NonNull String customLabel,
                                   @NonNull String pageNameId,
                                   @NonNull String bhv,
                                   @NonNull String logTrackInfo,
                                   @Nullable List adMonitorApis,
                                   @Nullable Object externalObj) {
        // Ad monitor list and externalObj, with extension info null and the global viewable
        // config.
        monitorView(view, dependView, customLabel, pageNameId, bhv, logTrackInfo,
                null, adMonitorApis, externalObj, mGlobalTrackCfg.viewableCfg);
    }

    public static void monitorView(@NonNull View view,
                                   @Nullable View dependView,
                                   @NonNull String customLabel,
                                   @NonNull String pageNameId,
                                   @NonNull String bhv,
                                   @NonNull String logTrackInfo,
                                   @Nullable List adMonitorApis,
                                   @Nullable ViewableCfg viewableCfg) {
        // Ad monitor list and the caller's viewableCfg, with extension info and externalObj null.
        monitorView(view, dependView, customLabel, pageNameId, bhv, logTrackInfo,
                null, adMonitorApis, null, viewableCfg);
    }

    /**
     * Every other monitorView ends here. Without a service, because init has not run, the request
     * is silently dropped. Otherwise the arguments become a LogInfo flagged as a view monitor, and
     * trackView queues the resulting ViewTrackObj for the sync thread, so this returns before
     * tracking is set up.
     */
    public static void monitorView(@NonNull View view,
                                   @Nullable View dependView,
                                   @NonNull String customLabel,
                                   @NonNull String pageNameId,
                                   @NonNull String bhv,
                                   @NonNull String logTrackInfo,
                                   @Nullable HashMap<String, String> logExtInfo,
                                   @Nullable List adMonitorApis,
                                   @Nullable Object externalObj,
                                   @Nullable ViewableCfg viewableCfg) {
        if (viewAbilityService != null) {
            LogInfo logInfo = new LogInfo();
            logInfo.isViewMonitor = true;
            logInfo.customLabel = customLabel;
            logInfo.mPageNameWithId = pageNameId;
            logInfo.mBhv = bhv;
            logInfo.logTrackInfo = logTrackInfo;
            logInfo.logExtInfo = logExtInfo;
            logInfo.adMonitorApis = adMonitorApis;
            logInfo.extraObj = externalObj;

            // Null falls back to mGlobalTrackCfg.viewableCfg, so passing null explicitly gives the
            // same result as the overloads without a viewableCfg.
            ViewableCfg viewableConfig = viewableCfg;
            if(viewableCfg == null){
                viewableConfig = mGlobalTrackCfg.viewableCfg;
            }
            ViewTrackObj trackObj = new ViewTrackObj(view, dependView, viewableConfig, logInfo);
            viewAbilityService.trackView(trackObj);
        }
    }

    /**
     * The request carries only the view. CancelTask looks up the task by the id and activity key
     * this ViewTrackObj reports. The removal runs later on the sync thread, after any track
     * requests queued before it.
     */
    public static void cancelMonitor(@NonNull View view) {
        // Reads the static field once, so the null check and the call use the same instance.
        ViewAbilityService service = viewAbilityService;
        if (service != null) {
            service.cancelTrack(new ViewTrackObj(view, null, null, null));
        }
    }
}
