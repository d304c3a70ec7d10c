/*
 * Builds a pop-up action bar with six entries (photo, video, audio, notice, praise and homework)
 * over a tappable background and an optional icon, inflated into this view and hidden at first.
 * The view is the touch listener for the background and every entry icon. The notice, praise and
 * work flags are shared state: their setters show or hide the entry right away, and
 * setItemVisible, showActionBar and startFadeAndDown read them again, so an entry that was turned
 * off stays hidden and is not animated. mZoomType works as a gate: showActionBar sets it to 0, and
 * any nonzero value blocks later presses. startFadeAndDown also tells an optional dismiss
 * listener.
 */
package com.dw.btime.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.dw.btime.R;
import com.dw.btime.util.BTViewUtils;

public class AddactiLitClassActionView extends AddActiActionBaseView implements View.OnTouchListener{
    private ImageView mAudioIv;
    private ImageView mNoticeIv;
    private ImageView mPraiseIv;
    private ImageView mWorkIv;
    private View mAudioView;
    private View mHomeworkView;
    private View mNoticeView;
    private View mPraiseView;
    private ImageView mIconIv;
    private Animation mHomeworkAnimationIn;
    /**
     * Set through setOnDismissListener; when it is null, startFadeAndDown simply skips the
     * callback.
     */
    private AddActiActionBaseView.OnDismissListener mDismissListener;

    /**
     * All three flags start out true, so notice, praise and homework show until a setter turns
     * them off.
     */
    private boolean mNoticeVisible = true;
    private boolean mPraiseVisible = true;
    private boolean mWorkVisible = true;

    public AddactiLitClassActionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Lookup runs in the constructor, so the view fields are ready before showActionBar or
        // onTouch.
        dispatchZoomClick();
    }

    public AddactiLitClassActionView(Context context) {
        this(context, null);
    }

    private void dispatchZoomClick() {
        // Attaching to this view makes the layout's children its own, and the bar stays hidden
        // until showActionBar.
        LayoutInflater.from(getContext()).inflate(R.layout.add_act_litclass_action_view, this, true);
        BTViewUtils.setViewGone(this);

        mBgIv = (ImageView) findViewById(R.id.iv_bg);
        mBgIv.setOnTouchListener(this);

        mPhotoView = findViewById(R.id.view_photo);
        mPhotoIv = (ImageView) mPhotoView.findViewById(R.id.iv_photo);
        mPhotoIv.setOnTouchListener(this);

        mVideoView = findViewById(R.id.view_video);
        mVideoIv = (ImageView) mVideoView.findViewById(R.id.iv_video);
        mVideoIv.setOnTouchListener(this);

        mAudioView = findViewById(R.id.view_audio);
        mAudioIv = (ImageView) mAudioView.findViewById(R.id.iv_audio);
        mAudioIv.setOnTouchListener(this);

        mNoticeView = findViewById(R.id.view_notice);
        mNoticeIv = (ImageView) mNoticeView.findViewById(R.id.iv_notice);
        mNoticeIv.setOnTouchListener(this);

        mPraiseView = findViewById(R.id.view_praise);
        mPraiseIv = (ImageView) mPraiseView.findViewById(R.id.iv_praise);
        mPraiseIv.setOnTouchListener(this);

        mAudioView = findViewById(R.id.view_audio);
        mAudioIv = (ImageView) mAudioView.findViewById(R.id.iv_audio);
        mAudioIv.setOnTouchListener(this);

        mHomeworkView = findViewById(R.id.view_homework);
        // The work icon is looked up from the whole tree, not from inside mHomeworkView.
        mWorkIv = (ImageView) findViewById(R.id.iv_work);
        mWorkIv.setOnTouchListener(this);
        
        // mIconIv is null-checked everywhere it is animated, so the bar still works if the layout
        // has no such view.
        mIconIv = (ImageView) findViewById(R.id.icon);
    }

    @Override
    protected void initInAnim(Context context) {
        // Four copies of the six-entry animation with offsets of 0, 50, 100 and 150 ms; separate
        // objects are needed because each holds its own offset.
        mAnimationIn = AnimationUtils.loadAnimation(context, R.anim.timeline_jump_in_six_animset);
        mAnimationIn2 = AnimationUtils.loadAnimation(context, R.anim.timeline_jump_in_six_animset);
        mAnimationIn2.setStartOffset(50);
        mAnimationIn3 = AnimationUtils.loadAnimation(context, R.anim.timeline_jump_in_six_animset);
        mAnimationIn3.setStartOffset(100);
        mHomeworkAnimationIn = AnimationUtils.loadAnimation(context, R.anim.timeline_jump_in_six_animset);
        mHomeworkAnimationIn.setStartOffset(150);
    }

    public void setOnDismissListener(AddActiActionBaseView.OnDismissListener listener) {
        mDismissListener = listener;
    }

    public void showActionBar() {
        mZoomType = 0;
        this.setVisibility(View.VISIBLE);
        mIsShow = true;
        // setItemVisible(true) still leaves any entry whose flag is false GONE.
        setItemVisible(true);
        clearAnimation();
        startAnimation(mBgAnimationIn);

        if (mIconIv != null){
            mIconIv.startAnimation(mHeadInAnimation);
        }

        // Photo starts at 0 ms and video at 50, then audio at 100; notice shares video's 50 ms
        // instance, praise shares audio's 100 ms one, and homework comes last at 150.
        mPhotoView.startAnimation(mAnimationIn);
        mVideoView.startAnimation(mAnimationIn2);
        mAudioView.startAnimation(mAnimationIn3);
        // Entries turned off by their flag are not animated.
        if (mNoticeVisible){
            mNoticeView.startAnimation(mAnimationIn2);
        }
        if (mPraiseVisible){
            mPraiseView.startAnimation(mAnimationIn3);
        }

        if (mWorkVisible){
            mHomeworkView.startAnimation(mHomeworkAnimationIn);
        }
    }

    public void startFadeAndDown() {
        // Each visible entry gets an out animation, and the optional ones are skipped again when
        // their flags are false.
        mPhotoView.startAnimation(mAnimationOut3);
        mVideoView.startAnimation(mAnimationOut2);
        mAudioView.startAnimation(mAnimationOut);

        if (mNoticeVisible){
            mNoticeView.startAnimation(mAnimationOut2);
        }
        if (mPraiseVisible){
            mPraiseView.startAnimation(mAnimationOut);
        }

        if (mWorkVisible){
            mHomeworkView.startAnimation(mAnimationOut);
        }

        if (mIconIv != null){
            mIconIv.startAnimation(mHeadOutAnimation);
        }

        // The listener fires as soon as the out animations have started, not when they finish.
        if (mDismissListener != null){
            mDismissListener.onDismiss();
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {

            // A nonzero zoom type means an earlier press is still being handled, so this press is
            // swallowed.
            if (mZoomType != 0) {
                // 正在动画进行中，不进行其他动作
                return true;
            }

            // Background press: type 6, then fade-and-down, which also calls the dismiss listener.
            if (v.equals(mBgIv)) {
                mZoomType = 6;
                startFadeAndDown();
            } else if (v.equals(mPhotoIv)) {
                // Each entry icon sets its own zoom type, zooms its container out and the other
                // five in; for example, pressing mNoticeIv sets 11, zooms out mNoticeView and
                // zooms in photo, video, audio, praise and homework.
                mZoomType = 1;
                startZoomOut(mPhotoView);
                startZoomIn(mAudioView);
                startZoomIn(mVideoView);
                startZoomIn(mNoticeView);
                startZoomIn(mPraiseView);
                startZoomIn(mHomeworkView);
            } else if (v.equals(mVideoIv)) {
                mZoomType = 2;
                startZoomOut(mVideoView);
                startZoomIn(mPhotoView);
                startZoomIn(mAudioView);
                startZoomIn(mNoticeView);
                startZoomIn(mPraiseView);
                startZoomIn(mHomeworkView);
            } else if (v.equals(mAudioIv)) {
                mZoomType = 7;
                startZoomOut(mAudioView);
                startZoomIn(mPhotoView);
                startZoomIn(mVideoView);
                startZoomIn(mNoticeView);
                startZoomIn(mPraiseView);
                startZoomIn(mHomeworkView);
            } else if (v.equals(mNoticeIv)) {
                mZoomType = 11;
                startZoomOut(mNoticeView);
                startZoomIn(mPhotoView);
                startZoomIn(mVideoView);
                startZoomIn(mAudioView);
                startZoomIn(mPraiseView);
                startZoomIn(mHomeworkView);
            } else if (v.equals(mPraiseIv)) {
                mZoomType = 12;
                startZoomOut(mPraiseView);
                startZoomIn(mPhotoView);
                startZoomIn(mVideoView);
                startZoomIn(mAudioView);
                startZoomIn(mNoticeView);
                startZoomIn(mHomeworkView);
            } else if (v.equals(mWorkIv)) {
                mZoomType = 13;
                startZoomOut(mHomeworkView);
                startZoomIn(mPhotoView);
                startZoomIn(mVideoView);
                startZoomIn(mAudioView);
                startZoomIn(mNoticeView);
                startZoomIn(mPraiseView);
            }
        }
        // Every event is consumed, whether or not it was ACTION_DOWN.
        return true;
    }
    
    @Override
    protected void setItemVisible(boolean visible) {
        // If any of the six containers is missing, no visibility changes.
        if (mPhotoView == null || mVideoView == null || mAudioView == null || mNoticeView == null
                || mPraiseView == null || mHomeworkView == null){
            return;
        }
        mPhotoView.setVisibility(visible ? View.VISIBLE : View.GONE);
        mVideoView.setVisibility(visible ? View.VISIBLE : View.GONE);
        mAudioView.setVisibility(visible ? View.VISIBLE : View.GONE);
        // Each optional entry needs both the argument and its flag; with mPraiseVisible false,
        // setItemVisible(true) leaves praise GONE.
        mNoticeView.setVisibility(visible && mNoticeVisible ? View.VISIBLE : View.GONE);
        mPraiseView.setVisibility(visible && mPraiseVisible ? View.VISIBLE : View.GONE);
        mHomeworkView.setVisibility(visible && mWorkVisible ? View.VISIBLE : View.GONE);
    }

    /**
     * The flag is stored before the view changes, so later calls to showActionBar and
     * setItemVisible keep honoring it.
     */
    public void setNoticeViewVisible(boolean visible){
        mNoticeVisible = visible;
        if (mNoticeVisible){
            BTViewUtils.setViewVisible(mNoticeView);
        }else{
            BTViewUtils.setViewGone(mNoticeView);
        }
    }

    public void setPraiseViewVisible(boolean visible){
        mPraiseVisible = visible;
        if (mPraiseVisible){
            BTViewUtils.setViewVisible(mPraiseView);
        }else{
            BTViewUtils.setViewGone(mPraiseView);
        }
    }

    public void setWorkViewVisible(boolean visible){
        mWorkVisible = visible;
        if (mWorkVisible){
            BTViewUtils.setViewVisible(mHomeworkView);
        }else{
            BTViewUtils.setViewGone(mHomeworkView);
        }
    }
}
