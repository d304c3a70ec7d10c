/*
 * A layout tile that shows a thumbnail, an optional video flag and a count badge whose text has
 * two lines at different sizes. The child views are looked up only in onFinishInflate, so every
 * setter checks for null and does nothing before inflation has finished. The two size spans are
 * built once per instance in the constructors, and the same two span objects are set on every
 * string that buildNumText returns.
 */
package com.dw.btime.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dw.btime.R;
import com.dw.btime.config.utils.ConfigCommonUtils;

public class ActiStatImageView extends RelativeLayout {
    /**
     * Index 0 holds the 24sp size for the number line and index 1 the 12sp size for the label
     * line; buildNumText applies them in that order.
     */
    private AbsoluteSizeSpan[] sizeSpans = new AbsoluteSizeSpan[2];
    private ImageView thumbView;
    private TextView videoFlagView;
    private TextView numView;

    public ActiStatImageView(Context context) {
        super(context);
        initSpans();
    }

    public ActiStatImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initSpans();
    }

    public ActiStatImageView(Context context, AttributeSet attrs,
            int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initSpans();
    }

    private void initSpans() {
        // This converts sp to pixels with the current display metrics and truncates the result, so
        // at a scaled density of 2.0 it gives 48px here and 24px below.
        int txtSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
                24, getResources().getDisplayMetrics());
        sizeSpans[0] = new AbsoluteSizeSpan(txtSize);
        txtSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
                12, getResources().getDisplayMetrics());
        sizeSpans[1] = new AbsoluteSizeSpan(txtSize);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // If the inflated layout lacks one of these ids, that field stays null and the matching
        // setter silently skips its work.
        thumbView = (ImageView) findViewById(R.id.iv_thumb);
        videoFlagView = (TextView) findViewById(R.id.video_flag);
        numView = (TextView) findViewById(R.id.tv_num);
    }

    public void setImageViewBitmap(Drawable drawable) {
        if (thumbView != null) {
            if (drawable != null) {
                thumbView.setImageDrawable(drawable);
            } else {
                // A null drawable shows the thumb colour resource as a placeholder instead of
                // leaving the previous image.
                thumbView.setImageResource(R.color.thumb_color);
            }
        }
    }

    public void setImageRes(int resid) {
        if (thumbView != null) {
            thumbView.setImageResource(resid);
        }
    }

    /**
     * When isShow is false the badge is only hidden with GONE, and its old text and colours stay
     * in place until the next call that shows it.
     */
    public void setNum(boolean isShow, int partInCount, int bgColor, int color) {
        if (numView != null) {
            if (isShow) {
                if (numView.getVisibility() == View.INVISIBLE ||
                        numView.getVisibility() == View.GONE) {
                    numView.setVisibility(View.VISIBLE);
                }
                numView.setTextColor(color);
                numView.setBackgroundColor(bgColor);
                numView.setText(buildNumText(partInCount));
            } else {
                if (numView.getVisibility() == View.VISIBLE) {
                    numView.setVisibility(View.GONE);
                }
            }
        }
    }

    public void setVideoFlagStyle(boolean showFlag, boolean mask) {
        if (videoFlagView != null) {
            if (showFlag) {
                if (videoFlagView.getVisibility() == View.INVISIBLE ||
                        videoFlagView.getVisibility() == View.GONE) {
                    videoFlagView.setVisibility(View.VISIBLE);
                }
                // With mask set, a drawable background sits behind the flag; otherwise the
                // background is cleared to transparent.
                if (mask) {
                    videoFlagView.setBackgroundResource(R.drawable.activity_stat_video_flag_mask);
                } else {
                    videoFlagView.setBackgroundColor(Color.TRANSPARENT);
                }
            } else {
                if (videoFlagView.getVisibility() == View.VISIBLE) {
                    videoFlagView.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * For partInCount 5 the text is "5\n" followed by the plural label, so the range [0,2) gets
     * 24sp, including the newline, and the range from 2 to the end gets 12sp.
     */
    private CharSequence buildNumText(int partInCount) {
        int[] dataStart = new int[2];
        int[] dataEnd = new int[2];
        StringBuilder sb = new StringBuilder(String.valueOf(partInCount) + "\n");
        int index = 0;
        dataStart[index] = index;
        dataEnd[index] = sb.length();
        index++;
        dataStart[index] = sb.length();
        sb.append(getResources().getQuantityString(R.plurals.str_activity_stat_info,
                ConfigCommonUtils.checkPlurals(partInCount)));
        dataEnd[index] = sb.length();

        SpannableString span = new SpannableString(sb.toString());
        for (int i = 0; i < sizeSpans.length; i++) {
            // With INCLUSIVE_INCLUSIVE flags, text inserted at either edge of a range would take
            // that range's size.
            span.setSpan(sizeSpans[i], dataStart[i], dataEnd[i], Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        }

        return span;
    }
}
