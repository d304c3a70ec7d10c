/*
 * Shows a caption that collapses to two lines ending in "..." plus either an expand label or a
 * tag, and expands inside a NestedScrollView whose height is capped at 60% of the screen. setText
 * takes cached full and collapsed heights or measures them, builds the shortened string by laying
 * the text out with smiley spans, and returns the heights it measured so callers can pass them
 * back later. Taps on the text or on the hide label go to setInVisible, which animates the scroll
 * view's height over 200 ms and reports the new state to BackGroundStateListener. The child views
 * are looked up in onFinishInflate, so setText and the toggles only work after inflation.
 */
package com.dw.btime.community.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.text.DynamicLayout;
import android.text.Layout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Pair;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;

import com.dw.btime.base_library.helper.SmileyParser;
import com.dw.btime.base_library.utils.BTScreenUtils;
import com.dw.btime.base_library.utils.DWViewUtils;
import com.dw.btime.base_library.view.text.MonitorTextView;
import com.dw.btime.community.R;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;

public class FeedsScrollTextView extends LinearLayout {
    private TextView hideTv;
    private MonitorTextView scrollTv;
    private NestedScrollView scrollView;
    private TextView expandText;
    private String expandString;
    private String fullText;
    private String ellipsizedText;
    private TextView feedsTagTv;
    /**
     * Height of the text with no line limit; the expanded target height before the maxHeight cap.
     */
    private int fullHeight = 0;
    /**
     * Height of the two-line text, re-measured after the ellipsized string is built; the lower
     * bound for every height animation.
     */
    private int collapsedHeight = 0;
    /**
     * Gap subtracted from the layout width in buildLayout and added to the expand label's left
     * margin.
     */
    private int spacing;
    /**
     * True while the text is shown expanded: setInVisible expands when it is
     * false and then flips it.
     */
    private boolean expanded = false;
    /**
     * Called with the new value of expanded after each toggle in setInVisible or hide.
     */
    public BackGroundStateListener backGroundStateListener;
    /**
     * Cap on the expanded scroll view height.
     */
    private int maxHeight;
    /**
     * True only when the text is non-empty and its full height exceeds its collapsed height;
     * setInVisible and ellipsizeText do nothing while it is false.
     */
    private boolean expandable;

    public FeedsScrollTextView(Context context) {
        super(context);
    }

    public FeedsScrollTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FeedsScrollTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        feedsTagTv = findViewById(R.id.feeds_tag_tv);
        // A 2000 px screen gives maxHeight 1200.
        maxHeight = (int) (BTScreenUtils.getScreenHeight(getContext()) * 0.6F);
        expandString = getResources().getString(R.string.str_community_video_expand);
        hideTv = findViewById(R.id.hide_tv);
        scrollTv = findViewById(R.id.scroll_tv);
        scrollView = findViewById(R.id.scrollView1);
        expandText = findViewById(R.id.expand_text);
        // The hide label and the text both toggle; setText makes the text clickable only when it
        // is expandable.
        hideTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setInVisible();
            }
        });
        scrollTv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setInVisible();
            }
        });
    }

    public void setTextSize(int size) {
        if (hideTv != null) {
            hideTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
        }
        if (scrollTv != null) {
            scrollTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
        }
        if (expandText != null) {
            expandText.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
        }
    }

    public void setExpandText(String text) {
        expandText.setText(text);
    }

    /**
     * The expand label takes only the new left padding so it lines up with the text, and it keeps
     * its own right padding.
     */
    public void setTextViewPadding(int left, int right) {
        if (scrollTv != null) {
            scrollTv.setPadding(left, scrollTv.getPaddingTop(), right, scrollTv.getPaddingBottom());
        }
        if (expandText != null) {
            expandText.setPadding(left, expandText.getPaddingTop(), expandText.getPaddingRight(), expandText.getPaddingBottom());
        }
    }

    public void setSpacing(int spacing) {
        this.spacing = spacing;
    }

    /**
     * hide if it's shown expanded
     */
    public void hide(boolean animate) {
        // Acts only while expanded, then reports the new state to the listener.
        if (expanded) {
            collapse(animate);
            expanded = !expanded;
            if (backGroundStateListener != null) {
                backGroundStateListener.setBackground(expanded);
            }
        }
    }

    private void collapse(boolean animate) {
        if (!TextUtils.isEmpty(ellipsizedText)) {
            scrollTv.setBTText(ellipsizedText);
        } else {
            scrollTv.setBTText(fullText);
        }
        scrollTv.setMaxLines(2);
        DWViewUtils.setViewVisible(expandText);
        DWViewUtils.setViewGone(hideTv);

        if (animate) {
            // 折叠动画的起始高度不超过scrollView当前的高度
            int height = fullHeight > scrollView.getHeight() ? scrollView.getHeight() : fullHeight;
            animateHeight(height, collapsedHeight);
        } else {
            // Without animation the height jumps straight to the collapsed height.
            ViewGroup.LayoutParams layoutParams = scrollView.getLayoutParams();
            if (layoutParams != null) {
                layoutParams.height = collapsedHeight;
                scrollView.setLayoutParams(layoutParams);
            }
        }
    }

    private void expand(boolean animate) {
        scrollTv.setBTText(fullText);
        scrollTv.setMaxLines(Integer.MAX_VALUE);
        DWViewUtils.setViewGone(expandText);
        DWViewUtils.setViewVisible(hideTv);
        if (animate) {
            // animateHeight clamps the end to maxHeight, matching the cap in the branch below.
            animateHeight(collapsedHeight, fullHeight);
        } else {
            ViewGroup.LayoutParams layoutParams = scrollView.getLayoutParams();
            if (layoutParams != null) {
                if (fullHeight > maxHeight) {
                    layoutParams.height = maxHeight;
                } else {
                    layoutParams.height = fullHeight;
                }
                scrollView.setLayoutParams(layoutParams);
            }
        }
    }

    /**
     * A fullHeight or collapsedHeight of zero or less means "measure it". The result holds the
     * measured full height at index 0 and the collapsed height at index 1, and 0 where nothing was
     * measured. Passing 0, 0 returns both; passing cached 300, 80 returns 0 at index 0, and index
     * 1 is still set when a tag is shown or the text is expandable.
     */
    public int[] setText(String text, String tag, boolean expandable, boolean firstExpand, int fullHeight,
                         int collapsedHeight) {
        // Cleared so collapse falls back to the full text unless a new ellipsized string is built
        // below.
        this.ellipsizedText = "";
        int[] result = new int[2];
        if (!TextUtils.isEmpty(text)) {
            this.fullText = text;
            scrollTv.setBTText(text);
            if (fullHeight <= 0) {
                scrollTv.setMaxLines(Integer.MAX_VALUE);
                // Measured against the screen width from geCurrentWidth, not the view's own width.
                this.fullHeight = DWViewUtils.measureTextViewHeight(scrollTv, geCurrentWidth());
                result[0] = this.fullHeight;
            } else {
                this.fullHeight = fullHeight;
            }
            if (collapsedHeight <= 0) {
                scrollTv.setMaxLines(2);
                this.collapsedHeight = DWViewUtils.measureTextViewHeight(scrollTv, geCurrentWidth());
                result[1] = this.collapsedHeight;
            } else {
                this.collapsedHeight = collapsedHeight;
            }
            // With full 300 and collapsed 80 the text is expandable; text that fits in two lines
            // gives equal heights and is not.
            this.expandable = this.fullHeight > this.collapsedHeight;
        } else {
            this.fullText = "";
            this.expandable = false;
            this.scrollTv.setText("");
        }

        // 重置高度
        ViewGroup.LayoutParams layoutParams = scrollView.getLayoutParams();
        if (layoutParams != null) {
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            scrollView.setLayoutParams(layoutParams);
        }
        DWViewUtils.setViewGone(hideTv);

        // The view's tag carries the expandable flag alongside its clickability.
        scrollTv.setTag(this.expandable);
        scrollTv.setClickable(this.expandable);

        if (!TextUtils.isEmpty(tag)) {
            feedsTagTv.setText(tag);
            DWViewUtils.setViewVisible(feedsTagTv);
        } else {
            DWViewUtils.setViewGone(feedsTagTv);
        }
        // 标签优先级更高，有标签则不显示展开控件
        if (this.expandable && !firstExpand && TextUtils.isEmpty(tag)) {
            DWViewUtils.setViewVisible(expandText);
        } else {
            DWViewUtils.setViewGone(expandText);
        }

        if (!TextUtils.isEmpty(tag)) {
            ellipsizeWithSuffix(tag);
            // Reports the collapsed height re-measured by ellipsizeWithSuffix, replacing any value
            // the caller passed in.
            result[1] = this.collapsedHeight;
        } else {
            ellipsizeText();
            if (this.expandable) {
                result[1] = this.collapsedHeight;
            }
        }
        if (firstExpand) {
            expand(false);
        } else {
            scrollTv.setMaxLines(2);
        }
        // Must match the shown state so the next tap in setInVisible goes the right way.
        expanded = firstExpand;
        return result;
    }

    /**
     * 将长文本截断为两行，末尾添加省略号并为展开控件留出位置
     */
    private void ellipsizeText() {
        if (!expandable) {
            return;
        }

        Layout layout = buildLayout(buildSmileyText(fullText));
        // Offset just past the second laid-out line of the full text.
        int cutIndex = layout.getLineEnd(1);
        String expandEllipsis = fullText.substring(0, cutIndex);
        // Dropping a trailing newline keeps the "..." on the second line instead of pushing it to
        // a third.
        if (expandEllipsis.length() > 1 && expandEllipsis.endsWith("\n")) {
            expandEllipsis = expandEllipsis.substring(0, expandEllipsis.length() - 1);
        }

        // Shortens the text while "...", plus the expand label, would need more than two lines;
        // each pass removes one character, or a trailing smiley code as chosen by findCutIndex.
        Layout layoutEllipsis = buildLayout(buildSmileyText(expandEllipsis + "..." + expandString));
        while (layoutEllipsis.getLineCount() > 2) {
            int emojiStartIndex = findCutIndex(expandEllipsis);
            if (emojiStartIndex != -1) {
                expandEllipsis = expandEllipsis.substring(0, emojiStartIndex);
                layoutEllipsis = buildLayout(buildSmileyText(expandEllipsis + "..." + expandString));
            } else {
                break;
            }
        }

        expandEllipsis += "...";
        Layout lastLineEllipsis = buildLayout(buildSmileyText(expandEllipsis));
        int lastWidth = (int) lastLineEllipsis.getLineWidth(lastLineEllipsis.getLineCount() - 1);
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) expandText.getLayoutParams();
        if (layoutParams != null) {
            layoutParams.leftMargin = lastWidth + this.spacing;
            expandText.setLayoutParams(layoutParams);
        }

        this.ellipsizedText = expandEllipsis;
        this.scrollTv.setBTText(ellipsizedText);
        // The collapsed height is re-measured from the shortened string, so later animations use
        // the real two-line height.
        this.collapsedHeight = DWViewUtils.measureTextViewHeight(scrollTv, geCurrentWidth());
        this.scrollTv.scrollTo(0, 0);
    }

    /**
     * 构建表情排列布局文本
     */
    private CharSequence buildSmileyText(String text) {
        return SmileyParser.getInstance().addSmileySpans(getContext(), text, false, getResources().getDimensionPixelSize(R.dimen.community_smile_reply_width_nomal));
    }

    /**
     * 构建排列信息
     */
    private Layout buildLayout(CharSequence text) {
        // The width is the screen width minus the text view's horizontal padding and spacing, with
        // no extra line spacing and no font padding.
        return new DynamicLayout(text,
                scrollTv.getPaint(),
                geCurrentWidth() - scrollTv.getPaddingLeft() - scrollTv.getPaddingRight() - spacing,
                Layout.Alignment.ALIGN_NORMAL,
                scrollTv.getLineSpacingMultiplier(),
                0.0f,
                false);
    }

    /**
     * 获取emoji表情所在的文本区域
     */
    private List<Pair<Integer, Integer>> findSmileyRanges(CharSequence s) {
        // Returns null for empty input or if matching throws; findCutIndex treats null like "no
        // smileys".
        if (TextUtils.isEmpty(s)) {
            return null;
        }
        List<Pair<Integer, Integer>> ranges = new ArrayList<>();

        try {
            Matcher matcher = SmileyParser.getInstance().mNewPattern.matcher(s);
            while (matcher.find()) {
                ranges.add(new Pair<>(matcher.start(), matcher.end()));
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        return ranges;
    }

    /**
     * 查找省略文本的截断位置
     */
    private int findCutIndex(String expandEllipsis) {
        if (TextUtils.isEmpty(expandEllipsis)) {
            return -1;
        }
        // Only the last 16 characters are searched for smiley codes.
        int maxEmojiLength = 16;    // 在末尾查找表情的范围长度

        int emojiStartIndex = expandEllipsis.length() - 1;  // 默认为expandEllipsis末尾
        int emojiRangeStartIndex = Math.max(0, expandEllipsis.length() - maxEmojiLength);

        String rangeExpandEllipsis = expandEllipsis.substring(emojiRangeStartIndex);
        List<Pair<Integer, Integer>> smileyRanges = findSmileyRanges(rangeExpandEllipsis);
        if (smileyRanges != null && !smileyRanges.isEmpty()) {
            Pair<Integer, Integer> pair = smileyRanges.get(smileyRanges.size() - 1);
            if (pair != null && pair.first != null && pair.second != null) {
                // Example: a 20-character string gives a range starting at 4; a smiley at range
                // offsets 10 to 15 ends one character before the 16-character range ends, so the
                // cut is at 14, dropping the smiley and the character after it. Otherwise the cut
                // is at 19, dropping only the last character.
                if (rangeExpandEllipsis.length() == pair.second + 1) { // 表情是否紧挨在查找区域最后一个字符之前
                    emojiStartIndex = Math.min(emojiRangeStartIndex + pair.first, emojiStartIndex); // 取个最小值，从表情起始处截断
                }
            }
        }
        return emojiStartIndex;
    }

    /**
     * Same shortening as ellipsizeText, but with the tag text as the suffix, at most two lines
     * kept and the tag view positioned instead of the expand label.
     */
    private void ellipsizeWithSuffix(String expandText) {
        Layout layout = buildLayout(buildSmileyText(fullText));
        int lineCount = layout.getLineCount();
        if (lineCount > 2) {
            lineCount = 2;
        }
        String suffix = "..." + expandText;
        int cutIndex = layout.getLineEnd(lineCount - 1);
        String expandEllipsis = fullText.substring(0, cutIndex);
        if (expandEllipsis.length() > 1 && expandEllipsis.endsWith("\n")) {
            expandEllipsis = expandEllipsis.substring(0, expandEllipsis.length() - 1);
        }
        Layout layoutFull = buildLayout(buildSmileyText(expandEllipsis));
        int fullLineCount = layoutFull.getLineCount();
        Layout layoutEllipsis = buildLayout(buildSmileyText(expandEllipsis + suffix));
        boolean cutted = false;
        // Trims only while adding the suffix would add a line to what the kept text already uses,
        // so one-line text gets the tag on that same line.
        while (layoutEllipsis.getLineCount() > fullLineCount) {
            int emojiStartIndex = findCutIndex(expandEllipsis);
            if (emojiStartIndex != -1) {
                expandEllipsis = expandEllipsis.substring(0, emojiStartIndex);
                layoutEllipsis = buildLayout(buildSmileyText(expandEllipsis + suffix));
                cutted = true;
            } else {
                break;
            }
        }
        // "..." is added only when characters were actually removed.
        if (cutted) {
            expandEllipsis += "...";
        }
        Layout lastLineEllipsis = buildLayout(buildSmileyText(expandEllipsis));
        int lastWidth = (int) lastLineEllipsis.getLineWidth(lastLineEllipsis.getLineCount() - 1);
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) feedsTagTv.getLayoutParams();
        if (layoutParams != null) {
            // The tag view sits 20dp past the end of the last line and 1dp above the bottom.
            layoutParams.leftMargin = lastWidth + BTScreenUtils.dp2px(getContext(), 20.0F);
            layoutParams.bottomMargin = BTScreenUtils.dp2px(getContext(), 1.0F);
            feedsTagTv.setLayoutParams(layoutParams);
        }
        ellipsizedText = expandEllipsis;
        scrollTv.setBTText(expandEllipsis);
        collapsedHeight = DWViewUtils.measureTextViewHeight(scrollTv, geCurrentWidth()); // 重新测量折叠高度
        scrollTv.scrollTo(0, 0);
    }

    private void animateHeight(int start, int end) {
        if (scrollView == null) {
            return;
        }
        // Negative heights make this a no-op.
        if (start < 0 || end < 0) {
            return;
        }
        // The end height is clamped to between collapsedHeight and maxHeight: with collapsed 80,
        // max 1200 and full 1500, expanding animates from 80 to 1200.
        if (end > maxHeight) {
            end = maxHeight;
        }
        if (end < collapsedHeight) {
            end = collapsedHeight;
        }
        ValueAnimator valueAnimator = ValueAnimator.ofInt(start, end);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                ViewGroup.LayoutParams layoutParams = scrollView.getLayoutParams();
                if (layoutParams != null) {
                    // Each animation frame writes the current value into the scroll view's layout
                    // height.
                    layoutParams.height = ((int) animation.getAnimatedValue());
                    scrollView.setLayoutParams(layoutParams);
                }
            }
        });
        valueAnimator.setDuration(200);
        valueAnimator.start();
    }

    /**
     * Toggles between expanded and collapsed with animation. It is a no-op before inflation or
     * when the text is not expandable.
     */
    public void setInVisible() {
        if (null == hideTv) {
            return;
        }
        if (!expandable) {
            return;
        }
        if (!expanded) {
            expand(true);
        } else {
            collapse(true);
        }
        expanded = !expanded;
        if (backGroundStateListener != null) {
            backGroundStateListener.setBackground(expanded);
        }
    }

    /**
     * All measuring and layout in this view use the full screen width.
     */
    public int geCurrentWidth() {
        return BTScreenUtils.getScreenWidth(getContext());
    }

    public void setBackGroundStateListener(BackGroundStateListener backGroundStateListener) {
        this.backGroundStateListener = backGroundStateListener;
    }

    public interface BackGroundStateListener {
        /**
         * Receives the expanded flag: true after expanding, false after collapsing.
         */
        void setBackground(boolean collapsed);
    }
}
