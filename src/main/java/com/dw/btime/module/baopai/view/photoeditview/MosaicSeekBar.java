/*
 * Shows a mosaic tool strip with a pen/eraser toggle and three circles that pick a level from 1 to
 * 3. All five child views send their clicks to onClick, which updates their checked states, stores
 * the mode and level, and reports both together to a single OnMosaicClickListener. The starting
 * state is pen mode at level 2.
 */
package com.dw.btime.module.baopai.view.photoeditview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.dw.btime.module.baopai.R;
import com.dw.btime.module.baopai.widget.CheckedImageView;

public class MosaicSeekBar extends LinearLayout implements View.OnClickListener {
    public static int LEVEL_1 = 1;
    public static int LEVEL_2 = 2;
    public static int LEVEL_3 = 3;

    private CheckedImageView penView;
    private CheckedImageView erasureView;
    private CheckedImageView circle1View;
    private CheckedImageView circle2View;
    private CheckedImageView circle3View;
    private OnMosaicClickListener mosaicClickListener;
    /**
     * Tracks whether pen or eraser was clicked last. It starts true, but the views' checked state
     * is set only by a click, and isPen reads the view rather than this field.
     */
    private boolean penMode = true;
    private int level = LEVEL_2;

    public MosaicSeekBar(Context context) {
        this(context, null);
    }

    public MosaicSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MosaicSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflated with this as root, so the layout's children are attached here and initViews can
        // find them immediately after.
        LayoutInflater.from(context).inflate(R.layout.view_photo_edit_mosaic_seekbar, this);
        initViews();
    }

    private void initViews() {
        penView = (CheckedImageView) findViewById(R.id.iv_pen);
        erasureView = (CheckedImageView) findViewById(R.id.iv_erasure);
        circle1View = (CheckedImageView) findViewById(R.id.iv_circle1);
        circle2View = (CheckedImageView) findViewById(R.id.iv_circle2);
        circle3View = (CheckedImageView) findViewById(R.id.iv_circle3);
        penView.setOnClickListener(this);
        erasureView.setOnClickListener(this);
        circle1View.setOnClickListener(this);
        circle2View.setOnClickListener(this);
        circle3View.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == penView || v == erasureView) {
            // Clicking either tool keeps the current level and reports it unchanged, so the
            // listener gets both values on every click.
            this.penMode = v == penView;
            penView.setChecked(penMode);
            erasureView.setChecked(!penMode);
            if (mosaicClickListener != null) {
                mosaicClickListener.onLevelClick(penMode, level);
            }
        } else {
            // Starts at LEVEL_2, so the circle2View branch needs no assignment; the same default
            // applies to any other view that sends a click here.
            int lvl = LEVEL_2;
            if (v == circle1View) {
                lvl = LEVEL_1;
                circle1View.setChecked(true);
                circle2View.setChecked(false);
                circle3View.setChecked(false);
            } else if (v == circle2View) {
                circle1View.setChecked(false);
                circle2View.setChecked(true);
                circle3View.setChecked(false);
            } else if (v == circle3View) {
                lvl = LEVEL_3;
                circle1View.setChecked(false);
                circle2View.setChecked(false);
                circle3View.setChecked(true);
            }
            // Stored so that a later pen or eraser click reports the last chosen level.
            this.level = lvl;
            if (mosaicClickListener != null) {
                mosaicClickListener.onLevelClick(penMode, lvl);
            }
        }
    }

    /**
     * Changes only the selected state of the circles, not their checked state, the level field or
     * the listener. Values other than 1 to 3 change nothing.
     */
    public void setLevel(int level) {
        if (level == LEVEL_1) {
            circle1View.setSelected(true);
            circle2View.setSelected(false);
            circle3View.setSelected(false);
        } else if (level == LEVEL_2) {
            circle1View.setSelected(false);
            circle2View.setSelected(true);
            circle3View.setSelected(false);
        } else if (level == LEVEL_3) {
            circle1View.setSelected(false);
            circle2View.setSelected(false);
            circle3View.setSelected(true);
        }
    }

    public void setMosaicClickListener(OnMosaicClickListener mosaicClickListener) {
        this.mosaicClickListener = mosaicClickListener;
    }

    public interface OnMosaicClickListener {
        void onLevelClick(boolean isPen, int level);

    }


    public boolean isPen() {
        return this.penView.isChecked();
    }

    public boolean isErasure() {
        return erasureView.isChecked();
    }
}
