/*
 * Shows one interaction task's detail as a single RecyclerView list, rebuilt in mItems and driven
 * by replies from ParentAstMgr. initDataV1 requests the detail, and the reply goes through
 * bindTaskDetail. That puts the head item at index 0 and the publish item at index 1. Pending
 * uploads from the uploader and then server comments follow, with a type-3 status item allowed
 * only at index 2 and a type-1001 or type-1002 footer at the end. Message receivers for done,
 * reset, add, delete, like and upload patch that list in place and notify the adapter by position,
 * so every index-based step relies on this layout. Scrolling fades the title bar over the header
 * video, and back may ask for confirmation first.
 */
package com.dw.btime.parent.controller.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.base.life.LifeApplication;
import com.dw.btime.base_library.dialog.DWDialog;
import com.dw.btime.base_library.utils.DWNetWorkUtils;
import com.dw.btime.base_library.utils.DWStatusBarUtils;
import com.dw.btime.base_library.view.recyclerview.OnLoadMoreListener;
import com.dw.btime.base_library.view.recyclerview.OnScrolledListener;
import com.dw.btime.bridge.utils.CommunityUtils;
import com.dw.btime.config.life.BaseActivity;
import com.dw.btime.config.utils.ConfigCommonUtils;
import com.dw.btime.dto.parenting.PtInteractionTaskComment;
import com.dw.btime.dto.parenting.PtInteractionTaskCommentList;
import com.dw.btime.dto.parenting.PtInteractionTaskCommentListRes;
import com.dw.btime.dto.parenting.PtInteractionTaskDetail;
import com.dw.btime.dto.parenting.PtInteractionTaskDetailRes;
import com.dw.btime.dto.parenting.PtInteractionTaskDone;
import com.dw.btime.dto.parenting.PtInteractionTaskDoneParam;
import com.dw.btime.dto.parenting.PtInteractionTaskDoneRes;
import com.dw.btime.mediapicker.LargeViewParam;
import com.dw.btime.mediapicker.LargeViewParams;
import com.dw.btime.parent.R;
import com.dw.btime.parent.adapter.ParentTaskCommentAdapter;
import com.dw.btime.parent.adapter.holder.ParentTaskHeadHolder;
import com.dw.btime.parent.adapter.holder.ParentTaskPublishHolder;
import com.dw.btime.parent.helper.ParentUserCacheHelper;
import com.dw.btime.parent.interfaces.OnPlayerControllerCallback;
import com.dw.btime.parent.item.ParentTaskCommentItem;
import com.dw.btime.parent.item.ParentTaskCommentStatueItem;
import com.dw.btime.parent.item.ParentTaskHeadItem;
import com.dw.btime.parent.item.ParentTaskPublishItem;
import com.dw.btime.parent.mgr.ParentAstMgr;
import com.dw.btime.parent.utils.IdeaUtils;
import com.dw.btime.parent.utils.PTUtils;
import com.dw.btime.parent.utils.ParentUtils;
import com.dw.btime.parent.view.LinearLayoutManagerWithScrollTop;
import com.dw.btime.parent.view.MultiImageView;
import com.dw.btime.parent.view.ParentTaskCommentItemView;
import com.dw.btime.parent.view.ParentV3TaskPlayer;
import com.dw.core.utils.ArrayUtils;
import com.dw.core.utils.BTMessageLooper;
import com.dw.core.utils.ToastUtils;
import com.dw.router.QbbRouter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Besides the base activity's fields used here (mItems, mRecyclerView, titleBarV1, lollipopImg,
 * videoModule, v3TaskPlayer, logTrackInfo), the class receives player callbacks and comment-view
 * callbacks for image, like, delete, avatar and re-upload actions.
 */
public class NewParentTaskDetailActivity extends ParentTaskDetailBaseActivity implements
        OnPlayerControllerCallback, MultiImageView.OnImageOperationListener, ParentTaskCommentItemView.OnOperListener, ParentTaskCommentItemView.OnReUploadListener {
    /**
     * Request code for the add-comment screen, checked in onActivityResult before pending comments
     * are merged into the list.
     */
    public static final int REQUEST_CODE_PARENT_COMMENT = 15;
    private static final String PAGE_DETAIL =  "Parent_Task_Pro_Detail";

    /**
     * Set once from the intent in initIntent and reused for every detail, done, reset and comment
     * request.
     */
    private String taskId;
    /**
     * Only sent in the done/reset param when positive; the intent default is 0.
     */
    private long planId;
    /**
     * The intent default is 0, which getTitleText treats as the case for the large title string.
     */
    private long taskBid;
    /**
     * Value 3 makes bindTaskDetail scroll straight to the comments; getExtInfo reports it as
     * "from".
     */
    private int source;
    private long selectTime;

    private ParentTaskCommentAdapter commentAdapter;
    /**
     * Last comment page bound; its start index is sent as the cursor for the next load-more
     * request.
     */
    private PtInteractionTaskCommentList commentListData;
    /**
     * Null until the first detail reply, so callbacks that need the task id return early before
     * then.
     */
    private PtInteractionTaskDetail taskDetail;
    private ParentTaskHeadHolder headHolder;
    private ParentTaskPublishHolder publishHolder;
    private LinearLayoutManagerWithScrollTop layoutManager;
    private ParentUserCacheHelper userCacheHelper;

    /**
     * Zero means no request is in flight; a reply whose requestId differs from the stored one is
     * ignored.
     */
    private int detailRequestId = 0;
    private int commentRequestId = 0;
    /**
     * Taken from elapsedRealtime in initDataV1; back() compares against it to decide whether to
     * show the quit dialog.
     */
    private long startTimeMillis;
    /**
     * Cleared after a successful reset so the re-requested detail neither rebuilds the title bar
     * look nor builds the head item as a first show.
     */
    private boolean firstShow = true;
    private int repeatType = -1;
    /**
     * Makes the quit dialog appear at most once; any later back press leaves directly.
     */
    private boolean backConfirmShown = false;
    /**
     * Copied from the head holder while scrolling; zero means the header is not yet measured and
     * the fade is skipped.
     */
    private int headVideoHeight = 0;
    /**
     * Title bar opacity in the 0..255 range; onIdea treats 255 or more as fully opaque.
     */
    private int titleAlpha = 0;
    /**
     * Set when the delayed avatar refresh succeeds, so onResume can play the animation once the
     * page is visible again.
     */
    private boolean avatarAnimPending = false;
    /**
     * Incremented on every delayed avatar refresh and passed to the head holder with that call.
     */
    private int avatarRefreshIndex = 0;
    /**
     * Pending comments already turned into items, matched by id, so repeated merges of uploader
     * lists do not add duplicates; cleared whenever the detail is rebound.
     */
    private List<PtInteractionTaskComment> knownComments = new ArrayList<>();

    private View.OnClickListener punchClickListener, cancelClickListener, addCommentClickListener;

    /**
     * While true, the layout manager refuses vertical scrolling so the full-screen player stays in
     * place.
     */
    private boolean fullScreen = false;

    @Override
    public int generateIdLayout() {
        return R.layout.parenting_v8_task_detail;
    }

    @Override
    public void initIntent(Intent intent) {
        if (intent != null) {
            taskBid = intent.getLongExtra("extra_task_detail_bid", 0);
            taskId = intent.getStringExtra("extra_task_detail_task_id");
            planId = intent.getLongExtra("extra_task_detail_plan_id", 0L);
            source = intent.getIntExtra("extra_task_detail_source", 0);
            selectTime = intent.getLongExtra("extra_task_detail_select_time", 0);
        }
    }

    @Override
    public void initViewsV1() {
        super.initViewsV1();
        // The status bar flag is set before the list is created.
        setStatusBarFlag(Color.BLACK);

        mRecyclerView = findViewById(R.id.recycler_list);
        // With no item animator, the many notifyItemChanged/Inserted/Removed calls below redraw
        // without change animations.
        mRecyclerView.setItemAnimator(null);

        // Anonymous subclass so vertical scrolling can be switched off while the player is full
        // screen.
        layoutManager = new LinearLayoutManagerWithScrollTop(this) {
            @Override
            public boolean canScrollVertically() {
                if (fullScreen) {
                    return false;
                }
                return super.canScrollVertically();
            }
        };
        mRecyclerView.setLayoutManager(layoutManager);
        // Reaching the bottom asks for the next comment page; the upward callback is left empty
        // because there is nothing above the head item.
        mRecyclerView.setLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onBTMore() {
                loadMoreComments();
            }

            @Override
            public void onUpMore() {
            }
        });
        // Created here, before any adapter exists, because initCommentAdapter copies these three
        // field values into the adapter when it is built.
        initClickListeners();
        mRecyclerView.setScrolledListener(new OnScrolledListener() {
            @Override
            public void onScrolled(int scrollState, int dx, int dy) {
                // The sign is flipped so updateTitleBarOnScroll gets the same kind of positive
                // scrolled distance that scrollToItemAdjusted passes as Math.abs(top).
                updateTitleBarOnScroll(scrollState, -dy);
            }

            @Override
            public void onIdea() {
                // When scrolling settles, the status bar mode follows whether the title bar has
                // reached full opacity.
                DWStatusBarUtils.setStatusBarFullScreenV1(NewParentTaskDetailActivity.this, titleAlpha >= 255);
            }
        });
    }

    /**
     * Fades the title bar in as the header video scrolls away. Example: headVideoHeight 600 and dy
     * 150 give titleAlpha (int)(255 * 0.25) = 63 and a lollipopImg alpha of 0.25. Once dy reaches
     * the video height, or the state is not 0, the bar is restored to opaque through
     * updateTitleAlpha.
     */
    private void updateTitleBarOnScroll(int scrollState, int dy) {
        // 滑动的过程中，如果没有数据（还在加载），导致headHolder为空，这里进行判断并拿到视频View的高度值
        if (null != headHolder) {
            headVideoHeight = headHolder.videoHeight;
        }

        // Stops here while the header is unmeasured; this also keeps the divisions below from
        // dividing by zero.
        if (headVideoHeight == 0) {
            return;
        }

        // Only a scroll state of 0 within the video height gets the partial fade; any other case
        // restores the opaque bar.
        if (scrollState == 0 && dy < headVideoHeight) {
            titleBarV1.updateLeftImage(R.drawable.ic_parenting_task_detail_back);
            // 按滑动距离计算透明度
            titleAlpha = (int) (255 * (dy / (float) (headVideoHeight)));
            lollipopImg.setAlpha(dy / (float) (headVideoHeight));
            titleBarV1.updateAlpha(titleAlpha);
            titleBarV1.setTitleTextViewVisible(false);
        } else {
            // 恢复动态设置的结果
            updateTitleAlpha((titleAlpha));
        }
    }

    /**
     * Brings the title bar back to full opacity, using the dark back icon and the visible title.
     * An alpha under 255 is raised to 255, so bindTaskDetail's call with 1 makes the bar fully
     * opaque at once.
     */
    private void updateTitleAlpha(int alpha) {
        // Runs only while the overlay is still partly transparent, so the back icon is swapped
        // once per fade-out rather than on every scroll event.
        if (lollipopImg.getAlpha() < 1) {
            lollipopImg.setAlpha(1f);
            titleBarV1.updateAlpha(alpha);
            titleBarV1.updateLeftImage(R.drawable.ic_titlebarv1_back_b);
        }

        if (alpha < 255) {
            titleAlpha = 255;
            titleBarV1.updateAlpha(255);
        }

        if (null != titleBarV1) {
            // The title is set only when it differs, so repeated scroll callbacks do not reset the
            // same text.
            if (!titleBarV1.getTitleText().equals(getTitleText())) {
                titleBarV1.setTitleText(getTitleText());
            }
            titleBarV1.setTitleTextViewVisible(true);
        }
    }

    /**
     * Chooses between the two title strings. A task bid of 0, or a bid for which
     * PTUtils.isOldThanThreeMonth returns true, gets the large title; any other bid gets the
     * normal one.
     */
    private String getTitleText(){
        if (taskBid == 0) {
            return getResources().getString(R.string.str_parenting_task_title_large);
        }
        if (PTUtils.isOldThanThreeMonth(taskBid)) {
            return getResources().getString(R.string.str_parenting_task_title_large);
        }
        return getResources().getString(R.string.str_parenting_task_title);
    }

    /**
     * Builds the adapter over mItems and wires every callback back to this activity. Afterwards
     * the activity mutates mItems itself and notifies by position, and bindCommentList calls
     * setItems again before its notifications.
     */
    private void initCommentAdapter() {
        commentAdapter = new ParentTaskCommentAdapter(mRecyclerView, this, getPageName());
        commentAdapter.setItems(mItems);
        commentAdapter.setOnOperateListener(this);
        commentAdapter.setOnImageOperationListener(this);
        commentAdapter.setOnReUploadListener(this);
        commentAdapter.setPunchClickListener(punchClickListener);
        commentAdapter.setAddCommentListener(addCommentClickListener);
        commentAdapter.setCancelClickListener(cancelClickListener);
        // Goods clicks from the head are forwarded only when they carry a non-empty id.
        commentAdapter.setMallCallback(new ParentTaskHeadHolder.MallCallback() {
            @Override
            public void clickGoods(String goodsId) {
                if (!TextUtils.isEmpty(goodsId)) {
                    onQbb6Click(goodsId);
                }
            }
        });
        // The adapter reports the head and publish holders once they are created. Until then
        // headHolder and publishHolder are null, which is why later code checks headHolder first.
        commentAdapter.setOnPlayInitedListener(new ParentTaskCommentAdapter.OnPlayInitedListener() {
            @Override
            public void onInit(ParentTaskHeadHolder holder, ParentV3TaskPlayer taskPlayer) {
                headHolder = holder;
                // set player
                v3TaskPlayer = taskPlayer;
                // The player's callbacks are routed to this activity through
                // OnPlayerControllerCallback.
                v3TaskPlayer.setCallback(NewParentTaskDetailActivity.this);
            }

            @Override
            public void onPublishInit(ParentTaskPublishHolder holder) {
                publishHolder = holder;
            }
        });
        mRecyclerView.setAdapter(commentAdapter);
    }

    /**
     * Requests the next comment page, but only after the detail and a first page exist, and only
     * when no page request is in flight. A null start index is sent as -1.
     */
    private void loadMoreComments() {
        if (commentListData == null || taskDetail == null) {
            return;
        }
        if (commentRequestId == 0) {
            Integer startIndex = commentListData.getStartIndex();
            if (startIndex == null) {
                startIndex = -1;
            }
            commentRequestId = ParentAstMgr.getInstance().requestCommentList(taskDetail.getTaskId(), startIndex, taskBid);
        }
    }

    @Override
    public void initDataV1() {
        // The start time is recorded and the user cache prepared before the request, because
        // back() and both reply handlers rely on them.
        startTimeMillis = SystemClock.elapsedRealtime();
        ensureUserCache();
        displayLoading(true);
        // The loading view stays up until the detail reply arrives, matching or not.
        detailRequestId = ParentAstMgr.getInstance().requestTaskDetail(taskBid, taskId, planId, selectTime);
    }

    /**
     * Retries a pending avatar animation; the flag is cleared only when the head holder reports
     * that it started, so an early attempt is retried on the next resume.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (headHolder != null && headHolder.startAvatarAnimation(avatarAnimPending)) {
            avatarAnimPending = false;
        }
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        // Detail reply: loading is hidden first, so even a stale reply clears it. Only the
        // matching request is processed, and its id is zeroed before binding. A failure calls
        // setEmptyView(true, true); a success with no body calls setEmptyView(true, false).
        registerMessageReceiver("/parenting/pt/interaction/task/detail/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                int requestId = 0;
                Bundle bundle = msg.getData();
                if (bundle != null) {
                    requestId = bundle.getInt("requestId", 0);
                }
                displayLoading(false);
                if (detailRequestId == 0 || requestId != detailRequestId) {
                    return;
                }
                detailRequestId = 0;
                if (BaseActivity.isMessageOK(msg)) {
                    PtInteractionTaskDetailRes res = (PtInteractionTaskDetailRes) msg.obj;
                    if (res != null) {
                        bindTaskDetail(res);
                    } else {
                        setEmptyView(true, false);
                    }
                } else {
                    setEmptyView(true, true);
                }
            }
        });
        // Comment-page reply: a matching success caches the page's users before binding, so the
        // new comment items can resolve them, and appends the comments with isRefresh false.
        registerMessageReceiver("/parenting/pt/interaction/task/comment/list", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                int requestId = 0;
                Bundle bundle = msg.getData();
                if (bundle != null) {
                    requestId = bundle.getInt("requestId", 0);
                }
                if (commentRequestId != 0 && requestId == commentRequestId) {
                    if (BaseActivity.isMessageOK(msg)) {
                        PtInteractionTaskCommentListRes res = (PtInteractionTaskCommentListRes) msg.obj;
                        if (res != null) {
                            userCacheHelper.addUserCache(res.getUserList());
                            bindCommentList(res.getCommentList(), false);
                        }
                    }
                }
                // Zeroing the id here lets loadMoreComments send the next page request.
                commentRequestId = 0;
            }
        });
        // Done reply: the head item is updated after 1000 ms and the avatar refresh after 400 ms.
        // Meanwhile the local detail is marked with task status 1 and takes the new record id, so
        // a later reset param built by buildTaskDoneParam carries it. The done screen is then
        // opened.
        registerMessageReceiver("/parenting/pt/interaction/task/record/done", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                if (BaseActivity.isMessageOK(msg)) {
                    final PtInteractionTaskDoneRes ptInteractionTaskDoneRes = (PtInteractionTaskDoneRes) msg.obj;
                    if (ptInteractionTaskDoneRes != null) {
                        LifeApplication.mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                updateTaskDone(ptInteractionTaskDoneRes.getPtInteractionTaskDone());
                            }
                        }, 1000);

                        PtInteractionTaskDone ptInteractionTaskDone = ptInteractionTaskDoneRes.getPtInteractionTaskDone();
                        if (taskDetail != null) {
                            taskDetail.setTaskStatus(1);
                            if (ptInteractionTaskDone != null) {
                                taskDetail.setRecordId(ptInteractionTaskDone.getRecordId());
                            }
                        }
                        refreshAvatarAfterDone(ptInteractionTaskDoneRes.getPtInteractionTaskDone());
                        NewParentTaskDoneActivity.start(NewParentTaskDetailActivity.this, ptInteractionTaskDoneRes.getPtInteractionTaskDone(), taskId, taskBid);
                    }
                } else {
                    ConfigCommonUtils.showError(NewParentTaskDetailActivity.this, msg);
                }
            }
        });
        // Reset reply: the whole detail is fetched again, with firstShow cleared so bindTaskDetail
        // keeps the current title bar look.
        registerMessageReceiver("/parenting/pt/interaction/task/record/reset", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                if (BaseActivity.isMessageOK(msg)) {
                    firstShow = false;
                    detailRequestId = ParentAstMgr.getInstance().requestTaskDetail(taskBid, taskId, planId, selectTime);
                } else {
                    ConfigCommonUtils.showError(NewParentTaskDetailActivity.this, msg);
                }
            }
        });
        // Comment-add reply: the bundle carries the server id and the local key. On success the
        // local item is switched to the server id.
        registerMessageReceiver("/parenting/pt/interactive/task/comment/add", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                long realId = msg.getData().getLong("parent_comment_id"); //真实id
                long key = msg.getData().getLong("parent_comment_local_id"); //本地key
                if (BaseActivity.isMessageOK(msg)) {
                    updateLocalCommentId(realId, key);
                    // 添加评论成功后，查一下是否没有失败的评论，没有的话就把 错误的 item删除
                    removeStatusItemIfDone();
                }
            }
        });
        // Delete reply: the waiting view shown by onDelete for server-side deletes is hidden
        // whatever the outcome.
        registerMessageReceiver("/parenting/pt/interactive/task/comment/del", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                hideBTWaittingView();
                if (BaseActivity.isMessageOK(msg)) {
                    long commentId = msg.getData().getLong("parent_comment_id");
                    removeCommentById(commentId);
                    // 删除评论成功后，查一下是否没有失败的评论，没有的话就把 错误的 item删除
                    removeStatusItemIfDone();
                }
            }
        });
        // Like reply: the bundle holds the like state that was requested. A network error or an
        // unknown error reverts the state, leaves the count alone and shows an error. Code 12008
        // settles on liked and 12009 on not liked, both with the count adjusted. Example: a like
        // request failing with 12008 sets isLiked true and raises likeNum by one.
        registerMessageReceiver("/parenting/pt/interactive/task/comment/like", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                long commentId = 0;
                boolean isLiked = false;
                Bundle bundle = msg.getData();
                if (bundle != null) {
                    commentId = bundle.getLong("parent_comment_id");
                    isLiked = bundle.getBoolean("community_post_like");
                }
                boolean updateCount = true;
                if (!BaseActivity.isMessageOK(msg)) {
                    if (DWNetWorkUtils.isNetworkError(msg.arg1)) {
                        updateCount = false;
                        isLiked = !isLiked;
                        ConfigCommonUtils.showError(NewParentTaskDetailActivity.this, msg.arg1);
                    } else if (12008 == msg.arg1) {
                        isLiked = true;
                    } else if (12009 == msg.arg1) {
                        isLiked = false;
                    } else {
                        updateCount = false;
                        isLiked = !isLiked;
                        ConfigCommonUtils.showError(NewParentTaskDetailActivity.this, BaseActivity.getErrorInfo(msg));
                    }
                }
                updateCommentLikeState(commentId, isLiked, updateCount);
            }
        });
        // Upload progress for one comment. The item's own state is updated first, then the status
        // item at index 2 is adjusted when the list holds more than head and publish. The second
        // argument of update lines up with the failed flag, as in addPendingCommentItems.
        registerMessageReceiver("MSG.PARENT_COMMENT.UPLOAD", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle bundle = msg.getData();
                long cid = bundle.getLong("parent_comment_id");
                int status = bundle.getInt("status");
                String error = bundle.getString("error_info");

                updateCommentUploadState(cid, status);

                if (mItems != null && mItems.size() > 2) {
                    // Status 3 with no comments still waiting: an existing type-3 item gets
                    // update(false, true), otherwise a new one is inserted at index 2.
                    if (status == 3) {
                        List<PtInteractionTaskComment> addingList = ParentAstMgr.getInstance().getUploader().getNeedAddComments();
                        if (addingList == null || addingList.isEmpty()) {
                            BaseItem secondItem = mItems.get(2);
                            if (secondItem.itemType == 3) {
                                ((ParentTaskCommentStatueItem) mItems.get(2)).update(false, true);
                                if (null != commentAdapter) {
                                    commentAdapter.notifyItemChanged(2);
                                }
                            } else {
                                // 没有错误item,插入显示
                                ParentTaskCommentStatueItem successItem = new ParentTaskCommentStatueItem(3, false, true);
                                mItems.add(2, successItem);
                                if (null != commentAdapter) {
                                    commentAdapter.notifyItemInserted(2);
                                }
                            }
                        }
                    } else if (status == 2) {
                        BaseItem secondItem = mItems.get(2);
                        if (secondItem.itemType == 3) {
                            ParentTaskCommentStatueItem errorItem = (ParentTaskCommentStatueItem) mItems.get(2);
                            if (errorItem.isExistFailed) {
                                // 有错误item,显示
                                errorItem.update(true, false);
                                if (null != commentAdapter) {
                                    commentAdapter.notifyItemChanged(2);
                                }
                            }
                        }
                    }
                }

                // Any error text that comes with the message is shown, whatever the status.
                if (!TextUtils.isEmpty(error)) {
                    ConfigCommonUtils.showError(NewParentTaskDetailActivity.this, error);
                }
            }
        });
    }

    /**
     * 查一下是否没有失败和待添加的评论，没有的话就把 错误的 item删除
     */
    private void removeStatusItemIfDone() {
        List<PtInteractionTaskComment> failedList = ParentAstMgr.getInstance().getUploader().getFailedComments();
        List<PtInteractionTaskComment> addingList = ParentAstMgr.getInstance().getUploader().getNeedAddComments();
        if ((failedList == null || failedList.isEmpty())
                && (addingList == null || addingList.isEmpty())
                && mItems != null && mItems.size() > 2) {
            // Index 2 is the only slot where a type-3 status item is placed, so only that position
            // is checked.
            BaseItem nextItem = mItems.get(2);
            if (nextItem.itemType == 3) {
                mItems.remove(2);
                if (null != commentAdapter) {
                    commentAdapter.notifyItemRemoved(2);
                }
            }
        }
    }

    /**
     * After the add-comment screen returns OK, the new comment is expected in the uploader's
     * pending lists and is merged in from there. The try/catch keeps an index or cast failure from
     * crashing the result handling.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            return;
        }

        try {
            if (requestCode == REQUEST_CODE_PARENT_COMMENT) {
                if (mItems != null) {
                    addPendingCommentItems(mItems);

                    boolean showGuide = false;
                    ParentTaskPublishItem item;
                    // showGuide records whether the publish item already had comments before this
                    // merge; the flag is then forced on.
                    if (mItems.size() > 2 && (mItems.get(1) instanceof ParentTaskPublishItem)) {
                        item = (ParentTaskPublishItem) mItems.get(1);
                        showGuide = item.isExistComment;
                        item.isExistComment = true;
                    }
                    // The last comment's bottom is hidden with a UI refresh only when the adapter
                    // exists and comments were already shown.
                    setLastCommentBottomHidden(mItems, showGuide && null != commentAdapter);

                    // With no adapter yet, building it shows the whole list; otherwise an earlier
                    // comment state gets an insert at 2 and a first comment gets a full refresh.
                    if (null == commentAdapter) {
                        initCommentAdapter();
                    } else {
                        if (showGuide) {
                            commentAdapter.notifyItemInserted(2);
                        } else {
                            commentAdapter.notifyDataSetChanged();
                        }
                    }
                    scrollToCommentTitle();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //------------ 置顶相关 start -------------
    private void scrollToCommentTitle() {
        // Posted so it runs after layout, when the publish holder's comment title has a measured
        // height.
        mRecyclerView.post(new Runnable() {
            @Override
            public void run() {
                if (null != mItems && mItems.size() > 2) {
                    try {
                        int offset = getHeadOffset();
                        // With a status item at index 2, the first comment sits at index 3 and is
                        // scrolled to; otherwise the publish item at index 1 is the target. The
                        // offset adds the comment title height to the head offset. A null
                        // publishHolder throws inside the try and is only printed.
                        if (mItems.get(2).itemType == 3) {
                            scrollToItemAdjusted(3, publishHolder.getCommentTitleHeight() + offset);
                        } else {
                            scrollToItemAdjusted(1, publishHolder.getCommentTitleHeight() + offset);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Scrolls to a position and, one frame later, re-syncs the title bar with where the header
     * ended up. Example: a header top of -300 with offset 0 feeds dy 300, which with a 600 video
     * height gives titleAlpha 127.
     */
    private void scrollToItemAdjusted(int firstVisibleItem, int offset) {
        layoutManager.scrollToPositionWithOffset(firstVisibleItem, offset);
        mRecyclerView.post(new Runnable() {
            @Override
            public void run() {
                if (headHolder == null || headHolder.itemView == null) {
                    return;
                }
                int offset = getHeadOffset();
                int top = headHolder.itemView.getTop();

                if (top < offset) {
                    updateTitleBarOnScroll(0, Math.abs(top));
                }
            }
        });
    }

    /**
     * All three listeners read the current task state when clicked, not when created. Punch sends
     * a done request and cancel sends a reset request, both built by buildTaskDoneParam.
     * Add-comment opens the editor for a result.
     */
    private void initClickListeners() {
        punchClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addLog("Complete", logTrackInfo, null);
                PtInteractionTaskDoneParam param = buildTaskDoneParam();
                ParentAstMgr.getInstance().requestTaskRecordDone(param);
            }
        };

        cancelClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addLog("Revoke", logTrackInfo, null);
                PtInteractionTaskDoneParam param = buildTaskDoneParam();
                ParentAstMgr.getInstance().requestTaskRecordReset(param);
            }
        };

        addCommentClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The editor needs the server task id, so nothing opens before the detail has
                // loaded.
                if (taskDetail == null) {
                    return;
                }
                HashMap<String, String> tempProperties = new HashMap<>();
                tempProperties.put("itemType", "button");
                tempProperties.put("itemId", "upload");
                addLog("Click", null, tempProperties);

                Intent intent = AddCommentMultiImageActivity.open(v.getContext(), getString(R.string.str_parenting_task_comment_add_hint),
                        taskDetail.getTaskId(), true, taskBid);
                startActivityForResult(intent, REQUEST_CODE_PARENT_COMMENT);
            }
        };
    }

    /**
     * The param takes the bid and task id from the intent. The plan id is added only when
     * positive, and the record id comes from taskDetail when loaded, which the done receiver keeps
     * current.
     */
    private PtInteractionTaskDoneParam buildTaskDoneParam() {
        PtInteractionTaskDoneParam param = new PtInteractionTaskDoneParam();
        param.setBid(taskBid);
        param.setTaskId(taskId);
        if (planId > 0) {
            param.setPlanId(planId);
        }
        if (taskDetail != null) {
            param.setRecordId(taskDetail.getRecordId());
        }
        return param;
    }

    public HashMap<String, String> getExtInfo() {
        HashMap<String, String> properties = new HashMap<String, String>();
        properties.put("from", String.valueOf(source));
        return properties;
    }

    /**
     * Updates only the head item through headPayload, so the adapter can do a partial rebind. The
     * title bar's right view is removed even when the list is not ready.
     */
    private void updateTaskDone(PtInteractionTaskDone taskDone) {
        if (commentAdapter != null && mItems != null
                && mItems.size() > 0 && mItems.get(0) instanceof ParentTaskHeadItem) {
            ((ParentTaskHeadItem) mItems.get(0)).taskDone = taskDone;
            commentAdapter.notifyItemChanged(0, ParentTaskCommentAdapter.headPayload);
        }
        titleBarV1.removeRight();
    }

    /**
     * The 400 ms delay gives the head time to rebind. The index advances on every run, whether or
     * not the holder accepted the new avatar.
     */
    private void refreshAvatarAfterDone(final PtInteractionTaskDone ptInteractionTaskDone) {
        if (ptInteractionTaskDone == null) {
            return;
        }
        LifeApplication.mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (headHolder != null && headHolder.refreshCompleteByTaskDoneAvatar(avatarRefreshIndex, taskBid, ptInteractionTaskDone.getAvatar())) {
                    avatarAnimPending = true;
                }
                avatarRefreshIndex++;
            }
        }, 400);
    }

    /**
     * Rebuilds the list from scratch: head at 0, publish at 1, then pending and server comments
     * through bindCommentList. knownComments is cleared so pending uploads are merged again into
     * the fresh list. A reply without a detail shows the empty view and keeps the old items.
     */
    private void bindTaskDetail(PtInteractionTaskDetailRes res) {
        PtInteractionTaskDetail detail = res.getDetail();
        if (detail == null) {
            setEmptyView(true, false);
            return;
        }

        if (mItems == null) {
            mItems = new ArrayList<>();
        } else {
            mItems.clear();
        }
        knownComments.clear();
        ParentTaskHeadItem headItem = new ParentTaskHeadItem(2, res, source, firstShow, getPageNameWithId());
        ParentTaskPublishItem publishItem = new ParentTaskPublishItem(4, res, getPageNameWithId());
        mItems.add(headItem);
        mItems.add(publishItem);

        taskDetail = detail;
        if (detail.getRepeatType() != null) {
            repeatType = detail.getRepeatType();
        }
        logTrackInfo = detail.getLogTrackInfo();

        setEmptyView(false, false);

        videoModule = detail.getVideoModule();
        // The title bar style is only set up on the first show; after a reset it keeps what
        // scrolling left.
        if (firstShow) {
            if (null != videoModule) {
                // setStatusBar(false) is only called on API 23 and above.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    setStatusBar(false);
                }

                titleBarV1.updateLeftImage(R.drawable.ic_parenting_task_detail_back);
                updateAlphaToZero();
            } else {
                titleBarV1.updateLeftImage(R.drawable.ic_titlebarv1_back_b);
            }
        }

        // Must run after videoModule is read, because the list's anchoring below the title bar
        // depends on it.
        fitBtScrollView();
        // Users from the detail are cached before the comments bind, so their items can resolve
        // names and avatars.
        userCacheHelper.addUserCache(res.getUsers());
        bindCommentList(res.getCommentList(), true);
        // Source 3 opens straight at the comments. It scrolls to the first comment past a status
        // item, or to the publish item, and forces an opaque title bar.
        if (source == 3) {
            int offset = getHeadOffset();
            if (mItems.size() > 2) {
                if (mItems.get(2).itemType == 3) {
                    scrollToItemAdjusted(3, offset);
                } else {
                    scrollToItemAdjusted(1, offset);
                }
            }
            updateTitleAlpha(1);
        }
    }

    /**
     * With no video the list sits below the title bar and needs no offset. With a video the list
     * starts at the top, so scrolls are offset by the lollipopImg and title bar heights to clear
     * the bars.
     */
    private int getHeadOffset() {
        return null == videoModule ? 0 : (lollipopImg.getHeight() + titleBarV1.getHeight());
    }

    /**
     * With no video the list is placed below the title bar; with a video the rule's anchor is 0,
     * so the list is not placed below it and runs under the bars.
     */
    @Override
    protected void fitBtScrollView() {
        if (null != mRecyclerView) {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mRecyclerView.getLayoutParams();
            if (null != lp) {
                lp.addRule(RelativeLayout.BELOW, null == videoModule ? titleBarV1.getId() : 0);
                mRecyclerView.setLayoutParams(lp);
            }
        }
    }

    /**
     * Only type 1 counts as a comment item; the head, publish, status and footer types do not.
     */
    private boolean isCommentItem(BaseItem baseItem) {
        if (baseItem == null) {
            return false;
        }
        if (baseItem.itemType == 1) {
            return true;
        }
        return false;
    }

    /**
     * Merges the uploader's failed and waiting comments for this task into items, right after the
     * publish item or after the status item when one exists. Items already in knownComments are
     * skipped. The status item at index 2 is then brought into line with whether any of them
     * failed.
     */
    private void addPendingCommentItems(List<BaseItem> items) {
        if (items == null) {
            return;
        }
        if (TextUtils.isEmpty(taskId)) {
            return;
        }

        List<PtInteractionTaskComment> failedList = ParentAstMgr.getInstance().getUploader().getFailedComments();
        List<PtInteractionTaskComment> addingList = ParentAstMgr.getInstance().getUploader().getNeedAddComments();

        if (isPendingListEmpty(failedList, addingList)) {
            return;
        }

        List<PtInteractionTaskComment> comments = new ArrayList<>();
        boolean hasFailed = collectPendingComments(failedList, addingList, comments);

        List<BaseItem> appendItems = new ArrayList<>();
        if (!comments.isEmpty()) {
            appendNewCommentItems(comments, appendItems);

            // Decided before inserting: a list holding only head and publish has no footer yet, so
            // a type-1001 one is appended after the merge.
            boolean bNeedBottom = items.size() <= 2;
            // Inserting back to front at one fixed index keeps the original order. Example: [A, B]
            // with no status item puts B at 2, then A at 2, giving A, B.
            for (int i = appendItems.size() - 1; i >= 0; i--) {
                BaseItem item = appendItems.get(i);
                try {
                    if (items.size() > 2) {
                        if (items.get(2).itemType == 3) {
                            items.add(3, item);
                        } else {
                            items.add(2, item);
                        }
                    } else {
                        items.add(2, item);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (bNeedBottom) {
                items.add(new BaseItem(1001));
            }

            try {
                // 原先有错误item,更新一下
                if (items.size() > 2) {
                    if (items.get(2).itemType == 3) {
                        ParentTaskCommentStatueItem errorItem = ((ParentTaskCommentStatueItem) items.get(2));
                        if (errorItem.isRetryUpload || hasFailed) {
                            errorItem.update(errorItem.isRetryUpload, hasFailed);
                        } else {
                            items.remove(2);
                        }
                    } else {
                        // 好像没有错误item，那就看看加一个
                        if (hasFailed && ArrayUtils.isEmpty(addingList)) {
                            items.add(2, new ParentTaskCommentStatueItem(3, false, hasFailed));
                        }
                    }
                } else {
                    if (hasFailed && ArrayUtils.isEmpty(addingList)) {
                        items.add(2, new ParentTaskCommentStatueItem(3, false, hasFailed));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A null list and an empty list are treated alike.
     */
    private boolean isPendingListEmpty(List<PtInteractionTaskComment> failedList,
                                       List<PtInteractionTaskComment> addingList) {
        return (failedList == null || failedList.isEmpty()) && (addingList == null || addingList.isEmpty());
    }

    /**
     * A comment becomes a new item unless knownComments already holds one with an equal, non-null
     * id. A comment with a null id never matches, so it is added each time.
     */
    private void appendNewCommentItems(List<PtInteractionTaskComment> comments, List<BaseItem> appendItems) {
        if (comments != null && appendItems != null) {
            for (PtInteractionTaskComment comment : comments) {
                boolean alreadyExists = false;
                if (!knownComments.isEmpty()) {
                    for (PtInteractionTaskComment existing : knownComments) {
                        if (comment.getId() != null && existing.getId() != null
                                && comment.getId().equals(existing.getId())) {
                            alreadyExists = true;
                            break;
                        }
                    }
                }
                if (!alreadyExists) {
                    ParentTaskCommentItem item = new ParentTaskCommentItem(1, comment, this, userCacheHelper);
                    appendItems.add(item);
                    knownComments.add(comment);
                }
            }
        }
    }

    /**
     * Keeps only non-null comments whose task id equals this page's taskId. Failed ones come
     * before waiting ones. The result is true only if at least one failed comment belongs to this
     * task.
     */
    private boolean collectPendingComments(List<PtInteractionTaskComment> failedList,
                                           List<PtInteractionTaskComment> addingList,
                                           List<PtInteractionTaskComment> collected) {
        if (TextUtils.isEmpty(taskId) || collected == null) {
            return false;
        }

        boolean hasFailed = false;
        if (failedList != null && !failedList.isEmpty()) {
            for (int index = 0; index < failedList.size(); index++) {
                PtInteractionTaskComment item = failedList.get(index);
                if (item == null || !taskId.equals(item.getTaskId())) {
                    continue;
                }
                collected.add(item);
                hasFailed = true;
            }
        }

        if (addingList != null && !addingList.isEmpty()) {
            for (int index = 0; index < addingList.size(); index++) {
                PtInteractionTaskComment item = addingList.get(index);
                if (item == null || !taskId.equals(item.getTaskId())) {
                    continue;
                }
                collected.add(item);
            }
        }
        return hasFailed;
    }

    /**
     * isRefresh is true for the detail reply and false for load-more pages. A refresh first merges
     * pending comments, so server comments follow them. A load-more page replaces the trailing
     * type-1002 footer and notifies only the tail.
     */
    private void bindCommentList(PtInteractionTaskCommentList commentList, boolean isRefresh) {
        commentListData = commentList;
        if (isRefresh) {
            addPendingCommentItems(mItems);
            // The cast assumes index 1 is the publish item, which bindTaskDetail guarantees on a
            // refresh.
            if (mItems.size() > 2) {
                ((ParentTaskPublishItem) mItems.get(1)).isExistComment = true;
            }
            // With no server comments, the list keeps the footer added by the pending merge, if
            // any, and binding ends here.
            if (commentList == null || commentList.getCommentList() == null || commentList.getCommentList().isEmpty()) {
                hideLastCommentBottom(mItems);
                if (commentAdapter == null) {
                    initCommentAdapter();
                } else {
                    commentAdapter.setItems(mItems);
                    commentAdapter.notifyDataSetChanged();
                }
                return;
            }
            // The footer from the pending merge is dropped so the server comments and a fresh
            // footer can follow.
            if (mItems.get(mItems.size() - 1).itemType == 1001) {
                mItems.remove(mItems.size() - 1);
            }
        }

        ensureUserCache();

        // The type-1002 footer from the previous page is removed; the adapter is told its old
        // position, which equals the new size.
        if (!mItems.isEmpty() && mItems.get(mItems.size() - 1).itemType == 1002) {
            mItems.remove(mItems.size() - 1);
            commentAdapter.notifyItemRemoved(mItems.size());
        }

        // Example: [head, publish, c1, c2, 1002] loses its footer, so startIndex is 3. Adding c3,
        // c4 and a footer makes seven items, and positions 3..6 are notified.
        int startIndex = isRefresh ? 0 : (mItems.size() - 1);
        List<PtInteractionTaskComment> list = commentList.getCommentList();
        if (list != null) {
            int cnt = list.size();
            for (int i = 0; i < cnt; i++) {
                PtInteractionTaskComment comment = list.get(i);
                if (comment != null) {
                    ParentTaskCommentItem item = new ParentTaskCommentItem(1, comment, this, userCacheHelper);
                    mItems.add(item);
                }
            }
        }

        boolean loadMore = false;
        if (commentList.getLoadMore() != null) {
            loadMore = commentList.getLoadMore();
        }
        // A type-1002 footer is added when the server reports more comments, and type 1001
        // otherwise, including when the flag is null.
        if (loadMore) {
            mItems.add(new BaseItem(1002));
        } else {
            mItems.add(new BaseItem(1001));
        }
        // A new adapter reads the already-updated items, so the bottom is hidden without a notify;
        // an existing one gets setItems and a range change from startIndex.
        if (commentAdapter == null) {
            hideLastCommentBottom(mItems);
            initCommentAdapter();
        } else {
            commentAdapter.setItems(mItems);
            setLastCommentBottomHidden(mItems, true);
            int cnt = mItems.size() - startIndex;
            commentAdapter.notifyItemRangeChanged(startIndex, cnt);
        }
    }

    /**
     * Changes the data only, for callers that refresh the adapter themselves.
     */
    private void hideLastCommentBottom(List<BaseItem> items) {
        setLastCommentBottomHidden(items, false);
    }

    /**
     * Acts only when the list ends with a type-1001 footer and the item before it is a comment.
     * Example: [head, publish, c1, 1001] sets c1.showBottom false and notifies position 2 if
     * updateUi. A type-1002 footer leaves the last comment unchanged.
     */
    private void setLastCommentBottomHidden(List<BaseItem> items, boolean updateUi) {
        if (items == null || items.isEmpty()) {
            return;
        }
        BaseItem item = items.get(items.size() - 1);
        if (item.itemType != 1001) {
            return;
        }
        if (items.size() < 2) {
            return;
        }
        BaseItem baseItem = items.get(items.size() - 2);
        if (baseItem instanceof ParentTaskCommentItem) {
            ParentTaskCommentItem lastComment = (ParentTaskCommentItem) baseItem;
            lastComment.showBottom = false;
            if (updateUi && null != commentAdapter) {
                commentAdapter.notifyItemChanged(items.size() - 2);
            }
        }
    }

    /**
     * Created once, on first need, with the current user added, so the user's own comments resolve
     * without a server user list.
     */
    private void ensureUserCache() {
        if (userCacheHelper == null) {
            userCacheHelper = new ParentUserCacheHelper();
            userCacheHelper.addSingleUserCache(ParentAstMgr.getInstance().getSelfUser());
        }
    }

    /**
     * Decides whether to leave at once or to ask first. The dialog appears only when it has not
     * been shown, the mode is 0 (null counts as 0), more than 10 s have passed since initDataV1,
     * the task status is 0 and the record status is 0 or 4. Null statuses become -1 and never
     * match. Example: after 12 s with statuses 0 and 4, the dialog shows.
     */
    @Override
    protected void back() {
        // 关闭页面
        long startTime = SystemClock.elapsedRealtime() - startTimeMillis;

        int recordStatus = -1;
        int taskStatus = -1;
        int mode = 0;
        if (taskDetail != null) {
            recordStatus = taskDetail.getRecordStatus() == null ? -1 : taskDetail.getRecordStatus();
            taskStatus = taskDetail.getTaskStatus() == null ? -1 : taskDetail.getTaskStatus();
            mode = taskDetail.getMode() == null ? 0 : taskDetail.getMode();
        }
        if (backConfirmShown) {
            super.back();
        } else if (mode != 0) {
            super.back();
        } else if (startTime > 10 * 1000 && taskStatus == 0 && (recordStatus == 0 || recordStatus == 4)) {
            // Set before the dialog opens, so a second back press goes straight through
            // super.back().
            backConfirmShown = true;
            String dlgMsg = getResources().getString(R.string.str_pt_quit_task_dlg_title);
            DWDialog.showCommonDialog(NewParentTaskDetailActivity.this,
                    getResources().getString(R.string.str_prompt),
                    dlgMsg,
                    R.layout.bt_custom_hdialog, true,
                    getResources().getString(R.string.str_confirm),
                    getResources().getString(R.string.str_cancel),
                    new DWDialog.OnDlgClickListener() {
                        @Override
                        public void onPositiveClick() {
                            // Confirm closes with finish() directly instead of super.back();
                            // cancel only logs and stays on the page.
                            finish();

                            HashMap<String, String> tempProperties = new HashMap<>();
                            tempProperties.put("Type1", "Button");
                            tempProperties.put("Id1", "Sure");
                            addLog("Click", null, tempProperties);
                        }

                        @Override
                        public void onNegativeClick() {
                            HashMap<String, String> tempProperties = new HashMap<>();
                            tempProperties.put("Type1", "Button");
                            tempProperties.put("Id1", "Cancel");
                            addLog("Click", null, tempProperties);
                        }
                    });

            // Logs that the dialog was shown, separately from the button clicks.
            HashMap<String, String> tempProperties = new HashMap<>();
            tempProperties.put("Type1", "Toast");
            tempProperties.put("Id1", "View");
            addLog("View", null, tempProperties);

        } else {
            super.back();
        }
    }

    /**
     * Removes only the first item of the given type and notifies its position.
     */
    private void removeItemByType(int type) {
        //从列表中删除某类型Item
        if (mItems == null) {
            return;
        }
        for (int index = 0; index < mItems.size(); index++) {
            BaseItem item = mItems.get(index);
            if (item != null) {
                if (item.itemType == type) {
                    mItems.remove(index);
                    if (commentAdapter != null) {
                        commentAdapter.notifyItemRemoved(index);
                    }
                    return;
                }
            }
        }
    }

    /**
     * Finds the first comment item whose cid matches and removes it through removeItemAt, which
     * also fixes the bottom and publish state.
     */
    private void removeCommentById(long cid) {
        if (mItems == null) {
            return;
        }
        int commentPos = -1;
        for (int i = 0; i < mItems.size(); i++) {
            BaseItem item = mItems.get(i);
            if (item != null) {
                if (item.itemType == 1) {
                    ParentTaskCommentItem ci = (ParentTaskCommentItem) item;
                    if (ci.cid == cid) {
                        commentPos = i;
                        break;
                    }
                }
            }
        }
        if (commentPos != -1) {
            removeItemAt(commentPos);
        }
    }

    /**
     * Removes one item and repairs what depends on it. If it was the last comment before the
     * footer, the new last comment's bottom is hidden. The publish item's comment flag is then
     * re-synced. Below four items the list may be short enough to move the header, so the title
     * bar is re-synced after layout.
     */
    private void removeItemAt(int pos) {
        if (mItems == null) {
            return;
        }
        if (pos >= mItems.size()) {
            return;
        }
        // Checked before removal because the position of the last comment shifts afterwards.
        boolean needRefill = (pos == mItems.size() - 2);
        // 删掉的是最后一条评论，需要重新隐藏新的最后一条评论的底部
        mItems.remove(pos);
        commentAdapter.notifyItemRemoved(pos);
        if (needRefill) {
            setLastCommentBottomHidden(mItems, true);
        }
        updateCommentPublishState();
        if (mItems.size() < 4) {
            mRecyclerView.post(new Runnable() {
                @Override
                public void run() {
                    if (headHolder == null || headHolder.itemView == null) {
                        return;
                    }
                    int offset = getHeadOffset();
                    int top = headHolder.itemView.getTop();

                    if (top < offset) {
                        updateTitleBarOnScroll(0, Math.abs(top));
                    }
                }
            });
        }
    }

    /**
     * 同步发布项的评论状态，列表没有评论项时删掉最后的底部 item
     */
    private void updateCommentPublishState() {
        // Scans for the publish item (type 4) and the footer (the last type-1001 position). It
        // counts type-1 items, updates isExistComment and notifies only when that flag changes.
        // When the count is zero and a footer exists, the footer is removed as well.
        if (mItems == null || mItems.isEmpty()) {
            return;
        }

        boolean hasComment = false;
        int publishIndex = -1;
        ParentTaskPublishItem publishItem = null;
        int emptyPos = -1;
        for (int i = 0; i < mItems.size(); i++) {
            BaseItem item = mItems.get(i);
            if (item.itemType == 4) {
                publishIndex = i;
                publishItem = (ParentTaskPublishItem) item;
            }
            if (item.itemType == 1001) {
                emptyPos = i;
            }
        }
        if (publishItem != null) {
            int commentNum = 0;
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem item = mItems.get(i);
                if (item.itemType == 1) {
                    commentNum++;
                }
            }
            if (publishItem.isExistComment != commentNum > 0) {
                publishItem.isExistComment = commentNum > 0;
                if (commentAdapter != null) {
                    commentAdapter.notifyItemChanged(publishIndex);
                }
            }
            hasComment = commentNum > 0;
        }
        // 如果没有评论了 ,去掉最后的底部 item
        if (!hasComment && null != commentAdapter && emptyPos >= 0) {
            mItems.remove(emptyPos);
            commentAdapter.notifyItemRemoved(emptyPos);
        }

    }

    /**
     * Updates the first comment whose cid matches. The in-progress flag zaning is cleared, and the
     * count moves one step in the final direction when updateCount is set. likePayload lets the
     * adapter rebind just the like part. Example: isLiked true with likeNum 5 becomes 6.
     */
    private void updateCommentLikeState(long cid, boolean isLiked, boolean updateCount) {
        if (mItems == null) {
            return;
        }
        for (int index = 0; index < mItems.size(); index++) {
            BaseItem item = mItems.get(index);
            if (item.itemType == 1) {
                ParentTaskCommentItem ci = (ParentTaskCommentItem) item;
                if (ci.cid == cid) {
                    ci.isLiked = isLiked;
                    ci.zaning = false;
                    if (updateCount) {
                        if (isLiked) {
                            ci.likeNum++;
                        } else {
                            ci.likeNum--;
                        }
                    }
                    if (null != commentAdapter) {
                        commentAdapter.notifyItemChanged(index, ParentTaskCommentAdapter.likePayload);
                    }
                    break;
                }
            }
        }
    }

    /**
     * Looks up the cached comment by its server id, then removes the first type-1004 item. The
     * local item whose cid equals the local key takes the server id and localState 0. Its content
     * is refreshed from the cache only when the lookup found it.
     */
    private void updateLocalCommentId(long realId, long key) {
        PtInteractionTaskComment comment = ParentAstMgr.getInstance().getUploader().getCommentFromCache(realId);
        if (null == mItems) {
            return;
        }
        removeItemByType(1004);
        for (int i = 0; i < mItems.size(); i++) {
            BaseItem item = mItems.get(i);
            if (!isCommentItem(item)) {
                continue;
            }
            ParentTaskCommentItem tmp = (ParentTaskCommentItem) item;
            // Only items that IdeaUtils.isLocal accepts are matched, so a server comment whose id
            // happens to equal the key is not touched.
            if (IdeaUtils.isLocal(tmp.localState) && key == tmp.cid) {
                tmp.cid = realId;
                tmp.localState = 0;
                if (comment != null) {
                    tmp.update(comment, this, userCacheHelper);
                }
                if (null != commentAdapter) {
                    commentAdapter.notifyItemChanged(i);
                }
                break;
            }
        }
    }

    /**
     * Only state 3 changes anything: the first local item with this cid gets localState 3 and
     * fresh content from the cache. The cache lookup happens before the state check.
     */
    private void updateCommentUploadState(long cid, int state) {
        PtInteractionTaskComment comment = ParentAstMgr.getInstance().getUploader().getCommentFromCache(cid);
        if (mItems == null || state != 3) {
            return;
        }
        for (int i = 0; i < mItems.size(); i++) {
            BaseItem item = mItems.get(i);
            if (!isCommentItem(item)) {
                continue;
            }
            ParentTaskCommentItem tmp = (ParentTaskCommentItem) item;
            if (IdeaUtils.isLocal(tmp.localState) && cid == tmp.cid) {
                tmp.localState = 3;
                if (comment != null) {
                    tmp.update(comment, this, userCacheHelper);
                }
                if (null != commentAdapter) {
                    commentAdapter.notifyItemChanged(i);
                }
                break;
            }
        }
    }

    @Override
    public void onContentClick(long discussId, String link) {
        // 评论详情内容点击
    }

    /**
     * Sends the like request with the server task id; the result comes back through the like
     * receiver.
     */
    @Override
    public void onLike(long cid, boolean like, String tip) {
        if (taskDetail == null) {
            return;
        }
        ParentAstMgr.getInstance().requestCommentLike(cid, taskDetail.getTaskId(), like, taskBid);
    }

    /**
     * Logs a click for a comment item at a valid position. For a praise click it stops there;
     * otherwise it scrolls that position into view below the overlaid bars.
     */
    @Override
    public void onAllTopicClick(long targetBId, int position, boolean isPraise) {
        if (ArrayUtils.isNotEmpty(mItems) && position >= 0 && position < mItems.size()) {
            BaseItem item = mItems.get(position);
            if (item instanceof ParentTaskCommentItem) {
                addLog("Click", ((ParentTaskCommentItem) item).logTrackInfoV2, null);
            }
        }
        if (isPraise) {
            return;
        }
        int offset = getHeadOffset();
        if (null != layoutManager) {
            layoutManager.scrollToPositionWithOffset(position, offset);
        }
    }

    @Override
    public void onAvatarClick(long userId, String avata) {
        // Opens the user's community page by user id; the avatar URL argument is not used.
        ParentUtils.toCommunityDefault(this, userId);
    }

    /**
     * Re-sends every failed comment the uploader holds, without filtering by this task. When the
     * manager accepts the retry, the status item at index 2 is switched to its retry look. A
     * refusal shows error 200.
     */
    @Override
    public void onReUpload() {
        List<PtInteractionTaskComment> addList = ParentAstMgr.getInstance().getUploader().getFailedComments();
        if (addList == null || addList.isEmpty()) {
            return;
        }
        if (ParentAstMgr.getInstance().reUploadComments(addList)) {
            //重传显示菊花
            if (mItems != null && mItems.size() > 2) {
                BaseItem uploadItem = mItems.get(2);
                if (uploadItem instanceof ParentTaskCommentStatueItem) {
                    ((ParentTaskCommentStatueItem) uploadItem).isRetryUpload = true;
                    commentAdapter.notifyItemChanged(2);
                }
            }
        } else {
            ConfigCommonUtils.showError(NewParentTaskDetailActivity.this, 200);
        }
    }

    /**
     * After confirmation, a comment absent from the uploader cache or with getLocal() 0 is deleted
     * on the server and removed later by the delete receiver. A cached local comment is dropped
     * from the cache and from the list at once.
     */
    @Override
    public void onDelete(final long cid, final int position) {
        DWDialog.showCommonDialog(this,
                R.string.str_prompt,
                R.string.str_parenting_task_comment_delete,
                R.layout.bt_custom_hdialog,
                true,
                R.string.str_confirm,
                R.string.str_cancel,
                new DWDialog.OnDlgClickListener() {
                    @Override
                    public void onPositiveClick() {
                        ParentAstMgr mgr = ParentAstMgr.getInstance();
                        PtInteractionTaskComment comment = mgr.getUploader().getCommentFromCache(cid);
                        if (comment == null || comment.getLocal() == 0) {
                            //server
                            showBTWaittingView();
                            ParentAstMgr.getInstance().requestCommentDelete(cid);
                        } else {
                            //local
                            mgr.getUploader().deleteCommentInCache(comment);
                            removeItemAt(position);
                            removeStatusItemIfDone();
                        }
                    }

                    @Override
                    public void onNegativeClick() {
                    }
                });

    }

    /**
     * A single click has no image index, so the large view opens at 0.
     */
    @Override
    public void onSingleClick(int itemType, long cid) {
        handleCommentClick(0, cid, itemType);
    }

    @Override
    public void onThumbClick(int itemType, long cid, int position) {
        handleCommentClick(position, cid, itemType);
    }

    /**
     * Finds the first item of the given type whose cid matches; only type 1 is handled. Videos
     * play only once localState is 0, and otherwise a wait toast is shown. Images open in the
     * large view at the clicked index.
     */
    private void handleCommentClick(int position, long commentCid, int itemType) {
        if (mItems == null) {
            return;
        }
        for (int index = 0; index < mItems.size(); index++) {
            BaseItem item = mItems.get(index);
            if (item != null && item.itemType == itemType) {
                if (itemType == 1) {
                    ParentTaskCommentItem ci = (ParentTaskCommentItem) item;
                    if (commentCid == ci.cid) {
                        addLog("View_Image", ci.logTrackInfoV2, null);
                        addLog("Click", ci.logTrackInfoV2, null);
                        if (ci.isVideo) {
                            if (ci.localState == 0) {
                                FileItem fi = CommunityUtils.getVideoFileItem(ci.fileItemList);
                                if (fi != null) {
                                    QbbRouter.with().build("qbb6url://app/provider/bt").forProvider().callMethod(null, "playVideoFromVideoUtilsActivity", Void.class, this, fi);
                                }
                            } else {
                                ToastUtils.show(this, R.string.str_uploading_idea_to_wait);
                            }
                            break;
                        }
                        if (ci.fileItemList != null) {
                            LargeViewParams params = LargeViewParam.makeParams(ci.fileItemList);
                            openLargeView(position, params);
                        }
                        break;
                    }
                }
            }
        }
    }

    /**
     * Opens the large-image screen only when there is at least one image, with saving allowed and
     * the requested start position.
     */
    private void openLargeView(int position, LargeViewParams params) {
        if (params != null && params.mLargeViewParams != null && !params.mLargeViewParams.isEmpty()) {
            Intent it = QbbRouter.with(NewParentTaskDetailActivity.this).build("qbb6url://app/largeView/base").forIntent();
            it.putExtra("extra_large_view_params", params);
            it.putExtra("can_save", true);
            it.putExtra("position", position);
            startActivity(it);
        }
    }

    /**
     * Stores the flag that the layout manager reads, and scrolls back to position 0 so the head
     * item holding the player is the one shown.
     */
    @Override
    protected void toggleFullScreenUI(boolean fullScreen) {
        super.toggleFullScreenUI(fullScreen);
        this.fullScreen = fullScreen;
        layoutManager.scrollToPosition(0);
        if (headHolder != null) {
            headHolder.fitLiuHai(fullScreen);
        }
    }

    /**
     * In full screen the head item's layout params are set to fill the list both ways; otherwise
     * it wraps its content height at full width. The holder then switches its own views.
     */
    @Override
    protected void fitTaskPlayerView(boolean fullScreen) {
        if (headHolder == null) {
            return;
        }
        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) headHolder.itemView.getLayoutParams();
        if (params != null) {
            if (fullScreen) {
                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            } else {
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            }
            headHolder.itemView.setLayoutParams(params);
        }
        headHolder.toggleFullScreenUI(fullScreen);
    }

    /**
     * Page name used for the adapter and for logging.
     */
    @Override
    public String getPageName() {
        return PAGE_DETAIL;
    }
}
