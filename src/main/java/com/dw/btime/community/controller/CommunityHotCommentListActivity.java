/*
 * Shows the hot comments of one community post as a paged list and lets the user like, reply to,
 * copy, report or delete comments and replies. onCreate reads the post and user ids from the
 * intent and asks CommunityMgr for the first page. Every result comes back asynchronously through
 * the path-keyed receivers set up in onRegisterMessageReceiver. Those receivers rebuild or extend
 * mItems, where type 1 rows are comments and type 0 is the trailing load-more row, and they patch
 * single rows by comment id. Menu choices start new requests, whose answers return through the
 * same receivers, so the order is always request first, then handler, then row update.
 */
package com.dw.btime.community.controller;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.dialog.DWDialog;
import com.dw.btime.base_library.dialog.IListDialogConst;
import com.dw.btime.base_library.dialog.ListDialogConfig;
import com.dw.btime.base_library.utils.DWNetWorkUtils;
import com.dw.btime.base_library.utils.DWViewUtils;
import com.dw.btime.base_library.view.RefreshableView;
import com.dw.btime.base_library.view.TitleBarV1;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.base_library.view.recyclerview.OnItemClickListener;
import com.dw.btime.base_library.view.recyclerview.RecyclerListView;
import com.dw.btime.community.R;
import com.dw.btime.community.adapter.CommunityCommentAdapter;
import com.dw.btime.community.item.CommunityCommentItem;
import com.dw.btime.community.item.CommunityReplyItem;
import com.dw.btime.community.mgr.CommunityMgr;
import com.dw.btime.community.mgr.CommunityUserCacheHelper;
import com.dw.btime.community.view.CommunityCommentItemView;
import com.dw.btime.config.life.BaseActivity;
import com.dw.btime.config.utils.ConfigCommonUtils;
import com.dw.btime.config.utils.ConfigUtils;
import com.dw.btime.dto.audit.Complain;
import com.dw.btime.dto.community.Comment;
import com.dw.btime.dto.community.CommentList;
import com.dw.btime.dto.community.CommentListRes;
import com.dw.btime.dto.community.Reply;
import com.dw.btime.dto.community.ReplyListRes;
import com.dw.core.utils.ArrayUtils;
import com.dw.core.utils.BTMessageLooper;
import com.dw.core.utils.ClipboardUtils;
import com.dw.core.utils.V;
import com.dw.uc.mgr.UserDataMgr;

import java.util.ArrayList;
import java.util.List;

public class CommunityHotCommentListActivity extends CommunityDetailBaseActivity {
    /**
     * Raw Comment objects behind the list. A first-page response replaces it only when its list is
     * non-null, a paging response appends to it, and removeFromComments drops deleted entries.
     */
    private List<Comment> hotComments;
    private CommunityCommentAdapter adapter;
    /**
     * Collects the user info sent with each list, reply and delete response. Every
     * CommunityCommentItem is built or updated against it, so it must be fed before items are
     * created.
     */
    private CommunityUserCacheHelper userCacheHelper = new CommunityUserCacheHelper();
    /**
     * Holds the comment the user wanted to reply to while the name-fix screen is open.
     * onActivityResult then resumes the reply with it.
     */
    private CommunityCommentItem pendingCommentItem;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarFlag(0xff << 16);
        // Both flags are reset before any receiver can fire. mPause decides whether error toasts
        // and the detail screen may be shown.
        mPause = false;
        mDestroy = false;
        // Defaults to 0 when the extra is absent. It is compared with the logged-in user id to
        // decide whether extra report and delete entries appear in the menus.
        mUid = getIntent().getLongExtra("uid", 0);
        // Post id used for every request; list responses for any other post id are ignored.
        mPid = getIntent().getLongExtra("community_post_id", 0);
        setContentView(R.layout.activity_community_hot_comment);
        TitleBarV1 titleBar = (TitleBarV1) findViewById(R.id.title_bar);
        titleBar.setTitleText(R.string.str_community_hot_comments);
        titleBar.setOnLeftItemClickListener(new TitleBarV1.OnLeftItemClickListener() {
            @Override
            public void onLeftItemClick(View v) {
                back();
            }
        });
        titleBar.setOnDoubleClickTitleListener(new TitleBarV1.OnDoubleClickTitleListener() {
            @Override
            public void onDoubleClickTitle(View view) {
                // Double-tapping the title scrolls the list back to the first row.
                DWViewUtils.moveRecyclerListViewToTop(mRecyclerView);
            }
        });

        mEmpty = findViewById(R.id.empty);
        mUpdateBar = (RefreshableView) findViewById(R.id.update_bar);
        mProgress = findViewById(R.id.progress);
        updateProgressAndUpdateBar(false, true);
        mRecyclerView = (RecyclerListView) findViewById(R.id.list);
        initRecyclerView();
        // Only type 1 rows open the comment menu; taps on the type 0 load-more row do nothing.
        mRecyclerView.setItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseRecyclerHolder holder, int position) {
                if (adapter == null) {
                    return;
                }
                BaseItem item = adapter.getItem(position);
                if (BaseItem.isType(item, 1)) {
                    CommunityCommentItem commentItem = (CommunityCommentItem) item;
                    showCommentMenu(commentItem);
                }
            }
        });
        // The first page starts at id 0. The returned request id is not stored, so its response is
        // treated as a full replace unless it happens to equal mMoreRequestId.
        CommunityMgr.getInstance().requestHotCommentList(mPid, 0);
    }

    @Override
    public void onRegisterMessageReceiver() {
        // Answers a like or unlike request. The bundle carries the comment id and the like value
        // that was sent.
        registerMessageReceiver("/community/comment/like", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle bundle = msg.getData();
                // If the bundle is missing, the defaults of id 0 and false mean no loaded comment
                // is likely to match.
                long commentId = 0;
                boolean like = false;
                if (bundle != null) {
                    commentId = bundle.getLong("community_comment_id", 0);
                    like = bundle.getBoolean("community_comment_like", false);
                }
                boolean success;
                if (isMessageOK(msg)) {
                    success = true;
                } else {
                    success = false;
                    // request failed: restore the previous like state
                    like = !like;
                    // Errors are only shown while the screen is in the foreground; a network error
                    // code gets its own message.
                    if (!mPause) {
                        if (DWNetWorkUtils.isNetworkError(msg.arg1)) {
                            ConfigCommonUtils.showError(CommunityHotCommentListActivity.this, msg.arg1);
                        } else {
                            ConfigCommonUtils.showError(CommunityHotCommentListActivity.this, getErrorInfo(msg));
                        }
                    }
                }
                // Runs on failure too, so the row's in-progress like flag is cleared and the
                // reverted like value is written back.
                updateLikeState(commentId, like, success);
            }
        });
        // Handles both first-page and paging responses for the hot list; the request id tells them
        // apart.
        registerMessageReceiver("/community/hot/comment/list/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle bundle = msg.getData();
                long pid = 0;
                int requestId = 0;
                if (bundle != null) {
                    pid = bundle.getLong("community_post_id", 0);
                    requestId = bundle.getInt("requestId", 0);
                }
                // Answers for other posts are dropped without touching the progress bar.
                if (pid == mPid) {
                    updateProgressAndUpdateBar(true, false);
                    // True only when this response answers the last onBTMore request. The != 0
                    // check stops a default request id of 0 from passing as a paging answer.
                    boolean more = mMoreRequestId != 0 && mMoreRequestId == requestId;
                    if (BaseActivity.isMessageOK(msg)) {
                        CommentListRes res = (CommentListRes) msg.obj;
                        if (res != null) {
                            List<Comment> comments = null;
                            CommentList commentList = res.getCommentList();
                            if (commentList != null) {
                                if (userCacheHelper != null) {
                                    userCacheHelper.addUserCache(commentList.getUserInfos());
                                }
                                comments = commentList.getCommentList();
                                // A missing start id becomes -1000, which the code uses as the "no
                                // further pages" marker in the hasMore checks.
                                mStartId = V.tl(commentList.getStartId(), -1000L);
                            }
                            if (more) {
                                if (hotComments == null) {
                                    hotComments = new ArrayList<>();
                                }
                                boolean hasMore = false;
                                if (comments != null) {
                                    hotComments.addAll(comments);
                                    // Another page is assumed only after a full page of 20 with a
                                    // real cursor. For example, 20 comments with a start id of 57
                                    // keeps the load-more row, while 12 comments, or a start id of
                                    // -1000, ends the list.
                                    if (comments.size() >= 20 && mStartId != -1000) {
                                        hasMore = true;
                                    }
                                }
                                // appendComments receives a null list when the page had no
                                // CommentList, which only removes the load-more row.
                                appendComments(comments, hasMore);
                            } else {
                                if (comments != null) {
                                    hotComments = comments;
                                }
                                // Runs even when comments is null, so an empty first page clears
                                // the view and shows the empty state.
                                setComments(comments);
                            }
                        }
                    } else {
                        if (more) {
                            // A failed paging request drops the load-more row and adds nothing,
                            // which stops further paging from this list.
                            appendComments(null, false);
                        } else {
                            // A failed first load only shows the error empty view when nothing is
                            // already on screen; otherwise existing rows are kept.
                            if (mItems == null || mItems.isEmpty()) {
                                setEmptyVisible(true, true, null);
                            }
                        }
                    }
                }
            }
        });
        registerMessageReceiver("/community/reply/add", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                // The waiting dialog is dismissed before the filter below, so it closes even for
                // responses this screen ignores.
                hideBTWaittingDialog();
                Bundle bundle = msg.getData();
                // Starts as true, so a response without a bundle is ignored. Only an explicit
                // false flag lets this screen apply the new replies.
                boolean need = true;
                if (bundle != null) {
                    need = bundle.getBoolean("community_need_reply_add", false);
                }
                if (need) {
                    return;
                }
                if (BaseActivity.isMessageOK(msg)) {
                    final ReplyListRes res = (ReplyListRes) msg.obj;
                    if (res != null) {
                        if (userCacheHelper != null) {
                            userCacheHelper.addUserCache(res.getUserList());
                        }
                        // When the base handler exists, the reply list is applied 200 ms later
                        // through sendMessageOnBase; otherwise it is applied at once.
                        if (mStaticHandler != null) {
                            sendMessageOnBase(new Runnable() {
                                @Override
                                public void run() {
                                    updateReplyList(res.getList());
                                }
                            }, 200);
                        } else {
                            updateReplyList(res.getList());
                        }
                    }
                }
            }
        });
        registerMessageReceiver("/audit/complain/add", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                hideBTWaittingDialog();
                if (BaseActivity.isMessageOK(msg)) {
                    // The success tip is shown even while paused; only failures are held back when
                    // the screen is not in the foreground.
                    ConfigCommonUtils.showTipInfo(CommunityHotCommentListActivity.this, R.string.str_community_report_success);
                } else {
                    if (!mPause) {
                        if (DWNetWorkUtils.isNetworkError(msg.arg1)) {
                            ConfigCommonUtils.showError(CommunityHotCommentListActivity.this, msg.arg1);
                        } else {
                            ConfigCommonUtils.showError(CommunityHotCommentListActivity.this, getErrorInfo(msg));
                        }
                    }
                }
            }
        });
        registerMessageReceiver("/community/comment/delete", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                hideBTWaittingDialog();
                if (BaseActivity.isMessageOK(msg)) {
                    Bundle bundle = msg.getData();
                    // Removal and the success tip depend on the bundle carrying the deleted
                    // comment id; without a bundle the list stays as it is.
                    if (bundle != null) {
                        long cid = bundle.getLong("community_comment_id", 0);
                        removeComment(cid);
                        ConfigCommonUtils.showTipInfo(CommunityHotCommentListActivity.this,
                                R.string.str_community_delete_success);
                    }
                } else {
                    if (!mPause) {
                        if (DWNetWorkUtils.isNetworkError(msg.arg1)) {
                            ConfigCommonUtils.showError(CommunityHotCommentListActivity.this, msg.arg1);
                        } else {
                            ConfigCommonUtils.showError(CommunityHotCommentListActivity.this, getErrorInfo(msg));
                        }
                    }
                }
            }
        });
        registerMessageReceiver("/community/reply/delete", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                hideBTWaittingDialog();
                if (BaseActivity.isMessageOK(msg)) {
                    // The response carries the comment's remaining replies, which replace the
                    // row's reply list. Without a bundle the id stays 0, and normally no row
                    // matches.
                    long commentId = 0;
                    Bundle bundle = msg.getData();
                    if (bundle != null) {
                        commentId = bundle.getLong("community_comment_id", 0);
                    }
                    List<Reply> replies = null;
                    ReplyListRes res = (ReplyListRes) msg.obj;
                    if (res != null) {
                        if (userCacheHelper != null) {
                            userCacheHelper.addUserCache(res.getUserList());
                        }
                        replies = res.getList();
                    }
                    // Called even when res is null, in which case the matching row receives a null
                    // reply list.
                    setCommentReplies(commentId, replies);
                    if (!mPause) {
                        ConfigCommonUtils.showTipInfo(CommunityHotCommentListActivity.this,
                                R.string.str_community_delete_success);
                    }
                } else {
                    if (!mPause) {
                        if (DWNetWorkUtils.isNetworkError(msg.arg1)) {
                            ConfigCommonUtils.showError(CommunityHotCommentListActivity.this, msg.arg1);
                        } else {
                            ConfigCommonUtils.showError(CommunityHotCommentListActivity.this, getErrorInfo(msg));
                        }
                    }
                }
            }
        });
    }

    /**
     * Rebuilds mItems from a first page. A comment already shown is updated in place and its item
     * object is reused, while unseen comments get new items. Each reused item is taken out of the
     * old list, so a comment id repeated in the response is reused only once and its second copy
     * gets a fresh item.
     */
    private void setComments(List<Comment> comments) {
        List<BaseItem> list = new ArrayList<>();
        if (comments != null && !comments.isEmpty()) {
            boolean hasMore = false;
            // Same rule as the list receiver: 20 or more comments and a real cursor mean a
            // load-more row follows.
            if (comments.size() >= 20 && mStartId != -1000) {
                hasMore = true;
            }
            for (int i = 0; i < comments.size(); i++) {
                Comment comment = comments.get(i);
                if (comment != null) {
                    long commentId = V.tl(comment.getId());
                    CommunityCommentItem commentItem = null;
                    if (mItems != null) {
                        //find the old commentItem ,update the new comment data and reuse it instead of create new CommunityCommentItem
                        for (int j = 0; j < mItems.size(); j++) {
                            BaseItem oldItem = mItems.get(j);
                            if (BaseItem.isType(oldItem, 1)) {
                                CommunityCommentItem item1 = (CommunityCommentItem) oldItem;
                                if (item1.commentId == commentId) {
                                    item1.update(comment, userCacheHelper);
                                    commentItem = item1;
                                    mItems.remove(j);
                                    break;
                                }
                            }
                        }
                    }
                    if (commentItem == null) {
                        commentItem = new CommunityCommentItem(1,
                                comment, userCacheHelper);
                    }

                    // Only the last comment is marked as bottom, and only when no load-more row
                    // will follow it.
                    if (i == comments.size() - 1 && !hasMore) {
                        commentItem.isBottom = true;
                    } else {
                        commentItem.isBottom = false;
                    }
                    list.add(commentItem);
                }
            }
            if (hasMore) {
                // A type 0 row is the load-more placeholder that appendComments later removes.
                list.add(new BaseItem(0));
            }
        }
        // The old list is replaced as a whole; an empty or null page leaves mItems empty, and
        // checkEmpty then shows the empty view.
        mItems = list;
        checkEmpty();
        // The adapter is created on the first data and gets commentOperListener. Later calls only
        // swap the items and redraw everything.
        if (adapter == null) {
            adapter = new CommunityCommentAdapter(mRecyclerView, this, getPageNameWithId(), mLogTrackInfo);
            adapter.setOnCommentOperListener(commentOperListener);
            adapter.setItems(mItems);
            mRecyclerView.setAdapter(adapter);
        } else {
            adapter.setItems(mItems);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Adds a page to the end of mItems. It removes the trailing load-more row, adds a new item for
     * each non-null comment with no reuse, and adds a new load-more row if more pages follow.
     * Example: 21 rows (20 comments plus the loader) and a page of 20 with more set gives oldSize
     * 20 and 41 rows, so 21 rows are reported inserted from position 20.
     */
    private void appendComments(List<Comment> comments, boolean more) {
        int oldSize;
        if (mItems == null) {
            oldSize = 0;
            mItems = new ArrayList<>();
        } else {
            oldSize = mItems.size();
            if (oldSize > 0) {
                // Searches from the end and stops at the first type 0 row, so at most one loader
                // is removed, and oldSize shrinks so the insert range starts where it was.
                for (int i = mItems.size() - 1; i >= 0; i--) {
                    if (BaseItem.isType(mItems.get(i), 0)) {
                        mItems.remove(i);
                        oldSize--;
                        if (adapter != null) {
                            adapter.notifyItemRemoved(i);
                        }
                        break;
                    }
                }
            }
        }
        if (comments != null) {
            for (int i = 0; i < comments.size(); i++) {
                Comment comment = comments.get(i);
                if (comment != null) {
                    CommunityCommentItem item = new CommunityCommentItem(1,
                            comment, userCacheHelper);
                    // The last new comment is marked as bottom only when this page closes the
                    // list.
                    if (i == comments.size() - 1 && !more) {
                        item.isBottom = true;
                    } else {
                        item.isBottom = false;
                    }
                    mItems.add(item);
                }
            }
        }
        if (more) {
            mItems.add(new BaseItem(0));
        }
        if (adapter == null) {
            adapter = new CommunityCommentAdapter(mRecyclerView, this, getPageNameWithId(), mLogTrackInfo);
            adapter.setOnCommentOperListener(commentOperListener);
            adapter.setItems(mItems);
            mRecyclerView.setAdapter(adapter);
        } else {
            // The inserted count includes the new loader row when more is true.
            adapter.notifyItemRangeInserted(oldSize, mItems.size() - oldSize);
        }
    }

    /**
     * Removes the first row with this comment id and the matching raw comment, then shows the
     * empty view if no rows remain, and redraws the whole list.
     */
    private void removeComment(long cid) {
        if (mItems != null) {
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem item = mItems.get(i);
                if (BaseItem.isType(item, 1)) {
                    CommunityCommentItem item1 = (CommunityCommentItem) item;
                    if (item1.commentId == cid) {
                        mItems.remove(i);
                        break;
                    }
                }
            }
        }
        removeFromComments(cid);
        checkEmpty();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Replaces the reply list of the first row with this comment id and redraws only that row;
     * nothing happens if the comment isn't loaded.
     */
    private void setCommentReplies(long commentId, List<Reply> replies) {
        if (mItems != null) {
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem item = mItems.get(i);
                if (BaseItem.isType(item, 1)) {
                    CommunityCommentItem item1 = (CommunityCommentItem) item;
                    if (item1.commentId == commentId) {
                        item1.update(replies, userCacheHelper);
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
     * Applies replies returned after posting a reply. The target comment id comes from the first
     * reply, so an empty list resolves to id 0 and normally matches no row.
     */
    private void updateReplyList(List<Reply> replyList) {
        if (replyList == null) {
            return;
        }
        Reply reply = replyList.isEmpty() ? null : replyList.get(0);
        long commentId = reply != null && reply.getCommentId() != null
                ? reply.getCommentId() : 0;
        // With more than 2 replies the detail screen is opened as well, but only in the
        // foreground; the row below is still updated either way. For example, 3 replies open the
        // detail screen, while 2 only update the row.
        if (replyList.size() > 2 && !mPause) {
            openCommentDetail(commentId);
        }

        if (mItems != null) {
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem item = mItems.get(i);
                if (BaseItem.isType(item, 1)) {
                    CommunityCommentItem item1 = (CommunityCommentItem) item;
                    if (item1.commentId == commentId) {
                        item1.update(replyList, userCacheHelper);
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
     * Writes the like result to every row with this id, because the loop has no break, and clears
     * the in-progress like flag. The count changes and the row redraws only on success; on failure
     * the reverted state is stored without a redraw. Example: a like that succeeds raises likeNum
     * from 5 to 6.
     */
    private void updateLikeState(long commentId, boolean isLiked, boolean success) {
        if (mItems != null) {
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem item = mItems.get(i);
                if (BaseItem.isType(item, 1)) {
                    CommunityCommentItem item1 = (CommunityCommentItem) item;
                    if (item1.commentId == commentId) {
                        item1.isLiked = isLiked;
                        item1.zaning = false;
                        if (success) {
                            if (isLiked) {
                                item1.likeNum++;
                            } else {
                                item1.likeNum--;
                            }
                            if (adapter != null) {
                                adapter.notifyItemChanged(i);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Handed to the adapter when it is created, so every comment row sends its actions here.
     */
    private CommunityCommentItemView.OnCommentOperListener commentOperListener = new CommunityCommentItemView.OnCommentOperListener() {
        @Override
        public void onCommentLiked(long commentId, boolean like, String logPram) {
            requestCommentLike(commentId, like, logPram);
        }

        @Override
        public void onReply(long uid, long replyId, String replyName, long commentId) {
            // Tapping your own reply opens its menu; tapping anyone else's reply starts a reply to
            // that user.
            if (uid == UserDataMgr.getInstance().getUID()) {
                showReplyMenu(commentId, replyId);
            } else {
                toComment(replyName, commentId, replyId, uid, false);
            }
        }

        @Override
        public void onAvatar(long uid) {
            toOwn(uid);
        }

        @Override
        public void onCommentThumbClick(FileItem fileItem, long commentId, String logPram) {
            // A missing image is ignored; otherwise a one-item gallery opens at index 0.
            if (fileItem == null) {
                return;
            }
            addLog(null, null, "View_Image", logPram);
            List<FileItem> fileItems = new ArrayList<>();
            fileItems.add(fileItem);
            toPhotoGallery(0, fileItems);
        }

        @Override
        public void onReplyMoreClick(long commentId) {
            openCommentDetail(commentId);
        }

        // The user whose id equals mUid, or the author of the comment, gets showReplyMenu, which
        // always offers delete. Everyone else gets showReplyMenuByType, where delete is offered
        // only for their own reply.
        @Override
        public void onLongReplyClick(long commentId, long replyId) {
            long uid = UserDataMgr.getInstance().getUID();
            long commentUid = getCommentUid(commentId);
            if (mUid == uid || commentUid == uid) {
                showReplyMenu(commentId, replyId);
            } else {
                showReplyMenuByType(commentId, replyId);
            }
        }
        @Override
        public void onShareTagClick(String tid, String mode){

        }        
    };

    /**
     * Asks for confirmation before deleting. On confirm it shows the waiting dialog and sends the
     * row's current reply count, which is 0 if the comment is no longer loaded, along with the
     * post id.
     */
    private void confirmDeleteComment(final long commentId) {
        DWDialog.showCommonDialog(this, R.string.str_prompt,
                R.string.str_community_sure_to_delete_this_comment,
                R.layout.bt_custom_hdialog, true, R.string.str_confirm,
                R.string.str_cancel, new DWDialog.OnDlgClickListener() {
                    @Override
                    public void onPositiveClick() {
                        showBTWaittingDialog();
                        int replyNum = getCommentReplyNum(commentId);
                        CommunityMgr.getInstance().requestCommentDelete(replyNum, commentId, mPid);
                    }

                    @Override
                    public void onNegativeClick() {
                    }
                });
    }

    /**
     * Removes the first raw comment whose id equals cid. Entries that are null or have a null id
     * are skipped before the Long is unboxed for the comparison.
     */
    private void removeFromComments(long cid) {
        if (hotComments != null) {
            for (int i = 0; i < hotComments.size(); i++) {
                Comment comment = hotComments.get(i);
                if (comment != null && comment.getId() != null && comment.getId() == cid) {
                    hotComments.remove(i);
                    break;
                }
            }
        }
    }

    /**
     * After confirmation, logs the report and files a Complain with the comment author's uid, the
     * current user as reporter, and source 22. The result arrives on "/audit/complain/add".
     */
    private void reportComment(final long commentId, final long uid, final String logPram) {
        DWDialog.showCommonDialog(this, R.string.str_prompt,
                R.string.str_community_sure_to_report_this_comment,
                R.layout.bt_custom_hdialog, true, R.string.str_confirm,
                R.string.str_cancel, new DWDialog.OnDlgClickListener() {
                    @Override
                    public void onPositiveClick() {
                        addLog(null, null, "Complain", logPram);
                        showBTWaittingDialog();
                        Complain complain = new Complain();
                        complain.setUid(uid);
                        complain.setReporter(UserDataMgr.getInstance().getUID());
                        complain.setSource(22);
                        CommunityMgr.getInstance().submitReport(complain);
                    }

                    @Override
                    public void onNegativeClick() {
                    }
                });
    }

    /**
     * Same flow as reportComment, but for a reply: it uses source 5 and writes no log entry.
     */
    private void reportReply(final long uid) {
        DWDialog.showCommonDialog(this, R.string.str_prompt,
                R.string.str_community_sure_to_report_this_reply,
                R.layout.bt_custom_hdialog, true, R.string.str_confirm,
                R.string.str_cancel, new DWDialog.OnDlgClickListener() {
                    @Override
                    public void onPositiveClick() {
                        showBTWaittingDialog();
                        Complain complain = new Complain();
                        complain.setUid(uid);
                        complain.setReporter(UserDataMgr.getInstance().getUID());
                        complain.setSource(5);
                        CommunityMgr.getInstance().submitReport(complain);
                    }

                    @Override
                    public void onNegativeClick() {
                    }
                });
    }

    /**
     * The copied tip appears only when ClipboardUtils reports that the text was set.
     */
    private void copyText(String text) {
        if (ClipboardUtils.setText(this, text)) {
            ConfigCommonUtils.showTipInfo(this, R.string.str_article_copy);
        }
    }

    /**
     * Opens the compose screen in reply mode for this comment. When the row has no userItem, the
     * uid stays 0 and the reply tip is null.
     */
    private void replyToComment(CommunityCommentItem commentItem) {
        if (commentItem == null) {
            return;
        }
        long uid = 0;
        String replyTip = null;
        if (commentItem.userItem != null) {
            uid = commentItem.userItem.uid;
            replyTip = getResources().getString(R.string.str_reply_format,
                    commentItem.userItem.displayName);
        }
        Intent intent = new Intent(this, CommunityNewTopicActivity.class);
        intent.putExtra("community_from_reply", true);
        intent.putExtra("community_reply_tip", replyTip);
        intent.putExtra("uid", uid);
        intent.putExtra("community_comment_id", commentItem.commentId);
        intent.putExtra("community_post_id", commentItem.pid);
        startActivity(intent);
    }

    /**
     * The detail screen gets only the comment id, not the post id.
     */
    private void openCommentDetail(long commentId) {
        Intent intent = new Intent(this, CommunityCommentDetailActivity.class);
        intent.putExtra("community_comment_id", commentId);
        startActivity(intent);
    }

    /**
     * Builds a list dialog from a resource string array and a parallel array of action types, so
     * each array resource must list its labels in the same order as its types. The entries depend
     * on three things: whether the comment has text (copy is only offered then), whether the
     * current user wrote it, and whether the current user's id equals mUid.
     */
    private void showCommentMenu(final CommunityCommentItem commentItem) {
        if (commentItem == null) {
            return;
        }
        long uid = UserDataMgr.getInstance().getUID();
        boolean own = commentItem.uid == uid;
        boolean comWall = mUid == uid;
        String[] items;
        int[] types;
        // list types: 20 copy, 21 reply, 22 report, 23 delete, 1 cancel
        if (!TextUtils.isEmpty(joinContents(commentItem.contents))) {
            if (own) {
                items = getResources().getStringArray(R.array.community_detail_own_oper_list1);
                types = new int[]{IListDialogConst.S_TYPE_COPY_COMMENT, IListDialogConst.S_TYPE_DELETE_COMMENT, IListDialogConst.S_TYPE_CANCEL};
            } else {
                if (comWall) {
                    items = getResources().getStringArray(R.array.community_detail_other_oper_list1);
                    types = new int[]{IListDialogConst.S_TYPE_REPLY_COMMENT, IListDialogConst.S_TYPE_REPORT_COMMENT, IListDialogConst.S_TYPE_COPY_COMMENT, IListDialogConst.S_TYPE_DELETE_COMMENT, IListDialogConst.S_TYPE_CANCEL};
                } else {
                    items = getResources().getStringArray(R.array.community_detail_other_oper_list);
                    types = new int[]{IListDialogConst.S_TYPE_REPLY_COMMENT, IListDialogConst.S_TYPE_COPY_COMMENT, IListDialogConst.S_TYPE_REPORT_COMMENT, IListDialogConst.S_TYPE_CANCEL};
                }
            }
        } else {
            if (own) {
                items = getResources().getStringArray(R.array.community_detail_own_oper_list);
                types = new int[]{IListDialogConst.S_TYPE_DELETE_COMMENT, IListDialogConst.S_TYPE_CANCEL};
            } else {
                if (comWall) {
                    items = getResources().getStringArray(R.array.community_detail_other_oper_list2);
                    types = new int[]{IListDialogConst.S_TYPE_REPLY_COMMENT, IListDialogConst.S_TYPE_REPORT_COMMENT, IListDialogConst.S_TYPE_DELETE_COMMENT, IListDialogConst.S_TYPE_CANCEL};
                } else {
                    items = getResources().getStringArray(R.array.community_detail_other_oper_list3);
                    types = new int[]{IListDialogConst.S_TYPE_REPLY_COMMENT, IListDialogConst.S_TYPE_REPORT_COMMENT, IListDialogConst.S_TYPE_CANCEL};
                }
            }
        }
        DWDialog.showListDialogV2(this, new ListDialogConfig.Builder()
                        .withTitle(getString(R.string.str_operation))
                        .withCanCancel(true)
                        .withTypes(types)
                        .withValues(items)
                        .build(),
                new DWDialog.OnDlgListItemClickListenerV2() {
                    @Override
                    public void onListItemClickWithType(int type) {
                        switch (type) {
                            case IListDialogConst.S_TYPE_COPY_COMMENT:
                                // Copies the joined text parts, which carry no separator between
                                // them.
                                String text = joinContents(commentItem.contents);
                                copyText(text);
                                break;
                            case IListDialogConst.S_TYPE_REPLY_COMMENT:
                                // A user without a name is sent to the name-fix dialog with source
                                // 2. The comment is stashed so onActivityResult can carry on with
                                // the reply.
                                if (ConfigUtils.isEmptyUserName()) {
                                    pendingCommentItem = commentItem;
                                    ConfigCommonUtils.showFixNameErrorDlg(CommunityHotCommentListActivity.this, 2, 0);
                                } else {
                                    replyToComment(commentItem);
                                }
                                break;
                            case IListDialogConst.S_TYPE_REPORT_COMMENT:
                                reportComment(commentItem.commentId, commentItem.uid, commentItem.logTrackInfoV2);
                                break;
                            case IListDialogConst.S_TYPE_DELETE_COMMENT:
                                confirmDeleteComment(commentItem.commentId);
                                break;
                        }
                    }
                });
    }

    /**
     * The reply is looked up through its comment, and own compares the reply author with the
     * current user. If the reply isn't found, uid stays 0 and own is false unless the current id
     * is also 0. Delete is always offered here, and report is added only for other users' replies.
     */
    private void showReplyMenu(final long commentId, final long replyId) {
        CommunityCommentItem commentItem = findCommentItem(commentId);
        long uid = 0;
        final CommunityReplyItem replyItem = commentItem != null ? findReply(commentItem, replyId) : null;
        if (replyItem != null) {
            uid = replyItem.uid;
        }
        final boolean own = uid == UserDataMgr.getInstance().getUID();
        String copy = getResources().getString(R.string.str_community_copy);
        String delete = getResources().getString(R.string.str_community_delete);
        String cancel = getResources().getString(R.string.str_community_cancel);
        String report = getResources().getString(R.string.str_community_report);
        String[] items;
        int[] types;
        if (own) {
            items = new String[]{copy, delete, cancel};
            types = new int[]{IListDialogConst.S_TYPE_COPY_COMMENT, IListDialogConst.S_TYPE_DELETE_COMMENT, IListDialogConst.S_TYPE_CANCEL};
        } else {
            items = new String[]{copy, delete, report, cancel};
            types = new int[]{IListDialogConst.S_TYPE_COPY_COMMENT, IListDialogConst.S_TYPE_DELETE_COMMENT,
                    IListDialogConst.S_TYPE_REPORT_COMMENT,
                    IListDialogConst.S_TYPE_CANCEL};
        }

        DWDialog.showListDialogV2(this, new ListDialogConfig.Builder()
                        .withTitle(getString(R.string.str_operation))
                        .withCanCancel(true)
                        .withTypes(types)
                        .withValues(items)
                        .build(),
                new DWDialog.OnDlgListItemClickListenerV2() {
                    @Override
                    public void onListItemClickWithType(int type) {
                        switch (type) {
                            case IListDialogConst.S_TYPE_COPY_COMMENT:
                                if (replyItem != null) {
                                    copyText(replyItem.data);
                                }
                                break;
                            case IListDialogConst.S_TYPE_DELETE_COMMENT:
                                showBTWaittingDialog();
                                // The answer comes back on "/community/reply/delete" and replaces
                                // the comment's reply list.
                                CommunityMgr.getInstance().requestReplyDelete(mPid, commentId,
                                        replyId, false);
                                break;
                            case IListDialogConst.S_TYPE_REPORT_COMMENT:
                                // Report is checked again here, so the user's own replies, or
                                // replies that weren't found, are never reported.
                                if (!own && replyItem != null) {
                                    reportReply(replyItem.uid);
                                }
                                break;
                        }
                    }
                });
    }

    /**
     * Offers three entries. The middle one is delete for the user's own reply and report for
     * anyone else's.
     */
    private void showReplyMenuByType(final long commentId, final long replyId) {
        CommunityCommentItem commentItem = findCommentItem(commentId);
        long uid = 0;
        final CommunityReplyItem replyItem = commentItem != null ? findReply(commentItem, replyId) : null;
        if (replyItem != null) {
            uid = replyItem.uid;
        }
        final boolean own = uid == UserDataMgr.getInstance().getUID();
        String copy = getResources().getString(R.string.str_community_copy);
        String delete = getResources().getString(R.string.str_community_delete);
        String cancel = getResources().getString(R.string.str_community_cancel);
        String report = getResources().getString(R.string.str_community_report);
        String[] items;
        if (own) {
            items = new String[]{copy, delete, cancel};
        } else {
            items = new String[]{copy, report, cancel};
        }
        // The types are built in the same order as the labels above, so position 1 matches the
        // chosen middle action.
        int[] types = new int[]{IListDialogConst.S_TYPE_COPY_COMMENT, own ? IListDialogConst.S_TYPE_DELETE_COMMENT :
                IListDialogConst.S_TYPE_REPORT_COMMENT, IListDialogConst.S_TYPE_CANCEL};
        DWDialog.showListDialogV2(this, new ListDialogConfig.Builder()
                        .withTitle(getString(R.string.str_operation))
                        .withCanCancel(true)
                        .withTypes(types)
                        .withValues(items)
                        .build(),
                new DWDialog.OnDlgListItemClickListenerV2() {
                    @Override
                    public void onListItemClickWithType(int type) {
                        switch (type) {
                            case IListDialogConst.S_TYPE_COPY_COMMENT:
                                if (replyItem != null) {
                                    copyText(replyItem.data);
                                }
                                break;
                            case IListDialogConst.S_TYPE_REPORT_COMMENT:
                                if (replyItem != null) {
                                    reportReply(replyItem.uid);
                                }
                                break;
                            case IListDialogConst.S_TYPE_DELETE_COMMENT:
                                showBTWaittingDialog();
                                CommunityMgr.getInstance().requestReplyDelete(mPid, commentId,
                                        replyId, false);
                                break;
                        }
                    }
                });
    }

    /**
     * Linear search that returns the first reply with this id, or null when the comment or its
     * reply list is missing.
     */
    private CommunityReplyItem findReply(CommunityCommentItem commentItem, long replyId) {
        if (commentItem != null && commentItem.replyList != null) {
            for (CommunityReplyItem item : commentItem.replyList) {
                if (item != null && item.replyId == replyId) {
                    return item;
                }
            }
        }
        return null;
    }

    /**
     * Returns the first comment row with this id, or null when none is loaded or mItems is null.
     */
    private CommunityCommentItem findCommentItem(long commentId) {
        if (mItems != null) {
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem baseItem = mItems.get(i);
                if (baseItem != null && BaseItem.isType(baseItem, 1)) {
                    CommunityCommentItem commentItem = (CommunityCommentItem) baseItem;
                    if (commentId == commentItem.commentId) {
                        return commentItem;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Returns 0 when the comment isn't loaded; onLongReplyClick then relies only on the mUid
     * check.
     */
    private long getCommentUid(long commentId) {
        CommunityCommentItem item = findCommentItem(commentId);
        if (item != null) {
            return item.uid;
        }
        return 0;
    }

    /**
     * The count comes from the loaded row, with 0 when the comment isn't found;
     * confirmDeleteComment sends it with the delete request.
     */
    private int getCommentReplyNum(long commentId) {
        if (mItems != null) {
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem item = mItems.get(i);
                if (BaseItem.isType(item, 1)) {
                    CommunityCommentItem commentItem = (CommunityCommentItem) item;
                    if (commentId == commentItem.commentId) {
                        return commentItem.replyNum;
                    }
                }
            }
        }
        return 0;
    }

    /**
     * Joins the parts with no separator and skips null or empty ones. For example, ["a", "", "b"]
     * gives "ab".
     */
    private String joinContents(List<String> contents) {
        if (contents == null) {
            return null;
        }
        StringBuilder builder = new StringBuilder();
        for (String content : contents) {
            if (TextUtils.isEmpty(content)) {
                continue;
            }
            builder.append(content);
        }
        return builder.toString();
    }

    /**
     * An empty or null mItems shows the empty view in its non-error form; setEmptyVisible is
     * called with false either way.
     */
    @Override
    public void checkEmpty() {
        if (ArrayUtils.isEmpty(mItems)) {
            setEmptyVisible(true, false, null);
        } else {
            setEmptyVisible(false, false, null);
        }
    }

    @Override
    public void setEmptyVisible(boolean show, boolean empty, String tip) {
        DWViewUtils.setClickableEmptyViewVisible(mEmpty, this, show, empty, tip, null);
    }

    /**
     * Pages from the cursor of the last response. The request id is stored so the list receiver
     * can tell this answer from a refresh, and isGetFinish stops a second request while one is
     * running.
     */
    @Override
    public void onBTMore() {
        super.onBTMore();
        if (isGetFinish) {
            isGetFinish = false;
            mMoreRequestId = CommunityMgr.getInstance().requestHotCommentList(mPid, mStartId);
        }
    }

    /**
     * Reloads from start id 0 behind the same isGetFinish guard; the new request id is not kept.
     */
    @Override
    public void onDoRefresh(RefreshableView view) {
        super.onDoRefresh(view);
        if (isGetFinish) {
            isGetFinish = false;
            CommunityMgr.getInstance().requestHotCommentList(mPid, 0);
        }
    }

    @Override
    public String getPageName() {
        return "Community_Hot_Comment_List";
    }

    @Override
    public void onPause() {
        super.onPause();
        // While paused, receivers skip error toasts and updateReplyList skips opening the detail
        // screen.
        mPause = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        mPause = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mDestroy = true;
        // Detaches the adapter and drops the item list. Late responses then find mItems null and
        // change nothing.
        if (mRecyclerView != null) {
            mRecyclerView.setAdapter(null);
            adapter = null;
        }
        if (mItems != null) {
            mItems.clear();
            mItems = null;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results are handled. A name fix that reports source 2 resumes the
        // stashed reply; replyToComment does nothing if no comment was stashed.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case ConfigCommonUtils.REQUEST_CODE_TO_NAME_FIXED:
                int fromWhere = -1;
                if (data != null) {
                    fromWhere = data.getIntExtra("from_community_fix_action", -1);
                }
                if (fromWhere == 2) {
                    replyToComment(pendingCommentItem);
                }
                break;
        }
    }

    @Override
    public void back() {
        // Back from the title bar simply closes the screen.
        finish();
    }
}
