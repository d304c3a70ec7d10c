/*
 * Shows one community web page in a nested-scroll web view, for either a post tag or a user's
 * circle home. The URL comes from the arguments, from initCommunityListData, or from one of two
 * message replies, and each path that loads a page goes through loadPage. loadPage adds a track id
 * and loads only URLs that pass ConfigUtils.isQbbScheme. A nonzero requestId marks a pending
 * request, and a reply is ignored unless its requestId and cid match (plus position for post-tag
 * replies); accepting a reply resets requestId to 0. A bottom bar with back and forward buttons
 * slides in and out on scroll once the page history allows navigation.
 */
package com.dw.btime.community.controller.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;

import com.dw.ad.utils.AdUtils;
import com.dw.btime.base_library.utils.DWNetWorkUtils;
import com.dw.btime.base_library.utils.DWViewUtils;
import com.dw.btime.bridge.utils.ModuleUtils;
import com.dw.btime.community.R;
import com.dw.btime.community.controller.MyCommunityActivity;
import com.dw.btime.community.controller.PostTagHostActivity;
import com.dw.btime.community.mgr.CommunityMgr;
import com.dw.btime.community.view.IMyCommunityInitialData;
import com.dw.btime.community.view.OnTabFragmentCallback;
import com.dw.btime.config.helper.ConfigSp;
import com.dw.btime.config.life.BaseFragment;
import com.dw.btime.config.utils.ConfigUtils;
import com.dw.btime.config.utils.bturl.BTUrl;
import com.dw.btime.config.view.NestedScrollWebView;
import com.dw.btime.config.webview.BTWebView;
import com.dw.btime.config.webview.BTWebViewListener;
import com.dw.btime.config.webview.OnWebViewStateCallBack;
import com.dw.btime.dto.commons.cell.MItemData;
import com.dw.btime.dto.community.BrandUserInfoRes;
import com.dw.btime.dto.community.ItemDataList;
import com.dw.btime.dto.community.PostTagCategory;
import com.dw.btime.dto.community.PostTagDetailCategoryRes;
import com.dw.btime.dto.community.UserInfoCategory;
import com.dw.core.utils.BTMessageLooper;

import java.util.List;

/**
 * getType() is fixed at 6, the web category type: brand-info replies are matched against it, and
 * the post-tag handler compares against the same literal.
 */
public class WebFragment extends BaseFragment implements IPostTagFragment, IMyCommunityInitialData , OnTabFragmentCallback {
    private NestedScrollWebView webView;
    private View emptyView;
    private View loadingView;
    private View bottomBar;
    private View webContainer;

    private Button backButton;//后退按钮
    private Button nextButton;//前进按钮

    /**
     * Set only by the three-argument newInstance; refreshList sends it with the brand user home
     * request.
     */
    private long uid = 0;
    //圈子id
    private long cid = -1;
    //帖子tag的topic id
    private long tid = -1;
    //圈子列表中的位置（仅帖子tag会用）
    private int position = -1;

    /**
     * Replaced by accepted message replies and by initCommunityListData; loadPage writes back the
     * track-id version, so each loadPage call passes the current value through addTrackIdToURL
     * again.
     */
    private String url;

    /**
     * True when onCreateView returns the cached rootView; onViewCreated and onActivityCreated then
     * skip view lookup, argument reading and loading, so the existing page stays as it is.
     */
    private boolean viewRestored;

    /**
     * 0 means no request is pending; onRefresh sends nothing while it is nonzero, and both message
     * handlers drop replies while it is 0.
     */
    private int requestId = 0;
    /**
     * True only through the four-argument newInstance; onActivityCreated reads it with a default
     * of false.
     */
    private boolean needBottomMargin;

    /**
     * Post-tag variant: it stores tid and position but no uid, so uid stays 0, and it sets
     * need_bottom_margin so the web container is padded for the join bar.
     */
    public static WebFragment newInstance(long tid, long cid, String url,
                                          int position) {

        Bundle bundle = new Bundle();
        bundle.putLong("tid", tid);
        bundle.putLong("cid", cid);
        bundle.putString("url", url);
        bundle.putInt("position", position);
        bundle.putBoolean("need_bottom_margin", true);
        WebFragment fragment = new WebFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * User-home variant: tid and position are not stored, so they read back as -1. With position
     * -1 the post-tag reply handler never accepts a reply for this instance.
     */
    public static WebFragment newInstance(long uid, long cid, String url) {

        Bundle bundle = new Bundle();
        bundle.putLong("uid", uid);
        bundle.putLong("cid", cid);
        bundle.putString("url", url);
        WebFragment fragment = new WebFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view;
        // rootView is kept by BaseFragment across view recreation; reusing it keeps the loaded web
        // view instead of inflating a new one.
        if (rootView == null) {
            viewRestored = false;
            view = inflater.inflate(R.layout.fragment_webview, container, false);
        } else {
            viewRestored = true;
            view = rootView;
        }
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (!viewRestored) {
            webView = (NestedScrollWebView) findViewById(R.id.webview);
            // The web view treats itself as resumed only while isFragmentVisible() is true for
            // this fragment.
            webView.setOnWebViewStateCallBack(new OnWebViewStateCallBack() {
                @Override
                public boolean isResumed() {
                    return isFragmentVisible();
                }
            });
            webView.setPageName("H5##" + getPageId());
            webView.setBTWebViewListener(new BTWebViewListener() {
                @Override
                public boolean shouldOverrideUrlLoading(BTWebView view, String url) {
                    // Only URLs containing openbrowser=1 leave the web view. They go to the
                    // external browser, the gesture flag is cleared and the ad screen launch flag
                    // is set, and true is returned so the web view does not load them itself.
                    if (!url.contains("openbrowser=1")) {
                        return false;
                    }
                    ModuleUtils.openBrowser(getContext(), url);
                    ConfigSp.getInstance().setNeedShowGesture(false);
                    AdUtils.setNeedAdScreenLaunch(true);
                    return true;
                }

                @Override
                public void onPageStarted(BTWebView view, String url, Bitmap favicon) {

                }

                @Override
                public void onPageFinished(BTWebView view, String url) {
                    DWViewUtils.setViewGone(loadingView);
                }

                @Override
                public void onReceivedTitle(BTWebView view, String url) {

                }

                @Override
                public void onProgressChanged(BTWebView view, int newProgress) {
                    // The loading overlay is hidden at over 80 percent progress, before
                    // onPageFinished hides it again.
                    if (newProgress > 80) {
                        DWViewUtils.setViewGone(loadingView);
                    }
                    //页面加载完成后刷新前进后退按钮
                    if (newProgress == 100) {
                        nextButton.setEnabled(webView.canGoForward());
                        backButton.setEnabled(webView.canGoBack());
                        // canNavigate is only ever set to true, never back to false. After the
                        // first fully loaded page that has history, scroll events drive the bottom
                        // bar for the rest of the fragment's life.
                        if(webView.canGoBack() || webView.canGoForward()){
                            canNavigate = true;
                        }
                    }
                }

                @Override
                public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {

                }

                @Override
                public boolean shouldLoadingBTUrl(BTWebView view, String url) {
                    // If BTUrl cannot parse the URL, it returns false and the web view loads the
                    // URL normally. A parsed URL is routed through loadBTUrl with this page's
                    // name, and true consumes it.
                    BTUrl btUrl = BTUrl.parser(url);
                    if (btUrl == null) {
                        return  false;
                    }else {
                        loadBTUrl(url, null, 0,getPageName());
                    }
                    return true;
                }

                @Override
                public void onReceivedError(BTWebView view, int errorCode, String description, String failingUrl) {
                    // Load errors change the screen only when the network is unavailable; any
                    // other error leaves the page as it is.
                    if(!DWNetWorkUtils.networkIsAvailable(getContext())){
                        DWViewUtils.setEmptyViewVisible(emptyView, getContext(), true, true);
                    }
                }
            });
            webView.setWebScrollListener(new NestedScrollWebView.OnWebScrollListener() {
                @Override
                public void onWebScrolled(boolean isScrollingDown) {
                    // Scrolling down hides the bar and scrolling up shows it, but only after
                    // canNavigate has become true. Before that the bar keeps whatever visibility
                    // the layout gave it.
                    if(canNavigate){
                        if(isScrollingDown){
                            bottomBarDismiss();
                        }else{
                            bottomBarAppear();
                        }
                    }
                }
            });
            emptyView = findViewById(R.id.empty_view);
            loadingView = findViewById(R.id.view_loading);
            bottomBar = findViewById(R.id.bottom_bar);

            // The overlays consume every touch, so while they are shown taps do not reach the web
            // view underneath.
            DWViewUtils.setOnTouchListenerReturnTrue(emptyView);
            DWViewUtils.setOnTouchListenerReturnTrue(loadingView);
            //前进按钮和后退按钮初始化
            backButton = (Button) findViewById(R.id.btn_back);
            backButton.setOnClickListener(v -> onBackClick(v));
            nextButton = (Button) findViewById(R.id.btn_next);
            // isViewShown is the forward handler; like onBackClick, it does nothing when there is
            // no history in that direction.
            nextButton.setOnClickListener(v -> isViewShown(v));
            webContainer = findViewById(R.id.web_container);
        }
    }
    //点击后退按钮，返回上一个界面
    private void onBackClick(View view){
        if (webView.canGoBack()){
            webView.goBack();
        }
    }
    //点击前进按钮，进入下一个界面
    private void isViewShown(View view){
        if (webView.canGoForward()) {
            webView.goForward();
        }
    }
    /**
     * canNavigate gates the scroll-driven bar animations.
     */
    private boolean canNavigate = false;
    /**
     * These two flags stop a second scroll event from restarting an animation that is still
     * running; each is cleared in its animation's onAnimationEnd.
     */
    private boolean bottomBarAppearing = false;
    private boolean bottomBarDismissing = false;
    //底部导航出现动画
    public void bottomBarAppear(){
        // Appearing is skipped while the bar is visible. A dismiss leaves the bar visible until
        // its animation ends, so an upward scroll during a dismiss is ignored.
        if(!DWViewUtils.isViewVisible(bottomBar) && !bottomBarAppearing){
            Animation appearAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.anim_web_bottombar_appear);
            // fillAfter holds the final frame until onAnimationEnd clears the animation, which
            // keeps the bar from jumping back to its start position.
            appearAnimation.setFillAfter(true);
            appearAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    bottomBarAppearing = false;
                    if(bottomBar != null){
                        bottomBar.clearAnimation();
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            // The bar must be visible before the animation starts, or the slide-in would not be
            // drawn.
            DWViewUtils.setViewVisible(bottomBar);
            bottomBarAppearing = true;
            bottomBar.clearAnimation();
            bottomBar.startAnimation(appearAnimation);
        }
    }
    //底部导航消失动画
    public void bottomBarDismiss(){
        // Dismissing runs only on a visible bar. The bar stays visible during the animation and
        // becomes gone only in onAnimationEnd.
        if(DWViewUtils.isViewVisible(bottomBar) && !bottomBarDismissing){
            Animation dismissAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.anim_web_bottombar_dismiss);
            dismissAnimation.setFillAfter(true);
            dismissAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    bottomBarDismissing = false;
                    if(bottomBar != null) {
                        bottomBar.clearAnimation();
                    }
                    // Clearing the animation first drops the fill-after transform, then the view
                    // is removed from layout.
                    DWViewUtils.setViewGone(bottomBar);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            bottomBarDismissing = true;
            bottomBar.clearAnimation();
            bottomBar.startAnimation(dismissAnimation);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Arguments are read and the page loaded only for a freshly inflated view; a restored view
        // keeps its state.
        if (!viewRestored) {
            Bundle bundle = getArguments();
            if (bundle != null) {
                uid = bundle.getLong("uid", 0);
                // Defaults: cid, tid and position are -1 and uid is 0. This matches which keys
                // each newInstance writes.
                cid = bundle.getLong("cid", -1);
                tid = bundle.getLong("tid", -1);
                position = bundle.getInt("position", -1);
                url = bundle.getString("url");
                needBottomMargin = bundle.getBoolean("need_bottom_margin",false);
            }
            if(needBottomMargin){
                // Bottom padding equals the join bar height, so the bottom of the page is not
                // hidden behind that bar on post-tag screens.
                webContainer.setPadding(0,0,0,getResources().getDimensionPixelSize(R.dimen.post_tag_detail_join_bar_height));
            }else{
                webContainer.setPadding(0,0,0,0);
            }
            loadPage();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The scroll listener is detached before the web view is destroyed, so no bar animation is
        // started on a destroyed view.
        if (webView != null) {
            webView.setWebScrollListener(null);
            webView.onDestroy();
        }
    }

    @Override
    public void onVisible() {
        super.onVisible();
        // With no URL yet, the fragment shows loading and asks for one through refreshList.
        // Otherwise the web view is switched back with toggleWebViewState(false), the opposite of
        // onInVisible.
        if (isListEmpty()) {
            showLoadingView();
            refreshList();
        } else if (webView != null) {
            webView.toggleWebViewState(false);
            webView.notifyWebViewState();
        }
    }

    @Override
    public void onInVisible() {
        super.onInVisible();
        if (webView != null) {
            webView.toggleWebViewState(true);
            webView.notifyWebViewState();
        }
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        // Handles the brand user home info reply requested by refreshList.
        registerMessageReceiver("/community/brand/user/info/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message message) {
                long cid = -1;
                int requestId = 0;
                Bundle bundle = message.getData();
                if(bundle != null){
                    cid = bundle.getLong("cid", -1);
                    requestId = bundle.getInt("requestId", 0);
                }
                // Replies for another circle are dropped before requestId is checked, so they do
                // not clear this fragment's pending request.
                if(cid != getCid()){
                    return;
                }
                // The reply is accepted only if its id matches the pending id and that id is
                // nonzero. An unsolicited reply, or one arriving after another was accepted, is
                // ignored.
                if (requestId != WebFragment.this.requestId || WebFragment.this.requestId == 0) {
                    return;
                }
                // requestId is cleared before the result is checked, so a failed reply still lets
                // a later refreshList or onRefresh send a new request.
                WebFragment.this.requestId = 0;
                // A failed reply uses the same empty view flags as the offline branch of loadPage.
                if (!BaseFragment.isMessageOK(message)) {
                    DWViewUtils.setEmptyViewVisible(emptyView, getContext(), true, true);
                    return;
                }
                BrandUserInfoRes res = (BrandUserInfoRes) message.obj;
                if(res == null){
                    DWViewUtils.setEmptyViewVisible(emptyView, getContext(), true, false);
                }else {
                    List<UserInfoCategory> categoryList = res.getCategoryList();
                    if (categoryList == null || categoryList.isEmpty()) {
                        DWViewUtils.setEmptyViewVisible(emptyView, getContext(), true, false);
                        return;
                    }
                    // Every category whose cid equals this cid and whose type is 6 is processed in
                    // turn. Each match with items sets url from its first item and calls loadPage,
                    // so with several matches the last one ends up loaded.
                    for(UserInfoCategory category : categoryList){
                        if (category == null) {
                            continue;
                        }
                        // The null check comes before the != comparison, which unboxes the Long
                        // and would throw on null.
                        if (category.getCid() == null
                                || category.getCid() != getCid()) {
                            continue;
                        }
                        if (category.getType() == null
                                || category.getType() != getType()) {
                            continue;
                        }
                        ItemDataList itemDataList = category.getItemDataList();
                        if (itemDataList == null) {
                            DWViewUtils.setEmptyViewVisible(emptyView, getContext(), true, false);
                            continue;
                        }
                        List<MItemData> list = itemDataList.getList();
                        if (list == null || list.size() <= 0) {
                            DWViewUtils.setEmptyViewVisible(emptyView, getContext(), true, false);
                            continue;
                        }
                        // Here the first item is used without the type-11 check that the post-tag
                        // handler and initCommunityListData apply.
                        MItemData mItemData = list.get(0);
                        //这里获取到URL
                        url = mItemData.getData();
                        loadPage();
                    }
                }
            }
        });
        // Handles the post-tag category reply requested by onRefresh.
        registerMessageReceiver("/community/post/tag/category/item/list/get",
                new BTMessageLooper.OnMessageListener() {
                    @Override
                    public void onMessage(Message msg) {
                        Bundle bundle = msg.getData();
                        int requestId = bundle.getInt("requestId", 0);
                        long cid = bundle.getLong("cid");
                        int position = bundle.getInt("position", -1);

                        // A reply is accepted only when a request is pending, its requestId and
                        // cid match, and its position equals a non-negative position. For example,
                        // a fragment with position 2 and requestId 7 accepts only requestId 7 with
                        // position 2.
                        if (WebFragment.this.requestId != 0) {
                            if (WebFragment.this.requestId != requestId
                                    || cid != WebFragment.this.cid
                                    || (WebFragment.this.position != position || WebFragment.this.position < 0)) {
                                return;
                            }
                        } else {
                            return;
                        }
                        WebFragment.this.requestId = 0;

                        // Once a reply is accepted, the host's refresh animation stops whatever
                        // the outcome, but only when the host is a PostTagHostActivity.
                        PostTagHostActivity activity = getHostActivity();
                        if (activity != null) {
                            activity.stopRefreshAnimation();
                        }

                        if(!BaseFragment.isMessageOK(msg)){
                            DWViewUtils.setEmptyViewVisible(emptyView,getContext(),true,true);
                            return;
                        }

                        PostTagDetailCategoryRes res = (PostTagDetailCategoryRes) msg.obj;

                        if(res == null){
                            DWViewUtils.setEmptyViewVisible(emptyView,getContext(),true,false);
                            return;
                        }

                        List<PostTagCategory> categories = res.getList();
                        if(categories == null || categories.isEmpty()){
                            DWViewUtils.setEmptyViewVisible(emptyView,getContext(),true,false);
                            return;
                        }

                        // Only the first category is considered, and it must be type 6 (this
                        // fragment's type); otherwise the reply is dropped without showing the
                        // empty view.
                        PostTagCategory postTagCategory = categories.get(0);
                        if(postTagCategory.getType() == null
                                || postTagCategory.getType() != 6){
                            return;
                        }

                        ItemDataList itemDataList = postTagCategory.getItemDataList();

                        if (itemDataList == null) {
                            DWViewUtils.setEmptyViewVisible(emptyView, getContext(), true, false);
                            return;
                        }
                        List<MItemData> itemDatas = itemDataList.getList();
                        if(itemDatas == null || itemDatas.isEmpty()){
                            return;
                        }

                        MItemData mItemData = itemDatas.get(0);

                        // Type 11 is the item type whose data is the page URL, the same test
                        // initCommunityListData uses.
                        if(mItemData == null || mItemData.getType() != 11){
                            //不处理
                            return;
                        }
                        url = mItemData.getData();
                        loadPage();
                    }
                });
    }

    private void loadPage() {
        // The track id is added before the empty check, and the result is stored back into url, so
        // the next loadPage starts from the tracked URL.
        url = ModuleUtils.addTrackIdToURL(getContext(),url);
        if (DWNetWorkUtils.networkIsAvailable(getContext())) {
            DWViewUtils.setViewVisible(loadingView);
            if (!TextUtils.isEmpty(url)) {
                // Only qbb-scheme URLs are loaded; any other URL shows the empty view with the
                // inline message instead.
                if (ConfigUtils.isQbbScheme(url)) {
                    webView.loadUrl(url);
                } else {
                    DWViewUtils.setEmptyViewVisible(emptyView, getContext(), true, false, "无法加载外部链接");
                }
            } else {
                // With no URL, a new one is requested. refreshList sends a request only when the
                // activity is a MyCommunityActivity.
                showLoadingView();
                refreshList();
            }
        } else {
            DWViewUtils.setEmptyViewVisible(emptyView, getContext(), true, true);
        }
    }

    @Override
    public boolean isContentEmpty() {
        // Same test as isListEmpty: content counts as empty only while url is null or "".
        return TextUtils.isEmpty(url);
    }

    @Override
    public boolean onRefresh() {
        // Returns true only when a new request was sent; while one is pending it returns false and
        // sends nothing. The three trailing arguments are passed as 0.
        if(requestId == 0) {
            requestId = CommunityMgr.getInstance().requestPostTagCategoryData(tid, cid, position,
                    0, 0, 0);
            return true;
        }
        return false;
    }

    @Override
    public void showLoadingView() {
        DWViewUtils.setViewVisible(loadingView);
    }

    @Override
    public long getCid() {
        return cid;
    }

    /**
     * Returns null for any other host, so callers fall back to default behavior.
     */
    private PostTagHostActivity getHostActivity() {
        Context context = getContext();
        if (context instanceof PostTagHostActivity) {
            return (PostTagHostActivity) context;
        }
        return null;
    }

    @Override
    public void initCommunityListData(ItemDataList dataList, boolean isTopicPost) {
        if(dataList != null){
            List<MItemData> list = dataList.getList();
            if(list != null && !list.isEmpty()){
                MItemData mItemData = list.get(0);
                if (mItemData != null && mItemData.getType() == 11) {
                    url = mItemData.getData();
                }
            }
        }
    }

    @Override
    public boolean isListEmpty() {
        return TextUtils.isEmpty(url);
    }

    @Override
    public void refreshList() {
        // requestId is overwritten with the new request's id, so only the reply to the latest
        // request passes the brand-info handler's id check.
        if (getActivity() instanceof MyCommunityActivity) {
            requestId = CommunityMgr.getInstance()
                    .requestCommunityBrandUserHomeInfo(uid, getCid(), getType());
        }
    }

    @Override
    public String getPageNameWithId() {
        PostTagHostActivity activity = getHostActivity();
        if (activity != null) {
            return activity.getPageNameWithId();
        }
        return super.getPageNameWithId();
    }

    @Override
    public String getPageName() {
        return "Community_Tag_Detail";
    }

    //网页类型
    @Override
    public int getType() {
        // 6 is the category type this fragment shows; refreshList sends it and the brand-info
        // handler filters on it.
        return 6;
    }

    @Override
    public boolean needMonitorBack() {
        // Returning false means this fragment does not ask to handle back presses itself.
        return false;
    }
}
