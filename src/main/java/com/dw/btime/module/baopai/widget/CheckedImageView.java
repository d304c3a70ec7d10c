/*
 * Shows an image that follows a checked flag. A state-list drawable, from the statusSrc attribute
 * or from setImageResource, is kept aside. Whenever the view's drawable state changes, the frame
 * that matches the current state becomes the shown image. The flag enters the drawable state as
 * state_checked, so setChecked, toggle and the statusChecked attribute lead to a state refresh
 * that picks the frame. A plain drawable is shown as is, whatever the flag.
 */
package com.dw.btime.module.baopai.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.ImageView;

import com.dw.btime.module.baopai.R;

public class CheckedImageView extends ImageView implements Checkable {
    /**
     * Merged into the drawable state while checked, so a state-list item declared with
     * state_checked is the one picked.
     */
    private static final int[] checkedStateSet = {
            android.R.attr.state_checked
    };
    private StateListDrawable stateDrawable;
    private Drawable plainDrawable;
    private boolean checked = false;

    public CheckedImageView(Context context) {
        this(context, null);
    }

    public CheckedImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CheckedImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CheckedImageView);
        Drawable src = typedArray.getDrawable(R.styleable.CheckedImageView_statusSrc);
        if (src != null && (src instanceof StateListDrawable)) {
            stateDrawable = ((StateListDrawable) src);
        } else {
            plainDrawable = src;
        }
        checked = typedArray.getBoolean(R.styleable.CheckedImageView_statusChecked, false);
        setChecked(checked);
        // The field already holds the attribute value, so the setChecked call above sees no change
        // and does not refresh; this explicit refresh applies the initial state.
        refreshDrawableState();
        typedArray.recycle();
    }

    @Override
    public void setImageResource(int resId) {
        Drawable src = getContext().getResources().getDrawable(resId);
        if (src != null && (src instanceof StateListDrawable)) {
            stateDrawable = ((StateListDrawable) src);
        } else {
            stateDrawable = null;
            plainDrawable = src;
        }
        refreshDrawableState();
        invalidate();
    }

    @Override
    public int[] onCreateDrawableState(int extraSpace) {
        // Asks for one extra slot so state_checked can be merged in without overflowing the array.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (checked) {
            mergeDrawableStates(drawableState, checkedStateSet);
        }
        return drawableState;
    }

    @Override
    public void setChecked(boolean checked) {
        if (this.checked != checked) {
            this.checked = checked;
            refreshDrawableState();
        }
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // A non-null state list wins over plainDrawable, which setImageResource leaves untouched
        // when the new resource is a state list.
        if (stateDrawable != null) {
            int[] drawableState = getDrawableState();
            stateDrawable.setState(drawableState);
            setImageDrawable(stateDrawable.getCurrent());
        } else {
            setImageDrawable(plainDrawable);
        }
    }

}
