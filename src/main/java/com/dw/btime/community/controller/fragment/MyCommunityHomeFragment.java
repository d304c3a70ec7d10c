/*
 * Shows one category of a user's community profile page as a RecyclerView list of rows, and keeps
 * those rows current as posts, answers, likes, comments and follows change elsewhere in the app.
 * The host passes uid, cid and type through newInstance. onActivityCreated reads them, and
 * onVisible asks CommunityMgr for the first page when the list is empty. Responses and change
 * events arrive through the receivers registered in onRegisterMessageReceiver. Raw MItemData
 * entries are kept in itemDataList, and analyzeCommunityItemData turns them into BaseItem rows in
 * items, which the adapter displays. Paging uses startId, startIdx and listId as a cursor, and
 * pendingRequestId keeps at most one list request in flight. Every in-place change to items is
 * followed by an adapter notify call, because the adapter holds that same list.
 */
package com.dw.btime.community.controller.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dw.ad.dto.ad.AdFlow;
import com.dw.ad.utils.AdCloseHelper;
import com.dw.ad.utils.AdMonitor;
import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.utils.BTScreenUtils;
import com.dw.btime.base_library.utils.DWNetWorkUtils;
import com.dw.btime.base_library.utils.DWViewUtils;
import com.dw.btime.base_library.utils.GsonUtil;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.base_library.view.recyclerview.OnItemClickListener;
import com.dw.btime.base_library.view.recyclerview.OnLoadMoreListener;
import com.dw.btime.base_library.view.recyclerview.RecyclerListView;
import com.dw.btime.community.OnCommunityIdeaListener;
import com.dw.btime.community.R;
import com.dw.btime.community.adapter.MyCommunityHomeCardAdapter;
import com.dw.btime.community.config.CommunityExinfo;
import com.dw.btime.community.controller.CommunityDetailBaseActivity;
import com.dw.btime.community.controller.CommunityNewTopicActivity;
import com.dw.btime.community.controller.CommunityTopicDetailActivity;
import com.dw.btime.community.controller.MyCommunityActivity;
import com.dw.btime.community.item.CardTitleItem;
import com.dw.btime.community.item.CommunityArticleItem;
import com.dw.btime.community.item.CommunityEmptyItem;
import com.dw.btime.community.item.CommunityEventTopicItem;
import com.dw.btime.community.item.CommunityIdeaQuestionItem;
import com.dw.btime.community.item.CommunityPostForceBannerItem;
import com.dw.btime.community.item.CommunityPostItem;
import com.dw.btime.community.item.CommunityPromItem;
import com.dw.btime.community.item.TopicRelatedTagItem;
import com.dw.btime.community.item.TopicRelatedViewMoreItem;
import com.dw.btime.community.mgr.CommunityMgr;
import com.dw.btime.community.mgr.CommunityUserCacheHelper;
import com.dw.btime.community.utils.CommunityIdeaUtils;
import com.dw.btime.community.view.CommunityAnswerItemView;
import com.dw.btime.community.view.CommunityBaseListView;
import com.dw.btime.community.view.CommunityPostOperImpl;
import com.dw.btime.community.view.CommunityPostWindowView;
import com.dw.btime.community.view.IMyCommunityInitialData;
import com.dw.btime.community.view.OnTabFragmentCallback;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.config.life.BaseFragment;
import com.dw.btime.config.utils.ConfigCommonUtils;
import com.dw.btime.config.utils.RouterGoUtils;
import com.dw.btime.config.utils.bturl.BTUrl;
import com.dw.btime.dto.ad.AdTrackApi;
import com.dw.btime.dto.commons.cell.MItemData;
import com.dw.btime.dto.community.BrandUserInfoRes;
import com.dw.btime.dto.community.CommunityArticle;
import com.dw.btime.dto.community.ItemDataList;
import com.dw.btime.dto.community.ItemDataListRes;
import com.dw.btime.dto.community.Post;
import com.dw.btime.dto.community.PostTagDetailSimple;
import com.dw.btime.dto.community.User;
import com.dw.btime.dto.community.UserArticleCard;
import com.dw.btime.dto.community.UserEventCard;
import com.dw.btime.dto.community.UserInfoCategory;
import com.dw.btime.dto.community.UserPostCard;
import com.dw.btime.dto.community.UserPostTagCard;
import com.dw.btime.dto.community.UserRelationRes;
import com.dw.btime.dto.community.event.CommunityEventTopic;
import com.dw.btime.dto.community.idea.CommunityAnswer;
import com.dw.btime.dto.community.idea.CommunityQuestion;
import com.dw.btime.dto.community.idea.CommunityUserAnswerCard;
import com.dw.btime.dto.idea.ContentData;
import com.dw.btime.event.config.EventExInfo;
import com.dw.btime.provider.FailedQuestion;
import com.dw.btime.provider.IQuestion;
import com.dw.btime.provider.utils.PlayVideoUtils;
import com.dw.core.imageloader.SimpleImageLoader;
import com.dw.core.imageloader.listener.PauseRecycleViewOnScrollListener;
import com.dw.core.utils.ArrayUtils;
import com.dw.core.utils.BTMessageLooper;
import com.dw.core.utils.V;
import com.dw.router.QbbRouter;
import com.dw.router.obj.RouteUrl;
import com.dw.uc.mgr.UserDataMgr;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Expects to be hosted by MyCommunityActivity, which is cast from the context in onActivityCreated
 * and onResume and receives post-count and delete/collect updates. The itemType values tested
 * throughout are the ones assigned by the add* builders below, so the builders and the click and
 * update code must stay in step.
 */
public class MyCommunityHomeFragment extends BaseFragment implements OnLoadMoreListener, IMyCommunityInitialData,
        OnTabFragmentCallback {
    private View loadingView;
    private RecyclerListView listView;
    private LinearLayoutManager layoutManager;
    private MyCommunityActivity activity;
    /**
     * Created lazily by the first refreshItems or appendItems call; until then the notify calls in
     * the update methods are skipped.
     */
    private CommunityHomeAdapter adapter;

    /**
     * Read from the fragment arguments in onActivityCreated. cid and uid are also used to drop
     * broadcast responses meant for another fragment instance.
     */
    private long cid;
    private long uid;
    /**
     * Selects behaviour: 0 merges unsent local posts, hides follow buttons and tracks upload
     * status; 2 merges failed questions and tracks answer uploads; 7 marks post rows as relation
     * posts; -1 stays when no arguments were given.
     */
    private int type = -1;

    private boolean hasMore;
    /**
     * Paging cursor sent with onBTMore. -1000L, -1 and -1L are the unset values; the code treats
     * the list as having more pages when any of the three differs from them.
     */
    private long startId;
    private int startIdx;
    private long listId;

    /**
     * Id returned by CommunityMgr for the request in flight, or 0 when none. refreshList and
     * onBTMore issue no new request while it is non-zero, and the item-list receiver ignores
     * responses whose requestId does not match it.
     */
    private int pendingRequestId = 0;
    private boolean initialized = false;
    /**
     * True when onCreateView handed back the retained rootView. onViewCreated and
     * onActivityCreated then skip their setup so the existing list, adapter and state are kept.
     */
    private boolean viewReused = false;
    /**
     * Set by refreshList and cleared by the home-info receiver, so a second refresh is ignored
     * while the first is pending.
     */
    private boolean refreshing = false;
    /**
     * Assigned directly in newInstance rather than stored in the arguments Bundle; it is passed to
     * the adapter and returned by getPageName.
     */
    private String pageName;
    /**
     * Shared user lookup for the post and answer rows. Filled from every response's user infos,
     * and from the signed-in user when isSelf.
     */
    private CommunityUserCacheHelper userCacheHelper;
    /**
     * Display rows. The adapter receives this list through setItems, so any add or remove must be
     * paired with the matching notify call or the RecyclerView indexes drift.
     */
    private List<BaseItem> items;
    /**
     * Raw entries from the first page plus every appended page. refreshItems rebuilds the rows
     * from it, and removePostFromData and removeAnswerFromData drop entries so that a rebuild does
     * not bring deleted content back.
     */
    private List<MItemData> itemDataList;
    /**
     * Whether uid is the signed-in user. Only then are unsent posts and failed questions from
     * local storage merged into the list.
     */
    private boolean isSelf;

    private CommunityPostOperImpl postOper;

    /**
     * Builds the fragment with uid, cid and type in its arguments. pageName is set on the instance
     * because it does not go into the Bundle.
     */
    public static MyCommunityHomeFragment newInstance(String pageName, long uid, long cid, int type) {
        Bundle arguments = new Bundle();
        arguments.putLong("uid", uid);
        arguments.putLong("cid", cid);
        arguments.putInt("type", type);
        MyCommunityHomeFragment fragment = new MyCommunityHomeFragment();
        fragment.pageName = pageName;
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * Returns the retained rootView when there is one and flags viewReused, so the later lifecycle
     * callbacks can tell a fresh inflate from a reused view.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            viewReused = false;
            return inflater.inflate(R.layout.fragment_recyclerview_community, container, false);
        } else {
            viewReused = true;
            return rootView;
        }
    }

    /**
     * Wires the RecyclerView only for a freshly inflated view. A reused view already has its
     * layout manager, listeners and adapter.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (!viewReused) {
            loadingView = view.findViewById(R.id.view_loading);
            listView = view.findViewById(R.id.listview);

            layoutManager = new LinearLayoutManager(getContext());
            listView.setLayoutManager(layoutManager);

            PauseRecycleViewOnScrollListener listener = new PauseRecycleViewOnScrollListener(
                    SimpleImageLoader.with(this),
                    true, null);
            listView.addOnScrollListener(listener);
            // With no item animator, the many notifyItemChanged calls below redraw rows without
            // the default change animation.
            listView.setItemAnimator(null);
            // The list calls onBTMore on this fragment when the user reaches the bottom.
            listView.setLoadMoreListener(this);
            listView.setItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(BaseRecyclerHolder holder, int position) {
                    handleItemClick(position);

                }
            });
        }
    }

    /**
     * Routes a tap by row type. The types are the ones the builders assign: 1 to 3 are post rows,
     * 4 to 7 are ad rows (7 is the video flow), 8 is a tag header, 9 is a post inside a tag
     * section, 10 is an article, 11 is an event topic, 12 and 13 are question rows, and 16 is the
     * view-more row. Any other type, such as a separator or the empty row, is ignored.
     */
    private void handleItemClick(int position) {
        // Guards against a stale position, for example a tap delivered after a removal shrank the
        // list.
        if (!ArrayUtils.inRange(items, position)) {
            return;
        }

        BaseItem item = items.get(position);
        switch (item.itemType) {
            case 1:
            case 2:
            case 3:
                onLocalPostClick(item);
                break;
            case 4:
            case 5:
            case 6:
                onPromClick(item);
                break;
            case 7:
                onPromVideoClick(item);
                break;
            case 8:
                onTopicRelatedTagClick(item);
                break;
            case 9:
                onPostItemClick(item);
                break;
            case 10:
                onArticleItemClick(item);
                break;
            case 11:
                onEventTopicClick(item);
                break;
            case 12:
                onIdeaAnswerClick(item);
                break;
            case 13:
                onIdeaAnswerDetailClick(item);
                break;
            case 16:
                onTopicViewMoreClick(item);
                break;
            default:
                break;
        }
    }

    /**
     * Opens the tag's URL through onQbb6Click and then logs the click with the tag's track info.
     */
    private void onTopicRelatedTagClick(BaseItem item) {
        if (!(item instanceof TopicRelatedTagItem)) {
            return;
        }
        TopicRelatedTagItem tagItem = (TopicRelatedTagItem) item;
        onQbb6Click(tagItem.url);
        AliAnalytics.logCommunityV3(getPageNameWithId(), "Click",
                tagItem.logTrackInfoV2);
    }

    /**
     * Handles post rows inside tag sections (type 9). openTopicDetail also logs a click when
     * findPostItemById finds the row, so one tap here produces that event as well as the one
     * below.
     */
    private void onPostItemClick(BaseItem item) {
        if (!(item instanceof CommunityPostItem)) {
            return;
        }
        CommunityPostItem postItem = (CommunityPostItem) item;
        openTopicDetail(postItem.pid);
        AliAnalytics.logCommunityV3(getPageNameWithId(), "Click",
                postItem.logTrackInfoV2);
    }


    /**
     * Opens the URL only when it is non-empty, but logs under a fixed page name instead of
     * getPageNameWithId.
     */
    private void onTopicViewMoreClick(BaseItem item) {
        if (!(item instanceof TopicRelatedViewMoreItem)) {
            return;
        }
        TopicRelatedViewMoreItem moreItem = (TopicRelatedViewMoreItem) item;
        if (!TextUtils.isEmpty(moreItem.url)) {
            onQbb6Click(moreItem.url);
        }
        AliAnalytics.logCommunityV3("Community_Tag_Detail",
                "Click_More",
                moreItem.logTrackInfoV2);
    }

    private void onArticleItemClick(BaseItem item) {
        if (!(item instanceof CommunityArticleItem)) {
            return;
        }

        CommunityArticleItem articleItem = (CommunityArticleItem) item;
        onQbb6Click(articleItem.url);
        AliAnalytics.logCommunityV3(getPageNameWithId(), "Click",
                articleItem.logTrackInfoV2);
    }

    /**
     * Logs a video click, reports the ad's track list with action code 2, then plays the ad's
     * video item.
     */
    private void onPromVideoClick(BaseItem item) {
        if (!(item instanceof CommunityPromItem)) {
            return;
        }

        CommunityPromItem promItem = (CommunityPromItem) item;
        logCommunityClick(null, null, "Click_Video", promItem.logTrackInfoV2);
        AdMonitor.addMonitorLog(activity, promItem.adTrackApiListV2, 2);
        PlayVideoUtils.playVideo(getBTActivity(), promItem.videoItem);
    }

    /**
     * Ad rows of flow types 6 to 8. The click is logged and reported to the ad monitor before the
     * URL is opened.
     */
    private void onPromClick(BaseItem item) {
        if (!(item instanceof CommunityPromItem)) {
            return;
        }

        CommunityPromItem promItem = (CommunityPromItem) item;

        logCommunityClick(null, null, "Click", promItem.logTrackInfoV2);
        AdMonitor.addMonitorLog(activity, promItem.adTrackApiListV2, 2);
        onQbb6Click(promItem.url);
    }

    /**
     * Answer-card rows (type 12) open the question page through onQuestionClick. Ad tracking is
     * taken from the embedded answer item when it exists.
     */
    private void onIdeaAnswerClick(BaseItem item) {
        if (!(item instanceof CommunityIdeaQuestionItem)) {
            return;
        }

        CommunityIdeaQuestionItem ideaItem = (CommunityIdeaQuestionItem) item;
        onQuestionClick(ideaItem.qid, ideaItem.aid, ideaItem.logTrackInfoV2,
                ideaItem.answerItem != null ? ideaItem.answerItem.adTrackApiListV2 : null);
    }

    /**
     * The click is logged even for a post still held locally; such a post only shows a tip,
     * because it has no server page to open yet.
     */
    private void onLocalPostClick(BaseItem item) {
        if (!(item instanceof CommunityPostItem)) {
            return;
        }

        CommunityPostItem postItem = (CommunityPostItem) item;
        AliAnalytics.logCommunityV3(getPageNameWithId(), "Click",
                postItem.logTrackInfoV2);
        if (CommunityMgr.isLocal(postItem.localState)) {
            ConfigCommonUtils.showError(getContext(), getString(R.string.str_act_share_dis_tip));
        } else {
            openTopicDetail(postItem.pid);
        }
    }


    /**
     * Local answers only show a tip. Otherwise it opens the answer detail page in single mode,
     * with no scroll to comments and a question-detail key of -1. A routing failure is swallowed,
     * and the click is logged only when the row has an answer item.
     */
    private void onIdeaAnswerDetailClick(BaseItem item) {
        if (!(item instanceof CommunityIdeaQuestionItem)) {
            return;
        }

        CommunityIdeaQuestionItem ideaItem = (CommunityIdeaQuestionItem) item;
        if (CommunityMgr.isLocal(ideaItem.answerLocalStatus)) {
            ConfigCommonUtils.showTipInfo(getContext(), R.string.str_act_share_dis_tip);
            return;
        }
        try {
            QbbRouter.with(getContext())
                    .build(new RouteUrl.Builder("qbb6url://parent/idea/answer/detail")
                            .withInt("router", 4)
                            .withLong("key_qid", ideaItem.qid)
                            .withLong("key_aid", ideaItem.aid)
                            .withBoolean("key_answer_detail_single_mode", true)
                            .withBoolean("key_scroll_to_comment", false)
                            .withLong("key_question_detail_key", -1L)
                            .withBoolean("key_from_question_detail", false)
                            .build())
                    .go();
        } catch (Exception e) {
        }
        if (ideaItem.answerItem != null) {
            AliAnalytics.logCommunityV3(getPageNameWithId(), "Click",
                    ideaItem.answerItem.logTrackInfoV2);
        }
    }

    /**
     * Topic types 10, 3, 11 and 12 share one path: a non-empty actionUrl is loaded with loadBTUrl
     * when BTUrl.parser accepts it, and is opened as a help page when it does not. Every other
     * type opens the event post list for a result, so onActivityResult can adjust the row's post
     * count. The click is logged in every case.
     */
    private void onEventTopicClick(BaseItem item) {
        if (!(item instanceof CommunityEventTopicItem)) {
            return;
        }

        CommunityEventTopicItem eventItem = (CommunityEventTopicItem) item;
        if (eventItem.topicType == 10) {
            if (!TextUtils.isEmpty(eventItem.actionUrl)) {
                if (BTUrl.parser(eventItem.actionUrl) != null) {
                    loadBTUrl(eventItem.actionUrl, null, 0, getPageName());
                } else {
                    RouterGoUtils.toHelp(getContext(), eventItem.actionUrl);
                }
            }
        } else if (eventItem.topicType == 3) {
            if (!TextUtils.isEmpty(eventItem.actionUrl)) {
                if (BTUrl.parser(eventItem.actionUrl) != null) {
                    loadBTUrl(eventItem.actionUrl, null, 0, getPageName());
                } else {
                    RouterGoUtils.toHelp(getContext(), eventItem.actionUrl);
                }
            }
        } else if (eventItem.topicType == 11) {
            if (!TextUtils.isEmpty(eventItem.actionUrl)) {
                if (BTUrl.parser(eventItem.actionUrl) != null) {
                    loadBTUrl(eventItem.actionUrl, null, 0, getPageName());
                } else {
                    RouterGoUtils.toHelp(getContext(), eventItem.actionUrl);
                }
            }
        } else if (eventItem.topicType == 12) {
            if (!TextUtils.isEmpty(eventItem.actionUrl)) {
                if (BTUrl.parser(eventItem.actionUrl) != null) {
                    loadBTUrl(eventItem.actionUrl, null, 0, getPageName());
                } else {
                    RouterGoUtils.toHelp(getContext(), eventItem.actionUrl);
                }
            }
        } else {
            try {
                QbbRouter.with(this)
                        .build(new RouteUrl.Builder("qbb6url://event/post/list")
                                .withLong("event_topic_id", eventItem.tid)
                                .withBoolean("is_module_skip", true)
                                .withString("secret", eventItem.secret)
                                .build(), EventExInfo.REQUEST_CODE_TO_EVENT_POST_LIST)
                        .go();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        AliAnalytics.logCommunityV3(getPageNameWithId(), "Click",
                eventItem.logTrackInfoV2);
    }

    /**
     * The user cache helper is created even for a reused view, because initCommunityListData may
     * already have created it. The rest runs only for a fresh view, in order: read the arguments,
     * decide isSelf, seed the cache, create items and postOper, then build rows from any data
     * pushed in beforehand.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (null == userCacheHelper) {
            userCacheHelper = new CommunityUserCacheHelper();
        }
        if (!viewReused) {
            // The host must be a MyCommunityActivity; any other context throws ClassCastException
            // here.
            activity = (MyCommunityActivity) getContext();
            Bundle bd = getArguments();
            if (bd != null) {
                uid = bd.getLong("uid", -1L);
                cid = bd.getLong("cid", -1L);
                type = bd.getInt("type", -1);
            }
            isSelf = CommunityDetailBaseActivity.isSelf(uid);

            if (isSelf) {
                // Seeds the cache with the signed-in user, so that rows for the user's own local
                // posts can resolve author details before any server response arrives.
                userCacheHelper.addSingleUserCache(CommunityMgr.getInstance().getSelfUser());
            }
            items = new ArrayList<>();
            // postOper calls back into this fragment to find a row by pid and to show the
            // operation dialog for that row through the host activity.
            postOper = new CommunityPostOperImpl(activity, this, new CommunityPostOperImpl.OnCommunityPostOperHelper() {
                @Override
                public CommunityPostItem findPostItem(long pid) {
                    return findPostItemById(pid);
                }

                @Override
                public void showOperDlg(long pid) {
                    if (null != activity) {
                        activity.showOperDlg(pid, findPostItemById(pid));
                    }
                }
            });
            initialized = true;
            // initCommunityListData can deliver the first page before the view exists. In that
            // case the rows are built here and the loading view is hidden.
            if (itemDataList != null) {
                refreshItems(itemDataList);
                hideLoading();
            }
        }
    }

    /**
     * All list updates arrive as message-looper broadcasts. Each receiver first filters by uid,
     * cid or request id where the payload carries them, then patches items and notifies the
     * adapter.
     */
    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();

        // Follow result. The new relation is written into the cached user and every post row by
        // that user. When the response has no relation, 0 is passed to the rows and the cache is
        // left unchanged.
        registerMessageReceiver("/community/user/follow", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                hideWaitDialog();
                if (isMessageOK(msg)) {
                    long toUid = msg.getData().getLong("uid", 0L);
                    UserRelationRes res = (UserRelationRes) msg.obj;
                    int relation = 0;
                    if (res != null && res.getRelation() != null) {
                        relation = res.getRelation();
                        User user = userCacheHelper.getUserInCache(toUid);
                        if (null != user) {
                            user.setRelation(relation);
                        }
                    }

                    updateFollowRelation(toUid, relation);
                }

            }
        });

        // Response to refreshList. Responses for another uid or cid are dropped before any flag is
        // cleared, so only this fragment's own response ends the refresh.
        registerMessageReceiver("/community/brand/user/info/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                long uid = 0L;
                long cid = 0L;

                Bundle data = msg.getData();
                if (data != null) {
                    uid = data.getLong("uid", 0L);
                    cid = data.getLong("cid", 0L);
                }
                if (uid != MyCommunityHomeFragment.this.uid || cid != getCid()) {
                    return;
                }
                // Clearing both flags here is what lets the next refreshList or onBTMore go out.
                pendingRequestId = 0;
                refreshing = false;
                hideLoading();
                if (isMessageOK(msg)) {
                    BrandUserInfoRes res = (BrandUserInfoRes) msg.obj;
                    if (null != res) {
                        if (userCacheHelper != null) {
                            userCacheHelper.addSingleUserCache(res.getUser().getUser());
                        }
                        ItemDataList dataList = null;
                        List<UserInfoCategory> list = res.getCategoryList();
                        if (null != list) {
                            // Takes the item list of the category whose cid matches this fragment;
                            // if several match, the last one wins.
                            for (UserInfoCategory category : list) {
                                if (category.getCid() == getCid()) {
                                    dataList = category.getItemDataList();
                                }
                            }
                        }
                        // The response has no list for this category, so the raw data and cursor
                        // are reset and the rebuild below shows the empty row.
                        if (dataList == null) {
                            itemDataList = null;
                            startId = -1000L;
                            startIdx = -1;
                            listId = -1L;
                        } else {
                            if (userCacheHelper != null) {
                                userCacheHelper.addUserCache(dataList.getUserInfos());
                            }
                            if (dataList.getStartId() != null) {
                                startId = dataList.getStartId();
                            } else {
                                startId = -1000L;
                            }
                            if (dataList.getStartIdx() != null) {
                                startIdx = dataList.getStartIdx();
                            } else {
                                startIdx = -1;
                            }
                            if (dataList.getListId() != null) {
                                listId = dataList.getListId();
                            } else {
                                listId = -1L;
                            }
                            itemDataList = dataList.getList();
                        }
                    }
                    // Also runs when res is null, in which case the rows are rebuilt from the
                    // itemDataList already held.
                    refreshItems(itemDataList);
                } else {
                    // On failure, rows already shown are kept; the cursor is reset and the empty
                    // row shown only when nothing was on screen.
                    if (items == null || items.isEmpty()) {
                        startId = -1000L;
                        startIdx = -1;
                        listId = -1L;
                        refreshItems(null);
                    }
                }
            }
        });

        // Next-page response to onBTMore. It is accepted when uid and cid match and the requestId
        // matches the pending id, or when nothing is pending. A mismatched id is dropped so that a
        // late page cannot land after a refresh.
        registerMessageReceiver("/community/brand/user/category/item/list/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle data = msg.getData();
                long uid = 0L;
                long cid = -1L;
                int requestId = 0;
                if (data != null) {
                    uid = data.getLong("uid", 0L);
                    cid = data.getLong("cid", -1L);
                    requestId = data.getInt("requestId", 0);
                }
                if (uid != MyCommunityHomeFragment.this.uid || cid != getCid() ||
                        (pendingRequestId != requestId && pendingRequestId != 0)) {
                    return;
                }
                hideLoading();
                pendingRequestId = 0;
                List<MItemData> dataList = null;
                boolean has = false;
                if (isMessageOK(msg)) {
                    ItemDataListRes res = (ItemDataListRes) msg.obj;
                    if (null != res) {
                        ItemDataList resultList = res.getDataList();
                        if (resultList != null) {
                            if (null != userCacheHelper) {
                                userCacheHelper.addUserCache(resultList.getUserInfos());
                            }
                            dataList = resultList.getList();
                            // allCount of -1 (missing) leaves the host's post count untouched.
                            int allCount = V.ti(resultList.getAllCount(), -1);
                            startId = V.tl(resultList.getStartId(), -1000L);
                            startIdx = V.ti(resultList.getStartIdx(), -1);
                            listId = V.tl(resultList.getListId(), -1L);

                            if (allCount >= 0) {
                                activity.setPostNum(allCount);
                            }
                            if (dataList != null) {
                                // More pages exist when any cursor part is set. For example,
                                // startId -1000, startIdx -1 and listId 5 gives true; all three
                                // unset gives false.
                                has = (startId != -1000L || startIdx >= 0 ||
                                        listId >= 0);
                                if (itemDataList == null) {
                                    itemDataList = new ArrayList<>();
                                }
                                itemDataList.addAll(dataList);
                            }
                        }
                    }
                }
                // Runs even on failure, with a null list and has false, so the trailing load-more
                // row is removed and paging stops.
                appendItems(dataList, has);
            }
        });

        // Upload progress for this user's posts. onPostDeleted acts on state 3 and
        // onPostStatusChanged on the other local states, so both are called and each ignores what
        // it does not handle. The error text is shown only while the fragment is visible.
        registerMessageReceiver("MSG.COMMUNITY_POST.UPLOAD", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle bd = msg.getData();
                long uid = bd.getLong("uid", 0L);
                long pid = bd.getLong("community_post_id", 0L);
                int status = bd.getInt("status", 0);
                String errorInfo = bd.getString("error_info");
                if (uid != MyCommunityHomeFragment.this.uid) {
                    return;
                }
                onPostDeleted(pid, status);
                onPostStatusChanged(pid, status);
                if (isFragmentVisible()) {
                    if (!TextUtils.isEmpty(errorInfo)) {
                        ConfigCommonUtils.showError(getContext(), errorInfo);
                    }
                }
            }
        });

        // A new comment adds one to the post's comment count; the reply count is untouched.
        registerMessageReceiver("/community/comment/add", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                long pid = msg.getData().getLong("community_post_id", 0L);
                if (isMessageOK(msg)) {
                    updateCommentNum(pid, 0, true);
                }
            }
        });

        // Deleting a comment also removes its replies from the reply count, using reply_num from
        // the payload.
        registerMessageReceiver("/community/comment/delete", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                long pid = msg.getData().getLong("community_post_id", 0L);
                int replyNum = msg.getData().getInt("reply_num", 0);
                if (isMessageOK(msg)) {
                    updateCommentNum(pid, replyNum, false);
                }
            }
        });

        registerMessageReceiver("/community/reply/add", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                long pid = msg.getData().getLong("community_post_id", 0L);
                if (isMessageOK(msg)) {
                    updateReplyNum(pid, true);
                }
            }
        });

        registerMessageReceiver("/community/reply/delete", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                long pid = msg.getData().getLong("community_post_id", 0L);
                if (isMessageOK(msg)) {
                    updateReplyNum(pid, false);
                }
            }
        });

        // Report result: a success tip, or the error for code arg1.
        registerMessageReceiver("/audit/complain/add", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                hideWaitDialog();
                if (isMessageOK(msg)) {
                    ConfigCommonUtils.showTipInfo(getContext(), R.string.str_community_report_sucess_tip);
                } else {
                    ConfigCommonUtils.showError(getContext(), msg.arg1);
                }
            }
        });

        // Post deletion. Whether the post was collected, and whether its row exists, is checked
        // before removePostItem runs, because after removal both lookups would fail and the host's
        // collect and delete counters would not be updated.
        registerMessageReceiver("POST_STATE_DELETE", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                hideBTWaittingDialog();
                Bundle data = msg.getData();
                long pid = 0L;
                if (data != null) {
                    pid = data.getLong("community_post_id", 0L);
                }
                if (isMessageOK(msg)) {
                    if (isFragmentVisible()) {
                        ConfigCommonUtils.showTipInfo(getContext(), R.string.str_community_delete_success);
                    }
                    if (null != activity && isPostCollected(pid)) {
                        activity.onUserCollect(false);
                    }

                    if (null != activity && null != findPostItemById(pid)) {
                        activity.onUserDelete();
                    }
                    removePostItem(pid);
                } else {
                    if (isFragmentVisible()) {
                        if (DWNetWorkUtils.isNetworkError(msg.arg1)) {
                            ConfigCommonUtils.showError(getContext(), msg.arg1);
                        } else {
                            ConfigCommonUtils.showError(getContext(), getErrorInfo(msg));
                        }
                    }
                }
            }
        });

        // A local post got its server id; the matching local row is switched over to it.
        registerMessageReceiver("/community/post/add", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                long pid = msg.getData().getLong("community_post_id", 0L);
                long lpid = msg.getData().getLong("community_local_post_id", 0L);
                if (isMessageOK(msg)) {
                    replaceLocalPost(pid, lpid);
                }
            }
        });

        // Like result. On success the stored like state is applied and the count moves by one. On
        // failure the state is flipped back. While visible, a network error or an unknown error
        // shows a message and leaves the count alone. Error 16005 forces liked with the count up,
        // and 16006 forces unliked with the count down. When not visible, the count is never
        // changed on failure.
        registerMessageReceiver("/community/post/like", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle bd = msg.getData();
                long pid = 0L;
                boolean isLiked = false;
                if (bd != null) {
                    pid = bd.getLong("community_post_id", 0L);
                    isLiked = bd.getBoolean("community_post_like", false);
                }
                boolean needUpdate = false;
                if (isMessageOK(msg)) {
                    needUpdate = true;
                } else {
                    needUpdate = true;
                    isLiked  = !isLiked;
                    if (isFragmentVisible()) {
                        if (DWNetWorkUtils.isNetworkError(msg.arg1)) {
                            needUpdate = false;
                            ConfigCommonUtils.showError(getContext(), msg.arg1);
                        } else if (16005 == msg.arg1) {
                            isLiked = true;
                        } else if (16006 == msg.arg1) {
                            isLiked = false;
                        } else {
                            needUpdate = false;
                            ConfigCommonUtils.showError(getContext(), getErrorInfo(msg));
                        }
                    } else {
                        needUpdate = false;
                    }
                }
                updateLikeState(pid, isLiked, needUpdate);
            }
        });

        // Only a successful collect changes the row; a failure just closes the wait dialog.
        registerMessageReceiver("/community/post/collect", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                hideBTWaittingDialog();
                if (isMessageOK(msg)) {
                    Bundle bd = msg.getData();
                    if (bd != null) {
                        long pid = bd.getLong("community_post_id", 0L);
                        boolean isCollect = bd.getBoolean("community_post_collect", false);
                        updateCollectState(pid, isCollect);
                    }
                }
            }
        });

        // Answer upload progress for this user. removeIdeaAnswer handles state 3 and
        // updateIdeaAnswerStatus the other local states.
        registerMessageReceiver("MSG.IDEA_ANSWER.UPLOAD", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle bd = msg.getData();
                long uid = bd.getLong("uid", 0L);
                long aid = bd.getLong("idea_answer_id", 0L);
                int status = bd.getInt("status", 0);
                long qid = bd.getLong("idea_answer_qid", 0L);
                String errorInfo = bd.getString("error_info");
                if (uid != MyCommunityHomeFragment.this.uid) {
                    return;
                }
                removeIdeaAnswer(qid, aid, status);
                updateIdeaAnswerStatus(qid, aid, status);
                if (isFragmentVisible()) {
                    if (!TextUtils.isEmpty(errorInfo)) {
                        ConfigCommonUtils.showError(getContext(), errorInfo);
                    }
                }
            }
        });

        registerMessageReceiver("IDEA_ANSWER_ADD", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                long aid = msg.getData().getLong("idea_answer_id", 0L);
                long lid = msg.getData().getLong("idea_local_answer_id", 0L);
                if (isMessageOK(msg)) {
                    replaceLocalIdea(aid, lid);
                }
            }
        });

        // The comment payload has both ids, so the row must match both qid and aid.
        registerMessageReceiver("IDEA_COMMENT_ADD", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                long qid = msg.getData().getLong("key_qid", 0L);
                long aid = msg.getData().getLong("key_aid", 0L);
                if (isMessageOK(msg)) {
                    increaseAnswerCommentNum(qid, aid);
                }
            }
        });

        // Deleting a comment subtracts the comment itself plus its reply_num replies.
        registerMessageReceiver("IDEA_COMMENT_DELETE", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                long aid = msg.getData().getLong("key_aid", 0L);
                int replyNum = msg.getData().getInt("reply_num", 0);
                if (isMessageOK(msg)) {
                    decreaseAnswerCommentNum(aid, replyNum);
                }
            }
        });

        // Reply events carry only the answer id, so -1L tells increaseAnswerCommentNum to match on
        // aid alone.
        registerMessageReceiver("IDEA_REPLY_ADD", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                long aid = msg.getData().getLong("key_aid", 0L);
                if (isMessageOK(msg)) {
                    increaseAnswerCommentNum(-1L, aid);
                }
            }
        });

        // Passing 0 removes exactly one from the answer's comment count.
        registerMessageReceiver("IDEA_REPLY_DELETE", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                long aid = msg.getData().getLong("key_aid", 0L);
                if (isMessageOK(msg)) {
                    decreaseAnswerCommentNum(aid, 0);
                }
            }
        });

        // key_like_status of 1 means liked; a missing value (-1) or any other value means not
        // liked. On failure the state is flipped back and, while visible, an error is shown; the
        // count changes only when the request succeeded.
        registerMessageReceiver("IDEA_ANSWER_LIKE_UPDATE", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                long qid = 0L;
                long aid = 0L;
                boolean isLiked = false;
                Bundle bundle = msg.getData();
                if (bundle != null) {
                    qid = bundle.getLong("key_qid", 0L);
                    aid = bundle.getLong("key_aid", 0L);
                    isLiked = bundle.getInt("key_like_status", -1) == 1 ? true : false;
                }
                boolean ok = isMessageOK(msg);
                if (!ok) {
                    isLiked = !isLiked;
                    if (isFragmentVisible()) {
                        if (DWNetWorkUtils.isNetworkError(msg.arg1)) {
                            ConfigCommonUtils.showError(getContext(), msg.arg1);
                        } else {
                            ConfigCommonUtils.showError(getContext(), getErrorInfo(msg));
                        }
                    }
                    ok = false;
                } else {
                    ok = true;
                }
                updateAnswerLike(qid, aid, isLiked, ok);
            }
        });

        // Removes the answer's row and its raw entry, so a later rebuild does not show it again.
        registerMessageReceiver("IDEA_ANSWER_DELETE", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle bundle = msg.getData();
                if (bundle != null) {
                    long aid = bundle.getLong("key_aid", 0L);
                    long qid = bundle.getLong("key_qid", 0L);
                    if (isMessageOK(msg)) {
                        removeIdeaAnswerAndRefresh(qid, aid);
                    }
                }
            }
        });
    }

    /**
     * Called by the host with data it already holds, possibly before onActivityCreated. It only
     * stores the raw list, the cursor and the users; rows are built later by onActivityCreated or
     * refreshItems. A null list resets the cursor to its unset values.
     */
    @Override
    public void initCommunityListData(ItemDataList list, boolean has) {
        hasMore = has;
        if (list == null) {
            itemDataList = null;
            startId = -1000L;
            startIdx = -1;
            listId = -1L;
        } else {
            if (userCacheHelper == null) {
                userCacheHelper = new CommunityUserCacheHelper();
            }
            userCacheHelper.addUserCache(list.getUserInfos());
            itemDataList = list.getList();
            startId = V.tl(list.getStartId(), -1000L);
            startIdx = V.ti(list.getStartIdx(), -1);
            listId = V.tl(list.getListId(), -1L);
        }
    }

    /**
     * Rebuilds all rows from the raw list. The old list is cleared and items is replaced by a new
     * list that is handed to the adapter with setItems. For type 0 unsent local posts are put at
     * the top, and for type 2 failed questions. The view must exist, because the first call builds
     * the adapter on listView.
     */
    private void refreshItems(List<MItemData> list) {
        ArrayUtils.clear(items);
        if (ArrayUtils.isNotEmpty(list)) {
            items = analyzeCommunityItemData(list);
        } else {
            items = new ArrayList<>();
        }
        if (type == 0) {
            addNeedAddPosts(items);
        } else if (type == 2) {
            addFailedQuestions(items);
        }
        // A load-more row is added only for a full page with a cursor to continue from. For
        // example, 20 entries with startIdx 20 adds it, while 19 entries or an unset cursor does
        // not.
        boolean needLoadingMore = list != null && list.size() >= 20 &&
                (startId != -1000L || startIdx >= 0 || listId >= 0);
        // category 3 never shows the load-more footer
        needLoadingMore = needLoadingMore && getCid() != 3L;
        if (needLoadingMore) {
            items.add(new BaseItem(1002));
        }

        // The empty row's text depends on type; only type 0 also shows the new-topic button.
        if (items.isEmpty()) {
            if (getType() == 0) {
                CommunityEmptyItem empty = new CommunityEmptyItem(1004);
                empty.setMyEmptyText(getResources().getString(R.string.str_community_own_empty_tip1));
                empty.setEmptyText(getResources().getString(R.string.str_community_own_empty_tip));
                empty.isShowTopicBtn = true;
                items.add(empty);
            } else if (getType() == 2) {
                CommunityEmptyItem empty = new CommunityEmptyItem(1004);
                empty.setMyEmptyText(getResources().getString(R.string.str_community_own_empty_tip1));
                empty.setEmptyText(getResources().getString(R.string.str_community_own_empty_tip));
                items.add(empty);
            } else {
                CommunityEmptyItem empty = new CommunityEmptyItem(1004);
                empty.setMyEmptyText(getResources().getString(R.string.empty_prompt_no_data));
                empty.setEmptyText(getResources().getString(R.string.empty_prompt_no_data));
                items.add(empty);
            }
        }

        if (adapter == null) {
            adapter = new CommunityHomeAdapter(listView, getActivity(), isSelf, getPageName());
            adapter.setItems(items);
            listView.setAdapter(adapter);
        } else {
            adapter.setItems(items);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Appends a page below the current rows. The load-more row nearest the end is removed first,
     * so that oldSize counts only content rows; then the new rows and, if more pages exist, a
     * fresh load-more row are added.
     */
    private void appendItems(List<MItemData> list, boolean needLoadingMore) {
        if (items == null) {
            items = new ArrayList<>();
        } else if (items.size() > 0) {
            for (int i = items.size() - 1; i >= 0; i--) {
                BaseItem item = items.get(i);
                if (item != null && item.itemType == 1002) {
                    items.remove(i);
                    if (adapter != null) {
                        adapter.notifyItemRemoved(i);
                    }
                    break;
                }
            }
        }
        // Example: 41 rows with the load-more row last gives 40 after removal; 21 new rows plus a
        // load-more row then notify positions 40 to 61.
        int oldSize = items.size();
        if (ArrayUtils.isNotEmpty(list)) {
            List<BaseItem> dlist = analyzeCommunityItemData(list);
            if (ArrayUtils.isNotEmpty(dlist)) {
                items.addAll(dlist);
            }
        }

        if (needLoadingMore) {
            items.add(new BaseItem(1002));
        }
        // Only reached when the list had no rows and the page brought none. The empty row added
        // here lies in the range notified below, because oldSize is 0.
        if (items.isEmpty()) {
            if (getType() == 0) {
                CommunityEmptyItem empty = new CommunityEmptyItem(1004);
                empty.setMyEmptyText(getResources().getString(R.string.str_community_own_empty_tip1));
                empty.setEmptyText(getResources().getString(R.string.str_community_own_empty_tip));
                empty.isShowTopicBtn = true;
                items.add(empty);
            } else if (getType() == 2) {
                CommunityEmptyItem empty = new CommunityEmptyItem(1004);
                empty.setMyEmptyText(getResources().getString(R.string.str_community_own_empty_tip1));
                empty.setEmptyText(getResources().getString(R.string.str_community_own_empty_tip));
                items.add(empty);
            } else {
                CommunityEmptyItem empty = new CommunityEmptyItem(1004);
                empty.setMyEmptyText(getResources().getString(R.string.empty_prompt_no_data));
                empty.setEmptyText(getResources().getString(R.string.empty_prompt_no_data));
                items.add(empty);
            }
        }

        if (adapter == null) {
            adapter = new CommunityHomeAdapter(listView, getActivity(), isSelf, getPageName());
            adapter.setItems(items);
            listView.setAdapter(adapter);
        } else {
            // With a null list and no more pages, the count is 0 and only the earlier removal is
            // visible.
            adapter.notifyItemRangeInserted(oldSize, items.size() - oldSize);
            adapter.notifyItemRangeChanged(oldSize, items.size() - oldSize);
        }
    }

    /**
     * Converts raw entries in order and skips null entries and entries with empty JSON. An
     * exception while converting one entry is caught, so one bad entry only loses its own rows.
     */
    public List<BaseItem> analyzeCommunityItemData(List<MItemData> dataList) {
        List<BaseItem> itemList = new ArrayList<>();
        for (int i = 0; i < dataList.size(); i++) {
            MItemData data = dataList.get(i);
            if (null == data) {
                continue;
            }
            int type = data.getType();
            if (TextUtils.isEmpty(data.getData())) {
                continue;
            }
            try {
                convertItemData(activity, itemList, data, type);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return itemList;
    }

    /**
     * Dispatch by data type: 1 is a post, 8 a question, 9 an event topic, 12 a tag with its posts,
     * 14 an article, and 15 to 19 titled cards. Other types yield no rows. Each builder appends to
     * the given list and may add several rows.
     */
    private void convertItemData(Context context, List<BaseItem> items, MItemData data, int type) {
        if (items == null || data == null) {
            return;
        }
        String json = data.getData();
        switch (type) {
            case 1:
                Post post = GsonUtil.convertJsonToObj(json, Post.class);
                addPostItem(context, items, post);
                break;
            case 9:
                addEventTopicItem(items, GsonUtil.convertJsonToObj(json, CommunityEventTopic.class));
                break;
            case 12:
                addTagItems(context, items, GsonUtil.convertJsonToObj(json, PostTagDetailSimple.class));
                break;
            case 8:
                addQuestionItem(items, GsonUtil.convertJsonToObj(json, CommunityQuestion.class));
                break;
            case 14:
                addArticleItem(items, GsonUtil.convertJsonToObj(json, CommunityArticle.class));
                break;
            case 15:
                UserPostCard postCard = GsonUtil.convertJsonToObj(json, UserPostCard.class);
                addUserPostCard(items, postCard);
                break;
            case 16:
                UserPostTagCard tagCard = GsonUtil.convertJsonToObj(json, UserPostTagCard.class);
                addUserPostTagCard(context, items, tagCard);
                break;
            case 17:
                CommunityUserAnswerCard answerCard = GsonUtil.convertJsonToObj(json, CommunityUserAnswerCard.class);
                addUserAnswerCard(items, answerCard);
                break;
            case 18:
                UserEventCard eventCard = GsonUtil.convertJsonToObj(json, UserEventCard.class);
                addUserEventCard(items, eventCard);
                break;
            case 19:
                UserArticleCard articleCard = GsonUtil.convertJsonToObj(json, UserArticleCard.class);
                addUserArticleCard(items, articleCard);
                break;
            default:
                break;
        }
    }

    private void addEventTopicItem(List<BaseItem> items, CommunityEventTopic topic) {
        if (topic == null) {
            return;
        }
        items.add(new CommunityEventTopicItem(topic, 11));
    }

    private void addArticleItem(List<BaseItem> items, CommunityArticle article) {
        if (article == null) {
            return;
        }
        CommunityArticleItem item = new CommunityArticleItem(10, article);
        item.setNeedLine(true);
        items.add(item);
    }

    /**
     * Question rows get type 13, the type that the answer upload, delete and replace handlers
     * search for. A 1001 row follows, which removeIdeaAnswer relies on when it deletes the pair.
     */
    private void addQuestionItem(List<BaseItem> items, CommunityQuestion question) {
        if (question == null) {
            return;
        }
        CommunityIdeaQuestionItem item = new CommunityIdeaQuestionItem(13,
                question, userCacheHelper, true);
        item.needBottomLine = true;
        item.singleLineHeight = CommunityMgr.getInstance().getContentTvSingleHeight(getContext());
        clearAnswererDesc(item);
        items.add(item);
        items.add(new BaseItem(1001));
    }

    /**
     * Emits a tag header (type 8), then the tag's posts as type 9 rows with a bottom line on all
     * but the last, then a 15 row, the view-more row (type 16) and a closing 1001 row. Posts with
     * a positive forceBannerType become banner items; the others become plain post items.
     */
    private void addTagItems(Context context, List<BaseItem> items, PostTagDetailSimple topicTag) {
        if (topicTag == null) {
            return;
        }
        TopicRelatedTagItem tagItem = new TopicRelatedTagItem(8, topicTag);
        tagItem.ignoreTopDivider = true;
        items.add(tagItem);
        List<Post> posts = topicTag.getPosts();
        for (int i = 0; i < posts.size(); i++) {
            Post mPost = posts.get(i);
            if (null == mPost) {
                continue;
            }
            if (mPost.getForceBannerType() > 0) {
                CommunityPostForceBannerItem item = new CommunityPostForceBannerItem(9,
                        mPost, getContext(), userCacheHelper);
                item.needBottomLine = i != posts.size() - 1;
                clearUserDesc(item);
                items.add(item);
            } else {
                CommunityPostItem item = new CommunityPostItem(9,
                        mPost, context, userCacheHelper);
                item.needBottomLine = i != posts.size() - 1;
                clearUserDesc(item);
                items.add(item);
            }
        }

        items.add(new BaseItem(15));
        items.add(new TopicRelatedViewMoreItem(16, topicTag));
        items.add(new BaseItem(1001));
    }

    /**
     * Banner types 6 and 7 become row type 2 and type 8 becomes row type 3; any other positive
     * banner type is dropped. Non-banner posts become row type 1. relationPost compares the
     * fragment's type field with 7, not the post's banner type. Each added post is followed by a
     * 1001 row, which removePostItem removes along with it.
     */
    private void addPostItem(Context context, List<BaseItem> items, Post post) {
        if (post == null) {
            return;
        }

        int postType = post.getForceBannerType();
        if (postType > 0) {
            CommunityPostForceBannerItem item = null;
            if (ArrayUtils.isAny(postType, 7, 6)) {
                item = new CommunityPostForceBannerItem(2, post, getContext(), userCacheHelper);
            } else if (postType == 8) {
                item = new CommunityPostForceBannerItem(3, post, getContext(), userCacheHelper);
            }
            if (item != null) {
                item.relationPost = type == 7;
                item.relationPostUid = uid;
                item.singleLineHeight = CommunityMgr.getInstance().getContentTvSingleHeight(getContext());
                clearUserDesc(item);
                items.add(item);
                items.add(new BaseItem(1001));
            }
        } else {
            CommunityPostItem item = new CommunityPostItem(1, post, context, userCacheHelper);
            item.relationPost = type == 7;
            item.relationPostUid = uid;
            item.singleLineHeight = CommunityMgr.getInstance().getContentTvSingleHeight(getContext());
            clearUserDesc(item);
            items.add(item);
            items.add(new BaseItem(1001));
        }
    }

    /**
     * Card layout: a title row (type 14) with a 1dp value, the card's posts and ads, then a
     * closing 1001 row.
     */
    private void addUserPostCard(List<BaseItem> items, UserPostCard postCard) {
        if (postCard == null) {
            return;
        }

        items.add(new CardTitleItem(14, postCard.getTitle(),
                BTScreenUtils.dp2px(getContext(), 1.0F)));
        addUserPostCardItems(items, postCard);
        items.add(new BaseItem(1001));
    }

    /**
     * For each tag: a header, its posts as type 9 rows (banner types 6, 7 and 8 all become type 9,
     * other positive types are dropped), and a 15 row between tags but not after the last. The
     * card ends with a 1001 row.
     */
    private void addUserPostTagCard(Context context, List<BaseItem> items, UserPostTagCard tagCard) {
        if (tagCard == null) {
            return;
        }

        items.add(new CardTitleItem(14, tagCard.getTitle(),
                BTScreenUtils.dp2px(getContext(), 4.0F)));
        List<PostTagDetailSimple> list = tagCard.getList();
        for (int i = 0; i < list.size(); i++) {
            PostTagDetailSimple topicTag = list.get(i);
            if (topicTag == null) {
                continue;
            }
            TopicRelatedTagItem tagItem = new TopicRelatedTagItem(8, topicTag);
            tagItem.ignoreTopDivider = true;
            items.add(tagItem);
            List<Post> posts = topicTag.getPosts();
            if (posts != null) {
                for (int j = 0; j < posts.size(); j++) {
                    Post mPost = posts.get(j);
                    if (null == mPost) {
                        continue;
                    }
                    int postType = mPost.getForceBannerType();
                    if (postType > 0) {
                        CommunityPostForceBannerItem item = null;
                        if (postType == 7 ||
                                postType == 6) {
                            item = new CommunityPostForceBannerItem(9,
                                    mPost, getActivity(), userCacheHelper);
                        } else if (postType == 8) {
                            item = new CommunityPostForceBannerItem(9,
                                    mPost, getActivity(), userCacheHelper);
                        }

                        if (item != null) {
                            if (j == posts.size() - 1) {
                                item.needBottomLine = false;
                            } else {
                                item.needBottomLine = true;
                            }
                            clearUserDesc(item);
                            items.add(item);
                        }
                    } else {
                        CommunityPostItem item = new CommunityPostItem(9,
                                mPost, context, userCacheHelper);
                        if (j == posts.size() - 1) {
                            item.needBottomLine = false;
                        } else {
                            item.needBottomLine = true;
                        }
                        clearUserDesc(item);
                        items.add(item);
                    }
                }
            }
            if (i != list.size() - 1) {
                items.add(new BaseItem(15));
            }
        }
        items.add(new BaseItem(1001));
    }

    /**
     * Questions in this card use row type 12, which the upload and delete handlers, checking only
     * type 13, do not touch. 15 rows separate the questions, and the bottom lines are turned off.
     */
    private void addUserAnswerCard(List<BaseItem> items, CommunityUserAnswerCard answerCard) {
        if (answerCard == null) {
            return;
        }

        items.add(new CardTitleItem(14, answerCard.getTitle(),
                0));
        List<CommunityQuestion> list = answerCard.getList();
        for (int i = 0; i < list.size(); i++) {
            CommunityQuestion question = list.get(i);
            if (question == null) {
                continue;
            }
            CommunityIdeaQuestionItem item = new CommunityIdeaQuestionItem(12,
                    question, userCacheHelper, true);
            item.needBottomLine = false;
            clearAnswererDesc(item);
            items.add(item);
            if (i != list.size() - 1) {
                items.add(new BaseItem(15));
            }
        }
        items.add(new BaseItem(1001));
    }

    /**
     * Only the entry at the last index is marked isLast; if that entry is null, no row is marked.
     */
    private void addUserEventCard(List<BaseItem> items, UserEventCard eventCard) {
        if (eventCard == null) {
            return;
        }
        items.add(new CardTitleItem(14, eventCard.getTitle(),
                0));
        List<CommunityEventTopic> list = eventCard.getList();
        for (int i = 0; i < list.size(); i++) {
            CommunityEventTopic topic = list.get(i);
            if (topic == null) {
                continue;
            }
            CommunityEventTopicItem item = new CommunityEventTopicItem(topic, 11);
            if (i == list.size() - 1) {
                item.isLast = true;
            }
            items.add(item);
        }
        items.add(new BaseItem(1001));
    }

    /**
     * A separator line is drawn under every article except the one at the last index.
     */
    private void addUserArticleCard(List<BaseItem> items, UserArticleCard articleCard) {
        if (articleCard == null) {
            return;
        }
        items.add(new CardTitleItem(14, articleCard.getTitle(),
                BTScreenUtils.dp2px(getContext(), 6.0F)));
        List<CommunityArticle> list = articleCard.getList();
        for (int i = 0; i < list.size(); i++) {
            CommunityArticle article = list.get(i);
            if (null == article) {
                continue;
            }
            CommunityArticleItem item = new CommunityArticleItem(10, article);
            if (i != list.size() - 1) {
                item.setNeedLine(true);
            }
            items.add(item);
        }
        items.add(new BaseItem(1001));
    }

    /**
     * Entries of type 1 are posts: the post is written to CommunityMgr through updatePostItem and
     * then added as a feed row. Entries of type 5 are ads: they are added only when they pass
     * isInvalidAdFlow and are not in the close list. All other types are skipped. The raw index is
     * passed on so the builders can leave out the separator after the last entry.
     */
    private void addUserPostCardItems(List<BaseItem> items, UserPostCard postCard) {
        List<MItemData> itemDataList = postCard.getList();
        if (ArrayUtils.isEmpty(itemDataList)) {
            return;
        }
        for (int i = 0; i < itemDataList.size(); i++) {
            MItemData data = itemDataList.get(i);
            if (data != null && !TextUtils.isEmpty(data.getData())) {
                int type = data.getType();
                switch (type) {
                    case 1:
                        Post post = GsonUtil.convertJsonToObj(data.getData(), Post.class);
                        if (post != null) {
                            CommunityMgr.getInstance().updatePostItem(data);
                            addFeedPost(items, itemDataList, i, post);
                        }
                        break;
                    case 5:
                        AdFlow adFlow = GsonUtil.convertJsonToObj(data.getData(), AdFlow.class);
                        if (!isInvalidAdFlow(adFlow)) {
                            int flowType = V.ti(adFlow.getFlowType());
                            if (!AdCloseHelper.getInstance().isInAdCloseList(adFlow)) {
                                addPromItem(items, itemDataList, i, adFlow, flowType);
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }


    /**
     * Maps the ad flow type to a row type: 6 to 4, 7 to 5, 8 to 6, 9 to 7. Other flow types add
     * nothing, not even a separator.
     */
    private void addPromItem(List<BaseItem> items, List<MItemData> dataList, int index, AdFlow adFlow, int flowType) {
        CommunityPromItem item = null;
        if (flowType == 6) {
            item = new CommunityPromItem(4, adFlow);
        } else if (flowType == 7) {
            item = new CommunityPromItem(5, adFlow);
        } else if (flowType == 8) {
            item = new CommunityPromItem(6, adFlow);
        } else if (flowType == 9) {
            item = new CommunityPromItem(7, adFlow);
        }
        if (item != null) {
            items.add(item);
            if (index != dataList.size() - 1) {
                items.add(new BaseItem(15));
            }
        }
    }


    /**
     * An ad is usable only when its type is exactly 1320 and it has a flow type; a null flow is
     * also rejected, so the caller may unbox getFlowType afterwards.
     */
    private boolean isInvalidAdFlow(AdFlow adFlow) {
        return adFlow == null || adFlow.getType() == null ||
                adFlow.getType().intValue() != 1320 || adFlow.getFlowType() == null;
    }


    /**
     * Same banner mapping as addPostItem, but rows are separated by 15 rows instead of 1001 rows,
     * and relationPost and singleLineHeight are not set.
     */
    private void addFeedPost(List<BaseItem> items, List<MItemData> dataList, int index, Post mPost) {
        int type = mPost.getForceBannerType();
        FragmentActivity activity = getActivity();
        if (type > 0) {
            CommunityPostForceBannerItem item = null;
            if (ArrayUtils.isAny(type, 7, 6)) {
                item = new CommunityPostForceBannerItem(2, mPost, activity, userCacheHelper);
            } else if (type == 8) {
                item = new CommunityPostForceBannerItem(3, mPost, activity, userCacheHelper);
            }
            if (item != null) {
                clearUserDesc(item);
                items.add(item);
                if (index != dataList.size() - 1) {
                    items.add(new BaseItem(15));
                }
            }
        } else {
            CommunityPostItem item = new CommunityPostItem(1, mPost, activity, userCacheHelper);
            clearUserDesc(item);
            items.add(item);
            if (index != dataList.size() - 1) {
                items.add(new BaseItem(15));
            }
        }
    }


    /**
     * Finds the local row whose pid equals the local id, gives it the server pid and localState 0,
     * and refreshes it from the cached post when CommunityMgr has one. The empty row is removed
     * first, so the indexes in the loop match the adapter. Only the first match is changed.
     */
    private void replaceLocalPost(long pid, long lpid) {
        Post post = CommunityMgr.getInstance().getPost(pid);
        if (items != null) {
            removeItemByType(1004);
            for (int i = 0; i < items.size(); i++) {
                BaseItem item = items.get(i);
                if (!isPostItem(item)) {
                    continue;
                }
                CommunityPostItem c = (CommunityPostItem) item;
                if (CommunityMgr.isLocal(c.localState)) {
                    if (lpid == c.pid) {
                        c.pid = pid;
                        c.localState = 0;
                        if (null != post) {
                            c.update(post, getContext(), userCacheHelper);
                            clearUserDesc(c);
                        }
                        if (adapter != null) {
                            adapter.notifyItemChanged(i);
                        }
                        break;
                    }
                }
            }
        }
    }

    /**
     * Searches from the end for the event topic row and moves its post count by one, never below
     * 0. A tid of 0 or less does nothing.
     */
    private void updateEventTopicPostNum(long tid, boolean add) {
        if (tid > 0) {
            int index = -1;
            boolean found = false;
            for (int i = items.size() - 1; i >= 0; i--) {
                BaseItem item = items.get(i);
                if (item instanceof CommunityEventTopicItem) {
                    CommunityEventTopicItem c = (CommunityEventTopicItem) item;
                    if (c.tid == tid) {
                        if (add) {
                            c.postNum = c.postNum + 1;
                        } else {
                            c.postNum = c.postNum - 1;
                            if (c.postNum < 0) {
                                c.postNum = 0;
                            }
                        }
                        index = i;
                        found = true;
                        break;
                    }
                }
            }
            if (found) {
                if (adapter != null) {
                    adapter.notifyItemChanged(index);
                }
            }
        }
    }

    /**
     * Matches post rows of types 1, 2, 3 and 9, stops at the first one, and redraws it with the
     * partial like payload. Example of a delete: commentNum 3, replyNum 5 and reply_num 2 give
     * commentNum 2 and replyNum 3; each count is clamped at 0.
     */
    private void updateCommentNum(long pid, int replyNum, boolean add) {
        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                BaseItem item = items.get(i);
                if (BaseItem.isAnyType(item, 1, 2, 3, 9)) {
                    CommunityPostItem c = (CommunityPostItem) item;
                    if (c.pid == pid) {
                        if (add) {
                            c.commentNum++;
                        } else {
                            c.commentNum--;
                            if (c.commentNum < 0) {
                                c.commentNum = 0;
                            }
                            c.replyNum = c.replyNum - replyNum;
                            if (c.replyNum < 0) {
                                c.replyNum = 0;
                            }
                        }

                        if (adapter != null) {
                            adapter.notifyItemChanged(i, MyCommunityHomeCardAdapter.likePayload);
                        }
                        break;
                    }
                }
            }
        }
    }

    private void updateReplyNum(long pid, boolean add) {
        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                BaseItem item = items.get(i);
                if (BaseItem.isAnyType(item, 1, 2, 3, 9)) {
                    CommunityPostItem c = (CommunityPostItem) item;
                    if (c.pid == pid) {
                        if (add) {
                            c.replyNum++;
                        } else {
                            c.replyNum--;
                            if (c.replyNum < 0) {
                                c.replyNum = 0;
                            }
                        }

                        if (adapter != null) {
                            adapter.notifyItemChanged(i, MyCommunityHomeCardAdapter.likePayload);
                        }
                        break;
                    }
                }
            }
        }
    }

    /**
     * Sets the like state and clears the in-progress flag on the first matching row. The count
     * moves only when update is true; that count is not clamped.
     */
    private void updateLikeState(long pid, boolean isLike, boolean update) {
        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                BaseItem item = items.get(i);
                if (BaseItem.isAnyType(item, 1, 2, 3, 9)) {
                    CommunityPostItem c = (CommunityPostItem) item;
                    if (c.pid == pid) {
                        c.isLiked = isLike;
                        c.zaning = false;
                        if (update) {
                            if (isLike) {
                                c.likeNum++;
                            } else {
                                c.likeNum--;
                            }
                        }
                        if (adapter != null) {
                            adapter.notifyItemChanged(i, MyCommunityHomeCardAdapter.likePayload);
                        }
                        break;
                    }
                }
            }
        }
    }

    /**
     * Skipped for type 0, whose adapter is built without follow buttons. Unlike the other
     * updaters, it updates every post row by the given user, since one author can have several
     * rows.
     */
    private void updateFollowRelation(long uid, int relation) {
        if (items == null || type == 0) {
            return;
        }
        for (int i = 0; i < items.size(); i++) {
            BaseItem item = items.get(i);
            if (isPostItem(item)) {
                CommunityPostItem c = (CommunityPostItem) item;
                if (c.uid == uid) {
                    if (c.userItem != null) {
                        c.userItem.relation = relation;
                        c.isRefresh = false;
                    }
                    if (adapter != null) {
                        adapter.notifyItemChanged(i, MyCommunityHomeCardAdapter.followPayload);
                    }
                }
            }
        }
    }

    /**
     * State 3 removes the post: the host's count drops by one, not below 0, and the row with its
     * divider is removed.
     */
    private void onPostDeleted(long pid, int localState) {
        if (activity != null &&
                localState == 3) {
            int num = activity.getPostNum() - 1;
            if (num < 0) {
                num = 0;
            }
            activity.setPostNum(num);
            removePostItem(pid);
        }
    }

    /**
     * Only type 0 lists track their own uploads. For local states other than 3, an existing row is
     * refreshed from the cached post and takes the new state. Otherwise, when the cached post
     * exists, a new row and a 1001 row are put at the top, the empty row is removed and the host's
     * count goes up by one.
     */
    private void onPostStatusChanged(long pid, int localState) {
        if (type != 0) {
            return;
        }

        if (activity != null) {
            if (CommunityMgr.isLocal(localState) &&
                    localState != 3) {
                CommunityPostItem item = findPostItemById(pid);
                if (item != null) {
                    if (items != null) {
                        for (int i = 0; i < items.size(); i++) {
                            BaseItem temp = items.get(i);
                            if (temp == null) {
                                continue;
                            }
                            if (isPostItem(temp)) {
                                CommunityPostItem c = (CommunityPostItem) temp;
                                if (c.pid == pid) {
                                    Post post = CommunityMgr.getInstance().getPost(pid);
                                    if (post != null) {
                                        c.update(post, getContext(), userCacheHelper);
                                    }
                                    c.localState = localState;
                                    if (adapter != null) {
                                        adapter.notifyItemChanged(i);
                                    }
                                    break;
                                }
                            }

                        }
                    }
                } else {
                    if (items != null) {
                        Post post = CommunityMgr.getInstance().getPost(pid);
                        if (post == null) {
                            return;
                        }
                        removeItemByType(1004);
                        int num = activity.getPostNum() + 1;
                        activity.setPostNum(num);
                        CommunityPostItem c = new CommunityPostItem(1, post, getContext(), userCacheHelper);
                        clearUserDesc(c);
                        try {
                            items.add(0, c);
                            items.add(1, new BaseItem(1001));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
            }
        }
    }


    /**
     * Only rows of type 1 are checked, so a collected banner post or a post inside a tag section
     * keeps its old flag.
     */
    private void updateCollectState(long pid, boolean isCollect) {
        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                BaseItem item = items.get(i);
                if (item == null) {
                    continue;
                }
                if (item.itemType == 1) {
                    CommunityPostItem postItem = (CommunityPostItem) item;
                    if (postItem.pid == pid) {
                        postItem.isCollected = isCollect;
                        if (null != adapter) {
                            adapter.notifyItemChanged(i);
                        }
                        break;
                    }
                }
            }
        }
    }

    /**
     * Removes the first post row of types 1 to 3 with this pid, then the 1001 row that now sits at
     * the same index, since builders put it right after the post. If no rows remain, the empty row
     * with the new-topic button is added. The raw entry is dropped in every case, so
     * reloadCacheAndLocal cannot bring the post back.
     */
    private void removePostItem(long pid) {
        boolean removeCommunityEmpty = false;
        boolean removeDivider = false;
        int index = 0;
        if (ArrayUtils.isNotEmpty(items)) {
            for (int i = 0; i < items.size(); i++) {
                BaseItem item = items.get(i);
                if (item != null && (
                        item.itemType == 1 ||
                                item.itemType == 2 ||
                                item.itemType == 3)
                        && (((CommunityPostItem) item).pid == pid)) {
                    items.remove(i);
                    removeCommunityEmpty = true;
                    index = i;
                    break;
                }
            }

            // the divider that followed the removed post now sits at its index
            for (int i = 0; i < items.size(); i++) {
                BaseItem item = items.get(i);
                if (item != null &&
                        item.itemType == 1001 && index == i) {
                    items.remove(i);
                    removeDivider = true;
                    break;
                }
            }

            if (items.isEmpty()) {
                CommunityEmptyItem empty = new CommunityEmptyItem(1004);
                empty.setMyEmptyText(getResources().getString(R.string.str_community_own_empty_tip1));
                empty.setEmptyText(getResources().getString(R.string.str_community_own_empty_tip));
                empty.isShowTopicBtn = true;
                items.add(empty);
            }
        }
        removePostFromData(pid);
        if (removeCommunityEmpty || removeDivider) {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Counterpart of replaceLocalPost for answers: the local answer row of type 13 takes the
     * server aid and status 0, and is refreshed from the question returned by queryQuestion when
     * there is one.
     */
    private void replaceLocalIdea(long aid, long lid) {
        if (items != null) {
            removeItemByType(1004);
            for (int i = 0; i < items.size(); i++) {
                BaseItem item = items.get(i);
                if (item != null && item.itemType == 13) {
                    CommunityIdeaQuestionItem ideaQuestion = (CommunityIdeaQuestionItem) item;
                    if (CommunityMgr.isLocal(ideaQuestion.answerLocalStatus)) {
                        if (lid == ideaQuestion.aid) {
                            ideaQuestion.aid = aid;
                            ideaQuestion.answerLocalStatus = 0;
                            CommunityQuestion question = queryQuestion(aid);
                            if (question != null) {
                                ideaQuestion.update(question, userCacheHelper);
                                clearAnswererDesc(ideaQuestion);
                            }
                            if (adapter != null) {
                                adapter.notifyItemChanged(i);
                            }
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Only type 2 lists track answer uploads. Every matching row takes the new local status. When
     * no row exists, the question is fetched from the provider, put at the top with a 1001 row,
     * and the list scrolls to the top so the new row is visible.
     */
    private void updateIdeaAnswerStatus(long qid, long aid, int localState) {
        if (type != 2) {
            return;
        }
        if (CommunityMgr.isLocal(localState) &&
                localState != 3) {
            boolean found = hasIdeaItem(qid, aid);
            if (found) {
                if (items != null) {
                    for (int i = 0; i < items.size(); i++) {
                        BaseItem temp = items.get(i);
                        if (temp == null) {
                            continue;
                        }
                        if (temp.itemType == 13) {
                            CommunityIdeaQuestionItem c = (CommunityIdeaQuestionItem) temp;
                            if (c.qid == qid && c.aid == aid) {
                                c.answerLocalStatus = localState;
                                if (adapter != null) {
                                    adapter.notifyItemChanged(i);
                                }
                            }
                        }
                    }
                }
            } else {
                if (items != null) {
                    CommunityQuestion question = queryQuestion(aid);
                    if (question == null) {
                        return;
                    }
                    removeItemByType(1004);
                    CommunityIdeaQuestionItem c = new CommunityIdeaQuestionItem(13,
                            question, userCacheHelper);
                    clearAnswererDesc(c);
                    try {
                        items.add(0, c);
                        items.add(1, new BaseItem(1001));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (adapter != null) {
                        adapter.notifyItemRangeInserted(0, 2);
                        listView.scrollToPosition(0);
                    }
                }
            }
        }
    }

    /**
     * Asks the app's provider, through the router, for the question holding the uploading answer,
     * and converts it to a CommunityQuestion. Returns null when the provider has none.
     */
    private CommunityQuestion queryQuestion(long aid) {
        IQuestion question = QbbRouter.with().build("qbb6url://parent/provider").forProvider()
                .callMethod(null, "queryQuestionWithUpload", IQuestion.class, aid);
        if (question != null) {
            return CommunityIdeaUtils.convertQuestion(question);
        }
        return null;
    }

    /**
     * Matches rows of type 12 or 13 by qid and by the answer item's aid, so a question with
     * another answer is left alone. Only the first match is changed.
     */
    private void updateAnswerLike(long qid, long aid, boolean isLiked, boolean update) {
        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                BaseItem item = items.get(i);
                if (item.itemType == 13
                        || item.itemType == 12) {
                    CommunityIdeaQuestionItem c = (CommunityIdeaQuestionItem) item;
                    if (c.answerItem != null && c.qid == qid && c.answerItem.aid == aid) {
                        c.answerItem.isLiked = isLiked;
                        if (update) {
                            if (isLiked) {
                                c.answerItem.zanNum++;
                            } else {
                                c.answerItem.zanNum--;
                            }
                        }
                        if (adapter != null) {
                            adapter.notifyItemChanged(i);
                        }
                        break;
                    }
                }
            }
        }
    }

    /**
     * Removes the matching answer row and the 1001 row that followed it, with the same index logic
     * as removePostItem. It reacts only to state 3, adds an empty row without the new-topic
     * button, and leaves itemDataList as it is.
     */
    private void removeIdeaAnswer(long qid, long aid, int localState) {
        if (localState == 3 &&
                ArrayUtils.isNotEmpty(items)) {
            boolean removeCommunityEmpty = false;
            int index = 0;
            for (int i = 0; i < items.size(); i++) {
                BaseItem item = items.get(i);
                if (item != null && item.itemType == 13) {
                    CommunityIdeaQuestionItem q = (CommunityIdeaQuestionItem) item;
                    if (q.qid == qid && q.aid == aid) {
                        items.remove(i);
                        removeCommunityEmpty = true;
                        index = i;
                        break;
                    }
                }
            }
            boolean removeDivider = false;
            for (int i = 0; i < items.size(); i++) {
                BaseItem item = items.get(i);
                if (item == null || item.itemType != 1001) {
                    continue;
                }
                if (index == i) {
                    removeDivider = true;
                    items.remove(i);
                    break;
                }
            }
            if (items.isEmpty()) {
                CommunityEmptyItem empty = new CommunityEmptyItem(1004);
                empty.setMyEmptyText(getResources().getString(R.string.str_community_own_empty_tip1));
                empty.setEmptyText(getResources().getString(R.string.str_community_own_empty_tip));
                items.add(empty);
            }
            if (removeCommunityEmpty || removeDivider) {
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Same removal as removeIdeaAnswer, for a delete that came from the server. It also drops the
     * raw entry, so a later rebuild does not show the answer again.
     */
    private void removeIdeaAnswerAndRefresh(long qid, long aid) {
        if (ArrayUtils.isNotEmpty(items)) {
            boolean removeCommunityEmpty = false;
            int index = 0;
            for (int i = 0; i < items.size(); i++) {
                BaseItem item = items.get(i);
                if (item != null && item.itemType == 13) {
                    CommunityIdeaQuestionItem q = (CommunityIdeaQuestionItem) item;
                    if (q.qid == qid && q.aid == aid) {
                        items.remove(i);
                        removeCommunityEmpty = true;
                        index = i;
                        break;
                    }
                }
            }
            boolean removeDivider = false;
            for (int i = 0; i < items.size(); i++) {
                BaseItem item = items.get(i);
                if (item == null || item.itemType != 1001) {
                    continue;
                }
                if (index == i) {
                    removeDivider = true;
                    items.remove(i);
                    break;
                }
            }
            if (items.isEmpty()) {
                CommunityEmptyItem empty = new CommunityEmptyItem(1004);
                empty.setMyEmptyText(getResources().getString(R.string.str_community_own_empty_tip1));
                empty.setEmptyText(getResources().getString(R.string.str_community_own_empty_tip));
                items.add(empty);
            }
            removeAnswerFromData(qid, aid);
            if (removeCommunityEmpty || removeDivider) {
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * A qid of -1 matches on aid alone, for reply events that carry no question id. Only the first
     * matching row with an answer item changes.
     */
    private void increaseAnswerCommentNum(long qid, long aid) {
        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                BaseItem item = items.get(i);
                if (item == null ||
                        (item.itemType != 13
                                && item.itemType != 12)) {
                    continue;
                }
                CommunityIdeaQuestionItem c = (CommunityIdeaQuestionItem) item;
                if (qid == -1L) {
                    if (c.aid == aid && c.answerItem != null) {
                        c.answerItem.commentNum++;
                        if (adapter != null) {
                            adapter.notifyItemChanged(i);
                        }
                        break;
                    }
                } else {
                    if (c.qid == qid && c.aid == aid && c.answerItem != null) {
                        c.answerItem.commentNum++;
                        if (adapter != null) {
                            adapter.notifyItemChanged(i);
                        }
                        break;
                    }
                }
            }
        }
    }

    /**
     * For the signed-in user only: gets failed questions from the provider, converts them, drops
     * those already shown, sorts them, and puts them at the top of items. A provider failure,
     * including an unexpected return type, is caught and leaves the list unchanged.
     */
    private void addFailedQuestions(List<BaseItem> items) {
        if (!isSelf) {
            return;
        }
        List<CommunityQuestion> list = null;
        ArrayList<FailedQuestion> ideas = null;
        try {
            ideas = (ArrayList<FailedQuestion>) QbbRouter.with().build("qbb6url://parent/provider").forProvider()
                    .callMethod(null, "getNeedAddIdeas", Serializable.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (ideas != null && !ideas.isEmpty()) {
            list = new ArrayList<>(ideas.size());
            for (FailedQuestion question : ideas) {
                if (question != null) {
                    list.add(CommunityIdeaUtils.convertQuestion(question));
                }
            }
        }
        if (ArrayUtils.isEmpty(list)) {
            return;
        }
        list = filterNewQuestions(items, list);
        List<BaseItem> list1 = new ArrayList<>();
        if (list != null) {
            for (CommunityQuestion q : list) {
                CommunityIdeaQuestionItem c = new CommunityIdeaQuestionItem(13,
                        q, userCacheHelper, true);
                list1.add(c);
                clearAnswererDesc(c);
            }
        }
        CommunityMgr.sortCommunityPostAndIdea(list1);
        // Inserts from the end of the sorted list at position 0, so the sorted order survives. For
        // sorted [A, B], inserting B then A gives A, 1001, B, 1001, followed by the existing rows.
        for (int i = list1.size() - 1; i >= 0; i--) {
            BaseItem item = list1.get(i);
            try {
                items.add(0, item);
                items.add(1, new BaseItem(1001));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Every question row built here has its answerer description cleared, so no such line is shown
     * on this page.
     */
    private void clearAnswererDesc(CommunityIdeaQuestionItem ideaItem) {
        if (ideaItem != null && ideaItem.answerItem != null) {
            ideaItem.answerItem.answererDesc = null;
        }
    }

    /**
     * Applied to every post row built or refreshed here, so the author description is never shown
     * on this page.
     */
    private void clearUserDesc(CommunityPostItem item) {
        if (item != null && item.userItem != null) {
            item.userItem.userDesc = null;
        }
    }

    /**
     * Removes the comment plus its replies from the first row whose answer has this aid. Example:
     * commentNum 5 and replyNum 2 give 2.
     */
    private void decreaseAnswerCommentNum(long aid, int replyNum) {
        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                BaseItem item = items.get(i);
                if (item == null ||
                        (item.itemType != 13
                                && item.itemType != 12)) {
                    continue;
                }
                CommunityIdeaQuestionItem c = (CommunityIdeaQuestionItem) item;
                if (c.aid == aid && c.answerItem != null) {
                    c.answerItem.commentNum = c.answerItem.commentNum - 1 - replyNum;
                    if (adapter != null) {
                        adapter.notifyItemChanged(i);
                    }
                    break;
                }
            }
        }
    }

    /**
     * Decodes each type 8 raw entry and removes the first one whose qid matches and whose first
     * answer's aid matches. Entries without answers are kept.
     */
    private void removeAnswerFromData(long qid, long aid) {
        if (itemDataList != null) {
            for (int i = 0; i < itemDataList.size(); i++) {
                MItemData data = itemDataList.get(i);
                if (data == null || data.getType() == null ||
                        data.getType() != 8) {
                    continue;
                }
                CommunityQuestion question = GsonUtil.convertJsonToObj(data.getData(), CommunityQuestion.class);
                if (question != null && V.tl(question.getQid()) == qid) {
                    if (ArrayUtils.isNotEmpty(question.getAnswerList())) {
                        CommunityAnswer answer = GsonUtil.convertJsonToObj(question.getAnswerList().get(0).getData(), CommunityAnswer.class);
                        if (answer != null && V.tl(answer.getAid()) == aid) {
                            itemDataList.remove(i);
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Decodes each type 1 raw entry and removes the first whose post id equals pid. Posts nested
     * inside cards are not searched.
     */
    private void removePostFromData(long pid) {
        if (itemDataList != null) {
            for (int i = 0; i < itemDataList.size(); i++) {
                MItemData data = itemDataList.get(i);
                if (data == null || data.getType() == null ||
                        data.getType() != 1) {
                    continue;
                }
                Post post = GsonUtil.convertJsonToObj(data.getData(), Post.class);
                if (post != null && V.tl(post.getId()) == pid) {
                    itemDataList.remove(i);
                    break;
                }
            }
        }
    }

    /**
     * Removes only the first row of the given type and notifies that position, so the adapter
     * stays in step before the callers change indexes further.
     */
    private void removeItemByType(int type) {
        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                BaseItem item = items.get(i);
                if (item != null && item.itemType == type) {
                    items.remove(i);
                    if (adapter != null) {
                        adapter.notifyItemRemoved(i);
                    }
                    break;
                }
            }
        }
    }

    /**
     * For the signed-in user with a host activity: adds posts that CommunityMgr still needs to
     * send and that are not already shown. The host's post count goes up by the number added. The
     * posts are sorted and put at the top in the same reverse-insert way as addFailedQuestions.
     */
    private void addNeedAddPosts(List<BaseItem> items) {
        if (!isSelf) {
            return;
        }
        if (activity == null || items == null) {
            return;
        }
        List<Post> posts = CommunityMgr.getInstance().getNeedAddPosts();
        if (ArrayUtils.isEmpty(posts)) {
            return;
        }
        posts = filterNewPosts(items, posts);
        if (posts != null) {
            int count = activity.getPostNum() + posts.size();
            activity.setPostNum(count);
        }
        List<BaseItem> list = new ArrayList<>();
        if (posts != null) {
            for (Post p : posts) {
                CommunityPostItem c = new CommunityPostItem(1, p, getContext(), userCacheHelper);
                list.add(c);
                clearUserDesc(c);
            }
        }
        CommunityMgr.sortCommunityPostAndIdea(list);
        for (int i = list.size() - 1; i >= 0; i--) {
            BaseItem item = list.get(i);
            try {
                items.add(0, item);
                items.add(1, new BaseItem(1001));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Refreshes the author block of the first post row by the signed-in user from the cache, and
     * then stops.
     */
    public void updateUserInfo() {
        long uid = UserDataMgr.getInstance().getUID();
        User user = null;
        if (userCacheHelper != null) {
            user = userCacheHelper.getUserInCache(uid);
        }
        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                BaseItem item = items.get(i);
                if (item instanceof CommunityPostItem) {
                    CommunityPostItem c = (CommunityPostItem) item;
                    if (c.uid == uid) {
                        if (c.userItem != null) {
                            c.userItem.update(user);
                        }
                        clearUserDesc(c);
                        if (adapter != null) {
                            adapter.notifyItemChanged(i);
                        }
                        return;
                    }
                }
            }
        }
    }

    public void showLoading() {
        DWViewUtils.setViewVisible(loadingView);
    }

    public void hideLoading() {
        DWViewUtils.setViewGone(loadingView);
    }

    /**
     * Logs the click when the row is still in the list, then opens the post detail screen by id;
     * the screen opens even when the row is gone.
     */
    private void openTopicDetail(long pid) {
        CommunityPostItem postItem = findPostItemById(pid);
        if (null != postItem) {
            logCommunityClick(null, null, "Click", postItem.logTrackInfoV2);
        }
        Intent intent = new Intent(getContext(), CommunityTopicDetailActivity.class);
        intent.putExtra("community_post_id", pid);
        startActivity(intent);
    }

    /**
     * Post rows built by addPostItem and addFeedPost. The tag-section type 9 is left out, so the
     * upload, replace and delete handlers never touch those rows.
     */
    private boolean isPostItem(BaseItem item) {
        if (item == null) {
            return false;
        }
        return item.itemType == 1 ||
                item.itemType == 2 ||
                item.itemType == 3;
    }

    private boolean isPostCollected(long pid) {
        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                BaseItem item = items.get(i);
                if (item == null) {
                    continue;
                }
                if (item.itemType == 1) {
                    CommunityPostItem postItem = (CommunityPostItem) item;
                    if (postItem.pid == pid && postItem.isCollected) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private boolean hasIdeaItem(long qid, long aid) {
        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                BaseItem item = items.get(i);
                if (item != null && item.itemType == 13) {
                    CommunityIdeaQuestionItem ideaItem = (CommunityIdeaQuestionItem) item;
                    if (ideaItem.qid == qid && ideaItem.aid == aid) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Matches any CommunityPostItem, including banner rows and type 9 rows, which is wider than
     * isPostItem.
     */
    private CommunityPostItem findPostItemById(long id) {
        if (ArrayUtils.isEmpty(items)) {
            return null;
        }
        for (int i = 0, count = items.size(); i < count; i++) {
            BaseItem temp = items.get(i);
            if (temp instanceof CommunityPostItem) {
                CommunityPostItem item = (CommunityPostItem) temp;
                if (item.pid == id) {
                    return item;
                }
            }
        }
        return null;
    }

    /**
     * Returns the input unchanged when items is empty or posts is null. Otherwise it keeps only
     * posts with an id that no row of types 1 to 3 already shows, and drops null posts.
     */
    private List<Post> filterNewPosts(List<BaseItem> items, List<Post> posts) {
        if (ArrayUtils.isEmpty(items) || posts == null) {
            return posts;
        }
        List<Post> list = new ArrayList<>();
        for (Post post : posts) {
            if (post == null || post.getId() == null) {
                continue;
            }
            boolean has = false;
            for (int i = 0; i < items.size(); i++) {
                BaseItem item = items.get(i);
                if (item == null || !isPostItem(item)) {
                    continue;
                }
                CommunityPostItem c = (CommunityPostItem) item;
                if (c.pid == post.getId()) {
                    has = true;
                }
            }
            if (!has) {
                list.add(post);
            }
        }
        return list;
    }

    /**
     * When items is empty, the questions are returned unfiltered. Otherwise a question is kept
     * only when its first answer has type 1 and an aid, and no type 13 row has the same qid and
     * aid.
     */
    private List<CommunityQuestion> filterNewQuestions(List<BaseItem> items, List<CommunityQuestion> questions) {
        if (ArrayUtils.isEmpty(items)) {
            return questions;
        }
        List<CommunityQuestion> list = new ArrayList<>();
        for (CommunityQuestion question : questions) {
            if (question == null || question.getQid() == null ||
                    question.getAnswerList() == null || question.getAnswerList().isEmpty()) {
                continue;
            }
            List<ContentData> answers = question.getAnswerList();
            ContentData data = answers.get(0);
            if (data.getType() == null || data.getType() != 1) {
                continue;
            }
            CommunityAnswer answer = GsonUtil.convertJsonToObj(data.getData(), CommunityAnswer.class);
            if (answer == null || answer.getAid() == null) {
                continue;
            }

            boolean has = false;
            for (int i = 0; i < items.size(); i++) {
                BaseItem item = items.get(i);
                if (item == null || item.itemType != 13) {
                    continue;
                }
                CommunityIdeaQuestionItem c = (CommunityIdeaQuestionItem) item;
                if (c.qid == question.getQid()) {
                    if (c.aid == answer.getAid()) {
                        has = true;
                    }
                }
            }
            if (!has) {
                list.add(question);
            }
        }
        return list;
    }

    @Override
    public long getCid() {
        return this.cid;
    }

    @Override
    public int getType() {
        return this.type;
    }

    /**
     * Gets the host again in case onActivityCreated skipped setup for a reused view.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (activity == null) {
            activity = (MyCommunityActivity) getContext();
        }
    }

    /**
     * Loads the first page only when nothing is shown, so switching back to a tab that has data
     * does not reload it.
     */
    @Override
    public void onVisible() {
        super.onVisible();
        if (isListEmpty()) {
            showLoadingView();
            refreshList();
        }
    }

    @Override
    public String getPageName() {
        return pageName;
    }

    /**
     * Rebuilds from the stored raw data, so unsent local posts or failed questions are merged
     * again. It does nothing before the view exists, because refreshItems needs listView.
     */
    public void reloadCacheAndLocal() {
        if (listView == null) {
            return;
        }
        refreshItems(itemDataList);
    }

    /**
     * Connects the card adapter to this fragment. Follow buttons show for every type but 0, and
     * the post operations are delegated to postOper, which must exist before the first adapter is
     * built.
     */
    class CommunityHomeAdapter extends MyCommunityHomeCardAdapter {
        CommunityHomeAdapter(RecyclerView rv, Context context, boolean isSelf, String pageName) {
            super(rv, context, isSelf, pageName);
            setNeedFollowBtn(MyCommunityHomeFragment.this.type != 0);
            setOnOperateListener(MyCommunityHomeFragment.this.postOper);
            setVideoClickListener(MyCommunityHomeFragment.this.postOper);
            setIdeaVideoClickListener(MyCommunityHomeFragment.this.postOper);
            setArticleClickListener(MyCommunityHomeFragment.this.postOper);
            // Question title taps and answer taps both open the question page through
            // onQuestionClick, with the row's track info and ad tracks.
            setOnParentingIdeaListener(new OnCommunityIdeaListener() {
                @Override
                public void onQuestionTitleClick(long qid, long aid, String logTrackInfo, List<AdTrackApi> adTrackApiList) {
                    MyCommunityHomeFragment.this.onQuestionClick(qid, aid, logTrackInfo, adTrackApiList);
                }

                @Override
                public void onAnswerClick(long qid, long aid, String logTrackInfo, List<AdTrackApi> adTrackApiList) {
                    MyCommunityHomeFragment.this.onQuestionClick(qid, aid, logTrackInfo, adTrackApiList);
                }

                @Override
                public void toIdeaAsk(String trackInfo) {

                }
            });
            // Closed ads go into the shared close list, and addUserPostCardItems leaves them out
            // the next time rows are built.
            setOnAdCloseClickListener(new CommunityBaseListView.OnAdCloseClickListener() {
                @Override
                public void onAdCloseClick(CommunityPromItem item) {
                    if (item != null) {
                        AdCloseHelper.getInstance().addAdToCloseList(item.adBaseItem);
                    }
                }
            });

            // Opens the question detail route, swallowing routing failures, and logs the click
            // under this page's name.
            setOnQuestionViewClickListener(new CommunityAnswerItemView.OnQuestionViewClick() {
                @Override
                public void onQuestionViewClick(long qid, String logTrackInfo) {
                    try {
                        QbbRouter.with(context)
                                .build(new RouteUrl.Builder("qbb6url://parent/idea/question/detail")
                                        .withInt("router", 3)
                                        .withLong("key_qid", qid).build())
                                .go();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    AliAnalytics.logCommunityV3(MyCommunityHomeFragment.this.getPageNameWithId(),
                            "Click", logTrackInfo, null);
                }
            });
            // Opens the new-post screen for a result. On success, onActivityResult rebuilds the
            // rows so the new local post appears.
            setOnNewTopicClickListener(new OnNewTopicClickListener() {
                @Override
                public void newPostClick() {
                    Intent intent = CommunityNewTopicActivity.buildIntent(MyCommunityHomeFragment.this.getContext(),
                            true, false);
                    MyCommunityHomeFragment.this.startActivityForResult(intent, CommunityExinfo.REQUEST_CODE_TO_COMMUNITY_CREATE);
                    AliAnalytics.logCommunityV3(MyCommunityHomeFragment.this.getPageNameWithId(),
                            "Add_Post", null, null);
                }
            });
            // Opens the post window's URL when it has one, and always logs the click with fixed
            // itemType and itemId values.
            setOnPostWindowClickCallback(new CommunityPostWindowView.OnPostWindowClickCallback() {
                @Override
                public void OnPostWindowClick(CommunityPostItem communityPostItem) {
                    if (communityPostItem != null) {
                        if (communityPostItem.communityPostWindowItem != null) {
                            MyCommunityHomeFragment.this.onQbb6Click(
                                    communityPostItem.communityPostWindowItem.getQbb6Url());
                        }
                        HashMap<String, String> map = new HashMap<>();
                        map.put("itemType", "compostLink");
                        map.put("itemId", "1");
                        CommunityHomeAdapter.this.addLog("Click", communityPostItem.logTrackInfoV2, map);
                    }
                }
            });

        }
    }


    /**
     * The type parameter is the event name passed to the analytics call; flag and pos go into the
     * extra info and the remaining slots stay null.
     */
    private void logCommunityClick(String flag, String pos, String type, String logTrackInfoV2) {
        AliAnalytics.logCommunityV3(getPageNameWithId(),
                type, logTrackInfoV2, AliAnalytics.getLogExtInfo(flag,
                        pos, null, null, null, null, null, null));
    }

    /**
     * Starts a full reload unless a refresh or page request is in flight. The cursor is reset
     * first so that a page request made after the reply starts from the reply's cursor. The reply
     * is handled by the home-info receiver, which clears both flags.
     */
    @Override
    public void refreshList() {
        if (refreshing || pendingRequestId != 0) {
            return;
        }
        refreshing = true;
        startId = -1000L;
        startIdx = -1;
        listId = -1L;
        pendingRequestId = CommunityMgr.getInstance().requestCommunityBrandUserHomeInfo(uid, getCid(), type);
    }

    @Override
    public void showLoadingView() {
        showLoading();
    }

    /**
     * Requests the next page from the current cursor; the item-list receiver appends it and clears
     * pendingRequestId.
     */
    @Override
    public void onBTMore() {
        if (pendingRequestId == 0) {
            pendingRequestId = CommunityMgr.getInstance().requestBrandUserHomeFeedData(uid, getCid(), startId, startIdx, listId);
        }
    }

    @Override
    public void onUpMore() {

    }

    /**
     * Clears the pending id and asks CommunityMgr to cancel a request, then asks it to remove its
     * local data.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        CommunityMgr mgr = CommunityMgr.getInstance();
        if (pendingRequestId != 0) {
            pendingRequestId = 0;
            mgr.cancelRequest(0);
        }
        mgr.removeLocal();
    }

    /**
     * -1 is Activity.RESULT_OK, so cancelled screens change nothing. A new post triggers a rebuild
     * from the stored data. The event list returns a status whose sign picks adding or removing
     * one from the topic's post count; 0 means no change.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != -1) {
            return;
        }
        if (CommunityExinfo.REQUEST_CODE_TO_COMMUNITY_CREATE == requestCode) {
            refreshItems(itemDataList);
        } else if (requestCode == EventExInfo.REQUEST_CODE_TO_EVENT_POST_LIST) {
            if (data != null) {
                long tid = data.getLongExtra("event_topic_id", -1L);

                int status = data.getIntExtra("need_update_after_status_changed", 0);
                if (status != 0) {
                    updateEventTopicPostNum(tid, status > 0);
                }
            }
        }
    }

    /**
     * Counts the list as empty when it has no rows, or when its only row is the empty row, so
     * onVisible still loads in that case.
     */
    public boolean isEmpty() {
        if (ArrayUtils.isEmpty(items)) {
            return true;
        }
        if (items.size() == 1) {
            return items.get(0).itemType == 1004 ? true : false;
        }
        return false;
    }

    @Override
    public boolean isListEmpty() {
        return isEmpty();
    }

    @Override
    public boolean needMonitorBack() {
        return false;
    }

    /**
     * Opens the question page with the given answer pinned to the top. The click log and ad
     * monitor report run even when routing fails.
     */
    private void onQuestionClick(long qid, long aid, String logTrackInfo, List<AdTrackApi> adTrackApiList) {
        try {
            QbbRouter.with(getContext())
                    .build(new RouteUrl.Builder("qbb6url://parent/idea/question/answer/top")
                            .withInt("router", 3)
                            .withLong("key_qid", qid)
                            .withLong("key_aid", aid)
                            .withBoolean("key_show_local", false)
                            .withBoolean("key_is_need_answer_top", true)
                            .build())
                    .go();
        } catch (Exception e) {
            e.printStackTrace();
        }
        logCommunityClick(null, null, "Click", logTrackInfo);
        AdMonitor.addMonitorLog(getContext(), adTrackApiList, 2);
    }
}
