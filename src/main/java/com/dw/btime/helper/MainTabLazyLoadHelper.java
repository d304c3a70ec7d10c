/*
 * Runs the deferred startup and resume work for MainHomeTabActivity. lazyLoadOnCreate and
 * lazyLoadOnResume post their work to the main handler when it exists, so it runs after the
 * current message. The create path checks for an emulator, registers the video edit receiver,
 * refreshes push and device info, hands launcherApiRequest to ApiDelayRequestUtils, and starts a
 * thread that, after ten seconds, resumes or clears each kind of pending upload. mallAreaRequest,
 * userRemindRequest and uploadThread stay non-null while their job runs, which stops a second copy
 * from starting; unInit clears the activity, so work still queued returns early, and unregisters
 * the receiver.
 */
package com.dw.btime.helper;

import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.dw.btime.APPInitHelper;
import com.dw.btime.EmulatorCheckUtil;
import com.dw.btime.MainHomeTabActivity;
import com.dw.btime.MyApplication;
import com.dw.btime.R;
import com.dw.btime.base_library.config.FileConfig;
import com.dw.btime.base_library.dialog.DWBaseDialog;
import com.dw.btime.base_library.helper.BTExecutorService;
import com.dw.btime.base_library.helper.RefreshHelper;
import com.dw.btime.base_library.mgr.ActivityStack;
import com.dw.btime.base_library.utils.BTLog;
import com.dw.btime.base_library.utils.BTScreenUtils;
import com.dw.btime.base_library.utils.FileUtils;
import com.dw.btime.btswitch.AIFSwitch;
import com.dw.btime.community.mgr.CommunityMgr;
import com.dw.btime.config.helper.ConfigSp;
import com.dw.btime.config.item.UpdateVersionItem;
import com.dw.btime.config.music.BBMusicHelper;
import com.dw.btime.config.utils.BTDeviceInfoUtils;
import com.dw.btime.dto.remind.UserRemindConfig;
import com.dw.btime.engine.AbsActivityUploader;
import com.dw.btime.engine.ActivityMgr;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.CommonMgr;
import com.dw.btime.engine.Config;
import com.dw.btime.engine.LitClassMgr;
import com.dw.btime.engine.PwdMaker;
import com.dw.btime.event.mgr.EventMgr;
import com.dw.btime.fd.FDMgr;
import com.dw.btime.fragment.BTMoreFragment;
import com.dw.btime.hd.mgr.HdMgr;
import com.dw.btime.idea.IDeaMgr;
import com.dw.btime.mall.mgr.MallMgr;
import com.dw.btime.mall.mgr.MallSp;
import com.dw.btime.pregnant.PregnantMgr;
import com.dw.btime.usermsg.NotificationUtils;
import com.dw.btime.util.ApiCacheConfig;
import com.dw.btime.util.ApiDelayRequestUtils;
import com.dw.btime.util.BtimeSwitcher;
import com.dw.btime.util.Utils;
import com.dw.uc.dto.UserData;
import com.dw.uc.mgr.UserDataMgr;
import com.dranoria.videoedit.OnCloseMusicListener;
import com.dranoria.videoedit.VideoEditMgr;
import com.dranoria.videoedit.VideoEditReceiver;

import java.io.File;

/**
 * 管理MainHomeTabActivity 懒加载数据
 */
public class MainTabLazyLoadHelper {


    /**
     * Host activity; null after unInit, which turns queued lazy work into no-ops.
     */
    private MainHomeTabActivity activity;
    private VideoEditReceiver videoEditReceiver;
    /**
     * Non-null while the upload thread runs; the thread sets it back to null at its end.
     */
    private Thread uploadThread = null;
    /**
     * Handed to ApiDelayRequestUtils for delayed execution and removed again in unInit.
     */
    private Runnable launcherApiRequest = new Runnable() {
        @Override
        public void run() {
            Config config = BTEngine.singleton().getConfig();
            UpdateVersionItem updateVersionItem = config.getUpdateVersionItem();
            if (updateVersionItem != null && updateVersionItem.isForbidUseApp()) {
                config.setUpdateVersionTime(0);
            }
            CommonMgr commonMgr = BTEngine.singleton().getCommonMgr();
            BTEngine.singleton().getConfigHandler();
            ApiCacheConfig.isUpdateVersionExpired();
            commonMgr.requestMineButtonGroupList();

            loadMallAreaItems();

            //确认过隐私政策时，通知服务器用户已经阅读最新的隐私政策
            if (BTEngine.singleton().getSpMgr().hadConfirmPrivacyAndUpdateIfNeed()) {
                UserData user = UserDataMgr.getInstance().getUser();
                if (user != null && !TextUtils.isEmpty(user.getPhone())) {
                    BTEngine.singleton().getUserMgr().requestPrivacyPolicyConfirm(PwdMaker.decodePhone(user.getPhone()));
                }
                BTEngine.singleton().getSpMgr().setLauncherPrivacyAndPermissionDialogShowed(2);
            }
            //如果从老版本升级上来，上报版本
            int oldVersionCode = APPInitHelper.oldVersionCode;
            // Reported only when an older version code was recorded: 0 or less means none, and
            // codes from 1505 up are not reported.
            if (oldVersionCode > 0 && oldVersionCode < 1505) {
                BTEngine.singleton().getMsgMgr().reportAppOldVersion(oldVersionCode);
            }

        }
    };
    /**
     * Null when idle; set to the running task and cleared by it, so calls made while it runs are
     * ignored.
     */
    private Runnable mallAreaRequest = null;
    private Runnable userRemindRequest = null;

    public MainTabLazyLoadHelper(MainHomeTabActivity activity) {
        this.activity = activity;
    }

    public void lazyLoadOnCreate() {
        //在onCreate中执行一些延迟请求操作
        if (MyApplication.mHandler == null) {
            initLazyLoad();
        } else {
            MyApplication.mHandler.post(
                    new Runnable() {
                        @Override
                        public void run() {
                            initLazyLoad();
                        }
                    }
            );
        }
    }

    private void initLazyLoad() {
        // The activity may have been cleared by unInit between posting and running.
        if (activity == null)
            return;
        try {
            //使用模拟器强制关闭app
            if (BTEngine.singleton().getSpMgr().isEmulator()) {
                if (!EmulatorCheckUtil.readSysProperty(activity)) {
                    if(AIFSwitch.getInstance().getBoolean("android_simulator_switch"))
                        showEmulatorDialog();
                }
            }
        } catch (Error | Exception ignore) {

        }
        // Stops baby music when a close_music_action local broadcast arrives; unregistered in
        // unInit.
        videoEditReceiver = new VideoEditReceiver();
        videoEditReceiver.setOnCloseMusicListener(new OnCloseMusicListener() {
            @Override
            public void onCloseMusic() {
                BBMusicHelper.bbStop();
            }
        });
        IntentFilter iF = new IntentFilter("close_music_action");
        BTEngine.singleton().getBroadcastMgr().registerLocalReceiver(videoEditReceiver, iF);
        HdMgr.getInstance().checkHdSwitch(BTMoreFragment.groupDTOS);

        Config config = BTEngine.singleton().getConfig();
        if (config.isNofiMsgOn()) {
            BTEngine.singleton().getPushMgr().registerPushService();
        }
        UserDataMgr.getInstance().setLogout(false);
        config.createActivityViewRangeIfNeed();
        // Device info is sent again only when the OS release string differs from the stored one.
        if (!Build.VERSION.RELEASE.equals(config.getOSReleaseVersion())) {
            BTEngine.singleton().updateDeviceInfo(BTDeviceInfoUtils.getDeviceInfo(activity));
        }
        NotificationUtils.setConfigMsgOnStatus(activity);
        BTEngine.singleton().getUserMgr().requestPrivacyPolicyView();
        BTEngine.singleton().getMsgMgr().getUnreadCount("all", false);
        // Runs launcherApiRequest after the delay ApiDelayRequestUtils applies; unInit can still
        // cancel it before then.
        ApiDelayRequestUtils.doLauncherApiDelayRequest(launcherApiRequest);
        // Five seconds after start, leftover video edit files are deleted and the media store is
        // scanned.
        MyApplication.mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                VideoEditMgr.deleteAllFileASync();
                FDMgr.instance().scanMediaStore();
            }
        }, 5000L);

        startUploadTasks();
    }

    private void startUploadTasks() {
        // Skipped while an earlier upload thread is still running.
        if (uploadThread == null) {
            uploadThread = new Thread() {
                @Override
                public void run() {
                    // Waits ten seconds off the main thread before touching any upload state.
                    SystemClock.sleep(10 * 1000);
                    ActivityMgr.syncWifiUpload();
                    ActivityMgr mgr = BTEngine.singleton().getActivityMgr();
                    // Only one upload path is kept: with the component on, the old upload cache
                    // folder is deleted; otherwise the component is cancelled and reset.
                    if (BtimeSwitcher.isUploadComponentOpen()) {
                        //使用上传组件时删除老上传的缓存
                        FileUtils.deleteFolder(new File(FileConfig.getUploadActPath()));
                        AbsActivityUploader.logActivityUpload("切换到组件上传则删除老上传的缓存文件");
                    }
                    else {
                        //使用老上传时取消并重置上传组件
                        ActivityMgr.cancelUploadComponent();
                        ActivityMgr.resetUploadComponentActivity();
                    }
                    // Each store follows the same pattern: reset its upload state, then delete its
                    // cache folder when it has no local items, or start uploading when it has at
                    // least one.
                    mgr.resetUploadState(0);
                    if (mgr.getLocalActivityCount(0) <= 0) {
                        mgr.clearAllUpload();
                    } else {
                        mgr.startUpload();
                    }

                    LitClassMgr lMgr = BTEngine.singleton().getLitClassMgr();
                    lMgr.resetUploadState();
                    if (lMgr.getLocalActivityCount(0) <= 0) {
                        FileUtils.deleteFolder(new File(FileConfig.getUploadLitPath()));
                    } else {
                        lMgr.startUpload();
                    }
                    lMgr.resetHomeWorkUploadState();
                    if (lMgr.getLocalHomeWorkCount(0) <= 0) {
                        FileUtils.deleteFolder(new File(FileConfig.getUploadHomeWorkPath()));
                    } else {
                        lMgr.startHomeWorkUpload();
                    }

                    EventMgr eventMgr = EventMgr.getInstance();
                    if (eventMgr.getLocalPostCount() <= 0) {
                        FileUtils.deleteFolder(new File(FileConfig.getUploadEventPath()));
                    } else {
                        eventMgr.startUpload();
                    }

                    PregnantMgr pregnantMgr = PregnantMgr.getInstance();
                    if (pregnantMgr.getLocalCareDataCount(0) <= 0) {
                        FileUtils.deleteFolder(new File(FileConfig.getUploadPregnantPath()));
                    } else {
                        pregnantMgr.startUpload();
                    }
                    CommunityMgr communityMgr = BTEngine.singleton().getCommunityMgr();
                    if (communityMgr.getLocalPostCount() <= 0) {
                        FileUtils.deleteFolder(new File(FileConfig.getUploadCommunityPath()));
                    } else {
                        communityMgr.startUpload();
                    }
                    // deleteDoneAnswers runs before the count; unlike the stores above, no folder
                    // is removed when the count is zero.
                    IDeaMgr iDeaMgr = IDeaMgr.getInstance();
                    iDeaMgr.deleteDoneAnswers();
                    if (iDeaMgr.getLocalAnswerCount() > 0) {
                        iDeaMgr.startUpload();
                    }
                    // Cleared last, so a new thread can start only after every store has been
                    // handled.
                    uploadThread = null;
                }
            };
            uploadThread.start();
        }
    }

    private void loadMallAreaItems() {
        if (mallAreaRequest == null) {
            BTExecutorService.execute(mallAreaRequest = new Runnable() {
                @Override
                public void run() {
                    int countSp = MallSp.getInstance().getMallAreaItemCount();
                    int countDB = MallMgr.getInstance().getMallAreaItemCountInDB();
                    // A request goes out when either count is zero or they differ: 5 in
                    // preferences and 3 in the database triggers one, while 5 and 5 does not.
                    if (countSp == 0 || countDB == 0 || countSp != countDB) {
                        MallMgr.getInstance().requestMallAreaItems();
                    }
                    mallAreaRequest = null;
                }
            });
        }
    }

    public void lazyLoadOnResume(boolean notLife) {
        // Same posting rule as lazyLoadOnCreate; notLife is used only in the debug log.
        if (MyApplication.mHandler == null) {
            resumeLazyLoad(notLife);
        } else {
            MyApplication.mHandler.post(
                    new Runnable() {
                        @Override
                        public void run() {
                            resumeLazyLoad(notLife);
                        }
                    }
            );
        }
    }

    private void resumeLazyLoad(boolean notLife) {
        if (activity == null)
            return;
        activity.logTab();
        CommonMgr commonMgr = BTEngine.singleton().getCommonMgr();
        if (Utils.DEBUG) {
            BTLog.e("MainTabLazyLoadHelper", "lazyLoadResume: notLife = " + notLife + SystemClock.elapsedRealtime());
        }
        // The mine button list is requested only when a refresh is due, the manager needs it, and
        // the API cache for that path has expired.
        if (RefreshHelper.needRefresh(activity)) {
            if (commonMgr.isNeedRequestMine()) {
                if (ApiCacheConfig.isCacheExpired("/commons/self/button/group/get", null, 1)) {
                    commonMgr.requestMineButtonGroupList();
                }
            }
        }

        if (RefreshHelper.needRefresh(activity)) {
            loadUserRemindConfig();
        }
    }

    private void loadUserRemindConfig() {
        if (userRemindRequest == null) {
            BTExecutorService.execute(userRemindRequest = new Runnable() {
                @Override
                public void run() {
                    // When the user config set state is false, the remind config is taken from
                    // preferences if one is stored; otherwise it is loaded through
                    // getUserRemindConfig(false).
                    if (!BTEngine.singleton().getConfig().getUserConfigSetState()) {
                        UserRemindConfig config = ConfigSp.getInstance().getUserRemindConfig();
                        if (config != null) {
                            BTEngine.singleton().setUserRemindConfig(config);
                        }
                    } else {
                        BTEngine.singleton().getUserRemindConfig(false);
                    }
                    userRemindRequest = null;
                }
            });
        }
    }

    /**
     * Listeners are removed before the receiver is unregistered, and the pending launcher request
     * is cancelled; nulling the field makes a second call skip that step.
     */
    public void unInit() {
        activity = null;
        if (videoEditReceiver != null) {
            videoEditReceiver.setOnCloseMusicListener(null);
            videoEditReceiver.setListener(null);
            BTEngine.singleton().getBroadcastMgr().unregisterLocalReceiver(videoEditReceiver);
        }
        if (launcherApiRequest != null) {
            ApiDelayRequestUtils.removeApiDelayRequestRunnable(launcherApiRequest);
            launcherApiRequest = null;
        }
    }


    private void showEmulatorDialog() {
        // No dialog for a destroyed or finishing activity, since its window can no longer show
        // one.
        if (activity == null || activity.isDestroyed() || activity.isFinishing()){
            return;
        }
        // inflate custom view
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_emulator_force_colose, null);
        if (view == null) {
            return;
        }
        TextView confirm = view.findViewById(R.id.confirm);
        confirm.setOnClickListener(MainTabLazyLoadHelper::onEmulatorConfirmClicked);

        DWBaseDialog dialog = new DWBaseDialog(activity, R.style.bt_custom_dialog);
        // Neither back press nor an outside touch closes it, so the confirm button is the only way
        // out.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        Window window = dialog.getWindow();
        if (window != null) {
            // The dialog is 75% of the screen width; a 1080 px screen gives 810.
            int width = (int) (BTScreenUtils.getScreenWidth(activity) * 0.75f);
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                    width,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            // requestFeature must run before setContentView, or the window throws.
            window.requestFeature(Window.FEATURE_NO_TITLE);
            // A fully transparent background leaves only the inflated layout visible.
            window.setBackgroundDrawable(new ColorDrawable(0x00FFFFFF));
            window.setContentView(view, params);
        }
        dialog.show();
    }

    /**
     * The clicked view is not used; confirming only calls ActivityStack.clearActivity.
     */
    private static void onEmulatorConfirmClicked(View view) {
        ActivityStack.clearActivity();
    }


}
