/*
 * Settings screen with two switches whose off state is recorded by adding the codes "21" and "24"
 * to the off-items list of the stored user remind config. Each toggle rewrites that config in
 * ConfigSp and in the engine's memory copy, then logs a click event with state 1 or 0. The screen
 * asks the engine for the remote config only when a config flag is set, and it redraws both
 * switches when "/remind/user/config/get" succeeds. On destroy, if the personal service switch
 * differs from its last loaded value, three managers' refresh times are cleared.
 */
package com.dw.btime;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.dw.btime.base_library.view.TitleBarV1;
import com.dw.btime.base_library.view.ToggleButtonH;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.config.helper.ConfigSp;
import com.dw.btime.config.life.BaseActivity;
import com.dw.btime.dto.remind.UserRemindConfig;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.util.Utils;
import com.dw.core.utils.BTMessageLooper;

import java.util.ArrayList;
import java.util.HashMap;

public class PersonRecommendActivity extends BaseActivity {

    private ToggleButtonH timelineToggle;
    /**
     * Holds the value last loaded from the config, not the user's later toggles, so onDestroy can
     * tell whether the switch was changed.
     */
    private boolean personalServiceOn;
    private ToggleButtonH personalServiceToggle;

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.person_recommend);
        TitleBarV1 titleBar = (TitleBarV1) findViewById(R.id.title_bar);
        titleBar.setTitleText(R.string.str_person_recommend);
        titleBar.setOnLeftItemClickListener(v -> onBackClick(v));

        initTimelineToggle();
        initPersonalServiceToggle();
        // When the flag is false, the switches show only the locally stored state.
        if (BTEngine.singleton().getConfig().getUserConfigSetState()) {
            BTEngine.singleton().getUserRemindConfig(true);
        }
    }

    private void onBackClick(View v) {
        finish();
    }

    private void initTimelineToggle() {
        View item = findViewById(R.id.timeline_recommend);
        TextView desc = (TextView) item.findViewById(R.id.sic_content_title);
        desc.setText(R.string.timeline_recommend);
        timelineToggle = (ToggleButtonH) item.findViewById(R.id.tg_btn);
        timelineToggle.setListener(isChecked -> onTimelineToggled(isChecked));
        refreshTimelineToggle();
    }

    private void onTimelineToggled(boolean isChecked) {
        // Code 21 marks this switch off, but the switch itself is drawn from
        // isTimelineRecommendOn.
        updateOffItems(isChecked, "21");
        HashMap<String, String> eventProperty = new HashMap<String, String>();
        eventProperty.put("Type", "Activity_Recommend");
        int state = 0;
        if (isChecked) {
            state = 1;
        }
        eventProperty.put("State", state + "");
        AliAnalytics.logEventV3(getPageNameWithId(), "Click", null, eventProperty);
    }

    private void refreshTimelineToggle() {
        boolean timelineRecommendOn = BTEngine.singleton().getConfig().isTimelineRecommendOn();
        if (timelineToggle != null) timelineToggle.setChecked(timelineRecommendOn);
    }

    private void initPersonalServiceToggle() {
        View item = findViewById(R.id.individuality_server);
        TextView desc = (TextView) item.findViewById(R.id.sic_content_title);
        desc.setText(R.string.individuality_server);
        personalServiceToggle = (ToggleButtonH) item.findViewById(R.id.tg_btn);
        personalServiceToggle.setListener(isChecked -> onPersonalServiceToggled(isChecked));
        refreshPersonalServiceToggle();
    }

    private void onPersonalServiceToggled(boolean isChecked) {
        updateOffItems(isChecked, "24");
        HashMap<String, String> eventProperty = new HashMap<>();
        eventProperty.put("Type", "Personal_Service");
        int state = 0;
        if (isChecked) {
            state = 1;
        }
        eventProperty.put("State", state + "");
        AliAnalytics.logEventV3(getPageNameWithId(), "Click", null, eventProperty);
    }

    private void refreshPersonalServiceToggle() {
        // Read through Utils.isItemOn with the same code 24 that toggling writes.
        personalServiceOn = Utils.isItemOn("24");
        if (personalServiceToggle != null) personalServiceToggle.setChecked(personalServiceOn);
    }

    @Override
    public String getPageName() {
        return "Personal_Recommend";
    }

    @Override
    public void onRegisterMessageReceiver() {
        registerMessageReceiver("/remind/user/config/get",  new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                if (isMessageOK(msg)) {
                    // Both switches are set back to the loaded config, and personalServiceOn is
                    // reset along with them.
                    refreshTimelineToggle();
                    refreshPersonalServiceToggle();
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Because the comparison uses the loaded value, switching off and on again within one
        // visit clears nothing.
        if (personalServiceToggle != null && personalServiceToggle.isChecked() != personalServiceOn) {
            BTEngine.singleton().getParentAstMgr().removePTAPILastRefreshTime();
            BTEngine.singleton().getMallMgr().removeItemAPIRefreshTime();
            BTEngine.singleton().getCommunityMgr().removeItemAPIRefreshTime();
        }
    }

    private void updateOffItems(boolean isChecked, String type) {
        UserRemindConfig config = ConfigSp.getInstance().getUserRemindConfig();

        // Switching off creates the config and its list when they are missing and appends the code
        // without checking for an existing copy. Switching on removes only the first matching
        // entry, so a code added twice stays after one removal.
        if (!isChecked) {//要将其加入offitems里面
            if (config == null) {
                config = new UserRemindConfig();
            }
            ArrayList<String> offItems = config.getOffItems();
            if (offItems == null) {
                offItems = new ArrayList<>();
                config.setOffItems(offItems);
            }
            offItems.add(type);
        } else {
            // With no stored config, switching on leaves config null, and null is then written to
            // both stores below.
            if (config != null && config.getOffItems() != null) {
                ArrayList<String> offItems = config.getOffItems();
                for (int i = 0; i < offItems.size(); i++) {
                    if (type.equals(offItems.get(i))) {
                        offItems.remove(i);
                        break;
                    }
                }
            }
        }
        // Both the stored copy and the in-memory copy are set, so later reads through either one
        // see the change.
        ConfigSp.getInstance().setUserRemindConfig(config);
        // mem config
        BTEngine.singleton().setUserRemindConfig(config);
    }
}
