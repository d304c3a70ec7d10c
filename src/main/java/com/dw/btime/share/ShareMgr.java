/*
 * Singleton that drives a share bar and sends shares through ShareAction. A caller first calls
 * initShare to build a QbbShareBar for an activity, then calls showShareBar, which makes this
 * object the bar's listener. Bar events then come back as onShow, onHide and onShare, and are
 * passed on to the registered listeners. share validates a request, builds a ShareAction for the
 * chosen action type and content type, and reports the outcome as a broadcast. The activity is
 * held only weakly, and unInit detaches the bar listener and unregisters the last ShareAction.
 */
package com.dw.btime.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.dw.btime.base_library.base.life.LifeApplication;
import com.dw.btime.base_library.utils.BTLog;
import com.dw.btime.base_library.utils.DWCommonUtils;
import com.dw.btime.share.view.QbbShareBar;
import com.dw.share.ShareAction;
import com.dw.share.impl.OnShareResultCallback;
import com.dw.share.obj.MusicObject;
import com.dw.share.obj.VideoObject;
import com.dw.share.obj.WebObject;
import com.dw.share.wechat.WXShare;

import java.lang.ref.WeakReference;

public class ShareMgr implements QbbShareBar.OnQbbShareBarListener {
    private Context context;
    /**
     * Replaced on every initShare call with a non-null activity. It is null until then, which
     * turns each delegating method below into a no-op.
     */
    private QbbShareBar shareBar;
    /**
     * Weak, so the singleton does not keep a finished activity alive. initShare and both
     * showShareBar overloads repoint it, and unInit clears it.
     */
    private WeakReference<Activity> activityRef;
    private static ShareMgr instance;
    /**
     * onHide clears this, so it applies only until the bar next hides and must be set again for
     * the next showing.
     */
    private OnActionClickListener onActionClickListener;
    private OnPrepareListener onPrepareListener;
    private OnShowActionBarListener onShowActionBarListener;
    /**
     * The most recent ShareAction built by share, kept so unInit can unregister it. Each share
     * call that gets past the install check overwrites it.
     */
    private ShareAction shareAction;

    /**
     * Intent action of the result broadcast sent from share. The boolean outcome travels as the
     * extra keyed by BROADCAST_SHARE_RESULT.
     */
    public final static String BROADCAST_SHARE_ACTION = "broadcast_share_action";
    public final static String BROADCAST_SHARE_RESULT = "broadcast_share_result";
    //action type
    public static final String VALUE_SHARE_TO_WCHAT_SESSION = "WeChatSession"; //微信
    public static final String VALUE_SHARE_TO_WCHAT_TIMELINE = "WeChatTimeline"; //朋友圈

    //share type
    public static final String VALUE_SHARE_TYPE_FOOD = "food";
    public static final String VALUE_SHARE_TYPE_RECIPE = "recipe";
    public static final String VALUE_SHARE_TYPE_ACTIVITY = "activity";
    public static final String VALUE_SHARE_TYPE_COMMUNITY = "community";
    public static final String VALUE_SHARE_TYPE_NEWS = "news";
    public static final String VALUE_SHARE_TYPE_ARTICLE = "article";
    public static final String VALUE_SHARE_TYPE_H5 = "h5";
    public static final String VALUE_SHARE_TYPE_AD = "ad";
    //专业活动帖子
    public static final String VALUE_SHARE_TYPE_EVENT_POST = "event_post";
    //专业活动话题
    public static final String VALUE_SHARE_TYPE_EVENT_TOPIC = "event_topic";

    public void setOnPrepareListener(OnPrepareListener onPrepareListener) {
        this.onPrepareListener = onPrepareListener;
    }

    public void setOnActionClickListener(OnActionClickListener onActionClickListener) {
        this.onActionClickListener = onActionClickListener;
    }

    public void setOnShowActionBarListener(OnShowActionBarListener onShowActionBarListener) {
        this.onShowActionBarListener = onShowActionBarListener;
    }

    private ShareMgr(Context context) {
        this.context = context;
    }

    /**
     * Creates the single instance lazily on first call, bound to the application context so it
     * outlives any activity.
     */
    public static ShareMgr getInstance() {
        if (instance == null) {
            instance = new ShareMgr(LifeApplication.instance);
        }
        return instance;
    }

    /**
     * A null activity returns early and keeps the earlier activity and bar. Otherwise a fresh
     * QbbShareBar replaces any previous one, so settings applied to the old bar are lost.
     */
    public void initShare(Activity activity, int actionMode) {
        if (activity == null) return;
        this.activityRef = new WeakReference<>(activity);
        createShareBar(actionMode, getActivity());
    }

    /**
     * Returns null before initShare, after unInit, or once the activity has been collected.
     */
    private Activity getActivity() {
        if (activityRef == null) return null;
        return activityRef.get();
    }

    private void createShareBar(int actionMode, Activity activity) {
        if (activity == null) return;
        shareBar = new QbbShareBar(activity, actionMode);
    }

    @Override
    public void onShow() {
        if (onShowActionBarListener != null) {
            onShowActionBarListener.onShow();
        }
    }

    /**
     * Runs the show listener's onHide first, then drops the click listener so a stale handler
     * cannot intercept actions from a later showing.
     */
    @Override
    public void onHide() {
        if (onShowActionBarListener != null) {
            onShowActionBarListener.onHide();
        }
        onActionClickListener = null;
    }

    /**
     * A click listener that returns true consumes the action, and onPrepareStarted is skipped.
     * With no click listener, or one that returns false, the prepare listener is told. For
     * example, a listener returning false for action 1 leads to onPrepareStarted(1).
     */
    @Override
    public void onShare(int actionType) {
        boolean hideShareBar = true;
        if (onActionClickListener != null) {
            hideShareBar = !onActionClickListener.onClickAction(actionType);
        }
        if (hideShareBar) {
            if (onPrepareListener != null) {
                onPrepareListener.onPrepareStarted(actionType);
            }
        }
    }

    /***
     * 分享方式
     */
    public void share(final Activity activity, ShareParams params, int actionType) {
        if (activity == null) return;

        // action types 0 and 1 go to WeChat
        if ((actionType == 0 || actionType == 1)) {
            //微信接口检测，并作出提示
            WXShare wxShare = new WXShare();
            // The install check runs before the ShareAction is built. A missing WeChat app ends
            // the call with a tip and leaves the previous shareAction in place.
            if (!wxShare.isAppInstalled(activity)) {
                DWCommonUtils.showTipInfo(activity, R.string.str_weixin_not_install);
                return;
            }
        }

        // Stored in the field before the empty-content check, so even a share rejected below is
        // the one unInit later unregisters.
        shareAction = new ShareAction(activity);
        int shareType = params.getShareType();
        String title = params.getTitle();
        String des = params.getDes();
        String url = params.getUrl();
        Bitmap thumb = params.getThumbBitmap();
        String thumbUrl = params.getThumbUrl();
        String mediaUrl = params.getMediaUrl();

        // Action 0 selects platform 16 and action 1 selects platform 17. Other action types set no
        // platform.
        if (actionType == 0) {
            shareAction.setPlatform(16);
        } else if (actionType == 1) {
            shareAction.setPlatform(17);
        }

        // Rejected only when title, description, thumbnail URL and bitmap are all missing. url and
        // mediaUrl do not count, so a request carrying only a url is refused.
        if (TextUtils.isEmpty(title) && TextUtils.isEmpty(des) && TextUtils.isEmpty(thumbUrl) && thumb == null) {
            DWCommonUtils.showTipInfo(activity, R.string.str_no_conntent);
            return;
        }
        // Content is attached only for action types 0 and 1. PHOTO_OBJECT goes out as a web
        // object, and ONLY_TEXT sends des rather than title. ShareType values without a branch
        // here attach nothing.
        if (actionType == 0 || actionType == 1) {
            if (shareType == ShareParams.ShareType.VIDEO_OBJECT) {
                shareAction.withVideo(new VideoObject(url, title, des, thumb));
            } else if (shareType == ShareParams.ShareType.MUSIC_OBJECT) {
                MusicObject object = new MusicObject(mediaUrl, url, thumb);
                object.setTitle(title);
                object.setDes(des);
                shareAction.withMusic(object);
            } else if (shareType == ShareParams.ShareType.PHOTO_OBJECT) {
                shareAction.withWeb(new WebObject(url, title, des, thumb));
            } else if (shareType == ShareParams.ShareType.ONLY_PICTURE) {
                shareAction.withBitmap(thumb);
            } else if (shareType == ShareParams.ShareType.ONLY_TEXT) {
                shareAction.withText(des);
            }
        }
        // The callback logs the outcome, with resultCode logged as the platform. It then
        // broadcasts only the success flag, using the activity captured above.
        shareAction.share(new OnShareResultCallback() {
            @Override
            public void onShareCallback(boolean success, int resultCode, int msgResultCode, String msgResultMsg) {
                BTLog.d("ShareMgr_onShareCallback", "success:" + success + " platform:" + resultCode + " resultCode:" + msgResultCode + " msg:" + msgResultMsg);
                Intent shareIntent = new Intent();
                shareIntent.putExtra(BROADCAST_SHARE_RESULT, success);
                shareIntent.setAction(BROADCAST_SHARE_ACTION);
                activity.sendBroadcast(shareIntent);
            }
        });
    }

    /**
     * Does nothing unless initShare built a bar, the bar is hidden and activity is non-null. The
     * listener is attached only here, so bar events reach onShow, onHide and onShare only after a
     * successful show.
     */
    public void showShareBar(Activity activity) {
        if (shareBar != null && !shareBar.isShareBarShow() && activity != null) {
            this.activityRef = new WeakReference<>(activity);
            shareBar.showShareBar(activity);
            shareBar.setOnShareBarListener(this);
        }
    }

    /**
     * Same guards as the one-argument form, but passes actionMode to the bar when showing it.
     */
    public void showShareBar(int actionMode, Activity activity) {
        if (shareBar != null && !shareBar.isShareBarShow() && activity != null) {
            this.activityRef = new WeakReference<>(activity);
            shareBar.showShareBar(actionMode, activity);
            shareBar.setOnShareBarListener(this);
        }
    }

    /**
     * This and every delegating method below do nothing when no bar has been created yet, so call
     * initShare first.
     */
    public void setTextSize(int textLevel) {
        if (shareBar != null) {
            shareBar.setTextSize(textLevel);
        }
    }

    public void setOnFontChangeListener(QbbShareBar.OnQbbWebViewFontChangeListener onQbbWebViewFontChangeListener) {
        if (shareBar != null) {
            shareBar.setOnQbbWebViewFontChangeListener(onQbbWebViewFontChangeListener);
        }
    }

    public void setEditImageTvVisible(boolean visible) {
        if (shareBar != null) {
            shareBar.setEditImageTvVisible(visible);
        }
    }

    public void setEditContentTvVisible(boolean visible) {
        if (shareBar != null) {
            shareBar.setEditContentTvVisible(visible);
        }
    }

    public void setOriginalTvVisible(boolean visible, boolean originalChecked) {
        if (shareBar != null) {
            shareBar.setOriginalTvVisible(visible, originalChecked);
        }
    }

    public void setFavorBtnState(boolean selected) {
        if (shareBar != null) {
            shareBar.setFavorBtnState(selected);
        }
    }

    public void setFollowBtnState(boolean selected) {
        if (shareBar != null) {
            shareBar.setFollowBtnState(selected);
        }
    }

    public void showFileSize(boolean show, long size) {
        if (shareBar != null) {
            shareBar.showFileSize(show, size);
        }
    }

    public void setDeleteTvVisible(boolean visible) {
        if (shareBar != null) {
            shareBar.setDeleteTvVisible(visible);
        }
    }

    public void setReportTvVisible(boolean visible) {
        if (shareBar != null) {
            shareBar.setReportTvVisible(visible);
        }
    }

    public void setFollowTvVisible(boolean visible) {
        if (shareBar != null) {
            shareBar.setFollowTvVisible(visible);
        }
    }

    public void setDownloadTvVisible(boolean visible) {
        if (shareBar != null) {
            shareBar.setDownloadTvVisible(visible);
        }
    }

    public void setFavorBtnVisible(boolean visible) {
        if (shareBar != null) {
            shareBar.setFavorBtnVisible(visible);
        }
    }

    public void showCancel(boolean visible) {
        if (shareBar != null) {
            shareBar.showCancel(visible);
        }
    }

    public void setSecondActionTypes(int[] actionTypes) {
        if (shareBar != null) {
            shareBar.setSecondActionTypes(actionTypes);
        }
    }

    public void layoutIfNeed() {
        if (shareBar != null) {
            shareBar.layoutIfNeed();
        }
    }

    public void hideShareBar() {
        if (shareBar != null) {
            shareBar.hideShareBar();
        }
    }

    /**
     * Reports false when no bar exists.
     */
    public boolean isShareBarShow() {
        if (shareBar != null) {
            return shareBar.isShareBarShow();
        }
        return false;
    }

    /**
     * Clears the activity reference and detaches this listener before the bar is torn down. It
     * then unregisters the last ShareAction, if share ever created one.
     */
    public void unInit() {
        activityRef = null;
        if (shareBar != null) {
            shareBar.setOnShareBarListener(null);
            shareBar.unInit();
        }
        if(shareAction != null) {
            shareAction.unRegister();
        }
    }


    /**
     * 分享到QQ或者QQ空间
     *
     * @param qqShareType
     */
    public void shareWebToQQ(Activity activity, String url, String title, String thumbUrl, String des, boolean isEventPost,
                             int qqShareType) {
        if (activity == null)
            return;
        // An empty title or description gets a resource default chosen by isEventPost, so share's
        // empty-content check always sees a title.
        if (TextUtils.isEmpty(title)) {
            if (!isEventPost) {
                title = activity
                        .getResources().getString(
                                R.string.str_title_bar_title_addnew);
            } else {
                title = activity.getResources().getString(R.string.str_event_post_default_title);
            }
        }
        if (TextUtils.isEmpty(des)) {
            if (!isEventPost) {
                des = activity.getResources().getString(R.string.str_share_qqzone_title_1);
            } else {
                //专业活动分享语
                des = activity
                        .getResources().getString(R.string.str_event_post_default_summary);
            }
        }

        // Always sent as PHOTO_OBJECT with no bitmap, so share builds a web object with a null
        // thumbnail. qqShareType goes through unchanged as share's action type.
        ShareParams params = new ShareParams();
        params.setTitle(title);
        params.setDes(des);
        params.setUrl(url);
        params.setThumbUrl(thumbUrl);
        params.setShareType(ShareParams.ShareType.PHOTO_OBJECT);
        share(activity, params, qqShareType);
    }

    /**
     * In this class only onPrepareStarted is called, from onShare.
     */
    public interface OnPrepareListener {
        void onPrepareStarted(int actionType);

        void onPrepareSucceed(ShareParams shareParams, int actionType);

        void onPrepareFailed();
    }

    public interface OnShowActionBarListener {
        void onShow();

        void onHide();
    }

    /**
     * Return true to take over the action and stop onPrepareStarted.
     */
    public interface OnActionClickListener {
        boolean onClickAction(int actionType);
    }

    public interface OnShareViewOperateListener {
        void onOperate(int operateType);
    }
}
