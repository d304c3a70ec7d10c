/*
 * Container that fills itself from camera_bottom_switch_button, but only through the XML-attribute
 * constructor; the one- and three-argument constructors leave it empty.
 */
package com.dw.btime.media.camera;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.dw.btime.R;

public class CaptureSwitch extends RelativeLayout {
    public CaptureSwitch(Context context) {
        super(context);
    }

    public CaptureSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.camera_bottom_switch_button, this);
    }

    public CaptureSwitch(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
