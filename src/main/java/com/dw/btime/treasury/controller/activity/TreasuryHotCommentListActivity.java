/*
 * Shows a paged list of hot comments for one treasury item and lets the user like, reply to, copy,
 * report and delete comments and replies. onCreate and pull-to-refresh request the first page
 * without keeping the returned request id, while loadMore stores the id it gets back. The
 * "/library/hot/comment/list/get" receiver compares ids to decide whether a response replaces the
 * list through setComments or extends it through appendComments. mItems holds the adapter's rows
 * (itemType 1 for a comment, 0 for a trailing load-more row), and comments keeps the raw
 * LibraryComment objects beside it. User actions go out as TreasuryMgr requests, and the other
 * registered receivers patch mItems and redraw the adapter when each result arrives.
 */
package com.dw.btime.treasury.controller.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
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
import com.dw.btime.config.utils.ConfigUtils;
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

/**
 * Receives like, reply, avatar, thumbnail and reply-menu callbacks from comment item views.
 * mItems, mEmpty, mProgress and mUpdateBar are inherited fields that the methods below fill and
 * read.
 */
public class TreasuryHotCommentListActivity extends BTListBaseActivity
        implements TreasuryCommentItemView.OnCommentOperListener {
    /**
     * Id of the pending load-more request, or 0 when none is pending. loadMore only sends while it
     * is 0, and the list receiver clears it when the matching response arrives, so at most one
     * load-more is in flight at a time.
     */
    private int requestId;
    private RecyclerListView listView;
    private CommentListAdapter adapter;
    /**
     * Raw comments received so far, kept beside mItems. It is replaced on a first-page response,
     * extended on load-more and trimmed in removeCommentFromList.
     */
    private List<LibraryComment> comments;
    /**
     * Comment the user tried to reply to before having a user name; onActivityResult resumes the
     * reply for it once the name is fixed.
     */
    private TreasuryCommentItem pendingItem;
    /**
     * True while the activity is paused, so the receivers skip tips and error dialogs and
     * updateReplyList does not open the detail page.
     */
    private boolean paused;
    private int itemId;
    private int contentType;
    /**
     * Paging cursor from the last list response, passed to loadMore. A value of 0 means the server
     * gave no cursor, which also rules out a next page.
     */
    private long startId;
    /**
     * Passed on to the comment detail page. When true, it makes reply reports use complain type 6.
     */
    private boolean fromNews;
    /**
     * Posts like requests and reply-list updates 200 ms later on the looper of the thread that
     * created the activity.
     */
    private Handler handler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        paused = false;
        mDestroy = false;
        // Both int extras default to -1 when missing. A contentType of 1008 is sent on as 0 when
        // the add-comment page is opened.
        contentType = getIntent().getIntExtra("treasury_content_type", -1);
        itemId = getIntent().getIntExtra("treasury_item_id", -1);
        fromNews = getIntent().getBooleanExtra("from_news", false);
        setContentView(R.layout.activity_treasury_hot_comment_list);
        initViews();
        // The returned id is not stored, so the response reaches the list receiver with requestId
        // still 0 and is handled as a full replace, not an append.
        TreasuryMgr.getInstance().requestHotCommentList(contentType, itemId, 0, true);
    }

    @Override
    public void onResume() {
        super.onResume();
        paused = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        paused = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only a load-more request is tracked, so this cancels at most that one request;
        // first-page requests are not cancelled here.
        if (requestId != 0) {
            TreasuryMgr.getInstance().cancelRequest(requestId);
        }

        // Empties and drops the raw comment list when the screen is destroyed.
        if (comments != null) {
            comments.clear();
            comments = null;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed result is ignored, including one from the name-fix flow.
        if (resultCode != RESULT_OK) {
            return;
        }

        switch (requestCode) {
            case ConfigCommonUtils.REQUEST_CODE_TO_NAME_FIXED: {
                int requestType = -1;
                if (data != null) {
                    requestType = data.getIntExtra("from_community_fix_action", -1);
                }
                // Action 2 is the same code that showCommentOperations passes to
                // showFixNameErrorDlg when it stores pendingItem, so a successful name fix
                // continues the reply that was blocked.
                if (requestType == 2) {
                    startReply(pendingItem);
                }
            }
            break;
            default:
                break;
        }
    }

    private void initViews() {
        TitleBarV1 titleBar = findViewById(R.id.title_bar);
        titleBar.setTitleText(R.string.str_hot_comment);
        titleBar.setOnDoubleClickTitleListener(new TitleBarV1.OnDoubleClickTitleListener() {
            @Override
            public void onDoubleClickTitle(View v) {
                // Double-tapping the title scrolls the list back to the top.
                IdeaViewUtils.moveRecyclerListViewToTop(listView);
            }
        });
        titleBar.setOnLeftItemClickListener(new TitleBarV1.OnLeftItemClickListener() {
            @Override
            public void onLeftItemClick(View v) {
                back();
            }
        });
        mUpdateBar = findViewById(R.id.update_bar);
        mUpdateBar.setRefreshListener(this);
        mEmpty = findViewById(R.id.empty);
        mProgress = findViewById(R.id.progress);
        listView = findViewById(R.id.list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        listView.setLayoutManager(layoutManager);
        listView.setLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onBTMore() {
                // Uses the cursor from the latest response; loadMore drops the call if a request
                // is already pending.
                loadMore(startId);
            }

            @Override
            public void onUpMore() {

            }
        });
        listView.setItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseRecyclerHolder holder, int position) {
                // Guards against stale positions, such as a click that arrives after mItems was
                // replaced by a shorter list.
                if (mItems == null || position < 0 || position >= mItems.size()) {
                    return;
                }
                BaseItem item = mItems.get(position);
                // Only comment rows open the menu; the load-more row of type 0 is ignored.
                if (item instanceof TreasuryCommentItem) {
                    TreasuryCommentItem commentItem = (TreasuryCommentItem) item;
                    showCommentOperations(commentItem);
                }
            }
        });
    }

    /**
     * Concatenates the non-empty strings with no separator, so ["ab", "", "cd"] gives "abcd". It
     * returns null for a null list and "" for an empty one, and callers treat both as no content.
     */
    private String joinContents(List<String> contents) {
        if (contents == null) {
            return null;
        }

        StringBuilder sb = new StringBuilder();
        for (String content : contents) {
            if (TextUtils.isEmpty(content))
                continue;
            sb.append(content);
        }

        return sb.toString();
    }

    /**
     * Opens the add-comment page as a reply to a whole comment. The hint is built from the
     * author's screen name through str_reply_format, and uid is the author's id; both stay null
     * and 0 when the item has no user info.
     */
    private void startReply(TreasuryCommentItem item) {
        if (item == null) {
            return;
        }

        String comment = null;
        long uid = 0;

        if (item.libUserItem != null) {
            uid = item.libUserItem.uid;
            comment = getResources().getString(R.string.str_reply_format, item.libUserItem.screenName);
        }

        Intent intent = new Intent(this, TreasuryAddCommentActivity.class);
        intent.putExtra("community_reply_tip", comment);
        intent.putExtra("uid", uid);

        // Content type 1008 is sent to the add-comment page as 0, and every other type passes
        // through unchanged; onReply uses the same mapping.
        if (contentType == 1008) {
            intent.putExtra("treasury_content_type", 0);
        } else {
            intent.putExtra("treasury_content_type", contentType);
        }
        intent.putExtra("from_treasury_comment_detail", false);
        intent.putExtra("community_comment_id", item.commentId);
        intent.putExtra("community_from_comment", false);
        intent.putExtra("treasury_item_id", itemId);

        startActivity(intent);
    }

    /**
     * Asks for confirmation before deleting. On confirm, a waiting dialog stays up until the
     * "/library/comment/delete" receiver hides it.
     */
    private void showDeleteDialog(final long commentId) {
        DWDialog.showCommonDialog(this, R.string.str_prompt,
                R.string.str_parent_sure_to_delete_this_comment,
                R.layout.bt_custom_hdialog, true,
                R.string.str_confirm, R.string.str_cancel,
                new DWDialog.OnDlgClickListener() {
                    @Override
                    public void onPositiveClick() {
                        showBTWaittingDialog();
                        // The delete receiver reads the comment id back from the response bundle
                        // instead of using this captured value.
                        TreasuryMgr.getInstance().requestDeleteComment(commentId);
                    }

                    @Override
                    public void onNegativeClick() {

                    }
                });
    }

    /**
     * Reports the comment's author with complain type 3 after confirmation; reply reports go
     * through showReportReplyDialog, whose type depends on where the content came from.
     */
    private void showReportDialog(final long uid) {
        DWDialog.showCommonDialog(this, R.string.str_prompt,
                R.string.str_parent_sure_to_report_this_comment,
                R.layout.bt_custom_hdialog, true,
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
     * Shows the copied tip only when ClipboardUtils reports success; content may be null or empty
     * when it comes from joinContents.
     */
    private void copyText(String content) {
        if (ClipboardUtils.setText(this, content)) {
            ConfigCommonUtils.showTipInfo(this, R.string.str_article_copy);
        }
    }

    /**
     * Builds the menu shown on a comment row click from two facts: whether the current user wrote
     * the comment, and whether its text is non-empty. For example, someone else's comment with
     * text gives reply, copy, report, cancel, while your own comment with no text gives delete,
     * cancel. Each string array must list its labels in the same order as the types array next to
     * it, because the dialog pairs labels and types by index.
     */
    private void showCommentOperations(final TreasuryCommentItem item) {
        if (item == null)
            return;
        long uid = UserDataMgr.getInstance().getUID();
        final boolean own = uid == item.uid;
        // A null contents list, or one whose strings are all empty, counts as no content, so copy
        // is not offered.
        boolean hasContent = !TextUtils.isEmpty(joinContents(item.contents));
        String[] operations;
        int[] types;
        // 20: copy, 21: reply, 22: report, 23: delete, 1: cancel
        if (hasContent) {
            if (own) {
                operations = getResources().getStringArray(R.array.parent_detail_own_oper_list1);
                types = new int[]{IListDialogConst.S_TYPE_COPY_COMMENT, IListDialogConst.S_TYPE_DELETE_COMMENT, IListDialogConst.S_TYPE_CANCEL};
            } else {
                operations = getResources().getStringArray(R.array.parent_detail_other_oper_list);
                types = new int[]{IListDialogConst.S_TYPE_REPLY_COMMENT, IListDialogConst.S_TYPE_COPY_COMMENT, IListDialogConst.S_TYPE_REPORT_COMMENT, IListDialogConst.S_TYPE_CANCEL};
            }
        } else {
            if (own) {
                operations = getResources().getStringArray(R.array.parent_detail_own_oper_list);
                types = new int[]{IListDialogConst.S_TYPE_DELETE_COMMENT, IListDialogConst.S_TYPE_CANCEL};
            } else {
                operations = getResources().getStringArray(R.array.parent_detail_other_oper_list3);
                types = new int[]{IListDialogConst.S_TYPE_REPLY_COMMENT, IListDialogConst.S_TYPE_REPORT_COMMENT, IListDialogConst.S_TYPE_CANCEL};
            }
        }
        ListDialogConfig config = new ListDialogConfig.Builder()
                .withTitle(this.getString(R.string.str_operation))
                .withCanCancel(true)
                .withTypes(types)
                .withValues(operations)
                .build();
        DWDialog.showListDialogV2(this, config,
                new DWDialog.OnDlgListItemClickListenerV2() {
                    @Override
                    public void onListItemClickWithType(int type) {
                        switch (type) {
                            case IListDialogConst.S_TYPE_COPY_COMMENT:
                                copyText(joinContents(item.contents));
                                break;
                            case IListDialogConst.S_TYPE_REPLY_COMMENT:
                                // Replying needs a user name. Without one, the item is parked in
                                // pendingItem and the name-fix dialog is shown, and
                                // onActivityResult finishes the reply.
                                if (ConfigUtils.isEmptyUserName()) {
                                    pendingItem = item;
                                    ConfigCommonUtils.showFixNameErrorDlg(TreasuryHotCommentListActivity.this,
                                            2, 0L);
                                } else {
                                    startReply(item);
                                }
                                break;
                            case IListDialogConst.S_TYPE_REPORT_COMMENT:
                                showReportDialog(item.uid);
                                break;
                            case IListDialogConst.S_TYPE_DELETE_COMMENT:
                                showDeleteDialog(item.commentId);
                                break;
                            default:
                                break;
                        }
                    }
                });
    }

    /**
     * Rebuilds the rows from a first-page response, reusing any old TreasuryCommentItem with a
     * matching commentId by updating it in place. A footer row of type 0 is added only when the
     * page holds at least 20 comments and startId is non-zero; for example, 20 comments with
     * startId 0 get no footer, and the 20th is marked bottom. A null or empty list leaves no rows
     * and shows the empty view without the error state.
     */
    private void setComments(List<LibraryComment> baseItemDataList) {
        List<BaseItem> localItems = new ArrayList<>();
        if (baseItemDataList != null && !baseItemDataList.isEmpty()) {
            int count = baseItemDataList.size();
            boolean hasMore = false;
            // Holds the id of the current comment; it shadows the itemId field, which is not read
            // in this method.
            long itemId = 0;
            if (count >= 20 && startId != 0) {
                hasMore = true;
            }

            for (int i = 0; i < baseItemDataList.size(); i++) {
                LibraryComment comment = baseItemDataList.get(i);
                if (comment == null) {
                    continue;
                }

                if (comment.getId() != null) {
                    itemId = comment.getId();
                }

                TreasuryCommentItem item = null;
                // Searches the old rows for the same comment. A match is updated with the new data
                // and taken out of mItems, which is replaced at the end anyway.
                if (mItems != null) {
                    for (int j = 0; j < mItems.size(); j++) {
                        BaseItem tmpItem = mItems.get(j);
                        if (tmpItem != null && tmpItem.itemType == 1) {
                            TreasuryCommentItem commentItem = (TreasuryCommentItem) tmpItem;
                            if (commentItem.commentId == itemId) {
                                commentItem.update(comment);
                                mItems.remove(j);
                                item = commentItem;
                            }
                        }
                    }
                }
                if (item == null) {
                    item = new TreasuryCommentItem(1, comment);
                }
                // Only the last comment of a page with no further pages is drawn as the bottom
                // row.
                if (i == baseItemDataList.size() - 1 && !hasMore) {
                    item.isBottom = true;
                } else {
                    item.isBottom = false;
                }
                localItems.add(item);
            }
            if (hasMore) {
                BaseItem item = new BaseItem(0);
                localItems.add(item);
            }
        }
        // The new list replaces mItems entirely, so rows from earlier load-more pages are dropped
        // on refresh.
        mItems = localItems;
        if (mItems == null || mItems.isEmpty()) {
            setEmptyVisible(true, false, null);
        } else {
            setEmptyVisible(false, false, null);
        }

        // The adapter is created on the first result and is afterwards just given the new list and
        // redrawn.
        if (adapter == null) {
            adapter = new CommentListAdapter(listView, this, getPageNameWithId());
            adapter.setItems(mItems);
            listView.setAdapter(adapter);
        } else {
            adapter.setItems(mItems);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Adds one load-more page: it removes the last type-0 footer, appends the new comments and
     * adds a new footer if hasMore is true. Called with null and false after a failed load-more,
     * it only removes the footer, so the list stops offering more.
     */
    private void appendComments(List<LibraryComment> baseItemDataList, boolean hasMore) {
        if (mItems == null) {
            mItems = new ArrayList<>();
        } else {
            if (mItems.size() > 0) {
                // drop the trailing "load more" item before appending
                for (int i = mItems.size() - 1; i >= 0; i--) {
                    BaseItem item = mItems.get(i);
                    if (item != null && item.itemType == 0) {
                        mItems.remove(i);
                        break;
                    }
                }
            }
        }

        if (baseItemDataList != null) {
            for (int i = 0; i < baseItemDataList.size(); i++) {
                LibraryComment comment = baseItemDataList.get(i);
                if (comment == null) {
                    continue;
                }
                TreasuryCommentItem item = new TreasuryCommentItem(1, comment);
                // Applies the same bottom rule as setComments to the last comment of this page.
                if (i == baseItemDataList.size() - 1 && !hasMore) {
                    item.isBottom = true;
                } else {
                    item.isBottom = false;
                }
                mItems.add(item);
            }
        }

        // The footer row goes after the new comments and marks that another page exists.
        if (hasMore) {
            BaseItem item = new BaseItem(0);
            mItems.add(item);
        }

        if (adapter == null) {
            adapter = new CommentListAdapter(listView, this, getPageNameWithId());
            adapter.setItems(mItems);
            listView.setAdapter(adapter);
        } else {
            adapter.setItems(mItems);
            adapter.notifyDataSetChanged();
        }
    }

    private void back() {
        finish();
    }

    /**
     * Sends the request only when no load-more is pending; the stored id marks its response for
     * appending.
     */
    private void loadMore(long id) {
        if (requestId == 0) {
            requestId = TreasuryMgr.getInstance().requestHotCommentList(contentType, itemId, id, false);
        }
    }

    @Override
    public void onDoRefresh(RefreshableView view) {
        TreasuryMgr.getInstance().requestHotCommentList(contentType, itemId, 0, true);
    }

    @Override
    public void onRegisterMessageReceiver() {
        // Handles a complaint result by hiding the waiting dialog. Success or error is shown only
        // while the activity is not paused; network errors are shown by code, and other errors by
        // the message from getErrorInfo.
        registerMessageReceiver("/audit/complain/add", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                hideBTWaittingDialog();
                if (isMessageOK(msg)) {
                    if (!paused) {
                        ConfigCommonUtils.showTipInfo(TreasuryHotCommentListActivity.this,
                                R.string.str_community_report_success);
                    }
                } else {
                    if (!paused) {
                        if (DWNetWorkUtils.isNetworkError(msg.arg1)) {
                            ConfigCommonUtils.showError(TreasuryHotCommentListActivity.this, msg.arg1);
                        } else {
                            ConfigCommonUtils.showError(TreasuryHotCommentListActivity.this,
                                    getErrorInfo(msg));
                        }
                    }
                }
            }
        });

        // Handles every hot-comment list response, whether first page or load-more.
        registerMessageReceiver("/library/hot/comment/list/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle arg = msg.getData();
                int requestId = 0;
                if (arg != null) {
                    requestId = arg.getInt("requestId", 0);
                }

                IdeaViewUtils.setViewGone(mProgress);
                boolean exeute = false;
                // A response counts as load-more only when a load-more is pending and the ids
                // match; everything else, including the untracked first-page requests, is a
                // replace. For a replace, the refresh bar is stopped. For a load-more, the pending
                // id is cleared so the next page can be requested.
                if (TreasuryHotCommentListActivity.this.requestId != 0
                        && TreasuryHotCommentListActivity.this.requestId == requestId) {
                    exeute = true;
                }
                if (!exeute) {
                    if (mUpdateBar != null) {
                        mUpdateBar.finishRefresh();
                    }
                } else {
                    TreasuryHotCommentListActivity.this.requestId = 0;
                }

                if (isMessageOK(msg)) {
                    LibraryCommentListRes res = (LibraryCommentListRes) msg.obj;
                    if (res != null) {
                        List<LibraryComment> list = res.getCommentList();
                        // The cursor is updated before setComments or the hasMore test below reads
                        // it; a missing startId becomes 0, which ends paging.
                        if (res.getStartId() != null) {
                            startId = res.getStartId();
                        } else {
                            startId = 0;
                        }
                        if (exeute) {
                            if (comments == null) {
                                comments = new ArrayList<>();
                            }
                            boolean hasMore = false;
                            if (list != null) {
                                comments.addAll(list);
                                // Uses the same rule as setComments: 20 items with a non-zero
                                // startId add a footer, while 19 items or a zero cursor do not.
                                if (list.size() >= 20 && startId != 0) {
                                    hasMore = true;
                                }
                            }
                            appendComments(list, hasMore);
                        } else {
                            // The raw list is kept only when present; setComments still runs with
                            // null and then shows the empty view.
                            if (list != null) {
                                comments = list;
                            }
                            setComments(list);
                        }
                    }
                } else if (exeute) {
                    appendComments(null, false);
                } else {
                    // A failed first page shows the empty view in its error form only when nothing
                    // is on screen; rows already shown stay.
                    if (mItems == null || mItems.isEmpty()) {
                        setEmptyVisible(true, true, null);
                    }
                }
            }
        });

        // Handles this complaint path exactly as the "/audit/complain/add" receiver does.
        registerMessageReceiver("/library/comment/complain", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                hideBTWaittingDialog();
                if (isMessageOK(msg)) {
                    if (!paused) {
                        ConfigCommonUtils.showTipInfo(TreasuryHotCommentListActivity.this,
                                R.string.str_community_report_success);
                    }
                } else {
                    if (!paused) {
                        if (DWNetWorkUtils.isNetworkError(msg.arg1)) {
                            ConfigCommonUtils.showError(TreasuryHotCommentListActivity.this, msg.arg1);
                        } else {
                            ConfigCommonUtils.showError(TreasuryHotCommentListActivity.this,
                                    getErrorInfo(msg));
                        }
                    }
                }
            }
        });

        // Handles a like result. The bundle carries the comment id and the like state that was
        // requested.
        registerMessageReceiver("/library/comment/like", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle data = msg.getData();
                boolean flag = false;
                long targetId = 0;
                if (data != null) {
                    targetId = data.getLong("community_comment_id", 0);
                    flag = data.getBoolean("community_comment_like", false);
                }
                boolean ok = isMessageOK(msg);
                // On failure the requested state is flipped back, so the row returns to what it
                // showed before the tap.
                if (!ok) {
                    flag = !flag;
                    if (!paused) {
                        if (DWNetWorkUtils.isNetworkError(msg.arg1)) {
                            ConfigCommonUtils.showError(TreasuryHotCommentListActivity.this, msg.arg1);
                        } else {
                            ConfigCommonUtils.showError(TreasuryHotCommentListActivity.this,
                                    BaseActivity.getErrorInfo(msg));
                        }
                    }
                }
                // For example, a failed like request (true) calls updateLikeState with false and
                // succ false, so liked becomes false and likeNum is left as it was.
                updateLikeState(targetId, flag, ok);
            }
        });

        // Handles a comment delete result: it hides the waiting dialog and, on success, removes
        // the comment from both lists. The success tip is shown even while paused, unlike the
        // error.
        registerMessageReceiver("/library/comment/delete", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                hideBTWaittingDialog();
                if (isMessageOK(msg)) {
                    Bundle data = msg.getData();
                    // With no bundle, nothing is removed and no tip is shown.
                    if (data != null) {
                        long targetId = data.getLong("community_comment_id", 0);
                        removeComment(targetId);
                        ConfigCommonUtils.showTipInfo(TreasuryHotCommentListActivity.this,
                                R.string.str_community_delete_success);
                    }
                } else {
                    if (!paused) {
                        if (DWNetWorkUtils.isNetworkError(msg.arg1)) {
                            ConfigCommonUtils.showError(TreasuryHotCommentListActivity.this, msg.arg1);
                        } else {
                            ConfigCommonUtils.showError(TreasuryHotCommentListActivity.this,
                                    BaseActivity.getErrorInfo(msg));
                        }
                    }
                }
            }
        });

        registerMessageReceiver("/library/reply/add", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                // With no bundle the flag stays true and the message is ignored. Replies added
                // from the comment detail page are also skipped here.
                boolean fromTreasuryCommentDetail = true;
                Bundle b = msg.getData();
                if (b != null) {
                    fromTreasuryCommentDetail = b.getBoolean("from_treasury_comment_detail", false);
                }
                if (fromTreasuryCommentDetail) {
                    return;
                }
                if (isMessageOK(msg)) {
                    final LibraryReplyListRes listRes = (LibraryReplyListRes) msg.obj;
                    if (listRes != null) {
                        // The returned reply list is applied 200 ms later through handler.
                        if (handler != null) {
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    updateReplyList(listRes.getReplyList());
                                }
                            }, 200);
                        } else {
                            updateReplyList(listRes.getReplyList());
                        }
                    }
                }
            }
        });

        // Handles a reply delete result: the bundle gives the parent comment id, and msg.obj gives
        // the remaining replies, which replace that comment's reply list.
        registerMessageReceiver("/library/reply/delete", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                hideBTWaittingDialog();
                if (isMessageOK(msg)) {
                    Bundle data = msg.getData();
                    long targetId = 0;
                    if (data != null) {
                        targetId = data.getLong("community_comment_id", 0);
                    }

                    int count = 0;
                    List<LibraryReply> list = null;
                    LibraryReplyListRes listRes = (LibraryReplyListRes) msg.obj;
                    if (listRes != null) {
                        if (listRes.getAllCount() != null) {
                            count = listRes.getAllCount();
                        }
                        if (listRes.getReplyList() != null) {
                            list = listRes.getReplyList();
                        }
                    }
                    // A response without a reply list passes null to updateReplies, which hands it
                    // to TreasuryCommentItem.update unchanged.
                    updateReplies(targetId, list, count);
                    if (!paused) {
                        ConfigCommonUtils.showTipInfo(TreasuryHotCommentListActivity.this,
                                R.string.str_community_delete_success);
                    }
                } else {
                    if (!paused) {
                        if (DWNetWorkUtils.isNetworkError(msg.arg1)) {
                            ConfigCommonUtils.showError(TreasuryHotCommentListActivity.this, msg.arg1);
                        } else {
                            ConfigCommonUtils.showError(TreasuryHotCommentListActivity.this,
                                    getErrorInfo(msg));
                        }
                    }
                }
            }
        });
    }

    /**
     * Replaces the reply list of each row whose commentId matches, then redraws the whole list.
     */
    private void updateReplies(long commentId, List<LibraryReply> list, int count) {
        if (mItems != null) {
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem tempItem = mItems.get(i);
                if (tempItem != null && tempItem.itemType == 1) {
                    TreasuryCommentItem treasuryCommentItem = (TreasuryCommentItem) tempItem;
                    if (treasuryCommentItem.commentId == commentId) {
                        treasuryCommentItem.update(list);
                    }
                }
            }
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Removes the first row with this commentId, then marks the new last row as bottom if it is a
     * comment row. It also trims the raw list and switches the empty view on or off to match what
     * remains.
     */
    private void removeComment(long commentId) {
        if (mItems != null) {
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem tempItem = mItems.get(i);
                if (tempItem != null && tempItem.itemType == 1) {
                    TreasuryCommentItem treasuryCommentItem = (TreasuryCommentItem) tempItem;
                    if (treasuryCommentItem.commentId == commentId) {
                        mItems.remove(i);
                        break;
                    }
                }
            }
            if (!mItems.isEmpty()) {
                BaseItem tempItem = mItems.get(mItems.size() - 1);
                if (tempItem != null && tempItem.itemType == 1) {
                    TreasuryCommentItem treasuryCommentItem = (TreasuryCommentItem) tempItem;
                    treasuryCommentItem.isBottom = true;
                }
            }
        }
        removeCommentFromList(commentId);
        if (mItems == null || mItems.isEmpty()) {
            setEmptyVisible(true, false, null);
        } else {
            setEmptyVisible(false, false, null);
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Removes the first raw comment whose id equals commentId; comments with a null id never
     * match.
     */
    private void removeCommentFromList(long commentId) {
        if (comments != null) {
            for (int i = 0; i < comments.size(); i++) {
                LibraryComment comment = comments.get(i);
                if (comment != null && comment.getId() != null
                        && comment.getId() == commentId) {
                    comments.remove(i);
                    break;
                }
            }
        }
    }

    /**
     * Applies the reply list returned after a reply is added. The parent comment id is taken from
     * the first reply, so an empty list gives 0 and matches no row.
     */
    private void updateReplyList(List<LibraryReply> list) {
        if (list == null) {
            return;
        }
        LibraryReply reply = list.isEmpty() ? null : list.get(0);
        long commentId = reply != null && reply.getCommentId() != null
                ? reply.getCommentId() : 0;
        // With more than two replies, the detail page is opened, but only while the activity is
        // not paused; the row is still updated below either way.
        if (list.size() > 2) {
            if (!paused) {
                openCommentDetail(commentId);
            }
        }
        boolean exe = false;
        if (mItems != null) {
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem tempItem = mItems.get(i);
                if (tempItem != null && tempItem.itemType == 1) {
                    TreasuryCommentItem treasuryCommentItem = (TreasuryCommentItem) tempItem;
                    if (treasuryCommentItem.commentId == commentId) {
                        treasuryCommentItem.update(list);
                        exe = true;
                    }
                }
            }
        }
        if (exe && adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Sets the like state on every row with this id and clears zaning. likeNum moves by one only
     * when the server confirmed; for example, a confirmed unlike at 5 gives 4, while a failed one
     * leaves 5.
     */
    private void updateLikeState(long targetId, boolean like, boolean succ) {
        boolean exe = false;
        if (mItems != null) {
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem tempItem = mItems.get(i);
                if (tempItem != null && tempItem.itemType == 1) {
                    TreasuryCommentItem treasuryCommentItem = (TreasuryCommentItem) tempItem;
                    if (treasuryCommentItem.commentId == targetId) {
                        treasuryCommentItem.liked = like;
                        treasuryCommentItem.zaning = false;
                        if (succ) {
                            if (like) {
                                ++treasuryCommentItem.likeNum;
                            } else {
                                --treasuryCommentItem.likeNum;
                            }
                        }
                        exe = true;
                    }
                }
            }
        }
        if (exe && adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Sends the like request 200 ms after the tap through handler.
     */
    private void requestLike(final long commentId, final boolean like) {
        if (handler != null) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    TreasuryMgr.getInstance().requestCommentLike(contentType, itemId, commentId, like);
                }
            }, 200);
        }
    }

    @Override
    public void onCommentLiked(long targetId, boolean liked, String title) {
        String liketype = liked ? "1" : "0";
        AliAnalytics.logParentingV3(getPageNameWithId(), "Like", title,
                AliAnalytics.getLogExtInfo(null, liketype, null, null, null, null, null, null));
        requestLike(targetId, liked);
    }

    @Override
    public void onReply(long uid, long replyId, String title, long commentId) {
        long cur = UserDataMgr.getInstance().getUID();
        boolean own = cur == uid;
        if (own) {
            showReplyOperations(commentId, replyId);
        } else {
            Intent intent = new Intent(this, TreasuryAddCommentActivity.class);
            if (contentType == 1008) {
                intent.putExtra("treasury_content_type", 0);
            } else {
                intent.putExtra("treasury_content_type", contentType);
            }
            intent.putExtra("community_reply_tip", title);
            intent.putExtra("from_treasury_comment_detail", false);
            intent.putExtra("community_comment_id", commentId);
            intent.putExtra("community_from_comment", false);
            intent.putExtra("treasury_item_id", itemId);
            intent.putExtra("community_reply_id", replyId);
            intent.putExtra("uid", uid);
            startActivity(intent);
        }
    }

    /**
     * Does a linear search over the comment's reply items; returns null when the comment, its
     * reply list or the reply is missing.
     */
    private TreasuryReplyItem findReply(TreasuryCommentItem treasuryCommentItem, long replyId) {
        if (treasuryCommentItem != null && treasuryCommentItem.replyItemList != null) {
            for (TreasuryReplyItem reply : treasuryCommentItem.replyItemList) {
                if (reply != null && reply.replyId == replyId) {
                    return reply;
                }
            }
        }
        return null;
    }

    /**
     * Returns the first comment row with this id, or null if none matches; footer rows are skipped
     * by itemType.
     */
    private TreasuryCommentItem findCommentItem(long commentId) {
        if (mItems != null) {
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem tempItem = mItems.get(i);
                if (tempItem != null && tempItem.itemType == 1) {
                    TreasuryCommentItem treasuryCommentItem = (TreasuryCommentItem) tempItem;
                    if (commentId == treasuryCommentItem.commentId) {
                        return treasuryCommentItem;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Builds the reply menu that always offers delete, and adds report when the reply belongs to
     * someone else. It is reached from onReply for your own replies, and from onLongReplyClick
     * when you wrote the parent comment. If the reply is not found, replyUid stays 0 and is
     * compared with the current uid.
     */
    private void showReplyOperations(final long commentId, final long replyId) {
        TreasuryReplyItem replyItem = null;
        TreasuryCommentItem treasuryCommentItem = findCommentItem(commentId);
        long replyUid = 0;
        if (treasuryCommentItem != null) {
            replyItem = findReply(treasuryCommentItem, replyId);
            if (replyItem != null) {
                replyUid = replyItem.uid;
            }
        }
        final TreasuryReplyItem localReplyItem = replyItem;
        final boolean own = replyUid == UserDataMgr.getInstance().getUID();
        String strCopy = this.getResources().getString(R.string.str_parent_copy);
        String strDelete = this.getResources().getString(R.string.str_parent_delete);
        String strCancel = this.getResources().getString(R.string.str_parent_cancel);
        String strReport = this.getResources().getString(R.string.str_parent_report);
        final String[] operations;
        final int[] types;
        // Labels and types are paired by index, so both arrays must keep the same order.
        if (own) {
            operations = new String[]{strCopy, strDelete, strCancel};
            types = new int[] {IListDialogConst.S_TYPE_COPY_COMMENT, IListDialogConst.S_TYPE_DELETE_COMMENT, IListDialogConst.S_TYPE_CANCEL};
        } else {
            operations = new String[]{strCopy, strDelete, strReport, strCancel};
            types = new int[] {IListDialogConst.S_TYPE_COPY_COMMENT, IListDialogConst.S_TYPE_DELETE_COMMENT, IListDialogConst.S_TYPE_REPORT_COMMENT, IListDialogConst.S_TYPE_CANCEL};
        }
        ListDialogConfig config = new ListDialogConfig.Builder()
                .withTitle(this.getString(R.string.str_operation))
                .withCanCancel(true)
                .withTypes(types)
                .withValues(operations)
                .build();
        DWDialog.showListDialogV2(this, config,
                new DWDialog.OnDlgListItemClickListenerV2() {
                    @Override
                    public void onListItemClickWithType(int type) {
                        switch (type) {
                            case IListDialogConst.S_TYPE_COPY_COMMENT:
                                if (localReplyItem != null)
                                    copyText(localReplyItem.data);
                                break;
                            case IListDialogConst.S_TYPE_DELETE_COMMENT:
                                showBTWaittingDialog();
                                TreasuryMgr.getInstance().requestDeleteReply(commentId, replyId);
                                break;
                            case IListDialogConst.S_TYPE_REPORT_COMMENT:
                                // Report is acted on only when own is false, which matches the
                                // menu that offers it.
                                if (!own) {
                                    if (localReplyItem != null)
                                        showReportReplyDialog(localReplyItem.uid);
                                }
                                break;
                            default:
                                break;
                        }
                    }
                });
    }

    @Override
    public void onAvatar(long uid) {
        try {
            RouteUrl routeUrl = new RouteUrl.Builder("qbb6url://community/user/home")
                    .withLong("uid", uid)
                    .withInt("type", -1)
                    .withLong("community_category_id", 0)
                    .withBoolean("extra_show_remind_dialog", false)
                    .build();
            QbbRouter.with(this).build(routeUrl).go();
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onCommentThumbClick(FileItem fileItem, String title) {
        if (fileItem == null) {
            return;
        }
        AliAnalytics.logParentingV3(getPageNameWithId(), "View_Image", title);
        LargeViewParams params = LargeViewParam.makeParams(fileItem);
        int position = 0;
        openLargeView(params, position);
    }

    /**
     * Returns without doing anything when the router gives no intent for the viewer URL.
     */
    private void openLargeView(LargeViewParams params, int position) {
        Intent intent = QbbRouter.with(this).build("qbb6url://app/largeView/base").forIntent();
        if (intent == null) {
            return;
        }
        intent.putExtra("can_save", true);
        intent.putExtra("extra_large_view_params", params);
        intent.putExtra("position", position);
        startActivity(intent);
    }

    /**
     * The detail page gets the comment id, content type and item id, plus fromNews as an extra.
     */
    private void openCommentDetail(long commentId) {
        Intent intent = TreasuryCommentDetailActivity.newIntent(this, commentId, contentType, itemId);
        intent.putExtra("from_news", fromNews);
        startActivity(intent);
    }

    @Override
    public void onReplyMoreClick(long commentId) {
        openCommentDetail(commentId);
    }

    /**
     * Returns 0 when the comment is not in the list.
     */
    private long getCommentAuthorUid(long commentId) {
        TreasuryCommentItem treasuryCommentItem = findCommentItem(commentId);
        return treasuryCommentItem != null ? treasuryCommentItem.uid : 0;
    }

    @Override
    public void onLongReplyClick(final long commentId, final long replyId) {
        long cur = UserDataMgr.getInstance().getUID();
        long authorId = getCommentAuthorUid(commentId);
        boolean own = authorId == cur;
        if (own) {
            showReplyOperations(commentId, replyId);
        } else {
            showReplyMenu(commentId, replyId);
        }
    }

    /**
     * Builds the reply menu for users who did not write the parent comment: copy, plus either
     * delete for their own reply or report for someone else's.
     */
    private void showReplyMenu(final long commentId, final long replyId) {
        TreasuryReplyItem replyItem = null;
        TreasuryCommentItem treasuryCommentItem = findCommentItem(commentId);
        long replyUid = 0;
        if (treasuryCommentItem != null) {
            replyItem = findReply(treasuryCommentItem, replyId);
            if (replyItem != null) {
                replyUid = replyItem.uid;
            }
        }
        final TreasuryReplyItem localReplyItem = replyItem;
        final boolean own = replyUid == UserDataMgr.getInstance().getUID();
        String strCopy = this.getResources().getString(R.string.str_parent_copy);
        String strDelete = this.getResources().getString(R.string.str_parent_delete);
        String strCancel = this.getResources().getString(R.string.str_parent_cancel);
        String strReport = this.getResources().getString(R.string.str_parent_report);
        String[] operations;
        int[] types;
        if (own) {
            operations = new String[]{strCopy, strDelete, strCancel};
        } else {
            operations = new String[]{strCopy, strReport, strCancel};
        }
        // The middle type is chosen with the same own test as the labels, so index 1 always pairs
        // delete with own and report otherwise.
        types = new int[]{IListDialogConst.S_TYPE_COPY_COMMENT, own ? IListDialogConst.S_TYPE_DELETE_COMMENT : IListDialogConst.S_TYPE_REPORT_COMMENT, IListDialogConst.S_TYPE_CANCEL};
        ListDialogConfig config = new ListDialogConfig.Builder()
                .withTitle(this.getString(R.string.str_operation))
                .withCanCancel(true)
                .withTypes(types)
                .withValues(operations)
                .build();
        DWDialog.showListDialogV2(this, config,
                new DWDialog.OnDlgListItemClickListenerV2() {
                    @Override
                    public void onListItemClickWithType(int type) {
                        switch (type) {
                            case IListDialogConst.S_TYPE_COPY_COMMENT:
                                if (localReplyItem != null)
                                    copyText(localReplyItem.data);
                                break;
                            case IListDialogConst.S_TYPE_DELETE_COMMENT:
                                showBTWaittingDialog();
                                TreasuryMgr.getInstance().requestDeleteReply(commentId, replyId);
                                break;
                            case IListDialogConst.S_TYPE_REPORT_COMMENT:
                                if (localReplyItem != null)
                                    showReportReplyDialog(localReplyItem.uid);
                                break;
                            default:
                                break;
                        }
                    }
                });
    }

    /**
     * Reports a reply's author after confirmation; the complain type sent depends on where the
     * content came from.
     */
    private void showReportReplyDialog(final long uid) {
        DWDialog.showCommonDialog(this, R.string.str_prompt,
                R.string.str_parent_sure_to_report_this_reply,
                R.layout.bt_custom_hdialog, true,
                R.string.str_confirm, R.string.str_cancel,
                new DWDialog.OnDlgClickListener() {
                    @Override
                    public void onPositiveClick() {
                        showBTWaittingDialog();
                        // complain type depends on where the content comes from
                        int type = 8;
                        // fromNews takes priority over contentType and gives 6. Otherwise 0 gives
                        // 7, 2 gives 8, 8 gives 9, 17 gives 10 and any other type gives 7, so the
                        // initial 8 is always overwritten. For example, contentType 17 with
                        // fromNews false sends 10.
                        if (fromNews) {
                            type = 6;
                        } else {
                            switch (contentType) {
                                case 0:
                                    type = 7;
                                    break;
                                case 2:
                                    type = 8;
                                    break;
                                case 8:
                                    type = 9;
                                    break;
                                case 17:
                                    type = 10;
                                    break;
                                default:
                                    type = 7;
                                    break;
                            }
                        }
                        TreasuryMgr.getInstance().requestComplainUser(uid, type);
                    }

                    @Override
                    public void onNegativeClick() {

                    }
                });
    }

    @Override
    public String getPageName() {
        return "Lib_Hot_Comment_List";
    }
}
