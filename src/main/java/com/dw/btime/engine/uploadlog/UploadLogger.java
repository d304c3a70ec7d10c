/*
 * Keeps one UploadLog per activity id in a static map that every thread shares. load creates a
 * fresh log seeded with step_0 and registers it under the activity's id. pick, convert, upload and
 * callApi add a step to the log found by the id taken from an Activity or LocalFileData, and send
 * reports that log. Steps for an id that has no log yet are dropped. Exceptions inside the lookups
 * and puts are caught and printed rather than thrown to the caller.
 */
package com.dw.btime.engine.uploadlog;

import android.util.LongSparseArray;

import com.dw.btime.base_library.config.LocalFileData;
import com.dw.btime.dto.activity.Activity;

/**
 * 本地帖子上传
 * 日志记录和上报工具
 */
public class UploadLogger {
    /**
     * Keyed by actId, and a null activity or a null id both map to 0, so all such uploads share
     * the entry at 0.
     */
    private static LongSparseArray<UploadLog> logMap;
    private static final Object lock = new Object();

    /**
     * Returns 0 for a null activity or a null actid, matching the default used by load.
     */
    private static long getActId(Activity activity) {
        if (activity == null) {
            return 0L;
        }

        return activity.getActid() != null ? activity.getActid() : 0L;
    }

    private static long getActId(LocalFileData data) {
        if (data == null) {
            return 0L;
        }

        return data.getActid() != null ? data.getActid() : 0L;
    }

    public static void load(Activity activity) {
        if (activity == null) {
            return;
        }

        try {
            // bid appears only in the step_0 text and is not part of the key.
            long bid = activity.getBID() == null ? 0L : activity.getBID();
            long actId = activity.getActid() == null ? 0L : activity.getActid();

            UploadLog uploadLog = new UploadLog();
            uploadLog.putStepInfo(UploadStep.step_0, "bid = " + bid + ", actId = " + actId);

            // This lock guards only the map, while each UploadLog locks its own entries.
            synchronized (lock) {
                if (logMap == null) {
                    logMap = new LongSparseArray<>();
                }
                // put replaces any log already stored for the same actId, so calling load again
                // starts that upload's record over.
                logMap.put(actId, uploadLog);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void putStepInfo(long actId, String step, String stepInfo) {
        UploadLog uploadLog = null;

        try {
            // The lookup happens under the lock, and the step is added outside it, relying on
            // UploadLog's own locking.
            synchronized (lock) {
                if (logMap != null) {
                    uploadLog = logMap.get(actId);
                }
            }

            if (uploadLog != null) {
                uploadLog.putStepInfo(step, stepInfo);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 投稿单页
     * 选图，预校验
     *
     * @param activity activity
     * @param step     上传步骤，使用 {@link UploadStep}
     * @param stepInfo 步骤结果记录
     */
    public static void pick(Activity activity, String step, String stepInfo) {
        putStepInfo(getActId(activity), step, stepInfo);
    }

    /**
     * 投稿单页
     * 水印，转码
     *
     * @param data     原始数据
     * @param step     上传步骤，使用 {@link UploadStep}
     * @param stepInfo 步骤结果记录
     */
    public static void convert(LocalFileData data, String step, String stepInfo) {
        putStepInfo(getActId(data), step, stepInfo);
    }

    /**
     * 投稿单页
     * 文件上传
     *
     * @param data     转码后数据
     * @param step     上传步骤，使用 {@link UploadStep}
     * @param stepInfo 步骤结果记录
     */
    public static void upload(LocalFileData data, String step, String stepInfo) {
        putStepInfo(getActId(data), step, stepInfo);
    }

    /**
     * 提取预签名url，添加至activityData，创建activity
     */
    public static void callApi(Activity activity, String step, String stepInfo) {
        putStepInfo(getActId(activity), step, stepInfo);
    }

    /**
     * 错误上报
     */
    public static void send(Activity activity) {
        // Reports the stored steps without removing the log, so later steps and later sends still
        // go to the same entry.
        try {
            long actId = getActId(activity);

            UploadLog uploadLog = null;

            synchronized (lock) {
                if (logMap != null) {
                    uploadLog = logMap.get(actId);
                }
            }

            if (uploadLog != null) {
                uploadLog.send();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 错误上报
     */
    public static void send(LocalFileData data) {
        // Resolves the id from LocalFileData, so it reaches the same entry as the Activity
        // overload whenever the two actids match.
        try {
            long actId = getActId(data);

            UploadLog uploadLog = null;

            synchronized (lock) {
                if (logMap != null) {
                    uploadLog = logMap.get(actId);
                }
            }

            if (uploadLog != null) {
                uploadLog.send();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
