/*
 * Shows one comment with its replies, and lets the user like the comment, reply to it or to a
 * reply, copy, delete or report replies, and, for operators, delete any reply. onCreate reads the
 * comment, article, answer-author and question-author ids from the intent, adds the comment as a
 * list header and asks IDeaMgr for the reply list. Results arrive later as messages handled in
 * onRegisterMessageReceiver, and most handlers first check that the message belongs to this
 * comment. mItems holds the reply rows that ReplyListAdapter draws, and addReply, removeReply and
 * refreshReplyList change it and notify the adapter. The like state in liked, likeNum and
 * likeInProgress is shared by the tap handler, the delayed request and the like-update message.
 */
package com.dw.btime.common.controller.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.dialog.DWDialog;
import com.dw.btime.base_library.dialog.IListDialogConst;
import com.dw.btime.base_library.dialog.ListDialogConfig;
import com.dw.btime.base_library.utils.DWNetWorkUtils;
import com.dw.btime.base_library.view.BTMovementMethod;
import com.dw.btime.base_library.view.TitleBarV1;
import com.dw.btime.base_library.view.text.BTClickSpanTextView;
import com.dw.btime.base_library.view.text.MonitorTextView;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.config.life.BTListBaseActivity;
import com.dw.btime.config.utils.ConfigCommonUtils;
import com.dw.btime.config.utils.ConfigUtils;
import com.dw.btime.dto.idea.Comment;
import com.dw.btime.dto.idea.CommentRes;
import com.dw.btime.dto.idea.Reply;
import com.dw.btime.dto.idea.ReplyListRes;
import com.dw.btime.idea.IDeaMgr;
import com.dw.btime.idea.controller.activity.AddCommentActivity;
import com.dw.btime.idea.helper.IdeaUserCacheHelper;
import com.dw.btime.idea.item.CommentItem;
import com.dw.btime.idea.item.LibIdeaUserItem;
import com.dw.btime.idea.item.ReplyItem;
import com.dw.btime.mediapicker.LargeViewParam;
import com.dw.btime.mediapicker.LargeViewParams;
import com.dw.btime.module.qbb_fun.imageloader.ImageLoaderUtil;
import com.dw.btime.parent.R;
import com.dw.btime.parent.utils.IdeaViewUtils;
import com.dw.btime.provider.utils.ProviderCommunityUtils;
import com.dw.core.imageloader.request.target.ITarget;
import com.dw.core.imageloader.request.target.SimpleITarget;
import com.dw.core.utils.ArrayUtils;
import com.dw.core.utils.BTMessageLooper;
import com.dw.core.utils.ClipboardUtils;
import com.dw.router.QbbRouter;
import com.dw.router.obj.RouteUrl;
import com.dw.uc.mgr.UserDataMgr;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CommentDetailActivity extends BTListBaseActivity
        implements BTClickSpanTextView.OnClickableSpanListener {
    /**
     * Created when the activity object is built. Its only use is in requestLike, which posts the
     * like request to run 200 ms after the tap.
     */
    private Handler handler = new Handler();
    /**
     * Stays null until loadData creates it, so the null checks in the message handlers skip user
     * caching before the first load. CommentItem and ReplyItem receive it to look up names and
     * avatars.
     */
    private IdeaUserCacheHelper userCacheHelper;
    /**
     * Key that the list, like and reply-add handlers compare with the id in each message's bundle.
     * It is 0 when the intent has no such extra.
     */
    private long commentId;
    private long articleId;
    private long answerUid;
    /**
     * Author of the shown comment. Set from the loaded comment, it decides isOwnComment and is the
     * target uid when the user replies to the comment itself.
     */
    private long commentUid;
    /**
     * Author of the question. With 0, decorateUserName returns names unchanged and no marker is
     * added to any reply row.
     */
    private long questionUid;
    private ImageView v_avatar;
    private MonitorTextView tv_displayName;
    private TextView tv_time;
    private TextView tv_zan;
    private View v_zan;
    private MonitorTextView tv_comment_content;
    private ImageView iv_thumb;
    /**
     * Comment author's screen name, used to build the reply hint. It stays null until bindComment
     * sees a non-empty screen name.
     */
    private String userName;
    private LinearLayout ll_bottom_bar;
    private MonitorTextView edt_comment_text;
    /**
     * Count shown next to the like icon. bindComment resets it from the server, and updateLikeView
     * moves it by one after each successful like update.
     */
    private int likeNum;
    private boolean liked = false;
    private Animation likeAnimation;
    /**
     * Reply list from the last loaded comment, plus any reply appended by addReply. The rows
     * actually shown live in mItems.
     */
    private List<Reply> replies;
    private ReplyListAdapter adapter;
    /**
     * True between onPause and onResume. Several handlers skip error and tip toasts while it is
     * set.
     */
    private boolean paused;
    /**
     * All images of the comment. The thumbnail shows only the first, but the gallery gets the
     * whole list.
     */
    private List<FileItem> fileItems;
    private int linkColor;
    private ImageView v_zan_iv;
    /**
     * Lock against repeated like taps. startLikeAnim sets it, and the like-update handler clears
     * it when a message for this comment arrives.
     */
    private boolean likeInProgress = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarFlag(0x00ff0000);
        paused = false;
        likeAnimation = AnimationUtils.loadAnimation(this, R.anim.community_zan_anim);
        Intent intent = getIntent();
        // Missing extras read as 0. A screen opened without a comment id therefore reacts only to
        // messages whose bundle also lacks the id.
        commentId = intent.getLongExtra("community_comment_id", 0);
        articleId = intent.getLongExtra("key_aid", 0);
        answerUid = intent.getLongExtra("key_answer_uid", 0);
        // Only the five-argument newIntent sets this extra. The four-argument form passes 0, which
        // turns off the question-author marker.
        questionUid = intent.getLongExtra("key_quid", 0);
        linkColor = getResources().getColor(R.color.text_link);
        // The layout must be set before initViews looks up its views. loadData comes last
        // because it changes the loading state of those views.
        setContentView(R.layout.community_comment_detail);
        initViews();
        loadData();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Cleared here and set in onPause so that message handlers can tell whether the screen is
        // in front before they show a toast.
        paused = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        paused = true;
    }

    /**
     * Shows the icon for the state the tap will produce, before the server answers. If the comment
     * is liked now, the unliked icon appears. Cancelling and clearing first makes a repeated tap
     * restart the animation from its first frame. The lock is taken only when both the icon view
     * and the animation exist.
     */
    private void startLikeAnim() {
        if (v_zan_iv != null && likeAnimation != null) {
            if (liked) {
                v_zan_iv.setImageResource(R.drawable.ic_comment_common_praise);
            } else {
                v_zan_iv.setImageResource(R.drawable.ic_comment_common_praised);
            }
            likeAnimation.cancel();
            v_zan_iv.clearAnimation();
            v_zan_iv.startAnimation(likeAnimation);
            likeInProgress = true;
        }
    }

    private void exitPage() {
        finish();
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        registerMessageReceiver("/idea/reply/list", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message message) {
                // Without a bundle the id stays 0, so results for other comments are dropped. For
                // example, a screen for comment 42 returns early on a list result for comment 7.
                long commentId = 0;
                Bundle bundle = message.getData();
                if (bundle != null) {
                    commentId = bundle.getLong("community_comment_id", 0);
                }
                if (commentId != CommentDetailActivity.this.commentId) {
                    return;
                }
                // The loading state is cleared before success or failure is checked, so the
                // progress view stops in both cases.
                setState(0, false, false, false);
                if (isMessageOK(message)) {
                    final CommentRes data = (CommentRes) message.obj;
                    if (data != null) {
                        // Users are cached before bindComment and refreshReplyList so that the
                        // CommentItem and ReplyItem objects built there can find names and
                        // avatars.
                        if (userCacheHelper != null) {
                            userCacheHelper.addUserCache(data.getUsers());
                        }
                        // Kept for the like and view-image analytics calls made from the header.
                        mLogTrack = data.getLogTrackInfo();
                        Comment comment = data.getComment();
                        bindComment(comment);
                        if (comment != null) {
                            if (comment.getUid() != null) {
                                commentUid = comment.getUid();
                            }
                            // When the new comment has no reply list, the earlier replies field is
                            // kept. refreshReplyList then rebuilds from that older list.
                            if (comment.getReplyList() != null) {
                                replies = comment.getReplyList();
                            }
                            refreshReplyList(replies);
                        }
                    }
                } else {
                    // Three error codes each show their own empty-state text. Any other failure
                    // shows the generic empty state only when no rows are shown, so a failed
                    // reload leaves loaded replies visible.
                    boolean notFound = false;
                    if (message.arg1 == 16103) {
                        setEmptyVisible(true, false, getResources()
                                .getString(R.string.str_parent_comment_not_exsit));
                        notFound = true;
                    } else if (message.arg1 == 16102) {
                        setEmptyVisible(true, false, CommentDetailActivity.this
                                .getResources().getString(R.string.answer_be_deleted));
                        notFound = true;
                    } else if (message.arg1 == 16101) {
                        setEmptyVisible(true, false, CommentDetailActivity.this
                                .getResources().getString(R.string.question_be_deleted));
                        notFound = true;
                    }
                    if (!notFound) {
                        if (mItems == null || mItems.isEmpty()) {
                            setEmptyVisible(true, true, null);
                        }
                    }
                }
            }
        });
        registerMessageReceiver("/idea/comment/like/update", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message message) {
                long commentId = 0;
                Bundle bundle = message.getData();
                if (bundle != null) {
                    commentId = bundle.getLong("community_comment_id", 0);
                }
                if (commentId != CommentDetailActivity.this.commentId) {
                    return;
                }
                // The liked state is read from the message bundle only after the comment id
                // matches this screen.
                if (bundle != null) {
                    liked = bundle.getBoolean("community_comment_like", false);
                }
                // liked has just been set from the message bundle. On failure it is inverted, and
                // updateLikeView(false) redraws the icon without touching the count.
                boolean ok = true;
                if (!isMessageOK(message)) {
                    ok = false;
                    liked = !liked;
                    if (!paused) {
                        if (DWNetWorkUtils.isNetworkError(message.arg1)) {
                            ConfigCommonUtils.showError(CommentDetailActivity.this, message.arg1);
                        } else {
                            ConfigCommonUtils.showError(CommentDetailActivity.this, getErrorInfo(message));
                        }
                    }
                }
                // On success the count moves one step in the direction of liked. For example, 5
                // becomes 6 when liked is true and 4 when it is false.
                updateLikeView(ok);
                // This releases the lock taken in startLikeAnim. Until a matching
                // update arrives, taps on the like button are ignored.
                likeInProgress = false;
            }
        });
        registerMessageReceiver("/idea/reply/add", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message message) {
                // The waiting dialog is hidden before the filters, so it closes even when the
                // message is for another screen or comment.
                hideBTWaittingDialog();
                boolean fromCommentDetail = true;
                long commentId = 0;
                Bundle bundle = message.getData();
                if (bundle != null) {
                    fromCommentDetail = bundle.getBoolean("from_treasury_comment_detail", false);
                    commentId = bundle.getLong("community_comment_id", 0);
                }
                // Both the flag that openAddComment puts in the intent and the comment id must
                // match. A bundle that lacks the flag reads as false and is ignored.
                if (!fromCommentDetail || commentId != CommentDetailActivity.this.commentId) {
                    return;
                }
                if (isMessageOK(message)) {
                    final ReplyListRes data = (ReplyListRes) message.obj;
                    if (data != null && data.getList() != null && !data.getList().isEmpty()) {
                        if (userCacheHelper != null) {
                            userCacheHelper.addUserCache(data.getUserList());
                        }
                        // Only the last element of the returned list is appended. Users from the
                        // response are cached first, so the new row can show its author.
                        Reply reply = data.getList().get(data.getList().size() - 1);
                        addReply(reply);
                    }
                }
            }
        });
        registerMessageReceiver("/idea/reply/delete", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message message) {
                // This handler has no comment-id filter. removeReply matches by reply id and does
                // nothing when no row has that id. The success tip is shown even while paused, but
                // errors only while in front.
                hideBTWaittingDialog();
                long replyId = 0;
                Bundle bundle = message.getData();
                if (bundle != null) {
                    replyId = bundle.getLong("community_reply_id", 0);
                }
                if (isMessageOK(message)) {
                    removeReply(replyId);
                    ConfigCommonUtils.showTipInfo(CommentDetailActivity.this, R.string.str_community_delete_success);
                } else if (!paused) {
                    if (DWNetWorkUtils.isNetworkError(message.arg1)) {
                        ConfigCommonUtils.showError(CommentDetailActivity.this, message.arg1);
                    } else {
                        ConfigCommonUtils.showError(CommentDetailActivity.this,
                                getErrorInfo(message));
                    }
                }
            }
        });
        // Result of the operator delete sent from showReplyOperationDialog. It is handled the same
        // way as the user's own delete above.
        registerMessageReceiver("/idea/opt/reply/delete", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message message) {
                hideBTWaittingDialog();
                long replyId = 0;
                Bundle bundle = message.getData();
                if (bundle != null) {
                    replyId = bundle.getLong("community_reply_id", 0);
                }
                if (isMessageOK(message)) {
                    removeReply(replyId);
                    ConfigCommonUtils.showTipInfo(CommentDetailActivity.this, R.string.str_community_delete_success);
                } else if (!paused) {
                    if (DWNetWorkUtils.isNetworkError(message.arg1)) {
                        ConfigCommonUtils.showError(CommentDetailActivity.this, message.arg1);
                    } else {
                        ConfigCommonUtils.showError(CommentDetailActivity.this,
                                getErrorInfo(message));
                    }
                }
            }
        });
        // Only shows feedback. The reply list is not changed by this result.
        registerMessageReceiver("/idea/opt/black/user/add", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message message) {
                hideBTWaittingDialog();
                if (isMessageOK(message)) {
                    if (!paused) {
                        ConfigCommonUtils.showTipInfo(CommentDetailActivity.this, R.string.str_oper_succeed);
                    }
                } else {
                    if (!paused) {
                        if (DWNetWorkUtils.isNetworkError(message.arg1)) {
                            ConfigCommonUtils.showError(CommentDetailActivity.this, message.arg1);
                        } else {
                            ConfigCommonUtils.showError(CommentDetailActivity.this,
                                    getErrorInfo(message));
                        }
                    }
                }
            }
        });
        // Result of the complaint sent from showReportDialog. Only tips are shown, and only while
        // the screen is in front.
        registerMessageReceiver("/audit/complain/add", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message message) {
                hideBTWaittingDialog();
                if (isMessageOK(message)) {
                    if (!paused) {
                        ConfigCommonUtils.showTipInfo(CommentDetailActivity.this, R.string.str_community_report_success);
                    }
                } else {
                    if (!paused) {
                        if (DWNetWorkUtils.isNetworkError(message.arg1)) {
                            ConfigCommonUtils.showError(CommentDetailActivity.this, message.arg1);
                        } else {
                            ConfigCommonUtils.showError(CommentDetailActivity.this,
                                    getErrorInfo(message));
                        }
                    }
                }
            }
        });
    }

    /**
     * Appends to both replies and mItems without looking for an existing row with the same reply
     * id. If mItems is still null, the reply is kept in replies and shows up the next time
     * refreshReplyList rebuilds the rows.
     */
    private void addReply(Reply reply) {
        if (reply == null) {
            return;
        }
        if (replies == null) {
            replies = new ArrayList<>();
        }
        replies.add(reply);
        ReplyItem replyItem = new ReplyItem(0, reply, userCacheHelper);
        if (mItems != null) {
            mItems.add(replyItem);
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Removes only the first row whose reply id matches, and the break stops the scan right after
     * the removal. The replies field is left as it was, so only the shown rows change.
     */
    private void removeReply(long replyId) {
        boolean refresh = false;
        if (mItems != null) {
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem item = mItems.get(i);
                if (item != null && item.itemType == 0) {
                    ReplyItem replyItem = ((ReplyItem) mItems.get(i));
                    if (replyId == replyItem.replyId) {
                        mItems.remove(i);
                        refresh = true;
                        break;
                    }
                }
            }
        }
        if (refresh) {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    private void updateLikeView(boolean bUpdateData) {
        // Only tv_zan is checked, but v_zan_iv comes from the same header in initHeaderView, so
        // both are set together.
        if (tv_zan == null) {
            return;
        }
        if (liked) {
            v_zan_iv.setImageResource(R.drawable.ic_comment_common_praised);
        } else {
            v_zan_iv.setImageResource(R.drawable.ic_comment_common_praise);
        }
        if (bUpdateData) {
            if (liked) {
                likeNum++;
            } else {
                likeNum--;
            }
        }
        // A count of 0 or less shows an empty label instead of "0". For example, unliking at 1
        // goes to 0 and clears the text.
        if (likeNum > 0) {
            tv_zan.setText(likeNum + "");
        } else {
            tv_zan.setText("");
        }
    }

    /**
     * Rebuilds the rows in the order the server gives. An existing ReplyItem with the same id is
     * updated and reused, and a new one is made otherwise. The new list then replaces mItems.
     */
    private void refreshReplyList(List<Reply> replies) {
        List<BaseItem> items = new ArrayList<BaseItem>();
        if (replies != null) {
            long replyId = 0;
            for (int i = 0; i < replies.size(); i++) {
                Reply reply = replies.get(i);
                if (reply != null) {
                    if (reply.getRid() != null) {
                        replyId = reply.getRid();
                    }
                    ReplyItem replyItem = null;
                    if (mItems != null) {
                        for (int j = 0; j < mItems.size(); j++) {
                            BaseItem item = mItems.get(j);
                            if (item != null && item.itemType == 0) {
                                if (replyId == ((ReplyItem) item).replyId) {
                                    replyItem = (ReplyItem) item;
                                    replyItem.update(reply, userCacheHelper);
                                    // Each matched old item is taken out of the old list, so it is
                                    // moved into the new list only once.
                                    mItems.remove(j);
                                }
                            }
                        }
                    }
                    if (replyItem == null) {
                        replyItem = new ReplyItem(0, reply, userCacheHelper);
                    }
                    items.add(replyItem);
                }
            }
        }
        mItems = items;
        // The first call creates the adapter and attaches it, after initHeaderView has added the
        // header. Later calls only notify it.
        if (adapter == null) {
            adapter = new ReplyListAdapter();
            mListView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    private void initViews() {
        TitleBarV1 titleBar = (TitleBarV1) findViewById(R.id.title_bar);
        titleBar.setTitleText(R.string.str_community_detail_comment);
        titleBar.setOnLeftItemClickListener(new TitleBarV1.OnLeftItemClickListener() {
            @Override
            public void onLeftItemClick(View view) {
                exitPage();
            }
        });
        titleBar.setOnDoubleClickTitleListener(new TitleBarV1.OnDoubleClickTitleListener() {
            @Override
            public void onDoubleClickTitle(View view) {
                IdeaViewUtils.moveListViewToTop(mListView);
            }
        });
        mEmpty = findViewById(R.id.empty);
        // Returning true takes every touch, so the list below does not react while the empty view
        // is shown.
        mEmpty.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        mProgress = findViewById(R.id.progress);
        mListView = (ListView) findViewById(R.id.list);
        mListView.setOnScrollListener(this);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // ListView positions count header rows. With one header, tapping the first reply
                // gives 1, which maps to index 0, while tapping the header gives -1 and is
                // rejected.
                int headerCount = mListView.getHeaderViewsCount();
                position -= headerCount;
                if (mItems == null || position < 0 || position >= mItems.size()) {
                    return;
                }
                BaseItem data = mItems.get(position);
                if (data == null || data.itemType != 0) {
                    return;
                }
                ReplyItem replyItem = (ReplyItem) mItems.get(position);
                String replyTip = getResources()
                        .getString(R.string.str_reply_format, replyItem.userName);
                long replyId = replyItem.replyId;
                long uidTo = replyItem.uidTo;
                long uid = replyItem.uid;
                boolean isMe = uid == UserDataMgr.getInstance().getUID();
                // Tapping your own reply opens its menu. Tapping anyone else's reply starts a
                // reply to that author, with the reply id as target.
                if (isMe) {
                    showReplyMenu(replyId);
                } else {
                    openAddComment(replyTip, commentId, replyId, uid, true);
                }
            }
        });
        ll_bottom_bar = (LinearLayout) findViewById(R.id.comment_bar);
        edt_comment_text = (MonitorTextView) findViewById(R.id.comment_et);
        edt_comment_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Users without a name go to the name-fix dialog with action 2. onActivityResult
                // resumes the reply when that action comes back with RESULT_OK.
                if (ConfigUtils.isEmptyUserName()) {
                    ConfigCommonUtils.showFixNameErrorDlg(CommentDetailActivity.this,
                            2, 0);
                } else {
                    // A reply to the comment itself passes reply id 0 and the comment author as
                    // the target uid.
                    openAddComment(getResources()
                                    .getString(R.string.str_reply_format, userName),
                            commentId, 0, commentUid, true);
                }
            }
        });
        // Must come after mListView is assigned, because the header view is added to it.
        initHeaderView();
    }

    /**
     * The cache helper is made fresh before the request so that the list handler can fill it.
     * setState puts the list into the loading state that the list message later clears.
     */
    private void loadData() {
        userCacheHelper = new IdeaUserCacheHelper();
        setState(1, false, true, false);
        IDeaMgr.getInstance().requestReplyList(commentId);
    }

    private void initHeaderView() {
        View headView = LayoutInflater.from(this)
                .inflate(R.layout.community_comment_detail_list_head, null);
        v_avatar = (ImageView) headView.findViewById(R.id.user_avatar);
        tv_displayName = (MonitorTextView) headView.findViewById(R.id.displayName);
        tv_time = (TextView) headView.findViewById(R.id.time_tv);
        tv_zan = (TextView) headView.findViewById(R.id.zan_tv);
        v_zan_iv = (ImageView) headView.findViewById(R.id.zan_iv);
        v_zan = headView.findViewById(R.id.btn_zan);
        tv_comment_content = (MonitorTextView) headView.findViewById(R.id.content_tv);
        iv_thumb = (ImageView) headView.findViewById(R.id.thumb);
        // The header is added here, before refreshReplyList sets an adapter. Older ListView
        // versions require headers to be added before the adapter.
        mListView.addHeaderView(headView);
        iv_thumb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AliAnalytics.logParentingV3(getPageNameWithId(), "View_Image", mLogTrack);
                // The analytics event is logged even when the comment has no images, in which case
                // the tap does nothing more.
                if (fileItems == null || fileItems.isEmpty()) {
                    return;
                }
                LargeViewParams params = LargeViewParam.makeParams(fileItems);
                toPhotoGallery(params, 0);
            }
        });
        v_zan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are ignored while a like is pending. !liked sends the opposite of the
                // current state, so each accepted tap toggles.
                if (!likeInProgress) {
                    startLikeAnim();
                    requestLike(commentId, !liked, mLogTrack);
                }
            }
        });
        v_avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // commentUid is 0 until the comment has loaded.
                openUserHome(commentUid);
            }
        });
    }

    /**
     * The route build may return null, and in that case nothing opens. Any exception while
     * building or starting is printed and swallowed. The header passes 0, so the gallery opens at
     * the first image.
     */
    protected void toPhotoGallery(LargeViewParams params, int selectedIndex) {
        try {
            Intent gallery_intent = QbbRouter.with(this).build("qbb6url://app/largeView/base").forIntent();
            if (gallery_intent == null) {
                return;
            }
            gallery_intent.putExtra("can_save", true);
            gallery_intent.putExtra("extra_large_view_params", params);
            gallery_intent.putExtra("position",
                    selectedIndex);
            startActivity(gallery_intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void requestLike(final long commentId, final boolean like, String logTrack) {
        // The analytics extra is "1" for a like and "0" for an unlike, and it is logged at tap
        // time.
        String ext5 = like ? "1" : "0";
        AliAnalytics.logParentingV3(getPageNameWithId(), "Like", logTrack,
                AliAnalytics.getLogExtInfo(null, ext5, null, null, null, null, null, null));
        if (handler != null) {
            // After 200 ms this sends both the server like request and a local status update that
            // carries the same article, comment and like values.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    IDeaMgr.getInstance().requestCommentLike(commentId, like, articleId);
                    IDeaMgr.getInstance().sendCommentLikeStatusUpdate(articleId, commentId, like);
                }
            }, 200);
        }
    }

    /**
     * The empty state follows whether a comment came back. The CommentItem then supplies every
     * header field, and liked and likeNum are copied from it so later taps start from server
     * values.
     */
    private void bindComment(Comment commentInfo) {
        if (commentInfo == null) {
            setEmptyVisible(true, false, null);
        } else {
            setEmptyVisible(false, false, null);
        }
        CommentItem commentItem = new CommentItem(0, commentInfo, questionUid, userCacheHelper);
        liked = commentItem.liked;
        Date birthDay = commentItem.mBirthday;
        int babyType = commentItem.mBabyType;
        String userDesc = null;
        if (commentItem.libUserItem != null) {
            commentUid = commentItem.libUserItem.uid;
            if (!TextUtils.isEmpty(commentItem.libUserItem.screenName)) {
                userName = commentItem.libUserItem.screenName;
                String vector = getResources().getString(R.string.str_idea_vector);
                // The question-author marker is added only when the comment author is the question
                // author. For example, commentUid 10 and questionUid 10 give name plus marker.
                String name = userName + ((commentUid != questionUid) ? "" : vector);
                tv_displayName.setBTTextSmall(name);

                // The hint uses the same reply text that openAddComment later receives when the
                // bar is tapped.
                String replyTip = getResources().getString(R.string.str_reply_format, userName);
                edt_comment_text.setBTHintSmall(replyTip);
            } else {
                tv_displayName.setText("");
                edt_comment_text.setHint(getResources().getString(
                        R.string.str_community_reply));
            }
            // The avatar is sized to fixed dimensions and loaded into avatarTarget, which shows a
            // default drawable when the result is null.
            if (commentItem.libUserItem.avatarItem != null) {
                commentItem.libUserItem.avatarItem.displayWidth = getResources().getDimensionPixelSize(
                        R.dimen.baby_dynamic_list_item_head_width);
                commentItem.libUserItem.avatarItem.displayHeight = getResources().getDimensionPixelSize(
                        R.dimen.baby_dynamic_list_item_head_height);
                commentItem.libUserItem.avatarItem.isAvatar = true;
                ImageLoaderUtil.loadImage(this, commentItem.libUserItem.avatarItem, avatarTarget);
            }
            if (!TextUtils.isEmpty(commentItem.libUserItem.userDesc)) {
                userDesc = commentItem.libUserItem.userDesc;
            }
        } else {
            tv_displayName.setText("");
        }
        // With no user description, the line falls back to time span, a space, then baby age, or
        // just the age if the time span is empty. If everything is empty, the view becomes
        // INVISIBLE, so it keeps its space.
        if (TextUtils.isEmpty(userDesc)) {
            CharSequence timeSpan = ConfigCommonUtils.getTimeSpan(this, commentItem.createTime);
            userDesc = ConfigUtils.getBabyAge(this, birthDay, commentItem.createTime, babyType);
            if (!TextUtils.isEmpty(timeSpan)) {
                userDesc = timeSpan + getResources().getString(R.string.str_space_help) + userDesc;
            }
        }
        if (!TextUtils.isEmpty(userDesc)) {
            tv_time.setText(userDesc);
            tv_time.setVisibility(View.VISIBLE);
        } else {
            tv_time.setText("");
            tv_time.setVisibility(View.INVISIBLE);
        }
        if (commentItem.liked) {
            v_zan_iv.setImageResource(R.drawable.ic_comment_common_praised);
        } else {
            v_zan_iv.setImageResource(R.drawable.ic_comment_common_praise);
        }
        if (commentItem.likeNum > 0) {
            tv_zan.setText(commentItem.likeNum + "");
        } else {
            tv_zan.setText("");
        }
        // Reset from the server on every bind, so a reload drops any count built up locally.
        likeNum = commentItem.likeNum;
        // Content pieces are joined without separators, and empty pieces are skipped.
        StringBuilder sb = new StringBuilder();
        if (commentItem.contents != null) {
            for (String str : commentItem.contents) {
                if (!TextUtils.isEmpty(str)) {
                    sb.append(str);
                }
            }
        }
        if (!TextUtils.isEmpty(sb)) {
            tv_comment_content.setBTTextSmall(sb);
            tv_comment_content.setVisibility(View.VISIBLE);
        } else {
            tv_comment_content.setText("");
            tv_comment_content.setVisibility(View.GONE);
        }
        if (ArrayUtils.isEmpty(commentItem.fileItemList)) {
            iv_thumb.setVisibility(View.GONE);
        } else {
            // Only the first file is sized and shown as the thumbnail, while fileItems keeps every
            // file for the gallery.
            fileItems = commentItem.fileItemList;
            iv_thumb.setVisibility(View.VISIBLE);
            FileItem thumb = commentItem.fileItemList.get(0);
            if (thumb != null) {
                thumb.displayWidth = getResources()
                        .getDimensionPixelSize(R.dimen.community_detail_comment_pic_width);
                thumb.displayHeight = getResources()
                        .getDimensionPixelSize(R.dimen.community_detail_comment_pic_height);
            }
            ImageLoaderUtil.loadImage(this, thumb, iv_thumb);
        }
        // Uses commentUid as just set above, so the reply bar hides for your own comment and shows
        // otherwise.
        if (isOwnComment()) {
            IdeaViewUtils.setViewGone(ll_bottom_bar);
        } else {
            IdeaViewUtils.setViewVisible(ll_bottom_bar);
        }
    }

    private boolean isOwnComment() {
        return commentUid == UserDataMgr.getInstance().getUID();
    }

    /**
     * The type and category extras are fixed values. Any exception while building or routing is
     * swallowed without output.
     */
    private void openUserHome(long uid) {
        try {
            RouteUrl routeUrl = new RouteUrl.Builder("qbb6url://community/user/home")
                    .withLong("uid", uid)
                    .withInt("type", 2)
                    .withLong("community_category_id", 0)
                    .withBoolean("extra_show_remind_dialog", false)
                    .build();
            QbbRouter.with(this).build(routeUrl).go();
        } catch (Exception e) {
        }
    }

    /**
     * from_treasury_comment_detail true is the flag that the reply-add handler requires. With
     * reply id 0 the reply targets the comment, and otherwise it targets that reply.
     */
    private void openAddComment(String replyTip, long commentId, long replyId, long uid,
                                boolean pri) {
        Intent intent = new Intent(this, AddCommentActivity.class);
        intent.putExtra("community_reply_tip", replyTip);
        intent.putExtra("uid", uid);
        intent.putExtra("idea_aid", articleId);
        intent.putExtra("community_reply_id", replyId);
        intent.putExtra("community_comment_id", commentId);
        intent.putExtra("community_from_comment", false);
        intent.putExtra("from_treasury_comment_detail", true);
        startActivity(intent);
    }

    /**
     * Operator menu, opened from a long click. For your own reply it offers copy, delete, operator
     * delete and cancel; for others it offers copy, operator delete, reply and cancel. The types
     * array must stay parallel to strs.
     */
    private void showReplyOperationDialog(long commentId, long replyId) {
        ReplyItem item = findReplyItem(replyId);
        boolean isMe = false;
        if (item != null) {
            long uid = UserDataMgr.getInstance().getUID();
            isMe = item.uid == uid;
        }
        String[] strs;
        int[] types;
        if (isMe) {
            strs = new String[]{getString(R.string.str_copy),
                    getString(R.string.str_delete),
                    getString(R.string.str_comment_operate_delete),
                    getString(R.string.cancel)};
            types = new int[]{IListDialogConst.S_TYPE_COPY_COMMENT, IListDialogConst.S_TYPE_DELETE_COMMENT, IListDialogConst.S_TYPE_DELETE_FOR_OPERATION, IListDialogConst.S_TYPE_CANCEL};
        } else {
            strs = new String[]{getString(R.string.str_copy),
                    getString(R.string.str_comment_operate_delete),
                    getString(R.string.str_comment_reply),
                    getString(R.string.cancel)};
            types = new int[]{IListDialogConst.S_TYPE_COPY_COMMENT, IListDialogConst.S_TYPE_DELETE_FOR_OPERATION, IListDialogConst.S_TYPE_REPLY_COMMENT, IListDialogConst.S_TYPE_CANCEL};
        }
        DWDialog.showListDialogV2(this,
                new ListDialogConfig.Builder()
                        .withTitle(getString(R.string.str_operation))
                        .withCanCancel(true)
                        .withTypes(types)
                        .withValues(strs)
                        .build(),
                new DWDialog.OnDlgListItemClickListenerV2() {

                    @Override
                    public void onListItemClickWithType(int type) {
                        switch (type) {
                            case IListDialogConst.S_TYPE_REPLY_COMMENT: {
                                // The row is looked up again at click time, so if the row was
                                // removed in the meantime the action does nothing.
                                ReplyItem replyItem = findReplyItem(replyId);
                                if (replyItem != null) {
                                    String replyTip = getResources()
                                            .getString(R.string.str_reply_format,
                                                    replyItem.userName);
                                    long replyId = replyItem.replyId;
                                    long uid = replyItem.uid;
                                    openAddComment(replyTip, commentId, replyId,
                                            uid, true);
                                }
                                break;
                            }
                            case IListDialogConst.S_TYPE_COPY_COMMENT: {
                                ReplyItem replyItem = findReplyItem(replyId);
                                if (replyItem != null) {
                                    copyText(replyItem.data);
                                }
                                break;
                            }
                            case IListDialogConst.S_TYPE_DELETE_COMMENT: {
                                ReplyItem replyItem = findReplyItem(replyId);
                                if (replyItem != null) {
                                    // A normal delete checks ownership again and shows a tip
                                    // instead when the reply is not yours.
                                    long uid = UserDataMgr.getInstance()
                                            .getUID();
                                    boolean isMe = replyItem.uid == uid;
                                    if (isMe) {
                                        showBTWaittingDialog();
                                        IDeaMgr.getInstance().requestDeleteReply(
                                                articleId, commentId, replyId);
                                    } else {
                                        ConfigCommonUtils.showTipInfo(
                                                CommentDetailActivity.this,
                                                R.string.str_parent_opt_not_mine_tip);
                                    }
                                }
                                break;
                            }
                            case IListDialogConst.S_TYPE_DELETE_FOR_OPERATION: {
                                // Operator delete sends the request without an ownership check,
                                // and its result arrives on the operator delete path.
                                showBTWaittingDialog();
                                IDeaMgr.getInstance()
                                        .requestOptReplyDelete(articleId, commentId, replyId,
                                                false);
                                break;
                            }
                            default:
                                break;
                        }
                    }
                });
    }

    /**
     * Linear scan over reply rows only. It returns the first match, or null when mItems is null or
     * no row has that id.
     */
    private ReplyItem findReplyItem(long replyId) {
        if (mItems != null) {
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem data = mItems.get(i);
                if (data == null || data.itemType != 0) {
                    continue;
                }
                ReplyItem replyItem = (ReplyItem) mItems.get(i);
                if (replyId == replyItem.replyId) {
                    return replyItem;
                }
            }
        }
        return null;
    }

    private void copyText(String text) {
        // The copied tip appears only when the clipboard write reports success.
        if (ClipboardUtils.setText(this, text)) {
            ConfigCommonUtils.showTipInfo(this, R.string.str_article_copy);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only OK results go on. The name-fix request with action 2 reopens the reply to the
        // comment, and a null intent gives action -1, which does nothing.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case ConfigCommonUtils.REQUEST_CODE_TO_NAME_FIXED:
                int action = -1;
                if (data != null) {
                    action = data.getIntExtra("from_community_fix_action", -1);
                }
                if (action == 2) {
                    String replyTip = getResources()
                            .getString(R.string.str_reply_format, userName);
                    openAddComment(replyTip, commentId, 0, commentUid, true);
                }
                break;
            default:
                break;
        }
    }

    public static Intent newIntent(Context context, long aId, long commentId,
                                   long answerUid) {
        // Passes 0 as the question author, so no names on the screen get the marker.
        return newIntent(context, aId, commentId, answerUid, 0);
    }

    public static Intent newIntent(Context context, long aId, long commentId,
                                   long answerUid, long quid) {
        // These keys must match what onCreate reads.
        Intent intent = new Intent(context, CommentDetailActivity.class);
        intent.putExtra("community_comment_id", commentId);
        intent.putExtra("key_aid", aId);
        intent.putExtra("key_answer_uid", answerUid);
        intent.putExtra("key_quid", quid);
        return intent;
    }

    @Override
    public void onSpanClick(long uid) {
        openUserHome(uid);
    }

    /**
     * Asks for confirmation first. Only the positive button shows the waiting dialog and sends the
     * complaint, and the result comes back on the complaint path.
     */
    private void showReportDialog(final long targetId, final String logTrackInfo) {
        DWDialog.showCommonDialog(this, R.string.str_prompt,
                R.string.str_parent_sure_to_report_this_reply, R.layout.bt_custom_hdialog, true,
                R.string.str_confirm, R.string.str_cancel,
                new DWDialog.OnDlgClickListener() {
                    @Override
                    public void onPositiveClick() {
                        showBTWaittingDialog();
                        IDeaMgr.getInstance().complainCommentOrReply(
                                targetId, true);
                    }

                    @Override
                    public void onNegativeClick() {
                    }
                });
    }

    /**
     * Operators always get the operation dialog. Other users get showReplyMenu when they own the
     * comment and showReplyMoreOptions otherwise. Returning true consumes the long press, so the
     * plain click does not also fire.
     */
    class ReplyLongClickListener implements View.OnLongClickListener {

        private long replyId;

        ReplyLongClickListener(long replyId) {
            this.replyId = replyId;
        }

        @Override
        public boolean onLongClick(View v) {
            if (ConfigUtils.isOperator()) {
                showReplyOperationDialog(commentId, replyId);
            } else {
                long uid = UserDataMgr.getInstance().getUID();
                boolean isMe = commentUid == uid;
                if (isMe) {
                    showReplyMenu(replyId);
                } else {
                    showReplyMoreOptions(replyId);
                }
            }
            return true;
        }
    }

    class ReplyClickListener implements View.OnClickListener {

        private long uid;
        private String replyText;
        private long replyId;

        /**
         * The prompt is built once, from the name passed in, which may already carry the
         * question-author marker.
         */
        ReplyClickListener(long uid, long replyId, String name) {
            replyText = getResources().getString(R.string.str_reply_format, name);
            this.replyId = replyId;
            this.uid = uid;
        }

        @Override
        public void onClick(View v) {
            boolean isMe = uid == UserDataMgr.getInstance().getUID();
            if (isMe) {
                showReplyMenu(replyId);
            } else {
                openAddComment(replyText, commentId, replyId, uid, true);
            }
        }
    }

    /**
     * A static class, so it holds no reference to the activity. As an ITarget it receives the
     * avatar straight from the image loader. A null result or an error shows the male or female
     * default, chosen from the gender set when the row was bound.
     */
    static class ReplyViewHolder implements ITarget {
        MonitorTextView nameView;
        MonitorTextView timeView;
        ImageView avatarView;
        BTClickSpanTextView replyTextView;
        String gender;

        @Override
        public void loadResult(Object result, int position) {
            showAvatar((Drawable) result, position);
        }

        public ReplyViewHolder(View view) {
            avatarView = (ImageView) view.findViewById(R.id.user_avatar);
            nameView = (MonitorTextView) view.findViewById(R.id.user_name_tv);
            timeView = (MonitorTextView) view.findViewById(R.id.time_tv);
            replyTextView = (BTClickSpanTextView) view.findViewById(R.id.reply_tv);
        }

        private void setGender(String gender) {
            this.gender = gender;
        }

        @Override
        public void loadError(Drawable errorDrawable, int position) {
            showAvatar(null, position);
        }

        public void showAvatar(Drawable drawable, int position) {
            updateAvatar(drawable);
        }

        @Override
        public void loadPlaceholder(Drawable placeholderDrawable,
                int position) {

        }

        private void updateAvatar(Drawable drawable) {
            if (avatarView == null) {
                return;
            }
            if (drawable == null) {
                if (ConfigUtils.isMan(gender)) {
                    avatarView.setImageResource(R.drawable.ic_relative_default_m);
                } else {
                    avatarView.setImageResource(R.drawable.ic_relative_default_f);
                }
            } else {
                avatarView.setImageDrawable(drawable);
            }
        }
    }

    class ReplyListAdapter extends BaseAdapter {
        @Override
        public int getViewTypeCount() {
            return 3;
        }

        @Override
        public int getCount() {
            return mItems == null ? 0 : mItems.size();
        }

        @Override
        public Object getItem(int position) {
            if (mItems == null || position < 0 || position >= mItems.size()) {
                return null;
            }
            return mItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public int getItemViewType(int position) {
            return ((BaseItem) getItem(position)).itemType;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            BaseItem data = (BaseItem) getItem(position);
            if (data == null) {
                return null;
            }
            View view = convertView;
            // Only rows of type 0 are inflated with a holder. Recycled views come from ListView's
            // pool for the same view type.
            if (convertView == null) {
                if (data.itemType == 0) {
                    view = LayoutInflater.from(CommentDetailActivity.this).inflate(
                            R.layout.community_reply_list_item, parent, false);
                    ReplyViewHolder holder = new ReplyViewHolder(view);
                    view.setTag(holder);
                }
            }
            if (data.itemType == 0) {
                final ReplyItem replyItem = (ReplyItem) data;
                ReplyViewHolder holder = (ReplyViewHolder) view.getTag();
                if (holder != null) {
                    String space = getResources().getString(R.string.str_space_help);
                    // Both the author and the replied-to user get the marker when they are the
                    // question author.
                    String name = decorateUserName(replyItem.uid, replyItem.userName);
                    String extra_name = decorateUserName(replyItem.uidTo, replyItem.userToName);

                    String replyStr = getResources().getString(R.string.str_community_reply);
                    // The colon prefix is kept only for replies to a reply (replyTo above 0).
                    // Replies to the comment show their text as is.
                    String replyText = getResources().getString(R.string.str_community_maohao)
                            + replyItem.data;
                    if (replyItem.replyTo <= 0) {
                        replyText = replyItem.data;
                    }

                    final LibIdeaUserItem ideaUserItem = replyItem.libUserItem;
                    if (ideaUserItem != null) {
                        holder.setGender(ideaUserItem.gender);
                        String userDesc = null;
                        if (!TextUtils.isEmpty(replyItem.libUserItem.userDesc)) {
                            userDesc = replyItem.libUserItem.userDesc;
                        }
                        // Same fallback as the header line, but it uses the comment-detail variant
                        // of the time span.
                        if (TextUtils.isEmpty(userDesc)) {
                            CharSequence timeSpan = ConfigCommonUtils.getTimeSpanForCommentDetail(
                                    CommentDetailActivity.this, replyItem.createTime);
                            userDesc = ConfigUtils.getBabyAge(CommentDetailActivity.this,
                                    ideaUserItem.babyBirth, replyItem.createTime,
                                    ideaUserItem.babyType);
                            if (!TextUtils.isEmpty(timeSpan)) {
                                userDesc = timeSpan + getResources().getString(
                                        R.string.str_space_help) + userDesc;
                            }
                        }
                        if (!TextUtils.isEmpty(userDesc)) {
                            holder.timeView.setBTText(userDesc);
                            holder.timeView.setVisibility(View.VISIBLE);
                        } else {
                            holder.timeView.setText("");
                            holder.timeView.setVisibility(View.INVISIBLE);
                        }
                        ProviderCommunityUtils.setLevelLabel(holder.nameView, ideaUserItem.level);
                    } else {
                        holder.setGender("");
                        holder.nameView.setCompoundDrawablesWithIntrinsicBounds(null, null,
                                null, null);
                        holder.timeView.setText("");
                        holder.timeView.setVisibility(View.INVISIBLE);
                    }
                    if (!TextUtils.isEmpty(name)) {
                        holder.nameView.setBTTextSmall(name);
                        holder.nameView.setVisibility(View.VISIBLE);
                    } else {
                        holder.nameView.setText("");
                        holder.nameView.setVisibility(View.INVISIBLE);
                    }
                    View.OnClickListener listener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onSpanClick(replyItem.uid);
                        }
                    };
                    holder.avatarView.setOnClickListener(listener);
                    // Recycled rows still hold the previous row's spans, so they are cleared
                    // before new text is set.
                    holder.replyTextView.resetSpannableString();
                    // If any of the three strings is empty, the row shows only the reply label, or
                    // hides when that label is empty too.
                    if (!TextUtils.isEmpty(replyText) && !TextUtils.isEmpty(replyStr)
                            && !TextUtils.isEmpty(extra_name)) {
                        int replyStr_length = replyStr.length();
                        int extra_name_length = extra_name.length();
                        if (replyItem.replyTo <= 0) {
                            String replyStrTemp = replyText.trim();
                            holder.replyTextView.setSpannableString(replyStrTemp);
                            holder.replyTextView.setOnClickableSpanListener(
                                    CommentDetailActivity.this);
                        } else {
                            // The text is label, then name, then reply text, so the name spans
                            // from the label length up to label length plus name length. For
                            // example, a 2-character label and a 4-character name give the range 2
                            // to 6, and it is coloured and made clickable with uidTo.
                            String replyStrTemp = replyStr + extra_name + replyText.trim();
                            holder.replyTextView.setSpannableString(replyStrTemp);
                            holder.replyTextView.setOnClickableSpanListener(
                                    CommentDetailActivity.this);
                            holder.replyTextView.addForegroundColorSpan(
                                    linkColor, replyStr_length,
                                    replyStr_length + extra_name_length,
                                    Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                            holder.replyTextView.addClickableSpan(
                                    linkColor, replyStr_length,
                                    replyStr_length + extra_name_length,
                                    Spannable.SPAN_INCLUSIVE_INCLUSIVE,
                                    replyItem.uidTo);
                        }
                        holder.replyTextView.setup(true);
                        holder.replyTextView.setOnClickListener(
                                new ReplyClickListener(replyItem.uid,
                                        replyItem.replyId, name));
                        holder.replyTextView.setOnLongClickListener(
                                new ReplyLongClickListener(
                                        replyItem.replyId));
                        holder.replyTextView.setVisibility(View.VISIBLE);
                        BTMovementMethod m = BTMovementMethod.getInstance();
                        holder.replyTextView.setMovementMethod(m);
                        holder.replyTextView.setHighlightColor(
                                getResources().getColor(R.color.community_reply_name_sel));
                    } else if (!TextUtils.isEmpty(replyStr)) {
                        holder.replyTextView.setText(replyStr);
                    } else {
                        holder.replyTextView.setVisibility(View.GONE);
                    }
                    // When the reply has no avatar item, null is passed to the loader with this
                    // holder as target.
                    FileItem fileItem = null;
                    if (replyItem.getAvatarItem() != null) {
                        fileItem = replyItem.getAvatarItem();
                        fileItem.isAvatar = true;
                        fileItem.isSquare = true;
                        fileItem.displayWidth = getResources().getDimensionPixelOffset(
                                R.dimen.comment_detail_item_common_avatar_width);
                        fileItem.displayHeight = getResources().getDimensionPixelOffset(
                                R.dimen.comment_detail_item_common_avatar_height);
                    }
                    ImageLoaderUtil.loadImage(CommentDetailActivity.this, fileItem, holder);
                }
            }
            return view;
        }
    }

    /**
     * Menu for non-operators who do not own the comment. The answer author sees copy, delete and
     * report on others' replies, the reply's author sees copy and delete, and everyone else sees
     * copy and report. The row is looked up once, when the menu opens.
     */
    private void showReplyMoreOptions(long replyId) {
        ReplyItem replyItem = findReplyItem(replyId);
        long replyUid = replyItem != null ? replyItem.uid : 0;
        long uid = UserDataMgr.getInstance().getUID();
        boolean isMe = (replyUid == uid);
        boolean isAnswerOwn = answerUid == UserDataMgr.getInstance().getUID();
        String copyString = getResources().getString(R.string.str_parent_copy);
        String deleteString = getResources().getString(R.string.str_parent_delete);
        String reportString = getResources().getString(R.string.str_parent_report);
        String cancelString = getResources().getString(R.string.str_parent_cancel);
        String[] strs;
        int[] types;
        if (isAnswerOwn && !isMe) {
            strs = new String[]{copyString, deleteString, reportString, cancelString};
            types = new int[]{IListDialogConst.S_TYPE_COPY_COMMENT, IListDialogConst.S_TYPE_DELETE_COMMENT, IListDialogConst.S_TYPE_REPORT_COMMENT, IListDialogConst.S_TYPE_CANCEL};
        } else if (isMe) {
            strs = new String[]{copyString, deleteString, cancelString};
            types = new int[]{IListDialogConst.S_TYPE_COPY_COMMENT, IListDialogConst.S_TYPE_DELETE_COMMENT, IListDialogConst.S_TYPE_CANCEL};
        } else {
            strs = new String[]{copyString, reportString, cancelString};
            types = new int[]{IListDialogConst.S_TYPE_COPY_COMMENT, IListDialogConst.S_TYPE_REPORT_COMMENT, IListDialogConst.S_TYPE_CANCEL};
        }
        DWDialog.showListDialogV2(this,
                new ListDialogConfig.Builder()
                        .withTitle(getString(R.string.str_operation))
                        .withCanCancel(true)
                        .withTypes(types)
                        .withValues(strs)
                        .build(),
                new DWDialog.OnDlgListItemClickListenerV2() {

                    @Override
                    public void onListItemClickWithType(int type) {
                        switch (type) {
                            case IListDialogConst.S_TYPE_COPY_COMMENT: {
                                if (replyItem != null) {
                                    copyText(replyItem.data);
                                }
                                break;
                            }
                            case IListDialogConst.S_TYPE_REPORT_COMMENT: {
                                if (replyItem != null) {
                                    showReportDialog(replyItem.uid,
                                            replyItem.logTrackInfoV2);
                                }
                                break;
                            }
                            case IListDialogConst.S_TYPE_DELETE_COMMENT: {
                                // Deletes by the reply id passed in, and the result arrives on the
                                // user delete path.
                                showBTWaittingDialog();
                                IDeaMgr.getInstance().requestDeleteReply(articleId,
                                        commentId, replyId);
                                break;
                            }
                            default:
                                break;
                        }
                    }
                });
    }

    /**
     * Used when you own the reply (tap) or the comment (long press). Your own reply offers copy
     * and delete; someone else's reply adds report.
     */
    private void showReplyMenu(long replyId) {
        ReplyItem replyItem = findReplyItem(replyId);
        long replyUid = replyItem != null ? replyItem.uid : 0;
        long uid = UserDataMgr.getInstance().getUID();
        boolean isMe = (replyUid == uid);
        String copyString = getResources().getString(R.string.str_parent_copy);
        String deleteString = getResources().getString(R.string.str_parent_delete);
        String reportString = getResources().getString(R.string.str_parent_report);
        String cancelString = getResources().getString(R.string.str_parent_cancel);
        String[] strs;
        int[] types;
        if (isMe) {
            strs = new String[]{copyString, deleteString, cancelString};
            types = new int[]{IListDialogConst.S_TYPE_COPY_COMMENT, IListDialogConst.S_TYPE_DELETE_COMMENT, IListDialogConst.S_TYPE_CANCEL};
        } else {
            strs = new String[]{copyString, deleteString, reportString, cancelString};
            types = new int[]{IListDialogConst.S_TYPE_COPY_COMMENT, IListDialogConst.S_TYPE_DELETE_COMMENT, IListDialogConst.S_TYPE_REPORT_COMMENT, IListDialogConst.S_TYPE_CANCEL};
        }
        DWDialog.showListDialogV2(this,
                new ListDialogConfig.Builder()
                        .withTitle(getString(R.string.str_operation))
                        .withCanCancel(true)
                        .withTypes(types)
                        .withValues(strs)
                        .build(),
                new DWDialog.OnDlgListItemClickListenerV2() {

                    @Override
                    public void onListItemClickWithType(int type) {
                        switch (type) {
                            case IListDialogConst.S_TYPE_COPY_COMMENT: {
                                if (replyItem != null) {
                                    copyText(replyItem.data);
                                }
                                break;
                            }
                            case IListDialogConst.S_TYPE_REPORT_COMMENT: {
                                if (replyItem != null) {
                                    showReportDialog(replyItem.uid,
                                            replyItem.logTrackInfoV2);
                                }
                                break;
                            }
                            case IListDialogConst.S_TYPE_DELETE_COMMENT: {
                                showBTWaittingDialog();
                                IDeaMgr.getInstance().requestDeleteReply(articleId,
                                        commentId, replyId);
                                break;
                            }
                            default:
                                break;
                        }
                    }
                });
    }

    @Override
    public String getPageName() {
        return "Lib_Comment_Detail";
    }

    /**
     * With questionUid 0 names are returned unchanged. Otherwise the marker is added only when uid
     * equals the question author.
     */
    private String decorateUserName(long uid, String name) {
        if (questionUid == 0) {
            return name;
        }
        if (uid == questionUid) {
            String vector = getResources().getString(R.string.str_idea_vector);
            name = name + vector;
        }
        return name;
    }

    /**
     * Target for the header avatar. Unlike reply rows, a null result always shows the female
     * default image.
     */
    private SimpleITarget<Drawable> avatarTarget = new SimpleITarget<Drawable>() {
        @Override
        public void loadResult(Drawable result, int loaderType) {
            setAvatarDrawable(result, loaderType);
        }

        public void setAvatarDrawable(Drawable drawable, int loaderType) {
            if (v_avatar != null) {
                if (drawable != null) {
                    v_avatar.setImageDrawable(drawable);
                } else {
                    v_avatar.setImageResource(R.drawable.ic_relative_default_f);
                }
            }
        }

    };

}
