/*
 * Builds and runs a full-screen timeline action menu that offers seven entries (photo/video, take
 * photos, audio, text, first, growth, bbstory) over a touchable background. It inflates the layout
 * once, and each showActionBar call re-places the grid cells, restarts the staggered entry
 * animations and refreshes each entry's corner label. The first touch sets mZoomType to a nonzero
 * code, plays zoom animations and ignores later touches until the next showActionBar resets the
 * code to 0. On API levels below 21 the bbstory entry is taken out of the grid and the remaining
 * cells are moved to close the gap.
 */
package com.dw.btime.view;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.Space;
import android.widget.TextView;

import androidx.gridlayout.widget.GridLayout;
import androidx.gridlayout.widget.GridLayout.Spec;

import com.dw.btime.R;
import com.dw.btime.base_library.utils.BTScreenUtils;
import com.dw.btime.dto.timelinetip.TimelineMenuCornerMark;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.BtTimeLineUtils;

/**
 * Every entry icon and the background share this view as their touch listener. All touch handling
 * therefore runs through onTouch, which tells the sources apart by reference.
 */
public class AddactiTimelineActionView extends AddActiActionBaseView implements View.OnTouchListener {
    private GridLayout gridLayout;
    private ImageView audioIv;
    private View audioView;
    private View firstView;
    private ImageView firstIv;
    private View growthView;
    private ImageView growthIv;
    private View bbstoryView;
    private ImageView bbstoryIv;

    /**
     * Trailing empty grid cell whose height is set once in dispatchZoomClick to pad the bottom of
     * the menu.
     */
    private Space bottomSpace;

    /**
     * Corner-label views, one per entry, filled by showMask through bindMask with the matching
     * MASK_TYPE_* code.
     */
    private TextView photoVideoMaskTv;
    private TextView takePhotosMaskTv;
    private TextView audioMaskTv;
    private TextView textMaskTv;
    private TextView firstMaskTv;
    private TextView growthMaskTv;
    private TextView bbstoryMaskTv;

    private OnDismissListener dismissListener;

    public AddactiTimelineActionView(Context context) {
        this(context, null);
    }

    public AddactiTimelineActionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // All child lookups happen here, so every view field is bound before the first
        // showActionBar.
        dispatchZoomClick();
    }

    public void setOnDismissListener(OnDismissListener listener) {
        dismissListener = listener;
    }

    /**
     * Fourth copy of the shared entry animation, started 150 ms late, so four entries can animate
     * with four different delays.
     */
    private Animation recordAnimIn;

    /**
     * False only below API 21. It decides whether the bbstory entry exists in the grid, which
     * layout arrangeGridLayout uses and which delays startItemAnimations gives out.
     */
    private boolean animSupported = true;

    /**
     * Inflates the layout into this view, then binds the base-class and local views and wires
     * touch listeners on the background and the seven icons. It also sizes the bottom spacer.
     */
    private void dispatchZoomClick() {
        LayoutInflater.from(getContext()).inflate(R.layout.add_act_timeline_action_view_bbstory, this, true);
        // The menu stays gone until showActionBar makes it visible.
        BTViewUtils.setViewGone(this);
        gridLayout = findViewById(R.id.grid_timeline_action_view);
        mBgIv = findViewById(R.id.iv_bg);
        mBgIv.setOnTouchListener(this);

        mPhotoVideoView = findViewById(R.id.view_photo_and_video);
        mPhotoVideoIv = mPhotoVideoView.findViewById(R.id.iv_photo_and_video);
        mPhotoVideoIv.setOnTouchListener(this);

        mTakePhotosView = findViewById(R.id.view_take_photos);
        mTakePhotosIv = mTakePhotosView.findViewById(R.id.iv_take_photos);
        mTakePhotosIv.setOnTouchListener(this);

        mRecordView = findViewById(R.id.view_text);
        mRecordIv = mRecordView.findViewById(R.id.iv_text);
        mRecordTv = mRecordView.findViewById(R.id.tv_text);
        mRecordIv.setOnTouchListener(this);

        firstView = findViewById(R.id.view_first);
        firstIv = firstView.findViewById(R.id.iv_first);
        firstIv.setOnTouchListener(this);

        growthView = findViewById(R.id.view_grouth);
        growthIv = growthView.findViewById(R.id.iv_grouth);
        growthIv.setOnTouchListener(this);

        audioView = findViewById(R.id.view_audio);
        audioIv = audioView.findViewById(R.id.iv_audio);
        audioIv.setOnTouchListener(this);

        bbstoryView = findViewById(R.id.view_bbstory);
        bbstoryIv = findViewById(R.id.iv_bbstory);
        bbstoryIv.setOnTouchListener(this);

        // Evaluated before the first showActionBar, which is where arrangeGridLayout reads the
        // flag.
        if (Build.VERSION.SDK_INT < 21) {
            animSupported = false;
        }
        addActAdView = findViewById(R.id.view_add_act_ad);
        bottomSpace = findViewById(R.id.space_bottom);
        // The spacer is a GridLayout child, so its params can be cast to GridLayout.LayoutParams
        // to change only the height.
        GridLayout.LayoutParams params = (GridLayout.LayoutParams) bottomSpace.getLayoutParams();
        // Tall screens get 180 dp of bottom padding and others get 100 dp, converted to pixels for
        // the current density.
        if (BTScreenUtils.isScreenBig18To9(bottomSpace.getContext())) {//适配异形屏
            params.height = BTScreenUtils.dp2px(bottomSpace.getContext(), 180);
        } else {
            params.height = BTScreenUtils.dp2px(bottomSpace.getContext(), 100);
        }
        bottomSpace.setLayoutParams(params);
        photoVideoMaskTv = findViewById(R.id.tv_photo_and_video_mask);
        takePhotosMaskTv = findViewById(R.id.tv_take_photos_mask);
        audioMaskTv = findViewById(R.id.tv_audio_mask);
        textMaskTv = findViewById(R.id.tv_text_mask);
        firstMaskTv = findViewById(R.id.tv_first_mask);
        growthMaskTv = findViewById(R.id.tv_growth_mask);
        bbstoryMaskTv = findViewById(R.id.tv_bbstory_mask);
    }

    /**
     * Sets the row and column specs for the text, first, growth and bbstory cells, using
     * spec(start, size, weight) with column weight 1 so cells share row width equally. With
     * bbstory present, text sits at row 1 column 3 and row 2 holds first, growth and bbstory in
     * columns 0 to 2. Without bbstory, text, first and growth fill row 2 columns 0 to 2.
     */
    private void arrangeGridLayout() {
        // Removing first makes repeat calls harmless. Adding a view that already has a parent
        // would throw, and without the removal a second showActionBar would do exactly that.
        gridLayout.removeView(bbstoryView);
        if (animSupported) {
            gridLayout.addView(bbstoryView);
        }
        if (animSupported) {
            GridLayout.LayoutParams recordViewParams = (GridLayout.LayoutParams) mRecordView.getLayoutParams();
            Spec recordRowsSpec = GridLayout.spec(1, 1, 0f);
            Spec recordColsSpec = GridLayout.spec(3, 1, 1f);

            recordViewParams.rowSpec = recordRowsSpec;
            recordViewParams.columnSpec = recordColsSpec;
            mRecordView.setLayoutParams(recordViewParams);

            GridLayout.LayoutParams firstViewParams = (GridLayout.LayoutParams) firstView.getLayoutParams();
            Spec firstRowsSpec = GridLayout.spec(2, 1, 0f);
            Spec firstColsSpec = GridLayout.spec(0, 1, 1f);

            firstViewParams.rowSpec = firstRowsSpec;
            firstViewParams.columnSpec = firstColsSpec;
            firstView.setLayoutParams(firstViewParams);

            GridLayout.LayoutParams growthViewParams = (GridLayout.LayoutParams) growthView.getLayoutParams();
            Spec growthRowsSpec = GridLayout.spec(2, 1, 0f);
            Spec growthColsSpec = GridLayout.spec(1, 1, 1f);

            growthViewParams.rowSpec = growthRowsSpec;
            growthViewParams.columnSpec = growthColsSpec;
            growthView.setLayoutParams(growthViewParams);


            GridLayout.LayoutParams bbstoryViewParams = (GridLayout.LayoutParams) bbstoryView.getLayoutParams();
            Spec bbstoryRowsSpec = GridLayout.spec(2, 1, 0f);
            Spec bbstoryColsSpec = GridLayout.spec(2, 1, 1f);

            bbstoryViewParams.rowSpec = bbstoryRowsSpec;
            bbstoryViewParams.columnSpec = bbstoryColsSpec;
            bbstoryView.setLayoutParams(bbstoryViewParams);
        } else {
            GridLayout.LayoutParams recordViewParams = (GridLayout.LayoutParams) mRecordView.getLayoutParams();
            Spec recordRowsSpec = GridLayout.spec(2, 1, 0f);
            Spec recordColsSpec = GridLayout.spec(0, 1, 1f);

            recordViewParams.rowSpec = recordRowsSpec;
            recordViewParams.columnSpec = recordColsSpec;
            mRecordView.setLayoutParams(recordViewParams);

            GridLayout.LayoutParams firstViewParams = (GridLayout.LayoutParams) firstView.getLayoutParams();
            Spec firstRowsSpec = GridLayout.spec(2, 1, 0f);
            Spec firstColsSpec = GridLayout.spec(1, 1, 1f);

            firstViewParams.rowSpec = firstRowsSpec;
            firstViewParams.columnSpec = firstColsSpec;
            firstView.setLayoutParams(firstViewParams);

            GridLayout.LayoutParams growthViewParams = (GridLayout.LayoutParams) growthView.getLayoutParams();
            Spec growthRowsSpec = GridLayout.spec(2, 1, 0f);
            Spec growthColsSpec = GridLayout.spec(2, 1, 1f);

            growthViewParams.rowSpec = growthRowsSpec;
            growthViewParams.columnSpec = growthColsSpec;
            growthView.setLayoutParams(growthViewParams);
        }
    }

    @Override
    protected void initInAnim(Context context) {
        mAnimationIn = AnimationUtils.loadAnimation(context, R.anim.timeline_jump_in_six_animset);
        mAnimationIn2 = AnimationUtils.loadAnimation(context, R.anim.timeline_jump_in_six_animset);
        mAnimationIn2.setStartOffset(50);
        mAnimationIn3 = AnimationUtils.loadAnimation(context, R.anim.timeline_jump_in_six_animset);
        mAnimationIn3.setStartOffset(100);

        recordAnimIn = AnimationUtils.loadAnimation(context, R.anim.timeline_jump_in_six_animset);
        recordAnimIn.setStartOffset(150);
    }

    /**
     * Opens the menu. It re-places the grid cells, marks the view shown, makes the items visible,
     * plays the background and entry animations, and then binds the corner labels.
     */
    public void showActionBar() {
        // Runs before the items become visible, so the first layout pass already uses the arranged
        // positions.
        arrangeGridLayout();
        // Clears the lock that onTouch sets, so the reopened menu accepts a touch again.
        mZoomType = 0;
        setVisibility(VISIBLE);
        mIsShow = true;
        setItemVisible(true);
        // Cancels any exit or zoom animation still running on this view before the entry animation
        // starts.
        clearAnimation();
        startAnimation(mBgAnimationIn);
        mPhotoVideoView.startAnimation(mAnimationIn);
        // A banner that sits in the engine's close list has its picture cleared before the ad view
        // animates in.
        if (mAdBanner != null && BTEngine.singleton().getAdCloseHelper().isInAdCloseList(mAdBanner)) {
            addActAdView.setAdPic(null);
        }
        if (addActAdView != null) {
            addActAdView.startAnimation(mHeadInAnimation);
        }
        mTakePhotosView.startAnimation(mAnimationIn2);

        audioView.startAnimation(mAnimationIn3);
        startItemAnimations();

        showMask();
    }

    /**
     * Gives the remaining entries their delays. With bbstory, text gets 150 ms, first 0, growth 50
     * and bbstory 100. Without it, text gets 50, first 100 and growth 150, so the cells still
     * appear one after another.
     */
    private void startItemAnimations() {
        if (animSupported) {
            mRecordView.startAnimation(recordAnimIn);
            firstView.startAnimation(mAnimationIn);
            growthView.startAnimation(mAnimationIn2);
            bbstoryView.startAnimation(mAnimationIn3);
        } else {
            mRecordView.startAnimation(mAnimationIn2);
            firstView.startAnimation(mAnimationIn3);
            growthView.startAnimation(recordAnimIn);
        }
    }

    //设置标签
    private static final int MASK_TYPE_PHOTOVIDEO = 1;
    private static final int MASK_TYPE_TAKEPHOTO = 2;
    private static final int MASK_TYPE_AUDIO = 3;
    private static final int MASK_TYPE_TEXT = 4;
    private static final int MASK_TYPE_FIRST = 5;
    private static final int MASK_TYPE_GROWTH = 6;
    private static final int MASK_TYPE_BBSTORY = 7;

    /**
     * Binds all seven corner labels using the MASK_TYPE_* codes 1 to 7, one code per entry.
     */
    public void showMask() {
        this.bindMask(photoVideoMaskTv, MASK_TYPE_PHOTOVIDEO);
        this.bindMask(takePhotosMaskTv, MASK_TYPE_TAKEPHOTO);
        this.bindMask(audioMaskTv, MASK_TYPE_AUDIO);
        this.bindMask(textMaskTv, MASK_TYPE_TEXT);
        this.bindMask(firstMaskTv, MASK_TYPE_FIRST);
        this.bindMask(growthMaskTv, MASK_TYPE_GROWTH);
        this.bindMask(bbstoryMaskTv, MASK_TYPE_BBSTORY);
    }

    /**
     * Shows the label only when BtTimeLineUtils reports a mark for this type. The text comes from
     * the mark's title, and the mark id is stored as a view tag so onTouch can pass the view to
     * addTimelineMenuCornerIdsByType.
     */
    private void bindMask(TextView textView, int type) {
        if (BtTimeLineUtils.isMaskShow(type)) {
            // The null check sits inside the show branch, so a missing label is skipped without
            // touching the utility data.
            if (textView == null) {
                return;
            }
            BTViewUtils.setViewVisible(textView);
            TimelineMenuCornerMark textMaskData = BtTimeLineUtils.getMenuMaskByType(type);
            if (textMaskData != null) {
                textView.setText(textMaskData.getTitle());
                if (textMaskData.getCornerMarkId() != null) {
                    // The tag is set only when an id exists, so a label can keep a tag from an
                    // earlier bind.
                    textView.setTag(R.id.timeline_menu_corner_mask, textMaskData.getCornerMarkId());
                }
            }
        } else {
            BTViewUtils.setViewGone(textView);
        }
    }

    /**
     * Exit animation for a background touch. Entries use the three out-animations in a reversed
     * stagger: photo/video and text use mAnimationOut3, take photos and first use mAnimationOut2,
     * and the rest use mAnimationOut.
     */
    public void startFadeAndDown() {
        mPhotoVideoView.startAnimation(mAnimationOut3);
        mTakePhotosView.startAnimation(mAnimationOut2);
        audioView.startAnimation(mAnimationOut);
        mRecordView.startAnimation(mAnimationOut3);
        firstView.startAnimation(mAnimationOut2);
        growthView.startAnimation(mAnimationOut);
        bbstoryView.startAnimation(mAnimationOut);
        if (addActAdView != null) {
            addActAdView.startAnimation(mHeadOutAnimation);
        }
    }

    /**
     * Reacts only to ACTION_DOWN and returns true for every event, so all touches on the
     * background and icons are consumed. A background touch sets code 6 and fades everything down.
     * An icon touch sets codes 3, 4, 5, 7, 8, 9 or 10 (photo/video, take photos, text, audio,
     * first, growth, bbstory), zooms that entry out and the other six in, then records the entry's
     * corner label.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Once a choice is made, further touches are swallowed until showActionBar resets
            // mZoomType to 0.
            if (mZoomType != 0) {
                return true;
            }
            if (v.equals(mBgIv)) {
                mZoomType = 6;
                startFadeAndDown();
            } else if (v.equals(mPhotoVideoIv)) {
                mZoomType = 3;
                startZoomOut(mPhotoVideoView);
                startZoomIn(audioView);
                startZoomIn(mTakePhotosView);
                startZoomIn(mRecordView);
                startZoomIn(firstView);
                startZoomIn(growthView);
                startZoomIn(bbstoryView);
                // The label view goes in rather than an id, so whatever tag bindMask stored on it
                // is what the utility sees.
                BtTimeLineUtils.addTimelineMenuCornerIdsByType(photoVideoMaskTv);
            } else if (v.equals(mTakePhotosIv)) {
                mZoomType = 4;
                startZoomOut(mTakePhotosView);
                startZoomIn(mPhotoVideoView);
                startZoomIn(audioView);
                startZoomIn(mRecordView);
                startZoomIn(firstView);
                startZoomIn(growthView);
                startZoomIn(bbstoryView);
                BtTimeLineUtils.addTimelineMenuCornerIdsByType(takePhotosMaskTv);
            } else if (v.equals(mRecordIv)) {
                mZoomType = 5;
                startZoomOut(mRecordView);
                startZoomIn(mPhotoVideoView);
                startZoomIn(mTakePhotosView);
                startZoomIn(audioView);
                startZoomIn(firstView);
                startZoomIn(growthView);
                startZoomIn(bbstoryView);
                BtTimeLineUtils.addTimelineMenuCornerIdsByType(textMaskTv);
            } else if (v.equals(audioIv)) {
                mZoomType = 7;
                startZoomOut(audioView);
                startZoomIn(mPhotoVideoView);
                startZoomIn(mTakePhotosView);
                startZoomIn(mRecordView);
                startZoomIn(firstView);
                startZoomIn(growthView);
                startZoomIn(bbstoryView);
                BtTimeLineUtils.addTimelineMenuCornerIdsByType(audioMaskTv);
            } else if (v.equals(firstIv)) {
                mZoomType = 8;
                startZoomOut(firstView);
                startZoomIn(mPhotoVideoView);
                startZoomIn(mTakePhotosView);
                startZoomIn(audioView);
                startZoomIn(mRecordView);
                startZoomIn(growthView);
                startZoomIn(bbstoryView);
                BtTimeLineUtils.addTimelineMenuCornerIdsByType(firstMaskTv);
            } else if (v.equals(growthIv)) {
                mZoomType = 9;
                startZoomOut(growthView);
                startZoomIn(mPhotoVideoView);
                startZoomIn(mTakePhotosView);
                startZoomIn(audioView);
                startZoomIn(mRecordView);
                startZoomIn(firstView);
                startZoomIn(bbstoryView);
                BtTimeLineUtils.addTimelineMenuCornerIdsByType(growthMaskTv);
            } else if (v.equals(bbstoryIv)) {
                mZoomType = 10;
                startZoomOut(bbstoryView);
                startZoomIn(mPhotoVideoView);
                startZoomIn(mTakePhotosView);
                startZoomIn(audioView);
                startZoomIn(mRecordView);
                startZoomIn(firstView);
                startZoomIn(growthView);
                BtTimeLineUtils.addTimelineMenuCornerIdsByType(bbstoryMaskTv);
            }
        }
        return true;
    }

    /**
     * Returns early while any entry view is still unbound. Otherwise it shows or hides all seven
     * entries together.
     */
    @Override
    protected void setItemVisible(boolean isVisible) {
        if (mPhotoVideoView == null || mTakePhotosView == null || mRecordView == null
                || audioView == null || firstView == null || growthView == null || bbstoryView == null) {
            return;
        }
        mPhotoVideoView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        mTakePhotosView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        audioView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        mRecordView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        firstView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        growthView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        // Without animation support, bbstory stays gone even when the others are shown, matching
        // its removal from the grid.
        bbstoryView.setVisibility((isVisible && animSupported) ? View.VISIBLE : View.GONE);
    }

    /**
     * Forwards the hide to the optional dismiss listener and does nothing when none is set.
     */
    @Override
    protected void onActionViewHide() {
        if (dismissListener != null) {
            dismissListener.onDismiss();
        }
    }
}
