/*
 * Handles touches on a TextView's spannable text so that tapping a ClickableSpan runs it and
 * reports the link to registered listeners. onTouchEvent turns the touch point into a character
 * offset and finds the spans under it. It records the time on ACTION_DOWN, and on an ACTION_UP
 * within 500 ms it clicks the span and calls dispatchLinkClick. dispatchLinkClick sorts the span's
 * text into email, web URL or phone by regex and notifies only the most recently added listener.
 * The event is never passed to LinkMovementMethod's own onTouchEvent. Callers using getInstance
 * share one object, so they also share its listener list and last-down time.
 */
package com.dw.btime.community.view;

import android.text.Layout;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.Patterns;
import android.view.MotionEvent;
import android.widget.TextView;

import com.dw.btime.base_library.utils.RegexUtils;
import com.dw.btime.base_library.view.text.BTClickableSpan;

import java.util.ArrayList;
import java.util.List;

public class BTMovementMethodNoSelection extends LinkMovementMethod{
    static final String TAG = BTMovementMethodNoSelection.class.getSimpleName();

    /**
     * Created on the first getInstance call and then reused, so every TextView that uses
     * getInstance shares its state.
     */
    private static BTMovementMethodNoSelection instance;

    public static BTMovementMethodNoSelection getInstance() {
        if (instance == null) {
            instance = new BTMovementMethodNoSelection();
        }
        return instance;
    }

    @Override
    public boolean canSelectArbitrarily() {
        return super.canSelectArbitrarily();
    }

    /**
     * Time of the last ACTION_DOWN over a link. A later ACTION_UP counts as a click only if it
     * comes less than 500 ms after this.
     */
    private long lastClickTime = 0;
    /**
     * Only the last entry is notified of link clicks. The others stay registered until removed.
     */
    private List<OnBTMovementListener> listeners = new ArrayList<>();

    public void addOnBTMovementListener(OnBTMovementListener listener) {
        if (listener != null) {
            if (listeners == null) {
                listeners = new ArrayList<>();
            }
            // contains uses equals, so re-adding a listener keeps its first position and does not
            // make it the one that gets notified.
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    public void removeOnBTMovementListener(OnBTMovementListener listener) {
        if (listeners != null) {
            listeners.remove(listener);
        }
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_UP ||
                action == MotionEvent.ACTION_DOWN ||
                action == MotionEvent.ACTION_CANCEL) {
            try{
                int x = (int) event.getX();
                int y = (int) event.getY();
                // Converts view coordinates to layout coordinates: subtract the padding, then add
                // the scroll. For example, a touch at x=50 with left padding 10 and scrollX 30
                // gives layout x 70.
                x -= widget.getTotalPaddingLeft();
                y -= widget.getTotalPaddingTop();
                x += widget.getScrollX();
                y += widget.getScrollY();

                Layout layout = widget.getLayout();
                int line = layout.getLineForVertical(y);
                // getLineForVertical returns the last line for any y below the text, so touches
                // under the text are caught here and ignored.
                if (y > layout.getLineBottom(line)) {
                    return false;
                } else {
                    int off = layout.getOffsetForHorizontal(line, x);
                    int end;
                    // The range off..off+1 covers the character at off. At the end of the text off
                    // equals the length, so the range collapses to that point.
                    if(off < buffer.length()){
                        end = off + 1;
                    } else{
                        end = off;
                    }

                    float start_x = layout.getPrimaryHorizontal(off);
                    float end_x = layout.getPrimaryHorizontal(end);
                    // When the right edge reads smaller than the left, for example when end wraps
                    // to the start of the next line, the line width is used as the right bound
                    // instead.
                    if (end_x < start_x) {
                        end_x = layout.getLineWidth(line);
                    }
                    ClickableSpan[] link = buffer.getSpans(off, end, ClickableSpan.class);
                    // getOffsetForHorizontal returns the nearest offset even for taps past the end
                    // of a short line. The x <= end_x test rejects those taps.
                    if (link.length != 0 && x <= end_x) {
                        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                            if (action == MotionEvent.ACTION_CANCEL) {
                                return false;
                            }
                            // Example: DOWN at 1000 ms and UP at 1400 ms gives 400 < 500, which is
                            // a click. An UP at 1600 ms returns false.
                            if ((System.currentTimeMillis() - lastClickTime) < 500) {
                                String url = null;
                                // A BTClickableSpan runs its own onClick. A URLSpan is not
                                // clicked; only its URL is passed on to the listeners. Other span
                                // types do neither.
                                if (link[0] instanceof BTClickableSpan) {
                                    link[0].onClick(widget);
                                } else if (link[0] instanceof URLSpan){
                                    url = ((URLSpan) link[0]).getURL();
                                }
                                if (action == MotionEvent.ACTION_UP) {
                                    dispatchLinkClick(link[0], buffer, url);
                                }
                                return true;
                            }
                        } else if (action == MotionEvent.ACTION_DOWN) {
                            lastClickTime = System.currentTimeMillis();
                        }

                        // A DOWN, or an UP that came too late, reports the event as unhandled.
                        return false;
                    } else {
                        return false;
                    }
                }

            }catch(Exception e){
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * If linkUrl is set, spanTxt stays null and the type stays NONE. Otherwise the text covered by
     * the span is classified and passed on instead.
     */
    private void dispatchLinkClick(ClickableSpan span, Spannable buffer, String linkUrl) {
        if (listeners == null || listeners.isEmpty()) {
            return;
        }
        String spanTxt = null;
        LinkType type = LinkType.NONE;
        if (TextUtils.isEmpty(linkUrl)) {
            spanTxt = getSpanText(span, buffer);
            if (!TextUtils.isEmpty(spanTxt)) {
                // Email is tested first, so text that matches several patterns is classed as an
                // email address.
                if (RegexUtils.EMAIL_ADDRESS.matcher(spanTxt).matches()) {
                    type = LinkType.EMAIL_ADDRESS;
                } else if (Patterns.WEB_URL.matcher(spanTxt.toLowerCase()).matches()
                        || RegexUtils.IP_ADDRESS.matcher(spanTxt).matches()) {
                    type = LinkType.WEB_URL;
                    if (!spanTxt.toLowerCase().startsWith("http://")
                            && !spanTxt.toLowerCase().startsWith("https://")
                            && !spanTxt.toLowerCase().startsWith("rtsp://")) {
                        spanTxt = "http://" + spanTxt;
                    }
                } else if (RegexUtils.PHONE.matcher(spanTxt).matches()) {
                    type = LinkType.PHONE;
                }
            }
        }

        if (listeners != null && !listeners.isEmpty()) {
            // Only the most recently added listener is called.
            listeners.get(listeners.size() - 1).onLinkClicked(spanTxt, type, linkUrl);
        }
    }

    private String getSpanText(ClickableSpan span, Spannable buffer) {
        if (span != null && buffer != null) {
            try {
                // For a span not attached to the buffer, getSpanStart returns -1 and subSequence
                // throws; that case ends in "".
                CharSequence textSub = buffer.subSequence(buffer.getSpanStart(span), buffer.getSpanEnd(span));
                if (textSub != null) {
                    return textSub.toString();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return "";
    }


    /**
     * spanTxt is null when linkUrl is given, and linkUrl is null when the text was classified.
     */
    public interface OnBTMovementListener {
        public void onLinkClicked(String spanTxt, LinkType type, String linkUrl);
    }

    /**
     * NONE covers clicks that carry a URL and text that matches no pattern.
     */
    public enum LinkType {
        PHONE, WEB_URL, EMAIL_ADDRESS, NONE
    }
}
