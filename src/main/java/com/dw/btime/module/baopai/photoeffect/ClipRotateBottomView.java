/*
 * Drives a vertical bottom panel with two tabs, rotate and clip, and turns taps on it into
 * callbacks on a single listener. Tapping a tab header checks that tab's text, shows its underline
 * and its button bar, hides the other tab's, and then tells the listener which tab is active. The
 * flip and rotate-90 buttons of the rotate bar, and the close and confirm buttons, only forward
 * their events. Each clip ratio button first updates the ratio icons through checkClipType and
 * then reports its CROP_RATIO constant. Every callback is skipped while no listener is set.
 */
package com.dw.btime.module.baopai.photoeffect;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;

import com.dw.btime.module.baopai.R;
import com.dw.btime.module.baopai.utils.BPConstants;
import com.dw.btime.module.baopai.widget.CheckedImageView;
import com.dw.core.utils.ViewUtils;

public class ClipRotateBottomView extends LinearLayout implements View.OnClickListener {

    /**
     * Checked state of the two tab texts marks the active tab; isClipChecked reads clipNavText.
     */
    private CheckedTextView rotateNavText;
    private CheckedTextView clipNavText;

    //旋转的tab
    private View rotateBar;
    /**
     * Shown only while the clip tab is active; rotateBar is shown in the opposite case.
     */
    private View clipBar;
    private View clipNavLine;
    private View rotateNavLine;
    private View verticalFlipView;
    private View horizontalFlipView;
    private View rotate90DegreeView;

    //裁剪的tab
    private CheckedImageView clipOriginalImage;
    private CheckedImageView clipFreeImage;
    private CheckedImageView clipOneToOneImage;
    private CheckedImageView clipThreeToFourImage;
    private CheckedImageView clipFourToThreeImage;
    private CheckedImageView clipNineToSixteenImage;
    private CheckedImageView clipSixteenToNineImage;

    /**
     * May be null; every use in onClick checks it first, so clicks before
     * setOnClipRotateClickListener change only the view state.
     */
    private OnClipRotateClickListener clipRotateClickListener;


    /**
     * Both shorter constructors chain down to the three-argument one, so the layout is always
     * inflated and wired.
     */
    public ClipRotateBottomView(Context context) {
        this(context, null);
    }

    public ClipRotateBottomView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ClipRotateBottomView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Attaches the layout's children to this view; initViews relies on this, because
        // findViewById has nothing to find before it.
        inflate(getContext(), R.layout.bottom_clip_rotate, this);
        setOrientation(LinearLayout.VERTICAL);
        initViews();
    }

    private void initViews() {
        rotateNavText = findViewById(R.id.ck_tv_rotate_nav);
        clipNavText = findViewById(R.id.ck_tv_clip_nav);

        rotateBar = findViewById(R.id.layout_bar_rotate);
        clipBar = findViewById(R.id.layout_bar_clip);
        clipNavLine = findViewById(R.id.img_clip_nav_line);
        rotateNavLine = findViewById(R.id.img_rotate_nav_line);

        verticalFlipView = findViewById(R.id.tv_bar_vertical_flip);
        horizontalFlipView = findViewById(R.id.tv_bar_horizontal_flip);
        rotate90DegreeView = findViewById(R.id.tv_bar_rotate_90_degree);

        clipOriginalImage = findViewById(R.id.img_clip_original);
        clipFreeImage = findViewById(R.id.img_clip_free);
        clipOneToOneImage = findViewById(R.id.img_clip_1_1);
        clipThreeToFourImage = findViewById(R.id.img_clip_3_4);
        clipFourToThreeImage = findViewById(R.id.img_clip_4_3);
        clipNineToSixteenImage = findViewById(R.id.img_clip_9_16);
        clipSixteenToNineImage = findViewById(R.id.img_clip_16_9);

        findViewById(R.id.view_rotate_nav).setOnClickListener(this);
        findViewById(R.id.view_clip_nav).setOnClickListener(this);
        // The flip and rotate-90 buttons get a listener built by
        // ViewUtils.createInternalClickListener from this view and 200L, while the other buttons
        // use this view directly.
        verticalFlipView.setOnClickListener(ViewUtils.createInternalClickListener(this, 200L));
        horizontalFlipView.setOnClickListener(ViewUtils.createInternalClickListener(this, 200L));
        rotate90DegreeView.setOnClickListener(ViewUtils.createInternalClickListener(this, 200L));

        clipOriginalImage.setOnClickListener(this);
        clipFreeImage.setOnClickListener(this);
        clipOneToOneImage.setOnClickListener(this);
        clipThreeToFourImage.setOnClickListener(this);
        clipFourToThreeImage.setOnClickListener(this);
        clipNineToSixteenImage.setOnClickListener(this);
        clipSixteenToNineImage.setOnClickListener(this);

        // Close and confirm have no fields because only their ids are needed in onClick.
        findViewById(R.id.img_bar_close).setOnClickListener(this);
        findViewById(R.id.img_bar_confirm).setOnClickListener(this);
    }

    //check clip的按钮
    public void checkClipType(int clipType) {
        // Sets every ratio icon on its own test, so a value that matches none of the constants
        // leaves all icons unchecked. For example, V34 checks only the 3:4 icon and unchecks the
        // others.
        if (clipType == BPConstants.CROP_RATIO.ORI) {
            clipOriginalImage.setChecked(true);
        } else {
            clipOriginalImage.setChecked(false);
        }

        // DEFAULT is treated like FREE, so a default crop shows the free icon as selected.
        if (clipType == BPConstants.CROP_RATIO.FREE || clipType == BPConstants.CROP_RATIO.DEFAULT) {
            clipFreeImage.setChecked(true);
        } else {
            clipFreeImage.setChecked(false);
        }

        if (clipType == BPConstants.CROP_RATIO.V11) {
            clipOneToOneImage.setChecked(true);
        } else {
            clipOneToOneImage.setChecked(false);
        }

        if (clipType == BPConstants.CROP_RATIO.V34) {
            clipThreeToFourImage.setChecked(true);
        } else {
            clipThreeToFourImage.setChecked(false);
        }

        if (clipType == BPConstants.CROP_RATIO.V43) {
            clipFourToThreeImage.setChecked(true);
        } else {
            clipFourToThreeImage.setChecked(false);
        }

        if (clipType == BPConstants.CROP_RATIO.V916) {
            clipNineToSixteenImage.setChecked(true);
        } else {
            clipNineToSixteenImage.setChecked(false);
        }

        if (clipType == BPConstants.CROP_RATIO.V169) {
            clipSixteenToNineImage.setChecked(true);
        } else {
            clipSixteenToNineImage.setChecked(false);
        }
    }


    @Override
    public void onClick(View v) {
        // A null view has no id to dispatch on, so it is ignored.
        if (null == v) {
            return;
        }
        int id = v.getId();
        // Swaps the checked text, underline and bar to the rotate tab before notifying, so the
        // listener already sees the new tab state, for example through isClipChecked returning
        // false.
        if (id == R.id.view_rotate_nav) {//旋转
            rotateNavText.setChecked(true);
            clipNavText.setChecked(false);

            ViewUtils.setViewVisible(rotateNavLine);
            ViewUtils.setViewGone(clipNavLine);
            ViewUtils.setViewVisible(rotateBar);
            ViewUtils.setViewGone(clipBar);

            if (null != clipRotateClickListener) {
                clipRotateClickListener.onRotateNavClick();
            }

        } else if (id == R.id.view_clip_nav) {//裁剪
            // Mirror of the rotate branch: the clip tab becomes visible and checked, then
            // onClipNavClick fires.
            rotateNavText.setChecked(false);
            clipNavText.setChecked(true);

            ViewUtils.setViewGone(rotateNavLine);
            ViewUtils.setViewVisible(clipNavLine);
            ViewUtils.setViewGone(rotateBar);
            ViewUtils.setViewVisible(clipBar);

            if (null != clipRotateClickListener) {
                clipRotateClickListener.onClipNavClick();
            }

        } else if (id == R.id.img_bar_close) {//close -- 取消
            // Close and confirm change no state here; the listener decides what to keep or
            // discard.
            if (null != clipRotateClickListener) {
                clipRotateClickListener.onCancel();
            }

        } else if (id == R.id.img_bar_confirm) {//确定
            if (null != clipRotateClickListener) {
                clipRotateClickListener.onConfirm();
            }

        } else if (id == R.id.tv_bar_vertical_flip) {//垂直翻转
            if (null != clipRotateClickListener) {
                clipRotateClickListener.onVerticalFlip();
            }

        } else if (id == R.id.tv_bar_horizontal_flip) {//水平翻转
            if (null != clipRotateClickListener) {
                clipRotateClickListener.onHorizontalFlip();
            }

        } else if (id == R.id.tv_bar_rotate_90_degree) {//旋转90度
            if (null != clipRotateClickListener) {
                clipRotateClickListener.onRotate90Degree();
            }

        } else if (id == R.id.img_clip_original) {//原图
            // Each ratio branch updates the icons first and then reports the same constant it
            // passed to checkClipType, so the icons and the callback always agree.
            checkClipType(BPConstants.CROP_RATIO.ORI);
            if (null != clipRotateClickListener) {
                clipRotateClickListener.onClipTypeClick(BPConstants.CROP_RATIO.ORI);
            }

        } else if (id == R.id.img_clip_free) {//可变

            // The free button reports FREE, never DEFAULT, even though checkClipType shows both
            // values the same way.
            checkClipType(BPConstants.CROP_RATIO.FREE);
            if (null != clipRotateClickListener) {
                clipRotateClickListener.onClipTypeClick(BPConstants.CROP_RATIO.FREE);
            }

        } else if (id == R.id.img_clip_1_1) {//1 : 1
            checkClipType(BPConstants.CROP_RATIO.V11);
            if (null != clipRotateClickListener) {
                clipRotateClickListener.onClipTypeClick(BPConstants.CROP_RATIO.V11);
            }

        } else if (id == R.id.img_clip_3_4) {//3 : 4
            checkClipType(BPConstants.CROP_RATIO.V34);
            if (null != clipRotateClickListener) {
                clipRotateClickListener.onClipTypeClick(BPConstants.CROP_RATIO.V34);
            }

        } else if (id == R.id.img_clip_4_3) {//4 : 3

            checkClipType(BPConstants.CROP_RATIO.V43);
            if (null != clipRotateClickListener) {
                clipRotateClickListener.onClipTypeClick(BPConstants.CROP_RATIO.V43);
            }

        } else if (id == R.id.img_clip_9_16) {//9 : 16

            checkClipType(BPConstants.CROP_RATIO.V916);
            if (null != clipRotateClickListener) {
                clipRotateClickListener.onClipTypeClick(BPConstants.CROP_RATIO.V916);
            }

        } else if (id == R.id.img_clip_16_9) {//16 : 9
            checkClipType(BPConstants.CROP_RATIO.V169);
            if (null != clipRotateClickListener) {
                clipRotateClickListener.onClipTypeClick(BPConstants.CROP_RATIO.V169);
            }
        }
    }

    /**
     * True after the clip header is tapped and until the rotate header is tapped. Before any tap,
     * it reflects whatever checked state the layout gave the text.
     */
    public boolean isClipChecked() {
        return clipNavText.isChecked();
    }

    /**
     * Replaces any earlier listener; passing null silences all callbacks.
     */
    public void setOnClipRotateClickListener(OnClipRotateClickListener clipRotateClickListener) {
        this.clipRotateClickListener = clipRotateClickListener;
    }

    /**
     * onClipTypeClick receives one of the BPConstants.CROP_RATIO values sent by onClick.
     */
    public interface OnClipRotateClickListener {
        void onClipNavClick();

        void onRotateNavClick();

        void onConfirm();

        void onCancel();

        void onVerticalFlip();

        void onHorizontalFlip();

        void onRotate90Degree();

        void onClipTypeClick(int type);
    }
}
