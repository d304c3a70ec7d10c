/*
 * Top strip of a camera screen that inflates a vertical layout with close and switch buttons under
 * an adjustable spacer. setTopSpace sizes the spacer, and setOrientation turns both buttons to a
 * given rotation.
 */
package com.dw.btime.media.camera;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.dw.btime.R;

public class CameraTopBar extends LinearLayout {
    private View topSpace;
    private RotateImageView closeButton;
    private RotateImageView switchButton;

    public CameraTopBar(Context context) {
        this(context, null);
    }

    public CameraTopBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CameraTopBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Stacks the spacer above the buttons; this sets LinearLayout's layout direction, not the
        // rotation handled by the overload below.
        setOrientation(LinearLayout.VERTICAL);

        View v = LayoutInflater.from(context).inflate(R.layout.camera_top_bar, this);
        closeButton = (RotateImageView) v.findViewById(R.id.btn_camera_close);
        switchButton = (RotateImageView) v.findViewById(R.id.btn_camera_switch);
        topSpace = v.findViewById(R.id.space_top_margin);
    }

    /**
     * Replaces the spacer's params with full width and a height of h pixels; relies on the
     * constructor having found topSpace.
     */
    public void setTopSpace(int h) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, h);
        topSpace.setLayoutParams(params);
    }

    public void setOrientation(int orientation, boolean animation) {
        closeButton.setOrientation(orientation, animation);
        switchButton.setOrientation(orientation, animation);
    }
}
