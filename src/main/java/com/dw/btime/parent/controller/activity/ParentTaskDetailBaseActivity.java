/*
 * Base screen for a task detail page that embeds a ParentV3TaskPlayer and acts as that player's
 * callback. initViewsV1 finds the views, sizes the player to 16:9 and links scrolling to title
 * visibility, while onAttachedToWindow measures the notch spacer. The player reports its state
 * through onVideoStateChanged, and the cached playerState then drives togglePlay, the two
 * network-change receivers and the mobile-data dialogs. The static flag
 * ConfigUtils.isAllowPlayVideoIn4G decides whether playback on mobile data needs confirmation, and
 * playWhenWifi remembers a pause forced by a switch to mobile so the switch back to Wi-Fi can
 * resume it. Fullscreen runs from the player's fullScreen callback to toggleFullScreenUI and a
 * requested orientation, and then to onConfigurationChanged. While the player is not in portrait,
 * the back key leaves fullscreen instead of closing the page.
 */
package com.dw.btime.parent.controller.activity;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Space;
import android.widget.TextView;

import com.dw.btime.base_library.dialog.DWDialog;
import com.dw.btime.base_library.utils.BTScreenUtils;
import com.dw.btime.base_library.utils.DWNetWorkUtils;
import com.dw.btime.base_library.utils.DWStatusBarUtils;
import com.dw.btime.base_library.utils.DWViewUtils;
import com.dw.btime.base_library.view.TitleBarV1;
import com.dw.btime.base_library.view.text.MonitorTextView;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.config.life.BTListBaseActivity;
import com.dw.btime.config.utils.ConfigUtils;
import com.dw.btime.dto.VideoModule;
import com.dw.btime.parent.R;
import com.dw.btime.parent.interfaces.OnPlayerControllerCallback;
import com.dw.btime.parent.utils.IdeaViewUtils;
import com.dw.btime.parent.view.BtScrollView;
import com.dw.btime.parent.view.ParentV3PersonListView;
import com.dw.btime.parent.view.ParentV3TaskPlayer;
import com.dw.core.utils.BTMessageLooper;

import java.util.HashMap;

public class ParentTaskDetailBaseActivity extends BTListBaseActivity implements OnPlayerControllerCallback {

    /**
     * Scroll offset the title text must exceed to be shown: t = 201 shows it, t = 200 or less
     * hides it.
     */
    protected static final int MIN_HEIGHT_TITLE_BAR_CHANGE = 200;

    protected TitleBarV1 titleBarV1;
    protected ImageView lollipopImg;
    protected View fitLiuHaiView;
    private Space notchSpace;
    private View progressView;
    private View emptyView;
    protected String logTrackInfo;
    protected MonitorTextView mDesTv;
    protected MonitorTextView titleTv;
    private BtScrollView scrollView;
    /**
     * Decor system UI flags captured right after the status bar is configured, and written back
     * when fullscreen ends so the window returns to that look.
     */
    private int savedUiVisibility;
    /**
     * Static, so it is shared by every instance: set true in onResume and false in releaseCache.
     */
    public static boolean isAlive;

    /**
     * Whether this is null changes behaviour: with no video, scrolling controls the title,
     * togglePlay does nothing from a non-playing state, and fitBtScrollView anchors below the
     * title bar.
     */
    protected VideoModule videoModule;
    protected ParentV3TaskPlayer v3TaskPlayer;
    protected View completePersonView;
    protected TextView personCompleteTv;
    protected ParentV3PersonListView personListView;
    /**
     * True between onPause and onResume; while set, orientation changes are ignored and a return
     * to Wi-Fi does not restart playback.
     */
    private boolean paused = false;

    // player states: 1 = preparing, 2 = started, 3 = complete, 4 = reset
    protected int playerState = 4;
    /**
     * Set when a switch to mobile data pauses playback, and cleared when playback is resumed or
     * started again, so the Wi-Fi receiver resumes at most once.
     */
    protected boolean playWhenWifi = false;
    /**
     * Pairs a back key down with its key up, so an up with no down recorded here falls through to
     * the superclass.
     */
    protected boolean pressed = false;
    protected LinearLayout completeView;
    /**
     * Both are filled in onAttachedToWindow; fitNotchSpace does nothing while hasNotch is false.
     */
    private boolean hasNotch = false;
    private int notchHeight;

    @Override
    public void initViewsV1() {
        super.initViewsV1();
        emptyView = findViewById(R.id.empty);
        progressView = findViewById(R.id.progress);
        lollipopImg = findViewById(R.id.top_lollipop);
        titleBarV1 = findViewById(R.id.title_bar);
        fitLiuHaiView = findViewById(R.id.fit_liuhai_view);
        notchSpace = findViewById(R.id.liuhai_sp);
        v3TaskPlayer = findViewById(R.id.task_video_player);
        scrollView = findViewById(R.id.scrollview);
        titleTv = findViewById(R.id.task_title_tv);
        mDesTv = findViewById(R.id.task_detail_des_tv);
        completePersonView = findViewById(R.id.task_complete_view);
        // The completion block is optional in the layout, so its child views are looked up only
        // when it exists.
        if (completePersonView != null){
            personCompleteTv = completePersonView.findViewById(R.id.person_complete_tv);
            personListView = completePersonView.findViewById(R.id.person_list_view);
        }
        completeView = findViewById(R.id.complete_btn_view);
        // Gives the player its portrait 16:9 size before the first layout.
        fitTaskPlayerView(false);
        IdeaViewUtils.setOnTouchListenerReturnTrue(emptyView);
        titleBarV1.setOnLeftItemClickListener(new TitleBarV1.OnLeftItemClickListener() {
            @Override
            public void onLeftItemClick(View view) {
                back();
            }
        });
        DWStatusBarUtils.layoutTitleBarRelativeParams(titleBarV1);
        DWStatusBarUtils.layoutLollipopImgRelative(lollipopImg);
        if (v3TaskPlayer != null){
            v3TaskPlayer.setCallback(this);
            v3TaskPlayer.switchPlayerUI(true, true);
        }
        if (scrollView != null){
            scrollView.setScrollListener(new BtScrollView.OnScrollListener() {
                @Override
                public void onScrollY(int t) {
                    // Negative offsets, such as overscroll at the top, are clamped to 0 and so
                    // count as the top of the page.
                    if (t < 0) {
                        t = 0;
                    }
                    // With a video present, scrolling leaves the title text as it is.
                    if (videoModule == null) {
                        updateTitleVisible(t);
                    }
                }
            });
        }
        // Starts with the title text hidden, since 0 does not exceed the threshold.
        updateTitleVisible(0);
    }

    @Override
    public void initWindow() {
        // Keeps the display on for as long as this window is showing, including during playback.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setStatusBar(true);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The notch height is looked up only while it is not positive, then raised to at least the
        // status bar height: a notch of 60 with a status bar of 72 becomes 72, and 0 stays 0. An
        // exception leaves whatever value was reached before it.
        hasNotch = BTScreenUtils.hasNotchInScreen(this);
        try {
            if (notchHeight <= 0){
                notchHeight = BTScreenUtils.getNotchHeight(this);
            }
            int statusBarHeight = BTScreenUtils.getStatusBarHeight(this);
            if (notchHeight > 0 && notchHeight < statusBarHeight){
                notchHeight = statusBarHeight;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        // Applies the non-fullscreen spacer height now that the measurements are known.
        fitNotchSpace(false);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Returning here leaves the player UI and the FULLSCREEN window flag as they were before
        // the change.
        if (paused) {
            return;
        }
        if (v3TaskPlayer == null) {
            return;
        }
        // Only landscape and portrait are handled; any other orientation value changes nothing.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            v3TaskPlayer.switchPlayerUI(false, false);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            v3TaskPlayer.switchPlayerUI(true, false);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    @Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// The player restores and saves its own state so playback survives the activity being
		// recreated.
		if(v3TaskPlayer != null){
		    v3TaskPlayer.onRestore(savedInstanceState);
        }
	}

    @Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (v3TaskPlayer != null) {
		    v3TaskPlayer.onSaveState(outState);
        }
	}

    @Override
    public void onResume() {
        super.onResume();
        isAlive = true;
        paused = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        paused = true;
        if (v3TaskPlayer != null) {
            // Lifecycle events are forwarded to the player, which pauses and stops video on its
            // own.
            v3TaskPlayer.videoOnPause();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (v3TaskPlayer != null) {
            v3TaskPlayer.videoOnStop();
        }
    }

    @Override
    public void releaseCache() {
        // The played duration is read and logged before release(), and only when a video was set.
        isAlive = false;
        if (v3TaskPlayer != null) {
            if (videoModule != null){
                HashMap<String, String> prop = new HashMap<>();
                prop.put("Duration", String.valueOf(v3TaskPlayer.getLastPlayedDuration()));
                addLog("Play_Video", logTrackInfo, prop);
            }
            v3TaskPlayer.release();
        }
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        // Pauses only if playback is active (state 1 or 2), the device is on mobile data and
        // mobile playback is not yet allowed; it then shows the player's 4G UI and marks the video
        // for resuming on Wi-Fi.
        registerMessageReceiver("wifi_change_4g", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                if (DWNetWorkUtils.isMobileNetwork(ParentTaskDetailBaseActivity.this)
                        && !ConfigUtils.isAllowPlayVideoIn4G
                        && (playerState == 2 || playerState == 1)
                        && v3TaskPlayer != null) {
                    v3TaskPlayer.pause();
                    v3TaskPlayer.load4GUI(true);
                    playWhenWifi = true;
                }
            }
        });
        registerMessageReceiver("4g_change_wifi", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                // Resumes only in state 1, the same state in which togglePlay calls play(). If the
                // activity is paused, the flag and the 4G UI are still cleared but play() is
                // skipped, so no automatic resume happens later.
                if (DWNetWorkUtils.networkIsAvailable(ParentTaskDetailBaseActivity.this, ConnectivityManager.TYPE_WIFI)
                        && playerState == 1
                        && playWhenWifi) {
                    playWhenWifi = false;
                    if (v3TaskPlayer != null) {
                        if (!paused) {
                            v3TaskPlayer.play();
                        }
                        v3TaskPlayer.reset4GUI();
                    }
                }
            }
        });
    }

    /**
     * Single exit point used by the title bar, the back key and onBackPressed, so a subclass can
     * override what leaving means.
     */
    protected void back() {
        finish();
    }

    /**
     * When the empty view is shown, the title bar is made fully opaque and the content, the
     * fit_liuhai view and the complete button are hidden; otherwise those three are shown again.
     */
    protected void setEmptyView(boolean show, boolean initFinish) {

        IdeaViewUtils.setEmptyViewVisible(emptyView, this, show, initFinish);
        if (show) {
            resetTitleBar();
            IdeaViewUtils.setViewGone(scrollView);
            IdeaViewUtils.setViewGone(fitLiuHaiView);
            IdeaViewUtils.setViewGone(completeView);
        } else {
            IdeaViewUtils.setViewVisible(scrollView);
            IdeaViewUtils.setViewVisible(fitLiuHaiView);
            IdeaViewUtils.setViewVisible(completeView);
        }
    }

    protected void displayLoading(boolean display){
        DWViewUtils.displayLoading(progressView, display);
    }

    /**
     * Reads the decor flags only after DWStatusBarUtils has applied them, so savedUiVisibility
     * holds the configured state.
     */
    protected void setStatusBar(boolean isSetStatus) {
        DWStatusBarUtils.setStatusBarFullScreenV1(this, isSetStatus, true);
        savedUiVisibility = getWindow().getDecorView().getSystemUiVisibility();
    }

    /**
     * Makes the title bar and its lollipop image fully transparent and hides the title text.
     */
    protected void updateAlphaToZero() {
        if (lollipopImg != null) {
            lollipopImg.setAlpha(0f);
        }
        if (titleBarV1 != null) {
            titleBarV1.updateAlpha(0);
            titleBarV1.setTitleTextViewVisible(false);
        }
    }



    /**
     * Opposite of updateAlphaToZero for the background: alpha 1f for the image and 255 for the
     * title bar, with the title text still hidden.
     */
    private void resetTitleBar() {

        if (lollipopImg != null) {
            lollipopImg.setAlpha(1f);
        }
        if (titleBarV1 != null) {
            titleBarV1.updateAlpha(255);
            titleBarV1.setTitleTextViewVisible(false);
        }
    }

    private void updateTitleVisible(int t) {
        if (titleBarV1 != null) {
            titleBarV1.setTitleTextViewVisible(t > MIN_HEIGHT_TITLE_BAR_CHANGE);
        }
    }

    /**
     * In fullscreen the spacer collapses to height 0; otherwise it takes notchHeight. Without a
     * notch the spacer keeps its layout height.
     */
    private void fitNotchSpace(boolean isFull) {
        if (!hasNotch || notchSpace == null){
            return;
        }
        int currentNavigationHeight = notchHeight;
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) notchSpace.getLayoutParams();
        if (layoutParams != null) {
            layoutParams.height = isFull ? 0 : currentNavigationHeight;
        }
        notchSpace.setLayoutParams(layoutParams);
    }

    @Override
    public void play(boolean isSilentPlay) {

        togglePlay(isSilentPlay);
    }

    @Override
    public void fullScreen(boolean isFullScreen) {
        toggleFullScreenUI(isFullScreen);
        if (isFullScreen) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @Override
    public void replay() {

        startPlayer();
    }

    @Override
    public void playNext() {

    }

    @Override
    public void onVideoStateChanged(int playerState) {

        // Every state is cached for togglePlay and the network receivers; only state 3 needs an
        // action, which is showing the replay view.
        this.playerState = playerState;
        if (playerState == 1
                || playerState == 2) {

        } else if (playerState == 3) {

            // 视频播放完成的逻辑
            if (v3TaskPlayer != null) {

                v3TaskPlayer.showReplayView();
            }
        }
    }

    @Override
    public void addPlayerLog(long totalPlayDuration, long duration) {
        HashMap<String, String> prop = new HashMap<>();
        prop.put("Duration", String.valueOf(totalPlayDuration));
        addLog("Play_Video", logTrackInfo, prop);
    }

    @Override
    public void onPlayerProgress(long totalPlayDuration, long duration, int state) {
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            pressed = true;
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && pressed) {
            pressed = false;
            // A player that is not portrait means fullscreen, so back first returns to portrait
            // instead of finishing.
            if (v3TaskPlayer != null && !v3TaskPlayer.isPortrait()) {
                fullScreen(false);
                return true;
            }
            back();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    private void togglePlay(boolean isSilentPlay) {

        if (playerState == 2 || playerState == 1) {

            if (v3TaskPlayer != null){

                if (playerState == 2) {
                    // 暂停
                    v3TaskPlayer.pause();
                } else {
                    // 播放
                    if (DWNetWorkUtils.isMobileNetwork(this) && !ConfigUtils.isAllowPlayVideoIn4G) {
                        // On mobile data without permission, the dialog takes over, and playback
                        // starts only from its positive button.
                        showNotWifiPlayDialog();
                        return;
                    }
                    v3TaskPlayer.play();
                    playWhenWifi = false;
                    if (!isSilentPlay){
                        addLog("Click_Video", logTrackInfo, null);
                    }
                }
            }
        } else {

            // With no video there is nothing to start, and the call is ignored.
            if (videoModule == null) {
                return;
            }
            // This check applies only in portrait; in landscape the video starts on mobile data
            // without asking.
            if (DWNetWorkUtils.isMobileNetwork(this) && !ConfigUtils.isAllowPlayVideoIn4G
                    && v3TaskPlayer != null && v3TaskPlayer.isPortrait()) {
                showVideoFlowDialog();
                return;
            }

            if (v3TaskPlayer != null){
                v3TaskPlayer.playVideo();
            }
            if (!isSilentPlay){
                addLog("Click_Video", logTrackInfo, null);
            }
        }
    }

    private void startPlayer() {

        if (v3TaskPlayer != null){
            v3TaskPlayer.play();
        }
    }

    private void showNotWifiPlayDialog() {

        long flow = 0;
        if (v3TaskPlayer != null) {
            flow = v3TaskPlayer.getPlayerNeedSize();
        }

        // A size of 0 or less selects the tip without a figure; a positive size is formatted into
        // tip2.
        String tips = flow > 0 ? getResources().getString(R.string.str_play_video_in_not_wifi_tip2, String.valueOf(flow)) : getResources().getString(R.string.str_play_video_in_not_wifi_tip1);
        DWDialog.showCommonDialog(
                this,
                getResources().getString(R.string.str_flow_prompt),
                tips,
                R.layout.bt_custom_hdialog,
                true,
                getResources().getString(R.string.str_treasury_flow_pid),
                getResources().getString(R.string.str_cancel),
                new DWDialog.OnDlgClickListener() {

                    @Override
                    public void onPositiveClick() {
                        // 调用一次后不用再提示
                        ConfigUtils.isAllowPlayVideoIn4G = true;
                        if (v3TaskPlayer != null) {

                            v3TaskPlayer.hidePlayVideoBtn();
                            v3TaskPlayer.hideReplayView();
                            v3TaskPlayer.hideErrorMode();
                            v3TaskPlayer.play();
                        }
                        playWhenWifi = false;
                        addLog("Click_Video", logTrackInfo, null);
                    }

                    @Override
                    public void onNegativeClick() {
                    }
                });
    }

    /**
     * Same dialog as showNotWifiPlayDialog, but the size comes from videoModule and the positive
     * button restarts with playVideo().
     */
    private void showVideoFlowDialog() {
        if (videoModule == null) {
            return;
        }

        long flowInt = (videoModule == null || videoModule.getSize() == null) ? 0 : videoModule.getSize();
        // Integer division by 1024 twice: 52,428,800 gives 50, and any size under 1,048,576 gives
        // 0, which falls back to the tip without a figure.
        long flow = flowInt / 1024 / 1024;
        String tips = flow > 0 ? getResources().getString(R.string.str_play_video_in_not_wifi_tip2, String.valueOf(flow)) : getResources().getString(R.string.str_play_video_in_not_wifi_tip1);
        DWDialog.showCommonDialog(
                this,
                getResources().getString(R.string.str_flow_prompt),
                tips,
                R.layout.bt_custom_hdialog,
                true,
                getResources().getString(R.string.str_treasury_flow_pid),
                getResources().getString(R.string.str_cancel),
                new DWDialog.OnDlgClickListener() {

                    @Override
                    public void onPositiveClick() {
                        if (v3TaskPlayer != null) {
                            v3TaskPlayer.hidePlayVideoBtn();
                            v3TaskPlayer.hideReplayView();
                            v3TaskPlayer.hideErrorMode();
                            v3TaskPlayer.playVideo();
                        }
                        // 调用一次后不用再提示
                        ConfigUtils.isAllowPlayVideoIn4G = true;
                        addLog("Click_Video", logTrackInfo, null);
                    }

                    @Override
                    public void onNegativeClick() {
                    }
                });
    }

    /**
     * On API 19 and up, entering fullscreen replaces the decor flags with immersive sticky and
     * hidden navigation; leaving restores savedUiVisibility. The player and notch spacer are then
     * resized to match.
     */
    protected void toggleFullScreenUI(boolean isFullScreen) {

        if (isFullScreen) {
            IdeaViewUtils.setViewGone(scrollView);
            IdeaViewUtils.setViewGone(titleBarV1);
            IdeaViewUtils.setViewGone(lollipopImg);
            IdeaViewUtils.setViewGone(completeView);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            }
        } else {
            IdeaViewUtils.setViewVisible(scrollView);
            IdeaViewUtils.setViewVisible(completeView);
            IdeaViewUtils.setViewVisible(titleBarV1);
            IdeaViewUtils.setViewVisible(lollipopImg);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                getWindow().getDecorView().setSystemUiVisibility(savedUiVisibility);
            }
        }
        fitTaskPlayerView(isFullScreen);
        fitNotchSpace(isFullScreen);
    }

    /**
     * Fullscreen fills the parent; otherwise the width is the screen width and the height is 9/16
     * of it, truncated: a width of 1080 gives 607.5, which becomes 607.
     */
    protected void fitTaskPlayerView(boolean isFullScreen) {
        if (v3TaskPlayer== null){
            return;
        }
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) v3TaskPlayer.getLayoutParams();
        if (layoutParams != null) {
            if (isFullScreen) {
                layoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
                layoutParams.height = LinearLayout.LayoutParams.MATCH_PARENT;
            } else {
                int width = BTScreenUtils.getScreenWidth(this);
                int height = (int) (width * (9f / 16f));
                layoutParams.height = height;
                layoutParams.width = width;
            }
            v3TaskPlayer.setLayoutParams(layoutParams);
        }
    }

    /**
     * With no video, the scroll view sits below the title bar; with a video, it sits below
     * fit_liuhai_view. addRule replaces any earlier BELOW anchor.
     */
    protected void fitBtScrollView(){
        if (scrollView == null){
            return;
        }
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) scrollView.getLayoutParams();
        if (layoutParams != null) {
            int belowId = videoModule == null ? titleBarV1.getId() : fitLiuHaiView.getId();
            layoutParams.addRule(RelativeLayout.BELOW, belowId);
            scrollView.setLayoutParams(layoutParams);
        }
    }

    /**
     * Clears playWhenWifi so a later Wi-Fi message does not call play() a second time.
     */
    protected void resumePlayerIfNeed(){
        if (v3TaskPlayer != null){
            v3TaskPlayer.videoOnResume();
            playWhenWifi = false;
        }
    }

    @Override
    public void onBackPressed() {

        back();
    }

    /**
     * Every event is sent with the page name from getPageNameWithId, and prop may be null.
     */
    public void addLog(final String event, String traceInfo, HashMap<String, String> prop) {
        AliAnalytics.logParentingV3(getPageNameWithId(), event, traceInfo, prop);
    }
}
