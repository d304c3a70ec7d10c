/*
 * Shows a paged list of interaction messages (likes, follows, comments, replies, answers) and
 * turns each server message into a typed list item. A refresh starts in the
 * "/msg/interaction/msg/get" receiver: it filters the response by screen kind, then either
 * rebuilds the whole list through updateList and buildItemList or appends a page through
 * onMoreList and appendItemByType. Both paths parse each message's JSON data by its msgType and
 * may insert a last-viewed separator where message ids drop to mOldLastViewId or below. Paging
 * depends on shared state: mLastId is the cursor for the next request, mMoreRequestId marks which
 * response is a page, and the single mMoreItem marks that more pages exist. Follow and unfollow
 * taps go through onFollow to a request whose response updates the shared user cache and the
 * matching follow row.
 */
package com.dw.btime.usermsg;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;

import com.dw.btime.CommonUI;
import com.dw.btime.R;
import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.dialog.DWDialog;
import com.dw.btime.base_library.dialog.IListDialogConst;
import com.dw.btime.base_library.dialog.ListDialogConfig;
import com.dw.btime.base_library.utils.GsonUtil;
import com.dw.btime.base_library.view.RefreshableView;
import com.dw.btime.common.controller.activity.CommentDetailActivity;
import com.dw.btime.community.controller.CommunityCommentDetailActivity;
import com.dw.btime.community.controller.CommunityTopicDetailActivity;
import com.dw.btime.community.controller.MyCommunityActivity;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.config.life.BTListBaseActivity;
import com.dw.btime.config.life.BaseActivity;
import com.dw.btime.dto.community.UserRelationRes;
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
import com.dw.btime.dto.msg.MsgParentTaskLikeComment;
import com.dw.btime.dto.msg.MsgQuestion;
import com.dw.btime.dto.msg.MsgUser;
import com.dw.btime.dto.msg.UserMsgListRes;
import com.dw.btime.dto.msg.model.UserMsg;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.Config;
import com.dw.btime.idea.IDeaMgr;
import com.dw.btime.idea.controller.activity.IdeaContainerActivity;
import com.dw.btime.im.view.LibArtItem;
import com.dw.btime.im.view.MsgParentTaskLikeItem;
import com.dw.btime.im.view.TreasuryMsgCommentItem;
import com.dw.btime.im.view.TreasuryMsgLikeItem;
import com.dw.btime.im.view.TreasuryMsgReplyItem;
import com.dw.btime.message.helper.MsgUserCacheHelper;
import com.dw.btime.treasury.controller.activity.TreasuryCommentDetailActivity;
import com.dw.btime.treasury.controller.activity.TreasuryCommentListActivity;
import com.dw.btime.usermsg.adapter.MsgAdapter;
import com.dw.btime.usermsg.item.CommunityFollowItem;
import com.dw.btime.usermsg.item.CommunityMsgFollowView;
import com.dw.btime.usermsg.item.CommunityMsgReplyItem;
import com.dw.btime.usermsg.item.MsgCommentLikeItem;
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
import com.dw.btime.util.BTNetWorkUtils;
import com.dw.core.utils.ArrayUtils;
import com.dw.core.utils.BTMessageLooper;
import com.dw.core.utils.V;

import java.util.ArrayList;
import java.util.List;

/**
 * Subclasses change behaviour through isContent, which selects which responses this screen
 * accepts, and addCommunityLogV3, which is an empty logging hook here; mInterMsgGroupType picks
 * the group-specific strings, separators and saved last-view id.
 */
public class InterActionMsgBaseActivity extends BTListBaseActivity implements
        InterActionDelegate, CommunityMsgFollowView.OnCommunityMsgFollowListener {

    /**
     * True between onPause and onResume; while set, the follow receiver updates data but shows no
     * tips or errors.
     */
    protected boolean mPause;

    protected MsgAdapter mAdapter;
    /**
     * One shared instance of item type 0 marks that more pages exist; removeItemByType(0) removes
     * it before a page is appended, and the same object is added again at the new end.
     */
    protected BaseItem mMoreItem = new BaseItem(0);
    /**
     * mLastId holds the mid of the oldest message loaded so far and is sent as the cursor by
     * onMore; mMoreRequestId holds the id returned by the last paging request, and a response
     * whose requestId equals it is treated as a page.
     */
    protected long mLastId, mMoreRequestId = 0;
    /**
     * Mid of the first (newest) message of the last full refresh; onDestroy saves it into Config
     * for this group.
     */
    protected long mLastViewId;
    /**
     * Threshold id for the last-viewed separator and the unread title; while it is 0, neither is
     * ever produced.
     */
    protected long mOldLastViewId;
    /**
     * Shared by every item built here and by the follow receiver, so a relation written into a
     * cached user is seen by items reading that cache.
     */
    protected MsgUserCacheHelper userCacheHelper = new MsgUserCacheHelper();
    /**
     * Only 0, 1 and 2 are handled in this class; the default -1 saves no last-view id in
     * onDestroy, gives no unread hint, and adds no separator in buildItemList.
     */
    protected int mInterMsgGroupType = -1;
    /**
     * Used only by buildUnreadHint; a value of 0 or less produces no hint and so no title row.
     */
    protected int mUnReadCount = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * The last-view id is saved here, after super.onDestroy, so the next screen can compare new
     * messages against it.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        Config config = BTEngine.singleton().getConfig();
        // Each group writes to its own Config setter; any other group value leaves Config
        // unchanged.
        if (mInterMsgGroupType == 1) {
            config.setMsgFollowLastViewId(mLastViewId);
        } else if (mInterMsgGroupType == 0) {
            config.setMsgLikeLastViewId(mLastViewId);
        } else if (mInterMsgGroupType == 2) {
            config.setMsgContentLastViewId(mLastViewId);
        }
        // Setting the adapter to null detaches it from the RecyclerView before the item list is
        // cleared and dropped.
        if (mRecyclerView != null) {
            mRecyclerView.setAdapter(null);
            mAdapter = null;
        }
        if (mItems != null) {
            mItems.clear();
            mItems = null;
        }
    }

    /**
     * Clears the pause flag so follow responses show tips again, then calls the inherited
     * startFileLoad unless mIsScroll is set.
     */
    @Override
    public void onResume() {
        super.onResume();
        mPause = false;
        if (!mIsScroll) {
            startFileLoad();
        }
    }


    /**
     * Marks the screen paused so the follow receiver stays quiet while the screen is hidden.
     */
    @Override
    public void onPause() {
        super.onPause();
        mPause = true;
    }

    /**
     * Returns null for a missing adapter or an out-of-range position, so onListItemClick can
     * simply return on a stale position.
     */
    private BaseItem getItemAt(int position) {
        if (mAdapter != null && position >= 0 && position < mAdapter.getItemCount()) {
            return mAdapter.getItem(position);
        }
        return null;
    }

    /**
     * Dispatches on itemType to the matching detail screen, copying a message id into nid and the
     * item's tracking string on the way; the click is logged only if nid ends up above 0.
     */
    protected void onListItemClick(int position) {
        BaseItem item = getItemAt(position);
        if (item == null) {
            return;
        }
        // nid stays 0 for item types that do not set it (16 and 17, and any type not listed), so
        // those clicks open a screen but log nothing.
        long nid = 0;
        String logTrackInfo = null;
        if (item.itemType == 2) {
            MsgPostCommItem newPostItem = (MsgPostCommItem) item;
            nid = newPostItem.nid;
            logTrackInfo = newPostItem.logTrackInfoV2;
            toPostDetail(newPostItem.postItem);
        } else if (item.itemType == 5) {
            MsgPostLikeItem likePostItem = (MsgPostLikeItem) item;
            nid = likePostItem.nid;
            logTrackInfo = likePostItem.logTrackInfoV2;
            toPostDetail(likePostItem.postItem);
        } else if (item.itemType == 6) {
            MsgCommentLikeItem likeCommentItem = (MsgCommentLikeItem) item;
            nid = likeCommentItem.nid;
            logTrackInfo = likeCommentItem.logTrackInfoV2;
            toPostDetail(likeCommentItem.postItem);
        } else if (item.itemType == 3) {
            MsgPostCommentReplyItem commentReplyItem = (MsgPostCommentReplyItem) item;
            nid = commentReplyItem.nid;
            logTrackInfo = commentReplyItem.logTrackInfoV2;
            toCommentDetail(commentReplyItem.replyItem);
        } else if (item.itemType == 4) {
            MsgDoubleReplyItem msgDoubleReplyItem = (MsgDoubleReplyItem) item;
            nid = msgDoubleReplyItem.nid;
            logTrackInfo = msgDoubleReplyItem.logTrackInfoV2;
            toCommentDetail(msgDoubleReplyItem.replyItem);
        } else if (item.itemType == 1) {
            CommunityFollowItem followItem = (CommunityFollowItem) item;
            nid = followItem.nid;
            logTrackInfo = followItem.logTrackInfoV2;
            toOwn(followItem.userItem);
        } else if (item.itemType == 13) {
            TreasuryMsgCommentItem treasuryMsgCommentItem = (TreasuryMsgCommentItem) item;
            nid = treasuryMsgCommentItem.nid;
            logTrackInfo = treasuryMsgCommentItem.logTrackInfoV2;
            // A missing commentItem passes comment id 0, and the detail screen is still started.
            toCommentDetail(treasuryMsgCommentItem.commentItem != null ? treasuryMsgCommentItem.commentItem.commentId : 0L,
                    treasuryMsgCommentItem.artItem);
        } else if (item.itemType == 12) {
            TreasuryMsgLikeItem treasuryMsgLikeItem = (TreasuryMsgLikeItem) item;
            nid = treasuryMsgLikeItem.nid;
            logTrackInfo = treasuryMsgLikeItem.logTrackInfoV2;
            // Type 12 goes to the comment list rather than a single comment, built only from the
            // item's libArtItem.
            toCommentList(treasuryMsgLikeItem.libArtItem);
        } else if (item.itemType == 14) {
            TreasuryMsgReplyItem treasuryMsgReplyItem = (TreasuryMsgReplyItem) item;
            nid = treasuryMsgReplyItem.nid;
            logTrackInfo = treasuryMsgReplyItem.logTrackInfoV2;
            toCommentDetail(treasuryMsgReplyItem.replyItem != null ? treasuryMsgReplyItem.replyItem.commentId : 0L,
                    treasuryMsgReplyItem.artItem);
        } else if (item.itemType == 15) {
            MsgIdeaAnswerItem msgIdeaAnswerItem = (MsgIdeaAnswerItem) item;
            logTrackInfo = msgIdeaAnswerItem.logTrackInfoV2;
            // For type 15 the answer id aid stands in for nid, so a click is logged only when aid
            // is above 0.
            nid = msgIdeaAnswerItem.aid;
            startActivity(IdeaContainerActivity.buildIntentToAnswerDetail(this,
                    msgIdeaAnswerItem.qid, msgIdeaAnswerItem.aid, true, -1L));
        } else if (item.itemType == 16) {
            // Type 16 opens the same answer detail as type 15 but sets neither nid nor
            // logTrackInfo.
            MsgIdeaLikeAnswerItem msgIdeaLikeAnswerItem = (MsgIdeaLikeAnswerItem) item;
            startActivity(IdeaContainerActivity.buildIntentToAnswerDetail(this,
                    msgIdeaLikeAnswerItem.qid, msgIdeaLikeAnswerItem.aid, true, -1L));
        } else if (item.itemType == 18) {
            MsgIdeaCommentItem msgIdeaCommentItem = (MsgIdeaCommentItem) item;
            logTrackInfo = msgIdeaCommentItem.logTrackInfoV2;
            nid = msgIdeaCommentItem.cid;
            startActivity(CommentDetailActivity.newIntent(this, msgIdeaCommentItem.aid,
                    msgIdeaCommentItem.cid, msgIdeaCommentItem.answerUid, msgIdeaCommentItem.quid));
        } else if (item.itemType == 17) {
            // Type 17 opens the same comment detail as type 18 but records nothing for logging.
            MsgIdeaLikeCommentItem msgIdeaCommentItem = (MsgIdeaLikeCommentItem) item;
            startActivity(CommentDetailActivity.newIntent(this, msgIdeaCommentItem.aid,
                    msgIdeaCommentItem.cid, msgIdeaCommentItem.answerUid, msgIdeaCommentItem.quid));
        } else if (item.itemType == 19) {
            MsgIdeaReply2CommentItem msgIdeaReply2CommentItem = (MsgIdeaReply2CommentItem) item;
            logTrackInfo = msgIdeaReply2CommentItem.logTrackInfoV2;
            // Types 19 and 20 log by reply id rid while opening the detail of their parent
            // commentId.
            nid = msgIdeaReply2CommentItem.rid;
            startActivity(CommentDetailActivity.newIntent(this, msgIdeaReply2CommentItem.aid,
                    msgIdeaReply2CommentItem.commentId, msgIdeaReply2CommentItem.answerUid, msgIdeaReply2CommentItem.quid));
        } else if (item.itemType == 20) {
            MsgIdeaReply2ReplyItem msgIdeaReply2ReplyItem = (MsgIdeaReply2ReplyItem) item;
            logTrackInfo = msgIdeaReply2ReplyItem.logTrackInfoV2;
            nid = msgIdeaReply2ReplyItem.rid;
            startActivity(CommentDetailActivity.newIntent(this, msgIdeaReply2ReplyItem.aid,
                    msgIdeaReply2ReplyItem.commentId, msgIdeaReply2ReplyItem.answerUid, msgIdeaReply2ReplyItem.quid));
        }

        // Example: a type 18 item with cid 0 opens the comment detail but skips addLogV3, because
        // nid stays 0.
        if (nid > 0) {
            addLogV3("Click", logTrackInfo);
        }

    }

    /**
     * A null reply item still starts the detail screen, with community_comment_id set to 0.
     */
    protected void toCommentDetail(CommunityMsgReplyItem replyItem) {
        long commentId = replyItem != null ? replyItem.commentId : 0;
        Intent intent = new Intent(this, CommunityCommentDetailActivity.class);
        intent.putExtra("community_comment_id", commentId);
        startActivity(intent);
    }

    /**
     * Missing article data falls back to libType 0 and itemId 0 before the intent is built.
     */
    protected void toCommentDetail(long commentId, LibArtItem artItem) {
        int libType = 0;
        int itemId = 0;
        if (artItem != null) {
            libType = artItem.libType;
            itemId = artItem.itemId;
        }
        startActivity(TreasuryCommentDetailActivity.newIntent(this, commentId, libType, itemId));
    }

    /**
     * Opens the comment list for one library item; libType and itemId fall back to 0 when artItem
     * is null.
     */
    protected void toCommentList(LibArtItem artItem) {
        int libType = 0;
        int itemId = 0;
        if (artItem != null) {
            libType = artItem.libType;
            itemId = artItem.itemId;
        }
        Intent intent = new Intent(this, TreasuryCommentListActivity.class);
        // libType 1008 is sent as content type 0; every other value is passed through unchanged.
        if (libType == 1008) {
            intent.putExtra("treasury_content_type", 0);
        } else {
            intent.putExtra("treasury_content_type", libType);
        }
        intent.putExtra("treasury_item_id", itemId);
        startActivity(intent);
    }

    /**
     * Type 0 matches the type of mMoreItem and the type removed by removeItemByType(0) in
     * onMoreList.
     */
    @Override
    public int getBTItemMoreType() {
        return 0;
    }

    /**
     * Requests the next page only when mState is 0, so a tap while a request is in flight is
     * ignored; the receiver sets the state back to 0 when any response arrives.
     */
    protected void onMore() {
        if (mState == 0) {
            setState(3, false, false, true);
            // The returned id is kept so the receiver can tell this page response from a full
            // refresh; the cursor is mLastId, the oldest mid loaded so far.
            mMoreRequestId = BTEngine.singleton().getMsgMgr().requestInteractionList(
                    mLastId, mInterMsgGroupType, false, isContent());
        }
    }

    protected void toOwn(MsgCommunityUserItem userItem) {
        if (userItem != null) {
            startActivity(MyCommunityActivity.buildIntent(this, userItem.uid));
        }
    }

    protected void toPostDetail(MsgPostItem postItem) {
        long postId = postItem != null ? postItem.pid : 0;
        Intent intent = new Intent(this, CommunityTopicDetailActivity.class);
        intent.putExtra("community_post_id", postId);
        startActivity(intent);
    }

    /**
     * Registers two handlers: one for list responses, shared by full refreshes and pages, and one
     * for follow or unfollow results.
     */
    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        //get Msg
        registerMessageReceiver("/msg/interaction/msg/get",
                new BTMessageLooper.OnMessageListener() {
                    @Override
                    public void onMessage(Message msg) {
                        // The state is reset before any filtering, so even a response meant for
                        // the other screen kind re-enables onMore.
                        setState(0, false, false,
                                true);
                        Bundle bundle = msg.getData();
                        // Content screens accept only responses with status true and other screens
                        // only status false; a response without the key is dropped by both because
                        // of the defaults.
                        if (isContent()) {
                            if (!bundle.getBoolean("status", false)) {
                                return;
                            }
                        } else {
                            if (bundle.getBoolean("status", true)) {
                                return;
                            }
                        }
                        // The int requestId widens to long for the comparison; a mMoreRequestId of
                        // 0 means no page request has been sent, so every accepted response is
                        // handled as a full refresh.
                        int requestId = bundle.getInt("requestId", 0);
                        boolean isMore = mMoreRequestId != 0 && mMoreRequestId == requestId;
                        if (BaseActivity.isMessageOK(msg)) {
                            if (!isContent()) {
                                // Only non-content screens send the clean action for their group,
                                // and only on a successful response.
                                BTEngine.singleton().getBroadcastMgr().sendCleanInterMsgAction(mInterMsgGroupType);
                            }
                            UserMsgListRes res = (UserMsgListRes) msg.obj;
                            if (res != null) {
                                List<UserMsg> userMsgList = res.getMsgList();
                                if (userCacheHelper != null) {
                                    userCacheHelper.addUserCache(res.getCommUserList());
                                }
                                // For a page, more data is assumed when at least 20 messages came
                                // back, counting null or empty entries; for a full refresh this
                                // flag is unused because buildItemList computes its own.
                                boolean moreData = false;
                                if (isMore) {
                                    moreData = userMsgList != null
                                            && userMsgList.size() >= 20;
                                }
                                if (isMore) {
                                    onMoreList(userMsgList, moreData);
                                } else {
                                    updateList(userMsgList);
                                }
                            }
                        } else {
                            // On failure an empty list shows the empty view with the error flag; a
                            // failed page calls onMoreList with null, which only removes the more
                            // item.
                            if (mItems == null || mItems.isEmpty()) {
                                setEmptyVisible(true, true, null);
                            } else {
                                if (isMore) {
                                    onMoreList(null, false);
                                }
                            }
                        }
                    }
                });
        registerMessageReceiver("/community/user/follow",
                new BTMessageLooper.OnMessageListener() {
                    @Override
                    public void onMessage(Message msg) {
                        // Hides the waiting view shown by onFollow or the unfollow dialog, on
                        // success and on failure.
                        hideBTWaittingView();
                        if (BaseActivity.isMessageOK(msg)) {
                            Bundle bundle = msg.getData();
                            long uid = bundle.getLong("uid", 0L);
                            long nid = bundle.getLong("community_post_id", 0L);
                            // If the response carries no relation, 0 is used; the row is still
                            // updated and the unfollow tip is shown.
                            int relation = 0;
                            UserRelationRes res = (UserRelationRes) msg.obj;
                            // The cached user is updated first, so items that read the cache later
                            // see the new relation.
                            if (res != null && res.getRelation() != null) {
                                relation = res.getRelation();
                                if (userCacheHelper != null) {
                                    MsgUser userCache = userCacheHelper.getUserInCache(uid);
                                    if (userCache != null) {
                                        userCache.setRelation(relation);
                                    }
                                }
                            }
                            // nid comes from the bundle's community_post_id entry, but
                            // updateFollowRelation matches rows by uid only.
                            updateFollowRelation(nid, uid, relation);
                            if (!mPause) {
                                // Relation 1 or 2 shows the follow-success tip; any other value, 0
                                // included, shows the unfollow tip.
                                if (relation == 1
                                        || relation == 2) {
                                    CommonUI.showTipInfo(InterActionMsgBaseActivity.this, R.string.str_community_follow_success);
                                } else {
                                    CommonUI.showTipInfo(InterActionMsgBaseActivity.this, R.string.str_community_unfollow_success);
                                }
                            }
                        } else {
                            if (!mPause) {
                                if (BTNetWorkUtils.isNetworkError(msg.arg1)) {
                                    CommonUI.showError(InterActionMsgBaseActivity.this, msg.arg1);
                                } else {
                                    CommonUI.showError(InterActionMsgBaseActivity.this, BaseActivity.getErrorInfo(msg));
                                }
                            }
                        }
                    }
                });
    }

    /**
     * Finds the first type 1 row whose user has this uid, writes the relation into it and rebinds
     * it with followPayload; later rows for the same uid are left unchanged because of the break.
     */
    private void updateFollowRelation(long nid, long uid, int relation) {
        if (mItems != null) {
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem baseItem = mItems.get(i);
                if (baseItem != null) {
                    if (baseItem.itemType == 1) {
                        CommunityFollowItem infoItem = (CommunityFollowItem) baseItem;
                        if (infoItem.userItem != null && infoItem.userItem.uid == uid) {
                            infoItem.userItem.relation = relation;
                            if (mAdapter != null) {
                                mAdapter.notifyItemChanged(i, MsgAdapter.followPayload);
                            }
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Converts one full response into items in server order, adding a separator at the last-viewed
     * boundary and the more item at the end.
     */
    private void buildItemList(List<BaseItem> list, List<UserMsg> userMsgList) {
        // Counts raw messages, skipped ones included, so 20 entries with some null data still add
        // the more item.
        boolean moreData = userMsgList.size() >= 20;
        boolean isNewHeader = false;
        // index counts message items added (separators and the title are not counted);
        // addLastViewSeparator uses it so that no separator comes before the first real item.
        int index = 0;
        for (int i = 0; i < userMsgList.size(); i++) {
            UserMsg userMsg = userMsgList.get(i);
            if (userMsg == null) {
                continue;
            }
            String msgData = userMsg.getData();
            if (TextUtils.isEmpty(msgData)) {
                continue;
            }
            final String logTrackInfo = userMsg.getLogTrackInfo();
            int msgType = V.ti(userMsg.getMsgType(), -1);
            long nid = V.tl(userMsg.getMid(), 0L);

            // The check runs before isNewHeader is updated, so it compares this message with the
            // previous one. Example with mOldLastViewId 100 and mids 105, 103, 98: no separator at
            // 105 or 103, one before 98, and none after that because isNewHeader becomes false.
            addLastViewSeparator(list, nid, index, isNewHeader);
            // Unparsed or unknown messages still update this flag, so a boundary falling on a
            // skipped message still gets its separator before the next one.
            isNewHeader = nid > mOldLastViewId;

            // Unknown msgType values add nothing, so index and the list stay as they were.
            if (msgType == 4204) {
                index += addPostCommItem(list, msgData, nid, logTrackInfo);
            } else if (msgType == 4202) {
                index += addPostLikeItem(list, msgData, nid, logTrackInfo);
            } else if (msgType == 4203) {
                index += addCommentLikeItem(list, msgData, nid, logTrackInfo);
            } else if (msgType == 4205) {
                index += addCommentReplyItem(list, msgData, nid, logTrackInfo);
            } else if (msgType == 4206) {
                index += addDoubleReplyItem(list, msgData, nid, logTrackInfo);
            } else if (msgType == 4201) {
                index += addCommunityFollowItem(list, msgData, nid, logTrackInfo);
            } else if (msgType == 4101) {
                index += addTreasuryLikeItem(list, msgData, nid, logTrackInfo);
            } else if (msgType == 4102) {
                index += addTreasuryCommentItem(list, msgData, nid, logTrackInfo);
            } else if (msgType == 4103) {
                index += addTreasuryReplyItem(list, msgData, nid, logTrackInfo);
            } else if (msgType == 4299) {
                index += addIdeaAnswerItem(list, msgData, nid, logTrackInfo);
            } else if (msgType == 4296) {
                index += addIdeaCommentItem(list, msgData, nid, logTrackInfo);
            } else if (msgType == 4298) {
                index += addIdeaLikeAnswerItem(list, msgData, nid, logTrackInfo);
            } else if (msgType == 4297) {
                index += addIdeaLikeCommentItem(list, msgData, nid, logTrackInfo);
            } else if (msgType == 4295) {
                index += addIdeaReply2CommentItem(list, msgData, nid, logTrackInfo);
            } else if (msgType == 4294) {
                index += addIdeaReply2ReplyItem(list, msgData, nid, logTrackInfo);
            } else if (msgType == 4104) {
                index += addParentTaskLikeItem(list, msgData, nid, logTrackInfo);
            }
        }
        // The shared mMoreItem is added only when the raw response had at least 20 entries.
        addMoreItem(list, moreData);
    }


    /**
     * Builds the unread title text only for non-content screens with a positive count; group 0
     * uses the like string, group 1 the follow string, and every other case returns an empty
     * string.
     */
    private String buildUnreadHint() {
        String hint = "";
        if (!isContent() && mUnReadCount > 0) {
            if (mInterMsgGroupType == 0) {
                String unRead = getResources().getString(R.string.str_community_msg_new_like
                        , mUnReadCount);
                hint = unRead;
            } else if (mInterMsgGroupType == 1) {
                String unRead = getResources().getString(R.string.str_community_msg_new_follow
                        , mUnReadCount);
                hint = unRead;
            }
        }
        return hint;
    }

    /**
     * Adds separator items only when a threshold is set, at least one item has been added, the
     * previous message was newer than the threshold and this one is not.
     */
    private void addLastViewSeparator(List<BaseItem> list, long nid, int i, boolean isNewHeader) {
        if (mOldLastViewId > 0 && i > 0 && isNewHeader) {
            if (nid <= mOldLastViewId) {
                // Group 0 adds a type 8 item followed by a type 7 item; group 1 adds only the type
                // 7 item; other groups add nothing here.
                if (mInterMsgGroupType == 0) {
                    list.add(new BaseItem(8));
                    list.add(new BaseItem(7));
                } else if (mInterMsgGroupType == 1) {
                    list.add(new BaseItem(7));
                }
            }
        }
    }

    /**
     * Appends the shared more item; with moreData false the list ends with the last message item.
     */
    private void addMoreItem(List<BaseItem> list, boolean moreData) {
        if (moreData) {
            list.add(mMoreItem);
        }
    }

    /**
     * Each add*Item method follows the same steps: parse the JSON, reuse an existing item of the
     * same type and nid if present, otherwise create one, then append it and return 1; a parse
     * failure returns 0 and adds nothing.
     */
    private int addPostCommItem(List<BaseItem> list, String msgData, long nid, String logTrackInfo) {
        int index = 0;
        MsgCommunityCommentPost commentPost = GsonUtil.convertJsonToObj(msgData, MsgCommunityCommentPost.class);
        if (commentPost == null) {
            return 0;
        }
        MsgPostCommItem msgPostCommItem = null;
        // Reusing the old object keeps one instance per message across refreshes; update refreshes
        // its content from the new data.
        if (mItems != null) {
            for (int j = 0; j < mItems.size(); j++) {
                BaseItem baseItem = mItems.get(j);
                if (baseItem == null) {
                    continue;
                }
                if (baseItem.itemType == 2) {
                    MsgPostCommItem commItem = (MsgPostCommItem) baseItem;
                    if (commItem.nid == nid) {
                        commItem.update(commentPost, this, userCacheHelper);
                        // Removing the match from mItems means a second message with the same nid
                        // in one response gets a new item instead of the same object twice.
                        mItems.remove(j);
                        msgPostCommItem = commItem;
                        break;
                    }
                }
            }
        }
        // No earlier item with this nid (or no mItems at all) means a new item is built with type
        // 2.
        if (msgPostCommItem == null) {
            msgPostCommItem = new MsgPostCommItem(
                    2, commentPost, nid, this, userCacheHelper);
        }
        // The tracking string is set again on reused items, so the newest response's value is the
        // one logged on click.
        msgPostCommItem.logTrackInfoV2 = logTrackInfo;
        list.add(msgPostCommItem);
        // Returns 1 so buildItemList's index counts only items actually added.
        index++;
        return index;
    }

    /**
     * Same reuse rule as addPostCommItem, for item type 5; an unparseable body returns 0.
     */
    private int addPostLikeItem(List<BaseItem> list, String msgData, long nid, String logTrackInfo) {
        int index = 0;
        MsgCommunityLikePost postLike = GsonUtil.convertJsonToObj(msgData, MsgCommunityLikePost.class);
        if (postLike == null) {
            return 0;
        }
        MsgPostLikeItem msgPostLikeItem = null;
        if (mItems != null) {
            for (int j = 0; j < mItems.size(); j++) {
                BaseItem baseItem = mItems.get(j);
                if (baseItem == null) {
                    continue;
                }
                if (baseItem.itemType == 5) {
                    MsgPostLikeItem likeItem = (MsgPostLikeItem) baseItem;
                    if (likeItem.nid == nid) {
                        likeItem.update(postLike, this, userCacheHelper);
                        mItems.remove(j);
                        msgPostLikeItem = likeItem;
                        break;
                    }
                }
            }
        }
        if (msgPostLikeItem == null) {
            msgPostLikeItem = new MsgPostLikeItem(
                    5, postLike, nid, this, userCacheHelper);
        }
        msgPostLikeItem.logTrackInfoV2 = logTrackInfo;
        list.add(msgPostLikeItem);
        index++;
        return index;
    }

    /**
     * Same reuse rule for item type 6; update is given this screen and the shared user cache.
     */
    private int addCommentLikeItem(List<BaseItem> list, String msgData, long nid, String logTrackInfo) {
        int index = 0;
        MsgCommunityLikeComment commentLike = GsonUtil.convertJsonToObj(msgData,
                MsgCommunityLikeComment.class);
        if (commentLike == null) {
            return 0;
        }
        MsgCommentLikeItem msgCommentLikeItem = null;
        if (mItems != null) {
            for (int j = 0; j < mItems.size(); j++) {
                BaseItem baseItem = mItems.get(j);
                if (baseItem == null) {
                    continue;
                }
                if (baseItem.itemType == 6) {
                    MsgCommentLikeItem commentLikeItem = (MsgCommentLikeItem) baseItem;
                    if (commentLikeItem.nid == nid) {
                        commentLikeItem.update(commentLike, this, userCacheHelper);
                        mItems.remove(j);
                        msgCommentLikeItem = commentLikeItem;
                        break;
                    }
                }
            }
        }
        if (msgCommentLikeItem == null) {
            msgCommentLikeItem = new MsgCommentLikeItem(6,
                    commentLike, nid, this, userCacheHelper);
        }
        msgCommentLikeItem.logTrackInfoV2 = logTrackInfo;
        list.add(msgCommentLikeItem);
        index++;
        return index;
    }

    /**
     * Same reuse rule for item type 3, which onListItemClick opens with toCommentDetail on its
     * replyItem.
     */
    private int addCommentReplyItem(List<BaseItem> list, String msgData, long nid, String logTrackInfo) {
        int index = 0;
        MsgCommunityReply2Comment msg = GsonUtil.convertJsonToObj(msgData,
                MsgCommunityReply2Comment.class);
        if (msg == null) {
            return 0;
        }
        MsgPostCommentReplyItem msgReplyItem = null;
        if (mItems != null) {
            for (int j = 0; j < mItems.size(); j++) {
                BaseItem baseItem = mItems.get(j);
                if (baseItem == null) {
                    continue;
                }
                if (baseItem.itemType == 3) {
                    MsgPostCommentReplyItem replyItem = (MsgPostCommentReplyItem) baseItem;
                    if (replyItem.nid == nid) {
                        replyItem.update(msg, this, userCacheHelper);
                        mItems.remove(j);
                        msgReplyItem = replyItem;
                        break;
                    }
                }
            }
        }
        if (msgReplyItem == null) {
            msgReplyItem = new MsgPostCommentReplyItem(3,
                    msg, nid, this, userCacheHelper);
        }
        msgReplyItem.logTrackInfoV2 = logTrackInfo;
        list.add(msgReplyItem);
        index++;
        return index;
    }

    /**
     * Same reuse rule for item type 4; a duplicate nid in one response yields a second, new item.
     */
    private int addDoubleReplyItem(List<BaseItem> list, String msgData, long nid, String logTrackInfo) {
        int index = 0;
        MsgCommunityReply2Reply msg = GsonUtil.convertJsonToObj(msgData, MsgCommunityReply2Reply.class);
        if (msg == null) {
            return 0;
        }
        MsgDoubleReplyItem msgDoubleReplyItem = null;
        if (mItems != null) {
            for (int j = 0; j < mItems.size(); j++) {
                BaseItem baseItem = mItems.get(j);
                if (baseItem == null) {
                    continue;
                }
                if (baseItem.itemType == 4) {
                    MsgDoubleReplyItem doubleReplyItem = (MsgDoubleReplyItem) baseItem;
                    if (doubleReplyItem.nid == nid) {
                        doubleReplyItem.update(msg, this, userCacheHelper);
                        mItems.remove(j);
                        msgDoubleReplyItem = doubleReplyItem;
                        break;
                    }
                }
            }
        }
        if (msgDoubleReplyItem == null) {
            msgDoubleReplyItem = new MsgDoubleReplyItem(4,
                    msg, nid, this, userCacheHelper);
        }
        msgDoubleReplyItem.logTrackInfoV2 = logTrackInfo;
        list.add(msgDoubleReplyItem);
        index++;
        return index;
    }

    /**
     * Same reuse rule for item type 1; unlike the community items above, update and the
     * constructor do not receive the screen itself.
     */
    private int addCommunityFollowItem(List<BaseItem> list, String msgData, long nid, String logTrackInfo) {
        int index = 0;
        MsgCommunityFollow followNew = GsonUtil.convertJsonToObj(msgData, MsgCommunityFollow.class);
        if (followNew == null) {
            return 0;
        }
        CommunityFollowItem followNewItem = null;
        if (mItems != null) {
            for (int j = 0; j < mItems.size(); j++) {
                BaseItem baseItem = mItems.get(j);
                if (baseItem == null) {
                    continue;
                }
                if (baseItem.itemType == 1) {
                    CommunityFollowItem item = (CommunityFollowItem) baseItem;
                    if (item.nid == nid) {
                        item.update(followNew, userCacheHelper);
                        followNewItem = item;
                        mItems.remove(j);
                        break;
                    }
                }
            }
        }
        if (followNewItem == null) {
            followNewItem = new CommunityFollowItem(1, followNew, nid, userCacheHelper);
        }
        list.add(followNewItem);
        // The tracking string is set after the item is added, which has the same effect because
        // the list holds the same object.
        followNewItem.logTrackInfoV2 = logTrackInfo;
        index++;
        return index;
    }

    /**
     * Same reuse rule for item type 12, clicked through to toCommentList.
     */
    private int addTreasuryLikeItem(List<BaseItem> list, String msgData, long nid, String logTrackInfo) {
        int index = 0;
        MsgLibLikeComment lc = GsonUtil.convertJsonToObj(msgData, MsgLibLikeComment.class);
        if (lc == null) {
            return 0;
        }
        TreasuryMsgLikeItem newItem = null;
        if (mItems != null) {
            for (int j = 0; j < mItems.size(); j++) {
                BaseItem baseItem = mItems.get(j);
                if (baseItem == null) {
                    continue;
                }
                if (baseItem.itemType == 12) {
                    TreasuryMsgLikeItem item = (TreasuryMsgLikeItem) baseItem;
                    if (item.nid == nid) {
                        item.update(lc, userCacheHelper);
                        newItem = item;
                        mItems.remove(j);
                        break;
                    }
                }
            }
        }
        if (newItem == null) {
            newItem = new TreasuryMsgLikeItem(12, lc, nid, userCacheHelper);
        }
        newItem.logTrackInfoV2 = logTrackInfo;
        list.add(newItem);
        index++;
        return index;
    }

    /**
     * Same reuse rule for item type 13, clicked through to the library comment detail.
     */
    private int addTreasuryCommentItem(List<BaseItem> list, String msgData, long nid, String logTrackInfo) {
        int index = 0;
        MsgLibReply2Comment ai = GsonUtil.convertJsonToObj(msgData, MsgLibReply2Comment.class);
        if (ai == null) {
            return 0;
        }
        TreasuryMsgCommentItem newItem = null;
        if (mItems != null) {
            for (int j = 0; j < mItems.size(); j++) {
                BaseItem baseItem = mItems.get(j);
                if (baseItem == null) {
                    continue;
                }
                if (baseItem.itemType == 13) {
                    TreasuryMsgCommentItem item = (TreasuryMsgCommentItem) baseItem;
                    if (item.nid == nid) {
                        item.update(ai, userCacheHelper);
                        newItem = item;
                        mItems.remove(j);
                        break;
                    }
                }
            }
        }
        if (newItem == null) {
            newItem = new TreasuryMsgCommentItem(13, ai, nid, userCacheHelper);
        }
        newItem.logTrackInfoV2 = logTrackInfo;
        list.add(newItem);
        index++;
        return index;
    }

    /**
     * Same reuse rule for item type 14.
     */
    private int addTreasuryReplyItem(List<BaseItem> list, String msgData, long nid, String logTrackInfo) {
        int index = 0;
        MsgLibReply2Reply r = GsonUtil.convertJsonToObj(msgData, MsgLibReply2Reply.class);
        if (r == null) {
            return 0;
        }
        TreasuryMsgReplyItem newItem = null;
        if (mItems != null) {
            for (int j = 0; j < mItems.size(); j++) {
                BaseItem baseItem = mItems.get(j);
                if (baseItem == null) {
                    continue;
                }
                if (baseItem.itemType == 14) {
                    TreasuryMsgReplyItem item = (TreasuryMsgReplyItem) baseItem;
                    if (item.nid == nid) {
                        item.update(r, userCacheHelper);
                        newItem = item;
                        mItems.remove(j);
                        break;
                    }
                }
            }
        }
        if (newItem == null) {
            newItem = new TreasuryMsgReplyItem(14, r, nid, userCacheHelper);
        }
        newItem.logTrackInfoV2 = logTrackInfo;
        list.add(newItem);
        index++;
        return index;
    }

    /**
     * The question from each parsed answer is saved to the IDeaMgr cache by qid before the item is
     * built; a missing question or qid skips only that step.
     */
    private int addIdeaAnswerItem(List<BaseItem> list, String msgData, long nid, String logTrackInfo) {
        int index = 0;
        MsgIdeaAnswer answer = GsonUtil.convertJsonToObj(msgData, MsgIdeaAnswer.class);
        if (answer == null) {
            return 0;
        }
        // Caching happens even when the item is later matched and reused, so the cache always
        // holds the question from the latest response.
        MsgQuestion question = answer.getQuestion();
        if (question != null && question.getQid() != null) {
            IDeaMgr.getInstance().saveQuestionToCache(question.getQid(), question);
        }
        MsgIdeaAnswerItem newItem = null;
        if (mItems != null) {
            for (int j = 0; j < mItems.size(); j++) {
                BaseItem baseItem = mItems.get(j);
                if (baseItem == null) {
                    continue;
                }
                if (baseItem.itemType == 15) {
                    MsgIdeaAnswerItem item = (MsgIdeaAnswerItem) baseItem;
                    if (item.nid == nid) {
                        item.update(answer, userCacheHelper);
                        newItem = item;
                        mItems.remove(j);
                        break;
                    }
                }
            }
        }
        if (newItem == null) {
            // These item constructors take the parsed data first and the type second, unlike the
            // community and library items.
            newItem = new MsgIdeaAnswerItem(answer, 15, nid, userCacheHelper);
        }
        newItem.logTrackInfoV2 = logTrackInfo;
        list.add(newItem);
        index++;
        return index;
    }

    /**
     * Same steps as addIdeaAnswerItem, for item type 18: cache the question, then reuse or create.
     */
    private int addIdeaCommentItem(List<BaseItem> list, String msgData, long nid, String logTrackInfo) {
        int index = 0;
        MsgIdeaComment comment = GsonUtil.convertJsonToObj(msgData, MsgIdeaComment.class);
        if (comment == null) {
            return 0;
        }
        MsgQuestion question = comment.getQuestion();
        if (question != null && question.getQid() != null) {
            IDeaMgr.getInstance().saveQuestionToCache(question.getQid(), question);
        }
        MsgIdeaCommentItem newItem = null;
        if (mItems != null) {
            for (int j = 0; j < mItems.size(); j++) {
                BaseItem baseItem = mItems.get(j);
                if (baseItem == null) {
                    continue;
                }
                if (baseItem.itemType == 18) {
                    MsgIdeaCommentItem item = (MsgIdeaCommentItem) baseItem;
                    if (item.nid == nid) {
                        item.update(comment, userCacheHelper);
                        newItem = item;
                        mItems.remove(j);
                        break;
                    }
                }
            }
        }
        if (newItem == null) {
            newItem = new MsgIdeaCommentItem(comment, 18, nid, userCacheHelper);
        }
        newItem.logTrackInfoV2 = logTrackInfo;
        list.add(newItem);
        index++;
        return index;
    }

    /**
     * Same steps for item type 16; the tracking string is stored even though onListItemClick does
     * not read it for this type.
     */
    private int addIdeaLikeAnswerItem(List<BaseItem> list, String msgData, long nid, String logTrackInfo) {
        int index = 0;
        MsgIdeaLikeAnswer ai = GsonUtil.convertJsonToObj(msgData, MsgIdeaLikeAnswer.class);
        if (ai == null) {
            return 0;
        }
        MsgQuestion question = ai.getQuestion();
        if (question != null && question.getQid() != null) {
            IDeaMgr.getInstance().saveQuestionToCache(question.getQid(), question);
        }
        MsgIdeaLikeAnswerItem newItem = null;
        if (mItems != null) {
            for (int j = 0; j < mItems.size(); j++) {
                BaseItem baseItem = mItems.get(j);
                if (baseItem == null) {
                    continue;
                }
                if (baseItem.itemType == 16) {
                    MsgIdeaLikeAnswerItem item = (MsgIdeaLikeAnswerItem) baseItem;
                    if (item.nid == nid) {
                        item.update(ai, userCacheHelper);
                        newItem = item;
                        mItems.remove(j);
                        break;
                    }
                }
            }
        }
        if (newItem == null) {
            newItem = new MsgIdeaLikeAnswerItem(ai, 16, nid, userCacheHelper);
        }
        newItem.logTrackInfoV2 = logTrackInfo;
        list.add(newItem);
        index++;
        return index;
    }

    /**
     * Same steps for item type 17.
     */
    private int addIdeaLikeCommentItem(List<BaseItem> list, String msgData, long nid, String logTrackInfo) {
        int index = 0;
        MsgIdeaLikeComment ai = GsonUtil.convertJsonToObj(msgData, MsgIdeaLikeComment.class);
        if (ai == null) {
            return 0;
        }
        MsgQuestion question = ai.getQuestion();
        if (question != null && question.getQid() != null) {
            IDeaMgr.getInstance().saveQuestionToCache(question.getQid(), question);
        }
        MsgIdeaLikeCommentItem newItem = null;
        if (mItems != null) {
            for (int j = 0; j < mItems.size(); j++) {
                BaseItem baseItem = mItems.get(j);
                if (baseItem == null) {
                    continue;
                }
                if (baseItem.itemType == 17) {
                    MsgIdeaLikeCommentItem item = (MsgIdeaLikeCommentItem) baseItem;
                    if (item.nid == nid) {
                        item.update(ai, userCacheHelper);
                        newItem = item;
                        mItems.remove(j);
                        break;
                    }
                }
            }
        }
        if (newItem == null) {
            newItem = new MsgIdeaLikeCommentItem(ai, 17, nid, userCacheHelper);
        }
        newItem.logTrackInfoV2 = logTrackInfo;
        list.add(newItem);
        index++;
        return index;
    }

    /**
     * Same steps for item type 19.
     */
    private int addIdeaReply2CommentItem(List<BaseItem> list, String msgData, long nid, String logTrackInfo) {
        int index = 0;
        MsgIdeaReply2Comment ai = GsonUtil.convertJsonToObj(msgData, MsgIdeaReply2Comment.class);
        if (ai == null) {
            return 0;
        }
        MsgQuestion question = ai.getQuestion();
        if (question != null && question.getQid() != null) {
            IDeaMgr.getInstance().saveQuestionToCache(question.getQid(), question);
        }
        MsgIdeaReply2CommentItem newItem = null;
        if (mItems != null) {
            for (int j = 0; j < mItems.size(); j++) {
                BaseItem baseItem = mItems.get(j);
                if (baseItem == null) {
                    continue;
                }
                if (baseItem.itemType == 19) {
                    MsgIdeaReply2CommentItem item = (MsgIdeaReply2CommentItem) baseItem;
                    if (item.nid == nid) {
                        item.update(ai, userCacheHelper);
                        newItem = item;
                        mItems.remove(j);
                        break;
                    }
                }
            }
        }
        if (newItem == null) {
            newItem = new MsgIdeaReply2CommentItem(ai, 19, nid, userCacheHelper);
        }
        newItem.logTrackInfoV2 = logTrackInfo;
        list.add(newItem);
        index++;
        return index;
    }

    /**
     * Same steps for item type 20.
     */
    private int addIdeaReply2ReplyItem(List<BaseItem> list, String msgData, long nid, String logTrackInfo) {
        int index = 0;
        MsgIdeaReply2Reply ai = GsonUtil.convertJsonToObj(msgData, MsgIdeaReply2Reply.class);
        if (ai == null) {
            return 0;
        }
        MsgQuestion question = ai.getQuestion();
        if (question != null && question.getQid() != null) {
            IDeaMgr.getInstance().saveQuestionToCache(question.getQid(), question);
        }
        MsgIdeaReply2ReplyItem newItem = null;
        if (mItems != null) {
            for (int j = 0; j < mItems.size(); j++) {
                BaseItem baseItem = mItems.get(j);
                if (baseItem == null) {
                    continue;
                }
                if (baseItem.itemType == 20) {
                    MsgIdeaReply2ReplyItem item = (MsgIdeaReply2ReplyItem) baseItem;
                    if (item.nid == nid) {
                        item.update(ai, userCacheHelper);
                        newItem = item;
                        mItems.remove(j);
                        break;
                    }
                }
            }
        }
        if (newItem == null) {
            newItem = new MsgIdeaReply2ReplyItem(ai, 20, nid, userCacheHelper);
        }
        newItem.logTrackInfoV2 = logTrackInfo;
        list.add(newItem);
        index++;
        return index;
    }

    /**
     * Same reuse rule for item type 22, which has no branch in onListItemClick, so tapping it does
     * nothing.
     */
    private int addParentTaskLikeItem(List<BaseItem> list, String msgData, long nid, String logTrackInfo) {
        int index = 0;
        MsgParentTaskLikeComment lc = GsonUtil.convertJsonToObj(msgData, MsgParentTaskLikeComment.class);
        if (lc == null) {
            return 0;
        }
        MsgParentTaskLikeItem newItem = null;
        if (mItems != null) {
            for (int j = 0; j < mItems.size(); j++) {
                BaseItem baseItem = mItems.get(j);
                if (baseItem == null) {
                    continue;
                }
                if (baseItem.itemType == 22) {
                    MsgParentTaskLikeItem item = (MsgParentTaskLikeItem) baseItem;
                    if (item.nid == nid) {
                        item.update(lc, userCacheHelper);
                        newItem = item;
                        mItems.remove(j);
                        break;
                    }
                }
            }
        }
        if (newItem == null) {
            newItem = new MsgParentTaskLikeItem(22, lc, nid, userCacheHelper);
        }
        newItem.logTrackInfoV2 = logTrackInfo;
        list.add(newItem);
        index++;
        return index;
    }

    /**
     * Despite the local name first, checks the last element: true when the list currently ends
     * with a type 7 item, which makes the next appended follow item the first one after it.
     */
    protected boolean isLastView(List<BaseItem> list) {
        if (list != null && !list.isEmpty()) {
            BaseItem first = list.get(list.size() - 1);
            if (first != null && first.itemType == 7) {
                return true;
            }
        }
        return false;
    }

    /**
     * Defaults to false; this value decides which status the list receiver accepts, whether the
     * clean action is sent, and whether an unread hint is built.
     */
    protected boolean isContent() {
        return false;
    }

    /**
     * Rebuilds the whole list from a full response; an empty or null response clears the list and
     * leaves mLastId and mLastViewId unchanged.
     */
    protected void updateList(List<UserMsg> userMsgList) {
        List<BaseItem> newItems = new ArrayList<>();
        if (ArrayUtils.isNotEmpty(userMsgList)) {
            // The last message's mid becomes the paging cursor for onMore.
            UserMsg last = userMsgList.get(userMsgList.size() - 1);
            if (last != null && last.getMid() != null) {
                mLastId = last.getMid();
            }
            // The first message's mid is the newest; it is saved by onDestroy and compared here
            // with mOldLastViewId.
            UserMsg firstMsg = userMsgList.get(0);
            if (firstMsg != null && firstMsg.getMid() != null) {
                mLastViewId = firstMsg.getMid();
            }
            //title
            String hint = buildUnreadHint();
            // The title item of type 10 is added only when the newest mid is above the saved
            // threshold and buildUnreadHint returned text; e.g. threshold 100, newest 105 and
            // mUnReadCount 3 in group 0 give a like title.
            if (mOldLastViewId > 0 && !TextUtils.isEmpty(hint)) {
                if (mLastViewId > mOldLastViewId) {
                    newItems.add(new TitleItem(10, hint));
                }
            }
            // buildItemList runs after the title is added, so reused items are taken out of mItems
            // before mItems is cleared below.
            buildItemList(newItems, userMsgList);
        }
        // The existing list object is cleared and refilled rather than replaced, so anything
        // holding the mItems reference sees the new content.
        if (mItems != null) {
            mItems.clear();
            mItems.addAll(newItems);
        } else {
            mItems = newItems;
        }
        // The empty view is shown without the error flag when no item was built.
        setEmptyVisible(ArrayUtils.isEmpty(mItems), false, null);
        refreshAdapter();
    }

    /**
     * Creates the adapter once and attaches it; afterwards the items are set again and every row
     * is rebound.
     */
    private void refreshAdapter() {
        if (mAdapter == null) {
            mAdapter = new MsgAdapter(mRecyclerView, this, null);
            mAdapter.setItems(mItems);
            mRecyclerView.setAdapter(mAdapter);
        } else {
            mAdapter.setItems(mItems);
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Empty on purpose in this class; pull-to-refresh triggers nothing here.
     */
    @Override
    public void onDoRefresh(RefreshableView refreshableView) {
    }

    /**
     * Appends one page at the end and notifies only the inserted range; a null or empty page only
     * removes the old more item.
     */
    protected void onMoreList(List<UserMsg> userMsgList, boolean moreData) {
        if (mItems == null) {
            mItems = new ArrayList<>();
        }
        // Removes the old more item first, so new messages go where it was and the inserted range
        // starts at count.
        removeItemByType(0);
        // Taken after the removal: with 21 items including the more item, count is 20 and new
        // items are inserted from position 20.
        int count = mItems.size();
        if (ArrayUtils.isNotEmpty(userMsgList)) {
            UserMsg last = userMsgList.get(userMsgList.size() - 1);
            if (last != null && last.getMid() != null) {
                mLastId = last.getMid();
            }

            // The boundary flag restarts at false for each page, so a boundary that falls exactly
            // between two pages gets no separator.
            boolean isNewHeader = false;
            for (UserMsg msg : userMsgList) {
                if (msg == null) {
                    continue;
                }
                String msgData = msg.getData();
                if (TextUtils.isEmpty(msgData)) {
                    continue;
                }
                int msgType = V.ti(msg.getMsgType(), -1);
                long nid = V.tl(msg.getMid(), 0L);
                String logTrackInfoV2 = msg.getLogTrackInfo();
                //  last view
                if (mOldLastViewId > 0) {
                    // Unlike buildItemList, no item-count condition applies, and every group
                    // except 1 gets the type 8 item before the type 7 one.
                    if (isNewHeader) {
                        if (nid <= mOldLastViewId) {
                            if (mInterMsgGroupType != 1) {
                                mItems.add(new BaseItem(8));
                            }
                            mItems.add(new BaseItem(7));
                        }
                    }
                }
                // Updated before the append, as in buildItemList, so a message whose data fails to
                // parse still moves the boundary.
                isNewHeader = nid > mOldLastViewId;
                appendItemByType(msgType, msgData, nid, logTrackInfoV2);
            }
            // The more item is added again only when the caller found at least 20 messages in this
            // page.
            if (moreData) {
                mItems.add(mMoreItem);
            }
        }
        // Normally the adapter already exists; if not, it is created and attached here instead of
        // notifying an inserted range.
        if (mAdapter == null) {
            mAdapter = new MsgAdapter(mRecyclerView, this, null);
            mAdapter.setItems(mItems);
            mRecyclerView.setAdapter(mAdapter);
        } else {
            // The inserted count is the size difference after appending, separators and the more
            // item included; after a failed page it is 0.
            mAdapter.notifyItemRangeInserted(count, mItems.size() - count);
        }
    }

    /**
     * Page counterpart of buildItemList's msgType dispatch, mapping the same values to the same
     * item types; unknown types add nothing.
     */
    private void appendItemByType(int msgType, String msgData, long nid, String logTrackInfo) {
        if (msgType == 4204) {
            appendPostCommItem(msgData, nid, logTrackInfo);
        } else if (msgType == 4202) {
            appendPostLikeItem(msgData, nid, logTrackInfo);
        } else if (msgType == 4203) {
            appendCommentLikeItem(msgData, nid, logTrackInfo);
        } else if (msgType == 4205) {
            appendCommentReplyItem(msgData, nid, logTrackInfo);
        } else if (msgType == 4206) {
            appendDoubleReplyItem(msgData, nid, logTrackInfo);
        } else if (msgType == 4201) {
            appendCommunityFollowItem(msgData, nid, logTrackInfo);
        } else if (msgType == 4101) {
            appendTreasuryLikeItem(msgData, nid, logTrackInfo);
        } else if (msgType == 4102) {
            appendTreasuryCommentItem(msgData, nid, logTrackInfo);
        } else if (msgType == 4103) {
            appendTreasuryReplyItem(msgData, nid, logTrackInfo);
        } else if (msgType == 4294) {
            appendIdeaReply2ReplyItem(msgData, nid, logTrackInfo);
        } else if (msgType == 4295) {
            appendIdeaReply2CommentItem(msgData, nid, logTrackInfo);
        } else if (msgType == 4297) {
            // The like-comment and like-answer types receive no tracking string, so their items
            // keep logTrackInfoV2 unset.
            appendIdeaLikeCommentItem(msgData, nid);
        } else if (msgType == 4298) {
            appendIdeaLikeAnswerItem(msgData, nid);
        } else if (msgType == 4296) {
            appendIdeaCommentItem(msgData, nid, logTrackInfo);
        } else if (msgType == 4299) {
            appendIdeaAnswerItem(msgData, nid, logTrackInfo);
        } else if (msgType == 4104) {
            appendParentTaskLikeItem(msgData, nid, logTrackInfo);
        }
    }

    /**
     * Each append* method parses the JSON and, on success, adds a new item to the end of mItems;
     * there is no reuse check, and a failed parse adds nothing.
     */
    private void appendParentTaskLikeItem(String msgData, long nid, String logTrackInfo) {
        MsgParentTaskLikeComment lc = GsonUtil.convertJsonToObj(msgData, MsgParentTaskLikeComment.class);
        if (lc == null) {
            return;
        }
        MsgParentTaskLikeItem msgParentTaskLikeItem = new MsgParentTaskLikeItem(22, lc, nid, userCacheHelper);
        msgParentTaskLikeItem.logTrackInfoV2 = logTrackInfo;
        mItems.add(msgParentTaskLikeItem);
    }

    /**
     * Page counterpart of addPostCommItem: it always creates a new type 2 item.
     */
    private void appendPostCommItem(String msgData, long nid, String logTrackInfo) {
        MsgCommunityCommentPost commentPost = GsonUtil.convertJsonToObj(msgData,
                MsgCommunityCommentPost.class);
        if (commentPost == null) {
            return;
        }
        MsgPostCommItem msgPostCommItem = new MsgPostCommItem(
                2, commentPost, nid, this, userCacheHelper);
        msgPostCommItem.logTrackInfoV2 = logTrackInfo;
        mItems.add(msgPostCommItem);
    }

    private void appendPostLikeItem(String msgData, long nid, String logTrackInfo) {
        MsgCommunityLikePost postLike = GsonUtil.convertJsonToObj(msgData,
                MsgCommunityLikePost.class);
        if (postLike == null) {
            return;
        }
        MsgPostLikeItem msgPostLikeItem = new MsgPostLikeItem(5, postLike, nid, this, userCacheHelper);
        msgPostLikeItem.logTrackInfoV2 = logTrackInfo;
        mItems.add(msgPostLikeItem);
    }

    private void appendCommentLikeItem(String msgData, long nid, String logTrackInfo) {
        MsgCommunityLikeComment commentLike = GsonUtil.convertJsonToObj(msgData,
                MsgCommunityLikeComment.class);
        if (commentLike == null) {
            return;
        }
        MsgCommentLikeItem msgCommentLikeItem = new MsgCommentLikeItem(6,
                commentLike, nid, this, userCacheHelper);
        msgCommentLikeItem.logTrackInfoV2 = logTrackInfo;
        mItems.add(msgCommentLikeItem);
    }

    private void appendCommentReplyItem(String msgData, long nid, String logTrackInfo) {
        MsgCommunityReply2Comment msg = GsonUtil.convertJsonToObj(msgData,
                MsgCommunityReply2Comment.class);
        if (msg == null) {
            return;
        }
        MsgPostCommentReplyItem msgReplyItem = new MsgPostCommentReplyItem(3,
                msg, nid, this, userCacheHelper);
        msgReplyItem.logTrackInfoV2 = logTrackInfo;
        mItems.add(msgReplyItem);
    }

    private void appendDoubleReplyItem(String msgData, long nid, String logTrackInfo) {
        MsgCommunityReply2Reply msg = GsonUtil.convertJsonToObj(msgData,
                MsgCommunityReply2Reply.class);
        if (msg == null) {
            return;
        }
        MsgDoubleReplyItem msgDoubleReplyItem = new MsgDoubleReplyItem(4,
                msg, nid, this, userCacheHelper);
        msgDoubleReplyItem.logTrackInfoV2 = logTrackInfo;
        mItems.add(msgDoubleReplyItem);
    }

    /**
     * The only append method that sets first, taken from isLastView before the item is added, so
     * it is true only when the item comes right after a type 7 item.
     */
    private void appendCommunityFollowItem(String msgData, long nid, String logTrackInfo) {
        MsgCommunityFollow followNew = GsonUtil.convertJsonToObj(msgData, MsgCommunityFollow.class);
        if (followNew == null) {
            return;
        }
        CommunityFollowItem followNewItem = new CommunityFollowItem(1, followNew, nid, userCacheHelper);
        // Must run before mItems.add, otherwise the list would end with this item and the check
        // would always be false.
        followNewItem.first = isLastView(mItems);
        followNewItem.logTrackInfoV2 = logTrackInfo;
        mItems.add(followNewItem);
    }

    private void appendTreasuryLikeItem(String msgData, long nid, String logTrackInfo) {
        MsgLibLikeComment lc = GsonUtil.convertJsonToObj(msgData, MsgLibLikeComment.class);
        if (lc == null) {
            return;
        }
        TreasuryMsgLikeItem itemLike = new TreasuryMsgLikeItem(12, lc, nid, userCacheHelper);
        itemLike.logTrackInfoV2 = logTrackInfo;
        mItems.add(itemLike);
    }

    private void appendTreasuryCommentItem(String msgData, long nid, String logTrackInfo) {
        MsgLibReply2Comment ai = GsonUtil.convertJsonToObj(msgData, MsgLibReply2Comment.class);
        if (ai == null) {
            return;
        }
        TreasuryMsgCommentItem itemReply = new TreasuryMsgCommentItem(13, ai, nid, userCacheHelper);
        itemReply.logTrackInfoV2 = logTrackInfo;
        mItems.add(itemReply);
    }

    private void appendTreasuryReplyItem(String msgData, long nid, String logTrackInfo) {
        MsgLibReply2Reply r = GsonUtil.convertJsonToObj(msgData, MsgLibReply2Reply.class);
        if (r == null) {
            return;
        }
        TreasuryMsgReplyItem item = new TreasuryMsgReplyItem(14, r, nid, userCacheHelper);
        item.logTrackInfoV2 = logTrackInfo;
        mItems.add(item);
    }

    /**
     * Idea types cache their question before building the item, as in the add* methods.
     */
    private void appendIdeaReply2ReplyItem(String msgData, long nid, String logTrackInfo) {
        MsgIdeaReply2Reply r = GsonUtil.convertJsonToObj(msgData, MsgIdeaReply2Reply.class);
        if (r == null) {
            return;
        }
        MsgQuestion question = r.getQuestion();
        if (question != null && question.getQid() != null) {
            IDeaMgr.getInstance().saveQuestionToCache(question.getQid(), question);
        }
        MsgIdeaReply2ReplyItem item = new MsgIdeaReply2ReplyItem(r, 20, nid, userCacheHelper);
        item.logTrackInfoV2 = logTrackInfo;
        mItems.add(item);
    }

    private void appendIdeaReply2CommentItem(String msgData, long nid, String logTrackInfo) {
        MsgIdeaReply2Comment ai = GsonUtil.convertJsonToObj(msgData, MsgIdeaReply2Comment.class);
        if (ai == null) {
            return;
        }
        MsgQuestion question = ai.getQuestion();
        if (question != null && question.getQid() != null) {
            BTEngine.singleton().getIdeaMgr().saveQuestionToCache(question.getQid(), question);
        }
        MsgIdeaReply2CommentItem itemReply = new MsgIdeaReply2CommentItem(ai, 19, nid, userCacheHelper);
        itemReply.logTrackInfoV2 = logTrackInfo;
        mItems.add(itemReply);
    }

    /**
     * Caches the question and adds a type 17 item without a tracking string.
     */
    private void appendIdeaLikeCommentItem(String msgData, long nid) {
        MsgIdeaLikeComment ai = GsonUtil.convertJsonToObj(msgData, MsgIdeaLikeComment.class);
        if (ai == null) {
            return;
        }
        MsgQuestion question = ai.getQuestion();
        if (question != null && question.getQid() != null) {
            BTEngine.singleton().getIdeaMgr().saveQuestionToCache(question.getQid(), question);
        }
        MsgIdeaLikeCommentItem item = new MsgIdeaLikeCommentItem(ai, 17, nid, userCacheHelper);
        mItems.add(item);
    }

    /**
     * Same as appendIdeaLikeCommentItem, for answers and item type 16.
     */
    private void appendIdeaLikeAnswerItem(String msgData, long nid) {
        MsgIdeaLikeAnswer answer = GsonUtil.convertJsonToObj(msgData, MsgIdeaLikeAnswer.class);
        if (answer == null) {
            return;
        }
        MsgQuestion question = answer.getQuestion();
        if (question != null && question.getQid() != null) {
            BTEngine.singleton().getIdeaMgr().saveQuestionToCache(question.getQid(), question);
        }
        MsgIdeaLikeAnswerItem item = new MsgIdeaLikeAnswerItem(answer, 16, nid, userCacheHelper);
        mItems.add(item);
    }

    private void appendIdeaCommentItem(String msgData, long nid, String logTrackInfo) {
        MsgIdeaComment ai = GsonUtil.convertJsonToObj(msgData, MsgIdeaComment.class);
        if (ai == null) {
            return;
        }
        MsgQuestion question = ai.getQuestion();
        if (question != null && question.getQid() != null) {
            BTEngine.singleton().getIdeaMgr().saveQuestionToCache(question.getQid(), question);
        }
        MsgIdeaCommentItem item = new MsgIdeaCommentItem(ai, 18, nid, userCacheHelper);
        item.logTrackInfoV2 = logTrackInfo;
        mItems.add(item);
    }

    private void appendIdeaAnswerItem(String msgData, long nid, String logTrackInfo) {
        MsgIdeaAnswer answer = GsonUtil.convertJsonToObj(msgData, MsgIdeaAnswer.class);
        if (answer == null) {
            return;
        }
        MsgQuestion question = answer.getQuestion();
        if (question != null && question.getQid() != null) {
            BTEngine.singleton().getIdeaMgr().saveQuestionToCache(question.getQid(), question);
        }
        MsgIdeaAnswerItem item = new MsgIdeaAnswerItem(answer, 15, nid, userCacheHelper);
        item.logTrackInfoV2 = logTrackInfo;
        mItems.add(item);
    }

    /**
     * Empty in this class; reply taps from items do nothing here.
     */
    @Override
    public void onMsgReply(String commentId, long rid, long cid, long refuid, int commentType, int replyType) {
    }

    /**
     * Empty in this class; avatar taps on follow rows do nothing here.
     */
    @Override
    public void onFollowAvatarClick(long uid) {
    }

    /**
     * Following starts the request at once, while unfollowing first asks for confirmation; both
     * paths hide the waiting view in the "/community/user/follow" receiver.
     */
    @Override
    public void onFollow(long nid, long uid, boolean follow, String logTrackInfo) {
        // Logs action "1" through addCommunityLogV3 before the request is sent.
        if (follow) {
            addCommunityLogV3("1", logTrackInfo);
            showBTWaittingView();
            BTEngine.singleton().getCommunityMgr().
                    requestUserFollow(uid, nid, true);
        } else {
            showUnfollowDialog(nid, uid, logTrackInfo);
        }
    }

    /**
     * Shows a cancelable list dialog built from the community_unfollow_list strings; only the
     * unfollow option sends the request, and the cancel option or dismissing the dialog does
     * nothing.
     */
    private void showUnfollowDialog(final long nid, final long uid, final String logTrackInfo) {
        String[] follows = getResources().getStringArray(R.array.community_unfollow_list);
        DWDialog.showListDialogV2(this, new ListDialogConfig.Builder()
                .withTitle(getString(R.string.str_operation))
                .withCanCancel(true)
                .withTypes(IListDialogConst.S_TYPE_UN_FOLLOWED, IListDialogConst.S_TYPE_CANCEL)
                .withValues(follows).build(), new DWDialog.OnDlgListItemClickListenerV2() {
            @Override
            public void onListItemClickWithType(int optionType) {
                // Logs action "0" and shows the waiting view before requesting the unfollow.
                if (optionType == IListDialogConst.S_TYPE_UN_FOLLOWED) {
                    addCommunityLogV3("0", logTrackInfo);
                    showBTWaittingView();
                    BTEngine.singleton().getCommunityMgr().
                            requestUserFollow(uid, nid, false);
                }
            }
        });
    }

    /**
     * Scans from the end and removes only the last item of the given type, notifying the adapter
     * of that single removal.
     */
    private void removeItemByType(int type) {
        if (ArrayUtils.isNotEmpty(mItems)) {
            for (int i = mItems.size() - 1; i >= 0; i--) {
                BaseItem baseItem = mItems.get(i);
                if (baseItem != null && baseItem.itemType == type) {
                    mItems.remove(i);
                    if (mAdapter != null) {
                        mAdapter.notifyItemRemoved(i);
                    }
                    // The break stops after one removal; because only the one shared more item is
                    // ever added, at most one type 0 item is expected.
                    break;
                }
            }
        }
    }

    /**
     * Empty in this class; onFollow and the unfollow dialog call it with action "1" or "0".
     */
    protected void addCommunityLogV3(String actionId, String logTrackInfo) {
    }

    /**
     * Holds unread like and follow counts with their titles under one item type given by the
     * caller.
     */
    public static class FollowLikeItem extends BaseItem {
        public int unReadLikeCount;
        public int unReadFollowCount;
        public String likeTitle;
        public String followTitle;

        public FollowLikeItem(int itemType) {
            super(itemType);
        }
    }

    /**
     * Carries the unread hint text that updateList adds at the top of the list as item type 10.
     */
    public static class TitleItem extends BaseItem {
        public String title;

        public TitleItem(int itemType, String title) {
            super(itemType);
            this.title = title;
        }
    }

    /**
     * Sends the action and tracking string to AliAnalytics together with this page's name and id;
     * onListItemClick uses it with "Click".
     */
    @Override
    public void addLogV3(String actionId, String logTrackInfo) {
        AliAnalytics.logUserMsgV3(getPageNameWithId(), actionId, logTrackInfo);
    }

    /**
     * Returns 0 for the empty-view height in this class.
     */
    @Override
    public int getEmptyHeight() {
        return 0;
    }
}
