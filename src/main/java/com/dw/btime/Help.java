/*
 * Hosts an in-app web page in a BTWebView and connects it to native features. onCreate reads the
 * launch extras (URL, action code, pull-refresh flag, hide-bar flag, web info payload) and builds
 * the title bar. Depending on the action code, it either loads the URL at once or first requests
 * web info and loads only when the "/web/url/info/get" reply arrives. BTWebViewListener callbacks
 * drive the progress view, empty view, title text and left button, and route parsed BTUrl schemes
 * to native actions such as mutual signing, address selection and order updates. Results from
 * those actions return to the page as JavaScript calls through stored callback names.
 */
package com.dw.btime;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alipay.sdk.app.OpenAuthTask;
import com.dw.btime.base_library.dialog.DWDialog;
import com.dw.btime.base_library.dialog.ListDialogConfig;
import com.dw.btime.base_library.mgr.SystemPermissionSettingMgr;
import com.dw.btime.base_library.utils.BtBottomLineHelper;
import com.dw.btime.base_library.utils.DWCommonUtils;
import com.dw.btime.base_library.utils.DWNetWorkUtils;
import com.dw.btime.base_library.utils.DWStatusBarUtils;
import com.dw.btime.base_library.utils.GsonUtil;
import com.dw.btime.base_library.view.RefreshableView;
import com.dw.btime.base_library.view.TitleBarV1;
import com.dw.btime.bridge.utils.ModuleUtils;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.config.IConfig;
import com.dw.btime.config.helper.ConfigSp;
import com.dw.btime.config.life.BTListBaseActivity;
import com.dw.btime.config.life.BaseActivity;
import com.dw.btime.config.qbb6util.WebShareHelper;
import com.dw.btime.config.qbb6util.WebUrlResultAdapter;
import com.dw.btime.config.qbb6util.WebViewHelper;
import com.dw.btime.config.utils.ConfigCommonUtils;
import com.dw.btime.config.utils.ConfigUtils;
import com.dw.btime.config.utils.bturl.BTUrl;
import com.dw.btime.config.view.BTWebFileChooser;
import com.dw.btime.config.webview.BTWebView;
import com.dw.btime.config.webview.BTWebViewListener;
import com.dw.btime.config.webview.OnH5SetTitleListener;
import com.dw.btime.config.webview.OnScrollChangedListener;
import com.dw.btime.config.webview.OnWebViewInfoGetCallback;
import com.dw.btime.config.webview.OnWebViewStateCallBack;
import com.dw.btime.config.webview.WebViewProgressBar;
import com.dw.btime.dto.commons.TitlebarRightTool;
import com.dw.btime.dto.commons.WebViewInfo;
import com.dw.btime.dto.commons.WebViewInfoRes;
import com.dw.btime.dto.event.AlipayMutualSignRes;
import com.dw.btime.dto.event.IEvent;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.Config;
import com.dw.btime.engine.SpMgr;
import com.dw.btime.event.mgr.EventMgr;
import com.dw.btime.mediapicker.OnAlbumSelectedListener;
import com.dw.btime.mediapicker.PickerParams;
import com.dw.btime.qbburl.OnHelperUrlResultListener;
import com.dw.btime.share.webview.ShareWebViewFontBar;
import com.dw.btime.share.webview.WebViewFontScaleActionBar;
import com.dw.btime.share.webview.WebViewFontScaleBar;
import com.dw.btime.usermsg.NotificationUtils;
import com.dw.btime.util.BTNetWorkUtils;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.Utils;
import com.dw.btime.view.dialog.BTDialog;
import com.dw.core.utils.BTMessageLooper;
import com.dw.core.utils.KeyBoardUtils;
import com.dw.core.utils.V;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Help extends BTListBaseActivity implements WebUrlResultAdapter.OnPlayResultListener,
        OnAlbumSelectedListener, WebViewFontScaleBar.WebViewFontScaleChangedListener {

    /**
     * Full-screen loading indicator shown while a web info request is pending;
     * setProgressVisible(false) hides it and also resets mState.
     */
    private View mProgressView;
    /**
     * Starts as the intent URL; a web info reply with a non-empty URL replaces it, and loadPage
     * appends a track id before loading it.
     */
    private String mUrl;
    /**
     * Wall-clock time set in onPageStarted; onProgressChanged compares it against 500 ms when
     * progress reaches 100.
     */
    private long mPageStartLoadTime;
    private View mEmptyView;
    private ImageView mTopLollipop;
    private FrameLayout mWebViewLayout;
    public View mParent;
    /**
     * Raw flag passed to BTUrl.isSupportPullRefresh to decide whether pull-to-refresh is enabled.
     */
    private int mPullRefresh;
    /**
     * Payload sent with requestWebInfo for actions 1010 and 1012; action 1010 substitutes a
     * built-in payload when this is empty.
     */
    private String mWebInfo;
    private boolean mFromAdScreen;
    /**
     * Id of the outstanding web info request, or 0 when none; the reply receiver ignores messages
     * whose requestId differs and resets this to 0 after handling one.
     */
    private int mWebInfoRequestId;
    private AddPhotoHelper mAddPhotoHelper;
    /**
     * JS function name taken from the "cbfun" parameter of a mutual-sign or select-address URL;
     * both flows share this field, so a later URL overwrites an earlier pending one.
     */
    private String mCallbackName;
    private ImageView mTitleBarLine;
    private View mAgreeView;
    private TextView mAgreeTv;
    private TextView mDisagreeTv;
    /**
     * Sent with the privacy policy confirmation when the agree button is tapped; if empty, no
     * confirmation request is made but the result is still returned.
     */
    private String mPhone;
    /**
     * Page type from the web info reply; 1 makes setBackButton leave the left item alone and
     * configureTitleButtons install cancel/OK buttons, and any positive value suppresses the
     * search tool.
     */
    private int mPageType;
    //分析的页面细节
    private String mH5PageName;
    /**
     * Item id read from the page's "logInfo" together with mH5PageName and added to pageExtInfo as
     * "pageitemId".
     */
    private String mPageItemId;
    /**
     * JS callback id stored through the adapter's onSelected; the cloud photo or video selection
     * callbacks use it once and then clear it.
     */
    private String mSelectCallback;
    private BTWebView mWebView;
    private WebViewHelper mWebViewHelper;
    private WebViewProgressBar mWebViewProgressBar;
    /**
     * Maps page URL to the title received for it, so back navigation in actions 1010 and 1012 can
     * restore titles; created lazily and cleared in onDestroy.
     */
    private HashMap<String, String> mTitleCache;

    private WebViewFontScaleActionBar mFontScaleBar;
    private ShareWebViewFontBar mShareFontBar;
    /**
     * Page-local font size, used for the font bars and kept in step with onFontScaleChanged; the
     * global IConfig value is used instead when needFontChange() is true.
     */
    private int mFontSize = 1;
    /**
     * Pixel width of the timeline share label, measured once before the share bar is created.
     */
    private int mShareTextWidth;
    /**
     * 1 puts the page in hide-bar mode (transparent overlay bar, no title text, no bottom line); 0
     * is the normal bar.
     */
    private int mHideBar = 0;
    /**
     * Id of the pending mutual-sign request, 0 when none; the signing reply is accepted only when
     * its requestId matches.
     */
    private int mMutualSignRequestId = 0;
    /**
     * Agreement number from the signing reply, passed back to the page as a quoted JS string; null
     * becomes "" before the call.
     */
    private String mAgreementNo;


    /**
     * Set after super.onDestroy so later onPageStarted callbacks and getPageName stop doing work.
     */
    private boolean mDestroyed = false;
    /**
     * Action code from the intent, -1 when absent; it selects titles, loading order, the agree bar
     * and page names.
     */
    private int mAction = -1;
    /**
     * Reported to the web view through OnWebViewStateCallBack; it becomes true in onResume and
     * false only in onStop, so a paused but still-visible page reports true.
     */
    private boolean mResumed = true;

    /**
     * Set once an action 1018 page finishes without an error, and read by showEmptyView and
     * updateAgreeView to show the agree bar.
     */
    private boolean mShowAgreeView = false;
    /**
     * Set by onReceivedError so the following onPageFinished does not show the agree bar;
     * onPageFinished clears it for the next load.
     */
    private boolean mLoadError = false;
    /**
     * Set when the user is sent to the system notification settings; the next onResume shows a tip
     * once and clears it.
     */
    private boolean mNeedNotificationTip = false;
    /**
     * Back is handled in onKeyUp only if the matching key-down reached this activity, so a stray
     * key-up is passed on.
     */
    private boolean mBackKeyDown = false;
    /**
     * Marks the load caused by the back key going back in web history; it skips the openbrowser
     * and empty-view handling and lets actions 1010/1012 restore cached titles. The next load
     * callback resets it.
     */
    private boolean mGoingBack = false;
    /**
     * Allows one pull-to-refresh reload at a time; it is re-enabled when a load finishes, reaches
     * 100% or fails offline.
     */
    private boolean mCanRefresh = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarFlag(15);
        // The photo helper reports album results to this activity, which forwards them to the page
        // through mSelectCallback.
        mAddPhotoHelper = new AddPhotoHelper();
        mAddPhotoHelper.initHelper(this, false);
        mAddPhotoHelper.setOnAlbumSelectedListener(this);
        mDestroyed = false;
        Intent intent = getIntent();
        if (intent != null) {
            mLogTrack = intent.getStringExtra("logTrackInfo");
            mFromAdScreen = intent.getBooleanExtra("from_adScreen", false);
            // Tells the ad screen manager whether this page came from the ad screen; onDestroy
            // clears the flag again.
            BTEngine.singleton().getAdScreenMgr().setAdWebViewLaunched(mFromAdScreen);
            mUrl = intent.getStringExtra("webview_url");
            mAction = intent.getIntExtra("webview_action", -1);
            mPullRefresh = intent.getIntExtra("pull_refresh", 0);
            mPhone = intent.getStringExtra("phone");
            mWebInfo = intent.getStringExtra("web_info");
            mHideBar = intent.getIntExtra("extra_hide_bar", 0);

        }
        setContentView(R.layout.help);
        // Forwarded only when the URL result listener is a WebUrlResultAdapter; otherwise the
        // track info is kept only in mLogTrack.
        setLogTrack(mLogTrack);
        mTopLollipop = findViewById(R.id.top_lollipop);
        mWebViewLayout = findViewById(R.id.webview_layout);
        mWebViewProgressBar = findViewById(R.id.webview_progress);
        mEmptyView = findViewById(R.id.empty);
        BTViewUtils.setOnTouchListenerReturnTrue(mEmptyView);
        mProgressView = findViewById(R.id.progress);
        mUpdateBar = findViewById(R.id.update_bar);
        mUpdateBar.setRefreshListener(this);
        // Pull-to-refresh is enabled only when the pull_refresh extra is a supported value; the
        // default 0 is passed through as is.
        mUpdateBar.setRefreshEnabled(BTUrl.isSupportPullRefresh(mPullRefresh));
        mProgressView.setVisibility(View.GONE);
        mBaseTitleBar = findViewById(R.id.title_bar);
        mTitleBarLine = mBaseTitleBar.getBtLine();
        // The bar's bottom line starts hidden; the scroll listener shows it as the page scrolls.
        BtBottomLineHelper.initTitleBarBottomLineGone(mTitleBarLine);
        DWStatusBarUtils.layoutTitleBarRelativeParams(mBaseTitleBar);
        DWStatusBarUtils.layoutLollipopImgRelative(mTopLollipop);
        // Actions 1000, 1005 and 1006 only set fixed titles and load the URL at the end of
        // onCreate. Actions 1010 and 1012 show progress, request web info and load only when the
        // reply arrives. Action 1018 prepares the hidden agree bar.
        if (mAction == 1000) {
            setBarTitleRes(R.string.str_setting_help_feedback);
        } else if (mAction == 1005) {
            setBarTitleRes(R.string.str_event_topic_detail);
        } else if (mAction == 1006) {
            setBarTitleRes(R.string.str_event_topic_sponsor);
        } else if (mAction == 1010) {
            setProgressVisible(true);
            if (TextUtils.isEmpty(mWebInfo)) {
                // Built-in request payload used as-is when no web_info extra was supplied.
                mWebInfo = "%257B%2522model%2522%253A%2522baodou%2522%257D";
            }
            mWebInfoRequestId = BTEngine.singleton().getCommonMgr().requestWebInfo(mWebInfo);
            BTEngine.singleton().getSpMgr().setBaodouCheckIn();
            if (BTEngine.singleton().getConfig().getUserConfigSetState()) {
                BTEngine.singleton().getUserRemindConfig(true);
            }
            // The more button opens a two-item dialog: the first item opens (type 10) or closes
            // (type 11) the check-in remind, depending on whether it is currently enabled; the
            // second, type 1, falls to the default branch and does nothing.
            mBaseTitleBar.addRightImage(R.drawable.ic_titlebarv1_more_b)
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String[] values = new String[2];
                            int[] types = new int[2];
                            if (!BTEngine.singleton().getAlarmMgr().isBaodouCheckInEnable()) {
                                values[0] = getString(R.string.open_remind);
                                types[0] = 10;
                            } else {
                                values[0] = getString(R.string.close_remind);
                                types[0] = 11;
                            }
                            values[1] = getString(R.string.cancel);
                            types[1] = 1;
                            ListDialogConfig listDialogConfig = new ListDialogConfig.Builder()
                                    .withCanCancel(true)
                                    .withTitle(getString(R.string.str_operation))
                                    .withTypes(types)
                                    .withValues(values)
                                    .build();
                            DWDialog.showListDialogV2(Help.this, listDialogConfig, new DWDialog.OnDlgListItemClickListenerV2() {
                                @Override
                                public void onListItemClickWithType(int type) {
                                    switch (type) {
                                        case 10:
                                            SpMgr sp = BTEngine.singleton().getSpMgr();
                                            Config config = BTEngine.singleton().getConfig();
                                            // When the old notification switch was closed, app
                                            // notifications are turned back on and the remind is
                                            // opened. If system notifications are blocked, the
                                            // user is sent to settings and a tip is queued for the
                                            // return. Otherwise the remind opens only if app
                                            // notifications are already on; if they are off, the
                                            // user is sent to settings and nothing is opened.
                                            if (sp.isOldNotiClose()) {
                                                if (!config.isNofiMsgOn()) {
                                                    config.setNofiMsgOn(true);
                                                    sp.setOldNotiClose(false);
                                                    if (NotificationUtils
                                                            .getNotificationState(Help.this)) {
                                                        BTEngine.singleton().getPushMgr()
                                                                .registerPushService();
                                                        NotificationUtils
                                                                .sendUserRemindChangedAction();
                                                    } else {
                                                        NotificationUtils
                                                                .goToSystemNotificationSetting(Help.this);
                                                        mNeedNotificationTip = true;
                                                    }
                                                }
                                                // Cancelling before opening re-arms the check-in
                                                // remind from a cleared state; the same pair is used
                                                // in the other branch.
                                                BTEngine.singleton().getAlarmMgr().cancelBaodouCheckInRemind();
                                                BTEngine.singleton().getAlarmMgr().openBaodouCheckInRemind();
                                                BTEngine.singleton().getMsgMgr().updateBaodouRemind(true);
                                                CommonUI.showTipInfo(Help.this, R.string.open_check_in_remind_successfully);
                                            } else {
                                                if (!config.isNofiMsgOn()) {
                                                    NotificationUtils.goToSystemNotificationSetting(Help.this);
                                                    mNeedNotificationTip = true;
                                                } else {
                                                    BTEngine.singleton().getAlarmMgr().cancelBaodouCheckInRemind();
                                                    BTEngine.singleton().getAlarmMgr().openBaodouCheckInRemind();
                                                    BTEngine.singleton().getMsgMgr().updateBaodouRemind(true);
                                                    CommonUI.showTipInfo(Help.this, R.string.open_check_in_remind_successfully);
                                                    NotificationUtils.sendUserRemindChangedAction();
                                                }
                                            }
                                            // Logged on every tap of the open item, including the
                                            // path that only sends the user to settings.
                                            logWebEvent("Open_Remind", null, createTypeParams("0"));
                                            break;
                                        case 11:
                                            BTEngine.singleton().getAlarmMgr().cancelBaodouCheckInRemind();
                                            BTEngine.singleton().getMsgMgr().updateBaodouRemind(false);
                                            CommonUI.showTipInfo(Help.this, R.string.close_check_in_remind);
                                            logWebEvent("Close_Remind", null, null);
                                            break;
                                        default:break;
                                    }
                                }
                            });
                        }
                    });
            // Clears notifications posted under this id now that the check-in page is open.
            BTEngine.singleton().getNotifyMgr().cancelAll(this, 43707);
        } else if (mAction == 1012) {
            setProgressVisible(true);
            // Unlike 1010, action 1012 sends mWebInfo without a fallback payload and adds no title
            // button.
            mWebInfoRequestId = BTEngine.singleton().getCommonMgr().requestWebInfo(mWebInfo);
        } else if (mAction == 1018) {
            initAgreeView();
        }
        mParent = findViewById(R.id.parent);
        mWebView = findViewById(R.id.webview);
        // The helper drives the progress bar and gets the first chance at each message in
        // handleMsg.
        mWebViewHelper = new WebViewHelper(this, mWebView, mWebViewProgressBar);

        // Fixes text zoom at 100 percent so the system font scale does not resize the page; font
        // changes go through mWebViewHelper instead.
        mWebView.setTextZoom(100);
        mWebView.setOnWebViewStateCallBack(new OnWebViewStateCallBack() {
            @Override
            public boolean isResumed() {
                return mResumed;
            }
        });
        mWebView.setOnScrollChangedListener(new OnScrollChangedListener() {
            @Override
            public void OnScrollChanged(int l, int t, int oldl, int oldt) {
                if (mHideBar == 0) {
                    BtBottomLineHelper.displayTitleBarBottomLine(l, t, oldl, oldt, mTitleBarLine);
                }
            }
        });
        mWebView.setOnH5TitleListener(new OnH5SetTitleListener() {
            @Override
            public void onSetTitle(final String title) {
                // The H5 title callbacks touch views, so each one is posted to the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setBarTitle(title);
                    }
                });
            }

            @Override
            public void onTitleBarVisibleChange(final boolean titleBarVisible) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // layoutTitleBar's flag means overlay mode, so it gets the inverse of the
                        // page's request: a hidden bar calls layoutTitleBar(true) and is then set
                        // to gone.
                        if (titleBarVisible) {
                            layoutTitleBar(false);
                            BTViewUtils.setViewVisible(mBaseTitleBar);
                        } else {
                            layoutTitleBar(true);
                            BTViewUtils.setViewGone(mBaseTitleBar);
                        }
                    }
                });
            }

            @Override
            public void onTitleStatusBarColor(final String color) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mTopLollipop != null) {
                            try {
                                // Color.parseColor throws on an unrecognised color string; the
                                // exception is swallowed and the strip keeps its previous
                                // drawable.
                                mTopLollipop.setImageDrawable(new ColorDrawable(Color.parseColor(color)));
                            } catch (Exception e) {

                            }
                        }
                    }
                });
            }
        });
        mBTWebFileChooser = new BTWebFileChooser(this, mWebView);
        mWebView.setPageName(getPageNameWithId());
        mWebView.setBTWebViewListener(new BTWebViewListener() {

            @Override
            public boolean shouldOverrideUrlLoading(BTWebView webView, String url) {
                // URLs containing openbrowser=1 open in an external browser and are not loaded
                // here, except during a back navigation.
                if (!mGoingBack && url.contains("openbrowser=1")) {
                    ModuleUtils.openBrowser(Help.this, url);
                    Utils.setNeedShowGesture(false);
                    Utils.setNeedAdScreenLaunch(true);
                    return true;
                }
                // On a back navigation in actions 1010/1012, the title cached for the target URL
                // is restored; an uncached URL gives "", which clears the title.
                if (mGoingBack && (mAction == 1010 || mAction == 1012)) {
                    setBarTitle(getCachedParam(url));
                }
                // Cleared on every call, so only the first load after a back press counts as going
                // back.
                mGoingBack = false;
                return false;
            }

            @Override
            public boolean shouldLoadingBTUrl(BTWebView webView, String url) {
                // Parsing failure returns false, leaving the web view to handle the URL itself.
                BTUrl urlobj = BTUrl.parser(url);
                if (urlobj == null) {
                    return false;
                }
                // These branches capture local state first; every parsed URL, including these,
                // still reaches loadBTUrl below.
                if (urlobj.isMutualSign()) {
                    if (urlobj.mParams != null) {
                        // The signing reply arrives in the "/event/alipay/client/signing" receiver
                        // and is matched by mMutualSignRequestId.
                        mCallbackName = urlobj.mParams.get("cbfun");
                        showBTWaittingDialog(true);
                        mMutualSignRequestId = EventMgr.getInstance().requestMutualSign();
                    }
                } else if (urlobj.isSelectAddress()) {
                    if (urlobj.mParams != null) {
                        String location = urlobj.mParams.get("location");
                        mCallbackName = urlobj.mParams.get("cbfun");
                        // The chosen location returns through onActivityResult with request code
                        // 4080 and is passed to mCallbackName.
                        BTUrl.openMallLocationSelect(Help.this, location, 4080);
                    }
                } else if (urlobj.isUpdateOrder()) {
                    if (urlobj.mParams != null) {
                        String oidStr = urlobj.mParams.get("oid");
                        String returnStr = urlobj.mParams.get("return");
                        if (!TextUtils.isEmpty(oidStr)) {
                            // The return flag defaults to 0 when missing or not numeric; only 1
                            // closes the page after posting UPDATE_ORDER. For example,
                            // oid=12&return=1 sends 12L and finishes, while a non-numeric oid
                            // sends nothing.
                            int returnvalue = 0;
                            try {
                                returnvalue = Integer.valueOf(returnStr);
                            } catch (Exception e) {

                            }
                            try {
                                long oid = Long.valueOf(oidStr);
                                Message orderMsg = new Message();
                                orderMsg.obj = oid;
                                BTEngine.singleton().getMessageLooper().sendMessage("UPDATE_ORDER", orderMsg);
                                if (returnvalue == 1) {
                                    finish();
                                }
                            } catch (Exception e) {

                            }
                        }
                    }
                }  else if (urlobj.isWebViewExit()) {
                    // The page is closed here, but the URL still falls through to loadBTUrl.
                    closePage();
                }
                loadBTUrl(urlobj, null, 0, getPageNameWithId());
                return true;
            }

            @Override
            public void onReceivedTitle(BTWebView webView, String title) {
                // For these actions, every page's title is shown and cached under the current URL
                // for back navigation. Other actions set a title only while the bar is still
                // empty, and skip titles that are bare http or https URLs.
                if (mAction == 1010 || mAction == 1012
                        || mAction == 1017 || mAction == 1000
                        || mAction == 1020) {
                    setBarTitle(title);
                    cacheParam(webView.getUrl(), title);
                } else {
                    if (TextUtils.isEmpty(mBaseTitleBar.getTitleText()) && !TextUtils.isEmpty(title)
                            && !title.startsWith("http://") && !title.startsWith("https://")) {
                        setBarTitle(title);
                    }
                }
            }

            @Override
            public void onProgressChanged(BTWebView webView, int progress) {
                if (mWebViewHelper != null) {
                    mWebViewHelper.setWebViewProgress(progress);
                }
                // When progress reaches 100 within 500 ms of the page start, a delayed 21001
                // message is also sent, and handleMsg hides the progress view again. Refresh is
                // re-enabled and any pull-refresh animation ends.
                if (progress == 100) {
                    if (System.currentTimeMillis() - mPageStartLoadTime > 500) {
                        setProgressVisible(false);
                    } else {
                        sendMessageOnBase(21001, 500L);
                    }
                    mCanRefresh = true;
                    setProgressVisible(false);
                    if (mUpdateBar != null) {
                        mUpdateBar.finishRefresh();
                    }
                }
            }

            @Override
            public void onPageStarted(BTWebView webView, String url, Bitmap favicon) {
                // Callbacks that arrive after onDestroy are ignored.
                if (mDestroyed) {
                    return;
                }
                mPageStartLoadTime = System.currentTimeMillis();
                // For a forward navigation, openbrowser URLs go to the external browser; otherwise
                // the empty view follows network state. Action 1019 never shows the offline empty
                // view, because loadPage loads a bundled file for it when offline.
                if (!mGoingBack) {
                    if (url.contains("openbrowser=1")) {
                        ModuleUtils.openBrowser(Help.this, url);
                        Utils.setNeedShowGesture(false);
                        Utils.setNeedAdScreenLaunch(true);
                    } else {
                        if (BTNetWorkUtils.networkIsAvailable(Help.this)) {
                            showEmptyView(false, false);
                        } else {
                            if (mAction != 1019) {
                                setProgressVisible(false);
                                showEmptyView(true, true);
                            }
                        }
                    }
                }
                if (mGoingBack && (mAction == 1010 || mAction == 1012)) {
                    setBarTitle(getCachedParam(url));
                }
                mGoingBack = false;
            }

            @Override
            public void onPageFinished(BTWebView webView, String url) {
                if (mWebViewHelper != null) {
                    mWebViewHelper.sendProgressMsgIfNeed();
                }
                mGoingBack = false;
                // The left button shows close text when the web view has history, and a back arrow
                // otherwise.
                setBackButton(webView.canGoBack());
                mCanRefresh = true;
                setProgressVisible(false);
                if (mUpdateBar != null) {
                    mUpdateBar.finishRefresh();
                }
                // The agree bar appears only when this load had no error; the error flag is then
                // reset for the next load.
                if (mAction == 1018) {
                    if (!mLoadError) {
                        mShowAgreeView = true;
                    }
                    mLoadError = false;
                    updateAgreeView();
                }
                // Fetches the page's log info so analytics can use its H5 page name.
                loadWebLogInfo();
            }

            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                // Downloads are handed to an ACTION_VIEW intent; if no app can handle it, the
                // exception is swallowed.
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    Help.this.startActivity(intent);
                    Utils.setNeedShowGesture(false);
                    Utils.setNeedAdScreenLaunch(true);
                } catch (Exception e) {

                }
            }

            @Override
            public void onReceivedError(BTWebView webView, int errorCode, String description, String failingUrl) {
                // Hides the agree bar and sets mLoadError so the onPageFinished that follows does
                // not show it again.
                if (mAction == 1018) {
                    mShowAgreeView = false;
                    mLoadError = true;
                    BTViewUtils.setViewGone(mAgreeView);
                }
                // The empty view is shown only when the network is down; other load errors leave
                // the page as it is.
                if (!BTNetWorkUtils.networkIsAvailable(Help.this)) {
                    mCanRefresh = true;
                    showEmptyView(true, true);
                    setProgressVisible(false);
                }
            }
        });
        layoutTitleBar(mHideBar == 1);
        // Actions 1010 and 1012 defer loadPage until the web info reply; only 1010 logs a View
        // event here.
        if (mAction == 1010 || mAction == 1012) {
            if (mAction == 1010) {
                logWebEvent("View", null, null);
            }
        } else {
            loadPage();
        }

    }

    /**
     * true means overlay mode: the web view sits under the status-bar strip, the progress bar is
     * hidden, and the transparent bar is drawn on top of the content. false places the web view
     * below an opaque bar.
     */
    private void layoutTitleBar(boolean titleBarVisible) {
        if (titleBarVisible) {
            BTViewUtils.setViewGone(mWebViewProgressBar);
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mWebViewLayout
                    .getLayoutParams();
            if (lp != null) {
                lp.removeRule(RelativeLayout.BELOW);
                lp.addRule(RelativeLayout.BELOW, R.id.top_lollipop);
                mWebViewLayout.setLayoutParams(lp);
            }
            mBaseTitleBar.bringToFront();
            // Right items are removed in both layouts, except that a visible bar keeps the action
            // 1010 more button, so other right buttons added earlier are dropped whenever the bar
            // visibility changes.
            mBaseTitleBar.removeRight();
            mBaseTitleBar.setTitleBarBackgroundColor(Color.TRANSPARENT);
        } else {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mWebViewLayout.getLayoutParams();
            if (lp != null) {
                lp.removeRule(RelativeLayout.BELOW);
                lp.addRule(RelativeLayout.BELOW, R.id.title_bar);
                mWebViewLayout.setLayoutParams(lp);
            }
            if (mAction != 1010) {
                mBaseTitleBar.removeRight();
            }
            mBaseTitleBar.setBackgroundResource(R.color.bg_card_item);
        }
    }

    /**
     * Bundled privacy policy page, loaded by loadPage for action 1019 when there is no network.
     */
    private void loadPrivacyPolicy() {
        if (mWebView != null) {
            mWebView.loadUrl("file:///android_asset/qbb_privacy_policy.html");
        }
    }

    /**
     * The agree bar can be visible only for action 1018, and only after a load has set
     * mShowAgreeView.
     */
    private void updateAgreeView() {
        if (mAction == 1018) {
            if (mShowAgreeView) {
                BTViewUtils.setViewVisible(mAgreeView);
            } else {
                BTViewUtils.setViewGone(mAgreeView);
            }
        } else {
            BTViewUtils.setViewGone(mAgreeView);
        }
    }

    /**
     * Both buttons finish with RESULT_OK and tell the caller their choice through the boolean
     * extra; disagree asks for confirmation first. Leaving through closePage sets no result.
     */
    private void initAgreeView() {
        mAgreeView = findViewById(R.id.register_agree_view);
        mAgreeTv = findViewById(R.id.agree_tv);
        mDisagreeTv = findViewById(R.id.disagree_tv);
        BTViewUtils.setViewGone(mAgreeView);
        mAgreeTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(mPhone)) {
                    BTEngine.singleton().getUserMgr().requestPrivacyPolicyConfirm(mPhone);
                }
                Intent intent = new Intent();
                intent.putExtra("extra_is_agree_register_profile", true);
                setResult(RESULT_OK, intent);
                finish();
                logWebEvent("Click_Agree", null, null);
            }
        });
        mDisagreeTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BTDialog.showCommonDialog(Help.this, R.string.str_prompt, R.string.str_register_disafress_des, R.layout.bt_custom_hdialog, true, R.string.str_confirm, R.string.str_cancel, new DWDialog.OnDlgClickListener() {
                    @Override
                    public void onPositiveClick() {
                        logWebEvent("Click_Disagree", null, null);
                        Intent intent = new Intent();
                        intent.putExtra("extra_is_agree_register_profile", false);
                        setResult(RESULT_OK, intent);
                        finish();
                    }

                    @Override
                    public void onNegativeClick() {

                    }
                });
            }
        });
    }

    /**
     * Appends a track id, sets the left button and double-tap-to-top, then loads. Online, only
     * URLs that pass ConfigUtils.isQbbScheme are loaded; others get a fixed empty-view message.
     * Offline, action 1019 loads the bundled policy and all other actions show the network empty
     * view with refresh allowed.
     */
    private void loadPage() {
        mUrl = ModuleUtils.addTrackIdToURL(this, mUrl);
        if (mWebView != null) {
            setBackButton(mWebView.canGoBack());
            mBaseTitleBar.setOnDoubleClickTitleListener(new TitleBarV1.OnDoubleClickTitleListener() {
                @Override
                public void onDoubleClickTitle(View view) {
                    mWebView.flingScroll(0, 0);
                    mWebView.scrollToTop();
                }
            });

            if (BTNetWorkUtils.networkIsAvailable(Help.this)) {
                if (ConfigUtils.isQbbScheme(mUrl)) {
                    mWebView.loadUrl(mUrl);
                    showEmptyView(false, false);
                } else {
                    BTViewUtils.setEmptyViewVisible(mEmptyView, Help.this, true, false, "无法加载外部链接");
                }
            } else {
                if (mAction == 1019) {
                    loadPrivacyPolicy();
                    showEmptyView(false, false);
                } else {
                    mCanRefresh = true;
                    setProgressVisible(false);
                    showEmptyView(true, true);
                }
            }
        }
    }

    /**
     * The web view helper consumes its own messages first. 21001 is the delayed progress hide, 3
     * carries a share result (success when arg1 is the share-succeed string), and 35 carries a
     * Boolean result sent to the JS callback as "0" or "-1".
     */
    @Override
    public void handleMsg(Message msg) {
        super.handleMsg(msg);
        if (mWebViewHelper != null) {
            if (mWebViewHelper.handleMsg(msg)) {
                return;
            }
        }
        if (msg.what == 21001) {
            setProgressVisible(false);
        } else if (msg.what == 3) {
            boolean success = msg.arg1 == R.string.str_share_succeed;
            share2weixinResult(success);
        } else if (msg.what == 35) {
            boolean success = (Boolean) msg.obj;
            if (TextUtils.isEmpty(getJsCallback())) {
                return;
            }
            if (mWebView != null) {
                mWebView.callJSFunction(getJsCallback(), success ? "0" : "-1");
            }
        }
    }

    /**
     * Reports a WeChat share result to the page's JS callback as "0" for success or "-1"; does
     * nothing without a callback.
     */
    protected void share2weixinResult(boolean isSuccess) {
        if (TextUtils.isEmpty(getJsCallback())) {
            return;
        }
        if (mWebView != null) {
            mWebView.callJSFunction(getJsCallback(), isSuccess ? "0" : "-1");
        }
    }

    /**
     * Passes the numeric pay result as a string to the pay callback held by the adapter.
     */
    @Override
    public void payResult(int payResult) {
        if (TextUtils.isEmpty(getPayCallback()))
            return;
        if (mWebView != null) {
            mWebView.callJSFunction(getPayCallback(), String.valueOf(payResult));
        }
    }

    /**
     * While the empty view is shown the agree bar is hidden; when the empty view is hidden, the
     * bar follows mShowAgreeView.
     */
    private void showEmptyView(boolean show, boolean isNetwork) {
        if (mAction == 1018) {
            if (show) {
                BTViewUtils.setViewGone(mAgreeView);
            } else {
                if (mShowAgreeView) {
                    BTViewUtils.setViewVisible(mAgreeView);
                } else {
                    BTViewUtils.setViewGone(mAgreeView);
                }
            }
        }
        BTViewUtils.setEmptyViewVisible(mEmptyView, this, show, isNetwork, null);
    }

    /**
     * Page type 1 keeps the buttons set by configureTitleButtons. Both variants close the whole
     * activity; only the back key steps back through web history. In hide-bar mode the white back
     * icon is used, and actions 1018/1021 use the chacha icon instead of the back arrow.
     */
    private void setBackButton(boolean canGoBack) {
        if (mPageType == 1) {
            return;
        }
        if (canGoBack && mHideBar == 0) {
            mBaseTitleBar.removeLeft();
            mBaseTitleBar.addLeftText(R.string.str_close, getResources()
                            .getColor(R.color.text_normal));
            mBaseTitleBar.setOnLeftItemClickListener(new TitleBarV1.OnLeftItemClickListener() {
                @Override
                public void onLeftItemClick(View v) {
                    closePage();
                }
            });
        } else {
            mBaseTitleBar.removeLeft();
            TextView tv = mBaseTitleBar.addLeftImageText(R.string.str_title_bar_lbtn_empty,
                    R.color.text_primary, R.drawable.ic_titlebarv1_back_b_small);
            mBaseTitleBar.setOnLeftItemClickListener(new TitleBarV1.OnLeftItemClickListener() {
                @Override
                public void onLeftItemClick(View v) {
                    closePage();
                }
            });
            if (mHideBar == 1) {
                tv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_titlebarv1_back_small_w, 0, 0, 0);
            } else {
                if (mAction == 1018 || mAction == 1021) {
                    tv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_titlebar_chacha, 0, 0, 0);
                }
            }
        }
    }

    /**
     * Hiding the progress view also resets the inherited mState to 0.
     */
    private void setProgressVisible(boolean visible) {
        if (visible) {
            BTViewUtils.setViewVisible(mProgressView);
        } else {
            mState = 0;
            BTViewUtils.setViewGone(mProgressView);
        }
    }

    /**
     * Back steps through web history while possible and marks mGoingBack for the load callbacks;
     * with no history it closes the page.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!mBackKeyDown) {
                return false;
            }
            mBackKeyDown = false;
            if (mWebView != null && mWebView.canGoBack()) {
                mWebView.goBack();
                mGoingBack = true;
                return true;
            }
            closePage();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            mBackKeyDown = true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Action 1018 logs a Cancel event before finishing; the agree and disagree buttons call finish
     * directly, so they do not log it.
     */
    private void closePage() {
        if (mAction == 1018) {
            logWebEvent("Cancel", null, null);
        }
        finish();
    }

    @Override
    public void onRegisterMessageReceiver() {
        registerMessageReceiver("/event/alipay/client/signing", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle bundle = msg.getData();
                int requestId = bundle.getInt("requestId", 0);
                // Replies for other requests are ignored; zeroing the id drops any repeated reply
                // for the same request.
                if (requestId != 0 && requestId == mMutualSignRequestId) {
                    mMutualSignRequestId = 0;
                    hideBTWaittingDialog();
                    if (isMessageOK(msg)) {
                        AlipayMutualSignRes res = (AlipayMutualSignRes) msg.obj;
                        if (res != null) {
                            mAgreementNo = res.getExternalAgreementNo();
                            IEvent.MutualUserStatusEnum status = res.getSignStatus();
                            // With no existing record, the user is sent to Alipay to sign; on
                            // return the page's callback receives the agreement number as a quoted
                            // JS string, for example ab"c becomes "ab\"c".
                            if (status == null || status == IEvent.MutualUserStatusEnum.NO_RECORD) {
                                EventMgr.getInstance().jumpToAlipayToMutualSign(Help.this, res.getAlipayParams(), new OpenAuthTask.Callback() {
                                    @Override
                                    public void onResult(int status, String result, Bundle extraData) {
                                        if (mAgreementNo == null) {
                                            mAgreementNo = "";
                                        }
                                        if (!TextUtils.isEmpty(mCallbackName)) {
                                            mWebView.callJSFunction(mCallbackName, JSONObject.quote(mAgreementNo));
                                        }
                                    }
                                });
                            } else if (status == IEvent.MutualUserStatusEnum.MUTUAL_RECORD_EXIST) {
                                // An existing mutual record only shows a tip; any other status
                                // does nothing.
                                DWCommonUtils.showTipInfo(Help.this, R.string.already_signed);
                            }
                        }
                    } else {
                        // Network error codes get the network error display; other failures show
                        // the server's error text.
                        if (DWNetWorkUtils.isNetworkError(msg.arg1)) {
                            ConfigCommonUtils.showError(Help.this, msg.arg1);
                        } else {
                            DWCommonUtils.showError(Help.this, getErrorInfo(msg));
                        }
                    }
                }
            }
        });
        registerMessageReceiver("messagePayResult", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message message) {
                if (message != null) {
                    Bundle data = message.getData();
                    // getInt defaults to 0, so a missing or non-positive result is not sent to the
                    // page.
                    int payResult = data.getInt("key_pay_result");
                    if (payResult > 0) {
                        payResult(payResult);
                    }
                }
            }
        });
        registerMessageReceiver("s_message_destroy_activity", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message message) {
                // Finishes only when the web view's hdBind flag is set.
                if (mWebView != null && mWebView.hdBind) {
                    finish();
                }
            }
        });

        registerMessageReceiver("/web/url/info/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message message) {
                Bundle bundle = message.getData();
                int requestId = bundle.getInt("requestId", 0);
                if (requestId != 0 && requestId == mWebInfoRequestId) {
                    setProgressVisible(false);
                    boolean showShareTool = false;
                    if (isMessageOK(message)) {
                        WebViewInfoRes infoRes = (WebViewInfoRes) message.obj;
                        if (infoRes != null) {
                            final WebViewInfo info = infoRes.getWeb();
                            if (info != null) {
                                // The reply may replace the page type, the URL and the log track
                                // before loadPage runs.
                                mPageType = V.toInt(info.getPageType());
                                if (!TextUtils.isEmpty(info.getUrl())) {
                                    mUrl = info.getUrl();
                                }
                                if (!TextUtils.isEmpty(info.getLogTrackInfo())) {
                                    mLogTrack = info.getLogTrackInfo();
                                    setLogTrack(mLogTrack);
                                }
                                // A positive page type installs custom buttons and never shows the
                                // search tool. Otherwise the search button appears when the tool
                                // type is 1 and opens the tool's qbb6 URL.
                                if (mPageType > 0) {
                                    configureTitleButtons();
                                    showShareTool = false;
                                } else {
                                    final TitlebarRightTool tool = info.getTitlebarRightTool();
                                    if (tool != null && V.toInt(tool.getType(), 1) == 1) {
                                        showShareTool = true;
                                        mBaseTitleBar.addRightImage(R.drawable.ic_titlebarv1_search)
                                                .setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        onQbb6Click(tool.getQbb6url()
                                                        );
                                                        AliAnalytics.logMallV3(getPageName(), "Open_Search", null);
                                                    }
                                                });
                                    }
                                }
                            }
                            // Each URL in the list runs as a BTUrl. Font-size and share init URLs
                            // are skipped while the search tool occupies the right slot.
                            List<String> urls = infoRes.getUrlList();
                            if (urls != null && !urls.isEmpty()) {
                                for (String url : urls) {
                                    if (TextUtils.isEmpty(url)) {
                                        continue;
                                    }
                                    BTUrl btUrl = BTUrl.parser(url);
                                    if (btUrl != null) {
                                        if ((btUrl.isInitFontSize() || btUrl.isInitShare()) && showShareTool) {
                                            continue;
                                        }
                                        loadBTUrl(btUrl, null, 0, getPageNameWithId());
                                    }
                                }
                            }

                        }
                        // The page loads after any successful reply, even one without web info.
                        loadPage();
                    } else {
                        // On failure the plain back button, network empty view and any server
                        // error text are shown, and nothing is loaded.
                        setBackButton(false);
                        showEmptyView(true, true);
                        if (!TextUtils.isEmpty(BaseActivity.getErrorInfo(message)))
                            CommonUI.showError(Help.this, BaseActivity.getErrorInfo(message));
                    }
                    mWebInfoRequestId = 0;
                }
            }
        });
        registerMessageReceiver("global_sku_result", this::onSkuResult);

    }

    /**
     * Passes the SKU type to the named JS callback as a quoted string; it needs both a callback
     * and a type.
     */
    private void onSkuResult(Message message) {
        if (message != null && message.getData() != null) {
            Bundle data = message.getData();
            String callback = data.getString("cbfun");
            String type = data.getString("type");
            if (!TextUtils.isEmpty(callback) && !TextUtils.isEmpty(type)) {
                if (mWebView != null) {
                    mWebView.callJSFunction(callback, JSONObject.quote(type));

                }
            }
        }
    }

    /**
     * Ad flags are cleared and the photo helper is released before super.onDestroy. mDestroyed is
     * then set, an event_ui_change broadcast goes out, and the web view, helper, title cache and
     * font bar are torn down.
     */
    @Override
    public void onDestroy() {
        if (mAddPhotoHelper != null) {
            mAddPhotoHelper.unInitHelper();
        }
        if (mFromAdScreen) {
            AdScreenActivity.AD_SCREEN_LAUNCHED = false;
            BTEngine.singleton().getAdScreenMgr().setAdWebViewLaunched(false);
        }
        super.onDestroy();
        mDestroyed = true;
        Intent it = new Intent("com.dw.btime.event_ui_change");
        sendBroadcast(it);
        if (mWebView != null) {
            mWebView.onDestroy();
        }
        if (mWebViewHelper != null) {
            mWebViewHelper.destroy();
            mWebViewHelper = null;
        }
        if (mTitleCache != null) {
            mTitleCache.clear();
            mTitleCache = null;
        }
        if (mFontScaleBar != null) {
            mFontScaleBar.uninit();
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        mResumed = true;
        if (mWebView != null) {
            // Resumes the web view and reports the resumed state; onPause and onStop reverse these
            // two calls separately.
            mWebView.toggleWebViewState(false);
            mWebView.notifyWebViewState();
        }
        if (mAction == 1018) {
            logWebEvent("pageView", null, null);
        }
        // Shown once on the first resume after the user was sent to notification settings.
        if (mNeedNotificationTip) {
            mNeedNotificationTip = false;
            NotificationUtils.showNotificationTip(this);
        }
    }

    @Override
    public void onPause() {
        // Records time on page as elapsed-realtime milliseconds since mPageStartTime with the URL;
        // for example, a start at 10000 and a pause at 13500 gives "3500".
        long pageEndTime = SystemClock.elapsedRealtime();
        mLogExt = AliAnalytics.getH5LogExtInfo(
                String.valueOf(pageEndTime - mPageStartTime),
                mUrl);
        super.onPause();
        KeyBoardUtils.hideSoftKeyBoard(mWebView);
        if (mWebView != null) {
            mWebView.toggleWebViewState(true);
        }
    }

    /**
     * mResumed turns false only here, not in onPause.
     */
    @Override
    public void onStop() {
        super.onStop();
        mResumed = false;
        if (mWebView != null) {
            mWebView.notifyWebViewState();
        }
    }

    /**
     * Actions 1010 and 1018 have fixed names. Otherwise the name comes from the page's log info;
     * until it is known this returns "H5" and, unless destroyed, starts a fetch.
     */
    @Override
    public String getPageName() {
        if (mAction == 1010) {
            return "Baby_Bean";
        } else if (mAction == 1018) {
            return "Privacy_Policy";
        } else {
            if (!TextUtils.isEmpty(mH5PageName))
                return mH5PageName;
            else {
                if (!mDestroyed)
                    loadWebLogInfo();
                return "H5";
            }
        }

    }

    /**
     * Runs only while the H5 page name is unknown. The callback is asynchronous: once a page name
     * is read, the web view's page name and pageExtInfo are updated. A missing "logInfo" key
     * throws a JSONException, which is caught and printed.
     */
    private void loadWebLogInfo() {
        if (TextUtils.isEmpty(mH5PageName)) {
            if (mWebView != null) {
                mWebView.getWebviewInfo(new OnWebViewInfoGetCallback() {
                    @Override
                    public void onInfoGet(JSONObject jsonObj) {
                        if (jsonObj != null) {
                            try {
                                JSONObject analysisObj = jsonObj.getJSONObject("logInfo");
                                if (analysisObj != null) {
                                    if (analysisObj.has("pagename")) {
                                        mH5PageName = analysisObj.getString("pagename");
                                    }
                                    if (analysisObj.has("pageitemid")) {
                                        mPageItemId =  analysisObj.getString("pageitemid");
                                    }
                                    if (!TextUtils.isEmpty(mH5PageName) && mWebView != null) {
                                        mWebView.setPageName(getPageNameWithId());
                                        // String.valueOf turns a missing item id into the text
                                        // "null".
                                        pageExtInfo.put("pageitemId", String.valueOf(mPageItemId));
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
            }
        }
    }

    private void logWebEvent(String eventName, String arg, HashMap<String, String> params) {
        AliAnalytics.logWebV3(getPageNameWithId(), eventName, arg, params);
    }

    /**
     * An empty id gives an empty map rather than null.
     */
    private HashMap<String, String> createTypeParams(String id) {
        HashMap<String, String> params = new HashMap<String, String>();
        if (!TextUtils.isEmpty(id)) {
            params.put("Type", id);
        }
        return params;
    }

    /**
     * Action 1018 leaves with a top-to-bottom exit animation.
     */
    @Override
    public void finish() {
        super.finish();
        if (mAction == 1018) {
            overridePendingTransition(0, R.anim.top_to_bottom);
        }
    }

    /**
     * Needs a pending callback from onSelected; an empty selection returns early and leaves the
     * callback pending. Clearing it afterwards allows one delivery per request.
     */
    @Override
    public void onSelectedCloudPhotos(ArrayList<String> cloudPhotoJLocalUrl) {
        if (TextUtils.isEmpty(mSelectCallback)) {
            return;
        }
        if (cloudPhotoJLocalUrl == null || cloudPhotoJLocalUrl.isEmpty()) {
            return;
        }
        String cloudsJson = toJsonArray(cloudPhotoJLocalUrl);
        mWebView.callJSFunction(mSelectCallback, cloudsJson);
        mSelectCallback = null;
    }

    /**
     * A single video is sent as a one-element JSON array, the same shape the photo callback uses.
     */
    @Override
    public void onSelectedCloudVideo(String videoJLocalUrl) {
        if (TextUtils.isEmpty(mSelectCallback)) {
            return;
        }
        if (TextUtils.isEmpty(videoJLocalUrl)) {
            return;
        }
        ArrayList<String> videosUrl = new ArrayList<>();
        videosUrl.add(videoJLocalUrl);
        String videoJson = toJsonArray(videosUrl);
        mWebView.callJSFunction(mSelectCallback, videoJson);
        mSelectCallback = null;
    }

    /**
     * Both helpers see every result; request code 4080 is the location picker started from a
     * select-address URL.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (mWebViewHelper != null) {
            mWebViewHelper.onActivityResult(requestCode, resultCode, data);
        }
        if (mAddPhotoHelper != null) {
            mAddPhotoHelper.onResult(requestCode, resultCode, data);
        }
        if (requestCode == 4080) {
            if (resultCode == RESULT_OK) {
                String locJson = data.getStringExtra("select_location");
                if (!TextUtils.isEmpty(mCallbackName)) {
                    // The location JSON text is passed as one quoted JS string, for example
                    // {"a":1} becomes "{\"a\":1}", and the callback is cleared after use.
                    mWebView.callJSFunction(mCallbackName, JSONObject.quote(locJson));
                    mCallbackName = null;
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == SystemPermissionSettingMgr.REQUEST_CODE_SYSTEM_PERMISSION) {
            SystemPermissionSettingMgr.onRequestPermissionsResult(this, permissions, grantResults);
        }
    }

    /**
     * Only page type 1 changes the bar: a grey cancel text that closes the page, and an OK button
     * that calls the page's webSaveCbk function with an empty argument.
     */
    private void configureTitleButtons() {
        if (mBaseTitleBar == null) {
            return;
        }

        if (mPageType == 1) {
            mBaseTitleBar.removeLeft();
            mBaseTitleBar.addLeftText(R.string.str_cancel, 0xff999999);
            mBaseTitleBar.setOnLeftItemClickListener(new TitleBarV1.OnLeftItemClickListener() {
                @Override
                public void onLeftItemClick(View v) {
                    closePage();
                }
            });
            mBaseTitleBar.removeRight();
            mBaseTitleBar.addRightButton(R.string.str_ok);
            mBaseTitleBar.setOnRightItemClickListener(new TitleBarV1.OnRightItemClickListener() {
                @Override
                public void onRightItemClick(View v) {
                    if (mWebView != null) {
                        mWebView.callJSFunction("webSaveCbk", "");
                    }
                }
            });
        }
    }

    @Override
    public void hideWaitDialog() {
        hideBTWaittingDialog();
    }

    @Override
    public void showWaitDialog() {
        showBTWaittingDialog(false);
    }

    /**
     * Reloads only when the previous load has finished; clearing the flag ignores further pulls
     * until a load completes or fails offline.
     */
    @Override
    public void onDoRefresh(RefreshableView base) {
        if (mCanRefresh) {
            mCanRefresh = false;
            if (mWebView != null) {
                mWebView.reload();
            }
        }
    }

    /**
     * Titles are ignored in hide-bar mode.
     */
    private void setBarTitleRes(int res) {
        if (mBaseTitleBar != null && mHideBar == 0) {
            mBaseTitleBar.setTitleText(res);
        }
    }

    private void setBarTitle(String title) {
        if (mBaseTitleBar != null && mHideBar == 0) {
            mBaseTitleBar.setTitleText(title);
        }
    }

    public boolean isUpdatePolicy() {
        return mAction == 1021;
    }

    /**
     * The bar is created once, using the measured share text width. Its text size comes from the
     * global zoom size when needFontChange() is true, loading it from ConfigSp the first time (-1
     * means unset); otherwise it uses mFontSize. Share items and font availability are refreshed
     * from the adapter on each show.
     */
    private void showShareFontBar() {
        if (mShareFontBar == null) {
            measureShareText();
            mShareFontBar = new ShareWebViewFontBar(this, this, mShareTextWidth);
            if (mOnHelperUrlResultListener instanceof WebUrlResultAdapter) {
                mShareFontBar.setListener(((WebUrlResultAdapter) mOnHelperUrlResultListener).getWebShareHelper());
            }

            mShareFontBar.setOnShowListener(new ShareWebViewFontBar.OnShareWebViewFontBarShowListener() {
                @Override
                public void onShown() {

                }

                @Override
                public void onHidden() {
                }
            });
        }
        if (needFontChange()) {
            if (IConfig.mWebViewZoomSize == -1) {
                IConfig.mWebViewZoomSize = ConfigSp.getInstance().getWebFontSize();
            }
            mShareFontBar.setTextSize(IConfig.mWebViewZoomSize);
        } else {
            mShareFontBar.setTextSize(mFontSize);
        }

        if (mOnHelperUrlResultListener instanceof WebUrlResultAdapter) {
            WebUrlResultAdapter adapter = (WebUrlResultAdapter) mOnHelperUrlResultListener;
            mShareFontBar.updateShareItem(adapter.getShareQQ(), adapter.getShareQQZone(), adapter.getShareWechat(), adapter.getShareWechatTimeline(), adapter.getShareIM(), adapter.getShareCommunity(), isFontChangeAvailable());
        }
        mShareFontBar.showActionBar();

    }

    /**
     * Same size rule as the share bar: the global zoom size, loaded once from ConfigSp, when
     * needFontChange() is true, else the page-local mFontSize.
     */
    private void showFontScaleBar() {
        if (mFontScaleBar == null) {
            mFontScaleBar = new WebViewFontScaleActionBar(this, this);
            mFontScaleBar.setOnFontbarListener(new WebViewFontScaleActionBar.OnFontBarListener() {
                @Override
                public void onShow() {

                }

                @Override
                public void onHide() {

                }
            });
        }
        if (needFontChange()) {
            if (IConfig.mWebViewZoomSize == -1) {
                IConfig.mWebViewZoomSize = ConfigSp.getInstance().getWebFontSize();
            }
            mFontScaleBar.setTextSize(IConfig.mWebViewZoomSize);
        } else {
            mFontScaleBar.setTextSize(mFontSize);
        }
        mFontScaleBar.showActionBar();
    }

    /**
     * Measures the timeline share label at the share item's text size; any failure leaves the
     * width at 0.
     */
    private void measureShareText() {
        View shareView = LayoutInflater.from(this).inflate(R.layout.scroll_share_item, null);
        TextView shareText = (TextView) shareView;
        shareText.setText(R.string.str_share_settings_wchat_timeline);
        shareText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.btn_forum_topic_share_wchat_timeline, 0, 0);
        try {
            TextPaint mPaint = shareText.getPaint();
            mPaint.setTextSize(shareText.getTextSize());
            mShareTextWidth = (int) mPaint.measureText(getResources().getString(R.string.str_share_settings_wchat_timeline));
        } catch (Exception e) {
            mShareTextWidth = 0;
            e.printStackTrace();
        }

    }

    /**
     * Empty URLs or titles are not cached; a new title for the same URL replaces the old one.
     */
    private void cacheParam(String url, String param) {
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(param)) {
            return;
        }
        if (mTitleCache == null) {
            mTitleCache = new HashMap<String, String>();
        }
        mTitleCache.remove(url);
        mTitleCache.put(url, param);
    }

    /**
     * Returns "" for an unknown or empty URL, so callers set an empty title.
     */
    private String getCachedParam(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        if (mTitleCache != null && mTitleCache.containsKey(url)) {
            return mTitleCache.get(url);
        }
        return "";
    }

    /**
     * Serialises the list as a JSON string array, for example a and b become ["a","b"]; any
     * failure returns "".
     */
    private String toJsonArray(List<String> urls) {
        String json = "";
        try {
            Type listType = new TypeToken<ArrayList<String>>(){}.getType();
            json = GsonUtil.createGson().toJson(urls, listType);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Null when the listener is not a WebUrlResultAdapter, and callers then skip the JS call.
     */
    private String getJsCallback() {
        if (mOnHelperUrlResultListener instanceof WebUrlResultAdapter) {
            return ((WebUrlResultAdapter) mOnHelperUrlResultListener).getJSCallback();
        }
        return null;
    }

    private String getPayCallback() {
        if (mOnHelperUrlResultListener instanceof WebUrlResultAdapter) {
            return ((WebUrlResultAdapter) mOnHelperUrlResultListener).getPayJSCallback();
        }
        return null;
    }

    private boolean isFontChangeAvailable() {
        if (mOnHelperUrlResultListener instanceof WebUrlResultAdapter) {
            return ((WebUrlResultAdapter) mOnHelperUrlResultListener).getAvaliableFontChange();
        }
        return false;
    }

    public void setLogTrack(String logTrackInfo) {
        if (mOnHelperUrlResultListener instanceof WebUrlResultAdapter) {
            ((WebUrlResultAdapter) mOnHelperUrlResultListener).setLogTrack(logTrackInfo);
        }
    }

    @Override
    public void onSelectedAlbumPhotos(PickerParams params) {

    }

    /**
     * The global zoom size is saved only when needFontChange() is true; the local size and the web
     * view's font are always updated.
     */
    @Override
    public void onFontScaleChanged(int newscluaValue) {
        if (needFontChange()) {
            IConfig.mWebViewZoomSize = newscluaValue;
            ConfigSp.getInstance().saveWebFontSize(newscluaValue);
        }
        mFontSize = newscluaValue;
        if (mWebViewHelper != null) {
            mWebViewHelper.setWebViewFontChanged(newscluaValue);
        }
    }

    /**
     * Closing from the page also closes this activity, which logs Cancel for action 1018.
     * onSelected stores the media callback id, and the font bar listener opens the plain or share
     * font bar.
     */
    @Override
    public OnHelperUrlResultListener generateUrlHelpResultListener() {
        WebUrlResultAdapter adapter = new WebUrlResultAdapter(this) {
            @Override
            public void closeWebview() {
                super.closeWebview();
                Help.this.closePage();
            }

            @Override
            public void onSelected(String id) {
                Help.this.mSelectCallback = id;
            }
        };
        adapter.setWebShareHelperListener(new WebShareHelper.WebViewFontScaleBarListener() {
            @Override
            public void showWebViewFontScaleBar() {
                showFontScaleBar();
            }

            @Override
            public void showShareWebViewFontScaleBar() {
                showShareFontBar();
            }
        });
        return adapter;
    }
}
