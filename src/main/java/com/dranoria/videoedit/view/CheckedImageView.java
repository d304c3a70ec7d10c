/*
 * ImageView that implements Checkable by adding state_checked to its drawable state. When the
 * status source is a StateListDrawable, each drawable-state change pushes the view's current
 * states into that list and shows the child it selects; otherwise the single drawable is shown as
 * given. setChecked and setImageResource both route through refreshDrawableState, which makes
 * drawableStateChanged swap the displayed image.
 */
package com.dranoria.videoedit.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.ImageView;

import com.dranoria.videoedit.R;

/**
 * 可加入了 state_checked 状态的 ImageView，用以支持 RadioButton，CheckBox 的功能
 */
public class CheckedImageView extends ImageView implements Checkable {
    private static final int[] CHECKED_STATE_SET = {
            android.R.attr.state_checked
    };

    /**
     * Shown only while stateListDrawable is null.
     */
    private Drawable drawable;
    private StateListDrawable stateListDrawable;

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
        Drawable drawable = typedArray.getDrawable(R.styleable.CheckedImageView_statusSrc);

        // A non-list drawable, or a missing attribute, goes to the plain drawable field, which
        // drawableStateChanged then displays.
        if (drawable != null && (drawable instanceof StateListDrawable)) {
            stateListDrawable = (StateListDrawable) drawable;
        } else {
            this.drawable = drawable;
        }

        boolean checked = typedArray.getBoolean(R.styleable.CheckedImageView_statusChecked, false);
        this.checked = checked;
        // Because checked was already assigned, this call finds no change and does nothing. The
        // explicit refreshDrawableState below is what applies the initial state.
        setChecked(checked);
        refreshDrawableState();

        typedArray.recycle();
    }

    /**
     * 代替原来的src属性
     *
     * @param resId
     */
    @Override
    public void setImageResource(int resId) {
        // Skips the superclass implementation. The image is set only through drawableStateChanged,
        // which refreshDrawableState triggers.
        Drawable drawable = getContext().getResources().getDrawable(resId);

        if (drawable != null && (drawable instanceof StateListDrawable)) {
            stateListDrawable = (StateListDrawable) drawable;
        } else {
            // Clears any earlier state list, so a plain resource replaces it and is not shadowed
            // by it.
            stateListDrawable = null;
            this.drawable = drawable;
        }

        refreshDrawableState();
        invalidate();
    }

    @Override
    public int[] onCreateDrawableState(int extraSpace) {
        // Reserves one extra slot, because mergeDrawableStates needs room in the array for
        // state_checked.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (checked) {
            mergeDrawableStates(drawableState, CHECKED_STATE_SET);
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
        return this.checked;
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }

    /**
     * 根据用户需要，支持 state_selected、state_pressed 等状态
     */
    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        if (stateListDrawable != null) {
            int[] states = getDrawableState();
            // The list picks its child from the current states, such as checked, pressed or
            // selected, and getCurrent returns that child to display.
            stateListDrawable.setState(states);
            setImageDrawable(stateListDrawable.getCurrent());
        } else {
            setImageDrawable(drawable);
        }
    }
}
