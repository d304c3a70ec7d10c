/*
 * Shows and edits the due date, nickname, gender, cover and avatar of an expected baby, or creates
 * a new one when started without the from_edit extra. In edit mode onCreate takes the baby from
 * BabyDataMgr's cache and, if it is missing or the bid is 0, asks PregnantMgr for it; the
 * /pregnant/setting/baby/get reply fills the fields and runs init() again. Every edit is sent as a
 * Gson copy of mBabyData through BabyMgr. The request id kept in mAddBabyId, mUpdateBabyId or
 * mRelativeRemoveRequestId is matched in the message receivers before the screen changes. Avatar
 * and cover changes first upload the file, then send the returned FileData as JSON in a baby
 * update.
 */
package com.dw.btime.bpgnt;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dw.baby.dto.BabyData;
import com.dw.baby.mgr.BabyDataMgr;
import com.dw.baby.utils.BabyDataUtils;
import com.dw.btime.AvatarLargeViewActivity;
import com.dw.btime.BabyCreateActivity;
import com.dw.btime.BabyInfoBaseActivity;
import com.dw.btime.BabyInfoEditActivity;
import com.dw.btime.CalDueDateActivity;
import com.dw.btime.MainHomeTabActivity;
import com.dw.btime.MyApplication;
import com.dw.btime.R;
import com.dw.btime.RelativeTransferListActivity;
import com.dw.btime.baby.QRCodeInviteActivity;
import com.dw.btime.base_library.dialog.BTWaittingDialog;
import com.dw.btime.base_library.dialog.DWDialog;
import com.dw.btime.base_library.dialog.IListDialogConst;
import com.dw.btime.base_library.dialog.ListDialogConfig;
import com.dw.btime.base_library.utils.BTScreenUtils;
import com.dw.btime.base_library.utils.DWStatusBarUtils;
import com.dw.btime.base_library.utils.GsonUtil;
import com.dw.btime.base_library.view.TitleBarV1;
import com.dw.btime.base_library.view.text.MonitorTextView;
import com.dw.btime.common.config.ParentExInfo;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.config.dialog.BTDatePickerDialog;
import com.dw.btime.config.helper.ConfigSp;
import com.dw.btime.config.life.BaseActivity;
import com.dw.btime.config.utils.ConfigCommonUtils;
import com.dw.btime.config.utils.ConfigDateUtils;
import com.dw.btime.data.DWBTimeSwitcher;
import com.dw.btime.dto.baby.BabyDataRes;
import com.dw.btime.dto.baby.NewBabyRes;
import com.dw.btime.dto.commons.StringRes;
import com.dw.btime.dto.file.FileData;
import com.dw.btime.dto.parenting.ParentBabyDataRes;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.BabyMgr;
import com.dw.btime.engine.ErrorCode;
import com.dw.btime.mediapicker.MediaPickerHandler;
import com.dw.btime.module.qbb_fun.imageloader.ImageLoaderUtil;
import com.dw.btime.module.qbb_fun.utils.DWBitmapUtils;
import com.dw.btime.parent.utils.IdeaViewUtils;
import com.dw.btime.parent.utils.ImageUrlUtil;
import com.dw.btime.parent.utils.ParentDateUtils;
import com.dw.btime.pregnant.PregnantMgr;
import com.dw.btime.relationship.RelationShipUtils;
import com.dw.btime.util.FileDataUtils;
import com.dw.core.imageloader.OutOfMemoryException;
import com.dw.core.imageloader.request.RequestManager;
import com.dw.core.imageloader.request.target.ITarget;
import com.dw.core.utils.BTMessageLooper;
import com.dw.core.utils.TimeUtils;
import com.google.gson.Gson;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

public class PgntBabyEditActivity extends BabyInfoBaseActivity {
    private RelativeLayout mTopView;
    private MonitorTextView mPregDateTv;
    private MonitorTextView mBirthPgntTv;
    private boolean mIsFromEdit;

    /**
     * Due-date time in milliseconds, where -100 means no date yet; the Next button checks for it
     * before creating a baby. It is filled from the cached or fetched baby, the date picker or the
     * due-date calculator result.
     */
    private long mEdcTime = -100L;
    /**
     * Last menstrual time saved per bid in SpMgr and handed to CalDueDateActivity; -100 here means
     * cleared, which happens when a picked due date lands on a different day.
     */
    private long mLastMenstrual = -100L;
    private TextView mTxtBirth;
    private TextView mTxtNick;
    private TextView mTxtGender;
    /**
     * Relationship id from RelationShipUtils for the checked mom or dad box; -1 until the check
     * listener sets it, then copied into the new baby by createPregnancyBaby.
     */
    private int mRelationship = -1;
    /**
     * Relationship title passed as the second argument of createBaby; set together with
     * mRelationship by the check listener, and replaced by the str_mom text when still empty.
     */
    private String mDueDate;
    /**
     * Set after a successful baby update or a returned info edit; backClick reports RESULT_OK only
     * when it is true.
     */
    private boolean mEdited;

    private String mGender;
    private String mNick;
    /**
     * Request ids returned by BabyMgr; the /baby/new and /baby/info/update receivers ignore
     * replies whose requestId differs from these.
     */
    private int mAddBabyId;
    private int mUpdateBabyId;
    /**
     * Baby id from the bid extra, 0 when absent; the /pregnant/setting/baby/get reply fills a 0
     * bid, and the /baby/new reply sets it for a newly created baby.
     */
    private long mBid;
    /**
     * When true, coming back from the mode switch screen finishes with born_flag instead of
     * reopening MainHomeTabActivity.
     */
    private boolean mFromTimeline;
    private BabyData mBabyData;

    private TextView mBtnBabyInfo;

    private SimpleDateFormat mDateFormat;
    private BTDatePickerDialog mDatePickerDialog;
    private View mProgress;
    /**
     * Id of the pending removeRelativeWithBaby call; the check receiver only hides the wait dialog
     * and opens the transfer list for this id, then resets it to 0.
     */
    public int mRelativeRemoveRequestId;
    private CheckBox mCbMom;
    private CheckBox mCbDad;

    private View mLLInfo;
    private View mLLRelative;
    private View mTxtCal;
    private ImageView mIvDivider;

    private View mUploadPrompt;
    private MonitorTextView mIvSetCoverTip;
    private View mEmptyView;

    /**
     * Set when the wait dialog is cancelled or an upload error is shown; once true, /baby/new
     * replies and finished uploads are ignored and later upload errors stay silent, as nothing in
     * this class sets it back to false.
     */
    private boolean isPressBack;
    private MonitorTextView mReloadBtn;
    private boolean mFromPregnantTimeline;
    private RelativeLayout mRlQRCode;
    private LinearLayout mLlQRCode;
    /**
     * Read once in onCreate; it decides whether right type 1 sees the QR invite row in init and
     * whether showDlg offers the invitation-code reset.
     */
    private boolean mIsQRCodeOpen;
    private TitleBarV1 mTitleBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarFlag(0xff000000);
        mDateFormat = new SimpleDateFormat(getResources().getString(R.string.data_format_3));

        Intent intent = getIntent();
        // These extras are read before init(), which branches on mIsFromEdit and
        // mFromPregnantTimeline to build one of three title bar and header layouts.
        mIsFromEdit = intent.getBooleanExtra("from_edit", false);
        mFromTimeline = getIntent().getBooleanExtra("from_timeline", false);
        mFromPregnantTimeline = getIntent().getBooleanExtra("pgnt_show_cover", false);
        mBid = getIntent().getLongExtra("bid", 0L);
        // Edit mode tries the local cache first; a cached baby fills nick, gender and due date so
        // init() can draw them at once, otherwise mEdcTime stays -100 until the fetch returns.
        if (mIsFromEdit) {
            mBabyData = BabyDataMgr.getInstance().getBaby(mBid);
            if (mBabyData != null) {
                mGender = mBabyData.getGender();
                mNick = mBabyData.getNickName();
                if (mBabyData.getEdcTime() != null) {
                    mEdcTime = mBabyData.getEdcTime().getTime();
                }
            }
        }
        // Read in every mode, even with bid 0, so the calculator opens with whatever value is
        // saved for that bid.
        mLastMenstrual = BTEngine.singleton().getSpMgr().getPgntLastMenstrualTime(mBid);
        mIsQRCodeOpen = DWBTimeSwitcher.isQRCodeInviteOpen();
        init();
        // The progress view stays visible only while an edit-mode baby is still missing from the
        // cache.
        if (mIsFromEdit && mProgress != null) {
            mProgress.setVisibility(mBabyData != null ? View.GONE : View.VISIBLE);
        }
        // The reload button hides the empty view shown after a failed fetch, shows progress and
        // calls getBabyData again.
        if (mIsFromEdit && mReloadBtn != null) {
            mReloadBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mProgress.setVisibility(View.VISIBLE);
                    mEmptyView.setVisibility(View.GONE);
                    getBabyData();
                }
            });
        }
        getBabyData();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Logs a pageView event each time the screen comes to the front.
        addBabyLog("pageView", null);
    }

    /**
     * Sends the fetch only in edit mode when the bid is 0 or the cache had no baby; otherwise the
     * cached data already drawn by init() is used as it is.
     */
    private void getBabyData() {
        if (mIsFromEdit && (mBid == 0L || mBabyData == null)) {
            PregnantMgr.getInstance().requestSettingBaby(mBid);
        }
    }

    /**
     * Inflates R.layout.pgnt_babyinfo and wires every view, so it can run twice: from onCreate and
     * again from the /pregnant/setting/baby/get receiver, where the fresh layout drops earlier
     * listeners and margins. It builds edit mode from the pregnant timeline with the cover header,
     * edit mode without the header, or create mode with Cancel and Next.
     */
    public void init() {
        DWStatusBarUtils.setSystemUiFullScreenForNormal(this);
        setContentView(R.layout.pgnt_babyinfo);
        mTitleBar = (TitleBarV1) findViewById(R.id.title_bar);
        mTitleBar.setTitleText(R.string.str_title_bar_title_babyinfo);
        mProgress = findViewById(R.id.progress);
        mEmptyView = findViewById(R.id.empty);
        mReloadBtn = (MonitorTextView) findViewById(R.id.reload_btn);
        mLLInfo = findViewById(R.id.ll_name_gender);
        mLLRelative = findViewById(R.id.ll_relative);
        mTxtCal = findViewById(R.id.tv_cal_pgnt);
        mTopView = (RelativeLayout) findViewById(R.id.top_view);
        mBtnBabyInfo = (TextView) findViewById(R.id.change_mode_btn);
        mUploadPrompt = findViewById(R.id.upload_prompt);
        mIvSetCoverTip = (MonitorTextView) findViewById(R.id.iv_set_cover_tip);
        mCoverView = (ImageView) findViewById(R.id.iv_cover);
        mPregDateTv = (MonitorTextView) findViewById(R.id.pregdate_tv);
        mBirthPgntTv = (MonitorTextView) findViewById(R.id.birth_pgnt_tv);
        mAvatarView = (ImageView) findViewById(R.id.avatar);
        mIvDivider = (ImageView) findViewById(R.id.iv_divider);
        mTxtBirth = (TextView) findViewById(R.id.tv_birth);
        mTxtNick = (TextView) findViewById(R.id.tv_nick);
        mTxtGender = (TextView) findViewById(R.id.tv_gender);
        mCbMom = (CheckBox) findViewById(R.id.cb_relative_mom);
        mCbDad = (CheckBox) findViewById(R.id.cb_relative_dad);
        mRlQRCode = (RelativeLayout) findViewById(R.id.rl_pgnt_qrcode);
        mLlQRCode = (LinearLayout) findViewById(R.id.ll_pgnt_baby_info_qrcode);
        // The mode switch opens BabyCreateActivity for this bid; its RESULT_OK result is handled
        // under REQUEST_CODE_TO_CHANGE_MODEL in onActivityResult.
        mBtnBabyInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PgntBabyEditActivity.this, BabyCreateActivity.class);
                intent.putExtra("bid", mBid);
                intent.putExtra("is_from_pgnt_main", true);
                startActivityForResult(intent, ConfigCommonUtils.REQUEST_CODE_TO_CHANGE_MODEL);
                addBabyLog("Click_Switch", null);
            }
        });

        if (mIsFromEdit) {
            // Header mode: white back and more icons on a transparent title bar over the cover
            // image, with the cover tip moved down by adjustCoverTipMargin.
            if (mFromPregnantTimeline) {
                mTopView.setVisibility(View.VISIBLE);
                DWStatusBarUtils.layoutTitleBarRelativeParams(mTitleBar);
                mTitleBar.removeLeft();
                mTitleBar.setTitleTextColor(getResources().getColor(R.color.text_white));
                mTitleBar.addLeftImage(R.drawable.ic_titlebarv1_back_w);
                mTitleBar.setTitleBarBackgroundColor(0);
                IdeaViewUtils.setViewInVisible(mTitleBar.getBtLine());

                mTitleBar.setOnLeftItemClickListener(new TitleBarV1.OnLeftItemClickListener() {
                    @Override
                    public void onLeftItemClick(View v) {
                        backClick();
                    }
                });

                mTitleBar.removeRight();
                mTitleBar.addRightImage(R.drawable.ic_titlebarv1_more_w);
                mTitleBar.setOnRightItemClickListener(new TitleBarV1.OnRightItemClickListener() {
                    @Override
                    public void onRightItemClick(View v) {
                        showDlg();
                    }
                });
                TextView txtFavoriteState = (TextView) findViewById(R.id.tv_favorite_state);
                txtFavoriteState.setText(R.string.uploading);
                adjustCoverTipMargin();

                // Captured once per init() call, so the cover and avatar taps use the right type
                // from that moment. Right type 1 picks a new image; any other value only opens a
                // large view when an image exists.
                final int rightType = BabyDataUtils.getBabyRight(mBabyData);
                mCoverView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (rightType == 1) {
                            showCoverSelectionDlg();
                        } else {
                            if (mBabyData != null
                                    && !TextUtils.isEmpty(mBabyData.getCover())) {
                                showLargeView(false);
                            }
                        }
                    }
                });

                setDefaultCover();

                mAvatarView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        addBabyLog("Click_Avatar", null);
                        if (rightType == 1) {
                            showAvatarSelectionDlg();
                        } else {
                            if (mBabyData != null
                                    && !TextUtils.isEmpty(mBabyData.getAvatar())) {
                                showLargeView(true);
                            }
                        }
                    }
                });
                // Placeholder shown until the image requested by loadAvatar arrives.
                mAvatarView.setImageResource(R.drawable.pic_pgnt_head_baby_bg);

                loadCover();
                loadAvatar();

                // The set-cover tip shows only for right type 1 with no cover yet; a successful
                // cover update hides it again.
                if (rightType == 1) {
                    if (TextUtils.isEmpty(mBabyData.getCover())) {
                        showBulgingNew(true);
                    } else {
                        showBulgingNew(false);
                    }
                } else {
                    showBulgingNew(false);
                }

                // Both labels are derived from the baby's due date by ParentDateUtils and
                // ConfigDateUtils; showBabyData(0) refreshes them after the date changes.
                if (mBirthPgntTv != null) {
                    if (mBabyData != null) {
                        mBirthPgntTv.setText(ParentDateUtils.getPreDate(this,
                                mBabyData.getEdcTime()));
                    }
                }
                if (mPregDateTv != null) {
                    if (mBabyData != null) {
                        mPregDateTv.setText(ConfigDateUtils.getDueDate(this,
                                mBabyData.getEdcTime()));
                    }
                }
            } else {
                // Plain edit mode hides the header, so the divider's top margin grows by the title
                // bar height to stay below the title bar.
                DWStatusBarUtils.setDefaultStatusBarColor(this);
                mTopView.setVisibility(View.GONE);
                LinearLayout.LayoutParams divLP = (LinearLayout.LayoutParams) mIvDivider.getLayoutParams();
                divLP.topMargin =
                        getResources().getDimensionPixelSize(R.dimen.pgnt_baby_info_divider_top) +
                                getResources().getDimensionPixelSize(R.dimen.title_bar_height);

                mTitleBar.setTitleBarBackgroundColor(getResources().getColor(R.color.bg_card_item));
                mTitleBar.removeRight();
                mTitleBar.addRightImage(R.drawable.ic_titlebarv1_more_b);
                mTitleBar.setOnRightItemClickListener(new TitleBarV1.OnRightItemClickListener() {
                    @Override
                    public void onRightItemClick(View v) {
                        showDlg();
                    }
                });

                mTitleBar.removeLeft();
                mTitleBar.addLeftImage(R.drawable.ic_titlebarv1_back_b);
                mTitleBar.setOnLeftItemClickListener(new TitleBarV1.OnLeftItemClickListener() {
                    @Override
                    public void onLeftItemClick(View v) {
                        backClick();
                    }
                });
                IdeaViewUtils.setViewVisible(mTitleBar.getBtLine());
            }
        } else {
            // Create mode: Cancel finishes without a result and Next creates the baby.
            DWStatusBarUtils.setDefaultStatusBarColor(this);
            mTopView.setVisibility(View.GONE);
            LinearLayout.LayoutParams divLP = (LinearLayout.LayoutParams) mIvDivider.getLayoutParams();
            divLP.topMargin =
                    getResources().getDimensionPixelSize(R.dimen.pgnt_baby_info_divider_top) +
                            getResources().getDimensionPixelSize(R.dimen.title_bar_height);
            mTitleBar.removeLeft();
            mTitleBar.addLeftText(R.string.str_cancel, getResources().getColor(R.color.text_Y1));
            mTitleBar.setOnLeftItemClickListener(new TitleBarV1.OnLeftItemClickListener() {
                @Override
                public void onLeftItemClick(View v) {
                    finish();
                }
            });
            mTitleBar.removeRight();
            mTitleBar.addRightText(R.string.str_title_bar_rbtn_next,
                    getResources().getColor(R.color.text_Y1));
            mTitleBar.setOnRightItemClickListener(new TitleBarV1.OnRightItemClickListener() {
                @Override
                public void onRightItemClick(View v) {
                    // Next refuses to send while no due date is set, then shows the cancellable
                    // wait dialog before the create request starts.
                    if (mEdcTime == -100L) {
                        ConfigCommonUtils.showTipInfo(PgntBabyEditActivity.this, R.string.str_pgnt_create_baby_no_edctime_tip);
                        return;
                    }
                    showWaitDialog();
                    createPregnancyBaby();
                }
            });
            IdeaViewUtils.setViewVisible(mTitleBar.getBtLine());
        }

        // These three listeners are set in every mode; the view-only branch below removes them
        // again together with their arrow drawables.
        mTxtBirth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDateDialog();
            }
        });
        mTxtNick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeBabyName();
            }
        });
        mTxtGender.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeBabyGender();
            }
        });

        // The calculator link is centred in edit mode and right-aligned in create mode; a missing
        // LayoutParams is replaced by a WRAP_CONTENT one.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mTxtCal.getLayoutParams();
        if (lp == null) {
            lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        }
        if (mIsFromEdit) {
            lp.gravity = Gravity.CENTER_HORIZONTAL;
        } else {
            lp.gravity = Gravity.RIGHT;
        }
        mTxtCal.setVisibility(View.VISIBLE);
        mTxtCal.setLayoutParams(lp);
        mTxtCal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The calculator gets the current due date, last menstrual time and bid, and
                // returns due_date and last_menstrual extras to onActivityResult.
                Intent intent = CalDueDateActivity.makeIntent(PgntBabyEditActivity.this, mEdcTime,
                        mLastMenstrual, mBid);
                startActivityForResult(intent, ParentExInfo.REUQEST_CODE_TO_CAL_DUE_DATE);
            }
        });
        if (mIsFromEdit) {
            showBaby();
            mLLInfo.setVisibility(View.VISIBLE);
            mLLRelative.setVisibility(View.GONE);

            // Right type 1 may edit; the mode switch shows only when
            // ParentDateUtils.isPregnant28Weeks holds for the baby, and the QR row only when the
            // switch flag is on.
            int rightType = BabyDataUtils.getBabyRight(mBabyData);
            if (rightType == 1) {
                if (ParentDateUtils.isPregnant28Weeks(mBabyData)) {
                    IdeaViewUtils.setViewVisible(mBtnBabyInfo);
                } else {
                    IdeaViewUtils.setViewGone(mBtnBabyInfo);
                }
                if (mIsQRCodeOpen) {
                    IdeaViewUtils.setViewVisible(mRlQRCode);
                    mLlQRCode.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Logs the tap with the bid and the Qr_Code type before opening the
                            // invite screen.
                            HashMap<String, String> args = new HashMap<>();
                            args.put("bid", String.valueOf(mBid));
                            args.put("Type", "Qr_Code");
                            AliAnalytics.logTimeLineV3(getPageNameWithId(), "Click", null, args);
                            QRCodeInviteActivity.actionStart(PgntBabyEditActivity.this, mBid, false);
                        }
                    });
                }
            } else {
                // Any other right type gets a view-only screen: no arrows, no taps on date, nick
                // or gender, no calculator and no mode switch.
                mTxtBirth.setCompoundDrawables(null, null, null, null);
                mTxtNick.setCompoundDrawables(null, null, null, null);
                mTxtGender.setCompoundDrawables(null, null, null, null);
                mTxtBirth.setOnClickListener(null);
                mTxtNick.setOnClickListener(null);
                mTxtGender.setOnClickListener(null);
                mTxtCal.setVisibility(View.GONE);
                IdeaViewUtils.setViewGone(mBtnBabyInfo);
            }
        } else {
            // 新建立baby
            mEdcTime = System.currentTimeMillis();
            // Create mode starts with the current time in mEdcTime and today's date in the birth
            // text, so Next works without opening the picker.
            String time = mDateFormat.format(new Date());
            mTxtBirth.setText(time);
            mLLInfo.setVisibility(View.GONE);
            mLLRelative.setVisibility(View.VISIBLE);
            IdeaViewUtils.setViewGone(mBtnBabyInfo);
            IdeaViewUtils.setViewGone(mRlQRCode);
        }

        // Mom starts checked and disabled; tapping dad moves the checked and disabled states to
        // dad through mCheckListener.
        mCbMom.setOnCheckedChangeListener(mCheckListener);
        mCbDad.setOnCheckedChangeListener(mCheckListener);
        mCbMom.setChecked(true);
        mCbMom.setEnabled(false);
        initDialog();
    }

    /**
     * Shows or hides the set-cover tip, touching visibility only when it differs from the wanted
     * state.
     */
    private void showBulgingNew(boolean show) {
        if (mIvSetCoverTip != null) {
            if (show) {
                if (mIvSetCoverTip.getVisibility() == View.GONE || mIvSetCoverTip.getVisibility() == View.INVISIBLE) {
                    mIvSetCoverTip.setVisibility(View.VISIBLE);
                }
            } else {
                if (mIvSetCoverTip.getVisibility() == View.VISIBLE) {
                    mIvSetCoverTip.setVisibility(View.GONE);
                }
            }
        }
    }

    private void initDialog() {
        if (mDatePickerDialog == null) {
            // The picker is built once, so a later init() keeps its first default and range. The
            // upper bound is todayMills plus 279 × 86,400,000 = 24,105,600,000 ms; the 1000L makes
            // that product a long, since it does not fit in an int.
            long todayMills = ConfigDateUtils.getCustomTimeInMillis(new Date(), 0, 0, 0 ,0);
            long defMills = todayMills;
            if (mIsFromEdit) {
                // Edit mode opens at the earlier of today and mEdcTime, so a past due date stays
                // the default; a still-unset -100 would also win this min.
                defMills = Math.min(todayMills, mEdcTime);
            }
            // selectable up to 279 days from today
            mDatePickerDialog = new BTDatePickerDialog(this, true, defMills, todayMills + 279 * 24 * 60 * 60 * 1000L);
        }
    }

    /**
     * Opens the picker at mEdcTime, or today when it is unset, passing the month 1-based as
     * Calendar.MONTH + 1.
     */
    private void showDateDialog() {
        if (mDatePickerDialog != null) {
            Calendar calendar = Calendar.getInstance();
            if (mEdcTime != -100L) {
                calendar.setTimeInMillis(mEdcTime);
            } else {
                calendar.setTime(new Date());
            }
            mDatePickerDialog.setDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));
            mDatePickerDialog.setOnBTDateSetListener(new BTDatePickerDialog.OnBTDateSetListener() {
                @Override
                public void onBTDateSet(int year, int monthOfYear, int dayOfMonth) {
                    if (mTxtBirth != null) {
                        // The picked day is set to local midnight before it becomes mEdcTime and
                        // the birth text.
                        Calendar calendar = Calendar.getInstance();
                        calendar.set(year, monthOfYear, dayOfMonth);
                        calendar.set(Calendar.HOUR_OF_DAY, 0);
                        calendar.set(Calendar.SECOND, 0);
                        calendar.set(Calendar.MINUTE, 0);
                        calendar.set(Calendar.MILLISECOND, 0);
                        Date date = calendar.getTime();
                        long time = date.getTime();

                        String dateString = mDateFormat.format(date);
                        // When the new due date falls on a different day, the last menstrual time
                        // saved for this bid is cleared: -1 in SpMgr and -100 here. Picking the
                        // same day keeps it.
                        if (!TimeUtils.isTheSameDay(mEdcTime, time)) {
                            BTEngine.singleton().getSpMgr().setPgntLastMenstrualTime(mBid, -1L);
                            mLastMenstrual = -100L;
                        }
                        mEdcTime = time;
                        // Edit mode sends the new date to the server at once through showBabyInfo;
                        // create mode keeps it until Next.
                        if (mIsFromEdit) {
                            showBabyInfo(date);
                        }
                        mTxtBirth.setText(dateString);
                    }
                }
            });
            mDatePickerDialog.show();
        }
    }

    /**
     * Builds the more menu from right type and the QR flag: right 1 with the flag off gets reset
     * invitation code, delete and cancel; right 1 with it on, and every other right, get delete
     * and cancel. Nothing opens while mBabyData is null.
     */
    private void showDlg() {
        if (mBabyData != null) {
            String[] relationOpItems;
            int[] types;
            int rightType = BabyDataUtils.getBabyRight(mBabyData);
            boolean openDelete = rightType == 1;
            if (openDelete) {
                if (mIsQRCodeOpen) {
                    relationOpItems = getResources().getStringArray(
                            R.array.babyinfo_operation_delete_only);
                    types = new int[] {IListDialogConst.S_TYPE_DELETE, IListDialogConst.S_TYPE_CANCEL};
                } else {
                    relationOpItems = getResources().getStringArray(
                            R.array.babyinfo_operation);
                    types = new int[] {IListDialogConst.S_TYPE_RESET_INVITATION_CODE, IListDialogConst.S_TYPE_DELETE, IListDialogConst.S_TYPE_CANCEL};
                }
            }
            else {
                relationOpItems = getResources().getStringArray(
                        R.array.babyinfo_operation_delete_only);
                types = new int[] {IListDialogConst.S_TYPE_DELETE, IListDialogConst.S_TYPE_CANCEL};
            }
            DWDialog.showListDialogV2(this, new ListDialogConfig.Builder()
                    .withTitle(getString(R.string.str_operation_more))
                    .withCanCancel(true).withTypes(types).withValues(relationOpItems).build(), new DWDialog.OnDlgListItemClickListenerV2() {
                        @Override
                        public void onListItemClickWithType(int type) {
                            // Cancel falls through to default and does nothing.
                            switch (type) {
                                case IListDialogConst.S_TYPE_RESET_INVITATION_CODE:
                                    resetInvitationCode();
                                    break;
                                case IListDialogConst.S_TYPE_DELETE:
                                    deleteBaby();
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
            );
        }
    }

    /**
     * Asks for confirmation first; the reset reply arrives at /baby/v1/invitation/code/reset,
     * which shows the new code.
     */
    private void resetInvitationCode() {
        DWDialog.showCommonDialog(
                this,
                R.string.str_prompt,
                R.string.str_babyinfo_invite_reset_pre_prompt,
                R.layout.bt_custom_hdialog, true,
                R.string.str_ok,
                R.string.str_cancel,
                    new DWDialog.OnDlgClickListener() {
                        @Override
                        public void onPositiveClick() {
                            BTEngine.singleton().getBabyMgr().resetInviteCodeByBid(mBid);
                            showWaitDialog();
                        }

                        @Override
                        public void onNegativeClick() {
                        }
                    });
    }

    /**
     * The prompt names mNick. The remove call passes the bid, the current user id and the right
     * type, and its reply is handled by the /baby/relative/remove/check receiver.
     */
    private void deleteBaby() {
        DWDialog.showCommonDialog(PgntBabyEditActivity.this,
                getResources().getString(R.string.str_prompt),
                getResources().getString(R.string.str_babylist_delete, mNick),
                R.layout.bt_custom_hdialog,
                true,
                getResources().getString(R.string.str_ok),
                getResources().getString(R.string.str_cancel),
                new DWDialog.OnDlgClickListener() {
                    @Override
                    public void onPositiveClick() {
                        mRelativeRemoveRequestId = BTEngine.singleton()
                                .getBabyMgr()
                                .removeRelativeWithBaby(mBid,
                                        BTEngine.singleton().getUserMgr().getUID(), BabyDataUtils.getBabyRight(mBabyData));
                        showWaitDialog();
                    }

                    @Override
                    public void onNegativeClick() {
                    }
                });
    }

    /**
     * Opens BabyInfoEditActivity with edit type 0; on RESULT_OK, onActivityResult re-reads the
     * cache and calls showBabyData(1).
     */
    private void changeBabyName() {
        Intent intent = new Intent(PgntBabyEditActivity.this,
                BabyInfoEditActivity.class);
        intent.putExtra("bid", mBid);
        intent.putExtra("babyinfo_edit_type", 0);
        startActivityForResult(intent, ConfigCommonUtils.REQUEST_CODE_TO_BABY_INFO_EDIT);
    }

    /**
     * Redraws the date, nick and gender texts from the fields. An empty nick shows the default
     * baby text; gender m, f and n show boy, girl and unknown, an empty gender shows unknown, and
     * any other value leaves the old text.
     */
    private void showBaby() {
        String time = mDateFormat.format(new Date(mEdcTime));
        mTxtBirth.setText(time);
        if (!TextUtils.isEmpty(mNick)) {
            mTxtNick.setText(mNick);
        } else {
            mTxtNick.setText(R.string.str_pgnt_baby);
        }
        String boy = getResources().getString(R.string.str_babyinfo_boy);
        String girl = getResources().getString(R.string.str_babyinfo_girl);
        String unknowGender = getResources().getString(R.string.str_babyinfo_blood_unknow);
        if (!TextUtils.isEmpty(mGender)) {
            if (mGender.equals("m")) {
                mTxtGender.setText(boy);
            } else if (mGender.equals("f")) {
                mTxtGender.setText(girl);
            } else if (mGender.equals("n")) {
                mTxtGender.setText(unknowGender);
            }
        } else {
            mTxtGender.setText(unknowGender);
        }
    }

    /**
     * Offers boy, girl and unknown with the current one preselected; selectItem stays -1 for an
     * empty or unrecognised code. The picked index maps back to m, f or n and goes to
     * changeBabyGender(String).
     */
    private void changeBabyGender() {
        final int SIZE = 3;
        final String[] genderNames = new String[SIZE];
        genderNames[0] = getResources().getString(R.string.str_babyinfo_boy);
        genderNames[1] = getResources().getString(R.string.str_babyinfo_girl);
        genderNames[2] = getResources().getString(R.string.str_babyinfo_blood_unknow);
        int selectItem = -1;
        if (!TextUtils.isEmpty(mGender)) {
            if (mGender.equals("m")) {
                selectItem = 0;
            } else if (mGender.equals("f")) {
                selectItem = 1;
            } else if (mGender.equals("n")) {
                selectItem = 2;
            }
        }

        DWDialog.showSingleChoiceDialog(PgntBabyEditActivity.this,
                R.string.str_person_info_gender,
                genderNames, selectItem, true,
                new DWDialog.OnDlgListItemClickListener() {
                    @Override
                    public void onListItemClick(int which) {
                        String gender = null;
                        if (which >= 0 && which < genderNames.length) {
                            if (which == 0) {
                                gender = "m";
                            } else if (which == 1) {
                                gender = "f";
                            } else if (which == 2) {
                                gender = "n";
                            }
                        }
                        if (!TextUtils.isEmpty(gender)) {
                            changeBabyGender(gender);
                        }
                    }
                });
    }

    /**
     * Deep-copies mBabyData by a Gson round trip, so an update can change the copy while mBabyData
     * stays as last confirmed. A null mBabyData is written as null by Gson and also comes back
     * null, so every caller returns early then.
     */
    private BabyData copyBabyData() {
        BabyData newBabyData = null;
        try {
            Gson gson = GsonUtil.createGson();
            newBabyData = gson.fromJson(gson.toJson(mBabyData), BabyData.class);
        } catch (Exception e) {
            // a failed copy yields null
        }
        return newBabyData;
    }

    /**
     * Sends the date as both due date and birthday with update type 0; the /baby/info/update reply
     * then goes through showBabyData. A null date sends nothing.
     */
    private void showBabyInfo(Date birthday) {
        BabyData babyData = copyBabyData();
        if (babyData == null) {
            return;
        }
        boolean changed = false;
        if (birthday != null) {
            babyData.setEdcTime(birthday);
            babyData.setBirthday(birthday);
            changed = true;
        }
        if (changed) {
            showWaitDialog();
            mUpdateBabyId = BTEngine.singleton().getBabyMgr()
                    .updateBabyData(babyData, 0);
        }
    }

    /**
     * Same pattern as showBabyInfo, with update type 2 for the gender code.
     */
    private void changeBabyGender(String gender) {
        BabyData babyData = copyBabyData();
        if (babyData == null) {
            return;
        }
        boolean changed = false;
        if (!TextUtils.isEmpty(gender)) {
            babyData.setGender(gender);
            changed = true;
        }
        if (changed) {
            showWaitDialog();
            mUpdateBabyId = BTEngine.singleton().getBabyMgr()
                    .updateBabyData(babyData, 2);
        }
    }

    /**
     * Edit mode's exit: reports RESULT_OK only when something was saved, so the caller can skip a
     * reload otherwise.
     */
    private void backClick() {
        if (mEdited) {
            setResult(RESULT_OK);
        }
        finish();
    }

    /**
     * Clears and enables both boxes, then checks and disables the tapped one when it became
     * checked. Mom maps to relationship code 0 and dad to 1, each giving the title and
     * relationship id used by createPregnancyBaby.
     */
    private CompoundButton.OnCheckedChangeListener mCheckListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            mCbMom.setChecked(false);
            mCbMom.setEnabled(true);
            mCbDad.setChecked(false);
            mCbDad.setEnabled(true);

            if (isChecked) {
                if (buttonView.getId() == R.id.cb_relative_mom) {
                    mCbMom.setChecked(true);
                    mCbMom.setEnabled(false);
                    mDueDate = RelationShipUtils
                            .getTitleByRsCode(0);
                    mRelationship = RelationShipUtils
                            .getRelationshipIdByCode(0);
                } else if (buttonView.getId() == R.id.cb_relative_dad) {
                    mCbDad.setChecked(true);
                    mCbDad.setEnabled(false);
                    mDueDate = RelationShipUtils
                            .getTitleByRsCode(1);
                    mRelationship = RelationShipUtils
                            .getRelationshipIdByCode(1);
                }
            }
        }
    };

    /**
     * The new baby gets the picked time as both due date and birthday, gender n, right 1, the
     * default baby nickname and the chosen relationship. The returned id lets the /baby/new
     * receiver match the reply and the wait dialog's cancel action abort it.
     */
    private void createPregnancyBaby() {
        BabyData babyData = new BabyData();
        babyData.setEdcTime(new Date(mEdcTime));
        babyData.setBirthday(new Date(mEdcTime));
        babyData.setRelationship(mRelationship);
        babyData.setGender("n");
        babyData.setRight(1);
        babyData.setNickName(getResources().getString(R.string.str_pgnt_baby));
        if (TextUtils.isEmpty(mDueDate)) {
            mDueDate = getResources().getString(R.string.str_mom);
        }
        mAddBabyId = BTEngine.singleton().getBabyMgr()
                .createBaby(babyData, mDueDate);
    }

    /**
     * Hands the new bid back to the caller with RESULT_OK and closes.
     */
    private void skipTimeLine() {
        Intent result = new Intent();
        result.putExtra("bid", mBid);
        setResult(RESULT_OK, result);
        finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        onDestroyFix();
    }

    /**
     * Releases the date picker built by initDialog.
     */
    private void onDestroyFix() {
        if (mDatePickerDialog != null) {
            mDatePickerDialog.destory();
        }
    }

    /**
     * Every wait dialog gets the same cancel action: it hides the dialog, sets isPressBack and
     * cancels mAddBabyId, also when the wait was for an update, delete or reset.
     */
    @Override
    public void showWaitDialog() {
        setOnBTWaittingDialogCancelListener(new BTWaittingDialog.OnBTCancelListener() {
            @Override
            public void onCancel() {
                hideWaitDialog();
                isPressBack = true;
                BTEngine.singleton().getBabyMgr().cancelRequest(mAddBabyId);
                mAddBabyId = 0;
            }
        });
        showBTWaittingDialog(false);
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        // The wait dialog is hidden for any reply, before the request id is checked. A matching,
        // not cancelled success takes the BID from NewBabyRes, returns it through skipTimeLine and
        // refreshes the baby list; an error shows the message.
        registerMessageReceiver("/baby/new", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                hideWaitDialog();
                if (msg.getData().getInt("requestId", 0) != mAddBabyId) {
                    return;
                }
                if (isPressBack) {
                    return;
                }
                if (BaseActivity.isMessageOK(msg)) {
                    NewBabyRes res = (NewBabyRes) msg.obj;
                    // A null response skips the result, but the list refresh below still runs.
                    if (res != null) {
                        if (res.getBID() != null) {
                            mBid = res.getBID();
                        }
                        skipTimeLine();
                    }
                    BTEngine.singleton().getBabyMgr().refreshBabyAndLitClassList();
                } else if (BaseActivity.isMessageError(msg)) {
                    ConfigCommonUtils.showError(PgntBabyEditActivity.this, msg);
                }
            }
        });

        // Handles replies to updateBabyData by type: 3 and 4 fetch the new avatar or cover file
        // and reload it after 200 ms on MyApplication.mHandler, other types go to showBabyData.
        registerMessageReceiver("/baby/info/update", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                hideWaitDialog();
                if (msg.getData().getInt("requestId", 0) != mUpdateBabyId) {
                    return;
                }
                int type = msg.getData().getInt(
                        "update_babyinfo_type", -1);
                // The upload prompt is hidden for every matching reply, success or failure.
                showUploadingPromp(false);
                if (BaseActivity.isMessageOK(msg)) {
                    // The cache copy replaces mBabyData first, then defAvatar from the response is
                    // put onto it when both exist; mEdited then makes backClick report a change.
                    mBabyData = BabyDataMgr.getInstance().getBaby(mBid);
                    if (msg.obj != null) {
                        BabyDataRes res = (BabyDataRes) msg.obj;
                        BabyData babyData = res.getBabyData();
                        if (babyData != null && mBabyData != null) {
                            mBabyData.setDefAvatar(babyData.getDefAvatar());
                        }
                    }
                    mEdited = true;
                    if (type == 3) {
                        if (mBabyData != null) {
                            FileDataUtils.downloadFileData(FileDataUtils.createFileData(mBabyData.getAvatar()), mAvatarWidth, mAvatarHeight, true);
                        }
                        MyApplication.mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                loadAvatar();
                            }
                        }, 200L);

                    } else if (type == 4) {
                        if (mBabyData != null) {
                            FileDataUtils.downloadFileData(FileDataUtils.createFileData(mBabyData.getCover()), mCoverWidth, mCoverHeight, false);
                        }
                        MyApplication.mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                loadCover();
                                showBulgingNew(false);
                            }
                        }, 200L);
                    } else {
                        showBabyData(type);
                    }
                } else {
                    ConfigCommonUtils.showError(PgntBabyEditActivity.this, msg);
                }
            }
        });

        // The right comes from the reply's bundle. For right 1 with relatives left and the
        // matching id, RelativeTransferListActivity opens for this bid and this screen stays;
        // otherwise, including a reply without BabyDataRes, the activity finishes with RESULT_OK.
        // Errors prefer the text from getErrorInfo and fall back to the code in arg1.
        registerMessageReceiver("/baby/relative/remove/check", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle bundle = msg.getData();
                int requestId = bundle.getInt("requestId");
                if (mRelativeRemoveRequestId == requestId) {
                    hideWaitDialog();
                }
                if (BaseActivity.isMessageOK(msg)) {
                    int right = bundle.getInt("right", 0);
                    if (msg.obj != null && msg.obj instanceof BabyDataRes) {
                        BabyDataRes res = (BabyDataRes) msg.obj;
                        if (right == 1 && res.getRelatives() != null &&
                                !res.getRelatives().isEmpty() && mRelativeRemoveRequestId == requestId) {
                            Intent intent = new Intent(PgntBabyEditActivity.this, RelativeTransferListActivity.class);
                            intent.putExtra("bid", mBid);
                            startActivity(intent);
                        } else {
                            setResult(RESULT_OK);
                            finish();
                        }
                    } else {
                        setResult(RESULT_OK);
                        finish();
                    }
                } else {
                    if (!TextUtils.isEmpty(BaseActivity.getErrorInfo(msg))) {
                        ConfigCommonUtils.showError(PgntBabyEditActivity.this, BaseActivity.getErrorInfo(msg));
                    } else {
                        ConfigCommonUtils.showError(PgntBabyEditActivity.this, msg.arg1);
                    }
                }
                // Clears the id once its reply has been handled.
                if (mRelativeRemoveRequestId == requestId) {
                    mRelativeRemoveRequestId = 0;
                }
            }
        });

        // Success closes this screen with RESULT_OK; errors are shown the same way as in the check
        // receiver.
        registerMessageReceiver("/baby/relative/remove/and/transfer/manager", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                hideWaitDialog();
                if (BaseActivity.isMessageOK(msg)) {
                    setResult(RESULT_OK);
                    finish();
                } else {
                    if (!TextUtils.isEmpty(BaseActivity.getErrorInfo(msg))) {
                        ConfigCommonUtils.showError(PgntBabyEditActivity.this, BaseActivity.getErrorInfo(msg));
                    } else {
                        ConfigCommonUtils.showError(PgntBabyEditActivity.this, msg.arg1);
                    }
                }
            }
        });

        // Success with a non-empty code shows it in showResetInvitationDialog; an empty code shows
        // nothing.
        registerMessageReceiver("/baby/v1/invitation/code/reset", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                hideWaitDialog();
                if (BaseActivity.isMessageOK(msg)) {
                    StringRes res = (StringRes) msg.obj;
                    if (res != null && !TextUtils.isEmpty(res.getValue())) {
                        showResetInvitationDialog(res.getValue());
                    }
                } else {
                    ConfigCommonUtils.showError(PgntBabyEditActivity.this, msg.arg1);
                }
            }
        });
        // This response fills mBabyData. When the activity started with bid 0 it also takes the
        // bid. It then takes the nick, gender and due date and runs init() again, which
        // re-inflates the layout.
        registerMessageReceiver("/pregnant/setting/baby/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                if (BaseActivity.isMessageOK(msg)) {
                    ParentBabyDataRes res = (ParentBabyDataRes) msg.obj;
                    if (res != null) {
                        mBabyData = res.getBabyData();
                        if (mBabyData != null) {
                            if (mBid == 0L) {
                                mBid = mBabyData.getBID() != null ? mBabyData.getBID().longValue() : 0L;
                            }
                            mGender = mBabyData.getGender();
                            mNick = mBabyData.getNickName();
                            if (mBabyData.getEdcTime() != null) {
                                mEdcTime = mBabyData.getEdcTime().getTime();
                            }
                            init();
                        }
                    }
                    // Progress and empty views are hidden on any success, even one without baby
                    // data; a failure shows the error and the empty view with its reload button.
                    mEmptyView.setVisibility(View.GONE);
                    if (mProgress != null) {
                        mProgress.setVisibility(View.GONE);
                    }
                } else {
                    ConfigCommonUtils.showError(PgntBabyEditActivity.this, msg.arg1);
                    if (mEmptyView != null) {
                        mEmptyView.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    /**
     * Set on back key down and required on key up, so a key up without its matching down does
     * nothing here.
     */
    boolean isBack;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed on down and acted on at up.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            isBack = true;
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && isBack) {
            isBack = false;
            // Edit mode may report RESULT_OK through backClick; create mode just finishes.
            if (mIsFromEdit) {
                backClick();
            } else {
                finish();
            }
            return true;
        } else {
            return super.onKeyUp(keyCode, event);
        }
    }

    /**
     * Shows the new invitation code with only an OK button, and only while baby data is loaded.
     */
    private void showResetInvitationDialog(String code) {
        if (mBabyData != null) {
            DWDialog.showCommonDialog(this,
                    getString(R.string.str_prompt),
                    getString(R.string.str_babyinfo_invite_reset_after_prompt, code),
                    R.layout.bt_custom_hdialog, true,
                    getString(R.string.str_ok), null, null);
        }
    }

    /**
     * Copies the part named by type out of mBabyData: 1 nick, 2 gender, 0 due date with its two
     * labels and an avatar reload; every type then redraws through showBaby. A type-0 reply with a
     * null due date keeps the old mEdcTime and skips the avatar reload.
     */
    private void showBabyData(int type) {
        if (mBabyData != null) {
            if (type == 1) {
                mNick = mBabyData.getNickName();
            } else if (type == 2) {
                mGender = mBabyData.getGender();
            } else if (type == 0) {
                if (mBabyData.getEdcTime() != null) {
                    mEdcTime = mBabyData.getEdcTime().getTime();
                    if (mBirthPgntTv != null) {
                        if (mBabyData != null) {
                            mBirthPgntTv.setText(ParentDateUtils.getPreDate(this,
                                    mBabyData.getEdcTime()));
                        }
                    }
                    if (mPregDateTv != null) {
                        if (mBabyData != null) {
                            mPregDateTv.setText(ConfigDateUtils.getDueDate(this,
                                    mBabyData.getEdcTime()));
                        }
                    }
                }
                loadAvatar();
            }
            showBaby();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK are ignored for all three request codes.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == ConfigCommonUtils.REQUEST_CODE_TO_BABY_INFO_EDIT) {
            mEdited = true;
            mBabyData = BabyDataMgr.getInstance().getBaby(mBid);
            showBabyData(1);
        } else if (requestCode == ParentExInfo.REUQEST_CODE_TO_CAL_DUE_DATE) {
            if (data != null) {
                long dueDate = data.getLongExtra("due_date", 0L);
                // A due_date of 0 or less leaves the date as it is; a valid one is sent at once in
                // edit mode like a picker choice, but it does not clear the last menstrual time.
                if (dueDate > 0) {
                    if (mTxtBirth != null) {
                        Date date = new Date(dueDate);
                        String dateString = mDateFormat.format(date);
                        mEdcTime = dueDate;
                        if (mIsFromEdit) {
                            showBabyInfo(date);
                        }
                        mTxtBirth.setText(dateString);
                    }
                }
                long lastMenstrual = data.getLongExtra("last_menstrual", 0L);
                // A positive last_menstrual replaces the value saved for this bid.
                if (lastMenstrual > 0) {
                    mLastMenstrual = lastMenstrual;
                    BTEngine.singleton().getSpMgr().setPgntLastMenstrualTime(mBid, lastMenstrual);
                }
            }
        } else if (requestCode == ConfigCommonUtils.REQUEST_CODE_TO_CHANGE_MODEL) {
            // After the mode switch, a known bid opened from outside the timeline stores a
            // timeline link in ConfigSp and brings MainHomeTabActivity forward with CLEAR_TOP;
            // otherwise the caller gets born_flag and this screen closes.
            if (mBid > 0 && !mFromTimeline) {
                String uri = "qbb6url://module?module=activity&sub_module=timeline&bid=" +
                        mBid + "&bottomBar=1";
                ConfigSp.getInstance().setQbb6Url(uri);

                Intent intent = new Intent(this, MainHomeTabActivity.class);
                intent.putExtra("from_url", true);
                intent.putExtra("from_create_baby", true);
                intent.putExtra("bid", mBid);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                startActivity(intent);
            } else {
                Intent result = new Intent();
                result.putExtra("born_flag", true);
                setResult(RESULT_OK, result);
                finish();
            }
        }
    }

    /**
     * On API 21 and up the status bar height is added to the tip's top margin; each call adds it
     * again on the same view, and init() calls it once per freshly inflated layout.
     */
    private void adjustCoverTipMargin() {
        if (mIvSetCoverTip == null) {
            return;
        }
        if (Build.VERSION.SDK_INT < 21) {
            return;
        }
        // the tip sits below the translucent status bar
        int statusBarHeight = BTScreenUtils.getStatusBarHeight(this);
        RelativeLayout.LayoutParams tipLP = (RelativeLayout.LayoutParams) mIvSetCoverTip.getLayoutParams();
        tipLP.topMargin += statusBarHeight;
        mIvSetCoverTip.setLayoutParams(tipLP);
    }

    /**
     * Clears the previous cover id and JSON so startUploadCover starts a fresh upload.
     */
    @Override
    public void takeCoverDone() {
        mUploadCoverId = 0;
        mCover = null;
        startUploadCover();
    }

    /**
     * Uploads mAvatarFile only when existAvatar() holds and no avatar upload is pending; the
     * callback is moved to the UI thread before onAvatarTaken compares ids.
     */
    private void startUploadAvatar() {
        if (!existAvatar()) {
            return;
        }
        if (mUploadAvatarId == 0) {
            showUploadingPromp(true);
            mUploadAvatarId = BTEngine
                    .singleton()
                    .getBabyMgr()
                    .uploadAvatar(mAvatarFile,
                            new BabyMgr.FileUploadListener() {
                                @Override
                                public void onFileUpload(final int err, final int id,
                                                         final FileData fileData) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            onAvatarTaken(err, id, fileData);

                                        }
                                    });
                                }
                            });
        }
    }

    /**
     * Cover twin of startUploadAvatar: needs existCover() and no pending cover upload, and hands
     * the reply to onCoverTaken on the UI thread.
     */
    private void startUploadCover() {
        if (!existCover()) {
            return;
        }
        if (mUploadCoverId == 0) {
            showUploadingPromp(true);
            mUploadCoverId = BTEngine
                    .singleton()
                    .getBabyMgr()
                    .uploadCover(mCoverFile,
                            new BabyMgr.FileUploadListener() {
                                @Override
                                public void onFileUpload(final int err, final int id,
                                                         final FileData fileData) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            onCoverTaken(err, id, fileData);
                                        }
                                    });
                                }
                            });
        }
    }

    /**
     * Drops replies for an older or cleared upload. On success the FileData becomes JSON in
     * mCover, and update type 4 is sent only when no avatar upload is pending and the wait was not
     * cancelled; the prompt then stays until the update reply. On failure the prompt hides and the
     * first error is shown, after which isPressBack keeps later ones silent.
     */
    private void onCoverTaken(int err, int id, FileData fd) {
        if (id != mUploadCoverId || mUploadCoverId == 0) {
            return;
        }
        mUploadCoverId = 0;
        if (ErrorCode.isOK(err)) {
            if (fd != null) {
                mCover = GsonUtil.createGson().toJson(fd);
            }
            if (mUploadAvatarId == 0) {
                if (!isPressBack) {
                    updateInfo(4);
                }
            }
            return;
        }
        showUploadingPromp(false);
        if (ErrorCode.isError(err) && !isPressBack) {
            ConfigCommonUtils.showError(this, err);
            isPressBack = true;
        }
    }

    /**
     * Puts mAvatar for type 3 or mCover for type 4 into a copy of the baby and sends it with that
     * type; a null value sends nothing and hides the prompt instead.
     */
    private void updateInfo(int type) {
        BabyData babyData = copyBabyData();
        if (babyData == null) {
            return;
        }
        boolean changed = false;
        if (type == 3) {
            if (mAvatar != null) {
                babyData.setAvatar(mAvatar);
                changed = true;
            }
        } else if (type == 4) {
            if (mCover != null) {
                babyData.setCover(mCover);
                changed = true;
            }
        }
        if (changed) {
            mUpdateBabyId = BTEngine.singleton()
                    .getBabyMgr().updateBabyData(babyData, type);
        } else {
            showUploadingPromp(false);
        }
    }

    /**
     * Fades the upload prompt in or out, only when its visibility actually changes; hidden means
     * INVISIBLE, so the layout keeps its space.
     */
    private void showUploadingPromp(boolean show) {
        if (mUploadPrompt != null) {
            if (show) {
                if (mUploadPrompt.getVisibility() == View.INVISIBLE || mUploadPrompt.getVisibility() == View.GONE) {
                    mUploadPrompt.setVisibility(View.VISIBLE);
                    mUploadPrompt.startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_in));
                }
            } else {
                if (mUploadPrompt.getVisibility() == View.VISIBLE) {
                    mUploadPrompt.setVisibility(View.INVISIBLE);
                    mUploadPrompt.startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_out));
                }
            }
        }
    }

    /**
     * Avatar twin of onCoverTaken: stale ids are dropped, success stores the JSON in mAvatar and
     * sends update type 3 only when no cover upload is pending, failure hides the prompt and shows
     * the first error.
     */
    private void onAvatarTaken(int err, int id, FileData fd) {
        if (id != mUploadAvatarId || mUploadAvatarId == 0) {
            return;
        }
        mUploadAvatarId = 0;
        if (ErrorCode.isOK(err)) {
            if (fd != null) {
                mAvatar = GsonUtil.createGson().toJson(fd);
            }
            if (mUploadCoverId == 0) {
                if (!isPressBack) {
                    updateInfo(3);
                }
            }
            return;
        }
        showUploadingPromp(false);
        if (ErrorCode.isError(err) && !isPressBack) {
            ConfigCommonUtils.showError(this, err);
            isPressBack = true;
        }
    }

    /**
     * Clears the previous avatar id and JSON so startUploadAvatar starts a fresh upload.
     */
    @Override
    public void takeAvatarDone() {
        mUploadAvatarId = 0;
        mAvatar = null;
        startUploadAvatar();
    }

    /**
     * Offers take photo, local album and cloud album, plus a large view when the baby already has
     * an avatar, then lets the base method show the list.
     */
    @Override
    public void showAvatarSelectionDlg() {
        if (mBabyData != null && !TextUtils.isEmpty(mBabyData.getAvatar())) {
            mDlgItems = new String[]{getString(R.string.str_babyinfo_dialog_take),
                    getString(R.string.str_babyinfo_dialog_choose),
                    getString(R.string.str_baby_album),
                    getString(R.string.str_babyinfo_view_large_view)};
            mDlgTypes = new int[]{IListDialogConst.S_TYPE_TAKE_PHOTO, IListDialogConst.S_TYPE_LOCAL_ALBUM, IListDialogConst.S_TYPE_ClOUD_ALBUM, IListDialogConst.S_TYPE_LARGE_VIEW};
        } else {
            mDlgItems = new String[]{getString(R.string.str_babyinfo_dialog_take),
                    getString(R.string.str_babyinfo_dialog_choose),
                    getString(R.string.str_baby_album)};
            mDlgTypes = new int[]{IListDialogConst.S_TYPE_TAKE_PHOTO, IListDialogConst.S_TYPE_LOCAL_ALBUM, IListDialogConst.S_TYPE_ClOUD_ALBUM};
        }
        super.showAvatarSelectionDlg();
    }

    /**
     * Same choices for the cover, with the large view only when a cover is set.
     */
    @Override
    public void showCoverSelectionDlg() {
        if (mBabyData != null && !TextUtils.isEmpty(mBabyData.getCover())) {
            mDlgItems = new String[]{getString(R.string.str_babyinfo_dialog_take),
                    getString(R.string.str_babyinfo_dialog_choose),
                    getString(R.string.str_baby_album),
                    getString(R.string.str_babyinfo_view_large_view)};
            mDlgTypes = new int[]{IListDialogConst.S_TYPE_TAKE_PHOTO, IListDialogConst.S_TYPE_LOCAL_ALBUM, IListDialogConst.S_TYPE_ClOUD_ALBUM, IListDialogConst.S_TYPE_LARGE_VIEW};
        } else {
            mDlgItems = new String[]{getString(R.string.str_babyinfo_dialog_take),
                    getString(R.string.str_babyinfo_dialog_choose),
                    getString(R.string.str_baby_album)};
            mDlgTypes = new int[]{IListDialogConst.S_TYPE_TAKE_PHOTO, IListDialogConst.S_TYPE_LOCAL_ALBUM, IListDialogConst.S_TYPE_ClOUD_ALBUM};
        }
        super.showCoverSelectionDlg();
    }

    /**
     * Drawn before loadCover replaces it with the baby's cover.
     */
    private void setDefaultCover() {
        if (mCoverView != null) {
            mCoverView.setImageResource(R.drawable.pgnt_cover_default);
        }
    }

    @Override
    public String getPageName() {
        return "Qbb_PregBaby_Info";
    }

    /**
     * Cover: opens the large view only for a non-null cover string. Avatar: logs the tap, falls
     * back to the default avatar when none is set, and returns when both are empty.
     */
    @Override
    public void showLargeView(boolean isAvatar) {
        if (!isAvatar) {
            if (mBabyData == null) {
                return;
            }
            String url = mBabyData.getCover();
            if (url != null) {
                AvatarLargeViewActivity.start(this, url, mCoverView);
            }
            return;
        }
        addBabyLog("Avatar_Largeview", null);
        if (mBabyData == null) {
            return;
        }
        String url = mBabyData.getAvatar();
        if (TextUtils.isEmpty(url)) {
            url = mBabyData.getDefAvatar();
            if (TextUtils.isEmpty(url)) {
                return;
            }
        }
        AvatarLargeViewActivity.start(this, url, mAvatarView);
    }

    @Override
    public void takePhotoFromAlbum(boolean isAvatar) {
        // Request code 4007 is used for the avatar case and 4008 otherwise, so the result can tell
        // them apart.
        int width = isAvatar ? mCoverWidth : mScreenWidth;
        int height =  isAvatar ? mCoverHeight : mScreenHeight;
        MediaPickerHandler.takePhotoFromCloudAlbum(this, mBid, width, height, 0,
                isAvatar ? 4007 : 4008);
    }

    /**
     * Loader callbacks for the cover: a result goes to setCoverTaken with 0 and the drawable, an
     * error with 200 and null, which sets status 3; placeholders are ignored.
     */
    private ITarget<Drawable> mCoverTarget = new ITarget<Drawable>() {
        @Override
        public void loadResult(Drawable result, int sourceType) {
            onDrawableLoaded(result, sourceType);
        }

        @Override
        public void loadError(Drawable errResult, int sourceType) {
            setCoverTaken(200, null);
        }

        @Override
        public void loadPlaceholder(Drawable placeholder, int sourceType) {

        }

        public void onDrawableLoaded(Drawable result, int sourceType) {
            setCoverTaken(0, result);
        }
    };

    /**
     * Loader callbacks for the avatar: result and error both call setAvatarTaken with 200 and the
     * current mAvatarUrl; only a BitmapDrawable result is drawn.
     */
    private ITarget<Drawable> mAvatarTarget = new ITarget<Drawable>() {
        @Override
        public void loadResult(Drawable result, int sourceType) {
            onDrawableLoaded(result, sourceType);
        }

        @Override
        public void loadError(Drawable errResult, int sourceType) {
            setAvatarTaken(200, null, mAvatarUrl);
        }

        @Override
        public void loadPlaceholder(Drawable placeholder, int sourceType) {

        }

        public void onDrawableLoaded(Drawable result, int sourceType) {
            setAvatarTaken(200, result, mAvatarUrl);
        }
    };

    // process status: 0 none, 1 loading, 2 loaded, 3 failed
    private int mCoverProcessStatus;
    private int mAvatarProcessStatus;
    /**
     * Local file paths of the last started loads, and the request tags given to the image loader
     * for them.
     */
    private String mCoverUrl;
    private String mAvatarUrl;
    private int mCoverRequestId;
    private int mAvatarRequestId;

    /**
     * A freshly picked cover file goes through the base loadCover and counts as loaded. Otherwise
     * the cover JSON becomes FileData, and ImageUrlUtil returns by index the cloud URL, the local
     * path, and a marker whose value larger adds a larger URL at index 4 and a size at 5. Without
     * a local path nothing loads.
     */
    @Override
    public void loadCover() {
        if (existCover()) {
            // A load still in progress has its request id reset to 0 before a new one starts.
            if (mCoverProcessStatus == 1) {
                mCoverRequestId = 0;
            }
            super.loadCover();
            mCoverProcessStatus = 2;
            return;
        }
        if (mBabyData == null) {
            return;
        }
        if (mBabyData.getCover() == null) {
            return;
        }
        if (mCoverProcessStatus == 1) {
            mCoverRequestId = 0;
        }

        FileData fd = FileDataUtils.createFileData(mBabyData.getCover());
        if (fd == null) {
            return;
        }
        String[] urlPair = ImageUrlUtil.getFitinImageUrl(fd, mCoverWidth, mCoverHeight, true);
        String cloudUrl = null;
        String largerUrl = null;
        String localFilePath = null;
        int fileSize = 0;
        if (urlPair != null) {
            cloudUrl = urlPair[0];
            localFilePath = urlPair[1];
            if ("larger".equals(urlPair[2])) {
                largerUrl = urlPair[4];
                fileSize = Integer.parseInt(urlPair[5]);
            }
        }

        // An existing local file is decoded at cover size and shown at once; if it is missing or
        // fails to decode, the loader is asked with a new request tag and answers through
        // mCoverTarget.
        if (localFilePath != null) {
            mCoverUrl = localFilePath;
            mCoverProcessStatus = 1;
            File file = new File(localFilePath);
            if (file.exists() && file.isFile()) {
                Bitmap bitmap = DWBitmapUtils.loadFitInBitmap(localFilePath,
                        mCoverWidth, mCoverHeight);
                if (bitmap != null) {
                    setCoverTaken(0, new BitmapDrawable(getResources(), bitmap));
                    return;
                }
            }
            mCoverRequestId = RequestManager.generateRequestTag();
            ImageLoaderUtil.loadImage(this, cloudUrl, largerUrl, localFilePath, 1, mCoverWidth, mCoverHeight, fileSize, mCoverTarget, mCoverRequestId);
        }
    }

    /**
     * Like loadCover, but it falls back to the default avatar, returns while a load is already
     * running (status 1), and always goes through the image loader rather than decoding a local
     * file first.
     */
    @Override
    public void loadAvatar() {
        if (existAvatar()) {
            if (mAvatarProcessStatus == 1) {
                mAvatarRequestId = 0;
            }
            super.loadAvatar();
            mAvatarProcessStatus = 2;
            return;
        }
        if (mBabyData == null) {
            return;
        }
        String fidData = mBabyData.getAvatar();
        if (TextUtils.isEmpty(fidData)) {
            fidData = mBabyData.getDefAvatar();
            if (TextUtils.isEmpty(fidData)) {
                return;
            }
        }
        if (mAvatarProcessStatus == 1) {
            return;
        }
        FileData aFileData = FileDataUtils.createFileData(fidData);
        if (aFileData == null) {
            return;
        }
        if (aFileData.getFid() != null) {
            aFileData.getFid().longValue();
        }
        String[] urlPair = ImageUrlUtil.getFitInImageUrl(aFileData, mAvatarWidth,
                mAvatarHeight, true, true);
        String cloudUrl = null;
        String localFilePath = null;
        if (urlPair != null) {
            cloudUrl = urlPair[0];
            localFilePath = urlPair[1];
        }
        if (localFilePath != null) {
            new File(localFilePath);
            mAvatarUrl = localFilePath;
            mAvatarProcessStatus = 1;
            mAvatarRequestId = RequestManager.generateRequestTag();
            ImageLoaderUtil.loadImage(this, cloudUrl, localFilePath, 2, mAvatarWidth, mAvatarHeight, mAvatarTarget, mAvatarRequestId);
        }
    }

    /**
     * Accepts a result only while a load is in progress (status 1). A drawable is shown and sets
     * status 2; no drawable gives 0 for errCode 0 and 3 otherwise. Example: loadError passes 200
     * and null, so the status becomes 3.
     */
    private void setCoverTaken(int errCode, Drawable result) {
        if (mCoverProcessStatus != 1) {
            return;
        }
        if (result != null) {
            if (mCoverView != null) {
                mCoverView.setImageDrawable(result);
            }
            mCoverProcessStatus = 2;
        } else {
            if (errCode == 0) {
                mCoverProcessStatus = 0;
            } else {
                mCoverProcessStatus = 3;
            }
        }
    }

    /**
     * Accepts a result only while status is 1: a BitmapDrawable is cut into a circle by
     * getCircleCornerBitmap and shown, and status becomes 2 even if that throws
     * OutOfMemoryException; any other drawable, or null, sets status 3.
     */
    private void setAvatarTaken(int errCode, Drawable result, String url) {
        if (mAvatarProcessStatus != 1) {
            return;
        }
        if (result instanceof BitmapDrawable) {
            try {
                if (mAvatarView != null) {
                    mAvatarView.setImageBitmap(DWBitmapUtils.getCircleCornerBitmap(((BitmapDrawable) result).getBitmap(), 0));
                }
            } catch (OutOfMemoryException e) {
                e.printStackTrace();
            }
            mAvatarProcessStatus = 2;
        } else {
            mAvatarProcessStatus = 3;
        }
    }
}
