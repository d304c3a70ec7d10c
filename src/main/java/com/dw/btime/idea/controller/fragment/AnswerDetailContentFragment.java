/*
 * Shows one answer and its comments as a single recycler list, and keeps that list in step with
 * server responses and local broadcasts. On start it asks the idea manager for the answer detail.
 * The detail response rebuilds the whole list through updateList: answer row, line row, hot
 * comments, all comments and an optional load-more row. Paging, new comments, deletions and likes
 * arrive as messages filtered by answer id. The list-page and detail handlers also require the
 * request id held in pendingRequestId, so only one such request is in flight at a time. Item
 * clicks and long presses open operation dialogs whose choices depend on who owns the comment or
 * reply and on operator mode, and count changes are pushed to the host through the detail
 * listener.
 */
package com.dw.btime.idea.controller.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.base.life.LifeApplication;
import com.dw.btime.base_library.dialog.DWDialog;
import com.dw.btime.base_library.dialog.IListDialogConst;
import com.dw.btime.base_library.dialog.ListDialogConfig;
import com.dw.btime.base_library.utils.DWNetWorkUtils;
import com.dw.btime.base_library.utils.DWViewUtils;
import com.dw.btime.base_library.utils.GsonUtil;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.base_library.view.recyclerview.OnItemClickListener;
import com.dw.btime.base_library.view.recyclerview.OnLoadMoreListener;
import com.dw.btime.base_library.view.recyclerview.RecyclerListView;
import com.dw.btime.common.controller.activity.CommentDetailActivity;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.config.life.BaseFragment;
import com.dw.btime.config.utils.ConfigCommonUtils;
import com.dw.btime.config.utils.ConfigUtils;
import com.dw.btime.dto.idea.Answer;
import com.dw.btime.dto.idea.Comment;
import com.dw.btime.dto.idea.CommentInfo;
import com.dw.btime.dto.idea.CommentListRes;
import com.dw.btime.dto.idea.CommentRes;
import com.dw.btime.dto.idea.ContentData;
import com.dw.btime.dto.idea.IdeaUser;
import com.dw.btime.dto.idea.Question;
import com.dw.btime.dto.idea.QuestionRes;
import com.dw.btime.dto.idea.Reply;
import com.dw.btime.dto.idea.ReplyListRes;
import com.dw.btime.idea.IDeaMgr;
import com.dw.btime.idea.adapter.AnswerDetailContentAdapter;
import com.dw.btime.idea.adapter.holder.CommentHolder;
import com.dw.btime.idea.controller.activity.AddCommentActivity;
import com.dw.btime.idea.helper.IdeaUserCacheHelper;
import com.dw.btime.idea.interfaces.OnDetailGetListener;
import com.dw.btime.idea.item.AnswerDetailContentItem;
import com.dw.btime.idea.item.CommentItem;
import com.dw.btime.idea.item.CommentTitleItem;
import com.dw.btime.idea.item.ReplyItem;
import com.dw.btime.idea.view.IdeaCommentItemView;
import com.dw.btime.mediapicker.LargeViewParam;
import com.dw.btime.mediapicker.LargeViewParams;
import com.dw.btime.parent.R;
import com.dw.btime.provider.utils.PlayVideoUtils;
import com.dw.core.utils.ArrayUtils;
import com.dw.core.utils.BTMessageLooper;
import com.dw.core.utils.ClipboardUtils;
import com.dw.core.utils.V;
import com.dw.router.QbbRouter;
import com.dw.router.obj.RouteUrl;
import com.dw.uc.mgr.UserDataMgr;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Acts as the list's load-more listener and as the operation listener that comment rows call for
 * likes, avatars, replies, thumbnails and long presses.
 */
public class AnswerDetailContentFragment extends BaseFragment
    implements OnLoadMoreListener, IdeaCommentItemView.OnCommentOperListener {
    private RecyclerListView listView;
    private View emptyView;
    private View progressView;

    /**
     * Row models in display order. The same list object is given to the adapter and then cleared
     * and refilled or edited in place, so every change must be followed by an adapter notify. Row
     * types used here: 1 answer, 8 the row built as itemLine, 4 hot-comment title, 2 hot comment,
     * 5 all-comments title, 3 comment, 7 load more, and 9 the row added when updateList gets no
     * question.
     */
    private List<BaseItem> items;
    private AnswerDetailContentAdapter adapter;
    /**
     * Collects the users listed in every response; each answer and comment row is built with it.
     */
    private IdeaUserCacheHelper userCacheHelper;

    /**
     * Question from the latest detail response; it is handed unchanged to the detail listener.
     */
    private Question question;
    /**
     * Answer parsed from the first entry of the question's answer list in updateList.
     */
    private Answer answer;

    /**
     * Both ids come from the arguments (-1 when missing); answerId is also the filter key checked
     * against "key_aid" in every message handler.
     */
    private long questionId;
    private long answerId;
    /**
     * Author of the answer; matching it with the logged-in uid marks the user as the creator in
     * the comment and reply dialogs.
     */
    private long answerUid;
    /**
     * Author of the question; passed into each comment row and used to tag reply names in the
     * operator reply dialog.
     */
    private long questionUid;
    /**
     * One-shot flag: scrollToCommentIfNeed clears it the first time it runs, so only the first
     * built list jumps to the comments.
     */
    private boolean scrollToComment;
    /**
     * Set from the arguments or by a deleted-answer error code; while true, refreshIfNeed sends no
     * detail request.
     */
    private boolean deleted;
    /**
     * Passed to showBottomBar; true once a list was built from a real question, false for the
     * placeholder list.
     */
    private boolean hasQuestion;
    /**
     * Like state and counters mirrored to the host through notifyDetailGot; commentNum also feeds
     * the all-comments title.
     */
    private boolean answerLiked;

    private int likeNum;
    private int commentNum;
    /**
     * Page index from the arguments, echoed back to the listener so the host can tell which page
     * reported.
     */
    private int position;
    /**
     * Request id of the one detail or comment-list request in flight, 0 when none. Both request
     * paths start a request only when it is 0, and both response handlers act only on a matching
     * id and then reset it.
     */
    private int pendingRequestId = 0;

    /**
     * Paging cursor for the next comment page. The detail response sets only the start id and
     * zeroes the other two; each comment-list page sets all three from the response, with 0 for a
     * missing value.
     */
    private long commentStartId = 0;
    private int commentStartIndex = 0;
    private long commentListId = 0;

    /**
     * Kept so later changes can toggle needMinHeight on the answer row when the comment section
     * appears or disappears.
     */
    private AnswerDetailContentItem answerItem;
    private int updateResult = 0;

    /**
     * Bound to the looper of the thread that builds the fragment; used to delay like requests and
     * reply insertion.
     */
    private Handler handler = new Handler();
    private OnDetailGetListener detailListener;

    /**
     * Builds the fragment with its ids and flags in the arguments bundle. The listener is set
     * directly on the instance rather than stored in the bundle, so any instance created another
     * way needs setOnDetailGetListener called before it can report.
     */
    public static AnswerDetailContentFragment newInstance(long qid,
                                                          long aid,
                                                          boolean isDeleted,
                                                          boolean scrollToComment,
                                                          int position,
                                                          OnDetailGetListener listener) {
        Bundle bundle = new Bundle();
        AnswerDetailContentFragment fragment = new AnswerDetailContentFragment();
        bundle.putLong("key_qid", qid);
        bundle.putLong("key_aid", aid);
        bundle.putBoolean("key_is_deleted", isDeleted);
        bundle.putBoolean("key_scroll_to_comment", scrollToComment);
        bundle.putInt("key_position", position);
        fragment.setArguments(bundle);
        fragment.setOnDetailGetListener(listener);
        return fragment;
    }

    public void setOnDetailGetListener(OnDetailGetListener listener) {
        detailListener = listener;
    }

    /**
     * Reuses the base class root view when one already exists, so the layout is inflated only for
     * the first view.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView != null) {
            return rootView;
        }
        return inflater.inflate(R.layout.fragment_answer_detail_content, container, false);
    }

    /**
     * The list must be set up before initData, because a deleted answer makes initData call
     * updateList at once, which attaches the adapter to listView.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initListView();

        initData();
    }

    /**
     * Zeroing the id makes any late response fail the requestId == pendingRequestId check, since
     * handlers drop responses whose own id is 0.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        pendingRequestId = 0;
    }

    @Override
    public boolean needMonitorBack() {
        return false;
    }

    @Override
    public boolean needPageReadLog() {
        return false;
    }

    /**
     * Finds the list, empty and progress views and routes comment-row clicks to the operator
     * dialog or the normal comment dialog.
     */
    private void initListView() {
        listView = (RecyclerListView) findViewById(R.id.list);
        listView.setLayoutManager(new LinearLayoutManager(getContext()));
        listView.setItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseRecyclerHolder holder, int position) {
                if (holder instanceof CommentHolder) {
                    // The clicked position is checked against items before use, and only
                    // CommentItem rows open a dialog; title, line and load-more rows are ignored.
                    if (items != null && !items.isEmpty() && position >= 0 && position < items.size()) {
                        BaseItem item = items.get(position);
                        if (item != null && item instanceof CommentItem) {
                            CommentItem commentItem = (CommentItem) item;
                            if (ConfigUtils.isOperator()) {
                                showOperatorCommentDialog(commentItem);
                            } else {
                                showCommentOperDialog(commentItem);
                            }
                        }
                    }
                }
            }
        });
        listView.setLoadMoreListener(this);
        emptyView = findViewById(R.id.empty);
        progressView = findViewById(R.id.progress);
    }

    /**
     * Reads the arguments and either shows the deleted state or starts the first detail request.
     */
    private void initData() {
        // Cleared so updateList builds a fresh adapter for the newly created list view.
        adapter = null;
        userCacheHelper = new IdeaUserCacheHelper();
        Bundle bundle = getArguments();
        if (bundle != null) {
            questionId = bundle.getLong("key_qid", -1);
            answerId = bundle.getLong("key_aid", -1);
            deleted = bundle.getBoolean("key_is_deleted", false);
            scrollToComment = bundle.getBoolean("key_scroll_to_comment", false);
            position = bundle.getInt("key_position", -1);
        }
        // A deleted answer skips the network: the progress view is hidden and updateList(null)
        // adds the placeholder row. Otherwise the detail request is sent only when none is
        // pending.
        if (deleted) {
            setLoadingVisible(false);
            hasQuestion = false;
            updateList(null);
        } else if (pendingRequestId == 0) {
            pendingRequestId = IDeaMgr.getInstance().requestAnswerDetail(questionId, answerId);
            setLoadingVisible(true);
        }
    }

    /**
     * Reports the current state again each time this page becomes visible, since notifyDetailGot
     * does nothing while the fragment is hidden.
     */
    @Override
    public void onVisible() {
        super.onVisible();
        notifyDetailGot();
    }

    /**
     * Jumps the list back to the first row; any exception from the list is caught and printed.
     */
    public void scrollToTop() {
        try {
            if (listView != null) {
                listView.scrollToPosition(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks for the next comment page with the stored cursor; a scroll while a detail or page
     * request is pending is ignored.
     */
    @Override
    public void onBTMore() {
        if (pendingRequestId == 0) {
            pendingRequestId = IDeaMgr.getInstance().requestCommentList(answerId, commentStartIndex, commentStartId, commentListId);
        }
    }

    /**
     * Public entry for the host to reload the detail, skipped while a request is pending or the
     * answer is known to be deleted.
     */
    public void refreshIfNeed() {
        if (pendingRequestId == 0 && !deleted) {
            pendingRequestId = IDeaMgr.getInstance().requestAnswerDetail(questionId, answerId);
        }
    }

    /**
     * Rebuilds every row from a question, or shows the placeholder row when the question is null.
     * The answer row comes first, then a line row, then a titled hot-comment block with its own
     * trailing line row, then the titled all-comments block, then a load-more row when more pages
     * exist.
     */
    public void updateList(Question question) {
        if (items == null) {
            items = new ArrayList<>();
        } else {
            items.clear();
        }

        boolean hasComment = false;
        boolean loadMoreComment = false;
        if (question != null) {
            questionUid = V.toLong(question.getUid(), 0L);
            List<ContentData> contentList = question.getAnswerList();
            if (ArrayUtils.isNotEmpty(contentList)) {
                ContentData contentData = contentList.get(0);
                if (contentData != null) {
                    Integer type = contentData.getType();
                    // Only an entry of type 1 is parsed as an answer; any other first entry leaves
                    // the list without an answer row, but the comment blocks are still built.
                    if (type != null && type == 1) {
                        // 回答
                        answer = GsonUtil.convertJsonToObj(contentData.getData(), Answer.class);
                        if (answer != null) {
                            answerUid = answer.getUid();
                            answerItem = new AnswerDetailContentItem(1, answer, userCacheHelper);
                            items.add(answerItem);
                        }
                    }
                }
            }
            BaseItem itemLine = new BaseItem(8);
            items.add(itemLine);
            CommentInfo commentInfo = question.getHotCommentList();
            List<Comment> hotCommentList;
            if (commentInfo != null) {
                hotCommentList = commentInfo.getList();
                if (ArrayUtils.isNotEmpty(hotCommentList)) {
                    hasComment = true;
                    // The hot-comment title starts as a local string and is replaced by the server
                    // title when that is not empty.
                    String title = getContext().getString(R.string.str_hot_comment);
                    CommentTitleItem commentTitleItem =
                            new CommentTitleItem(4, title);
                    if(!TextUtils.isEmpty(commentInfo.getTitle())){
                        commentTitleItem.title = commentInfo.getTitle();
                    }
                    items.add(commentTitleItem);
                    addComments(hotCommentList, 2);
                    itemLine = new BaseItem(8);
                    items.add(itemLine);
                }
            }
            commentInfo = question.getCommentList();
            if (commentInfo != null) {
                hotCommentList = commentInfo.getList();
                if (ArrayUtils.isNotEmpty(hotCommentList)) {
                    hasComment = true;
                    // A full page is taken as 20 comments; a first page of 20 or more may have
                    // more behind it, while a shorter page ends the list.
                    loadMoreComment = hotCommentList.size() >= 20;
                    // commentNum was already refreshed by the detail handler before this call, so
                    // the title shows the latest count. Later count changes rewrite type-5 titles
                    // through updateAllCommentTitle with the formatted local string.
                    String title = String.format(getContext().getString(R.string.str_all_comment), commentNum);
                    CommentTitleItem commentTitleItem = new CommentTitleItem(5, title);
                    items.add(commentTitleItem);
                    if(!TextUtils.isEmpty(commentInfo.getTitle())){
                        commentTitleItem.title = commentInfo.getTitle() + " " + commentNum;
                    }
                    addComments(hotCommentList, 3);
                }
            }
            // With no comment rows at all, the answer row is told to use its minimum height.
            if(answerItem != null && !hasComment){
                answerItem.needMinHeight = true;
            }
            //加载更多评论
            if (loadMoreComment && hasMoreComments()) {
                BaseItem loadMoreItem = new BaseItem(7);
                items.add(loadMoreItem);
            }
            hasQuestion = true;
            }else {
            BaseItem item = new BaseItem(9);
            items.add(item);
            hasQuestion = false;
        }

        // The adapter is created once; its anonymous subclass sends photo, video, avatar, link,
        // long-press and content clicks back to this fragment. Later calls reattach it if the list
        // holds another adapter and then refresh everything.
        if (adapter == null) {
            adapter = new AnswerDetailContentAdapter(listView, getContext()) {
                @Override
                public void onPhotoClick(List<FileItem> photoFileList) {
                    if (photoFileList != null && !photoFileList.isEmpty()) {
                        LargeViewParams params = LargeViewParam.makeParams(photoFileList);
                        openLargeView(params, 0);
                    }
                }

                @Override
                public void onVideoClick(FileItem fileItem) {
                    PlayVideoUtils.playVideo(AnswerDetailContentFragment.this.getBTActivity(), fileItem);
                }

                @Override
                public void onAvatarClick(long uid) {
                    openUserHome(uid);
                }

                @Override
                public void onArticleClick(String url) {
                    if (!TextUtils.isEmpty(url)) {
                        AnswerDetailContentFragment.this.onQbb6Click(url);
                    }
                }

                @Override
                public void onAnswerContentLongClick(String text) {
                    showCopyDialog(text);
                }

                @Override
                public void onAnswerContentClick(Answer answer) {
                    if(ConfigUtils.isOperator()){
                        showAnswerOperDialog(answer);
                    }
                }
            };

            adapter.setListener(this);
            adapter.setItems(items);
            listView.setAdapter(adapter);
        } else {
            RecyclerView.Adapter adapt = listView.getAdapter();
            if (adapt != adapter) {
                listView.setAdapter(adapter);
            }
            adapter.setItems(items);
            adapter.notifyDataSetChanged();
        }

        // Runs after the adapter has the new rows, so the scroll target index is valid, and then
        // reports the new counts to the host.
        scrollToCommentIfNeed();
        notifyDetailGot();
    }

    /**
     * True when any part of the paging cursor is non-zero; all three at 0 means the server gave no
     * position to continue from.
     */
    private boolean hasMoreComments() {
        return commentStartId > 0 || commentListId > 0 || commentStartIndex > 0;
    }

    /**
     * Scrolls to the first comment title row, the hot-comment title when it exists since it comes
     * before the all-comments title, and clears the flag even when no title row is found.
     */
    private void scrollToCommentIfNeed() {
        if (scrollToComment) {
            scrollToComment = false;
            if (listView != null && ArrayUtils.isNotEmpty(items)) {
                for (int i = 0; i < items.size(); i++) {
                    BaseItem item = items.get(i);
                    // 5: all comments title, 4: hot comments title
                    if (BaseItem.isAnyType(item, 5, 4)) {
                        listView.scrollToPosition(i);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Wraps each non-null comment in a row of the given view type and marks the row built from the
     * last list entry as the bottom of its block.
     */
    private void addComments(List<Comment> comments, int viewType){
        for (int j = 0; j < comments.size(); j++) {
            Comment comment = comments.get(j);
            if (comment != null) {
                CommentItem commentItem = new CommentItem(viewType, comment, questionUid, userCacheHelper);
                if (j == comments.size() - 1) {
                    commentItem.isBottom = true;
                }
                items.add(commentItem);
            }
        }

    }

    /**
     * Operator menu for the answer itself: three fixed actions plus either set-top or cancel-top,
     * chosen from the answer's current top flag.
     */
    private void showAnswerOperDialog(Answer answer){
        if(answer != null){
            boolean isTop = false;
            if(answer.getTop() != null && answer.getTop() == 1){
                isTop = true;
            }
            ArrayList<String> strings = new ArrayList<>();
            ArrayList<Integer> types = new ArrayList<>();

            strings.add(getString(R.string.str_answer_not_recommend));
            types.add(IListDialogConst.S_TYPE_NOT_RECOMMEND);
            strings.add(getString(R.string.str_comment_sensitive));
            types.add(IListDialogConst.S_TYPE_SENSITIVE);
            strings.add(getString(R.string.str_parent_delete));
            types.add(IListDialogConst.S_TYPE_DELETE);
            if(isTop){
                strings.add(getString(R.string.str_comment_cancel_top));
                types.add(IListDialogConst.S_TYPE_CANCEL_TOPPING);
            }else{
                strings.add(getString(R.string.str_comment_top));
                types.add(IListDialogConst.S_TYPE_TOPPING);
            }
            // The dialog takes plain arrays, so the two lists are copied out in the same order,
            // keeping each label at the index of its action type.
            String[] values = new String[strings.size()];
            strings.toArray(values);
            int[] intarr = new int[types.size()];
            for (int i = 0; i < types.size(); i++) {
                intarr[i] = types.get(i);
            }

            ListDialogConfig config;
            config = new ListDialogConfig.Builder()
                    .withTitle(getString(R.string.str_operation))
                    .withCanCancel(true)
                    .withTypes(intarr)
                    .withValues(values)
                    .build();
            // Each action changes the answer object in memory (status or top flag) and sends it
            // with updateIdeaAnswer. The list is not changed here; a successful update message
            // triggers a new detail request in the "/idea/opt/answer/update" handler.
            DWDialog.showListDialogV2(this, config,
                    new DWDialog.OnDlgListItemClickListenerV2() {
                        @Override
                        public void onListItemClickWithType(int action) {
                            IDeaMgr ideaMgr = IDeaMgr.getInstance();
                            switch (action) {
                                case IListDialogConst.S_TYPE_NOT_RECOMMEND: // not recommended
                                    answer.setStatus(2);
                                    updateResult = ideaMgr.updateIdeaAnswer(answer);
                                    break;
                                case IListDialogConst.S_TYPE_SENSITIVE: // sensitive
                                    answer.setStatus(9);
                                    updateResult = ideaMgr.updateIdeaAnswer(answer);
                                    break;
                                case IListDialogConst.S_TYPE_DELETE: // delete
                                    answer.setStatus(4);
                                    updateResult = ideaMgr.updateIdeaAnswer(answer);
                                    break;
                                case IListDialogConst.S_TYPE_TOPPING: // set top
                                    answer.setTop(1);
                                    updateResult = ideaMgr.updateIdeaAnswer(answer);
                                    break;
                                case IListDialogConst.S_TYPE_CANCEL_TOPPING: // cancel top
                                    answer.setTop(0);
                                    updateResult = ideaMgr.updateIdeaAnswer(answer);
                                    break;
                                default:
                                    break;
                            }
                        }
                    });
        }
    }

    /**
     * Appends one page of comments under the existing rows. It drops the old load-more row, adds
     * type-3 rows for the non-null comments, adds a new load-more row when the page was full and a
     * cursor remains, and then notifies only the changed range when it can.
     */
    private void appendComments(List<Comment> comments) {
        boolean moreRemoved = false;
        if (items == null) {
            items = new ArrayList<>();
        } else if (items.size() > 0) {
            //移除之前的加载更多View
            for (int i = items.size() - 1; i >= 0; i--) {
                BaseItem item = items.get(i);
                if (item != null && item.itemType == 7) {
                    items.remove(i);
                    moreRemoved = true;
                    break;
                }
            }
        }

        boolean loadMoreComment = false;
        // Measured after the load-more row is gone, so it is the index where new rows start.
        int oldSize = items.size();
        if (comments != null) {
            // A null page, as passed by the failed-response path, adds nothing and no new
            // load-more row, which leaves the list without one.
            loadMoreComment = comments.size() >= 20;
            for (int j = 0; j < comments.size(); j++) {
                Comment comment = comments.get(j);
                if (comment != null) {
                    CommentItem commentItem = new CommentItem(3, comment, questionUid, userCacheHelper);
                    items.add(commentItem);
                }
            }
        }

        //加载更多评论
        if (loadMoreComment && hasMoreComments()) {
            BaseItem loadMoreItem = new BaseItem(7);
            items.add(loadMoreItem);
        }

        if (adapter == null) {
            adapter = new AnswerDetailContentAdapter(listView, getContext()) {
                @Override
                public void onPhotoClick(List<FileItem> photoFileList) {
                    if (photoFileList != null && !photoFileList.isEmpty()) {
                        LargeViewParams params = LargeViewParam.makeParams(photoFileList);
                        openLargeView(params, 0);
                    }
                }

                @Override
                public void onVideoClick(FileItem fileItem) {
                    PlayVideoUtils.playVideo(AnswerDetailContentFragment.this.getBTActivity(), fileItem);
                }

                @Override
                public void onAvatarClick(long uid) {
                    openUserHome(uid);
                }

                @Override
                public void onArticleClick(String url) {
                    if (!TextUtils.isEmpty(url)) {
                        AnswerDetailContentFragment.this.onQbb6Click(url);
                    }
                }

                @Override
                public void onAnswerContentLongClick(String text) {
                    showCopyDialog(text);
                }

                @Override
                public void onAnswerContentClick(Answer answer) {
                    if(ConfigUtils.isOperator()){
                        showAnswerOperDialog(answer);
                    }
                }
            };

            adapter.setListener(this);
            adapter.setItems(items);
            listView.setAdapter(adapter);
        }else{
            adapter.setItems(items);
            // Example: 30 rows with load-more at index 29; after removal oldSize is 29, then 20
            // comments and a new load-more row make 50 rows, so index 29 is reported removed and
            // 21 rows inserted from 29. An empty list before, or no growth, falls back to a full
            // refresh.
            if (oldSize > 0 && oldSize < items.size()) {
                if (moreRemoved) {
                    adapter.notifyItemRemoved(oldSize);
                }
                adapter.notifyItemRangeInserted(oldSize, items.size() - oldSize);
            } else {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Opens the user's home page through the router for any uid of 0 or more; routing exceptions
     * are caught and dropped.
     */
    private void openUserHome(long uid) {
        if (uid >= 0) {
            try {
                RouteUrl.Builder builder = new RouteUrl.Builder("qbb6url://community/user/home");
                RouteUrl routeUrl = builder.withLong("uid", uid)
                        .withInt("type", 2)
                        .withLong("community_category_id", 0)
                        .withBoolean("extra_show_remind_dialog", false)
                        .build();

                QbbRouter.with(this).build(routeUrl).go();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Showing the progress view also hides the empty view; hiding it leaves the empty view as it
     * was.
     */
    private void setLoadingVisible(boolean visible) {
        if (visible) {
            DWViewUtils.setViewVisible(progressView);
            DWViewUtils.setViewGone(emptyView);
        } else {
            DWViewUtils.setViewGone(progressView);
        }
    }

    /**
     * Registers every message this page reacts to. Most handlers first compare the message's
     * "key_aid" with answerId so a page only reacts to its own answer.
     */
    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        registerMessageReceiver("local_comment_like_update",
                new BTMessageLooper.OnMessageListener() {
                    @Override
                    public void onMessage(Message msg) {
                        // Sent by postCommentLike after a like request, so the like count of the
                        // matching comment rows changes here rather than at tap time.
                        long key = 0;
                        long commentId = 0;
                        boolean like = false;
                        if (msg.getData() != null) {
                            Bundle bundle = msg.getData();
                            key = bundle.getLong("key_aid", 0);
                            commentId = bundle.getLong("key_cid", 0);
                            like = bundle.getBoolean("key_like_status", false);
                        }
                        if (key != answerId) {
                            return;
                        }
                        updateCommentLike(commentId, like, true);
                    }
                });

        // Response to a next-page request from onBTMore. Messages without a request id, for
        // another answer, or for a request that is no longer pending are ignored.
        registerMessageReceiver("/idea/comment/list",
                new BTMessageLooper.OnMessageListener() {
                    @Override
                    public void onMessage(Message msg) {
                        long key = 0;
                        int requestId = 0;
                        if (msg.getData() != null) {
                            Bundle bundle = msg.getData();
                            key = bundle.getLong("key_aid", 0);
                            requestId = bundle.getInt("requestId", 0);
                        }
                        if (requestId == 0) {
                            return;
                        }
                        if (answerId != key) {
                            return;
                        }
                        if (requestId == pendingRequestId) {
                            pendingRequestId = 0;
                            if (isMessageOK(msg)) {
                                CommentListRes res = (CommentListRes) msg.obj;
                                if (res != null) {
                                    if (userCacheHelper != null) {
                                        userCacheHelper.addUserCache(res.getUsers());
                                    }
                                    // Each page replaces the whole cursor, with 0 for any missing
                                    // value, so a page whose cursor is all 0 ends paging.
                                    commentListId = res.getListId() == null ? 0 : res.getListId();
                                    commentStartId = res.getStartId() == null ? 0 : res.getStartId();
                                    commentStartIndex = res.getStartIndex() == null ? 0 : res.getStartIndex();
                                    appendComments(res.getList());
                                }
                            } else {
                                // On failure the pending id is already cleared and
                                // appendComments(null) removes the load-more row, so paging stops
                                // until the list is rebuilt.
                                appendComments(null);
                            }
                        }
                    }
                });

        registerMessageReceiver("/idea/question/detail/get",
                new BTMessageLooper.OnMessageListener() {
                    @Override
                    public void onMessage(Message msg) {
                        // Runs before any filtering, so the progress view is hidden even for a
                        // response that belongs to another request.
                        setLoadingVisible(false);
                        long key = 0;
                        int requestId = 0;
                        if (msg.getData() != null) {
                            Bundle bundle = msg.getData();
                            key = bundle.getLong("key_aid", 0);
                            requestId = bundle.getInt("requestId", 0);
                        }
                        if (requestId == 0) {
                            return;
                        }
                        if (answerId != key) {
                            return;
                        }
                        if (requestId == pendingRequestId) {
                            pendingRequestId = 0;
                            if (isMessageOK(msg)) {
                                QuestionRes res = (QuestionRes) msg.obj;
                                if (res != null) {
                                    // Users from the response and from both comment lists are
                                    // merged into one list so the cache has every author before
                                    // the rows are built.
                                    List<IdeaUser> users = res.getUsers();
                                    if (users == null) {
                                        users = new ArrayList<>();
                                    }
                                    question = res.getQuestion();
                                    if (question != null) {
                                        CommentInfo data = question.getHotCommentList();
                                        if (data != null && data.getUsers() != null) {
                                            users.addAll(data.getUsers());
                                        }
                                        List<ContentData> contentList = question.getAnswerList();
                                        // Updates like state and counts from the answer first, so
                                        // updateList builds the all-comments title with the new
                                        // commentNum.
                                        updateAnswerFromList(contentList);
                                        data = question.getCommentList();
                                        if (data != null) {
                                            if (data.getUsers() != null) {
                                                users.addAll(data.getUsers());
                                            }
                                            // Only the start id comes from the detail response.
                                            // commentListId and commentStartIndex are reset, since
                                            // this is a first page again.
                                            commentStartId = V.toLong(data.getStartId());
                                            commentListId = 0;
                                            commentStartIndex = 0;
                                        }
                                        if (userCacheHelper != null) {
                                            userCacheHelper.addUserCache(users);
                                        }
                                        // Skipped when the response has no question, leaving the
                                        // current rows and flags as they were.
                                        updateList(question);
                                    }
                                }
                            } else if (msg.arg1 == 16101 || msg.arg1 == 16102) {
                                //回答被删除
                                deleted = true;
                                if (ConfigUtils.isMainThread()) {
                                    updateList(null);
                                } else {
                                    LifeApplication.mHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            updateList(null);
                                        }
                                    });
                                }
                            } else if (isFragmentVisible() && !DWNetWorkUtils.isNetworkError(msg.arg1)) {
                                ConfigCommonUtils.showError(getContext(), getErrorInfo(msg));
                            }
                        }
                    }

                    // Reads like state, like count and comment count from the first answer entry
                    // when it is of type 1; a negative comment count becomes 0. The listener is
                    // notified even when parsing returns no answer.
                    private void updateAnswerFromList(List<ContentData> contentList) {
                        if (ArrayUtils.isNotEmpty(contentList)) {
                            ContentData contentData = contentList.get(0);
                            if (contentData == null) return;
                            Integer type = contentData.getType();
                            if (type != null && type == 1) {
                                // 回答
                                Answer answer = GsonUtil.convertJsonToObj(contentData.getData(), Answer.class);
                                if (answer != null) {
                                    answerLiked = V.toBool(answer.getLiked());
                                    likeNum = V.toInt(answer.getLikeNum());
                                    commentNum = V.toInt(answer.getCmntNum());
                                    if (commentNum < 0) {
                                        commentNum = 0;
                                    }
                                }
                                notifyDetailGot();
                            }
                        }
                    }
                });

        // Result of a report sent from showReportDialog; the waiting dialog is always closed, but
        // tips appear only while the page is visible.
        registerMessageReceiver("/audit/complain/add",
                new BTMessageLooper.OnMessageListener() {
                    @Override
                    public void onMessage(Message msg) {
                        hideBTWaittingDialog();

                        if (!isFragmentVisible()) {
                            return;
                        }

                        if (isMessageOK(msg)) {
                            ConfigCommonUtils.showTipInfo(getContext(), R.string.str_community_report_success);
                        } else if (DWNetWorkUtils.isNetworkError(msg.arg1)) {
                            ConfigCommonUtils.showError(getContext(), msg.arg1);
                        } else {
                            ConfigCommonUtils.showError(getContext(), getErrorInfo(msg));
                        }
                    }
                });

        // A new comment for this answer is cached with its users and inserted by addNewComment;
        // failed posts are ignored here.
        registerMessageReceiver("/idea/comment/add",
                new BTMessageLooper.OnMessageListener() {
                    @Override
                    public void onMessage(Message msg) {
                        long key = 0;
                        if (msg.getData() != null) {
                            Bundle bundle = msg.getData();
                            key = bundle.getLong("key_aid", 0);
                        }
                        if (key != answerId) {
                            return;
                        }
                        if (isMessageOK(msg)) {
                            CommentRes res = (CommentRes) msg.obj;
                            if (res != null) {
                                if (userCacheHelper != null) {
                                    userCacheHelper.addUserCache(res.getUsers());
                                }
                                addNewComment(res.getComment());
                            }
                        }
                    }
                });

        // The new replies are added after 450 ms, and only if the fragment still has a context
        // then, since addReply reads resources through updateAllCommentTitle.
        registerMessageReceiver("/idea/reply/add",
                new BTMessageLooper.OnMessageListener() {
                    @Override
                    public void onMessage(Message msg) {
                        long key = 0;
                        if (msg.getData() != null) {
                            Bundle bundle = msg.getData();
                            key = bundle.getLong("key_aid", 0);
                            bundle.getBoolean("from_treasury_comment_detail", false);
                        }
                        if (answerId != key) {
                            return;
                        }
                        if (isMessageOK(msg)) {
                            final ReplyListRes res = (ReplyListRes) msg.obj;
                            if (res != null) {
                                if (userCacheHelper != null) {
                                    userCacheHelper.addUserCache(res.getUserList());
                                }
                                if (handler != null) {
                                    handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Skipped once the fragment is detached: addReply
                                            // needs the context.
                                            if (getContext() != null) {
                                                addReply(res.getList());
                                            }
                                        }
                                    }, 450);
                                } else {
                                    addReply(res.getList());
                                }
                            }
                        }
                    }
                });

        // The answer id is checked only on success, so a failed delete for any answer still shows
        // an error while this page is visible.
        registerMessageReceiver("/idea/comment/delete",
                new BTMessageLooper.OnMessageListener() {
                    @Override
                    public void onMessage(Message msg) {
                        hideBTWaittingDialog();
                        if (isMessageOK(msg)) {
                            long key = 0;
                            if (msg.getData() != null) {
                                Bundle bundle = msg.getData();
                                key = bundle.getLong("key_aid", 0);
                            }
                            if (answerId != key) {
                                return;
                            }
                            if (msg.getData() != null) {
                                Bundle bundle = msg.getData();
                                long commentId = bundle.getLong("community_comment_id", 0);
                                removeComment(commentId);
                                if (isFragmentVisible()) {
                                    ConfigCommonUtils.showTipInfo(getContext(), R.string.str_community_delete_success);
                                }
                            }
                        } else if (isFragmentVisible()) {
                            if (DWNetWorkUtils.isNetworkError(msg.arg1)) {
                                ConfigCommonUtils.showError(getContext(), msg.arg1);
                            } else {
                                ConfigCommonUtils.showError(getContext(), getErrorInfo(msg));
                            }
                        }
                    }
                });

        // Here the answer id is checked before the result, so failures for other answers are
        // ignored. On success the server's reply list, or null, replaces the comment's replies.
        registerMessageReceiver("/idea/reply/delete",
                new BTMessageLooper.OnMessageListener() {
                    @Override
                    public void onMessage(Message msg) {
                        hideBTWaittingDialog();
                        long key = 0;
                        long commentId = 0;
                        if (msg.getData() != null) {
                            Bundle bundle = msg.getData();
                            key = bundle.getLong("key_aid", 0);
                            commentId = bundle.getLong("community_comment_id", 0);
                        }
                        if (answerId != key) {
                            return;
                        }
                        if (isMessageOK(msg)) {
                            List<Reply> list = null;
                            ReplyListRes res = (ReplyListRes) msg.obj;
                            if (res != null) {
                                if (res.getList() != null) {
                                    list = res.getList();
                                }
                            }
                            removeReply(commentId, list);
                            if (isFragmentVisible()) {
                                ConfigCommonUtils.showTipInfo(getContext(), R.string.str_community_delete_success);
                            }
                        } else if (isFragmentVisible()) {
                            if (DWNetWorkUtils.isNetworkError(msg.arg1)) {
                                ConfigCommonUtils.showError(getContext(), msg.arg1);
                            } else {
                                ConfigCommonUtils.showError(getContext(), getErrorInfo(msg));
                            }
                        }
                    }
                });
        // Operator delete of a comment; handled like a user delete, removing the comment and its
        // reply count.
        registerMessageReceiver("/idea/opt/comment/delete",
                new BTMessageLooper.OnMessageListener() {
                    @Override
                    public void onMessage(Message msg) {
                        hideBTWaittingDialog();
                        if (isMessageOK(msg)) {
                            long commentId = 0;
                            long key = 0;
                            if (msg.getData() != null) {
                                Bundle bundle = msg.getData();
                                key = bundle.getLong("key_aid", 0);
                                commentId = bundle.getLong("community_comment_id", 0);
                            }
                            if (answerId != key) {
                                return;
                            }
                            removeComment(commentId);
                            if (isFragmentVisible()) {
                                ConfigCommonUtils.showTipInfo(getContext(), R.string.str_community_delete_success);
                            }
                        } else if (isFragmentVisible()) {
                            if (DWNetWorkUtils.isNetworkError(msg.arg1)) {
                                ConfigCommonUtils.showError(getContext(), msg.arg1);
                            } else {
                                ConfigCommonUtils.showError(getContext(), getErrorInfo(msg));
                            }
                        }
                    }
                });
        // Marking a comment as sensitive also removes it from this list, with a generic success
        // tip.
        registerMessageReceiver("/idea/opt/comment/sensitive",
                new BTMessageLooper.OnMessageListener() {
                    @Override
                    public void onMessage(Message msg) {
                        hideBTWaittingDialog();
                        if (isMessageOK(msg)) {
                            long commentId = 0;
                            long key = 0;
                            if (msg.getData() != null) {
                                Bundle bundle = msg.getData();
                                key = bundle.getLong("key_aid", 0);
                                commentId = bundle.getLong("community_comment_id", 0);
                            }
                            if (answerId != key) {
                                return;
                            }
                            removeComment(commentId);
                            if (isFragmentVisible()) {
                                ConfigCommonUtils.showTipInfo(getContext(), R.string.str_oper_succeed);
                            }
                        } else if (isFragmentVisible()) {
                            if (DWNetWorkUtils.isNetworkError(msg.arg1)) {
                                ConfigCommonUtils.showError(getContext(), msg.arg1);
                            } else {
                                ConfigCommonUtils.showError(getContext(), getErrorInfo(msg));
                            }
                        }
                    }
                });
        // Operator delete of a reply; same flow as the user reply delete, with the answer id
        // checked before the result.
        registerMessageReceiver("/idea/opt/reply/delete",
                new BTMessageLooper.OnMessageListener() {
                    @Override
                    public void onMessage(Message msg) {
                        hideBTWaittingDialog();
                        long key = 0;
                        long commentId = 0;
                        if (msg.getData() != null) {
                            Bundle bundle = msg.getData();
                            commentId = bundle.getLong("community_comment_id", 0);
                            key = bundle.getLong("key_aid", 0);
                        }
                        if (answerId != key) {
                            return;
                        }
                        if (isMessageOK(msg)) {
                            List<Reply> list = null;
                            ReplyListRes res = (ReplyListRes) msg.obj;
                            if (res != null) {
                                if (res.getList() != null) {
                                    list = res.getList();
                                }
                            }
                            removeReply(commentId, list);
                            if (isFragmentVisible()) {
                                ConfigCommonUtils.showTipInfo(getContext(), R.string.str_community_delete_success);
                            }
                        } else if (isFragmentVisible()) {
                            if (DWNetWorkUtils.isNetworkError(msg.arg1)) {
                                ConfigCommonUtils.showError(getContext(), msg.arg1);
                            } else {
                                ConfigCommonUtils.showError(getContext(), getErrorInfo(msg));
                            }
                        }
                    }
                });
        // Only shows the result; no rows change.
        registerMessageReceiver("/idea/opt/black/user/add",
                new BTMessageLooper.OnMessageListener() {
                    @Override
                    public void onMessage(Message msg) {
                        hideBTWaittingDialog();
                        if (!isFragmentVisible()) {
                            return;
                        }
                        if (isMessageOK(msg)) {
                            ConfigCommonUtils.showTipInfo(getContext(), R.string.str_oper_succeed);
                        } else if (DWNetWorkUtils.isNetworkError(msg.arg1)) {
                            ConfigCommonUtils.showError(getContext(), msg.arg1);
                        } else {
                            ConfigCommonUtils.showError(getContext(), getErrorInfo(msg));
                        }
                    }
                });

        // The local variable shadows the field, so the field is reached as
        // AnswerDetailContentFragment.this.answerId. A message without data keeps 0, while missing
        // keys give -1.
        registerMessageReceiver("local_like_update",
                new BTMessageLooper.OnMessageListener() {
                    @Override
                    public void onMessage(Message msg) {
                        long answerId = 0;
                        int likeStatus = 0;
                        if (msg.getData() != null) {
                            Bundle bundle = msg.getData();
                            answerId = bundle.getLong("key_aid", -1);
                            likeStatus = bundle.getInt("key_like_status", -1);
                        }
                        if (answerId != AnswerDetailContentFragment.this.answerId) {
                            return;
                        }
                        updateLikeStatus(likeStatus);
                    }
                });

        // Any successful answer update reloads the detail when no request is pending; the message
        // is not filtered by answer id.
        registerMessageReceiver("/idea/opt/answer/update",
                new BTMessageLooper.OnMessageListener() {
                    @Override
                    public void onMessage(Message msg) {
                        //refresh
                        if(isMessageOK(msg) && pendingRequestId == 0){
                            pendingRequestId = IDeaMgr.getInstance().requestAnswerDetail(questionId, answerId);
                        }
                    }
                });
    }

    /**
     * Status 1 means liked and adds one; every other value, including the -1 default from a
     * missing key, means unliked and subtracts one. The count is not clamped here.
     */
    private void updateLikeStatus(int status) {
        if (status == 1) {
            answerLiked = true;
            likeNum++;
        } else {
            answerLiked = false;
            likeNum--;
        }
        notifyDetailGot();
    }

    /**
     * Sends page position, question, like state, counts and answer, then the bottom-bar flags.
     * Nothing is sent while the listener is missing or the page is not visible; onVisible sends
     * again later.
     */
    private void notifyDetailGot() {
        if (detailListener != null && isFragmentVisible()) {
            detailListener.onGetDetail(position, question, answerLiked, likeNum, commentNum, answer);
            detailListener.showBottomBar(hasQuestion, deleted);
        }
    }

    /**
     * Concatenates the non-empty parts with no separator, for example ["a", "", "b"] gives "ab"; a
     * null list gives null and a list of only empty parts gives "". Callers use this both to
     * decide whether copy is offered and to copy the text.
     */
    private String joinContents(List<String> list) {
        if (list == null) {
            return null;
        }
        StringBuilder builder = new StringBuilder();
        for (String item : list) {
            if (TextUtils.isEmpty(item)) {
                continue;
            }
            builder.append(item);
        }
        return builder.toString();
    }

    /**
     * Builds the comment menu from three facts: whether the comment has text to copy, whether the
     * logged-in user wrote it, and whether they wrote the answer. Authors get copy and delete;
     * answer creators also get reply, report and delete; others get reply, copy and report. Each
     * types array is paired by index with its resource label array.
     */
    private void showCommentOperDialog(final CommentItem item) {
        if (item == null) {
            return;
        }
        long uid = UserDataMgr.getInstance().getUID();
        boolean mine = item.uid == uid;
        boolean creator = answerUid == uid;

        String[] strings = null;
        int[] types = null;
        if (!TextUtils.isEmpty(joinContents(item.contents))) {
            if (mine || creator) {
                if (mine) {
                    strings = getResources().getStringArray(R.array.parent_detail_own_oper_list1);
                    types = new int[]{IListDialogConst.S_TYPE_COPY_COMMENT, IListDialogConst.S_TYPE_DELETE_COMMENT, IListDialogConst.S_TYPE_CANCEL};
                } else {
                    strings = getResources().getStringArray(R.array.parent_detail_other_oper_list1);
                    types = new int[]{IListDialogConst.S_TYPE_REPLY_COMMENT, IListDialogConst.S_TYPE_REPORT_COMMENT, IListDialogConst.S_TYPE_COPY_COMMENT, IListDialogConst.S_TYPE_DELETE_COMMENT, IListDialogConst.S_TYPE_CANCEL};
                }
            } else {
                strings = getResources().getStringArray(R.array.parent_detail_other_oper_list);
                types = new int[]{IListDialogConst.S_TYPE_REPLY_COMMENT, IListDialogConst.S_TYPE_COPY_COMMENT, IListDialogConst.S_TYPE_REPORT_COMMENT, IListDialogConst.S_TYPE_CANCEL};
            }
        } else {
            if (mine || creator) {
                if (mine) {
                    strings = getResources().getStringArray(R.array.parent_detail_own_oper_list);
                    types = new int[]{IListDialogConst.S_TYPE_DELETE_COMMENT, IListDialogConst.S_TYPE_CANCEL};
                } else {
                    strings = getResources().getStringArray(R.array.parent_detail_other_oper_list2);
                    types = new int[]{IListDialogConst.S_TYPE_REPLY_COMMENT, IListDialogConst.S_TYPE_REPORT_COMMENT, IListDialogConst.S_TYPE_DELETE_COMMENT, IListDialogConst.S_TYPE_CANCEL};
                }
            } else {
                strings = getResources().getStringArray(R.array.parent_detail_other_oper_list3);
                types = new int[]{IListDialogConst.S_TYPE_REPLY_COMMENT, IListDialogConst.S_TYPE_REPORT_COMMENT, IListDialogConst.S_TYPE_CANCEL};
            }
        }
        ListDialogConfig config;
        config = new ListDialogConfig.Builder()
                .withTitle(getString(R.string.str_operation))
                .withCanCancel(true)
                .withTypes(types)
                .withValues(strings)
                .build();
        DWDialog.showListDialogV2(getContext(), config, new DWDialog.OnDlgListItemClickListenerV2() {
            @Override
            public void onListItemClickWithType(int actionType) {
                switch (actionType) {
                    case IListDialogConst.S_TYPE_REPLY_COMMENT: // reply
                        // Authors and answer creators reply directly; other users must have a
                        // screen name first, or the fix-name dialog is shown instead.
                        if (mine || creator) {
                            replyToComment(item);
                        } else {
                            if (ConfigUtils.isEmptyUserName()) {
                                ConfigCommonUtils.showFixNameErrorDlg(getContext(), 2, 0L);
                            } else {
                                replyToComment(item);
                            }
                        }
                        break;
                    case IListDialogConst.S_TYPE_REPORT_COMMENT: // report
                        showReportDialog(item.uid, true, item.logTrackInfoV2);
                        break;
                    case IListDialogConst.S_TYPE_COPY_COMMENT: // copy
                        copyText(joinContents(item.contents));
                        break;
                    case IListDialogConst.S_TYPE_DELETE_COMMENT: // delete
                        confirmDeleteComment(item.commentId, item.replyNum);
                        break;
                }
            }
        });
    }

    /**
     * Operator menu for a comment: sensitive, operator delete, reply and cancel, plus a personal
     * delete when the operator wrote the comment.
     */
    private void showOperatorCommentDialog(final CommentItem item) {
        if (item == null) {
            return;
        }
        long uid = UserDataMgr.getInstance().getUID();
        boolean own = item.uid == uid;

        String[] strings = null;
        int[] types = null;
        if (own) {
            strings = new String[]{getString(R.string.str_comment_sensitive), getString(R.string.str_delete),
                    getString(R.string.str_comment_operate_delete),
                    getString(R.string.str_comment_reply), getString(R.string.cancel)};
            types = new int[]{IListDialogConst.S_TYPE_SENSITIVE, IListDialogConst.S_TYPE_DELETE_COMMENT, IListDialogConst.S_TYPE_DELETE_FOR_OPERATION, IListDialogConst.S_TYPE_REPLY_COMMENT, IListDialogConst.S_TYPE_CANCEL};
        } else {
            strings = new String[]{getString(R.string.str_comment_sensitive), getString(R.string.str_comment_operate_delete),
                    getString(R.string.str_comment_reply), getString(R.string.cancel)};
            types = new int[]{IListDialogConst.S_TYPE_SENSITIVE, IListDialogConst.S_TYPE_DELETE_FOR_OPERATION, IListDialogConst.S_TYPE_REPLY_COMMENT, IListDialogConst.S_TYPE_CANCEL};
        }
        ListDialogConfig config;
        config = new ListDialogConfig.Builder()
                .withTitle(getString(R.string.str_operation))
                .withCanCancel(true)
                .withTypes(types)
                .withValues(strings)
                .build();
        // Same value as own; captured as final for the click listener.
        final boolean mine = uid == item.uid;
        DWDialog.showListDialogV2(getContext(), config, new DWDialog.OnDlgListItemClickListenerV2() {
            @Override
            public void onListItemClickWithType(int actionType) {
                switch (actionType) {
                    // An operator cannot reply to their own comment from this menu; a tip is shown
                    // instead.
                    case IListDialogConst.S_TYPE_REPLY_COMMENT: // reply
                        if (mine) {
                            ConfigCommonUtils.showTipInfo(getContext(), R.string.str_opt_not_mine_reply_tip);
                        } else {
                            replyToComment(item);
                        }
                        break;
                    case IListDialogConst.S_TYPE_DELETE_COMMENT: // delete own comment
                        if (mine) {
                            // The request and its waiting dialog come only on a positive click.
                            confirmDeleteComment(item.commentId, item.replyNum);
                        } else {
                            ConfigCommonUtils.showTipInfo(getContext(), R.string.str_parent_opt_not_mine_tip);
                        }
                        break;
                    case IListDialogConst.S_TYPE_DELETE_FOR_OPERATION: // operator delete
                        confirmOptDeleteComment(item.commentId, item.replyNum, false);
                        break;
                    // Marking as sensitive has no confirmation step; the request goes out at once
                    // with the waiting dialog shown.
                    case IListDialogConst.S_TYPE_SENSITIVE: // mark as sensitive
                        showBTWaittingDialog();
                        IDeaMgr.getInstance().requestOptCommentSensitive(answerId, item.commentId);
                        break;
                }
            }
        });
    }

    /**
     * Asks for confirmation before the delete request; the reply count travels with it. The list
     * changes only when the delete response arrives.
     */
    private void confirmDeleteComment(final long commentId, final int replyNum) {
        DWDialog.showCommonDialog(getContext(), R.string.str_prompt,
                R.string.str_parent_sure_to_delete_this_comment, R.layout.bt_custom_hdialog,
                true, R.string.str_confirm, R.string.str_cancel,
                new DWDialog.OnDlgClickListener() {
                    @Override
                    public void onPositiveClick() {
                        showBTWaittingDialog();
                        IDeaMgr.getInstance().requestDeleteComment(answerId, commentId, replyNum);
                    }

                    @Override
                    public void onNegativeClick() {
                    }
                });
    }

    /**
     * Opens the reply screen for a comment. The prompt uses the comment author's screen name;
     * without a user item the name is null and the uid 0.
     */
    private void replyToComment(CommentItem commentItem) {
        if (commentItem == null) {
            return;
        }
        String userName = null;
        long uid = 0;
        if (commentItem.libUserItem != null) {
            uid = commentItem.libUserItem.uid;
            userName = getResources().getString(R.string.str_reply_format, commentItem.libUserItem.screenName);
        }
        final Intent intent = AddCommentActivity.buildIntentToReply2Comment(getContext(), answerId, commentItem.commentId, userName, uid);
        startActivity(intent);
    }

    /**
     * Confirmation step for an operator comment delete; its only caller in this class passes false
     * for isOperatorDelete.
     */
    private void confirmOptDeleteComment(final long commentId, final int replyNum, final boolean isOperatorDelete) {
        DWDialog.showCommonDialog(getContext(), R.string.str_prompt,
                R.string.str_parent_sure_to_delete_this_comment, R.layout.bt_custom_hdialog,
                true, R.string.str_confirm, R.string.str_cancel,
                new DWDialog.OnDlgClickListener() {
                    @Override
                    public void onPositiveClick() {
                        showBTWaittingDialog();
                        IDeaMgr.getInstance().requestOptCommentDelete(answerId, commentId, replyNum, isOperatorDelete);
                    }

                    @Override
                    public void onNegativeClick() {
                    }
                });
    }

    /**
     * Lowers commentNum by one for the comment and by its reply count, clamped at 0, then removes
     * its rows. Example: commentNum 10 and a comment with 3 replies gives 10 - 1 - 3 = 6. When no
     * comment rows remain, both title rows are removed and the answer row gets its minimum height.
     */
    private void removeComment(long commentId) {
        commentNum--;
        if (commentNum < 0) {
            commentNum = 0;
        }
        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                BaseItem item = items.get(i);
                if (item != null && (item.itemType == 2 || item.itemType == 3)) {
                    CommentItem commentItem = (CommentItem) item;
                    if (commentItem.commentId == commentId) {
                        // The same comment can appear in the hot and the all lists, so each
                        // matching row subtracts its replies and is removed.
                        commentNum -= commentItem.replyNum;
                        if (commentNum < 0) {
                            commentNum = 0;
                        }
                        items.remove(i);
                    }
                }
            }
            boolean hasComment = false;
            for (int i = 0; i < items.size(); i++) {
                BaseItem item = items.get(i);
                if (item != null && (item.itemType == 2 || item.itemType == 3)) {
                    hasComment = true;
                    break;
                }
            }
            // Titles are removed scanning from the end so earlier indexes stay valid while rows
            // are taken out.
            if (!hasComment) {
                for (int i = items.size() - 1; i >= 0; --i) {
                    BaseItem item = items.get(i);
                    if (item != null && (item.itemType == 5 || item.itemType == 4)) {
                        items.remove(i);
                    }
                }
                if(answerItem != null){
                    answerItem.needMinHeight = true;
                }
            }

        }
        // The adapter is refreshed before the titles are rewritten and the host notified.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        updateAllCommentTitle();
        notifyDetailGot();
    }

    /**
     * For each row of the comment, lowers commentNum and the row's reply count by one (both
     * clamped at 0) and replaces its replies with the server list. A null list is passed on to the
     * row unchanged.
     */
    private void removeReply(long commentId, List<Reply> list) {
        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                BaseItem item = items.get(i);
                if (item != null && (item.itemType == 2 || item.itemType == 3)) {
                    CommentItem commentItem = (CommentItem) item;
                    if (commentItem.commentId == commentId) {
                        commentNum--;
                        if (commentNum < 0) {
                            commentNum = 0;
                        }
                        commentItem.replyNum--;
                        if (commentItem.replyNum < 0) {
                            commentItem.replyNum = 0;
                        }
                        commentItem.update(list, userCacheHelper);
                    }
                }
            }
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            updateAllCommentTitle();
            notifyDetailGot();
        }
    }

    /**
     * Treats the list as the full reply list of one comment: the comment id comes from the first
     * reply and the row's reply count becomes the list size. commentNum still grows by one even
     * when the list is empty and no row matches.
     */
    private void addReply(List<Reply> list) {
        if (list == null) {
            return;
        }
        commentNum++;
        Reply firstReply = null;
        if (!list.isEmpty()) {
            firstReply = list.get(0);
        }
        long cid = 0;
        if (firstReply != null && firstReply.getCid() != null) {
            cid = firstReply.getCid();
        }
        int replyNum = list.size();
        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                BaseItem item = items.get(i);
                if (item != null && (item.itemType == 3 || item.itemType == 2)) {
                    CommentItem commentItem = (CommentItem) item;
                    if (commentItem.commentId == cid) {
                        commentItem.replyNum = replyNum;
                        commentItem.update(list, userCacheHelper);
                    }
                }
            }
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        updateAllCommentTitle();
        notifyDetailGot();
    }

    /**
     * Sets the like flag on every row of the comment and clears its zaning flag. When changeNum is
     * true the count moves by one, never below 0; for example likeNum 0 and an unlike stays 0.
     */
    private void updateCommentLike(long cid, boolean like, boolean changeNum) {
        boolean update = false;
        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                BaseItem item = items.get(i);
                if (item != null && (item.itemType == 3 || item.itemType == 2)) {
                    CommentItem commentItem = (CommentItem) item;
                    if (commentItem.commentId == cid) {
                        commentItem.liked = like;
                        commentItem.zaning = false;
                        if (changeNum) {
                            if (like) {
                                commentItem.likeNum++;
                            } else {
                                commentItem.likeNum--;
                                if (commentItem.likeNum < 0) {
                                    commentItem.likeNum = 0;
                                }
                            }
                        }
                        update = true;
                    }
                }
            }
        }
        // The adapter is refreshed only when at least one row matched.
        if (update && adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Adds a comment posted by this user. It goes right after the first all-comments title; if
     * there is none, a new title and a bottom-marked comment row are appended at the end. The
     * answer row then drops its minimum height.
     */
    private void addNewComment(Comment comment) {
        if (comment != null && items != null) {
            commentNum++;
            try {
                if (items != null) {
                    boolean add = false;
                    for (int i = 0; i < items.size(); i++) {
                        BaseItem item = items.get(i);
                        if (item != null && item.itemType == 5) {
                            CommentItem commentItem = new CommentItem(3, comment, questionUid, userCacheHelper);
                            items.add(i + 1, commentItem);
                            add = true;
                            break;
                        }
                    }
                    if (!add) {
                        // The title is built with commentNum already increased, so the first
                        // comment shows a count of 1 when the count was 0.
                        String title = String.format(getContext().getString(R.string.str_all_comment), commentNum);
                        CommentTitleItem item = new CommentTitleItem(5, title);
                        items.add(item);
                        CommentItem commentItem = new CommentItem(3, comment, questionUid, userCacheHelper);
                        commentItem.isBottom = true;
                        items.add(commentItem);
                    }
                }
                if(answerItem != null){
                    answerItem.needMinHeight = false;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            updateAllCommentTitle();
            notifyDetailGot();
        }
    }

    /**
     * Rewrites every all-comments title with the current commentNum; hot-comment titles keep their
     * text.
     */
    private void updateAllCommentTitle() {
        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                BaseItem item = items.get(i);
                if (item != null && item.itemType == 5) {
                    String title = String.format(getContext().getString(R.string.str_all_comment), commentNum);
                    CommentTitleItem commentTitleItem = (CommentTitleItem) item;
                    commentTitleItem.update(title);
                }
            }
        }
    }

    /**
     * Logs the like or unlike with "1" or "0" and the row's track info, then sends the request
     * after a short delay.
     */
    @Override
    public void onCommentLiked(long cid, boolean like, String trackInfo) {
        String paramV = like ? "1" : "0";
        HashMap<String, String> ext = AliAnalytics.getLogExtInfo(null, paramV, null, null, null, null, null, null);
        AliAnalytics.logParentingV3(getPageNameWithId(), "Like", trackInfo, ext);
        postCommentLike(cid, like);
    }

    /**
     * After 200 ms the like request is sent and a local like broadcast is posted. That broadcast
     * reaches the local_comment_like_update handler, which updates the rows and the count. Without
     * a handler nothing is sent.
     */
    private void postCommentLike(final long cid, final boolean like) {
        if (handler != null) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    IDeaMgr.getInstance().requestCommentLike(cid, like, answerId);
                    IDeaMgr.getInstance().sendCommentLikeStatusUpdate(answerId, cid, like);
                }
            }, 200);
        }
    }

    @Override
    public void onAvatar(long uid) {
        openUserHome(uid);
    }

    /**
     * A reply written by the logged-in user opens the own-reply menu; any other reply opens the
     * reply-to-reply screen.
     */
    @Override
    public void onReply(long uid, long replyId, String userScreenName, long cid) {
        boolean self = uid == UserDataMgr.getInstance().getUID();
        if (self) {
            showOwnReplyDialog(cid, replyId);
        } else {
            Intent intent = AddCommentActivity.buildIntentToReply2Reply(getContext(), answerId, cid, replyId, uid, userScreenName);
            startActivity(intent);
        }
    }


    /**
     * Returns the first comment row with the id; hot comments come before the all list, so a
     * comment in both resolves to its hot row. Returns null when none matches.
     */
    private CommentItem findCommentItem(long commentId) {
        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                BaseItem item = items.get(i);
                if (item != null && (item.itemType == 2 || item.itemType == 3)) {
                    CommentItem commentItem = (CommentItem) item;
                    if (commentId == commentItem.commentId) {
                        return commentItem;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Looks the reply up by id in the comment's reply rows; null when the comment, its reply list
     * or the reply is missing.
     */
    private ReplyItem findReplyItem(CommentItem commentItem, long replyId) {
        ReplyItem replyItem = null;
        if (commentItem != null && commentItem.replyItemList != null) {
            for (ReplyItem item : commentItem.replyItemList) {
                if (item != null && item.replyId == replyId) {
                    replyItem = item;
                    break;
                }
            }
        }
        return replyItem;
    }

    /**
     * Reply menu used when the user wrote the reply or the comment. Report is offered only when
     * the user wrote the comment or the answer but not the reply; delete is always offered.
     * Nothing is shown when the comment row is not found.
     */
    private void showOwnReplyDialog(final long commentId, final long replyId) {
        CommentItem commentItem = findCommentItem(commentId);
        if (commentItem != null) {
            final ReplyItem replyItem = findReplyItem(commentItem, replyId);
            long uid = replyItem != null ? replyItem.uid : 0;
            long login = UserDataMgr.getInstance().getUID();
            boolean commentMine = commentItem.uid == login;
            boolean replyMine = uid == login;
            boolean creator = answerUid == login;
            String cope = getResources().getString(R.string.str_parent_copy);
            String delete = getResources().getString(R.string.str_parent_delete);
            String report = getResources().getString(R.string.str_parent_report);
            String cancel = getResources().getString(R.string.str_parent_cancel);
            final String[] items;
            int[] types;
            if ((creator || commentMine) && !replyMine) {
                items = new String[]{cope, delete, report, cancel};
                types = new int[]{IListDialogConst.S_TYPE_COPY_COMMENT, IListDialogConst.S_TYPE_DELETE_COMMENT, IListDialogConst.S_TYPE_REPORT_COMMENT, IListDialogConst.S_TYPE_CANCEL};
            } else {
                items = new String[]{cope, delete, cancel};
                types = new int[]{IListDialogConst.S_TYPE_COPY_COMMENT, IListDialogConst.S_TYPE_DELETE_COMMENT, IListDialogConst.S_TYPE_CANCEL};
            }
            ListDialogConfig config;
            config = new ListDialogConfig.Builder()
                    .withTitle(getString(R.string.str_operation))
                    .withCanCancel(true)
                    .withTypes(types)
                    .withValues(items)
                    .build();
            final boolean mine = commentMine;
            final boolean creatorAuthor = creator;
            final boolean myReply = replyMine;
            DWDialog.showListDialogV2(getContext(), config, new DWDialog.OnDlgListItemClickListenerV2() {
                @Override
                public void onListItemClickWithType(int actionType) {
                    switch (actionType) {
                        case IListDialogConst.S_TYPE_DELETE_COMMENT: // delete
                            showBTWaittingDialog();
                            IDeaMgr.getInstance().requestDeleteReply(answerId, commentId, replyId);
                            break;
                        case IListDialogConst.S_TYPE_REPORT_COMMENT: // report
                            // The report check is repeated at click time with the same flags that
                            // chose the menu, and it also needs the reply row to exist.
                            if ((mine || creatorAuthor) && !myReply) {
                                if (replyItem != null) {
                                    showReportDialog(replyItem.uid, false, replyItem.logTrackInfoV2);
                                }
                            }
                            break;
                        case IListDialogConst.S_TYPE_COPY_COMMENT: // copy
                            if (replyItem != null) {
                                copyText(replyItem.data);
                            }
                            break;
                    }
                }
            });
        }
    }

    /**
     * Opens the image viewer through the router with saving allowed; a null intent or any
     * exception leaves the screen unchanged.
     */
    private void openLargeView(LargeViewParams params, int position) {
        try {
            Intent intent = QbbRouter.with(this).build("qbb6url://app/largeView/base")
                .forIntent();
            if (intent == null) {
                return;
            }
            intent.putExtra("can_save", true);
            intent.putExtra("extra_large_view_params", params);
            intent.putExtra("position", position);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Logs the thumbnail view and opens that single image at index 0.
     */
    @Override
    public void onCommentThumbClick(FileItem fileItem, String trackInfo) {
        if (fileItem == null) {
            return;
        }
        AliAnalytics.logParentingV3(getPageNameWithId(), "View_Image", trackInfo);
        LargeViewParams params = LargeViewParam.makeParams(fileItem);
        openLargeView(params, 0);
    }

    /**
     * Opens the full comment screen with the answer and question author ids, which that screen
     * receives here.
     */
    private void openCommentDetail(long cid) {
        final Intent intent = CommentDetailActivity.newIntent(getContext(), answerId, cid, answerUid, questionUid);
        startActivity(intent);
    }

    @Override
    public void onReplyMoreClick(long cid) {
        openCommentDetail(cid);
    }

    /**
     * Operators get the operator reply menu. Other users get the own-reply menu when they wrote
     * the comment, otherwise the menu for replies under others' comments.
     */
    @Override
    public void onLongReplyClick(long cid, long replyId) {
        if(ConfigUtils.isOperator()){
            showReplyLongDialog(cid, replyId);
        }else{
            long uid = UserDataMgr.getInstance().getUID();
            boolean commentMine = getCommentUid(cid) == uid;
            if (commentMine) {
                showOwnReplyDialog(cid, replyId);
            } else {
                showOtherReplyDialog(cid, replyId);
            }
        }
    }

    /**
     * Returns 0 when the comment row is not in the list.
     */
    private long getCommentUid(long commentId) {
        CommentItem commentItem = findCommentItem(commentId);
        return commentItem != null ? commentItem.uid : 0;
    }

    /**
     * The copy tip is shown only when the clipboard write succeeds.
     */
    private void copyText(String text) {
        if (ClipboardUtils.setText(getContext(), text)) {
            ConfigCommonUtils.showTipInfo(getContext(), R.string.str_article_copy);
        }
    }

    /**
     * The menu depends on the reply author and the answer creator: creators get copy, delete and
     * report on others' replies, authors get copy and delete, everyone else copy and report. A
     * reply that is not found gives uid 0, so copy and report then do nothing.
     */
    private void showOtherReplyDialog(final long commentId, final long replyId) {
        CommentItem commentItem = findCommentItem(commentId);
        ReplyItem replyItem = null;
        long uid = 0;
        if (commentItem != null) {
            replyItem = findReplyItem(commentItem, replyId);
            if (replyItem != null) {
                uid = replyItem.uid;
            }
        }
        final ReplyItem reply = replyItem;
        boolean mine = uid == UserDataMgr.getInstance().getUID();
        boolean creator = answerUid == UserDataMgr.getInstance().getUID();
        String cope = getResources().getString(R.string.str_parent_copy);
        String delete = getResources().getString(R.string.str_parent_delete);
        String report = getResources().getString(R.string.str_parent_report);
        String cancel = getResources().getString(R.string.str_parent_cancel);
        String[] items = null;
        int[] types = null;
        if (creator && !mine) {
            items = new String[]{cope, delete, report, cancel};
            types = new int[]{IListDialogConst.S_TYPE_COPY_COMMENT, IListDialogConst.S_TYPE_DELETE_COMMENT, IListDialogConst.S_TYPE_REPORT_COMMENT, IListDialogConst.S_TYPE_CANCEL};
        } else if (mine) {
            items = new String[]{cope, delete, cancel};
            types = new int[]{IListDialogConst.S_TYPE_COPY_COMMENT, IListDialogConst.S_TYPE_DELETE_COMMENT, IListDialogConst.S_TYPE_CANCEL};
        } else {
            items = new String[]{cope, report, cancel};
            types = new int[]{IListDialogConst.S_TYPE_COPY_COMMENT, IListDialogConst.S_TYPE_REPORT_COMMENT, IListDialogConst.S_TYPE_CANCEL};
        }
        ListDialogConfig config;
        config = new ListDialogConfig.Builder()
                .withTitle(getString(R.string.str_operation))
                .withCanCancel(true)
                .withTypes(types)
                .withValues(items)
                .build();
        DWDialog.showListDialogV2(getContext(), config, new DWDialog.OnDlgListItemClickListenerV2() {
            @Override
            public void onListItemClickWithType(int actionType) {
                switch (actionType) {
                    case IListDialogConst.S_TYPE_DELETE_COMMENT: // delete
                        showBTWaittingDialog();
                        IDeaMgr.getInstance().requestDeleteReply(answerId, commentId, replyId);
                        break;
                    case IListDialogConst.S_TYPE_REPORT_COMMENT: // report
                        if (reply != null) {
                            showReportDialog(reply.uid, false, reply.logTrackInfoV2);
                        }
                        break;
                    case IListDialogConst.S_TYPE_COPY_COMMENT: // copy
                        if (reply != null) {
                            copyText(reply.data);
                        }
                        break;
                }
            }
        });
    }

    /**
     * Confirms the report and then sends the complaint with the author uid and whether it targets
     * a reply; the result arrives in the "/audit/complain/add" handler.
     */
    private void showReportDialog(final long uid, boolean isComment, String trackInfo) {
        final boolean isReply = !isComment;
        int msgId = isComment ? R.string.str_parent_sure_to_report_this_comment :
                R.string.str_parent_sure_to_report_this_reply;
        DWDialog.showCommonDialog(getContext(), R.string.str_prompt,
                msgId, R.layout.bt_custom_hdialog, true, R.string.str_confirm, R.string.str_cancel,
                new DWDialog.OnDlgClickListener() {
                    @Override
                    public void onPositiveClick() {
                        showBTWaittingDialog();
                        IDeaMgr.getInstance().complainCommentOrReply(uid, isReply);
                    }

                    @Override
                    public void onNegativeClick() {
                    }
                });
    }

    /**
     * Operator menu for a reply. Personal delete is offered only when the operator wrote the
     * reply; otherwise reply is offered instead. Operator delete and copy are always there.
     */
    private void showReplyLongDialog(final long commentId, final long replyId) {
        CommentItem commentItem = findCommentItem(commentId);
        boolean mine = false;
        if (commentItem != null) {
            ReplyItem replyItem = findReplyItem(commentItem, replyId);
            if (replyItem != null) {
                long uid = UserDataMgr.getInstance().getUID();
                mine = replyItem.uid == uid;
            }
        }
        String[] items = null;
        int[] types = null;
        if (mine) {
            items = new String[]{getString(R.string.str_copy), getString(R.string.str_delete),
                    getString(R.string.str_comment_operate_delete), getString(R.string.cancel)};
            types = new int[]{IListDialogConst.S_TYPE_COPY_COMMENT, IListDialogConst.S_TYPE_DELETE_COMMENT, IListDialogConst.S_TYPE_DELETE_FOR_OPERATION, IListDialogConst.S_TYPE_CANCEL};
        } else {
            items = new String[]{getString(R.string.str_copy), getString(R.string.str_comment_operate_delete),
                    getString(R.string.str_comment_reply), getString(R.string.cancel)};
            types = new int[]{IListDialogConst.S_TYPE_COPY_COMMENT, IListDialogConst.S_TYPE_DELETE_FOR_OPERATION, IListDialogConst.S_TYPE_REPLY_COMMENT, IListDialogConst.S_TYPE_CANCEL};
        }
        ListDialogConfig config;
        config = new ListDialogConfig.Builder()
                .withTitle(getString(R.string.str_operation))
                .withCanCancel(true)
                .withTypes(types)
                .withValues(items)
                .build();
        DWDialog.showListDialogV2(getContext(), config, new DWDialog.OnDlgListItemClickListenerV2() {
            @Override
            public void onListItemClickWithType(int actionType) {
                // Each action looks the comment and reply up again at click time, since the rows
                // may have changed while the dialog was open.
                switch (actionType) {
                    case IListDialogConst.S_TYPE_DELETE_COMMENT: // delete own reply
                        CommentItem commentItem = findCommentItem(commentId);
                        if (commentItem != null) {
                            ReplyItem replyItem = findReplyItem(commentItem, replyId);
                            if (replyItem != null) {
                                long uid = UserDataMgr.getInstance().getUID();
                                if (replyItem.uid == uid) {
                                    showBTWaittingDialog();
                                    IDeaMgr.getInstance().requestDeleteReply(answerId, commentId, replyId);
                                } else {
                                    ConfigCommonUtils.showTipInfo(getContext(), R.string.str_parent_opt_not_mine_tip);
                                }
                            }
                        }
                        break;
                    case IListDialogConst.S_TYPE_DELETE_FOR_OPERATION: // operator delete
                        showBTWaittingDialog();
                        IDeaMgr.getInstance().requestOptReplyDelete(answerId, commentId, replyId, false);
                        break;
                    case IListDialogConst.S_TYPE_REPLY_COMMENT: // reply
                        CommentItem commentItem1 = findCommentItem(commentId);
                        if (commentItem1 != null) {
                            ReplyItem replyItem = findReplyItem(commentItem1, replyId);
                            if (replyItem != null) {
                                // When the reply author is the question author, a fixed suffix is
                                // added to the name in the reply prompt.
                                String userName = replyItem.uid == questionUid ? replyItem.userName + "(提问者)" : replyItem.userName;
                                onReply(replyItem.uid, replyItem.replyId,
                                        getString(R.string.str_reply_format, userName), commentId);
                            }
                        }
                        break;
                    case IListDialogConst.S_TYPE_COPY_COMMENT: // copy
                        CommentItem commentItem2 = findCommentItem(commentId);
                        if (commentItem2 != null) {
                            ReplyItem replyItem = findReplyItem(commentItem2, replyId);
                            if (replyItem != null) {
                                copyText(replyItem.data);
                            }
                        }
                        break;
                }
            }
        });
    }

    /**
     * Copy menu for the answer text, opened by a long press on the answer content.
     */
    private void showCopyDialog(final String text) {
        String[] strings = null;
        int[] values = null;

        strings = new String[]{getResources().getString(R.string.str_parent_copy),
                getResources().getString(R.string.str_vacci_title_right_cancel)};
        values = new int[]{IListDialogConst.S_TYPE_COPY, IListDialogConst.S_TYPE_CANCEL};
        ListDialogConfig config = new ListDialogConfig.Builder()
                .withCanCancel(true)
                .withTitle(getString(R.string.str_operation))
                .withTypes(values)
                .withValues(strings)
                .build();
        DWDialog.showListDialogV2(this, config,
                new DWDialog.OnDlgListItemClickListenerV2() {
                    @Override
                    public void onListItemClickWithType(int action) {
                        switch (action) {
                            case IListDialogConst.S_TYPE_COPY: // copy
                                copyText(text);
                                break;
                        }
                    }
                });
    }

    /**
     * No rows are loaded at the top of this list, so the upward load callback does nothing.
     */
    @Override
    public void onUpMore() {

    }

}
