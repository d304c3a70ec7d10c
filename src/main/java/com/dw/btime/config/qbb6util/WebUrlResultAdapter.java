/*
 * Handles web-page commands by passing share and share-setup requests to a WebShareHelper built
 * from the given activity. It turns font-size changes on or off from an "enable" parameter and
 * starts payment through the router's mall pay provider. Most getters read fields off the helper
 * and return null or false when the helper is absent. The helper and the activity are held until
 * destroy(), which destroys the helper and clears both references. After that the share getters
 * return defaults and handleMsg returns false.
 */
package com.dw.btime.config.qbb6util;

import android.os.Message;

import com.dw.btime.config.life.BTListBaseActivity;
import com.dw.btime.share.ShareItem;
import com.dw.router.QbbRouter;

import java.util.Map;

public class WebUrlResultAdapter extends BaseUrlResultAdapter {

    private BTListBaseActivity activity;
    private WebShareHelper shareHelper;
    /**
     * JS callback name from the latest onPayLoaded call, kept so getPayJSCallback can return it;
     * each pay request overwrites it.
     */
    private String payJSCallback;

    public interface OnPlayResultListener{
        void payResult(int resultCode);
    }

    /**
     * The helper is created from the same activity at once, so share calls and share messages are
     * tied to that screen from the start.
     */
    public WebUrlResultAdapter(BTListBaseActivity activity) {
        this.activity = activity;
        shareHelper = new WebShareHelper(activity);
    }


    @Override
    public void closeWebview() {
        super.closeWebview();
    }

    @Override
    public void share(Map<String, String> shareData, boolean showList) {
        super.share(shareData, showList);
        // The super chain does nothing here, so the helper does the whole share, with showList
        // passed through unchanged.
        shareHelper.share(shareData, showList);
    }

    @Override
    public void initShare(Map<String, String> params) {
        super.initShare(params);
        shareHelper.initShare(params);
    }

    @Override
    public void initFontSize(Map<String, String> params) {
        super.initFontSize(params);

        // A null map leaves both the font setting and the More menu untouched.
        if (params == null) {
            return;
        }

        String enable = null;
        // If get throws, the error is printed and enable stays null, which is handled like a
        // missing key.
        try {
            enable = params.get("enable");
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        if (shareHelper != null) {
            // Only the exact strings "true" and "false" change the setting. Any other value, such
            // as "1", or no value keeps the current setting, but showMoreIfNeed still runs.
            if ("true".equals(enable)) {
                shareHelper.setAvaliableFontChange(true);
            } else if ("false".equals(enable)) {
                shareHelper.setAvaliableFontChange(false);
            }
            shareHelper.showMoreIfNeed();
        }
    }

    @Override
    public void onPayLoaded(String orderId, String orderInfo, String callback) {
        super.onPayLoaded(orderId, orderInfo, callback);

        // Stored before the router call, so the callback is kept even when the provider returns
        // false or null.
        payJSCallback = callback;
        // Calls the provider's onPayLoaded method with the order id and info and expects a
        // Boolean. The wait dialog is shown only for a non-null true, so a null result counts as
        // not started.
        Boolean result = QbbRouter.with().build("qbb6url://mall/provider/pay")
                .forProvider()
                .<Boolean>callMethod(null, "onPayLoaded", Boolean.class, orderId, orderInfo);
        if (result != null && result) {
            activity.showWaitDialog();
        }
    }

    @Override
    public void onSelected(String murl) {
        super.onSelected(murl);
    }

    /**
     * Returns false once destroy() has cleared activity; otherwise the helper decides whether it
     * consumed the message.
     */
    public boolean handleMsg(Message msg) {
        if (activity == null)
            return false;

        return shareHelper.handleMsg(msg);
    }

    public WebShareHelper getWebShareHelper() {
        return shareHelper;
    }

    /**
     * This getter and those below read a field straight off the helper and fall back to null or
     * false once destroy() has cleared it.
     */
    public ShareItem getIMShareItem() {
        if (shareHelper != null) {
            return shareHelper.mIMShareItem;
        }
        return null;
    }

    public ShareItem getCommunityShareItem() {
        if (shareHelper != null) {
            return shareHelper.mCommunityShareItem;
        }
        return null;
    }

    public boolean getShareQQ() {
        if (shareHelper != null) {
            return shareHelper.mShareQQ;
        }
        return false;
    }

    public boolean getShareQQZone() {
        if (shareHelper != null) {
            return shareHelper.mShareQQZone;
        }
        return false;
    }

    public boolean getShareWechat() {
        if (shareHelper != null) {
            return shareHelper.mShareWechat;
        }
        return false;
    }

    public boolean getShareWechatTimeline() {
        if (shareHelper != null) {
            return shareHelper.mShareWechatTimeline;
        }
        return false;
    }

    public boolean getShareIM() {
        if (shareHelper != null) {
            return shareHelper.mShareIM;
        }
        return false;
    }

    public boolean getShareCommunity() {
        if (shareHelper != null) {
            return shareHelper.mShareCommunity;
        }
        return false;
    }

    /**
     * The share callback held by the helper, separate from the pay callback stored in this class.
     */
    public String getJSCallback() {
        if (shareHelper != null) {
            return shareHelper.mJSCallback;
        }
        return null;
    }

    public String getPayJSCallback() {
        return payJSCallback;
    }

    public boolean getAvaliableFontChange() {
        if (shareHelper != null) {
            return shareHelper.mAvaliableFontChange;
        }
        return false;
    }

    public void setWebShareHelperListener(WebShareHelper.WebViewFontScaleBarListener listener) {
        if (shareHelper != null) {
            shareHelper.setListener(listener);
        }
    }

    /**
     * Ignored after destroy(), since there is no helper left to hold the value.
     */
    public void setLogTrack(String logTrack) {
        if (shareHelper != null) {
            shareHelper.mLogTrack = logTrack;
        }
    }

    /**
     * The helper is destroyed before both references are dropped; a second call finds the helper
     * null and only clears the fields again.
     */
    public void destroy() {
        if (shareHelper != null) {
            shareHelper.destroy();
        }
        shareHelper = null;
        activity = null;
    }
}
