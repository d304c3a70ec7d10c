/*
 * Lets the user create or edit one supplementary food record for a baby, with a food name, a note
 * and a start time. The intent supplies the baby id, the record id and whether deleting is
 * offered. initDataV1 then either requests the stored record or fills a blank form stamped with
 * the current time. Saving and deleting go through ParentAstMgr, and each request id is kept until
 * its reply arrives. The registered receivers act only on replies whose request id matches (and,
 * for get and update, the baby id), then ask for the affected days to refresh and close the
 * screen.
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
import com.dw.btime.dto.parenting.FeedingFoodAction;
import com.dw.btime.dto.parenting.FeedingFoodActionRes;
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

public class ParentRecordFoodActivity extends BaseActivity {
    /**
     * Character cap for the food name, checked by the food field's watcher; the note field uses
     * its own literal cap of 150.
     */
    public static final int MAX_RECORD_FOOD_MATERIAL_LENGTH = 20;
    private TitleBarV1 titleBar;
    private LinearLayout contentLayout;
    private LinearLayout recordTimeStartLayout;

    private MonitorEditText foodEdit;
    private MonitorEditText markEdit;
    private TextView recordTimeText;
    private TextView deleteView;

    private View progressView;
    private View emptyView;
    private Button completeButton;
    private SoftKeyInputHelper softKeyInputHelper;

    private long babyId;
    private long recordId;
    /**
     * Start time in epoch milliseconds that is shown and saved; a value of zero or below shows an
     * empty time label.
     */
    private long recordTime;
    /**
     * Start time as it was loaded from the server, so that moving a record to another day also
     * refreshes the day it left; it stays zero for a new record or for a loaded record with no
     * start time.
     */
    private long oldRecordTime;
    private boolean showDelete = false;

    /**
     * Ids of pending requests; zero means nothing is pending, and the matching receiver then
     * ignores replies.
     */
    private int loadRequestId;
    private int updateRequestId;
    private int deleteRequestId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public int generateIdLayout() {
        return R.layout.activity_parent_record_food;
    }

    @Override
    public void initViewsV1() {
        titleBar = findViewById(R.id.title_bar);

        contentLayout = findViewById(R.id.ll_content);
        recordTimeStartLayout = findViewById(R.id.ll_record_time_start);
        foodEdit = findViewById(R.id.et_food);
        markEdit = findViewById(R.id.et_mark);
        recordTimeText = findViewById(R.id.tv_sleep_time_start);
        deleteView = findViewById(R.id.tv_delete);

        progressView = findViewById(R.id.progress);
        emptyView = findViewById(R.id.empty);

        initTitleBar();
        initClickListeners();
        initInputLimits();
    }

    private void initInputLimits() {
        softKeyInputHelper = new SoftKeyInputHelper(this);
        softKeyInputHelper.attach(false, null);

        foodEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // When an edit pushes the length past 20, the text is replaced by what
                // Utils.afterBeyondMaxText returns for the cursor position and the cap, the cursor
                // moves to the end, and a toast explains the limit.
                if (s.length() > MAX_RECORD_FOOD_MATERIAL_LENGTH) {
                    if (foodEdit != null) {
                        String text = Utils.afterBeyondMaxText(foodEdit.getSelectionStart(), MAX_RECORD_FOOD_MATERIAL_LENGTH, s.toString());
                        foodEdit.setText(text);
                        foodEdit.setSelection(text.length());
                    }
                    ToastUtils.show(ParentRecordFoodActivity.this, R.string.str_record_add_food_material_length);
                }
            }
        });

        markEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Same handling as the food field, but the note is capped at 150 characters.
                if (s.length() > 150) {
                    if (markEdit != null) {
                        String text = Utils.afterBeyondMaxText(markEdit.getSelectionStart(), 150, s.toString());
                        markEdit.setText(text);
                        markEdit.setSelection(text.length());
                    }
                    ToastUtils.show(ParentRecordFoodActivity.this, R.string.str_record_add_mark_length);
                }
            }
        });
    }

    @Override
    public void initIntent(Intent intent) {
        // Reads from getIntent() rather than the parameter; a missing record id defaults to 0,
        // which later means a new record.
        if (getIntent() != null) {
            babyId = getIntent().getLongExtra("extra_bid", 0);
            recordId = getIntent().getLongExtra("extra_rid", 0);
            showDelete = getIntent().getBooleanExtra("EXTRA_RECORD_SHOW_DELETE", false);
        }
    }

    @Override
    public void initDataV1() {
        // A positive record id means editing, so the record is fetched and the spinner stays up
        // until the reply; for example, extra_rid 0 gives a blank form at the current time with no
        // network call.
        if (recordId > 0) {
            showLoading(true);
            loadRequestId = ParentAstMgr.getInstance().requestRecordFood(babyId, recordId);
        } else {
            bindFoodAction(null);
        }
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        registerMessageReceiver("/parenting/feeding/food/record/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                showLoading(false);

                long aBabyId = 0;
                int requestId = 0;
                final Bundle data = msg.getData();
                if (data != null) {
                    requestId = data.getInt("requestId", 0);
                    aBabyId = data.getLong("alarm_baby_id", 0);
                }
                // Drops replies for other babies and stale or already-handled loads, because
                // loadRequestId is reset to 0 after the first matching reply.
                if (aBabyId == babyId
                        && loadRequestId != 0
                        && requestId == loadRequestId) {
                    if (isMessageOK(msg)) {
                        FeedingFoodActionRes res = (FeedingFoodActionRes) msg.obj;
                        // An OK reply with no record shows the empty state without the error flag,
                        // and a failed reply shows it with the flag; both hide the complete
                        // button.
                        if (res != null && res.getFeedingFood() != null) {
                            bindFoodAction(res.getFeedingFood());
                        } else {
                            showEmptyState(true, false);
                        }
                    } else {
                        showEmptyState(true, true);
                    }
                    // Clearing the id makes a duplicate reply fall through the filter above.
                    loadRequestId = 0;
                }
            }
        });

        registerMessageReceiver("/parenting/feeding/food/record/update", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                // The wait dialog is hidden before the filter, so any update reply closes it,
                // including one that belongs to another request.
                hideWaitDialog();

                long aBabyId = 0;
                int requestId = 0;
                final Bundle data = msg.getData();
                if (data != null) {
                    requestId = data.getInt("requestId", 0);
                    aBabyId = data.getLong("alarm_baby_id", 0);
                }
                if (aBabyId == babyId
                        && updateRequestId != 0
                        && requestId == updateRequestId) {
                    if (isMessageOK(msg)) {
                        ParentAstMgr.getInstance().sendMsgRefreshByRecord(babyId, recordTime);
                        // Example: a record loaded on day A and moved to day B in the picker sends
                        // a refresh for B and then for A; if both are the same day, or the record
                        // is new (oldRecordTime 0), only one refresh is sent.
                        if (!ConfigDateUtils.isTheSameDay(oldRecordTime, recordTime) && oldRecordTime > 0)
                            ParentAstMgr.getInstance().sendMsgRefreshByRecord(babyId, oldRecordTime);
                        // Tells the caller the save succeeded; the delete path finishes without
                        // setting a result.
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        ConfigCommonUtils.showError(ParentRecordFoodActivity.this, msg);
                    }
                    updateRequestId = 0;
                }
            }
        });

        registerMessageReceiver("/parenting/feeding/food/record/delete", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                hideWaitDialog();
                int requestId = 0;
                final Bundle data = msg.getData();
                if (data != null) {
                    requestId = data.getInt("requestId", 0);
                }
                // Delete replies are matched only on the request id, not on the baby id.
                if (deleteRequestId != 0
                        && requestId == deleteRequestId) {
                    if (isMessageOK(msg)) {
                        ParentAstMgr.getInstance().sendMsgRefreshByRecord(babyId, recordTime);
                        if (!ConfigDateUtils.isTheSameDay(oldRecordTime, recordTime) && oldRecordTime > 0)
                            ParentAstMgr.getInstance().sendMsgRefreshByRecord(babyId, oldRecordTime);
                        finish();
                    } else {
                        ConfigCommonUtils.showError(ParentRecordFoodActivity.this, msg);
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

        // Only a pending load is cancelled here; update and delete requests are left to complete.
        if (loadRequestId != 0) {
            ParentAstMgr.getInstance().cancelRequest(loadRequestId);
        }
    }

    /**
     * A null action sets up a new record at the current time. Otherwise the record id and start
     * time are copied, and oldRecordTime is set only when a start time exists. Both paths end by
     * hiding the empty state, which brings back the complete button, showing the content, and
     * showing the delete row only if the intent asked for it.
     */
    private void bindFoodAction(FeedingFoodAction action) {
        if (action == null) {
            recordTime = System.currentTimeMillis();
            updateTimeText();
            setMarkText(null);
            setFoodNameText((String) null);
        } else {
            if (action.getRid() != null) {
                recordId = action.getRid();
            }

            if (action.getStartTime() != null) {
                recordTime = action.getStartTime().getTime();
                oldRecordTime = recordTime;
            } else {
                recordTime = System.currentTimeMillis();
            }
            updateTimeText();
            setMarkText(action.getMark());
            setFoodNameText(action.getFoodName());
        }
        showEmptyState(false, false);
        DWViewUtils.setViewVisible(contentLayout);
        if (showDelete) {
            DWViewUtils.setViewVisible(deleteView);
        } else {
            DWViewUtils.setViewGone(deleteView);
        }
    }


    /**
     * Null or empty text clears the field; otherwise the cursor goes to the end. Hiding the
     * keyboard is posted to the view's queue, so it runs after the current work on the main
     * thread.
     */
    private void setFoodNameText(String text) {
        if (TextUtils.isEmpty(text)) {
            foodEdit.setText("");
        } else {
            foodEdit.setText(text);
            foodEdit.setSelection(text.length());
        }
        foodEdit.post(new Runnable() {
            @Override
            public void run() {
                hideKeyboard(foodEdit);
            }
        });
    }

    private void setMarkText(String text) {
        if (TextUtils.isEmpty(text)) {
            markEdit.setText("");
        } else {
            markEdit.setText(text);
            markEdit.setSelection(text.length());
        }
    }

    private void initTitleBar() {
        // Back hides the keyboard and closes the screen without saving anything.
        titleBar.setOnLeftItemClickListener(new TitleBarV1.OnLeftItemClickListener() {
            @Override
            public void onLeftItemClick(View v) {
                hideKeyboard(markEdit);
                finish();
            }
        });
        titleBar.setTitleText(R.string.str_record_add_supplementary_food_record);
        // The button is kept in a field because showEmptyState hides or shows it.
        completeButton = titleBar.addRightButton(R.string.str_parentv3_complete);
        if (completeButton != null) {
            completeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    hideKeyboard(markEdit);
                    saveRecord();
                }
            });
        }
    }

    private void initClickListeners() {
        recordTimeStartLayout.setOnClickListener(DWViewUtils.createInternalClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTimePicker();
            }
        }));
        deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks for confirmation first; only the positive button calls deleteRecord, and
                // cancel does nothing.
                DWDialog.showCommonDialog(ParentRecordFoodActivity.this, getResources().getString(R.string.str_record_delete_title)
                        , getResources().getString(R.string.str_record_delete_msg),
                        R.layout.bt_custom_hdialog, true,
                        getResources().getString(R.string.str_ok), getResources().getString(R.string.cancel),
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

    private void showTimePicker() {
        hideKeyboard(markEdit);
        final ParentRecordTimePickPopupWindow mainPickPopupWindow =
                new ParentRecordTimePickPopupWindow(this, babyId);
        // Preselects the current record time when one is set, so the picker opens on the value
        // being edited.
        if (recordTime > 0) {
            mainPickPopupWindow.setLastSelectTime(recordTime);
        }
        // The "empty" choice is turned off, so its callback below has nothing to do.
        mainPickPopupWindow.setSelectEmpty(false);
        mainPickPopupWindow.setSelectCallback(new ParentRecordTimePickPopupWindow.SelectCallback() {
            @Override
            public void confirm(long time) {
                // Only the in-memory time and the label change; nothing is sent until the complete
                // button calls saveRecord.
                recordTime = time;
                updateTimeText();
            }

            @Override
            public void selectEmpty() {
            }
        });
        mainPickPopupWindow.initCurrentTime();
        mainPickPopupWindow.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    private void updateTimeText() {
        if (recordTimeText == null)
            return;
        // Example: a time of 9:05 on day 3 of the seventh month gives the strings "07", "03", "09"
        // and "05", which are put into the date and time format resources and joined with a space.
        if (recordTime <= 0) {
            recordTimeText.setText("");
        } else {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(recordTime);
            // Calendar.MONTH is zero-based, so 1 is added to get the calendar month number.
            final int month = calendar.get(Calendar.MONTH) + 1;
            final int day = calendar.get(Calendar.DAY_OF_MONTH);
            String monthShow = String.format("%02d", month);
            String dayShow = String.format("%02d", day);
            String date = getResources().getString(R.string.str_record_add_time_format, monthShow, dayShow);

            final int hour = calendar.get(Calendar.HOUR_OF_DAY);
            final int min = calendar.get(Calendar.MINUTE);
            String hourShow = String.format("%02d", hour);
            String minShow = String.format("%02d", min);

            String time = getResources().getString(R.string.str_record_add_time_format_min, hourShow, minShow);
            recordTimeText.setText(date + " " + time);
        }
    }

    private void hideKeyboard(EditText mEditText) {
        KeyBoardUtils.hideSoftKeyBoard(this, mEditText);
    }

    private void showLoading(boolean isShow) {
        DWViewUtils.displayLoading(progressView, isShow);
    }

    /**
     * While the empty state shows, the complete button is hidden, so there is nothing to save
     * without loaded data.
     */
    private void showEmptyState(boolean isShow, boolean isLoadError) {
        if (isShow) {
            DWViewUtils.setViewGone(completeButton);
        } else {
            DWViewUtils.setViewVisible(completeButton);
        }
        IdeaViewUtils.setEmptyViewVisible(emptyView, this, isShow, isLoadError);
    }

    private void saveRecord() {
        // Returns silently without a valid baby. The food name is trimmed and must not be blank,
        // or a toast is shown; the note may be empty.
        if (babyId <= 0) return;
        String foodMaterial = foodEdit.getText().toString().trim();
        if (TextUtils.isEmpty(foodMaterial)) {
            ToastUtils.show(this, R.string.str_record_add_food_material_empty);
            return;
        }
        FeedingFoodAction action = new FeedingFoodAction();
        action.setBid(babyId);
        // The record id is sent only when editing; for a new record it is left unset on the
        // action.
        if (recordId > 0) {
            action.setRid(recordId);
        }
        action.setStartTime(new Date(recordTime));
        action.setFoodName(foodMaterial);
        String markStr = markEdit.getText().toString().trim();
        action.setMark(markStr);
        updateRequestId = ParentAstMgr.getInstance().requestUpdateRecordFood(action);

        // A zero id means no request was issued, so no wait dialog is shown and the update
        // receiver will ignore all replies.
        if (updateRequestId != 0) {
            showWaitDialog();
        }
    }

    private void deleteRecord() {
        // Sends the current record id; the wait dialog appears only if a non-zero request id comes
        // back, and it is hidden by the delete receiver.
        deleteRequestId = ParentAstMgr.getInstance().requestDeleteRecordFood(recordId);

        if (deleteRequestId != 0) {
            showWaitDialog();
        }
    }
}
