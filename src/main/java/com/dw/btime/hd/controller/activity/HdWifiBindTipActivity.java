/*
 * Runs the guide page of the device Wi-Fi binding flow: it plays a guide video into a TextureView,
 * and its next button checks location permission, the location switch and the Wi-Fi switch before
 * opening HdWifiConnectActivity with the current network name. goToNext is re-entered from the
 * permission-grant callback and, below Android Q, from a 500 ms delayed retry while Wi-Fi turns
 * on, so each pass rechecks everything from the top. The player callbacks keep playerState, the
 * spinner, the play button and the cover image in step. Pausing copies the current frame into the
 * cover, and ready or playing fades it out. Each resume also clears any leftover device Wi-Fi
 * command channel and restarts the video.
 */
package com.dw.btime.hd.controller.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Looper;
import android.os.Message;
import android.view.TextureView;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dw.btime.base_library.base.life.LifeApplication;
import com.dw.btime.base_library.config.FileConfig;
import com.dw.btime.base_library.dialog.DWDialog;
import com.dw.btime.base_library.permission.PermissionObj;
import com.dw.btime.base_library.permission.PermissionTool;
import com.dw.btime.base_library.utils.DWViewUtils;
import com.dw.btime.base_library.view.TitleBarV1;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.config.life.BTListBaseActivity;
import com.dw.btime.config.music.BBMusicHelper;
import com.dw.btime.config.utils.ConfigUtils;
import com.dw.btime.dto.hardware.bind.HDBindInfo;
import com.dw.btime.hd.R;
import com.dw.btime.hd.connect.HdCommunicationMgr;
import com.dw.btime.hd.connect.wifi.HDWifiConnectUtils;
import com.dw.btime.hd.connect.wifi.communication.WifiCommunicationMgr;
import com.dw.btime.hd.connect.wifi.connect.WifiAutoConnectManager;
import com.dw.btime.hd.mgr.HdMgr;
import com.dw.btime.hd.utils.HDCommonUtils;
import com.dw.core.utils.BTMessageLooper;
import com.dw.player.BTVideoPlayer;
import com.dw.player.PlayerParams;
import com.dw.player.impl.SimpleOnPlayStatusCallback;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 *
 * ai绑定流程 提示页
 *
 */
public class HdWifiBindTipActivity extends BTListBaseActivity {
    private int from;
    /**
     * Bound device id passed on to HdWifiConnectActivity; 0 unless given, or filled from the bind
     * cache in initIntent when from is 1.
     */
    private long bid;
    private int deviceType;

    /**
     * 跳转到绑定页
     */
    public static void startActivity(Context context, int from, int deviceType) {
        // Delegates with bid 0, so with from == 1 initIntent fetches the bid from the cache.
        startActivity(context, from, 0, deviceType);
    }

    /**
     * 跳转到绑定页
     *
     * @param from       入口
     * @param bid        绑定设备的bid
     * @param deviceType 设备类型
     */
    public static void startActivity(Context context, int from, long bid, int deviceType) {
        Intent starter = new Intent(context, HdWifiBindTipActivity.class);
        starter.putExtra("from", from);
        starter.putExtra("bid", bid);
        starter.putExtra("deviceType", deviceType);
        context.startActivity(starter);
    }

    @Override
    public void initUIParams() {
        super.initUIParams();
    }

    @Override
    public int generateIdLayout() {
        return R.layout.ac_hd_bind_tip_wifi;
    }

    @Override
    public void initIntent(Intent intent) {
        super.initIntent(intent);
        from = intent.getIntExtra("from", 0);
        bid = intent.getLongExtra("bid", 0);
        deviceType = intent.getIntExtra("deviceType", 2);
        // Only when from is 1 and no bid was passed. The bid comes from the cached bind info for
        // the current hd uid, and if the cache has no entry or no bid, bid stays 0.
        if (from == 1 && bid == 0) {
            // 获取已绑定设备的bid
            long uid = HdMgr.getInstance().getHdUid();
            HDBindInfo bindInfo = HdMgr.getInstance().getBindDeviceCacheByHdUid(uid);
            if (bindInfo != null && bindInfo.getBid() != null ) {
                bid = bindInfo.getBid();
            }
        }
    }

    @Override
    public void initViewsV1() {
        super.initViewsV1();

        TitleBarV1 titleBar = findViewById(R.id.title_bar);
        surfaceContainer = findViewById(R.id.surface_container);
        textureView = findViewById(R.id.texture_view);
        playButton = findViewById(R.id.iv_hd_play_video_btn);
        progressBar = findViewById(R.id.progress_bar);
        coverImage = findViewById(R.id.bg);

        titleBar.setBtLineVisible(false);
        titleBar.setOnLeftItemClickListener(new TitleBarV1.OnLeftItemClickListener() {
            @Override
            public void onLeftItemClick(View v) {
                onBackPressed();
            }
        });
        titleBar.setTitleText(R.string.str_hd_init_tip_title);
        findViewById(R.id.tv_tip_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToNext();
            }
        });

        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DWViewUtils.setViewGone(playButton);
                if (videoPlayer != null) {
                    videoPlayer.play();
                }
            }
        });

        // Hidden at first because play() is called right below; it shows again only on completion
        // or error.
        DWViewUtils.setViewGone(playButton);
        PlayerParams params = new PlayerParams();
        params.setCacheMode(1);
        params.setBufferToPlayback(1000);
        params.setTextureView(textureView);
        BBMusicHelper.bbPause();
        videoPlayer = new BTVideoPlayer(this, params, false);
        // kids绑定引导视频
        videoPlayer.setVideoUrl("https://media.example/cnt1/resources/hd/kids/kids_manualv2.mp4", FileConfig.getExoplayerCacheDir());
        videoPlayer.play();
        videoPlayer.setOnPlayStatusCallback(new SimpleOnPlayStatusCallback() {
            @Override
            public boolean onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
                surfaceContainer.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);
                // Applies the pixel aspect ratio to the decoded size. For example, 640x480 with a
                // pixel ratio of 1.0 gives 640 * 1.0 / 480 ≈ 1.33, and RESIZE_MODE_FIT fits the
                // video inside that ratio.
                float widthHeightRatio = (width * pixelWidthHeightRatio) / height;
                surfaceContainer.setAspectRatio(widthHeightRatio);
                return true;
            }

            @Override
            public void onReady() {
                // Ready hides the spinner and fades out any frame snapshot left from an earlier
                // pause.
                playerState = 0; // ready
                displayLoading(false);
                fadeOutCover();
            }

            @Override
            public void onLoading() {
                playerState = 7; // loading
                displayLoading(true);
            }

            @Override
            public void onPlay() {
                playerState = 2; // playing
                fadeOutCover();
                updatePlayerState();
            }

            @Override
            public void onPause() {
                playerState = 1; // paused
                //暂停时保存当前画面为图片
                saveVideoFrame();
            }

            @Override
            public void onStop() {
                playerState = 4; // stopped
            }

            @Override
            public void onComplete(boolean isLoop) {
                // The play button reappears so a tap calls play() again through its listener.
                playerState = 3; // completed
                displayLoading(false);
                DWViewUtils.setViewVisible(playButton);
            }

            @Override
            public void onError(Exception e) {
                playerState = 5; // error
                // Any playback error ends here: the play button is shown for a retry and a dialog
                // reports the failure.
                showErrorMode();
            }
        });
    }


    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        // Closes this page when the "s_message_destroy_activity" message arrives. finish() always
        // runs on the main thread, posted through LifeApplication.mHandler when the message is
        // delivered on another thread.
        registerMessageReceiver("s_message_destroy_activity", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(final Message message) {
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    finish();
                } else {
                    LifeApplication.mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            finish();
                        }
                    });
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        String wifiName = WifiAutoConnectManager.getInstance().getCurrentWifiName();
        // If the phone is still on a device Wi-Fi network, as judged by checkIsHdWifi, or Wi-Fi is
        // off, the command channel connection is dropped before a new attempt.
        if (HDWifiConnectUtils.checkIsHdWifi(wifiName) || !WifiAutoConnectManager.getInstance().isOpenWifi()) {
            // 清除当前连接的ai wifi和命令通道的连接状态
            HdCommunicationMgr.getsInstance().disconnect(2);
        }
        // Destroyed on every resume, whatever the result of the check above.
        WifiCommunicationMgr.getInstance().destroy();
        if (videoPlayer != null) {
            // Each return to the foreground restarts the guide video from position 0.
            videoPlayer.seek(0L);
            videoPlayer.play();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (videoPlayer != null) {
            wasPlaying = videoPlayer.isPlaying();
            // Pauses playback while the page is hidden; onResume seeks to 0 and plays again.
            videoPlayer.onPause(true);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Resets the flag that goToNext sets to true just before it opens the connect page.
        ConfigUtils.disallowNetPrompt = false;
        if (videoPlayer != null) {
            videoPlayer.release();
        }
    }



    // 进入输入wifi页面
    private void goToNext() {
        // Clears any wait dialog left by a previous delayed pass before rechecking.
        hideWaitDialog();
         // 先检查权限
        if (!checkPermissionsGranted()) {
            // 无权限有回调，在回调里再次调用
            rationaleShown = false;
            return;
        }
        //检查定位是否开启
        if (!HDWifiConnectUtils.checkLocalSwitch(this)) {
            HDCommonUtils.showTipInfo(this, R.string.str_hd_init_wifi_local_prompt);
            return;
        }
        // 检查WIFI开关，引导用户打开WIFI开关
        WifiAutoConnectManager mgr = WifiAutoConnectManager.getInstance();
        boolean opened = mgr.isOpenWifi();
        // Asks the system to turn Wi-Fi on. From Android Q only a tip is shown and the user must
        // tap next again. Below Q a wait dialog shows and goToNext reruns every 500 ms until
        // isOpenWifi reports true.
        if (!opened) {
            mgr.openWifi();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                HDCommonUtils.showTipInfo(this, R.string.str_hd_init_wifi_prompt);
            } else {
                showWaitDialog();
                // 稍后再次检查
                LifeApplication.mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        goToNext();
                    }
                }, 500);
            }
            return;
        } else {
            String wifiName = mgr.getCurrentWifiName();
            // The flag stays true until onDestroy. This page stays open underneath, and the
            // connect page gets from, bid, deviceType and the current network name.
            ConfigUtils.disallowNetPrompt = true;
            trackEvent("Click_Next", HDWifiConnectUtils.getWifiExtInfo(
                    String.valueOf(deviceType), String.valueOf(from)));
            HdWifiConnectActivity.startActivity(this, from, bid, deviceType, wifiName);
        }
    }

    /**
     * Location permissions still missing after the last check; onPermissionsDenied rechecks this
     * list.
     */
    private List<PermissionObj> permissions = new ArrayList<>();
    private boolean rationaleShown = false; // 记录权限说明弹框是否已显示

    /**
     * Returns true below Android M or when both coarse and fine location are held. Otherwise it
     * requests the missing ones with request code 6000 and returns false, and the permission
     * callbacks decide what happens next.
     */
    private boolean checkPermissionsGranted() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // Android M以下的版本不需要检查权限
            return true;
        }
        PermissionObj coarsePerm = new PermissionObj(Manifest.permission.ACCESS_COARSE_LOCATION,
                getString(R.string.location_coarse_des));
        PermissionObj finePerm = new PermissionObj(Manifest.permission.ACCESS_FINE_LOCATION,
                getString(R.string.location_fine_des));
        permissions = new ArrayList<>();
        permissions.add(coarsePerm);
        permissions.add(finePerm);
        permissions = PermissionTool.checkPermissions(this, permissions);
        if (permissions != null && !permissions.isEmpty()) {
            PermissionTool.requestPermissions(this, 6000,
                    permissions);
            return false;
        }
        return true;
    }

    @Override
    public void onPermissionsAllGranted(int requestCode, List<String> permissionGrantedList) {
        super.onPermissionsAllGranted(requestCode, permissionGrantedList);
        goToNext();
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> deniedList, boolean neverAskAgain) {
        super.onPermissionsDenied(requestCode, deniedList, neverAskAgain);
        if (permissions == null || permissions.isEmpty()) {
            return;
        }
        permissions = PermissionTool.checkPermissions(this, permissions);
        if (permissions != null && !neverAskAgain && !rationaleShown) {
            PermissionTool.showRationalesDialog(this, requestCode, permissions, true);
            rationaleShown = true;
        } else {
            rationaleShown = false;
        }
    }

    private boolean wasPlaying = false;
    private TextureView textureView;
    private AspectRatioFrameLayout surfaceContainer;
    private BTVideoPlayer videoPlayer;
    /**
     * Starts at 4, the value onStop labels stopped, until the first status callback arrives.
     */
    private int playerState = 4;
    private ImageView coverImage;
    private View progressBar;
    private View playButton;

    public void displayLoading(boolean visible) {
        if (visible) {
            DWViewUtils.setViewVisible(progressBar);
        } else {
            DWViewUtils.setViewGone(progressBar);
        }
    }
    /**
     * Copies the current video frame into coverImage so the paused view keeps a picture. It is
     * skipped if the cover is already showing or if copying the bitmap runs out of memory. When
     * the sizes differ, the cover is resized to the TextureView, which needs its layout params to
     * be RelativeLayout params.
     */
    public void saveVideoFrame() {
        if (textureView == null || coverImage == null) return;
        if (coverImage.getVisibility() == View.VISIBLE) {
            return;
        }
        Bitmap bitmap = null;
        try {
            bitmap = textureView.getBitmap();
        } catch (OutOfMemoryError ignore) {
        }
        if (bitmap != null) {
            coverImage.setImageBitmap(bitmap);
            DWViewUtils.setViewVisible(coverImage);
            if (!(coverImage.getWidth() == textureView.getWidth() && coverImage.getHeight() == textureView.getHeight())) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) coverImage.getLayoutParams();
                params.width = textureView.getWidth();
                params.height = textureView.getHeight();
                coverImage.setLayoutParams(params);
            }

        }
    }
    /**
     * Fades the cover out over 200 ms, keeps the faded state, then sets it GONE. It does nothing
     * unless the cover is visible, so repeated onReady and onPlay calls do not restart the fade.
     */
    private void fadeOutCover() {
        if (coverImage == null ||
                coverImage.getVisibility() != View.VISIBLE) {
            return;
        }
        AlphaAnimation alphaOut = DWViewUtils.alphaOut(200);
        alphaOut.setFillAfter(true);
        alphaOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                coverImage.clearAnimation();
                DWViewUtils.setViewGone(coverImage);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        if (coverImage != null) {
            coverImage.startAnimation(alphaOut);
        }
    }
    /**
     * Reached from onPlay. For the playing (2) or paused (1) states it hides the play button and
     * the cover at once.
     */
    public void updatePlayerState() {
        // playing or paused
        if (playerState == 2 || playerState == 1) {
            DWViewUtils.setViewGone(playButton);
            DWViewUtils.setViewGone(coverImage);
        }
    }
    public void showErrorMode() {
        DWViewUtils.setViewVisible(playButton);
        displayLoading(false);
        DWDialog.showCommonHDialog(this, R.string.str_hd_init_play_error,
                false, R.string.str_hd_common_i_know, 0, null);
    }

    @Override
    public String getPageName() {
        // from 0 maps to the bind page name; any other value maps to the config page name.
        return from == 0 ? "Ai_Prepare_Video_Bind" : "Ai_Prepare_Video_Config";
    }

    private void trackEvent(String event, HashMap<String, String> prop) {
        AliAnalytics.logAiV3(getPageNameWithId(), event, null, prop);
    }
}
