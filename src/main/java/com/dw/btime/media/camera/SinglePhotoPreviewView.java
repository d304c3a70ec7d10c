/*
 * Builds its children in code: a full-size ImageView that fits the photo inside the view, and a
 * bottom bar of two equal-width text buttons, cancel on the left and ok on the right. Both taps
 * are forwarded to one listener set later; with no listener, they do nothing. setPhotoBitmap only
 * hands the bitmap to the image view.
 */
package com.dw.btime.media.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dw.btime.R;

/**
 * The photo just taken, full screen, with "back" (take another) and "next" (use it).
 */
public class SinglePhotoPreviewView extends FrameLayout {

    private final ImageView mPhotoView;
    private OnActionButtonClickListener mListener;

    public SinglePhotoPreviewView(Context context) {
        this(context, null);
    }

    public SinglePhotoPreviewView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
        // Being clickable makes the preview consume touches on its black area instead of passing
        // them to views behind it.
        setClickable(true);
        mPhotoView = new ImageView(context);
        mPhotoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // The photo is added first, so the button bar added later draws on top of it.
        addView(mPhotoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        LinearLayout bar = new LinearLayout(context);
        bar.setOrientation(LinearLayout.HORIZONTAL);
        int padding = dp(24);
        bar.setPadding(padding, padding, padding, padding);
        TextView back = createButton(context, R.string.str_cancel);
        back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onBackClick();
                }
            }
        });
        TextView next = createButton(context, R.string.str_ok);
        // Aligns the ok label to the end side of its half of the bar.
        next.setGravity(Gravity.END);
        next.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onNextClick();
                }
            }
        });
        // Width 0 with weight 1 on each button makes them split the bar's width evenly.
        bar.addView(back, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        bar.addView(next, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        // Gravity.BOTTOM pins the bar to the bottom edge, over the photo.
        addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }

    private TextView createButton(Context context, int textId) {
        TextView button = new TextView(context);
        button.setText(textId);
        button.setTextColor(Color.WHITE);
        // Sizing in sp makes the labels follow the user's font scale.
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        button.setPadding(0, dp(8), 0, dp(8));
        return button;
    }

    private int dp(int value) {
        // Converts dp to pixels, truncating any fraction; for example, dp(24) at density 2 gives
        // 48 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    public void setPhotoBitmap(Bitmap bitmap) {
        mPhotoView.setImageBitmap(bitmap);
    }

    public void setOnActionButtonClickListener(OnActionButtonClickListener listener) {
        mListener = listener;
    }

    public interface OnActionButtonClickListener {
        void onBackClick();

        void onNextClick();
    }
}
