/*
 * Answers questions about the app locale, read from LanguageConfig.APP_DEFAULT_LOCALE, and about
 * the device locale, read from Resources.getSystem.
 */
package com.dw.btime.data;

import android.content.res.Resources;

import java.util.Locale;

/**
 * Compares the app and system languages.
 */
public class LanguageManager {

    public static boolean isAppEnglish() {
        return LanguageConfig.isEnglish();
    }

    public static boolean isAppSimpleChinese() {
        Locale locale = LanguageConfig.APP_DEFAULT_LOCALE;
        // Requires Chinese as the language and a country other than TW or HK; a bare zh with no
        // country counts as simplified.
        return locale != null && Locale.CHINESE.getLanguage().equals(locale.getLanguage())
                && !"TW".equalsIgnoreCase(locale.getCountry()) && !"HK".equalsIgnoreCase(locale.getCountry());
    }

    public static boolean isSystemEnglish() {
        Locale locale = Resources.getSystem().getConfiguration().locale;
        return locale != null && Locale.ENGLISH.getLanguage().equals(locale.getLanguage());
    }

    /** Same language and country; two nulls are equal. */
    public static boolean isLocaleEquals(Locale a, Locale b) {
        if (a == null || b == null) {
            return a == b;
        }
        // Compares exact strings, so zh_CN and a bare zh differ because their countries, "CN" and
        // "", differ.
        return a.getLanguage().equals(b.getLanguage()) && a.getCountry().equals(b.getCountry());
    }
}
