/*
 * Shows one community comment with its paged replies, and lets the user reply, like, copy, delete,
 * report or blacklist. onCreate reads the comment id and asks CommunityMgr for the detail. The
 * results come back as messages on registered paths, and each handler first checks that the
 * message carries this page's comment id. The handlers then rebuild or patch the shared mItems
 * list and notify the single CommunityCommentAdapter. In that list, type 3 is the comment header,
 * type 2 is a reply and type 0 is the load-more footer. mStartId is the paging cursor and
 * isGetFinish guards it, so each page request in onBTMore waits for the reply-list response before
 * the next one can start.
 */
package com.dw.btime.community.controller;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.dialog.DWDialog;
import com.dw.btime.base_library.dialog.IListDialogConst;
import com.dw.btime.base_library.dialog.ListDialogConfig;
import com.dw.btime.base_library.utils.DWNetWorkUtils;
import com.dw.btime.base_library.utils.DWViewUtils;
import com.dw.btime.base_library.view.TitleBarV1;
import com.dw.btime.base_library.view.text.BTClickSpanTextView;
import com.dw.btime.base_library.view.text.MonitorTextView;
import com.dw.btime.community.R;
import com.dw.btime.community.adapter.CommunityCommentAdapter;
import com.dw.btime.community.item.CommunityCommentItem;
import com.dw.btime.community.item.CommunityReplyItem;
import com.dw.btime.community.mgr.CommunityMgr;
import com.dw.btime.community.mgr.CommunityUserCacheHelper;
import com.dw.btime.community.view.CommunityCommentItemView;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.config.utils.ConfigCommonUtils;
import com.dw.btime.config.utils.ConfigUtils;
import com.dw.btime.dto.audit.Complain;
import com.dw.btime.dto.community.Comment;
import com.dw.btime.dto.community.CommentRes;
import com.dw.btime.dto.community.Reply;
import com.dw.btime.dto.community.ReplyListRes;
import com.dw.core.utils.BTMessageLooper;
import com.dw.core.utils.ClipboardUtils;
import com.dw.uc.mgr.UserDataMgr;

import java.util.ArrayList;
import java.util.List;

/**
 * Page for one comment. Layout, list, empty and paging state (mItems, mStartId, mPid, mIsLiked,
 * isGetFinish, mPause) come from CommunityDetailBaseActivity, and this class fills them from
 * CommunityMgr responses.
 */
public class CommunityCommentDetailActivity extends CommunityDetailBaseActivity {
    /**
     * Reply input bar. setCommentDetail hides it when the signed-in user wrote the comment and
     * shows it otherwise.
     */
    private LinearLayout commentBar;
    private MonitorTextView commentEditText;
    /**
     * Collects the user lists sent with every detail, page and reply response, so that items built
     * afterwards can resolve user data through this helper.
     */
    private CommunityUserCacheHelper userCacheHelper = new CommunityUserCacheHelper();
    /**
     * Built lazily on the first detail or page response, then reused with setItems plus
     * notifyDataSetChanged. onDestroy drops it.
     */
    private CommunityCommentAdapter commentAdapter;
    /**
     * Set before a like request is sent and cleared by the like response handler, so repeated taps
     * send at most one request at a time.
     */
    private boolean likeInProgress = false;

    /**
     * Id of the displayed comment, read from the intent with a default of 0. Every id filter in
     * the message handlers compares against it.
     */
    private long commentId;
    /**
     * Uid of the post that owns the comment. onReplyLongClick uses it so the post's author also
     * gets the owner menu for replies.
     */
    private long postUid;
    /**
     * Link carried by the comment item. The span, avatar and share-tag handlers open it when it is
     * non-empty.
     */
    private String shareUrl;
    /**
     * Uid of the comment's writer. It is set from the detail response and again from the built
     * comment item, and it is used for ownership checks and as the reply target.
     */
    private long authorUid;
    /**
     * The pid of the comment item. When a clicked uid equals it, the click opens shareUrl instead
     * of calling toOwn.
     */
    private long authorPid;

    /**
     * Display name of the comment's writer, formatted into the reply hint and the reply composer
     * title. It stays null when the user item has no display name.
     */
    private String replyToName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The call order matters: setContentView must run before initTitleBar, because
        // initTitleBar looks up every view. loadCommentDetail comes last, so its response finds
        // the list and empty views ready.
        super.onCreate(savedInstanceState);
        setStatusBarFlag(0xFF0000);
        Intent intent = getIntent();
        // Without the extra the id is 0, and the handlers then accept only messages whose bundle
        // also yields 0.
        commentId = intent.getLongExtra("community_comment_id", 0);
        mLogTrackInfo = intent.getStringExtra("community_log_track_info");
        setContentView(R.layout.community_comment_detail_list);
        initTitleBar();
        loadCommentDetail();
    }

    private void initTitleBar() {
        TitleBarV1 titleBar = findViewById(R.id.title_bar);
        titleBar.setTitleText(R.string.str_community_detail_comment);
        // The left title-bar item calls back(), which only finishes the activity.
        titleBar.setOnLeftItemClickListener(new TitleBarV1.OnLeftItemClickListener() {
            @Override
            public void onLeftItemClick(View v) {
                back();
            }
        });
        titleBar.setOnDoubleClickTitleListener(new TitleBarV1.OnDoubleClickTitleListener() {
            @Override
            public void onDoubleClickTitle(View v) {
                // A double tap on the title scrolls the reply list back to the top.
                DWViewUtils.moveRecyclerListViewToTop(mRecyclerView);
            }
        });
        mEmpty = findViewById(R.id.empty);
        // Returning true consumes every touch on the empty view, so taps do not fall through to
        // the list behind it.
        mEmpty.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        mProgress = findViewById(R.id.progress);
        // Sets the base class's progress and update-bar state before the first response arrives.
        // Both id-matched handlers later call it again with (true, false).
        updateProgressAndUpdateBar(false, true);
        mRecyclerView = findViewById(R.id.list);
        initRecyclerView();
        commentBar = findViewById(R.id.comment_bar);
        commentEditText = findViewById(R.id.comment_et);
        commentEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ConfigUtils.isEmptyUserName()) {
                    ConfigCommonUtils.showFixNameErrorDlg(CommunityCommentDetailActivity.this, 2, 0);
                } else {
                    // The composer is addressed to the comment's writer. It gets the formatted
                    // reply hint, commentId, reply id 0 for a top-level reply, and authorUid.
                    toComment(getResources().getString(R.string.str_reply_format, replyToName), commentId, 0, authorUid, true);
                }
            }
        });
    }

    private void loadCommentDetail() {
        // Sends the detail request only. The result arrives on the "/community/comment/detail/get"
        // handler, which fills the page.
        CommunityMgr.getInstance().requestCommentDetail(commentId);
    }

    @Override
    public void onRegisterMessageReceiver() {
        // The complain, blacklist and operator reply-delete handlers react the same way: they
        // close the waiting dialog, then show a success tip or an error. Feedback appears only
        // while the page is not paused.
        registerMessageReceiver("/audit/complain/add", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                hideBTWaittingDialog();
                if (isMessageOK(msg)) {
                    if (!mPause) {
                        ConfigCommonUtils.showTipInfo(CommunityCommentDetailActivity.this, R.string.str_oper_succeed);
                    }
                } else if (!mPause) {
                    // Network failures show the error code directly. Other failures show the
                    // server's error info taken from the message.
                    if (DWNetWorkUtils.isNetworkError(msg.arg1)) {
                        ConfigCommonUtils.showError(CommunityCommentDetailActivity.this, msg.arg1);
                    } else {
                        ConfigCommonUtils.showError(CommunityCommentDetailActivity.this, CommunityCommentDetailActivity.this.getErrorInfo(msg));
                    }
                }
            }
        });

        registerMessageReceiver("/lib/opt/black/user/add", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                hideBTWaittingDialog();
                if (isMessageOK(msg)) {
                    if (!mPause) {
                        ConfigCommonUtils.showTipInfo(CommunityCommentDetailActivity.this, R.string.str_oper_succeed);
                    }
                } else if (!mPause) {
                    if (DWNetWorkUtils.isNetworkError(msg.arg1)) {
                        ConfigCommonUtils.showError(CommunityCommentDetailActivity.this, msg.arg1);
                    } else {
                        ConfigCommonUtils.showError(CommunityCommentDetailActivity.this, CommunityCommentDetailActivity.this.getErrorInfo(msg));
                    }
                }
            }
        });

        registerMessageReceiver("/community/opt/reply/delete", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                hideBTWaittingDialog();
                if (isMessageOK(msg)) {
                    if (!mPause) {
                        ConfigCommonUtils.showTipInfo(CommunityCommentDetailActivity.this, R.string.str_oper_succeed);
                    }
                } else if (!mPause) {
                    if (DWNetWorkUtils.isNetworkError(msg.arg1)) {
                        ConfigCommonUtils.showError(CommunityCommentDetailActivity.this, msg.arg1);
                    } else {
                        ConfigCommonUtils.showError(CommunityCommentDetailActivity.this, CommunityCommentDetailActivity.this.getErrorInfo(msg));
                    }
                }
            }
        });

        registerMessageReceiver("/community/comment/detail/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                // Responses for other comments are ignored. If the message has no bundle, the id
                // stays 0 and matches only when commentId is also 0.
                long id = 0;
                Bundle bundle = msg.getData();
                if (bundle != null) {
                    id = bundle.getLong("community_comment_id", 0);
                }
                if (id != commentId) {
                    return;
                }
                // Runs for a matching response whether it succeeded or not, before the result is
                // checked.
                updateProgressAndUpdateBar(true, false);
                if (isMessageOK(msg)) {
                    CommentRes res = (CommentRes) msg.obj;
                    if (res != null) {
                        if (userCacheHelper != null) {
                            // The user cache is filled before setCommentDetail, so the comment and
                            // reply items can look up their writers from it.
                            userCacheHelper.addUserCache(res.getUserList());
                        }
                        if (res.getComment() != null) {
                            // The server's log-track info replaces the one passed in the intent,
                            // and the adapter created afterwards receives the new value.
                            mLogTrackInfo = res.getComment().getLogTrackInfo();
                        }
                        if (res.getPostUid() != null) {
                            postUid = res.getPostUid();
                        }
                        if (res.getStartId() != null) {
                            // The cursor saved here feeds setCommentDetail's more-replies check
                            // and the next page request in onBTMore.
                            mStartId = res.getStartId();
                        } else {
                            // -1000 marks that there are no more replies to load
                            mStartId = -1000;
                        }
                        if (res.getComment() != null) {
                            if (res.getComment().getUid() != null) {
                                authorUid = res.getComment().getUid();
                            }
                            // The replies embedded in the comment response form the first page.
                            // Later pages come through onBTMore and the reply-list handler.
                            setCommentDetail(res.getComment(), res.getComment().getReplyList());
                        }
                    }
                } else {
                    // These two error codes show the comment-not-exist tip without a retry button.
                    if (msg.arg1 == 16009 || msg.arg1 == 16001) {
                        setEmptyVisible(true, false, getResources().getString(R.string.str_community_comment_not_exsit));
                    } else if (mItems == null || mItems.isEmpty()) {
                        setEmptyVisible(true, true, null);
                    }
                }
            }
        });

        registerMessageReceiver("/community/reply/list/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                long id = 0;
                Bundle bundle = msg.getData();
                if (bundle != null) {
                    id = bundle.getLong("community_comment_id", 0);
                }
                if (id != commentId) {
                    return;
                }
                updateProgressAndUpdateBar(true, false);
                // The list stays null when the request failed. appendReplyList still runs in that
                // case: it removes the footer, adds nothing and adds no new footer.
                List<Reply> list = null;
                if (isMessageOK(msg)) {
                    ReplyListRes res = (ReplyListRes) msg.obj;
                    if (res != null) {
                        if (userCacheHelper != null) {
                            userCacheHelper.addUserCache(res.getUserList());
                        }
                        list = res.getList();
                        if (res.getStartId() != null) {
                            // For example, a page response with startId 120 sets mStartId to 120,
                            // and the next onBTMore requests from 120.
                            mStartId = res.getStartId();
                        } else {
                            mStartId = -1000;
                        }
                    }
                }
                appendReplyList(list);
            }
        });

        registerMessageReceiver("/community/comment/like", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                // This local shadows the field, which is why the comparison below goes through the
                // outer instance.
                long commentId = 0;
                Bundle bundle = msg.getData();
                if (bundle != null) {
                    commentId = bundle.getLong("community_comment_id", 0);
                }
                if (commentId != CommunityCommentDetailActivity.this.commentId) {
                    return;
                }
                if (bundle != null) {
                    // The bundle carries the liked state that was requested. It is adopted first
                    // and inverted on failure, so a failed like of an unliked comment leaves
                    // mIsLiked false.
                    mIsLiked = bundle.getBoolean("community_comment_like");
                }
                boolean success = true;
                if (isMessageOK(msg)) {
                    success = true;
                } else {
                    mIsLiked = !mIsLiked;

                    success = false;
                    if (!mPause) {
                        if (DWNetWorkUtils.isNetworkError(msg.arg1)) {
                            ConfigCommonUtils.showError(CommunityCommentDetailActivity.this, msg.arg1);
                        } else {
                            ConfigCommonUtils.showError(CommunityCommentDetailActivity.this, CommunityCommentDetailActivity.this.getErrorInfo(msg));
                        }
                    }
                }
                // The comment item is synced on failure too. likeInProgress is cleared only after
                // a matching response.
                updateLikeState(success);
                likeInProgress = false;
            }
        });

        registerMessageReceiver("/community/reply/add", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                hideBTWaittingDialog();
                boolean needReplyAdd = true;
                long commentId = 0;
                Bundle bundle = msg.getData();
                if (bundle != null) {
                    // The reply is appended only when the message carries the flag set to true and
                    // the matching comment id. Without a bundle the flag stays true but the id is
                    // 0.
                    needReplyAdd = bundle.getBoolean("community_need_reply_add", false);
                    commentId = bundle.getLong("community_comment_id", 0);
                }
                if (!needReplyAdd || (commentId != CommunityCommentDetailActivity.this.commentId)) {
                    return;
                }
                if (isMessageOK(msg)) {
                    ReplyListRes res = (ReplyListRes) msg.obj;
                    if (res == null) {
                        return;
                    }

                    if (userCacheHelper != null) {
                        userCacheHelper.addUserCache(res.getUserList());
                    }

                    // The reply item is built from CommunityMgr's cached reply list, not from this
                    // response. Only the response's user list is used here.
                    addLatestReply();
                }
            }
        });

        registerMessageReceiver("/community/reply/delete", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                hideBTWaittingDialog();
                long replyId = 0;
                Bundle bundle = msg.getData();
                if (bundle != null) {
                    // The handler removes by reply id alone, with no comment-id check. Without a
                    // bundle the id stays 0.
                    replyId = bundle.getLong("community_reply_id", 0);
                }

                if (isMessageOK(msg)) {
                    removeReplyItem(replyId);
                    ConfigCommonUtils.showTipInfo(CommunityCommentDetailActivity.this, R.string.str_community_delete_success);
                } else if (!mPause) {
                    if (DWNetWorkUtils.isNetworkError(msg.arg1)) {
                        ConfigCommonUtils.showError(CommunityCommentDetailActivity.this, msg.arg1);
                    } else {
                        ConfigCommonUtils.showError(CommunityCommentDetailActivity.this, CommunityCommentDetailActivity.this.getErrorInfo(msg));
                    }
                }
            }
        });
    }

    /**
     * Rebuilds the whole list: the comment header at index 0, then the replies in server order,
     * then a footer if more remain. It also copies pid, like state, share link and writer data
     * from the built item into the page fields. A null comment shows the empty view and leaves
     * mItems unchanged.
     */
    private void setCommentDetail(Comment comment, List<Reply> replyList) {
        List<BaseItem> items = new ArrayList<>();
        if (comment == null) {
            setEmptyVisible(true, false, null);
            return;
        } else {
            setEmptyVisible(false, false, null);
        }

        boolean hasMore = false;

        /*
         * 初始化评论
         */
        CommunityCommentItem commentItem = new CommunityCommentItem(3, comment, userCacheHelper);
        // mPid is the id that later reply-delete requests send, so it must come from the current
        // comment item.
        mPid = commentItem.pid;
        mIsLiked = commentItem.isLiked;
        shareUrl = commentItem.shareBTUrl;
        authorPid = commentItem.pid;
        if (commentItem.userItem != null) {
            authorUid = commentItem.userItem.uid;

            if (!TextUtils.isEmpty(commentItem.userItem.displayName)) {
                replyToName = commentItem.userItem.displayName;
                String str = getResources().getString(R.string.str_reply_format, replyToName);
                // The hint names the writer, for example "Reply Anna", formatted through
                // str_reply_format. Without a display name a generic reply hint is used.
                commentEditText.setBTHintSmall(str);
            } else {
                commentEditText.setHint(getResources().getString(R.string.str_community_reply));
            }
        }

        // The comment goes first, and updateLikeState finds it by its type 3.
        items.add(0, commentItem);

        // isOwnComment compares against authorUid, which has just been refreshed above, so this
        // check must follow the user-item block.
        if (isOwnComment()) {
            DWViewUtils.setViewGone(commentBar);
        } else {
            DWViewUtils.setViewVisible(commentBar);
        }

        /*
         * 回复列表
         */
        if (replyList != null) {
            // A full page of 20 replies with a real cursor means more may follow. For example, 20
            // replies with mStartId 57 add a footer, while 12 replies, or 20 with -1000, add none.
            if (replyList.size() >= 20 && mStartId != -1000) {
                hasMore = true;
            }

            long replyId = 0;
            for (int i = 0; i < replyList.size(); i++) {
                Reply reply = replyList.get(i);
                if (reply == null) {
                    continue;
                }
                if (reply.getId() != null) {
                    replyId = reply.getId();
                }

                // reuse an existing item for the same reply
                CommunityReplyItem replyItem = null;
                if (mItems != null) {
                    for (int j = 0; j < mItems.size(); j++) {
                        BaseItem item = mItems.get(j);
                        if (item == null || item.itemType != 2) {
                            continue;
                        }
                        CommunityReplyItem temp = (CommunityReplyItem) item;
                        if (replyId == temp.replyId) {
                            replyItem = temp;
                            replyItem.update(reply, userCacheHelper);
                            // Each matched old item is removed from mItems, so it is reused at
                            // most once. Items that find no new reply are dropped when mItems is
                            // replaced.
                            mItems.remove(j);
                            break;
                        }
                    }
                }
                if (replyItem == null) {
                    replyItem = new CommunityReplyItem(2, reply, userCacheHelper);
                }
                items.add(replyItem);
            }
            if (hasMore) {
                // The type-0 item acts as the load-more footer. appendReplyList and hasFooter look
                // for it by that type.
                items.add(new BaseItem(0));
            }
        }
        // The new list replaces mItems only after the loop, because the loop above still reads the
        // old list to find items to reuse.
        mItems = items;
        // Item数据初始化完毕，先创建各种Item View
        if (commentAdapter == null) {
            commentAdapter = new CommunityCommentAdapter(mRecyclerView, this, getPageNameWithId(), mLogTrackInfo);
            commentAdapter.setOnClickableSpanListener(spanClickListener);
            commentAdapter.setOnReplyOperListener(replyOperListener);
            commentAdapter.setOnCommentOperListener(commentOperListener);
            commentAdapter.setItems(mItems);
            mRecyclerView.setAdapter(commentAdapter);
        } else {
            commentAdapter.setItems(mItems);
            commentAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Adds one page of replies below the existing items. It first removes the last footer, then
     * appends new reply items without reuse, and adds a new footer only when the page was full and
     * a cursor remains. A null or empty page leaves the list without a footer.
     */
    private void appendReplyList(List<Reply> replyList) {
        boolean hasMore = false;
        if (mItems == null) {
            mItems = new ArrayList<>();
        } else if (mItems.size() > 0) {
            // The scan runs from the end and removes only the last type-0 item it meets.
            for (int i = mItems.size() - 1; i >= 0; i--) {
                BaseItem item = mItems.get(i);
                if (item != null && item.itemType == 0) {
                    mItems.remove(i);
                    break;
                }
            }
        }

        if (replyList != null && !replyList.isEmpty()) {
            if (replyList.size() >= 20 && mStartId != -1000) {
                hasMore = true;
            }

            for (int i = 0; i < replyList.size(); i++) {
                Reply reply = replyList.get(i);
                if (reply == null) {
                    continue;
                }
                CommunityReplyItem replyItem = new CommunityReplyItem(2, reply, userCacheHelper);
                mItems.add(replyItem);
            }
        }
        if (hasMore) {
            mItems.add(new BaseItem(0));
        }

        // The list always holds at least the comment header once the detail has loaded, so the
        // empty view appears here only before that.
        checkEmpty();

        if (commentAdapter == null) {
            commentAdapter = new CommunityCommentAdapter(mRecyclerView, this, getPageNameWithId(), mLogTrackInfo);
            commentAdapter.setOnClickableSpanListener(spanClickListener);
            commentAdapter.setOnReplyOperListener(replyOperListener);
            commentAdapter.setOnCommentOperListener(commentOperListener);
            commentAdapter.setItems(mItems);
            mRecyclerView.setAdapter(commentAdapter);
        } else {
            commentAdapter.setItems(mItems);
            commentAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Builds an item from the first entry of CommunityMgr's cached replies for this comment, and
     * appends it only when no load-more footer is present. With a footer, mItems stays unchanged,
     * though the adapter is still notified.
     */
    private void addLatestReply() {
        List<Reply> replyList = CommunityMgr.getInstance().getReplyList(commentId);
        if (replyList == null || replyList.isEmpty()) {
            return;
        }

        Reply reply = replyList.get(0);
        if (reply == null) {
            return;
        }
        boolean hasFooter = hasFooter();
        CommunityReplyItem replyItem = new CommunityReplyItem(2, reply, userCacheHelper);
        if (mItems != null && !hasFooter) {
            mItems.add(replyItem);
        }
        if (commentAdapter != null) {
            commentAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Removes the first reply item whose id matches. The adapter is refreshed only when something
     * was actually removed, so an unknown id changes nothing.
     */
    private void removeReplyItem(long replyId) {
        boolean isUpdated = false;
        if (mItems != null) {
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem item = mItems.get(i);
                if (item == null || item.itemType != 2) {
                    continue;
                }
                CommunityReplyItem replyItem = (CommunityReplyItem) item;
                if (replyId == replyItem.replyId) {
                    mItems.remove(i);
                    isUpdated = true;
                    break;
                }
            }
        }

        if (isUpdated) {
            if (commentAdapter != null) {
                commentAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Copies mIsLiked onto the comment header and clears its in-flight flag. Only a successful
     * response changes the count: with likeNum 5, a confirmed like gives 6 and a confirmed unlike
     * gives 4, then that single row is refreshed.
     */
    private void updateLikeState(boolean success) {
        if (mItems != null) {
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem item = mItems.get(i);
                if (item != null && item.itemType == 3) {
                    CommunityCommentItem commentItem = (CommunityCommentItem) item;
                    commentItem.isLiked = mIsLiked;
                    commentItem.zaning = false;
                    if (success) {
                        if (mIsLiked) {
                            commentItem.likeNum += 1;
                        } else {
                            commentItem.likeNum -= 1;
                        }
                        if (commentAdapter != null) {
                            commentAdapter.notifyItemChanged(i);
                        }
                        return;
                    }
                }
            }
        }
    }

    /**
     * Long-press menu for operators, with fixed types paired in order with the
     * community_oper_long_reply_list1 strings. Normal delete is allowed only when the operator
     * also wrote the comment, since mine compares against authorUid rather than the reply's
     * writer.
     */
    private void showOperatorReplyDialog(final long parentCommentId, final long replyId) {
        long uid = UserDataMgr.getInstance().getUID();
        final boolean mine = (authorUid == uid);

        String[] strs = getResources().getStringArray(R.array.community_oper_long_reply_list1);
        DWDialog.showListDialogV2(CommunityCommentDetailActivity.this,
                new ListDialogConfig.Builder()
                        .withTitle(getString(R.string.str_operation))
                        .withCanCancel(true)
                        .withTypes(IListDialogConst.S_TYPE_COPY_COMMENT,
                                IListDialogConst.S_TYPE_DELETE_COMMENT,
                                IListDialogConst.S_TYPE_ADD_INTO_BLACKLIST,
                                IListDialogConst.S_TYPE_ADD_INTO_BLACKLIST_AND_DELETE,
                                IListDialogConst.S_TYPE_CANCEL)
                        .withValues(strs)
                        .build(), new DWDialog.OnDlgListItemClickListenerV2() {
            @Override
            public void onListItemClickWithType(int type) {
                if (type == IListDialogConst.S_TYPE_COPY_COMMENT) {
                    CommunityReplyItem replyItem = findReplyItem(replyId);
                    if (replyItem != null) {
                        copyReplyText(replyItem.data);
                    }
                } else if (type == IListDialogConst.S_TYPE_DELETE_COMMENT) {
                    if (mine) {
                        showBTWaittingDialog();
                        CommunityMgr.getInstance().requestReplyDelete(mPid, parentCommentId, replyId, false);
                    } else {
                        ConfigCommonUtils.showTipInfo(CommunityCommentDetailActivity.this, R.string.str_opt_not_mine_tip);
                    }
                } else if (type == IListDialogConst.S_TYPE_ADD_INTO_BLACKLIST) {
                    CommunityReplyItem replyItem = findReplyItem(replyId);
                    if (replyItem != null) {
                        showBTWaittingDialog();
                        // Blacklists the writer of the pressed reply. A reply not found in mItems
                        // sends nothing.
                        CommunityMgr.getInstance().requestBlackUser(replyItem.uid);
                    }
                } else if (type == IListDialogConst.S_TYPE_ADD_INTO_BLACKLIST_AND_DELETE) {
                    showBTWaittingDialog();
                    // Unlike plain delete, this path sends neither mine nor the comment id. It
                    // asks for deletion by reply id with the flag true.
                    CommunityMgr.getInstance().requestOptReplyDelete(replyId, true);
                }
            }
        });
    }

    /**
     * Long-press menu for users who own neither the comment nor the post. The middle entry is
     * delete for the user's own reply and report otherwise. The types array follows the same order
     * as strs, so each label maps to its action.
     */
    private void showReplyDialog(final long replyId) {
        final CommunityReplyItem replyItem = findReplyItem(replyId);
        // A reply that is not in mItems gives uid 0, so mine is true only if the signed-in uid is
        // also 0.
        long replyUid = replyItem != null ? replyItem.uid : 0;
        long uid = UserDataMgr.getInstance().getUID();
        final boolean mine = (replyUid == uid);

        String copy = getResources().getString(R.string.str_community_copy);
        String delete = getResources().getString(R.string.str_community_delete);
        String cancel = getResources().getString(R.string.str_community_cancel);
        String report = getResources().getString(R.string.str_community_report);
        String[] strsCopyDeleteCancel = new String[]{copy, delete, cancel};
        String[] strsCopyReportCancel = new String[]{copy, report, cancel};
        String[] strs = mine ? strsCopyDeleteCancel : strsCopyReportCancel;
        int[] types = new int[]{IListDialogConst.S_TYPE_COPY_COMMENT, mine ? IListDialogConst.S_TYPE_DELETE_COMMENT : IListDialogConst.S_TYPE_REPORT_COMMENT, IListDialogConst.S_TYPE_CANCEL};
        DWDialog.showListDialogV2(CommunityCommentDetailActivity.this,
                new ListDialogConfig.Builder()
                        .withTitle(getString(R.string.str_operation))
                        .withCanCancel(true)
                        .withTypes(types)
                        .withValues(strs)
                        .build(), new DWDialog.OnDlgListItemClickListenerV2() {
            @Override
            public void onListItemClickWithType(int type) {
                if (type == IListDialogConst.S_TYPE_COPY_COMMENT) {
                    if (replyItem != null) {
                        copyReplyText(replyItem.data);
                    }
                } else if (type == IListDialogConst.S_TYPE_DELETE_COMMENT) {
                    showBTWaittingDialog();
                    CommunityMgr.getInstance().requestReplyDelete(mPid, commentId, replyId, false);
                } else if (type == IListDialogConst.S_TYPE_REPORT_COMMENT) {
                    if (replyItem != null) {
                        showReplyReportDialog(replyItem.uid);
                    }
                }
            }
        });
    }

    /**
     * Menu for the comment or post owner, or for the writer of the reply. Delete is always
     * offered, and report is added only when the reply belongs to someone else. For example, a
     * comment owner pressing another user's reply gets copy, delete, report and cancel.
     */
    private void showOwnerReplyDialog(final long parentCommentId, final long replyId) {
        final CommunityReplyItem replyItem = findReplyItem(replyId);
        long replyUid = replyItem != null ? replyItem.uid : 0;
        long uid = UserDataMgr.getInstance().getUID();
        final boolean mine = (replyUid == uid);

        String copy = getResources().getString(R.string.str_community_copy);
        String delete = getResources().getString(R.string.str_community_delete);
        String cancel = getResources().getString(R.string.str_community_cancel);
        String report = getResources().getString(R.string.str_community_report);
        String[] strs;
        int[] types;
        if (mine) {
            strs = new String[]{copy, delete, cancel};
            types = new int[]{IListDialogConst.S_TYPE_COPY_COMMENT, IListDialogConst.S_TYPE_DELETE_COMMENT, IListDialogConst.S_TYPE_CANCEL};
        } else {
            strs = new String[]{copy, delete, report, cancel};
            types = new int[]{IListDialogConst.S_TYPE_COPY_COMMENT, IListDialogConst.S_TYPE_DELETE_COMMENT, IListDialogConst.S_TYPE_REPORT_COMMENT, IListDialogConst.S_TYPE_CANCEL};
        }
        DWDialog.showListDialogV2(CommunityCommentDetailActivity.this,
                new ListDialogConfig.Builder()
                        .withTitle(getString(R.string.str_operation))
                        .withCanCancel(true)
                        .withTypes(types)
                        .withValues(strs)
                        .build(), new DWDialog.OnDlgListItemClickListenerV2() {
            @Override
            public void onListItemClickWithType(int type) {
                if (type == IListDialogConst.S_TYPE_COPY_COMMENT) {
                    if (replyItem != null) {
                        copyReplyText(replyItem.data);
                    }
                } else if (type == IListDialogConst.S_TYPE_DELETE_COMMENT) {
                    showBTWaittingDialog();
                    // This delete path passes true as its last argument, while the other menus
                    // pass false for normal deletes. The result arrives on
                    // "/community/reply/delete".
                    CommunityMgr.getInstance().requestReplyDelete(mPid, parentCommentId, replyId, true);
                } else if (type == IListDialogConst.S_TYPE_REPORT_COMMENT) {
                    if (!mine) {
                        if (replyItem != null) {
                            showReplyReportDialog(replyItem.uid);
                        }
                    }
                }
            }
        });
    }

    /**
     * Asks for confirmation before reporting. Only the positive button builds a Complain naming
     * the reply's writer and the current user as reporter, then submits it. Cancel does nothing.
     */
    private void showReplyReportDialog(final long replyUid) {
        DWDialog.showCommonDialog(CommunityCommentDetailActivity.this,
                R.string.str_prompt, R.string.str_community_sure_to_report_this_reply,
                R.layout.bt_custom_hdialog, true,
                R.string.str_confirm, R.string.str_cancel, new DWDialog.OnDlgClickListener() {
                    @Override
                    public void onPositiveClick() {
                        showBTWaittingDialog();
                        Complain complain = new Complain();
                        complain.setUid(replyUid);
                        complain.setReporter(UserDataMgr.getInstance().getUID());
                        complain.setSource(5);
                        CommunityMgr.getInstance().submitReport(complain);
                    }

                    @Override
                    public void onNegativeClick() {
                    }
                });
    }

    private void copyReplyText(String content) {
        // The copied tip appears only when the clipboard write reports success.
        if (ClipboardUtils.setText(CommunityCommentDetailActivity.this, content)) {
            ConfigCommonUtils.showTipInfo(CommunityCommentDetailActivity.this, R.string.str_article_copy);
        }
    }

    /**
     * True when the signed-in user wrote this comment. It depends on authorUid, so it is only
     * meaningful after the detail has loaded.
     */
    private boolean isOwnComment() {
        long uid = UserDataMgr.getInstance().getUID();
        return (authorUid == uid);
    }

    /**
     * Scans the whole list for the type-0 load-more item. An empty or null list has no footer.
     */
    private boolean hasFooter() {
        boolean hasFooter = false;
        if (mItems != null) {
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem item = mItems.get(i);
                if (item != null && item.itemType == 0) {
                    hasFooter = true;
                    break;
                }
            }
        }
        return hasFooter;
    }

    /**
     * Linear search over reply items (type 2) by id. It returns null when the list is null or has
     * no match, and every caller checks for that.
     */
    private CommunityReplyItem findReplyItem(long replyId) {
        if (mItems != null) {
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem item = mItems.get(i);
                if (item == null || item.itemType != 2) {
                    continue;
                }
                CommunityReplyItem temp = (CommunityReplyItem) item;
                if (replyId == temp.replyId) {
                    return temp;
                }
            }
        }
        return null;
    }

    private void logClickEvent(String action, String logTrackInfo) {
        // Every link click is logged against the page name with id and the current log-track info.
        AliAnalytics.logLoginV3(getPageNameWithId(), action, logTrackInfo, null);
    }

    @Override
    protected void checkEmpty() {
        if (mItems == null || mItems.isEmpty()) {
            setEmptyVisible(true, false, null);
        } else {
            setEmptyVisible(false, false, null);
        }
    }

    @Override
    public void setEmptyVisible(boolean visible, boolean showTryBtn, String tip) {
        // Passes the visibility, retry flag and tip straight to the shared clickable empty view,
        // with this activity as context.
        DWViewUtils.setClickableEmptyViewVisible(mEmpty, this, visible, showTryBtn, tip, null);
    }

    @Override
    public void onBTMore() {
        super.onBTMore();
        // isGetFinish lets only one page request run at a time. It is cleared here before the
        // request, and this class never sets it back.
        if (isGetFinish) {
            isGetFinish = false;
            // mStartId is the cursor saved from the last detail or page response.
            CommunityMgr.getInstance().requestReplyList(commentId, mStartId);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Detaching the adapter from the list comes before nulling the field.
        if (mRecyclerView != null) {
            mRecyclerView.setAdapter(null);
            commentAdapter = null;
        }
        if (mItems != null) {
            mItems.clear();
            mItems = null;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored, so the reply composer opens only after a
        // successful name fix.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            // returned from fixing the user name
            case ConfigCommonUtils.REQUEST_CODE_TO_NAME_FIXED: {
                int action = -1;
                if (data != null) {
                    action = data.getIntExtra("from_community_fix_action", -1);
                }
                // Action 2 matches the code passed to showFixNameErrorDlg by the input click, so
                // the interrupted reply to the comment's writer continues.
                if (action == 2) {
                    toComment(getResources().getString(R.string.str_reply_format, replyToName), commentId, 0, authorUid, true);
                }
            }
            break;
            default:
                break;
        }
    }

    /**
     * Clicks on a user span in a reply: the comment's own pid opens the share link when one exists
     * and logs the click. Any other uid is passed to toOwn.
     */
    private BTClickSpanTextView.OnClickableSpanListener spanClickListener = new BTClickSpanTextView.OnClickableSpanListener() {
        @Override
        public void onSpanClick(long uid) {
            if ((uid == authorPid) && !TextUtils.isEmpty(shareUrl)) {
                onQbb6Click(shareUrl);
                CommunityCommentDetailActivity.this.logClickEvent("Click_Link", mLogTrackInfo);
            } else {
                toOwn(uid);
            }
        }
    };

    private CommunityCommentAdapter.OnReplyOperListener replyOperListener = new CommunityCommentAdapter.OnReplyOperListener() {
        @Override
        public void onReplyClick(long replyUid, long replyId, String name) {
            long uid = UserDataMgr.getInstance().getUID();
            boolean mine = (replyUid == uid);
            if (mine) {
                showOwnerReplyDialog(commentId, replyId);
            } else {
                toComment(getResources().getString(R.string.str_reply_format, name),
                        commentId, replyId, replyUid, true);
            }
        }

        @Override
        public void onReplyLongClick(long replyId) {
            // Operators always get the operator menu, whoever owns the comment or post.
            if (ConfigUtils.isOperator()) {
                showOperatorReplyDialog(commentId, replyId);
            } else {
                long uid = UserDataMgr.getInstance().getUID();
                // Writing the comment or owning the post both count as ownership here. Ownership
                // of the reply itself is not checked on this path.
                boolean mine = (authorUid == uid || postUid == uid);
                if (mine) {
                    showOwnerReplyDialog(commentId, replyId);
                } else {
                    showReplyDialog(replyId);
                }
            }
        }

        @Override
        public void onAvatarClick(long uid) {
            if ((uid == authorPid) && !TextUtils.isEmpty(shareUrl)) {
                onQbb6Click(shareUrl);
                CommunityCommentDetailActivity.this.logClickEvent("Click_Link", mLogTrackInfo);
            } else {
                toOwn(uid);
            }
        }
    };

    /**
     * Callbacks from the comment header view. The reply, long-reply and reply-more callbacks do
     * nothing on this page.
     */
    private CommunityCommentItemView.OnCommentOperListener commentOperListener = new CommunityCommentItemView.OnCommentOperListener() {
        @Override
        public void onReply(long commentId, long replyUid, String name, long replyId) {

        }

        @Override
        public void onLongReplyClick(long commentId, long replyId) {

        }

        @Override
        public void onReplyMoreClick(long commentId) {

        }

        @Override
        public void onCommentLiked(long commentId, boolean isLiked, String addLogTrackInfo) {
            // The incoming liked flag is ignored. The request toggles the page's mIsLiked for this
            // page's commentId, and the response handler applies the result.
            if (!likeInProgress) {
                likeInProgress = true;
                requestCommentLike(CommunityCommentDetailActivity.this.commentId, !mIsLiked, mLogTrackInfo);
            }
        }

        @Override
        public void onShareTagClick(String shareUrl, String addLogTrackInfo) {
            // The URL passed by the view is ignored in favour of the page's shareUrl field, which
            // the span and avatar handlers use too.
            onQbb6Click(CommunityCommentDetailActivity.this.shareUrl);
            CommunityCommentDetailActivity.this.logClickEvent("Click_Link", mLogTrackInfo);
        }

        @Override
        public void onAvatar(long uid) {
            toOwn(uid);
        }

        @Override
        public void onCommentThumbClick(FileItem fileItem, long commentId, String addLogTrackInfo) {
            // A null file opens nothing and logs nothing. Otherwise the gallery opens on a
            // one-item list starting at index 0.
            if (fileItem == null) {
                return;
            }
            addLog(null, null, "View_Image", addLogTrackInfo);
            List<FileItem> fileItems = new ArrayList<>();
            fileItems.add(fileItem);
            CommunityCommentDetailActivity.this.toPhotoGallery(0, fileItems);
        }
    };


    @Override
    public void back() {
        // Back simply finishes the activity and sends no result.
        finish();
    }

    @Override
    public String getPageName() {
        // Fixed page name, which getPageNameWithId builds on for the adapter and the click logs.
        return "Community_Comment_Detail";
    }
}
