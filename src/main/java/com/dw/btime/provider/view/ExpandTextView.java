/*
 * Collapses long text to a few lines ending in "...", an expand label and an optional arrow icon,
 * and shows the full text once the label is tapped or setExpand(true) is called. All the work
 * happens in onMeasure on each pass. When expanded it shows originalText. Otherwise it skips text
 * that already ends with the suffix. Any other text is laid out, emoji-replaced, in a
 * DynamicLayout at the measured width, and the original is cut near the end of the last kept line,
 * with offsets mapped back through the emoji location list. originalText is the source for every
 * pass, so content should come in through setOriginalText.
 */
package com.dw.btime.provider.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.text.DynamicLayout;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.View;

import com.dw.btime.base_library.helper.SmileyParser;
import com.dw.btime.base_library.view.text.MonitorTextView;
import com.dw.btime.base_library.view.text.VerticalImageSpan;
import com.dw.btime.config.R;

public class ExpandTextView extends MonitorTextView {
    /**
     * Full text; every truncation is cut from it and the expanded state shows it whole.
     */
    private CharSequence originalText;
    /**
     * Last collapsed result, holding the click and icon spans from addExpandSpan.
     */
    private CharSequence displayText;
    /**
     * Label placed after the dots; its length sets both the cut points in onMeasure and the
     * clickable range in addExpandSpan.
     */
    private CharSequence expandText;
    /**
     * Package-private; the label's click sets it to true and only setExpand can clear it.
     */
    boolean expanded = false;
    private DynamicLayout dynamicLayout;
    private final TextPaint textPaint;
    /**
     * Zero-based line maxLinesNoExpand-1 is the last line kept when collapsing; its offsets decide
     * where the text is cut.
     */
    private int maxLinesNoExpand = 2;
    private boolean needIcon = true;
    private boolean needSide = false;

    // maxLines is Attach
    private int maxLinesAttach = 2;

    public ExpandTextView(Context context) {
        this(context, null);
    }

    public ExpandTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ExpandTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.ExpandTextView);
        // Without this attribute the default is Integer.MAX_VALUE, and maxLinesAttach inherits it,
        // so the line-count test never passes and the text is never collapsed.
        maxLinesNoExpand = array.getInt(R.styleable.ExpandTextView_maxLines_noExpand, Integer.MAX_VALUE);
        // Line count that must be exceeded before collapsing. For example, with attach 3 and
        // noExpand 2, a 3-line text shows whole while a 4-line text is cut to 2 lines.
        maxLinesAttach =
                array.getInt(R.styleable.ExpandTextView_maxLines_attach, maxLinesNoExpand);
        expandText = array.getString(R.styleable.ExpandTextView_expand_text);
        needIcon = array.getBoolean(R.styleable.ExpandTextView_need_icon, true);
        needSide = array.getBoolean(R.styleable.ExpandTextView_need_side, false);


        if (TextUtils.isEmpty(expandText)) {
            expandText = getResources().getString(R.string.str_pgnt_open);
        }
        array.recycle();

        // Separate paint used only to measure lines for the DynamicLayout; onMeasure copies the
        // current text size and letter spacing into it.
        textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
        // getTextAlignment exists only from API 17; on older devices the paint keeps its default
        // alignment.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
            int textAlign = getTextAlignment();
            if (textAlign == TEXT_ALIGNMENT_CENTER) {
                textPaint.setTextAlign(Paint.Align.CENTER);
            } else if (textAlign == TEXT_ALIGNMENT_INHERIT || textAlign == TEXT_ALIGNMENT_TEXT_START
                    || textAlign == TEXT_ALIGNMENT_VIEW_START) {
                textPaint.setTextAlign(Paint.Align.LEFT);
            } else if (textAlign == TEXT_ALIGNMENT_TEXT_END
                    || textAlign == TEXT_ALIGNMENT_VIEW_END) {
                textPaint.setTextAlign(Paint.Align.RIGHT);
            }
        }

        // 记录文本
        originalText = getText();
        // Without a movement method the ClickableSpan added by addExpandSpan would not receive
        // taps.
        setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (expanded) {
            setBTText(originalText);
            // 必须放在设置文本之后
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        // Suffix length besides the label: three dots, plus one placeholder character that carries
        // the icon span when needIcon is set.
        int textLength = 3;
        if (needIcon) {
            textLength = 4;
        }
        String dotStr = "...";
        if (needIcon) {
            dotStr += expandText + "C";
        } else {
            dotStr += expandText;
        }
        if (getText() != null) {
            int fontLength = getText().length();
            // Offset where the suffix would begin if present. For example, 20 characters with a
            // 2-character label and icon give a 6-character suffix, so start is 14.
            int start = fontLength-textLength-expandText.length();
            // 说明字数还不够
            if (start < 0) {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                return;
            }
            CharSequence end = getText().subSequence(start, fontLength);
            // 说明已经加过了
            if (end != null && end.toString().equals(dotStr)) {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                return;
            }
            // Restores the full text, so the layout below is measured from the original rather
            // than from an earlier collapsed result.
            setText(originalText);
        }
        int width = MeasureSpec.getSize(widthMeasureSpec);
        textPaint.setTextSize(getTextSize());
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            textPaint.setLetterSpacing(getLetterSpacing());
        }
        // Emoji are swapped for fixed-width spans so line breaks match what is drawn; offsets in
        // replaceCharSequence then differ from originalText, hence the mapping below.
        SmileyParser.ReplaceEmoji replaceEmoji = SmileyParser.getInstance().replaceSmileySpans(
                getContext(), getResources().getDimensionPixelOffset(
                        R.dimen.community_smile_reply_width_nomal), getText());
        dynamicLayout = new DynamicLayout(replaceEmoji.replaceCharSequence, textPaint, width,
                Layout.Alignment.ALIGN_NORMAL, 1, 0, true);
        if (dynamicLayout.getLineCount() > maxLinesAttach) {
            // Offsets, in the emoji-replaced text, of the last line that is kept.
            int start = dynamicLayout.getLineStart(maxLinesNoExpand-1);
            int end = dynamicLayout.getLineEnd(maxLinesNoExpand-1);
            // When the kept line holds more than the suffix plus one character, its tail is
            // replaced. For example, a line from 40 to 60 with a 2-character label and icon gives
            // lastIndex 60-2-4-1 = 53, or 60-2-1 = 57 with needSide.
            if (end - start > expandText.length() + textLength + 1) {
                int lastIndex = (needSide ? end-expandText.length() :
                        end - expandText.length() - textLength) - 1;
                CharSequence charSequence;
                try {
                    // 将显示位置映射回含表情的原文位置
                    if (replaceEmoji.status == 1
                            && replaceEmoji.locationList != null) {
                        // locationList keys are display offsets with original offsets as values.
                        // An index before the first key keeps lastIndex; an exact key maps
                        // directly; an index between two keys counts back from the next key's
                        // value; an index past the last key counts forward from it.
                        int index = end - expandText.length() - textLength;
                        int locationListSize = replaceEmoji.locationList.size();
                        if (locationListSize > 0) {
                            for (int i = 0; i < locationListSize; i++) {
                                int location = replaceEmoji.locationList.keyAt(i);
                                if (i == 0 && index < location) {
                                    break;
                                } else if (location == index) {
                                    lastIndex = replaceEmoji.locationList.get(location);
                                    break;
                                } else if (i < locationListSize - 1) {
                                    int nextLocation = replaceEmoji.locationList.keyAt(i + 1);
                                    if (location < index && index < nextLocation) {
                                        lastIndex = replaceEmoji.locationList.get(nextLocation) -
                                                (nextLocation - index);
                                        break;
                                    }
                                } else { // 说明为最后一个位置，找此位置对应实际长度
                                    if (index > location) {
                                        lastIndex = replaceEmoji.locationList.get(location) +
                                                (index - location);
                                    } else {
                                        lastIndex = replaceEmoji.locationList.get(location) +
                                                (location - index);
                                    }
                                    break;
                                }
                            }
                        }
                    }
                    // The + produces a plain String, so spans in originalText are not carried
                    // over; addExpandSpan adds the only spans on the result.
                    charSequence = originalText.subSequence(0, lastIndex) + dotStr;
                } catch (Exception e) {
                    charSequence =
                            originalText.subSequence(0, (end-expandText.length()-textLength)-1)
                                    +dotStr;
                }
                displayText = addExpandSpan(charSequence);
            } else {
                // The kept line is too short for the suffix, so the whole line is dropped: the cut
                // goes at its start and the suffix follows the previous line.
                CharSequence charSequence;
                try {
                    int lastIndex = start;
                    // Unlike the branch above, locationList is not null-checked here; a null list
                    // throws and lands in the catch, cutting at start.
                    if (replaceEmoji.status == 1) {
                        int locationListSize = replaceEmoji.locationList.size();
                        if (locationListSize > 0) {
                            for (int i = 0; i < locationListSize; i++) {
                                int location = replaceEmoji.locationList.keyAt(i);
                                if (i == 0 && start < location) {
                                    break;
                                } else if (i < locationListSize - 1) {
                                    // Takes the first key at or after start and counts back from
                                    // its original offset by the same distance.
                                    if (location >= start) {
                                        lastIndex = replaceEmoji.locationList.get(location) -
                                                (location-start);
                                        break;
                                    }
                                } else {
                                    if (location < start) {
                                        lastIndex = replaceEmoji.locationList.get(location) +
                                                (start - location);
                                    } else {
                                        lastIndex = replaceEmoji.locationList.get(location) -
                                                (location - start);
                                    }
                                    break;
                                }
                            }
                        }
                    }
                    charSequence = originalText.subSequence(0,lastIndex)+dotStr;
                } catch (Exception e) {
                    charSequence = originalText.subSequence(0,start)+dotStr;
                }
                displayText = addExpandSpan(charSequence);
            }
        } else {
            displayText = originalText;
        }
        // The text has to be set before super.onMeasure so the measured size matches what is
        // shown.
        setBTText(displayText);
        // 放在设置文本之后
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Stores the source for later collapsing and shows it in full until the next measure pass
     * rebuilds the display text.
     */
    public void setOriginalText(CharSequence text) {
        originalText = text;
        setBTText(text);
    }

    /**
     * No relayout is requested; the new label applies at the next measure pass, and the "already
     * added" check then compares against the new suffix.
     */
    public void setExpandText(CharSequence text) {
        expandText = text;
    }

    /**
     * requestLayout re-runs onMeasure, which applies the new state.
     */
    public void setExpand(boolean expand) {
        this.expanded = expand;
        requestLayout();
    }

    /**
     * Marks the label as clickable and the final placeholder character as the arrow. For example,
     * with 20 characters, a 2-character label and needIcon, the click spans 17 to 19 and the image
     * spans 19 to 20.
     */
    private CharSequence addExpandSpan(CharSequence charSequence){
        SpannableString spannableString = new SpannableString(charSequence);
        spannableString.setSpan(
                new ColorClickableSpan(getResources().getColor(R.color.text_link)) {
                    @Override
                    public void onClick(View widget) {
                        // Expands in place; onMeasure then sets originalText in full.
                        ExpandTextView.this.expanded = true;
                        requestLayout();
                    }
                }, spannableString.length() -expandText.length()- (needIcon ? 1 : 0),
                spannableString.length() -(needIcon ? 1 : 0), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        if (needIcon) { // 添加箭头
            spannableString.setSpan(
                    new VerticalImageSpan(getContext(), R.drawable.ic_expand_tail),
                    spannableString.length() - 1, spannableString.length(),
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        return spannableString;
    }

    /**
     * Click span drawn in the given color without an underline.
     */
    abstract class ColorClickableSpan extends ClickableSpan {
        int color;

        public ColorClickableSpan(int color) {
            super();
            this.color = color;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(color);
            ds.setUnderlineText(false);
        }
    }
}
