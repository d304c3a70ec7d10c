/*
 * Lets the user create or edit one feeding record for a baby, then save or delete it through
 * ParentAstMgr. Intent extras give the baby and record ids. initDataV1 then either fetches the
 * stored record or seeds a blank form from the FeedingAction that getRecordNurse returns. The
 * bound values go into the startTime, endTime, volume and feedingType fields; the pickers change
 * those fields and submitRecord reads them back. Replies arrive as messages on three paths
 * registered in onRegisterMessageReceiver, and each is matched to the request id saved when its
 * call was made, which is then reset to 0. After a successful save or delete, the day of the
 * current start time is refreshed, and so is the original start day if the record moved to another
 * day.
 */
package com.dw.btime.parent.controller.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dw.btime.base_library.dialog.DWDialog;
import com.dw.btime.base_library.dialog.ListDialogConfig;
import com.dw.btime.base_library.utils.DWViewUtils;
import com.dw.btime.base_library.view.MonitorEditText;
import com.dw.btime.base_library.view.TitleBarV1;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.config.helper.SoftKeyInputHelper;
import com.dw.btime.config.life.BaseActivity;
import com.dw.btime.config.utils.ConfigCommonUtils;
import com.dw.btime.config.utils.ConfigDateUtils;
import com.dw.btime.dto.parenting.FeedingAction;
import com.dw.btime.dto.parenting.FeedingActionRes;
import com.dw.btime.parent.R;
import com.dw.btime.parent.mgr.ParentAstMgr;
import com.dw.btime.parent.utils.IdeaViewUtils;
import com.dw.btime.parent.view.ParentRecordAmountPickPopupWindow;
import com.dw.btime.parent.view.ParentRecordTimePickPopupWindow;
import com.dw.core.utils.BTMessageLooper;
import com.dw.core.utils.KeyBoardUtils;
import com.dw.core.utils.ToastUtils;
import com.dranoria.bbstory.utils.Utils;

import java.util.Calendar;
import java.util.Date;

/**
 * initViewsV1 reads showTip, which initIntent sets, so initIntent has to run first. initDataV1
 * binds into the views, so the views have to be looked up before it runs.
 */
public class ParentRecordNurseActivity extends BaseActivity {
    /**
     * 母乳
     */
    public static final int TYPE_BREAST_FEED = 100;
    /**
     *  瓶喂
     */
    public static final int TYPE_BOTTLE_FEED = 101;
    /**
     * 吃奶粉
     */
    public static final int TYPE_MILK = 102;

    private TitleBarV1 titleBar;
    private LinearLayout contentLayout;
    private LinearLayout nurseLayout;
    private LinearLayout timeStartLayout;
    private LinearLayout timeEndLayout;
    private LinearLayout amountLayout;
    private Button completeButton;
    private TextView typeText;
    private TextView startTimeText;
    private TextView endTimeText;
    private TextView amountText;
    private TextView deleteText;
    private View topView;
    private TextView tipText;
    private MonitorEditText markEdit;
    private View progressView;
    private View emptyView;

    private long babyId;
    /**
     * 0 means a new record. bindRecord replaces it with the server rid, and submitRecord puts a
     * rid on the request only when this is positive.
     */
    private long recordId;
    /**
     * Start time as loaded from the server. After a save or delete that moved the record to
     * another day, it is used to refresh the old day too. It stays 0 for new records, which turns
     * that extra refresh off.
     */
    private long originalStartTime;
    private long startTime;
    /**
     * Epoch milliseconds. An endTime of 0 means no end time was chosen, and submitRecord then
     * leaves the end time off the record.
     */
    private long endTime;
    private boolean showDelete = false;
    private boolean showTip = false;
    /**
     * Set by the amount picker. A value of 0 or less counts as unset and blocks saving for feeding
     * types 1 and 2.
     */
    private int volume;
    /**
     * Ids of requests still in flight, where 0 means none is pending. Each message handler drops
     * replies whose id does not match, so a reply cannot be handled twice once the id is reset.
     */
    private int getRecordRequestId;
    private int updateRequestId;
    private int deleteRequestId;
    /**
     * Holds 0, 1 or 2. Type 0 shows the end-time row, while types 1 and 2 show the amount row
     * instead, and only types 1 and 2 send a volume.
     */
    private int feedingType = 0;

    private SoftKeyInputHelper softKeyHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public int generateIdLayout() {
        return R.layout.activity_parent_record_nurse;
    }

    @Override
    public void initIntent(Intent intent) {
        // Missing extras default to 0 or false. A missing record id therefore sends initDataV1
        // down the new-record path.
        if(getIntent() != null){
            babyId = getIntent().getLongExtra("extra_bid", 0);
            recordId = getIntent().getLongExtra("extra_rid", 0);
            showDelete = getIntent().getBooleanExtra("EXTRA_RECORD_SHOW_DELETE", false);
            showTip = getIntent().getBooleanExtra("extra_record_show_tip", false);
        }
    }

    @Override
    public void initViewsV1() {
        titleBar = (TitleBarV1) findViewById(R.id.title_bar);
        contentLayout = (LinearLayout) findViewById(R.id.ll_content);
        nurseLayout = (LinearLayout) findViewById(R.id.ll_record_nurse);
        timeStartLayout = (LinearLayout) findViewById(R.id.ll_record_time_start);
        timeEndLayout = (LinearLayout) findViewById(R.id.ll_record_time_end);
        amountLayout = (LinearLayout) findViewById(R.id.ll_record_nurse_amount);
        typeText = (TextView) findViewById(R.id.tv_nurse_type);
        startTimeText = (TextView) findViewById(R.id.tv_sleep_time_start);
        endTimeText = (TextView) findViewById(R.id.tv_nurse_end);
        amountText = (TextView) findViewById(R.id.tv_nurse_amount);
        deleteText = (TextView) findViewById(R.id.tv_delete);
        markEdit = (MonitorEditText) findViewById(R.id.et_mark);
        tipText = (TextView) findViewById(R.id.tv_tip);
        topView = findViewById(R.id.view_top);
        progressView = findViewById(R.id.progress);
        emptyView = findViewById(R.id.empty);

        // The tip and the top spacer are shown in turn, never both at once.
        if(showTip){
            DWViewUtils.setViewVisible(tipText);
            DWViewUtils.setViewGone(topView);
        }else {
            DWViewUtils.setViewGone(tipText);
            DWViewUtils.setViewVisible(topView);
        }

        // These helpers use the view fields found above, so they must come after every lookup.
        initTitleBar();
        initClickListeners();
        initInputLimits();
    }

    private void initInputLimits(){
        // The helper is attached here and detached and cleared in onDestroy.
        softKeyHelper = new SoftKeyInputHelper(this);
        softKeyHelper.attach(false, null);
        markEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Once the text passes 150 characters, Utils.afterBeyondMaxText is given the
                // cursor position, the 150 limit and the full text. Its result replaces the text,
                // the cursor moves to the end, and a toast reports the limit. For example, pasting
                // until the text is 160 characters long triggers this.
                if(s.length() > 150){
                    if(markEdit != null){
                        String content = Utils.afterBeyondMaxText(markEdit.getSelectionStart(), 150, s.toString());
                        markEdit.setText(content);
                        markEdit.setSelection(content.length());
                    }

                    ToastUtils.show(ParentRecordNurseActivity.this, R.string.str_record_add_mark_length);

                }
            }
        });
    }

    @Override
    public void initDataV1() {
        // A positive record id means an existing record is being edited, so its copy is always
        // fetched. For a new record, the FeedingAction that getRecordNurse returns for this baby
        // seeds the form. Only when that is null does a request go out, with recordId 0.
        if (recordId > 0) {
            showLoading(true);
            getRecordRequestId = ParentAstMgr.getInstance().requestRecordNurse(babyId, recordId);
        } else {
            FeedingAction nurse = ParentAstMgr.getInstance().getRecordNurse(babyId);
            if (nurse == null) {
                showLoading(true);
                getRecordRequestId = ParentAstMgr.getInstance().requestRecordNurse(babyId, recordId);
            }else {
                bindNewRecord(nurse);
            }
        }
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();

        registerMessageReceiver("/parenting/feeding/record/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                // Loading is hidden for every message on this path, before the baby id and request
                // id are checked.
                showLoading(false);

                long dataId = 0;
                int requestId = 0;
                Bundle bd = msg.getData();
                if (bd != null) {
                    requestId = bd.getInt("requestId", 0);
                    dataId = bd.getLong("alarm_baby_id");
                }

                // A reply is used only when it is for this baby and for the fetch still pending. A
                // success with no feeding shows the empty state, and a failure shows it with the
                // network-error flag. The id is reset afterwards, so a repeated reply is dropped.
                if (dataId == babyId && getRecordRequestId != 0 && requestId == getRecordRequestId){
                    if (isMessageOK(msg)) {
                        FeedingActionRes res = (FeedingActionRes) msg.obj;
                        if (res != null && res.getFeeding() != null) {
                            bindRecord(res.getFeeding());
                        } else {
                            updateEmptyState(true, false);
                        }
                    }else{
                        updateEmptyState(true, true);
                    }
                    getRecordRequestId = 0;
                }
            }
        });

        registerMessageReceiver("/parenting/feeding/record/update", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                // The wait dialog is hidden for any update message, even one that the id check
                // below then ignores.
                hideWaitDialog();

                long dataId = 0;
                int requestId = 0;
                Bundle bd = msg.getData();
                if (bd != null) {
                    requestId = bd.getInt("requestId", 0);
                    dataId = bd.getLong("alarm_baby_id");
                }
                if (dataId == babyId && updateRequestId != 0 && requestId == updateRequestId) {
                    if (isMessageOK(msg)) {
                        ParentAstMgr.getInstance().sendMsgRefreshByRecord(babyId, startTime);
                        // Worked example: a record that started late on one day and was moved to
                        // the next morning refreshes both days. A new record has originalStartTime
                        // 0, so only the day of the new start time is refreshed.
                        if (!ConfigDateUtils.isTheSameDay(originalStartTime, startTime) && originalStartTime > 0) {
                            ParentAstMgr.getInstance().sendMsgRefreshByRecord(babyId, originalStartTime);
                        }
                        // Only a successful save sets RESULT_OK before closing. A delete closes
                        // without setting a result.
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        ConfigCommonUtils.showError(ParentRecordNurseActivity.this, msg);
                    }
                    updateRequestId = 0;
                }
            }
        });

        registerMessageReceiver("/parenting/feeding/record/delete", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                hideBTWaittingDialog();

                int requestId = 0;
                Bundle bd = msg.getData();
                if (bd != null) {
                    requestId = bd.getInt("requestId", 0);
                }
                // Delete replies are matched on request id alone, and the baby id in the message
                // is not read.
                if (deleteRequestId != 0 && requestId == deleteRequestId) {
                    if (isMessageOK(msg)) {
                        ParentAstMgr.getInstance().sendMsgRefreshByRecord(babyId, startTime);
                        if (!ConfigDateUtils.isTheSameDay(originalStartTime, startTime) && originalStartTime > 0) {
                            ParentAstMgr.getInstance().sendMsgRefreshByRecord(babyId, originalStartTime);
                        }
                        finish();
                    } else {
                        ConfigCommonUtils.showError(ParentRecordNurseActivity.this, msg);
                    }
                    deleteRequestId = 0;
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(softKeyHelper != null){
            softKeyHelper.detach();
            softKeyHelper = null;
        }

        // Only the fetch is cancelled here. A save or delete still in flight is not cancelled.
        if (getRecordRequestId != 0) {
            ParentAstMgr.getInstance().cancelRequest(getRecordRequestId);
        }
    }

    /**
     * Fills the form from a server record, and a null record shows the empty state instead. It is
     * called only from the fetch reply handler above.
     */
    private void bindRecord(FeedingAction nurse) {
        if (nurse == null) {
            updateEmptyState(true, false);
            return;
        }

        if (nurse.getRid() != null) {
            recordId = nurse.getRid();
        }

        if (nurse.getType() != null) {
            feedingType = nurse.getType();
        }else {
            feedingType = 0;
        }

        updateTypeView();

        // If the record has no start time, startTime falls back to the current time.
        // originalStartTime then stays 0, so no old day is refreshed later.
        if (nurse.getStartTime() != null) {
            originalStartTime = nurse.getStartTime().getTime();
            startTime = nurse.getStartTime().getTime();
            updateStartTimeView();
        } else {
            startTime = System.currentTimeMillis();
            updateStartTimeView();
        }

        if (nurse.getEndTime() != null) {
            endTime = nurse.getEndTime().getTime();
            updateEndTimeView();
        } else {
            // An existing record with no end time leaves endTime untouched and only sets the
            // label. Because expireTime is compared with System.currentTimeMillis, it is read as
            // epoch milliseconds. An expireTime one hour ahead shows the str_record_add_later
            // text, and a past or missing one shows str_record_add_null.
            long expireTime = 0;
            if (nurse.getExpireTime() != null) {
                expireTime = nurse.getExpireTime();
            }
            if(recordId > 0){
                if(expireTime > System.currentTimeMillis()){
                    if (endTimeText != null) {
                        endTimeText.setText(R.string.str_record_add_later);
                        endTimeText.setTextColor(getResources().getColor(R.color.text_prompt_1));
                    }
                }else{
                    if(endTimeText != null){
                        endTimeText.setText(R.string.str_record_add_null);
                        endTimeText.setTextColor(getResources().getColor(R.color.text_prompt_1));
                    }
                }
            }else {
                endTime = 0;
                updateEndTimeView();
            }
        }

        setMark(nurse.getMark());

        // updateTypeView above drew the amount row with the earlier volume, so it is drawn again
        // once the record's volume is known. A record without a volume keeps the earlier value.
        if (nurse.getVolume() != null) {
            volume = nurse.getVolume();
            updateAmountView();
        }

        // The empty view is cleared, and the complete button shown again, only after every field
        // has been bound.
        updateEmptyState(false, false);
        DWViewUtils.setViewVisible(contentLayout);

        if (showDelete) {
            DWViewUtils.setViewVisible(deleteText);
        } else {
            DWViewUtils.setViewGone(deleteText);
        }
    }

    /**
     * Seeds a blank form from a cached record. Only its type and volume carry over. The start time
     * becomes now, the end time is cleared, the mark is not set, and recordId and
     * originalStartTime stay 0.
     */
    private void bindNewRecord(FeedingAction nurse) {
        if (nurse == null) {
            return;
        }

        if (nurse.getType() != null) {
            feedingType = nurse.getType();
        }else {
            feedingType = 0;
        }

        updateTypeView();

        startTime = System.currentTimeMillis();
        updateStartTimeView();

        endTime = 0;
        updateEndTimeView();

        if (nurse.getVolume() != null) {
            volume = nurse.getVolume();
            updateAmountView();
        }

        updateEmptyState(false, false);
        DWViewUtils.setViewVisible(contentLayout);

        if (showDelete) {
            DWViewUtils.setViewVisible(deleteText);
        } else {
            DWViewUtils.setViewGone(deleteText);
        }
    }

    private void updateTypeView() {
        if(typeText == null){
            return;
        }

        // Type 0 shows the end-time row and hides the amount row. Types 1 and 2 do the reverse and
        // redraw the amount. Any other value, such as an unknown type from the server, leaves the
        // label and both rows as they were.
        switch (feedingType){
            case 0:
                typeText.setText(getResources().getString(R.string.str_record_add_nurse_type_breast_feed));
                DWViewUtils.setViewGone(amountLayout);
                DWViewUtils.setViewVisible(timeEndLayout);

                break;
            case 1:
                typeText.setText(getResources().getString(R.string.str_record_add_nurse_type_bottle_feed));
                DWViewUtils.setViewVisible(amountLayout);
                DWViewUtils.setViewGone(timeEndLayout);
                updateAmountView();

                break;
            case 2:
                typeText.setText(getResources().getString(R.string.str_record_add_nurse_type_milk));
                DWViewUtils.setViewVisible(amountLayout);
                DWViewUtils.setViewGone(timeEndLayout);

                updateAmountView();
                break;
            default:break;
        }

    }

    private void initTitleBar() {
        titleBar.setOnLeftItemClickListener(new TitleBarV1.OnLeftItemClickListener() {
            @Override
            public void onLeftItemClick(View v) {
                // The keyboard is hidden before finishing, so it does not stay up over the screen
                // that comes back.
                hideKeyboard(markEdit);
                finish();
            }
        });
        titleBar.setTitleText(R.string.str_record_add_nurse_record);

        completeButton = titleBar.addRightButton(R.string.str_parentv3_complete);
        // addRightButton's result is null-checked before the click listener is set.
        if (completeButton != null) {
            completeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideKeyboard(markEdit);
                    submitRecord();
                }
            });
        }
    }

    private void initClickListeners() {

        // The row clicks go through DWViewUtils.createInternalClickListener. The delete text uses
        // a plain listener and asks for confirmation before calling deleteRecord.
        nurseLayout.setOnClickListener(DWViewUtils.createInternalClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTypePicker();
            }
        }));

        timeStartLayout.setOnClickListener(DWViewUtils.createInternalClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTimePicker(true);
            }
        }));

        timeEndLayout.setOnClickListener(DWViewUtils.createInternalClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTimePicker(false);
            }
        }));

        amountLayout.setOnClickListener(DWViewUtils.createInternalClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAmountPicker();
            }
        }));

        deleteText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DWDialog.showCommonDialog(ParentRecordNurseActivity.this, getResources().getString(R.string.str_record_delete_title),
                        getResources().getString(R.string.str_record_delete_msg),
                        R.layout.bt_custom_hdialog, true, getResources().getString(R.string.str_ok), getResources().getString(R.string.cancel),
                        new DWDialog.OnDlgClickListener() {
                            @Override
                            public void onPositiveClick() {
                                deleteRecord();
                            }

                            @Override
                            public void onNegativeClick() {

                            }
                        });
            }
        });
    }

    private void showTypePicker(){
        // Four entries are paired by position with the four item types below. The last entry
        // carries type 1, which matches none of the TYPE_ constants. Choosing it leaves
        // feedingType unchanged, though updateTypeView still redraws the form.
        String[] types = new String[4];
        types[0] = getResources().getString(R.string.str_record_add_nurse_type_breast_feed);
        types[1] = getResources().getString(R.string.str_record_add_nurse_type_bottle_feed);
        types[2] = getResources().getString(R.string.str_record_add_nurse_type_milk);
        types[3] = getResources().getString(R.string.str_cancel);

        ListDialogConfig config = new ListDialogConfig
                .Builder()
                .withCanCancel(true)
                .withTitle(getString(R.string.str_record_add_nurse_type))
                .withTypes(TYPE_BREAST_FEED, TYPE_BOTTLE_FEED, TYPE_MILK, 1)
                .withValues(types)
                .build();

        DWDialog.showListDialogV2(this, config, new DWDialog.OnDlgListItemClickListenerV2() {
            @Override
            public void onListItemClickWithType(int type) {
                if (type == TYPE_BREAST_FEED) {
                    feedingType = 0;
                } else if (type == TYPE_BOTTLE_FEED) {
                    feedingType = 1;
                } else if (type == TYPE_MILK) {
                    feedingType = 2;
                }
                updateTypeView();
            }
        });
    }

    private void showTimePicker(final boolean isStart) {
        hideKeyboard(markEdit);
        ParentRecordTimePickPopupWindow timePickerPop = new ParentRecordTimePickPopupWindow(this, babyId);
        // The previous start or end is preselected only when it is positive. The start time cannot
        // be cleared. The end time can, and clearing it sets endTime to 0, which updateEndTimeView
        // shows as the str_record_add_later text.
        if (isStart) {
            if (startTime > 0) {
                timePickerPop.setLastSelectTime(startTime);
            }

            timePickerPop.setSelectEmpty(false);
            timePickerPop.setSelectCallback(new ParentRecordTimePickPopupWindow.SelectCallback() {
                @Override
                public void selectEmpty() {
                }

                @Override
                public void confirm(long time) {
                    startTime = time;
                    updateStartTimeView();
                }
            });
        } else {
            if (endTime > 0) {
                timePickerPop.setLastSelectTime(endTime);
            }

            timePickerPop.setSelectEmpty(true);
            timePickerPop.setSelectCallback(new ParentRecordTimePickPopupWindow.SelectCallback() {
                @Override
                public void selectEmpty() {
                    endTime = 0;
                    updateEndTimeView();
                }

                @Override
                public void confirm(long time) {
                    endTime = time;
                    updateEndTimeView();
                }
            });
        }
        timePickerPop.initCurrentTime();
        // The popup is anchored to the bottom of the window's decor view, so it does not depend on
        // any single row.
        timePickerPop.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    private void showAmountPicker() {
        ParentRecordAmountPickPopupWindow amountPickerPop = new ParentRecordAmountPickPopupWindow(this);
        // The current volume is passed in even when it is 0. The selectEmpty callback does
        // nothing, so the amount cannot be cleared from this picker.
        amountPickerPop.setLaseSelectAmount(volume);
        amountPickerPop.setSelectCallback(new ParentRecordAmountPickPopupWindow.SelectCallback() {
            @Override
            public void selectEmpty() {

            }

            @Override
            public void confirm(int amount) {
                volume = amount;
                updateAmountView();
            }
        });
        amountPickerPop.initAmount();
        amountPickerPop.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    private void updateAmountView() {
        if (amountText == null) {
            return;
        }

        // A volume of 0 or less shows the select prompt in the prompt colour. Otherwise the amount
        // resource format is filled with the volume and shown in the normal colour.
        if(volume <= 0){
            amountText.setText(getResources().getString(R.string.str_record_add_nurse_amount_select));
            amountText.setTextColor(getResources().getColor(R.color.text_prompt_1));
        }else{
            amountText.setText(getResources().getString(R.string.str_record_nurse_amount_format, volume));
            amountText.setTextColor(getResources().getColor(R.color.text_normal));
        }
    }

    private void updateEndTimeView() {
        if (endTimeText == null) {
            return;
        }
        // An end time of 0 or less is drawn the same way as an open end, with the
        // str_record_add_later text.
        if (endTime <= 0) {
            endTimeText.setText(R.string.str_record_add_later);
            endTimeText.setTextColor(getResources().getColor(R.color.text_prompt_1));
        } else {
            // The label is built from two resource formats with zero-padded fields in the device
            // time zone. Calendar.MONTH counts from zero, so a time on 5 March at 9:07 gives month
            // 2 + 1 = 3 and the parts "03", "05", "09" and "07".
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(endTime);
            int month = c.get(Calendar.MONTH) + 1;
            int day = c.get(Calendar.DAY_OF_MONTH);

            String monthStr = String.format("%02d", month);
            String dayStr = String.format("%02d", day);
            String dateStr = getResources().getString(R.string.str_record_add_time_format, monthStr, dayStr);

            int hour = c.get(Calendar.HOUR_OF_DAY);
            int min = c.get(Calendar.MINUTE);
            String hourStr = String.format("%02d", hour);
            String minStr = String.format("%02d", min);
            String timeStr = getResources().getString(R.string.str_record_add_time_format_min, hourStr, minStr);
            endTimeText.setText(dateStr + " " + timeStr);

            endTimeText.setTextColor(getResources().getColor(R.color.text_normal));
        }
    }

    private void setMark(String mark) {
        // An empty or null mark clears the text field instead of leaving an earlier value.
        if (!TextUtils.isEmpty(mark)) {
            markEdit.setText(mark);
            hideKeyboard(markEdit);
        } else {
            markEdit.setText("");
        }
        // post queues the call behind work already waiting on the view's message queue. This hides
        // the keyboard again after the setText above has been handled.
        markEdit.post(new Runnable() {
            @Override
            public void run() {
                hideKeyboard(markEdit);
            }
        });
    }

    private void updateStartTimeView() {
        if (startTimeText == null) {
            return;
        }
        // Formats the time the same way as updateEndTimeView, but a start of 0 or less shows empty
        // text, and the colour is never changed here.
        if (startTime <= 0) {
            startTimeText.setText("");
        } else {
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(startTime);
            int month = c.get(Calendar.MONTH) + 1;
            int day = c.get(Calendar.DAY_OF_MONTH);

            String monthStr = String.format("%02d", month);
            String dayStr = String.format("%02d", day);
            String dateStr = getResources().getString(R.string.str_record_add_time_format, monthStr, dayStr);

            int hour = c.get(Calendar.HOUR_OF_DAY);
            int min = c.get(Calendar.MINUTE);
            String hourStr = String.format("%02d", hour);
            String minStr = String.format("%02d", min);
            String timeStr = getResources().getString(R.string.str_record_add_time_format_min, hourStr, minStr);
            startTimeText.setText(dateStr + " " + timeStr);
        }
    }

    private void showLoading(boolean show) {
        DWViewUtils.displayLoading(progressView, show);
    }

    private void hideKeyboard(EditText editText){
        KeyBoardUtils.hideSoftKeyBoard(this, editText);
    }

    private void updateEmptyState(boolean empty, boolean netError) {
        // While the empty state is shown, the complete button is hidden, so nothing can be saved
        // without a bound record. netError is passed on to IdeaViewUtils together with the
        // visibility.
        if (empty) {
            DWViewUtils.setViewGone(completeButton);
        } else {
            DWViewUtils.setViewVisible(completeButton);
        }
        IdeaViewUtils.setEmptyViewVisible(emptyView, this, empty, netError);
    }

    private void submitRecord() {
        if (babyId <= 0) {
            return;
        }

        // Type 0 requires that the start is not after the end, and an end of 0 counts as unset and
        // passes. For example, a start at 10:30 with an end at 10:00 is rejected, while a start at
        // 10:30 with an end of 0 is accepted. Types 1 and 2 need a positive volume instead, and
        // that failure is also logged through AliAnalytics.
        if (feedingType == 0) {
            if (startTime > endTime && endTime != 0) {
                ToastUtils.show(this, R.string.str_record_time_error);
                return;
            }
        }else {
            //瓶喂和吃奶粉
            if(volume <= 0){
                ToastUtils.show(this, R.string.str_record_add_nurse_amount_error);
                AliAnalytics.logParentingV3(getPageNameWithId(), "View", null);
                return;
            }
        }

        // Builds the request record from the form fields. The rid is set only when editing, the
        // end time only when set, the volume only for types 1 and 2, and the mark is trimmed
        // first.
        FeedingAction nurse = new FeedingAction();
        nurse.setBid(babyId);
        if (recordId > 0) {
            nurse.setRid(recordId);
        }
        nurse.setType(feedingType);
        nurse.setStartTime(new Date(startTime));
        if(endTime > 0){
            nurse.setEndTime(new Date(endTime));
        }
        if (feedingType!=0) {
            nurse.setVolume(volume);
        }

        String mark = markEdit.getText().toString().trim();
        nurse.setMark(mark);

        // The record goes to saveRecordNurse before the update request is sent. The wait dialog
        // shows only for a nonzero request id. A 0 id leaves updateRequestId at 0, and the update
        // handler then ignores every reply.
        ParentAstMgr.getInstance().saveRecordNurse(babyId, nurse);
        updateRequestId = ParentAstMgr.getInstance().requestUpdateRecordNurse(nurse);
        if (updateRequestId != 0) {
            showWaitDialog();
        }
    }

    private void deleteRecord() {
        // Deletes by recordId alone. The waiting view shows only when a nonzero request id comes
        // back, and the delete handler resets that id after the reply.
        deleteRequestId = ParentAstMgr.getInstance().requestDeleteRecordNurse(recordId);
        if (deleteRequestId != 0) {
            showBTWaittingView();
        }
    }

    @Override
    public String getPageName() {
        return "Parent_Record_Feeding";
    }
}
