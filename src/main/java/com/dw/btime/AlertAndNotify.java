/*
 * An Android settings screen for notifications. It has sound and vibration switches, a link to the
 * do-not-disturb screen, a master message switch, and one switch per message category. A category
 * is stored as off when its item code is in the off-item list of a UserRemindConfig kept in
 * ConfigSp. onCreate builds the screen and calls initSwitchViews, which reads that stored list.
 * When the last settings update succeeded, onCreate also asks the engine for the server copy, and
 * a good reply on "/remind/user/config/get" runs initSwitchViews again. Each category toggle
 * rewrites the stored list through updateOffItems, and onBackPressed hands the final config to the
 * engine.
 */
package com.dw.btime;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dw.btime.base_library.view.TitleBarV1;
import com.dw.btime.base_library.view.ToggleButtonH;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.config.helper.ConfigSp;
import com.dw.btime.config.life.BaseActivity;
import com.dw.btime.config.utils.BTDeviceInfoUtils;
import com.dw.btime.dto.remind.UserRemindConfig;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.Config;
import com.dw.btime.engine.SpMgr;
import com.dw.btime.usermsg.NotificationUtils;
import com.dw.btime.util.BTViewUtils;
import com.dw.core.imageloader.SimpleImageLoader;
import com.dw.core.utils.BTMessageLooper;

import java.util.ArrayList;
import java.util.HashMap;

public class AlertAndNotify extends BaseActivity {
    /**
     * Category rows are kept in fields, but only userRemindConfig is shared across methods.
     * initSwitchViews and updateOffItems reassign it, and onBackPressed sends it to the engine, so
     * it may be null if nothing was ever stored.
     */
    private View interactionView;
    private View youpinView;
    private View babyNoticeView;
    private View newsView;
    private View newsTipView;
    private ToggleButtonH newsToggle;
    private UserRemindConfig userRemindConfig;
    /**
     * Read once from the launching intent and defaulting to false. It decides whether
     * onBackPressed reports RESULT_OK to the caller.
     */
    private boolean isFromLitNews;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        isFromLitNews = intent.getBooleanExtra("is_from_litnews", false);
        setContentView(R.layout.alert_notify);

        TitleBarV1 titleBar = (TitleBarV1) findViewById(R.id.title_bar);
        titleBar.setTitleText(R.string.str_settings_notification1);

        titleBar.setOnLeftItemClickListener(new TitleBarV1.OnLeftItemClickListener() {
            @Override
            public void onLeftItemClick(View v) {
                onBackPressed();
            }
        });
        // Made final so the title's double-click listener can capture it. A double-click scrolls
        // the page back to the top.
        final ScrollView scrollView = (ScrollView) findViewById(R.id.scroll_view);
        titleBar.setOnDoubleClickTitleListener(new TitleBarV1.OnDoubleClickTitleListener() {
            @Override
            public void onDoubleClickTitle(View view) {
                if (scrollView != null) {
                    scrollView.fullScroll(View.FOCUS_UP);
                }
            }
        });

        // Captured by the sound and vibration listeners, which write each new toggle state
        // straight into this engine config.
        final Config config = BTEngine.singleton().getConfig();

        boolean notiAudioOn = config.isNotifyAudioOn();
        boolean notiVibrateOn = config.isNotifyVibrateOn();

        // Runs before the sound and vibration rows are set up. It also binds the master message
        // row and the category rows and looks up the news fields that onResume later uses.
        initSwitchViews();

        View sound = findViewById(R.id.sound);
        ((TextView) sound.findViewById(R.id.sic_content_title)).setText(R.string.str_alert_audio);
        final ToggleButtonH sTb = (ToggleButtonH) sound.findViewById(R.id.tg_btn);
        sTb.setChecked(notiAudioOn);
        sTb.setListener(new ToggleButtonH.OnToggleChangeListener() {
            @Override
            public void onToggle(boolean state) {
                config.setNotifyAudioOn(state);
            }
        });

        final View vibrate = findViewById(R.id.vibrate);
        ((TextView) vibrate.findViewById(R.id.sic_content_title)).setText(R.string.str_alert_vibrate);
        final ToggleButtonH vTb = (ToggleButtonH) vibrate.findViewById(R.id.tg_btn);
        vTb.setChecked(notiVibrateOn);
        vTb.setListener(new ToggleButtonH.OnToggleChangeListener() {
            @Override
            public void onToggle(boolean state) {
                config.setNotifyVibrateOn(state);
            }
        });

        final View disturb = findViewById(R.id.disturb);
        disturb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AlertAndNotify.this, NoDisturbActivity.class);
                startActivity(intent);
            }
        });

        ImageView adScreenGif = (ImageView) findViewById(R.id.ad_screen_gif);
        SimpleImageLoader.with(this).load(R.drawable.ic_device_tip).into(adScreenGif);

        //之前成功更新过消息提醒设置，才去获取一下服务器设置
        if (config.getUserConfigSetState()) {
            BTEngine.singleton().getUserRemindConfig(true);
        }

        final View soundTip = findViewById(R.id.sound_tip);
        final ImageView disturbTopLine = (ImageView) findViewById(R.id.disturb_top_line);
        final ImageView disturbBottomLine = (ImageView) findViewById(R.id.disturb_bottom_line);
        final TextView disturbTips = (TextView) findViewById(R.id.disturb_tip);
        // When the push manager's model check is true, the sound, vibration and do-not-disturb
        // rows are hidden along with their tips and divider lines. The top divider is INVISIBLE
        // rather than GONE, so it keeps its space while the rest collapse.
        if (BTEngine.singleton().getPushMgr().isXiaomiModel()){
            //小米机型隐藏这些设置项
            disturbTopLine.setVisibility(View.INVISIBLE);
            disturbBottomLine.setVisibility(View.GONE);
            disturbTips.setVisibility(View.GONE);
            disturb.setVisibility(View.GONE);
            vibrate.setVisibility(View.GONE);
            sound.setVisibility(View.GONE);
            soundTip.setVisibility(View.GONE);
        } else {
            disturbTopLine.setVisibility(View.VISIBLE);
            disturbBottomLine.setVisibility(View.VISIBLE);
            disturbTips.setVisibility(View.VISIBLE);
            disturb.setVisibility(View.VISIBLE);
            vibrate.setVisibility(View.VISIBLE);
            sound.setVisibility(View.VISIBLE);
            soundTip.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Rebuilds the message switches from the locally stored remind config. It runs once from
     * onCreate and again each time a fresh server config arrives, so the switches follow the
     * newest copy.
     */
    private void initSwitchViews() {
        final Config config = BTEngine.singleton().getConfig();
        // The master message flag. When it is on, the master row is hidden, so the row only
        // appears while messages are off.
        boolean isMsgOn = config.isNofiMsgOn();

        // Every category starts as on. Each code found in the stored off-item list switches its
        // flag off, for example ["0","9"] turns off the tabloid and interaction switches. A code
        // that matches no branch, or a missing config or list, leaves the defaults untouched.
        userRemindConfig = ConfigSp.getInstance().getUserRemindConfig();
        boolean tabloidOn = true;
        boolean eventOn = true;
        boolean interactionOn = true;
        boolean youpinOn = true;
        boolean answerHelpOn = true;
        boolean qbbOn = true;
        boolean pregnantOn = true;
        if (userRemindConfig != null && userRemindConfig.getOffItems() != null) {
            ArrayList<String> hideItems = userRemindConfig.getOffItems();
            for (String item : hideItems) {
                if ("0".equals(item)) {
                    tabloidOn = false;
                } else if ("6".equals(item)) {
                    eventOn = false;
                } else if ("5".equals(item) || "8".equals(item)) {
                    //5和8在这儿不对应任何提醒开关
                } else if ("9".equals(item)) {
                    interactionOn = false;
                } else if ("10".equals(item)) {
                    youpinOn = false;
                } else if ("11".equals(item)) {
                    answerHelpOn = false;
                } else if ("12".equals(item)) {
                    qbbOn = false;
                } else if ("23".equals(item)) {
                    pregnantOn = false;
                }
            }
        }

        newsView = findViewById(R.id.news);
        newsTipView = findViewById(R.id.news_tip);
        ((TextView) newsView.findViewById(R.id.sic_content_title)).setText(R.string.str_alert_message);
        newsToggle = (ToggleButtonH) newsView.findViewById(R.id.tg_btn);
        // The row is shown only when messages are off, and then its toggle is set to unchecked to
        // match. The listener below is attached in both cases.
        if (isMsgOn) {
            BTViewUtils.setViewGone(newsView);
            BTViewUtils.setViewGone(newsTipView);
        } else {
            BTViewUtils.setViewVisible(newsView);
            BTViewUtils.setViewVisible(newsTipView);
            newsToggle.setChecked(isMsgOn);
        }

        newsToggle.setListener(new ToggleButtonH.OnToggleChangeListener() {
            @Override
            public void onToggle(boolean state) {

                SpMgr spMgr = BTEngine.singleton().getSpMgr();
                // Two paths depend on the old-close flag in SpMgr. If it is set, the toggle writes
                // the config flag directly: turning on clears the old flag and either starts cloud
                // push (when system notifications are allowed) or opens system settings, while
                // turning off closes cloud push. Either way a remind-changed action is then sent.
                // If the flag is not set, only turning on does anything, and it just opens system
                // settings; turning off is ignored.
                if (spMgr.isOldNotiClose()) {
                    config.setNofiMsgOn(state);
                    if (state) {
                        spMgr.setOldNotiClose(false);
                        boolean isOpen = NotificationUtils.getNotificationState(AlertAndNotify.this);
                        if (isOpen) {
                            //系统通知设置了可以提醒，则直接打开所有云推送
                            BTEngine.singleton().getPushMgr().syncOpenCloudPushService();
                            BTEngine.singleton().getPushMgr().registerPushService();
                        } else {
                            NotificationUtils.goToSystemNotificationSetting(AlertAndNotify.this);
                            logUserMsg("Click_Open_Remind", null);
                        }
                    } else {
                        BTEngine.singleton().getPushMgr().closeCloudPushService();
                    }
                    NotificationUtils.sendUserRemindChangedAction();
                } else {
                    if (state) {
                        //需要让用户进入系统设置去打开提醒
                        NotificationUtils.goToSystemNotificationSetting(AlertAndNotify.this);
                        logUserMsg("Click_Open_Remind", null);
                    }
                }
            }
        });

        interactionView = findViewById(R.id.interaction);
        ((TextView) interactionView.findViewById(R.id.sic_content_title)).setText(R.string.str_interaction_msg_title);
        final ToggleButtonH vsTb = (ToggleButtonH) interactionView.findViewById(R.id.tg_btn);
        // Each category toggle below starts from the flag computed from the off-item list. It
        // passes its own item code to updateOffItems, so a change is saved to ConfigSp right away.
        vsTb.setChecked(interactionOn);
        vsTb.setListener(new ToggleButtonH.OnToggleChangeListener() {
            @Override
            public void onToggle(boolean state) {
                updateOffItems(state, "9");
            }
        });

        View qbbNoticeView = findViewById(R.id.qbb_notice);
        ((TextView) qbbNoticeView.findViewById(R.id.sic_content_title)).setText(R.string.str_qbb_notice);
        final ToggleButtonH qbbToggle = (ToggleButtonH) qbbNoticeView.findViewById(R.id.tg_btn);
        qbbToggle.setChecked(qbbOn);
        qbbToggle.setListener(new ToggleButtonH.OnToggleChangeListener() {
            @Override
            public void onToggle(boolean state) {
                updateOffItems(state, "12");
            }
        });

        youpinView = findViewById(R.id.youpin);
        ((TextView) youpinView.findViewById(R.id.sic_content_title)).setText(R.string.str_notice_you_pin);
        final ToggleButtonH ypTb = (ToggleButtonH) youpinView.findViewById(R.id.tg_btn);
        ypTb.setChecked(youpinOn);
        ypTb.setListener(new ToggleButtonH.OnToggleChangeListener() {
            @Override
            public void onToggle(boolean state) {
                updateOffItems(state, "10");
            }
        });

        View tabloidView = findViewById(R.id.tabloid);
        ((TextView) tabloidView.findViewById(R.id.sic_content_title)).setText(R.string.str_title_bar_title_news);
        final ToggleButtonH tbTb = (ToggleButtonH) tabloidView.findViewById(R.id.tg_btn);
        tbTb.setChecked(tabloidOn);
        tbTb.setListener(new ToggleButtonH.OnToggleChangeListener() {
            @Override
            public void onToggle(boolean state) {
                updateOffItems(state, "0");
            }
        });

        babyNoticeView = findViewById(R.id.tv_baby_notice);
        babyNoticeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(AlertAndNotify.this, SettingBabyNewsActivity.class);
                startActivity(intent);
            }
        });

        View eventView = findViewById(R.id.event);
        ((TextView) eventView.findViewById(R.id.sic_content_title)).setText(R.string.str_setting_event_topic_title);
        final ToggleButtonH eventTb = (ToggleButtonH) eventView.findViewById(R.id.tg_btn);
        eventTb.setChecked(eventOn);
        eventTb.setListener(new ToggleButtonH.OnToggleChangeListener() {
            @Override
            public void onToggle(boolean state) {
                updateOffItems(state, "6");
            }
        });

        View answerHelpView = findViewById(R.id.answer_help);
        ((TextView) answerHelpView.findViewById(R.id.sic_content_title)).setText(R.string.str_alert_and_notify_answer_helper);
        final ToggleButtonH answerHelpTb = (ToggleButtonH) answerHelpView.findViewById(R.id.tg_btn);
        answerHelpTb.setChecked(answerHelpOn);
        answerHelpTb.setListener(new ToggleButtonH.OnToggleChangeListener() {
            @Override
            public void onToggle(boolean state) {
                updateOffItems(state, "11");
            }
        });

        View pregnantView = findViewById(R.id.pregnant);
        ((TextView) pregnantView.findViewById(R.id.sic_content_title)).setText(R.string.setting_message_pregnant);
        final ToggleButtonH pregnantTb = (ToggleButtonH) pregnantView.findViewById(R.id.tg_btn);
        pregnantTb.setChecked(pregnantOn);
        pregnantTb.setListener(new ToggleButtonH.OnToggleChangeListener() {
            @Override
            public void onToggle(boolean state) {
                // The pregnant switch also logs a Click event with Type Pt_Recommend and State "1"
                // or "0" before saving its item code "23".
                HashMap<String, String> utParam = new HashMap<>();
                utParam.put("Type", "Pt_Recommend");
                if (state){
                    utParam.put("State", "1");
                } else {
                    utParam.put("State", "0");
                }
                logUserMsgWithParams("Click", null, utParam);
                updateOffItems(state, "23");
            }
        });

        //查看手机的通知权限设置状态
        final View deviceNoti = findViewById(R.id.view_device_noti);
        // Opens the in-app help page for the device's notification setup. The device parameter is
        // added as a query string only when it is non-empty; otherwise the bare address is used.
        deviceNoti.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(AlertAndNotify.this, Help.class);
                String device = BTDeviceInfoUtils.getDeviceParam(AlertAndNotify.this);
                String url = "https://www.app.example/common/staticPage/msgSetting";
                if (!TextUtils.isEmpty(device)) {
                    url = url + "?" + "device=" + device;
                }
                intent.putExtra("webview_url", url);
                intent.putExtra("webview_title_type", 1);
                startActivity(intent);
            }
        });
        TextView offTipView = (TextView) findViewById(R.id.tv_device_tip);
        // The tip text is filled with the device description from BTDeviceInfoUtils.
        offTipView.setText(getResources().getString(R.string.str_alert_device_tip, BTDeviceInfoUtils.getDeviceStr(this)));

    }

    /**
     * Always re-reads the stored config instead of using the field, so back-to-back toggles build
     * on each other's saved result. Turning a switch off appends the code, creating the config and
     * the list if needed; for example ["0"] plus "9" off gives ["0","9"]. Turning it on removes
     * the first matching entry, so ["0","9"] becomes ["0"]. The result is then written back to
     * ConfigSp.
     */
    private void updateOffItems(boolean state, String item) {
        userRemindConfig = ConfigSp.getInstance().getUserRemindConfig();
        ArrayList<String> offItems = null;
        if (!state) {
            if (userRemindConfig == null) {
                userRemindConfig = new UserRemindConfig();
            }
            offItems = userRemindConfig.getOffItems();
            if (offItems == null) {
                offItems = new ArrayList<String>();
                userRemindConfig.setOffItems(offItems);
            }
            offItems.add(item);
        } else {
            if (userRemindConfig != null) {
                offItems = userRemindConfig.getOffItems();
                if (offItems != null) {
                    for (int i = 0; i < offItems.size(); i++) {
                        if (item.equals(offItems.get(i))) {
                            offItems.remove(i);
                            break;
                        }
                    }
                }
            }
        }
        ConfigSp.getInstance().setUserRemindConfig(userRemindConfig);
    }

    @Override
    public void onBackPressed() {
        // RESULT_OK is set only when the screen was opened with the is_from_litnews extra.
        // Otherwise no result is set.
        if (isFromLitNews){
            setResult(Activity.RESULT_OK);
        }
        finish();
        // Passes the most recently read or edited config to the engine after finish(). When opened
        // without a stored config and with no switch turned off, this value is null.
        BTEngine.singleton().setUserRemindConfig(userRemindConfig);
    }

    @Override
    public void onRegisterMessageReceiver() {
        registerMessageReceiver("/remind/user/config/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                // Only a successful reply rebuilds the switches. A failed request leaves the
                // screen showing the locally stored values.
                if (isMessageOK(msg)) {
                    initSwitchViews();
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        SpMgr spMgr = BTEngine.singleton().getSpMgr();
        // While the old-close flag is set, the master row keeps whatever state initSwitchViews
        // gave it, because in that mode the toggle manages the flag itself.
        if (spMgr.isOldNotiClose()){
            return;
        }

        // Re-checks the master flag each time the screen comes back, so the row can disappear or
        // reappear after the user returns from the system settings screen that the toggle can
        // open.
        if (BTEngine.singleton().getConfig().isNofiMsgOn()) {
            BTViewUtils.setViewGone(newsTipView);
            BTViewUtils.setViewGone(newsView);
        } else {
            if (newsToggle != null) {
                // The uncheck is posted with a 500 ms delay on the toggle's own view, while the
                // row and its tip are made visible immediately.
                newsToggle.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        newsToggle.setChecked(false);
                    }
                }, 500);
                BTViewUtils.setViewVisible(newsTipView);
                BTViewUtils.setViewVisible(newsView);
            }
        }
    }
    /**
     * Both logging helpers tag events with the page name plus id from the base activity, so every
     * event from this screen is grouped under the same page.
     */
    private void logUserMsg(String event, String key) {
        AliAnalytics.logUserMsgV3(getPageNameWithId(), event, key);
    }

    private void logUserMsgWithParams(String event, String key, HashMap<String, String> utParam) {
        AliAnalytics.logUserMsgV3(getPageNameWithId(), event, key, utParam);
    }

    @Override
    public String getPageName() {
        return "Msg_Notification";
    }
}
