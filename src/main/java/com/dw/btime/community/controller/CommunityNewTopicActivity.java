/*
 * Runs the compose screen for three jobs, picked by intent extras in onCreate: a new community
 * post, a comment on a post, or a reply to a comment. Text is typed into a content editor bound to
 * an emoji key bar. Attached photos are kept in mAddedFiles, and a single local video is kept in
 * the inherited video fields; updateFixedThumbView switches the thumbnail area between the two.
 * When opened with only_support_video while edit-produce data is pending, it renders the edited
 * video through a hidden 1x1 TextureView, tracks progress in produceState, and holds back
 * publishing until that run ends. Publishing builds a Post, Comment or Reply and hands it to
 * CommunityMgr, and comment and reply results come back through registered message receivers.
 */
package com.dw.btime.community.controller;

import android.app.Activity;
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dw.ad.utils.AdMonitor;
import com.dw.ad.utils.AdUtils;
import com.dw.baby.dto.BabyData;
import com.dw.baby.mgr.BabyDataMgr;
import com.dw.babystory.TMusicInfo;
import com.dw.btime.base_library.base.life.LifeApplication;
import com.dw.btime.base_library.config.FileConfig;
import com.dw.btime.base_library.config.LocalFileData;
import com.dw.btime.base_library.dialog.DWDialog;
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
import com.dw.btime.base_library.view.TitleBarV1;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.base_library.view.recyclerview.OnItemClickListener;
import com.dw.btime.bridge.view.CommunityFixedThumbView;
import com.dw.btime.community.R;
import com.dw.btime.community.adapter.holder.TopicPostHolder;
import com.dw.btime.community.mgr.CommunityMgr;
import com.dw.btime.community.view.CommunityEmojiKeyBar;
import com.dw.btime.community.view.CommunityPhotoShopTipPop;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.config.BBStoryConfig;
import com.dw.btime.config.helper.ConfigSp;
import com.dw.btime.config.helper.SoftKeyInputHelper;
import com.dw.btime.config.media.BTStickerEngine;
import com.dw.btime.config.notify.DWNotificationDialog;
import com.dw.btime.config.utils.ConfigCommonUtils;
import com.dw.btime.config.utils.ConfigUtils;
import com.dw.btime.config.view.AutoFixedImgItem;
import com.dw.btime.config.view.AutoFixedThumbBaseView;
import com.dw.btime.config.view.TagMonitorEditText;
import com.dw.btime.dto.community.Comment;
import com.dw.btime.dto.community.CommentRes;
import com.dw.btime.dto.community.Post;
import com.dw.btime.dto.community.PostData;
import com.dw.btime.dto.community.PostShareTag;
import com.dw.btime.dto.community.PostTag;
import com.dw.btime.dto.community.PostTagListRes;
import com.dw.btime.dto.community.Reply;
import com.dw.btime.dto.community.ReplyListRes;
import com.dw.btime.dto.community.TemplateSampleInfo;
import com.dw.btime.dto.file.FileData;
import com.dw.btime.dto.share.ShareTag;
import com.dw.btime.dto.sticker.StickerPhotoData;
import com.dw.btime.mediapicker.AlbumPickerHandler;
import com.dw.btime.mediapicker.IMediaConfig;
import com.dw.btime.mediapicker.LargeViewParam;
import com.dw.btime.mediapicker.LargeViewParams;
import com.dw.btime.mediapicker.MediaPickerHandler;
import com.dw.btime.module.qbb_fun.farm.FarmMgr;
import com.dw.btime.module.qbb_fun.imageloader.DWImageUrlUtil;
import com.dw.btime.module.qbb_fun.utils.DWBitmapUtils;
import com.dw.btime.module.qbb_fun.utils.FileDataUtils;
import com.dw.btime.provider.helper.ProviderConfig;
import com.dw.btime.provider.utils.PlayVideoUtils;
import com.dw.core.utils.ArrayUtils;
import com.dw.core.utils.BTMessageLooper;
import com.dw.core.utils.KeyBoardUtils;
import com.dw.core.utils.MD5Digest;
import com.dw.core.utils.V;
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
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Acts as the photo zone's listener: onAdd opens the picker dialog and onThumbClick opens the
 * large-view or sticker editor. The soft-key callbacks and onItemClick are implemented with empty
 * or constant bodies.
 */
public class CommunityNewTopicActivity extends CommunityNewTopicBaseActivity implements OnItemClickListener,
        SoftKeyInputHelper.SoftKeyInputListener, AutoFixedThumbBaseView.OnThumbClickListener {

    /**
     * Category sent with a new post. It stays 4 unless fromPgnt switches it to 2009, and
     * publishPost refuses to publish while it is zero or below.
     */
    private long categoryId = 4L;
    private boolean fromPgnt = false;
    private boolean fromOwn = false;
    /**
     * When true, and fromSourceType is not 1, publishPost opens the user's own community page
     * after queuing the post. Share intents from buildIntent set it to false.
     */
    private boolean toOwnAfterAdd = true;
    /**
     * When set, publishPost reports RESULT_OK and confirmExit reports RESULT_CANCELED to the
     * caller.
     */
    private boolean needResult;
    private CommunityEmojiKeyBar emojiKeyBar;

    private boolean fromComment = false;
    private boolean fromReply = false;
    /**
     * Passed to setBTHintSmall as the editor hint in reply mode, in place of a string resource.
     */
    private String replyTip;
    /**
     * Forwarded unchanged to requestReplyAdd along with the reply.
     */
    private boolean needReplyAdd = false;
    private long postId;
    private long commentId;
    private long toUid;
    /**
     * A value of 0 or below is sent as a null replyTo, so the reply attaches to the comment itself
     * rather than to another reply.
     */
    private long replyId;
    /**
     * Trimmed editor text. Each publish path refreshes it before checking for emptiness, so a
     * stale value is never sent.
     */
    private String contentText;

    private TitleBarV1 titleBar;
    /**
     * While true, failure messages for comment and reply adds are dropped without showing an
     * error.
     */
    private boolean paused;
    /**
     * Set on back key down so onKeyUp only treats a back release as a cancel when the press also
     * started in this activity.
     */
    private boolean backKeyPressed;

    //Bbstory
    private long postTagId;
    public static final String EXTRA_SUPPORT_BBSTORY = "extra_support_bbstory";
    /**
     * Static, so it is shared by every instance. onClickAddMv reads it, and a null value or an
     * unsupported template opens the not-supported dialog instead of the baby selector.
     */
    public static PostTag mBBStoryPostTag;
    private boolean supportBBStory;
    private String fromSource;
    private String innerTitle;
    //论坛发帖入口v2log
    public static final String EXTRA_FROM = "extra_from";
    //来源类型
    private int fromSourceType;

    //分享内容
    private String title;
    /**
     * Entries of shared media, paired by index with fileNames. isShareImg and getShareCachePath
     * match against these entries.
     */
    private ArrayList<String> gsonList;
    private ArrayList<String> fileNames;
    private String url;
    private String shareUrl;
    /**
     * Share source type from the share tag, or -1 when the extra or the tag value is absent.
     */
    private int shareType;

    private CommunityPhotoShopTipPop photoShopTipPop;
    private CommunityEmojiKeyBar.OnCommentBarClickCallback editBarCallback;

    private VideoEditEngine videoEditEngine;
    private SurfaceTexture previewSurfaceTexture;

    /**
     * Saved in onSaveInstanceState. It only drives UI and publish gating when onlySupportVideo is
     * true and VideoEditMgr still holds produce data.
     */
    private int produceState;     //0-初始态;1:合成中;2:成功;3:失败;4:在后台
    private final static int STATE_INITIAL = 0;
    private final static int STATE_PRODUCING = 1;
    private final static int STATE_COMPLETE = 2;
    private final static int STATE_FAILED = 3;
    private final static int STATE_BACKGROUND = 4;

    private RelativeLayout rootLayout;
    private TextureView previewTextureView;
    private View videoFlagView;
    private View produceFailView;
    /**
     * elapsedRealtime of the last retry tap. Each produce outcome resets it to -1, and a failure
     * arriving within 1000 ms of a retry delays the fail view by a second.
     */
    private long lastRetryTime;
    private TextView producingTextView;
    private ProgressBar produceBar;
    /**
     * Highest percentage shown so far. updateProduceProgress never displays less, so a new run has
     * to clear it to 0 first.
     */
    private int produceProgress;
    private View produceMaskView;
    private View producingView;
    private VideoEditReceiver videoEditReceiver;
    /**
     * When true, picking and thumb taps route to the sticker editor, which answers with request
     * code 213.
     */
    private boolean toStickerEditor;

    private String topicTag = null;
    private String pkContent = null;
    private boolean fromPost = false;

    /**
     * Id of the last tag-list request. The tag-list receiver ignores responses carrying any other
     * id, and 0 never matches.
     */
    private int tagListRequestId = 0;

    //视频编辑后直接进入发布页面时只支持视频
    private boolean onlySupportVideo = false;


    /**
     * Opens the screen in video-only mode for a finished video file. Launch failures are printed
     * and swallowed, so the caller gets no signal.
     */
    public static void start(Context context, int duration, String videoFilePath, int thumbPos){
        try {
            Intent intent = new Intent(context, CommunityNewTopicActivity.class);
            intent.putExtra("_extra_duration", duration);
            intent.putExtra("only_support_video", true);
            intent.putExtra("_extra_video_file", videoFilePath);
            intent.putExtra("_extra_video_thumb_pos", thumbPos);
            context.startActivity(intent);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Same as the video-only start, but also carries the source, topic tags and post tag id, and
     * launches for a result. fromSource 1 then makes publishPost hand RESULT_OK back to the
     * caller.
     */
    public static void start(Activity context, int duration, int thumbPos, String videoFilePath, int fromSource, String topicTags, long postTagId, int requestCode){
        try {
            Intent intent = new Intent(context, CommunityNewTopicActivity.class);
            intent.putExtra("_extra_duration", duration);
            intent.putExtra("_extra_video_file", videoFilePath);
            intent.putExtra("_from_source", fromSource);
            intent.putExtra("_extra_video_thumb_pos", thumbPos);
            intent.putExtra("post_tag_id", postTagId);
            intent.putExtra("community_post_topic_tag", topicTags);
            intent.putExtra("only_support_video", true);
            context.startActivityForResult(intent, requestCode);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarFlag(16711680);
        this.getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Global flag raised for the life of this screen; onDestroy clears it again.
        VideoEditMgr.videoEditPublishActivityAlive = true;
        if(savedInstanceState == null) {
            //resume时，不自动添加
            BTStickerEngine.getInstance().autoAddSticker = true;
        }
        if(savedInstanceState != null){
            // Restored here, but when onlySupportVideo is set, initVideoProduce at the
            // end of onCreate resets it to STATE_INITIAL.
            produceState = savedInstanceState.getInt("produceState", 0);
        }
        Intent intent = getIntent();
        // Must run before the views are built and before initVideoProduce. It fills the inherited
        // video fields and onlySupportVideo, which the rest of onCreate reads.
        boolean isVideoEdit = initVideoFromIntent(intent);
        fromSource = intent.getStringExtra(CommunityNewTopicActivity.EXTRA_FROM);
        fromSourceType = intent.getIntExtra("_from_source", 0);
        postTagId = intent.getLongExtra("post_tag_id", 0L);
        // BBStory support is only read when a positive post tag id is present; otherwise it stays
        // false.
        if(postTagId > 0) {
            supportBBStory = intent.getBooleanExtra(EXTRA_SUPPORT_BBSTORY, false);
        }
        innerTitle = intent.getStringExtra("inner_title");
        fromPgnt = intent.getBooleanExtra("community_from_pgnt", false);
        fromPost = intent.getBooleanExtra("community_from_post", false);
        fromOwn = intent.getBooleanExtra("community_from_own", false);
        toOwnAfterAdd = intent.getBooleanExtra("to_own_after_add_post", true);
        topicTag = intent.getStringExtra("community_post_topic_tag");
        pkContent = intent.getStringExtra("community_post_pk_content");
        needReplyAdd = intent.getBooleanExtra("community_need_reply_add", false);
        fromComment = intent.getBooleanExtra("community_from_comment", false);
        fromReply = intent.getBooleanExtra("community_from_reply", false);
        replyTip = intent.getStringExtra("community_reply_tip");
        toUid = intent.getLongExtra("uid", 0L);
        replyId = intent.getLongExtra("community_reply_id", 0L);
        postId = intent.getLongExtra("community_post_id", 0L);
        commentId = intent.getLongExtra("community_comment_id", 0L);
        needResult = intent.getBooleanExtra("extra_need_result", false);
        toStickerEditor = intent.getBooleanExtra("to_sticker_editor", false);
        title = intent.getStringExtra("title");
        gsonList = intent.getStringArrayListExtra("gson_list");
        fileNames = intent.getStringArrayListExtra("file_name");
        url = intent.getStringExtra("url");
        shareUrl = intent.getStringExtra("share_url");
        shareType = intent.getIntExtra("type", -1);
        paused = false;
        // Set before setContentView and initViews, because initViews binds this limit to the key
        // bar and counter. Comments and replies allow 200 characters, posts allow 2000.
        MAX_CONTENT_COUNT = fromComment || fromReply ? 200 : 2000;

        setContentView(R.layout.community_new_topic);
        initViews();
        // Created after initViews, because attaching needs the emoji key bar that initViews looks
        // up.
        softKeyInputHelper = new SoftKeyInputHelper(this);
        softKeyInputHelper.attach(false, emojiKeyBar);

        // Restores the typed text and attached photos after process recreation. Setting the text
        // runs the text watcher, which updates the counter.
        if (savedInstanceState != null) {
            String text = savedInstanceState.getString("key_text");
            if (!TextUtils.isEmpty(text)) {
                mContentEt.setText(text);
            }
            String photo = savedInstanceState.getString("key_photo");
            if (!TextUtils.isEmpty(photo)) {
                Gson gson = GsonUtil.createGson();
                try {
                    // Photos come back through Gson with a TypeToken for List<AutoFixedImgItem>. A
                    // parse error is printed and leaves mAddedFiles as it was.
                    mAddedFiles = gson.fromJson(photo, new TypeToken<List<AutoFixedImgItem>>() {
                    }.getType());
                    updateFixedThumbView();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // Only a fresh post compose clears the sticker engine's saved photo list. Comments,
        // replies and restored instances keep it.
        if (!fromComment && !fromReply && savedInstanceState == null) {
            BTStickerEngine.getInstance().saveTempStickerPhotoDataList(null);//清空上一次编辑的信息
        }

        // Replies show only the character counter. Posts or comments with restored photos show
        // only the watermark toggle, and anything else hides both.
        if(fromReply){
            emojiKeyBar.setTvCountVisible(true);
            emojiKeyBar.setWatermarkIvVisible(false);
        }else if(mAddedFiles != null && !mAddedFiles.isEmpty()){
            emojiKeyBar.setTvCountVisible(false);
            emojiKeyBar.setWatermarkIvVisible(true);
        }else{
            emojiKeyBar.setTvCountVisible(false);
            emojiKeyBar.setWatermarkIvVisible(false);
        }
        // Runs after the state restore, so a non-empty shared title replaces restored text, and
        // shared files are turned into added items.
        applyInitialContent();
        updateWatermarkIcon();
        initEmojiKeyBar();
        if(fromPgnt){
            categoryId = 2009L;
        }

        // A video taken from the intent needs the thumbnail area switched to the video zone right
        // away.
        if(isVideoEdit){
            updateFixedThumbView();
        }

        // On a save-done broadcast from the video editor, any produce run in progress is quit and
        // marked as background. This activity is then relaunched with CLEAR_TOP and
        // BROUGHT_TO_FRONT, so the new video arrives through onNewIntent on this same instance.
        videoEditReceiver = new VideoEditReceiver();
        videoEditReceiver.setListener(new OnVideoEditDoneListener() {
            @Override
            public void onVideoEditDone(Intent intent) {
                if(onlySupportVideo && VideoEditMgr.getProduceData() != null){
                    if(videoEditEngine != null && produceState == STATE_PRODUCING){
                        videoEditEngine.quitSaveVideo();
                    }
                    produceState = STATE_BACKGROUND;
                }
                removeProduceTextureView();
                String videoFilePath = intent.getStringExtra("video_edit_videoPath");
                int duration = intent.getIntExtra("video_edit_duration", 0);
                int videoThumbPos = intent.getIntExtra("video_edit_videoPos", 0);
                Intent newIntent = new Intent(CommunityNewTopicActivity.this, CommunityNewTopicActivity.class);
                newIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                newIntent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                newIntent.putExtra("_extra_duration", duration);
                newIntent.putExtra("_extra_video_file", videoFilePath);
                newIntent.putExtra("only_support_video", true);
                newIntent.putExtra("_extra_video_thumb_pos", videoThumbPos);
                CommunityNewTopicActivity.this.startActivity(newIntent);
            }
        });
        IntentFilter intentFilter = new IntentFilter("video_edit_save_done");
        DWBroadcastMgr.getInstance().registerLocalReceiver(videoEditReceiver, intentFilter);
        initVideoProduce();
    }

    /**
     * Only acts in video-only mode, and resets produceState. With pending produce data it creates
     * the engine, covers the screen with the mask and progress views, and adds the hidden texture
     * view; the texture's onSurfaceTextureAvailable then starts the actual produce run. Without
     * produce data it just shows the plain video flag.
     */
    private void initVideoProduce(){
        if(onlySupportVideo){
            produceState = STATE_INITIAL;
            if(VideoEditMgr.getProduceData() != null){
                videoEditEngine = new VideoEditEngine();
                videoEditEngine.setOnSaveProgressListener(saveProgressListener);
                DWViewUtils.setViewGone(videoFlagView);
                DWViewUtils.setViewVisible(produceMaskView);
                DWViewUtils.setViewVisible(producingView);
                DWViewUtils.setViewGone(produceFailView);
                DWViewUtils.setOnTouchListenerReturnTrue(producingView);
                DWViewUtils.setOnTouchListenerReturnTrue(produceMaskView);
                addProduceTextureView();
                updateProduceProgress(0);
            }else{
                DWViewUtils.setViewVisible(videoFlagView);
                DWViewUtils.setViewGone(produceMaskView);
                DWViewUtils.setViewGone(producingView);
                DWViewUtils.setViewGone(produceFailView);
            }
        }
    }

    /**
     * New extras are merged into the existing intent, so extras from the first launch, such as
     * fromSource or post tag id, survive. The video fields are then reread from the merged intent.
     */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Intent oldIntent = getIntent();
        if (oldIntent != null) {
            oldIntent.putExtras(intent);
            setIntent(oldIntent);
        } else {
            setIntent(intent);
        }
        boolean isVideoEdit = initVideoFromIntent(getIntent());
        if(isVideoEdit){
            updateFixedThumbView();
        }
        // With no engine yet, the normal init path runs. Otherwise the existing engine is reused,
        // and progress is reset to 0 because updateProduceProgress never lowers what it shows.
        if(videoEditEngine == null){
            initVideoProduce();
        }else {
            produceProgress = 0;
            if (VideoEditMgr.getProduceData() == null) {
                DWViewUtils.setViewVisible(videoFlagView);
                DWViewUtils.setViewGone(produceMaskView);
                DWViewUtils.setViewGone(producingView);
                DWViewUtils.setViewGone(produceFailView);
            } else {
                DWViewUtils.setViewGone(videoFlagView);
                DWViewUtils.setViewVisible(produceMaskView);
                DWViewUtils.setViewVisible(producingView);
                DWViewUtils.setViewGone(produceFailView);
                addProduceTextureView();
                updateProduceProgress(0);
            }
        }
    }

    /**
     * Comments and replies hide the special-symbol button and the topic list. Posts show both and
     * request the prepared tag list for the current post tag id.
     */
    private void initEmojiKeyBar(){
        if(fromComment || fromReply){
            emojiKeyBar.setSpecialSymbolIvVisible(false);
            emojiKeyBar.setTopicPostListVisible(false);
        }else{
            emojiKeyBar.setSpecialSymbolIvVisible(true);
            emojiKeyBar.setTopicPostListVisible(true);
            loadPostTagList();
        }
    }

    /**
     * The returned id is remembered, so the tag-list receiver only applies the response to this
     * request.
     */
    private void loadPostTagList(){
        tagListRequestId = CommunityMgr.getInstance().requestPostTagList(postTagId);
    }

    /**
     * Does nothing while the watermark icon is hidden. Otherwise it shows the show or hide
     * drawable according to watermarkEnabled.
     */
    private void updateWatermarkIcon() {
        if(emojiKeyBar != null && emojiKeyBar.isWatermarkIvShown()){
            Drawable watermarkShowDrawable = getResources().getDrawable(R.drawable.ic_watermark_show);
            Drawable watermarkHideDrawable = getResources().getDrawable(R.drawable.ic_watermark_hide);
            if (watermarkEnabled) {
                emojiKeyBar.setWatermarkIvDrawable(watermarkShowDrawable);
            } else {
                emojiKeyBar.setWatermarkIvDrawable(watermarkHideDrawable);
            }
        }
    }

    /**
     * Prefills the editor from share extras. The cursor goes to the end of the title, and shared
     * files become thumbnail items through initAddedFiles.
     */
    private void applyInitialContent() {
        if (!TextUtils.isEmpty(title)) {
            mContentEt.setText(title);
            mContentEt.setSelection(title.length());
        }

        if (gsonList != null && !gsonList.isEmpty()) {
            initAddedFiles(gsonList, fileNames);
            updateFixedThumbView();
        }
    }

    /**
     * Matches a URL to a shared entry by file id, then falls back to an exact path match against
     * gsonList. Example: a URL whose parsed FileData has fid 42 matches an entry whose FileData
     * also has fid 42, even if the strings differ.
     */
    @Override
    protected boolean isShareImg(String url, String path) {
        boolean isShareImg = false;
        if(gsonList != null && !gsonList.isEmpty()){
            if (!TextUtils.isEmpty(url)) {
                for (String gson : gsonList) {
                    isShareImg = isSameFile(url, gson);
                    if (isShareImg) {
                        break;
                    }
                }
            }
            if (!isShareImg && !TextUtils.isEmpty(path)) {
                isShareImg = gsonList.contains(path);
            }
        }
        return isShareImg;
    }

    /**
     * Both strings must parse into FileData with non-null fids, and the fids are compared as long
     * values; a parse failure on either side gives false.
     */
    private boolean isSameFile(String path1, String path2){
        FileData fd1 = FileDataUtils.createFileData(path1);
        FileData fd2 = FileDataUtils.createFileData(path2);
        return fd1 != null && fd2 != null && fd1.getFid() != null && fd2.getFid() != null
                && fd1.getFid().longValue() == fd2.getFid().longValue();
    }

    /**
     * A shared entry found at index i returns fileNames[i] when that index exists. Any other URL
     * maps to the thumbnail cache dir plus the MD5 of the URL plus its file type. Example:
     * gsonList [a, b] with fileNames [x] sends b down the MD5 path, because index 1 is past the
     * end of fileNames.
     */
    @Override
    protected String getShareCachePath(String hashUrl) {
        if (gsonList != null && fileNames != null) {
            int i = gsonList.indexOf(hashUrl);
            if (i >= 0 && i < fileNames.size()) {
                return fileNames.get(i);
            }
        }
        try {
            String fileType = FileUtils.getFileType(hashUrl);
            MD5Digest md5Digest = new MD5Digest();
            String cacheKey = md5Digest.md5crypt(hashUrl);
            cacheKey = FileConfig.getThumbnailCacheDir() + File.separator + cacheKey + fileType;
            return cacheKey;
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The texture view is removed first, which drops the preview surface. A run still producing is
     * quit and marked as background, so onResume knows to restart it.
     */
    @Override
    public void onPause() {
        super.onPause();
        paused = true;
        removeProduceTextureView();
        if(onlySupportVideo && VideoEditMgr.getProduceData() != null){
            if(videoEditEngine != null && produceState == STATE_PRODUCING){
                videoEditEngine.quitSaveVideo();
                produceState = STATE_BACKGROUND;
                AliAnalytics.logCommunityV3(getPageNameWithId(), "Community_VideoEdit_Pause", null);
            }
        }
    }

    /**
     * Re-adding the texture view makes onSurfaceTextureAvailable set the state back to producing
     * and start a fresh run. Runs that were only in the initial, complete or failed state are left
     * alone.
     */
    @Override
    public void onResume() {
        AdUtils.setNeedAdScreenLaunch(false);
        super.onResume();
        paused = false;
        if(onlySupportVideo && VideoEditMgr.getProduceData() != null){
            if(produceState == STATE_BACKGROUND) {//从后台恢复
                addProduceTextureView();
                AliAnalytics.logCommunityV3(getPageNameWithId(), "Community_VideoEdit_Resume", null);
            }
        }
    }

    /**
     * Saves photos as Gson JSON and the raw text, along with produceState, for onCreate to
     * restore.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mAddedFiles != null) {
            Gson gson = GsonUtil.createGson();
            outState.putString("key_photo", gson.toJson(mAddedFiles));
        }
        if (mContentEt != null) {
            outState.putString("key_text", mContentEt.getText().toString());
        }
        outState.putInt("produceState", produceState);
    }

    /**
     * Any earlier texture view is removed first, so at most one exists. The new one is 1x1 in the
     * bottom-right corner of the root layout and serves only as the engine's output surface.
     */
    private void addProduceTextureView() {
        removeProduceTextureView();
        previewTextureView = new TextureView(this);
        previewTextureView.setSurfaceTextureListener(surfaceTextureListener);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(1, 1);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        rootLayout.addView(previewTextureView, layoutParams);
        DWViewUtils.setViewVisible(previewTextureView);
    }

    /**
     * The listener is detached before removal, so onSurfaceTextureDestroyed is not called through
     * it. previewSurfaceTexture is therefore cleared here by hand.
     */
    private void removeProduceTextureView(){
        DWViewUtils.setViewGone(previewTextureView);
        if(previewTextureView != null){
            previewTextureView.setSurfaceTextureListener(null);
            rootLayout.removeView(previewTextureView);
            previewSurfaceTexture = null;
        }
    }

    private void initViews() {
        rootLayout = (RelativeLayout) findViewById(R.id.root);
        emojiKeyBar = (CommunityEmojiKeyBar) findViewById(R.id.emoji_key_bar);
        produceBar = (ProgressBar) findViewById(R.id.produce_bar);
        producingView = findViewById(R.id.producing_view);
        produceFailView = findViewById(R.id.produce_fail_tv);
        // Retry reuses the current preview surface; if that surface is gone, a new TextureView is
        // added and its surface starts the run.
        produceFailView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Recorded so that a failure reported within a second of this tap is shown after a
                // 1000 ms delay instead of flashing.
                lastRetryTime = SystemClock.elapsedRealtime();
                logClickEvent(buildButtonMap("Retry"));
                DWViewUtils.setViewGone(videoFlagView);
                DWViewUtils.setViewVisible(produceMaskView);
                DWViewUtils.setViewVisible(producingView);
                DWViewUtils.setViewGone(produceFailView);
                produceState = STATE_PRODUCING;
                if(previewSurfaceTexture == null){
                    addProduceTextureView();
                }else{
                    setVideoDataSource();
                }
            }
        });
        producingTextView = (TextView) findViewById(R.id.producing_tv);
        produceMaskView = findViewById(R.id.produce_mask);
        videoFlagView = findViewById(R.id.video_flag);
        titleBar = (TitleBarV1) findViewById(R.id.title_bar);
        titleBar.setTitleText(R.string.str_community_new_topic_title);
        titleBar.setRightButtonText(getString(R.string.str_community_new_topic));
        // Dispatches publishing by mode: comment, reply (which first requires a user name), the
        // fromPgnt path that also hides the keyboard, or the plain post path.
        titleBar.setOnRightItemClickListener(new TitleBarV1.OnRightItemClickListener() {
            @Override
            public void onRightItemClick(View v) {
                if (fromComment) {
                    publishComment();
                } else if (fromReply) {
                    if (ConfigUtils.isEmptyUserName()) {
                        // The name-fix flow later returns through REQUEST_CODE_TO_NAME_FIXED, and
                        // action 2 there calls publishReply.
                        ConfigCommonUtils.showFixNameErrorDlg(CommunityNewTopicActivity.this, 2, 0L);
                    } else {
                        publishReply();
                    }
                } else if (fromPgnt) {
                    checkAndPublish();
                } else {
                    logClickEvent(buildButtonMap("Publish"));
                    //视频剪辑从首页快速跳转到发布界面时，必须先弹窗提示视频是否合成中或合成失败
                    if(onlySupportVideo && VideoEditMgr.getProduceData() != null){
                        if(produceState == STATE_PRODUCING){
                            showProducingTip();
                            return;
                        }else if(produceState == STATE_FAILED){
                            showProduceFailDialog();
                            return;
                        }
                    }
                    // false keeps any local video in the post; only the produce-failure dialog
                    // publishes without it.
                    publishPost(false);
                }
            }
        });
        initTitleBar();
        mVideoZone = findViewById(R.id.video_zone);
        mVideoThumb = (ImageView) findViewById(R.id.video_thumb);

        mVideoZone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                previewMedia();
            }
        });
        initSmiley();

        mContentEt = (TagMonitorEditText) findViewById(R.id.content_et);
        // The key bar gets the limit chosen in onCreate, which is why MAX_CONTENT_COUNT has to be
        // set before initViews.
        emojiKeyBar.bindEt(mContentEt, MAX_CONTENT_COUNT);
        initCommentBarCallback();
        emojiKeyBar.setCallback(editBarCallback);
        // Focus is requested before the focus listener is attached, so this initial focus does not
        // run the counter update in that listener.
        mContentEt.requestFocus();
        mContentEt.setOnFocusChangeListener(contentFocusListener);
        mContentEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Over-limit text is cut by afterBeyondMaxCharSequence at the cursor, then smiley
                // spans are reapplied. setText re-enters this watcher, which now takes the else
                // branch and updates the counter. Example: pasting into a reply that reaches 230
                // characters shows a tip and cuts it back within 200.
                if (s.length() > MAX_CONTENT_COUNT) {
                    CharSequence text = ConfigUtils.afterBeyondMaxCharSequence(mContentEt.getSelectionStart(), MAX_CONTENT_COUNT, s);
                    mContentEt.setText(mSmileyParser.addSmileySpans(CommunityNewTopicActivity.this, text, false));
                    mContentEt.setSelection(text.length());
                    ConfigCommonUtils.showTipInfo(CommunityNewTopicActivity.this, R.string.str_comment_text_count_limit);
                } else {
                    int len = s.toString().length();
                    emojiKeyBar.setTvCountText(len + "/" + MAX_CONTENT_COUNT);
                }
            }
        });
        // Initial counter shows zero of the limit, for example 0/2000 for a post.
        emojiKeyBar.setTvCountText("0/" + MAX_CONTENT_COUNT);
        mUploadPrompt = findViewById(R.id.upload_prompt);
        TextView tvFavoriteState = (TextView) findViewById(R.id.tv_favorite_state);
        tvFavoriteState.setText(R.string.str_forum_post_uploading);

        //处理从话题跳入进来的时候，添加话题标签
        if (!TextUtils.isEmpty(topicTag)) {
            // Tags wrapped in # on both ends are turned into smiley-span tag chips; any other
            // piece is appended as plain text.
            List<String> list = CommunityMgr.matchPostTag(topicTag);
            if (ArrayUtils.isNotEmpty(list)) {
                for (String tag : list) {
                    if (!TextUtils.isEmpty(tag)) {
                        if (tag.startsWith("#") && tag.endsWith("#")) {
                            CharSequence sequence = SmileyParser.getInstance().addSmileySpans(this, tag,   false, getResources().getDimensionPixelSize(R.dimen.community_smile_reply_width_nomal));
                            ((TagMonitorEditText) mContentEt).appendPostTag(sequence);
                        } else {
                            mContentEt.append(tag);
                        }
                    }
                }
            }
            if (!TextUtils.isEmpty(pkContent)) {
                mContentEt.append(pkContent);
            }
            // The cursor goes to the end after the tags and PK content, and the title switches to
            // the join-topic wording.
            mContentEt.setSelection(mContentEt.getEditableText().length());
            titleBar.setTitleText(R.string.join_in_topic);
        }

        // Photo limits are 1 for comments, 0 for replies and 9 for posts. BBStory-enabled posts
        // swap the add-photo button for the add-MV button.
        if (fromComment) {
            this.MAX_PHOTO_COUNT = 1;
            mContentEt.setHint(R.string.str_community_comment_hint);
            emojiKeyBar.setAddPhotoIvVisible(true);
        } else if (fromReply) {
            this.MAX_PHOTO_COUNT = 0;
            mContentEt.setBTHintSmall(replyTip);
            emojiKeyBar.setAddPhotoIvVisible(false);
        } else {
            this.MAX_PHOTO_COUNT = 9;
            mContentEt.setHint(R.string.str_community_new_topic_content_et_hint);
            if(postTagId > 0 && supportBBStory){
                emojiKeyBar.setAddPhotoIvVisible(false);
                emojiKeyBar.setAddMvIvVisisble(true);
            }else{
                emojiKeyBar.setAddPhotoIvVisible(true);
            }
        }
        mPhotoZone = (CommunityFixedThumbView) findViewById(R.id.photo_zone);
        mPhotoZone.setMaxPhotoCount(this.MAX_PHOTO_COUNT);
        mPhotoZone.setListener(this);
        DWViewUtils.setViewGone(mPhotoZone);
        // The photo zone's item size is kept for building fit-in URLs of cloud images in
        // handleStickerResult.
        int[] size = mPhotoZone.getSize();
        mItemWidth = size[0];
        mItemHeight = size[1];
    }

    /**
     * Builds the key bar callbacks once; initViews assigns them to the key bar right after this
     * call.
     */
    private void initCommentBarCallback() {
        editBarCallback = new CommunityEmojiKeyBar.OnCommentBarClickCallback() {
            @Override
            public void onClickAddPhoto() {
                // A video already attached blocks adding photos. Otherwise mPhotoCount has to be
                // below MAX_PHOTO_COUNT before the picker dialog opens, for example 9 attached
                // photos on a post shows the limit tip instead.
                if(isVideo()){
                    ConfigCommonUtils.showTipInfo(CommunityNewTopicActivity.this, getResources().getString(R.string.str_forum_create_topic_add_tip_3));
                }else{
                    if (mPhotoCount < MAX_PHOTO_COUNT) {
                        hideSoftKeyBoard(mContentEt);
                        showPhotoSelectionDlg();
                    } else {
                        ConfigCommonUtils.showTipInfo(CommunityNewTopicActivity.this, getResources().getQuantityString(R.plurals.str_forum_create_topic_add_tip_2, MAX_PHOTO_COUNT, MAX_PHOTO_COUNT));
                    }
                }
            }

            @Override
            public void onClickAddTag() {
                insertTagSign();
            }

            @Override
            public void onClickAddMv() {
                // MV needs a supported template. Only one local video is allowed, and the baby
                // selector answers through request code 2748, handled in onActivityResult.
                if(mBBStoryPostTag != null && isTemplateSupported(mBBStoryPostTag.getBbStoryTemplateSampleInfo())) {
                    if (isLocalVideo && !TextUtils.isEmpty(mLocalVideoPath)) {
                        //最多传一个视频
                        ConfigCommonUtils.showTipInfo(CommunityNewTopicActivity.this, R.string.at_most_support_one_mv);
                    } else {
                        KeyBoardUtils.hideSoftKeyBoard(mContentEt);
                        Intent intent = QbbRouter.with(CommunityNewTopicActivity.this)
                                .build("qbb6url://app/baby/select").forIntent();
                        intent.putExtra("extra_baby_filter_right", 0);
                        intent.putExtra("count", 0);
                        intent.putExtra("extra_need_cancel_prompt", false);
                        intent.putExtra("extra_router", 3);
                        CommunityNewTopicActivity.this.startActivityForResult(intent, 2748);
                    }
                } else {
                    //被过滤掉的
                    showNotSupportDialog();
                }
            }

            @Override
            public void onUpdateWatermark() {
                // Toggles the flag that addPostDataItems reads when building photo entries, then
                // refreshes the icon.
                watermarkEnabled = !watermarkEnabled;
                updateWatermarkIcon();
            }

            @Override
            public void onListItemClick(BaseRecyclerHolder holder, int position) {
                // Only topic-post rows react: their title is inserted as a tag chip, and a click
                // log and ad monitor log are sent.
                if(holder instanceof TopicPostHolder){
                    TopicPostHolder topicPostHolder = (TopicPostHolder) holder;
                    appendPostTag2(topicPostHolder.title);
                    logLoginEvent("Click", topicPostHolder.logTrackInfo);
                    AdMonitor.addMonitorLog(CommunityNewTopicActivity.this, topicPostHolder.trackApiList, 2);
                }
            }
        };
    }

    private void appendPostTag2(String title) {
        if (mContentEt != null && !TextUtils.isEmpty(title)) {
            CharSequence sequence = SmileyParser.getInstance().addSmileySpans(this, title,   false, getResources().getDimensionPixelSize(R.dimen.community_smile_reply_width_nomal));
            ((TagMonitorEditText) mContentEt).addPostTag(sequence);
        }
    }


    /**
     * A removed local video resets every video field; trim bar positions go back to -1 as in
     * initVideoFromIntent. Without a local video, the removal clears all added photos instead.
     */
    @Override
    public void onVideoClipDelete() {
        super.onVideoClipDelete();
        if (isLocalVideo){
            isLocalVideo = false;
            mLocalVideoPath = null;
            mLocalVideoUri = null;
            mVideoDuration = 0;
            mVideoWidth = 0;
            mVideoHeight = 0;
            mVideoMode = 0;
            mStartPos = 0;
            mEndPos = 0;
            mLeftTrimBarLeft = -1;
            mRightTrimBarLeft = -1;
            mScrollPos = 0;
        } else if (mAddedFiles != null) {
            mAddedFiles.clear();
        }
        updateFixedThumbView();
    }

    private void showNotSupportDialog() {
        DWDialog.showCommonDialog(CommunityNewTopicActivity.this, R.string.str_prompt,
                R.string.str_community_not_support, R.layout.bt_custom_hdialog, true, R.string.str_ok, 0, null);
    }

    /**
     * Missing template info counts as supported. A null version does not, and a version above
     * BBSTORY_SUPPORT_VERSION does not.
     */
    private boolean isTemplateSupported(TemplateSampleInfo info) {
        if(info == null){
            return true;
        }
        return info.getVersion() != null && info.getVersion() <= BBStoryConfig.BBSTORY_SUPPORT_VERSION;
    }

    /**
     * The tag sign is inserted at a cursor inside the text, or appended when the cursor is at the
     * end or there is no selection. The cursor then moves one character forward, capped at the
     * text length; with no selection (-1) it lands at 0.
     */
    private void insertTagSign() {
        if (mContentEt != null) {
            int curPosition = mContentEt.getSelectionStart();
            Editable editable = mContentEt.getEditableText();
            String tagStr = getString(R.string.str_post_tag_detail_sign_des_format, "");
            if (curPosition >= 0 && curPosition < editable.length()) {
                editable.insert(curPosition, tagStr);
            } else {
                editable.append(tagStr);
            }
            curPosition = Math.min(curPosition + 1, mContentEt.getEditableText().toString().length());
            mContentEt.setSelection(curPosition);
        }
    }

    /**
     * Comments and replies get their own titles. The left button always goes through handleCancel,
     * so analytics and the exit check run.
     */
    private void initTitleBar() {
        if (titleBar == null) {
            return;
        }
        if (fromComment || fromReply) {
            titleBar.setTitleText(fromComment ? R.string.str_community_add_comment_title : R.string.str_community_add_reply_title);
        } else {
            titleBar.setTitleText(R.string.str_community_new_topic_title);
            titleBar.setRightButtonText(getString(R.string.str_community_new_topic));
        }
        titleBar.setOnLeftItemClickListener(new TitleBarV1.OnLeftItemClickListener() {
            @Override
            public void onLeftItemClick(View v) {
                handleCancel();
            }
        });
    }

    /**
     * A local video plays from its path. Otherwise only the first added item is previewed, and
     * only when it has FileData.
     */
    private void previewMedia() {
        if (isLocalVideo) {
            playVideoUrl(mLocalVideoPath, null, mVideoWidth, mVideoHeight, mVideoDuration, 0L, true);
        } else {
            AutoFixedImgItem item = getFirstAddedItem();
            if (item != null && item.fileData != null) {
                previewFileData(item.fileData);
            }
        }
    }

    /**
     * The engine's output path is read before release, because releaseEngine could drop it.
     * dobackground then gets that path with a flag saying whether produce completed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        AdUtils.setNeedAdScreenLaunch(true);
        if(photoShopTipPop != null){
            photoShopTipPop.dismiss();
            photoShopTipPop.release();
            photoShopTipPop = null;
        }
        if(videoEditReceiver != null){
            videoEditReceiver.setListener(null);
            DWBroadcastMgr.getInstance().unregisterLocalReceiver(videoEditReceiver);
        }
        String outputVideoPath = null;
        if(videoEditEngine != null){
            outputVideoPath = videoEditEngine.getOutputVideoPath();
            videoEditEngine.removeOnSaveProgressListener(saveProgressListener);
            videoEditEngine.releaseEngine();
        }

        VideoEditMgr.videoEditPublishActivityAlive = false;
        // Produce data is cleared on every destroy, so a later instance does not start rendering a
        // stale edit.
        VideoEditMgr.clearProduceData();
        if(outputVideoPath != null){
            VideoEditMgr.dobackground(this, outputVideoPath, produceState == STATE_COMPLETE);
        }
    }

    /**
     * Text goes in as type 0 and each image as type 1 with its FileData JSON. Items without
     * FileData, such as purely local photos, are not included.
     */
    private void publishComment() {
        if (mContentEt != null) {
            contentText = mContentEt.getText().toString().trim();
        }
        if (TextUtils.isEmpty(contentText)) {
            ConfigCommonUtils.showTipInfo(this, R.string.str_community_new_content_empty_content);
            return;
        }

        Comment comment = new Comment();
        comment.setUid(UserDataMgr.getInstance().getUID());
        comment.setPid(postId);
        List<PostData> postDataList = new ArrayList<>();
        //comment 文内容没有本地文件
        PostData postDataText = new PostData();
        postDataText.setType(0);
        postDataText.setData(contentText);
        postDataList.add(postDataText);

        Gson gson = GsonUtil.createGson();
        if (mAddedFiles != null) {
            for (AutoFixedImgItem item : mAddedFiles) {
                if (item != null && item.fileData != null) {
                    PostData postDataPic = new PostData();
                    postDataPic.setType(1);
                    postDataPic.setData(gson.toJson(item.fileData));
                    postDataList.add(postDataPic);
                }
            }
        }
        comment.setData(gson.toJson(postDataList));

        updateBTWaittingDialogTitle(getResources().getString(R.string.waiting));
        showBTWaittingView();
        CommunityMgr.getInstance().requestCommentAdd(comment);
    }

    /**
     * Empty trimmed text only shows a tip. The network result arrives at the /community/reply/add
     * receiver, which finishes on success.
     */
    private void publishReply() {
        if (mContentEt != null) {
            contentText = mContentEt.getText().toString().trim();
        }
        if (TextUtils.isEmpty(contentText)) {
            ConfigCommonUtils.showTipInfo(this, R.string.str_community_new_content_empty_content);
            return;
        }

        Reply reply = new Reply();
        reply.setCommentId(commentId);
        reply.setUid(UserDataMgr.getInstance().getUID());
        reply.setUidTo(toUid);
        reply.setReplyTo(replyId > 0 ? replyId : null);
        reply.setData(contentText);

        updateBTWaittingDialogTitle(getResources().getString(R.string.waiting));
        showBTWaittingView();
        CommunityMgr.getInstance().requestReplyAdd(postId, reply, needReplyAdd);
    }

    /**
     * Same emptiness check as publishPost, but it also hides the keyboard before publishing.
     */
    private void checkAndPublish() {
        if (mContentEt != null) {
            contentText = mContentEt.getText().toString().trim();
        }
        if (TextUtils.isEmpty(contentText)) {
            ConfigCommonUtils.showTipInfo(this, R.string.str_community_new_topic_empty_content);
            return;
        }
        hideSoftKeyBoard(mContentEt);
        publishPost(false);
    }

    /**
     * Checks run in order: text, category, network; the first failure shows a tip and stops. The
     * post is queued through addCommunityPost, not waited on, so the screen finishes immediately.
     * Example: fromSourceType 1 returns RESULT_OK without opening the own page, and toOwnAfterAdd
     * otherwise opens it.
     */
    private void publishPost(boolean publishWithoutVideo) {
        if (mContentEt != null) {
            contentText = mContentEt.getText().toString().trim();
        }
        if (TextUtils.isEmpty(contentText)) {
            ConfigCommonUtils.showTipInfo(this, R.string.str_community_new_topic_empty_content);
            return;
        }
        if (categoryId <= 0) {
            ConfigCommonUtils.showTipInfo(this, R.string.str_community_new_topic_choose_category);
            return;
        }
        if (!DWNetWorkUtils.networkIsAvailable(this)) {
            ConfigCommonUtils.showError(this, getResources().getString(R.string.err_network));
            return;
        }

        Post post = buildPost(publishWithoutVideo);
        CommunityMgr.getInstance().addCommunityPost(post);
        HashMap<String, String> maps = new HashMap<>();
        maps.put("From", fromSource);
        AliAnalytics.logCommunityV3(getPageNameWithId(), "Publish", null, maps);
        if (needResult || fromPost || fromOwn) {
            setResult(RESULT_OK);
        }
        // Only a post that is not a share sets the new-topic source for the notification dialog.
        if (TextUtils.isEmpty(title) && ArrayUtils.isEmpty(gsonList)) {
            DWNotificationDialog.setFrom(DWNotificationDialog.FROM_NEW_TOPIC);
        }
        if (fromSourceType == 1) {
            setResult(Activity.RESULT_OK);
        } else if (toOwnAfterAdd) {
            toOwn(UserDataMgr.getInstance().getUID());
        }
        finish();
    }

    /**
     * Order of entries: text (type 0), then a share link (type 3) when title or url is present,
     * then media. local is 1 so the post is marked as local.
     */
    private Post buildPost(boolean publishWithoutVideo) {
        Post post = new Post();
        post.setUid(UserDataMgr.getInstance().getUID());
        List<PostData> postDataList = new ArrayList<>();
        PostData postDataText = new PostData();
        postDataText.setType(0);
        postDataText.setData(contentText);
        postDataList.add(postDataText);
        Gson gson = GsonUtil.createGson();
        if (!TextUtils.isEmpty(title) || !TextUtils.isEmpty(url)) {
            PostData postDataLink = new PostData();
            postDataLink.setType(3);
            PostShareTag postShareTag = new PostShareTag();
            postShareTag.setQbb6Url(url);
            postShareTag.setShareFrom(shareType);
            postShareTag.setItemShareUrl(shareUrl);
            if (!TextUtils.isEmpty(innerTitle)) {
                // innerTitle is the title argument of the share buildIntent; it becomes the share
                // tag's postfix.
                postShareTag.setPostfix(innerTitle);
            }
            postDataLink.setData(gson.toJson(postShareTag));
            postDataList.add(postDataLink);
        }

        addPostDataItems(postDataList, publishWithoutVideo);

        post.setCid(categoryId);
        post.setLocal(1);
        post.setPostDataList(postDataList);
        return post;
    }

    /**
     * Added files take precedence over a local video. The video entry is only written when no
     * files are attached and the caller did not ask to drop it.
     */
    private void addPostDataItems(List<PostData> postDataList, boolean publishWithoutVideo) {
        Gson gson = GsonUtil.createGson();
        if (ArrayUtils.isNotEmpty(mAddedFiles)) {
            for (AutoFixedImgItem mAddedFile : mAddedFiles) {
                if (mAddedFile == null) {
                    continue;
                }
                PostData postDataPic = new PostData();
                //视频的type为4，图片的type为1
                if (isVideo()) {
                    postDataPic.setType(4);
                } else {
                    postDataPic.setType(1);
                }
                // Cloud items with neither FileData nor URL are skipped. Non-shared, non-video
                // cloud images with the watermark on are re-posted as local data with the cloud
                // URL and source path, so they are processed like uploads.
                if (mAddedFile.isCloud) {
                    if (mAddedFile.fileData == null && TextUtils.isEmpty(mAddedFile.url)) {
                        continue;
                    }
                    if (mAddedFile.fileData != null) {
                        boolean isVideo = isVideoFileData(mAddedFile.fileData);
                        if (!mAddedFile.isShare && !isVideo && watermarkEnabled) {
                            //add watermark in client side
                            boolean isLongImage = FileDataUtils.isLongImage(mAddedFile.fileData);
                            String url = "";
                            String path = "";
                            int w, h;
                            // Long images ask for the fit-in URL with 0,0 sizes and take their
                            // dimensions from the file data through V.ti with 1280 as the second
                            // argument; other images fit into 1280 by 1280.
                            if (isLongImage) {
                                w = V.ti(mAddedFile.fileData.getWidth(), 1280);
                                h = V.ti(mAddedFile.fileData.getHeight(), 1280);
                                String params[] = DWImageUrlUtil.getFitinImageUrl(mAddedFile.fileData, 0, 0, false);
                                if (params != null) {
                                    url = params[0];
                                    path = params[1];
                                }
                            } else {
                                w = h = 1280;
                                String params[] = DWImageUrlUtil.getFitinImageUrl(mAddedFile.fileData, 1280, 1280, false);
                                if (params != null) {
                                    url = params[0];
                                    path = params[1];
                                }
                            }

                            LocalFileData localFileData = new LocalFileData();
                            String fileType = FileUtils.getFileType(path);
                            localFileData.setNeedwatermark(watermarkEnabled);
                            localFileData.setFileType(FarmMgr.getInstance().getFileTypeByExt(fileType));
                            localFileData.setSrcFilePath(path);
                            localFileData.setCloudUrl(url);
                            localFileData.setFarm("forum");
                            localFileData.setWidth(w);
                            localFileData.setHeight(h);
                            // The original FileData JSON travels with the local entry, next to the
                            // cloud URL.
                            localFileData.setOriFiledata(GsonUtil.createGson().toJson(mAddedFile.fileData));
                            postDataPic.setData(gson.toJson(localFileData));
                            postDataPic.setLocal(1);
                        } else {
                            postDataPic.setData(gson.toJson(mAddedFile.fileData));
                            postDataPic.setLocal(0);
                        }
                    } else {
                        postDataPic.setData(mAddedFile.url);
                        postDataPic.setLocal(0);
                    }
                } else {
                    // Local items without a path are skipped. Shared items never get a watermark,
                    // and others follow the toggle.
                    if (TextUtils.isEmpty(mAddedFile.path)) {
                        continue;
                    }
                    LocalFileData localFileData = new LocalFileData();
                    String fileType = FileUtils.getFileType(mAddedFile.path);
                    localFileData.setNeedwatermark(!mAddedFile.isShare && watermarkEnabled);
                    localFileData.setFileType(FarmMgr.getInstance().getFileTypeByExt(fileType));
                    localFileData.setSrcFilePath(mAddedFile.path);
                    localFileData.setFarm("forum");
                    // Dimensions are read from the image file on disk at publish time.
                    int[] size = DWBitmapUtils.getImageSize(mAddedFile.path, true);
                    localFileData.setWidth(size[0]);
                    localFileData.setHeight(size[1]);
                    postDataPic.setData(gson.toJson(localFileData));
                    postDataPic.setLocal(1);
                }
                postDataList.add(postDataPic);
            }
        } else if(hasLocalVideo() && !publishWithoutVideo){
            //插入一段视频
            PostData postDataPic = new PostData();
            postDataPic.setType(4);
            postDataPic.setData(gson.toJson(buildVideoFileData()));
            postDataPic.setLocal(1);
            postDataList.add(postDataPic);

            // A thumbnail position above 0 adds a type 10 entry with compact JSON such as
            // {"videoThumbPos":3}. A serialization error skips only this entry.
            if(mVideoThumbPos > 0){
                PostData thumbPostData = new PostData();
                thumbPostData.setType(10);
                HashMap<String, Integer> map = new HashMap<>();
                map.put("videoThumbPos", mVideoThumbPos);
                try{
                    Gson gsonWithoutFormat = GsonUtil.createGsonWithoutFormat();
                    thumbPostData.setData(gsonWithoutFormat.toJson(map));
                    postDataList.add(thumbPostData);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Packs the local video path, size, trim and range values. The mode is 3 for a video rendered
     * from produce data and 2 otherwise, and the thumbnail position is only set when it is above
     * 0.
     */
    private LocalFileData buildVideoFileData(){
        LocalFileData localFileData = new LocalFileData();
        String fileType = FileUtils.getFileType(mLocalVideoPath);
        localFileData.setNeedwatermark(false);
        localFileData.setFileType(FarmMgr.getInstance().getFileTypeByExt(fileType));
        localFileData.setSrcFilePath(mLocalVideoPath);
        localFileData.setFarm("forum");
        localFileData.setWidth(mVideoWidth);
        localFileData.setHeight(mVideoHeight);
        localFileData.setVideoTrimLeft(mLeftTrimBarLeft);
        localFileData.setVideoTrimRight(mRightTrimBarLeft);
        localFileData.setVideoTrimScroll(mScrollPos);
        localFileData.setVideoStartPos(mStartPos);
        localFileData.setVideoEndPos(mEndPos);
        if(onlySupportVideo && VideoEditMgr.getProduceData() != null){
            localFileData.setVideoMode(3);
        }else{
            localFileData.setVideoMode(2);
        }
        if(mVideoThumbPos > 0){
            localFileData.setVideoThumbPos(mVideoThumbPos);
        }
        return localFileData;
    }

    private boolean hasLocalVideo(){
        return isLocalVideo && !TextUtils.isEmpty(mLocalVideoPath);
    }

    /**
     * Type 1004 or any type that FileDataUtils.isVideo accepts counts as video; a null type does
     * not.
     */
    private boolean isVideoFileData(FileData fileData) {
        return fileData.getFileType() != null && (fileData.getFileType().intValue() == 1004 || FileDataUtils.isVideo(fileData.getFileType().intValue()));
    }

    protected void toOwn(long uid) {
        Intent intent = MyCommunityActivity.buildIntent(this, uid, 0L, 0, false);
        startActivity(intent);
    }

    /**
     * Comment and reply receivers hide the waiting view, then on success log, hide the keyboard
     * and finish. Failures show an error only while the screen is not paused.
     */
    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        registerMessageReceiver("/community/comment/add", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                hideBTWaittingView();
                if (isMessageOK(msg)) {
                    CommentRes res = (CommentRes) msg.obj;
                    if(res != null){
                        AliAnalytics.logCommunityV3(getPageNameWithId(), "Comment", res.getLogTrackInfo());
                    }
                    DWNotificationDialog.setFrom(DWNotificationDialog.FROM_NEW_COMMENT);
                    hideSoftKeyBoard(mContentEt);
                    finish();
                } else {
                    if(paused){
                        return;
                    }
                    if (DWNetWorkUtils.isNetworkError(msg.arg1)) {
                        ConfigCommonUtils.showError(CommunityNewTopicActivity.this, msg.arg1);
                    } else if (DWNetWorkUtils.isNetworkError(msg.arg1)) {
                        ConfigCommonUtils.showError(CommunityNewTopicActivity.this, msg.arg1);
                    } else {
                        ConfigCommonUtils.showError(CommunityNewTopicActivity.this, getErrorInfo(msg));
                    }
                }
            }
        });

        registerMessageReceiver("/community/reply/add", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                hideBTWaittingView();
                if (isMessageOK(msg)) {
                    ReplyListRes res = (ReplyListRes) msg.obj;
                    if(res != null){
                        AliAnalytics.logCommunityV3(getPageNameWithId(), "Reply", res.getLogTrackInfo());
                    }
                    hideSoftKeyBoard(mContentEt);
                    finish();
                } else {
                    if(paused){
                        return;
                    }
                    if (DWNetWorkUtils.isNetworkError(msg.arg1)) {
                        ConfigCommonUtils.showError(CommunityNewTopicActivity.this, msg.arg1);
                    } else {
                        ConfigCommonUtils.showError(CommunityNewTopicActivity.this, getErrorInfo(msg));
                    }
                }
            }
        });


        // Applies the tag list to the key bar only when the response's requestId is non-zero and
        // equals the last request made by loadPostTagList.
        registerMessageReceiver("/community/post/tag/post/prepared/tag/list/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {

                if (isMessageOK(msg)) {
                    Bundle b = msg.getData();
                    if (b != null) {
                        int requestId = b.getInt("requestId", 0);
                        if (requestId != 0 && requestId == tagListRequestId) {
                            PostTagListRes res = (PostTagListRes) msg.obj;
                            if (res != null) {
                                emojiKeyBar.updatePostList(res);
                            }
                        }
                    }
                }
            }
        });
    }


    /**
     * Does nothing until both zones exist. A video hides the photo zone and turns the watermark
     * off. Photos refresh mPhotoCount from mAddedFiles, show the one-time tip pop, and default the
     * watermark on only when at least one photo is neither GIF nor shared, outside comment mode.
     */
    @Override
    protected void updateFixedThumbView() {
        if (mVideoZone == null || mPhotoZone == null) {
            return;
        }

        if (isVideo()) {
            watermarkEnabled = false;
            emojiKeyBar.setWatermarkIvVisible(false);
            DWViewUtils.setViewVisible(mVideoZone);
            DWViewUtils.setViewGone(mPhotoZone);
            setVideoThumb(null);
            loadVideoThumb();
        } else {
            if (mAddedFiles != null) {
                mPhotoCount = mAddedFiles.size();
            }
            mPhotoZone.setItems(mAddedFiles);
            mPhotoZone.setVisibility(mPhotoCount > 0 ? View.VISIBLE : View.GONE);

            if(mPhotoCount > 0 && CommunityPhotoShopTipPop.canShowPop()){
                if(photoShopTipPop == null){
                    photoShopTipPop = new CommunityPhotoShopTipPop();
                }
                int offsetX = BTScreenUtils.dp2px(this, 10);
                int offsetY = getResources().getDimensionPixelOffset(R.dimen.community_new_topic_text_bottom_margin);
                photoShopTipPop.show(this, mContentEt, offsetX, offsetY);
                photoShopTipPop.setContentViewGoneWhenTargetViewHide(mPhotoZone);
            }

            DWViewUtils.setViewGone(mVideoZone);
            setVideoThumb(null);
            // Example: two photos where one is a JPEG from the camera turns the watermark on; two
            // GIFs leave it off.
            if (mPhotoCount > 0 && !fromComment && !isAllGifOrShared()) {
                //有有效照片的时候才默认选择水印
                emojiKeyBar.setWatermarkIvVisible(true);
                watermarkEnabled = true;
            } else {
                watermarkEnabled = false;
                emojiKeyBar.setWatermarkIvVisible(false);
            }
        }
    }

    /**
     * A null or empty list, or a list of only null, GIF or shared items, returns true.
     */
    private boolean isAllGifOrShared() {
        if (mAddedFiles != null) {
            for (AutoFixedImgItem item : mAddedFiles) {
                if (item != null
                        && !FileDataUtils.isGIF(item.fileData) && !FileDataUtils.isGIF(item.path)
                        && !item.isShare) {
                    return false;
                }
            }
        }
        return true;
    }

    private AutoFixedImgItem getFirstAddedItem() {
        if (mAddedFiles != null && !mAddedFiles.isEmpty()) {
            return mAddedFiles.get(0);
        }
        return null;
    }

    private void handleCancel() {
        logClickEvent(buildButtonMap("Cancel"));
        confirmExit();
        hideSoftKeyBoard(mContentEt);
    }

    /**
     * Returns the last viewed baby if closeRelative accepts it, else the first accepted baby with
     * a BID from the list, else 0. A 0 result hides the cloud album option in the picker dialog.
     */
    @Override
    protected long getLastViewBaby() {
        BabyDataMgr babyDataMgr = BabyDataMgr.getInstance();
        long bid = babyDataMgr.getLastViewBaby();
        BabyData baby = babyDataMgr.getBaby(bid);
        if (ConfigUtils.closeRelative(baby)) {
            return bid;
        }
        List<BabyData> bList = BabyDataMgr.getInstance().getBabyList();
        if (bList != null && !bList.isEmpty()) {
            for (int i = 0; i < bList.size(); i++) {
                BabyData babyData = bList.get(i);
                if (babyData != null && babyData.getBID() != null) {
                    if (ConfigUtils.closeRelative(babyData)) {
                        return babyData.getBID();
                    }
                }
            }
        }
        return 0;
    }

    /**
     * With a baby there are three rows, filled from the end: shot, baby album, local pick.
     * withTypes gives them TAKE, CLOUD, LOCAL in that order, so row positions map to the types.
     * Without a baby only take and local pick are offered.
     */
    protected void showPhotoSelectionDlg() {
        final int TYPE_TAKE = 513;
        final int TYPE_LOCAL = 514;
        final int TYPE_CLOUD = 515;
        final long babyId = getLastViewBaby();
        int btnCount = 2;
        if (babyId != 0L) {
            btnCount += 1;
        }
        String[] values = new String[btnCount];
        if(babyId != 0L) {
            values[values.length - 1] = getString(R.string.str_babyinfo_dialog_choose);
            values[values.length - 2] = getString(R.string.album_for_baby);
            values[values.length - 3] = getString(R.string.shot);

            DWDialog.showListDialogV2(this,
                    new ListDialogConfig.Builder()
                            .withTitle(getString(R.string.str_operation))
                            .withCanCancel(true)
                            .withTypes(TYPE_TAKE, TYPE_CLOUD, TYPE_LOCAL)
                            .withValues(values).build(), new DWDialog.OnDlgListItemClickListenerV2() {
                        @Override
                        public void onListItemClickWithType(int type) {
                            switch (type) {
                                case TYPE_TAKE:
                                    if(DWUtils.isLowSDAvailableStore()){
                                        ConfigUtils.showLowSDStorePrompt(CommunityNewTopicActivity.this);
                                    }else{
                                        takeFromCamera();
                                    }
                                    break;
                                case TYPE_LOCAL:
                                    if(DWUtils.isLowSDAvailableStore()){
                                        ConfigUtils.showLowSDStorePrompt(CommunityNewTopicActivity.this);
                                    }else {
                                        pickFromLocal();
                                    }
                                    break;
                                case TYPE_CLOUD:
                                    pickFromCloud();
                                    break;
                            }
                        }

                        // Comments pick one item with single preview. Video-only mode opens a
                        // single video picker with startActivity, so no result comes back here.
                        // Posts with photos or sticker mode go to the photo picker; otherwise the
                        // mixed picker may hand off to the video editor and answers with request
                        // 201.
                        private void pickFromLocal() {
                            boolean launched;
                            if(fromComment) {
                                launched = pickSingleMedia(1, false, true, false);
                            }else if(onlySupportVideo){
                                Intent intent = QbbRouter.with(CommunityNewTopicActivity.this).build("qbb6url://app/media/pick").forIntent();
                                intent.putExtra("multi_sel", false);
                                intent.putExtra("extra_upload_from_camera", true);
                                intent.putExtra("need_thumb_bar", true);
                                intent.putExtra("select_mode", 2);
                                intent.putExtra("upload_flag", false);
                                intent.putExtra("can_change_type", false);
                                startActivity(intent);
                                launched = true;
                            }else {
                                if (hasPhotosOrSticker()) {
                                    launched = pickSingleMedia(MAX_PHOTO_COUNT - mPhotoCount, true, false, toStickerEditor);
                                } else { //视频不支持addsticker
                                    Intent intent = QbbRouter.with(CommunityNewTopicActivity.this).build("qbb6url://app/media/pick").forIntent();
                                    intent.putExtra("select_mode", 3);
                                    intent.putExtra("multi_sel", true);
                                    intent.putExtra("need_thumb_bar", true);
                                    intent.putExtra("bid", babyId);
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
                                    launched = true;
                                }
                                if (launched) {
                                    IMediaConfig.galleryFrom = 2;
                                }
                            }
                        }

                        // Video-only mode picks one video from the cloud album with request 208.
                        // Otherwise the remaining slots are offered, the sticker flag 7 is used
                        // only for a first photo on a post, and the request code is 213 for the
                        // sticker editor or 207 otherwise.
                        private void pickFromCloud() {
                            boolean initSticker = !fromComment && !fromReply && mPhotoCount < 1;
                            if(onlySupportVideo){
                                MediaPickerHandler.selectVideoFromCloudAlbum(CommunityNewTopicActivity.this, babyId, MAX_PHOTO_COUNT, 1, 208);
                            }else {
                                QbbRouter.with().build("qbb6url://event/provider").forProvider()
                                        .callMethod(null, "initEventTopic", Void.class);
                                boolean launched = MediaPickerHandler.selectPhotoFromCloudAlbum(CommunityNewTopicActivity.this, babyId, MAX_PHOTO_COUNT - mPhotoCount, 1,
                                        toStickerEditor, initSticker ? 7 : 1, (toStickerEditor ? 213 : 207));

                                if (launched && !fromComment) {
                                    IMediaConfig.albumFrom = 2;
                                }
                            }
                        }

                        // Comments open the camera for a single item. Video-only mode opens the
                        // camera with video editing and request 201, and posts open it with the
                        // remaining photo slots, either in sticker mode or with type switching and
                        // the video editor.
                        private void takeFromCamera() {
                            boolean launched;
                            if(fromComment) {
                                launched = launchMediaPick(1, false, false, false, true, false);
                            } else{
                                boolean initSticker = !hasPhotosOrSticker();
                                if(onlySupportVideo){
                                    Intent intent = QbbRouter.with(CommunityNewTopicActivity.this).build("qbb6url://app/media/pick").forIntent();
                                    intent.putExtra("select_mode", 2);
                                    intent.putExtra("to_video_editor", true);
                                    intent.putExtra("upload_flag", false);
                                    intent.putExtra("can_change_type", false);
                                    intent.putExtra("launch_camera", true);
                                    startActivityForResult(intent, 201);
                                }else {
                                    if (toStickerEditor) {
                                        launched = launchMediaPick(MAX_PHOTO_COUNT - mPhotoCount, false, false, true, false, true);
                                    } else {
                                        launched = launchMediaPick(MAX_PHOTO_COUNT - mPhotoCount, initSticker, true, true, false, false);
                                    }
                                    if (launched) {
                                        IMediaConfig.cameraFrom = 2;
                                    }
                                }
                            }
                        }
                    });
        }else{
            // Only two rows here: index 0 is take and index 1 is choose, matching the TAKE, LOCAL
            // type order.
            values[1] = getString(R.string.str_babyinfo_dialog_choose);
            values[0] = getString(R.string.str_babyinfo_dialog_take);
            DWDialog.showListDialogV2(this,
                    new ListDialogConfig.Builder()
                            .withTitle(getString(R.string.str_operation))
                            .withCanCancel(true)
                            .withTypes(TYPE_TAKE, TYPE_LOCAL)
                            .withValues(values).build(), new DWDialog.OnDlgListItemClickListenerV2() {
                        @Override
                        public void onListItemClickWithType(int type) {
                            switch (type) {
                                case TYPE_TAKE:
                                    if(fromComment) {
                                        launchMediaPick(1, false, false, false, true, false);
                                    } else{
                                        launchMediaPick(MAX_PHOTO_COUNT - mPhotoCount, false, false, true, false, false);
                                    }
                                    break;
                                case TYPE_LOCAL:
                                    if(fromComment) {
                                        pickSingleMedia(1, false, true, false);
                                    }else{
                                        pickSingleMedia(MAX_PHOTO_COUNT - mPhotoCount, true, false, false);
                                    }
                                    break;
                            }
                        }
                    });
        }
    }

    private boolean hasPhotosOrSticker(){
        return mPhotoCount > 0 || toStickerEditor;
    }

    /**
     * Low storage stops the launch with a prompt. Sticker launches use request 213 and others 201,
     * and false is returned when storage is low or no activity can handle the intent.
     */
    private boolean launchMediaPick(int photoCount, boolean canChangeType, boolean toVideoEditor, boolean multiSel, boolean single, boolean stickerPhoto) {
        if(DWUtils.isLowSDAvailableStore()){
            ConfigUtils.showLowSDStorePrompt(CommunityNewTopicActivity.this);
            return false;
        }
        try {
            Intent newIntent = QbbRouter.with(CommunityNewTopicActivity.this).build("qbb6url://app/media/pick").forIntent();
            newIntent.putExtra("to_video_editor", toVideoEditor);
            newIntent.putExtra("multi_sel", multiSel);
            newIntent.putExtra("max_photos", photoCount);
            newIntent.putExtra("bid", 0);
            newIntent.putExtra("upload_flag", false);
            newIntent.putExtra("to_sticker_editor", stickerPhoto);
            newIntent.putExtra("can_change_type", canChangeType);
            newIntent.putExtra("launch_camera", true);
            newIntent.putExtra("extra_single_preview", single);
            if (stickerPhoto) {
                startActivityForResult(newIntent, 213);
            } else {
                startActivityForResult(newIntent, 201);
            }
            return true;
        } catch (ActivityNotFoundException e) {
            ConfigCommonUtils.showTipInfo(this, R.string.no_app);
            return false;
        }
    }

    /**
     * Photo-only picker (select_mode 1) with quality choice hidden. Request codes follow the same
     * 213/201 split as launchMediaPick.
     */
    private boolean pickSingleMedia(int count, boolean multiSel, boolean singlePreview, boolean stickerPhoto) {
        if(DWUtils.isLowSDAvailableStore()){
            ConfigUtils.showLowSDStorePrompt(CommunityNewTopicActivity.this);
            return false;
        }
        try {
            Intent newIntent = QbbRouter.with(CommunityNewTopicActivity.this).build("qbb6url://app/media/pick").forIntent();
            newIntent.putExtra("need_thumb_bar", false);
            newIntent.putExtra("select_mode", 1);
            newIntent.putExtra("quality_chooice_show", false);
            newIntent.putExtra("selected_quality_type", -1);
            newIntent.putExtra("multi_sel", multiSel);
            newIntent.putExtra("max_photos", count);
            newIntent.putExtra("bid", 0);
            newIntent.putExtra("to_sticker_editor", stickerPhoto);
            newIntent.putExtra("upload_flag", false);
            newIntent.putExtra("can_change_type", false);
            newIntent.putExtra("extra_single_preview", singlePreview);

            newIntent.putExtra("force_hide_select_overlay", false);
            if (stickerPhoto) {
                startActivityForResult(newIntent, 213);
            } else {
                startActivityForResult(newIntent, 201);
            }
            return true;
        } catch (ActivityNotFoundException e) {
            ConfigCommonUtils.showTipInfo(this, R.string.no_app);
            return false;
        }
    }

    /**
     * Informational only: both buttons do nothing, so the user must wait for produce to finish.
     */
    private void showProducingTip(){
        DWDialog.showCommonDialog(this, R.string.str_prompt,
                R.string.str_video_edit_producing_tip, R.layout.bt_custom_hdialog, true,
                R.string.str_confirm, 0, new DWDialog.OnDlgClickListener() {
                    @Override
                    public void onPositiveClick() {

                    }

                    @Override
                    public void onNegativeClick() {

                    }
                });
    }

    /**
     * Confirming publishes the post without the video, so text and any other entries still go out.
     */
    private void showProduceFailDialog(){
        DWDialog.showCommonDialog(this, R.string.str_prompt,
                R.string.str_video_edit_producing_fail, R.layout.bt_custom_hdialog, true,
                R.string.str_confirm, R.string.str_cancel, new DWDialog.OnDlgClickListener() {
                    @Override
                    public void onPositiveClick() {
                        logLoginEvent("Community_VideoEdit_Publish_Without_Video", null);
                        publishPost(true);
                    }

                    @Override
                    public void onNegativeClick() {

                    }
                });
    }


    /**
     * Uses the untrimmed text, so whitespace alone still counts as content and triggers the
     * confirm dialog. With no text, no photos and no local video it finishes at once, reporting
     * RESULT_CANCELED when a result is expected.
     */
    private void confirmExit() {
        String contentText = null;
        if (mContentEt != null) {
            contentText = mContentEt.getText().toString();
        }
        int contentId = fromComment || fromReply ? R.string.str_community_new_content_back : R.string.str_community_new_topic_back;
        if (TextUtils.isEmpty(contentText)
                && (mAddedFiles == null || mAddedFiles.isEmpty())
                && (!isLocalVideo || TextUtils.isEmpty(mLocalVideoPath))) {
            if (needResult) {
                setResult(Activity.RESULT_CANCELED);
            }
            finish();
        } else {
            DWDialog.showCommonDialog(this, R.string.str_prompt,
                    contentId, R.layout.bt_custom_hdialog, true,
                    R.string.str_ok, R.string.str_cancel, new DWDialog.OnDlgClickListener() {
                        @Override
                        public void onPositiveClick() {
                            if (needResult) {
                                setResult(Activity.RESULT_CANCELED);
                            }
                            finish();
                        }

                        @Override
                        public void onNegativeClick() {

                        }
                    });
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            backKeyPressed = true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Back release without a matching press is not consumed. Every other key release returns true
     * and is consumed here.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!backKeyPressed) {
                return false;
            }
            backKeyPressed = false;
            handleCancel();
            return true;
        }
        return true;
    }

    @Override
    public void onAdd() {
        showPhotoSelectionDlg();
    }

    /**
     * The tip pop is dismissed first, since tapping a thumbnail makes it obsolete. Shared items
     * with a URL are viewed by URL, others by local path.
     */
    @Override
    public void onThumbClick(int position) {
        if(photoShopTipPop != null){
            photoShopTipPop.dismiss();
            photoShopTipPop.release();
            photoShopTipPop = null;
        }
        if (mAddedFiles != null && mAddedFiles.size() > 0) {
            Gson gson = GsonUtil.createGson();
            Intent intent = QbbRouter.with(CommunityNewTopicActivity.this).build("qbb6url://app/largeView/delete").forIntent();
            LargeViewParams params = new LargeViewParams(new ArrayList<LargeViewParam>(mAddedFiles.size()));
            for (int i = 0; i < mAddedFiles.size(); i++) {
                LargeViewParam param = new LargeViewParam();
                AutoFixedImgItem item = mAddedFiles.get(i);
                if (item != null) {
                    if (item.isShare && !TextUtils.isEmpty(item.url)) {
                        param.filePath = item.url;
                    } else {
                        param.filePath = item.path;
                    }
                    param.fileUri = item.fileUri;
                    if (item.fileData != null) {
                        param.gsonData = gson.toJson(item.fileData);
                    }
                    params.add(param);
                }
            }
            intent.putExtra("extra_large_view_params", params);
            intent.putExtra("view_local_file", true);
            intent.putExtra("position", position);
            intent.putExtra("from_community", true);
            intent.putExtra("from_edit", false);
            intent.putExtra("edit_show", true);
            // Sticker mode opens the sticker editor with the saved sticker photo list when there
            // is one, or with the same large-view params otherwise; both answer through request
            // 213.
            if(toStickerEditor){
                ArrayList<StickerPhotoData> sList = BTStickerEngine.getInstance().getTempStickerPhotoDataList();
                Intent newIntent = QbbRouter.with(this).build("qbb6url://app/sticker/edit").forIntent();
                if(sList != null && !sList.isEmpty()){
                    newIntent.putParcelableArrayListExtra("key_photo_data_list", sList);
                    newIntent.putExtra("position", position);
                    newIntent.putExtra("key_show_delete", true);
                }else {
                    newIntent.putExtra("extra_large_view_params", params);
                    newIntent.putExtra("position", position);
                    newIntent.putExtra("key_show_delete", true);
                }
                startActivityForResult(newIntent, 213);
            }else {
                startActivityForResult(intent, DWCommonUtils.REQUEST_CODE_LARGE_VIEW);
            }
        }
    }

    /**
     * Checked in order: canceled album results go to the album handler, then the request codes
     * with dedicated handlers, and only 201 and 207 reach the generic media and cloud handlers.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode != Activity.RESULT_OK && AlbumPickerHandler.isAlbumPhotos(resultCode, requestCode)) {
            if (albumPickerHandler != null) {
                albumPickerHandler.handlePhotos(resultCode, requestCode, data);
            }
            return;
        }
        // An MV from the baby selector is taken as a 640x640 local video in mode 6, covering its
        // full duration.
        if (requestCode == 2748) {
            if(resultCode == Activity.RESULT_OK) {
                String videoPath = data.getStringExtra("file_name");
                int duration = data.getIntExtra("duration", 0);
                mVideoThumbPos = data.getIntExtra("video_thumb_pos", 0);
                if(videoPath != null) {
                    mVideoWidth = 640;
                    mVideoHeight = 640;
                    mStartPos = 0;
                    mEndPos = duration;
                    mVideoMode = 6;
                    mVideoDuration = duration;
                    mLeftTrimBarLeft = -1;
                    mRightTrimBarLeft = -1;
                    mScrollPos = 0;
                    isLocalVideo = true;
                    mLocalVideoPath = videoPath;
                    updateFixedThumbView();
                }
            }
            return;
        } else if (requestCode == 213) {
            handleStickerResult(resultCode, data);
            return;
        } else if (requestCode == DWCommonUtils.REQUEST_CODE_LARGE_VIEW) {
            handleLargeViewResult(data);
            return;
        } else if (requestCode == ConfigCommonUtils.REQUEST_CODE_TO_NAME_FIXED) {
            // The name-fix screen returns action 2 when it was opened from the reply publish path,
            // so the reply is sent now.
            int action = data != null ? data.getIntExtra("from_community_fix_action", -1) : -1;
            if (action == 2) {
                publishReply();
            }
            return;
        }else if (requestCode == ConfigCommonUtils.REQUEST_CODE_TO_VIDEO_PLAY) {
            handleDeleteResult(data);
            return;
        }

        if (requestCode != 201 &&
                requestCode != 207) {//未识别拍摄图像直接返回
            return;
        }

        if(requestCode == 201) {//选择本地图像
            if (mediaResultHandler != null) {
                mediaResultHandler.handleMediaResult(resultCode);
            }
        } else if(requestCode == 207) {//选择云端图像
            if(albumPickerHandler != null) {
                albumPickerHandler.handleCloudPhotos(resultCode, requestCode, data);
            }
        }
    }

    /**
     * Runs when the video player reports a delete. A produced video also has its produce data,
     * temp folder and engine output removed, and all media fields return to empty.
     */
    private void handleDeleteResult(Intent data) {
        boolean delete = false;
        if (data != null) {
            delete = data.getBooleanExtra("delete", false);
        }

        if (delete) {
            mVideoThumbPos = 0;
            if(onlySupportVideo && VideoEditMgr.getProduceData() != null) {
                VideoEditMgr.clearProduceData();
                VideoEditMgr.deleteTmpVideoFolderASync();
                if(videoEditEngine != null){
                    videoEditEngine.deleteOutput();
                }
            }
            if (mAddedFiles != null) {
                mAddedFiles.clear();
            }
            isLocalVideo = false;
            mLocalVideoPath = null;
            mStartPos = 0;
            mEndPos = 0;
            mVideoDuration = 0;
            mVideoWidth = 0;
            mVideoHeight = 0;
            mVideoMode = 0;
            mLeftTrimBarLeft = 0;
            mRightTrimBarLeft = 0;
            updateFixedThumbView();
        }
    }

    /**
     * An empty or missing params list from the viewer means every item was deleted. Edited comment
     * images are uploaded right away and removed from the list, and the thumbnails refresh only
     * when there was no path to upload.
     */
    private void handleLargeViewResult(Intent data) {
        String path = null;
        boolean isEdited = false;
        if (data != null) {
            isEdited = data.getBooleanExtra("is_edited", false);
            LargeViewParams largeViewParams = data.getParcelableExtra("extra_large_view_params");
            if (largeViewParams != null && largeViewParams.size() > 0) {
                path = largeViewParams.get(0) != null ? largeViewParams.get(0).filePath : null;
                if (fromComment) {
                    updateCommentFile(largeViewParams);
                } else {
                    updateAddedFiles(largeViewParams);
                }
            } else {
                if (mAddedFiles != null) {
                    mAddedFiles.clear();
                }
            }
        }

        if (fromComment && isEdited) {//编辑完直接上传，不等加评论
            uploadImg(path, null);
            if (mAddedFiles != null) {
                mAddedFiles.clear();
            }
            if (TextUtils.isEmpty(path)) {
                updateFixedThumbView();
            }
        } else {
            updateFixedThumbView();
        }
    }

    /**
     * Result 255, RESULT_OK or a pending delete rebuilds the attached list from the sticker
     * engine's saved photos. Each entry prefers the saved result file, then the original local
     * file, then a cloud FileData whose fit-in cache path is used if it exists. Result 61098 is
     * forwarded to the cloud handler as an OK 207 result.
     */
    private void handleStickerResult(int resultCode, Intent data) {
        if (resultCode == 255 || resultCode == Activity.RESULT_OK || BTStickerEngine.getInstance().hasDelete) {
            BTStickerEngine.getInstance().hasDelete = false;
            ArrayList<StickerPhotoData> tempStickerPhotoDataList = BTStickerEngine.getInstance().getTempStickerPhotoDataList();
            if (tempStickerPhotoDataList != null) {
                mAddedFiles = ArrayUtils.emptyArrayList(mAddedFiles);
                AutoFixedImgItem item;
                for (StickerPhotoData p : tempStickerPhotoDataList) {
                    if (p == null) {
                        continue;
                    }
                    item = new AutoFixedImgItem();
                    String resultFile = p.getResultFile();//已编辑的点过回退保存结果
                    if (!TextUtils.isEmpty(resultFile) && FileUtils.isFileExist(resultFile)) {
                        item.path = resultFile;
                        item.isCloud = false;
                    } else {
                        String originalFile = p.getOriginalFile();
                        if (!TextUtils.isEmpty(originalFile) && FileUtils.isFileExist(originalFile)) {
                            item.path = originalFile;
                            item.isCloud = false;
                        } else {
                            try {
                                FileData fileData = FileDataUtils.createFileData(originalFile);
                                if (fileData == null) {
                                    continue;
                                }
                                String[] params = DWImageUrlUtil.getFitinImageUrl(fileData, mItemWidth, mItemHeight, true);
                                if (params == null) {
                                    continue;
                                }
                                item.fileData = fileData;
                                item.isCloud = true;
                                if (FileUtils.isFileExist(params[1])) {
                                    item.path = params[1];
                                } else {
                                    item.path = params[4];
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    mAddedFiles.add(item);
                }
                updateFixedThumbView();
            }
        } else if(resultCode == 61098) {
            if(albumPickerHandler != null) {
                albumPickerHandler.handleCloudPhotos(Activity.RESULT_OK, 207, data);
            }
        }
    }

    /**
     * A URL or an existing local file is required to play. size is only passed when the upload is
     * at least 3,600,000 ms (one hour) old. On a mobile network without a local file, playback
     * either starts with a tip or waits for confirmation in a dialog.
     */
    private void previewFileData(Object object) {
        if (object == null) {
            return;
        }
        if (object instanceof FileData) {
            FileData fileData = (FileData) object;
            String path = null;
            String url = null;
            boolean isFileExist = false;
            String[] params = DWImageUrlUtil.getFileUrl(fileData);
            if (params != null) {
                path = params[1];
                url = params[0];
                isFileExist = new File(path).exists();
            }
            long uploadTime = fileData.getUploadTime() != null ? fileData.getUploadTime().getTime() : 0L;
            long size = 0;
            if (System.currentTimeMillis() - uploadTime >= 60 * 60 * 1000 && fileData.getSize() != null) {
                size = fileData.getSize();
            }
            int duration = 0;
            if (fileData.getDuration() != null)
                duration = fileData.getDuration();
            int w = 0, h = 0;
            if (fileData.getWidth() != null) {
                w = fileData.getWidth();
            }
            if (fileData.getHeight() != null) {
                h = fileData.getHeight();
            }
            if ((path != null && isFileExist) || url != null) {
                if (isFileExist || !DWNetWorkUtils.isMobileNetwork(this)) {
                    playVideoUrl(path, url, w, h, duration, size, isFileExist);
                } else {
                    if(ProviderConfig.isAllowPlayVideoIn4G()){
                        playVideoUrl(path, url, w, h, duration, size, isFileExist);
                        ConfigCommonUtils.showTipInfo(this, R.string.str_play_video_in_not_wifi_toast);
                    }else{
                        final String finalPath = path;
                        final String finalUrl = url;
                        final int finalW = w;
                        final int finalH = h;
                        final int finalDuration = duration;
                        final long finalSize = size;
                        PlayVideoUtils.showPlayVideoNotInWifiDlg(this, new PlayVideoUtils.OnCheckVideoPlayListener() {
                            @Override
                            public void goPlayVideo() {
                                playVideoUrl(finalPath, finalUrl, finalW, finalH, finalDuration, finalSize, false);
                            }
                        });
                    }
                }
            }
        }
    }

    /**
     * Models listed by isCantPlayVideo use the system viewer; all others use the in-app player,
     * whose delete result comes back through REQUEST_CODE_TO_VIDEO_PLAY. The source is picked in
     * order: existing file, mLocalVideoUri, then url; with none of them it returns without
     * launching.
     */
    private void playVideoUrl(String path, String url, int w, int h, long duration, long size, boolean isFileExist) {
        if (ConfigUtils.isCantPlayVideo(Build.MODEL)) {
            final Intent intent = new Intent(Intent.ACTION_VIEW);
            File file = new File(path);
            if (file.exists()) {
                intent.setDataAndType(Uri.fromFile(file),
                        FileUtils.getMimeType(path));
            } else if (mLocalVideoUri != null || !TextUtils.isEmpty(url)) {
                if (mLocalVideoUri != null) {
                    intent.setData(mLocalVideoUri);
                } else {
                    intent.setDataAndType(Uri.parse(url), FileUtils.getMimeType(url));
                }
            } else {
                return;
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                startActivity(intent);
                ConfigSp.getInstance().setNeedShowGesture(false);
                AdUtils.setNeedAdScreenLaunch(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Intent intent = QbbRouter.with(CommunityNewTopicActivity.this).build("qbb6url://app/video/play").forIntent();
            if (isFileExist) {
                intent.setDataAndType(Uri.fromFile(new File(path)), FileUtils.getMimeType(path));
            } else if (mLocalVideoUri != null || !TextUtils.isEmpty(url)) {
                if (mLocalVideoUri != null) {
                    intent.setData(mLocalVideoUri);
                } else {
                    intent.setDataAndType(Uri.parse(url), FileUtils.getMimeType(url));
                }
            } else {
                return;
            }
            intent.putExtra("local_file", path);
            intent.putExtra("video_url", url);
            intent.putExtra("download_file", true);
            intent.putExtra("file_length", size);
            intent.putExtra("actId", 0L);
            intent.putExtra("bid", 0L);
            intent.putExtra("view_ori_video", false);
            intent.putExtra("duration", duration);
            intent.putExtra("from_event", false);
            intent.putExtra("from_community", true);
            intent.putExtra("allow_delete", true);
            intent.putExtra("width", w);
            intent.putExtra("height", h);
            try {
                startActivityForResult(intent, ConfigCommonUtils.REQUEST_CODE_TO_VIDEO_PLAY);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * elapsedRealtime of the last ACTION_DOWN outside the bar, photo, video and title areas.
     */
    private long lastTouchTime;

    /**
     * A tap outside the key bar, expression panel, media zones and title bar, released within 80
     * ms of its press, asks the key bar to show the keyboard. Exceptions from normal dispatch are
     * printed and the event counts as handled.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (!DWViewUtils.isTouchInView(ev, emojiKeyBar.getCommentBar())
                && !DWViewUtils.isTouchInView(ev, emojiKeyBar.getExpression())
                && !DWViewUtils.isTouchInView(ev, mPhotoZone)
                && !DWViewUtils.isTouchInView(ev, mVideoZone)
                && !DWViewUtils.isTouchInView(ev, titleBar)) {
            if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                lastTouchTime = SystemClock.elapsedRealtime();
            } else if (ev.getAction() == MotionEvent.ACTION_UP) {
                if (SystemClock.elapsedRealtime() - lastTouchTime < 80) {
                    emojiKeyBar.onTouchShowSoft();
                }
            }
        }
        try {
            return super.dispatchTouchEvent(ev);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    @Override
    public void onSoftKeyInputShow(int keybordHeight) {

    }

    @Override
    public boolean onAddTouch() {
        return false;
    }

    @Override
    public void onSoftKeyInputHide() {

    }

    /**
     * The upload callback is moved to the UI thread before uploadImgDone runs. Empty paths start
     * nothing and leave the upload prompt hidden.
     */
    @Override
    protected void uploadImg(final String path, final Uri uri) {
        if (!TextUtils.isEmpty(path)) {
            mUploadImgId = CommunityMgr.getInstance().uploadImg(path, new CommunityMgr.FileUploadListener() {
                @Override
                public void onFileUpload(final int status, final int progress, final String response, final FileData fileData) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            uploadImgDone(status, progress, response, uri, fileData);
                        }
                    });
                }
            });
            setUploadPromptVisible(true);
        }
    }

    @Override
    public void onItemClick(BaseRecyclerHolder holder, int position) {

    }

    /**
     * Page name for analytics: comment and reply modes win over the default post name.
     */
    @Override
    public String getPageName() {
        if (fromComment) {
            return "Community_Add_Comment";
        }
        if (fromReply) {
            return "Community_Add_Reply";
        }
        return "Community_Add_Post";
    }

    public static Intent buildIntent(Context context, boolean needResult, boolean toAfterAdd) {
        Intent intent = new Intent(context, CommunityNewTopicActivity.class);
        intent.putExtra("extra_need_result", needResult);
        intent.putExtra("to_own_after_add_post", toAfterAdd);
        return intent;
    }

    /**
     * The share tag's own title goes into the title extra, which becomes the editor text. The
     * title argument goes into inner_title, which becomes the share postfix. Results are always
     * requested and the own page is never opened.
     */
    public static Intent buildIntent(Context context, ShareTag shareTag, String title, String shareUrl, ArrayList<String> jsonList, ArrayList<String> fileNames) {
        int type = shareTag.getShareFrom() == null ? -1 : shareTag.getShareFrom().intValue();
        Intent intent = new Intent(context, CommunityNewTopicActivity.class);
        intent.putExtra("title", shareTag.getTitle());
        intent.putExtra("url", shareTag.getInnerUrl());
        intent.putExtra("inner_title", title);
        intent.putExtra("share_url", shareUrl);
        intent.putExtra("gson_list", jsonList);
        intent.putExtra("file_name", fileNames);
        intent.putExtra("type", type);
        intent.putExtra("to_own_after_add_post", false);
        intent.putExtra("extra_need_result", true);
        return intent;
    }

    private void logLoginEvent(String action, String result){
        AliAnalytics.logLoginV3(getPageNameWithId(), action, result, null);
    }

    /**
     * Always overwrites onlySupportVideo and the thumbnail position, but only replaces the video
     * fields when a path is present. BBStory videos are fixed at 640x640 mode 6. Others read media
     * info, swapping sides for 90 or 270 degree rotation, so 1920x1080 rotated 90 becomes
     * 1080x1920; a duration of 0 or below falls back to the media's own.
     */
    private boolean initVideoFromIntent(Intent intent){
        boolean isBBStory = intent.getBooleanExtra("_extra_bbstory", false);
        String videoPath = intent.getStringExtra("_extra_video_file");
        int duration = intent.getIntExtra("_extra_duration", 0);
        mVideoThumbPos = intent.getIntExtra("_extra_video_thumb_pos", 0);
        onlySupportVideo = intent.getBooleanExtra("only_support_video", false);
        if(videoPath != null){
            if(isBBStory) {
                mVideoWidth = 640;
                mVideoHeight = 640;
                mVideoMode = 6;
            }else {
                TMediaInfo mediaInfo = TMediaInfo.getMediaInfo(videoPath);
                mVideoWidth = mediaInfo.mVideoWidth;
                mVideoHeight = mediaInfo.mVideoHeight;
                if(mediaInfo.mVideoRotation == 90 || mediaInfo.mVideoRotation == 270){
                    mVideoWidth = mediaInfo.mVideoHeight;
                    mVideoHeight = mediaInfo.mVideoWidth;
                }
                mVideoMode = 2;
                if(duration <= 0) {
                    duration = mediaInfo.mVideoDuration;
                }
            }
            mStartPos = 0;
            mEndPos = duration;
            mVideoDuration = duration;
            mLeftTrimBarLeft = -1;
            mRightTrimBarLeft = -1;
            mScrollPos = 0;
            isLocalVideo = true;
            mLocalVideoPath = videoPath;
            mLocalVideoUri = null;
            return true;
        }
        return false;
    }

    /**
     * Points the video fields at a file using its media info with the full duration, and refreshes
     * the thumbnails. The produce-success path uses it to switch to the rendered output.
     */
    private void setLocalVideo(String videoPath) {
        TMediaInfo mediaInfo = TMediaInfo.getMediaInfo(videoPath);
        mVideoWidth = mediaInfo.mVideoWidth;
        mVideoHeight = mediaInfo.mVideoHeight;
        mVideoMode = 2;
        mStartPos = 0;
        mEndPos = mediaInfo.mVideoDuration;
        mVideoDuration = mediaInfo.mVideoDuration;
        mLeftTrimBarLeft = -1;
        mRightTrimBarLeft = -1;
        mScrollPos = 0;
        isLocalVideo = true;
        this.mLocalVideoPath = videoPath;
        mLocalVideoUri = null;
        updateFixedThumbView();
    }

    private void logClickEvent(HashMap<String, String> maps){
        AliAnalytics.logCommunityV3(getPageNameWithId(), "Click", null, maps);
    }

    /**
     * Button click payload; the produce State key is added only when getProduceState returns a
     * value.
     */
    private HashMap<String, String> buildButtonMap(String buttonName){
        HashMap<String, String> maps = new HashMap<String,String>();
        maps.put("itemType", "Button");
        maps.put("itemId", buttonName);
        String state = getProduceState();
        if(!TextUtils.isEmpty(state)){
            maps.put("State", state);
        }
        return maps;
    }

    /**
     * Analytics codes: producing gives "0", failed "1", complete "2". Initial and background give
     * null, so no State is logged.
     */
    private String getProduceState(){
        if(produceState == STATE_PRODUCING){
            return String.valueOf(0);
        }else if(produceState == STATE_FAILED){
            return String.valueOf(1);
        }else if(produceState == STATE_COMPLETE){
            return String.valueOf(2);
        }
        return null;
    }

    /**
     * Needs both the engine and a live surface, or it returns without starting. Music is set to
     * repeat, and produce=true makes the engine render to output instead of just previewing.
     */
    private void setVideoDataSource(){
        if(videoEditEngine == null || previewSurfaceTexture == null){
            return;
        }
        ProduceData produceData = VideoEditMgr.getProduceData();
        if(produceData != null){
            videoEditEngine.setTexture(previewSurfaceTexture);
            videoEditEngine.setDisplaySize(produceData.videoWidth, produceData.videoHeight);
            VideoParam videoParam = new VideoParam();
            videoParam.videoEditPath = VideoEditMgr.getVideoEditTmpDir();
            videoParam.videoList = produceData.videoList;
            if(!TextUtils.isEmpty(produceData.musicPath)){
                videoParam.musicInfo = new TMusicInfo();
                videoParam.musicInfo.musicPath = produceData.musicPath;
                videoParam.musicInfo.repeat = true;
            }
            videoParam.videoVolume = produceData.videoVolume;
            videoParam.musicVolume = produceData.musicVolume;
            videoParam.filterFile = produceData.filterFile;
            videoParam.filterAlgId = produceData.filterAlgId;
            videoParam.defaultIntensity = produceData.defaultIntensity;
            videoParam.stickerList = produceData.stickerList;
            videoParam.produce = true;
            videoEditEngine.setDataSource(videoParam);
        }
    }

    /**
     * Clamps to 0..100 and never shows less than the highest value so far. Example: with 40 shown,
     * 35 still shows 40 and 120 shows 100.
     */
    private void updateProduceProgress(int progress) {
        if (progress < 0) {
            progress = 0;
        }
        if (progress > 100) {
            progress = 100;
        }
        if (progress >= produceProgress) {
            produceProgress = progress;
        } else {
            progress = produceProgress;
        }
        if(producingTextView != null){
            producingTextView.setText(getResources().getString(R.string.str_video_edit_producing, progress + "%"));
        }
        if(produceBar != null){
            produceBar.setProgress(progress);
        }
    }

    private TextureView.SurfaceTextureListener surfaceTextureListener = new TextureView.SurfaceTextureListener() {
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
            // Every new texture view starts a fresh produce run, which is how retry, resume and
            // onNewIntent restart rendering.
            previewSurfaceTexture = surface;
            produceState = STATE_PRODUCING;
            setVideoDataSource();
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            // Cleared so setVideoDataSource never hands a destroyed surface to the engine.
            // Returning true lets the TextureView release the SurfaceTexture itself.
            previewSurfaceTexture = null;
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {

        }
    };

    /**
     * Partial output is deleted whenever errorNo is above 0. Success analytics are logged off the
     * UI thread, and UI changes are posted with runOnUiThread; only events with state 6 decide
     * success or failure.
     */
    private VideoEditEngine.OnSaveProgressListener saveProgressListener = new VideoEditEngine.OnSaveProgressListener() {
        @Override
        public void onSaveProgressChanged(final int state, final int progress, final int total, final int errorNo, final String outputPath, boolean done) {
            if(errorNo > 0){
                if(outputPath != null) {
                    FileUtils.deleteFileOrFolder(outputPath);
                }
            }
            if(state == 6){
                if(CommunityNewTopicActivity.this.produceState == STATE_PRODUCING) {
                    if (progress >= total && total > 0) {
                        if (outputPath != null) {
                            TMediaInfo mediaInfo = TMediaInfo.getMediaInfo(outputPath);
                            HashMap<String,String> diOpenMap = new HashMap<>();
                            diOpenMap.put("videoDuration", String.valueOf(mediaInfo.mVideoDuration));
                            diOpenMap.put("videoWidth", String.valueOf(mediaInfo.mVideoWidth));
                            diOpenMap.put("videoHeight", String.valueOf(mediaInfo.mVideoHeight));
                            AliAnalytics.logCommunityV3(getPageNameWithId(), "Community_VideoEdit_Produce_Succeed", null, diOpenMap);
                        }
                    }
                }
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    int process = 0;
                    try {
                        // Percent is progress*100/total, so progress 45 of total 90 gives 50. A
                        // total of 0 throws, is caught, and shows 0.
                        process = progress*100/total;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    updateProduceProgress(process);
                    if(state == 6) {
                        // produceProgress is cleared first, because updateProduceProgress
                        // otherwise never lowers the value it shows.
                        if(errorNo > 0){//生产失败
                            produceProgress = 0;
                            updateProduceProgress(produceProgress);
                            produceState = STATE_FAILED;
                            // Failures show the fail view at once unless a retry happened less
                            // than a second ago; in that case it is shown after a 1000 ms delay.
                            if(lastRetryTime <= 0 || SystemClock.elapsedRealtime() - lastRetryTime >= 1000){
                                DWViewUtils.setViewGone(producingView);
                                DWViewUtils.setViewVisible(produceFailView);
                            }else {
                                LifeApplication.mHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        DWViewUtils.setViewGone(producingView);
                                        DWViewUtils.setViewVisible(produceFailView);
                                    }
                                }, 1000);
                            }
                            logLoginEvent("Community_VideoEdit_Produce_Failed", null);
                        }else if(produceState == STATE_PRODUCING && progress >= total && total > 0){//生产成功
                            produceState = STATE_COMPLETE;
                            DWViewUtils.setViewGone(producingView);
                            DWViewUtils.setViewGone(produceFailView);
                            DWViewUtils.setViewGone(produceMaskView);
                            DWViewUtils.setViewVisible(videoFlagView);
                            setLocalVideo(outputPath);
                        }
                        lastRetryTime = -1;
                    }
                }
            });
        }
    };

    /**
     * Set by updateFixedThumbView whenever the media changes and toggled by the key bar.
     * addPostDataItems reads it when building photo entries.
     */
    private boolean watermarkEnabled = false;

    /**
     * On focus, the key bar counter shows the current length over the limit; a focused view other
     * than the content editor shows a limit of 0.
     */
    private View.OnFocusChangeListener contentFocusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                View view = v;
                EditText et = (EditText) view;
                int length = et.getText().toString().length();
                int MAX_CONTENT_COUNT_CURRENT;
                if(view == mContentEt) {
                    MAX_CONTENT_COUNT_CURRENT = MAX_CONTENT_COUNT;
                }else{
                    MAX_CONTENT_COUNT_CURRENT = 0;
                }
                emojiKeyBar.setTvCountText(length + "/" + MAX_CONTENT_COUNT_CURRENT);
            }
        }
    };

}
