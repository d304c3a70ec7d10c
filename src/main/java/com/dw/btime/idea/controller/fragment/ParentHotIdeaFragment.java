/*
 * Shows a refreshable, paged list of hot parenting questions for one bid and scope, with a block
 * of questions awaiting answers inserted at an index the server supplies. Requests go through the
 * IDeaMgr singleton, and each reply arrives as a "/idea/question/list/v1" message that
 * handleHotListResponse accepts only when its id matches the stored requestId. On refresh the
 * whole row list is rebuilt from IDeaMgr's per-bid caches; on load-more the next page is appended.
 * The paging cursor (startIndex, startId, listId) is copied from each reply and sent with the next
 * request. Other bus messages patch like status, comment counts and deleted answers in place in
 * the shared items list, which the adapter also reads.
 */
package com.dw.btime.idea.controller.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.dialog.DWDialog;
import com.dw.btime.base_library.dialog.IListDialogConst;
import com.dw.btime.base_library.dialog.ListDialogConfig;
import com.dw.btime.base_library.view.RefreshableView;
import com.dw.btime.base_library.view.TitleBarV1;
import com.dw.btime.base_library.view.recyclerview.OnLoadMoreListener;
import com.dw.btime.base_library.view.recyclerview.RecyclerListView;
import com.dw.btime.base_library.view.text.MonitorTextView;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.config.life.BaseFragment;
import com.dw.btime.config.utils.ConfigCommonUtils;
import com.dw.btime.config.utils.ConfigUtils;
import com.dw.btime.dto.idea.Question;
import com.dw.btime.dto.parenting.ParentIdeaItemListRes;
import com.dw.btime.dto.parenting.ParentingQuestion;
import com.dw.btime.idea.IDeaMgr;
import com.dw.btime.idea.adapter.ParentHotIdeaAdapter;
import com.dw.btime.idea.controller.activity.IdeaContainerActivity;
import com.dw.btime.idea.item.NewParentAnswerItem;
import com.dw.btime.idea.item.ParentingQuestionItem;
import com.dw.btime.idea.item.WaitAnswerIdeaItem;
import com.dw.btime.parent.R;
import com.dw.btime.parent.helper.ParentUserCacheHelper;
import com.dw.btime.parent.utils.IdeaViewUtils;
import com.dw.btime.parent.utils.ParentUtils;
import com.dw.btime.search.controller.activity.SearchContainerActivity;
import com.dw.core.utils.BTMessageLooper;
import com.dw.router.QbbRouter;
import com.dw.router.obj.RouteUrl;
import com.dw.uc.mgr.UserDataMgr;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * onActivityCreated uses views looked up in onViewCreated, so it relies on that callback having
 * run first.
 */
public class ParentHotIdeaFragment extends BaseFragment {
    private View searchView;
    private MonitorTextView searchTextView;
    private RefreshableView refreshableView;
    private RecyclerListView recyclerView;
    private View progressView;
    private View emptyView;
    private View askView;
    /**
     * Stays -1 until the arguments are read in onActivityCreated; it is passed with every list
     * request and used as the key for every IDeaMgr cache lookup.
     */
    private long bid = -1;
    private int scope = 0;
    /**
     * Id of the one pending list request, or 0 when none is pending; pull-to-refresh and load-more
     * start a request only at 0, and handleHotListResponse ignores any reply whose id differs.
     */
    private int requestId = 0;
    /**
     * Paging cursor together with listId and startIndex: sent with each request, reset to 0 on
     * pull-to-refresh, and overwritten from each non-null field of a successful reply.
     */
    private long startId = -1;
    private long listId;
    private int startIndex;
    /**
     * Row list shared with the adapter; a refresh replaces it with a new list, while appending a
     * page or patching a row changes it in place.
     */
    private List<BaseItem> items;
    private ParentHotIdeaAdapter adapter;
    /**
     * Filled from the users in each reply and handed to every ParentingQuestionItem built here.
     */
    private ParentUserCacheHelper userCacheHelper = new ParentUserCacheHelper();
    private TitleBarV1 titleBar;

    /**
     * bid and scope are stored under key_bid and key_scope and read only in onActivityCreated;
     * without these arguments the fields keep -1 and 0.
     */
    public static ParentHotIdeaFragment newInstance(long bid, int scope) {
        Bundle args = new Bundle();
        ParentHotIdeaFragment fragment = new ParentHotIdeaFragment();
        args.putLong("key_bid", bid);
        args.putInt("key_scope", scope);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public String getPageName() {
        return "Idea_Hot_Main";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_hot_idea, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // These lookups must finish before onActivityCreated, which configures refreshableView and
        // recyclerView and toggles titleBar, searchView and askView.
        refreshableView = (RefreshableView) findViewById(R.id.refresh_view);
        recyclerView = (RecyclerListView) findViewById(R.id.list_view);
        emptyView = findViewById(R.id.empty);
        progressView = findViewById(R.id.progress);
        askView = findViewById(R.id.rl_ask);
        askView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAskPage();
            }
        });
        findViewById(R.id.img_idea_main_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.img_idea_main_more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog has two entries; only the mine type is handled in the callback, and
                // the cancel type falls through with no action.
                ListDialogConfig.Builder builder = new ListDialogConfig.Builder();
                builder.withTitle(ParentHotIdeaFragment.this.getString(R.string.more));
                builder.withValues(ParentHotIdeaFragment.this.getString(R.string.idea_str_mine),
                        ParentHotIdeaFragment.this.getString(R.string.str_cancel));
                builder.withTypes(IListDialogConst.S_TYPE_IDEA_MINE, IListDialogConst.S_TYPE_CANCEL);
                builder.withCanCancel(true);
                DWDialog.showListDialogV2(ParentHotIdeaFragment.this, builder.build(), new DWDialog.OnDlgListItemClickListenerV2() {
                    @Override
                    public void onListItemClickWithType(int type) {
                        if (type == IListDialogConst.S_TYPE_IDEA_MINE) {
                            openMyPage();
                        }
                    }
                });
            }
        });
        searchTextView = (MonitorTextView) findViewById(R.id.tv_idea_main_search);
        searchTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ParentHotIdeaFragment.this.logParentingEvent("Open_Search", null, null);
                // Seeds the search with the current hint, which each successful reply replaces
                // with the server's default search key when that key is non-empty.
                Intent intent = SearchContainerActivity.buildIntentToCategorySearch(getContext(), 256, searchTextView.getHint().toString());
                startActivity(intent);
            }
        });
        titleBar = (TitleBarV1) findViewById(R.id.title_bar_hot);
        searchView = findViewById(R.id.title_search);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Arguments are read here rather than at creation, so a fragment made without them keeps
        // bid -1 and scope 0.
        if (getArguments() != null) {
            bid = getArguments().getLong("key_bid");
            scope = getArguments().getInt("key_scope");
        }
        IdeaViewUtils.setViewGone(titleBar);
        IdeaViewUtils.setViewVisible(searchView);
        IdeaViewUtils.setViewVisible(askView);
        items = new ArrayList<>();
        refreshableView.setRefreshEnabled(true);
        // Pull-to-refresh resets the whole cursor to 0 and requests with refresh set to true, but
        // is skipped while another request is pending; finishRefresh is called whenever a matching
        // reply arrives.
        refreshableView.setRefreshListener(new RefreshableView.RefreshListener() {
            @Override
            public void onDoRefresh(RefreshableView refreshableView) {
                if (requestId == 0) {
                    startIndex = 0;
                    startId = 0;
                    listId = 0;
                    requestId = IDeaMgr.getInstance().requestParentHotIdeaList(startIndex, startId, listId, bid, scope, true);
                }
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // The click callbacks re-read the fragment's items field rather than a captured list, so
        // they see whatever list the latest refresh installed; a position out of range or a row
        // that is not a ParentingQuestionItem is ignored.
        adapter = new ParentHotIdeaAdapter(getPageNameWithId(), recyclerView, null) {
            @Override
            public void onTitleClick(int position) {
                List<BaseItem> items = ParentHotIdeaFragment.this.items;
                if (items != null && items.size() > position && position >= 0) {
                    ParentingQuestionItem questionItem = null;
                    BaseItem baseItem = items.get(position);
                    if (baseItem instanceof ParentingQuestionItem) {
                        questionItem = (ParentingQuestionItem) baseItem;
                    }
                    if (questionItem != null) {
                        Intent intent = IdeaContainerActivity.buildIntentToQuestionDetailByAid(ParentHotIdeaFragment.this.getContext(), questionItem.qid, questionItem.aid);
                        startActivity(intent);
                        // onTitleClick logs the question's own tracking info, while onAnswerClick
                        // logs the answer's; both send the answer's ad-tracking list with argument
                        // 2 only when an answer exists.
                        logParentingEvent("Click", questionItem.logTrackInfoV2, null);
                        if (questionItem.answerItem != null) {
                            ConfigUtils.addMonitorLog(ParentHotIdeaFragment.this.getContext(), questionItem.answerItem.adTrackApiListV2, 2);
                        }
                    }
                }
            }

            @Override
            public void onAnswerClick(int position, int childPosition) {
                List<BaseItem> items = ParentHotIdeaFragment.this.items;
                if (items != null && items.size() > position && position >= 0) {
                    ParentingQuestionItem questionItem = null;
                    BaseItem baseItem = items.get(position);
                    if (baseItem instanceof ParentingQuestionItem) {
                        questionItem = (ParentingQuestionItem) baseItem;
                    }
                    if (questionItem != null) {
                        Intent intent = IdeaContainerActivity.buildIntentToQuestionDetailByAid(ParentHotIdeaFragment.this.getContext(), questionItem.qid, questionItem.aid);
                        startActivity(intent);
                        if (questionItem.answerItem != null) {
                            logParentingEvent("Click", questionItem.answerItem.logTrackInfoV2, null);
                            ConfigUtils.addMonitorLog(ParentHotIdeaFragment.this.getContext(), questionItem.answerItem.adTrackApiListV2, 2);
                        }
                    }
                }
            }

            @Override
            public void onMoreClick() {
                AliAnalytics.logParentingV3(ParentHotIdeaFragment.this.getPageNameWithId(), "Click_List", null, null);
                // Opens the newest-questions page for the same bid; scope is not passed.
                Intent intent = IdeaContainerActivity.buildIntentToNewestPro(ParentHotIdeaFragment.this.getContext(), bid);
                startActivity(intent);
            }

            @Override
            public void onWaitQuestionClick(long qid, String logTrack) {
                AliAnalytics.logParentingV3(ParentHotIdeaFragment.this.getPageNameWithId(), "Click", logTrack, null);
                Intent intent = IdeaContainerActivity.buildIntentToQuestionDetail(ParentHotIdeaFragment.this.getContext(), qid);
                startActivity(intent);
            }
        };
        adapter.setIsFromHot(false);
        // The adapter gets the same list object as the field, so in-place appends show up once it
        // is notified.
        adapter.setItems(items);
        recyclerView.setLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onUpMore() {
            }

            @Override
            public void onBTMore() {
                // Issues a request only while none is pending, so a pending reply is never
                // superseded.
                if (requestId == 0) {
                    requestId = IDeaMgr.getInstance().requestParentHotIdeaList(startIndex, startId, listId, bid, scope, false);
                }
            }
        });
        recyclerView.setAdapter(adapter);
        // Shows the progress view, then sends the first request with the cursor still at its field
        // defaults (startIndex 0, startId -1, listId 0) and refresh true, so the reply rebuilds
        // the list from the cache.
        setLoadingState(true);
        requestId = IDeaMgr.getInstance().requestParentHotIdeaList(startIndex, startId, listId, bid, scope, true);
    }

    @Override
    public void onResume() {
        super.onResume();
        ParentUtils.checkNotification(getContext(), getPageNameWithId(), 5);
    }

    private void openAskPage() {
        Intent intent = IdeaContainerActivity.buildIntentToAddQuestionWithBid(getContext(), null, bid);
        startActivity(intent);
    }

    private void openMyPage() {
        AliAnalytics.logParentingV3(getPageNameWithId(), "Click_My", null, null);
        // Routes to the current user's home page by UID; any exception thrown while building or
        // following the route is caught and discarded, so the tap then does nothing.
        long uid = UserDataMgr.getInstance().getUID();
        try {
            RouteUrl routeUrl = new RouteUrl.Builder("qbb6url://community/user/home")
                    .withLong("uid", uid)
                    .withInt("type", 2)
                    .withLong("community_category_id", 0L)
                    .withBoolean("extra_show_remind_dialog", false)
                    .build();
            QbbRouter.with(this).build(routeUrl).go();
        } catch (Exception e) {
        }
    }

    @Override
    public void onDetach() {
        // Cancels the pending list request through IDeaMgr if one exists, then detaches and clears
        // the adapter; every handler below tests adapter for null before notifying it.
        super.onDetach();
        if (requestId != 0) {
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
        // All list replies pass through handleHotListResponse, which drops replies that belong to
        // other requests by comparing ids.
        registerMessageReceiver("/idea/question/list/v1", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                handleHotListResponse(msg);
            }
        });
        registerMessageReceiver("local_like_update", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                // Without a bundle, qid, aid and the status all stay -1 and are handed to
                // updateLikeStatus unchanged.
                long qid = -1;
                long aid = -1;
                int likeStatus = -1;
                Bundle bundle = msg.getData();
                if (bundle != null) {
                    qid = bundle.getLong("key_qid", -1);
                    aid = bundle.getLong("key_aid", -1);
                    likeStatus = bundle.getInt("key_like_status", -1);
                }
                updateLikeStatus(qid, aid, likeStatus);
            }
        });
        registerMessageReceiver("/idea/comment/add", new BTMessageLooper.OnMessageListener() {

            @Override
            public void onMessage(Message msg) {
                // The waiting dialog is hidden before success is checked. On success the matching
                // answer's count goes up by one; if no row has this aid, getCommentNum returns -1
                // and setCommentNum finds no row either, so nothing changes.
                hideBTWaittingDialog();
                Bundle bundle = msg.getData();
                bundle.getLong("key_qid", -1);
                long aid = bundle.getLong("key_aid", -1);
                if (BaseFragment.isMessageOK(msg)) {
                    setCommentNum(aid, getCommentNum(aid) + 1);
                }
            }
        });
        registerMessageReceiver("/idea/reply/add", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle bundle = msg.getData();
                long aid = bundle.getLong("key_aid", 0);
                // A reply adds one to its answer's comment count, but only on success and for a
                // positive aid.
                if (BaseFragment.isMessageOK(msg) && aid > 0) {
                    setCommentNum(aid, getCommentNum(aid) + 1);
                }
            }
        });
        registerMessageReceiver("/idea/comment/delete", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle bundle = msg.getData();
                long aid = bundle.getLong("key_aid", 0);
                int replyNum = bundle.getInt("reply_num", 0);
                if (BaseFragment.isMessageOK(msg) && aid > 0) {
                    // Deleting a comment also removes its replies, so the count drops by 1 plus
                    // reply_num, with 0 as the floor; for example, 10 comments minus one comment
                    // that has 3 replies gives 10 - 1 - 3 = 6.
                    int newReplyNum = getCommentNum(aid) - 1 - replyNum;
                    if (newReplyNum < 0) {
                        newReplyNum = 0;
                    }
                    setCommentNum(aid, newReplyNum);
                }
            }
        });
        registerMessageReceiver("/idea/opt/comment/delete", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle bundle = msg.getData();
                long aid = bundle.getLong("key_aid", 0);
                int replyNum = bundle.getInt("reply_num", 0);
                if (BaseFragment.isMessageOK(msg) && aid > 0) {
                    // Same arithmetic and floor as the comment delete above.
                    int newReplyNum = getCommentNum(aid) - 1 - replyNum;
                    if (newReplyNum < 0) {
                        newReplyNum = 0;
                    }
                    setCommentNum(aid, newReplyNum);
                }
            }
        });
        registerMessageReceiver("/idea/reply/delete", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle bundle = msg.getData();
                long aid = bundle.getLong("key_aid", 0);
                // Lowers the matching answer's comment count by exactly one for any positive aid.
                if (aid > 0) {
                    setCommentNum(aid, getCommentNum(aid) - 1);
                }
            }
        });
        registerMessageReceiver("/idea/opt/reply/delete", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle bundle = msg.getData();
                long aid = bundle.getLong("key_aid", 0);
                if (aid > 0) {
                    setCommentNum(aid, getCommentNum(aid) - 1);
                }
            }
        });
        registerMessageReceiver("/idea/answer/delete", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle bundle = msg.getData();
                if (bundle != null) {
                    long aid = bundle.getLong("key_aid", 0);
                    long qid = bundle.getLong("key_qid", 0);
                    if (BaseFragment.isMessageOK(msg)) {
                        // Only a successful delete with a bundle reaches removeAnswer; both ids
                        // default to 0 when absent.
                        removeAnswer(qid, aid);
                    }
                }
            }
        });
    }

    /**
     * Finds the first type-1 row whose qid and aid both match, lets that item drop its answer, and
     * redraws only that row; the row itself stays in the list.
     */
    private void removeAnswer(long qid, long aid) {
        boolean changed = false;
        int position = -1;
        if (items != null && !items.isEmpty()) {
            for (int i = 0; i < items.size(); i++) {
                BaseItem item = items.get(i);
                // The cast relies on every type-1 row being a ParentingQuestionItem, which holds
                // for all rows built in this class.
                if (item != null && item.itemType == 1) {
                    ParentingQuestionItem questionItem = (ParentingQuestionItem) item;
                    if (questionItem.qid == qid && questionItem.aid == aid) {
                        questionItem.removeAnswer();
                        changed = true;
                        position = i;
                        break;
                    }
                }
            }
        }
        if (changed && adapter != null && items != null && position < items.size()) {
            adapter.notifyItemChanged(position);
        }
    }

    /**
     * Replies with id 0, or with an id other than requestId, are ignored; a matching reply clears
     * requestId first, so a new request may start as soon as this one is being applied.
     */
    private void handleHotListResponse(Message message) {
        Bundle bundle = message.getData();
        int reqId = bundle.getInt("requestId", 0);
        boolean isReFresh = bundle.getBoolean("refresh");
        if (reqId == 0) {
            return;
        }
        if (reqId == requestId) {
            requestId = 0;
            setLoadingState(false);
            if (refreshableView != null) {
                refreshableView.finishRefresh();
            }
            IDeaMgr ideaMgr = IDeaMgr.getInstance();
            if (isMessageOK(message)) {
                ParentIdeaItemListRes res = (ParentIdeaItemListRes) message.obj;
                boolean hasMore = false;
                int waitAnswerIndex = 0;
                if (res != null) {
                    if (userCacheHelper != null) {
                        userCacheHelper.addUserCache(res.getUsers());
                    }
                    String defaultKey = res.getDefaultSearchKey();
                    if (!TextUtils.isEmpty(defaultKey)) {
                        searchTextView.setHint(defaultKey);
                    }
                    // Each cursor field is copied only when present, so a reply without it keeps
                    // the previous value; waitAnswerIndex defaults to 0 and is saved in IDeaMgr
                    // for the failure path below.
                    if (res.getStartIndex() != null) {
                        startIndex = res.getStartIndex();
                    }
                    if (res.getStartId() != null) {
                        startId = res.getStartId();
                    }
                    if (res.getListId() != null) {
                        listId = res.getListId();
                    }
                    if (res.getLoadMore() != null) {
                        hasMore = res.getLoadMore();
                    }
                    if (res.getWaitAnswerQuestionsIndex() != null) {
                        waitAnswerIndex = res.getWaitAnswerQuestionsIndex();
                    }
                    ideaMgr.setWaitForYourAnswerIndex(waitAnswerIndex);
                }
                // On refresh the rows are rebuilt from IDeaMgr's per-bid hot and waiting caches
                // rather than from res; on load-more, IDeaMgr's current page list is appended.
                if (isReFresh) {
                    setItemsWithWaitAnswer(ideaMgr.getParentHotIdeaCache(bid),
                            ideaMgr.getParentWaittingIdeaCache(bid), waitAnswerIndex, hasMore);
                } else {
                    appendHotItems(ideaMgr.getParentHotIdeaList(), hasMore);
                }
            } else {
                ConfigCommonUtils.showError(getContext(), getErrorInfo(message));
                // 下拉刷新接口请求失败，显示缓存
                if (isReFresh) {
                    // The cache is shown only when hot questions are cached, using the saved wait
                    // index and hasMore false so no type-3 row is added; the empty view with the
                    // ask option appears only if the list is still empty afterwards.
                    List<ParentingQuestion> hotQuestions = ideaMgr.getParentHotIdeaCache(bid);
                    List<Question> waitQuestions = ideaMgr.getParentWaittingIdeaCache(bid);
                    if (hotQuestions != null && !hotQuestions.isEmpty()) {
                        setItemsWithWaitAnswer(hotQuestions, waitQuestions,
                                ideaMgr.getWaitForYourAnswerIndex(), false);
                    }
                    if (items == null || items.isEmpty()) {
                        // 显示空页面
                        setEmptyState(true, true);
                    }
                } else {
                    // A failed page removes only the type-3 row and keeps every row already
                    // loaded.
                    removeFooterItem();
                }
            }
        }
    }

    /**
     * Stops at the first row where both ids match and an answer exists; indexOf supplies its
     * position so only that row is redrawn.
     */
    private void updateLikeStatus(long qid, long aid, int likeStatus) {
        if (items != null) {
            for (BaseItem item : items) {
                if (item instanceof ParentingQuestionItem) {
                    ParentingQuestionItem questionItem = (ParentingQuestionItem) item;
                    if (questionItem.aid == aid && questionItem.qid == qid) {
                        NewParentAnswerItem answerItem = questionItem.answerItem;
                        if (answerItem != null) {
                            answerItem.updateAnswerLikeStatus(likeStatus);
                            int position = items.indexOf(item);
                            if (adapter != null) {
                                adapter.notifyItemChanged(position);
                            }
                            return;
                        }
                    }
                }
            }
        }
    }

    /**
     * Matches by aid alone, ignoring qid, and returns the first matching answer's commentNum, or
     * -1 when no row with an answer matches.
     */
    private int getCommentNum(long aid) {
        int ret = -1;
        if (items != null) {
            for (BaseItem item : items) {
                if (item instanceof ParentingQuestionItem) {
                    ParentingQuestionItem questionItem = (ParentingQuestionItem) item;
                    if (questionItem.aid == aid) {
                        NewParentAnswerItem answerItem = questionItem.answerItem;
                        if (answerItem != null) {
                            ret = answerItem.commentNum;
                            return ret;
                        }
                    }
                }
            }
        }
        return ret;
    }

    /**
     * Writes num to the first row whose aid matches and whose answer exists, then redraws that
     * row; when aid matches nothing, no row changes.
     */
    private void setCommentNum(long aid, int num) {
        if (items != null) {
            for (BaseItem item : items) {
                if (item instanceof ParentingQuestionItem) {
                    ParentingQuestionItem questionItem = (ParentingQuestionItem) item;
                    if (questionItem.aid == aid) {
                        NewParentAnswerItem answerItem = questionItem.answerItem;
                        if (answerItem != null) {
                            answerItem.commentNum = num;
                            int position = items.indexOf(item);
                            if (adapter != null) {
                                adapter.notifyItemChanged(position);
                            }
                            return;
                        }
                    }
                }
            }
        }
    }

    /**
     * Builds a new row list in which each question becomes a type-4 row plus a type-1 row, and the
     * wait block (type 4, then type 2) goes before question waitIndex. Example: three questions
     * with waitIndex 1 give 4,Q0,4,W,4,Q1,4,Q2; after the leading 4 is dropped this becomes
     * Q0,4,W,4,Q1,4,Q2, followed by type 3 if hasMore and type 4 otherwise. A null question adds
     * no rows but still counts toward the index.
     */
    private void setItemsWithWaitAnswer(List<ParentingQuestion> hotQuestions,
                                        List<Question> waitQuestions, int waitIndex, boolean hasMore) {
        List<BaseItem> items = new ArrayList<>();
        if (hotQuestions != null && !hotQuestions.isEmpty()) {
            for (int j = 0; j < hotQuestions.size(); j++) {
                if (j == waitIndex && waitQuestions != null && !waitQuestions.isEmpty()) {
                    WaitAnswerIdeaItem waitItem = new WaitAnswerIdeaItem(2, waitQuestions);
                    items.add(new BaseItem(4));
                    items.add(waitItem);
                }
                ParentingQuestion question = hotQuestions.get(j);
                if (question != null) {
                    ParentingQuestionItem item = new ParentingQuestionItem(1,
                            question, false, userCacheHelper);
                    item.needAskButton = false;
                    items.add(new BaseItem(4));
                    items.add(item);
                }
            }
            // The leading type-4 row is dropped only when at least one other row follows it.
            if (items.size() > 1 && items.get(0) != null && items.get(0).itemType == 4) {
                items.remove(0);
            }
            // Handles a wait index at or past the end of the hot list, which the loop never
            // reaches; the wait block then comes last, before the closing row.
            if (hotQuestions.size() <= waitIndex && waitQuestions != null && !waitQuestions.isEmpty()) {
                WaitAnswerIdeaItem waitItem = new WaitAnswerIdeaItem(2, waitQuestions);
                items.add(new BaseItem(4));
                items.add(waitItem);
            }
            if (hasMore) {
                items.add(new BaseItem(3));
            } else {
                items.add(new BaseItem(4));
            }
        }
        // The field is replaced rather than mutated, so click callbacks and later appends use this
        // list; an empty or missing hot list yields no rows and shows the empty view without the
        // ask option.
        this.items = items;
        if (items.isEmpty()) {
            setEmptyState(true, false);
        } else {
            setEmptyState(false, false);
        }
        if (adapter != null) {
            adapter.setItems(items);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Removes the type-3 row from the current list and appends the page in place, using the same
     * type-4 and type-1 pairs; an empty page appends nothing, not even a closing row, so the list
     * ends with no type-3 row.
     */
    private void appendHotItems(List<ParentingQuestion> questions, boolean hasMore) {
        if (items == null) {
            items = new ArrayList<>();
        } else {
            removeFooterItem();
        }
        if (questions != null && !questions.isEmpty()) {
            for (int j = 0; j < questions.size(); j++) {
                ParentingQuestion question = questions.get(j);
                if (question != null) {
                    ParentingQuestionItem item = new ParentingQuestionItem(1,
                            question, false, userCacheHelper);
                    item.needAskButton = false;
                    items.add(new BaseItem(4));
                    items.add(item);
                }
            }
            if (hasMore) {
                items.add(new BaseItem(3));
            } else {
                items.add(new BaseItem(4));
            }
        }
        if (adapter != null) {
            // setItems receives the same list object, then the whole adapter is redrawn.
            adapter.setItems(items);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Showing the empty view also hides the progress view; hiding the empty view leaves the
     * progress view as it is.
     */
    private void setEmptyState(boolean res, boolean showAsk) {
        if (res) {
            IdeaViewUtils.setEmptyViewVisible(emptyView, getContext(), true, showAsk);
            IdeaViewUtils.setViewGone(progressView);
        } else {
            IdeaViewUtils.setViewGone(emptyView);
        }

    }

    /**
     * Showing progress also hides the empty view; hiding progress leaves the empty view as it is.
     */
    private void setLoadingState(boolean res) {
        if (res) {
            IdeaViewUtils.setViewVisible(progressView);
            IdeaViewUtils.setViewGone(emptyView);
        } else {
            IdeaViewUtils.setViewGone(progressView);
        }
    }

    /**
     * Scans from the end and removes only the last type-3 row, if there is one; the adapter is
     * told of a removal at the list's former last index.
     */
    private void removeFooterItem() {
        if (items != null && !items.isEmpty()) {
            int position = -1;
            int itemPosition = items.size() - 1;
            for (int j = itemPosition; j >= 0; j--) {
                position = j;
                BaseItem baseItem = items.get(position);
                if (baseItem.itemType == 3) {
                    items.remove(baseItem);
                    if (adapter != null) {
                        adapter.notifyItemRemoved(itemPosition);
                    }
                    return;
                }
            }
        }
    }

    /**
     * Every event is logged under this page's name with its id.
     */
    private void logParentingEvent(String event, String logTrack, HashMap<String, String> arg) {
        AliAnalytics.logParentingV3(getPageNameWithId(), event, logTrack, arg);
    }
}
