/*
 * Rewrites a TextView's styled text so that every URL span is swapped for a URLSpanNoUnderLine
 * with the same URL and range, which keeps the links clickable but draws them without underline. A
 * null view, or text that is not Spanned, is left as it is.
 */
package com.dw.btime.cancellation.Utils;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.widget.TextView;

public class CancellationUtils {
    public static void clearUnderLink(TextView tv) {
        if (tv != null && tv.getText() instanceof Spanned) {
            // The spans are swapped on a copy of the text, and setText then puts that copy on the
            // view.
            SpannableString linkSpan = new SpannableString(tv.getText());
            // 查找超链点
            URLSpan[] urlSpans = linkSpan.getSpans(0, linkSpan.length(), URLSpan.class);
            // 遍历所有超链点，去除下划线效果
            for (URLSpan urlSpan : urlSpans) {
                // 获取起始位置
                int start = linkSpan.getSpanStart(urlSpan);
                int end = linkSpan.getSpanEnd(urlSpan);
                // 删除以前的超链
                linkSpan.removeSpan(urlSpan);
                // 获取URL地址
                String url = urlSpan.getURL();
                // 设置重构了updateDrawState方法的新超链效果
                linkSpan.setSpan(new URLSpanNoUnderLine(url), start, end, 0);
            }
            tv.setText(linkSpan);
        }
    }
}
