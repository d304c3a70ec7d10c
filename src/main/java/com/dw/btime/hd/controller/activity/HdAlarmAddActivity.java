/*
 * Lets the user create a new alarm or edit an existing one for the device given by hdUid, then
 * sends the device's whole alarm list through HdMgr.sendSetAisAlarm and waits for a reply.
 * initIntent reads the mode and loads the cached alarm into alarmItem, the working copy that the
 * wheels, the repeat, tag and voice sub-screens and onActivityResult all write into. Saving or
 * deleting rebuilds the full list from the HdMgr cache, stores the returned message type in
 * alarmMsgType or delAlarmType and shows a wait dialog. The registered receivers match replies and
 * timeouts against those stored types, hide the dialog and, on a matching reply whose status is
 * present and not 1, finish with RESULT_OK.
 */
package com.dw.btime.hd.controller.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.dw.btime.base_library.dialog.BTWaittingDialog;
import com.dw.btime.base_library.utils.BTLog;
import com.dw.btime.base_library.utils.BTScreenUtils;
import com.dw.btime.base_library.utils.GsonUtil;
import com.dw.btime.base_library.view.BTWheelView;
import com.dw.btime.base_library.view.TitleBarV1;
import com.dw.btime.dto.hardware.im.AISAlarmData;
import com.dw.btime.dto.hardware.im.AISAlarmPushData;
import com.dw.btime.dto.hardware.im.AISAlarmRespData;
import com.dw.btime.dto.hardware.im.AISBaseMsg;
import com.dw.btime.dto.hardware.ring.Ring;
import com.dw.btime.hd.R;
import com.dw.btime.hd.config.IHDRequestCode;
import com.dw.btime.hd.item.ai.HdAisAlarmItem;
import com.dw.btime.hd.mgr.HdMgr;
import com.dw.btime.hd.utils.HDCommonUtils;
import com.dw.btime.hd.utils.HDUtils;
import com.dw.core.utils.BTMessageLooper;
import com.dw.core.utils.NetWorkUtils;
import com.dw.core.utils.ViewUtils;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class HdAlarmAddActivity extends HdBaseActivity implements View.OnClickListener, BTWheelView.OnBTWheelViewSelectedListener {

    /**
     * Values of the alarm_set_mode extra; any mode other than S_MODE_ADD is treated as editing by
     * the title bar, the data setup and the save button.
     */
    public final static int S_MODE_ADD = 0;
    public final static int S_MODE_EDIT = 1;
    /**
     * Holds at most one wait dialog; showWaittingDialog replaces it and hideWaittingDialog clears
     * it to null.
     */
    private BTWaittingDialog mWaittingDialog = null;
    private BTWheelView hourWv, minWv;
    private View repeatLayout, tagLayout, voiceLayout;
    private TextView repeatTv, tagTv, voiceRemindTv, deleteTv;
    private HdMgr hdMgr;
    private long hdUid;
    /**
     * alarmId is the id of the alarm being edited and stays 0 in add mode; deleteAlarm and
     * saveEditedAlarm match cached entries against it.
     */
    private int mode, alarmId;
    /**
     * Working copy of the alarm that every UI change writes into and that the save methods read
     * from.
     */
    private HdAisAlarmItem alarmItem;
    /**
     * Message types returned by sendSetAisAlarm for the pending save and delete; 0 means nothing
     * is pending, and each is reset to 0 when its reply arrives so a later copy of that reply is
     * ignored.
     */
    private int alarmMsgType, delAlarmType;
    /**
     * Opens the screen in add mode; no alarm_id extra is put, so initIntent reads 0.
     */
    public static void startActivityForAdd(Activity activity, long hdUid,  int requestCode) {
        Intent intent = new Intent(activity, HdAlarmAddActivity.class);
        intent.putExtra("hdUid", hdUid);
        intent.putExtra("alarm_set_mode", S_MODE_ADD);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Opens the screen in edit mode for alarmId; the caller gets the device reply back through
     * requestCode when a matching reply ends the screen.
     */
    public static void startActivityForUpdate(Activity activity, long hdUid, int alarmId, int requestCode) {
        Intent intent = new Intent(activity, HdAlarmAddActivity.class);
        intent.putExtra("hdUid", hdUid);
        intent.putExtra("alarm_set_mode", S_MODE_EDIT);
        intent.putExtra("alarm_id", alarmId);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public int generateIdLayout() {
        return R.layout.ac_hd_alarm_add;
    }

    @Override
    public void initIntent(Intent intent) {
        super.initIntent(intent);
        hdMgr = HdMgr.getInstance();
        // hdUid defaults to -1, the same value the receivers use when a message has no sender uid.
        hdUid = intent.getLongExtra("hdUid", -1);
        mode = intent.getIntExtra("alarm_set_mode", S_MODE_ADD);
        alarmId = intent.getIntExtra("alarm_id", 0);
        // In add mode this looks up id 0; the item is built from whatever the cache returns, and
        // initDataV1 then overwrites its time with the current time.
        AISAlarmData data = hdMgr.getAisAlarmListCache(hdUid, alarmId);
        alarmItem = new HdAisAlarmItem(0, data);
    }

    @Override
    public void initViewsV1() {
        super.initViewsV1();
        mBaseTitleBar = (TitleBarV1) findViewById(R.id.title_bar);
        mBaseTitleBar.removeRight();
        mBaseTitleBar.addRightText(R.string.str_add_hd_alarm_save,
                getResources().getColor(R.color.text_primary));
        mBaseTitleBar.setOnLeftItemClickListener(new TitleBarV1.OnLeftItemClickListener() {
            @Override
            public void onLeftItemClick(View v) {
                onBackPressed();
            }
        });
        // The right title button saves; which save path runs depends on the mode read in
        // initIntent.
        mBaseTitleBar.setOnRightItemClickListener(new TitleBarV1.OnRightItemClickListener() {
            @Override
            public void onRightItemClick(View v) {
                if (mode == S_MODE_ADD) {
                    saveNewAlarm();
                } else {
                    saveEditedAlarm();
                }
            }
        });

        hourWv = (BTWheelView) findViewById(R.id.hour_wheel);
        minWv = (BTWheelView) findViewById(R.id.min_wheel);

        // The wheel order values 1 and 2 set here are what onSelected uses to tell the hour wheel
        // from the minute wheel.
        setupWheels();

        repeatLayout = findViewById(R.id.repeat_layout);
        repeatTv = (TextView) findViewById(R.id.repeat_tv);
        repeatLayout.setOnClickListener(this);

        tagLayout = findViewById(R.id.tag_layout);
        tagTv = (TextView) findViewById(R.id.tag_tv);
        tagLayout.setOnClickListener(this);

        voiceLayout = findViewById(R.id.voice_remind_layout);
        voiceRemindTv = (TextView) findViewById(R.id.voice_remind_tv);
        voiceLayout.setOnClickListener(this);

        deleteTv = (TextView) findViewById(R.id.delete_tv);
        deleteTv.setOnClickListener(this);

        if (mode == S_MODE_ADD) {
            showAddTitle();
        } else {
            showEditTitle();
        }
    }

    private void showEditTitle() {
        mBaseTitleBar.setTitleText(R.string.str_hd_alarm_edit_alarm);
        ViewUtils.setViewVisible(deleteTv);
    }

    private void showAddTitle() {
        mBaseTitleBar.setTitleText(R.string.str_hd_alarm_add);
        ViewUtils.setViewGone(deleteTv);
    }

    private void setupWheels() {
        int screenWidth = BTScreenUtils.getScreenWidth(this);
        // Both wheels are given 75% of the screen width, e.g. a 1080 px screen gives 810.
        int parentViewWidth = (int) (screenWidth * 0.75F);
        hourWv.setOnBTWheelViewSelectedListener(this);
        hourWv.setWheelOrder(1);
        hourWv.setWheelCount(3);
        hourWv.setWheelTextSize(16);
        hourWv.setHalfOffset(1);
        hourWv.setParentViewWidth(parentViewWidth);
        minWv.setOnBTWheelViewSelectedListener(this);
        minWv.setWheelOrder(2);
        minWv.setWheelCount(3);
        minWv.setWheelTextSize(16);
        minWv.setHalfOffset(1);
        minWv.setParentViewWidth(parentViewWidth);
        hourWv.setData(HDUtils.getHourData());
        minWv.setData(HDUtils.getMinData());
    }

    @Override
    public void initDataV1() {
        super.initDataV1();
        int hour = 0, min = 0;

        // New alarms start at the current time of day; edited ones decode the stored value, e.g.
        // 1845 gives hour 18 and minute 45.
        if (mode == S_MODE_ADD) {
            Calendar cal = Calendar.getInstance();
            hour = cal.get(Calendar.HOUR_OF_DAY);
            min = cal.get(Calendar.MINUTE);
        } else {
            // alarm is stored as hour * 100 + minute
            int alarm = alarmItem.getAlarm();
            hour = alarm / 100;
            min = alarm % 100;
        }

        // The value is re-encoded and written back so alarmItem holds the start time even if the
        // user never turns a wheel.
        int alarm = HdAisAlarmItem.parseAlarm(hour, min);
        alarmItem.setAlarm(alarm);

        // The hour or minute is passed as the wheel index, matching onSelected, which reads the
        // index back as the value.
        hourWv.setselection(hour);
        minWv.setselection(min);

        int repeat = alarmItem.getRepeat();
        String repeatText = HdAisAlarmItem.getRepeatDesc(this, repeat);
        repeatTv.setText(repeatText);

        String tag = alarmItem.getTag();
        // An empty tag is shown as the default tag text, but alarmItem keeps it empty.
        if (TextUtils.isEmpty(tag)) {
            tag = getString(R.string.str_hd_alarm_default_tag);
        }
        tagTv.setText(tag);

        String title = "";
        Ring ring = null;
        // Add mode shows the device's default ring; edit mode prefers the ring found by aId when
        // aId is positive, falls back to the ring found by rId, and leaves the title empty if
        // neither is found.
        if (mode == S_MODE_ADD) {
            ring = hdMgr.getAlarmDefaultRing(hdUid);
            if (ring != null) {
                title = ring.getTitle();
            }
        } else {
            if (alarmItem.getaId() > 0) {
                ring = hdMgr.getAlarmRemingRing(hdUid, alarmItem.getaId());
            }
            if (ring == null) {
                ring = hdMgr.getAlarmRing(hdUid, alarmItem.getrId());
                if (ring != null) {
                    title = ring.getTitle();
                }
            } else {
                title = ring.getTitle();
            }
        }
        voiceRemindTv.setText(title);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each sub-screen result overwrites one part of alarmItem; nothing is sent to the device
        // until the user saves.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case IHDRequestCode.S_REQUEST_CODE_ALARM_REPEAT: {
                    // A missing repeat extra falls back to 0x80, the same bit the save methods OR
                    // into every repeat value they send.
                    int repeat = data.getIntExtra("alarm_repeat", 0x80);
                    String repeatText = HdAisAlarmItem.getRepeatDesc(this, repeat);
                    repeatTv.setText(repeatText);
                    alarmItem.setRepeat(repeat);
                }
                break;
                case IHDRequestCode.S_REQUEST_CODE_ALARM_TAG: {
                    String tag = data.getStringExtra("alarm_tag");
                    // The tag is stored as an empty string rather than null, while the label shows
                    // the default tag text instead.
                    alarmItem.setTag(TextUtils.isEmpty(tag) ? "" : tag);
                    if (TextUtils.isEmpty(tag)) {
                        tag = getString(R.string.str_hd_alarm_default_tag);
                    }
                    tagTv.setText(tag);
                }
                break;
                case IHDRequestCode.S_REQUEST_CODE_ALARM_VOICE:
                    // Both ids default to 0 when absent; saveNewAlarm then substitutes the default
                    // ring for an rId of 0 or less.
                    int aId = data.getIntExtra("audioId", 0);
                    int rId = data.getIntExtra("ringId", 0);
                    String title = data.getStringExtra("audioTitle");
                    voiceRemindTv.setText(title);
                    alarmItem.setTitle(title);
                    alarmItem.setaId(aId);
                    alarmItem.setrId(rId);
                    break;
            }
        }
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        registerAisMsgReceiver();
        registerTimeoutReceivers();
    }

    private void registerAisMsgReceiver() {
        // Replies are matched by msg.what against the stored request types and by sender uid
        // against hdUid; a what of 0 is skipped, so an idle type of 0 never matches.
        registerMessageReceiver("im_ais_msg", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                AISBaseMsg baseMsg = (AISBaseMsg) msg.obj;
                int arg = msg.what;
                int msgType = baseMsg.getMsgType() == null ? -1 : baseMsg.getMsgType();
                long uid = baseMsg.getSendUid() == null ? -1 : baseMsg.getSendUid();
                if (arg != 0 && hdUid == uid) {
                    // The wait dialog closes for any non-zero message from this device, even one
                    // that matches neither pending request.
                    hideWaittingDialog();
                    String data = baseMsg.getContent();
                    if (alarmMsgType == arg) {
                        // Clearing the pending type before handling means a repeated reply of the
                        // same type is handled only once.
                        alarmMsgType = 0;
                        handleAisResponse(data);
                    } else if (delAlarmType == arg) {
                        delAlarmType = 0;
                        handleAisResponse(data);
                    }
                }
            }
        });
    }

    private void handleAisResponse(String data) {
        // Empty content, or JSON that Gson fails to parse, is ignored and the screen stays open.
        if (TextUtils.isEmpty(data)) {
            return;
        }
        AISAlarmRespData aisAlarmRespData;
        try {
            Gson gson = GsonUtil.createGsonWithoutFormat();
            aisAlarmRespData = gson.fromJson(data, AISAlarmRespData.class);
        } catch (Exception e) {
            aisAlarmRespData = null;
        }
        if (aisAlarmRespData == null) {
            return;
        }

        // A present status other than 1 ends the screen: the raw JSON is put on the launching
        // intent and returned with RESULT_OK. A null status or status 1 leaves the user on this
        // screen.
        if (aisAlarmRespData.getStatus() != null && aisAlarmRespData.getStatus() != 1) {
            Intent intent = getIntent();
            intent.putExtra("larm_content", data);
            setResult(Activity.RESULT_OK, intent);
            onBackPressed();
        }
    }

    private void registerTimeoutReceivers() {
        registerMessageReceiver("im_ais_time_out_msg", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                // The dialog is hidden for every timeout message, before checking whether it
                // belongs to a pending request.
                hideWaittingDialog();
                AISBaseMsg baseMsg = (AISBaseMsg) msg.obj;
                int arg = msg.what;
                String data = baseMsg.getContent();
                int msgType = baseMsg.getMsgType() == null ? -1 : baseMsg.getMsgType();
                int from = msg.arg2;
                long uid = baseMsg.getSendUid() == null ? -1 : baseMsg.getSendUid();

                // Only a timeout from this device whose type is the pending save or delete is
                // reported: with the network up and arg2 not 1 the timeout toast shows, otherwise
                // the network error tip.
                if (arg != 0 && hdUid == uid && (arg == alarmMsgType || arg == delAlarmType)) {
                    boolean networkIsAvailable = NetWorkUtils.networkIsAvailable(HdAlarmAddActivity.this);
                    if (networkIsAvailable && from != 1) {
                        showTimeoutSettingToast();
                    } else {
                        BTLog.d("network_error", getClass().getName());
                        HDCommonUtils.showTipInfo(HdAlarmAddActivity.this, R.string.err_network);
                    }
                }
            }
        });

        registerMessageReceiver("im_ais_off_line_msg", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                // An offline message only closes the wait dialog; the pending types stay set.
                hideWaittingDialog();
            }
        });
    }

    @Override
    public void onSelected(int index, int wheelOrder) {
        // The unchanged part of the time is decoded from alarmItem, e.g. alarm 930 with the minute
        // wheel at index 15 gives hour 9 and minute 15, which is re-encoded and stored.
        int alarm = alarmItem.getAlarm();
        int hour = alarm / 100;
        int min = alarm % 100;
        switch (wheelOrder) {
            case 1:
                hour = index;
                break;
            case 2:
                min = index;
                break;
            default:
                break;
        }
        alarm = HdAisAlarmItem.parseAlarm(hour, min);
        alarmItem.setAlarm(alarm);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.repeat_layout) {
            HdAlarmRepeatActivity.startActivity(this, alarmItem.getRepeat(), IHDRequestCode.S_REQUEST_CODE_ALARM_REPEAT);
        } else if (id == R.id.tag_layout) {
            HdAlarmTagActivity.startActivity(this, alarmItem.getTag(), IHDRequestCode.S_REQUEST_CODE_ALARM_TAG);
        } else if (id == R.id.voice_remind_layout) {
            // The voice screen gets both current ids and alarmId; its result comes back as
            // S_REQUEST_CODE_ALARM_VOICE in onActivityResult.
            HdAlarmVoiceActivity.actionStart(this, hdUid, alarmItem.getaId(), alarmItem.getrId(), alarmId, IHDRequestCode.S_REQUEST_CODE_ALARM_VOICE);
        } else if (id == R.id.delete_tv) {
            deleteAlarm();
        }
    }

    private void deleteAlarm() {
        showWaittingDialog();
        // Sends the cached list minus the edited alarm: each other entry is copied field by field
        // into a new AISAlarmData, and entries that are null or have a null id are dropped as
        // well.
        List<AISAlarmData> alarmDataList = hdMgr.getAisAlarmListCache(hdUid);
        List<AISAlarmData> aisAlarmDataList = new ArrayList<>();
        for (int i = 0; i < alarmDataList.size(); i++) {
            AISAlarmData data = alarmDataList.get(i);
            AISAlarmData aisAlarm = null;
            if (data != null && data.getId() != null && data.getId() != alarmId) {
                aisAlarm = new AISAlarmData();
                aisAlarm.setId(data.getId());
                aisAlarm.setAlarm(data.getAlarm());
                aisAlarm.setRepeat(data.getRepeat());
                aisAlarm.setTag(data.getTag());
                aisAlarm.setaId(data.getaId());
                aisAlarm.setrId(data.getrId());
                aisAlarm.setTitle(data.getTitle());
            }
            if (aisAlarm != null) {
                aisAlarmDataList.add(aisAlarm);
            }
        }
        AISAlarmPushData alarmPushData = new AISAlarmPushData();
        alarmPushData.setList(aisAlarmDataList);
        Gson gson = GsonUtil.createGsonWithoutFormat();
        String data = gson.toJson(alarmPushData);
        // The returned type is what the message receiver matches the delete reply against.
        delAlarmType = hdMgr.sendSetAisAlarm(hdUid, data);
    }

    private void saveNewAlarm() {
        // The new alarm gets id 0 and is appended after copies of every non-null cached alarm,
        // then the whole list is sent.
        AISAlarmPushData alarmPushData = new AISAlarmPushData();
        AISAlarmData newAlarm = new AISAlarmData();
        newAlarm.setId(0);
        newAlarm.setAlarm(alarmItem.getAlarm());
        // Bit 0x80 is set in every repeat value sent, whatever the user picked.
        newAlarm.setRepeat(alarmItem.getRepeat() | 0x80);
        newAlarm.setTag(alarmItem.getTag());
        newAlarm.setTitle(alarmItem.getTitle());

        // Without a chosen ring (rId 0 or less) the device default ring's rid is used and its
        // title fills an empty title; with no default ring or rid, rId stays unset.
        if (alarmItem.getrId() <= 0) {
            Ring ring = HdMgr.getInstance().getAlarmDefaultRing(hdUid);
            if (ring != null && ring.getRid() != null) {
                newAlarm.setrId(ring.getRid().intValue());
                if (TextUtils.isEmpty(newAlarm.getTitle())) {
                    newAlarm.setTitle(ring.getTitle());
                }
            }
        } else {
            newAlarm.setrId(alarmItem.getrId());
        }
        newAlarm.setaId(alarmItem.getaId());
        List<AISAlarmData>  alarmDataList = hdMgr.getAisAlarmListCache(hdUid);
        List<AISAlarmData> aisAlarmDataList = new ArrayList<>();
        for (int i = 0; i < alarmDataList.size(); i++) {
            AISAlarmData data = alarmDataList.get(i);
            AISAlarmData aisAlarm = null;
            if (data != null) {
                aisAlarm = new AISAlarmData();
                aisAlarm.setId(data.getId());
                aisAlarm.setAlarm(data.getAlarm());
                aisAlarm.setRepeat(data.getRepeat());
                aisAlarm.setaId(data.getaId());
                aisAlarm.setTag(data.getTag());
                aisAlarm.setrId(data.getrId());
                aisAlarm.setTitle(data.getTitle());
            }
            if (aisAlarm != null) {
                aisAlarmDataList.add(aisAlarm);
            }
        }
        aisAlarmDataList.add(newAlarm);
        alarmPushData.setList(aisAlarmDataList);

        Gson gson = GsonUtil.createGsonWithoutFormat();
        String data = gson.toJson(alarmPushData);
        alarmMsgType = hdMgr.sendSetAisAlarm(hdUid, data);
        showWaittingDialog();
    }

    private void saveEditedAlarm() {
        // Sends the full cached list with the entry whose id equals alarmId replaced by
        // alarmItem's values; other non-null entries are copied unchanged, and if no id matches
        // the list is sent without changes.
        List<AISAlarmData>  alarmDataList = hdMgr.getAisAlarmListCache(hdUid);
        List<AISAlarmData> aisAlarmDataList = new ArrayList<>();
        for (int i = 0; i < alarmDataList.size(); i++) {
            AISAlarmData data = alarmDataList.get(i);
            if (data != null) {
                AISAlarmData aisAlarm = new AISAlarmData();
                if (data.getId() != null && data.getId() == alarmId) {
                    aisAlarm.setId(alarmItem.getId());
                    aisAlarm.setAlarm(alarmItem.getAlarm());
                    aisAlarm.setRepeat(alarmItem.getRepeat() | 0x80);
                    aisAlarm.setTag(alarmItem.getTag());
                    aisAlarm.setTitle(alarmItem.getTitle());
                    // An aId of -1 clears the voice reminder: aId is sent as null and the title as
                    // empty.
                    if (alarmItem.getaId() == -1) {
                        aisAlarm.setaId(null);
                        aisAlarm.setTitle("");
                    } else {
                        aisAlarm.setaId(alarmItem.getaId());
                    }

                    aisAlarm.setrId(alarmItem.getrId());
                } else {
                    aisAlarm.setId(data.getId());
                    aisAlarm.setAlarm(data.getAlarm());
                    aisAlarm.setRepeat(data.getRepeat());
                    aisAlarm.setaId(data.getaId());
                    aisAlarm.setTag(data.getTag());
                    aisAlarm.setTitle(data.getTitle());
                    aisAlarm.setrId(data.getrId());
                }
                aisAlarmDataList.add(aisAlarm);
            }
        }
        AISAlarmPushData alarmPushData = new AISAlarmPushData();
        alarmPushData.setList(aisAlarmDataList);
        Gson gson = GsonUtil.createGsonWithoutFormat();
        String data = gson.toJson(alarmPushData);
        alarmMsgType = hdMgr.sendSetAisAlarm(hdUid, data);
        showWaittingDialog();
    }

    private void showWaittingDialog() {
        // Any existing dialog is hidden first so the field never holds two; cancelling the dialog
        // finishes the activity without waiting for the reply.
        BTWaittingDialog waittingDialog = mWaittingDialog;
        if (waittingDialog != null) {
            waittingDialog.hideWaittingDialog();
            mWaittingDialog = null;
        }
        mWaittingDialog = new BTWaittingDialog(this, false, null);
        mWaittingDialog.updateTitleVisible(View.GONE);
        mWaittingDialog.showWaittingDialog();
        mWaittingDialog.setOnBTCancelListener(new BTWaittingDialog.OnBTCancelListener() {
            @Override
            public void onCancel() {
                finish();
            }
        });
    }

    private void hideWaittingDialog() {
        BTWaittingDialog waittingDialog = mWaittingDialog;
        if (waittingDialog != null) {
            waittingDialog.hideWaittingDialog();
            mWaittingDialog = null;
        }
    }
}
