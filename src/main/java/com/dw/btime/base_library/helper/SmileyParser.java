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
    public static final int[] DEFAULT_SMILEY_RES_IDS_V2 = {
            R.drawable.face_001,
            R.drawable.face_002,
            R.drawable.face_003,
            R.drawable.face_004,
            R.drawable.face_005,
            R.drawable.face_006,
            R.drawable.face_007,
            R.drawable.face_008,
            R.drawable.face_009,
            R.drawable.face_010,
            R.drawable.face_011,
            R.drawable.face_012,
            R.drawable.face_013,
            R.drawable.face_014,
            R.drawable.face_015,
            R.drawable.face_016,
            R.drawable.face_017,
            R.drawable.face_018,
            R.drawable.face_019,
            R.drawable.face_020,
            R.drawable.face_021,
            R.drawable.face_022,
            R.drawable.face_023,
            R.drawable.face_024,
            R.drawable.face_025,
            R.drawable.face_026,
            R.drawable.face_027,
            R.drawable.face_028,
            R.drawable.face_029,
            R.drawable.face_030,
            R.drawable.face_031,
            R.drawable.face_032,
            R.drawable.face_033,
            R.drawable.face_034,
            R.drawable.face_035,
            R.drawable.face_036,
            R.drawable.face_037,
            R.drawable.face_038,
            R.drawable.face_039,
            R.drawable.face_040,
            R.drawable.face_041,
            R.drawable.face_042,
            R.drawable.face_043,
            R.drawable.face_044,
            R.drawable.face_045,
            R.drawable.face_046,
            R.drawable.face_047,
            R.drawable.face_048,
            R.drawable.face_049,
            R.drawable.face_050,
            R.drawable.face_051,
            R.drawable.face_052,
            R.drawable.face_053,
            R.drawable.face_054,
            R.drawable.face_055,
            R.drawable.face_056,
            R.drawable.face_057,
            R.drawable.face_058,
            R.drawable.face_059,
            R.drawable.face_060,
            R.drawable.face_061,
            R.drawable.face_062,
            R.drawable.face_063,
            R.drawable.face_064,
            R.drawable.face_065,
            R.drawable.face_066,
            R.drawable.face_067,
            R.drawable.face_068,
            R.drawable.face_069,
            R.drawable.face_070,
            R.drawable.face_071,
            R.drawable.face_072,
            R.drawable.face_073,
            R.drawable.face_074,
            R.drawable.face_075,
            R.drawable.face_076,
            R.drawable.face_077,
            R.drawable.face_078,
            R.drawable.face_079,
            R.drawable.face_080,
            R.drawable.face_081,
            R.drawable.face_082,
            R.drawable.face_083,
            R.drawable.face_084,
            R.drawable.face_085,
            R.drawable.face_086,
            R.drawable.face_087,
            R.drawable.face_088,
            R.drawable.face_089,
            R.drawable.face_090,
            R.drawable.face_091,
            R.drawable.face_092,
            R.drawable.face_093,
            R.drawable.face_094,
            R.drawable.face_095,
            R.drawable.face_096,
            R.drawable.face_097,
            R.drawable.face_098,
            R.drawable.face_099,
            R.drawable.face_100,
            R.drawable.face_101,
            R.drawable.face_102,
            R.drawable.face_103,
            R.drawable.face_104,
            R.drawable.face_105,
            R.drawable.face_106,
            R.drawable.face_107
    };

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

    private static SmileyParser sInstance;

    /**
     * 匹配任意一个表情码；init 之前不匹配任何文字
     */
    public Pattern mNewPattern = Pattern.compile("(?!)");

    private String[] mSmileyTexts = new String[0];
    private final HashMap<String, Integer> mSmileyToRes = new HashMap<>();
    private boolean mInited;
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
        if (context == null) {
            return;
        }
        String[] texts;
        try {
            texts = context.getResources().getStringArray(R.array.qbb_custom_expression);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        int count = Math.min(texts.length, DEFAULT_SMILEY_RES_IDS_V2.length);
        mSmileyTexts = new String[count];
        mSmileyToRes.clear();
        List<String> sorted = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            mSmileyTexts[i] = texts[i];
            if (!TextUtils.isEmpty(texts[i])) {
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
            sb.append(Pattern.quote(s));
        }
        mNewPattern = sb.length() == 0 ? Pattern.compile("(?!)") : Pattern.compile(sb.toString());
        mInited = true;
    }

    /**
     * 表情面板第 position 格是否是删除键（每页最后一格）
     */
    public static boolean isDelete(int position, int screen, int pageCount) {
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
        return text != null && mSmileyToRes.containsKey(text);
    }

    private Drawable getSmileyDrawable(Context context, int resId, int size) {
        try {
            Drawable drawable = context.getResources().getDrawable(resId);
            if (drawable == null) {
                return null;
            }
            if (size <= 0) {
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            } else {
                drawable.setBounds(0, 0, size, size);
            }
            return drawable;
        } catch (Exception e) {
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
        int from = Math.max(0, Math.min(start, end) - maxLen);
        int to = Math.min(editable.length(), Math.max(start, end) + maxLen);
        applySpans(context, editable, from, to, size);
    }

    private void applySpans(Context context, Spanned spanned, int from, int to, int size) {
        if (!(spanned instanceof android.text.Spannable) || from >= to) {
            return;
        }
        android.text.Spannable spannable = (android.text.Spannable) spanned;
        VerticalImageSpan[] old = spannable.getSpans(from, to, VerticalImageSpan.class);
        for (VerticalImageSpan span : old) {
            if (spannable.getSpanStart(span) >= from && spannable.getSpanEnd(span) <= to) {
                spannable.removeSpan(span);
            }
        }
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
            builder.append('\uFFFC');
            Drawable drawable = context == null ? null : getSmileyDrawable(context, resId, size);
            if (drawable != null) {
                builder.setSpan(new VerticalImageSpan(drawable), spanStart, spanStart + 1,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            result.locationList.put(builder.length(), matcher.end());
            last = matcher.end();
            result.status = 1;
        }
        builder.append(text, last, text.length());
        result.replaceCharSequence = result.status == 1 ? builder : text;
        return result;
    }
}
