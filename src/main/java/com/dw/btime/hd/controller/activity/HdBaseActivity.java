/*
 * Base for the hardware screens that adds two fixed-message tips, one for offline clicks and one
 * for failed settings, on top of the list base activity.
 */
package com.dw.btime.hd.controller.activity;

import com.dw.btime.config.life.BTListBaseActivity;
import com.dw.btime.hd.R;
import com.dw.btime.hd.utils.HDCommonUtils;

public class HdBaseActivity extends BTListBaseActivity {
    protected void showOfflineSettingToast() {
        HDCommonUtils.showTipInfo(this, R.string.str_hd_offline_click_tip);
    }
    protected void showTimeoutSettingToast() {
        HDCommonUtils.showTipInfo(this, R.string.str_hd_setting_failure);
    }
}
