/*
 * Routes an in-app link to a native action and reports whether it was handled. loadBTUrl first
 * works out a usable Context, an optional Fragment and a page name from the caller. It then turns
 * the url, either a BTUrl or a string parsed into one, into a BTUrl and dispatches on its type in
 * a fixed order where the first match wins. Web pages go through openHelpWebView or openWebInfo,
 * which build a help-route intent and launch it through startIntentSafely. Web-side commands go to
 * the OnHelperUrlResultListener, and media selection reports the callback name to the listener
 * before opening the album picker with a baby id from findViewableBabyId.
 */
package com.dw.btime.config.utils.bturl;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import com.dw.baby.dto.BabyData;
import com.dw.baby.mgr.BabyDataMgr;
import com.dw.baby.utils.BabyDataUtils;
import com.dw.btime.config.life.BaseFragment;
import com.dw.btime.config.life.LifeProcessorActivity;
import com.dw.btime.config.utils.RouterGoUtils;
import com.dw.btime.mediapicker.AlbumIntentParam;
import com.dw.btime.qbburl.OnHelperUrlResultListener;
import com.dw.btime.qbburl.Qbb6UrlHelper;
import com.dw.router.QbbRouter;

import java.util.List;
import java.util.Map;

public class BTUrlHelper {
    private BTUrlHelper(){}

    /**
     * The holder class is initialized only on the first call, so the single instance is created
     * lazily, and the JVM's class-initialization rules keep that creation thread-safe.
     */
    public static BTUrlHelper getInstance() {
        return BTUrlHelper.InstanceHolder.INSTANCE;
    }

    static class InstanceHolder {
        private static BTUrlHelper INSTANCE = new BTUrlHelper();
    }

    /**
     * 嵌入web的router
     * @return  是否已作为btime的模块处理
     */
    public Boolean loadBTUrl(Qbb6UrlHelper.Qbb6UrlParams qbb6UrlParams){

        // Null params, a caller that resolves to no Context and an unreadable url without a web
        // fallback all return false, meaning the link is not handled here.
        if (qbb6UrlParams == null){
            return false;
        }

        int titleType = qbb6UrlParams.titleType;
        int requestCode = qbb6UrlParams.requestCode;
        String pageName = "";
        boolean fromAdScreen = qbb6UrlParams.fromAdScreen;
        boolean needToWeb = qbb6UrlParams.needToWeb;
        OnHelperUrlResultListener onHelperUrlResultListener = qbb6UrlParams.mOnHelperUrlResultListener;

        // Three caller kinds are accepted: an Activity, a ContextWrapper whose base context is an
        // Activity, or a Fragment. A wrapper over any other base leaves context null. fragment
        // stays null except in the Fragment case, and that later decides where picker results are
        // delivered.
        Context context = null;
        Fragment fragment = null;
        if (qbb6UrlParams.mContext instanceof Activity) {
            Activity mContext = (Activity) qbb6UrlParams.mContext;
            if (mContext instanceof LifeProcessorActivity) {
                pageName = ((LifeProcessorActivity) mContext).getPageNameWithId();
            }
            context = mContext;
        } else if (qbb6UrlParams.mContext instanceof ContextWrapper) {
            Context baseContext = ((ContextWrapper) qbb6UrlParams.mContext).getBaseContext();
            Activity mContext = null;
            if(baseContext instanceof  Activity) {
                mContext = (Activity) baseContext;
                if (mContext instanceof LifeProcessorActivity) {
                    pageName = ((LifeProcessorActivity) mContext).getPageNameWithId();
                }
            }
            context = mContext;
        } else if (qbb6UrlParams.mContext instanceof Fragment) {
            fragment = (Fragment) qbb6UrlParams.mContext;
            context = fragment.getContext();
            if (fragment instanceof BaseFragment) {
                pageName = ((BaseFragment) fragment).getPageNameWithId();
            }
        }
        // The page name read from a LifeProcessorActivity or BaseFragment wins, and the name
        // carried in the params is used only when that lookup left an empty string.
        if (TextUtils.isEmpty(pageName)) {
            pageName = qbb6UrlParams.pageName;
        }
        if(context == null) return false;
        BTUrl mBTUrl = null;
        String mUrl = null;
        if (qbb6UrlParams.url instanceof BTUrl) {
            mBTUrl = (BTUrl) qbb6UrlParams.url;

        } else if (qbb6UrlParams.url instanceof String) {
            mUrl = (String) qbb6UrlParams.url;
            mBTUrl = BTUrl.parser(mUrl);
        }
        // A string that BTUrl.parser cannot read is opened as a plain help page only when
        // needToWeb is set. A url object that is neither a BTUrl nor a String leaves both
        // variables null and returns false.
        if (mBTUrl == null) {
            if (needToWeb && !TextUtils.isEmpty(mUrl)) {
                RouterGoUtils.toHelp(context, mUrl);
                return true;
            }
            return false;
        }

        // Checks run in this order and the first match returns. Branches that forward to the
        // listener return true even when it is null and nothing is done.
        if (mBTUrl.isIntentWithNoResult()) {
            return mBTUrl.startIntent(context, "", pageName, null, requestCode);
        } else if (mBTUrl.isWebView()) {
            String openUrl = mBTUrl.mParams.get("url");
            String titleBarStyle = mBTUrl.mParams.get("titleBarStyle");
            String pullRefreshStr = mBTUrl.mParams.get("pullRefresh");
            String logTrackInfo = mBTUrl.mParams.get("logTrackInfo");
            String hideBar = mBTUrl.mParams.get("hideBar");
            // hideBar is parsed without trimming while pullRefresh is trimmed, so " 1" leaves
            // extra_hide_bar at 0 but turns pullRefresh into 1. Any value that does not parse
            // keeps the default 0.
            int extra_hide_bar = 0;
            if (!TextUtils.isEmpty(hideBar)) {
                try {
                    extra_hide_bar = Integer.valueOf(hideBar);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            int pullRefresh = 0;
            try {
                if(!TextUtils.isEmpty(pullRefreshStr)){
                    pullRefresh = Integer.valueOf(pullRefreshStr.trim());
                }
            } catch (Exception e){
                e.printStackTrace();
            }

            openHelpWebView(context, openUrl, pullRefresh, titleType, titleBarStyle, fromAdScreen, extra_hide_bar, logTrackInfo);
            return true;
        } else if (mBTUrl.isCloseWeb()) {
            if(onHelperUrlResultListener != null){
                onHelperUrlResultListener.closeWebview();
            }
            return true;
        } else if (mBTUrl.isShare()) {
            if(onHelperUrlResultListener != null){
                onHelperUrlResultListener.share(mBTUrl.mParams, true);
            }
            return true;
        } else if (mBTUrl.isInitShare()) {
            if(onHelperUrlResultListener != null){
                onHelperUrlResultListener.initShare(mBTUrl.mParams);
            }
            return true;
        } else if (mBTUrl.isInitFontSize()) {
            if(onHelperUrlResultListener != null){
                onHelperUrlResultListener.initFontSize(mBTUrl.mParams);
            }
            return true;
        } else if(mBTUrl.isPay()) {
            String tid = mBTUrl.mParams.get("tid");
            String payType = mBTUrl.mParams.get("payType");
            String cbfun = mBTUrl.mParams.get("cbfun");
            if(onHelperUrlResultListener != null){
                onHelperUrlResultListener.onPayLoaded(tid,payType,cbfun);
            }
            return true;
        } else if(mBTUrl.isOpenWebView()){
            String webInfo = mBTUrl.mParams.get("webinfo");
            String titleBarStyle = mBTUrl.mParams.get("titleBarStyle");
            String pullRefreshStr = mBTUrl.mParams.get("pullRefresh");
            // Without webinfo nothing is opened, yet the link still counts as handled.
            if(!TextUtils.isEmpty(webInfo)){
                int pullRefresh = 0;
                try {
                    if(!TextUtils.isEmpty(pullRefreshStr)){
                        pullRefresh = Integer.valueOf(pullRefreshStr.trim());
                    }
                } catch (Exception e){
                    e.printStackTrace();
                }
                openWebInfo(context, webInfo, pullRefresh, titleType, titleBarStyle, fromAdScreen);
            }
            return true;
        } else if (mBTUrl.isSku(mBTUrl)){
            mBTUrl.startIntent(context, mBTUrl.mMode, pageName, null);
            return true;
        } else if ("module".equals(mBTUrl.mMode)){
            Map<String, String> params = mBTUrl.mParams;
            String module = params.get("module");
            if ("photoselect".equals(module)){
                try{
                    String cbfun = params.get("cbfun");
                    String count = params.get("count");
                    // count defaults to 1 and also stays 1 when it does not parse. For example,
                    // count "9" gives mCount 9, which the picker treats as multi-select, while "1"
                    // gives single select.
                    int mCount = 1;
                    if (!TextUtils.isEmpty(count)){
                        try {
                            mCount = Integer.valueOf(count.trim());
                        } catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                    // The listener gets the callback name before the picker starts, because the
                    // picked media come back later through onActivityResult with request code 207
                    // or 208.
                    if(onHelperUrlResultListener != null){
                        onHelperUrlResultListener.onSelected(cbfun);
                    }
                    selectPhotos(context, fragment, mCount);
                } catch (NullPointerException e){
                    e.printStackTrace();
                }
                return true;
            } else if("videoselect".equals(module)){
                String cbfun = params.get("cbfun");
                if(onHelperUrlResultListener != null){
                    onHelperUrlResultListener.onSelected(cbfun);
                }
                selectVideos(context, fragment);
                return true;
            }
        }
        // Any other module name, and any mode not matched above, is left unhandled.
        return false;
    }

    /**
     * Builds a help-route intent carrying the url, the refresh flag, the ad-screen flag, the
     * hide-bar value and optional tracking info. A non-empty titleBarStyle, converted by
     * BTUrl.parserTitleBarStyle, replaces the caller's titleType. Router or extra errors are
     * printed, and the page then simply does not open.
     */
    private void openHelpWebView(Context context, String openUrl, int pullRefresh, int titleType, String titleBarStyle, boolean fromAdScreen,int hideBar, String logTrackInfo) {
        if(context != null){
            try {
                Intent intent = QbbRouter.with(context).build("qbb6url://help").forIntent();
                if (!TextUtils.isEmpty(logTrackInfo)) {
                    intent.putExtra("logTrackInfo", logTrackInfo);
                }
                intent.putExtra("webview_url", openUrl);
                intent.putExtra("pull_refresh", pullRefresh);
                intent.putExtra("from_adScreen", fromAdScreen);
                if(!TextUtils.isEmpty(titleBarStyle)){
                    intent.putExtra("webview_title_type", BTUrl.parserTitleBarStyle(titleBarStyle));
                } else {
                    intent.putExtra("webview_title_type", titleType);
                }
                intent.putExtra("extra_hide_bar", hideBar);
                intent.putExtra("webview_action", 1017);
                startIntentSafely(context, intent);
            } catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Uses the same launch path as openHelpWebView, but passes the whole webinfo string under
     * web_info instead of a url. It has no hide-bar or tracking extras and uses action value 1012
     * instead of 1017.
     */
    private void openWebInfo(Context context, String webInfo, int pullRefresh, int titleType, String titleBarStyle, boolean fromAdScreen){
        if(context != null){
            try {
                Intent intent = QbbRouter.with(context).build("qbb6url://help").forIntent();
                intent.putExtra("web_info", webInfo);
                intent.putExtra("pull_refresh", pullRefresh);
                intent.putExtra("from_adScreen", fromAdScreen);
                if(!TextUtils.isEmpty(titleBarStyle)){
                    intent.putExtra("webview_title_type", BTUrl.parserTitleBarStyle(titleBarStyle));
                } else {
                    intent.putExtra("webview_title_type", titleType);
                }
                intent.putExtra("webview_action", 1012);
                startIntentSafely(context, intent);
            } catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    private void selectPhotos(Context context, Fragment fragment, int mMax){
        startAlbumPicker(context, fragment, mMax, false);
    }

    /**
     * Opens the album picker for a result. For photos, isMultSelect is 1 unless mMax is exactly 1;
     * for video it is left unset and maxPhoto is 1. The result goes to the fragment when one is
     * given, else to the Activity, and a Context that is neither starts nothing.
     */
    private void startAlbumPicker(Context context, Fragment fragment, int mMax, boolean selectVideo){
        try {
            Intent intent = QbbRouter.with(context).build("qbb6url://app/select/album").forIntent();
            AlbumIntentParam param = new AlbumIntentParam();
            param.babyId = findViewableBabyId();
            param.pick = 1;
            if (!selectVideo){
                param.isMultSelect = mMax != 1 ? 1 : 0;
            }
            param.maxPhoto = mMax;
            // 2: video only, 1: photos
            param.mediaType = selectVideo ?  2 : 1;
            intent.putExtra("album_intent_param", param);
            int requestCode = 207;
            if(selectVideo) {
                requestCode = 208;
            }
            if (fragment != null) {
                fragment.startActivityForResult(intent, requestCode);
            } else if (context instanceof Activity) {
                ((Activity) context).startActivityForResult(intent, requestCode);
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    private void selectVideos(Context context, Fragment fragment) {
        startAlbumPicker(context, fragment, 1, true);
    }

    /**
     * Prefers the last viewed baby when its right value from BabyDataUtils is 1. Otherwise it
     * takes the first entry in the baby list with a non-null id and right 1. It returns 0 when
     * none qualifies or the list is null or empty.
     */
    private long findViewableBabyId() {
        long babyId = BabyDataMgr.getInstance().getLastViewBaby();
        BabyData babyData = BabyDataMgr.getInstance().getBaby(babyId);
        if (BabyDataUtils.getBabyRight(babyData) == 1) {
            return babyId;
        }
        long viewableBabyId = 0;
        List<BabyData> babyList = BabyDataMgr.getInstance().getBabyList();
        if (babyList == null || babyList.isEmpty()) {
            return viewableBabyId;
        }
        for (int i = 0; i < babyList.size(); i++) {
            BabyData data = babyList.get(i);
            if (data == null || data.getBID() == null) {
                continue;
            }
            if (BabyDataUtils.getBabyRight(data) == 1) {
                return data.getBID();
            }
        }
        return viewableBabyId;
    }

    /**
     * Starts from the Activity when one is reachable directly or as the base of a wrapper.
     * Otherwise the plain context gets FLAG_ACTIVITY_NEW_TASK, which Android requires for starting
     * an activity outside an Activity, with CLEAR_TOP added. Contexts that are not ContextWrappers
     * start nothing, and launch exceptions are discarded.
     */
    private void startIntentSafely(Context context, Intent intent) {
        if(context != null && intent != null) {
            try{
                if(context instanceof Activity){
                    context.startActivity(intent);
                } else if (context instanceof ContextWrapper) {
                    Context baseContext = ((ContextWrapper) context).getBaseContext();
                    if(baseContext instanceof Activity){
                        baseContext.startActivity(intent);
                    } else {
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    }
                }
            } catch (Exception e){
            }
        }
    }
}
