/*
 * Runs the app's startup screen: it shows a privacy consent panel and a permission notice when the
 * app's init helper requires them, reads any deep link or share extras from the launching intent,
 * and asks for missing storage and phone-state permissions. Control then passes through
 * startLaunch and scheduleEnterMain, which can hold the screen open while a start-page ad may
 * appear. The screen leaves either when a delayed handler message fires or when an ad-skip
 * broadcast arrives. proceedOnce lets only the first of these reach gotoNextPage, which opens the
 * cancellation status, login or main tab screen and finishes this activity.
 */
package com.dw.btime;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.LocaleList;
import android.os.Message;
import android.os.SystemClock;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewStub;
import android.webkit.WebSettings;
import android.widget.TextView;

import com.dw.ad.utils.AdHelper;
import com.dw.baby.mgr.BabyDataMgr;
import com.dw.btime.base_library.helper.BTInitExecutor;
import com.dw.btime.base_library.permission.PermissionObj;
import com.dw.btime.base_library.permission.PermissionTool;
import com.dw.btime.base_library.utils.BTLog;
import com.dw.btime.base_library.utils.BTScreenUtils;
import com.dw.btime.cancellation.CancellationStatusActivity;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.config.helper.ConfigSp;
import com.dw.btime.config.item.UpdateVersionItem;
import com.dw.btime.config.life.LifeProcessorActivity;
import com.dw.btime.config.utils.BTDeviceInfoUtils;
import com.dw.btime.config.utils.bturl.BTUrl;
import com.dw.btime.data.ConfigProvider;
import com.dw.btime.data.LanguageConfig;
import com.dw.btime.engine.AdScreenMgr;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.BabyMgr;
import com.dw.btime.engine.CommonMgr;
import com.dw.btime.engine.Config;
import com.dw.btime.engine.ConfigHandler;
import com.dw.btime.engine.LaunchSp;
import com.dw.btime.engine.TempVar;
import com.dw.btime.engine.handler.BTHandler;
import com.dw.btime.engine.handler.BTMessage;
import com.dw.btime.engine.handler.HandlerCallback;
import com.dw.btime.login.LoginActivity;
import com.dw.btime.util.ApiCacheConfig;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.BtimeSwitcher;
import com.dw.core.utils.BTMessageLooper;
import com.dw.core.utils.ViewUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Permission results arrive through PermissionTool.PermissionCallbacks. Both the all-granted and
 * the denied callbacks continue the launch, so a refused permission never stops the app from
 * starting.
 */
public class Launcher extends LifeProcessorActivity implements PermissionTool.PermissionCallbacks {
    /**
     * 是否是App被系统杀死后启动，初始值要true，在逻辑中设置为false
     */
    public static boolean isFromKillProcess = true;

    @Override
    public void initWindow() {
        // Do nothing
    }

    /**
     * The message code the handler waits for. Once it arrives, the minimum stay on the launcher is
     * over.
     */
    public static final int LAUNCHER_FINISH = 256;
    /**
     * The minimum stay in milliseconds. scheduleEnterMain overwrites it with the switcher's ad
     * wait time whenever an ad must be awaited, and because it is static, the new value carries
     * over to later launcher instances in the same process.
     */
    public static int MSG_DELAY = 1500;
    private int screenWidth;
    private int screenHeight;
    private long launchStartTime;
    /**
     * These are kept as fields so that checkWriteStoragePermission can recheck the write-storage
     * entry after the request has been denied. They stay null when the permissions were asked on
     * an earlier launch.
     */
    private PermissionObj writeStoragePermission, readStoragePermission, readPhoneStatePermission;
    private boolean fromUrl = false;
    private boolean isLogout = false;
    /**
     * Holds the request id of the baby and class list refresh started by gotoNextPage. Zero means
     * nothing is pending, and the list response listener ignores any other id.
     */
    private int pendingRequestId = 0;
    List<PermissionObj> permissionObjs = new ArrayList<>();
    private View rootView;
    /**
     * True while the privacy or permission panel is visible. onBackPressed checks it to ignore the
     * back key.
     */
    private boolean dialogShowing = false;

    /**
     * Ends the minimum stay. It unregisters the ad-skip listener first, so a skip message arriving
     * later cannot start the flow again, then hands over to proceedOnce.
     */
    private BTHandler handler = new BTHandler(this,new HandlerCallback() {
        @Override
        public boolean handleCallback(BTMessage msg) {
            if (msg.what == LAUNCHER_FINISH) {
                BTLog.i("AdScreen", "1.5s delay finished");
                unregisterMessageReceiver(delayMessageListener);
                proceedOnce();
            }
            return true;
        }
    });

    /**
     * Handles the ad-skip broadcast, which cuts the wait short. It clears the start-page flag,
     * removes any pending LAUNCHER_FINISH message, and then moves on. The unregister is posted to
     * the UI thread because receivers are registered from there.
     */
    private BTMessageLooper.OnMessageListener delayMessageListener = new BTMessageLooper.OnMessageListener() {
        @Override
        public void onMessage(Message msg) {
            BTEngine.singleton().getAdScreenMgr().setInRealStartPageProcess(false);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    unregisterMessageReceiver(delayMessageListener);
                }
            });
            if(handler != null){
                handler.removeMessages(LAUNCHER_FINISH);
            }
            // If the delayed message has already run, launched is set, and proceedOnce returns at
            // once.
            proceedOnce();
        }
    };

    @Override
    public String getPageName() {
        return "Origin";
    }

    /**
     * Guard flag for proceedOnce. It stays true for the rest of the activity's life.
     */
    private boolean launched = false;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The timestamp is taken only on the first start of the process, so later launches do not
        // overwrite the cold-start measurement.
        if (MyApplication.isFirstStart) {
            PerformanceVariable.launch_resume_start_time = SystemClock.elapsedRealtime();
        }

        long startTime = SystemClock.elapsedRealtime();
        super.onCreate(savedInstanceState);
        // The locale is applied before setContentView, so the layout inflated below resolves its
        // strings in the chosen language.
        if (!BTEngine.singleton().getSpMgr().getLanguageOldSetting()) {
            //国际化
            setAppLocale(this, LanguageConfig.getLocaleFromLang(LanguageConfig.mCurrentLang));
        }
        screenWidth = BTScreenUtils.getScreenWidth(this);
        screenHeight = BTScreenUtils.getScreenHeight(this);

        // 缓存系统默认的UserAgent
        if (TextUtils.isEmpty(BTEngine.singleton().getConfigHandler().getUserAgent())) {
            // Error is caught as well as Exception, so a missing or broken WebView cannot stop
            // startup. In that case the user agent just stays uncached and the check runs again on
            // the next launch.
            try {
                String userAgent = WebSettings.getDefaultUserAgent(BTEngine.singleton().getContext());
                BTEngine.singleton().getConfigHandler().setUserAgent(userAgent);
            } catch (Exception | Error e) {
                // something wrong
            }
        }

        BTEngine engine = BTEngine.singleton();

        setContentView(R.layout.launcher_guide);
        rootView = findViewById(R.id.root_view);
        BTViewUtils.setOnTouchListenerReturnTrue(rootView);
        // TempVar.isFromLogin ends up as the inverse of the current login state.
        if(!engine.isLogin()){
            TempVar.isFromLogin = true;
        }else {
            TempVar.isFromLogin = false;
        }

        if (permissionObjs == null) {
            permissionObjs = new ArrayList<>();
        } else {
            permissionObjs.clear();
        }
        // The permission list is built only until startLaunch records that the phone-state
        // permission was asked. Both storage entries share the same extra-info map.
        if (!engine.getConfigHandler().hasAskPhoneStatePermission()) {
            HashMap<String, Object> info = new HashMap<>();
            info.put("key_suffix", getString(R.string.storage_des));
            writeStoragePermission = new PermissionObj(Manifest.permission.WRITE_EXTERNAL_STORAGE, getString(R.string.storage_des));
            writeStoragePermission.setExtInfo(info);
            permissionObjs.add(writeStoragePermission);

            readStoragePermission = new PermissionObj(Manifest.permission.READ_EXTERNAL_STORAGE, getString(R.string.storage_des));
            readStoragePermission.setExtInfo(info);
            permissionObjs.add(readStoragePermission);

            readPhoneStatePermission = new PermissionObj(Manifest.permission.READ_PHONE_STATE, getString(R.string.phone_state_des));
            permissionObjs.add(readPhoneStatePermission);
        }
        // Afterwards only entries still needing a grant remain. A null result is treated
        // everywhere below as nothing to request.
        permissionObjs = PermissionTool.checkPermissions(this, permissionObjs);


        // The privacy panel comes first, and only when the helper requires it and it was never
        // accepted. Otherwise the permission notice is shown if permissions are missing and the
        // helper requires it. In every other case the intent is handled at once.
        if (APPInitHelper.getInstance().checkLauncherPrivacyAndPermissionDialog()
                && !BTEngine.singleton().getSpMgr().getLauncherPrivacyDialogShowed()) {
            showPrivacyDialog();
        } else {
            if (permissionObjs == null) {
                if (APPInitHelper.getInstance().checkLauncherPrivacyAndPermissionDialog()) {
                    APPInitHelper.getInstance().initPart2();
                }
                handleLaunchIntent();
            } else {
                if (APPInitHelper.getInstance().checkLauncherPrivacyAndPermissionDialog()) {
                    showPermissionDialog();
                } else {
                    handleLaunchIntent();
                }
            }
        }
        if (MyApplication.isFirstStart) {
            // Measures only the time spent in this onCreate. The logged Duration adds the
            // application onCreate cost to it. For example, 180 ms here plus 320 ms there gives
            // 500.
            PerformanceVariable.launch_resume_time = SystemClock.elapsedRealtime() - startTime;
            HashMap<String, String> pageArgs = new HashMap<>(1);
            pageArgs.put("Type", "1");
            AliAnalytics.logPageEvent(getPageNameWithId(), "App_Foreground", null, pageArgs);

            HashMap<String, String> arg = new HashMap<>();
            arg.put("Duration", String.valueOf(PerformanceVariable.launch_resume_time + PerformanceVariable.application_onCreate_cost_time));
            AliAnalytics.logEventV3("Origin", "application_to_launcher_timer", null, arg);
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
    }

    /**
     * Every requested permission was granted, so the normal launch path continues.
     */
    @Override
    public void onPermissionsAllGranted(int requestCode, List<String> perms) {
        startLaunch();
    }

    /**
     * A denial still continues the launch. Before that it logs whether write storage in particular
     * is still missing.
     */
    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms, boolean isAllDenied) {
        checkWriteStoragePermission();
        startLaunch();
    }

    /**
     * Rebuilds the list with only the write-storage entry and rechecks it. If that entry is still
     * in the returned list, the denial is logged. This replaces the permissionObjs field with the
     * recheck result, and any failure is swallowed so that startLaunch still runs.
     */
    private void checkWriteStoragePermission() {
        try {
            if (permissionObjs == null) {
                permissionObjs = new ArrayList<>();
            } else {
                permissionObjs.clear();
            }
            if (writeStoragePermission != null) {
                permissionObjs.add(writeStoragePermission);
            }
            permissionObjs = PermissionTool.checkPermissions(this, permissionObjs);
            if (permissionObjs != null) {
                if (writeStoragePermission != null) {
                    if (permissionObjs.contains(writeStoragePermission)) {
                        AliAnalytics.logDev(getPageName(), "Bhv_Write_Permission_Denied", null);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        CommonMgr commonMgr = BTEngine.singleton().getCommonMgr();
        commonMgr.setNeedReportWhenAppPause(true);
        // Runs on every resume, not only the first. It arms the pause report and reports the
        // resume to CommonMgr.
        commonMgr.reportAppResume(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the raw result to PermissionTool, which calls back into onPermissionsAllGranted or
        // onPermissionsDenied on this activity.
        PermissionTool.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * Called once permissions are settled. It marks the phone-state prompt as done, so later
     * launches skip building the permission list. It then authenticates or logs version state,
     * schedules the next page, and enables ad screens for logged-in users.
     */
    private void startLaunch() {
        {
            final BTEngine engine = BTEngine.singleton();
            final Config config = BTEngine.singleton().getConfig();
            final ConfigHandler configHandler = BTEngine.singleton().getConfigHandler();
            // Set before anything else, so even a launch that finishes early will not prompt for
            // these permissions again.
            configHandler.setAskPhoneStatePermission(true);
            final boolean login = engine.isLogin();
            if (!engine.isAuth()) {
                engine.doAuth();
            } else if (login) {
                BTInitExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        if (!ApiCacheConfig.isUpdateVersionExpired()) {
                            UpdateVersionItem updateVersionItem = engine.getConfig().getUpdateVersionItem();
                            if (updateVersionItem != null) {
                                // The flag is 0 when the server's last version code is higher than
                                // the installed one, and 1 otherwise. For example, server 120 with
                                // local 118 logs Update=0.
                                int isLatestVer = updateVersionItem.getLastVersionCode() > BTEngine.singleton().getConfigHandler().getVersionCode() ? 0 : 1;
                                HashMap<String, String> args = new HashMap<>();
                                args.put("Update", "" + isLatestVer);
                                AliAnalytics.logEventV3("Custom_Event", "Origin", "App_Foreground", null, args);
                            }
                        }
                    }
                });
            }
            // 已登录时请求用户隐私协议的更新
            requestPrivacyPolicyIfNeeded(login);
            // A logout launch passes false, so it never waits. When no delay applies, proceedOnce
            // runs synchronously in here and the activity is already finishing when the steps
            // below run, but they still execute.
            scheduleEnterMain(!isLogout);
            if (login) {
                config.setLaunched(true);
                AdScreenMgr asMgr = BTEngine.singleton().getAdScreenMgr();
                AdHelper.getInstance().setAdScreenLaunchIntent(1001, true);
                asMgr.setAdScreenCanLaunch(1001, true);
                asMgr.setAdScreenCanLaunch(1004, true);
                asMgr.setAdScreenCanLaunch(1003, true);
                asMgr.setAdScreenCanLaunch(1002, true);
                asMgr.setAdScreenCanLaunch(1005, true);
            }
            // Records the first launch time only once. Any stored value above zero is kept.
            if (configHandler.getFirstEnterAppTime() <= 0) {
                configHandler.setFirstEnterAppTime(System.currentTimeMillis());
            }

            MyApplication.instance.registerNetWorkChangeReceiver();
        }
    }

    /**
     * 需要等待开屏广告时，延迟MSG_DELAY毫秒后再进入下一页
     *
     * @param canDelay 是否允许延迟
     */
    private void scheduleEnterMain(boolean canDelay) {
        // Only when an ad must be awaited does the wait time come from BtimeSwitcher. Otherwise
        // the current MSG_DELAY is used.
        if (BTEngine.singleton().getAdScreenMgr().isNeedWaitStartPageAd()) {
            MSG_DELAY = BtimeSwitcher.getLaunchWaitAdTime();
            BTLog.i("AdScreen", "Launcher will delay 1.5s");
        }
        long currTime = SystemClock.elapsedRealtime();
        // Only the part of the wait not already used by dialogs or intent handling is delayed,
        // measured from launchStartTime. For example, with MSG_DELAY 1500 and 400 ms already
        // passed, the message is sent after 1100 ms. At 1500 ms or more, or with no handler or no
        // delay allowed, the flow goes on at once.
        if (currTime - launchStartTime < MSG_DELAY && handler != null&&canDelay) {
            handler.sendEmptyMessageDelayed(LAUNCHER_FINISH, MSG_DELAY - (currTime - launchStartTime));
        } else {
            proceedOnce();
        }
    }

    @Override
    public void onRegisterMessageReceiver() {
        // The ad-skip receiver can end the wait early. The handler unregisters it when the wait
        // ends normally.
        registerMessageReceiver("ad_wait_skip_delay",
                delayMessageListener);
        registerMessageReceiver("/baby/and/litclass/list/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                int requestId = msg.getData().getInt("requestId", 0);
                // The id is compared with pendingRequestId, so only the refresh started by
                // gotoNextPage reacts. Calling gotoNextPage with false skips the bid check, so the
                // same refresh is not requested again.
                if (pendingRequestId != 0 && pendingRequestId == requestId) {
                    hideBTWaittingDialog();
                    gotoNextPage(false);
                }
            }
        });
        registerMessageReceiver("ssl_error_cause_local_time_wrong_msg", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                CommonUI.showTipInfo(Launcher.this, R.string.str_ssl_error_cause_local_time_wrong);
            }
        });
    }

    /**
     * 已登录时请求一次用户隐私协议的更新
     *
     * @param login 是否登陆
     */
    private void requestPrivacyPolicyIfNeeded(boolean login) {
        // The policy check is requested only when the switcher asks for it, the user is logged in,
        // and this process has not requested it yet.
        if (BtimeSwitcher.isNeedRequestPolicyUpgrade()) {
            if (!login) {
                //未登陆，不请求政策更新
                return;
            }
            // 进程内只请求一次
            if (!isFromKillProcess) {
                return;
            }
            isFromKillProcess = false;
            BTEngine.singleton().getCommonMgr().requestCheckPrivacyPolicy();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Removing the pending message and nulling the handler stops the delayed LAUNCHER_FINISH
        // from running against a destroyed activity. scheduleEnterMain checks for null before
        // using it.
        if (handler != null) {
            handler.removeMessages(LAUNCHER_FINISH);
            handler.removeCallbacksAndMessages();
            handler = null;
        }
    }

    @Override
    public void onBackPressed() {
        if (dialogShowing) {
            // 对话框显示时，点返回键不退出
            return;
        }
        super.onBackPressed();
    }

    // 避免多次触发进入下一页
    private void proceedOnce() {
        // Both the handler timeout and the ad-skip broadcast end here, so without this flag the
        // next page could be opened twice.
        if (launched)
            return;
        launched = true;
        gotoNextPage(true);
    }

    /**
     * fromDelay is true on the normal path and false on the retry after the baby list refresh. On
     * the normal path a timeline deep link can pause here to load a baby that is not yet in local
     * data.
     */
    private void gotoNextPage(boolean fromDelay) {
        reportSimStatus();
        BTEngine engine = BTEngine.singleton();
        engine.getConfigHandler().isGuideUpdated(screenWidth, screenHeight);
        boolean login = engine.isLogin();
        boolean cancellationing=BTEngine.singleton().getUserMgr().isCancellationing();
        // A pending account cancellation wins over the login check, so such a user sees the
        // cancellation status screen even while logged in.
        if (!login || cancellationing) {
            if(cancellationing){
                CancellationStatusActivity.open(this, BTEngine.singleton().getSpMgr().getCancellationDate());
            }else{
                Intent intent = new Intent(this, LoginActivity.class);
                intent.putExtra("is_logout", isLogout);
                intent.putExtra("from_url", fromUrl);
                if (fromUrl) {
                    // For deep-link launches an existing login screen is brought forward instead
                    // of stacking a new one.
                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                }
                startActivity(intent);
            }
        } else {
            // Reads the link saved by handleLaunchIntent. A missing or non-numeric bid makes
            // Long.valueOf throw, the exception is caught, and bid stays 0, so the check is
            // skipped.
            if (fromDelay && fromUrl) {
                long bid = 0;
                String url = ConfigSp.getInstance().getQbb6Url();
                if (!TextUtils.isEmpty(url)) {
                    BTUrl btUrl = BTUrl.parser(url);
                    if (btUrl != null && btUrl.is2Timeline()) {
                        try {
                            bid = Long.valueOf(btUrl.mParams.get("bid"));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                if (bid > 0) {
                    BabyMgr babyMgr = BTEngine.singleton().getBabyMgr();
                    if (BabyDataMgr.getInstance().getBaby(bid) == null) {
                        // Returns without finishing. The waiting dialog stays until the list
                        // response with this request id calls gotoNextPage(false).
                        pendingRequestId =babyMgr.refreshBabyAndLitClassList();
                        showBTWaittingDialog(false);
                        return;
                    }
                }
            }
            PerformanceVariable.to_main_tab_direct = true;
            Intent intent = new Intent(this, MainHomeTabActivity.class);
            intent.putExtra("from_url", fromUrl);
            // CLEAR_TOP drops any screens above an existing main tab. A deep-link launch adds
            // NEW_TASK as well.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            if (fromUrl) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            try {
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Runs on every path that was not paused for a baby refresh, so the launcher never stays
        // under the next screen.
        finishWithFade();
    }

    /**
     * A ViewStub can be inflated only once, so the panel is built a single time per activity. If
     * the root view is missing, no panel appears and the launch does not go on from here.
     */
    private void showPrivacyDialog() {
        if (rootView == null) {
            return;
        }
        ViewStub viewStub = rootView.findViewById(R.id.privacy_view);
        View view = viewStub.inflate();
        View.OnClickListener clickListener = clickView -> {
            onPrivacyAgreed(view, clickView);
        };
        view.findViewById(R.id.positive).setOnClickListener(ViewUtils.createInternalClickListener(clickListener));
        view.findViewById(R.id.negative).setOnClickListener(clickView -> {
            onPrivacyRejected(clickView);
        });
        String content3 = getResources().getString(R.string.str_launcher_privacy_dialog_content3);
        String keyWord = getResources().getString(R.string.str_launcher_privacy_dialog_content_key);
        SpannableString spannableString = new SpannableString(content3);
        // If the key word is missing, indexOf returns -1 and no link is added. For example,
        // content "Read the Policy" with key "Policy" gives start 9 and end 15.
        int contentStart = content3.indexOf(keyWord);
        int contentEnd = contentStart + keyWord.length();
        if (contentStart >= 0) {
            spannableString.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    Intent intent = new Intent(Launcher.this, PrivacyWebActivity.class);
                    startActivity(intent);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setColor(getResources().getColor(R.color.text_link));
                    ds.setUnderlineText(false);
                }
            }, contentStart, contentEnd, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        }

        TextView content3_tv = view.findViewById(R.id.content3);
        content3_tv.setText(spannableString);
        // The ClickableSpan reacts to taps only with LinkMovementMethod set. The transparent
        // highlight hides the tap background.
        content3_tv.setMovementMethod(LinkMovementMethod.getInstance());
        content3_tv.setHighlightColor(getResources().getColor(android.R.color.transparent));
        BTViewUtils.setViewVisible(view);
        dialogShowing = true;
    }

    private void onPrivacyAgreed(View dialog, View view) {
        // Saving the flag keeps the onCreate check from showing this panel on later launches.
        BTEngine.singleton().getSpMgr().setLauncherPrivacyDialogShowed();
        BTViewUtils.setViewGone(dialog);
        dialogShowing = false;
        continueAfterPrivacy();
    }

    /**
     * Finishing without going on leaves the app unstarted until the user opens it again and
     * accepts.
     */
    private void onPrivacyRejected(View view) {
        finish();
    }

    /**
     * Like the privacy panel, it can be inflated only once, and only its confirm button continues
     * the launch.
     */
    private void showPermissionDialog() {
        if (rootView == null) {
            return;
        }
        ViewStub viewStub = rootView.findViewById(R.id.permission_view);
        View view = viewStub.inflate();
        View.OnClickListener clickListener = clickView -> {
            onPermissionConfirmed(view, clickView);
        };
        view.findViewById(R.id.confirm).setOnClickListener(ViewUtils.createInternalClickListener(clickListener));
        BTViewUtils.setViewVisible(view);
        dialogShowing = true;
    }

    private void onPermissionConfirmed(View dialog, View view) {
        // The second init step runs only after the user has acknowledged the permission notice,
        // before the intent is handled and the permission request is posted.
        APPInitHelper.getInstance().initPart2();
        BTViewUtils.setViewGone(dialog);
        handleLaunchIntent();
        dialogShowing = false;
    }

    /**
     * Reached only after the privacy panel, which itself requires the helper check. So when
     * permissions are missing, the notice is shown without checking again.
     */
    private void continueAfterPrivacy() {
        if (permissionObjs == null) {
            if (APPInitHelper.getInstance().checkLauncherPrivacyAndPermissionDialog()) {
                APPInitHelper.getInstance().initPart2();
            }
            handleLaunchIntent();
        } else {
            showPermissionDialog();
        }
    }

    /**
     * Posting delays the system permission request until the current call, such as onCreate or a
     * click handler, has returned.
     */
    private void postPermissionRequest() {
        handler.post(() -> {
            requestAppPermissions();
        });
    }

    private void requestAppPermissions() {
        // Results come back through onRequestPermissionsResult, which routes them to the callbacks
        // above.
        PermissionTool.requestPermissions(Launcher.this, 0xffdf, permissionObjs);
    }

    private void handleLaunchIntent() {
        // The count is raised on each launch and reset to 0 after 5000 ms. It stays raised only
        // when the process ends before the reset runs.
        incrementCrashCount();

        // The minimum stay in scheduleEnterMain is measured from this point, so time spent in the
        // consent panels does not count.
        launchStartTime = SystemClock.elapsedRealtime();
        BTEngine engine = BTEngine.singleton();
        engine.getAdScreenMgr().prepareAdData();

        {
            Intent i = getIntent();
            if (i != null) {
                isLogout = i.getBooleanExtra("is_logout", false);
                Uri uri = i.getData();
                if (uri != null) {
                    fromUrl = true;
                    // A diwandqbb6 link only marks the launch as from a URL. dwqbb6 links open at
                    // once. dwqbb6v2 links open at once only for invites and are otherwise saved
                    // for gotoNextPage. Any other scheme is read as invis ids.
                    if (!"diwandqbb6".equals(uri.getScheme())) {
                        if ("dwqbb6".equals(uri.getScheme())) {
                            try {
                                // Drops the first nine characters of the URI string and parses
                                // what remains as a BTUrl.
                                String url = uri.toString().substring(9, uri.toString().length()).trim();
                                BTUrl btUrl = BTUrl.parser(url);
                                if (btUrl != null) {
                                    HashMap<String, String> args = new HashMap<>(2);
                                    String fromType = null;
                                    if (btUrl.mParams != null) {
                                        fromType = btUrl.mParams.get("fromType");
                                    }
                                    args.put("fromType", fromType);
                                    args.put("toUrl", url);
                                    AliAnalytics.logEventV3(getPageNameWithId(), "App_Foreground", null, args);
                                    btUrl.startIntent(this, null, this.getPageNameWithId(), null);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else if ("dwqbb6v2".equals(uri.getScheme())) {
                            try {
                                // Replaces the dwqbb6v2 text with qbb6url before parsing, and both
                                // the log and the saved value use this rewritten form.
                                String url = uri.toString().replace("dwqbb6v2", "qbb6url");
                                BTUrl btUrl = BTUrl.parser(url);
                                if (btUrl != null) {
                                    HashMap<String, String> args = new HashMap<>(2);
                                    String fromType = null;
                                    if (btUrl.mParams != null) {
                                        fromType = btUrl.mParams.get("fromType");
                                    }
                                    args.put("fromType", fromType);
                                    args.put("toUrl", url);
                                    AliAnalytics.logEventV3(getPageNameWithId(), "App_Foreground", null, args);
                                    if (btUrl.isInvite()) {
                                        btUrl.startIntent(this, null, this.getPageNameWithId(), null);
                                    } else {
                                        // 保存解析出来的url，稍后处理
                                        ConfigSp.getInstance().setQbb6Url(url);
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            String str = uri.toString();
                            // For example, "abc:123" gives "123" as the invis ids. "abc" or "abc:"
                            // gives a single element, because split drops trailing empty parts, so
                            // fromUrl is reset to false.
                            String[] strs = str.split(":");
                            if (strs.length > 1) {
                                Config config = engine.getConfig();
                                config.setInvisIds(strs[1]);
                            } else {
                                fromUrl = false;
                            }
                        }
                    }
                } else {
                    // The WeChat URL extra is read only when the intent has no data URI.
                    String url = i.getStringExtra("weixin_open_url");
                    if (!TextUtils.isEmpty(url)) {
                        fromUrl = true;
                        ConfigSp.getInstance().setQbb6Url(url);
                    }
                }
                // Unlike the URL extra, this is read whether or not a data URI was present.
                String invis = i.getStringExtra("weixin_invis");
                if (!TextUtils.isEmpty(invis)) {
                    fromUrl = true;
                    Config config = engine.getConfig();
                    config.setInvisIds(invis);
                }

            }
        }

        // A plain launch into a task that already has other activities just closes this one.
        // Deep-link and logout launches always continue.
        if (!fromUrl && !isLogout && !isTaskRoot()) {
            //如果不是taskroot，直接finish
            finish();
        } else {
            // With nothing to request, the launch goes on directly. Otherwise the request is
            // posted, and one of the permission callbacks continues it.
            if (null == permissionObjs) {
                startLaunch();
            } else {
                // 请求尚未授予的权限
                postPermissionRequest();
            }
        }
    }

    private void incrementCrashCount(){
        int crashCount = BTEngine.singleton().getSpMgr().getCrashCount();
        BTEngine.singleton().getSpMgr().setCrashCount(++crashCount);
        MyApplication.mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                BTEngine.singleton().getSpMgr().setCrashCount(0);
            }
        }, 5000);
    }

    private void finishWithFade() {
        finish();
        // Called right after finish so the fade animations replace the default exit transition.
        overridePendingTransition(R.anim.ad_screen_fadein, R.anim.launcher_fade_out);
    }

    private void reportSimStatus() {
        // Skipped below API 23. Above that, the persisted flag limits the report to one per
        // install, no matter how many launches follow.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        LaunchSp launchSp = ConfigProvider.getInstance().getLaunchSp();
        if (!launchSp.getReadSimLogFlag()) {
            launchSp.setReadSimLogFlag();
            int simCardCount = BTDeviceInfoUtils.getSimCardCount(this);
            int availableSimCardCount = BTDeviceInfoUtils.getAvailableSimCardCount(this);
            Map<String, String> extra = new HashMap<>();
            extra.put("all_sim_count", String.valueOf(simCardCount));
            extra.put("current_sim_count", String.valueOf(availableSimCardCount));
            // The report includes whether phone-state access is currently granted, as 1 or 0.
            boolean result = PermissionTool.checkPermission(this, Manifest.permission.READ_PHONE_STATE);
            extra.put("phone_status_permission_open", result ? "1" : "0");
            AliAnalytics.logDev(getPageName(), "CHECK_SIM_STATUS", extra);
        }
    }

    private static void setAppLocale(Context context, Locale locale) {
        if (context == null || locale == null) {
            return;
        }
        try {
            Resources resources = context.getResources();
            Configuration configuration = resources.getConfiguration();
            if (configuration == null) {
                configuration = new Configuration();
            }
            // From API 24 on, the single-locale list also becomes the process default. Older
            // versions set the deprecated locale field. Either way updateConfiguration applies the
            // change to these resources, and failures are only printed.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                configuration.setLocale(locale);
                LocaleList localeList = new LocaleList(locale);
                LocaleList.setDefault(localeList);
                configuration.setLocales(localeList);
            } else {
                configuration.locale = locale;
                configuration.setLocale(locale);
            }
            resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
