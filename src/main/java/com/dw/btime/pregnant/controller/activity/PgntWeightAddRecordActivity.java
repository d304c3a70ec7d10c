/*
 * Lets the user add or edit a pregnancy weight record for one baby, in one of two modes: an
 * ordinary record of current weight on a chosen date (type 0), or a pre-pregnancy record of height
 * and weight (type 1, the BMI mode). initIntent fixes the mode and preloads values, and
 * initViewsV1 with updateLayoutForMode arranges and fills the fields. submitRecord validates the
 * input into the gram and tenth-unit fields before sending a request through PregnantMgr. Replies
 * arrive on three message channels; each reply is matched against mRequestId or mRequestDel, and a
 * success closes the screen with a result intent. Adding in BMI mode is a two-step chain: the type
 * 1 record is sent first, and once it succeeds an ordinary type 0 record with the current weight
 * and date follows.
 */
package com.dw.btime.pregnant.controller.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.dw.baby.dto.BabyData;
import com.dw.baby.utils.BabyDataUtils;
import com.dw.btime.base_library.dialog.DWDialog;
import com.dw.btime.base_library.view.MonitorEditText;
import com.dw.btime.base_library.view.TitleBarV1;
import com.dw.btime.config.dialog.BTDatePickerDialog;
import com.dw.btime.config.life.BaseActivity;
import com.dw.btime.config.utils.ConfigCommonUtils;
import com.dw.btime.config.utils.ConfigDateUtils;
import com.dw.btime.config.utils.ConfigUtils;
import com.dw.btime.dto.pregnant.PregnantWeight;
import com.dw.btime.dto.pregnant.PregnantWeightRes;
import com.dw.btime.parent.R;
import com.dw.btime.parent.utils.IdeaViewUtils;
import com.dw.btime.parent.utils.ParentUtils;
import com.dw.btime.pregnant.PregnantMgr;
import com.dw.core.utils.BTMessageLooper;
import com.dw.core.utils.KeyBoardUtils;
import com.dw.router.QbbRouter;
import com.dw.uc.mgr.UserDataMgr;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class PgntWeightAddRecordActivity extends BaseActivity {

    /**
     * Id of the pending add or update request, shared by the add and update channels; replies
     * carrying any other requestId are ignored, and a matching reply resets it to 0.
     */
    private int mRequestId = 0;
    /**
     * Id of the pending delete request, checked only by the status update channel.
     */
    private int mRequestDel = 0;
    private long mBid;
    /**
     * Server id of the record being edited, 0 when adding; sent with updates and with the delete
     * status change.
     */
    private long mWid;
    //体重（单位：克）
    private int mWeight;
    /**
     * Pre-pregnancy height in tenths of the typed unit, e.g. "165.3" is stored as 1653;
     * checkHeight accepts 500 to 3000.
     */
    private int mHeight;
    /**
     * Pre-pregnancy weight in grams, on the same scale as mWeight; a type 1 record carries it in
     * its weight field.
     */
    private int mPreWeight;
    /**
     * Date of an ordinary record; it is never null once initIntent finishes, and a picked date
     * keeps the current clock time on the chosen day.
     */
    private Date mRecordTime;
    private BabyData mBaby;

    /**
     * True for type 1 (pre-pregnancy height and weight) records; in edit mode it comes from the
     * record's type instead of the intent flag.
     */
    private boolean mIsBMI;
    private boolean mIsEdit;
    /**
     * Set only by a BMI add submit; it tells the add handler that the type 1 success must be
     * followed by an ordinary type 0 add. It is cleared when that follow-up is sent or skipped, or
     * when the first add fails.
     */
    private boolean mNeedUpdatePregnancyWeight;

    private MonitorEditText mEtRecordTime;
    private MonitorEditText mEtRecordWeight;

    private BTDatePickerDialog mDatePickerDialog;

    private MonitorEditText mPrePgntHeight;
    private MonitorEditText mPrePgntWeight;
    private LinearLayout mPrePgntLayout;
    private RelativeLayout mCurrentWeightLayout;
    private RelativeLayout mCurrentTimeLayout;
    private RelativeLayout mDateTagLayout;
    private View mLine;
    private SimpleDateFormat mSimpleDateFormat;
    /**
     * Record handed in for editing; null when adding.
     */
    private PregnantWeight mWeightData;

    private View mTitleDelete;
    /**
     * Marks that a back key down reached this activity, so onKeyUp closes only on a press that
     * started here.
     */
    private boolean isKeyDown;

    @Override
    public void initIntent(Intent intent) {
        mBid = intent.getLongExtra("bid", 0);
        if (mBid == 0) {
            finish();
        }
        mBaby = ParentUtils.getBaby(mBid);
        if (mBaby == null) {
            finish();
        }
        mIsEdit = intent.getBooleanExtra("is_edit", false);
        mIsBMI = intent.getBooleanExtra("pgnt_weight_is_BMI", false);

        // In edit mode the record decides the mode: type 1 switches to BMI and a null type counts
        // as 0, so the pgnt_weight_is_BMI extra only matters when adding.
        if (mIsEdit) {//修改
            mWeightData = (PregnantWeight) intent.getSerializableExtra("pgnt_weight_data_body");
            if (mWeightData != null) {
                Integer type = mWeightData.getType();
                if (type == null) {
                    type = 0;
                }
                if (type == 1) {
                    mIsBMI = true;
                } else {
                    mIsBMI = false;
                }
                // A type 1 record stores the pre-pregnancy weight in its weight field, so that
                // value goes to mPreWeight instead of mWeight.
                if (!mIsBMI) {
                    mWeight = mWeightData.getWeight() == null ? 0 : mWeightData.getWeight();
                } else {
                    mHeight = mWeightData.getHeight() == null ? 0 : mWeightData.getHeight();
                    mPreWeight = mWeightData.getWeight() == null ? 0 : mWeightData.getWeight();
                }
                mWid = mWeightData.getWid() == null ? 0 : mWeightData.getWid();
                mRecordTime = mWeightData.getRecordTime() == null ? new Date() : mWeightData.getRecordTime();
            } else {
                // Edit mode without record data closes the screen.
                finish();
            }
        }
        // Adding starts with the current date, so the date field is filled before the picker is
        // ever opened.
        if (mRecordTime == null) {
            mRecordTime = new Date();
        }
    }

    /**
     * Nothing to load here; all state comes from the intent.
     */
    @Override
    public void initDataV1() {

    }

    @Override
    public int generateIdLayout() {
        return R.layout.activity_add_record_add;
    }

    @Override
    public void initViewsV1() {
        TitleBarV1 titleBarV1 = (TitleBarV1) findViewById(R.id.title_bar);
        titleBarV1.setOnLeftItemClickListener(new TitleBarV1.OnLeftItemClickListener() {
            @Override
            public void onLeftItemClick(View v) {
                onBackPressed();
            }
        });
        titleBarV1.setOnRightItemClickListener(new TitleBarV1.OnRightItemClickListener() {
            @Override
            public void onRightItemClick(View v) {
                submitRecord();
            }
        });

        // Delete is offered only when editing an ordinary record that the current user created, or
        // when getBabyRight returns 1 for this baby; BMI records never show it.
        mTitleDelete = findViewById(R.id.tv_delete);
        if (mIsEdit && !mIsBMI) {
            if (mWeightData != null &&
                    ((mWeightData.getUid() != null && mWeightData.getUid() == UserDataMgr.getInstance().getUID())
                            || BabyDataUtils.getBabyRight(mBaby) == 1)) {
                IdeaViewUtils.setViewVisible(mTitleDelete);
            }
        }
        mTitleDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteRecord();
            }
        });

        mEtRecordTime = (MonitorEditText) findViewById(R.id.et_date);
        mEtRecordWeight = (MonitorEditText) findViewById(R.id.et_weight);
        mPrePgntHeight = (MonitorEditText) findViewById(R.id.et_pre_pgnt_height);
        mPrePgntWeight = (MonitorEditText) findViewById(R.id.et_pre_pgnt_weight);
        mDateTagLayout = (RelativeLayout) findViewById(R.id.rl_after_pgnt_container);
        mPrePgntLayout = (LinearLayout) findViewById(R.id.ll_pre_pgnt_container);
        mCurrentTimeLayout = (RelativeLayout) findViewById(R.id.current_date_container);
        mCurrentWeightLayout = (RelativeLayout) findViewById(R.id.rl_weight_container);
        mLine = findViewById(R.id.iv_line);

        // Pattern comes from ConfigCommonUtils.getDataFormat; the same formatter is used by the
        // layout setup and by the picker callback.
        mSimpleDateFormat = new SimpleDateFormat(ConfigCommonUtils.getDataFormat(this));

        // Must run after the view lookups and the formatter above, since it fills these fields and
        // formats mRecordTime.
        updateLayoutForMode(titleBarV1);

        // TYPE_NULL keeps the keyboard from opening on the date field. A touch-up opens the picker
        // instead, and returning false lets the field still handle the touch as usual.
        mEtRecordTime.setInputType(InputType.TYPE_NULL);
        mEtRecordTime.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    showDatePicker();
                }
                return false;
            }
        });

        // Keeps the soft keyboard shown for the weight and height fields while the screen is open.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    /**
     * Picks the title and visible blocks from mIsBMI and mIsEdit, so initIntent must already have
     * set them. Top margins then swap the vertical order of the weight and date rows: the divider
     * sits one item height down, and the lower row starts one pixel below it. Stored numbers are
     * shown through the same unit helpers that the checks reverse, with the cursor placed at the
     * end.
     */
    private void updateLayoutForMode(TitleBarV1 titleBarV1) {
        RelativeLayout.LayoutParams currentWeightParams = (RelativeLayout.LayoutParams) mCurrentWeightLayout.getLayoutParams();
        RelativeLayout.LayoutParams currentDateParams = (RelativeLayout.LayoutParams) mCurrentTimeLayout.getLayoutParams();
        RelativeLayout.LayoutParams lineParams = (RelativeLayout.LayoutParams) mLine.getLayoutParams();
        if (mIsBMI) {//BMI模式
            if (mIsEdit) {//编辑
                titleBarV1.setTitleText(R.string.pgnt_weight_and_height_edit);
                IdeaViewUtils.setViewVisible(mPrePgntLayout);
                IdeaViewUtils.setViewGone(mDateTagLayout);
                // Editing a BMI record hides the date block, so the pre-pregnancy block drops its
                // padding; the row margins keep their layout values.
                mPrePgntLayout.setPadding(0, 0, 0, 0);
                if (mHeight > 0) {
                    String setHeight = ConfigUtils.height2String(mHeight);
                    mPrePgntHeight.setText(setHeight);
                    mPrePgntHeight.setSelection(setHeight.length());
                }
                if (mPreWeight > 0) {
                    String preWeight = ConfigUtils.weight2String(mPreWeight);
                    mPrePgntWeight.setText(preWeight);
                    mPrePgntWeight.setSelection(preWeight.length());
                }

            } else {//添加
                titleBarV1.setTitleText(R.string.pgnt_weight_add_record_title);
                IdeaViewUtils.setViewVisible(mPrePgntLayout);
                IdeaViewUtils.setViewVisible(mDateTagLayout);

                // BMI add: date row at the top, weight row under the divider.
                if (currentWeightParams != null) {
                    currentWeightParams.topMargin = getResources().getDimensionPixelSize(R.dimen.pgnt_weight_edit_item_height) + 1;
                }
                if (currentDateParams != null) {
                    currentDateParams.topMargin = 0;
                }
                if (lineParams != null) {
                    lineParams.topMargin = getResources().getDimensionPixelSize(R.dimen.pgnt_weight_edit_item_height);
                }
                // IME next lets the keyboard move on from the weight field to the next field.
                mEtRecordWeight.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                if (mRecordTime != null) {
                    mEtRecordTime.setText(mSimpleDateFormat.format(mRecordTime));
                }
            }
        } else {//普通记录
            if (mIsEdit) {//编辑
                titleBarV1.setTitleText(R.string.pgnt_weight_record_weight_of_pgnt_edit);
                // Zero means no stored weight, so the field stays empty.
                if (mWeight > 0) {
                    String weightStr = ConfigUtils.weight2String(mWeight);
                    mEtRecordWeight.setText(weightStr);
                    mEtRecordWeight.setSelection(weightStr.length());
                }

            } else {//添加
                titleBarV1.setTitleText(R.string.pgnt_weight_record_weight_of_pgnt);
            }
            IdeaViewUtils.setViewGone(mPrePgntLayout);
            IdeaViewUtils.setViewVisible(mDateTagLayout);

            // Ordinary mode: weight row on top, date row one item height plus one pixel below.
            if (currentWeightParams != null) {
                currentWeightParams.topMargin = 0;
            }
            if (currentDateParams != null) {
                currentDateParams.topMargin = getResources().getDimensionPixelSize(R.dimen.pgnt_weight_edit_item_height) + 1;
            }
            if (lineParams != null) {
                lineParams.topMargin = getResources().getDimensionPixelSize(R.dimen.pgnt_weight_edit_item_height);
            }

            if (mRecordTime != null) {
                mEtRecordTime.setText(mSimpleDateFormat.format(mRecordTime));
            }
        }
        // Margins changed in place take effect only after setLayoutParams, applied to each row
        // that had params.
        if (currentWeightParams != null) {
            mCurrentWeightLayout.setLayoutParams(currentWeightParams);
        }
        if (currentDateParams != null) {
            mCurrentTimeLayout.setLayoutParams(currentDateParams);
        }
        if (lineParams != null) {
            mLine.setLayoutParams(lineParams);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The window keeps the keyboard visible, so it is hidden for each editable field when
        // leaving.
        hideKeyboard(mEtRecordTime);
        hideKeyboard(mPrePgntHeight);
        hideKeyboard(mPrePgntWeight);
        hideKeyboard(mEtRecordWeight);
    }

    @Override
    public void onRegisterMessageReceiver() {
        // Update replies cover both ordinary and BMI edits. The wait dialog is hidden before the
        // id check, and a matching reply resets mRequestId to 0 so a repeated reply is ignored.
        registerMessageReceiver("/pregnant/weight/update",
                new BTMessageLooper.OnMessageListener() {
                    @Override
                    public void onMessage(Message msg) {
                        hideBTWaittingDialog();
                        int requestId = msg.getData().getInt("requestId", 0);
                        if (PgntWeightAddRecordActivity.this.mRequestId != requestId) {
                            return;
                        }
                        PgntWeightAddRecordActivity.this.mRequestId = 0;
                        if (isMessageOK(msg)) {
                            if (msg.obj != null) {
                                PregnantWeightRes res = (PregnantWeightRes) msg.obj;
                                // actId stays 0 when the reply has no activity; it is handed back
                                // to the caller with the record.
                                long actId = 0;
                                if (res.getActivity() != null && res.getActivity().getActid() != null) {
                                    actId = res.getActivity().getActid();
                                }
                                PregnantWeight weight = res.getWeight();
                                finishWithUpdatedWeight(weight, actId);
                            }
                        } else {
                            // Server error text is shown when present; otherwise the numeric code
                            // in arg1 goes to showError.
                            if (!TextUtils.isEmpty(PgntWeightAddRecordActivity.getErrorInfo(msg))) {
                                ConfigCommonUtils.showError(PgntWeightAddRecordActivity.this,
                                        PgntWeightAddRecordActivity.getErrorInfo(msg));
                            } else {
                                ConfigCommonUtils.showError(PgntWeightAddRecordActivity.this, msg.arg1);
                            }
                        }
                    }
                });
        // Both steps of a BMI add reply on this channel. The wait dialog is therefore hidden per
        // branch rather than up front, which leaves it shown while the second request runs.
        registerMessageReceiver("/pregnant/weight/add",
                new BTMessageLooper.OnMessageListener() {
                    @Override
                    public void onMessage(Message msg) {
                        int requestId = msg.getData().getInt("requestId", 0);
                        if (PgntWeightAddRecordActivity.this.mRequestId != requestId) {
                            return;
                        }
                        PgntWeightAddRecordActivity.this.mRequestId = 0;
                        if (isMessageOK(msg)) {
                            if (msg.obj != null) {
                                PregnantWeightRes res = (PregnantWeightRes) msg.obj;
                                PregnantWeight weight = res.getWeight();
                                //BMI模式添加成功后，再添加一条孕期体重记录
                                if (!mIsEdit && mIsBMI && mNeedUpdatePregnancyWeight && weight != null && weight.getType() != null && weight.getType() == 1) {
                                    // Cleared before anything else so this branch runs at most
                                    // once per submit.
                                    mNeedUpdatePregnancyWeight = false;
                                    if (mRecordTime == null) {
                                        //未选择时间返回
                                        ConfigCommonUtils.showTipInfo(PgntWeightAddRecordActivity.this,
                                                R.string.pgnt_weight_record_date_tip, Toast.LENGTH_SHORT);
                                        hideBTWaittingDialog();
                                        return;
                                    }
                                    // Repeats the 30000 to 150000 gram range from checkWeight on
                                    // the value parsed at submit time, e.g. 70500 for "70.5".
                                    if (mWeight != 0 && mWeight >= 30000 && mWeight <= 150000) {
                                        PregnantWeight update = new PregnantWeight();
                                        update.setBid(mBid);
                                        update.setWeight(mWeight);
                                        update.setRecordTime(mRecordTime);
                                        update.setType(0);
                                        showBTWaittingDialog();
                                        // The new id replaces the old one, so only the type 0
                                        // reply is accepted next.
                                        mRequestId = PregnantMgr.getInstance().requestWeightAdd(update);
                                    } else {
                                        ConfigCommonUtils.showTipInfo(PgntWeightAddRecordActivity.this,
                                                R.string.pgnt_weight_record_right_weight_tip, Toast.LENGTH_SHORT);
                                        hideBTWaittingDialog();
                                        return;
                                    }
                                } else {
                                    hideBTWaittingDialog();
                                    long actId = 0;
                                    if (res.getActivity() != null && res.getActivity().getActid() != null) {
                                        actId = res.getActivity().getActid();
                                    }
                                    finishWithAddedWeight(weight, actId);
                                }
                            } else {
                                hideBTWaittingDialog();
                            }
                        } else {
                            hideBTWaittingDialog();
                            // A failed add ends any chain, so a later reply cannot start the
                            // second step.
                            mNeedUpdatePregnancyWeight = false;
                            if (!TextUtils.isEmpty(getErrorInfo(msg))) {
                                ConfigCommonUtils.showError(PgntWeightAddRecordActivity.this, getErrorInfo(msg));
                            } else {
                                ConfigCommonUtils.showError(PgntWeightAddRecordActivity.this, msg.arg1);
                            }
                        }
                    }
                });
        // Delete replies: a returned record with status 1 counts as deleted and goes back to the
        // caller like an update, with actId defaulting to -1 here instead of 0.
        registerMessageReceiver("/pregnant/weight/status/update",
                new BTMessageLooper.OnMessageListener() {
                    @Override
                    public void onMessage(Message msg) {
                        int requestId = msg.getData().getInt("requestId", 0);
                        if (PgntWeightAddRecordActivity.this.mRequestDel != requestId) {
                            return;
                        }
                        PgntWeightAddRecordActivity.this.mRequestDel = 0;
                        hideBTWaittingDialog();
                        if (isMessageOK(msg)) {
                            if (msg.obj != null) {
                                PregnantWeightRes weightRes = (PregnantWeightRes) msg.obj;
                                if (weightRes.getWeight() != null && weightRes.getWeight().getStatus() != null && weightRes.getWeight().getStatus() == 1) {
                                    long actId = -1;
                                    if (weightRes.getActivity() != null && weightRes.getActivity().getActid() != null) {
                                        actId = weightRes.getActivity().getActid();
                                    }
                                    finishWithUpdatedWeight(weightRes.getWeight(), actId);
                                } else {
                                    // Any other status means the record was not deleted, so the
                                    // screen stays open.
                                    ConfigCommonUtils.showTipInfo(PgntWeightAddRecordActivity.this, R.string.str_delete_failed, Toast.LENGTH_SHORT);
                                }
                            }
                        } else {
                            if (!TextUtils.isEmpty(getErrorInfo(msg))) {
                                ConfigCommonUtils.showError(PgntWeightAddRecordActivity.this, getErrorInfo(msg));
                            } else {
                                ConfigCommonUtils.showError(PgntWeightAddRecordActivity.this, msg.arg1);
                            }
                        }
                    }
                });
    }

    /**
     * Asks for confirmation using a prompt that the router provider builds from the baby and the
     * record's actId, which is 0 when absent. Only on confirm does it send a status change to 1
     * for mWid under mRequestDel; the reply arrives on the status update channel.
     */
    private void deleteRecord() {
        long actId = 0;
        if (mWeightData != null && mWeightData.getActid() != null) {
            actId = mWeightData.getActid();
        }
        String prompt = QbbRouter.with().build("qbb6url://app/provider/bt").forProvider().callMethod(null, "getDeleteActPrompt", String.class, this, mBaby, actId);
        DWDialog.showCommonDialog(this,
                getResources().getString(R.string.str_prompt),
                prompt,
                R.layout.bt_custom_hdialog,
                true,
                getResources().getString(R.string.str_ok),
                getResources().getString(R.string.str_cancel),
                new DWDialog.OnDlgClickListener() {
                    @Override
                    public void onPositiveClick() {
                        showBTWaittingDialog();
                        mRequestDel = PregnantMgr.getInstance().requestWeightStatusUpdate(mBid, mWid, 1);
                    }

                    @Override
                    public void onNegativeClick() {
                    }
                });
    }

    /**
     * Returns the new record under pgnt_weight_add with its actId, so the caller can tell an add
     * from an update; with no record it still reports RESULT_OK. onBackPressed is called after the
     * result is set.
     */
    private void finishWithAddedWeight(PregnantWeight res, long actId) {
        if (res != null) {
            Intent intent = new Intent();
            intent.putExtra("pgnt_weight_add", true);
            intent.putExtra("actId", actId);
            intent.putExtra("pgnt_weight_data_body", res);
            setResult(Activity.RESULT_OK, intent);
        } else {
            setResult(Activity.RESULT_OK);
        }
        onBackPressed();
    }

    /**
     * Update counterpart, flagged by pgnt_weight_update; deletions come back through here too,
     * with the status 1 record.
     */
    private void finishWithUpdatedWeight(PregnantWeight res, long actId) {
        if (res != null) {
            Intent intent = new Intent();
            intent.putExtra("pgnt_weight_update", true);
            intent.putExtra("actId", actId);
            intent.putExtra("pgnt_weight_data_body", res);
            setResult(Activity.RESULT_OK, intent);
        } else {
            setResult(Activity.RESULT_OK);
        }
        onBackPressed();
    }

    /**
     * Reads all three text fields even when some are hidden, resets the chain flag, and validates
     * only the fields the mode uses. Each check writes its parsed value into mWeight, mHeight or
     * mPreWeight, and the requests below read those fields instead of the strings. Checks stop at
     * the first failure, which has already shown its tip.
     */
    private void submitRecord() {
        String preHeight = mPrePgntHeight.getText().toString().trim();
        String preWeight = mPrePgntWeight.getText().toString().trim();
        String weight = mEtRecordWeight.getText().toString().trim();
        mNeedUpdatePregnancyWeight = false;

        if (!mIsBMI) {
            if (!isRecordDateValid() || !checkWeight(weight)) {
                return;
            }
            // An ordinary edit sends mWid, so the existing record is changed rather than a new one
            // added.
            if (mIsEdit) {//孕期普通体重修改
                PregnantWeight update = new PregnantWeight();
                update.setBid(mBid);
                update.setWid(mWid);
                update.setWeight(mWeight);
                update.setRecordTime(mRecordTime);
                update.setType(0);
                showBTWaittingDialog();
                mRequestId = PregnantMgr.getInstance().requestWeightUpdate(update);
            } else {//孕期普通添加
                PregnantWeight addData = new PregnantWeight();
                addData.setBid(mBid);
                addData.setWeight(mWeight);
                addData.setRecordTime(mRecordTime);
                addData.setType(0);
                showBTWaittingDialog();
                mRequestId = PregnantMgr.getInstance().requestWeightAdd(addData);
            }
        } else {//孕前体重修改录入
            // A BMI edit checks only height and pre-pregnancy weight, and no date is sent.
            if (mIsEdit) {
                if (!checkHeight(preHeight) || !checkPreWeight(preWeight)) {
                    return;
                }
                PregnantWeight data = new PregnantWeight();
                data.setBid(mBid);
                data.setWeight(mPreWeight);
                data.setHeight(mHeight);
                data.setWid(mWid);
                data.setType(1);
                showBTWaittingDialog();
                mRequestId = PregnantMgr.getInstance().requestWeightUpdate(data);
            } else {//添加体重、录入相同
                // A BMI add also validates the date and current weight, because the chained type 0
                // record sent after this one succeeds needs them.
                if (!isRecordDateValid() || !checkWeight(weight) ||
                        !checkHeight(preHeight) || !checkPreWeight(preWeight)) {
                    return;
                }
                mNeedUpdatePregnancyWeight = true;
                PregnantWeight addData = new PregnantWeight();
                addData.setBid(mBid);
                addData.setWeight(mPreWeight);
                addData.setHeight(mHeight);
                addData.setType(1);
                showBTWaittingDialog();
                mRequestId = PregnantMgr.getInstance().requestWeightAdd(addData);
            }
        }
    }

    /**
     * Parses decimal text into tenths: "165.3" gives (165.3 + 0.01) * 10 = 1653.1, truncated to
     * 1653. The 0.01 lifts values whose float form sits slightly under the typed decimal, so the
     * cast does not lose a tenth. Unparseable text becomes 0 and fails, as does anything outside
     * 500 to 3000; empty input fails before mHeight is touched.
     */
    private boolean checkHeight(String height) {
        if (TextUtils.isEmpty(height)) {
            ConfigCommonUtils.showTipInfo(PgntWeightAddRecordActivity.this, R.string.pgnt_weight_pre_record_height_tip, Toast.LENGTH_SHORT);
            return false;
        }
        try {
            mHeight = (int) ((Float.valueOf(height) + 0.01f) * 10);
        } catch (Exception e) {
            e.printStackTrace();
            mHeight = 0;
        }
        if (mHeight == 0 || mHeight < 500 || mHeight > 3000) {
            ConfigCommonUtils.showTipInfo(PgntWeightAddRecordActivity.this, R.string.pgnt_weight_pre_record_right_height_tip, Toast.LENGTH_SHORT);
            return false;
        }
        return true;
    }

    /**
     * Works like checkWeight but fills mPreWeight and shows the pre-pregnancy tips: "55.25" gives
     * (55.25 + 0.0001) * 1000 = 55250.1, truncated to 55250 grams, and only 30000 to 150000
     * passes.
     */
    private boolean checkPreWeight(String weight) {
        if (TextUtils.isEmpty(weight)) {
            ConfigCommonUtils.showTipInfo(PgntWeightAddRecordActivity.this, R.string.pgnt_weight_pre_record_weight_tip, Toast.LENGTH_SHORT);
            return false;
        }
        try {
            mPreWeight = (int) ((Float.valueOf(weight) + 0.0001f) * 1000);
        } catch (Exception e) {
            e.printStackTrace();
            mPreWeight = 0;
        }
        if (mPreWeight == 0 || mPreWeight < 30000 || mPreWeight > 150000) {
            ConfigCommonUtils.showTipInfo(PgntWeightAddRecordActivity.this, R.string.pgnt_weight_pre_record_right_weight_tip, Toast.LENGTH_SHORT);
            return false;
        }
        return true;
    }

    /**
     * Turns kilogram text into grams in mWeight: "70.5" gives 70500. The 0.0001 nudge keeps
     * truncation from dropping a gram when the float sits just below the typed value. Unparseable
     * text becomes 0 and fails the 30000 to 150000 range check.
     */
    private boolean checkWeight(String weight) {
        if (TextUtils.isEmpty(weight)) {
            ConfigCommonUtils.showTipInfo(PgntWeightAddRecordActivity.this, R.string.pgnt_weight_record_weight_tip, Toast.LENGTH_SHORT);
            return false;
        }
        try {
            mWeight = (int) ((Float.valueOf(weight) + 0.0001f) * 1000);
        } catch (Exception e) {
            e.printStackTrace();
            mWeight = 0;
        }
        if (mWeight == 0 || mWeight < 30000 || mWeight > 150000) {
            ConfigCommonUtils.showTipInfo(PgntWeightAddRecordActivity.this, R.string.pgnt_weight_record_right_weight_tip, Toast.LENGTH_SHORT);
            return false;
        }
        return true;
    }

    /**
     * Both a missing date and the epoch value 0 count as no date.
     */
    private boolean isRecordDateValid() {
        return !(mRecordTime == null || mRecordTime.getTime() == 0L);
    }

    /**
     * Builds the picker once, ranged from the day 280 days before the due date (24192000000 ms is
     * 280 days of 86400000 ms) up to now. With no baby, no due date, or a lower bound at or before
     * the epoch, no picker is built and the tap does nothing.
     */
    private void showDatePicker() {
        hideKeyboard(mEtRecordTime);
        if (mDatePickerDialog == null) {
            if (mBaby == null) {
                mBaby = ParentUtils.getBaby(mBid);
            }
            if (mBaby == null) {
                return;
            }
            Date edc = mBaby.getEdcTime();
            if (edc == null) {
                return;
            }
            //预产期前280天
            long min = edc.getTime() - 24192000000L;
            if (min > 0) {
                Date date = new Date(ConfigDateUtils.getCustomTimeInMillis(new Date(min), 0, 0, 0, 0));
                Calendar cal = Calendar.getInstance();
                cal.clear();
                cal.setTime(date);
                mDatePickerDialog = new BTDatePickerDialog(this, true,
                        cal.getTimeInMillis(), System.currentTimeMillis());
            }
        }
        if (mDatePickerDialog == null) {
            return;
        }
        if (mRecordTime == null) {
            mRecordTime = new Date();
        }
        Calendar cal = Calendar.getInstance();
        cal.setTime(mRecordTime);
        // The picker is given months 1 to 12, so one is added to Calendar's zero-based month.
        mDatePickerDialog.setDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DAY_OF_MONTH));
        // The listener is set again on every show.
        mDatePickerDialog.setOnBTDateSetListener(new BTDatePickerDialog.OnBTDateSetListener() {
            // Works out the same bounds again and accepts a day only if its zeroed-time value lies
            // between the lower bound and the due date. The stored date comes from a Calendar
            // started at the current moment, so it keeps today's time of day. An out-of-range pick
            // shows a tip and leaves mRecordTime unchanged.
            @Override
            public void onBTDateSet(int year, int month, int dayOfMonth) {
                if (mBaby == null) {
                    mBaby = ParentUtils.getBaby(mBid);
                }
                if (mBaby == null) {
                    return;
                }
                Date edc = mBaby.getEdcTime();
                if (edc == null) {
                    return;
                }
                //预产期前280天
                long min = edc.getTime() - 24192000000L;
                if (min > 0) {
                    Date minDate = new Date(ConfigDateUtils.getCustomTimeInMillis(new Date(min), 0, 0, 0, 0));
                    Date date = null;
                    Calendar cal = Calendar.getInstance();
                    cal.set(year, month, dayOfMonth);
                    Date selDate = new Date(ConfigDateUtils.getCustomTimeInMillis(cal.getTime(), 0, 0, 0, 0));
                    if (selDate.compareTo(minDate) >= 0
                            && selDate.compareTo(edc) <= 0) {
                        date = cal.getTime();
                    }
                    if (date == null) {
                        ConfigCommonUtils.showTipInfo(PgntWeightAddRecordActivity.this,
                                R.string.pgnt_weight_time_out_of_range, Toast.LENGTH_SHORT);
                        return;
                    }
                    mRecordTime = date;
                    mEtRecordTime.setText(mSimpleDateFormat.format(mRecordTime));
                }
            }
        });
        mDatePickerDialog.show();
    }

    private void hideKeyboard(View view) {
        KeyBoardUtils.hideSoftKeyBoard(this, view);
    }

    /**
     * Consumes the back key down and only records it; closing happens on key up.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            isKeyDown = true;
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Closes only when the matching key down reached this activity, hiding the keyboard for each
     * field first. It calls finish directly, so no result is set here and the caller gets
     * Android's default canceled result.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && isKeyDown) {
            hideKeyboard(mEtRecordTime);
            hideKeyboard(mPrePgntHeight);
            hideKeyboard(mPrePgntWeight);
            hideKeyboard(mEtRecordWeight);
            finish();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Edit entry point: the record travels as a serializable extra and its type decides the mode,
     * so no BMI flag is passed.
     */
    public static Intent buildEditPgntWeightIntent(Context ctx, long bid, PregnantWeight data) {
        Intent intent = new Intent(ctx, PgntWeightAddRecordActivity.class);
        intent.putExtra("bid", bid);
        intent.putExtra("pgnt_weight_data_body", data);
        intent.putExtra("is_edit", true);

        return intent;
    }

    /**
     * Add entry point: isBmiType chooses between the pre-pregnancy form and the ordinary weight
     * form.
     */
    public static Intent buildAddPgntWeightIntent(Context ctx, long bid, boolean isBmiType) {
        Intent intent = new Intent(ctx, PgntWeightAddRecordActivity.class);
        intent.putExtra("bid", bid);
        intent.putExtra("pgnt_weight_is_BMI", isBmiType);
        intent.putExtra("is_edit", false);
        return intent;
    }
}
