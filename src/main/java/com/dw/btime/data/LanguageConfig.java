/*
 * Keeps the app's chosen language and applies it to Android resources. mCurrentLang holds a
 * language key, and APP_DEFAULT_LOCALE holds the locale that isChinese, isEnglish, getLangUrlParam
 * and wrapContext read at call time. Both are public static fields shared across the process, so a
 * context wrapped before APP_DEFAULT_LOCALE changes keeps the old locale. getLocaleFromLang turns
 * a key into a locale, updateConfiguration pushes a locale into an existing context's resources,
 * and wrapContext builds a new context that carries APP_DEFAULT_LOCALE.
 */
package com.dw.btime.data;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.LocaleList;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import java.util.Locale;

/**
 * The app language: "lang_zh", "lang_en" or "lang_auto" (follow the system). mCurrentLang holds
 * the chosen one and APP_DEFAULT_LOCALE the locale the app's resources use.
 */
public class LanguageConfig {
    private static final String LANG_ZH = "lang_zh";
    private static final String LANG_EN = "lang_en";
    private static final String LANG_AUTO = "lang_auto";

    /**
     * Starts as lang_zh, matching the simplified Chinese default below; no code in this class
     * assigns it.
     */
    public static String mCurrentLang = LANG_ZH;
    public static Locale APP_DEFAULT_LOCALE = Locale.SIMPLIFIED_CHINESE;

    public static boolean isLanguageAuto() {
        return LANG_AUTO.equals(mCurrentLang);
    }

    public static boolean isChinese() {
        Locale locale = APP_DEFAULT_LOCALE;
        // Compares the language code only, so zh_CN, zh_TW and a bare zh all count as Chinese; a
        // null locale gives false.
        return locale != null && Locale.CHINESE.getLanguage().equals(locale.getLanguage());
    }

    public static boolean isEnglish() {
        Locale locale = APP_DEFAULT_LOCALE;
        return locale != null && Locale.ENGLISH.getLanguage().equals(locale.getLanguage());
    }

    /** lang_en gives English, lang_auto the system locale, anything else simplified Chinese. */
    public static Locale getLocaleFromLang(String lang) {
        if (LANG_EN.equals(lang)) {
            return Locale.ENGLISH;
        } else if (LANG_AUTO.equals(lang)) {
            // Resources.getSystem reads the device configuration, not the app's, so a locale set
            // on the app's own resources does not change this result.
            Locale system = Resources.getSystem().getConfiguration().locale;
            return system != null ? system : Locale.SIMPLIFIED_CHINESE;
        }
        return Locale.SIMPLIFIED_CHINESE;
    }

    /** The lang request parameter, e.g. "zh-CN" or "en". */
    public static String getLangUrlParam() {
        // Example: SIMPLIFIED_CHINESE has country CN, so the result is "zh-CN"; ENGLISH has an
        // empty country, so the result is just "en".
        Locale locale = APP_DEFAULT_LOCALE != null ? APP_DEFAULT_LOCALE : Locale.SIMPLIFIED_CHINESE;
        if (TextUtils.isEmpty(locale.getCountry())) {
            return locale.getLanguage();
        }
        return locale.getLanguage() + "-" + locale.getCountry();
    }

    public static void updateConfiguration(Context context, Locale locale) {
        if (context == null || locale == null) {
            return;
        }
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        configuration.setLocale(locale);
        // LocaleList exists from API 24 (N); on older devices only the setLocale call above
        // applies.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            configuration.setLocales(new LocaleList(locale));
        }
        // The configuration object was taken from these same resources and changed in place; this
        // call writes it back so the context's resources use the new locale.
        resources.updateConfiguration(configuration, metrics);
    }

    /** The context to attach: one whose configuration uses APP_DEFAULT_LOCALE. */
    public static Context wrapContext(Context context) {
        if (context == null || APP_DEFAULT_LOCALE == null) {
            return context;
        }
        // Copies the current configuration so the passed context keeps its own settings; only the
        // locale differs in the returned context.
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(APP_DEFAULT_LOCALE);
        return context.createConfigurationContext(configuration);
    }
}
