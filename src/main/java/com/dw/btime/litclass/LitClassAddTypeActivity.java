/*
 * Provides a single-line text page used in one of five ways: editing a class's name, description
 * or school name on the server, returning a baby name or nickname to the caller, binding a
 * check-in card, or adding a custom class type, teacher job or teacher subject. onCreate reads the
 * intent extras first, then initViews picks the title, length tip and keyboard from them. A text
 * watcher caps the length and enables the save button, and onSaveClick dispatches on infoUpdate
 * and updateType. Server results arrive through the two message receivers, which close the page on
 * success.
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
import com.dw.btime.dto.litclass.LitClassOptionData;
import com.dw.btime.dto.litclass.LitClassType;
import com.dw.btime.dto.litclass.TeacherJob;
import com.dw.btime.dto.litclass.TeacherSubject;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.LitClassMgr;
import com.dw.btime.util.BTNetWorkUtils;
import com.dw.btime.util.Utils;
import com.dw.core.utils.BTMessageLooper;
import com.dw.core.utils.KeyBoardUtils;
import com.google.gson.Gson;

/**
 * 小课班更新页 && 添加小课班类型
 */
public class LitClassAddTypeActivity extends BaseActivity {
    /**
     * Option kind (CLASS_TYPE, TEACH_JOB or TEACH_SUB) used only in add mode; with the NONE
     * default no title is set and insertType stores nothing.
     */
    private int type ;
    /**
     * True selects edit mode driven by updateType; false selects add mode driven by type.
     */
    private boolean infoUpdate = false ;
    /**
     * Edit-mode code, judging by the titles: 0 class name, 1 description, 2 school name, 6 and 7
     * baby name, 8 nickname, 9 card binding.
     */
    private int updateType = -1 ;
    private long litClassId ;
    /**
     * Kept in step with onPause/onResume so the receivers show no error or tip while the page is
     * in the background.
     */
    private boolean paused ;
    private long studentId ;
    /**
     * Set on back key down so that onKeyUp finishes only for a back press whose down event reached
     * this activity.
     */
    private boolean backPressed = false;

    private MonitorEditText inputEdit;
    private MonitorTextView saveText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        paused = false;
        // Current value of the field being edited; it is only shown in edit mode.
        String inputData = getIntent().getStringExtra("data");
        type = getIntent().getIntExtra("type", LitClassUtils.ISelect.NONE);
        infoUpdate = getIntent().getBooleanExtra("lit_info_update", false);
        updateType = getIntent().getIntExtra("lit_update_type", -1);
        litClassId = getIntent().getLongExtra("id", 0);
        studentId = getIntent().getLongExtra("lit_class_student_id", 0);
        setContentView(R.layout.lit_class_add_type);
        initViews();

        // initViews has just assigned inputEdit and saveText, so this block must
        // stay after it or both views are still null.
        if(infoUpdate){
            if(!TextUtils.isEmpty(inputData)){
                inputEdit.setBTText(inputData);
                try{
                    // Puts the cursor after the prefilled text; a failure is only logged so the
                    // page still opens.
                    inputEdit.setSelection(inputData.length());
                } catch (Exception e){
                    e.printStackTrace();
                }
            }
            // The text watcher is already attached and fired on setBTText, enabling save, so this
            // disables it again until the user changes the text.
            saveText.setEnabled(false);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        paused = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        paused = false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consuming the down event and finishing on key up lets hideKeyboardAndFinish hide the
        // keyboard before the page closes.
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            backPressed = true ;
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK && backPressed) {
            hideKeyboardAndFinish();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        // Reply to updateClassField: closes the dialog it opened and leaves on success; network
        // errors show nothing here, other errors only while in the foreground.
        registerMessageReceiver("/litclass/class/info/update", new BTMessageLooper
                .OnMessageListener() {
            @Override
            public void onMessage(Message message) {
                hideBTWaittingDialog();
                if (isMessageOK(message)) {
                    hideKeyboardAndFinish();
                } else {
                    if (!paused &&
                            !BTNetWorkUtils.isNetworkError(message.arg1)) {
                        CommonUI.showError(LitClassAddTypeActivity.this,
                                getErrorInfo(message));
                    }
                }
            }
        });
        // Reply to bindCard: on success it refreshes the card list for the same class and student
        // before closing; unlike the class update reply, a network error gets a generic tip.
        registerMessageReceiver("/litclass/student/card/bind", new BTMessageLooper
                .OnMessageListener() {
            @Override
            public void onMessage(Message message) {
                hideWaitDialog();
                if (isMessageOK(message)) {
                    BTEngine.singleton().getLitClassMgr().requestCardInfos(
                            litClassId,
                            studentId
                    );
                    hideKeyboard(inputEdit);
                    finish();
                } else {
                    if (!paused) {
                        if (!BTNetWorkUtils.isNetworkError(message.arg1)) {
                            CommonUI.showError(LitClassAddTypeActivity.this, getErrorInfo(message));
                        } else {
                            CommonUI.showTipInfo(LitClassAddTypeActivity.this, R.string.str_net_not_avaliable);
                        }
                    }
                }
            }
        });
    }

    /**
     * Reads infoUpdate, updateType and type, so it must run after onCreate has taken them from the
     * intent; codes 6 and 7 share one title.
     */
    private void initViews() {
        TitleBarV1 mTitlebar = findViewById(R.id.title_bar);
        if(infoUpdate){
            if(updateType == 0){
                mTitlebar.setTitleText(R.string.str_lit_edit_class_name);
            } else if(updateType == 1) {
                mTitlebar.setTitleText(R.string.str_lit_edit_class_des);
            } else if(updateType == 2){
                mTitlebar.setTitleText(R.string.str_lit_edit_school_name);
            } else if(updateType == 6){
                mTitlebar.setTitleText(R.string.str_lit_class_edit_baby_name);
            } else if(updateType == 7){
                mTitlebar.setTitleText(R.string.str_lit_class_edit_baby_name);
            } else if(updateType == 8){
                mTitlebar.setTitleText(R.string.str_lit_class_edit_qin_nickname);
            } else if(updateType == 9) {
                mTitlebar.setTitleText(R.string.str_lit_check_in_bind_card_title);
            }
        } else {
            if(type == LitClassUtils.ISelect.CLASS_TYPE){
                mTitlebar.setTitleText(R.string.str_lit_class_type_add);
            } else if(type == LitClassUtils.ISelect.TEACH_JOB){
                mTitlebar.setTitleText(R.string.str_lit_class_teacher_job_add);
            } else if(type == LitClassUtils.ISelect.TEACH_SUB){
                mTitlebar.setTitleText(R.string.str_lit_class_teacher_sub_add);
            }
        }
        mTitlebar.setOnLeftItemClickListener(new TitleBarV1.OnLeftItemClickListener() {
            @Override
            public void onLeftItemClick(View v) {
                hideKeyboardAndFinish();
            }
        });
        inputEdit = findViewById(R.id.custom_et);
        setupTextWatcher(inputEdit);
        saveText = findViewById(R.id.save_tv);
        saveText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSaveClick();
            }
        });

        MonitorTextView lengthTv = findViewById(R.id.input_tip);
        // The tip shows the same limit the text watcher enforces, 10 or 20 from getMaxTextLength.
        String typeText = getResources().getString(R.string.str_lit_class_add_type_tip, getMaxTextLength());
        lengthTv.setText(typeText);
        // 9: bind check-in card, numeric input without length tip
        if(updateType == 9) {
            lengthTv.setVisibility(View.INVISIBLE);
            saveText.setText(R.string.str_lit_check_in_bind);
            // Card numbers are typed on a numeric keyboard, and the watcher skips the length cap
            // for this code.
            inputEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
            inputEdit.setHint(R.string.str_lit_check_in_bind_card_hint);
        } else {
            saveText.setText(R.string.str_save);
            lengthTv.setVisibility(View.VISIBLE);
        }
    }

    private void hideKeyboardAndFinish() {
        hideKeyboard(inputEdit);
        finish();
    }

    /**
     * Empty input does nothing. Codes 6, 7 and 8 return the trimmed text, 9 binds a card, any
     * other edit code goes to the server, and add mode stores a new option.
     */
    private void onSaveClick(){
        hideKeyboard(inputEdit);
        String content = null;
        if(inputEdit != null){
            content = inputEdit.getText().toString();
        }
        if(!TextUtils.isEmpty(content)){
            String trimStr = content.trim();
            if(infoUpdate) {
                // 6, 7, 8: value is handed back to the caller
                if(updateType == 6
                        || updateType == 7
                        || updateType == 8){
                    Intent intent = new Intent();
                    intent.putExtra("data", trimStr);
                    setResult(RESULT_OK, intent);
                    finish();
                } else if(updateType == 9){
                    bindCard(trimStr);
                } else {
                    updateClassField(trimStr);
                }
            } else {
                saveNewOption(trimStr);
            }
        }
    }

    /**
     * Logs under the page name "LitClass_Bind_Card" from getPageName, then waits for the
     * "/litclass/student/card/bind" reply, which hides the dialog.
     */
    private void bindCard(String cmd) {
        logLitClassEvent("Bind_Card", null);
        showWaitDialog();
        BTEngine.singleton().getLitClassMgr().requestBindCard(cmd, studentId, litClassId);
    }

    /**
     * Looks up an existing option with the same text and kind. If none is found it stores the
     * option locally and returns it in "data"; otherwise it shows the duplicate tip for that kind
     * and the page stays open.
     */
    private void saveNewOption(String option) {
        LitClassOptionData optionData = null ;
        optionData = BTEngine.singleton().getLitClassMgr().query(option, type);
        if(optionData == null){
            optionData = new LitClassOptionData();
            optionData.setContent(option);
            optionData.setServerDefinate(2);
            insertType(option);
            Intent intent = new Intent();
            intent.putExtra("data", option);
            setResult(RESULT_OK, intent);
            finish();
        } else {
            if(type == LitClassUtils.ISelect.CLASS_TYPE){
                CommonUI.showTipInfo(LitClassAddTypeActivity.this, R.string.str_lit_class_add_type_duplicate_tip);
            } else if (type == LitClassUtils.ISelect.TEACH_JOB){
                CommonUI.showTipInfo(LitClassAddTypeActivity.this, R.string.str_lit_class_add_job_duplicate_tip);
            } else if (type == LitClassUtils.ISelect.TEACH_SUB){
                CommonUI.showTipInfo(LitClassAddTypeActivity.this, R.string.str_lit_class_add_sub_duplicate_tip);
            }
        }
    }

    /**
     * Does nothing, not even show a dialog, when the class is not cached under litClassId. The
     * class is serialized and parsed back with Gson so the setters change a new object, not the
     * one getLitClass returned. Only codes 0, 1 and 2 change a field; updateType is passed on with
     * the request.
     */
    private void updateClassField(String field) {
        LitClassMgr litClassMgr = BTEngine.singleton().getLitClassMgr();
        LitClass litClass = litClassMgr.getLitClass(litClassId);
        if(litClass == null){
            return;
        }
        LitClass bindClass = null;
        Gson gson = GsonUtil.createGson();
        String classStr = gson.toJson(litClass);
        try{
            bindClass = gson.fromJson(classStr, LitClass.class);
        } catch (Exception e){
            e.printStackTrace();
        }
        if(bindClass != null){
            if(updateType == 0){
                bindClass.setName(field);
            } else if(updateType == 1){
                bindClass.setDes(field);
            } else if(updateType == 2){
                bindClass.setSchoolName(field);
            }
            showBTWaittingDialog();
            litClassMgr.requestUpdateLitClass(bindClass, updateType);
        }
    }

    /**
     * Each of the three kinds is built with the text and serverDefinate 2, the same value
     * saveNewOption sets on its option object, and inserted through its own LitClassMgr method.
     */
    private void insertType(String option) {
        LitClassMgr litClassMgr = BTEngine.singleton().getLitClassMgr();
        Integer serverDefinate = 2;

        if(type == LitClassUtils.ISelect.CLASS_TYPE){
            LitClassType litClassType = new LitClassType();
            litClassType.setContent(option);
            litClassType.setServerDefinate(serverDefinate);
            litClassMgr.insertLitClassType(litClassType);
        } else if(type == LitClassUtils.ISelect.TEACH_JOB){
            TeacherJob teacherJob = new TeacherJob();
            teacherJob.setContent(option);
            teacherJob.setServerDefinate(serverDefinate);
            litClassMgr.insertLitTeachJob(teacherJob);
        } else if(type == LitClassUtils.ISelect.TEACH_SUB){
            TeacherSubject teacherSubject = new TeacherSubject();
            teacherSubject.setContent(option);
            teacherSubject.setServerDefinate(serverDefinate);
            litClassMgr.insertLitTeachSub(teacherSubject);
        }
    }

    private void setupTextWatcher(final MonitorEditText editText){
        if(editText == null){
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
                // Over the limit, the cursor position, limit and text go to
                // Utils.afterBeyondMaxText, whose result replaces the text. setText runs this
                // watcher again, but it re-enters this branch only if the result is still too
                // long.
                if(updateType != 9 && s.length() > getMaxTextLength()) {
                    int selectionStart = editText.getSelectionStart();
                    String textAfterBeyond = Utils.afterBeyondMaxText(selectionStart, getMaxTextLength(), s.toString());
                    editText.setText(textAfterBeyond);
                    editText.setSelection(textAfterBeyond.length());
                    CommonUI.showTipInfo(LitClassAddTypeActivity.this, R.string.str_comment_text_count_limit);
                }
                // Save stays disabled for whitespace-only text, so onSaveClick normally sees
                // non-blank content once the user has typed.
                saveText.setEnabled(s.toString().trim().length() > 0);
            }
        });
    }

    // names and nicknames are limited to 10 characters, everything else to 20
    private int getMaxTextLength(){
        // In add mode the limit is 20 whatever the type. For example, updateType 1 (description)
        // gives 20, while 2 (school name) gives 10 like the name codes.
        if(infoUpdate && (updateType == 0
            ||updateType == 8
            ||updateType == 7
            ||updateType == 6
                || updateType == 2)){
            return 10;
        }
        return 20;
    }

    private void hideKeyboard(MonitorEditText editText){
        KeyBoardUtils.hideSoftKeyBoard(editText);
    }

    @Override
    public String getPageName() {
        // Card binding reports its own page name. logLitClassEvent reads it through getPageNameWithId.
        if(infoUpdate && updateType == 9) {
            // Only card binding overrides the page name; every other mode keeps the inherited one.
            return "LitClass_Bind_Card";
        }
        return super.getPageName();
    }

    private void logLitClassEvent(String key, String arg) {
        // The class id goes into the extra info as a string; 0 is sent when the intent had no
        // "id".
        AliAnalytics.logLitClassV3(getPageNameWithId(), key, arg, AliAnalytics.getLitClassExtInfo(String.valueOf(litClassId), null));
    }
}
