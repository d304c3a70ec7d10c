/*
 * Hosts a BTWebView that shows one treasury item, such as an article, recipe, food entry or
 * lit-news item, and ties it to share, pay and font features. onCreate reads the item's identity,
 * URLs, like state and comment count from the Intent. It also prepares the tracked share URL and
 * the qbb6 inner URL. mWebView is never assigned in this class, so initWebView and loadUrl do
 * nothing until it is set. WebView callbacks are ignored while mPause is true, and mGoBack keeps
 * history navigation from reopening external links. On leaving, back() returns changed like or
 * comment state as the activity result and reports any video progress the page sent.
 */
package com.dw.btime.treasury.controller.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.dw.ad.utils.AdUtils;
import com.dw.btime.base_library.utils.BTLog;
import com.dw.btime.base_library.utils.DWNetWorkUtils;
import com.dw.btime.bridge.utils.ModuleUtils;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.config.ConfigMgr;
import com.dw.btime.config.IConfig;
import com.dw.btime.config.helper.ConfigSp;
import com.dw.btime.config.life.BTListBaseActivity;
import com.dw.btime.config.life.BaseActivity;
import com.dw.btime.config.qbb6util.WebUrlResultAdapter;
import com.dw.btime.config.qbb6util.WebViewHelper;
import com.dw.btime.config.utils.ConfigUtils;
import com.dw.btime.config.utils.DWShareUtils;
import com.dw.btime.config.utils.bturl.BTUrl;
import com.dw.btime.config.webview.BTWebView;
import com.dw.btime.config.webview.BTWebViewListener;
import com.dw.btime.config.webview.OnScrollEndListener;
import com.dw.btime.config.webview.OnWebViewStateCallBack;
import com.dw.btime.config.webview.WebViewProgressBar;
import com.dw.btime.dto.base.BaseObject;
import com.dw.btime.dto.share.ShareTag;
import com.dw.btime.dto.share.ShareTagRes;
import com.dw.btime.parent.R;
import com.dw.btime.qbburl.OnHelperUrlResultListener;
import com.dw.btime.share.ShareMgr;
import com.dw.btime.share.view.QbbShareBar;
import com.dw.btime.treasury.LitNewsMgr;
import com.dw.btime.treasury.TreasuryMgr;
import com.dw.btime.treasury.helper.TreasuryWebShareHelper;
import com.dw.core.utils.BTMessageLooper;
import com.dw.core.utils.download.DownloadItem;
import com.dw.core.utils.download.DownloadUtils;
import com.dw.core.utils.download.OnDownloadListener;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class WebContentBaseActivity extends BTListBaseActivity
        implements WebUrlResultAdapter.OnPlayResultListener, ShareMgr.OnShareViewOperateListener {
    /**
     * Item id from the Intent; -1 when the extra is missing. It is used to build the inner URL,
     * the share tag request and the result Intent.
     */
    protected int mItemId;
    protected String mSecret;
    protected FrameLayout mWebLayout;
    protected BTWebView mWebView;
    protected boolean mIsModuleSkip;
    protected int mPullRefresh;
    protected String mInnerUrl;
    protected String mUrl;
    protected String mTitle;
    protected String mRealTitle;
    protected String mDes;
    protected String mShareUrl;
    protected String mImageUrl;
    protected String mImageFile;
    /**
     * Current comment count; back() compares it with mOriCommentNum to decide whether to return a
     * result.
     */
    protected int mCommentNum;
    protected int mOriCommentNum;
    protected boolean mIsLiked;
    /**
     * Starts equal to mIsLiked, so the two differ only after something changes it; back() uses
     * that difference to send a result.
     */
    protected boolean mIsFavorite;
    /**
     * True between onPause and onResume; nearly every WebView callback returns early while it is
     * set.
     */
    protected boolean mPause;
    protected String source;
    protected ShareTag mShareTag;
    protected TreasuryWebShareHelper shareHelper;
    /**
     * Id of the pending share tag request; 0 means none is pending, and the reply handler only
     * accepts a reply whose requestId matches a nonzero value.
     */
    protected int mShareTagRequestId = 0;
    protected WebViewProgressBar mWebViewProgressBar;
    protected boolean mIsLitNews = false;
    /**
     * Last playback progress reported by the page through a web-update BTUrl; back() logs it only
     * when it is above 0.
     */
    private int webProgress = 0;
    /**
     * Font scale chosen in the share bar for this page; it is used when the bar is shown with find
     * false.
     */
    private int webTextSize = 1;
    protected WebViewHelper mWebViewHelper;

    /**
     * Set on a back key down and cleared on the matching key up, so that a back key up only acts
     * if its down was seen here.
     */
    protected boolean mPressKeyDown = false;
    /**
     * True right after a history goBack, so the next page start or URL override is not treated as
     * a fresh openbrowser=1 link.
     */
    protected boolean mGoBack = false;
    protected boolean mPageFinished = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // mBaseType is read before super.onCreate so it is already set for anything the superclass
        // runs during creation.
        mBaseType = getIntent().getIntExtra("treasury_content_type", -1);
        super.onCreate(savedInstanceState);
        mPause = false;
        mItemId = getIntent().getIntExtra("treasury_item_id", -1);
        mSecret = getIntent().getStringExtra("treasury_item_secret");
        mIsModuleSkip = getIntent().getBooleanExtra("is_module_skip", false);
        mPullRefresh = getIntent().getIntExtra("pull_refresh", 0);
        source = getIntent().getStringExtra("src");
        // Both titles start from the same extra; mTitle may be changed later while mRealTitle
        // keeps this value.
        mRealTitle = mTitle = getIntent().getStringExtra("treasury_item_title");
        // With is_module_skip set, the URL, description, share URL, image, like flag and comment
        // count keep their defaults and no image download is started.
        if (!mIsModuleSkip) {
            mUrl = getIntent().getStringExtra("webview_url");
            mDes = getIntent().getStringExtra("treasury_item_des");
            mShareUrl = getIntent().getStringExtra("treasury_item_share_url");
            mImageUrl = getIntent().getStringExtra("treasury_item_picture");
            mIsLiked = getIntent().getBooleanExtra("treasury_item_liked", false);
            // mOriCommentNum keeps the starting count as the baseline for back().
            mOriCommentNum = mCommentNum = getIntent().getIntExtra("treasury_item_comment_num", 0);
            mIsFavorite = mIsLiked;
            // -1 fetches the share image in the background without showing a wait dialog.
            getImageFile(-1);
        }
        // These two run even when module skip is set; each one does nothing if its input is empty
        // or its inner URL is already set.
        getShareUrl();
        getInnerUrl();
    }

    @Override
    public void onResume() {
        super.onResume();
        mPause = false;
        if (mWebView != null) {
            // false puts the WebView back in its active state; onPause passes true.
            mWebView.toggleWebViewState(false);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        mPause = true;
        if (mWebView != null) {
            mWebView.toggleWebViewState(true);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopFileLoad();
        if (mWebLayout != null) {
            mWebLayout.removeAllViews();
        }
        if (mWebView != null) {
            // The state callback is cleared before destroy, so the WebView no longer queries
            // mPause on a finished activity.
            mWebView.setOnWebViewStateCallBack(null);
            // The scroll position is cached under the URL with src removed, the same key
            // onPageFinished uses to restore it, so a different src still hits the cache.
            mWebView.saveScrollCache(removeSrcParam(mUrl));
            mWebView.onDestroy();
            mWebView = null;
        }
        if (shareHelper != null) {
            shareHelper.destroy();
            shareHelper = null;
        }


        if (mWebViewHelper != null) {
            mWebViewHelper.destroy();
            mWebViewHelper = null;
        }
    }

    @Override
    public void handleMsg(Message msg) {
        // mWebViewHelper gets the message first; when it reports the message as handled, the share
        // and JS cases below are skipped.
        super.handleMsg(msg);
        if (mWebViewHelper != null) {
            if (mWebViewHelper.handleMsg(msg)) {
                return;
            }
        }
        if (msg.what == 3) {
            // Message 3 carries a string resource id in arg1; only the share-succeeded string
            // counts as success.
            share2weixinResult(msg.arg1 == R.string.str_share_succeed);
        } else if (msg.what == 35) {
            // Message 35 carries its result as a Boolean in obj, which is passed to the page's JS
            // callback as "0" or "-1".
            boolean success = (boolean) msg.obj;
            if (TextUtils.isEmpty(getJsCallback())) {
                return;
            }
            if (mWebView != null) {
                mWebView.callJSFunction(getJsCallback(), success ? "0" : "-1");
            }
        }
    }


    /**
     * Tells the page how a share ended by calling its registered JS callback with "0" for success
     * or "-1" otherwise. Nothing happens when no callback name is registered or the WebView is
     * gone.
     */
    protected void share2weixinResult(boolean success) {
        if (TextUtils.isEmpty(getJsCallback())) {
            return;
        }
        if (mWebView != null) {
            mWebView.callJSFunction(getJsCallback(), success ? "0" : "-1");
        }
    }

    @Override
    public void payResult(int code) {
        if (TextUtils.isEmpty(getPayJsCallback())) {
            return;
        }
        if (mWebView != null) {
            mWebView.callJSFunction(getPayJsCallback(), String.valueOf(code));
        }
    }

    @Override
    public void onBackPressed() {
        back();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // A back key up without a matching down seen here is not consumed, so it falls through
            // to the system.
            if (!mPressKeyDown) {
                return false;
            }
            mPressKeyDown = false;
            // Page history is used first; the activity only closes when the WebView cannot go
            // back.
            if (mWebView != null && mWebView.canGoBack()) {
                mWebView.goBack();
                mGoBack = true;
                return true;
            } else {
                back();
            }
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            mPressKeyDown = true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Closes the activity. Before that it sets a result only when the like state or comment count
     * changed; for example, mIsLiked false with mIsFavorite true returns treasury_item_liked true
     * with the item id and current count. Both key and title-bar back paths end here.
     */
    protected void back() {
        if (mIsLiked != mIsFavorite || mOriCommentNum != mCommentNum) {
            Intent intent = new Intent();
            intent.putExtra("treasury_item_id", mItemId);
            intent.putExtra("treasury_item_comment_num", mCommentNum);
            intent.putExtra("treasury_item_liked", mIsFavorite);
            intent.putExtra("treasury_content_type", mBaseType);
            setResult(RESULT_OK, intent);
        }
        // report the video progress reported by the page
        if (webProgress > 0) {
            HashMap<String, String> map = new HashMap<>();
            map.put("Duration", String.valueOf(webProgress));
            AliAnalytics.logPageEvent(getPageNameWithId(), "Play_Video",
                    mLogTrack, map);
        }
        finish();
    }

    protected void getShareUrl() {
        // An empty share URL is left as is; otherwise the track id is added once per onCreate.
        if (!TextUtils.isEmpty(mShareUrl)) {
            mShareUrl = ModuleUtils.addTrackIdToURL(this, mShareUrl);
        }
    }

    /**
     * Builds the qbb6 URL for the content type only when none is set yet: type 2 uses the recipe
     * builder, types 0 and 1008 the article builder, and type 8 the food builder. Any other type
     * leaves mInnerUrl unchanged.
     */
    protected void getInnerUrl() {
        if (mBaseType == 2) {
            if (TextUtils.isEmpty(mInnerUrl)) {
                mInnerUrl = ConfigUtils.generateRecpieQbb6Url(mItemId, mSecret);
            }
        } else if (mBaseType == 0) {
            if (TextUtils.isEmpty(mInnerUrl)) {
                mInnerUrl = ConfigUtils.generateArticleQbb6Url(mItemId, mSecret);
            }
        } else if (mBaseType == 1008) {
            if (TextUtils.isEmpty(mInnerUrl)) {
                mInnerUrl = ConfigUtils.generateArticleQbb6Url(mItemId, mSecret);
            }
        } else if (mBaseType == 8) {
            if (TextUtils.isEmpty(mInnerUrl)) {
                mInnerUrl = ConfigUtils.generateFoodQbb6Url(mItemId, mSecret);
            }
        }
    }

    /**
     * Wires the WebView callbacks to this activity's state; it returns at once if mWebView has not
     * been assigned.
     */
    protected void initWebView() {
        if (mWebView == null) return;
        mWebView.setOnWebViewStateCallBack(new OnWebViewStateCallBack() {
            @Override
            public boolean isResumed() {
                // The WebView sees itself as resumed exactly when mPause is false.
                return !mPause;
            }
        });

        mWebView.setActivity(this);

        mWebView.setPageName(getPageNameWithId());
        mWebView.setBTWebViewListener(new BTWebViewListener() {

            @Override
            public boolean shouldOverrideUrlLoading(BTWebView view, String url) {
                if (mPause) {
                    return false;
                }
                // A link with openbrowser=1 is opened outside the app unless it follows a history
                // goBack. The gesture and ad-screen flags are set as the app is left.
                if (!mGoBack && url.contains("openbrowser=1")) {
                    ModuleUtils.openBrowser(WebContentBaseActivity.this, url);
                    ConfigSp.getInstance().setNeedShowGesture(false);
                    AdUtils.setNeedAdScreenLaunch(true);
                    return true;
                }
                // The goBack marker covers one navigation only, so it is cleared whenever the URL
                // is not taken over here.
                mGoBack = false;
                return false;
            }

            @Override
            public boolean shouldLoadingBTUrl(BTWebView view, String urlString) {
                BTUrl urlObj = BTUrl.parser(urlString);
                if (null == urlObj) {
                    return false;
                }
                // Progress updates from the page are stored even while paused, so back() can still
                // report the latest value.
                if (urlObj.isWebUpdateAction()) {
                    webProgress = urlObj.getWebProgress();
                    if (ConfigUtils.DEBUG)
                        BTLog.e("WebContentBaseActivity", "isWebUpdateAction ==>getWebProgress = " + webProgress);
                    return true;
                }
                if (mPause) {
                    return false;
                }
                // Any other parsed BTUrl is loaded with this page's name; returning true keeps the
                // WebView from loading it itself.
                loadBTUrl(urlString, null, 0, getPageName());
                return true;
            }

            @Override
            public void onProgressChanged(BTWebView view, int progress) {
                if (mPause) {
                    return;
                }
                if (mWebViewHelper != null) {
                    mWebViewHelper.setWebViewProgress(progress);
                }
                // Progress 100 marks the page finished and ends a pull-to-refresh, even if
                // onPageFinished has not fired yet.
                if (progress == 100) {
                    mPageFinished = true;

                    if (null != mUpdateBar) {
                        mUpdateBar.finishRefresh();
                    }
                }
            }

            @Override
            public void onReceivedTitle(BTWebView view, String title) {
            }

            @Override
            public void onPageStarted(BTWebView view, String url, Bitmap favicon) {
                // isLoaded is cleared at every start and set again in onPageFinished.
                view.isLoaded = false;
                if (!mDestroy && !mPause) {
                    if (!mGoBack) {
                        if (url.contains("openbrowser=1")) {
                            ModuleUtils.openBrowser(WebContentBaseActivity.this, url);
                            ConfigSp.getInstance().setNeedShowGesture(false);
                            AdUtils.setNeedAdScreenLaunch(true);
                        } else if (DWNetWorkUtils.networkIsAvailable(WebContentBaseActivity.this)) {
                            setEmptyVisible(false, false);
                        } else {
                            setEmptyVisible(true, true);
                        }
                    }
                    mGoBack = false;
                }
            }

            @Override
            public void onPageFinished(BTWebView view, String url) {
                view.isLoaded = true;
                // The saved scroll position is restored only when the finished URL is exactly
                // mUrl, not for pages reached from it.
                if (mUrl.equals(url) && mWebView != null) {
                    mWebView.scrollToLastPosition(removeSrcParam(mUrl));
                }
                if (mWebViewHelper != null) {
                    // The helper may send its progress message even while paused; the state
                    // changes below are skipped in that case.
                    mWebViewHelper.sendProgressMsgIfNeed();
                }
                if (mPause) return;
                mPageFinished = true;

                if (null != mUpdateBar) {
                    mUpdateBar.finishRefresh();
                }
                mGoBack = false;
                // When the page has history, the left button turns into a close text; otherwise it
                // shows the back icon.
                updateTitleBar(view.canGoBack());
            }

            @Override
            public void onDownloadStart(String url, String userAgent,
                                        String contentDisposition, String mimetype,
                                        long contentLength) {
                if (mPause) {
                    return;
                }
                try {
                    // Downloads are handed to any app that can view the URL; if none can, the
                    // failure is logged and the flags below are still set.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                } catch (Exception e) {
                    Log.e("WebContentBaseActivity", "onDownloadStart: ", e);
                }
                ConfigSp.getInstance().setNeedShowGesture(false);
                AdUtils.setNeedAdScreenLaunch(true);
            }

            @Override
            public void onReceivedError(BTWebView view, int errorCode,
                                        String description, String failingUrl) {
                // Errors only show the empty view when there is no network; other load errors
                // leave the page as it is.
                if (!DWNetWorkUtils.networkIsAvailable(WebContentBaseActivity.this)) {
                    mPageFinished = true;
                    setEmptyVisible(true, true);
                }
            }
        });
        mWebView.setOnScrollEndListener(new OnScrollEndListener() {
            @Override
            public void onScrollEnd(int l, int t, int oldl, int oldt) {
                WebContentBaseActivity.this.onScrollEnd(l, t, oldl, oldt);
            }

        });
    }


    /**
     * Called at the end of every WebView scroll; it does nothing here, so subclasses can override
     * it.
     */
    protected void onScrollEnd(int l, int t, int oldl, int oldt) {

    }

    protected void loadUrl() {
        // The share tag is requested on every call, even if the WebView is missing; its reply is
        // matched through mShareTagRequestId.
        mShareTagRequestId = ConfigMgr.getInstance().refreshShareTag(mItemId, mSecret, getShareTagType(), 1, false);
        if (mWebView != null && !TextUtils.isEmpty(mUrl)) {
            // Only qbb-scheme URLs are loaded; any other non-empty URL shows the empty view
            // without the network-error flag.
            if (ConfigUtils.isQbbScheme(mUrl)) {
                mWebView.changeWebMinHeight(mUrl);
                mWebView.loadUrl(mUrl);
            } else {
                setEmptyVisible(true, false);
            }
        }
    }


    /**
     * Does nothing here; the empty or network-error state is left to subclasses.
     */
    protected void setEmptyVisible(boolean visible, boolean isNetError) {

    }

    // maps the content type to the share tag type
    private int getShareTagType() {
        // Default 2000, so an unknown type such as 5 gets the article tag type; type 2 gives 2002,
        // type 8 gives 2008 and type 16 gives 2003.
        int type = 2000;
        if (mBaseType == 2) {
            type = 2002;
        } else if (mBaseType == 0
                || mBaseType == 1008) {
            type = 2000;
        } else if (mBaseType == 8) {
            type = 2008;
        } else if (mBaseType == 16) {
            type = 2003;
        }
        return type;
    }

    /**
     * Swaps the title bar's left item between a close text and a back icon. Both buttons end in
     * back(), so they differ only in how they look.
     */
    protected void updateTitleBar(boolean isClose) {
        if (null == mBaseTitleBar) {
            return;
        }
        if (isClose) {
            mBaseTitleBar.removeLeft();
            mBaseTitleBar.addLeftText(R.string.str_close, getResources().getColor(R.color.text_normal));
            mBaseTitleBar.setOnLeftItemClickListener(view -> onTitleCloseClick(view));
        } else {
            mBaseTitleBar.removeLeft();
            mBaseTitleBar.addLeftImage(R.drawable.ic_titlebarv1_back_b);
            mBaseTitleBar.setOnLeftItemClickListener(view -> onTitleBackClick(view));
        }
    }

    private void onTitleCloseClick(View v) {
        back();
    }

    private void onTitleBackClick(View v) {
        back();
    }


    /**
     * Uses the cached share image if its file exists; otherwise it starts a download. Lit news
     * (type 1008) and other content use different cache name schemes.
     */
    protected void getImageFile(int requestCode) {
        String fileName;
        if (mBaseType == 1008) {
            fileName = LitNewsMgr.getLocalCacheFileName(mImageUrl);
        } else {
            fileName = TreasuryMgr.getLocalCacheFileName(mImageUrl);
        }
        File file = new File(fileName);
        if (file.exists()) {
            mImageFile = fileName;
        } else {
            downloadImageFile(mImageUrl, requestCode);
        }
    }

    protected void downloadImageFile(String url, int requestCode) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // requestCode -1 means a background fetch with no wait dialog; any other value shows the
        // dialog until the download callback runs.
        if (-1 != requestCode) {
            showWaitDialog();
        }
        String file;
        if (mBaseType == 1008) {
            file = LitNewsMgr.getLocalCacheFileName(url);
        } else {
            file = TreasuryMgr.getLocalCacheFileName(url);
        }
        // The final copy lets the callback store the path computed here, not the file name the
        // callback receives.
        final String cacheFile = file;
        DownloadUtils.downloadAsync(new DownloadItem(url, file, false, false, new OnDownloadListener() {
            @Override
            public void onProgress(String url, int totalSize, int downloadSize) {
            }

            @Override
            public void onDownload(final int code, boolean fromCache, Bitmap bitmap, final String file) {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        hideWaitDialog();
                        // Code 0 is treated as success and sets the share image path; on any other
                        // code mImageFile keeps its old value.
                        if (code == 0) {
                            mImageFile = cacheFile;
                        }
                    }

                });
            }

            @Override
            public void onError(String url, String reason) {
            }
        }));
    }

    @Override
    public void onRegisterMessageReceiver() {
        // Pay results from other parts of the app reach the page through payResult, but only for
        // codes above 0.
        registerMessageReceiver("messagePayResult", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                if (msg != null) {
                    Bundle bundle = msg.getData();
                    int resultCode = bundle.getInt("key_pay_result");
                    if (resultCode > 0) {
                        payResult(resultCode);
                    }
                }
            }
        });
        registerMessageReceiver("/share/tag/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle de = msg.getData();
                int requestId = de.getInt("requestId", 0);
                // Replies for other requests, or arriving after this one was handled, are ignored;
                // resetting the id to 0 drops duplicate replies.
                if (mShareTagRequestId != 0 && mShareTagRequestId == requestId) {
                    mShareTagRequestId = 0;
                    // The from flag decides whether to share right away. onOperate requests with
                    // true as its last argument, while loadUrl passes false.
                    boolean fromQQ = de.getBoolean("from", false);
                    if (BaseActivity.isMessageOK(msg)) {
                        ShareTagRes res = (ShareTagRes) msg.obj;
                        if (res != null) {
                            mShareTag = res.getShareTag();
                        }
                        if (fromQQ) {
                            ArrayList<String> shareTxts = new ArrayList<>(1);
                            shareTxts.add(mImageUrl);
                            ArrayList<String> shareFiles = new ArrayList<>(1);
                            // mImageFile may still be null here if the image download has not
                            // finished.
                            shareFiles.add(mImageFile);
                            DWShareUtils.shareToCommunity(WebContentBaseActivity.this, mShareTag, mShareUrl, shareTxts, shareFiles);
                        }
                    }
                }

            }
        });
    }


    @Override
    public String getPageName() {
        return "H5";
    }

    // strips the "src" query parameter so the scroll cache key stays stable
    private String removeSrcParam(String url) {
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        if (url.contains("&src=")) {
            // For example, "a?x=1&src=feed&y=2" becomes "a?x=1&y=2", and "a?src=feed&y=2" becomes
            // "a?&y=2".
            url = url.replaceFirst("&src=[^&]*", "");
        } else if (url.contains("?src=")) {
            url = url.replaceFirst("[\\?]src=[^&]*", "?");
        }
        return url;
    }

    /**
     * Creates the share helper once and reuses it. With find true it starts from the global zoom
     * size, otherwise from this page's webTextSize.
     */
    protected void showShareBar(BaseObject obj, boolean find) {
        if (shareHelper == null) {
            shareHelper = new TreasuryWebShareHelper(this, getPageNameWithId(), mSecret, mItemId);
            shareHelper.setOnShareOperateListener(this);
        }
        shareHelper.showShareBar(obj, find, mBaseType);
        if (find) {
            shareHelper.setWebTextSize(IConfig.mWebViewZoomSize);
        } else {
            shareHelper.setWebTextSize(webTextSize);
        }

        shareHelper.setOnFontChangeListener(new QbbShareBar.OnQbbWebViewFontChangeListener() {
            @Override
            public void onWebFontScaleChange(View view, int scale) {
                changeWebFontScale(scale);
            }
        });
    }

    /**
     * The global zoom size is changed and saved only when needFontChange() allows it. The page's
     * own scale and the WebView font are always updated.
     */
    private void changeWebFontScale(int scale) {
        if (needFontChange()) {
            IConfig.mWebViewZoomSize = scale;
            ConfigSp.getInstance().saveWebFontSize(scale);
        }
        webTextSize = scale;
        if (mWebViewHelper != null) {
            mWebViewHelper.setWebViewFontChanged(scale);
        }
    }

    /**
     * Returns null unless the URL-result listener is a WebUrlResultAdapter, such as the one
     * generateUrlHelpResultListener builds.
     */
    private String getJsCallback() {
        String callback = null;
        if (mOnHelperUrlResultListener instanceof WebUrlResultAdapter) {
            callback = ((WebUrlResultAdapter) mOnHelperUrlResultListener).getJSCallback();
        }
        return callback;
    }

    private String getPayJsCallback() {
        String callback = null;
        if (mOnHelperUrlResultListener instanceof WebUrlResultAdapter) {
            callback = ((WebUrlResultAdapter) mOnHelperUrlResultListener).getPayJSCallback();
        }
        return callback;
    }

    @Override
    public void onOperate(int operateType) {
        // share to community, fetching the share tag first if needed
        if (operateType == 9) {
            // With no cached tag, the request is sent with true as its last argument, and the
            // /share/tag/get receiver then shares once the tag arrives.
            if (mShareTag == null) {
                mShareTagRequestId = ConfigMgr.getInstance().refreshShareTag(mItemId, mSecret, getShareTagType(), 1, true);
            } else {
                ArrayList<String> shareTxts = new ArrayList<>(1);
                shareTxts.add(mImageUrl);
                ArrayList<String> shareFiles = new ArrayList<>(1);
                shareFiles.add(mImageFile);
                DWShareUtils.shareToCommunity(this, mShareTag, mShareUrl, shareTxts, shareFiles);
            }
        }
    }

    @Override
    public OnHelperUrlResultListener generateUrlHelpResultListener() {
        // Closing the WebView from the page goes through back(), so the result Intent and the
        // video progress event are still sent.
        return new WebUrlResultAdapter(this) {
            @Override
            public void closeWebview() {
                WebContentBaseActivity.this.back();
            }
        };
    }

}
