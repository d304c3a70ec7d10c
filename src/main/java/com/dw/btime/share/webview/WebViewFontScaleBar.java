/*
 * Builds the whole bar in code, with no layout file. User moves are passed to the listener as the
 * new step. setTextScale moves the slider silently by raising settingScale around setProgress, and
 * that flag is the only thing that tells the two paths apart. The listener can come from the
 * constructor or from setListener, and it is read at the moment each change happens.
 */
package com.dw.btime.share.webview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * The font size bar of web pages: a small "A", a four-step slider and a large "A". The steps are
 * the text zoom levels of WebViewHelper.setWebViewFontChanged (0 small, 1 normal, 2 large,
 * 3 larger); moving the slider tells the listener the new step.
 */
public class WebViewFontScaleBar extends LinearLayout {
    /**
     * Used as the seek bar maximum, so progress runs 0 to 3 (four steps), and as the upper clamp
     * bound in setTextScale.
     */
    public static final int MAX_SCALE = 3;

    public interface WebViewFontScaleChangedListener {
        void onFontScaleChanged(int currentFontScale);
    }

    private SeekBar seekBar;
    private WebViewFontScaleChangedListener listener;
    /**
     * True only while setTextScale runs; onProgressChanged checks it so that programmatic changes
     * are not reported.
     */
    private boolean settingScale;

    public WebViewFontScaleBar(Context context) {
        this(context, (AttributeSet) null);
    }

    public WebViewFontScaleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public WebViewFontScaleBar(Context context, WebViewFontScaleChangedListener listener) {
        this(context, (AttributeSet) null);
        // Assigned after init has run; this works because the seek bar callback reads the field on
        // each change rather than capturing it.
        this.listener = listener;
    }

    private void init(Context context) {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // 16 dp in pixels; at density 3 this gives 48 px padding and 24 px slider margins.
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
        setPadding(pad, pad, pad, pad);
        TextView smallTv = new TextView(context);
        smallTv.setText("A");
        smallTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        TextView largeTv = new TextView(context);
        largeTv.setText("A");
        largeTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        seekBar = new SeekBar(context);
        seekBar.setMax(MAX_SCALE);
        // The start step is set before the change listener is attached, so it is never reported.
        seekBar.setProgress(1);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                // fromUser is not checked, so any change made outside setTextScale reaches the
                // listener too.
                if (!settingScale && listener != null) {
                    listener.onFontScaleChanged(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
            }
        });
        addView(smallTv, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // Width 0 with weight 1 lets the slider take all the width the two labels leave.
        LayoutParams barParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
        barParams.leftMargin = pad / 2;
        barParams.rightMargin = pad / 2;
        addView(seekBar, barParams);
        addView(largeTv, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setListener(WebViewFontScaleChangedListener listener) {
        this.listener = listener;
    }

    /**
     * Shows the step without telling the listener; values outside 0 to 3 are clamped.
     */
    public void setTextScale(int scale) {
        settingScale = true;
        // Example: 5 becomes 3 and -2 becomes 0.
        seekBar.setProgress(Math.max(0, Math.min(MAX_SCALE, scale)));
        settingScale = false;
    }
}
