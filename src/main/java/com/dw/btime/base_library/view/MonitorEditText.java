/*
 * EditText whose setters pass the text or hint through the shared SmileyParser instance to add
 * smiley spans before showing it. The setters differ only in the pixel size they pass for the
 * smileys, read from a dimension resource. Names without a suffix use the normal reply width, the
 * Small names use the reply width, and the Smaller names use the message width. A text setter and
 * a hint setter with the same suffix use the same size, so a hint and the text typed over it can
 * show smileys at the same scale.
 */
package com.dw.btime.base_library.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

import com.dw.btime.base_library.R;
import com.dw.btime.base_library.helper.SmileyParser;

public class MonitorEditText extends EditText {

    public MonitorEditText(Context context) {
        super(context);
    }

    public MonitorEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MonitorEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setBTText(CharSequence text) {
        // The false flag and the size go straight to SmileyParser, which decides how the spans are
        // built.
        CharSequence result = SmileyParser.getInstance().addSmileySpans(
                getContext(), text, false,
                getResources().getDimensionPixelSize(R.dimen.community_smile_reply_width_nomal));
        // setText replaces the whole content, so anything typed so far is lost.
        setText(result);

    }
    public void setBTTextSmall(CharSequence text) {
        CharSequence result = SmileyParser.getInstance().addSmileySpans(
                getContext(), text, false,
                getResources().getDimensionPixelSize(R.dimen.community_smile_reply_width));
        setText(result);

    }
    public void setBTTextSmaller(CharSequence text) {
        CharSequence result = SmileyParser.getInstance().addSmileySpans(
                getContext(), text, false,
                getResources().getDimensionPixelSize(R.dimen.community_smile_msg_width));
        setText(result);

    }
    public void setBTHint(CharSequence text) {
        CharSequence result = SmileyParser.getInstance().addSmileySpans(
                getContext(), text, false,
                getResources().getDimensionPixelSize(R.dimen.community_smile_reply_width_nomal));
        // Only the hint changes, and any text already typed stays as it is.
        setHint(result);

    }

    public void setBTHintSmall(CharSequence text) {
        CharSequence result = SmileyParser.getInstance().addSmileySpans(
                getContext(), text, false,
                getResources().getDimensionPixelSize(R.dimen.community_smile_reply_width));
        setHint(result);

    }
    public void setBTHintSmaller(CharSequence text) {
        CharSequence result = SmileyParser.getInstance().addSmileySpans(
                getContext(), text, false,
                getResources().getDimensionPixelSize(R.dimen.community_smile_msg_width));
        setHint(result);

    }
}
