/*
 * Shows a preview of one ad looked up by id. onCreate reads the "aid" extra and asks AdScreenMgr
 * for the preview, and the registered "/ad/preview/item/get" listener takes the reply and picks a
 * renderer by overlay type. requestId is nonzero only while that request is pending: it is cleared
 * when the reply arrives, and onDestroy cancels it otherwise. Whichever renderer was created is
 * paused in onStop, told to exit in finish and released in onDestroy.
 */
package com.dw.btime.ad.preview;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.dw.btime.CommonUI;
import com.dw.btime.R;
import com.dw.btime.base_library.utils.BTScreenUtils;
import com.dw.btime.config.life.BaseActivity;
import com.dw.btime.config.utils.ConfigCommonUtils;
import com.dw.btime.dto.AdOverlay;
import com.dw.btime.dto.AdPreviewItemRes;
import com.dw.btime.engine.AdScreenMgr;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.util.BTStatusBarUtil;
import com.dw.btime.util.BTViewUtils;
import com.dw.core.utils.BTMessageLooper;

import unnamed.AdNativePreview;
import unnamed.AdScreenView;

public class AdPreViewActivity extends BaseActivity {

    private long adId;
    private int requestId = 0;
    private FrameLayout containerLayout;
    private View progressView;
    private AdOverlay adOverlay;
    private AdScreenMgr screenMgr;
    //Type为1001的广告素材视图
    private AdScreenView videoAdHelper;
    //Type为1002-1009的广告素材视图
    private AdNativePreview nativeAdHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setStatusBarFlag(Color.BLACK);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ad_preview);
        initView();
        adId = getIntent().getLongExtra("aid", 0);
        // A missing extra reads as 0. A non-positive id only shows an error, and the request below
        // is still sent.
        if (adId <= 0) {
            CommonUI.showError(this, "无效的Aid");
        }
        screenMgr = BTEngine.singleton().getAdScreenMgr();
        // The returned id lets the listener match its reply and lets onDestroy cancel it.
        requestId = screenMgr.requestPreViewAd(adId, 100);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        adjustTopForNotch();
    }

    @Override
    public void setUpStatusBar() {
        super.setUpStatusBar();
        BTStatusBarUtil.setNoStatusBarAndFullScreen(this, true);
    }

    /**
     * Adds 15dp to the top bar's top margin on notched screens. Any exception is printed, and the
     * layout is left as it was.
     */
    private void adjustTopForNotch() {
        try {
            if (BTScreenUtils.hasNotchInScreen(this)) {
                RelativeLayout relativeLayout = findViewById(R.id.top_rl);
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) relativeLayout.getLayoutParams();
                if (layoutParams != null) {
                    //关闭和说明按钮有刘海屏的话，向下移动15dp
                    layoutParams.topMargin = layoutParams.topMargin + BTScreenUtils.dp2px(this, 15.f);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void finish() {
        // Renderers are told to exit right after the activity starts finishing, including when an
        // error path calls finish.
        super.finish();
        if (videoAdHelper != null) {
            videoAdHelper.onExit();
        }
        if (nativeAdHelper != null) {
            nativeAdHelper.onExit();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (videoAdHelper != null) {
            videoAdHelper.onPause();
        }
        if (nativeAdHelper != null) {
            nativeAdHelper.onPause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels only a request still in flight; a handled reply has already reset requestId to
        // 0.
        if (requestId != 0) {
            screenMgr.cancelRequest(requestId);
            requestId = 0;
        }
        if (videoAdHelper != null) {
            videoAdHelper.release();
        }
        if (nativeAdHelper != null) {
            nativeAdHelper.release();
        }
    }

    private void initView() {
        containerLayout = findViewById(R.id.container_root);
        progressView = findViewById(R.id.root_progress);

    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        registerMessageReceiver("/ad/preview/item/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                // Replies for other request ids are ignored, and the progress view is hidden only
                // for this activity's reply.
                if (ConfigCommonUtils.isRequestIdOk(requestId, msg)) {
                    BTViewUtils.setViewGone(progressView);
                    // Reset so that onDestroy does not cancel a finished request.
                    requestId = 0;
                    AdPreviewItemRes res = (AdPreviewItemRes) msg.obj;
                    if (isMessageOK(msg)) {
                        if (res != null && res.getPreviewItem() != null) {
                            adOverlay = res.getPreviewItem().getAdOverlay();
                            if (adOverlay != null) {
                                if (adOverlay.getType() != null) {
                                    showPreview(adOverlay);
                                } else {
                                    CommonUI.showError(AdPreViewActivity.this, "该Aid对应的广告数据的类型异常");
                                    finish();
                                }
                                // Any non-null overlay ends here, whether it is shown or rejected.
                                return;
                            }
                        }
                        // Reached when the response, its preview item or its overlay is null.
                        CommonUI.showError(AdPreViewActivity.this, "不存在该Aid对应的广告数据");
                        finish();
                    } else {
                        // On failure the activity stays open with the progress view hidden and
                        // only the error text shown.
                        if (res != null) {
                            CommonUI.showError(AdPreViewActivity.this, res.getErrorInfo());
                        } else {
                            CommonUI.showError(AdPreViewActivity.this, "网络请求出错");
                        }
                    }
                }
            }
        });
    }

    private void showPreview(AdOverlay adOverlay) {
        Integer type = adOverlay.getType();
        // Type is non-null here because the listener checked it before calling. Example: 1005
        // falls in 1002–1009 and uses the native renderer, while 1010 shows the unknown-type error
        // and closes the activity.
        if (type == 1001) {
            videoAdHelper = new AdScreenView(this);
            videoAdHelper.show(containerLayout, adOverlay);
        } else if (type >= 1002 && type <= 1009) {
            nativeAdHelper = new AdNativePreview(this);
            nativeAdHelper.show(containerLayout, adOverlay);
        } else {
            CommonUI.showError(this, "不认识的Type类型：" + type);
            finish();
        }
    }

    /**
     * Builds the launch intent; the id goes into the "aid" extra that onCreate reads.
     */
    public static Intent buildIntent(Context context, long aid) {
        Intent initIntent = new Intent(context, AdPreViewActivity.class);
        initIntent.putExtra("aid", aid);
        return initIntent;
    }
}
