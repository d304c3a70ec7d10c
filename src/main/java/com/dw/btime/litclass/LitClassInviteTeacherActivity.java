/*
 * Collects a teacher's phone number, name, job and, except for kindergarten classes, subjects,
 * then sends an invite for the class whose id arrives in the "id" extra. Job and subject choices
 * are made in LitClassTypeSelectActivity and come back through onActivityResult as JSON. That JSON
 * is kept in jobData and subData, and its content labels are shown in the rows. The invite button
 * validates the form, checks the phone format, shows a waiting dialog and asks the class manager
 * to send the invite. The registered message listener then hides the dialog and, on success,
 * refreshes the member list and opens the result screen, whose OK result also closes this page. A
 * touch outside the form views hides the keyboard and clears focus.
 */
package com.dw.btime.litclass;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.dw.btime.CommonUI;
import com.dw.btime.R;
import com.dw.btime.base_library.utils.GsonUtil;
import com.dw.btime.base_library.utils.RegexUtils;
import com.dw.btime.base_library.view.MonitorEditText;
import com.dw.btime.base_library.view.TitleBarV1;
import com.dw.btime.base_library.view.text.MonitorTextView;
import com.dw.btime.config.life.BaseActivity;
import com.dw.btime.dto.litclass.LitClass;
import com.dw.btime.dto.litclass.LitClassOptionData;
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
import java.util.List;

public class LitClassInviteTeacherActivity extends BaseActivity {
    private TitleBarV1 titleBar;
    private MonitorEditText phoneEdit;
    private MonitorEditText nameEdit;
    private View jobView;
    private MonitorTextView jobText;
    private View subView;
    private MonitorTextView subText;
    private MonitorTextView inviteBtn;

    /**
     * Class id from the "id" extra, 0 when absent; every class manager lookup and the invite
     * request use it.
     */
    private long litClassId;
    /**
     * Raw JSON of the chosen job option. It is passed back to the selector as the current choice
     * and set as the Teacher's job.
     */
    private String jobData;
    /**
     * Raw JSON list of the chosen subjects; null until a non-empty selection arrives, and set back
     * to null when the selector reports a cleared choice.
     */
    private String subData;
    /**
     * True between onPause and onResume; the invite reply listener checks it so error messages are
     * not shown while the screen is in the background.
     */
    private boolean paused;
    
    /**
     * Hides the subject row and drops the subject check in validateInput.
     */
    private boolean isKindergarten;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        paused = false;
        Intent intent = getIntent();
        litClassId = intent.getLongExtra("id", 0L);
        // Must run before initViews, which reads isKindergarten to hide subView.
        isKindergarten = isKindergartenClass();
        
        setContentView(R.layout.lit_class_invite_teacher);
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
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only the down event is inspected; the rest of a gesture is dispatched normally.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            boolean isInRange = false;
            if(BTViewUtils.isTouchInView(ev, titleBar)
                    || BTViewUtils.isTouchInView(ev, inviteBtn)
                    || BTViewUtils.isTouchInView(ev, jobView)
                    || BTViewUtils.isTouchInView(ev, subView)
                    || BTViewUtils.isTouchInView(ev, phoneEdit)
                    || BTViewUtils.isTouchInView(ev, nameEdit)) {
                isInRange = true;
            }
            
            // A down outside every listed view is consumed here: the keyboard is hidden, edit
            // focus is cleared, and the view under the finger never receives the touch.
            if (!isInRange) {
                hideKeyboard(phoneEdit);
                clearEditFocus();
                return true;
            } else {
                return super.dispatchTouchEvent(ev);
            }
        } else {
            return super.dispatchTouchEvent(ev);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results that are not OK from either child screen are ignored, so the current selections
        // stay as they are.
        if (RESULT_OK != resultCode) {
            return;
        }
        
        if (requestCode == CommonUI.REQUEST_CODE_TO_LIT_CLASS_SELECT_TYPE) {
            handleSelectResult(data);
        } else if (requestCode == CommonUI.REQUEST_CODE_TO_LIT_CLASS_INVITE_RESULT) {
            hideKeyboard(phoneEdit);
            finish();
        }
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        // Handles the reply to requestTeacherInviteTeacher. The waiting dialog shown by
        // submitInvite is hidden whatever the outcome.
        registerMessageReceiver("/litclass/teacher/invite/teacher/info/create",
                new BTMessageLooper.OnMessageListener() {
                    @Override
                    public void onMessage(Message msg) {
                        hideBTWaittingDialog();
                        if (isMessageOK(msg)) {
                            openInviteResult();
                        } else {
                            if (!paused) {
                                // Network errors get no message here; other failures show the
                                // error text taken from the message.
                                if (!BTNetWorkUtils.isNetworkError(msg.arg1)) {
                                    String error = getErrorInfo(msg);
                                    CommonUI.showError(LitClassInviteTeacherActivity.this, error);
                                }
                            }
                        }
                    }
                });
    }

    private void openInviteResult() {
        // Refreshes the members so the new teacher can appear. Phone and name are read again from
        // the edits, so they reflect the fields at reply time.
        BTEngine.singleton().getLitClassMgr().refreshMemberList(litClassId);

        String phone = phoneEdit.getText().toString().trim();
        String name = nameEdit.getText().toString().trim();
        Intent intent = new Intent(this, LitClassInviteResultActivity.class);
        intent.putExtra("lit_class_phone", phone);
        intent.putExtra("lit_class_name", name);
        intent.putExtra("lit_class_id", litClassId);
        startActivityForResult(intent, CommonUI.REQUEST_CODE_TO_LIT_CLASS_INVITE_RESULT);
    }

    /**
     * Applies a selector result according to its "type" extra; any other type changes nothing.
     */
    private void handleSelectResult(Intent data) {
        if (data == null) {
            return;
        }
        String json = data.getStringExtra("data");
        boolean changed = data.getBooleanExtra("lit_data_changed", false);
        boolean removed = data.getBooleanExtra("lit_data_removed", false);
        int type = data.getIntExtra("type", LitClassUtils.ISelect.NONE);
        Gson gson = GsonUtil.createGson();
        if (type == LitClassUtils.ISelect.TEACH_JOB) {
            // A removed job clears both the stored JSON and the shown label.
            if (removed) {
                jobData = null;
                setTextSafe(jobText, "");
            } else {
                // With no JSON, or JSON that fails to parse or has no content, the previous job
                // stays.
                if (!TextUtils.isEmpty(json)) {
                    LitClassOptionData classOptionData = null;
                    try {
                        classOptionData = gson.fromJson(json, LitClassOptionData.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (classOptionData != null) {
                        String content = classOptionData.getContent();
                        if (!TextUtils.isEmpty(content)) {
                            // The raw JSON is stored, not only the label, so it can be sent back
                            // to the selector and in the invite.
                            jobData = json;
                            setTextSafe(jobText, content);
                        }
                    }
                }
            }
        } else if (type == LitClassUtils.ISelect.TEACH_SUB) {
            if (!TextUtils.isEmpty(json)) {
                List<LitClassOptionData> list = null;
                // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
                // LitClassOptionData items and not plain maps.
                Type listType = new TypeToken<List<LitClassOptionData>>() {}.getType();
                try {
                    list = gson.fromJson(json, listType);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (list != null ) {
                    StringBuilder sb = new StringBuilder();
                    // Null entries and entries without content are skipped, and the rest are
                    // joined with the ideographic comma; for example, contents "Math", null and
                    // "Art" give "Math、Art".
                    for (LitClassOptionData optionData : list) {
                        if (optionData == null || TextUtils.isEmpty(optionData.getContent())) {
                            continue;
                        }
                        if (sb.length() > 0) {
                            sb.append("\u3001");
                        }
                        sb.append(optionData.getContent());
                    }
                    // If every entry was skipped, the previous subjects and their label stay.
                    if (!TextUtils.isEmpty(sb)) {
                        subData = json;
                        setTextSafe(subText, sb);
                    }
                }
            } else {
                // Empty JSON clears the subjects only when the selector reports a change.
                if (changed) {
                    subData = null;
                    setTextSafe(subText, "");
                }
            }
        }
    }

    /**
     * Returns 0 when the form is complete. Otherwise it returns the first gap in this order: -1
     * name, -2 phone, -3 job, -4 subjects, with subjects checked only for non-kindergarten
     * classes. Job and subjects are judged by the shown text, not by jobData or subData.
     */
    private int validateInput() {
        if (nameEdit == null || TextUtils.isEmpty(nameEdit.getText().toString().trim())) {
            return -1;
        }
        if (phoneEdit == null || TextUtils.isEmpty(phoneEdit.getText().toString().trim())) {
            return -2;
        }
        if (jobText == null || TextUtils.isEmpty(jobText.getText().toString().trim())) {
            return -3;
        }
        if (!isKindergarten) {
            if (subText == null || TextUtils.isEmpty(subText.getText().toString().trim())) {
                return -4;
            }
        }
        return 0;
    }

    private void setTextSafe(MonitorTextView view, CharSequence text) {
        if (view == null) {
            return;
        }
        view.setBTText(text);
    }

    private void initViews() {
        titleBar = (TitleBarV1) findViewById(R.id.title_bar);
        titleBar.setTitleText(R.string.str_lit_class_invite_teacher);
        titleBar.setOnLeftItemClickListener(new TitleBarV1.OnLeftItemClickListener() {
            @Override
            public void onLeftItemClick(View v) {
                exitPage();
            }
        });

        // The phone and name rows share one row layout, so their views are looked up by the same
        // ids inside each row.
        View view = findViewById(R.id.phone_view);
        MonitorTextView textView = (MonitorTextView) view.findViewById(R.id.title_tv);
        textView.setText(R.string.str_lit_class_invite_teacher_phone_title);
        phoneEdit = (MonitorEditText) view.findViewById(R.id.name_et);
        phoneEdit.setHint(R.string.str_lit_class_invite_teacher_phone_hint);
        phoneEdit.setInputType(InputType.TYPE_CLASS_PHONE);
        bindEditTouch(phoneEdit);
        limitTextLength(phoneEdit);
        phoneEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard's next action moves focus from phone to name and shows the name
                // cursor; other actions fall through to the default handling.
                if (actionId == EditorInfo.IME_ACTION_NEXT && nameEdit != null) {
                    nameEdit.setCursorVisible(true);
                    nameEdit.requestFocus();
                    return true;
                }
                return false;
            }
        });

        view = findViewById(R.id.name_view);
        textView = (MonitorTextView) view.findViewById(R.id.title_tv);
        textView.setText(R.string.str_lit_class_invite_teacher_name_title);
        nameEdit = (MonitorEditText) view.findViewById(R.id.name_et);
        nameEdit.setHint(R.string.str_lit_class_invite_teacher_name_hint);
        bindEditTouch(nameEdit);
        limitTextLength(nameEdit);

        jobView = findViewById(R.id.job_view);
        jobView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectJob();
            }
        });
        textView = (MonitorTextView) jobView.findViewById(R.id.title_tv);
        textView.setText(R.string.str_lit_class_invite_teacher_job_title);
        jobText = (MonitorTextView) jobView.findViewById(R.id.name_tv);
        jobText.setHint(R.string.str_lit_class_invite_teacher_job_hint);
        
        subView = findViewById(R.id.sub_view);
        subView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectSub();
            }
        });
        textView = (MonitorTextView) subView.findViewById(R.id.title_tv);
        textView.setText(R.string.str_lit_class_teacher_sub);
        subText = (MonitorTextView) subView.findViewById(R.id.name_tv);
        subText.setHint(R.string.str_lit_class_invite_teacher_sub_hint);
        
        // Kindergarten classes never show the subject row, so subData stays null for them.
        if (isKindergarten) {
            subView.setVisibility(View.GONE);
        }
        
        inviteBtn = (MonitorTextView) findViewById(R.id.invite_btn);
        inviteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int ret = validateInput();
                // Only a complete form reaches submitInvite; otherwise the code picks a prompt,
                // and an unknown code shows nothing.
                if(ret == 0) {
                    submitInvite();
                } else {
                    String str = null;
                    switch (ret) {
                        case -1:
                            str = getString(R.string.str_please_input_name);
                            break;
                        case -2:
                            str = getString(R.string.str_please_input_phone_num);
                            break;
                        case -3:
                            str = getString(R.string.str_please_select_job);
                            break;
                        case -4:
                            str = getString(R.string.str_please_select_sub_job);
                            break;
                        default:
                            break;
                    }
                    if (!TextUtils.isEmpty(str)) {
                        CommonUI.showError(LitClassInviteTeacherActivity.this, str);
                    }
                }
            }
        });
    }

    private void submitInvite() {
        String phone = phoneEdit.getText().toString().trim();
        String name = nameEdit.getText().toString().trim();
        // The phone format is checked only here, after validateInput. A bad number shows a tip,
        // and no request or dialog follows.
        if (!RegexUtils.isValidPhoneNum(phone)) {
            CommonUI.showTipInfo(LitClassInviteTeacherActivity.this, R.string.err_phone_number_invaild);
            return;
        }
        Teacher teacher = new Teacher();
        // subData is null when no subjects were chosen, which is always the case for kindergarten
        // classes.
        teacher.setSubject(subData);
        teacher.setJob(jobData);
        teacher.setName(name);
        // The dialog stays up until the invite message listener receives a reply.
        showBTWaittingDialog();
        BTEngine.singleton().getLitClassMgr().requestTeacherInviteTeacher(phone, litClassId, teacher);
    }

    private void exitPage() {
        hideKeyboard(phoneEdit);
        finish();
    }

    private void bindEditTouch(final MonitorEditText editText) {
        if (editText == null) {
            return;
        }
        editText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // Shows the cursor and takes focus on a touch; returning false still lets the
                    // edit handle the touch itself.
                    if (v.equals(editText)) {
                        editText.setCursorVisible(true);
                        editText.requestFocus();
                    }
                }
                return false;
            }
        });
    }

    private void limitTextLength(final MonitorEditText editText) {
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
                // Only the name field is limited, to 10 characters; the phone field's limit is
                // Integer.MAX_VALUE, so it never triggers.
                int maxCount = Integer.MAX_VALUE;
                if (editText.equals(nameEdit)) {
                    maxCount = 10;
                }
                if (s.length() > maxCount) {
                    int num = maxCount;
                    // Replaces the text with Utils.afterBeyondMaxText's result for the cursor
                    // position and limit, then moves the cursor to the end of that text.
                    String ns = Utils.afterBeyondMaxText(editText.getSelectionStart(), num, s.toString());
                    editText.setText(ns);
                    editText.setSelection(ns.length());
                    CommonUI.showTipInfo(LitClassInviteTeacherActivity.this, R.string.str_comment_text_count_limit);
                }
            }
        });
    }

    /**
     * Every caller passes phoneEdit, and hiding the keyboard works from that view whichever edit
     * has focus.
     */
    private void hideKeyboard(MonitorEditText view) {
        KeyBoardUtils.hideSoftKeyBoard(view);
    }

    private void clearEditFocus() {
        // If either edit is not yet bound, no focus is cleared.
        if (nameEdit == null || phoneEdit == null) {
            return;
        }
        if (nameEdit.hasFocus()) {
            nameEdit.clearFocus();
        }
        if (phoneEdit.hasFocus()) {
            phoneEdit.clearFocus();
        }
    }

    /**
     * Opens the selector in job mode. It passes the current job JSON so it is preselected, and the
     * class type when the class is cached; the answer arrives in handleSelectResult.
     */
    private void selectJob() {
        Intent intent = new Intent(this, LitClassTypeSelectActivity.class);
        intent.putExtra("type", LitClassUtils.ISelect.TEACH_JOB);
        if (!TextUtils.isEmpty(jobData)) {
            intent.putExtra("data", jobData);
        }
        LitClass cls = BTEngine.singleton().getLitClassMgr().getLitClass(litClassId);
        if (cls != null) {
            intent.putExtra("lit_class_type", cls.getLitClassType());
        }
        startActivityForResult(intent, CommonUI.REQUEST_CODE_TO_LIT_CLASS_SELECT_TYPE);
    }
    
    /**
     * Same as selectJob but in subject mode, with the current subject list JSON as the
     * preselection.
     */
    private void selectSub() {
        Intent intent = new Intent(this, LitClassTypeSelectActivity.class);
        intent.putExtra("type", LitClassUtils.ISelect.TEACH_SUB);
        if (!TextUtils.isEmpty(subData)) {
            intent.putExtra("data", subData);
        }
        LitClass cls = BTEngine.singleton().getLitClassMgr().getLitClass(litClassId);
        if (cls != null) {
            intent.putExtra("lit_class_type", cls.getLitClassType());
        }
        startActivityForResult(intent, CommonUI.REQUEST_CODE_TO_LIT_CLASS_SELECT_TYPE);
    }
    
    /**
     * A class counts as kindergarten when its type JSON parses to an option whose content equals
     * the localized kindergarten string. It is false when the class is not cached, its type is
     * empty, or parsing fails.
     */
    private boolean isKindergartenClass() {
        boolean isKindergarten = false;
        LitClass class_ = BTEngine.singleton().getLitClassMgr().getLitClass(litClassId);
        if (class_ != null && !TextUtils.isEmpty(class_.getLitClassType())) {
            LitClassOptionData optionData = null;
            try {
                optionData = GsonUtil.createGson().fromJson(class_.getLitClassType(), LitClassOptionData.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (optionData != null
                    && !TextUtils.isEmpty(optionData.getContent())) {
                String kindergartenType = getResources().getString(R.string.str_lit_class_type_kindergarten);
                isKindergarten = optionData.getContent().equals(kindergartenType);
            }
        }
        
        return isKindergarten;
    }
}
