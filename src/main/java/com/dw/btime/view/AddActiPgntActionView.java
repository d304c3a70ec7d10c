/*
 * Builds a pop-up action bar with four entries (photo and video, take photos, text record and pgnt
 * weight) over a tappable background, all inflated into this view, which starts out hidden. The
 * view itself is the touch listener for the background and all four icons, so a single onTouch
 * routes every press. showActionBar makes the bar visible and plays staggered jump-in animations.
 * A press on an icon zooms that entry out and the other three in, and a press on the background
 * plays the fade-and-down animations. mZoomType is the shared state: showActionBar sets it to 0,
 * and while it is nonzero every press is swallowed.
 */
package com.dw.btime.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dw.btime.R;
import com.dw.btime.base_library.utils.BTScreenUtils;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.util.BTViewUtils;

/**
 * Implementing OnTouchListener lets this one instance handle the touches for every icon it
 * registers in dispatchZoomClick.
 */
public class AddActiPgntActionView extends AddActiActionBaseView implements View.OnTouchListener{
    /**
     * mPgntWeightIv is the touch target, while mPgntWeightView is the container that gets moved,
     * hidden and animated.
     */
    private ImageView mPgntWeightIv;
    private View mPgntWeightView;
    public AddActiPgntActionView(Context context) {
        this(context, null);
    }

    public AddActiPgntActionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflation and view lookup run in the constructor, so every view field is set before
        // showActionBar or onTouch can use it.
        dispatchZoomClick();
    }

    @Override
    protected void initInAnim(Context context) {
        // Three separate Animation objects from the same resource are needed because the start
        // offset belongs to each instance, giving 0, 50 and 100 ms delays so the entries jump in
        // one after another.
        mAnimationIn = AnimationUtils.loadAnimation(context, R.anim.timeline_jump_in_animset);
        mAnimationIn2 = AnimationUtils.loadAnimation(context, R.anim.timeline_jump_in_animset);
        mAnimationIn2.setStartOffset(50);
        mAnimationIn3 = AnimationUtils.loadAnimation(context, R.anim.timeline_jump_in_animset);
        mAnimationIn3.setStartOffset(100);
    }

    private void dispatchZoomClick() {
        // With attachToRoot set to true the layout's children become children of this view, and
        // the bar is then hidden until showActionBar.
        LayoutInflater.from(getContext()).inflate(R.layout.add_act_pgnt_action_bar, this, true);
        BTViewUtils.setViewGone(this);
        
        mBgIv = (ImageView) findViewById(R.id.iv_bg);
        mBgIv.setOnTouchListener(this);

        mPhotoVideoView = findViewById(R.id.view_photo_and_video);
        mPhotoVideoIv = (ImageView) mPhotoVideoView.findViewById(R.id.iv_photo_and_video);
        mPhotoVideoIv.setOnTouchListener(this);

        mTakePhotosView = findViewById(R.id.view_take_photos);
        mTakePhotosIv = (ImageView) mTakePhotosView.findViewById(R.id.iv_take_photos);
        mTakePhotosIv.setOnTouchListener(this);

        mRecordView = findViewById(R.id.view_text);
        mRecordIv = (ImageView) mRecordView.findViewById(R.id.iv_text);
        mRecordIv.setOnTouchListener(this);
        
        mPgntWeightView = findViewById(R.id.view_pgnt_weight);
        // The weight icon is looked up from the whole tree, not from inside mPgntWeightView like
        // the other icons.
        mPgntWeightIv = (ImageView) findViewById(R.id.iv_pgnt_weight);
        mPgntWeightIv.setOnTouchListener(this);
        
        mLeftTv = (TextView) findViewById(R.id.tv_left);
        mRightTv = (TextView) findViewById(R.id.tv_right);

        addActAdView = (AddActGGView) findViewById(R.id.view_add_act_ad);
        
        // lift the weight entry higher on 18:9 screens
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mPgntWeightView.getLayoutParams();
        // On an 18:9 screen with a density of 3, 80dp becomes 240px, so the bottom margin is the
        // dimension plus 240px; otherwise it is the dimension alone.
        int margin = (int) getResources().getDimension(R.dimen.add_act_action_margin_bottom);
        if (BTScreenUtils.isScreenBig18To9(mPgntWeightView.getContext())){
            params.bottomMargin = margin + BTScreenUtils.dp2px(mPgntWeightView.getContext(), 80.0F);
        } else {
            params.bottomMargin = margin;
        }
        mPgntWeightView.setLayoutParams(params);
        
        // This has to run after the lookups above, because applyLayoutRules reads the text views
        // and the containers.
        resetViewState();
    }

    private void resetViewState() {
        // INVISIBLE, not GONE, keeps the two text views in the layout, so they can still anchor
        // the LEFT_OF and RIGHT_OF rules below.
        mLeftTv.setVisibility(View.INVISIBLE);
        mRightTv.setVisibility(View.INVISIBLE);
        mTakePhotosView.setVisibility(View.VISIBLE);
        applyLayoutRules();
    }

    private void applyLayoutRules() {
        // If any view is missing, the method returns without changing any layout.
        if (mPhotoVideoView == null || mRecordView == null || mTakePhotosView == null || mLeftTv == null || mRightTv == null) {
            return;
        }
        int marginNextRow = getResources().getDimensionPixelSize(R.dimen.add_act_action_margin_next_row);
        getResources().getDimensionPixelSize(R.dimen.add_act_action_margin_bottom);
        RelativeLayout.LayoutParams photoVideoViewParams = (RelativeLayout.LayoutParams) mPhotoVideoView.getLayoutParams();
        // New WRAP_CONTENT params with the next-row margin are made only when the view has none;
        // params that already exist keep their own margins and only gain the rule.
        if (photoVideoViewParams == null) {
            photoVideoViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            photoVideoViewParams.bottomMargin = marginNextRow;
        }
        RelativeLayout.LayoutParams textViewParams = (RelativeLayout.LayoutParams) mRecordView.getLayoutParams();
        if (textViewParams == null) {
            textViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            textViewParams.bottomMargin = marginNextRow;
        }
        // Photo and video sits to the left of mLeftTv and the record entry to the right of
        // mRightTv.
        photoVideoViewParams.addRule(RelativeLayout.LEFT_OF, mLeftTv.getId());
        textViewParams.addRule(RelativeLayout.RIGHT_OF, mRightTv.getId());
        
        // Setting the params again is what makes the added rules take effect in the next layout
        // pass.
        mPhotoVideoView.setLayoutParams(photoVideoViewParams);
        mRecordView.setLayoutParams(textViewParams);
    }
    
    @Override
    protected void setItemVisible(boolean visible) {
        if (mPhotoVideoView == null || mTakePhotosView == null || mRecordView == null){
            return;
        }
        // GONE rather than INVISIBLE, so hidden entries take no space.
        mPhotoVideoView.setVisibility(visible ? View.VISIBLE : View.GONE);
        mTakePhotosView.setVisibility(visible ? View.VISIBLE : View.GONE);
        mRecordView.setVisibility(visible ? View.VISIBLE : View.GONE);
        mPgntWeightView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
    
    public void showActionBar() {
        // Setting mZoomType back to 0 lets onTouch act on presses again.
        mZoomType = 0;
        mIsShow = true;
        this.setVisibility(View.VISIBLE);
        setItemVisible(true);
        // Clears any animation still running on the bar, so the background jump-in starts fresh.
        this.clearAnimation();
        
        this.startAnimation(mBgAnimationIn);
        mPhotoVideoView.startAnimation(mAnimationIn);
        // If the current banner is in the ad close list, its picture is cleared before the ad view
        // animates in.
        if (mAdBanner != null && BTEngine.singleton().getAdCloseHelper().isInAdCloseList(mAdBanner)){
            addActAdView.setAdPic(null);
        }
        addActAdView.startAnimation(mHeadInAnimation);
        mTakePhotosView.startAnimation(mAnimationIn2);
        mRecordView.startAnimation(mAnimationIn3);
        // The weight entry shares mAnimationIn with photo and video, so the two start together
        // with no offset.
        mPgntWeightView.startAnimation(mAnimationIn);
    }

    public void startFadeAndDown() {
        mPhotoVideoView.startAnimation(mAnimationOut3);
        mTakePhotosView.startAnimation(mAnimationOut2);
        mRecordView.startAnimation(mAnimationOut);
        addActAdView.startAnimation(mHeadOutAnimation);
        mPgntWeightView.startAnimation(mAnimationOut3);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only ACTION_DOWN triggers anything, but every event is still consumed by the final
        // return.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (mZoomType != 0) {
                // 正在动画进行中，不进行其他动作
                return true;
            }

            // Each icon sets its own zoom type, zooms its container out and the other three in;
            // for example, pressing mTakePhotosIv sets 4, zooms out mTakePhotosView and zooms in
            // photo and video, record and weight.
            if (v.equals(mBgIv)) {
                // A background press plays the out animations for every entry and the ad view.
                mZoomType = 6;
                startFadeAndDown();
            } else if (v.equals(mPhotoVideoIv)) {
                mZoomType = 3;
                startZoomOut(mPhotoVideoView);
                startZoomIn(mRecordView);
                startZoomIn(mTakePhotosView);
                startZoomIn(mPgntWeightView);
            } else if (v.equals(mTakePhotosIv)) {
                mZoomType = 4;
                startZoomOut(mTakePhotosView);
                startZoomIn(mPhotoVideoView);
                startZoomIn(mRecordView);
                startZoomIn(mPgntWeightView);
            } else if (v.equals(mRecordIv)) {
                mZoomType = 5;
                startZoomOut(mRecordView);
                startZoomIn(mPhotoVideoView);
                startZoomIn(mTakePhotosView);
                startZoomIn(mPgntWeightView);
            } else if (v.equals(mPgntWeightIv)) {
                mZoomType = 14;
                startZoomOut(mPgntWeightView);
                startZoomIn(mPhotoVideoView);
                startZoomIn(mRecordView);
                startZoomIn(mTakePhotosView);
            }
        }
        return true;
    }
}
