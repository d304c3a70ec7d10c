/*
 * Shows the user's own parenting courses in a three-column grid, filled first from the manager's
 * cached list and then from network replies. `showStopAlertDlg` and `updateRelatedUI` start a full
 * refresh. Scrolling to the footer asks for the next page using the paging cursor saved from the
 * last reply. Both kinds of reply come back through one message listener, which sends a first page
 * to `setCourses` and a later page to `setCoursesWithMore`. Two request-id fields record which
 * requests are still pending. The activity also shows a music bar that follows playback state and
 * scroll direction, and a wallet amount taken from each reply.
 */
package com.dw.btime.course.controller.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dw.btime.base_library.adapter.holder.RecyclerMoreHolder;
import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.mgr.ActivityStack;
import com.dw.btime.base_library.utils.AppUtils;
import com.dw.btime.base_library.utils.BTScreenUtils;
import com.dw.btime.base_library.utils.DWStatusBarUtils;
import com.dw.btime.base_library.utils.DWViewUtils;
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
import com.dw.btime.config.life.BaseActivity;
import com.dw.btime.config.music.BBMusicHelper;
import com.dw.btime.config.music.BBState;
import com.dw.btime.course.holder.MyCourseHolder;
import com.dw.btime.course.item.ParentingCourseItem;
import com.dw.btime.dto.ad.AdTrackApi;
import com.dw.btime.dto.parenting.ParentingCourse;
import com.dw.btime.dto.parenting.ParentingCourseListRes;
import com.dw.btime.module.qbb_fun.imageloader.ImageLoaderUtil;
import com.dw.btime.parent.R;
import com.dw.btime.parent.mgr.ParentAstMgr;
import com.dw.btime.parent.utils.IdeaViewUtils;
import com.dw.core.utils.BTMessageLooper;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Implements the scroll callback itself so the music bar can react to the list's vertical scroll
 * deltas.
 */
public class MyCourseActivity extends CourseBaseActivity implements OnScrolledListener {
    private TitleBarV1 titleBar;
    private TextView moneyText;
    private RefreshableView refreshView;
    private RecyclerListView listView;
    private View emptyView;
    private View progressView;
    private BBMusicBar musicBar;
    private CourseListAdapter adapter;
    private List<BaseItem> items;
    /**
     * Paging cursor copied from each successful reply and sent back unchanged with the next
     * load-more request.
     */
    private long listId;
    private long startId;
    private int startIndex;
    /**
     * Amount received from the server; it is divided by 100 before display.
     */
    private float walletAmount;

    // list item view types
    private final int viewTypeCourse = 0;
    /**
     * Footer row whose binding shows a loading state; the list's load-more callback is what
     * fetches the next page.
     */
    private final int viewTypeMore = 1;
    /**
     * Blank filler cells that push the footer into the middle column of the grid.
     */
    private final int viewTypeEmpty = 2;
    /**
     * Zero means no full refresh is pending; load-more is blocked while this is non-zero.
     */
    private int courseRequestId = 0;
    /**
     * Zero means no page request is pending; the reply listener compares it with the reply's
     * request id to tell pages from refreshes.
     */
    private int loadMoreRequestId = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarFlag(15);
        setContentView(R.layout.activity_my_course);
        initViews();
        // Must come after initViews, because it may fill the adapter and toggle the progress view,
        // and those views must already exist.
        showStopAlertDlg();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Keeps the playback service out of foreground mode while this screen is visible; onStop
        // puts it back in that mode.
        BBMusicHelper.setUpBBStopForeground();
        // Hides the bar only when nothing is playing or paused; a paused track keeps the bar
        // visible.
        if(!isMusicPlaying() && musicBar != null){
            //清除动画
            musicBar.clearAnimation();
            IdeaViewUtils.setViewGone(musicBar);
        }
    }

    @Override
    public void onStop(){
        super.onStop();
        if(BBMusicHelper.getBBState() == BBState.Playing){
            // Moves playback to foreground mode only when the whole app has gone to the
            // background, not when another screen of the app covers this one.
            if(!AppUtils.isAppResume(this)){
                BBMusicHelper.setUpBBAsForeground();
            }
        }
    }

    private void initViews(){
        titleBar = (TitleBarV1) findViewById(R.id.title_bar);
        titleBar.setTitleText(R.string.course_my_chinese);
        titleBar.setOnLeftItemClickListener(new TitleBarV1.OnLeftItemClickListener(){
            @Override
            public void onLeftItemClick(View v){
                finish();
            }
        });
        titleBar.removeRight();
        titleBar.addRightText(R.string.more, getResources().getColor(R.color.text_primary));
        titleBar.setOnRightItemClickListener(new TitleBarV1.OnRightItemClickListener() {
            @Override
            public void onRightItemClick(View v) {
                onQbb6Click("qbb6url://module?module=parenting&sub_module=courseList");
            }
        });
        DWStatusBarUtils.layoutTitleBarRelativeParams(titleBar);
        // Makes the title bar fully transparent, since the value passes zero alpha.
        titleBar.setTitleBarBackgroundColor(0x00000000);

        listView = findViewById(R.id.list_view);
        refreshView = findViewById(R.id.refresh_view);
        // Pull-to-refresh is off; a refresh only comes from onCreate, a payment change, or the
        // page-change hooks below.
        refreshView.setRefreshEnabled(false);
        emptyView = findViewById(R.id.empty);
        progressView = findViewById(R.id.progress);

        // Three spans per row; the filler and footer arithmetic in setCourses and
        // setCoursesWithMore assumes each item takes one span.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
        listView.setLayoutManager(layoutManager);
        listView.setItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseRecyclerHolder holder, int pos) {
                if(adapter != null && pos >= 0){
                    if(adapter.getItem(pos) != null){
                        BaseItem item = adapter.getItem(pos);
                        // Only course cells react; taps on filler or footer cells are ignored, as
                        // are courses with no link.
                        if(item != null && item.itemType == viewTypeCourse){
                            ParentingCourseItem parentingCourseItem = (ParentingCourseItem) item;
                            if(parentingCourseItem.qbb6Url != null){
                                logParentingEvent("Click", parentingCourseItem.logTrackInfoV2, null);
                                onQbb6Click(parentingCourseItem.qbb6Url);
                            }
                        }
                    }
                }
            }
        });
        listView.setScrolledListener(this);
        listView.setLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onBTMore() {
                // Avoids overlapping requests: no page is asked for while a refresh or another
                // page is still pending.
                if(courseRequestId == 0 && loadMoreRequestId == 0){
                    loadMoreRequestId = ParentAstMgr.getInstance().requestMyCourseList(false, listId, startId, startIndex);
                }
            }

            @Override
            public void onUpMore() {

            }
        });

        moneyText = (TextView) findViewById(R.id.tv_ios_money);
        // Hidden until a reply reports a positive wallet amount.
        moneyText.setVisibility(View.GONE);
        initMusicBar();
    }

    private void initMusicBar(){
        musicBar = (BBMusicBar) findViewById(R.id.music_play_bar);
        musicBar.updateMusicPlayBar();
    }

    private void showStopAlertDlg(){
        ParentAstMgr parentAstMgr = ParentAstMgr.getInstance();
        // Any cached list is shown at once without the spinner; the spinner shows only when there
        // is nothing cached. A refresh request is sent in both cases.
        List<ParentingCourse>  list = parentAstMgr.getMyCourseList();
        if(list != null && !list.isEmpty()){
            setProgressVisible(false);
            setCourses(list);
        }else{
            setProgressVisible(true);
        }
        courseRequestId = parentAstMgr.requestMyCourseList(true, 0, 0, 0);
    }

    /**
     * Rebuilds the whole item list from a first page. Existing course items are reused by matching
     * course id. Each match is updated, then removed from the old list, so a repeated id in the
     * new page gets a fresh item.
     */
    private void setCourses(List<ParentingCourse> courseList){
        List<BaseItem> itemList = new ArrayList<>();
        if (courseList != null && !courseList.isEmpty()) {
            for(int i = 0; i < courseList.size(); i++){
                ParentingCourse course = courseList.get(i);
                // A missing course id is treated as 0 for matching.
                long id = course.getCourseId() == null ? 0 : course.getCourseId();
                ParentingCourseItem item = null;
                if(items != null){
                    for(int j = 0; j < items.size(); j++){
                        if(items.get(j).itemType == viewTypeCourse){
                            ParentingCourseItem oldItem = (ParentingCourseItem) items.get(j);
                            if(oldItem.courseId == id){
                                oldItem.update(course);
                                items.remove(j);
                                item = oldItem;
                                break;
                            }
                        }
                    }
                }
                if(item == null){
                    item = new ParentingCourseItem(viewTypeCourse, course);
                }
                itemList.add(item);
            }
            // A footer is added only when the page is full (20 or more courses). For 20 courses
            // the remainder is 2, so two fillers and the footer make 23 items, and the footer sits
            // at index 22, column 1. Remainders 0 and 1 also put the footer in column 1.
            if(courseList.size() >= 20){
                //当数量达到每页的数量才添加加载更多，否则直接提示没有更多
                int mod = courseList.size() % 3;
                if (mod == 0) {
                    itemList.add(new BaseItem(viewTypeEmpty));
                    itemList.add(new BaseItem(viewTypeMore));
                } else if (mod == 1) {
                    itemList.add(new BaseItem(viewTypeMore));
                } else if (mod == 2) {
                    itemList.add(new BaseItem(viewTypeEmpty));
                    itemList.add(new BaseItem(viewTypeEmpty));
                    itemList.add(new BaseItem(viewTypeMore));
                }
            }
        }
        // The old list is replaced, so old items that were not matched are dropped.
        items = itemList;
        // An empty page or a null reply list shows the empty view without the network-error flag.
        if (items == null || items.isEmpty()) {
            showEmptyView(true, false);
        } else {
            showEmptyView(false, false);
        }
        if (adapter == null) {
            adapter = new CourseListAdapter(listView);
            adapter.setItems(items);
            listView.setAdapter(adapter);
        } else {
            adapter.setItems(items);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Adds a further page to the current items, or, when passed null, only removes the footer.
     * Fillers and the old footer are always removed first, and a new footer is added only when
     * more is true.
     */
    private void setCoursesWithMore(List<ParentingCourse> courseList, boolean more){
        if(items == null){
            items = new ArrayList<>();
        }
        // Runs backwards so that removing an item does not shift the indexes still to be visited.
        for (int i = items.size() - 1; i >= 0; i--) {
            BaseItem item = items.get(i);
            if (item != null
                    && (item.itemType == viewTypeMore
                    || item.itemType == viewTypeEmpty)) {
                items.remove(i);
            }
        }
        if (courseList != null && !courseList.isEmpty()) {
            for (int i = 0; i < courseList.size(); i++) {
                ParentingCourse course = courseList.get(i);
                ParentingCourseItem item = new ParentingCourseItem(viewTypeCourse, course);
                items.add(item);
            }
        }
        if (more) {
            // The remainder is taken over the whole list, not the page, so the footer again ends
            // up in the middle column.
            int mod = items.size() % 3;
            if (mod == 0) {
                items.add(new BaseItem(viewTypeEmpty));
                items.add(new BaseItem(viewTypeMore));
            } else if (mod == 1) {
                items.add(new BaseItem(viewTypeMore));
            } else if (mod == 2) {
                items.add(new BaseItem(viewTypeEmpty));
                items.add(new BaseItem(viewTypeEmpty));
                items.add(new BaseItem(viewTypeMore));
            }
        }
        if (adapter == null) {
            adapter = new CourseListAdapter(listView);
            adapter.setItems(items);
            listView.setAdapter(adapter);
        } else {
            adapter.setItems(items);
            adapter.notifyDataSetChanged();
        }
    }

    private boolean isMusicPlaying(){
        // Paused counts as playing, so the bar stays visible during a pause.
        return BBMusicHelper.getBBState() == BBState.Playing || BBMusicHelper.getBBState() == BBState.Paused;
    }

    @Override
    public void onScrolled(int dx, int dy, int offsetY) {
        if(musicBar != null){
            // The bar appears after a scroll of at least 10 px toward the top and hides after a
            // scroll of at least 10 px downward. Smaller moves leave it as it is.
            if(dy <= -10){
                musicBar.showMusicPlayBar();
            }else if(dy >= 10){
                musicBar.hideMusicPlayBar();
            }
        }
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        // Cancels any pending request so that no reply arrives for a screen that has been
        // destroyed.
        if(courseRequestId != 0){
            ParentAstMgr.getInstance().cancelRequest(courseRequestId);
        }
        if(loadMoreRequestId != 0){
            ParentAstMgr.getInstance().cancelRequest(loadMoreRequestId);
        }
        if(listView != null){
            listView.setAdapter(null);
        }
        if(adapter != null) {
            adapter.detach();
            adapter = null;
        }
        if(items != null){
            items.clear();
            items = null;
        }
        if(musicBar != null){
            musicBar.onDestroy();
        }
    }

    /**
     * The net flag is passed on to the shared empty-view helper; only the error path sets it to
     * true.
     */
    private void showEmptyView(boolean show, boolean net) {
        if (show) {
            DWViewUtils.setEmptyViewVisibleV2(emptyView, this, true, net, getResources().getString(R.string.str_course_my_empty_tip), R.drawable.ic_empty_no_course);
        } else {
            IdeaViewUtils.setViewGone(emptyView);
        }
    }

    private void setProgressVisible(boolean isVisible) {
        if (isVisible) {
            IdeaViewUtils.setViewVisible(progressView);
        } else {
            IdeaViewUtils.setViewGone(progressView);
        }
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        registerMessageReceiver("/parenting/course/list/get/for/user", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                // Any reply on this topic clears the refresh id, even a page reply, so a new
                // load-more can start afterwards.
                courseRequestId = 0;
                setProgressVisible(false);
                int requestId = msg.getData().getInt("requestId", 0);
                // The reply counts as a page only when its request id matches the pending
                // load-more id. Anything else is handled as a full refresh.
                boolean more = loadMoreRequestId != 0 && loadMoreRequestId == requestId;
                if(more){
                    loadMoreRequestId = 0;
                }
                // The paging cursor and wallet fields are only overwritten by values present in
                // the reply; missing values keep the previous cursor.
                if(BaseActivity.isMessageOK(msg)){
                    ParentingCourseListRes res = (ParentingCourseListRes) msg.obj;
                    if(res != null){
                        if(res.getListId() != null){
                            listId = res.getListId();
                        }
                        if(res.getStartId() != null){
                            startId = res.getStartId();
                        }
                        if(res.getStartIndex() != null){
                            startIndex = res.getStartIndex();
                        }
                        if(res.getWalletAmount() != null){
                            walletAmount = res.getWalletAmount().longValue();
                        }
                        if (walletAmount > 0) {
                            moneyText.setVisibility(View.VISIBLE);
                            BigDecimal bigDecimal = new BigDecimal(walletAmount);
                            // The amount is divided by 100 and shown with two decimals in US
                            // format, for example 1234 becomes 12.34.
                            moneyText.setText(getResources().getString(R.string.str_course_ios_money, String.format(Locale.US, "%.2f", bigDecimal.divide(new BigDecimal(100)).floatValue())));
                        }
                        List<ParentingCourse> courseList = res.getCourses();
                        // A page keeps the footer only when it is full. A short or missing page
                        // ends paging: the footer is removed and no new one is added.
                        boolean hasMore = more && courseList != null && courseList.size() >= 20;
                        if(more){
                            setCoursesWithMore(courseList, hasMore);
                        }else{
                            setCourses(courseList);
                        }
                    }
                }else if(BaseActivity.isMessageError(msg)){
                    // On failure with nothing shown, the empty view is shown with the
                    // network-error flag. If items are shown and a page failed, the footer is
                    // removed and no new footer is added. A failed refresh leaves the list
                    // unchanged.
                    if (items == null || items.isEmpty()) {
                        showEmptyView(true, true);
                    } else {
                        if (more) {
                            setCoursesWithMore(null, false);
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onIdea() {

    }

    @Override
    public String getPageName() {
        return "My_Course_List";
    }

    private void logParentingEvent(String eventType, String logTrackInfo, HashMap<String, String> otherBaseMap) {
        AliAnalytics.logParentingV3(getPageNameWithId(), eventType, logTrackInfo, otherBaseMap);
    }

    @Override
    protected void updateRelatedUI(boolean current) {
        // The inherited isCurrentPay flag must be set. The list is refreshed only if no refresh is
        // pending, and the course detail for the current music set is requested as well.
        if(current && isCurrentPay){
            if(courseRequestId == 0){
                setProgressVisible(true);
                courseRequestId = ParentAstMgr.getInstance().requestMyCourseList(true, 0, 0, 0);
            }
            requestCourseDetail(BBMusicHelper.getBBSetId());
        }
        super.updateRelatedUI(current);
    }

    @Override
    protected void updateListAfterPaySuccess(long orderId, boolean isParentingCourse){
        // Refreshes here only when this screen is not on top.
        if(ActivityStack.getTopActivity() != this){
            if(courseRequestId == 0){
                setProgressVisible(true);
                courseRequestId = ParentAstMgr.getInstance().requestMyCourseList(true, 0, 0, 0);
            }
        }
    }

    class CourseListAdapter extends BaseRecyclerAdapter {

        public CourseListAdapter(RecyclerView recyclerView) {
            super(recyclerView);
        }

        /**
         * Course cells get their data, an avatar drawn at the course-head size, and analytics view
         * tracking. Footer cells are always shown as loading.
         */
        @Override
        public void onBindViewHolder(BaseRecyclerHolder holder, int position) {
            super.onBindViewHolder(holder, position);
            BaseItem item = getItem(position);
            int type = getItemViewType(position);
            if (type == viewTypeCourse) {
                if (holder != null) {
                    MyCourseHolder sHolder = (MyCourseHolder) holder;
                    ParentingCourseItem sItem = (ParentingCourseItem) item;
                    if (sItem != null) {
                        sHolder.setInfo(sItem);
                        sHolder.setKey(sItem.key);
                        FileItem fileItem = sItem.avatarItem;
                        if (fileItem != null) {
                            // These display settings are written onto the item's own file item
                            // before the image loader reads them.
                            fileItem.isSquare = true;
                            fileItem.displayWidth = getResources().getDimensionPixelSize(R.dimen.parenting_course_head_width);
                            fileItem.displayHeight = getResources().getDimensionPixelSize(R.dimen.parenting_course_head_height);
                        }
                        ImageLoaderUtil.loadImage(MyCourseActivity.this, fileItem, sHolder.getIvAvatar(), 0);
                    }

                    String logTrackInfo = BaseItem.getLogTrackInfo(sItem);
                    List<AdTrackApi> adTrackList = BaseItem.getAdTrackApiList(sItem);
                    AliAnalytics.instance.monitorParentView(holder.itemView, getPageNameWithId(), logTrackInfo, adTrackList);
                }
            } else if (type == viewTypeMore) {
                if (holder != null) {
                    RecyclerMoreHolder rHolder = (RecyclerMoreHolder) holder;
                    rHolder.setLoading(true);
                }
            }
        }

        @Override
        public BaseRecyclerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == viewTypeCourse) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_my_course, parent, false);
                MyCourseHolder viewHolder = new MyCourseHolder(view);
                // Each cell is a third of the screen width minus 35 dp, with a height of 4/3 of
                // the width. For example, on a 1080 px screen at density 3 the cell is 360 − 105 =
                // 255 px wide and 340 px high.
                int width = BTScreenUtils.getScreenWidth(parent.getContext()) / 3 - BTScreenUtils.dp2px(parent.getContext(), 35);
                viewHolder.setFlThumbLayout(width, width * 4 / 3);
                return viewHolder;
            } else if (viewType == viewTypeMore) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_more, parent, false);
                return new RecyclerMoreHolder(view);
            }else if (viewType == viewTypeEmpty) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_mycourse_empty, parent, false);
                return new BaseRecyclerHolder(view);
            }
            // Any view type other than the three above yields no holder.
            return null;
        }
    }
}
