/*
 * Shows a course text page in a web view, with the shared music bar beside it and the purchase
 * dialogs inherited from CourseBaseActivity. onCreate reads the url extra, wires the web view
 * callbacks and gestures, and then loadInitialUrl loads the url only when the network is up and
 * the url passes the scheme check; otherwise an empty view with a retry button appears. The flags
 * goingBack, backKeyPressed, needsReload and hasLoadedUrl are shared by the web view callbacks,
 * the key handlers and the retry click. They decide whether links open in an outside browser,
 * whether back walks the page history, and whether a retry may load again. Vertical scroll
 * gestures show or hide the music bar, and the lifecycle methods pause the web view and move
 * playback into or out of the foreground.
 */
package com.dw.btime.course.controller.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.dw.ad.utils.AdUtils;
import com.dw.btime.base_library.utils.AppUtils;
import com.dw.btime.base_library.utils.DWNetWorkUtils;
import com.dw.btime.base_library.utils.DWStatusBarUtils;
import com.dw.btime.base_library.utils.DWViewUtils;
import com.dw.btime.bridge.utils.ModuleUtils;
import com.dw.btime.common.music.BBMusicBar;
import com.dw.btime.config.helper.ConfigSp;
import com.dw.btime.config.music.BBMusicHelper;
import com.dw.btime.config.music.BBState;
import com.dw.btime.config.qbb6util.WebUrlResultAdapter;
import com.dw.btime.config.qbb6util.WebViewHelper;
import com.dw.btime.config.utils.ConfigUtils;
import com.dw.btime.config.utils.bturl.BTUrl;
import com.dw.btime.config.webview.BTWebView;
import com.dw.btime.config.webview.BTWebViewListener;
import com.dw.btime.config.webview.WebViewProgressBar;
import com.dw.btime.parent.R;
import com.dw.btime.parent.utils.IdeaViewUtils;
import com.dw.btime.qbburl.OnHelperUrlResultListener;
import com.dw.core.utils.KeyBoardUtils;

public class CourseContentActivity extends CourseBaseActivity implements View.OnClickListener {
    private BTWebView webView;
    private WebViewProgressBar progressBar;
    private WebViewHelper webViewHelper;
    private BBMusicBar musicPlayBar;
    private GestureDetector gestureDetector;
    private String webViewUrl;
    /**
     * Time of the last onPageStarted, used in onProgressChanged to tell whether loading took more
     * than 500 ms.
     */
    private long lastPageStartTime;
    private boolean blockPageEvents = false;//是否忽略页面开始加载事件
    private boolean backKeyPressed = false; //是否按下返回键
    /**
     * Lets the callbacks for a history page skip the openbrowser hand-off. The next page callback
     * clears it.
     */
    private boolean goingBack = false;//是否正在执行goBack
    /**
     * The retry click clears it before loading, so extra taps do nothing until a finish, a full
     * progress or an error sets it again.
     */
    private boolean needsReload = false; //是否可以重新加载页面
    private boolean hasLoadedUrl = false; //是否已开始加载初始url


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarFlag(15);
        webViewUrl = getIntent().getStringExtra("webview_url");
        setContentView(R.layout.activity_course_content);
        initViews();
        loadInitialUrl();
    }

    private void initViews() {
        // mBaseTitleBar, mEmpty and mProgress are fields of the parent class that are filled here
        // from the layout.
        mBaseTitleBar = findViewById(R.id.title_bar);
        mBaseTitleBar.setOnLeftItemClickListener(view -> onTitleBarBack(view));
        DWStatusBarUtils.layoutTitleBarRelativeParams(mBaseTitleBar);
        progressBar = findViewById(R.id.webview_progress);
        mEmpty = findViewById(R.id.empty);
        IdeaViewUtils.setOnTouchListenerReturnTrue(mEmpty);
        mProgress = findViewById(R.id.progress);
        webView = findViewById(R.id.webview);
        webViewHelper = new WebViewHelper(this, webView, progressBar);
        webView.setBTWebViewListener(new BTWebViewListener() {
            @Override
            public boolean shouldOverrideUrlLoading(BTWebView view, String url) {
                // Links flagged with openbrowser=1 go to the outside browser and are not loaded in
                // place, except while going back in history.
                if (!goingBack && url.contains("openbrowser=1")) {
                    ModuleUtils.openBrowser(CourseContentActivity.this, url);
                    ConfigSp.getInstance().setNeedShowGesture(false);
                    AdUtils.setNeedAdScreenLaunch(true);
                    return true;
                }
                goingBack = false;
                return false;
            }

            @Override
            public boolean shouldLoadingBTUrl(BTWebView view, String url) {
                boolean ret = false;
                // Any url that BTUrl can parse is handed to the app's own handler, and the web
                // view is told not to load it.
                BTUrl btUrl = BTUrl.parser(url);
                if (btUrl != null) {
                    loadBTUrl(url, null, 0, getPageNameWithId());
                    ret = true;
                }
                return ret;
            }
            @Override
            public void onReceivedTitle(BTWebView view, String title) {
                if (!TextUtils.isEmpty(title)) {
                    mBaseTitleBar.setTitleText(title);
                } else {
                    mBaseTitleBar.setTitleText(R.string.str_course_audio_content);
                }
            }

            @Override
            public void onProgressChanged(BTWebView view, int newProgress) {
                webViewHelper.setWebViewProgress(newProgress);
                if (newProgress == 100) {
                    long curTime = System.currentTimeMillis();
                    // Example: a page started at t=1000 that reaches 100 at t=1300 is only 300 ms
                    // old, so message 21001 is posted with a 500 ms delay. At t=1600 it would be
                    // hidden at once.
                    if (curTime - lastPageStartTime > 500) {
                        toggleProgress(false);
                    } else {
                        sendMessageOnBase(21001, 500);
                    }
                    // Reaching full progress allows a later retry click to reload the page.
                    needsReload = true;
                    toggleProgress(false);
                }
            }

            @Override
            public void onPageStarted(BTWebView view, String url, Bitmap favicon) {
                if (blockPageEvents) {
                    return;
                }
                lastPageStartTime = System.currentTimeMillis();
                // While going back, neither the browser redirect nor the network check runs. The
                // flag is reset afterwards, so the next page is treated normally.
                if (!goingBack) {
                    if (url.contains("openbrowser=1")) {
                        ModuleUtils.openBrowser(CourseContentActivity.this, url);
                        ConfigSp.getInstance().setNeedShowGesture(false);
                        AdUtils.setNeedAdScreenLaunch(true);
                    } else {
                        // Going offline as a page starts hides the spinner and shows the retry
                        // view. Being online hides that view again.
                        if (DWNetWorkUtils.networkIsAvailable(CourseContentActivity.this)) {
                            showEmptyView(false, false);
                        } else {
                            toggleProgress(false);
                            showEmptyView(true, true);
                        }
                    }
                }
                goingBack = false;
            }

            @Override
            public void onPageFinished(BTWebView view, String url) {
                // A page that finishes, even a failed one, permits a reload, hides the spinner and
                // ends any pull-to-refresh in progress.
                webViewHelper.sendProgressMsgIfNeed();
                goingBack = false;
                needsReload = true;
                toggleProgress(false);
                if (mUpdateBar != null) {
                    mUpdateBar.finishRefresh();
                }
            }

            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                // Downloads are passed to whatever app handles ACTION_VIEW for the url, and the
                // same two flags are set as for other outside launches.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(intent);
                ConfigSp.getInstance().setNeedShowGesture(false);
                AdUtils.setNeedAdScreenLaunch(true);
            }

            @Override
            public void onReceivedError(BTWebView view, int errorCode, String description, String failingUrl) {
                // Errors are acted on only when the network is down. Other load errors leave the
                // page as the web view shows it.
                if (!DWNetWorkUtils.networkIsAvailable(CourseContentActivity.this)) {
                    needsReload = true;
                    showEmptyView(true, true);
                    toggleProgress(false);
                }
            }
        });
        webView.setOnWebTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (gestureDetector != null) {
                    gestureDetector.onTouchEvent(event);
                }
                // Returning false keeps the touch for the web view's own scrolling; the detector
                // only watches.
                return false;
            }
        });
        // Binds the music bar before the gesture detector that toggles it is created.
        showStopAlertDlg();
        initGestureDetector();
    }

    private void onTitleBarBack(View v) {
        finish();
    }

    private void initGestureDetector() {
        if (gestureDetector == null) {
            gestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                    if (musicPlayBar != null) {
                        // distanceY is the previous minus the current y. A drag of at least 10 px
                        // one way shows the bar, the other way hides it, and smaller moves do
                        // nothing.
                        if (distanceY <= -10) {
                            musicPlayBar.showMusicPlayBar();
                        } else if (distanceY >= 10) {
                            musicPlayBar.hideMusicPlayBar();
                        }
                    }
                    return false;
                }
            });
        }
    }

    private void showStopAlertDlg() {
        // Looks up the music play bar and refreshes its state. The gesture, resume and destroy
        // code all rely on the field set here.
        musicPlayBar = findViewById(R.id.music_play_bar);
        musicPlayBar.updateMusicPlayBar();
    }

    private void loadInitialUrl() {
        // With an empty url nothing is loaded and no retry view appears. Double-tapping the title
        // scrolls back to the top.
        if (!TextUtils.isEmpty(webViewUrl)) {
            if (webView != null) {
                mBaseTitleBar.setOnDoubleClickTitleListener(view -> scrollWebViewToTop(view));
            }
            // Loads only when online and the url passes the scheme check. Otherwise hasLoadedUrl
            // stays false, so a retry loads the original url and does not reload.
            if (DWNetWorkUtils.networkIsAvailable(this) && ConfigUtils.isQbbScheme(webViewUrl)) {
                if (webView != null) {
                    webView.loadUrl(webViewUrl);
                }
                showEmptyView(false, false);
                hasLoadedUrl = true;
            } else {
                needsReload = true;
                hasLoadedUrl = false;
                toggleProgress(false);
                showEmptyView(true, true);
            }
        }
    }

    private void scrollWebViewToTop(View v) {
        // Stops any fling in progress before jumping to the top, so leftover momentum cannot carry
        // the page down again.
        webView.flingScroll(0, 0);
        webView.scrollToTop();
    }

    @Override
    public void onPause() {
        super.onPause();
        KeyBoardUtils.hideSoftKeyBoard(webView);
        if (webView != null) {
            // Pauses the web view while hidden, and onResume undoes it with false.
            webView.toggleWebViewState(true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (webView != null) {
            webView.toggleWebViewState(false);
        }
        // Brings playback out of the foreground state on return. If nothing is playing or paused,
        // the bar is hidden with its animation cleared.
        BBMusicHelper.setUpBBStopForeground();
        if (!isMusicActive() && musicPlayBar != null) {
            musicPlayBar.clearAnimation();
            IdeaViewUtils.setViewGone(musicPlayBar);
        }
    }

    private boolean isMusicActive() {
        return BBMusicHelper.getBBState() == BBState.Playing || BBMusicHelper.getBBState() == BBState.Paused;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Playback moves to the foreground only when audio is playing and the whole app has left
        // the screen, not just this activity.
        if (BBMusicHelper.getBBState() == BBState.Playing && !AppUtils.isAppResume(this)) {
            BBMusicHelper.setUpBBAsForeground();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (webViewHelper != null) {
            webViewHelper.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (webView != null) {
            webView.onDestroy();
        }
        if (musicPlayBar != null) {
            musicPlayBar.onDestroy();
        }
        if (this.webViewHelper != null) {
            this.webViewHelper.destroy();
            // Nulled after destroy, so a late message reaching handleMsg skips the helper.
            webViewHelper = null;
        }
    }

    private void showEmptyView(boolean show, boolean hasClickedBtn) {
        DWViewUtils.setClickableEmptyViewVisible(mEmpty, this, show, hasClickedBtn, null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retries are ignored until toggleProgress(false) has set mState back to 0, and
                // they are ignored while offline.
                if (mState != 0) {
                    return;
                }
                if (!DWNetWorkUtils.networkIsAvailable(CourseContentActivity.this)) {
                    return;
                }
                // After a first load the page is reloaded. If the first load never started, the
                // original url is loaded again after the same scheme check.
                if (hasLoadedUrl) {
                    if (!needsReload) {
                        return;
                    }
                    needsReload = false;
                    if (webView != null) {
                        webView.reload();
                        toggleProgress(true);
                        showEmptyView(false, false);
                    }
                } else if (needsReload && ConfigUtils.isQbbScheme(webViewUrl)) {
                    needsReload = false;
                    if (webView != null) {
                        webView.loadUrl(webViewUrl);
                        toggleProgress(true);
                        showEmptyView(false, false);
                    }
                }
            }
        });
    }

    private void toggleProgress(boolean enable) {
        if (mProgress == null) {
            return;
        }
        if (enable) {
            if (mProgress.getVisibility() == View.GONE || mProgress.getVisibility() == View.INVISIBLE) {
                mProgress.setVisibility(View.VISIBLE);
            }
        } else {
            // Hiding the spinner also resets mState, which re-enables the retry click.
            mState = 0;
            if (mProgress.getVisibility() == View.VISIBLE) {
                mProgress.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // A back key-up counts only when its key-down reached this activity, so a press that
            // began on another window does nothing here.
            if (!backKeyPressed) {
                return false;
            }
            backKeyPressed = false;
            // Back walks the page history first and closes the screen only when there is nothing
            // left to go back to. The base class's SKU-dialog check is not reached for this key.
            if (webView != null && webView.canGoBack()) {
                webView.goBack();
                goingBack = true;
                return true;
            } else {
                closeActivity();
                return true;
            }
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            backKeyPressed = true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void closeActivity() {
        finish();
    }

    @Override
    protected void updateRelatedUI(boolean paySuccess) {
        // isCurrentPay must be read before super clears it. Only the screen that placed the order
        // refreshes the detail of the course now playing.
        if (paySuccess && isCurrentPay) {
            requestCourseDetail(BBMusicHelper.getBBSetId());
        }
        super.updateRelatedUI(paySuccess);
    }

    @Override
    public void handleMsg(Message msg) {
        super.handleMsg(msg);
        // Messages are offered to the web helper after the base handling; nothing further runs
        // either way.
        if (webViewHelper != null && webViewHelper.handleMsg(msg)) {
            return;
        }
    }

    @Override
    public OnHelperUrlResultListener generateUrlHelpResultListener() {
        return new WebUrlResultAdapter(this) {
            @Override
            public void closeWebview() {
                // A page that asks to close its web view closes this whole screen.
                super.closeWebview();
                closeActivity();
            }
        };
    }

    @Override
    public String getPageName() {
        return "Course_Text_Content";
    }

    @Override
    public void onClick(View view) {

    }
}
