/*
 * Shows one class's notification feed as a scrolling list and keeps it in step with comment, like,
 * delete and update results. updateList rebuilds the whole list from the messages cached in
 * MsgMgr: it parses each message's JSON payload according to its message type into a typed
 * BaseItem, and it reuses an existing item when one matches. onMoreMsg appends the next page. Both
 * insert a divider item where messages newer than mHistoryId give way to older ones, and both end
 * the list with either mMoreItem or a no-more footer. The registered message receivers and the
 * user callbacks patch items in mItems in place and then notify the adapter by position. mItems,
 * mHistoryId, mNewHistoryId, mLastId and pendingLike are the state that all of these paths share.
 */
package com.dw.btime.usermsg;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.dw.btime.ActivityHandlerUtils;
import com.dw.btime.CommonUI;
import com.dw.btime.MyApplication;
import com.dw.btime.R;
import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.config.LocalFileData;
import com.dw.btime.base_library.helper.SmileyParser;
import com.dw.btime.base_library.utils.GsonUtil;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.config.view.ActivityAudioZone;
import com.dw.btime.dto.file.FileData;
import com.dw.btime.dto.litclass.Activity;
import com.dw.btime.dto.litclass.ActivityItem;
import com.dw.btime.dto.litclass.Comment;
import com.dw.btime.dto.litclass.CommentRes;
import com.dw.btime.dto.litclass.HomeWorkSubmitData;
import com.dw.btime.dto.litclass.LitClass;
import com.dw.btime.dto.litclass.Parent;
import com.dw.btime.dto.litclass.QuickLike;
import com.dw.btime.dto.litclass.QuickLikeRes;
import com.dw.btime.dto.litclass.Teacher;
import com.dw.btime.dto.litclass.TeacherRes;
import com.dw.btime.dto.msg.MsgLitClassActivityComment;
import com.dw.btime.dto.msg.MsgLitClassActivityQuickLike;
import com.dw.btime.dto.msg.MsgLitClassHomeWorkData;
import com.dw.btime.dto.msg.MsgLitClassNoticeReceiveData;
import com.dw.btime.dto.msg.MsgLitClassPraiseReceiveData;
import com.dw.btime.dto.msg.MsgLitClassStudentCardSignData;
import com.dw.btime.dto.msg.MsgLitClassStudentExchangeData;
import com.dw.btime.dto.msg.model.UserMsg;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.ErrorCode;
import com.dw.btime.engine.LitClassMgr;
import com.dw.btime.engine.MsgMgr;
import com.dw.btime.litclass.LitClassCommentActivity;
import com.dw.btime.litclass.LitClassNoticeDetailActivity;
import com.dw.btime.litclass.LitClassRelationShipActivity;
import com.dw.btime.litclass.LitClassUtils;
import com.dw.btime.litclass.LitClassWorkDetailActivity;
import com.dw.btime.litclass.view.CommentItem;
import com.dw.btime.litclass.view.LitActivityItem;
import com.dw.btime.litclass.view.QuickLikeItem;
import com.dw.btime.media.largeview.ShareLargeViewActivity;
import com.dw.btime.mediapicker.LargeViewParam;
import com.dw.btime.mediapicker.LargeViewParams;
import com.dw.btime.provider.utils.PlayVideoUtils;
import com.dw.btime.usermsg.adapter.DynamicNotificationAdapter;
import com.dw.btime.usermsg.view.ClassDynamicActivityItem;
import com.dw.btime.usermsg.view.ClassDynamicCommentLikeItem;
import com.dw.btime.usermsg.view.ClassDynamicExchangeItem;
import com.dw.btime.usermsg.view.ClassDynamicHomeworkSubmitItem;
import com.dw.btime.usermsg.view.ClassDynamicListBaseItem;
import com.dw.btime.usermsg.view.ClassDynamicNewActivityItemView;
import com.dw.btime.usermsg.view.ClassDynamicNoticeReceiveItem;
import com.dw.btime.usermsg.view.ClassDynamicParentItem;
import com.dw.btime.usermsg.view.ClassDynamicPraiseReceiveItem;
import com.dw.btime.usermsg.view.ClassDynamicTeacherItem;
import com.dw.btime.usermsg.view.DynamicNotificationNoMoreItem;
import com.dw.btime.usermsg.view.LitCheckItem;
import com.dw.btime.util.BTActivityUtils;
import com.dw.btime.util.FileDataUtils;
import com.dw.core.utils.BTMessageLooper;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class NewClassDynamicNotificationActivity extends NewDynamicNotificationBaseActivity implements PlayVideoUtils.OnPlayVideoCustomIntent {
    /**
     * The one like task waiting on the base handler. It is non-null from the first onLike call
     * until LikeTask.run finishes, and isLiking reports this. A further onLike call while it is
     * set builds no new task: the same object, holding the first actId and isLike, is handed to
     * sendMessageOnBase again.
     */
    private LikeTask pendingLike;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarFlag(0x00ff0000);
        Intent intent = getIntent();
        // mCid must be set before requestVisitNum and loadDynamicData run, because both use it. A
        // missing extra leaves it at 0.
        mCid = intent.getLongExtra("lit_class_id", 0);
        // Tells the shared comment helper to use the class comment flow, before any comment or
        // like action can reach it.
        if(mAddCommentHelper != null)
            mAddCommentHelper.setFromLitClass(true);
        BTEngine.singleton().getLitClassMgr().requestVisitNum(LitClassUtils.getLitClassShip(mCid), mCid);
        initTitleBar();
        loadDynamicData();
    }

    private void initTitleBar() {
        // The default title comes from a string resource. A non-null "title" intent extra replaces
        // it. A missing titleBar is tolerated, and the title is then not shown.
        String title = getResources().getString(R.string.title_activity_class_dynamic);

        Intent intent = getIntent();
        if (intent != null && intent.getStringExtra("title") != null) {
            title = intent.getStringExtra("title");
        }
        if (titleBar != null) {
            titleBar.setTitleText(title);
        }
    }

    /**
     * Decides whether to ask the server for fresh messages, and whether to draw the cached list
     * first. A server request is needed when MsgMgr reports unread messages, or when the last auto
     * refresh is more than 600000 ms (10 minutes) old, or when the config flags this class for
     * refresh. Example: no unread messages and a refresh 660000 ms ago gives 660000 > 600000, so a
     * request goes out.
     */
    private void loadDynamicData() {
        boolean needFresh = true;
        LitClassMgr litClassMgr = BTEngine.singleton().getLitClassMgr();
        LitClass litClass = litClassMgr.getLitClass(mCid);
        // An unknown class id shows the not-exist text in the empty view, and no request is made.
        if (litClass == null) {
            String text = getResources().getString(R.string.str_litclass_dynamic_not_exist);
            setEmptyVisible(true, false, text);
        } else {
            MsgMgr msgMgr = BTEngine.singleton().getMsgMgr();
            // mHistoryId has to be read before updateList runs, because updateList uses it to
            // place the divider between newer and older messages.
            mHistoryId = msgMgr.getHistoryId(mGroupType, mGid);
            List<UserMsg> msgList = msgMgr.getUserMsgList(mGid, mGroupType);
            boolean bNeedServer;
            int count = msgMgr.getUnReadCount(mGroupType, mGid);
            bNeedServer = count > 0;
            if (!bNeedServer) {
                long refreshTime = msgMgr.getAutoRefreshTime(mGroupType, mGid);
                long currentTime = System.currentTimeMillis();
                //距离上次刷新超过10分钟或需要刷新时请求服务器
                if ((currentTime - refreshTime) > 600000L || BTEngine.singleton().getConfig().needClassDynamicNeedRefresh(mCid)) {
                    bNeedServer = true;
                }
            }
            // An empty cache always leads to a request, because needFresh keeps its initial true.
            // A non-empty cache is drawn at once. It is passed hasMore as !bNeedServer, so when a
            // request will follow, the list ends with the no-more footer until the response
            // arrives.
            if (msgList == null || msgList.isEmpty()) {
                setState(1, false, true, true);
            }else{
                updateList(!bNeedServer);
                setState(0, false, false, true);
                needFresh = bNeedServer;
            }
            if (needFresh) {
                // Requests from offset 0 and keeps the request id in mRequestId. sendCleanAction
                // is posted 100 ms later on the application handler rather than run here.
                mRequestId = msgMgr.requestMsgList(mGid, mGroupType, 0, true, false);
                MyApplication.mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        sendCleanAction();
                    }
                }, 100);
            }
        }
    }

    /**
     * Refreshes every list entry that points at actId from litActi, not only the first one. An
     * activity can appear as an activity item (type 2), a comment/like item (7), a notice-receive
     * item (8) or a praise-receive item (9). Types 2 and 9 also get their audio progress
     * re-derived. The flag is reset after each notify, so each changed position is notified on its
     * own.
     */
    private void updateActivityItem(long actId, Activity litActi) {
        if (mItems != null) {
            boolean notity = false;
            for(int i = 0; i < mItems.size(); i++) {
                BaseItem item = mItems.get(i);
                if (item != null) {
                    if (item.itemType == 2) {
                        ClassDynamicActivityItem activityItem = (ClassDynamicActivityItem) item;
                        if (activityItem.actId == actId) {
                            activityItem.update(this, null, litActi);
                            activityItem.checkTextHeight(mContentTvSingleHeight, this);
                            // Rebuilding the item resets its audioProgress, so the value is
                            // re-derived from the player's seek position for this actId.
                            updateAudioProgress(activityItem, i);
                            notity = true;
                        }
                    } else if (item.itemType == 7) {
                        ClassDynamicCommentLikeItem commentLikeItem = (ClassDynamicCommentLikeItem) item;
                        if (commentLikeItem.actId == actId) {
                            commentLikeItem.update(litActi);
                            notity = true;
                        }
                    } else if (item.itemType == 8) {
                        ClassDynamicNoticeReceiveItem noticeReceiveItem = (ClassDynamicNoticeReceiveItem) item;
                        if (noticeReceiveItem.actId == actId) {
                            noticeReceiveItem.update(litActi);
                            notity = true;
                        }
                    } else if (item.itemType == 9) {
                        ClassDynamicPraiseReceiveItem praiseReceiveItem = (ClassDynamicPraiseReceiveItem) item;
                        if (praiseReceiveItem.actId == actId) {
                            praiseReceiveItem.update(litActi);
                            // The call compiles only because praise-receive items are a subclass
                            // of ClassDynamicActivityItem. This is also why types 2 and 9 are cast
                            // to ClassDynamicActivityItem throughout this class.
                            updateAudioProgress(praiseReceiveItem, i);
                            notity = true;
                        }
                    }
                    if (notity) {
                        notifyItemChange(mItems.indexOf(item));
                        notity = false;
                    }
                }
            }
        }
    }

    /**
     * Turns the player's seek position into an integer percentage of the clip's duration. The
     * duration comes from a LocalFileData or a FileData, depending on localAudio. Example: seekPos
     * 45 and duration 180 give 45*100/180 = 25. Integer division truncates, so 1 of 3 gives 33. A
     * null or zero duration leaves audioProgress unchanged.
     */
    private void updateAudioProgress(ClassDynamicActivityItem activityItem, int position) {
        if (activityItem == null || activityItem.audioData == null || mAudioPlayer == null)
            return;
        int duration = 0;
        if (activityItem.localAudio) {
            LocalFileData audio = (LocalFileData) activityItem.audioData;
            if (audio.getDuration() != null) {
                duration = audio.getDuration();
            }
        } else {
            FileData audio = (FileData) activityItem.audioData;
            if (audio.getDuration() != null) {
                duration = audio.getDuration();
            }
        }
        if (duration > 0) {
            int seekPos = mAudioPlayer.getSeekPosByActId(activityItem.actId);
            activityItem.audioProgress = (seekPos * 100 / duration);
        }
    }

    /**
     * Drops a type-10 divider when it is the first item, so the list never starts with the new/old
     * separator. Only index 0 is checked, and the adapter is told about the removal.
     */
    private void removeLeadingDivItem() {
        if (mItems == null || mItems.isEmpty())
            return;
        BaseItem item = mItems.get(0);
        if (item != null && item.itemType == 10) {
            mItems.remove(0);
            if (mAdapter != null) {
                mAdapter.notifyItemRemoved(0);
            }
        }
    }

    /**
     * Looks only at the very last element. It is returned when it is type 2 or 9; otherwise the
     * result is null and nothing earlier is searched.
     */
    private ClassDynamicActivityItem findLastActivityItem(List<BaseItem> items) {
        if (items == null || items.isEmpty())
            return null;
        BaseItem tmpItem = items.get(items.size() - 1);
        if (tmpItem != null && (tmpItem.itemType == 2
                || tmpItem.itemType == 9))
            return (ClassDynamicActivityItem) tmpItem;
        return null;
    }

    /**
     * Returns the activity held by the first type-2 or type-9 item with this actId, or null.
     * mItems must be non-null here, because it is read without a check.
     */
    private Activity findActivityInItems(long actId) {
        for(int i = 0; i < mItems.size(); i++) {
            BaseItem item = mItems.get(i);
            if (item != null) {
                if (item.itemType == 2) {
                    ClassDynamicActivityItem ai = (ClassDynamicActivityItem) item;
                    if (ai.actId == actId)
                        return ai.activity;
                } else if (item.itemType == 9) {
                    ClassDynamicPraiseReceiveItem ai = (ClassDynamicPraiseReceiveItem) item;
                    if (ai.actId == actId)
                        return ai.activity;
                }
            }
        }
        return null;
    }

    /**
     * Picks the fresher of two copies of an activity: the given one and the one LitClassMgr stores
     * for this class. The stored copy wins when its update time is greater or equal. Example:
     * given utime 100 and stored 100 returns the stored copy; stored 90 returns the given one.
     * Null ids and times count as 0.
     */
    private Activity getLatestActivity(Activity tmpActi) {
        if (tmpActi == null) {
            return null;
        }
        long actId = (tmpActi.getActid() != null ? tmpActi.getActid() : 0);
        long utime = (tmpActi.getUpdateTime() != null ? tmpActi.getUpdateTime() : 0);
        Activity dbActi = BTEngine.singleton().getLitClassMgr().findActivity(mCid, actId);
        if (dbActi == null) {
            return tmpActi;
        }
        long dbUtime = (dbActi.getUpdateTime() != null ? dbActi.getUpdateTime() : 0);
        if (dbUtime >= utime) {
            return dbActi;
        }
        return tmpActi;
    }

    @Override
    public String getPageName() {
        return "Message_LitClass_Activity";
    }

    @Override
    public void onError(int errCode) {

    }

    /**
     * Calls super first and then registers seven receivers keyed by request path. Each one patches
     * mItems in place and notifies only the positions that changed.
     */
    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        // 评论
        registerMessageReceiver("/litclass/acti/comment/reply/add", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                if(mAddCommentHelper != null) {
                    mAddCommentHelper.setCreating(false);
                    mAddCommentHelper.setReplyName(null);
                }
                Bundle bd = msg.getData();
                boolean fromBabyDynamic = bd.getBoolean("from_baby_dynamic", false);
                boolean from = bd.getBoolean("from", false);
                boolean fromBackground = bd.getBoolean("from_background", false);
                long actId = bd.getLong("actid", 0);
                if (from)
                    return;//本发此事件已处理

                // Events flagged as from the baby dynamic or from the background carry the
                // temporary local id "lcommentid". They update that placeholder comment in place.
                // An id of 0 means there is nothing to match. All other events go to
                // onCommentAdded, which appends a new comment.
                if(fromBabyDynamic || fromBackground) {//如果来自收件箱，则更新列表
                    long commentKid = bd.getLong("lcommentid", 0);//临时id
                    if (commentKid == 0)
                        return;
                    if (mItems != null) {
                        for(int i = 0; i < mItems.size(); i++) {
                            BaseItem item = mItems.get(i);
                            if (item != null && (item.itemType == 2
                                    || item.itemType == 9)) {
                                ClassDynamicActivityItem activityItem = (ClassDynamicActivityItem) item;
                                if (activityItem.actId == actId) {
                                    //点击的activity
                                    CommentItem commentItem = activityItem.getCommentItem(commentKid);
                                    if (commentItem != null) {
                                        // On success the placeholder is refilled from the server
                                        // comment. ret or its comment may be null, and that null
                                        // is passed on to update as it is.
                                        if (ErrorCode.isOK(msg.arg1)) {
                                            addLog("Comment", null, makeExtInfo(actId));
                                            //添加评论成功
                                            CommentRes ret = (CommentRes) msg.obj;
                                            Comment comment = null;
                                            if (ret != null) {
                                                comment = ret.getComment();
                                            }
                                            commentItem.update(comment, NewClassDynamicNotificationActivity.this);
                                        } else {
                                            // Only error codes 1005 and 3007 take the placeholder
                                            // back out and lower commentNum. Any other failure
                                            // leaves it shown.
                                            if (msg.arg1 == 1005
                                                    || msg.arg1 == 3007) {
                                                activityItem.commentNum--;
                                                activityItem.removeCommentItem(commentItem);
                                            }
                                        }
                                        // Stops at the first placeholder found. Items for the same
                                        // actId that lack the placeholder are passed over without
                                        // ending the loop.
                                        notifyItemLikeOrComment(i);
                                        break;
                                    }
                                }
                            }
                        }
                    }
                } else {
                    onCommentAdded(msg, actId);
                }
            }
        });
        // Hides the wait dialog before anything else, even when the event is ignored. On success
        // it removes the comment "commentId" from the first type-2/9 item with that actId that
        // holds it, and lowers commentNum by one. A failure shows an error only when
        // ErrorCode.isError agrees.
        registerMessageReceiver("/litclass/acti/comment/delete", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                hideWaitDialog();
                Bundle bd = msg.getData();
                boolean from = bd.getBoolean("from", false);
                if(from)
                    return;//本发此事件已处理
                if (isMessageOK(msg)) {
                    long commentId = bd.getLong("commentId", 0);
                    long actId = bd.getLong("actid", 0);
                    if (mItems != null) {
                        for(int i = 0; i < mItems.size(); i++) {
                            BaseItem item = mItems.get(i);
                            if (item != null && (item.itemType == 2
                                    || item.itemType == 9)) {
                                ClassDynamicActivityItem activityItem = (ClassDynamicActivityItem) item;
                                if (activityItem.actId == actId) {
                                    //点击的activity
                                    CommentItem commentItem = activityItem.getCommentItem(commentId);
                                    if (commentItem != null) {
                                        activityItem.commentNum --;
                                        activityItem.removeCommentItem(commentItem);
                                        notifyItemLikeOrComment(i);
                                        break;
                                    }
                                }
                            }
                        }
                    }
                } else {
                    if (ErrorCode.isError(msg.arg1)) {
                        CommonUI.showError(NewClassDynamicNotificationActivity.this, msg.arg1);
                    }
                }
            }
        });
        // A loaded teacher record is used to fill in inviter names and avatars on teacher items.
        // Failed or empty results change nothing.
        registerMessageReceiver("/litclass/class/teacher/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                if (isMessageOK(msg)) {
                    TeacherRes res = (TeacherRes) msg.obj;
                    if (res != null) {
                        Teacher teacher = res.getTeacher();
                        if (teacher != null) {
                            updateTeacherItems(teacher);
                        }
                    }
                }
            }
        });
        // The background and baby-dynamic path swaps the temporary like key "lcommentid" for the
        // server key "commentid" on success. On error code 1005 it removes that like; other
        // failures keep it. The outer break ends the search at the first item whose actId matches,
        // even if no like in it matched. All other events go to onQuickLikeAdded.
        registerMessageReceiver("/litclass/acti/quicklike/add", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                if(mAddCommentHelper != null) {
                    mAddCommentHelper.setCreating(false);
                }
                Bundle bd = msg.getData();
                boolean from = bd.getBoolean("from", false);
                boolean fromBabyDynamic = bd.getBoolean("from_baby_dynamic", false);
                boolean fromBackground = bd.getBoolean("from_background", false);
                long actId = bd.getLong("actid", 0);
                long kid = bd.getLong("commentid", 0);
                long ownerId = bd.getLong("owner_id", 0);//owner
                int type = bd.getInt("type", 0);
                if (from)
                    return;//本发此事件已处理
                if(fromBackground || fromBabyDynamic) {//如果来自收件箱，则更新列表
                    long commentKid = bd.getLong("lcommentid", 0);//临时id
                    if (commentKid == 0)
                        return;
                    if (mItems != null) {
                        for(int i = 0; i < mItems.size(); i++) {
                            BaseItem item = mItems.get(i);
                            if (item != null && (item.itemType == 2
                                    || item.itemType == 9)) {
                                ClassDynamicActivityItem activityItem = (ClassDynamicActivityItem) item;
                                if (activityItem.actId == actId) {
                                    //点击的activity
                                    if (activityItem.likeList != null && !activityItem.likeList.isEmpty()) {
                                        for(int j = 0; j < activityItem.likeList.size(); j++) {
                                            QuickLikeItem likeItem = activityItem.likeList.get(j);
                                            if (likeItem.kid == commentKid) {
                                                //更新为正式id
                                                if (ErrorCode.isOK(msg.arg1)) {
                                                    likeItem.kid = kid;
                                                } else {
                                                    if (msg.arg1 == 1005) {
                                                        activityItem.likeList.remove(j);
                                                    }
                                                }
                                                notifyItemLikeOrComment(i);
                                                break;
                                            }
                                        }
                                    }
                                    break;
                                }
                            }
                        }
                    }
                } else {
                    onQuickLikeAdded(msg, actId, ownerId, kid, type);
                }
            }
        });
        // Hides the wait dialog and clears the creating flag first. "from" is checked before
        // "from_baby_dynamic", and either one means no list change. Only the remaining events
        // reach onQuickLikeRemoved.
        registerMessageReceiver("/litclass/acti/quicklike/remove", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                hideWaitDialog();
                if(mAddCommentHelper != null) {
                    mAddCommentHelper.setCreating(false);
                }
                Bundle bd = msg.getData();
                boolean from = bd.getBoolean("from", false);
                boolean fromBabyDynamic = bd.getBoolean("from_baby_dynamic", false);
                long actId = bd.getLong("actid", 0);
                long ownerId = bd.getLong("owner_id", 0);//owner
                if (from)
                    return;//本发此事件已处理
                if(fromBabyDynamic) {//来自收件箱，不处理
                    return;
                } else {
                    onQuickLikeRemoved(msg, actId, ownerId);
                }
            }
        });
        // On success it re-reads the activity from LitClassMgr by "actid" and refreshes every item
        // that shows it.
        registerMessageReceiver("/litclass/acti/update", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                if (isMessageOK(msg)) {
                    Bundle bd = msg.getData();
                    long actId = bd.getLong("actid", 0);
                    Activity litActi = BTEngine.singleton().getLitClassMgr().findActivity(mCid, actId);
                    updateActivityItem(actId, litActi);
                }
            }
        });
        // Runs whatever the message's result code. It removes every item for the activity, and
        // mNewHistoryId becomes the first remaining item's nid. When the removed items included
        // the one at mHistoryId, mHistoryId is lowered and the whole list is rebuilt, so the
        // divider is placed again.
        registerMessageReceiver("/litclass/acti/single/delete", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle bd = msg.getData();
                long actId = bd.getLong("actid", 0);
                boolean historyRemoved = removeDynamicItemByActId(actId);
                resetNewHistoryId();
                if (historyRemoved) {
                    //更新historyid
                    resetHistoryId();
                    //更新列表
                    updateList(true);
                }
            }
        });
    }

    /**
     * Fills in inviter data on teacher items (type 4). It does so only when the loaded teacher
     * belongs to this class and its uid equals the inviter stored on that item. Example: an item
     * whose teacher has inviter 55, and a loaded teacher with uid 55 and cid == mCid, gets that
     * teacher's name plus the teacher suffix and their avatar. An item with no uid or no inviter
     * compares against 0.
     */
    private void updateTeacherItems(Teacher teacher) {
        if (mItems != null) {
            for(BaseItem item : mItems) {
                if (item != null && item.itemType == 4) {
                    ClassDynamicTeacherItem teaItem = (ClassDynamicTeacherItem) item;
                    long dyInviter = 0;
                    if (teaItem.teacher != null) {
                        if (teaItem.teacher.getUid() != null && teaItem.teacher.getInviter() != null) {
                            dyInviter = teaItem.teacher.getInviter();
                        }
                    }
                    if (teacher != null && teacher.getCid() != null
                            && teacher.getCid().longValue() == mCid) {
                        if (teacher.getUid() != null && teacher.getUid().longValue() == dyInviter) {
                            teaItem.inviterName = teacher.getName() + getResources().getString(R.string.str_teacher);
                            // Setting needUpdate to false marks the item as filled, so it holds
                            // the inviter data loaded here.
                            teaItem.needUpdate = false;
                            teaItem.avatar = teacher.getAvatar();
                            // An avatar FileItem is built only for a non-empty avatar string. It
                            // is keyed by the item's nid, so each teacher item gets its own load
                            // key.
                            if (!TextUtils.isEmpty(teaItem.avatar)) {
                                teaItem.avatarItem = new FileItem(4,
                                        0, 2, BaseItem.createKey(teaItem.nid));
                                teaItem.avatarItem.isAvatar = true;
                                teaItem.avatarItem.setData(teaItem.avatar);
                            }
                        }
                    }
                }
                notifyItemChange(mItems.indexOf(item));
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK)
            return;
        if (requestCode == CommonUI.REQUEST_CODE_TO_COMMENT_ACTIVITY) {
            long actId = data.getLongExtra("actId", 0);
            Activity litActi = BTEngine.singleton().getLitClassMgr().findActivity(mCid, actId);
            updateActivityItem(actId, litActi);
        }
    }

    @Override
    protected void updateList(boolean hasMore) {
        List<BaseItem> items = new ArrayList<>();
        List<UserMsg> userMsgList = BTEngine.singleton().getMsgMgr().getUserMsgList(mGid, mGroupType);
        if (userMsgList != null && !userMsgList.isEmpty()) {
            // The mid of the last cached message is kept in mLastId. onMoreMsg sets it the same
            // way from each page it appends.
            UserMsg lastMsg = userMsgList.get(userMsgList.size() - 1);
            if (lastMsg != null && lastMsg.getMid() != null) {
                mLastId = lastMsg.getMid();
            }
            hasMore = hasMore && userMsgList.size() > 0;

            Gson gson = GsonUtil.createGson();
            // mid and nType keep their previous value when a message lacks them. ti counts the
            // entries actually added, so the divider and spacing rules can tell the first entry
            // apart.
            long mid = 0;
            int nType = -1;
            boolean isAfterHistory = false;
            int ti = 0;
            for(int i = 0; i < userMsgList.size(); i++) {
                UserMsg msg = userMsgList.get(i);
                if (msg == null || msg.getData() == null) {
                    continue;
                }
                if (msg.getMid() != null) {
                    mid = msg.getMid();
                }
                // mNewHistoryId is set only when the first message has data. If it is skipped, the
                // field keeps its earlier value.
                if (i == 0) {
                    mNewHistoryId = mid;
                }
                if (msg.getMsgType() != null) {
                    nType = msg.getMsgType();
                }

                // 新消息与历史消息之间插入分隔
                if (ti > 0 && mHistoryId > 0) {
                    if (isAfterHistory) {
                        if (mHistoryId >= mid) {
                            // Before the divider goes in, the activity item directly above it
                            // loses its bottom spacing.
                            checkBottomDiv(items);
                            BaseItem splitItem = new BaseItem(10);
                            items.add(splitItem);
                        }
                    }
                }
                isAfterHistory = mid > mHistoryId;
                // Messages of type 4301 carry a full Activity as JSON. A payload that fails to
                // parse is skipped without any error shown.
                if (nType == 4301) {
                    Activity litActi = null;
                    try {
                        litActi = gson.fromJson(msg.getData(), Activity.class);
                    } catch (Exception e) {

                    }
                    if (litActi == null) {
                        continue;
                    }
                    long aid = litActi.getActid() != null ? litActi.getActid() : 0;

                    ClassDynamicActivityItem listItem = null;
                    if (mItems != null) {
                        for(int m = 0; m < mItems.size(); m++) {
                            BaseItem item = mItems.get(m);
                            if (item != null && item.itemType == 2) {
                                ClassDynamicActivityItem child = (ClassDynamicActivityItem) item;
                                if (child.actId == aid) {
                                    listItem = child;
                                    listItem.update(this, msg, litActi);
                                    mItems.remove(m);
                                    break;
                                }
                            }
                        }
                    }
                    if (listItem == null) {
                        listItem = new ClassDynamicActivityItem(this, litActi, msg, 2);
                    }
                    listItem.checkTextHeight(mContentTvSingleHeight, this);
                    // needTop adds top spacing unless this is the first entry or the one before it
                    // is an activity item, a praise-receive item or the divider.
                    if (ti > 0 && !isLastDivItem(items, 2)
                            && !isLastDivItem(items, 9)
                            && !isLastDivItem(items, 10)) {
                        listItem.needTop = true;
                    } else {
                        listItem.needTop = false;
                    }
                    items.add(listItem);
                    ti++;
                } else if (nType == 4304) {
                    MsgLitClassActivityComment commentMsg = null;
                    try {
                        commentMsg = gson.fromJson(msg.getData(), MsgLitClassActivityComment.class);
                    } catch (Exception e) {

                    }
                    if (commentMsg == null || commentMsg.getComment() == null
                            || commentMsg.getActivity() == null) {
                        continue;
                    }
                    ClassDynamicCommentLikeItem listItem = null;
                    if (mItems != null) {
                        for(int m = 0; m < mItems.size(); m++) {
                            BaseItem item = mItems.get(m);
                            if (item != null && item.itemType == 7
                                    && (((ClassDynamicCommentLikeItem) item).nid == mid)) {
                                listItem = (ClassDynamicCommentLikeItem) item;
                                listItem.update(msg, commentMsg.getComment(), commentMsg.getActivity(), this);
                                mItems.remove(m);
                                break;
                            }
                        }
                    }
                    if (listItem == null) {
                        listItem = new ClassDynamicCommentLikeItem(msg, 7,
                                commentMsg.getComment(), commentMsg.getActivity(), this);
                    }
                    // needDiv draws a separator only when the entry right before is one of the
                    // compact item types 7, 4, 5, 8, 11, 12, 13 or 14. So the first entry, and any
                    // entry after an activity, praise or divider item, gets none.
                    listItem.needDiv = isLastDivItem(items, 7)
                            || isLastDivItem(items, 4)
                            || isLastDivItem(items, 5)
                            || isLastDivItem(items, 8)
                            || isLastDivItem(items, 11)
                            || isLastDivItem(items, 12)
                            || isLastDivItem(items, 13)
                            || isLastDivItem(items, 14);
                    items.add(listItem);
                    ti++;
                } else if (nType == 4305) {
                    MsgLitClassActivityQuickLike praiseMsg = null;
                    try {
                        praiseMsg = gson.fromJson(msg.getData(), MsgLitClassActivityQuickLike.class);
                    } catch (Exception e) {

                    }
                    if (praiseMsg == null || praiseMsg.getActivity() == null || praiseMsg.getQuickLike() == null) {
                        continue;
                    }
                    ClassDynamicCommentLikeItem listItem = null;
                    if (mItems != null) {
                        for(int m = 0; m < mItems.size(); m++) {
                            BaseItem item = mItems.get(m);
                            if (item != null && item.itemType == 7
                                    && (((ClassDynamicCommentLikeItem) item).nid == mid)) {
                                listItem = (ClassDynamicCommentLikeItem) item;
                                listItem.update(msg, praiseMsg.getQuickLike(), praiseMsg.getActivity());
                                mItems.remove(m);
                                break;
                            }
                        }
                    }
                    if (listItem == null) {
                        listItem = new ClassDynamicCommentLikeItem(msg, 7,
                                praiseMsg.getQuickLike(), praiseMsg.getActivity());
                    }
                    listItem.needDiv = isLastDivItem(items, 7)
                            || isLastDivItem(items, 4)
                            || isLastDivItem(items, 5)
                            || isLastDivItem(items, 8)
                            || isLastDivItem(items, 11)
                            || isLastDivItem(items, 12)
                            || isLastDivItem(items, 13)
                            || isLastDivItem(items, 14);
                    items.add(listItem);
                    ti++;
                } else if (nType == 4302) {
                    Teacher teacher = null;
                    try {
                        teacher = gson.fromJson(msg.getData(), Teacher.class);
                    } catch (Exception e) {

                    }
                    if (teacher == null || teacher.getCid() == null|| teacher.getTid() == null) {
                        continue;
                    }
                    ClassDynamicTeacherItem listItem = null;
                    if (mItems != null) {
                        for(int m = 0; m < mItems.size(); m++) {
                            BaseItem item = mItems.get(m);
                            if (item != null && item instanceof ClassDynamicTeacherItem
                                    && (((ClassDynamicTeacherItem) item).nid == mid)) {
                                listItem = (ClassDynamicTeacherItem) item;
                                listItem.update(this, msg, teacher);
                                mItems.remove(m);
                                break;
                            }
                        }
                    }
                    if (listItem == null) {
                        listItem = new ClassDynamicTeacherItem(this, msg, teacher, 4);
                    }
                    listItem.needDiv = isLastDivItem(items, 7)
                            || isLastDivItem(items, 4)
                            || isLastDivItem(items, 5)
                            || isLastDivItem(items, 8)
                            || isLastDivItem(items, 11)
                            || isLastDivItem(items, 12)
                            || isLastDivItem(items, 13)
                            || isLastDivItem(items, 14);
                    items.add(listItem);
                    ti++;
                } else if (nType == 4303) {
                    Parent parent = null;
                    try {
                        parent = gson.fromJson(msg.getData(), Parent.class);
                    } catch (Exception e) {

                    }
                    if (parent == null || parent.getCid() == null|| parent.getPid() == null) {
                        continue;
                    }
                    ClassDynamicParentItem listItem = null;
                    if (mItems != null) {
                        for(int m = 0; m < mItems.size(); m++) {
                            BaseItem item = mItems.get(m);
                            if (item != null && item instanceof ClassDynamicParentItem
                                    && (((ClassDynamicParentItem) item).nid == mid)) {
                                listItem = (ClassDynamicParentItem) item;
                                listItem.update(this, msg, parent);
                                mItems.remove(m);
                                break;
                            }
                        }
                    }
                    if (listItem == null) {
                        listItem = new ClassDynamicParentItem(this, msg, parent, 5);
                    }
                    listItem.needDiv = isLastDivItem(items, 7)
                            || isLastDivItem(items, 4)
                            || isLastDivItem(items, 5)
                            || isLastDivItem(items, 8)
                            || isLastDivItem(items, 11)
                            || isLastDivItem(items, 12)
                            || isLastDivItem(items, 13)
                            || isLastDivItem(items, 14);
                    items.add(listItem);
                    ti++;
                } else if (nType == 4306) {
                    MsgLitClassNoticeReceiveData noticeMsg = null;
                    try {
                        noticeMsg = gson.fromJson(msg.getData(), MsgLitClassNoticeReceiveData.class);
                    } catch (Exception e) {

                    }
                    if (noticeMsg == null || noticeMsg.getActivity() == null || TextUtils.isEmpty(noticeMsg.getReceiverTitle())) {
                        continue;
                    }
                    long receiver = noticeMsg.getReceiver() == null ? 0 : noticeMsg.getReceiver();
                    int receiverType = noticeMsg.getReceiverType() == null ? 0 : noticeMsg.getReceiverType();
                    ClassDynamicNoticeReceiveItem listItem = null;
                    if (mItems != null) {
                        for(int m = 0; m < mItems.size(); m++) {
                            BaseItem item = mItems.get(m);
                            if (item != null && item.itemType == 8
                                    && (((ClassDynamicNoticeReceiveItem) item).nid == mid)) {
                                listItem = (ClassDynamicNoticeReceiveItem) item;
                                listItem.update(msg, receiverType, receiver, noticeMsg.getReceiverTitle(),
                                        noticeMsg.getReceiverAvatar(), noticeMsg.getActivity(), this);
                                mItems.remove(m);
                                break;
                            }
                        }
                    }
                    if (listItem == null) {
                        listItem = new ClassDynamicNoticeReceiveItem(msg, 8,
                                receiverType, receiver, noticeMsg.getReceiverTitle(),
                                noticeMsg.getReceiverAvatar(), noticeMsg.getActivity(), this);
                    }
                    listItem.needDiv = isLastDivItem(items, 7)
                            || isLastDivItem(items, 4)
                            || isLastDivItem(items, 5)
                            || isLastDivItem(items, 8)
                            || isLastDivItem(items, 11)
                            || isLastDivItem(items, 12)
                            || isLastDivItem(items, 13)
                            || isLastDivItem(items, 14);
                    items.add(listItem);
                    ti++;
                } else if (nType == 4307) {
                    MsgLitClassPraiseReceiveData praiseMsg = null;
                    try {
                        praiseMsg = gson.fromJson(msg.getData(), MsgLitClassPraiseReceiveData.class);
                    } catch (Exception e) {

                    }
                    if (praiseMsg == null) {
                        continue;
                    }
                    long receiver = praiseMsg.getReceiver() == null ? 0 : praiseMsg.getReceiver();
                    int receiverType = praiseMsg.getReceiverType() == null ? 0 : praiseMsg.getReceiverType();
                    if (TextUtils.isEmpty(praiseMsg.getReceiverTitle()) || praiseMsg.getActivity() == null) {
                        continue;
                    }
                    ClassDynamicPraiseReceiveItem listItem = null;
                    if (mItems != null) {
                        for (int m = 0; m < mItems.size(); m++) {
                            BaseItem item = mItems.get(m);
                            if (item != null && item.itemType == 9
                                    && (((ClassDynamicPraiseReceiveItem) item).nid == mid)) {
                                listItem = (ClassDynamicPraiseReceiveItem) item;
                                listItem.update(this, msg, receiverType, receiver, praiseMsg.getReceiverTitle(),
                                        praiseMsg.getReceiverAvatar(), praiseMsg.getActivity());
                                mItems.remove(m);
                                break;
                            }
                        }
                    }
                    if (listItem == null) {
                        listItem = new ClassDynamicPraiseReceiveItem(this, msg, 9,
                                receiverType, receiver, praiseMsg.getReceiverTitle(),
                                praiseMsg.getReceiverAvatar(), praiseMsg.getActivity());
                    }
                    if (ti > 0 && !isLastDivItem(items, 2)
                            && !isLastDivItem(items, 9)
                            && !isLastDivItem(items, 10)) {
                        listItem.needTop = true;
                    } else {
                        listItem.needTop = false;
                    }
                    items.add(listItem);
                    ti++;
                } else if (nType == 4315) {
                    MsgLitClassStudentCardSignData cardMsg = null;
                    try {
                        cardMsg = gson.fromJson(msg.getData(), MsgLitClassStudentCardSignData.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (cardMsg == null) {
                        continue;
                    }
                    LitCheckItem listItem = null;
                    if (mItems != null) {
                        for(int m = 0; m < mItems.size(); m++) {
                            BaseItem item = mItems.get(m);
                            if (item != null && item.itemType == 11
                                    && (((LitCheckItem) item).nid == mid)) {
                                listItem = (LitCheckItem) item;
                                listItem.update(cardMsg, msg);
                                mItems.remove(m);
                                break;
                            }
                        }
                    }
                    if (listItem == null) {
                        listItem = new LitCheckItem(11,
                                cardMsg, msg);
                    }
                    listItem.needDiv = isLastDivItem(items, 7)
                            || isLastDivItem(items, 4)
                            || isLastDivItem(items, 5)
                            || isLastDivItem(items, 8)
                            || isLastDivItem(items, 11)
                            || isLastDivItem(items, 12)
                            || isLastDivItem(items, 13)
                            || isLastDivItem(items, 14);
                    items.add(listItem);
                    ti++;
                } else if (nType == 4313
                        || nType == 4314) {
                    MsgLitClassHomeWorkData homeWorkDataMsg = null;
                    try {
                        homeWorkDataMsg = gson.fromJson(msg.getData(), MsgLitClassHomeWorkData.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (homeWorkDataMsg == null) {
                        continue;
                    }
                    HomeWorkSubmitData submitData = homeWorkDataMsg.getSubmitData();
                    if (submitData == null) {
                        continue;
                    }
                    ClassDynamicHomeworkSubmitItem listItem = null;
                    if (nType == 4313) {
                        if (mItems != null) {
                            for(int m = 0; m < mItems.size(); m++) {
                                BaseItem item = mItems.get(m);
                                if (item != null && item.itemType == 12
                                        && (((ClassDynamicHomeworkSubmitItem) item).nid == mid)) {
                                    listItem = (ClassDynamicHomeworkSubmitItem) item;
                                    listItem.update(msg, submitData, homeWorkDataMsg.getActivity());
                                    mItems.remove(m);
                                    break;
                                }
                            }
                        }
                        if (listItem == null) {
                            listItem = new ClassDynamicHomeworkSubmitItem(12,
                                    submitData, msg, homeWorkDataMsg.getActivity());
                        }
                    } else if (nType == 4314) {
                        if (mItems != null) {
                            for(int m = 0; m < mItems.size(); m++) {
                                BaseItem item = mItems.get(m);
                                if (item != null && item.itemType == 13
                                        && (((ClassDynamicHomeworkSubmitItem) item).nid == mid)) {
                                    listItem = (ClassDynamicHomeworkSubmitItem) item;
                                    listItem.update(msg, submitData, homeWorkDataMsg.getReceiverTitle(),
                                            homeWorkDataMsg.getReceiverAvatar(), homeWorkDataMsg.getActivity());
                                    mItems.remove(m);
                                    break;
                                }
                            }
                        }
                        if (listItem == null) {
                            listItem = new ClassDynamicHomeworkSubmitItem(13,
                                    submitData, msg, homeWorkDataMsg.getReceiverTitle(),
                                    homeWorkDataMsg.getReceiverAvatar(), homeWorkDataMsg.getActivity());
                        }
                    }
                    listItem.needDiv = isLastDivItem(items, 7)
                            || isLastDivItem(items, 4)
                            || isLastDivItem(items, 5)
                            || isLastDivItem(items, 8)
                            || isLastDivItem(items, 11)
                            || isLastDivItem(items, 12)
                            || isLastDivItem(items, 13)
                            || isLastDivItem(items, 14);
                    items.add(listItem);
                    ti++;
                } else if(nType == 4316){
                    MsgLitClassStudentExchangeData exchangeDataMsg = null;
                    try {
                        exchangeDataMsg = gson.fromJson(msg.getData(), MsgLitClassStudentExchangeData.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (exchangeDataMsg == null) {
                        continue;
                    }
                    ClassDynamicExchangeItem listItem = null;
                    if (mItems != null) {
                        for(int m = 0; m < mItems.size(); m++) {
                            BaseItem item = mItems.get(m);
                            if (item != null && item.itemType == 14
                                    && (((ClassDynamicExchangeItem) item).nid == mid)) {
                                listItem = (ClassDynamicExchangeItem) item;
                                listItem.update(exchangeDataMsg, msg);
                                mItems.remove(m);
                                break;
                            }
                        }
                    }
                    if (listItem == null) {
                        listItem = new ClassDynamicExchangeItem(14,
                                exchangeDataMsg, msg);
                    }
                    listItem.needDiv = isLastDivItem(items, 7)
                            || isLastDivItem(items, 4)
                            || isLastDivItem(items, 5)
                            || isLastDivItem(items, 8)
                            || isLastDivItem(items, 11)
                            || isLastDivItem(items, 12)
                            || isLastDivItem(items, 13)
                            || isLastDivItem(items, 14);
                    items.add(listItem);
                    ti++;
                }
            }
        } else {
            // An empty or missing cache always ends with the no-more footer, whatever the caller
            // passed.
            hasMore = false;
        }
        if (hasMore) {
            items.add(mMoreItem);
        } else {
            // Before the end footer goes in, the trailing activity item loses its bottom spacing,
            // as it does before a divider.
            checkBottomDiv(items);
            BaseItem noMoreItem = new DynamicNotificationNoMoreItem(15, R.string.str_class_dynamic_end_tip);
            items.add(noMoreItem);
        }


        // stopFileLoad is called before the item list changes under the adapter.
        stopFileLoad();
        // mItems is refilled in place rather than replaced, so it stays the same list object that
        // was handed to setItems when the adapter was created.
        if (mItems == null) {
            mItems = new ArrayList<>();
        } else {
            mItems.clear();
        }
        mItems.addAll(items);
        if (mAdapter == null) {
            mAdapter = new DynamicNotificationAdapter(mRecyclerView, this);
            adapterSetListener();
            mAdapter.setItems(mItems);
            mRecyclerView.setAdapter(mAdapter);
        } else {
            mAdapter.notifyDataSetChanged();
        }
        // Depending on isOnlyHistory, the empty view is either shown or hidden after every
        // rebuild.
        if (isOnlyHistory()) {
            displayEmpty();
        } else {
            setEmptyVisible(false, false, null);
        }
    }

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

        int start = mItems.size();
        if (userMsgList != null) {
            if (userMsgList.size() > 0) {
                // mLastId advances to this page's last message, so the next page request continues
                // after it.
                mLastId = userMsgList.get(userMsgList.size() - 1).getMid();
            }

            int size = userMsgList.size();
            Gson gson = GsonUtil.createGson();
            long mid = 0;
            int nType = -1;
            boolean isAfterHistory = false;
            for(int i = 0; i < size; i++) {
                UserMsg msg = userMsgList.get(i);
                if (msg == null) {
                    continue;
                }
                // mid and nType are read before the data check, so a message without data still
                // moves them forward.
                if (msg.getMid() != null) {
                    mid = msg.getMid();
                }
                if (msg.getMsgType() != null) {
                    nType = msg.getMsgType();
                }
                if (msg.getData() == null) {
                    continue;
                }

                // The divider rule is the same as in updateList, with no ti check, because earlier
                // pages are already present. isAfterHistory starts false on each page, so a
                // divider is only placed between two messages of the same page.
                if (mHistoryId > 0) {
                    if (isAfterHistory) {
                        if (mHistoryId >= mid) {
                            checkBottomDiv(mItems);
                            BaseItem splitItem = new BaseItem(10);
                            mItems.add(splitItem);
                        }
                    }
                }
                isAfterHistory = mid > mHistoryId;
                if (nType == 4304) {
                    MsgLitClassActivityComment commentMsg = null;
                    try {
                        commentMsg = gson.fromJson(msg.getData(), MsgLitClassActivityComment.class);
                    } catch (Exception e) {

                    }
                    if (commentMsg == null || commentMsg.getComment() == null
                            || commentMsg.getActivity() == null) {
                        continue;
                    }
                    ClassDynamicCommentLikeItem tmpItem = new ClassDynamicCommentLikeItem(msg, 7,
                            commentMsg.getComment(), commentMsg.getActivity(), this);
                    // needDiv here looks back only at types 7, 4, 5, 8 and 11.
                    tmpItem.needDiv = isLastDivItem(mItems, 7)
                            || isLastDivItem(mItems, 4)
                            || isLastDivItem(mItems, 5)
                            || isLastDivItem(mItems, 8)
                            || isLastDivItem(mItems, 11);
                    mItems.add(tmpItem);
                } else if (nType == 4301) {
                    Activity litActi = null;
                    try {
                        litActi = gson.fromJson(msg.getData(), Activity.class);
                    } catch (Exception e) {

                    }
                    if (litActi == null) {
                        continue;
                    }
                    ClassDynamicActivityItem tmpItem = new ClassDynamicActivityItem(this, litActi, msg, 2);
                    tmpItem.checkTextHeight(mContentTvSingleHeight, this);
                    // needTop has no first-entry case here, because the list already holds earlier
                    // pages.
                    tmpItem.needTop = !isLastDivItem(mItems, 2)
                            && !isLastDivItem(mItems, 9)
                            && !isLastDivItem(mItems, 10);
                    mItems.add(tmpItem);
                } else if (nType == 4305) {
                    MsgLitClassActivityQuickLike praiseMsg = null;
                    try {
                        praiseMsg = gson.fromJson(msg.getData(), MsgLitClassActivityQuickLike.class);
                    } catch (Exception e) {

                    }
                    if (praiseMsg == null || praiseMsg.getActivity() == null || praiseMsg.getQuickLike() == null) {
                        continue;
                    }
                    ClassDynamicCommentLikeItem tmpItem = new ClassDynamicCommentLikeItem(msg, 7,
                            praiseMsg.getQuickLike(), praiseMsg.getActivity());
                    tmpItem.needDiv = isLastDivItem(mItems, 7)
                            || isLastDivItem(mItems, 4)
                            || isLastDivItem(mItems, 5)
                            || isLastDivItem(mItems, 8)
                            || isLastDivItem(mItems, 11);
                    mItems.add(tmpItem);
                } else if (nType == 4302) {
                    Teacher teacher = null;
                    try {
                        teacher = gson.fromJson(msg.getData(), Teacher.class);
                    } catch (Exception e) {

                    }
                    // On paged loads, teacher and parent messages are checked for cid and uid.
                    if (teacher == null || teacher.getCid() == null|| teacher.getUid() == null) {
                        continue;                    }
                    ClassDynamicTeacherItem tmpItem = new ClassDynamicTeacherItem(this, msg, teacher, 4);
                    tmpItem.needDiv = isLastDivItem(mItems, 7)
                            || isLastDivItem(mItems, 4)
                            || isLastDivItem(mItems, 5)
                            || isLastDivItem(mItems, 8)
                            || isLastDivItem(mItems, 11);
                    mItems.add(tmpItem);
                } else if (nType == 4303) {
                    Parent parent = null;
                    try {
                        parent = gson.fromJson(msg.getData(), Parent.class);
                    } catch (Exception e) {

                    }
                    if (parent == null || parent.getCid() == null || parent.getUid() == null) {
                        continue;                    }
                    ClassDynamicParentItem tmpItem = new ClassDynamicParentItem(this, msg, parent, 5);
                    tmpItem.needDiv = isLastDivItem(mItems, 7)
                            || isLastDivItem(mItems, 4)
                            || isLastDivItem(mItems, 5)
                            || isLastDivItem(mItems, 8)
                            || isLastDivItem(mItems, 11);
                    mItems.add(tmpItem);
                } else if (nType == 4306) {
                    MsgLitClassNoticeReceiveData noticeReceiveMsg = null;
                    try {
                        noticeReceiveMsg = gson.fromJson(msg.getData(), MsgLitClassNoticeReceiveData.class);
                    } catch (Exception e) {

                    }
                    if (noticeReceiveMsg == null) {
                        continue;
                    }
                    long receiver = noticeReceiveMsg.getReceiver() == null ? 0 : noticeReceiveMsg.getReceiver();
                    int receiverType = noticeReceiveMsg.getReceiverType() == null ? 0 : noticeReceiveMsg.getReceiverType();
                    ClassDynamicNoticeReceiveItem tmpItem = new ClassDynamicNoticeReceiveItem(msg, 8,
                            receiverType, receiver, noticeReceiveMsg.getReceiverTitle(), noticeReceiveMsg.getReceiverAvatar(), noticeReceiveMsg.getActivity(), this);
                    // Notice-receive items get their text height measured on this path, just as
                    // activity items do.
                    tmpItem.checkTextHeight(mContentTvSingleHeight, this);
                    tmpItem.needDiv = isLastDivItem(mItems, 7)
                            || isLastDivItem(mItems, 4)
                            || isLastDivItem(mItems, 5)
                            || isLastDivItem(mItems, 8)
                            || isLastDivItem(mItems, 11);
                    mItems.add(tmpItem);
                } else if (nType == 4307) {
                    MsgLitClassPraiseReceiveData praiseMsg = null;
                    try {
                        praiseMsg = gson.fromJson(msg.getData(), MsgLitClassPraiseReceiveData.class);
                    } catch (Exception e) {

                    }
                    if (praiseMsg == null) {
                        continue;
                    }
                    long receiver = praiseMsg.getReceiver() == null ? 0 : praiseMsg.getReceiver();
                    int receiverType = praiseMsg.getReceiverType() == null ? 0 : praiseMsg.getReceiverType();
                    ClassDynamicPraiseReceiveItem tmpItem = new ClassDynamicPraiseReceiveItem(this, msg, 9,
                            receiverType, receiver, praiseMsg.getReceiverTitle(), praiseMsg.getReceiverAvatar(), praiseMsg.getActivity());
                    tmpItem.checkTextHeight(mContentTvSingleHeight, this);
                    tmpItem.needTop = !isLastDivItem(mItems, 2)
                            && !isLastDivItem(mItems, 9)
                            && !isLastDivItem(mItems, 10);
                    mItems.add(tmpItem);
                } else if (nType == 4315) {
                    MsgLitClassStudentCardSignData cardMsg = null;
                    try {
                        cardMsg = gson.fromJson(msg.getData(), MsgLitClassStudentCardSignData.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (cardMsg == null) {
                        continue;
                    }
                    LitCheckItem tmpItem = new LitCheckItem(11,
                            cardMsg, msg);
                    tmpItem.needDiv = isLastDivItem(mItems, 7)
                            || isLastDivItem(mItems, 4)
                            || isLastDivItem(mItems, 5)
                            || isLastDivItem(mItems, 8)
                            || isLastDivItem(mItems, 11);
                    mItems.add(tmpItem);
                }
            }
        }
        if (hasMore) {
            mItems.add(mMoreItem);
        } else {
            checkBottomDiv(mItems);
            BaseItem noMoreItem = new DynamicNotificationNoMoreItem(15, R.string.str_class_dynamic_end_tip);
            mItems.add(noMoreItem);
        }
        if (isOnlyHistory()) {
            displayEmpty();
        }
        stopFileLoad();
        if (mAdapter == null) {
            mAdapter = new DynamicNotificationAdapter(mRecyclerView, this);
            adapterSetListener();
            mRecyclerView.setAdapter(mAdapter);
        } else {
            // The earlier removal was already notified on its own. Example: 20 items, the type-0
            // item removed leaves start 19; 10 messages plus a footer give 30, so 11 insertions at
            // 19 are reported.
            mAdapter.notifyItemRangeInserted(start, mItems.size() - start);
        }
    }

    @Override
    protected Activity getLitClassDynamicActivity(long actId) {
         Activity activity = findActivityInItems(actId);
        return getLatestActivity(activity);
    }

    @Override
    protected boolean isLitClass() {
        return true;
    }

    @Override
    protected void resetNewHistoryId() {
        //重置new_his
        if (mItems != null) {
            for(int i = 0; i < mItems.size(); i++) {
                BaseItem item = mItems.get(i);
                if (item != null && item instanceof ClassDynamicListBaseItem) {
                    mNewHistoryId = ((ClassDynamicListBaseItem) item).nid;
                    break;
                }
            }
        }
    }

    @Override
    protected void resetHistoryId() {
        if (mItems != null) {
            for(int i = 0; i < mItems.size(); i++) {
                BaseItem item = mItems.get(i);
                if (item != null && item instanceof ClassDynamicListBaseItem) {
                    long nid = ((ClassDynamicListBaseItem) item).nid;
                    if (mHistoryId > nid) {
                        mHistoryId = nid;
                        break;
                    }
                }
            }
        }
    }

    @Override
    protected boolean removeDynamicItemByActId(long actId) {
        boolean historyRemoved = false;
        boolean notity = false;
        if (mItems != null) {
            for(int i = mItems.size() - 1; i >= 0; i--) {
                BaseItem item = mItems.get(i);
                if (item != null) {
                    if (item.itemType == 7) {
                        ClassDynamicCommentLikeItem splitItem = (ClassDynamicCommentLikeItem) item;
                        if (splitItem.actId == actId) {
                            if (splitItem.nid == mHistoryId) {
                                historyRemoved = true;
                            }
                            mItems.remove(i);
                            notity = true;
                        }
                    } else if (item.itemType == 2) {
                        ClassDynamicActivityItem activityItem = (ClassDynamicActivityItem) item;
                        if (activityItem.actId == actId) {
                            if (activityItem.nid == mHistoryId) {
                                historyRemoved = true;
                            }
                            mItems.remove(i);
                            notity = true;
                        }
                    } else if (item.itemType == 8) {
                        ClassDynamicNoticeReceiveItem noticeReceiveItem = (ClassDynamicNoticeReceiveItem) item;
                        if (noticeReceiveItem.actId == actId) {
                            if (noticeReceiveItem.nid == mHistoryId) {
                                historyRemoved = true;
                            }
                            mItems.remove(i);
                            notity = true;
                        }
                    } else if (item.itemType == 9) {
                        ClassDynamicPraiseReceiveItem praiseReceiveItem = (ClassDynamicPraiseReceiveItem) item;
                        if (praiseReceiveItem.actId == actId) {
                            if (praiseReceiveItem.nid == mHistoryId) {
                                historyRemoved = true;
                            }
                            mItems.remove(i);
                            notity = true;
                        }
                    }
                    if (notity) {
                        if (mAdapter != null) {
                            mAdapter.notifyItemRemoved(i);
                        }
                        notity = false;
                    }
                }
            }
        }
        if (!historyRemoved) {
            removeLeadingDivItem();
        }
        if (isOnlyHistory()) {
            displayEmpty();
        }
        return historyRemoved;
    }

    @Override
    protected void checkBottomDiv(List<BaseItem> items) {
        ClassDynamicActivityItem nb = findLastActivityItem(items);
        if (nb != null) {
            nb.needBottom = false;
        }
    }

    @Override
    public void onCommentClick(long actId, long commId, boolean divAction) {
        if (mAddCommentHelper == null) {
            return;
        }
        mAddCommentHelper.setReplyActId(actId);
        mAddCommentHelper.updateLitActivity(getLitClassDynamicActivity(actId));
        if (divAction) {
            ClassDynamicActivityItem item = findActivityItem(actId);
            if (item == null) {
                return;
            }
            if (clearAfterMoreFlags(item)) {
                mDataChanged = true;
            }
            toClassActivityDetail(item.activity, mCid, actId, 0, 0, null, false);
        } else {
            CommentItem comment = findCommentItem(actId, commId);
            mAddCommentHelper.showLitCommentOper(comment, actId, mCid, true);
        }
    }

    @Override
    protected ActivityAudioZone getAudioPlayerView(NewDynamicNotificationBaseActivity.DynamicAudioHolder holder) {
        if (mItems == null)
            return null;
        int posIndex = -1;
        for(int i = 0; i < mItems.size(); i++) {
            BaseItem item =  mItems.get(i);
            if (item.itemType == 2
                    || item.itemType == 9) {
                ClassDynamicActivityItem activityItem = (ClassDynamicActivityItem) item;
                if (activityItem.actId == holder.audioId && i == holder.index) {
                    posIndex = i;
                    break;
                }
            }
        }
        if (posIndex == -1) {
            return null;
        }

        if (linearLayoutManager != null) {
            View view = linearLayoutManager.findViewByPosition(posIndex);
            if (view instanceof ClassDynamicNewActivityItemView) {
                return ((ClassDynamicNewActivityItemView) view).getAudioZone();
            }
        }
        return null;
    }

    @Override
    protected void changeAudioProgress(int percents, long actId, int position) {
        if (mItems == null)
            return;
        if (percents > 100)
            percents = 100;
        int posIndex = -1;
        for(int i = 0; i < mItems.size(); i++) {
            BaseItem item =  mItems.get(i);
            if (item != null && (item.itemType == 2
                    || item.itemType == 9)) {
                ClassDynamicActivityItem activityItem = (ClassDynamicActivityItem) item;
                if (activityItem.actId == actId && i == position) {
                    activityItem.audioProgress = percents;
                    posIndex = i;
                    break;
                }
            }
        }
        if (posIndex != -1) {
            if (linearLayoutManager != null) {
                View view = linearLayoutManager.findViewByPosition(posIndex);
                if (view instanceof ClassDynamicNewActivityItemView) {
                    ((ClassDynamicNewActivityItemView) view).setAudioProgress(percents);
                }
            }
        }
    }

    @Override
    public void onAvatarClick(long id, boolean isTeacher, long studentId) {
        if (id > 0) {
            Intent intent = new Intent(this, LitClassRelationShipActivity.class);
            intent.putExtra("id", id);
            intent.putExtra("lit_class_is_teacher", isTeacher);
            intent.putExtra("lit_class_id", mCid);
            if (!isTeacher) {
                intent.putExtra("lit_class_student_id", studentId);
            }
            intent.putExtra("frommsg", true);
            startActivity(intent);
        }
    }

    @Override
    public void onSingleClick(int type, long actId, int position) {
        if (type == 1) {
            ClassDynamicActivityItem tmpItem = null;
            if (mItems != null) {
                for (int i = 0; i < mItems.size(); i++) {
                    BaseItem item = mItems.get(i);
                    if (item != null && (item.itemType == 2
                            || item.itemType == 9)) {
                        ClassDynamicActivityItem activityItem = (ClassDynamicActivityItem) item;
                        if (activityItem.actId == actId && i == position) {
                            tmpItem = activityItem;
                            break;
                        }
                    }
                }
                if (tmpItem != null) {
                    playItemVideo(tmpItem);
                    addLog("Click_Video", tmpItem.logTrackInfoV2, null);
                }
            }
        } else {
            if (type == 0 || type == 4) {
                showLargeView(actId, 0);
            }
        }
    }

    @Override
    public void onThumbClick(long actId, int position) {
        showLargeView(actId, position);
    }

    @Override
    public void onDetail(long actId) {
        ClassDynamicActivityItem tmpItem = findActivityItem(actId);
        if (tmpItem != null) {
            toClassActivityDetail(tmpItem.activity, tmpItem.cid, actId, 0, 0, null, false);
        }
    }

    @Override
    public void onLike(long actId, boolean isLike, String trackInfo) {
        AliAnalytics.logUserMsgV3(getPageNameWithId(), "Like", trackInfo,
                AliAnalytics.getLogExtInfo(null, isLike ? "1" : "0", null, null, null, null, null, null));
        if (mStaticHandler != null) {
            if (pendingLike == null) {
                pendingLike = new LikeTask(actId, isLike);
            }
            sendMessageOnBase(pendingLike, 200);
        }
    }

    @Override
    public boolean isLiking() {
        return pendingLike != null;
    }

    @Override
    protected View getDynamicView(long aid) {
        if (mItems != null) {
            for(int i = 0; i < mItems.size(); i ++) {
                BaseItem baseItem = mItems.get(i);
                if (baseItem != null && (baseItem.itemType == 2
                        || baseItem.itemType == 9)) {
                    ClassDynamicActivityItem activityItem = (ClassDynamicActivityItem) baseItem;
                    if (activityItem.actId == aid) {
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

    private ClassDynamicActivityItem findActivityItem(long actId) {
        // When several type-2 or type-9 items share an actId, the first one in list order is
        // returned.
        ClassDynamicActivityItem activityItem = null;
        if (mItems != null) {
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem item = mItems.get(i);
                if (item != null && (item.itemType == 2
                        || item.itemType == 9)) {
                    ClassDynamicActivityItem activity = (ClassDynamicActivityItem) item;
                    if (activity.actId == actId) {
                        activityItem = activity;
                        break;
                    }
                }
            }
        }
        return activityItem;
    }

    private boolean clearAfterMoreFlags(ClassDynamicActivityItem tmpDynamicItem) {
        // Resets isAfterMore on every comment of the item and returns true if at least one was
        // set.
        boolean changed = false;
        if (tmpDynamicItem != null && tmpDynamicItem.commentList != null
                && !tmpDynamicItem.commentList.isEmpty()) {
            for(int i = 0; i < tmpDynamicItem.commentList.size(); i++) {
                CommentItem commentItem = tmpDynamicItem.commentList.get(i);
                if (commentItem != null && commentItem.isAfterMore) {
                    commentItem.isAfterMore = false;
                    changed = true;
                }
            }
        }
        return changed;
    }

    private void showLargeView(long actId, int position) {
        // Prefers the list's copy of the activity and falls back to LitClassMgr. Media entries
        // come from LitClassUtils.filterLitClassItem, and each is passed as its raw JSON data. The
        // activity is also stored as the config's selected object. An empty filtered list opens
        // nothing.
        Activity dbActivity = findActivityInItems(actId);
        if (dbActivity == null) {
            dbActivity = BTEngine.singleton().getLitClassMgr().findActivity(mCid, actId);
        }
        if (dbActivity == null) {
            return;
        }
        Intent intent = new Intent(this, ShareLargeViewActivity.class);
        final boolean delete = BTActivityUtils.isAllowActivityDelInLargeView(dbActivity);
        final boolean canFavor = ActivityHandlerUtils.isAllowActivityFavor(dbActivity);
        addLog("View_Image", dbActivity.getLogTrackInfo(), null);

        List<ActivityItem> items = dbActivity.getItemList();
        items = LitClassUtils.filterLitClassItem(items);
        if (!items.isEmpty()) {
            ArrayList<LargeViewParam> largeViewItems = new ArrayList<>(items.size());
            LargeViewParams largeViewParams = new LargeViewParams(largeViewItems);
            for(ActivityItem activityItem : items) {
                LargeViewParam item = new LargeViewParam();
                item.gsonData = activityItem.getData();
                largeViewParams.add(item);
            }
            intent.putExtra("position", position);
            intent.putExtra("extra_large_view_params", largeViewParams);
            BTEngine.singleton().getConfig().setSelObject(dbActivity);
            intent.putExtra("allow_delete", delete);
            intent.putExtra("allow_favor", canFavor);
            intent.putExtra("lit_class_id", mCid);
            intent.putExtra("from_lit_class", true);
            intent.putExtra("actId", actId);
            startActivity(intent);
            isJumpToLargeView = true;
        }
    }

    private void playItemVideo(ClassDynamicActivityItem tmpItem) {
        // Plays only activities whose actType is 1, 3 or 7, and only their first file item.
        // fileData is built from gsonData when it is missing and kept on the FileItem, so later
        // plays reuse it. Passing this makes PlayVideoUtils call putCustomExtras.
        if (tmpItem.actType != 1
                && tmpItem.actType != 3
                && tmpItem.actType != 7) {
            return;
        }
        if (tmpItem.fileItemList == null || tmpItem.fileItemList.isEmpty()
                || tmpItem.activity == null) {
            return;
        }
        BTEngine.singleton().getConfig().setSelObject(tmpItem.activity);
        FileItem fileItem = tmpItem.fileItemList.get(0);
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
        PlayVideoUtils.playVideo(this, tmpItem.actId, 0, fileItem.local, fileItem.fileData, false, false, true, this);
    }

    @Override
    protected void share(long actId) {
        if (mAddCommentHelper != null) {
            mAddCommentHelper.setReplyActId(actId);
            mAddCommentHelper.updateCurrentItem(findActivityItem(actId));
            mAddCommentHelper.showShareBar();
        }
    }

    private void onCommentAdded(Message msg, long aid) {
        // Appends a server-confirmed comment to the first item for aid and raises commentNum by
        // one. The CommentItem flag is computed before the increment. Example: 3 existing comments
        // give true, 2 give false.
        if (isMessageOK(msg)) {
            CommentRes ret = (CommentRes) msg.obj;
            if (ret == null) {
                return;
            }
            Comment comment = ret.getComment();
            if (comment == null) {
                return;
            }
            ClassDynamicActivityItem tmpItem = findActivityItem(aid);
            if (tmpItem != null) {
                CommentItem commentItem = new CommentItem(0, comment, tmpItem.commentNum >= 3, this);

                if (tmpItem.commentList == null) {
                    tmpItem.commentList = new ArrayList<>();
                }
                tmpItem.commentList.add(commentItem);
                tmpItem.commentNum += 1;
                if (mItems != null) {
                    notifyItemLikeOrComment(mItems.indexOf(tmpItem));
                }
            }
        }
    }

    private CommentItem findCommentItem(long aid, long commentId) {
        // Searches only the first item with this aid. If that item lacks the comment, the result
        // is null even when another item holds it.
        CommentItem tmpItem = null;
        if (mItems != null) {
            for(int i = 0; i < mItems.size(); i++) {
                BaseItem item = mItems.get(i);
                if (item != null && (item.itemType == 2
                        || item.itemType == 9)) {
                    ClassDynamicActivityItem activityItem = (ClassDynamicActivityItem) item;
                    if (activityItem.actId == aid) {
                        tmpItem = activityItem.getCommentItem(commentId);
                        break;
                    }
                }
            }
        }
        return tmpItem;
    }

    private void onQuickLikeAdded(Message msg, long aid, long owner, long kid, int likeType) {
        // Applies a confirmed like to the first item for aid and marks it liked. When the response
        // has no QuickLike, one is built from owner, likeType and the owner name. An existing like
        // with the same owner and type changes the new type to 9999, the value sendQuickLike uses
        // when isLike is false. Example: owner 7 with type 2 followed by another type 2 removes
        // the old like and adds nothing; a following type 3 replaces it.
        if (isMessageOK(msg)) {
            ClassDynamicActivityItem activityItem = findActivityItem(aid);
            QuickLikeRes res = (QuickLikeRes) msg.obj;
            QuickLike quickLike = null;
            if (res != null) {
                quickLike = res.getQuickLike();
            }
            if (activityItem != null) {
                activityItem.isLiked = true;
                if (quickLike == null) {
                    quickLike = new QuickLike();
                    quickLike.setActid(aid);
                    quickLike.setOwner(owner);
                    Activity activity = BTEngine.singleton().getLitClassMgr().findActivity(mCid, aid);
                    String ownerName = LitActivityItem.getLocalCommentOwner(owner, activity);
                    quickLike.setOwnerName(ownerName);
                    quickLike.setType(likeType);
                }
                List<QuickLikeItem> tmpList = activityItem.likeList;
                if (tmpList != null && quickLike.getOwner() != null && quickLike.getType() != null) {
                    for(QuickLikeItem quickLikeItem : tmpList) {
                        if (quickLikeItem != null && quickLikeItem.owner == owner
                                && quickLikeItem.likeType == likeType) {
                            quickLike.setType(9999);
                            break;
                        }
                    }
                }
                QuickLikeItem itemNew = new QuickLikeItem(0, quickLike);
                itemNew.kid = kid;
                if (activityItem.likeList == null) {
                    activityItem.likeList = new ArrayList<>();
                }
                //删除原来的赞
                for(int i = 0; i < activityItem.likeList.size(); i++) {
                    QuickLikeItem itemOld = activityItem.likeList.get(i);
                    if (itemOld != null && itemOld.owner == itemNew.owner) {
                        activityItem.likeList.remove(i);
                        break;
                    }
                }
                if (itemNew.likeType != 9999) {
                    activityItem.likeList.add(itemNew);
                }
                if (mItems != null) {
                    notifyItemLikeOrComment(mItems.indexOf(activityItem));
                }
            }
        }
    }

    private void onQuickLikeRemoved(Message msg, long aid, long owner) {
        // Marks the first item for aid as unliked and removes the first like from this owner.
        // Other likes stay.
        if (isMessageOK(msg)) {
            ClassDynamicActivityItem activityItem = findActivityItem(aid);
            if (activityItem != null) {
                activityItem.isLiked = false;
                if (activityItem.likeList != null) {
                    for(int i = 0; i < activityItem.likeList.size(); i++) {
                        QuickLikeItem likeItem = activityItem.likeList.get(i);
                        if (likeItem != null && likeItem.owner == owner) {
                            activityItem.likeList.remove(i);
                            break;
                        }
                    }
                }
                if (mItems != null) {
                    notifyItemLikeOrComment(mItems.indexOf(activityItem));
                }
            }
        }
    }

    @Override
    protected void toHomeworDetail(Activity activity, HomeWorkSubmitData submitData) {
        BTEngine.singleton().getConfig().setSelObject(activity);
        if (submitData == null) {
            return;
        }
        Intent intent = new Intent(this, LitClassWorkDetailActivity.class);
        long cid = submitData.getCid() == null ? 0 : submitData.getCid();
        long actId = submitData.getActid() != null ? submitData.getActid() : 0;
        intent.putExtra("lit_class_id", cid);
        intent.putExtra("actId", actId);
        intent.putExtra("frommsg", true);
        startActivity(intent);
    }

    @Override
    protected void toClassActivityDetail(Activity litActi, long cid, long aid, long commentId,
                                         long dyReplyTo, String dyReplyName, boolean isNeedReply) {
        BTEngine.singleton().getConfig().setSelObject(litActi);
        boolean isNoticeActivity = false;
        boolean isHomeWork = false;
        if (litActi != null) {
            isNoticeActivity = LitClassUtils.getLitActiItem(litActi.getItemList(), 4) != null;
            isHomeWork = LitClassUtils.getLitActiItem(litActi.getItemList(), 7) != null;
        }
        Intent intent;
        if (!isNoticeActivity) {
             if (isHomeWork) {
                intent = new Intent(NewClassDynamicNotificationActivity.this, LitClassWorkDetailActivity.class);
            } else {
                intent = new Intent(NewClassDynamicNotificationActivity.this, LitClassCommentActivity.class);
                if (isNeedReply) {
                    intent.putExtra("commentId", commentId);
                    intent.putExtra("dynamic_reply_to", dyReplyTo);
                    intent.putExtra("dynamic_reply_name", dyReplyName);
                }
            }
        } else {
            intent = new Intent(NewClassDynamicNotificationActivity.this, LitClassNoticeDetailActivity.class);
        }
        intent.putExtra("lit_class_id", cid);
        intent.putExtra("actId", aid);
        intent.putExtra("frommsg", true);
        intent.putExtra("dynamic_need_reply", isNeedReply);

        startActivityForResult(intent, CommonUI.REQUEST_CODE_TO_COMMENT_ACTIVITY);
    }

    @Override
    public void addComment(long actId, long replyedComment, String replyedName) {
        if (mAddCommentHelper == null)
            return;
        if (mAddCommentHelper.isCreating())
            return;
        mAddCommentHelper.setCreating(true);
        EditText commentEt = mAddCommentHelper.getCommentEt();
        if (commentEt == null) {
            mAddCommentHelper.setCreating(false);
            return;
        }
        Activity dbActivity = getLitClassDynamicActivity(actId);
        if (dbActivity == null) {
            mAddCommentHelper.setCreating(false);
            return;
        }
        // The text is trimmed before the checks. Example: 140 characters pass, 141 show the length
        // tip.
        String commentText = commentEt.getText().toString().trim();
            //判断评论是否为空
        if ("".equals(commentText)) {
            CommonUI.showTipInfo(this, R.string.input_comment);
            mAddCommentHelper.setCreating(false);
            return;
        }
        if (commentText.length() > 140) {
            CommonUI.showTipInfo(this, R.string.str_comment_text_count_limit);
            mAddCommentHelper.setCreating(false);
            return;
        }
        LitClassMgr litClassMgr = BTEngine.singleton().getLitClassMgr();
        Comment comment = new Comment();
        comment.setActid(actId);
        // A replied-to comment id is stored as a one-element JSON array string. A non-empty reply
        // name is stored the same way.
        if (replyedComment > 0) {
            List<Long> replytoLists = new ArrayList<>();
            replytoLists.add(replyedComment);
            Type listType = new TypeToken<ArrayList<Long>>(){}.getType();
            try {
                comment.setReplyto(GsonUtil.createGson().toJson(replytoLists, listType));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (!TextUtils.isEmpty(replyedName)) {
            List<String> replytoNames = new ArrayList<>();
            replytoNames.add(replyedName);
            Type listType = new TypeToken<ArrayList<String>>(){}.getType();
            try {
                comment.setReplytoName(GsonUtil.createGson().toJson(replytoNames, listType));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        String owner = LitActivityItem.getLocalCommentOwner(BTEngine.singleton().getUserMgr().getUID(), dbActivity);
        comment.setOwner(BTEngine.singleton().getUserMgr().getUID());
        comment.setText(commentText);
        comment.setType(0);
        comment.setOwnerName(owner);
        // A non-zero key from replyComment shows the comment at once as a local item with that key
        // as its id. The input is cleared and the bars are hidden whether or not the call
        // succeeded.
        long replyKid = litClassMgr.replyComment(dbActivity, comment, null, 0, 0, false, false, true);
        if (replyKid != 0) {
            ClassDynamicActivityItem tmpItem = findActivityItem(actId);
            if (tmpItem != null) {
                CommentItem commentItem = new CommentItem(0, comment, tmpItem.commentNum >= 3, this);
                commentItem.cid = replyKid;
                commentItem.ownerName = owner;
                commentItem.owner = BTEngine.singleton().getUserMgr().getUID();
                commentItem.text = SmileyParser.getInstance().addSmileySpans(this, commentText, true);
                commentItem.createTime = new Date();
                commentItem.replytoName = replyedName;
                commentItem.commentType = 0;
                if (tmpItem.commentList == null) {
                    tmpItem.commentList = new ArrayList<>();
                }
                tmpItem.commentList.add(commentItem);
                tmpItem.commentNum += 1;
                if (mItems != null) {
                    notifyItemLikeOrComment(mItems.indexOf(tmpItem));
                }
            }
        }
        commentEt.setText("");
        commentEt.setHint(R.string.input_comment);
        mAddCommentHelper.hideSoftKeyBoard();
        mAddCommentHelper.setExpressionVisible(false);
        mAddCommentHelper.setCommentBarVisible(false);
    }

    @Override
    public void onLongCommentClick(long aid, long commentId) {
        if (mAddCommentHelper == null) {
            return;
        }
        mAddCommentHelper.setReplyActId(aid);
        mAddCommentHelper.updateLitActivity(getLitClassDynamicActivity(aid));
        CommentItem commentItem = findCommentItem(aid, commentId);
        mAddCommentHelper.showLitCommentOper(commentItem, aid, mCid, false);
    }

    @Override
    public void putCustomExtras(Intent intent) {
        intent.putExtra("lit_class_id", mCid);
        intent.putExtra("from_lit_class", true);
    }

    @Override
    protected void updateItemProgress(long aid, int audioProgress, int position) {
        if (mItems == null)
            return;
        int posIndex = -1;
        ClassDynamicActivityItem activityItem = null;
        for (int i = 0; i < mItems.size(); i++) {
            BaseItem activity = mItems.get(i);
            if (activity.itemType == 2
                    || activity.itemType == 9) {
                activityItem = (ClassDynamicActivityItem) activity;
                if (activityItem.actId == aid && i == position) {
                    posIndex = i;
                    break;
                }
            }
        }
        if (posIndex == -1)
            return;
        if (linearLayoutManager != null) {
            View view = linearLayoutManager.findViewByPosition(posIndex);
            if (view instanceof ClassDynamicNewActivityItemView) {
                ActivityAudioZone audioZone = ((ClassDynamicNewActivityItemView) view).getAudioZone();
                if (audioZone != null) {
                    int duration = audioZone.getDuration();
                    if (duration > 0) {
                        activityItem.audioProgress = (audioProgress * 100)/ duration;
                    }
                }
            }
        }
    }

    /**
     * Holds the actId and isLike of the first tap in a burst. run sends the like and then clears
     * pendingLike, so the next tap creates a new task.
     */
    class LikeTask implements Runnable {
        private long actId;
        private boolean isLike;

        LikeTask(long actId, boolean isLike) {
            this.actId = actId;
            this.isLike = isLike;
        }

        @Override
        public void run() {
            sendQuickLike(actId, isLike);
            pendingLike = null;
        }
    }

    private void sendQuickLike(long aid, boolean isLike) {
        // Sends a like or an unlike (type 2 or 9999) through LitClassMgr. It uses the same
        // creating flag as addComment, so a send in progress blocks it. A non-zero local key
        // updates the first item for aid at once. The flag then stays set until a quick-like
        // receiver clears it.
        if (mAddCommentHelper == null)
            return;
        if (mAddCommentHelper.isCreating())
            return;
        mAddCommentHelper.setCreating(true);
        mAddCommentHelper.setReplyActId(aid);
        Activity dbActivity = getLitClassDynamicActivity(aid);
        if (dbActivity == null) {
            mAddCommentHelper.setCreating(false);
            return;
        }
        QuickLike quickLike = new QuickLike();
        quickLike.setActid(aid);
        quickLike.setOwner(BTEngine.singleton().getUserMgr().getUID());
        String owner = LitActivityItem.getLocalCommentOwner(BTEngine.singleton().getUserMgr().getUID(), dbActivity);
        quickLike.setOwnerName(owner);
        quickLike.setType(isLike ? 2 : 9999);
        long likekId = BTEngine.singleton().getLitClassMgr().addQuickLike(dbActivity, quickLike, 0, 0, false, false, true);
        if (likekId != 0) {
            QuickLikeItem quickAdded = new QuickLikeItem(0, quickLike);
            quickAdded.kid = likekId;
            ClassDynamicActivityItem tmpItem = findActivityItem(aid);
            if (tmpItem != null) {
                tmpItem.isLiked = isLike;
                if (tmpItem.likeList == null) {
                    tmpItem.likeList = new ArrayList<>();
                }
                //删除原来的赞
                for(int i = 0; i < tmpItem.likeList.size(); i++) {
                    QuickLikeItem itemOld = tmpItem.likeList.get(i);
                    if (itemOld != null && itemOld.owner == quickAdded.owner) {
                        tmpItem.likeList.remove(i);
                        break;
                    }
                }
                if (quickAdded.likeType != 9999) {
                    tmpItem.likeList.add(quickAdded);
                }
                if (mItems != null) {
                    notifyItemLikeOrComment(mItems.indexOf(tmpItem));
                }
            }
        }
    }
}
