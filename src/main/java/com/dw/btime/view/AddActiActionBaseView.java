/*
 * A base frame layout for the add-activity action panel. It loads the shared animations, tracks
 * whether the panel is shown or animating, and hands the chosen action to OnAddActiActionListener
 * once the exit animation ends. When mItemZoomOut or mAnimationOut ends, the panel starts its
 * background hide animation, hides its items and dispatches a click by mZoomType; when the
 * background hide ends, the panel goes GONE, mIsShow becomes false and onActionViewHide runs. The
 * view fields, addActAdView and mZoomType are not assigned in this class, so subclasses must set
 * them. setBabyInfo and setAdBanner fill the ad header through addActAdView, and both need that
 * field in place.
 */
package com.dw.btime.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dw.btime.R;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.utils.DWUtils;
import com.dw.btime.core.BTImageLoader;
import com.dw.btime.dto.ad.AdBanner;
import com.dw.btime.util.BTDateUtils;

import java.util.Date;

public class AddActiActionBaseView extends FrameLayout {
    protected static final int START_OFFSET = 50;

    protected Animation mItemZoomOut;
    protected Animation mItemZoomIn;
    protected Animation mBgAnimationIn;
    protected Animation mBgAnimationOut;
    protected Animation mAnimationIn;
    protected Animation mAnimationOut;
    protected Animation mAnimationIn2;
    protected Animation mAnimationIn3;
    protected Animation mAnimationOut2;
    protected Animation mAnimationOut3;
    protected Animation mAnimationOut4;
    /**
     * This class only ever clears this flag, when the background hide animation ends.
     */
    protected boolean mIsShow = false;
    /**
     * The flag stays true from the start of mItemZoomOut or mAnimationOut until that animation
     * ends.
     */
    protected boolean mIsShowAnimation = false;
    protected Animation mHeadInAnimation;
    protected Animation mHeadOutAnimation;

    protected ImageView mBgIv;
    protected ImageView mTakePhotosIv;
    protected ImageView mVideoIv;
    protected ImageView mPhotoVideoIv;
    protected ImageView mPhotoIv;
    protected ImageView mRecordIv;
    protected TextView mRecordTv;
    protected TextView mLeftTv;
    protected TextView mRightTv;
    protected View mTakePhotosView;
    protected View mVideoView;
    protected View mPhotoVideoView;
    protected View mPhotoView;
    protected View mRecordView;
    protected AddActGGView addActAdView;


    protected AdBanner mAdBanner;

    /**
     * dispatchZoomClick reads this value when an exit animation ends. The default 0, which is
     * ANIM_TYPE_NONE, leads to onEmptyClick.
     */
    protected int mZoomType = 0;
    OnAddActiActionListener actionListener;

    public boolean isShow() {
        return mIsShow;
    }

    public boolean isShowAnimation() {
        return mIsShowAnimation;
    }

    public void setOnAddActActionListener(OnAddActiActionListener onAddActActionListener) {
        this.actionListener = onAddActActionListener;
    }

    public AddActiActionBaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // initInAnim runs from this constructor, so a subclass override runs before that
        // subclass's own field initializers and constructor body, and it must not rely on them.
        initAnimations(context);
    }

    public AddActiActionBaseView(Context context) {
        this(context, null);
    }

    private void initAnimations(Context context) {
        // mItemZoomOut and mAnimationOut share this one listener, so either one ending triggers
        // the hide and the click dispatch.
        Animation.AnimationListener zoomListener = new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                mIsShowAnimation = true;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mIsShowAnimation = false;
                // The panel's own animation is cleared before the background hide starts on it.
                // The click is dispatched after the items are hidden, while the panel is still
                // fading out.
                clearAnimation();
                startAnimation(mBgAnimationOut);
                setItemVisible(false);
                dispatchZoomClick();
            }
        };
        Animation.AnimationListener bgListener = new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Only the end of the background hide makes the panel GONE and clears mIsShow, so
                // isShow() stays true for the whole fade.
                setVisibility(View.GONE);
                mIsShow = false;
                onActionViewHide();
            }
        };
        mItemZoomOut = AnimationUtils.loadAnimation(context, R.anim.timeline_actionbar_item_scale_out);
        mItemZoomOut.setAnimationListener(zoomListener);
        mItemZoomIn = AnimationUtils.loadAnimation(context, R.anim.timeline_actionbar_item_scale_in);
        mBgAnimationIn = AnimationUtils.loadAnimation(context, R.anim.timeline_actionbar_show);
        mBgAnimationOut = AnimationUtils.loadAnimation(context, R.anim.timeline_actionbar_hide);
        mBgAnimationOut.setAnimationListener(bgListener);
        initInAnim(context);
        // Four separate instances of the same resource can each be started on a different view at
        // the same time. Only mAnimationOut carries the zoom listener, so only it leads to a
        // dispatch.
        mAnimationOut = AnimationUtils.loadAnimation(context, R.anim.timeline_jump_out_animset);
        mAnimationOut2 = AnimationUtils.loadAnimation(context, R.anim.timeline_jump_out_animset);
        mAnimationOut3 = AnimationUtils.loadAnimation(context, R.anim.timeline_jump_out_animset);
        mAnimationOut4 = AnimationUtils.loadAnimation(context, R.anim.timeline_jump_out_animset);
        mAnimationOut.setAnimationListener(zoomListener);
        mHeadInAnimation = AnimationUtils.loadAnimation(context, R.anim.head_in_animation);
        // Fill-after keeps the head views at their end position once these animations finish.
        mHeadInAnimation.setFillEnabled(true);
        mHeadInAnimation.setFillAfter(true);
        mHeadOutAnimation = AnimationUtils.loadAnimation(context, R.anim.head_out_animation);
        mHeadOutAnimation.setFillEnabled(true);
        mHeadOutAnimation.setFillAfter(true);
    }

    /**
     * This hook runs during construction and does nothing by default; subclasses load their entry
     * animations here.
     */
    protected void initInAnim(Context context) {
    }


    /**
     * This hook runs after the panel has become GONE at the end of the background hide.
     */
    protected void onActionViewHide() {
    }

    /**
     * The zoom listener calls this with false when an exit animation ends; the default does
     * nothing.
     */
    protected void setItemVisible(boolean isVisible) {
    }

    protected void startZoomOut(View v) {
        // Views with no parent are skipped. startZoomIn also requires VISIBLE, but zoom-out does
        // not, so it can start on a hidden view.
        if (v != null && v.getParent() != null) {
            // Clearing first cancels any animation already running on the view, so the zoom always
            // starts from its beginning.
            v.clearAnimation();
            v.startAnimation(mItemZoomOut);
        }
    }

    protected void startZoomIn(View v) {
        if (v != null && v.getVisibility() == View.VISIBLE && v.getParent() != null) {
            v.clearAnimation();
            v.startAnimation(mItemZoomIn);
        }
    }

    /**
     * A null listener means nothing is dispatched. ANIM_TYPE_NONE, ANIM_TYPE_BG and any value
     * outside the listed types all fall through to onEmptyClick.
     */
    private void dispatchZoomClick() {
        if (actionListener != null) {
            if (mZoomType == AnimType.ANIM_TYPE_PHOTO) {
                actionListener.onClickPhoto();
            } else if (mZoomType == AnimType.ANIM_TYPE_VIDEO) {
                actionListener.onClickVideo();
            } else if (mZoomType == AnimType.ANIM_TYPE_PHOTO_VIDEO) {
                actionListener.onClickPhotoVideo();
            } else if (mZoomType == AnimType.ANIM_TYPE_SHOT) {
                actionListener.onClickTakePhotos();
            } else if (mZoomType == AnimType.ANIM_TYPE_TEXT) {
                actionListener.onClickText();
            } else if (mZoomType == AnimType.ANIM_TYPE_FIRST) {
                actionListener.onClickFirst();
            } else if (mZoomType == AnimType.ANIM_TYPE_AUDIO) {
                actionListener.onClickAudio();
            } else if (mZoomType == AnimType.ANIM_TYPE_GROUTH) {
                actionListener.onClickGrowth();
            } else if (mZoomType == AnimType.ANIM_TYPE_BBSTORY) {
                actionListener.onClickBBStory();
            } else if (mZoomType == AnimType.ANIM_TYPE_NOTICE) {
                actionListener.onClickNotice();
            } else if (mZoomType == AnimType.ANIM_TYPE_PRAISE) {
                actionListener.onClickPraise();
            } else if (mZoomType == AnimType.ANIM_TYPE_WORK) {
                actionListener.onClickWork();
            } else if (mZoomType == AnimType.ANIM_TYPE_PGNT_WEIGHT) {
                actionListener.onClickPgntWeight();
            } else {
                actionListener.onEmptyClick();
            }
        }
    }

    /**
     * This is a no-op until addActAdView has been assigned.
     */
    public void setOnAdImageClickListener(OnClickListener listener) {
        if (addActAdView != null) {
            addActAdView.setOnAdImageClickListener(listener);
        }
    }


    /**
     * 设置宝宝信息
     */
    public void setBabyInfo(long birthday) {
        if (addActAdView != null) {
            // One Date object feeds both the header date and the age calculation, so the two
            // always describe the same moment.
            Date date = new Date();
            addActAdView.setDate(date);
            String spanAge = BTDateUtils.getSpecialBabyAge(getContext(), birthday, date);
            addActAdView.setAge(spanAge);
        }
    }

    /**
     * mAdBanner is replaced even when the new banner is null.
     */
    public void setAdBanner(AdBanner adBanner) {
        mAdBanner = adBanner;
        FileItem fileItem = null;
        // A null banner, or one without a picture path, sends a null file item to the loader.
        if (mAdBanner != null) {
            String picPath = DWUtils.getPicture(mAdBanner.getPictureList());
            if (!TextUtils.isEmpty(picPath)) {
                // The third argument is the current time in milliseconds as text, so each call
                // builds a different value.
                fileItem = new FileItem(0, 0,
                        String.valueOf(System.currentTimeMillis()));
                // The display size matches the ad image width and height dimensions that
                // AddActGGView also reads.
                fileItem.displayWidth = getResources().getDimensionPixelOffset(R.dimen.add_act_ad_img_width);
                fileItem.displayHeight = getResources().getDimensionPixelOffset(R.dimen.add_act_ad_img_height);
                fileItem.index = 0;
                fileItem.setData(picPath);
            }
        }
        // addActAdView is the ITarget, so the loaded, failed or placeholder result reaches it
        // through its load callbacks.
        BTImageLoader.loadImage(getContext(), fileItem, addActAdView);
    }

    public AddActGGView getAddActAdView() {
        return addActAdView;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    /**
     * These are the values for mZoomType that dispatchZoomClick maps to listener methods.
     */
    public class AnimType {
        public static final int ANIM_TYPE_NONE = 0;
        public static final int ANIM_TYPE_PHOTO = 1;
        public static final int ANIM_TYPE_VIDEO = 2;
        public static final int ANIM_TYPE_PHOTO_VIDEO = 3;
        public static final int ANIM_TYPE_SHOT = 4;
        public static final int ANIM_TYPE_TEXT = 5;
        public static final int ANIM_TYPE_BG = 6;
        public static final int ANIM_TYPE_AUDIO = 7;
        public static final int ANIM_TYPE_FIRST = 8;
        public static final int ANIM_TYPE_GROUTH = 9;
        public static final int ANIM_TYPE_BBSTORY = 10;
        public static final int ANIM_TYPE_NOTICE = 11;
        public static final int ANIM_TYPE_PRAISE = 12;
        public static final int ANIM_TYPE_WORK = 13;
        public static final int ANIM_TYPE_PGNT_WEIGHT = 14;
    }

    public interface OnDismissListener {
        public void onDismiss();
    }

    public static final class ActionType {
        public static final int ACTION_TAKE_PHOTO = 0;
        public static final int ACTION_VIDEO = 1;
        public static final int ACTION_AUDIO = 2;
        public static final int ACTION_ADD_PHOTO = 3;
        public static final int ACTION_RANDOM = 4;
        public static final int ACTION_WEIGHT_HEIGHT = 5;
        public static final int ACTION_TEXT = 6;
        public static final int ACTION_EXPRESSION = 7;
        @Deprecated
        public static final int ACTION_FIRST_TIME = 8;
        public static final int ACTION_RECOD_PGNT = 9;
        public static final int ACTION_BBSTORY = 10;
        public static final int ACTION_TIMELINE_TAG = 11;
    }

    /**
     * Each time mItemZoomOut or mAnimationOut ends, exactly one of these methods is called, chosen
     * by mZoomType.
     */
    public interface OnAddActiActionListener {
        void onClickPhoto();

        void onClickVideo();

        void onClickPhotoVideo();

        void onClickText();

        void onClickAudio();

        void onClickTakePhotos();

        void onClickFirst();

        void onClickGrowth();

        void onClickBBStory();

        void onClickNotice();

        void onClickPraise();

        void onClickWork();

        void onClickPgntWeight();

        void onEmptyClick();
    }

}
