package com.dw.btime.engine;

import android.content.Context;
import android.os.Bundle;
import com.dw.btime.base_library.utils.GsonUtil;
import com.dw.btime.config.BaseMgr;
import com.dw.btime.dto.commons.CommonRes;
import com.dw.btime.dto.litclass.Activity;
import com.dw.btime.dto.litclass.HomeWorkRemarkData;
import com.dw.btime.dto.litclass.InviteTempRes;
import com.dw.btime.dto.litclass.LitClass;
import com.dw.btime.dto.litclass.LitClassRes;
import com.dw.btime.dto.litclass.Parent;
import com.dw.btime.dto.litclass.ParentListRes;
import com.dw.btime.dto.litclass.Student;
import com.dw.btime.dto.litclass.Teacher;
import com.dw.btime.engine.dao.LitClassActivityDao;
import com.dw.btime.engine.dao.LitClassDao;
import com.dw.btime.engine.dao.LitClassRefreshTimeDao;
import com.dw.btime.engine.dao.LitFavorFileDao;
import com.dw.btime.engine.dao.LitParentDao;
import com.dw.btime.engine.dao.StudentDao;
import com.dw.btime.engine.dao.TeacherDao;
import com.dw.btime.litclass.LitClassUtils;
import com.google.gson.reflect.TypeToken;
import com.tencent.mmkv.MMKV;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps per-class caches (teachers, students and parents keyed by class id) alongside the database
 * tables. Each request writes the database in onResponse and mirrors the same change into these
 * in-memory fields in afterResponse. Every cache field starts null and is created on first write.
 */
public class LitClassMgr extends BaseMgr{
    private Context context;

    private static final int FORCE_REFRESH_INTERVAL = 1800000;//两次联网刷新的间隔至少为30分钟
    private List<LitClass> litClassList;
    private List<LitFavorFileDao.LitFavorItem> favorItems;
    private ArrayList<LitClassActContainer> actContainers;
    private HashMap<Long, List<Teacher>> teachersByCid;
    private HashMap<Long, List<Student>> studentsByClassId;
    private HashMap<Long, List<Parent>> parentsByCid;
    private HashMap<Long, HomeWorkRemarkData> homeWorkRemarkCache;
    private ConcurrentHashMap<Long, Long> lastRefreshTimeByClassId;
    private MMKV mmkv;

    public int requestParentList(final long sid, final long cid) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("sid", sid);
        params.put("cid", cid);
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int cmd, int errorCode, Object responseObj) {
                if(errorCode == 0) {
                    ParentListRes res = (ParentListRes) responseObj;
                    if (res != null) {
                        List<Parent> parents = res.getParents();
                        if (parents != null) {
                            // All stored parents of this student are deleted and replaced by the
                            // response list. An empty list clears them, while a null list leaves
                            // the table untouched.
                            LitParentDao.Instance().deleteBySid(sid);
                            LitParentDao.Instance().insertList(parents);
                        }
                        Student stu = res.getStudent();
                        if (stu != null) {
                            // An update that touches no row means the student is not stored yet,
                            // so it is inserted instead.
                            if (StudentDao.Instance().update(stu) <= 0) {
                                StudentDao.Instance().insert(stu);
                            }
                        }
                    }

                }
            }

            @Override
            public void afterResponse(int cmd, int errorCode, Object responseObj, Bundle bundle) {
                if(errorCode == 0) {
                    ParentListRes res = (ParentListRes) responseObj;
                    if (res != null) {
                        List<Parent> parents = res.getParents();
                        if (parents != null) {
                            if (parentsByCid == null) {
                                parentsByCid = new HashMap<>();
                            }
                            // When the class already has a cached list, this student's old parents
                            // are removed before the new ones are added, so refetching does not
                            // duplicate them. Otherwise the response list itself becomes the
                            // cached list for this class.
                            if (parentsByCid.containsKey(cid)) {
                                List<Parent> l = parentsByCid.get(cid);
                                if (l == null) {
                                    l = new ArrayList<>();
                                    parentsByCid.put(cid, l);
                                }
                                List<Parent> oldP = LitClassUtils.getParentListBySid(l, sid);
                                if (oldP != null) {
                                    l.removeAll(oldP);
                                }
                                l.addAll(parents);
                            } else {
                                parentsByCid.put(cid, parents);
                            }
                        }
                        Student stu = res.getStudent();
                        if (stu != null) {
                            if (studentsByClassId == null) {
                                studentsByClassId = new HashMap<>();
                            }
                            List<Student> l = studentsByClassId.get(cid);
                            if (l == null) {
                                l = new ArrayList<>();
                                studentsByClassId.put(cid, l);
                            }
                            // The cached student is replaced in place when present and appended
                            // when not.
                            if (!LitClassUtils.updateStudentInCache(l, stu)) {
                                l.add(stu);
                            }
                        }
                    }

                }
            }
        };
        return mRPCClient.runGetHttps("/litclass/class/parent/list/get", params, ParentListRes.class,
                listener, null);
    }

    public int requestUpdateStu(final Student student, final long cid) {
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int cmd, int errorCode, Object responseObj) {
                if (errorCode == 0) {
                    StudentDao.Instance().update(student);
                }
            }

            @Override
            public void afterResponse(int cmd, int errorCode, Object responseObj, Bundle bundle) {
                if (errorCode == 0) {
                    if (studentsByClassId == null) {
                        studentsByClassId = new HashMap<>();
                    }
                    List<Student> l = studentsByClassId.get(cid);
                    if (l == null) {
                        l = new ArrayList<>();
                        studentsByClassId.put(cid, l);
                    }
                    // The cached student is replaced in place when found by updateStudentInCache
                    // and appended otherwise.
                    if (!LitClassUtils.updateStudentInCache(l, student)) {
                        l.add(student);
                    }
                }
            }
        };
        // The same Student object that is sent as the body is the one put into the cache on
        // success.
        return mRPCClient.runPostHttps("/litclass/student/info/update", null,
                student, CommonRes.class, listener);
    }

    public int requestUpdateTeacher(final Teacher teacher, final long cid) {
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int cmd, int errorCode, Object responseObj) {
                if (errorCode == 0) {
                    TeacherDao.Instance().update(teacher);
                }
            }

            @Override
            public void afterResponse(int cmd, int errorCode, Object responseObj, Bundle bundle) {
                if (errorCode == 0) {
                    if (teachersByCid == null) {
                        teachersByCid = new HashMap<>();
                    }
                    List<Teacher> l = teachersByCid.get(cid);
                    if (l == null) {
                        l = new ArrayList<>();
                        teachersByCid.put(cid, l);
                    }
                    // The cached teacher is replaced in place when found and appended otherwise.
                    if (!LitClassUtils.updateTeacherInCache(l, teacher)) {
                        l.add(teacher);
                    }
                }
            }
        };
        return mRPCClient.runPostHttps("/litclass/teacher/info/update", null,
                teacher, CommonRes.class, listener);
    }

    public int requestUpdateQin(final Parent parent, final long sid, final long cid) {
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int cmd, int errorCode, Object responseObj) {
                if (errorCode == 0) {
                    LitParentDao.Instance().update(parent);
                }
            }

            @Override
            public void afterResponse(int cmd, int errorCode, Object responseObj, Bundle bundle) {
                if (errorCode == 0) {
                    if (parentsByCid == null) {
                        parentsByCid = new HashMap<>();
                    }
                    List<Parent> l = parentsByCid.get(cid);
                    if (l == null) {
                        l = new ArrayList<>();
                        parentsByCid.put(cid, l);
                    }
                    // The cached parent is replaced in place when found and appended otherwise.
                    if (!LitClassUtils.updateParentInCache(l, parent)) {
                        l.add(parent);
                    }
                }
            }
        };
        return mRPCClient.runPostHttps("/litclass/parent/info/update", null,
                parent, CommonRes.class, listener);
    }

    public int requestQuitTeacher(final long uid, final long cid) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("uid", uid);
        params.put("cid", cid);
        BTEngine btEngine = BTEngine.singleton();
        // The current user id is read when the request is made, not when the response arrives.
        final long myUid = btEngine.getUserMgr().getUID();
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int cmd, int errorCode, Object responseObj) {
                // If the user who quit is the current user, the class, its group and its IM room
                // are removed locally. Otherwise only the class record returned by the server is
                // stored.
                if (errorCode == 0) {
                    LitClassRes res = (LitClassRes) responseObj;
                    TeacherDao.Instance().delete(cid, uid);
                    if (uid == myUid) {
                        LitClassDao.Instance().delete(cid);
                        LitClassUtils.removeGroupInDb(cid);
                        LitClassUtils.removeIMRoomInDb(res);
                    } else {
                        if (res != null) {
                            LitClass litClass = res.getLitClass();
                            if (litClass != null) {
                                LitClassDao.Instance().update(litClass);
                            }
                        }
                    }
                }
            }

            @Override
            public void afterResponse(int cmd, int errorCode, Object responseObj, Bundle bundle) {
                if (errorCode == 0) {
                    removeTeacherInCache(cid, uid);
                    LitClassRes res = (LitClassRes) responseObj;
                    if (uid == myUid) {
                        LitClassUtils.removeNoticeRoomList(res);
                        removeLitClassInCache(cid);
                        LitClassUtils.removeImRoomInCache(res);
                    } else {
                        if (res != null) {
                            LitClass litClass = res.getLitClass();
                            if (litClass != null) {
                                if(litClass.getRoomId() != null) {
                                    LitClassUtils.refreshRoomAndUserList(litClass.getRoomId());
                                }
                                // updateClassInCache returns false when the class is not cached
                                // yet, in which case it is appended.
                                if (!updateClassInCache(litClass)) {
                                    if (litClassList == null) {
                                        litClassList = new ArrayList<>();
                                    }
                                    litClassList.add(litClass);
                                }
                            }
                        }
                        handleMemberQuit(cid, uid);
                    }
                }
                // Set even when the request failed. It tells the receiver whether the current user
                // is the one who left.
                bundle.putBoolean("lit_quit_own", uid == myUid);
            }
        };
        return mRPCClient.runPostHttps("/litclass/teacher/quit", params, null, LitClassRes.class, listener);
    }

    /**
     * Same flow as requestQuitTeacher, but it removes the parent row for this user and student.
     * secretReset is only passed through to the server.
     */
    public int requestQuitParent(final long cid, final long uid, final long sid, final boolean secretReset) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("uid", uid);
        params.put("cid", cid);
        params.put("secretReset", secretReset);
        BTEngine btEngine = BTEngine.singleton();
        final long myUid = btEngine.getUserMgr().getUID();
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int cmd, int errorCode, Object responseObj) {
                if (errorCode == 0) {
                    LitParentDao.Instance().delete(cid, uid, sid);
                    LitClassRes res = (LitClassRes) responseObj;
                    if (uid == myUid) {
                        LitClassDao.Instance().delete(cid);
                        LitClassUtils.removeGroupInDb(cid);
                        LitClassUtils.removeIMRoomInDb(res);
                    } else {
                        if (res != null) {
                            LitClass litClass = res.getLitClass();
                            if (litClass != null) {
                                LitClassDao.Instance().update(litClass);
                            }
                        }
                    }
                }
            }

            @Override
            public void afterResponse(int cmd, int errorCode, Object responseObj, Bundle bundle) {
                if (errorCode == 0) {
                    // The parent is removed from the class cache before the class itself, so the
                    // member list no longer contains this user either way.
                    removeParentInCache(cid, uid);
                    LitClassRes res = (LitClassRes) responseObj;
                    if (uid == myUid) {
                        removeLitClassInCache(cid);
                        LitClassUtils.removeImRoomInCache(res);
                    } else {
                        if (res != null) {
                            LitClass litClass = res.getLitClass();
                            if (litClass != null) {
                                if(litClass.getRoomId() != null) {
                                    LitClassUtils.refreshRoomAndUserList(litClass.getRoomId());
                                }
                                if (!updateClassInCache(litClass)) {
                                    if (litClassList == null) {
                                        litClassList = new ArrayList<>();
                                    }
                                    litClassList.add(litClass);
                                }
                            }
                        }
                        handleMemberQuit(cid, uid);
                    }

                }
                bundle.putBoolean("lit_quit_own", uid == myUid);
            }
        };
        return mRPCClient.runPostHttps("/litclass/parent/quit", params, null, LitClassRes.class, listener);
    }

    /**
     * Whether the current user is leaving comes from self rather than from comparing user ids.
     * When self is set, the current user's parent row for this student is removed as well.
     */
    public int requestQuitStudent(final long cid, final long sid, final boolean secretReset, final boolean self) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("sid", sid);
        params.put("cid", cid);
        params.put("secretReset", secretReset);
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int cmd, int errorCode, Object responseObj) {
                if (errorCode == 0) {
                    LitClassRes res = (LitClassRes) responseObj;
                    StudentDao.Instance().delete(cid, sid);
                    if (self) {
                        LitClassDao.Instance().delete(cid);
                        LitClassUtils.removeGroupInDb(cid);
                        LitClassUtils.removeIMRoomInDb(res);
                        // This user id is read at response time, unlike the value captured in the
                        // quit-teacher and quit-parent requests.
                        LitParentDao.Instance().delete(cid, BTEngine.singleton().getUserMgr().getUID(), sid);
                    } else {
                        if (res != null) {
                            LitClass litClass = res.getLitClass();
                            if (litClass != null) {
                                LitClassDao.Instance().update(litClass);
                            }
                        }
                    }
                }
            }

            @Override
            public void afterResponse(int cmd, int errorCode, Object responseObj, Bundle bundle) {
                if (errorCode == 0) {
                    // The student is dropped from the class cache first, whether or not the
                    // current user is the one leaving.
                    removeStudentInCache(cid, sid);
                    LitClassRes res = (LitClassRes) responseObj;
                    if (self) {
                        removeLitClassInCache(cid);
                        LitClassUtils.removeImRoomInCache(res);
                        removeParentInCache(cid, BTEngine.singleton().getUserMgr().getUID());
                    } else {
                        if (res != null) {
                            LitClass litClass = res.getLitClass();
                            if (litClass != null) {
                                if(litClass.getRoomId() != null) {
                                    LitClassUtils.refreshRoomAndUserList(litClass.getRoomId());
                                }
                                if (!updateClassInCache(litClass)) {
                                    if (litClassList == null) {
                                        litClassList = new ArrayList<>();
                                    }
                                    litClassList.add(litClass);
                                }
                            }
                        }
                        handleStudentQuit(cid, sid);
                    }

                }
                // Reports self even when the request failed.
                bundle.putBoolean("lit_quit_own", self);
            }
        };
        return mRPCClient.runPostHttps("/litclass/student/quit", params, null, LitClassRes.class, listener);
    }

    /**
     * The result is handed to setInviteTemp only on success, so a failed request keeps whatever
     * was stored for this class and type.
     */
    public int requestInviteTemp(final long cid, final long sid, final int type) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("cid", cid);
        // sid is sent only when positive, so 0 or a negative value requests the invite without a
        // student.
        if (sid > 0) {
            params.put("sid", sid);
        }
        params.put("type", type);
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int cmd, int errorCode, Object responseObj) {

            }

            @Override
            public void afterResponse(int cmd, int errorCode, Object responseObj, Bundle bundle) {
                if(errorCode == 0) {
                    InviteTempRes res = (InviteTempRes) responseObj;
                    setInviteTemp(cid, type, res);
                }

            }
        };
        return mRPCClient.runGetHttps("/litclass/invite/temp/get", params, InviteTempRes.class, listener, null);
    }

    /**
     * The parent is the request body. Only the class record returned by the server is stored, and
     * the parent and student caches are left untouched.
     */
    public int createParent(final Parent parent, long cid, long sid) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("cid", cid);
        params.put("sid", sid);
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int cmd, int errorCode, Object responseObj) {
                if (errorCode == 0) {
                    LitClassRes res = (LitClassRes) responseObj;
                    if (res != null) {
                        LitClass litClass = res.getLitClass();
                        if (litClass != null) {
                            LitClassDao.Instance().update(litClass);
                        }
                    }
                }
            }

            @Override
            public void afterResponse(int cmd, int errorCode, Object responseObj, Bundle bundle) {
                if (errorCode == 0) {
                    LitClassRes res = (LitClassRes) responseObj;
                    if (res != null) {
                        LitClass litClass = res.getLitClass();
                        if (litClass != null) {
                            if (!updateClassInCache(litClass)) {
                                if (litClassList == null) {
                                    litClassList = new ArrayList<>();
                                }
                                litClassList.add(litClass);
                            }
                        }
                    }
                }
            }
        };
        return mRPCClient.runPostHttps("/litclass/parent/new", params, parent, LitClassRes.class, listener);
    }

    /**
     * Sends the visit report at most once per FORCE_REFRESH_INTERVAL for each class. It returns 0
     * without sending when the last send is too recent, instead of the value from runPostHttps.
     */
    public int requestVisitNum(int relationShip, final long cid) {
        long refreshTime = System.currentTimeMillis();
        long lastRefreshTime = getMemberVisitedNum(cid);
        // The stored value is used as the time of the last send. Example: stored 1,000,000 and now
        // 2,000,000 gives a duration of 1,000,000, below 1,800,000, so nothing is sent.
        long duration = (refreshTime - lastRefreshTime);
        if (duration < FORCE_REFRESH_INTERVAL) {
            // A negative duration means the stored time is later than the current clock, as after
            // the clock is set back. The time is reset to now so the report is not blocked until
            // the clock catches up.
            if (duration < 0){
                putMemberVisitedNum(cid, refreshTime);
            }
            return 0;
        }
        // The time is recorded before the request goes out. A failed request therefore still
        // blocks the next attempt for the full interval.
        putMemberVisitedNum(cid, refreshTime);
        HashMap<String, Object> params = new HashMap<>();
        params.put("relationShip", relationShip);
        params.put("cid", cid);
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int cmd, int errorCode, Object responseObj) {}

            @Override
            public void afterResponse(int cmd, int errorCode, Object responseObj, Bundle bundle) {}
        };
        return mRPCClient.runPostHttps("/litclass/member/visited",
                params, null, CommonRes.class, listener);
    }

    public int requestLikeActivity(final long cid, final long actId, final long itemId, final long actiTime) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("cid", cid);
        params.put("actid", actId);
        params.put("itemid", itemId);
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int cmd, int errorCode, Object responseObj) {
                if (errorCode == 0) {
                    LitFavorFileDao.LitFavorItem item = new LitFavorFileDao.LitFavorItem();
                    item.actId = actId;
                    item.cid = cid;
                    item.itemId = itemId;
                    item.actiTime = actiTime;
                    if (LitFavorFileDao.Instance().update(item) <= 0) {
                        LitFavorFileDao.Instance().insert(item);
                    }
                }
            }

            @Override
            public void afterResponse(int cmd, int errorCode, Object responseObj, Bundle bundle) {
                if (errorCode == 0) {
                    LitFavorFileDao.LitFavorItem tempItem = findFavItem(favorItems, cid, actId, itemId);
                    if (tempItem == null) {
                        if (favorItems == null) {
                            favorItems = new ArrayList<>();
                        }
                        LitFavorFileDao.LitFavorItem newItem = new LitFavorFileDao.LitFavorItem();
                        newItem.actId = actId;
                        newItem.cid = cid;
                        newItem.itemId = itemId;
                        newItem.actiTime = actiTime;
                        boolean found = false;
                        // favorItems is ordered by actiTime, newest first. The new item goes
                        // before the first entry with a smaller actiTime, and after any entries
                        // with an equal one. Example: times 30, 20, 10 with a new 15 inserts at
                        // index 2, giving 30, 20, 15, 10.
                        for (int i = 0; i < favorItems.size(); i++) {
                            LitFavorFileDao.LitFavorItem item = favorItems.get(i);
                            if (item != null) {
                                if (actiTime > item.actiTime) {
                                    favorItems.add(i, newItem);
                                    found = true;
                                    break;
                                }
                            }
                        }
                        if (!found) {
                            favorItems.add(newItem);
                        }
                    } else {
                        // An already cached item only gets its time changed. Its position in the
                        // list is not re-sorted.
                        tempItem.actiTime = actiTime;
                    }
                }
                // These bundle values are set whether or not the request succeeded.
                bundle.putLong("lit_class_id", cid);
                bundle.putLong("actid", actId);
                bundle.putLong("itemid", itemId);
            }
        };
        return mRPCClient.runPostHttps("/litclass/acti/item/like/add", params,
                null, CommonRes.class, listener);
    }

    public int requestUnLikeActivity(final long cid, final long actId, final long itemId) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("cid", cid);
        params.put("actid", actId);
        params.put("itemid", itemId);
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int cmd, int errorCode, Object responseObj) {
                if (errorCode == 0) {
                    LitFavorFileDao.Instance().delete(cid, actId, itemId);
                }
            }

            @Override
            public void afterResponse(int cmd, int errorCode, Object responseObj, Bundle bundle) {
                if (errorCode == 0) {
                    // The favourite is removed from memory even if the activity is not cached.
                    removeFavItem(cid, actId, itemId);
                    Activity act = findActivity(cid, actId);
                    if (act != null) {
                        List<Long> items = null;
                        // If the stored JSON cannot be parsed, items stays null, nothing is found,
                        // and the activity is left unchanged.
                        try {
                            Type type = new TypeToken<List<Long>>(){}.getType();
                            items = GsonUtil.createGson().fromJson(act.getLikeItems(), type);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        boolean found = false;
                        if (items != null) {
                            for (int i = 0; i < items.size(); i++) {
                                Long tmpItemId = items.get(i);
                                // Comparing the Long with a long unboxes it, so values are
                                // compared, not object identity. Only the first matching entry is
                                // removed.
                                if (tmpItemId != null && tmpItemId == itemId) {
                                    items.remove(i);
                                    found = true;
                                    break;
                                }
                            }
                        }
                        // The activity is rewritten and saved only when the item was actually
                        // present in its like list.
                        if (found) {
                            act.setLikeItems(GsonUtil.createGson().toJson(items));
                            LitClassActivityDao.Instance().update(act);
                        }
                    }
                }
                bundle.putLong("lit_class_id", cid);
                bundle.putLong("actid", actId);
                bundle.putLong("itemid", itemId);
            }
        };
        return mRPCClient.runPostHttps("/litclass/acti/item/like/del", params,
                null, CommonRes.class, listener);
    }

    /**
     * The favourites are loaded from the database on the first call only. After that, the
     * in-memory list is the one consulted.
     */
    public boolean isFavor(long cid, long actId, long itemId) {
        if (favorItems == null) {
            favorItems = LitFavorFileDao.Instance().queryAllItems();
        }
        LitFavorFileDao.LitFavorItem favItem = findFavItem(favorItems, cid, actId, itemId);
        return favItem != null;
    }

    public long getFavRefreshTime(long cid, int relationship, int type, int category) {
        // Category 7 is looked up without a category key. needRefreshFav uses the same split, so
        // both methods read the same stored time.
        if (category == 7) {
            return LitClassRefreshTimeDao.Instance().queryFavRefreshTime(cid, relationship, type);
        } else {
            return LitClassRefreshTimeDao.Instance().queryFavRefreshTime(cid, relationship, type, category);
        }
    }

    /**
     * 检查是否需要从网络获取数据
     * @param cid 班级id
     * @param relationship 权限
     * @param type 班级类型
     * @param category 分类
     */
    public boolean needRefreshFav(long cid, int relationship, int type, int category) {
        // Must stay in step with getFavRefreshTime: category 7 uses the refresh time stored
        // without a category.
        if (category == 7) {
            return needRefreshFav(cid, relationship, type);
        } else {
            long lastRefreshTime = LitClassRefreshTimeDao.Instance().queryFavRefreshTime(cid, relationship, type, category);
            // The stored time is compared with the refresh expiry rule in isRefreshExpired.
            return isRefreshExpired(lastRefreshTime);
        }
    }

    public boolean needRefreshFav(long cid, int relationship, int type) {
        long lastRefreshTime = LitClassRefreshTimeDao.Instance().queryFavRefreshTime(cid, relationship, type);
        return isRefreshExpired(lastRefreshTime);
    }
}
