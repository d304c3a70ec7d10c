/*
 * Lets the current user link to a class's student as a parent by choosing a relationship, or, when
 * there is no student or a Yun-edu class's student info is incomplete, also enter the child's
 * name, birthday, gender and avatar. onCreate loads the class by the "id" extra, initViews builds
 * the form and picks which fields to show from the student and class, then restoreFromBundle
 * reapplies saved state. The invite button checks the visible fields with checkInput, and
 * submitRelationship sends one of three class-manager requests: createParent,
 * requestCompleteStudent or requestInitStudent. The message receivers finish with RESULT_OK on
 * success or show an error, and a picked avatar is uploaded first so its file data can go out with
 * the student.
 */
package com.dw.btime.litclass;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.dw.btime.BabyInfoBaseActivity;
import com.dw.btime.CommonUI;
import com.dw.btime.R;
import com.dw.btime.RelativeCodeList;
import com.dw.btime.base_library.dialog.DWDialog;
import com.dw.btime.base_library.dialog.ListDialogConfig;
import com.dw.btime.base_library.utils.GsonUtil;
import com.dw.btime.base_library.view.MonitorEditText;
import com.dw.btime.base_library.view.TitleBarV1;
import com.dw.btime.base_library.view.text.MonitorTextView;
import com.dw.btime.config.dialog.BTDatePickerDialog;
import com.dw.btime.config.life.BaseActivity;
import com.dw.btime.dto.file.FileData;
import com.dw.btime.dto.litclass.LitClass;
import com.dw.btime.dto.litclass.LitClassStudentInitData;
import com.dw.btime.dto.litclass.Parent;
import com.dw.btime.dto.litclass.Student;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.ErrorCode;
import com.dw.btime.engine.LitClassMgr;
import com.dw.btime.util.BTBitmapUtils;
import com.dw.btime.util.BTNetWorkUtils;
import com.dw.btime.util.Utils;
import com.dw.core.utils.BTMessageLooper;
import com.dw.core.utils.KeyBoardUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class LitClassCompleteShipActivity extends BabyInfoBaseActivity {
    /**
     * The class's student when the screen opened, or null. Whether it is null decides the form
     * mode in initViews, the relationship check in checkInput, the request in submitRelationship
     * and whether restoreFromBundle restores the text fields.
     */
    private Student student;
    /**
     * True when the picked relationship title did not map to a known code, so submitRelationship
     * sends the displayed title as rsName.
     */
    private boolean custom;

    private ImageView avatarView;
    private View uploadPrompt;
    private MonitorEditText nameEdit;
    private MonitorTextView birthView;
    private MonitorTextView genderView;
    private MonitorTextView relationshipView;
    private MonitorTextView inviteBtn;

    /**
     * Created once in initDatePicker and released in onDestroy. It stays null if onCreate finished
     * early.
     */
    private BTDatePickerDialog datePickerDialog;
    /**
     * Class id from the "id" extra, defaulting to 0. It is used for every class lookup and as the
     * parent's cid.
     */
    private long litClassId;
    /**
     * Relationship code from Utils.getRelationshipByTitle, or 1000 for a custom title. It stays 0
     * until something is picked or restored.
     */
    private int relationship;
    /**
     * Birthday chosen in the picker or copied from the student. checkInput validates the birth
     * text view, not this field.
     */
    private Date birthday;
    /**
     * "m", "f" or empty/null; refreshGenderText and showGenderDialog map only these two codes to
     * the labels.
     */
    private String gender;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Pixel size that loadAvatar scales the picked picture to.
        mAvatarWidth = getResources().getDimensionPixelSize(R.dimen.lit_class_baby_avatar_width);
        mAvatarHeight = getResources().getDimensionPixelSize(R.dimen.lit_class_baby_avatar_height);
        litClassId = getIntent().getLongExtra("id", 0);
        LitClass litClass = BTEngine.singleton().getLitClassMgr().getLitClass(litClassId);
        // With no class the activity finishes before setContentView, so no view field is assigned.
        // The return keeps the rest of onCreate from running.
        if (litClass == null) {
            finish();
            return;
        }
        // May be null; initViews then shows the full child form.
        student = litClass.getStudent();

        setContentView(R.layout.lit_class_complete_ship);
        initViews();
        // Order matters: the views are looked up in initViews, and
        // restoreFromBundle writes into them, so it must run after.
        initDatePicker();
        restoreFromBundle(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The dialog is null when onCreate returned early, hence the check.
        if (datePickerDialog != null) {
            datePickerDialog.destory();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick leaves the earlier relationship, custom flag and label as they were.
        if (resultCode != RESULT_OK) {
            return;
        }
        // 47 is the request code used to open RelativeCodeList in initViews; both
        // must stay equal.
        if (requestCode == CommonUI.REQUEST_CODE_TO_RELATIVE_CODE_LIST) {
            String relation = data.getStringExtra(
                    "select_relative_code");
            // A negative result means the title is not a known relationship. It is then sent as a
            // custom name with relationship code 1000; see setRsName in submitRelationship.
            relationship = Utils.getRelationshipByTitle(relation);
            if (relationship < 0) {
                custom = true;
                relationship = 1000;
            } else {
                custom = false;
            }
            // The raw title is shown, and submitRelationship reads it back as the custom name when
            // custom is true.
            if (relationshipView != null)
                relationshipView.setText(relation);
        }
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        // All three receivers share the same handling. They dismiss the waiting dialog, then
        // finish with RESULT_OK on success; otherwise they show the code in arg1 when it is a
        // network error, else the error info carried by the message.
        registerMessageReceiver("/litclass/student/init", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                hideBTWaittingDialog();
                if (BaseActivity.isMessageOK(msg)) {
                    hideKeyboard(nameEdit);
                    setResult(RESULT_OK);
                    finish();
                } else if (BTNetWorkUtils.isNetworkError(msg.arg1)) {
                    CommonUI.showError(LitClassCompleteShipActivity.this, msg.arg1);
                } else {
                    CommonUI.showError(LitClassCompleteShipActivity.this, BaseActivity.getErrorInfo(msg));
                }
            }
        });

        registerMessageReceiver("/litclass/student/info/complete", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                hideBTWaittingDialog();
                if (BaseActivity.isMessageOK(msg)) {
                    hideKeyboard(nameEdit);
                    setResult(RESULT_OK);
                    finish();
                } else if (BTNetWorkUtils.isNetworkError(msg.arg1)) {
                    CommonUI.showError(LitClassCompleteShipActivity.this, msg.arg1);
                } else {
                    CommonUI.showError(LitClassCompleteShipActivity.this, BaseActivity.getErrorInfo(msg));
                }
            }
        });
        // Unlike the other two receivers, this one does not hide the keyboard before finishing.
        registerMessageReceiver("/litclass/parent/new", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                hideBTWaittingDialog();
                if (BaseActivity.isMessageOK(msg)) {
                    setResult(RESULT_OK);
                    finish();
                } else if (BTNetWorkUtils.isNetworkError(msg.arg1)) {
                    CommonUI.showError(LitClassCompleteShipActivity.this, msg.arg1);
                } else {
                    CommonUI.showError(LitClassCompleteShipActivity.this, BaseActivity.getErrorInfo(msg));
                }
            }
        });
    }

    /**
     * relationship, gender and custom are always restored. The relationship title, name and
     * birthday texts are restored only when there is no student, so with a student the values set
     * by initViews stay. Empty strings and 0 are the "not saved" defaults, so a birth value of 0
     * or less is not restored.
     */
    private void restoreFromBundle(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            relationship = savedInstanceState.getInt("relationship", 0);
            gender = savedInstanceState.getString("gender", "");
            // An empty saved gender leaves the gender label unchanged, because refreshGenderText
            // skips empty values.
            refreshGenderText();
            custom = savedInstanceState.getBoolean("custom", false);
            String relationTitle = savedInstanceState.getString("relationTitle", "");
            String babyName = savedInstanceState.getString("babyName", "");
            long birth = savedInstanceState.getLong("birth", 0);
            if (student == null) {
                if (!TextUtils.isEmpty(relationTitle) && relationshipView != null) {
                    relationshipView.setText(relationTitle);
                }
                if (!TextUtils.isEmpty(babyName) && nameEdit != null) {
                    nameEdit.setBTText(babyName);
                }
                if (birth > 0) {
                    birthday = new Date(birth);
                    // The restored birthday is formatted with data_format_3, while the picker and
                    // initViews use data_format_1.
                    SimpleDateFormat df = new SimpleDateFormat(
                            getResources().getString(R.string.data_format_3));
                    String birthField = df.format(birthday);
                    if (birthView != null) {
                        birthView.setText(birthField);
                    }
                }
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Keys here must match those read in restoreFromBundle. Texts are saved trimmed and only
        // when non-empty, and the birthday is saved as epoch milliseconds.
        super.onSaveInstanceState(outState);
        outState.putInt("relationship", relationship);
        outState.putString("gender", gender);
        outState.putBoolean("custom", custom);
        if (relationshipView != null && !TextUtils.isEmpty(relationshipView.getText())) {
            outState.putString("relationTitle", relationshipView.getText().toString().trim());
        }
        if (nameEdit != null && !TextUtils.isEmpty(nameEdit.getText())) {
            outState.putString("babyName", nameEdit.getText().toString().trim());
        }
        if (birthday != null) {
            outState.putLong("birth", birthday.getTime());
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        // Adds nothing to super; the form is restored in onCreate through restoreFromBundle.
        super.onRestoreInstanceState(savedInstanceState);
    }

    private TitleBarV1 titleBar;

    /**
     * Looks up the views and wires clicks. Each row and its value view open the same picker, so a
     * tap on either works. It then chooses between the parent-only form and the full child form.
     */
    private void initViews() {
        titleBar = findViewById(R.id.title_bar);
        titleBar.setTitleText(R.string.str_lit_class_complete_relationship_title);

        titleBar.setOnLeftItemClickListener(new TitleBarV1.OnLeftItemClickListener() {
            @Override
            public void onLeftItemClick(View v) {
                hideKeyboardAndFinish();
            }
        });

        // Shown and hidden by showUploadProgress while an avatar upload runs.
        uploadPrompt = findViewById(R.id.upload_prompt);
        TextView promptTextView = findViewById(R.id.tv_favorite_state);
        promptTextView.setText(R.string.uploading);
        // This local shadows the avatarView field. It is the clickable container, and it is the
        // view hidden or shown in the two form modes below, while the field assigned next holds
        // the image.
        View avatarView = findViewById(R.id.avatar_view);
        avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAvatarSelectionDlg();
            }
        });
        this.avatarView = findViewById(R.id.avatar_iv);
        nameEdit = findViewById(R.id.name_et);
        setupCursorTouch(nameEdit);
        // Caps the child's name at 10 characters.
        addMaxLengthWatcher(nameEdit);
        View div = findViewById(R.id.baby_birth_view);
        div.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showBirthPicker();
            }
        });
        birthView = div.findViewById(R.id.birth_value_tv);
        birthView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showBirthPicker();
            }
        });
        div = findViewById(R.id.baby_gender_view);
        div.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showGenderDialog();
            }
        });
        genderView = div.findViewById(R.id.gender_value_tv);
        genderView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showGenderDialog();
            }
        });
        div = findViewById(R.id.relationship_view);
        div.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both relationship views open RelativeCodeList for a result that onActivityResult
                // handles.
                Intent it = new Intent(LitClassCompleteShipActivity.this,
                        RelativeCodeList.class);
                startActivityForResult(it, CommonUI.REQUEST_CODE_TO_RELATIVE_CODE_LIST);
            }
        });
        relationshipView = div.findViewById(R.id.relationship_value_tv);
        relationshipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent(LitClassCompleteShipActivity.this,
                        RelativeCodeList.class);
                startActivityForResult(it, CommonUI.REQUEST_CODE_TO_RELATIVE_CODE_LIST);
            }
        });

        inviteBtn = findViewById(R.id.invite_btn);
        inviteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // checkInput returns 0 when the form is valid. Otherwise it returns -1 to -4
                // for the first missing field: name, birthday, gender, relationship.
                int ret = checkInput();
                if (ret == 0) {
                    submitRelationship();
                } else {
                    String toastStr = null;
                    switch (ret) {
                        case -1:
                            toastStr = getString(R.string.str_please_input_baby_name);
                            break;
                        case -2:
                            toastStr = getString(R.string.str_please_select_baby_birthday);
                            break;
                        case -3:
                            toastStr = getString(R.string.str_please_select_baby_gender);
                            break;
                        case -4:
                            toastStr = getString(R.string.str_please_select_baby_relationship);
                            break;
                        // Any other code leaves toastStr null, so nothing is shown.
                        default:
                            break;
                    }
                    if (!TextUtils.isEmpty(toastStr)) {
                        CommonUI.showError(LitClassCompleteShipActivity.this, toastStr);
                    }
                }
            }
        });
        MonitorTextView changeAvatar = findViewById(R.id.change_avatar);
        // Parent-only mode: a student exists and either the class is not a Yun-edu class or its
        // info is already complete. This is the same condition as student != null with type == 0
        // in submitRelationship, so change both together.
        if (student != null && (!Utils.isYunEduClass(litClassId) || Utils.isCompletedStuInfo(student))) {
            // The name shows the existing student's name but cannot be edited. The hidden birthday
            // and gender rows fail isShown, so checkInput skips them.
            nameEdit.setEnabled(false);
            nameEdit.setGravity(Gravity.RIGHT);
            changeAvatar.setVisibility(View.GONE);
            avatarView.setVisibility(View.GONE);
            div = findViewById(R.id.baby_birth_view);
            div.setVisibility(View.GONE);
            div = findViewById(R.id.baby_gender_view);
            div.setVisibility(View.GONE);
            // In this mode the relationship starts as a placeholder, which checkInput treats
            // as not chosen.
            relationshipView.setText(R.string.str_lit_class_select_relationship);
            relationshipView.setGravity(Gravity.RIGHT);
            if (!TextUtils.isEmpty(student.getName())) {
                nameEdit.setText(student.getName());
                // The exception is only logged, leaving the text set without moving the cursor.
                try {
                    nameEdit.setSelection(student.getName().length());
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        } else {
            // Full-form mode: there is no student, or the class is a Yun-edu class whose student
            // info is incomplete. The relationship starts empty, which checkInput rejects.
            changeAvatar.setVisibility(View.VISIBLE);
            avatarView.setVisibility(View.VISIBLE);
            div = findViewById(R.id.baby_birth_view);
            div.setVisibility(View.VISIBLE);
            div = findViewById(R.id.baby_gender_view);
            div.setVisibility(View.VISIBLE);
            relationshipView.setText("");
            relationshipView.setGravity(Gravity.LEFT);
            nameEdit.setEnabled(true);
            nameEdit.setGravity(Gravity.LEFT);
            // Prefills whatever the existing student already has, so only missing fields need
            // input.
            if (student != null) {
                if (!TextUtils.isEmpty(student.getName())) {
                    nameEdit.setText(student.getName());
                    try {
                        nameEdit.setSelection(student.getName().length());
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                if (!TextUtils.isEmpty(student.getGender())) {
                    gender = student.getGender();
                    refreshGenderText();
                }
                if (student.getBirthday() != null) {
                    birthday = student.getBirthday();
                    SimpleDateFormat sdf = new SimpleDateFormat(getResources().getString(R.string.data_format_1));
                    String birth = sdf.format(birthday);
                    if (birthView != null) {
                        birthView.setText(birth);
                    }
                }
            }
        }
    }

    /**
     * Builds and sends the request for the current mode. Every branch shows the waiting dialog,
     * which the message receivers dismiss.
     */
    private void submitRelationship() {
        String relation = "";
        if (relationshipView != null) {
            relation = relationshipView.getText().toString();
        }
        int type = 0;
        if (Utils.isYunEduClass(litClassId) && !Utils.isCompletedStuInfo(student)) {
            // incomplete student info in a Yun-edu class: complete the student instead of only adding a parent
            type = 1;
        }
        // Parent-only path: links the user to the existing student. The sid falls back to 0 when
        // the student has none.
        if (student != null && type == 0) {
            long sid = 0;
            if (student.getSid() != null) {
                sid = student.getSid();
            }
            Parent parent = new Parent();
            // A custom title is sent trimmed as rsName; a known relationship sends null here and
            // only the code.
            parent.setRsName(custom ? relation.trim() : null);
            parent.setRelationShip(relationship);
            parent.setUid(BTEngine.singleton().getUserMgr().getUID());
            parent.setCid(litClassId);
            showBTWaittingDialog();
            BTEngine.singleton().getLitClassMgr().createParent(parent, litClassId, sid);
        } else {
            // Full-form path: a new Student is built from the form. mAvatar holds the uploaded
            // file's JSON, or null if no upload finished.
            LitClassStudentInitData data = new LitClassStudentInitData();
            Student studentTmp = new Student();
            studentTmp.setAvatar(mAvatar);
            studentTmp.setBirthday(birthday);
            studentTmp.setGender(gender);
            studentTmp.setName(nameEdit.getText().toString().trim());
            data.setStudent(studentTmp);
            Parent parent = new Parent();
            parent.setRsName(custom ? relation.trim() : null);
            parent.setRelationShip(relationship);
            parent.setUid(BTEngine.singleton().getUserMgr().getUID());
            parent.setCid(litClassId);
            data.setParent(parent);
            showBTWaittingDialog();
            // type 1 completes the existing student, with sid 0 when there is no student or sid.
            // type 0 reaches here only when student is null. For example, no student in a
            // non-Yun-edu class gives type 0 and requestInitStudent.
            if (type != 0) {
                long sid = 0;
                if (student != null && student.getSid() != null) {
                    sid = student.getSid();
                }
                BTEngine.singleton().getLitClassMgr().requestCompleteStudent(sid, litClassId, data);
            } else {
                BTEngine.singleton().getLitClassMgr().requestInitStudent(litClassId, data);
            }
        }
    }

    /**
     * Checks name, birthday, gender and relationship in that order, stopping at the first failure,
     * and only for views that are shown. Birthday and gender are judged by their displayed text.
     * For example, in parent-only mode the birthday and gender rows are hidden, so only the
     * disabled name and the relationship are checked.
     */
    private int checkInput() {
        int ret = 0;
        if (nameEdit != null && nameEdit.isShown()) {
            String name = nameEdit.getText().toString().trim();
            if (!TextUtils.isEmpty(name)) {
            } else {
                ret = -1;
            }
        }
        if (0 == ret) {
            if (birthView != null && birthView.isShown()) {
                if (!TextUtils.isEmpty(birthView.getText().toString())) {
                } else {
                    ret = -2;
                }
            }
        }
        if (0 == ret) {
            if (genderView != null && genderView.isShown()) {
                if (!TextUtils.isEmpty(genderView.getText().toString())) {
                } else {
                    ret = -3;
                }
            }
        }
        if (0 == ret) {
            if (relationshipView != null && relationshipView.isShown()) {
                String relationShip = relationshipView.getText().toString();
                // With no student only an empty label fails. With a student the "select
                // relationship" placeholder also fails, so in parent-only mode the user must pick
                // from the list.
                if (student == null) {
                    if (TextUtils.isEmpty(relationShip)) {
                        ret = -4;
                    }
                } else {
                    if (TextUtils.isEmpty(relationShip)
                            || relationShip.equals(getResources().getString(R.string.str_lit_class_select_relationship))) {
                        ret = -4;
                    }
                }
            }
        }
        return ret;

    }

    private void hideKeyboard(MonitorEditText editText) {
        KeyBoardUtils.hideSoftKeyBoard(editText);
    }

    /**
     * On press it shows the cursor and takes focus. Returning false lets the EditText still handle
     * the touch itself.
     */
    private void setupCursorTouch(final MonitorEditText editText) {
        if (editText == null) return;
        editText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (v.equals(editText)) {
                        editText.setCursorVisible(true);
                        editText.requestFocus();
                    }
                }
                return false;
            }
        });
    }

    private void addMaxLengthWatcher(final MonitorEditText editText) {
        if (editText == null) return;
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // For example, typing an 11th character calls afterBeyondMaxText with the cursor
                // position and the limit 10, replaces the text with its result, moves the cursor
                // to the end and shows the length tip.
                if (s.length() > 10) {
                    String currStr = Utils.afterBeyondMaxText(editText.getSelectionStart(), 10, s.toString());
                    editText.setText(currStr);
                    editText.setSelection(currStr.length());
                    CommonUI.showTipInfo(LitClassCompleteShipActivity.this, R.string.str_comment_text_count_limit);
                }
            }
        });
    }

    private void initDatePicker() {
        // Repeated calls reuse the existing dialog.
        if (datePickerDialog == null) {
            datePickerDialog = new BTDatePickerDialog(this, true, 0, System.currentTimeMillis());
        }
    }

    /**
     * Needs both the dialog and the class, otherwise it does nothing. The picker is seeded with
     * the current birthday or today; Calendar.MONTH is 0-based, hence the +1.
     */
    private void showBirthPicker() {
        if (datePickerDialog == null) return;
        LitClass litClass = BTEngine.singleton().getLitClassMgr().getLitClass(litClassId);
        if (litClass == null) return;
        Calendar calendar = Calendar.getInstance();
        if (birthday != null) {
            calendar.setTime(birthday);
        }
        datePickerDialog.setDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));
        // The listener is set again on each call so that it captures this call's seed calendar.
        datePickerDialog.setOnBTDateSetListener(new BTDatePickerDialog.OnBTDateSetListener() {
            @Override
            public void onBTDateSet(int year, int month, int day) {
                Calendar calendar2 = Calendar.getInstance();
                // The hour, minute, second and millisecond are copied from the seed, so the new
                // birthday keeps the time of day of the previous birthday or of now.
                calendar2.set(year, month, day, calendar.get(Calendar.HOUR_OF_DAY),
                        calendar.get(Calendar.MINUTE),
                        calendar.get(Calendar.SECOND));
                calendar2.set(Calendar.MILLISECOND, calendar.get(Calendar.MILLISECOND));
                Date date = calendar2.getTime();
                birthday = date;
                SimpleDateFormat sdf = new SimpleDateFormat(getResources().getString(R.string.data_format_1));
                String birth = sdf.format(birthday);
                if (birthView != null) {
                    birthView.setText(birth);
                }
            }
        });
        datePickerDialog.show();
    }

    private void showGenderDialog() {
        // Preselects "m" as row 0 and "f" as row 1; any other value gives -1, with no row
        // selected.
        int index = -1;
        if (!TextUtils.isEmpty(gender)) {
            if (gender.equals("m")) {
                index = 0;
            } else if (gender.equals("f")) {
                index = 1;
            }
        }
        final String[] genders = new String[2];
        genders[0] = getResources().getString(R.string.str_babyinfo_boy);
        genders[1] = getResources().getString(R.string.str_babyinfo_girl);
        DWDialog.showSingleChoiceDialog(this,
                R.string.str_person_info_gender, genders, index, true, new DWDialog.OnDlgListItemClickListener() {
                    @Override
                    public void onListItemClick(int which) {
                        // A row outside the two choices leaves gender as it was, and the label is
                        // refreshed either way.
                        if (which >= 0 && which < genders.length) {
                            switch (which) {
                                case 0:
                                    gender = "m";
                                    break;
                                case 1:
                                    gender = "f";
                                    break;
                            }
                        }
                        refreshGenderText();
                    }
                });
    }

    private void refreshGenderText() {
        if (genderView == null) return;
        // Empty or unknown codes leave the current label text in place.
        if (!TextUtils.isEmpty(gender)) {
            if ("m".equals(gender)) {
                genderView.setText(R.string.str_babyinfo_boy);
            } else if ("f".equals(gender)) {
                genderView.setText(R.string.str_babyinfo_girl);
            }
        }
    }

    @Override
    public void showAvatarSelectionDlg() {
        DWDialog.showListDialogV2(this, new ListDialogConfig.Builder()
                .withCanCancel(true)
                .withTitle(getString(R.string.str_lit_class_change_baby_avatar))
                .withTypes(mDlgTypes)
                .withValues(mDlgItems)
                .build(), new DWDialog.OnDlgListItemClickListenerV2() {
            @Override
            public void onListItemClickWithType(int type) {
                // 513 opens the camera and 514 opens the gallery; other types are ignored.
                switch (type) {
                    case 513:
                        takeAvatarFromCamera();
                        break;
                    case 514:
                        takeAvatarFromGallery();
                        break;
                    default:
                        break;
                }
            }
        });
    }

    @Override
    public void takeAvatarDone() {
        // Clearing the id lets uploadAvatar start a new upload. Clearing mAvatar keeps an earlier
        // upload's file from being submitted with the new picture, even if this upload fails.
        mUploadAvatarId = 0;
        mAvatar = null;
        uploadAvatar();
    }

    /**
     * Does nothing without a picked file or while an upload is pending, meaning mUploadAvatarId is
     * non-zero. The returned id is kept so the callback can be matched to it, and the callback is
     * moved to the UI thread because it touches views and fields.
     */
    private void uploadAvatar() {
        if (!existAvatar()) {
            return;
        }
        if (mUploadAvatarId == 0) {
            showUploadProgress(true);
            mUploadAvatarId = BTEngine.singleton().getLitClassMgr().uploadAvatar(
                    mAvatarFile, new LitClassMgr.FileUploadListener() {
                        @Override
                        public void onFileUpload(final int error, final int uploadId, final FileData data) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    onAvatarUploaded(error, uploadId, data);
                                }
                            });
                        }
                    });
        }
    }

    private void onAvatarUploaded(int error, int uploadId, FileData data) {
        // Callbacks whose id is not the latest upload are dropped, so an older upload cannot
        // overwrite a newer pick.
        if (uploadId == mUploadAvatarId && mUploadAvatarId != 0) {
            mUploadAvatarId = 0;
            if (ErrorCode.isOK(error)) {
                if (data != null) {
                    // The file data is stored as JSON in mAvatar, which submitRelationship sends
                    // as the student avatar.
                    mAvatar = GsonUtil.createGson().toJson(data);
                }
                showUploadProgress(false);
                refreshAvatarView();
            } else {
                showUploadProgress(false);
                // The error is shown only while mCancelled is false, and setting it then keeps
                // later upload failures from showing again.
                if (ErrorCode.isError(error) && !mCancelled) {
                    CommonUI.showError(this, error);
                    mCancelled = true;
                }
            }
        }
    }

    /**
     * Changes visibility and runs the fade only when the state actually changes, so repeated calls
     * do not restart the animation. Hiding uses INVISIBLE, so the prompt keeps its layout space.
     */
    private void showUploadProgress(boolean show) {
        if (uploadPrompt != null) {
            if (show) {
                if (uploadPrompt.getVisibility() == View.INVISIBLE ||
                        uploadPrompt.getVisibility() == View.GONE) {
                    uploadPrompt.setVisibility(View.VISIBLE);
                    uploadPrompt.startAnimation(
                            AnimationUtils.loadAnimation(this, android.R.anim.fade_in));
                }
            } else {
                if (uploadPrompt.getVisibility() == View.VISIBLE) {
                    uploadPrompt.setVisibility(View.INVISIBLE);
                    uploadPrompt.startAnimation(
                            AnimationUtils.loadAnimation(this, android.R.anim.fade_out));
                }
            }
        }
    }

    @Override
    public void loadAvatar() {
        if (avatarView == null) return;
        // The picture is scaled to the avatar size read in onCreate. A null bitmap leaves the
        // previous image in place.
        Bitmap bitmap = BTBitmapUtils.loadFitOutBitmap(mAvatarFile, mAvatarWidth, mAvatarHeight, true);
        if (bitmap != null) {
            avatarView.setImageBitmap(bitmap);
        }
    }

    private void refreshAvatarView() {
        // Called only after a successful upload, so the picture appears once its file data is
        // stored.
        if (existAvatar()) {
            loadAvatar();
        }
    }

    /**
     * Used by the title bar's back item so the keyboard is hidden before the screen closes.
     */
    private void hideKeyboardAndFinish() {
        hideKeyboard(nameEdit);
        finish();
    }

}
