/*
 * Shows a paged list of hot questions with pull-to-refresh and load-more, and patches rows in
 * place when likes, comments, replies or answers change. onViewCreated finds the views.
 * onActivityCreated then reads the arguments, builds the adapter over the shared items list and
 * sends the first request to IDeaMgr. The id of the request in flight is kept in requestId, which
 * also blocks overlapping requests. Replies come back as messages and handleListResponse matches
 * them by that id. Based on the refreshing flag, a reply either rebuilds the list (bindHotItems)
 * or appends a page (appendItems), and the reply's startIndex, startId and listId are stored for
 * the next page.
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
import com.dw.btime.base_library.base.life.LifeApplication;
import com.dw.btime.base_library.dialog.DWDialog;
import com.dw.btime.base_library.dialog.IListDialogConst;
import com.dw.btime.base_library.dialog.ListDialogConfig;
import com.dw.btime.base_library.utils.DWUtils;
import com.dw.btime.base_library.view.RefreshableView;
import com.dw.btime.base_library.view.TitleBarV1;
import com.dw.btime.base_library.view.recyclerview.OnLoadMoreListener;
import com.dw.btime.base_library.view.recyclerview.RecyclerListView;
import com.dw.btime.base_library.view.text.MonitorTextView;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.config.life.BaseFragment;
import com.dw.btime.config.utils.ConfigCommonUtils;
import com.dw.btime.config.utils.ConfigUtils;
import com.dw.btime.dto.idea.IdeaItemListRes;
import com.dw.btime.dto.idea.Question;
import com.dw.btime.idea.IDeaMgr;
import com.dw.btime.idea.adapter.HotIdeaAdapter;
import com.dw.btime.idea.controller.activity.IdeaContainerActivity;
import com.dw.btime.idea.helper.IdeaUserCacheHelper;
import com.dw.btime.idea.item.IdeaQuestionItem;
import com.dw.btime.idea.item.WaitAnswerIdeaItem;
import com.dw.btime.parent.R;
import com.dw.btime.parent.utils.IdeaViewUtils;
import com.dw.btime.parent.utils.ParentUtils;
import com.dw.btime.search.controller.activity.SearchContainerActivity;
import com.dw.core.imageloader.SimpleImageLoader;
import com.dw.core.imageloader.listener.PauseRecycleViewOnScrollListener;
import com.dw.core.utils.ArrayUtils;
import com.dw.core.utils.BTMessageLooper;
import com.dw.core.utils.V;
import com.dw.router.QbbRouter;
import com.dw.router.obj.RouteUrl;
import com.dw.uc.mgr.UserDataMgr;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class HotIdeaFragment extends BaseFragment {

    private View emptyView;
    private View progressView;
    private RefreshableView refreshView;
    private RecyclerListView listView;
    private View askView;
    private IdeaUserCacheHelper userCacheHelper;
    private HotIdeaAdapter adapter;
    /**
     * The same list instance is handed to the adapter and mutated in place. Type 1 rows are
     * IdeaQuestionItem, 2 is the WaitAnswerIdeaItem block, 3 is the load-more row and 4 is a
     * divider.
     */
    private List<BaseItem> items;
    /**
     * Paging cursor sent with each request. Pull-to-refresh resets it to 0, and a reply without a
     * value keeps the current one.
     */
    private long listId;

    /**
     * Paging cursor: pull-to-refresh resets it to 0, and a reply without one keeps the current
     * value.
     */
    private int startIndex;
    /**
     * Starts at -1. Pull-to-refresh sets it to 0, and a reply without a value sets it back to -1.
     */
    private long startId = -1;
    /**
     * Decides the tail row after a bind or append: a load-more row (3) when true, a divider (4)
     * when false. Every matched reply first resets it to false.
     */
    private boolean hasMore = false;
    /**
     * True while a first-page request is pending. It blocks load-more, and in handleListResponse
     * it selects a rebuild over an append.
     */
    private boolean refreshing = false;
    /**
     * 0 means no request is pending. Otherwise it is the id returned by requestHotIdeas, used to
     * match replies and cancelled in onDetach.
     */
    private int requestId = 0;
    /**
     * Overwritten from the "key_puid" argument in onActivityCreated, and stays -1 if the fragment
     * has no arguments.
     */
    private int puid = -1;
    /**
     * When true: a title bar replaces the search header, the ask button is hidden, clicks go to
     * the community log and getLogExtInfo returns a map.
     */
    private boolean isFromHot;
    private MonitorTextView searchView;
    private TitleBarV1 titleBar;
    private View titleSearchView;

    /**
     * The keys written here are read back in onActivityCreated, so both places must use the same
     * strings.
     */
    public static HotIdeaFragment newInstance(int puid, boolean isFromHot) {
        Bundle bundle = new Bundle();
        HotIdeaFragment fragment = new HotIdeaFragment();
        bundle.putInt("key_puid", puid);
        bundle.putBoolean("key_is_from_hot", isFromHot);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_hot_idea, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        refreshView = (RefreshableView) findViewById(R.id.refresh_view);
        listView = (RecyclerListView) findViewById(R.id.list_view);
        // Pauses image loading while the list is scrolling.
        listView.addOnScrollListener(new PauseRecycleViewOnScrollListener(SimpleImageLoader.with(this), true, null));
        emptyView = findViewById(R.id.empty);
        progressView = findViewById(R.id.progress);
        askView = findViewById(R.id.rl_ask);
        askView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAddQuestion();
            }
        });
        findViewById(R.id.img_idea_main_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The "more" menu offers "mine" and "cancel". Only the "mine" type does anything, and
        // cancel falls through with no action.
        findViewById(R.id.img_idea_main_more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ListDialogConfig.Builder builder = new ListDialogConfig.Builder();
                builder.withTitle(getString(R.string.more));
                builder.withValues(getString(R.string.idea_str_mine),
                        getString(R.string.str_cancel));
                builder.withTypes(IListDialogConst.S_TYPE_IDEA_MINE, IListDialogConst.S_TYPE_CANCEL);
                builder.withCanCancel(true);
                DWDialog.showListDialogV2(HotIdeaFragment.this,
                        builder.build(), new DWDialog.OnDlgListItemClickListenerV2() {
                            @Override
                            public void onListItemClickWithType(int type) {
                                if (type == IListDialogConst.S_TYPE_IDEA_MINE) {
                                    openMyHome();
                                }
                            }

                        });
            }
        });
        searchView = (MonitorTextView) findViewById(R.id.tv_idea_main_search);
        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logClick("Open_Search", null, null);
                Intent intent = SearchContainerActivity.buildIntentToCategorySearch(getContext(), 256);
                startActivity(intent);
            }
        });
        titleBar = (TitleBarV1) findViewById(R.id.title_bar_hot);
        titleSearchView = findViewById(R.id.title_search);
    }

    /**
     * The whole route build and navigation is in a try block whose catch is empty, so any
     * exception just leaves the tap with no effect.
     */
    private void openMyHome() {
        AliAnalytics.logParentingV3(getPageNameWithId(), "Click_My", null, null);
        long uid = UserDataMgr.getInstance().getUID();
        try {
            RouteUrl url = new RouteUrl.Builder("qbb6url://community/user/home")
                    .withLong("uid", uid)
                    .withInt("type", 2)
                    .withLong("community_category_id", 0L)
                    .withBoolean("extra_show_remind_dialog", false)
                    .build();
            QbbRouter.with(this).build(url).go();
        } catch (Exception e) {
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // This setup runs here, not in onViewCreated, but it depends on the views found there
        // (title bar, search header, ask button).
        super.onActivityCreated(savedInstanceState);
        userCacheHelper = new IdeaUserCacheHelper();
        // Without arguments, puid stays -1 and isFromHot stays false, which gives the
        // search-header layout.
        if (getArguments() != null) {
            puid = getArguments().getInt("key_puid");
            isFromHot = getArguments().getBoolean("key_is_from_hot");
        }
        // The two modes show one header or the other, never both. Only the non-hot mode shows the
        // ask button.
        if (isFromHot) {
            IdeaViewUtils.setViewGone(titleSearchView);
            IdeaViewUtils.setViewVisible(titleBar);
            IdeaViewUtils.setViewGone(askView);
            titleBar.setOnLeftItemClickListener(new TitleBarV1.OnLeftItemClickListener() {
                @Override
                public void onLeftItemClick(View view) {
                    finish();
                }
            });
            titleBar.setTitleText(R.string.hot_idea);
        } else {
            IdeaViewUtils.setViewGone(titleBar);
            IdeaViewUtils.setViewVisible(titleSearchView);
            IdeaViewUtils.setViewVisible(askView);
        }

        items = new ArrayList<>();
        refreshView.setRefreshEnabled(true);
        // A pull-to-refresh is ignored while any request is pending. Otherwise it resets the
        // cursor and asks for the first page with the refresh flag set to true.
        refreshView.setRefreshListener(new RefreshableView.RefreshListener() {
            @Override
            public void onDoRefresh(RefreshableView v) {
                if (requestId == 0) {
                    refreshing = true;
                    startIndex = 0;
                    startId = 0;
                    listId = 0;
                    requestId = IDeaMgr.getInstance().requestHotIdeas(puid, startIndex, startId, listId, true, isFromHot);
                }
            }
        });
        listView.setLayoutManager(new LinearLayoutManager(getContext()));
        (adapter = new HotIdeaAdapter("Idea_Hot_Main##" + mPageId, listView, getLogExtInfo()) {
            @Override
            public void onTitleClick(int pos) {
                // Positions come from the adapter and can be stale, so they are checked against
                // items before use. Non-question rows are ignored.
                if (HotIdeaFragment.this.items != null && HotIdeaFragment.this.items.size() > pos && pos >= 0) {
                    BaseItem item = HotIdeaFragment.this.items.get(pos);
                    if (item instanceof IdeaQuestionItem) {
                        IdeaQuestionItem ideaQuestionItem = (IdeaQuestionItem) item;
                        Intent intent = IdeaContainerActivity.buildIntentToQuestionDetailByAid(HotIdeaFragment.this.getContext(), ideaQuestionItem.qid, ideaQuestionItem.aid);
                        HotIdeaFragment.this.startActivity(intent);
                        // A title click logs the question's track info. An answer click logs the
                        // answer's instead, and only when the answer exists.
                        HotIdeaFragment.this.logClick("Click", ideaQuestionItem.logTrackInfoV2, HotIdeaFragment.this.getLogExtInfo());
                        if (ideaQuestionItem.answerItem != null) {
                            ConfigUtils.addMonitorLog(HotIdeaFragment.this.getContext(), ideaQuestionItem.answerItem.adTrackApiListV2, 2);
                        }
                    }
                }
            }

            @Override
            public void onAnswerClick(int pos, int answerPos) {
                if (HotIdeaFragment.this.items != null && HotIdeaFragment.this.items.size() > pos && pos >= 0) {
                    BaseItem item = HotIdeaFragment.this.items.get(pos);
                    if (item instanceof IdeaQuestionItem) {
                        IdeaQuestionItem ideaQuestionItem = (IdeaQuestionItem) item;
                        Intent intent = IdeaContainerActivity.buildIntentToQuestionDetailByAid(HotIdeaFragment.this.getContext(), ideaQuestionItem.qid, ideaQuestionItem.aid);
                        HotIdeaFragment.this.startActivity(intent);
                        if (ideaQuestionItem.answerItem != null) {
                            HotIdeaFragment.this.logClick("Click", ideaQuestionItem.answerItem.logTrackInfoV2, HotIdeaFragment.this.getLogExtInfo());
                            ConfigUtils.addMonitorLog(HotIdeaFragment.this.getContext(), ideaQuestionItem.answerItem.adTrackApiListV2, 2);
                        }
                    }
                }
            }

            @Override
            public void onMoreClick() {
                AliAnalytics.logParentingV3(HotIdeaFragment.this.getPageNameWithId(), "Click_List", null, null);
                Intent intent = IdeaContainerActivity.buildIntentToNewest(HotIdeaFragment.this.getContext(), HotIdeaFragment.this.puid);
                HotIdeaFragment.this.startActivity(intent);
            }

            @Override
            public void onWaitQuestionClick(long qid, String logTrackInfo) {
                AliAnalytics.logParentingV3(HotIdeaFragment.this.getPageNameWithId(), "Click", logTrackInfo, null);
                Intent intent = IdeaContainerActivity.buildIntentToQuestionDetail(HotIdeaFragment.this.getContext(), qid);
                HotIdeaFragment.this.startActivity(intent);
            }
        }).setIsFromHot(isFromHot);
        // Hands over the same list that bind, append and remove later mutate, so only notify calls
        // are needed afterward.
        adapter.setItems(items);
        listView.setLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onUpMore() {
            }

            @Override
            public void onBTMore() {
                // Load-more only fires when no refresh is running and no request is pending. It
                // sends the cursor from the last reply with the refresh flag false, so the reply
                // is appended.
                if (!refreshing && requestId == 0) {
                    requestId = IDeaMgr.getInstance().requestHotIdeas(puid, startIndex, startId, listId, false, isFromHot);
                }
            }
        });
        listView.setAdapter(adapter);
        IDeaMgr.getInstance().getHotIdeas(puid);
        IDeaMgr.getInstance().getHotWaitingQuestions();
        // The progress view stays up until the first matched reply hides it in handleListResponse.
        setProgressVisible(true);
        // requestId is 0 on a fresh fragment. The guard keeps this first request from overlapping
        // one that is already pending.
        if (requestId == 0) {
            refreshing = true;
            requestId = IDeaMgr.getInstance().requestHotIdeas(puid, startIndex, startId, listId, true, isFromHot);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        ParentUtils.checkNotification(getContext(), getPageNameWithId(), 3);
    }

    @Override
    public String getPageName() {
        return "Idea_Hot_Main";
    }

    /**
     * Returns null unless isFromHot, so callers pass no extra log values in the other mode.
     */
    public HashMap<String, String> getLogExtInfo() {
        HashMap<String, String> map = null;
        if (isFromHot) {
            map = new HashMap<>();
            map.put("from", "Community");
        }
        return map;
    }

    private void openAddQuestion() {
        Intent intent = IdeaContainerActivity.buildIntentToAddQuestion(getContext(), null);
        startActivity(intent);
    }

    @Override
    public void onDetach() {
        // Cancels the pending request, if any, and then drops the adapter. Posted runnables check
        // for a null adapter, so late updates skip their notify calls.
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
        // Both list endpoints share one handler. The requestId match inside it drops replies to
        // requests this fragment did not make or has superseded.
        registerMessageReceiver("/idea/question/list", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                handleListResponse(msg);
            }
        });
        registerMessageReceiver("/idea/hot/question/list", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                handleListResponse(msg);
            }
        });
        // If the message has no data, all three values stay -1. The ids then only match an item
        // whose ids are also -1.
        registerMessageReceiver("local_like_update", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle args = msg.getData();
                long qid = -1;
                long aid = -1;
                int likeStatus = -1;
                if (args != null) {
                    qid = args.getLong("key_qid", -1);
                    aid = args.getLong("key_aid", -1);
                    likeStatus = args.getInt("key_like_status", -1);
                }
                updateAnswerLikeStatus(qid, aid, likeStatus);
            }
        });
        registerMessageReceiver("/idea/comment/add", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                // The waiting dialog is hidden whatever the status. On success, an unknown aid
                // gives -1 + 1 = 0, but setCommentNum finds no row for it, so nothing changes.
                hideBTWaittingDialog();
                Bundle bundle = msg.getData();
                long qid = bundle.getLong("key_qid", -1);
                long aid = bundle.getLong("key_aid", -1);
                if (isMessageOK(msg)) {
                    setCommentNum(aid, getCommentNum(aid) + 1);
                }
            }
        });
        // A reply adds one to its answer's comment count, but only on success and only for a
        // positive aid.
        registerMessageReceiver("/idea/reply/add", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle bundle = msg.getData();
                long aid = bundle.getLong("key_aid", 0);
                if (isMessageOK(msg)) {
                    if (aid > 0) {
                        setCommentNum(aid, getCommentNum(aid) + 1);
                    }
                }
            }
        });
        // Deleting a comment also removes its replies, so both are subtracted and the result is
        // floored at 0. Example: count 5 with reply_num 2 gives 5 - 1 - 2 = 2.
        registerMessageReceiver("/idea/comment/delete", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle bundle = msg.getData();
                long aid = bundle.getLong("key_aid", 0);
                int reply_num = bundle.getInt("reply_num", 0);
                if (isMessageOK(msg)) {
                    if (aid > 0) {
                        int commentNum = getCommentNum(aid) - 1 - reply_num;
                        commentNum = commentNum >= 0 ? commentNum : 0;
                        setCommentNum(aid, commentNum);
                    }
                }
            }
        });
        // Same counting as the comment-delete handler above: subtract one plus reply_num, floored
        // at 0.
        registerMessageReceiver("/idea/opt/comment/delete", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle bundle = msg.getData();
                long aid = bundle.getLong("key_aid", 0);
                int reply_num = bundle.getInt("reply_num", 0);
                if (isMessageOK(msg)) {
                    if (aid > 0) {
                        int commentNum = getCommentNum(aid) - 1 - reply_num;
                        commentNum = commentNum >= 0 ? commentNum : 0;
                        setCommentNum(aid, commentNum);
                    }
                }
            }
        });
        // Subtracts one from the answer's comment count for any message with a positive aid,
        // whatever its status, and applies no floor.
        registerMessageReceiver("/idea/reply/delete", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle bundle = msg.getData();
                long aid = bundle.getLong("key_aid", 0);
                if (aid > 0) {
                    setCommentNum(aid, getCommentNum(aid) - 1);
                }
            }
        });
        // Same decrement as the reply-delete handler above, applied for any positive aid.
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
        // On success, only the answer is cleared from the matching question row. The row itself
        // stays in the list.
        registerMessageReceiver("/idea/answer/delete", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle bundle = msg.getData();
                if (bundle != null) {
                    long aid = bundle.getLong("key_aid", 0);
                    long qid = bundle.getLong("key_qid", 0);
                    if (isMessageOK(msg)) {
                        removeAnswerItem(qid, aid);
                    }
                }
            }
        });
    }

    /**
     * Only type 1 rows are cast and checked. The first row matching both qid and aid loses its
     * answer, and only that row is redrawn. The notify call is made on the current thread, with no
     * hop to the main thread.
     */
    private void removeAnswerItem(long qid, long aid) {
        boolean hasItemRemoved = false;
        int index = -1;
        if (ArrayUtils.isNotEmpty(items)) {
            for (int i = 0; i < items.size(); i++) {
                BaseItem item = items.get(i);
                if (item == null || item.itemType != 1) {
                    continue;
                }
                IdeaQuestionItem questionItem = ((IdeaQuestionItem) item);
                if (questionItem.qid == qid && questionItem.aid == aid) {
                    index = i;
                    questionItem.removeAnswer();
                    hasItemRemoved = true;
                    break;
                }
            }
        }
        if (hasItemRemoved && adapter != null && ArrayUtils.inRange(items,index)) {
            adapter.notifyItemChanged(index);
        }
    }

    private void handleListResponse(Message msg) {
        Bundle bundle = msg.getData();
        // This local value shadows the field. A value of 0 means the reply carries no request id,
        // so it is ignored.
        int requestId = bundle.getInt("requestId", 0);
        if (requestId == 0) {
            return;
        }
        // Replies for any other id are dropped. Clearing the field first makes new refresh or
        // load-more requests possible again, even if the reply failed.
        if (requestId == HotIdeaFragment.this.requestId) {
            HotIdeaFragment.this.requestId = 0;
            hasMore = false;
            // View changes must run on the main thread, so they are posted to the main handler
            // when the message arrives on another thread.
            if (DWUtils.isMainThread()) {
                setProgressVisible(false);
                removeLoadMoreItem();
                if (refreshView != null) {
                    refreshView.finishRefresh();
                }
            } else {
                LifeApplication.mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        setProgressVisible(false);
                        removeLoadMoreItem();
                        if (refreshView != null) {
                            refreshView.finishRefresh();
                        }
                    }
                });
            }
            if (isMessageOK(msg)) {
                int waitIndex = 0;
                IdeaItemListRes res = (IdeaItemListRes) msg.obj;
                if (res != null) {
                    if (userCacheHelper != null) {
                        userCacheHelper.addUserCache(res.getUsers());
                    }
                    String hint = res.getDefaultSearchKey();
                    if (!TextUtils.isEmpty(hint)) {
                        searchView.setHint(hint);
                    }
                    // The second argument passed to V is the fallback: startIndex and listId keep
                    // their current values and startId drops to -1 when the reply leaves them
                    // empty.
                    startIndex = V.ti(res.getStartIndex(), startIndex);
                    startId = V.tl(res.getStartId(), -1L);
                    hasMore = V.tb(res.getLoadMore());
                    listId = V.tl(res.getListId(), listId);
                    waitIndex = V.ti(res.getWaitAnswerQuestionsIndex());
                    // Stored in IDeaMgr so the failure branch can rebuild from cache with the same
                    // insertion point.
                    IDeaMgr.getInstance().setWaitForYourAnswerIndex(waitIndex);
                }
                // A refresh rebuilds from the manager's hot list and waiting questions. Load-more
                // appends only the page the manager keeps for this request.
                if (refreshing) {
                    bindHotItems(IDeaMgr.getInstance().getHotIdeas(puid), IDeaMgr.getInstance().getHotWaitingQuestions(), waitIndex);
                } else {
                    appendItems(IDeaMgr.getInstance().getHotIdeasRequestCache());
                }
            } else {
                // On a failed refresh, cached hot questions are shown if there are any. If the
                // list is still empty, the empty view is shown in its error form. A failed
                // load-more only removes the load-more row.
                ConfigCommonUtils.showError(getContext(), getErrorInfo(msg));
                if (refreshing) {
                    List<Question> cacheList = IDeaMgr.getInstance().getHotIdeas(puid);
                    List<Question> waitCacheList = IDeaMgr.getInstance().getHotWaitingQuestions();
                    if (ArrayUtils.isNotEmpty(cacheList)) {
                        bindHotItems(cacheList, waitCacheList, IDeaMgr.getInstance().getWaitForYourAnswerIndex());
                    }
                    if (items != null && items.isEmpty()) {
                        LifeApplication.mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                updateEmptyState(true, true);
                            }
                        });
                    }
                } else {
                    removeLoadMoreItem();
                }
            }
            // Cleared only after a matched reply, so a stale reply cannot end a refresh that is
            // still pending.
            refreshing = false;
        }
    }

    /**
     * Updates the first question row whose qid and answer id both match and that has an answer.
     * Its position comes from indexOf, and the redraw runs on the main thread.
     */
    private void updateAnswerLikeStatus(long qid, long answerId, int likeStatus) {
        if (items != null) {
            for (BaseItem item : items) {
                if (item instanceof IdeaQuestionItem) {
                    IdeaQuestionItem questionItem = (IdeaQuestionItem) item;
                    if (questionItem.aid == answerId && questionItem.qid == qid) {
                        if (questionItem.answerItem != null) {
                            questionItem.answerItem.updateAnswerLikeStatus(likeStatus);
                            final int position = items.indexOf(item);
                            if (adapter != null) {
                                if (DWUtils.isMainThread()) {
                                    adapter.notifyItemChanged(position);
                                } else {
                                    LifeApplication.mHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (adapter != null) {
                                                adapter.notifyItemChanged(position);
                                            }
                                        }
                                    });
                                }
                            }
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Matches on the answer id alone. Returns -1 when no question row with an answer has that id,
     * which callers then pass to setCommentNum for the same unknown id.
     */
    private int getCommentNum(long answerId) {
        if (items != null) {
            for (BaseItem item : items) {
                if (item instanceof IdeaQuestionItem) {
                    IdeaQuestionItem questionItem = (IdeaQuestionItem) item;
                    if (questionItem.aid == answerId) {
                        if (questionItem.answerItem != null) {
                            return questionItem.answerItem.commentNum;
                        }
                    }
                }
            }
        }
        return -1;
    }

    /**
     * Writes the count into the first question row with this answer id that has an answer, then
     * redraws that row on the main thread. An unknown id changes nothing.
     */
    private void setCommentNum(long answerId, int commentNum) {
        if (items != null) {
            for (BaseItem item : items) {
                if (item instanceof IdeaQuestionItem) {
                    IdeaQuestionItem questionItem = (IdeaQuestionItem) item;
                    if (questionItem.aid == answerId) {
                        if (questionItem.answerItem != null) {
                            questionItem.answerItem.commentNum = commentNum;
                            final int position = items.indexOf(item);
                            if (adapter != null) {
                                if (DWUtils.isMainThread()) {
                                    adapter.notifyItemChanged(position);
                                } else {
                                    LifeApplication.mHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (adapter != null) {
                                                adapter.notifyItemChanged(position);
                                            }
                                        }
                                    });
                                }
                            }
                            break;
                        }
                    }
                }
            }
        }
    }

	/**
	 * Rebuilds the list: each question comes after a divider, and the waiting block is placed
	 * before the question at waitIndex. Example: 3 questions with waitIndex 1 give Q0 D W D Q1 D
	 * Q2 plus a tail row, after the leading divider is dropped. Null questions add nothing but
	 * still count toward waitIndex.
	 */
	private void bindHotItems(List<Question> questions, List<Question> waitQuestions, int waitIndex) {
		if (items == null) {
			items = new ArrayList<>(20);
		} else {
			items.clear();
		}
		// The list is handed back to the adapter in case it was just created above.
		if (adapter != null)
			adapter.setItems(items);
		// With no questions, nothing is added, not even the waiting block or a tail row, so the
		// empty view shows.
		if (questions != null && !questions.isEmpty()) {
			for (int i = 0; i < questions.size(); i++) {
				if (i == waitIndex && waitQuestions != null && !waitQuestions.isEmpty()) {
					WaitAnswerIdeaItem waitAnswerIdeaItem = new WaitAnswerIdeaItem(2, waitQuestions);
					items.add(new BaseItem(4));
					items.add(waitAnswerIdeaItem);
				}
				Question itemData = questions.get(i);
				if (null != itemData) {
					IdeaQuestionItem item = new IdeaQuestionItem(1, itemData, userCacheHelper);
					item.needAskButton = false;
					items.add(new BaseItem(4));
					items.add(item);
				}
			}
			// drop the leading divider
			if (items.size() > 1 && items.get(0) != null && items.get(0).itemType == 4) {
				items.remove(0);
			}
			// If waitIndex is at or past the end (say 5 with 3 questions), the loop never reached
			// it, so the block is appended after the last question.
			if (questions.size() <= waitIndex && waitQuestions != null && !waitQuestions.isEmpty()) {
				WaitAnswerIdeaItem waitAnswerIdeaItem = new WaitAnswerIdeaItem(2, waitQuestions);
				items.add(new BaseItem(4));
				items.add(waitAnswerIdeaItem);
			}
			if (hasMore) {
				items.add(new BaseItem(3));
			} else {
				items.add(new BaseItem(4));
			}
		}
		if (DWUtils.isMainThread()) {
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
			// Shows or hides the empty view based on the new size, never in its error form.
			updateEmptyState(items.isEmpty(), false);
		} else {
			LifeApplication.mHandler.post(new Runnable() {
				@Override
				public void run() {
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
					updateEmptyState(items.isEmpty(), false);
				}
			});
		}
	}

    /**
     * Adds rows after the current ones with no clearing and no waiting block, each question again
     * preceded by a divider. A null page adds neither rows nor a tail row.
     */
    private void appendItems(List<Question> questions) {
        if (items == null) {
            items = new ArrayList<>(20);
        }
        if (adapter != null)
            adapter.setItems(items);
        if (questions != null) {
            for (Question itemData : questions) {
                if (null != itemData) {
                    IdeaQuestionItem item = new IdeaQuestionItem(1, itemData, userCacheHelper);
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
        if (DWUtils.isMainThread()) {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        } else {
            LifeApplication.mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            });
        }
    }

    private void updateEmptyState(boolean show, boolean hasError) {
        // Showing the empty view also hides the progress view, so the two never show together.
        if (show) {
            IdeaViewUtils.setEmptyViewVisible(emptyView, getContext(), true, hasError);
            IdeaViewUtils.setViewGone(progressView);
        } else {
            IdeaViewUtils.setViewGone(emptyView);
        }
    }

    private void setProgressVisible(boolean show) {
        // Showing progress hides the empty view, and hiding it leaves the empty view unchanged.
        if (show) {
            IdeaViewUtils.setViewVisible(progressView);
            IdeaViewUtils.setViewGone(emptyView);
        } else {
            IdeaViewUtils.setViewGone(progressView);
        }
    }

    // removes the load-more progress item from the end of the list
    private void removeLoadMoreItem() {
        // Scans from the end and removes only the first load-more row it finds. The notify call
        // uses the last index from before the removal, which is that row's position when it is the
        // tail, where bind and append put it.
        if (items == null || items.isEmpty()) {
            return;
        }
        final int size = items.size();
        int index = size - 1;
        for (int i = index; i >= 0; i--) {
            BaseItem item = items.get(i);
            if (item.itemType == 3) {
                items.remove(item);
                if (DWUtils.isMainThread()) {
                    if (adapter != null) {
                        adapter.notifyItemRemoved(index);
                    }
                } else {
                    LifeApplication.mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (adapter != null) {
                                adapter.notifyItemRemoved(size - 1);
                            }
                        }
                    });
                }
                break;
            }
        }
    }
    /**
     * Hot mode sends clicks to the community log, and other modes send them to the parenting log.
     */
    private void logClick(String action, String preLogInfo, HashMap<String, String> logKVMap) {
        if (isFromHot){
            AliAnalytics.logCommunityV3(getPageNameWithId(), action, preLogInfo, logKVMap);
        } else {
            AliAnalytics.logParentingV3(getPageNameWithId(), action, preLogInfo, logKVMap);
        }
    }
}
