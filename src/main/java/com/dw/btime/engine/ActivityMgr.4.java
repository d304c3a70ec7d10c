package com.dw.btime.engine;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import com.dw.btime.config.BaseMgr;
import com.dw.btime.dto.activity.Activity;
import com.dw.btime.dto.activity.Comment;
import com.dw.btime.dto.activity.CommentListRes;
import com.dw.btime.dto.activity.CommentRes;
import com.dw.btime.dto.activity.QuickLike;
import com.dw.btime.dto.activity.QuickLikeRes;
import com.dw.btime.dto.commons.CommonRes;
import com.dw.btime.engine.dao.ActivityDao;
import com.dw.btime.engine.dao.FavorFileDao;
import com.dw.btime.engine.dao.LocalActCommentDao;
import com.dw.btime.engine.dao.LocalActQuickLikeDao;
import com.dw.btime.util.DateUtils;
import com.dw.btime.view.CommentEx;
import com.dw.btime.view.QuickLikeEx;
import com.dw.core.utils.V;
import com.tencent.mmkv.MMKV;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Handles comments and quick likes on activities and the per-bid cached activity lists. Local
 * activities never reach the server; their results are posted straight to the message looper.
 */
public class ActivityMgr extends BaseMgr {

    private Context                         mContext;
    private static long                     currentBid;

    private Thread                          workerThread;

    private static MMKV activityMmkv;

    private IActivityUploader               mActivityUploader;

    /**
     * Returns the local id of the pending comment, or 0 when act is null or a local activity is
     * resent. On the network path the activity is updated only after the server replies.
     */
    private long addComment(final Activity act, final Comment comment, final int year, final int month, final boolean resend, final boolean from,
                            final boolean isModuleSkip, final boolean fromBabyDynamic) {
        if (act == null)
            return 0;
        if (isLocal(act)) {
            if (resend)
                return 0;
            // Negating the request id gives the local id. deleteComment sends any id below zero
            // only to the local table, so this value has to stay negative.
            long lid = -mRPCClient.generateRequestID();
            if (comment != null) {
                comment.setId(lid);
                CommentEx localCommentEx = new CommentEx(act, comment, year, month);
                LocalActCommentDao.Instance().insertComment(localCommentEx);
                cacheComment(comment);
            }
            // The message uses the same path string as the network request, so listeners of that
            // path also get results for local activities.
            Message msg = Message.obtain();
            msg.arg1 = 0;
            Bundle data = msg.getData();
            data.putBoolean("from", from);
            BTEngine.singleton().getMessageLooper().sendMessage("/acti/comment/reply/add", msg);
            return lid;
        }
        HashMap<String, Object> getUrlParams = new HashMap<>();
        long actid = V.tl(act.getActid());
        long bid = V.tl(act.getBID());
        if (bid > 0) {
            getUrlParams.put("bid", bid);
        }
        getUrlParams.put("actid", actid);
        getUrlParams.put("secret", act.getSecret());
        getUrlParams.put("type", 0); //留言
        final long currentCommentId;
        // A first send stores a pending row under a new negative id before the request. A resend
        // reuses the id already on the comment, so the reply deletes that same row. With no id the
        // result is 0.
        if (!resend) {
            currentCommentId = -mRPCClient.generateRequestID();
            if (comment != null) {
                comment.setId(currentCommentId);
                CommentEx localCommentEx = new CommentEx(act, comment, year, month);
                LocalActCommentDao.Instance().insertComment(localCommentEx);
            }
        } else {
            if (comment.getId() != null)
                currentCommentId = comment.getId();
            else
                currentCommentId = 0;
        }
        mRPCClient.runPostHttps("/acti/comment/reply/add", getUrlParams, comment, CommentRes.class, new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int sequence, int code, Object res) {
                // Codes 1005, 3007 and 3003 are treated like 0 only for the pending row, which is
                // deleted so it is not sent again. The activity itself is changed only on 0.
                if (code == 0 || code == 1005 || code == 3007 || code == 3003) {

                    if (comment != null)
                        LocalActCommentDao.Instance().deleteComment(act.getActid(), comment.getId());
                    if (code == 0) {
                        CommentRes r = (CommentRes) res;
                        List<Comment> commentList = act.getCommentList();
                        if (commentList == null) {
                            commentList = new ArrayList<Comment>();
                            act.setCommentList(commentList);
                        }
                        if (r.getComment() != null)
                            commentList.add(r.getComment());
                        // The count goes up by one even when the reply carries no comment, so the
                        // count can exceed the list size.
                        act.setCommentNum(act.getCommentNum() + 1);
                        ActivityDao.Instance().update(act);
                        //更新消息列表活动的数据
                        MsgMgr msgMgr = BTEngine.singleton().getMsgMgr();
                        msgMgr.updateUserMsgByActIdInDb(act);
                        msgMgr.updateUserMsgByActIdInCache(act);
                    }
                }
            }

            @Override
            public void afterResponse(int sequence, int code, Object res, Bundle credentials) {
                // lcommentid carries the negative local id and commentid the server id. Despite
                // its name, currentActId holds the server comment id, which is 0 unless code is 0
                // and the reply has an id.
                credentials.putLong("actid", act.getActid());
                credentials.putString("secret", act.getSecret());
                credentials.putInt("comment_type", 0); //0 表示留言
                credentials.putBoolean("from", from);
                credentials.putBoolean("from_baby_dynamic", fromBabyDynamic);
                credentials.putBoolean("from_background", resend);
                credentials.putBoolean("is_module_skip", isModuleSkip);
                long currentActId = 0;
                if (code == 0) {
                    // The bid comes from the activity and may be 0 when it has none.
                    BTEngine.singleton().getConfig().setBabyDynamicNeedRefresh(bid, true);
                    CommentRes commentRes = (CommentRes) res;
                    if (commentRes.getComment() != null && commentRes.getComment().getId() != null) {
                        currentActId = commentRes.getComment().getId();
                    }
                    updateActivity(act, act, year, month);
                }
                credentials.putLong("lcommentid", currentCommentId);
                credentials.putLong("commentid", currentActId);
            }
        });
        return currentCommentId;
    }

    /**
     * Works like addComment, but the quick like type decides whether it is added or removed.
     */
    public long addQuickLike(final Activity act, final QuickLike quickLike, final int year, final int month, final boolean resend, final boolean from,
                             final boolean fromBabyDynamic) {
        if (act == null)
            return 0;
        int type = -1;
        if (isLocal(act)) {
            if (resend)
                return 0;
            long lid = -mRPCClient.generateRequestID();
            if (quickLike != null) {
                cacheQuickLike(quickLike);
                quickLike.setId(lid);
                type = V.ti(quickLike.getType(), -1);
                QuickLikeEx localQuickEx = new QuickLikeEx(act, quickLike, year, month);
                // Insert only when update changed no row, so sending again for a pending like
                // reuses its row instead of adding one.
                int c = LocalActQuickLikeDao.Instance().updateQuick(localQuickEx);
                if (c <= 0) {
                    LocalActQuickLikeDao.Instance().insertQuick(localQuickEx);
                }
            }
            // Local quick likes post on the remove or add path by the same 9999 rule as the
            // network branch.
            Message msg = Message.obtain();
            msg.arg1 = 0;
            Bundle data = msg.getData();
            if (type == 9999) {
                data.putInt("type", type);
                if (quickLike != null)
                    data.putLong("owner_id", quickLike.getOwner());
                BTEngine.singleton().getMessageLooper().sendMessage("/acti/quicklike/remove", msg);
            } else {
                data.putBoolean("from", from);
                BTEngine.singleton().getMessageLooper().sendMessage("/acti/quicklike/add", msg);
            }
            return lid;
        }
        HashMap<String, Object> getUrlParams = new HashMap<>();
        long likeBid = V.tl(act.getBID());
        if (likeBid > 0) {
            getUrlParams.put("bid", likeBid);
        }
        getUrlParams.put("actid", act.getActid());
        getUrlParams.put("secret", act.getSecret());
        final long currentQuickLikeId;
        // Same id rule as addComment: a new negative id on first send, the existing id on resend.
        if (!resend) {
            currentQuickLikeId = -mRPCClient.generateRequestID();
            if (quickLike != null) {
                quickLike.setId(currentQuickLikeId);
                QuickLikeEx localQuickEx = new QuickLikeEx(act, quickLike, year, month);
                int c = LocalActQuickLikeDao.Instance().updateQuick(localQuickEx);
                if (c <= 0) {
                    LocalActQuickLikeDao.Instance().insertQuick(localQuickEx);
                }
            }
        } else {
            if (quickLike.getId() != null)
                currentQuickLikeId = quickLike.getId();
            else
                currentQuickLikeId = 0;
        }
        // The type is read again here because the network path needs it even when the quick like
        // came in as a resend.
        if (quickLike != null && quickLike.getType() != null) {
            type = quickLike.getType();
        }
        final int currentType = type;
        CloudCommand.OnResponseListener listener;
        // Type 9999 goes to the remove endpoint and every other type, including a missing type
        // (-1), to add. Remove returns the request result, not the local id.
        if (type == 9999) {
            listener = new CloudCommand.OnResponseListener() {
                @Override
                public void onResponse(int sequence, int code, Object res) {
                    QuickLike qLike = LocalActQuickLikeDao.Instance().queryQuick(act.getActid(), quickLike.getOwner());
                    int type = -1;
                    if (qLike != null && qLike.getType() != null)
                        type = qLike.getType();
                    // A reply is applied only while the stored pending like for this owner still
                    // has the type that was sent. If the user has toggled since, or the row is
                    // gone (type reads -1), the reply is ignored so it cannot undo a newer action.
                    if (type != currentType)
                        return;
                    // Here 1005 and 3003 clear the pending row, but 3007 does not, unlike
                    // addComment.
                    if (code == 0 || code == 1005 || code == 3003) {
                        LocalActQuickLikeDao.Instance().deleteQuickLike(act.getActid(), quickLike.getId());
                        if (code == 0) {
                            List<QuickLike> likeList = act.getLikeList();
                            if (likeList != null) {
                                for (QuickLike likeItem : likeList) {
                                    if (likeItem != null && likeItem.getOwner() != null && quickLike.getOwner() != null) {
                                        // The break right after remove is required: going on with
                                        // the for-each after removing an element would throw
                                        // ConcurrentModificationException. Only the first like by
                                        // this owner is removed.
                                        if (likeItem.getOwner().longValue() == quickLike.getOwner().longValue() && likeItem.getType() != null && quickLike.getType() != null) {
                                            likeList.remove(likeItem);
                                            ActivityDao.Instance().update(act);
                                            //更新消息列表活动的数据
                                            MsgMgr msgMgr = BTEngine.singleton().getMsgMgr();
                                            msgMgr.updateUserMsgByActIdInDb(act);
                                            msgMgr.updateUserMsgByActIdInCache(act);
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

                @Override
                public void afterResponse(int sequence, int code, Object res, Bundle credentials) {
                    credentials.putLong("actid", act.getActid());
                    credentials.putString("secret", act.getSecret());
                    credentials.putInt("type", quickLike.getType());
                    credentials.putLong("owner_id", quickLike.getOwner());
                    credentials.putBoolean("from_baby_dynamic", fromBabyDynamic);
                    if (code == 0) {
                        BTEngine.singleton().getConfig().setBabyDynamicNeedRefresh(likeBid, true);
                        updateActivity(act, act, year, month);
                    }
                }
            };
            return mRPCClient.runPostHttps("/acti/quicklike/remove", getUrlParams, null, CommonRes.class, listener);
        } else {
            listener = new CloudCommand.OnResponseListener() {
                @Override
                public void onResponse(int sequence, int code, Object res) {
                    if (quickLike != null) {
                        QuickLike qLike = LocalActQuickLikeDao.Instance().queryQuick(act.getActid(), quickLike.getOwner());
                        int type = -1;
                        if (qLike != null && qLike.getType() != null)
                            type = qLike.getType();
                        // Same guard as the remove path: a reply whose type no longer matches the
                        // stored pending like is dropped.
                        if (type != currentType)
                            return;
                        if (code == 0 || code == 1005 || code == 3003) {
                            LocalActQuickLikeDao.Instance().deleteQuickLike(act.getActid(), quickLike.getId());
                            if (code == 0) {
                                QuickLikeRes quickLikeRes = (QuickLikeRes) res;
                                if (quickLikeRes != null) {
                                    QuickLike aci = quickLikeRes.getQuickLike();
                                    if (aci != null) {
                                        long owner = 0;
                                        if (aci.getOwner() != null)
                                            owner = aci.getOwner();
                                        List<QuickLike> likeList = act.getLikeList();
                                        if (likeList == null) {
                                            likeList = new ArrayList<QuickLike>();
                                            act.setLikeList(likeList);
                                        }
                                        boolean found = false;
                                        // The server like replaces the entry with the same owner,
                                        // or is appended if there is none, so the list keeps one
                                        // like per owner. A missing owner on the server like is
                                        // matched as 0.
                                        for (int i = 0; i < likeList.size(); i++) {
                                            QuickLike likeItem = likeList.get(i);
                                            if (likeItem != null && likeItem.getOwner() != null) {
                                                if (likeItem.getOwner().longValue() == owner) {
                                                    likeList.set(i, aci);
                                                    found = true;
                                                    break;
                                                }
                                            }
                                        }
                                        if (!found) {
                                            likeList.add(aci);
                                        }
                                        ActivityDao.Instance().update(act);

                                        //更新消息列表活动的数据
                                        MsgMgr msgMgr = BTEngine.singleton().getMsgMgr();
                                        msgMgr.updateUserMsgByActIdInDb(act);
                                        msgMgr.updateUserMsgByActIdInCache(act);
                                    }
                                }
                            }
                        }
                    }
                }

                @Override
                public void afterResponse(int sequence, int code, Object res, Bundle credentials) {
                    // An owner of 0 is reported when there is no quick like.
                    credentials.putLong("owner_id", quickLike == null ? 0 : quickLike.getOwner());
                    credentials.putBoolean("from_baby_dynamic", fromBabyDynamic);
                    credentials.putLong("actid", act.getActid());
                    credentials.putString("secret", act.getSecret());
                    credentials.putBoolean("from", from);
                    credentials.putBoolean("from_background", resend);
                    long serverQuickLikeId = 0;
                    if (code == 0) {
                        BTEngine.singleton().getConfig().setBabyDynamicNeedRefresh(likeBid, true);
                        QuickLikeRes quickLikeRes = (QuickLikeRes) res;
                        if (quickLikeRes != null) {
                            QuickLike aci = quickLikeRes.getQuickLike();
                            if (aci != null && aci.getId() != null)
                                serverQuickLikeId = aci.getId();
                        }
                        updateActivity(act, act, year, month);
                    }
                    // The comment keys are reused for quick likes with the same meaning: commentid
                    // is the server id (0 on failure) and lcommentid is the local id.
                    credentials.putLong("commentid", serverQuickLikeId);
                    credentials.putInt("type", currentType);
                    credentials.putLong("lcommentid", currentQuickLikeId);
                }
            };
            mRPCClient.runPostHttps("/acti/quicklike/add", getUrlParams, quickLike, QuickLikeRes.class, listener);
            return currentQuickLikeId;
        }
    }

    public long replyComment(final Activity act, final Comment comment, final int year, final int month, final boolean from, final boolean isModuleSkip,
                             final boolean fromBabyDynamic) {
        if (act == null)
            return 0L;
        // Only comments of type 0 are sent; any other type, or a null comment, returns 0.
        if (comment != null) {
            if (comment.getType() == 0) //评论
                return addComment(act, comment, year, month, false, from, isModuleSkip, fromBabyDynamic);
        }
        return 0L;
    }

    /**
     * Returns 1 for local deletes, otherwise the request result.
     */
    public int deleteComment(final Activity act, final long id, final int year, final int month, final boolean from, final boolean fromBabyDynamic) {
        if (act == null)
            return 0;
        // Ids below zero or local activities only delete the local row and post the delete
        // message. No request is made, and the result is always 1.
        if (id < 0 || isLocal(act)) {
            LocalActCommentDao.Instance().deleteComment(act.getActid(), id);
            Message msg = Message.obtain();
            msg.arg1 = 0;
            Bundle data = msg.getData();
            data.putLong("actid", act.getActid());
            data.putLong("commentId", id);
            data.putBoolean("from", from);
            BTEngine.singleton().getMessageLooper().sendMessage("/acti/comment/delete", msg);
            return 1;
        }
        final long bid = act.getBID() == null ? 0 : act.getBID();
        HashMap<String, Object> getUrlParams = new HashMap<>();
        getUrlParams.put("id", id);
        getUrlParams.put("actid", act.getActid());
        if (bid > 0) {
            getUrlParams.put("bid", bid);
        }
        // The local row is removed before the request, whatever the server answers.
        LocalActCommentDao.Instance().deleteComment(act.getActid(), id);

        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int sequence, int code, Object res) {
                if (code == 0) {
                    List<Comment> commentList = act.getCommentList();
                    if (commentList != null) {
                        for (int i = 0; i < commentList.size(); i++) {
                            Comment comment = commentList.get(i);
                            if (comment != null) {
                                long commentId = V.tl(comment.getId());
                                if (commentId == id) {
                                    commentList.remove(i);
                                    break;
                                }
                            }
                        }
                        // The count is reset to the list size rather than decremented. For
                        // example, a list of 5 with the deleted id not loaded stays 5.
                        act.setCommentList(commentList);
                        act.setCommentNum(commentList.size());
                    } else {
                        act.setCommentNum(0);
                    }
                    ActivityDao.Instance().update(act);
                    //更新消息列表活动的数据
                    MsgMgr msgMgr = BTEngine.singleton().getMsgMgr();
                    msgMgr.updateUserMsgByActIdInDb(act);
                    msgMgr.updateUserMsgByActIdInCache(act);
                }
            }

            @Override
            public void afterResponse(int sequence, int code, Object res, Bundle credentials) {
                if (code == 0) {
                    BTEngine.singleton().getConfig().setBabyDynamicNeedRefresh(bid, true);
                    credentials.putLong("commentId", id);
                    credentials.putLong("actid", act.getActid());
                    credentials.putBoolean("from", from);
                    credentials.putBoolean("from_baby_dynamic", fromBabyDynamic);
                    updateActivity(act, act, year, month);
                }
            }
        };
        return mRPCClient.runPostHttps("/acti/comment/delete", getUrlParams, null, CommentRes.class, listener);
    }

    public int requestCommentList(Activity act, long startId, boolean refresh) {
        if (act == null)
            return 0;
        if (isLocal(act))
            return 0;
        HashMap<String, Object> getUrlParams = new HashMap<String, Object>();
        getUrlParams.put("actid", act.getActid());
        getUrlParams.put("secret", act.getSecret());
        // start is one past the last id seen. With order ASC, startId 40 asks for 20 comments from
        // id 41 on.
        if (startId > 0)
            getUrlParams.put("start", startId + 1);
        final long bid = act.getBID() == null ? 0 : act.getBID();
        if (bid > 0) {
            getUrlParams.put("bid", bid);
        }
        // The page size of 20 here must match the count put into the credentials below.
        getUrlParams.put("count", 20);
        getUrlParams.put("order", "ASC");
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int sequence, int code, Object res) {
            }

            @Override
            public void afterResponse(int sequence, int code, Object res, Bundle credentials) {
                credentials.putInt("count", 20);
                credentials.putBoolean("refresh", refresh);
            }
        };
        return mRPCClient.runGetHttps("/acti/comment/get", getUrlParams, CommentListRes.class, listener, null);
    }

    public int refreshActivityList(long bid, String firstActID, int year, int month) {
        // Overloads without a media type use 7 throughout this class.
        return fetchActivityList(bid, firstActID, year, month, true, 7);
    }

    public int refreshActivityList(long bid, String firstActID, int year, int month, int mediaType) {
        return fetchActivityList(bid, firstActID, year, month, true, mediaType);
    }

    public boolean hasMoreActivityOnCloud(long bid, int year, int month) {
        return hasMoreActivityOnCloud(bid, year, month, 7);
    }

    public boolean hasMoreActivityOnCloud(long bid, int year, int month, int mediaType) {
        ActivityContainer container = getContainer(bid);
        return container.hasMoreActivityOnCloud(year, month, mediaType);
    }

    public List<Activity> getFirstTimeList(long bid) {
        ActivityContainer container = getContainer(bid);
        List<Activity> firstTimeList = container.getFirstTimeList();
        if (firstTimeList == null) {
            firstTimeList = ActivityDao.Instance().queryFirstTimeList(bid, Integer.toString(20));
            if (firstTimeList != null && firstTimeList.size() > 0) {
                container.addFirstTimeList(firstTimeList);
            }
        }
        // The flag is set on every call, even when the list came from the container. A page of 20
        // or more means the cloud may hold more.
        container.setMoreFirstTimeOnCloudFlag(firstTimeList != null && firstTimeList.size() >= 20);
        return firstTimeList;
    }

    public List<Activity> getWorkList(long bid){
        ActivityContainer container = getContainer(bid);
        List<Activity> worksList = container.getWorksList();
        // Unlike the first-time list, no more-on-cloud flag is set for works.
        if(null == worksList){
            worksList = ActivityDao.Instance().queryWorksList(bid,Integer.toString(20));
            if(null != worksList && worksList.size() > 0){
                container.addWorksList(worksList);
            }
        }
        return worksList;
    }

    public List<Activity> getActivityList(long bid, int year, int month) {
        return getActivityList(bid, year, month, 7);
    }

    public List<Activity> getActivityList(long bid, int year, int month, int mediaType) {
        ActivityContainer container = getContainer(bid);
        List<Activity> activityList = container.getActivityList(year, month, mediaType);
        if (activityList == null) {
            // 第一次加载：合并最新的20条活动与本地活动
            // 其他: 根据年月查询
            if (year == 0 && month == 0) {
                // Year 0 with month 0 means first load: the latest 20 stored activities are merged
                // with the local-only ones.
                List<Activity> latestList = ActivityDao.Instance().queryActivityList(bid, true, mediaType, Integer.toString(20));
                List<Activity> localList = ActivityDao.Instance().queryActivityList(bid, false, mediaType, null);
                activityList = mergeFirstTimeActivities(latestList, localList, false);
            } else {
                Long beginTime = null;
                Long endTime = null;
                // This year and month pair leaves both time bounds null, so the query is not
                // limited to one month.
                if (year == 300012 && month == 29) {
                    beginTime = null;
                    endTime = null;
                } else {
                    endTime = DateUtils.getMonthEndTimeForLong(year, month);
                    beginTime = DateUtils.getMonthStartTimeForLong(year, month);
                }
                activityList = ActivityDao.Instance().queryActivityList(bid, beginTime, endTime, mediaType, Integer.toString(20));
            }

            // An empty or null result is not cached, so the next call queries the database again.
            // More on cloud is flagged only when a full page of 20 came back.
            if (activityList != null && activityList.size() > 0) {
                container.addActivityList(year, month, mediaType, activityList);
                container.setMoreActivityOnCloudFlag(year, month, mediaType, activityList.size() >= 20);
            }
        }
        return activityList;
    }

    public List<Activity> getFavActivityList(long bid) {
        List<FavorFileDao.FavorItem> fileList = getFavorItems(bid);
        List<Activity> result = null;
        // The result is null, not an empty list, when no favourite resolves to an activity.
        // Favourites whose activity is not found are skipped.
        if (fileList != null && fileList.size() > 0) {
            for (int i = 0; i < fileList.size(); i++) {
                FavorFileDao.FavorItem fi = fileList.get(i);
                if (fi == null)
                    continue;
                Activity act = findActivity(fi.bid, fi.actId);
                if (act != null) {
                    if (result == null)
                        result = new ArrayList<Activity>();
                    result.add(act);
                }
            }
        }
        return result;
    }

    public int getLocalActivityCount(long bid) {
        return ActivityDao.Instance().getLocalActivityCount(bid);
    }

    public List<Activity> getLocalActivityList(long bid) {
        // Local activities are queried with media type 7 and no limit.
        return ActivityDao.Instance().queryActivityList(bid, false, 7, null);
    }

    public List<Activity> getLocalAndLastUploadActivityList(long bid, int mediaType) {
        return ActivityDao.Instance().queryLocalAndLastUploadActivityList(bid, mediaType);
    }

    public List<Activity> getLocalAndLastRunUploadActivityList(long bid) {
        return ActivityDao.Instance().queryLocalAndLastRunUploadActivityList(bid);
    }

}
