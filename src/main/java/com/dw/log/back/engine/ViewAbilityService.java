/*
 * Measures how long tracked views stay visible and reports each interval through BackLogMonitor.
 * Track, update and cancel requests are queued on a single sync thread, which edits the task list.
 * A scheduled tracker thread rescans that list at a fixed delay and asks ViewWorker whether each
 * view has become visible or hidden. Visible objects join a per-activity table and start their
 * timer; hidden, dropped or destroyed ones leave the table and report their elapsed time.
 * Main-thread lifecycle callbacks restart timers on return to the foreground, report every open
 * interval when the app leaves it, and clear an activity's entries when the activity is destroyed.
 */
package com.dw.log.back.engine;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;

import androidx.collection.ArraySet;
import androidx.collection.LongSparseArray;

import com.dw.log.back.BackLogMonitor;
import com.dw.log.back.Logger;
import com.dw.log.back.OnLogInfo;
import com.dw.log.back.obj.ViewTrackObj;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * View服务
 * <p>
 */
public class ViewAbilityService implements Application.ActivityLifecycleCallbacks {
    /**
     * taskLock guards every use of trackTasks, mapLock every use of actViews, and setLock each
     * per-activity set. Where both are held, mapLock comes before setLock.
     */
    private final Object setLock = new Object(), taskLock = new Object(), mapLock = new Object();
    /**
     * Guarded by taskLock. It is touched by the sync thread, the scan thread and
     * onActivityDestroyed on the main thread.
     */
    private List<ViewTrackTask> trackTasks;
    private ScheduledExecutorService trackerExecutor;
    private ExecutorService syncExecutor;
    /**
     * Keyed by the activity id from ViewTrackObj.getActId. Holds the objects that the scan has
     * most recently reported as visible in that activity.
     */
    private LongSparseArray<Set<ViewTrackObj>> actViews;
    /**
     * Starts true. It is set false only by the posted check in onActivityStopped and is read in
     * onActivityResumed to detect a return from the background.
     */
    private boolean isForeground;
    private final Handler mainHandler;

    /**
     * The scan is scheduled before actViews and mainHandler are assigned, but its zero initial
     * delay runs on another thread, and ScanTask catches any exception from an early run.
     */
    public ViewAbilityService(long intervalMs) {
        //任务列表
        trackTasks = new ArrayList<>();
        isForeground = true;
        // One thread runs TrackTask, UpdateTask and CancelTask in submission order. A cancel
        // queued after a track for the same view therefore finds the task that the track added.
        syncExecutor = Executors.newSingleThreadExecutor(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable runnable) {
                Thread newThread = new Thread(runnable);
                newThread.setName("ViewSyncThread");
                return newThread;
            }
        });
        // With a fixed delay, each scan starts intervalMs after the previous one finishes, so
        // scans never overlap. The first scan starts immediately.
        trackerExecutor = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable runnable) {
                Thread newThread = new Thread(runnable);
                newThread.setName("ViewTrackerThread");
                return newThread;
            }
        });
        //周期性扫描View可见性
        trackerExecutor.scheduleWithFixedDelay(new ScanTask(),
                0, intervalMs, TimeUnit.MILLISECONDS);
        actViews = new LongSparseArray<>();
        mainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * 跟踪acitvity中指定的view
     *
     * @param trackObj
     */
    public void trackView(ViewTrackObj trackObj) {
        // Only queues the request; the task list changes later on the sync thread.
        if (syncExecutor != null) {
            syncExecutor.execute(new TrackTask(trackObj));
        }
    }

    /**
     * 更新View的日志内容
     *
     * @param v
     * @param logInfo
     */
    public void updateViewLog(View v, OnLogInfo logInfo) {
        // Matching happens later, by view identity. UpdateTask holds the view weakly, so if the
        // view is collected before the task runs, nothing happens.
        if (syncExecutor != null) {
            syncExecutor.execute(new UpdateTask(v, logInfo));
        }
    }

    public void cancelTrack(View v) {
        if (syncExecutor != null) {
            syncExecutor.execute(new CancelTask(v));
        }
    }

    /**
     * Looks up the set under mapLock, then removes the object under setLock after mapLock is
     * released. If the activity has no entry, there is nothing to remove.
     */
    private void removeFromActTable(ViewTrackObj trackObj) {
        //原来在集合中
        final long actId = trackObj.getActId();
        final Set<ViewTrackObj> viewTrackObjs;
        synchronized (mapLock) {
            viewTrackObjs = actViews.get(actId);
        }
        if (viewTrackObjs != null) {
            //删除
            synchronized (setLock) {
                viewTrackObjs.remove(trackObj);
            }
        }
    }

    /**
     * Creates the activity's set on first use. Because it is a Set, repeated onVisible calls for
     * the same object keep a single entry.
     */
    private void addToActTable(ViewTrackObj trackObj) {
        final long actId = trackObj.getActId();
        Set<ViewTrackObj> viewTrackObjs;
        synchronized (mapLock) {
            viewTrackObjs = actViews.get(actId);
            if (viewTrackObjs == null) {
                viewTrackObjs = new ArraySet<>();
                actViews.put(actId, viewTrackObjs);
            }
        }
        //添加到集合中去
        synchronized (setLock) {
            viewTrackObjs.add(trackObj);
        }
    }

    /**
     * Measures elapsed time with elapsedRealtime against the stored start. The start is reset
     * before the 100 ms check, so a short interval that is dropped cannot be reported later.
     * Example: start 10000 and now 10080 give 80, which is discarded; now 10450 would give 450,
     * which is reported.
     */
    private void reportBackEvent(ViewTrackObj trackObj) {
        final long backStartTime = trackObj.getBackStartTime();
        // A non-positive start time means no timer is running, and nothing is reported.
        if (backStartTime <= 0) {
            return;
        }
        final long width = SystemClock.elapsedRealtime() - backStartTime;
        //重置开始时间
        trackObj.resetBackTime();
        if (width < 100) {
            //时间太短,不统计了.
            return;
        }
        final OnLogInfo logInfo = trackObj.getLogInfo();
        if (logInfo != null) {
            BackLogMonitor.callBackEvent(width, logInfo);
        } else if (!TextUtils.isEmpty(trackObj.pageNameWithId)) {
            final String pageNameWithId = trackObj.pageNameWithId;
            final String logTrackInfo = trackObj.logTrackInfo;
            final HashMap<String, String> extInfo = trackObj.extInfo;
            BackLogMonitor.callBackEvent(width, new OnLogInfo() {
                @Override
                public String getBackPageNameWithId() {
                    return pageNameWithId;
                }

                @Override
                public String getBackLogTrackInfo() {
                    return logTrackInfo;
                }

                @Override
                public HashMap<String, String> getBackExtInfo() {

                    return extInfo;
                }
            });
        }
    }

    /**
     * Track周期执行任务
     */
    class ScanTask implements Runnable {

        /**
         * The catch keeps one failing scan from ending the periodic schedule, because a scheduled
         * task that throws is never run again.
         */
        @Override
        public void run() {
            try {
                scanTasks();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        private void scanTasks() {
            // Holding taskLock for the whole pass blocks track, update and cancel work and
            // activity destruction until the scan finishes. Walking backwards means that removing
            // index i leaves the indexes still to visit unchanged.
            synchronized (taskLock) {
                final int estimatedTaskSize = trackTasks.size();
                Logger.d("当前共有扫描任务数：" + estimatedTaskSize);
                for (int i = estimatedTaskSize - 1; i >= 0; i--) {
                    final ViewTrackTask task = trackTasks.get(i);
                    if (task == null) {
                        //删除
                        trackTasks.remove(i);
                        continue;
                    }
                    boolean shouldRemove = checkTask(task);
                    if (shouldRemove) {
                        //删除
                        trackTasks.remove(i);
                    }
                }
            }
        }

        /**
         * Returns whether the task should leave the list. A live object gets its verdict from
         * ViewWorker.dispatchVisibility, which also fires onVisible or onInVisible. A missing or
         * destroyed object defaults to removal, and so does any exception.
         */
        private boolean checkTask(ViewTrackTask viewTask) {
            try {
                viewTask.saveLogBody();
                boolean shouldRemove = true;
                //是否当前界面展示了
                if (viewTask.getTrackObj() != null && !viewTask.getTrackObj().isDestroyed()) {
                    shouldRemove = ViewWorker.dispatchVisibility(viewTask, new ViewWorker.OnVisibleChanged() {
                        @Override
                        public void onVisible(ViewTrackObj trackObj) {
                            if (trackObj == null || trackObj.isDestroyed()) {
                                return;
                            }
                            // Joining the table makes the object reachable by the foreground,
                            // background and destroy handlers.
                            addToActTable(trackObj);
                            trackObj.startBackTime();
                        }

                        @Override
                        public void onInVisible(ViewTrackObj trackObj) {
                            if (trackObj == null || trackObj.isDestroyed()) {
                                return;
                            }
                            // The object leaves the table before reporting, so a background report
                            // running at the same time no longer sees it.
                            removeFromActTable(trackObj);
                            if (!trackObj.isDestroyed()) {
                                reportBackEvent(trackObj);
                            }
                        }
                    });
                }
                // When a live object's task is dropped, the object is taken out of the table and
                // its running interval is reported first. A destroyed object was already reported
                // by onActivityDestroyed and is skipped.
                if (shouldRemove) {
                    //需要删除task
                    final ViewTrackObj trackObj = viewTask.getTrackObj();
                    //防御下
                    if (!trackObj.isDestroyed()) {
                        removeFromActTable(trackObj);
                        reportBackEvent(trackObj);
                    }
                }
                return shouldRemove;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        }
    }

    class TrackTask implements Runnable {

        private ViewTrackObj trackObj;

        TrackTask(ViewTrackObj trackObj) {
            this.trackObj = trackObj;
        }

        @Override
        public void run() {
            try {
                addOrUpdateTask();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * If the view is already tracked, its existing task is kept and only takes the new log
         * info; otherwise a new task is appended. Matching uses reference identity, not equals.
         */
        private void addOrUpdateTask() {
            if (trackObj != null) {
                View view = trackObj.getView();
                if (view != null && trackTasks != null) {
                    synchronized (taskLock) {
                        for (int i = trackTasks.size() - 1; i >= 0; i--) {
                            ViewTrackTask task = trackTasks.get(i);
                            if (task != null) {

                                if (task.getView() == view) {
                                    //更新配置
                                    ViewTrackObj trackObj1 = task.getTrackObj();
                                    if (trackObj1 != null) {
                                        trackObj1.setLogInfo(this.trackObj.getLogInfo());
                                    }
                                    //找到就直接返回
                                    return;
                                }
                            }
                        }
                        // The ViewTrackTask constructor reads the view's tag, so the tag captured
                        // is the one present when the sync thread runs this task.
                        ViewTrackTask ViewTrackTask = new ViewTrackTask(trackObj);
                        trackTasks.add(ViewTrackTask);
                    }
                }
            }
        }
    }

    class UpdateTask implements Runnable {

        private WeakReference<View> viewRef;
        private OnLogInfo logInfo;

        UpdateTask(View v, OnLogInfo logInfo) {
            viewRef = new WeakReference<>(v);
            this.logInfo = logInfo;
        }

        @Override
        public void run() {
            try {
                applyLogInfo();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Updates the first task, searching from the end, whose view is the same instance. With no
         * match, nothing changes.
         */
        private void applyLogInfo() {
            View v = viewRef.get();
            if (v == null) {
                return;
            }
            if (trackTasks != null) {
                synchronized (taskLock) {
                    for (int i = trackTasks.size() - 1; i >= 0; i--) {
                        ViewTrackTask task = trackTasks.get(i);
                        if (task != null) {

                            if (task.getView() == v) {
                                //更新
                                task.getTrackObj().setLogInfo(logInfo);
                                //找到就直接返回
                                return;
                            }
                        }
                    }
                }
            }
        }
    }

    class CancelTask implements Runnable {

        private View view;

        CancelTask(View v) {
            this.view = v;
        }

        @Override
        public void run() {
            try {
                removeTask();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Drops the first task, searching from the end, whose view is this instance. No interval
         * is reported here.
         */
        private void removeTask() {
            if (view == null || trackTasks == null) {
                return;
            }
            synchronized (taskLock) {
                for (int i = trackTasks.size() - 1; i >= 0; i--) {
                    ViewTrackTask task = trackTasks.get(i);
                    if (task != null) {

                        if (task.getView() == view) {
                            //找到就移除
                            trackTasks.remove(i);
                            //删除就直接返回
                            return;
                        }
                    }
                }
            }

        }
    }

    //start activity lifecycle
    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    /**
     * On the first resume after the posted check marked the app as backgrounded, every object
     * still in the table restarts its timer, so time spent in the background is not counted.
     * Foreground status is checked again through ActivityManager before doing this.
     */
    @Override
    public void onActivityResumed(Activity activity) {
        if (!isForeground && isAppInForeground(activity.getApplicationContext())) {
            //在跳转过程中过来的.此时如果有未录入的则添加进去
            synchronized (mapLock) {
                // Both locks are taken in the documented order, mapLock before setLock, the same
                // order onActivityDestroyed and reportAllPending use.
                for (int i = actViews.size() - 1; i >= 0; i--) {
                    try {
                        final Set<ViewTrackObj> viewTrackObjs = actViews.valueAt(i);
                        if (viewTrackObjs == null || viewTrackObjs.isEmpty()) {
                            continue;
                        }
                        synchronized (setLock) {
                            for (ViewTrackObj tmpTrackObj : viewTrackObjs) {
                                tmpTrackObj.startBackTime();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        isForeground = true;
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    /**
     * The foreground check is posted, so it runs on the main thread after this callback returns.
     * If the app is then neither foreground nor visible, every open interval is reported and
     * isForeground is cleared.
     */
    @Override
    public void onActivityStopped(Activity activity) {
        final Context applicationContext = activity.getApplicationContext();
        if (mainHandler != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (!isAppInForeground(applicationContext)) {
                        //app退出前台了,把所有view的时间都统计了.
                        reportAllPending();
                        isForeground = false;
                    }
                }
            });
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    /**
     * Removes one task, the first found from the end with this activity id. It then removes the
     * activity's whole set from the table, marking each object destroyed and reporting its
     * interval. Later scans then drop any remaining tasks of those objects without reporting
     * again. An id of -1 skips everything.
     */
    @Override
    public void onActivityDestroyed(Activity activity) {
        final long actId = ViewTrackObj.generateActId(activity);
        if (actId != -1) {
            try {
                synchronized (taskLock) {
                    for (int i = trackTasks.size() - 1; i >= 0; i--) {
                        final ViewTrackTask task = trackTasks.get(i);
                        if (task == null) {
                            continue;
                        }
                        if (task.getActId() == actId) {
                            //删除
                            trackTasks.remove(i);
                            break;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                //看原来位置停留的时间
                synchronized (mapLock) {
                    final Set<ViewTrackObj> viewTrackObjs = actViews.get(actId);
                    // The set is removed before iterating, but the iteration stays under mapLock,
                    // so other lookups see either the full entry or none.
                    actViews.remove(actId);
                    if (viewTrackObjs != null && !viewTrackObjs.isEmpty()) {
                        synchronized (setLock) {
                            for (ViewTrackObj tmpTrackObj : viewTrackObjs) {
                                tmpTrackObj.setDestroyed(true);
                                reportBackEvent(tmpTrackObj);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reports and resets every object in the table but leaves them there, so onActivityResumed can
     * restart their timers.
     */
    private void reportAllPending() {
        synchronized (mapLock) {
            for (int i = actViews.size() - 1; i >= 0; i--) {
                try {
                    final Set<ViewTrackObj> viewTrackObjs = actViews.valueAt(i);
                    if (viewTrackObjs == null || viewTrackObjs.isEmpty()) {
                        continue;
                    }
                    synchronized (setLock) {
                        for (ViewTrackObj tmpTrackObj : viewTrackObjs) {
                            reportBackEvent(tmpTrackObj);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * * 判断当前应用程序处于前台还是后台?
     *
     * @param context
     * @return
     */
    private static boolean isAppInForeground(Context context) {
        // True only when a process whose name equals the package name has foreground or visible
        // importance. A null process list counts as background.
        final ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        final List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager
                .getRunningAppProcesses();
        if (appProcesses == null) {
            return false;
        }
        final String packageName = context.getPackageName();
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.processName.equals(packageName)
                    && (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                    || appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE)) {
                return true;
            }
        }
        return false;
    }
}
