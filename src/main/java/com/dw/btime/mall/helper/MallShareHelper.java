/*
 * Adapts the shared BaseShareHelper for mall pages. The constructor sets up the inherited share
 * manager. showShareBar opens one of two share bar modes and registers this helper for preparation
 * callbacks, of which only the start is forwarded to an optional operate listener. The two send
 * methods build ShareParams and pass them to the ShareMgr singleton.
 */
package com.dw.btime.mall.helper;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.dw.btime.base_library.utils.DWCommonUtils;
import com.dw.btime.mall.R;
import com.dw.btime.module.qbb_fun.utils.DWBitmapUtils;
import com.dw.btime.share.BaseShareHelper;
import com.dw.btime.share.ShareMgr;
import com.dw.btime.share.ShareParams;

public class MallShareHelper extends BaseShareHelper {

    private ShareMgr.OnShareViewOperateListener operateListener;

    /**
     * mActivity and shareMgr come from the base class; share setup is skipped when either is null.
     */
    public MallShareHelper(Activity activity) {
        super(activity);
        if (mActivity == null) {
            return;
        }
        if (shareMgr != null) {
            shareMgr.initShare(activity, 12);
        }
    }

    @Override
    public void onPrepareSucceed(ShareParams shareParams, int paramInt) {

    }

    @Override
    public void onPrepareFailed() {

    }

    /**
     * Forwards only the start of preparation; success and failure callbacks do nothing here.
     */
    @Override
    public void onPrepareStarted(int paramInt) {
        if (operateListener != null) {
            operateListener.onOperate(paramInt);
        }
    }

    public void showShareBar(boolean isGroup) {
        if (shareMgr == null || mActivity == null) {
            return;
        }
        // Registers this helper before opening the bar so preparation callbacks from it reach
        // onPrepareStarted.
        shareMgr.setOnPrepareListener(this);
        if (isGroup) {
            shareMgr.showShareBar(13, mActivity);
            return;
        }
        shareMgr.showShareBar(12, mActivity);
    }


    public void hideShareBar() {
        if (shareMgr != null) {
            shareMgr.hideShareBar();
        }
    }

    public void setOnShareOperateListener(ShareMgr.OnShareViewOperateListener listener) {
        this.operateListener = listener;
    }


    public void sendWebPageMessageToWX(String title, String des, String imgUrl, String url, int shareType) {
        if (mActivity == null) {
            return;
        }
        // Needs a title or an image; when both are empty it shows a no-content tip and shares
        // nothing.
        if (TextUtils.isEmpty(title) && TextUtils.isEmpty(imgUrl)) {
            DWCommonUtils.showTipInfo(mActivity, R.string.str_no_conntent);
            return;
        }

        Bitmap bmp = null;
        // A missing URL or a failed load falls back to the bundled drawable; bmp can still be null
        // if that decode also fails.
        if (!TextUtils.isEmpty(imgUrl)) {
            try {
                bmp = DWBitmapUtils.loadFitOutBitmap(imgUrl, 300, 300, true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (bmp == null) {
            try {
                bmp = BitmapFactory.decodeResource(mActivity.getResources(), R.drawable.ic_recommand_wchat);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        ShareParams params = new ShareParams();
        params.setTitle(title);
        params.setDes(des);
        params.setUrl(url);
        params.setThumbBitmap(bmp);
        params.setShareType(0);
        // Uses the ShareMgr singleton rather than the inherited shareMgr field. The caller's
        // shareType picks the target while the params share type stays 0.
        ShareMgr.getInstance().share(mActivity, params, shareType);
    }

    /**
     * Sends only the given bitmap, with params share type 6 and target 1, and no title,
     * description or URL.
     */
    public void sendWebPageMessageToMoment(Bitmap bitmap) {
        if (mActivity == null) {
            return;
        }
        ShareParams params = new ShareParams();
        params.setShareType(6);
        params.setThumbBitmap(bitmap);
        ShareMgr.getInstance().share(mActivity, params, 1);
    }
}
