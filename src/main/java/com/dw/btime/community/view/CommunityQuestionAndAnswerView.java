/*
 * Shows one community category's question-and-answer feed (category id mCid) in a RecyclerView,
 * mixing question cards, ad cards, separator rows and a load-more or retry footer. It first shows
 * CommunityMgr's cached item data, then starts refresh or paging requests whose replies come back
 * through a message listener that matches them by request id. appendItems turns raw MItemData into
 * display items and tells the adapter what changed. Other listeners on the hosting activity update
 * like status and comment counts of matching answers in place. The inner adapter subclass sends
 * card, ad and ad-close clicks back to this view.
 */
package com.dw.btime.community.view;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dw.ad.dto.ad.AdFlow;
import com.dw.ad.utils.AdCloseHelper;
import com.dw.ad.utils.AdMonitor;
import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.base.life.LifeApplication;
import com.dw.btime.base_library.utils.DWNetWorkUtils;
import com.dw.btime.base_library.utils.DWUtils;
import com.dw.btime.base_library.utils.DWViewUtils;
import com.dw.btime.base_library.utils.GsonUtil;
import com.dw.btime.base_library.view.RefreshProgressView;
import com.dw.btime.base_library.view.RefreshableView;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.base_library.view.recyclerview.OnItemClickListener;
import com.dw.btime.base_library.view.recyclerview.RecyclerListView;
import com.dw.btime.community.OnCommunityIdeaListener;
import com.dw.btime.community.R;
import com.dw.btime.community.adapter.CommunityIdeaAdapter;
import com.dw.btime.community.item.CommunityAdItem;
import com.dw.btime.community.item.CommunityIdeaAnswerItem;
import com.dw.btime.community.item.CommunityIdeaQuestionItem;
import com.dw.btime.community.item.CommunityPromItem;
import com.dw.btime.community.mgr.CommunityMgr;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.config.life.BaseActivity;
import com.dw.btime.config.life.BaseFragment;
import com.dw.btime.dto.ad.AdBaseItem;
import com.dw.btime.dto.ad.AdTrackApi;
import com.dw.btime.dto.commons.cell.MItemData;
import com.dw.btime.dto.community.CategoryFeedsListRes;
import com.dw.btime.dto.community.CategorySimple;
import com.dw.btime.dto.community.FeedsItemDataList;
import com.dw.btime.dto.community.idea.CommunityQuestion;
import com.dw.core.utils.ArrayUtils;
import com.dw.core.utils.BTMessageLooper;
import com.dw.core.utils.ToastUtils;
import com.dw.core.utils.V;
import com.dw.router.QbbRouter;
import com.dw.router.obj.RouteUrl;
import com.dw.videoauto.VideoMonitor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class CommunityQuestionAndAnswerView extends CommunityBaseListView {
    /**
     * Listeners are created and registered once in onRegisterMessageReceiver; a non-null field
     * there means that message name is already registered.
     */
    private BTMessageLooper.OnMessageListener itemListListener;
    private BTMessageLooper.OnMessageListener likeUpdateListener;
    private BTMessageLooper.OnMessageListener replyAddListener;
    private BTMessageLooper.OnMessageListener commentAddListener;
    private BTMessageLooper.OnMessageListener replyDeleteListener;
    private BTMessageLooper.OnMessageListener commentDeleteListener;
    private BTMessageLooper.OnMessageListener optReplyDeleteListener;
    private BTMessageLooper.OnMessageListener optCommentDeleteListener;
    /**
     * Created on the first appendItems call and set to null in onDestroy, so the notify runnables
     * posted from background threads check it before use.
     */
    private CommunityIdeaAdapter adapter;
    /**
     * Starts as the shared AliAnalytics instance; the constructor swaps it out only when it is
     * given a non-null instance.
     */
    private AliAnalytics analytics = AliAnalytics.instance;

    public CommunityQuestionAndAnswerView(Context context) {
        // Passing null keeps the default analytics instance.
        this(context, null);
    }

    @Override
    public void addLogIfNeed() {

    }

    public CommunityQuestionAndAnswerView(Context context, AliAnalytics analytics) {
        super(context);
        if (analytics != null) {
            this.analytics = analytics;
        }
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflates community_video_list into this view and fills the inherited view fields; layout
        // manager and click handling are set later in initRecyclerView.
        View view = inflater.inflate(R.layout.community_video_list, this, true);
        mEmpty = view.findViewById(R.id.empty);
        mProgress = view.findViewById(R.id.progress);
        mRefreshProgressView = (RefreshProgressView) view.findViewById(R.id.progress_view);
        mUpdateBar = (RefreshableView) view.findViewById(R.id.update_bar);
        mRecyclerView = (RecyclerListView) view.findViewById(R.id.recycler_list);
    }

    @Override
    public void onCreate(BaseActivity activity, CategorySimple categorySimple, int position) {
        super.onCreate(activity, categorySimple, position);
        // Binds this view to VideoMonitor before the cached items are shown; onDestroy unbinds it.
        VideoMonitor.getInstance().bind(this, 1);
        initListFromCache();
    }

    @Override
    protected void initRecyclerView(BaseActivity activity) {
        // With a null activity the list gets no layout manager, load-more listener or click
        // listener.
        if (activity == null) return;
        if (mRecyclerView != null) {
            LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);//默认vertical，可以不设置
            mRecyclerView.setLayoutManager(layoutManager);
            mRecyclerView.setLoadMoreListener(this);
            // With no item animator, the notifyItemChanged calls from like and comment updates
            // redraw a row without the default change animation.
            mRecyclerView.setItemAnimator(null);
            mRecyclerView.setItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(BaseRecyclerHolder viewHolder, int position) {
                    onListItemClick(position);
                }
            });
        }
    }

    /**
     * Fills the list from the cache or marks the loading state; it returns
     * nothing.
     */
    private void initListFromCache() {
        List<MItemData> list = CommunityMgr.getInstance().getItemDataList(mCid);
        // A non-empty cache gives state 0, so a pull refresh or load-more can start; an empty
        // cache gives state 1 and shows nothing until a reply arrives.
        if (list != null && !list.isEmpty()) {
            setState(0);
            getCommunityIds();
            appendItems(list, false, false);
        } else {
            setState(1);
        }
    }

    @Override
    protected void updateListFromCache(boolean finish) {
        // appendItems with loadMore false clears and rebuilds the whole list, so calling this
        // again does not duplicate rows; a null or empty cache leaves the current rows as they
        // are.
        super.updateListFromCache(finish);
        List<MItemData> list = CommunityMgr.getInstance().getItemDataList(mCid);
        if (list != null && !list.isEmpty()) {
            getCommunityIds();
            appendItems(list, false, false);
        }
    }

    @Override
    public void onListItemClick(int position) {
        // The bounds check makes clicks on stale positions (for example after the list was
        // rebuilt) do nothing.
        if (mItems != null && position >= 0 && position < mItems.size()) {
            BaseItem item = mItems.get(position);
            if (item instanceof CommunityIdeaQuestionItem) {//点击想法
                CommunityIdeaQuestionItem questionItem = (CommunityIdeaQuestionItem) item;
                addLog("Click", questionItem.logTrackInfoV2, null);
                if (questionItem.answerItem != null) {
                    // The click is reported through the answer's own ad track list only when the
                    // question item has an answer.
                    AdMonitor.addMonitorLog(mActivity, questionItem.answerItem.adTrackApiListV2, 2);
                }
                openAnswerPage(questionItem.qid, questionItem.aid);
            } else if (item != null && (item.itemType == 3 || item.itemType == 4)) {
                // The cast assumes rows of type 3 or 4 are CommunityAdItem, which holds for every
                // row appendItems builds with those types.
                CommunityAdItem adItem = (CommunityAdItem) item;
                addLog("Click", adItem.logTrackInfoV2, null);
                AdMonitor.addMonitorLog(mActivity, adItem.adTrackApiListV2, 2);
                if (mOnQbb6UrlListener != null) {
                    mOnQbb6UrlListener.onQbb6Click(adItem.url);
                }
            } else if (item != null && (item.itemType == 6)) {
                // Type 6 is the retry footer that appendItems adds after a failed page load;
                // tapping it retries the page only when the network is up. The type 5 footer has
                // no click action here.
                if (DWNetWorkUtils.networkIsAvailable(getContext())) {
                    onBTMore();
                } else {
                    ToastUtils.show(getContext(), R.string.err_network_unvaliable);
                }
            }
        }
    }

    @Override
    protected void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        // Without an activity there is nowhere to register, so none of the listeners are created.
        if (mActivity == null) return;

        if (itemListListener == null) {
            itemListListener = new BTMessageLooper.OnMessageListener() {
                @Override
                public void onMessage(Message message) {
                    long cid = 0;
                    int requestId = 0;
                    boolean mRequestKind = false;
                    Bundle bundle = message.getData();
                    if (bundle != null) {
                        cid = bundle.getLong("community_cid", 0);
                        requestId = bundle.getInt("requestId", 0);
                    }
                    // Replies for other categories share this message name and are dropped here.
                    if (cid != mCid) {
                        return;
                    }

                    // Only replies to this view's own outstanding requests go further. The
                    // matching id is reset to 0 so new requests may start. Example: mRequestId 12,
                    // mMoreRequestId 15, reply requestId 15 sets mMoreRequestId to 0 and marks the
                    // reply as a page.
                    if (mRequestId == requestId || mMoreRequestId == requestId) {
                        if (mRequestId == requestId) {
                            mRequestId = 0;
                        } else if (mMoreRequestId == requestId) {
                            mMoreRequestId = 0;
                            mRequestKind = true;
                        }
                    } else {
                        return;
                    }
                    // Back to state 0 whether the reply succeeded or not, so onDoRefresh and
                    // onBTMore work again.
                    setState(0);
                    if (BaseActivity.isMessageOK(message)) {
                        CategoryFeedsListRes res = (CategoryFeedsListRes) message.obj;
                        List<MItemData> list = null;
                        if (res != null) {
                            FeedsItemDataList dataList = res.getItemDataList();
                            if (dataList != null) {
                                // Paging cursors and the has-more flag are copied from the reply;
                                // onBTMore later sends these cursors back. A reply without an item
                                // list turns load-more off.
                                if (userCacheHelper != null) {
                                    userCacheHelper.addUserCache(dataList.getUserInfos());
                                }
                                mLastId = dataList.getListId();
                                mStartIndex = dataList.getStartIndex();
                                mStartId = dataList.getStartId();
                                mLoadMore = dataList.getLoadMore();

                                list = dataList.getList();
                            } else {
                                mLoadMore = false;
                            }
                        }
                        if (mRequestKind) {//more
                            // A page reply appends only its own items after the current rows.
                            appendItems(list, true, false);
                        } else {
                            // A refresh reply stores the cursors and then rebuilds the whole list
                            // from CommunityMgr's cache for this cid, not from the reply's list.
                            setCommunityIds(mStartIndex, mLastId, mStartId, mLoadMore);
                            appendItems(CommunityMgr.getInstance().getItemDataList(mCid), false, false);
                        }
                    } else {
                        // On failure an empty list shows the empty view with a fade, a failed page
                        // swaps the footer for the retry row, and a failed refresh with rows
                        // present leaves the list unchanged.
                        if (mItems == null || mItems.size() == 0) {
                            setEmptyVisible(true, true, null);
                        } else if (mRequestKind) {//more
                            appendItems(null, true, true);
                        }
                    }
                }
            };
            mActivity.registerMessageReceiver("/community/category/item/list/get", itemListListener);
        }

        if (likeUpdateListener == null) {
            likeUpdateListener = new BTMessageLooper.OnMessageListener() {
                @Override
                public void onMessage(Message message) {
                    // A missing bundle leaves qid and aid at -1, which matches only items whose
                    // ids are also -1.
                    long qid = -1, aid = -1;
                    int likeStatus = -1;
                    Bundle bundle = message.getData();
                    if (bundle != null) {
                        qid = bundle.getLong("key_qid", -1);
                        aid = bundle.getLong("key_aid", -1);
                        likeStatus = bundle.getInt("key_like_status", -1);
                    }
                    updateLikeStatus(qid, aid, likeStatus);
                }
            };

            mActivity.registerMessageReceiver("local_like_update", likeUpdateListener);
        }
        if (commentAddListener == null) {
            commentAddListener = new BTMessageLooper.OnMessageListener() {
                @Override
                public void onMessage(Message message) {
                    long aid = -1;
                    long qid = -1;
                    Bundle bundle = message.getData();
                    if (bundle != null) {
                        // qid is read but only aid is used. A missing aid stays -1, and
                        // getCommentNum and setCommentNum match nothing for an aid no row has.
                        qid = bundle.getLong("key_qid", -1);
                        aid = bundle.getLong("key_aid", -1);
                    }
                    if (BaseFragment.isMessageOK(message)) {
                        int num = getCommentNum(aid);
                        setCommentNum(aid, num + 1);
                    }
                }
            };
            mActivity.registerMessageReceiver("IDEA_COMMENT_ADD", commentAddListener);
        }
        if (replyAddListener == null) {
            replyAddListener = new BTMessageLooper.OnMessageListener() {
                @Override
                public void onMessage(Message message) {
                    long aid = 0;
                    Bundle bundle = message.getData();
                    if (bundle != null) {
                        aid = bundle.getLong("key_aid", 0);
                    }
                    if (BaseFragment.isMessageOK(message)) {
                        // Only a positive answer id is counted, unlike the comment-add handler
                        // above.
                        if (aid > 0) {
                            int num = getCommentNum(aid);
                            setCommentNum(aid, num + 1);
                        }
                    }
                }
            };
            mActivity.registerMessageReceiver("IDEA_REPLY_ADD", replyAddListener);
        }

        if (commentDeleteListener == null) {
            commentDeleteListener = new BTMessageLooper.OnMessageListener() {
                @Override
                public void onMessage(Message message) {
                    long aid = 0;
                    int count = 0;
                    Bundle bundle = message.getData();
                    if (bundle != null) {
                        aid = bundle.getLong("key_aid", 0);
                        count = bundle.getInt("reply_num", 0);
                    }
                    if (BaseFragment.isMessageOK(message)) {

                        if (aid > 0) {
                            // Deleting a comment also removes its replies, so the count drops by 1
                            // plus reply_num and is clamped at 0. Example: 10 - 1 - 3 replies = 6;
                            // 2 - 1 - 3 = -2 becomes 0.
                            int num = getCommentNum(aid);
                            num = num - 1 - count;
                            if (num < 0) {
                                num = 0;
                            }
                            setCommentNum(aid, num);
                        }
                    }
                }
            };
            mActivity.registerMessageReceiver("IDEA_COMMENT_DELETE", commentDeleteListener);
        }

        if (optCommentDeleteListener == null) {
            optCommentDeleteListener = new BTMessageLooper.OnMessageListener() {
                @Override
                public void onMessage(Message message) {
                    long aid = 0;
                    int count = 0;
                    Bundle bundle = message.getData();
                    if (bundle != null) {
                        aid = bundle.getLong("key_aid", 0);
                        count = bundle.getInt("reply_num", 0);
                    }
                    if (BaseFragment.isMessageOK(message)) {

                        if (aid > 0) {
                            // Same arithmetic as the comment-delete handler, for the
                            // IDEA_OPT_COMMENT_DELETE message.
                            int num = getCommentNum(aid);
                            num = num - 1 - count;
                            if (num < 0) {
                                num = 0;
                            }
                            setCommentNum(aid, num);
                        }
                    }
                }
            };
            mActivity.registerMessageReceiver("IDEA_OPT_COMMENT_DELETE", optCommentDeleteListener);
        }

        if (optReplyDeleteListener == null) {
            optReplyDeleteListener = new BTMessageLooper.OnMessageListener() {
                @Override
                public void onMessage(Message message) {
                    long aid = 0;
                    Bundle bundle = message.getData();
                    if (bundle != null) {
                        aid = bundle.getLong("key_aid", 0);
                    }

                    // Lowers the count by one for any positive aid, without checking the message
                    // result and without clamping.
                    if (aid > 0) {
                        int num = getCommentNum(aid);
                        setCommentNum(aid, num - 1);
                    }
                }
            };
            mActivity.registerMessageReceiver("IDEA_OPT_REPLY_DELETE", optReplyDeleteListener);
        }

        if (replyDeleteListener == null) {
            replyDeleteListener = new BTMessageLooper.OnMessageListener() {
                @Override
                public void onMessage(Message message) {
                    long aid = 0;
                    Bundle bundle = message.getData();
                    if (bundle != null) {
                        aid = bundle.getLong("key_aid", 0);
                    }

                    // Same as the opt reply handler: lowers by one for a positive aid, with no
                    // result check and no clamp.
                    if (aid > 0) {
                        int num = getCommentNum(aid);
                        setCommentNum(aid, num - 1);
                    }
                }
            };
            mActivity.registerMessageReceiver("IDEA_REPLY_DELETE", replyDeleteListener);
        }
    }

    @Override
    public void unRegisterMessageReceiver() {
        if (mActivity == null) {
            return;
        }
        // Removes all eight listeners from the activity; the fields stay set, so
        // onRegisterMessageReceiver will not create or register them again.
        mActivity.unregisterMessageReceiver(replyDeleteListener);
        mActivity.unregisterMessageReceiver(optReplyDeleteListener);
        mActivity.unregisterMessageReceiver(optCommentDeleteListener);
        mActivity.unregisterMessageReceiver(replyAddListener);
        mActivity.unregisterMessageReceiver(commentDeleteListener);
        mActivity.unregisterMessageReceiver(commentAddListener);
        mActivity.unregisterMessageReceiver(likeUpdateListener);
        mActivity.unregisterMessageReceiver(itemListListener);
    }


    /**
     * loadMore true appends a page after the current rows; false rebuilds the list.
     * showLoadMoreFail adds the type 6 retry footer in place of the type 5 load-more footer.
     */
    private void appendItems(List<MItemData> itemDataList, boolean loadMore, boolean showLoadMoreFail) {
        // In page mode this removes only the old footer; otherwise it clears every row. oldSize is
        // read afterwards, so the range insert covers just the new rows.
        clearItems(loadMore);
        int oldSize = mItems.size();
        if (ArrayUtils.isNotEmpty(itemDataList)) {
            List<BaseItem> appendItems = new ArrayList<>();
            // 从接口返回数据中解析出item
            for (int i = 0; i < itemDataList.size(); i++) {
                MItemData data = itemDataList.get(i);
                if (data != null) {
                    // Only data types 5 (ads) and 8 (questions) make rows; a missing or unknown
                    // type becomes -1 and is skipped.
                    switch (V.ti(data.getType(), -1)) {
                        case 5:
                            AdFlow adFlow = GsonUtil.convertJsonToObj(data.getData(), AdFlow.class);
                            // Ads that fail isInvalidAd are skipped, and so are ads found in
                            // AdCloseHelper's close list, which is how ads the user closed stay
                            // hidden after a rebuild.
                            if (isInvalidAd(adFlow)) {
                                continue;
                            }
                            int type = adFlow.getFlowType();
                            // 本地标记时需要使用这个AdFlow作为唯一标识
                            boolean isCloseAd = AdCloseHelper.getInstance().isInAdCloseList(adFlow);
                            if (!isCloseAd) {
                                CommunityAdItem adItem = null;
                                // Flow type 201 becomes a type 3 ad row and 202 a type 4 ad row;
                                // any other flow type adds nothing, not even a separator.
                                if (type == 201) {
                                    adItem = new CommunityAdItem(3, adFlow, getUserCacheHelper());
                                } else if (type == 202) {
                                    adItem = new CommunityAdItem(4, adFlow, getUserCacheHelper());
                                }
                                if (adItem != null) {
                                    adItem.isRefresh = true;
                                    appendItems.add(adItem);
                                    BaseItem divItem = new BaseItem(1);
                                    appendItems.add(divItem);
                                }
                            }
                            break;
                        case 8:
                            CommunityQuestion question = GsonUtil.convertJsonToObj(data.getData(), CommunityQuestion.class);
                            if (question != null) {
                                // Question cards are built as type 2 with needAskButton off.
                                CommunityIdeaQuestionItem item = new CommunityIdeaQuestionItem(2, question, getUserCacheHelper());
                                item.needAskButton = false;
                                appendItems.add(item);
                                BaseItem divItem = new BaseItem(1);
                                appendItems.add(divItem);
                            }
                            break;
                        default:
                            break;
                    }
                }
            }
            // A rebuild with any content starts with a type 1 separator; pages do not, because the
            // last card already ends with one. Example: two questions give [sep, q, sep, q, sep].
            if (!loadMore && !appendItems.isEmpty()) {
                appendItems.add(0, new BaseItem(1));
            }
            mItems.addAll(appendItems);
        }

        if (mItems.isEmpty()) {
            setEmptyVisible(true, false, null);
        } else {
            setEmptyVisible(false, false, null);
            // A null mLoadMore counts as false.
            boolean hasMore = V.tb(mLoadMore, false);
            if (showLoadMoreFail) {
                BaseItem baseItem = new BaseItem(6);
                mItems.add(baseItem);
            } else if (hasMore && !isAllDiv(mItems)) {
                BaseItem baseItem = new BaseItem(5);
                mItems.add(baseItem);
            }
        }
        if (adapter == null) {
            // The adapter is given the mItems list itself, so later changes to mItems show up
            // through the notify calls below.
            adapter = new CommunityIdeaAdapterImpl(mRecyclerView, mActivity, getPageNameWithId(), mCid, this.analytics);
            adapter.setCurrentView(this);
            adapter.setItems(mItems);
            mRecyclerView.setAdapter(adapter);
        } else {
            if (loadMore) {
                int newSize = mItems.size();
                // Pages notify only the inserted range, which includes the new footer; a rebuild
                // refreshes the whole list.
                adapter.notifyItemRangeInserted(oldSize, newSize - oldSize);
            } else {
                adapter.notifyDataSetChanged();
            }
        }
    }

    public class CommunityIdeaAdapterImpl extends CommunityIdeaAdapter {
        public CommunityIdeaAdapterImpl(RecyclerView recyclerView, Context context, String pageName, long cid, AliAnalytics analytics) {
            super(recyclerView, context, pageName, cid, analytics);
            // Both question callbacks open the answer page and report to the ad track list; only
            // onAnswerClick also writes the Click log.
            setOnParentingIdeaListener(new OnCommunityIdeaListener() {
                @Override
                public void onQuestionTitleClick(long qid, long aid, String logTrackInfoV2, List<AdTrackApi> adTrackApiListV2) {
                    CommunityQuestionAndAnswerView.this.openAnswerPage(qid, aid);
                    AdMonitor.addMonitorLog(CommunityQuestionAndAnswerView.this.mActivity, adTrackApiListV2, 2);
                }

                @Override
                public void onAnswerClick(long qid, long aid, String logTrackInfoV2, List<AdTrackApi> adTrackApiListV2) {
                    CommunityQuestionAndAnswerView.this.addLog("Click", logTrackInfoV2, null);
                    AdMonitor.addMonitorLog(CommunityQuestionAndAnswerView.this.mActivity, adTrackApiListV2, 2);
                    CommunityQuestionAndAnswerView.this.openAnswerPage(qid, aid);
                }

                @Override
                public void toIdeaAsk(String sourceRefer) {
                }
            });
            setOnAdCloseClickListener(new CommunityBaseListView.OnAdCloseClickListener() {
                @Override
                public void onAdCloseClick(CommunityPromItem item) {
                    if (item != null) {
                        // The pid stays -1 when the closed item has no pid.
                        long pid = -1;
                        if (item.adBaseItem != null && item.adBaseItem.getPid() != null) {
                            pid = item.adBaseItem.getPid();
                        }
                        if (CommunityQuestionAndAnswerView.this.mItems != null
                                && !CommunityQuestionAndAnswerView.this.mItems.isEmpty()) {
                            // A copy of the rows from before removal is passed with the adapter to
                            // notifyDateAfterAdClose after the loop.
                            ArrayList<BaseItem> dataList = new ArrayList<>(CommunityQuestionAndAnswerView.this.mItems);
                            final Iterator<BaseItem> iterator = CommunityQuestionAndAnswerView.this.mItems.iterator();
                            while (iterator.hasNext()) {
                                BaseItem next = iterator.next();
                                // Only type 3 and 4 rows that are CommunityAdItem with a matching
                                // pid are removed, together with the separator right after each
                                // one. Example: [sep, ad pid 7, sep, q, sep] with pid 7 becomes
                                // [sep, q, sep].
                                if (next.itemType != 3 && next.itemType != 4) {
                                    continue;
                                }
                                //去广告逻辑
                                if (!(next instanceof CommunityAdItem)) {
                                    continue;
                                }
                                AdBaseItem bi = ((CommunityAdItem) next).adBaseItem;
                                if (bi != null && bi.getPid() != null && bi.getPid().longValue() == pid) {
                                    iterator.remove();
                                    if (iterator.hasNext()) {
                                        BaseItem nextItem = iterator.next();
                                        if (nextItem.itemType == 1) {
                                            iterator.remove();
                                        }
                                    }
                                }
                            }
                            if (CommunityQuestionAndAnswerView.this.adapter != null) {
                                CommunityQuestionAndAnswerView.this.notifyDateAfterAdClose(dataList,
                                        CommunityQuestionAndAnswerView.this.adapter);
                            }
                        }
                        // The closed ad goes into AdCloseHelper's close list even when no row was
                        // removed, so later rebuilds leave it out.
                        AdCloseHelper.getInstance().addAdToCloseList(item.adBaseItem);
                    }
                }
            });
            setOnAdClickListener(new CommunityAdCommonView.OnAdClickListener() {
                @Override
                public void onVideoOrPicClick(CommunityAdItem item) {
                    // Type 3 ads open their URL with a Click log; type 4 ads log Click_Video and
                    // hand their videoItem to the video listener.
                    if (item.itemType == 3) {
                        CommunityQuestionAndAnswerView.this.addAdLog("Click", item.logTrackInfoV2, null);
                        AdMonitor.addMonitorLog(CommunityQuestionAndAnswerView.this.mActivity, item.adTrackApiListV2, 2);
                        if (CommunityQuestionAndAnswerView.this.mOnQbb6UrlListener != null) {
                            CommunityQuestionAndAnswerView.this.mOnQbb6UrlListener.onQbb6Click(item.url);
                        }
                    } else if (item.itemType == 4) {
                        CommunityQuestionAndAnswerView.this.addAdLog("Click_Video", item.logTrackInfoV2, null);
                        AdMonitor.addMonitorLog(CommunityQuestionAndAnswerView.this.mActivity, item.adTrackApiListV2, 2);
                        if (CommunityQuestionAndAnswerView.this.mOnPlayVideoListener != null) {
                            CommunityQuestionAndAnswerView.this.mOnPlayVideoListener.onAdVideoClick(item.videoItem);
                        }
                    }
                }

                @Override
                public void onAdAvatarClick(CommunityAdItem item) {
                    // 点击用户头像或点击用户昵称
                    HashMap<String, String> clickArgs = new HashMap<>();
                    // The ad's uid goes into the Click_Avatar log arguments, and then the ad URL
                    // is opened the same way as a type 3 click.
                    clickArgs.put("uid", String.valueOf(item.uid));
                    CommunityQuestionAndAnswerView.this.addAdLog("Click_Avatar", item.logTrackInfoV2, clickArgs);
                    AdMonitor.addMonitorLog(CommunityQuestionAndAnswerView.this.mActivity, item.adTrackApiListV2, 2);
                    if (CommunityQuestionAndAnswerView.this.mOnQbb6UrlListener != null) {
                        CommunityQuestionAndAnswerView.this.mOnQbb6UrlListener.onQbb6Click(item.url);
                    }
                }

                @Override
                public void onFollow(CommunityAdItem item) {
                }
            });
        }
    }

    private boolean isInvalidAd(AdFlow adFlow) {
        if (adFlow == null) {
            return true;
        }
        // An ad is rejected if it is null, has no aid, has a missing or non-1326 type, or has no
        // flow type; appendItems relies on this before it unboxes getFlowType.
        return adFlow.getAid() == null ||
                V.ti(adFlow.getType()) != 1326 ||
                adFlow.getFlowType() == null;
    }

    private void clearItems(boolean loadMore) {
        // Creates the list on first use, so mItems is never null after this call.
        if (mItems == null) {
            mItems = new ArrayList<>();
        }
        if (loadMore) {
            if (mItems.size() > 0) {
                // Scans from the end for the first type 5 or 6 footer, removes only that one, and
                // notifies the removal so adapter positions line up before the range insert.
                for (int i = mItems.size() - 1; i >= 0; i--) {
                    BaseItem viewItem = mItems.get(i);
                    if (BaseItem.isAnyType(viewItem, 5, 6)) {
                        mItems.remove(i);
                        if (adapter != null) {
                            adapter.notifyItemRemoved(i);
                        }
                        break;
                    }
                }
            }
        } else {
            mItems.clear();
        }
    }

    private void updateLikeStatus(long qid, long aid, int status) {
        if (mItems == null) return;
        // The loop does not stop at the first match, so every row with both the same qid and aid
        // is updated.
        for (BaseItem item : mItems) {
            if (item instanceof CommunityIdeaQuestionItem) {
                CommunityIdeaQuestionItem item1 = (CommunityIdeaQuestionItem) item;
                if (item1.aid == aid && item1.qid == qid && item1.answerItem != null) {
                    item1.answerItem.updateAnswerLikeStatus(status);
                    final int position = mItems.indexOf(item);
                    if (adapter != null) {
                        // Off the main thread the refresh is posted to LifeApplication.mHandler
                        // with the position found now; the runnable checks that the adapter still
                        // exists.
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
                }
            }
        }
    }

    /**
     * Returns the comment count of the first row with this aid that has an answer, or -1 when
     * mItems is null or no row matches.
     */
    private int getCommentNum(long aid) {
        if (mItems == null) return -1;
        for (BaseItem item : mItems) {
            if (item instanceof CommunityIdeaQuestionItem) {
                CommunityIdeaQuestionItem item1 = (CommunityIdeaQuestionItem) item;
                if (item1.aid == aid) {
                    if (item1.answerItem != null) {
                        return item1.answerItem.commentNum;
                    }
                }
            }
        }
        return -1;
    }

    /**
     * Updates every row with this aid that has an answer and notifies each one, posting to the
     * main handler when called from another thread.
     */
    private void setCommentNum(long aid, int num) {
        if (mItems != null) {
            for (BaseItem item : mItems) {
                if (item instanceof CommunityIdeaQuestionItem) {
                    CommunityIdeaQuestionItem item1 = (CommunityIdeaQuestionItem) item;
                    if (item1.aid == aid) {
                        if (item1.answerItem != null) {
                            item1.answerItem.commentNum = num;
                            final int position = mItems.indexOf(item);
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
                        }
                    }
                }
            }
        }
    }

    @Override
    public void selfRefresh() {
        CommunityMgr mgr = CommunityMgr.getInstance();
        //有缓存，则显示缓存，并下拉请求更新
        List<MItemData> list = mgr.getItemDataList(mCid);
        // With cached data state 2 is set and the cached rows stay visible; with none, state 1.
        if (list != null && !list.isEmpty()) {
            setState(2);
        } else {
            setState(1);
        }
        // A new request starts only when no refresh is outstanding; its reply comes back through
        // itemListListener. Null cursors, unlike onBTMore, ask from the top.
        if (mRequestId == 0) {
            mRequestId = mgr.requestItemListByCid(mCid, null, null, null, true, false);
        }
    }

    @Override
    public void onUpMore() {

    }

    @Override
    public void onDoRefresh(RefreshableView view) {
        // Works only in state 0 and does not check mRequestId. A new id replaces any earlier one,
        // so a late reply to the older request is dropped by itemListListener.
        if (mState == 0) {
            mRequestId = CommunityMgr.getInstance().requestItemListByCid(mCid, null, null, null, true, false);
            setState(2);
        }
    }

    @Override
    public void onBTMore() {
        if (mState == 0) {
            // State 3 is set before the request, so more scroll or retry triggers are ignored
            // until itemListListener sets state 0 again. The stored cursors pick up where the last
            // reply ended.
            setState(3);
            mMoreRequestId = CommunityMgr.getInstance().requestItemListByCid(mCid, mStartIndex, mLastId, mStartId, false, false);
        }
    }

    @Override
    protected void setEmptyVisible(boolean visible, boolean animFade, String msg) {
        DWViewUtils.setClickableEmptyViewVisible(mEmpty, mActivity, visible, animFade, msg, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the empty view starts a request only when no refresh is outstanding, and
                // does not change the state.
                if (mRequestId == 0) {
                    mRequestId = CommunityMgr.getInstance().requestItemListByCid(mCid, null, null, null, true, false);
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // With the adapter null, pending posted notify runnables skip their work, and the next
        // appendItems would build a new adapter.
        adapter = null;
        VideoMonitor.getInstance().unbind(this);
    }

    private void openAnswerPage(long qid, long aid) {
        // Opens the answer page for the given question and answer ids; any exception from the
        // router is printed and swallowed, so a bad route does not crash the click handler.
        try {
            QbbRouter.with(getContext())
                    .build(new RouteUrl.Builder("qbb6url://parent/idea/question/answer/top").withInt("router", 3)
                            .withLong("key_qid", qid)
                            .withLong("key_aid", aid)
                            .withBoolean("key_show_local", false)
                            .withBoolean("key_is_need_answer_top", true).build()).go();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
