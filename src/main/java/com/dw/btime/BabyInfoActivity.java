/*
 * Displays one baby's profile and lets a user whose right value is 1 edit it. Each edit is applied
 * to a JSON copy of the BabyData and sent through BabyMgr.updateBabyData with a type code: 1
 * avatar, 2 cover, 3 birthday, 4 due date, 5 birth time, 6 gender. The "/baby/info/update"
 * receiver then rereads the baby from BabyDataMgr and redraws the field that matches the returned
 * type. Avatar and cover changes first upload the file, keep the returned FileData as JSON, and
 * only then send the update. mRequestId, mCancelled and the two upload ids are shared by the
 * pickers, the upload callbacks, the wait dialog and the receivers, so only a reply whose request
 * id matches the stored one is acted on.
 */
package com.dw.btime;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dw.baby.dto.BabyData;
import com.dw.baby.mgr.BabyDataMgr;
import com.dw.baby.utils.BabyDataUtils;
import com.dw.btime.baby.QRCodeInviteActivity;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.dialog.BTWaittingDialog;
import com.dw.btime.base_library.dialog.DWDialog;
import com.dw.btime.base_library.dialog.IListDialogConst;
import com.dw.btime.base_library.dialog.ListDialogConfig;
import com.dw.btime.base_library.utils.BTScreenUtils;
import com.dw.btime.base_library.utils.DWStatusBarUtils;
import com.dw.btime.base_library.utils.GsonUtil;
import com.dw.btime.base_library.view.TitleBarV1;
import com.dw.btime.base_library.view.text.MonitorTextView;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.config.dialog.BTDatePickerDialog;
import com.dw.btime.config.dialog.BTTimePickerDialog;
import com.dw.btime.config.life.BaseActivity;
import com.dw.btime.config.utils.ConfigCommonUtils;
import com.dw.btime.config.utils.ConfigDateUtils;
import com.dw.btime.core.BTImageLoader;
import com.dw.btime.data.DWBTimeSwitcher;
import com.dw.btime.dto.baby.BabyDataRes;
import com.dw.btime.dto.commons.StringRes;
import com.dw.btime.dto.file.FileData;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.BabyMgr;
import com.dw.btime.engine.ErrorCode;
import com.dw.btime.fragment.container.ToolsContainerActivity;
import com.dw.btime.mediapicker.MediaPickerHandler;
import com.dw.btime.module.qbb_fun.utils.DWBitmapUtils;
import com.dw.btime.util.BTDateUtils;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.DateUtils;
import com.dw.btime.util.FileDataUtils;
import com.dw.btime.view.dialog.BTDialog;
import com.dw.core.imageloader.OutOfMemoryException;
import com.dw.core.imageloader.request.target.ITarget;
import com.dw.core.utils.BTMessageLooper;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Many members used here, such as mCoverView, mAvatarView, mDlgItems, mDlgTypes, mRequestId,
 * mCancelled, the upload ids, the image files and the display sizes, are not declared in this
 * class and come from the superclass chain.
 */
public class BabyInfoActivity extends BabyInfoBaseActivity implements View.OnTouchListener {
    /**
     * Sent as the babyinfo_edit_type extra by openBabyInfoEdit: 0 for a tap on the nickname view,
     * 1 for a tap on the blood type view.
     */
    public static final int MODE_EDIT_NICKNAME = 0;
    public static final int MODE_EDIT_BLOOD = 1;
    private ViewGroup infoContainer;
    private TextView ageView;
    private TextView heightView;
    private TextView weightView;
    private EditText birthdayEdit = null;
    private MonitorTextView nicknameView = null;
    private EditText genderEdit = null;
    private EditText prebirthEdit = null;
    private EditText birthTimeEdit = null;
    private EditText bloodTypeEdit = null;
    private RelativeLayout qrCodeContainer;
    private LinearLayout qrCodeEntry;
    private TextView constellationView = null;
    /**
     * Current snapshot of the baby. It is reassigned from BabyDataMgr after each confirmed change
     * and is never edited in place, because every update request works on a copy from
     * copyBabyData.
     */
    private BabyData baby = null;
    /**
     * Birthday last read from baby. It is read again before each picker opens and is used by the
     * due-date checks and by showDueDateDialog.
     */
    private Date birthday = null;
    private long babyId = 0;
    /**
     * Set by any confirmed update or by a RESULT_OK return from the growth or edit screens.
     * finishWithResult reports RESULT_OK only when this is true.
     */
    private boolean infoChanged = false;
    private ForegroundColorSpan[] colorSpans = new ForegroundColorSpan[2];
    private AbsoluteSizeSpan[] sizeSpans = new AbsoluteSizeSpan[2];
    private View uploadPrompt;
    /**
     * True between onPause and onResume. While it is set, the message receivers do not show error
     * toasts.
     */
    private boolean paused = false;
    private BTDatePickerDialog birthdayPicker;
    private BTTimePickerDialog timePicker;
    /**
     * Id of the pending remove-relative request, kept apart from mRequestId so the remove-check
     * receiver can recognise its own reply. It is reset to 0 once that reply has been handled.
     */
    public int mRelativeRemoveRequestId = 0;
    /**
     * Set on back key down and read on key up, so that only a press that began in this activity
     * closes it.
     */
    private boolean backPressed = false;
    /**
     * Last gender code stored by refreshGender ("m", "f", "n" or empty). showGenderDialog uses it
     * to choose the preselected item.
     */
    private String gender;
    /**
     * Keeps its previous value when baby.getBlood() is null, so refreshBloodType then shows the
     * old label again. It starts at 0, which matches no label.
     */
    private int bloodType;
    private MonitorTextView coverTip;
    /**
     * Image requests built once by loadAvatar and loadCover and then reused. The update receiver
     * sets them to null so the next load is built from the new file.
     */
    private FileItem avatarItem;
    private FileItem coverItem;

    @Override
    public void setUpStatusBar() {
        DWStatusBarUtils.setStatusBarFullScreenV1(this, false, true);
    }

    /**
     * Builds the whole screen from the baby's stored data. If no baby can be found, the activity
     * finishes before any layout is set.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarFlag(Color.BLACK);

        Intent intent = getIntent();
        // The baby comes from the config's selected object when the from_apply_baby_list extra is
        // true, and otherwise from BabyDataMgr by the bid extra. The cast assumes the selected
        // object is a BabyData.
        babyId = intent.getLongExtra("bid", 0);
        if (intent.getBooleanExtra("from_apply_baby_list",false)) {
            baby = (BabyData) BTEngine.singleton().getConfig().getSelObject();
        }else {
            baby = BabyDataMgr.getInstance().getBaby(babyId);
        }
        // Nothing below can be filled without a baby, so the activity closes before setContentView
        // runs.
        if (baby == null) {
            finish();
            return;
        }
        // A right value of 1 enables editing of every field, the cover and the avatar. Any other
        // value turns the fields into disabled labels.
        final int babyRight = BabyDataUtils.getBabyRight(baby);
        setContentView(R.layout.babyinfo);
        uploadPrompt = findViewById(R.id.upload_prompt);
        TextView text = (TextView) findViewById(R.id.tv_favorite_state);
        text.setText(R.string.uploading);

        colorSpans[0] = new ForegroundColorSpan(getResources().getColor(R.color.text_normal));
        colorSpans[1] = new ForegroundColorSpan(getResources().getColor(R.color.textcolor_xingzuo));

        sizeSpans[0] = new AbsoluteSizeSpan(getResources().getDimensionPixelSize(R.dimen.babyinfo_textsize));
        sizeSpans[1] = new AbsoluteSizeSpan(getResources().getDimensionPixelSize(R.dimen.babyinfo_textsize_xingzuo));

        infoContainer = (ViewGroup) findViewById(R.id.baby_info);

        final TitleBarV1 titleBar = (TitleBarV1) findViewById(R.id.title_bar);
        DWStatusBarUtils.layoutTitleBarRelativeParams(titleBar);
        titleBar.setTitleText(R.string.str_title_bar_title_babyinfo);
        titleBar.setTitleTextColor(getResources().getColor(R.color.text_white));
        titleBar.setTitleBarBackgroundColor(Color.TRANSPARENT);
        BTViewUtils.setViewInVisible(titleBar.getBtLine());
        titleBar.setOnLeftItemClickListener(new TitleBarV1.OnLeftItemClickListener() {
            @Override
            public void onLeftItemClick(View v) {
                // The title bar's back item goes through finishWithResult, so it reports changes
                // in the same way as the hardware back key.
                finishWithResult();
            }
        });
        titleBar.setOnRightItemClickListener(new TitleBarV1.OnRightItemClickListener() {
            @Override
            public void onRightItemClick(View v) {
                // The menu contents depend on the right value captured at creation, not on any
                // later change to it.
                showMoreOperations(babyRight);
            }
        });

        View babyinfoLayout = LayoutInflater.from(this).inflate(R.layout.babyinfo_nick, null);
        infoContainer.addView(babyinfoLayout);
        View imgHeightArrow = babyinfoLayout.findViewById(R.id.img_height_arrow);

        // One listener serves every editable field and dispatches on the view id. It is attached
        // only when the right value is 1.
        OnClickListener listener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId()==R.id.et_nickname || v.getId()==R.id.et_blood_type){
                    openBabyInfoEdit(v.getId());
                }
                else if (v.getId()==R.id.et_gender){
                    showGenderDialog();
                }
                else if (v.getId()==R.id.et_birthday){
                    showBirthdayPicker(R.id.et_birthday);
                }
                else if (v.getId() == R.id.et_prebirth){
                    showBirthdayPicker(R.id.et_prebirth);
                }
                else if (v.getId() == R.id.et_birth_time){
                    showBirthTimePicker();
                }else if (v.getId()==R.id.ll_qrcode){
                    HashMap<String, String> properties = new HashMap<>();
                    properties.put("bid", String.valueOf(babyId));
                    properties.put("Type", "Qr_Code");
                    // Logs a click carrying the bid and the Qr_Code type before opening the QR
                    // invite screen.
                    AliAnalytics.logTimeLineV3(getPageNameWithId(),
                            "Click", null, properties);
                    QRCodeInviteActivity.actionStart(BabyInfoActivity.this,babyId,false);
                }
            }
        };
        nicknameView = babyinfoLayout.findViewById(R.id.et_nickname);
        birthdayEdit = (EditText) babyinfoLayout.findViewById(R.id.et_birthday);
        prebirthEdit = (EditText) babyinfoLayout.findViewById(R.id.et_prebirth);
        birthTimeEdit = (EditText) babyinfoLayout.findViewById(R.id.et_birth_time);
        bloodTypeEdit = (EditText) babyinfoLayout.findViewById(R.id.et_blood_type);
        constellationView = (TextView) babyinfoLayout.findViewById(R.id.tv_xingzuo);
        genderEdit = (EditText) babyinfoLayout.findViewById(R.id.et_gender);
        qrCodeContainer = babyinfoLayout.findViewById(R.id.rl_qrcode);
        qrCodeEntry = babyinfoLayout.findViewById(R.id.ll_qrcode);
        // The QR block starts hidden. It is shown only for right 1 when the QR invite switch is
        // on.
        BTViewUtils.setViewGone(qrCodeContainer);
        if (babyRight == 1) {
            nicknameView.setOnClickListener(listener);
            birthdayEdit.setOnClickListener(listener);
            prebirthEdit.setOnClickListener(listener);
            genderEdit.setOnClickListener(listener);
            birthTimeEdit.setOnClickListener(listener);
            bloodTypeEdit.setOnClickListener(listener);
            if(DWBTimeSwitcher.isQRCodeInviteOpen()){
                BTViewUtils.setViewVisible(qrCodeContainer);
                qrCodeEntry.setOnClickListener(listener);
            }
        } else {
            // For other rights, the trailing icons are removed and each field is disabled, so the
            // fields read as plain text and ignore taps.
            nicknameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            nicknameView.setEnabled(false);
            birthdayEdit.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            birthdayEdit.setEnabled(false);
            prebirthEdit.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            prebirthEdit.setEnabled(false);
            genderEdit.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            genderEdit.setEnabled(false);
            birthTimeEdit.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);
            birthTimeEdit.setEnabled(false);
            bloodTypeEdit.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);
            bloodTypeEdit.setEnabled(false);
            BTViewUtils.setViewGone(imgHeightArrow);
        }

        View layoutBabyinfoHeightWeight = babyinfoLayout.findViewById(R.id.layout_babyinfo_height_weight);
        heightView = (TextView) babyinfoLayout.findViewById(R.id.tv_height);
        weightView = (TextView) babyinfoLayout.findViewById(R.id.tv_baby_info_weight);

        coverTip = (MonitorTextView) babyinfoLayout.findViewById(R.id.iv_set_cover_tip);
        adjustCoverTipMargin();
        ageView = (TextView) babyinfoLayout.findViewById(R.id.tv_age);
        mCoverView = (ImageView) babyinfoLayout.findViewById(R.id.iv_cover);
        // Editors get the photo source dialog. Other users can only open a large view, and only
        // when a cover string exists.
        mCoverView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (babyRight == 1) {
                    showCoverSelectionDlg();
                } else {
                    if (baby != null && !TextUtils.isEmpty(baby.getCover())) {
                        openLargeView(false);
                    }
                }
            }
        });
        // The default cover stays until loadCover delivers a drawable, and a failed load does not
        // replace it.
        setDefaultCover();

        mAvatarView = (ImageView) babyinfoLayout.findViewById(R.id.avatar);
        mAvatarView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The avatar tap is logged for every user before the right value is checked.
                addBabyLog("Click_Avatar", null);
                if (babyRight == 1) {
                    showAvatarSelectionDlg();
                } else {
                    if (baby != null && !TextUtils.isEmpty(baby.getAvatar())) {
                        openLargeView(true);
                    }
                }
            }
        });
        // Placeholder avatar shown until avatarTarget receives a bitmap drawable.
        mAvatarView.setImageResource(R.drawable.ic_default_avatar);

        if (!TextUtils.isEmpty(baby.getNickName())) {
            nicknameView.setText(baby.getNickName());
        }

        // A null birthday leaves the date, sign, age and birth time fields empty.
        birthday = baby.getBirthday();
        SimpleDateFormat sdf = new SimpleDateFormat(getResources()
                .getString(R.string.data_format_3));
        if (birthday != null) {
            String birthdayStr = sdf.format(birthday);
            birthdayEdit.setText(birthdayStr);
            birthdayEdit.setSelection(birthdayStr.length());
            // The parts are read in the default time zone. Hour through millisecond feed the
            // birth-time check further down.
            Calendar cld = Calendar.getInstance();
            cld.setTime(birthday);
            int year = cld.get(Calendar.YEAR);
            int month = cld.get(Calendar.MONTH);
            int date = cld.get(Calendar.DATE);
            int hour = cld.get(Calendar.HOUR_OF_DAY);
            int min = cld.get(Calendar.MINUTE);
            int sec = cld.get(Calendar.SECOND);
            int mil = cld.get(Calendar.MILLISECOND);

            long time = birthday.getTime();
            long curTime = System.currentTimeMillis();
            String xingzuoStr = "";
            String nongliStr = "";
            // A birthday later than now is treated as a due date. Both texts come from
            // getDueDateString with different flags, and the age text is cleared.
            if (time>curTime){
                xingzuoStr = ConfigDateUtils.getDueDateString(this,birthday,null,false,false);
                nongliStr = ConfigDateUtils.getDueDateString(this,birthday,null,true,true);

                ageView.setText("");
            }
            else {
                // For a past birthday, nongliStr holds getConstellation's text, and xingzuoStr
                // holds the month and day names built from indexes 1 and 2 of calLunarDate's
                // result. Calendar months start at 0, hence month + 1. If calLunarDate returns
                // null, xingzuoStr stays empty.
                nongliStr = DateUtils.getConstellation(this, month + 1, date);
                long[] nongli = ConfigDateUtils.calLunarDate(year, month + 1, date);
                if (nongli != null) {
                    xingzuoStr = ConfigDateUtils.getLunarMonth(this, (int) nongli[1]) +
                            ConfigDateUtils.getLunarDay(this, (int) nongli[2]);
                }
                String ageStr = calcAgeText(birthday);
                ageView.setText(ageStr);
            }

            // When the two strings are equal, only one is shown. Otherwise both are placed into
            // str_babyinfo_xingzuo_and_nong.
            boolean xingzuoSame = xingzuoStr.equals(nongliStr);
            if (xingzuoSame) {
                constellationView.setText(xingzuoStr);
            } else {
                constellationView.setText(getResources().
                        getString(R.string.str_babyinfo_xingzuo_and_nong, xingzuoStr, nongliStr));
            }

            // Only show the birth time when it was set explicitly
            if ((mil!=0 || sec!=0 || min!=0 || hour!=0)) {
                // A birthday whose time is exactly midnight with zero seconds and milliseconds
                // skips this block. This is why showBirthTimePicker forces a non-zero second and
                // millisecond when midnight is picked.
                SimpleDateFormat timeSdf = new SimpleDateFormat(getResources()
                        .getString(R.string.data_format_10));
                String birthTime = timeSdf.format(birthday);
                birthTimeEdit.setText(birthTime);
            }
        }

        // These refresh methods read the baby checked above. refreshBloodType has no null check of
        // its own.
        refreshGender();
        refreshBloodType();
        refreshHeightWeight();

        // Height and weight open the growth screens for every right except 2. Right 2 loses the
        // weight icon and the height arrow instead.
        if (BabyDataUtils.getBabyRight(baby) != 2) {
            layoutBabyinfoHeightWeight.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    openGrowthPage();
                }
            });
        } else {
            weightView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            BTViewUtils.setViewGone(imgHeightArrow);
        }

        // The cover tip prompts only editors, and only while the baby has no cover.
        loadCover();
        loadAvatar();
        if (babyRight == 1) {
            if (TextUtils.isEmpty(baby.getCover())) {
                setCoverTipVisible(true);
            } else {
                setCoverTipVisible(false);
            }
        }else {
            setCoverTipVisible(false);
        }
        // Both pickers are created once here and reused on every show. onDestroy releases them.
        initBirthdayPicker();
        initTimePicker();
    }

    /**
     * On Lollipop and later, adds the status bar height to the tip's top margin. The margin is
     * added to, not set, so running this twice would push the tip down twice. The cast assumes the
     * tip sits in a RelativeLayout.
     */
    private void adjustCoverTipMargin(){
        if (coverTip == null){
            return;
        }
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP){
            return;
        }
        int height = BTScreenUtils.getStatusBarHeight(this);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) coverTip.getLayoutParams();
        params.topMargin += height;
        coverTip.setLayoutParams(params);
    }

    @Override
    protected void showLargeView(boolean showAvatar) {
        openLargeView(showAvatar);
    }

    /**
     * Fills mDlgItems and mDlgTypes, two arrays matched by index, before handing over to super.
     * The large-view entry is offered only when an avatar string is present.
     */
    @Override
    protected void showAvatarSelectionDlg() {
        if (baby==null || TextUtils.isEmpty(baby.getAvatar())) {
            mDlgItems = new String[] {
                    getString(R.string.str_babyinfo_dialog_take),
                    getString(R.string.str_babyinfo_dialog_choose),
                    getString(R.string.str_baby_album)};
            mDlgTypes = new int[] {
                    IListDialogConst.S_TYPE_TAKE_PHOTO,
                    IListDialogConst.S_TYPE_LOCAL_ALBUM,
                    IListDialogConst.S_TYPE_ClOUD_ALBUM};
        }else {
            mDlgItems = new String[] {
                    getString(R.string.str_babyinfo_dialog_take),
                    getString(R.string.str_babyinfo_dialog_choose),
                    getString(R.string.str_baby_album),
                    getString(R.string.str_babyinfo_view_large_view)};
            mDlgTypes = new int[] {
                    IListDialogConst.S_TYPE_TAKE_PHOTO,
                    IListDialogConst.S_TYPE_LOCAL_ALBUM,
                    IListDialogConst.S_TYPE_ClOUD_ALBUM,
                    IListDialogConst.S_TYPE_LARGE_VIEW
            };
        }
        super.showAvatarSelectionDlg();
    }

    /**
     * Same pattern as the avatar dialog, keyed on whether the baby has a cover string.
     */
    @Override
    protected void showCoverSelectionDlg() {
        if (baby==null || TextUtils.isEmpty(baby.getCover())) {
            mDlgItems = new String[] {
                    getString(R.string.str_babyinfo_dialog_take),
                    getString(R.string.str_babyinfo_dialog_choose),
                    getString(R.string.str_baby_album)};
            mDlgTypes = new int[] {
                    IListDialogConst.S_TYPE_TAKE_PHOTO,
                    IListDialogConst.S_TYPE_LOCAL_ALBUM,
                    IListDialogConst.S_TYPE_ClOUD_ALBUM};
        }else {
            mDlgItems = new String[] {
                    getString(R.string.str_babyinfo_dialog_take),
                    getString(R.string.str_babyinfo_dialog_choose),
                    getString(R.string.str_baby_album),
                    getString(R.string.str_babyinfo_view_large_view)};
            mDlgTypes = new int[] {
                    IListDialogConst.S_TYPE_TAKE_PHOTO,
                    IListDialogConst.S_TYPE_LOCAL_ALBUM,
                    IListDialogConst.S_TYPE_ClOUD_ALBUM,
                    IListDialogConst.S_TYPE_LARGE_VIEW
            };
        }
        super.showCoverSelectionDlg();
    }

    /**
     * Created once. The current time given as its last argument is fixed at creation, not at each
     * show.
     */
    private void initBirthdayPicker(){
        if (birthdayPicker == null){
            birthdayPicker = new BTDatePickerDialog(this,true,0,System.currentTimeMillis());
        }
    }

    /**
     * Rereads the baby first so the picker starts from stored data. For the birthday field it
     * opens on the saved birthday; for the due-date field the calendar stays at today.
     */
    private void showBirthdayPicker(final int viewId){
        baby = BabyDataMgr.getInstance().getBaby(babyId);
        if (birthdayPicker == null || baby == null){
            return;
        }
        birthday = baby.getBirthday();
        Calendar calendar = Calendar.getInstance();
        if (viewId == R.id.et_birthday){
            if (birthday != null){
                calendar.setTime(birthday);
            }
        }
        // setDate is given MONTH + 1, a month counted from 1.
        birthdayPicker.setDate(calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH)+1,calendar.get(Calendar.DAY_OF_MONTH));
        birthdayPicker.setOnBTDateSetListener(new BTDatePickerDialog.OnBTDateSetListener() {
            @Override
            public void onBTDateSet(int year, int monthOfYear, int dayOfMonth) {

                // Combines the chosen year, month and day with the hour-to-millisecond parts of
                // calendar. An existing birthday therefore keeps its birth time when the date
                // changes. For the due-date field those parts are the current time of day.
                Calendar calendar1 = Calendar.getInstance();
                calendar1.set(year,monthOfYear,dayOfMonth,calendar.get(Calendar.HOUR_OF_DAY),calendar.get(Calendar.MINUTE),calendar.get(Calendar.SECOND));
                calendar1.set(Calendar.MILLISECOND,calendar.get(Calendar.MILLISECOND));
                Date date1 = calendar1.getTime();
                SimpleDateFormat sdf = new SimpleDateFormat(getResources().getString(R.string.data_format_3));
                String dateStr = sdf.format(date1);
                // An update is sent only when the formatted new date differs from the field's
                // text, so picking the day already shown sends nothing. Type 3 updates the
                // birthday and type 4 the due date.
                if (viewId == R.id.et_birthday && birthdayEdit!=null){
                    if (birthdayEdit.getText() == null ||
                            (!dateStr.equals(birthdayEdit.getText().toString()))) {
                        updateBirthday(3,  date1);
                    }
                }else if (viewId == R.id.et_prebirth && prebirthEdit != null){
                    if (prebirthEdit.getText() == null ||
                            (!dateStr.equals(prebirthEdit.getText().toString()))) {
                        updateBirthday(4,  date1);
                    }
                }
            }
        });
        birthdayPicker.show();
    }

    private void initTimePicker() {
        if (timePicker == null)
            timePicker = new BTTimePickerDialog(this, true);
    }

    /**
     * A baby whose birthday is a due date cannot get a birth time, so the due-date dialog is shown
     * instead of the picker.
     */
    private void showBirthTimePicker(){
        baby = BabyDataMgr.getInstance().getBaby(babyId);
        if (timePicker == null || baby == null){
            return;
        }
        birthday = baby.getBirthday();
        if (BTDateUtils.isDueDate(birthday)) {
            showDueDateDialog();
            return;
        }
        Calendar calendar = Calendar.getInstance();
        // A null or non-positive birthday leaves the calendar at now, so the picker starts from
        // the current hour and minute.
        if (birthday!=null && birthday.getTime()>0){
            calendar.setTime(birthday);
        }
        timePicker.setTime(calendar.get(Calendar.HOUR_OF_DAY),calendar.get(Calendar.MINUTE));
        timePicker.setOnBTTimeSelectedListener(new BTTimePickerDialog.OnBTTimeSelectedListener() {
            @Override
            public void onTimeSeted(int hour, int minute) {
                if (birthTimeEdit != null) {
                    // Keeps the day of calendar and takes the new hour and minute. The seconds and
                    // milliseconds are those current when getInstance ran.
                    Calendar calendar1 = Calendar.getInstance();
                    calendar1.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                            calendar.get(Calendar.DAY_OF_MONTH), hour, minute);
                    // Midnight is stored with a marker so it still counts as a set birth time
                    if (hour == 0 && minute == 0) {
                        calendar1.set(Calendar.SECOND, 1);
                        calendar1.set(Calendar.MILLISECOND, 1);
                    }
                    Date date = calendar1.getTime();
                    SimpleDateFormat sdf = new SimpleDateFormat(getResources().getString(R.string.data_format_10));
                    String dateStr = sdf.format(date);
                    // Sends type 5 only when the formatted time differs from the field, so
                    // re-picking the shown time sends nothing.
                    if (birthTimeEdit.getText() == null ||
                            (!dateStr.equals(birthTimeEdit.getText().toString()))) {
                        updateBirthday(5, date);
                    }
                }
            }
        });
        timePicker.show();
    }

    private void setCoverTipVisible(boolean visible){
        if (coverTip != null) {
            if (visible){
                if (coverTip.getVisibility() == View.GONE || coverTip.getVisibility() == View.INVISIBLE){
                    coverTip.setVisibility(View.VISIBLE);
                }
            }
            else {
                if (coverTip.getVisibility() == View.VISIBLE){
                    coverTip.setVisibility(View.GONE);
                }
            }
        }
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

    /**
     * Visibility changes and the fade plays only on a real change of state, so repeated calls do
     * not restart the animation. Hiding uses INVISIBLE, which keeps the prompt's space in the
     * layout.
     */
    private void setUploadPromptVisible(boolean visible) {
        if (uploadPrompt != null) {
            if (visible) {
                if (uploadPrompt.getVisibility() == View.INVISIBLE ||
                    uploadPrompt.getVisibility() == View.GONE) {
                    uploadPrompt.setVisibility(View.VISIBLE);
                    Animation animation = AnimationUtils.loadAnimation(this, android.R.anim.fade_in);
                    uploadPrompt.startAnimation(animation);
                }
            } else {
                if (uploadPrompt.getVisibility() == View.VISIBLE) {
                    uploadPrompt.setVisibility(View.INVISIBLE);
                    Animation animation = AnimationUtils.loadAnimation(this, android.R.anim
                            .fade_out);
                    uploadPrompt.startAnimation(animation);
                }
            }
        }
    }

    /**
     * With any recorded height or weight above zero, the growth page opens. With none, a due-date
     * baby gets the due-date dialog and any other baby gets the input screen in add mode. Both
     * screens start for a result so that onActivityResult can refresh the numbers.
     */
    private void openGrowthPage() {
        if (((baby.getHeight() != null && baby.getHeight() > 0) ||
                (baby.getWeight() != null && baby.getWeight() > 0))) {
            Intent intent = ToolsContainerActivity.buildIntentToGrowthPage(this, babyId, false);
            startActivityForResult(intent, CommonUI.REQUEST_CODE_GROWTH);
        } else {
            if (BTDateUtils.isDueDate(birthday)) {
                showDueDateDialog();
                return;
            }
            Intent intent = new Intent(this, GrowthInputActivity.class);
            intent.putExtra("bid", babyId);
            intent.putExtra("add_growth", true);
            if (baby.getHeight() != null && baby.getWeight() != null &&
                    baby.getHeight() > 0 && baby.getWeight() > 0) {
                float initHeight = (float)baby.getHeight()/10;
                float initWeight = (float)baby.getWeight()/1000;
                intent.putExtra("growth_int_height_value", initHeight);
                intent.putExtra("growth_int_weight_value", initWeight);
            }
            startActivityForResult(intent, CommonUI.REQUEST_CODE_ADD_GROWTH);
        }
    }

    /**
     * Formats birthday with the app's date format for the str_baby_due_date message. Both callers
     * reach this only after isDueDate(birthday) returned true.
     */
    private void showDueDateDialog() {
        SimpleDateFormat simple = new SimpleDateFormat(ConfigCommonUtils.getDataFormat(this));
        String str_date = simple.format(birthday);
        String alertMsg = getString(R.string.str_baby_due_date, str_date);
        BTDialog.showCommonDialog(this, getString(R.string.str_prompt),
                alertMsg, R.layout.bt_custom_hdialog, true,
                getString(R.string.str_ok), null, null);
    }

    /**
     * The reset-invitation item is offered only to right 1 while the QR invite switch is off;
     * everyone else gets delete only. Each string array is paired by position with its types
     * array, so their orders must match. Cancel has no case of its own and falls to default.
     */
    private void showMoreOperations(int babyRight) {
        String[] items = null;
        int[] types = null;
        if (babyRight == 1 && !DWBTimeSwitcher.isQRCodeInviteOpen()) {
            items = getResources().getStringArray(R.array.babyinfo_operation);
            types = new int[] {
                    IListDialogConst.S_TYPE_RESET_INVITATION_CODE,
                    IListDialogConst.S_TYPE_DELETE, IListDialogConst.S_TYPE_CANCEL};
        } else {
            items = getResources().getStringArray(R.array.babyinfo_operation_delete_only);
            types = new int[] {
                    IListDialogConst.S_TYPE_DELETE, IListDialogConst.S_TYPE_CANCEL};
        }
        DWDialog.showListDialogV2(this,
                new ListDialogConfig.Builder()
                .withTitle(getString(R.string.str_operation_more))
                .withCanCancel(true)
                .withTypes(types)
                .withValues(items)
                .build(),
                new DWDialog.OnDlgListItemClickListenerV2() {
                    @Override
                    public void onListItemClickWithType(int type) {
                        switch(type) {
                            case IListDialogConst.S_TYPE_DELETE:
                                showDeleteBabyDialog();
                                break;
                            case IListDialogConst.S_TYPE_RESET_INVITATION_CODE:
                                showResetInviteCodeDialog();
                                break;
                            default:
                                break;
                        }
                    }
                });
    }

    private void showResetInviteCodeDialog() {
        BTDialog.showCommonDialog(this,
                R.string.str_prompt, R.string.str_babyinfo_invite_reset_pre_prompt,
                R.layout.bt_custom_hdialog, true, R.string.str_ok, R.string.str_cancel,
                new DWDialog.OnDlgClickListener() {
                    @Override
                    public void onPositiveClick() {
                        // The new code arrives through the "/baby/v1/invitation/code/reset"
                        // receiver, which hides the wait dialog shown here.
                        BTEngine.singleton().getBabyMgr().resetInviteCodeByBid(babyId);
                        showWaitDialog();
                    }

                    @Override
                    public void onNegativeClick() {
                    }
                });
    }

    /**
     * Shows the code returned by the reset request, or nothing if the baby is gone.
     */
    private void showResetInviteResult(String code) {
        if (baby == null) {
            return;
        }

        String alertMsg = getString(R.string.str_babyinfo_invite_reset_after_prompt, code);
        BTDialog.showCommonDialog(this, getString(R.string.str_prompt),
                alertMsg, R.layout.bt_custom_hdialog, true,
                getString(R.string.str_ok), null, null);
    }

    /**
     * Both fields open the same edit screen with the bid, and the mode extra selects the field.
     * Returning with RESULT_OK rereads the nickname and blood type in onActivityResult.
     */
    private void openBabyInfoEdit(int viewId){
        Intent intent =new Intent(this,BabyInfoEditActivity.class);
        intent.putExtra("bid",babyId);
        if (viewId == R.id.et_nickname){
            intent.putExtra("babyinfo_edit_type",MODE_EDIT_NICKNAME);
        }
        else if (viewId == R.id.et_blood_type){
            intent.putExtra("babyinfo_edit_type",MODE_EDIT_BLOOD);
        }
        startActivityForResult(intent,ConfigCommonUtils.REQUEST_CODE_TO_BABY_INFO_EDIT);
    }

    /**
     * On confirm, asks BabyMgr to remove the relation between the current user id and this baby,
     * passing the right value. The request id is stored in mRelativeRemoveRequestId, and the reply
     * comes on "/baby/relative/remove/check".
     */
    private void showDeleteBabyDialog() {
        BTDialog.showCommonDialog(this,
                getResources().getString(R.string.str_prompt),
                getResources().getString(R.string.str_babylist_delete, baby.getNickName()),
                R.layout.bt_custom_hdialog,
                true,
                getResources().getString(R.string.str_ok),
                getResources().getString(R.string.str_cancel),
                new DWDialog.OnDlgClickListener() {
                    @Override
                    public void onPositiveClick() {
                        BabyMgr bm = BTEngine.singleton().getBabyMgr();
                        long uid = BTEngine.singleton().getUserMgr().getUID();
                        mRelativeRemoveRequestId = bm.removeRelativeWithBaby(babyId,
                            uid, BabyDataUtils.getBabyRight(baby));
                        showWaitDialog();
                    }
                    @Override
                    public void onNegativeClick() {
                    }
                });
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Cancelling the wait dialog hides it, sets mCancelled, cancels mRequestId in BabyMgr and
     * clears that id. A later "/baby/info/update" reply then no longer matches and is ignored.
     */
    @Override
    public void showWaitDialog(){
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
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK returns matter. Each handled screen may have changed stored data, so the
        // baby is reread and the change flag is set before the views refresh.
        if(resultCode != RESULT_OK) {
            return;
        }
        switch(requestCode) {
            case CommonUI.REQUEST_CODE_ADD_GROWTH:
            case CommonUI.REQUEST_CODE_GROWTH:
                infoChanged = true;
                baby = BabyDataMgr.getInstance().getBaby(babyId);
                refreshHeightWeight();
                break;
            case ConfigCommonUtils.REQUEST_CODE_TO_BABY_INFO_EDIT:
                infoChanged = true;
                baby = BabyDataMgr.getInstance().getBaby(babyId);
                if (baby!=null && !TextUtils.isEmpty(baby.getNickName())){
                    nicknameView.setText(baby.getNickName());
                }
                refreshBloodType();
                break;
            default:
                break;
        }
    }

    /**
     * Maps stored codes to labels: 1 is A, 2 is B, 3 is AB, 4 is O and 1000 is unknown. Any other
     * code leaves the text unchanged. The baby must be non-null here.
     */
    private void refreshBloodType(){
        if (baby.getBlood() != null){
            bloodType = baby.getBlood();
        }
        if (bloodType == 4){
            this.bloodTypeEdit.setText(R.string.str_babyinfo_blood_o);
        }else if (bloodType == 1){
            this.bloodTypeEdit.setText(R.string.str_babyinfo_blood_a);
        }else if (bloodType == 2){
            this.bloodTypeEdit.setText(R.string.str_babyinfo_blood_b);
        }else if (bloodType == 3){
            this.bloodTypeEdit.setText(R.string.str_babyinfo_blood_ab);
        }else if (bloodType == 1000){
            this.bloodTypeEdit.setText(R.string.str_babyinfo_blood_unknow);
        }
    }
    /**
     * Height is divided by 10 and labelled cm, and weight is divided by 1000 and labelled kg. For
     * example, 755 shows "75.5cm" and 8200 shows "8.2kg". A missing or zero value shows
     * str_account_info_nick_null.
     */
    private void refreshHeightWeight() {
        if (baby == null) return;
        if (baby.getHeight() != null && baby.getHeight() > 0) {
            float height_num = (float) baby.getHeight() / 10;
            heightView.setText(height_num + "cm");
        } else {
            heightView.setText(getString(R.string.str_account_info_nick_null));
        }
        if (baby.getWeight() != null && baby.getWeight() > 0) {
            float weight_num = (float) baby.getWeight() / 1000;
            weightView.setText(weight_num + "kg");
        } else {
            weightView.setText(getString(R.string.str_account_info_nick_null));
        }
    }

    /**
     * Starts an upload only when existAvatar reports a picked file and no avatar upload is
     * running. A non-zero mUploadAvatarId marks the upload as running until onAvatarUploaded
     * clears it.
     */
    private void uploadAvatarFile() {
        if (existAvatar() && mUploadAvatarId == 0) {
            setUploadPromptVisible(true);
            mUploadAvatarId = BTEngine.singleton().getBabyMgr().uploadAvatar(mAvatarFile, new BabyMgr.FileUploadListener() {
                @Override
                public void onFileUpload(final int err, final int requestId, final FileData data) {
                    // The result is moved onto the UI thread before it touches views or the shared
                    // id fields.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            onAvatarUploaded(err, requestId, data);
                        }
                    });
                }
            });
        }
    }

    /**
     * Cover counterpart of uploadAvatarFile, guarded by mUploadCoverId.
     */
    private void uploadCoverFile() {
        if (existCover() && mUploadCoverId == 0) {
            setUploadPromptVisible(true);
            mUploadCoverId = BTEngine.singleton().getBabyMgr().uploadCover(mCoverFile, new BabyMgr.FileUploadListener() {
                @Override
                public void onFileUpload(final int err, final int requestId, final FileData data) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            onCoverUploaded(err, requestId, data);
                        }
                    });
                }
            });
        }
    }

    /**
     * Changes only the birthday of a copy, so the displayed baby stays as it is until the server
     * reply. A null date or any other type sends nothing and shows no wait dialog.
     */
    private void updateBirthday(int type, Date date) {
        BabyData baby = copyBabyData();
        if (baby == null)
            return;
        boolean existDate = false;
        // Only types 3, 4 and 5 carry a new birthday here. The updated type comes back on
        // "/baby/info/update" to pick the field to refresh.
        if (type == 3 || type == 4 || type == 5) {
            if (date != null) {
                baby.setBirthday(date);
                existDate = true;
            }
        }

        if (existDate) {
            showWaitDialog();
            // The id is kept so the update receiver can match the reply to this request.
            mRequestId = BTEngine.singleton().getBabyMgr().updateBabyData(baby, type);
        }
    }
    /**
     * Type 1 puts the uploaded avatar JSON on a copy, and type 2 the cover JSON. No wait dialog is
     * shown here; the upload prompt stays visible until the update reply hides it. With nothing to
     * set, the prompt is hidden right away.
     */
    private void updateBabyImage(int type) {
        BabyData baby = copyBabyData();
        if (baby == null)
            return;
        boolean valid = false;
        if (type == 1) {
            if (mAvatar != null) {
                baby.setAvatar(mAvatar);
                valid = true;
            }
        } else if (type == 2) {
            if (mCover != null) {
                baby.setCover(mCover);
                valid = true;
            }
        }
        if (valid) {
            mRequestId = BTEngine.singleton().getBabyMgr().updateBabyData(baby, type);
        } else {
            setUploadPromptVisible(false);
        }
    }

    /**
     * Sends type 6 with the new code. An empty code sends nothing.
     */
    private void updateGender(String gender) {
        BabyData baby = copyBabyData();
        if (baby == null)
            return;
        boolean existGender = false;
        if (!TextUtils.isEmpty(gender)) {
            baby.setGender(gender);
            existGender = true;
        }
        if (existGender) {
            showWaitDialog();
            mRequestId = BTEngine.singleton().getBabyMgr().updateBabyData(baby, 6);
        }
    }

    // Deep copy of the current baby through a JSON round trip
    private BabyData copyBabyData() {
        BabyData edit;
        // Gson turns a null baby into "null" and back into null. Any exception also yields null,
        // and every caller then sends nothing.
        try {
            Gson gson = GsonUtil.createGson();
            String str = gson.toJson(baby);
            edit = gson.fromJson(str, BabyData.class);
        } catch (Exception e) {
            e.printStackTrace();
            edit = null;
        }
        return edit;
    }

    /**
     * Replies for an older or already handled upload fail the id check and are dropped. On
     * success, the FileData is kept as JSON in mCover. The update is sent only when no avatar
     * upload is still running and nothing was cancelled, and it carries only the cover. On
     * failure, the prompt hides and the first error is shown once; setting mCancelled then keeps
     * later errors quiet.
     */
    private void onCoverUploaded(int err, int requestId, FileData data) {
        if (requestId != mUploadCoverId || mUploadCoverId == 0) {
            return;
        }
        mUploadCoverId = 0;
        if (ErrorCode.isOK(err)) {
            if (data != null) {
                Gson gson = GsonUtil.createGson();
                mCover = gson.toJson(data);
            }
            if (mUploadAvatarId == 0 && !mCancelled) {
                updateBabyImage(2);
            }
        } else {
            setUploadPromptVisible(false);
            if (ErrorCode.isError(err) && !mCancelled) {
                CommonUI.showError(this, err);
                mCancelled = true;
            }
        }
    }

    /**
     * Avatar counterpart of onCoverUploaded. It stores mAvatar and sends type 1 only when no cover
     * upload is running.
     */
    private void onAvatarUploaded(int err, int requestId, FileData data) {
        if (requestId != mUploadAvatarId || mUploadAvatarId == 0) {
            return;
        }
        mUploadAvatarId = 0;
        if (ErrorCode.isOK(err)) {
            if (data != null) {
                Gson gson = GsonUtil.createGson();
                mAvatar = gson.toJson(data);
            }
            if (mUploadCoverId == 0 && !mCancelled) {
                updateBabyImage(1);
            }
        } else {
            setUploadPromptVisible(false);
            if (ErrorCode.isError(err) && !mCancelled) {
                CommonUI.showError(this, err);
                mCancelled = true;
            }
        }
    }

    @Override
    public void onRegisterMessageReceiver() {
        // Handles replies to every update type sent from this screen.
        registerMessageReceiver("/baby/info/update", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                // The wait dialog is hidden for every update reply, including replies to other
                // requests.
                hideWaitDialog();
                int requestId = msg.getData().getInt("requestId",0);
                int type = msg.getData().getInt("update_babyinfo_type",-1);
                // Only the reply to the latest request counts, and after a cancel even that reply
                // is ignored.
                if (requestId == mRequestId) {
                    if (mCancelled) {
                        return;
                    }
                    setUploadPromptVisible(false);
                    if (BaseActivity.isMessageOK(msg)) {
                        // Reloading from BabyDataMgr makes the confirmed values the new snapshot.
                        baby = BabyDataMgr.getInstance().getBaby(babyId);
                        infoChanged = true;
                        if (type == 1) {
                            // Clearing avatarItem makes loadAvatar build a new request from the
                            // new avatar string. The file download starts first, and loadAvatar
                            // runs 200 ms later on MyApplication's handler.
                            avatarItem = null;
                            if (baby != null) {
                                FileData baiduData = FileDataUtils.createFileData(baby.getAvatar());

                                FileDataUtils.downloadFileData(baiduData, mAvatarWidth, mAvatarHeight, true);
                            }
                            MyApplication.mHandler.postDelayed(new Runnable() {

                                @Override
                                public void run() {
                                    BabyInfoActivity.this.loadAvatar();
                                }
                            }, 200);
                        } else if  (type == 2) {
                            // Same flow for the cover. The cover tip is hidden once the new cover
                            // has been loaded.
                            coverItem = null;
                            if (baby != null) {
                                FileData baiduData = FileDataUtils.createFileData(baby.getCover());
                                FileDataUtils.downloadFileData(baiduData, mCoverWidth, mCoverHeight,false);
                            }
                            MyApplication.mHandler.postDelayed(new Runnable() {

                                @Override
                                public void run() {
                                    BabyInfoActivity.this.loadCover();
                                    BabyInfoActivity.this.setCoverTipVisible(false);
                                }
                            }, 200);
                        } else if (type == 3 ||
                                type == 4 ||
                                type == 5) {
                            // Types 3 and 5 redraw fields, while type 4 only marks the change
                            // inside refreshBirthdayFields.
                            refreshBirthdayFields(type);
                        }else if (type == 6){
                            refreshGender();
                        }
                        CommonUI.showTipInfo(BabyInfoActivity.this, R.string.str_add_relationship_update_succeed);
                    } else if (!paused) {
                        // Errors are shown only while the screen is not paused.
                        ConfigCommonUtils.showError(BabyInfoActivity.this, msg);
                    }
                }
            }
        });

        // Hides the wait dialog only for its own request. On an OK reply with an object, right 1
        // with relatives and a matching id opens the transfer list. Otherwise, whatever the id,
        // the app goes to the main home when no babies remain, and else finishes with RESULT_OK.
        // The stored id is cleared at the end, so a repeated reply no longer matches.
        registerMessageReceiver("/baby/relative/remove/check", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle bb = msg.getData();
                int requestId = bb.getInt("requestId");
                if (requestId == mRelativeRemoveRequestId) {
                    hideWaitDialog();
                }
                if (BaseActivity.isMessageOK(msg)) {
                    if (msg.obj != null) {
                        int right = bb.getInt("right", 0);
                        BabyDataRes babyRes = (BabyDataRes) msg.obj;
                        if (right == 1 && babyRes.getRelatives() != null &&
                                !babyRes.getRelatives().isEmpty() &&
                                requestId == mRelativeRemoveRequestId) {
                            Intent intent = new Intent(BabyInfoActivity.this, RelativeTransferListActivity.class);
                            intent.putExtra("bid", babyId);
                            startActivity(intent);
                        } else {
                            List<BabyData> babies = BabyDataMgr.getInstance().getBabyList();
                            if (babies == null || babies.isEmpty()) {
                                openMainHome();
                            } else {
                                setResult(RESULT_OK);
                                finish();
                            }
                        }
                    }
                } else if (!paused) {
                    // Prefers the server's error text and falls back to the code in arg1.
                    if (!TextUtils.isEmpty(BaseActivity.getErrorInfo(msg))) {
                        CommonUI.showError(BabyInfoActivity.this, BaseActivity.getErrorInfo(msg));
                    } else {
                        CommonUI.showError(BabyInfoActivity.this, msg.arg1);
                    }
                }
                if (requestId == mRelativeRemoveRequestId) {
                    mRelativeRemoveRequestId = 0;
                }
            }
        });

        // Any reply hides the wait dialog. Success closes the screen with RESULT_OK.
        registerMessageReceiver("/baby/relative/remove/and/transfer/manager", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                hideWaitDialog();
                if (BaseActivity.isMessageOK(msg)) {
                    setResult(RESULT_OK);
                    finish();
                } else if (!paused) {
                    if (!TextUtils.isEmpty(BaseActivity.getErrorInfo(msg))) {
                        CommonUI.showError(BabyInfoActivity.this, BaseActivity.getErrorInfo(msg));
                    } else {
                        CommonUI.showError(BabyInfoActivity.this, msg.arg1);
                    }
                }
            }
        });

        // Shows the new invitation code only when the reply carries a non-empty value.
        registerMessageReceiver("/baby/v1/invitation/code/reset", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                hideWaitDialog();
                if (BaseActivity.isMessageOK(msg)) {
                    StringRes res = (StringRes)msg.obj;
                    if (res != null && !TextUtils.isEmpty(res.getValue())) {
                        showResetInviteResult(res.getValue());
                    }
                } else if (!paused) {
                    CommonUI.showError(BabyInfoActivity.this, msg.arg1);
                }
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed on key down and acted on at key up.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            backPressed = true;
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Only a back press whose key down was seen here finishes the screen, and it reports the
        // change flag.
        if (keyCode == KeyEvent.KEYCODE_BACK && backPressed) {
            backPressed = false;
            finishWithResult();
        }
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The pickers are released after super.onDestroy, on the name destory as
        // BTDatePickerDialog and BTTimePickerDialog spell it.
        releasePickers();
    }

    private void releasePickers(){
        if (birthdayPicker != null){
            birthdayPicker.destory();
        }
        if (timePicker != null){
            timePicker.destory();
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            v.getId();
        }
        return false;
    }

    /**
     * Passes the raw cover string and the cover view to AvatarLargeViewActivity. Nothing opens
     * when the cover is null.
     */
    private void showCoverLargeView() {
        if (baby == null) {
            return;
        }
        String cover = baby.getCover();
        if (cover == null) {
            return;
        }
        AvatarLargeViewActivity.start(this, cover, mCoverView);
    }

    /**
     * Falls back to the default avatar string when the baby has no avatar of its own.
     */
    private void showAvatarLargeView() {
        if (baby == null) {
            return;
        }
        String avatar = baby.getAvatar();
        if (TextUtils.isEmpty(avatar)) {
            avatar = baby.getDefAvatar();
        }
        AvatarLargeViewActivity.start(this, avatar, mAvatarView);
    }

    /**
     * Builds the request once from the cover string, using fitType 2 and the cover display size,
     * and reuses it afterwards. With a null cover, the default cover stays.
     */
    @Override
    protected void loadCover() {
        if (baby == null) {
            return;
        }
        String cover = baby.getCover();
        if (cover == null) {
            return;
        }
        if (coverItem == null) {
            coverItem = new FileItem(0, 0, "");
            coverItem.setData(cover);
            coverItem.fitType = 2;
            coverItem.displayWidth = mCoverWidth;
            coverItem.displayHeight = mCoverHeight;
        }
        BTImageLoader.loadImage(this, coverItem, coverTarget);
    }

    @Override
    protected void loadAvatar() {
        // Works on a local copy of the field, so a reassignment of this.baby during the call does
        // not affect this load.
        BabyData baby = this.baby;
        if (baby == null) return;
        String avatar = baby.getAvatar();
        if (TextUtils.isEmpty(avatar)) {
            avatar = baby.getDefAvatar();
        }
        // The request is square and sized to the avatar view. Because it is cached, a new avatar
        // shows only after the update receiver clears avatarItem.
        if (avatarItem == null) {
            avatarItem = new FileItem(0, 0, "");
            avatarItem.isSquare = true;
            avatarItem.fitType = 2;
            avatarItem.displayWidth = mAvatarWidth;
            avatarItem.displayHeight = mAvatarHeight;
            avatarItem.setData(avatar);
        }
        BTImageLoader.loadImage(this, avatarItem, avatarTarget);
    }

    /**
     * A failed load passes null, which setCoverDrawable ignores, so the previous or default cover
     * stays.
     */
    private ITarget<Drawable> coverTarget = new ITarget() {
        @Override
        public void loadResult(Object res, int which) {
            setCoverDrawable((Drawable) res, which);
        }

        @Override
        public void loadError(Drawable errorDrawable, int which) {
            setCoverDrawable(null, which);
        }

        @Override
        public void loadPlaceholder(Drawable placeholder, int which) {
        }

        public void setCoverDrawable(Drawable d, int which) {
            if (d != null) {
                mCoverView.setImageDrawable(d);
            }
        }
    };

    /**
     * Only bitmap drawables are shown, redrawn through getCircleCornerBitmap. Other drawable
     * types, load errors and an OutOfMemoryException all leave the current avatar in place.
     */
    private ITarget<Drawable> avatarTarget = new ITarget() {
        @Override
        public void loadResult(Object res, int which) {
            setAvatarDrawable((Drawable) res, which);
        }

        @Override
        public void loadError(Drawable errorDrawable, int which) {
            setAvatarDrawable(null, which);
        }

        @Override
        public void loadPlaceholder(Drawable placeholder, int which) {
        }

        public void setAvatarDrawable(Drawable d, int which) {
            if (d instanceof BitmapDrawable) {
                try {
                    Bitmap bitmap = DWBitmapUtils.getCircleCornerBitmap(((BitmapDrawable) d).getBitmap(), 0);
                    BitmapDrawable bd = new BitmapDrawable(getResources(), bitmap);
                    mAvatarView.setImageDrawable(bd);
                } catch(OutOfMemoryException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Clears the running upload id and the previous cover JSON. uploadCoverFile's guard then
     * passes, and a result from an earlier upload fails the id check in onCoverUploaded.
     */
    @Override
    protected void takeCoverDone() {
        mUploadCoverId = 0;
        mCover = null;
        uploadCoverFile();
    }

    /**
     * Same reset for the avatar before a fresh upload starts.
     */
    @Override
    protected void takeAvatarDone() {
        mUploadAvatarId = 0;
        mAvatar = null;
        uploadAvatarFile();
    }

    /**
     * Reports RESULT_OK only when something was confirmed as changed, then closes.
     */
    private void finishWithResult(){
        if (infoChanged){
            setResult(RESULT_OK);
        }
        finish();
    }

    /**
     * Both dates pass through getCustomTimeInMillis with zero time parts, so the field differences
     * below compare calendar days only. Special day counts and full months are checked before the
     * year, month and day breakdown is used.
     */
    private String calcAgeText(Date birthday){
        Calendar birthdayMid = Calendar.getInstance();
        long dayMidL = DateUtils.getCustomTimeInMillis(birthday, 0, 0, 0, 0);
        birthdayMid.setTimeInMillis(dayMidL);

        Calendar todayMid = Calendar.getInstance();
        long todayL = DateUtils.getCustomTimeInMillis(new Date(), 0, 0, 0, 0);
        todayMid.setTimeInMillis(todayL);

        // Raw differences of each field, which may be negative before the borrowing below.
        int day = todayMid.get(Calendar.DAY_OF_MONTH) - birthdayMid.get(Calendar.DAY_OF_MONTH);
        int month = todayMid.get(Calendar.MONTH) - birthdayMid.get(Calendar.MONTH);
        int year = todayMid.get(Calendar.YEAR) - birthdayMid.get(Calendar.YEAR);
        // A birthday that is not before today gives str_ft_birthday_item1. Being born today, for
        // example, gives 0, 0 and 0.
        if (year <0 || (year == 0 && month < 0) || (year == 0 && month == 0 && day <= 0)) {
            return getResources().getString(R.string.str_ft_birthday_item1);
        } else {
            // An exact anniversary returns the year count alone. For example, differences of 2, 0
            // and 0 give str_babylist_item_birthday_1 with "2".
            if (month == 0 && day == 0) {
                return getResources().getString(R.string.str_babylist_item_birthday_1, String.valueOf(year));
            } else {
                // A calculateDay result of 31 selects str_babyinfo_30days, and a result of 100
                // selects str_timelinestatis_days100.
                int days = ConfigDateUtils.calculateDay(birthday, new Date());
                if (days == 31) {
                    return getResources().getString(R.string.str_babylist_item_info_4,
                            getResources().getString(R.string.str_babyinfo_30days));
                } else if (days == 100) {
                    return getResources().getString(R.string.str_babylist_item_info_4,
                            getResources().getString(R.string.str_timelinestatis_days100));
                }
                // Any positive value from getFullMonths returns here, so the breakdown below runs
                // only when it returns 0 or less.
                int fullMonth = ConfigDateUtils.getFullMonths(birthday, new Date());
                if (fullMonth > 0) {
                    return getResources().getString(R.string.str_babylist_item_info_4,
                            getResources().getString(R.string.str_babylist_item_full_month, fullMonth));
                }
                // Under 100 days the age is a plural day count.
                if (days < 100) {
                    return getResources().getQuantityString(R.plurals.growth_age_di_days, days, days);
                }
                // Borrow days from the previous month
                if (day < 0) {
                    // Example: today is the 5th, the birth day is the 20th, and the previous month
                    // has 30 days, so day = 30 - 20 + 5 = 15 and the month difference drops by
                    // one. If the previous month has no more days than the birth day, day is
                    // simply today's day of month.
                    month--;
                    todayMid.add(Calendar.MONTH, -1);
                    if (todayMid.getActualMaximum(Calendar.DAY_OF_MONTH) > birthdayMid.get(Calendar.DAY_OF_MONTH)) {
                        day = todayMid.getActualMaximum(Calendar.DAY_OF_MONTH) - birthdayMid.get(Calendar.DAY_OF_MONTH) + todayMid.get(Calendar.DAY_OF_MONTH);
                    } else {
                        day = todayMid.get(Calendar.DAY_OF_MONTH);
                    }
                }
                if (month < 0) {
                    // Example: a month difference of -3 with a year difference of 2 becomes month
                    // 9 and year 1.
                    month = 12 + month;
                    month = month % 12;
                    year--;
                }
                if (year > 0) {
                    // Under two years the age is shown in months. For example, year 1, month 1 and
                    // day 15 give str_parent_task_birth5 with 13 and 15.
                    if (year < 2) {
                        if (day > 0) {
                            return getResources().getString(R.string.str_parent_task_birth5, (month + year * 12), day);
                        } else {
                            return getResources().getString(R.string.str_babylist_item_info_3, (month + year * 12));
                        }
                    } else {
                        // From two years on, the text is years and months, else years and days,
                        // else full years.
                        if (month > 0) {
                            return getResources().getString(
                                    R.string.str_babylist_item_info_9,
                                    year, month);
                        } else if (day > 0) {
                            return getResources().getString(
                                    R.string.str_babylist_item_info_7,
                                    year, day);
                        } else {
                            return getResources().
                                    getString(R.string.str_timelinestatis_full_year, year);
                        }
                    }
                } else if (month > 0 && day > 0) {
                    // With no full year, the text is months and days, or months alone when day is
                    // 0. Otherwise the text is empty.
                    return getResources().getString(R.string.str_parent_task_birth5, month, day);
                } else if (month > 0 && day == 0) {
                    return getResources().getString(R.string.str_babylist_item_info_3, month);
                } else {
                    return "";
                }
            }
        }
    }

    /**
     * Always marks the change. Type 3 redraws the date, sign texts and age using the same rules as
     * onCreate, type 5 redraws the birth time, and any other type redraws nothing. A null baby
     * falls back to the current time.
     */
    private void refreshBirthdayFields(int type){
        infoChanged = true;
        switch(type){
            case 3:
                if (baby!=null){
                    birthday = baby.getBirthday();
                }else {
                    birthday = new Date();
                }
                SimpleDateFormat sdf = new SimpleDateFormat(getResources()
                        .getString(R.string.data_format_3));
                String birthdayStr = sdf.format(birthday);

                Calendar cld = Calendar.getInstance();
                cld.setTime(birthday);
                int year = cld.get(Calendar.YEAR);
                int month = cld.get(Calendar.MONTH);
                int date = cld.get(Calendar.DATE);

                long time = birthday.getTime();
                long curTime = System.currentTimeMillis();
                String xingzuoStr = "";
                String nongliStr = "";
                if (time>curTime){
                    xingzuoStr = ConfigDateUtils.getDueDateString(this,birthday,null,false,false);
                    nongliStr = ConfigDateUtils.getDueDateString(this,birthday,null,true,true);

                    ageView.setText("");
                }
                else {
                    nongliStr = DateUtils.getConstellation(this, month + 1, date);
                    long[] nongli = ConfigDateUtils.calLunarDate(year, month + 1, date);
                    if (nongli != null) {
                        xingzuoStr = ConfigDateUtils.getLunarMonth(this, (int) nongli[1]) +
                                ConfigDateUtils.getLunarDay(this, (int) nongli[2]);
                    }
                    String ageStr = calcAgeText(birthday);
                    ageView.setText(ageStr);
                }

                birthdayEdit.setText(birthdayStr);
                birthdayEdit.setSelection(birthdayStr.length());

                boolean xingzuoSame = xingzuoStr.equals(nongliStr);
                if (xingzuoSame) {
                    constellationView.setText(xingzuoStr);
                } else {
                    constellationView.setText(getResources().
                            getString(R.string.str_babyinfo_xingzuo_and_nong, xingzuoStr, nongliStr));
                }
                break;
            case 5:
                if (baby!=null){
                    birthday = baby.getBirthday();
                }else {
                    birthday = new Date();
                }
                SimpleDateFormat timeSdf = new SimpleDateFormat(getResources()
                        .getString(R.string.data_format_10));
                String birthTime = timeSdf.format(birthday);
                birthTimeEdit.setText(birthTime);
                birthTimeEdit.setSelection(birthTime.length());
                break;
            default:
                break;
        }
    }

    private void refreshGender() {
        if (baby == null) {
            return;
        }
        // The code is stored before the empty check, so gender becomes empty when the baby has
        // none and the dialog then preselects nothing.
        gender = baby.getGender();
        if (TextUtils.isEmpty(gender)) {
            return;
        }
        // "m" shows boy, "f" shows girl and "n" shows the unknown label. Any other code leaves the
        // text unchanged.
        if ("m".equals(gender)) {
            genderEdit.setText(R.string.str_babyinfo_boy);
        } else if ("f".equals(gender)) {
            genderEdit.setText(R.string.str_babyinfo_girl);
        } else if ("n".equals(gender)) {
            genderEdit.setText(R.string.str_babyinfo_blood_unknow);
        }
    }

    private void showGenderDialog() {
        // Preselects m as 0, f as 1 and n as 2. With no code, -1 is passed.
        int checkGenderIndex = -1;
        boolean hasUnknowGender = false;
        if (!TextUtils.isEmpty(gender)) {
            if (gender.equals("m")) {
                checkGenderIndex = 0;
            } else if (gender.equals("f")) {
                checkGenderIndex = 1;
            } else if (gender.equals("n")) {
                checkGenderIndex = 2;
                hasUnknowGender = true;
            }
        }
        String boy = getResources().getString(R.string.str_babyinfo_boy);
        String girl = getResources().getString(R.string.str_babyinfo_girl);
        String unknow = getResources().getString(R.string.str_babyinfo_blood_unknow);
        final String[] items;
        // The unknown option is only offered when it is already selected
        if (hasUnknowGender) {
            // The unknown item is listed only when it is already the stored value, so position 2
            // can be picked only in that case.
            items = new String[]{boy, girl, unknow};
        } else {
            items = new String[]{boy, girl};
        }
        DWDialog.showSingleChoiceDialog(this,
                R.string.str_person_info_gender, items,
                checkGenderIndex, true, new DWDialog.OnDlgListItemClickListener() {
            @Override
            public void onListItemClick(int position) {
                String gender = null;
                if (position >= 0 && position < items.length) {
                    switch (position) {
                        case 0:
                            gender = "m";
                            break;
                        case 1:
                            gender = "f";
                            break;
                        case 2:
                            gender = "n";
                            break;
                    }
                }
                // The chosen code is sent even when it equals the stored one.
                if (!TextUtils.isEmpty(gender)) {
                    updateGender(gender);
                }
            }
        });
    }

    private void setDefaultCover(){
        mCoverView.setImageResource(R.drawable.cover_default);
    }

    private void openLargeView(boolean avatar){
        if (avatar){
            showAvatarLargeView();
        }else {
            showCoverLargeView();
        }
    }
    /**
     * Reached after the last baby has been removed. The have_no_baby extra goes to the main home,
     * and FLAG_ACTIVITY_CLEAR_TOP closes activities above an existing main home instance in the
     * task.
     */
    private void openMainHome() {
        Intent intent = new Intent(this, MainHomeTabActivity.class);
        intent.putExtra("have_no_baby", true);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        startActivity(intent);
    }

    @Override
    protected void takePhotoFromAlbum(boolean cover) {
        // Cover picks are capped at 1600 by 1600 and avatar picks at the screen size. The two
        // paths use request codes 4007 and 4008.
        int maxWidth, maxHeight;
        if (cover) {
            maxWidth = 1600;
            maxHeight = 1600;
        } else {
            maxWidth = mScreenWidth;
            maxHeight = mScreenHeight;
        }
        MediaPickerHandler.takePhotoFromCloudAlbum(this, babyId, maxWidth,
                maxHeight, 0,
                cover ? 4007
                        : 4008);
    }

    @Override
    public String getPageName() {
        return "Qbb_Baby_Info";
    }
}
