/*
 * A screen for creating a pregnancy-stage baby. The user sets a due date, either with a date
 * picker or from the result of CalDueDateActivity, and picks mom or dad as their role. The right
 * title-bar button sends a createBaby request through the baby manager and shows a cancelable wait
 * dialog. A "/baby/new" message whose requestId matches createRequestId ends the flow: on success
 * it saves any last-menstrual time, flags the pregnancy overlay and returns the new bid to the
 * caller. The fields edcTime and lastMenstrualTime hold -100 until a value is chosen.
 */
package com.dw.btime.bpgnt;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.dw.baby.dto.BabyData;
import com.dw.btime.CalDueDateActivity;
import com.dw.btime.R;
import com.dw.btime.base_library.base.life.LifeApplication;
import com.dw.btime.base_library.dialog.BTWaittingDialog;
import com.dw.btime.base_library.utils.DWStatusBarUtils;
import com.dw.btime.base_library.view.TitleBarV1;
import com.dw.btime.common.config.ParentExInfo;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.config.dialog.BTDatePickerDialog;
import com.dw.btime.config.life.BTListBaseActivity;
import com.dw.btime.config.life.BaseActivity;
import com.dw.btime.config.utils.ConfigCommonUtils;
import com.dw.btime.config.utils.ConfigDateUtils;
import com.dw.btime.dto.baby.NewBabyRes;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.parent.utils.IdeaViewUtils;
import com.dw.btime.pregnant.PregnantSp;
import com.dw.btime.relationship.RelationShipUtils;
import com.dw.core.utils.BTMessageLooper;
import com.dw.core.utils.TimeUtils;
import com.dw.router.QbbRouter;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class PgntBabyCreateActivity extends BTListBaseActivity {
    /**
     * Starts at -100, the "no due date chosen" sentinel that the Next button checks; otherwise
     * midnight millis of the chosen day.
     */
    private long edcTime = -100;                  //选择的预产期
    /**
     * Matched against the requestId in "/baby/new" messages; set to 0 when the user cancels, so
     * the canceled request's reply no longer matches.
     */
    private int createRequestId;                  //网络请求ID
    /**
     * Stays 0 until a successful response carries a BID; it is passed to CalDueDateActivity and
     * returned as the "bid" extra.
     */
    private long babyId = 0;                      //胎宝贝ID
    private SimpleDateFormat dateFormat;
    private TextView tvBirth;                     //预产期“点击选择”
    private TextView tvBirthDesc;                 //预产期描述

    private TitleBarV1 titleBar;
    private CheckBox momCheckBox;              //选择妈妈
    private CheckBox dadCheckBox;              //选择爸爸
    private View calDueDateView;
    /**
     * Same -100 sentinel as edcTime; only values above 0 are saved or logged after creation.
     */
    private long lastMenstrualTime = -100;

    private BTDatePickerDialog datePickerDialog;                //选择日期控件
    private String relationTitle;               //角色名称
    private int relationshipId = -1;           //角色ID
    /**
     * Set when the wait dialog is canceled, so the delayed success handler returns without
     * finishing; reset on each new submit.
     */
    private boolean canceled;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarFlag(Color.BLACK);
        dateFormat = new SimpleDateFormat(getResources().getString(R.string.data_format_3),
                Locale.getDefault());
        init();
    }

    @Override
    public void onResume() {
        super.onResume();
        AliAnalytics.logTimeLineV3(getPageNameWithId(), "pageView", null, null);
    }

    @Override
    public String getPageName() {
        return "Qbb_PregBaby_Info";
    }

    /**
     * Keeps the two role boxes exclusive: both are first cleared and enabled, then the box that
     * became checked is re-checked and disabled, so a tap can't uncheck the current role. Mom maps
     * to code 0 and dad to code 1 for the title and relationship id.
     */
    private CompoundButton.OnCheckedChangeListener relationCheckedListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            momCheckBox.setChecked(false);
            momCheckBox.setEnabled(true);
            dadCheckBox.setChecked(false);
            dadCheckBox.setEnabled(true);
            if (isChecked) {
                if (buttonView.getId() == R.id.cb_relative_mom) {
                    momCheckBox.setChecked(true);
                    momCheckBox.setEnabled(false);
                    relationTitle = RelationShipUtils.getTitleByRsCode(0);
                    relationshipId = RelationShipUtils.getRelationshipIdByCode(0);
                } else if (buttonView.getId() == R.id.cb_relative_dad) {
                    dadCheckBox.setChecked(true);
                    dadCheckBox.setEnabled(false);
                    relationTitle = RelationShipUtils.getTitleByRsCode(1);
                    relationshipId = RelationShipUtils.getRelationshipIdByCode(1);
                }
            }
        }
    };
    /**
     * Builds the views and wires every listener; mom is preselected and locked as the starting
     * role, and the date picker is created once here.
     */
    public void init() {
        //使状态栏完全透明
        DWStatusBarUtils.setSystemUiFullScreenForNormal(this);
        setContentView(R.layout.create_pgnt_baby);
        titleBar = (TitleBarV1)findViewById(R.id.title_bar);
        titleBar.setTitleText(R.string.str_title_bar_title_babyinfo);
        mProgress = findViewById(R.id.progress);
        mEmpty = findViewById(R.id.empty);
        calDueDateView = findViewById(R.id.tv_cal_pgnt);
        tvBirth = (TextView) findViewById(R.id.tv_birth);
        tvBirthDesc = (TextView) findViewById(R.id.tv_birth_des);
        momCheckBox = (CheckBox)findViewById(R.id.cb_relative_mom);
        dadCheckBox = (CheckBox)findViewById(R.id.cb_relative_dad);
        DWStatusBarUtils.setDefaultStatusBarColor(this);
        titleBar.setOnLeftItemClickListener(new TitleBarV1.OnLeftItemClickListener() {
            @Override
            public void onLeftItemClick(View v) {
                finish();
            }
        });

        titleBar.setOnRightItemClickListener(new TitleBarV1.OnRightItemClickListener() {
            @Override
            public void onRightItemClick(View v) {
                // Creation is blocked until a due date exists, either from the picker or from the
                // due-date calculator.
                if(edcTime==-100){
                    ConfigCommonUtils.showFastTipInfo(PgntBabyCreateActivity.this,
                            R.string.str_pgnt_create_baby_no_edctime_tip);
                    return;
                }
                AliAnalytics.logTimeLineV3(PgntBabyCreateActivity.this.getPageNameWithId(), "Next", null, null);
                // Cleared before the request so a cancel from an earlier attempt doesn't suppress
                // this one's result.
                canceled = false;
                showWaitDialog();
                createPgntBaby();
            }
        });
        IdeaViewUtils.setViewVisible(titleBar.getBtLine());
        tvBirth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePickerDialog();
            }
        });
        tvBirthDesc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePickerDialog();
            }
        });
        calDueDateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes the current due date, last menstrual time and baby id so the calculator
                // can start from them; its answer comes back in onActivityResult.
                Intent intent = CalDueDateActivity.makeIntent(PgntBabyCreateActivity.this,
                        edcTime, lastMenstrualTime, babyId);
                startActivityForResult(intent, ParentExInfo.REUQEST_CODE_TO_CAL_DUE_DATE);
            }
        });
        momCheckBox.setOnCheckedChangeListener(relationCheckedListener);
        dadCheckBox.setOnCheckedChangeListener(relationCheckedListener);
        // Mom is checked and disabled here, so mom is the default role.
        momCheckBox.setChecked(true);
        momCheckBox.setEnabled(false);
        initDatePickerDialog();
    }
    /**
     * The picker's range starts at today's midnight and ends 24105600000 ms (279 days) later; it
     * is only built when none exists yet.
     */
    private void initDatePickerDialog() {
        if (datePickerDialog == null) {
            long currentTime = ConfigDateUtils.getCustomTimeInMillis(new Date(), 0, 0, 0, 0);
            datePickerDialog = new BTDatePickerDialog(this, true,
                    currentTime,
                    currentTime + 24105600000L);
        }
    }
    /**
     * 点击"预产期"后  弹出日期控件 并设置日期
     */
    private void showDatePickerDialog(){
        // The picker opens on the chosen due date, or on today if edcTime is still the sentinel; a
        // fresh set listener replaces the old one on each open.
        if (datePickerDialog != null) {
            Calendar c = Calendar.getInstance();
            if (edcTime != -100) {
                c.setTimeInMillis(edcTime);
            } else {
                c.setTime(new Date());
            }
            datePickerDialog.setDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH));
            datePickerDialog.setOnBTDateSetListener(new BTDatePickerDialog.OnBTDateSetListener() {
                @Override
                public void onBTDateSet(int year, int month, int day) {
                    String dateStr;
                    long millisTime;
                    if (tvBirth != null) {
                        Calendar c = Calendar.getInstance();
                        // The chosen day is normalized to midnight so edcTime compares and formats
                        // as a pure date.
                        c.set(year, month, day);
                        c.set(Calendar.HOUR_OF_DAY, 0);
                        c.set(Calendar.SECOND, 0);
                        c.set(Calendar.MINUTE, 0);
                        c.set(Calendar.MILLISECOND, 0);
                        Date edcDate = c.getTime();
                        millisTime = edcDate.getTime();
                        dateStr = dateFormat.format(edcDate);
                        // A last-menstrual time from the calculator belongs to the old due date,
                        // so it is dropped when the day changes and can't be saved against a
                        // different due date.
                        if (!TimeUtils.isTheSameDay(millisTime, edcTime)) {
                            lastMenstrualTime = -100;
                        }
                        edcTime = millisTime;
                        tvBirth.setText(dateStr);
                        IdeaViewUtils.setViewVisible(tvBirthDesc);
                        // The description shows two lines: the pregnancy week or day text, then
                        // the days until the due date.
                        tvBirthDesc.setText(getPregnancyWeekText(edcDate) + "\n" + getDueDayText(edcDate));
                    }
                }
            });
            datePickerDialog.show();
        }
    }
    /**
     * 保存胎宝贝信息
     */
    private void createPgntBaby(){
        // Birthday is set to the due date too, with gender "n" and nickname from a fixed string
        // resource.
        BabyData babyData=new BabyData();
        babyData.setEdcTime(new Date(edcTime));
        babyData.setBirthday(new Date(edcTime));
        babyData.setRelationship(relationshipId);
        babyData.setGender("n");
        babyData.setRight(1);
        String nickName = getResources().getString(R.string.str_pgnt_baby);
        babyData.setNickName(nickName);
        // Falls back to the mom title when no role title was recorded.
        if(TextUtils.isEmpty(relationTitle)){
            relationTitle=getResources().getString(R.string.str_mom);
        }
        // The returned id is kept so the matching "/baby/new" reply can be found.
        createRequestId=BTEngine.singleton().getBabyMgr().createBaby(babyData,relationTitle);
    }

    /**
     * Returns the created baby's id to the caller as "bid" with RESULT_OK.
     */
    private void finishWithBabyId(){
        Intent intent = new Intent();
        intent.putExtra("bid", babyId);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        releaseDatePicker();
    }

    /**
     * Frees the picker when the activity is destroyed.
     */
    private void releaseDatePicker() {
        if (datePickerDialog != null) {
            datePickerDialog.destory();
        }
    }
    @Override
    public void showWaitDialog() {
        // Canceling hides the dialog, marks the flow canceled and cancels the pending request in
        // the baby manager.
        setOnBTWaittingDialogCancelListener(new BTWaittingDialog.OnBTCancelListener() {
            @Override
            public void onCancel() {
                hideWaitDialog();
                //取消保存宝宝网络请求
                canceled=true;
                BTEngine.singleton().getBabyMgr().cancelRequest(createRequestId);
                createRequestId=0;
            }
        });
        // The false argument is passed to the shared wait-dialog helper.
        showBTWaittingDialog(false);
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        registerMessageReceiver("/baby/new", new BTMessageLooper.OnMessageListener() {
                    @Override
                    public void onMessage(final Message message) {
                        Bundle bn = message.getData();
                        int requestId = bn.getInt("requestId", 0);
                        // Replies to other requests are ignored.
                        if (requestId == createRequestId) {
                            if (BaseActivity.isMessageOK(message)) {
                                // On success a parenting-type refresh is asked for at once, before
                                // the 450 ms delay below.
                                BTEngine.singleton().getParentAstMgr().requestParentingNewParentTypeDelay400ms();
                            }
                            // The UI work runs 450 ms later on the application handler; the
                            // canceled flag is checked then, so a cancel during that window still
                            // stops the finish.
                            LifeApplication.mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    hideWaitDialog();
                                    //取消保存宝宝网络请求
                                    if (canceled) {
                                        return;
                                    }
                                    if (BaseActivity.isMessageOK(message)) {
                                        NewBabyRes res = (NewBabyRes) message.obj;
                                        if (res != null) {
                                            // A null BID leaves babyId at its previous value,
                                            // which is 0 unless set before.
                                            if (res.getBID() != null) {
                                                babyId = res.getBID();
                                            }
                                            // Only a real menstrual time is stored under the new
                                            // baby id; the -100 sentinel is skipped.
                                            if (lastMenstrualTime > 0) {
                                                BTEngine.singleton().getSpMgr()
                                                        .setPgntLastMenstrualTime(babyId, lastMenstrualTime);
                                            }
                                            PregnantSp.getInstance().setCreatePregnancyBabyOverlay(true);
                                            // The finish only happens when the response object is
                                            // present, but the list refresh and analytics below
                                            // run on any OK message.
                                            finishWithBabyId();
                                        }
                                        // Asks the provider at this route to refresh the baby and
                                        // class lists.
                                        QbbRouter.with().build("qbb6url://app/provider/bt")
                                                .forProvider().callMethod(null,
                                                "refreshBabyAndLitClassList",
                                                Void.class);
                                        Map<String, String> map = new HashMap<>();
                                        map.put("bid", String.valueOf(babyId));
                                        // PeriodRecord is logged only when a last menstrual time
                                        // exists, alongside the bid.
                                        if (lastMenstrualTime > 0) {
                                            map.put("PeriodRecord", String.valueOf(lastMenstrualTime));
                                        }
                                        AliAnalytics.logLitClassV3("Cal_DueDate" +
                                                "##" + mPageId, "PeriodRecord",
                                                null, map);
                                    } else if(BaseActivity.isMessageError(message)) {
                                        // A failed reply shows the error and leaves the screen
                                        // open so the user can retry.
                                        ConfigCommonUtils.showError(PgntBabyCreateActivity.this, message);
                                    }
                                }
                            }, 450);
                        }
                    }
                }
        );
    }
    /**
     * Set on back key-down so that key-up only finishes when the press began in this activity.
     */
    private boolean backKeyPressed = false;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back key-down is consumed here; the finish waits for key-up.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            backKeyPressed = true;
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // A back key-up with no matching down on this screen is passed on to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK && backKeyPressed) {
            backKeyPressed = false;
            finish();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
     public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Canceled or failed results leave all state as it was.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == ParentExInfo.REUQEST_CODE_TO_CAL_DUE_DATE &&
                data != null) {
            // A due date of 0 or less, or a missing extra, keeps the current edcTime and text.
            long due = data.getLongExtra("due_date", 0);
            if (due > 0 && tvBirth != null) {
                Date edcDate = new Date(due);
                String dateStr = dateFormat.format(edcDate);
                edcTime = due;
                tvBirth.setText(dateStr);
                IdeaViewUtils.setViewVisible(tvBirthDesc);
                tvBirthDesc.setText(getPregnancyWeekText(edcDate) + "\n" + getDueDayText(edcDate));
            }
            // The menstrual time is updated on its own, even if no new due date came back.
            long menstrualTime = data.getLongExtra("last_menstrual", 0);
            if (menstrualTime > 0) {
                lastMenstrualTime = menstrualTime;
            }
        }
    }

    /**
     * 计算孕周的天数
     */
    private String getPregnancyWeekText(Date dueDate){
        long day = ConfigDateUtils.getCustomTimeInMillis(dueDate, 0, 0, 0, 0);
        long today = ConfigDateUtils.getCustomTimeInMillis(new Date(), 0, 0, 0, 0);
        // Both ends are midnight, so the division gives whole days; past due dates give negative
        // values and more than 280 days passed.
        int remainingDays = (int) ((day - today) / 1000 / 60 / 60 / 24);
        int totalDays = 40 * 7;
        int daysPass = totalDays - remainingDays;
        int week = daysPass / 7;
        int day2 = daysPass % 7;
        // Week text is used from the first full week on; before that, the remaining days are
        // shown.
        if(week>0){
            return getResources().getString(R.string.str_baby_due_time_type_1, week);
        }else{
            return getResources().getString(R.string.str_baby_due_time_type_4, day2);
        }
    }

    /**
     * 计算距离预产期的天数
     */
    private String getDueDayText(Date dueDate){
        long day = ConfigDateUtils.getCustomTimeInMillis(dueDate, 0, 0, 0, 0);
        long today = ConfigDateUtils.getCustomTimeInMillis(new Date(), 0, 0, 0, 0);
        int restDay = (int) ((day - today) / 1000 / 60 / 60 / 24);
        String dueDayText;
        if (restDay < 0) {
            Resources resources = getResources();
            // The count is negated so the plural resource gets a positive number.
            dueDayText = getResources().getString(R.string.str_pgnt_after_preg) +
                    resources.getQuantityString(R.plurals.str_pgnt_format3, -restDay, -restDay);
        } else {
            dueDayText = getResources().getQuantityString(R.plurals.str_pgnt_baby_due_time, restDay, restDay);
        }
        return dueDayText;
    }
}
