/*
 * Collects a baby's nickname, birthday, gender, the user's relationship and an optional avatar,
 * then does one of three things: creates the baby, updates one that already exists, or, when
 * opened with is_from_pgnt_main, records a birth with delivery way, birth time and weight.
 * onCreate picks one of two layouts and wires single-choice check boxes whose listeners write
 * gender, relationshipId, relativeTitle and deliveryWay, while the date and time pickers write
 * birthdayMillis. A submit validates the form, may offer a merge with a matching existing baby or
 * a twins link, uploads the avatar first when one is present, and then hands a filled BabyData to
 * BabyMgr. Replies arrive through the message receivers, which match them against the stored
 * request ids, chain to an activity list refresh or the invite screen, and finish with the baby
 * id. Cancelling the wait dialog sets mCancelled so that later replies are dropped.
 */
package com.dw.btime;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dw.baby.dto.BabyData;
import com.dw.baby.mgr.BabyDataMgr;
import com.dw.baby.utils.BabyDataUtils;
import com.dw.btime.baby.SendInviteQrcodeActivity;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.config.FileConfig;
import com.dw.btime.base_library.dialog.BTWaittingDialog;
import com.dw.btime.base_library.dialog.DWDialog;
import com.dw.btime.base_library.utils.GsonUtil;
import com.dw.btime.base_library.view.MonitorEditText;
import com.dw.btime.base_library.view.TitleBarV1;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.config.dialog.BTDatePickerDialog;
import com.dw.btime.config.dialog.BTTimePickerDialog;
import com.dw.btime.config.life.BaseActivity;
import com.dw.btime.config.utils.ConfigCommonUtils;
import com.dw.btime.config.utils.ConfigDateUtils;
import com.dw.btime.config.utils.ConfigUtils;
import com.dw.btime.core.BTImageLoader;
import com.dw.btime.data.DWBTimeSwitcher;
import com.dw.btime.dto.baby.BabyDataRes;
import com.dw.btime.dto.baby.NewBabyRes;
import com.dw.btime.dto.baby.Relative;
import com.dw.btime.dto.file.FileData;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.BabyMgr;
import com.dw.btime.engine.ErrorCode;
import com.dw.btime.module.qbb_fun.utils.DWBitmapUtils;
import com.dw.btime.parent.utils.ImageUrlUtil;
import com.dw.btime.relationship.RelationShipUtils;
import com.dw.btime.util.BTDateUtils;
import com.dw.btime.util.DateUtils;
import com.dw.btime.util.FileDataUtils;
import com.dw.btime.util.Utils;
import com.dw.btime.view.BabyUtils;
import com.dw.btime.view.dialog.BTDialog;
import com.dw.core.imageloader.OutOfMemoryException;
import com.dw.core.imageloader.request.RequestManager;
import com.dw.core.imageloader.request.target.ITarget;
import com.dw.core.utils.BTMessageLooper;
import com.dw.core.utils.KeyBoardUtils;
import com.dw.core.utils.MD5Digest;
import com.dw.uc.dto.UserData;
import com.google.gson.Gson;

import java.io.File;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Inherits the avatar and cover state (mAvatarView, mAvatarFile, mAvatar, mCover, the upload ids),
 * mRequestId and mCancelled from BabyInfoBaseActivity, and serves as the touch listener of the
 * birthday field.
 */
public class BabyCreateActivity extends BabyInfoBaseActivity implements View.OnTouchListener {
    private EditText birthdayEdit = null;
    private EditText nicknameEdit = null;
    private TextView constellationText = null;
    private CheckBox girlCheck;
    private CheckBox boyCheck;
    private CheckBox unknownCheck;
    private CheckBox momCheck;
    private CheckBox dadCheck;
    private CheckBox otherCheck;
    /**
     * -1 means no relationship chosen; resetForm replaces a negative value with the id for code 0
     * (mom), and submitBaby refuses to continue while it stays negative.
     */
    private int relationshipId = -1;
    /**
     * Holds "f", "m" or "n" as written by the gender check boxes; the intent extra baby_gender and
     * the saved state overwrite this initial "f" in onCreate.
     */
    private String gender = "f";
    /**
     * Stays 0 until a baby exists; it is filled from the intent extra bid, from saved state or
     * from the /baby/new reply, and is passed on to the invite screen and to the finishing result.
     */
    private long babyId = 0;
    /**
     * -100 marks that no birthday was picked; the pickers test for it to fall back to today, and
     * submitPgntBaby rejects it because it is not above 0.
     */
    private long birthdayMillis = -100;
    private Relative relative;
    /**
     * Set when a new avatar file is taken and cleared after a successful create or update;
     * isBabyInfoChanged treats it as a change, so an unchanged form with a new avatar still
     * resubmits.
     */
    private boolean avatarChanged = false;
    private boolean isFromPgnt = false;
    /**
     * Set once the merge dialog appears, so a later submit skips findMatchingBaby;
     * finishIfFromPgnt also finishes the screen when it is set.
     */
    private boolean mergeShown = false;
    /**
     * babyRequestId and relativeRequestId are nonzero while their update requests run; each
     * completion clears its own id, and only the one that finds the other already 0 closes the
     * wait dialog and opens the invite screen.
     */
    private int babyRequestId = 0;
    private int relativeRequestId = 0;
    /**
     * Tag of the latest avatar image load; imageTarget drops results whose request index differs,
     * so a slow earlier load cannot replace a newer picture.
     */
    private int requestTag;
    private CheckBox eutociaCheck;
    private CheckBox cesareanCheck;
    private TextView birthdayText;
    private MonitorEditText weightEdit;
    private float birthWeight;
    /**
     * Stays null until a delivery box is checked, then holds 0 for cb_eutocia or 1 for
     * cb_cesarean; submitPgntBaby stops while it is null.
     */
    private Integer deliveryWay = null;
    private BTDatePickerDialog datePickerDialog;
    private BTTimePickerDialog timePickerDialog;
    /**
     * Last time picked in showTimePicker; both are 0 before the first pick and are used to preset
     * the time dialog.
     */
    private int birthHour, birthMinute;
    private ViewGroup infoContainer;
    /**
     * Bid of the baby the user confirmed as a twin in showTwinsDialog, or null; fillBabyData
     * copies it only when set.
     */
    private Long twinsBid;
    private boolean isFromForceBirth;
    private String relativeTitle;
    /**
     * Set when the twins dialog is shown, so any later submit saves without looking for a twin
     * again.
     */
    private boolean twinsDetected = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Intent extras give the first values; when saved state exists, the block below replaces
        // them with the values onSaveInstanceState wrote under matching keys.
        gender = getIntent().getStringExtra("baby_gender");
        isFromPgnt = getIntent().getBooleanExtra("is_from_pgnt_main", false);
        babyId = getIntent().getLongExtra("bid", 0);
        isFromForceBirth = getIntent().getBooleanExtra("is_from_force_birth", false);
        if(savedInstanceState != null) {
            relationshipId = savedInstanceState.getInt("new_baby_relationship_id", -1);
            gender = savedInstanceState.getString("new_baby_gender");
            relativeTitle = savedInstanceState.getString("new_baby_relative_title");
            birthdayMillis = savedInstanceState.getLong("new_baby_birthday", 0);
            babyId = savedInstanceState.getLong("new_baby_bid", 0);
            isFromPgnt = savedInstanceState.getBoolean("from_pgnt", false);
            isFromForceBirth = savedInstanceState.getBoolean("from_force_birth", false);
        }

        // The base layout holds only the title bar and the baby_info container; one of the two
        // branches below inflates the form itself into that container.
        setContentView(R.layout.babycreate);

        infoContainer = (ViewGroup) findViewById(R.id.baby_info);
        TitleBarV1 titleBar = (TitleBarV1) findViewById(R.id.title_bar);
        View baby_info;
        // isFromPgnt chooses the pgnt_create_baby form, which adds delivery way, birth time and
        // weight and submits through its own change_btn; otherwise baby_create is used with a
        // "next step" button in the title bar.
        if(isFromPgnt) {
            titleBar.setTitleText(R.string.str_title_bar_title_babyinfo);
            titleBar.removeLeft();
            titleBar.addLeftImage(R.drawable.ic_titlebarv1_back_b);
            titleBar.setOnLeftItemClickListener(new TitleBarV1.OnLeftItemClickListener() {
                @Override
                public void onLeftItemClick(View v) {
                    hideKeyboard(nicknameEdit);
                    hideKeyboard(birthdayEdit);
                    // Leaving from this form deletes any avatar.jpg in the image cache directory
                    // before finishing.
                    File file = new File(FileConfig.getImageCacheDir(), "avatar.jpg");
                    if (file.exists()) {
                        file.delete();
                    }
                    finish();
                }
            });
            LayoutInflater inflater = LayoutInflater.from(this);
            baby_info = inflater.inflate(R.layout.pgnt_create_baby, null);
            infoContainer.addView(baby_info);
            eutociaCheck = (CheckBox) baby_info.findViewById(R.id.cb_eutocia);
            cesareanCheck = (CheckBox) baby_info.findViewById(R.id.cb_cesarean);
            // Clears both delivery boxes, then re-checks and disables the tapped one, so exactly
            // one is selected and it cannot be unchecked by tapping it again. CompoundButton does
            // not re-fire a button's listener for changes made to that same button inside its own
            // callback, which keeps these nested setChecked calls from looping.
            CompoundButton.OnCheckedChangeListener deliveryLsn =
                    new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            eutociaCheck.setChecked(false);
                            eutociaCheck.setEnabled(true);
                            cesareanCheck.setChecked(false);
                            cesareanCheck.setEnabled(true);
                            if (isChecked) {
                                switch (buttonView.getId()) {
                                    case R.id.cb_eutocia:
                                        eutociaCheck.setChecked(true);
                                        eutociaCheck.setEnabled(false);
                                        deliveryWay = 0;
                                        break;
                                    case R.id.cb_cesarean:
                                        cesareanCheck.setChecked(true);
                                        cesareanCheck.setEnabled(false);
                                        deliveryWay = 1;
                                        break;
                                    default:
                                        break;
                                }
                            }
                        }
                    };
            eutociaCheck.setOnCheckedChangeListener(deliveryLsn);
            cesareanCheck.setOnCheckedChangeListener(deliveryLsn);
            // change_btn is the only submit path in this mode, and it goes to submitPgntBaby
            // rather than submitBaby.
            TextView changeBtn = (TextView) baby_info.findViewById(R.id.change_btn);
            changeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    submitPgntBaby();
                }
            });
            // ADJUST_PAN makes the soft keyboard pan the window instead of resizing it.
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
            // The birth moment is picked through showTimePicker, which combines the chosen hour
            // and minute with the date already held in birthdayMillis.
            birthdayText = (TextView) baby_info.findViewById(R.id.birthday_et);
            birthdayText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showTimePicker();
                }
            });
            weightEdit = (MonitorEditText) baby_info.findViewById(R.id.weight_et);
            weightEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                // Keeps the weight text to a leading digit and at most three decimals; each insert
                // or delete re-enters this watcher with the edited text. Example: ".5" gets a "0"
                // inserted and becomes "0.5". For "3.1234" the dot index is 1 and the length is 6;
                // since 6 - 1 = 5 > 4, everything from index 5 on is deleted, leaving "3.123", and
                // the re-entered call sees 4 and stops.
                @Override
                public void afterTextChanged(Editable s) {
                    if (s != null) {
                        String sWeight = s.toString();
                        int index = sWeight.indexOf(".");
                        int end = sWeight.length();
                        if (index == 0) {
                            try {
                                s.insert(0, "0");
                                return;
                            } catch (Exception e) {
                            }
                        }
                        // No dot means there are no decimals to trim.
                        if (index < 0) {
                            return;
                        }
                        if (end - index > 4) {
                            try {
                                s.delete(index + 4, end);
                            } catch (Exception e) {
                            }
                        }
                    }
                }
            });
        } else {
            titleBar.setTitleText(R.string.str_title_bar_title_babyinfo);
            titleBar.removeLeft();
            titleBar.addLeftImage(R.drawable.ic_titlebarv1_back_b);
            titleBar.setOnLeftItemClickListener(new TitleBarV1.OnLeftItemClickListener() {
                @Override
                public void onLeftItemClick(View v) {
                    hideKeyboard(nicknameEdit);
                    hideKeyboard(birthdayEdit);
                    finish();
                }
            });
            titleBar.removeRight();
            titleBar.addRightButton(R.string.select_next_step, R.drawable.bg_title_bar_right,
                    getResources().getColor(R.color.text_white));
            titleBar.setOnRightItemClickListener(new TitleBarV1.OnRightItemClickListener() {
                @Override
                public void onRightItemClick(View v) {
                    hideKeyboard(birthdayEdit);
                    // When a baby already exists, an unchanged form goes straight to the invite
                    // screen and a changed one is submitted as an update; otherwise a new baby is
                    // created.
                    if (babyId > 0) {
                        if (isBabyInfoChanged()) {
                            submitBaby(true);
                        } else {
                            openInviteActivity();
                        }
                    } else {
                        submitBaby(false);
                    }
                }
            });
            LayoutInflater inflater = LayoutInflater.from(this);
            baby_info = inflater.inflate(R.layout.baby_create, null);
            infoContainer.addView(baby_info);
        }
        nicknameEdit = (EditText) baby_info.findViewById(R.id.et_nickname);
        nicknameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s == null) {
                    return;
                }
                if (s.length() > 20) {
                    String newText = Utils.afterBeyondMaxText(
                            nicknameEdit.getSelectionStart(), 20, s.toString());
                    if (!TextUtils.isEmpty(newText)) {
                        nicknameEdit.setText(newText);
                        nicknameEdit.setSelection(newText.length());
                    }
                    CommonUI.showTipInfo(BabyCreateActivity.this, R.string.str_comment_text_count_limit);
                }
            }
        });
        birthdayEdit = (EditText) baby_info.findViewById(R.id.et_birthday);
        // TYPE_NULL keeps the soft keyboard from opening on the birthday field; the date only
        // comes from the picker opened in onTouch.
        birthdayEdit.setInputType(InputType.TYPE_NULL);
        birthdayEdit.setOnTouchListener(this);
        //添加获取焦点时弹出的日历
        constellationText = (TextView) baby_info.findViewById(R.id.tv_xingzuo);
        girlCheck = (CheckBox) baby_info.findViewById(R.id.cb_girl);
        boyCheck = (CheckBox) baby_info.findViewById(R.id.cb_boy);
        unknownCheck = (CheckBox) baby_info.findViewById(R.id.cb_unknow);

        momCheck = (CheckBox) baby_info.findViewById(R.id.cb_relative_mom);
        dadCheck = (CheckBox) baby_info.findViewById(R.id.cb_relative_dad);
        otherCheck = (CheckBox) baby_info.findViewById(R.id.cb_relative_other);
        // The check listeners are attached after this, so the boxes of the opened gender (girl
        // unless a boy) and mom set here do not write gender.
        resetForm();
        // Same single-choice pattern as the delivery boxes: all three are cleared and re-enabled,
        // then the tapped box is re-checked, disabled and mapped to gender "f", "m" or "n". An
        // uncheck alone leaves gender unchanged.
        CompoundButton.OnCheckedChangeListener genderLsn =
                new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        girlCheck.setChecked(false);
                        girlCheck.setEnabled(true);
                        boyCheck.setChecked(false);
                        boyCheck.setEnabled(true);
                        unknownCheck.setChecked(false);
                        unknownCheck.setEnabled(true);
                        if (isChecked) {
                            switch (buttonView.getId()) {
                                case R.id.cb_girl:
                                    girlCheck.setChecked(true);
                                    girlCheck.setEnabled(false);
                                    gender = "f";
                                    break;
                                case R.id.cb_boy:
                                    boyCheck.setChecked(true);
                                    boyCheck.setEnabled(false);
                                    gender = "m";
                                    break;
                                case R.id.cb_unknow:
                                    unknownCheck.setChecked(true);
                                    unknownCheck.setEnabled(false);
                                    gender = "n";
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                };
        girlCheck.setOnCheckedChangeListener(genderLsn);
        boyCheck.setOnCheckedChangeListener(genderLsn);
        unknownCheck.setOnCheckedChangeListener(genderLsn);

        // Covers only the mom and dad boxes, mapping them to relationship code 0 or 1 and storing
        // the id and title that RelationShipUtils gives for that code; the other box uses a click
        // listener instead, because its value comes from a separate list screen.
        CompoundButton.OnCheckedChangeListener relationLsn =
                new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        momCheck.setChecked(false);
                        momCheck.setEnabled(true);
                        dadCheck.setChecked(false);
                        dadCheck.setEnabled(true);
                        otherCheck.setChecked(false);
                        otherCheck.setEnabled(true);
                        if (isChecked) {
                            switch (buttonView.getId()) {
                                case R.id.cb_relative_mom:
                                    momCheck.setChecked(true);
                                    momCheck.setEnabled(false);
                                    relationshipId = RelationShipUtils
                                            .getRelationshipIdByCode(0);

                                    relativeTitle = RelationShipUtils.getTitleByRsCode(0);
                                    break;
                                case R.id.cb_relative_dad:
                                    dadCheck.setChecked(true);
                                    dadCheck.setEnabled(false);
                                    relationshipId = RelationShipUtils
                                            .getRelationshipIdByCode(1);
                                    relativeTitle = RelationShipUtils.getTitleByRsCode(1);
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                };
        momCheck.setOnCheckedChangeListener(relationLsn);
        dadCheck.setOnCheckedChangeListener(relationLsn);
        otherCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag holds the relationship id last chosen from the list. With no tag, or
                // with the value 1000, the tap's toggle is undone and the list alone decides;
                // otherwise that earlier choice is restored at once and the title refreshed. In
                // both cases the list screen then opens, and its result is handled in
                // onActivityResult.
                Integer relationId = (Integer) otherCheck.getTag(R.id.tag_relation_ship_id);
                if (relationId == null || relationId == 1000) {
                    otherCheck.setChecked(false);
                } else {
                    momCheck.setChecked(false);
                    momCheck.setEnabled(true);
                    dadCheck.setChecked(false);
                    dadCheck.setEnabled(true);

                    otherCheck.setChecked(true);
                    relationshipId = relationId;
                    relativeTitle = ConfigUtils.getTitleByRelationship(relationshipId);
                    refreshRelativeTitle();
                }
                startRelativeSelect();
            }
        });



        // mAvatarView comes from BabyInfoBaseActivity; tapping it opens the base class's avatar
        // selection dialog.
        mAvatarView = (ImageView) baby_info.findViewById(R.id.avatar);
        mAvatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAvatarSelectionDlg();
            }
        });
        mAvatarView.setImageResource(R.drawable.ic_default_avatar);
        // The default picture is set first, and an avatar file that already exists, as reported by
        // existAvatar, replaces it.
        if (existAvatar()) {
            loadAvatar();
        }
        // Restores the relationship boxes from a saved id: code 0 checks mom, code 1 checks dad,
        // and any other code checks the other box and gives it the saved title and the id tag, so
        // a later tap can restore it. These setChecked calls run with the listeners already
        // attached.
        if (relationshipId > 0) {
            int relaCode = ConfigUtils.getRelaCode(relationshipId);
            if (relaCode == 0) {
                momCheck.setChecked(true);
                momCheck.setEnabled(false);
            } else if (relaCode == 1) {
                dadCheck.setChecked(true);
                dadCheck.setEnabled(false);
            } else {
                otherCheck.setChecked(true);
                otherCheck.setText(relativeTitle);
                otherCheck.setTag(R.id.tag_relation_ship_id, relationshipId);
            }
        }

        // Only a restored birthday reaches this; a fresh start keeps -100 and an empty
        // constellation line.
        if(birthdayMillis != -100) {
            updateConstellation(birthdayMillis);
        }

        // In pgnt mode with a cached baby, both gender boxes are unchecked and the stored avatar
        // is shown through loadAvatarImage.
        if(isFromPgnt){
            BabyData baby = BabyDataMgr.getInstance().getBaby(babyId);
            if(baby != null){
                boyCheck.setChecked(false) ;
                girlCheck.setChecked(false) ;
                loadAvatarImage(baby.getAvatar());
            }
        }
        // The date dialog is built once here and reused by every showDatePicker call; onDestroy
        // releases it.
        initDatePicker();
    }

    /**
     * Builds the time dialog on first use and reuses it afterwards; the date part comes from
     * birthdayMillis or, while that is still -100, from today.
     */
    private void showTimePicker(){
        if(timePickerDialog == null){
            timePickerDialog = new BTTimePickerDialog(this, true);
        }
        final Calendar calendar = Calendar.getInstance();
        if(birthdayMillis != -100){
            calendar.setTimeInMillis(birthdayMillis);
        }
        timePickerDialog.setTime(birthHour, birthMinute);
        timePickerDialog.setOnBTTimeSelectedListener(new BTTimePickerDialog.OnBTTimeSelectedListener() {
            @Override
            public void onTimeSeted(int hourOfDay, int minute) {
                // Calendar.set with year through minute leaves seconds and milliseconds at the
                // current clock values; only an exact 00:00 forces them to 1 second and 1
                // millisecond.
                Calendar c = Calendar.getInstance();
                c.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DATE), hourOfDay, minute);
                if(hourOfDay == 0 && minute == 0){
                    c.set(Calendar.SECOND, 1);
                    c.set(Calendar.MILLISECOND, 1);
                }
                if(birthdayText != null){
                    String timeText = String.format(getResources().getString(R.string.str_baby_birthday_moment), c.getTime());
                    birthdayText.setText(timeText);
                }
                // birthdayMillis now holds date and time together, and submitPgntBaby later sends
                // it as the birthday.
                birthdayMillis = c.getTimeInMillis();
                birthHour = hourOfDay;
                birthMinute = minute;
            }
        });
        timePickerDialog.show();
    }

    private void initDatePicker(){
        if(datePickerDialog == null){
            datePickerDialog = new BTDatePickerDialog(this, true, 0, System.currentTimeMillis());
        }
    }

    /**
     * Does nothing when the dialog was never built. The dialog is seeded with a 1-based month
     * (Calendar.MONTH + 1), while the month handed back to the listener is used as 0-based in
     * Calendar.set and raised by one again for the constellation and lunar lookups.
     */
    private void showDatePicker(){
        if(datePickerDialog != null){
            hideKeyboard(nicknameEdit);
            final Calendar calendar = Calendar.getInstance();
            if(birthdayMillis != -100){
                calendar.setTimeInMillis(birthdayMillis);
            } else {
                calendar.setTime(new Date());
            }
            datePickerDialog.setDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));
            datePickerDialog.setOnBTDateSetListener(new BTDatePickerDialog.OnBTDateSetListener() {
                @Override
                public void onBTDateSet(int year, int month, int dayOfMonth) {
                    if(birthdayEdit != null){
                        Calendar c = Calendar.getInstance();
                        // The picked date is stored as local midnight, so birthdayMillis carries
                        // no time of day after a date pick.
                        c.set(year, month, dayOfMonth);
                        c.set(Calendar.HOUR_OF_DAY, 0);//set 0
                        c.set(Calendar.SECOND, 0);
                        c.set(Calendar.MINUTE, 0);
                        c.set(Calendar.MILLISECOND, 0);
                        Date date = c.getTime();
                        long utc = date.getTime();
                        SimpleDateFormat sdf = new SimpleDateFormat(getResources()
                                .getString(R.string.data_format_3));
                        String text = sdf.format(date);
                        birthdayMillis = utc;
                        String primaryInfo = "";
                        String secondaryInfo = "";
                        // Dates after now are described by two due-date strings; past dates get a
                        // constellation, plus a lunar month and day read from elements 1 and 2 of
                        // the calLunarDate result.
                        if (birthdayMillis > System.currentTimeMillis()) { //未出生
                            primaryInfo = ConfigDateUtils.getDueDateString(BabyCreateActivity.this,
                                    new Date(birthdayMillis), null, false, false);
                            secondaryInfo = ConfigDateUtils.getDueDateString(BabyCreateActivity.this,
                                    new Date(birthdayMillis), null, true, true);
                        } else {
                            secondaryInfo = DateUtils.getConstellation(BabyCreateActivity.this, month+1, dayOfMonth);
                            long[] lunarDate = ConfigDateUtils.calLunarDate(year, month+1, dayOfMonth);
                            if(lunarDate != null) {
                                primaryInfo = ConfigDateUtils.getLunarMonth(BabyCreateActivity.this,
                                        (int) lunarDate[1])
                                        + ConfigDateUtils.getLunarDay(BabyCreateActivity.this,
                                        (int) lunarDate[2]);
                            }
                        }

                        birthdayEdit.setText(text);
                        // Focus moves to the filled field and the cursor to its end.
                        birthdayEdit.requestFocus();
                        birthdayEdit.setSelection(text.length());
                        // When both strings match, the text is shown once; otherwise the two are
                        // joined through str_babyinfo_xingzuo_and_nong.
                        if(primaryInfo.equals(secondaryInfo)) {
                            constellationText.setText(primaryInfo);
                        } else {
                            constellationText.setText(getResources().getString(R.string.str_babyinfo_xingzuo_and_nong,
                                    primaryInfo, secondaryInfo));
                        }
                    }
                }
            });
            datePickerDialog.show();
        }
    }

    /**
     * Each call takes a fresh request tag, so imageTarget ignores the results of earlier loads; an
     * empty avatar loads nothing.
     */
    private void loadAvatarImage(String avatar){
            requestTag = RequestManager.generateRequestTag();
            if(!TextUtils.isEmpty(avatar)){
                String imageUrl = null;
                String localCachePath = null;
                // For a URL, the local cache file is named by the MD5 of the URL plus babyId. If
                // hashing fails the name falls back to the id alone, e.g. babyId 42 gives "42.jpg"
                // in the thumbnail cache directory, which is created if missing.
                if(FileItem.isUrlRes(avatar)){
                    File cacheDir = new File(FileConfig.getThumbnailCacheDir());
                    if(!cacheDir.exists()){
                        cacheDir.mkdirs();
                    }
                    try {
                        MD5Digest md5Digest = new MD5Digest();
                        localCachePath = md5Digest.md5crypt(avatar + babyId);
                    } catch (NoSuchAlgorithmException e) {
                        e.printStackTrace();
                    }
                    if(TextUtils.isEmpty(localCachePath)){
                        localCachePath = FileConfig.getThumbnailCacheDir() + File.separator + babyId + ".jpg";
                    } else {
                        localCachePath = FileConfig.getThumbnailCacheDir() + File.separator + localCachePath + ".jpg";
                    }
                    imageUrl = avatar;
                } else {
                    // Otherwise the avatar string is parsed as file data and turned into a fit-in
                    // URL sized to the avatar view; element 0 is the URL and element 1 the local
                    // cache path. Unparsable data returns without loading anything.
                    try{
                        FileData fileData = FileDataUtils.createFileData(avatar);
                        if(fileData == null){
                            return;
                        }
                        String[] url = ImageUrlUtil.getFitinImageUrl(fileData, mAvatarWidth, mAvatarHeight, true);
                        if(url != null){
                            imageUrl = url[0];
                            localCachePath = url[1];
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
                // The load runs only when a cache path was found.
                if(localCachePath != null){
                    BTImageLoader.loadImage(this, imageUrl, localCachePath,
                            2,
                            mAvatarWidth, mAvatarHeight,
                            imageTarget, requestTag);
                }
            }
    }

    /**
     * Every callback compares the request index with requestTag, so only the newest load changes
     * the avatar.
     */
    private ITarget<Drawable> imageTarget = new ITarget<Drawable>() {
        @Override
        public void loadPlaceholder(Drawable placeholder, int requestIndex) {

        }

        @Override
        public void loadResult(Drawable result, int requestIndex) {
            setLoadedDrawable(result, requestIndex);
        }

        @Override
        public void loadError(Drawable error, int requestIndex) {
            // An error passes null, which setAvatarDrawable ignores since it only handles
            // BitmapDrawable, so the current picture stays.
            if(requestTag == requestIndex){
                setAvatarDrawable(0, null);
            }
        }

        public void setLoadedDrawable(Drawable loaded, int requestIndex) {
            if(requestTag == requestIndex){
                setAvatarDrawable(0, loaded);
            }
        }
    };

    /**
     * Crops the loaded bitmap to a circle. If the crop gives no bitmap, the default picture is
     * shown; anything other than a BitmapDrawable leaves the view untouched, and an out-of-memory
     * error from the crop is only logged.
     */
    private void setAvatarDrawable(int placeholderId, Drawable loadedDrawable) {
        if(loadedDrawable instanceof BitmapDrawable){
            try{
                Bitmap sourceBitmap = ((BitmapDrawable)loadedDrawable).getBitmap();
                Bitmap dstBitmap = DWBitmapUtils.getCircleCornerBitmap(sourceBitmap, 0);
                if(dstBitmap != null){
                    mAvatarView.setImageDrawable(new BitmapDrawable(getResources(), dstBitmap));
                } else {
                    mAvatarView.setImageResource(R.drawable.ic_pgnt_shouye_default);
                }
            }catch(OutOfMemoryException e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Called once in onCreate, after the views are found and before the check listeners are
     * attached. The nickname cursor stays hidden until the field is first touched.
     */
    private void resetForm() {
        if (nicknameEdit != null) {
            nicknameEdit.setText("");
            nicknameEdit.setCursorVisible(false);
            nicknameEdit.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (v.getId() == R.id.et_nickname) {
                        nicknameEdit.setCursorVisible(true);
                    }
                    return false;
                }
            });
        }
        if (birthdayEdit != null) {
            birthdayEdit.setText("");
        }
        if (constellationText != null) {
            constellationText.setText("");
        }
        // Only "m" selects the boy box; "f", "n" and a null gender all select girl.
        CheckBox genderCheck = "m".equals(gender) ? boyCheck : girlCheck;
        if (genderCheck != null) {
            genderCheck.setChecked(true);
            genderCheck.setEnabled(false);
        }
        // relationshipId is negative unless it was restored, so a restored relationship keeps its
        // own id and title here.
        boolean defaultRelation = relationshipId < 0;
        if (momCheck != null && defaultRelation) {
            momCheck.setChecked(true);
            momCheck.setEnabled(false);
        }

        // Relationship and title default to mom (code 0) when none was restored, matching the box
        // checked above.
        if (defaultRelation) {
            relationshipId = RelationShipUtils.getRelationshipIdByCode(0);
        }

        if (otherCheck != null) {
            otherCheck.setText(getResources().getString(R.string.str_other));
        }
        if (defaultRelation) {
            relativeTitle = RelationShipUtils.getTitleByRsCode(0);
        }
    }

    /**
     * Builds the same text as the date listener, but from stored millis. Calendar.MONTH is
     * 0-based, so it is raised by one before the constellation and lunar lookups, e.g. MONTH 2
     * becomes month 3.
     */
    private void updateConstellation(long timeInMills) {
        String primaryInfo = "";
        String secondaryInfo = "";
        if (timeInMills > System.currentTimeMillis()) { //未出生
            primaryInfo = ConfigDateUtils.getDueDateString(this, new Date(timeInMills), null, false, false);
            secondaryInfo = ConfigDateUtils.getDueDateString(this, new Date(timeInMills), null, true, true);
        } else {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(timeInMills);
            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH) + 1;
            int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
            secondaryInfo = DateUtils.getConstellation(this, month, dayOfMonth);
            long[] lunarDate = ConfigDateUtils.calLunarDate(year, month, dayOfMonth);
            if(lunarDate != null) {
                primaryInfo = ConfigDateUtils.getLunarMonth(this,
                        (int) lunarDate[1])
                        + ConfigDateUtils.getLunarDay(this,
                        (int) lunarDate[2]);
            }
        }
        if(primaryInfo.equals(secondaryInfo)) {
            constellationText.setText(primaryInfo);
        } else {
            constellationText.setText(getResources().getString(R.string.str_babyinfo_xingzuo_and_nong,
                    primaryInfo, secondaryInfo));
        }
    }

    /**
     * Opens the relationship list marked from_create_baby; the chosen id comes back in
     * onActivityResult under REQUEST_CODE_TO_RELATIVE_CODE_LIST.
     */
    private void startRelativeSelect() {
        Intent intent = new Intent(this, RelativeCodeList.class);
        intent.putExtra("from_create_baby", true);
        startActivityForResult(intent, CommonUI.REQUEST_CODE_TO_RELATIVE_CODE_LIST);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

    }


    /**
     * Saves the fields that onCreate reads back, so the keys must stay in step with that method.
     * Picker times, delivery way, twin state and merge state are not saved.
     */
    public void onSaveInstanceState(Bundle outState ) {
        super.onSaveInstanceState(outState);
        outState.putInt("new_baby_relationship_id", relationshipId);
        outState.putString("new_baby_gender", gender);
        outState.putString("new_baby_relative_title", relativeTitle);
        outState.putLong("new_baby_birthday", birthdayMillis);
        outState.putLong("new_baby_bid", babyId);
        outState.putBoolean("from_pgnt", isFromPgnt);
        outState.putBoolean("from_force_birth", isFromForceBirth);
    }

    private void submitBaby(boolean isUpdate) {
        // check baby base info
        String nickname = nicknameEdit != null ? nicknameEdit.getText().toString().trim() : "";
        // Checks run in this order: nickname, birthday text, relationship id, relative title. Each
        // failure shows a tip and, except for the title, logs a Next event with state "0" and a
        // type code.
        if (TextUtils.isEmpty(nickname)) {
            CommonUI.showTipInfo(this, R.string.error_babyinfo_no_nick);
            logNextStep("0", "1");
            return;
        }
        if (birthdayEdit != null) {
            String birthdayStr = birthdayEdit.getText().toString();
            if (birthdayStr.trim().equals("")) {
                CommonUI.showTipInfo(this, R.string.error_babyinfo_no_birth);
                logNextStep("0", "5");
                return;
            }
        }
        if(relationshipId < 0){
            CommonUI.showTipInfo(this, R.string.str_new_baby_not_relationship);
            logNextStep("0", "6");
            return;
        } else if(relativeTitle == null || relativeTitle.equals("")){
            CommonUI.showTipInfo(this, R.string.error_babyinfo_no_title);
            return;
        }
        // A new submit clears any earlier cancel, so replies to this submit are handled.
        mCancelled = false;

        // A nickname already used by an existing baby stops the submit and shows a dialog.
        if (BabyDataUtils.isBabyExist(nickname)) {
            logNextStep("0", "4");
            showBabyExistDialog(nickname);
            return;
        }

        BabyData babyData = null;
        // The merge lookup runs only for a new baby, and only until the merge dialog has been
        // shown once.
        if (!isUpdate && !mergeShown) {
            babyData = findMatchingBaby();
        }

        // All checks have passed at this point, so the Next event is logged as a success.
        logNextStep("1", "");
        if (babyData != null) {
            // Both answers save: accepting merges with the matched baby, and declining creates a
            // separate one. The dialog's view, click and cancel are logged to the timeline under
            // the Merge_Baby item.
            final HashMap<String, String> analyticsParams = new HashMap<>();
            mergeShown = true;
            analyticsParams.put("itemType", "Dialog");
            analyticsParams.put("itemId", "Merge_Baby");
            AliAnalytics.logTimeLineV3(getPageName(), "View", null,
                    analyticsParams);
            final BabyData mergeBaby = babyData;
            DWDialog.OnDlgClickListener listener = new DWDialog.OnDlgClickListener() {
                @Override
                public void onPositiveClick() {
                    showWaitDialog();
                    AliAnalytics.logTimeLineV3(getPageName(), "Click", null, analyticsParams);
                    saveBabyInfo(isUpdate, mergeBaby);
                }

                @Override
                public void onNegativeClick() {
                    AliAnalytics.logTimeLineV3(getPageName(), "Cancel", null, analyticsParams);
                    saveBabyInfo(isUpdate, null);
                }
            };
            BTDialog.showBabyMergeDlg(this, babyData, gender, listener);
        } else {
            // After the twins dialog has been shown once, later submits save directly. Otherwise a
            // baby of another type with the same relationship and the same birth day triggers the
            // twins question.
            if (twinsDetected) {
                saveBabyInfo(isUpdate, null);
            } else {
                //check twins baby
                BabyData twinsBaby = findBabyByBirthday(new Date(birthdayMillis));
                if (twinsBaby != null && !TextUtils.isEmpty(twinsBaby.getNickName())) {
                    showTwinsDialog(nickname, twinsBaby.getNickName(), twinsBaby.getBID(), isUpdate);
                } else {
                    saveBabyInfo(isUpdate, null);
                }
            }
        }
    }

    /**
     * Shows the question only when both names are non-empty. Either answer saves: "yes" links the
     * new baby to bid through twinsBid, and "no" clears it.
     */
    private void showTwinsDialog(String nickname, String linkedNickname, final Long bid, final boolean isUpdate) {
        if (!TextUtils.isEmpty(nickname) && !TextUtils.isEmpty(linkedNickname)) {
            logTwinsView();
            twinsDetected = true;
            String message = getString(R.string.str_prompt_new_baby_twins_format, nickname, linkedNickname);
            BTDialog.showCommonDialog(this,
                    getString(R.string.str_prompt),
                    message,
                    R.layout.bt_custom_hdialog, false, getString(R.string.yes), getString(R.string.not_yes), new DWDialog.OnDlgClickListener() {
                        @Override
                        public void onPositiveClick() {
                            twinsBid = bid;
                            saveBabyInfo(isUpdate, null);
                            logTwinsClick("1");
                        }

                        @Override
                        public void onNegativeClick() {
                            twinsBid = null;
                            saveBabyInfo(isUpdate, null);
                            final HashMap<String, String> analyticsParams = new HashMap<>();
                            logTwinsClick("0");
                        }
                    });
        }
    }

    private void logTwinsView() {
        final HashMap<String, String> analyticsParams = new HashMap<>();
        analyticsParams.put("itemType", "Dialog");
        analyticsParams.put("itemId", "Twins_Detect");
        logAnalytics("View", null, analyticsParams);
    }

    private void logTwinsClick(String state) {
        final HashMap<String, String> analyticsParams = new HashMap<>();
        analyticsParams.put("itemType", "Dialog");
        analyticsParams.put("itemId", "Twins_Detect");
        analyticsParams.put("State", state);
        logAnalytics("Click", null, analyticsParams);
    }

    /**
     * Returns the first cached baby that matches on all of these: type 1, the same relationship
     * id, a relationship code of mom or dad, a right value of 1, and a pregnancy week for its
     * birthday of at least 31. The picked birthday must also lie in the window around today's
     * local midnight; otherwise the method returns null.
     */
    private BabyData findMatchingBaby(){
        List<BabyData> babyDatas = BabyDataMgr.getInstance().getBabyList();
        if(babyDatas != null){
            for(BabyData babyData : babyDatas){
                int relaCode = ConfigUtils.getRelaCode(BabyDataUtils.getRelativeship(babyData));
                if(babyData.getBabyType() != null && babyData.getBabyType().intValue() == 1
                        && babyData.getRelationship() != null && babyData.getRelationship().intValue() == relationshipId
                        && (relaCode == 0 || relaCode == 1)
                        && BabyDataUtils.getBabyRight(babyData) == 1
                        && BabyUtils.getPregnancyWeekTime(babyData.getBirthday()) >= 31){
                    // 1814400000 ms is 21 × 24 × 3600 × 1000, and both bounds of the window are
                    // inclusive.
                    long currentTime = DateUtils.getCustomTimeInMillis(new Date(), 0, 0, 0, 0);
                    // within 21 days of today
                    if(birthdayMillis >= (currentTime - 1814400000L)
                            && birthdayMillis <= (currentTime + 1814400000L)){
                        return babyData;
                    }
                }
            }
        }
        return null;
    }

    /**
     * When an avatar file exists and no upload is pending, the upload runs first and the baby is
     * saved from the upload callback; otherwise the baby is saved at once with the current
     * mAvatar.
     */
    private void saveBabyInfo(final boolean isUpdate, BabyData matchedBaby) {
        if (existAvatar() && mUploadAvatarId == 0) {
            // The title is captured now, so the delayed save uses the value from submit time.
            final String title = relativeTitle;
            BabyMgr mgr = BTEngine.singleton().getBabyMgr();
            mUploadAvatarId = mgr.uploadAvatar(mAvatarFile,
                    new BabyMgr.FileUploadListener() {
                        @Override
                        public void onFileUpload(final int stamp, final int id, final FileData fileData) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // current must be computed before onAvatarUploaded runs,
                                    // because that method resets mUploadAvatarId to 0; checked
                                    // afterwards, the id test would always fail and the save would
                                    // never run. The save follows only a successful upload.
                                    boolean current = id == mUploadAvatarId && mUploadAvatarId != 0 && !mCancelled;
                                    onAvatarUploaded(stamp, id, fileData, title, isUpdate);
                                    if (current && ErrorCode.isOK(stamp)) {
                                        saveBabyToMgr(title, isUpdate, matchedBaby);
                                    }
                                }
                            });
                        }
                    });
        } else {
            saveBabyToMgr(relativeTitle, isUpdate, matchedBaby);
        }
        // The wait dialog opens after either path has started; cancelling it sets mCancelled.
        showWaitDialog();
    }

    /**
     * Shows a one-button dialog; confirming moves focus to the nickname field so it can be
     * changed.
     */
    private void showBabyExistDialog(String nickname){
        String message = getResources().getString(R.string.str_babylist_create_baby_exist, nickname);
        DWDialog.OnDlgClickListener listener = new DWDialog.OnDlgClickListener() {
            @Override
            public void onPositiveClick() {
                if(nicknameEdit != null){
                    nicknameEdit.requestFocus();
                }
            }

            @Override
            public void onNegativeClick() {

            }
        };
        String confirm = getResources().getString(R.string.str_ok);
        BTDialog.showCommonDialog(this, getResources().getString(R.string.str_prompt), message, R.layout.bt_custom_hdialog, false, confirm, null, listener);
    }

    /**
     * An update edits the cached baby. A create starts either from a Gson copy of the matched
     * baby, so fields such as its BID travel with the new values without touching the cached
     * object, or from an empty BabyData.
     */
    private void saveBabyToMgr(String title, boolean isUpdate, BabyData matchedBaby) {
        BabyData babyData = null;
        BabyMgr mgr = BTEngine.singleton().getBabyMgr();
        if (isUpdate) {
            babyData = BabyDataMgr.getInstance().getBaby(babyId);
        } else {
            if(matchedBaby != null){//copy the matched baby so its data is sent with the new info
                Gson gson = GsonUtil.createGson();
                String json = gson.toJson(matchedBaby);
                try{
                    babyData = gson.fromJson(json, BabyData.class);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
            // A failed copy also falls back to a new BabyData.
            if(babyData == null){
                babyData = new BabyData();
            }
        }
        fillBabyData(babyData);
        if (isUpdate) {
            // The relative record is updated only when the check below finds a difference;
            // otherwise relativeRequestId stays 0 and the baby update alone closes the flow in
            // onBabyInfoUpdated.
            babyRequestId = mgr.updateBabyData(babyData, 0);
            if (relative != null) {
                if (((!TextUtils.isEmpty(relative.getTitle()) && !relative.getTitle().equals(relativeTitle)) )
                        || (babyData.getRelationship() != null && babyData.getRelationship() != relationshipId)) {
                    relative.setTitle(relativeTitle);
                    relative.setRelationship(relationshipId);
                    relativeRequestId = mgr.updateRelativeInfo(relative, false, true);
                }
            }
        } else {
            // A matched baby with a BID goes through requestBabyBorn instead of createBaby, so
            // mRequestId is not set for it.
            if (matchedBaby == null || matchedBaby.getBID() == null) {
                mRequestId = mgr.createBaby(babyData, title);
            } else {
                mgr.requestBabyBorn(babyData);
            }
        }
    }

    /**
     * Writes the form values over whatever the object already holds; avatar, cover and twin bid
     * are written only when set, so a copied baby otherwise keeps its own.
     */
    private void fillBabyData(BabyData babyData){
        if(nicknameEdit != null){
            babyData.setNickName(nicknameEdit.getText().toString().trim());
        }
        babyData.setBirthday(new Date(birthdayMillis));
        // An edc time is set only for birthdays after today's local midnight.
        if(birthdayMillis > DateUtils.getCustomTimeInMillis(new Date(), 0, 0, 0, 0)) {
            babyData.setEdcTime(new Date(birthdayMillis));
        }
        babyData.setGender(gender);
        babyData.setRelationship(relationshipId);
        babyData.setRight(1);
        if (mAvatar != null) {
            babyData.setAvatar(mAvatar);
        }
        if (mCover != null) {
            babyData.setCover(mCover);
        }
        if (twinsBid != null) {
            babyData.setTwinsBid(twinsBid);
        }
    }

    /**
     * Acts only on the reply to the current upload, and only when nothing was cancelled. It clears
     * the upload id, stores the uploaded FileData as JSON in mAvatar on success, and closes the
     * wait dialog on error.
     */
    private void onAvatarUploaded(int stamp, int id, FileData fileData, String title,
                                  boolean isUpdate) {
        if (id == mUploadAvatarId && mUploadAvatarId != 0 && !mCancelled) {
            mUploadAvatarId = 0;
            if (ErrorCode.isOK(stamp)) {
                if (fileData != null) {
                    Gson gson = GsonUtil.createGson();
                    mAvatar = gson.toJson(fileData);
                }
            } else if (ErrorCode.isError(stamp) && !mCancelled) {
                hideWaitDialog();
            }
        }
    }

    /**
     * Example with baby id 5 and relative id 6: when 5 finishes first, babyRequestId becomes 0 but
     * 6 is still pending, so nothing opens; when 6 then finishes, both are 0 and the invite screen
     * opens.
     */
    private void onBabyInfoUpdated(int id) {
        if (id == babyRequestId && babyRequestId != 0) {
            babyRequestId = 0;
            if (relativeRequestId == 0) {
                avatarChanged = false;
                hideWaitDialog();
                openInviteActivity();
            }
        }
    }

    /**
     * Mirror of onBabyInfoUpdated for the relative request.
     */
    private void onRelativeInfoUpdated(int id) {
        if (id == relativeRequestId && relativeRequestId != 0) {
            relativeRequestId = 0;
            if (babyRequestId == 0) {
                avatarChanged = false;
                hideWaitDialog();
                openInviteActivity();
            }
        }
    }

    /**
     * Uses the QR-code invite screen when DWBTimeSwitcher allows it. A relative titled as mom asks
     * to invite dad, and one titled as dad asks to invite mom; the result returns under
     * REQUEST_CODE_SEND_INVITE.
     */
    private void openInviteActivity() {
        Intent intent = null;
        if (DWBTimeSwitcher.isQRCodeInviteOpen()) {
            intent = new Intent(this, SendInviteQrcodeActivity.class);
        } else {
            intent = new Intent(this, SendInvite.class);
        }
        intent.putExtra("is_new_baby", true);
        intent.putExtra("from_create_baby", true);
        intent.putExtra("bid", babyId);
        if (relative != null) {
            if (!TextUtils.isEmpty(relative.getTitle()) && relative.getTitle().equals(
                    getString(R.string.str_mom))) {
                intent.putExtra("is_invite_dad", true);
            } else {
                if (!TextUtils.isEmpty(relative.getTitle()) && relative.getTitle().equals(
                        getString(R.string.str_dad))) {
                    intent.putExtra("is_invite_mom", true);
                } else {
                    intent.putExtra("is_invite_dad", false);
                }
            }
        } else {
            intent.putExtra("is_invite_dad", false);
        }
        startActivityForResult(intent, CommonUI.REQUEST_CODE_SEND_INVITE);
    }

    @Override
    public void onRegisterMessageReceiver() {
        registerMessageReceiver("/baby/new", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                // The wait dialog closes for every /baby/new message, even one that belongs to
                // another request.
                hideWaitDialog();
                int requestId = msg.getData().getInt(
                        "requestId", 0);
                if (requestId == mRequestId) {
                    if (mCancelled) {
                        return;
                    }
                    if (BaseActivity.isMessageOK(msg)) {
                        avatarChanged = false;
                        NewBabyRes newBabyRes = (NewBabyRes) msg.obj;
                        // The reply gives the relative used by the invite screen and the new baby
                        // id; if reading the id throws, babyId falls back to 0.
                        relative = newBabyRes.getRelative();
                        try {
                            babyId = newBabyRes.getBID();
                        } catch (Exception e) {
                            babyId = 0;
                        }
                        // mRequestId is reused for the activity list refresh, so the /acti/get
                        // receiver can match it and finish with babyId.
                        mRequestId = BTEngine.singleton().getActivityMgr().refreshActivityList(babyId,
                                "baby", 0, 0);
                        showWaitDialog();
                    } else if (BaseActivity.isMessageError(msg)) {
                        ConfigCommonUtils.showError(BabyCreateActivity.this, msg);
                    }
                }
            }
        });
        // Not filtered by request id here, since onBabyInfoUpdated does that. Errors close the
        // wait dialog and are shown for any request, while a cancelled submit ignores every
        // message.
        registerMessageReceiver("/baby/info/update", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                int requestId = msg.getData().getInt(
                        "requestId", 0);
                if (mCancelled) {
                    return;
                }
                if (BaseActivity.isMessageOK(msg)) {
                    onBabyInfoUpdated(requestId);
                } else {
                    hideWaitDialog();
                    ConfigCommonUtils.showError(BabyCreateActivity.this, msg);
                }
            }
        });
        // Errors show the server's error text when present, or else the code in arg1.
        registerMessageReceiver("/baby/relative/info/update", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                if (BaseActivity.isMessageOK(msg)) {
                    int requestId = msg.getData().getInt("requestId", 0);
                    onRelativeInfoUpdated(requestId);
                } else {
                    hideWaitDialog();
                    if (!TextUtils.isEmpty(BaseActivity.getErrorInfo(msg))) {
                        CommonUI.showError(BabyCreateActivity.this, BaseActivity.getErrorInfo(msg));
                    } else {
                        CommonUI.showError(BabyCreateActivity.this, msg.arg1);
                    }
                }
            }
        });
        // Ends the flow on any reply with the matching id, successful or not, whether the refresh
        // followed a new baby or a return from the invite screen; it finishes with RESULT_OK and
        // bid.
        registerMessageReceiver("/acti/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                int requestId = msg.getData().getInt(
                        "requestId", 0);
                if (requestId == mRequestId) {
                    hideWaitDialog();
                    Intent intent = new Intent();
                    intent.putExtra("bid", babyId);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });
        // On success, logs Switch, finishes through finishIfFromPgnt when the reply carries a baby
        // with a BID, and asks BabyMgr to refresh the baby and class lists.
        registerMessageReceiver("/baby/born", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                hideWaitDialog();
                if (BaseActivity.isMessageOK(msg)) {
                    logAnalytics("Switch", null, buildAnalyticsParams());
                    if(msg.obj != null){
                        BabyDataRes res = (BabyDataRes) msg.obj;
                        if(res.getBabyData() != null && res.getBabyData().getBID() != null){
                            finishIfFromPgnt(res.getBabyData().getBID());
                        }
                    }
                    BTEngine.singleton().getBabyMgr().refreshBabyAndLitClassList();
                } else {
                    ConfigCommonUtils.showError(BabyCreateActivity.this, msg);
                }
            }
        });
    }

    /**
     * Clearing the upload id and value makes the next save upload the newly taken cover.
     */
    @Override
    protected void takeCoverDone() {
        mUploadCoverId = 0;
        mCover = null;
        loadCover();
    }

    /**
     * Does the same for the avatar; avatarChanged lets isBabyInfoChanged see the new picture even
     * when no text changed.
     */
    @Override
    protected void takeAvatarDone() {
        mUploadAvatarId = 0;
        mAvatar = null;
        loadAvatar();
        avatarChanged = true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Non-OK results are ignored for every request code.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case CommonUI.REQUEST_CODE_TO_RELATIVE_CODE_LIST:
                if (data != null) {
                    // A missing or negative id unchecks the other box and leaves relationshipId
                    // negative, so submitBaby will ask for a relationship.
                    int id = data.getIntExtra("result_data_relation_ship_id", -1);
                    this.relationshipId = id;
                    if (this.relationshipId < 0) {
                        otherCheck.setChecked(false);
                        break;
                    }
                    // The chosen relationship becomes the other box's text and tag, and the mom
                    // and dad boxes are cleared.
                    relativeTitle = ConfigUtils.getTitleByRelationship(this.relationshipId);
                    momCheck.setChecked(false);
                    momCheck.setEnabled(true);
                    dadCheck.setChecked(false);
                    dadCheck.setEnabled(true);
                    otherCheck.setChecked(true);
                    otherCheck.setTag(R.id.tag_relation_ship_id, this.relationshipId);
                    otherCheck.setText(relativeTitle);
                    refreshRelativeTitle();
                }
                break;
            case CommonUI.REQUEST_CODE_SEND_INVITE:
                // Returning from the invite screen refreshes the activity list, and its /acti/get
                // reply finishes this screen.
                mRequestId = BTEngine.singleton().getActivityMgr().refreshActivityList(babyId,
                        "baby", 0, 0);
                showWaitDialog();
                break;
            // The result for request code 129 is passed straight back to the caller.
            case 129:
                setResult(RESULT_OK, data);
                finish();
                break;
            default:break;
        }
    }

    /**
     * When ConfigUtils.isOlder holds, the title comes from the relationship table. Otherwise the
     * user's screen name is used when it is set and differs from the placeholder nickname string,
     * and the title is left as it was if not.
     */
    private void refreshRelativeTitle() {
        if(relationshipId < 0) {
            return;
        }
        if(ConfigUtils.isOlder(this.relationshipId)){
            relativeTitle = ConfigUtils.getTitleByRelationship(this.relationshipId);
        } else {
            UserData userData = BTEngine.singleton().getUserMgr().getMyUserData();
            if(userData != null && !TextUtils.isEmpty(userData.getScreenName())
                    && !getString(R.string.str_account_info_nick_null).equals(userData.getScreenName()))
                relativeTitle = userData.getScreenName();
        }
    }

    /**
     * Looks for a twin candidate: the first cached baby whose type is set and is not 1, with the
     * same relationship id and a birthday on the same day as date per BTDateUtils.isTheSameDay.
     * Type 1 babies are the ones findMatchingBaby considers instead.
     */
    private BabyData findBabyByBirthday(Date date) {
        if(date == null) {
            return null;
        }
        List<BabyData> babyDatas = BabyDataMgr.getInstance().getBabyList();
        if(babyDatas != null){
            for(BabyData babyData : babyDatas){
                if(babyData == null) {
                    continue;
                }
                if(babyData.getBabyType() == null || babyData.getBabyType().intValue() == 1){
                    continue;
                }
                if(babyData.getRelationship() == null || babyData.getRelationship() != relationshipId) {
                    continue;
                }
                Date birthday = babyData.getBirthday();
                if(birthday != null) {
                    long bt1 = date.getTime();
                    long bt2 = birthday.getTime();
                    if(BTDateUtils.isTheSameDay(bt1, bt2)) {
                        return babyData;
                    }
                }
            }
        }
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the date dialog built in initDatePicker.
        releaseDatePicker();
    }

    private void releaseDatePicker(){
        if(datePickerDialog != null){
            datePickerDialog.destory();
        }
    }

    /**
     * Each showing installs a cancel listener that closes the dialog, marks the flow cancelled and
     * cancels mRequestId through BabyMgr. Avatar uploads and update requests are not cancelled
     * here; the upload callbacks and the /baby/info/update receiver check mCancelled instead.
     */
    @Override
    public void showWaitDialog() {
        setOnBTWaittingDialogCancelListener(new BTWaittingDialog.OnBTCancelListener() {
            @Override
            public void onCancel() {
                hideWaitDialog();
                mCancelled = true;
                BTEngine.singleton().getBabyMgr().cancelRequest(mRequestId);
                mRequestId = 0;
            }
        });
        showBTWaittingDialog(false);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only a finger lift on the birthday field opens the date dialog; returning false lets the
        // field still handle the touch itself.
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_UP: {
                if (v.getId() == R.id.et_birthday) {
                    showDatePicker();
                }
                break;
            }
            default:
                break;
        }
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Back finishes the screen at once.
            case KeyEvent.KEYCODE_BACK: {
                finish();
            }
            break;
            default:
                break;
        }
        return false;
    }

    /**
     * Returns false when the baby is not cached. Otherwise compares nickname, birthday by day,
     * gender, relationship id, relative title and avatarChanged in that order, stopping at the
     * first difference.
     */
    private boolean isBabyInfoChanged() {
        BabyMgr mgr = BTEngine.singleton().getBabyMgr();

        BabyData babyData = BabyDataMgr.getInstance().getBaby(babyId);
        if (babyData == null) {
            return false;
        }
        String nickname = babyData.getNickName();
        Date birthday = babyData.getBirthday();
        String oldGender = babyData.getGender();
        int relationship = -1;
        if (babyData.getRelationship() != null) {
            relationship = babyData.getRelationship();
        }
        boolean isChanged = false;
        if (nicknameEdit != null) {
            if (!nickname.equals(nicknameEdit.getText().toString().trim())) {
                isChanged = true;
            }
        }
        if (!isChanged) {
            // Both dates pass through getCustomTimeInMillis with zero time fields, so only the
            // calendar day is compared.
            long longTimeA = DateUtils.getCustomTimeInMillis(birthday, 0, 0, 0, 0);
            long longTimeB = DateUtils.getCustomTimeInMillis(new Date(birthdayMillis), 0, 0, 0, 0);

            if (longTimeA != longTimeB) {
                isChanged = true;
            }
        }
        if (!isChanged) {
            if (!oldGender.equals(gender)) {
                isChanged = true;
            }
        }
        if (!isChanged) {
            if (relationship != relationshipId) {
                isChanged = true;
            }
        }

        if (!isChanged) {
            if (relative != null && !TextUtils.isEmpty(relative.getTitle()) && !relative.getTitle().equals(relativeTitle)) {
                isChanged = true;
            }
        }
        if (!isChanged) {
            if (avatarChanged) {
                isChanged = true;
            }
        }

        return isChanged;
    }

    private void hideKeyboard(EditText editText) {
        KeyBoardUtils.hideSoftKeyBoard(this, editText);
    }

    /**
     * Runs only in pgnt mode and fills the cached baby, or a new one. Each missing field stops
     * with a tip, in the order name, gender, birthday, delivery way.
     */
    private void submitPgntBaby(){
        if(isFromPgnt){
            String babyName;
            BabyDataMgr babyDataMgr = BabyDataMgr.getInstance();
            BabyData babyData = babyDataMgr.getBaby(babyId);
            if(babyData == null) {
                babyData = new BabyData();
            }
            babyName = nicknameEdit != null ? nicknameEdit.getText().toString().trim() : "";
            if (TextUtils.isEmpty(babyName)) {
                CommonUI.showTipInfo(this, R.string.str_pgnt_name_empty);
                return;
            }
            babyData.setNickName(babyName);
            if(TextUtils.isEmpty(gender)){
                CommonUI.showTipInfo(this, R.string.str_pgnt_gender_empty);
                return;
            }
            babyData.setGender(gender);

            // Both -100 and 0 fail this check, so a birth time must be picked.
            if (birthdayMillis <= 0) {
                CommonUI.showTipInfo(this, R.string.str_pgnt_birth_empty);
                return;
            }
            babyData.setBirthday(new Date(birthdayMillis));

            if (deliveryWay == null) {
                CommonUI.showTipInfo(this, R.string.error_babyinfo_no_delivery_way);
                return;
            } else {
                babyData.setDeliveryWay(deliveryWay);
            }

            String strWeight = null;
            // Empty or unparsable text leaves the weight at 0, which sends a null weight without
            // any error.
            birthWeight = 0f;
            if(weightEdit != null) {
                strWeight = weightEdit.getText().toString().trim();
                if(!TextUtils.isEmpty(strWeight)){
                    try{
                        birthWeight = Float.parseFloat(strWeight);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }

            // values between 999 and 5000 are taken as grams, the others as kilograms
            if(birthWeight <= 0f) {
                babyData.setWeight(null);
            } else if (birthWeight > 999f && birthWeight < 5000f){
                int intWeight = (int) (birthWeight);
                babyData.setWeight(intWeight);
            } else if(birthWeight < 0.5f || birthWeight >= 10f) {
                CommonUI.showTipInfo(this, R.string.growth_pls_input_weight_correctly);
                return;
            } else {
                int intWeightGrm = (int) (birthWeight * 1000);
                babyData.setWeight(intWeightGrm);
            }
            // strWeight is null only when there is no weight field, and the parsed number is then
            // shown in the dialog instead.
            if(strWeight == null) {
                strWeight = String.valueOf(birthWeight);
            }
            if(birthWeight < 10f && birthWeight >= 5f) {//提示添加确认对话框
                // Cancelling this dialog submits nothing, and the form stays as it is.
                final BabyData pendingBaby = babyData;
                DWDialog.OnDlgClickListener listener = new DWDialog.OnDlgClickListener() {
                    @Override
                    public void onPositiveClick() {
                        requestBabyBorn(pendingBaby);
                    }

                    @Override
                    public void onNegativeClick() {
                    }
                };
                BTDialog
                        .showCommonDialog(this,
                                getResources().getString(R.string.str_prompt),
                                getResources().getString(R.string.str_baby_born_wight_format, strWeight),
                                R.layout.bt_custom_hdialog, true,
                                getResources().getString(R.string.str_baby_born_wight_confirm),
                                getResources().getString(R.string.str_baby_born_wight_cancel),
                                listener);
            } else {
                requestBabyBorn(babyData);
            }
        }
    }

    /**
     * Same upload-first pattern as saveBabyInfo: with an avatar file and no upload pending, the
     * born request waits for the upload callback; otherwise it is sent now.
     */
    private void requestBabyBorn(final BabyData babyData){
        BabyMgr mgr = BTEngine.singleton().getBabyMgr();
        if (existAvatar() && mUploadAvatarId == 0) {
            mUploadAvatarId = mgr.uploadAvatar(mAvatarFile,
                    new BabyMgr.FileUploadListener() {
                        @Override
                        public void onFileUpload(final int stamp, final int id, final FileData fileData) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    onAvatarUploadedForBorn(stamp, id, fileData, babyData);
                                }
                            });
                        }
                    });
        } else {
            mgr.requestBabyBorn(babyData);
        }
        showWaitDialog();
    }

    /**
     * Only the current, uncancelled upload goes on. The born request is then sent whether the
     * upload succeeded or failed, carrying mAvatar, which only a successful upload updates.
     */
    private void onAvatarUploadedForBorn(int stamp, int id, FileData fileData,
                                  BabyData babyData) {
        if (id == mUploadAvatarId && mUploadAvatarId != 0 && !mCancelled) {
            mUploadAvatarId = 0;
            if (ErrorCode.isOK(stamp)) {
                if (fileData != null) {
                    Gson gson = GsonUtil.createGson();
                    mAvatar = gson.toJson(fileData);
                }
            } else if (ErrorCode.isError(stamp) && !mCancelled) {
                hideWaitDialog();
            }
            BabyMgr babyMgr = BTEngine.singleton().getBabyMgr();
            babyData.setAvatar(mAvatar);
            babyMgr.requestBabyBorn(babyData);
        }
    }

    /**
     * Finishes with bid and born_flag only in pgnt mode or after a merge dialog; otherwise the
     * screen stays open.
     */
    private void finishIfFromPgnt(long bid){
        if(isFromPgnt || mergeShown) {
            Intent intent = new Intent();
            intent.putExtra("bid", bid);
            intent.putExtra("born_flag", true);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        final HashMap<String, String> analyticsParams = new HashMap<String, String>();
        // Type is "1" in pgnt mode and "0" otherwise.
        int type = isFromPgnt ? 1 : 0;
        analyticsParams.put("Type", String.valueOf(type));
        logAnalytics("pageView", null, analyticsParams);
    }

    /**
     * Reports isFromForceBirth as Type "1" or "0" alongside the baby id.
     */
    private HashMap<String, String> buildAnalyticsParams() {
        HashMap<String, String> analyticsParams = new HashMap<String, String>();
        analyticsParams.put("bid", String.valueOf(babyId));
        if (isFromForceBirth) {
            analyticsParams.put("Type", "1");
        } else {
            analyticsParams.put("Type", "0");
        }
        return analyticsParams;
    }

    /**
     * Type is sent only with failures (state "0"); submitBaby uses "1" for no nickname, "5" for no
     * birthday, "6" for no relationship and "4" for a duplicate name.
     */
    private void logNextStep(String state, String type) {
        final HashMap<String, String> analyticsParams = new HashMap<String, String>();
        analyticsParams.put("State", state);
        if (state.equals("0")) {
            analyticsParams.put("Type", type);
        }
        logAnalytics("Next", null, analyticsParams);
    }

    /**
     * Logs with the page name plus id from the base class, unlike the merge dialog events, which
     * use getPageName.
     */
    private void logAnalytics(String action, String label, HashMap<String, String> params) {
        String pageName = this.getPageNameWithId();
        AliAnalytics.logParentingV3(pageName, action, label, params);
    }

    /**
     * Fixed page name used for analytics.
     */
    @Override
    public String getPageName(){
        return "Create_Baby";
    }
}
