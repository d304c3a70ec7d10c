/*
 * Collects a teacher's name, job and, unless the class type is kindergarten, subjects, then sends
 * a create-class request that combines them with class details taken from the launching intent.
 * Job and subjects are picked on LitClassTypeSelectActivity, started for result; the chosen
 * options come back as JSON strings, which are kept in job and subject and passed back to that
 * screen so it can preselect them. The server reply arrives through the "/litclass/class/init"
 * message receiver, which returns the new class id to the caller and finishes. A touch-down
 * outside the title bar, the two selector rows and the name field hides the keyboard.
 */
package com.dw.btime.litclass;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.dw.btime.CommonUI;
import com.dw.btime.R;
import com.dw.btime.base_library.utils.GsonUtil;
import com.dw.btime.base_library.view.MonitorEditText;
import com.dw.btime.base_library.view.TitleBarV1;
import com.dw.btime.base_library.view.text.MonitorTextView;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.config.life.BaseActivity;
import com.dw.btime.dto.litclass.LitClass;
import com.dw.btime.dto.litclass.LitClassInitData;
import com.dw.btime.dto.litclass.LitClassOptionData;
import com.dw.btime.dto.litclass.LitClassRes;
import com.dw.btime.dto.litclass.Teacher;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.util.BTNetWorkUtils;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.Utils;
import com.dw.core.utils.BTMessageLooper;
import com.dw.core.utils.KeyBoardUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;

public class LitClassTeacherInfoActivity extends BaseActivity {
    /**
     * classType, className, schoolName, location and avatar are read once from the intent and
     * copied unchanged into the LitClass sent by requestCreateClass. classType is JSON that
     * isKindergartenType parses as a LitClassOptionData.
     */
    private String classType;
    private String className;
    private String schoolName;
    private String location;
    private String avatar;

    private TitleBarV1 titleBar;
    private View jobView;
    private MonitorTextView jobText;
    private View subView;
    private MonitorTextView subText;
    private MonitorEditText nameEdit;
    /**
     * Set only on back key-down, so onKeyUp finishes only when this activity also saw the matching
     * down. A back key-up that arrives without its down falls through to super.
     */
    private boolean backPressed = false;
    /**
     * While true, failed create replies are not shown as errors.
     */
    private boolean paused;

    /**
     * Raw JSON from the selection screen: job is a single LitClassOptionData and subject is a list
     * of them. Both are sent as they are on Teacher and passed back as "data" when their selector
     * is reopened.
     */
    private String job;
    private String subject;
    private boolean kindergarten;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        classType = intent.getStringExtra("lit_class_type");
        className = intent.getStringExtra("lit_class_name");
        schoolName = intent.getStringExtra("lit_school_name");
        location = intent.getStringExtra("lit_location");
        avatar = intent.getStringExtra("lit_avatar");
        // Must run before initViews, which reads kindergarten to hide the subject row.
        kindergarten = isKindergartenType();
        setContentView(R.layout.lit_class_teacher_info);
        initViews();
    }

    @Override
    public void onResume() {
        super.onResume();
        paused = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        paused = true;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // Only ACTION_DOWN is checked. Returning true keeps that down away from the view
            // hierarchy, so a tap on blank space only dismisses the keyboard and clears focus from
            // the name field.
            if (!BTViewUtils.isTouchInView(ev, titleBar) &&
                    !BTViewUtils.isTouchInView(ev, jobView) &&
                    !BTViewUtils.isTouchInView(ev, subView) &&
                    !BTViewUtils.isTouchInView(ev, nameEdit)) {
                hideKeyboard(nameEdit);
                if (nameEdit != null) {
                    nameEdit.clearFocus();
                }
                return true;
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The down is consumed here so that back takes the same keyboard-hiding exit as the
            // title bar's left button.
            backPressed = true;
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && backPressed) {
            hideKeyboardAndFinish();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        // This is the reply to createLitClass from requestCreateClass. The waiting dialog is
        // hidden on every outcome. Success always returns RESULT_OK, but "lit_class_id" is present
        // only when the reply holds a class with a cid. Failures are shown only while the screen
        // is in the foreground.
        registerMessageReceiver("/litclass/class/init", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                hideBTWaittingDialog();
                if (isMessageOK(msg)) {
                    LitClassRes res = (LitClassRes) msg.obj;
                    Intent intent = new Intent();
                    if (res != null) {
                        LitClass litClass = res.getLitClass();
                        if (litClass != null && litClass.getCid() != null) {
                            intent.putExtra("lit_class_id", litClass.getCid());
                        }
                    }
                    setResult(RESULT_OK, intent);
                    hideKeyboardAndFinish();
                } else if (!paused) {
                    if (BTNetWorkUtils.isNetworkError(msg.arg1)) {
                        CommonUI.showError(LitClassTeacherInfoActivity.this, msg.arg1);
                    } else {
                        CommonUI.showError(LitClassTeacherInfoActivity.this, getErrorInfo(msg));
                    }
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed picks leave the current job and subject untouched.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == CommonUI.REQUEST_CODE_TO_LIT_CLASS_SELECT_TYPE && data != null) {
            String dataString = data.getStringExtra("data");
            boolean changed = data.getBooleanExtra("lit_data_changed", false);
            boolean deleted = data.getBooleanExtra("lit_data_removed", false);
            // Both selectors share one request code, so the "type" extra tells which one replied.
            // Any other value, including the NONE default, changes nothing.
            int type = data.getIntExtra("type", LitClassUtils.ISelect.NONE);
            Gson gson = GsonUtil.createGson();
            if (type == LitClassUtils.ISelect.TEACH_JOB) {
                // The job reply signals clearing with "lit_data_removed", while the subject reply
                // below uses "lit_data_changed" with empty data.
                if (deleted) {
                    job = null;
                    setViewText(jobText, "");
                } else if (!TextUtils.isEmpty(dataString)) {
                    LitClassOptionData optionData = null;
                    try {
                        optionData = gson.fromJson(dataString, LitClassOptionData.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Malformed JSON or an option with empty content leaves the previous job and
                    // its label in place. Otherwise the raw JSON is stored and only the content is
                    // displayed.
                    if (optionData != null) {
                        String name = optionData.getContent();
                        if (!TextUtils.isEmpty(name)) {
                            job = dataString;
                            setViewText(jobText, name);
                        }
                    }
                }
            } else if (type == LitClassUtils.ISelect.TEACH_SUB) {
                if (!TextUtils.isEmpty(dataString)) {
                    Type typeToken = new TypeToken<List<LitClassOptionData>>() {
                    }.getType();
                    List<LitClassOptionData> list = null;
                    try {
                        list = gson.fromJson(dataString, typeToken);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (list != null) {
                        // Joins the non-empty contents with "、". For example, items with content
                        // "A", "" and "B" give "A、B". If every item is null or empty, the builder
                        // stays empty and the previous subject is kept.
                        StringBuilder builder = new StringBuilder();
                        for (LitClassOptionData optionData : list) {
                            if (optionData == null || TextUtils.isEmpty(optionData.getContent())) {
                                continue;
                            }
                            if (builder.length() > 0) {
                                builder.append("、");
                            }
                            builder.append(optionData.getContent());
                        }
                        if (!TextUtils.isEmpty(builder)) {
                            subject = dataString;
                            setViewText(subText, builder);
                        }
                    }
                } else if (changed) {
                    subject = null;
                    setViewText(subText, "");
                }
            }
        }
    }

    private void initViews() {
        titleBar = findViewById(R.id.title_bar);
        titleBar.setTitleText(R.string.str_lit_class_teacher_info);
        titleBar.setOnLeftItemClickListener(new TitleBarV1.OnLeftItemClickListener() {
            @Override
            public void onLeftItemClick(View v) {
                hideKeyboardAndFinish();
            }
        });
        titleBar.setOnRightItemClickListener(new TitleBarV1.OnRightItemClickListener() {
            @Override
            public void onRightItemClick(View v) {
                logLitClassEvent("Complete", null, null);
                requestCreateClass();
            }
        });

        View nameView = findViewById(R.id.lit_class_name);
        MonitorTextView nameTitle = nameView.findViewById(R.id.title_tv);
        nameEdit = nameView.findViewById(R.id.name_et);
        nameTitle.setText(R.string.str_lit_class_teacher_name);
        nameEdit.setHint(R.string.str_lit_class_teacher_name_hint);
        // The name field gets a touch handler that restores cursor and focus, and a 10-character
        // cap.
        initEditTouch(nameEdit);
        addLengthLimitWatcher(nameEdit);

        jobView = findViewById(R.id.lit_class_job);
        jobView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openJobSelect();
            }
        });
        MonitorTextView jobTitle = jobView.findViewById(R.id.title_tv);
        jobText = jobView.findViewById(R.id.name_tv);
        jobTitle.setText(R.string.str_lit_class_teacher_job);
        jobText.setHint(R.string.str_lit_class_teacher_job_hint);

        subView = findViewById(R.id.lit_class_sub);
        subView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSubjectSelect();
            }
        });
        MonitorTextView subTitle = subView.findViewById(R.id.title_tv);
        subText = subView.findViewById(R.id.name_tv);
        subTitle.setText(R.string.str_lit_class_teacher_sub);
        subText.setHint(R.string.str_lit_class_teacher_sub_hint);
        // Kindergarten classes have no subject row, and requestCreateClass skips the subject check
        // for them.
        if (kindergarten) {
            subView.setVisibility(View.GONE);
        } else {
            subView.setVisibility(View.VISIBLE);
        }
    }

    private void initEditTouch(final MonitorEditText editText) {
        if (editText == null) {
            return;
        }
        editText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // Returns false afterwards so the EditText still handles the touch itself, for
                    // example to place the cursor.
                    if (v.equals(editText)) {
                        editText.setCursorVisible(true);
                        editText.requestFocus();
                    }
                }
                return false;
            }
        });
    }

    private void addLengthLimitWatcher(final MonitorEditText editText) {
        if (editText == null) {
            return;
        }
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Past 10 characters the text is replaced by what Utils.afterBeyondMaxText builds
                // from the cursor position and the limit of 10. The cursor then moves to the end
                // and a tip is shown.
                if (s.length() > 10) {
                    String str = Utils.afterBeyondMaxText(editText.getSelectionStart(),
                            10, s.toString());
                    editText.setText(str);
                    editText.setSelection(str.length());
                    CommonUI.showTipInfo(LitClassTeacherInfoActivity.this,
                            R.string.str_comment_text_count_limit);
                }
            }
        });
    }

    private void requestCreateClass() {
        // Checks run in order (trimmed name, job label, subject label) and stop at the first empty
        // one with a tip. The checks read the displayed labels, but the request sends the job and
        // subject JSON fields.
        String nameString = nameEdit.getText().toString().trim();
        if (TextUtils.isEmpty(nameString)) {
            CommonUI.showTipInfo(LitClassTeacherInfoActivity.this, R.string.str_lit_teacher_into_name_empty_tip);
            return;
        }
        CharSequence jobString = jobText.getText();
        if (TextUtils.isEmpty(jobString.toString())) {
            CommonUI.showTipInfo(LitClassTeacherInfoActivity.this, R.string.str_lit_teacher_into_job_empty_tip);
            return;
        }
        if (TextUtils.isEmpty(subText.getText().toString()) && !kindergarten) {
            CommonUI.showTipInfo(LitClassTeacherInfoActivity.this, R.string.str_lit_teacher_into_sub_empty_tip);
            return;
        }
        // The teacher is tied to the logged-in user's id.
        long uid = BTEngine.singleton().getUserMgr().getUID();
        LitClass litClass = new LitClass();
        litClass.setAvatar(avatar);
        litClass.setLitClassType(classType);
        litClass.setName(className);
        litClass.setSchoolName(schoolName);
        litClass.setLocation(location);
        Teacher teacher = new Teacher();
        teacher.setName(nameString);
        teacher.setJob(job);
        teacher.setSubject(subject);
        teacher.setUid(uid);

        LitClassInitData data = new LitClassInitData();
        data.setLitClass(litClass);
        data.setTeacher(teacher);

        // The dialog is hidden by the "/litclass/class/init" receiver whatever the outcome, and
        // the activity finishes only on success.
        showBTWaittingDialog();
        BTEngine.singleton().getLitClassMgr().createLitClass(data);
    }

    private void hideKeyboardAndFinish() {
        hideKeyboard(nameEdit);
        this.finish();
    }

    private void hideKeyboard(MonitorEditText v) {
        KeyBoardUtils.hideSoftKeyBoard(v);
    }


    private void openJobSelect() {
        Intent intent = new Intent(this, LitClassTypeSelectActivity.class);
        intent.putExtra("type", LitClassUtils.ISelect.TEACH_JOB);
        intent.putExtra("lit_class_type", classType);
        // The current pick, if any, is sent as "data" so the list can show it as selected.
        if (!TextUtils.isEmpty(job)) {
            intent.putExtra("data", job);
        }
        startActivityForResult(intent, CommonUI.REQUEST_CODE_TO_LIT_CLASS_SELECT_TYPE);
    }

    private void openSubjectSelect() {
        Intent intent = new Intent(this, LitClassTypeSelectActivity.class);
        intent.putExtra("type", LitClassUtils.ISelect.TEACH_SUB);
        intent.putExtra("lit_class_type", classType);
        // Same screen and request code as the job selector; only the "type" extra differs.
        if (!TextUtils.isEmpty(subject)) {
            intent.putExtra("data", subject);
        }
        startActivityForResult(intent, CommonUI.REQUEST_CODE_TO_LIT_CLASS_SELECT_TYPE);
    }

    private void setViewText(MonitorTextView textView, CharSequence s) {
        if (textView == null) {
            return;
        }
        // Null views are skipped, so this can be called before initViews has bound them.
        textView.setBTText(s);
    }

    @Override
    public String getPageName() {
        return "Teacher_Info";
    }

    private void logLitClassEvent(String event, String label, HashMap<String, String> arg) {
        // Events are tagged with the page name and id, so "Teacher_Info" from getPageName
        // identifies this screen.
        AliAnalytics.logLitClassV3(getPageNameWithId(), event, label, arg);
    }

    /**
     * True only when classType parses as an option whose content equals the localized kindergarten
     * string. Empty or unparsable JSON, or a different content, gives false.
     */
    private boolean isKindergartenType() {
        if (TextUtils.isEmpty(classType)) {
            return false;
        }
        LitClassOptionData optionData = null;
        try {
            optionData = GsonUtil.createGson().fromJson(classType, LitClassOptionData.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return optionData != null && !TextUtils.isEmpty(optionData.getContent()) &&
                optionData.getContent().equals(getResources().getString(R.string.str_lit_class_type_kindergarten));
    }
}
