/*
 * Fetches an ad landing page from the server by pid and secret, then plays its video with a player
 * of its own. onCreate sends the request. The reply arrives through the receiver registered for
 * the landing page path and is matched against requestId. It then either starts the video and
 * binds the chosen view, or shows the empty view with an error. The loading view appears only if
 * the reply takes longer than 500 ms.
 */
package com.dw.btime.ad;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.dw.btime.R;
import com.dw.btime.base_library.config.FileConfig;
import com.dw.btime.base_library.utils.DWCommonUtils;
import com.dw.btime.base_library.utils.DWNetWorkUtils;
import com.dw.btime.base_library.utils.DWViewUtils;
import com.dw.btime.config.utils.ConfigCommonUtils;
import com.dw.btime.dto.AdOverlayNativeLandingPageRes;
import com.dw.btime.engine.BTEngine;
import com.dw.player.BTVideoPlayer;
import com.dw.player.PlayerParams;

public class AdPopularizeActivity extends AdVideoBaseActivity {
    private View emptyView;
    private View progressView;
    private long pid;
    private String secret;

    /**
     * Id of the pending landing page request, or 0 when none is pending. It blocks duplicate
     * requests and screens out replies to other requests.
     */
    private int requestId = 0;

    public static void start(Context context, long pid, String secret) {
        Intent intent = new Intent(context, AdPopularizeActivity.class);
        intent.putExtra("pid", pid);
        intent.putExtra("secret", secret);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    public void handleMsg(Message msg) {
        super.handleMsg(msg);
        // 171 shows the progress view and 172 hides it. 171 is posted with a 500 ms delay, so a
        // fast response never shows the loader, because hideProgress removes pending messages
        // before posting 172.
        switch (msg.what) {
            case 171:
                DWViewUtils.displayLoading(progressView, true);
                break;
            case 172:
                DWViewUtils.displayLoading(progressView, false);
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null) {
            // A missing extra gives pid 0 and a null secret, and the request is still sent.
            pid = intent.getLongExtra("pid", 0);
            secret = intent.getStringExtra("secret");
        }
        requestLandPageData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases only the player this page created; the shared AdDetailPlayer is not touched.
        if (mBTVideoPlayer != null) {
            mBTVideoPlayer.setOnPlayStatusCallback(null);
            mBTVideoPlayer.release();
            mBTVideoPlayer = null;
        }
        params = null;
        info = null;
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        registerMessageReceiver("/ad/ims/native/land/page/get", message -> onLandingPageResult(message));
    }

    private void onLandingPageResult(Message msg) {
        // Replies to other requests are ignored. A matching reply resets requestId, so a new
        // request may be sent, and hides the loader.
        if (ConfigCommonUtils.isRequestIdOk(requestId, msg)) {
            requestId = 0;
            hideProgress();
            if (isMessageOK(msg)) {
                onLandingPageLoaded((AdOverlayNativeLandingPageRes) msg.obj);
            } else {
                // A network failure shows the no-network form of the empty view and a network
                // error message. Any other failure shows the plain empty view and the text from
                // getErrorInfo.
                setEmptyVisible(true, DWNetWorkUtils.isNetworkError(msg.arg1));
                if (DWNetWorkUtils.isNetworkError(msg.arg1)) {
                    ConfigCommonUtils.showError(this, msg.arg1);
                } else {
                    DWCommonUtils.showError(this, getErrorInfo(msg));
                }
                setBackIcon(true);
            }
        }
    }

    @Override
    protected void initView() {
        super.initView();
        emptyView = findViewById(R.id.empty);
        progressView = findViewById(R.id.progress);
        progressView.setBackgroundResource(R.color.bg_card_item);
        //set touch return true
        DWViewUtils.setOnTouchListenerReturnTrue(emptyView);
        DWViewUtils.setOnTouchListenerReturnTrue(progressView);
    }

    private void requestLandPageData() {
        if (requestId == 0) {
            // The loader is scheduled before the request is sent, so even an immediate reply can
            // cancel it through hideProgress.
            showProgressDelayed();
            requestId = BTEngine.singleton().getAdScreenMgr().getNativeLandPageData(pid, secret);
        }
    }

    private void onLandingPageLoaded(AdOverlayNativeLandingPageRes res) {
        // A response passes only if it has a landing page with a non-empty video field; anything
        // else shows the plain empty view.
        if (isInvalidResponse(res)) {
            setEmptyVisible(true, false);
            return;
        }
        setBackIcon(false);
        setEmptyVisible(false, false);
        info = res.getNativeLandingPage();
        mLogTrack = info.getLogTrackInfo();
        // The URL from AdVideoUtils.getVideoUrl is checked again, and an empty one is handled like
        // an invalid response.
        String videoUrl = AdVideoUtils.getVideoUrl(info);
        if (TextUtils.isEmpty(videoUrl)) {
            setEmptyVisible(true, false);
            return;
        }
        // Order matters. startVideo creates mBTVideoPlayer and attaches the status callback,
        // initVideoView then picks mPlayerImp, and setInfo finally gives the data to that view.
        // Events that arrive before initVideoView find mPlayerImp null and are dropped.
        startVideo(videoUrl);
        initVideoView();
        mPlayerImp.setInfo(info, this);
    }

    private void startVideo(String videoUrl) {
        // A failure while building the player is printed and swallowed, and the view is still
        // bound afterwards.
        try {
            params = new PlayerParams();
            params.setAllow4GBuffer(true).setAutoAdjustSurface(false).setCacheMode(1).setLoop(true, -1);
            params.setBufferToPlayback(1500);
            params.setAllowCrossProtocolRedirects(true);
            mBTVideoPlayer = new BTVideoPlayer(this, params);
            mBTVideoPlayer.setVolume(0);
            mBTVideoPlayer.setVideoUrl(videoUrl, FileConfig.getExoplayerCacheDir());
            setOnPlayStatusCallback();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private boolean isInvalidResponse(AdOverlayNativeLandingPageRes res) {
        return res == null || res.getNativeLandingPage() == null || TextUtils.isEmpty(res.getNativeLandingPage().getVideo());
    }

    private void showProgressDelayed() {
        sendMessageOnBase(171, 500);
    }

    private void hideProgress() {
        removeCallbacksAndMessages();
        sendMessageOnBase(172, 0);
    }

    /**
     * true selects ic_titlebarv1_back_b, used whenever the empty view shows; false selects
     * ad_detail_back, used over the video.
     */
    private void setBackIcon(boolean isWhite) {
        if (isWhite) {
            backView.setImageDrawable(getResources().getDrawable(R.drawable.ic_titlebarv1_back_b));
        } else {
            backView.setImageDrawable(getResources().getDrawable(R.drawable.ad_detail_back));
        }
    }

    private void setEmptyVisible(boolean visible, boolean isShowNoNet) {
        if (visible) {
            setBackIcon(true);
            DWViewUtils.setEmptyViewVisible(emptyView, this, true, isShowNoNet);
        } else {
            setBackIcon(false);
            DWViewUtils.setEmptyViewVisible(emptyView, this, false, false);
        }
    }

    @Override
    public int generateIdLayout() {
        return R.layout.activity_ad_popularize;
    }
}
