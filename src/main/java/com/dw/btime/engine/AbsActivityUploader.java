/*
 * Base for activity uploaders, supplying shared checks, status posting and reporting around
 * uploading an Activity and its items. Auto upload is allowed only while the activity's retry
 * count is below ACTIVITY_RETRY_COUNT and each local item of type 0, 1 or 2 has file-data retries
 * below that same limit. Status changes are posted to a main-thread handler, which updates
 * ActivityMgr, sends MSG_ACTIVITY_UPLOAD through the engine's message looper, and can show a
 * failure notification that the same handler cancels five seconds later. Progress from
 * ActivityUploadProgressHelper is clamped to the range 1 to 99.
 */
package com.dw.btime.engine;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.dw.baby.dto.BabyData;
import com.dw.baby.mgr.BabyDataMgr;
import com.dw.btime.R;
import com.dw.btime.base_library.config.LocalFileData;
import com.dw.btime.base_library.utils.AppUtils;
import com.dw.btime.base_library.utils.BTLog;
import com.dw.btime.base_library.utils.GsonUtil;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.dto.activity.Activity;
import com.dw.btime.dto.activity.ActivityItem;
import com.dw.btime.util.FileDataUtils;
import com.dw.btime.util.Utils;
import com.dw.core.utils.V;
import com.google.gson.Gson;
import com.dranoria.image.fundamental;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public abstract class AbsActivityUploader {

    /**
     * One limit is shared by the activity's retry count and each item's file-data upload retries;
     * with a limit of 4, counts 0 through 3 still allow auto upload.
     */
    public static final int ACTIVITY_RETRY_COUNT = 4;

    /**
     * Message code for mHandler: it calls the notify manager's cancelAll with 1000, the same
     * number used when the fail notifications are shown.
     */
    public static final int CANCEL_FAIL_NOTI = 1;

    public static final String MSG_ACTIVITY_UPLOAD_PROGRESS = "MSG.ACTIVITY.UPLOAD.PROGRESS";
    public static final String MSG_ACTIVITY_UPLOAD = "MSG.ACTIVITY.UPLOAD";
    public static final String MSG_ACTIVITY_UPLOAD_PROGRESS_PRE_ACT = "MSG.ACTIVITY.UPLOAD.PROGRESS.PRE.ACT";
    public static final String MSG_ACTIVITY_UPLOAD_CREATE_TEMP_FAIL = "MSG.ACTIVITY.UPLOAD.CREATE.TEMP.FAIL";

    protected Context mContext;

    /**
     * Bound to the main looper, so posted runnables and the delayed cancel run on the UI thread
     * whichever thread posts them.
     */
    protected Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case CANCEL_FAIL_NOTI:
                    BTEngine.singleton().getNotifyMgr().cancelAll(mContext, 1000);
                    break;
            }
        }
    };

    protected boolean allowUploadAuto(Activity act) {
        if (act == null) {
            return false;
        }
        // A null retry count counts as zero, so an activity that has never been retried passes
        // this check.
        int retryCount = 0;
        if (act.getRetryCount() != null) {
            retryCount = act.getRetryCount();
        }
        if (retryCount >= ACTIVITY_RETRY_COUNT) {
            return false;
        }
        List<ActivityItem> itemList = act.getItemList();
        return allowUploadAuto(itemList);
    }

    /**
     * Returns false at the first local item of type 0, 1 or 2 whose file retries are used up.
     * Items that are null, not local, untyped or of any other type are skipped, and a null or
     * empty list yields true.
     */
    protected boolean allowUploadAuto(List<ActivityItem> itemList) {
        if (itemList != null) {
            for (ActivityItem item : itemList) {
                if (item != null && ActivityMgr.isLocal(item) && item.getType() != null) {
                    if (item.getType() == 2 ||
                            item.getType() == 0 ||
                            item.getType() == 1) {
                        if (!needStartUploadAuto(item))
                            return false;
                    }
                }
            }
        }
        return true;
    }

    protected boolean allowUpload(ActivityItem item) {
        return ActivityMgr.allowUpload(item);
    }

    /**
     * For a qualifying item, retries are read from the item's data through FileDataUtils, and
     * missing file data or a missing count is treated as zero. For example, uploadRetries 3 gives
     * true and 4 gives false; an item that is not local, untyped or of another type gives false.
     */
    protected boolean needStartUploadAuto(ActivityItem item) {
        if (item != null && ActivityMgr.isLocal(item) && item.getType() != null) {
            if (item.getType() == 2 ||
                    item.getType() == 0 ||
                    item.getType() == 1) {
                LocalFileData fileData = FileDataUtils.createLocalFileData(item.getData());
                int retriesCount = 0;
                if (fileData != null && fileData.getUploadRetries() != null) {
                    retriesCount = fileData.getUploadRetries();
                }
                return retriesCount < ACTIVITY_RETRY_COUNT;
            }
        }
        return false;
    }

    /**
     * A null activity, a null list or an index out of range throws inside the try; the exception
     * is printed and null is returned instead.
     */
    protected ActivityItem getActivityItem(Activity act, int pos) {
        try {
            return act.getItemList().get(pos);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * act is dereferenced directly, so it must not be null. An item counts as uploaded when its
     * local value is null, 0 or -3, and any other value makes the result false; a null item list
     * counts as uploaded.
     */
    protected boolean isActivityFilesUploaded(Activity act) {
        List<ActivityItem> itemList = act.getItemList();
        if (itemList == null) {
            return true;
        }
        boolean result = true;
        for (ActivityItem vItem : itemList) {
            if (vItem != null && vItem.getLocal() != null &&
                    !(vItem.getLocal().intValue() == 0 ||
                            vItem.getLocal() == -3)) {
                result = false;
                break;
            }
        }
        return result;
    }

    /**
     * Null fileData, or data not flagged isOriQuality, gives false. When imageCount equals
     * fundamental.T_HEIF, a long image gives false, and so does a larger side under 2000: width
     * 1500 and height 1800 give a maximum of 1800, so the result is false. For any other
     * imageCount, an original-quality file stays true whatever its size.
     */
    protected boolean isOriginalQuality(LocalFileData fileData, int imageCount) {
        if (fileData != null) {
            boolean originalQuality = true;
            if (fileData.isOriQuality()) {
                if (imageCount == fundamental.T_HEIF) {
                    if (FileDataUtils.isLongImage(fileData)) {
                        return false;
                    } else {
                        int maxSize = Math.max(V.ti(fileData.getWidth()),
                                V.ti(fileData.getHeight()));
                        if(maxSize < 2000){
                            originalQuality = false;
                        }
                    }
                }
            }else {
                originalQuality = false;
            }
            return originalQuality;
        }
        return false;
    }

    /**
     * Walks the list backwards so that removing index i does not shift the items not yet visited.
     * Items whose local value is -3 are removed from the activity's own list in place, and the
     * same object is returned, so null input returns null.
     */
    protected Activity deleteErrorItem(Activity act) {
        if (act != null) {
            List<ActivityItem> outerItemList = act.getItemList();
            if (outerItemList != null) {
                for (int i = outerItemList.size() - 1; i >= 0; i--) {
                    ActivityItem item = outerItemList.get(i);
                    if (item != null && item.getLocal() != null &&
                            item.getLocal().intValue() == -3) {
                        outerItemList.remove(i);
                    }
                }
            }
        }
        return act;
    }

    /**
     * The return code goes under the key "Rc" as decimal text; for example, ret -1 is stored as
     * "-1".
     */
    protected HashMap<String, String> getExtLog(int ret) {
        HashMap<String, String> extLog = new HashMap<>();
        extLog.put("Rc", String.valueOf(ret));
        return extLog;
    }

    /**
     * The runtime class's simple name is passed as the second argument, so each subclass logs
     * under its own name.
     */
    protected void logUpload(String logType, HashMap<String, String> extLog) {
        AliAnalytics.logAppMonitor(logType, this.getClass().getSimpleName(), extLog);
    }

    /**
     * Logs only when there are 1 to 4 activities. It iterates from last to first, appends each
     * non-null activity's toLogString followed by "######", and reports the result under
     * "NoReadyAct". Any exception is swallowed so that this logging cannot break the caller.
     */
    protected void logActivityStatusLog(ArrayList<Activity> actList) {
        try {
            if (actList != null && !actList.isEmpty() && actList.size() < 5) {
                HashMap<String, String> extLog = new HashMap<>();
                StringBuilder statusBuilder = new StringBuilder();
                for (int i = actList.size() - 1; i >= 0; i--) {
                    Activity activity = actList.get(i);
                    if (activity != null) {
                        statusBuilder.append(activity.toLogString()).append("######");
                    }
                }
                extLog.put("ActivityStatus", statusBuilder.toString());
                logUpload("NoReadyAct", extLog);
            }
        } catch (Exception ignore) {
        }
    }

    /**
     * The duration is the current time minus the create time in milliseconds, so a null create
     * time gives roughly zero. actid is passed in separately rather than read from act.
     */
    protected void addActivityUploadTimeLog(Activity act, long actid) {
        if (act != null) {
            long createTime = act.getCreateTime() == null ? System.currentTimeMillis() : act.getCreateTime().getTime();
            long duration = System.currentTimeMillis() - createTime;
            HashMap<String, String> extLog = new HashMap<>();
            extLog.put("activityUploadDuration", String.valueOf(duration));
            extLog.put("activityId", String.valueOf(actid));
            AliAnalytics.logActivityUploadV3("Activity_Upload_Duration", extLog);
        }
    }

    /**
     * Copies by serializing to JSON and parsing back with the Gson from GsonUtil, so the result is
     * a new object built only from what that Gson writes. Null input or a Gson failure returns
     * null.
     */
    protected Activity clone(Activity srcAct) {
        if (srcAct != null) {
            Gson gson = GsonUtil.createGson();
            try {
                return gson.fromJson(gson.toJson(srcAct), Activity.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    // 临时文件创建失败：前台时发消息，否则显示失败通知
    protected void postActUploadCreateTempFail(final boolean canSendMessage) {
        // The message path needs both the app to be resumed and canSendMessage to be true.
        // Otherwise the failure notification is shown through showUploadFailNotification with 1000
        // and 0L.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Message msgUploading = Message.obtain();
                msgUploading.arg1 = 0;
                if (AppUtils.isAppResume(mContext) && canSendMessage) {
                    BTEngine.singleton().getMessageLooper().sendMessage(MSG_ACTIVITY_UPLOAD_CREATE_TEMP_FAIL, msgUploading);
                } else {
                    String notiText = mContext.getResources().getString(R.string.str_act_create_temp_file_fail);
                    BTEngine.singleton().getNotifyMgr().showUploadFailNotification(mContext, 1000, notiText, 0L, false);
                }
            }
        });
    }

    /**
     * bid, actid and the local status are read before posting, so the runnable uses the values
     * captured at call time even if the activity changes afterwards.
     */
    protected void postActivityNotification(Activity activity, final boolean updateInviteBar, final boolean showFailNotification) {
        if (activity == null) {
            return;
        }
        final long bid = V.toLong(activity.getBID());
        final long actId = V.toLong(activity.getActid());
        final int status = V.toInt(activity.getLocal());
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                BTEngine.singleton().getActivityMgr().updateActivityStatus(bid, actId, status, 0, 0);
                Message msgUploaded = Message.obtain();
                msgUploaded.arg1 = 0;
                Bundle bundle = msgUploaded.getData();
                bundle.putLong("actid", actId);
                bundle.putInt("status", status);
                bundle.putBoolean("update_invite_bar", updateInviteBar);
                BTEngine.singleton().getMessageLooper().sendMessage(MSG_ACTIVITY_UPLOAD, msgUploaded);
                // Only status 3 can raise the fail notification, and only when
                // showFailNotification is set; if no baby is found, the text uses an empty name.
                if (status == 3) {
                    if (showFailNotification) {
                        BabyData babyData = BabyDataMgr.getInstance().getBaby(bid);
                        String babyName = babyData != null ? babyData.getNickName() : "";
                        String notiText = mContext.getResources().getString(
                                R.string.str_act_fail_notification, babyName);
                        BTEngine.singleton().getNotifyMgr().showUploadFailNotification(
                                mContext, 1000, notiText, bid, false);
                        //5s取消通知
                        if (AppUtils.isAppResume(mContext) && mHandler != null) {
                            // The cancel is scheduled only while the app is resumed, so a
                            // notification shown in the background is not auto-cancelled here.
                            Message msgCancel = mHandler.obtainMessage(CANCEL_FAIL_NOTI);
                            mHandler.sendMessageDelayed(msgCancel, 5000L);
                        }
                    }
                }
            }
        });
    }

    /**
     * Writes to the log only when Utils.DEBUG is set.
     */
    public static void logActivityUpload(String logCont) {
        if (Utils.DEBUG) {
            BTLog.i("AbsActivityUploader", logCont);
        }
    }

    /**
     * Each uploader instance has its own helper, and both progress getters below read from it.
     */
    protected ActivityUploadProgressHelper activityUploadProgressHelper = new ActivityUploadProgressHelper();

    /**
     * Clamps the helper's value so that the reported progress never reaches 0 or 100. For example,
     * 100 or more becomes 99, 0 or a negative value becomes 1, and 57 stays 57.
     */
    protected int getSuperBidProgress(long bid) {
        int progress = activityUploadProgressHelper.calculateBidProgress(bid);
        if (progress >= 100) {
            progress = 99;
        }
        if (progress < 1) {
            progress = 1;
        }
        logActivityUpload("bid = " + bid + ", progress = " + progress);
        return progress;
    }

    /**
     * Applies the same 1 to 99 clamp as getSuperBidProgress, but to a single activity's progress.
     */
    protected int getSuperActProgress(long actid) {
        int progress = activityUploadProgressHelper.calculateActProgress(actid);
        if (progress >= 100) {
            progress = 99;
        }
        if (progress < 1) {
            progress = 1;
        }
        logActivityUpload("actId = " + actid + ", progress = " + progress);
        return progress;
    }

    /**
     * EDIT is 0 and NOT_EDIT is 1, so an int field left at its default value of 0 reads as EDIT.
     */
    public static class IsEdit {
        public static final int NOT_EDIT = 1;//不需要编辑
        public static final int EDIT = 0;//等待编辑
    }


}
