/*
 * Hosts the general settings screen, which covers dark mode, large font, language, cache clearing,
 * video settings and the toggles for Wi‑Fi-only upload, handset mode and Flutter. initViewsV1
 * reads the current values from the engine Config and ConfigSp, picks which rows to show by OS
 * version, language and a saved preference, and wires the toggles and row clicks. Clearing the
 * cache runs on a ClearCacheTask. The task records waitStartTime and shows a wait dialog, then
 * asks the BTHandler to hide it so it stays up at least 1.5 seconds. A change to the Wi‑Fi upload
 * toggle is saved at once but only acted on in onDestroy.
 */
package com.dw.btime;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dw.btime.base_library.config.FileConfig;
import com.dw.btime.base_library.dialog.DWDialog;
import com.dw.btime.base_library.utils.DWViewUtils;
import com.dw.btime.base_library.utils.FileUtils;
import com.dw.btime.base_library.view.TitleBarV1;
import com.dw.btime.base_library.view.ToggleButtonH;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.config.helper.ConfigSp;
import com.dw.btime.config.helper.FileCacheMgr;
import com.dw.btime.config.life.BaseActivity;
import com.dw.btime.data.LanguageConfig;
import com.dw.btime.engine.ActivityMgr;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.Config;
import com.dw.btime.engine.handler.BTHandler;
import com.dw.btime.engine.handler.BTMessage;
import com.dw.btime.mine.LanguageSettingActivity;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.Utils;
import com.dw.btime.view.dialog.BTDialog;
import com.dw.core.imageloader.ImageCacheMgr;
import com.dw.core.imageloader.SimpleImageLoader;

import java.util.HashMap;

public class GeneralSettingsActivity extends BaseActivity implements View.OnClickListener {
    TextView darkModeText;
    private BTHandler handler;
    /**
     * Set by saveUploadInWifi and never cleared. Toggling on and then off still counts as a
     * change, so onDestroy resyncs and restarts uploads.
     */
    private boolean uploadInWifiChanged = false;
    /**
     * Wall-clock time when the clear-cache wait dialog was shown. onClearFinished uses it to work
     * out how much longer the dialog must stay up.
     */
    private long waitStartTime;

    public GeneralSettingsActivity() {
        // The handler sends each message to handleMessage. onDestroy nulls it, and callers check
        // for null before posting.
        this.handler = new BTHandler(this, (message) -> {
            return handleMessage(message);
        });
    }

    public static void start(Context context) {
        context.startActivity(new Intent(context, GeneralSettingsActivity.class));
    }

    /**
     * Message code 1 is the one onClearFinished posts late to close the clear-cache dialog. Other
     * codes are ignored, but the method still returns true for them.
     */
    private boolean handleMessage(BTMessage msg) {
        if (msg.what == 1) {
            hideWaitDialog();
        }
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        TitleBarV1 titleV1 = (TitleBarV1) findViewById(R.id.title_bar);
        titleV1.setTitleText(R.string.str_more_common_settings);
        titleV1.setOnLeftItemClickListener((view -> {
            onBackClick(view);
        }));
    }

    private void onBackClick(View view) {
        finish();
    }

    @Override
    public void initViewsV1() {
        super.initViewsV1();

        final Config config = BTEngine.singleton().getConfig();
        View tvLargeFont = findViewById(R.id.tv_large_font);
        View dividerFont = findViewById(R.id.divider_tv_font);
        View rlDark = findViewById(R.id.rl_dark);
        darkModeText = (TextView) findViewById(R.id.tv_dark_mode);
        View dividerDark = findViewById(R.id.divider_tv_dark);
        // The dark mode row and its divider are shown only on Android 9 (API 28) and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            BTViewUtils.setViewVisible(rlDark);
            BTViewUtils.setViewVisible(dividerDark);
        } else {
            BTViewUtils.setViewGone(rlDark);
            BTViewUtils.setViewGone(dividerDark);
        }
        if (LanguageConfig.isChinese()) {
            BTViewUtils.setViewVisible(tvLargeFont);
            BTViewUtils.setViewVisible(dividerFont);
        } else {
            BTViewUtils.setViewGone(tvLargeFont);
            BTViewUtils.setViewGone(dividerFont);
        }
        tvLargeFont.setOnClickListener(this);
        rlDark.setOnClickListener(this);
        // This check runs after the language check above, so it decides the final visibility of
        // dividerFont: it follows the saved language setting flag, not the Chinese-language check.
        View view = findViewById(R.id.language_view);
        if(BTEngine.singleton().getSpMgr().getLanguageOldSetting()){
            DWViewUtils.setViewVisible(view);
            DWViewUtils.setViewVisible(dividerFont);
        } else {
            DWViewUtils.setViewGone(view);
            DWViewUtils.setViewGone(dividerFont);
        }
        findViewById(R.id.tv_language).setOnClickListener(this);
        BTViewUtils.setTextView((TextView) findViewById(R.id.tv_lang_mode), Config.getLanguageModeStr(this));
        findViewById(R.id.tv_clear).setOnClickListener(this);
        findViewById(R.id.tv_video_setting).setOnClickListener(this);
        // A change here is stored in Config right away, but the upload sync waits until the screen
        // is destroyed (see onDestroy).
        ToggleButtonH tb = (ToggleButtonH) findViewById(R.id.tg_upload);
        tb.setChecked(config.isUploadInWifi());
        tb.setListener((on -> {
            saveUploadInWifi(on);
        }));
        // The handset mode value is written straight to Config with no later step.
        tb = (ToggleButtonH) findViewById(R.id.tg_handset);
        tb.setChecked(config.isHandsetMode());
        tb.setListener(new ToggleButtonH.OnToggleChangeListener() {

            @Override
            public void onToggle(boolean on) {
                config.setIsHandsetMode(on);
            }
        });
        if (LanguageConfig.isEnglish()) {
            BTViewUtils.setViewGone(findViewById(R.id.tv_handset_tips));
        }
        View flutterLayout = findViewById(R.id.layout_flutter);
        tb = (ToggleButtonH) findViewById(R.id.tg_flutter);
        tb.setChecked(ConfigSp.getInstance().isUseFlutter());
        tb.setListener(new ToggleButtonH.OnToggleChangeListener() {

            @Override
            public void onToggle(boolean on) {
                ConfigSp.getInstance().setUseFlutter(on);
            }
        });
        // The Flutter toggle row is made visible only in debug builds on Android 5.0 (API 21) and
        // above. Its value goes to ConfigSp on every toggle.
        if (Utils.DEBUG && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            BTViewUtils.setViewVisible(flutterLayout);
        }
        // Sets the dark mode label once from the stored value. Later it is refreshed only through
        // onActivityResult.
        checkDarkMode();
    }

    private void saveUploadInWifi(boolean on) {
        Config config = BTEngine.singleton().getConfig();
        // Persists the new value, then marks it changed so that onDestroy triggers the sync and
        // upload.
        config.setIsUploadInWifi(on);
        uploadInWifiChanged = true;
    }

    @Override
    public void initDataV1() {
        super.initDataV1();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_dark:
                HashMap<String, String> args = new HashMap<>();
                args.put("Type", "Dark_Mode");
                AliAnalytics.logEventV3(getPageNameWithId(), "Click", null, args);
                // Request code 100 is the one onActivityResult checks to refresh the dark mode
                // label.
                DarkModeSettingActivity.start(this, 100);
                break;
            case R.id.tv_clear:
                showClearCacheDialog();
                break;
            case R.id.tv_language:
                LanguageSettingActivity.start(this);
                // Analytics goes through logClickEvent, which adds a "Mine" prefix. The dark mode
                // branch above logs with getPageNameWithId first instead.
                logClickEvent("Set_Language");
                break;
            case R.id.tv_large_font:
                LargeFontSelectActivity.start(this);
                break;

            case R.id.tv_video_setting:
                startActivity(new Intent(this, VideoSettingActivity.class));
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any result other than RESULT_OK leaves the screen unchanged, so a cancelled dark mode
        // screen does not refresh the label.
        if (resultCode != RESULT_OK) {
            return ;
        }
        switch (requestCode) {
            case 100:
                checkDarkMode();
                break;
            default:
                break;
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();

        // Pending messages are dropped and the handler is nulled, so a delayed hide message cannot
        // run after destruction. A late onClearFinished then skips posting.
        if (handler != null) {
            handler.removeCallbacksAndMessages();
            handler = null;
        }

        // The dialog is hidden directly here because the delayed hide message was just removed.
        hideWaitDialog();

        // Deferred Wi‑Fi upload effects: the setting is synced and uploads are restarted once,
        // when leaving the screen.
        if (uploadInWifiChanged) {
            ActivityMgr.syncWifiUpload();
            BTEngine.singleton().getActivityMgr().startUpload();
        }
    }


    // Asks for confirmation before clearing the cache
    private void showClearCacheDialog() {
        // Only the positive button starts clearing. The negative callback is empty, so cancel just
        // closes the dialog.
        BTDialog.showCommonDialog(this, R.string.clear_cache_title, R.string.clear_cache_msg, R.layout.bt_custom_hdialog, true,
                R.string.str_ok, R.string.str_cancel, new DWDialog.OnDlgClickListener() {
                    @Override
                    public void onPositiveClick() {
                        startClearCache();
                    }

                    @Override
                    public void onNegativeClick() {

                    }
                });
    }

    private void startClearCache() {
        // A new task is made on each call. Any exception while starting it is printed, not passed
        // on.
        try {
            new ClearCacheTask().execute(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void showWaitDialog() {
        // Overrides the base wait dialog so that it shows the clear-cache message.
        Resources res = getResources();
        String msg = res.getString(R.string.setting_clear_cache);
        showBTWaittingDialog(msg, false);
    }

    /**
     * Inner class, so it reads and writes the activity's waitStartTime and handler and calls its
     * dialog methods. onPreExecute and onPostExecute run on the UI thread, and doInBackground runs
     * off it.
     */
    class ClearCacheTask extends AsyncTask<Object, Object, Integer> {

        private ClearCacheTask() {
        }

        @Override
        protected void onPreExecute() {
            // The start time is recorded before the dialog is shown, so onClearFinished measures
            // the whole time the dialog is visible.
            waitStartTime = System.currentTimeMillis();
            showWaitDialog();
        }

        @Override
        protected Integer doInBackground(Object... params) {
            // The steps run in order inside one try. If one throws, the steps after it are
            // skipped, and the task still finishes normally.
            try {
                FileUtils.deleteFolder(FileConfig.getExternalCacheDir());
                // FileConfig.initCache is called right after the external cache folder is deleted.
                FileConfig.initCache();
                FileCacheMgr.Instance().deleteAll();
                ImageCacheMgr.getInstance().clearCache();
                SimpleImageLoader.clearFileCache();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The result is always 0 whether or not clearing succeeded. onClearFinished does not
            // use it.
            return 0;
        }

        @Override
        protected void onPostExecute(final Integer result) {
            onClearFinished(result);
        }

        // Keeps the wait dialog visible for at least 1.5 seconds
        protected void onClearFinished(final Integer result) {
            long time  = System.currentTimeMillis();
            // For example, if clearing took 400 ms, a hide message is posted with a 1100 ms delay.
            // If it took 2000 ms, the dialog is hidden at once.
            if (time - waitStartTime < 1500) {
                // The handler is null after onDestroy, which has already hidden the dialog, so
                // nothing is posted.
                if (handler != null) {
                    handler.sendEmptyMessageDelayed(1, 1500 - (time - waitStartTime));
                }
            } else {
                hideWaitDialog();
            }
        }
    }

    /**
     * Sends a click event under the "Mine" group, with this page's id-qualified name and the given
     * type.
     */
    private void logClickEvent(String type) {
        HashMap<String, String> args = new HashMap<>();
        args.put("Type", type);
        AliAnalytics.logEventV3("Mine", getPageNameWithId(), "Click", null, args);
    }

    public void checkDarkMode() {
        // Guards calls made before initViewsV1 has found the label.
        if(darkModeText == null) return;
        int darkMode = ConfigSp.getInstance().getDarkMode();
        // Stored values 1, 2 and -1 each set their own label. Any other value leaves the current
        // text unchanged.
        switch (darkMode) {
            case 1:
                darkModeText.setText(R.string.str_settings_dark_prompt_close);
                break;
            case 2:
                darkModeText.setText(R.string.str_settings_dark_prompt_open);
                break;
            case -1:
                // For -1, the label is blanked below Android 10 (API 29) and shows the
                // system-following text from API 29 up.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                    darkModeText.setText("");
                } else {
                    darkModeText.setText(R.string.str_settings_dark_system);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public String getPageName() {
        return "Settings";
    }

    @Override
    public int generateIdLayout() {
        return R.layout.activity_genera_settings;
    }

}
