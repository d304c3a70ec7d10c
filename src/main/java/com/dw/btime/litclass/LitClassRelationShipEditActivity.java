/*
 * Lets a class member edit their own record: a teacher's name, job and subject, or a parent's
 * relationship title and nickname. onCreate reads the class, member and student ids from the
 * intent, loads the cached Teacher or Parent from LitClassMgr, fills the rows and sets the save
 * button's state. Each row opens a child screen, and onActivityResult writes the returned values
 * into the text fields and JSON strings and sets dataChanged. Saving sends an edited Gson copy of
 * the cached record to the manager behind a wait dialog; the message receivers close the page on
 * success or show the error, and with no changes save just finishes.
 */
package com.dw.btime.litclass;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.dw.btime.CommonUI;
import com.dw.btime.R;
import com.dw.btime.RelativeCodeList;
import com.dw.btime.base_library.utils.GsonUtil;
import com.dw.btime.base_library.view.TitleBarV1;
import com.dw.btime.base_library.view.text.MonitorTextView;
import com.dw.btime.config.life.BaseActivity;
import com.dw.btime.config.utils.ConfigUtils;
import com.dw.btime.dto.litclass.LitClass;
import com.dw.btime.dto.litclass.LitClassOptionData;
import com.dw.btime.dto.litclass.Parent;
import com.dw.btime.dto.litclass.Teacher;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.LitClassMgr;
import com.dw.btime.util.BTNetWorkUtils;
import com.dw.btime.util.Utils;
import com.dw.core.utils.BTMessageLooper;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

public class LitClassRelationShipEditActivity extends BaseActivity{
    private MonitorTextView nameValueView;
    private MonitorTextView jobValueView;
    private MonitorTextView subjectValueView;
    private MonitorTextView saveButton;
    private MonitorTextView nickTipView;
    private long litClassId;
    private long memberId;
    private boolean isTeacher = false;
    private Teacher teacher;
    private Parent parent;
    /**
     * For a teacher this is the name; for a parent it is the relationship title shown in the name
     * row.
     */
    private String nameText;
    /**
     * JSON of a single LitClassOptionData; the job row shows only its content, while this raw
     * string is what gets saved.
     */
    private String jobData;
    /**
     * JSON of a list of LitClassOptionData; the subject row shows their contents joined, and this
     * raw string is what gets saved.
     */
    private String subjectData;
    /**
     * Parent nickname, shown in the second (job) row, which parents use for the nickname.
     */
    private String nickNameText;
    private long studentId;
    /**
     * Relationship code of a parent; 1000 marks a custom title held in nameText, and it stays 0
     * when the parent has none.
     */
    private int relationship;
    private boolean customRelationName;
    /**
     * Set by any OK result from a child screen, even one that leaves the values equal; saveChanges
     * sends a request only when it is true.
     */
    private boolean dataChanged;
    private boolean isKindergarten;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Missing extras default to 0 or false, and the manager lookups below then decide whether
        // the page can open.
        litClassId = getIntent().getLongExtra("lit_class_id", 0);
        memberId = getIntent().getLongExtra("id", 0);
        studentId = getIntent().getLongExtra("lit_class_student_id", 0);
        isTeacher = getIntent().getBooleanExtra("lit_class_is_teacher", false);
        isKindergarten = getIntent().getBooleanExtra("lit_class_is_kindergarten", false);
        LitClassMgr litClassMgr = BTEngine.singleton().getLitClassMgr();
        // Both records are looked up, but only the one matching isTeacher must exist; otherwise
        // the page closes before any layout is set.
        teacher = litClassMgr.getTeacher(litClassId, memberId);
        parent = litClassMgr.getParent(litClassId, memberId);
        if(isTeacher && teacher == null){
            finish();
            return;
        }else if(!isTeacher && parent == null){
            finish();
            return;
        }
        setContentView(R.layout.lit_class_relationship_edit);
        initViews();
        // Binding must come before updateSaveButton, because the save button's enabled state is
        // read from the texts these calls fill.
        if(isTeacher){
            bindTeacherInfo();
        }else{
            bindParentInfo();
        }
        updateSaveButton();
    }

    private void initViews() {
        TitleBarV1 titleBar = (TitleBarV1) findViewById(R.id.title_bar);
        titleBar.setTitleText(isTeacher ? R.string.str_lit_class_edit_teacher_info : R.string.str_lit_class_edit_qin_info);
        titleBar.setOnLeftItemClickListener(new TitleBarV1.OnLeftItemClickListener(){

            @Override
            public void onLeftItemClick(View v) {
                closePage();
            }

        });
        View nameView = findViewById(R.id.name_view);
        // The first row is a free-text name for a teacher, but a pick from RelativeCodeList for a
        // parent.
        nameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(isTeacher){
                    openTextEditor();
                }else{
                    Intent intent = new Intent(LitClassRelationShipEditActivity.this, RelativeCodeList.class);
                    startActivityForResult(intent, CommonUI.REQUEST_CODE_TO_RELATIVE_CODE_LIST);
                }
            }
        });
        MonitorTextView textView = (MonitorTextView) nameView.findViewById(R.id.title_tv);
        textView.setText(isTeacher ? R.string.str_lit_class_baby_info_name : R.string.str_lit_class_baby_relationship);
        nameValueView = (MonitorTextView) nameView.findViewById(R.id.value_tv);
        View jobView = findViewById(R.id.job_view);
        // The second row is reused: a teacher picks a job, while a parent types a nickname in the
        // text editor.
        jobView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(isTeacher){
                    openJobSelector();
                }else{
                    openTextEditor();
                }
            }
        });
        textView = (MonitorTextView) jobView.findViewById(R.id.title_tv);
        textView.setText(isTeacher ? R.string.str_lit_class_teacher_job : R.string.str_lit_class_qin_nickname);
        jobValueView = (MonitorTextView) jobView.findViewById(R.id.value_tv);

        View subjectView = findViewById(R.id.sub_view);
        subjectView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openSubjectSelector();
            }
        });
        textView = (MonitorTextView) subjectView.findViewById(R.id.title_tv);
        textView.setText(R.string.str_lit_class_teacher_sub);
        subjectValueView = (MonitorTextView) subjectView.findViewById(R.id.value_tv);
        // The subject row exists only for teachers outside kindergarten classes, matching
        // updateSaveButton, which counts the subject as filled for kindergarten.
        if(isTeacher && !isKindergarten) {
            subjectView.setVisibility(View.VISIBLE);
        } else {
            subjectView.setVisibility(View.GONE);
        }
        nickTipView = (MonitorTextView) findViewById(R.id.nick_tip);
        // INVISIBLE rather than GONE keeps the tip's space in the layout for teachers.
        nickTipView.setVisibility(isTeacher ? View.INVISIBLE : View.VISIBLE);
        saveButton = (MonitorTextView) findViewById(R.id.save_btn);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveChanges();
            }
        });
    }

    /**
     * Opens the shared text editor in update mode with type 7 for a teacher name or 8 for a parent
     * nickname, passing the current value when non-empty; the result arrives under
     * REQUEST_CODE_TO_LIT_CLASS_ADD_TYPE.
     */
    private void openTextEditor() {
        Intent intent = new Intent(this, LitClassAddTypeActivity.class);
        intent.putExtra("lit_info_update", true);
        intent.putExtra("lit_update_type", isTeacher ? 7 : 8);
        if(isTeacher){
            if(!TextUtils.isEmpty(nameText)){
                intent.putExtra("data", nameText);
            }
        }else{
            if(!TextUtils.isEmpty(nickNameText)){
                intent.putExtra("data", nickNameText);
            }
        }
        startActivityForResult(intent, CommonUI.REQUEST_CODE_TO_LIT_CLASS_ADD_TYPE);
    }

    /**
     * Enables save from the text shown in the rows, trimmed, not from the stored fields; for
     * example a name row holding only spaces disables it.
     */
    private void updateSaveButton(){
        if(saveButton == null){
            return;
        }
        boolean valueOn = true;
        if(nameValueView != null){
            valueOn = !TextUtils.isEmpty(nameValueView.getText().toString().trim());
        }else{
            valueOn = false;
        }

        // A teacher needs a name, a job and, outside kindergarten classes, a subject. A parent
        // needs only a relationship title.
        if(isTeacher){
            boolean isValued = false;
            if(jobValueView != null){
                isValued = !TextUtils.isEmpty(jobValueView.getText().toString().trim());
            }
            boolean subjectOn = false;
            if(isKindergarten){
                subjectOn = true;
            }else if(subjectValueView != null){
                subjectOn = !TextUtils.isEmpty(subjectValueView.getText().toString().trim());
            }else{
                subjectOn = false;
            }
            saveButton.setEnabled(valueOn && isValued && subjectOn);
        }else{
            saveButton.setEnabled(valueOn);
        }
    }

    private void saveChanges() {
        if(dataChanged){//数据发生变化才需要操作
            if(isTeacher){
                // A copy is edited so the cached teacher stays unchanged until the server reply
                // arrives; if copying fails nothing is sent and the page stays open.
                Teacher resource = cloneTeacher();
                if(resource != null){
                    resource.setName(nameText);
                    resource.setJob(jobData);
                    resource.setSubject(subjectData);
                    showBTWaittingDialog();
                    LitClassMgr litClassMgr = BTEngine.singleton().getLitClassMgr();
                    litClassMgr.requestUpdateTeacher(resource, litClassId);
                }
            }else{
                Parent clone = cloneParent();
                if(clone != null){
                    // rsName is sent only for a custom title; for a known relationship it is
                    // cleared so the code alone names it.
                    clone.setRsName(customRelationName ? nameText : null);
                    clone.setRelationShip(relationship);
                    clone.setNickName(nickNameText);
                    showBTWaittingDialog();
                    LitClassMgr litClassMgr = BTEngine.singleton().getLitClassMgr();
                    litClassMgr.requestUpdateQin(clone, studentId, litClassId);
                }
            }
        }else{
            finish();
        }
    }

    /**
     * Copies through a Gson serialize and parse round trip, giving a new object; returns null when
     * there is no teacher, the JSON is empty or parsing throws.
     */
    private Teacher cloneTeacher(){
        if(teacher == null){
            return null;
        }
        Gson gson = GsonUtil.createGson();
        String json = gson.toJson(teacher);
        if(!TextUtils.isEmpty(json)){
            Teacher t = null;
            try {
                t = gson.fromJson(json, Teacher.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return t;
        }
        return null;
    }

    /**
     * Same round-trip copy as cloneTeacher, applied to the parent record.
     */
    private Parent cloneParent(){
        if(parent == null){
            return null;
        }
        Gson gson = GsonUtil.createGson();
        String json = gson.toJson(parent);
        if(!TextUtils.isEmpty(json)){
            Parent t = null;
            try {
                t = gson.fromJson(json, Parent.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return t;
        }
        return null;
    }

    /**
     * Shows the relationship title and nickname; a null relationship leaves the field at its
     * default 0 before the title lookup.
     */
    private void bindParentInfo() {
        if(parent != null){
            if(parent.getRelationShip() != null){
                relationship = parent.getRelationShip();
            }
            String title = ConfigUtils.getTitleByRelationship(relationship);
            // Code 1000 with a stored rsName is a custom title and sets customRelationName; with
            // no rsName it falls back to the looked-up title.
            if(relationship == 1000){
                nameText = parent.getRsName();
                if (!TextUtils.isEmpty(nameText)) {
                    customRelationName = true;
                    nameValueView.setText(nameText);
                } else {
                    nameText = title;
                    nameValueView.setText(title);
                }
            }else{
                nameText = title;
                nameValueView.setText(title);
            }

            nickNameText = parent.getNickName();
            // An empty nickname clears the row so no stale text remains.
            if (!TextUtils.isEmpty(nickNameText))
                jobValueView.setBTText(nickNameText);
            else
                jobValueView.setText("");
        }
    }

    /**
     * The name is shown as stored; the job and subject are JSON and only their content text is
     * shown.
     */
    private void bindTeacherInfo() {
        if(teacher != null){
            nameText = teacher.getName();
            if (!TextUtils.isEmpty(nameText)) {
                nameValueView.setText(nameText);
            }
            jobData = teacher.getJob();
            Gson gson = GsonUtil.createGson();
            // If the job JSON fails to parse, the row stays empty but jobData keeps the raw
            // string, so a save without editing the job sends it back as it was.
            if (!TextUtils.isEmpty(jobData)) {
                LitClassOptionData data = null;
                try {
                    data = gson.fromJson(jobData, LitClassOptionData.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (data != null) {
                    String job = data.getContent();
                    if(!TextUtils.isEmpty(job)){
                        jobValueView.setBTText(job);
                    }
                }
             }
            subjectData = teacher.getSubject();
            if (!TextUtils.isEmpty(subjectData)) {
                // Subjects are a JSON list joined with "、", skipping null or empty entries; for
                // example contents Math, empty, Art show as Math、Art.
                Type type = new TypeToken<List<LitClassOptionData>>() {
                }.getType();
                List<LitClassOptionData> data = null;
                try {
                    data = gson.fromJson(subjectData, type);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if(data != null){
                    StringBuilder builder = new StringBuilder();
                    for(LitClassOptionData od : data){
                        if(od != null && !TextUtils.isEmpty(od.getContent())){
                            if (builder.length() > 0) {
                                builder.append("、");
                            }
                            builder.append(od.getContent());
                        }
                    }
                    if(!TextUtils.isEmpty(builder)){
                        subjectValueView.setBTText(builder);
                    }
                }
            }
        }
    }

    /**
     * Both update replies are handled the same way: hide the wait dialog, finish on success,
     * otherwise show an error.
     */
    @Override
    public void onRegisterMessageReceiver() {
        String message = "/litclass/teacher/info/update";
        registerMessageReceiver(message, new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                hideBTWaittingDialog();
                if(isMessageOK(msg)){
                    finish();
                }else if (BTNetWorkUtils.isNetworkError(msg.arg1)) {
                    CommonUI.showError(LitClassRelationShipEditActivity.this, msg.arg1);
                } else {
                    CommonUI.showError(LitClassRelationShipEditActivity.this, getErrorInfo(msg));
                }
            }
        });

        message = "/litclass/parent/info/update";
        registerMessageReceiver(message, new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                hideBTWaittingDialog();
                if(isMessageOK(msg)){
                    finish();
                }else if (BTNetWorkUtils.isNetworkError(msg.arg1)) {
                    CommonUI.showError(LitClassRelationShipEditActivity.this, msg.arg1);
                } else {
                    CommonUI.showError(LitClassRelationShipEditActivity.this, getErrorInfo(msg));
                }

            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any non-OK result, such as a cancelled child screen, is ignored, so dataChanged is not
        // set.
        if(resultCode != RESULT_OK){
            return;
        }
        if(requestCode == CommonUI.REQUEST_CODE_TO_LIT_CLASS_ADD_TYPE){
            if(data != null){
                String content = data.getStringExtra("data");
                // Marked changed before the content is checked, so an empty or unchanged return
                // still makes save send a request.
                dataChanged = true;
                if(!TextUtils.isEmpty(content)){
                    if(isTeacher){
                        if(!TextUtils.equals(nameText, content)){
                            nameText = content;
                            setTextIfPresent(nameValueView, content);
                        }
                    }else{
                        if(!TextUtils.equals(nickNameText, content)){
                            nickNameText = content;
                            setTextIfPresent(jobValueView, content);
                        }
                    }
                }
            }
            updateSaveButton();
        }else if(requestCode == CommonUI.REQUEST_CODE_TO_LIT_CLASS_SELECT_TYPE){
            handleSelectResult(data);
        }else if(requestCode == CommonUI.REQUEST_CODE_TO_RELATIVE_CODE_LIST){
            if(data != null){
                String title = data.getStringExtra("select_relative_code");
                dataChanged = true;
                // An unknown title gives a negative code and is saved as custom: relationship
                // becomes 1000 and the title itself goes out as rsName.
                relationship = Utils.getRelationshipByTitle(title);
                if (relationship < 0) {
                    customRelationName = true;
                    relationship = 1000;
                } else
                    customRelationName = false;
                nameText = title;
                setTextIfPresent(nameValueView, title);
            }
            updateSaveButton();
        }
    }

    /**
     * Applies a selector result: a job is one JSON object, subjects a JSON list, and each updates
     * both the stored JSON and the shown text before the save button is rechecked.
     */
    private void handleSelectResult(Intent data) {
        if(data != null){
            String content = data.getStringExtra("data");
            boolean isDataChanged = data.getBooleanExtra("lit_data_changed", false);
            boolean isDataRemoved = data.getBooleanExtra("lit_data_removed", false);
            boolean isJobBack = data.getBooleanExtra("lit_select_job_back", false);
            int type = data.getIntExtra("type", LitClassUtils.ISelect.NONE);
            Gson gson = GsonUtil.createGson();
            dataChanged = true;
            if(type == LitClassUtils.ISelect.TEACH_JOB){
                // A removed job clears both the stored JSON and the row, leaving save disabled for
                // a teacher.
                if(isDataRemoved){
                    jobData = null;
                    setTextIfPresent(jobValueView, "");
                }else{
                    if (!TextUtils.isEmpty(content)) {
                        LitClassOptionData optionData = null;
                        try {
                            optionData = gson.fromJson(content, LitClassOptionData.class);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (optionData != null) {
                            String value = optionData.getContent();
                            // Only a parsed option with non-empty content replaces jobData;
                            // otherwise the previous job is kept.
                            if(!TextUtils.isEmpty(value)){
                                jobData = content;
                                setTextIfPresent(jobValueView, value);
                            }
                        }
                    }
                    // After a back-out from the job selector, the shown job is checked against the
                    // manager and cleared if it no longer matches.
                    if(isJobBack){
                        validateJobSelection();
                    }
                }
            }else if(type == LitClassUtils.ISelect.TEACH_SUB){
                if(!TextUtils.isEmpty(content)){
                    Type t = new TypeToken<List<LitClassOptionData>>(){}.getType();
                    List<LitClassOptionData> optionDatas = null;
                    try {
                        optionDatas = gson.fromJson(content, t);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if(optionDatas != null){
                        StringBuilder builder = new StringBuilder();
                        for (LitClassOptionData option : optionDatas) {
                            if(option == null || TextUtils.isEmpty(option.getContent())){
                                continue;
                            }
                            if(builder.length() > 0){
                                builder.append("、");
                            }
                            builder.append(option.getContent());
                        }
                        // Subjects are stored only when at least one has text, so a list of empty
                        // entries keeps the previous value.
                        if(!TextUtils.isEmpty(builder)){
                            subjectData = content;
                            setTextIfPresent(subjectValueView, builder);
                        }
                    }
                }else{
                    // Empty content clears the subjects only when the selector reports a change;
                    // otherwise the previous value stays.
                    if(isDataChanged){
                        subjectData = null;
                        setTextIfPresent(subjectValueView, "");
                    }
                }
            }
            updateSaveButton();
        }
    }

    /**
     * Null-safe setter for the value rows.
     */
    private void setTextIfPresent(MonitorTextView tv, CharSequence text) {
        if (tv == null) return;
        tv.setBTText(text);
    }

    /**
     * Looks up the trimmed job text shown in the row; when the manager returns no match, the job
     * JSON and the row are both cleared.
     */
    private void validateJobSelection() {
        if (jobValueView == null) return;
        String input = jobValueView.getText().toString().trim();
        if (BTEngine.singleton().getLitClassMgr().query(input, LitClassUtils.ISelect.TEACH_JOB) == null) {
            jobData = null;
            jobValueView.setText("");
        }
    }

    /**
     * Opens the job selector with the class type, when the class is cached, and the current job
     * JSON when there is one.
     */
    private void openJobSelector() {
        Intent intent = new Intent(this, LitClassTypeSelectActivity.class);
        intent.putExtra("type", LitClassUtils.ISelect.TEACH_JOB);
        LitClassMgr clsMgr = BTEngine.singleton().getLitClassMgr();
        LitClass cls = clsMgr.getLitClass(litClassId);
        if (cls != null) {
            intent.putExtra("lit_class_type", cls.getLitClassType());
        }
        if(!TextUtils.isEmpty(jobData)){
            intent.putExtra("data", jobData);
        }
        startActivityForResult(intent, CommonUI.REQUEST_CODE_TO_LIT_CLASS_SELECT_TYPE);
    }
    /**
     * Same as openJobSelector but for subjects, passing the current subject list JSON.
     */
    private void openSubjectSelector() {
        Intent intent = new Intent(this, LitClassTypeSelectActivity.class);
        intent.putExtra("type", LitClassUtils.ISelect.TEACH_SUB);
        LitClassMgr clsMgr = BTEngine.singleton().getLitClassMgr();
        LitClass cls = clsMgr.getLitClass(litClassId);
        if (cls != null) {
            intent.putExtra("lit_class_type", cls.getLitClassType());
        }
        if(!TextUtils.isEmpty(subjectData)){
            intent.putExtra("data", subjectData);
        }
        startActivityForResult(intent, CommonUI.REQUEST_CODE_TO_LIT_CLASS_SELECT_TYPE);
    }

    /**
     * Back from the title bar finishes without saving, dropping any unsent edits.
     */
    private void closePage() {
        finish();
    }
}
