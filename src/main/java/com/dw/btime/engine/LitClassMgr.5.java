package com.dw.btime.engine;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;

import com.dw.btime.base_library.config.FileConfig;
import com.dw.btime.base_library.config.LocalFileData;
import com.dw.btime.base_library.utils.FileUtils;
import com.dw.btime.config.BaseMgr;
import com.dw.btime.config.utils.PwdMakerUtils;
import com.dw.btime.dto.commons.CommonRes;
import com.dw.btime.dto.litclass.Activity;
import com.dw.btime.dto.litclass.ActivityItem;
import com.dw.btime.dto.litclass.BindParentRes;
import com.dw.btime.dto.litclass.HomeWorkRemarkData;
import com.dw.btime.dto.litclass.HomeWorkSubmitData;
import com.dw.btime.dto.litclass.HomeWorkSubmitDataItem;
import com.dw.btime.dto.litclass.InviteTempRes;
import com.dw.btime.dto.litclass.LitClass;
import com.dw.btime.dto.litclass.LitClassMember;
import com.dw.btime.dto.litclass.LitClassMemberRes;
import com.dw.btime.dto.litclass.LitClassRes;
import com.dw.btime.dto.litclass.LitClassStudentInitData;
import com.dw.btime.dto.litclass.NoticeReceiveInfo;
import com.dw.btime.dto.litclass.Student;
import com.dw.btime.dto.litclass.StudentListRes;
import com.dw.btime.dto.litclass.Teacher;
import com.dw.btime.engine.dao.HomeWorkSubmitDataDao;
import com.dw.btime.engine.dao.LitActCommentExDao;
import com.dw.btime.engine.dao.LitActQuickLikeExDao;
import com.dw.btime.engine.dao.LitClassActivityDao;
import com.dw.btime.engine.dao.LitClassCloudFileDao;
import com.dw.btime.engine.dao.LitClassDao;
import com.dw.btime.engine.dao.LitClassNoticeReceiveInfoDao;
import com.dw.btime.engine.dao.LitClassRefreshTimeDao;
import com.dw.btime.engine.dao.StudentDao;
import com.dw.btime.engine.dao.TeacherDao;
import com.dw.btime.engine.net.CloudCommandUtils;
import com.dw.btime.litclass.LitClassUtils;
import com.dw.btime.util.FileDataUtils;
import com.dw.btime.util.Utils;
import com.tencent.mmkv.MMKV;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Manages little-class data. Each network call writes the database in onResponse and updates the
 * in-memory lists and maps in afterResponse.
 */
public class LitClassMgr extends BaseMgr{
    private Context context;
    private List<LitClass> litClassList;
    private LitClassActivityUploader activityUploader;
    private String currentKey;
    private HomeWorkUploader homeWorkUploader;
    private MMKV kvStore;
    /**
     * Teachers per class id; null until the first member list is loaded.
     */
    private HashMap<Long, List<Teacher>>  teachersByCid;
    /**
     * Students per class id; filled by both the student list and the member list refresh.
     */
    private HashMap<Long, List<Student>> studentsByClassId;
    /**
     * Notice receive info keyed by buildCacheKey(cid, actid).
     */
    private HashMap<String, List<NoticeReceiveInfo>> noticeReceiveInfoByKey;
    private HashMap<Long, HomeWorkRemarkData> homeWorkRemarkCache;

    public boolean deleteSingleActivity(final Activity activity, final int categoryId, final int notifyId) {
        if (activity == null) {
            return false;
        }
        // A missing actid or cid is treated as 0.
        long actId = 0;
        if (activity.getActid() != null) {
            actId = activity.getActid();
        }
        long cid = 0;
        if (activity.getCid() != null) {
            cid = activity.getCid();
        }

        final String secret = activity.getSecret();
        final long finalActId = actId;
        final long finalCid = cid;
        // A local activity never reached the server, so it is removed only from the database, the
        // cache and the upload queue, and no request is sent.
        if (LitClassUtils.isLocal(activity)) {
            //删活动里所有的文件上传，不删文件本身
            LitClassCloudFileDao.Instance().deleteByActId(finalActId);
            LitClassMgr.deleteMediaIdListWithActivity(activity);

            LitClassActContainer container = getOrCreateActContainer(finalCid);
            LitClassActivityDao.Instance().deleteAt(activity);
            // The database row goes before the cached copy, and the cache is updated with the
            // caller's category and notify ids.
            container.deleteActivity(activity, categoryId, notifyId);

            //删本地的上传任务
            activityUploader.deleteActivity(activity);
            //删评论和赞
            LitActCommentExDao.Instance().deleteComment(finalActId);
            LitActQuickLikeExDao.Instance().deleteQuickLike(finalActId);
            //删文件
            List<ActivityItem> itemList = activity.getItemList();
            if (itemList != null && itemList.size() > 0) {
                LocalFileData lfd;
                for (ActivityItem item : itemList) {
                    // Items already on the server have no local file to delete.
                    if (!LitClassUtils.isLocal(item)) {
                        continue;
                    }
                    if (item.getType() != null) {
                        if (item.getType() == 1) {
                            lfd = FileDataUtils.createLocalFileData(item.getData());
                            if (lfd != null) {
                                String path = lfd.getSrcFilePath();
                                // Video sources are deleted only when they sit under the app's
                                // video cache directory, so a video picked from elsewhere on the
                                // device is left in place.
                                if (!TextUtils.isEmpty(path)
                                        && path.startsWith(FileConfig.getVideoCacheDir())) {
                                    FileUtils.deleteFile(path);
                                }
                            }
                        } else if (item.getType() == 0) {
                            // Type 0 items are deleted through their LocalFileData with no path
                            // check, unlike videos.
                            lfd = FileDataUtils.createLocalFileData(item.getData());
                            FileUtils.deleteFile(lfd);
                        }
                    }
                }
            }

            //通知活动已删除
            Message msg = Message.obtain();
            // arg1 0 with the actid tells listeners the local delete succeeded.
            msg.arg1 = 0;
            msg.getData().putLong("actid", finalActId);
            BTEngine.singleton().getMessageLooper().sendMessage("/litclass/acti/single/delete", msg);

            // Resumes the upload queue, since the deleted activity may have been the task in
            // progress.
            startUpload();
            return true;
        }
        // Server-side activity: pending upload tasks, comments and likes are dropped right away,
        // before the server has confirmed the delete, so they stay gone even if the request fails.
        activityUploader.deleteActivity(activity);//取消本地上传任务
        //删除评论和赞
        LitActCommentExDao.Instance().deleteComment(finalActId);
        LitActQuickLikeExDao.Instance().deleteQuickLike(finalActId);

        HashMap<String, Object> param = new HashMap<String, Object>();
        param.put("cid", cid);
        param.put("actid", finalActId);
        param.put("secret", secret);


        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int id, int errorCode, Object data) {
                // Database cleanup runs in onResponse and in-memory cleanup in afterResponse; both
                // run only when errorCode is 0.
                if (errorCode == 0) {
                    //删除本地活动列表
                    LitClassActivityDao.Instance().deleteAt(activity);
                    if (activity.getActid() != null) {
                        LitClassCloudFileDao.Instance().deleteByActId(activity.getActid());
                    }
                    // Resetting the media statistics refresh time to 0 makes the next statistics
                    // load for this class refetch instead of reusing old data.
                    LitClassRefreshTimeDao.Instance().replaceMediaStatisRefreshTime(finalCid, 0L);
                    LitClass litClass = LitClassDao.Instance().queryLitClass(finalCid);
                    if (litClass != null) {
                        // Decrements the stored activity count but never lets it go below zero: 5
                        // becomes 4, while 0 or a missing count becomes -1 and is clamped to 0.
                        int temp = litClass.getActiNum() != null ? litClass.getActiNum() : 0;
                        litClass.setActiNum(--temp >= 0 ? temp : 0);
                        LitClassDao.Instance().update(litClass);
                    }
                    MsgMgr msgMgr = BTEngine.singleton().getMsgMgr();
                    msgMgr.deleteUserMsgByLitActIdInDb(finalActId);
                    msgMgr.deleteUserMsgByLitActIdInCache(finalActId);

                    // Notice receive info exists only for activities holding an item of type 4,
                    // and is cleared only when both cid and actid are known.
                    if (LitClassUtils.getLitActiItem(activity.getItemList(), 4) != null
                            && activity.getCid() != null
                            && activity.getActid() != null) {
                        LitClassNoticeReceiveInfoDao.Instance().delete(activity.getCid(), activity.getActid());
                    }
                }
            }

            @Override
            public void afterResponse(int id, int errorCode, Object data, Bundle param) {
                if (errorCode == 0) {
                    BTEngine.singleton().getConfig().setClassDynamicNeedRefresh(finalCid, true);
                    //更新缓存
                    LitClassActContainer container = getOrCreateActContainer(finalCid);
                    container.deleteActivity(activity, categoryId, notifyId);
                    LitClass litClass = getLitClass(finalCid);
                    if (litClass != null) {
                        int temp = litClass.getActiNum() != null ? litClass.getActiNum() : 0;
                        litClass.setActiNum(--temp >= 0 ? temp : 0);
                        updateClassInCache(litClass);
                    }
                    if (LitClassUtils.getLitActiItem(activity.getItemList(), 4) != null
                            && activity.getCid() != null
                            && activity.getActid() != null) {
                        String key = buildCacheKey(activity.getCid(), activity.getActid());
                        if (noticeReceiveInfoByKey != null && noticeReceiveInfoByKey.containsKey(key)) {
                            noticeReceiveInfoByKey.remove(key);
                        }
                    }
                }
                // The bundle gets the activity id and class id whether or not the delete
                // succeeded, so listeners can match the result to the activity either way.
                param.putLong("actid", activity.getActid());
                param.putLong("lit_class_id", finalCid);
            }
        };
        mRPCClient.runPostHttps("/litclass/acti/single/delete", param, null,
                CommonRes.class, listener);

        // Returns true once the request is sent; the server result arrives later through the
        // listener.
        startUpload();
        return true;
    }

    /**
     * Only a homework submission that exists just on this device can be deleted here; null or
     * server-side data returns false.
     */
    public boolean deleteLocalHomework(HomeWorkSubmitData data) {
        if (data == null || !LitClassUtils.isLocal(data)) {
            return false;
        }
        long actId = 0, cid = 0, sid = 0, hid = 0;
        if (data.getActid() != null) {
            actId = data.getActid();
        }
        if (data.getCid() != null) {
            cid = data.getCid();
        }
        if (data.getSid() != null) {
            sid = data.getSid();
        }
        if (data.getHid() != null) {
            hid = data.getHid();
        }
        // Removed from the database, then the cache, then the upload queue, so no copy is left for
        // the uploader to pick up again.
        HomeWorkSubmitDataDao.Instance().deleteAt(data);
        removeHomeWorkFromCache(cid, sid, actId, hid);
        homeWorkUploader.deleteHomeWork(data);

        List<HomeWorkSubmitDataItem> itemList = data.getItemList();
        if (itemList != null && itemList.size() > 0) {
            LocalFileData lfd;
            for (HomeWorkSubmitDataItem item : itemList) {
                // Same file rule as activities: videos only under the video cache directory, type
                // 0 files always.
                if (!LitClassUtils.isLocal(item)) {
                    continue;
                }
                if (item.getType() != null) {
                    if (item.getType() == 1) {
                        lfd = FileDataUtils.createLocalFileData(item.getData());
                        if (lfd != null) {
                            String path = lfd.getSrcFilePath();
                            if (!TextUtils.isEmpty(path)
                                    && path.startsWith(FileConfig.getVideoCacheDir())) {
                                FileUtils.deleteFile(path);
                            }
                        }
                    } else if (item.getType() == 0) {
                        lfd = FileDataUtils.createLocalFileData(item.getData());
                        FileUtils.deleteFile(lfd);
                    }
                }
            }
        }
        //通知作业已删除
        Message msg = Message.obtain();
        msg.arg1 = 0;
        BTEngine.singleton().getMessageLooper().sendMessage("action_homework_delete", msg);

        // Resumes the homework upload queue after its entry was removed.
        startHomeWorkUpload();

        // The completion status is updated with 1 after the local submission is gone.
        updateCompleteStatus(data, 1);
        return true;
    }

    public int requestTeacherInviteTeacher(String phone, final long cid, Teacher teacher) {
        HashMap<String, Object> param = new HashMap<String, Object>();
        // The phone number is sent in encoded form, never raw.
        param.put("phone", PwdMakerUtils.encode(phone));
        param.put("cid", cid);
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int id, int errorCode, Object data) {

            }

            @Override
            public void afterResponse(int id, int errorCode, Object data, Bundle param) {
                if (errorCode == 0) {
                    InviteTempRes res = (InviteTempRes) data;
                    // The invite template returned by the server is kept for this class with type
                    // 3.
                    setInviteTemp(cid, 3, res);
                }
            }
        };
        return mRPCClient.runPostHttps("/litclass/teacher/invite/teacher/info/create", param, teacher, InviteTempRes.class, listener);
    }

    public int resetInviteCode(long cid) {
        HashMap<String, Object> param = new HashMap<String, Object>();
        param.put("cid", cid);
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int id, int errorCode, Object data) {
                //数据库操作
                if (errorCode == 0) {
                    LitClassRes res = (LitClassRes) data;
                    if (res != null) {
                        LitClass litClass = res.getLitClass();
                        if (litClass != null) {
                            LitClassDao.Instance().update(litClass);
                        }
                    }
                }
            }

            @Override
            public void afterResponse(int id, int errorCode, Object data, Bundle param) {
                if (errorCode == 0) {
                    LitClassRes res = (LitClassRes) data;
                    if (res != null) {
                        LitClass litClass = res.getLitClass();
                        if (litClass != null) {
                            // If the class is not cached yet it is appended, creating the list on
                            // first use; the database side only updates, so a class missing there
                            // stays missing.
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
        return mRPCClient.runPostHttps("/litclass/class/invite/code/reset", param, null, LitClassRes.class, listener);
    }

    public int refreshStudentList(final long cid) {
        HashMap<String, Object> param = new HashMap<String, Object>();
        param.put("cid", cid);
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int id, int errorCode, Object data) {
                if (errorCode == 0) {
                    StudentListRes res = (StudentListRes) data;
                    if (res != null) {
                        List<Student> list = res.getStudents();
                        if (list != null) {
                            // Stored students are replaced only when the server returned a list; a
                            // null list leaves the old rows and count alone.
                            StudentDao.Instance().delete(cid);
                            StudentDao.Instance().insertList(list);
                            LitClass litClass = getLitClass(cid);
                            if (litClass != null) {
                                litClass.setStudentNum(list.size());
                            }
                            LitClassDao.Instance().update(litClass);
                        }
                    }
                }
            }

            @Override
            public void afterResponse(int id, int errorCode, Object data, Bundle param) {
                if (errorCode == 0) {
                    StudentListRes res = (StudentListRes) data;
                    if (res != null) {
                        List<Student> list = res.getStudents();
                        if (list != null) {
                            if (studentsByClassId == null) {
                                studentsByClassId = new HashMap<Long, List<Student>>();
                            }
                            if (studentsByClassId.containsKey(cid)) {
                                studentsByClassId.remove(cid);
                            }
                            // The cached list is the one from the response; only this class's
                            // entry is replaced.
                            studentsByClassId.put(cid, list);
                        }
                    }
                }
            }
        };
        return mRPCClient.runGetHttps("/litclass/student/list/get", param, StudentListRes.class,
                listener, null);
    }

    public int refreshMemberList(final long cid) {
        HashMap<String, Object> param = new HashMap<String, Object>();
        param.put("cid", cid);
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int id, int errorCode, Object data) {
                  if (errorCode == 0) {
                        LitClassMemberRes res = (LitClassMemberRes) data;
                        if (res == null) {
                            return;
                        }
                        LitClassMember litClassMember = res.getLitClassMember();
                        if (litClassMember == null) {
                            return;
                        }
                        List<Teacher> teachers = litClassMember.getTeachers();
                        List<Student> students = litClassMember.getStudents();
                        int teacherCount = 0;
                        int studentCount = 0;
                        // All teachers of the class are removed even when the response has no
                        // teacher list, so a missing list leaves the class with zero stored
                        // teachers.
                        TeacherDao.Instance().delete(cid);//先删除这个班级下所有的老师
                        if (teachers != null) {
                           teacherCount = teachers.size();
                            TeacherDao.Instance().insertList(teachers);
                        }

                        // Students follow the same rule: deleted first, then replaced only by
                        // whatever list came back.
                        StudentDao.Instance().delete(cid);
                        if (students != null) {
                            studentCount = students.size();
                            StudentDao.Instance().insertList(students);
                        }

                        LitClass litClass = getLitClass(cid);
                        if (litClass != null) {
                            litClass.setStudentNum(studentCount);
                            litClass.setTeacherNum(teacherCount);
                        }
                        // The counts are written from the fetched lists, so a missing list stores
                        // a count of 0.
                        LitClassDao.Instance().update(litClass);
                    }
            }

            @Override
            public void afterResponse(int id, int errorCode, Object data, Bundle param) {
                if (errorCode == 0) {
                    LitClassMemberRes res = (LitClassMemberRes) data;
                    if (res == null) {
                        return;
                    }
                    LitClassMember litClassMember = res.getLitClassMember();
                    if (litClassMember == null) {
                        return;
                    }
                    List<Teacher> teachers = litClassMember.getTeachers();
                    List<Student> students = litClassMember.getStudents();
                    if (teachersByCid == null) {
                        teachersByCid = new HashMap<Long, List<Teacher>>();
                    }
                    // In memory, a missing list removes the class entry instead of storing an
                    // empty list.
                    if (teachersByCid.containsKey(cid)) {
                        teachersByCid.remove(cid);
                    }
                    if (teachers != null) {
                        teachersByCid.put(cid, teachers);
                    }
                    if (studentsByClassId == null) {
                        studentsByClassId = new HashMap<Long, List<Student>>();
                    }
                    if (studentsByClassId.containsKey(cid)) {
                        studentsByClassId.remove(cid);
                    }
                    if (students != null) {
                        studentsByClassId.put(cid, students);
                    }
                }
            }
        };
        return mRPCClient.runGetHttps("/litclass/class/member/list/get", param, LitClassMemberRes.class, listener, null);
    }

    /**
     * Sends the student init data for the class and stores the returned class in the database and
     * the cache.
     */
    public int requestInitStudent(final long cid, LitClassStudentInitData initData) {
        HashMap<String, Object> param = new HashMap<String, Object>();
        param.put("cid", cid);
        CloudCommand.OnResponseListener onResponseListener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int id, int errorCode, Object data) {
                if (errorCode == 0) {
                    LitClassRes res = (LitClassRes) data;
                    if (res != null) {
                        LitClass litClass = res.getLitClass();
                        if (litClass != null) {
                            LitClassDao.Instance().update(litClass);
                        }
                    }

                }
            }

            @Override
            public void afterResponse(int id, int errorCode, Object data, Bundle param) {
                if (errorCode == 0) {
                    LitClassRes res = (LitClassRes) data;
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
        return mRPCClient.runPostHttps("/litclass/student/init", param, initData, LitClassRes.class, onResponseListener);
    }

    /**
     * Completes a student's info; the returned class replaces the stored and cached copy in the
     * same way as student init.
     */
    public int requestCompleteStudent(long sid, long cid, LitClassStudentInitData initData) {
        HashMap<String, Object> param = new HashMap<>();
        param.put("cid", cid);
        param.put("sid", sid);
        CloudCommand.OnResponseListener onResponseListener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int id, int errorCode, Object data) {
                //数据库数据
                if (errorCode == 0) {
                    LitClassRes res = (LitClassRes) data;
                    if (res != null) {
                        LitClass litClass = res.getLitClass();
                        if (litClass != null) {
                            LitClassDao.Instance().update(litClass);
                        }
                    }
                }
            }

            @Override
            public void afterResponse(int id, int errorCode, Object data, Bundle param) {
                if (errorCode == 0) {
                    LitClassRes res = (LitClassRes) data;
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
        return mRPCClient.runPostHttps("/litclass/student/info/complete", param, initData, LitClassRes.class, onResponseListener);
    }

    public int acceptInviteCode(String inviteCode) {
        HashMap<String, Object> param = new HashMap<>();
        // inviteCode must not be null. Surrounding spaces and blanks are stripped before URI
        // encoding, so a code pasted with spaces still matches.
        String paramInviteCode = CloudCommandUtils.paramURIEncode(Utils.replaceBlank(inviteCode.trim()));
        param.put("inviteCode", paramInviteCode);
        CloudCommand.OnResponseListener onResponseListener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int id, int errorCode, Object data) {
                if (errorCode == 0) {
                    BindParentRes res = (BindParentRes) data;
                    if (res != null) {
                        LitClass litClass = res.getLitClass();
                        if (litClass != null) {
                            // Unlike the other class requests, a class joined by invite code may
                            // not be stored yet, so when the update touches no rows it is
                            // inserted.
                            if (LitClassDao.Instance().update(litClass) <= 0) {
                                LitClassDao.Instance().insert(litClass);
                            }
                        }
                    }
                }
            }

            @Override
            public void afterResponse(int id, int errorCode, Object data, Bundle param) {
                if (errorCode == 0) {
                    BindParentRes res = (BindParentRes) data;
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
        return mRPCClient.runPostHttps("/litclass/parent/add/with/invitecode", param, null, BindParentRes.class, onResponseListener);
    }

}
