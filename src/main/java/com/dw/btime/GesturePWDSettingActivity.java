/*
 * Lets the user turn the gesture lock on or off and reach the reset screen. The toggle starts from
 * GesturePWDUtils.isGesturePWDOpen. Each toggle writes the new state and shows or hides the reset
 * row, and the two dividers always copy the reset row's visibility. Leaving by the title bar's
 * back item or the back key returns RESULT_OK.
 */
package com.dw.btime;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.dw.btime.base_library.view.TitleBarV1;
import com.dw.btime.base_library.view.ToggleButtonH;
import com.dw.btime.config.life.BaseActivity;
import com.dw.btime.util.GesturePWDUtils;

public class GesturePWDSettingActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gesture_pwd_setting);

        TitleBarV1 titleV1 = (TitleBarV1) findViewById(R.id.title_bar);
        titleV1.setTitleText(getString(R.string.str_gesture_lock_setting_title));
        titleV1.setOnLeftItemClickListener(new TitleBarV1.OnLeftItemClickListener() {
            @Override
            public void onLeftItemClick(View v) {
                setResult(RESULT_OK);
                finish();
            }
        });

        final TextView resetView = (TextView) findViewById(R.id.tv_reset);
        resetView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reset reuses the create screen but does not ask for a result, so this screen is
                // not told whether a new pattern was saved.
                Intent intent = new Intent(GesturePWDSettingActivity.this, GesturePWDCreateActivity.class);
                startActivity(intent);
            }
        });

        final ToggleButtonH tb = (ToggleButtonH) findViewById(R.id.cb_lock);
        tb.setChecked(GesturePWDUtils.isGesturePWDOpen());

        final View topLine = findViewById(R.id.iv_reset_top_divider);
        final View bottomLine = findViewById(R.id.iv_reset_bottom_divider);

        if (GesturePWDUtils.isGesturePWDOpen()) {
            resetView.setVisibility(View.VISIBLE);
        } else {
            resetView.setVisibility(View.GONE);
        }
        // The dividers copy the reset row's visibility, so they appear and disappear with it.
        topLine.setVisibility(resetView.getVisibility());
        bottomLine.setVisibility(resetView.getVisibility());
        tb.setListener(new ToggleButtonH.OnToggleChangeListener() {
            @Override
            public void onToggle(boolean on) {
                // The open state is saved on every toggle, and the unlock screen is flagged to
                // show again, both when turning on and when turning off.
                GesturePWDUtils.setGesturePWDOpen(on);
                GesturePWDUtils.setGesturePWDUnlockShow(true);
                if (on) {
                    resetView.setVisibility(View.VISIBLE);
                } else {
                    resetView.setVisibility(View.GONE);
                }

                topLine.setVisibility(resetView.getVisibility());
                bottomLine.setVisibility(resetView.getVisibility());
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Back is handled on key release and gives the same RESULT_OK as the title bar. The method
        // returns false for every key, back included.
        if (keyCode == KeyEvent.KEYCODE_BACK){
            setResult(RESULT_OK);
            finish();
        }
        return false;
    }
}
