/*
 * Reacts to connectivity-change broadcasts. It posts the availability flag to the engine's message
 * looper, tells the IM manager when the network type differs from the last one, and resets the 4G
 * play allowances. When a network is available, it may reconnect IM, pause audio on a Wi-Fi loss,
 * signal course and task screens, authenticate, and restart the pending uploads. When none is
 * available, it shows a throttled tip and shuts IM down. Two static fields, the last network type
 * and a first-broadcast flag, carry state from one broadcast to the next.
 */
package com.dw.btime.receiver;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Message;

import com.dw.btime.CommonUI;
import com.dw.btime.R;
import com.dw.btime.base_library.dialog.DWDialog;
import com.dw.btime.base_library.mgr.ActivityStack;
import com.dw.btime.base_library.utils.AppUtils;
import com.dw.btime.base_library.utils.BTLog;
import com.dw.btime.config.CourseChapterConfig;
import com.dw.btime.config.music.BBMusicHelper;
import com.dw.btime.config.music.BBMusicService;
import com.dw.btime.config.music.BBState;
import com.dw.btime.config.utils.ConfigUtils;
import com.dw.btime.engine.ActivityMgr;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.Config;
import com.dw.btime.engine.LitClassMgr;
import com.dw.btime.engine.TempVar;
import com.dw.btime.idea.IDeaMgr;
import com.dw.btime.parent.controller.activity.ParentTaskDetailBaseActivity;
import com.dw.btime.parent.mgr.ParentAstMgr;
import com.dw.btime.pregnant.PregnantMgr;
import com.dw.btime.provider.helper.ProviderConfig;
import com.dw.btime.util.BTNetWorkUtils;
import com.dw.btime.util.Utils;
import com.dw.btime.view.dialog.BTDialog;

public class NetWorkBroadcastReceiver extends BroadcastReceiver {
    /**
     * The last seen network type, with -1 meaning none. Each new type is compared with it before
     * it is overwritten, which is how switches are detected.
     */
    public static int mNetworkType = -1;
    // 第一次收到广播之后置为true
    private static boolean networkInitialized = false;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            boolean isAvailable = BTNetWorkUtils.networkIsAvailable(context.getApplicationContext());
            Message msg = Message.obtain();
            msg.obj = isAvailable;
            BTEngine.singleton().getMessageLooper().sendMessage("network_changed", msg);
            int networkType = BTNetWorkUtils.getNetworkType(context);
            // This comparison uses the previous type, because mNetworkType is updated only further
            // down.
            if(mNetworkType != networkType){
                BTEngine.singleton().getImMgr().checkNetWorkAvailable(isAvailable);
            }
            //默认在切换网络的时候，重置在4G使用声音，视频开关
            ProviderConfig.setAllowPlayVideoIn4G(false);
            // The allowances are reset on every connectivity broadcast, so agreeing in the pause
            // dialog lasts only until the next change.
            ProviderConfig.setAllowPlayAudioIn4G(false);

            //网络可用，开始上传本地数据
            if (isAvailable) {
                if (AppUtils.isAppResume(context) && BTEngine.singleton().getUserMgr().isLogin()) {
                    BTEngine.singleton().getImMgr().recoverConnect();
                }
                Config config = BTEngine.singleton().getConfig();
                if (!config.isNeedOffLinePrompt()) {
                    config.setNeedOffLinePrompt(true);
                }
                // This must run before mNetworkType is overwritten, because it compares the old
                // type with the new one.
                pauseAudioOnNetworkSwitch(context, networkType);

                //发送播放语音以及视频的callBack
                if ((networkType != ConnectivityManager.TYPE_WIFI) && ((CourseChapterConfig.isAlive || ParentTaskDetailBaseActivity.isAlive))) {
                    Utils.sendWifiTo4GAction();
                }
                if ((networkType == ConnectivityManager.TYPE_WIFI) && ((CourseChapterConfig.isAlive || ParentTaskDetailBaseActivity.isAlive))) {
                    Utils.send4GToWifiAction();
                }

                BTEngine engine = BTEngine.singleton();
                boolean isLogin = engine.isLogin();
                boolean hasToken = engine.isAuth();
                // Without a token, only auth is attempted and the uploads below are skipped.
                if (!hasToken) {
                    BTLog.i("newAuth", "网络变化，且当前没有token，尝试进行auth");
                    engine.doAuth();
                } else {
                    // The first broadcast this process receives does not start uploads; only later
                    // changes do.
                    if (networkInitialized) {
                        if (isLogin) {
                            BTEngine.singleton().getActivityMgr().startUpload();
                            PregnantMgr.getInstance().startUpload();
                            BTEngine.singleton().getEventMgr().startUpload();
                            BTEngine.singleton().getCommunityMgr().startUpload();
                            IDeaMgr.getInstance().startUpload();
                            LitClassMgr litClassMgr = BTEngine.singleton().getLitClassMgr();
                            litClassMgr.startUpload();
                            litClassMgr.startHomeWorkUpload();
                            ParentAstMgr.getInstance().startUpload();
                        }
                    }
                }

                if (networkType != mNetworkType) {
                    BTEngine.singleton().switchNetworkType();
                    mNetworkType = networkType;
                }
                if (isLogin && networkInitialized)
                    ActivityMgr.switchWifiUpload();
            } else {//无可用网络
                showNetWorkTip(context);
                //切换网络的type
                BTEngine.singleton().switchNetworkType();
                //无网络，立即断开
                BTEngine.singleton().getImMgr().sendShutDownImmediatelyAction();
                // Resetting the type to -1 makes the next available-network broadcast count as a
                // type change.
                mNetworkType = -1;
            }
        }
        networkInitialized = true;
    }

    /**
     * 从wifi切换到非wifi时暂停正在播放的音频，并提示是否继续播放
     */
    private void pauseAudioOnNetworkSwitch(final Context context, int networkType) {
        // Pauses only when the previous type was Wi-Fi, the new one is not, and music is playing.
        // For example, stored TYPE_WIFI, new TYPE_MOBILE, and a playing state lead to a pause and
        // the dialog.
        if (mNetworkType == ConnectivityManager.TYPE_WIFI && networkType != ConnectivityManager.TYPE_WIFI
                && BBMusicHelper.getBBState() == BBState.Playing) {
            ConfigUtils.pauseMusicService();
            final Activity topActivity = ActivityStack.getTopActivity();
            if(topActivity != null && !ProviderConfig.isAllowPlayAudioIn4G()){
                BTDialog.showCommonDialog(topActivity, R.string.str_flow_prompt, R.string.str_play_audio_in_not_wifi_tip,
                        R.layout.bt_custom_hdialog, false, R.string.str_treasury_flow_pid, R.string.str_cancel,
                        new DWDialog.OnDlgClickListener() {
                            @Override
                            public void onPositiveClick() {
                                // Accepting records the 4G allowance and resumes playback by
                                // sending the PLAY action to the music service. A failure to start
                                // the service is only printed; cancelling leaves the music paused.
                                ProviderConfig.setAllowPlayAudioIn4G(true);
                                try{
                                    Intent intent = new Intent(context, BBMusicService.class);
                                    intent.setAction("com.dw.btime.musicplayer.action.PLAY");
                                    topActivity.startService(intent);
                                }catch (Exception e){
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onNegativeClick() {

                            }
                        });
            }
        }
    }

    /**
     * The tip is shown only while the app is resumed, prompts are not disabled, and more than
     * 600000 ms (10 minutes) have passed since the last tip. For example, a loss 5 minutes after a
     * tip shows nothing, and one 11 minutes after shows the tip and restarts the window.
     */
    private void showNetWorkTip(Context context) {
        if (!AppUtils.isAppResume(context))
            return;
        if (ConfigUtils.disallowNetPrompt) {
            return;
        }
        if (System.currentTimeMillis() - TempVar.mLastShowNetWorkTipTime > 600000L) {
            TempVar.mLastShowNetWorkTipTime = System.currentTimeMillis();
            CommonUI.showTipInfo(context, R.string.err_network_unvaliable);
        }
    }
}
