/*
 * TextView whose setBT methods pass text through SmileyParser.addSmileySpans before setting it as
 * text or hint. The variants differ only in the size argument. Smaller uses
 * community_smile_msg_width, Small uses community_smile_reply_width, and the plain forms use
 * community_smile_reply_width_nomal. One overload takes the size directly instead. The resource
 * sizes are read with getDimensionPixelSize, so they are in pixels.
 */
package com.dw.btime.base_library.view.text;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.dw.btime.base_library.R;
import com.dw.btime.base_library.helper.SmileyParser;

public class MonitorTextView extends TextView {

    public MonitorTextView(Context context) {
        super(context);
    }

    public MonitorTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MonitorTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setBTTextSmaller(CharSequence text) {
        CharSequence smileText = SmileyParser.getInstance().addSmileySpans(getContext(), text,
                    false, getResources().getDimensionPixelSize(R.dimen.community_smile_msg_width));
        setText(smileText);
    }

    /**
     * The shared SmileyParser instance is fetched on each call, and every variant passes false as
     * the third argument.
     */
    public void setBTText(CharSequence text) {
        CharSequence smileText = SmileyParser.getInstance().addSmileySpans(getContext(), text,
                false, getResources().getDimensionPixelSize(R.dimen.community_smile_reply_width_nomal));
        setText(smileText);
    }

    /**
     * smileSize is passed through unchanged, so callers should give pixels to match the
     * resource-based variants.
     */
    public void setBTText(CharSequence text, int smileSize) {
        CharSequence smileText = SmileyParser.getInstance().addSmileySpans(getContext(), text,
                false, smileSize);
        setText(smileText);
    }

    public void setBTTextSmall(CharSequence text) {
        CharSequence smileText = SmileyParser.getInstance().addSmileySpans(getContext(), text,
                false, getResources().getDimensionPixelSize(R.dimen.community_smile_reply_width));
        setText(smileText);
    }

    /**
     * Hint variants mirror the text ones with the same size keys, but they set the hint and leave
     * the text as it is.
     */
    public void setBTHint(CharSequence text) {
        CharSequence smileText = SmileyParser.getInstance().addSmileySpans(getContext(), text,
                false, getResources().getDimensionPixelSize(R.dimen.community_smile_reply_width_nomal));
        setHint(smileText);
    }

    public void setBTHintSmall(CharSequence text) {
        CharSequence smileText = SmileyParser.getInstance().addSmileySpans(getContext(), text,
                false, getResources().getDimensionPixelSize(R.dimen.community_smile_reply_width));
        setHint(smileText);
    }

    public void setBTHintSmaller(CharSequence text) {
        CharSequence smileText = SmileyParser.getInstance().addSmileySpans(getContext(), text,
                false, getResources().getDimensionPixelSize(R.dimen.community_smile_msg_width));
        setHint(smileText);
    }
}
