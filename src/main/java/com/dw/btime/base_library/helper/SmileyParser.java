/*
 * Turns smiley codes in text into image spans. init reads the code strings from a resource array,
 * pairs the i-th string with the i-th icon id, and builds one alternation pattern of all codes;
 * getInstance runs init once from the application when nobody has. The span methods either copy
 * the text into a new builder or change an Editable in place, and both paths go through
 * applySpans, which drops the old image spans in a range and adds one per match. The ReplaceEmoji
 * variant instead rebuilds the text with one placeholder character per code and records how the
 * positions shift.
 */
package com.dw.btime.base_library.helper;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.SparseIntArray;

import com.dw.btime.base_library.R;
import com.dw.btime.base_library.base.life.LifeApplication;
import com.dw.btime.base_library.view.text.qqfaceview.QQFaceManager;
import com.dw.btime.base_library.view.text.VerticalImageSpan;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 表情解析：把文字里的表情码（R.array.qbb_custom_expression 的第 i 项）换成表情图 face_(i+1)。
 * 表情面板每页 31 个表情加一个删除键。
 */
public class SmileyParser {

    /**
     * 每页表情个数，第 32 格（下标 31）是删除键
     */
    private static final int PAGE_SIZE = 3 * 10 + 1;

    /**
     * 表情图，下标与 qbb_custom_expression 的文字一一对应
     */
    public static final int[] DEFAULT_SMILEY_RES_IDS_V2 = QQFaceManager.sIconIds_V2;

    /**
     * 表情面板用到的其它图
     */
    public static class Smileys {
        public static int getDelWordsResource() {
            return android.R.drawable.ic_input_delete;
        }
    }

    /**
     * replaceSmileySpans 的结果：每个表情码换成一个带图的占位字符后的文字，以及新旧位置的对应
     */
    public static class ReplaceEmoji {
        /**
         * 1 表示有表情被替换，0 表示文字原样
         */
        public int status;
        /**
         * 替换后的文字
         */
        public CharSequence replaceCharSequence;
        /**
         * 键是替换后文字里某个表情占位之后的位置，值是原文里该表情码之后的位置，键递增
         */
        public SparseIntArray locationList;
    }

    /**
     * Created lazily in getInstance under the class lock.
     */
    private static SmileyParser sInstance;

    /**
     * 匹配任意一个表情码；init 之前不匹配任何文字
     */
    public Pattern mNewPattern = Pattern.compile("(?!)");

    /**
     * Keeps the index order of the resource array, empty entries included, so getText(i) matches
     * icon i; mSmileyToRes holds only the non-empty codes.
     */
    private String[] mSmileyTexts = new String[0];
    private final HashMap<String, Integer> mSmileyToRes = new HashMap<>();
    private boolean mInited;
    /**
     * Makes getInstance try the automatic init at most once, so a failed init (for example a
     * missing resource) is not retried on every call; mInited becomes true only after a successful
     * init.
     */
    private boolean mAutoInitTried;

    public static synchronized SmileyParser getInstance() {
        if (sInstance == null) {
            sInstance = new SmileyParser();
        }
        // 没有显式 init 时，用 Application 自动初始化一次
        if (!sInstance.mInited && !sInstance.mAutoInitTried && LifeApplication.instance != null) {
            sInstance.mAutoInitTried = true;
            sInstance.init(LifeApplication.instance);
        }
        return sInstance;
    }

    /**
     * 读表情码文字并建立匹配；文字个数与表情图个数不一致时只取两者较少的部分
     */
    public synchronized void init(Context context) {
        // A null context leaves any earlier state in place.
        if (context == null) {
            return;
        }
        String[] texts;
        try {
            texts = context.getResources().getStringArray(R.array.qbb_custom_expression);
        } catch (Exception e) {
            e.printStackTrace();
            // On failure mInited stays false and the earlier pattern and maps remain.
            return;
        }
        // For example, 40 texts and 35 icons give 35 usable codes; texts past index 34 are
        // ignored.
        int count = Math.min(texts.length, DEFAULT_SMILEY_RES_IDS_V2.length);
        mSmileyTexts = new String[count];
        // Cleared so a second init replaces the mappings instead of adding to them.
        mSmileyToRes.clear();
        List<String> sorted = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            mSmileyTexts[i] = texts[i];
            // Empty strings are skipped because an empty alternative would match a zero-length
            // string at every position.
            if (!TextUtils.isEmpty(texts[i])) {
                // For duplicate texts the later index overwrites the earlier one, so the icon of
                // the last duplicate wins.
                mSmileyToRes.put(texts[i], DEFAULT_SMILEY_RES_IDS_V2[i]);
                sorted.add(texts[i]);
            }
        }
        // 长的在前，避免短码先匹配到长码的前缀
        java.util.Collections.sort(sorted, (a, b) -> b.length() - a.length());
        StringBuilder sb = new StringBuilder();
        for (String s : sorted) {
            if (sb.length() > 0) {
                sb.append('|');
            }
            // Quoting makes regex characters inside a code, such as brackets or parentheses, match
            // literally.
            sb.append(Pattern.quote(s));
        }
        // With no non-empty codes the never-matching pattern is kept, yet mInited is still set.
        mNewPattern = sb.length() == 0 ? Pattern.compile("(?!)") : Pattern.compile(sb.toString());
        mInited = true;
    }

    /**
     * 表情面板第 position 格是否是删除键（每页最后一格）
     */
    public static boolean isDelete(int position, int screen, int pageCount) {
        // position is the cell index within one page, so 31 is the 32nd cell; screen and pageCount
        // do not affect the result.
        return position == PAGE_SIZE;
    }

    /**
     * 第 index 个表情的文字，越界时为 ""
     */
    public CharSequence getText(int index) {
        if (index < 0 || index >= mSmileyTexts.length || mSmileyTexts[index] == null) {
            return "";
        }
        return mSmileyTexts[index];
    }

    /**
     * 文字是否正好是一个表情码
     */
    public boolean isQbbExp(String text) {
        // The text must equal a code exactly; a code with other text around it gives false.
        return text != null && mSmileyToRes.containsKey(text);
    }

    private Drawable getSmileyDrawable(Context context, int resId, int size) {
        try {
            Drawable drawable = context.getResources().getDrawable(resId);
            if (drawable == null) {
                return null;
            }
            // A size of 0 or less, which is also what defaultSize returns when the dimension
            // lookup fails, falls back to the drawable's intrinsic bounds.
            if (size <= 0) {
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            } else {
                drawable.setBounds(0, 0, size, size);
            }
            return drawable;
        } catch (Exception e) {
            // Any failure gives null, and the caller then leaves that code as plain text.
            return null;
        }
    }

    private int defaultSize(Context context, boolean small) {
        try {
            return context.getResources().getDimensionPixelSize(
                    small ? R.dimen.community_smile_reply_width : R.dimen.community_smile_reply_width_nomal);
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * @param small true 用小号表情（community_smile_reply_width），否则用常规大小
     */
    public CharSequence addSmileySpans(Context context, CharSequence text, boolean small) {
        return addSmileySpans(context, text, small, context == null ? 0 : defaultSize(context, small));
    }

    /**
     * 返回带表情图的新文字，原文不变
     *
     * @param size 表情图边长（像素），给定时不看 small
     */
    public CharSequence addSmileySpans(Context context, CharSequence text, boolean small, int size) {
        if (context == null || TextUtils.isEmpty(text)) {
            // A null or empty text is returned as the same object, not as a copy.
            return text;
        }
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        applySpans(context, builder, 0, builder.length(), size);
        return builder;
    }

    /**
     * 同 addSmileySpans，参数顺序不同（供排版引擎用）
     */
    public CharSequence buildSmileySpans(Context context, int size, String text, boolean small) {
        return addSmileySpans(context, text, small, size);
    }

    /**
     * 在输入框的文字上原地加表情图
     */
    public void addSmileySpans(Context context, Editable editable) {
        if (context == null || editable == null) {
            return;
        }
        // Editables always get the normal, non-small size here.
        applySpans(context, editable, 0, editable.length(), defaultSize(context, false));
    }

    /**
     * 只处理 [start, end) 附近的表情码，原地加图（输入时用）
     */
    public void replaceSmileySpans(Context context, int size, Editable editable, int start, int end) {
        if (context == null || editable == null) {
            return;
        }
        // 前后各放宽一个最长表情码的长度，接上被分开输入的码
        int maxLen = 0;
        for (String s : mSmileyTexts) {
            if (s != null && s.length() > maxLen) {
                maxLen = s.length();
            }
        }
        // For example, with a longest code of 4 characters and an edit over [10, 12), the range
        // [6, 16) is rescanned (clamped to the text), so a code completed by a character typed
        // next to earlier characters is still found; start and end may come in either order.
        int from = Math.max(0, Math.min(start, end) - maxLen);
        int to = Math.min(editable.length(), Math.max(start, end) + maxLen);
        applySpans(context, editable, from, to, size);
    }

    private void applySpans(Context context, Spanned spanned, int from, int to, int size) {
        // Editable and SpannableStringBuilder are both Spannable; an empty or reversed range does
        // nothing.
        if (!(spanned instanceof android.text.Spannable) || from >= to) {
            return;
        }
        android.text.Spannable spannable = (android.text.Spannable) spanned;
        VerticalImageSpan[] old = spannable.getSpans(from, to, VerticalImageSpan.class);
        for (VerticalImageSpan span : old) {
            // Only spans lying wholly inside the range are removed, so rerunning over the same
            // text does not stack images; spans crossing the range edges are kept.
            if (spannable.getSpanStart(span) >= from && spannable.getSpanEnd(span) <= to) {
                spannable.removeSpan(span);
            }
        }
        // Matching runs on the subsequence, so match positions are relative and are shifted by
        // from when the span is set; a code crossing from or to is not found.
        Matcher matcher = mNewPattern.matcher(spannable.subSequence(from, to));
        while (matcher.find()) {
            Integer resId = mSmileyToRes.get(matcher.group());
            if (resId == null) {
                continue;
            }
            Drawable drawable = getSmileyDrawable(context, resId, size);
            if (drawable != null) {
                spannable.setSpan(new VerticalImageSpan(drawable), from + matcher.start(), from + matcher.end(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
    }

    /**
     * 把每个表情码换成一个带图的占位字符，供排版测量；同时记下位置对应，以便把排版位置换回原文位置
     */
    public ReplaceEmoji replaceSmileySpans(Context context, int size, CharSequence text) {
        ReplaceEmoji result = new ReplaceEmoji();
        result.locationList = new SparseIntArray();
        if (TextUtils.isEmpty(text)) {
            // A null text yields an empty string with status 0 and an empty mapping.
            result.replaceCharSequence = text == null ? "" : text;
            return result;
        }
        SpannableStringBuilder builder = new SpannableStringBuilder();
        Matcher matcher = mNewPattern.matcher(text);
        int last = 0;
        while (matcher.find()) {
            Integer resId = mSmileyToRes.get(matcher.group());
            if (resId == null) {
                continue;
            }
            builder.append(text, last, matcher.start());
            int spanStart = builder.length();
            // Each code becomes exactly one character, whatever its length.
            builder.append('\uFFFC');
            // Without a context the placeholder is still inserted, only without an image, so the
            // mapping stays the same.
            Drawable drawable = context == null ? null : getSmileyDrawable(context, resId, size);
            if (drawable != null) {
                builder.setSpan(new VerticalImageSpan(drawable), spanStart, spanStart + 1,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            // Example: "ab" followed by a 3-character code and then "c" puts the placeholder at
            // index 2, so the entry is 3 → 5, and the trailing "c" sits at 3 in the new text and
            // at 5 in the original.
            result.locationList.put(builder.length(), matcher.end());
            last = matcher.end();
            result.status = 1;
        }
        builder.append(text, last, text.length());
        // When no code was found, the original object is returned rather than the builder.
        result.replaceCharSequence = result.status == 1 ? builder : text;
        return result;
    }
}
