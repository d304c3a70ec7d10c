/*
 * Plays one chapter of a course, sending chapters that carry a media URL to the embedded video
 * controller and all others to the shared background audio player in BBMusicHelper. The launch
 * extras pick the course and chapter. Either the locally cached course detail or a server
 * chapter-detail response fills chapterList, and switchChapter, requestChapterUrl and playChapter
 * then route the chosen entry after checking purchase/trial state and mobile-data permission.
 * Asynchronous results come back through message receivers matched by request id. Callbacks from
 * the video controller and from the audio player both update one shared seek bar, time labels,
 * title texts and play button. chapterIndex, currentChapterId, playerState and the pending flags
 * are shared state that many of these paths read and write, so changing one path usually affects
 * the others.
 */
package com.dw.btime.course.controller.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Space;
import android.widget.TextView;

import com.dw.ad.utils.AdUtils;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.dialog.DWDialog;
import com.dw.btime.base_library.utils.AppUtils;
import com.dw.btime.base_library.utils.BTScreenUtils;
import com.dw.btime.base_library.utils.DWNetWorkUtils;
import com.dw.btime.base_library.utils.DWStatusBarUtils;
import com.dw.btime.base_library.utils.DWViewUtils;
import com.dw.btime.common.music.TreasuryController;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.config.CourseChapterConfig;
import com.dw.btime.config.life.BaseActivity;
import com.dw.btime.config.music.BBMusicHelper;
import com.dw.btime.config.music.BBMusicItem;
import com.dw.btime.config.music.BBSource;
import com.dw.btime.config.music.BBState;
import com.dw.btime.config.music.MusicUtils;
import com.dw.btime.config.music.OnBBMusicPlayStateListener;
import com.dw.btime.config.utils.ConfigCommonUtils;
import com.dw.btime.config.utils.ConfigUtils;
import com.dw.btime.course.interfaces.PlayerControllerCallback;
import com.dw.btime.course.view.CCVideoPlayerController;
import com.dw.btime.dto.parenting.ChapterProgress;
import com.dw.btime.dto.parenting.ParentingCourseChapter;
import com.dw.btime.dto.parenting.ParentingCourseChapterDetailRes;
import com.dw.btime.dto.parenting.ParentingCourseDetail;
import com.dw.btime.dto.parenting.ParentingCourseDetailRes;
import com.dw.btime.module.qbb_fun.imageloader.ImageLoaderUtil;
import com.dw.btime.parent.R;
import com.dw.btime.parent.mgr.ParentAstMgr;
import com.dw.btime.parent.utils.IdeaViewUtils;
import com.dw.btime.provider.helper.ProviderConfig;
import com.dw.btime.treasury.helper.ParentMusicItemFactory;
import com.dw.core.imageloader.request.target.ITarget;
import com.dw.core.utils.BTMessageLooper;

import java.util.HashMap;
import java.util.List;

/**
 * Acts as its own click listener, as the audio-state listener registered by
 * BBMusicHelper.bindHelper, and as the callback of the embedded CCVideoPlayerController, so events
 * from all three sources land on the same fields.
 */
public class CourseChapterDetailActivity extends CourseBaseActivity implements View.OnClickListener,
        OnBBMusicPlayStateListener, PlayerControllerCallback {

    /** 静态字段 **/
    public static boolean pause;

    /** 外部传入 **/
    private long courseId;     // 课程id
    /**
     * Chapter named by the launch intent. The chapter-detail receiver overwrites it with the
     * locally recorded last chapter when that id is positive. Switching chapters does not update
     * it; currentChapterId tracks the chapter actually requested.
     */
    private long chapterId;     // 章节id
    /**
     * When true, initDataV1 asks the server for chapter detail instead of reading the cached
     * course, and playback starts from that response.
     */
    private boolean isQbbJump;      // 是否跳转进入

    /** 内部 **/
    private List<ParentingCourseChapter> chapterList;
    /**
     * Progress records for courseId, reloaded on every applyCourseDetail call and cleared and
     * dropped in onDestroy.
     */
    private List<ChapterProgress> progressList;
    /**
     * Zero-based position of the shown chapter in chapterList. The order label shows it plus one,
     * and it bounds previous/next navigation; for example, index 0 disables going back.
     */
    private int chapterIndex;
    /**
     * Secret paired with currentChapterId. requestChapterUrl and the chapter-detail receiver set
     * it, and requestAgain reuses it for retries.
     */
    private String chapterSecret;
    /**
     * Last state reported by onVideoStateChanged, starting at 4, a value that onVideoStateChanged
     * handles by showing the play icon. Values 1 and 2 send seek and play actions to the video
     * controller; every other value sends them to BBMusicHelper.
     */
    private int playerState = 4;
    private String courseName;
    private String courseHeadPic;
    /**
     * Content page URL of the shown chapter. updateTitleViews shows contentText only when this is
     * non-empty, and clicking contentText opens it.
     */
    private String contentUrl;
    /**
     * Non-zero while a chapter-detail request is outstanding; onDestroy cancels it when non-zero.
     */
    private int chapterDetailRequestId = 0;     // 获取章节详情request id
    /**
     * Also serves as an in-flight guard: requestChapterUrl and requestAgain send a request only
     * while this is 0. The URL receiver resets it to 0 only for a response whose id matches it.
     */
    private int chapterUrlRequestId = 0;        // 获取章节视频或音频地址request id
    /**
     * Taken from the course detail. When true, isChapterPlayable accepts every chapter and
     * canNextTipShow ignores allowTry. initBBMusicItem also receives it.
     */
    private boolean hasBought;
    /**
     * System UI flags captured in initWindow before any full-screen change, so leaving full screen
     * on API 19+ can restore the exact prior flags.
     */
    private int originalUiFlags;
    /**
     * Set when onPause pauses a video in state 2, or when Wi-Fi returns while the activity is
     * paused. onResume consumes it, resumes the controller and clears pending4GPlay.
     */
    private boolean resumePlayPending = false;
    /**
     * Fling-to-exit only counts when the fling starts above this many pixels from the top; it is
     * computed once from 360dp in initWindow.
     */
    private int touchLimitPx;       // 触摸限制范围，超过此范围不触发退出
    /**
     * Chapter last passed to requestChapterUrl, or seeded from chapterId in initDataV1. Play
     * clicks, the playlist extra, analytics and the URL receiver all look up the chapter by this
     * id.
     */
    private long currentChapterId = 0;
    /**
     * Secret from the launch intent. It is used only for chapter-detail requests, both the first
     * one and the retry from the empty view.
     */
    private String intentSecret;

    /** 内部视图 **/
    private TextView courseNameText;
    private TextView chapterNameText;
    private TextView contentText;
    private TextView orderListText;
    private TextView curPosText;
    private TextView durationText;
    private SeekBar seekBar;
    private ImageView prevButton;
    private ImageView nextButton;
    private ImageView playButton;
    private ImageView coverImage;

    /**
     * Embedded video view. Its state callbacks drive playerState, and most methods check it for
     * null before use.
     */
    private CCVideoPlayerController playerController;

    private View thumbLayout;
    private View displayView;
    private View titleBar;
    private View bottomBar;
    private View bottomSpacer;
    private View mainView;
    private View chapterCourseNameView;

    private GestureDetector gestureDetector;
    /**
     * True from the start to the end of a user drag. onPosition skips updates while it is set, so
     * audio position callbacks do not move the thumb away from the finger.
     */
    private boolean isSeekTracking;
    /**
     * Progress of the last finished drag, applied once by the next updateProgressUi so the bar
     * does not snap back to a stale position before the seek takes effect. -1 means none.
     */
    private int pendingSeekProgress = -1;

    /** 其他 **/
    private boolean pending4GPlay = false;

    /**
     * Extra keys must match those read in initIntent. A null secret is allowed. The slide-in
     * transition is applied only when the caller is an Activity, because overridePendingTransition
     * is an Activity method.
     */
    public static void openChapterDetail(Context context, long courseId, long chapterId, String secret, boolean qbbJump) {
        Intent intent = new Intent(context, CourseChapterDetailActivity.class);
        intent.putExtra("course_Id", courseId);
        intent.putExtra("chapter_Id", chapterId);
        intent.putExtra("qbb_jump", qbbJump);
        intent.putExtra("secret_chapter", secret);
        context.startActivity(intent);
        if (context instanceof Activity) {
            ((Activity) context).overridePendingTransition(R.anim.course_play_show, R.anim.activity_alpha_out);
        }
    }

    /**
     * Without a secret or the jump flag, initDataV1 takes the cached-course path.
     */
    public static void openChapterDetail(Context context, long courseId, long chapterId) {
        openChapterDetail(context, courseId, chapterId, null, false);
    }

    /**
     * 打开当前正在播放的章节
     */
    public static void openChapterDetail(Context context) {
        // Opens whatever BBMusicHelper is playing, using its set id as the course and its music id
        // as the chapter. When an instance is alive, CLEAR_TOP with SINGLE_TOP routes to that
        // instance's onNewIntent. Because need_update is not set there, onNewIntent brings the
        // page forward without switching chapter.
        long setId = BBMusicHelper.getBBSetId();
        long musicId = BBMusicHelper.getBBMusicId();
        Intent intent = new Intent(context, CourseChapterDetailActivity.class);
        intent.putExtra("course_Id", setId);
        intent.putExtra("chapter_Id", musicId);
        if (CourseChapterConfig.isAlive) {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        }
        context.startActivity(intent);
        if (context instanceof Activity) {
            ((Activity) context).overridePendingTransition(R.anim.course_play_show, R.anim.activity_alpha_out);
        }
    }

    /**
     * need_update is added only when an instance is alive, so an existing page switches chapter
     * through onNewIntent and tryPlayChapter. Otherwise a fresh page loads the chapter through
     * initDataV1. No custom transition is applied here.
     */
    public static void openChapterDetailForVideo(Context context, long courseId, long chapterId) {
        Intent intent = new Intent(context, CourseChapterDetailActivity.class);
        intent.putExtra("course_Id", courseId);
        intent.putExtra("chapter_Id", chapterId);
        if (CourseChapterConfig.isAlive) {
            intent.putExtra("need_update", true);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        }
        context.startActivity(intent);
    }

    @Override
    public void initWindow() {
        // Keeps the screen on for the life of the window so video or audio is not interrupted by
        // screen timeout.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        DWStatusBarUtils.setDefaultStatusBarColor(this, 0);
        // Converts 360dp to pixels for isTopArea; on a density of 3 this gives 1080px.
        touchLimitPx = BTScreenUtils.dp2px(this, 360.0f);
        originalUiFlags = getWindow().getDecorView().getSystemUiVisibility();
    }

    @Override
    public void initIntent(Intent intent) {
        // Missing extras default to 0 ids and a false jump flag; the secret becomes null.
        courseId = intent.getLongExtra("course_Id", 0);
        chapterId = intent.getLongExtra("chapter_Id", 0);
        isQbbJump = intent.getBooleanExtra("qbb_jump", false);
        intentSecret = intent.getStringExtra("secret_chapter");
    }

    @Override
    public int generateIdLayout() {
        return R.layout.chapter_player;
    }

    @Override
    public void initViewsV1() {
        setStatusBarFlag(0xFF000000);
        // Runs before the other lookups because it finds sp_1 and sp_2 itself.
        updateSpacerVisibility();
        bottomSpacer = findViewById(R.id.sp_3);
        bottomBar = findViewById(R.id.bottom_bar);
        mainView = findViewById(R.id.main_view);
        displayView = findViewById(R.id.display_view);
        chapterCourseNameView = findViewById(R.id.chapter_course_name_view);
        mProgress = findViewById(R.id.progress);
        mEmpty = findViewById(R.id.empty);
        // Lets the empty view consume touches so taps do not reach views behind it.
        IdeaViewUtils.setOnTouchListenerReturnTrue(mEmpty);

        playerController = findViewById(R.id.player_controller);
        // A first argument of true is what onConfigurationChanged passes for portrait, so the
        // controller starts in its portrait UI.
        playerController.switchPlayerUI(true, true);
        playerController.setCallback(this);
        titleBar = findViewById(R.id.ll_title);
        DWStatusBarUtils.layoutTitleBarRelativeParams(titleBar);
        titleBar.setOnClickListener(this);

        thumbLayout = findViewById(R.id.fl_thumb);
        coverImage = findViewById(R.id.iv_head);
        chapterNameText = findViewById(R.id.tv_chapter_name);
        courseNameText = findViewById(R.id.tv_course_name);
        curPosText = findViewById(R.id.tv_cur_pos);
        seekBar = findViewById(R.id.seekbar);
        durationText = findViewById(R.id.tv_duration);
        playButton = findViewById(R.id.iv_play);
        playButton.setOnClickListener(this);
        prevButton = findViewById(R.id.iv_pre);
        prevButton.setOnClickListener(this);
        nextButton = findViewById(R.id.iv_next);
        nextButton.setOnClickListener(this);
        orderListText = findViewById(R.id.tv_order_list);
        orderListText.setOnClickListener(this);
        contentText = findViewById(R.id.tv_content);
        contentText.setOnClickListener(this);

        // Must run after the lookups above: it resizes courseNameText and chapterNameText and
        // hides bottomSpacer, and on null views it would do nothing.
        adjustFor480P();
        // Gives the display view its non-full-screen size before anything is shown.
        applyDisplayLayout(false);

        // Registers this page for audio state callbacks such as onPlay, onPaused and onPosition;
        // onDestroy unbinds it.
        BBMusicHelper.bindHelper(this, ParentAstMgr.getInstance(), TreasuryController.getInstance());
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Ignores changes made by updateProgressUi calling setProgress, so only finger
                // drags update the labels here.
                if (!fromUser) {
                    return;
                }
                long duration = 0;
                long position = 0;
                // Only previews the time while dragging; the real seek happens in
                // onStopTrackingTouch. For example, a duration of 600000 and progress 25 give
                // 150000, and the clamps keep the value within 0 to duration.
                if (playerState == 1 || playerState == 2) {
                    if (playerController != null) {
                        duration = playerController.getDuration();
                    }
                    if (duration > 0) {
                        position = duration * progress / 100;
                        if (position > duration) {
                            position = duration;
                        }
                        if (position < 0) {
                            position = 0;
                        }
                    }
                } else {
                    // Audio previews only when the player is Playing or Paused. Otherwise duration
                    // stays 0 and the labels show the zero-duration string.
                    if (BBMusicHelper.getBBState() == BBState.Playing || BBMusicHelper.getBBState() == BBState.Paused) {
                        duration = BBMusicHelper.getBBDuration();
                        if (duration > 0) {
                            position = duration * progress / 100;
                            if (position > duration) {
                                position = duration;
                            }
                            if (position < 0) {
                                position = 0;
                            }
                        }
                    }
                }
                updateProgressUi(position, duration);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Swaps in a drag thumb drawable; onStopTrackingTouch restores the normal one.
                seekBar.setThumb(getResources().getDrawable(R.drawable.ic_cc_video_seek_bar_thumb_portrait));
                isSeekTracking = true;
                if (playerController != null) {
                    // Stops the controller's progress checker so its onPlayerProgress callbacks do
                    // not overwrite the dragged position.
                    playerController.stopProgressChecker();
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                seekBar.setThumb(getResources().getDrawable(R.drawable.ic_course_audio_play_seekbar_thumb));
                // Acts only if this listener saw the drag start, so a stray stop event does not
                // seek.
                if (isSeekTracking) {
                    int progress = seekBar.getProgress();
                    seekToProgress(progress);
                    isSeekTracking = false;
                    // Stored after the seek so the next updateProgressUi shows the dropped
                    // position once instead of the pre-seek one.
                    pendingSeekProgress = progress;
                    if (playerController != null) {
                        // Saves the new position as chapter progress and restarts the checker that
                        // onStartTrackingTouch stopped.
                        playerController.saveChapterProgress();
                        playerController.startProgressChecker();
                    }
                }
            }
        });

        // Fed every touch by dispatchTouchEvent; gestureListener only reacts to flings.
        gestureDetector = new GestureDetector(this, gestureListener);
    }

    /**
     * 初始化数据
     */
    @Override
    public void initDataV1() {
        // Jump path: chapter and course data arrive in the chapter-detail receiver, which hides
        // this spinner and starts playback.
        if (isQbbJump) {
            chapterDetailRequestId = ParentAstMgr.getInstance().requestChapterDetail(chapterId, intentSecret);
            setProgressVisible(true);
        } else {
            // 加载课程和章节信息
            loadCourseDetail();
            // Seeds currentChapterId so a play click before any switch targets the launched
            // chapter.
            currentChapterId = chapterId;
            // If the audio player already holds this exact course chapter from the Chapter source
            // and is playing or paused, only the labels and button are synced; the audio is not
            // restarted.
            if (BBMusicHelper.getBBBBSource() == BBSource.Chapter
                    && (BBMusicHelper.getBBState() == BBState.Playing || BBMusicHelper.getBBState() == BBState.Paused)
                    && BBMusicHelper.getBBSetId() == courseId && BBMusicHelper.getBBMusicId() == chapterId) {
                // 已有音乐在播放，同步播放状态
                updateProgressUi(BBMusicHelper.getBBCurrentPosition(), BBMusicHelper.getBBDuration());
                boolean isPlaying = BBMusicHelper.getBBState() == BBState.Playing;
                updatePlayButton(isPlaying);
            } else {
                // 刷新播放器准备播放
                ParentingCourseChapter chapter = findChapterById(chapterId);
                switchChapter(chapter, true);
            }
        }
    }

    /**
     * 点击事件
     */
    @Override
    public void onClick(View v) {
        if (v == titleBar) {
            exitActivity();
        } else if (v == playButton) {
            onClickPlay(currentChapterId);
        } else if (v == prevButton) {
            moveToPrevChapter();
        } else if (v == nextButton) {
            goToNextChapter();
        } else if (v == orderListText) {
            Intent intent = new Intent(this, CoursePlaylistActivity.class);
            intent.putExtra("course_id", courseId);
            // The playlist receives chapter_id only when playerState is 1, 2 or 5; in other states
            // it opens without one. Request code 1 is the code onActivityResult checks.
            if (playerState == 2
                    || playerState == 1
                    || playerState == 5) {
                intent.putExtra("chapter_id", currentChapterId);
            }
            startActivityForResult(intent, 1);
            logAnalyticsEvent("Click_List",
                    getChapterLogInfo(currentChapterId),
                    null);
        } else if (v == contentText) {
            // Opens the chapter's content page; contentText is only visible when contentUrl is
            // non-empty.
            Intent intent = new Intent(this, CourseContentActivity.class);
            intent.putExtra("webview_url", contentUrl);
            intent.putExtra("webview_title_type", 0);
            startActivity(intent);
        }
    }

    /**
     * 拖动进度
     */
    private void seekToProgress(int progress) {
        long duration = 0;
        long position;
        if (playerState == 1 || playerState == 2) {
            if (playerController != null) {
                duration = playerController.getDuration();
            }
            if (duration > 0) {
                position = duration * progress / 100;
                if (position > duration) {
                    position = duration;
                }
                if (position < 0) {
                    position = 0;
                }
                if (playerController != null) {
                    playerController.seekTo(position);
                }
            }
        } else {
            if (BBMusicHelper.getBBState() == BBState.Playing || BBMusicHelper.getBBState() == BBState.Paused) {
                duration = BBMusicHelper.getBBDuration();
                if (duration > 0) {
                    position = duration * progress / 100;
                    if (position > duration) {
                        position = duration;
                    }
                    if (position < 0) {
                        position = 0;
                    }
                    BBMusicHelper.seekBBTo((int) position);
                }
            }
        }
    }

    /**
     * 显示或隐藏加载动画
     */
    private void showLoading(boolean isShow) {
        if (playerController != null) {
            playerController.displayLoading(isShow);
        }
    }

    /**
     * 清除错误视图
     */
    private void clearErrorMode() {
        if (playerController != null) {
            playerController.hideErrorMode();
        }
    }

    /**
     * 设置进度条显示或隐藏
     */
    private void setProgressVisible(boolean isVisible) {
        if (isVisible) {
            IdeaViewUtils.setViewVisible(mProgress);
        } else {
            IdeaViewUtils.setViewGone(mProgress);
        }
    }

    /**
     * 读取课程信息（带进度）
     */
    private void loadCourseDetail() {
        // Reads the course from the manager's local store. The result may be null, in which case
        // applyCourseDetail keeps the current courseId.
        ParentingCourseDetail courseDetail = ParentAstMgr.getInstance().getMusicCourseDetail(courseId);
        applyCourseDetail(courseDetail);
    }

    /**
     * 应用课程信息到视图
     */
    private void applyCourseDetail(ParentingCourseDetail courseDetail) {
        // A non-null detail replaces courseId, hasBought, cover and name, with null ids and flags
        // becoming 0 and false. Progress and chapter lists are then queried by the resulting
        // courseId. An empty chapter list shows the empty view. Otherwise the titles, cover and a
        // zeroed progress display are refreshed.
        ParentAstMgr mgr = ParentAstMgr.getInstance();
        String coverImageUrl = null;
        if (courseDetail != null) {
            coverImageUrl = courseDetail.getHeadPic();
            courseId = courseDetail.getCourseId() == null ? 0l : courseDetail.getCourseId();
            hasBought = courseDetail.getHasBought() == null ? false : courseDetail.getHasBought();
            courseHeadPic = courseDetail.getHeadPic();
            courseName = courseDetail.getName();
        }

        progressList = mgr.queryProgressListByCourseId(courseId);
        chapterList = mgr.getChapterPlayList(courseId);
        if (chapterList == null || chapterList.isEmpty()) {
            IdeaViewUtils.setEmptyViewVisible(mEmpty, this, true, false);
        } else {
            updateCurrentChapter();
            loadCover(coverImageUrl);
            updateProgressUi(0, 0);
        }
    }

    /**
     * 加载封面图
     */
    private void loadCover(String coverImageUrl) {
        if (!TextUtils.isEmpty(coverImageUrl)) {
            // System.nanoTime gives the FileItem a fresh name on each load.
            String name = String.valueOf(System.nanoTime());
            FileItem fileItem = new FileItem(0, 0, name);
            fileItem.fitType = 1;
            fileItem.setData(coverImageUrl);
            fileItem.displayWidth = getResources().getDimensionPixelSize(R.dimen.parenting_course_play_cover_width);
            fileItem.displayHeight = getResources().getDimensionPixelSize(R.dimen.parenting_course_play_cover_height);
            ImageLoaderUtil.loadImage(coverImage, fileItem, coverTarget, 0);
        } else {
            // An empty URL skips loading and shows the placeholder color.
            setCoverDrawable(null);
        }
    }

    /**
     * 设置封面图
     */
    private void setCoverDrawable(Drawable drawable) {
        if (coverImage != null) {
            if (drawable != null) {
                coverImage.setImageDrawable(drawable);
            } else {
                // A null drawable, from an empty URL or a load error, shows the thumb_color
                // resource.
                coverImage.setImageResource(R.color.thumb_color);
            }
        }
    }

    /**
     * 根据章节id更新当前章节信息
     */
    private void updateCurrentChapter() {
        // Finds chapterId in the list and takes its index, name and content URL. If it is not
        // found, chapterIndex and contentUrl keep their old values and the name is blank. For
        // example, index 2 in a 10-item list formats the order label with 3 and 10.
        ParentingCourseChapter entry;
        String name = "";
        for (int i = 0; i < chapterList.size(); i++) {
            entry = chapterList.get(i);
            if (entry != null && entry.getChapterId() != null && entry.getChapterId() == chapterId) {
                chapterIndex = i;
                name = entry.getName();
                contentUrl = entry.getContentUrl();
                break;
            }
        }
        String orderListStr = getResources().getString(R.string.str_course_audio_order_list,
                chapterIndex + 1, chapterList.size());
        updateTitleViews(name, orderListStr);
    }

    /**
     * 根据当前索引更新章节信息
     */
    private void loadCurrentChapter() {
        // An out-of-range chapterIndex yields null, and applyChapterInfo then leaves the views
        // unchanged.
        ParentingCourseChapter entry = getChapterAt(chapterIndex);
        applyChapterInfo(entry);
    }

    /**
     * 读取章节信息
     */
    private void applyChapterInfo(ParentingCourseChapter entry) {
        // Overwrites courseName with the chapter's own course name. The order label uses
        // chapterIndex as it stands at the time of the call, not the position of entry.
        if (entry == null) {
            return;
        }
        courseName = entry.getCourseName();
        String name = entry.getName();
        contentUrl = entry.getContentUrl();
        String orderListStr = getResources().getString(R.string.str_course_audio_order_list,
                chapterIndex + 1, chapterList.size());
        updateTitleViews(name, orderListStr);
    }

    /**
     * 设置视图显示
     */
    private void updateTitleViews(String chapterName, String orderList) {
        // Blank or null texts clear the views. contentText visibility follows the contentUrl
        // field, not an argument.
        if (courseNameText != null) {
            if (!TextUtils.isEmpty(courseName)) {
                courseNameText.setText(courseName);
            } else {
                courseNameText.setText("");
            }
        }
        if (chapterNameText != null) {
            if (!TextUtils.isEmpty(chapterName)) {
                chapterNameText.setText(chapterName);
            } else {
                chapterNameText.setText("");
            }
        }
        if (!TextUtils.isEmpty(contentUrl)) {
            IdeaViewUtils.setViewVisible(contentText);
        } else {
            IdeaViewUtils.setViewGone(contentText);
        }
        if (orderListText != null) {
            if (!TextUtils.isEmpty(orderList)) {
                orderListText.setText(orderList);
            } else {
                orderListText.setText("");
            }
        }
    }

    /**
     * Shows the pause icon while playing and the play icon otherwise.
     */
    private void updatePlayButton(boolean isPlaying) {
        if (playButton != null) {
            playButton.setImageResource(isPlaying ? R.drawable.ic_course_audio_btn_pause
                    : R.drawable.ic_course_audio_btn_play);
        }
    }

    /**
     * The video controller and the thumbnail layout are never shown together: true shows the
     * controller, false shows the cover thumbnail.
     */
    private void setPlayerVisible(boolean isShow) {
        if (isShow) {
            IdeaViewUtils.setViewGone(thumbLayout);
            IdeaViewUtils.setViewVisible(playerController);
        } else {
            IdeaViewUtils.setViewVisible(thumbLayout);
            IdeaViewUtils.setViewGone(playerController);
        }
    }

    /**
     * 退出页面
     */
    private void exitActivity() {
        // Forces portrait before finishing so a landscape page does not close sideways, then plays
        // the slide-out animation.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        finish();
        overridePendingTransition(0, R.anim.course_play_hide);
    }

    /**
     * 系统返回键
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Back is always consumed. It first leaves landscape, then closes a visible pay dialog,
        // and only after that exits the page.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (playerController != null && !playerController.isPortrait()) {
                fullScreen(false);
                return true;
            }

            if (canShowPayAlertDlg() && isSkuDlgShow()) {
                hideSkuDlg();
                return true;
            }

            exitActivity();
            return true;
        } else {
            return super.onKeyUp(keyCode, event);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        pause = false;
        // Marks the page alive so the static launchers reuse this instance through
        // CLEAR_TOP|SINGLE_TOP.
        CourseChapterConfig.isAlive = true;
        if (playerController != null) {
            playerController.updatePlayerState();
            // Resumes a video paused by onPause or deferred by the Wi-Fi receiver. Below API 21 it
            // otherwise restores the controller's saved state.
            if (resumePlayPending) {
                resumePlayPending = false;
                pending4GPlay = false;
                playerController.resume();
            } else {
                if (Build.VERSION.SDK_INT < 21) {
                    playerController.onRestoreWhenResume();
                }
            }
        }
        // Returns the audio service from foreground mode, which onStop may have set.
        BBMusicHelper.setUpBBStopForeground();
    }

    @Override
    public void onPause() {
        super.onPause();
        pause = true;
        if (playerController != null) {
            // A video in state 2 is paused and marked to resume. In state 1 the controller saves
            // its state below API 21 so onResume can restore it.
            if (playerState == 2) {
                playerController.pause();
                resumePlayPending = true;
            } else if (playerState == 1) {
                if (Build.VERSION.SDK_INT < 21) {
                    playerController.onSaveStateWhenPause();
                }
            }
        }
    }

    /**
     * 音乐后台播放
     */
    @Override
    public void onStop() {
        super.onStop();
        // Promotes audio to a foreground service only when it is playing and the app is no longer
        // resumed, that is, when the app goes to the background.
        if (BBMusicHelper.getBBState() == BBState.Playing
                && !AppUtils.isAppResume(this)) {
            BBMusicHelper.setUpBBAsForeground();
        }

        // Also clears the need-ad-screen flag when the app is leaving the foreground.
        if (!AppUtils.isAppResume(this)) {
            AdUtils.setNeedAdScreenLaunch(false);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unbinds the music listener and clears isAlive first, so later launches create a new
        // page. Only non-zero request ids are cancelled.
        BBMusicHelper.unBindHelper(this);
        CourseChapterConfig.isAlive = false;
        ParentAstMgr mgr = ParentAstMgr.getInstance();
        if (chapterDetailRequestId != 0) {
            mgr.cancelRequest(chapterDetailRequestId);
        }
        if (chapterUrlRequestId != 0) {
            mgr.cancelRequest(chapterUrlRequestId);
        }
        if (playerController != null) {
            playerController.release();
        }
        if(progressList != null) {
            progressList.clear();
            progressList = null;
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent current. initIntent is not rerun, so courseId stays the same
        // and newId is looked up in the existing chapterList. An id that is not in the list gives
        // a null chapter, which switchChapter ignores.
        setIntent(intent);
        boolean isNeedUpdate = intent.getBooleanExtra("need_update", false);
        long newId = intent.getLongExtra("chapter_Id", 0);
        if (isNeedUpdate) {
            tryPlayChapter(newId);
        }
    }

    /**
     * Receives the cover image: placeholders are ignored, and errors fall back to the thumb color.
     */
    private ITarget<Drawable> coverTarget = new ITarget<Drawable>() {
        @Override
        public void loadResult(Drawable data, int type) {
            applyCoverDrawable(data, type);
        }

        @Override
        public void loadPlaceholder(Drawable data, int type) {
        }

        @Override
        public void loadError(Drawable errorDrawable, int type) {
            setCoverDrawable(null);
        }

        public void applyCoverDrawable(Drawable result, int type) {
            setCoverDrawable(result);
        }
    };

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The detector sees every event before child views. When it reports an event handled, as
        // onFling does when it triggers an exit, the children do not receive that event.
        if (gestureDetector != null && gestureDetector.onTouchEvent(ev)) {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    private boolean isTopArea(MotionEvent e) {
        // Compares the fling's start Y with touchLimitPx; with a limit of 1080, a start at y=900
        // qualifies and one at y=1200 does not.
        return e != null && e.getY() < touchLimitPx;
    }

    private boolean isVerticalFling(MotionEvent e1, MotionEvent e2) {
        if (e1 == null || e2 == null) {
            return false;
        }
        float x1 = e1.getX();
        float x2 = e2.getX();
        float y1 = e1.getY();
        float y2 = e2.getY();
        float dx = Math.abs(x2 - x1);
        float dy = Math.abs(y2 - y1);
        // True when vertical travel exceeds horizontal travel; for example, dx 40 and dy 300 give
        // true. A null event gives false.
        return dx < dy;
    }

    /**
     * Exits on a downward fling (positive velocityY) that starts near the top while the player is
     * in portrait; every other fling is passed on.
     */
    private GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // 只在竖屏的上方处理下滑退出
            if (playerController != null && playerController.isPortrait()
                    && isTopArea(e1) && isVerticalFling(e1, e2) && velocityY > 0) {
                exitActivity();
                return true;
            }
            return false;
        }
    };

    /**
     * Hides the title, bottom bar, names and spacer, and on API 19+ switches to sticky immersive
     * mode with the navigation bar hidden. The reverse path shows bottomSpacer only on non-480P
     * screens, matching adjustFor480P, and restores originalUiFlags.
     */
    private void applyFullScreen(boolean isFullScreen) {
        if (isFullScreen) {
            IdeaViewUtils.setViewGone(bottomSpacer);
            IdeaViewUtils.setViewGone(bottomBar);
            IdeaViewUtils.setViewGone(chapterCourseNameView);
            IdeaViewUtils.setViewGone(titleBar);
            if (Build.VERSION.SDK_INT >= 19) {
                getWindow().getDecorView().setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            }
        } else {
            if (!BTScreenUtils.is480P(this)) {
                IdeaViewUtils.setViewVisible(bottomSpacer);
            }
            IdeaViewUtils.setViewVisible(bottomBar);
            IdeaViewUtils.setViewVisible(chapterCourseNameView);
            IdeaViewUtils.setViewVisible(titleBar);
            if (Build.VERSION.SDK_INT >= 19) {
                getWindow().getDecorView().setSystemUiVisibility(originalUiFlags);
            }
        }
        applyMainLayout(isFullScreen);
        applyDisplayLayout(isFullScreen);
    }

    /**
     * In full screen the ABOVE/BELOW anchors are cleared with 0 so the main view fills the parent;
     * otherwise it sits between the title bar and the bottom bar.
     */
    private void applyMainLayout(boolean isFullScreen) {
        if (mainView == null) return;
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mainView.getLayoutParams();
        if (lp != null) {
            if (isFullScreen) {
                lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
                lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
                lp.addRule(RelativeLayout.ABOVE, 0);
                lp.addRule(RelativeLayout.BELOW, 0);
            } else {
                lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
                lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                lp.addRule(RelativeLayout.ABOVE, R.id.bottom_bar);
                lp.addRule(RelativeLayout.BELOW, R.id.ll_title);
            }
            mainView.setLayoutParams(lp);
        }
    }

    private void applyDisplayLayout(boolean isFullScreen) {
        if (displayView == null) return;
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) displayView.getLayoutParams();
        if (lp != null) {
            if (isFullScreen) {
                lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
                lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
            } else {
                // Sets the height to 0.5625 of the screen width; for example, a 1080px width gives
                // 607 after int truncation of 607.5.
                lp.height = (int) (BTScreenUtils.getScreenWidth(this) * 0.5625f);
                lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            }
            displayView.setLayoutParams(lp);
        }
    }

    /**
     * On 480P screens shrinks both name texts to fixed sp sizes and hides the bottom spacer to
     * save vertical room.
     */
    private void adjustFor480P() {
        if (BTScreenUtils.is480P(this)) {
            if (courseNameText != null) {
                courseNameText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11f);
            }
            if (chapterNameText != null) {
                chapterNameText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f);
            }
            IdeaViewUtils.setViewGone(bottomSpacer);
        }
    }

    /**
     * Side spacers are shown only on screens that BTScreenUtils reports as taller than 18:9.
     */
    private void updateSpacerVisibility() {
        Space spaceLeft = findViewById(R.id.sp_1);
        Space spaceRight = findViewById(R.id.sp_2);
        if (BTScreenUtils.isScreenBig18To9(this)) {
            IdeaViewUtils.setViewVisible(spaceLeft);
            IdeaViewUtils.setViewVisible(spaceRight);
        } else {
            IdeaViewUtils.setViewGone(spaceLeft);
            IdeaViewUtils.setViewGone(spaceRight);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Landscape switches the controller to its non-portrait UI and hides the status bar with
        // FLAG_FULLSCREEN; portrait reverses both.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            playerController.switchPlayerUI(false, false);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            playerController.switchPlayerUI(true, false);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        // Answer to requestCourseDetail, sent after a purchase. It always hides the spinner and,
        // on success, reapplies the course, which reloads chapterList and hasBought. No request id
        // is checked here.
        registerMessageReceiver("/parenting/course/detail/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                setProgressVisible(false);
                if (BaseActivity.isMessageOK(msg)) {
                    ParentingCourseDetailRes res = (ParentingCourseDetailRes) msg.obj;
                    if (res != null) {
                        ParentingCourseDetail courseDetail = res.getCourseDetail();
                        applyCourseDetail(courseDetail);
                    }
                }
            }
        });
        // Answer to requestChapterUrl. Responses with a different or zero id are ignored. On
        // success the chapter under currentChapterId is played; on failure the network error code
        // or the server error text is shown. The error overlay is shown only when the video
        // controller is visible. The id is reset in both cases so requests can be sent again.
        registerMessageReceiver("/parenting/course/chapter/url/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                int requestMsgId = msg.getData().getInt("requestId", 0);
                if (requestMsgId == chapterUrlRequestId && requestMsgId != 0) {
                    ParentingCourseChapter chapter = findChapterById(currentChapterId);
                    if (BaseActivity.isMessageOK(msg)) {
                        playChapter(chapter);
                    } else {
                        if (DWNetWorkUtils.isNetworkError(msg.arg1)) {
                            ConfigCommonUtils.showError(CourseChapterDetailActivity.this, msg.arg1);
                        } else {
                            ConfigCommonUtils.showError(CourseChapterDetailActivity.this, BaseActivity.getErrorInfo(msg));
                        }
                        if (playerController != null && playerController.getVisibility() == View.VISIBLE) {
                            playerController.loadChapter(chapter);
                            playerController.showErrorMode(R.string.str_cc_player_video_error);
                        }
                        showLoading(false);
                    }
                    chapterUrlRequestId = 0;
                }
            }
        });
        // The audio player reports the chapter it advanced to. The page plays it, updates the
        // index and then the titles in that order, because applyChapterInfo reads chapterIndex.
        // While the page is paused, the video controller is rewound and held paused. Exceptions
        // are only printed.
        registerMessageReceiver("audio_auto_end", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                try {
                    long id = msg.getData().getLong("id", 0);
                    ParentingCourseChapter chapter = findChapterById(id);
                    playChapter(chapter);
                    setChapterIndex(id);
                    applyChapterInfo(chapter);
                    if (CourseChapterDetailActivity.pause) {
                        if (playerController != null) {
                            playerController.seekTo(0);
                            playerController.pause();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
        // Answer to a chapter-detail request. A positive last-played chapter id, looked up with
        // the courseId set before applyCourseDetail runs, replaces chapterId. The course is then
        // applied and the chapter is played with its own secret. A failure shows the clickable
        // empty view, whose tap retries the request.
        registerMessageReceiver("/parenting/course/chapter/detail/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                setProgressVisible(false);
                if (BaseActivity.isMessageOK(msg)) {
                    ParentingCourseChapterDetailRes res = (ParentingCourseChapterDetailRes) msg.obj;
                    if (res != null) {
                        ParentAstMgr mgr = ParentAstMgr.getInstance();
                        long lasChapterId = mgr.queryCourseLastChapterId(courseId);
                        if (lasChapterId > 0) {
                            chapterId = lasChapterId;
                        }
                        ParentingCourseDetail course = res.getCourse();
                        applyCourseDetail(course);
                        ParentingCourseChapter chapter = findChapterById(chapterId);
                        boolean hasMedia = chapter != null && !TextUtils.isEmpty(chapter.getMediaUrl());
                        if (chapter != null) {
                            setPlayerVisible(hasMedia);
                            currentChapterId = chapterId;
                            chapterSecret = chapter.getSecret();
                            playChapter(chapter);
                        }
                    }
                } else {
                    setEmptyVisible(true, true, null);
                }
            }
        });
        // On a switch to mobile data without video permission, a video in state 2 is paused, the
        // 4G overlay is shown and pending4GPlay is set so the Wi-Fi receiver can resume it.
        registerMessageReceiver("wifi_change_4g", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                if (DWNetWorkUtils.isMobileNetwork(CourseChapterDetailActivity.this)) {
                    if (!ConfigUtils.isAllowPlayVideoIn4G) {
                        if (playerState == 2) {
                            if (playerController != null) {
                                playerController.pause();
                                playerController.load4GUI(true);
                                pending4GPlay = true;
                            }
                        }
                    }
                }
            }
        });
        // Resumes only a video that this page paused for mobile data and that is still in state 1.
        // If the page is paused, playback is deferred to onResume through resumePlayPending; the
        // 4G overlay is cleared either way.
        registerMessageReceiver("4g_change_wifi", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                if (DWNetWorkUtils.networkIsAvailable(CourseChapterDetailActivity.this, 1)) {
                    if (playerState == 1) {
                        if (pending4GPlay) {
                            pending4GPlay = false;
                            if (playerController != null) {
                                if (pause) {
                                    resumePlayPending = true;
                                } else {
                                    playerController.play();
                                }
                                playerController.reset4GUI();
                            }
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK answers from the playlist (request code 1) are handled, and selecting the
        // chapter already current does nothing.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == 1 && data != null) {
            long newId = data.getLongExtra("chapter_id", 0);
            if (newId != currentChapterId) {
                tryPlayChapter(newId);
            }
        }
    }

    @Override
    public void setEmptyVisible(boolean isVisible, boolean isClickable, String info) {
        // The empty view's click retries the chapter-detail request after checking the network,
        // hiding the empty view and showing the spinner.
        DWViewUtils.setClickableEmptyViewVisible(mEmpty, this, isVisible, isClickable, null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!DWNetWorkUtils.networkIsAvailable(CourseChapterDetailActivity.this)) {
                    ConfigCommonUtils.showError(CourseChapterDetailActivity.this, getResources().getString(R.string.err_network));
                    return;
                }
                setEmptyVisible(false, false, null);
                setProgressVisible(true);
                chapterDetailRequestId = ParentAstMgr.getInstance().requestChapterDetail(chapterId, intentSecret);
            }
        });
    }

    private void setChapterIndex(long id) {
        // Falls back to index 0 when the id is not in the list.
        chapterIndex = findChapterIndex(id);
    }

    private int findChapterIndex(long id) {
        // Returns the first matching position, or 0 if none matches, which cannot be told apart
        // from a match on the first chapter. Null entries and null ids are skipped.
        int index = 0;
        ParentingCourseChapter entry;
        for (int i = 0; i < chapterList.size(); i++) {
            entry = chapterList.get(i);
            if (entry != null && entry.getChapterId() != null && entry.getChapterId() == id) {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * 播放章节
     */
    private void playChapter(ParentingCourseChapter chapter) {
        // Plays a chapter whose URL request has already succeeded. Audio chapters hide and stop
        // the video, may stop for a mobile-data prompt, and then queue the whole chapter list
        // starting at this chapter with playOnPrepared true. Video chapters stop the audio and
        // start the player, or on mobile data without permission only load the chapter with the 4G
        // overlay.
        if (chapter == null) {
            showLoading(false);
            return;
        }

        if (TextUtils.isEmpty(chapter.getMediaUrl())) {
            setPlayerVisible(false);
            showLoading(false);
            if (playerController != null) {
                playerController.stop();
            }
            // The prompt appears only when the audio player cannot play on mobile now and neither
            // the video nor the audio allowance is granted; the dialog then decides whether to
            // start playback.
            if (!BBMusicHelper.canMusicPlayIn4G(this)) {
                boolean allowPlayAudioIn4G = ProviderConfig.isAllowPlayAudioIn4G();
                boolean needPromptAudio = !ConfigUtils.isAllowPlayVideoIn4G
                        && !allowPlayAudioIn4G;
                if (needPromptAudio) {
                    showFlowDialogForChapter(chapter, false);
                    return;
                }
            }
            long chapterId = chapter.getChapterId() == null ? 0l : chapter.getChapterId();
            initMusicList(chapterId, true);
        } else {
            setPlayerVisible(true);
            BBMusicHelper.bbStop(true);
            if (playerController != null) {
                if (!DWNetWorkUtils.isMobileNetwork(this) || ConfigUtils.isAllowPlayVideoIn4G) {
                    playerController.initPlayer(chapter);
                } else {
                    playerController.loadChapter(chapter);
                    playerController.load4GUI(false);
                }
            }
        }
    }

    /**
     * 初始化音乐
     */
    private void initMusicList(long chapterId, boolean playOnPrepared) {
        // Converts every chapter in chapterList into audio items using the course cover. A null
        // result leaves the audio player untouched.
        List<BBMusicItem> musics = ParentMusicItemFactory.generateBBMusicItemListWithChapter(chapterList, courseHeadPic);
        if (musics == null) {
            return;
        }
        BBMusicHelper.initBBMusicItem(musics, chapterId, playOnPrepared, hasBought);
    }

    /**
     * The positive button grants the permission and starts playback: the video permission goes
     * into a static field, the audio one into ProviderConfig. The negative button loads without
     * playing: video only loads the chapter, and audio queues with playOnPrepared false.
     */
    private void showFlowDialogForChapter(final ParentingCourseChapter chapter, final boolean isVideo) {
        DWDialog.showCommonDialog(this, R.string.str_flow_prompt,
                isVideo ? R.string.str_play_video_in_not_wifi_tip1 : R.string.str_play_audio_in_not_wifi_tip,
                R.layout.bt_custom_hdialog, true, R.string.str_treasury_flow_pid, R.string.str_cancel, new DWDialog.OnDlgClickListener() {
                    @Override
                    public void onPositiveClick() {
                        if (isVideo) {
                            ConfigUtils.isAllowPlayVideoIn4G = true;
                            if (playerController != null) {
                                playerController.initPlayer(chapter);
                            }
                        } else {
                            ProviderConfig.setAllowPlayAudioIn4G(true);
                            if (chapter != null) {
                                long chapterId = chapter.getChapterId() == null ? 0l : chapter.getChapterId();
                                initMusicList(chapterId, true);
                            }
                        }
                    }

                    @Override
                    public void onNegativeClick() {
                        if (isVideo) {
                            if (playerController != null) {
                                playerController.loadChapter(chapter);
                            }
                        } else {
                            if (chapter != null) {
                                long chapterId = chapter.getChapterId() == null ? 0l : chapter.getChapterId();
                                initMusicList(chapterId, false);
                            }
                        }
                    }
                });
    }

    /**
     * Used when a user switch hits the audio mobile-data gate. Accepting grants the permission and
     * requests the URL, and playback then continues in the URL receiver. Cancel leaves everything
     * as it is.
     */
    private void showFlowDialogForSwitch(final long chapterId, final String secret, final boolean isVideo) {
        DWDialog.showCommonDialog(this, R.string.str_flow_prompt,
                isVideo ? R.string.str_play_video_in_not_wifi_tip1 : R.string.str_play_audio_in_not_wifi_tip,
                R.layout.bt_custom_hdialog, true, R.string.str_treasury_flow_pid, R.string.str_cancel, new DWDialog.OnDlgClickListener() {
                    @Override
                    public void onPositiveClick() {
                        if (isVideo) {
                            ConfigUtils.isAllowPlayVideoIn4G = true;
                            requestChapterUrl(chapterId, secret);
                        } else {
                            setPlayerVisible(false);
                            ProviderConfig.setAllowPlayAudioIn4G(true);
                            requestChapterUrl(chapterId, secret);
                        }
                    }

                    @Override
                    public void onNegativeClick() {
                    }
                });
    }

    /**
     * videoSize is already in MB, computed by switchChapter as bytes /1024/1024 (52428800 becomes
     * 50). A size of 0 gives the message without a size. Accepting loads the chapter into the
     * visible controller, grants video permission and requests the URL.
     */
    private void showVideoFlowDialog(final long chapterId, final String secret, long videoSize) {
        String message;
        if (videoSize > 0) {
            message = getResources().getString(R.string.str_play_video_in_not_wifi_tip2, String.valueOf(videoSize));
        } else {
            message = getResources().getString(R.string.str_play_video_in_not_wifi_tip1);
        }
        DWDialog.showCommonDialog(this, getResources().getString(R.string.str_flow_prompt),
                message,
                R.layout.bt_custom_hdialog, true, getResources().getString(R.string.str_treasury_flow_pid),
                getResources().getString(R.string.str_cancel), new DWDialog.OnDlgClickListener() {
                    @Override
                    public void onPositiveClick() {
                        if (playerController != null) {
                            playerController.loadChapter(findChapterById(chapterId));
                        }
                        setPlayerVisible(true);
                        ConfigUtils.isAllowPlayVideoIn4G = true;
                        requestChapterUrl(chapterId, secret);
                    }

                    @Override
                    public void onNegativeClick() {
                    }
                });
    }

    /**
     * Asked when resuming a video on mobile data; the size comes from the controller, and 0 gives
     * the message without a size. Accepting grants permission, plays and clears pending4GPlay.
     */
    private void showPlayFlowDialog() {
        String message;
        long playerNeedSize = playerController != null ? playerController.getPlayerNeedSize() : 0;
        if (playerNeedSize > 0) {
            message = getResources().getString(R.string.str_play_video_in_not_wifi_tip2, String.valueOf(playerNeedSize));
        } else {
            message = getResources().getString(R.string.str_play_video_in_not_wifi_tip1);
        }
        DWDialog.showCommonDialog(this, getResources().getString(R.string.str_flow_prompt),
                message,
                R.layout.bt_custom_hdialog, true, getResources().getString(R.string.str_treasury_flow_pid),
                getResources().getString(R.string.str_cancel), new DWDialog.OnDlgClickListener() {
                    @Override
                    public void onPositiveClick() {
                        ConfigUtils.isAllowPlayVideoIn4G = true;
                        if (playerController != null) {
                            playerController.play();
                        }
                        pending4GPlay = false;
                    }

                    @Override
                    public void onNegativeClick() {
                    }
                });
    }

    /**
     * 点击播放
     */
    public void onClickPlay(long chapterId) {
        // Video states 1 and 2 toggle the controller. Resuming needs a network, and on mobile data
        // also permission or the prompt. Any other state goes through the audio player.
        if (playerState == 2
                || playerState == 1) {
            if (playerController != null) {
                if (playerState == 2) {
                    playerController.pause();
                } else {
                    if (!DWNetWorkUtils.networkIsAvailable(this)) {
                        ConfigCommonUtils.showError(this, getResources().getString(R.string.err_network));
                        return;
                    }
                    if (DWNetWorkUtils.isMobileNetwork(this) && !ConfigUtils.isAllowPlayVideoIn4G) {
                        showPlayFlowDialog();
                    } else {
                        playerController.play();
                        pending4GPlay = false;
                        logAnalyticsEvent(getPlayActionTag(currentChapterId), getChapterLogInfo(currentChapterId), null);
                    }
                }
            }
        } else {
            BBState state = BBMusicHelper.getBBState();
            // Matches the audio player's course and chapter only, not its state. A match that is
            // neither playing nor paused is restarted through tryPlayChapter.
            boolean isChapterPlaying = BBMusicHelper.getBBBBSource() == BBSource.Chapter
                    && BBMusicHelper.getBBSetId() == courseId
                    && BBMusicHelper.getBBMusicId() == chapterId;
            if (isChapterPlaying) {
                if (state == BBState.Playing) {
                    BBMusicHelper.bbPause();
                } else if (state == BBState.Paused) {
                    if (!DWNetWorkUtils.networkIsAvailable(this)) {
                        ConfigCommonUtils.showError(this,
                                getResources().getString(R.string.err_network));
                        return;
                    }
                    BBMusicHelper.bbPlay();
                    logAnalyticsEvent(getPlayActionTag(currentChapterId), getChapterLogInfo(currentChapterId), null);
                } else {
                    tryPlayChapter(chapterId);
                    logAnalyticsEvent(getPlayActionTag(chapterId), getChapterLogInfo(chapterId), null);
                }
            } else {
                tryPlayChapter(chapterId);
                logAnalyticsEvent(getPlayActionTag(chapterId), getChapterLogInfo(chapterId), null);
            }
        }
    }

    /**
     * A locked chapter opens the pay dialog instead. A null chapter passes this check, but
     * switchChapter then returns false. On success the chapter is switched with initOnly false.
     */
    private void tryPlayChapter(long chapterId) {
        ParentingCourseChapter chapter = findChapterById(chapterId);
        if (!isChapterPlayable(chapter)) {
            setPayAlertDialog(true, courseId);
            return;
        }

        if (!DWNetWorkUtils.networkIsAvailable(this)) {
            ConfigCommonUtils.showError(this, getResources().getString(R.string.err_network));
            return;
        }

        switchChapter(chapter, false);
    }

    /**
     * Returns the first chapter whose id matches, or null when the list is null or empty or no
     * chapter matches. Null entries and null ids are skipped.
     */
    private ParentingCourseChapter findChapterById(long id) {
        ParentingCourseChapter result = null;
        if (chapterList != null && !chapterList.isEmpty()) {
            for (ParentingCourseChapter chapter : chapterList) {
                if (chapter == null || chapter.getChapterId() == null) {
                    continue;
                }
                if (chapter.getChapterId() == id) {
                    result = chapter;
                    break;
                }
            }
        }
        return result;
    }

    private void goToNextChapter() {
        moveToNextChapter(true);
    }

    /**
     * With show true (button or controller), the last chapter shows a tip and a locked chapter
     * opens the pay dialog, and false is returned. With show false (end of video), those same
     * cases return true, which tells onVideoStateChanged to show the replay view. For example,
     * index 9 of 10 with show false returns true. chapterIndex advances only if switchChapter
     * returns true.
     */
    private boolean moveToNextChapter(boolean show) {
        if (chapterList != null && !chapterList.isEmpty()) {
            if (chapterIndex < chapterList.size() - 1) {
                int index = chapterIndex + 1;
                ParentingCourseChapter chapter = getChapterAt(index);
                logAnalyticsEvent(getActionName(chapter, false), getChapterLogTrackInfo(chapter), buildParamMap("State", "1"));
                if (!isChapterPlayable(chapter)) {
                    // Leaves landscape before the pay dialog opens, and also before switching to
                    // an audio chapter, since the video view will be hidden.
                    if (!playerController.isPortrait()) {
                        fullScreen(false);
                    }
                    setPayAlertDialog(true, courseId);
                    return !show;
                } else {
                    if (chapter != null && TextUtils.isEmpty(chapter.getMediaUrl()) && !playerController.isPortrait()) {
                        fullScreen(false);
                    }
                }

                if (!DWNetWorkUtils.networkIsAvailable(this)) {
                    ConfigCommonUtils.showError(this, getResources().getString(R.string.err_network));
                    return false;
                }

                if (switchChapter(chapter, false)) {
                    chapterIndex = index;
                }

                if (playerController != null) {
                    playerController.hideNextTip();
                }
            } else {
                if (!show) {
                    return true;
                }
                ConfigCommonUtils.showTipInfo(this, R.string.str_cc_player_last_chapter_tip);
            }
        }
        return false;
    }

    /**
     * Goes back only when chapterIndex is above 0. It logs State 0 where moveToNextChapter logs 1,
     * opens the pay dialog for locked chapters, and updates the index only if switchChapter
     * returns true.
     */
    private void moveToPrevChapter() {
        if (!DWNetWorkUtils.networkIsAvailable(this)) {
            ConfigCommonUtils.showError(this, getResources().getString(R.string.err_network));
            return;
        }

        if (chapterList != null && !chapterList.isEmpty() && chapterIndex > 0) {
            int index = chapterIndex - 1;
            ParentingCourseChapter chapter = getChapterAt(index);
            logAnalyticsEvent(getActionName(chapter, false), getChapterLogTrackInfo(chapter), buildParamMap("State", "0"));
            if (!isChapterPlayable(chapter)) {
                setPayAlertDialog(true, courseId);
                return;
            }

            if (!DWNetWorkUtils.networkIsAvailable(this)) {
                ConfigCommonUtils.showError(this, getResources().getString(R.string.err_network));
                return;
            }

            if (playerController != null) {
                playerController.hideNextTip();
            }
            if (switchChapter(chapter, false)) {
                chapterIndex = index;
            }
        }
    }

    private ParentingCourseChapter getChapterAt(int index) {
        // Returns null for a null or empty list or any index outside 0 to size-1.
        if (chapterList != null && !chapterList.isEmpty() && index >= 0 && index < chapterList.size()) {
            return chapterList.get(index);
        }
        return null;
    }

    /**
     * 切换到指定章节
     */
    private boolean switchChapter(ParentingCourseChapter chapter, boolean initOnly) {
        if (chapter == null) {
            return false;
        }
        long id = chapter.getChapterId() == null ? 0l : chapter.getChapterId();
        String secret = chapter.getSecret();

        if (!TextUtils.isEmpty(chapter.getMediaUrl())) {
            if (initOnly) {
                if (playerController != null) {
                    playerController.loadChapter(chapter);
                }
                setPlayerVisible(true);
            } else {
                if (playerController != null) {
                    playerController.stop();
                }
            }
            // Stops audio before any video chapter starts so the two players never play together.
            BBMusicHelper.bbStop();
            // A null size becomes 0, which makes showVideoFlowDialog use the message without a
            // size.
            long videoSize = chapter.getVideoSize() == null ? 0 : chapter.getVideoSize();
            if (DWNetWorkUtils.isMobileNetwork(this)) {
                // 4G 提示
                if (!ConfigUtils.isAllowPlayVideoIn4G) {
                    if (initOnly) {
                        if (playerController != null) {
                            playerController.load4GUI(false);
                        }
                    } else {
                        // Outside initOnly, the prompt is shown only in portrait; in landscape the
                        // switch just stops here and returns false.
                        if (playerController != null && playerController.isPortrait()) {
                            showVideoFlowDialog(id, secret, videoSize / 1024 / 1024);
                        }
                    }
                    return false;
                }
            }
            if (!initOnly) {
                if (playerController != null) {
                    playerController.loadChapter(chapter);
                }
                setPlayerVisible(true);
            }
        } else {
            if (initOnly) {
                setPlayerVisible(false);
            } else {
                if (playerController != null) {
                    playerController.stop();
                }
            }
            // Same mobile-data gate for audio as in playChapter, but it asks through
            // showFlowDialogForSwitch so accepting requests the URL.
            if (!BBMusicHelper.canMusicPlayIn4G(this)) {
                boolean allowPlayAudioIn4G = ProviderConfig.isAllowPlayAudioIn4G();
                boolean needPromptAudio = !ConfigUtils.isAllowPlayVideoIn4G
                        && !allowPlayAudioIn4G;
                if (needPromptAudio) {
                    showFlowDialogForSwitch(id, secret, false);
                    return false;
                }
            }
            if (!initOnly) {
                setPlayerVisible(false);
            }
        }

        if (playerController != null) {
            // Clears any 4G overlay left from a previous chapter before the new request.
            playerController.reset4GUI();
        }
        requestChapterUrl(id, secret);
        if (!initOnly) {
            // Updates titles at once for user switches; initOnly callers have already set them
            // through applyCourseDetail.
            applyChapterInfo(chapter);
        }
        return true;
    }

    private void requestChapterUrl(long chapterId, String secret) {
        // Records the chapter and secret before sending, because the URL receiver and requestAgain
        // read them. While a request is in flight the call is ignored and currentChapterId keeps
        // its old value.
        if (chapterUrlRequestId == 0) {
            ParentAstMgr mgr = ParentAstMgr.getInstance();
            currentChapterId = chapterId;
            chapterSecret = secret;
            chapterUrlRequestId = mgr.requestChapter(chapterId, secret);
            showLoading(true);
        }
    }

    /**
     * 重新请求url
     */
    @Override
    public void requestAgain() {
        if (!DWNetWorkUtils.networkIsAvailable(this)) {
            ConfigCommonUtils.showError(this, getResources().getString(R.string.err_network));
            return;
        }
        if (chapterUrlRequestId == 0) {
            clearErrorMode();
            showLoading(true);
            chapterUrlRequestId = ParentAstMgr
                    .getInstance()
                    .requestChapter(currentChapterId, chapterSecret);
        }
    }

    /**
     * 是否显示下一个章节提示
     */
    @Override
    public boolean canNextTipShow(long chapterId) {
        boolean can = false;
        if (chapterList != null && !chapterList.isEmpty()) {
            int index = findChapterIndex(chapterId);
            int nextIndex = index + 1;
            ParentingCourseChapter chapter = getChapterAt(nextIndex);
            can = chapter != null && (hasBought || chapter.getAllowTry() != null && chapter.getAllowTry() == 0);
        }
        return can;
    }

    @Override
    public void onPrepare() {
    }

    /**
     * Returns 0 when there is no controller, which setChapterIndex turns into index 0.
     */
    private long getPlayerChapterId() {
        return playerController != null ? playerController.getChapterId() : 0;
    }

    /**
     * Handles audio start for this course only. It syncs the index from the audio player's chapter
     * id before the titles, shows that chapter in the controller and sets both play buttons to
     * playing.
     */
    @Override
    public void onPlay(BBMusicItem entry) {
        if (BBMusicHelper.getBBSetId() == courseId) {
            setChapterIndex(BBMusicHelper.getBBMusicId());
            ParentingCourseChapter chapter = getChapterAt(chapterIndex);
            applyChapterInfo(chapter);
            if (playerController != null) {
                playerController.loadChapter(chapter);
                playerController.updatePlayerState();
                playerController.updatePlayBtn(true);
            }
            updatePlayButton(true);
        }
    }

    /**
     * Refreshes titles and shows the play icon. The controller's button is left alone while the
     * video is in state 2 so a playing video keeps its icon.
     */
    @Override
    public void onStopped() {
        if (BBMusicHelper.getBBSetId() == courseId) {
            loadCurrentChapter();
            if (playerState != 2) {
                if (playerController != null) {
                    playerController.updatePlayBtn(false);
                }
            }
            updatePlayButton(false);
        }
    }

    @Override
    public void onPaused() {
        if (BBMusicHelper.getBBSetId() == courseId) {
            loadCurrentChapter();

            if (playerState != 2) {
                if (playerController != null) {
                    playerController.updatePlayBtn(false);
                }
            }
            updatePlayButton(false);
        }
    }

    /**
     * Skipped during a drag. The duration is read only while the audio is playing or paused, so
     * otherwise the bar stays put. Secondary progress is cleared because audio has no buffer
     * display here.
     */
    @Override
    public void onPosition(int position) {
        if (BBMusicHelper.getBBSetId() == courseId) {
            if (isSeekTracking) {
                return;
            }
            long duration = 0;
            if (BBMusicHelper.getBBState() == BBState.Playing || BBMusicHelper.getBBState() == BBState.Paused) {
                duration = BBMusicHelper.getBBDuration();
            }
            if (playerController != null) {
                playerController.updateUI(position);
            }
            updateProgressUi(position, duration);
            if (seekBar != null) {
                seekBar.setSecondaryProgress(0);
            }
        }
    }

    @Override
    public void onSeekToLast(int position) {
    }

    /**
     * Both labels are always set. The bar moves only when duration is above 0; for example, 150000
     * of 600000 gives 25. The product is computed in long, so large positions do not overflow
     * before the division. A pending drag value replaces the computed one once and is then reset
     * to -1.
     */
    private void updateProgressUi(long position, long duration) {
        String durationStr = MusicUtils.getDurationString(position);
        String totalStr = MusicUtils.getDurationString(duration);
        if (curPosText != null) {
            if (!TextUtils.isEmpty(durationStr)) {
                curPosText.setText(durationStr);
            } else {
                curPosText.setText("");
            }
        }
        if (durationText != null) {
            if (!TextUtils.isEmpty(totalStr)) {
                durationText.setText(totalStr);
            } else {
                durationText.setText("");
            }
        }
        if (seekBar != null && duration > 0) {
            int pro = (int) (position * 100 / duration);
            if (pendingSeekProgress >= 0) {
                pro = pendingSeekProgress;
                pendingSeekProgress = -1;
            }
            seekBar.setProgress(pro);
        }
    }

    /**
     * The state is stored first because the branches and other methods read playerState. State 2
     * syncs the index from the controller's chapter id. State 3 tries to advance, and a true
     * result (no advance possible) shows the replay view, rewinds and leaves landscape.
     */
    @Override
    public void onVideoStateChanged(int playerState) {
        this.playerState = playerState;
        if (playerState == 2) {
            setChapterIndex(getPlayerChapterId());
            loadCurrentChapter();
            updatePlayButton(true);
        } else if (playerState == 1) {
            loadCurrentChapter();
            updatePlayButton(false);
        } else if (playerState == 3) {
            boolean move = moveToNextChapter(false);
            if (move && playerController != null) {
                playerController.showReplayView();
                playerController.backTo0();
                if (!playerController.isPortrait()) {
                    fullScreen(false);
                }
            }
        } else if (playerState == 4) {
            loadCurrentChapter();
            updatePlayButton(false);
        } else if (playerState == 5) {
            loadCurrentChapter();
            updatePlayButton(false);
        }
    }

    @Override
    public void onRemain(int remain, long videoId) {
    }

    /**
     * A negative bufferProgress leaves the buffered portion of the bar unchanged.
     */
    @Override
    public void onPlayerProgress(long position, long duration, int bufferProgress) {
        updateProgressUi(position, duration);
        if (seekBar != null && bufferProgress >= 0) {
            seekBar.setSecondaryProgress(bufferProgress);
        }
    }

    /**
     * Controller play button; goes through the same checks as the page's own button.
     */
    @Override
    public void playCurrentVideoOrAudio(long id) {
        onClickPlay(id);
    }

    /**
     * Controller next button; show true means the last-chapter tip and pay dialog are shown to the
     * user.
     */
    @Override
    public void playNext() {
        moveToNextChapter(true);
    }

    /**
     * Applies the layout first, then requests the orientation, which in turn triggers
     * onConfigurationChanged to switch the controller UI and fullscreen flag.
     */
    @Override
    public void fullScreen(boolean isFull) {
        applyFullScreen(isFull);
        if (isFull) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    /**
     * Logs watched time with key Duration, as a string, for the chapter the controller reports.
     */
    @Override
    public void addPlayerLog(long playTime, long id) {
        logAnalyticsEvent("Play_Video",
                getChapterLogInfo(id),
                buildParamMap("Duration", String.valueOf(playTime)));
    }

    /**
     * Playable when bought, when the chapter is null, or when allowTry is null or 0; for example,
     * not bought with any non-zero allowTry gives false.
     */
    private boolean isChapterPlayable(ParentingCourseChapter chapter) {
        return hasBought || chapter == null || chapter.getAllowTry() == null || chapter.getAllowTry() == 0;
    }

    @Override
    public String getPageName() {
        return "Course_Audio_Play";
    }

    /**
     * Controller signals that payment is needed. If a pay bar may show, it returns to portrait and
     * opens the pay dialog for the audio player's set only when that source is Chapter.
     */
    @Override
    public void onPayInterceptor() {
        if (canShowPayBar()) {
            if (playerController != null) {
                if (!playerController.isPortrait()) {
                    fullScreen(false);
                }
                if (BBMusicHelper.getBBBBSource() == BBSource.Chapter) {
                    setPayAlertDialog(true, BBMusicHelper.getBBSetId());
                }
            }
        }
    }

    @Override
    protected void updateRelatedUI(boolean isAvailable) {
        // After a pay flow for this course becomes available, re-requests the course detail with
        // the spinner shown; the course-detail receiver applies it.
        if (isAvailable && isCurrentPay && courseId == currentPayCourseId) {
            setProgressVisible(true);
            requestCourseDetail(courseId);
        }
        super.updateRelatedUI(isAvailable);
    }

    @Override
    protected void updateListAfterPaySuccess(long courseId, boolean isShowPayDialog) {
        super.updateListAfterPaySuccess(courseId, isShowPayDialog);
        // Reloads the cached course only for this course, so hasBought and the chapter list
        // reflect the purchase.
        if (courseId == this.courseId) {
            loadCourseDetail();
        }
    }

    private void logAnalyticsEvent(String event, String gid, HashMap<String, String> param) {
        // Sends every event under this page's name with id, plus the chapter's track info and
        // optional params.
        AliAnalytics.logParentingV3(getPageNameWithId(), event, gid, param);
    }

    /**
     * Returns null when the id is not in chapterList.
     */
    private String getChapterLogInfo(long id) {
        String info = null;
        ParentingCourseChapter chapter = findChapterById(id);
        if (chapter != null) {
            info = chapter.getLogTrackInfo();
        }
        return info;
    }

    private String getChapterLogTrackInfo(ParentingCourseChapter chapter) {
        return chapter != null ? chapter.getLogTrackInfo() : null;
    }

    private String getPlayActionTag(long id) {
        ParentingCourseChapter chapter = findChapterById(id);
        return getActionName(chapter, true);
    }

    /**
     * A chapter counts as video when its media URL is non-empty; a null chapter counts as audio.
     * isPlay selects the manual-play names, otherwise the next-chapter names.
     */
    private String getActionName(ParentingCourseChapter chapter, boolean isPlay) {
        String action;
        boolean isVideo = !TextUtils.isEmpty(chapter != null ? chapter.getMediaUrl() : null);
        if (isPlay) {
            if (isVideo) {
                action = "Manual_Play_Video";
            } else {
                action = "Manual_Play_Audio";
            }
        } else {
            if (isVideo) {
                action = "Next_Video";
            } else {
                action = "Next_Audio";
            }
        }
        return action;
    }

    /**
     * Builds a fresh single-entry map for one analytics parameter.
     */
    private HashMap<String, String> buildParamMap(String key, String value) {
        HashMap<String, String> param = new HashMap<>();
        param.put(key, value);
        return param;
    }
}
