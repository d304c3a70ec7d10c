package com.dw.btime.media.camera;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * A layout whose content turns to stay upright while the device turns (the screen itself stays
 * in portrait).
 */
public class RotateRelativeLayout extends RelativeLayout implements Rotatable {

    private int mOrientation;

    public RotateRelativeLayout(Context context) {
        super(context);
    }

    public RotateRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * @param orientation the device's orientation in degrees; the content turns the other way
     */
    @Override
    public void setOrientation(int orientation, boolean animation) {
        orientation = orientation >= 0 ? orientation % 360 : orientation % 360 + 360;
        if (orientation == mOrientation) {
            return;
        }
        mOrientation = orientation;
        float target = -orientation;
        if (animation) {
            // turn the short way round
            float current = getRotation() % 360;
            float diff = target - current;
            while (diff > 180) {
                diff -= 360;
            }
            while (diff < -180) {
                diff += 360;
            }
            animate().rotation(current + diff).setDuration(300).start();
        } else {
            setRotation(target);
        }
    }
}
