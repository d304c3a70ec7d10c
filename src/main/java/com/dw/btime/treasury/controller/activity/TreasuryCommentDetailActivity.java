/*
 * Shows one library comment with its replies and lets the viewer like the comment, reply, copy,
 * delete or report replies, and page through more replies. onCreate sends the detail request for
 * the comment id from the intent, and every result comes back through the message receivers
 * registered in onRegisterMessageReceiver, each of which checks the comment id (or request id)
 * before touching the list. The list is held in mItems: a header item (type 0), reply items (type
 * 1) and at most one trailing load-more item (type 2), which CommentDetailAdapter binds to
 * matching holders. Paging state is kept in replyStartId and replyRequestId, and like state in
 * liked, likeNum and likeBusy, all shared between the receivers and the holders.
 */
package com.dw.btime.treasury.controller.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dw.btime.base_library.adapter.holder.RecyclerMoreHolder;
import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.config.FileConfig;
import com.dw.btime.base_library.config.LocalFileData;
import com.dw.btime.base_library.dialog.DWDialog;
import com.dw.btime.base_library.dialog.IListDialogConst;
import com.dw.btime.base_library.dialog.ListDialogConfig;
import com.dw.btime.base_library.utils.DWNetWorkUtils;
import com.dw.btime.base_library.view.BTMovementMethod;
import com.dw.btime.base_library.view.TitleBarV1;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerAdapter;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.base_library.view.recyclerview.OnItemClickListener;
import com.dw.btime.base_library.view.recyclerview.OnLoadMoreListener;
import com.dw.btime.base_library.view.recyclerview.RecyclerListView;
import com.dw.btime.base_library.view.text.BTClickSpanTextView;
import com.dw.btime.base_library.view.text.MonitorTextView;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.config.life.BTListBaseActivity;
import com.dw.btime.config.life.BaseActivity;
import com.dw.btime.config.utils.ConfigCommonUtils;
import com.dw.btime.config.utils.ConfigDateUtils;
import com.dw.btime.config.utils.ConfigUtils;
import com.dw.btime.dto.file.FileData;
import com.dw.btime.dto.news.LibraryComment;
import com.dw.btime.dto.news.LibraryCommentRes;
import com.dw.btime.dto.news.LibraryReply;
import com.dw.btime.dto.news.LibraryReplyListRes;
import com.dw.btime.mediapicker.LargeViewParam;
import com.dw.btime.mediapicker.LargeViewParams;
import com.dw.btime.module.qbb_fun.imageloader.ImageLoaderUtil;
import com.dw.btime.module.qbb_fun.utils.FileDataUtils;
import com.dw.btime.parent.R;
import com.dw.btime.parent.utils.IdeaViewUtils;
import com.dw.btime.parent.utils.ImageUrlUtil;
import com.dw.btime.provider.utils.ProviderCommunityUtils;
import com.dw.btime.treasury.TreasuryMgr;
import com.dw.btime.treasury.item.TreasuryCommentItem;
import com.dw.btime.treasury.item.TreasuryReplyItem;
import com.dw.core.imageloader.request.RequestManager;
import com.dw.core.imageloader.request.target.ITarget;
import com.dw.core.imageloader.request.target.SimpleITarget;
import com.dw.core.utils.ArrayUtils;
import com.dw.core.utils.BTMessageLooper;
import com.dw.core.utils.ClipboardUtils;
import com.dw.core.utils.MD5Digest;
import com.dw.router.QbbRouter;
import com.dw.router.obj.RouteUrl;
import com.dw.uc.mgr.UserDataMgr;

import java.io.File;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Implements the clickable-span listener so that tapping a reply-target name inside a reply's
 * text, or a reply avatar, routes through onSpanClick to the user's home page.
 */
public class TreasuryCommentDetailActivity extends BTListBaseActivity implements BTClickSpanTextView.OnClickableSpanListener{
    private RecyclerListView listView;
    /**
     * Header item for the comment. showComment replaces it on each detail response,
     * updateLikeState writes like values into it, and showReplies reuses it when it has to rebuild
     * mItems from nothing.
     */
    private TreasuryCommentItem commentItem;
    private CommentDetailAdapter adapter;
    /**
     * Comment id from the intent; every comment-scoped receiver compares the id in its message
     * bundle against this value and ignores messages for other comments.
     */
    private long commentId;
    /**
     * Author uid of the comment, set from the detail response and again from the header's user
     * item on each header bind; compared with the viewer's uid to hide the reply bar and to choose
     * which reply menu a long press opens.
     */
    private long commentUid;
    /**
     * Paging cursor sent with the next reply-page request. It comes from the detail or page
     * response and is 0 when the server gives none, which stops showComment and showReplies from
     * adding a load-more item.
     */
    private long replyStartId;
    /**
     * Accumulated reply data: taken from the detail response, grown with each loaded page, and
     * grown by appendReply only when the list has no load-more item.
     */
    private List<LibraryReply> replyList;
    private Handler handler;
    /**
     * Id of the reply-page request in flight; 0 means none. loadReplyList sends a request only at
     * 0, and the page receiver accepts only a response carrying this id.
     */
    private int replyRequestId = 0;
    /**
     * Set when the like animation starts and cleared when the like response arrives, so taps on
     * the like button in between are ignored and only one like request is outstanding.
     */
    private boolean likeBusy = false;
    /**
     * Current like state of the comment; the header bind copies it from the item, and the like
     * receiver overwrites it with the state that was requested.
     */
    private boolean liked;
    /**
     * Images of the comment from the last header bind; the thumbnail tap opens all of them in the
     * large viewer, starting at the first.
     */
    private List<FileItem> photoList;
    private Animation likeAnimation;
    /**
     * Like count mirrored from the header item by bindLike; updateLikeState moves it by one after
     * a successful like or unlike and writes it back into the item.
     */
    private int likeNum;
    private int treasuryItemId;
    private boolean fromNews;
    private LinearLayout commentBar;
    /**
     * Colour used for both the foreground and clickable spans over reply-target names in reply
     * text.
     */
    private int linkColor;
    /**
     * Screen name of the comment author from the header bind, used for the "reply to" hint and for
     * the tip passed to the reply composer.
     */
    private String userName;
    private MonitorTextView commentInput;
    private int contentType;
    /**
     * True between onPause and onResume; receivers check it before showing most error and result
     * toasts.
     */
    private boolean paused;

    /**
     * Builds the launch intent. A content type of 1008 is stored as 0 and any other value as is,
     * the same mapping openAddComment applies; "from_news" is not set here, so onCreate reads it
     * as false for intents built by this method.
     */
    public static Intent newIntent(Context context, long commentId, int contentType, int itemId) {
        Intent intent = new Intent(context, TreasuryCommentDetailActivity.class);
        if (contentType == 1008) {
            intent.putExtra("treasury_content_type", 0);
        } else {
            intent.putExtra("treasury_content_type", contentType);
        }
        intent.putExtra("community_comment_id", commentId);
        intent.putExtra("treasury_item_id", itemId);
        return intent;
    }

    /**
     * The Handler is bound to the looper of the thread constructing the activity and is used only
     * to delay the like request.
     */
    public TreasuryCommentDetailActivity() {
        handler = new Handler();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // setContentView must run before initViews, which looks up the views. The detail
        // request goes out last, once the list and empty views exist for its response.
        setStatusBarFlag(0xFF0000);
        paused = false;
        // Missing extras fall back to -1 for the content type and item id and to 0 for the comment
        // id; those values are passed on unchanged to like, reply and report requests.
        contentType = getIntent().getIntExtra("treasury_content_type", -1);
        treasuryItemId = getIntent().getIntExtra("treasury_item_id", -1);
        fromNews = getIntent().getBooleanExtra("from_news", false);
        likeAnimation = AnimationUtils.loadAnimation(this, R.anim.community_zan_anim);
        commentId = getIntent().getLongExtra("community_comment_id", 0);
        linkColor = getResources().getColor(R.color.text_link);
        setContentView(R.layout.treasury_comment_detail);
        initViews();
        requestDetail();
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
        // Only the reply-page request is tracked by id, so it is the only request cancelled when
        // the screen is destroyed.
        if (replyRequestId != 0) {
            TreasuryMgr.getInstance().cancelRequest(replyRequestId);
        }
    }
    private void closeDetail() {
        finish();
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        // Result of blocking a user: only a success or error toast, shown when the screen is not
        // paused; the list is not changed.
        registerMessageReceiver("/lib/opt/black/user/add",
                                          new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                hideBTWaittingDialog();
                if (isMessageOK(msg)) {
                    if (!paused) {
                        ConfigCommonUtils.showTipInfo(TreasuryCommentDetailActivity.this,
                                R.string.str_oper_succeed);
                    }
                } else {
                    if (!paused) {
                        if (DWNetWorkUtils.isNetworkError(msg.arg1)) {
                            ConfigCommonUtils.showError(TreasuryCommentDetailActivity.this,
                                    msg.arg1);
                        } else {
                            ConfigCommonUtils.showError(TreasuryCommentDetailActivity.this,
                                    BaseActivity.getErrorInfo(msg));
                        }
                    }
                }
            }
        });
        // Detail response for the comment. It fills the header, the first batch of replies and the
        // paging cursor, or shows an empty view when the comment is missing or the request failed.
        registerMessageReceiver("/library/comment/get/by/id", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle bundle = msg.getData();
                if (bundle == null) {
                    return;
                } else {
                    // A message without a bundle, or for a different comment id, is dropped before
                    // the progress view is touched, so another screen's request never hides this
                    // screen's spinner.
                    long commentId1 = bundle.getLong("community_comment_id", 0L);
                    if (commentId1 != commentId) {
                        return;
                    }
                }
                // The progress view is hidden for both success and failure once a response for
                // this comment arrives.
                IdeaViewUtils.setViewGone(mProgress);
                if (isMessageOK(msg)) {
                    LibraryCommentRes res = (LibraryCommentRes) msg.obj;
                    if (res != null) {
                        mLogTrack = res.getLogTrackInfo();
                        LibraryComment comment = res.getLibraryComment();
                        // The cursor is reset to 0 when the response has none, so a detail reload
                        // with no cursor removes paging even if an earlier response had one.
                        if (res.getReplyStartId() != null) {
                            replyStartId = res.getReplyStartId();
                        } else {
                            replyStartId = 0;
                        }
                        if (comment != null) {
                            setEmptyVisible(false, false, null);
                            if (comment.getUid() != null){
                                commentUid = comment.getUid();
                            }
                            // replyList is replaced only when the response carries a list;
                            // otherwise the earlier list is passed to showComment again.
                            if (comment.getReplyList() != null) {
                                replyList = comment.getReplyList();
                            }
                            showComment(comment, replyList);
                        } else {
                            setEmptyVisible(true, false, null);
                        }
                    }
                } else {
                    // Error codes 12003 and 12005 show the "comment does not exist" text. Any
                    // other error shows the empty view with its network flag only when nothing is
                    // listed yet, so a failed reload keeps the content already shown.
                    if (msg.arg1 == 12003 || msg.arg1 == 12005) {
                        String error = getResources().getString(R.string.str_parent_comment_not_exsit);
                        setEmptyVisible(true, false, error);
                    } else if (mItems == null || mItems.isEmpty()) {
                        setEmptyVisible(true, true, null);
                    }
                }
            }
        });
        // Response to a reply-page request: adds the new page to replyList and to the list, and
        // moves the paging cursor.
        registerMessageReceiver("/library/reply/list/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle bundle = msg.getData();
                int reqId = bundle.getInt("requestId", 0);
                // Responses are accepted only while a request is pending and only for that request
                // id. replyRequestId is cleared before the comment id check, so a matching id for
                // another comment still frees the slot for the next page.
                if (replyRequestId == 0 || replyRequestId != reqId) {
                    return;
                } else {
                    replyRequestId = 0;
                    long id = bundle != null ? bundle.getLong("community_comment_id", 0L) : 0;
                    if (id != commentId) {
                        return;
                    }
                }
                // On failure libraryReplyList stays null, and showReplies(null) still removes the
                // load-more item and adds nothing, so after a failed page no more pages are
                // requested until the list is rebuilt.
                List<LibraryReply> libraryReplyList = null;
                if (isMessageOK(msg)) {
                    LibraryReplyListRes res = (LibraryReplyListRes) msg.obj;
                    if (res != null) {
                        libraryReplyList = res.getReplyList();
                        if (res.getReplyStartId() != null) {
                            replyStartId = res.getReplyStartId();
                        } else {
                            replyStartId = 0;
                        }
                        // replyList keeps every reply loaded so far, while showReplies gets only
                        // this page, because it appends to mItems rather than rebuilding it.
                        if (replyList == null) {
                            replyList = new ArrayList<>();
                        }
                        if (res.getReplyList() != null) {
                            replyList.addAll(res.getReplyList());
                        }
                    }
                }
                showReplies(libraryReplyList);
            }
        });
        // Like response. The bundle carries the requested like state; on failure that state is
        // inverted back, and either way the header is rebound and likeBusy cleared.
        registerMessageReceiver("/library/comment/like", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle bundle = msg.getData();
                long id = 0;
                if (bundle != null) {
                    id = bundle.getLong("community_comment_id", 0L);
                }
                if (id != commentId) {
                    return;
                }
                if (bundle != null) {
                    // Example: liked false and likeNum 3, the user taps; the request asks for
                    // true. On success liked becomes true and updateLikeState makes likeNum 4; on
                    // failure liked flips back to false, likeNum stays 3 and the rebind restores
                    // the icon the animation changed.
                    liked = bundle.getBoolean("community_comment_like", false);
                }
                boolean success = true;
                if (!isMessageOK(msg)) {
                    success = false;
                    liked = !liked;
                    if (!paused) {
                        if (DWNetWorkUtils.isNetworkError(msg.arg1)) {
                            ConfigCommonUtils.showError(TreasuryCommentDetailActivity.this, msg.arg1);
                        } else {
                            ConfigCommonUtils.showError(TreasuryCommentDetailActivity.this, BaseActivity.getErrorInfo(msg));
                        }
                    }
                }
                updateLikeState(success);
                // likeBusy is cleared only after the header is refreshed, so a new tap always
                // starts from the state just shown.
                likeBusy = false;
            }
        });
        // Result of adding a reply. Only replies started from this screen, which openAddComment
        // marks with the "from_treasury_comment_detail" flag, and only for this comment, are added
        // here.
        registerMessageReceiver("/library/reply/add", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                hideBTWaittingDialog();
                Bundle bundle = msg.getData();
                boolean myReply = true;
                long id = 0;
                if (bundle != null) {
                    myReply = bundle.getBoolean("from_treasury_comment_detail", false);
                    id = bundle.getLong("community_comment_id", 0L);
                }
                // With no bundle, myReply stays true but id stays 0, so the message is dropped
                // unless commentId is itself 0.
                if (!myReply || id != commentId) {
                    return;
                }
                if (isMessageOK(msg)) {
                    LibraryReplyListRes res = (LibraryReplyListRes) msg.obj;
                    if (res != null && res.getReplyList() != null && !res.getReplyList().isEmpty()) {
                        // Only the first reply in the response is appended, through appendReply,
                        // which skips the local insert when more pages remain.
                        appendReply(res.getReplyList().get(0));
                    }
                }
            }
        });
        // Result of deleting the user's own reply; on success the reply item with the id from the
        // bundle is removed from the list and a success tip is shown.
        registerMessageReceiver("/library/reply/delete", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(final Message msg) {
                hideBTWaittingDialog();
                long replyId = 0;
                Bundle bundle = msg.getData();
                if (bundle != null) {
                    replyId = bundle.getLong("community_reply_id", 0L);
                }
                if (isMessageOK(msg)) {
                    removeReply(replyId);
                    ConfigCommonUtils.showTipInfo(TreasuryCommentDetailActivity.this,
                            R.string.str_community_delete_success);
                } else if (!paused) {
                    if (DWNetWorkUtils.isNetworkError(msg.arg1)) {
                        ConfigCommonUtils.showError(TreasuryCommentDetailActivity.this, msg.arg1);
                    } else {
                        ConfigCommonUtils.showError(TreasuryCommentDetailActivity.this,
                                BaseActivity.getErrorInfo(msg));
                    }
                }
            }
        });
        // Result of an operator delete; handled the same way as a normal reply delete, removing
        // the item by the reply id in the bundle.
        registerMessageReceiver("/lib/opt/library/reply/delete", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(final Message msg) {
                hideBTWaittingDialog();
                long replyId = 0;
                Bundle bundle = msg.getData();
                if (bundle != null) {
                    replyId = bundle.getLong("community_reply_id", 0L);
                }
                if (isMessageOK(msg)) {
                    removeReply(replyId);
                    ConfigCommonUtils.showTipInfo(TreasuryCommentDetailActivity.this,
                            R.string.str_community_delete_success);
                } else if (!paused) {
                    if (DWNetWorkUtils.isNetworkError(msg.arg1)) {
                        ConfigCommonUtils.showError(TreasuryCommentDetailActivity.this, msg.arg1);
                    } else {
                        ConfigCommonUtils.showError(TreasuryCommentDetailActivity.this,
                                BaseActivity.getErrorInfo(msg));
                    }
                }
            }
        });
        // Result of a report sent from reportReply; only a success or error toast, and only when
        // the screen is not paused.
        registerMessageReceiver("/audit/complain/add", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                hideBTWaittingDialog();
                if (isMessageOK(msg)) {
                    if (!paused) {
                        ConfigCommonUtils.showTipInfo(TreasuryCommentDetailActivity.this,
                                R.string.str_community_report_success);
                    }
                } else {
                    if (!paused) {
                        if (DWNetWorkUtils.isNetworkError(msg.arg1)) {
                            ConfigCommonUtils.showError(TreasuryCommentDetailActivity.this,
                                    msg.arg1);
                        } else {
                            ConfigCommonUtils.showError(TreasuryCommentDetailActivity.this,
                                    BaseActivity.getErrorInfo(msg));
                        }
                    }

                }
            }
        });
    }

    /**
     * Adds a reply the user just posted. When the list still has a load-more item, neither
     * replyList nor mItems changes; only when all replies are loaded is the reply added to both.
     * The adapter is notified and the list scrolled to its last position either way.
     */
    private void appendReply(LibraryReply baseReply) {
        if (baseReply == null) {
            return;
        }
        boolean hasMore = hasMoreItem();
        if (!hasMore) {
            if (replyList == null) {
                replyList = new ArrayList<>();
            }
            replyList.add(baseReply);
        }
        // A type-1 item is built even when it is not added, so a list with pending pages is only
        // refreshed and scrolled.
        TreasuryReplyItem item = new TreasuryReplyItem(1, baseReply);
        if (mItems != null) {
            if (!hasMore) {
                mItems.add(item);
            }
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
            try {
                // Scrolls to the last item, which is the new reply when it was appended, or the
                // load-more item when pages remain; the call is wrapped so a scroll failure does
                // not break the add flow.
                listView.smoothScrollToPosition(mItems.size() - 1);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // true when the list still ends with a load-more item
    private boolean hasMoreItem() {
        // Scans every item, not only the last, and returns true on the first type-2 item; an empty
        // or null list gives false.
        if (mItems != null) {
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem waittingItem = mItems.get(i);
                if (waittingItem != null && waittingItem.itemType == 2) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Removes the first reply item whose id matches and notifies the adapter only when something
     * was removed. The header and load-more items are never removed, and replyList is not changed.
     */
    private void removeReply(long replyId) {
        boolean changed = false;
        if (mItems != null) {
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem item = mItems.get(i);
                if (item != null && item.itemType == 1
                        && ((TreasuryReplyItem)item).replyId == replyId) {
                    mItems.remove(i);
                    changed = true;
                    break;
                }
            }
        }
        if (changed && adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }


    /**
     * Moves likeNum by one only on success: +1 when the new state is liked, -1 when unliked. On
     * failure the count is left alone, but the header is still rebound so the icon matches liked
     * again.
     */
    private void updateLikeState(boolean success) {
        if (success) {
            if (liked) {
                likeNum++;
            } else {
                likeNum--;
            }
        }
        // Writing into the header item matters because bindLike reads the icon and count from the
        // item and then copies likeNum back into the activity field.
        if (commentItem != null) {
            commentItem.liked = liked;
            commentItem.likeNum = likeNum;
        }
        //only update header view
        if (adapter != null) {
            adapter.notifyItemChanged(0);
        }
    }

    /**
     * Rebuilds the whole list from a detail response: a new header item, one item per non-null
     * reply, and a load-more item when the page looks full. The new list replaces mItems and is
     * handed to the adapter, which is created on the first call.
     */
    private void showComment(LibraryComment comment, List<LibraryReply> replies) {
        List<BaseItem> items = new ArrayList<>();
        TreasuryCommentItem commentItem = new TreasuryCommentItem(0, comment);
        this.commentItem = commentItem;
        items.add(commentItem);
        if (replies != null) {
            int count = replies.size();
            // A load-more item is added only when at least 100 replies came back and the server
            // gave a non-zero cursor. Example: 100 replies with cursor 5678 adds the item; 40
            // replies, or 100 with cursor 0, does not.
            boolean hasMore = count >= 100 && replyStartId != 0;
            long replyId = 0;
            for (int i = 0; i < replies.size(); i++) {
                LibraryReply reply = replies.get(i);
                if (reply != null) {
                    if (reply.getId() != null) {
                        replyId = reply.getId();
                    }
                    //Reduce duplicate reply
                    TreasuryReplyItem item = null;
                    // An existing reply item with the same id is updated from the new data and
                    // reused, and is removed from the old list so it can match only once. Old
                    // items that match nothing are dropped when mItems is replaced.
                    if (mItems != null) {
                        for (int j = 0; j < mItems.size(); j++) {
                            BaseItem loadingItem = mItems.get(j);
                            if (loadingItem != null && loadingItem.itemType == 1) {
                                TreasuryReplyItem cmtItem = (TreasuryReplyItem) loadingItem;
                                if (replyId == cmtItem.replyId) {
                                    item = cmtItem;
                                    cmtItem.update(reply);
                                    mItems.remove(j);
                                    break;
                                }
                            }
                        }
                    }
                    if (item == null) {
                        item = new TreasuryReplyItem(1, reply);
                    }
                    items.add(item);
                }
            }
            if (hasMore) {
                BaseItem more = new BaseItem(2);
                items.add(more);
            }
        }
        // The activity and the adapter share this list object, so later in-place edits by
        // appendReply, removeReply and showReplies are seen by the adapter once it is notified.
        mItems = items;
        if (adapter == null) {
            adapter = new CommentDetailAdapter(listView);
            adapter.setItems(mItems);
            listView.setAdapter(adapter);
        } else {
            adapter.setItems(mItems);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Adds one page of replies to the existing list. The previous load-more item is removed first,
     * the new reply items are appended, and a new load-more item is added if the page looks full,
     * so there is at most one and it stays last.
     */
    private void showReplies(List<LibraryReply> loadingReplies) {
        // When no list exists yet, a new one is started with the header item, if there is one, so
        // the page's replies follow the comment.
        if (mItems == null) {
            mItems = new ArrayList<>();
            if (commentItem != null) {
                mItems.add(commentItem);
            }
        } else {
            int count = mItems.size();
            if (count > 0) {
                // Scans from the end, where the load-more item sits, and removes only the first
                // one found.
                for (int i = count - 1; i >= 0; i--) {
                    BaseItem loadingItem = mItems.get(i);
                    if (loadingItem != null && loadingItem.itemType == 2) {
                        mItems.remove(i);
                        break;
                    }
                }
            }
        }
        if (loadingReplies != null && !loadingReplies.isEmpty()) {
            int count = loadingReplies.size();
            // Same rule as showComment: 100 or more replies plus a non-zero cursor means another
            // page may exist.
            boolean hasMore = count >= 100 && replyStartId != 0;
            for (int i = 0; i < loadingReplies.size(); i++) {
                LibraryReply reply = loadingReplies.get(i);
                if (reply != null) {
                    TreasuryReplyItem item = new TreasuryReplyItem(1, reply);
                    mItems.add(item);
                }
            }
            if (hasMore) {
                BaseItem item = new BaseItem(2);
                mItems.add(item);
            }
        }
        // The list is empty only when there is no header item and the page added nothing;
        // otherwise the empty view is hidden.
        if (mItems == null || mItems.isEmpty()) {
            setEmptyVisible(true, false, null);
        } else {
            setEmptyVisible(false, false, null);
        }
        if (adapter == null) {
            adapter = new CommentDetailAdapter(listView);
            adapter.setItems(mItems);
            listView.setAdapter(adapter);
        } else {
            adapter.setItems(mItems);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Finds the views, wires the title bar, the list's paging and item clicks, and the reply
     * input. It runs after setContentView and before any response can need listView.
     */
    private void initViews() {
        TitleBarV1 titleBar = findViewById(R.id.title_bar);
        titleBar.setTitleText(R.string.str_community_detail_comment);
        titleBar.setOnLeftItemClickListener(new TitleBarV1.OnLeftItemClickListener() {
            @Override
            public void onLeftItemClick(View view) {
                closeDetail();
            }
        });
        titleBar.setOnDoubleClickTitleListener(new TitleBarV1.OnDoubleClickTitleListener() {
            @Override
            public void onDoubleClickTitle(View v) {
                IdeaViewUtils.moveRecyclerListViewToTop(listView);
            }
        });
        mEmpty = findViewById(R.id.empty);
        // The empty view consumes every touch so taps do not pass through to the list beneath it.
        mEmpty.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        mProgress = findViewById(R.id.progress);
        listView = findViewById(R.id.list);
        listView.setLayoutManager(new LinearLayoutManager(this));
        // Reaching the end of the list asks for the next page from the current cursor;
        // loadReplyList ignores the call while a page request is pending. Pull-up loading is not
        // used.
        listView.setLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onBTMore() {
                loadReplyList(replyStartId);
            }

            @Override
            public void onUpMore() {
            }
        });
        // Only reply items react to taps. A tap on the viewer's own reply opens the reply menu; a
        // tap on anyone else's opens the composer, addressed to that reply and its author.
        listView.setItemClickListener(new OnItemClickListener(){
            @Override
            public void onItemClick(BaseRecyclerHolder holder, int position) {
                if (mItems == null) {
                    return;
                } else {
                    // Positions outside the current list are ignored, since the list may have
                    // changed after the tap was registered.
                    if (position < 0 || position >= mItems.size()) {
                        return;
                    }
                }
                BaseItem baseItem = mItems.get(position);
                if (baseItem == null) {
                    return;
                }
                if (baseItem.itemType == 1) {
                    TreasuryReplyItem item = (TreasuryReplyItem) mItems.get(position);
                    String replyTip = getResources().getString(R.string.str_reply_format, item.userName);
                    long replyId = item.replyId;
                    long replyTo = item.uidTo;
                    long uid = item.uid;
                    // Ownership is decided by comparing the reply's uid with the logged-in uid
                    // from UserDataMgr.
                    boolean isOwnReply = uid == UserDataMgr.getInstance().getUID() ? true : false;
                    if (isOwnReply) {
                        showReplyMenu(replyId);
                    } else {
                        openAddComment(replyTip, commentId, replyId, uid, true);
                    }
                }
            }
        });
        commentBar = (LinearLayout)findViewById(R.id.comment_bar);
        commentInput = (MonitorTextView) findViewById(R.id.comment_et);
        // Tapping the input opens the composer for a reply to the comment itself (reply id 0,
        // target the comment author). Without a user name, the fix-name dialog is shown with
        // action 2, and onActivityResult continues only when that same action comes back.
        commentInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ConfigUtils.isEmptyUserName()) {
                    ConfigCommonUtils.showFixNameErrorDlg(TreasuryCommentDetailActivity.this, 2, 0);
                } else {
                    String replyTip = getResources()
                            .getString(R.string.str_reply_format, userName);
                    openAddComment(replyTip, commentId, 0, commentUid, true);
                }
            }
        });
    }

    @Override
    public String getPageName() {
        return "Lib_Comment_Detail";
    }

    /**
     * Sends the detail request for commentId; the detail receiver accepts only a response whose
     * bundle carries this same id.
     */
    private void requestDetail() {
        TreasuryMgr.getInstance().requestCommentDetail(commentId);
    }

    /**
     * Opens the large image viewer through the router with saving allowed and the starting
     * position; if the router yields no intent, nothing happens.
     */
    protected void toPhotoGallery(LargeViewParams params, int position) {
        Intent intent = QbbRouter.with(this).build("qbb6url://app/largeView/base").forIntent();
        if (intent == null) {
            return;
        } else {
            intent.putExtra("can_save", true);
            intent.putExtra("extra_large_view_params", params);
            intent.putExtra("position", position);
            startActivity(intent);
        }
    }

    /**
     * Logs a "Like" event with "1" for like or "0" for unlike, then sends the request after 200
     * ms. The request carries the content type and item id from the intent together with the
     * comment id and the desired state.
     */
    private void requestLike(final long commentId, final boolean like, String logTrackInfo) {
        String id = "Like";
        String num = like==true? "1":"0";
        HashMap<String, String> info = AliAnalytics.getLogExtInfo(null,  num, null, null, null, null, null, null);
        AliAnalytics.logParentingV3(getPageNameWithId(), id, logTrackInfo, info);
        if (handler != null) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    TreasuryMgr.getInstance().requestCommentLike(contentType, treasuryItemId, commentId, like);
                }
            }, 200L);
        }
    }

    /**
     * True when the comment author's uid equals the logged-in uid; the header uses it to hide the
     * reply bar.
     */
    private boolean isOwnComment() {
        long myUid = UserDataMgr.getInstance().getUID();
        if (commentUid == myUid) {
            return true;
        }else {
            return false;
        }
    }
    /**
     * Resolves an image for a file item into a remote url, a local cache path and an optional
     * thumbnail, records the cache path on the item, and starts the load into the given target.
     * Items with an explicit url use an MD5-named file in the thumbnail cache; others are resolved
     * from their file data.
     */
    private void  loadImageItem(FileItem fileItem, ITarget<Drawable> target) {
        if (fileItem == null) {
            return;
        }
        int thumb = 0;
        String thumbPath = null;
        String url = null;
        String local = null;
        FileData fileData = null;
        boolean isLongImage = false;
        if (TextUtils.isEmpty(fileItem.url)) {
            if (fileItem.fileData == null) {
                // File data is parsed from the item's JSON only once and stored on the item, so
                // later binds of the same item skip the parse.
                if (fileItem.local) {
                    fileItem.fileData = FileDataUtils.createLocalFileData(fileItem.gsonData);
                } else {
                    fileItem.fileData = FileDataUtils.createFileData(fileItem.gsonData);
                }
            }
            if (fileItem.local) {
                if (fileItem.fileData instanceof LocalFileData) {
                    LocalFileData localFileData = (LocalFileData) fileItem.fileData;
                    local = localFileData.getExistFilePath();
                }
            } else {
                if (fileItem.fileData instanceof FileData) {
                    fileData = (FileData) fileItem.fileData;
                }
                // A remote item whose data did not parse as FileData returns here without calling
                // the loader, so the target gets no result and keeps its current image.
                if (fileData == null) {
                    return;
                }
                isLongImage = FileDataUtils.isLongImage(fileData);
                // The returned array is read by position: 0 is the remote url, 1 the local cache
                // path, and when index 2 is "larger", index 4 is a thumbnail path and index 5 a
                // number parsed as the thumbnail argument.
                String [] paths = ImageUrlUtil.getFitinImageUrl(fileData, fileItem.displayWidth, fileItem.displayHeight, true);
                if (paths != null) {
                    url = paths[0];
                    local = paths[1];
                    if ("larger".equals(paths[2])) {
                        thumbPath = paths[4];
                        thumb = Integer.parseInt(paths[5]);
                    }
                }
            }
        } else {
            url = fileItem.url;
            String md5 = null;
            try {
                // Cache name example: comment 42 and url U give the MD5 of the string "42"
                // followed by U plus ".jpg"; if the digest is unavailable the name falls back to
                // "42.jpg", which every url of that comment then shares.
                md5 = new MD5Digest().md5crypt(commentId + url);
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
            // The cache directory is created when missing, before any path inside it is handed to
            // the loader.
            File file = new File(FileConfig.getThumbnailCacheDir());
            if (!file.exists()) {
                file.mkdirs();
            }
            if (TextUtils.isEmpty(md5)) {
                local = FileConfig.getThumbnailCacheDir() + File.separator + commentId + ".jpg";
            } else {
                local = FileConfig.getThumbnailCacheDir() + File.separator + md5 + ".jpg";
            }
        }
        // The chosen cache path is kept on the item even when it is empty.
        fileItem.cachedFile = local;
        if (!TextUtils.isEmpty(local)) {
            // Local and long images pass mode 2 to the loader, all other images mode 0; url and
            // thumbnail may be null here.
            if (fileItem.local || isLongImage) {
                ImageLoaderUtil.loadImage(this, url, thumbPath, local, 2,
                        fileItem.displayWidth, fileItem.displayHeight, thumb, target,
                        RequestManager.generateRequestTag());
            } else {
                ImageLoaderUtil.loadImage(this, url, thumbPath, local, 0,
                        fileItem.displayWidth, fileItem.displayHeight, thumb, target,
                        RequestManager.generateRequestTag());
            }
        } else {
            // With no cache path, the other loader overload is called with empty sources and no
            // thumbnail.
            ImageLoaderUtil.loadImage(this, "", "", 0,
                    fileItem.displayWidth, fileItem.displayHeight, target,
                    RequestManager.generateRequestTag());
        }
    }

    @Override
    public void onSpanClick(long uid) {
        openUserHome(uid);
    }
    /**
     * Opens a user's home page through the router. Any exception from building or following the
     * route is swallowed, so a failed route leaves the user on this screen.
     */
    private void openUserHome(long uid) {
        try {
            RouteUrl url = new RouteUrl.Builder("qbb6url://community/user/home")
                    .withLong("uid", uid)
                    .withInt("type", -1)
                    .withLong("community_category_id", 0L)
                    .withBoolean("extra_show_remind_dialog", false)
                    .build();
            QbbRouter.with(this).build(url).go();
        } catch (Exception e) {

        }
    }
    /**
     * Starts the reply composer with the tip text, target uid, reply id (0 for a reply to the
     * comment) and comment id. It maps content type 1008 to 0 as newIntent does, and sets
     * "from_treasury_comment_detail" to true, which the reply-add receiver requires before it
     * appends the result here.
     */
    private void openAddComment(String replyTip, long commentId, long replyId, long uid, boolean isReply) {
        Intent intent = new Intent(this, TreasuryAddCommentActivity.class);
        intent.putExtra("community_reply_tip", replyTip);
        intent.putExtra("uid", uid);
        if (contentType == 1008) {
            intent.putExtra("treasury_content_type", 0);
        } else {
            intent.putExtra("treasury_content_type", contentType);
        }
        intent.putExtra("community_reply_id", replyId);
        intent.putExtra("community_comment_id", commentId);
        intent.putExtra("community_from_comment", false);
        intent.putExtra("from_treasury_comment_detail", true);
        intent.putExtra("treasury_item_id", treasuryItemId);
        startActivity(intent);
    }

    /**
     * Operator menu for a reply. It needs the reply to be in the list; the viewer's own reply
     * offers copy, delete, operator delete and cancel, and anyone else's offers copy, operator
     * delete, reply and cancel.
     */
    private void showReplyOptions(final long commentId, final long replyId) {
        final TreasuryReplyItem replyItem = findReplyItem(replyId);
        if (replyItem == null) {
            return;
        }
        boolean isMyReply = false;
        long myUid = UserDataMgr.getInstance().getUID();
        long replyUid = replyItem.uid;
        if (replyUid == myUid) {
            isMyReply = true;
        }
        String copy = getString(R.string.str_copy);
        String cancel = getString(R.string.cancel);
        String delete = getString(R.string.str_delete);
        String opDelete = getString(R.string.str_comment_operate_delete);
        String reply = getString(R.string.str_comment_reply);
        // The option labels and the type array are built in the same order, so the dialog reports
        // the type at the chosen label's index.
        String[] options = isMyReply ? new String[]{copy, delete, opDelete, cancel}
                : new String[]{copy, opDelete, reply, cancel};
        // 20 copy, 21 reply, 23 delete, 24 operator delete, 1 cancel
        int[] types = isMyReply ? new int[]{IListDialogConst.S_TYPE_COPY_COMMENT, IListDialogConst.S_TYPE_DELETE_COMMENT, IListDialogConst.S_TYPE_DELETE_FOR_OPERATION, IListDialogConst.S_TYPE_CANCEL}
                : new int[]{IListDialogConst.S_TYPE_COPY_COMMENT, IListDialogConst.S_TYPE_DELETE_FOR_OPERATION, IListDialogConst.S_TYPE_REPLY_COMMENT, IListDialogConst.S_TYPE_CANCEL};
        ListDialogConfig config = new ListDialogConfig.Builder()
                .withTitle(getString(R.string.str_operation))
                .withCanCancel(true)
                .withTypes(types)
                .withValues(options)
                .build();
        DWDialog.showListDialogV2(this, config, new DWDialog.OnDlgListItemClickListenerV2() {
            @Override
            public void onListItemClickWithType(int itemId) {
                switch (itemId) {
                    case IListDialogConst.S_TYPE_COPY_COMMENT: {
                        // Each action looks the reply up again by id, because the list may have
                        // changed while the dialog was open; if it is gone, the action does
                        // nothing.
                        TreasuryReplyItem item = findReplyItem(replyId);
                        if (item != null) {
                            copyText(item.data);
                        }
                    }
                    break;
                    case IListDialogConst.S_TYPE_REPLY_COMMENT: {
                        TreasuryReplyItem item = findReplyItem(replyId);
                        if (item != null) {
                            String replyTip = getResources().getString(R.string.str_reply_format, item.userName);
                            long replyId = item.replyId;
                            long uid = item.uid;
                            // Replying to one's own reply opens the reply menu instead of the
                            // composer, the same rule as a plain tap.
                            boolean isOwnReply = uid == UserDataMgr.getInstance().getUID() ? true : false;
                            if (isOwnReply) {
                                showReplyMenu(replyId);
                            } else {
                                openAddComment(replyTip, commentId, replyId, uid, true);
                            }
                        }
                    }
                    break;
                    case IListDialogConst.S_TYPE_DELETE_FOR_OPERATION: {
                        // Operator delete asks for no ownership check here; the waiting dialog is
                        // hidden by a delete receiver when the result comes back.
                        showBTWaittingDialog();
                        TreasuryMgr.getInstance().requestOptReplyDelete(commentId, replyId, false);
                    }
                    break;
                    case IListDialogConst.S_TYPE_DELETE_COMMENT: {
                        TreasuryReplyItem item = findReplyItem(replyId);
                        if (item != null) {
                            long myUid = UserDataMgr.getInstance().getUID();
                            // A normal delete goes out only for the viewer's own reply; for anyone
                            // else's reply a "not yours" tip is shown instead.
                            if (item.uid == myUid) {
                                showBTWaittingDialog();
                                TreasuryMgr.getInstance().requestDeleteReply(commentId, replyId);
                            } else {
                                ConfigCommonUtils.showTipInfo(TreasuryCommentDetailActivity.this,
                                        R.string.str_parent_opt_not_mine_tip);
                            }
                        }
                    }
                    break;
                }
            }
        });
    }
    /**
     * Linear search of mItems for the reply item with the given id; returns null when the list is
     * null or no reply matches.
     */
    private TreasuryReplyItem findReplyItem(long replyId) {
        TreasuryReplyItem found = null;
        if (mItems != null) {
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem baseItem = mItems.get(i);
                if (baseItem != null && baseItem.itemType == 1) {
                    TreasuryReplyItem item = (TreasuryReplyItem) baseItem;
                    long replyItemId = item.replyId;
                    if (replyId == replyItemId) {
                        found = item;
                        break;
                    }
                }
            }
        }
        return found;
    }

    /**
     * Long-press menu for a viewer who is neither an operator nor the comment author: copy, then
     * delete for the viewer's own reply or report for anyone else's, then cancel. A reply missing
     * from the list counts as uid 0.
     */
    private void showReplyLongMenu(final long replyId) {
        boolean isMyReply = false;
        long myUid = UserDataMgr.getInstance().getUID();
        TreasuryReplyItem replyItem = findReplyItem(replyId);
        long replyUid = replyItem != null ? replyItem.uid : 0;
        if (replyUid == myUid) {
            isMyReply = true;
        }
        String copy = getResources().getString(R.string.str_parent_copy);
        String delete = getResources().getString(R.string.str_parent_delete);
        String cancel = getResources().getString(R.string.str_parent_cancel);
        String report = getResources().getString(R.string.str_parent_report);
        String[] options = isMyReply ? new String[]{copy, delete, cancel}
                : new String[]{copy, report, cancel};
        // 20 copy, 22 report, 23 delete, 1 cancel
        int[] types = new int[3];
        // The type array has a fixed length of 3 and its middle entry follows the same ownership
        // test as the label array, so labels and types stay index-aligned.
        types[0] = IListDialogConst.S_TYPE_COPY_COMMENT;
        types[1] = isMyReply ? IListDialogConst.S_TYPE_DELETE_COMMENT : IListDialogConst.S_TYPE_REPORT_COMMENT;
        types[2] = IListDialogConst.S_TYPE_CANCEL;
        ListDialogConfig config = new ListDialogConfig.Builder()
                .withTitle(getString(R.string.str_operation))
                .withCanCancel(true)
                .withTypes(types)
                .withValues(options)
                .build();
        final TreasuryReplyItem finalItem = replyItem;
        DWDialog.showListDialogV2(this, config, new DWDialog.OnDlgListItemClickListenerV2() {
            @Override
            public void onListItemClickWithType(int itemId) {
                switch (itemId) {
                    case IListDialogConst.S_TYPE_COPY_COMMENT: {
                        if (finalItem != null) {
                            copyText(finalItem.data);
                        }
                    }
                    break;
                    case IListDialogConst.S_TYPE_REPORT_COMMENT: {
                        if (finalItem != null) {
                            // Reporting targets the reply author's uid, not the reply id.
                            reportReply(finalItem.uid);
                        }
                    }
                    break;
                    case IListDialogConst.S_TYPE_DELETE_COMMENT: {
                        // Delete sends the request with the id captured when the menu opened; the
                        // item is removed only when the delete receiver gets a success.
                        showBTWaittingDialog();
                        TreasuryMgr.getInstance().requestDeleteReply(commentId, replyId);
                    }
                    break;
                }
            }
        });
    }

    /**
     * Menu for the viewer's own reply, and for any reply when the viewer wrote the comment. Delete
     * is offered in both cases; report is added only when the reply belongs to someone else.
     */
    private void showReplyMenu(final long replyId) {
        boolean isMyReply = false;
        long myUid = UserDataMgr.getInstance().getUID();
        TreasuryReplyItem replyItem = findReplyItem(replyId);
        long replyUid = replyItem != null ? replyItem.uid : 0;
        if (replyUid == myUid) {
            isMyReply = true;
        }
        String copy = getResources().getString(R.string.str_parent_copy);
        String delete = getResources().getString(R.string.str_parent_delete);
        String cancel = getResources().getString(R.string.str_parent_cancel);
        String report = getResources().getString(R.string.str_parent_report);
        String[] options = isMyReply ? new String[]{copy, delete,  cancel}
                : new String[]{copy, delete, report, cancel};
        int[] types = isMyReply ? new int[]{IListDialogConst.S_TYPE_COPY_COMMENT, IListDialogConst.S_TYPE_DELETE_COMMENT, IListDialogConst.S_TYPE_CANCEL}
                : new int[]{IListDialogConst.S_TYPE_COPY_COMMENT, IListDialogConst.S_TYPE_DELETE_COMMENT, IListDialogConst.S_TYPE_REPORT_COMMENT, IListDialogConst.S_TYPE_CANCEL};
        ListDialogConfig config = new ListDialogConfig.Builder()
                .withTitle(getString(R.string.str_operation))
                .withCanCancel(true)
                .withTypes(types)
                .withValues(options)
                .build();
        final TreasuryReplyItem finalItem = replyItem;
        final boolean finalIsMyReply = isMyReply;
        DWDialog.showListDialogV2(this, config, new DWDialog.OnDlgListItemClickListenerV2() {
            @Override
            public void onListItemClickWithType(int itemId) {
                switch (itemId) {
                    case IListDialogConst.S_TYPE_COPY_COMMENT: {
                        if (finalItem != null) {
                            copyText(finalItem.data);
                        }
                    }
                    break;
                    case IListDialogConst.S_TYPE_REPORT_COMMENT: {
                        // Report is sent only for another user's reply, matching the label array.
                        if (!finalIsMyReply && finalItem != null) {
                            reportReply(finalItem.uid);
                        }
                    }
                    break;
                    case IListDialogConst.S_TYPE_DELETE_COMMENT: {
                        showBTWaittingDialog();
                        TreasuryMgr.getInstance().requestDeleteReply(commentId, replyId);
                    }
                    break;
                }
            }
        });
    }

    /**
     * Asks for confirmation, then logs a "Complain" event and reports the reply author. The report
     * type is 6 for screens opened from news; otherwise content type 2 gives 8, 8 gives 9, 16
     * gives 10, and anything else, including -1, gives 7.
     */
    private void reportReply(final long replyUid) {
        DWDialog.showCommonDialog(this, R.string.str_prompt,
                R.string.str_parent_sure_to_report_this_reply, R.layout.bt_custom_hdialog, true,
                R.string.str_confirm, R.string.str_cancel, new DWDialog.OnDlgClickListener() {
                    @Override
                    public void onPositiveClick() {
                        AliAnalytics.logParentingV3(getPageNameWithId(), "Complain", mLogTrack);
                        showBTWaittingDialog();
                        int type;
                        if (fromNews) {
                            type = 6;
                        } else {
                            switch (contentType) {
                                case 2:
                                    type = 8;
                                    break;
                                case 8:
                                    type = 9;
                                    break;
                                case 16:
                                    type = 10;
                                    break;
                                default:
                                    type = 7;
                                    break;
                            }
                        }
                        TreasuryMgr.getInstance().requestComplainUser(replyUid, type);
                    }

                    @Override
                    public void onNegativeClick() {
                    }
                });
    }

    /**
     * Shows the copy tip only when the clipboard helper reports that the text was set.
     */
    private void copyText(String text) {
        if (ClipboardUtils.setText(this, text)) {
            ConfigCommonUtils.showTipInfo(this, R.string.str_article_copy);
        }
    }

    /**
     * At most one page request is in flight: the returned id is stored, and further calls do
     * nothing until the page receiver clears it.
     */
    private void loadReplyList(long replyId) {
        if (replyRequestId == 0) {
            replyRequestId = TreasuryMgr.getInstance().requestReplyList(commentId, replyId);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            return;
        }
        // Only the name-fix flow is handled here: after a successful fix with action 2, the reply
        // composer for the comment is opened, continuing the tap on the input.
        int fix = -1;
        if (requestCode == ConfigCommonUtils.REQUEST_CODE_TO_NAME_FIXED) {
            if (data != null) {
                fix = data.getIntExtra("from_community_fix_action", -1);
            }
            if (fix == 2) {
                String replyTip = getResources().getString(R.string.str_reply_format, userName);
                openAddComment(replyTip, commentId, 0, commentUid, true);
            }
        }
    }
    /**
     * Adapter over mItems whose view type 0 gets the comment header holder, 1 a reply holder, and
     * any other value the load-more holder.
     */
    class CommentDetailAdapter extends BaseRecyclerAdapter {

        CommentDetailAdapter(RecyclerView recyclerView) {
            super(recyclerView);
        }

        @Override
        public BaseRecyclerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            BaseRecyclerHolder holder = null;
            LayoutInflater inflater = LayoutInflater.from(TreasuryCommentDetailActivity.this);
            if (viewType == 0) {
                View view = inflater.inflate(R.layout.community_comment_detail_list_head,
                        parent, false);
                holder = new CommentHeaderHolder(view);
                // The header holder is returned early; the reply and load-more holders fall
                // through to the shared return.
                return holder;
            } else if (viewType == 1) {
                LayoutInflater mInflater = LayoutInflater.from(TreasuryCommentDetailActivity.this);
                View item = mInflater.inflate(R.layout.community_reply_list_item,
                        parent, false);
                holder = new ReplyHolder(item);
            } else {
                View view = inflater.inflate(R.layout.list_load_more, parent, false);
                // The load-more row is given full-width, wrap-height layout params of its own
                // after inflating.
                RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT,
                        RecyclerView.LayoutParams.WRAP_CONTENT);
                view.setLayoutParams(lp);
                holder = new RecyclerMoreHolder(view);
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(BaseRecyclerHolder holder, int position) {
            // The base class binds first; the typed bind runs only when holder and item kinds
            // match, so the load-more row and any mismatch get no extra binding.
            super.onBindViewHolder(holder, position);
            BaseItem item = getItem(position);
            if (holder instanceof CommentHeaderHolder && item instanceof TreasuryCommentItem) {
                ((CommentHeaderHolder)holder).bindHeader((TreasuryCommentItem)item);
            } else if (holder instanceof ReplyHolder && item instanceof TreasuryReplyItem) {
                ((ReplyHolder)holder).bindReply((TreasuryReplyItem)item);
            }
        }
    }

    /**
     * Holder for the comment header: author, time line, like button and count, text and first
     * image. Its click handlers call back into the activity's like, gallery and user-home paths.
     */
    class CommentHeaderHolder extends BaseRecyclerHolder {
        ImageView avatarView;
        MonitorTextView nameView;
        TextView timeView;
        TextView zanCountView;
        ImageView zanIcon;
        View zanButton;
        MonitorTextView contentView;
        ImageView thumbView;

        /**
         * Avatar target: a null drawable shows the default avatar, otherwise the loaded image.
         */
        private SimpleITarget<Drawable> avatarTarget = new SimpleITarget<Drawable>() {
            @Override
            public void loadResult(Drawable obj, int status) {
                showResult(obj, status);
            }

            public void showResult(Drawable obj, int status) {
                if (obj == null) {
                    avatarView.setImageResource(R.drawable.ic_relative_default_f);
                } else {
                    avatarView.setImageDrawable(obj);
                }
            }
        };

        /**
         * Thumbnail target: a null drawable shows a plain colour drawable, otherwise the loaded
         * image.
         */
        private SimpleITarget<Drawable> thumbTarget = new SimpleITarget<Drawable>() {
            @Override
            public void loadResult(Drawable obj, int status) {
                showResult(obj, status);
            }

            public void showResult(Drawable obj, int status) {
                if (obj == null) {
                    Resources res = getResources();
                    thumbView.setImageDrawable(res.getDrawable(R.color.thumb_color));
                }else {
                    thumbView.setImageDrawable(obj);
                }
            }
        };
        CommentHeaderHolder(View itemView) {
            super(itemView);
            avatarView = (ImageView) itemView.findViewById(R.id.user_avatar);
            nameView = (MonitorTextView) itemView.findViewById(R.id.displayName);
            timeView = (TextView) itemView.findViewById(R.id.time_tv);
            zanCountView = (TextView) itemView.findViewById(R.id.zan_tv);
            zanIcon = (ImageView) itemView.findViewById(R.id.zan_iv);
            zanButton = itemView.findViewById(R.id.btn_zan);
            contentView = (MonitorTextView) itemView.findViewById(R.id.content_tv);
            thumbView = (ImageView) itemView.findViewById(R.id.thumb);
            // Logs "View_Image", then opens all comment images from the first; nothing opens when
            // no images were bound.
            thumbView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AliAnalytics.logParentingV3(getPageNameWithId(), "View_Image", mLogTrack);
                    if (photoList != null) {
                        if (photoList.isEmpty()) {
                            return;
                        } else {
                            LargeViewParams params = LargeViewParam.makeParams(photoList);
                            toPhotoGallery(params, 0);
                        }
                    }
                }
            });
            // A tap while a like request is pending is ignored; otherwise the icon is animated
            // first and the request for the opposite state follows after its delay.
            zanButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!likeBusy) {
                        playLikeAnimation();
                        requestLike(commentId, !liked, mLogTrack);
                    }
                }
            });
            avatarView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the comment author's home using commentUid as set by the latest bind
                    // or detail response.
                    openUserHome(commentUid);
                }
            });
        }
        /**
         * Shows the opposite icon at once, then restarts the animation by cancelling it and
         * clearing the view's animation before starting it again, so repeated taps always replay
         * it. likeBusy is set only when the icon and animation exist.
         */
        private void playLikeAnimation() {
            if (zanIcon == null || likeAnimation == null) {
                return;
            } else {
                if (liked) {
                    zanIcon.setImageResource(R.drawable.ic_comment_common_praise);
                } else {
                    zanIcon.setImageResource(R.drawable.ic_comment_common_praised);
                }
                likeAnimation.cancel();
                zanIcon.clearAnimation();
                zanIcon.startAnimation(likeAnimation);
                likeBusy = true;
            }
        }
        /**
         * Binds the header and copies its values into the activity: liked from the item, and
         * commentUid and userName from the user item. The same user item drives the name, reply
         * hint, avatar and level label; an item without it clears the name and its drawables.
         */
        void bindHeader(TreasuryCommentItem item) {
            liked = item.liked;
            Resources res = getResources();
            String gender = "";
            if (item.libUserItem != null) {
                commentUid = item.libUserItem.uid;
                // The user's description is passed to bindTime as its gender argument and, when
                // not empty, is shown instead of the computed time line.
                gender = item.libUserItem.userDesc;
                if (!TextUtils.isEmpty(item.libUserItem.screenName)) {
                    userName = item.libUserItem.screenName;
                    nameView.setBTTextSmall(userName);
                    String replaceTip = res.getString(R.string.str_reply_format, userName);
                    commentInput.setBTHintSmall(replaceTip);
                } else {
                    nameView.setText("");
                    String replaceTip = res.getString(R.string.str_community_reply);
                    commentInput.setHint(replaceTip);
                }
                // The avatar's display size is set before loading, because loadImageItem uses it
                // to pick image urls and pass sizes to the loader.
                if (item.libUserItem.avatarItem != null) {
                    int width = res.getDimensionPixelSize(R.dimen.baby_dynamic_list_item_head_width);
                    int height = res.getDimensionPixelSize(R.dimen.baby_dynamic_list_item_head_height);
                    item.libUserItem.avatarItem.displayWidth = width;
                    item.libUserItem.avatarItem.displayHeight = height;
                }
                loadImageItem(item.libUserItem.avatarItem, avatarTarget);
                ProviderCommunityUtils.setLevelLabel(nameView, item.libUserItem.level);
            } else {
                nameView.setText("");
                nameView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            }
            bindTime(item,gender);
            bindLike(item);
            bindContent(item);
            // Only the first image is shown as the thumbnail, sized to the comment picture
            // dimensions before loading; photoList keeps all of them.
            if (ArrayUtils.isEmpty(item.fileItemList)) {
                thumbView.setVisibility(View.GONE);
            } else {
                photoList = item.fileItemList;
                thumbView.setVisibility(View.VISIBLE);
                FileItem fileItem = item.fileItemList.get(0);
                if (fileItem != null) {
                    int width = res.getDimensionPixelSize(R.dimen.community_detail_comment_pic_width);
                    int height = res.getDimensionPixelSize(R.dimen.community_detail_comment_pic_height);
                    fileItem.displayWidth = width;
                    fileItem.displayHeight = height;
                    loadImageItem(fileItem, thumbTarget);
                }
            }
            // the author of the comment gets no reply bar
            if (isOwnComment()) {
                IdeaViewUtils.setViewGone(commentBar);
            } else {
                IdeaViewUtils.setViewVisible(commentBar);
            }
        }
        /**
         * Builds the line under the author's name. A non-empty gender argument is shown as is.
         * Otherwise subType 0 shows only the baby age, and any other subType shows time span, a
         * space and baby age, or just the age when there is no span. An empty result hides the
         * view but keeps its space.
         */
        private void bindTime(TreasuryCommentItem item, CharSequence gender) {
            Date birth = item.babyBirthday;
            int type = item.babyType;
            Context context = getContext();
            Resources res = getResources();
            CharSequence time = null;
            if (TextUtils.isEmpty(gender)) {
                String timeSpan = "";
                if (item.createTime == null) {
                    timeSpan = "";
                } else {
                    timeSpan = ConfigDateUtils.getTimeSpan4(context, item.createTime.getTime());
                }
                String babyAge = ConfigUtils.getBabyAge(context, birth, item.createTime, type);
                if (item.subType == 0) {
                    time = !TextUtils.isEmpty(babyAge) ? babyAge : "";
                } else {
                    if (!TextUtils.isEmpty(timeSpan)) {
                        String space = res.getString(R.string.str_space_help);
                        time = timeSpan + space + babyAge;
                    } else if (!TextUtils.isEmpty(babyAge)) {
                        time = babyAge;
                    } else {
                        time = "";
                    }
                }
            } else {
                time = gender;
            }
            if (!TextUtils.isEmpty(time)) {
                timeView.setText(time);
                timeView.setVisibility(View.VISIBLE);
            } else {
                timeView.setText("");
                timeView.setVisibility(View.INVISIBLE);
            }
        }
        /**
         * The icon and count come from the item; a count of 0 or less shows the plain like label
         * instead of a number. The item's count is copied into likeNum so the next like response
         * counts from the value on screen.
         */
        private void bindLike(TreasuryCommentItem item) {
            if (item.liked) {
                zanIcon.setImageResource(R.drawable.ic_comment_common_praised);
            } else {
                zanIcon.setImageResource(R.drawable.ic_comment_common_praise);
            }
            if (item.likeNum > 0) {
                zanCountView.setText(item.likeNum + "");
            } else {
                zanCountView.setText(R.string.str_community_zan);
            }
            likeNum = item.likeNum;
        }
        /**
         * Joins the non-empty content pieces with no separator; when nothing is left, the text
         * view is removed from the layout.
         */
        private void bindContent(TreasuryCommentItem item) {
            StringBuilder sb = new StringBuilder();
            if (item.contents != null) {
                for (String val : item.contents) {
                    if (!TextUtils.isEmpty(val)) {
                        sb.append(val);
                    }
                }
            }
            if (!TextUtils.isEmpty(sb)) {
                contentView.setBTTextSmall(sb);
                contentView.setVisibility(View.VISIBLE);
            } else {
                contentView.setText("");
                contentView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Holder for a reply row; it is also the target of its own avatar load, with a fallback avatar
     * chosen by the reply author's gender.
     */
    class ReplyHolder extends BaseRecyclerHolder implements ITarget {
        ImageView avatarView;
        MonitorTextView nameView;
        MonitorTextView timeView;
        BTClickSpanTextView replyView;
        String gender;

        @Override
        public void loadPlaceholder(Drawable placeholderDrawable, int placeholderId) {
        }

        @Override
        public void loadError(Drawable errDrawable, int errId) {
            // A failed load passes a null drawable, which falls back to the gendered default
            // avatar.
            showAvatarResult(null, errId);
        }

        @Override
        public void loadResult(Object obj, int status) {
            showAvatarResult((Drawable) obj, status);
        }

        public void showAvatarResult(Drawable obj, int status) {
            setAvatar(obj);
        }

        /**
         * The male default avatar is used when the stored gender counts as male; any other value,
         * including empty, gets the other default.
         */
        private void setAvatar(Drawable obj) {
            if (avatarView == null) {
                return;
            } else {
                if (obj == null) {
                    if (ConfigUtils.isMan(gender)) {
                        avatarView.setImageResource(R.drawable.ic_relative_default_m);
                    } else {
                        avatarView.setImageResource(R.drawable.ic_relative_default_f);
                    }
                } else {
                    avatarView.setImageDrawable(obj);
                }
            }
        }

        /**
         * Gender is stored on the holder during bind, before the avatar load starts, so a fallback
         * picks the icon for this reply rather than for a recycled row's earlier one.
         */
        private void setGender(String gender1) {
            this.gender = gender1;
        }

        ReplyHolder(View itemView) {
            super(itemView);
            avatarView = (ImageView) itemView.findViewById(R.id.user_avatar);
            nameView = (MonitorTextView) itemView.findViewById(R.id.user_name_tv);
            timeView = (MonitorTextView) itemView.findViewById(R.id.time_tv);
            replyView = (BTClickSpanTextView) itemView.findViewById(R.id.reply_tv);
        }

        /**
         * Binds a recycled reply row: name and level, a time line, reply text with a clickable
         * target name when the reply answers someone, the tap and long-press handlers, and the
         * avatar. Every view is set on every bind so nothing carries over from an earlier reply.
         */
        void bindReply(final TreasuryReplyItem item) {
            Context context = getContext();
            String userName1 = item.userName;
            String userToName1 = item.userToName;
            Resources res = getResources();
            String replyTo = res.getString(R.string.str_community_reply);
            String theme = res.getString(R.string.str_community_maohao) + item.data;
            // The reply text starts with a separator string only when the reply has a target; a
            // reply to the comment itself (replyTo 0 or less) shows its text alone.
            if (item.replyTo <= 0) {
                theme = item.data;
            }
            if (item.libUserItem != null) {
                String gender = item.libUserItem.gender;
                setGender(gender);
                CharSequence timeSpan = ConfigCommonUtils.getTimeSpanForCommentDetail(context, item.createTime);
                String timeAge = ConfigUtils.getBabyAge(context, item.libUserItem.babyBirth, item.createTime, item.libUserItem.babyType);
                String value = item.libUserItem.userDesc;
                String space = res.getString(R.string.str_space_help);
                // The user's description wins; otherwise time span, a space and baby age, or the
                // age alone when there is no span.
                if (TextUtils.isEmpty(value)) {
                    if (!TextUtils.isEmpty(timeSpan)) {
                        value = timeSpan + space + timeAge;
                    }else {
                        value = timeAge;
                    }
                }
                if (!TextUtils.isEmpty(value)) {
                    timeView.setBTText(value);
                    timeView.setVisibility(View.VISIBLE);
                } else {
                    timeView.setText("");
                    timeView.setVisibility(View.INVISIBLE);
                }
                ProviderCommunityUtils.setLevelLabel(nameView, item.libUserItem.level);
            } else {
                setGender("");
                nameView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                timeView.setText("");
                timeView.setVisibility(View.INVISIBLE);
            }
            if(!TextUtils.isEmpty(userName1)){
                nameView.setBTTextSmall(userName1);
                nameView.setVisibility(View.VISIBLE);
            }else{
                nameView.setText("");
                nameView.setVisibility(View.INVISIBLE);
            }

            View.OnClickListener avatarListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onSpanClick(item.uid);
                }
            };
            avatarView.setOnClickListener(avatarListener);
            // Span state from the previous reply bound to this row is cleared before the new text
            // is built.
            replyView.setSpannableString("");
            // The theme and reply label must be non-empty before spans are built, and the target
            // name too when the reply has a target.
            if (!TextUtils.isEmpty(theme) && !TextUtils.isEmpty(replyTo) && (item.replyTo <= 0 || !TextUtils.isEmpty(userToName1))) {
                int replyToLen = replyTo.length();
                if (item.replyTo <= 0) {//No toName replied
                    String text = theme.trim();
                    replyView.setSpannableString(text);
                    replyView.setOnClickableSpanListener(TreasuryCommentDetailActivity.this);
                } else {
                    // The target name is coloured and made clickable after the reply label.
                    // Example: a label of 2 characters and a name of 4 give both spans the range 2
                    // to 6, and tapping it passes the target's uid to onSpanClick.
                    int userToNameLen = userToName1.length();
                    String text = replyTo + userToName1 + theme.trim();
                    replyView.setSpannableString(text);
                    replyView.setOnClickableSpanListener(TreasuryCommentDetailActivity.this);
                    int end = replyToLen + userToNameLen;
                    replyView.addForegroundColorSpan(linkColor, replyToLen, end, 18);
                    replyView.addClickableSpan(linkColor, replyToLen, end, 18, item.uidTo);
                }
                replyView.setup(true);
                // Tap and long-press listeners carry the reply's own ids, captured at bind time,
                // rather than reading the list when clicked.
                replyView.setOnClickListener(new ReplyClickListener(item.uid, item.replyId, userName1));
                replyView.setOnLongClickListener(new ReplyLongClickListener(item.replyId));
                replyView.setVisibility(View.VISIBLE);
                BTMovementMethod movementMethod = BTMovementMethod.getInstance();
                replyView.setMovementMethod(movementMethod);
                replyView.setHighlightColor(res.getColor(R.color.community_reply_name_sel));
            } else if (!TextUtils.isEmpty(replyTo)) {
                replyView.setText(replyTo);
            } else {
                replyView.setVisibility(View.GONE);
            }
            // The avatar item is marked as a square avatar and sized before loading; a reply
            // without one passes null to the loader.
            FileItem avatarItem = null;
            if (item.getAvatarItem() != null) {
                avatarItem = item.getAvatarItem();
                avatarItem.isAvatar = true;
                avatarItem.isSquare = true;
                avatarItem.displayWidth = res.getDimensionPixelOffset(R.dimen.comment_detail_item_common_avatar_width);
                avatarItem.displayHeight = res.getDimensionPixelOffset(R.dimen.comment_detail_item_common_avatar_height);
            }
            ImageLoaderUtil.loadImage(context, avatarItem, this);
        }
    }

    /**
     * Tap handler for reply text, matching the list item click: the viewer's own reply opens the
     * reply menu, anyone else's opens the composer addressed to that reply and its author. The tip
     * text is formatted when the listener is created.
     */
    class ReplyClickListener implements View.OnClickListener {
        private String replyTip;
        private long replyId;
        private long uid;

        ReplyClickListener(long uid, long replyId, String userName) {
            Resources res = getResources();
            this.replyTip = res.getString(R.string.str_reply_format, userName);
            this.replyId = replyId;
            this.uid = uid;
        }

        @Override
        public void onClick(View v) {
            long myUid = UserDataMgr.getInstance().getUID();
            boolean isOwnReply = uid == myUid ? true : false;
            if (isOwnReply) {
                showReplyMenu(replyId);
            } else {
                openAddComment(replyTip, commentId, replyId, uid, true);
            }
        }
    }

    /**
     * Long-press handler for reply text. Operators get the operator menu; the comment author gets
     * the menu that offers delete on every reply; everyone else gets copy plus delete or report.
     * It always returns true, so the long press is consumed.
     */
    class ReplyLongClickListener implements View.OnLongClickListener {
        private long replyId;
        ReplyLongClickListener(long replyId1) {
            replyId = replyId1;
        }
        @Override
        public boolean onLongClick(View v) {
            if (ConfigUtils.isOperator()) {
                showReplyOptions(commentId, replyId);
            } else {
                long myUid = UserDataMgr.getInstance().getUID();
                boolean isOwnComment = commentUid == myUid ? true : false;
                if (isOwnComment) {
                    showReplyMenu(replyId);
                } else {
                    showReplyLongMenu(replyId);
                }
            }
            return true;
        }
    }
}
