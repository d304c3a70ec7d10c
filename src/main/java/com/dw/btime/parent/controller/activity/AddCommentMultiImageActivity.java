/*
 * Lets the user write a comment for a parenting task, made of text plus either up to nine photos
 * or one video, and queues it for upload. Picker screens, the cloud album and a local video-edit
 * broadcast feed results back through onActivityResult and the listener callbacks. These fill
 * photoItems or the video fields, and updateFixedThumbView then redraws either the photo grid or
 * the video zone. When launched for an edited video that still has pending produce data, a
 * VideoEditEngine renders it into a hidden 1x1 TextureView while produceState tracks producing,
 * paused, failed and finished runs. submitComment packs the text and media into ContentData
 * entries, hands them to ParentAstMgr and closes the screen.
 */
package com.dw.btime.parent.controller.activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dw.ad.utils.AdUtils;
import com.dw.baby.utils.BabyDataUtils;
import com.dw.babystory.TMusicInfo;
import com.dw.btime.base_library.base.life.LifeApplication;
import com.dw.btime.base_library.config.LocalFileData;
import com.dw.btime.base_library.dialog.DWDialog;
import com.dw.btime.base_library.dialog.IListDialogConst;
import com.dw.btime.base_library.dialog.ListDialogConfig;
import com.dw.btime.base_library.helper.SmileyParser;
import com.dw.btime.base_library.mgr.DWBroadcastMgr;
import com.dw.btime.base_library.utils.BTScreenUtils;
import com.dw.btime.base_library.utils.DWCommonUtils;
import com.dw.btime.base_library.utils.DWNetWorkUtils;
import com.dw.btime.base_library.utils.DWUtils;
import com.dw.btime.base_library.utils.DWViewUtils;
import com.dw.btime.base_library.utils.FileUtils;
import com.dw.btime.base_library.utils.GsonUtil;
import com.dw.btime.base_library.view.MonitorEditText;
import com.dw.btime.base_library.view.TitleBarV1;
import com.dw.btime.base_library.view.text.MonitorTextView;
import com.dw.btime.bridge.view.CommunityFixedThumbView;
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
import com.dw.btime.dto.news.LibraryCommentRes;
import com.dw.btime.dto.news.LibraryReplyListRes;
import com.dw.btime.dto.parenting.PtInteractionTaskComment;
import com.dw.btime.idea.view.PhotoShopTipPop;
import com.dw.btime.mediapicker.AlbumPickerHandler;
import com.dw.btime.mediapicker.IMediaConfig;
import com.dw.btime.mediapicker.LargeViewParam;
import com.dw.btime.mediapicker.LargeViewParams;
import com.dw.btime.mediapicker.MediaParam;
import com.dw.btime.mediapicker.MediaPickerHandler;
import com.dw.btime.mediapicker.MediaResultHandler;
import com.dw.btime.mediapicker.OnAlbumSelectedListener;
import com.dw.btime.mediapicker.OnMediaParamsSelectedListener;
import com.dw.btime.mediapicker.PickerParams;
import com.dw.btime.module.qbb_fun.farm.FarmMgr;
import com.dw.btime.module.qbb_fun.imageloader.DWImageUrlUtil;
import com.dw.btime.module.qbb_fun.imageloader.ImageLoaderUtil;
import com.dw.btime.module.qbb_fun.utils.DWBitmapUtils;
import com.dw.btime.module.qbb_fun.utils.FileDataUtils;
import com.dw.btime.parent.R;
import com.dw.btime.parent.controller.dialog.ParentDialog;
import com.dw.btime.parent.mgr.ParentAstMgr;
import com.dw.btime.parent.utils.ImageUrlUtil;
import com.dw.core.imageloader.request.RequestManager;
import com.dw.core.imageloader.request.target.SimpleITarget;
import com.dw.core.utils.ArrayUtils;
import com.dw.core.utils.BTMessageLooper;
import com.dw.core.utils.KeyBoardUtils;
import com.dw.core.utils.NetWorkUtils;
import com.dw.ffwrapper.TMediaInfo;
import com.dw.router.QbbRouter;
import com.dw.uc.mgr.UserDataMgr;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dranoria.videoedit.OnVideoEditDoneListener;
import com.dranoria.videoedit.ProduceData;
import com.dranoria.videoedit.VideoEditEngine;
import com.dranoria.videoedit.VideoEditMgr;
import com.dranoria.videoedit.VideoEditReceiver;
import com.dranoria.videoedit.VideoParam;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Acts as its own touch listener for the text box, thumb-click listener for the photo grid, and
 * receiver of album and media-picker results, so every media source ends in this instance's
 * fields.
 */
public class AddCommentMultiImageActivity extends BaseActivity implements View.OnTouchListener, AutoFixedThumbBaseView.OnThumbClickListener, OnAlbumSelectedListener, OnMediaParamsSelectedListener {


    /**
     * Cap on photos per comment. Pickers are asked only for the free slots, MAX_PHOTO_COUNT -
     * photoCount, so with 4 photos already chosen a picker allows 5 more.
     */
    protected int MAX_PHOTO_COUNT = 9;
    /**
     * Character limit enforced by the text watcher in initViews and shown in the key bar counter
     * as "length/1000".
     */
    protected int MAX_CONTENT_COUNT = 1000;

    private CommonEmojiKeyBar emojiKeyBar;

    private CommunityFixedThumbView photoZone;

    private TitleBarV1 titleBar;

    private PhotoShopTipPop tipPop;

    private MonitorEditText contentEt;
    private Button publishButton;

    private boolean isPaused;
    private boolean keyBackPressed = false;

    private SoftKeyInputHelper softKeyHelper;
    private long lastTouchTime;

    /**
     * Applied per local photo in submitComment. The key bar button flips it, but
     * updateFixedThumbView sets it again on every refresh, so a refresh with eligible photos turns
     * it back on.
     */
    private boolean watermarkOn = false;
    private MediaResultHandler mediaResultHandler;
    private AlbumPickerHandler albumPickerHandler;
    private String content;
    /**
     * Null until the first selection. photoCount mirrors its size, but only updateFixedThumbView
     * refreshes that count, and only in photo mode.
     */
    private List<AutoFixedImgItem> photoItems;
    private int photoCount;
    private String parentCommentHint;
    private int photoWidth;
    private int photoHeight;
    private String taskId;
    private long bid;
    /**
     * When true, onCreate opens the gallery at once, and cancelling that pick (request 201)
     * finishes the screen. It is cleared when a 201 result arrives or an edited video comes back.
     */
    private boolean firstImage;

    private SmileyParser smileyParser;
    //视频相关
    private boolean onlySupportVideo = false;
    private int videoMode;
    private Uri videoUri;
    private int videoWidth = 0;
    private int videoHeight = 0;
    private int videoStartPos;
    private int videoEndPos;
    private long videoDuration;
    private boolean hasVideoSource;  //从pick选择的视频，固定一个videoPath，videoUri
    private String videoPath;
    /**
     * -1 is the untrimmed marker set by parseVideoIntent and setVideoFromPath. Deleting the video
     * resets both to 0 instead, and submitComment copies whatever values are held.
     */
    private int trimLeft = -1;
    private int trimRight = -1;
    private int trimScroll;
    private RelativeLayout rootLayout;
    protected View mVideoZone;
    private ProgressBar produceBar;
    private View produceMask;
    private View producingView;
    private TextView producingTv;
    private View produceFailView;
    private TextureView textureView;
    private SurfaceTexture surfaceTexture;
    private View videoFlag;

    /**
     * Highest percentage shown so far; setProduceProgress never displays less than this unless it
     * is first reset to 0.
     */
    private int lastProgress;
    /**
     * Time of the last retry tap, from SystemClock.elapsedRealtime. It is set to -1 when a
     * production run reaches its final state.
     */
    private long retryClickTime;

    private VideoEditEngine videoEditEngine;
    private VideoEditReceiver videoEditReceiver;


    /**
     * Starts at 0, which matches none of the constants below. It moves to PRODUCING when a surface
     * is ready, to STOP on pause or on an edit-done broadcast, and to SUCCESS or FAIL when the
     * engine reports its final state.
     */
    private int produceState;
    private static final int STATE_PRODUCING = 1;  //正在制作视频
    private static final int STATE_PRODUCE_SUCCESS = 2;
    private static final int STATE_PRODUCE_STOP = 4; //制作暂停
    private static final int STATE_PRODUCE_FAIL = 3;

    private int videoThumbWidth;
    private int videoThumbHeight;
    /**
     * Thumbnail frame position from the video editor, in the same unit as videoDuration. 0 means
     * none; it is cleared when the video is deleted.
     */
    private int videoThumbPos;
    protected ImageView mVideoThumb;

    /**
     * Builds the launch intent whose extras onCreate reads back. A blank task id or a zero bid is
     * ignored there, so the field defaults stay in place.
     */
    public static Intent open(Context context, String hint, String taskId, boolean firstImage, long bid) {
        Intent intent = new Intent(context, AddCommentMultiImageActivity.class);
        intent.putExtra("key_parent_comment_hint", hint);
        intent.putExtra("key_parent_task_id", taskId);
        intent.putExtra("key_first_image", firstImage);
        intent.putExtra("bid", bid);
        return intent;
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Intent startIntent = getIntent();
        if (startIntent != null) {
            startIntent.putExtras(intent);
            setIntent(startIntent);
        } else {
            setIntent(intent);
        }
        boolean updateThumb = parseVideoIntent(getIntent());
        if (updateThumb) {
            updateFixedThumbView();
        }
        if (videoEditEngine == null) {
            initVideoEdit();
        } else {
            lastProgress = 0;
            if (VideoEditMgr.getProduceData() == null) {
                DWViewUtils.setViewVisible(videoFlag);
                DWViewUtils.setViewGone(produceMask);
                DWViewUtils.setViewGone(producingView);
                DWViewUtils.setViewGone(produceFailView);
            } else {
                DWViewUtils.setViewGone(videoFlag);
                DWViewUtils.setViewVisible(produceMask);
                DWViewUtils.setViewVisible(producingView);
                DWViewUtils.setViewGone(produceFailView);
                attachTextureView();
                setProduceProgress(0);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarFlag(0xff0000);
        // Global flag read by the video editing code; releaseVideoEdit clears it when the screen
        // is destroyed.
        VideoEditMgr.videoEditPublishActivityAlive = true;
        videoThumbWidth = getResources().getDimensionPixelSize(R.dimen.community_video_thumb_width);
        videoThumbHeight = getResources().getDimensionPixelSize(R.dimen.community_video_thumb_height);
        boolean updateThumb = false;
        Intent intent = getIntent();
        if (intent != null) {
            parentCommentHint = intent.getStringExtra("key_parent_comment_hint");
            String taskId = intent.getStringExtra("key_parent_task_id");
            if (!TextUtils.isEmpty(taskId)) {
                this.taskId = taskId;
            }
            firstImage = intent.getBooleanExtra("key_first_image", false);
            long bid = intent.getLongExtra("bid", 0);
            if (bid != 0) {
                this.bid = bid;
            }
            // The intent is parsed before setContentView, so updateFixedThumbView would return
            // early here because the views do not exist yet. The thumb refresh is therefore
            // deferred until after initViews.
            updateThumb = parseVideoIntent(intent);
        }
        setContentView(R.layout.parent_task_new_comment);

        initViews();

        contentEt.requestFocus();
        // The handlers turn raw picker results into onMediaParamsSelected and
        // onSelectedCloudPhotos callbacks on this activity; onDestroy detaches both listeners.
        mediaResultHandler = new MediaResultHandler();
        mediaResultHandler.setMediaParamsSelectedListener(this);
        albumPickerHandler = new AlbumPickerHandler();
        albumPickerHandler.setOnAlbumSelectedListener(this);
        softKeyHelper = new SoftKeyInputHelper(this);
        softKeyHelper.attach(false, emojiKeyBar);

        // Restores the state that onSaveInstanceState wrote: production state, the first-image
        // flag, the draft text and the photo list as Gson JSON. A list that fails to parse is
        // dropped, and the screen continues with no photos.
        if (savedInstanceState != null) {
            produceState = savedInstanceState.getInt("produceState", 0);
            firstImage = savedInstanceState.getBoolean("key_first_image", false);
            String text = savedInstanceState.getString("key_text");
            if (!TextUtils.isEmpty(text)) {
                contentEt.setText(text);
            }
            String pics = savedInstanceState.getString("key_photo");

            if (!TextUtils.isEmpty(pics)) {
                Gson gson = GsonUtil.createGson();
                List<AutoFixedImgItem> items = null;
                try {
                    items = (List<AutoFixedImgItem>) gson.fromJson(pics,
                            new TypeToken<List<AutoFixedImgItem>>() {
                            }.getType());
                    this.photoItems = items;
                    updateFixedThumbView();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // Hides the character counter in both branches and shows the watermark button only when
        // photos exist. The updateFixedThumbView call below can override this.
        if (photoItems == null || photoItems.isEmpty()) {
            emojiKeyBar.setTvCountVisible(false);
            emojiKeyBar.setWatermarkIvVisible(false);
        } else {
            emojiKeyBar.setTvCountVisible(false);
            emojiKeyBar.setWatermarkIvVisible(true);
        }
        refreshWatermarkIcon();
        if (updateThumb) {
            updateFixedThumbView();
        }

        // The receiver must be registered before the edit screen can finish, and initVideoEdit
        // runs only after the intent has set onlySupportVideo.
        registerVideoEditReceiver();
        initVideoEdit();
        VideoEditReceiver.videoFrom = 2;
        // First-image mode skips the chooser dialog and opens the full gallery picker for the last
        // viewed baby straight away.
        if (firstImage) {
            startGalleryPick(getLastBabyId());
        }
    }

    private void initViews() {
        titleBar = (TitleBarV1) findViewById(R.id.title_bar);
        rootLayout = (RelativeLayout) findViewById(R.id.root);

        produceBar = (ProgressBar) findViewById(R.id.produce_bar);
        producingView = findViewById(R.id.producing_view);
        producingTv = (TextView) findViewById(R.id.producing_tv);

        videoFlag = findViewById(R.id.video_flag);
        produceMask = findViewById(R.id.produce_mask);
        produceFailView = findViewById(R.id.produce_fail_tv);
        // Retry tap: records the tap time so a quick second failure can keep the fail view hidden
        // for a moment. It swaps back to the producing overlay and starts a new run on the current
        // surface.
        produceFailView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                retryClickTime = SystemClock.elapsedRealtime();
                logClick(buildButtonMap("Retry"));
                DWViewUtils.setViewGone(videoFlag);
                DWViewUtils.setViewVisible(produceMask);
                DWViewUtils.setViewVisible(producingView);
                DWViewUtils.setViewGone(produceFailView);
                produceState = STATE_PRODUCING;
                setEngineDataSource();
            }
        });

        mVideoZone = findViewById(R.id.video_zone);
        mVideoThumb = (ImageView) findViewById(R.id.video_thumb);
        mVideoZone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                previewVideo();
            }
        });

        // Publish is blocked while an edited video is still producing or has failed. For a
        // failure, the dialog offers to post without the video.
        Button button = titleBar.addRightButton(R.string.str_parent_new_topic);//发送
        publishButton = button;
        if (button != null) {
            button.setText(R.string.str_parent_new_topic);
            DWViewUtils.setTitleBarRightBg(button);
            button.setOnClickListener(DWViewUtils.createInternalClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    logEvent("Publish", null);
                    if (onlySupportVideo && VideoEditMgr.getProduceData() != null) {
                        if (produceState == STATE_PRODUCING) {
                            showProducingTipDialog();
                            return;
                        } else if (produceState == STATE_PRODUCE_FAIL) {
                            showProduceFailDialog();
                            return;
                        }
                    }
                    submitComment(false);
                }
            }));
        }
        MonitorTextView leftView = titleBar.addLeftText(R.string.str_cancel, 0);
        titleBar.setOnLeftItemClickListener(new TitleBarV1.OnLeftItemClickListener() {
            @Override
            public void onLeftItemClick(View v) {
                tryExit();//返回
            }
        });
        DWViewUtils.setTitleBarLeftBg(leftView);
        emojiKeyBar = (CommonEmojiKeyBar) findViewById(R.id.emoji_key_bar);
        // Adding photos is refused once a video is attached or the cap is reached; otherwise the
        // keyboard is hidden before the source chooser opens.
        emojiKeyBar.setCallback(new CommonEmojiKeyBar.OnCommentBarClickCallback() {
            @Override
            public void onClickAddPhoto() {
                if (isVideoMode()) {
                    ConfigCommonUtils.showTipInfo(AddCommentMultiImageActivity.this, getResources().getString(R.string.str_forum_create_topic_add_tip_3));
                } else if (photoCount < MAX_PHOTO_COUNT) {
                    hideSoftKeyBoard(contentEt);
                    showPhotoSelectionDlg();
                } else {
                    ConfigCommonUtils.showTipInfo(AddCommentMultiImageActivity.this, getResources().getQuantityString(R.plurals.str_forum_create_topic_add_tip_2, MAX_PHOTO_COUNT, MAX_PHOTO_COUNT));
                }
            }

            @Override
            public void onUpdateWatermark() {
                watermarkOn = !watermarkOn;
                refreshWatermarkIcon();
            }
        });
        initSmiley();
        contentEt = (MonitorEditText) findViewById(R.id.content_et);
        emojiKeyBar.bindEt(contentEt, MAX_CONTENT_COUNT);
        emojiKeyBar.setTvCountVisible(false);
        contentEt.setOnTouchListener(this);
        contentEt.setOnFocusChangeListener(focusListener);
        contentEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Over-length text is cut by DWUtils.afterBeyondMaxText, re-rendered with smiley
                // spans and shown with a tip. The setText call fires this watcher again, and when
                // the cut text fits, that second pass updates the counter.
                if (s.length() > MAX_CONTENT_COUNT) {
                    int selectionStart = contentEt.getSelectionStart();
                    String text = s.toString();
                    text = DWUtils.afterBeyondMaxText(selectionStart, MAX_CONTENT_COUNT, text);
                    contentEt.setText(smileyParser.addSmileySpans(AddCommentMultiImageActivity.this, text, false));
                    contentEt.setSelection(text.length());
                    //添加错误提示
                    ConfigCommonUtils.showTipInfo(AddCommentMultiImageActivity.this,
                            R.string.str_comment_text_count_limit);
                } else {
                    int length = s.toString().length();
                    emojiKeyBar.setTvCountText(length + "/" + MAX_CONTENT_COUNT);
                }
            }
        });
        // Initial counter value, before the first text change.
        emojiKeyBar.setTvCountText("0/" + MAX_CONTENT_COUNT);

        TextView tv = (TextView) findViewById(R.id.tv_favorite_state);
        tv.setText(R.string.str_forum_post_uploading);

        // The hint passed by the caller wins; an empty one falls back to the default comment hint.
        if (TextUtils.isEmpty(parentCommentHint)) {
            contentEt.setHint(R.string.str_community_detail_comment_hint);
        } else {
            contentEt.setHint(parentCommentHint);
        }

        emojiKeyBar.setAddPhotoIvVisible(true);
        photoZone = (CommunityFixedThumbView) findViewById(R.id.photo_zone);
        photoZone.setMaxPhotoCount(MAX_PHOTO_COUNT);
        photoZone.setListener(this);
        photoZone.setVisibility(View.GONE);

        // The grid's cell size is kept so onSelectCloudPhotos can request cloud images that fit
        // it.
        int size[] = photoZone.getSize();
        photoWidth = size[0];
        photoHeight = size[1];
    }

    protected void initSmiley() {
        smileyParser = SmileyParser.getInstance();

    }

    /**
     * Builds a PtInteractionTaskComment from the text and media and hands it to ParentAstMgr for
     * upload, then closes with RESULT_OK. withoutVideo leaves out the attached video, for the case
     * where production failed.
     */
    private void submitComment(boolean withoutVideo) {
        if (contentEt != null) {
            // Trimming makes whitespace-only text count as empty, and empty text is rejected even
            // when media is attached.
            content = contentEt.getText().toString().trim();
        }
        if (TextUtils.isEmpty(content)) {
            //错误提示
            ConfigCommonUtils.showTipInfo(this,
                    R.string.str_parent_new_content_empty_content);
            return;
        }
        if (!DWNetWorkUtils.networkIsAvailable(this)) {
            ConfigCommonUtils.showError(this,
                    this.getResources().getString(R.string.err_network));
            return;
        }
        long uid = UserDataMgr.getInstance().getUID();

        PtInteractionTaskComment data = new PtInteractionTaskComment();
        data.setUid(uid);
        // The text always goes first as a type 0 entry; media entries follow in list order.
        List<ContentData> contentDatas = new ArrayList<>();
        ContentData contentData = new ContentData();
        contentData.setType(0);
        contentData.setData(content);
        contentDatas.add(contentData);
        Gson gson = GsonUtil.createGson();
        // Photos take priority: the video branch runs only when the photo list is empty or null.
        if (ArrayUtils.isNotEmpty(photoItems)) {
            for (AutoFixedImgItem photoItem : photoItems) {
                if (photoItem == null) {
                    continue;
                }
                ContentData cd = new ContentData();
                cd.setType(1);
                // Cloud photos send their FileData as JSON when present, or just the URL, marked
                // non-local. Items with neither are skipped.
                if (photoItem.isCloud) {
                    if (photoItem.fileData == null &&
                            TextUtils.isEmpty(photoItem.url)) {
                        continue;
                    }
                    if (photoItem.fileData != null) {
                        cd.setData(gson.toJson(photoItem.fileData));
                        cd.setLocal(0);
                    } else {
                        cd.setData(photoItem.url);
                        cd.setLocal(0);
                    }
                } else {
                    if (TextUtils.isEmpty(photoItem.path)) {
                        continue;
                    }
                    LocalFileData localFileData = new LocalFileData();
                    String type = FileUtils.getFileType(photoItem.path);
                    //work around of only-share image
                    localFileData.setNeedwatermark(!photoItem.isShare && watermarkOn);
                    localFileData.setFileType(FarmMgr.getInstance().getFileTypeByExt(type));
                    localFileData.setSrcFilePath(photoItem.path);
                    localFileData.setFarm("forum");
                    // Width and height are read from the file at submit time rather than taken
                    // from the picker values stored on the item.
                    int[] size = DWBitmapUtils.getImageSize(photoItem.path, true);
                    localFileData.setWidth(size[0]);
                    localFileData.setHeight(size[1]);
                    cd.setData(gson.toJson(localFileData));
                    cd.setLocal(1);
                }
                contentDatas.add(cd);
            }
        } else if (hasVideoSource && !TextUtils.isEmpty(videoPath) && !withoutVideo) {
            ContentData cd = new ContentData();
            cd.setType(2);
            LocalFileData localFileData = new LocalFileData();
            String type = FileUtils.getFileType(videoPath);
            localFileData.setNeedwatermark(false);
            localFileData.setFileType(FarmMgr.getInstance().getFileTypeByExt(type));
            localFileData.setSrcFilePath(videoPath);
            localFileData.setFarm("forum");
            localFileData.setWidth(videoWidth);
            localFileData.setHeight(videoHeight);
            localFileData.setVideoTrimLeft(trimLeft);
            localFileData.setVideoTrimRight(trimRight);
            localFileData.setVideoTrimScroll(trimScroll);
            localFileData.setVideoStartPos(videoStartPos);
            localFileData.setVideoEndPos(videoEndPos);
            // Mode 3 marks a video produced by the edit engine in this screen; mode 2 is used for
            // a picked or already produced file.
            if (onlySupportVideo && VideoEditMgr.getProduceData() != null) {
                localFileData.setVideoMode(3);
            } else {
                localFileData.setVideoMode(2);
            }
            if (videoThumbPos > 0) {
                localFileData.setVideoThumbPos(videoThumbPos);
            }
            cd.setData(gson.toJson(localFileData));
            cd.setLocal(1);
            contentDatas.add(cd);
            // A thumbnail position is sent twice: inside the video's file data and as a separate
            // type 10 entry holding {"videoThumbPos": n}. If serialising that entry fails, only
            // the separate entry is dropped.
            if (videoThumbPos > 0) {
                ContentData contentData1 = new ContentData();
                contentData1.setType(10);
                HashMap<String, Integer> posMap = new HashMap<>();
                posMap.put("videoThumbPos", videoThumbPos);
                try {
                    Gson commonGson = GsonUtil.createGsonWithoutFormat();
                    contentData1.setData(commonGson.toJson(posMap));
                    contentDatas.add(contentData1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        data.setLocal(1);
        data.setContentDatas(contentDatas);
        data.setTaskId(taskId);
        data.setBid(bid);
        ParentAstMgr.getInstance().addParentComment(data);
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        registerMessageReceiver("/library/comment/add", new
                BTMessageLooper.OnMessageListener() {
                    @Override
                    public void onMessage(Message msg) {
                        hideBTWaittingDialog();
                        if (BaseActivity.isMessageOK(msg)) {
                            LibraryCommentRes res = (LibraryCommentRes) msg.obj;
                            if (res != null) {
                                AliAnalytics.logParentingV3(getPageNameWithId(), "Comment", res.getLogTrackInfo());
                            }
                            finish();
                        } else if (!isPaused) {
                            if (DWNetWorkUtils.isNetworkError(msg.arg1)) {
                                ConfigCommonUtils.showError(AddCommentMultiImageActivity.this, msg.arg1);
                            } else {
                                ConfigCommonUtils.showError(AddCommentMultiImageActivity.this,
                                        BaseActivity.getErrorInfo(msg));
                            }
                        }
                    }
                });
        registerMessageReceiver("/library/reply/add", new
                BTMessageLooper.OnMessageListener() {
                    @Override
                    public void onMessage(Message msg) {
                        hideBTWaittingDialog();
                        if (BaseActivity.isMessageOK(msg)) {
                            LibraryReplyListRes res = (LibraryReplyListRes) msg.obj;
                            if (res != null) {
                                AliAnalytics.logParentingV3(getPageNameWithId(), "Reply", res.getLogTrackInfo());
                            }
                            finish();
                        } else if (!isPaused) {
                            if (DWNetWorkUtils.isNetworkError(msg.arg1)) {
                                ConfigCommonUtils.showError(AddCommentMultiImageActivity.this, msg.arg1);
                            } else {
                                ConfigCommonUtils.showError(AddCommentMultiImageActivity.this,
                                        BaseActivity.getErrorInfo(msg));
                            }
                        }
                    }
                });
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (photoItems != null) {
            Gson gson = GsonUtil.createGson();
            String pics = gson.toJson(photoItems);
            outState.putString("key_photo", pics);
        }
        if (contentEt != null) {
            outState.putString("key_text", contentEt.getText().toString());
        }
        outState.putBoolean("key_first_image", firstImage);
        outState.putInt("produceState", produceState);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onResume() {
        AdUtils.setNeedAdScreenLaunch(false);
        super.onResume();
        isPaused = false;
        resumeVideoEdit();
    }

    @Override
    public void onPause() {
        super.onPause();
        isPaused = true;
        detachTextureView();
        pauseVideoEdit();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            keyBackPressed = true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && keyBackPressed) {
            keyBackPressed = false;
            tryExit();
            return true;
        } else {
            return super.onKeyUp(keyCode, event);
        }
    }

    @Override
    public void onAdd() {
        showPhotoSelectionDlg();
    }


    /**
     * Offers camera and local gallery, and also the cloud album when a baby id is known. In
     * video-only mode each source is limited to picking one video. Otherwise photo pickers get
     * only the free slots and may switch to video only while no photos are chosen.
     */
    protected void showPhotoSelectionDlg() {
        final long bid = getLastBabyId();
        int size;
        final String[] labels;
        final int[] types;
        if (bid != 0) {
            size = 3;
        } else {
            size = 2;
        }
        labels = new String[size];
        types = new int[size];
        // 513: take from camera, 515: choose from cloud album, 514: choose from local gallery
        if (size == 3) {
            labels[2] = getString(R.string.str_babyinfo_dialog_choose);
            labels[1] = getString(R.string.album_for_baby);
            labels[0] = getString(R.string.str_babyinfo_dialog_take);
            types[0] = IListDialogConst.S_TYPE_TAKE_PHOTO;
            types[1] = IListDialogConst.S_TYPE_ClOUD_ALBUM;
            types[2] = IListDialogConst.S_TYPE_LOCAL_ALBUM;
        } else {
            labels[1] = getString(R.string.str_babyinfo_dialog_choose);
            labels[0] = getString(R.string.str_babyinfo_dialog_take);
            types[0] = IListDialogConst.S_TYPE_TAKE_PHOTO;
            types[1] = IListDialogConst.S_TYPE_LOCAL_ALBUM;
        }
        DWDialog.showListDialogV2(this, new ListDialogConfig.Builder()
                .withTitle(getString(R.string.str_operation))
                .withCanCancel(true)
                .withTypes(types)
                .withValues(labels).build(), new DWDialog.OnDlgListItemClickListenerV2() {
            @Override
            public void onListItemClickWithType(int type) {
                if (type == IListDialogConst.S_TYPE_TAKE_PHOTO) {
                    // Switching between photo and video is allowed only while nothing is picked
                    // yet.
                    boolean canChangeType = photoCount <=0;
                    if (onlySupportVideo) {
                        try {
                            Intent intent = QbbRouter.with(AddCommentMultiImageActivity.this)
                                    .build("qbb6url://app/media/pick").forIntent();
                            intent.putExtra("select_mode", 2);
                            intent.putExtra("to_video_editor", true);
                            intent.putExtra("upload_flag", false);
                            intent.putExtra("can_change_type", false);
                            intent.putExtra("launch_camera", true);
                            startActivityForResult(intent, 201);
                        } catch (ActivityNotFoundException e) {
                            ConfigCommonUtils.showTipInfo(AddCommentMultiImageActivity.this, getString(R.string
                                    .no_app));
                        }
                    } else {
                        if (DWUtils.isLowSDAvailableStore()) {
                            ConfigUtils.showLowSDStorePrompt(AddCommentMultiImageActivity.this);
                            return;
                        }
                        try {
                            Intent intent = QbbRouter.with(AddCommentMultiImageActivity.this)
                                    .build("qbb6url://app/media/pick").forIntent();
                            intent.putExtra("to_video_editor", true);
                            intent.putExtra("multi_sel", true);
                            intent.putExtra("max_photos", MAX_PHOTO_COUNT - photoCount);
                            intent.putExtra("bid", 0);
                            intent.putExtra("upload_flag", false);
                            intent.putExtra("can_change_type", canChangeType);
                            intent.putExtra("launch_camera", true);
                            intent.putExtra("extra_single_preview", true);
                            startActivityForResult(intent, 201);
                            IMediaConfig.cameraFrom = 4;
                        } catch (ActivityNotFoundException e) {
                            ConfigCommonUtils.showTipInfo(AddCommentMultiImageActivity.this, getString(R.string
                                    .no_app));
                        }
                    }
                } else if (type == IListDialogConst.S_TYPE_ClOUD_ALBUM) {
                    // The cloud album gets a different photo type value when nothing is picked
                    // yet; both values are passed through unchanged.
                    int photoType = 1;
                    if (photoCount < 1) {
                        photoType = 7;
                    }
                    if (onlySupportVideo) {
                        MediaPickerHandler.selectVideoFromCloudAlbum(AddCommentMultiImageActivity.this, bid, MAX_PHOTO_COUNT, 1, 208);
                    } else {
                        QbbRouter.with().build("qbb6url://event/provider").forProvider()
                                .callMethod(null, "initEventTopic", Void.class);
                        if (MediaPickerHandler.selectPhotoFromCloudAlbum(AddCommentMultiImageActivity.this, bid,
                                MAX_PHOTO_COUNT - photoCount, 1, false, photoType, DWCommonUtils.SELECT_PHOTO_FROM_CLOUD_ALBUM)) {
                            IMediaConfig.albumFrom = 4;
                        }
                    }

                } else if (type == IListDialogConst.S_TYPE_LOCAL_ALBUM) {
                    // In video-only mode the local picker is started without a result request, so
                    // nothing for it comes back through onActivityResult.
                    if (onlySupportVideo) {
                        if (DWUtils.isLowSDAvailableStore()) {
                            ConfigUtils.showLowSDStorePrompt(AddCommentMultiImageActivity.this);
                            return;
                        }
                        try {
                            Intent intent = QbbRouter.with(AddCommentMultiImageActivity.this)
                                    .build("qbb6url://app/media/pick").forIntent();
                            intent.putExtra("multi_sel", false);
                            intent.putExtra("extra_upload_from_camera", true);
                            intent.putExtra("need_thumb_bar", true);
                            intent.putExtra("select_mode", 2);
                            intent.putExtra("upload_flag", false);
                            intent.putExtra("can_change_type", false);
                            startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            ConfigCommonUtils.showTipInfo(AddCommentMultiImageActivity.this, R.string.no_app);
                        }
                    } else {
                        // With photos already chosen, a photo-only picker limited to the free
                        // slots is used; with none, the full gallery picker opens.
                        if (photoCount > 0) {
                            openImagePicker();
                        } else {
                            startGalleryPick(bid);
                        }
                    }
                }
            }
        });
    }

    /**
     * Full gallery picker for first selections: up to MAX_PHOTO_COUNT items for the given baby. It
     * returns under request 201, which mediaResultHandler decodes in onActivityResult.
     */
    private void startGalleryPick(long bid) {
        if (DWUtils.isLowSDAvailableStore()) {
            ConfigUtils.showLowSDStorePrompt(AddCommentMultiImageActivity.this);
            return;
        }
        try {
            Intent intent = QbbRouter.with(AddCommentMultiImageActivity.this)
                    .build("qbb6url://app/media/pick").forIntent();
            intent.putExtra("select_mode", 3);
            intent.putExtra("multi_sel", true);
            intent.putExtra("need_thumb_bar", true);
            intent.putExtra("bid", bid);
            intent.putExtra("upload_flag", false);
            intent.putExtra("can_change_type", true);
            intent.putExtra("max_photos", MAX_PHOTO_COUNT);
            intent.putExtra("extra_from_timeline_or_cloudalbum", true);
            intent.putExtra("is_exclusion", true);
            intent.putExtra("quality_chooice_show", false);
            intent.putExtra("auto_import", true);
            intent.putExtra("to_sticker_editor", false);
            intent.putExtra("to_video_editor", true);
            startActivityForResult(intent, 201);
            IMediaConfig.galleryFrom = 4;
        } catch (ActivityNotFoundException e) {
            ConfigCommonUtils.showTipInfo(AddCommentMultiImageActivity.this, R.string
                    .no_app);
        }
    }

    /**
     * On focus, refreshes the key bar counter for the focused field. Only the comment box has a
     * limit, so any other field would show "n/0".
     */
    private View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                int length = ((EditText) v).getText().toString().length();
                int max = 0;
                if (v == contentEt) {
                    max = MAX_CONTENT_COUNT;
                }
                emojiKeyBar.setTvCountText(length + "/" + max);
            }
        }
    };


    /**
     * Photo picker for adding to an existing selection: multi-select capped at the free slots,
     * with no thumb bar or quality choice. The result returns under request 201.
     */
    private void openImagePicker() {
        if (DWUtils.isLowSDAvailableStore()) {
            ConfigUtils.showLowSDStorePrompt(this);
            return;
        }
        try {
            Intent intent = QbbRouter.with(this).build("qbb6url://app/media/pick").forIntent();
            intent.putExtra("need_thumb_bar", false);
            intent.putExtra("select_mode", 1);
            intent.putExtra("quality_chooice_show", false);
            intent.putExtra("selected_quality_type", -1);
            intent.putExtra("multi_sel", true);
            intent.putExtra("max_photos", MAX_PHOTO_COUNT - photoCount);
            intent.putExtra("bid", 0);
            intent.putExtra("to_sticker_editor", false);
            intent.putExtra("upload_flag", false);
            intent.putExtra("can_change_type", false);
            intent.putExtra("extra_single_preview", false);
            intent.putExtra("force_hide_select_overlay", false);
            startActivityForResult(intent, 201);
            IMediaConfig.galleryFrom = 4;
        } catch (ActivityNotFoundException e) {
            ConfigCommonUtils.showTipInfo(AddCommentMultiImageActivity.this, getString(R.string.no_app));
        }
    }

    private long getLastBabyId() {
        return BabyDataUtils.getLastViewBabyRightAll();
    }

    /**
     * Redraws the media area after any change. Video mode shows the video zone, turns the
     * watermark off and loads a thumbnail. Photo mode recounts photos, fills the grid, may show
     * the edit tip, and enables the watermark only when at least one photo is neither a GIF nor
     * shared. Returns early until initViews has created the zones.
     */
    protected void updateFixedThumbView() {
        if (mVideoZone == null || photoZone == null) {
            return;
        }
        if (isVideoMode()) {
            watermarkOn = false;
            emojiKeyBar.setWatermarkIvVisible(false);
            DWViewUtils.setViewVisible(mVideoZone);
            DWViewUtils.setViewGone(photoZone);
            setVideoThumb(null);
            updateThumbImage();
        } else {
            if (photoItems != null) {
                photoCount = photoItems.size();
            }
            photoZone.setItems(photoItems);
            photoZone.setVisibility(photoCount > 0 ? View.VISIBLE : View.GONE);
            if (photoCount > 0 && PhotoShopTipPop.canShowPop()) {
                if (tipPop == null) {
                    tipPop = new PhotoShopTipPop();
                }
                int offset = BTScreenUtils.dp2px(this, 10);
                tipPop.show(this, contentEt, offset, 0);
                tipPop.setContentViewGoneWhenTargetViewHide(photoZone);
            }
            DWViewUtils.setViewGone(mVideoZone);
            setVideoThumb(null);
            // Example: two shared images leave the watermark off, and adding one camera photo
            // turns it on.
            if (photoCount > 0 && !allItemsSkipWatermark()) {
                emojiKeyBar.setWatermarkIvVisible(true);
                watermarkOn = true;
                refreshWatermarkIcon();
            } else {
                watermarkOn = false;
                emojiKeyBar.setWatermarkIvVisible(false);
            }
        }

    }

    /**
     * Redraws the icon only while the watermark button is visible, so toggles on a hidden button
     * change the flag without touching the image.
     */
    private void refreshWatermarkIcon() {
        if (emojiKeyBar != null && emojiKeyBar.isWatermarkIvShown()) {
            Drawable watermarkShow = getResources().getDrawable(R.drawable.ic_watermark_show);
            Drawable watermarkHide = getResources().getDrawable(R.drawable.ic_watermark_hide);
            emojiKeyBar.setWatermarkIvDrawable(watermarkOn ? watermarkShow : watermarkHide);
        }
    }

    /**
     * True when the list is null, empty, holds only nulls, or every item is a GIF, by file data or
     * path, or a shared image. Any other item returns false at once.
     */
    private boolean allItemsSkipWatermark() {
        if (photoItems != null) {
            for (AutoFixedImgItem item : photoItems) {
                if (item != null) {
                    if (!FileDataUtils.isGIF(item.fileData)
                            && !FileDataUtils.isGIF(item.path)
                            && !item.isShare) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * Hides the keyboard after showing the prompt; when there is nothing to discard, the screen is
     * already finishing.
     */
    private void tryExit() {
        showExitConfirm();
        hideSoftKeyBoard(contentEt);
    }

    /**
     * Leaves at once when there is no text, no photos and no video path; otherwise asks before the
     * draft is discarded.
     */
    private void showExitConfirm() {

        String content = contentEt!=null?contentEt.getText().toString():null;
        int titleRes = R.string.str_community_new_content_back;

        if (TextUtils.isEmpty(content) && (photoItems == null || photoItems.isEmpty()) && (!hasVideoSource || TextUtils.isEmpty(videoPath))) {
            //直接返回
            finish();
        } else {
            DWDialog.showCommonDialog(this, R.string.str_prompt, titleRes,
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


    @Override
    public void onThumbClick(int index) {

        if (tipPop != null) {
            tipPop.dismiss();
            tipPop.release();
            tipPop = null;
        }

        if (photoItems != null && photoItems.size() > 0) {
            Gson gson = GsonUtil.createGson();
            try {
                Intent intent = QbbRouter.with(this).build("qbb6url://app/largeView/delete").forIntent();
                if (intent == null) {
                    return;
                }
                ArrayList<String> gsons = new ArrayList<>();
                LargeViewParams largeViewParams = new LargeViewParams(new ArrayList<LargeViewParam>(photoItems.size()));
                for (int index1 = 0; index1 < photoItems.size(); index1++) {
                    LargeViewParam largeViewParam = new LargeViewParam();
                    AutoFixedImgItem item = photoItems.get(index1);
                    if (item != null) {
                        largeViewParam.filePath = item.path;
                        largeViewParam.fileUri = item.fileUri;
                        if (item.fileData != null) {
                            largeViewParam.gsonData = gson.toJson(item.fileData);
                            gsons.add(largeViewParam.gsonData);
                        } else {
                            gsons.add(item.path);
                        }
                        largeViewParams.add(largeViewParam);
                    }
                }
                intent.putExtra("extra_large_view_params", largeViewParams);


                intent.putExtra("view_local_file", true);
                intent.putExtra("position", index);
                intent.putExtra("from_edit", false);
                intent.putExtra("edit_show", true);

                startActivityForResult(intent, DWCommonUtils.REQUEST_CODE_LARGE_VIEW);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (resultCode == RESULT_OK) {
            if (requestCode == DWCommonUtils.REQUEST_CODE_LARGE_VIEW) {
                if (intent != null) {
                    LargeViewParams largeViewParams = intent.getParcelableExtra("extra_large_view_params");
                    updateItemsFromLargeView(largeViewParams);
                }
                updateFixedThumbView();
            } else if (requestCode == 201) {
                firstImage = false;
                if (mediaResultHandler != null) {
                    mediaResultHandler.handleMediaResult(resultCode);
                }

            } else if (requestCode == DWCommonUtils.SELECT_PHOTO_FROM_CLOUD_ALBUM) {
                if (albumPickerHandler != null) {
                    albumPickerHandler.handleCloudPhotos(resultCode, requestCode, intent);
                }
            } else if (requestCode == ConfigCommonUtils.REQUEST_CODE_TO_VIDEO_PLAY) {
                // A deletion from the player drops the video and any produced output, clears the
                // photos and resets every video field. After that, isVideoMode is false and the
                // grid shows again.
                boolean isDelete = intent != null && intent.getBooleanExtra("delete", false);
                if (isDelete) {
                    videoThumbPos = 0;
                    if (onlySupportVideo) {
                        if ((VideoEditMgr.getProduceData() != null)) {
                            VideoEditMgr.clearProduceData();
                            VideoEditMgr.deleteTmpVideoFolderASync();
                            if (videoEditEngine != null) {
                                videoEditEngine.deleteOutput();
                            }
                        }
                    }
                    if (photoItems != null) {
                        photoItems.clear();
                    }
                    hasVideoSource = false;
                    videoPath = null;
                    videoUri = null;
                    videoStartPos = 0;
                    videoEndPos = 0;
                    videoDuration = 0;
                    videoWidth = 0;
                    videoHeight = 0;
                    videoMode = 0;
                    trimLeft = 0;
                    trimRight = 0;
                    updateFixedThumbView();
                }
            }
        } else if (AlbumPickerHandler.isAlbumPhotos(resultCode, requestCode)) {
            if (albumPickerHandler != null) {
                albumPickerHandler.handlePhotos(resultCode, requestCode, intent);
            }
        } else if (firstImage && requestCode == 201) {
            finish();
        }
    }


    /**
     * Rebuilds the photo list from what the viewer returns; an item counts as cloud when its JSON
     * yields FileData. Null or empty params mean every photo was deleted, so the list is emptied
     * in place.
     */
    private void updateItemsFromLargeView(LargeViewParams largeViewParams) {
        if (largeViewParams != null && largeViewParams.size() > 0) {
            ArrayList<AutoFixedImgItem> photoItems = new ArrayList<>();
            for (LargeViewParam largeViewParam : largeViewParams.mLargeViewParams) {
                if (largeViewParam == null) {
                    continue;
                }
                AutoFixedImgItem item = new AutoFixedImgItem();
                item.path = largeViewParam.filePath;
                item.fileUri = largeViewParam.fileUri;
                item.width = largeViewParam.width;
                item.height = largeViewParam.height;
                item.fileData = FileDataUtils.createFileData(largeViewParam.gsonData);
                item.isCloud = item.fileData != null;
                photoItems.add(item);
            }
            this.photoItems = photoItems;
        } else if (this.photoItems != null) {
            this.photoItems.clear();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AdUtils.setNeedAdScreenLaunch(true);
        if (tipPop != null) {
            tipPop.dismiss();
            tipPop.release();
            tipPop = null;
        }
        if (softKeyHelper != null) {
            softKeyHelper.detach();
            softKeyHelper = null;
        }
        if (mediaResultHandler != null) {
            mediaResultHandler.setMediaParamsSelectedListener(null);
        }
        if (albumPickerHandler != null) {
            albumPickerHandler.setOnAlbumSelectedListener(null);
        }
        unregisterVideoEditReceiver();
        releaseVideoEdit();
        VideoEditReceiver.videoFrom = 0;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (v.equals(contentEt)) {
                emojiKeyBar.onTouchShowSoft();
            }
        }
        return false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (!DWViewUtils.isTouchInView(event, emojiKeyBar.getCommentBar())
                && !DWViewUtils.isTouchInView(event, emojiKeyBar.getExpression())
                && !DWViewUtils.isTouchInView(event, photoZone)
                && !DWViewUtils.isTouchInView(event, mVideoZone)
                && !DWViewUtils.isTouchInView(event, titleBar)) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                lastTouchTime = SystemClock.elapsedRealtime();
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                if ((SystemClock.elapsedRealtime() - lastTouchTime) < 80) {
                    emojiKeyBar.onTouchShowSoft();
                }
            }
        }
        // Exceptions thrown while dispatching are logged and the event is reported as consumed.
        try {
            return super.dispatchTouchEvent(event);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    protected void hideSoftKeyBoard(EditText view) {
        KeyBoardUtils.hideSoftKeyBoard(this, view);
    }

    protected void showSoftKeyBoard(EditText view) {
        KeyBoardUtils.showSoftKeyBoard(view);
    }


    @Override
    public String getPageName() {
        return "Pt_Task_Add_Comment";
    }

    @Override
    public boolean onAddTouch() {
        return false;
    }

    @Override
    public void onSelectedCloudVideo(String videoPath) {

    }

    /**
     * Turns cloud album results into cloud items. Each string must yield FileData and fit-in URLs,
     * otherwise it is skipped. The item path is the second URL entry when that file exists on
     * disk, else the fifth. Items are appended, and one redraw follows.
     */
    public void onSelectCloudPhotos(List<String> paths) {
        if (paths != null && paths.size() > 0) {
            if (photoItems == null) {
                photoItems = new ArrayList<>();
            }
            for (String path : paths) {
                try {
                    FileData fileData = FileDataUtils.createFileData(path);
                    if (fileData == null) {
                        continue;
                    }
                    String[] urls = DWImageUrlUtil.getFitinImageUrl(fileData, photoWidth, photoHeight, true);
                    if (urls == null) {
                        continue;
                    }
                    AutoFixedImgItem item = new AutoFixedImgItem();
                    item.fileData = fileData;
                    item.isCloud = true;
                    if (FileUtils.isFileExist(urls[1])) {
                        item.path = urls[1];
                    } else {
                        item.path = urls[4];
                    }
                    photoItems.add(item);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            updateFixedThumbView();
        }

    }

    @Override
    public void onVideoClip(int clipType, int mode, int scroll, int startPos, int endPos, int duration, int left, int right) {
    }

    @Override
    public void onVideoClipDelete() {
    }

    @Override
    public void onMediaParamsSelected(PickerParams params) {
        if (params != null && params.size() > 0) {
            if (params.getMediaType() == 1) {
                for (MediaParam mediaParam : params.getMediaParams()) {
                    AutoFixedImgItem item = new AutoFixedImgItem();
                    if (mediaParam != null) {
                        item.width = mediaParam.getWidth();
                        item.height = mediaParam.getHeight();
                        item.size = mediaParam.getSize();
                        item.path = mediaParam.getFilePath();
                        if (mediaParam.getFileUri() != null) {
                            item.fileUri = mediaParam.getFileUri().toString();
                        }
                        item.dateTaken = mediaParam.getDateTaken();
                    }
                    if (photoItems == null) {
                        photoItems = new ArrayList<>();
                    }
                    photoItems.add(item);
                }

                updateFixedThumbView();

            } else {
                MediaParam mediaParam = params.getMediaParams().get(0);
                videoWidth = mediaParam.getWidth();
                videoHeight = mediaParam.getHeight();
                videoStartPos = mediaParam.getStartPosition();
                videoEndPos = mediaParam.getEndPosition();
                videoMode = params.getVideoMode();
                videoDuration = mediaParam.getDuration();
                trimLeft = mediaParam.getLeftTrim();
                trimRight = mediaParam.getRightTrim();
                hasVideoSource = true;
                videoPath = mediaParam.getFilePath();
                videoUri = mediaParam.getFileUri();
                updateFixedThumbView();
            }
        }
    }

    @Override
    public void onSelectedCloudPhotos(ArrayList<String> photos) {
        onSelectCloudPhotos(photos);
    }

    @Override
    public void onSelectedAlbumPhotos(PickerParams params) {
        onMediaParamsSelected(params);
    }


    /**
     * Reads the video editor's extras. Only when a file path is present does it fill the video
     * fields and return true, so the caller knows to redraw. onlySupportVideo and videoThumbPos
     * are overwritten even when no path is present.
     */
    private boolean parseVideoIntent(Intent intent) {
        String videoPath = intent.getStringExtra("_extra_video_file");
        int duration = intent.getIntExtra("_extra_duration", 0);
        videoThumbPos = intent.getIntExtra("_extra_video_thumb_pos", 0);
        onlySupportVideo = intent.getBooleanExtra("only_support_video", false);

        if (videoPath != null) {
            TMediaInfo mediaInfo = TMediaInfo.getMediaInfo(videoPath);
            videoWidth = mediaInfo.mVideoWidth;
            videoHeight = mediaInfo.mVideoHeight;
            // Rotated recordings swap the dimensions: a 1920x1080 file with rotation 90 is stored
            // as 1080 wide by 1920 high.
            if (mediaInfo.mVideoRotation == 90 || mediaInfo.mVideoRotation == 270) {
                videoWidth = mediaInfo.mVideoHeight;
                videoHeight = mediaInfo.mVideoWidth;
            }
            videoMode = 2;
            // A missing or zero duration extra falls back to the duration probed from the file,
            // and the whole clip becomes the range.
            if (duration <= 0) {
                duration = mediaInfo.mVideoDuration;
            }
            videoStartPos = 0;
            videoEndPos = duration;
            videoDuration = duration;
            trimLeft = -1;
            trimRight = -1;
            trimScroll = 0;
            hasVideoSource = true;
            this.videoPath = videoPath;
            return true;
        }
        return false;
    }


    /**
     * When the edit screen broadcasts that it has saved, any run in progress is stopped and marked
     * STOP. This activity is then relaunched with the edited file, duration and thumb position,
     * and those extras are read by parseVideoIntent.
     */
    private void registerVideoEditReceiver() {
        videoEditReceiver = new VideoEditReceiver();
        videoEditReceiver.setListener(new OnVideoEditDoneListener() {
            @Override
            public void onVideoEditDone(Intent data) {
                if (onlySupportVideo) {
                    if (VideoEditMgr.getProduceData() != null) {
                        if (videoEditEngine != null && produceState == STATE_PRODUCING) {
                            videoEditEngine.quitSaveVideo();
                        }
                        produceState = STATE_PRODUCE_STOP; //在onresume时触发resume
                    }
                }
                detachTextureView();
                firstImage = false;

                String videoEditPath = data.getStringExtra("video_edit_videoPath");
                int duration = data.getIntExtra("video_edit_duration", 0);
                int videoPos = data.getIntExtra("video_edit_videoPos", 0);


                Intent intent = new Intent(AddCommentMultiImageActivity.this, AddCommentMultiImageActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                intent.putExtra("_extra_duration", duration);
                intent.putExtra("_extra_video_file", videoEditPath);
                intent.putExtra("only_support_video", true);
                intent.putExtra("_extra_video_thumb_pos", videoPos);
                startActivity(intent);

            }
        });
        IntentFilter filter = new IntentFilter("video_edit_save_done");
        DWBroadcastMgr.getInstance().registerLocalReceiver(videoEditReceiver, filter);
    }

    private void unregisterVideoEditReceiver() {
        if (videoEditReceiver != null) {
            videoEditReceiver.setListener(null);
            DWBroadcastMgr.getInstance().unregisterLocalReceiver(videoEditReceiver);
        }
    }

    /**
     * Does nothing outside video-only mode. With produce data pending it creates the engine,
     * covers the video zone with a touch-blocking mask and progress view, and adds the hidden
     * texture view. Production starts when that view's surface becomes available.
     */
    private void initVideoEdit() {
        if (onlySupportVideo) {
            lastProgress = 0;
            if (VideoEditMgr.getProduceData() != null) {
                videoEditEngine = new VideoEditEngine();
                videoEditEngine.setOnSaveProgressListener(saveProgressListener);
                DWViewUtils.setViewGone(videoFlag);
                DWViewUtils.setViewVisible(produceMask);
                DWViewUtils.setViewVisible(producingView);
                DWViewUtils.setViewGone(produceFailView);
                DWViewUtils.setOnTouchListenerReturnTrue(producingView);
                DWViewUtils.setOnTouchListenerReturnTrue(produceMask);
                attachTextureView();
                setProduceProgress(0);
            } else {
                DWViewUtils.setViewVisible(videoFlag);
                DWViewUtils.setViewGone(produceMask);
                DWViewUtils.setViewGone(producingView);
                DWViewUtils.setViewGone(produceFailView);
            }
        }
    }

    /**
     * Reads the output path before the engine is released. The path and whether the run succeeded
     * are then passed to VideoEditMgr.dobackground, after the shared produce data is cleared.
     */
    private void releaseVideoEdit() {
        String path = null;
        if (videoEditEngine != null) {
            path = videoEditEngine.getOutputVideoPath();
            videoEditEngine.removeOnSaveProgressListener(saveProgressListener);
            videoEditEngine.releaseEngine();
        }
        VideoEditMgr.videoEditPublishActivityAlive = false;
        VideoEditMgr.clearProduceData();
        if (path != null) {
            VideoEditMgr.dobackground(this, path, produceState == STATE_PRODUCE_SUCCESS);
        }
    }

    /**
     * Any previous view is removed first, so only one hidden 1x1 texture view sits in the
     * bottom-right corner. Its surface callback is what starts production.
     */
    private void attachTextureView() {
        detachTextureView();
        textureView = new TextureView(this);
        textureView.setSurfaceTextureListener(surfaceListener);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(1, 1);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        rootLayout.addView(textureView, params);
        DWViewUtils.setViewVisible(textureView);
    }

    /**
     * Clears the callback before removal, so the view that is leaving cannot start a run.
     */
    private void detachTextureView() {
        DWViewUtils.setViewGone(textureView);
        if (textureView != null) {
            textureView.setSurfaceTextureListener(null);
            rootLayout.removeView(textureView);
        }
    }


    /**
     * Production is driven by the surface: a new surface sets PRODUCING and feeds the engine.
     * Returning true on destruction tells TextureView to release the surface itself.
     */
    private TextureView.SurfaceTextureListener surfaceListener = new TextureView.SurfaceTextureListener() {
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
            surfaceTexture = surface;
            produceState = STATE_PRODUCING;
            setEngineDataSource();
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            surfaceTexture = null;
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {

        }
    };

    /**
     * Clamps to 0..100 and never moves backwards: with lastProgress at 40, a report of 35 still
     * shows 40. A reset therefore needs lastProgress set to 0 first, as the error path does.
     */
    private void setProduceProgress(int progress) {
        if (progress < 0) {
            progress = 0;
        }
        if (progress > 100) {
            progress = 100;
        }
        if (progress >= lastProgress) {
            lastProgress = progress;
        } else {
            progress = lastProgress;
        }
        if (producingTv != null) {
            producingTv.setText(getResources().getString(R.string.str_video_edit_producing, progress + "%"));
        }
        if (produceBar != null) {
            produceBar.setProgress(progress);
        }
    }

    /**
     * Called by the engine, and it may run off the main thread. Failed output files are deleted,
     * and a finished run logs the produced file's duration and size. All view and state changes
     * are posted to the UI thread.
     */
    private VideoEditEngine.OnSaveProgressListener saveProgressListener = new VideoEditEngine.OnSaveProgressListener() {
        @Override
        public void onSaveProgressChanged(final int state, final int current, final int total, final int errorCode, final String videoPath, boolean isProduce) {
            if (errorCode > 0 && videoPath != null) {
                //出错，去掉输出文件清理掉，以免影响sd卡空间
                FileUtils.deleteFileOrFolder(videoPath);
            }
            // state 6: saving finished
            if (state == 6 && produceState == STATE_PRODUCING && current >= total && total > 0 && videoPath != null) {
                TMediaInfo mediaInfo = TMediaInfo.getMediaInfo(videoPath);
                HashMap<String, String> args = new HashMap<>();
                args.put("videoDuration", mediaInfo.mVideoDuration + "");
                args.put("videoWidth", mediaInfo.mVideoWidth + "");
                args.put("videoHeight", mediaInfo.mVideoHeight + "");

                AliAnalytics.logCommunityV3(getPageNameWithId(), "Community_VideoEdit_Produce_Succeed", null, args);
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    int progress = 0;
                    try {
                        // Integer percentage, e.g. current 30 of total 120 gives 25. A zero total
                        // throws ArithmeticException, which is caught, so 0 is shown.
                        progress = current * 100 / total;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    setProduceProgress(progress);
                    if (state == 6) {
                        if (errorCode > 0) {
                            //出错
                            lastProgress = 0;
                            setProduceProgress(0);
                            produceState = STATE_PRODUCE_FAIL;
                            // If the failure comes within 1000 ms of a retry tap, the fail view
                            // appears one second later, so the producing state is seen briefly.
                            if (retryClickTime > 0 && (SystemClock.elapsedRealtime() - retryClickTime) < 1000) {
                                //如果是重试点击，给一点时间展示一下重试提示
                                LifeApplication.mHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        DWViewUtils.setViewGone(producingView);
                                        DWViewUtils.setViewVisible(produceFailView);
                                    }
                                }, 1000);
                            } else {
                                DWViewUtils.setViewGone(producingView);
                                DWViewUtils.setViewVisible(produceFailView);
                            }
                            logEvent("Community_VideoEdit_Produce_Failed", null);
                        } else {
                            // Success shows the finished file as a normal picked video through
                            // setVideoFromPath, which also redraws the thumbnail.
                            if (produceState == STATE_PRODUCING && current >= total && total > 0) {
                                produceState = STATE_PRODUCE_SUCCESS;
                                DWViewUtils.setViewGone(producingView);
                                DWViewUtils.setViewGone(produceFailView);
                                DWViewUtils.setViewGone(produceMask);
                                DWViewUtils.setViewVisible(videoFlag);
                                setVideoFromPath(videoPath);
                            }
                        }
                        retryClickTime = -1;
                    }
                }
            });
        }
    };


    /**
     * Needs both the engine and a live surface; if either is missing, no run starts. Copies the
     * pending produce data into a VideoParam in produce mode, and background music is set to
     * repeat.
     */
    private void setEngineDataSource() {
        if (videoEditEngine != null && surfaceTexture != null) {
            ProduceData data = VideoEditMgr.getProduceData();
            if (data != null) {
                videoEditEngine.setTexture(surfaceTexture);
                videoEditEngine.setDisplaySize(data.videoWidth, data.videoHeight);
                VideoParam videoParam = new VideoParam();
                videoParam.videoEditPath = VideoEditMgr.getVideoEditTmpDir();
                videoParam.videoList = data.videoList;
                if (!TextUtils.isEmpty(data.musicPath)) {
                    videoParam.musicInfo = new TMusicInfo();
                    videoParam.musicInfo.musicPath = data.musicPath;
                    videoParam.musicInfo.repeat = true;
                }
                videoParam.videoVolume = data.videoVolume;
                videoParam.musicVolume = data.musicVolume;
                videoParam.filterFile = data.filterFile;
                videoParam.filterAlgId = data.filterAlgId;
                videoParam.defaultIntensity = data.defaultIntensity;
                videoParam.stickerList = data.stickerList;
                videoParam.produce = true;
                videoEditEngine.setDataSource(videoParam);
            }
        }
    }

    /**
     * Only a run stopped by pauseVideoEdit or the edit broadcast restarts. The new texture view's
     * surface callback calls setEngineDataSource again, and the run starts from the beginning.
     */
    private void resumeVideoEdit() {
        if (onlySupportVideo && VideoEditMgr.getProduceData() != null && produceState == STATE_PRODUCE_STOP) {
            attachTextureView();
            AliAnalytics.logCommunityV3(getPageNameWithId(), "Community_VideoEdit_Resume", null);
        }
    }

    /**
     * Stops an active run when the screen leaves the foreground and marks it STOP so onResume
     * knows to restart it.
     */
    private void pauseVideoEdit() {
        if (onlySupportVideo && VideoEditMgr.getProduceData() != null && videoEditEngine != null && produceState == STATE_PRODUCING) {
            videoEditEngine.quitSaveVideo();
            produceState = STATE_PRODUCE_STOP;
            AliAnalytics.logCommunityV3(getPageNameWithId(), "Community_VideoEdit_Pause", null);
        }
    }


    /**
     * Treats the produced file as an untrimmed video covering its full probed duration, then
     * redraws the media area.
     */
    private void setVideoFromPath(String videoPath) {

        TMediaInfo mediaInfo = TMediaInfo.getMediaInfo(videoPath);
        videoWidth = mediaInfo.mVideoWidth;
        videoHeight = mediaInfo.mVideoHeight;
        videoMode = 2;

        this.videoPath = videoPath;
        videoStartPos = 0;
        videoEndPos = mediaInfo.mVideoDuration;
        videoDuration = mediaInfo.mVideoDuration;
        trimLeft = -1;
        trimRight = -1;
        trimScroll = 0;
        hasVideoSource = true;
        this.videoPath = videoPath;
        updateFixedThumbView();
    }


    /**
     * Analytics codes for the retry button: producing is "0", failed "1", succeeded "2". STOP and
     * the initial 0 give null, and the State key is then left out.
     */
    private String getProduceStateCode() {
        if (produceState == STATE_PRODUCING) {
            return String.valueOf(0);
        } else if (produceState == STATE_PRODUCE_FAIL) {
            return String.valueOf(1);
        } else if (produceState == STATE_PRODUCE_SUCCESS) {
            return String.valueOf(2);
        }
        return null;
    }

    /**
     * A picked or produced file plays from its local path; otherwise the first photo item is tried
     * as a cloud video.
     */
    private void previewVideo() {
        if (hasVideoSource) {
            playVideo(videoPath, null, videoWidth, videoHeight, videoDuration, 0, true);
        } else {
            AutoFixedImgItem item = getFirstPhotoItem();
            if (item != null && item.fileData != null) {
                playCloudVideo(item.fileData);
            }
        }
    }

    /**
     * Plays a cloud video from its cached local file when that exists, else from its URL. On
     * mobile data without a local copy, it either plays with a toast or asks first, depending on
     * the 4G setting.
     */
    private void playCloudVideo(Object obj) {
        if (obj == null)
            return;
        if (obj instanceof FileData) {
            FileData fileData = (FileData) obj;
            boolean local = false;
            String localFullFile = null;
            String fullUrl = null;
            String[] pair = ImageUrlUtil.getFileUrl(fileData);
            if (pair != null) {
                localFullFile = pair[1];
                fullUrl = pair[0];
                File localFile = new File(localFullFile);
                local = localFile.exists();
            }
            long uploadTime = fileData.getUploadTime() != null ? fileData.getUploadTime().getTime() : 0;
            long size = 0;
            long base = 60 * 60 * 1000;
            // The file size goes to the player only when the upload is at least an hour old (60 *
            // 60 * 1000 = 3,600,000 ms); newer uploads pass 0.
            if (System.currentTimeMillis() - uploadTime >= base && fileData.getSize() != null) {
                size = fileData.getSize();
            }
            int duration = 0;
            int width = 0;
            int height = 0;
            if (fileData.getDuration() != null) {
                duration = fileData.getDuration();
            }
            if (fileData.getWidth() != null) {
                width = fileData.getWidth();
            }
            if (fileData.getHeight() != null) {
                height = fileData.getHeight();
            }
            if ((localFullFile != null && local) || fullUrl != null) {
                if (!local && NetWorkUtils.isMobileNetwork(this)) {
                    if (ConfigUtils.isAllowPlayVideoIn4G) {
                        playVideo(localFullFile, fullUrl, width, height, duration, size, local);
                        ConfigCommonUtils.showTipInfo(this, R.string.str_play_video_in_not_wifi_toast);
                    } else {
                        final String localFullFileF = localFullFile;
                        final String fullUrlF = fullUrl;
                        final boolean localF = local;
                        final int widthF = width;
                        final int heightF = height;
                        final int durationF = duration;
                        final long sizeF = size;
                        ParentDialog.showPlayVideoNotInWifiDlg(this, new ParentDialog.OnCheckVideoPlayListener() {
                            @Override
                            public void goPlayVideo() {
                                playVideo(localFullFileF, fullUrlF, widthF, heightF, durationF, sizeF, localF);
                            }
                        });
                    }
                } else {
                    playVideo(localFullFile, fullUrl, width, height, duration, size, local);
                }
            }
        }
    }

    /**
     * Listed device models hand the file or URL to an external ACTION_VIEW app. Others use the
     * built-in player, started for a result so a delete from it returns to onActivityResult. In
     * both, videoUri takes precedence over fullUrl when the local file is not used, and with no
     * source at all nothing starts.
     */
    private void playVideo(String localFullFile, String fullUrl, int width, int height, long duration, long size,
                           boolean local) {
        if (ConfigUtils.isCantPlayVideo(Build.MODEL)) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            File localFile = new File(localFullFile);
            if (localFile.exists()) {
                intent.setDataAndType(Uri.fromFile(localFile), FileUtils.getMimeType(localFullFile));
            } else if (videoUri != null || !TextUtils.isEmpty(fullUrl)) {
                if (videoUri != null) {
                    intent.setData(videoUri);
                } else {
                    intent.setDataAndType(Uri.parse(fullUrl), FileUtils.getMimeType(fullUrl));
                }
            } else {
                return;
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                startActivity(intent);
                AdUtils.setNeedAdScreenLaunch(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Intent intent = QbbRouter.with(this).build("qbb6url://app/video/play").forIntent();
            if (local) {
                intent.setDataAndType(Uri.fromFile(new File(localFullFile)), FileUtils.getMimeType(localFullFile));
            } else if (videoUri != null || !TextUtils.isEmpty(fullUrl)) {
                if (videoUri != null) {
                    intent.setData(videoUri);
                } else {
                    intent.setDataAndType(Uri.parse(fullUrl), FileUtils.getMimeType(fullUrl));
                }
            } else {
                return;
            }
            intent.putExtra("local_file", localFullFile);
            intent.putExtra("video_url", fullUrl);
            intent.putExtra("download_file", true);
            intent.putExtra("file_length", size);
            intent.putExtra("actId", 0L);
            intent.putExtra("bid", 0L);
            intent.putExtra("view_ori_video", false);
            intent.putExtra("duration", duration);
            intent.putExtra("from_event", false);
            intent.putExtra("from_community", true);
            intent.putExtra("allow_delete", true);
            intent.putExtra("width", width);
            intent.putExtra("height", height);
            try {
                startActivityForResult(intent, ConfigCommonUtils.REQUEST_CODE_TO_VIDEO_PLAY);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        }

    }


    private AutoFixedImgItem getFirstPhotoItem() {
        if (this.photoItems != null && !this.photoItems.isEmpty()) {
            return this.photoItems.get(0);
        }
        return null;
    }

    /**
     * A video is attached when a picked or produced source exists, or when the first photo item is
     * a cloud file whose data is a video.
     */
    private boolean isVideoMode() {
        if (hasVideoSource) {
            return true;
        } else if (this.photoItems != null && !this.photoItems.isEmpty()) {
            AutoFixedImgItem fixedImgItem = this.photoItems.get(0);
            if (fixedImgItem != null && FileDataUtils.isVideo(fixedImgItem.fileData)) {
                return true;
            }
        }
        return false;
    }


    /**
     * A local video loads the frame at videoThumbPos when it lies within (0, videoDuration];
     * otherwise it loads the frame at videoStartPos. Example: position 3000 with duration 10000
     * uses 3000, position 0 uses the start. A cloud video is loaded from its fit-in URLs, with a
     * URL and rotation only when the third entry reads "larger".
     */
    private void updateThumbImage() {
        if (hasVideoSource) {
            setVideoThumb(null);
            boolean hasVideoThumbPos = videoThumbPos > 0 && videoThumbPos <= videoDuration;
            ImageLoaderUtil.loadLocalVideoThumb(this, videoUri, videoPath, videoThumbWidth, videoThumbHeight, hasVideoThumbPos ? videoThumbPos : videoStartPos, thumbTarget, hasVideoThumbPos);
        } else if (this.photoItems != null && !this.photoItems.isEmpty()) {
            AutoFixedImgItem fixedImgItem = this.photoItems.get(0);
            if (fixedImgItem == null) {
                return;
            }
            if (fixedImgItem.fileData == null) {
                return;
            }
            String[] urls = DWImageUrlUtil.getFitinImageUrl(fixedImgItem.fileData, videoThumbWidth, videoThumbHeight, true);
            String thumbPath = null;
            String MD5 = null;
            int degree = 0;
            String url = null;
            if (urls != null) {
                thumbPath = urls[0];
                MD5 = urls[1];
                String larger = "larger";
                if (larger.equals(urls[2])) {
                    url = urls[4];
                    degree = Integer.parseInt(urls[5]);
                }
            }
            if (!TextUtils.isEmpty(MD5)) {
                ImageLoaderUtil.loadImage(this, thumbPath, url, MD5, 1, videoThumbWidth, videoThumbHeight, degree, thumbTarget, RequestManager.generateRequestTag());
            }
        }
    }

    /**
     * Receives the loaded thumbnail and shows it in the video zone.
     */
    private SimpleITarget<Drawable> thumbTarget = new SimpleITarget<Drawable>() {
        @Override
        public void loadResult(Drawable data, int requestFlag) {
            setThumbDrawable(data, requestFlag);
        }

        public void setThumbDrawable(final Drawable drawable, final int requestFlag) {
            setVideoThumb(drawable);
        }
    };

    /**
     * A null drawable shows the placeholder colour, which is how pending or failed loads are
     * cleared.
     */
    private void setVideoThumb(Drawable drawable) {
        if (mVideoThumb == null) {
            return;
        }
        if (drawable == null) {
            mVideoThumb.setImageDrawable(getResources().getDrawable(R.color.thumb_color));
        } else {
            mVideoThumb.setImageDrawable(drawable);
        }
    }


    private void logEvent(String itemId, String value) {
        AliAnalytics.logLoginV3(getPageNameWithId(), itemId, value, null);
    }


    private void logClick(HashMap<String, String> map) {
        AliAnalytics.logParentingV3(getPageNameWithId(), "Click", null, map);
    }

    /**
     * Builds the click event map for a button and adds the production state code when there is
     * one.
     */
    private HashMap<String, String> buildButtonMap(String itemId) {
        HashMap<String, String> map = new HashMap<>();
        map.put("itemType", "Button");
        map.put("itemId", itemId);
        String produceState = getProduceStateCode();
        if (!TextUtils.isEmpty(produceState)) {
            map.put("State", produceState);
        }
        return map;
    }


    /**
     * Informational only: a single confirm button, with no negative button, and no action on
     * either callback.
     */
    private void showProducingTipDialog() {
        DWDialog.showCommonDialog(this, R.string.str_prompt, R.string.str_video_edit_producing_tip,
                R.layout.bt_custom_hdialog, true, R.string.str_confirm, 0, new DWDialog.OnDlgClickListener() {
                    @Override
                    public void onPositiveClick() {

                    }

                    @Override
                    public void onNegativeClick() {

                    }
                });
    }

    /**
     * Confirming posts the comment without the unfinished video; cancelling leaves the draft as it
     * is.
     */
    private void showProduceFailDialog() {
        DWDialog.showCommonDialog(this, R.string.str_prompt, R.string.str_video_edit_producing_fail,
                R.layout.bt_custom_hdialog, true, R.string.str_confirm, R.string.str_cancel, new DWDialog.OnDlgClickListener() {
                    @Override
                    public void onPositiveClick() {
                        logEvent("Community_VideoEdit_Publish_Without_Video", null);
                        submitComment(true);
                    }

                    @Override
                    public void onNegativeClick() {

                    }
                });
    }


}
