/*
 * Creates or edits one class activity, with the kind chosen by the intent's addType: 1 builds a
 * NoticeData item, 2 builds a PraiseData item for a chosen set of babies, and any other value
 * builds a HomeWorkData item with a selection, a submit type and a deadline. In edit mode the
 * stored Activity is loaded into the inherited recorder fields and into the original* fields, so
 * that saving and going back can compare the current input with what was stored. Saving first
 * validates the input. It then either builds a new local Activity and adds it through LitClassMgr,
 * or rebuilds the item list of the stored activity and calls editActivity only when something
 * differs. Results from the baby selector and the submit-type screen arrive in onActivityResult
 * and set fields that are read at save time.
 */
package com.dw.btime.litclass;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dw.btime.CommonUI;
import com.dw.btime.R;
import com.dw.btime.addrecorder.RecorderUtils;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.config.FileConfig;
import com.dw.btime.base_library.config.LocalFileData;
import com.dw.btime.base_library.dialog.DWDialog;
import com.dw.btime.base_library.helper.SmileyParser;
import com.dw.btime.base_library.utils.GsonUtil;
import com.dw.btime.base_library.view.TitleBarV1;
import com.dw.btime.base_library.view.ToggleButtonH;
import com.dw.btime.base_library.view.text.MonitorTextView;
import com.dw.btime.config.dialog.BTDatePickerDialog;
import com.dw.btime.config.life.BaseActivity;
import com.dw.btime.config.utils.ConfigUtils;
import com.dw.btime.core.BTImageLoader;
import com.dw.btime.dto.file.FileData;
import com.dw.btime.dto.litclass.Activity;
import com.dw.btime.dto.litclass.ActivityItem;
import com.dw.btime.dto.litclass.HomeWorkData;
import com.dw.btime.dto.litclass.HomeWorkGroup;
import com.dw.btime.dto.litclass.LitClass;
import com.dw.btime.dto.litclass.NoticeData;
import com.dw.btime.dto.litclass.PraiseData;
import com.dw.btime.dto.litclass.PraiseGroup;
import com.dw.btime.dto.litclass.Teacher;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.LitClassMgr;
import com.dw.btime.engine.MediaCloudFile;
import com.dw.btime.engine.MediaStoreMgr;
import com.dw.btime.litclass.view.LitActivityItem;
import com.dw.btime.mediapicker.LargeViewParam;
import com.dw.btime.mediapicker.LargeViewParams;
import com.dw.btime.module.qbb_fun.utils.DWBitmapUtils;
import com.dw.btime.parent.utils.ImageUrlUtil;
import com.dw.btime.util.BTBitmapUtils;
import com.dw.btime.util.BTFileUtils;
import com.dw.btime.util.DateUtils;
import com.dw.btime.util.FileDataUtils;
import com.dw.btime.util.Utils;
import com.dw.btime.view.dialog.BTDialog;
import com.dw.core.imageloader.OutOfMemoryException;
import com.dw.core.imageloader.listener.OnPreDrawListener;
import com.dw.core.utils.ArrayUtils;
import com.dw.core.utils.BTMessageLooper;
import com.dw.uc.dto.UserData;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.Serializable;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class AddClassNoticeActivity extends LitAddRecoder {
    /**
     * Kind of activity, read from the intent with a default of 0. The values 1 and 2 choose the
     * notice and praise branches, and every other value takes the homework branch when items are
     * built. View lookups and edit loading test for 3 explicitly.
     */
    private int addType;
    /**
     * Parsed form of the stored activity, set only by initEditActivityInfo in edit mode.
     * isVideoActType, getFileItemList and the item builders read it without a null check, so they
     * assume edit mode.
     */
    private LitActivityItem litActivityItem;
    private Activity activity;
    private ToggleButtonH pushToggle;
    /**
     * Pixel size taken from dimension resources and written into each avatar FileItem before it
     * loads, so the loader decodes at slot size.
     */
    private int avatarWidth;
    private int avatarHeight;
    private ImageView firstIconView;
    private ImageView secondIconView;
    private ImageView thirdIconView;
    /**
     * Circular default avatar for the loader's placeholder and error states. It stays null if
     * cropping ran out of memory in onCreate.
     */
    private BitmapDrawable defaultDrawable;
    /**
     * Loaders for the avatars of the first three selected groups, one per slot. A null item means
     * loadIcon shows the circular default bitmap in that slot.
     */
    private FileItem firstItem;
    private FileItem secondItem;
    private FileItem thirdItem;
    private MonitorTextView numTextView;
    /**
     * Circular copy of the default avatar, used for empty slots and for failed crops. When it is
     * null, an empty slot keeps whatever image it showed before.
     */
    private Bitmap circleDefaultBitmap;
    private View iconZoneView;
    /**
     * Student ids passed to the selector so it can preselect them. Edit mode fills it from the
     * stored groups, and each selector result replaces it.
     */
    private ArrayList<Long> selectedBabyIds;
    /**
     * The original* fields hold the selection stored on the activity, and the selected* fields
     * hold the last selector result. babySelectionChanged decides which pair is written on save
     * and which flag the selector is opened with.
     */
    private boolean originalSelectAll = false;
    private String originalGroupJson;
    private boolean selectAll = false;
    private String selectedGroupJson;
    private boolean originalPushToIm = false;
    private boolean babySelectionChanged = false;

    private BTDatePickerDialog datePickerDialog;

    /**
     * -1 means no submit type has been chosen, and saving homework is refused while the value is
     * negative. originalSubmitType keeps the stored value so that a change can reset completeNum.
     */
    private int submitType = -1;
    private int originalSubmitType = -1;
    /**
     * Deadline in milliseconds, where 0 means none. Saving homework is refused while endTime is 0
     * or less, and originalEndTime keeps the stored value for change detection.
     */
    private long endTime;
    private long originalEndTime;

    private TextView rangeHelpView;
    private TextView submitHelpView;
    private TextView endTimeHelpView;

    /**
     * Reset at the start of every buildUpdatedActivity and raised by any step that finds a
     * difference. buildActivity persists the edit only when activityChanged ends up true.
     */
    boolean activityChanged = false;
    boolean mediaChanged = false;

    /**
     * Screen setup. It prepares the avatar bitmaps, binds the rows that exist for the current
     * addType, fills the text and media from stored data in edit mode, and redraws the selection.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarFlag(16711680);
        // Default action type. initEditActivityInfo sets it to 1 for a stored video activity and
        // to 3 otherwise.
        mActionType = 3;
        Intent intent = getIntent();
        addType = intent.getIntExtra("from_lit_class_add_type", 0);
        avatarWidth = getResources().getDimensionPixelSize(R.dimen.lit_class_select_baby_avatar_width);
        avatarHeight = getResources().getDimensionPixelSize(R.dimen.lit_class_select_baby_avatar_height);

        // The default avatar is decoded and cropped to a circle once here. If cropping throws
        // OutOfMemoryException, both circleDefaultBitmap and defaultDrawable stay null.
        Bitmap defaultBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_default_avatar);
        try {
            circleDefaultBitmap = DWBitmapUtils.getCircleCornerBitmap(defaultBitmap, 0);
            defaultDrawable = new BitmapDrawable(circleDefaultBitmap);
        } catch (OutOfMemoryException e) {
            e.printStackTrace();
        }

        setContentView(R.layout.add_class_notice);

        initPhotoTipView();
        initClipVideoIndicatorView();
        initTitleBar();
        initPhotoZone();
        // The delete button exists only when editing, and tapping it asks for confirmation before
        // the delete request is sent.
        mDeleteView = findViewById(R.id.ll_delete);
        mDeleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleAudioControl();
            }
        });
        // openTimePicker copies the stored media, text and audio into the recorder fields before
        // initDesEt runs, so mDes is ready when the description box is filled further down.
        if(mIsEdit) {
            mDeleteView.setVisibility(View.VISIBLE);
            openTimePicker();
        }else {
            mDeleteView.setVisibility(View.GONE);
        }

        initDesEt();
        // The hint text follows the kind: praise, notice, or the homework text for every other
        // value.
        if (addType == 2) {
            mDesEt.setHint(R.string.str_lit_class_add_praise_hint);
        } else if (addType == 1) {
            mDesEt.setHint(R.string.str_lit_class_add_notice_hint);
        }else {
            mDesEt.setHint(R.string.str_lit_class_add_work_hint);
        }
        mToolVideoBtn = findViewById(R.id.btn_video);
        mToolVideoBtn.setOnClickListener(this);
        mToolVideoBtn.setOnTouchListener(this);
        mToolAudioBtn = findViewById(R.id.btn_audio);
        mToolAudioBtn.setOnClickListener(this);
        View smileyView = findViewById(R.id.btn_biaoqing);
        smileyView.setOnClickListener(this);
        final View synView = findViewById(R.id.syn_view);
        synView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSoftKeyBoard(mDesEt);
            }
        });
        pushToggle = findViewById(R.id.tg_btn);
        // When editing, the toggle starts from the stored pushToIM, which counts as true when
        // absent, and that value is kept as originalPushToIm for change detection. A new notice
        // starts checked.
        if (mIsEdit) {
            boolean tempPushToIm = updateVideoZoneLayout();
            originalPushToIm = tempPushToIm;
            pushToggle.setChecked(tempPushToIm);
        }else {
            pushToggle.setChecked(true);
        }

        // Both the praise baby row and the homework range row open the same selector screen, after
        // hiding the keyboard.
        View babyView = findViewById(R.id.baby_view);
        babyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSoftKeyBoard(mDesEt);
                showPhotoShopIndicator();
            }
        });

        final View workView = findViewById(R.id.work_view);
        View workRange = findViewById(R.id.range_view);
        workRange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSoftKeyBoard(mDesEt);
                showPhotoShopIndicator();
            }
        });
        // Opens the submit-type screen. Its result sets submitType in onActivityResult.
        View submitView = findViewById(R.id.submit_view);
        submitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AddClassNoticeActivity.this, WorkSubmitTypeActivity.class);
                startActivityForResult(intent, CommonUI.REQUEST_CODE_TO_WORK_TYPE_SUBMIT);
            }
        });

        // Opens the deadline date picker through hideIndicators.
        View endTimeView = findViewById(R.id.end_time_view);
        endTimeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideIndicators();
            }
        });

        // Praise and homework use separate rows in the layout, so each binds its own views. For
        // other addType values these fields stay null, which setViewVisible, setDateText and
        // hideClipVideoIndicator all accept.
        if (addType == 2) {
            numTextView = findViewById(R.id.num_tv);
            iconZoneView = findViewById(R.id.icon_view);
            firstIconView = findViewById(R.id.icon1);
            secondIconView = findViewById(R.id.icon2);
            thirdIconView = findViewById(R.id.icon3);
        } else if (addType == 3) {
            numTextView = findViewById(R.id.work_num_tv);
            iconZoneView = findViewById(R.id.work_icon_view);
            firstIconView = findViewById(R.id.work_icon1);
            secondIconView = findViewById(R.id.work_icon2);
            thirdIconView = findViewById(R.id.work_icon3);
            rangeHelpView = findViewById(R.id.range_help);
            submitHelpView = findViewById(R.id.submit_help);
            endTimeHelpView = findViewById(R.id.end_time_help);
        }
        // Creates the date picker once. It is later reused by hideIndicators and released in
        // onDestroy.
        initDatePickerDialog();
        updatePhotoZone();
        initAudio();
        initSmiley();

        // A notice hides the audio button and shows the sync row only when the class has a room id
        // above 0. An unknown class or a null room id counts as 0.
        if (addType == 1) {
            LitClassMgr litClassMgr = BTEngine.singleton().getLitClassMgr();
            LitClass litClass = litClassMgr.getLitClass(mCurCid);
            long roomId = 0;
            if (litClass != null && litClass.getRoomId() != null) {
                roomId = litClass.getRoomId();
            }
            mToolAudioBtn.setVisibility(View.GONE);
            synView.setVisibility(roomId > 0 ? View.VISIBLE : View.GONE);
            babyView.setVisibility(View.GONE);
            workView.setVisibility(View.GONE);
        } else if (addType == 2) {
            mToolAudioBtn.setVisibility(View.VISIBLE);
            synView.setVisibility(View.GONE);
            workView.setVisibility(View.GONE);
            babyView.setVisibility(View.VISIBLE);
        } else {
            mToolAudioBtn.setVisibility(View.VISIBLE);
            synView.setVisibility(View.GONE);
            babyView.setVisibility(View.GONE);
            workView.setVisibility(View.VISIBLE);
        }
        initVideoZone();

        setVideoAudioState();
        // The description is rendered with smiley spans and the cursor is placed at the end. If
        // parsing throws, the box keeps whatever text it already had.
        if (TextUtils.isEmpty(mDes)) {
            mDesEt.setText("");
        } else {
            try {
                CharSequence sequence = SmileyParser.getInstance().addSmileySpans(this, mDes, false);
                if (!TextUtils.isEmpty(sequence)) {
                    mDesEt.setText(sequence);
                    mDesEt.setSelection(sequence.length());
                } else {
                    mDesEt.setText("");
                }
            } catch (StringIndexOutOfBoundsException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // When editing, the stored selection is drawn in the icon slots. Homework also shows the
        // stored submit-type label and the deadline label.
        if (mIsEdit) {
            if (addType == 2) {
                updatePraiseGroups(litActivityItem.praiseGroupList);
                updateIcons();
            } else if (addType == 3) {
                updateHomeWorkGroups(litActivityItem.homeWorkGroupList);
                updateIcons();
                hideClipVideoIndicator();
                showDragIndicator();
            }
        }

        // The clip indicator is shown when the video changed or when a local activity is being
        // edited.
        if (toClip()) {
            setClipVideoIndicatorStat();
        }
    }

    /**
     * Creates the picker only once, so repeated calls keep the same dialog and its listener.
     */
    private void initDatePickerDialog() {
        if (datePickerDialog == null) {
            datePickerDialog = new BTDatePickerDialog(this, true, getTodayStartTime(), 0L);
        }
    }

    private long getTodayStartTime() {
        Date now = new Date();
        return DateUtils.getCustomTimeInMillis(now);
    }

    /**
     * Passes hour 24 of today to DateUtils. The result only serves as the picker's starting date
     * when no deadline has been set yet.
     */
    private long getTodayEndTime() {
        Date now = new Date();
        return DateUtils.getCustomTimeInMillis(now, 24, 00,
                00, 00);
    }

    /**
     * Opens the date picker on the current deadline, or on the fallback date when none is set. The
     * listener it installs turns the chosen day into endTime and updates the label.
     */
    private void hideIndicators() {
        if (datePickerDialog != null) {
            Calendar myCalendar = Calendar.getInstance();
            if (endTime > 0) {
                myCalendar.setTimeInMillis(endTime);
            }else {
                // With no deadline yet, the picker opens on the date of the hour-24 instant from
                // getTodayEndTime, not on the current calendar date.
                myCalendar.setTimeInMillis(getTodayEndTime());
            }
            int year = myCalendar.get(Calendar.YEAR);
            // Calendar months start at 0, so 1 is added before the month goes to setDate. For
            // example, October is Calendar.MONTH 9 and becomes 10.
            int month = myCalendar.get(Calendar.MONTH) + 1;
            int day = myCalendar.get(Calendar.DAY_OF_MONTH);

            datePickerDialog.setDate(year, month, day);
            datePickerDialog.setOnBTDateSetListener(new BTDatePickerDialog.OnBTDateSetListener() {
                @Override
                public void onBTDateSet(int year,int monthOfYear,int dayOfMonth) {
                    // The hour, minute, second and millisecond are cleared so that the date being
                    // formatted is midnight of the chosen day.
                    Calendar cal = Calendar.getInstance();
                    cal.set(year, monthOfYear, dayOfMonth);
                    cal.set(Calendar.HOUR_OF_DAY, 00);
                    cal.set(Calendar.MINUTE, 00);
                    cal.set(Calendar.SECOND, 00);
                    cal.set(Calendar.MILLISECOND, 00);
                    Date date = cal.getTime();
                    // The deadline is one millisecond before the value DateUtils returns for hour
                    // 24 of the chosen date. Any positive result marks the deadline as set for the
                    // save checks.
                    endTime = DateUtils.getCustomTimeInMillis(date, 24, 00,
                            00, 00) - 1;

                    SimpleDateFormat df = new SimpleDateFormat(
                            getResources().getString(R.string.data_format_3),
                            Locale.getDefault());
                    String strDate = df.format(date);
                    setDateText(strDate);
                }
            });
            datePickerDialog.show();
        }
    }

    /**
     * Only the homework layout binds the deadline label, so for other kinds this does nothing.
     */
    private void setDateText(String text){
        if (endTimeHelpView == null){
            return;
        }
        endTimeHelpView.setText(text);
    }

    /**
     * In edit mode this writes the stored deadline into the label. With endTime at 0 the label
     * keeps its layout text.
     */
    private void showDragIndicator() {
        if (endTime > 0) {
            SimpleDateFormat df = new SimpleDateFormat(
                    getResources().getString(R.string.data_format_3),
                    Locale.getDefault());
            String str = df.format(new Date(endTime));
            setDateText(str);
        }
    }

    /**
     * True for praise (2) and homework (3). Audio recording, audio items and the trim and audio
     * change checks are limited to these kinds.
     */
    @Override
    protected boolean isPraiseOrWork() {
        return addType == 2 || addType == 3;
    }

    /**
     * Reads litActivityItem without a check, so it only works once edit data has been loaded.
     */
    @Override
    protected boolean isVideoActType() {
        return litActivityItem.actType == 1;
    }

    /**
     * Opens the baby selector with the class id, the current ids and the kind. The select-all flag
     * sent is the latest selector choice once the selector has returned at least once, and the
     * stored flag before that.
     */
    private void showPhotoShopIndicator() {
        Intent intent = new Intent(this, LitClassSelectBabyActivity.class);
        intent.putExtra("lit_class_id", mCurCid);
        if (selectedBabyIds != null) {
            intent.putExtra("lit_class_baby_select_ids", selectedBabyIds);
        }
        intent.putExtra("type", addType);
        boolean isAll = babySelectionChanged ? selectAll : originalSelectAll;
        intent.putExtra("lit_class_is_select_baby_all", isAll);
        startActivityForResult(intent, CommonUI.REQUEST_CODE_TO_SELECT_BABY);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed child screen leaves the selection, submit type and deadline
        // unchanged.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case CommonUI.REQUEST_CODE_TO_SELECT_BABY:
                if (data != null) {
                    // A missing extra reads as false for select-all and null for the JSON.
                    selectAll = data.getBooleanExtra("lit_class_is_select_baby_all", false);
                    selectedGroupJson = data.getStringExtra("lit_class_baby_select_data");
                    try {
                        // A wrong-typed extra makes the cast throw. The exception is caught, and
                        // selectedBabyIds keeps its previous list.
                        Serializable serializable = data.getSerializableExtra("lit_class_baby_select_ids");
                        selectedBabyIds = (ArrayList<Long>) serializable;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    loadGroupsFromJson(selectedGroupJson);
                    // This is set even when the returned JSON is empty, so the save checks then
                    // treat the selection as deliberately cleared.
                    babySelectionChanged = true;
                }
                break;
            case CommonUI.REQUEST_CODE_TO_WORK_TYPE_SUBMIT:
                if (data != null) {
                    // A missing extra gives -1, which the label shows as the pick prompt and which
                    // saving rejects.
                    submitType = data.getIntExtra("type", -1);
                    hideClipVideoIndicator();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Maps submitType to its label: 1 shows the first entry of R.array.lit_submit_type, 2 shows
     * the second, and any other value, such as -1, shows the pick prompt. Nothing happens when the
     * label is not bound.
     */
    private void hideClipVideoIndicator(){
        if (submitHelpView == null){
            return;
        }
        String[] submitTypes = getResources().getStringArray(R.array.lit_submit_type);
        if (submitType == 1){
            submitHelpView.setText(submitTypes[0]);
        }else if (submitType == 2){
            submitHelpView.setText(submitTypes[1]);
        }else {
            submitHelpView.setText(R.string.str_lit_class_pick);
        }
    }

    /**
     * Drops the avatar items and the id list, and tells the date picker to release itself.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        firstItem = null;
        secondItem = null;
        thirdItem = null;
        if (selectedBabyIds != null) {
            selectedBabyIds.clear();
            selectedBabyIds = null;
        }
        circleDefaultBitmap = null;
        if (datePickerDialog != null){
            datePickerDialog.destory();
        }
    }

    /**
     * Shows how many groups are selected and loads avatars for up to three of them. With 5 groups
     * the label is formatted with 5 and three slots are used. With 0 groups the count and icon row
     * are hidden, but the slot items are left as they were. A null list changes nothing.
     */
    private void updatePraiseGroups(List<PraiseGroup> groupList) {
        if (groupList == null) {
            return;
        }
        int groupCount = groupList.size();
        if (groupCount > 0) {
            if (numTextView != null) {
                String text = getResources().getString(R.string.str_lit_class_selected_num_format, groupCount);
                numTextView.setText(text);
            }
            setViewVisible(iconZoneView, true);
            setViewVisible(numTextView, true);
        } else {
            setViewVisible(iconZoneView, false);
            setViewVisible(numTextView, false);
        }
        // Each step hides the later slots before a longer list shows them again. With 2 groups,
        // slot 1 and slot 2 are visible and slot 3 is GONE.
        if (groupList.size() > 0) {
            PraiseGroup group = groupList.get(0);
            if (group != null) {
                String avatar = group.getAvatar();
                // An empty avatar sets the item to null, so loadIcon draws the default circle in
                // that slot.
                if (!TextUtils.isEmpty(avatar)) {
                    if (firstItem == null) {
                        firstItem = new FileItem(0, 0, 2, "key_baby_selected_icon1");
                    }
                    firstItem.setData(avatar);
                } else {
                    firstItem = null;
                }
                // A null entry in the list leaves that icon view's visibility as it was.
                firstIconView.setVisibility(View.VISIBLE);
            }
            secondIconView.setVisibility(View.GONE);
            thirdIconView.setVisibility(View.GONE);
        }
        if (groupList.size() > 1) {
            PraiseGroup group = groupList.get(1);
            if (group != null) {
                String avatar = group.getAvatar();
                if (!TextUtils.isEmpty(avatar)) {
                    if (secondItem == null) {
                        secondItem = new FileItem(0, 0, 2, "key_baby_selected_icon2");
                    }
                    secondItem.setData(avatar);
                } else {
                    secondItem = null;
                }
                secondIconView.setVisibility(View.VISIBLE);
            }
            thirdIconView.setVisibility(View.GONE);
        }
        if (groupList.size() > 2) {
            PraiseGroup group = groupList.get(2);
            if (group != null) {
                String avatar = group.getAvatar();
                if (!TextUtils.isEmpty(avatar)) {
                    if (thirdItem == null) {
                        thirdItem = new FileItem(0, 0, 2, "key_baby_selected_icon3");
                    }
                    thirdItem.setData(avatar);
                } else {
                    thirdItem = null;
                }
                thirdIconView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Works the same way as updatePraiseGroups. A non-empty list also hides the range prompt, but
     * an empty list does not show it again; loadGroupsFromJson does that for empty JSON.
     */
    private void updateHomeWorkGroups(List<HomeWorkGroup> groupList) {
        if (groupList == null) {
            return;
        }
        int groupCount = groupList.size();
        if (groupCount > 0) {
            if (numTextView != null) {
                String text = getResources().getString(R.string.str_lit_class_selected_num_format, groupCount);
                numTextView.setText(text);
            }
            setViewVisible(iconZoneView, true);
            setViewVisible(numTextView, true);
            setViewVisible(rangeHelpView, false);
        } else {
            setViewVisible(iconZoneView, false);
            setViewVisible(numTextView, false);
        }
        if (groupList.size() > 0) {
            HomeWorkGroup group = groupList.get(0);
            if (group != null) {
                String avatar = group.getAvatar();
                if (!TextUtils.isEmpty(avatar)) {
                    if (firstItem == null) {
                        firstItem = new FileItem(0, 0, 2, "key_baby_selected_icon1");
                    }
                    firstItem.setData(avatar);
                } else {
                    firstItem = null;
                }
                firstIconView.setVisibility(View.VISIBLE);
            }
            secondIconView.setVisibility(View.GONE);
            thirdIconView.setVisibility(View.GONE);
        }
        if (groupList.size() > 1) {
            HomeWorkGroup group = groupList.get(1);
            if (group != null) {
                String avatar = group.getAvatar();
                if (!TextUtils.isEmpty(avatar)) {
                    if (secondItem == null) {
                        secondItem = new FileItem(0, 0, 2, "key_baby_selected_icon2");
                    }
                    secondItem.setData(avatar);
                } else {
                    secondItem = null;
                }
                secondIconView.setVisibility(View.VISIBLE);
            }
            thirdIconView.setVisibility(View.GONE);
        }
        if (groupList.size() > 2) {
            HomeWorkGroup group = groupList.get(2);
            if (group != null) {
                String avatar = group.getAvatar();
                if (!TextUtils.isEmpty(avatar)) {
                    if (thirdItem == null) {
                        thirdItem = new FileItem(0, 0, 2, "key_baby_selected_icon3");
                    }
                    thirdItem.setData(avatar);
                } else {
                    thirdItem = null;
                }
                thirdIconView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Turns selector JSON into groups for the current kind, then refreshes the count, the slots
     * and the icons. If parsing fails, the list is null, so the group update returns early while
     * updateIcons still redraws the items that already exist.
     */
    private void loadGroupsFromJson(String groupsJson) {
        if (addType == 2) {
            // For praise, empty JSON leaves the icons and count exactly as they were.
            if (TextUtils.isEmpty(groupsJson)) {
                return;
            }
            List<PraiseGroup> groups = null;
            Type type = new TypeToken<List<PraiseGroup>>() {
            }.getType();
            try {
                groups = GsonUtil.createGson().fromJson(groupsJson, type);
            } catch (Exception e) {
                e.printStackTrace();
            }
            updatePraiseGroups(groups);
            updateIcons();
        } else if (addType == 3) {
            if (TextUtils.isEmpty(groupsJson)) {
                // For homework, empty JSON shows the range prompt again and leaves the icons
                // untouched.
                setViewVisible(rangeHelpView, true);
                return;
            }
            List<HomeWorkGroup> groups = null;
            Type type = new TypeToken<List<HomeWorkGroup>>() {
            }.getType();
            try {
                groups = GsonUtil.createGson().fromJson(groupsJson, type);
            } catch (Exception e) {
                e.printStackTrace();
            }
            updateHomeWorkGroups(groups);
            updateIcons();
            setViewVisible(rangeHelpView, false);
        }
    }

    /**
     * Null-safe visibility switch that only calls setVisibility when the state actually changes.
     */
    private void setViewVisible(View view, boolean visible) {
        if (view == null) {
            return;
        }
        int visibility = view.getVisibility();
        if (visible) {
            if (visibility == View.GONE || visibility == View.INVISIBLE) {
                view.setVisibility(View.VISIBLE);
            }
        } else {
            // Hiding only acts on VISIBLE views, so an INVISIBLE view stays INVISIBLE instead of
            // becoming GONE.
            if (visibility == View.VISIBLE) {
                view.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Redraws the three avatar slots from firstItem,
     * secondItem and thirdItem. Call it after any change to those items.
     */
    private void updateIcons() {
        loadIcon(firstItem, 0);
        loadIcon(secondItem, 1);
        loadIcon(thirdItem, 2);
    }

    /**
     * Draws one slot: index 0, 1 or 2 selects the icon view. A null item draws the circular
     * default. Any other item is loaded and cropped to a circle. Indexes outside 0 to 2 do
     * nothing.
     */
    private void loadIcon(FileItem fileItem, int index) {
        if (fileItem == null) {
            if (index == 0) {
                if (circleDefaultBitmap != null) {
                    firstIconView.setImageBitmap(circleDefaultBitmap);
                }
            } else if (index == 1) {
                if (circleDefaultBitmap != null) {
                    secondIconView.setImageBitmap(circleDefaultBitmap);
                }
            } else if (index == 2) {
                if (circleDefaultBitmap != null) {
                    thirdIconView.setImageBitmap(circleDefaultBitmap);
                }
            }
            return;
        }
        if (index == 0) {
            // The key is rewritten from the slot index, whatever key the item already carried.
            fileItem.key = "key_baby_selected_icon1";
        } else if (index == 1) {
            fileItem.key = "key_baby_selected_icon2";
        } else if (index == 2) {
            fileItem.key = "key_baby_selected_icon3";
        }
        // The display size is set before loading so the loader decodes at the avatar's dimensions.
        fileItem.displayWidth = avatarWidth;
        fileItem.displayHeight = avatarHeight;
        if (index == 0) {
            // The placeholder and error states show the default drawable. A loaded bitmap is
            // cropped to a circle, and anything that is not a bitmap falls back to the default
            // circle.
            BTImageLoader.loadImage(this, fileItem, firstIconView, new OnPreDrawListener() {
                @Override
                public Drawable onPlaceHolderPreDraw(Drawable placeHolder, int type) {
                    return defaultDrawable;
                }

                @Override
                public Drawable onErrorDrawablePreDraw(Drawable error, int type) {
                    return defaultDrawable;
                }

                @Override
                public Object onResultPreDraw(Object result, int type) {
                    if (result instanceof Bitmap) {
                        try {
                            return DWBitmapUtils.getCircleCornerBitmap((Bitmap) result, 0);
                        } catch (OutOfMemoryException e) {
                            // When cropping runs out of memory, the slot shows the default circle
                            // instead of the square image.
                            return circleDefaultBitmap;
                        }
                    }
                    return circleDefaultBitmap;
                }
            });
        } else if (index == 1) {
            BTImageLoader.loadImage(this, fileItem, secondIconView, new OnPreDrawListener() {
                @Override
                public Drawable onPlaceHolderPreDraw(Drawable placeHolder, int type) {
                    return defaultDrawable;
                }

                @Override
                public Drawable onErrorDrawablePreDraw(Drawable error, int type) {
                    return defaultDrawable;
                }

                @Override
                public Object onResultPreDraw(Object result, int type) {
                    if (result instanceof Bitmap) {
                        try {
                            return DWBitmapUtils.getCircleCornerBitmap((Bitmap) result, 0);
                        } catch (OutOfMemoryException e) {
                            return circleDefaultBitmap;
                        }
                    }
                    return circleDefaultBitmap;
                }
            });
        } else if (index == 2) {
            BTImageLoader.loadImage(this, fileItem, thirdIconView, new OnPreDrawListener() {
                @Override
                public Drawable onPlaceHolderPreDraw(Drawable placeHolder, int type) {
                    return defaultDrawable;
                }

                @Override
                public Drawable onErrorDrawablePreDraw(Drawable error, int type) {
                    return defaultDrawable;
                }

                @Override
                public Object onResultPreDraw(Object result, int type) {
                    if (result instanceof Bitmap) {
                        try {
                            return DWBitmapUtils.getCircleCornerBitmap((Bitmap) result, 0);
                        } catch (OutOfMemoryException e) {
                            return circleDefaultBitmap;
                        }
                    }
                    return circleDefaultBitmap;
                }
            });
        }
    }

    @Override
    public void onRegisterMessageReceiver() {
        // The delete request sent from handleAudioControl reports back here. Success runs
        // deleteOk, and failure shows the error code carried in msg.arg1.
        registerMessageReceiver("/litclass/acti/single/delete", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                if (BaseActivity.isMessageOK(msg)) {
                    deleteOk();
                } else {
                    CommonUI.showError(AddClassNoticeActivity.this, msg.arg1);
                }
            }
        });
    }

    /**
     * A local activity counts only in edit mode. onBack uses this to decide whether the recorded
     * audio file is deleted.
     */
    @Override
    protected boolean isLocalActivity() {
        return mIsEdit && LitClassUtils.isLocal(activity);
    }

    /**
     * Loads the activity being edited. If it cannot be found, the screen finishes and the local
     * edit is cancelled. Otherwise audio presence is taken from the stored items, and a stored
     * video switches the recorder into video mode.
     */
    @Override
    protected void initEditActivityInfo() {
        if (mIsEdit) {
            LitClassMgr litClassMgr = BTEngine.singleton().getLitClassMgr();
            activity = litClassMgr.findActivity(mCurCid, mActId);
            if (activity == null) {
                finish();
                // finish only schedules closing, so the cancel call still runs. Returning here
                // leaves litActivityItem null.
                litClassMgr.cancelEditLocalActivity(mCurCid, mActId);
                return;
            }
            mAudioSelected = hasAudioItem();
            litActivityItem = new LitActivityItem(0, activity, this);
            if (litActivityItem.actType == 1) {
                mActionType = 1;
                mVideoSelected = true;
            } else {
                mActionType = 3;
            }
        }
    }

    /**
     * Returns the stored pushToIM flag. It is true when there is no item, no notice data or no
     * flag.
     */
    private boolean updateVideoZoneLayout() {
        boolean pushToIm = true;
        if (litActivityItem != null && litActivityItem.noticeData != null) {
            if (litActivityItem.noticeData.getPushToIM() != null) {
                pushToIm = litActivityItem.noticeData.getPushToIM();
            }
        }
        return pushToIm;
    }

    /**
     * Copies the stored activity into the recorder fields: the video path and trim state, or the
     * photo parameters, then the description and audio, and finally the selection for praise or
     * homework. It does nothing without litActivityItem.
     */
    private void openTimePicker() {
        if (litActivityItem == null) {
            return;
        }
        // The video is restored only when no original file name is set yet, which avoids
        // overwriting a restored state.
        if (TextUtils.isEmpty(mOriVideoFilename)) {
            if (litActivityItem.actType == 1) {
                FileItem fileItem = null;
                if (ArrayUtils.isNotEmpty(litActivityItem.fileItemList)) {
                    fileItem = litActivityItem.fileItemList.get(0);
                }
                // The first file item of a video activity describes the video. With no items, null
                // is passed in.
                params = RecorderUtils.initVideoParams(fileItem, mThumbWidth, mThumbHeight);
                if (params != null) {
                    oriParams = new LargeViewParams(params);
                    if (ArrayUtils.isNotEmpty(params.mLargeViewParams)) {
                        LargeViewParam param = params.mLargeViewParams.get(0);
                        mOriVideoFilename = param.videoOriPath;
                        mVideoRecoderFilename = mOriVideoFilename;
                        mLeftTrimBarLeft = param.leftTrimBarLeft;
                        mRightTrimBarLeft = param.rightTrimBarLeft;
                        mScrollPos = param.scrollPos;
                        mStartPos = param.startPos;
                        mEndPos = param.endPos;
                        // The trim positions are copied into the mOri* fields so that
                        // addVideoChanges, refreshLocation and hasEditChanges can tell whether the
                        // user trimmed again.
                        mOriLeftTrimBarLeft = mLeftTrimBarLeft;
                        mOriRightTrimBarLeft = mRightTrimBarLeft;
                    }
                }
            }
        }
        int selectCount = 0;
        if (litActivityItem.fileItemList != null) {
            selectCount = litActivityItem.fileItemList.size();
        }
        // The photo parameters and quality type come from the stored file items. oriParams keeps a
        // copy for the edit comparison in showExpressionPanel.
        if (litActivityItem.actType != 1 && selectCount > 0) {
            params = RecorderUtils.initPhotoRecordParams(litActivityItem.fileItemList, mThumbWidth, mThumbHeight);
            if (params != null) {
                mQualityType = params.qualityType;
                mTmpQualityType = mQualityType;
                oriParams = new LargeViewParams(params);
            }
        }
        if (!TextUtils.isEmpty(activity.getDes())) {
            mDes = activity.getDes();
        } else {
            mDes = "";
        }
        // Local audio gives its source path directly. Remote audio takes the second element of
        // getFileUrl, which playStoredAudio also uses as the local file path, with the first
        // element as the download URL.
        if (litActivityItem.audioData != null) {
            if (litActivityItem.localAudio) {
                LocalFileData localFileData = (LocalFileData) litActivityItem.audioData;
                mAudioTime = localFileData.getDuration();
                mOriAudioFilename = localFileData.getSrcFilePath();
            } else {
                FileData fileData = (FileData) litActivityItem.audioData;
                mAudioTime = fileData.getDuration();
                String[] tmpStrs = ImageUrlUtil.getFileUrl(fileData);
                if (tmpStrs != null && tmpStrs.length >= 2) {
                    mOriAudioFilename = tmpStrs[1];
                }
            }
        }
        // Praise and homework each load their stored selection. Notices have none.
        if (addType == 2) {
            loadVideoThumbnail();
        } else if (addType == 3) {
            loadLocalVideoThumbnail();
        }
    }

    /**
     * Loads the stored praise selection: the original JSON and the select-all flag (null counts as
     * false), plus the student ids of the stored groups.
     */
    private void loadVideoThumbnail() {
        if (litActivityItem == null) {
            return;
        }
        if (litActivityItem.praiseData != null) {
            originalGroupJson = litActivityItem.praiseData.getGroupJson();
            originalSelectAll = litActivityItem.praiseData.getAll() == null ? false : litActivityItem.praiseData.getAll();
        }
        if (litActivityItem.praiseGroupList != null) {
            for (PraiseGroup item : litActivityItem.praiseGroupList) {
                // Ids are appended to any existing list, created when first needed. Groups without
                // a sid are skipped.
                if (item != null && item.getSid() != null) {
                    if (selectedBabyIds == null) {
                        selectedBabyIds = new ArrayList<>();
                    }
                    selectedBabyIds.add(item.getSid());
                }
            }
        }
    }

    /**
     * Loads the stored homework selection, deadline and submit type, and collects the group ids
     * for the selector.
     */
    private void loadLocalVideoThumbnail() {
        if (litActivityItem == null) {
            return;
        }
        if (litActivityItem.homeWorkData != null) {
            originalGroupJson = litActivityItem.homeWorkData.getGroupJson();
            originalSelectAll = litActivityItem.homeWorkData.getAll() == null ? false : litActivityItem.homeWorkData.getAll();

            // The parsed JSON replaces homeWorkGroupList. If parsing fails, the list becomes null,
            // so no ids are collected and no icons are drawn.
            String groupsJson = litActivityItem.homeWorkData.getGroupJson();
            if (!TextUtils.isEmpty(groupsJson)) {
                List<HomeWorkGroup> groups = null;
                Type type = new TypeToken<List<HomeWorkGroup>>() {
                }.getType();
                try {
                    groups = GsonUtil.createGson().fromJson(groupsJson, type);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                litActivityItem.homeWorkGroupList = groups;
            }
            // A null deadline or submit type leaves 0 or -1 in place, so saving asks for them
            // again.
            if (litActivityItem.homeWorkData.getEndTime() != null){
                endTime = litActivityItem.homeWorkData.getEndTime();
                originalEndTime = endTime;
            }
            if (litActivityItem.homeWorkData.getSubmitType() != null){
                submitType = litActivityItem.homeWorkData.getSubmitType();
                originalSubmitType = submitType;
            }
        }
        if (litActivityItem.homeWorkGroupList != null) {
            for (HomeWorkGroup item : litActivityItem.homeWorkGroupList) {
                if (item != null && item.getSid() != null) {
                    if (selectedBabyIds == null) {
                        selectedBabyIds = new ArrayList<>();
                    }
                    selectedBabyIds.add(item.getSid());
                }
            }
        }
    }

    /**
     * True when the stored item list has an item of type 2, the audio type used throughout this
     * code.
     */
    @Override
    protected boolean hasAudioItem() {
        List<ActivityItem> activityItemList = activity ==  null ? null : activity.getItemList();
        ActivityItem audioItem = LitClassUtils.getLitActiItem(activityItemList, 2);
        if (audioItem != null) {
            return true;
        }
        return false;
    }

    /**
     * Any non-null JSON counts as a selection, including an empty string. select-all counts as
     * well.
     */
    private boolean hasSelectedBabies() {
        if (selectAll) {
            return true;
        }
        if (selectedGroupJson != null) {
            return true;
        }
        return false;
    }

    /**
     * Entry point for saving. Edits go to saveEditedActivity. A new activity must pass each check
     * in turn, and every failure resets mIsSaving so the user can try again.
     */
    @Override
    protected void saveActivity() {
        if (mDesEt != null) {
            String des = mDesEt.getText().toString().trim();
            if (mIsEdit) {
                saveEditedActivity(des);
            } else {
                // Nothing to save: no text, no photo or video parameters, and no recorded audio
                // file.
                if (TextUtils.isEmpty(des) && (params == null || params.size() <= 0) &&
                        (mAudioRecoder == null || TextUtils.isEmpty(mAudioRecoder.getFileName()))) {
                    mIsSaving = false;
                    CommonUI.showTipInfo(this, R.string.error_add_new_no_des);
                    return;
                }
                // The limit applies to the trimmed text, so 3501 characters after trimming are
                // refused.
                if (des.length() > 3500) {
                    CommonUI.showTipInfo(this, R.string.str_addnew_text_count_beyond_max);
                    mIsSaving = false;
                    return;
                }
                // For praise, a class without students gets a confirm dialog that can still save.
                // A class with students but no selection gets an information dialog.
                if (addType == 2) {
                    if (!hasStudents()) {
                        showNoPraiseDialog(des);
                        mIsSaving = false;
                        return;
                    }
                    if(!hasSelectedBabies()){
                        startRecording();
                        mIsSaving = false;
                        return;
                    }
                }
                // Homework checks run in order: students, selection, submit type, then deadline.
                // Only the first failing check shows its tip.
                if (addType == 3) {
                    if (!hasStudents()) {
                        showNoWorkDialog(des);
                        mIsSaving = false;
                        return;
                    }
                    if (!hasSelectedBabies()){
                        showTipDialog(R.string.str_lit_class_no_one_to_work1);
                        mIsSaving = false;
                        return;
                    }
                    if (submitType < 0){
                        showTipDialog(R.string.str_lit_class_no_one_to_work2);
                        mIsSaving = false;
                        return;
                    }

                    if (endTime <= 0){
                        showTipDialog(R.string.str_lit_class_no_one_to_work3);
                        mIsSaving = false;
                        return;
                    }
                }

                createActivity(des);
            }
        }
    }

    /**
     * Same checks as for a new activity, with two differences. Empty text is accepted when
     * refreshLocation finds other content, and the selection is only checked if the selector was
     * used, because an untouched selection keeps the stored one.
     */
    private void saveEditedActivity(String des) {
        if (TextUtils.isEmpty(des) && !refreshLocation()) {
            mIsSaving = false;
            CommonUI.showTipInfo(this, R.string.error_add_new_no_des);
            return;
        }
        if (des.length() > 3500) {
            CommonUI.showTipInfo(this, R.string.str_addnew_text_count_beyond_max);
            mIsSaving = false;
            return;
        }
        if (addType == 2) {
            if (!hasStudents()) {
                showNoPraiseDialog(des);
                mIsSaving = false;
                return;
            }
            if (babySelectionChanged && !hasSelectedBabies()) {
                startRecording();
                mIsSaving = false;
                return;
            }
        }
        if (addType == 3) {
            if (!hasStudents()) {
                showNoWorkDialog(des);
                mIsSaving = false;
                return;
            }
            if (babySelectionChanged && !hasSelectedBabies()) {
                showTipDialog(R.string.str_lit_class_no_one_to_work1);
                mIsSaving = false;
                return;
            }
            if (submitType < 0){
                showTipDialog(R.string.str_lit_class_no_one_to_work2);
                mIsSaving = false;
                return;
            }

            if (endTime <= 0){
                showTipDialog(R.string.str_lit_class_no_one_to_work3);
                mIsSaving = false;
                return;
            }
        }
        updateActivity(des);
    }

    /**
     * Reports whether an edited activity still has content or a change apart from its text:
     * photos, stored or recorded audio, a video file, moved trim bars, or a changed selection.
     */
    private boolean refreshLocation() {
        if ((params != null && params.size() > 0) || hasAudioItem() ||
                (mAudioRecoder != null && !TextUtils.isEmpty(mAudioRecoder.getFileName())) ||
                !TextUtils.isEmpty(mVideoRecoderFilename) || mOriLeftTrimBarLeft != mLeftTrimBarLeft ||
                mOriRightTrimBarLeft != mRightTrimBarLeft || babySelectionChanged) {
            return true;
        }
        return false;
    }

    /**
     * Builds the edited activity and closes the screen. result[0] is an out value that
     * buildUpdatedActivity sets to 1 when new audio is too short, and in that case the screen
     * stays open.
     */
    private void updateActivity(String des) {
        int result[] = new int[]{0};
        Activity act = buildUpdatedActivity(des, activity, result);
        if (result[0] != 0) {
            mIsSaving = false;
            return;
        }
        hideSoftKeyBoard(mDesEt);
        // A non-null result means the edit was saved, so the caller receives its id. A null result
        // means nothing changed, so no result is set and a local edit is cancelled. The screen
        // finishes in both cases.
        if (act != null) {
            Intent intent = new Intent();
            intent.putExtra("actId", act.getActid());
            intent.putExtra("from_edit", mIsEdit);
            setResult(RESULT_OK, intent);
        } else {
            if (mIsEdit && LitClassUtils.isLocal(activity)) {
                LitClassMgr litClassMgr = BTEngine.singleton().getLitClassMgr();
                litClassMgr.cancelEditLocalActivity(mCurCid, this.litActivityItem.actId);
            }
        }
        finish();
    }

    /**
     * Clipping state is needed when the video changed or when a local activity is being edited.
     */
    @Override
    protected boolean toClip() {
        if (mVideoChanged || (mIsEdit && LitClassUtils.isLocal(activity))) {
            return true;
        }
        return false;
    }

    /**
     * Adds the new activity and returns its id to the caller. A null activity, caused by audio
     * that is too short, keeps the screen open.
     */
    private void createActivity(String des) {
        Activity activity = buildNewActivity(des);
        if (activity == null) {
            mIsSaving = false;
            return;
        }
        hideSoftKeyBoard(mDesEt);
        Intent intent = new Intent();
        intent.putExtra("actId", activity.getActid());
        intent.putExtra("from_edit", mIsEdit);
        setResult(RESULT_OK, intent);
        finish();
        // The refresh is sent after finish, which only schedules closing, so the message still
        // goes out.
        LitClassUtils.sendRefreshLitClass(mCurCid);
    }

    /**
     * A missing class or a null student count counts as no students.
     */
    private boolean hasStudents() {
        LitClassMgr litClassMgr = BTEngine.singleton().getLitClassMgr();
        LitClass litClass = litClassMgr.getLitClass(mCurCid);
        return litClass != null && litClass.getStudentNum() != null && litClass.getStudentNum() > 0;
    }

    /**
     * Builds a new local activity in item order: media first, then recorded audio for praise and
     * homework, then one item for the kind. It is added through LitClassMgr and a creation log
     * entry is written.
     */
    private Activity buildNewActivity(String des) {
        HashMap<String, String> statisMap = new HashMap<>();
        Gson gson = GsonUtil.createGson();
        Activity activity = new Activity();
        ArrayList<ActivityItem> activityItemList = new ArrayList<>();
        addMediaItems(activityItemList);
        if (isPraiseOrWork() && mAudioRecoder != null) {
            String audioFilename = mAudioRecoder.getFileName();
            if (audioFilename != null && !audioFilename.equals("")) {
                // Recording is stopped before the file is checked, so the size seen is the final
                // size.
                mAudioRecoder.stopRecoder();
                mAudioRecoder.stop();
                File audioFile = new File(audioFilename);
                // A missing file or one under 1024 bytes is refused. For example, an 800-byte
                // recording shows the too-short tip and returns null before anything is added.
                if (!audioFile.exists() || audioFile.length() < 1024) {
                    CommonUI.showTipInfo(this, R.string.audio_time_too_short);
                    return null;
                }
                ActivityItem activityItem = new ActivityItem();
                LocalFileData localFileData = new LocalFileData();
                String fileType = BTFileUtils.getFileType(audioFilename);
                localFileData.setFileType(BTEngine.singleton().getConfig().getFileTypeByExt(fileType));
                localFileData.setFilePath(audioFilename);
                localFileData.setSrcFilePath(audioFilename);
                localFileData.setFarm("file");
                int time = 0;
                // The duration comes from MediaPlayer in milliseconds. It is 0 when the player
                // cannot be created.
                MediaPlayer mp = MediaPlayer.create(this, Uri.parse(audioFilename));
                if (mp != null) {
                    time = mp.getDuration();
                    mp.release();
                }
                localFileData.setDuration(time);
                activityItem.setData(gson.toJson(localFileData));
                activityItem.setActid(null);
                activityItem.setLocal(1);
                activityItem.setType(2);
                activityItemList.add(activityItem);
            }
        }
        UserData userData = BTEngine.singleton().getUserMgr().getMyUserData();
        ActivityItem activityItem = new ActivityItem();
        long uid = BTEngine.singleton().getUserMgr().getUID();
        // The item for the kind is always appended, so the list and itemNum are never empty. Type
        // 4 carries NoticeData, type 3 PraiseData and type 7 HomeWorkData.
        if (addType == 1) {
            activityItem.setType(4);
            NoticeData temp = new NoticeData();
            if (userData != null) {
                temp.setOwnerAvatar(userData.getAvatar());
            }
            boolean checked = pushToggle.isChecked();
            temp.setPushToIM(checked);
            activityItem.setData(gson.toJson(temp));
            activityItemList.add(activityItem);
        } else if (addType == 2) {
            activityItem.setType(3);
            PraiseData temp = new PraiseData();
            temp.setAll(selectAll);
            temp.setGroupJson(selectedGroupJson);
            activityItem.setData(gson.toJson(temp));
            activityItemList.add(activityItem);
        } else {
            activityItem.setType(7);
            HomeWorkData temp = new HomeWorkData();
            if (userData != null) {
                temp.setOwnerAvatar(userData.getAvatar());
            }
            temp.setAll(selectAll);
            temp.setGroupJson(selectedGroupJson);
            temp.setSubmitType(submitType);
            temp.setEndTime(endTime);
            activityItem.setData(gson.toJson(temp));
            activityItemList.add(activityItem);
        }
        if (activityItemList.size() > 0) {
            activity.setItemNum(activityItemList.size());
            activity.setItemList(activityItemList);
        }
        BTEngine btEngine = BTEngine.singleton();
        activity.setPrivacy(null);
        activity.setDes(des);
        Teacher temp = BTEngine.singleton().getLitClassMgr().getTeacher(mCurCid, uid);
        String teacherName = temp != null ? temp.getName() : null;
        // The owner name is the teacher's name in this class, or the user's screen name when there
        // is no teacher name.
        if (TextUtils.isEmpty(teacherName) && userData != null) {
            teacherName = userData.getScreenName();
        }
        activity.setOwnerName(teacherName);
        activity.setActiTime(System.currentTimeMillis());
        activity.setCreateTime(System.currentTimeMillis());
        activity.setCid(mCurCid);
        activity.setOwner(uid);
        // A new activity is local and gets an id from LitClassMgr before it is added.
        activity.setLocal(1);
        activity.setActid(LitClassMgr.generateActivityId());
        btEngine.getLitClassMgr().addActivity(activity, true);

        statisMap.put("Type", "Activity");
        addLog("Create_Acti", null, statisMap);
        return activity;
    }

    /**
     * Appends the photo or video items for a new activity. With a video, only the first parameter
     * is used and the trim and crop state is kept. Otherwise each photo gets its upload temp path,
     * its source path, its URI and its size.
     */
    private void addMediaItems(ArrayList<ActivityItem> items) {
        if (items == null) {
            return;
        }
        Gson gson = GsonUtil.createGson();
        if (mVideoSelected) {
            if (params != null && params.size() > 0) {
                LargeViewParam param = params.mLargeViewParams.get(0);
                ActivityItem activityItem = new ActivityItem();
                LocalFileData localFileData = new LocalFileData();
                String fileType = BTFileUtils.getFileType(param.videoRecorderPath);
                localFileData.setFileType(BTEngine.singleton().getConfig().getFileTypeByExt(fileType));
                localFileData.setFilePath(param.videoRecorderPath);
                localFileData.setSrcFilePath(param.videoRecorderPath);
                localFileData.setFileUri(param.fileUri);
                localFileData.setVideoTrimLeft(mLeftTrimBarLeft);
                localFileData.setVideoTrimRight(mRightTrimBarLeft);
                localFileData.setVideoTrimScroll(mScrollPos);
                localFileData.setVideoStartPos(mStartPos);
                localFileData.setVideoEndPos(mEndPos);
                localFileData.setVideoMode(mVideoMode);
                localFileData.setWidth(mVideoWidth);
                localFileData.setHeight(mVideoHeight);
                localFileData.setFarm("file");
                activityItem.setData(gson.toJson(localFileData));
                activityItem.setActid(null);
                activityItem.setLocal(1);
                activityItem.setType(1);
                items.add(activityItem);
            }
        } else {
            if (params != null && params.size() > 0) {
                for (LargeViewParam param : params.mLargeViewParams) {
                    String filename = param.filePath;
                    ActivityItem activityItem = new ActivityItem();
                    LocalFileData localFileData = new LocalFileData();
                    String fileType = BTFileUtils.getFileType(filename);
                    localFileData.setFileType(BTEngine.singleton().getConfig().getFileTypeByExt(fileType));
                    localFileData.setFilePath(ConfigUtils.getUploadTempPath(filename, FileConfig.getUploadLitPath()));
                    localFileData.setSrcFilePath(filename);
                    localFileData.setFileUri(param.fileUri);
                    // When the parameter has no size, the width and height are read from the image
                    // file.
                    if (param.width > 0 && param.height > 0) {
                        localFileData.setWidth(param.width);
                        localFileData.setHeight(param.height);
                    } else {
                        int[] imgSize = BTBitmapUtils.getImageSize(filename, true);
                        localFileData.setWidth(imgSize[0]);
                        localFileData.setHeight(imgSize[1]);
                    }
                    localFileData.setFarm("file");
                    activityItem.setData(gson.toJson(localFileData));
                    activityItem.setActid(null);
                    activityItem.setLocal(1);
                    activityItem.setType(0);
                    items.add(activityItem);
                }
            }
        }
    }

    /**
     * Rebuilds the item list of an edited activity in order: video, photos, audio, then the item
     * for the kind, raising activityChanged along the way. It returns null when there is no
     * activity, when the audio is too short (with result[0] set to 1), or when nothing changed.
     */
    private Activity buildUpdatedActivity(String content, Activity activity, int[] result) {
        if (activity == null) {
            return null;
        }
        activityChanged = false;
        mediaChanged = false;
        List<ActivityItem> activityItemList = activity.getItemList();
        ArrayList<ActivityItem> items = new ArrayList<>();
        Gson gson = GsonUtil.createGson();

        ActivityItem oldVideoItem = LitClassUtils.getLitActiItem(activityItemList, 1);
        addVideoChanges(activity, items, oldVideoItem);

        // When a video is selected, the photos and audio are not carried over, so they drop out of
        // the rebuilt list.
        if (!mVideoSelected) {
            addPhotoChanges(activity, activityItemList, items);

            if (isPraiseOrWork() && mAudioRecoder != null) {
                String audioFilename = mAudioRecoder.getFileName();
                // Without a recording, the stored audio is kept if there was no original file
                // name. If there was one, the recorded audio was deleted: the item is left out and
                // the activity counts as changed.
                if (TextUtils.isEmpty(audioFilename)) {
                    if (TextUtils.isEmpty(mOriAudioFilename)) {
                        ActivityItem oldAudioItem = LitClassUtils.getLitActiItem(activityItemList, 2);
                        if (oldAudioItem != null) {
                            if (LitClassUtils.isLocal(oldAudioItem)) {
                                oldAudioItem.setLocal(1);
                            } else {
                                oldAudioItem.setLocal(0);
                            }
                            items.add(oldAudioItem);
                        }
                    } else {
                        if (activity.getActid() != null) {
                            resetAudioProgressNotify(activity.getActid());
                        }
                        mAudioRecoder.stopRecoder();
                        mAudioRecoder.stop();
                        activityChanged = true;
                    }
                } else {
                    // A different file counts as new audio and must pass the same 1024-byte check
                    // as on creation. The same file keeps the stored item.
                    if (!audioFilename.equals(mOriAudioFilename)) {
                        if (activity.getActid() != null) {
                            resetAudioProgressNotify(activity.getActid());
                        }
                        mAudioRecoder.stopRecoder();
                        mAudioRecoder.stop();
                        File audioFile = new File(audioFilename);
                        if (!audioFile.exists() || audioFile.length() < 1024) {
                            result[0] = 1;
                            CommonUI.showTipInfo(this, R.string.audio_time_too_short);
                            return null;
                        }
                        activityChanged = true;
                        ActivityItem activityItem = new ActivityItem();
                        LocalFileData localFileData = new LocalFileData();
                        String fileType = BTFileUtils.getFileType(audioFilename);
                        localFileData.setFileType(BTEngine.singleton().getConfig().getFileTypeByExt(fileType));
                        localFileData.setFilePath(audioFilename);
                        localFileData.setSrcFilePath(audioFilename);
                        localFileData.setFarm("file");
                        int time = 0;
                        MediaPlayer mp = MediaPlayer.create(this, Uri.parse(audioFilename));
                        if (mp != null) {
                            time = mp.getDuration();
                            mp.release();
                        }
                        localFileData.setDuration(time);
                        activityItem.setData(gson.toJson(localFileData));
                        activityItem.setActid(null);
                        activityItem.setLocal(1);
                        activityItem.setType(2);
                        items.add(activityItem);
                        mediaChanged = true;
                    } else {
                        ActivityItem oldAudioItem = LitClassUtils.getLitActiItem(activityItemList, 2);
                        if (oldAudioItem != null) {
                            if (LitClassUtils.isLocal(oldAudioItem)) {
                                oldAudioItem.setLocal(1);
                            } else {
                                oldAudioItem.setLocal(0);
                            }
                            items.add(oldAudioItem);
                        }
                    }
                }
            }
        }

        // The item for the kind is always added last and carries the selection, push flag or
        // deadline.
        addNoticeOrPraiseItem(items);
        return buildActivity(content, activity, items);
    }

    /**
     * Reconciles the photos. Stored items whose files are still selected are reused, and new files
     * become local items registered with MediaStoreMgr. When every photo was removed, the
     * activity's media ids are deleted.
     */
    private void addPhotoChanges(Activity activity, List<ActivityItem> activityItemList, ArrayList<ActivityItem> items) {
        if (items == null) {
            return;
        }
        Gson gson = GsonUtil.createGson();
        int count = Utils.getlitActiItemCount(activityItemList, 0);
        // A changed order reported by swapped() counts as a change even when the same photos
        // remain.
        if (swapped()) {
            activityChanged = true;
        }
        if (params != null && params.size() > 0) {
            // A different count is a change. For example, 3 stored photos and 2 selected
            // parameters raise activityChanged.
            if (params.size() != count) {
                activityChanged = true;
            }
            List<MediaCloudFile> fileList = new ArrayList<>();
            for (LargeViewParam param : params.mLargeViewParams) {
                String filename = param.filePath;
                // Only parameters with mineType 0 are handled. Others are skipped and add no item.
                if (param.mineType == 0) {
                    // A reused item has its local flag set to exactly 1 or 0, according to
                    // isLocal.
                    ActivityItem oldPhotoItem = findMatchingItem(activityItemList, filename, 0);
                    if (oldPhotoItem != null) {
                        if (LitClassUtils.isLocal(oldPhotoItem)) {
                            oldPhotoItem.setLocal(1);
                        } else {
                            oldPhotoItem.setLocal(0);
                        }
                        items.add(oldPhotoItem);
                    } else {
                        activityChanged = true;
                        ActivityItem activityItem = new ActivityItem();
                        LocalFileData localFileData = new LocalFileData();
                        localFileData.setQualityType(mTmpQualityType);
                        String fileType = BTFileUtils.getFileType(filename);
                        localFileData.setFileType(BTEngine.singleton().getConfig().getFileTypeByExt(fileType));
                        localFileData.setFilePath(ConfigUtils.getUploadTempPath(filename, FileConfig.getUploadLitPath()));
                        localFileData.setSrcFilePath(filename);
                        localFileData.setFarm("file");
                        localFileData.setFileUri(param.fileUri);
                        if (param.width > 0 && param.height > 0) {
                            localFileData.setWidth(param.width);
                            localFileData.setHeight(param.height);
                        } else {
                            int[] imgSize = BTBitmapUtils.getImageSize(filename, true);
                            localFileData.setWidth(imgSize[0]);
                            localFileData.setHeight(imgSize[1]);
                        }
                        activityItem.setData(gson.toJson(localFileData));
                        activityItem.setActid(null);
                        activityItem.setLocal(1);
                        activityItem.setType(0);
                        items.add(activityItem);
                        MediaCloudFile mediaStoreID = new MediaCloudFile();
                        mediaStoreID.filePath = filename;
                        mediaStoreID.fileUri = param.fileUri;
                        fileList.add(mediaStoreID);
                        mediaChanged = true;
                    }
                }
            }
            if (fileList.size() > 0) {
                MediaStoreMgr.addMediaStoreIds(fileList);
            }
            // After the photo list is rebuilt, local files that the activity no longer contains
            // are removed from the media store ids.
            deleteAudio();
        } else {
            if (count != 0) {
                activityChanged = true;
                LitClassMgr.deleteMediaIdListWithActivity(activity);
            }
        }
    }

    /**
     * Collects the source path and URI of each stored local file item that the activity no longer
     * contains, and removes those from MediaStoreMgr. Null items, items without data and remote
     * items are skipped.
     */
    private void deleteAudio() {
        if (litActivityItem == null || litActivityItem.fileItemList == null || litActivityItem.fileItemList.size() <= 0) {
            return;
        }
        List<MediaCloudFile> oldFileList = new ArrayList<>();
        for (FileItem fileItem : litActivityItem.fileItemList) {
            if (fileItem == null || fileItem.fileData == null || containActiItem(fileItem) ||
                    !fileItem.local) {
                continue;
            }
            LocalFileData localFileData = (LocalFileData) fileItem.fileData;
            if (localFileData != null) {
                MediaCloudFile mediaCloudFile = new MediaCloudFile();
                String filePath = localFileData.getSrcFilePath();
                if (!TextUtils.isEmpty(filePath)) {
                    mediaCloudFile.filePath = filePath;
                }
                String fileUri = localFileData.getFileUri();
                if (!TextUtils.isEmpty(fileUri)) {
                    mediaCloudFile.fileUri = fileUri;
                }
                oldFileList.add(mediaCloudFile);
            }
        }
        if (oldFileList.size() > 0) {
            MediaStoreMgr.removeMediaStoreIds(oldFileList);
        }
    }

    /**
     * Builds the replacement activity from the new items and the stored fields, marks it local,
     * and hands it to editActivity only when activityChanged is true. Otherwise it returns null,
     * which updateActivity reads as no change.
     */
    private Activity buildActivity(String content, Activity oldActivity, ArrayList<ActivityItem> items) {
        if (oldActivity == null) {
            return null;
        }
        Activity newActivity = new Activity();
        newActivity.setItemNum(items.size());
        newActivity.setItemList(items);
        newActivity.setPrivacy(null);
        // Empty text against stored text is a change, and so is text that differs from the stored
        // description.
        if (TextUtils.isEmpty(content)) {
            if (!TextUtils.isEmpty(activity.getDes())) {
                activityChanged = true;
            }
        } else {
            if (!content.equals(activity.getDes())) {
                activityChanged = true;
            }
        }
        // Notices and homework get the current time as their create and activity times on every
        // saved edit. Praise keeps the stored times.
        boolean noticeOrWork = addType == 1 || addType == 3;
        newActivity.setOwnerName(oldActivity.getOwnerName());
        newActivity.setActid(oldActivity.getActid());
        newActivity.setDes(content);
        newActivity.setCreateTime(noticeOrWork ? System.currentTimeMillis() : oldActivity.getCreateTime());
        newActivity.setCid(oldActivity.getCid());
        newActivity.setOwner(oldActivity.getOwner());
        newActivity.setActiTime(noticeOrWork ? System.currentTimeMillis() : oldActivity.getActiTime());
        newActivity.setLocal(1);
        // A local activity keeps its isEdit value, and a remote one starts at 0.
        if (LitClassUtils.isLocal(oldActivity)) {
            newActivity.setIsEdit(oldActivity.getIsEdit());
        } else {
            newActivity.setIsEdit(0);
        }
        LitClassMgr litClassMgr = BTEngine.singleton().getLitClassMgr();
        if (activityChanged) {
            litClassMgr.editActivity(oldActivity, newActivity, mYear, mMonth);
        } else {
            newActivity = null;
        }
        return newActivity;
    }

    /**
     * Appends the item for the kind to an edited activity, reusing the stored data object so
     * fields not written here keep their values. Homework is handed to addHomeWorkItem.
     */
    private void addNoticeOrPraiseItem(ArrayList<ActivityItem> items) {
        if (items == null) {
            return;
        }
        ActivityItem activityItem = new ActivityItem();
        UserData userData = BTEngine.singleton().getUserMgr().getMyUserData();
        if (addType == 1) {
            activityItem.setType(4);
            NoticeData oldNoticeData = litActivityItem.noticeData;
            NoticeData newNoticeData = null;
            if (oldNoticeData == null) {
                newNoticeData = new NoticeData();
            } else {
                // The stored NoticeData object is changed in place rather than copied.
                newNoticeData = oldNoticeData;
            }
            if (userData != null) {
                newNoticeData.setOwnerAvatar(userData.getAvatar());
            }
            boolean checked = pushToggle.isChecked();
            if (checked != originalPushToIm) {
                activityChanged = true;
            }
            // Every saved edit resets the receive count to 0. A change in the push toggle marks
            // the activity as changed.
            newNoticeData.setReceiveNum(0);
            newNoticeData.setPushToIM(checked);
            activityItem.setData(GsonUtil.createGson().toJson(newNoticeData));
            items.add(activityItem);
        } else if (addType == 2) {
            activityItem.setType(3);
            PraiseData oldPraiseData = litActivityItem.praiseData;
            PraiseData newPraiseData = null;
            if (oldPraiseData == null) {
                newPraiseData = new PraiseData();
            } else {
                newPraiseData = oldPraiseData;
            }
            // If the selector was never opened, the stored select-all flag and JSON are written
            // back unchanged.
            if (babySelectionChanged) {
                newPraiseData.setAll(selectAll);
                newPraiseData.setGroupJson(selectedGroupJson);
            } else {
                newPraiseData.setAll(originalSelectAll);
                newPraiseData.setGroupJson(originalGroupJson);
            }
            if (isBabySelectionModified()) {
                activityChanged = true;
            }
            activityItem.setData(GsonUtil.createGson().toJson(newPraiseData));
            // The praise item is added when the class has students or when editing.
            if (hasStudents() || mIsEdit) {
                items.add(activityItem);
            }
        } else {
            addHomeWorkItem(items);
        }
    }

    /**
     * True when the selector was used and its result differs from the stored selection.
     */
    private boolean isBabySelectionModified() {
        // Example: the selector is opened and confirmed with the same choices.
        // babySelectionChanged is true, but both values match the stored ones, so the result is
        // false and no change is recorded.
        return babySelectionChanged && (selectAll != originalSelectAll || !TextUtils.equals(selectedGroupJson, originalGroupJson));
    }

    /**
     * Writes the stored or newly chosen homework selection, the deadline and the submit type into
     * the stored HomeWorkData, and raises activityChanged when any of them differs from the stored
     * value.
     */
    private void addHomeWorkItem(ArrayList<ActivityItem> items) {
        if (items == null) {
            return;
        }
        ActivityItem activityItem = new ActivityItem();
        UserData userData = BTEngine.singleton().getUserMgr().getMyUserData();
        activityItem.setType(7);
        HomeWorkData oldHomeWorkData = litActivityItem.homeWorkData;
        HomeWorkData newHomeWorkData = null;
        if (oldHomeWorkData == null) {
            newHomeWorkData = new HomeWorkData();
        } else {
            newHomeWorkData = oldHomeWorkData;
        }
        if (userData != null) {
            newHomeWorkData.setOwnerAvatar(userData.getAvatar());
        }
        if (babySelectionChanged) {
            newHomeWorkData.setAll(selectAll);
            newHomeWorkData.setGroupJson(selectedGroupJson);
        } else {
            newHomeWorkData.setAll(originalSelectAll);
            newHomeWorkData.setGroupJson(originalGroupJson);
        }

        newHomeWorkData.setEndTime(endTime);
        newHomeWorkData.setSubmitType(submitType);
        // A new submit type resets the completed count to 0.
        if (submitType != originalSubmitType){
            newHomeWorkData.setCompleteNum(0);
        }
        boolean changed = isBabySelectionModified();
        // After a modified selection, allNum becomes the number of groups in the new JSON. If
        // parsing fails, the previous allNum stays.
        if (changed && !TextUtils.isEmpty(selectedGroupJson)){
            List<HomeWorkGroup> groups = null;
            Type type = new TypeToken<List<HomeWorkGroup>>() {
            }.getType();
            try {
                groups = GsonUtil.createGson().fromJson(selectedGroupJson, type);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (groups != null){
                newHomeWorkData.setAllNum(groups.size());
            }
        }
        if (changed || originalSubmitType != submitType || endTime != originalEndTime) {
            activityChanged = true;
        }
        activityItem.setData(GsonUtil.createGson().toJson(newHomeWorkData));
        items.add(activityItem);
    }

    /**
     * Reconciles the video against the stored video item, which is passed in as currentVideoItem.
     * An unchanged video keeps the stored item. A changed or new video replaces the activity's
     * media ids with a new local item. A removed video deletes the ids and adds nothing.
     */
    private void addVideoChanges(Activity activity, ArrayList<ActivityItem> items, ActivityItem currentVideoItem) {
        if (items == null) {
            return;
        }
        Gson gson = GsonUtil.createGson();
        if (currentVideoItem != null) {
            if (mVideoSelected) {
                // Counts as changed when either file name is empty, the names differ, or either
                // trim bar moved.
                if (TextUtils.isEmpty(mVideoRecoderFilename) ||
                        TextUtils.isEmpty(mOriVideoFilename) || !mOriVideoFilename.equals(mVideoRecoderFilename) ||
                        mOriLeftTrimBarLeft != mLeftTrimBarLeft || mOriRightTrimBarLeft != mRightTrimBarLeft) {
                    String mediaId = null;
                    if (params != null && params.size() > 0) {
                        LargeViewParam param = params.get(0);
                        if (param != null) {
                            mediaId = param.fileUri;
                        }
                    }
                    // The activity's old media ids are deleted before the new video is registered
                    // with MediaStoreMgr under the first parameter's URI.
                    LitClassMgr.deleteMediaIdListWithActivity(activity);
                    activityChanged = true;
                    ActivityItem activityItem = new ActivityItem();
                    LocalFileData localFileData = new LocalFileData();
                    String fileType = BTFileUtils.getFileType(mVideoRecoderFilename);
                    localFileData.setFileType(BTEngine.singleton().getConfig().getFileTypeByExt(fileType));
                    if (mediaId != null) {
                        localFileData.setFileUri(mediaId);
                    }
                    localFileData.setFilePath(mVideoRecoderFilename);
                    localFileData.setSrcFilePath(mVideoRecoderFilename);
                    localFileData.setFarm("file");
                    localFileData.setWidth(mVideoWidth);
                    localFileData.setHeight(mVideoHeight);
                    localFileData.setVideoTrimLeft(mLeftTrimBarLeft);
                    localFileData.setVideoTrimRight(mRightTrimBarLeft);
                    localFileData.setVideoTrimScroll(mScrollPos);
                    localFileData.setVideoStartPos(mStartPos);
                    localFileData.setVideoEndPos(mEndPos);
                    localFileData.setVideoMode(mVideoMode);
                    activityItem.setData(gson.toJson(localFileData));
                    activityItem.setActid(null);
                    activityItem.setLocal(1);
                    activityItem.setType(1);
                    items.add(activityItem);
                    MediaCloudFile mediaStoreID = new MediaCloudFile();
                    mediaStoreID.filePath = mVideoRecoderFilename;
                    mediaStoreID.fileUri = mediaId;
                    MediaStoreMgr.addMediaStoreId(mediaStoreID);
                    mediaChanged = true;
                } else {
                    if (LitClassUtils.isLocal(currentVideoItem)) {
                        currentVideoItem.setLocal(1);
                    } else {
                        currentVideoItem.setLocal(0);
                    }
                    items.add(currentVideoItem);
                }
            } else {
                // The stored video is no longer selected, so its media ids are deleted and no
                // video item is added.
                activityChanged = true;
                LitClassMgr.deleteMediaIdListWithActivity(activity);
            }
        } else if (mVideoSelected) {
            String mediaId = null;
            LitClassMgr.deleteMediaIdListWithActivity(activity);
            if (params != null && params.size() > 0) {
                LargeViewParam param = params.get(0);
                if (param != null) {
                    mediaId = param.fileUri;
                }
            }
            activityChanged = true;
            ActivityItem activityItem = new ActivityItem();
            LocalFileData localFileData = new LocalFileData();
            String fileType = BTFileUtils.getFileType(mVideoRecoderFilename);
            localFileData.setFileType(BTEngine.singleton().getConfig().getFileTypeByExt(fileType));
            if (mediaId != null) {
                localFileData.setFileUri(mediaId);
            }
            localFileData.setFilePath(mVideoRecoderFilename);
            localFileData.setSrcFilePath(mVideoRecoderFilename);
            localFileData.setFarm("file");
            localFileData.setWidth(mVideoWidth);
            localFileData.setHeight(mVideoHeight);
            localFileData.setVideoTrimLeft(mLeftTrimBarLeft);
            localFileData.setVideoTrimRight(mRightTrimBarLeft);
            localFileData.setVideoTrimScroll(mScrollPos);
            localFileData.setVideoStartPos(mStartPos);
            localFileData.setVideoEndPos(mEndPos);
            localFileData.setVideoMode(mVideoMode);
            activityItem.setData(gson.toJson(localFileData));
            activityItem.setActid(null);
            activityItem.setLocal(1);
            activityItem.setType(1);
            items.add(activityItem);
            MediaCloudFile mediaStoreID = new MediaCloudFile();
            mediaStoreID.filePath = mVideoRecoderFilename;
            mediaStoreID.fileUri = mediaId;
            MediaStoreMgr.addMediaStoreId(mediaStoreID);
            mediaChanged = true;
        }
    }

    /**
     * Confirms saving praise in a class without students. Confirming creates or updates the
     * activity directly, skipping the remaining checks.
     */
    private void showNoPraiseDialog(final String des) {
        BTDialog.showCommonDialog(this, R.string.str_prompt, R.string.str_lit_class_no_one_to_praise,
                R.layout.bt_custom_hdialog, true,
                R.string.str_confirm, R.string.str_cancel, new DWDialog.OnDlgClickListener() {
                    @Override
                    public void onPositiveClick() {
                        if (mIsEdit) {
                            updateActivity(des);
                        } else {
                            createActivity(des);
                        }
                    }

                    @Override
                    public void onNegativeClick() {
                    }
                });

    }

    /**
     * Same as showNoPraiseDialog for homework. Confirming saves without the selection, submit type
     * or deadline checks.
     */
    private void showNoWorkDialog(final String des) {
        BTDialog.showCommonDialog(this, R.string.str_prompt, R.string.str_lit_class_no_one_to_work, R.layout.bt_custom_hdialog
                , true, R.string.str_confirm, R.string.str_cancel, new DWDialog.OnDlgClickListener() {
                    @Override
                    public void onPositiveClick() {
                        if (mIsEdit) {
                            updateActivity(des);
                        } else {
                            createActivity(des);
                        }
                    }

                    @Override
                    public void onNegativeClick() {
                    }
                });
    }

    /**
     * Finds a stored item of the given type that refers to filename. Local items match when their
     * source path is equal ignoring case. Remote items match on the file name alone, so a remote
     * URL ending in a.jpg matches any local path ending in a.jpg.
     */
    private ActivityItem findMatchingItem(List<ActivityItem> activityItems, String filename, int itemType) {
        if (activityItems == null) {
            return null;
        }
        for (int i = 0; i < activityItems.size(); i++) {
            ActivityItem activityItem = activityItems.get(i);
            if (activityItem == null || activityItem.getType() != itemType) {
                continue;
            }
            if (LitClassUtils.isLocal(activityItem)) {
                LocalFileData localFileData = FileDataUtils.createLocalFileData(activityItem.getData());
                if (localFileData != null && filename.equalsIgnoreCase(localFileData.getSrcFilePath())) {
                    return activityItem;
                }
            } else {
                FileData fileData = FileDataUtils.createFileData(activityItem.getData());
                String[] tmpStrs = ImageUrlUtil.getFitinImageUrl(fileData, mThumbWidth, mThumbHeight, true);
                if (tmpStrs != null && !TextUtils.isEmpty(tmpStrs[1]) &&
                        TextUtils.equals(BTFileUtils.getFileNameByPath(tmpStrs[1]), BTFileUtils.getFileNameByPath(filename))) {
                    return activityItem;
                }
            }
        }
        return null;
    }

    private void handleAudioControl() {
        // Homework has its own delete message, and notices and praise share the other one.
        int msgId = addType == 3 ? R.string.str_litclass_homework_delete
                : R.string.str_litclass_notice_delete1;
        BTDialog.showCommonDialog(this, R.string.str_prompt, msgId, R.layout.bt_custom_hdialog, true,
                R.string.str_ok, R.string.str_cancel, new DWDialog.OnDlgClickListener() {

                    @Override
                    public void onPositiveClick() {
                        int year = 0;
                        int month = 0;
                        // The year and month come from the screen's fields when both are set.
                        // Otherwise they come from the activity time, where a null time becomes 0
                        // and gives January 1970, month 1 after the 0-based month is shifted.
                        if (mYear != 0 && mMonth != 0) {
                            year = mYear;
                            month = mMonth;
                        } else {
                            GregorianCalendar timeZone = new GregorianCalendar();
                            timeZone.setTimeInMillis(activity.getActiTime() == null ? 0 : activity.getActiTime().longValue());
                            year = timeZone.get(Calendar.YEAR);
                            month = timeZone.get(Calendar.MONTH) + 1;
                        }
                        // Only the request is sent here. The outcome arrives in the message
                        // receiver registered in onRegisterMessageReceiver.
                        BTEngine.singleton().getLitClassMgr().deleteSingleActivity(activity, year, month);
                    }

                    @Override
                    public void onNegativeClick() {

                    }
                });
    }

    /**
     * shown when no baby is selected for the praise
     */
    private void startRecording() {
        // The dialog has only an OK button and both callbacks are empty, so it just informs the
        // user.
        int msgId = R.string.str_lit_class_none_baby_praise;
        BTDialog.showCommonDialog(this, getResources().getString(R.string.str_prompt),
                getResources().getString(msgId), R.layout.bt_custom_hdialog,
                true, getResources().getString(R.string.str_ok),
                null, new DWDialog.OnDlgClickListener() {
                    @Override
                    public void onPositiveClick() {
                    }
                    @Override
                    public void onNegativeClick() {
                    }
                });
    }
    /**
     * Information dialog with a single OK button, used for the homework save checks. Dismissing it
     * does nothing else.
     */
    private void showTipDialog(int msgId) {
        BTDialog.showCommonDialog(this, getResources().getString(R.string.str_prompt),
                getResources().getString(msgId), R.layout.bt_custom_hdialog,
                true, getResources().getString(R.string.str_ok),
                null, new DWDialog.OnDlgClickListener() {

                    @Override
                    public void onPositiveClick() {
                    }

                    @Override
                    public void onNegativeClick() {
                    }
                });
    }

    /**
     * Plays the stored audio through playStoredAudio when editing, the recorder still holds the
     * original file, and the stored activity has an audio item. Anything else plays the recorder's
     * own file. mAudioRecoder must be non-null here.
     */
    @Override
    protected void operRecord() {
        String audioFilename = mAudioRecoder.getFileName();
        if (mIsEdit && TextUtils.equals(audioFilename, mOriAudioFilename)
                && activity != null && LitClassUtils.getLitActiItem(activity.getItemList(), 2) != null) {
            playStoredAudio();
        } else {
            mAudioRecoder.play();
        }
    }

    private void playStoredAudio() {
        if (mAudioRecoder == null) {
            return;
        }
        mAudioRecoder.stop();
        String downloadUrl = null;
        String localAudioFilename = null;
        // Local audio plays from its source path. Remote audio needs getFileUrl, where the first
        // element is the download URL and the second is the local path.
        if (litActivityItem.localAudio) {
            localAudioFilename = ((LocalFileData) litActivityItem.audioData).getSrcFilePath();
        } else {
            String[] tmpStrs = ImageUrlUtil.getFileUrl((FileData) litActivityItem.audioData);
            if (tmpStrs == null) {
                CommonUI.showError(this, 100);
                return;
            }
            localAudioFilename = tmpStrs[1];
            downloadUrl = tmpStrs[0];
        }
        if (localAudioFilename != null) {
            File audioFile = new File(localAudioFilename);
            // An existing file is marked as the original, the delete control is shown, and the
            // file plays.
            if (audioFile.exists()) {
                mOriAudioFilename = localAudioFilename;
                mAudioRecoder.setStates(257);
                mDelTv.setVisibility(View.VISIBLE);
                mAudioRecoder.setFileName(localAudioFilename);
                mAudioRecoder.play();
            } else {
                // A missing file with no URL shows error 103 for local audio or error 100 for
                // remote audio. With a URL, the file is downloaded to the local path.
                if (TextUtils.isEmpty(downloadUrl)) {
                    if (litActivityItem.localAudio) {
                        CommonUI.showError(this, 103);
                    } else {
                        CommonUI.showError(this, 100);
                    }
                } else {
                    downloadAudioFile(localAudioFilename, downloadUrl);
                }
            }
        } else {
            CommonUI.showError(this, 100);
        }
    }

    /**
     * Returns the stored file items. This needs litActivityItem, so it only works in edit mode.
     */
    @Override
    protected List<FileItem> getFileItemList() {
        return litActivityItem.fileItemList;
    }

    /**
     * Title chosen by kind and mode: the notice and praise titles for 1 and 2, and the homework
     * titles for every other value, each with an edit variant.
     */
    @Override
    protected void setTitle(TitleBarV1 titleBar) {
        if (addType == 1) {
            titleBar.setTitleText(mIsEdit ? R.string.str_lit_class_add_notice_title_edit
                    : R.string.str_lit_class_add_notice_title);
        } else if (addType == 2) {
            titleBar.setTitleText(mIsEdit ? R.string.str_lit_class_add_praise_title_edit
                    : R.string.str_lit_class_add_praise_title);
        } else {
            titleBar.setTitleText(mIsEdit ? R.string.str_lit_class_add_work_title_edit
                    : R.string.str_lit_class_add_work_title);
        }
    }

    /**
     * Handles back. When editing with changes, or when showPromptDlg reports that a new activity
     * has input, the user must confirm before anything happens. Leaving releases the recorder,
     * deletes the recorded audio unless the activity is local, and cancels a local edit after
     * finish.
     */
    @Override
    protected void onBack() {
        if (mIsEdit) {
            String des = mDesEt.getText().toString().trim();
            if (hasEditChanges(des)) {
                BTDialog.showCommonDialog(this, R.string.str_prompt, R.string.str_add_new_lit_edit_prompt,
                        R.layout.bt_custom_hdialog, true, R.string.str_ok, R.string.str_cancel,
                        new DWDialog.OnDlgClickListener() {

                            @Override
                            public void onPositiveClick() {
                                if (mAudioRecoder != null) {
                                    mAudioRecoder.release();
                                    if (!isLocalActivity()) {
                                        mAudioRecoder.deleteAudio();
                                    }
                                    mAudioRecoder = null;
                                }
                                hideSoftKeyBoard(mDesEt);
                                finish();
                                // finish only schedules closing, so the local edit is still
                                // cancelled afterwards.
                                if (mIsEdit && LitClassUtils.isLocal(activity)) {
                                    LitClassMgr litClassMgr = BTEngine.singleton().getLitClassMgr();
                                    litClassMgr.cancelEditLocalActivity(mCurCid, litActivityItem.actId);
                                }
                            }

                            @Override
                            public void onNegativeClick() {
                            }
                        });
                return;
            }
        } else {
            if (showPromptDlg()) {
                return;
            }
        }
        // Same cleanup as the confirm path, for edits without changes and for new activities with
        // nothing to confirm.
        if (mAudioRecoder != null) {
            mAudioRecoder.release();
            if (!isLocalActivity()) {
                mAudioRecoder.deleteAudio();
            }
            mAudioRecoder = null;
        }
        hideSoftKeyBoard(mDesEt);
        finish();
        if (mIsEdit && LitClassUtils.isLocal(activity)) {
            LitClassMgr litClassMgr = BTEngine.singleton().getLitClassMgr();
            litClassMgr.cancelEditLocalActivity(mCurCid, litActivityItem.actId);
        }
    }

    /**
     * Only a used selector counts here, so the inherited back prompt ignores other fields of this
     * screen.
     */
    @Override
    protected boolean isDataChanged() {
        return babySelectionChanged;
    }

    /**
     * Reports whether leaving would lose edits: media or audio changes, or text that differs from
     * the stored description. For praise and homework, a moved trim bar or a used selector also
     * counts.
     */
    private boolean hasEditChanges(String des) {
        if (activity == null || litActivityItem == null) {
            return false;
        }
        boolean isOtherChanged = false;
        if (!showExpressionPanel()) {
            if (TextUtils.isEmpty(des)) {
                isOtherChanged = !TextUtils.isEmpty(activity.getDes());
            } else {
                isOtherChanged = !des.equals(activity.getDes());
            }
        } else {
            isOtherChanged = true;
        }
        if (isPraiseOrWork()) {
            if (!isOtherChanged && mVideoSelected) {
                if (mOriLeftTrimBarLeft != mLeftTrimBarLeft || mOriRightTrimBarLeft != mRightTrimBarLeft) {
                    isOtherChanged = true;
                }
            }
            if (!isOtherChanged) {
                isOtherChanged = babySelectionChanged;
            }
        }
        return isOtherChanged;
    }

    /**
     * Reports whether media changed. A video is compared through RecorderUtils.isVideoEdited.
     * Photos change when the count differs, any parameter has no stored photo, or all photos were
     * removed. For praise and homework, the audio file name is also compared with the original.
     */
    private boolean showExpressionPanel() {
        boolean isChanged = false;
        if (mVideoSelected) {
            if (RecorderUtils.isVideoEdited(oriParams, params)) {
                isChanged = true;
            }
        } else {
            int selectCount = 0;
            if (litActivityItem.fileItemList != null) {
                selectCount = litActivityItem.fileItemList.size();
            }
            if (params != null && params.size() > 0) {
                // Example: 2 stored photos and 3 parameters count as a change without checking
                // each photo.
                if (params.size() != selectCount) {
                    isChanged = true;
                }
                if (!isChanged) {
                    for (LargeViewParam param : params.mLargeViewParams) {
                        if (getItemPhoto(param) == null) {
                            isChanged = true;
                        }
                    }
                }
            } else {
                if (selectCount != 0) {
                    isChanged = true;
                }
            }
            if (isPraiseOrWork() && !isChanged && mAudioRecoder != null) {
                String audioFilename = mAudioRecoder.getFileName();
                if (TextUtils.isEmpty(audioFilename)) {
                    if (!TextUtils.isEmpty(mOriAudioFilename)) {
                        isChanged = true;
                    }
                } else {
                    if (!audioFilename.equals(mOriAudioFilename)) {
                        isChanged = true;
                    }
                }
            }
        }
        return isChanged;
    }

    @Override
    public String getPageName() {
        return "LitClass_Add_Record";
    }

    /**
     * True for every addType, not only for notices.
     */
    @Override
    protected boolean isNotice() {
        return true;
    }
}
