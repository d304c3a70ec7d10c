package com.dw.btime.util;

import android.content.Context;
import android.icu.text.Transliterator;
import android.text.TextUtils;

import java.util.Locale;

/**
 * Pinyin of Chinese text (lower case, no tones, no spaces), through ICU's Han-Latin transliterator.
 * Other characters are kept as they are.
 */
public class BTPinyinUtils {

    private static Transliterator transliterator;

    private static synchronized Transliterator get() {
        if (transliterator == null) {
            transliterator = Transliterator.getInstance("Han-Latin; Latin-ASCII; Lower");
        }
        return transliterator;
    }

    private static String pinyinOf(String ch) {
        return get().transliterate(ch).replace(" ", "").toLowerCase(Locale.ROOT);
    }

    public static String getPinyin(Context context, String text) {
        if (TextUtils.isEmpty(text)) {
            return text;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            sb.append(pinyinOf(String.valueOf(text.charAt(i))));
        }
        return sb.toString();
    }

    /**
     * The characters of text whose pinyin holds keyword: {start, end} (end exclusive) as indexes
     * into text, or null when the keyword is not found. The match is widened to whole characters.
     */
    public static int[] getHanyuIndexFromPinyin(Context context, String text, String keyword) {
        if (TextUtils.isEmpty(text) || TextUtils.isEmpty(keyword)) {
            return null;
        }
        int[] charStart = new int[text.length() + 1];
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            charStart[i] = sb.length();
            sb.append(pinyinOf(String.valueOf(text.charAt(i))));
        }
        charStart[text.length()] = sb.length();
        int pos = sb.indexOf(keyword.toLowerCase(Locale.ROOT));
        if (pos < 0) {
            return null;
        }
        int endPos = pos + keyword.length();
        int start = 0;
        int end = text.length();
        for (int i = 0; i < text.length(); i++) {
            if (charStart[i] <= pos && pos < charStart[i + 1]) {
                start = i;
            }
            if (charStart[i] < endPos && endPos <= charStart[i + 1]) {
                end = i + 1;
                break;
            }
        }
        return new int[]{start, end};
    }
}
