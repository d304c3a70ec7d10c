/*
 * Shows a paged list of newest questions for one puid, with pull-to-refresh and
 * scroll-to-load-more, each question opening its detail screen or an add-answer screen. Requests
 * go through the IDeaMgr singleton and return as "/idea/question/list" messages, which are matched
 * by request id. A refresh rebuilds the list from getNewestIdeas(puid), and a load-more appends
 * getNewestIdeasRequestCache(). The paging cursor (startIndex, startId, listId) is taken from each
 * reply and sent with the next load-more. List and view updates run directly on the main thread,
 * or are posted to LifeApplication.mHandler otherwise.
 */
package com.dw.btime.idea.controller.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.base.life.LifeApplication;
import com.dw.btime.base_library.utils.DWNetWorkUtils;
import com.dw.btime.base_library.utils.DWUtils;
import com.dw.btime.base_library.view.RefreshableView;
import com.dw.btime.base_library.view.TitleBarV1;
import com.dw.btime.base_library.view.recyclerview.OnLoadMoreListener;
import com.dw.btime.base_library.view.recyclerview.RecyclerListView;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.config.life.BaseFragment;
import com.dw.btime.config.utils.ConfigCommonUtils;
import com.dw.btime.dto.idea.IdeaItemListRes;
import com.dw.btime.dto.idea.Question;
import com.dw.btime.idea.IDeaMgr;
import com.dw.btime.idea.adapter.NewestIdeaAdapter;
import com.dw.btime.idea.controller.activity.IdeaContainerActivity;
import com.dw.btime.idea.helper.IdeaUserCacheHelper;
import com.dw.btime.idea.item.IdeaQuestionItem;
import com.dw.btime.parent.R;
import com.dw.btime.parent.utils.IdeaViewUtils;
import com.dw.core.imageloader.SimpleImageLoader;
import com.dw.core.imageloader.listener.PauseRecycleViewOnScrollListener;
import com.dw.core.utils.BTMessageLooper;
import com.dw.core.utils.ParcelUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class NewestIdeaFragment extends BaseFragment {
    private TitleBarV1 titleBar;

    private RefreshableView refreshView;
    private RecyclerListView recyclerView;

    private NewestIdeaAdapter adapter;
    private List<BaseItem> items;

    private View emptyView;
    private View progressView;
    /**
     * True while a refresh reply is pending. It routes the reply to setIdeaItems instead of
     * appendIdeaItems, and it blocks load-more until the refresh finishes.
     */
    private boolean isRefreshing = false;
    private IdeaUserCacheHelper userCacheHelper;

    /**
     * Id of the one request in flight, or 0 when none. Refresh and load-more both use this field,
     * so at most one of them is pending at a time, and replies with any other id are ignored.
     */
    private int requestId = 0;
    private int loadMoreRequestId = 0;
    /**
     * Paging cursor returned by the server. A refresh resets all three fields to 0, and each
     * successful reply overwrites the fields it carries, leaving the others unchanged.
     */
    private int startIndex;
    private long startId;
    private long listId;

    /**
     * Stays -1 when the fragment has no arguments. If arguments exist but lack "key_puid", getInt
     * gives 0 instead.
     */
    private int puid = -1;

    /**
     * The puid goes into the arguments Bundle so it survives fragment re-creation, and
     * onActivityCreated reads it back.
     */
    public static NewestIdeaFragment newInstance(int puid) {
        Bundle args = new Bundle();
        NewestIdeaFragment fragment = new NewestIdeaFragment();
        args.putInt("key_puid", puid);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_idea_newest, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        refreshView = (RefreshableView) findViewById(R.id.refresh_view);
        recyclerView = (RecyclerListView) findViewById(R.id.list_view);
        emptyView = findViewById(R.id.empty);
        progressView = findViewById(R.id.progress);
        titleBar = (TitleBarV1) findViewById(R.id.title_bar);

        titleBar.setOnLeftItemClickListener(new TitleBarV1.OnLeftItemClickListener() {
            @Override
            public void onLeftItemClick(View v) {
                NewestIdeaFragment.this.finish();
            }
        });
        titleBar.setTitleText(R.string.waiting_to_be_answered);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (getArguments() != null) {
            puid = getArguments().getInt("key_puid");
        }
        items = new ArrayList<>();

        userCacheHelper = new IdeaUserCacheHelper();

        refreshView.setRefreshEnabled(true);
        refreshView.setRefreshListener(new RefreshableView.RefreshListener() {
            @Override
            public void onDoRefresh(RefreshableView view) {
                // A pull is ignored while any request is pending, so a load-more in flight is not
                // overwritten. When accepted, the cursor is reset so the first page is fetched
                // again.
                if(requestId == 0){
                    isRefreshing = true;
                    startIndex = 0;
                    startId = 0;
                    listId = 0;
                    requestId = IDeaMgr.getInstance().requestNewestIdeas(puid, startIndex, startId, listId, true);
                }
            }
        });

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Image loading is paused during scrolling via SimpleImageLoader's scroll listener.
        PauseRecycleViewOnScrollListener pauseRecycleViewOnScrollListener = new PauseRecycleViewOnScrollListener(SimpleImageLoader.with(this), true, null);
        recyclerView.addOnScrollListener(pauseRecycleViewOnScrollListener);

        // The adapter callbacks receive adapter positions, and those index straight into the
        // fragment's items list. Separator and footer entries therefore share the same index space
        // as questions.
        adapter = new NewestIdeaAdapter(recyclerView, getPageNameWithId()) {
            @Override
            public void onLetMeAnswerClick(int position) {
                List<BaseItem> items = NewestIdeaFragment.this.items;
                // Only an IdeaQuestionItem at a valid index is handled. Clicks that land on
                // separator or footer entries, or come after the list changed, do nothing.
                if (items!= null && items.size() > position && position >= 0){
                    BaseItem item = items.get(position);
                    if (item instanceof IdeaQuestionItem) {
                        IdeaQuestionItem questionItem = (IdeaQuestionItem) item;
                        String title = questionItem.title;
                        String logTrackInfoV2 = questionItem.logTrackInfoV2;
                        Question question = questionItem.mQuestion;
                        // The Question is serialised to a parcel byte array so it can travel in
                        // the Intent extras to the add-answer screen.
                        byte[] buf = ParcelUtils.getParcelByte(question);
                        Intent intent = IdeaContainerActivity.buildIntentToAddAnswer(NewestIdeaFragment.this.getContext(), questionItem.qid, title, buf, logTrackInfoV2);
                        NewestIdeaFragment.this.startActivity(intent);
                    }
                }
            }

            @Override
            public void onTitleClick(int position) {
                List<BaseItem> items = NewestIdeaFragment.this.items;
                if (items != null && items.size() > position && position >= 0) {
                    BaseItem item = items.get(position);
                    if (item instanceof IdeaQuestionItem) {
                        Intent intent = IdeaContainerActivity.buildIntentToQuestionDetail(NewestIdeaFragment.this.getContext(), ((IdeaQuestionItem) item).qid);
                        NewestIdeaFragment.this.startActivity(intent);
                        NewestIdeaFragment.this.logTrack("Click", ((IdeaQuestionItem) item).logTrackInfoV2, null);
                    }
                }
            }
        };
        adapter.setItems(items);
        recyclerView.setLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onBTMore() {
                // Load-more is skipped during a refresh or while another request is pending. It
                // reuses requestId and sends the cursor saved from the last reply, with false in
                // the last argument, where a refresh passes true.
                if (!isRefreshing && requestId == 0) {
                    requestId = IDeaMgr.getInstance().requestNewestIdeas(puid, startIndex,
                            startId, listId, false);
                }
            }

            @Override
            public void onUpMore() {
            }
        });

        recyclerView.setAdapter(adapter);

        // The first load uses the default cursor of zeros, shows the progress view and marks the
        // request as a refresh so the reply replaces the list.
        if (requestId == 0) {
            setLoadingState(true);
            isRefreshing = true;
            requestId = IDeaMgr.getInstance().requestNewestIdeas(puid, startIndex, startId, listId, true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Only requestId is ever assigned a request here, so cancelling it stops the reply for a
        // fragment that has left its activity.
        if(requestId != 0){
            IDeaMgr.getInstance().cancelRequest(requestId);
        }
        if(loadMoreRequestId != 0){
            IDeaMgr.getInstance().cancelRequest(loadMoreRequestId);
        }
        // The adapter is set to null after detach. Later list updates test for null, so a reply
        // that arrives after detach changes the list but notifies no adapter.
        if((adapter != null)){
            adapter.detach();
            adapter = null;
        }
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        // The listener receives replies for every question-list request. The reply's id, from the
        // Bundle, decides whether this fragment owns it.
        registerMessageReceiver("/idea/question/list", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle data = msg.getData();
                int rid = data.getInt("requestId", 0);
                // A message without a request id cannot be matched, so it is ignored.
                if(rid == 0)
                    return;
                // requestId is cleared first, so the refresh and load-more guards accept a new
                // request even if handling the reply below throws.
                if(rid == requestId){
                    requestId = 0;
                    // The load-more footer is removed in both branches before a new page is added.
                    // Otherwise the old type-2 footer would stay in the middle of the list, above
                    // the appended questions.
                    if (DWUtils.isMainThread()) {
                        setLoadingState(false);
                        removeMoreItem();
                        if (refreshView != null) {
                            refreshView.finishRefresh();
                        }
                    }else{
                        // Removed here, before the new page is added below; removeMoreItem posts
                        // its own notify.
                        removeMoreItem();
                        LifeApplication.mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                setLoadingState(false);
                                if (refreshView != null) {
                                    refreshView.finishRefresh();
                                }
                            }
                        });
                    }
                    // On success the cursor and hasMore flag come from the IdeaItemListRes. Null
                    // fields keep their previous values, and hasMore defaults to false when
                    // absent, which ends paging.
                    if (isMessageOK(msg)) {
                        IdeaItemListRes res = (IdeaItemListRes)msg.obj;
                        boolean hasMore = false;
                        if(res != null){
                            if(userCacheHelper != null)
                                userCacheHelper.addUserCache(res.getUsers());
                            if(res.getStartIndex() != null)
                                startIndex = res.getStartIndex();
                            if(res.getStartId() != null)
                                startId = res.getStartId();
                            if(res.getListId() != null)
                                listId = res.getListId();
                            if(res.getLoadMore() != null)
                                hasMore = res.getLoadMore();
                        }
                        // A refresh rebuilds the list from the manager's full list for this puid.
                        // A load-more appends only the last page the manager cached for the
                        // request.
                        if(isRefreshing){
                            List<Question> questionList = IDeaMgr.getInstance().getNewestIdeas(puid);
                            setIdeaItems(questionList, hasMore);
                        }else{
                            List<Question> questionList = IDeaMgr.getInstance().getNewestIdeasRequestCache();
                            appendIdeaItems(questionList, hasMore);
                        }
                    } else {
                        // Network errors are reported by their code in msg.arg1. Any other failure
                        // shows the error text taken from the message.
                        if (DWNetWorkUtils.isNetworkError(msg.arg1)) {
                            ConfigCommonUtils.showError(getContext(), msg.arg1);
                        } else {
                            ConfigCommonUtils.showError(getContext(), getErrorInfo(msg));
                        }
                        // After a failed refresh, whatever the manager already holds for this puid
                        // is still shown, with no load-more footer. Only when both that list and
                        // the current items are empty does the empty view appear, with its button.
                        if (isRefreshing) {
                            List<Question> questionList = IDeaMgr.getInstance().getNewestIdeas(puid);
                            if (questionList != null && !questionList.isEmpty()) {
                                setIdeaItems(questionList, false);
                            }else if(items != null && items.isEmpty()){
                                LifeApplication.mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        setEmptyState(true, true);
                                    }
                                });
                            }
                        }
                    }
                    // Cleared for success and failure alike, so the next reply is treated as a
                    // load-more unless a new refresh sets the flag again.
                    isRefreshing = false;
                }
            }
        });
    }

    /**
     * Clears items and rebuilds it in place, keeping the same list instance the adapter and click
     * handlers hold. Each non-null question becomes a type-3 entry followed by a type-1
     * IdeaQuestionItem, and a footer is added at the end: type 2 if more pages exist, type 3 if
     * not. For example, two questions with hasMore=true give [3, Q1, 3, Q2, 2], five entries. A
     * null or empty input leaves items empty, which shows the empty view without its button.
     */
    private void setIdeaItems(List<Question> questionList, boolean hasMore){
        if(items == null)
            items = new ArrayList<>(20);
        else
            items.clear();
        if(adapter != null)
            adapter.setItems(items);

        if(questionList != null && !questionList.isEmpty()){
            try {
                for(Question question : questionList){
                    if(question != null){
                        IdeaQuestionItem questionItem = new IdeaQuestionItem(1, question, userCacheHelper);
                        questionItem.needAskButton = false;
                        questionItem.needShowAnswerContent = false;
                        // The try/catch stops on the first exception, but the entries added so far
                        // are kept and the footer below is still added.
                        items.add(new BaseItem(3));
                        items.add(questionItem);
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }
            if(hasMore) {
                items.add(new BaseItem(2));
            }else{
                items.add(new BaseItem(3));
            }
        }
        // The empty state is decided after the list is final, so a refresh that returns questions
        // hides any empty view shown before.
        if (DWUtils.isMainThread()) {
            if(adapter != null)
                adapter.notifyDataSetChanged();
            setEmptyState(items.isEmpty(), false);
        }else {
            LifeApplication.mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if(adapter != null)
                        adapter.notifyDataSetChanged();
                    setEmptyState(items.isEmpty(), false);
                }
            });
        }
    }

    /**
     * Appends to the existing items without clearing them. The old footer must already be gone,
     * which the reply handler's removeMoreItem call ensures. A non-null but empty page still adds
     * a footer, so hasMore=false closes the list with a type-3 entry.
     */
    private void appendIdeaItems(List<Question> questionList, boolean hasMore){
        if(items == null) {
            items = new ArrayList<>(20);
        }
        if(adapter != null)
            adapter.setItems(items);
        // Unlike setIdeaItems, there is no empty check and no try/catch here. The empty view is
        // never changed by a load-more.
        if(questionList != null){
            for(Question question : questionList){
                if(question != null){
                    IdeaQuestionItem questionItem = new IdeaQuestionItem(1, question, userCacheHelper);
                    questionItem.needAskButton = false;
                    questionItem.needShowAnswerContent = false;
                    items.add(new BaseItem(3));
                    items.add(questionItem);
                }
            }
            if(hasMore) {
                items.add(new BaseItem(2));
            }else{
                items.add(new BaseItem(3));
            }
        }
        if(DWUtils.isMainThread()) {
            if(adapter != null)
                adapter.notifyDataSetChanged();
        }else {
            LifeApplication.mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if(adapter != null)
                        adapter.notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * Showing the empty view also hides the progress view. Hiding the empty view leaves progress
     * unchanged.
     */
    private void setEmptyState(boolean show, boolean needButton) {
        if(show) {
            IdeaViewUtils.setEmptyViewVisible(emptyView, getContext(), true, needButton);
            IdeaViewUtils.setViewGone(progressView);
        }else{
            IdeaViewUtils.setViewGone(emptyView);
        }
    }

    /**
     * Showing progress hides the empty view, so the two are never shown together by this method.
     */
    private void setLoadingState(boolean isLoading) {
        if (isLoading) {
            IdeaViewUtils.setViewVisible(progressView);
            IdeaViewUtils.setViewGone(emptyView);
        } else {
            IdeaViewUtils.setViewGone(progressView);
        }
    }

    // Removes the load-more progress item (type 2) from the list, searching from the end.
    private void removeMoreItem(){
        // Only the last type-2 entry is removed. The loop then breaks, and a list without one is
        // left unchanged. The position passed to notifyItemRemoved is taken from the size before
        // removal, not from i.
        if (items != null && !items.isEmpty()) {
            int size = items.size();
            int index = size - 1;
            for(int i = index; i >= 0; i--) {
                BaseItem item = items.get(i);
                if (item.itemType == 2) {
                    items.remove(item);
                    if(DWUtils.isMainThread()){
                        if(adapter != null)
                            adapter.notifyItemRemoved(index);
                    }else{
                        LifeApplication.mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if(adapter != null)
                                    adapter.notifyItemRemoved(size - 1);
                            }
                        });
                    }
                    break;
                }
            }
        }
    }

    /**
     * The page name is passed to the adapter and to analytics calls through getPageNameWithId.
     */
    @Override
    public String getPageName() {
        return "Idea_Newest_Main";
    }

    /**
     * Click events are logged under this page's name, together with the item's logTrackInfoV2
     * string.
     */
    private void logTrack(String clickName, String logTrack, HashMap<String, String> props) {
        AliAnalytics.logParentingV3(getPageNameWithId(), clickName, logTrack, props);
    }
}
