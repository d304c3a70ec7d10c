package com.dw.btime.usermsg;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dw.btime.R;
import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.utils.BTLog;
import com.dw.btime.base_library.utils.BTScreenUtils;
import com.dw.btime.base_library.utils.GsonUtil;
import com.dw.btime.base_library.view.RefreshableView;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.base_library.view.recyclerview.OnItemClickListener;
import com.dw.btime.base_library.view.recyclerview.OnLoadMoreListener;
import com.dw.btime.base_library.view.recyclerview.OnScrolledListener;
import com.dw.btime.base_library.view.recyclerview.RecyclerListView;
import com.dw.btime.common.controller.activity.CommentDetailActivity;
import com.dw.btime.community.controller.CommunityCommentDetailActivity;
import com.dw.btime.community.controller.CommunityNewTopicActivity;
import com.dw.btime.community.controller.CommunityTopicDetailActivity;
import com.dw.btime.community.controller.MyCommunityActivity;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.config.life.BaseListFragment;
import com.dw.btime.dto.msg.InteractionGroup;
import com.dw.btime.dto.msg.InteractionGroupListRes;
import com.dw.btime.dto.msg.MsgCommunityBrandPost;
import com.dw.btime.dto.msg.MsgCommunityCommentPost;
import com.dw.btime.dto.msg.MsgCommunityFollow;
import com.dw.btime.dto.msg.MsgCommunityLikeComment;
import com.dw.btime.dto.msg.MsgCommunityLikePost;
import com.dw.btime.dto.msg.MsgCommunityReply2Comment;
import com.dw.btime.dto.msg.MsgCommunityReply2Reply;
import com.dw.btime.dto.msg.MsgIdeaAnswer;
import com.dw.btime.dto.msg.MsgIdeaComment;
import com.dw.btime.dto.msg.MsgIdeaLikeAnswer;
import com.dw.btime.dto.msg.MsgIdeaLikeComment;
import com.dw.btime.dto.msg.MsgIdeaReply2Comment;
import com.dw.btime.dto.msg.MsgIdeaReply2Reply;
import com.dw.btime.dto.msg.MsgLibLikeComment;
import com.dw.btime.dto.msg.MsgLibReply2Comment;
import com.dw.btime.dto.msg.MsgLibReply2Reply;
import com.dw.btime.dto.msg.MsgQuestion;
import com.dw.btime.dto.msg.UserMsgListRes;
import com.dw.btime.dto.msg.model.UserMsg;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.Config;
import com.dw.btime.engine.MsgMgr;
import com.dw.btime.idea.IDeaMgr;
import com.dw.btime.idea.controller.activity.IdeaContainerActivity;
import com.dw.btime.im.view.LibArtItem;
import com.dw.btime.im.view.TreasuryMsgCommentItem;
import com.dw.btime.im.view.TreasuryMsgLikeItem;
import com.dw.btime.im.view.TreasuryMsgReplyItem;
import com.dw.btime.message.helper.MsgUserCacheHelper;
import com.dw.btime.treasury.controller.activity.TreasuryAddCommentActivity;
import com.dw.btime.treasury.controller.activity.TreasuryCommentDetailActivity;
import com.dw.btime.treasury.controller.activity.TreasuryCommentListActivity;
import com.dw.btime.usermsg.adapter.MsgAdapter;
import com.dw.btime.usermsg.item.CommunityFollowItem;
import com.dw.btime.usermsg.item.CommunityMsgReplyItem;
import com.dw.btime.usermsg.item.MsgCommentLikeItem;
import com.dw.btime.usermsg.item.MsgCommunityBrandPostItem;
import com.dw.btime.usermsg.item.MsgCommunityUserItem;
import com.dw.btime.usermsg.item.MsgDoubleReplyItem;
import com.dw.btime.usermsg.item.MsgIdeaAnswerItem;
import com.dw.btime.usermsg.item.MsgIdeaCommentItem;
import com.dw.btime.usermsg.item.MsgIdeaLikeAnswerItem;
import com.dw.btime.usermsg.item.MsgIdeaLikeCommentItem;
import com.dw.btime.usermsg.item.MsgIdeaReply2CommentItem;
import com.dw.btime.usermsg.item.MsgIdeaReply2ReplyItem;
import com.dw.btime.usermsg.item.MsgPostCommItem;
import com.dw.btime.usermsg.item.MsgPostCommentReplyItem;
import com.dw.btime.usermsg.item.MsgPostItem;
import com.dw.btime.usermsg.item.MsgPostLikeItem;
import com.dw.btime.util.ApiCacheConfig;
import com.dw.btime.util.BTViewUtils;
import com.dw.core.utils.ArrayUtils;
import com.dw.core.utils.BTMessageLooper;
import com.dw.core.utils.V;

import java.util.ArrayList;
import java.util.List;

public class InterActionListFragment extends BaseListFragment implements
        InterActionDelegate {
    private long targetId;
    private int msgType;
    private int newMsgCount;
    private int emptyHeight;
    private long requestId = 0;
    private BaseItem moreItem = new BaseItem(0);
    private MsgAdapter adapter;
    private int interactionType=-1;
    private RecyclerListView listView;
    private MsgUserCacheHelper userCacheHelper = new MsgUserCacheHelper();
    private boolean refreshing=false;
    private long oldestMid;
    private long latestMid;
    private long lastViewId;
    private GetCountReceiver countReceiver;

    public static InterActionListFragment newInstance(long targetId, int msgType) {
        Bundle args = new Bundle();
        args.putLong("id", targetId);
        args.putInt("type", msgType);
        InterActionListFragment fragment = new InterActionListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            targetId = arguments.getLong("id", 0);
            msgType = arguments.getInt("type", 0);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        BTLog.i("liucheng", "onCreateView");
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_inter_action_list, container, false);
        } else {
            removeRootViewParent();
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mAliLog = new AliAnalytics(rootView);
        emptyHeight = BTScreenUtils.getScreenHeight(view.getContext())
                - getResources().getDimensionPixelSize(R.dimen.interaction_msg_top_item_height)
                * 2
                - getResources().getDimensionPixelSize(R.dimen.title_bar_height)
                - BTScreenUtils.getStatusBarHeight(view.getContext())
                - 3
                - getResources().getDimensionPixelSize(R.dimen.community_post_div_height);
        MsgMgr msgMgr = BTEngine.singleton().getMsgMgr();
        boolean needLoad = false;
        int unReadCount = msgMgr.getUnReadCount(msgType, targetId);
        if (unReadCount > 0) {
            needLoad = true;
        }
        if (countReceiver == null) {
            registerCountReceiver();
        }
        interactionType=2;
        lastViewId = BTEngine.singleton().getConfig().getMsgContentLastViewId();
        mProgress = findViewById(R.id.progress);
        mEmpty = findViewById(R.id.empty);
        BTViewUtils.setOnTouchListenerReturnTrue(mEmpty);
        mUpdateBar = (RefreshableView) findViewById(R.id.update_bar);
        mUpdateBar.setRefreshListener(this);
        listView = (RecyclerListView) findViewById(R.id.list);
        listView.setLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onUpMore() {

            }

            @Override
            public void onBTMore() {
                onMore();
            }
        });
        listView.setItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseRecyclerHolder holder, int position) {
                handleItemClick(position);
            }
        });
        listView.setScrolledListener(new OnScrolledListener() {
            @Override
            public void onIdea() {

            }

            @Override
            public void onScrolled(int newState, int firstVisibleItem, int visibleItemCount) {

            }
        });
        InteractionGroupListRes data = msgMgr.initInteractionGroupFromSp();
        List<UserMsg> list = msgMgr.getInteractionList(interactionType);
        if (userCacheHelper != null && data != null) {
            userCacheHelper.addUserCache(data.getCommUserList());
        }
        if(list != null && !list.isEmpty()) {
            setState(0, false, false, true);
            List<InteractionGroup> groups=buildInteractionGroups(list);
            updateGroups(groups);
            // reload when there are unread messages or the cached group list has expired
            if(!needLoad&&!ApiCacheConfig.isCacheExpired("/msg/interaction/group/get", interactionType, 2)) {
                needLoad=false;
            } else {
                needLoad=true;
            }
        } else {
            setState(1, true, false, true);
            needLoad = true;
        }
        if(needLoad) {
            msgMgr.refreshInteractionGroup(0);
        }
    }

    private void handleItemClick(int i) {
        BaseItem item = getItemAt(i);
        if (item == null) {
            return;
        }
        long nid = 0;
        String traceInfo = null;
        if (item.itemType == 2) {
            MsgPostCommItem commItem = (MsgPostCommItem) item;
            nid = commItem.nid;
            traceInfo = commItem.logTrackInfoV2;
            toPostDetail(commItem.postItem);
        } else if (item.itemType == 5) {
            MsgPostLikeItem postItem = (MsgPostLikeItem) item;
            nid = postItem.nid;
            traceInfo = postItem.logTrackInfoV2;
            toPostDetail(postItem.postItem);
        } else if (item.itemType == 6) {
            MsgCommentLikeItem postItem = (MsgCommentLikeItem) item;
            nid = postItem.nid;
            traceInfo = postItem.logTrackInfoV2;
            toPostDetail(postItem.postItem);
        } else if (item.itemType == 3) {
            MsgPostCommentReplyItem postItem = (MsgPostCommentReplyItem) item;
            nid = postItem.nid;
            traceInfo = postItem.logTrackInfoV2;
            toCommentDetail(postItem.replyItem);
        } else if (item.itemType == 4) {
            MsgDoubleReplyItem postItem = (MsgDoubleReplyItem) item;
            nid = postItem.nid;
            traceInfo = postItem.logTrackInfoV2;
            toCommentDetail(postItem.replyItem);
        } else if (item.itemType == 1) {
            CommunityFollowItem postItem = (CommunityFollowItem) item;
            nid = postItem.nid;
            traceInfo = postItem.logTrackInfoV2;
            toOwn(postItem.userItem);
        } else if (item.itemType == 13) {
            TreasuryMsgCommentItem postItem = (TreasuryMsgCommentItem) item;
            nid = postItem.nid;
            traceInfo = postItem.logTrackInfoV2;
            long cid = 0;
            if (postItem.commentItem != null) {
                cid = postItem.commentItem.commentId;
            }
            toCommentDetail(cid, postItem.artItem);
        } else if (item.itemType == 12) {
            TreasuryMsgLikeItem postItem = (TreasuryMsgLikeItem) item;
            nid = postItem.nid;
            traceInfo = postItem.logTrackInfoV2;
            toCommentList(postItem.libArtItem);
        } else if (item.itemType == 14) {
            TreasuryMsgReplyItem postItem = (TreasuryMsgReplyItem) item;
            nid = postItem.nid;
            traceInfo = postItem.logTrackInfoV2;
            long cid = 0;
            if (postItem.replyItem != null) {
                cid = postItem.replyItem.commentId;
            }
            toCommentDetail(cid, postItem.artItem);
        } else if (item.itemType == 15) {
            MsgIdeaAnswerItem ideaAnswerItem = (MsgIdeaAnswerItem) item;
            traceInfo = ideaAnswerItem.logTrackInfoV2;
            nid = ideaAnswerItem.aid;
            Intent intent = IdeaContainerActivity.buildIntentToAnswerDetail(getContext(), ideaAnswerItem.qid, ideaAnswerItem.aid, true, -1);
            startActivity(intent);
        } else if (item.itemType == 16) {
            MsgIdeaLikeAnswerItem msgIdeaLikeAnswerItem = (MsgIdeaLikeAnswerItem) item;
            Intent intent = IdeaContainerActivity.buildIntentToAnswerDetail(getContext(), msgIdeaLikeAnswerItem.qid, msgIdeaLikeAnswerItem.aid, true, -1);
            startActivity(intent);
        } else if (item.itemType == 18) {
            MsgIdeaCommentItem msgIdeaCommentItem = (MsgIdeaCommentItem) item;
            traceInfo = msgIdeaCommentItem.logTrackInfoV2;
            nid = msgIdeaCommentItem.cid;
            Intent intent = CommentDetailActivity.newIntent(getContext(), msgIdeaCommentItem.aid, msgIdeaCommentItem.cid, msgIdeaCommentItem.answerUid,msgIdeaCommentItem.quid);
            startActivity(intent);
        } else if (item.itemType == 17) {
            MsgIdeaLikeCommentItem msgIdeaLikeCommentItem = (MsgIdeaLikeCommentItem) item;
            Intent intent = CommentDetailActivity.newIntent(getContext(), msgIdeaLikeCommentItem.aid, msgIdeaLikeCommentItem.cid, msgIdeaLikeCommentItem.answerUid,msgIdeaLikeCommentItem.quid);
            startActivity(intent);

        } else if (item.itemType == 19) {
            MsgIdeaReply2CommentItem msgIdeaReply2CommentItem = (MsgIdeaReply2CommentItem) item;
            traceInfo = msgIdeaReply2CommentItem.logTrackInfoV2;
            nid = msgIdeaReply2CommentItem.rid;
            Intent intent = CommentDetailActivity.newIntent(getContext(), msgIdeaReply2CommentItem.aid, msgIdeaReply2CommentItem.commentId, msgIdeaReply2CommentItem.answerUid,msgIdeaReply2CommentItem.quid);
            startActivity(intent);
        } else if (item.itemType == 20) {
            MsgIdeaReply2ReplyItem msgIdeaReply2CommentItem = (MsgIdeaReply2ReplyItem) item;
            traceInfo = msgIdeaReply2CommentItem.logTrackInfoV2;
            nid = msgIdeaReply2CommentItem.rid;
            Intent intent = CommentDetailActivity.newIntent(getContext(), msgIdeaReply2CommentItem.aid, msgIdeaReply2CommentItem.commentId, msgIdeaReply2CommentItem.answerUid,msgIdeaReply2CommentItem.quid);
            startActivity(intent);
        }
        if (nid > 0) {
            addLogV3("Click", traceInfo);
        }

    }

    private BaseItem getItemAt(int i) {
        if (adapter != null && i >= 0 && i < adapter.getItemCount()) {
            return adapter.getItem(i);
        }
        return null;

    }

    private List<InteractionGroup> buildInteractionGroups(List<UserMsg> list) {
        if (list == null) {
            return null;
        }
        List<InteractionGroup> result = new ArrayList<>();
        Config config = BTEngine.singleton()
                .getConfig();
        InterActionMsgBaseActivity.FollowLikeItem item = config.getMsgFollowLikeItem();

        if(item!=null) {
            InteractionGroup likeGroup=new InteractionGroup();
            likeGroup.setGroupType(0);
            likeGroup.setTitle(item.likeTitle);
            likeGroup.setUnreadCount(item.unReadLikeCount);
            result.add(likeGroup);
            InteractionGroup followGroup=new InteractionGroup();
            followGroup.setGroupType(1);
            followGroup.setTitle(item.followTitle);
            followGroup.setUnreadCount(item.unReadFollowCount);
            result.add(followGroup);
        }
        InteractionGroup interGroup=new InteractionGroup();
        interGroup.setMsgList(list);
        interGroup.setGroupType(2);
        result.add(interGroup);
        return result;
    }


    @Override
    public void onDoRefresh(RefreshableView view) {
        if (mState == 0) {
            refreshing = true;
            setState(2, false, false, true);
            BTEngine.singleton().getMsgMgr().refreshInteractionGroup(0);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterCountReceiver();
        BTEngine.singleton().getConfig().setMsgContentLastViewId(latestMid);

        if (listView != null) {
            listView.setAdapter(null);
            adapter = null;
        }
        if (mItems != null) {
            mItems.clear();
            mItems = null;
        }
    }
    private void clearUnreadCount(int go) {
        MsgMgr msgMgr = BTEngine.singleton().getMsgMgr();
        int allNewCount = msgMgr.getUnReadCount(msgType, targetId);

        if (mItems != null) {
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem item = mItems.get(i);
                if (item != null && item.itemType == 9) {
                    InterActionMsgBaseActivity.FollowLikeItem followLikeItem = (InterActionMsgBaseActivity.FollowLikeItem) item;
                    if (go == 1) {
                        allNewCount -= followLikeItem.unReadFollowCount;
                        if (allNewCount < 0)
                            allNewCount = 0;
                        msgMgr.setUnReadCount(msgType, targetId, allNewCount);
                        followLikeItem.unReadFollowCount = 0;
                        if (adapter != null) {
                            adapter.notifyItemChanged(i);
                        }
                        return;
                    } else if (go == 0) {
                        allNewCount -= followLikeItem.unReadLikeCount;
                        if (allNewCount < 0)
                            allNewCount = 0;
                        msgMgr.setUnReadCount(msgType, targetId, allNewCount);
                        followLikeItem.unReadLikeCount = 0;
                        if (adapter != null) {
                            adapter.notifyItemChanged(i);
                        }
                        return;
                    }
                }
            }
        }
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        registerMessageReceiver("/msg/interaction/group/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                setState(0, false, false, true);
                if (isMessageOK(msg)) {
                    InteractionGroupListRes data = (InteractionGroupListRes) msg.obj;
                    if (data != null) {
                        if (userCacheHelper != null) {
                            userCacheHelper.addUserCache(data.getCommUserList());
                        }
                        List<InteractionGroup> groups = data.getGroupList();
                        if (groups != null) {
                            updateGroups(groups);
                        }
                    }
                } else {
                    refreshing=false;
                    if (mItems == null || mItems.isEmpty()) {
                        setEmptyVisible(true, true, null);
                    }
                }
            }
        });
        registerMessageReceiver("/msg/interaction/msg/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                setState(0, false, false, true);
                Bundle data = msg.getData();
                if (!data.getBoolean("status", false)) {
                    return;
                }
                int reqId = data.getInt("requestId", 0);
                boolean result = requestId != 0 && requestId == reqId;
                if (isMessageOK(msg)) {
                    UserMsgListRes res = (UserMsgListRes) msg.obj;
                    if (res != null) {
                        List<UserMsg> list = res.getMsgList();
                        if (userCacheHelper != null) {
                            userCacheHelper.addUserCache(res.getCommUserList());
                        }
                        boolean more = false;
                        if (result && list != null) {
                            if (list.size() >= 20) {
                                more = true;
                            }
                        }
                        if (result) {
                            onMoreList(list, more);
                        }
                    }
                } else {
                    if (mItems == null || mItems.isEmpty()) {
                        setEmptyVisible(true, true, null);
                    } else {
                        if (result) {
                            onMoreList(null, false);
                        }
                    }
                }
            }
        });

    }
    protected void onMoreList(List<UserMsg> moreList, boolean hasMore) {
        if (mItems == null) {
            mItems = new ArrayList<>();
        }
        removeItemOfType(0);
        int startIndex = mItems.size();
        if (ArrayUtils.isNotEmpty(moreList)) {
            UserMsg lastUserMsg = moreList.get(moreList.size() - 1);
            if (lastUserMsg != null && lastUserMsg.getMid() != null) {
                oldestMid = lastUserMsg.getMid();
            }
            boolean needAddNewDiv = false;
            for (UserMsg curMsg : moreList) {
                if(curMsg == null) {
                    continue;
                }
                String data = curMsg.getData();
                if(TextUtils.isEmpty(data)) {
                    continue;
                }
                int msgType = V.ti(curMsg.getMsgType(), -1);
                long mid = V.tl(curMsg.getMid(), 0);
                String logTrack = curMsg.getLogTrackInfo();

                if(lastViewId>0&&needAddNewDiv&&mid<=lastViewId) {
                    mItems.add(new BaseItem(8));
                    mItems.add(new BaseItem(7));
                }
                if(mid>lastViewId) {
                    needAddNewDiv=true;
                }else {
                    needAddNewDiv=false;
                }
                dispatchMsgByType(msgType, data, mid, logTrack);
            }

            if (hasMore) {
                mItems.add(moreItem);
            }
        }
        if (adapter == null) {
            adapter = new MsgAdapter(listView, this, mAliLog);
            adapter.setItems(mItems);
            listView.setAdapter(adapter);
        } else {
            adapter.notifyItemRangeInserted(startIndex, mItems.size() - startIndex);
        }
    }

    private void removeItemOfType(int itemType) {
        if (ArrayUtils.isNotEmpty(mItems)) {
            for (int i = mItems.size() - 1; i >= 0; i--) {
                BaseItem baseItem = mItems.get(i);
                if (baseItem != null && baseItem.itemType == itemType) {
                    mItems.remove(i);
                    if (adapter != null) {
                        adapter.notifyItemRemoved(i);
                    }
                    break;
                }
            }
        }
    }
    private void dispatchMsgByType(int msgType, String data, long mid, String logTrack) {
        if (msgType == 4204) {
            addPostCommentItem(data, mid, logTrack);
        } else if (msgType == 4202) {
            addPostLikeItem(data, mid, logTrack);
        } else if (msgType == 4203) {
            addCommentLikeItem(data, mid, logTrack);
        } else if (msgType == 4205) {
            addPostReplyItem(data, mid, logTrack);
        } else if (msgType == 4206) {
            addDoubleReplyItem(data, mid, logTrack);
        } else if (msgType == 4201) {
            addFollowItem(data, mid, logTrack);
        } else if (msgType == 4101) {
            addTreasuryLikeItem(data, mid, logTrack);
        } else if (msgType == 4102) {
            addTreasuryCommentItem(data, mid, logTrack);
        } else if (msgType == 4103) {
            addTreasuryReplyItem(data, mid, logTrack);
        } else if (msgType == 4294) {
            addIdeaReply2ReplyItem(data, mid, logTrack);
        } else if (msgType == 4295) {
            addIdeaReply2CommentItem(data, mid, logTrack);
        } else if (msgType == 4297) {
            addIdeaLikeCommentItem(data, mid);
        } else if (msgType == 4298) {
            addIdeaLikeAnswerItem(data, mid);
        } else if (msgType == 4296) {
            addIdeaCommentItem(data, mid, logTrack);
        } else if (msgType == 4299) {
            addIdeaAnswerItem(data, mid, logTrack);
        } else if (msgType == 4207) {
            addBrandPostItem(data, mid, logTrack);
        }

    }
    private void addPostCommentItem(String data, long mid, String logTrack) {
        MsgCommunityCommentPost info = GsonUtil.convertJsonToObj(data,
                MsgCommunityCommentPost.class);
        if (info == null) {
            return;
        }
        MsgPostCommItem item = new MsgPostCommItem(
                2, info, mid, getContext(), userCacheHelper);
        item.logTrackInfoV2 = logTrack;
        mItems.add(item);
    }


    private void addPostLikeItem(String data, long mid, String logTrack) {
        MsgCommunityLikePost info = GsonUtil.convertJsonToObj(data,
                MsgCommunityLikePost.class);
        if (info == null) {
            return;
        }
        MsgPostLikeItem item = new MsgPostLikeItem(
                5, info, mid, getContext(), userCacheHelper);
        item.logTrackInfoV2 = logTrack;
        mItems.add(item);
    }

    private void addCommentLikeItem(String data, long mid, String logTrack) {
        MsgCommunityLikeComment info = GsonUtil.convertJsonToObj(data,
                MsgCommunityLikeComment.class);
        if (info == null) {
            return;
        }
        MsgCommentLikeItem item = new MsgCommentLikeItem(
                6, info, mid, getContext(), userCacheHelper);
        item.logTrackInfoV2 = logTrack;
        mItems.add(item);

    }

    private void addPostReplyItem(String data, long mid, String logTrack) {
        MsgCommunityReply2Comment info = GsonUtil.convertJsonToObj(data,
                MsgCommunityReply2Comment.class);
        if (info == null) {
            return;
        }
        MsgPostCommentReplyItem item = new MsgPostCommentReplyItem(
                3, info, mid, getContext(), userCacheHelper);
        item.logTrackInfoV2 = logTrack;
        mItems.add(item);
    }

    private void addDoubleReplyItem(String data, long mid, String logTrack) {
        MsgCommunityReply2Reply info = GsonUtil.convertJsonToObj(data,
                MsgCommunityReply2Reply.class);
        if (info == null) {
            return;
        }
        MsgDoubleReplyItem item = new MsgDoubleReplyItem(4,
                info, mid, getContext(), userCacheHelper);
        item.logTrackInfoV2 = logTrack;
        mItems.add(item);

    }

    private void addFollowItem(String data, long mid, String logTrack) {
        MsgCommunityFollow info = GsonUtil.convertJsonToObj(data,
                MsgCommunityFollow.class);
        if (info == null) {
            return;
        }
        CommunityFollowItem item = new CommunityFollowItem(
                1, info, mid, userCacheHelper);
        item.logTrackInfoV2 = logTrack;
        mItems.add(item);
    }

    private void addTreasuryLikeItem(String data, long mid, String logTrack) {
        MsgLibLikeComment info = GsonUtil.convertJsonToObj(data, MsgLibLikeComment.class);
        if (info == null) {
            return;
        }
        TreasuryMsgLikeItem item = new TreasuryMsgLikeItem(12,
                info, mid, userCacheHelper);
        item.logTrackInfoV2 = logTrack;
        mItems.add(item);

    }

    private void addTreasuryCommentItem(String data, long mid, String logTrack) {
        MsgLibReply2Comment info = GsonUtil.convertJsonToObj(data, MsgLibReply2Comment.class);
        if (info == null) {
            return;
        }
        TreasuryMsgCommentItem item = new TreasuryMsgCommentItem(
                13, info, mid, userCacheHelper);
        item.logTrackInfoV2 = logTrack;
        mItems.add(item);
    }

    private void addTreasuryReplyItem(String data, long mid, String logTrack) {
        MsgLibReply2Reply info = GsonUtil.convertJsonToObj(data, MsgLibReply2Reply.class);
        if (info == null) {
            return;
        }
        TreasuryMsgReplyItem item = new TreasuryMsgReplyItem(14,
                info, mid, userCacheHelper);
        item.logTrackInfoV2 = logTrack;
        mItems.add(item);
    }
    private void addIdeaReply2ReplyItem(String data, long mid, String logTrack) {
        MsgIdeaReply2Reply info = GsonUtil.convertJsonToObj(data, MsgIdeaReply2Reply.class);
        if (info == null) {
            return;
        }
        MsgQuestion question = info.getQuestion();
        if (question != null && question.getQid() != null) {
            IDeaMgr.getInstance().saveQuestionToCache(question.getQid(), question);
        }
        MsgIdeaReply2ReplyItem item = new MsgIdeaReply2ReplyItem(
                info, 20, mid, userCacheHelper);
        item.logTrackInfoV2 = logTrack;
        mItems.add(item);
    }

    private void addIdeaReply2CommentItem(String data, long mid, String logTrack) {
        MsgIdeaReply2Comment info = GsonUtil.convertJsonToObj(data, MsgIdeaReply2Comment.class);
        if (info == null) {
            return;
        }
        MsgQuestion question = info.getQuestion();
        if (question != null && question.getQid() != null) {
            BTEngine.singleton().getIdeaMgr().saveQuestionToCache(question.getQid(), question);
        }
        MsgIdeaReply2CommentItem item = new MsgIdeaReply2CommentItem(
                info, 19, mid, userCacheHelper);
        item.logTrackInfoV2 = logTrack;
        mItems.add(item);
    }

    private void addIdeaLikeCommentItem(String data, long mid) {
        MsgIdeaLikeComment info = GsonUtil.convertJsonToObj(data, MsgIdeaLikeComment.class);
        if (info == null) {
            return;
        }
        MsgQuestion question = info.getQuestion();
        if (question != null && question.getQid() != null) {
            BTEngine.singleton().getIdeaMgr().saveQuestionToCache(question.getQid(), question);
        }
        MsgIdeaLikeCommentItem item = new MsgIdeaLikeCommentItem(
                info, 17, mid, userCacheHelper);
        mItems.add(item);
    }

    private void addIdeaLikeAnswerItem(String data, long mid) {
        MsgIdeaLikeAnswer info = GsonUtil.convertJsonToObj(data, MsgIdeaLikeAnswer.class);
        if (info == null) {
            return;
        }
        MsgQuestion question = info.getQuestion();
        if (question != null && question.getQid() != null) {
            BTEngine.singleton().getIdeaMgr().saveQuestionToCache(question.getQid(), question);
        }
        MsgIdeaLikeAnswerItem item = new MsgIdeaLikeAnswerItem(
                info, 16, mid, userCacheHelper);
        mItems.add(item);
    }

    private void addIdeaCommentItem(String data, long mid, String logTrack) {
        MsgIdeaComment info = GsonUtil.convertJsonToObj(data, MsgIdeaComment.class);
        if (info == null) {
            return;
        }
        MsgQuestion question = info.getQuestion();
        if (question != null && question.getQid() != null) {
            BTEngine.singleton().getIdeaMgr().saveQuestionToCache(question.getQid(), question);
        }
        MsgIdeaCommentItem item = new MsgIdeaCommentItem(
                info, 18, mid, userCacheHelper);
        item.logTrackInfoV2 = logTrack;
        mItems.add(item);
    }

    private void addIdeaAnswerItem(String data, long mid, String logTrack) {
        MsgIdeaAnswer info = GsonUtil.convertJsonToObj(data, MsgIdeaAnswer.class);
        if (info == null) {
            return;
        }
        MsgQuestion question = info.getQuestion();
        if (question != null && question.getQid() != null) {
            BTEngine.singleton().getIdeaMgr().saveQuestionToCache(question.getQid(), question);
        }
        MsgIdeaAnswerItem item = new MsgIdeaAnswerItem(
                info, 15, mid, userCacheHelper);
        item.logTrackInfoV2 = logTrack;
        mItems.add(item);
    }

    private void addBrandPostItem(String data, long mid, String logTrack) {
        MsgCommunityBrandPost info = GsonUtil.convertJsonToObj(data,
                MsgCommunityBrandPost.class);
        if (info == null) {
            return;
        }
        MsgCommunityBrandPostItem brandPostItem = new MsgCommunityBrandPostItem(
                23,
                getContext(), info, userCacheHelper);
        brandPostItem.logTrackInfoV2 = logTrack;
        mItems.add(brandPostItem);
    }

    private void registerCountReceiver() {
        countReceiver = new GetCountReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.dw.btime.action_community_msg_like_clean");
        filter.addAction("com.dw.btime.action_community_msg_follow_clean");
        try {
            BTEngine.singleton().getBroadcastMgr()
                    .registerLocalReceiver(countReceiver, filter);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void unregisterCountReceiver() {
        BTEngine.singleton().getBroadcastMgr()
                .unregisterLocalReceiver(countReceiver);
        countReceiver = null;
    }

    private InterActionMsgBaseActivity.FollowLikeItem createFollowLikeItem() {
        InterActionMsgBaseActivity.FollowLikeItem itemFollowLike = new InterActionMsgBaseActivity.FollowLikeItem(
                9);
        itemFollowLike.unReadLikeCount = 0;
        itemFollowLike.unReadFollowCount = 0;
        itemFollowLike.followTitle = getResources().getString(
                R.string.str_community_msg_geted_follow);
        itemFollowLike.likeTitle = getResources().getString(
                R.string.str_community_msg_geted_like);
        return itemFollowLike;
    }
    private boolean isInteractionListEmpty(List<InteractionGroup> groups) {
        if(groups==null||groups.isEmpty()) return true;
        List<UserMsg> interList=new ArrayList<>();
        for (InteractionGroup group:groups) {
            if(group==null||group.getGroupType()==null) continue;
            if(group.getGroupType()==2) {
                if(group.getMsgList()!=null) {
                    interList.addAll(group.getMsgList());
                }
            }
        }
        return interList.isEmpty();
    }
    private void updateGroups(List<InteractionGroup> groups) {
        List<BaseItem> itemList=new ArrayList<>();
        InterActionMsgBaseActivity.FollowLikeItem itemFollowLike = createFollowLikeItem();
        itemList.add(itemFollowLike);
        if(isInteractionListEmpty(groups)) {
            itemList.add(new BaseItem(7));
            itemList.add(new BaseItem(21));
            listView.setBackgroundResource(R.color.bg_card_item);
        } else {
            listView.setBackgroundResource(R.color.bg_page);
        }
        if(groups!=null) {
            for(int i=0;i<groups.size();i++) {
                InteractionGroup group=groups.get(i);
                if(group==null||group.getGroupType()==null) continue;
                Integer type=group.getGroupType();
                if(type==0) {
                   applyLikeGroup(itemFollowLike,group);
                }else if(type==1) {
                    applyFollowGroup(itemFollowLike,group);
                }else if(type==2) {
                    int unreadCount= V.ti(group.getUnreadCount());
                    if(!refreshing) {
                        newMsgCount=unreadCount;
                    }else {
                        if(unreadCount>0) {
                            newMsgCount=unreadCount;
                            lastViewId=latestMid;
                        }
                    }
                    refreshing=false;
                    List<UserMsg> list = group.getMsgList();
                    if (ArrayUtils.isNotEmpty(list)) {
                        UserMsg lastMsg = list.get(list.size() - 1);
                        if (lastMsg != null && lastMsg.getMid() != null) {
                            oldestMid = lastMsg.getMid();
                        }
                        UserMsg firstMsg = list.get(0);
                        if(firstMsg!=null&&firstMsg.getMid()!=null) {
                            latestMid=firstMsg.getMid();
                        }
                        if(lastViewId>0&&latestMid>lastViewId) {
                            BaseItem endItem= new InterActionMsgBaseActivity.TitleItem(
                                    10,
                                    getResources().getString(R.string.str_community_msg_new_sms));
                            itemList.add(endItem);
                        } else{
                            BaseItem endItem= new BaseItem(7);
                            itemList.add(endItem);
                        }
                        appendMsgItems(itemList,list);
                    }
                }
            }
        }
        mItems = new ArrayList<>();
        mItems.addAll(itemList);
        setEmptyVisible(ArrayUtils.isEmpty(mItems), false, null);
        refreshAdapter();
    }

    private void refreshAdapter() {
        if(adapter==null) {
            adapter = new MsgAdapter(listView, this, mAliLog);
            adapter.setItems(mItems);
            listView.setAdapter(adapter);
        } else {
            adapter.setItems(mItems);
            adapter.notifyDataSetChanged();
        }
    }
    private void applyLikeGroup(InterActionMsgBaseActivity.FollowLikeItem likeItem,InteractionGroup group) {
        if(!TextUtils.isEmpty(group.getTitle())) {
            likeItem.likeTitle=group.getTitle();
        }
        if (group.getUnreadCount() != null) {
            likeItem.unReadLikeCount=group.getUnreadCount();
        }

    }
    private void applyFollowGroup(InterActionMsgBaseActivity.FollowLikeItem likeItem,InteractionGroup group) {
        if(!TextUtils.isEmpty(group.getTitle())) {
            likeItem.followTitle=group.getTitle();
        }
        if (group.getUnreadCount() != null) {
            likeItem.unReadFollowCount=group.getUnreadCount();
        }
    }
    private void appendMsgItems(List<BaseItem> result,List<UserMsg> list) {
        int count=list.size();
        boolean hasMore = count >= 20;
        int insertCount=0;
        for (UserMsg curMsg : list) {
            if(curMsg == null) {
                continue;
            }
            String track = curMsg.getLogTrackInfo();
            String data = curMsg.getData();
            if(TextUtils.isEmpty(data)) {
                continue;
            }
            int msgType = V.ti(curMsg.getMsgType(), -1);
            long mid = V.tl(curMsg.getMid(), 0);
            addNewMsgDivider(result, mid, insertCount);
            if (msgType == 4204) {
                insertCount+=appendPostCommentItem(result, data, mid, track);
            } else if (msgType == 4202) {
                insertCount+=appendPostLikeItem(result, data, mid, track);
            } else if (msgType == 4203) {
                insertCount+=appendCommentLikeItem(result, data, mid, track);
            } else if (msgType == 4205) {
                insertCount+=appendPostReplyItem(result, data, mid, track);
            } else if (msgType == 4206) {
                insertCount+=appendDoubleReplyItem(result, data, mid, track);
            } else if (msgType == 4201) {
                insertCount+=appendFollowItem(result, data, mid, track);
            } else if (msgType == 4101) {
                insertCount+=appendTreasuryLikeItem(result, data, mid, track);
            } else if (msgType == 4102) {
                insertCount+=appendTreasuryCommentItem(result, data, mid, track);
            } else if (msgType == 4103) {
                insertCount+=appendTreasuryReplyItem(result, data, mid, track);
            } else if (msgType == 4299) {
                insertCount+=appendIdeaAnswerItem(result, data, mid, track);
            } else if (msgType == 4296) {
                insertCount+=appendIdeaCommentItem(result, data, mid, track);
            } else if (msgType == 4298) {
                insertCount+=appendIdeaLikeAnswerItem(result, data, mid, track);
            } else if (msgType == 4297) {
                insertCount+=appendIdeaLikeCommentItem(result, data, mid, track);
            } else if (msgType == 4295) {
                insertCount+=appendIdeaReply2CommentItem(result, data, mid, track);
            } else if (msgType == 4294) {
                insertCount+=appendIdeaReply2ReplyItem(result, data, mid, track);
            } else if (msgType == 4207) {
                insertCount+=appendBrandPostItem(result, data, mid, track);
            }
        }
        addMoreItem(result,hasMore);
    }
    // marks where the messages already seen by the user begin
    private void addNewMsgDivider(List<BaseItem> itemList, long mid,int count) {
        if(mid!=0&&mid==lastViewId&&count>0) {
            itemList.add(new BaseItem(8));
            itemList.add(new BaseItem(7));
        }
    }
    private void addMoreItem(List<BaseItem> itemList,boolean hasMore) {
        if (hasMore) {
            itemList.add(moreItem);
        }
    }
    private int appendPostCommentItem(List<BaseItem> itemList, String data, long mid, String traceInfo) {
        MsgCommunityCommentPost info = GsonUtil.convertJsonToObj(data,
                MsgCommunityCommentPost.class);
        if (info == null) {
            return 0;
        }
        MsgPostCommItem item =null;
        if(mItems!=null) {
            for(int i=0;i<mItems.size();i++) {
                BaseItem temp=mItems.get(i);
                if(temp!=null&&temp.itemType== 2) {
                    MsgPostCommItem findItem=(MsgPostCommItem)temp;
                    if(findItem.nid==mid) {
                        findItem.update(info,getContext(),userCacheHelper);
                        item=findItem;
                        mItems.remove(i);
                        break;
                    }
                }
            }
        }
        if(item==null) {
            item = new MsgPostCommItem(
                    2, info, mid,getContext(),userCacheHelper);
        }
        item.logTrackInfoV2 = traceInfo;
        itemList.add(item);
        return 1;
    }

    private int appendPostLikeItem(List<BaseItem> itemList, String data, long mid, String traceInfo) {
        MsgCommunityLikePost info = GsonUtil.convertJsonToObj(data,
                MsgCommunityLikePost.class);
        if (info == null) {
            return 0;
        }
        MsgPostLikeItem item =null;
        if(mItems!=null) {
            for(int i=0;i<mItems.size();i++) {
                BaseItem temp=mItems.get(i);
                if(temp!=null&&temp.itemType== 5) {
                    MsgPostLikeItem findItem=(MsgPostLikeItem)temp;
                    if(findItem.nid==mid) {
                        findItem.update(info,getContext(),userCacheHelper);
                        item=findItem;
                        mItems.remove(i);
                        break;
                    }
                }
            }
        }
        if(item==null) {
            item = new MsgPostLikeItem(
                    5, info, mid, getContext(),userCacheHelper);
        }
        item.logTrackInfoV2 = traceInfo;
        itemList.add(item);
        return 1;
    }

    private int appendCommentLikeItem(List<BaseItem> itemList, String data, long mid, String traceInfo) {
        MsgCommunityLikeComment info = GsonUtil.convertJsonToObj(data,
                MsgCommunityLikeComment.class);
        if (info == null) {
            return 0;
        }
        MsgCommentLikeItem item =null;
        if(mItems!=null) {
            for(int i=0;i<mItems.size();i++) {
                BaseItem temp=mItems.get(i);
                if(temp!=null&&temp.itemType== 6) {
                    MsgCommentLikeItem findItem=(MsgCommentLikeItem)temp;
                    if(findItem.nid==mid) {
                        findItem.update(info,getContext(),userCacheHelper);
                        item=findItem;
                        mItems.remove(i);
                        break;
                    }
                }
            }
        }
        if(item==null) {
            item = new MsgCommentLikeItem(
                    6, info, mid, getContext(),userCacheHelper);
        }
        item.logTrackInfoV2 = traceInfo;
        itemList.add(item);
        return 1;
    }

    private int appendPostReplyItem(List<BaseItem> itemList, String data, long mid, String traceInfo) {
        MsgCommunityReply2Comment info = GsonUtil.convertJsonToObj(data,
                MsgCommunityReply2Comment.class);
        if (info == null) {
            return 0;
        }
        MsgPostCommentReplyItem item =null;
        if(mItems!=null) {
            for(int i=0;i<mItems.size();i++) {
                BaseItem temp=mItems.get(i);
                if(temp!=null&&temp.itemType== 3) {
                    MsgPostCommentReplyItem findItem=(MsgPostCommentReplyItem)temp;
                    if(findItem.nid==mid) {
                        findItem.update(info,getContext(),userCacheHelper);
                        item=findItem;
                        mItems.remove(i);
                        break;
                    }
                }
            }
        }
        if(item==null) {
            item = new MsgPostCommentReplyItem(
                    3, info, mid, getContext(),userCacheHelper);
        }
        item.logTrackInfoV2 = traceInfo;
        itemList.add(item);
        return 1;
    }

    private int appendDoubleReplyItem(List<BaseItem> itemList, String data, long mid, String traceInfo) {
        MsgCommunityReply2Reply info = GsonUtil.convertJsonToObj(data,
                MsgCommunityReply2Reply.class);
        if (info == null) {
            return 0;
        }
        MsgDoubleReplyItem item =null;
        if(mItems!=null) {
            for(int i=0;i<mItems.size();i++) {
                BaseItem temp=mItems.get(i);
                if(temp!=null&&temp.itemType== 4) {
                    MsgDoubleReplyItem findItem=(MsgDoubleReplyItem)temp;
                    if(findItem.nid==mid) {
                        findItem.update(info,getContext(),userCacheHelper);
                        item=findItem;
                        mItems.remove(i);
                        break;
                    }
                }
            }
        }
        if(item==null) {
            item = new MsgDoubleReplyItem(
                    4, info, mid, getContext(),userCacheHelper);

        }
        item.logTrackInfoV2 = traceInfo;
        itemList.add(item);
        return 1;
    }

    private int appendFollowItem(List<BaseItem> itemList, String data, long mid, String traceInfo) {
        MsgCommunityFollow info = GsonUtil.convertJsonToObj(data,
                MsgCommunityFollow.class);
        if (info == null) {
            return 0;
        }
        CommunityFollowItem item =null;
        if(mItems!=null) {
            for(int i=0;i<mItems.size();i++) {
                BaseItem temp=mItems.get(i);
                if(temp!=null&&temp.itemType== 1) {
                    CommunityFollowItem findItem=(CommunityFollowItem)temp;
                    if(findItem.nid==mid) {
                        findItem.update(info,userCacheHelper);
                        item=findItem;
                        mItems.remove(i);
                        break;
                    }
                }
            }
        }
        if(item==null) {
            item = new CommunityFollowItem(
                    1, info, mid, userCacheHelper);
        }
        itemList.add(item);
        item.logTrackInfoV2 = traceInfo;
        return 1;
    }
    private int appendTreasuryLikeItem(List<BaseItem> itemList, String data, long mid, String traceInfo) {
        MsgLibLikeComment info = GsonUtil.convertJsonToObj(data, MsgLibLikeComment.class);
        if (info == null) {
            return 0;
        }
        TreasuryMsgLikeItem item =null;
        if(mItems!=null) {
            for(int i=0;i<mItems.size();i++) {
                BaseItem temp=mItems.get(i);
                if(temp!=null&&temp.itemType== 12) {
                    TreasuryMsgLikeItem findItem=(TreasuryMsgLikeItem)temp;
                    if(findItem.nid==mid) {
                        findItem.update(info,userCacheHelper);
                        item=findItem;
                        mItems.remove(i);
                        break;
                    }
                }
            }
        }
        if(item==null) {
            item = new TreasuryMsgLikeItem(12,
                    info, mid, userCacheHelper);
        }
        item.logTrackInfoV2 = traceInfo;
        itemList.add(item);
        return 1;
    }

    private int appendTreasuryCommentItem(List<BaseItem> itemList, String data, long mid, String traceInfo) {
        MsgLibReply2Comment info = GsonUtil.convertJsonToObj(data, MsgLibReply2Comment.class);
        if (info == null) {
            return 0;
        }
        TreasuryMsgCommentItem item =null;
        if(mItems!=null) {
            for(int i=0;i<mItems.size();i++) {
                BaseItem temp=mItems.get(i);
                if(temp!=null&&temp.itemType== 13) {
                    TreasuryMsgCommentItem findItem=(TreasuryMsgCommentItem)temp;
                    if(findItem.nid==mid) {
                        findItem.update(info,userCacheHelper);
                        item=findItem;
                        mItems.remove(i);
                        break;
                    }
                }
            }
        }
        if(item==null) {
            item = new TreasuryMsgCommentItem(
                    13, info, mid, userCacheHelper);
        }
        item.logTrackInfoV2 = traceInfo;
        itemList.add(item);
        return 1;
    }

    private int appendTreasuryReplyItem(List<BaseItem> itemList, String data, long mid, String traceInfo) {
        MsgLibReply2Reply info = GsonUtil.convertJsonToObj(data, MsgLibReply2Reply.class);
        if (info == null) {
            return 0;
        }
        TreasuryMsgReplyItem item =null;
        if(mItems!=null) {
            for(int i=0;i<mItems.size();i++) {
                BaseItem temp=mItems.get(i);
                if(temp!=null&&temp.itemType== 14) {
                    TreasuryMsgReplyItem findItem=(TreasuryMsgReplyItem)temp;
                    if(findItem.nid==mid) {
                        findItem.update(info,userCacheHelper);
                        item=findItem;
                        mItems.remove(i);
                        break;
                    }
                }
            }
        }
        if(item==null) {
            item = new TreasuryMsgReplyItem(14,
                    info, mid, userCacheHelper);
        }
        item.logTrackInfoV2 = traceInfo;
        itemList.add(item);
        return 1;
    }
    private int appendIdeaAnswerItem(List<BaseItem> itemList, String data, long mid, String traceInfo) {
        MsgIdeaAnswer info = GsonUtil.convertJsonToObj(data, MsgIdeaAnswer.class);
        if (info == null) {
            return 0;
        }
        MsgQuestion question = info.getQuestion();
        if (question != null && question.getQid() != null) {
            IDeaMgr.getInstance().saveQuestionToCache(question.getQid(), question);
        }
        MsgIdeaAnswerItem item =null;
        if(mItems!=null) {
            for(int i=0;i<mItems.size();i++) {
                BaseItem temp=mItems.get(i);
                if(temp!=null&&temp.itemType== 15) {
                    MsgIdeaAnswerItem findItem=(MsgIdeaAnswerItem)temp;
                    if(findItem.nid==mid) {
                        findItem.update(info,userCacheHelper);
                        item=findItem;
                        mItems.remove(i);
                        break;
                    }
                }
            }
        }
        if(item==null) {
            item = new MsgIdeaAnswerItem(
                    info, 15, mid, userCacheHelper);
        }

        item.logTrackInfoV2 = traceInfo;
        itemList.add(item);
        return 1;
    }

    private int appendIdeaCommentItem(List<BaseItem> itemList, String data, long mid, String traceInfo) {
        MsgIdeaComment info = GsonUtil.convertJsonToObj(data, MsgIdeaComment.class);
        if (info == null) {
            return 0;
        }
        MsgQuestion question = info.getQuestion();
        if (question != null && question.getQid() != null) {
            IDeaMgr.getInstance().saveQuestionToCache(question.getQid(), question);
        }
        MsgIdeaCommentItem item =null;
        if(mItems!=null) {
            for(int i=0;i<mItems.size();i++) {
                BaseItem temp=mItems.get(i);
                if(temp!=null&&temp.itemType== 18) {
                    MsgIdeaCommentItem findItem=(MsgIdeaCommentItem)temp;
                    if(findItem.nid==mid) {
                        findItem.update(info,userCacheHelper);
                        item=findItem;
                        mItems.remove(i);
                        break;
                    }
                }
            }
        }
        if(item==null) {
            item = new MsgIdeaCommentItem(
                    info, 18, mid, userCacheHelper);
        }

        item.logTrackInfoV2 = traceInfo;
        itemList.add(item);
        return 1;
    }

    private int appendIdeaLikeAnswerItem(List<BaseItem> itemList, String data, long mid, String traceInfo) {
        MsgIdeaLikeAnswer info = GsonUtil.convertJsonToObj(data, MsgIdeaLikeAnswer.class);
        if (info == null) {
            return 0;
        }
        MsgQuestion question = info.getQuestion();
        if (question != null && question.getQid() != null) {
            IDeaMgr.getInstance().saveQuestionToCache(question.getQid(), question);
        }
        MsgIdeaLikeAnswerItem item =null;
        if(mItems!=null) {
            for(int i=0;i<mItems.size();i++) {
                BaseItem temp=mItems.get(i);
                if(temp!=null&&temp.itemType== 16) {
                    MsgIdeaLikeAnswerItem findItem=(MsgIdeaLikeAnswerItem)temp;
                    if(findItem.nid==mid) {
                        findItem.update(info,userCacheHelper);
                        item=findItem;
                        mItems.remove(i);
                        break;
                    }
                }
            }
        }
        if(item==null) {
            item = new MsgIdeaLikeAnswerItem(
                    info, 16, mid, userCacheHelper);
        }

        item.logTrackInfoV2 = traceInfo;
        itemList.add(item);
        return 1;
    }

    private int appendIdeaLikeCommentItem(List<BaseItem> itemList, String data, long mid, String traceInfo) {
        MsgIdeaLikeComment info = GsonUtil.convertJsonToObj(data, MsgIdeaLikeComment.class);
        if (info == null) {
            return 0;
        }
        MsgQuestion question = info.getQuestion();
        if (question != null && question.getQid() != null) {
            IDeaMgr.getInstance().saveQuestionToCache(question.getQid(), question);
        }
        MsgIdeaLikeCommentItem item =null;
        if(mItems!=null) {
            for(int i=0;i<mItems.size();i++) {
                BaseItem temp=mItems.get(i);
                if(temp!=null&&temp.itemType== 17) {
                    MsgIdeaLikeCommentItem findItem=(MsgIdeaLikeCommentItem)temp;
                    if(findItem.nid==mid) {
                        findItem.update(info,userCacheHelper);
                        item=findItem;
                        mItems.remove(i);
                        break;
                    }
                }
            }
        }
        if(item==null) {
            item = new MsgIdeaLikeCommentItem(
                    info, 17, mid, userCacheHelper);
        }

        item.logTrackInfoV2 = traceInfo;
        itemList.add(item);
        return 1;
    }

    private int appendIdeaReply2CommentItem(List<BaseItem> itemList, String data, long mid, String traceInfo) {
        MsgIdeaReply2Comment info = GsonUtil.convertJsonToObj(data, MsgIdeaReply2Comment.class);
        if (info == null) {
            return 0;
        }
        MsgQuestion question = info.getQuestion();
        if (question != null && question.getQid() != null) {
            IDeaMgr.getInstance().saveQuestionToCache(question.getQid(), question);
        }
        MsgIdeaReply2CommentItem item =null;
        if(mItems!=null) {
            for(int i=0;i<mItems.size();i++) {
                BaseItem temp=mItems.get(i);
                if(temp!=null&&temp.itemType== 19) {
                    MsgIdeaReply2CommentItem findItem=(MsgIdeaReply2CommentItem)temp;
                    if(findItem.nid==mid) {
                        findItem.update(info,userCacheHelper);
                        item=findItem;
                        mItems.remove(i);
                        break;
                    }
                }
            }
        }
        if(item==null) {
            item = new MsgIdeaReply2CommentItem(
                    info, 19, mid, userCacheHelper);
        }

        item.logTrackInfoV2 = traceInfo;
        itemList.add(item);
        return 1;
    }

    private int appendIdeaReply2ReplyItem(List<BaseItem> itemList, String data, long mid, String traceInfo) {
        MsgIdeaReply2Reply info = GsonUtil.convertJsonToObj(data, MsgIdeaReply2Reply.class);
        if (info == null) {
            return 0;
        }
        MsgQuestion question = info.getQuestion();
        if (question != null && question.getQid() != null) {
            IDeaMgr.getInstance().saveQuestionToCache(question.getQid(), question);
        }
        MsgIdeaReply2ReplyItem item =null;
        if(mItems!=null) {
            for(int i=0;i<mItems.size();i++) {
                BaseItem temp=mItems.get(i);
                if(temp!=null&&temp.itemType== 20) {
                    MsgIdeaReply2ReplyItem findItem=(MsgIdeaReply2ReplyItem)temp;
                    if(findItem.nid==mid) {
                        findItem.update(info,userCacheHelper);
                        item=findItem;
                        mItems.remove(i);
                        break;
                    }
                }
            }
        }
        if(item==null) {
            item = new MsgIdeaReply2ReplyItem(
                    info, 20, mid, userCacheHelper);
        }

        item.logTrackInfoV2 = traceInfo;
        itemList.add(item);
        return 1;
    }

    private int appendBrandPostItem(List<BaseItem> itemList, String data, long mid, String traceInfo) {
        MsgCommunityBrandPost info = GsonUtil.convertJsonToObj(data,
                MsgCommunityBrandPost.class);
        if (info == null) {
            return 0;
        }
        MsgCommunityBrandPostItem brandPostItem = new MsgCommunityBrandPostItem(
                23,
                getContext(), info, userCacheHelper);
        brandPostItem.logTrackInfoV2 = traceInfo;
        itemList.add(brandPostItem);
        return 1;
    }

    @Override
    public void onMsgReply(String replyTip, long commentId, long replyId,
                           long targetUid, int contentType, int target) {
        if (target > 0) {
            startTreasuryReply(replyTip, commentId, replyId, targetUid, contentType, target);
        } else {
            startCommunityReply(replyTip, commentId, replyId, targetUid, true);
        }
    }

    private void startTreasuryReply(String replyTip, long commentId, long replyId,
                                    long targetUid, int contentType, int itemId) {
        Intent localIntent = new Intent(getContext(),
                TreasuryAddCommentActivity.class);
        localIntent.putExtra("community_reply_tip", replyTip);
        localIntent.putExtra("uid", targetUid);
        if (contentType == 1008) {
            localIntent.putExtra("treasury_content_type",
                    0);
        } else {
            localIntent.putExtra("treasury_content_type",
                    contentType);
        }
        localIntent.putExtra("community_reply_id", replyId);
        localIntent.putExtra("community_comment_id", commentId);
        localIntent.putExtra("community_from_comment", false);
        localIntent.putExtra("from_treasury_comment_detail", true);
        localIntent.putExtra("treasury_item_id", itemId);
        startActivity(localIntent);
    }

    private void startCommunityReply(String replyTip, long commentId, long replyId,
                                     long targetUid, boolean needReplyAdd) {
        Intent localIntent = new Intent(getContext(),
                CommunityNewTopicActivity.class);
        localIntent.putExtra("community_from_reply", true);
        localIntent.putExtra("community_reply_tip", replyTip);
        localIntent.putExtra("community_comment_id", commentId);
        if (replyId > 0) {
            localIntent.putExtra("community_reply_id", replyId);
        }
        localIntent.putExtra("community_need_reply_add",
                needReplyAdd);
        localIntent.putExtra("uid", targetUid);
        startActivity(localIntent);
    }
    @Override
    public void onFollow(long fuid, long tuid, boolean follow, String track) {
    }

    protected void onMore() {
        if (mState == 0) {
            setState(3, false, false, true);
            requestId = BTEngine.singleton().getMsgMgr()
                    .requestInteractionList(oldestMid,interactionType, false, true);
        }
    }
    @Override
    public int getEmptyHeight() {
        return emptyHeight;
    }

    protected void toPostDetail(MsgPostItem postItem) {
        long postId = postItem != null ? postItem.pid : 0;
        Intent intent = new Intent(getContext(), CommunityTopicDetailActivity.class);
        intent.putExtra("community_post_id", postId);
        startActivity(intent);
    }

    protected void toCommentDetail(CommunityMsgReplyItem replyItem) {
        long commentId = replyItem != null ? replyItem.commentId : 0;
        Intent intent = new Intent(getContext(), CommunityCommentDetailActivity.class);
        intent.putExtra("community_comment_id", commentId);
        startActivity(intent);
    }

    protected void toCommentDetail(long commentId, LibArtItem replyItem) {
        int contentType = 0;
        int itemId = 0;
        if (replyItem != null) {
            contentType = replyItem.libType;
            itemId = replyItem.itemId;
        }
        startActivity(TreasuryCommentDetailActivity
                .newIntent(getContext(), commentId, contentType, itemId));
    }

    protected void toCommentList(LibArtItem item) {
        int contentType = 0;
        int itemId = 0;
        if (item != null) {
            contentType = item.libType;
            itemId = item.itemId;
        }
        Intent intent = new Intent(getContext(), TreasuryCommentListActivity.class);
        if (contentType == 1008) {
            intent.putExtra("treasury_content_type",
                    0);
        } else {
            intent.putExtra("treasury_content_type",
                    contentType);
        }
        intent.putExtra("treasury_item_id", itemId);
        startActivity(intent);
    }

    protected void toOwn(MsgCommunityUserItem item) {
        if (item != null) {
            long uid = item.uid;
            startActivity(MyCommunityActivity.buildIntent(getContext(), uid));
        }
    }

    @Override
    public void addLogV3(String eventName, String trackInfo) {
        AliAnalytics.logUserMsgV3(getPageNameWithId(), eventName, trackInfo);
    }

    @Override
    public String getPageName() {
        return "Message_Interaction";
    }

    public class GetCountReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context arg0, Intent intent) {
            String action = intent.getAction();
            Config config = BTEngine.singleton()
                    .getConfig();
            InterActionMsgBaseActivity.FollowLikeItem followLikeItem = config.getMsgFollowLikeItem();
            if ("com.dw.btime.action_community_msg_like_clean".equals(action)) {
                if(followLikeItem!=null) {
                    followLikeItem.unReadLikeCount = 0;
                    config.setMsgFollowLikeItem(followLikeItem);
                }
                clearUnreadCount(0);
            } else if ("com.dw.btime.action_community_msg_follow_clean".equals(action)) {
                clearUnreadCount(1);
                if(followLikeItem!=null) {
                    followLikeItem.unReadFollowCount = 0;
                    config.setMsgFollowLikeItem(followLikeItem);
                }
            }
            BTEngine.singleton().getMsgMgr().getUnreadCount("all", false); // the message tab's row and badge follow the server's counts
        }
    }
}
