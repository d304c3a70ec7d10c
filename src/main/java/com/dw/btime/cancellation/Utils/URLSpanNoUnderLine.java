/*
 * A URLSpan that keeps the parent's default link drawing but turns the underline off.
 */
package com.dw.btime.cancellation.Utils;

import android.text.TextPaint;
import android.text.style.URLSpan;

public class URLSpanNoUnderLine extends URLSpan {
    public URLSpanNoUnderLine(String url) {
        super(url);
    }
    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        // 去除下划线
        ds.setUnderlineText(false);
    }
}
