/*
 * Shows one vaccine record for a baby and lets the user add it, edit it, change its type or delete
 * it. onCreate reads the intent extras and, unless a free-form custom add was asked for, loads the
 * current VaccineItem from the vaccine manager. It then builds one of three forms: the custom-add
 * form (setupCustomMode), the add form for a known vaccine (initViews), or the detail form
 * (setupDetailMode). Edits write to the shared fields selectedDate and vaccineStatus, and
 * checkDataChanged keeps hasChanges in step so that leaving the screen can save. saveVaccine,
 * deleteVaccine and the change-type dialog send a request through the vaccine manager and show a
 * wait dialog. The message receivers registered in onRegisterMessageReceiver then hide that dialog
 * and either finish with RESULT_OK or show the error.
 */
package com.dw.btime.vaccine;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dw.baby.dto.BabyData;
import com.dw.baby.mgr.BabyDataMgr;
import com.dw.btime.CommonUI;
import com.dw.btime.R;
import com.dw.btime.base_library.dialog.DWDialog;
import com.dw.btime.base_library.utils.DWViewUtils;
import com.dw.btime.base_library.view.TitleBarV1;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.config.dialog.BTDatePickerDialog;
import com.dw.btime.config.helper.SoftKeyInputHelper;
import com.dw.btime.config.life.BTListBaseActivity;
import com.dw.btime.config.utils.ConfigCommonUtils;
import com.dw.btime.config.utils.ConfigUtils;
import com.dw.btime.dto.vaccine.VaccineDetail;
import com.dw.btime.dto.vaccine.VaccineDetailOption;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.fragment.VaccUtils;
import com.dw.btime.util.DateUtils;
import com.dw.btime.util.Utils;
import com.dw.btime.vaccine.item.VaccineItem;
import com.dw.btime.vaccine.item.VaccineOptionItem;
import com.dw.btime.vaccine.view.VaccineCellListItemView;
import com.dw.btime.view.dialog.BTDialog;
import com.dw.btime.view.dialog.BTNotificationDialog;
import com.dw.core.utils.ArrayUtils;
import com.dw.core.utils.BTMessageLooper;
import com.dw.core.utils.KeyBoardUtils;
import com.dw.core.utils.ScreenUtils;
import com.dw.core.utils.V;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * The touch listener this class implements is attached only to the name and remark fields, and
 * only when the loaded record is a custom vaccine.
 */
public class VaccineCellActivity extends BTListBaseActivity implements View.OnTouchListener {
    /**
     * Character limit for the custom name. The name text watchers cut input beyond it, and
     * validateInput rejects longer names before saving.
     */
    public final static int MAX_VACC_NAME = 30;
    /**
     * Character limit for the remark. It is enforced the same way as MAX_VACC_NAME: the watchers
     * trim, and validateInput rejects.
     */
    public final static int MAX_VACC_DES = 150;
    private TitleBarV1 titleBar;
    //First half
    private LinearLayout singleLayout;
    /**
     * Shown instead of singleLayout only in add mode when the vaccine has dose options to choose
     * from.
     */
    private LinearLayout multLayout;
    //Center
    private RelativeLayout typeLayout;
    private TextView typeText;
    private LinearLayout input1Layout;
    private EditText nameEdit;
    private CheckBox noCheckBox;
    private CheckBox yesCheckBox;
    private TextView stateText;
    private LinearLayout dateLayout;
    private TextView dateText;
    private ImageView dateArrow;
    //Details
    private LinearLayout detailsLayout;
    private TextView desText;
    private LinearLayout input2Layout;
    private EditText remarkEdit;
    private TextView changeTypeText;
    private TextView deleteText;
    //Mult title card
    private TextView nameText;
    private TextView multDesText;
    //Mult area
    private LinearLayout optionListLayout;

    //Data

    private List<VaccineCellListItemView> optionViews;
    private SoftKeyInputHelper softKeyHelper;

    /**
     * Status sent with every save and change request. onCreate sets it to uncompleted or to the
     * item's own status, so it never stays NONE once the screen is built; the two checkboxes then
     * switch it.
     */
    private int vaccineStatus = CommonUI.VaccineStatus.VACCINE_STATE_NONE;
    /**
     * Written only by checkDataChanged. handleBack saves when it is true and simply finishes when
     * it is false.
     */
    private boolean hasChanges = false;
    /**
     * Taken from the intent. When true, no VaccineItem is loaded, so vaccineItem stays null and
     * the form collects a new name and remark.
     */
    private boolean isCustomAdd = false;
    private boolean isCustomVaccine = false;//The record is a custom vaccine
    /**
     * Add mode for a known vaccine. onCreate ignores it when isCustomAdd is also set, because
     * custom add is checked first.
     */
    private boolean isAdd = false;

    /**
     * Set in onPause and cleared in onResume. handleSaveResult uses it to hold back error toasts
     * while the screen is not in front.
     */
    private boolean isPaused = false;

    /**
     * Built once by initDatePicker with the baby's birthday as the lower bound. showDatePicker
     * reuses it, and onDestroy releases it.
     */
    private BTDatePickerDialog datePickerDialog;


    /**
     * Baby data
     */
    private long babyId;
    private Date babyBirthday;

    /**
     * Stays null in detail mode when the record has no date and none has been picked. saveVaccine
     * and the change request pass it on as it is.
     */
    private Date selectedDate;//Selected vaccination date

    /**
     * Null only in custom-add mode, because onCreate finishes the screen when the manager returns
     * none. Most methods dereference it without a check and rely on that.
     */
    private VaccineItem vaccineItem = null;

    /**
     * Derived from the baby's data in onCreate. When true, the date picker, the status checkboxes,
     * delete and remark editing are offered; when false, the detail view is read-only.
     */
    private boolean isCloseRelative = false;

    /**
     * The intent is read before the baby lookup because babyId comes from it. vaccineItem is
     * resolved before the layout is inflated, so an invalid launch finishes without building any
     * views.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setStatusBarFlag(16711680);

        // Without an intent, babyId stays 0 and both flags stay false, which leads to detail mode.
        if (getIntent() != null) {
            isAdd = getIntent().getBooleanExtra("vaccine_is_add", false);
            isCustomAdd = getIntent().getBooleanExtra("vaccine_is_custom_add", false);
            babyId = getIntent().getLongExtra("bid", 0);
        }

        BabyData babyData = BabyDataMgr.getInstance().getBaby(babyId);
        isCloseRelative = ConfigUtils.closeRelative(babyData);
        if (babyData != null) {
            babyBirthday = babyData.getBirthday();
        }
        // A cancelled or unset record is shown as uncompleted, so the yes/no checkbox pair always
        // has one side that matches the status.
        if (!isCustomAdd) {
            vaccineItem = BTEngine.singleton().getVaccineMgr().getVaccineItemInDetail();
            if (vaccineItem == null) {
                //Invalid data, close the page
                finish();
                return;
            }

            // A vaccId of 0 marks a user-made vaccine. Its detail view shows editable name and
            // remark fields instead of the catalogue description.
            isCustomVaccine = vaccineItem.vaccId == 0;
            if (vaccineItem.status == CommonUI.VaccineStatus.VACCINE_STATE_CANCEL
                    || vaccineItem.status == CommonUI.VaccineStatus.VACCINE_STATE_NONE) {
                vaccineStatus = CommonUI.VaccineStatus.VACCINE_STATE_UNCOMPLETEED;
            } else {
                vaccineStatus = vaccineItem.status;
            }
        } else {
            vaccineStatus = CommonUI.VaccineStatus.VACCINE_STATE_UNCOMPLETEED;
        }
        // The layout must be set before any findViewById below, because each lookup returns null
        // until it is.
        setContentView(R.layout.vaccine_cell);
        softKeyHelper = new SoftKeyInputHelper(this);
        titleBar = findViewById(R.id.title_bar);
        singleLayout = findViewById(R.id.ll_single);
        multLayout = findViewById(R.id.ll_mult);
        typeLayout = findViewById(R.id.rl_vaccine_type);
        typeText = findViewById(R.id.tv_type);
        input1Layout = findViewById(R.id.vaccine_input1);
        nameEdit = findViewById(R.id.et_vaccine_name);
        noCheckBox = findViewById(R.id.cb_vaccine_no);
        yesCheckBox = findViewById(R.id.cb_vaccine_yes);
        stateText = findViewById(R.id.tv_state);
        dateLayout = findViewById(R.id.vacc_date_view);
        dateText = findViewById(R.id.vaccine_date_text);
        dateArrow = findViewById(R.id.iv_date_arrow);

        detailsLayout = findViewById(R.id.vaccine_details);
        desText = findViewById(R.id.vaccine_des);
        input2Layout = findViewById(R.id.vaccine_input2);
        remarkEdit = findViewById(R.id.et_vaccine_remark);

        changeTypeText = findViewById(R.id.tv_change_type);
        deleteText = findViewById(R.id.tv_delete);

        nameText = findViewById(R.id.vaccine_name);
        multDesText = findViewById(R.id.vaccine_mult_des);
        optionListLayout = findViewById(R.id.ll_vaccine_list);

        // The drawable is loaded once for each checkbox and given an 18dp square bound.
        // setCompoundDrawables, unlike its WithIntrinsicBounds variant, draws with the bounds
        // exactly as set.
        Drawable noDrawable = getResources().getDrawable(R.drawable.selector_vaccine_state);
        Drawable yesDrawable = getResources().getDrawable(R.drawable.selector_vaccine_state);
        noDrawable.setBounds(0, 0, ScreenUtils.dp2px(this, 18), ScreenUtils.dp2px(this, 18));
        yesDrawable.setBounds(0, 0, ScreenUtils.dp2px(this, 18), ScreenUtils.dp2px(this, 18));
        noCheckBox.setCompoundDrawables(noDrawable, null, null, null);
        yesCheckBox.setCompoundDrawables(yesDrawable, null, null, null);


        // Custom add takes precedence over isAdd; any other launch opens the existing record in
        // detail mode.
        if (isCustomAdd) {
            setupCustomMode();
        } else if (isAdd) {
            initViews();
        } else {
            setupDetailMode();
        }


        // This runs after the mode setup in every mode, so the checkbox listeners and the date
        // picker exist in custom add too.
        initClickListeners();
        initDatePicker();

    }

    /**
     * Builds the add form for a known vaccine. With no options it shows a single date and status
     * form; with options it lists one selectable row per option. In both cases the complete button
     * logs a click and calls saveVaccine, and back finishes without saving.
     */
    private void initViews() {
        boolean isSingle = ArrayUtils.isEmpty(vaccineItem.optionList);
        titleBar.setTitleText(R.string.str_vaccine_custom_add_title);
        titleBar.addRightButton(R.string.complete);
        titleBar.setOnRightItemClickListener(new TitleBarV1.OnRightItemClickListener() {
            @Override
            public void onRightItemClick(View itemView) {
                HashMap<String, String> paramMap = new HashMap<>();
                paramMap.put("Type1", "Button");
                paramMap.put("Id1", "Complete");
                logEvent("Click", null, paramMap);
                hideKeyboard(nameEdit);
                saveVaccine();
            }
        });
        titleBar.setOnLeftItemClickListener(new TitleBarV1.OnLeftItemClickListener() {
            @Override
            public void onLeftItemClick(View item) {
                hideKeyboard(nameEdit);
                finish();
            }
        });

        if (isSingle) {
            DWViewUtils.setViewVisible(singleLayout);
            DWViewUtils.setViewGone(multLayout);
            yesCheckBox.setChecked(false);
            noCheckBox.setChecked(true);
            // A negative startTime pre-fills today as the vaccination date. Otherwise the prompt
            // text is shown and selectedDate stays null until a date is picked.
            if (vaccineItem.startTime < 0) {
                SimpleDateFormat f = new SimpleDateFormat(ConfigCommonUtils.getDataFormat(this));
                selectedDate = new Date();
                String str = f.format(selectedDate);
                dateText.setText(str);
                dateText.setTextColor(getResources().getColor(R.color.text_normal));
            } else {
                dateText.setText(getResources().getString(R.string.str_return_choose));
                dateText.setTextColor(getResources().getColor(R.color.text_prompt_1));
            }
            if (TextUtils.isEmpty(vaccineItem.descParagraph)) {
                DWViewUtils.setViewGone(detailsLayout);
            } else {
                DWViewUtils.setViewVisible(detailsLayout);
                desText.setText(vaccineItem.descParagraph);
            }
            // The single add form hides the name and remark inputs, the type row and the
            // change-type and delete actions, leaving only the status, the date and the
            // description.
            DWViewUtils.setViewGone(typeLayout);
            DWViewUtils.setViewGone(input1Layout);
            DWViewUtils.setViewGone(input2Layout);
            DWViewUtils.setViewGone(changeTypeText);
            DWViewUtils.setViewGone(deleteText);
        } else {
            // The option form shows the vaccine name, its description and one row per option. The
            // rows are kept in optionViews so that clicks can clear the other selections and
            // saveVaccine can read what is chosen.
            DWViewUtils.setViewGone(singleLayout);
            DWViewUtils.setViewVisible(multLayout);
            DWViewUtils.setTextView(nameText, vaccineItem.name);
                if (TextUtils.isEmpty(vaccineItem.descParagraph)) {
                    DWViewUtils.setViewGone(multDesText);
                } else {
                    multDesText.setText(vaccineItem.descParagraph);
                }
                // An existing list is cleared rather than replaced.
                if (optionViews == null) {
                    optionViews = new ArrayList<VaccineCellListItemView>();
                } else {
                    optionViews.clear();
                }
                List<VaccineOptionItem> options = buildOptionItems();
                // buildOptionItems returns null when there are no options, and then the empty list
                // area is hidden.
                if (ArrayUtils.isNotEmpty(options)) {
                    for (int i = 0; i < options.size(); ++i) {
                        VaccineOptionItem optionItem = options.get(i);
                        if (optionItem != null) {
                            VaccineCellListItemView optionView = createOptionView(optionItem);
                            if (optionView != null) {
                                optionListLayout.addView(optionView);
                                optionViews.add(optionView);
                            }
                        }
                    }
                } else {
                    DWViewUtils.setViewGone(optionListLayout);
                }
            }
        }

    /**
     * Inflates one option row and binds it to its item. A click on a selected row deselects it. A
     * click on an unselected row first clears every other row when selectType is anything but 2,
     * then selects this one. For example, with A selected and a tap on C: selectType 1 leaves only
     * C selected, while selectType 2 leaves A and C. Rows can therefore end up all unselected,
     * which saveVaccine rejects with a tip.
     */
    private VaccineCellListItemView createOptionView(final VaccineOptionItem optionItem) {
        if (optionItem == null) {
            return null;
        }
        // The row is inflated without a parent, so the root layout attributes of the item layout
        // are not applied; addView later gives it default layout params.
        final VaccineCellListItemView view = (VaccineCellListItemView) LayoutInflater.from(this).inflate(R.layout.vaccine_cell_list_item, null);
        view.setInfo(optionItem);
        view.setOnClickListener(DWViewUtils.createInternalClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                boolean isBoth = vaccineItem.selectType != 2;

                // The item is read back from the view; this local shadows the method parameter of
                // the same name.
                VaccineOptionItem optionItem = view.getOptionItem();
                if (optionItem != null) {
                    if (optionItem.selected) {
                        optionItem.selected = false;
                        view.updateSelected(false);
                    } else {
                        if (isBoth) {
                            if (ArrayUtils.isNotEmpty(optionViews)) {// single
                                for (VaccineCellListItemView optionView : optionViews) {
                                    if (optionView != null) {
                                        VaccineOptionItem item = optionView.getOptionItem();
                                        if (item != null) {
                                            item.selected = false;
                                            optionView.updateSelected(false);
                                        }
                                    }
                                }
                            }
                        }
                        optionItem.selected = true;
                        view.updateSelected(true);
                    }
                }
            }
        }));
        return view;
    }

    /**
     * Turns vaccineItem.optionList into row items, skipping null entries. Each item gets a title,
     * its vaccId, an isLast flag and a preselection. An option counts as still open when its
     * window end is on or after today. In single-choice mode only the first open option is
     * preselected; otherwise every open option is. For example, windows past, open and open give
     * second-only in single choice, and second plus third otherwise. The method returns null when
     * there is no item or the list is empty.
     */
    private List<VaccineOptionItem> buildOptionItems() {
        if (vaccineItem == null || ArrayUtils.isEmpty(vaccineItem.optionList)) {
            return null;
        }

        List<VaccineOptionItem> optionItems = new ArrayList<VaccineOptionItem>();

        boolean isBoth = vaccineItem.selectType != 2;
        boolean selected = false;
        long currentDate = DateUtils.getCustomTimeInMillis(new Date());
        // This stays 0 when the baby or its birthday is unknown, and the window ends are then
        // counted from 0.
        long babyBirth = 0;
        BabyData babyData = BabyDataMgr.getInstance().getBaby(babyId);
        if (babyData != null && babyData.getBirthday() != null) {
            babyBirth = DateUtils.getCustomTimeInMillis(babyData.getBirthday());
        }

        for (int i = 0; i < vaccineItem.optionList.size(); ++i) {
            VaccineDetailOption detailOption = vaccineItem.optionList.get(i);
            if (detailOption == null) {
                continue;
            }
            // isLast uses the raw index, so if the final entry is null, no built item is marked
            // last.
            boolean isLast = i == vaccineItem.optionList.size() - 1;
            VaccineOptionItem optionItem = new VaccineOptionItem();
            optionItem.isLast = isLast;
            optionItem.vaccId = V.ti(detailOption.getVaccId());
            // A missing option type defaults to 1, and missing dose counts default to 0. These
            // values feed the format arguments of the titles.
            int optionType = V.ti(detailOption.getOptionType(), 1);
            int times = V.ti(detailOption.getTimes(), 0);
            int allTimes = V.ti(detailOption.getAllTimes(), 0);
            // A multiple-dose option is titled with times and allTimes, or with times alone in the
            // last-option format. Other options use times, plus the start-time string when one is
            // present.
            if (optionType == CommonUI.VaccineOptionType.MULTIPLE) {
                if (isLast) {
                    optionItem.title = getResources().getString(R.string.str_vaccine_option_mult_last, times);
                } else {
                    optionItem.title = getResources().getString(R.string.str_vaccine_option_mult_format, times, allTimes);
                }
            } else {
                if (TextUtils.isEmpty(detailOption.getStartTimeStr())) {
                    optionItem.title = getResources().getString(R.string.str_vaccine_option_single, times);

                } else {
                    optionItem.title = getResources().getString(R.string.str_vaccine_option_single_format,
                            times, detailOption.getStartTimeStr());
                }
            }

            // The window end is the value VaccUtils.getVaccineEndTime gives for endTime + 1, minus
            // one. It is compared against today's value from the same DateUtils conversion used
            // for the birthday.
            int endTime = V.ti(detailOption.getEndTime(), 0);
            endTime += 1;
            long option = VaccUtils.getVaccineEndTime(babyBirth, endTime) - 1;

            if (option >= currentDate) {
                if (isBoth) {
                    if (selected) {
                        optionItem.selected = false;
                    } else {
                        optionItem.selected = true;
                        selected = true;
                    }
                } else {
                    optionItem.selected = true;
                }
            } else {
                optionItem.selected = false;
            }
            optionItems.add(optionItem);
        }
        return optionItems;
    }

    /**
     * The two checkboxes act as a radio pair: each click sets vaccineStatus, reruns
     * checkDataChanged and syncs the other box. The date row gets a listener only for close
     * relatives. The touch listener is added only for custom vaccines.
     */
    private void initClickListeners() {
        noCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click on an already checked CheckBox toggles it off, so it is forced back on
                // to keep exactly one of the pair checked.
                noCheckBox.setChecked(true);
                vaccineStatus = CommonUI.VaccineStatus.VACCINE_STATE_UNCOMPLETEED;
                // A null date makes checkDataChanged compare selectedDate instead, along with
                // status, name and remark.
                checkDataChanged(null, vaccineStatus);
                updateStateCheckBoxes();
            }
        });
        yesCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                yesCheckBox.setChecked(true);
                vaccineStatus = CommonUI.VaccineStatus.VACCINE_STATE_COMPLETEED;
                checkDataChanged(null, vaccineStatus);
                updateStateCheckBoxes();
            }
        });
        if (isCloseRelative) { //Non-intimate relatives cannot change date and remarks
            dateLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDatePicker();
                }
            });
        }
        if (isCustomVaccine) {
            remarkEdit.setOnTouchListener(this);
            nameEdit.setOnTouchListener(this);
        }
    }

    /**
     * Derives both boxes from vaccineStatus and calls setChecked only where the state differs. For
     * example, a completed status leaves no unchecked and yes checked.
     */
    private void updateStateCheckBoxes() {
        boolean completed = vaccineStatus == CommonUI.VaccineStatus.VACCINE_STATE_COMPLETEED;
        if (noCheckBox != null && noCheckBox.isChecked() == completed) {
            noCheckBox.setChecked(!completed);
        }
        if (yesCheckBox != null && yesCheckBox.isChecked() != completed) {
            yesCheckBox.setChecked(completed);
        }
    }

    /**
     * Builds the free-form add form: empty name and remark, today's date and uncompleted status,
     * with the type, description, change-type and delete parts hidden. Both text watchers call
     * checkDataChanged, which returns false here because vaccineItem is null. They also trim input
     * past the limit, put the cursor at the end and show a tip. The setText inside
     * afterTextChanged fires the watcher again, and that second pass finds the text within the
     * limit.
     */
    private void setupCustomMode() {
        DWViewUtils.setViewVisible(singleLayout);
        DWViewUtils.setViewGone(multLayout);
        DWViewUtils.setViewGone(typeLayout);
        DWViewUtils.setViewGone(detailsLayout);
        DWViewUtils.setViewGone(changeTypeText);
        DWViewUtils.setViewGone(deleteText);
        DWViewUtils.setViewVisible(input1Layout);
        DWViewUtils.setViewVisible(input2Layout);

        titleBar.setOnLeftItemClickListener(new TitleBarV1.OnLeftItemClickListener() {
            @Override
            public void onLeftItemClick(View item) {
                hideKeyboard(nameEdit);
                finish();
            }
        });
        titleBar.setTitleText(R.string.str_vaccine_custom_title);
        titleBar.addRightButton(R.string.complete);
        titleBar.setOnRightItemClickListener(new TitleBarV1.OnRightItemClickListener() {
            @Override
            public void onRightItemClick(View itemView) {
                logEvent("Save", null, null);
                hideKeyboard(nameEdit);
                saveVaccine();
            }
        });
        // The field is cleared before its watcher is added, so this reset does not trigger the
        // watcher.
        nameEdit.setText("");
        nameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                checkDataChanged(null, vaccineStatus);

                if (s.length() > MAX_VACC_NAME) {
                    if (nameEdit != null) {
                        String info = Utils.afterBeyondMaxText(nameEdit.getSelectionStart(), MAX_VACC_NAME, s.toString());
                        nameEdit.setText(info);
                        nameEdit.setSelection(info.length());
                    }
                    CommonUI.showTipInfo(VaccineCellActivity.this, R.string.str_comment_text_count_limit);
                }
            }
        });
        // Today is preselected, so a custom record can be saved without opening the picker.
        SimpleDateFormat f = new SimpleDateFormat(ConfigCommonUtils.getDataFormat(this));
        selectedDate = new Date();
        String str = f.format(selectedDate);
        dateText.setText(str);
        dateText.setTextColor(getResources().getColor(R.color.text_normal));

        remarkEdit.setText("");
        remarkEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                checkDataChanged(null, vaccineStatus);

                if (s.length() > MAX_VACC_DES) {
                    if (remarkEdit != null) {
                        String info = Utils.afterBeyondMaxText(remarkEdit.getSelectionStart(), MAX_VACC_DES, s.toString());
                        remarkEdit.setText(info);
                        remarkEdit.setSelection(info.length());
                    }
                    CommonUI.showTipInfo(VaccineCellActivity.this, R.string.str_comment_text_count_limit);
                }
            }
        });

    }

    /**
     * Builds the view of an existing record. The title is the name, plus a dose suffix when times
     * is positive. The date and status come from the record. A custom vaccine gets editable name
     * and remark fields; a catalogue vaccine gets its description, its type and the change-type
     * action. Close relatives get the checkboxes, the date arrow and delete; others get a
     * read-only status text.
     */
    private void setupDetailMode() {
        DWViewUtils.setViewVisible(singleLayout);
        DWViewUtils.setViewGone(multLayout);

        // Back goes through handleBack, which saves first when the form differs from the record.
        titleBar.setOnLeftItemClickListener(new TitleBarV1.OnLeftItemClickListener() {
            @Override
            public void onLeftItemClick(View item) {
                hideKeyboard(nameEdit);
                handleBack();
            }
        });
        StringBuilder builder = new StringBuilder();
        builder.append(vaccineItem.name);
        if (vaccineItem.times > 0) {
            builder.append(" ");
            builder.append(getResources().getString(R.string.str_vaccine_title_times_format, vaccineItem.times));
        }
        titleBar.setTitleText(builder.toString());

        // Without a stored date, close relatives see a prompt to pick one, while others see the
        // no-record text because they cannot open the picker.
        if (vaccineItem.vaccDate == null) {
            if (isCloseRelative) {
                dateText.setText(getResources().getString(R.string.str_return_choose));
                dateText.setTextColor(getResources().getColor(R.color.text_prompt_1));
            } else {
                dateText.setText(getResources().getString(R.string.str_record_add_null));
                dateText.setTextColor(getResources().getColor(R.color.text_desc));
            }
        } else {
            selectedDate = vaccineItem.vaccDate;
            SimpleDateFormat f = new SimpleDateFormat(ConfigCommonUtils.getDataFormat(this));
            String str = f.format(selectedDate);
            dateText.setText(str);
            dateText.setTextColor(getResources().getColor(R.color.text_normal));
        }
        if (vaccineStatus == CommonUI.VaccineStatus.VACCINE_STATE_COMPLETEED) {
            yesCheckBox.setChecked(true);
            noCheckBox.setChecked(false);
            stateText.setText(getResources().getString(R.string.str_vaccine_status_compelete));
        } else {
            yesCheckBox.setChecked(false);
            noCheckBox.setChecked(true);
            stateText.setText(getResources().getString(R.string.str_vaccine_status_uncompelete));
        }

        if (isCustomVaccine) {
            DWViewUtils.setViewGone(typeLayout);
            DWViewUtils.setViewGone(detailsLayout);
            DWViewUtils.setViewGone(changeTypeText);
            DWViewUtils.setViewVisible(input1Layout);
            DWViewUtils.setViewVisible(input2Layout);
            // The name is filled before the watcher is attached, so loading it does not run
            // checkDataChanged.
            DWViewUtils.setTextView(nameEdit, vaccineItem.name);
            nameEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    checkDataChanged(null, vaccineStatus);

                    if (s.length() > MAX_VACC_NAME) {
                        if (nameEdit != null) {
                            String info = Utils.afterBeyondMaxText(nameEdit.getSelectionStart(), MAX_VACC_NAME, s.toString());
                            nameEdit.setText(info);
                            nameEdit.setSelection(info.length());
                        }
                        CommonUI.showTipInfo(VaccineCellActivity.this, R.string.str_comment_text_count_limit);
                    }
                }
            });
            // Without close-relative rights the fields cannot take focus, so no typing is
            // possible; the remark focus is set again at the end of this method.
            if (!isCloseRelative) {
                nameEdit.setFocusable(false);
                remarkEdit.setFocusable(false);
            }
            // Read-only viewers see a placeholder for an empty remark, while close relatives keep
            // it empty so that they can type into it.
            String desc = vaccineItem.desc;
            if (TextUtils.isEmpty(desc) && !isCloseRelative) {
                desc = getResources().getString(R.string.str_vaccine_none);
            }
            DWViewUtils.setTextView(remarkEdit, desc);
            remarkEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    checkDataChanged(null, vaccineStatus);

                    if (s.length() > MAX_VACC_DES) {
                        if (remarkEdit != null) {
                            String info = Utils.afterBeyondMaxText(remarkEdit.getSelectionStart(), MAX_VACC_DES, s.toString());
                            remarkEdit.setText(info);
                            remarkEdit.setSelection(info.length());
                        }
                        CommonUI.showTipInfo(VaccineCellActivity.this, R.string.str_comment_text_count_limit);
                    }
                }
            });
            if (isCloseRelative) {
                DWViewUtils.setViewVisible(yesCheckBox);
                DWViewUtils.setViewVisible(noCheckBox);
                DWViewUtils.setViewVisible(dateArrow);
                DWViewUtils.setViewGone(stateText);
            } else {
                DWViewUtils.setViewGone(yesCheckBox);
                DWViewUtils.setViewGone(noCheckBox);
                DWViewUtils.setViewGone(dateArrow);
                DWViewUtils.setViewVisible(stateText);
            }

        } else {
            DWViewUtils.setViewVisible(detailsLayout);
            DWViewUtils.setViewGone(input2Layout);
            DWViewUtils.setViewGone(input1Layout);
            // Type 1 shows the attenuated label and type 2 the inactivated label; any other value
            // hides the whole type row.
            if (vaccineItem.inoculationType == 1) {
                DWViewUtils.setViewVisible(typeText);
                typeText.setText(getResources().getString(R.string.str_vaccine_attenuated));
            } else if (vaccineItem.inoculationType == 2) {
                DWViewUtils.setViewVisible(typeText);
                typeText.setText(getResources().getString(R.string.str_vaccine_inactivated));
            } else {
                DWViewUtils.setViewGone(typeLayout);
            }
            // This may make changeTypeText visible; for non-close relatives it is hidden again
            // below, because that step runs later.
            setupChangeTypeButton();

            // An empty description hides the details block that was just made visible.
            if (TextUtils.isEmpty(vaccineItem.desc)) {
                DWViewUtils.setViewGone(detailsLayout);
            } else {
                desText.setText(vaccineItem.desc);
            }
            if (isCloseRelative) {
                DWViewUtils.setViewVisible(yesCheckBox);
                DWViewUtils.setViewVisible(noCheckBox);
                DWViewUtils.setViewVisible(dateArrow);
                DWViewUtils.setViewGone(stateText);
            } else {
                DWViewUtils.setViewGone(yesCheckBox);
                DWViewUtils.setViewGone(noCheckBox);
                DWViewUtils.setViewGone(dateArrow);
                DWViewUtils.setViewGone(changeTypeText);
                DWViewUtils.setViewVisible(stateText);
            }
        }
        // This runs after both branches and decides the remark focus last, overriding any earlier
        // setting: only close relatives can edit it or delete the record.
        if (isCloseRelative) {
            DWViewUtils.setViewVisible(deleteText);
            deleteText.setOnClickListener(DWViewUtils.createInternalClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDeleteDialog();
                    logEvent("Click_Delete", null, null);
                }
            }));
            remarkEdit.setFocusable(true);
        } else {
            //Non-close relatives cannot delete the record
            DWViewUtils.setViewGone(deleteText);
            remarkEdit.setFocusable(false);
        }
    }

    /**
     * Shows the change-type action for changeType 1, 2 or 3, with a matching label and a view
     * event; any other value hides it. The click listener is set before the switch in every case,
     * and a click logs the matching event and opens showChangeTypeDialog.
     */
    private void setupChangeTypeButton() {
        if (vaccineItem == null) {
            DWViewUtils.setViewGone(changeTypeText);
            return;
        }
        // Captured as a final value, so clicks use the type read at setup even if the item changes
        // later.
        final int changeType = vaccineItem.changeType;
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HashMap<String, String> map = new HashMap<>();
                switch (changeType) {
                    case 1:
                        map.put("Type1", "Type");
                        map.put("Id1", "Button");
                        logEvent("Click", null, map);
                        break;
                    case 2:
                        map.put("Type1", "Type");
                        map.put("Id1", "1");
                        logEvent("Click", null, map);
                        break;
                    case 3:
                        map.put("Type1", "Type");
                        map.put("Id1", "0");
                        logEvent("Click", null, map);
                        break;
                    default:
                        DWViewUtils.setViewGone(changeTypeText);
                        break;
                }
                showChangeTypeDialog(changeType);
            }
        };
        changeTypeText.setOnClickListener(DWViewUtils.createInternalClickListener(clickListener));
        HashMap<String, String> map = new HashMap<>();
        switch (changeType) {
            case 1:
                DWViewUtils.setViewVisible(changeTypeText);
                map.put("Type1", "Type");
                map.put("Id1", "Button");
                logEvent("View", null, map);
                changeTypeText.setText(getResources().getString(R.string.str_vaccine_change_single));
                break;
            case 2:
                DWViewUtils.setViewVisible(changeTypeText);
                map.put("Type1", "Type");
                map.put("Id1", "1");
                logEvent("View", null, map);
                changeTypeText.setText(getResources().getString(R.string.str_vaccine_change_attenuate));
                break;
            case 3:
                DWViewUtils.setViewVisible(changeTypeText);
                map.put("Type1", "Type");
                map.put("Id1", "0");
                logEvent("View", null, map);
                changeTypeText.setText(getResources().getString(R.string.str_vaccine_change_inactivation));
                break;
            default:
                DWViewUtils.setViewGone(changeTypeText);
                break;
        }
    }

    /**
     * Opens the confirm dialog only when the item has popup text; otherwise a click does nothing.
     * On confirm it sends one detail with the current status, vaccId and date through
     * changeVaccineType. The result arrives on the change topic and goes through onChangeMessage.
     */
    private void showChangeTypeDialog(final int changeType) {
        if (vaccineItem == null) {
            return;
        }
        String message = vaccineItem.popupContent;
        if (TextUtils.isEmpty(message)) {
            return;
        }
        DWDialog.showCommonDialog(this,
                getResources().getString(R.string.str_prompt),
                message,
                R.layout.bt_custom_hdialog,
                true,
                getResources().getString(R.string.str_confirm),
                getResources().getString(R.string.str_cancel),
                new DWDialog.OnDlgClickListener() {
                    @Override
                    public void onPositiveClick() {
                        VaccineDetail detail = new VaccineDetail();
                        List<VaccineDetail> list = new ArrayList<>();
                        detail.setStatus(vaccineStatus);
                        detail.setVaccId(vaccineItem.vaccId);
                        detail.setVaccDate(selectedDate);
                        // -1 marks a record with no stored item, and in that case the item id is
                        // left unset.
                        if (vaccineItem.itemId != -1L) {
                            detail.setItemId(vaccineItem.itemId);
                        }
                        list.add(detail);

                        showWaitDialog();

                        BTEngine.singleton().getVaccineMgr().changeVaccineType(vaccineItem.bid, list);

                        HashMap<String, String> map = new HashMap<>();
                        switch (changeType) {
                            case 1:
                                map.put("Type1", "Type");
                                map.put("Id1", "Toast");
                                logEvent("Click", null, map);
                                break;
                            case 2:
                                map.put("Type1", "Button");
                                map.put("Id1", "Sure");
                                map.put("Type2", "Type");
                                map.put("Id2", "1");
                                logEvent("Click", null, map);
                                break;
                            case 3:
                                map.put("Type1", "Button");
                                map.put("Id1", "Sure");
                                map.put("Type2", "Type");
                                map.put("Id2", "0");
                                logEvent("Click", null, map);
                                break;
                            default:
                                DWViewUtils.setViewGone(changeTypeText);
                                break;
                        }
                    }

                    @Override
                    public void onNegativeClick() {

                    }
                });
    }

    /**
     * The picker's lower bound is the baby's birthday in milliseconds, or 0 when unknown. The null
     * check keeps it to one instance per screen.
     */
    private void initDatePicker() {
        if (datePickerDialog == null) {
            BabyData babyData = BabyDataMgr.getInstance().getBaby(babyId);
            long minTime = 0;

            if (babyData != null && babyData.getBirthday() != null) {
                minTime = babyData.getBirthday().getTime();
            }
            datePickerDialog = new BTDatePickerDialog(VaccineCellActivity.this, true, minTime, 0);
        }
    }

    /**
     * Presets the picker to selectedDate, or to today when none is set, and replaces the result
     * listener on each show. Calendar months are zero-based, so 1 is added: 5 March becomes
     * setDate(year, 3, 5). A picked date keeps the current time of day from Calendar.getInstance.
     * isSameDay ignores the time, so only a different day counts as a change.
     */
    private void showDatePicker() {
        if (datePickerDialog != null) {
            hideKeyboard(nameEdit);
            Calendar calendar = Calendar.getInstance();
            if (selectedDate != null) {
                calendar.setTime(selectedDate);
            } else {
                Date currentDate = new Date();
                calendar.setTime(currentDate);
            }
            datePickerDialog.setDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));
            datePickerDialog.setOnBTDateSetListener(new BTDatePickerDialog.OnBTDateSetListener() {
                @Override
                public void onBTDateSet(int year, int month, int date) {
                    Calendar calendar = Calendar.getInstance();
                    calendar.set(year, month, date);
                    Date newDate = calendar.getTime();
                    selectedDate = newDate;
                    SimpleDateFormat f = new SimpleDateFormat(ConfigCommonUtils.getDataFormat(VaccineCellActivity.this));
                    dateText.setText(f.format(selectedDate));
                    dateText.setTextColor(getColorValue(R.color.text_normal));
                    // The new date is passed explicitly; the status check then uses the current
                    // vaccineStatus.
                    checkDataChanged(newDate, vaccineStatus);
                    BTNotificationDialog.showDialogWhenNotificationOff(VaccineCellActivity.this,
                            getResources().getString(R.string.open_notification_in_vaccine_page),
                            getPageNameWithId(), 7);
                }
            });
            datePickerDialog.show();
        }
    }


    @Override
    public void onPause() {
        super.onPause();
        isPaused = true;
    }

    @Override
    public void onResume() {
        super.onResume();

        isPaused = false;
    }

    /**
     * Asks for confirmation before deleting. Only the positive button calls deleteVaccine.
     */
    private void showDeleteDialog() {
        BTDialog.showCommonDialog(this,
                R.string.str_prompt,
                R.string.str_vaccine_delete_prompt, R.layout.bt_custom_hdialog, true, R.string.str_ok, R.string.str_cancel, new DWDialog.OnDlgClickListener() {
                    @Override
                    public void onPositiveClick() {
                        deleteVaccine();
                    }

                    @Override
                    public void onNegativeClick() {

                    }
                });
    }

    /**
     * Maps the update, add, remove and change topics to their handlers. Each handler refreshes the
     * parent home data and then runs handleSaveResult.
     */
    @Override
    public void onRegisterMessageReceiver() {
        registerMessageReceiver("/vaccine/baby/item/update/v2", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                onUpdateMessage(msg);
            }
        });
        registerMessageReceiver("/vaccine/baby/item/add/v2", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                onAddMessage(msg);
            }
        });
        registerMessageReceiver("/vaccine/baby/item/remove/v2", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                onRemoveMessage(msg);
            }
        });

        registerMessageReceiver("/vaccine/baby/item/change", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                onChangeMessage(msg);
            }
        });
    }

    /**
     * Handles the result of an add, update, change or remove request.
     */
    private void handleSaveResult(Message msg) {
        // Closes the wait dialog opened by saveVaccine, deleteVaccine or the change-type confirm.
        hideWaitDialog();
        if (isMessageOK(msg)) {
            // The result is set before finish so that the caller receives RESULT_OK.
            setResult(RESULT_OK);
            finish();
            // finish does not stop execution, so the list refresh is still requested after it.
            BTEngine.singleton().getVaccineMgr().sendRefreshVaccineListAction(babyId);
        } else {
            if (!isPaused) {
                // msg.arg1 carries the error passed to CommonUI.showError.
                CommonUI.showError(VaccineCellActivity.this, msg.arg1);
            }
        }
    }

    private void onChangeMessage(Message msg) {
        BTEngine.singleton().getVaccineMgr().sendRefreshParentHomeAction(babyId, 0, true);
        handleSaveResult(msg);
    }

    private void onUpdateMessage(Message msg) {
        BTEngine.singleton().getVaccineMgr().sendRefreshParentHomeAction(babyId, 0, true);
        handleSaveResult(msg);
    }

    private void onAddMessage(Message msg) {
        BTEngine.singleton().getVaccineMgr().sendRefreshParentHomeAction(babyId, 0, true);
        handleSaveResult(msg);
    }

    private void onRemoveMessage(Message msg) {
        // Removal passes the removed item's id and false, where the other three handlers pass 0
        // and true.
        BTEngine.singleton().getVaccineMgr().sendRefreshParentHomeAction(babyId, vaccineItem.itemId, false);
        handleSaveResult(msg);
    }

    /**
     * Drops the keyboard helper and releases the date picker along with the screen.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (softKeyHelper != null) {
            softKeyHelper = null;
        }
        releaseDatePicker();
    }

    private void releaseDatePicker() {
        if (datePickerDialog != null) {
            datePickerDialog.destory();
        }
    }

    /**
     * A back key release goes through handleBack, so pending changes are saved before leaving;
     * super is not called.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            handleBack();
        }
        return false;
    }

    /**
     * With changes, it saves and stays open until the result message finishes the screen. If
     * validation fails or the request errors, the screen remains.
     */
    private void handleBack() {
        if (hasChanges) {
            saveVaccine();
        } else {
            finish();
        }
    }

    /**
     * Compares only the year, month and day in the default calendar. If either argument is null,
     * it returns false. For example, 10:00 and 23:59 on the same day give true.
     */
    private boolean isSameDay(Date a, Date b) {
        if (a != null && b != null) {
            Calendar ca = Calendar.getInstance();
            ca.setTime(a);

            Calendar cb = Calendar.getInstance();
            cb.setTime(b);
            if (ca.get(Calendar.YEAR) == cb.get(Calendar.YEAR)
                    && ca.get(Calendar.MONTH) == cb.get(Calendar.MONTH) && ca.get(Calendar.DAY_OF_MONTH) == cb.get(Calendar.DAY_OF_MONTH)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Records in hasChanges whether the form differs from vaccineItem, stopping at the first
     * difference, and returns the same value. Without vaccineItem (custom add) it is always false.
     * A null newDate falls back to selectedDate; the date test is skipped only when both are null.
     * An empty name or remark never counts as a change, so
     * clearing a field alone does not make back save.
     */
    private boolean checkDataChanged(Date newDate, int newStatus) {
        boolean changed = false;
        // The clicks and text watchers pass null, so the date already chosen is still checked on
        // every call.
        if (newDate == null) {
            newDate = selectedDate;
        }
        if (vaccineItem != null) {
            if (newDate != null) {

                // Any date counts as a change when the record has none stored.
                if (vaccineItem.vaccDate == null || !isSameDay(newDate, vaccineItem.vaccDate)) {
                    changed = true;
                }
            }
            // This compares with the item's stored status, not the value mapped in onCreate. A
            // record stored as none or cancel therefore differs from the uncompleted status shown.
            if (!changed && vaccineItem.status != newStatus) {
                changed = true;
            }
            if (!changed) {
                String name = null;
                if (nameEdit != null) {
                    name = nameEdit.getText().toString().trim();
                }
                if (!TextUtils.isEmpty(name) && !name.equals(vaccineItem.name)) {
                    changed = true;
                }
            }
            if (!changed) {
                String remark = null;
                if (remarkEdit != null) {
                    remark = remarkEdit.getText().toString().trim();
                }
                // With no stored description, any non-empty remark counts as a change. With one
                // stored, a blank remark does not: stored "a" and remark "" give no change.
                if (TextUtils.isEmpty(vaccineItem.desc)) {
                    if (!TextUtils.isEmpty(remark)) {
                        changed = true;
                    }
                } else {
                    if (!TextUtils.isEmpty(remark) && !remark.equals(vaccineItem.desc)) {
                        changed = true;
                    }
                }
            }
        }
        hasChanges = changed;
        return changed;
    }

    /**
     * Builds the request list and sends it. Custom add validates and adds a record with no vaccId
     * plus the name and remark. Add mode sends one detail for a single vaccine, or one for each
     * selected option. A detail record with itemId -1 is added; any other record is updated. A
     * custom vaccine update uses the edited text, while a catalogue one uses the item's own name
     * and description.
     */
    private void saveVaccine() {
        List<VaccineDetail> list = new ArrayList<>();
        if (isCustomAdd) {
            String name = nameEdit.getText().toString().trim();
            String remark = remarkEdit.getText().toString().trim();
            if (validateInput(name, remark)) {
                return;
            }
            VaccineDetail detail = new VaccineDetail();
            detail.setStatus(vaccineStatus);
            detail.setVaccDate(selectedDate);
            // Custom records carry no vaccId; they are identified by their name.
            detail.setVaccId(null);
            detail.setName(name);
            detail.setDesc(remark);
            list.add(detail);
            BTEngine.singleton().getVaccineMgr().addVaccinesByBid(babyId, list);
        } else {
            if (isAdd) {
                if (ArrayUtils.isEmpty(vaccineItem.optionList)) {
                    VaccineDetail detail = new VaccineDetail();
                    detail.setStatus(vaccineStatus);
                    detail.setVaccId(vaccineItem.vaccId);
                    detail.setVaccDate(selectedDate);
                    list.add(detail);
                } else {
                    if (ArrayUtils.isNotEmpty(optionViews)) {
                        for (VaccineCellListItemView optionView : optionViews) {
                            if (optionView != null) {
                                VaccineOptionItem optionItem = optionView.getOptionItem();
                                if (optionItem != null) {
                                    if (!optionItem.selected) {
                                        continue;
                                    }
                                    VaccineDetail detail = new VaccineDetail();
                                    detail.setVaccId(optionItem.vaccId);
                                    // Option details carry only the vaccId, with no status or
                                    // date.
                                    list.add(detail);
                                }
                            }
                        }
                    }
                    // Nothing selected means nothing to send, so the user gets a tip and no
                    // request is made.
                    if (list.isEmpty()) {
                        CommonUI.showTipInfo(this, R.string.str_vaccine_option_empty);
                        return;
                    }
                }
                BTEngine.singleton().getVaccineMgr().addVaccinesByBid(babyId, list);
            } else {
                // -1 means the record is not stored yet, so it is added rather than updated.
                if (vaccineItem.itemId == -1L) {
                    VaccineDetail detail = new VaccineDetail();
                    detail.setStatus(vaccineStatus);
                    detail.setVaccId(vaccineItem.vaccId);
                    detail.setVaccDate(selectedDate);
                    list.add(detail);
                    BTEngine.singleton().getVaccineMgr().addVaccinesByBid(babyId, list);
                } else {
                    VaccineDetail detail;
                    if (isCustomVaccine) {
                        String name = nameEdit.getText().toString().trim();
                        String remark = remarkEdit.getText().toString().trim();
                        if (validateInput(name, remark)) {
                            return;
                        }
                        detail = new VaccineDetail();
                        detail.setVaccId(null);
                        detail.setName(name);
                        detail.setDesc(remark);
                    } else {
                        detail = new VaccineDetail();
                        detail.setVaccId(vaccineItem.vaccId);
                        detail.setName(vaccineItem.name);
                        detail.setDesc(vaccineItem.desc);
                    }
                    if (vaccineItem.itemId != -1L) {
                        detail.setItemId(vaccineItem.itemId);
                    }
                    detail.setStatus(vaccineStatus);
                    detail.setVaccDate(selectedDate);
                    list.add(detail);
                    BTEngine.singleton().getVaccineMgr().updateVaccinesByBid(babyId, list);
                }
            }
        }

        // This is reached only after a request was sent, because every early return above skips
        // it; the result message hides it again.
        showWaitDialog();
    }

    /**
     * Returns true when the input is invalid, after showing the matching tip. The name is required
     * and may be at most MAX_VACC_NAME characters; the remark is optional and may be at most
     * MAX_VACC_DES. For example, a 31-character name shows the too-long tip and returns true.
     */
    private boolean validateInput(String name, String des) {
        if (TextUtils.isEmpty(name)) {
            CommonUI.showTipInfo(VaccineCellActivity.this, R.string.err_vaccine_custom_name);
            return true;
        } else if (name.length() > MAX_VACC_NAME) {
            CommonUI.showTipInfo(VaccineCellActivity.this, R.string.err_vaccine_custom_name_too_long);
            return true;
        }
        if (!TextUtils.isEmpty(des) && des.length() > MAX_VACC_DES) {
            CommonUI.showTipInfo(VaccineCellActivity.this, R.string.err_vaccine_custom_des_too_long);
            return true;
        }
        return false;
    }

    private void deleteVaccine() {
        // This uses the item's own bid rather than babyId. The answer arrives on the remove topic.
        BTEngine.singleton().getVaccineMgr().removeVaccineByBid(vaccineItem.bid, vaccineItem.vaccId, vaccineItem.itemId);
        showWaitDialog();
    }

    private int getColorValue(int id) {
        return getResources().getColor(id);
    }


    private void hideKeyboard(EditText keyboard) {
        KeyBoardUtils.hideSoftKeyBoard(this, keyboard);
    }

    /**
     * On a press, this hides the keyboard for any view other than the two edit fields. It returns
     * false so that the touch still reaches the view's own handling.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            int viewId = v.getId();
            if (viewId != R.id.et_vaccine_name && viewId != R.id.et_vaccine_remark) {
                hideKeyboard(nameEdit);
            }
        }
        return false;
    }

    /**
     * Every event is logged under this page's name with its id.
     */
    private void logEvent(String eventName, String pageIdName, HashMap<String, String> paramMap) {
        AliAnalytics.logTimeLineV3(getPageNameWithId(), eventName, pageIdName, paramMap);
    }

    @Override
    public String getPageName() {
        // Both add mode and detail mode report the detail page name; only custom add reports its
        // own.
        return isCustomAdd ? "Qbb_Vaccin_Add" : "Qbb_Vaccin_Detail";
    }
}
