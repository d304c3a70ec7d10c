/*
 * Holds precompiled patterns for phone numbers, emails, Chinese characters, letters, IP addresses
 * and web URLs, plus three checks that reject null or empty input before matching.
 */
package com.dw.core.utils;

import android.text.TextUtils;

import java.util.regex.Pattern;

/**
 * 常用正则
 */
public class RegexUtils {

    /**
     * Eleven digits starting with 1; the lookarounds keep find() from matching inside a longer
     * digit run.
     */
    public static final Pattern PHONE = Pattern.compile("(?<!\\d)1\\d{10}(?!\\d)");

    public static final Pattern EMAIL_ADDRESS = Pattern.compile(
            "[a-zA-Z0-9+._%\\-]{1,256}@[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}(\\.[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25})+");

    public static final Pattern CHINESE = Pattern.compile("[\\u4e00-\\u9fa5]");

    public static final Pattern CAPITAL_LETTER = Pattern.compile("[A-Z]");

    public static final Pattern LETTER_NUMBER = Pattern.compile("[A-Za-z0-9]+");

    public static final Pattern IP_ADDRESS = Pattern.compile(
            "((25[0-5]|2[0-4]\\d|1\\d{2}|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d{2}|[1-9]?\\d)");

    public static final Pattern WEB_URL = Pattern.compile(
            "((https?|ftp)://|www\\.)[\\w\\-]+(\\.[\\w\\-]+)+([\\w\\-.,@?^=%&:/~+#!]*[\\w\\-@?^=%&/~+#])?",
            Pattern.CASE_INSENSITIVE);

    public static boolean isValidPhoneNum(String phone) {
        // matches() needs the whole trimmed string to be the number, so surrounding spaces are
        // accepted but any other text is not.
        return !TextUtils.isEmpty(phone) && PHONE.matcher(phone.trim()).matches();
    }

    public static boolean isValidEmail(String email) {
        return !TextUtils.isEmpty(email) && EMAIL_ADDRESS.matcher(email.trim()).matches();
    }

    public static boolean isContainChinese(String text) {
        // find() is true if any one character lies in U+4E00..U+9FA5; the text is not trimmed.
        return !TextUtils.isEmpty(text) && CHINESE.matcher(text).find();
    }
}
