/*
 * Shares recipes, foods, articles and nutrient plans from a web page. showShareBar stores the
 * object and sourceType and registers the helper as the prepare listener. onPrepareStarted then
 * picks the item or plan, logs the event and looks up its picture. It uses a local cached copy or
 * starts a download, builds ShareParams and passes them to onPrepareSucceed, which routes by
 * shareType. sourceType selects the image cache, a title suffix for food and the flurry type. A
 * waiting dialog is shown when preparing starts and hidden on each outcome.
 */
package com.dw.btime.treasury.helper;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.dw.btime.base_library.base.life.LifeApplication;
import com.dw.btime.bridge.utils.ModuleUtils;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.config.utils.DWShareUtils;
import com.dw.btime.config.utils.bturl.BTUrl;
import com.dw.btime.dto.base.BaseObject;
import com.dw.btime.dto.library.LibBaseItem;
import com.dw.btime.dto.news.LibArticle;
import com.dw.btime.dto.recipe.LibFood;
import com.dw.btime.dto.recipe.LibRecipe;
import com.dw.btime.dto.recipe.LibRecipeNutrientPlan;
import com.dw.btime.module.qbb_fun.utils.DWBitmapUtils;
import com.dw.btime.parent.R;
import com.dw.btime.share.BaseShareHelper;
import com.dw.btime.share.ShareMgr;
import com.dw.btime.share.ShareParams;
import com.dw.btime.share.view.QbbShareBar;
import com.dw.btime.treasury.LitNewsMgr;
import com.dw.btime.treasury.TreasuryMgr;
import com.dw.core.utils.download.DownloadItem;
import com.dw.core.utils.download.DownloadUtils;
import com.dw.core.utils.download.OnDownloadListener;

import java.io.File;
import java.util.HashMap;

public class TreasuryWebShareHelper extends BaseShareHelper {
    /**
     * shareObject and sourceType are set by showShareBar and read by onPrepareStarted and the
     * builders. A null shareObject makes preparation fail at once.
     */
    private BaseObject shareObject;
    private int pageType;
    private String pageId;
    private int sourceType;
    private ShareMgr.OnShareViewOperateListener operateListener;

    /**
     * With a null activity the constructor returns after super, leaving the page fields unset.
     * mPageName is later used by logShareEvent.
     */
    public TreasuryWebShareHelper(Activity activity, String pageName, String pageId, int pageType) {
        super(activity);
        if (activity == null) {
            return;
        }
        this.mPageName = pageName;
        this.pageId = pageId;
        this.pageType = pageType;
        if (shareMgr != null) {
            shareMgr.initShare(activity, 8);
        }
    }

    @Override
    public void onPrepareSucceed(final ShareParams params, int shareType) {
        hideBTWaittingDialog();
        if (params != null && shareMgr != null) {
            if (shareType == 9) {
                if (operateListener != null) {
                    operateListener.onOperate(shareType);
                }
            } else if (shareType == 10) {
                DWShareUtils.shareToIM(mActivity, params.getTitle(), params.getThumbUrl(), params.getDes(), params.getUrl(),
                        params.getImShareType(), params.getImMediaType(), null, params.getFlurryType());
            } else {
                shareMgr.share(mActivity, params, shareType);
            }
        }
    }

    @Override
    public void onPrepareFailed() {
        hideBTWaittingDialog();
    }

    @Override
    public void onPrepareStarted(final int shareType) {
        if (mActivity == null || shareObject == null) {
            onPrepareFailed();
            return;
        }
        showBTWaittingDialog();

        LibBaseItem item = null;
        LibRecipeNutrientPlan plan = null;
        // Only these four types are recognised. Any other BaseObject leaves item and plan null, so
        // picUrl stays empty, no params are built and onPrepareFailed runs. The share event is
        // still logged first.
        if (shareObject instanceof LibRecipe) {
            item = (LibRecipe) shareObject;
        } else if (shareObject instanceof LibFood) {
            item = (LibFood) shareObject;
        } else if (shareObject instanceof LibArticle) {
            item = (LibArticle) shareObject;
        } else if (shareObject instanceof LibRecipeNutrientPlan) {
            plan = (LibRecipeNutrientPlan) shareObject;
        }
        logShareEvent(shareType, shareObject.getLogTrackInfo());

        // Final copies so the download listener's anonymous classes can use them.
        final LibBaseItem finalItem = item;
        final LibRecipeNutrientPlan finalPlan = plan;

        String picUrl = null;
        // A plan takes precedence over an item when choosing the picture.
        if (plan != null) {
            picUrl = plan.getPicture();
        } else if (item != null) {
            picUrl = item.getPicture();
        }

        // Without a picture, params are built with a null image path, so the builders fall back to
        // the bundled drawable icon.
        if (TextUtils.isEmpty(picUrl)) {
            ShareParams shareParams = null;
            if (finalPlan != null) {
                shareParams = buildPlanShareParams(shareType, finalPlan, null);
            } else if (finalItem != null) {
                shareParams = buildItemShareParams(shareType, finalItem, null);
            }
            if (shareParams != null) {
                onPrepareSucceed(shareParams, shareType);
            } else {
                onPrepareFailed();
            }
            return;
        }

        String localImageUrl;
        // sourceType 1008 uses the LitNewsMgr cache file name; every other type uses
        // TreasuryMgr's.
        if (sourceType == 1008) {
            localImageUrl = LitNewsMgr.getLocalCacheFileName(picUrl);
        } else {
            localImageUrl = TreasuryMgr.getLocalCacheFileName(picUrl);
        }
        // When the image is not cached it is downloaded to that cache path. Both callbacks post
        // their work to LifeApplication.mHandler, so building params and sharing run there.
        if (!new File(localImageUrl).exists()) {
            final String cachePath = localImageUrl;
            DownloadItem item1 = new DownloadItem(picUrl, localImageUrl, false, false,
                    new OnDownloadListener() {
                        @Override
                        public void onDownload(final int status, boolean fromCache, Bitmap bitmap, String url) {
                            LifeApplication.mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    hideBTWaittingDialog();
                                    // Only status 0 continues with the downloaded image. Any other
                                    // status just hides the dialog and shares nothing.
                                    if (status == 0) {
                                        ShareParams params = null;
                                        if (finalPlan != null) {
                                            params = buildPlanShareParams(shareType, finalPlan, cachePath);
                                            onPrepareSucceed(params, shareType);
                                        } else if (finalItem != null) {
                                            params = buildItemShareParams(shareType, finalItem, cachePath);
                                            onPrepareSucceed(params, shareType);
                                        }
                                    }
                                }
                            });
                        }

                        @Override
                        public void onError(String url, String errMsg) {
                            // A download error still shares, with a null image path and therefore
                            // the default icon.
                            LifeApplication.mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                            hideBTWaittingDialog();
                            ShareParams params = null;
                            if (finalPlan != null) {
                                params =  buildPlanShareParams(shareType, finalPlan, null);
                                onPrepareSucceed(params, shareType);
                            } else if (finalItem != null) {
                                params = buildItemShareParams(shareType, finalItem, null);
                                onPrepareSucceed(params, shareType);
                            }
                                }
                            });
                        }

                        @Override
                        public void onProgress(String url, int dl, int cl) {
                        }
                    }
            );
            DownloadUtils.downloadAsync(item1);
            // In this class onPrepareFailed only hides the waiting dialog. The download keeps
            // running, and the listener above continues the share when it finishes.
            onPrepareFailed();
        } else {
            ShareParams shareParams = null;
            if (finalPlan != null) {
                shareParams = buildPlanShareParams(shareType, finalPlan, localImageUrl);
            } else if (finalItem != null) {
                shareParams = buildItemShareParams(shareType, finalItem, localImageUrl);
            }
            if (shareParams != null) {
                onPrepareSucceed(shareParams, shareType);
            } else {
                onPrepareFailed();
            }
        }
    }

    /**
     * isShareUnavailable shows the bar with mode 9 instead of 8. The object and sourceType are
     * stored only when shareMgr and the activity exist.
     */
    public void showShareBar(BaseObject object, boolean isShareUnavailable, int sourceType) {
        if (shareMgr != null && mActivity != null) {
            shareMgr.setOnPrepareListener(this);
            this.shareObject = object;
            this.sourceType = sourceType;
            if (isShareUnavailable) {
                shareMgr.showShareBar(9, mActivity);
            } else {
                shareMgr.showShareBar(8, mActivity);
            }
        }
    }

    public void setOnShareOperateListener(ShareMgr.OnShareViewOperateListener listener) {
        this.operateListener = listener;
    }

    public void setWebTextSize(int size) {
        if (shareMgr != null) {
            shareMgr.setTextSize(size);
        }
    }

    public void setOnFontChangeListener(QbbShareBar.OnQbbWebViewFontChangeListener listener) {
        if (shareMgr != null) {
            shareMgr.setOnFontChangeListener(listener);
        }
    }

    /**
     * Returns null when there is no activity. For sourceType 8 the title gets the food suffix
     * string appended.
     */
    private ShareParams buildItemShareParams(int shareType, LibBaseItem item, String imagePath) {
        Activity activity = mActivity;
        if (activity == null) {
            return null;
        }

        final ShareParams params = new ShareParams();
        String title = item.getTitle();
        if (sourceType == 8) {
            title += activity.getResources().getString(R.string.str_treausry_eat);
        }
        String text = item.getDes();
        // The share url gets a track id added. For shareType 10 it is replaced below by the item's
        // inner url with "&src=im" appended.
        String url = getShareUrl(item.getShareUrl());
        String picUrl = item.getPicture();

        Bitmap icon = null;
        // The icon is loaded from the image path at 300 by 300. If the path is empty or loading
        // yields null, the bundled drawable is used.
        if(!TextUtils.isEmpty(imagePath)){
            icon = DWBitmapUtils.loadFitOutBitmap(imagePath,300,300,true);
        }

        if (icon == null) {
            icon = BitmapFactory.decodeResource(activity.getResources(), R.drawable.ic_recommand_wchat);
        }

        String im_url = url;
        if (shareType == 10) {
            im_url = getSource2QbbUrl(item.getInnerUrl(), "im");
        }

        params.setTitle(title);
        params.setDes(text);
        params.setUrl(im_url);
        params.setThumbUrl(picUrl);
        params.setThumbBitmap(icon);
        params.setThumbPath(imagePath);
        params.setShareType(0);
        params.setImShareType(1);
        params.setImMediaType(2);
        params.setFlurryType(getFlurryType());
        return params;
    }

    /**
     * An empty or null url gives an empty string rather than null.
     */
    protected String getShareUrl(String url) {
        String targetUrl = "";
        if (!TextUtils.isEmpty(url)) {
            targetUrl = ModuleUtils.addTrackIdToURL(mActivity, url);
        }
        return targetUrl;
    }

    /**
     * "&src=" plus key is appended only when key is non-empty and BTUrl can parse url; otherwise
     * url is returned unchanged. For example, url U with key "im" gives "U&src=im". The "&" is
     * added whatever url already contains.
     */
    public String getSource2QbbUrl(String url, String key) {
        if (TextUtils.isEmpty(key)) {
            return url;
        }
        BTUrl btUrl = BTUrl.parser(url);
        if (btUrl == null) {
            return url;
        }
        StringBuilder uri = new StringBuilder(url);
        uri.append("&src=")
                .append(key);
        return uri.toString();
    }

    /**
     * 2 maps to recipe, 0 to article and 8 to food. Every other value, 1008 included, maps to
     * news.
     */
    private String getFlurryType() {
        String type = "news";
        if (sourceType == 2) {
            type = "recipe";
        } else if (sourceType == 0) {
            type = "article";
        } else if (sourceType == 8) {
            type = "food";
        }
        return type;
    }

    /**
     * Works like buildItemShareParams, but takes its text from the plan's share description and
     * adds no title suffix.
     */
    private ShareParams buildPlanShareParams(int shareType, LibRecipeNutrientPlan nutrientPlan, String imagePath) {
        final ShareParams params = new ShareParams();
        String title = nutrientPlan.getTitle();
        String text = nutrientPlan.getShareDes();
        String url = getShareUrl(nutrientPlan.getShareUrl());
        String picUrl = nutrientPlan.getPicture();

        Bitmap icon = null;
        if(!TextUtils.isEmpty(imagePath)){
            icon = DWBitmapUtils.loadFitOutBitmap(imagePath,300,300,true);
        }
        if (icon == null) {
            icon = BitmapFactory.decodeResource(mActivity.getResources(), R.drawable.ic_recommand_wchat);
        }

        String im_url = url;
        if (shareType == 10) {
            im_url = getSource2QbbUrl(nutrientPlan.getInnerUrl(), "im");
        }

        params.setTitle(title);
        params.setDes(text);
        params.setUrl(im_url);
        params.setThumbUrl(picUrl);
        params.setThumbBitmap(icon);
        params.setThumbPath(imagePath);
        params.setShareType(0);
        params.setImShareType(1);
        params.setImMediaType(2);
        params.setFlurryType(getFlurryType());
        return params;
    }

    /**
     * The share type is turned into a string by the inherited getShareType and logged as a "Share"
     * event with the page name and track info.
     */
    private void logShareEvent(int shareType, String logTrack) {
        String shareStr = getShareType(shareType);
        HashMap<String, String> extInfo = AliAnalytics.getLogExtInfo(shareStr, null, null, null, null, null, null, null);
        AliAnalytics.logParentingV3(mPageName, "Share", logTrack, extInfo);
    }
    
}
