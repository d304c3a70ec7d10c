package com.dw.btime.engine;

import android.content.Context;
import android.os.Bundle;
import com.dw.btime.base_library.helper.BTExecutorService;
import com.dw.btime.base_library.utils.GsonUtil;
import com.dw.btime.config.BaseMgr;
import com.dw.btime.dto.file.FileData;
import com.dw.btime.dto.litclass.Activity;
import com.dw.btime.dto.litclass.ActivityItem;
import com.dw.btime.dto.litclass.HomeWorkData;
import com.dw.btime.dto.litclass.HomeWorkRemarkData;
import com.dw.btime.dto.litclass.HomeWorkSubmitData;
import com.dw.btime.dto.litclass.HomeWorkSubmitDataItem;
import com.dw.btime.dto.litclass.HomeWorkSubmitType;
import com.dw.btime.dto.litclass.HomeWorkSubmitTypeListRes;
import com.dw.btime.dto.litclass.LitClass;
import com.dw.btime.dto.litclass.NoticeReceiveInfo;
import com.dw.btime.dto.litclass.Student;
import com.dw.btime.dto.litclass.StudentCardInfo;
import com.dw.btime.dto.litclass.StudentCardInfoListRes;
import com.dw.btime.engine.dao.HomeWorkSubmitDataDao;
import com.dw.btime.engine.dao.HomeWorkSubmitTypeDao;
import com.dw.btime.engine.dao.LitClassActivityDao;
import com.dw.btime.engine.dao.StudentCardInfoDao;
import com.dw.btime.engine.net.CloudCommandUtils;
import com.dw.btime.litclass.LitClassUtils;
import com.dw.btime.util.BTNetWorkUtils;
import com.dw.btime.util.Utils;
import com.google.gson.Gson;
import com.tencent.mmkv.MMKV;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class LitClassMgr extends BaseMgr {
    private MMKV kvStore;
    private Context context;
    private String currentKey;
    private HomeWorkUploader homeWorkUploader;
    private HashMap<String, List<HomeWorkSubmitData>> homeWorkCache;
    private List<LitClass> litClassList;
    private HashMap<Long, List<Student>> studentCache;
    private HashMap<String, List<NoticeReceiveInfo>> noticeReceiveInfoCache;
    private HashMap<Long, HomeWorkRemarkData> homeWorkRemarkCache;


    public int requestSubmitTypeList() {
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int method, int rc, Object obj) {
                if (rc == 0) {
                    HomeWorkSubmitTypeListRes res = (HomeWorkSubmitTypeListRes) obj;
                    if (null != res) {
                        List<HomeWorkSubmitType> typeList = res.getTypes();

                        // On success the stored type list is replaced as a whole. A response
                        // without a list leaves the table empty.
                        HomeWorkSubmitTypeDao.Instance().deleteAll();
                        if (typeList != null) {
                           HomeWorkSubmitTypeDao.Instance().insertList(typeList);
                        }
                    }
                }
            }
            @Override
            public void afterResponse(int method, int rc, Object obj, Bundle extra) {

            }
        };
        return mRPCClient.runGetHttps("/litclass/homework/submit/type/list/get", null, HomeWorkSubmitTypeListRes.class, listener, null);
    }

    public int requestEditLocalHomeWork(long cid, long actId, long sid, final long hid) {
        // Only a result of 0 marks the cached copy as being edited, but the upload is restarted
        // whatever the result.
        int command = homeWorkUploader.requestEditLocalWork(hid);
        if (command == 0) {
            String key = buildKey(cid, actId, sid);
            if(homeWorkCache != null) {
                List<HomeWorkSubmitData> dataList = homeWorkCache.get(key);
                if(dataList != null) {
                    for(HomeWorkSubmitData data : dataList) {
                        // getHid() is unboxed, so this compares values, not Long references.
                        if(data != null && data.getHid() != null && data.getHid() == hid) {
                            // mark as being edited
                            data.setLocal(6);
                            break;
                        }
                    }
                }
            }
        }
        startHomeWorkUpload();
        return command;
    }

    public void cancelEditLocalHomeWork(long cid, long actId, long sid, final long hid) {
        String key = buildKey(cid, actId, sid);
        HomeWorkSubmitData submitData = null;
        if (homeWorkCache != null) { //cache
            List<HomeWorkSubmitData> dataList = homeWorkCache.get(key);
            if (dataList != null) {
                submitData = findSubmitData(dataList, hid);
            }
        }
        // The row is looked up in the cache first, then among local rows by hid, then by the full
        // cid/actId/sid/hid tuple.
        if (submitData == null) {
            submitData = HomeWorkSubmitDataDao.Instance().queryLocalHomeWork(hid);
        }
        if (submitData == null) {
            submitData = HomeWorkSubmitDataDao.Instance().querySubmitData(cid, actId, sid, hid);
        }
        if (submitData != null) {
            // Only a row in the being-edited state 6 is rolled back. It returns to state 1, and so
            // does every item whose state is neither null nor 0, so items in state 0 keep 0.
            if (submitData.getLocal() != null && submitData.getLocal() == 6) {
                submitData.setLocal(1);
                List<HomeWorkSubmitDataItem> items = submitData.getItemList();
                if (items != null) {
                    for (HomeWorkSubmitDataItem item : items) {
                        if (item != null && item.getLocal() != null && item.getLocal() != 0) {
                            item.setLocal(1);
                        }
                    }
                }
                // The row is saved before the uploader is told, so the uploader sees the restored
                // state. The upload only restarts when a network is available.
                HomeWorkSubmitDataDao.Instance().update(submitData);
                if (homeWorkUploader != null) {
                    homeWorkUploader.updateHomeWorkAfterEditDone(submitData);
                    homeWorkUploader.removeFile(submitData.getHid());
                    homeWorkUploader.postHomeWorkNotification(submitData, false);
                }
                if (BTNetWorkUtils.networkIsAvailable(context)) {
                    startHomeWorkUpload();
                }
            }
        }
    }

    public boolean addHomework(HomeWorkSubmitData data, boolean isUpload) {
        boolean ret = false;
        // The cache only changes after the insert returns a positive row id, so a failed insert
        // leaves the cache untouched and returns false.
        long id = HomeWorkSubmitDataDao.Instance().insert(data);
        if (id > 0) {
            String key = LitClassUtils.getHomeWorkKey(data);
            if (homeWorkCache == null) {
                homeWorkCache = new HashMap<>();
            }
            List<HomeWorkSubmitData> dataList = null;
            if (homeWorkCache.containsKey(key)) {
                dataList = homeWorkCache.get(key);
            }
            if (dataList == null) {
                dataList = new ArrayList<>();
            }
            dataList.add(data);
            homeWorkCache.put(key, dataList);
            ret = true;

            if (isUpload) {
                if (BTNetWorkUtils.networkIsAvailable(context)) {
                    startHomeWorkUpload();
                }
            }
            // The activity is marked with completion status 0 even when isUpload is false.
            updateCompleteStatus(data, 0);
        }
        return ret;
    }

    /**
     * The parameters come in (cid, sid, actId) order, but buildKey takes (cid, actId, sid), so
     * callers must pass sid second here. Only the first row whose hid matches is removed, and the
     * loop stops there, so the index shift after remove(i) does no harm.
     */
    private void removeHomeWorkFromCache(long cid, long sid, long actId, final long hid) {
        if (homeWorkCache != null) {
            String key = buildKey(cid, actId, sid);
            List<HomeWorkSubmitData> dataList = homeWorkCache.get(key);
            if (dataList != null) {
                for (int i = 0; i < dataList.size(); i++) {
                    HomeWorkSubmitData data = dataList.get(i);
                    if (data != null && data.getHid() != null && data.getHid() == hid) {
                        dataList.remove(i);
                        break;
                    }
                }
            }
        }
    }

    public void startHomeWorkUpload() {
        if (BTNetWorkUtils.networkIsAvailable(context)) {
            homeWorkUploader.start();
        } else {
            if (homeWorkUploader != null) {
                homeWorkUploader.copyPhotoIfNeed();
            }
        }
    }


    private void updateCompleteStatus(HomeWorkSubmitData homeWorkSubmitData, int status) {
        if (homeWorkSubmitData == null) {
            return;
        }
        long cid = homeWorkSubmitData.getCid() == null ? 0 : homeWorkSubmitData.getCid();
        long actid = homeWorkSubmitData.getActid() == null ? 0 : homeWorkSubmitData.getActid();
        // The activity is looked up in memory first, then as a local row, then as a synced row. If
        // none is found, or it has no item of type 7, or that item's JSON does not parse, the
        // method returns without changing anything.
        Activity activity = findActivity(cid, actid);
        if (activity == null) {
            activity = LitClassActivityDao.Instance().queryLocalActivity(actid);
        }
        if (activity == null) {
            activity = LitClassActivityDao.Instance().queryActivity(actid);
        }
        if (activity == null) {
            return;
        }
        // homework item of the activity
        ActivityItem item = LitClassUtils.getLitActiItem(activity.getItemList(), 7);
        if (item == null) {
            return;
        }
        String data = item.getData();
        HomeWorkData homeWorkData = null;
        Gson gson = GsonUtil.createGson();
        if (data != null) {
            try {
                homeWorkData = gson.fromJson(data, HomeWorkData.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (homeWorkData == null) {
            return;
        }
        homeWorkData.setCompleteStatus(status);
        // Only the item's JSON string is rewritten. The activity is then saved to the database and
        // pushed back into the in-memory copy.
        item.setData(gson.toJson(homeWorkData));

        LitClassActivityDao.Instance().update(activity);
        updateActivity(activity, activity, 0, 0);

        final MsgMgr msgMgr = BTEngine.singleton().getMsgMgr();
        // The message cache is updated on the caller's thread, while the message database write
        // runs later on the executor.
        msgMgr.updateUserMsgByLitActIdInCache(activity);
        final Activity actNew = activity;
        BTExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                msgMgr.updateUserMsgByLitActIdInDb(actNew);
            }
        });
    }

    public boolean editHomeWork(HomeWorkSubmitData oldData, HomeWorkSubmitData newData) {
        // A local row is updated in place. Any other row is deleted and newData is inserted as a
        // new row, and an insert that returns no positive id ends the method with false.
        if (LitClassUtils.isLocal(oldData)) {
            HomeWorkSubmitDataDao.Instance().update(newData);
        } else {
            HomeWorkSubmitDataDao.Instance().deleteAt(oldData);
            long id = HomeWorkSubmitDataDao.Instance().insert(newData);
            if (id <= 0) {
                return false;
            }
        }
        if (LitClassUtils.isLocal(oldData)) {
            updateWorkHome(oldData, newData);
        } else {
            String key = LitClassUtils.getHomeWorkKey(oldData);
            // When homeWorkCache has not been created yet, the cache is not filled here.
            if (homeWorkCache != null) {
                List<HomeWorkSubmitData> list = homeWorkCache.get(key);
                if (list != null) {
                    LitClassUtils.updateHomeworkInCache(oldData, newData, list);
                } else {
                    list = new ArrayList<>();
                    list.add(newData);
                    homeWorkCache.put(key, list);
                }
            }
        }
        // The uploader gets the new data and drops its file for this hid, so the next upload
        // starts from the edited contents.
        if (homeWorkUploader != null) {
            homeWorkUploader.updateHomeWorkAfterEditDone(newData);
            homeWorkUploader.removeFile(newData.getHid());
        }
        if (BTNetWorkUtils.networkIsAvailable(context)) {
            startHomeWorkUpload();
        }
        updateCompleteStatus(newData, 0);
        return true;
    }

    public boolean reuploadHomeWork(HomeWorkSubmitData data) {
        LitClassUtils.resetUploadRetry(data);
        int ret = HomeWorkSubmitDataDao.Instance().update(data);
        // The uploader copy is only dropped and the upload only restarted when the database update
        // touched at least one row. The retry state has already been reset on data before the
        // update.
        if (ret > 0) {
            homeWorkUploader.deleteHomeWork(data);
            if (BTNetWorkUtils.networkIsAvailable(context)) {
                startHomeWorkUpload();
            }
            return true;
        }
        return false;
    }

    public void resetHomeWorkUploadState() {
        //reset homework upload state
        List<HomeWorkSubmitData> dataList = HomeWorkSubmitDataDao.Instance().queryLastUploadHomeWorks();
        if (dataList != null) {
            long now = System.currentTimeMillis();
            // 2 * 24 * 60 * 60 * 1000 is 172,800,000 ms, or 48 hours, which still fits in int
            // before it widens to long. A row created at or after this cutoff counts as recent.
            long deadline = now - 2 * 24 * 60 * 60 * 1000;
            for (int i = 0; i < dataList.size(); i++) {
                HomeWorkSubmitData data = dataList.get(i);
                if (data != null) {
                    long time = 0;
                    if (data.getCreateTime() != null) {
                        time = data.getCreateTime().getTime();
                    }
                    // A null or -1 state that is under 48 hours old moves to -2, and an older one
                    // moves to 0. A row that is already -2 only drops to 0 once it passes the
                    // cutoff, so a second run within the window changes nothing.
                    if (data.getLocal() == null || data.getLocal() == -1) {
                        if (time >= deadline) {
                            data.setLocal(-2);
                        } else {
                            data.setLocal(0);
                        }
                        HomeWorkSubmitDataDao.Instance().update(data);
                    } else if (data.getLocal() == -2) {
                        if (time < deadline) {
                            data.setLocal(0);
                            HomeWorkSubmitDataDao.Instance().update(data);
                        }
                    }
                }
            }
        }
    }

    public void resetHomeWorkUpload(long classId) {
        List<HomeWorkSubmitData> dataList = HomeWorkSubmitDataDao.Instance().queryLocalAndLastRunUploadWorkList(classId);
        if (dataList != null) {
            for (int i = 0; i < dataList.size(); i++) {
                HomeWorkSubmitData data = dataList.get(i);
                if (data != null) {
                    // Unlike resetHomeWorkUploadState, every null or -1 row of this class goes
                    // straight to 0, whatever its age.
                    if (data.getLocal() == null || data.getLocal() == -1) {
                        data.setLocal(0);
                        HomeWorkSubmitDataDao.Instance().update(data);
                    }
                }
            }
        }
    }

    public int getLocalHomeWorkCount(long classId) {
        return HomeWorkSubmitDataDao.Instance().getLocalHomeWorkCount(classId);
    }

    /**
     * Reports how many of totalCount files have uploaded and passes the most recent FileData.
     */
    public interface FileUploadListener {
        void onFileUpload(int successCount, int totalCount, FileData lastData);
    }

    public HomeWorkSubmitData getHomeWorkInUploader(long hId) {
        if (homeWorkUploader != null) {
            return homeWorkUploader.getHomeWork(hId);
        }
        return null;
    }

    public HomeWorkSubmitData getLocalWork(long hid) {
        return HomeWorkSubmitDataDao.Instance().queryLocalHomeWork(hid);
    }

    public List<HomeWorkSubmitData> getLocalAndLastRunUploadWorkList(long classId) {
        return HomeWorkSubmitDataDao.Instance().queryLocalAndLastRunUploadWorkList(classId);
    }

    public List<HomeWorkSubmitData> getLocalHomeWorkList(long classId) {
        return HomeWorkSubmitDataDao.Instance().queryLocalWorkList(classId);
    }

    public int[] getWorkLocalState(long classId, boolean filter) {
        int toDoCount = 0;
        int finishCount = 0;
        int uploadingCount = 0;
        int errorCount = 0;
        List<HomeWorkSubmitData> allLocalDataList = filter ? getLocalAndLastRunUploadWorkList(classId) : getLocalHomeWorkList(classId);
        for (int i = 0; i < allLocalDataList.size(); i++) {
            HomeWorkSubmitData homeWorkData = allLocalDataList.get(i);
            if (homeWorkData != null) {
                if (homeWorkData.getLocal() == null || homeWorkData.getLocal() == -1) {
                    toDoCount++;
                } else if (homeWorkData.getLocal() == 3 || homeWorkData.getLocal() == 6) {
                    finishCount++;
                } else if (homeWorkData.getLocal() == 1) {
                    uploadingCount++;
                } else if(homeWorkData.getLocal() == 5) {
                    if(BTNetWorkUtils.networkIsAvailable(context)) {
                        uploadingCount ++;
                    } else {
                        finishCount ++;
                    }
                } else if (homeWorkData.getLocal() == 2) {
                    errorCount++;
                }
            }
        }
        return new int[]{toDoCount, finishCount, uploadingCount, errorCount};
    }

    public List<HomeWorkSubmitType> getHomeWorkSubmitTypeList() {
        return HomeWorkSubmitTypeDao.Instance().queryList();
    }

    public void setShowDragIndicatorFlag(boolean show) {
        if (kvStore != null) {
            // This uses commit, which writes synchronously, while the other flags use apply.
            kvStore.edit().putBoolean("lit_class_drag_indicator", show).commit();
        }
    }

    public void removeShowPhotoShopIndicatorFlag() {
        if (kvStore != null) {
            // Removing the key makes getShowPhotoShopIndicator return true again.
            kvStore.edit().remove("key_activity_photo_shop_indicator").apply();
        }
    }

    public boolean getShowPhotoShopIndicator() {
        boolean shop = false;
        if (kvStore != null) {
            shop = !kvStore.getBoolean("key_activity_photo_shop_indicator", false);
        }
        return shop;
    }

    public boolean isShowDragIndicator() {
        boolean show = false;
        if (kvStore != null) {
            // The stored value is read inverted, so the indicator shows while the key is absent or
            // false. Passing true to setShowDragIndicatorFlag hides it.
            show = !kvStore.getBoolean("lit_class_drag_indicator", false);
        }
        return show;
    }

    public void setShowClipVideoIndicatorFlag(long showTime) {
        if (kvStore != null) {
            kvStore.edit().putLong("lit_class_clip_video_indicator_show_time", showTime).apply();
        }
    }

    public long getLastShowClipVideoIndicatorTime() {
        long lastTime = 0;
        if (kvStore != null) {
            // The value is 0 when nothing has been stored yet or when kvStore is null.
            lastTime = kvStore.getLong("lit_class_clip_video_indicator_show_time", 0);
        }
        return lastTime;
    }

    public int requestBindCard(final String cardNumber, final long studentId, final long classId) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("sid", studentId);
        // The card number is trimmed, has its blanks removed by replaceBlank and is then
        // URI-encoded before it is sent. A null cardNumber throws here.
        params.put("cardNum", CloudCommandUtils.paramURIEncode(Utils.replaceBlank(cardNumber.trim())));
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int method, int rc, Object obj) {
                if(rc == 0) {
                    StudentCardInfoListRes res = (StudentCardInfoListRes) obj;
                    if(res != null) {
                        List<StudentCardInfo> cards = res.getCardInfos();
                        // Each card response replaces the stored cards of this student in this
                        // class with the returned list. A response without a list leaves none
                        // stored.
                        StudentCardInfoDao.Instance().delete(classId, studentId);
                        if(cards != null) {
                            StudentCardInfoDao.Instance().insertList(cards);
                        }
                    }
                }
            }

            @Override
            public void afterResponse(int method, int rc, Object obj, Bundle extra) {

            }
        };
        return mRPCClient.runPostHttps("/litclass/student/card/bind", params, null, StudentCardInfoListRes.class, listener);
    }

    public int requestCardInfos(final long classId, final long studentId) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("sid", studentId);

        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int method, int rc, Object obj) {
                if(rc == 0) {
                    StudentCardInfoListRes res = (StudentCardInfoListRes) obj;
                    if(res != null) {
                        List<StudentCardInfo> cards = res.getCardInfos();
                        StudentCardInfoDao.Instance().delete(classId, studentId);
                        if(cards != null) {
                            StudentCardInfoDao.Instance().insertList(cards);
                        }
                    }
                }
            }

            @Override
            public void afterResponse(int method, int rc, Object obj, Bundle extra) {

            }
        };
        return mRPCClient.runGetHttps("/litclass/student/card/infos/get", params, StudentCardInfoListRes.class, listener, null);
    }

    public int requestLossCard(final long cardID, final long studentId, final long classId) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("cardID", cardID);
        params.put("sid", studentId);
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int method, int rc, Object obj) {
                if(rc == 0) {
                    StudentCardInfoListRes res = (StudentCardInfoListRes) obj;
                    if(res != null) {
                        List<StudentCardInfo> cards = res.getCardInfos();
                        StudentCardInfoDao.Instance().delete(classId, studentId);
                        if(cards != null) {
                            StudentCardInfoDao.Instance().insertList(cards);
                        }
                    }
                }
            }

            @Override
            public void afterResponse(int method, int rc, Object obj, Bundle extra) {

            }
        };
        return mRPCClient.runPostHttps("/litclass/student/card/lose", params, null, StudentCardInfoListRes.class, listener);
    }

    public List<StudentCardInfo> getStudentCardInfoList(final long studentId, final long classId) {
        return StudentCardInfoDao.Instance().queryList(studentId, classId);
    }
}
