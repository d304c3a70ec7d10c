/*
 * Shows one class's profile and lets users with edit rights change it. The class is read from the
 * manager by the intent id, and its text rows, avatar and cover are filled from that record or
 * from a freshly picked local file. Every edit is applied to a Gson copy of the class and sent as
 * an update request with a type code: 0 name, 1 description, 2 school, 3 area, 4 avatar, 5 cover.
 * The info-update receiver uses that code to choose which views to refresh. Avatar and cover
 * changes first upload the file, then send the serialized file data. Area lists are built on the
 * main thread through handler message 1, loading them on a worker thread first if they are empty;
 * the address dialog only exists after that.
 */
package com.dw.btime.litclass;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.collection.SparseArrayCompat;

import com.dw.baby.dto.BabyData;
import com.dw.baby.mgr.BabyDataMgr;
import com.dw.btime.AvatarLargeViewActivity;
import com.dw.btime.BabyInfoBaseActivity;
import com.dw.btime.CommonUI;
import com.dw.btime.MainHomeTabActivity;
import com.dw.btime.R;
import com.dw.btime.base_library.dialog.DWDialog;
import com.dw.btime.base_library.dialog.IListDialogConst;
import com.dw.btime.base_library.dialog.ListDialogConfig;
import com.dw.btime.base_library.utils.GsonUtil;
import com.dw.btime.base_library.view.BTWheelView;
import com.dw.btime.base_library.view.TitleBarV1;
import com.dw.btime.base_library.view.text.MonitorTextView;
import com.dw.btime.config.dialog.BTAddressChoiceDialog;
import com.dw.btime.core.BTImageLoader;
import com.dw.btime.dto.AreaItem;
import com.dw.btime.dto.file.FileData;
import com.dw.btime.dto.litclass.LitClass;
import com.dw.btime.dto.litclass.LitClassRes;
import com.dw.btime.dto.litclass.Location;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.ErrorCode;
import com.dw.btime.engine.LitClassMgr;
import com.dw.btime.mall.mgr.MallMgr;
import com.dw.btime.mediapicker.MediaPickerHandler;
import com.dw.btime.module.qbb_fun.utils.DWBitmapUtils;
import com.dw.btime.parent.utils.ImageUrlUtil;
import com.dw.btime.util.BTBitmapUtils;
import com.dw.btime.util.BTNetWorkUtils;
import com.dw.btime.util.BTStatusBarUtil;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.FileDataUtils;
import com.dw.btime.view.dialog.BTDialog;
import com.dw.core.imageloader.OutOfMemoryException;
import com.dw.core.imageloader.request.RequestManager;
import com.dw.core.imageloader.request.target.ITarget;
import com.dw.core.utils.ArrayUtils;
import com.dw.core.utils.BTMessageLooper;
import com.dw.core.utils.V;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Implements the address listener so that picks in the area dialog arrive in onSelected, which
 * turns them into a type 3 location update.
 */
public class LitClassInfoActivity extends BabyInfoBaseActivity implements BTAddressChoiceDialog.OnAdderssSelectedListener {
    private View progressView;
    private View uploadPromptView;
    private ImageView coverView;
    private ImageView avatarView;
    private MonitorTextView nameView;
    private MonitorTextView descView;
    private MonitorTextView schoolView;
    private MonitorTextView areaView;
    private MonitorTextView classNameView;
    /**
     * Read from the "id" extra with a default of 0. It is the key for every manager lookup and is
     * passed to the edit activity, the quit requests and the cloud album picker.
     */
    private long litClassId;
    /**
     * Replaced wholesale when an info update or invite reset succeeds; the shown code only changes
     * copies made by copyLitClass, never this instance.
     */
    private LitClass litClass;
    /**
     * 1 while an avatar request is in flight, 2 once an image is shown, 3 after a failed or
     * non-bitmap result; applyAvatar ignores results unless this is 1.
     */
    private int avatarLoadState = 0;
    /**
     * Tag of the latest avatar load request; it is set to 0 when a local file replaces an
     * in-flight load.
     */
    private int avatarRequestTag = 0;
    /**
     * Same states as the avatar, except that a null result with loadFrom 0 returns the cover to 0
     * instead of 3.
     */
    private int coverLoadState = 0;
    private int coverRequestTag = 0;
    /**
     * Worker thread that fills the area tables when they are empty; the handler interrupts it and
     * drops the reference once message 1 arrives.
     */
    private Thread initThread;
    /**
     * True between onPause and onResume; error toasts from the receivers are suppressed while it
     * is set.
     */
    private boolean paused;
    private ArrayList<AreaItem> provinces;
    /**
     * Keyed by province id; each entry holds that province's cities, as loadAreaData and findCity
     * read it.
     */
    private SparseArrayCompat<ArrayList<AreaItem>> cities;
    /**
     * Keyed by city id; each entry holds that city's districts.
     */
    private SparseArrayCompat<ArrayList<AreaItem>> areas;
    private ArrayList<BTWheelView.WheelItem> provinceItems;
    /**
     * Wheel rows for the address dialog, keyed by province id, built in parallel with cities.
     */
    private HashMap<Integer, ArrayList<BTWheelView.WheelItem>> cityItems;
    private HashMap<Integer, ArrayList<BTWheelView.WheelItem>> districtItems;
    /**
     * -1 means nothing is selected; the find*Id helpers also return -1 when a title does not
     * match, so an unknown stored name clears the selection.
     */
    private int selectedProvince = -1;
    private int selectedCity = -1;
    private int selectedDistrict = -1;
    /**
     * Created by the handler after area data is ready; until then showAddressDialog does nothing.
     */
    private BTAddressChoiceDialog addressDialog;

    /**
     * Receives cover loads. A placeholder is ignored, and loadError passes a nonzero loadFrom with
     * no drawable, so applyCover shows the default cover and sets state 3.
     */
    private ITarget<Drawable> coverTarget = new ITarget<Drawable>() {

        @Override
        public void loadPlaceholder(Drawable result, int loadFrom) {

        }

        @Override
        public void loadResult(Drawable result, int loadFrom) {
            applyResult(result, loadFrom);
        }

        @Override
        public void loadError(Drawable error, int loadFrom) {
            applyCover(200, null);
        }

        public void applyResult(Drawable result, int loadFrom) {
            applyCover(0, result);
        }
    };

    /**
     * Receives avatar loads; an error hands null to applyAvatar, which then shows the default
     * avatar and sets state 3.
     */
    private ITarget<Drawable> avatarTarget = new ITarget<Drawable>() {

        @Override
        public void loadPlaceholder(Drawable result, int loadFrom) {

        }

        @Override
        public void loadResult(Drawable result, int loadFrom) {
            applyResult(result, loadFrom);
        }

        @Override
        public void loadError(Drawable error, int loadFrom) {
            applyAvatar(null);
        }

        public void applyResult(Drawable result, int loadFrom) {
            applyAvatar(result);
        }
    };

    /**
     * Runs on the main thread, so area data that was loaded on initThread is turned into views
     * here rather than on the worker.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Message 1 is sent only by initAreaData, whether or not a background load was needed.
            // The order matters: wheel items must exist before the dialog gets them, and the area
            // tables must be loaded before updateLocationText can match the stored titles.
            if (msg.what == 1) {
                loadAreaData();
                initAddressDialog();
                updateLocationText();
                setProgressVisible(false);

                // By the time this runs the thread has already posted its message, so the
                // interrupt only ends a thread that is finishing; the reference is cleared so
                // nothing else touches it.
                if (initThread != null) {
                    initThread.interrupt();
                    initThread = null;
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarFlag(0xff);
        paused = false;
        // A missing extra gives 0, which the manager lookup below is expected to miss, so the
        // screen closes.
        litClassId = getIntent().getLongExtra("id", 0);
        litClass = BTEngine.singleton().getLitClassMgr().getLitClass(litClassId);
        if (litClass == null) {
            finish();
            return;
        }
        // Avatar and cover target sizes must be set before refreshAvatar and refreshCover, which
        // pass them to the bitmap decoder and the URL builder.
        mAvatarWidth = getResources().getDimensionPixelSize(R.dimen.time_line_head_avatar_width_with_border);
        mAvatarHeight = getResources().getDimensionPixelSize(R.dimen.time_line_head_avatar_height_with_border);
        mCoverWidth = mScreenWidth;
        mCoverHeight = getResources().getDimensionPixelSize(R.dimen.lit_class_head_cover_height);
        // The layout must be inflated before initViews looks up its views.
        setContentView(R.layout.lit_class_info);
        initViews();
        // Runs after initViews because the handler's area text update writes to areaView; message
        // 1 is only handled after onCreate returns.
        initAreaData();
        updateInfoViews();
        // Both refreshes read the local file first, falling back to the stored file data on
        // litClass.
        refreshAvatar();
        refreshCover();

    }

    @Override
    public void showLargeView(boolean avatar) {
        showLargeImage(avatar);
    }

    /**
     * The avatar needs a non-empty URL, while the cover is only checked for null, so an empty
     * cover string still opens the large view.
     */
    private void showLargeImage(boolean avatar) {
        if (avatar) {
            String avatarUrl = litClass.getAvatar();
            if (TextUtils.isEmpty(avatarUrl)) {
                return;
            }
            AvatarLargeViewActivity.start(this, avatarUrl, avatarView);
        } else {
            if (litClass.getCover() == null) {
                return;
            }
            AvatarLargeViewActivity.start(this, litClass.getCover(), coverView);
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

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            // Drops a pending message 1 and the 200 ms avatar and cover refresh runnables, so they
            // cannot touch views after destroy.
            handler.removeCallbacksAndMessages(null);
        }
        if (addressDialog != null) {
            addressDialog.destory();
        }
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        // Result of requestUpdateLitClass; every update type lands here and the waiting dialog is
        // hidden first in all cases.
        registerMessageReceiver("/litclass/class/info/update", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                hideBTWaittingDialog();
                // Missing type gives -1, which matches no branch, so only the class reference is
                // refreshed.
                int updateType = msg.getData().getInt("lit_update_type", -1);
                if (isMessageOK(msg)) {
                    // Re-read from the manager because the update request only sent a copy; a null
                    // result leaves the old reference unchanged.
                    litClass = BTEngine.singleton().getLitClassMgr().getLitClass(litClassId);
                    if (litClass == null) return;
                    // Types 0, 1 and 2 are the name, description and school edits started by the
                    // edit activity, and all of them are covered by redrawing the text rows.
                    if (updateType == 0
                            || updateType == 2
                            || updateType == 1) {
                        updateInfoViews();
                    } else if (updateType == 3) {
                        updateLocationText();
                    } else if (updateType == 4) {
                        // Type 4 is the avatar save. The refresh waits 200 ms and then hides the
                        // upload prompt that uploadAvatar showed.
                        if (handler != null) {
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    refreshAvatar();
                                    setUploadPromptVisible(false);
                                }
                            }, 200);
                        }
                    } else if (updateType == 5) {
                        if (handler != null) {
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    refreshCover();
                                    setUploadPromptVisible(false);
                                }
                            }, 200);
                        }
                    }
                } else {
                    // Network errors are not toasted here, and neither are errors while the screen
                    // is paused.
                    if (!paused && !BTNetWorkUtils.isNetworkError(msg.arg1)) {
                        CommonUI.showError(LitClassInfoActivity.this, getErrorInfo(msg));
                    }
                }
            }
        });

        registerMessageReceiver("/litclass/class/invite/code/reset", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                hideBTWaittingDialog();
                if (isMessageOK(msg)) {
                    // On success the returned class replaces the current one so that the dialog
                    // shows the new invite values.
                    LitClassRes res = (LitClassRes) msg.obj;
                    if (res != null) {
                        litClass = res.getLitClass();
                        showInviteResetDialog();
                    }
                } else {
                    if (!paused) {
                        CommonUI.showError(LitClassInfoActivity.this, msg.arg1);
                    }
                }
            }
        });

        registerMessageReceiver("/litclass/teacher/quit", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                hideBTWaittingDialog();
                if (isMessageOK(msg)) {
                    // After leaving as a teacher, the remaining classes and babies decide where to
                    // go next.
                    List<LitClass> litClassList = BTEngine.singleton().getLitClassMgr().getLitClassList();
                    List<BabyData> babyList = BabyDataMgr.getInstance().getBabyList();

                    //如果学生和宝宝都为空，结束除主界面的所有页面，重新载入主界面
                    if (!(babyList == null || babyList.isEmpty()) || !(litClassList == null || litClassList.isEmpty())) {
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        openHomeWithoutBaby();
                    }
                } else {
                    if (!paused) {
                        // Prefers the server's error text; falls back to the error code when that
                        // text is empty.
                        if (!TextUtils.isEmpty(getErrorInfo(msg))) {
                            CommonUI.showError(LitClassInfoActivity.this, getErrorInfo(msg));
                        } else {
                            CommonUI.showError(LitClassInfoActivity.this, msg.arg1);
                        }
                    }
                }
            }
        });
        // Same handling as the teacher quit, for the parent quit request sent by confirmQuit.
        registerMessageReceiver("/litclass/parent/quit", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                hideBTWaittingDialog();
                if (isMessageOK(msg)) {
                    List<LitClass> litClassList = BTEngine.singleton().getLitClassMgr().getLitClassList();
                    List<BabyData> babyList = BabyDataMgr.getInstance().getBabyList();

                    //如果学生和宝宝都为空，结束除主界面的所有页面，重新载入主界面
                    if (!(babyList == null || babyList.isEmpty()) || !(litClassList == null || litClassList.isEmpty())) {
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        openHomeWithoutBaby();
                    }
                } else {
                    if (!paused) {
                        if (!TextUtils.isEmpty(getErrorInfo(msg))) {
                            CommonUI.showError(LitClassInfoActivity.this, getErrorInfo(msg));
                        } else {
                            CommonUI.showError(LitClassInfoActivity.this, msg.arg1);
                        }
                    }
                }
            }
        });

    }

    private void showInviteResetDialog() {
        // Skipped if the class is gone or the activity is closing, since showing a dialog then
        // would attach to a dying window.
        if (litClass == null || isFinishing()) {
            return;
        }
        BTDialog.showCommonDialog(this,
                getString(R.string.str_prompt),
                getString(R.string.str_babyinfo_invite_reset_after_prompt, (litClass.getCid() + litClass.getSecret())),
                R.layout.bt_custom_hdialog, true, getString(R.string.str_ok), null, null);
    }

    /**
     * The header title and the name row both show the class name; each missing value is shown as
     * an empty string so old text does not linger after an update.
     */
    private void updateInfoViews() {
        if (classNameView != null) {
            if (!TextUtils.isEmpty(litClass.getName())) {
                classNameView.setText(litClass.getName());
            } else {
                classNameView.setText("");
            }
        }
        if (nameView != null) {
            if (!TextUtils.isEmpty(litClass.getName())) {
                nameView.setText(litClass.getName());
            } else {
                nameView.setText("");
            }
        }
        if (descView != null) {
            if (!TextUtils.isEmpty(litClass.getDes())) {
                descView.setText(litClass.getDes());
            } else {
                descView.setText("");
            }
        }
        if (schoolView != null) {
            if (!TextUtils.isEmpty(litClass.getSchoolName())) {
                schoolView.setText(litClass.getSchoolName());
            } else {
                schoolView.setText("");
            }
        }
    }

    private void initViews() {
        // Builds the title bar and the four editable rows. Each row shares one layout with
        // title_tv, name_tv and arrow_iv, so the same ids are looked up inside each row container.
        TitleBarV1 titleBar = (TitleBarV1) findViewById(R.id.title_bar);
        BTStatusBarUtil.layoutTitleBarRelativeParams(titleBar);

        titleBar.setBackgroundColor(Color.TRANSPARENT);
        titleBar.setTitleText(R.string.str_lit_class_info_title);
        titleBar.setTitleTextColor(getResources().getColor(R.color.text_white));
        titleBar.setBtLineVisible(false);
        // Starts fully transparent so that the cover shows through the title bar.
        titleBar.updateAlpha(0);

        titleBar.setOnLeftItemClickListener(new TitleBarV1.OnLeftItemClickListener() {
            @Override
            public void onLeftItemClick(View v) {
                exitPage();
            }
        });
        // When editing is not allowed the arrow is hidden and this right padding is given to the
        // value text instead, which keeps the text aligned where the arrow would be.
        int padding = getResources().getDimensionPixelSize(R.dimen.lit_class_into_text_padding_right);
        titleBar.setOnRightItemClickListener(new TitleBarV1.OnRightItemClickListener() {
            @Override
            public void onRightItemClick(View v) {
                showMoreMenu();
            }
        });
        // The title bar consumes all touches so they do not fall through to the cover beneath it.
        BTViewUtils.setOnTouchListenerReturnTrue(titleBar);


        progressView = findViewById(R.id.progress);
        classNameView = (MonitorTextView) findViewById(R.id.class_name_tv);
        uploadPromptView = findViewById(R.id.upload_prompt);
        TextView uploadPromptTv = (TextView) findViewById(R.id.tv_favorite_state);
        uploadPromptTv.setText(R.string.uploading);
        coverView = (ImageView) findViewById(R.id.iv_cover);
        coverView.setImageResource(R.drawable.ic_lit_timeline_def_cover);
        coverView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCoverClick();
            }
        });
        avatarView = (ImageView) findViewById(R.id.avatar_iv);
        avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onAvatarClick();
                addBabyLog("Click_Avatar", null);
            }
        });
        // Computed once from the rights at build time; a later change of rights does not update
        // the arrows or padding.
        boolean canEdit = canEdit();
        View nameView = findViewById(R.id.lit_class_name_view);
        ImageView arrowIv = (ImageView) nameView.findViewById(R.id.arrow_iv);
        arrowIv.setVisibility(canEdit ? View.VISIBLE : View.GONE);
        nameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                editName();
            }
        });
        MonitorTextView nameTv = nameView.findViewById(R.id.title_tv);
        nameTv.setText(R.string.str_lit_class_name);
        // The local nameView is the row container; the field gets the value text inside it.
        this.nameView = nameView.findViewById(R.id.name_tv);
        this.nameView.setPadding(0, 0, canEdit ? 0 : padding, 0);
        View desView = findViewById(R.id.lit_class_des_view);
        arrowIv = (ImageView) desView.findViewById(R.id.arrow_iv);
        arrowIv.setVisibility(canEdit ? View.VISIBLE : View.GONE);
        desView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                editDescription();
            }
        });
        MonitorTextView desTv = desView.findViewById(R.id.title_tv);
        desTv.setText(R.string.str_lit_class_des);
        this.descView = desView.findViewById(R.id.name_tv);
        this.descView.setPadding(0, 0, canEdit ? 0 : padding, 0);
        View schoolView = findViewById(R.id.lit_class_school_view);
        arrowIv = (ImageView) schoolView.findViewById(R.id.arrow_iv);
        arrowIv.setVisibility(canEdit ? View.VISIBLE : View.GONE);
        schoolView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                editSchool();
            }
        });
        MonitorTextView schoolTv = schoolView.findViewById(R.id.title_tv);
        schoolTv.setText(R.string.str_lit_school_name);
        this.schoolView = schoolView.findViewById(R.id.name_tv);
        this.schoolView.setPadding(0, 0, canEdit ? 0 : padding, 0);
        View areaView = findViewById(R.id.lit_class_area_view);
        arrowIv = (ImageView) areaView.findViewById(R.id.arrow_iv);
        arrowIv.setVisibility(canEdit ? View.VISIBLE : View.GONE);
        areaView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                editArea();
            }
        });
        MonitorTextView areaTv = areaView.findViewById(R.id.title_tv);
        areaTv.setText(R.string.str_lit_area);
        this.areaView = areaView.findViewById(R.id.name_tv);
        this.areaView.setPadding(0, 0, canEdit ? 0 : padding, 0);

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * The large-view choice is offered only when an avatar URL exists. mDlgItems and mDlgTypes are
     * parallel arrays, so their entries must stay in the same order.
     */
    @Override
    public void showAvatarSelectionDlg() {
        if (litClass != null && !TextUtils.isEmpty(litClass.getAvatar())) {
            mDlgItems = new String[]{
                    getString(R.string.str_babyinfo_dialog_take),
                    getString(R.string.str_babyinfo_dialog_choose),
                    getString(R.string.str_timeline_tab_album),
                    getString(R.string.str_babyinfo_view_large_view),
            };
            mDlgTypes = new int[]{
                    IListDialogConst.S_TYPE_TAKE_PHOTO,
                    IListDialogConst.S_TYPE_LOCAL_ALBUM,
                    IListDialogConst.S_TYPE_ClOUD_ALBUM,
                    IListDialogConst.S_TYPE_LARGE_VIEW
            };
        } else {
            mDlgItems = new String[]{
                    getString(R.string.str_babyinfo_dialog_take),
                    getString(R.string.str_babyinfo_dialog_choose),
                    getString(R.string.str_timeline_tab_album),
            };
            mDlgTypes = new int[]{
                    IListDialogConst.S_TYPE_TAKE_PHOTO,
                    IListDialogConst.S_TYPE_LOCAL_ALBUM,
                    IListDialogConst.S_TYPE_ClOUD_ALBUM,
            };
        }
        ListDialogConfig config = new ListDialogConfig.Builder()
                .withCanCancel(true)
                .withTitle(getString(R.string.str_lit_class_change_avatar))
                .withTypes(mDlgTypes)
                .withValues(mDlgItems).build();
        // The click callback receives the type, not the index, so each choice is handled by its
        // type constant.
        DWDialog.showListDialogV2(this, config, new DWDialog.OnDlgListItemClickListenerV2() {
            @Override
            public void onListItemClickWithType(int t) {
                switch (t) {
                    case IListDialogConst.S_TYPE_TAKE_PHOTO:
                        takeAvatarFromCamera();
                        addBabyLog("Choose_Avatar_Camera", null);
                        break;
                    case IListDialogConst.S_TYPE_LOCAL_ALBUM:
                        takeAvatarFromGallery();
                        addBabyLog("Choose_Avatar_Gallery", null);
                        break;
                    case IListDialogConst.S_TYPE_ClOUD_ALBUM:
                        takePhotoFromAlbum(false);
                        addBabyLog("Choose_Avatar_Album", null);
                        break;
                    case IListDialogConst.S_TYPE_LARGE_VIEW:
                        showLargeView(true);
                        addBabyLog("Avatar_Largeview", null);
                        break;
                }
            }
        });
    }

    @Override
    public void showCoverSelectionDlg() {
        // Mirrors the avatar dialog for the cover, but with no logging and with the cover flag
        // passed to the album and large-view handlers.
        if (litClass != null && !TextUtils.isEmpty(litClass.getCover())) {
            mDlgItems = new String[]{
                    getString(R.string.str_babyinfo_dialog_take),
                    getString(R.string.str_babyinfo_dialog_choose),
                    getString(R.string.str_timeline_tab_album),
                    getString(R.string.str_babyinfo_view_large_view)
            };
            mDlgTypes = new int[]{
                    IListDialogConst.S_TYPE_TAKE_PHOTO,
                    IListDialogConst.S_TYPE_LOCAL_ALBUM,
                    IListDialogConst.S_TYPE_ClOUD_ALBUM,
                    IListDialogConst.S_TYPE_LARGE_VIEW
            };
        } else {
            mDlgItems = new String[]{
                    getString(R.string.str_babyinfo_dialog_take),
                    getString(R.string.str_babyinfo_dialog_choose),
                    getString(R.string.str_timeline_tab_album),
            };
            mDlgTypes = new int[]{
                    IListDialogConst.S_TYPE_TAKE_PHOTO,
                    IListDialogConst.S_TYPE_LOCAL_ALBUM,
                    IListDialogConst.S_TYPE_ClOUD_ALBUM
            };
        }
        ListDialogConfig config = new ListDialogConfig.Builder()
                .withCanCancel(true)
                .withTitle(getString(R.string.str_babyinfo_set_cover))
                .withTypes(mDlgTypes)
                .withValues(mDlgItems).build();

        DWDialog.showListDialogV2(this, config, new DWDialog.OnDlgListItemClickListenerV2() {
            @Override
            public void onListItemClickWithType(int t) {
                switch (t) {
                    case IListDialogConst.S_TYPE_TAKE_PHOTO:
                        takeCoverFromCamera();
                        break;
                    case IListDialogConst.S_TYPE_LOCAL_ALBUM:
                        takeCoverFromGallery();
                        break;
                    case IListDialogConst.S_TYPE_ClOUD_ALBUM:
                        takePhotoFromAlbum(true);
                        break;
                    case IListDialogConst.S_TYPE_LARGE_VIEW:
                        showLargeView(false);
                        break;
                }
            }
        });
    }

    @Override
    public void takeCoverDone() {
        // Without a network the picked cover is not uploaded and an error is shown.
        if (!BTNetWorkUtils.networkIsAvailable(this)) {
            CommonUI.showError(this, 200);
            return;
        }
        // Clearing the id and the previous result lets uploadCover start a fresh upload.
        mUploadCoverId = 0;
        mCover = null;
        uploadCover();
    }

    private void uploadCover() {
        // Needs the picked local file, as checked by existCover.
        if (!existCover()) {
            return;
        }
        // A nonzero id means an upload is already pending, so a second call does not start another
        // one.
        if (mUploadCoverId == 0) {
            setUploadPromptVisible(true);
            // The returned request id is kept so the callback can tell whether it belongs to the
            // current upload. The listener is moved onto the UI thread because it may fire
            // elsewhere.
            mUploadCoverId = BTEngine.singleton().getLitClassMgr().uploadCover(mCoverFile, new LitClassMgr.FileUploadListener() {
                @Override
                public void onFileUpload(final int error, final int reqId, final FileData fileData) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            onCoverUploaded(error, reqId, fileData);
                        }
                    });
                }
            });
        }
    }

    private void onCoverUploaded(int error, int reqId, FileData fileData) {
        // Drops callbacks from an older request, and any callback that arrives when no upload is
        // pending.
        if (reqId != mUploadCoverId || mUploadCoverId == 0) {
            return;
        }
        // Cleared before the outcome is handled so a new upload can start from within the result
        // handling.
        mUploadCoverId = 0;
        if (ErrorCode.isOK(error)){
            if (fileData != null) {
                Gson gson = GsonUtil.createGson();
                mCover = gson.toJson(fileData);
            }
            // The update is sent only when no avatar upload is also pending and nothing has been
            // cancelled.
            if (mUploadAvatarId == 0 && !mCancelled) {
                saveCoverToServer();
            }
        }else {
            setUploadPromptVisible(false);
            // Only the first error is toasted: setting mCancelled also stops later saves from any
            // upload.
            if (ErrorCode.isError(error) && !mCancelled){
                CommonUI.showError(this, error);
                mCancelled = true;
            }
        }
    }

    @Override
    public void takeAvatarDone() {
        if (!BTNetWorkUtils.networkIsAvailable(this)) {
            CommonUI.showError(this, 200);
            return;
        }
        // Clearing the id and the previous result lets uploadAvatar start a fresh upload.
        mUploadAvatarId = 0;
        mAvatar = null;
        uploadAvatar();
    }

    private void uploadAvatar() {
        // Same pattern as uploadCover, keyed on mUploadAvatarId and the picked avatar file.
        if (!existAvatar()) {
            return;
        }
        if (mUploadAvatarId == 0) {
            setUploadPromptVisible(true);
            mUploadAvatarId = BTEngine.singleton().getLitClassMgr().uploadAvatar(mAvatarFile, new LitClassMgr.FileUploadListener() {
                @Override
                public void onFileUpload(final int error, final int reqId, final FileData fileData) {
                    runOnUiThread(new Runnable() {
                                      @Override
                                      public void run() {
                                          onAvatarUploaded(error, reqId, fileData);
                                      }
                                  }
                    );
                }
            });
        }

    }

    private void onAvatarUploaded(int error, int reqId, FileData fileData) {
        // Drops stale or unexpected callbacks, matching onCoverUploaded.
        if (reqId != mUploadAvatarId || mUploadAvatarId == 0) {
            return;
        }
        mUploadAvatarId = 0;
        if (ErrorCode.isOK(error)){
            if (fileData != null) {
                Gson gson = GsonUtil.createGson();
                mAvatar = gson.toJson(fileData);
            }
            // The save waits for any pending cover upload, as with the cover.
            if (mUploadCoverId == 0 && !mCancelled) {
                saveAvatarToServer();
            }
        }else {
            setUploadPromptVisible(false);
            if (ErrorCode.isError(error) && !mCancelled){
                CommonUI.showError(this, error);
                mCancelled = true;
            }
        }
    }


    private void saveAvatarToServer() {
        // Sends a copy with the new avatar JSON as update type 4; the info receiver refreshes the
        // image. If the copy fails, the prompt is hidden because no request will answer it.
        LitClass lc = copyLitClass();
        if (lc != null) {
            lc.setAvatar(mAvatar);
            BTEngine.singleton().getLitClassMgr().requestUpdateLitClass(lc, 4);
        }else {
            setUploadPromptVisible(false);
        }

    }

    private void saveCoverToServer() {
        // Update type 5 carries the new cover JSON; the receiver refreshes the cover 200 ms later.
        LitClass lc = copyLitClass();
        if (lc != null) {
            lc.setCover(mCover);
            BTEngine.singleton().getLitClassMgr().requestUpdateLitClass(lc, 5);
        }else {
            setUploadPromptVisible(false);
        }
    }

    private boolean canEdit() {
        // Only rights 1 and 2 allow editing; a null right means read-only.
        return litClass.getRight() != null && (litClass.getRight() == 1 || litClass.getRight() == 2);
    }

    private void onAvatarClick() {
        // Read-only users can only open the large view, and only when an avatar exists.
        if (!canEdit()){
            if (litClass == null || TextUtils.isEmpty(litClass.getAvatar())) {
                return;
            }
            showLargeImage(true);
            addBabyLog("Avatar_Largeview", null);
        }else {
            showAvatarSelectionDlg();
        }
    }

    private void onCoverClick() {
        if (!canEdit()){
            if (litClass == null || TextUtils.isEmpty(litClass.getCover())) {
                return;
            }
            showLargeImage(false);
        }else {
            showCoverSelectionDlg();
        }
    }

    private void editName() {
        // Sends type 0 and the current name to the edit activity; the result comes back through
        // the info-update receiver, not through an activity result.
        if (!canEdit()){
            return;
        }
        Intent intent = new Intent(this, LitClassAddTypeActivity.class);
        intent.putExtra("lit_info_update", true);
        intent.putExtra("id", litClassId);
        if (!TextUtils.isEmpty(litClass.getName())) {
            intent.putExtra("data", litClass.getName());
        }
        intent.putExtra("lit_update_type", 0);
        startActivity(intent);
    }

    /**
     * Type 1, with the current description as the prefilled value when one is set.
     */
    private void editDescription() {
        if (!canEdit()){
            return;
        }
        Intent intent = new Intent(this, LitClassAddTypeActivity.class);
        intent.putExtra("lit_info_update", true);
        intent.putExtra("id", litClassId);
        if (!TextUtils.isEmpty(litClass.getDes())) {
            intent.putExtra("data", litClass.getDes());
        }
        intent.putExtra("lit_update_type", 1);
        startActivity(intent);
    }

    /**
     * Type 2, with the school name prefilled when present.
     */
    private void editSchool() {
        if (!canEdit()){
            return;
        }
        Intent intent = new Intent(this, LitClassAddTypeActivity.class);
        intent.putExtra("lit_info_update", true);
        intent.putExtra("id", litClassId);
        if (!TextUtils.isEmpty(litClass.getSchoolName())) {
            intent.putExtra("data", litClass.getSchoolName());
        }

        intent.putExtra("lit_update_type", 2);
        startActivity(intent);
    }

    private void editArea() {
        // The dialog only opens once area data has been prepared by the handler.
        if (!canEdit()){
            return;
        }
        showAddressDialog();
    }

    private void exitPage() {
        finish();
    }

    private void setProgressVisible(boolean visible) {
        // Only changes visibility when it actually differs, so repeated calls are cheap.
        if (progressView == null) return;
        if (visible) {
            if (progressView.getVisibility() == View.GONE
                    || progressView.getVisibility() == View.INVISIBLE) {
                progressView.setVisibility(View.VISIBLE);
            }
        } else {
            if (progressView.getVisibility() == View.VISIBLE) {
                progressView.setVisibility(View.GONE);
            }
        }
    }

    private void setUploadPromptVisible(boolean visible) {
        if (uploadPromptView == null) return;
        // The fade animations run only on a real change of state; hiding uses INVISIBLE so the
        // layout keeps its space.
        if (visible) {
            if (uploadPromptView.getVisibility() == View.INVISIBLE
                    || uploadPromptView.getVisibility() == View.GONE) {
                uploadPromptView.setVisibility(View.VISIBLE);
                uploadPromptView.startAnimation(AnimationUtils.loadAnimation(this,
                        android.R.anim.fade_in));
            }
        } else {
            if (uploadPromptView.getVisibility() == View.VISIBLE) {
                uploadPromptView.setVisibility(View.INVISIBLE);
                uploadPromptView.startAnimation(AnimationUtils.loadAnimation(this,
                        android.R.anim.fade_out));
            }
        }
    }

    private void showMoreMenu() {
        // The string array must list its entries in the same order as the delete and cancel types
        // below.
        final String[] items = getResources().getStringArray(R.array.babyinfo_operation_delete_only);

        ListDialogConfig config = new ListDialogConfig.Builder()
                .withTitle(getString(R.string.str_operation_more))
                .withCanCancel(true)
                .withTypes(IListDialogConst.S_TYPE_DELETE, IListDialogConst.S_TYPE_CANCEL)
                .withValues(items)
                .build();
        DWDialog.showListDialogV2(this, config, new DWDialog.OnDlgListItemClickListenerV2() {
            @Override
            public void onListItemClickWithType(int t) {
                if (t == IListDialogConst.S_TYPE_DELETE) {
                    confirmQuit();
                }
            }
        });
    }


    private void confirmQuit() {
        // The prompt names the class, and the quit request starts only after the user confirms.
        String prompt = getResources().getString(R.string.str_lit_class_delete_format1, litClass.getName());
        BTDialog.showCommonDialog(this, getResources().getString(R.string.str_prompt), prompt,
                R.layout.bt_custom_hdialog, true, getResources().getString(R.string.str_ok), getResources().getString(R.string.str_cancel),
                new DWDialog.OnDlgClickListener() {
                    @Override
                    public void onPositiveClick() {
                        long uid = BTEngine.singleton().getUserMgr().getUID();
                        LitClassMgr mgr = BTEngine.singleton().getLitClassMgr();
                        // A missing right is treated as 3, which takes the parent branch.
                        int right = litClass.getRight() != null ? litClass.getRight() : 3;
                        long sid = 0;
                        // The student id stays 0 when the class has no student or no sid.
                        if (litClass.getStudent() != null && litClass.getStudent().getSid() != null) {
                            sid = litClass.getStudent().getSid();
                        }
                        showBTWaittingDialog();
                        // Rights 1 and 2, the same ones that canEdit accepts, leave as a teacher;
                        // any other right leaves as a parent.
                        if (right == 2 || right == 1){
                            mgr.requestQuitTeacher(uid, litClassId);
                        }else {
                            mgr.requestQuitParent(litClassId, uid, sid, false);
                        }

                    }

                    @Override
                    public void onNegativeClick() {
                    }
                });
    }

    @Override
    public void loadCover() {
        Bitmap bitmap = BTBitmapUtils.loadFitOutBitmap(mCoverFile, mCoverWidth, mCoverHeight, true);
        if (bitmap != null) {
            Resources res = getResources();
            BitmapDrawable bd = new BitmapDrawable(res, bitmap);
            coverView.setImageDrawable(bd);
        }
    }

    private void refreshCover() {
        // A picked local file wins over the stored cover. Clearing the tag of an in-flight request
        // makes its result unmatched, and state 2 makes applyCover ignore it.
        if (existCover()) {
            if (coverLoadState == 1) {
                coverRequestTag = 0;
            }
            loadCover();
            coverLoadState = 2;
            return;
        }
        // With no stored cover the default image set in initViews stays.
        String coverData = litClass.getCover();
        if (TextUtils.isEmpty(coverData)) {
            return;
        }
        // An in-flight request is abandoned by clearing its tag, and a new one is started below.
        if (coverLoadState == 1) {
            coverRequestTag = 0;
        }
        FileData fd = FileDataUtils.createFileData(coverData);
        if (fd == null) {
            return;
        }
        long id = V.tl(fd.getFid());
        String url = null;
        String smallPath = null;
        String oriPath = null;
        boolean isGif = false;
        int def = 0;
        // strs[0] is the URL and strs[1] the cache path. When strs[2] equals "larger", strs[4]
        // becomes the original path and strs[5] is parsed into the size passed three times as def.
        String[] strs = ImageUrlUtil.getFitinImageUrl(fd, mCoverWidth, mCoverHeight, true);
        if (strs != null) {
            url = strs[0];
            smallPath = strs[1];
            isGif = ("larger".equals(strs[2]));
            if (isGif) {
                oriPath = strs[4];
                def = Integer.parseInt(strs[5]);
            }
        }
        // Without a cache path no request is made and the state stays unchanged.
        if (smallPath != null) {
            coverRequestTag = RequestManager.generateRequestTag();
            coverLoadState = 1;
            BTImageLoader.loadImage(LitClassInfoActivity.this, url, oriPath, smallPath, 1,
                    def, def, def, coverTarget, coverRequestTag);
        }
    }

    private void applyCover(int loadFrom, Drawable result) {
        // Results that arrive after a local file was shown or the request was dropped are ignored.
        if (coverLoadState != 1) {
            return;
        }
        if (result != null) {
            coverView.setImageDrawable(result);
            coverLoadState = 2;
        } else {
            coverView.setImageResource(R.drawable.ic_lit_timeline_def_cover);
            // A null result with loadFrom 0 resets the state to 0; any other source, including the
            // error path, marks the state as failed (3).
            if (loadFrom == 0) {
                coverLoadState = 0;
            } else {
                coverLoadState = 3;
            }
        }
    }

    @Override
    public void loadAvatar() {
        if (avatarView == null) {
            return;
        }
        try {
            // The decoded bitmap is cut into a circle; running out of memory falls back to the
            // default avatar.
            Bitmap bitmap = BTBitmapUtils.loadFitOutBitmap(mAvatarFile, mAvatarWidth, mAvatarHeight, true);
            if (bitmap != null) {
                bitmap = DWBitmapUtils.getCircleCornerBitmap(bitmap, 0);
                avatarView.setImageBitmap(bitmap);
            }
        } catch (OutOfMemoryException e) {
            e.printStackTrace();
            avatarView.setImageResource(R.drawable.ic_lit_class_default_avatar);
        }
    }

    private void refreshAvatar() {
        // A freshly picked file wins, as with the cover, and it abandons any in-flight load.
        if (existAvatar()) {
            if (avatarLoadState == 1) {
                avatarRequestTag = 0;
            }
            loadAvatar();
            avatarLoadState = 2;
            return;
        }
        String headData = litClass.getAvatar();
        if (TextUtils.isEmpty(headData)) {
            return;
        }
        // Unlike the cover, an avatar request already in flight is left to finish rather than
        // restarted.
        if (avatarLoadState == 1) {
            return;
        }
        FileData fd = FileDataUtils.createFileData(headData);
        if (fd == null) {
            return;
        }
        long id = 0;
        if (fd.getFid() != null) {
            id = fd.getFid();
        }
        String url = null;
        String pathFind = null;
        // Only strs[0] (the URL) and strs[1] (the cache path) are used for the avatar.
        String[] strs = ImageUrlUtil.getFitInImageUrl(fd, mAvatarWidth, mAvatarHeight, true, true);
        if (strs != null) {
            url = strs[0];
            pathFind = strs[1];
        }
        // An empty cache path means no request is made.
        if (!TextUtils.isEmpty(pathFind)) {
            avatarLoadState = 1;
            avatarRequestTag = RequestManager.generateRequestTag();
            BTImageLoader.loadImage(LitClassInfoActivity.this, url, pathFind,
                    2, mAvatarWidth, mAvatarHeight,
                    avatarTarget, avatarRequestTag);
        }
    }

    private void applyAvatar(Drawable result) {
        // Works only when views exist and a request is in flight (state 1).
        if (avatarView == null) {
            return;
        }
        if (avatarLoadState != 1) {
            return;
        }
        // Only bitmap drawables can be circle-cropped. Any other drawable, or the null sent on
        // error, shows the default avatar and sets state 3.
        if (result instanceof BitmapDrawable) {
            try {
                Bitmap bitmap = ((BitmapDrawable) result).getBitmap();
                bitmap = DWBitmapUtils.getCircleCornerBitmap(bitmap, 0);
                avatarView.setImageBitmap(bitmap);
            } catch (OutOfMemoryException e) {
                e.printStackTrace();
                avatarView.setImageResource(R.drawable.ic_lit_class_default_avatar);
            }
            avatarLoadState = 2;
        } else {
            avatarView.setImageResource(R.drawable.ic_lit_class_default_avatar);
            avatarLoadState = 3;
        }
    }

    /**
     * Returns the id of the first province whose title matches; an empty title, missing data or a
     * null id gives -1.
     */
    private int findProvinceId(String title) {
        if (!TextUtils.isEmpty(title) && provinces != null) {
            for (int i = 0; i < provinces.size(); i++) {
                AreaItem item = provinces.get(i);
                if (item == null) continue;
                if (title.equals(item.getTitle())) {
                    if (item.getId() != null) {
                        return item.getId();
                    }
                }

            }
        }
        return -1;
    }

    /**
     * Searches only the cities of selectedProvince, so the province must be resolved first.
     */
    private int findCityId(String title) {
        if (!TextUtils.isEmpty(title) && cities != null) {
            ArrayList<AreaItem> children = cities.get(selectedProvince);
            if (children != null) {
                for (int i = 0; i < children.size(); i++) {
                    AreaItem item = children.get(i);
                    if (item == null) continue;
                    if (title.equals(item.getTitle())) {
                        if (item.getId() != null) {
                            return item.getId();
                        }
                    }

                }
            }
        }
        return -1;
    }

    /**
     * Searches only the districts of selectedCity, so the city must be resolved first.
     */
    private int findDistrictId(String title) {
        if (!TextUtils.isEmpty(title) && areas != null) {
            ArrayList<AreaItem> children = areas.get(selectedCity);
            if (children != null) {
                for (int i = 0; i < children.size(); i++) {
                    AreaItem item = children.get(i);
                    if (item == null) continue;
                    if (title.equals(item.getTitle())) {
                        if (item.getId() != null) {
                            return item.getId();
                        }
                    }

                }
            }
        }
        return -1;
    }

    /**
     * Looks up by id; -1 or an unknown id yields null, which callers turn into an empty title.
     */
    private AreaItem findProvince(int id) {
        if (provinces != null) {
            AreaItem result = null;
            for (int i = 0; i < provinces.size(); i++) {
                AreaItem item = provinces.get(i);
                if (item == null) continue;
                if (item.getId() == null) continue;
                if (item.getId() == id) {
                    result = item;
                    break;
                }
            }
            return result;
        }
        return null;
    }

    private AreaItem findCity(int id) {
        if (cities != null) {
            // The local list holds the cities of selectedProvince; it shadows the areas field.
            ArrayList<AreaItem> areas = cities.get(selectedProvince);
            if (areas != null) {
                AreaItem result = null;
                for (int i = 0; i < areas.size(); i++) {
                    AreaItem item = areas.get(i);
                    if (item == null) continue;
                    if (item.getId() == null) continue;
                    if (item.getId() == id) {
                        result = item;
                        break;
                    }
                }
                return result;
            }
        }
        return null;
    }

    private AreaItem findDistrict(int id) {
        if (areas != null) {
            // Districts of selectedCity; null when that city has none.
            ArrayList<AreaItem> districts = areas.get(selectedCity);
            if (districts != null) {
                AreaItem result = null;
                for (int i = 0; i < districts.size(); i++) {
                    AreaItem item = districts.get(i);
                    if (item == null) continue;
                    if (item.getId() == null) continue;
                    if (item.getId() == id) {
                        result = item;
                        break;
                    }
                }
                return result;
            }
        }
        return null;
    }

    private void initAddressDialog() {
        // Created only once, even if message 1 is handled again, and this activity receives its
        // selections.
        if (addressDialog == null) {
            addressDialog = new BTAddressChoiceDialog(this, true);
            addressDialog.setOnAdderssSelectedListener(this);
        }
    }

    private void showAddressDialog() {
        if (addressDialog != null) {
            // The current selection is passed each time the dialog opens, so it starts where the
            // last update left it.
            addressDialog.setData(provinceItems, cityItems, districtItems, selectedProvince, selectedCity, selectedDistrict);
            addressDialog.show();
        }
    }

    private void updateLocationText() {
        // Location is stored as JSON with province, city and district titles; an empty string
        // keeps the current selection.
        if (!TextUtils.isEmpty(litClass.getLocation())) {
            Location location = null;
            try {
                Gson gson = GsonUtil.createGson();
                location = gson.fromJson(litClass.getLocation(), Location.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (location != null) {
                // The order is required: findCityId reads selectedProvince and findDistrictId
                // reads selectedCity, both just assigned.
                selectedProvince = findProvinceId(location.getProvince());
                selectedCity = findCityId(location.getCity());
                selectedDistrict = findDistrictId(location.getDistrict());
            }
        }
        // The three titles are joined without separators; a missing level adds an empty string, so
        // a province-only location shows just the province title.
        String provinceTitle = "";
        AreaItem item = findProvince(selectedProvince);
        if (item != null) {
            provinceTitle = item.getTitle();
        }
        String cityTitle = "";
        item = findCity(selectedCity);
        if (item != null) {
            cityTitle = item.getTitle();
        }
        String districtTitle = "";
        item = findDistrict(selectedDistrict);
        if (item != null) {
            districtTitle = item.getTitle();
        }
        if (areaView != null) {
            areaView.setText(provinceTitle + cityTitle + districtTitle);
        }
    }

    //只是更新列表
    private void loadAreaData() {
        // Builds the dialog's wheel rows from the manager's tables, returning early if any table
        // is missing.
        MallMgr mallMgr = MallMgr.getInstance();
        provinces = mallMgr.getProvinces();
        cities = mallMgr.getCities();
        areas = mallMgr.getAreas();
        if (provinces == null || cities == null || areas == null) {
            return;
        }
        for (AreaItem item : provinces) {
            if (item == null) continue;
            if (provinceItems == null) {
                provinceItems = new ArrayList<>();
            }
            // Each non-null province adds one row; its cities are then keyed under the province id
            // and their districts under each city id.
            BTWheelView.WheelItem wheelItem = new BTWheelView.WheelItem(item);
            provinceItems.add(wheelItem);
            int provinceId = V.ti(item.getId());
            ArrayList<AreaItem> cityItems = cities.get(provinceId);
            if (ArrayUtils.isNotEmpty(cityItems)) {
                for (AreaItem cityItem : cityItems) {
                    if (cityItem == null) continue;
                    if (LitClassInfoActivity.this.cityItems == null) {
                        LitClassInfoActivity.this.cityItems = new HashMap<>();
                    }
                    ArrayList<BTWheelView.WheelItem> cityWheelItems = LitClassInfoActivity.this.cityItems.get(provinceId);
                    if (cityWheelItems == null) {
                        cityWheelItems = new ArrayList<>();
                    }
                    BTWheelView.WheelItem cityWheelItem = new BTWheelView.WheelItem(cityItem);
                    cityWheelItems.add(cityWheelItem);
                    // The list fetched above is the same one that is put back, so this pair leaves
                    // one entry per province id holding all its cities.
                    LitClassInfoActivity.this.cityItems.remove(provinceId);
                    LitClassInfoActivity.this.cityItems.put(provinceId, cityWheelItems);
                    int cityId = V.ti(cityItem.getId());
                    ArrayList<AreaItem> districtItems = areas.get(cityId);
                    if (ArrayUtils.isNotEmpty(districtItems)) {
                        for (AreaItem districtItem : districtItems) {
                            if (districtItem == null) continue;
                            if (LitClassInfoActivity.this.districtItems == null) {
                                LitClassInfoActivity.this.districtItems = new HashMap<>();
                            }
                            ArrayList<BTWheelView.WheelItem> districtWheelItems = LitClassInfoActivity.this.districtItems.get(cityId);
                            if (districtWheelItems == null) {
                                districtWheelItems = new ArrayList<>();
                            }
                            BTWheelView.WheelItem districtWheelItem = new BTWheelView.WheelItem(districtItem);
                            districtWheelItems.add(districtWheelItem);
                            LitClassInfoActivity.this.districtItems.remove(cityId);
                            LitClassInfoActivity.this.districtItems.put(cityId, districtWheelItems);
                        }
                    }
                }
            }

        }
    }

    //包括更新列表和判空在内
    private void initAreaData() {
        MallMgr mallMgr = MallMgr.getInstance();
        provinces = mallMgr.getProvinces();
        cities = mallMgr.getCities();
        areas = mallMgr.getAreas();
        // Any missing or empty table triggers a full load, so that the handler never builds the
        // dialog from partial data.
        if (provinces == null || provinces.isEmpty()
                || cities == null || cities.size() == 0
                || areas == null || areas.size() == 0) {
            // The synchronous load runs off the main thread; the handler is used to hand the
            // result back.
            initThread = new Thread() {
                @Override
                public void run() {
                    BTEngine.singleton().getMallMgr().initAreaItemsSync();
                    if (handler != null) {
                        Message idMsg = handler.obtainMessage(1);
                        handler.sendMessage(idMsg);
                    }
                }
            };
            initThread.start();
        } else {
            // Data is already present, so the progress view is hidden now and message 1 is still
            // queued to build the dialog.
            setProgressVisible(false);
            if (handler != null) {
                Message idMsg = handler.obtainMessage(1);
                handler.sendMessage(idMsg);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed on press and the exit happens on release.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            backPressed = true;
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private boolean backPressed = false;

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Exits only when the press was also seen here, so a release left over from an earlier
        // screen is ignored.
        if (keyCode == KeyEvent.KEYCODE_BACK && backPressed) {
            backPressed = false;
            exitPage();
        }
        return false;
    }

    @Override
    public void onSelected(int provinceId, int cityId, int areaId) {
        if (provinceId >= 0) {
            selectedProvince = provinceId;
        }
        if (cityId >= 0) {
            selectedCity = cityId;
        }
        if (areaId >= 0) {
            selectedDistrict = areaId;
        }
        Location location = new Location();
        String provinceTitle = "";
        AreaItem item = findProvince(selectedProvince);
        if (item != null) {
            provinceTitle = item.getTitle();
        }
        String cityTitle = "";
        item = findCity(selectedCity);
        if (item != null) {
            cityTitle = item.getTitle();
        }
        String districtTitle = "";
        item = findDistrict(selectedDistrict);
        if (item != null) {
            districtTitle = item.getTitle();
        }
        // A title is written only for a level with a positive id in this call. For example,
        // onSelected(11, -1, 0) sets only the province, leaving city and district out of the JSON
        // even though earlier selections remain in the fields.
        if (provinceId > 0) {
            location.setProvince(provinceTitle);
        }
        if (cityId > 0) {
            location.setCity(cityTitle);
        }
        if (areaId > 0) {
            location.setDistrict(districtTitle);
        }
        Gson gson = GsonUtil.createGson();
        String json = gson.toJson(location);
        // The update is sent as type 3 with the waiting dialog shown; the info receiver hides it
        // and redraws the area text.
        LitClass lc = copyLitClass();
        if (lc != null) {
            lc.setLocation(json);
            showBTWaittingDialog();
            BTEngine.singleton().getLitClassMgr().requestUpdateLitClass(lc, 3);
        }
    }

    private LitClass copyLitClass() {
        // A Gson round trip gives a separate LitClass, so edits to the copy do not touch the
        // displayed one until the manager returns the updated class. A failure returns null.
        Gson gson = GsonUtil.createGson();
        String json = gson.toJson(litClass);
        LitClass lc = null;
        try {
            lc = gson.fromJson(json, LitClass.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return lc;
    }

    private void openHomeWithoutBaby() {
        Intent intent = new Intent(this, MainHomeTabActivity.class);
        intent.putExtra("have_no_baby", true);
        // CLEAR_TOP closes every activity above an existing home instance, and the extra tells
        // home there is no baby.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        startActivity(intent);
    }

    @Override
    public void takePhotoFromAlbum(boolean isCover) {
        // A cover is cropped to the cover's size and an avatar to the screen size. Separate
        // request codes keep the two album results apart.
        int width = 0, height = 0;
        if (isCover) {
            width = mCoverWidth;
            height = mCoverHeight;
        } else {
            width = mScreenWidth;
            height = mScreenHeight;
        }
        MediaPickerHandler.takePhotoFromCloudAlbum(this, litClassId, width, height, 5, isCover ? 4007 : 4008);

    }

    @Override
    public String getPageName() {
        return "LitClass_Info";
    }
}
