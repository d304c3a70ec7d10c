/*
 * Supports a web-view screen in four ways. On construction it registers a receiver for two share
 * broadcasts and turns each one into a message posted on the activity's base handler. It also maps
 * a font-size index to a text zoom, passes share results from other screens to JS callbacks, and
 * animates the progress bar. The progress loop runs through handleMsg: sendProgressMsgIfNeed posts
 * MSG_PROGRESS, and each handled MSG_PROGRESS advances the bar and reposts itself until the bar
 * reaches 110, when the bar is hidden. destroy() unregisters the receiver and drops the activity,
 * after which broadcasts are ignored and handleMsg returns false.
 */
package com.dw.btime.config.qbb6util;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.dw.btime.config.R;
import com.dw.btime.config.life.BaseActivity;
import com.dw.btime.config.utils.ConfigCommonUtils;
import com.dw.btime.config.webview.BTWebView;
import com.dw.btime.config.webview.WebViewProgressBar;
import com.dw.btime.share.ShareItem;

public class WebViewHelper {
    /**
     * Message codes for the activity's base handler. The two share codes are posted by the
     * receiver below, and MSG_PROGRESS drives the progress loop.
     */
    public static final int MSG_RECEIVE_SHARE_BROADCAST = 0x03;
    public static final int MSG_RECEIVE_SHARE_RESULT_BROADCAST = 0x23;
    public static final int MSG_PROGRESS = 0x05;

    private BaseActivity activity;
    private BTWebView webView;
    private WebViewProgressBar progressBar;

    /**
     * Text zoom values chosen by setWebViewFontChanged, from index 0 (75) up to index 3 (150).
     */
    public static class ZoomSize {
        public static final int LARGER = 150;
        public static final int LARGE = 125;
        public static final int NORMAL = 100;
        public static final int SMALL = 75;
    }

    //广播监听
    private BroadcastReceiver shareReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Does nothing after destroy() has cleared activity, and when the intent has no
            // action.
            String action = intent.getAction();

            if (activity == null)
                return;

            if (TextUtils.isEmpty(action))
                return;

            if (action.equals("weixin_broadcast_action")) {
                // When the extra is missing, the result falls back to the unknown-error string
                // resource; it is carried to the handler in arg1.
                int result = intent.getIntExtra("weixin_broadcast_result", R.string.errcode_unknown);
                Message msg = activity.obtainMessageOnBase(MSG_RECEIVE_SHARE_BROADCAST);
                if(msg != null) {
                    msg.arg1 = result;
                    activity.sendMessageOnBase(msg, 0);
                }
            } else if (action.equals("broadcast_share_action")) {
                Message msg = activity.obtainMessageOnBase(MSG_RECEIVE_SHARE_RESULT_BROADCAST);
                if(msg != null) {
                    // The share result is boxed into obj as a Boolean, and is false when the extra
                    // is absent.
                    msg.obj = intent.getBooleanExtra("broadcast_share_result", false);
                    activity.sendMessageOnBase(msg, 0);
                }
            }
        }
    };

    public WebViewHelper(BaseActivity activity, BTWebView webView, WebViewProgressBar progressBar) {
        this.activity = activity;
        this.webView = webView;
        this.progressBar = progressBar;
        registerShareReceiver();
    }

    //注册分享广播
    private void registerShareReceiver() {
        // Any exception while registering is printed and swallowed, so the constructor still
        // completes.
        try{
            IntentFilter filter = new IntentFilter();
            filter.addAction("weixin_broadcast_action");
            filter.addAction("broadcast_share_action");
            activity.registerReceiver(shareReceiver, filter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Indexes 0 to 3 map to 75, 100, 125 and 150; for example, index 2 sets 125. Any other index,
     * or a null webView, leaves the zoom unchanged.
     */
    public void setWebViewFontChanged(int index) {
        switch (index) {
            case 0:
                if (webView != null) {
                    webView.setTextZoom(ZoomSize.SMALL);
                }
                break;
            case 1:
                if (webView != null) {
                    webView.setTextZoom(ZoomSize.NORMAL);
                }
                break;
            case 2:
                if (webView != null) {
                    webView.setTextZoom(ZoomSize.LARGE);
                }
                break;
            case 3:
                if (webView != null) {
                    webView.setTextZoom(ZoomSize.LARGER);
                }
                break;
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // IM share result, handled only when data is non-null. The success extra becomes "0" or
        // "-1" for the JS callback named in the adapter's IM share item.
        if (requestCode == ConfigCommonUtils.REQUEST_CODE_TO_IM_SHARE_RESULT && data != null) {
            if (activity == null) {
                return;
            }

            boolean isSent = data.getBooleanExtra("im_share_success", false);
            // Only a WebUrlResultAdapter listener holds the share items, so other listener types
            // are skipped.
            if (activity.mOnHelperUrlResultListener instanceof WebUrlResultAdapter) {
                ShareItem shareItem = ((WebUrlResultAdapter) activity.mOnHelperUrlResultListener).getIMShareItem();
                if (shareItem != null && webView != null) {
                    webView.callJSFunction(shareItem.cbfun, isSent ? "0" : "-1");
                }
            }
        } else if (requestCode == ConfigCommonUtils.REQUEST_CODE_TO_COMMUNITY_SHARE_RESULT) {
            if (activity.mOnHelperUrlResultListener instanceof WebUrlResultAdapter) {
                ShareItem shareItem = ((WebUrlResultAdapter) activity.mOnHelperUrlResultListener).getCommunityShareItem();
                if (shareItem != null && webView != null && !TextUtils.isEmpty(shareItem.cbfun)) {
                    webView.callJSFunction(shareItem.cbfun, resultCode == Activity.RESULT_OK ? "0" : "-1");
                }
            }
        }
    }

    public void sendProgressMsgIfNeed() {
        // Starts the loop only when the bar is below 110 and the activity is still set; a bar
        // already at 110 or more posts nothing.
        if (progressBar != null && progressBar.getProgress() < 110 && activity != null) {
            activity.sendMessageOnBase(MSG_PROGRESS, 0);
        }
    }

    public void setWebViewProgress(int newProgress) {
        if(progressBar != null){
            progressBar.setProgress(newProgress);
        }
    }

    public boolean handleMsg(Message msg){
        if (activity == null) {
            return false;
        }

        // Only MSG_PROGRESS is claimed; any other code returns false so the caller can handle it.
        boolean ret = false;
        switch (msg.what){
            case MSG_PROGRESS:{
                // Both branches report the message as handled. Only a bar that is still advancing
                // reposts it, so the loop ends once advanceProgress returns false.
                if(advanceProgress()){
                    activity.sendMessageOnBase(MSG_PROGRESS, 20);
                    ret = true;
                }else{
                    ret = true;
                }
                break;
            }
        }
        return ret;
    }

    /**
     * Returns true when the loop should go on. Below 110 it calls increaseAuto(1) and returns
     * true. At 110 or more it hides the bar, clears pending MSG_PROGRESS messages and returns
     * false. With no bar it also returns false.
     */
    private boolean advanceProgress(){
        boolean ret = false;

        if(progressBar != null){
            int curProgress = progressBar.getProgress();
            if(curProgress >= 110){
                setProgressVisible(false);
                ret = false;
                if (activity != null) {
                    activity.removeMessagesOnBase(MSG_PROGRESS);
                }
            }else{
                ret = true;
                progressBar.increaseAuto(1);
            }
        }
        return ret;
    }

    /**
     * Changes visibility only when needed: INVISIBLE or GONE become VISIBLE, and VISIBLE becomes
     * GONE. In this class it is called only with false.
     */
    private void setProgressVisible(boolean visible){
        if(progressBar != null){
            if(visible){
                if(progressBar.getVisibility() == View.INVISIBLE || progressBar.getVisibility() == View.GONE){
                    progressBar.setVisibility(View.VISIBLE);
                }
            }else{
                if(progressBar.getVisibility() == View.VISIBLE){
                    progressBar.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Unregisters the receiver and clears activity, so later broadcasts, handleMsg and
     * sendProgressMsgIfNeed do nothing. A second call is skipped by the null check.
     */
    public void destroy() {
        if (activity != null) {
            activity.unregisterReceiver(shareReceiver);
            activity = null;
        }
    }
}
