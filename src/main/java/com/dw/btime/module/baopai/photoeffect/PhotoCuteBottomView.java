/*
 * Drives a vertical panel made of a titled bottom bar and one seek bar, both inflated from a
 * layout in the constructor. The bottom bar's close and confirm clicks become onCancel and
 * onConfirm. Every seek bar value change is forwarded as an int to onCuteValueChanged. Each
 * forward is skipped while no action is set, so events before setOnCuteBarAction are dropped.
 */
package com.dw.btime.module.baopai.photoeffect;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.dw.btime.module.baopai.R;
import com.dw.btime.module.baopai.view.photoeditview.PhotoEditBottomBar;
import com.dw.btime.module.baopai.view.photoeditview.PhotoEditSeekBar;

/**
 * 美图 Bottom view
 */
public class PhotoCuteBottomView extends LinearLayout {
    private PhotoEditBottomBar bottomBar;
    private PhotoEditSeekBar seekBar;

    private OnCuteBarAction cuteBarAction;

    public PhotoCuteBottomView(Context context) {
        this(context, null);
    }

    public PhotoCuteBottomView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PhotoCuteBottomView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(getContext(), R.layout.view_photo_cute, this);
        setOrientation(LinearLayout.VERTICAL);

        bottomBar = findViewById(R.id.ll_bottom_bar);
        bottomBar.setTitle(R.string.bp_cute);
        seekBar = findViewById(R.id.seek_bar_cute);
        // The offset is fixed once here; the seek bar is never recreated, so it stays in place.
        seekBar.setFloatValueOffset(0);

        bottomBar.setOnBottomClickListener(new PhotoEditBottomBar.OnBottomClickListener() {
            @Override
            public void onCloseClick() {
                if (null != cuteBarAction) {
                    cuteBarAction.onCancel();
                }
            }

            @Override
            public void onConfirmClick() {
                if (null != cuteBarAction) {
                    cuteBarAction.onConfirm();
                }
            }
        });

        seekBar.setOnValueChangedListener(new PhotoEditSeekBar.OnValueChanged() {
            @Override
            public void onValueChange(int currentValue) {
                if (null != cuteBarAction) {
                    cuteBarAction.onCuteValueChanged(currentValue);
                }
            }
        });


    }

    /**
     * Gives callers the same seek bar instance that the listener watches, so they can set its
     * value from outside.
     */
    public PhotoEditSeekBar getSeekBar() {
        return seekBar;
    }

    /**
     * Replaces any earlier action; null silences all three callbacks.
     */
    public void setOnCuteBarAction(OnCuteBarAction action) {
        this.cuteBarAction = action;
    }

    public interface OnCuteBarAction {
        void onCuteValueChanged(int value);

        void onConfirm();

        void onCancel();
    }
}
