/*
 * Builds the language screen in code, with one radio button per choice. onCreate checks the button
 * whose tag equals LanguageConfig.mCurrentLang. The change listener reads the tag back, and
 * applyLanguage acts only when it differs, then closes the screen with RESULT_OK.
 */
package com.dw.btime.mine;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.dw.btime.config.life.BaseActivity;
import com.dw.btime.data.LanguageConfig;
import com.dw.btime.engine.BTEngine;

/**
 * Lets the user pick the app language: simplified Chinese, English, or the system's. A new
 * choice is kept by the ConfigHandler (where the start reads it back), applied at once, and the
 * client config is fetched again in that language.
 */
public class LanguageSettingActivity extends BaseActivity {
    /**
     * Entry i of LANGS and of LABELS describe the same choice, so both arrays must keep the same
     * length and order. The tags are compared with LanguageConfig.mCurrentLang.
     */
    private static final String[] LANGS = {"lang_zh", "lang_en", "lang_auto"};
    private static final String[] LABELS = {"简体中文", "English", "跟随系统 / Follow system"};

    public static void start(Context context) {
        Intent intent = new Intent(context, LanguageSettingActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 16dp converted to pixels for this screen; half of it is used for the buttons' side
        // padding.
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);
        final RadioGroup group = new RadioGroup(this);
        group.setOrientation(RadioGroup.VERTICAL);
        for (int i = 0; i < LANGS.length; i++) {
            RadioButton button = new RadioButton(this);
            // A generated id makes each button unique within the group, and the listener finds the
            // checked button by that id.
            button.setId(View.generateViewId());
            button.setTag(LANGS[i]);
            button.setText(LABELS[i]);
            button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            button.setPadding(pad / 2, pad, pad / 2, pad);
            group.addView(button);
            // setChecked runs before the listener is attached, so the first check does not call
            // applyLanguage. If no tag matches, nothing starts checked.
            if (LANGS[i].equals(LanguageConfig.mCurrentLang)) {
                button.setChecked(true);
            }
        }
        group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                View checked = radioGroup.findViewById(checkedId);
                // Only a checked view whose tag is a String can be applied; any other view is
                // ignored.
                if (checked != null && checked.getTag() instanceof String) {
                    applyLanguage((String) checked.getTag());
                }
            }
        });
        root.addView(group);
        setContentView(root);
    }

    private void applyLanguage(String lang) {
        // Tapping the language that is already active leaves the screen open and unchanged.
        if (lang.equals(LanguageConfig.mCurrentLang)) {
            return;
        }
        // Kept where APPInitHelper looks for a chosen language at start (ConfigHandler.getLanguage).
        BTEngine.singleton().getConfigHandler().switchLanguage(getApplicationContext(), lang);
        // getLangUrlParam is read after switchLanguage has run, and the request is made with a
        // null second argument.
        BTEngine.singleton().getCommonMgr().getClientConfigByLang(LanguageConfig.getLangUrlParam(), null, true);
        setResult(RESULT_OK);
        finish();
    }
}
