package com.dw.btime.engine;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import com.dw.btime.base_library.config.LocalFileData;
import com.dw.btime.config.BaseMgr;
import com.dw.btime.config.helper.FileCacheMgr;
import com.dw.btime.config.upload.FileUploadRunnable;
import com.dw.btime.dto.file.FileData;
import com.dw.btime.dto.file.FileDataRes;
import com.dw.btime.dto.litclass.Activity;
import com.dw.btime.dto.litclass.HomeWorkReceiveInfo;
import com.dw.btime.dto.litclass.HomeWorkRemarkData;
import com.dw.btime.dto.litclass.LitClass;
import com.dw.btime.dto.litclass.LitClassOptionData;
import com.dw.btime.dto.litclass.LitClassType;
import com.dw.btime.dto.litclass.LitClassTypeListRes;
import com.dw.btime.dto.litclass.NoticeReceiveInfo;
import com.dw.btime.dto.litclass.Parent;
import com.dw.btime.dto.litclass.Student;
import com.dw.btime.dto.litclass.Teacher;
import com.dw.btime.dto.litclass.TeacherJob;
import com.dw.btime.dto.litclass.TeacherJobListRes;
import com.dw.btime.dto.litclass.TeacherSubject;
import com.dw.btime.dto.litclass.TeacherSubjectListRes;
import com.dw.btime.engine.dao.LitClassActivityDao;
import com.dw.btime.engine.dao.LitClassDao;
import com.dw.btime.engine.dao.LitClassOptDao;
import com.dw.btime.engine.dao.LitParentDao;
import com.dw.btime.engine.dao.StudentDao;
import com.dw.btime.engine.dao.TeacherDao;
import com.dw.btime.litclass.LitClassUtils;
import com.dw.btime.module.qbb_fun.utils.DWBitmapUtils;
import com.dw.btime.parent.utils.ImageUrlUtil;
import com.dw.btime.util.BTFileUtils;
import com.dw.btime.util.BTNetWorkUtils;
import com.dw.core.imageloader.OutOfMemoryException;
import com.dw.uc.dto.UserData;
import com.dranoria.image.fundamental;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class LitClassMgr extends BaseMgr {
    private Context context;
    private ArrayList<LitClassActContainer> actContainers;

    private HashMap<Long, List<Teacher>> teachersByCid;
    private HashMap<Long, List<Student>> studentsByClassId;
    private HashMap<Long, List<Parent>> parentsByCid;
    private ConcurrentHashMap<Long, Long> lastRefreshTimeByClassId;

    private ArrayList<Activity> mActivityList;
    private HashMap<String, List<NoticeReceiveInfo>> noticeReceiveInfoByKey;
    private HashMap<String, List<HomeWorkReceiveInfo>> homeWorkReceiveCache;
    private HashMap<Long, HomeWorkRemarkData> homeWorkRemarkCache;
    private LitClassActivityUploader activityUploader;
    private List<LitClass> litClassList;
    private String cachedText;

    public interface FileUploadListener {
        void onFileUpload(int rc, int refId, FileData fd);
    }

    /**
     * Without a network, the uploader only copies pending photos so they are ready for a later
     * start.
     */
    public void startUpload() {
        if (BTNetWorkUtils.networkIsAvailable(context)) {
            activityUploader.start();
        } else if (activityUploader != null) {
            activityUploader.copyPhotoIfNeed();
        }
    }

    public int uploadCover(final String imgUrl, final FileUploadListener listener) {
        return uploadImg(imgUrl, listener, true);
    }

    public int uploadAvatar(final String imgUrl, final FileUploadListener listener) {
        return uploadImg(imgUrl, listener, false);
    }

    /**
     * Compresses imgUrl into a temp file and uploads it on background threads. Covers go to the
     * "file" farm and avatars to "avatar". Returns the request id, or 0 if no temp file could be
     * created.
     */
    public int uploadImg(final String imgUrl, final FileUploadListener listener, final boolean isCover) {
        String ext = BTFileUtils.getFileType(imgUrl);
        if (ext == null) {
            ext = null;
        }
        int imgFormat = fundamental.T_UNKNOWN;
        try {
            imgFormat = fundamental.getimagefomat(imgUrl);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // HEIF images are converted to jpg
        String tmpLocalPath = ext;
        // The temp file suffix is forced to .jpg for HEIF sources because the stored copy is not
        // kept as HEIF.
        if (imgFormat == fundamental.T_HEIF) {
            tmpLocalPath = ".jpg";
        }
        File tempFile = null;
        try {
            tempFile = File.createTempFile(isCover ? "cover" : "avatar", tmpLocalPath);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (tempFile == null) {
            if (listener != null) {
                listener.onFileUpload(100, 0, null);
            }
            return 0;
        }
        final String filePath = tempFile.getAbsolutePath();
        // The id is allocated before any work starts so the caller can match the asynchronous
        // onFileUpload callback to this call. The early failure above reports refId 0 because no
        // id existed yet.
        final int requestId = mRPCClient.generateRequestID();

        // Compression runs on this thread and the upload on a second one started at the end. The
        // caller only gets the request id and learns the outcome through the listener.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // createTempFile reserved a unique name by creating an empty file. It is removed
                // so copyPhoto writes the compressed image to that path from scratch.
                File oldTmpFile = new File(filePath);
                if (oldTmpFile.exists()) {
                    oldTmpFile.delete();
                }
                boolean compressSuccess = false;
                try {
                    // Covers are bounded to 1280x1280 and avatars to 640x640, written at quality
                    // 85.
                    int maxWidth = isCover ? 1280 : 640;
                    int maxHeight = isCover ? 1280 : 640;
                    int width = 0;
                    int height = 0;
                    String textForPhoto = null;
                    UserData userData = BTEngine.singleton().getUserMgr().getUserData();
                    String screenName = "";
                    if (userData != null) {
                        screenName = userData.getScreenName();
                    }
                    compressSuccess = DWBitmapUtils.copyPhoto(context, imgUrl, filePath, maxWidth, maxHeight, 85,
                            false, width, height, textForPhoto, screenName);
                } catch (OutOfMemoryException e) {
                    e.printStackTrace();
                }
                // When compression fails, the listener gets 106 and the partial output is deleted,
                // so nothing is uploaded.
                if (!compressSuccess) {
                    if (listener != null) {
                        listener.onFileUpload(106, requestId, null);
                    }
                    if (oldTmpFile.exists()) {
                        oldTmpFile.delete();
                    }
                    return;
                }
                LocalFileData lfd = new LocalFileData();
                String tmpExt = BTFileUtils.getFileType(imgUrl);
                lfd.setFileType(BTEngine.singleton().getConfig().getFileTypeByExt(tmpExt));
                lfd.setUploadTempPath(filePath);
                lfd.setFarm(isCover ? "file" : "avatar");
                FileUploadRunnable runnable = new FileUploadRunnable(lfd, new com.dw.btime.config.upload.FileUploadListener() {
                    @Override
                    public void onFileUploadDone(LocalFileData lfd, FileDataRes response, String error) {
                        // 107 is reported when no response object arrives. Otherwise the server's
                        // rc is passed through unchanged.
                        int rc = 107;
                        FileData fileData = null;
                        if (response != null) {
                            rc = response.getRc();
                            fileData = response.getFileData();
                            if (rc == 0 && fileData != null) {
                                String[] imageUrl = ImageUrlUtil.getLargeImageUrl(fileData);
                                if (imageUrl != null) {
                                    // move the uploaded temp file into the cache location
                                    File src = new File(lfd.getUploadTempPath());
                                    File dest = new File(imageUrl[1]);
                                    src.renameTo(dest);
                                    FileCacheMgr.Instance().addFile(imageUrl[1]);
                                }
                            }
                        }
                        if (listener != null) {
                            listener.onFileUpload(rc, requestId, fileData);
                        }
                        File tempFile = new File(filePath);
                        if (tempFile.exists()) {
                            tempFile.delete();
                        }
                    }

                    @Override
                    public void onFileUploadDone(LocalFileData lfd, int status) {

                    }

                    @Override
                    public void onUploadProgress(LocalFileData lfd, int progress) {

                    }
                });
                new Thread(runnable).start();
            }
        }).start();

        return requestId;
    }

    public List<LitClassType> getLitClassTypeList() {
        return LitClassOptDao.Instance().queryClassTypeList();
    }

    public List<TeacherJob> getLitTeachJobList() {
        return LitClassOptDao.Instance().queryTeachJobList();
    }

    public List<TeacherSubject> getLitTeachSubList() {
        return LitClassOptDao.Instance().queryTeachSubList();
    }

    public int insertLitClassType(LitClassType type) {
        return LitClassOptDao.Instance().insert(type, LitClassUtils.ISelect.CLASS_TYPE);
    }

    public int insertLitTeachJob(TeacherJob job) {
        return LitClassOptDao.Instance().insert(job, LitClassUtils.ISelect.TEACH_JOB);
    }

    public int insertLitTeachSub(TeacherSubject sub) {
        return LitClassOptDao.Instance().insert(sub, LitClassUtils.ISelect.TEACH_SUB);
    }

    public void removeLitClassType(String content) {
        LitClassOptDao.Instance().delete(LitClassUtils.ISelect.CLASS_TYPE, content);
    }

    public void removeLitTeachJob(String content) {
        LitClassOptDao.Instance().delete(LitClassUtils.ISelect.TEACH_JOB, content);
    }

    public void removeLitTeachSub(String content) {
        LitClassOptDao.Instance().delete(LitClassUtils.ISelect.TEACH_SUB, content);
    }

    public LitClassOptionData query(String role, int type) {
        return LitClassOptDao.Instance().query(type, role);
    }

    public void onResponseLitClass(List<LitClass> dataList) {
        if (dataList == null) {
            return;
        }
        // The dropped classes must be computed before deleteAll/insertList below. Afterwards the
        // table matches dataList and nothing would count as dropped.
        List<LitClass> exitData = getDroppedClasses(dataList);
        if (exitData != null) {
            removeMemberVisitedNums(exitData);
            for (LitClass litClass : exitData) {
                if (litClass != null && litClass.getCid() != null) {
                    TeacherDao.Instance().delete(litClass.getCid());
                    StudentDao.Instance().delete(litClass.getCid());
                    LitParentDao.Instance().delete(litClass.getCid());
                    LitClassUtils.removeGroupInDb(litClass.getCid());
                }
            }
        }
        // The class table is fully replaced rather than merged, so it always mirrors the latest
        // server list. An empty list empties it, while a null list leaves it untouched.
        LitClassDao.Instance().deleteAll();
        LitClassDao.Instance().insertList(dataList);
    }

    /**
     * Returns the stored classes whose cid is not in newClasses, skipping entries with a null cid.
     * Returns null when the table is empty and never compares the other way.
     */
    private List<LitClass> getDroppedClasses(List<LitClass> newClasses) {
        if (newClasses == null) {
            return null;
        }
        List<LitClass> exitClass = LitClassDao.Instance().queryList();
        List<LitClass> dropClass = null;
        if (exitClass != null && exitClass.size() > 0) {
            dropClass = new ArrayList<>();
            for (int i = 0; i < exitClass.size(); i++) {
                LitClass litClass = exitClass.get(i);
                if (litClass == null || litClass.getCid() == null) {
                    continue;
                }
                if (LitClassUtils.contains(newClasses, litClass.getCid())) {
                    continue;
                }
                dropClass.add(litClass);
            }
        }
        return dropClass;
    }

    public void afterResponseLitClass(List<LitClass> dataList, Bundle data) {
        if (dataList == null) {
            return;
        }
        // Diffs the classes stored in the database against dataList and drops the in-memory
        // teacher, student and parent lists of every class missing from dataList. The database is
        // read here, so the result depends on whether onResponseLitClass has already rewritten the
        // class table.
        List<LitClass> exitData = getDroppedClasses(dataList);
        if (exitData != null) {
            for (LitClass litClass : exitData) {
                if(litClass != null && litClass.getCid() != null) {
                    clearTeacherCache(litClass.getCid());
                    clearStudentCache(litClass.getCid());
                    clearParentCache(litClass.getCid());
                    cleanupCidData(litClass.getCid());
                }
            }
        }
        // Lists the cids in dataList that were absent from the previous in-memory list. Example:
        // old cids {1, 2}, new {2, 3} gives ["3"]. The list stays empty when no previous list was
        // loaded, and a class with a null cid is recorded as "0".
        ArrayList<String> updateIds = new ArrayList<String>();
        if (litClassList != null && !litClassList.isEmpty()) {
            for (LitClass data1 : dataList) {
                if (data1 == null) {
                    continue;
                }
                long cid = 0;
                if (data1.getCid() != null) {
                    cid = data1.getCid();
                }
                if (!LitClassUtils.contains(litClassList, cid)) {
                    updateIds.add(String.valueOf(cid));
                }
            }
        }
        // The cached list is replaced only after the diff above, because the diff needs the
        // previous list.
        this.litClassList = dataList;
        data.putStringArrayList("litclass_update_ids", updateIds);
    }

    /**
     * Lazily loads from the database once. Afterwards the in-memory list is authoritative until
     * afterResponseLitClass replaces it.
     */
    public List<LitClass> getLitClassList() {
        if (litClassList == null) {
            litClassList = LitClassDao.Instance().queryList();
        }
        return litClassList;
    }

    /**
     * Exact, case-sensitive name match against the cached list. An empty or null name is never
     * reported as existing.
     */
    public boolean isClassExsit(String className) {
        if (TextUtils.isEmpty(className)) {
            return false;
        }
        List<LitClass> litClassList = getLitClassList();
        if (litClassList != null) {
            for (LitClass litClass : litClassList) {
                if (litClass != null && TextUtils.equals(className, litClass.getName())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The in-memory list may be null or stale for this cid, so the database is the fallback.
     */
    public LitClass getLitClass(long cid) {
        LitClass litClass = findClassInList(litClassList, cid);
        if (litClass != null) {
            return litClass;
        }
        return LitClassDao.Instance().queryLitClass(cid);
    }

    /**
     * Also clears the visited count for cid and removes only the first cached entry with that cid.
     */
    private void removeClassFromCache(long cid) {
        removeMemberVisitedNum(cid);
        List<LitClass> litClassList = getLitClassList();
        if (litClassList != null) {
            for (int i = 0; i < litClassList.size(); i++) {
                LitClass litClass = litClassList.get(i);
                if (litClass == null || litClass.getCid() == null) {
                    continue;
                }
                if (litClass.getCid() == cid) {
                    litClassList.remove(i);
                    return;
                }
            }
        }
    }

    private LitClass findClassInList(List<LitClass> list, long cid) {
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                LitClass litClass = list.get(i);
                if (litClass == null || litClass.getCid() == null) {
                    continue;
                }
                if (litClass.getCid() == cid) {
                    return litClass;
                }
            }
        }
        return null;
    }

    public boolean updateClassInCache(LitClass ntfClass) {
        if (ntfClass != null && ntfClass.getCid() != null) {
            if (litClassList == null) {
                litClassList = LitClassDao.Instance().queryList();
            }
            if (litClassList != null) {
                for (int i = 0; i < litClassList.size(); i++) {
                    LitClass litClass = litClassList.get(i);
                    if (litClass == null || litClass.getCid() == null) {
                        continue;
                    }
                    if (litClass.getCid().longValue() == ntfClass.getCid().longValue()) {
                        // A notified class replaces the cached one by cid. When needShowOverlay
                        // holds for it, the overlay flag from the cached copy is kept. Returns
                        // false without inserting when the cid is not in the list.
                        if (LitClassUtils.needShowOverlay(ntfClass)) {
                            ntfClass.setNeedShowOverlay(litClass.getNeedShowOverlay());
                        }
                        litClassList.set(i, ntfClass);
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Database results are cached per cid only when non-null, so a null result is queried again
     * next time. The cached list instance is returned and is later mutated by
     * removeTeacherFromCache.
     */
    public List<Teacher> getTeacherList(long cid) {
        if (teachersByCid != null && teachersByCid.containsKey(cid)) {
            return teachersByCid.get(cid);
        }
        List<Teacher> dataList = TeacherDao.Instance().queryList(cid);
        if (teachersByCid == null) {
            teachersByCid = new HashMap<>();
        }
        if (dataList != null) {
            teachersByCid.put(cid, dataList);
        }
        return dataList;
    }

    /**
     * The in-memory list is searched first; a uid not found there falls back to a direct database
     * lookup.
     */
    public Teacher getTeacher(long cid, long uid) {
        List<Teacher> dataList = getTeacherList(cid);
        if (dataList != null) {
            for (Teacher data : dataList) {
                if (data != null && data.getUid() != null) {
                    if (data.getUid() == uid) {
                        return data;
                    }
                }
            }
        }
        return TeacherDao.Instance().query(cid, uid);
    }

    public Parent getParent(long cid, long uid) {
        // Only consults an already loaded class list and never fills it; on a miss it goes
        // straight to the database.
        if (parentsByCid != null && parentsByCid.containsKey(cid)) {
            List<Parent> parentList = parentsByCid.get(cid);
            if (parentList != null && !parentList.isEmpty()) {
                for (Parent parent : parentList) {
                    if (parent == null || parent.getUid() == null) {
                        continue;
                    }
                    if (parent.getUid() == uid) {
                        return parent;
                    }
                }
            }
        }
        return LitParentDao.Instance().query(cid, uid);
    }

    public List<Parent> getParentList(long cid, long sid) {
        if (parentsByCid == null) {
            parentsByCid = new HashMap<>();
        }
        if (!parentsByCid.containsKey(cid)) {
            List<Parent> parentList = LitParentDao.Instance().queryList(cid);
            if (parentList != null) {
                parentsByCid.put(cid, parentList);
            }
        }
        // A class with no database rows gets an empty list here, so there is always a list to
        // append sid results to.
        List<Parent> classDataList =  (List<Parent>) parentsByCid.get(cid);
        if (classDataList == null) {
            classDataList = new ArrayList<>();
            parentsByCid.put(cid, classDataList);
        }
        // The per-class list is served first. If it has no parent for sid, the database rows for
        // that sid are appended to the shared class list, so later calls find them in memory.
        List<Parent> parentList = LitClassUtils.getParentListBySid(classDataList, sid);
        if (parentList != null && !parentList.isEmpty()) {
            return parentList;
        }
        parentList = LitParentDao.Instance().queryList(cid, sid);
        if (parentList != null) {
            classDataList.addAll(parentList);
        }
        return parentList;
    }

    private void removeParentFromCache(long cid, long uid) {
        // Unlike the teacher and student variants, this does not load the class list first, so it
        // is a no-op for classes not yet cached.
        if (parentsByCid != null && parentsByCid.containsKey(cid)) {
            List<Parent> parentList = parentsByCid.get(cid);
            if (parentList != null) {
                for (int i = 0; i < parentList.size(); i++) {
                    Parent parent = parentList.get(i);
                    if (parent == null || parent.getUid() == null) {
                        continue;
                    }
                    if (parent.getUid() == uid) {
                        parentList.remove(i);
                        return;
                    }
                }
            }
        }
    }

    private void removeTeacherFromCache(long cid, long uid) {
        List<Teacher> teacherList = getTeacherList(cid);
        if (teacherList != null) {
            for (int i = 0; i < teacherList.size(); i++) {
                Teacher teacher = teacherList.get(i);
                if (teacher == null || teacher.getUid() == null) {
                    continue;
                }
                if (teacher.getUid() == uid) {
                    teacherList.remove(i);
                    return;
                }
            }
        }
    }

    private void clearTeacherCache(long cid) {
        if (teachersByCid == null) {
            return;
        }
        if (teachersByCid.containsKey(cid)) {
            teachersByCid.remove(cid);
        }
    }

    private void clearStudentCache(long cid) {
        if (studentsByClassId == null) {
            return;
        }
        if (studentsByClassId.containsKey(cid)) {
            studentsByClassId.remove(cid);
        }
    }

    private void clearParentCache(long cid) {
        if (parentsByCid == null) {
            return;
        }
        if (parentsByCid.containsKey(cid)) {
            parentsByCid.remove(cid);
        }
    }

    /**
     * Same caching rule as teachers: non-null results are kept per cid, and the returned list is
     * the cached instance.
     */
    public List<Student> getStudentList(long cid) {
        if (studentsByClassId != null && studentsByClassId.containsKey(cid)) {
            return studentsByClassId.get(cid);
        }
        List<Student> dataList = StudentDao.Instance().queryList(cid);
        if (studentsByClassId == null) {
            studentsByClassId = new HashMap<>();
        }
        if (dataList != null) {
            studentsByClassId.put(cid, dataList);
        }
        return dataList;
    }

    /**
     * The cached list is searched first, with a direct database lookup as fallback.
     */
    public Student getStudent(long cid, long sid) {
        List<Student> dataList = getStudentList(cid);
        if (dataList != null) {
            for (Student data : dataList) {
                if (data != null && data.getSid() != null) {
                    if (data.getSid() == sid) {
                        return data;
                    }
                }
            }
        }
        return StudentDao.Instance().query(cid, sid);
    }

    private void removeStudentFromCache(long cid, long sid) {
        List<Student> studentList = getStudentList(cid);
        if (studentList != null) {
            for (int i = 0; i < studentList.size(); i++) {
                Student student = studentList.get(i);
                if (student == null || student.getSid() == null) {
                    continue;
                }
                if (student.getSid() == sid) {
                    studentList.remove(i);
                    return;
                }
            }
        }
    }

    private String buildCacheKey(long cid, long sid) {
        // For example, cid 12 and sid 34 give "12_34".
        return String.format("%s_%s", cid, sid);
    }

    public List<Activity> getNoticeList(long cid) {
        LitClassActContainer actContainer = getOrCreateActContainer(cid);
        List<Activity> noticeList = actContainer.getNoticeList();
        if (noticeList == null) {
            // Only the first page of 20 is loaded from the database. An empty result is not
            // stored, so the container stays null and the next call queries again.
            noticeList = LitClassActivityDao.Instance().queryNoticeList(cid, String.valueOf(20));
            if (noticeList != null && noticeList.size() > 0) {
                actContainer.addNoticeList(noticeList);
            }
        }
        int count = noticeList != null ? noticeList.size() : 0;
        // The flag is recomputed on every call from the current size against a page of 20. For
        // example, 20 items assume more may exist on the cloud, while 19 assume the end was
        // reached.
        actContainer.setMoreNoticeOnCloudFlag(count >= 20);
        return noticeList;
    }

    public List<Activity> getWorkList(long cid) {
        LitClassActContainer actContainer = getOrCreateActContainer(cid);
        List<Activity> workList = actContainer.getWorkList();
        if (workList == null) {
            // Same paging as notices: up to 20 rows, and an empty result is not cached.
            workList = LitClassActivityDao.Instance().queryWorkList(cid, String.valueOf(20));
            if (workList != null && workList.size() > 0) {
                actContainer.addWorkList(workList);
            }
        }
        int count = workList != null ? workList.size() : 0;
        actContainer.setMoreWorkOnCloudFlag(count >= 20);
        return workList;
    }

    public int requestClassType() {
        CloudCommand.OnResponseListener responseListener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int id, int action, Object res) {
                if (action == 0) {
                    LitClassTypeListRes res1 = (LitClassTypeListRes) res;
                    if (res1 != null) {
                        // Rows selected by 1 are cleared before the response list is inserted. A
                        // response whose list is null still clears them.
                        LitClassOptDao.Instance().delete(1, LitClassUtils.ISelect.CLASS_TYPE);
                        List<LitClassType> list = res1.getLitClassTypes();
                        if (list != null) {
                            LitClassOptDao.Instance().insertClassTypeList(list);
                            // Each non-empty content from the server is used to delete matching
                            // rows tagged 2, after the server rows were inserted.
                            for (LitClassType type : list) {
                                if (type == null || TextUtils.isEmpty(type.getContent())) {
                                    continue;
                                }
                                LitClassOptDao.Instance().delete(LitClassUtils.ISelect.CLASS_TYPE, 2, type.getContent());
                            }
                        }
                    }
                }
            }

            @Override
            public void afterResponse(int id, int action, Object res, Bundle extraData) {

            }
        };
        return mRPCClient.runGetHttps("/litclass/class/type/list/get", null, LitClassTypeListRes.class, responseListener, null);
    }

    public int requestTeachJob() {
        CloudCommand.OnResponseListener responseListener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int id, int action, Object res) {
                if (action == 0) {
                    TeacherJobListRes res1 = (TeacherJobListRes) res;
                    if (res1 != null) {
                        LitClassOptDao.Instance().delete(1, LitClassUtils.ISelect.TEACH_JOB);
                        List<TeacherJob> list = res1.getTeacherJobs();
                        if (list != null) {
                            LitClassOptDao.Instance().insertTeachJobList(list);
                            for (TeacherJob type : list) {
                                if (type == null || TextUtils.isEmpty(type.getContent())) {
                                    continue;
                                }
                                LitClassOptDao.Instance().delete(LitClassUtils.ISelect.TEACH_JOB, 2, type.getContent());
                            }
                        }
                    }
                }
            }

            @Override
            public void afterResponse(int id, int action, Object res, Bundle extraData) {

            }
        };
        return mRPCClient.runGetHttps("/litclass/teacher/job/list/get", null, TeacherJobListRes.class, responseListener, null);
    }

    public int requestTeachSub() {
        CloudCommand.OnResponseListener responseListener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int id, int action, Object res) {
                if (action == 0) {
                    TeacherSubjectListRes res1 = (TeacherSubjectListRes) res;
                    if (res1 != null) {
                        LitClassOptDao.Instance().delete(1, LitClassUtils.ISelect.TEACH_SUB);
                        List<TeacherSubject> list = res1.getTeacherSubjects();
                        if (list != null) {
                            LitClassOptDao.Instance().insertTeachSubList(list);
                            for (TeacherSubject type : list) {
                                if (type == null || TextUtils.isEmpty(type.getContent())) {
                                    continue;
                                }
                                LitClassOptDao.Instance().delete(LitClassUtils.ISelect.TEACH_SUB, 2, type.getContent());
                            }
                        }
                    }
                }
            }

            @Override
            public void afterResponse(int id, int action, Object res, Bundle extraData) {

            }
        };
        return mRPCClient.runGetHttps("/litclass/teacher/subject/list/get", null, TeacherSubjectListRes.class, responseListener, null);
    }

}
