/*
 * Shows a form for creating or editing a single diaper record for a baby, then saves or deletes it
 * through ParentAstMgr. The ids come from the intent, and initDataV1 either requests the existing
 * record or fills in defaults. Replies come back on path-keyed message receivers, each matched to
 * its pending request by a stored request id. The current form state lives in recordTime,
 * isStoolYes and the mark field. The complete button builds a DiaperAction from that state; a
 * successful update or delete posts refresh messages for the affected days and closes the screen.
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
import android.widget.CheckBox;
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
import com.dw.btime.dto.parenting.DiaperAction;
import com.dw.btime.dto.parenting.DiaperActionRes;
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

public class ParentRecordDiaperActivity extends BaseActivity {
    private TitleBarV1 titleBar;
    private LinearLayout contentLayout;
    private LinearLayout diaperLayout;
    private TextView timeText;
    private CheckBox stoolNoBox;
    private CheckBox stoolYesBox;
    private TextView deleteText;
    private MonitorEditText markEdit;
    private View progressView;
    private View emptyView;
    private Button completeButton;

    /**
     * babyId and recordId come from the intent; a recordId of 0 selects the new-record path, and a
     * loaded record can replace it with the server rid.
     */
    private long babyId;
    private long recordId;
    /**
     * recordTime is the time shown and saved; originalTime keeps the start time of a loaded record
     * so a save that moves it to another day can refresh the old day too. It stays 0 for new
     * records.
     */
    private long recordTime;
    private long originalTime;
    /**
     * Each request id is 0 while nothing is pending; its receiver ignores replies with any other
     * id and resets the field to 0 once handled, so duplicate replies are dropped.
     */
    private int loadRequestId;
    private int updateRequestId;
    private int deleteRequestId;
    private SoftKeyInputHelper softKeyHelper;

    private boolean showDelete = false;
    /**
     * isStoolYes is the single value both stool checkboxes are synced from; showDelete decides
     * whether the delete link is shown.
     */
    private boolean isStoolYes = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public int generateIdLayout() {
        return R.layout.activity_parent_record_diaper;
    }

    @Override
    public void initIntent(Intent intent) {
        // Missing extras fall back to 0 and false, so an intent without a record id opens an empty
        // new record.
        if (getIntent() != null) {
            babyId = getIntent().getLongExtra("extra_bid", 0L);
            recordId = getIntent().getLongExtra("extra_rid", 0L);
            showDelete = getIntent().getBooleanExtra("EXTRA_RECORD_SHOW_DELETE", false);
        }
    }

    @Override
    public void initViewsV1() {
        titleBar = (TitleBarV1) findViewById(R.id.title_bar);
        contentLayout = (LinearLayout) findViewById(R.id.ll_content);
        diaperLayout = (LinearLayout) findViewById(R.id.ll_record_diaper);
        timeText = (TextView) findViewById(R.id.tv_diaper_time);
        stoolNoBox = (CheckBox) findViewById(R.id.cb_stool_no);
        stoolYesBox = (CheckBox) findViewById(R.id.cb_stool_yes);
        deleteText = (TextView) findViewById(R.id.tv_delete);
        markEdit = (MonitorEditText) findViewById(R.id.et_mark);
        progressView = findViewById(R.id.progress);
        emptyView = findViewById(R.id.empty);
        // These run after every view is found because they attach listeners to those views.
        initTitleBar();
        initClickListeners();
        setupMarkInput();
    }

    private void setupMarkInput() {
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
                // When the mark grows past 150 characters, Utils.afterBeyondMaxText receives the
                // cursor position, the limit and the text, and its result replaces the field.
                // Setting the text re-enters this watcher, where the same length check decides
                // whether it is rewritten again. The cursor then moves to the end, and a toast
                // explains the limit.
                int max = 150;
                if (s.length() > max) {
                    if (markEdit != null) {
                        String text = s.toString();
                        int preSelection = markEdit.getSelectionStart();
                        String newText = Utils.afterBeyondMaxText(preSelection, max, text);
                        markEdit.setText(newText);
                        markEdit.setSelection(newText.length());
                    }
                    ToastUtils.show(ParentRecordDiaperActivity.this, R.string.str_record_add_mark_length);
                }
            }
        });
    }

    @Override
    public void initDataV1() {
        // An existing record is fetched and bound when the reply arrives; a new record is bound at
        // once with the current time.
        if (recordId > 0) {
            showLoading(true);
            loadRequestId = ParentAstMgr.getInstance().requestRecordDiaper(babyId, recordId);
        } else {
            bindDiaper(null);
        }
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        registerMessageReceiver("/parenting/diaper/record/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message message) {
                // The spinner is hidden before the reply is filtered, so any reply on this path
                // hides it, even one for another request.
                showLoading(false);
                long bid = 0;
                int requestId = 0;
                Bundle bundle = message.getData();
                if (bundle != null) {
                    requestId = bundle.getInt("requestId", 0);
                    bid = bundle.getLong("alarm_baby_id");
                }
                // Replies for another baby, or when no load is pending, or with a different
                // request id, are ignored.
                if ((bid != babyId) || loadRequestId == 0 || requestId != loadRequestId) {
                    return;
                }
                // A success without a diaper shows the empty view without the error flag; a failed
                // request shows it with the error flag.
                if (isMessageOK(message)) {
                    DiaperActionRes res = (DiaperActionRes) message.obj;
                    if (res != null && res.getDiaper() != null) {
                        bindDiaper(res.getDiaper());
                    } else {
                        showEmptyState(true, false);
                    }
                } else {
                    showEmptyState(true, true);
                }
                loadRequestId = 0;
            }
        });
        registerMessageReceiver("/parenting/diaper/record/update", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message message) {
                hideWaitDialog();
                long bid = 0;
                int requestId = 0;
                Bundle bundle = message.getData();
                if (bundle != null) {
                    requestId = bundle.getInt("requestId", 0);
                    bid = bundle.getLong("alarm_baby_id");
                }
                if ((bid != babyId) || updateRequestId == 0 || requestId != updateRequestId) {
                    return;
                }
                if (isMessageOK(message)) {
                    // The day of the saved time is always refreshed. If a loaded record was moved
                    // to a different day, the old day is refreshed as well. For example, a record
                    // loaded at 23:50 on one day and moved to 00:10 the next refreshes both days.
                    ParentAstMgr.getInstance().sendMsgRefreshByRecord(babyId, recordTime);
                    if (!ConfigDateUtils.isTheSameDay(originalTime, recordTime) && originalTime > 0) {
                        ParentAstMgr.getInstance().sendMsgRefreshByRecord(babyId, originalTime);
                    }
                    // RESULT_OK tells the caller the record changed.
                    setResult(RESULT_OK);
                    finish();
                } else {
                    ConfigCommonUtils.showError(ParentRecordDiaperActivity.this, message);
                }
                updateRequestId = 0;
            }
        });
        registerMessageReceiver("/parenting/diaper/record/delete", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message message) {
                hideWaitDialog();
                int requestId = 0;
                Bundle bundle = message.getData();
                if (bundle != null) {
                    requestId = bundle.getInt("requestId", 0);
                }
                // Unlike the other two receivers, this one matches only on the request id, not on
                // the baby id.
                if (deleteRequestId == 0 || requestId != deleteRequestId) {
                    return;
                }
                if (isMessageOK(message)) {
                    // The refresh uses the time currently held in recordTime, which the picker may
                    // have changed since loading.
                    ParentAstMgr.getInstance().sendMsgRefreshByRecord(babyId, recordTime);
                    finish();
                } else {
                    ConfigCommonUtils.showError(ParentRecordDiaperActivity.this, message);
                }
                deleteRequestId = 0;
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (softKeyHelper != null) {
            softKeyHelper.detach();
            softKeyHelper = null;
        }
        // Only a pending load is cancelled here; update and delete requests are left to complete.
        if (loadRequestId != 0) {
            ParentAstMgr.getInstance().cancelRequest(loadRequestId);
        }
    }

    /**
     * Fills the form from a record, or with defaults when diaper is null, then reveals the content
     * and applies the delete-link setting.
     */
    private void bindDiaper(DiaperAction diaper) {
        if (diaper == null) {
            recordTime = System.currentTimeMillis();
            refreshTimeText();
            isStoolYes = false;
            setMarkText(null);
        } else {
            // Keeping the server rid makes a later save update this record instead of creating a
            // new one.
            if (diaper.getRid() != null) {
                recordId = diaper.getRid();
            }
            if (diaper.getStartTime() != null) {
                // originalTime is set only here, so it stays 0 when the record has no start time.
                originalTime = recordTime = diaper.getStartTime().getTime();
                refreshTimeText();
            } else {
                recordTime = System.currentTimeMillis();
                refreshTimeText();
            }
            // Excretion 1 means stool; any other non-null value means none; null keeps the current
            // isStoolYes.
            if (diaper.getExcretion() != null) {
                isStoolYes = diaper.getExcretion() == 1;
            }
            setMarkText(diaper.getMark());
        }
        // The checkboxes are synced only after isStoolYes is final for this record.
        syncStoolCheckBoxes();
        showEmptyState(false, false);
        DWViewUtils.setViewVisible(contentLayout);
        if (showDelete) {
            DWViewUtils.setViewVisible(deleteText);
        } else {
            DWViewUtils.setViewGone(deleteText);
        }
    }

    /**
     * Enforces that the no box is checked exactly when isStoolYes is false, and the yes box
     * exactly when it is true. setChecked is called only when a box differs from that state.
     */
    private void syncStoolCheckBoxes() {
        if (stoolNoBox != null && stoolNoBox.isChecked() == isStoolYes) {
            stoolNoBox.setChecked(!isStoolYes);
        }
        if (stoolYesBox != null && stoolYesBox.isChecked() != isStoolYes) {
            stoolYesBox.setChecked(isStoolYes);
        }
    }

    private void initTitleBar() {
        titleBar.setOnLeftItemClickListener(new TitleBarV1.OnLeftItemClickListener() {
            @Override
            public void onLeftItemClick(View v) {
                hideKeyboard(markEdit);
                finish();
            }
        });
        titleBar.setTitleText(R.string.str_record_add_diaper_record);
        completeButton = titleBar.addRightButton(R.string.str_parentv3_complete);
        if (completeButton != null) {
            completeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideKeyboard(markEdit);
                    saveRecord();
                }
            });
        }
    }

    private void initClickListeners() {
        diaperLayout.setOnClickListener(DWViewUtils.createInternalClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTimePicker();
            }
        }));
        deleteText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DWDialog.showCommonDialog(ParentRecordDiaperActivity.this,
                        getResources().getString(R.string.str_record_delete_title),
                        getResources().getString(R.string.str_record_delete_msg),
                        R.layout.bt_custom_hdialog, true,
                        getResources().getString(R.string.str_ok),
                        getResources().getString(R.string.cancel),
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
        // A CheckBox toggles itself before this runs, so the clicked box is forced back on and the
        // other off. This makes the pair act like radio buttons, and clicking an already checked
        // box leaves it checked.
        stoolNoBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                stoolYesBox.setChecked(false);
                stoolNoBox.setChecked(true);
                isStoolYes = false;
                syncStoolCheckBoxes();
            }
        });
        stoolYesBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                stoolNoBox.setChecked(false);
                stoolYesBox.setChecked(true);
                isStoolYes = true;
                syncStoolCheckBoxes();
            }
        });
    }

    /**
     * The picker opens at the current recordTime and cannot return an empty selection. Confirming
     * only updates recordTime and the label; nothing is saved until complete is tapped.
     */
    private void showTimePicker() {
        hideKeyboard(markEdit);
        ParentRecordTimePickPopupWindow popupWindow = new ParentRecordTimePickPopupWindow(this, babyId);
        if (recordTime > 0) {
            popupWindow.setLastSelectTime(recordTime);
        }
        popupWindow.setSelectEmpty(false);
        popupWindow.setSelectCallback(new ParentRecordTimePickPopupWindow.SelectCallback() {
            @Override
            public void selectEmpty() {
            }

            @Override
            public void confirm(long time) {
                recordTime = time;
                refreshTimeText();
            }
        });
        popupWindow.initCurrentTime();
        popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    private void refreshTimeText() {
        if (timeText == null) {
            return;
        }
        // A time of zero or less clears the label instead of formatting the epoch.
        if (recordTime <= 0) {
            timeText.setText("");
            return;
        }

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(recordTime);
        // Calendar.MONTH is zero-based, hence the +1. For example, 5 March 08:07 gives "03" and
        // "05" for the date format and "08" and "07" for the time format, joined by a space.
        int pregMonth = calendar.get(Calendar.MONTH) + 1;
        int pregDay = calendar.get(Calendar.DAY_OF_MONTH);
        String strMonth = String.format("%02d", pregMonth);
        String strDay = String.format("%02d", pregDay);
        String str1 = getResources().getString(R.string.str_record_add_time_format, strMonth, strDay);

        int pregHour = calendar.get(Calendar.HOUR_OF_DAY);
        int pregMin = calendar.get(Calendar.MINUTE);
        String strHour = String.format("%02d", pregHour);
        String strMin = String.format("%02d", pregMin);
        String str2 = getResources().getString(R.string.str_record_add_time_format_min, strHour, strMin);
        timeText.setText(str1 + " " + str2);
    }

    /**
     * The keyboard is hidden once now and again in a posted runnable, so it is also hidden after
     * the new text and focus changes have been processed.
     */
    private void setMarkText(String mark) {
        if (TextUtils.isEmpty(mark)) {
            markEdit.setText("");
        } else {
            markEdit.setText(mark);
            hideKeyboard(markEdit);
        }
        markEdit.post(new Runnable() {
            @Override
            public void run() {
                hideKeyboard(markEdit);
            }
        });
    }

    private void showLoading(boolean isShow) {
        DWViewUtils.displayLoading(progressView, isShow);
    }

    private void hideKeyboard(EditText editText) {
        KeyBoardUtils.hideSoftKeyBoard(this, editText);
    }

    /**
     * While loading is true, the complete button is hidden so an unloaded form cannot be saved;
     * loadError chooses between the error and plain empty state.
     */
    private void showEmptyState(boolean loading, boolean loadError) {
        if (loading) {
            DWViewUtils.setViewGone(completeButton);
        } else {
            DWViewUtils.setViewVisible(completeButton);
        }
        IdeaViewUtils.setEmptyViewVisible(emptyView, this, loading, loadError);
    }

    /**
     * Nothing is sent without a positive baby id. A new record is sent without a rid. Excretion is
     * sent as 1 or 0, and the mark is sent trimmed. The wait dialog appears only when the manager
     * returns a non-zero request id; the update receiver hides it.
     */
    private void saveRecord() {
        if (babyId <= 0)
            return;
        DiaperAction diaper = new DiaperAction();
        diaper.setBid(babyId);
        if (recordId > 0) {
            diaper.setRid(recordId);
        }
        diaper.setStartTime(new Date(recordTime));
        diaper.setExcretion(isStoolYes ? 1 : 0);
        diaper.setMark(markEdit.getText().toString().trim());
        updateRequestId = ParentAstMgr.getInstance().requestUpdateRecordDiaper(diaper);
        if (updateRequestId != 0) {
            showWaitDialog();
        }
    }

    /**
     * The stored recordId is sent as-is, and the wait dialog is shown only when a request id comes
     * back.
     */
    private void deleteRecord() {
        deleteRequestId = ParentAstMgr.getInstance().requestDeleteRecordDiaper(recordId);
        if (deleteRequestId != 0) {
            showWaitDialog();
        }
    }
}
