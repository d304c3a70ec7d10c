/*
 * Shows the chapter playlist of one course, built from the chapter list and stored progress that
 * ParentAstMgr returns for the course id passed in the intent. Each chapter becomes a list item
 * carrying the purchase flag, played time and completion, and the holder is told which chapter id
 * counts as playing. Tapping a chapter hands its id back to the caller through setResult and
 * finishes, unless the course is unbought and the chapter's allowTry is nonzero, which opens the
 * pay dialog instead. Registered messages keep the list in sync: auto-end moves the playing
 * chapter, completion messages mark items done, and a chapter URL reply whose requestId matches
 * patches the stored chapter and starts playback. The activity binds to BBMusicHelper as a
 * play-state listener, redraws on play, pause and stop, and unbinds on destroy.
 */
package com.dw.btime.course.controller.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.utils.AppUtils;
import com.dw.btime.base_library.utils.DWNetWorkUtils;
import com.dw.btime.base_library.utils.DWStatusBarUtils;
import com.dw.btime.base_library.view.TitleBarV1;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerAdapter;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.base_library.view.recyclerview.OnItemClickListener;
import com.dw.btime.base_library.view.recyclerview.RecyclerListView;
import com.dw.btime.common.music.TreasuryController;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.config.life.BaseActivity;
import com.dw.btime.config.music.BBMusicHelper;
import com.dw.btime.config.music.BBMusicItem;
import com.dw.btime.config.music.BBState;
import com.dw.btime.config.music.OnBBMusicPlayStateListener;
import com.dw.btime.config.utils.ConfigCommonUtils;
import com.dw.btime.course.holder.CoursePlaylistChapterHolder;
import com.dw.btime.course.item.CourseChapterItem;
import com.dw.btime.dto.ad.AdTrackApi;
import com.dw.btime.dto.parenting.ChapterProgress;
import com.dw.btime.dto.parenting.ParentingCourseChapter;
import com.dw.btime.dto.parenting.ParentingCourseChapterRes;
import com.dw.btime.parent.R;
import com.dw.btime.parent.mgr.ParentAstMgr;
import com.dw.btime.parent.utils.IdeaViewUtils;
import com.dw.btime.treasury.helper.ParentMusicItemFactory;
import com.dw.core.utils.BTMessageLooper;

import java.util.ArrayList;
import java.util.List;

public class CoursePlaylistActivity extends CourseBaseActivity implements OnBBMusicPlayStateListener {

    private View emptyView;
    private RecyclerListView chapterListView;
    private PlaylistAdapter adapter;
    /**
     * Progress records for the course, looked up by chapter id while items are built and updated
     * in place on completion, so a later rebuild keeps the completed state; cleared and nulled on
     * destroy.
     */
    private List<ChapterProgress> progressList;
    /**
     * Raw chapters kept so URL replies can patch duration and url, and so the whole playback queue
     * can be built from them.
     */
    private List<ParentingCourseChapter> chapterList;

    /**
     * Cover of the music item that was current when the screen opened; every generated music item
     * gets this same cover.
     */
    private String coverUrl;
    /**
     * Chapter id handed to each holder as the playing one; starts from the "chapter_id" extra (0
     * if absent) and is replaced by auto-end ids above zero.
     */
    private long chapterId;
    private long courseId;
    private boolean hasBought;

    /**
     * Id of the pending chapter URL request; replies carrying another id are ignored, and it
     * returns to 0 after a matching reply whatever its outcome.
     */
    private int requestId = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarFlag(15);
        setContentView(R.layout.activity_playlist_course);
        // Views must exist before initData, because refreshChapterList uses the list view and the
        // empty view.
        initViews();
        initData();
        BBMusicHelper.bindHelper(this, ParentAstMgr.getInstance(), TreasuryController.getInstance());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with onStop, which moves the player back to the foreground while it is playing
        // and the app is not resumed.
        BBMusicHelper.setUpBBStopForeground();
    }

    /**
     * Returns {playedTime, completed}, both 0 when the list is null or no record matches; the
     * first match wins. Example: a record with chapterId 42, playedTime 130, completed 1 gives
     * [130, 1] for id 42.
     */
    private int[] getPlayProgress(long chapterId) {
        int[] result = new int[2];
        if(progressList != null) {
            for (ChapterProgress chapterProgress : progressList) {
                if (chapterProgress != null && chapterProgress.chapterId == chapterId) {
                    result[0] = chapterProgress.playedTime;
                    result[1] = chapterProgress.completed;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Rebuilds every item from scratch; null chapters are skipped, and the adapter is created on
     * the first call and only refreshed after that.
     */
    private void refreshChapterList(List<ParentingCourseChapter> chapters){
        List<BaseItem> list = new ArrayList<>();
        if(chapters != null){
            for (int i = 0; i < chapters.size(); i++) {
                ParentingCourseChapter chapter = chapters.get(i);
                if(chapter == null) continue;
                CourseChapterItem courseChapterItem = new CourseChapterItem(1, chapter);
                courseChapterItem.hasBought = hasBought;
                int[] playProgress = getPlayProgress(courseChapterItem.chapterId);
                courseChapterItem.playedTime = playProgress[0];
                courseChapterItem.completed = playProgress[1];
                list.add(courseChapterItem);
            }
        }
        // The item list is replaced rather than appended to, so the last flag is set again on the
        // new final item.
        mItems = list;
        markLastChapter();
        if(adapter == null){
            adapter = new PlaylistAdapter(chapterListView);
            adapter.setItems(mItems);
            chapterListView.setAdapter(adapter);
        }else{
            adapter.setItems(mItems);
            adapter.notifyDataSetChanged();
        }
        // The empty view also appears when every chapter was null and none survived.
        if (mItems == null || mItems.isEmpty()) {
            showEmptyView(true);
        } else{
            showEmptyView(false);
        }
    }

    /**
     * Flags the final item as last only when it is a chapter item (type 1); earlier items stay
     * unflagged because they are freshly built.
     */
    private void markLastChapter(){
        if(mItems != null && !mItems.isEmpty()){
            int size = mItems.size();
            if(size >= 0){
                BaseItem lastItem = mItems.get(size - 1);
                if(lastItem != null){
                    if(lastItem.itemType == 1){
                        CourseChapterItem courseChapterItem = (CourseChapterItem) lastItem;
                        courseChapterItem.last = true;
                    }
                }
            }
        }
    }

    private void setProgressVisible(boolean isShow) {
        if (isShow) {
            IdeaViewUtils.setViewVisible(mProgress);
        } else {
            IdeaViewUtils.setViewGone(mProgress);
        }
    }

    private void initViews() {
        mBaseTitleBar = findViewById(R.id.title_bar);
        DWStatusBarUtils.layoutTitleBarRelativeParams(mBaseTitleBar);
        mBaseTitleBar.setBackgroundColor(0); // 设置为透明
        mBaseTitleBar.setTitleText(R.string.course_playlist);
        // Back only finishes without setting a result, so the caller receives RESULT_CANCELED.
        mBaseTitleBar.setOnLeftItemClickListener(v -> onBackClick(v));
        emptyView = findViewById(R.id.empty);
        chapterListView = findViewById(R.id.list_view);
        chapterListView.setLayoutManager(new LinearLayoutManager(this));
        chapterListView.setItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseRecyclerHolder holder, int position) {
                onChapterClick(position);
            }
        });
        mProgress = findViewById(R.id.progress);
    }

    private void onBackClick(View btn) {
        finish();
    }

    private void initData() {
        ParentAstMgr mgr=ParentAstMgr.getInstance();
        chapterId = getIntent().getLongExtra("chapter_id", 0);
        courseId = getIntent().getLongExtra("course_id", 0);
        // Read before refreshChapterList, since each item copies this flag when it is built.
        hasBought = ParentAstMgr.getInstance().isHasBought(courseId);
        List<ParentingCourseChapter> chapters = mgr.getChapterPlayList(courseId);
        progressList = mgr.queryProgressListByCourseId(courseId);
        // With a null chapter list, the list and empty view stay untouched and chapterList stays
        // null, so updateChapterInfo returns at once.
        if (chapters != null){
            refreshChapterList(chapters);
            this.chapterList = chapters;
        }
        BBMusicItem item = BBMusicHelper.getBBCurMusicItem();
        if (item != null) {
            coverUrl = item.cover;
        }
    }

    @Override
    protected void updateListAfterPaySuccess(long courseId, boolean hasBought) {
        // Only reacts for this screen's course, and reloads the purchase flag from the manager
        // instead of using the parameter.
        if (this.courseId == courseId) {
            ParentAstMgr mgr=ParentAstMgr.getInstance();
            this.hasBought = mgr.isHasBought(courseId);
            List<ParentingCourseChapter> chapters = mgr.getChapterPlayList(courseId);
            // Stored even when null, whereas the list is refreshed only for a non-null result.
            this.chapterList = chapters;
            if(chapters != null){
                refreshChapterList(chapters);
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if(BBMusicHelper.getBBState() == BBState.Playing && !AppUtils.isAppResume(this)){
            BBMusicHelper.setUpBBAsForeground();
        }
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        // Unbinding here matches the bind in onCreate, so no play-state callbacks reach the
        // finished activity.
        BBMusicHelper.unBindHelper(this);
        if(adapter != null){
            adapter.detach();
        }
        if(progressList != null){
            progressList.clear();
            progressList = null;
        }
    }

    /**
     * Marks the first progress record matching both the course and chapter ids as completed (1).
     */
    private void updateProgressCompleted(long courseId, long chapterId){
        if(progressList != null){
            for (ChapterProgress chapterProgress : progressList) {
                if(chapterProgress == null) continue;
                if(chapterProgress.courseId == courseId
                        && chapterProgress.chapterId == chapterId){
                    chapterProgress.completed = 1;
                    break;
                }
            }
        }
    }

    /**
     * Marks the matching chapter item completed and redraws only that position; other rows keep
     * their views.
     */
    private void markItemCompleted(long courseId, long chapterId) {
        if(mItems != null){
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem item = mItems.get(i);
                if(item == null || item.itemType != 1)
                    continue;
                CourseChapterItem courseChapterItem = (CourseChapterItem) item;
                if(courseChapterItem.courseId == courseId && courseChapterItem.chapterId == chapterId){
                    courseChapterItem.completed = 1;
                    if(adapter != null){
                        adapter.notifyItemChanged(i);
                    }
                    break;
                }
            }
        }
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        registerMessageReceiver("audio_auto_end", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                // Ids of 0 or below, including a missing "id", are ignored; otherwise the whole
                // list is redrawn so each holder rebinds with the new playing id.
                long chapterId = msg.getData().getLong("id", 0);
                if(chapterId > 0){
                    CoursePlaylistActivity.this.chapterId = chapterId;
                    refreshAdapter();
                }
            }
        });
        registerMessageReceiver("/parenting/course/detail/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                // Any course detail reply hides the spinner that updateRelatedUI shows after
                // payment.
                setProgressVisible(false);
            }
        });
        registerMessageReceiver("key_completed_chapter_play_state", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle bundle = msg.getData();
                long courseId = bundle.getLong("course_id", 0);
                long chapterId = bundle.getLong("chapter_id", 0);
                // Both the stored progress and the shown item are updated, so the completion
                // survives a later rebuild after purchase.
                updateProgressCompleted(courseId, chapterId);
                markItemCompleted(courseId, chapterId);
            }
        });
        registerMessageReceiver("/parenting/course/chapter/url/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle bundle = msg.getData();
                int requestId = bundle.getInt("requestId", 0);
                // Replies from earlier or other requests are dropped here.
                if(requestId == CoursePlaylistActivity.this.requestId){
                    if(BaseActivity.isMessageOK(msg)){
                        ParentingCourseChapterRes res = ((ParentingCourseChapterRes) msg.obj);
                        if(res != null){
                            ParentingCourseChapter chapter = res.getCourseChapter();
                            // Patching comes first because startMusicPlayback builds its music
                            // items from chapterList.
                            updateChapterInfo(chapter);
                            startMusicPlayback(chapter);
                        }
                    } else{
                        // Network failures are shown by their code; other failures show the error
                        // text taken from the message.
                        if(DWNetWorkUtils.isNetworkError(msg.arg1)){
                            ConfigCommonUtils.showError(CoursePlaylistActivity.this, msg.arg1);
                        } else {
                            ConfigCommonUtils.showError(CoursePlaylistActivity.this, BaseActivity.getErrorInfo(msg));
                        }
                    }
                    CoursePlaylistActivity.this.requestId = 0;
                }
            }
        });
    }

    /**
     * Matches by chapter id, treating a null id on the incoming chapter as 0; only the first
     * stored chapter with that id gets the new duration and url.
     */
    private void updateChapterInfo(ParentingCourseChapter courseChapter) {
        if(courseChapter == null || chapterList == null) return;
        long courseChapterId = courseChapter.getChapterId() == null ? 0 : courseChapter.getChapterId();
        for (int i = 0; i < chapterList.size(); i++) {
            ParentingCourseChapter chapter = chapterList.get(i);
            if(chapter == null || chapter.getChapterId() == null)
                continue;
            long id = chapter.getChapterId();
            if(courseChapterId == id){
                chapter.setDuration(courseChapter.getDuration());
                chapter.setUrl(courseChapter.getUrl());
                break;
            }
        }
    }

    /**
     * Queues music items for the whole chapter list, starting at this chapter's id, and passes the
     * purchase flag on to the helper.
     */
    private void startMusicPlayback(ParentingCourseChapter courseChapter) {
        if(courseChapter == null) return;
        long tempChapterId = courseChapter.getChapterId() == null ? 0 : courseChapter.getChapterId();
        List<BBMusicItem> items = ParentMusicItemFactory.generateBBMusicItemListWithChapter(chapterList, coverUrl);
        if(items == null) return;
        BBMusicHelper.initBBMusicItem(items, tempChapterId, true, this.hasBought);
    }

    private void onChapterClick(int position) {
        if(adapter == null)return;
        // Out-of-range positions and null items are ignored, and only chapter items (type 1)
        // react.
        if(position >= 0 && position < adapter.getItemCount()){
            BaseItem item = adapter.getItem(position);
            if(item == null) return;
            if(item.itemType == 1){
                CourseChapterItem chapterItem = (CourseChapterItem) item;
                // Example: unbought course and allowTry 1 opens the pay dialog; bought course, or
                // allowTry 0, returns the chapter id to the caller.
                if(!hasBought && chapterItem.allowTry != 0 ){
                    setPayAlertDialog(true, this.courseId);
                    return;
                }
                Intent intent = new Intent();
                intent.putExtra("chapter_id", chapterItem.chapterId);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        }
    }

    private void showEmptyView(boolean isShow){
        IdeaViewUtils.setEmptyViewVisible(emptyView, this, isShow, false, null);
    }

    private void refreshAdapter(){
        if(adapter != null){
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onPlay(BBMusicItem item) {
        refreshAdapter();
    }

    @Override
    public void onStopped() {
        refreshAdapter();
    }

    @Override
    public void onPaused() {
        refreshAdapter();
    }

    @Override
    protected void updateRelatedUI(boolean success){
        // After a successful payment started here, the spinner shows and course detail is
        // requested; its reply hides the spinner again.
        if (success) {
            if (isCurrentPay) {
                setProgressVisible(true);
                requestCourseDetail(this.courseId);
            }
        }
        super.updateRelatedUI(success);
    }

    @Override
    public String getPageName() {
        return "Course_Audio_List";
    }

    /**
     * Inflates one row layout for chapter items and binds each row with the activity's current
     * playing chapter id.
     */
    class PlaylistAdapter extends BaseRecyclerAdapter{

        /**
         * Dropped in detach, so rows must not be created once the adapter is detached.
         */
        private LayoutInflater inflater = LayoutInflater.from(CoursePlaylistActivity.this);

        public PlaylistAdapter(RecyclerView recyclerView) {
            super(recyclerView);
        }

        @Override
        public void detach() {
            super.detach();
            inflater = null;
        }

        @Override
        public BaseRecyclerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Only type 1 has a layout; any other type gets null.
            if(viewType == 1){
                View itemView = inflater.inflate(R.layout.course_playlist_item, parent, false);
                return new CoursePlaylistChapterHolder(itemView);
            }
            return null;
        }

        @Override
        public void onBindViewHolder(BaseRecyclerHolder holder, int position) {
            super.onBindViewHolder(holder, position);
            int itemType = getItemViewType(position);
            BaseItem item = getItem(position);
            if(itemType == 1 && (item instanceof CourseChapterItem)){
                CourseChapterItem courseChapterItem = (CourseChapterItem) item;
                CoursePlaylistChapterHolder chapterHolder = (CoursePlaylistChapterHolder) holder;
                // The playing id is read from the activity at each bind, so changing the field and
                // notifying the adapter is enough to move the highlight.
                chapterHolder.setPlayingChapterId(chapterId);
                chapterHolder.setChapter(courseChapterItem);
                String logTrackInfo = BaseItem.getLogTrackInfo(courseChapterItem);
                List<AdTrackApi> trackApiList = BaseItem.getAdTrackApiList(courseChapterItem);
                // Registers the row view for exposure tracking with the page name with id and the
                // item's track info.
                AliAnalytics.instance.monitorParentView(holder.itemView, getPageNameWithId(), logTrackInfo, trackApiList);
            }
        }
    }

    /**
     * The list reacts only to play, pause and stop; the remaining listener callbacks do nothing
     * here.
     */
    @Override
    public void onSeekToLast(int lastPosition) {
    }

    @Override
    public void onPrepare() {

    }

    @Override
    public void onPosition(int position) {

    }

    @Override
    public void onRemain(int remain, long chapterId) {

    }
}
