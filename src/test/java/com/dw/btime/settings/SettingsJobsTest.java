package com.dw.btime.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Instrumentation;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.dw.btime.AppDriver;
import com.dw.btime.GeneralSettingsActivity;
import com.dw.btime.Launcher;
import com.dw.btime.MainHomeTabActivity;
import com.dw.btime.R;
import com.dw.btime.Setting;
import com.dw.btime.base_library.view.ToggleButtonH;
import com.dw.btime.data.LanguageConfig;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.login.LoginActivity;
import com.dw.btime.mine.LanguageSettingActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import localserver.ApiServer;

/** Jobs 50-54: settings and logout, gesture lock, feedback/about/upgrade/network check, location; each from the start. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SettingsJobsTest {
    private static ApiServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = AppDriver.startServer();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** Job 50: general settings change what they say (upload on Wi-Fi only, the language); logout signs out and clears the app's data. */
    @Test
    public void job50SettingsAndLogout() {
        // an install upgraded from a version that had the language setting (the only one that shows it)
        BTEngine.singleton().getSpMgr().saveLanguageOldSetting(true);
        MainHomeTabActivity main = AppDriver.signIn(server);
        Setting setting = openSettings(main);
        click(setting, R.id.tv_common_setting);
        GeneralSettingsActivity general = AppDriver.follow(setting, GeneralSettingsActivity.class);
        ToggleButtonH wifiOnly = general.findViewById(R.id.tg_upload);
        boolean before = BTEngine.singleton().getConfig().isUploadInWifi();
        wifiOnly.performClick();
        assertEquals(!before, wifiOnly.isChecked());
        assertEquals(!before, BTEngine.singleton().getConfig().isUploadInWifi());

        click(general, R.id.tv_language);
        LanguageSettingActivity language = AppDriver.follow(general, LanguageSettingActivity.class);
        radio(language, "English").performClick();
        assertTrue(language.isFinishing());
        assertTrue(LanguageConfig.isEnglish());
        assertEquals("lang_en", BTEngine.singleton().getConfigHandler().getLanguage()); // what the next start reads
        close(language, general);
        click(setting, R.id.tv_common_setting);
        general = AppDriver.follow(setting, GeneralSettingsActivity.class);
        assertEquals("English", text(general, R.id.tv_lang_mode));
        click(general, R.id.tv_language);
        language = AppDriver.follow(general, LanguageSettingActivity.class);
        assertTrue(radio(language, "English").isChecked());
        radio(language, "简体中文").performClick();
        assertTrue(LanguageConfig.isChinese());
        close(language, general);

        // logout: the server ends the session, the app forgets the user and starts over at sign-in
        long uid = server.sessions.values().iterator().next();
        int tokens = server.tokens.size();
        click(setting, R.id.tv_logout);
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_tv).performClick();
        Launcher launcher = AppDriver.follow(main, Launcher.class);
        assertFalse(server.sessions.containsValue(uid));
        assertFalse(BTEngine.singleton().isLogin());
        assertNull(BTEngine.singleton().getUserMgr().getMyUserData());
        LoginActivity login = AppDriver.follow(launcher, LoginActivity.class);
        AppDriver.await(() -> server.tokens.size() > tokens);
        close(main, setting, launcher, login);
    }

    static Setting openSettings(MainHomeTabActivity main) {
        click(main, R.id.more_tab);
        AppDriver.await(() -> main.findViewById(R.id.tv_more_setting) != null);
        click(main, R.id.tv_more_setting);
        return AppDriver.follow(main, Setting.class);
    }

    static RadioButton radio(Activity activity, String label) {
        return find(activity.getWindow().getDecorView(), RadioButton.class, label);
    }

    static <T extends TextView> T find(View view, Class<T> cls, String text) {
        if (cls.isInstance(view) && text.contentEquals(((TextView) view).getText())) {
            return cls.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), cls, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static String text(Activity activity, int id) {
        return String.valueOf(((TextView) activity.findViewById(id)).getText());
    }

    /** destroys activities the user has left (Robolectric keeps them until told) */
    static void close(Activity... activities) {
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        for (Activity activity : activities) {
            instrumentation.callActivityOnPause(activity);
            instrumentation.callActivityOnStop(activity);
            instrumentation.callActivityOnDestroy(activity);
        }
    }
}
