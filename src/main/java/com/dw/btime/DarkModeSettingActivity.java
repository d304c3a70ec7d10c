/*
 * Lets the user pick light, dark or follow-the-system display mode and applies it when the title
 * bar's right button is pressed. initViewsV1 reads the saved mode from ConfigSp to set the switch
 * and which check icon shows. The switch and the two option buttons only change visibility through
 * updateModeSelection and log a click. On confirm, the visible state is turned back into a mode
 * value (-1 to follow the system, else a UiModeManager night constant) and compared with the saved
 * one. A choice that differs from what is on screen goes through a prompt that restarts the home
 * task; a matching one is saved and applied in place.
 */
package com.dw.btime;

import android.app.Activity;
import android.app.UiModeManager;
import android.content.Intent;
import android.os.Build;
import android.view.View;

import com.dw.btime.base_library.dialog.DWDialog;
import com.dw.btime.base_library.utils.DarkCompat;
import com.dw.btime.base_library.view.TitleBarV1;
import com.dw.btime.base_library.view.ToggleButtonH;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.config.helper.ConfigSp;
import com.dw.btime.config.life.BaseActivity;
import com.dw.btime.util.BTViewUtils;

import java.util.HashMap;

public class DarkModeSettingActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Check icons for the light and dark options. Which one is visible is the only record of the
     * manual choice, and the confirm handler reads it back.
     */
    private View closeIconView;
    private View openIconView;
    /**
     * Row with the follow-system switch, shown only from Android 10. selectView holds the two
     * manual options and is hidden while the system is followed.
     */
    private View systemView;
    private View selectView;

    /**
     * Opens the screen for a result. RESULT_OK is set only when a new mode is applied without the
     * restart prompt.
     */
    public static void start(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, DarkModeSettingActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public void initViewsV1() {
        TitleBarV1 titleBar = findViewById(R.id.title_bar);
        ToggleButtonH switchBtn = findViewById(R.id.tg_dark_system);
        titleBar.setOnLeftItemClickListener(new TitleBarV1.OnLeftItemClickListener() {
            @Override
            public void onLeftItemClick(View v) {
                finish();
            }
        });

        titleBar.setOnRightItemClickListener(new TitleBarV1.OnRightItemClickListener() {
            @Override
            public void onRightItemClick(View v) {
                // The mode to apply. It is -1 when the switch is on; otherwise it is MODE_NIGHT_NO
                // or MODE_NIGHT_YES, depending on which check icon is visible.
                int selectModel;
                if (switchBtn.isChecked()) {
                    // Follow the system automatically
                    selectModel = -1;
                } else {
                    boolean flag = BTViewUtils.isViewVisible(closeIconView); //check if close to select
                    selectModel = flag ? UiModeManager.MODE_NIGHT_NO : UiModeManager.MODE_NIGHT_YES;
                }
                boolean isChange;
                // The selection equals the saved mode, so the screen closes with no result set.
                if(ConfigSp.getInstance().getDarkMode() == selectModel){
                    finish();
                } else {
                    // Following the system always counts as a change. Example: the screen is dark
                    // and the user picks dark, so matchesCurrent is true and the mode is applied
                    // silently; picking light sets isChange and shows the prompt.
                    if (selectModel != -1) {
                        // a restart is needed unless the choice matches what is displayed now
                        boolean matchesCurrent = DarkCompat.getDarkModeStatus(DarkModeSettingActivity.this)
                                ? selectModel == UiModeManager.MODE_NIGHT_YES
                                : selectModel == UiModeManager.MODE_NIGHT_NO;
                        isChange = !matchesCurrent;
                    } else {
                        isChange = true;
                    }
                    if (isChange) {
                        int mode = selectModel;
                        DWDialog.showCommonDialog(v.getContext(),
                                R.string.str_prompt,
                                R.string.str_dark_mode_switch_prompt, R.layout.bt_custom_hdialog,
                                true, R.string.str_confirm, R.string.str_cancel,  new DWDialog.OnDlgClickListener() {
                                    @Override
                                    public void onPositiveClick() {
                                        // Saves the mode, relaunches MainHomeTabActivity in a
                                        // cleared new task, finishes this screen, then switches
                                        // the mode. Cancelling leaves the saved mode and the
                                        // screen as they were.
                                        ConfigSp.getInstance().setDarkMode(mode);
                                        Intent intent = new Intent(DarkModeSettingActivity.this, MainHomeTabActivity.class);
                                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK|
                                                Intent.FLAG_ACTIVITY_NEW_TASK);
                                        startActivity(intent);
                                        finish();
                                        DarkCompat.switchDarkMode(mode);
                                    }
                                    @Override
                                    public void onNegativeClick() {
                                    }
                                });
                    } else {
                        // The choice already matches the screen, so it is saved and applied
                        // without a restart, and the caller gets RESULT_OK.
                        ConfigSp.getInstance().setDarkMode(selectModel);
                        DarkCompat.switchDarkMode(selectModel);
                        setResult(Activity.RESULT_OK);
                        finish();
                    }
                }
            }
        });
        titleBar.setTitleText(R.string.str_settings_dark);
        titleBar.setBottomLineColor(getResources().getColor(R.color.divider));
        titleBar.setBtLineVisible(true);
        int savedMode = ConfigSp.getInstance().getDarkMode();
        // Below API 29 the switch starts unchecked whatever was saved, since its row is hidden
        // there.
        if (Build.VERSION.SDK_INT < 29) {
            switchBtn.setChecked(false);
        } else {
            switchBtn.setChecked(savedMode == -1);
        }
        switchBtn.setListener(checked -> onFollowSystemChanged(checked));

        findViewById(R.id.btn_dark_close).setOnClickListener(this);
        findViewById(R.id.btn_dark_open).setOnClickListener(this);
        closeIconView = findViewById(R.id.iv_dark_close);
        openIconView = findViewById(R.id.iv_dark_open);
        systemView = findViewById(R.id.rl_dark_system_view);
        selectView = findViewById(R.id.ll_dark_select_view);
        View view = findViewById(R.id.tv_handset_tips);
        // Below Android 10 a saved value other than the two night constants falls back to the
        // night mode UiModeManager reports, so one manual option is still ticked. If the service
        // is unavailable, no icon is set.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.Q){
            if (savedMode == UiModeManager.MODE_NIGHT_YES) {
                updateModeSelection(false, true);
            } else if (savedMode == UiModeManager.MODE_NIGHT_NO) {
                updateModeSelection(false, false);
            }else {
                UiModeManager uiModeManager = (UiModeManager) getSystemService(UI_MODE_SERVICE);
                if (uiModeManager != null) {
                    boolean isNightMode = (uiModeManager.getNightMode() == UiModeManager.MODE_NIGHT_YES);
                    if (isNightMode) {
                        updateModeSelection(false, true);
                    } else {
                        updateModeSelection(false, false);
                    }
                }
            }
            BTViewUtils.setViewGone(systemView);
            BTViewUtils.setViewGone(view);
        } else {
            // From Android 10 the follow-system row is shown, and any saved value other than the
            // two night constants hides the manual options.
            BTViewUtils.setViewVisible(systemView);
            if (savedMode == UiModeManager.MODE_NIGHT_YES) {
                updateModeSelection(false, true);
            } else if (savedMode == UiModeManager.MODE_NIGHT_NO) {
                updateModeSelection(false, false);
            } else {
                updateModeSelection(true, false);
            }
        }
    }

    /**
     * Logs the switch change and refreshes the views. When following is turned off, the ticked
     * option starts from the mode DarkCompat reports as displayed now.
     */
    private void onFollowSystemChanged(boolean follow) {
        HashMap<String, String> paramMap = new HashMap<>();
        paramMap.put("Type", "Follow_System");
        paramMap.put("State", follow ? "1" : "0");
        AliAnalytics.logEventV3(getPageNameWithId(), "Click", null, paramMap);
        updateModeSelection(follow, DarkCompat.getDarkModeStatus(this));
    }

    @Override
    public void onClick(View v) {
        HashMap<String, String> paramMap = new HashMap<>();
        paramMap.put("Type", "Mode_Type");
        switch (v.getId()){
            case R.id.btn_dark_close:
                paramMap.put("State", "0");
                updateModeSelection(false, false);
                break;
            case R.id.btn_dark_open:
                paramMap.put("State", "1");
                updateModeSelection(false, true);
                break;
        }
        AliAnalytics.logEventV3(getPageNameWithId(), "Click", null, paramMap);
    }

    /**
     * Hides the manual options while following the system. Otherwise it shows them with exactly
     * one check icon visible; the other is set INVISIBLE, so it keeps its space in the layout.
     */
    private void updateModeSelection(boolean isFollowSystem, boolean isDarkMode) {
        if (isFollowSystem) {
            BTViewUtils.setViewGone(selectView);
        } else {
            BTViewUtils.setViewVisible(selectView);
            if (isDarkMode) {
                BTViewUtils.setViewInVisible(closeIconView);
                BTViewUtils.setViewVisible(openIconView);
            } else {
                BTViewUtils.setViewInVisible(openIconView);
                BTViewUtils.setViewVisible(closeIconView);
            }
        }
    }

    @Override
    public int generateIdLayout() {
        return R.layout.activity_dark_mode_setting;
    }

    @Override
    public String getPageName() {
        return "Dark_Mode_Settings";
    }
}
