/*
 * Lets the user name a new view range for the bid and member ids passed in as the "bid" and "ids"
 * intent extras. The right title button checks the name, builds an ActivityViewRange and sends the
 * add request while a wait dialog is shown. The "/acti/view/range/add" listener then returns the
 * new range's id as the "range_id" result, or shows an error. The submitting flag is set when a
 * request starts and cleared when its response arrives, so only one request is in flight.
 */
package com.dw.btime;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.dw.btime.base_library.view.TitleBarV1;
import com.dw.btime.config.life.BaseActivity;
import com.dw.btime.dto.activity.ActivityViewRange;
import com.dw.btime.dto.activity.ActivityViewRangeRes;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.util.Utils;
import com.dw.core.utils.BTMessageLooper;
import com.dw.core.utils.KeyBoardUtils;

import java.util.ArrayList;
import java.util.List;

public class CreateActViewRangeActivity extends BaseActivity {
    private EditText inputText;
    private long bid;
    /**
     * Member ids arrive as strings and are converted to longs only when the range is submitted.
     */
    private ArrayList<String> ids = null;
    private boolean submitting = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ids = getIntent().getStringArrayListExtra("ids");
        // Without a "bid" extra, the range is built with bid 0.
        bid = getIntent().getLongExtra("bid", 0);
        setContentView(R.layout.create_act_view_range);
        initView();
    }

    @Override
    public void onRegisterMessageReceiver() {
        registerMessageReceiver("/acti/view/range/add",
                new BTMessageLooper.OnMessageListener() {
                    @Override
                    public void onMessage(Message message) {
                        // Clearing the flag first lets the user retry after any response,
                        // including a failed one.
                        submitting = false;
                        hideBTWaittingDialog();
                        hideKeyboard(inputText);
                        if (isMessageOK(message)) {
                            ActivityViewRangeRes res = (ActivityViewRangeRes) message.obj;
                            if (res != null) {
                                ActivityViewRange range = res.getRange();
                                // A successful response without a range id leaves the screen open
                                // with no message.
                                if (range != null && range.getId() != null) {
                                    Intent data = new Intent();
                                    data.putExtra("range_id", range.getId());
                                    setResult(RESULT_OK, data);
                                    finish();
                                }
                            }
                        } else {
                            // The server's error text is preferred; the numeric code in arg1 is
                            // used only when that text is empty.
                            if (!TextUtils.isEmpty(getErrorInfo(message))) {
                                CommonUI.showError(CreateActViewRangeActivity.this, getErrorInfo(message));
                            } else {
                                CommonUI.showError(CreateActViewRangeActivity.this, message.arg1);
                            }
                        }
                    }
                });
    }

    private void initView() {
        TitleBarV1 titleBar = (TitleBarV1) findViewById(R.id.title_bar);
        titleBar.setTitleText(R.string.str_act_view_range_create);
        titleBar.setOnLeftItemClickListener(new TitleBarV1.OnLeftItemClickListener() {
            @Override
            public void onLeftItemClick(View v) {
                exit();
            }
        });
        titleBar.setOnRightItemClickListener(new TitleBarV1.OnRightItemClickListener() {
            @Override
            public void onRightItemClick(View v) {
                // A name that is blank after trimming shows a tip and returns before submitting is
                // set, so a later valid attempt still goes through.
                if (TextUtils.isEmpty(inputText.getText().toString().trim())) {
                    CommonUI.showFastTipInfo(CreateActViewRangeActivity.this, R.string.str_view_range_name_tip);
                    return;
                }
                if (submitting) {
                    return;
                }
                submitting = true;
                ActivityViewRange range = new ActivityViewRange();
                range.setBid(bid);
                range.setUid(BTEngine.singleton().getUserMgr().getUID());
                List<Long> uids = null;
                if (ids != null) {
                    // Empty ids are skipped, and the list is created only when at least one id
                    // remains, so setUidList receives null when there are none. Long.valueOf
                    // throws NumberFormatException for any id that is not a decimal number.
                    for (String id : ids) {
                        if (!TextUtils.isEmpty(id)) {
                            if (uids == null) {
                                uids = new ArrayList<>();
                            }
                            uids.add(Long.valueOf(id));
                        }
                    }
                }
                range.setUidList(uids);
                // The name is trimmed the same way as in the check above, so the saved name
                // matches what was checked.
                range.setName(inputText.getText().toString().trim());
                BTEngine.singleton().getActivityMgr().requestAddActivityViewRange(range, false);
                showBTWaittingDialog();
            }
        });
        inputText = (EditText) findViewById(R.id.et_input);
        inputText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Past 20 characters, the text is replaced by what Utils.afterBeyondMaxText
                // returns for the cursor position and the limit of 20, the cursor moves to the
                // end, and a length tip is shown.
                if (s.length() > 20) {
                    String str = Utils.afterBeyondMaxText(inputText.getSelectionStart(), 20, s.toString());
                    inputText.setText(str);
                    inputText.setSelection(str.length());
                    CommonUI.showTipInfo(CreateActViewRangeActivity.this,R.string.str_comment_text_count_limit);
                }

            }
        });
    }

    /**
     * Both the back button and finishing hide the soft keyboard first so it does not stay on
     * screen over the previous page.
     */
    private void exit() {
        hideKeyboard(inputText);
        finish();
    }

    private void hideKeyboard(EditText editText) {
        KeyBoardUtils.hideSoftKeyBoard(this, editText);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the id list handed over by the starting intent once the screen is gone.
        if (ids != null) {
            ids.clear();
            ids = null;
        }
    }

    @Override
    public String getPageName() {
        return "Act_View_Range_Add";
    }
}
