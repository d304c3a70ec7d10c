/*
 * Shows the privacy policy in a BTWebView, loading the online page when a network is available and
 * a bundled asset page otherwise. Web callbacks drive the title bar, a loading spinner
 * (progressView) and a thin progress bar. Once a page finishes, a Handler-based loop keeps
 * stepping the progress bar every 20 ms until it reaches 110, then hides it. The Handler holds the
 * activity weakly and is removed in onDestroy, and every sender checks it for null, so no step
 * runs after destruction. A static helper fills the empty-state view when loading fails offline.
 */
package com.dw.btime;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.dw.btime.base_library.utils.BtBottomLineHelper;
import com.dw.btime.base_library.utils.DWStatusBarUtils;
import com.dw.btime.base_library.view.TitleBarV1;
import com.dw.btime.config.utils.ConfigUtils;
import com.dw.btime.config.webview.BTWebView;
import com.dw.btime.config.webview.BTWebViewListener;
import com.dw.btime.config.webview.OnH5SetTitleListener;
import com.dw.btime.config.webview.WebViewProgressBar;
import com.dw.btime.util.BTNetWorkUtils;
import com.dw.btime.util.BTViewUtils;

import java.lang.ref.WeakReference;

//隐私协议
public class PrivacyWebActivity extends AppCompatActivity {
    private long pageStartTime;
    private TitleBarV1 titleBar;
    private WebViewProgressBar progressBar;
    private View emptyView;
    private BTWebView webView;
    private View progressView;
    /**
     * Set in onDestroy so that onPageStarted ignores callbacks arriving after teardown.
     */
    private boolean isDestroyed = false;
    /**
     * MSG_PROGRESS drives one progress-bar step; MSG_HELP_DELAYED hides the loading spinner.
     */
    protected static final int MSG_PROGRESS = 5;
    protected static final int MSG_HELP_DELAYED = 16;
    /**
     * Created while the activity is constructed, so it binds to that thread's looper, normally the
     * main thread; onDestroy sets it to null.
     */
    protected MessageHandler mHandler = new MessageHandler(PrivacyWebActivity.this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_web);
        isDestroyed = false;
        progressBar = (WebViewProgressBar) findViewById(R.id.webview_progress);
        emptyView = findViewById(R.id.empty);
        BTViewUtils.setOnTouchListenerReturnTrue(emptyView);
        progressView = findViewById(R.id.progress);
        titleBar = (TitleBarV1) findViewById(R.id.title_bar);
        titleBar.setOnLeftItemClickListener(this::onTitleLeftClick);
        BtBottomLineHelper.initTitleBarBottomLineGone(titleBar.getBtLine());
        webView = findViewById(R.id.webview);
        webView.setOnH5TitleListener(new OnH5SetTitleListener() {
            @Override
            public void onSetTitle(String title) {
                // Title changes requested by the page are posted to the UI thread before the title
                // bar is touched.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (null != titleBar) {
                            titleBar.setTitleText(title);
                        }
                    }
                });
            }

            @Override
            public void onTitleBarVisibleChange(boolean visible) {

            }

            @Override
            public void onTitleStatusBarColor(String colorCode) {

            }
        });
        // 设置webview监听
        webView.setBTWebViewListener(new BTWebViewListener() {
            @Override
            public void onReceivedTitle(BTWebView view, String title) {
                // The page's own title is used only when no title is set yet, for example by the
                // H5 callback. Titles that start with an http or https scheme are skipped.
                if (TextUtils.isEmpty(titleBar.getTitleText()) && !TextUtils.isEmpty(title)) {
                    if (title.startsWith("http://") || title.startsWith("https://")) {
                        return;
                    }
                    titleBar.setTitleText(title);
                }
            }

            @Override
            public void onProgressChanged(BTWebView view, int newProgress) {
                updateProgress(newProgress);
                // At 100%, the spinner is hidden at once if more than 500 ms have passed since
                // onPageStarted. Otherwise MSG_HELP_DELAYED hides it 500 ms later; for example, a
                // 200 ms load schedules the hide 500 ms after reaching 100%.
                if (newProgress == 100) {
                    long cost = System.currentTimeMillis() - pageStartTime;
                    if(cost > 500){
                        BTViewUtils.setViewGone(progressView);
                    }else {
                        if (mHandler != null) {
                            mHandler.sendEmptyMessageDelayed(MSG_HELP_DELAYED, 500);
                        }
                    }
                }
            }

            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition,
                                        String mimetype, long contentLength) {
            }

            @Override
            public void onPageStarted(BTWebView view, String url, Bitmap favicon) {
                if(isDestroyed)
                    return;
                // Start time that onProgressChanged uses to measure how long the load took.
                pageStartTime = System.currentTimeMillis();
            }

            @Override
            public void onPageFinished(BTWebView view, String url) {
                // Starts the progress-bar loop and hides the spinner right away, independent of
                // any delayed hide queued in onProgressChanged.
                scheduleProgressCheck();
                BTViewUtils.setViewGone(progressView);
            }

            @Override
            public void onReceivedError(BTWebView view, int errorCode,
                                        String description, String failingUrl) {
                boolean networkIsAvailable = BTNetWorkUtils.networkIsAvailable(PrivacyWebActivity.this);
                // The empty view appears only when the error coincides with having no network, and
                // it uses the no-network variant; other load errors leave the page as it is.
                if (!networkIsAvailable) {
                    setEmptyViewVisible(emptyView, PrivacyWebActivity.this, true, true, null);
                    BTViewUtils.setViewGone(progressView);
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(BTWebView view, String url) {
                return false;
            }

            @Override
            public boolean shouldLoadingBTUrl(BTWebView view, String url) {
                return false;
            }
        });
        loadPrivacyPage();
    }

    private void onTitleLeftClick(View v) {
        finish();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        DWStatusBarUtils.setDefaultStatusBarColor(this);
    }

    private void loadPrivacyPage() {
        if (webView != null) {
            titleBar.setOnDoubleClickTitleListener(new TitleBarV1.OnDoubleClickTitleListener() {
                @Override
                public void onDoubleClickTitle(View v) {
                    // Double-tapping the title returns the page to the top, after a flingScroll
                    // with zero velocity.
                    webView.flingScroll(0, 0);
                    webView.scrollToTop();
                }
            });

            boolean networkIsAvailable = BTNetWorkUtils.networkIsAvailable(this);
            boolean qbbScheme = ConfigUtils.isQbbScheme("https://www.appsite.example/common/staticPage/privacyPolicy");
            // The online page loads only when a network is available and ConfigUtils accepts its
            // address; otherwise the bundled asset copy is shown.
            if(networkIsAvailable && qbbScheme){
                webView.loadUrl("https://www.appsite.example/common/staticPage/privacyPolicy");
            }else {
                if(webView != null){
                    webView.loadUrl("file:///android_asset/qbb_privacy_policy.html");
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (webView != null) {
            // Paired with onPause and onStop: resume passes false and then notifies, pause passes
            // true, and stop notifies again.
            webView.toggleWebViewState(false);
            webView.notifyWebViewState();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (webView != null) {
            webView.toggleWebViewState(true);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (webView != null) {
            webView.notifyWebViewState();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        isDestroyed = true;
        if (webView != null) {
            // Removing every queued message and nulling the handler ends the progress loop and any
            // pending spinner hide, because each sender checks mHandler for null.
            webView.onDestroy();
        }
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Called after super.finish, so the closing activity leaves with the top_to_bottom
        // animation and no enter animation is applied.
        overridePendingTransition(0, R.anim.top_to_bottom);
    }

    private void updateProgress(int progress) {
        if (progressBar != null) {
            progressBar.setProgress(progress);
        }
    }

    private void scheduleProgressCheck() {
        // Starts the loop only while the bar is below 110; page progress tops out at 100, so only
        // advanceProgressBar pushes the bar higher.
        if (progressBar != null && progressBar.getProgress() < 110) {
            if (mHandler != null) {
                mHandler.sendEmptyMessage(MSG_PROGRESS);
            }
        }
    }

    private void dispatchMessage(Message msg) {
        int what = msg.what;
        // Each MSG_PROGRESS advances the bar and, while more steps are needed, queues the next one
        // 20 ms later.
        if (msg.what == MSG_PROGRESS) {
            if (advanceProgressBar()) {
                if (mHandler != null) {
                    mHandler.sendEmptyMessageDelayed(MSG_PROGRESS, 20);
                }
            }
        } else if (what == MSG_HELP_DELAYED) {
            BTViewUtils.setViewGone(progressView);
        }
    }

    private boolean advanceProgressBar() {
        boolean needNextAdvance = false;
        if (progressBar != null) {
            // At 110 or more, the bar is hidden and queued steps are removed, which ends the loop.
            // Below 110, increaseAuto(1) is called and another step is requested.
            if (progressBar.getProgress() >= 110) {
                BTViewUtils.setViewGone(progressBar);
                if (mHandler != null) {
                    mHandler.removeMessages(MSG_PROGRESS);
                }
            } else {
                needNextAdvance = true;
                progressBar.increaseAuto(1);
            }
        }
        return needNextAdvance;
    }

    /**
     * Static and holding only a weak reference, so queued messages do not keep a finished activity
     * alive; messages that arrive after the activity is collected are dropped.
     */
    static class MessageHandler extends Handler {
        private WeakReference<PrivacyWebActivity> activityWeakReference;

        MessageHandler(PrivacyWebActivity comActivity) {
            activityWeakReference = new WeakReference<>(comActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            PrivacyWebActivity comActivity = activityWeakReference.get();
            if (comActivity != null) {
                comActivity.dispatchMessage(msg);
            }
        }
    }

    /**
     * Does nothing when the view or the context is null. Hiding needs no text, and a view without
     * tv_empty_prompt is simply made visible.
     */
    public static void setEmptyViewVisible(View emptyView,
                                           Context context,
                                           boolean isVisible,
                                           boolean isErrorEmpty,
                                           String empryPromptText) {
        if (null == emptyView || null == context) {
            return;
        }

        if (!isVisible) {
            emptyView.setVisibility(View.GONE);
            return;
        }

        TextView textView = (TextView) emptyView.findViewById(R.id.tv_empty_prompt);
        if (null == textView) {
            emptyView.setVisibility(View.VISIBLE);
            return;
        }

        String empty = "";
        int drawableId = R.drawable.ic_empty_no_data;
        // The error variant always uses the no-network text and icon and ignores empryPromptText.
        // Otherwise a non-empty empryPromptText replaces the default no-data text; for example,
        // (false, "abc") shows "abc" with the no-data icon.
        if (isErrorEmpty) {
            empty = context.getString(R.string.str_net_not_avaliable);
            drawableId = R.drawable.ic_empty_no_net;
        } else {
            empty = context.getString(R.string.empty_prompt_no_data);
            drawableId = R.drawable.ic_empty_no_data;
        }
        if (TextUtils.isEmpty(empryPromptText) || isErrorEmpty) {
            textView.setText(empty);
        } else {
            textView.setText(empryPromptText);
        }
        // The chosen icon is placed above the text as its top compound drawable.
        textView.setCompoundDrawablesWithIntrinsicBounds(0, drawableId, 0, 0);
        emptyView.setVisibility(View.VISIBLE);
    }

}
