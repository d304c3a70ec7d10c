/*
 * Shows a baby's feed of notification messages in a RecyclerView and keeps it in step with changes
 * made elsewhere in the app. Cached UserMsg entries from MsgMgr are parsed by message type into
 * activity, comment/like, relative and hurry-tip items in mItems, which DynamicNotificationAdapter
 * renders. onCreate reads the baby id, and loadMsgList then shows the cache, requests a fresh list
 * or restores the saved scroll position; onStop writes that position back to SpMgr. Receivers
 * registered in onRegisterMessageReceiver patch items when comments, quick likes, activities or
 * growth records change. A divider item separates messages newer than mHistoryId from older ones,
 * and historyDividerPos tracks its index.
 */
package com.dw.btime.usermsg;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.dw.baby.dto.BabyData;
import com.dw.baby.mgr.BabyDataMgr;
import com.dw.btime.ActivityHandlerUtils;
import com.dw.btime.AddPhotoHelper;
import com.dw.btime.CommentActivity;
import com.dw.btime.CommonUI;
import com.dw.btime.MyApplication;
import com.dw.btime.R;
import com.dw.btime.RelativeInfo;
import com.dw.btime.base_library.adapter.DivItem;
import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.config.LocalFileData;
import com.dw.btime.base_library.helper.SmileyParser;
import com.dw.btime.base_library.utils.BTScreenUtils;
import com.dw.btime.base_library.utils.GsonUtil;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.config.ConfigErrorCode;
import com.dw.btime.config.notify.DWNotificationDialog;
import com.dw.btime.config.view.ActivityAudioZone;
import com.dw.btime.dto.activity.Activity;
import com.dw.btime.dto.activity.ActivityItem;
import com.dw.btime.dto.activity.Comment;
import com.dw.btime.dto.activity.CommentRes;
import com.dw.btime.dto.activity.QuickLike;
import com.dw.btime.dto.activity.QuickLikeRes;
import com.dw.btime.dto.baby.Relative;
import com.dw.btime.dto.file.FileData;
import com.dw.btime.dto.msg.MsgActivityComment;
import com.dw.btime.dto.msg.MsgActivityQuickLike;
import com.dw.btime.dto.msg.MsgPushTipData;
import com.dw.btime.dto.msg.model.UserMsg;
import com.dw.btime.engine.ActivityMgr;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.ErrorCode;
import com.dw.btime.engine.MsgMgr;
import com.dw.btime.engine.SpMgr;
import com.dw.btime.media.largeview.ShareLargeViewActivity;
import com.dw.btime.mediapicker.LargeViewParam;
import com.dw.btime.mediapicker.LargeViewParams;
import com.dw.btime.provider.utils.PlayVideoUtils;
import com.dw.btime.usermsg.adapter.DynamicNotificationAdapter;
import com.dw.btime.usermsg.view.BabyDynamicActivityItem;
import com.dw.btime.usermsg.view.BabyDynamicCommentLikeItem;
import com.dw.btime.usermsg.view.BabyDynamicHurryItem;
import com.dw.btime.usermsg.view.BabyDynamicListBaseItem;
import com.dw.btime.usermsg.view.BabyDynamicNewActivityItemView;
import com.dw.btime.usermsg.view.BabyDynamicRelativeItem;
import com.dw.btime.usermsg.view.DynamicNotificationNoMoreItem;
import com.dw.btime.util.FileDataUtils;
import com.dw.btime.util.Utils;
import com.dw.btime.view.ActCommentItem;
import com.dw.btime.view.ActiListItem;
import com.dw.btime.view.QuickLikeItem;
import com.dw.btime.view.dialog.BTNotificationDialog;
import com.dw.core.utils.BTMessageLooper;
import com.dw.videoauto.VideoMonitor;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Also acts as the PlayVideoUtils intent callback, so the video player launched from
 * playActivityVideo can call back into this screen.
 */
public class NewBabyDynamicNotificationActivity
        extends NewDynamicNotificationBaseActivity
        implements PlayVideoUtils.OnPlayVideoCustomIntent {
    /**
     * Static, so it is shared by every instance in the process. It is true only until the first
     * onCreate has finished loadMsgList.
     */
    private static boolean firstCreate = true;
    /**
     * The like waiting on its 200 ms delay. While it is non-null, isLiking reports true and onLike
     * drops further taps.
     */
    private LikeTask pendingLike;
    private AddPhotoHelper addPhotoHelper;
    /**
     * Copied from the RecyclerView in onStop and saved as the "has read" flag. The next
     * loadMsgList then uses it to decide whether the saved position may be restored.
     */
    private boolean hasDragged;
    /**
     * Adapter position parsed from the saved read location. -1 means there is none, or the list
     * must start from the top.
     */
    private int lastReadPos = -1;
    /**
     * Index in mItems of the history divider (the BaseItem with itemType 10), or -1 when there is
     * none. onStop uses it to turn visible positions into positions that ignore the divider.
     */
    private int historyDividerPos = -1;

    /**
     * Deferred quick-like send scheduled by onLike. It turns the liked/unliked toggle into a like
     * type and frees the pending slot once the send has been issued.
     */
    class LikeTask implements Runnable {
        private long actId;
        private boolean liked;

        LikeTask(long actId, boolean liked) {
            this.actId = actId;
            this.liked = liked;
        }

        @Override
        public void run() {
            // 9999 marks a removed like
            sendQuickLike(actId, liked ? 2 : 9999);
            // Cleared only after sendQuickLike returns, so isLiking stays true for the whole 200
            // ms delay and the send itself. A tap made in that window is ignored rather than
            // queued.
            NewBabyDynamicNotificationActivity.this.pendingLike = null;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setStatusBarFlag(16711680);
        // Binds the video monitor to this screen. onDestroy undoes this with unbind.
        VideoMonitor.getInstance().bind(this, 1);

        // A missing extra gives 0. BabyDataMgr then finds no baby, and loadMsgList shows the "not
        // exist" empty state.
        mBid = getIntent().getLongExtra("bid", 0L);
        BTEngine.singleton().getBabyMgr().updateVisitNum(mBid);
        initTitle();
        loadMsgList();

        // This must run after loadMsgList, so the first instance in the process still sees
        // firstCreate as true and always reloads from the top instead of jumping to an old scroll
        // position.
        firstCreate = false;
        DWNotificationDialog.setFrom(3);
        BTNotificationDialog.setBabyId(mBid);
    }

    /**
     * The "title" extra, when present, replaces the default title string. The text is only applied
     * when the inherited titleBar exists.
     */
    private void initTitle() {
        Intent it = getIntent();
        String title = getResources().getString(R.string.title_activity_baby_dynamic);
        if (it != null && it.getStringExtra("title") != null) {
            title = it.getStringExtra("title");
        }
        if (titleBar != null) {
            titleBar.setTitleText(title);
        }
    }

    /**
     * Decides between showing the cache, restoring the last read position and reloading from the
     * top. The saved location is split on '_' and must have exactly two parts; only the first part
     * is used. For example, "12_0" gives 12, while "12" or "a_b" leave lastReadPos at -1 because
     * the length check fails or the exception is swallowed.
     */
    private void loadMsgList() {
        SpMgr sp = BTEngine.singleton().getSpMgr();
        boolean hasRead = sp.isBabyDynamicLastHasRead(mBid);
        String readLoc = sp.getBabyDynamicLastReadLocation(mBid);
        if (!TextUtils.isEmpty(readLoc)) {
            String[] temp = readLoc.split("_");
            if (temp.length == 2) {
                try {
                    lastReadPos = Integer.valueOf(temp[0]);
                } catch (Exception e) {
                }
            }
        }

        MsgMgr msgMgr = BTEngine.singleton().getMsgMgr();
        BabyData baby = BabyDataMgr.getInstance().getBaby(mBid);
        // Without baby data, only the empty message is shown: no list is built and no request is
        // made.
        if (baby == null) {
            setEmptyVisible(true, false, getResources().getString(R.string.str_baby_dynamic_not_exist));
        } else {
            boolean needRefresh = false;
            mHistoryId = msgMgr.getHistoryId(mGroupType, mGid);
            List<UserMsg> userMsgList = msgMgr.getUserMsgList(mGid, mGroupType);
            int unread = msgMgr.getUnReadCount(mGroupType, mGid);
            boolean hasUnreadMsg = false;
            if (unread > 0) {
                hasUnreadMsg = true;
            }
            long lastTime = msgMgr.getAutoRefreshTime(mGroupType, mGid);
            long intervalTime = System.currentTimeMillis() - lastTime;
            // 600000 ms is ten minutes. This value and hasRead below decide whether a saved scroll
            // position is still worth returning to.
            boolean isRecentRefresh = intervalTime <= 600000L;
            // Unread messages always force a refresh. Without them, a refresh happens only when
            // the last auto refresh is over ten minutes old or the config flags this baby.
            if (!hasUnreadMsg) {
                if (intervalTime > 600000L ||
                        BTEngine.singleton().getConfig().needBabyDynamicNeedRefresh(mBid)) {
                    needRefresh = true;
                }
            } else {
                needRefresh = true;
            }
            if (userMsgList != null && !userMsgList.isEmpty()) {
                // The hurry tip at the top is included only when nothing is unread (unread <= 0).
                updateList(true, unread <= 0);
                setState(0, false, false, true);
            } else {
                setState(1, false, true, true);
                // nothing cached yet, always request
                needRefresh = true;
            }
            if (needRefresh) {
                // The saved position is trusted only on a later create in the same process, when a
                // position exists, the last auto refresh was under ten minutes ago and the user
                // had dragged last time. Otherwise the stored position is reset and the list is
                // requested from offset 0. For example, reopening five minutes after dragging to
                // row 12 scrolls to 12 with no request; reopening after the first create of the
                // process always reloads.
                if (firstCreate || lastReadPos < 0 || !isRecentRefresh || !hasRead) {
                    lastReadPos = -1;
                    BTEngine.singleton().getSpMgr().setBabyDynamicLastReadLocation(mBid, lastReadPos, 0);
                    mRequestId = msgMgr.requestMsgList(mGid, mGroupType, 0, true, false);
                    // sendCleanAction runs on the application handler 100 ms after the request is
                    // issued, not inline.
                    MyApplication.mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            sendCleanAction();
                        }
                    }, 100);
                } else {
                    mRecyclerView.scrollToPosition(lastReadPos);
                }
            } else if (lastReadPos >= 0) {
                mRecyclerView.scrollToPosition(lastReadPos);
            }
        }
    }

    /**
     * Saves where the user stopped reading, but only if the list was dragged. When the first
     * visible row lies past the divider, one is subtracted so the stored index ignores the divider
     * row. For example, with the divider at 4 and row 7 first visible, 6 is saved.
     */
    @Override
    public void onStop() {
        super.onStop();
        SpMgr spMgr = BTEngine.singleton().getSpMgr();
        if (mRecyclerView != null) {
            hasDragged = mRecyclerView.isHasDrag();
        }
        if (mRecyclerView != null && hasDragged && linearLayoutManager != null) {
            int firstPos = linearLayoutManager.findFirstVisibleItemPosition();
            if (historyDividerPos > 0 && firstPos > historyDividerPos) {
                firstPos--;
            }
            if (firstPos >= 0) {
                spMgr.setBabyDynamicLastReadLocation(mBid, firstPos, 0);
            } else {
                spMgr.setBabyDynamicLastReadLocation(mBid, -1, 0);
            }
        }

        // Written on every stop, including as false when the list was not dragged. In that case
        // the next loadMsgList ignores the saved position whenever it refreshes.
        spMgr.setBabyDynamicLastHasRead(mBid, hasDragged);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        VideoMonitor.getInstance().unbind(this);
    }

    /**
     * Every receiver here returns early for messages whose "from" flag is true. Matching rows are
     * located by activity id, and the adapter is notified only for the rows touched.
     */
    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();

        // Result of posting a comment. It first clears the helper's creating flag so another
        // comment can be sent. Plain results are appended through addCommentToItem. Results
        // flagged as from the baby feed or the background carry "lcommentid", the id the pending
        // comment was added under, and are matched against that placeholder.
        registerMessageReceiver("/acti/comment/reply/add", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                if (mAddCommentHelper != null) {
                    mAddCommentHelper.setCreating(false);
                    mAddCommentHelper.setReplyName(null);
                }
                Bundle args = msg.getData();
                boolean isDynamic = args.getBoolean("from", false);
                boolean babyDynamic = args.getBoolean("from_baby_dynamic", false);
                boolean fromBackground = args.getBoolean("from_background", false);
                long actId = args.getLong("actid", 0);
                if (isDynamic) {
                    return;
                }
                if (!babyDynamic && !fromBackground) {
                    addCommentToItem(msg, actId);
                    return;
                }

                // A zero id means there is no placeholder to match, so nothing is changed.
                long odCommentId = args.getLong("lcommentid", 0);
                if (odCommentId == 0) {
                    return;
                }
                if (mItems != null) {
                    for (int i = 0; i < mItems.size(); i++) {
                        BaseItem item = mItems.get(i);
                        if (item != null && item.itemType == 1) {
                            BabyDynamicActivityItem activityItem = (BabyDynamicActivityItem) item;
                            if (activityItem.actId == actId) {
                                ActCommentItem actItem = activityItem.getCommentItem(odCommentId);
                                if (actItem != null) {
                                    // On success, the placeholder row takes the comment returned
                                    // by the server. That comment is null when the response has
                                    // none.
                                    if (ErrorCode.isOK(msg.arg1)) {
                                        addLog("Comment", null,
                                                makeExtInfo(actId));
                                        Comment comment = null;
                                        CommentRes res = (CommentRes) msg.obj;
                                        if (res != null) {
                                            comment = res.getComment();
                                        }
                                        actItem.update(comment, NewBabyDynamicNotificationActivity.this);
                                    } else {
                                        // Only these three error codes remove the placeholder and
                                        // lower commentNum. Any other error leaves the row as it
                                        // was but still refreshes it.
                                        if (msg.arg1 == 1005
                                                || msg.arg1 == 3007
                                                || msg.arg1 == ConfigErrorCode.ERR_INVALID_ACTID) {
                                            activityItem.commentNum--;
                                            activityItem.removeCommentItem(actItem);
                                        }
                                    }
                                    notifyItemLikeOrComment(i);
                                    // Stops at the first matching placeholder, so only one row is
                                    // refreshed per message.
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        });
        // Result of deleting a comment. The wait dialog is hidden before any check, so it also
        // closes for messages that are ignored.
        registerMessageReceiver("/acti/comment/delete", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                hideWaitDialog();
                Bundle args = msg.getData();
                boolean isDynamic = args.getBoolean("from", false);
                if (isDynamic) {
                    return;
                }
                // On success, removes the comment with that id from the first activity row that
                // holds it and lowers its count. Failures show an error only when
                // ErrorCode.isError accepts the code.
                if (isMessageOK(msg)) {
                    long commentId = args.getLong("commentId", 0L);
                    long actId = args.getLong("actid", 0L);
                    if (mItems != null) {
                        for (int i = 0; i < mItems.size(); i++) {
                            BaseItem item = mItems.get(i);
                            if (item != null && item.itemType == 1) {
                                BabyDynamicActivityItem activityItem = (BabyDynamicActivityItem) item;
                                if (activityItem.actId == actId) {
                                    ActCommentItem actItem = activityItem.getCommentItem(commentId);
                                    if (actItem != null) {
                                        activityItem.commentNum--;
                                        activityItem.removeCommentItem(actItem);
                                        notifyItemLikeOrComment(i);
                                        break;
                                    }
                                }
                            }
                        }
                    }
                } else {
                    if (ErrorCode.isError(msg.arg1)) {
                       CommonUI.showError(NewBabyDynamicNotificationActivity.this, msg.arg1);
                    }
                }
            }
        });
        // Result of sending a quick like. Results flagged as background or baby-feed match the
        // like whose kid equals "lcommentid", the id returned when the like was queued. On
        // success, kid is replaced by the server id taken from "commentid". The two listed error
        // codes remove the like.
        registerMessageReceiver("/acti/quicklike/add", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                if (mAddCommentHelper != null) {
                    mAddCommentHelper.setCreating(false);
                }
                Bundle args = msg.getData();
                boolean isDynamic = args.getBoolean("from", false);
                boolean isBabyDynamic = args.getBoolean("from_baby_dynamic", false);
                boolean fromBackground = args.getBoolean("from_background", false);
                long actId = args.getLong("actid", 0);
                long nid = args.getLong("commentid", 0);
                long owner = args.getLong("owner_id", 0);
                int type = args.getInt("type", 0);
                if (isDynamic) {
                    return;
                }
                if (fromBackground || isBabyDynamic) {
                    long odCommentId = args.getLong("lcommentid", 0);
                    if (odCommentId == 0) {
                        return;
                    }
                    if (mItems != null) {
                        for (int i = 0; i < mItems.size(); i++) {
                            BaseItem item = mItems.get(i);
                            if (item != null && item.itemType == 1) {
                                BabyDynamicActivityItem activityItem = (BabyDynamicActivityItem) item;
                                if (activityItem.actId == actId) {
                                    if (activityItem.likeList == null || activityItem.likeList.isEmpty()) {
                                        // Only the first row with this actId is examined. Its like
                                        // list being empty ends the search.
                                        break;
                                    }
                                    for (int k = 0; k < activityItem.likeList.size(); k++) {
                                        QuickLikeItem likeItem = activityItem.likeList.get(k);
                                        if (likeItem.kid == odCommentId) {
                                            if (ErrorCode.isOK(msg.arg1)) {
                                                likeItem.kid = nid;
                                            } else {
                                                if (msg.arg1 == 1005
                                                        || msg.arg1 == ConfigErrorCode.ERR_INVALID_ACTID) {
                                                    activityItem.likeList.remove(k);
                                                }
                                            }
                                            notifyItemLikeOrComment(i);
                                            break;
                                        }
                                    }
                                    // Leaves the outer loop after the first row with this actId,
                                    // whether or not a matching like was found.
                                    break;
                                }
                            }
                        }
                    }
                } else {
                    // Other results rebuild the like from the response, or from the message
                    // arguments, in onQuickLikeAdded.
                    onQuickLikeAdded(msg, actId, owner, nid, type);
                }
            }
        });
        // Result of removing a quick like. Messages flagged from_baby_dynamic only clear the
        // creating flag and wait dialog; the list is left untouched.
        registerMessageReceiver("/acti/quicklike/remove", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                hideWaitDialog();
                if (mAddCommentHelper != null) {
                    mAddCommentHelper.setCreating(false);
                }
                Bundle args = msg.getData();
                boolean isDynamic = args.getBoolean("from", false);
                boolean isBabyDynamic = args.getBoolean("from_baby_dynamic", false);
                long actId = args.getLong("actid", 0);
                long owner = args.getLong("owner_id", 0);
                if (isDynamic) {
                    return;
                }
                if (!isBabyDynamic) {
                    onQuickLikeRemoved(msg, actId, owner);
                }
            }
        });
        // Activity deleted. Its rows are removed right away, and the newest id is recomputed. When
        // a removed row held the history anchor id, the anchor is moved and the whole list is
        // rebuilt from the cache.
        registerMessageReceiver("/acti/del/single", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle args = msg.getData();
                long actId = args.getLong("actid", 0);
                boolean needNotify = removeDynamicItemByActId(actId);
                resetNewHistoryId();
                if (needNotify) {
                    resetHistoryId();
                    updateList(true);
                }
            }
        });
        // Activity edited. The current copy is re-read from ActivityMgr by baby and activity id,
        // and every row that shows it is refreshed.
        registerMessageReceiver("/acti/update", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                if (isMessageOK(msg)) {
                    Bundle args = msg.getData();
                    long actId = args.getLong("actid", 0L);
                    Activity activity = BTEngine.singleton().getActivityMgr().findActivity(mBid, actId);
                    updateActivityItem(actId, activity);
                }
            }
        });
        // Growth record deleted. It follows the same removal and rebuild steps as an activity
        // deletion, keyed by the "actid" argument.
        registerMessageReceiver("/growth/delete", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle args = msg.getData();
                long actId = args.getLong("actid", 0L);
                boolean needNotify = removeDynamicItemByActId(actId);
                resetNewHistoryId();
                if (needNotify) {
                    resetHistoryId();
                    updateList(true);
                }
            }
        });
    }

    /**
     * Any result other than RESULT_OK is ignored, including results meant for addPhotoHelper.
     * Returning from CommentActivity refreshes that activity's rows, because comments or likes may
     * have changed there.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case CommonUI.REQUEST_CODE_TO_COMMENT_ACTIVITY:
                long en_actId = data.getLongExtra("actId", 0);
                Activity entity = BTEngine.singleton().getActivityMgr()
                        .findActivity(mBid, en_actId);
                updateActivityItem(en_actId, entity);
                break;
            default:
                if (addPhotoHelper != null) {
                    addPhotoHelper.onResult(requestCode, resultCode, data);
                }
        }
    }

    /**
     * Opens the relative info page for this screen's baby (mBid) and the tapped user. The bid and
     * babyClick parameters are not read.
     */
    @Override
    public void onAvatarClick(long uid, boolean babyClick, long bid) {
        Intent intent = new Intent(NewBabyDynamicNotificationActivity.this, RelativeInfo.class);
        intent.putExtra("bid", mBid);
        intent.putExtra("uid", uid);
        intent.putExtra("frommsg", true);
        startActivity(intent);
    }

    /**
     * Type 1 looks up the activity row, logs a video click with its row index and plays the first
     * video. Type 0 opens the image viewer at the first image. Any other type does nothing.
     */
    @Override
    public void onSingleClick(int type, long actId, int pos) {
        if (type == 1) {
            if (mItems != null) {
                BabyDynamicActivityItem item = null;
                for (int i = 0; i < mItems.size(); i++) {
                    BaseItem it = mItems.get(i);
                    if (it != null && it.itemType == 1) {
                        BabyDynamicActivityItem actItem = (BabyDynamicActivityItem) it;
                        if (actItem.actId == actId) {
                            item = actItem;
                            HashMap<String, String> args = new HashMap<>();
                            args.put("rowNum", String.valueOf(i));
                            addLog("Click_Video", actItem.logTrackInfoV2, args);
                            break;
                        }
                    }
                }
                if (item != null) {
                    playActivityVideo(item);
                }
            }
        } else if (type == 0) {
            openLargeView(actId, 0);
        }
    }

    /**
     * Opens the image viewer at the tapped thumbnail's index.
     */
    @Override
    public void onThumbClick(long actId, int position) {
        openLargeView(actId, position);
    }

    /**
     * Opens CommentActivity for the row's activity without reply extras. Nothing happens when no
     * row has this actId.
     */
    @Override
    public void onDetail(long actId) {
        BabyDynamicActivityItem item = loadMoreMsg(actId);
        if (item != null) {
            toBabyActivityDetail(item.activity, item.bid, actId, 0, 0, null, false);
        }
    }

    /**
     * Sends a like of the chosen type for whichever activity the comment helper currently targets.
     */
    @Override
    public void addQuickLike(int type) {
        if (mAddCommentHelper != null) {
            sendQuickLike(mAddCommentHelper.getReplyActId(), type);
        }
    }

    /**
     * Sends a quick like and updates the row before the server answers. The helper's creating flag
     * blocks overlapping sends; it is cleared here only when the activity is missing, and
     * otherwise by the quick-like receivers. ActivityMgr returns 0 when nothing was queued, and
     * then the row is left alone.
     */
    private void sendQuickLike(long actId, int type) {
        if (mAddCommentHelper == null || mAddCommentHelper.isCreating()) {
            return;
        }
        addLogQuickLike(type);

        mAddCommentHelper.setCreating(true);
        mAddCommentHelper.setReplyActId(actId);
        Activity activity = getBabyDynamicActivity(actId);
        if (activity == null) {
            mAddCommentHelper.setCreating(false);
            return;
        }

        QuickLike like = new QuickLike();
        like.setActid(actId);
        like.setOwner(BTEngine.singleton().getUserMgr().getUID());
        like.setOwnerName(ActiListItem.getLocalCommentOwner(BTEngine.singleton().getUserMgr().getUID(),
                mBid, activity));
        like.setType(type);
        ActivityMgr activityMgr = BTEngine.singleton().getActivityMgr();
        long sentLikeId = activityMgr.addQuickLike(activity, like, 0, 0, false, false, true);
        if (sentLikeId != 0L) {
            QuickLikeItem likeItem = new QuickLikeItem(like);
            likeItem.kid = sentLikeId;
            BabyDynamicActivityItem item = loadMoreMsg(actId);
            if (item != null) {
                // curUserLikeType keeps the sent type even when the toggle removes the like.
                // isLiked is recomputed below.
                item.curUserLikeType = type;
                item.isLiked = type == 9999 ? false : true;
                if (item.likeList == null) {
                    item.likeList = new ArrayList<>();
                }
                // The current user's earlier like, matched by owner, is always removed. Sending
                // the same type again counts as a toggle and adds nothing back. For example: liked
                // with type 2, sending 2 removes it and clears isLiked; sending another type
                // replaces it; sending 9999 removes it; with no earlier like, sending 2 adds it
                // and sets isLiked.
                boolean isToggle = false;
                for (int i = 0; i < item.likeList.size(); i++) {
                    QuickLikeItem likedItem = item.likeList.get(i);
                    if (likedItem != null && likedItem.owner == likeItem.owner) {
                        isToggle = likedItem.likeType == type;
                        item.likeList.remove(i);
                        break;
                    }
                }
                if (likeItem.likeType != 9999 && !isToggle) {
                    item.likeList.add(likeItem);
                    item.isLiked = true;
                } else {
                    item.isLiked = false;
                }
                if (mItems != null) {
                    notifyItemLikeOrComment(mItems.indexOf(item));
                }
            }
        }
    }

    /**
     * With viewMore, the comments' isAfterMore flags are cleared, mDataChanged is set if any
     * changed, and the detail page opens. Otherwise the operation menu is shown for the tapped
     * comment, which may be null if it is not in the row. The helper is pointed at this activity
     * first in both cases.
     */
    @Override
    public void onCommentClick(long actId, long commentId, boolean viewMore) {
        if (mAddCommentHelper == null) {
            return;
        }
        mAddCommentHelper.setReplyActId(actId);
        mAddCommentHelper.updateBabyActivity(getBabyDynamicActivity(actId));
        if (viewMore) {
            BabyDynamicActivityItem item = loadMoreMsg(actId);
            if (item == null) return;
            boolean changed = clearAfterMore(item);
            if (changed) {
                mDataChanged = true;
            }
            toBabyActivityDetail(item.activity, mBid, actId, 0, 0, null, false);
        } else {
            ActCommentItem ac = getCommentItem(actId, commentId);
            mAddCommentHelper.showCommentOper(ac, actId, mBid, true);
        }
    }

    /**
     * Posts the text in the comment box as a comment or a reply. Every early return clears the
     * creating flag that was set just before, so a rejected attempt does not block the next one.
     * Text is trimmed first; empty text or more than 140 characters shows a tip and stops.
     */
    @Override
    public void addComment(long actId, long replyTo, String replyName) {
        if (mAddCommentHelper == null) {
            return;
        }
        if (mAddCommentHelper.isCreating()) {
            return;
        }
        mAddCommentHelper.setCreating(true);
        EditText ce = mAddCommentHelper.getCommentEt();
        if (ce == null) {
            mAddCommentHelper.setCreating(false);
            return;
        }
        Activity activity = getBabyDynamicActivity(actId);
        if (activity == null) {
            mAddCommentHelper.setCreating(false);
            return;
        }
        String comment = ce.getText().toString().trim();
        if ("".equals(comment)) {
            CommonUI.showTipInfo(this, R.string.input_comment);
            mAddCommentHelper.setCreating(false);
            return;
        }
        if (comment.length() > 140) {
            CommonUI.showTipInfo(this, R.string.str_comment_text_count_limit);
            mAddCommentHelper.setCreating(false);
            return;
        }
        ActivityMgr activityMgr = BTEngine.singleton().getActivityMgr();
        Comment reply = new Comment();
        reply.setActid(actId);
        // The reply target and name are sent as one-element JSON arrays. For example, replyTo 42
        // becomes "[42]" and a name "A" becomes ["A"]. A replyTo of 0 or less, or an empty name,
        // leaves the field unset.
        if (replyTo > 0) {
            ArrayList<Long> tempReplyTo = new ArrayList<>();
            tempReplyTo.add(replyTo);
            Type typeOfSrc = new TypeToken<ArrayList<Long>>() {
            }.getType();
            Gson gson = GsonUtil.createGson();
            String tempReplyList = null;
            try {
                tempReplyList = gson.toJson(tempReplyTo, typeOfSrc);
                reply.setReplyto(tempReplyList);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (!TextUtils.isEmpty(replyName)) {
            ArrayList<String> tempReplyName = new ArrayList<>();
            tempReplyName.add(replyName);
            Type typeOfSrc = new TypeToken<ArrayList<String>>() {
            }.getType();
            Gson gson = GsonUtil.createGson();
            String tempReplyNameList = null;
            try {
                tempReplyNameList = gson.toJson(tempReplyName, typeOfSrc);
                reply.setReplytoName(tempReplyNameList);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        String cName = ActiListItem.getLocalCommentOwner(BTEngine.singleton().getUserMgr().getUID(), mBid, activity);
        reply.setOwner(BTEngine.singleton().getUserMgr().getUID());
        reply.setText(comment);
        reply.setType(0);
        reply.setOwnerName(cName);
        // A non-zero id means the comment was queued. It is added to the row at once under that
        // id; the reply receiver later swaps in the server comment or removes it. The third
        // constructor argument is taken from commentNum before the increment.
        long sentActId = activityMgr.replyComment(activity, reply, 0, 0, false, false, true);
        if (sentActId != 0L) {
            BabyDynamicActivityItem item = loadMoreMsg(actId);
            if (item != null) {
                ActCommentItem citem = new ActCommentItem(reply, 0, item.commentNum >= 3, this);
                citem.cid = sentActId;
                citem.ownerName = cName;
                citem.owner = BTEngine.singleton().getUserMgr().getUID();
                citem.text = SmileyParser.getInstance().addSmileySpans(this, comment, true);
                citem.createTime = new Date();
                citem.replytoName = replyName;
                citem.commentType = 0;
                if (item.commentList == null) {
                    item.commentList = new ArrayList<>();
                }
                item.commentList.add(citem);
                item.commentNum++;
                if (mItems != null) {
                    notifyItemLikeOrComment(mItems.indexOf(item));
                }
            }
        }
        // Runs even when replyComment returned 0: the box is cleared, the keyboard and comment bar
        // are hidden, and the notification prompt may be shown.
        ce.setText("");
        ce.setHint(R.string.input_comment);
        mAddCommentHelper.hideSoftKeyBoard();
        mAddCommentHelper.setExpressionVisible(false);
        mAddCommentHelper.setCommentBarVisible(false);
        String hint = getResources().getString(R.string.open_notification_in_timeline_page);
        BTNotificationDialog.showDialogWhenBabyNotificationOpen(this, mBid, hint, getPageNameWithId(), 1);
    }

    /**
     * Same as a plain comment tap, but passes false as the last argument to showCommentOper.
     */
    @Override
    public void onLongCommentClick(long actId, long commentId) {
        if (mAddCommentHelper == null) {
            return;
        }
        mAddCommentHelper.setReplyActId(actId);
        mAddCommentHelper.updateBabyActivity(getBabyDynamicActivity(actId));
        ActCommentItem ac = getCommentItem(actId, commentId);
        mAddCommentHelper.showCommentOper(ac, actId, mBid, false);
    }

    /**
     * Points the helper at the activity and its row, which may be null, before showing the share
     * bar.
     */
    @Override
    protected void share(long actId) {
        if (mAddCommentHelper != null) {
            mAddCommentHelper.setReplyActId(actId);
            mAddCommentHelper.updateCurrentItem(loadMoreMsg(actId));
            mAddCommentHelper.showShareBar();
        }
    }

    /**
     * Appends the comment carried by a successful response to the matching row and raises its
     * count. A failed message, a null response or a null comment changes nothing.
     */
    private void addCommentToItem(Message msg, long actId) {
        if (isMessageOK(msg)) {
            CommentRes res = (CommentRes) msg.obj;
            if (res == null) {
                return;
            }
            Comment comment = res.getComment();
            if (comment == null) {
                return;
            }
            BabyDynamicActivityItem item = loadMoreMsg(actId);
            if (item != null) {
                ActCommentItem citem = new ActCommentItem(comment, 0, item.commentNum >= 3, this);
                if (item.commentList == null) {
                    item.commentList = new ArrayList<>();
                }
                item.commentList.add(citem);
                item.commentNum++;
                if (mItems != null) {
                    notifyItemLikeOrComment(mItems.indexOf(item));
                }
            }
        }
    }

    /**
     * Every tap is logged, but a send is scheduled only when the handler exists and no like is
     * pending. The LikeTask then runs after 200 ms, so rapid taps collapse into one send.
     */
    @Override
    public void onLike(long actId, boolean liked, String trackInfo) {
        AliAnalytics.logUserMsgV3(getPageNameWithId(),
                "Like", trackInfo, AliAnalytics.getLogExtInfo(null, liked ? "1" : "0",
                        null,null, null,null, null, null));

        if (mStaticHandler != null && pendingLike == null) {
            pendingLike = new LikeTask(actId, liked);
            sendMessageOnBase(pendingLike, 200L);
        }
    }

    @Override
    public boolean isLiking() {
        return pendingLike != null;
    }

    /**
     * Converts the playback position into a percentage using the duration from the row's audio
     * zone. For example, 3000 of 12000 gives 25. The item is updated only when its row is on
     * screen and the duration is positive; it does not redraw the view.
     */
    @Override
    protected void updateItemProgress(long audioId, int audioPro, int totalPro) {
        if (mItems == null) {
            return;
        }
        int position = -1;

        BabyDynamicActivityItem item = null;
        for (int i = 0; i < mItems.size(); i++) {
            BaseItem it = mItems.get(i);
            if (it.itemType == 1) {
                item = (BabyDynamicActivityItem) it;
                if (item.actId == audioId) {
                    position = i;
                    break;
                }
            }
        }
        if (position == -1) {
            return;
        }
        if (linearLayoutManager != null) {
            View childAt = linearLayoutManager.findViewByPosition(position);
            if (childAt instanceof BabyDynamicNewActivityItemView) {
                ActivityAudioZone audioZone = ((BabyDynamicNewActivityItemView) childAt).getAudioZone();
                if (audioZone != null) {
                    int duration = audioZone.getDuration();
                    if (duration > 0) {
                        item.audioProgress = audioPro * 100 / duration;
                    }
                }
            }
        }
    }

    /**
     * Returns the audio zone of the row playing this audio, or null when the row is missing or
     * scrolled off screen.
     */
    @Override
    protected ActivityAudioZone getAudioPlayerView(DynamicAudioHolder audioData) {
        if (mItems == null) {
            return null;
        }
        int position = -1;
        for (int i = 0; i < mItems.size(); i++) {
            BaseItem item = mItems.get(i);
            if (item.itemType == 1) {
                BabyDynamicActivityItem activityItem = (BabyDynamicActivityItem) item;
                if (activityItem.actId == audioData.audioId) {
                    position = i;
                    break;
                }
            }
        }
        if (position == -1) {
            return null;
        }
        if (linearLayoutManager != null) {
            View childAt = linearLayoutManager.findViewByPosition(position);
            if (childAt instanceof BabyDynamicNewActivityItemView) {
                return ((BabyDynamicNewActivityItemView) childAt).getAudioZone();
            }
        }
        return null;
    }

    /**
     * Here position is a percentage, capped at 100. It is stored on the item, so a row rebound
     * later shows it, and it is also pushed to the row's view when that row is visible.
     */
    @Override
    protected void changeAudioProgress(int position, long audioId, int total) {
        if (mItems == null) {
            return;
        }
        if(position > 100){
            position = 100;
        }
        BabyDynamicActivityItem item = null;
        for (int i = 0; i < mItems.size(); i++) {
            BaseItem it = mItems.get(i);
            if (it == null) {
                continue;
            }
            if (it.itemType == 1) {
                item = (BabyDynamicActivityItem) it;
                if (item.actId == audioId) {
                    item.audioProgress = position;

                    if (linearLayoutManager != null) {
                        View view = linearLayoutManager.findViewByPosition(i);
                        if (view instanceof BabyDynamicNewActivityItemView) {
                            ((BabyDynamicNewActivityItemView) view).setAudioProgress(position);
                        }
                    }
                    break;
                }
            }
        }
    }

    /**
     * A plain lookup, despite its name: it returns the first row with itemType 1 and this actId,
     * or null. It loads nothing.
     */
    private BabyDynamicActivityItem loadMoreMsg(long actId) {
        if (mItems != null) {
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem item = mItems.get(i);
                if (item != null && item.itemType == 1) {
                    BabyDynamicActivityItem actItem = (BabyDynamicActivityItem) item;
                    if (actItem.actId == actId) {
                        return actItem;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Applies a quick-like result that was not sent from this feed. The like comes from the
     * response or, failing that, is built from the message arguments and the activity's local
     * owner name. isLiked is set to true before any matching happens.
     */
    private void onQuickLikeAdded(Message msg, long actId, long owner, long nid, int stype) {
        if (isMessageOK(msg)) {
            BabyDynamicActivityItem item = loadMoreMsg(actId);
            QuickLikeRes res = (QuickLikeRes) msg.obj;
            QuickLike like = null;
            if (res != null) {
                like = res.getQuickLike();
            }
            if (item != null) {
                item.isLiked = true;
                if (like == null) {
                    like = new QuickLike();
                    like.setActid(actId);
                    like.setOwner(owner);
                    Activity activity = BTEngine.singleton().getActivityMgr().findActivity(mBid, actId);
                    String mName = ActiListItem.getLocalCommentOwner(owner, mBid, activity);
                    like.setOwnerName(mName);
                    like.setType(stype);
                }
                List<QuickLikeItem> likedList = item.likeList;
                // The stored like is matched with the owner and type from the message arguments.
                if (likedList != null && like.getOwner() != null && like.getType() != null) {
                    for (QuickLikeItem itemLike : likedList) {
                        if (itemLike == null || itemLike.owner != owner || itemLike.likeType != stype) {
                            continue;
                        }
                        // same like again means it was withdrawn
                        like.setType(9999);
                        break;
                    }
                }

                QuickLikeItem likeItem = new QuickLikeItem(like);
                likeItem.kid = nid;
                if (item.likeList == null) {
                    item.likeList = new ArrayList<>();
                }
                // Only one like per owner is kept: the owner's earlier entry is dropped and the
                // new one is added unless it is a withdrawal. For example, owner 7 holding type 2
                // who sends type 3 ends with one type-3 entry; sending type 2 again ends with
                // none.
                int index = -1;
                for (int i = 0; i < item.likeList.size(); i++) {
                    QuickLikeItem likedItem = item.likeList.get(i);
                    if (likedItem != null && likedItem.owner == likeItem.owner) {
                        index = i;
                        break;
                    }
                }
                if (index >= 0) {
                    item.likeList.remove(index);
                }
                if (likeItem.likeType != 9999) {
                    item.likeList.add(likeItem);
                }
                if (mItems != null) {
                    notifyItemLikeOrComment(mItems.indexOf(item));
                }
            }
        }
    }

    /**
     * Clears isLiked and removes that owner's first like from the row. A failed message changes
     * nothing.
     */
    private void onQuickLikeRemoved(Message msg, long actId, long owner) {
        if (isMessageOK(msg)) {
            BabyDynamicActivityItem item = loadMoreMsg(actId);
            if (item != null) {
                item.isLiked = false;
                if (item.likeList != null) {
                    for (int i = 0; i < item.likeList.size(); i++) {
                        QuickLikeItem likeItem = item.likeList.get(i);
                        if (likeItem != null && likeItem.owner == owner) {
                            item.likeList.remove(i);
                            break;
                        }
                    }
                }
                if (mItems != null) {
                    notifyItemLikeOrComment(mItems.indexOf(item));
                }
            }
        }
    }

    /**
     * Drops a divider left as the first row, which happens when every newer row above it was
     * removed, and clears historyDividerPos.
     */
    private void removeTopDivider() {
        if (mItems != null && !mItems.isEmpty()) {
            BaseItem item = mItems.get(0);
            if (item != null && item.itemType == 10) {
                mItems.remove(0);
                historyDividerPos = -1;
                if (mAdapter != null) {
                    mAdapter.notifyItemRemoved(0);
                }
            }
        }
    }

    /**
     * Refreshes every row that shows this activity: activity rows (itemType 1) and comment/like
     * rows (itemType 6). The activity may be null and is passed on as it is. Activity rows also
     * get their text height and audio percentage recomputed. Each matched row is notified
     * separately.
     */
    private void updateActivityItem(long mActId, Activity activity) {
        if (mItems != null) {
            boolean needNotify = false;
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem item = mItems.get(i);
                if (item != null) {
                    if (item.itemType == 1) {
                        BabyDynamicActivityItem actItem = (BabyDynamicActivityItem) item;
                        if (actItem.actId == mActId) {
                            needNotify = true;
                            actItem.update(this, null, activity);
                            actItem.checkTextHeight(mContentTvSingleHeight, this);
                            updateAudioProgress(actItem, i);
                        }
                    } else if (item.itemType == 6) {
                        BabyDynamicCommentLikeItem commentLikeItem = (BabyDynamicCommentLikeItem) item;
                        if (commentLikeItem.actId == mActId) {
                            needNotify = true;
                            commentLikeItem.update(activity);
                        }
                    }
                    if (needNotify) {
                        notifyItemChange(mItems.indexOf(item));
                        needNotify = false;
                    }
                }
            }
        }
    }

    /**
     * Recomputes the row's audio percentage from the player's saved seek position. The duration
     * comes from LocalFileData for local audio and from FileData otherwise. For example, seek 4500
     * with duration 9000 gives 50. With no duration, the old value is kept; the caller redraws the
     * row.
     */
    private void updateAudioProgress(BabyDynamicActivityItem item, int position) {
        if (item != null && item.audioData != null && mAudioPlayer != null) {
            int duration = 0;
            if (item.localAudio) {
                LocalFileData localFileData = (LocalFileData) item.audioData;
                if (localFileData.getDuration() != null) {
                    duration = localFileData.getDuration();
                }
            } else {
                FileData localFileData = (FileData) item.audioData;
                if (localFileData.getDuration() != null) {
                    duration = localFileData.getDuration();
                }
            }
            if (duration > 0) {
                item.audioProgress = mAudioPlayer.getSeekPosByActId(item.actId) * 100 / duration;
            }
        }
    }

    /**
     * Row index used only for logging. It returns 0 when nothing matches, which looks the same as
     * a match in row 0.
     */
    private int findLitCheckItem(long actId) {
        if (mItems == null) {
            return 0;
        }
        int litCheckItem = 0;
        for (int i = 0; i < mItems.size(); i++) {
            BaseItem item = mItems.get(i);
            if (item != null && item.itemType == 1) {
                BabyDynamicActivityItem actItem = (BabyDynamicActivityItem) item;
                if (actItem.actId == actId) {
                    litCheckItem = i;
                    break;
                }
            }
        }
        return litCheckItem;
    }

    /**
     * Prefers the activity held by the row and falls back to ActivityMgr. When getActiItem finds
     * an item of type 1, the tap goes to the video path through onSingleClick instead. The view is
     * logged before the image check, so an activity with no images is logged but opens nothing.
     */
    private void openLargeView(long actId, int pos) {
        Activity activity = findItemActivity(actId);
        if (activity == null) {
            activity = BTEngine.singleton().getActivityMgr().findActivity(mBid, actId);
        }
        if (activity != null) {
            Intent intent = new Intent(this, ShareLargeViewActivity.class);
            boolean allowDel = ActivityHandlerUtils.isAllowActivityDel(activity);
            boolean allowFavor = ActivityHandlerUtils.isAllowActivityFavor(activity);
            List<ActivityItem> actItemList = activity.getItemList();
            List<ActivityItem> imageItemList = Utils.filterItem(actItemList);
            if (Utils.getActiItem(actItemList, 1) != null) {
                onSingleClick(1, actId, pos);
                return;
            }
            HashMap<String, String> args = new HashMap<>();
            args.put("rowNum", String.valueOf(findLitCheckItem(actId)));
            addLog("View_Image", activity.getLogTrackInfo(), args);

            if (!imageItemList.isEmpty()) {
                ArrayList<LargeViewParam> items = new ArrayList<>(imageItemList.size());
                LargeViewParams params = new LargeViewParams(items);
                for (ActivityItem imageItem : imageItemList) {
                    LargeViewParam param = new LargeViewParam();
                    param.gsonData = imageItem.getData();
                    params.add(param);
                }
                intent.putExtra("extra_large_view_params", params);
                // The viewer gets the activity itself through the config's selected object,
                // alongside the intent extras.
                BTEngine.singleton().getConfig().setSelObject(activity);
                intent.putExtra("position", pos);
                intent.putExtra("allow_delete", allowDel);
                intent.putExtra("allow_favor", allowFavor);
                intent.putExtra("bid", mBid);
                intent.putExtra("actId", actId);
                startActivity(intent);
                isJumpToLargeView = true;
            }
        }
    }

    /**
     * Plays the first file of a row whose actType is 1. It stops quietly if the file list, the
     * activity or the file is missing. FileData is built from gsonData on first use and kept on
     * the FileItem, so later plays skip the parse.
     */
    private void playActivityVideo(BabyDynamicActivityItem item) {
        if (item.actType != 1) {
            return;
        }
        if (item.fileItemList == null || item.fileItemList.isEmpty()) {
            return;
        }
        if (item.activity == null) {
            return;
        }
        BTEngine.singleton().getConfig().setSelObject(item.activity);
        FileItem fileItem = item.fileItemList.get(0);
        if (fileItem == null) {
            return;
        }
        if (fileItem.fileData == null) {
            if (fileItem.local) {
                fileItem.fileData = FileDataUtils.createLocalFileData(fileItem.gsonData);
            } else {
                fileItem.fileData = FileDataUtils.createFileData(fileItem.gsonData);
            }
        }

        if (fileItem.fileData == null) {
            return;
        }
        isJumpToLargeView = true;
        PlayVideoUtils.playVideo(this, item.actId, item.bid, fileItem.local, fileItem.fileData, false, false, true, this, true);
    }

    /**
     * Returns the last element only when it is an activity row. Otherwise null, and checkBottomDiv
     * then changes nothing.
     */
    private BabyDynamicActivityItem getLastActivityItem(List<BaseItem> items) {
        if (items != null && !items.isEmpty()) {
            BaseItem item = items.get(items.size() - 1);
            if (item != null && item.itemType == 1) {
                return (BabyDynamicActivityItem) item;
            }
        }
        return null;
    }

    /**
     * Activity stored on the first matching activity row, or null.
     */
    private Activity findItemActivity(long actId) {
        if (mItems == null) {
            return null;
        }

        for (int i = 0; i < mItems.size(); i++) {
            BaseItem item = mItems.get(i);
            if (item != null && item.itemType == 1) {
                BabyDynamicActivityItem actItem = (BabyDynamicActivityItem) item;
                if (actItem.actId == actId) {
                    return actItem.activity;
                }
            }
        }
        return null;
    }

    /**
     * Picks whichever copy has the later update time, the row's or ActivityMgr's. A missing time
     * counts as 0, and ties go to the manager's copy. For example, row updated at 100 and manager
     * at 90 returns the row's copy. A null input returns null without a lookup.
     */
    private Activity pickNewerActivity(Activity result) {
        if (result == null) {
            return null;
        }
        long actId = result.getActid() != null ? result.getActid() : 0;
        Activity active = BTEngine.singleton().getActivityMgr().findActivity(mBid, actId);
        if (active == null) {
            return result;
        }
        long time1 = result.getUpdateTime() == null ? 0 : result.getUpdateTime().getTime();
        long time2 = active.getUpdateTime() == null ? 0 : active.getUpdateTime().getTime();
        return time2 >= time1 ? active : result;
    }

    /**
     * Returns true only if at least one comment had isAfterMore set.
     */
    private boolean clearAfterMore(BabyDynamicActivityItem item) {
        boolean changed = false;
        if (item == null || item.commentList == null || item.commentList.isEmpty()) {
            return changed;
        }
        for (int k = 0; k < item.commentList.size(); k++) {
            ActCommentItem cItem = item.commentList.get(k);
            if (cItem != null && cItem.isAfterMore) {
                cItem.isAfterMore = false;
                changed = true;
            }
        }
        return changed;
    }

    /**
     * Searches only the first row with this actId; a comment held by a later duplicate row is not
     * found.
     */
    private ActCommentItem getCommentItem(long mActId, long cid) {
        if (mItems != null) {
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem item = mItems.get(i);
                if (item != null && item.itemType == 1) {
                    BabyDynamicActivityItem actItem = (BabyDynamicActivityItem) item;
                    if (actItem.actId == mActId) {
                        return actItem.getCommentItem(cid);
                    }
                }
            }
        }
        return null;
    }

    /**
     * Returns the on-screen view of the activity row, or null when it is off screen or there is no
     * layout manager.
     */
    @Override
    protected View getDynamicView(long mActId) {
        if (mItems != null) {
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem item = mItems.get(i);
                if (item != null && item.itemType == 1) {
                    BabyDynamicActivityItem actItem = (BabyDynamicActivityItem) item;
                    if (actItem.actId == mActId) {
                        if (linearLayoutManager != null) {
                            return linearLayoutManager.findViewByPosition(i);
                        }
                        break;
                    }
                }
            }
        }
        return null;
    }

    /**
     * The activity travels through the config's selected object, not the intent. Reply extras are
     * added only when needReply is true. Starting for a result lets onActivityResult refresh the
     * row on return.
     */
    @Override
    protected void toBabyActivityDetail(Activity activity, long bid, long actId, long commentId, long toUid, String toUName, boolean needReply) {
        BTEngine.singleton().getConfig().setSelObject(activity);
        Intent intent = new Intent(NewBabyDynamicNotificationActivity.this, CommentActivity.class);
        intent.putExtra("bid", bid);
        intent.putExtra("actId", actId);
        intent.putExtra("frommsg", true);
        if (needReply) {
            intent.putExtra("commentId", commentId);
            intent.putExtra("dynamic_reply_to", toUid);
            intent.putExtra("dynamic_reply_name", toUName);
        }
        intent.putExtra("dynamic_need_reply", needReply);
        startActivityForResult(intent, CommonUI.REQUEST_CODE_TO_COMMENT_ACTIVITY);
    }

    /**
     * The newer of the row's copy and ActivityMgr's copy. Used for comments, likes and the comment
     * helper.
     */
    @Override
    protected Activity getBabyDynamicActivity(long mActId) {
        return pickNewerActivity(findItemActivity(mActId));
    }

    /**
     * Appends the next page to the current list. The last item with itemType 0 is removed first.
     * itemCount is read after that, so the range insert covers exactly the new rows. mLastId
     * becomes the last message's mid, which marks where the next page starts.
     */
    @Override
    protected void onMoreMsg(List<UserMsg> userMsgList, boolean hasMore) {
        if (mItems == null) {
            mItems = new ArrayList<>();
        } else {
            if (mItems.size() > 0) {
                for (int i = mItems.size() - 1; i >= 0; i--) {
                    BaseItem item = mItems.get(i);
                    if (item != null && item.itemType == 0) {
                        mItems.remove(i);
                        if (mAdapter != null) {
                            mAdapter.notifyItemRemoved(i);
                        }
                        break;
                    }
                }
            }
        }
        int itemCount = mItems.size();
        if (userMsgList != null) {
            if (userMsgList.size() > 0) {
                UserMsg last = userMsgList.get(userMsgList.size() - 1);
                mLastId = last.getMid();
            }
            long nid = 0;
            int msgType = -1;
            Gson gson = GsonUtil.createGson();
            int count = userMsgList.size();
            boolean addGary = false;
            for (int i = 0; i < count; i++) {
                UserMsg item = userMsgList.get(i);
                if (item != null) {
                    // A null mid or type keeps the previous message's value, because nid and
                    // msgType are not reset per message.
                    if (item.getMid() != null) {
                        nid = item.getMid();
                    }
                    if (item.getMsgType() != null) {
                        msgType = item.getMsgType();
                    }
                    if (item.getData() != null) {
                        // The divider goes between the last message newer than mHistoryId and the
                        // first one at or below it. For example, with mHistoryId 500 and mids 520,
                        // 510, 490, it lands before 490. JSON that cannot be parsed or misses
                        // required parts is skipped without a row.
                        if (mHistoryId > 0 && addGary && mHistoryId >= nid) {
                            checkBottomDiv(mItems);
                            mItems.add(new BaseItem(10));
                            historyDividerPos = mItems.size() - 1;
                        }
                        addGary = nid > mHistoryId;
                        if (msgType == 3001) {
                            MsgActivityComment mac = null;
                            try {
                                mac = gson.fromJson(item.getData(), MsgActivityComment.class);
                            } catch (Exception e) {
                            }
                            if (mac != null && mac.getComment() != null && mac.getActivity() != null) {
                                BabyDynamicCommentLikeItem dynamicItem = new BabyDynamicCommentLikeItem(item, 6, mac.getComment(), mac.getActivity(), this);
                                dynamicItem.needDiv = isLastDivItem(mItems, 6) || isLastDivItem(mItems, 3);
                                mItems.add(dynamicItem);
                            }
                        } else if (msgType == 3002) {
                            Activity activity = null;
                            try {
                                activity = gson.fromJson(item.getData(), Activity.class);
                            } catch (Exception e) {
                            }
                            if (activity != null) {
                                BabyDynamicActivityItem actItem = new BabyDynamicActivityItem(this, activity, item, 1);
                                actItem.checkTextHeight(mContentTvSingleHeight, this);
                                actItem.needTop = !isLastDivItem(mItems, 1)
                                        && !isLastDivItem(mItems, 10);
                                mItems.add(actItem);
                            }
                        } else if (msgType == 3003) {
                            MsgActivityQuickLike qactivity = null;
                            try {
                                qactivity = gson.fromJson(item.getData(), MsgActivityQuickLike.class);
                            } catch (Exception e) {
                            }
                            if (qactivity != null && qactivity.getActivity() != null && qactivity.getQuickLike() != null) {
                                BabyDynamicCommentLikeItem dynamicItem = new BabyDynamicCommentLikeItem(item, 6, qactivity.getQuickLike(), qactivity.getActivity());
                                dynamicItem.needDiv = isLastDivItem(mItems, 6) || isLastDivItem(mItems, 3);
                                mItems.add(dynamicItem);
                            }
                        } else if (msgType == 3004) {
                            Relative relative = null;
                            try {
                                relative = gson.fromJson(item.getData(), Relative.class);
                            } catch (Exception e) {
                            }
                            if (relative != null && relative.getBID() != null && relative.getUID() != null) {
                                BabyDynamicRelativeItem tempItem = new BabyDynamicRelativeItem(this, item, relative, 3);
                                tempItem.needTop = isLastDivItem(mItems, 6)
                                        || isLastDivItem(mItems, 3);
                                mItems.add(tempItem);
                            }
                        }
                    }
                }
            }
        }
        // With more pages, the more item is appended. Otherwise the last activity row loses its
        // bottom line and the end tip is added once, even to an empty list.
        if (hasMore) {
            mItems.add(mMoreItem);
        } else {
            checkBottomDiv(mItems);
            if (mItems.isEmpty() || mItems.get(mItems.size() - 1).itemType != 15) {
                mItems.add(new DynamicNotificationNoMoreItem(15, R.string.str_baby_dynamic_end_tip));
            }
        }
        if (isOnlyHistory()) {
            displayEmpty();
        }
        // The adapter is created on first use and handed mItems itself. Later pages only report
        // the inserted range.
        stopFileLoad();
        if (mAdapter == null) {
            mAdapter = new DynamicNotificationAdapter(mRecyclerView, this);
            adapterSetListener();
            mAdapter.setItems(mItems);
            mRecyclerView.setAdapter(mAdapter);
        } else {
            mAdapter.notifyItemRangeInserted(itemCount, mItems.size() - itemCount);
        }
    }

    /**
     * Rebuilds with the hurry tip shown.
     */
    @Override
    protected void updateList(boolean init) {
        updateList(init, true);
    }

    /**
     * Rebuilds the whole list from the cached messages into tempItems. Existing rows are reused:
     * activity rows by actId, comment/like and relative rows by nid. Each reused row is updated in
     * place and taken out of mItems, so it is reused at most once. mItems is then refilled, so the
     * adapter keeps its list instance. historyDividerPos is reset here and set again if a divider
     * is added.
     */
    protected void updateList(boolean init, boolean withHurryTip) {
        List<BaseItem> tempItems = new ArrayList<>();
        historyDividerPos = -1;
        boolean hasMore = false;
        if (withHurryTip) {
            addHurryTip(tempItems);
        }
        MsgMgr msgMgr = BTEngine.singleton().getMsgMgr();
        List<UserMsg> userMsgList = msgMgr.getUserMsgList(mGid, mGroupType);
        if (userMsgList != null && !userMsgList.isEmpty()) {
            UserMsg last = userMsgList.get(userMsgList.size() - 1);
            if(last != null && last.getMid() != null) {
                mLastId = last.getMid();
            }
            // With init true, the more item is added whenever the cache is non-empty. With init
            // false, the list always ends with the end tip instead.
            hasMore = init && userMsgList.size() > 0;
            long nid = 0;
            int msgType = -1;
            Gson gson = GsonUtil.createGson();
            boolean addGray = false;
            // number of message items added so far
            int temp = 0;
            for (int i = 0; i < userMsgList.size(); i++) {
                UserMsg item = userMsgList.get(i);
                if (item != null && item.getData() != null) {
                    if (item.getMid() != null) {
                        nid = item.getMid();
                    }
                    // The first message that has data sets mNewHistoryId, the newest id shown.
                    if (i == 0) {
                        mNewHistoryId = nid;
                    }
                    if (item.getMsgType() != null) {
                        msgType = item.getMsgType();
                    }
                    // Unlike onMoreMsg, no divider is placed before the first message row (temp >
                    // 0). Its index refers to tempItems, which mItems copies in the same order.
                    if (mItems != null && temp > 0 && mHistoryId > 0 && addGray && mHistoryId >= nid) {
                        checkBottomDiv(tempItems);
                        tempItems.add(new BaseItem(10));
                        historyDividerPos = tempItems.size() - 1;
                    }
                    addGray = nid > mHistoryId;
                    if (msgType == 3002) {
                        Activity activity = null;
                        try {
                            activity = gson.fromJson(item.getData(), Activity.class);
                        } catch (Exception e) {
                        }
                        if (activity != null) {
                            long actId = activity.getActid() != null ? activity.getActid() : 0;
                            BabyDynamicActivityItem mActItem = null;
                            if (mItems != null) {
                                for (int k = 0; k < mItems.size(); k++) {
                                    BaseItem it = mItems.get(k);
                                    if (it != null && it.itemType == 1) {
                                        BabyDynamicActivityItem actItem = (BabyDynamicActivityItem) it;
                                        if (actItem.actId == actId) {
                                            mActItem = actItem;
                                            actItem.update(this, item, activity);
                                            mItems.remove(k);
                                            break;
                                        }
                                    }
                                }
                            }
                            if (mActItem == null) {
                                mActItem = new BabyDynamicActivityItem(this, activity, item, 1);
                            }
                            mActItem.checkTextHeight(mContentTvSingleHeight, this);
                            // The first message row never gets a top line, and neither does a row
                            // right after an activity row or the divider.
                            mActItem.needTop = temp > 0 && !isLastDivItem(tempItems, 1)
                                    && !isLastDivItem(tempItems, 10);
                            tempItems.add(mActItem);
                            temp++;
                        }
                    } else if (msgType == 3001) {
                        MsgActivityComment mac = null;
                        try {
                            mac = gson.fromJson(item.getData(), MsgActivityComment.class);
                        } catch (Exception e) {
                        }
                        if (mac != null && mac.getComment() != null && mac.getActivity() != null) {
                            BabyDynamicCommentLikeItem dynamicItem = null;
                            for (int k = 0; mItems != null && k < mItems.size(); k++) {
                                BaseItem it = mItems.get(k);
                                if (it != null && it.itemType == 6) {
                                    BabyDynamicCommentLikeItem actItem = (BabyDynamicCommentLikeItem) it;
                                    if (actItem.nid == nid) {
                                        dynamicItem = actItem;
                                        actItem.update(item, mac.getComment(), mac.getActivity(), this);
                                        mItems.remove(k);
                                        break;
                                    }
                                }
                            }
                            if (dynamicItem == null) {
                                dynamicItem = new BabyDynamicCommentLikeItem(item, 6, mac.getComment(), mac.getActivity(), this);
                            }
                            dynamicItem.needDiv = isLastDivItem(tempItems, 6)
                                    || isLastDivItem(tempItems, 3);
                            tempItems.add(dynamicItem);
                            temp++;
                        }
                    } else if (msgType == 3003) {
                        MsgActivityQuickLike qactivity = null;
                        try {
                            qactivity = gson.fromJson(item.getData(), MsgActivityQuickLike.class);
                        } catch (Exception e) {
                        }
                        if (qactivity != null && qactivity.getActivity() != null && qactivity.getQuickLike() != null) {
                            BabyDynamicCommentLikeItem dynamicItem = null;
                            for (int k = 0; mItems != null && k < mItems.size(); k++) {
                                BaseItem it = mItems.get(k);
                                if (it != null && it.itemType == 6) {
                                    BabyDynamicCommentLikeItem actItem = (BabyDynamicCommentLikeItem) it;
                                    if (actItem.nid == nid) {
                                        dynamicItem = actItem;
                                        actItem.update(item, qactivity.getQuickLike(), qactivity.getActivity());
                                        mItems.remove(k);
                                        break;
                                    }
                                }
                            }
                            if (dynamicItem == null) {
                                dynamicItem = new BabyDynamicCommentLikeItem(item, 6, qactivity.getQuickLike(), qactivity.getActivity());
                            }
                            dynamicItem.needDiv = isLastDivItem(tempItems, 6)
                                    || isLastDivItem(tempItems, 3);
                            tempItems.add(dynamicItem);
                            temp++;
                        }
                    } else if (msgType == 3004) {
                        Relative relative = null;
                        try {
                            relative = gson.fromJson(item.getData(), Relative.class);
                        } catch (Exception e) {
                        }
                        if (relative != null && relative.getBID() != null
                                && relative.getUID() != null) {
                            BabyDynamicRelativeItem tempItem = null;
                            for (int k = 0; mItems != null && k < mItems.size(); k++) {
                                BaseItem it = mItems.get(k);
                                if (it instanceof BabyDynamicRelativeItem) {
                                    BabyDynamicRelativeItem relativeItem = (BabyDynamicRelativeItem) it;
                                    if (relativeItem.nid == nid) {
                                        tempItem = relativeItem;
                                        relativeItem.update(this, item, relative);
                                        mItems.remove(k);
                                        break;
                                    }
                                }
                            }
                            if (tempItem == null) {
                                tempItem = new BabyDynamicRelativeItem(this, item, relative, 3);
                            }
                            tempItem.needTop = isLastDivItem(tempItems, 6)
                                    || isLastDivItem(tempItems, 3);
                            tempItems.add(tempItem);
                            temp++;
                        }
                    }
                }
            }
        }
        // The end tip is added only to a non-empty list and never twice in a row.
        if (hasMore) {
            tempItems.add(mMoreItem);
        } else {
            checkBottomDiv(tempItems);
            if (!tempItems.isEmpty()
                    && tempItems.get(tempItems.size() - 1).itemType != 15) {
                DynamicNotificationNoMoreItem item = new DynamicNotificationNoMoreItem(15,
                        R.string.str_baby_dynamic_end_tip);
                tempItems.add(item);
            }
        }
        if (mItems == null) {
            mItems = new ArrayList<>();
        } else {
            mItems.clear();
        }
        mItems.addAll(tempItems);

        if (mAdapter == null) {
            mAdapter = new DynamicNotificationAdapter(mRecyclerView, this);
            adapterSetListener();
            mAdapter.setItems(mItems);
            mRecyclerView.setAdapter(mAdapter);
        } else {
            mAdapter.notifyDataSetChanged();
        }
        // A list holding only history shows the empty view; any other list hides it.
        if (isOnlyHistory()) {
            displayEmpty();
        } else {
            setEmptyVisible(false, false, null);
        }
    }

    /**
     * Removes every activity row and comment/like row for this actId. It walks from the end so
     * removals do not shift rows not yet visited. Each removal above the divider lowers
     * historyDividerPos, e.g. divider 5 with row 2 removed gives 4. Returns true when a removed
     * row's nid equals mHistoryId, which tells the caller to move the anchor and rebuild.
     */
    @Override
    protected boolean removeDynamicItemByActId(long actId) {
        boolean needNotify = false;
        boolean needInitView = false;
        if (mItems != null) {
            for (int k = mItems.size() - 1; k >= 0; k--) {
                BaseItem it = mItems.get(k);
                if (it != null) {
                    if (it.itemType == 6) {
                        BabyDynamicCommentLikeItem actItem = (BabyDynamicCommentLikeItem) it;
                        if (actItem.actId == actId) {
                            needNotify = true;
                            if (actItem.nid == mHistoryId) {
                                needInitView = true;
                            }
                            mItems.remove(k);
                        }
                    } else if (it.itemType == 1) {
                        BabyDynamicActivityItem actItem = (BabyDynamicActivityItem) it;
                        if (actItem.actId == actId) {
                            needNotify = true;
                            if (actItem.nid == mHistoryId) {
                                needInitView = true;
                            }
                            mItems.remove(k);
                        }
                    }
                    if (needNotify) {
                        if (mAdapter != null) {
                            mAdapter.notifyItemRemoved(k);
                        }
                        if (k < historyDividerPos) {
                            historyDividerPos--;
                        }
                        needNotify = false;
                    }
                }
            }
        }
        // When the anchor survived, only a divider stranded at the top is cleaned up.
        if (!needInitView) {
            removeTopDivider();
        }

        if (isOnlyHistory()) {
            displayEmpty();
        }

        return needInitView;
    }

    /**
     * The nid of the first feed row becomes the newest shown id. An empty list leaves it
     * unchanged.
     */
    @Override
    protected void resetNewHistoryId() {
        if (mItems != null) {
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem item = mItems.get(i);
                if (item != null && item instanceof BabyDynamicListBaseItem) {
                    mNewHistoryId = ((BabyDynamicListBaseItem) item).nid;
                    break;
                }
            }
        }
    }

    /**
     * Lowers mHistoryId to the first row nid below it and never raises it. For example, 500 with
     * rows 520 then 480 becomes 480. If no row is lower, it stays.
     */
    @Override
    protected void resetHistoryId() {
        if (mItems != null) {
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem item = mItems.get(i);
                if (item != null && item instanceof BabyDynamicListBaseItem) {
                    long nid = ((BabyDynamicListBaseItem) item).nid;
                    if (mHistoryId > nid) {
                        mHistoryId = nid;
                        break;
                    }
                }
            }
        }
    }

    /**
     * Clears the bottom line of a trailing activity row before a divider or the list end is added.
     */
    @Override
    protected void checkBottomDiv(List<BaseItem> tempItems) {
        BabyDynamicActivityItem activityItem = getLastActivityItem(tempItems);
        if (activityItem != null) {
            activityItem.needBottom = false;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Adds the hurry tip only when the cached tip has content. It is placed between two 10 dp
     * divider rows. The share text uses the baby's nickname, or a default name when there is none.
     */
    private void addHurryTip(List<BaseItem> items) {
        MsgPushTipData pushTipData = BTEngine.singleton().getMsgMgr().getMsgPushTipData(mGid, mGroupType);

        if (pushTipData != null && !TextUtils.isEmpty(pushTipData.getTipContent())) {
            BabyDynamicHurryItem item = new BabyDynamicHurryItem(17, pushTipData);

            String name = null;
            BabyData baby = BabyDataMgr.getInstance().getBaby(mBid);
            if (baby != null) {
                name = baby.getNickName();
            }
            if (TextUtils.isEmpty(name)) {
                name = getResources().getString(R.string.str_baby);
            }

            item.shareContent = getResources().getString(R.string.str_timeline_data_ask_wx_msg, name);

            DivItem div = new DivItem(16);
            div.height = BTScreenUtils.dp2px(this, 10.0F);
            div.color_2 = getResources().getColor(R.color.divider);
            items.add(div);

            items.add(item);

            DivItem div2 = new DivItem(16);
            div2.height = BTScreenUtils.dp2px(this, 10.0F);
            div2.color_2 = getResources().getColor(R.color.divider);
            items.add(div2);
        }
    }

    @Override
    public String getPageName() {
        return "Message_Activity";
    }

    @Override
    public void onIdea() {

    }

    /**
     * PlayVideoUtils callback; adds no extras to the video intent.
     */
    @Override
    public void putCustomExtras(Intent intent) {

    }

    @Override
    public void onError(int error) {

    }
}
