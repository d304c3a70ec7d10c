/*
 * Static hooks called from BaseActivity lifecycle callbacks that apply app-wide side effects. On
 * resume it updates video autoplay, reports the resume and reconnects IM when online and logged
 * in. It then either launches a gesture lock screen or runs the start-page ad and real-time
 * overlay flow, and clears notifications. When pause or stop finds the app no longer resumed,
 * prepareAppBackground reports the pause and sets the gesture, ad-launch, refresh and notification
 * flags that the next onPageResume reads. Stop also schedules an IM disconnect, trims caches and
 * logs data, and onPageAttach adds a slide-out helper to pages that are not video or large-view
 * screens.
 */
package com.dw.btime;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.dw.ad.utils.AdHelper;
import com.dw.btime.ad.AdVideoBaseActivity;
import com.dw.btime.addrecorder.AddBabyRecorder;
import com.dw.btime.album.AlbumActivity;
import com.dw.btime.autoplay.VideoUtil;
import com.dw.btime.base_library.helper.SlideOutHelper;
import com.dw.btime.base_library.mgr.ActivityStack;
import com.dw.btime.base_library.utils.AppUtils;
import com.dw.btime.base_library.utils.BTLog;
import com.dw.btime.base_library.utils.BTScreenUtils;
import com.dw.btime.community.controller.CommunityNewTopicActivity;
import com.dw.btime.config.helper.ConfigSp;
import com.dw.btime.config.life.BaseActivity;
import com.dw.btime.config.music.BBMusicHelper;
import com.dw.btime.config.music.BBState;
import com.dw.btime.engine.AdScreenMgr;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.CommonMgr;
import com.dw.btime.engine.Config;
import com.dw.btime.engine.TempVar;
import com.dw.btime.engine.net.CloudCommandUtils;
import com.dw.btime.event.EventPostGameCreateActivity;
import com.dw.btime.helper.BadgeManager;
import com.dw.btime.login.LoginActivity;
import com.dw.btime.media.VideoPlayActivity;
import com.dw.btime.media.largeview.AutoPlayBaseActivity;
import com.dw.btime.media.largeview.BaseLargeViewActivity;
import com.dw.btime.media.largeview.DeleteLargeViewActivity;
import com.dw.btime.media.largeview.IMLargeViewActivity;
import com.dw.btime.media.largeview.LitEditLargeViewActivity;
import com.dw.btime.media.largeview.MediaPickerLargeViewActivity;
import com.dw.btime.media.largeview.OldAutoPlayLargeViewActivity;
import com.dw.btime.media.largeview.PickerLargeViewActivity;
import com.dw.btime.media.largeview.ShareLargeViewActivity;
import com.dw.btime.media.largeview.SingleLargeViewActivity;
import com.dw.btime.module.tracklog.TrackLog;
import com.dw.btime.usermsg.NotificationUtils;
import com.dw.btime.util.BTFileUtils;
import com.dw.btime.util.GesturePWDUtils;
import com.dw.core.utils.NetWorkUtils;
import com.dw.share.BTShareCore;
import com.dw.videoauto.VideoMonitor;
import com.dranoria.bbstory.BBStoryMainActivity;

import java.util.HashMap;

public class PageLifeCycleHelper {
    public static void onPageWindowFocusChanged(BaseActivity page) {
        if(page == null)
            return;
        // Focus changes re-evaluate autoplay the same way onPageResume does.
        VideoMonitor.getInstance().setCanAutoPlay(VideoUtil.canAutoPlay(page) ? true : false);
    }
    public static void onPageAttach(BaseActivity page){
        // Null pages are filtered inside addSlideHelperIfNeeded.
        addSlideHelperIfNeeded(page);
    }

    public static void onPageResume(final BaseActivity page) {
        if(page == null)
            return;

        //auto play
        VideoMonitor.getInstance().setCanAutoPlay(VideoUtil.canAutoPlay(page) ? true : false);
        //pause and resume
        CommonMgr commonMgr = BTEngine.singleton().getCommonMgr();
        // The report-on-pause flag is set again here, so each resume arms the next pause report.
        commonMgr.setNeedReportWhenAppPause(true);
        commonMgr.reportAppResume(page);

        // IM is reconnected only off the launcher, with a network, for a logged-in user whose IM
        // is not already connected.
        if (!isLauncherActivity(page)
                && NetWorkUtils.networkIsAvailable(page)
                && BTEngine.singleton().getUserMgr().isLogin()
                && !BTEngine.singleton().getImMgr().isConnected()) {
            BTEngine.singleton().getImMgr().recoverConnect();
        }

        AdScreenMgr adScreenMgr = BTEngine.singleton().getAdScreenMgr();
        // Launcher and policy-update Help pages skip both flows; otherwise a true result from the
        // gesture check suppresses the ad flow for this resume.
        if (!isLauncherActivity(page)
                && !isHelpUpdatePolicy(page)) {
            if (launchGestureUnlockIfNeeded(page)) {
                //Skip.
            } else {
                startAdScreenIfNeeded(page, adScreenMgr);
            }
        }

        // Notifications are cancelled on every resume, but the status update and tip run once per
        // return from background because prepareAppBackground sets the resume flag and this block
        // clears it.
        BTEngine.singleton().getNotifyMgr().cancelAll(page);
        if (NotificationUtils.getNotificationResume()) {
            NotificationUtils.setNotificationResume(false);
            NotificationUtils.setConfigMsgOnStatus(page);
            if (NotificationUtils.getBaoDouNotificationTip()) {
                NotificationUtils.showNotificationTip2(page);
                NotificationUtils.setBaoDouNotificationTip(false);
            }
        }

        // Cleared only after startAdScreenIfNeeded has read it, so one set of the flag triggers at
        // most one overlay check.
        TempVar.needCheckRealOverlay = false;
    }

    /**
     * Returns true whenever a non-empty gesture password is enabled, even when no screen is
     * started because it is already shown or the state is neither 1 nor 2. State 1 opens
     * GesturePWDUnlockActivity and state 2 opens GestureVerifyActivity. A launch also blocks ad id
     * 1001, and marking the lock as shown stops later resumes from relaunching it until
     * prepareAppBackground resets it.
     */
    private static boolean launchGestureUnlockIfNeeded(final BaseActivity page) {
        if (GesturePWDUtils.isGesturePWDOpen() && !TextUtils.isEmpty(GesturePWDUtils.getGesturePWD())) {
            if (!GesturePWDUtils.isGesturePWDUnlockShow()) {
                GesturePWDUnlockActivity.GESTURE_PWD_LAUNCHED = true;
                GesturePWDUtils.setGesturePWDUnlockShow(true);
                Intent intent = null;
                if (GesturePWDUtils.getGesturePWDUnlockState() == 1) {
                    intent = new Intent(page, GesturePWDUnlockActivity.class);
                } else if (GesturePWDUtils.getGesturePWDUnlockState() == 2) {
                    intent = new Intent(page, GestureVerifyActivity.class);
                }
                if (intent != null) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    page.startActivity(intent);

                    BTEngine.singleton().getAdScreenMgr().setAdScreenCanLaunch(1001, false);
                }
            } else {
                ConfigSp instance = ConfigSp.getInstance();
                // With the lock already up, setting this flag makes the next prepareAppBackground
                // reset the shown state, so the lock reappears after the following background
                // trip.
                if (!instance.isNeedShowGesture()) {
                    instance.setNeedShowGesture(true);
                }
            }

            return true;
        }

        return false;
    }

    private static void startAdScreenIfNeeded(final BaseActivity page, AdScreenMgr adScreenMgr) {
        BTLog.d("RealStartPage", "检查是否需要开屏");
        boolean fromLauncher = AdScreenActivity.fromLauncherNeedStartPage;
        // The launcher flag is consumed here, so it affects only the first resume after it is set.
        AdScreenActivity.fromLauncherNeedStartPage = false;
        Intent startPageIntent = buildStartPageIntent(page, fromLauncher);
        if (startPageIntent == null) {
            BTLog.d("RealStartPage", "不需要开屏或没有找到开屏数据");
        }

        // Called even when the intent is null, together with whether the resume came from the
        // launcher.
        adScreenMgr.startAdScreenIntent(page, startPageIntent, fromLauncher);
        if (BTEngine.singleton().isLogin()) {
            boolean isRealOverLay = TempVar.needCheckRealOverlay;
            // Arriving on MainHomeTabActivity after a login forces one overlay check and clears
            // the login flag.
            if (TempVar.isFromLogin && (page instanceof MainHomeTabActivity)) {
                TempVar.isFromLogin = false;
                isRealOverLay = true;
            }
            if (isRealOverLay) {
                if (ConfigSp.getInstance().isAdOverlayRequestTime()) {
                    // The overlay is delayed when a start page is about to show or a start-page
                    // request id is still pending.
                    boolean overlayDelay = startPageIntent != null
                            || adScreenMgr.requestStartPageId != 0;
                    BTLog.d("RealOverlay", "准备进入实时Overlay流程 是否需要延迟: " + overlayDelay);
                    adScreenMgr.enterRealTimeAdOverlay(TempVar.currentOverlayType, overlayDelay);
                } else {
                    BTLog.d("RealOverlay", "不会进入实时Overlay流程，检查是否有未下载好的Overlay物料需要下载。");
                    adScreenMgr.checkDownloadOverlay();
                }
            }
        }
    }

    /**
     * Runs only once the app is no longer resumed; BBStory resources are kept while the top
     * activity is one of the listed creation pages.
     */
    public static void onPagePause(BaseActivity page) {
        if (!AppUtils.isAppResume(page)) {
            prepareAppBackground(page);
            Activity activity = ActivityStack.getTopActivity();
            if (!(activity instanceof AlbumActivity) && !(activity instanceof BBStoryMainActivity)
                    && !(activity instanceof AddBabyRecorder)
                    && !(activity instanceof CommunityNewTopicActivity)
                    && !(activity instanceof EventPostGameCreateActivity)) {
                BTEngine.singleton().getBBStoryMgr().clearResource();
            }
        }
    }

    public static void onPageStop(BaseActivity page) {
        if (!AppUtils.isAppResume(page)) {
            // prepareAppBackground can run at both pause and stop; the IM disconnect is delayed by
            // 180000 ms, which is three minutes.
            prepareAppBackground(page);
            BTEngine.singleton().getImMgr().disConnectForDelay(180000L);

            // The chapter cache size is checked only when background music is stopped; the general
            // file cache is cleared regardless.
            if (BBMusicHelper.getBBState() == BBState.Stopped) {
                BTFileUtils.checkChapterFileCacheSize();
            }
            BTFileUtils.clearFileCache();
            if (TrackLog.Instance != null) {
                HashMap<String, String> eventData = CloudCommandUtils.getHttpDnsEvent();
                TrackLog.Instance.logEvent("Httpdns2_Get", "Httpdns2_Get", 0L, eventData);//汇报HttpDns数据
            }
            if (BTEngine.singleton().isLogin()) {
                BTEngine.singleton().getActivityMgr().addActivityBackgroundUploadLog();
            }
            BadgeManager.updateBadgeCountForce();
        }
    }

    public static void onPageResult(final BaseActivity page, int requestCode, int resultCode, Intent data) {
        BTShareCore.onActivityResult(requestCode, resultCode, data);
        BTEngine.singleton().getPushMgr().onActivityResult(requestCode, resultCode, data);
        // After the user grants install permission, the APK install is retried with the app's
        // provider authority.
        if (requestCode == AppUtils.REQUEST_CODE_INSTALL_PERM && resultCode == Activity.RESULT_OK) {
            AppUtils.installApk(page, page.getString(R.string.install_provider));
        }
    }


    public static void onPageDestroy(BaseActivity page) {
    }

    /**
     * Sets the flags the next onPageResume depends on. If needShowGesture is set, the lock is
     * marked not shown so it launches again; otherwise it is marked shown so it stays hidden.
     */
    private static void prepareAppBackground(BaseActivity page) {
        BTEngine.singleton().getCommonMgr().reportAppPause();
        Config config = BTEngine.singleton().getConfig();
        ConfigSp configSp = ConfigSp.getInstance();
        if (configSp.isNeedShowGesture()) {
            GesturePWDUtils.setGesturePWDUnlockShow(false);
        } else {
            GesturePWDUtils.setGesturePWDUnlockShow(true);
        }
        updateAdScreenLaunchState(page);
        AdHelper.getInstance().setAdScreenLaunchIntent(1001, true);

        // Also arms message refresh, resume reporting, the mine request and the notification
        // handling for the next resume.
        config.setLaunched(true);
        BTEngine.singleton().getMsgMgr().setNeedRefreshWhenAppResume(true);
        BTEngine.singleton().getCommonMgr().setNeedReportWhenAppResume(true);
        BTEngine.singleton().getCommonMgr().setNeedRequestMine(true);
        NotificationUtils.setNotificationResume(true);
    }

    /**
     * Matches the exact class name, so a subclass of Launcher does not count.
     */
    private static boolean isLauncherActivity(BaseActivity page) {
        if (page == null)
            return false;
        String cls = "";
        if (page.getComponentName() != null) {
            cls = page.getComponentName().getClassName();
        }
        return !TextUtils.isEmpty(cls) && cls.equals(Launcher.class.getName());
    }

    private static boolean isHelpUpdatePolicy(BaseActivity page) {
        return page instanceof Help && ((Help) page).isUpdatePolicy();
    }

    /**
     * Returns null on the login page, while an ad page is open or alive, on a 4:3 screen, for a
     * logged-out user, or when launch is blocked for id 1001. Only the launcher path builds an
     * intent; a foreground switch instead asks refreshStartPage(false) and still returns null.
     */
    private static Intent buildStartPageIntent(BaseActivity page, boolean isLauncher) {
        if (page == null) {
            return null;
        }

        if (isLoginActivity(page)) {
            BTLog.d("RealStartPage", "在登陆界面，不开屏");
            return null;
        }

        if ((page instanceof AdVideoBaseActivity) || AdVideoBaseActivity.isAdDetailAlive) {
            //如果广告还在的话就不进行开屏
            BTLog.d("RealStartPage", "在广告落地页，不开屏");
            return null;
        }
        //4:3屏幕不展示开屏广告
        if (BTScreenUtils.isScreen4To3(page)) {
            return null;
        }

        if (!BTEngine.singleton().isLogin()) {
            BTLog.d("RealStartPage", "未登陆，不开屏");
            return null;
        }

        Intent startPageIntent = null;
        AdScreenMgr adScreenMgr = BTEngine.singleton().getAdScreenMgr();
        // AdScreenActivity itself, or Help while the ad web view is launched, skip every check and
        // return null.
        if (!(page instanceof AdScreenActivity) &&
                !((page instanceof Help)
                        && adScreenMgr.isAdWebViewLaunched())) {

            if (!adScreenMgr.adScreenCanLaunch(1001)) {
                BTLog.d("RealStartPage", "adScreenCanLaunch false");
                return null;
            }

            if (!AdHelper.getInstance().adScreenLaunchIntent(1001)) {
                BTLog.d("RealStartPage", "adScreenLaunchIntent false");
                return null;
            }

            if (adScreenMgr.isStartPageTimeIntervalOk()) {
                if (isLauncher) {
                    BTLog.d("RealStartPage", "寻找能开的开屏广告");
                    startPageIntent = adScreenMgr.findAndBuildStartPageIntent(page);
                } else {
                    BTLog.d("RealStartPage", "前后台切换，即将调用接口");
                    BTEngine.singleton().getAdScreenMgr().refreshStartPage(false);
                }
            }
        }
        return startPageIntent;
    }

    /**
     * Exact class-name match like isLauncherActivity.
     */
    private static boolean isLoginActivity(BaseActivity page) {
        if (page == null)
            return false;
        String cls = "";
        if (page.getComponentName() != null) {
            cls = page.getComponentName().getClassName();
        }
        return !TextUtils.isEmpty(cls)
                && cls.equals(LoginActivity.class.getName());
    }

    /**
     * Id 1001 may launch only if no ad screen has launched yet, no gesture password is enabled,
     * the page is neither AdScreenActivity nor Help, and no ad web view is open. Ids 1002 to 1005
     * are always re-enabled.
     */
    private static void updateAdScreenLaunchState(BaseActivity page) {
        if (page == null)
            return;

        boolean launched = AdScreenActivity.adScreenLaunched();
        boolean canLaunch = false;
        if (!launched) {
            boolean gesturePWD = GesturePWDUtils.isGesturePWDOpen()
                    && !TextUtils.isEmpty(GesturePWDUtils.getGesturePWD());
            String cls = page.getComponentName().getClassName();
            boolean adScreen = cls.equals(AdScreenActivity.class.getName());
            boolean helpScreen = cls.equals(Help.class.getName());
            if (!gesturePWD
                    && !adScreen
                    && !helpScreen
                    && !BTEngine.singleton().getAdScreenMgr().isAdWebViewLaunched()) {
                canLaunch = true;
            }
        }

        //Start page
        AdScreenMgr adScreenMgr = BTEngine.singleton().getAdScreenMgr();
        adScreenMgr.setAdScreenCanLaunch(1001, canLaunch);
        BTLog.w("AdScreenActivity", "setAdScreenCanLaunch " + canLaunch);
        adScreenMgr.setAdScreenCanLaunch(1003, true);
        adScreenMgr.setAdScreenCanLaunch(1002, true);
        adScreenMgr.setAdScreenCanLaunch(1005, true);
        adScreenMgr.setAdScreenCanLaunch(1004, true);
    }

    /**
     * Skips AutoPlayBaseActivity subclasses by type, then excludes the listed video and large-view
     * pages by exact class name, so their subclasses still receive the helper.
     */
    private static void addSlideHelperIfNeeded(BaseActivity page) {
        if (page == null)
            return;

        if (page instanceof AutoPlayBaseActivity)
            return;

        String cls = "";
        if (page.getComponentName() != null) {
            cls = page.getComponentName().getClassName();
        }
        boolean helperNeeded = !TextUtils.isEmpty(cls)
                && !cls.equals(VideoPlayActivity.class.getName())
                && !cls.equals(BaseLargeViewActivity.class.getName())
                && !cls.equals(SingleLargeViewActivity.class.getName())
                && !cls.equals(PickerLargeViewActivity.class.getName())
                && !cls.equals(MediaPickerLargeViewActivity.class.getName())
                && !cls.equals(DeleteLargeViewActivity.class.getName())
                && !cls.equals(IMLargeViewActivity.class.getName())
                && !cls.equals(LitEditLargeViewActivity.class.getName())
                && !cls.equals(OldAutoPlayLargeViewActivity.class.getName())
                && !cls.equals(ShareLargeViewActivity.class.getName());

        if (helperNeeded) {
            SlideOutHelper.addSlideHelper(page);
        }
    }
}
