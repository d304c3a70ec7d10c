/*
 * Base for share helpers tied to one Activity: it takes the ShareMgr instance and listens for its
 * prepare events through empty callbacks that subclasses override. It also keeps a lazily created
 * waiting dialog and maps share type codes to label strings. destroy detaches the listener, calls
 * unInit on the manager and drops the activity.
 */
package com.dw.btime.share;

import android.app.Activity;

import com.dw.btime.base_library.dialog.BTWaittingDialog;

public class BaseShareHelper implements ShareMgr.OnPrepareListener {
    public static final int THUMB_SIZE = 300;
    public Activity mActivity;
    protected ShareMgr shareMgr;
    protected String mPageName;
    protected BTWaittingDialog mBTWaittingDialog;


    /**
     * Takes the ShareMgr instance; destroy is the step that releases it.
     */
    public BaseShareHelper(Activity context) {
        this.mActivity = context;
        shareMgr = ShareMgr.getInstance();
    }

    /**
     * The dialog is built on first use and then reused; when none exists yet and the activity is
     * null, nothing is shown.
     */
    protected void showBTWaittingDialog() {
        if (mBTWaittingDialog == null) {
            if (mActivity == null) return;
            mBTWaittingDialog = new BTWaittingDialog(mActivity);
        }
        mBTWaittingDialog.showWaittingDialog(false);
    }

    public void hideBTWaittingDialog() {
        if (mBTWaittingDialog != null) {
            mBTWaittingDialog.hideWaittingDialog();
        }
    }

    /**
     * The listener is cleared before unInit; the activity is dropped only when shareMgr is
     * non-null, and the dialog is left as it is.
     */
    public void destroy() {
        if (shareMgr != null) {
            shareMgr.setOnPrepareListener(null);
            shareMgr.unInit();
            mActivity = null;
        }
    }

    /**
     * The three prepare callbacks are empty here; subclasses override the ones they need.
     */
    @Override
    public void onPrepareStarted(int shareType) {
    }

    @Override
    public void onPrepareSucceed(ShareParams mShareParams, int shareType) {
    }

    @Override
    public void onPrepareFailed() {
    }

    public boolean isShareBarShow(){
        if (shareMgr != null) {
            return shareMgr.isShareBarShow();
        }
        return false;
    }

    /**
     * Maps each IShareConst share target to a label; any other code, such as an action code above
     * 100, gives null.
     */
    protected String getShareType(int shareType) {
        String sharedTo = null;
        switch (shareType) {
            case IShareConst.S_SHARE_TYPE_WECHAT:
                sharedTo = "Sns_Type_Wechat";
                break;
            case IShareConst.S_SHARE_TYPE_MOMENT:
                sharedTo = "Sns_Type_Wechat_Quan";
                break;
            case IShareConst.S_SHARE_TYPE_TIMELINE:
                sharedTo = "Sns_Type_Timeline";
                break;
            case IShareConst.S_SHARE_TYPE_COMMUNITY:
                sharedTo = "Sns_Type_Community";
                break;
            case IShareConst.S_SHARE_TYPE_CHAT:
                sharedTo = "Sns_Type_IM";
                break;
            case IShareConst.S_SHARE_TYPE_SMS:
                sharedTo = "Sns_Type_Sms";
                break;
            default:
                break;
        }
        return sharedTo;

    }
}
