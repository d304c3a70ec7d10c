/*
 * Text field that holds post tags: runs of text inserted through appendPostTag or addPostTag,
 * colored with a link-colored ForegroundColorSpan and treated as one unit. setPostTagSpan applies
 * the color and records each tag's text in postTagTexts. Both insert methods then attach one
 * shared TextWatcher, created only on first use. The watcher strips the color when an edit
 * replaces exactly a recorded tag's text, and it reruns smiley replacement over each changed
 * range. onSelectionChanged and onKeyDown make the cursor and the delete key act on a colored run
 * as a whole.
 */
package com.dw.btime.config.view;

import android.content.Context;
import android.text.Editable;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.KeyEvent;

import com.dw.btime.base_library.base.life.LifeApplication;
import com.dw.btime.base_library.helper.SmileyParser;
import com.dw.btime.base_library.view.MonitorEditText;
import com.dw.btime.config.R;

import java.util.HashSet;

public class TagMonitorEditText extends MonitorEditText {

    /**
     * Texts of every tag colored so far. setPostTagSpan creates it lazily, and nothing here clears
     * it, so a tag's text stays recorded after the tag itself is deleted.
     */
    private HashSet<String> postTagTexts;
    /**
     * Null until the first tag is inserted; the null check in installTagTextWatcher keeps it
     * registered only once.
     */
    private TextWatcher tagTextWatcher;

    public TagMonitorEditText(Context context) {
        super(context);
    }

    public TagMonitorEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TagMonitorEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Adds the tag at the end of the text wherever the cursor is, colors exactly the appended
     * range, and leaves the cursor where it was.
     */
    public void appendPostTag(CharSequence tag) {
        Editable s = getEditableText();
        if (s != null) {
            int start = s.length();
            s.append(tag);
            setPostTagSpan(start, s.length());
        }
        installTagTextWatcher();
    }

    /**
     * Inserts at the cursor when it lies before the last character and otherwise appends. For
     * example, with the cursor at 3 in "hello", the tag "#a" is colored over 3..5. The cursor then
     * moves to the tag's end. Failures are printed, not rethrown.
     */
    public void addPostTag(CharSequence tag) {
        Editable s = getEditableText();
        if (s != null) {
            try {
                int preLen = s.length();
                int pos = getSelectionStart();
                int start = 0, end = 0;
                // getSelectionStart is -1 when there is no selection, so that case appends. A
                // cursor at the very end also appends, which gives the same result as inserting
                // there.
                if (pos >= 0 && pos < preLen) {
                    s.insert(pos, tag);
                    start = pos;
                    end = Math.min(pos + tag.length(), getEditableText().toString().length());
                } else {
                    s.append(tag);
                    start = preLen;
                    end = Math.min(s.length(), getEditableText().toString().length());
                }
                setPostTagSpan(start, end);
                setSelection(end);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        installTagTextWatcher();
    }

    private void installTagTextWatcher() {
        if (tagTextWatcher == null) {
            tagTextWatcher = new TextWatcher() {

                // Range of the latest change, written by onTextChanged and read by
                // afterTextChanged.
                int changeStart = 0, changeEnd = 0;

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    // count is how many characters are about to be replaced. The color is removed
                    // only when exactly that text equals a recorded tag, as when a whole tag is
                    // selected and typed over.
                    if (postTagTexts != null && !postTagTexts.isEmpty() && s instanceof Editable) {
                        int end = start + count;
                        CharSequence ss = s.subSequence(start, end);
                        if (postTagTexts.contains(ss.toString())) {
                            Editable e = (Editable) s;
                            ForegroundColorSpan[] spans = e.getSpans(start, end, ForegroundColorSpan.class);
                            if (spans != null && spans.length > 0) {
                                for (ForegroundColorSpan span : spans) {
                                    e.removeSpan(span);
                                }
                            }
                        }
                    }
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    changeStart = start;
                    changeEnd = start + count;
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // The watcher is detached while the smiley pass works on s, so edits it makes
                    // don't call back into this watcher, and then attached again.
                    removeTextChangedListener(tagTextWatcher);
                    SmileyParser.getInstance().replaceSmileySpans(getContext(), getResources().getDimensionPixelOffset(R.dimen.community_smile_reply_width_nomal), s, changeStart, changeEnd);
                    addTextChangedListener(tagTextWatcher);
                }
            };
            addTextChangedListener(tagTextWatcher);
        }
    }

    /**
     * SPAN_EXCLUSIVE_EXCLUSIVE keeps text typed at either edge of the tag out of the color. An
     * out-of-range start or end throws inside the try and is only printed, and the tag text is
     * then not recorded.
     */
    public void setPostTagSpan(int start, int end) {
        try {
            int color = getContext().getResources().getColor(R.color.text_link);
            Editable s = getEditableText();
            if (s != null) {
                ForegroundColorSpan span = new ForegroundColorSpan(color);
                CharSequence ss = s.subSequence(start, end);
                s.setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                if (postTagTexts == null) {
                    postTagTexts = new HashSet<>();
                }
                postTagTexts.add(ss.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        super.onSelectionChanged(selStart, selEnd);
        Editable s = getEditableText();
        if (s != null) {
            int length = s.length();
            ForegroundColorSpan[] spans = s.getSpans(0, length, ForegroundColorSpan.class);
            if (spans != null && spans.length > 0) {
                for (ForegroundColorSpan span : spans) {
                    int spanStart = s.getSpanStart(span);
                    int spanEnd = s.getSpanEnd(span);
                    // Any ForegroundColorSpan counts, tag or not, and only the first span with a
                    // selection end strictly inside it is handled. With a tag at 5..10 and a tap
                    // at 7, the first pass selects 5..7. setSelection calls back here, and the
                    // second pass widens the selection to 5..10. Ends sitting on span edges fail
                    // the strict tests, so it stops there.
                    if (selStart > spanStart && selStart < spanEnd || selEnd > spanStart && selEnd < spanEnd) {
                        if (selStart > spanStart && selStart < spanEnd) {
                            setSelection(spanStart, selEnd);
                        } else if (selEnd > spanStart && selEnd < spanEnd) {
                            setSelection(selStart, spanEnd);
                        }
                        break;
                    }
                }
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN) {
            int selectionStart = getSelectionStart();
            int selectionEnd = getSelectionEnd();
            // Only a bare cursor is handled here; when text is selected, delete goes to super and
            // removes the selection.
            if (selectionStart == selectionEnd) {
                Editable s = getEditableText();
                if (s != null) {
                    int len = s.length();
                    ForegroundColorSpan[] spans = s.getSpans(0, len, ForegroundColorSpan.class);
                    if (spans != null && spans.length > 0) {
                        for (final ForegroundColorSpan span : spans) {
                            int spanStart = s.getSpanStart(span);
                            int spanEnd = s.getSpanEnd(span);
                            // With the cursor right after a colored run, the first delete selects
                            // that whole run and consumes the key. The next delete, with a
                            // selection in place, removes the run.
                            if (selectionStart == spanEnd) {
                                setSelection(spanStart, selectionEnd);
                                // The same selection is set again 50 ms later on the shared
                                // handler, and any error from that is ignored.
                                LifeApplication.mHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            setSelection(spanStart, selectionEnd);
                                        } catch (Exception e) {

                                        }
                                    }
                                }, 50);
                                return true;
                            }
                        }
                    }
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
