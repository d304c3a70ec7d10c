/*
 * Shows one category of a tag topic's detail page as a paged list of question entries with their
 * answers, inside a PostTagHostActivity. onRefresh and onBTMore each ask CommunityMgr for a page,
 * using the cursor (startId, startIdx, listId) kept from the last reply, and store the returned
 * request id. The receiver for the category list accepts only the reply that matches that id, cid
 * and position, then rebuilds the list through bindFirstPage or extends it through appendPage.
 * Other receivers patch like status, comment counts and removed answers in the items already
 * shown. At most one request is pending at a time, because both loaders do nothing while requestId
 * is non-zero.
 */
package com.dw.btime.community.controller.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.base.life.LifeApplication;
import com.dw.btime.base_library.utils.DWUtils;
import com.dw.btime.base_library.utils.DWViewUtils;
import com.dw.btime.base_library.utils.GsonUtil;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.base_library.view.recyclerview.OnItemClickListener;
import com.dw.btime.base_library.view.recyclerview.OnLoadMoreListener;
import com.dw.btime.base_library.view.recyclerview.RecyclerListView;
import com.dw.btime.community.R;
import com.dw.btime.community.adapter.CommunityHotIdeaAdapter;
import com.dw.btime.community.controller.PostTagHostActivity;
import com.dw.btime.community.item.CommunityIdeaQuestionItem;
import com.dw.btime.community.mgr.CommunityMgr;
import com.dw.btime.community.mgr.CommunityUserCacheHelper;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.config.life.BaseFragment;
import com.dw.btime.config.utils.ConfigCommonUtils;
import com.dw.btime.dto.commons.cell.MItemData;
import com.dw.btime.dto.community.ItemDataList;
import com.dw.btime.dto.community.PostTagCategory;
import com.dw.btime.dto.community.PostTagDetailCategoryRes;
import com.dw.btime.dto.community.idea.CommunityQuestion;
import com.dw.core.utils.ArrayUtils;
import com.dw.core.utils.BTMessageLooper;
import com.dw.core.utils.V;
import com.dw.router.QbbRouter;
import com.dw.router.obj.RouteUrl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TagTopicIdeaFragment extends BaseFragment implements OnItemClickListener, OnLoadMoreListener, IPostTagFragment {

    private RecyclerListView listView;
    private View emptyView;
    private View loadingView;
    /**
     * Backing list shared with the adapter: question rows (type 1), type-4 items that
     * bindFirstPage puts between questions and appendPage puts before each appended question, and
     * a trailing type-3 item kept while another page can be requested.
     */
    private List<BaseItem> items;
    private CommunityHotIdeaAdapter adapter;

    private long tagId;

    /**
     * Id of the pending CommunityMgr request, or 0 when none is pending; the list receiver resets
     * it to 0 once its reply arrives, which lets onRefresh and onBTMore run again.
     */
    private int requestId = 0;

    /**
     * True while the pending request is a first-page refresh and false for a next-page request; it
     * decides whether the reply replaces items or extends them.
     */
    private boolean isRefreshing;
    /**
     * Category id from the arguments; it stays -1 until they are read, and isCurrentRequest
     * compares it with each reply.
     */
    private long cid = -1L;
    /**
     * Paging cursor sent with the next request; onRefresh resets all three values to 0, and each
     * usable reply overwrites them, using -1 for a missing value.
     */
    private long startId = -1L;
    private int startIdx = -1;
    private long listId = -1;
    /**
     * Index of this category in the host's detail page; a reply is accepted only when this is 0 or
     * more.
     */
    private int position;

    /**
     * Collects the user info from each reply so that question items built afterwards can look
     * users up; it is created lazily and kept across view reuse.
     */
    private CommunityUserCacheHelper userCacheHelper;

    /**
     * Set by onCreateView when the stored rootView is returned again; the view lookup and adapter
     * setup are then skipped, so the existing list and adapter stay in place.
     */
    private boolean rootReused = false;

    /**
     * @param tagTopicId 主题ID
     * @param cid        分类ID
     * @param position   分类在详情页的位置
     * @return TagTopicIdeaFragment
     */
    public static TagTopicIdeaFragment newInstance(long tagTopicId, long cid, int position) {
        // The keys tid, cid and position are read back in onActivityCreated, where a missing key
        // yields -1.
        Bundle bundle = new Bundle();
        bundle.putLong("tid", tagTopicId);
        bundle.putLong("cid", cid);
        bundle.putInt("position", position);
        TagTopicIdeaFragment fragment = new TagTopicIdeaFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView is held by BaseFragment; a non-null value means this instance has already
        // inflated its layout once.
        if(rootView == null){
            rootReused = false;
            return inflater.inflate(R.layout.fragment_topic_tag_detail, container, false);
        }else{
            rootReused = true;
            return rootView;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (!rootReused) {
            listView = (RecyclerListView) findViewById(R.id.list_view);
            emptyView = findViewById(R.id.view_empty);
            loadingView = findViewById(R.id.view_loading);

            listView.setLayoutManager(new LinearLayoutManager(getContext()));
            // Scrolling to the end calls onBTMore, and row taps go to onItemClick.
            listView.setLoadMoreListener(this);
            listView.setItemClickListener(this);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (userCacheHelper == null) {
            userCacheHelper = new CommunityUserCacheHelper();
        }

        if (!rootReused) {
            // Arguments are read before the adapter is built, so buildTagParams already sees the
            // real tagId and cid.
            if (getArguments() != null) {
                tagId = getArguments().getLong("tid", -1);
                cid = getArguments().getLong("cid", -1L);
                position = getArguments().getInt("position", -1);
            }

            // The adapter's title and answer callbacks both open the same screen as a row tap,
            // while the more callback does nothing.
            adapter = new CommunityHotIdeaAdapter(getPageNameWithId(), listView, buildTagParams(), 1) {
                @Override
                public void onTitleClick(int position) {
                    TagTopicIdeaFragment.this.onItemClick(null, position);
                }

                @Override
                public void onMoreClick() {

                }

                @Override
                public void onAnswerClick(int position, int aid) {
                    TagTopicIdeaFragment.this.onItemClick(null, position);
                }
            };

            // The adapter holds this same list instance, so later changes to items only need a
            // notify call.
            items = new ArrayList<>();

            adapter.setItems(items);
            listView.setAdapter(adapter);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the pending page request, if there is one, when the fragment is destroyed.
        if (requestId != 0) {
            CommunityMgr.getInstance().cancelRequest(requestId);
        }
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        // Handles replies to requestPostTagCategoryData; the id, cid and position are checked
        // first, so only the reply to this fragment's pending request is used.
        registerMessageReceiver("/community/post/tag/category/item/list/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle argument = msg.getData();
                int requestId = argument.getInt("requestId", 0);
                long cid = argument.getLong("cid");
                int position = argument.getInt("position", -1);
                if (isCurrentRequest(requestId, cid, position)) {
                    // Cleared before any parsing, so onRefresh or onBTMore may start again even
                    // when the reply is an error.
                    TagTopicIdeaFragment.this.requestId = 0;
                    if (isRefreshing) {
                        stopRefreshAnimationOnHost();
                    }
                    PostTagDetailCategoryRes ret;
                    // A successful first-page reply is used only when its first category has type
                    // 2 and a non-empty item list; every other shape falls through to
                    // bindFirstPage(null).
                    if (isMessageOK(msg)) {
                        ret = (PostTagDetailCategoryRes)msg.obj;
                        if (isRefreshing) {
                            if (ret != null) {
                                DWViewUtils.setViewGone(loadingView);
                                List<PostTagCategory> tagCategories = ret.getList();
                                if (ArrayUtils.isNotEmpty(tagCategories)) {
                                    PostTagCategory tagCategory = tagCategories.get(0);
                                    if (tagCategory != null) {
                                        if (V.ti(tagCategory.getType()) == 2) {
                                            ItemDataList data = tagCategory.getItemDataList();
                                            if (data != null) {
                                                if (ArrayUtils.isNotEmpty(data.getList())) {
                                                    if (userCacheHelper != null) {
                                                        userCacheHelper.addUserCache(data.getUserInfos());
                                                    }
                                                    // The early return skips the empty-result call
                                                    // below.
                                                    bindFirstPage(data);
                                                    return;
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                            // Reached when the first-page reply has no category, a category whose
                            // type is not 2, or an empty list. The items already in the list are
                            // cleared and the empty view is shown.
                            bindFirstPage(null);
                        } else {
                            // Next-page reply: the same shape checks as above, but the result
                            // extends items through appendPage.
                            ItemDataList data;
                            if (ret != null) {
                                List<PostTagCategory> tagCategories = ret.getList();
                                if (ArrayUtils.isNotEmpty(tagCategories)) {
                                    PostTagCategory tagCategory = tagCategories.get(0);
                                    if (tagCategory != null) {
                                        if (V.ti(tagCategory.getType()) == 2) {
                                            data = tagCategory.getItemDataList();
                                            if (data != null) {
                                                if (ArrayUtils.isNotEmpty(data.getList())) {
                                                    if (userCacheHelper != null) {
                                                        userCacheHelper.addUserCache(data.getUserInfos());
                                                    }
                                                    appendPage(data);
                                                    return;
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                            // An unusable next-page reply still removes the trailing type-3 item
                            // and does not add it back.
                            appendPage(null);
                        }
                    } else {
                        // A failed next-page request only clears requestId, so a later onBTMore
                        // can retry; a failed refresh hides the loading view, shows the empty view
                        // and the error text taken from the message.
                        if (isRefreshing) {
                            DWViewUtils.setViewGone(loadingView);
                            // error
                            DWViewUtils.setEmptyViewVisible(emptyView, getContext(), true, true);
                            ConfigCommonUtils.showError(getContext(), BaseFragment.getErrorInfo(msg));
                        }
                    }
                }
            }
        });

        registerMessageReceiver("local_like_update", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message message) {
                Bundle bundle = message.getData();
                // Values missing from the bundle are passed on as -1.
                long qid = -1;
                long aid = -1;
                int status = -1;
                if (bundle != null) {
                    qid = bundle.getLong("key_qid", -1);
                    aid = bundle.getLong("key_aid", -1);
                    status = bundle.getInt("key_like_status", -1);
                }
                updateAnswerLikeStatus(qid, aid, status);
            }
        });


        registerMessageReceiver("IDEA_COMMENT_ADD", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                // The waiting dialog is hidden on success and failure alike; only a success adds
                // one to the stored comment count.
                hideBTWaittingDialog();
                Bundle bundle = msg.getData();
                long qid = bundle.getLong("key_qid", -1);
                long aid = bundle.getLong("key_aid", -1);
                if (isMessageOK(msg)) {
                    // getCommentNum returns -1 when no loaded item has this aid; setCommentNum
                    // then finds no item either, so nothing changes.
                    int commentNum = getCommentNum(aid);
                    setCommentNum(aid, commentNum + 1);
                }
            }
        });

        registerMessageReceiver("IDEA_REPLY_ADD", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle bundle = msg.getData();
                long aid = bundle.getLong("key_aid", 0);
                // Replies count toward the same comment number as comments; an aid of 0 or less
                // means the id is missing.
                if(isMessageOK(msg) && aid > 0) {
                    int commentNum = getCommentNum(aid);
                    setCommentNum(aid, commentNum + 1);
                }
            }
        });

        registerMessageReceiver("IDEA_COMMENT_DELETE", new BTMessageLooper.OnMessageListener() {

            @Override
            public void onMessage(Message msg) {
                Bundle b= msg.getData();
                long aid = b.getLong("key_aid",0);
                int num = b.getInt("reply_num",0);
                if(isMessageOK(msg) && aid > 0){
                    // Deleting a comment also removes its replies, so 1 plus reply_num is
                    // subtracted and the result is floored at 0; for example, 5 comments with 2
                    // replies on the deleted one gives 5 - 1 - 2 = 2.
                    int count = getCommentNum(aid)- 1 - num;
                    count = count>=0 ? count: 0;
                    setCommentNum(aid, count);
                }
            }
        });

        registerMessageReceiver("IDEA_OPT_COMMENT_DELETE", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle b= msg.getData();
                long aid = b.getLong("key_aid",0);
                int num = b.getInt("reply_num",0);
                if(isMessageOK(msg) && aid > 0){
                    // Same count adjustment as the IDEA_COMMENT_DELETE receiver.
                    int count = getCommentNum(aid)- 1 - num;
                    count = count>=0 ? count: 0;
                    setCommentNum(aid, count);
                }
            }
        });

        registerMessageReceiver("IDEA_REPLY_DELETE", new BTMessageLooper.OnMessageListener() {

            @Override
            public void onMessage(Message msg) {
                long aid = msg.getData().getLong("key_aid",0);
                if(aid > 0) {
                    // Runs whatever the message's status is, and subtracts one for the single
                    // deleted reply.
                    setCommentNum(aid, getCommentNum(aid) - 1);
                }
            }
        });

        registerMessageReceiver("IDEA_OPT_REPLY_DELETE", new BTMessageLooper.OnMessageListener() {

            @Override
            public void onMessage(Message msg) {
                long aid = msg.getData().getLong("key_aid",0);
                if(aid > 0) {
                    // Same handling as the IDEA_REPLY_DELETE receiver.
                    setCommentNum(aid, getCommentNum(aid) - 1);
                }
            }
        });

        registerMessageReceiver("IDEA_ANSWER_DELETE", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message message) {
                Bundle bundle = message.getData();
                if (bundle != null) {
                    long aid = bundle.getLong("key_aid", 0);
                    long qid = bundle.getLong("key_qid", 0);
                    if (isMessageOK(message)) {
                        // The question row stays in the list; only its answer is dropped, through
                        // removeAnswer.
                        removeAnswer(qid, aid);
                    }
                }
            }
        });
    }

    /**
     * The host owns the refresh animation, so the fragment asks it to stop once a refresh reply
     * arrives.
     */
    private void stopRefreshAnimationOnHost() {
        PostTagHostActivity hostActivity = getHostActivity();
        if (hostActivity != null) {
            hostActivity.stopRefreshAnimation();
        }
    }

    /**
     * A reply counts only if a request is pending (id non-zero), its id matches, and it was made
     * for this cid and position; a fragment whose position is negative never accepts a reply.
     */
    private boolean isCurrentRequest(int requestId, long cid, int position) {
        return (requestId == this.requestId) && (this.requestId != 0) && (cid == this.cid) && (this.position == position) && (this.position >= 0);
    }

    @Override
    public long getCid() {
        return cid;
    }

    @Override
    public String getPageNameWithId() {
        // Uses the host's page name so the adapter and logs share its id; outside that host it
        // falls back to BaseFragment's name.
        PostTagHostActivity hostActivity = getHostActivity();
        if (hostActivity != null) {
            return hostActivity.getPageNameWithId();
        }
        return super.getPageNameWithId();
    }

    private PostTagHostActivity getHostActivity() {
        Context context = getContext();
        // Returns null when there is no context or when the fragment sits in some other activity.
        if (context instanceof PostTagHostActivity) {
            return (PostTagHostActivity)context;
        }
        return null;
    }

    /**
     * Finds the first type-1 item whose qid and aid both match, lets it drop its answer and
     * redraws that row; when no item matches, nothing is redrawn.
     */
    private void removeAnswer(long qid, long aid) {
        boolean found = false;
        int index = -1;
        if (items != null && !items.isEmpty()) {
            for (int i = 0; i < items.size(); i++) {
                BaseItem item = items.get(i);
                if (item != null && item.itemType == 1) {
                    CommunityIdeaQuestionItem idea = (CommunityIdeaQuestionItem) item;
                    if (idea.qid == qid && idea.aid == aid) {
                        index = i;
                        idea.removeAnswer();
                        found = true;
                        break;
                    }
                }
            }
        }

        if (found && adapter != null) {
            if (items != null && index < items.size()) {
                adapter.notifyItemChanged(index);
            }
        }
    }

    @Override
    public void onUpMore() {

    }

    @Override
    public void onBTMore() {
        // Ignored while any request is pending, a refresh included, so two page requests never
        // overlap.
        if (requestId == 0) {
            isRefreshing = false;
            // Sends the cursor stored from the previous reply; before any reply it still holds the
            // -1 field defaults.
            requestId = CommunityMgr.getInstance().requestPostTagCategoryData(tagId, cid, position, startId, startIdx, listId);
        }
    }

    /**
     * Only the first item that matches both ids and has an answer is updated, after which the loop
     * returns.
     */
    private void updateAnswerLikeStatus(long qid, long aid, int status) {
        if (items != null) {
            for (BaseItem baseItem : items) {
                if (baseItem instanceof CommunityIdeaQuestionItem) {
                    CommunityIdeaQuestionItem idea = (CommunityIdeaQuestionItem) baseItem;
                    if (idea.aid == aid && idea.qid == qid) {
                        if (idea.answerItem != null) {
                            idea.answerItem.updateAnswerLikeStatus(status);
                            final int index = items.indexOf(baseItem);
                            if (adapter != null) {
                                // The receiver may run off the main thread, and adapter
                                // notifications must happen on it, so in that case the call is
                                // posted to the application handler.
                                if (DWUtils.isMainThread()) {
                                    adapter.notifyItemChanged(index);
                                } else {
                                    LifeApplication.mHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            adapter.notifyItemChanged(index);
                                        }
                                    });
                                }
                            }
                            return;
                        }
                    }
                }
            }
        }
    }
    /**
     * Matches by answer id alone and returns the first match's count, or -1 when no loaded item
     * has that answer.
     */
    private int getCommentNum(long aid){
        if (items != null) {
            for (BaseItem baseItem : items) {
                if (baseItem instanceof CommunityIdeaQuestionItem) {
                    CommunityIdeaQuestionItem idea = (CommunityIdeaQuestionItem) baseItem;
                    if(idea.aid== aid ){
                        if (idea.answerItem != null) {
                            return idea.answerItem.commentNum;
                        }
                    }
                }
            }
        }
        return -1;
    }

    /**
     * Writes the count to the first item with this answer id and redraws it, with the same
     * main-thread rule as updateAnswerLikeStatus.
     */
    private void setCommentNum(long aid, int commentNum){
        if (items != null) {
            for (BaseItem baseItem : items) {
                if (baseItem instanceof CommunityIdeaQuestionItem) {
                    CommunityIdeaQuestionItem idea = (CommunityIdeaQuestionItem) baseItem;
                    if(idea.aid== aid ){
                        if (idea.answerItem != null) {
                            idea.answerItem.commentNum = commentNum;
                            final int index = items.indexOf(baseItem);
                            if (adapter != null) {
                                if (DWUtils.isMainThread()) {
                                    adapter.notifyItemChanged(index);
                                } else {
                                    LifeApplication.mHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            adapter.notifyItemChanged(index);
                                        }
                                    });
                                }
                            }
                            return;
                        }
                    }
                }
            }
        }
    }

    /**
     * Rebuilds items from a first page: each type-8 entry with non-empty data is parsed as
     * CommunityQuestion JSON and wrapped in a type-1 item, while other entries and ones that fail
     * to parse are skipped; null data just clears the list and shows the empty view.
     */
    private void bindFirstPage(ItemDataList data) {
        if (items != null) {
            items.clear();
        }
        List<MItemData> list = null;
        if (data != null) {
            // Cursor for the next request; null fields become -1.
            startId = V.tl(data.getStartId(), -1L);
            startIdx = V.ti(data.getStartIdx(), -1);
            listId = V.tl(data.getListId(), -1L);
            list = data.getList();
            if (ArrayUtils.isNotEmpty(list)) {
                for (int i = 0; i< list.size(); i++) {
                    MItemData itemData = list.get(i);
                    if (itemData != null) {
                        if (!TextUtils.isEmpty(itemData.getData()) && V.ti(itemData.getType()) == 8) {
                            // Question info

                            CommunityQuestion idea = GsonUtil.convertJsonToObj(itemData.getData(), CommunityQuestion.class);
                            if (idea != null) {
                                CommunityIdeaQuestionItem item = new CommunityIdeaQuestionItem(1, idea, userCacheHelper);
                                item.needAskButton = false;
                                // No type-4 item goes before the first question.
                                if (!items.isEmpty()) {
                                    items.add(new BaseItem(4));
                                }
                                items.add(item);
                            }
                        }
                    }
                }
            }
        }

        // A trailing type-3 item is added when the reply gave at least one non-negative cursor
        // value, a non-empty list and at least one usable question; for example, startId 120 with
        // the other two values missing (-1) adds it, while all three at -1 do not.
        if ((startId >= 0 || startIdx >= 0 || listId >= 0) &&
                ArrayUtils.isNotEmpty(list)) {
            if (items != null && !items.isEmpty()) {
                items.add(new BaseItem(3));
            }
        }

        DWViewUtils.setViewGone(loadingView);
        // The empty view follows the rebuilt list, so a reply whose entries were all skipped still
        // shows it.
        DWViewUtils.setEmptyViewVisible(emptyView, getContext(), ArrayUtils.isEmpty(items), false);
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Extends items with the next page: the trailing type-3 item is removed first, then a type-4
     * item and a type-1 item are added for each usable type-8 entry, and the type-3 item comes
     * back only under the same cursor rule as in bindFirstPage; with null data it is just removed.
     */
    private void appendPage(ItemDataList data) {
        if (ArrayUtils.isNotEmpty(items)) {
            // Searches from the end because the type-3 item is kept last.
            for (int i = items.size() - 1; i >= 0; i--) {
                BaseItem pre = items.get(i);
                if (pre.itemType == 3) {
                    items.remove(i);
                    break;
                }
            }
        }
        if (data != null) {
            startId = V.tl(data.getStartId(), -1L);
            startIdx = V.ti(data.getStartIdx(), -1);
            listId = V.tl(data.getListId(), -1L);
            List<MItemData> list = data.getList();
            if (list != null && !list.isEmpty()) {
                for (int i = 0; i< list.size(); i++) {
                    MItemData itemData = list.get(i);
                    if (itemData != null) {
                        if (!TextUtils.isEmpty(itemData.getData()) && V.ti(itemData.getType()) == 8) {
                            // Question info
                            CommunityQuestion idea = GsonUtil.convertJsonToObj(itemData.getData(), CommunityQuestion.class);
                            if (idea != null) {
                                CommunityIdeaQuestionItem item = new CommunityIdeaQuestionItem(1, idea, userCacheHelper);
                                item.needAskButton = false; // 不显示
                                items.add(new BaseItem(4));
                                items.add(item);
                            }
                        }
                    }
                }
            }

            if ((startId >= 0 || startIdx >= 0 || listId >= 0) &&
                    ArrayUtils.isNotEmpty(list)) {
                if (ArrayUtils.isNotEmpty(items)) {
                    items.add(new BaseItem(3));
                }
            }
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onItemClick(BaseRecyclerHolder holder, int position) {
        // Only type-1 rows open a page; positions from the adapter callbacks pass through the same
        // bounds check.
        if (items != null && position >= 0 && position < items.size() && items.get(position).itemType == 1) {
            CommunityIdeaQuestionItem item = (CommunityIdeaQuestionItem) items.get(position);
            if (getContext() != null) {
                try {
                    // Opens the answer screen for this question and answer; a routing exception is
                    // caught and only printed.
                    RouteUrl url = new RouteUrl.Builder("qbb6url://parent/idea/question/answer/top")
                            .withInt("router", 3)
                            .withLong("key_qid", item.qid)
                            .withLong("key_aid", item.aid)
                            .withBoolean("key_show_local", false)
                            .withBoolean("key_is_need_answer_top", true)
                            .build();
                    QbbRouter.with(getContext()).build(url).go();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The click is logged with the item's track info and the tagId and Cid map, even
                // when routing threw.
                AliAnalytics.logCommunityV3("Community_Tag_Detail", "Click",
                        item.logTrackInfoV2, buildTagParams());
            }
        }
    }


    @Override
    public boolean isContentEmpty() {
        // True before any page is bound and after a refresh that produced no usable question.
        return items == null || items.isEmpty();
    }

    @Override
    public boolean onRefresh() {
        // Returns false and starts nothing while any request is pending; otherwise it resets the
        // cursor to 0 for the first page, sends the request and returns true.
        if (requestId == 0) {
            isRefreshing = true;
            startId = 0;
            startIdx = 0;
            listId = 0;
            if (userCacheHelper == null) {
                userCacheHelper = new CommunityUserCacheHelper();
            }
            requestId = CommunityMgr.getInstance().requestPostTagCategoryData(tagId, cid, position, startId, startIdx, listId);
            return true;
        }
        return false;
    }

    @Override
    public void showLoadingView() {
        DWViewUtils.setViewVisible(loadingView);
    }

    @Override
    public void onVisible() {

    }

    @Override
    public String getPageName() {
        return "Community_Tag_Detail";
    }

    @Override
    public boolean needMonitorBack() {
        return false;
    }

    /**
     * Built fresh on each call; the adapter receives its map once at creation, so it keeps the
     * tagId and cid of that moment.
     */
    private HashMap<String, String> buildTagParams() {
        HashMap<String, String> args = new HashMap<>();
        args.put("tagId", String.valueOf(tagId));
        args.put("Cid", String.valueOf(cid));
        return args;
    }
}
