/*
 * Lets the user create a new prenatal check record or edit an existing one: exam date, chosen
 * check items, measured indicators with units, an impression text and up to 12 report photos. In
 * edit mode the stored record is found through PregnantMgr and deep-copied into careItem, the
 * working copy every widget writes into, while careData keeps the stored values; in add mode
 * careData is an empty baseline built in refreshViews. Leaving or saving compares the working copy
 * with that baseline through checkDataChanged and the exam-date checks. Saving builds a new
 * PrenatalCareData, copies local report photos (on a worker thread when more than one new photo is
 * involved) and hands it to PregnantMgr before finishing with a result. Deletion closes the screen
 * only when the delete message from the data layer reports success.
 */
package com.dw.btime.pregnant.controller.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dw.baby.dto.BabyData;
import com.dw.baby.mgr.BabyDataMgr;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.config.LocalFileData;
import com.dw.btime.base_library.dialog.DWDialog;
import com.dw.btime.base_library.utils.DWCommonUtils;
import com.dw.btime.base_library.utils.DWUtils;
import com.dw.btime.base_library.utils.DWViewUtils;
import com.dw.btime.base_library.utils.FileUtils;
import com.dw.btime.base_library.utils.GsonUtil;
import com.dw.btime.base_library.view.TitleBarV1;
import com.dw.btime.common.config.ParentExInfo;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.config.dialog.BTDatePickerDialog;
import com.dw.btime.config.life.BTListBaseActivity;
import com.dw.btime.config.life.BaseActivity;
import com.dw.btime.config.notify.DWNotificationDialog;
import com.dw.btime.config.utils.ConfigCommonUtils;
import com.dw.btime.config.utils.ConfigUtils;
import com.dw.btime.config.utils.RouterGoUtils;
import com.dw.btime.config.utils.bturl.BTUrl;
import com.dw.btime.config.view.AutoFixedPgntAddCareThumbView;
import com.dw.btime.config.view.AutoFixedThumbCareBaseView;
import com.dw.btime.dto.file.FileData;
import com.dw.btime.dto.pregnant.PrenatalCareData;
import com.dw.btime.dto.pregnant.PrenatalCareIndex;
import com.dw.btime.dto.pregnant.PrenatalCareItem;
import com.dw.btime.dto.pregnant.PrenatalCareReportItem;
import com.dw.btime.mediapicker.LargeViewParam;
import com.dw.btime.mediapicker.LargeViewParams;
import com.dw.btime.mediapicker.MediaTmpStorage;
import com.dw.btime.mediapicker.PickerParams;
import com.dw.btime.module.qbb_fun.farm.FarmMgr;
import com.dw.btime.module.qbb_fun.utils.DWBitmapUtils;
import com.dw.btime.module.qbb_fun.utils.FileDataUtils;
import com.dw.btime.parent.R;
import com.dw.btime.parent.utils.IdeaUtils;
import com.dw.btime.parent.utils.ImageUrlUtil;
import com.dw.btime.parent.utils.PTUtils;
import com.dw.btime.parent.utils.ParentDateUtils;
import com.dw.btime.parent.utils.ParentUtils;
import com.dw.btime.pregnant.PregnantMgr;
import com.dw.btime.pregnant.item.PrenatalCareDataItem;
import com.dw.core.utils.BTMessageLooper;
import com.dw.core.utils.KeyBoardUtils;
import com.dw.router.QbbRouter;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Implements the photo zone's listener, so the zone's add button and thumbnail taps come back here
 * as onAdd, onAddTouch and onThumbClick. Saving results computed on a worker thread return through
 * handleMsg on the base activity's handler.
 */
public class PgntPrenatalCareAdd extends BTListBaseActivity implements AutoFixedThumbCareBaseView.OnThumbClickListener {
    private AutoFixedPgntAddCareThumbView photoZoneView;
    /**
     * Photo list shown in the photo zone and read when saving; null or empty means no photos. It
     * is built from the record in loadPhotos, replaced by the large-view result, extended by the
     * picker result and kept across recreation in the instance state.
     */
    private LargeViewParams              photoParams;
    private TextView                     titleText;
    private TextView                     timeText;
    private ImageView                    arrowImage;

    private TextView                     impressTitle;
    private EditText                     suggestionEdit;

    private LinearLayout                 itemContainer;
    private LinearLayout                 indexContainer;
    private View                         deleteLayout;
    private View                         timeLayout;
    /**
     * Working copy that the widgets edit: items, indexs, impressStr, name and examDate. It is
     * written to the instance state as JSON, so everything stored in it must survive a Gson round
     * trip.
     */
    private PrenatalCareDataItem         careItem;

    /**
     * When true the title is plain text; otherwise tapping the title opens the record's
     * description link.
     */
    private boolean                      isCustom                = false;
    private boolean                      isEdit;
    private long                         babyId;
    private long                         careId;
    /**
     * Handed to PregnantMgr.isLocal to decide whether the record being edited is looked up among
     * local or server records.
     */
    private int                          dataLocal;
    /**
     * Raised when the date is changed through the picker while editing; finishWithResult then adds
     * pgnt_need_sort to the result.
     */
    private boolean                      needSort                = false;

    /**
     * Due date in millis taken from the baby; zero when unknown, in which case formatExamWeek
     * returns an empty name.
     */
    private long                         edcTime;

    private SimpleDateFormat             dateFormat;
    /**
     * Stored record being edited, or in add mode an empty record with empty lists; it serves as
     * the baseline for checkDataChanged and is the old value passed to editCareData and
     * deleteCareData.
     */
    private PrenatalCareData             careData;
    /**
     * Size used to build fit-in image URLs for server photos. loadPhotos and findReportItem must
     * use the same values, because they match photos by the file name of those URLs.
     */
    private int                          thumbWidth, thumbHeight;
    /**
     * Guards against a second save tap. It is set on entry and cleared only on the early returns,
     * since every other save path ends by finishing the activity, directly or after the worker
     * thread reports back.
     */
    private boolean                      saving                  = false;
    /**
     * Worker used when several photos must be copied; it clears this field itself when it is done.
     */
    private Thread                       saveThread              = null;
    /**
     * Date shown on screen and saved. It can differ from careItem.examDate after a picker change
     * or after the in-window adjustment made in refreshViews.
     */
    private Date                         examDate;
    private BTDatePickerDialog           datePickerDialog;
    /**
     * Millis of the date shown when the screen was set up; onBackPressed, through
     * hasExamTimeChanged(true), and notifyDataChanged compare examDate against it.
     */
    private long                         originalExamTime        = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarFlag(15);

        final Resources res = getResources();
        // Default thumb size from resources; replaced below by the photo zone's own size for each
        // side that it reports as positive.
        thumbWidth = thumbHeight = res.getDimensionPixelSize(R.dimen.pgnt_check_img_width);
        Intent intent = getIntent();
        if (intent != null) {
            // Launch extras; missing ones default to zero or false, so an intent without from_edit
            // opens the screen in add mode.
            babyId = intent.getLongExtra("bid", 0L);
            careId = intent.getLongExtra("pgnt_care_id", 0L);
            dataLocal = intent.getIntExtra("pgnt_data_local", 0);
            isCustom = intent.getBooleanExtra("pgnt_is_custom", false);
            isEdit = intent.getBooleanExtra("from_edit", false);
        }

        BabyData baby = ParentUtils.getBaby(babyId);
        if (baby != null && baby.getEdcTime() != null) {
            edcTime = baby.getEdcTime().getTime();
        }

        dateFormat = new SimpleDateFormat(getResources().getString(R.string.data_format_1));

        setContentView(R.layout.pgnt_addcheck);

        photoZoneView = (AutoFixedPgntAddCareThumbView) findViewById(R.id.photo_zone);

        // Read before loadPhotos runs, because loadPhotos builds server photo URLs at this size.
        int[] tSnapSize = photoZoneView.getSize();
        if (tSnapSize != null) {
            if (tSnapSize[0] > 0) {
                thumbWidth = tSnapSize[0];
            }
            if (tSnapSize[1] > 0) {
                thumbHeight = tSnapSize[1];
            }
        }

        final PregnantMgr prgMgr = PregnantMgr.getInstance();
        // Recreation path: the saved working copy takes priority over a fresh copy of the stored
        // record, so unsaved edits survive a configuration change or process restart.
        if (savedInstanceState != null) {
            photoParams = savedInstanceState.getParcelable("record_params");
            needSort = savedInstanceState.getBoolean("needsort", false);
            long examTime = savedInstanceState.getLong("examTime", 0);
            examDate = new Date(examTime);
            // Reset here; refreshViews records it again, and onRestoreInstanceState, which Android
            // calls after onCreate, puts back the saved value.
            originalExamTime = 0;
            babyId = savedInstanceState.getLong("bid", 0L);
            isCustom = savedInstanceState.getBoolean("iscustom", false);
            isEdit = savedInstanceState.getBoolean("isedit", false);
            edcTime = savedInstanceState.getLong("pretime", 0);
            careId = savedInstanceState.getLong("pid", 0L);
            dataLocal = savedInstanceState.getInt("local", 0);
            Gson gson = GsonUtil.createGson();
            String itemStr = savedInstanceState.getString("tmpItem");
            // A JSON parse failure is ignored and leaves careItem null, so the branches below
            // build a new one.
            if (!TextUtils.isEmpty(itemStr)) {
                try {
                    careItem = gson.fromJson(itemStr, PrenatalCareDataItem.class);
                } catch (Exception e) {
                }
            }

            if (isEdit) {
                if (PregnantMgr.isLocal(dataLocal)) {
                    careData = prgMgr.findLocalPrenatalCareData(babyId, careId);
                } else {
                    careData = prgMgr.findPrenatalCareData(babyId, careId);
                }
                if (careItem == null) {
                    // careItem gets a deep copy, so edits made on screen never reach careData,
                    // which has to keep the stored values for the change checks and for
                    // editCareData.
                    careItem = new PrenatalCareDataItem(0, copyCareData(careData));
                }
                // onSaveInstanceState writes this key even when the list is null, so this rebuild
                // only runs for a bundle that lacks the key.
                if (!savedInstanceState.containsKey("record_params")) {
                    loadPhotos();
                }
            } else {
                if (careItem == null) {
                    careItem = new PrenatalCareDataItem(0, new PrenatalCareData());
                }
            }
        } else {
            // First launch: edit mode copies the stored record and rebuilds its photos; add mode
            // starts from an empty record.
            if (isEdit) {
                if (PregnantMgr.isLocal(dataLocal)) {
                    careData = prgMgr.findLocalPrenatalCareData(babyId, careId);
                } else {
                    careData = prgMgr.findPrenatalCareData(babyId, careId);
                }
                careItem = new PrenatalCareDataItem(0, copyCareData(careData));
                loadPhotos();
            } else {
                careItem = new PrenatalCareDataItem(0, new PrenatalCareData());
            }
        }

        final TitleBarV1 titleBar = (TitleBarV1) findViewById(R.id.title_bar);
        // The title text and the save handler both follow isEdit, so the same screen serves adding
        // and editing.
        titleBar.setTitleText(isEdit ? R.string.str_pgnt_nav2 : R.string.str_pgnt_add_care);
        titleBar.setOnLeftItemClickListener(new TitleBarV1.OnLeftItemClickListener() {
            @Override
            public void onLeftItemClick(View v) {
                onBackPressed();
            }
        });

        titleBar.setOnRightItemClickListener(new TitleBarV1.OnRightItemClickListener() {
            @Override
            public void onRightItemClick(View v) {
                // The keyboard is hidden before saving so it does not stay over the waiting dialog
                // or the next screen.
                hideKeyboard(suggestionEdit);
                if (isEdit) {
                    saveEdit();
                } else {
                    saveAdd();
                }
            }
        });
        final ScrollView scrollView = (ScrollView) findViewById(R.id.scroll_view);
        titleBar.setOnDoubleClickTitleListener(new TitleBarV1.OnDoubleClickTitleListener() {

            @Override
            public void onDoubleClickTitle(View v) {
                // Double-tapping the title scrolls the form back to the top.
                if (scrollView != null) {
                    scrollView.fullScroll(ScrollView.FOCUS_UP);
                }
            }
        });

        arrowImage = (ImageView)findViewById(R.id.iv_arrow_right);
        // The arrow next to the title only appears when the record carries a description link,
        // which the title click opens in refreshViews.
        if(careItem != null && !TextUtils.isEmpty(careItem.desUrl)){
            DWViewUtils.setViewVisible(arrowImage);
        }else{
            DWViewUtils.setViewGone(arrowImage);
        }

        impressTitle = findViewById(R.id.impress_title);
        // Tapping the section title is a way to dismiss the keyboard from the impression field.
        impressTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard(suggestionEdit);
            }
        });
        suggestionEdit = (EditText) findViewById(R.id.suggestion);
        suggestionEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // While a finger is on the multi-line field, the parent is asked not to intercept
                // touches, so dragging scrolls the text instead of the surrounding ScrollView. The
                // request is released on ACTION_UP. Returning false leaves the normal EditText
                // handling in place.
                if (v.getId() == R.id.suggestion) {
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                    switch (event.getAction() & MotionEvent.ACTION_MASK){
                        case MotionEvent.ACTION_UP:
                            v.getParent().requestDisallowInterceptTouchEvent(false);
                            break;
                    }
                }
                return false;
            }
        });
        suggestionEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!TextUtils.isEmpty(s)) {
                    // Up to 200 characters the text is stored as typed. Longer text is cut by
                    // afterBeyondMaxText around the caret and put back with setText, which calls
                    // this watcher again; that nested call stores the result when it fits.
                    // Example: pasting that brings the length to 230 shows the limit tip, and only
                    // the trimmed text reaches impressStr.
                    if (s.length() <= 200) {
                        if (careItem != null) {
                            careItem.impressStr = s.toString();
                        }
                    } else {
                        String text = ConfigUtils.afterBeyondMaxText(suggestionEdit.getSelectionStart(), 200, s.toString());
                        suggestionEdit.setText(text);
                        suggestionEdit.setSelection(text.length());
                        ConfigCommonUtils.showTipInfo(PgntPrenatalCareAdd.this, R.string.str_comment_text_count_limit);
                    }
                } else {
                    if (careItem != null) {
                        // Empty text is stored as an empty string; checkDataChanged treats empty
                        // and null impressions as equal.
                        careItem.impressStr = "";
                    }
                }
            }
        });
        titleText = (TextView) findViewById(R.id.tv_title_text);
        timeText = (TextView) findViewById(R.id.tv_time);
        timeLayout = findViewById(R.id.ll_time);
        timeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePickerDialog();
            }
        });
        // Project rows live inside the project block and indicator rows in their own group; both
        // containers are cleared and rebuilt as a whole by their refresh methods.
        itemContainer = (LinearLayout) findViewById(R.id.ll_project).findViewById(R.id.proj_group);
        indexContainer = (LinearLayout) findViewById(R.id.zhibiao_group);
        deleteLayout = findViewById(R.id.del_ll);

        // Order matters: refreshViews needs the views looked up above, and initPhotoZone needs
        // photoParams as loadPhotos or the saved state left it.
        refreshViews();

        initPhotoZone();

        initDatePickerDialog();

        AliAnalytics.logParentingV3WithoutBhv(getPageNameWithId(), null);
    }

    private void hideKeyboard(EditText editText) {
        KeyBoardUtils.hideSoftKeyBoard(this, editText);
    }

    /**
     * Creates the picker once. With a due date the selectable range runs from before the due date
     * to after it as the offsets below give; with no baby or no due date both limits stay 0 and
     * are handed unchanged to BTDatePickerDialog.
     */
    private void initDatePickerDialog() {
        if (datePickerDialog == null) {
            long minStamp = 0;
            long maxStamp = 0;
            final BabyData baby = BabyDataMgr.getInstance().getBaby(babyId);
            if (baby != null && baby.getEdcTime() != null) {

                // This local value comes from ParentDateUtils.getCustomTimeInMillis on the due
                // date and shadows the field edcTime, which holds the raw millis.
                final long edcTime = ParentDateUtils.getCustomTimeInMillis(baby.getEdcTime());
                // 13 days after and 280 days before the due date
                maxStamp = edcTime + 1123200000L;
                minStamp = edcTime - 24192000000L;
            }
            datePickerDialog = new BTDatePickerDialog(this, true, minStamp, maxStamp);
        }
    }

    private void showDatePickerDialog() {
        if (datePickerDialog != null) {
            // Opens on the current exam date, or today when none is set. setDate takes a one-based
            // month, hence the +1 on Calendar.MONTH, which counts from zero.
            Calendar calendar = Calendar.getInstance();
            if (examDate != null) {
                calendar.setTime(examDate);
            } else {
                calendar.setTime(new Date());
            }
            datePickerDialog.setDate(calendar.get(Calendar.YEAR),
                    calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));
            datePickerDialog.setOnBTDateSetListener(new BTDatePickerDialog.OnBTDateSetListener() {
                @Override
                public void onBTDateSet(int year, int month, int day) {
                    // Starts from now, so only year, month and day are replaced and the current
                    // time of day is kept. The week label is recomputed from the new date, and in
                    // edit mode needSort is raised so the caller is told to re-sort.
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(new Date());
                    calendar.set(year, month, day);
                    examDate = calendar.getTime();

                    String timeStr = dateFormat.format(examDate);
                    timeText.setText(timeStr);
                    careItem.name = formatExamWeek(examDate);
                    titleText.setText(careItem.name);
                    if (isEdit) {
                        needSort = true;
                    }
                }
            });
            datePickerDialog.show();
        }
    }

    private void showCancelDialog() {
        // The wording differs between adding and editing; confirming closes the screen without
        // saving anything.
        int hintId = R.string.str_pt_pgnt_prenatal_care_cancel_confirm_add;
        if (isEdit) {
            hintId = R.string.str_pt_pgnt_prenatal_care_cancel_confirm;
        }
        DWDialog.showCommonDialog(this, R.string.str_prompt,
                hintId, R.layout.bt_custom_hdialog, true, R.string.str_confirm, R.string.str_cancel, new DWDialog.OnDlgClickListener() {
                    @Override
                    public void onPositiveClick() {
                        PgntPrenatalCareAdd.this.finish();
                    }

                    @Override
                    public void onNegativeClick() {

                    }
                });
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // examTime is written only when a date exists; on restore a missing value is read as 0,
        // which becomes a Date at the epoch.
        super.onSaveInstanceState(outState);
        outState.putParcelable("record_params", photoParams);
        outState.putBoolean("needsort", needSort);
        if (examDate != null) {
            outState.putLong("examTime", examDate.getTime());
        }
        outState.putLong("bid", babyId);
        outState.putBoolean("iscustom", isCustom);
        outState.putBoolean("isedit", isEdit);
        outState.putLong("pretime", edcTime);
        outState.putLong("origexamtime", originalExamTime);
        outState.putLong("pid", careId);
        outState.putInt("local", dataLocal);
        outState.putString("tmpItem", GsonUtil.createGson().toJson(careItem));
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        // Runs after onCreate, so these values replace what onCreate and refreshViews set,
        // including careItem, examDate and originalExamTime.
        super.onRestoreInstanceState(savedInstanceState);
        photoParams = savedInstanceState.getParcelable("record_params");
        needSort = savedInstanceState.getBoolean("needsort", false);
        long examTime = savedInstanceState.getLong("examTime", 0);
        examDate = new Date(examTime);
        originalExamTime = savedInstanceState.getLong("origexamtime", originalExamTime);
        babyId = savedInstanceState.getLong("bid", 0L);
        isCustom = savedInstanceState.getBoolean("iscustom", false);
        isEdit = savedInstanceState.getBoolean("isedit", false);
        edcTime = savedInstanceState.getLong("pretime", 0);
        careId = savedInstanceState.getLong("pid", 0L);
        dataLocal = savedInstanceState.getInt("local", 0);
        Gson gson = GsonUtil.createGson();
        String itemStr = savedInstanceState.getString("tmpItem");
        if (!TextUtils.isEmpty(itemStr)) {
            try {
                careItem = gson.fromJson(itemStr, PrenatalCareDataItem.class);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Deep copy by a Gson round trip. Returns null for null input and also when serialization
     * throws, so callers get either an independent copy or null, never the same object.
     */
    private PrenatalCareData copyCareData(PrenatalCareData from) {
        PrenatalCareData to = null;
        if (from == null) {
            return null;
        }
        try {
            final Gson gson = GsonUtil.createGson();
            String json = gson.toJson(from);
            to = gson.fromJson(json, PrenatalCareData.class);
        } catch (Exception e) {

        }
        return to;
    }


    /**
     * Fills the widgets from careItem and sets examDate and originalExamTime; it must run after
     * the views are looked up in onCreate. Edit mode shows the stored values and the delete row;
     * add mode dates the record today and builds the empty baseline.
     */
    private void refreshViews() {
        if (isEdit) {
            String time = "";
            if (careItem.examDate != null) {
                examDate = careItem.examDate;
                // A pending record (status 0) whose exam window contains today shows today's date
                // instead of the planned one. Example: window day 1 to day 10, opened on day 5:
                // examDate becomes now and originalExamTime matches it, so onBackPressed sees no
                // date change, while saveEdit compares with careItem.examDate and treats it as
                // one.
                if (careItem.examStartDate != null && careItem.examEndDate != null && careItem.status == 0) {
                    long examStartDate = careItem.examStartDate.getTime();
                    long examEndDate = careItem.examEndDate.getTime();
                    long curDate = ParentDateUtils.getCustomTimeInMillis(new Date());
                    if (examStartDate <= curDate && curDate <= examEndDate) {
                        examDate = new Date();
                    }
                }
                originalExamTime = examDate.getTime();
                time = dateFormat.format(examDate);
            }
            if (!TextUtils.isEmpty(time)) {
                timeText.setText(time);
            } else {
                timeText.setText("");
            }
            deleteLayout.setVisibility(View.VISIBLE);
            // Custom records show their name as plain text; others make the title open the
            // description link and log the click.
            if (isCustom) {
                titleText.setText(careItem.name);
            } else {
                titleText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openDesUrl();
                        HashMap<String, String> params = new HashMap<>();
                        params.put("Type1", "Button");
                        params.put("Id1", "Inspection_Name");
                        AliAnalytics.logParentingV3(getPageNameWithId(), "Click", null, params);
                    }
                });
                if (!TextUtils.isEmpty(careItem.name)) {
                    titleText.setText(careItem.name);
                } else {
                    titleText.setText("");
                }
            }
            TextView delView = (TextView) deleteLayout.findViewById(R.id.del_tv);
            delView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDeleteConfirm();
                }
            });

            // Rows are rebuilt from the working copy, not from careData, so later edits only touch
            // careItem.
            refreshItemViews(careItem.items);
            refreshIndexViews(careItem.indexs);
        } else {
            deleteLayout.setVisibility(View.GONE);
            // Null lists become empty, so the working copy and the empty baseline built below both
            // start with empty lists and an untouched form compares as unchanged.
            if (careItem.indexs == null) {
                careItem.indexs = new ArrayList<>();
            }
            if (careItem.items == null) {
                careItem.items = new ArrayList<>();
            }

            // The new record is dated now and named from that date; originalExamTime matches it,
            // so an untouched add screen closes without a prompt.
            examDate = new Date();
            careItem.name = formatExamWeek(examDate);
            titleText.setText(careItem.name);
            originalExamTime = examDate.getTime();
            careItem.examDate = examDate;
            timeText.setText(dateFormat.format(examDate));
            // Baseline for add mode: empty items, indexes and no photos or impression, so any
            // content the user enters counts as a change in checkDataChanged.
            careData = new PrenatalCareData();
            careData.setExamDate(examDate);
            careData.setItems(new ArrayList<PrenatalCareItem>());
            careData.setIndexs(new ArrayList<PrenatalCareIndex>());
            careData.setReportList(null);
            careData.setCheckImpression(null);
            refreshItemViews(careItem.items);
            refreshIndexViews(careItem.indexs);
        }
        // Setting the text fires the impression watcher, which writes the same value back into
        // careItem.impressStr.
        if (!TextUtils.isEmpty(careItem.impressStr)) {
            suggestionEdit.setText(careItem.impressStr);
        } else {
            suggestionEdit.setText("");
        }
    }

    /**
     * Links that the app's BTUrl parser accepts go through loadBTUrl; any other non-empty link
     * opens in the help web page. An empty link does nothing.
     */
    private void openDesUrl() {
        if (!TextUtils.isEmpty(careItem.desUrl)) {
            BTUrl btUrl = BTUrl.parser(careItem.desUrl);
            if (btUrl != null) {
                loadBTUrl(careItem.desUrl, null, 0, getPageName());
            } else {
                RouterGoUtils.toHelp(PgntPrenatalCareAdd.this, careItem.desUrl);
            }
        }
    }

    /**
     * Only requests deletion from PregnantMgr; the screen closes from the delete message receiver
     * once the result comes back, and an error is shown there instead on failure.
     */
    private void showDeleteConfirm() {
        DWDialog.showCommonDialog(this, R.string.str_prompt,
                R.string.str_pgnt_del_care, R.layout.bt_custom_hdialog, true, R.string.str_ok, R.string.str_cancel, new DWDialog.OnDlgClickListener() {
                    @Override
                    public void onPositiveClick() {
                        PregnantMgr.getInstance().deleteCareData(careData);
                    }

                    @Override
                    public void onNegativeClick() {

                    }
                });
    }

    /**
     * Tells the caller which record was deleted and from which mode, then closes.
     */
    private void deleteAndFinish() {
        Intent intent = new Intent();
        intent.putExtra("is_pgnt_delete", true);
        intent.putExtra("pgnt_care_id", careId);
        intent.putExtra("from_edit", isEdit);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Rebuilds all rows from the list, so after any removal the position captured by each row's
     * listeners matches the list again. Null entries are skipped and get no row. An add-row is
     * appended after the items, so with 3 items the container holds 4 children.
     */
    private void refreshItemViews(List<PrenatalCareItem> items) {
        if (itemContainer != null) {
            itemContainer.removeAllViews();
            int height = getResources().getDimensionPixelSize(R.dimen.pt_pgnt_proj_item_height);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
            if (items != null) {
                for (int i = 0; i < items.size(); i++) {
                    PrenatalCareItem item = items.get(i);
                    if (item != null) {
                        View itemView = createItemView(item, i);
                        if (itemView != null) {
                            itemContainer.addView(itemView, params);
                        }
                    }
                }
            }
            itemContainer.addView(createAddItemView(), params);
        }
    }

    private View createAddItemView() {
        View v = LayoutInflater.from(this).inflate(R.layout.pgnt_custom_proj_item, null);
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCustomPage(false);
                HashMap<String, String> params = new HashMap<>();
                params.put("Type1", "Button");
                params.put("Id1", "Add_Project");
                AliAnalytics.logParentingV3(getPageNameWithId(), "Click", null, params);
            }
        });
        return v;
    }

    /**
     * Status 1 means selected; null or any other status shows the unselected icon. The detail link
     * and its divider show only when the item has a URL. Icon and title both toggle selection; the
     * delete icon asks for confirmation first.
     */
    private View createItemView(final PrenatalCareItem item, final int pos) {
        if (item != null) {
            final String url = item.getUrl();
            boolean selected = item.getStatus() != null && item.getStatus() == 1;
            View ret = LayoutInflater.from(this).inflate(R.layout.pgnt_proj_list_item, null);
            final ImageView delView = (ImageView) ret.findViewById(R.id.iv_del);
            delView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showRemoveItemConfirm(pos, false);
                }
            });
            final TextView detailView = (TextView) ret.findViewById(R.id.iv_detail);
            detailView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openUrl(url);
                }
            });
            ImageView iconView = (ImageView) ret.findViewById(R.id.select_iv);
            iconView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleItemSelected(pos, false);
                }
            });
            TextView textView = (TextView) ret.findViewById(R.id.tv_title);
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleItemSelected(pos, false);
                }
            });
            View div = ret.findViewById(R.id.iv_div);
            if (!TextUtils.isEmpty(url)) {
                div.setVisibility(View.VISIBLE);
                detailView.setVisibility(View.VISIBLE);
            } else {
                div.setVisibility(View.GONE);
                detailView.setVisibility(View.GONE);
            }
            // The tag keeps the row's views and selection flag so toggleItemSelected can update
            // the icon without rebuilding the list.
            ItemTag itemTag = new ItemTag();
            itemTag.divider = delView;
            itemTag.detailView = detailView;
            itemTag.selectView = iconView;
            itemTag.itemTitleView = textView;
            itemTag.divider = div;
            if (!TextUtils.isEmpty(item.getName())) {
                textView.setText(item.getName());
            } else {
                textView.setText("");
            }
            if (selected) {
                iconView.setImageResource(R.drawable.ic_pgnt_proj_sel);
                itemTag.selected = true;
            } else {
                iconView.setImageResource(R.drawable.ic_pgnt_proj_nor);
                itemTag.selected = false;
            }
            ret.setTag(itemTag);
            return ret;
        }
        return null;
    }

    /**
     * Out-of-range positions are ignored; a valid removal rebuilds the rows so every remaining row
     * gets its new position.
     */
    private void removeItem(final int pos) {
        if (careItem.items != null && pos >= 0 && pos < careItem.items.size()) {
            careItem.items.remove(pos);
            refreshItemViews(careItem.items);
        }

    }

    /**
     * isIndex selects the indicator list. Otherwise the project entry is removed through
     * removeItem.
     */
    private void showRemoveItemConfirm(final int pos, final boolean isIndex) {
        DWDialog.showCommonDialog(this, R.string.str_prompt,
                R.string.str_pgnt_confirm_del, R.layout.bt_custom_hdialog, true, R.string.str_confirm, R.string.str_cancel, new DWDialog.OnDlgClickListener() {
                    @Override
                    public void onPositiveClick() {
                        if (isIndex) {
                            removeIndex(pos);
                        } else {
                            removeItem(pos);
                        }
                    }

                    @Override
                    public void onNegativeClick() {

                    }
                });
    }

    /**
     * Same routing as openDesUrl: parsable links go through loadBTUrl, others open the help web
     * page with the link passed as webview_url.
     */
    private void openUrl(String url) {
        if (!TextUtils.isEmpty(url)) {
            Intent intent = null;
            BTUrl btUrl = BTUrl.parser(url);
            if (btUrl != null) {
                loadBTUrl(url, null, 0, getPageName());
            } else {
                intent = QbbRouter.with(this).build("qbb6url://help").forIntent();
                intent.putExtra("webview_url", url);
                startActivity(intent);
            }
        }
    }

    /**
     * Finds the row at the same position in the container, so it relies on row order matching the
     * list. sel true forces selection, as used when a custom pick repeats an existing item; false
     * flips it. The flag lives in the row's ItemTag and is written back to the item as status 1 or
     * 0.
     */
    private void toggleItemSelected(int pos, boolean sel) {
        if (careItem.items != null && pos >= 0 && pos < careItem.items.size()) {
            PrenatalCareItem item = careItem.items.get(pos);
            if (item != null && itemContainer != null && pos < itemContainer.getChildCount()) {
                View view = itemContainer.getChildAt(pos);
                if (view != null) {
                    ItemTag tag = (ItemTag) view.getTag();
                    if (tag != null) {
                        if (sel) {
                            tag.selected = true;
                        } else {
                            tag.selected = !tag.selected;
                        }
                        item.setStatus(tag.selected ? 1 : 0);
                        if (tag.selected) {
                            tag.selectView.setImageResource(R.drawable.ic_pgnt_proj_sel);
                        } else {
                            tag.selectView.setImageResource(R.drawable.ic_pgnt_proj_nor);
                        }
                    }
                }
            }
        }
    }

    private void initPhotoZone() {
        // The cap of 12 is the same number pickPhoto starts from when working out how many more
        // photos may be picked.
        photoZoneView.setMaxPhotoCount(12);
        photoZoneView.setListener(this);
        photoZoneView.setFilesWithParams(photoParams);
    }

    /**
     * Works like refreshItemViews: a full rebuild that binds each row to its list position, skips
     * null entries and ends with an add-row.
     */
    private void refreshIndexViews(List<PrenatalCareIndex> indexes) {
        if (indexContainer != null) {
            indexContainer.removeAllViews();
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            if (indexes != null) {
                for (int i = 0; i < indexes.size(); i++) {
                    PrenatalCareIndex index = indexes.get(i);
                    if (index != null) {
                        View view = createIndexView(index, i);
                        if (view != null) {
                            indexContainer.addView(view, params);
                        }
                    }
                }
            }
            indexContainer.addView(createAddIndexView(), params);
        }
    }

    /**
     * Builds one indicator row: name, editable value, unit text, a unit chooser and a delete icon.
     * The unit captured as initialSuffix is what the chooser preselects; because every unit change
     * rebuilds the rows, it is fresh each time the dialog opens.
     */
    private View createIndexView(PrenatalCareIndex index, final int pos) {
        if (index == null) {
            return null;
        }
        final List<String> suffixList = index.getSuffixList();
        final String title = index.getName();
        String value = index.getValue();
        final String initialSuffix = index.getSuffix();
        String suffix = index.getSuffix();
        View v = LayoutInflater.from(this).inflate(R.layout.pgnt_zhibiao_text_item, null);
        TextView tv = (TextView) v.findViewById(R.id.tv_title);
        ImageView suffixIcon = (ImageView) v.findViewById(R.id.iv_suffix);
        final EditText editText = (EditText) v.findViewById(R.id.tv_value);
        editText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The caret stays hidden until the field is touched, so rows do not look active
                // before the user picks one.
                if (v.equals(editText)) {
                    editText.setCursorVisible(true);
                }
                return false;
            }
        });
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Values longer than 10 characters are cut back with afterBeyondMaxText and the
                // limit tip is shown; the setText call re-enters the watchers with the shortened
                // text.
                if (s.length() > 10) {
                    String text = ConfigUtils.afterBeyondMaxText(editText.getSelectionStart(), 10, s.toString());
                    editText.setText(text);
                    editText.setSelection(text.length());
                    ConfigCommonUtils.showTipInfo(PgntPrenatalCareAdd.this, R.string.str_comment_text_count_limit);
                }
            }
        });
        editText.setCursorVisible(false);
        editText.setImeOptions(EditorInfo.IME_ACTION_NEXT);     // 设置特殊键盘
        TextView tvsuffix = (TextView) v.findViewById(R.id.tv_suffix);
        ImageView delView = (ImageView) v.findViewById(R.id.iv_del);

        // The chooser icon appears only when there is more than one unit to pick from; INVISIBLE
        // keeps its space so rows stay aligned.
        setViewVisible(suffixIcon, suffixList != null && suffixList.size() > 1);
        suffixIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSuffixDialog(suffixList, indexOfSuffix(suffixList, initialSuffix), pos);
            }
        });
        delView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRemoveItemConfirm(pos, true);
            }
        });
        // An indicator without a chosen unit displays the first unit in its list.
        if (TextUtils.isEmpty(suffix) && suffixList != null && !suffixList.isEmpty()) {
            suffix = suffixList.get(0);
        }
        if (!TextUtils.isEmpty(title)) {
            tv.setText(title);
        } else {
            tv.setText("");
        }
        if (!TextUtils.isEmpty(value)) {
            editText.setText(value);
        } else {
            editText.setText("");
        }
        // The string resource for "no unit" is shown as blank text but keeps the view visible;
        // with no unit at all the unit view is hidden.
        if (!TextUtils.isEmpty(suffix)) {
            if (suffix.equals(PgntPrenatalCareAdd.this.getResources().getString(R.string.str_pgnt_no_suffix))) {
                tvsuffix.setText("");
            } else {
                tvsuffix.setText(suffix);
            }
        } else {
            tvsuffix.setText("");
            tvsuffix.setVisibility(View.GONE);
        }
        v.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Registered after the length limiter; it writes every change of this field into the
        // indicator at this row's position.
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s != null) {
                    String val = s.toString();
                    setIndexValue(val, pos);
                }
            }
        });
        return v;
    }

    /**
     * Uses INVISIBLE rather than GONE, so a hidden icon still takes up its space.
     */
    private void setViewVisible(ImageView iv, boolean visable) {
        if (iv != null) {
            if (visable) {
                iv.setVisibility(View.VISIBLE);
            } else {
                iv.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Position of target in the list, or 0 when target is empty, the list is null or no entry
     * matches. Example: list [a, b, c] with target c gives 2, with target d gives 0.
     */
    private int indexOfSuffix(List<String> suffixes, String target) {
        if (TextUtils.isEmpty(target)) {
            return 0;
        }
        if (suffixes != null) {
            for (int i = 0; i < suffixes.size(); i++) {
                if (TextUtils.equals(target, suffixes.get(i))) {
                    return i;
                }
            }
        }
        return 0;
    }

    /**
     * Shows a single-choice list only when there are at least two units; the chosen unit is stored
     * through setIndexSuffix.
     */
    private void showSuffixDialog(List<String> suffixes, final int initPos, final int pos) {
        if (suffixes != null && suffixes.size() > 1) {
            final String items[] = new String[suffixes.size()];
            for (int i = 0; i < suffixes.size(); i++) {
                items[i] = suffixes.get(i);
            }

            DWDialog.showSingleChoiceDialog(this, R.string.str_pgnt_suffix, items
                    , initPos, true, new DWDialog.OnDlgListItemClickListener() {
                        @Override
                        public void onListItemClick(int which) {
                            if (which >= 0 && which < items.length) {
                                String suffix = items[which];
                                setIndexSuffix(pos, suffix);
                            }
                        }
                    });
        }
    }

    /**
     * Rows are rebuilt even when the position is out of range, so the displayed units always
     * reflect the list.
     */
    private void setIndexSuffix(int pos, String suffix) {
        if (careItem.indexs != null && pos >= 0 && pos < careItem.indexs.size()) {
            PrenatalCareIndex index = careItem.indexs.get(pos);
            if (index != null) {
                index.setSuffix(suffix);
            }
        }
        refreshIndexViews(careItem.indexs);
    }

    /**
     * A valid removal rebuilds the rows so the remaining indicators are bound to their new
     * positions.
     */
    private void removeIndex(int pos) {
        if (careItem.indexs != null && pos >= 0 && pos < careItem.indexs.size()) {
            careItem.indexs.remove(pos);
            refreshIndexViews(careItem.indexs);
        }
    }

    /**
     * Updates the model only and does not rebuild rows, so the EditText being typed in stays in
     * place with its caret.
     */
    private void setIndexValue(String value, int pos) {
        if (careItem.indexs != null && pos >= 0 && pos < careItem.indexs.size()) {
            PrenatalCareIndex index = careItem.indexs.get(pos);
            if (index != null) {
                index.setValue(value);
            }
        }
    }

    private View createAddIndexView() {
        View v = LayoutInflater.from(this).inflate(R.layout.pgnt_custom_zhibiao_item, null);
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCustomPage(true);
                HashMap<String, String> params = new HashMap<>();
                params.put("Type1", "Button");
                params.put("Id1", "Add_Record");
                AliAnalytics.logParentingV3(getPageNameWithId(), "Click", null, params);

            }
        });
        return v;
    }

    /**
     * Sends the current list as JSON so the custom page can see what is already present. The page
     * answers with a single new entry under the same key, which onActivityResult passes to
     * onCustomResult.
     */
    private void openCustomPage(boolean isIndex) {
        Intent intent = new Intent(PgntPrenatalCareAdd.this, PgntPrenatalCustom.class);
        intent.putExtra("pgnt_is_index", isIndex);
        String json;
        Gson gson = GsonUtil.createGson();
        if (isIndex) {
            json = gson.toJson(careItem.indexs);
        } else {
            json = gson.toJson(careItem.items);
        }
        intent.putExtra("pgnt_index_custom", json);
        startActivityForResult(intent, ParentExInfo.REQUEST_CODE_TO_PGNT_CUSTOM);
    }

    /**
     * Turns careItem.fileItemList into photoParams. Missing FileData is created from gsonData as
     * local or server data according to fileItem.local. Local photos keep their source path and
     * URI; server photos get urls[1] of the fit-in URL at the thumb size, the form findReportItem
     * matches later. Null entries are skipped, and with no files photoParams is left as it was.
     */
    private void loadPhotos() {
        int count = careItem.fileItemList != null ? careItem.fileItemList.size() : 0;
        if (count > 0) {
            final ArrayList<LargeViewParam> itemList = new ArrayList<>(count);
            photoParams = new LargeViewParams(itemList);
            for (FileItem fileItem : careItem.fileItemList) {
                LargeViewParam param = new LargeViewParam();
                if (fileItem != null) {
                    param.width = fileItem.displayWidth;
                    param.height = fileItem.displayHeight;
                    param.size = fileItem.fileSize;
                    param.gsonData = fileItem.gsonData;
                    if (fileItem.fileData == null) {
                        if (fileItem.local) {
                            fileItem.fileData = FileDataUtils.createLocalFileData(fileItem.gsonData);
                        } else {
                            fileItem.fileData = FileDataUtils.createFileData(fileItem.gsonData);
                        }
                    }
                    if (fileItem.fileData != null) {
                        if (fileItem.local) {
                            if (fileItem.fileData instanceof LocalFileData) {
                                param.filePath = ((LocalFileData) fileItem.fileData).getSrcFilePath();
                                param.fileUri = ((LocalFileData) fileItem.fileData).getFileUri();
                            }
                        } else {
                            if (fileItem.fileData instanceof FileData) {
                                String[] urls = ImageUrlUtil.getFitinImageUrl((FileData) fileItem.fileData, thumbWidth, thumbHeight, true);
                                param.filePath = urls[1];
                            }
                        }
                    }
                    photoParams.add(param);
                }
            }
        }
    }


    /**
     * Week label for a date: days = 280 minus ParentDateUtils.calculatePregDate(edcTime,
     * examDate). Example: a result of 45 gives 235 days, 33 weeks and 4 days, so format5; a result
     * of 91 gives 189 days, exactly 27 weeks, so format6; 280 gives 0 days and the zero label; a
     * result above 280 also gives the zero label. With no date or no due date the label is empty.
     */
    private String formatExamWeek(Date examDate) {
        String ret = "";
        if (examDate != null && edcTime > 0) {
            int days = 280 - ParentDateUtils.calculatePregDate(edcTime, examDate);
            if (days < 0) {
                ret = getResources().getString(R.string.str_pt_pgnt_prenatal_care_zero);
            } else {
                int weeks = days / 7;
                days = days % 7;
                if (weeks > 0) {
                    if (days == 0) {
                        ret = getResources().getString(R.string.str_pgnt_format6, weeks);
                    } else {
                        ret = getResources().getString(R.string.str_pgnt_format5, weeks, days);
                    }
                } else {
                    if (days == 0) {
                        ret = getResources().getString(R.string.str_pt_pgnt_prenatal_care_zero);
                    } else {
                        ret = getResources().getString(R.string.str_pgnt_format9, days);
                    }
                }
            }
        }
        return ret;
    }

    @Override
    public void onBackPressed() {
        // Prompts only when content differs from careData or the date differs from
        // originalExamTime; otherwise the screen closes at once.
        boolean dataChanged = checkDataChanged() || hasExamTimeChanged(true);
        hideKeyboard(suggestionEdit);
        if (dataChanged) {
            showCancelDialog();
        } else {
            finish();
        }
    }

    @Override
    public void onAdd() {
        pickPhoto();
    }

    @Override
    public boolean onAddTouch() {
        return false;
    }

    @Override
    public void onThumbClick(int index) {
        // Opens the large view in its delete mode on the tapped photo; the edited list comes back
        // under REQUEST_CODE_LARGE_VIEW.
        if (photoParams != null && photoParams.size() > 0) {
            Intent intent = QbbRouter.with(this).build("qbb6url://app/largeView/delete").forIntent();
            if (intent == null) {
                return;
            }
            intent.putExtra("extra_large_view_params", photoParams);
            intent.putExtra("view_local_file", true);
            intent.putExtra("position", index);
            intent.putExtra("edit_show", false);
            startActivityForResult(intent, DWCommonUtils.REQUEST_CODE_LARGE_VIEW);
        }
    }

    private void pickPhoto() {
        // Example: with 5 photos already present the picker may return at most 7 more, keeping the
        // total within the zone's cap of 12. Low storage stops here with a prompt before the
        // picker opens.
        int count = 12;
        if (photoParams != null) {
            count -= photoParams.size();
        }

        if (DWUtils.isLowSDAvailableStore()) {
            ConfigUtils.showLowSDStorePrompt(PgntPrenatalCareAdd.this);
            return;
        }
        try {
            Intent intent = QbbRouter.with(this).build("qbb6url://app/media/pick").forIntent();
            intent.putExtra("need_thumb_bar", false);
            intent.putExtra("select_mode", 1);
            intent.putExtra("quality_chooice_show", false);
            intent.putExtra("selected_quality_type", -1);
            intent.putExtra("multi_sel", true);
            intent.putExtra("max_photos", count);
            intent.putExtra("bid", babyId);
            intent.putExtra("to_sticker_editor", false);
            intent.putExtra("upload_flag", false);
            intent.putExtra("can_change_type", false);
            intent.putExtra("extra_single_preview", false);
            intent.putExtra("force_hide_select_overlay", false);
            startActivityForResult(intent, 201);
        } catch (ActivityNotFoundException e) {
            DWCommonUtils.showTipInfo(this, getString(R.string.no_app));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK, including a cancelled picker, leaves the screen
        // unchanged.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == DWCommonUtils.REQUEST_CODE_LARGE_VIEW) {
            if (data != null) {
                // The returned list replaces the current one; a null or empty result clears the
                // photo zone, and photoParams keeps that null or empty value.
                photoParams = data.getParcelableExtra("extra_large_view_params");
                if (photoParams != null && photoParams.size() > 0) {
                    if (photoZoneView != null) {
                        photoZoneView.setFilesWithParams(photoParams);
                    }
                } else {
                    if (photoZoneView != null) {
                        photoZoneView.setFiles(null);
                    }
                }
            }
        } else if (requestCode == ParentExInfo.REQUEST_CODE_TO_PGNT_CUSTOM) {
            if (data != null) {
                String item = data.getStringExtra("pgnt_index_custom");
                boolean isIndex = data.getBooleanExtra("pgnt_is_index", false);
                onCustomResult(isIndex, item);
            }
        } else if (requestCode == 201) {
            // Picked media come back through MediaTmpStorage rather than the intent; only photo
            // results (media type 1) are merged into photoParams.
            PickerParams params = MediaTmpStorage.getInstance().getTmpStorage();
            if (params == null) {
                return;
            }
            if (params.getMediaType() == 1) {
                photoParams = PTUtils.addPhotoParams(photoParams, params);
                photoZoneView.setFilesWithParams(photoParams);
            }
        }
    }

    /**
     * Looks for an existing item with the same name and a matching id: both ids non-zero and
     * equal, or both zero, with null counting as zero. Example: existing id 5 named A and incoming
     * id 5 named A gives a match that is forced to selected; incoming id 0 named A does not match
     * and is appended by the caller.
     */
    private boolean selectExistingItem(PrenatalCareItem item) {
        if (careItem.items != null && item != null) {
            for (int i = 0; i < careItem.items.size(); i++) {
                PrenatalCareItem it = careItem.items.get(i);
                if (it != null) {
                    int id1 = it.getId() != null ? it.getId() : 0;
                    String title1 = it.getName();
                    int id2 = item.getId() != null ? item.getId() : 0;
                    String title2 = item.getName();
                    if (TextUtils.equals(title1, title2)) {
                        boolean equal = id1 != 0 && id2 != 0 && id1 == id2;
                        equal = equal || ((id1 == 0) && id2 == 0);
                        if (equal) {
                            toggleItemSelected(i, true);
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Indicators are always appended, so the same indicator can be added twice; items that already
     * exist are only reselected. A JSON parse failure is swallowed and leaves the lists as they
     * were.
     */
    private void onCustomResult(boolean isIndex, String item) {
        if (TextUtils.isEmpty(item)) {
            return;
        }
        Gson gson = GsonUtil.createGson();
        try {
            if (isIndex) {
                PrenatalCareIndex index = gson.fromJson(item, PrenatalCareIndex.class);
                if (careItem.indexs == null) {
                    careItem.indexs = new ArrayList<PrenatalCareIndex>();
                }
                careItem.indexs.add(index);
                refreshIndexViews(careItem.indexs);
            } else {
                PrenatalCareItem citem = gson.fromJson(item, PrenatalCareItem.class);
                if (careItem.items == null) {
                    careItem.items = new ArrayList<PrenatalCareItem>();
                }
                if (!selectExistingItem(citem)) {
                    careItem.items.add(citem);
                }
                refreshItemViews(careItem.items);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Builds a new local record from the working copy and the photos. Every photo becomes a local
     * report item, since in add mode none exist yet.
     */
    private void saveAdd() {
            if(saving)
                return;
            saving = true;
            if(careItem == null) {
                saving = false;
                return;
            }
            int count = 0;
            final Gson gson = GsonUtil.createGson();
            final PrenatalCareData data = new PrenatalCareData();
            final List<PrenatalCareReportItem> items = new ArrayList<>();
            if (photoParams != null && photoParams.size() > 0) {
                for (int i = 0; i < photoParams.size(); i++) {
                    LargeViewParam param = photoParams.get(i);
                    if (param != null) {
                        String url = param.filePath;
                        PrenatalCareReportItem item = new PrenatalCareReportItem();
                        // Each report item carries a LocalFileData as JSON, holding the file type
                        // from the extension, source path and URI, the carereport farm and the
                        // image size read from the file.
                        LocalFileData fileData = new LocalFileData();
                        String type = FileUtils.getFileType(url);
                        int fileType = FarmMgr.getInstance().getFileTypeByExt(type);
                        fileData.setFileType(fileType);
                        fileData.setSrcFilePath(url);
                        fileData.setFileUri(param.fileUri);
                        fileData.setFarm("carereport");

                        int[] size = DWBitmapUtils.getImageSize(fileData.getSrcFilePath(), true);
                        fileData.setWidth(size[0]);
                        fileData.setHeight(size[1]);
                        item.setData(gson.toJson(fileData));
                        item.setLocal(1);
                        item.setType(0);
                        items.add(item);
                        count++;
                    }
                }
            }
            data.setExamDate(examDate);
            data.setReportList(items);
            data.setBid(babyId);
            data.setItems(careItem.items);
            data.setIndexs(careItem.indexs);
            // No id yet, and the record is marked local with status 1; PregnantMgr.addCareData
            // takes over from onAddSuccess.
            data.setId(null);
            data.setName(careItem.name);
            data.setLid(0L);
            data.setLocal(1);
            data.setStatus(1);
            data.setCheckImpression(careItem.impressStr);
            // Example: 0 or 1 photo is copied inline and the screen finishes at once; 3 photos
            // show a waiting dialog while a worker copies them, then the result reaches
            // onAddSuccess through handleMsg with action 2.
            if (count > 1) {
                showBTWaittingDialog(getString(R.string.load_data), false);
                saveThread = new Thread() {
                    @Override
                    public void run() {
                        copyReportFiles(data);
                        sendSaveMessage(data, 2);
                        saveThread = null;
                    }
                };
                saveThread.start();
            } else {
                copyReportFiles(data);
                onAddSuccess(data);
            }
    }

    /**
     * Builds the updated record and picks one of three outcomes: full edit when content changed,
     * date-only edit when only the date moved, or just closing when nothing changed. The outcome
     * is logged as Save with status 1 or 0.
     */
    private void saveEdit() {
        if(saving)
            return;
        saving = true;
        if(careData == null) {
            saving = false;
            return;
        }
        // Both checks run before the new data is built; this date check compares against
        // careItem.examDate, not originalExamTime.
        boolean existChange = checkDataChanged();
        boolean existExamDateChange = hasExamTimeChanged(false);

        int count = 0;
        final Gson gson = GsonUtil.createGson();
        final PrenatalCareData data = new PrenatalCareData();
        final List<PrenatalCareReportItem> items = new ArrayList<>();
        if (photoParams != null && photoParams.size() > 0) {
            List<PrenatalCareReportItem> list = careData.getReportList();
            for (int i = 0; i < photoParams.size(); i++) {
                LargeViewParam param = photoParams.get(i);
                if (param != null) {
                    String url = param.filePath;
                    // Photos already in the stored record are reused as they are, with only their
                    // local flag refreshed from PregnantMgr.isLocal; only new photos become local
                    // items and add to count.
                    PrenatalCareReportItem temp = findReportItem(list, url, 0);
                    if (temp != null) {
                        if (PregnantMgr.isLocal(temp)) {
                            temp.setLocal(1);
                        } else {
                            temp.setLocal(0);
                        }
                        items.add(temp);
                    } else {
                        PrenatalCareReportItem item = new PrenatalCareReportItem();
                        LocalFileData fileData = new LocalFileData();
                        String type = FileUtils.getFileType(url);
                        int fileType = FarmMgr.getInstance().getFileTypeByExt(type);
                        fileData.setFileType(fileType);
                        fileData.setSrcFilePath(url);
                        fileData.setFileUri(param.fileUri);
                        fileData.setFarm("carereport");

                        int[] size = DWBitmapUtils.getImageSize(fileData.getSrcFilePath(), true);
                        fileData.setWidth(size[0]);
                        fileData.setHeight(size[1]);
                        item.setData(gson.toJson(fileData));
                        item.setLocal(1);
                        item.setType(0);
                        items.add(item);
                        count++;
                    }
                }
            }
        }
        data.setReportList(items);
        // Identity fields come from the working copy, so the edited record keeps its baby, id,
        // status and custom name.
        data.setBid(careItem.bid);
        data.setExamDate(examDate);
        data.setItems(careItem.items);
        data.setIndexs(careItem.indexs);
        data.setId(careItem.dataid);
        data.setName(careItem.name);
        data.setStatus(careItem.status);
        data.setCheckImpression(careItem.impressStr);
        data.setSelfName(careItem.selfName);
        data.setLid(null);
        if (existChange) {
            // Any content change sets status 1, replacing the stored status copied just above.
            data.setStatus(1);
        }
        // The local flag depends on whether the stored record is local according to
        // IdeaUtils.isLocal.
        if (IdeaUtils.isLocal(careData)) {
            data.setLocal(1);
        } else {
            data.setLocal(5);
        }

        boolean saved = true;
        if (existChange) {
            // Example: 4 photos of which 2 were already stored gives count 2, so the copy runs on
            // a worker and the result reaches onEditSuccess through handleMsg with action 1; with
            // 1 new photo it runs inline.
            if (count > 1) {
                showBTWaittingDialog(getString(R.string.load_data), false);
                saveThread = new Thread() {
                    @Override
                    public void run() {
                        copyReportFiles(data);
                        sendSaveMessage(data, 1);
                        saveThread = null;
                    }
                };
                saveThread.start();
            } else {
                copyReportFiles(data);
                onEditSuccess(data);
            }
        } else if (existExamDateChange) {
            // For a date-only change a null or 0 status becomes 2; other statuses are kept.
            if (data.getStatus() == null || data.getStatus() == 0) {
                data.setStatus(2);
            }
            onEditTimeOnly(data);
        } else {
            finish();
            saved = false;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("Type1", "Status");
        params.put("Id1", saved ? "1" : "0");
        AliAnalytics.logParentingV3(getPageNameWithId(), "Save", null, params);
    }

    /**
     * True when the photos, items, indicators or impression of the working copy differ from
     * careData; returns false when either is null.
     */
    public boolean checkDataChanged() {
        boolean existChange = false;
        if(careData != null && careItem != null) {
            // Photos differ when the counts differ or any current photo has no matching stored
            // report item. Example: stored 2 photos, user removed one and added one: counts match
            // (2 == 2), but the new path is not found, so it counts as a change. No current photos
            // differ only if some were stored.
            int oldCount = careData.getReportList() != null ? careData.getReportList().size() : 0;

            if (photoParams != null && photoParams.size() > 0) {
                existChange = photoParams.size() != oldCount;
                List<PrenatalCareReportItem> list = careData.getReportList();
                for (int i = 0; i < photoParams.size(); i++) {
                    LargeViewParam param = photoParams.get(i);
                    if (param != null) {
                        String url = param.filePath;
                        PrenatalCareReportItem temp = findReportItem(list, url, 0);
                        if (temp == null) {
                            existChange = true;
                        }
                    }
                }
            } else {
                existChange = oldCount > 0;
            }

            // Compared as Gson JSON, so order and every serialized field count: reselecting or
            // reordering entries is a change.
            if (itemsChanged(careItem.items, careData.getItems())) {
                existChange = true;
            }
            if (indexesChanged(careItem.indexs, careData.getIndexs())) {
                existChange = true;
            }

            // An impression counts as changed only when at least one side is non-empty and the two
            // differ, so null and empty compare equal.
            if ((!TextUtils.isEmpty(careItem.impressStr) || !TextUtils.isEmpty(careData.getCheckImpression()))
                    && !TextUtils.equals(careItem.impressStr, careData.getCheckImpression())) {
                existChange = true;
            }
        }
        return existChange;
    }

    /**
     * With true the date is compared with originalExamTime, as onBackPressed does; with false it
     * is compared with careItem.examDate, as saveEdit does. No examDate means no change.
     */
    private boolean hasExamTimeChanged(boolean isFromSave) {
        boolean timeChanged = false;
        if (examDate != null) {
            if (isFromSave) {
                if (originalExamTime != examDate.getTime()) {
                    timeChanged = true;
                }
            } else {
                if (careItem != null && careItem.examDate != null && careItem.examDate.getTime() != examDate.getTime()) {
                    timeChanged = true;
                }
            }

        }

        return timeChanged;
    }

    /**
     * Posts the finished record to the base activity's handler with what 0; handleMsg reads arg1,
     * 2 for add and 1 for edit, and completes the save.
     */
    private void sendSaveMessage(PrenatalCareData data, int saveAction) {
        Message msg = obtainMessageOnBase(0);
        if (msg != null) {
            msg.obj = data;
            msg.arg1 = saveAction;
            sendMessageOnBase(msg, 0);
        }
    }

    /**
     * Stores the new record, reports it to the caller with pgnt_need_sort always set, and closes.
     */
    private void onAddSuccess(PrenatalCareData data) {
        PregnantMgr.getInstance().addCareData(data);
        Intent intent = new Intent();
        intent.putExtra("pgnt_care_id", data.getId());
        intent.putExtra("from_edit", isEdit);
        intent.putExtra("pgnt_need_sort", true);
        notifyDataChanged();
        this.setResult(RESULT_OK, intent);
        finish();
    }


    private void onEditSuccess(PrenatalCareData data) {
        // Passes the stored record and the edited one to PregnantMgr with the final flag true,
        // then reports the result.
        PregnantMgr.getInstance().editCareData(careData, data, true);
        finishWithResult();
    }

    private void onEditTimeOnly(PrenatalCareData data) {
        // Same call as a full edit but with the final flag false, followed by the date-only
        // update.
        PregnantMgr.getInstance().editCareData(careData, data, false);
        PregnantMgr.getInstance().editTimeOnlyCareData(data);
        finishWithResult();
    }

    /**
     * The result carries the record id and the edit flag; the sort request is added only when
     * needSort was raised by the date picker.
     */
    private void finishWithResult() {
        Intent intent = new Intent();
        intent.putExtra("pgnt_care_id", careItem.dataid);
        intent.putExtra("from_edit", isEdit);
        if (needSort) {
            intent.putExtra("pgnt_need_sort", true);
        }
        notifyDataChanged();
        this.setResult(RESULT_OK, intent);
        PregnantMgr.getInstance().cancelEditLocalCareData(babyId, careItem.dataid);
        finish();
    }

    /**
     * Copies the file of every local image report item (type 0) in the record; in edit mode this
     * includes reused local items as well as new ones. It may run on the save worker thread.
     */
    private void copyReportFiles(PrenatalCareData data) {
        if (data != null) {
            List<PrenatalCareReportItem> items = data.getReportList();
            if (items != null) {
                for (int i = 0; i < items.size(); i++) {
                    PrenatalCareReportItem item = items.get(i);
                    if ((item != null) && (item.getType() != null) && (item.getType() == 0)
                            && (PregnantMgr.isLocal(item))) {
                        LocalFileData fileData = null;
                        try {
                            fileData = FileDataUtils.createLocalFileData(item.getData());
                        } catch (Exception e) {
                        }
                        FileUtils.copyFile(fileData);
                    }
                }
            }

        }
    }

    /**
     * Gson JSON comparison; two null lists compare equal, while a null list and an empty list do
     * not.
     */
    private boolean itemsChanged(List<PrenatalCareItem> oldItems, List<PrenatalCareItem> newItems) {
        Gson gson = GsonUtil.createGson();
        String oldStr = gson.toJson(oldItems);
        String newStr = gson.toJson(newItems);
        return !TextUtils.equals(oldStr, newStr);
    }

    private boolean indexesChanged(List<PrenatalCareIndex> oldIndexes, List<PrenatalCareIndex> newIndexes) {
        Gson gson = GsonUtil.createGson();
        String oldStr = gson.toJson(oldIndexes);
        String newStr = gson.toJson(newIndexes);
        return !TextUtils.equals(oldStr, newStr);
    }

    /**
     * Finds the report item of the given type for a photo path. Local items match when their
     * source path equals url, ignoring case; server items match when the file name of their fit-in
     * URL equals the file name of url, which is the form loadPhotos gave those photos. Returns
     * null when nothing matches.
     */
    private PrenatalCareReportItem findReportItem(List<PrenatalCareReportItem> reportList, String url, int Type) {
        if (reportList != null) {
            for (int i = 0; i < reportList.size(); i++) {
                PrenatalCareReportItem item = reportList.get(i);
                if (item != null) {
                    if (item.getType() != null && item.getType() == Type) {
                        if (PregnantMgr.isLocal(item)) {
                            LocalFileData fileData = null;
                            try {
                                fileData = FileDataUtils.createLocalFileData(item.getData());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (fileData != null) {
                                if (url.equalsIgnoreCase(fileData.getSrcFilePath())) {
                                    return item;
                                }
                            }
                        } else {
                            FileData fileData = null;
                            try {
                                fileData = FileDataUtils.createFileData(item.getData());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            String urls[] = ImageUrlUtil.getFitinImageUrl(fileData, thumbWidth, thumbHeight, true);
                            if (urls != null && urls[1] != null && !TextUtils.isEmpty(urls[1])) {
                                if (FileUtils.getFileNameByPath(urls[1]).equals(FileUtils.getFileNameByPath(url))) {
                                    return item;
                                }
                            }
                        }
                    }
                }
            }
        }
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (itemContainer != null) {
            itemContainer.removeAllViews();
            itemContainer = null;
        }
        if (indexContainer != null) {
            indexContainer.removeAllViews();
            indexContainer = null;
        }
        releaseDialog();
    }

    private void releaseDialog() {
        if (datePickerDialog != null) {
            datePickerDialog.destory();
        }
    }

    private void notifyDataChanged() {
        // When the saved date differs from the one first shown, the notification dialog is told
        // the change came from the prenatal screen.
        if (examDate != null && originalExamTime != examDate.getTime()) {
            DWNotificationDialog.setFrom(DWNotificationDialog.FROM_PRENATAL);
        }
    }

    @Override
    public String getPageName() {
        return "Pregnant_Inspection_Add";
    }

    /**
     * Per-row state for the item list; selected mirrors the item's status 1.
     */
    static private class ItemTag {
        public ImageView selectView;
        public TextView  itemTitleView;
        public View      divider;
        public TextView  detailView;
        public boolean   selected = false;
    }

    @Override
    public void hideWaitDialog() {
        hideBTWaittingDialog();
    }

    @Override
    public void showWaitDialog() {
        showBTWaittingDialog(false);
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        registerMessageReceiver("/pregnant/baby/data/delete", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                if (BaseActivity.isMessageOK(msg)) {
                    deleteAndFinish();
                } else {
                    ConfigCommonUtils.showError(PgntPrenatalCareAdd.this, BaseActivity.getErrorInfo(msg));
                }
            }
        });
    }

    @Override
    public void handleMsg(Message msg) {
        if (msg.what == 0) {
            hideBTWaittingDialog();
            if (msg.arg1 == 2) {
                onAddSuccess((PrenatalCareData) msg.obj);
            } else if (msg.arg1 == 1) {
                onEditSuccess((PrenatalCareData) msg.obj);
            }
        }
    }
}
