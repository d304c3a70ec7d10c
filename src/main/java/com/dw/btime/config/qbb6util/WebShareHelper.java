/*
 * Turns share parameters from a web page, given as string maps keyed by module, imgurl, title,
 * scene and similar, into WeChat friend, WeChat timeline, mini-program, IM and community shares
 * sent through router provider calls. initShare() only stores the parameters in one ShareItem per
 * channel, sets the matching flag and refreshes the title-bar "more" button. The actual send
 * happens later, when the share bar calls onAction(). share() sends at once instead. Images named
 * by URL are cached under the share file directory with an MD5-based name and downloaded first
 * when that file is missing. share() downloads through a base-handler message with what 2, which
 * handleMsg() turns into a second share() call, while the channel path downloads with a callback
 * that hops to the UI thread. destroy() clears the activity, and the download and poster callbacks
 * check for that and drop their result.
 */
package com.dw.btime.config.qbb6util;

import android.graphics.Bitmap;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.config.FileConfig;
import com.dw.btime.base_library.helper.BTExecutorService;
import com.dw.btime.base_library.mgr.DWMessageLoopMgr;
import com.dw.btime.base_library.utils.DWCommonUtils;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.config.R;
import com.dw.btime.config.life.BaseActivity;
import com.dw.btime.dto.share.ShareTag;
import com.dw.btime.module.qbb_fun.imageloader.DWImageUrlUtil;
import com.dw.btime.module.qbb_fun.utils.FileDataUtils;
import com.dw.btime.share.ShareItem;
import com.dw.btime.share.webview.ShareWebViewFontBar;
import com.dw.core.utils.MD5Digest;
import com.dw.core.utils.download.DownloadItem;
import com.dw.core.utils.download.DownloadUtils;
import com.dw.core.utils.download.OnDownloadListener;
import com.dw.router.QbbRouter;

import java.io.File;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Map;

/**
 * 微信,朋友圈网页分享逻辑
 */

public class WebShareHelper implements ShareWebViewFontBar.ShareActionListener {
    /**
     * Host activity for dialogs, the title bar and provider calls. destroy() sets it to null, and
     * most entry points and async callbacks return early when it is null.
     */
    private BaseActivity mActivity;
    /**
     * Receives the "more" button clicks. While it is null a click does nothing.
     */
    private WebViewFontScaleBarListener mFontScaleBarListener;
    /**
     * Holds the cbfun of the most recent WeChat web-page or poster send. Each send overwrites it.
     */
    public String mJSCallback;
    /**
     * Filled by initShare() for scene "0" (timeline), from either the weixin or minPro module. The
     * same object is reused and overwritten by each call.
     */
    private ShareItem mWechatTimelineShareItem;
    /**
     * Filled by initShare() for scene "1" (friend), from either the weixin or minPro module, and
     * reused across calls.
     */
    private ShareItem mWechatShareItem;
    /**
     * Filled by both initShare() and share() for the community module. shareToCommunity() reads
     * it.
     */
    public ShareItem mCommunityShareItem;
    /**
     * The share flags are set true by initShare() or share() and never reset here.
     * showMoreIfNeed() reads them to decide whether to show the button and which bar a click
     * opens.
     */
    public boolean mShareCommunity = false;
    public boolean mShareWechat = false;
    public boolean mShareWechatTimeline = false;
    public boolean mShareQQ = false;
    public boolean mShareQQZone = false;
    public ShareItem mIMShareItem;
    public boolean mShareIM = false;

    /**
     * When true, the "more" button is shown even without any share channel, and a click then opens
     * the plain font bar.
     */
    public boolean mAvaliableFontChange = false;
    /**
     * Passed unchanged as the track argument of the share analytics event in onAction().
     */
    public String mLogTrack;

    public WebShareHelper(BaseActivity activity) {
        mActivity = activity;
    }

    /**
     * Clears only the activity. The stored share items and flags stay as they are. Pending
     * download and poster callbacks see the null and skip their work.
     */
    public void destroy() {
        mActivity = null;
    }

    /**
     * Sends a share straight from a parameter map, without going through the share bar. The
     * download flag lets a missing local image be fetched first. The first call passes true.
     * handleMsg() calls again with false after the download, so the download is attempted at most
     * once per request.
     */
    public void share(Map<String, String> paramMap, boolean download) {
        if (paramMap == null || mActivity == null) {
            return;
        }
        String module = null;
        String urlImg = null;
        String imgPath = null;
        String realDstImgUrl = null;
        String dstImgUrl = null;
        String title = null;
        String summary = null;
        String weburl = null;
        String extInfo = null;
        String cbfun = null;
        String type = null;
        String userName = null;
        String path = null;
        String scene = null;
        String shareFrom = null;
        String shareTo = null;
        String innerTitle = null;
        String innerUrl = null;
        // If the lookup throws, the exception is logged and module and urlImg stay null. With a
        // null module no branch below matches and nothing is sent.
        try {
            module = paramMap.get("module");
            urlImg = paramMap.get("imgurl");
        } catch (Exception e) {
            e.printStackTrace();
        }
        boolean needDownLoad = false;
        if (!TextUtils.isEmpty(urlImg)) {
            // For a URL resource, the download source is the URL itself. The local copy is named
            // after the MD5 of the URL plus ".jpg", so the same URL always maps to the same file,
            // and an existing file acts as a cache hit.
            if (FileItem.isUrlRes(urlImg)) {
                dstImgUrl = urlImg;
                try {
                    MD5Digest mDigest = new MD5Digest();
                    String md5 = mDigest.md5crypt(urlImg);
                    realDstImgUrl = FileConfig.getShareFileDir() + File.separator + md5 + ".jpg";
                } catch (NoSuchAlgorithmException e) {
                    // Without MD5 the raw URL string becomes the file name.
                    e.printStackTrace();
                    realDstImgUrl = FileConfig.getShareFileDir() + File.separator + urlImg + ".jpg";
                }
            } else {
                // For a non-URL image, the fitted-image helper supplies a pair. Element 0 is used
                // as the download source and element 1 as the local path. If it returns null, both
                // stay null, no download happens and the share goes out without an image path.
                String[] imgPaths = DWImageUrlUtil.getFitinImageUrl(FileDataUtils.createFileData(urlImg), 0, 0, true);
                if (null != imgPaths) {
                    dstImgUrl = imgPaths[0];
                    realDstImgUrl = imgPaths[1];
                }
            }
        }

        // Only these three modules use the local file path and may trigger a download. Any other
        // module uses the remote path but reaches no send branch below.
        if ("weixin".equals(module) || "minPro".equals(module) ||
                "community".equals(module)) {
            if (download) {
                // On the second pass (download false) the share proceeds even if the download
                // failed, with imgPath pointing at a file that may not exist.
                needDownLoad = needsDownload(realDstImgUrl);
            }
            imgPath = realDstImgUrl;
        } else {
            imgPath = dstImgUrl;
        }

        // While downloading, nothing is sent now. The whole parameter map travels in the message
        // so share() can re-read every field later.
        if (needDownLoad) {
            mActivity.showWaitDialog();
            downloadThumbnail(paramMap, dstImgUrl, imgPath);
        } else {
            try {
                title = paramMap.get("title");
                summary = paramMap.get("summary");
                weburl = paramMap.get("weburl");
                extInfo = paramMap.get("extInfo");
                cbfun = paramMap.get("cbfun");
                scene = paramMap.get("scene");
                type = paramMap.get("type");
                userName = paramMap.get("userName");
                path = paramMap.get("path");
                innerUrl = paramMap.get("innerurl");
                shareFrom = paramMap.get("shareFrom");
                shareTo = paramMap.get("shareTo");
                innerTitle = paramMap.get("innertitle");
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The weixin module goes out as a web page. sendWebPage() turns scene "0" into
            // timeline and anything else into friend.
            if ("weixin".equals(module)) {
                sendWebPage(scene, type, title, summary, imgPath, weburl, extInfo, cbfun);
            } else if("minPro".equals(module)) {
                // Mini-program share, with userName and path passed as the mini-program user name
                // and page path.
                QbbRouter.with().build("qbb6url://app/provider/bt").forProvider()
                        .callMethod(null, "sendMinProMessageToWX", Void.class,
                                title, summary, imgPath, weburl, userName, path);
            } else if ("community".equals(module)){
                // The community item is refilled from this map and sent at once. The flag is set,
                // but the title bar is not refreshed here.
                if (mCommunityShareItem == null) {
                    mCommunityShareItem = new ShareItem();
                }
                mCommunityShareItem.cbfun = cbfun;
                mCommunityShareItem.dstImgUrl = imgPath;
                mCommunityShareItem.extInfo = extInfo;
                mCommunityShareItem.imgurl = urlImg;
                mCommunityShareItem.module = module;
                mCommunityShareItem.scene = scene;
                mCommunityShareItem.summary = summary;
                mCommunityShareItem.title = title;
                mCommunityShareItem.type = type;
                mCommunityShareItem.weburl = weburl;
                mCommunityShareItem.innerUrl = innerUrl;
                mCommunityShareItem.shareFrom = shareFrom;
                mCommunityShareItem.shareTo = shareTo;
                mCommunityShareItem.innerTitle = innerTitle;
                mShareCommunity = true;
                shareToCommunity();
            }
        }
    }

    /**
     * Returns true only for a non-empty path whose file does not exist. A null or empty path
     * returns false, so callers treat "no image" as "nothing to download". A remote URL passed as
     * the path never exists as a file and so returns true.
     */
    private boolean needsDownload(String imagePath) {
        boolean needDownload = false;
        if (!TextUtils.isEmpty(imagePath)) {
            File file = new File(imagePath);
            if (!file.exists()) {
                needDownload = true;
            }
        }
        return needDownload;
    }

    /**
     * Downloads imgUrl into dstUrl, then posts message what 2 carrying the result code in arg1 and
     * paramMap in obj to the activity's base handler. handleMsg() consumes it and re-runs share().
     */
    private void downloadThumbnail(final Map<String, String> paramMap, String imgUrl, String dstUrl) {
        DownloadUtils.downloadAsync(new DownloadItem(imgUrl, dstUrl, false, false, new OnDownloadListener() {
            @Override
            public void onDownload(int code, boolean isCancel, Bitmap bitmap, String filePath) {
                if (mActivity == null) {
                    return;
                }
                // The what value 2 must match the check in handleMsg(), or the completed download
                // is never turned into a share.
                Message msg = mActivity.obtainMessageOnBase(2);
                if (msg != null) {
                    msg.arg1 = code;
                    msg.obj = paramMap;
                    mActivity.sendMessageOnBase(msg, 0);
                }
            }

            @Override
            public void onError(String strUrl, String localpath) {

            }

            @Override
            public void onProgress(String strUrl, int nProgress, int nState) {
            }
        }));
    }

    /**
     * Maps the page's scene string to the provider's scene number: "0" gives 1, and "1", null or
     * any other value gives 0. For example, scene "0" is sent with wechatScene 1. The type and
     * extInfo arguments do not reach the provider call.
     */
    private void sendWebPage(String scene, String type, String title, String summary, String dstImgUrl
            , String weburl, String extInfo, String cbfun) {
        int wechatScene = 0;
        if (scene != null && scene.equals("0")) {
            wechatScene = 1;
        }
        // Stored before the send, so the callback is already in place when the provider call runs.
        mJSCallback = cbfun;
        QbbRouter.with().build("qbb6url://app/provider/bt").forProvider()
                .callMethod(null, "sendWebPageMessage", Void.class,
                        title, summary, dstImgUrl, weburl, null, null, wechatScene);
    }

    /**
     * Sends a ready-made poster bitmap with scene number 1, the same value sendWebPage() uses for
     * scene "0".
     */
    private void sendWebPageToWxTimeline(Bitmap img, String cbfun) {
        mJSCallback = cbfun;
        // Unlike sendWebPage(), only the bitmap and the scene number are passed, with no title,
        // summary or URL.
        QbbRouter.with().build("qbb6url://app/provider/bt").forProvider()
                .callMethod(null, "sendWebPageMessageToWXTimeline", Void.class, img, 1);
    }

    /**
     * Only stores parameters for later. Nothing is sent until onAction(). Each recognised module
     * and scene refills its ShareItem, sets its flag, and then the title bar is refreshed.
     */
    public void initShare(Map<String, String> paramMap) {
        if (paramMap == null || mActivity == null) {
            return;
        }
        String module = null;
        String imgUrl = null;
        String title = null;
        String summary = null;
        String weburl = null;
        String extInfo = null;
        String cbfun = null;
        String type = null;
        String textcontent = null;
        String userName = null;
        String path = null;
        String scene = null;
        String from = null;
        String showIcon = null;
        String innerUrl = null;
        String shareTo = null;
        String shareFrom = null;
        String dstImgUrl = null;
        String innerTitle = null;
        try {
            module = paramMap.get("module");
            imgUrl = paramMap.get("imgurl");
            // The local path here keeps the URL's own extension (see getShareFilePath), while
            // share() always appends ".jpg". The same URL can therefore map to two different
            // cached files, for example MD5 + ".png" here and MD5 + ".jpg" in share().
            dstImgUrl = getShareFilePath(imgUrl);
            title = paramMap.get("title");
            summary = paramMap.get("summary");
            weburl = paramMap.get("weburl");
            extInfo = paramMap.get("extInfo");
            cbfun = paramMap.get("cbfun");
            scene = paramMap.get("scene");
            type = paramMap.get("type");
            textcontent = paramMap.get("textcontent");
            innerUrl = paramMap.get("innerurl");
            shareFrom = paramMap.get("shareFrom");
            shareTo = paramMap.get("shareTo");
            userName = paramMap.get("userName");
            path = paramMap.get("path");
            from = paramMap.get("from");
            showIcon = paramMap.get("showIcon");
            innerTitle = paramMap.get("innertitle");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A weixin or minPro map whose scene is neither "0" nor "1" stores nothing and sets no
        // flag.
        if ("weixin".equals(module)) {
            if ("0".equals(scene)) {
                if (mWechatTimelineShareItem == null) {
                    mWechatTimelineShareItem = new ShareItem();
                }
                mWechatTimelineShareItem.cbfun = cbfun;
                mWechatTimelineShareItem.dstImgUrl = dstImgUrl;
                mWechatTimelineShareItem.extInfo = extInfo;
                mWechatTimelineShareItem.imgurl = imgUrl;
                mWechatTimelineShareItem.module = module;
                mWechatTimelineShareItem.scene = scene;
                mWechatTimelineShareItem.summary = summary;
                mWechatTimelineShareItem.textcontent = textcontent;
                mWechatTimelineShareItem.title = title;
                mWechatTimelineShareItem.type = type;
                mWechatTimelineShareItem.weburl = weburl;
                mWechatTimelineShareItem.innerUrl = innerUrl;
                // isMinPro false makes shareToChannel() send a plain web page rather than a
                // mini-program or poster.
                mWechatTimelineShareItem.isMinPro = false;
                mShareWechatTimeline = true;
            } else if ("1".equals(scene)){
                if (mWechatShareItem == null) {
                    mWechatShareItem = new ShareItem();
                }
                mWechatShareItem.cbfun = cbfun;
                mWechatShareItem.dstImgUrl = dstImgUrl;
                mWechatShareItem.extInfo = extInfo;
                mWechatShareItem.imgurl = imgUrl;
                mWechatShareItem.module = module;
                mWechatShareItem.scene = scene;
                mWechatShareItem.summary = summary;
                mWechatShareItem.textcontent = textcontent;
                mWechatShareItem.title = title;
                mWechatShareItem.type = type;
                mWechatShareItem.weburl = weburl;
                mWechatShareItem.innerUrl = innerUrl;
                mWechatShareItem.isMinPro = false;
                mShareWechat = true;
            }
        } else if ("im".equals(module)) {
            if (mIMShareItem == null) {
                mIMShareItem = new ShareItem();
            }
            mIMShareItem.cbfun = cbfun;
            mIMShareItem.dstImgUrl = dstImgUrl;
            mIMShareItem.extInfo = extInfo;
            mIMShareItem.imgurl = imgUrl;
            mIMShareItem.module = module;
            mIMShareItem.scene = scene;
            mIMShareItem.summary = summary;
            mIMShareItem.textcontent = textcontent;
            mIMShareItem.title = title;
            mIMShareItem.type = type;
            mIMShareItem.weburl = weburl;
            mIMShareItem.innerUrl = innerUrl;
            mShareIM = true;
        }else if ("community".equals(module)) {
            if (mCommunityShareItem == null) {
                mCommunityShareItem = new ShareItem();
            }
            mCommunityShareItem.cbfun = cbfun;
            mCommunityShareItem.dstImgUrl = dstImgUrl;
            mCommunityShareItem.extInfo = extInfo;
            mCommunityShareItem.imgurl = imgUrl;
            mCommunityShareItem.module = module;
            mCommunityShareItem.scene = scene;
            mCommunityShareItem.summary = summary;
            mCommunityShareItem.textcontent = textcontent;
            mCommunityShareItem.title = title;
            mCommunityShareItem.type = type;
            mCommunityShareItem.weburl = weburl;
            mCommunityShareItem.innerUrl = innerUrl;
            mCommunityShareItem.shareFrom = shareFrom;
            mCommunityShareItem.shareTo = shareTo;
            mCommunityShareItem.innerTitle = innerTitle;
            mShareCommunity = true;
        } else if ("minPro".equals(module)) {
            if ("0".equals(scene)) {
                if (mWechatTimelineShareItem == null) {
                    mWechatTimelineShareItem = new ShareItem();
                }
                mWechatTimelineShareItem.cbfun = cbfun;
                mWechatTimelineShareItem.dstImgUrl = dstImgUrl;
                mWechatTimelineShareItem.extInfo = extInfo;
                mWechatTimelineShareItem.imgurl = imgUrl;
                mWechatTimelineShareItem.module = module;
                mWechatTimelineShareItem.scene = scene;
                mWechatTimelineShareItem.summary = summary;
                mWechatTimelineShareItem.textcontent = textcontent;
                mWechatTimelineShareItem.title = title;
                mWechatTimelineShareItem.type = type;
                mWechatTimelineShareItem.weburl = weburl;
                mWechatTimelineShareItem.innerUrl = innerUrl;
                mWechatTimelineShareItem.minProUserName = userName;
                mWechatTimelineShareItem.isMinPro = true;
                mWechatTimelineShareItem.minProPath = path;
                mWechatTimelineShareItem.from = from;
                mWechatTimelineShareItem.showIcon = showIcon;
                mShareWechatTimeline = true;
            } else if ("1".equals(scene)){
                if (mWechatShareItem == null) {
                    mWechatShareItem = new ShareItem();
                }
                mWechatShareItem.cbfun = cbfun;
                mWechatShareItem.dstImgUrl = dstImgUrl;
                mWechatShareItem.extInfo = extInfo;
                mWechatShareItem.imgurl = imgUrl;
                mWechatShareItem.module = module;
                mWechatShareItem.scene = scene;
                mWechatShareItem.summary = summary;
                mWechatShareItem.textcontent = textcontent;
                mWechatShareItem.title = title;
                mWechatShareItem.type = type;
                mWechatShareItem.weburl = weburl;
                mWechatShareItem.innerUrl = innerUrl;
                mWechatShareItem.minProUserName = userName;
                mWechatShareItem.isMinPro = true;
                mWechatShareItem.minProPath = path;
                mShareWechat = true;
            }
        }
        // Runs even when no branch matched. If no flag is set at all, this removes the right
        // title-bar items.
        showMoreIfNeed();
    }

    /**
     * Builds a ShareTag from the community item and hands it, with one-element lists of the remote
     * and local image, to the provider. Does nothing while the item is null.
     */
    private void shareToCommunity(){
        if (mCommunityShareItem != null) {

            ShareTag shareTag = new ShareTag();
            shareTag.setTitle(mCommunityShareItem.title);
            shareTag.setInnerUrl(mCommunityShareItem.innerUrl);
            // shareFrom and shareTo must be integer strings. A value such as "abc" is logged and
            // left unset on the tag instead of failing the share.
            if (!TextUtils.isEmpty(mCommunityShareItem.shareFrom)) {
                try {
                    shareTag.setShareFrom(Integer.valueOf(mCommunityShareItem.shareFrom));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
            if (!TextUtils.isEmpty(mCommunityShareItem.shareTo)) {
                try {
                    shareTag.setShareTo(Integer.valueOf(mCommunityShareItem.shareTo));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
            ArrayList<String> imgUrlList = new ArrayList<>();
            imgUrlList.add(mCommunityShareItem.imgurl);
            ArrayList<String> dstImgUrlList = new ArrayList<>();
            dstImgUrlList.add(mCommunityShareItem.dstImgUrl);
            QbbRouter.with().build("qbb6url://app/provider/bt").forProvider()
                    .callMethod(null, "shareToCommunity", Void.class,
                            mActivity, shareTag, mCommunityShareItem, imgUrlList, dstImgUrlList);
        }
    }

    /**
     * Builds the cached file path as share dir + separator + MD5 of the URL + the URL's text from
     * its last '.'. For example, ".../a.png" gives <md5>.png, and a URL with no dot gets no
     * suffix. A null or empty URL returns null.
     */
    private String getShareFilePath(String imgUrl) {
        if (TextUtils.isEmpty(imgUrl)) {
            return null;
        }
        String tail = "";
        String ret = "";
        int pos = imgUrl.lastIndexOf('.');
        if (pos >= 0)
            tail = imgUrl.substring(pos);

        ret = FileConfig.getShareFileDir() + File.separator;
        try {
            MD5Digest md5 = new MD5Digest();
            ret += md5.md5crypt(imgUrl);
            ret += tail;
        } catch (NoSuchAlgorithmException e) {
            // Without MD5 the raw URL is appended, and the extension is not added a second time.
            ret += imgUrl;
        }
        return ret;
    }

    /**
     * 支持字体切换和分享，显示更多功能按钮
     */
    public void showMoreIfNeed() {
        // Any true flag replaces the right title-bar items with a single "more" icon. Otherwise
        // the right items are just removed. mActivity is dereferenced without a null check, so
        // this must run before destroy().
        if (mAvaliableFontChange || mShareQQ || mShareWechat || mShareQQZone || mShareWechatTimeline || mShareIM || mShareCommunity) {
            if (mActivity.mBaseTitleBar != null) {
                mActivity.mBaseTitleBar.removeRight();
                mActivity.mBaseTitleBar.addRightImage(R.drawable.ic_titlebarv1_more_b).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The flags are read at click time, not when the listener is set. With
                        // font change on and no share flag, this is false and the plain font bar
                        // opens. Any share flag, or font change off, opens the share-plus-font
                        // bar.
                        if (!mAvaliableFontChange || mShareQQ || mShareWechat || mShareQQZone || mShareWechatTimeline || mShareIM || mShareCommunity) {
                            if (mFontScaleBarListener != null) {
                                mFontScaleBarListener.showShareWebViewFontScaleBar();
                            }
                        } else {
                            if (mFontScaleBarListener != null) {
                                mFontScaleBarListener.showWebViewFontScaleBar();
                            }
                        }
                    }
                });
            }
        } else {
            if (mActivity.mBaseTitleBar != null) {
                mActivity.mBaseTitleBar.removeRight();
            }
        }
    }

    public void setListener(WebViewFontScaleBarListener listener) {
        mFontScaleBarListener = listener;
    }

    /**
     * Implemented by the host to open one of the two bars when the "more" button is clicked.
     */
    public interface WebViewFontScaleBarListener {
        public void showWebViewFontScaleBar();
        public void showShareWebViewFontScaleBar();
    }

    /**
     * Only stores the value. The title bar changes after the next showMoreIfNeed() call.
     */
    public void setAvaliableFontChange(boolean avaliableFontChange) {
        mAvaliableFontChange = avaliableFontChange;
    }

    /**
     * Returns true only for the download-finished message (what 2) while the activity exists. It
     * hides the wait dialog and re-runs share() with download false. The result code in arg1 is
     * not checked, so a failed download still proceeds.
     */
    public boolean handleMsg(Message msg) {
        if (mActivity == null) {
            return false;
        }
        if (msg.what == 2) {
            mActivity.hideWaitDialog();
            Map<String, String> paramMap = null;
            try {
                // If obj is not a Map, the cast fails, paramMap stays null and share() returns at
                // once.
                paramMap = (Map<String, String>) msg.obj;
            } catch (Exception e) {
                e.printStackTrace();
            }
            share(paramMap, false);
            return true;
        }
        return false;
    }

    @Override
    public void onAction(int type) {
        if (mActivity == null) {
            return;
        }
        String eventName = null;
        switch (type) {
            case 0:
                //微信好友
                shareToChannel(3);
                eventName = "Sns_Type_Wechat";
                break;
            case 1:
                //朋友圈
                shareToChannel(4);
                eventName = "Sns_Type_Wechat_Quan";
                break;
            case 10:
                //IM好友
                shareToIM();
                eventName = "Sns_Type_IM";
                break;
            case 9:
                //社区
                shareToChannel(6);
                eventName = "Sns_Type_Community";
                break;
        }


        String pageName = null;
        if (mActivity != null) {
            pageName = mActivity.getPageNameWithId();
        }
        // With no page name from the activity, the event is logged under "H5".
        if (TextUtils.isEmpty(pageName)) {
            pageName = "H5";
        }
        AliAnalytics.logWebV3(pageName,
                "Share", mLogTrack, AliAnalytics.getLogExtInfo(
                        eventName, null, null, null, null, null, null, null));

    }

    /**
     * type: 3 微信好友, 4 朋友圈, 6 社区
     */
    private void shareToChannel(int type) {
        // 商城小程序分享到朋友圈时生成海报图片
        if (mWechatTimelineShareItem != null && type == 4 && mWechatTimelineShareItem.isMinPro) {
            // A mini-program timeline item whose from is not "mall" skips this block, reaches the
            // return below and is not shared at all.
            if ("mall".equals(mWechatTimelineShareItem.from)) {
                if (mActivity != null) {
                    mActivity.showBTWaittingView();
                }
                final String posterTitle = mWechatTimelineShareItem.title;
                final String posterImgUrl = mWechatTimelineShareItem.imgurl;
                String posterExtInfo = mWechatTimelineShareItem.extInfo;
                // extInfo must parse as a Long item id. A missing or non-numeric value shows the
                // no-content tip, closes the waiting view and stops.
                Long itemId = null;
                if (!TextUtils.isEmpty(posterExtInfo)) {
                    try {
                        itemId = Long.valueOf(posterExtInfo);
                    } catch (Exception e) {
                    }
                }
                if (itemId == null) {
                    if (mActivity != null) {
                        DWCommonUtils.showTipInfo(mActivity, R.string.str_no_conntent);
                        mActivity.hideBTWaittingView();
                    }
                    return;
                }
                // Decides showIcon: an all-digit value equal to 1 gives true, and other digits
                // such as "0" give false. An empty or non-digit value such as "abc" gives true. A
                // digit string too long for an int makes valueOf throw, which also gives true.
                boolean showIcon;
                String showIconValue = mWechatTimelineShareItem.showIcon;
                if (!TextUtils.isEmpty(showIconValue) && TextUtils.isDigitsOnly(showIconValue)) {
                    try {
                        showIcon = Integer.valueOf(showIconValue) == 1;
                    } catch (Exception e) {
                        e.printStackTrace();
                        showIcon = true;
                    }
                } else {
                    showIcon = true;
                }
                final long finalItemId = itemId;
                final boolean finalShowIcon = showIcon;
                // The poster bitmap is produced on a background executor, then the send moves to
                // the UI thread. mActivity is checked again on each side because destroy() may run
                // in between.
                BTExecutorService.execute(new Runnable() {
                    @Override
                    public void run() {
                        final Bitmap bitmap = QbbRouter.with().build("qbb6url://app/provider/bt").forProvider()
                                .callMethod(null, "wx_timeline_poster_share", Bitmap.class,
                                        mActivity, posterTitle, posterImgUrl, finalShowIcon, finalItemId);
                        if (mActivity != null) {
                            mActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (mActivity == null) {
                                        return;
                                    }
                                    mActivity.hideBTWaittingView();
                                    // cbfun is read when this runnable runs, so a later
                                    // initShare() call changes which callback is recorded.
                                    sendWebPageToWxTimeline(bitmap, mWechatTimelineShareItem.cbfun);
                                }
                            });
                        }
                    }
                });
            }
            return;
        }
        // Empty defaults. For a type other than 3, 4 or 6, all stay empty, no download is needed
        // and no branch below sends anything.
        String title = "";
        String summary = "";
        String imgUrl = "";
        String dstImgUrl = "";
        String weburl = "";
        // Each channel stops here if initShare() never filled its item.
        if (type == 3) {
            if (mWechatShareItem == null) {
                return;
            }
            title = mWechatShareItem.title;
            summary = mWechatShareItem.summary;
            imgUrl = mWechatShareItem.imgurl;
            dstImgUrl = mWechatShareItem.dstImgUrl;
            weburl = mWechatShareItem.weburl;
        } else if (type == 4) {
            if (mWechatTimelineShareItem == null) {
                return;
            }
            title = mWechatTimelineShareItem.title;
            summary = mWechatTimelineShareItem.summary;
            imgUrl = mWechatTimelineShareItem.imgurl;
            dstImgUrl = mWechatTimelineShareItem.dstImgUrl;
            weburl = mWechatTimelineShareItem.weburl;
        } else if(type == 6){
            if (mCommunityShareItem == null) {
                return;
            }
            title = mCommunityShareItem.title;
            summary = mCommunityShareItem.summary;
            imgUrl = mCommunityShareItem.imgurl;
            dstImgUrl = mCommunityShareItem.dstImgUrl;
            weburl = mCommunityShareItem.weburl;
        }

        //url图片，下载图片
        File dstFile = null;
        if (!TextUtils.isEmpty(dstImgUrl)) {
            dstFile = new File(dstImgUrl);
        }
        // A missing dstImgUrl file goes through the download path using imgUrl. With no imgUrl, or
        // one that names an existing local file, there is nothing to download and the share is
        // sent at once.
        if ((dstFile == null ||!dstFile.exists()) && needsDownload(imgUrl)) {
            // downloadAndShare() stores the downloaded path in the item, so a later share of the
            // same item finds the file and skips this branch.
            downloadAndShare(imgUrl, type);
        } else {
            // Sends with the paths as stored. If dstImgUrl names a missing file and imgUrl is
            // empty, the share still goes out with that path.
            if (type == 3) {
                if (mWechatShareItem != null) {
                    // A mini-program friend share uses the stored local image directly. A plain
                    // friend share rebuilds its arguments in shareToWechat().
                    if (mWechatShareItem.isMinPro) {
                        QbbRouter.with().build("qbb6url://app/provider/bt").forProvider()
                                .callMethod(null, "sendMinProMessageToWX", Void.class,
                                        title, summary, dstImgUrl, weburl, mWechatShareItem.minProUserName, mWechatShareItem.minProPath);
                    } else {
                        shareToWechat("1");
                    }
                }
            } else if (type == 4) {
                shareToWechat("0");
            } else if(type == 6){
                shareToCommunity();
            }
        }
    }

    /**
     * Copies fields from the timeline item for scene "0" or the friend item for scene "1". A
     * missing item, or another scene, sends empty strings, and sendWebPage() then maps the scene
     * to its number.
     */
    private void shareToWechat(String scene) {
        String cbfun = "";
        String title = "";
        String summary = "";
        String type = "";
        String dstImgUrl = "";
        String weburl = "";
        String extInfo = "";
        if (scene.equals("0")) {
            if (mWechatTimelineShareItem != null) {
                title = mWechatTimelineShareItem.title;
                summary = mWechatTimelineShareItem.summary;
                cbfun = mWechatTimelineShareItem.cbfun;
                type = mWechatTimelineShareItem.type;
                extInfo = mWechatTimelineShareItem.extInfo;
                dstImgUrl = mWechatTimelineShareItem.dstImgUrl;
                weburl = mWechatTimelineShareItem.weburl;
            }
        } else if (scene.equals("1")) {
            if (mWechatShareItem != null) {
                title = mWechatShareItem.title;
                summary = mWechatShareItem.summary;
                cbfun = mWechatShareItem.cbfun;
                type = mWechatShareItem.type;
                extInfo = mWechatShareItem.extInfo;
                dstImgUrl = mWechatShareItem.dstImgUrl;
                weburl = mWechatShareItem.weburl;
            }
        }
        sendWebPage(scene, type, title, summary, dstImgUrl, weburl, extInfo, cbfun);
    }

    /**
     * Sends the IM item's title, image URL, summary and innerUrl, with empty strings if the item
     * is absent. Afterwards it posts "im_check_chating_msg" through the global message looper.
     */
    private void shareToIM() {
        String title = "";
        String summary = "";
        String imgUrl = "";
        String weburl = "";
        if (mIMShareItem != null) {
            title = mIMShareItem.title;
            summary = mIMShareItem.summary;
            imgUrl = mIMShareItem.imgurl;
            weburl = mIMShareItem.innerUrl;
        }
        QbbRouter.with().build("qbb6url://app/provider/bt").forProvider()
                .callMethod(null, "shareToIM", Void.class,
                        mActivity, title, imgUrl, summary, weburl, 7, 2, null, "h5");
        // Posted right after the provider call, with an empty message, whether or not an item
        // existed.
        DWMessageLoopMgr.getMessageLooper().sendMessage("im_check_chating_msg", Message.obtain());
    }

    /**
     * Re-checks needsDownload() and, when a download is needed and the activity exists, saves
     * imgUrl to its cached share path. Only result code 0 leads to a share, and any other code
     * just hides the wait dialog.
     */
    private void downloadAndShare(String imgUrl, final int type) {
        boolean needDown = needsDownload(imgUrl);
        if (needDown) {
            if (mActivity != null) {
                mActivity.showWaitDialog();
                final String shareFile = getShareFilePath(imgUrl);
                final String finalImgUrl = imgUrl;
                DownloadUtils.downloadAsync(new DownloadItem(finalImgUrl, shareFile, false, false, new OnDownloadListener() {
                    @Override
                    public void onDownload(final int code, boolean isCancel, Bitmap bitmap, final String filePath) {
                        if (mActivity == null) {
                            return;
                        }
                        // The result is handled with runOnUiThread, so the dialog and the share
                        // run on the UI thread. mActivity is checked again inside because
                        // destroy() may run before the runnable executes.
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (mActivity == null) {
                                    return;
                                }
                                mActivity.hideWaitDialog();
                                if (code == 0) {
                                    if (type == 3) {
                                        if (mWechatShareItem != null) {
                                            if (mWechatShareItem.isMinPro) {
                                                // The mini-program friend share passes the new file
                                                // directly and, unlike the other branches, does not
                                                // store it in the item.
                                                QbbRouter.with().build("qbb6url://app/provider/bt").forProvider()
                                                        .callMethod(null, "sendMinProMessageToWX", Void.class,
                                                                mWechatShareItem.title, mWechatShareItem.summary, shareFile, mWechatShareItem.weburl, mWechatShareItem.minProUserName, mWechatShareItem.minProPath);
                                            } else {
                                                // The downloaded path is written into the item
                                                // before sending. shareToWechat() reads it from
                                                // there, and later shares find the file already
                                                // present.
                                                mWechatShareItem.dstImgUrl = shareFile;
                                                shareToWechat("1");
                                            }
                                        }
                                    } else if (type == 4) {
                                        if (mWechatTimelineShareItem != null) {
                                            mWechatTimelineShareItem.dstImgUrl = shareFile;
                                            shareToWechat("0");
                                        }
                                    } else if(type == 6){
                                        if (mCommunityShareItem != null) {
                                            mCommunityShareItem.dstImgUrl = shareFile;
                                            shareToCommunity();
                                        }
                                    }
                                }
                            }
                        });
                    }

                    @Override
                    public void onError(String strUrl, String localpath) {
                    }

                    @Override
                    public void onProgress(String strUrl, int nProgress, int nState) {
                    }
                }));
            }
        }
    }
}
