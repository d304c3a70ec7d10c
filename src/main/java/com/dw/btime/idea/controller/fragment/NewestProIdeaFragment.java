/*
 * Shows a paged list of parenting questions for one board under the "waiting to be answered"
 * title, where a user can open a question or start an answer. Pages are requested through
 * IDeaMgr.requestParentHotIdeaList. The "/idea/question/list/v1" handler accepts only the reply
 * whose id matches requestId, and the cursor fields startIndex, startId and listId taken from that
 * reply feed the next request. A refresh reply replaces items and a load-more reply appends to it;
 * both build ParentingQuestionItem rows separated by type-3 items. requestId is 0 only while no
 * request is pending, which keeps at most one request in flight.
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
import com.dw.btime.base_library.utils.DWNetWorkUtils;
import com.dw.btime.base_library.utils.GsonUtil;
import com.dw.btime.base_library.view.RefreshableView;
import com.dw.btime.base_library.view.TitleBarV1;
import com.dw.btime.base_library.view.recyclerview.OnLoadMoreListener;
import com.dw.btime.base_library.view.recyclerview.RecyclerListView;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.config.life.BaseFragment;
import com.dw.btime.config.utils.ConfigCommonUtils;
import com.dw.btime.dto.idea.ContentData;
import com.dw.btime.dto.parenting.ParentIdeaItemListRes;
import com.dw.btime.dto.parenting.ParentingQuestion;
import com.dw.btime.idea.IDeaMgr;
import com.dw.btime.idea.adapter.ParentNewestIdeaAdapter;
import com.dw.btime.idea.controller.activity.IdeaContainerActivity;
import com.dw.btime.idea.item.ParentingQuestionItem;
import com.dw.btime.parent.R;
import com.dw.btime.parent.helper.ParentUserCacheHelper;
import com.dw.btime.parent.utils.IdeaViewUtils;
import com.dw.core.utils.BTMessageLooper;
import com.dw.core.utils.ParcelUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 育儿知识－最新专业提问
 */
public class NewestProIdeaFragment extends BaseFragment {
    private TitleBarV1 titleBar;
    private RefreshableView refreshView;
    private RecyclerListView listView;
    private View emptyView;
    private View progressView;

    /**
     * Id of the pending list request, or 0 when none; refresh and load-more start a request only
     * while it is 0, and the message handler sets it back to 0.
     */
    private int requestId = 0;
    /**
     * startIndex, startId and listId form the paging cursor: each is copied from a successful
     * response when present and reset to 0 on pull-to-refresh.
     */
    private int startIndex;
    private long startId;
    private long listId;

    private ParentNewestIdeaAdapter adapter;

    /**
     * Rows shown by the adapter: for each question a type-3 item then its ParentingQuestionItem,
     * closed by one type-2 load-more item or a type-3 item.
     */
    private List<BaseItem> items;

    private ParentUserCacheHelper userCacheHelper = new ParentUserCacheHelper();

    /**
     * Stays -1 unless arguments were set; newInstance stores it under "key_bid" and
     * onActivityCreated reads it back.
     */
    private long boardId = -1;

    public static NewestProIdeaFragment newInstance(long boardId){
        Bundle bundle = new Bundle();
        NewestProIdeaFragment fragment = new NewestProIdeaFragment();
        bundle.putLong("key_bid", boardId);
        fragment.setArguments(bundle);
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
        listView = (RecyclerListView) findViewById(R.id.list_view);
        emptyView = findViewById(R.id.empty);
        progressView = findViewById(R.id.progress);
        titleBar = (TitleBarV1) findViewById(R.id.title_bar);
        titleBar.setOnLeftItemClickListener(new TitleBarV1.OnLeftItemClickListener() {
            @Override
            public void onLeftItemClick(View v) {
                finish();
            }
        });
        titleBar.setTitleText(R.string.waiting_to_be_answered);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getArguments() != null) {
            boardId = getArguments().getLong("key_bid");
        }
        items = new ArrayList<>();
        refreshView.setRefreshEnabled(true);
        refreshView.setRefreshListener(new RefreshableView.RefreshListener() {
            @Override
            public void onDoRefresh(RefreshableView refreshableView) {
                // Ignored while another request is pending; otherwise the cursor is zeroed so the
                // first page is fetched again, passing true as the first load does.
                if (requestId == 0) {
                    startIndex = 0;
                    startId = 0;
                    listId = 0;
                    requestId = IDeaMgr.getInstance().requestParentHotIdeaList(startIndex, startId, listId, boardId, 1, true);
                }
            }
        });
        listView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new ParentNewestIdeaAdapter(listView, getPageNameWithId()) {
            @Override
            public void onLetMeAnswerClick(int position) {
                // Positions outside items are ignored.
                if(items == null || items.size() <= position || position < 0){
                    return;
                }
                BaseItem item = items.get(position);
                if (item instanceof ParentingQuestionItem) {
                    String title = ((ParentingQuestionItem) item).title;
                    String logTrackInfo = ((ParentingQuestionItem) item).logTrackInfoV2;
                    ParentingQuestion dto = ((ParentingQuestionItem) item).mQuestion;
                    long qid = ((ParentingQuestionItem) item).qid;
                    // The question DTO goes to the answer screen as ParcelUtils bytes, together
                    // with its id, title and tracking info.
                    byte[] question = ParcelUtils.getParcelByte(dto);
                    Intent intent = IdeaContainerActivity.buildIntentToAddAnswer(getContext(), qid, title, question, logTrackInfo);
                    startActivity(intent);
                }
            }

            @Override
            public void onTitleClick(int position) {
                if(items == null || items.size() <= position || position < 0){
                    return;
                }
                BaseItem item = items.get(position);
                if (item instanceof ParentingQuestionItem) {
                    Intent intent = IdeaContainerActivity.buildIntentToQuestionDetail(getContext(), ((ParentingQuestionItem) item).qid);
                    startActivity(intent);
                    // Logs a "Click" event with the item's logTrackInfoV2 after opening the
                    // question detail.
                    logClickEvent("Click",((ParentingQuestionItem) item).logTrackInfoV2,null);
                }
            }
        };
        adapter.setItems(items);
        listView.setLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onBTMore() {
                if (requestId == 0) {
                    // Load-more keeps the cursor from the last reply and passes false, where the
                    // first load and refresh pass true.
                    requestId = IDeaMgr.getInstance().requestParentHotIdeaList(startIndex, startId, listId, boardId, 1, false);
                }
            }

            @Override
            public void onUpMore() {

            }
        });
        listView.setAdapter(adapter);
        // The first request uses the cursor fields at their initial 0 values; the spinner is
        // hidden once the matching reply arrives.
        showLoading(true);
        requestId = IDeaMgr.getInstance().requestParentHotIdeaList(startIndex, startId, listId, boardId, 1, true);
    }

    @Override
    public String getPageName() {
        return "Idea_Newest_Main";
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // A pending request is cancelled and the adapter detached and nulled; the list-building
        // methods check adapter for null before notifying it.
        if(requestId != 0){
            IDeaMgr.getInstance().cancelRequest(requestId);
        }
        if (adapter != null) {
            adapter.detach();
            adapter = null;
        }
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        registerMessageReceiver("/idea/question/list/v1", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle bundle = msg.getData();
                boolean refresh = bundle.getBoolean("refresh");
                int rid = bundle.getInt("requestId", 0);
                // Replies without a request id, or with an id other than the pending requestId,
                // are dropped.
                if (rid == 0) return;
                if (rid == requestId) {
                    // Cleared first, so a new refresh or load-more can start whether this reply
                    // succeeded or failed.
                    requestId = 0;
                    showLoading(false);
                    if (refreshView != null) {
                        refreshView.finishRefresh();
                    }
                    if (isMessageOK(msg)) {
                        ParentIdeaItemListRes dto = (ParentIdeaItemListRes) msg.obj;
                        if (dto != null) {
                            if (userCacheHelper != null) {
                                userCacheHelper.addUserCache(dto.getUsers());
                            }
                            // Each cursor field keeps its old value when the response leaves it
                            // null; loadMore defaults to false.
                            if (dto.getStartIndex() != null) {
                                startIndex = dto.getStartIndex();
                            }
                            if (dto.getStartId() != null) {
                                startId = dto.getStartId();
                            }
                            if (dto.getListId() != null) {
                                listId = dto.getListId();
                            }
                            boolean loadMore = false;
                            if (dto.getLoadMore() != null) {
                                loadMore = dto.getLoadMore();
                            }
                            List<ParentingQuestion> questions = convertToQuestions(dto.getList());

                            // The bundle's refresh flag decides between replacing the list and
                            // appending to it.
                            if(refresh){
                                showQuestions(questions, loadMore);
                            }else{
                                appendQuestions(questions, loadMore);
                            }
                        }
                    } else {
                        // Network failures are reported from the code in arg1, other failures from
                        // getErrorInfo's text.
                        if (DWNetWorkUtils.isNetworkError(msg.arg1)) {
                            ConfigCommonUtils.showError(getContext(), msg.arg1);
                        } else {
                            ConfigCommonUtils.showError(getContext(), getErrorInfo(msg));
                        }
                        // With nothing loaded, the empty view is shown in its error form;
                        // otherwise the existing rows stay and only the load-more row is removed.
                        if(items == null || items.isEmpty()){
                            showEmptyState(true, true);
                        }else {
                            removeMoreItem();
                        }
                    }
                }
            }
        });
    }

    /**
     * Returns null for a null or empty input. Otherwise it parses the JSON data of each type-1
     * entry into a ParentingQuestion, skipping null entries, entries with a null type and entries
     * whose parsing throws, so the result can be an empty list.
     */
    private List<ParentingQuestion> convertToQuestions(List<ContentData> contentDataList) {
        if (contentDataList == null || contentDataList.isEmpty()) return null;
        List<ParentingQuestion> list = new ArrayList<>();
        for (ContentData data : contentDataList) {
            if(data == null) continue;
            if(data.getType() == null) continue;
            if (data.getType() == 1) {
                try {
                    ParentingQuestion question = GsonUtil.createGson().fromJson(data.getData(), ParentingQuestion.class);
                    if (question != null) {
                        list.add(question);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return list;
    }

    /**
     * Replaces items with a new list. Example: two questions with loadMore true give [3, Q1, 3,
     * Q2, 2], five rows; a null or empty list gives no rows and the empty view without its error
     * form.
     */
    private void showQuestions(List<ParentingQuestion> list, boolean loadMore) {
        List<BaseItem> rcItemList = new ArrayList<>();
        if (list != null && !list.isEmpty()) {
            for (ParentingQuestion question : list) {
                if(question == null) continue;
                ParentingQuestionItem questionItem = new ParentingQuestionItem(1, question, false, userCacheHelper);
                // Every row in this list hides the ask button and the answer content.
                questionItem.needAskButton = false;
                questionItem.needShowAnswerContent = false;
                rcItemList.add(new BaseItem(3));
                rcItemList.add(questionItem);
            }
            if (loadMore) {
                rcItemList.add(new BaseItem(2));
            } else {
                rcItemList.add(new BaseItem(3));
            }
        }
        this.items = rcItemList;
        if (this.items.isEmpty()) {
            showEmptyState(true, false);
        } else {
            showEmptyState(false, false);
        }
        if (adapter != null) {
            adapter.setItems(items);
            adapter.notifyDataSetChanged();
        }
    }

    private void appendQuestions(List<ParentingQuestion> list, boolean loadMore) {
        // A trailing load-more row is removed first so new rows follow the last question; a null
        // list adds nothing, not even a closing item.
        if(items == null){
            items = new ArrayList<>();
        }else {
            removeMoreItem();
        }
        if(list != null) {
            for (ParentingQuestion question : list) {
                if(question == null) continue;
                ParentingQuestionItem questionItem = new ParentingQuestionItem(1, question, false, userCacheHelper);
                questionItem.needAskButton = false;
                questionItem.needShowAnswerContent = false;
                items.add(new BaseItem(3));
                items.add(questionItem);
            }
            if (loadMore) {
                items.add(new BaseItem(2));
            } else {
                items.add(new BaseItem(3));
            }
        }
        // Unlike showQuestions, a non-empty result does not hide the empty view here.
        if (this.items.isEmpty()) {
            showEmptyState(true, false);
        }
        if (adapter != null) {
            adapter.setItems(items);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Showing the empty view also hides the spinner; hiding it leaves the spinner as it is.
     */
    private void showEmptyState(boolean show, boolean showError) {
        if (show) {
            IdeaViewUtils.setEmptyViewVisible(emptyView, getContext(), true, showError);
            IdeaViewUtils.setViewGone(progressView);
        } else {
            IdeaViewUtils.setViewGone(emptyView);
        }
    }

    /**
     * Showing the spinner hides the empty view; hiding the spinner leaves the empty view as it is.
     */
    private void showLoading(boolean show) {
        if (show) {
            IdeaViewUtils.setViewVisible(progressView);
            IdeaViewUtils.setViewGone(emptyView);
        } else {
            IdeaViewUtils.setViewGone(progressView);
        }
    }


    // Removes the load-more item and notifies removal at the list's last index
    private void removeMoreItem() {
        if (items == null || items.isEmpty()) return;
        int lastIndex = items.size() - 1;
        // Scans from the end and removes only the last type-2 row it finds.
        for (int i = lastIndex; i >= 0; i--) {
            BaseItem item = items.get(i);
            if (item.itemType == 2) {
                items.remove(item);
                if (adapter != null) {
                    adapter.notifyItemRemoved(lastIndex);
                }
                break;
            }
        }
    }

    /**
     * Forwards to AliAnalytics.logParentingV3 under this page's name with id.
     */
    private void logClickEvent(String eventType, String loggerV2, HashMap<String, String> detailMap) {
        AliAnalytics.logParentingV3(getPageNameWithId(), eventType, loggerV2, detailMap);
    }
}
