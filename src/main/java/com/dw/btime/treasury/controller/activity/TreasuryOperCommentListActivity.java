/*
 * Shows a paged list of comments on one treasury item for operators, and lets them moderate those
 * comments and their replies. onCreate and pull-to-refresh ask TreasuryMgr for the first page.
 * Reaching the bottom of the list asks for the next page from the saved cursor. Every list result
 * comes back through one registered message receiver, which uses the request id to decide whether
 * to rebuild mItems or append to it. Moderation actions open a confirmation or option dialog and
 * send a TreasuryMgr request behind a waiting dialog; the matching receiver hides that dialog,
 * updates the shared mItems list and notifies the adapter. Most receivers skip their tips and
 * errors while the activity is paused.
 */
package com.dw.btime.treasury.controller.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.dialog.DWDialog;
import com.dw.btime.base_library.dialog.IListDialogConst;
import com.dw.btime.base_library.dialog.ListDialogConfig;
import com.dw.btime.base_library.utils.DWNetWorkUtils;
import com.dw.btime.base_library.view.RefreshableView;
import com.dw.btime.base_library.view.TitleBarV1;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.base_library.view.recyclerview.OnItemClickListener;
import com.dw.btime.base_library.view.recyclerview.OnLoadMoreListener;
import com.dw.btime.base_library.view.recyclerview.RecyclerListView;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.config.life.BTListBaseActivity;
import com.dw.btime.config.life.BaseActivity;
import com.dw.btime.config.utils.ConfigCommonUtils;
import com.dw.btime.dto.news.LibraryComment;
import com.dw.btime.dto.news.LibraryCommentListRes;
import com.dw.btime.dto.news.LibraryReply;
import com.dw.btime.dto.news.LibraryReplyListRes;
import com.dw.btime.mediapicker.LargeViewParam;
import com.dw.btime.mediapicker.LargeViewParams;
import com.dw.btime.parent.R;
import com.dw.btime.parent.utils.IdeaViewUtils;
import com.dw.btime.treasury.TreasuryMgr;
import com.dw.btime.treasury.adapter.CommentListAdapter;
import com.dw.btime.treasury.item.TreasuryCommentItem;
import com.dw.btime.treasury.item.TreasuryReplyItem;
import com.dw.btime.treasury.view.TreasuryCommentItemView;
import com.dw.core.utils.BTMessageLooper;
import com.dw.core.utils.ClipboardUtils;
import com.dw.router.QbbRouter;
import com.dw.router.obj.RouteUrl;
import com.dw.uc.mgr.UserDataMgr;

import java.util.ArrayList;
import java.util.List;

public class TreasuryOperCommentListActivity extends BTListBaseActivity implements TreasuryCommentItemView.OnCommentOperListener {
    private RecyclerListView recyclerList;
    private TitleBarV1 titleBar;
    private CommentListAdapter commentAdapter;
    /**
     * Cursor taken from the last list response and sent as the start id of the next page request.
     * A response without one sets it to 0, and a cursor of 0 stops paging because the has-more
     * rule requires it to be nonzero.
     */
    private long nextStartId;
    /**
     * Read from the launching intent, with -1 when the extra is absent. It is forwarded unchanged
     * to list, like and moderation requests; only the reply editor intents map the value 1008 to
     * 0.
     */
    private int treasuryContentType;
    private int treasuryItemId;
    /**
     * Selects which comment list is requested and which title is shown: 1 and 2 each have their
     * own title, and any other value gets the third. The field starts at 1, and onCreate
     * overwrites it from the "type" extra with the same default.
     */
    private int listType = 1;
    /**
     * Set in onPause and cleared in onResume and onCreate. Result receivers check it so that tips,
     * errors and the detail-screen jump in handleNewReplies do not happen while the screen is in
     * the background.
     */
    private boolean isPaused;
    /**
     * Built during construction without an explicit looper, so it posts to the thread that created
     * the activity. It delays like requests by 200 ms and new-reply handling by 450 ms.
     */
    private Handler handler = new Handler();
    /**
     * Id of the in-flight next-page request, or 0 when none is pending. Only load-more stores an
     * id here, so a list response with a matching id is an appended page, and every other list
     * response is a full refresh.
     */
    private int pendingRequestId;

    /**
     * The progress view shown here stays up until the first list message arrives. The list
     * receiver hides it first, whatever the outcome.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isPaused = false;
        Intent intent = getIntent();
        treasuryContentType = intent.getIntExtra("treasury_content_type", -1);
        treasuryItemId = intent.getIntExtra("treasury_item_id", -1);
        listType = getIntent().getIntExtra("type", 1);
        setContentView(R.layout.treasury_oper_comment_list);
        initViews();
        IdeaViewUtils.setViewVisible(mProgress);
        // First-page request with start id 0. Its id is deliberately not kept, so the receiver
        // will route the result to refreshComments.
        TreasuryMgr.getInstance().requestOperCommentList(treasuryContentType, treasuryItemId, listType, 0L, true);
    }

    @Override
    public void onResume() {
        super.onResume();
        isPaused = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        isPaused = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only a pending load-more request can be cancelled here; first-page and refresh requests
        // are never tracked.
        if(pendingRequestId != 0){
            TreasuryMgr.getInstance().cancelRequest(pendingRequestId);
        }
    }

    private void initViews() {
        titleBar = findViewById(R.id.title_bar);
        String title;
        if (listType == 1) {
            title = getResources().getString(R.string.str_treasury_oper_comment_title1);
        } else if (listType == 2) {
            title = getResources().getString(R.string.str_treasury_oper_comment_title2);
        } else {
            title = getResources().getString(R.string.str_treasury_oper_comment_title3);
        }
        titleBar.setTitleText(title);
        titleBar.setOnDoubleClickTitleListener(new TitleBarV1.OnDoubleClickTitleListener() {
            @Override
            public void onDoubleClickTitle(View v) {
                // Double-tapping the title scrolls the list back to the top.
                IdeaViewUtils.moveRecyclerListViewToTop(recyclerList);
            }
        });
        titleBar.setOnLeftItemClickListener(new TitleBarV1.OnLeftItemClickListener() {
            @Override
            public void onLeftItemClick(View v) {
                closeActivity();
            }
        });
        // mUpdateBar, mEmpty, mProgress and mItems belong to the base list activity. Registering
        // this activity as the refresh listener sends a pull gesture to onDoRefresh.
        mUpdateBar = (RefreshableView) findViewById(R.id.update_bar);
        mUpdateBar.setRefreshListener(this);
        mEmpty = findViewById(R.id.empty);
        IdeaViewUtils.setOnTouchListenerReturnTrue(mEmpty);
        mProgress = findViewById(R.id.progress);
        recyclerList = findViewById(R.id.list);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerList.setLayoutManager(linearLayoutManager);
        recyclerList.setLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onUpMore() {

            }

            @Override
            public void onBTMore() {
                // While a page request is pending, further bottom-reached callbacks are ignored,
                // so pages are never requested twice. Storing the returned id is what lets the
                // list receiver send the response to appendComments.
                if(pendingRequestId == 0) {
                    pendingRequestId = TreasuryMgr.getInstance().requestOperCommentList(treasuryContentType, treasuryItemId, listType, nextStartId, false);
                }
            }
        });
        recyclerList.setItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseRecyclerHolder holder, int position) {
                // mItems also holds loading and end rows, so positions are bounds-checked and
                // type-checked. Only comment rows open the operations dialog.
                if (mItems == null || position < 0 || position >= mItems.size()) return;
                BaseItem item = mItems.get(position);
                if (item instanceof TreasuryCommentItem) {
                    TreasuryCommentItem commentItem = (TreasuryCommentItem) item;
                    showCommentOperations(commentItem);
                }
            }
        });
    }

    private void closeActivity() {
        finish();
    }

    // Item types: 1 comment, 0 loading more, 2 end of list
    private void refreshComments(List<LibraryComment> commentList) {
        // Rebuilds the whole list from a first page. With 20 comments and nextStartId 57, the
        // result is 20 comment rows plus a loading row. With 12 comments, it is 12 rows plus an
        // end marker. A null or empty list gives no rows, and the empty view is shown.
        List<BaseItem> fullItems = new ArrayList<>();
        boolean hasMore = false;
        if (commentList == null || commentList.size() <= 0) {
            hasMore = false;
        } else {
            // Same has-more rule as the list receiver: a page of at least 20 and a nonzero cursor.
            // The receiver updates nextStartId before calling this method, so the new cursor is
            // the one read here.
            if (commentList.size() >= 20 && nextStartId != 0) {
                hasMore = true;
            }
            long commentId = 0;
            for (int i = 0; i < commentList.size(); i++) {
                LibraryComment comment = commentList.get(i);
                if (comment == null) {
                    continue;
                }
                if (comment.getId() != null) {
                    commentId = comment.getId();
                }
                TreasuryCommentItem commentItem = null;
                // Looks for a row already showing a comment with this id, so that row's object is
                // updated in place and kept. The match is removed from the old list, so the same
                // old row cannot be claimed again by a later comment in this page.
                if (mItems != null) {
                    for (int j = 0; j < mItems.size(); j++) {
                        BaseItem item = mItems.get(j);
                        if (item != null && item.itemType == 1) {
                            commentItem = (TreasuryCommentItem) item;
                            if (commentItem.commentId == commentId) {
                                commentItem.update(comment);
                                mItems.remove(j);
                                break;
                            } else {
                                commentItem = null;
                            }
                        }
                    }
                }
                if (commentItem == null) {
                    commentItem = new TreasuryCommentItem(1, comment);
                }
                // Only the last comment of the page is flagged as bottom. appendComments clears
                // that flag once more comments are placed after it.
                if (i == commentList.size() - 1) {
                    commentItem.isBottom = true;
                } else {
                    commentItem.isBottom = false;
                }
                fullItems.add(commentItem);
            }

            // The end marker is added only when comments exist and no more are expected; otherwise
            // a loading row follows. The list therefore ends in at most one of the two.
            if (!hasMore) {
                BaseItem splitItem = new BaseItem(2);
                fullItems.add(splitItem);
            }
        }
        if (hasMore) {
            BaseItem loadingItem = new BaseItem(0);
            fullItems.add(loadingItem);
        }
        // The rebuilt list replaces mItems; old rows that were not reused are dropped. The adapter
        // is created on first use with this activity as its comment listener, and later calls give
        // it the new list and notify it.
        mItems = fullItems;
        if (mItems.isEmpty()) {
            setEmptyVisible(true, false, null);
        } else {
            setEmptyVisible(false, false, null);
        }
        if (commentAdapter == null) {
            commentAdapter = new CommentListAdapter(recyclerList, this, getPageNameWithId());
            commentAdapter.setItems(mItems);
            recyclerList.setAdapter(commentAdapter);
        } else {
            commentAdapter.setItems(mItems);
            commentAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Adds one further page to mItems. It first removes the last loading row, searching from the
     * end. It then clears the bottom flag of the previous last comment, appends the new comments
     * with the final one flagged as bottom, and adds one trailing row: loading if hasMore,
     * otherwise the end marker. The list receiver calls it with null and false after a failed page
     * request, which replaces the loading row with an end marker.
     */
    private void appendComments(List<LibraryComment> commentList, boolean hasMore) {
        if(mItems == null){
            mItems = new ArrayList<>();
        }else {
            if(mItems.size() > 0) {
                for(int i = mItems.size() - 1; i >= 0; i--){
                    BaseItem item = mItems.get(i);
                    if(item != null && item .itemType == 0){
                        mItems.remove(i);
                        break;
                    }
                }
            }
        }
        if (commentList != null && !commentList.isEmpty()) {
            BaseItem lastItem = mItems.get(mItems.size() - 1);
            if(lastItem != null && lastItem.itemType == 1){
                ((TreasuryCommentItem) lastItem).isBottom = false;
            }
            for (int i = 0; i < commentList.size(); i++) {
                LibraryComment comment = commentList.get(i);
                if (comment == null) {
                    continue;
                }
                TreasuryCommentItem commentItem = null;
                // Unlike refreshComments, appended comments always become new items; they are not
                // matched against existing rows by id.
                commentItem = new TreasuryCommentItem(1, comment);
                if (i == commentList.size() - 1) {
                    commentItem.isBottom = true;
                } else {
                    commentItem.isBottom = false;
                }
                mItems.add(commentItem);
            }
        }
        if (hasMore) {
            BaseItem loadingItem = new BaseItem(0);
            mItems.add(loadingItem);
        } else {
            BaseItem splitItem = new BaseItem(2);
            mItems.add(splitItem);
        }
        // mItems always gains a trailing row above, so in practice the content view is shown here.
        if (mItems.isEmpty()) {
            setEmptyVisible(true, false, null);
        } else {
            setEmptyVisible(false, false, null);
        }
        if (commentAdapter == null) {
            commentAdapter = new CommentListAdapter(recyclerList, this, getPageNameWithId());
            commentAdapter.setItems(mItems);
            recyclerList.setAdapter(commentAdapter);
        } else {
            commentAdapter.setItems(mItems);
            commentAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Removes the first comment row with this id. It then scans for any remaining comment row;
     * loading and end rows do not count, so the empty view appears once the last comment is gone.
     * The adapter holds the same list, so a notify is enough.
     */
    private void removeComment(long commentId) {
        if (mItems == null) return;
        for (int i = 0; i < mItems.size(); i++) {
            BaseItem item = mItems.get(i);
            if (item != null && item.itemType == 1) {
                TreasuryCommentItem commentItem = (TreasuryCommentItem) item;
                if (commentItem.commentId == commentId) {
                    mItems.remove(i);
                    break;
                }
            }
        }
        boolean isExist = false;
        for (int i = 0; i < mItems.size(); i++) {
            BaseItem item = mItems.get(i);
            if (item != null && item.itemType == 1) {
                isExist = true;
                break;
            }
        }
        if (!isExist) {
            setEmptyVisible(true, false, null);
        }
        if (commentAdapter != null) {
            commentAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        // Receives the result of both first-page or refresh requests and next-page requests.
        registerMessageReceiver("/lib/opt/library/comment/list/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                IdeaViewUtils.setViewGone(mProgress);
                Bundle bundle = msg.getData();
                int requestId = 0;
                if (bundle != null) {
                    // The request id travels in the message bundle. A missing bundle gives 0,
                    // which never matches, because 0 means no page request is pending.
                    requestId = bundle.getInt("requestId", 0);
                }
                boolean isCurList = false;
                if (pendingRequestId != 0 && pendingRequestId == requestId) {
                    isCurList = true;
                }
                if(!isCurList){
                    if(mUpdateBar != null){
                        // A result treated as a refresh always ends the pull-to-refresh animation,
                        // whether it succeeded or not.
                        mUpdateBar.finishRefresh();
                    }
                }else{
                    // Clearing the pending id re-enables load-more for the next bottom-reached
                    // callback.
                    pendingRequestId = 0;
                }
                if (BaseActivity.isMessageOK(msg)) {
                    LibraryCommentListRes res = (LibraryCommentListRes) msg.obj;
                    // nextStartId must be updated before refreshComments runs, because that method
                    // reads it to decide between a loading row and an end marker.
                    if (res.getStartId() != null) {
                        nextStartId = res.getStartId();
                    } else {
                        nextStartId = 0;
                    }
                    List<LibraryComment> commentList = res.getCommentList();
                    boolean hasMore = false;
                    // With 20 comments and a cursor of 57, hasMore is true. With 19 comments, or
                    // with a null cursor turned into 0, it is false.
                    if (commentList != null && commentList.size() >= 20 && nextStartId != 0) {
                        hasMore = true;
                    }
                    if(isCurList) {
                        appendComments(commentList, hasMore);
                    }else {
                        refreshComments(commentList);
                    }
                } else {
                    // On a failed page request, the loading row becomes an end marker. On a failed
                    // refresh, the error form of the empty view appears only when no rows are
                    // shown yet; otherwise the existing rows stay.
                    if(isCurList) {
                        appendComments(null, false);
                    }else {
                        if(mItems == null || mItems.isEmpty()) {
                            setEmptyVisible(true, true, null);
                        }
                    }
                }
            }
        });

        // Result of deleting one's own reply from showReplyOperations. The bundle names the
        // comment, and the response carries that comment's current replies, which replace the
        // replies shown on its row.
        registerMessageReceiver("/library/reply/delete", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                hideBTWaittingDialog();
                if (BaseActivity.isMessageOK(msg)) {
                    Bundle bundle = msg.getData();
                    long commentId = 0;
                    if (bundle != null) {
                        commentId = bundle.getLong("community_comment_id", 0);
                    }
                    int allCount = 0;
                    List<LibraryReply> replyList = null;

                    // A null response or null fields leave replyList null and allCount 0, and
                    // those values are still passed to updateReplies.
                    LibraryReplyListRes res = (LibraryReplyListRes) msg.obj;
                    if (res != null) {
                        if (res.getAllCount() != null) {
                            allCount = res.getAllCount();
                        }
                        if (res.getReplyList() != null) {
                            replyList = res.getReplyList();
                        }
                    }
                    updateReplies(commentId, replyList, allCount);
                    if (!isPaused) {
                        ConfigCommonUtils.showTipInfo(TreasuryOperCommentListActivity.this, R.string.str_community_delete_success);
                    }
                } else {
                    if (!isPaused) {
                        if (DWNetWorkUtils.isNetworkError(msg.arg1)) {
                            ConfigCommonUtils.showError(TreasuryOperCommentListActivity.this, msg.arg1);
                        } else {
                            ConfigCommonUtils.showError(TreasuryOperCommentListActivity.this, BaseActivity.getErrorInfo(msg));
                        }
                    }
                }
            }
        });

        // Result of deleting one's own comment. The row is removed and the tip shown only when the
        // bundle is present, and this tip is not gated on isPaused.
        registerMessageReceiver("/library/comment/delete", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                hideBTWaittingDialog();
                if (BaseActivity.isMessageOK(msg)) {
                    Bundle bundle = msg.getData();
                    long commentId = 0;
                    if (bundle != null) {
                        commentId = bundle.getLong("community_comment_id", 0);
                        removeComment(commentId);
                        ConfigCommonUtils.showTipInfo(TreasuryOperCommentListActivity.this, R.string.str_community_delete_success);
                    }
                } else {
                    if (!isPaused) {
                        if (DWNetWorkUtils.isNetworkError(msg.arg1)) {
                            ConfigCommonUtils.showError(TreasuryOperCommentListActivity.this, msg.arg1);
                        } else {
                            ConfigCommonUtils.showError(TreasuryOperCommentListActivity.this, BaseActivity.getErrorInfo(msg));
                        }
                    }
                }
            }
        });

        // Result of the user report sent by confirmReportComment; it only reports success or the
        // error.
        registerMessageReceiver("/audit/complain/add", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                hideBTWaittingDialog();
                if (BaseActivity.isMessageOK(msg)) {
                    if (!isPaused) {
                        ConfigCommonUtils.showTipInfo(TreasuryOperCommentListActivity.this, R.string.str_community_report_success);
                    }
                } else {
                    if (!isPaused) {
                        if (DWNetWorkUtils.isNetworkError(msg.arg1)) {
                            ConfigCommonUtils.showError(TreasuryOperCommentListActivity.this, msg.arg1);
                        } else {
                            ConfigCommonUtils.showError(TreasuryOperCommentListActivity.this, BaseActivity.getErrorInfo(msg));
                        }
                    }
                }
            }
        });

        // A reply was added. Messages flagged as coming from the comment detail screen are ignored
        // here. A missing bundle is ignored too, because the flag then keeps its starting value of
        // true. The editors opened from this screen pass false for that extra.
        registerMessageReceiver("/library/reply/add", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle args = msg.getData();
                boolean isFromTreasuryCommentDetail = true;
                if (args != null) {
                    isFromTreasuryCommentDetail = args.getBoolean("from_treasury_comment_detail", false);
                }
                if (isFromTreasuryCommentDetail) {
                    return;
                }
                if (BaseActivity.isMessageOK(msg)) {
                    final LibraryReplyListRes replyListRes = (LibraryReplyListRes) msg.obj;
                    if (replyListRes != null) {
                        if (handler != null) {
                            // The replies are applied 450 ms later through the handler. Without a
                            // handler, they are applied at once.
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    handleNewReplies(replyListRes.getReplyList());
                                }
                            }, 450);
                        } else {
                            handleNewReplies(replyListRes.getReplyList());
                        }
                    }
                }
            }
        });

        // Result of a blacklist request from either operations dialog; it only reports success or
        // the error.
        registerMessageReceiver("/lib/opt/black/user/add", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                hideBTWaittingDialog();
                if (BaseActivity.isMessageOK(msg)) {
                    if (!isPaused) {
                        ConfigCommonUtils.showTipInfo(TreasuryOperCommentListActivity.this, R.string.str_oper_succeed);
                    }
                } else {
                    if (!isPaused) {
                        if (DWNetWorkUtils.isNetworkError(msg.arg1)) {
                            ConfigCommonUtils.showError(TreasuryOperCommentListActivity.this, msg.arg1);
                        } else {
                            ConfigCommonUtils.showError(TreasuryOperCommentListActivity.this, BaseActivity.getErrorInfo(msg));
                        }
                    }
                }
            }
        });
        // Result of the reject option, which sends a complaint-ignore request for the comment.
        registerMessageReceiver("/lib/opt/library/comment/complain/ignore", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                hideBTWaittingDialog();
                if (BaseActivity.isMessageOK(msg)) {
                    if (!isPaused) {
                        ConfigCommonUtils.showTipInfo(TreasuryOperCommentListActivity.this, R.string.str_community_unreport_success);
                    }
                } else {
                    if (!isPaused) {
                        if (DWNetWorkUtils.isNetworkError(msg.arg1)) {
                            ConfigCommonUtils.showError(TreasuryOperCommentListActivity.this, msg.arg1);
                        } else {
                            ConfigCommonUtils.showError(TreasuryOperCommentListActivity.this, BaseActivity.getErrorInfo(msg));
                        }
                    }
                }
            }
        });
        // Result of an operator delete from confirmOptDelete, with or without blacklisting. It
        // removes the row the same way as a user delete.
        registerMessageReceiver("/lib/opt/library/comment/delete", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                hideBTWaittingDialog();
                if (BaseActivity.isMessageOK(msg)) {
                    Bundle bundle = msg.getData();
                    long commentId = 0;
                    if (bundle != null) {
                        commentId = bundle.getLong("community_comment_id", 0);
                        removeComment(commentId);
                        ConfigCommonUtils.showTipInfo(TreasuryOperCommentListActivity.this, R.string.str_community_delete_success);
                    }
                } else {
                    if (!isPaused) {
                        if (DWNetWorkUtils.isNetworkError(msg.arg1)) {
                            ConfigCommonUtils.showError(TreasuryOperCommentListActivity.this, msg.arg1);
                        } else {
                            ConfigCommonUtils.showError(TreasuryOperCommentListActivity.this, BaseActivity.getErrorInfo(msg));
                        }
                    }
                }
            }
        });
        // Result of pushing a comment into or pulling it out of the hot list. Only success shows a
        // tip; a failure just hides the waiting dialog.
        registerMessageReceiver("/lib/opt/library/comment/set/hot", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                hideBTWaittingDialog();
                if (BaseActivity.isMessageOK(msg)) {
                    ConfigCommonUtils.showTipInfo(TreasuryOperCommentListActivity.this, R.string.str_oper_succeed);
                }
            }
        });
        // Result of an operator reply delete from showReplyOperations. The handling is the same as
        // for a user reply delete: the row's replies are replaced with the returned list.
        registerMessageReceiver("/lib/opt/library/reply/delete", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                hideBTWaittingDialog();
                if (BaseActivity.isMessageOK(msg)) {
                    Bundle bundle = msg.getData();
                    long commentId = 0;
                    if (bundle != null) {
                        commentId = bundle.getLong("community_comment_id", 0);
                    }
                    int allCount = 0;
                    List<LibraryReply> replyList = null;

                    LibraryReplyListRes res = (LibraryReplyListRes) msg.obj;
                    if (res != null) {
                        if (res.getAllCount() != null) {
                            allCount = res.getAllCount();
                        }
                        if (res.getReplyList() != null) {
                            replyList = res.getReplyList();
                        }
                    }

                    updateReplies(commentId, replyList, allCount);
                    if (!isPaused) {
                        ConfigCommonUtils.showTipInfo(TreasuryOperCommentListActivity.this, R.string.str_community_delete_success);
                    }
                } else {
                    if (!isPaused) {
                        if (DWNetWorkUtils.isNetworkError(msg.arg1)) {
                            ConfigCommonUtils.showError(TreasuryOperCommentListActivity.this, msg.arg1);
                        } else {
                            ConfigCommonUtils.showError(TreasuryOperCommentListActivity.this, BaseActivity.getErrorInfo(msg));
                        }
                    }
                }
            }
        });
        // Shows the delete-success tip when not paused, and the usual network or server error
        // otherwise.
        registerMessageReceiver("/lib/opt/library/comment/delete", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                hideBTWaittingDialog();
                if (BaseActivity.isMessageOK(msg)) {
                    if (!isPaused) {
                        ConfigCommonUtils.showTipInfo(TreasuryOperCommentListActivity.this, R.string.str_community_delete_success);
                    }
                } else {
                    if (!isPaused) {
                        if (DWNetWorkUtils.isNetworkError(msg.arg1)) {
                            ConfigCommonUtils.showError(TreasuryOperCommentListActivity.this, msg.arg1);
                        } else {
                            ConfigCommonUtils.showError(TreasuryOperCommentListActivity.this, BaseActivity.getErrorInfo(msg));
                        }
                    }
                }
            }
        });
    }

    /**
     * Replaces the replies on every comment row with this id; the loop does not stop at the first
     * match. It then redraws the whole adapter.
     */
    private void updateReplies(long commentId, List<LibraryReply> replyList, int total) {
        if (mItems != null) {
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem item = mItems.get(i);
                if (item != null && item.itemType == 1) {
                    TreasuryCommentItem comment = (TreasuryCommentItem) item;
                    if (comment.commentId == commentId) {
                        comment.update(replyList);
                    }
                }
            }
        }
        if (commentAdapter != null) {
            commentAdapter.notifyDataSetChanged();
        }
    }

    private void openCommentDetail(long commentId) {
        Intent intent = TreasuryCommentDetailActivity.newIntent(this, commentId, treasuryContentType, treasuryItemId);
        startActivity(intent);
    }

    /**
     * The target comment is taken from the first reply; an empty list leaves the id at 0. With 3
     * replies while resumed, the detail screen for that comment opens and the row is still
     * updated. With 1 or 2 replies, only the row changes.
     */
    private void handleNewReplies(List<LibraryReply> replyList) {
        if (replyList == null) return;
        long commentId = 0;
        LibraryReply firstReply = replyList.isEmpty() ? null : replyList.get(0);
        if (firstReply != null && firstReply.getCommentId() != null) {
            commentId = firstReply.getCommentId();
        }
        if (replyList.size() > 2 && !isPaused) {
            openCommentDetail(commentId);
        }
        if (mItems != null) {
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem item = mItems.get(i);
                if (item != null && item.itemType == 1) {
                    TreasuryCommentItem comment = (TreasuryCommentItem) item;
                    if (comment.commentId == commentId) {
                        comment.update(replyList);
                    }
                }
            }
        }
        if (commentAdapter != null) {
            commentAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Builds the reply hint from the author's screen name. When the item has no user data, the
     * hint is null and the uid is 0. Content type 1008 is sent to the editor as 0.
     */
    private void openReplyEditor(TreasuryCommentItem comment) {
        if (comment == null) return;
        String tip = null;
        long uid = 0;
        if (comment.libUserItem != null) {
            uid = comment.libUserItem.uid;
            tip = getResources().getString(R.string.str_reply_format, comment.libUserItem.screenName);
        }
        Intent intent = new Intent(this, TreasuryAddCommentActivity.class);
        intent.putExtra("community_reply_tip", tip);
        intent.putExtra("uid", uid);
        if (treasuryContentType == 1008) {
            intent.putExtra("treasury_content_type", 0);
        } else {
            intent.putExtra("treasury_content_type", treasuryContentType);
        }
        intent.putExtra("from_treasury_comment_detail", false);
        intent.putExtra("community_comment_id", comment.commentId);
        intent.putExtra("community_from_comment", false);
        intent.putExtra("treasury_item_id", treasuryItemId);
        startActivity(intent);
    }

    /**
     * The flag is true for the blacklist-and-delete option and false for plain operator deletion,
     * as chosen in showCommentOperations. The request is sent only after the user confirms.
     */
    private void confirmOptDelete(long commentId, boolean isHot) {
        DWDialog.showCommonDialog(this, R.string.str_prompt,
                R.string.str_parent_sure_to_delete_this_comment, R.layout.bt_custom_hdialog, true,
                R.string.str_confirm, R.string.str_cancel,
                new DWDialog.OnDlgClickListener() {
                    @Override
                    public void onPositiveClick() {
                        showBTWaittingDialog();
                        TreasuryMgr.getInstance().requestOptCommentDelete(commentId, isHot);
                    }

                    @Override
                    public void onNegativeClick() {

                    }
                });
    }

    /**
     * Deletes the current user's own comment after confirmation; the author check happens in
     * showCommentOperations before this dialog opens.
     */
    private void confirmDeleteComment(long commentId){
        DWDialog.showCommonDialog(this, R.string.str_prompt,
                R.string.str_parent_sure_to_delete_this_comment, R.layout.bt_custom_hdialog, true,
                R.string.str_confirm, R.string.str_cancel,
                new DWDialog.OnDlgClickListener() {
                    @Override
                    public void onPositiveClick() {
                        showBTWaittingDialog();
                        TreasuryMgr.getInstance().requestDeleteComment(commentId);
                    }

                    @Override
                    public void onNegativeClick() {

                    }
                });
    }

    /**
     * After confirmation, reports the comment author by uid, passing the fixed code 3 with the
     * request.
     */
    private void confirmReportComment(long uid){
        DWDialog.showCommonDialog(this, R.string.str_prompt,
                R.string.str_parent_sure_to_report_this_comment, R.layout.bt_custom_hdialog, true,
                R.string.str_confirm, R.string.str_cancel,
                new DWDialog.OnDlgClickListener() {
                    @Override
                    public void onPositiveClick() {
                        showBTWaittingDialog();
                        TreasuryMgr.getInstance().requestComplainUser(uid, 3);
                    }

                    @Override
                    public void onNegativeClick() {

                    }
                });
    }
    /**
     * The type list and the labels from the string array are paired by position, so the two must
     * stay in the same order. 50 is a raw type used for the report option. Deleting as a plain
     * user is allowed only when the current user wrote the comment; otherwise a tip is shown.
     */
    private void showCommentOperations(final TreasuryCommentItem comment) {
        if (comment == null) return;

        String[] opers = getResources().getStringArray(R.array.treasury_oper_comment_opr_list);
        DWDialog.showListDialogV2(this,
                new ListDialogConfig.Builder()
                        .withTitle(getString(R.string.str_operation))
                        .withCanCancel(true)
                        .withTypes(IListDialogConst.S_TYPE_REJECT, IListDialogConst.S_TYPE_DELETE_COMMENT, IListDialogConst.S_TYPE_DELETE_FOR_OPERATION, IListDialogConst.S_TYPE_ADD_INTO_BLACKLIST, IListDialogConst.S_TYPE_ADD_INTO_BLACKLIST_AND_DELETE, IListDialogConst.S_TYPE_REPLY_COMMENT, 50, IListDialogConst.S_TYPE_PUSH_TO_HOT, IListDialogConst.S_TYPE_PULL_FORM_HOT, IListDialogConst.S_TYPE_CANCEL)
                        .withValues(opers)
                        .build(),
                new DWDialog.OnDlgListItemClickListenerV2() {
                    @Override
                    public void onListItemClickWithType(int type) {
                        switch (type) {
                            case IListDialogConst.S_TYPE_DELETE_COMMENT:
                                if (UserDataMgr.getInstance().getUID() != comment.uid) {
                                    ConfigCommonUtils.showTipInfo(TreasuryOperCommentListActivity.this,
                                            R.string.str_parent_opt_not_mine_tip);
                                } else {
                                    confirmDeleteComment(comment.commentId);
                                }
                                break;
                            case IListDialogConst.S_TYPE_DELETE_FOR_OPERATION:
                                confirmOptDelete(comment.commentId, false);
                                break;
                            case IListDialogConst.S_TYPE_REJECT:
                                showBTWaittingDialog();
                                // Reject sends the complaint-ignore request directly, with no
                                // confirmation dialog.
                                TreasuryMgr.getInstance().requestOptCommentComplainIngore(comment.commentId);
                                break;
                            case IListDialogConst.S_TYPE_REPLY_COMMENT:
                                openReplyEditor(comment);
                                break;
                            case IListDialogConst.S_TYPE_ADD_INTO_BLACKLIST_AND_DELETE:
                                confirmOptDelete(comment.commentId, true);
                                break;
                            case IListDialogConst.S_TYPE_ADD_INTO_BLACKLIST:
                                showBTWaittingDialog();
                                TreasuryMgr.getInstance().requestBlackUser(comment.uid);
                                break;
                            case 50:
                                confirmReportComment(comment.uid);
                                break;
                            case IListDialogConst.S_TYPE_PUSH_TO_HOT:
                                showBTWaittingDialog();
                                // Hot-list changes use the treasury content type and item id, so
                                // the request identifies the comment within that item.
                                TreasuryMgr.getInstance().requestOptCommentLike(treasuryContentType, treasuryItemId, comment.commentId, true);
                                break;
                            case IListDialogConst.S_TYPE_PULL_FORM_HOT:
                                showBTWaittingDialog();
                                TreasuryMgr.getInstance().requestOptCommentLike(treasuryContentType, treasuryItemId, comment.commentId, false);
                                break;
                            default:
                                break;
                        }
                    }
                });
    }

    /**
     * The copied tip is shown only when the clipboard write reports success.
     */
    private void copyText(String text) {
        if (!ClipboardUtils.setText(this, text)) {
            return;
        }
        ConfigCommonUtils.showTipInfo(this, R.string.str_article_copy);
    }

    @Override
    public void onDoRefresh(RefreshableView refreshableView) {
        super.onDoRefresh(refreshableView);
        // The refresh request id is not stored, so its result goes through refreshComments and
        // ends the refresh animation.
        TreasuryMgr.getInstance().requestOperCommentList(treasuryContentType, treasuryItemId, listType, 0L, true);
    }

    /**
     * Sends the like or unlike 200 ms later on the handler. If the handler is null, nothing is
     * sent.
     */
    private void requestLikeDelayed(long id, boolean isLike) {
        if (handler != null) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    TreasuryMgr.getInstance().requestCommentLike(treasuryContentType, treasuryItemId, id, isLike);
                }
            }, 200);
        }
    }

    @Override
    public void onCommentLiked(long commentId, boolean isLike, String logTrack) {
        String val = isLike ? "1" : "0";
        AliAnalytics.logParentingV3(getPageNameWithId(), "Like",
                logTrack, AliAnalytics.getLogExtInfo(null, val, null, null, null, null, null, null));
        requestLikeDelayed(commentId, isLike);
    }

    @Override
    public void onReply(long uid, long replyId, String replyName, long commentId) {
        // Tapping one's own reply does nothing. Otherwise the editor gets the reply id and the
        // author's uid, so the new text answers that reply within the comment.
        if (uid == UserDataMgr.getInstance().getUID()) {
            return;
        }
        Intent intent = new Intent(this, TreasuryAddCommentActivity.class);
        if (treasuryContentType == 1008) {
            intent.putExtra("treasury_content_type", 0);
        } else {
            intent.putExtra("treasury_content_type", treasuryContentType);
        }
        intent.putExtra("community_reply_tip", replyName);
        intent.putExtra("from_treasury_comment_detail", false);
        intent.putExtra("community_comment_id", commentId);
        intent.putExtra("community_from_comment", false);
        intent.putExtra("treasury_item_id", treasuryItemId);
        intent.putExtra("community_reply_id", replyId);
        intent.putExtra("uid", uid);
        startActivity(intent);
    }

    /**
     * Long-press menu for a reply. Copy, own-delete and blacklist look up the comment row and then
     * the reply row, and do nothing if either is missing. The two operator delete options send
     * their requests directly, with neither lookup nor confirmation.
     */
    private void showReplyOperations(final long commentId, final long replyId) {
        String[] opers = getResources().getStringArray(R.array.community_oper_long_reply_list);
        DWDialog.showListDialogV2(this,
                new ListDialogConfig.Builder()
                        .withTitle(getString(R.string.str_operation))
                        .withCanCancel(true)
                        .withTypes(IListDialogConst.S_TYPE_COPY_COMMENT, IListDialogConst.S_TYPE_DELETE_COMMENT, IListDialogConst.S_TYPE_DELETE_FOR_OPERATION, IListDialogConst.S_TYPE_ADD_INTO_BLACKLIST, IListDialogConst.S_TYPE_ADD_INTO_BLACKLIST_AND_DELETE, IListDialogConst.S_TYPE_CANCEL)
                        .withValues(opers)
                        .build(),
                new DWDialog.OnDlgListItemClickListenerV2() {
                    @Override
                    public void onListItemClickWithType(int resId) {
                        switch (resId) {
                            case IListDialogConst.S_TYPE_COPY_COMMENT: {
                                TreasuryCommentItem comment = findCommentItem(commentId);
                                if (comment != null) {
                                    TreasuryReplyItem reply = findReplyItem(comment, replyId);
                                    if (reply != null) {
                                        copyText(reply.data);
                                    }
                                }
                            }
                            break;
                            case IListDialogConst.S_TYPE_DELETE_COMMENT: {
                                TreasuryCommentItem item = findCommentItem(commentId);
                                if (item != null) {
                                    TreasuryReplyItem replyItem = findReplyItem(item, replyId);
                                    if (replyItem != null) {
                                        // A plain delete is allowed only for the current user's
                                        // own reply; any other reply gets the not-mine tip.
                                        if (UserDataMgr.getInstance().getUID() != replyItem.uid) {
                                            ConfigCommonUtils.showTipInfo(TreasuryOperCommentListActivity.this,
                                                    R.string.str_parent_opt_not_mine_tip);
                                        } else {
                                            showBTWaittingDialog();
                                            TreasuryMgr.getInstance().requestDeleteReply(commentId, replyId);
                                        }
                                    }
                                }
                            }
                            break;
                            case IListDialogConst.S_TYPE_ADD_INTO_BLACKLIST: {
                                TreasuryCommentItem item1 = findCommentItem(commentId);
                                if (item1 != null) {
                                    TreasuryReplyItem replyItem = findReplyItem(item1, replyId);
                                    if (replyItem != null) {
                                        showBTWaittingDialog();
                                        TreasuryMgr.getInstance().requestBlackUser(replyItem.uid);
                                    }
                                }
                            }
                            break;
                            case IListDialogConst.S_TYPE_ADD_INTO_BLACKLIST_AND_DELETE:
                                showBTWaittingDialog();
                                TreasuryMgr.getInstance().requestOptReplyDelete(commentId, replyId, true);
                                break;
                            case IListDialogConst.S_TYPE_DELETE_FOR_OPERATION:
                                showBTWaittingDialog();
                                TreasuryMgr.getInstance().requestOptReplyDelete(commentId, replyId, false);
                                break;
                            default:
                                break;
                        }
                    }
                });
    }

    /**
     * Linear scan of the comment's reply items that returns the first reply with a matching id; a
     * null comment or null reply list gives null.
     */
    private TreasuryReplyItem findReplyItem(TreasuryCommentItem commentItem, long replyId) {
        if (commentItem != null && commentItem.replyItemList != null) {
            for (TreasuryReplyItem replyItem : commentItem.replyItemList) {
                if (replyItem != null && replyItem.replyId == replyId) {
                    return replyItem;
                }
            }
        }
        return null;
    }

    /**
     * Returns the first comment row with this id, skipping loading and end rows; it returns null
     * when mItems is null or nothing matches.
     */
    private TreasuryCommentItem findCommentItem(long commentId) {
        if (mItems != null) {
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem item = mItems.get(i);
                if (item != null && item.itemType == 1) {
                    TreasuryCommentItem commentItem = (TreasuryCommentItem) item;
                    if (commentId == commentItem.commentId) {
                        return commentItem;
                    }
                }
            }
        }
        return null;
    }

    @Override
    public void onCommentThumbClick(FileItem fileItem, String logTrack) {
        if (fileItem == null) return;
        AliAnalytics.logParentingV3(getPageNameWithId(), "View_Image", logTrack);
        openLargeView(LargeViewParam.makeParams(fileItem), 0);
    }

    private void openLargeView(LargeViewParams params, int position) {
        // If the route cannot be built or started, the exception is printed and no screen opens.
        try {
            Intent intent = QbbRouter.with(this).build("qbb6url://app/largeView/base").forIntent();
            intent.putExtra("can_save", true);
            intent.putExtra("extra_large_view_params", params);
            intent.putExtra("position", position);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAvatar(long uid) {
        // Opens the author's home page with type -1 and category 0. Any routing exception is
        // swallowed, so a failed route does nothing.
        try {
            RouteUrl build = new RouteUrl.Builder("qbb6url://community/user/home")
                    .withLong("uid", uid)
                    .withInt("type", -1)
                    .withLong("community_category_id", 0L)
                    .withBoolean("extra_show_remind_dialog", false)
                    .build();
            QbbRouter.with(this).build(build).go();
        } catch (Exception e) {
        }
    }

    @Override
    public void onReplyMoreClick(long commentId) {
        // The "more replies" link opens the same detail screen that handleNewReplies opens for
        // three or more replies.
        openCommentDetail(commentId);
    }

    @Override
    public void onLongReplyClick(long commentId, long replyId) {
        // A long press on a reply opens the reply operations menu for that comment and reply.
        showReplyOperations(commentId, replyId);
    }

    @Override
    public String getPageName() {
        // Fixed page name for this screen.
        return "Lib_Oper_Comment_List";
    }

}
