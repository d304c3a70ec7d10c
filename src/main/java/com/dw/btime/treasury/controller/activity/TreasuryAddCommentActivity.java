/*
 * Lets the user write either a comment on a treasury item or a reply to an existing comment,
 * picked by the "community_from_comment" extra, and posts it through TreasuryMgr. Comment mode
 * allows one photo: a picked photo is uploaded first, a cloud-album photo is added by its existing
 * file data, and sendComment packs the text and photos into a JSON ContentData list. Reply mode
 * sends plain text and hides the photo button. The request result comes back on a message route
 * registered in onRegisterMessageReceiver, which closes the screen on success or shows an error.
 * The draft text and photo list survive recreation through onSaveInstanceState and restoreState.
 */
package com.dw.btime.treasury.controller.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.TextView;

import com.dw.baby.utils.BabyDataUtils;
import com.dw.btime.base_library.dialog.DWDialog;
import com.dw.btime.base_library.dialog.IListDialogConst;
import com.dw.btime.base_library.dialog.ListDialogConfig;
import com.dw.btime.base_library.helper.SmileyParser;
import com.dw.btime.base_library.utils.DWCommonUtils;
import com.dw.btime.base_library.utils.DWNetWorkUtils;
import com.dw.btime.base_library.utils.DWUtils;
import com.dw.btime.base_library.utils.FileUtils;
import com.dw.btime.base_library.utils.GsonUtil;
import com.dw.btime.base_library.view.MonitorEditText;
import com.dw.btime.base_library.view.TitleBarV1;
import com.dw.btime.bridge.view.CommunityFixedThumbView;
import com.dw.btime.common.interfaces.FileUploadListener;
import com.dw.btime.common.view.CommonEmojiKeyBar;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.config.helper.SoftKeyInputHelper;
import com.dw.btime.config.life.BaseActivity;
import com.dw.btime.config.utils.ConfigCommonUtils;
import com.dw.btime.config.utils.ConfigUtils;
import com.dw.btime.config.view.AutoFixedImgItem;
import com.dw.btime.config.view.AutoFixedThumbBaseView;
import com.dw.btime.dto.file.FileData;
import com.dw.btime.dto.idea.ContentData;
import com.dw.btime.dto.news.LibraryComment;
import com.dw.btime.dto.news.LibraryCommentRes;
import com.dw.btime.dto.news.LibraryReply;
import com.dw.btime.dto.news.LibraryReplyListRes;
import com.dw.btime.engine.ErrorCode;
import com.dw.btime.mediapicker.AlbumPickerHandler;
import com.dw.btime.mediapicker.LargeViewParam;
import com.dw.btime.mediapicker.LargeViewParams;
import com.dw.btime.mediapicker.MediaParam;
import com.dw.btime.mediapicker.MediaPickerHandler;
import com.dw.btime.mediapicker.MediaResultHandler;
import com.dw.btime.mediapicker.OnAlbumSelectedListener;
import com.dw.btime.mediapicker.OnMediaParamsSelectedListener;
import com.dw.btime.mediapicker.PickerParams;
import com.dw.btime.module.qbb_fun.imageloader.DWImageUrlUtil;
import com.dw.btime.module.qbb_fun.utils.FileDataUtils;
import com.dw.btime.parent.R;
import com.dw.btime.parent.utils.IdeaViewUtils;
import com.dw.btime.treasury.TreasuryMgr;
import com.dw.core.utils.ArrayUtils;
import com.dw.core.utils.BTMessageLooper;
import com.dw.core.utils.KeyBoardUtils;
import com.dw.router.QbbRouter;
import com.dw.uc.mgr.UserDataMgr;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * The activity is the listener for the thumbnail strip, the media picker result and the album
 * picker result, so every way a photo can arrive comes back into this one class and ends in
 * mAddedFiles.
 */
public class TreasuryAddCommentActivity extends BaseActivity implements View.OnTouchListener,
        AutoFixedThumbBaseView.OnThumbClickListener, OnAlbumSelectedListener,
        OnMediaParamsSelectedListener {
    private TitleBarV1 titleBar;

    protected SoftKeyInputHelper softKeyInputHelper;

    private CommonEmojiKeyBar emojiKeyBar;


    /**
     * Photos attached to the draft, shown by photoZone and sent by sendComment. It is null until
     * the first photo arrives or state is restored, and it is nulled again in onDestroy.
     */
    protected ArrayList<AutoFixedImgItem> mAddedFiles;

    protected MonitorEditText mContentEt;
    /**
     * Set again in initViews to 1 for a comment and 0 for a reply, so the 9 here never limits
     * anything once the views are built.
     */
    protected int MAX_PHOTO_COUNT = 9;
    /**
     * The 2000 lasts only until initViews sets 200. The text watcher and focus listener read the
     * field on each call, so later edits are checked against 200.
     */
    protected int MAX_CONTENT_COUNT = 2000;

    /**
     * Chooses comment mode (send a comment, one photo allowed) over reply mode (send a reply, text
     * only).
     */
    private boolean isFromComment = false;
    private boolean isFromCommentDetail = false;

    private MediaResultHandler mediaResultHandler;

    private AlbumPickerHandler albumPickerHandler;

    protected SmileyParser mSmileyParser;
    protected View mUploadPrompt;
    /**
     * Client id of the upload in progress, or 0 when there is none. onUploadResult acts only on a
     * callback whose id matches, so a result from an older upload is dropped.
     */
    protected int mUploadImgId = 0;


    private CommunityFixedThumbView photoZone;
    /**
     * Mirrors mAddedFiles.size(), refreshed only in updateFixedThumbView. onClickAddPhoto compares
     * it with MAX_PHOTO_COUNT and the cloud picker uses it to work out how many photos are still
     * allowed.
     */
    protected int mPhotoCount;
    protected int mItemWidth;
    protected int mItemHeight;


    /**
     * The item, target user, reply and comment ids are read once from the launching intent and
     * copied into the LibraryComment or LibraryReply request.
     */
    private int contentType;
    private int itemId;
    private long targetUid;
    private long replyId;
    private long commentId;
    /**
     * True between onPause and onResume. Upload and send failures show no tip while the screen is
     * not in front.
     */
    private boolean isPaused;
    private String replyTip;


    /**
     * When the edit box gains focus, the counter shows its current length over the limit. A view
     * other than mContentEt would show a limit of 0.
     */
    private View.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                int currentConetnt = ((EditText) v).getText().toString().length();
                int maxContentCount = 0;
                if (v == mContentEt) {
                    maxContentCount = MAX_CONTENT_COUNT;
                }
                emojiKeyBar.setTvCountText(currentConetnt + "/" + maxContentCount);
            }
        }
    };

    /**
     * Set by a back key-down in this activity. onKeyUp handles back only when this is set, so a
     * key-up whose press began before this screen was shown is passed on untouched.
     */
    private boolean isBackKeyDown = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarFlag(0x00ff0000);
        // Missing extras default to false, -1 or 0. A replyId of 0 later means no reply target is
        // set in sendReply.
        isFromComment = getIntent().getBooleanExtra("community_from_comment", false);
        isFromCommentDetail = getIntent().getBooleanExtra("from_treasury_comment_detail", false);
        replyTip = getIntent().getStringExtra("community_reply_tip");
        contentType = getIntent().getIntExtra("treasury_content_type", -1);
        itemId = getIntent().getIntExtra("treasury_item_id", -1);
        targetUid = getIntent().getLongExtra("uid", 0);
        replyId = getIntent().getLongExtra("community_reply_id", 0);
        commentId = getIntent().getLongExtra("community_comment_id", 0);
        setContentView(R.layout.treasury_add_comment);
        initViews();
        // Must run after initViews has bound photoZone and mContentEt. Before
        // that, updateFixedThumbView returns early and the saved text is never restored.
        restoreState(savedInstanceState);
        mContentEt.requestFocus();

        // Built after setContentView and initViews because it is attached to emojiKeyBar, which
        // initViews binds.
        softKeyInputHelper = new SoftKeyInputHelper(this);
        softKeyInputHelper.attach(false, emojiKeyBar);
        // Both handlers report back to this activity through the listeners set here.
        // onActivityResult passes picker results to them and onDestroy removes the listeners.
        mediaResultHandler = new MediaResultHandler();
        mediaResultHandler.setMediaParamsSelectedListener(this);

        albumPickerHandler = new AlbumPickerHandler();
        albumPickerHandler.setOnAlbumSelectedListener(this);

    }

    /**
     * Restores the photo list first and then redraws the thumbnails from it. Restores the text
     * only when some was saved, with the cursor placed at its end.
     */
    private void restoreState(Bundle bundle) {
        if (bundle == null) {
            return;
        }
        try {

            // A bad or missing entry is caught and logged. mAddedFiles then keeps whatever it
            // held, and the text is still restored.
            mAddedFiles = (ArrayList<AutoFixedImgItem>) bundle.getSerializable("addFiles");

        } catch (Exception e) {
            e.printStackTrace();
        }
        updateFixedThumbView();
        String contentStr = bundle.getString("contentStr");
        if (!TextUtils.isEmpty(contentStr) && mContentEt != null) {
            mContentEt.setText(contentStr);
            mContentEt.setSelection(contentStr.length());
        }
    }


    /**
     * Saves only what is present: a copy of a non-empty photo list and trimmed, non-empty text.
     * Because the list saved is a separate ArrayList, clearing mAddedFiles later does not empty
     * it.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState != null) {
            if (ArrayUtils.isNotEmpty(mAddedFiles)) {
                outState.putSerializable("addFiles", new ArrayList<>(mAddedFiles));
            }
            if (mContentEt != null) {
                String content = mContentEt.getText().toString().trim();
                if (!TextUtils.isEmpty(content)) {
                    outState.putString("contentStr", content);
                }
            }
        }
    }

    private void initViews() {
        titleBar = (TitleBarV1) findViewById(R.id.title_bar);

        titleBar.setTitleText(R.string.str_community_comment_title);

        // The right title button sends. Comment mode sends at once. Reply mode first checks for a
        // user name and opens the fix-name dialog instead of sending when none is set.
        titleBar.setOnRightItemClickListener(new TitleBarV1.OnRightItemClickListener() {
            @Override
            public void onRightItemClick(View view) {
                if (isFromComment) {
                    sendComment();
                } else {
                    if (ConfigUtils.isEmptyUserName()) {
                        ConfigCommonUtils.showFixNameErrorDlg(TreasuryAddCommentActivity.this, 2, 0);
                    } else {
                        sendReply();
                    }
                }
            }
        });
        // Replaces the title set a few lines above, so the final title follows the mode.
        titleBar.setTitleText(isFromComment ? R.string.str_community_comment_title : R.string.str_community_reply_title);

        titleBar.setOnLeftItemClickListener(new TitleBarV1.OnLeftItemClickListener() {
            @Override
            public void onLeftItemClick(View view) {
                handleBackAction();
            }
        });

        emojiKeyBar = (CommonEmojiKeyBar) findViewById(R.id.emoji_key_bar);
        emojiKeyBar.setCallback(new CommentBarCallback());

        initSmiley();

        mContentEt = (MonitorEditText) findViewById(R.id.content_et);
        emojiKeyBar.bindEt(mContentEt, 200);
        mContentEt.setOnTouchListener(this);
        mContentEt.setOnFocusChangeListener(focusChangeListener);
        // Enforces MAX_CONTENT_COUNT after each edit and keeps the counter in the emoji bar up to
        // date.
        mContentEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // Text over the limit is cut by DWUtils.afterBeyondMaxText using the cursor
                // position, re-rendered with smiley spans and put back with the cursor at its end.
                // setText runs this watcher again, and once the text is within the limit that pass
                // updates the counter.
                if (s.length() > MAX_CONTENT_COUNT) {
                    String result = DWUtils.afterBeyondMaxText(mContentEt
                            .getSelectionStart(), MAX_CONTENT_COUNT, s.toString());
                    mContentEt.setText(mSmileyParser.addSmileySpans(
                            TreasuryAddCommentActivity.this, result, false));
                    mContentEt.setSelection(result.length());
                    ConfigCommonUtils.showTipInfo(TreasuryAddCommentActivity.this,
                            R.string.str_comment_text_count_limit);
                } else {
                    int currentConetnt = s.toString().length();
                    emojiKeyBar.setTvCountText(currentConetnt + "/" + MAX_CONTENT_COUNT);
                }
            }
        });

        // Runs before MAX_CONTENT_COUNT is lowered to 200 below, so this first label uses the
        // field's starting value.
        emojiKeyBar.setTvCountText("0/" + MAX_CONTENT_COUNT);
        mUploadPrompt = findViewById(R.id.upload_prompt);
        TextView textView = (TextView) findViewById(R.id.tv_favorite_state);
        textView.setText(R.string.str_forum_post_uploading);

        MAX_CONTENT_COUNT = 200;

        // One photo for a comment and none for a reply. The same count goes to photoZone and hides
        // or shows the add-photo icon.
        if (isFromComment) {
            MAX_PHOTO_COUNT = 1;
            mContentEt.setHint(R.string.str_community_detail_comment_hint);
            emojiKeyBar.setAddPhotoIvVisible(true);
        } else {
            MAX_PHOTO_COUNT = 0;
            mContentEt.setBTHintSmall(replyTip);
            emojiKeyBar.setAddPhotoIvVisible(false);
        }


        photoZone = (CommunityFixedThumbView) findViewById(R.id.photo_zone);
        photoZone.setMaxPhotoCount(MAX_PHOTO_COUNT);
        photoZone.setListener(this);
        photoZone.setVisibility(View.GONE);
        // The thumbnail cell size is kept so addCloudPhotos can request image URLs sized to fit a
        // cell.
        int[] itemSize = photoZone.getSize();
        mItemWidth = itemSize[0];
        mItemHeight = itemSize[1];


    }


    protected void initSmiley() {
        mSmileyParser = SmileyParser.getInstance();
    }


    /**
     * Empty or whitespace-only text is refused with a tip, even when a photo is attached.
     * Otherwise a waiting dialog is shown and the request goes out. The dialog stays up until the
     * "/library/comment/add" message arrives.
     */
    private void sendComment() {
        String contentString = null;
        if (mContentEt != null) {
            contentString = mContentEt.getText().toString().trim();
        }
        if (TextUtils.isEmpty(contentString)) {
            ConfigCommonUtils.showTipInfo(TreasuryAddCommentActivity.this, R.string.str_parent_new_content_empty_content);
            return;
        }

        LibraryComment obj = new LibraryComment();
        obj.setUid(UserDataMgr.getInstance().getUID());
        obj.setItemId(itemId);
        obj.setItemType(contentType);

        // The payload is an ordered list whose first entry is the text (type 0), followed by one
        // type-1 entry per photo, each holding its FileData serialized as JSON. For example, "hi"
        // plus one photo gives a two-entry list: text first, then the photo.
        List<ContentData> contentList = new ArrayList<>();
        ContentData contentData = new ContentData();
        contentData.setType(0);
        contentData.setData(contentString);
        contentList.add(contentData);

        Gson gson = GsonUtil.createGson();
        // Items with null file data are skipped, so the request carries no entry for them.
        if (mAddedFiles != null) {
            for (AutoFixedImgItem fixedImgItem : mAddedFiles) {
                if (fixedImgItem != null && fixedImgItem.fileData != null) {
                    contentData = new ContentData();
                    contentData.setType(1);
                    contentData.setData(gson.toJson(fixedImgItem.fileData));
                    contentList.add(contentData);
                }
            }
        }

        // The whole list is serialized once more, so each photo's data is JSON text inside the
        // outer JSON string.
        String json = gson.toJson(contentList);
        obj.setData(json);
        updateBTWaittingDialogTitle(getResources().getString(R.string.waiting));
        showBTWaittingDialog();
        TreasuryMgr.getInstance().requestAddComment(obj);

    }


    /**
     * Sends the trimmed text as a plain string, not as a ContentData list. An empty result is
     * refused in the same way as in sendComment.
     */
    private void sendReply() {
        String contentString = null;
        if (mContentEt != null) {
            contentString = mContentEt.getText().toString().trim();
        }
        if (TextUtils.isEmpty(contentString)) {
            ConfigCommonUtils.showTipInfo(TreasuryAddCommentActivity.this, R.string.str_parent_new_content_empty_content);
            return;
        }
        LibraryReply obj = new LibraryReply();
        obj.setCommentId(commentId);
        obj.setItemId(itemId);
        obj.setItemType(contentType);
        obj.setUid(UserDataMgr.getInstance().getUID());
        obj.setUidTo(targetUid);
        // With no positive reply id, replyTo is left null and only commentId and uidTo identify
        // the target.
        obj.setReplyTo(replyId > 0 ? replyId : null);
        obj.setData(contentString);
        updateBTWaittingDialogTitle(getResources().getString(R.string.waiting));
        showBTWaittingDialog();
        TreasuryMgr.getInstance().requestAddReply(obj, commentId, isFromCommentDetail);
    }

    /**
     * Both routes follow the same pattern. They close the waiting dialog, then log the returned
     * tracking info and finish on success. On failure they stay open, unless paused, and show a
     * network error by code or the server's error info.
     */
    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        registerMessageReceiver("/library/comment/add", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                hideBTWaittingDialog();
                if (BaseActivity.isMessageOK(msg)) {
                    LibraryCommentRes commentData = (LibraryCommentRes) msg.obj;
                    if (commentData != null) {
                        AliAnalytics.logParentingV3(getPageNameWithId(),
                                "Comment", commentData.getLogTrackInfo());
                    }
                    finish();
                } else {
                    // The draft is kept on failure so the user can send again.
                    if (!isPaused) {
                        if (DWNetWorkUtils.isNetworkError(msg.arg1)) {
                            ConfigCommonUtils.showError(TreasuryAddCommentActivity.this, msg.arg1);
                        } else {
                            ConfigCommonUtils.showError(TreasuryAddCommentActivity.this, BaseActivity.getErrorInfo(msg));
                        }
                    }
                }
            }
        });

        registerMessageReceiver("/library/reply/add", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                hideBTWaittingDialog();
                if (BaseActivity.isMessageOK(msg)) {
                    LibraryReplyListRes replyListData = (LibraryReplyListRes) msg.obj;
                    if (replyListData != null) {
                        AliAnalytics.logParentingV3(getPageNameWithId(),
                                "Reply", replyListData.getLogTrackInfo());
                    }
                    finish();
                } else {
                    if (!isPaused) {
                        if (DWNetWorkUtils.isNetworkError(msg.arg1)) {
                            ConfigCommonUtils.showError(TreasuryAddCommentActivity.this, msg.arg1);
                        } else {
                            ConfigCommonUtils.showError(TreasuryAddCommentActivity.this, BaseActivity.getErrorInfo(msg));
                        }
                    }
                }

            }
        });


    }

    @Override
    public void onResume() {
        super.onResume();
        isPaused = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        isPaused = true;
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            isBackKeyDown = true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Returning true consumes the back release, so the default back handling does not finish the
     * activity and confirmExit decides instead.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && isBackKeyDown) {
            isBackKeyDown = false;
            handleBackAction();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Tapping the add cell in the thumbnail strip opens the same source dialog as the emoji bar's
     * photo button.
     */
    @Override
    public void onAdd() {
        showPhotoSelectionDlg();
    }

    /**
     * Handles the emoji bar's buttons. Only the add-photo button does anything here.
     */
    class CommentBarCallback implements CommonEmojiKeyBar.OnCommentBarClickCallback {

        @Override
        public void onClickAddPhoto() {
            // Once the limit is reached, a tip shows the maximum instead of opening the picker. In
            // reply mode the limit is 0, so this branch would always show the tip.
            if (mPhotoCount < MAX_PHOTO_COUNT) {
                hideKeyboard(mContentEt);
                showPhotoSelectionDlg();
            } else {
                ConfigCommonUtils.showTipInfo(TreasuryAddCommentActivity.this,
                        getResources().getQuantityString(R.plurals.str_forum_create_topic_add_tip_2,
                                MAX_PHOTO_COUNT, MAX_PHOTO_COUNT));
            }
        }

        @Override
        public void onUpdateWatermark() {
        }
    }

    /**
     * The camera and local album both return under REQUEST_CODE_CHOOSE_CAMERA, and
     * onActivityResult routes that code to mediaResultHandler.
     */
    private static final int REQUEST_CODE_CHOOSE_CAMERA = 201;

    private static final int REQUEST_CODE_FROM_ALBUM_CLOUD_ALBUM = 207;

    private static final int REQUEST_CODE_BABY_INFO_ACTION = 149;

    /**
     * Lists photo sources by type, not by position. With no baby id (0) there are two rows: take
     * photo and local album. With a baby id there are three: take photo, cloud album and local
     * album. The click handler compares types, so the order of rows does not matter to it.
     */
    protected void showPhotoSelectionDlg() {
        long babyId = getLastBabyId();
        int length = 2;
        if (babyId != 0L) {
            length++;
        }
        String[] values = new String[length];
        int[] types = new int[length];

        if (length == 3) {
            values[2] = getString(R.string.str_babyinfo_dialog_choose);
            values[1] = getString(R.string.album_for_baby);
            values[0] = getString(R.string.str_babyinfo_dialog_take);

            types[0] = IListDialogConst.S_TYPE_TAKE_PHOTO;
            types[1] = IListDialogConst.S_TYPE_ClOUD_ALBUM;
            types[2] = IListDialogConst.S_TYPE_LOCAL_ALBUM;

        } else {
            values[1] = getString(R.string.str_babyinfo_dialog_choose);
            values[0] = getString(R.string.str_babyinfo_dialog_take);

            types[0] = IListDialogConst.S_TYPE_TAKE_PHOTO;
            types[1] = IListDialogConst.S_TYPE_LOCAL_ALBUM;
        }


        ListDialogConfig config = new ListDialogConfig.Builder()
                .withTitle(getString(R.string.str_operation))
                .withCanCancel(true)
                .withTypes(types)
                .withValues(values)
                .build();

        DWDialog.showListDialogV2(this, config, new DWDialog.OnDlgListItemClickListenerV2() {
            @Override
            public void onListItemClickWithType(int type) {
                if (IListDialogConst.S_TYPE_TAKE_PHOTO == type) {
                    // When storage is low, a prompt is shown and the picker is not opened.
                    if (DWUtils.isLowSDAvailableStore()) {
                        ConfigUtils.showLowSDStorePrompt(TreasuryAddCommentActivity.this);
                    } else {
                        try {
                            // The picker is opened through a router URL. A missing target activity
                            // is caught and reported with a "no app" tip.
                            Intent intent = QbbRouter.with(TreasuryAddCommentActivity.this).build("qbb6url://app/media/pick").forIntent();
                            intent.putExtra("to_video_editor", false);
                            intent.putExtra("multi_sel", false);
                            intent.putExtra("max_photos", 1);
                            intent.putExtra("bid", 0);
                            intent.putExtra("upload_flag", false);
                            intent.putExtra("to_sticker_editor", false);
                            intent.putExtra("can_change_type", false);

                            intent.putExtra("launch_camera", true);
                            intent.putExtra("extra_single_preview", true);
                            startActivityForResult(intent, REQUEST_CODE_CHOOSE_CAMERA);
                        } catch (ActivityNotFoundException e) {
                            DWCommonUtils.showTipInfo(TreasuryAddCommentActivity.this, TreasuryAddCommentActivity.this.getString(R.string.no_app));
                        }
                    }

                } else if (IListDialogConst.S_TYPE_ClOUD_ALBUM == type) {
                    QbbRouter.with().build("qbb6url://event/provider").forProvider().callMethod(null, "initEventTopic", Void.class);
                    // The cloud picker is given the number of photos still allowed
                    // (MAX_PHOTO_COUNT - mPhotoCount), which is 1 when a comment has no photo yet.
                    MediaPickerHandler.selectPhotoFromCloudAlbum(TreasuryAddCommentActivity.this, babyId, MAX_PHOTO_COUNT - mPhotoCount, 1, REQUEST_CODE_FROM_ALBUM_CLOUD_ALBUM);

                } else if (IListDialogConst.S_TYPE_LOCAL_ALBUM == type) {
                    if (DWUtils.isLowSDAvailableStore()) {
                        ConfigUtils.showLowSDStorePrompt(TreasuryAddCommentActivity.this);
                    } else {
                        try {
                            Intent intent = QbbRouter.with(TreasuryAddCommentActivity.this).build("qbb6url://app/media/pick").forIntent();
                            intent.putExtra("need_thumb_bar", false);
                            intent.putExtra("select_mode", 1);
                            intent.putExtra("quality_chooice_show", false);
                            intent.putExtra("selected_quality_type", -1);
                            intent.putExtra("multi_sel", false);
                            intent.putExtra("max_photos", 1);
                            intent.putExtra("bid", 0);
                            intent.putExtra("to_sticker_editor", false);
                            intent.putExtra("upload_flag", false);
                            intent.putExtra("can_change_type", false);
                            intent.putExtra("extra_single_preview", true);
                            intent.putExtra("force_hide_select_overlay", false);

                            // Local-album picks share the camera request code, so both reach
                            // onMediaParamsSelected through the same result handler.
                            TreasuryAddCommentActivity.this.startActivityForResult(intent, REQUEST_CODE_CHOOSE_CAMERA);


                        } catch (ActivityNotFoundException e) {
                            DWCommonUtils.showTipInfo(TreasuryAddCommentActivity.this, TreasuryAddCommentActivity.this.getString(R.string.no_app));
                        }
                    }


                }
            }
        });
    }

    private long getLastBabyId() {
        return BabyDataUtils.getLastViewBabyRightAll();
    }


    /**
     * Does nothing before initViews has bound photoZone. mPhotoCount is refreshed only when the
     * list exists, so a null list leaves the previous count but still hands null to setItems.
     */
    protected void updateFixedThumbView() {
        if (photoZone == null)
            return;
        if (mAddedFiles != null) {
            mPhotoCount = mAddedFiles.size();
        }
        photoZone.setItems(mAddedFiles);
        photoZone.setVisibility(mPhotoCount > 0 ? View.VISIBLE : View.GONE);
    }


    /**
     * Both the title bar back button and the hardware back key come here, so both get the same
     * exit check.
     */
    private void handleBackAction() {
        confirmExit();
        hideKeyboard(mContentEt);
    }

    private void confirmExit() {
        String content = null;
        if (mContentEt != null) {
            content = mContentEt.getText().toString();
        }
        int txthint = R.string.str_community_new_content_back;
        // The check uses untrimmed text, so a draft of only spaces still asks before leaving, even
        // though sendComment would refuse it.
        if (TextUtils.isEmpty(content) && (mAddedFiles == null || mAddedFiles.isEmpty())) {
            finish();
        } else {
            DWDialog.showCommonDialog(this, R.string.str_prompt, txthint,
                    R.layout.bt_custom_hdialog, true, R.string.str_ok, R.string.str_cancel, new DWDialog.OnDlgClickListener() {
                        @Override
                        public void onPositiveClick() {
                            finish();
                        }

                        @Override
                        public void onNegativeClick() {
                        }
                    });

        }
    }

    /**
     * Opens the large view, which allows deleting, with every attached photo in order, starting at
     * the tapped position. The result comes back as REQUEST_CODE_LARGE_VIEW and is handled in
     * handleLargeViewResult.
     */
    @Override
    public void onThumbClick(int position) {
        if (mAddedFiles != null && mAddedFiles.size() > 0) {
            Intent intent = QbbRouter.with(TreasuryAddCommentActivity.this).build("qbb6url://app/largeView/delete").forIntent();
            if (intent == null) {
                return;
            }
            ArrayList<LargeViewParam> largeViewParams = new ArrayList<>();
            for (AutoFixedImgItem item : mAddedFiles) {
                LargeViewParam largeViewParam = new LargeViewParam();
                largeViewParam.filePath = item.path;
                largeViewParam.fileUri = item.fileUri;
                if (item.fileData != null) {
                    largeViewParam.gsonData = GsonUtil.createGson().toJson(item.fileData);
                }
                // Every entry is marked with the same media type 0, since only photos can be
                // attached here.
                largeViewParam.mineType = 0;
                largeViewParams.add(largeViewParam);
            }
            intent.putExtra("extra_large_view_params", new LargeViewParams(largeViewParams));
            intent.putExtra("view_local_file", true);
            intent.putExtra("position", position);
            intent.putExtra("from_edit", false);
            intent.putExtra("edit_show", true);
            startActivityForResult(intent, DWCommonUtils.REQUEST_CODE_LARGE_VIEW);
        }
    }

    /**
     * Routes each result by request code. A non-OK result is still handed to albumPickerHandler
     * when it reports album photos, and every other non-OK result is ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK) {
            if (AlbumPickerHandler.isAlbumPhotos(resultCode, requestCode) && albumPickerHandler != null) {
                albumPickerHandler.handlePhotos(resultCode, requestCode, data);
            }
            return;
        }

        if (requestCode == DWCommonUtils.REQUEST_CODE_LARGE_VIEW) {
            handleLargeViewResult(data);
        } else if (requestCode == REQUEST_CODE_BABY_INFO_ACTION) {
            int fixAction = -1;
            if (data != null) {
                fixAction = data.getIntExtra("from_community_fix_action", -1);
            }
            // The reply is sent again only when the returned action is 2.
            if (fixAction == 2) {
                sendReply();
            }
        } else if (REQUEST_CODE_CHOOSE_CAMERA == requestCode) {
            if (mediaResultHandler != null) {
                mediaResultHandler.handleMediaResult(resultCode);
            }
        } else if (REQUEST_CODE_FROM_ALBUM_CLOUD_ALBUM == requestCode) {
            if (albumPickerHandler != null) {
                albumPickerHandler.handleCloudPhotos(resultCode, requestCode, data);
            }
        }
    }

    /**
     * The large view returns the photos that remain. A non-empty list replaces the draft's photo
     * with the first entry in comment mode. An empty list means all were deleted, so the draft's
     * list is cleared.
     */
    private void handleLargeViewResult(Intent data) {
        String filePath = null;
        boolean isEditLargeView = false;
        if (data != null) {
            isEditLargeView = data.getBooleanExtra("is_edited", false);
            LargeViewParams largeViewParams = (LargeViewParams) data.getParcelableExtra("extra_large_view_params");
            if (largeViewParams != null && largeViewParams.size() > 0) {
                if (largeViewParams.get(0) != null) {
                    filePath = largeViewParams.get(0).filePath;
                }
                if (isFromComment) {
                    setLargeViewItems(largeViewParams);
                }
            } else {
                // A result with no photos empties the list, and updateFixedThumbView below then
                // hides the strip.
                if (mAddedFiles != null) {
                    mAddedFiles.clear();
                }
            }
        }

        // An edited photo in comment mode is uploaded again. The list is cleared now, and
        // onUploadResult adds the new item if the upload succeeds and refreshes the thumbnails
        // either way. Only when there is no path to upload is the view refreshed here, because
        // no upload result will follow.
        if (isFromComment && isEditLargeView) {
            uploadPhoto(filePath, null);
            if (mAddedFiles != null) {
                mAddedFiles.clear();
            }
            if (TextUtils.isEmpty(filePath)) {
                updateFixedThumbView();
            }
        } else {
            updateFixedThumbView();
        }
    }

    /**
     * Cloud photos are already stored on the server, so they are added straight from their file
     * data with no upload. A path that yields no file data or no URLs is skipped, and an exception
     * only skips that one path.
     */
    private void addCloudPhotos(List<String> paths) {
        if (paths == null || paths.size() <= 0) {
            return;
        }
        if (mAddedFiles == null) {
            mAddedFiles = new ArrayList<>();
        }
        for (String path : paths) {
            try {
                FileData fileData = FileDataUtils.createFileData(path);
                if (fileData == null) {
                    continue;
                }

                // The URL set is sized to a thumbnail cell. Index 1 is used when that file exists
                // on the device, otherwise index 4.
                String[] urls = DWImageUrlUtil.getFitinImageUrl(fileData, mItemWidth, mItemHeight, true);
                if (urls == null) {
                    continue;
                }
                AutoFixedImgItem item = new AutoFixedImgItem();
                item.fileData = fileData;
                boolean isfileExist = FileUtils.isFileExist(urls[1]);
                if (isfileExist) {
                    item.path = urls[1];
                } else {
                    item.path = urls[4];
                }
                mAddedFiles.add(item);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        updateFixedThumbView();
    }

    /**
     * Keeps only the first returned entry, replacing any existing photo. That matches the
     * one-photo limit in comment mode.
     */
    private void setLargeViewItems(LargeViewParams largeViewParams) {
        if (largeViewParams != null && largeViewParams.size() > 0) {
            LargeViewParam largeViewParam = largeViewParams.get(0);
            if (largeViewParam != null) {
                AutoFixedImgItem item = new AutoFixedImgItem();
                item.path = largeViewParam.filePath;
                item.fileUri = largeViewParam.fileUri;
                item.width = largeViewParam.width;
                item.height = largeViewParam.height;
                item.fileData = FileDataUtils.createFileData(largeViewParam.gsonData);
                if (mAddedFiles == null) {
                    mAddedFiles = new ArrayList<> ();
                } else {
                    mAddedFiles.clear();
                }
                mAddedFiles.add(item);
            }
        } else {
            if (mAddedFiles != null) {
                mAddedFiles.clear();
            }
        }

    }

    /**
     * Removes this activity as listener from both picker handlers, so a late picker callback
     * cannot reach a destroyed activity.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mAddedFiles != null) {
            mAddedFiles.clear();
            mAddedFiles = null;
        }
        if (softKeyInputHelper != null) {
            softKeyInputHelper.detach();
            softKeyInputHelper = null;
        }
        if (mediaResultHandler != null) {
            mediaResultHandler.setMediaParamsSelectedListener(null);
        }
        if (albumPickerHandler != null) {
            albumPickerHandler.setOnAlbumSelectedListener(null);
        }
    }

    /**
     * Returns false so the edit box still gets the touch for cursor placement and focus after the
     * keyboard is shown.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (view.equals(mContentEt)) {
                emojiKeyBar.onTouchShowSoft();
            }
        }
        return false;
    }

    /**
     * Any press outside the comment bar, emoji panel, photo strip and title bar switches the emoji
     * bar back to the soft keyboard. The event is still dispatched as usual.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            if (!(IdeaViewUtils.isTouchInView(ev, emojiKeyBar.getCommentBar())
                    || IdeaViewUtils.isTouchInView(ev, emojiKeyBar.getExpression())
                    || IdeaViewUtils.isTouchInView(ev, photoZone)
                    || IdeaViewUtils.isTouchInView(ev, titleBar))
                    ) {
                emojiKeyBar.onTouchShowSoft();
            }
        }
        return super.dispatchTouchEvent(ev);
    }


    private void hideKeyboard(EditText editText) {
        KeyBoardUtils.hideSoftKeyBoard(this, editText);
    }


    /**
     * A null or empty path starts nothing. Otherwise the new client id replaces mUploadImgId, so
     * only this upload's result will be accepted, and the uploading prompt fades in.
     */
    private void uploadPhoto(final String pickedImg, final Uri uri) {
        if (!TextUtils.isEmpty(pickedImg)) {
            mUploadImgId = TreasuryMgr.getInstance().uploadImg(pickedImg, new FileUploadListener() {
                @Override
                public void onFileUpload(final int result, final int clientId, final String fileUrl, final FileData fileData) {
                    // The upload listener may be called off the main thread, so the result is
                    // moved to the UI thread before views or mAddedFiles are touched.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            onUploadResult(result, clientId, fileUrl, uri, fileData);
                        }
                    });
                }
            });
            setUploadPromptVisible(true);
        }
    }

    /**
     * The prompt is hidden for every callback, including dropped ones. A matching callback clears
     * mUploadImgId and, on success, appends the uploaded file's URL and data to the list.
     */
    private void onUploadResult(int result, int clientId, String fileUrl, Uri uri, FileData fileData) {
        setUploadPromptVisible(false);
        // A stale id, or a callback that arrives when no upload is pending (id 0), is ignored.
        if (clientId == mUploadImgId && mUploadImgId != 0) {
            mUploadImgId = 0;
            if (ErrorCode.isOK(result)) {
                if (mAddedFiles == null) {
                    mAddedFiles = new ArrayList<> ();
                }
                AutoFixedImgItem item = new AutoFixedImgItem();
                item.path = fileUrl;
                item.fileData = fileData;
                if (uri != null) {
                    item.fileUri = uri.toString();
                }
                mAddedFiles.add(item);
                updateFixedThumbView();
            } else {
                // On failure the strip is redrawn anyway, because handleLargeViewResult may have
                // cleared the list while waiting for this result.
                updateFixedThumbView();
                if (!isPaused) {
                    ConfigCommonUtils
                            .showTipInfo(this, R.string.str_forum_post_uploading_falied);
                }
            }
        }
    }

    /**
     * Animates only when visibility actually changes: fade in from hidden or gone, fade out from
     * visible. Repeated calls with the same value do nothing.
     */
    protected void setUploadPromptVisible(boolean visible) {
        if (mUploadPrompt != null) {
            if (visible) {
                if (mUploadPrompt.getVisibility() == View.INVISIBLE
                        || mUploadPrompt.getVisibility() == View.GONE) {
                    mUploadPrompt.setVisibility(View.VISIBLE);
                    Animation ani = AnimationUtils.loadAnimation(this,
                            android.R.anim.fade_in);
                    mUploadPrompt.startAnimation(ani);
                }
            } else if (mUploadPrompt.getVisibility() == View.VISIBLE) {
                mUploadPrompt.setVisibility(View.INVISIBLE);
                Animation ani = AnimationUtils.loadAnimation(this,
                        android.R.anim.fade_out);
                mUploadPrompt.startAnimation(ani);
            }
        }
    }

    /**
     * The two modes report separate page names, which the analytics calls in the message handlers
     * pick up through getPageNameWithId.
     */
    @Override
    public String getPageName() {
        if (isFromComment) {
            return "Treasury_Add_Comment";
        }
        return "Treasury_Add_Reply";
    }


    /**
     * Returning false leaves the add cell's default touch handling unchanged.
     */
    @Override
    public boolean onAddTouch() {
        return false;
    }

    /**
     * Video callbacks are ignored because only photos can be attached here.
     */
    @Override
    public void onSelectedCloudVideo(String s) {

    }

    @Override
    public void onSelectedCloudPhotos(ArrayList<String> arrayList) {
        addCloudPhotos(arrayList);
    }

    @Override
    public void onVideoClip(int i, int i1, int i2, int i3, int i4, int i5, int i6, int i7) {

    }

    @Override
    public void onVideoClipDelete() {

    }

    /**
     * Album photos take the same path as camera and local picks, so each one is uploaded before it
     * is attached.
     */
    @Override
    public void onSelectedAlbumPhotos(PickerParams pickerParams) {
        onMediaParamsSelected(pickerParams);
    }

    /**
     * Acts only on a non-empty photo selection (media type 1) and uploads just the first item,
     * matching the picker's one-photo limit.
     */
    @Override
    public void onMediaParamsSelected(PickerParams pickerParams) {
        if (pickerParams != null
                && pickerParams.size() > 0
                && pickerParams.getMediaType() == 1
                && pickerParams.getMediaParams() != null) {
            MediaParam param = pickerParams.getMediaParams().get(0);
            uploadPhoto(param.getFilePath(), param.getFileUri());
        }
    }
}
