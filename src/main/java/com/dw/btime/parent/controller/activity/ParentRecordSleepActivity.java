/*
 * Edits one sleep record: a start time, an optional end time and a note of at most 150 characters.
 * With a positive rid it asks ParentAstMgr for the stored record and fills the form when the
 * matching reply arrives; otherwise it fills the form for a new record starting now. The Complete
 * button sends an update request, and the delete link sends a delete request after a confirmation
 * dialog. Replies come back as messages on fixed channels and are matched against the request ids
 * stored in fields. On success the activity asks ParentAstMgr to refresh every day the record
 * touches, before and after the edit, and then closes.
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
import com.dw.btime.base_library.utils.DWViewUtils;
import com.dw.btime.base_library.view.MonitorEditText;
import com.dw.btime.base_library.view.TitleBarV1;
import com.dw.btime.config.helper.SoftKeyInputHelper;
import com.dw.btime.config.life.BaseActivity;
import com.dw.btime.config.utils.ConfigCommonUtils;
import com.dw.btime.config.utils.ConfigDateUtils;
import com.dw.btime.dto.parenting.SleepAction;
import com.dw.btime.dto.parenting.SleepActionRes;
import com.dw.btime.parent.R;
import com.dw.btime.parent.mgr.ParentAstMgr;
import com.dw.btime.parent.utils.IdeaViewUtils;
import com.dw.btime.parent.view.ParentRecordTimePickPopupWindow;
import com.dw.core.utils.BTMessageLooper;
import com.dw.core.utils.KeyBoardUtils;
import com.dw.core.utils.ToastUtils;
import com.dranoria.bbstory.utils.Utils;

import java.util.Calendar;
import java.util.Date;

/**
 * Builds its layout through BaseActivity callbacks: initIntent reads the extras, initViewsV1 binds
 * views and listeners, and initDataV1 either loads the record or prepares a new one.
 */
public class ParentRecordSleepActivity extends BaseActivity {

    private TitleBarV1 titleBar;
    private LinearLayout contentLayout;
    private LinearLayout startTimeLayout;
    private LinearLayout endTimeLayout;
    private Button completeButton;

    private TextView startTimeText;
    private TextView endTimeText;
    private TextView deleteText;
    private View progressView;
    private View emptyView;
    private MonitorEditText markEditText;

    /**
     * 数据参数
     */
    private long bid;
    /**
     * A value of zero or less means a new record. It is set from the intent and replaced by the
     * rid of a loaded record when that record carries one.
     */
    private long rid;

    /**
     * Both times are epoch milliseconds. An endTime of 0 means no end time has been chosen, so
     * none is sent on submit.
     */
    private long startTime;
    private long endTime;
    /**
     * Read from a loaded record that has no end time. It picks the end label and adds one more day
     * to refresh after a save or delete.
     */
    private long expireTime;
    /**
     * Times as first loaded from the server, which stay 0 for a new record. They let the refresh
     * step reach days the record was moved away from.
     */
    private long originalStartTime;
    private long originalEndTime;
    /**
     * A request id of 0 means nothing is pending. Reply handlers ignore messages whose id differs
     * and reset the id to 0 once they handle a reply.
     */
    private int getRequestId;
    private int updateRequestId;
    private int deleteRequestId;
    /**
     * Set only from the intent extra; loadSleepAction uses it to show or hide the delete link.
     */
    private boolean showDelete = false;
    private SoftKeyInputHelper softKeyInputHelper;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public int generateIdLayout() {
        return R.layout.activity_parent_record_sleep;
    }

    @Override
    public void initViewsV1() {
        titleBar = (TitleBarV1) findViewById(R.id.title_bar);
        contentLayout = (LinearLayout) findViewById(R.id.ll_content);
        startTimeLayout = (LinearLayout) findViewById(R.id.ll_record_time_start);
        endTimeLayout = (LinearLayout) findViewById(R.id.ll_record_time_end);
        startTimeText = (TextView) findViewById(R.id.tv_sleep_time_start);
        endTimeText = (TextView) findViewById(R.id.tv_sleep_end);
        deleteText = (TextView) findViewById(R.id.tv_delete);
        markEditText = (MonitorEditText) findViewById(R.id.et_mark);
        progressView = findViewById(R.id.progress);
        emptyView = findViewById(R.id.empty);
        initTitleBar();
        initClickListeners();
        initInputLimits();
    }

    private void initInputLimits() {
        softKeyInputHelper = new SoftKeyInputHelper(this);
        softKeyInputHelper.attach(false, null);
        markEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Over 150 characters, the text is cut by Utils.afterBeyondMaxText using the caret
                // position, and the caret is moved to the end. setText fires this watcher again,
                // and that second pass does nothing once the content is 150 characters or fewer.
                if (s.length() > 150) {
                    if (markEditText != null) {
                        int index = markEditText.getSelectionStart();
                        String content = Utils.afterBeyondMaxText(index, 150, s.toString());
                        markEditText.setText(content);
                        markEditText.setSelection(content.length());
                    }
                    ToastUtils.show(ParentRecordSleepActivity.this, R.string.str_record_add_mark_length);
                }
            }
        });
    }

    @Override
    public void initIntent(Intent intent) {
        // The method reads getIntent() rather than its parameter. Missing extras default to 0 and
        // false, so a missing rid opens the screen for a new record.
        if (getIntent() != null) {
            bid = getIntent().getLongExtra("extra_bid", 0);
            rid = getIntent().getLongExtra("extra_rid", 0);
            showDelete = getIntent().getBooleanExtra("EXTRA_RECORD_SHOW_DELETE", false);
        }
    }

    @Override
    public void initDataV1() {
        // Only an existing record needs a server round trip. A new record goes straight to
        // loadSleepAction(null), which starts the form at the current time.
        if (rid > 0) {
            showLoading(true);
            getRequestId = ParentAstMgr.getInstance().requestRecordSleep(bid, rid);
        } else {
            loadSleepAction(null);
        }
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        // Every reply on this channel hides the spinner, but the form changes only when both the
        // baby id and the request id match. A success without a sleep object shows the failed
        // state without the network flag, and a failed reply shows it with the network flag.
        registerMessageReceiver("/parenting/sleep/record/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message message) {
                showLoading(false);
                long babyId = 0;
                int reqId = 0;
                Bundle bundle = message.getData();
                if (bundle != null) {
                    reqId = bundle.getInt("requestId", 0);
                    babyId = bundle.getLong("alarm_baby_id");
                }
                if (babyId == bid && getRequestId != 0 && reqId == getRequestId) {
                    if (isMessageOK(message)) {
                        SleepActionRes res = (SleepActionRes) message.obj;
                        if (res != null && res.getSleep() != null) {
                            loadSleepAction(res.getSleep());
                        } else {
                            updateLoadState(true, false);
                        }
                    } else {
                        updateLoadState(true, true);
                    }
                    // Clearing the id stops onDestroy from cancelling a request that has already
                    // finished.
                    getRequestId = 0;
                }
            }
        });
        // The wait dialog is hidden for any update reply. Refresh and close happen only for the
        // request this screen sent for this bid.
        registerMessageReceiver("/parenting/sleep/record/update", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message message) {
                hideWaitDialog();
                int reqId = 0;
                long babyId = 0;
                Bundle bundle = message.getData();
                if (bundle != null) {
                    reqId = bundle.getInt("requestId", 0);
                    babyId = bundle.getLong("alarm_baby_id");
                }
                if (babyId == bid && updateRequestId != 0 && reqId == updateRequestId) {
                    if (isMessageOK(message)) {
                        // The day of startTime is always refreshed. Each other time is refreshed
                        // only when it is positive and falls on a different day from the time
                        // it is compared with. For example, a sleep from 23:00 to 07:00 the next
                        // morning refreshes both days.
                        ParentAstMgr.getInstance().sendMsgRefreshByRecord(bid, startTime);
                        if (!ConfigDateUtils.isTheSameDay(endTime, startTime) && endTime > 0) {
                            ParentAstMgr.getInstance().sendMsgRefreshByRecord(bid, endTime);
                        }
                        if (!ConfigDateUtils.isTheSameDay(expireTime, startTime) && expireTime > 0) {
                            ParentAstMgr.getInstance().sendMsgRefreshByRecord(bid, expireTime);
                        }
                        if (!ConfigDateUtils.isTheSameDay(originalStartTime, startTime) && originalStartTime > 0) {
                            ParentAstMgr.getInstance().sendMsgRefreshByRecord(bid, originalStartTime);
                        }
                        // The original end is compared with the new end, not the start. For
                        // example, moving the end from Tuesday 08:00 to Monday 23:30 also
                        // refreshes Tuesday.
                        if (!ConfigDateUtils.isTheSameDay(originalEndTime, endTime) && originalEndTime > 0) {
                            ParentAstMgr.getInstance().sendMsgRefreshByRecord(bid, originalEndTime);
                        }
                        // Only a successful save reports RESULT_OK to the caller. A successful
                        // delete closes without setting a result.
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        ConfigCommonUtils.showError(ParentRecordSleepActivity.this, message);
                    }
                    updateRequestId = 0;
                }
            }
        });
        // Unlike the other two handlers, this one matches on the request id alone, because the
        // bundle's baby id is not read.
        registerMessageReceiver("/parenting/sleep/record/delete", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message message) {
                hideWaitDialog();
                int reqId = 0;
                Bundle bundle = message.getData();
                if (bundle != null) {
                    reqId = bundle.getInt("requestId", 0);
                }
                if (deleteRequestId != 0 && reqId == deleteRequestId) {
                    if (isMessageOK(message)) {
                        // The same set of days as after an update is refreshed, using the times
                        // held in the form when delete was confirmed.
                        ParentAstMgr.getInstance().sendMsgRefreshByRecord(bid, startTime);
                        if (!ConfigDateUtils.isTheSameDay(endTime, startTime) && endTime > 0) {
                            ParentAstMgr.getInstance().sendMsgRefreshByRecord(bid, endTime);
                        }
                        if (!ConfigDateUtils.isTheSameDay(expireTime, startTime) && expireTime > 0) {
                            ParentAstMgr.getInstance().sendMsgRefreshByRecord(bid, expireTime);
                        }
                        if (!ConfigDateUtils.isTheSameDay(originalStartTime, startTime) && originalStartTime > 0) {
                            ParentAstMgr.getInstance().sendMsgRefreshByRecord(bid, originalStartTime);
                        }
                        if (!ConfigDateUtils.isTheSameDay(originalEndTime, endTime) && originalEndTime > 0) {
                            ParentAstMgr.getInstance().sendMsgRefreshByRecord(bid, originalEndTime);
                        }
                        finish();
                    } else {
                        ConfigCommonUtils.showError(ParentRecordSleepActivity.this, message);
                    }
                    deleteRequestId = 0;
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (softKeyInputHelper != null) {
            softKeyInputHelper.detach();
            softKeyInputHelper = null;
        }
        // Only the load request is cancelled here. Update and delete requests are left to finish.
        if (getRequestId != 0) {
            ParentAstMgr.getInstance().cancelRequest(getRequestId);
        }
    }

    /**
     * A null action means a new record: the start is now, the end shows the "later" label because
     * endTime is still 0, and the note is empty. For a loaded action, each time is copied only
     * when present, and the originals are recorded for the refresh step.
     */
    private void loadSleepAction(SleepAction sleepAction) {
        if (sleepAction == null) {
            startTime = System.currentTimeMillis();
            refreshStartTimeText();
            refreshEndTimeText();
            setMarkText(null);
        } else {
            if (sleepAction.getRid() != null) {
                rid = sleepAction.getRid();
            }
            if (sleepAction.getStartTime() != null) {
                startTime = sleepAction.getStartTime().getTime();
                originalStartTime = startTime;
            } else {
                // A loaded record without a start time falls back to now, and originalStartTime
                // stays 0, so no extra start day is refreshed.
                startTime = System.currentTimeMillis();
            }
            refreshStartTimeText();
            if (sleepAction.getEndTime() != null) {
                endTime = sleepAction.getEndTime().getTime();
                originalEndTime = endTime;
                refreshEndTimeText();
            } else {
                // With no end time, endTime keeps its 0 value. For an existing record the label
                // reads "later" while expireTime is still in the future, and the "null" text once
                // it has passed. Both use the prompt color, and refreshEndTimeText is not called.
                if (sleepAction.getExpireTime() != null) {
                    expireTime = sleepAction.getExpireTime();
                }
                if (rid > 0) {
                    if (expireTime > System.currentTimeMillis()) {
                        if (endTimeText != null) {
                            endTimeText.setText(R.string.str_record_add_later);
                            endTimeText.setTextColor(getResources().getColor(R.color.text_prompt_1));
                        }
                    } else {
                        if (endTimeText != null) {
                            endTimeText.setText(R.string.str_record_add_null);
                            endTimeText.setTextColor(getResources().getColor(R.color.text_prompt_1));
                        }
                    }
                } else {
                    endTime = 0;
                    refreshEndTimeText();
                }
            }
            setMarkText(sleepAction.getMark());
        }
        // Whichever branch ran, the empty view is hidden, the Complete button is shown and the
        // content is revealed.
        updateLoadState(false, false);
        DWViewUtils.setViewVisible(contentLayout);
        if (showDelete) {
            DWViewUtils.setViewVisible(deleteText);
        } else {
            DWViewUtils.setViewGone(deleteText);
        }
    }

    private void initTitleBar() {
        titleBar.setOnLeftItemClickListener(new TitleBarV1.OnLeftItemClickListener() {
            @Override
            public void onLeftItemClick(View v) {
                hideKeyboard(markEditText);
                finish();
            }
        });
        titleBar.setTitleText(R.string.str_record_add_sleep_record);
        // The button may be absent, so the click listener is attached only when addRightButton
        // returned one.
        completeButton = titleBar.addRightButton(R.string.str_parentv3_complete);
        if (completeButton != null) {
            completeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideKeyboard(markEditText);
                    submitRecord();
                }
            });
        }
    }

    private void initClickListeners() {
        startTimeLayout.setOnClickListener(DWViewUtils.createInternalClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTimePicker(true);
            }
        }));
        endTimeLayout.setOnClickListener(DWViewUtils.createInternalClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTimePicker(false);
            }
        }));
        deleteText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DWDialog.showCommonDialog(ParentRecordSleepActivity.this, getResources().getString(R.string.str_record_delete_title), getResources().getString(R.string.str_record_delete_msg), R.layout.bt_custom_hdialog, true, getResources().getString(R.string.str_ok), getResources().getString(R.string.cancel), new DWDialog.OnDlgClickListener() {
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

    /**
     * The start picker cannot be cleared, while the end picker offers an empty choice that resets
     * endTime to 0. Each picker starts at the current value only when that value is positive.
     */
    private void showTimePicker(boolean isStartTime) {
        hideKeyboard(markEditText);
        final ParentRecordTimePickPopupWindow pickPopupWindow = new ParentRecordTimePickPopupWindow(this, bid);
        if (isStartTime) {
            if (startTime > 0) {
                pickPopupWindow.setLastSelectTime(startTime);
            }
            pickPopupWindow.setSelectEmpty(false);
            pickPopupWindow.setSelectCallback(new ParentRecordTimePickPopupWindow.SelectCallback() {
                @Override
                public void selectEmpty() {
                }

                @Override
                public void confirm(long time) {
                    startTime = time;
                    refreshStartTimeText();
                }
            });
        } else {
            if (endTime > 0) {
                pickPopupWindow.setLastSelectTime(endTime);
            }
            pickPopupWindow.setSelectEmpty(true);
            pickPopupWindow.setSelectCallback(new ParentRecordTimePickPopupWindow.SelectCallback() {
                @Override
                public void selectEmpty() {
                    endTime = 0;
                    refreshEndTimeText();
                }

                @Override
                public void confirm(long time) {
                    endTime = time;
                    refreshEndTimeText();
                }
            });
        }
        // Called after the preselected time and callback are set and before the window is shown at
        // the bottom of the decor view.
        pickPopupWindow.initCurrentTime();
        pickPopupWindow.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    /**
     * Calendar.MONTH counts from zero, hence the +1. In the local time zone, 5 March 07:04 gives
     * "03" and "05" for the date format and "07" and "04" for the minute format, joined with a
     * space and shown in the normal text color.
     */
    private void refreshEndTimeText() {
        if (endTimeText == null) {
            return;
        }
        if (endTime <= 0) {
            endTimeText.setText(R.string.str_record_add_later);
            endTimeText.setTextColor(getResources().getColor(R.color.text_prompt_1));
        } else {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(endTime);
            int month = calendar.get(Calendar.MONTH) + 1;
            int day = calendar.get(Calendar.DAY_OF_MONTH);
            String smo = String.format("%02d", month);
            String sd = String.format("%02d", day);
            String time = getResources().getString(R.string.str_record_add_time_format, smo, sd);
            int hour = calendar.get(Calendar.HOUR_OF_DAY);
            int min = calendar.get(Calendar.MINUTE);
            String sh = String.format("%02d", hour);
            String sm = String.format("%02d", min);
            String minute = getResources().getString(R.string.str_record_add_time_format_min, sh, sm);
            endTimeText.setText(time + " " + minute);
            endTimeText.setTextColor(getResources().getColor(R.color.text_normal));
        }
    }

    /**
     * An empty or null mark clears the field. The posted call hides the keyboard again on a later
     * pass of the main loop, after the text change has been handled.
     */
    private void setMarkText(String mark) {
        if (TextUtils.isEmpty(mark)) {
            markEditText.setText("");
        } else {
            markEditText.setText(mark);
            hideKeyboard(markEditText);
        }
        markEditText.post(new Runnable() {
            @Override
            public void run() {
                hideKeyboard(markEditText);
            }
        });
    }

    /**
     * Same formatting as refreshEndTimeText, but a non-positive start leaves the view blank, and
     * the text color is never changed.
     */
    private void refreshStartTimeText() {
        if (startTimeText == null) {
            return;
        }
        if (startTime <= 0) {
            startTimeText.setText("");
        } else {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(startTime);
            int month = calendar.get(Calendar.MONTH) + 1;
            int day = calendar.get(Calendar.DAY_OF_MONTH);
            String smo = String.format("%02d", month);
            String sd = String.format("%02d", day);
            String time = getResources().getString(R.string.str_record_add_time_format, smo, sd);
            int hour = calendar.get(Calendar.HOUR_OF_DAY);
            int min = calendar.get(Calendar.MINUTE);
            String sh = String.format("%02d", hour);
            String sm = String.format("%02d", min);
            String minute = getResources().getString(R.string.str_record_add_time_format_min, sh, sm);
            startTimeText.setText(time + " " + minute);
        }
    }

    private void showLoading(boolean bShow) {
        DWViewUtils.displayLoading(progressView, bShow);
    }

    private void hideKeyboard(EditText editText) {
        KeyBoardUtils.hideSoftKeyBoard(ParentRecordSleepActivity.this, editText);
    }

    /**
     * A failure hides the Complete button so nothing can be saved over a record that did not load.
     * IdeaViewUtils gets both flags to choose what the empty view shows.
     */
    private void updateLoadState(boolean fail, boolean net) {
        if (fail) {
            DWViewUtils.setViewGone(completeButton);
        } else {
            DWViewUtils.setViewVisible(completeButton);
        }
        IdeaViewUtils.setEmptyViewVisible(emptyView, ParentRecordSleepActivity.this, fail, net);
    }

    private void submitRecord() {
        if (bid <= 0) {
            return;
        }
        // Order is checked only when an end exists. For example, a start of 23:00 and an end of
        // 07:00 on the same day gives start > end, so a toast is shown and nothing is sent. An end
        // of 0 always passes.
        if (startTime > endTime && endTime != 0) {
            ToastUtils.show(ParentRecordSleepActivity.this, R.string.str_record_time_error);
            return;
        }
        SleepAction sleepAction = new SleepAction();
        sleepAction.setBid(bid);
        // Without a positive rid no rid is set, so the same update call serves both new and
        // existing records.
        if (rid > 0) {
            sleepAction.setRid(rid);
        }
        sleepAction.setStartTime(new Date(startTime));
        if (endTime > 0) {
            sleepAction.setEndTime(new Date(endTime));
        }
        // The note is trimmed, so a note made only of spaces is sent as an empty string.
        sleepAction.setMark(markEditText.getText().toString().trim());
        updateRequestId = ParentAstMgr.getInstance().requestUpdateRecordSleep(sleepAction);
        // The wait dialog appears only when a request was issued (non-zero id); the update handler
        // hides it when the reply arrives.
        if (updateRequestId != 0) {
            showWaitDialog();
        }
    }

    /**
     * Runs after the user confirms the dialog. The reply is handled by the delete receiver
     * registered in onRegisterMessageReceiver.
     */
    private void deleteRecord() {
        deleteRequestId = ParentAstMgr.getInstance().requestDeleteRecordSleep(rid);
        if (deleteRequestId != 0) {
            showWaitDialog();
        }
    }

}
