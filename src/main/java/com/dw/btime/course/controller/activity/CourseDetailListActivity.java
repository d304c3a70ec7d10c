/*
 * Shows one course's detail page as a scrolling list and links it to the shared audio player.
 * loadCourseDetail binds any cached detail at once and always sends a network request, either by
 * out code or by id and secret. Each reply message calls bindCourseDetail, which rebuilds the
 * typed item list the inner CourseDetailAdapter draws: a head, dividers, web info, a chapter
 * title, chapter rows, a "more" row and a bottom line. Player callbacks and completion messages
 * update chapter rows in place. hasBought decides whether the bottom bar shows, the music bar's
 * margin, the last-listen anchor, and whether locked chapters open the pay dialog.
 */
package com.dw.btime.course.controller.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.utils.AppUtils;
import com.dw.btime.base_library.utils.BTScreenUtils;
import com.dw.btime.base_library.utils.DWNetWorkUtils;
import com.dw.btime.base_library.utils.GsonUtil;
import com.dw.btime.base_library.view.TitleBarV1;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerAdapter;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.base_library.view.recyclerview.OnItemClickListener;
import com.dw.btime.base_library.view.recyclerview.OnScrolledListener;
import com.dw.btime.base_library.view.recyclerview.RecyclerListView;
import com.dw.btime.common.music.BBMusicBar;
import com.dw.btime.common.music.TreasuryController;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.config.life.BaseActivity;
import com.dw.btime.config.music.BBMusicHelper;
import com.dw.btime.config.music.BBMusicItem;
import com.dw.btime.config.music.BBSource;
import com.dw.btime.config.music.BBState;
import com.dw.btime.config.music.OnBBMusicPlayStateListener;
import com.dw.btime.config.utils.ConfigCommonUtils;
import com.dw.btime.course.holder.CourseChapterHolder;
import com.dw.btime.course.holder.CourseDetailWebInfoHolder;
import com.dw.btime.course.holder.CourseHeadHolder;
import com.dw.btime.course.holder.CourseMoreChapterHolder;
import com.dw.btime.course.holder.CourseTitleHolder;
import com.dw.btime.course.interfaces.OnChapterDetailClickListener;
import com.dw.btime.course.item.CourseChapterItem;
import com.dw.btime.course.item.CourseDetailHeadItem;
import com.dw.btime.course.item.CourseDetailTitleItem;
import com.dw.btime.course.item.CourseDetailWebInfoItem;
import com.dw.btime.dto.parenting.ChapterProgress;
import com.dw.btime.dto.parenting.ParentingCourseChapter;
import com.dw.btime.dto.parenting.ParentingCourseChapterRes;
import com.dw.btime.dto.parenting.ParentingCourseDetail;
import com.dw.btime.dto.parenting.ParentingCourseDetailModule;
import com.dw.btime.dto.parenting.ParentingCourseDetailRes;
import com.dw.btime.module.qbb_fun.imageloader.ImageLoaderUtil;
import com.dw.btime.parent.R;
import com.dw.btime.parent.mgr.ParentAstMgr;
import com.dw.btime.parent.mgr.ParentSp;
import com.dw.btime.parent.utils.IdeaViewUtils;
import com.dw.btime.treasury.helper.ParentMusicItemFactory;
import com.dw.core.utils.BTMessageLooper;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Acts as its own list scroll listener, audio state listener and chapter-detail click target. Its
 * fields are shared state among the message handlers, the bind step and those callbacks.
 */
public class CourseDetailListActivity extends CourseBaseActivity implements View.OnClickListener, OnScrolledListener,
        OnBBMusicPlayStateListener, OnChapterDetailClickListener {



    private RecyclerListView recyclerView;
    private CourseDetailAdapter adapter;
    private BBMusicBar musicPlayBar;

    private ImageView backImage;
    private ImageView titleBg;
    private View progressView;
    private View emptyView;
    private View tryListenView;
    private TextView buyButton;
    private View bottomBar;
    private View lastListenAnchor;
    private TitleBarV1 titleBar;
    /**
     * Rows the adapter shows. bindCourseDetail swaps in a fresh list each time, and
     * insertChapterItems changes it in place.
     */
    private List<BaseItem> items;
    private LinearLayoutManager layoutManager;

    /**
     * Saved per-chapter progress for this course. getChapterProgress reads it by chapterId, and
     * setupStopAlertDlg marks entries completed, so rows built later get the current values.
     */
    private List<ChapterProgress> progressList;
    /**
     * Sent together with courseId on every detail request and cache lookup. The out-code reply
     * replaces it.
     */
    private String secret;
    private long courseId;
    private String courseName;
    private long sellPrice;
    private String headPic;
    /**
     * Full chapter list parsed from the chapter module. If the detail has more than one such
     * module, the last one parsed wins.
     */
    private List<ParentingCourseChapter> chapterList;
    /**
     * subList view of chapterList past showChapterCount. It is only used to build rows when the
     * "more" row is clicked.
     */
    private List<ParentingCourseChapter> hiddenChapters;
    private int chapterNum;
    private boolean hasBought;
    /**
     * Set to true once any parsed chapter has allowTry 0, the value that lets a chapter play
     * without purchase. The try-listen button depends on it.
     */
    private boolean hasTryChapter = false;
    /**
     * Id of the chapter URL request in flight. playCourseChapter only sends a new one while this
     * is 0, and the reply handler resets it to 0.
     */
    private int urlRequestId = 0;
    /**
     * Chapter flagged isLastListen in the rows and targeted by the last-listen anchor. It is
     * filled by showStopAlertDlg before each bind.
     */
    private long lastPlayedChapterId;
    /**
     * True only for the id and secret entry point. Together with chapterRightPlay it lets the
     * detail reply start playback by itself.
     */
    private boolean isSkip = false;
    private boolean chapterRightPlay = false;

    /**
     * Number of chapters shown before the "more" row. bindCourseDetail defaults it to 8 when
     * missing or negative.
     */
    private int showChapterCount;

    /**
     * Static, so it is measured once and reused by every instance while it stays non-negative.
     */
    public static int singleLineHeight = -1;

    /**
     * Id of the pending out-code request. The reply handler only accepts a message with a matching
     * non-zero id.
     */
    private int outCodeRequestId = 0;
    private String outCode;

    /**
     * Opens the page by out code. is_skip is false, so the auto-play step in the detail reply
     * handler never runs for this entry point, and courseId stays 0 until the out-code reply
     * supplies it.
     */
    public static Intent buildIntent(Context context, String outCode, boolean chapterRightPlay) {
        Intent intent = new Intent(context, CourseDetailListActivity.class);
        intent.putExtra("course_out_code", outCode);
        intent.putExtra("chapter_right_play", chapterRightPlay);
        intent.putExtra("is_skip", false);
        return intent;
    }

    /**
     * Opens the page by course id and secret with is_skip true. When chapterRightPlay is also
     * true, playback starts once the detail arrives.
     */
    public static Intent buildIntent(Context context, long id, String secret, boolean chapterRightPlay) {
        Intent intent = new Intent(context, CourseDetailListActivity.class);
        intent.putExtra("id", id);
        intent.putExtra("secret", secret);
        intent.putExtra("is_skip", true);
        intent.putExtra("chapter_right_play", chapterRightPlay);
        return intent;
    }

    /**
     * Views must be bound before loadCourseDetail, which may bind cached detail into them right
     * away.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarFlag(15);
        secret = getIntent().getStringExtra("secret");
        courseId = getIntent().getLongExtra("id", 0L);
        outCode = getIntent().getStringExtra("course_out_code");
        isSkip = getIntent().getBooleanExtra("is_skip", false);
        chapterRightPlay = getIntent().getBooleanExtra("chapter_right_play", false);
        // Runs before setContentView because it only needs a Context, and it skips the work when
        // the static value is already set.
        measureSingleLineHeight();
        setContentView(R.layout.course_detail_list);
        initViews();
        loadCourseDetail();
        // Paired with unBindHelper in onDestroy.
        BBMusicHelper.bindHelper(this, ParentAstMgr.getInstance(), TreasuryController.getInstance());
    }

    private void initViews() {
        recyclerView = (RecyclerListView) findViewById(R.id.recycler_view);
        recyclerView.setScrolledListener(this);
        recyclerView.setItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseRecyclerHolder holder, int pos) {
                handleItemClick(holder, pos);
            }
        });
        layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        emptyView = findViewById(R.id.empty);
        IdeaViewUtils.setOnTouchListenerReturnTrue(emptyView);

        progressView = findViewById(R.id.progress);
        IdeaViewUtils.setOnTouchListenerReturnTrue(progressView);

        titleBar = (TitleBarV1) findViewById(R.id.title_bar);
        backImage = titleBar.addLeftImage(R.drawable.ic_titlebarv1_back_b);
        titleBar.setOnLeftItemClickListener(new TitleBarV1.OnLeftItemClickListener() {
            @Override
            public void onLeftItemClick(View v) {
                closePage();
            }
        });
        // The title bar itself stays transparent, and the fade on scroll is done through titleBg's
        // alpha in updateTitleAlpha.
        titleBar.setTitleBarBackgroundColor(Color.TRANSPARENT);
        titleBg = (ImageView) findViewById(R.id.title_bg);

        tryListenView = findViewById(R.id.try_listen_view);
        tryListenView.setOnClickListener(IdeaViewUtils.createInternalClickListener(this));
        buyButton = (TextView) findViewById(R.id.buy_immediate_tv);
        buyButton.setOnClickListener(IdeaViewUtils.createInternalClickListener(this));
        bottomBar = findViewById(R.id.bottom_bar);

        lastListenAnchor = findViewById(R.id.recur_anchor);
        lastListenAnchor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scrollToLastListen();
            }
        });

        // Needs titleBar and titleBg found above, since it changes their layout params.
        adjustTitleBarLayout();
        initMusicBar();
    }

    /**
     * A click on the "more" row expands the hidden chapters. A click on a chapter row either shows
     * the pay dialog, when the course isn't bought and the chapter is not free (allowTry not 0),
     * or opens the chapter detail page. Clicks on other rows, or on positions out of range, do
     * nothing.
     */
    private void handleItemClick(BaseRecyclerHolder holder, int pos) {
        if (adapter == null) {
            return;
        }
        if (pos < 0 || pos >= adapter.getItemCount()) {
            return;
        }
        BaseItem baseItem = adapter.getItem(pos);
        if (baseItem == null) {
            return;
        }
        if (baseItem.itemType == CourseDetailAdapter.ITEM_MORE) {
            insertChapterItems();
        } else if (baseItem.itemType == CourseDetailAdapter.ITEM_CHAPTER) {
            CourseChapterItem chapterItem = (CourseChapterItem) baseItem;
            if (!hasBought && chapterItem.allowTry != 0) {
                setPayAlertDialog(true, courseId);
                logEvent("Click_Lock", chapterItem.logTrackInfoV2, null);
                return;
            }
            logEvent("Click", chapterItem.logTrackInfoV2, null);
            CourseChapterDetailActivity.openChapterDetail(this, chapterItem.courseId, chapterItem.chapterId);
        }
    }

    /**
     * lastPlayedChapterId and progressList must be set before bindCourseDetail so the rows get
     * their last-listen and progress values. A cache hit hides the spinner and shows content right
     * away, and the request is still sent to refresh it. With an out code, courseId is still 0
     * here, so the cache and progress lookups run for id 0.
     */
    private void loadCourseDetail() {
        showStopAlertDlg();
        ParentAstMgr mgr = ParentAstMgr.getInstance();
        progressList = mgr.queryProgressListByCourseId(courseId);
        ParentingCourseDetail detail = mgr.getCourseDetail(courseId, secret);
        if (detail == null) {
            setProgressVisible(true);
        } else {
            setProgressVisible(false);
            bindCourseDetail(detail);
        }
        if (!TextUtils.isEmpty(outCode)) {
            outCodeRequestId = mgr.requestCourseDetailByOutCode(outCode);
        } else {
            requestId = mgr.requestCourseDetail(courseId, secret, false, false);
        }
    }

    /**
     * Only picks lastPlayedChapterId. If the player is paused on a chapter of this course, the
     * player's current music id is used; in every other case, including playing, the id stored in
     * ParentSp for this course is used.
     */
    private void showStopAlertDlg() {
        if (BBMusicHelper.getBBBBSource() == BBSource.Chapter
                && BBMusicHelper.getBBSetId() == courseId
                && BBMusicHelper.getBBState() == BBState.Paused
                && BBMusicHelper.getBBMusicId() > 0) {
            lastPlayedChapterId = BBMusicHelper.getBBMusicId();
            return;
        }
        ParentSp sp = ParentSp.getInstance();
        lastPlayedChapterId = sp.getLastPlayedChapter(courseId);
    }

    private void closePage() {
        finish();
    }

    /**
     * Scrolls to the last-played chapter. If that chapter lies past showChapterCount it is still
     * hidden, so the list is expanded first and the position lookup is posted to run after the new
     * rows are laid out. The anchor is hidden whenever the chapter exists in chapterList.
     */
    private void scrollToLastListen() {
        if (items == null || items.isEmpty()) {
            return;
        }
        int chapterIndex = findChapterIndex(lastPlayedChapterId, chapterList);
        if (chapterIndex >= 0) {
            if (chapterIndex >= showChapterCount) {
                insertChapterItems();
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        int pos = setupSkuDlg(lastPlayedChapterId);
                        scrollToLastListenPos(pos);
                    }
                });
            } else {
                int pos = setupSkuDlg(lastPlayedChapterId);
                scrollToLastListenPos(pos);
            }
            IdeaViewUtils.setViewGone(lastListenAnchor);
        }
    }

    /**
     * Scrolls only when the position is in range and the anchor gives a positive offset.
     * Exceptions from the layout manager are caught and printed.
     */
    private void scrollToLastListenPos(int pos) {
        if (pos >= 0 && items != null && !items.isEmpty() && pos < items.size() && recyclerView != null && layoutManager != null) {
            try {
                int offset = getLastListenOffset();
                if (offset > 0) {
                    layoutManager.scrollToPositionWithOffset(pos, offset);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Example: anchor top 800 and height 100 with a 120 px dimension give 800 + 50 - 60 = 790. A
     * row of that height then has its middle level with the anchor's middle. It returns -1 when
     * the anchor is missing.
     */
    private int getLastListenOffset() {
        int offset = -1;
        if (lastListenAnchor != null) {
            int dayActionHeight = getResources().getDimensionPixelOffset(R.dimen.course_detail_last_listen_height);
            offset = lastListenAnchor.getTop() + lastListenAnchor.getHeight() / 2 - dayActionHeight / 2;
        }
        return offset;
    }

    /**
     * Returns the adapter position of the chapter row whose chapterId equals skuId, or -1 when no
     * shown row has that id, for example while it is still hidden behind the "more" row.
     */
    private int setupSkuDlg(long skuId) {
        if (items == null || items.isEmpty() || skuId < 0) {
            return -1;
        }
        int pos = -1;
        for (int i = 0; i < items.size(); i++) {
            BaseItem item = items.get(i);
            if (item != null && item.itemType == CourseDetailAdapter.ITEM_CHAPTER
                    && item instanceof CourseChapterItem) {
                CourseChapterItem chapterItem = (CourseChapterItem) item;
                if (skuId == chapterItem.chapterId) {
                    pos = i;
                    break;
                }
            }
        }
        return pos;
    }

    /**
     * Returns the index in the full chapter list, not an adapter position. A chapter with a null
     * id is compared as 0.
     */
    private int findChapterIndex(long chapterId, List<ParentingCourseChapter> chapters) {
        if (chapters == null || chapters.isEmpty() || chapterId < 0) {
            return -1;
        }
        int pos = -1;
        for (int i = 0; i < chapters.size(); i++) {
            ParentingCourseChapter chapter = chapters.get(i);
            if (chapter == null) {
                continue;
            }
            long id = chapter.getChapterId() == null ? 0 : chapter.getChapterId();
            if (chapterId == id) {
                pos = i;
                break;
            }
        }
        return pos;
    }

    /**
     * Changes only the cached progress entry, so rows created later by insertChapterItems show the
     * chapter as completed. markItemCompleted handles rows that already exist.
     */
    private void setupStopAlertDlg(long courseId, long chapterId) {
        if (progressList != null) {
            for (ChapterProgress progress : progressList) {
                if (progress == null) {
                    continue;
                }
                if (progress.courseId == courseId && progress.chapterId == chapterId) {
                    progress.completed = 1;
                    break;
                }
            }
        }
    }

    /**
     * Updates the first matching row and redraws only that position.
     */
    private void markItemCompleted(long courseId, long chapterId) {
        if (items == null) {
            return;
        }
        for (int i = 0; i < items.size(); i++) {
            BaseItem item = items.get(i);
            if (item == null) {
                continue;
            }
            if (item.itemType == CourseDetailAdapter.ITEM_CHAPTER) {
                CourseChapterItem chapterItem = (CourseChapterItem) item;
                if (chapterItem.courseId == courseId && chapterItem.chapterId == chapterId) {
                    chapterItem.completed = 1;
                    if (adapter != null) {
                        adapter.notifyItemChanged(i);
                    }
                    break;
                }
            }
        }
    }

    /**
     * Shows the anchor only when no row flagged isLastListen is in the visible range. It hides the
     * anchor when skuId is 0 or less. If the visible positions are invalid, for example -1 before
     * layout, nothing is found and the anchor is shown.
     */
    private void updateLastListenVisibility(long skuId) {
        if (skuId <= 0) {
            IdeaViewUtils.setViewGone(lastListenAnchor);
            return;
        }
        boolean dialogOnScreen = false;
        if (items != null) {
            int firstPos = layoutManager.findFirstVisibleItemPosition();
            int lastPos = layoutManager.findLastVisibleItemPosition();
            if (firstPos >= 0 && firstPos < items.size() && lastPos >= 0 && lastPos < items.size()) {
                for (int i = firstPos; i <= lastPos; i++) {
                    BaseItem item = items.get(i);
                    if (item != null && item.itemType == CourseDetailAdapter.ITEM_CHAPTER
                            && ((CourseChapterItem) item).isLastListen) {
                        dialogOnScreen = true;
                        break;
                    }
                }
            }
        }
        if (!dialogOnScreen) {
            IdeaViewUtils.setViewVisible(lastListenAnchor);
        } else {
            IdeaViewUtils.setViewGone(lastListenAnchor);
        }
    }

    private void initMusicBar() {
        musicPlayBar = (BBMusicBar) findViewById(R.id.music_play_bar);
        musicPlayBar.updateMusicPlayBar();
    }

    /**
     * Paused counts as active, so the bar stays while a track is paused.
     */
    private boolean isMusicActive() {
        BBState state = BBMusicHelper.getBBState();
        return state == BBState.Playing || state == BBState.Paused;
    }

    @Override
    public void onResume() {
        super.onResume();
        BBMusicHelper.setUpBBStopForeground();
        // Hides the music bar when the player is neither playing nor paused.
        if (!isMusicActive() && musicPlayBar != null) {
            musicPlayBar.clearAnimation();
            IdeaViewUtils.setViewGone(musicPlayBar);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        BBState state = BBMusicHelper.getBBState();
        // Only a playing track is moved to the foreground, and only when AppUtils reports the app
        // is no longer resumed.
        if (state == BBState.Playing) {
            if (!AppUtils.isAppResume(this)) {
                BBMusicHelper.setUpBBAsForeground();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        BBMusicHelper.unBindHelper(this);
        if (adapter != null) {
            // detach also destroys the web info holders that are on screen.
            adapter.detach();
        }
        if (progressList != null) {
            progressList.clear();
            progressList = null;
        }
        if (musicPlayBar != null) {
            musicPlayBar.onDestroy();
        }
    }

    /**
     * Rebuilds the play list around the chapter now in the player, so the helper gets the updated
     * hasBought value after a purchase.
     */
    private void initPlayingMusic() {
        if (isMusicPlayingThisCourse()) {
            long currChapterId = BBMusicHelper.getBBMusicId();
            initMusicPlayList(currChapterId);
        }
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        // The out-code reply gives the real courseId and secret. lastPlayedChapterId and
        // progressList are then reloaded for that id before binding the detail the manager returns
        // for it. Failures show the empty state only when nothing is on screen yet, with the
        // network-error variant for a failed message.
        registerMessageReceiver("/parenting/course/detail/get/by/outcode", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle bundle = msg.getData();
                int requestId = bundle.getInt("requestId", 0);
                if (requestId != 0 && requestId == outCodeRequestId) {
                    setProgressVisible(false);
                    if (BaseActivity.isMessageOK(msg)) {
                        ParentingCourseDetailRes res = (ParentingCourseDetailRes) msg.obj;
                        if (res != null) {
                            ParentingCourseDetail detail = res.getCourseDetail();
                            if (detail != null) {
                                courseId = detail.getCourseId() == null ? 0 : detail.getCourseId();
                                secret = detail.getSecret();
                                mLogTrack = detail.getLogTrackInfo();
                                ParentAstMgr mgr = ParentAstMgr.getInstance();
                                showStopAlertDlg();
                                progressList = mgr.queryProgressListByCourseId(courseId);
                                ParentingCourseDetail courseDetail = mgr.getCourseDetail(courseId, secret);
                                bindCourseDetail(courseDetail);
                            } else if (items == null || items.isEmpty()) {
                                showEmptyState(true, false);
                            }
                        } else if (items == null || items.isEmpty()) {
                            showEmptyState(true, false);
                        }
                    } else {
                        if (items == null || items.isEmpty()) {
                            showEmptyState(true, true);
                        }
                    }
                    outCodeRequestId = 0;
                }
            }
        });
        // Completion of a chapter updates both the cached progress and any visible row for that
        // course and chapter.
        registerMessageReceiver("key_completed_chapter_play_state", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle bundle = msg.getData();
                long courseId = bundle.getLong("course_id", 0);
                long chapterId = bundle.getLong("chapter_id", 0);
                setupStopAlertDlg(courseId, chapterId);
                markItemCompleted(courseId, chapterId);
            }
        });
        // hasBought is read before binding because bindCourseDetail overwrites it; a change from
        // false to true rebuilds the play list. For the id entry point with chapterRightPlay, it
        // resumes the player if paused on this course, otherwise it starts a free chapter through
        // playCourseChapter(false). On failure with auto-play requested, a play error tip is
        // shown.
        registerMessageReceiver("/parenting/course/detail/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle bundle = msg.getData();
                int requestId = bundle.getInt("requestId", 0);
                if (requestId != 0 && requestId == CourseDetailListActivity.this.requestId) {
                    setProgressVisible(false);
                    if (BaseActivity.isMessageOK(msg)) {
                        boolean hasBoughtBefore = hasBought;
                        ParentingCourseDetailRes res = (ParentingCourseDetailRes) msg.obj;
                        ParentingCourseDetail courseDetail = ParentAstMgr.getInstance().getCourseDetail(courseId, secret);
                        if (courseDetail != null) {
                            mLogTrack = courseDetail.getLogTrackInfo();
                        }
                        bindCourseDetail(courseDetail);
                        if (!hasBoughtBefore && hasBought) {
                            initPlayingMusic();
                        }
                        if (isSkip && chapterRightPlay) {
                            BBState bbState = BBMusicHelper.getBBState();
                            if (isMusicPlayingThisCourse()) {
                                if (bbState == BBState.Paused) {
                                    BBMusicHelper.bbPlay();
                                }
                                if (res.getCourseDetail() != null) {
                                    String logTrackInfo = res.getCourseDetail().getLogTrackInfo();
                                    logEvent("Manual_Play_Audio", logTrackInfo, buildLogMap(false, true));
                                }
                            } else {
                                playCourseChapter(false);
                            }
                        }
                    } else {
                        if (items == null || items.isEmpty()) {
                            showEmptyState(true, true);
                        }
                        if (isSkip && chapterRightPlay) {
                            ConfigCommonUtils.showTipInfo(CourseDetailListActivity.this, R.string.str_free_listen_play_error);
                        }
                    }
                    CourseDetailListActivity.this.requestId = 0;
                }
            }
        });
        // On success, the duration and URL are copied into the matching chapterList entry and the
        // play list is built starting at that chapter. Errors show either a network error or the
        // server's message.
        registerMessageReceiver("/parenting/course/chapter/url/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle bundle = msg.getData();
                int requestId = bundle.getInt("requestId", 0);
                if (requestId == urlRequestId) {
                    if (BaseActivity.isMessageOK(msg)) {
                        long id = bundle.getLong("id", 0);
                        String secret = bundle.getString("secret", null);
                        ParentingCourseChapterRes res = (ParentingCourseChapterRes) msg.obj;
                        if (res != null) {
                            ParentingCourseChapter chapter = res.getCourseChapter();
                            updateChapterInfo(chapter);
                            playChapterMusic(chapter);
                        }
                    } else {
                        if (DWNetWorkUtils.isNetworkError(msg.arg1)) {
                            ConfigCommonUtils.showError(CourseDetailListActivity.this, msg.arg1);
                        } else {
                            ConfigCommonUtils.showError(CourseDetailListActivity.this, getErrorInfo(msg));
                        }
                    }
                    urlRequestId = 0;
                }
            }
        });
        registerMessageReceiver("key_music_not_exist", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                ConfigCommonUtils.showError(CourseDetailListActivity.this, getResources().getString(R.string.str_course_audio_not_exist));
            }
        });
    }

    /**
     * Matches by chapter id and changes only the first match. The play list is built from
     * chapterList, so the new URL must be stored here before initMusicPlayList runs.
     */
    private void updateChapterInfo(ParentingCourseChapter chapter) {
        if (chapter == null || chapterList == null) {
            return;
        }
        long chapterId = chapter.getChapterId() == null ? 0 : chapter.getChapterId();
        for (int i = 0; i < chapterList.size(); i++) {
            ParentingCourseChapter cChapter = chapterList.get(i);
            if (cChapter == null || cChapter.getChapterId() == null) {
                continue;
            }
            if (chapterId == cChapter.getChapterId()) {
                cChapter.setDuration(chapter.getDuration());
                cChapter.setUrl(chapter.getUrl());
                break;
            }
        }
    }

    private void playChapterMusic(ParentingCourseChapter chapter) {
        if (chapter == null) {
            return;
        }
        long chapterId = chapter.getChapterId() == null ? 0 : chapter.getChapterId();
        initMusicPlayList(chapterId);
    }

    /**
     * Builds items for the whole chapterList with headPic as artwork and starts at chapterId. If
     * the factory returns null, nothing is sent to the player.
     */
    private void initMusicPlayList(long chapterId) {
        List<BBMusicItem> musicItems = ParentMusicItemFactory.generateBBMusicItemListWithChapter(chapterList, headPic);
        if (musicItems == null) {
            return;
        }
        BBMusicHelper.initBBMusicItem(musicItems, chapterId, true, hasBought);
    }

    /**
     * A positive dx forces the title fully opaque; otherwise the alpha follows downPx. Vertical
     * steps of 10 px or more upward show the music bar, steps of 10 px or more downward hide it,
     * and smaller steps leave it as it is. Reach_Bottom is logged on each callback while the list
     * can't scroll further down.
     */
    @Override
    public void onScrolled(int dx, int dy, int downPx) {
        if (dx > 0) {
            updateTitleAlpha(255);
        } else {
            updateTitleAlpha(computeTitleAlpha(downPx));
        }
        if (dy <= -10) {
            musicPlayBar.showMusicPlayBar();
        } else if (dy >= 10) {
            musicPlayBar.hideMusicPlayBar();
        }
        updateLastListenView();
        if (recyclerView != null && !recyclerView.canScrollVertically(1)) {
            logEvent("Reach_Bottom", mLogTrack, null);
        }
    }

    /**
     * Uses 125 as the switch point. Above it the title text shows with the dark back icon; at or
     * below it the title is hidden and the white back icon is used over the cover.
     */
    private void updateTitleAlpha(int alpha) {
        if (titleBg != null && titleBg.getVisibility() == View.VISIBLE) {
            titleBg.setAlpha(alpha);
        }
        if (titleBar != null) {
            if (!TextUtils.isEmpty(courseName)) {
                titleBar.setTitleText(courseName);
            }
            TextView titleView = titleBar.getTitleView();
            if (alpha > 125) {
                IdeaViewUtils.setViewVisible(titleView);
                if (backImage != null) {
                    backImage.setImageResource(R.drawable.ic_titlebarv1_back_b);
                }
            } else {
                IdeaViewUtils.setViewInVisible(titleView);
                if (backImage != null) {
                    backImage.setImageResource(R.drawable.ic_titlebarv1_back_w);
                }
            }
        }
    }

    /**
     * target is 172 dp in pixels. Alpha stays 0 for the first half and rises to 255 over the
     * second half. Example at density 2: target 344 and half 172, so downPx 258 gives (258 - 172)
     * / 172 * 255 = 127, and 344 or more is clamped to 255.
     */
    private int computeTitleAlpha(int downPx) {
        int target = BTScreenUtils.dp2px(this, 344f / 2);
        int alpha = 0;
        int dy = Math.abs(downPx);
        if (dy >= target / 2) {
            alpha = (int) ((float) (Math.abs(downPx) - target / 2) / (target / 2) * 255);
        }
        if (alpha > 255) {
            alpha = 255;
        }
        return alpha;
    }

    /**
     * The background covers the status bar plus the title bar. On Lollipop and later the title bar
     * is pushed down by the status bar height; before that, statusBarHeight stays 0 and only the
     * title bar height is used.
     */
    private void adjustTitleBarLayout() {
        int statusBarHeight = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            statusBarHeight = BTScreenUtils.getStatusBarHeight(this);
        }
        if (titleBg != null && titleBar != null) {
            titleBg.setVisibility(View.VISIBLE);
            int actionBarHeight = getResources().getDimensionPixelSize(R.dimen.title_bar_height);
            int bgHeight = statusBarHeight + actionBarHeight;
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) titleBg.getLayoutParams();
            lp.height = bgHeight;
            titleBg.setLayoutParams(lp);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                lp = (RelativeLayout.LayoutParams) titleBar.getLayoutParams();
                lp.topMargin = statusBarHeight;
                titleBar.setLayoutParams(lp);
            }
        }
    }

    /**
     * When onIdea fires, the adapter reloads the web info image if that row is on screen.
     */
    @Override
    public void onIdea() {
        if (adapter != null) {
            adapter.refreshWebInfoImage();
        }
    }

    /**
     * Try-listen while this course is in the player: if playing, it opens the chapter detail page;
     * if paused, it resumes. Otherwise it starts a free chapter and lets it open the detail page.
     */
    @Override
    public void onClick(View v) {
        if (v == tryListenView) {
            BBState bbState = BBMusicHelper.getBBState();
            if (isMusicPlayingThisCourse()) {
                if (bbState == BBState.Playing) {
                    CourseChapterDetailActivity.openChapterDetail(this);
                    if (BBMusicHelper.getBBCurMusicItem() != null) {
                        logEvent("Manual_Play_Audio", BBMusicHelper.getBBCurMusicItem().getExtValue("key_log_track_info"), buildLogMap(true, true));
                    }
                } else if (bbState == BBState.Paused) {
                    BBMusicHelper.bbPlay();
                    if (BBMusicHelper.getBBCurMusicItem() != null) {
                        logEvent("Manual_Play_Audio", BBMusicHelper.getBBCurMusicItem().getExtValue("key_log_track_info"), buildLogMap(false, true));
                    }
                }
            } else {
                playCourseChapter(true);
            }
        } else if (v == buyButton) {
            handleCourseBuy(courseId);
        }
    }

    /**
     * Prefers the last chapter played from the manager when it is free; that branch returns even
     * when it does nothing. Otherwise it scans for free chapters. A chapter without a media URL
     * triggers one URL request, and the reply then starts playback. With a URL, directly opens the
     * detail page, while non-direct calls pass over chapters that already have URLs.
     */
    private void playCourseChapter(boolean directly) {
        if (chapterList == null) {
            return;
        }
        ParentAstMgr mgr = ParentAstMgr.getInstance();
        long chapterId = mgr.queryCourseLastChapterId(courseId);
        if (chapterId > 0) {
            for (int i = 0; i < chapterList.size(); i++) {
                ParentingCourseChapter chapter = chapterList.get(i);
                if (chapter == null || chapter.getChapterId() == null) {
                    continue;
                }
                if (chapterId == chapter.getChapterId() && chapter.getAllowTry() == 0) {
                    if (TextUtils.isEmpty(chapter.getMediaUrl())) {
                        if (urlRequestId == 0) {
                            urlRequestId = mgr.requestChapter(chapter.getChapterId(), chapter.getSecret());
                            logEvent("Manual_Play_Audio", chapter.getLogTrackInfo(), buildLogMap(false, true));
                        }
                    } else {
                        if (directly) {
                            logEvent("Manual_Play_Video", chapter.getLogTrackInfo(), buildLogMap(false, true));
                            CourseChapterDetailActivity.openChapterDetail(this, courseId, chapterId);
                        }
                    }
                    return;
                }
            }
        }
        for (int i = 0; i < chapterList.size(); i++) {
            ParentingCourseChapter chapter = chapterList.get(i);
            if (chapter == null || chapter.getChapterId() == null) {
                continue;
            }
            if (chapter.getAllowTry() == 0) {
                if (TextUtils.isEmpty(chapter.getMediaUrl())) {
                    if (urlRequestId == 0) {
                        urlRequestId = mgr.requestChapter(chapter.getChapterId(), chapter.getSecret());
                        logEvent("Manual_Play_Audio", chapter.getLogTrackInfo(), buildLogMap(false, true));
                    }
                    return;
                }
                if (directly) {
                    logEvent("Manual_Play_Video", chapter.getLogTrackInfo(), buildLogMap(false, true));
                    CourseChapterDetailActivity.openChapterDetail(this, courseId, chapter.getChapterId());
                    return;
                }
            }
        }
    }


    private void showEmptyState(boolean visible, boolean isNetworkError) {
        IdeaViewUtils.setEmptyViewVisible(emptyView, this, visible, isNetworkError, null);
    }

    private void setProgressVisible(boolean visible) {
        if (visible) {
            IdeaViewUtils.setViewVisible(progressView);
        } else {
            IdeaViewUtils.setViewGone(progressView);
        }
    }

    /**
     * Replaces the "more" row with rows for hiddenChapters at the same position. The final one is
     * marked last. Once the "more" row is gone, pos stays -1, so later calls change nothing.
     */
    private void insertChapterItems() {
        if (hiddenChapters == null || hiddenChapters.isEmpty() || items == null) {
            return;
        }
        int pos = -1;
        for (int i = 0; i < items.size(); i++) {
            BaseItem item = items.get(i);
            if (item == null) {
                continue;
            }
            if (item.itemType == CourseDetailAdapter.ITEM_MORE) {
                items.remove(i);
                pos = i;
                break;
            }
        }
        if (pos >= 0) {
            List<BaseItem> tmpItems = new ArrayList<>();
            for (int i = 0; i < hiddenChapters.size(); i++) {
                ParentingCourseChapter chapter = hiddenChapters.get(i);
                if (chapter == null) {
                    continue;
                }
                long chapterId = chapter.getChapterId() == null ? 0 : chapter.getChapterId();
                CourseChapterItem chapterItem = new CourseChapterItem(CourseDetailAdapter.ITEM_CHAPTER, chapter);
                chapterItem.hasBought = hasBought;
                chapterItem.last = i == hiddenChapters.size() - 1;
                int[] progress = getChapterProgress(chapterItem.chapterId);
                chapterItem.playedTime = progress[0];
                chapterItem.completed = progress[1];
                chapterItem.isLastListen = chapterId == lastPlayedChapterId;
                tmpItems.add(chapterItem);
            }
            items.addAll(pos, tmpItems);
            if (adapter != null) {
                // Removal is announced before the range insert, in the same order the list was
                // changed.
                adapter.notifyItemRemoved(pos);
                adapter.notifyItemRangeInserted(pos, tmpItems.size());
            }
        }
    }

    /**
     * Returns {playedTime, completed}, or {0, 0} when progressList is null or has no entry for the
     * id.
     */
    private int[] getChapterProgress(long chapterId) {
        int []progress = new int[2];
        if (progressList == null) {
            return progress;
        }
        for (ChapterProgress p : progressList) {
            if (p == null) {
                continue;
            }
            if (p.chapterId == chapterId) {
                progress[0] = p.playedTime;
                progress[1] = p.completed;
                break;
            }
        }
        return progress;
    }

    /**
     * Builds a new list in tmpItems. An existing head item and existing chapter rows are updated,
     * taken out of the old list and reused. A null detail leaves the list empty, which shows the
     * empty state. All views that depend on hasBought are refreshed after items is replaced.
     */
    private void bindCourseDetail(ParentingCourseDetail detail) {
        List<BaseItem> tmpItems = new ArrayList<>();
        if (detail != null) {
            courseName = detail.getName();
            // A missing price becomes -1, which selects the format string without a price.
            sellPrice = detail.getSellPrice() == null ? -1 : detail.getSellPrice();
            chapterNum = detail.getChapterNum() == null ? 0 : detail.getChapterNum();

            hasBought = detail.getHasBought() == null ? false : detail.getHasBought();
            headPic = detail.getHeadPic();
            // A count of 0 is kept, so every chapter then sits behind the "more" row.
            showChapterCount = detail.getChapterShowCount() == null ? 8 : detail.getChapterShowCount();
            if (showChapterCount < 0) {
                showChapterCount = 8;
            }

            if (sellPrice >= 0) {
                // The price is divided by 100 and printed with two decimals, so 1990 becomes
                // "19.90".
                buyButton.setText(getResources().getString(R.string.str_course_buy_immediate_format
                        , String.format(Locale.getDefault(), "%.2f", sellPrice / 100.f)));
            } else {
                buyButton.setText(getResources().getString(R.string.str_course_buy_immediate_format_null));
            }

            CourseDetailHeadItem oldHead = null;
            if (items != null) {
                for (int i = 0; i < items.size(); i++) {
                    BaseItem item = items.get(i);
                    if (item == null) {
                        continue;
                    }
                    if (item.itemType == CourseDetailAdapter.ITEM_HEAD) {
                        oldHead = (CourseDetailHeadItem) item;
                        oldHead.update(detail.getCoverPic());
                        items.remove(i);
                        break;
                    }
                }
            }
            CourseDetailHeadItem headItem = null;
            if (oldHead == null) {
                headItem = new CourseDetailHeadItem(CourseDetailAdapter.ITEM_HEAD, detail.getCoverPic());
            } else {
                headItem = oldHead;
            }
            headItem.ageGroup = detail.getAgeGroup();
            headItem.chapterNum = chapterNum;
            headItem.learnNum = detail.getLearnNum();
            headItem.name = courseName;
            headItem.giftTag = detail.getGiftTag();
            tmpItems.add(headItem);
            tmpItems.add(new BaseItem(CourseDetailAdapter.ITEM_DIV));

            Gson gson = GsonUtil.createGson();
            List<ParentingCourseDetailModule> modules = detail.getModules();
            // Modules with a null type or empty data are skipped. Type 2 adds a web info row, and
            // only the first such module is used. Type 1 holds chapter JSON parsed with Gson; a
            // failed or empty parse skips the module.
            if (modules != null && !modules.isEmpty()) {
                boolean hasWebInfo = false;
                for (int i = 0; i < modules.size(); i++) {
                    ParentingCourseDetailModule module = modules.get(i);
                    if (module == null || module.getType() == null) {
                        continue;
                    }
                    if (TextUtils.isEmpty(module.getData())) {
                        continue;
                    }
                    if (module.getType() == 2) {
                        if (!hasWebInfo) {
                            hasWebInfo = true;
                            CourseDetailWebInfoItem webItem = new CourseDetailWebInfoItem(CourseDetailAdapter.ITEM_WEBINFO);
                            webItem.webUrl = module.getData();
                            tmpItems.add(webItem);
                            tmpItems.add(new BaseItem(CourseDetailAdapter.ITEM_DIV));
                        }
                    } else if (module.getType() == 1) {
                        Type ctype = new TypeToken<List<ParentingCourseChapter>>(){}.getType();
                        List<ParentingCourseChapter> list = null;
                        try {
                            list = gson.fromJson(module.getData(), ctype);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (list == null || list.isEmpty()) {
                            continue;
                        }
                        // Also sends the list and purchase state to the manager's play list for
                        // this course.
                        this.chapterList = list;
                        ParentAstMgr.getInstance().setChapterPlayList(courseId, courseName, list);
                        ParentAstMgr.getInstance().setHasBought(courseId, hasBought);
                        CourseDetailTitleItem titleItem = new CourseDetailTitleItem(CourseDetailAdapter.ITEM_TITLE);
                        titleItem.title = module.getTitle();
                        titleItem.type = module.getType();
                        tmpItems.add(titleItem);
                        for (int j = 0; j < chapterList.size(); j++) {
                            ParentingCourseChapter chapter = chapterList.get(j);
                            if (chapter == null) {
                                continue;
                            }
                            if (chapter.getAllowTry() == 0) {
                                hasTryChapter = true;
                            }
                        }
                        // Example: 10 chapters with a count of 8 give rows 0 to 7, then a "more"
                        // row, and hiddenChapters covers 8 and 9. No shown row is marked last,
                        // because the "more" row follows. With 5 chapters all are shown and row 4
                        // is last.
                        int defShowCount = Math.min(list.size(), showChapterCount);
                        for (int j = 0; j < defShowCount; j++) {
                            ParentingCourseChapter chapter = list.get(j);
                            if (chapter != null) {
                                long chapterId = chapter.getChapterId() == null ? 0 : chapter.getChapterId();
                                CourseChapterItem oldChapter = null;
                                if (items != null) {
                                    for (int k = 0; k < items.size(); k++) {
                                        BaseItem item = items.get(k);
                                        if (item == null) {
                                            continue;
                                        }
                                        if (item.itemType == CourseDetailAdapter.ITEM_CHAPTER) {
                                            CourseChapterItem chapterItem = (CourseChapterItem) item;
                                            if (chapterItem.chapterId == chapterId) {
                                                chapterItem.update(chapter);
                                                oldChapter = chapterItem;
                                                items.remove(k);
                                                break;
                                            }
                                        }
                                    }
                                }
                                CourseChapterItem chapterItem = null;
                                if (oldChapter == null) {
                                    chapterItem = new CourseChapterItem(CourseDetailAdapter.ITEM_CHAPTER, chapter);
                                } else {
                                    chapterItem = oldChapter;
                                }
                                chapterItem.hasBought = hasBought;
                                int[] progress = getChapterProgress(chapterId);
                                chapterItem.playedTime = progress[0];
                                chapterItem.completed = progress[1];
                                if (list.size() <= showChapterCount) {
                                    chapterItem.last = j == defShowCount - 1;
                                } else {
                                    chapterItem.last = false;
                                }
                                chapterItem.isLastListen = chapterId == lastPlayedChapterId;
                                tmpItems.add(chapterItem);
                            }
                        }
                        if (list.size() > showChapterCount) {
                            BaseItem moreItem = new BaseItem(CourseDetailAdapter.ITEM_MORE);
                            tmpItems.add(moreItem);
                            hiddenChapters = list.subList(showChapterCount, list.size());
                        }
                        tmpItems.add(new BaseItem(CourseDetailAdapter.ITEM_DIV));
                    }
                }
            }
            // The bottom line row is added only for courses not yet bought that have at least one
            // row.
            if (!tmpItems.isEmpty() && !hasBought) {
                BaseItem bottomItem = new BaseItem(CourseDetailAdapter.ITEM_BUTTOMLINE);
                tmpItems.add(bottomItem);
            }
        }
        items = tmpItems;

        updateMusicBarMargin();
        updateBottomBar();
        updateTryListenView();
        if (items.isEmpty()) {
            showEmptyState(true, false);
        } else {
            showEmptyState(false, false);
        }
        // The adapter is created once. Later binds swap the item list and redraw everything.
        if (adapter == null) {
            adapter = new CourseDetailAdapter(recyclerView);
            adapter.setItems(items);
            recyclerView.setAdapter(adapter);
        } else {
            adapter.setItems(items);
            adapter.notifyDataSetChanged();
        }

        try {
            recyclerView.smoothScrollToPosition(adapter.getItemCount() - 1);
            recyclerView.smoothScrollToPosition(0);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    private void updateBottomBar() {
        if (hasBought) {
            IdeaViewUtils.setViewGone(bottomBar);
        } else {
            IdeaViewUtils.setViewVisible(bottomBar);
        }
    }

    /**
     * The bottom margin is 58 dp while the bottom bar is visible (course not bought) and 12 dp
     * otherwise.
     */
    private void updateMusicBarMargin() {
        if (musicPlayBar != null) {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) musicPlayBar.getLayoutParams();
            if (hasBought) {
                lp.bottomMargin = BTScreenUtils.dp2px(this, 12f);
            } else {
                lp.bottomMargin = BTScreenUtils.dp2px(this, 58f);
            }
            musicPlayBar.setLayoutParams(lp);
        }
    }

    /**
     * The last-listen anchor is shown only for courses that have been bought.
     */
    private void updateLastListenView() {
        if (hasBought) {
            updateLastListenVisibility(lastPlayedChapterId);
        } else {
            IdeaViewUtils.setViewGone(lastListenAnchor);
        }
    }

    /**
     * Measures a 14 sp text with 5 dp extra line spacing across the full screen width. It skips
     * the work once the static value is set.
     */
    private void measureSingleLineHeight() {
        if (singleLineHeight < 0) {
            TextView textView = new TextView(this);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            textView.setTextColor(getResources().getColor(R.color.text_normal));
            textView.setText(R.string.app_name);
            textView.setLineSpacing(BTScreenUtils.dp2px(this, 5f), 0);
            int width = BTScreenUtils.getScreenWidth(this);
            singleLineHeight = IdeaViewUtils.measureTextViewHeight(textView, width);
        }
    }

    /**
     * Locked chapters are ignored without a dialog. Free or bought chapters open their text
     * content page only when contentUrl is present.
     */
    @Override
    public void onChapterDetailClick(long chapterId) {
        CourseChapterItem item = findChapterItem(chapterId);
        if (item == null) {
            return;
        }
        if (!hasBought && item.allowTry != 0) {
            return;
        }
        if (!TextUtils.isEmpty(item.contentUrl)) {
            logEvent("Click_Text", item.logTrackInfoV2, null);
            Intent intent = new Intent(this, CourseContentActivity.class);
            intent.putExtra("webview_url", item.contentUrl);
            intent.putExtra("webview_title_type", 0);
            startActivity(intent);
        }
    }

    /**
     * Searches only rows in items, so chapters still hidden behind the "more" row are not found.
     * Ids of 0 or less return null.
     */
    private CourseChapterItem findChapterItem(long chapterId) {
        if (chapterId <= 0 || items == null) {
            return null;
        }
        CourseChapterItem chapterItem = null;
        for (int i = 0; i < items.size(); i++) {
            BaseItem item = items.get(i);
            if (item == null) {
                continue;
            }
            if (item.itemType == CourseDetailAdapter.ITEM_CHAPTER) {
                CourseChapterItem tmp = (CourseChapterItem)item;
                if (tmp.chapterId == chapterId) {
                    chapterItem = tmp;
                    break;
                }
            }
        }
        return chapterItem;
    }


    /**
     * The view type constants are the itemType values set on BaseItem. onCreateViewHolder returns
     * null for any other type.
     */
    class CourseDetailAdapter extends BaseRecyclerAdapter {
        private LayoutInflater inflater;

        private static final int ITEM_HEAD = 0;
        private static final int ITEM_TITLE = 1;
        private static final int ITEM_CHAPTER = 2;
        private static final int ITEM_MORE = 3;
        private static final int ITEM_DIV = 4;
        private static final int ITEM_BUTTOMLINE = 5;
        private static final int ITEM_WEBINFO = 6;

        CourseDetailAdapter(RecyclerView recyclerView) {
            super(recyclerView);
            inflater = LayoutInflater.from(CourseDetailListActivity.this);
        }


        @Override
        public void detach() {
            super.detach();
            destroyWebHolders();
            inflater = null;
        }

        /**
         * Reloads only the first web info holder in the visible range. The range check rejects the
         * -1 positions reported before layout.
         */
        public void refreshWebInfoImage() {
            if (CourseDetailListActivity.this.layoutManager != null) {
                int startPos = CourseDetailListActivity.this.layoutManager.findFirstVisibleItemPosition();
                int endPos = CourseDetailListActivity.this.layoutManager.findLastVisibleItemPosition();
                if (startPos >= 0 && startPos < items.size() && endPos >= 0 && endPos < items.size()) {
                    for (int i = startPos; i <= endPos; i++) {
                        BaseRecyclerHolder holder = (BaseRecyclerHolder) CourseDetailListActivity.this.recyclerView.findViewHolderForAdapterPosition(i);
                        if (holder != null && holder instanceof CourseDetailWebInfoHolder) {
                            ((CourseDetailWebInfoHolder)holder).relaodImage();
                            break;
                        }
                    }
                }
            }
        }

        @Override
        public BaseRecyclerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            BaseRecyclerHolder holder = null;
            if (viewType == ITEM_HEAD) {
                View view = inflater.inflate(R.layout.course_head_item_view, parent, false);
                holder = new CourseHeadHolder(view);
            } else if (ITEM_TITLE == viewType) {
                View view = inflater.inflate(R.layout.course_detail_title_item_view, parent, false);
                holder = new CourseTitleHolder(view);
            } else if (ITEM_DIV == viewType) {
                View view = inflater.inflate(R.layout.course_detail_div_item_view, parent, false);
                holder = new BaseRecyclerHolder(view);
            } else if (ITEM_CHAPTER == viewType) {
                View view = inflater.inflate(R.layout.course_detail_chapter_item_view, parent, false);
                holder = new CourseChapterHolder(view);
            } else if (ITEM_MORE == viewType) {
                View view = inflater.inflate(R.layout.course_detail_more_chapter_item_view, parent, false);
                holder = new CourseMoreChapterHolder(view);
            } else if (ITEM_BUTTOMLINE == viewType) {
                View view = inflater.inflate(R.layout.course_detail_bottom_item_view, parent, false);
                holder = new BaseRecyclerHolder(view);
            } else if (ITEM_WEBINFO == viewType) {
                View view = inflater.inflate(R.layout.course_detail_webinfo_item_view, parent, false);
                holder = new CourseDetailWebInfoHolder(view);
            }
            return holder;
        }

        /**
         * Divider and bottom-line rows need no binding. The "more" row shows the course's total
         * chapterNum, not the hidden count.
         */
        @Override
        public void onBindViewHolder(BaseRecyclerHolder holder, int pos) {
            int type = getItemViewType(pos);
            BaseItem item = getItem(pos);
            if (type == ITEM_HEAD) {
                CourseDetailHeadItem headItem = (CourseDetailHeadItem) item;
                CourseHeadHolder headHolder = (CourseHeadHolder) holder;
                headHolder.setInfo(headItem);
               FileItem picItem = null;
                if (headItem != null) {
                    headHolder.setKey(headItem.key);
                    picItem = headItem.avatarItem;
                }
                ImageLoaderUtil.loadImage(CourseDetailListActivity.this, picItem, headHolder.getIvAvatar(), 0);
            } else if (ITEM_WEBINFO == type) {
                CourseDetailWebInfoItem webInfoItem = (CourseDetailWebInfoItem)item;
                CourseDetailWebInfoHolder webHolder = (CourseDetailWebInfoHolder) holder;
                webHolder.setInfo(webInfoItem);
            } else if (ITEM_CHAPTER == type) {
                CourseChapterItem chapterItem = (CourseChapterItem)item;
                CourseChapterHolder chapterHolder = (CourseChapterHolder)holder;
                chapterHolder.setInfo(chapterItem);
                chapterHolder.setDetailClickListener(CourseDetailListActivity.this);
            } else if (ITEM_MORE == type) {
                CourseMoreChapterHolder chapterHolder = (CourseMoreChapterHolder)holder;
                chapterHolder.setChapterTv(CourseDetailListActivity.this.chapterNum);
            } else if (ITEM_TITLE == type) {
                CourseDetailTitleItem titleItem = (CourseDetailTitleItem)item;
                CourseTitleHolder titleHolder = (CourseTitleHolder)holder;
                titleHolder.setInfo(titleItem);
            }
        }

        /**
         * Chapter holders are registered with analytics under this page's name each time they are
         * attached.
         */
        @Override
        public void onViewAttachedToWindow(BaseRecyclerHolder holder) {
            super.onViewAttachedToWindow(holder);
            if (holder != null && holder instanceof CourseChapterHolder) {
                AliAnalytics.instance.monitorParentView(holder.itemView, getPageNameWithId(), holder.logTrackInfo);
            }
        }

        /**
         * Destroys only web info holders in the visible range. Holders off screen are not reached
         * by this loop.
         */
        private void destroyWebHolders() {
            if (CourseDetailListActivity.this.recyclerView != null && CourseDetailListActivity.this.layoutManager != null
                    && items != null && !items.isEmpty()) {
                int startPos = CourseDetailListActivity.this.layoutManager.findFirstVisibleItemPosition();
                int endPos = CourseDetailListActivity.this.layoutManager.findLastVisibleItemPosition();
                if (startPos >= 0 && startPos < items.size() && endPos >= 0 && endPos < items.size()) {
                    for (int i = startPos; i <= endPos; i++) {
                        BaseItem item = items.get(i);
                        if (item == null || i >= getItemCount()) {
                            continue;
                        }
                        BaseRecyclerHolder holder = (BaseRecyclerHolder) CourseDetailListActivity.this.recyclerView.findViewHolderForAdapterPosition(i);
                        if (holder != null && holder instanceof CourseDetailWebInfoHolder) {
                            CourseDetailWebInfoHolder webInfoHolder = (CourseDetailWebInfoHolder)holder;
                            webInfoHolder.destroy();
                        }
                    }
                }
            }
        }
    }

    /**
     * True when the player is playing or paused on a set whose id is this courseId.
     */
    private boolean isMusicPlayingThisCourse() {
        BBState state = BBMusicHelper.getBBState();
        return (state == BBState.Playing || state == BBState.Paused)
                && BBMusicHelper.getBBSetId() == courseId;
    }

    /**
     * Redraws from the first chapter row across as many rows as there are chapter rows. With a
     * single chapter module those rows are contiguous, so the range covers them exactly.
     */
    private void refreshChapterItems() {
        int startPos = findFirstChapterIndex();
        int count = countChapterItems();
        if (startPos < 0 || count <= 0) {
            return;
        }
        if (adapter != null) {
            adapter.notifyItemRangeChanged(startPos, count);
        }
    }

    private int findFirstChapterIndex() {
        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                BaseItem item = items.get(i);
                if (item == null) {
                    continue;
                }
                if (item.itemType == CourseDetailAdapter.ITEM_CHAPTER) {
                    return i;
                }
            }
        }
        return -1;
    }

    private int countChapterItems() {
        if (items != null) {
            int count = 0;
            for (int i = 0; i < items.size(); i++) {
                BaseItem item = items.get(i);
                if (item == null) {
                    continue;
                }
                if (item.itemType == CourseDetailAdapter.ITEM_CHAPTER) {
                    count++;
                }
            }
            return count;
        }
        return 0;
    }

    /**
     * Does nothing when the course is bought, leaving the view as it was.
     */
    private void updateTryListenView() {
        if (!hasBought) {
            if (hasTryChapter) {
                IdeaViewUtils.setViewVisible(tryListenView);
            } else {
                IdeaViewUtils.setViewGone(tryListenView);
            }
        }
    }


    /**
     * Rebinds chapter rows and the try-listen button so they reflect the new player state;
     * onStopped and onPaused below do the same.
     */
    @Override
    public void onPlay(BBMusicItem musicItem) {
        refreshChapterItems();
        updateTryListenView();
    }

    @Override
    public void onPosition(int position) {

    }

    @Override
    public void onPrepare() {

    }

    @Override
    public void onStopped() {
        refreshChapterItems();
        updateTryListenView();
    }

    @Override
    public void onPaused() {
        refreshChapterItems();
        updateTryListenView();
    }

    /**
     * Handles only the failed case for this page's course by rebinding from getMusicCourseDetail;
     * a successful payment is handled in updateRelatedUI.
     */
    @Override
    protected void updateListAfterPaySuccess(long courseId, boolean payRes) {
        if (!payRes) {
            if (courseId == this.courseId) {
                ParentingCourseDetail detail = ParentAstMgr.getInstance().getMusicCourseDetail(courseId);
                bindCourseDetail(detail);
            }
        }
    }

    /**
     * After a successful payment started on this page, it requests this course again and shows the
     * spinner, unless a detail request is already pending. The reply handler then rebinds. A
     * payment for another course goes through requestCourseDetail instead.
     */
    @Override
    protected void updateRelatedUI(boolean payRes) {
        if (payRes && isCurrentPay) {
            if (courseId == currentPayCourseId) {
                if (requestId == 0) {
                    setProgressVisible(true);
                    ParentAstMgr mgr = ParentAstMgr.getInstance();
                    requestId = mgr.requestCourseDetail(courseId, secret, true, true);
                }
            } else {
                requestCourseDetail(currentPayCourseId);
            }
        }
        super.updateRelatedUI(payRes);
    }

    private void logEvent(String name, String trackId, HashMap<String, String> args) {
        AliAnalytics.logParentingV3(getPageNameWithId(), name, trackId, args);
    }

    /**
     * Example: buildLogMap(false, true) gives State "0" and Down "1".
     */
    private HashMap<String, String> buildLogMap(boolean auditionButton, boolean playMusic) {
        HashMap<String, String> map = new HashMap<>();
        map.put("State", auditionButton ? "1" : "0");
        map.put("Down", playMusic ? "1" : "0");
        return map;
    }

    @Override
    public String getPageName() {
        return "Course_Detail";
    }

    @Override
    public void onRemain(int remainTime, long allTime) {

    }

    @Override
    public void onSeekToLast(int position) {

    }
}
