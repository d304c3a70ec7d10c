/*
 * Turns each "@name" run in a TextView's text into an inline image badge. For each regex match,
 * createFixedTextView builds a throwaway TextView styled from the helper's fields, and
 * renderViewToDrawable draws it into a BitmapDrawable. A VerticalImageSpan then places that
 * drawable over the matched characters. The setters must run before fixTextView, because the
 * fields are read while each badge is built.
 */
package com.dw.btime.bridge.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.dw.btime.base_library.view.text.VerticalImageSpan;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BTFixedTextViewHelper {
    private Context context;
    private boolean singleLine = true;
    private int subTextPaddingB;
    /**
     * Interpreted as sp by createFixedTextView, so the default badge text size is 12sp.
     */
    private int subTextSize = 12;
    private int subTextBg;
    private int subTextColor;

    public BTFixedTextViewHelper(Context context) {
        this.context = context;
    }

    public boolean isSingleLine() {
        return singleLine;
    }

    public void setSingleLine(boolean singleLine) {
        this.singleLine = singleLine;
    }

    public void setSubTextPaddingB(int subTextPaddingB) {
        this.subTextPaddingB = subTextPaddingB;
    }

    public void setSubTextBg(int subTextBg) {
        this.subTextBg = subTextBg;
    }

    public void setSubTextSize(int subTextSize) {
        this.subTextSize = subTextSize;
    }

    public void setSubTextColor(int subTextColor) {
        this.subTextColor = subTextColor;
    }

    /**
     * Returns without changes for a null view or text that is blank after trimming. Spans are set
     * on a SpannableString built from the current text and written back at the end. A match whose
     * rendering fails stays plain text.
     */
    public void fixTextView(TextView textView) {
        if (textView == null) {
            return;
        }
        final String text = textView.getText().toString().trim();
        if (TextUtils.isEmpty(text)) {
            return;
        }
        Spannable sp = SpannableString.valueOf(textView.getText());
        // Matches '@' followed by a run of letters, digits, whitespace and the listed punctuation;
        // since whitespace is allowed, "@Tom Lee, hi" matches "@Tom Lee" and "@Tom hi" matches the
        // whole string.
        final Pattern pattern = Pattern.compile("(@[\\p{L}0-9-_\\s]+)");
        Matcher m = pattern.matcher(sp);
        while (m.find()) {
            int e = m.end();
            int s = m.start();
            String showText = m.group(0);
            View view = createFixedTextView(showText);
            BitmapDrawable drawable = renderViewToDrawable(view);
            if (drawable == null) {
                continue;
            }
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            VerticalImageSpan verticalImageSpan = new VerticalImageSpan(drawable);
            // The image visually replaces characters s..e. EXCLUSIVE_INCLUSIVE lets text inserted
            // at the end of the range join the span.
            sp.setSpan(verticalImageSpan, s, e, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        }
        textView.setText(sp);
    }

    private View createFixedTextView(String name) {
        TextView textView = new TextView(context);
        // Every match starts with '@', so dropping the first character shows only the name on the
        // badge.
        textView.setText(name.substring(1));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, subTextSize);
        textView.setBackgroundResource(subTextBg);
        // Adds the extra bottom padding on top of whatever padding the background resource already
        // set.
        textView.setPadding(textView.getPaddingLeft(), textView.getPaddingTop(),
                textView.getPaddingRight(), textView.getPaddingBottom() + subTextPaddingB);
        textView.setTextColor(subTextColor);
        return textView;
    }

    /**
     * Returns null for a null view or when any step throws; the exception is printed and
     * swallowed.
     */
    private BitmapDrawable renderViewToDrawable(View v) {
        if (v == null) {
            return null;
        }
        try {
            BitmapDrawable drawable;
            // An UNSPECIFIED spec with size 0 lets the view measure to its natural text size.
            int w = View.MeasureSpec.makeMeasureSpec(0,
                    View.MeasureSpec.UNSPECIFIED);

            v.measure(w, w);
            v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight() + 2);
            Bitmap io = Bitmap.createBitmap(v.getMeasuredWidth(),
                    v.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(io);
            canvas.translate(-v.getScrollX(), -v.getScrollY());
            v.draw(canvas);
            v.setDrawingCacheEnabled(true);
            // The drawable is built from a mutable copy of the drawing cache, and the cache is
            // destroyed right after so the view does not keep it.
            Bitmap b = v.getDrawingCache().copy(Bitmap.Config.ARGB_8888, true);
            v.destroyDrawingCache();
            drawable = new BitmapDrawable(context.getResources(), b);
            return drawable;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;

    }
}
