package com.dw.btime.engine;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import com.dw.btime.base_library.config.LocalFileData;
import com.dw.btime.base_library.utils.GsonUtil;
import com.dw.btime.config.BaseMgr;
import com.dw.btime.dto.commons.CommonRes;
import com.dw.btime.dto.litclass.Activity;
import com.dw.btime.dto.litclass.Comment;
import com.dw.btime.dto.litclass.CommentListRes;
import com.dw.btime.dto.litclass.CommentRes;
import com.dw.btime.dto.litclass.LitClassRes;
import com.dw.btime.dto.litclass.NoticeReceiveInfo;
import com.dw.btime.dto.litclass.Parent;
import com.dw.btime.dto.litclass.ParentRes;
import com.dw.btime.dto.litclass.QuickLike;
import com.dw.btime.dto.litclass.Student;
import com.dw.btime.dto.litclass.Teacher;
import com.dw.btime.dto.litclass.TeacherRes;
import com.dw.btime.engine.dao.LitActCommentExDao;
import com.dw.btime.engine.dao.LitActQuickLikeExDao;
import com.dw.btime.engine.dao.LitClassActivityDao;
import com.dw.btime.engine.dao.LitFavorFileDao;
import com.dw.btime.engine.dao.LitParentDao;
import com.dw.btime.engine.dao.StudentDao;
import com.dw.btime.engine.dao.TeacherDao;
import com.dw.btime.litclass.LitClassUtils;
import com.dw.btime.litclass.ex.LitCommentEx;
import com.google.gson.reflect.TypeToken;
import com.tencent.mmkv.MMKV;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Keeps in-memory caches for the class feature, and sends the class, comment and profile requests.
 * Database writes happen in each onResponse, while cache updates and result bundle fields are
 * filled in afterResponse.
 */
public class LitClassMgr extends BaseMgr {
    private Context             mContext;

    private ArrayList<LitClassActContainer> mClassCaches;

    private HashMap<Long, List<Teacher>>    mTeacherCaches;
    private HashMap<Long, List<Student>>    mStudentCaches;
    private HashMap<Long, List<Parent>>     mParentCaches;
    private MMKV mMMKV;

    private HashMap<String, List<NoticeReceiveInfo>> mNoticeCaches;

    // 收藏
    private List<LitFavorFileDao.LitFavorItem>              mFavItems;
    /**
     * Returns null rather than an empty list when nothing is found. Favorites whose activity can
     * no longer be found are left out.
     */
    public List<Activity> getFavActivityList(long cid) {
        List<LitFavorFileDao.LitFavorItem> items = getFavItemByCid(cid);
        List<Activity> acts = null;
        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                LitFavorFileDao.LitFavorItem item = items.get(i);
                if (item != null) {
                    Activity act = findActivity(item.cid, item.actId);
                    if (act != null) {
                        if (acts == null) {
                            acts = new ArrayList<Activity>();
                        }
                        acts.add(act);
                    }
                }
            }
        }
        return acts;
    }
    /**
     * Duplicate favorites for the class are collapsed through containsFavItem. Returns null when
     * there are no favorites or none match cid.
     */
    public List<LitFavorFileDao.LitFavorItem> getFavItemByCid(long cid) {
        List<LitFavorFileDao.LitFavorItem> items = null;
        if (mFavItems != null) {
            for (int i = 0; i < mFavItems.size(); i++) {
                LitFavorFileDao.LitFavorItem item = mFavItems.get(i);
                if (item != null && item.cid == cid) {
                    if (items == null) {
                        items = new ArrayList<LitFavorFileDao.LitFavorItem>();
                    }
                    if (!LitClassUtils.containsFavItem(items, item)) {
                        items.add(item);
                    }
                }
            }
        }
        return items;
    }
    /**
     * Only the first item matching all three ids is removed.
     */
    private void removeFavItem(long cid, long actId, long itemId) {
        if (mFavItems == null || mFavItems.isEmpty()) {
            return;
        }
        for (int i = 0; i < mFavItems.size(); i++) {
            LitFavorFileDao.LitFavorItem item = mFavItems.get(i);
            if (item != null && item.cid == cid && item.actId == actId && item.itemId == itemId) {
                mFavItems.remove(i);
                break;
            }
        }
    }
    // With no list given, builds an item from the activity's liked items instead.
    private LitFavorFileDao.LitFavorItem findFavItem(List<LitFavorFileDao.LitFavorItem> items, long cid, long actId, long itemId) {
        if (items == null || items.isEmpty()) {
            Activity act = findActivity(cid, actId);
            List<Long> likeItems = null;
            try {
                Type likeItemsType = new TypeToken<List<Long>>() {}.getType();
                likeItems = GsonUtil.createGson().fromJson(act.getLikeItems(), likeItemsType);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // An item is built only when it is both marked liked and still present in the
            // activity's item list. A likeItems string that cannot be parsed is only logged, and
            // likeItems stays null. The built item is returned, not added to mFavItems.
            if (LitClassUtils.isLikedActiItem(likeItems, itemId)
                    && LitClassUtils.getLitActiItem(act.getItemList(), itemId) != null) {
                LitFavorFileDao.LitFavorItem favItem = new LitFavorFileDao.LitFavorItem();
                favItem.actId = actId;
                favItem.cid = cid;
                // A missing activity time becomes 0.
                favItem.actiTime = act.getActiTime() != null ? act.getActiTime() : 0;
                favItem.itemId = itemId;
                return favItem;
            }
        } else {
            for (int i = 0; i < items.size(); i++) {
                LitFavorFileDao.LitFavorItem item = items.get(i);
                if (item != null && item.cid == cid && item.actId == actId && item.itemId == itemId) {
                    return item;
                }
            }
        }
        return null;
    }

    // 加入班级
    public LitClassRes requestLitClassSync(long cid) {
        HashMap<String, Object> param = new HashMap<>();
        param.put("cid", cid);

        Object runRet = mRPCClient.runGetSync("/litclass/class/get/by/cid", param, LitClassRes.class, true);
        if (runRet instanceof LitClassRes) {
            LitClassRes cls = (LitClassRes) runRet;
            return cls;
        }
        return null;
    }

    // 个人信息
    public int requestTeacher(long cid, long uid, int source) {
        HashMap<String, Object> param = new HashMap<String, Object>();
        param.put("cid", cid);
        param.put("uid", uid);
        CloudCommand.OnResponseListener response = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int reqId, int err, Object data) {
                if (err == 0) {
                    TeacherRes res = (TeacherRes) data;
                    if (res != null && res.getTeacher() != null) {
                        // An update that touches no row means the teacher is not stored yet, so it
                        // is inserted instead. This is an upsert.
                        if (TeacherDao.Instance().update(res.getTeacher()) <= 0) {
                            TeacherDao.Instance().insert(res.getTeacher());
                        }
                    }
                }
            }

            @Override
            public void afterResponse(int reqId, int err, Object data, Bundle bundle) {
                if (err == 0) {
                    TeacherRes res = (TeacherRes) data;
                    if (res != null && res.getTeacher() != null){
                        cacheTeacher(res.getTeacher());
                    }
                }
            }
        };
        return mRPCClient.runGetHttps("/litclass/class/teacher/get", param, TeacherRes.class, response, null);
    }
    public int requestParent(long cid, long uid, int source) {
        HashMap<String, Object> param = new HashMap<String, Object>();
        param.put("cid", cid);
        param.put("uid", uid);
        CloudCommand.OnResponseListener response = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int reqId, int err, Object data) {
                if (err == 0) {
                    ParentRes res = (ParentRes) data;
                    if (res != null) {
                        Parent parent = res.getParent();
                        if (parent != null) {
                            // Parent and student are upserted on their own, so a response carrying
                            // only one of them still stores it.
                            if (LitParentDao.Instance().update(parent) <= 0) {
                                LitParentDao.Instance().insert(parent);
                            }
                        }
                        Student student = res.getStudent();
                        if (student != null) {
                            if (StudentDao.Instance().update(student) <= 0) {
                                StudentDao.Instance().insert(student);
                            }
                        }
                    }
                }
            }

            @Override
            public void afterResponse(int reqId, int err, Object data, Bundle bundle) {
                if (err == 0) {
                    ParentRes res = (ParentRes) data;
                    if (res != null) {
                        cacheStudent(res.getStudent());
                        cacheParent(res.getParent());
                    }
                }
            }
        };
        return mRPCClient.runGetHttps("/litclass/class/parent/get", param, ParentRes.class, response, null);
    }
    private void cacheStudent(final Student student) {
        // Entries without a class id are skipped because the cache is keyed by it. The helper
        // replaces a matching entry in place, and only a miss appends, so one cached entry is kept
        // per match.
        if (student != null && student.getCid() != null) {
            if (mStudentCaches == null) {
                mStudentCaches = new HashMap<>();
            }
            List<Student> students = mStudentCaches.get(student.getCid());
            if (students == null) {
                students = new ArrayList<>();
                mStudentCaches.put(student.getCid(), students);
            }
            if (!LitClassUtils.updateStudentInCache(students, student)) {
                students.add(student);
            }
        }
    }
    private void cacheParent(Parent parent) {
        // A parent also needs a student id before it is cached. Without it, the parent is ignored.
        if (parent != null && parent.getCid() != null && parent.getSid() != null) {
            if (mParentCaches == null) {
                mParentCaches = new HashMap<>();
            }
            List<Parent> parents = mParentCaches.get(parent.getCid());
            if (parents == null) {
                parents = new ArrayList<>();
                mParentCaches.put(parent.getCid(), parents);
            }
            if (!LitClassUtils.updateParentInCache(parents, parent)) {
                parents.add(parent);
            }
        }
    }
    private void cacheTeacher(final Teacher teacher) {
        if (teacher != null && teacher.getCid() != null) {
            if (mTeacherCaches == null) {
                mTeacherCaches = new HashMap<>();
            }
            List<Teacher> teachers = mTeacherCaches.get(teacher.getCid());
            if (teachers == null) {
                teachers = new ArrayList<>();
                mTeacherCaches.put(teacher.getCid(), teachers);
            }
            if (!LitClassUtils.updateTeacherInCache(teachers, teacher)) {
                teachers.add(teacher);
            }
        }
    }

    // 沟通
    public List<Comment> getLocalComments(long actId) {
        return LitActCommentExDao.Instance().queryComments(actId);
    }
    public List<QuickLike> getLocalQuickLikes(long actId) {
        return LitActQuickLikeExDao.Instance().queryQuicks(actId);
    }
    private long addComment(final Activity act, final Comment comment, final int source, final int sourcePage, boolean reload, boolean from, boolean isModuleSkip, boolean fromBabyDynamic) {
        if (act == null) {
            return 0;
        }
        final boolean fromBackground = reload;
        // A local-only activity cannot take a server comment, so the comment is only stored as
        // pending and the add message is posted directly. A background retry of such a comment
        // does nothing and returns 0.
        if (LitClassUtils.isLocal(act)) {
            if (!fromBackground) {
                // A new comment gets the negated request id as its id, so pending, unsent comments
                // always carry a negative id. deleteComment relies on this: any id below zero is
                // treated as local only and never sent to the server.
                long lcommentId = -mRPCClient.generateRequestID();
                if (comment != null) {
                    comment.setId(lcommentId);
                    LitCommentEx commentEx = new LitCommentEx(act, comment, source, sourcePage);
                    LitActCommentExDao.Instance().insertComment(commentEx);
                }
                Message msg = Message.obtain();
                msg.arg1 = 0;
                Bundle dataBundle = msg.getData();
                dataBundle.putBoolean("from", from);
                BTEngine.singleton().getMessageLooper().sendMessage("/litclass/acti/comment/reply/add", msg);
                return lcommentId;
            }
            return 0;
        }
        HashMap<String, Object> params = new HashMap<String, Object>();
        long actid = act.getActid() != null ? act.getActid() : 0;
        long cid = act.getCid() != null ? act.getCid() : 0;
        // cid is sent only when positive. actid falls back to 0 when the activity has none.
        if (cid > 0) {
            params.put("cid", cid);
        }
        params.put("actid", actid);
        params.put("secret", act.getSecret());
        params.put("type", 0);
        long lcommentId = 0;
        if (!fromBackground) {
            lcommentId = -mRPCClient.generateRequestID();
            if (comment != null) {
                comment.setId(lcommentId);
                LitCommentEx commentEx = new LitCommentEx(act, comment, source, sourcePage);
                LitActCommentExDao.Instance().insertComment(commentEx);
            }
        } else {
            // On a resend, no new local id is made. The comment from the earlier attempt is
            // expected, with its negative id, so the pending row and the entry already shown keep
            // matching.
            if (comment.getId() != null) {
                lcommentId = comment.getId();
            }
        }
        final long flcommentId = lcommentId;

        final long fcid = cid;
        mRPCClient.runPostHttps("/litclass/acti/comment/reply/add", params, comment,
                CommentRes.class, new CloudCommand.OnResponseListener() {
                    @Override
                    public void onResponse(int reqId, int err, Object data) {
                        // Error 1005 is treated as final, like success: the pending row is
                        // dropped. Only err 0 appends the returned comment and raises the count.
                        if (err == 0 || err == 1005) {
                            if (comment != null) {
                                LitActCommentExDao.Instance().deleteComment(act.getActid(), comment.getId());
                            }
                            if (err == 0) {
                                CommentRes res = (CommentRes) data;
                                List<Comment> cmts = act.getCommentList();
                                if (cmts == null) {
                                    cmts = new ArrayList<Comment>();
                                    act.setCommentList(cmts);
                                }
                                if (res.getComment() != null) {
                                    cmts.add(res.getComment());
                                }
                                act.setCommentNum(act.getCommentNum() + 1);
                                LitClassActivityDao.Instance().update(act);

                                MsgMgr msgMgr = BTEngine.singleton().getMsgMgr();
                                //在数据库中更新消息
                                msgMgr.updateUserMsgByLitActIdInDb(act);
                                //在缓存中更新消息
                                msgMgr.updateUserMsgByLitActIdInCache(act);
                            }
                        }
                    }

                    @Override
                    public void afterResponse(int reqId, int err, Object data, Bundle bundle) {
                        bundle.putLong("actid", act.getActid());
                        bundle.putString("secret", act.getSecret());
                        bundle.putInt("comment_type", 0);
                        bundle.putBoolean("from", from);
                        bundle.putBoolean("from_baby_dynamic", fromBabyDynamic);
                        bundle.putBoolean("from_background", fromBackground);
                        bundle.putBoolean("is_module_skip", isModuleSkip);
                        long commentId = 0;
                        if (err == 0) {
                            // Only a successful add marks the class feed as needing a refresh and
                            // updates the cached activity.
                            BTEngine.singleton().getConfig().setClassDynamicNeedRefresh(fcid, true);
                            CommentRes res = (CommentRes) data;
                            if (res.getComment() != null && res.getComment().getId() != null) {
                                commentId = res.getComment().getId();
                            }

                            updateActivity(act, act, source, sourcePage);
                        }
                        // Both ids always go out. commentid stays 0 unless the server returned
                        // one, so receivers can replace the entry holding lcommentid with the
                        // server's copy.
                        bundle.putLong("lcommentid", flcommentId);
                        bundle.putLong("commentid", commentId);
                    }
                });
        return flcommentId;
    }
    public long replyComment(final Activity act, final Comment comment, final LocalFileData file,
                             int source, int sourcePage, final boolean reload, boolean isModuleSkip, boolean fromBabyDynamic) {
        if (act == null) {
            return 0;
        }
        if (comment != null) {
            int type = comment.getType();
            long id = 0;
            // Only type 0 comments are sent. Any other type returns 0 without a request. A
            // non-zero result is the negative local id of the pending comment.
            if (type == 0) {
                id = addComment(act, comment, source, sourcePage, false, reload, isModuleSkip, fromBabyDynamic);
            }
            return id;
        }
        return 0;
    }
    public int deleteComment(final Activity act, final long commentId,
                             final int source, final int sourcePage, boolean from, boolean fromBabyDynamic) {
        if (act == null) {
            return 0;
        }
        // Negative ids belong to comments that were never accepted by the server, so only the
        // pending row is dropped. The same message path as a server delete is posted, so listeners
        // handle both alike.
        if (commentId < 0 || LitClassUtils.isLocal(act)) {
            LitActCommentExDao.Instance().deleteComment(act.getActid(), commentId);
            Message msg = Message.obtain();
            msg.arg1 = 0;
            Bundle dataBundle = msg.getData();
            dataBundle.putLong("actid", act.getActid());
            dataBundle.putLong("commentId", commentId);
            dataBundle.putBoolean("from", from);
            BTEngine.singleton().getMessageLooper().sendMessage("/litclass/acti/comment/delete", msg);
            return 1;
        }
        long cid = act.getCid() != null ? act.getCid() : 0;
        HashMap<String, Object> param = new HashMap<String, Object>();
        param.put("id", commentId);
        if (cid > 0) {
            param.put("cid", cid);
        }
        // The pending row is removed before the request is sent, so it is gone even if the server
        // call fails.
        LitActCommentExDao.Instance().deleteComment(act.getActid(), commentId);
        final long fcid = cid;
        final boolean fromBT = from;
        return mRPCClient.runPostHttps("/litclass/acti/comment/delete", param, null,
                CommonRes.class, new CloudCommand.OnResponseListener() {
                    @Override
                    public void onResponse(int reqId, int err, Object data) {
                        if (err == 0) {
                            List<Comment> cmts = act.getCommentList();
                            if (cmts != null) {
                                for (int i = 0; i < cmts.size(); i++) {
                                    Comment cmt = cmts.get(i);
                                    // One side is a primitive long, so the Long is unboxed and
                                    // compared by value. If commentId became a Long, this would
                                    // compare references.
                                    if (cmt != null && cmt.getId() != null && cmt.getId() == commentId) {
                                        cmts.remove(i);
                                        break;
                                    }
                                }
                                act.setCommentList(cmts);
                                // The count is taken from the list size rather than decremented. A
                                // null list resets it to 0.
                                act.setCommentNum(cmts.size());
                            } else {
                                act.setCommentNum(0);
                            }
                            LitClassActivityDao.Instance().update(act);

                            MsgMgr msgMgr = BTEngine.singleton().getMsgMgr();
                            //在数据库中更新消息
                            msgMgr.updateUserMsgByLitActIdInDb(act);
                            //在缓存中更新消息
                            msgMgr.updateUserMsgByLitActIdInCache(act);
                        }
                    }

                    @Override
                    public void afterResponse(int reqId, int err, Object data, Bundle bundle) {
                        if (err == 0) {
                            BTEngine.singleton().getConfig().setClassDynamicNeedRefresh(fcid, true);
                            bundle.putLong("commentId", commentId);
                            bundle.putLong("actid", act.getActid());
                            bundle.putBoolean("from", fromBT);
                            bundle.putBoolean("from_baby_dynamic", fromBabyDynamic);

                            updateActivity(act, act, source, sourcePage);
                        }
                    }
                });
    }
    public int requestCommentList(Activity act, long start, boolean refresh) {
        if (act == null) {
            return 0;
        }
        // Activities that exist only locally have nothing on the server to list, so no request is
        // made and 0 is returned.
        if (LitClassUtils.isLocal(act)) {
            return 0;
        }
        HashMap<String, Object> params = new HashMap<String, Object>();
        long actid = act.getActid() == null ? 0 : act.getActid();
        params.put("actid", actid);
        params.put("secret", act.getSecret());
        // start is sent as start + 1, for example 40 becomes 41. A start of 0 or less omits the
        // parameter, so the server begins from the first comment.
        if (start > 0) {
            params.put("start", start + 1);
        }
        long cid = act.getCid() != null ? act.getCid() : 0;
        if (cid > 0) {
            params.put("cid", cid);
        }
        // Pages hold 20 comments in ascending order. The same count is put in the result bundle so
        // receivers see the page size that was asked for.
        final int count = 20;
        params.put("count", count);
        params.put("order", "ASC");
        return mRPCClient.runGetHttps("/litclass/acti/comment/get", params, CommentListRes.class,
                new CloudCommand.OnResponseListener() {
                    @Override
                    public void onResponse(int reqId, int err, Object data) {
                    }

                    @Override
                    public void afterResponse(int reqId, int err, Object data, Bundle bundle) {
                        bundle.putInt("count", count);
                        bundle.putBoolean("refresh", refresh);
                    }
                }, null);
    }

}
