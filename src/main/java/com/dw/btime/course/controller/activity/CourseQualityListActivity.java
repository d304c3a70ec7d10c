/*
 * Shows a paged list of quality parenting courses with a floating music bar. On create it first
 * shows any course list the ParentAstMgr singleton already holds (or a progress view if it holds
 * none), then asks the manager for the first page. The answer comes back as a
 * "/parenting/course/list/get" message, matched by requestId: a refresh answer rebuilds the list
 * in showCourses, and a load-more answer is added in appendCourses. requestId is also the
 * in-flight guard: while it is nonzero, pull-to-refresh and load-more send nothing. The paging
 * cursor fields are saved from each good answer and sent back on the next load-more.
 */
package com.dw.btime.course.controller.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dw.btime.base_library.adapter.holder.RecyclerMoreHolder;
import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.utils.AppUtils;
import com.dw.btime.base_library.utils.DWNetWorkUtils;
import com.dw.btime.base_library.view.RefreshableView;
import com.dw.btime.base_library.view.TitleBarV1;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerAdapter;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.base_library.view.recyclerview.OnItemClickListener;
import com.dw.btime.base_library.view.recyclerview.OnLoadMoreListener;
import com.dw.btime.base_library.view.recyclerview.OnScrolledListener;
import com.dw.btime.base_library.view.recyclerview.RecyclerListView;
import com.dw.btime.common.music.BBMusicBar;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.config.music.BBMusicHelper;
import com.dw.btime.config.music.BBState;
import com.dw.btime.config.utils.ConfigCommonUtils;
import com.dw.btime.course.holder.CourseQualityHolder;
import com.dw.btime.course.interfaces.OnFreeListenListener;
import com.dw.btime.course.item.ParentingCourseItem;
import com.dw.btime.dto.ad.AdTrackApi;
import com.dw.btime.dto.parenting.ParentingCourse;
import com.dw.btime.dto.parenting.ParentingCourseListRes;
import com.dw.btime.module.qbb_fun.imageloader.ImageLoaderUtil;
import com.dw.btime.parent.R;
import com.dw.btime.parent.mgr.ParentAstMgr;
import com.dw.btime.parent.utils.IdeaViewUtils;
import com.dw.core.utils.BTMessageLooper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Acts as its own pull-to-refresh, load-more, scroll and free-listen listener, so all list events
 * come back into this instance.
 */
public class CourseQualityListActivity extends CourseBaseActivity implements RefreshableView.RefreshListener, OnLoadMoreListener, OnScrolledListener, OnFreeListenListener {
    private RecyclerListView listView;
    private CourseQualityAdapter adapter;

    /**
     * Read from the "parenting_puid" intent extra, defaulting to 0, and sent with every list
     * request.
     */
    private long parentingPuid;
    /**
     * listId, startId and startIndex form the paging cursor from the last good answer; a null
     * field in the answer is stored as 0, and refresh requests send 0 for all three.
     */
    private long listId;
    private int startIndex;
    private long startId;

    private TitleBarV1 titleBar;
    private RefreshableView refreshView;
    private View emptyView;
    private View progressView;
    /**
     * The same list object is handed to the adapter by setItems, so appendCourses changes what the
     * adapter holds.
     */
    private List<BaseItem> courseItems;
    /**
     * A single shared footer item of type 2, added only after a page that held at least 20
     * courses.
     */
    private BaseItem moreItem = new BaseItem(2);
    private BBMusicBar musicBar;

    /**
     * Zero means no list request is pending; it is set from the manager's return value and cleared
     * when the matching answer arrives.
     */
    private int requestId = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_list);
        initViews();
        loadCourses();
    }

    @Override
    public void onResume() {
        super.onResume();
        BBMusicHelper.setUpBBStopForeground();
        // The music bar is hidden unless audio is playing or paused.
        if(!isMusicActive()){
            if(musicBar != null){
                musicBar.clearAnimation();
                IdeaViewUtils.setViewGone(musicBar);
            }
        }
    }

    private void initViews() {
        titleBar = (TitleBarV1) findViewById(R.id.title_bar);
        refreshView = (RefreshableView) findViewById(R.id.refresh_view);
        refreshView.setRefreshEnabled(true);
        refreshView.setRefreshListener(this);
        listView = (RecyclerListView) findViewById(R.id.list_view);
        emptyView = findViewById(R.id.empty);
        progressView = findViewById(R.id.progress);

        titleBar.setTitleText(R.string.course_quality);
        titleBar.setOnLeftItemClickListener(new TitleBarV1.OnLeftItemClickListener() {
            @Override
            public void onLeftItemClick(View v) {
                finish();
            }
        });
        titleBar.setOnRightItemClickListener(new TitleBarV1.OnRightItemClickListener() {
            @Override
            public void onRightItemClick(View v) {
                logClick("Click_My", null, null);
                Intent intent = new Intent(CourseQualityListActivity.this, MyCourseActivity.class);
                startActivity(intent);
            }
        });

        listView.setLayoutManager(new LinearLayoutManager(this));
        listView.setLoadMoreListener(this);
        listView.setItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseRecyclerHolder holder, int pos) {
                if (adapter == null) {
                    return;
                }
                // Guards against click positions that are stale after the list changed.
                if (pos < 0 || pos >= adapter.getItemCount()) {
                    return;
                }
                BaseItem item = adapter.getItem(pos);
                if (item == null) {
                    return;
                }
                // Only course rows (type 1) open a page and log a click; the footer row is
                // ignored.
                if (item.itemType == 1) {
                    ParentingCourseItem parentingCourseItem = (ParentingCourseItem) item;
                    onQbb6Click(parentingCourseItem.qbb6Url);
                    logClick("Click", parentingCourseItem.logTrackInfoV2, null);
                }
            }
        });
        listView.setScrolledListener(this);
        setupMusicBar();
    }

    private void loadCourses() {
        parentingPuid = getIntent().getLongExtra("parenting_puid", 0);
        ParentAstMgr parentAstMgr = ParentAstMgr.getInstance();
        List<ParentingCourse> items = parentAstMgr.getQualityCourseList();
        // With no held data a spinner shows until the first answer, and the message handler hides
        // it.
        if (items == null || items.isEmpty()) {
            setProgressVisible(true);
        } else {
            showCourses(items);
            setProgressVisible(false);
        }
        // The first page is always requested with refresh set, so the answer replaces whatever was
        // shown from held data.
        requestId = parentAstMgr.requestQualityCourseList(true, parentingPuid, 0, 0, 0);
    }

    private void setupMusicBar() {
        musicBar = (BBMusicBar) findViewById(R.id.music_play_bar);
        musicBar.updateMusicPlayBar();
    }

    @Override
    public void onStop() {
        super.onStop();
        if (BBMusicHelper.getBBState() == BBState.Playing && !AppUtils.isAppResume(this)) {
            //音频播放中且App进入后台时，设置前台服务
            BBMusicHelper.setUpBBAsForeground();
        }
    }

    /**
     * Builds a new list, reusing the old ParentingCourseItem with the same course id (updated in
     * place) rather than making a new one. For example, old rows [A, B] and new data [B, C] give
     * [B reused, C new], and A is dropped.
     */
    private void showCourses(List<ParentingCourse> items) {
        List<BaseItem> list = new ArrayList<>();
        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                ParentingCourse course = items.get(i);
                if (course != null) {
                    // A null course id counts as 0 when matching.
                    long courseId = course.getCourseId() == null ? 0 : course.getCourseId();
                    //覆盖数据
                    ParentingCourseItem parentingCourseItem = null;
                    if (courseItems != null) {
                        for (int j = 0; j < courseItems.size(); j++) {
                            BaseItem item = courseItems.get(j);
                            if (item != null && item.itemType == 1) {
                                parentingCourseItem = (ParentingCourseItem) item;
                                if (parentingCourseItem != null && parentingCourseItem.courseId == courseId) {
                                    parentingCourseItem.update(course);
                                    // The matched item is taken out of the old list, so if the new
                                    // data repeats an id, the second copy gets a new item instead
                                    // of sharing one.
                                    courseItems.remove(j);
                                    break;
                                } else {
                                    // Cleared so that a non-matching item is not mistaken for a
                                    // match in the null check below.
                                    parentingCourseItem = null;
                                }
                            }
                        }
                    }
                    if (parentingCourseItem == null) {
                        parentingCourseItem = new ParentingCourseItem(1, course);
                    }
                    list.add(parentingCourseItem);
                }
            }
            // The footer follows a full page only; a page of 19 or fewer courses leaves no footer
            // row.
            if (items.size() >= 20) {
                list.add(moreItem);
            }
        }
        // Old items that were not matched are dropped here.
        courseItems = list;
        if (adapter == null) {
            adapter = new CourseQualityAdapter(listView);
            adapter.setItems(courseItems);
            listView.setAdapter(adapter);
        } else {
            adapter.setItems(list);
            adapter.notifyDataSetChanged();
        }

        // An empty result shows the empty view without the error style.
        if (courseItems == null || courseItems.isEmpty()) {
            setEmptyVisible(true, false);
        } else {
            setEmptyVisible(false, false);
        }
    }

    /**
     * Removes the footer, scanning from the end, then adds each non-null course as a new item with
     * no duplicate check. It adds the footer back only when this page held at least 20 courses.
     * Called with null after a failed load-more, it just removes the footer.
     */
    private void appendCourses(List<ParentingCourse> items) {
        boolean moreRemoved = false;
        if (courseItems == null) {
            courseItems = new ArrayList<>();
        } else {
            if (courseItems.size() > 0) {
                for (int i = courseItems.size() - 1; i >= 0; i--) {
                    BaseItem item = courseItems.get(i);
                    if (item != null && item.itemType == 2) {
                        courseItems.remove(i);
                        moreRemoved = true;
                        break;
                    }
                }
            }
        }
        // The count after the footer is removed is where the new rows start.
        int curCount = courseItems.size();
        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                ParentingCourse course = items.get(i);
                if (course != null) {
                    ParentingCourseItem parentingCourseItem = new ParentingCourseItem(1, course);
                    courseItems.add(parentingCourseItem);
                }
            }
            if (items.size() >= 20) {
                courseItems.add(moreItem);
            }
        }

        if (adapter == null) {
            adapter = new CourseQualityAdapter(listView);
            adapter.setItems(courseItems);
            listView.setAdapter(adapter);
        } else {
            adapter.setItems(courseItems);
            // Example: 20 courses plus the footer. The footer is removed, so curCount is 20.
            // Adding 20 courses and a footer gives 41 items, so the old footer at 20 is reported
            // removed and 21 items are reported inserted from 20.
            if (curCount < courseItems.size()) {
                if (moreRemoved) {
                    adapter.notifyItemRemoved(curCount);
                }
                adapter.notifyItemRangeInserted(curCount, courseItems.size() - curCount);
            } else {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Both Playing and Paused count as active; any other state does not.
     */
    private boolean isMusicActive(){
        if(BBMusicHelper.getBBState() == BBState.Playing
                || BBMusicHelper.getBBState() == BBState.Paused){
            return true;
        }
        return false;
    }

    private void stopRefresh() {
        // finishRefresh is called only while a pull-to-refresh is running.
        if (refreshView.isRefreshing()) {
            refreshView.finishRefresh();
        }
    }

    private void setProgressVisible(boolean v) {
        if (v) {
            IdeaViewUtils.setViewVisible(progressView);
        } else {
            IdeaViewUtils.setViewGone(progressView);
        }
    }

    /**
     * showError picks the error form of the empty view rather than the plain empty form.
     */
    private void setEmptyVisible(boolean visible, boolean showError) {
        IdeaViewUtils.setEmptyViewVisible(emptyView, this, visible, showError, null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (adapter != null) {
            // Detaching the adapter also drops its inflater.
            adapter.detach();
        }
        if (musicBar != null) {
            musicBar.onDestroy();
        }
    }

    @Override
    public void onIdea() {
    }

    @Override
    public void onUpMore() {
    }

    @Override
    public void onBTMore() {
        // A load-more is skipped while any request, refresh or load-more, is pending.
        if (requestId == 0) {
            requestId = ParentAstMgr.getInstance().requestQualityCourseList(false, parentingPuid, listId, startId, startIndex);
        }
    }

    @Override
    public void onDoRefresh(RefreshableView view) {
        if (requestId == 0) {
            // A refresh requests the first page again with the cursor at zero.
            requestId = ParentAstMgr.getInstance().requestQualityCourseList(true, parentingPuid, 0, 0, 0);
        }
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        registerMessageReceiver("/parenting/course/list/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                // The spinner and the refresh indicator are stopped for every answer on this
                // channel, even one that is not matched below.
                setProgressVisible(false);
                stopRefresh();
                Bundle data = msg.getData();
                int reqId = data.getInt("requestId", 0);
                // Answers with no request id, or with an id other than the pending one, are
                // ignored.
                if(reqId == 0) return;
                if (reqId == requestId) {
                    boolean refresh = data.getBoolean("refresh", false);
                    // Cleared before handling, so a new request can be sent even if the answer
                    // failed.
                    requestId = 0;
                    if (isMessageOK(msg)) {
                        List<ParentingCourse> items = null;
                        ParentingCourseListRes res = (ParentingCourseListRes) msg.obj;
                        if (res != null) {
                            items = res.getCourses();
                            listId = res.getListId() == null ? 0 : res.getListId();
                            startId = res.getStartId() == null ? 0 : res.getStartId();
                            startIndex = res.getStartIndex() == null ? 0 : res.getStartIndex();
                        }

                        // The refresh flag carried in the message, not the kind of request sent,
                        // decides whether to rebuild or to add.
                        if (refresh) {
                            showCourses(items);
                        } else {
                            appendCourses(items);
                        }
                    } else if (isMessageError(msg)) {
                        // The error empty view shows only when no rows are on screen, so a failed
                        // refresh keeps the old list visible.
                        if (courseItems == null || courseItems.isEmpty()) {
                            setEmptyVisible(true, true);
                        }
                        // After a failed load-more, appendCourses(null) removes the footer so its
                        // loading row does not stay.
                        if (!refresh) {
                            appendCourses(null);
                        }
                        // Network failures are reported by error code, other failures by the
                        // message's error text.
                        if (DWNetWorkUtils.isNetworkError(msg.arg1)) {
                            ConfigCommonUtils.showError(CourseQualityListActivity.this, msg.arg1);
                        } else {
                            ConfigCommonUtils.showError(CourseQualityListActivity.this, getErrorInfo(msg));
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onScrolled(int dx, int dy, int state) {
        // Scrolling up by 10 pixels or more shows the music bar, and scrolling down by 10 or more
        // hides it; smaller moves change nothing.
        if (dy <= -10) {
            musicBar.showMusicPlayBar();

        } else if (dy >= 10) {
            musicBar.hideMusicPlayBar();
        }
    }

    private void logClick(String key, String logTrackInfo, HashMap<String, String> props) {
        AliAnalytics.logParentingV3(getPageNameWithId(), key,
                logTrackInfo, props);
    }

    @Override
    protected void updateRelatedUI(boolean refreshList) {
        // When refreshList and isCurrentPay are both set, the detail for the current audio set is
        // requested before the base update runs.
        if (refreshList && isCurrentPay) {
            requestCourseDetail(BBMusicHelper.getBBSetId());
        }
        super.updateRelatedUI(refreshList);
    }

    @Override
    public void onfreeListen(String qbb6, String logTrackInfo) {
        logClick("Click_Audio", logTrackInfo, null);
        onQbb6Click(qbb6);
    }

    @Override
    public String getPageName() {
        return "Course_List";
    }

    /**
     * Makes course rows for view type 1 and the loading footer for view type 2, and returns null
     * for any other type.
     */
    class CourseQualityAdapter extends BaseRecyclerAdapter {
        private LayoutInflater inflater;

        CourseQualityAdapter(RecyclerView recyclerView) {
            super(recyclerView);
            inflater = LayoutInflater.from(CourseQualityListActivity.this);
        }

        @Override
        public void detach() {
            super.detach();
            // After detach the inflater is gone, so no new holders can be made.
            inflater = null;
        }

        @Override
        public BaseRecyclerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == 1) {
                View v = inflater.inflate(R.layout.parenting_course_item_view, parent, false);
                return new CourseQualityHolder(v, CourseQualityListActivity.this);
            } else if (viewType == 2) {
                View v = inflater.inflate(R.layout.list_more, parent, false);
                return new RecyclerMoreHolder(v);
            }
            return null;
        }

        @Override
        public void onBindViewHolder(BaseRecyclerHolder holder, int position) {
            super.onBindViewHolder(holder, position);
            int itemType = getItemViewType(position);
            BaseItem item = getItem(position);
            if (itemType == 1) {
                ParentingCourseItem courseItem = (ParentingCourseItem) item;
                CourseQualityHolder itemHolder = (CourseQualityHolder) holder;
                // The listener is set on every bind because holders are reused across positions.
                itemHolder.setListenListener(CourseQualityListActivity.this);
                FileItem fileItem = null;
                if (courseItem != null) {
                    itemHolder.setInfo(courseItem);
                    itemHolder.setKey(courseItem.key);
                    fileItem = courseItem.avatarItem;
                    if (fileItem != null) {
                        // The avatar is given a square shape and its size from dimension resources
                        // before the image load, which uses these fields.
                        fileItem.isSquare = true;
                        fileItem.displayWidth = getResources().getDimensionPixelSize(R.dimen.parenting_course_head_width);
                        fileItem.displayHeight = getResources().getDimensionPixelSize(R.dimen.parenting_course_head_height);
                    }
                }
                ImageLoaderUtil.loadImage(CourseQualityListActivity.this, fileItem, itemHolder.getIvAvatar(), 0);
                String logTrackInfo = BaseItem.getLogTrackInfo(courseItem);
                List<AdTrackApi> list = BaseItem.getAdTrackApiList(courseItem);
                // Registers the row view for view tracking with its log info and ad-track list.
                AliAnalytics.instance.monitorParentView(holder.itemView, getPageNameWithId(), logTrackInfo, list);
            } else if (itemType == 2) {
                RecyclerMoreHolder moreHolder = (RecyclerMoreHolder) holder;
                // The footer always shows its loading state; the request itself comes from the
                // list's load-more callback.
                moreHolder.setLoading(true);
            }
        }
    }
}
