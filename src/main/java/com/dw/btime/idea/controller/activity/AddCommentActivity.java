/*
 * Lets the user write a comment with at most one photo, or a text reply to a comment, and submits
 * it through IDeaMgr. Intent extras read in onCreate choose the mode; initViews then sets the
 * character limit, the photo limit and the hint. Picked photos come back through the picker
 * handlers, are uploaded, and are appended to mAddedFiles when the upload succeeds. Tapping the
 * title bar's right item serialises the text and the uploaded files into a JSON list of content
 * parts and sends it. The message receivers registered for the add-comment and add-reply results
 * hide the waiting dialog, then either finish the screen or show an error.
 */
package com.dw.btime.idea.controller.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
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
import com.dw.btime.base_library.utils.DWViewUtils;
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
import com.dw.btime.dto.idea.Comment;
import com.dw.btime.dto.idea.CommentRes;
import com.dw.btime.dto.idea.ContentData;
import com.dw.btime.dto.idea.Reply;
import com.dw.btime.dto.idea.ReplyListRes;
import com.dw.btime.engine.ErrorCode;
import com.dw.btime.idea.IDeaMgr;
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
import com.dw.core.utils.ArrayUtils;
import com.dw.core.utils.BTMessageLooper;
import com.dw.core.utils.KeyBoardUtils;
import com.dw.router.QbbRouter;
import com.dw.uc.mgr.UserDataMgr;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class AddCommentActivity extends BaseActivity implements View.OnTouchListener, 
        AutoFixedThumbBaseView.OnThumbClickListener, OnAlbumSelectedListener, OnMediaParamsSelectedListener {
    /**
     * Extra key for the question id; buildIntentToComment writes it and onCreate reads it into
     * ideaQid.
     */
    public static final String EXTRA_IDEA_QID = "idea_qid";
    private CommonEmojiKeyBar emojiKeyBar;
    private TitleBarV1 titleBar;
    private CommunityFixedThumbView photoZone;
    private long ideaAid, ideaQid;
    protected MonitorEditText mContentEt;
    /**
     * Starts at 2000, but initViews overwrites it with 200 after the text watcher and focus
     * listener are set up; both read this field on each call, so they enforce 200.
     */
    protected int MAX_CONTENT_COUNT = 2000;
    /**
     * Mirrors the size of mAddedFiles, refreshed only in updateFixedThumbView, and is compared
     * against maxPhotoCount before the add-photo dialog opens.
     */
    protected int mPhotoCount;
    /**
     * Attached photos, null until the first one is added; saved across recreation and written into
     * the content list on send.
     */
    protected ArrayList<AutoFixedImgItem> mAddedFiles;
    /**
     * True selects comment mode (one photo allowed, sendComment); false selects reply mode (no
     * photo button, sendReply after a user-name check).
     */
    private boolean fromComment = false;
    protected SoftKeyInputHelper softKeyInputHelper;
    private boolean fromTreasuryCommentDetail = false;
    private long replyId, commentId;
    private long replyUid;
    protected SmileyParser mSmileyParser;
    /**
     * Set while the activity is not resumed so that upload and send failures do not pop tips over
     * other screens.
     */
    private boolean paused;
    private String replyTip;
    private MediaResultHandler mediaResultHandler;
    private AlbumPickerHandler albumPickerHandler;
    protected View mUploadPrompt;
    /**
     * Default only; initViews replaces it with 1 in comment mode and 0 in reply mode.
     */
    private int maxPhotoCount = 9;
    /**
     * Id returned by the last uploadImg call; 0 means no upload is pending, and onUploadFinished
     * drops results whose fileId does not match.
     */
    protected int mUploadImgId = 0;
    /**
     * Thumbnail cell size taken from photoZone, used to pick fitted image URLs for cloud photos.
     */
    protected int mItemWidth, mItemHeight;
    /**
     * When the field gains focus, shows "typed/limit" in the key bar, e.g. "12/200"; for any other
     * view the limit would stay 0.
     */
    private View.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                EditText et = (EditText)v;
                String edStr = et.getText().toString();
                int inputCount = edStr.length();
                int limitCount = 0;
                if (v == mContentEt) {
                    limitCount = MAX_CONTENT_COUNT;
                }
                emojiKeyBar.setTvCountText(inputCount + "/" + limitCount);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Extras must be read before initViews runs, because the title, hint and photo limit
        // depend on fromComment and replyTip.
        if (getIntent() != null) {
            fromComment = getIntent().getBooleanExtra("idea_from_comment", false);
            ideaAid = getIntent().getLongExtra("idea_aid", 0);
            ideaQid = getIntent().getLongExtra(EXTRA_IDEA_QID, 0);
            fromTreasuryCommentDetail = getIntent()
                    .getBooleanExtra("from_treasury_comment_detail", false);
            replyTip = getIntent().getStringExtra("community_reply_tip");
            replyUid = getIntent().getLongExtra("uid", 0L);
            replyId = getIntent().getLongExtra("community_reply_id", 0L);
            commentId = getIntent().getLongExtra("community_comment_id", 0L);
        }
        setContentView(R.layout.treasury_add_comment);
        initViews();
        // Must run after initViews, because restoreState relies on photoZone and
        // mContentEt, which are looked up there. Setting the text here also fires the text
        // watcher, which updates the counter.
        restoreState(savedInstanceState);
        // Putting focus on the field can trigger focusChangeListener, which refreshes the counter.
        mContentEt.requestFocus();

        softKeyInputHelper = new SoftKeyInputHelper(this);
        // The helper works with emojiKeyBar to coordinate the soft keyboard and the emoji panel,
        // and is detached in onDestroy.
        softKeyInputHelper.attach(false, emojiKeyBar);

        // Picker results are routed back through these handlers: media results reach
        // onMediaParamsSelected, and album results reach onSelectedCloudPhotos or
        // onSelectedAlbumPhotos; both listeners are cleared in onDestroy.
        mediaResultHandler = new MediaResultHandler();
        mediaResultHandler.setMediaParamsSelectedListener(this);
        albumPickerHandler = new AlbumPickerHandler();
        albumPickerHandler.setOnAlbumSelectedListener(this);
    }

    private void restoreState(Bundle savedInstanceState) {
        if (savedInstanceState == null)
            return;

        // Unchecked cast of the list saved under "addFiles"; if it throws, the exception is
        // printed and mAddedFiles keeps its prior value.
        try {
            mAddedFiles = (ArrayList<AutoFixedImgItem>) savedInstanceState
                    .getSerializable("addFiles");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Refreshes mPhotoCount, the thumbnails and photoZone visibility from the restored list.
        updateFixedThumbView();
        String contentStr = savedInstanceState.getString("contentStr");
        if (!TextUtils.isEmpty(contentStr) && mContentEt != null) {
            mContentEt.setText(contentStr);
            // Places the cursor after the restored text.
            mContentEt.setSelection(contentStr.length());
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState == null)
            return;
        // Only a non-empty list is saved; it is copied into a fresh ArrayList so a serializable
        // list is stored under the key restoreState reads.
        if (ArrayUtils.isNotEmpty(mAddedFiles)) {
            outState.putSerializable("addFiles", new ArrayList<>(mAddedFiles));
        }
        if (mContentEt != null) {
            // Text is trimmed before saving, so leading and trailing whitespace does not survive
            // recreation, and whitespace-only text is not saved at all.
            String contentStr = mContentEt.getText().toString().trim();
            if (!TextUtils.isEmpty(contentStr)){
                outState.putString("contentStr", contentStr);
            }
        }
    }

    private void initViews() {
        titleBar = (TitleBarV1) findViewById(R.id.title_bar);
        titleBar.setTitleText(R.string.str_community_comment_title);
        // Right item is the send action. Reply mode first requires a user name; if it is empty,
        // the fix-name dialog is shown with 2, and onActivityResult calls sendReply when the
        // returned from_community_fix_action is 2.
        titleBar.setOnRightItemClickListener(new TitleBarV1.OnRightItemClickListener() {
            @Override
            public void onRightItemClick(View v) {
                if(fromComment){
                    sendComment();
                }else{
                    if(ConfigUtils.isEmptyUserName()){
                        ConfigCommonUtils.showFixNameErrorDlg(AddCommentActivity.this,
                                2,0L);
                        return ;
                    }
                    sendReply();
                }
            }
        });
        // Overrides the title set above so it matches the mode chosen from the intent.
        titleBar.setTitleText(fromComment ? R.string.str_community_comment_title : R.string.str_community_reply_title);
        titleBar.setOnLeftItemClickListener(new TitleBarV1.OnLeftItemClickListener() {
            @Override
            public void onLeftItemClick(View v) {
                handleBack();
            }
        });

        emojiKeyBar = findViewById(R.id.emoji_key_bar);
        emojiKeyBar.setCallback(new CommonEmojiKeyBar.OnCommentBarClickCallback() {
            @Override
            public void onClickAddPhoto() {
                // Blocks adding once the limit is reached; e.g. in comment mode with one photo
                // attached, 1 < 1 is false, so a tip quantified by 1 is shown instead of the
                // dialog.
                if (mPhotoCount < maxPhotoCount) {
                    hideSoftKeyBoard(mContentEt);
                    showPhotoSelectionDlg();
                }else {
                    ConfigCommonUtils.showTipInfo(AddCommentActivity.this, getResources()
                            .getQuantityString(R.plurals.str_forum_create_topic_add_tip_2, maxPhotoCount,
                                    maxPhotoCount));
                }
            }

            @Override
            public void onUpdateWatermark() {
            }
        });

        initSmiley();
        final MonitorEditText tvContent = (MonitorEditText) findViewById(R.id.content_et);
        mContentEt = tvContent;
        // The key bar is bound with 200, the same value initViews later assigns to
        // MAX_CONTENT_COUNT.
        emojiKeyBar.bindEt(mContentEt, 200);
        tvContent.setOnTouchListener(this);
        tvContent.setOnFocusChangeListener(focusChangeListener);
        tvContent.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                final int count = s.length();
                // Over the limit, afterBeyondMaxText cuts the text using the cursor position, the
                // result is set back with smiley spans re-applied, the cursor moves to the end,
                // and a limit tip is shown; pasting 205 characters with a limit of 200 takes this
                // path.
                if (count > MAX_CONTENT_COUNT) {
                    String after = DWUtils.afterBeyondMaxText(mContentEt.getSelectionStart(),
                            MAX_CONTENT_COUNT, s.toString());
                    mContentEt.setText(mSmileyParser.addSmileySpans(AddCommentActivity.this, after,false));
                    //set new selection;
                    mContentEt.setSelection(after.length());
                    ConfigCommonUtils.showTipInfo(AddCommentActivity.this, R.string.str_comment_text_count_limit);
                } else {
                    // Within the limit, only the counter is updated, e.g. 37 characters gives
                    // "37/200".
                    int inputCount = s.toString().length();
                    int limitCount = MAX_CONTENT_COUNT;
                    emojiKeyBar.setTvCountText(inputCount + "/" + limitCount);
                }
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
            }
        });
        emojiKeyBar.setTvCountText("0/" + MAX_CONTENT_COUNT);
        mUploadPrompt = findViewById(R.id.upload_prompt);
        TextView tvPrompt = (TextView) findViewById(R.id.tv_favorite_state);
        tvPrompt.setText(R.string.str_forum_post_uploading);
        // From here on, the text watcher and focus listener enforce 200 characters.
        MAX_CONTENT_COUNT = 200;
        // Comment mode allows one photo and shows the comment hint; reply mode allows none, hides
        // the photo button and uses the caller's reply tip as hint.
        if (fromComment) {//长评
            maxPhotoCount = 1;
            mContentEt.setHint(R.string.str_community_detail_comment_hint);
            emojiKeyBar.setAddPhotoIvVisible(true);
        } else {
            maxPhotoCount = 0;
            mContentEt.setBTHintSmall(replyTip);
            emojiKeyBar.setAddPhotoIvVisible(false);
        }
        photoZone = (CommunityFixedThumbView) findViewById(R.id.photo_zone);
        photoZone.setMaxPhotoCount(maxPhotoCount);
        photoZone.setListener(this);
        // Stays hidden until updateFixedThumbView finds at least one photo.
        photoZone.setVisibility(View.GONE);
        // Index 0 is taken as width and index 1 as height.
        int[] size = photoZone.getSize();
        mItemWidth = size[0];
        mItemHeight = size[1];
    }

    protected void initSmiley() {
        mSmileyParser = SmileyParser.getInstance();
    }

    /**
     * 提交长评请求
     */
    private void sendComment() {
        // Rejects empty or whitespace-only text. Otherwise builds the content list with the text
        // as a type 0 entry first, then one type 1 entry per uploaded file holding its FileData as
        // JSON; e.g. "hi" with one photo yields two entries.
        String description = null;
        if (mContentEt != null) {
            description = mContentEt.getText().toString().trim();
        }
        if (TextUtils.isEmpty(description)) {
            ConfigCommonUtils.showTipInfo(this, R.string.str_parent_new_content_empty_content);
            return;
        }
        Comment comment = new Comment();
        comment.setUid(UserDataMgr.getInstance().getUID());
        comment.setAid(ideaAid);
        // Question id is sent only when positive; the two-argument comment builder leaves it at 0.
        if(ideaQid>0)
            comment.setQid(ideaQid);
        List<ContentData> contentList = new ArrayList<>();
        ContentData content = new ContentData();
        content.setType(0);
        content.setData(description);
        contentList.add(content);

        Gson gson = GsonUtil.createGson();
        if (mAddedFiles != null) {
            for (AutoFixedImgItem item : mAddedFiles) {
                // Items without fileData are skipped, so only photos whose upload returned data
                // are sent.
                if (item ==null || item.fileData ==null){
                    continue;
                }
                ContentData fileData = new ContentData();
                fileData.setType(1);
                fileData.setData(gson.toJson(item.fileData));
                contentList.add(fileData);
            }
        }

        comment.setData(gson.toJson(contentList));

        updateBTWaittingDialogTitle(getResources().getString(R.string.waiting));
        // The waiting dialog stays up until the "/idea/comment/add" receiver hides it.
        showBTWaittingDialog();
        IDeaMgr.getInstance().requestAddComment(comment);
    }

    /**
     * 提交对长评回复请求
     */
    private void sendReply() {
        // Builds the content list in the same shape as sendComment, then addresses a Reply to
        // commentId and to replyUid.
        String description = null;
        if (mContentEt != null) {
            description = mContentEt.getText().toString().trim();
        }
        if (TextUtils.isEmpty(description)) {
            ConfigCommonUtils.showTipInfo(this, R.string.str_parent_new_content_empty_content);
            return;
        }
        List<ContentData> contentList = new ArrayList<>();
        ContentData content = new ContentData();
        content.setType(0);
        content.setData(description);
        contentList.add(content);
        Gson gson = GsonUtil.createGson();
        if (mAddedFiles != null) {
            for (AutoFixedImgItem item : mAddedFiles) {
                if (item ==null || item.fileData ==null){
                    continue;
                }
                ContentData fileData = new ContentData();
                fileData.setType(1);
                fileData.setData(gson.toJson(item.fileData));
                contentList.add(fileData);
            }
        }
        Reply reply = new Reply();
        reply.setCid(commentId);
        reply.setUid(UserDataMgr.getInstance().getUID());
        reply.setUidTo(replyUid);
        // replyTo is null when no reply id was passed, as with buildIntentToReply2Comment, so the
        // reply targets the comment itself.
        reply.setReplyTo(replyId>0 ? replyId :null);
        reply.setData(gson.toJson(contentList));
        updateBTWaittingDialogTitle(getResources().getString(R.string.waiting));
        showBTWaittingDialog();
        // Besides the reply, the manager receives the idea id, comment id and the treasury-detail
        // flag; the "/idea/reply/add" receiver hides the waiting dialog.
        IDeaMgr.getInstance().requestAddReply(reply,
                ideaAid, commentId, fromTreasuryCommentDetail);
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        // On success, logs analytics with the new comment's track info when present and closes the
        // screen. On failure, a network error code in arg1 is shown directly, otherwise the
        // server's error info is shown, but only while not paused.
        registerMessageReceiver("/idea/comment/add", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                hideBTWaittingDialog();
                if (isMessageOK(msg)) {
                    CommentRes res = (CommentRes)msg.obj;
                    if (res != null && res.getComment() != null) {
                        AliAnalytics.logParentingV3(getPageNameWithId(), "Comment", res.getComment().getLogTrackInfo());
                    }
                    finish();
                } else {
                    if (!paused) {
                        if(DWNetWorkUtils.isNetworkError(msg.arg1)){
                            ConfigCommonUtils.showError(AddCommentActivity.this, msg.arg1);
                        }else {
                            ConfigCommonUtils.showError(AddCommentActivity.this, getErrorInfo(msg));
                        }

                    }
                }
            }
        });

        // Same handling for replies; the track info comes from the ReplyListRes itself rather than
        // from a nested object.
        registerMessageReceiver("/idea/reply/add", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                hideBTWaittingDialog();
                if (isMessageOK(msg)) {
                    ReplyListRes res = (ReplyListRes) msg.obj;
                    if (res != null) {
                        AliAnalytics.logParentingV3(getPageNameWithId(), "Reply", res.getLogTrackInfo());
                    }
                    finish();
                } else {
                    if (!paused) {
                        if(DWNetWorkUtils.isNetworkError(msg.arg1)){
                            ConfigCommonUtils.showError(AddCommentActivity.this, msg.arg1);
                        }else {
                            ConfigCommonUtils.showError(AddCommentActivity.this, getErrorInfo(msg));
                        }

                    }
                }
            }
        });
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
     * Records that a back key-down reached this activity, so onKeyUp only reacts to a press that
     * started here.
     */
    private boolean backKeyPressed = false;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            backKeyPressed = true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Consumes the back key-up so the default back handling does not run; handleBack decides
        // whether to confirm or finish.
        if (keyCode == KeyEvent.KEYCODE_BACK && backKeyPressed) {
            backKeyPressed = false;
            handleBack();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public String getPageName() {
        return "Idea_Answer_Add_Comment";
    }

    @Override
    public void onAdd() {
        showPhotoSelectionDlg();
    }

    @Override
    public boolean onAddTouch() {
        // Returning false leaves the add-cell touch to the thumb view's default handling.
        return false;
    }

    protected void showPhotoSelectionDlg() {
        // The cloud-album option appears only when a last-viewed baby id is non-zero; types and
        // labels are kept in parallel arrays, so index i of each describes the same row.
        final long babyId = getLastViewBabyId();
        String[] mTypeValue = new String[babyId != 0 ? 3 : 2];
        int[] mTypes;
        if (mTypeValue.length == 3) {
            mTypes = new int[]{IListDialogConst.S_TYPE_TAKE_PHOTO, IListDialogConst.S_TYPE_ClOUD_ALBUM, IListDialogConst.S_TYPE_LOCAL_ALBUM};
            mTypeValue[2] = getString(R.string.str_babyinfo_dialog_choose);
            mTypeValue[1] = getString(R.string.album_for_baby);
            mTypeValue[0] = getString(R.string.str_babyinfo_dialog_take);
        } else {
            mTypes = new int[]{IListDialogConst.S_TYPE_TAKE_PHOTO, IListDialogConst.S_TYPE_LOCAL_ALBUM};
            mTypeValue[1] = getString(R.string.str_babyinfo_dialog_choose);
            mTypeValue[0] = getString(R.string.str_babyinfo_dialog_take);
        }

        ListDialogConfig dlgConf = new ListDialogConfig.Builder()
                .withTitle(getString(R.string.str_operation))
                .withTypes(mTypes)
                .withValues(mTypeValue)
                .withCanCancel(true)
                .build();
        DWDialog.showListDialogV2(this, dlgConf, new DWDialog.OnDlgListItemClickListenerV2() {

            @Override
            public void onListItemClickWithType(int type) {
                switch (type) {
                    case IListDialogConst.S_TYPE_TAKE_PHOTO: {
                        // Camera path: stops with a prompt when storage is low, otherwise opens
                        // the media picker with the camera launched for a single photo; result
                        // code 201 goes to mediaResultHandler.
                        if (DWUtils.isLowSDAvailableStore()) {
                            ConfigUtils.showLowSDStorePrompt(AddCommentActivity.this);
                            return;
                        }
                        try {
                            Intent intent = QbbRouter.with(AddCommentActivity.this)
                                    .build("qbb6url://app/media/pick").forIntent();
                            intent.putExtra("to_video_editor", false);
                            intent.putExtra("multi_sel", false);
                            intent.putExtra("max_photos", 1);
                            intent.putExtra("bid", 0);
                            intent.putExtra("upload_flag", false);
                            intent.putExtra("to_sticker_editor", false);
                            intent.putExtra("can_change_type", false);
                            intent.putExtra("launch_camera", true);
                            intent.putExtra("extra_single_preview", true);
                            startActivityForResult(intent, 201);
                        } catch (ActivityNotFoundException e) {
                            DWCommonUtils.showTipInfo(AddCommentActivity.this, getString(R.string.no_app));
                        }
                    }
                    break;
                    // Local album path: same storage check, single selection of one photo, and the
                    // same request code 201 as the camera.
                    case IListDialogConst.S_TYPE_LOCAL_ALBUM: {
                        if (DWUtils.isLowSDAvailableStore()) {
                            ConfigUtils.showLowSDStorePrompt(AddCommentActivity.this);
                            return;
                        }
                        try {
                            Intent intent = QbbRouter.with(AddCommentActivity.this)
                                    .build("qbb6url://app/media/pick").forIntent();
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
                            startActivityForResult(intent, 201);
                        } catch (ActivityNotFoundException e) {
                            DWCommonUtils.showTipInfo(AddCommentActivity.this, getString(R.string.no_app));
                        }
                    }
                    break;
                    case IListDialogConst.S_TYPE_ClOUD_ALBUM: {
                        QbbRouter.with().build("qbb6url://event/provider").forProvider()
                                .callMethod(null, "initEventTopic", Void.class);
                        // Asks the cloud album for the remaining slots, maxPhotoCount -
                        // mPhotoCount, e.g. 1 - 0 = 1 in comment mode; the result arrives under
                        // SELECT_PHOTO_FROM_CLOUD_ALBUM.
                        MediaPickerHandler.selectPhotoFromCloudAlbum(AddCommentActivity.this, babyId,maxPhotoCount- mPhotoCount, 1, DWCommonUtils.SELECT_PHOTO_FROM_CLOUD_ALBUM);
                    }
                    break;

                    default:
                        break;
                }
            }
        });
    }

    private long getLastViewBabyId() {
        return BabyDataUtils.getLastViewBabyRightAll();
    }

    protected void updateFixedThumbView() {
        // Does nothing before initViews has found photoZone.
        if (photoZone == null) {
            return;
        }
        // When mAddedFiles is null, mPhotoCount keeps its previous value while photoZone receives
        // null.
        if (mAddedFiles != null) {
            mPhotoCount = mAddedFiles.size();
        }

        photoZone.setItems(mAddedFiles);

        photoZone.setVisibility(mPhotoCount > 0 ? View.VISIBLE : View.GONE);
    }

    private void handleBack() {
        // The dialog decision comes before the keyboard is hidden; the keyboard is hidden in both
        // branches.
        confirmExit();
        hideSoftKeyBoard(mContentEt);
    }

    private void confirmExit() {
        // Uses untrimmed text, so even whitespace-only input triggers the discard confirmation.
        String content = null;
        if (mContentEt != null) {
            content = mContentEt.getText().toString();
        }
        int strId = R.string.str_community_new_content_back;
        // With no text and no photos the screen closes at once; otherwise OK finishes and Cancel
        // keeps the draft.
        if (TextUtils.isEmpty(content)
                && (mAddedFiles == null || mAddedFiles.isEmpty())) {
            finish();
            return;
        }
        DWDialog.showCommonDialog(this,
                R.string.str_prompt, strId,
                R.layout.bt_custom_hdialog,
                true,
                R.string.str_ok, R.string.str_cancel,
                new DWDialog.OnDlgClickListener() {

                    @Override
                    public void onPositiveClick() {
                        finish();
                    }

                    @Override
                    public void onNegativeClick() {
                    }
                });
    }

    @Override
    public void onThumbClick(int index) {
        // Opens the large-view-with-delete screen for all attached photos, starting at the tapped
        // index; its result is handled by handleLargeViewResult.
        if (mAddedFiles == null || mAddedFiles.size() <= 0) {
            return;
        }
        try {
            Intent intent = QbbRouter.with(this).build("qbb6url://app/largeView/delete").forIntent();
            if (intent == null) {
                return;
            }
            ArrayList<LargeViewParam> list = new ArrayList<>();
            for (AutoFixedImgItem item : mAddedFiles) {
                LargeViewParam param = new LargeViewParam();
                param.filePath = item.path;
                param.fileUri = item.fileUri;
                if (item.fileData != null) {
                    param.gsonData = GsonUtil.createGson().toJson(item.fileData);
                }
                param.mineType = 0;
                list.add(param);
            }
            LargeViewParams params = new LargeViewParams(list);
            intent.putExtra("extra_large_view_params", params);
            intent.putExtra("view_local_file", true);
            intent.putExtra("position", index);
            intent.putExtra("from_edit", false);
            intent.putExtra("edit_show", true);
            startActivityForResult(intent, DWCommonUtils.REQUEST_CODE_LARGE_VIEW);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the photo list and unhooks the helper and picker listeners, so late callbacks do
        // not reach this destroyed activity.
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

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Non-OK results are ignored unless AlbumPickerHandler recognises them as album photos.
        if (resultCode != Activity.RESULT_OK) {
            if (AlbumPickerHandler.isAlbumPhotos(resultCode, requestCode)) {
                if (albumPickerHandler != null) {
                    albumPickerHandler.handlePhotos(resultCode, requestCode, data);
                }
            }
            return;
        }
        if (requestCode == DWCommonUtils.REQUEST_CODE_LARGE_VIEW) {
            handleLargeViewResult(data);
        } else if (requestCode == ConfigCommonUtils.REQUEST_CODE_TO_NAME_FIXED) {
            int from = -1;
            if (data != null) {
                from = data.getIntExtra("from_community_fix_action", -1);
            }
            // Resumes a reply that was blocked by the user-name check in the right-item click
            // handler.
            if (from == 2) {
                sendReply();
            }
        } else if (requestCode == 201) {
            if (mediaResultHandler != null) {
                mediaResultHandler.handleMediaResult(resultCode);
            }
        } else if (requestCode == DWCommonUtils.SELECT_PHOTO_FROM_CLOUD_ALBUM) {
            if (albumPickerHandler != null) {
                albumPickerHandler.handleCloudPhotos(resultCode, requestCode, data);
            }
        }
    }

    /**
     * The returned params describe the photos left after viewing. An empty or missing list means
     * all were deleted, so mAddedFiles is cleared. In comment mode, the list is replaced with the
     * first remaining item.
     */
    private void handleLargeViewResult(Intent data) {
        boolean isEdited = false;
        String oldPath = null;
        if (data != null) {
            isEdited = data.getBooleanExtra("is_edited", false);
            LargeViewParams params = data.getParcelableExtra("extra_large_view_params");
            if (params != null && params.size() > 0) {
                if (params.get(0) != null) {
                    oldPath = params.get(0).filePath;
                }
                if (fromComment) {
                    updateCommentFile(params);
                }
            } else {
                if (mAddedFiles != null) {
                    mAddedFiles.clear();
                }
            }
        }
        // An edited photo in comment mode is uploaded again from oldPath and the list is cleared.
        // Thumbnails refresh in onUploadFinished, or immediately when oldPath is empty because
        // uploadPhoto starts nothing then.
        if (fromComment && isEdited) {//如果是编辑过，则需要上传编辑过的图片
            uploadPhoto(oldPath, null);
            if (mAddedFiles != null) mAddedFiles.clear();
            if (TextUtils.isEmpty(oldPath)) {
                updateFixedThumbView();
            }
        } else {
            updateFixedThumbView();
        }
    }

    /**
     * Keeps only the first returned param, rebuilding its item from path, URI, size and the
     * FileData parsed from gsonData, and replaces the whole list with it.
     */
    protected void updateCommentFile(LargeViewParams params) {
        if (params != null && params.size() > 0) {
            LargeViewParam param = params.get(0);
            if (param != null) {
                AutoFixedImgItem item = new AutoFixedImgItem();
                item.path = param.filePath;
                item.fileUri = param.fileUri;
                item.width = param.width;
                item.height = param.height;
                item.fileData = FileDataUtils.createFileData(param.gsonData);
                if (mAddedFiles == null) {
                    mAddedFiles = new ArrayList<>();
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
     * Each cloud entry is a FileData JSON string. Entries that fail to parse or have no fitted
     * URLs are skipped, and thumbnails refresh once after the loop; a null or empty list changes
     * nothing.
     */
    private void addCloudPhotos(List<String> list) {
        if (list != null && list.size() > 0) {
            if (mAddedFiles == null) {
                mAddedFiles = new ArrayList<>();
            }
            AutoFixedImgItem item;
            FileData fd;
            for (String gson : list) {
                try {
                    fd = FileDataUtils.createFileData(gson);
                    if (fd == null) continue;
                    String[] paths = DWImageUrlUtil.getFitinImageUrl(fd, mItemWidth, mItemHeight, true);
                    if (paths == null) continue;
                    item = new AutoFixedImgItem();
                    item.fileData = fd;
                    // Uses paths[1] when that file exists locally, otherwise falls back to
                    // paths[4].
                    if (FileUtils.isFileExist(paths[1])) {
                        item.path = paths[1];
                    }else {
                        item.path = paths[4];
                    }
                    mAddedFiles.add(item);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            updateFixedThumbView();
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                // A press on the text field tells the key bar to bring up the soft keyboard.
                if (v.equals(mContentEt)) {
                    emojiKeyBar.onTouchShowSoft();
                }
                break;
            }
            case MotionEvent.ACTION_MOVE:
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP: {
                break;
            }
        }
        // Returning false lets the EditText still handle the touch itself, such as cursor
        // placement.
        return false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                // A press outside the comment bar, expression panel, photo zone and title bar also
                // calls onTouchShowSoft; the event is then dispatched normally either way.
                if ((!DWViewUtils.isTouchInView(event,emojiKeyBar.getCommentBar()))&&
                        (!DWViewUtils.isTouchInView(event,emojiKeyBar.getExpression()))&&
                        (!DWViewUtils.isTouchInView(event,photoZone))&&
                        (!DWViewUtils.isTouchInView(event,titleBar))) {
                    emojiKeyBar.onTouchShowSoft();
                }
                break;
            }
        }
        return super.dispatchTouchEvent(event);
    }

    private void uploadPhoto(String path, final Uri uri) {
        // An empty path starts no upload and leaves mUploadImgId unchanged.
        if (!TextUtils.isEmpty(path)) {
            mUploadImgId = IDeaMgr.getInstance().uploadImg(path, new FileUploadListener() {
                @Override
                public void onFileUpload(final int result, final int fileId, 
                        final String localId, final FileData fileData) {
                    // The upload callback is handed to the UI thread because onUploadFinished
                    // changes views and mAddedFiles.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            onUploadFinished(result, fileId, localId, uri, fileData);
                        }
                    });
                }
            });
            setUploadPromptVisible(true);
        }
    }

    private void onUploadFinished(int result, int fileId, String localId, Uri uri, FileData fileData) {
        setUploadPromptVisible(false);
        // Drops results for an upload that is no longer the pending one, e.g. a result for id 5
        // after id 7 was started, and any result while none is pending.
        if (fileId != mUploadImgId || mUploadImgId == 0) {
            return;
        }
        mUploadImgId = 0;
        // On success, the uploaded file is appended with the local id as its path, so it is sent
        // as a type 1 part later.
        if (ErrorCode.isOK(result)) {
            if (mAddedFiles == null) mAddedFiles = new ArrayList<>();
            AutoFixedImgItem i = new AutoFixedImgItem();
            i.path = localId;
            if (uri != null) {
                i.fileUri = uri.toString();
            }
            i.fileData = fileData;
            mAddedFiles.add(i);
            updateFixedThumbView();
        } else {
            // On failure, thumbnails still refresh, and the failure tip appears only while
            // resumed.
            updateFixedThumbView();
            if (!paused) {
                ConfigCommonUtils.showTipInfo(this, R.string.str_forum_post_uploading_falied);
            }
        }
    }

    protected void setUploadPromptVisible(boolean toVisible) {
        if (mUploadPrompt != null) {
            // Fades in only from INVISIBLE or GONE, and fades out only from VISIBLE, so repeated
            // calls do not restart the animation.
            if (toVisible) {
                if ((mUploadPrompt.getVisibility() == View.INVISIBLE || mUploadPrompt.getVisibility() == View.GONE)) {
                    mUploadPrompt.setVisibility(View.VISIBLE);
                    final Animation animation = AnimationUtils.loadAnimation(this, android.R.anim.fade_in);
                    mUploadPrompt.startAnimation(animation);
                }
                return;
            }
            if (mUploadPrompt.getVisibility() == View.VISIBLE) {
                mUploadPrompt.setVisibility(View.INVISIBLE);
                final Animation animation = AnimationUtils.loadAnimation(this, android.R.anim.fade_out);
                mUploadPrompt.startAnimation(animation);
            }
        }
    }

    protected void showSoftKeyBoard(EditText et) {
        KeyBoardUtils.showSoftKeyBoard(et);
    }

    protected void hideSoftKeyBoard(EditText et) {
        KeyBoardUtils.hideSoftKeyBoard(this, et);
    }

    /**
     * Video callbacks from the picker interfaces are left empty.
     */
    @Override
    public void onVideoClip(int i, int i1, int i2, int i3, int i4, int i5, int i6, int i7) {

    }

    @Override
    public void onVideoClipDelete() {

    }

    /**
     * Comment mode on an idea with a question id, which sendComment includes because it is
     * positive.
     */
    public static Intent buildIntentToComment(Context context,long questionId,long topicId) {
        Intent intent = new Intent(context, AddCommentActivity.class);
        intent.putExtra("idea_from_comment", true);
        intent.putExtra("idea_aid", topicId);
        intent.putExtra(EXTRA_IDEA_QID, questionId);
        return intent;
    }

    /**
     * Comment mode without a question id; ideaQid stays 0, so no qid is set on the comment.
     */
    public static Intent buildIntentToComment(Context context,long topicId ) {
        Intent intent = new Intent(context, AddCommentActivity.class);
        intent.putExtra("idea_from_comment", true);
        intent.putExtra("idea_aid", topicId);
        return intent;
    }

    /**
     * Reply mode aimed at a comment: no reply id is put, so onCreate reads 0 and replyTo is sent
     * as null.
     */
    public static Intent buildIntentToReply2Comment(Context context, long topicId, long commentId,
                                                    String replayTip,long replayUid ){
        Intent intent = new Intent(context, AddCommentActivity.class);
        intent.putExtra("community_reply_tip", replayTip);
        intent.putExtra("uid", replayUid);
        intent.putExtra("idea_from_comment", false);
        intent.putExtra("idea_aid", topicId);
        intent.putExtra("from_treasury_comment_detail", false);
        intent.putExtra("community_comment_id", commentId);
        return intent;
    }

    /**
     * Reply mode aimed at another reply; idea_from_comment is not put, so onCreate's default of
     * false selects reply mode.
     */
    public static Intent buildIntentToReply2Reply(Context context, long topicId, long commentId,
                                                    long replayId, long replayUid,String replyTip ){
        Intent intent = new Intent(context, AddCommentActivity.class);
        intent.putExtra("idea_aid", topicId);
        intent.putExtra("community_reply_tip", replyTip);
        intent.putExtra("from_treasury_comment_detail", false);
        intent.putExtra("community_comment_id", commentId);
        intent.putExtra("community_from_comment", false);
        intent.putExtra("community_reply_id", replayId);
        intent.putExtra("uid", replayUid);
        return intent;
    }

    @Override
    public void onSelectedCloudVideo(String url) {

    }

    @Override
    public void onSelectedCloudPhotos(ArrayList<String> urls) {
        // Cloud-album picks arrive here as FileData JSON strings.
        addCloudPhotos(urls);
    }

    @Override
    public void onSelectedAlbumPhotos(PickerParams pickerParams) {
        onMediaParamsSelected(pickerParams);
    }

    @Override
    public void onMediaParamsSelected(PickerParams pickerParams) {
        // Returns without uploading when the params are empty, the media type is not 1, or no
        // media list is present.
        if (pickerParams == null || pickerParams.size() <= 0) {
            return;
        }
        if (pickerParams.getMediaType() != 1) {
            return;
        }
        if (pickerParams.getMediaParams() == null) {
            return;
        }
        // Only the first selected photo is uploaded, matching the single-photo pickers.
        MediaParam param = pickerParams.getMediaParams().get(0);
        uploadPhoto(param.getFilePath(), param.getFileUri());
    }
}
