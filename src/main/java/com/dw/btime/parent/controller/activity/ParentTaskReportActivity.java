/*
 * Shows a task report page for one baby and task by loading the report's URL in a BTWebView. On
 * start it requests the report, and the receiver accepts only the reply whose request id, baby id
 * and task id all match. The decoded URL is loaded, with a track id added, only if
 * ConfigUtils.isQbbScheme accepts it; otherwise the empty state is shown. The resumed flag, set by
 * onResume and cleared by onStop, is passed to the web view through its state callback. Tapping
 * the empty view sends the request again when no request is pending.
 */
package com.dw.btime.parent.controller.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.dw.btime.base_library.utils.DWNetWorkUtils;
import com.dw.btime.base_library.utils.DWViewUtils;
import com.dw.btime.base_library.view.TitleBarV1;
import com.dw.btime.bridge.utils.ModuleUtils;
import com.dw.btime.config.life.BaseActivity;
import com.dw.btime.config.utils.ConfigUtils;
import com.dw.btime.config.webview.BTWebView;
import com.dw.btime.config.webview.BTWebViewListener;
import com.dw.btime.config.webview.OnWebViewStateCallBack;
import com.dw.btime.config.webview.WebViewProgressBar;
import com.dw.btime.dto.parenting.PtInteractionTaskReport;
import com.dw.btime.dto.parenting.PtInteractionTaskReportRes;
import com.dw.btime.engine.net.CloudCommandUtils;
import com.dw.btime.parent.R;
import com.dw.btime.parent.mgr.ParentAstMgr;
import com.dw.btime.parent.utils.IdeaViewUtils;
import com.dw.core.utils.BTMessageLooper;

public class ParentTaskReportActivity extends BaseActivity {
    private View progressView;
    private View emptyView;
    private TitleBarV1 titleBar;
    private BTWebView webView;
    private WebViewProgressBar webProgressBar;
    private long bid;
    private String taskId;
    private PtInteractionTaskReport report;
    /**
     * Starts true before the first onResume; the web view reads it through the isResumed callback.
     */
    private boolean resumed = true;

    /**
     * 0 means no report request is pending; the retry click checks this to avoid duplicate
     * requests.
     */
    private int requestId = 0;

    @Override
    public int generateIdLayout() {
        return R.layout.parenting_v8_task_report;
    }

    @Override
    public void initIntent(Intent intent) {
        bid = intent.getLongExtra("extra_task_detail_bid", 0L);
        taskId = intent.getStringExtra("extra_task_detail_task_id");
    }

    @Override
    public void initViewsV1() {
        progressView = findViewById(R.id.progress);
        emptyView = findViewById(R.id.empty);
        titleBar = (TitleBarV1) findViewById(R.id.title_bar);
        webView = (BTWebView)findViewById(R.id.webview);
        webProgressBar = (WebViewProgressBar)findViewById(R.id.webview_progress);
        titleBar.setOnLeftItemClickListener(new TitleBarV1.OnLeftItemClickListener() {
            @Override
            public void onLeftItemClick(View v) {
                finish();
            }
        });
        // Must run after webView is found, since it configures that view.
        initWebView();
    }

    /**
     * 初始化 WebView 的设置和回调
     */
    private void initWebView() {
        try{
            // Wrapped in try/catch so an exception from setTextZoom does not stop the rest of the
            // setup.
            webView.setTextZoom(100);
        }catch (Exception e){
            e.printStackTrace();
        }
        webView.setOnWebViewStateCallBack(new OnWebViewStateCallBack() {
            @Override
            public boolean isResumed() {
                return resumed;
            }
        });
        webView.setPageName(getPageNameWithId());
        webView.setBTWebViewListener(new BTWebViewListener() {
            @Override
            public void onPageStarted(BTWebView webView, String url, Bitmap bitmap) {

            }

            @Override
            public void onReceivedTitle(BTWebView view, String title) {

            }

            @Override
            public boolean shouldOverrideUrlLoading(BTWebView view, String url) {
                // Returning false lets the web view load ordinary links itself.
                return false;
            }

            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {

            }

            @Override
            public void onProgressChanged(BTWebView view, int newProgress) {
                if (webProgressBar != null) {
                    // The bar is shown only for progress 1 to 99; 0 and 100 hide it.
                    if (newProgress > 0 && newProgress < 100) {
                        webProgressBar.setProgress(newProgress);
                        DWViewUtils.setViewVisible(webProgressBar);
                    } else {
                        DWViewUtils.setViewGone(webProgressBar);
                    }
                }
            }

            @Override
            public void onPageFinished(BTWebView webView, String url) {

            }

            @Override
            public boolean shouldLoadingBTUrl(BTWebView webView, String url) {
                // Returning true marks the URL as handled by onQbb6Click, so the web view does not
                // load it.
                ParentTaskReportActivity.this.onQbb6Click(url);
                return true;
            }

            @Override
            public void onReceivedError(BTWebView view, int errorCode, String description, String failingUrl) {
                // The empty state is shown only when the network is unavailable; other load errors
                // leave the page as it is.
                showLoading(false);
                if (!DWNetWorkUtils.networkIsAvailable(ParentTaskReportActivity.this)) {
                    showEmptyState(true, true);
                }
            }
        });
    }

    @Override
    public void initDataV1() {
        showLoading(true);
        requestId = ParentAstMgr.getInstance().requestTaskReport(bid, taskId);
    }

    @Override
    public void onRegisterMessageReceiver() {
        registerMessageReceiver("/parenting/pt/interaction/task/report/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                int reqId = 0;
                // The defaults (-1 and an empty task id) make a reply without a bundle fail the
                // match.
                long babyId = -1;
                String requestTaskId = "";
                Bundle bundle = msg.getData();
                if (bundle != null) {
                    reqId = bundle.getInt("requestId", 0);
                    babyId = bundle.getLong("alarm_baby_id", -1);
                    requestTaskId = bundle.getString("task_id");
                }
                // A reply for another baby or task is ignored and leaves requestId set, so the
                // retry stays blocked until the matching reply arrives.
                if (requestId != 0 && reqId == requestId && babyId == bid && !TextUtils.isEmpty(requestTaskId) && requestTaskId.equals(taskId)) {
                    // Cleared before handling so the empty view's retry can send a new request.
                    requestId = 0;
                    if (BaseActivity.isMessageOK(msg)) {
                        PtInteractionTaskReportRes res = (PtInteractionTaskReportRes) msg.obj;
                        if (res != null) {
                            report = res.getReport();
                            // loadReport hides the loading view itself in every path.
                            loadReport();
                        } else {
                            showLoading(false);
                            showEmptyState(true, false);
                        }
                    } else {
                        showLoading(false);
                        showEmptyState(true, true);
                    }
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
    }

    @Override
    public void onStop() {
        super.onStop();
        resumed = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (webView != null){
            // Released after super.onDestroy, once the activity teardown has run.
            webView.onDestroy();
        }
    }

    @Override
    public String getPageName() {
        return "Parent_Task_Report";
    }

    private void loadReport() {
        if (report == null) {
            showLoading(false);
            showEmptyState(true, false);
            return;
        }
        if (titleBar != null){
            titleBar.setTitleText(report.getTitle());
        }
        // The URL is decoded before the scheme check, so the check applies to the decoded form.
        String url = CloudCommandUtils.paramURIDecode(report.getUrl());
        showLoading(false);
        // An empty URL or one rejected by isQbbScheme shows the empty state instead of loading
        // anything.
        if (!TextUtils.isEmpty(url) && ConfigUtils.isQbbScheme(url)) {
            webView.loadUrl(ModuleUtils.addTrackIdToURL(this, url));
        } else {
            showEmptyState(true, false);
        }

    }

    private void showLoading(boolean show) {
        DWViewUtils.displayLoading(progressView, show);
    }

    private void showEmptyState(boolean show, boolean netError) {
        IdeaViewUtils.setClickableEmptyViewVisibleV2(emptyView, this, show, netError, null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps while a request is pending do nothing.
                if (requestId == 0) {
                    showEmptyState(false, false);
                    showLoading(true);
                    requestId = ParentAstMgr.getInstance().requestTaskReport(bid, taskId);
                }
            }
        }, R.drawable.ic_activity_welcome_1);
    }
}
