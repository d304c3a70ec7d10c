package com.dw.btime.base_library.view;

import android.text.Layout;
import android.text.Selection;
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

public class BTMovementMethod extends LinkMovementMethod{

    static final String TAG = BTMovementMethod.class.getSimpleName();
    private static BTMovementMethod sInstance;

    /**
     * Registered callbacks. Only the last one in the list is notified.
     */
    private List<OnBTMovementListener> mListeners = new ArrayList<>();

    private long lastClickTime;
    /**
     * Largest gap in milliseconds between DOWN and UP or CANCEL that still counts as a tap. Longer
     * presses are ignored.
     */
    private static final long CLICK_DELAY = 500;

    public interface OnBTMovementListener {
        void onLinkClicked(String link, BTMovementMethod.LinkType linkType, String originLink, long id, String text);
    }

    public enum LinkType {
        PHONE,
        WEB_URL,
        EMAIL_ADDRESS,
        NONE
    }

    /**
     * Null and already registered listeners are ignored, so each listener appears at most once.
     */
    public void addOnBTMovementListener(OnBTMovementListener listener) {
        if (listener != null) {
            if (mListeners == null) {
                mListeners = new ArrayList<>();
            }
            if (!mListeners.contains(listener)) {
                mListeners.add(listener);
            }
        }
    }

    public void removeOnBTMovementListener(OnBTMovementListener listener) {
        if (mListeners != null) {
            mListeners.remove(listener);
        }
    }

    @Override
    public boolean canSelectArbitrarily() {
        return super.canSelectArbitrarily();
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

                // Changes the touch point from view coordinates to text-layout coordinates by
                // removing padding and adding the current scroll, so the line and offset lookups
                // hit the right character.
                x -= widget.getTotalPaddingLeft();
                y -= widget.getTotalPaddingTop();

                x += widget.getScrollX();
                y += widget.getScrollY();

                Layout layout = widget.getLayout();
                int line = layout.getLineForVertical(y);
                int off = layout.getOffsetForHorizontal(line, x);

                ClickableSpan[] link = buffer.getSpans(off, off, ClickableSpan.class);

                if (link.length != 0) {
                    if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                        String originUrl = null;
                        // A late release falls through to return false and triggers nothing.
                        if(System.currentTimeMillis() - lastClickTime < CLICK_DELAY){
                            // A BTClickableSpan gets its own onClick on both UP and CANCEL. For a
                            // URLSpan only its URL is read, and its onClick is not called.
                            if(link[0] instanceof BTClickableSpan){
                                ((BTClickableSpan)link[0]).onClick(widget);
                            }else if(link[0] instanceof  URLSpan){
                                originUrl = ((URLSpan)(link[0])).getURL();
                            }
                            // Listeners are told only on a real UP, not on a cancelled gesture.
                            if(action == MotionEvent.ACTION_UP){
                                linkfy(link[0], buffer, originUrl);
                            }
                            return true;
                        }
                    } else if (action == MotionEvent.ACTION_DOWN) {
                        lastClickTime = System.currentTimeMillis();
                    }
                }else {
                    // Touches outside any link clear the selection and return false, so the
                    // TextView handles them normally.
                    Selection.removeSelection(buffer);
                    return false;
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Returns early when there are no listeners, before any regex work.
     */
    private void linkfy(ClickableSpan clickableSpan, Spannable buffer, String originUrl) {
        if (mListeners == null) {
            return;
        }
        if (mListeners.isEmpty()) {
            return;
        }

        String url = null;
        BTMovementMethod.LinkType linkType = LinkType.NONE;
        // When a URLSpan gave an original URL, no sorting happens: url stays null and the type is
        // NONE, so the listener must use originUrl.
        if (TextUtils.isEmpty(originUrl)) {
            url = getLinkText(clickableSpan, buffer);
            if (!TextUtils.isEmpty(url)) {
                // Email is tested first, so an address is not also matched by the web-URL pattern.
                if (RegexUtils.EMAIL_ADDRESS.matcher(url).matches()) {//邮箱
                    linkType = BTMovementMethod.LinkType.EMAIL_ADDRESS;
                } else if (Patterns.WEB_URL.matcher(url.toLowerCase()).matches() || RegexUtils.IP_ADDRESS.matcher(url).matches()) {
                    linkType = BTMovementMethod.LinkType.WEB_URL;
                    if (!url.toLowerCase().startsWith("http://")
                            && !url.toLowerCase().startsWith("https://")
                            && !url.toLowerCase().startsWith("rtsp://")) {
                        url = "http://" + url;
                    }
                } else if (RegexUtils.PHONE.matcher(url).matches()) {
                    linkType = BTMovementMethod.LinkType.PHONE;
                }
            }
        }

        if (mListeners == null || mListeners.isEmpty()) {
            return;
        }

        // The id stays 0 for spans that are neither BTURLSpan nor BTClickableSpan.
        long id = 0L;
        if (clickableSpan instanceof BTURLSpan) {
            id = ((BTURLSpan) clickableSpan).getLinkId();
        } else if (clickableSpan instanceof BTClickableSpan) {
            id = ((BTClickableSpan) clickableSpan).getLinkId();
        }
        mListeners.get(mListeners.size() - 1).onLinkClicked(url, linkType, originUrl, id, getLinkText(clickableSpan, buffer));
    }

    /**
     * Returns the text the span covers, or an empty string when an argument is null or the span
     * range cannot be read.
     */
    private String getLinkText(ClickableSpan link, Spannable buffer) {
        if (link != null && buffer != null) {
            String linkTxt = "";
            try {
                int linkStart = buffer.getSpanStart(link);
                int linkEnd = buffer.getSpanEnd(link);
                CharSequence characterSequence = buffer.subSequence(linkStart, linkEnd);
                if (characterSequence != null) {
                    linkTxt = characterSequence.toString();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return linkTxt;
        }
        return "";
    }

    /**
     * The instance is created on the first call and reused after that, together with its listeners
     * and lastClickTime.
     */
    public static BTMovementMethod getInstance() {
        if (sInstance == null) {
            sInstance = new BTMovementMethod();
        }
        return sInstance;
    }
}
