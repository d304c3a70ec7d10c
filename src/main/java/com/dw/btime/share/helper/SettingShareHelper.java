/*
 * Builds a fixed app recommendation share for a settings page. showShareBar registers this helper
 * with the share manager. When a target is chosen, onPrepareStarted logs the channel, fills in the
 * title, description, link and a bundled thumbnail for that type, and calls onPrepareSucceed
 * directly. onPrepareSucceed sends type 6 as an SMS and every other type through the share
 * manager.
 */
package com.dw.btime.share.helper;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.dw.btime.R;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.config.utils.ConfigUtils;
import com.dw.btime.share.BaseShareHelper;
import com.dw.btime.share.ShareParams;

import java.util.HashMap;

public class SettingShareHelper extends BaseShareHelper {
    public SettingShareHelper(Activity activity, String pageName) {
        super(activity);
        if (mActivity == null) {
            return;
        }
        mPageName = pageName;
        if (shareMgr != null) {
            shareMgr.initShare(activity, 4);
        }
    }

    /**
     * Type 6 bypasses the share manager and opens an SMS with the title as its text.
     */
    @Override
    public void onPrepareSucceed(ShareParams params, int type) {
        hideBTWaittingDialog();
        if (shareMgr == null || mActivity == null || params == null)
            return;
        if (type == 6) {
            ConfigUtils.sendSms(mActivity, params.getTitle());
        }  else {
            shareMgr.share(mActivity, params, type);
        }
    }

    @Override
    public void onPrepareFailed() {
        hideBTWaittingDialog();
    }

    /**
     * Without an activity, the failure path only hides the dialog. Type 0 uses the title and
     * description separately. Type 1 joins them into the title and leaves the description empty.
     * Every other type uses the SMS content text with share type 3.
     */
    @Override
    public void onPrepareStarted(int type) {
        if (mActivity == null) {
            onPrepareFailed();
            return;
        }
        showBTWaittingDialog();
        logSnsType(getShareType(type));
        ShareParams param = new ShareParams();
        Bitmap bitmap = null;
        String title =null;
        String desc =null;
        int shareType = 0;
        if (type == 0) {
            title = mActivity.getResources().getString(R.string.str_recommend_title);
            desc = mActivity.getResources().getString(R.string.str_recommend_des);
        } else if (type == 1){
            title = mActivity.getResources().getString(R.string.str_recommend_title)
                    + ", "
                    + mActivity.getResources().getString(R.string.str_recommend_des);
            desc = "";
        } else {
            title = mActivity.getResources().getString(R.string.str_recommend_content_sms, "https://www.share-app.example");
            desc = mActivity.getResources().getString(R.string.str_recommend_des);
            shareType = 3;
        }
        // Decoding is guarded against OutOfMemoryError, so the share goes on with a null
        // thumbnail.
        try {
            bitmap = BitmapFactory.decodeResource(mActivity.getResources(),
                    com.dw.btime.share.R.drawable.ic_recommand_wchat);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
        param.setTitle(title);
        param.setDes(desc);
        param.setUrl("https://www.share-app.example");
        param.setThumbBitmap(bitmap);
        param.setThumbUrl("https://static.share-app.example/cnt0/icons/msg/group_avatar/msg_qq.png");
        param.setShareType(shareType);
        onPrepareSucceed(param, type);
    }

    public void showShareBar() {
        if (shareMgr == null || mActivity == null) {
            return;
        }
        shareMgr.setOnPrepareListener(this);
        shareMgr.showShareBar(mActivity);
    }

    /**
     * Sends the channel name as Sns_Type in a share event under the Mine category.
     */
    private void logSnsType(String type){
        HashMap<String, String> map = new HashMap<>();
        map.put("Sns_Type", type);
        AliAnalytics.logEventV3("Mine", mPageName, "Share",null, map);
    }

}
