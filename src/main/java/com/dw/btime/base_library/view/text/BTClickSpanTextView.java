/*
 * Builds a styled copy of the displayed text in a cached SpannableString and shows it on demand.
 * Each add method first obtains the cache through getSpannableString, which copies the current
 * text the first time, then attaches color, image or clickable spans to it. None of them change
 * what is displayed until setup calls setText, optionally adding smiley spans. The three
 * addClickableSpan overloads differ only in which listener the click reaches and with what
 * argument. Listeners are read at click time, so they can be set after the spans.
 * resetSpannableString drops the cache so the next add starts from the current text.
 */
package com.dw.btime.base_library.view.text;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.MovementMethod;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;

import com.dw.btime.base_library.R;
import com.dw.btime.base_library.helper.SmileyParser;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BTClickSpanTextView extends MonitorTextView {

    /**
     * Working copy shared by all add methods; null until getSpannableString or setSpannableString
     * creates it.
     */
    private SpannableString spannableString = null;

    /**
     * Span from the latest addImageSpan, kept so the next call can remove it; spans from
     * appendImageSpan are not kept.
     */
    private ImageSpan mImageSpan;

    static final String TAG = BTClickSpanTextView.class.getSimpleName();

    private OnClickableSpanListener mOnClickableSpanListener;

    private OnNewClickableSpanListener mOnNewClickableSpanListener;

    private OnSpanClickListener mOnSpanClickListener;

    public BTClickSpanTextView(Context context) {
        super(context);
    }

    public BTClickSpanTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BTClickSpanTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnClickableSpanListener(OnClickableSpanListener listener) {
        this.mOnClickableSpanListener =  listener;
    }

    public void setOnNewClickableSpanListener(OnNewClickableSpanListener listener) {
        this.mOnNewClickableSpanListener =  listener;
    }

    public void setOnSpanClickListener(OnSpanClickListener listener) {
        this.mOnSpanClickListener =  listener;
    }


    /**
     * The movement method sees the event first, and if it consumes it, TextView's own handling is
     * skipped. The cast assumes the displayed text is Spannable.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean touchEvent = false;
        MovementMethod movementMethod = getMovementMethod();
        if (movementMethod != null) {
            touchEvent = movementMethod.onTouchEvent(this, (Spannable)getText(), event);
        }
        if (touchEvent) {
            return touchEvent;
        }else {
            return super.onTouchEvent(event);
        }
    }

    /**
     * Exceptions from setSpan, such as an out-of-range start or end, are caught and printed,
     * leaving the cache unchanged.
     */
    public void addForegroundColorSpan(int color, int start, int end, int flag) {
        try {
            spannableString = getSpannableString();
            ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(color);
            spannableString.setSpan(foregroundColorSpan, start, end, flag);
        }catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Unlike the other add methods, this one does not catch exceptions, so an invalid range
     * propagates to the caller.
     */
    public void addBackgroundColorSpan(int color, int start, int end, int flag) {
        spannableString = getSpannableString();
        BackgroundColorSpan backgroundColorSpan = new BackgroundColorSpan(color);
        spannableString.setSpan(backgroundColorSpan, start, end, flag);
    }

    /**
     * Reports the clickId captured here to OnClickableSpanListener.
     */
    public void addClickableSpan(int color, int start, int end, int flag, final long clickId) {
        try {
            spannableString = getSpannableString();
            BTClickableSpan clickableSpan = new BTClickableSpan(color, new BTClickableSpan.OnBTClickListener() {
                @Override
                public void onClick() {
                    if (mOnClickableSpanListener != null) {
                        mOnClickableSpanListener.onSpanClick(clickId);
                    }
                }
            });
            spannableString.setSpan(clickableSpan, start, end, flag);
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports this view itself to OnSpanClickListener.
     */
    public void addClickableSpan(int color, int start, int end, int flag) {
        try {
            spannableString = getSpannableString();
            BTClickableSpan clickableSpan = new BTClickableSpan(color, new BTClickableSpan.OnBTClickListener() {
                @Override
                public void onClick() {
                    if (mOnSpanClickListener != null) {
                        mOnSpanClickListener.onSpanClick(BTClickSpanTextView.this);
                    }
                }
            });
            spannableString.setSpan(clickableSpan, start, end, flag);
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports the captured value to OnNewClickableSpanListener.
     */
    public void addClickableSpan(int color, int start, int end, int flag, final Object value) {
        try {
            spannableString = getSpannableString();
            BTClickableSpan clickableSpan = new BTClickableSpan(color, new BTClickableSpan.OnBTClickListener() {
                @Override
                public void onClick() {
                    if (mOnNewClickableSpanListener != null) {
                        mOnNewClickableSpanListener.onSpanClick(value);
                    }
                }
            });
            spannableString.setSpan(clickableSpan, start, end, flag);
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Bounds are set to the intrinsic size because the span draws using the drawable's bounds. The
     * previous span from this method is removed first, so repeated calls on the same cache keep at
     * most one such image.
     */
    public void addImageSpan(int image, int start, int end, int flag) {
        try {
            spannableString = getSpannableString();
            Drawable drawable = getResources().getDrawable(image);
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            if (mImageSpan != null)
            spannableString.removeSpan(mImageSpan);
            mImageSpan = new VerticalImageSpan(drawable);
            spannableString.setSpan(mImageSpan, start, end, flag);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void appendImageSpan(int image, int start, int end, int flag) {
        try {
            spannableString = getSpannableString();
            Drawable drawable = getResources().getDrawable(image);
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            VerticalImageSpan imageSpan = new VerticalImageSpan(drawable);
            spannableString.setSpan(imageSpan, start, end, flag);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Collects every match range first, then colors each range. For example, regStr "\\d+" on
     * "a12b3" colors [1,3) and [4,5). An invalid pattern is caught while compiling, which leaves
     * the list empty, so nothing is colored.
     */
    public void addMatcherStr(String regStr, int color) {
    spannableString = getSpannableString();
    List<Pair<Integer, Integer>> matchesList = new ArrayList<>();
    try {
        Pattern pattern = Pattern.compile(regStr);
        Matcher matcher = pattern.matcher(spannableString);
        while (matcher.find())
            matchesList.add(new Pair<>(matcher.start(), matcher.end()));
    } catch (Exception e) {
        e.printStackTrace();
    }
    if (!matchesList.isEmpty()) {
        for (int i = 0; i < matchesList.size(); i++) {
            if (matchesList.get(i).second <= spannableString.length()) {
                ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(color);
                spannableString.setSpan(foregroundColorSpan, matchesList.get(i).first, matchesList.get(i).second, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }else {
                break;
            }
        }
    }
    }

    /**
     * Created once from getText(). Later setText calls do not refresh it until
     * resetSpannableString is called.
     */
    public SpannableString getSpannableString() {
        if (spannableString == null) {
            spannableString= new SpannableString(getText());
        }
        return  spannableString;
    }

    /**
     * Replaces the cache with unstyled text, discarding spans already added.
     */
    public void setSpannableString(String str) {
        spannableString= new SpannableString(str);
    }

    /**
     * Reads the field directly rather than through getSpannableString, so the cache should be
     * built before this is called. With listSupport, smileys are sized by the
     * community_smile_reply_width dimension.
     */
    public void setup(boolean listSupport) {
        CharSequence smileText;
        if(listSupport) {
            smileText = SmileyParser.getInstance().addSmileySpans(getContext(), spannableString,
                    false, getResources().getDimensionPixelSize(R.dimen.community_smile_reply_width));
        }else {
            smileText = spannableString;
        }
        setText(smileText);
    }

    /**
     * The next getSpannableString call rebuilds the cache from whatever text is displayed at that
     * time.
     */
    public void resetSpannableString() {
        if (spannableString != null)
            spannableString = null;
    }

    public interface OnClickableSpanListener {
        void onSpanClick(long clickId) ;
    }

    public interface OnNewClickableSpanListener {
        void onSpanClick(Object obj) ;
    }

    public interface OnSpanClickListener {
        void onSpanClick(View textView) ;
    }
}
