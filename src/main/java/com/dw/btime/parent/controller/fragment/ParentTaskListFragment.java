/*
 * Shows a vertical list of interaction tasks for one baby and one cid. The first page comes from
 * task data passed in the arguments or is fetched through ParentAstMgr. Replies arrive
 * asynchronously on the "/parenting/interactive/task/list" message and are applied only when both
 * the request id and the baby id match. The paging cursor (listId, startId, loadMore, startIndex)
 * from the latest reply feeds the next load-more request, which the list's bottom callback or a
 * tap on the retry footer starts. updateTaskList keeps one shared item list for the adapter: a
 * type 3 header, type 0 tasks, and at most one trailing footer of type 1 (more to load) or type 2
 * (retry).
 */
package com.dw.btime.parent.controller.fragment;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.utils.DWNetWorkUtils;
import com.dw.btime.base_library.utils.DWViewUtils;
import com.dw.btime.base_library.view.RefreshProgressView;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.base_library.view.recyclerview.OnItemClickListener;
import com.dw.btime.base_library.view.recyclerview.OnLoadMoreListener;
import com.dw.btime.base_library.view.recyclerview.RecyclerListView;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.config.life.BaseFragment;
import com.dw.btime.dto.parenting.PtInteractionTaskData;
import com.dw.btime.dto.parenting.PtInteractionTaskSimple;
import com.dw.btime.dto.parenting.PtInteractionTaskSimpleListRes;
import com.dw.btime.parent.R;
import com.dw.btime.parent.adapter.NewParentTaskListAdapter;
import com.dw.btime.parent.item.NewParentTaskVideoItem;
import com.dw.btime.parent.mgr.ParentAstMgr;
import com.dw.btime.parent.utils.IdeaViewUtils;
import com.dw.core.utils.ArrayUtils;
import com.dw.core.utils.BTMessageLooper;
import com.dw.core.utils.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ParentTaskListFragment extends BaseFragment implements OnItemClickListener, OnLoadMoreListener{
    private View loadingView;
    private View emptyView;
    private RecyclerListView recyclerView;
    /**
     * Read from the arguments in loadData and passed as-is to every task list request.
     */
    private long cid;
    private Long listId;
    private long babyId;
    private List<BaseItem> items;
    private NewParentTaskListAdapter adapter;
    /**
     * requestId holds the id of the one outstanding request, or 0 when none is pending.
     * refreshRequestId holds the id of the latest load-more request, so its reply is appended
     * instead of replacing the list.
     */
    private int requestId = 0, refreshRequestId = 0;
    /**
     * Time in milliseconds of the last first-page load. onResume refetches once it is more than
     * five minutes old.
     */
    private long lastLoadTime = 0;
    /**
     * Together with listId, loadMore and startIndex, this is the paging cursor from the latest
     * reply, sent back unchanged on load-more.
     */
    private Long startId;
    /**
     * A null value counts as false when deciding whether to add the loading footer.
     */
    private Boolean loadMore;
    private Integer startIndex;
    private PtInteractionTaskData taskData;
    /**
     * Set when the list is seeded from the arguments, so the first onResume right after does not
     * refetch.
     */
    private boolean skipNextResume = false;

    /**
     * The keys written here are the ones loadData reads back.
     */
    public static ParentTaskListFragment newInstance(long cid, long bid, PtInteractionTaskData taskData) {
        Bundle args = new Bundle();
        args.putLong("cid", cid);
        args.putLong("bid", bid);
        args.putSerializable("extra_data", taskData);
        ParentTaskListFragment fragment = new ParentTaskListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_parent_task_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onViewCreated, so recyclerView exists before updateTaskList can build the
        // adapter.
        loadData();
    }

    @Override
    public void onRegisterMessageReceiver() {
        registerMessageReceiver("/parenting/interactive/task/list", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                showLoading(false);
                boolean loadMoreReq = false;
                long bid = 0;
                int reqId = 0;
                Bundle bd = msg.getData();
                if (bd != null) {
                    reqId = bd.getInt("requestId", 0);
                    bid = bd.getLong("alarm_baby_id");
                }
                // A reply whose id equals the last load-more request id is appended to the list
                // rather than replacing it.
                if (refreshRequestId != 0 && refreshRequestId == reqId) {
                    loadMoreReq = true;
                }
                // Replies for another baby are ignored and leave requestId pending.
                if (bid != babyId) return;
                // Stale replies are ignored, and requestId is reset to 0 below so a repeated reply
                // is dropped too.
                if (requestId != 0 && (reqId == requestId)) {
                    if (BaseFragment.isMessageOK(msg)) {
                        // Only a successful first-page load refreshes the staleness timer that
                        // onResume checks.
                        if (!loadMoreReq) {
                            lastLoadTime = System.currentTimeMillis();
                        }
                        PtInteractionTaskSimpleListRes res =  (PtInteractionTaskSimpleListRes) msg.obj;
                        if (res != null) {
                            listId = res.getListId();
                            startId = res.getStartId();
                            loadMore = res.getLoadMore();
                            startIndex = res.getStartIndex();
                            List<PtInteractionTaskSimple> list = res.getList();
                            updateTaskList(list, loadMoreReq, false);
                        } else {
                            showEmptyView(true, false);
                        }

                    } else {
                        // If items are already shown, a failed load-more turns the loading footer
                        // into a retry footer, and a failed first-page load leaves the list as it
                        // is.
                        if (items != null && items.size() != 0) {
                            if (loadMoreReq) {
                                updateTaskList(null, true, true);
                            }
                        } else {
                            showEmptyView(true, false);
                        }
                    }
                    requestId = 0;
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (recyclerView != null)
            recyclerView.setAdapter(null);
    }

    private void initViews() {
        loadingView = findViewById(R.id.progress);
        emptyView = findViewById(R.id.empty);
        IdeaViewUtils.setOnTouchListenerReturnTrue(emptyView);
        recyclerView = (RecyclerListView) findViewById(R.id.rv_content);
        RefreshProgressView progressView = (RefreshProgressView) findViewById(R.id.progress_view);
        IdeaViewUtils.setViewVisible(progressView);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(null);
        recyclerView.setLoadMoreListener(this);
        recyclerView.setItemClickListener(this);
    }

    /**
     * Seeded data is shown without a request. Otherwise the request carries the cursor fields,
     * which are still null at this point, so it asks for the first page.
     */
    private void loadData() {
        showLoading(true);
        Bundle args = getArguments();
        if (args != null) {
            cid = args.getLong("cid");
            babyId = args.getLong("bid");
            taskData = (PtInteractionTaskData) args.getSerializable("extra_data");
        }
        if (taskData != null) {
            listId = taskData.getListId();
            startId = taskData.getStartId();
            loadMore = taskData.getLoadMore();
            startIndex = taskData.getStartIndex();
            updateTaskList(taskData.getTaskList(), false, false);
            // lastLoadTime is also set, so the seeded list counts as fresh for five minutes.
            skipNextResume = true;
            lastLoadTime = System.currentTimeMillis();
        }else
            requestId = ParentAstMgr.getInstance().requestTaskList(babyId, cid, listId, startId, startIndex);
    }

    /**
     * Here loadMore selects append mode; the field this.loadMore is the server's flag. Example: a
     * header, 10 tasks and a loading footer make 12 items. An append of 5 removes the footer (11,
     * the oldSize), adds the 5 tasks (16), then a new footer (17), and notifies an insert of 6
     * items at position 11.
     */
    private void updateTaskList(List<PtInteractionTaskSimple> list, boolean loadMore, boolean loadError){
        showLoading(false);
        if (items == null) {
            items = new ArrayList<>();
        }
        if (!loadMore) {
            items.clear();
        } else {
            // Scans from the end and removes only the last footer found, of type 1 or 2, then
            // stops.
            if (items.size() > 0) {
                // drop the trailing loading (1) or retry (2) footer
                for (int i = items.size() - 1; i >= 0; i--) {
                    BaseItem item = items.get(i);
                    if (item != null) {
                        if (item.itemType == 1) {
                            items.remove(i);
                            if (adapter != null) {
                                adapter.notifyItemRemoved(i);
                            }
                            break;
                        } else if (item.itemType == 2) {
                            items.remove(i);
                            if (adapter != null) {
                                adapter.notifyItemRemoved(i);
                            }
                            break;
                        }
                    }
                }
            }
        }
        int oldSize = items.size();
        List<BaseItem> updates = new ArrayList<>();

        if (ArrayUtils.isNotEmpty(list)) {
            for (PtInteractionTaskSimple taskSimple: list){
                updates.add(new NewParentTaskVideoItem(0, taskSimple));
            }
        }

        if (!updates.isEmpty()) {
            items.addAll(updates);
        }
        // The empty view shows only when no tasks remain, for example on a first page with no
        // entries.
        if (items.isEmpty()) {
            showEmptyView(true, false);
        } else {
            if (!loadMore) {
                // header item
                items.add(0, new BaseItem(3));
            }
            boolean loadingMore = this.loadMore != null && this.loadMore;
            // The retry footer replaces the loading footer even if the server said more items are
            // available.
            if (loadError) {
                items.add(new BaseItem(2));
            } else if (loadingMore) {
                items.add(new BaseItem(1));
            }
            showEmptyView(false, false);
        }

        // The adapter is created on first update, and again when the list view does not hold it
        // (the view was recreated). It holds this same list, so other changes only need notify
        // calls.
        if (adapter == null || recyclerView.getAdapter() != adapter) {
            adapter = new NewParentTaskListAdapter(recyclerView, getContext(), this);
            adapter.setItems(items);
            recyclerView.setAdapter(adapter);
        } else {
            if (loadMore) {
                // Covers the appended tasks and the new footer. The removed footer was already
                // notified in the loop above.
                adapter.notifyItemRangeInserted(oldSize, items.size() - oldSize);
            } else {
                adapter.notifyDataSetChanged();
            }
        }
    }

    public long getCid(){
        return cid;
    }

    private void showEmptyView(boolean show, boolean loadError){
        IdeaViewUtils.setEmptyViewVisible(emptyView, getContext(), show, loadError);
    }

    private void showLoading(boolean show){
        DWViewUtils.displayLoading(loadingView, show);
    }

    @Override
    public String getPageName() {
        // Appending cid gives each cid its own page name.
        return new StringBuilder("Parent_Task_List_").append(cid).toString();
    }

    @Override
    public void onResume() {
        super.onResume();
        long dur = System.currentTimeMillis() - lastLoadTime;
        // 5 * 60 * 1000 = 300000 ms, so a resume 6 minutes after the last load refetches.
        boolean requestTask = dur > 5 * 60 * 1000;
        if (requestTask && !skipNextResume) {
            // Clearing refreshRequestId makes the reply count as a first page. The null cursor
            // restarts from the top.
            refreshRequestId = 0;
            requestId = ParentAstMgr.getInstance().requestTaskList(babyId, cid, null, null, null);
        }
        // Cleared on every resume, so only the first resume after seeding is skipped.
        skipNextResume = false;
    }

    @Override
    public void onBTMore() {
        // Both ids are set to the same value, so the reply passes the requestId check and is also
        // treated as a load-more. Any earlier request still in flight is superseded and its reply
        // ignored.
        refreshRequestId = ParentAstMgr.getInstance().requestTaskList(babyId, cid, listId, startId, startIndex);
        requestId = refreshRequestId;
    }

    @Override
    public void onUpMore() {

    }

    @Override
    public void onItemClick(BaseRecyclerHolder holder, int position) {
        if (position >= 0 && position < items.size()) {
            BaseItem item = items.get(position);
            // Type 0 items are only ever created as NewParentTaskVideoItem in updateTaskList, so
            // the cast holds. Clicks on the header and the loading footer do nothing.
            if (item.itemType == 0) {
                NewParentTaskVideoItem taskVideoItem = (NewParentTaskVideoItem) item;
                onQbb6Click(taskVideoItem.url);
                logParentingEvent("Click", BaseItem.getLogTrackInfo(item), null);
            } else if (item.itemType == 2) {
                // Tapping the retry footer repeats the load-more with the saved cursor, but only
                // when the network is available.
                if (DWNetWorkUtils.networkIsAvailable(getContext())) {
                    onBTMore();
                } else {
                    ToastUtils.show(getContext(), R.string.err_network_unvaliable);
                }
            }
        }
    }

    /**
     * Events are logged under the page name with id.
     */
    private void logParentingEvent(String event, String name, HashMap<String, String> arg) {
        AliAnalytics.logParentingV3(getPageNameWithId(), event, name, arg);
    }
}
