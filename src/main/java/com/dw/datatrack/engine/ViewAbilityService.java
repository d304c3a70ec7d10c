/*
 * Keeps a registry of tracked views and updates them on a timer. trackView and cancelTrack only
 * queue SyncTask or CancelTask on a single sync thread, which edits two indexes: viewTasks maps a
 * tracker id to its ViewTrackTask, and activityTasks maps an activity key to that activity's task
 * list. A scheduler thread runs ScanTask every config.mInternal milliseconds; it passes each task
 * to ViewWorker.updateTask and drops the tasks it reports finished. When lifecycle listening is
 * on, the activity callbacks set per-activity counters that decide whether ScanTask scans, pauses
 * or releases an activity's tasks.
 */
package com.dw.datatrack.engine;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.collection.LongSparseArray;

import com.dw.datatrack.Logger;
import com.dw.datatrack.MobileTrack;
import com.dw.datatrack.cfg.ViewAbilityServiceCfg;
import com.dw.datatrack.obj.ViewTrackObj;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class ViewAbilityService implements Application.ActivityLifecycleCallbacks {
    /**
     * Guards viewTasks, while listLock guards activityTasks and the lists inside it. scanTasks and
     * syncTrack take trackLock while already holding listLock, so code needing both should take
     * them in that order.
     */
    private final Object trackLock = new Object();
    private final Object listLock = new Object();
    /**
     * Per-activity liveness counter. The lifecycle callbacks set it to Integer.MAX_VALUE on
     * resume, 3 on stop and -1 on destroy, and ScanTask counts it down.
     */
    private final LongSparseArray<AtomicInteger> activityCounters = new LongSparseArray<>();
    private ViewAbilityServiceCfg config;
    private LongSparseArray<ViewTrackTask> viewTasks = new LongSparseArray<>();//trackId:task
    private LongSparseArray<List<ViewTrackTask>> activityTasks = new LongSparseArray<>();//activityHash:[task]
    /**
     * Single thread, so track and cancel requests are applied one at a time, in the order they
     * were submitted.
     */
    private ExecutorService syncExecutor;
    private ScheduledExecutorService scheduler;

    public ViewAbilityService(@NonNull ViewAbilityServiceCfg config) {
        this.config = config;

        syncExecutor = Executors.newSingleThreadExecutor(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                final Thread trackThread = new Thread(r);
                trackThread.setName("ViewSyncThread");
                return trackThread;
            }
        });
        scheduler = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                final Thread trackThread = new Thread(r);
                trackThread.setName("ViewTrackerThread");
                return trackThread;
            }
        });
        // The first scan runs immediately. Fixed-rate runs of one task never overlap; a late run
        // waits for the previous one to finish.
        scheduler.scheduleAtFixedRate(new ScanTask(), 0, this.config.mInternal, TimeUnit.MILLISECONDS);

    }

    /**
     * Returns at once; SyncTask registers the request later on the sync thread.
     */
    public void trackView(@NonNull ViewTrackObj request) {
        if (syncExecutor != null) {
            syncExecutor.execute(new SyncTask(request));
        }
    }

    /**
     * Returns at once; CancelTask runs after any earlier queued track request.
     */
    public void cancelTrack(@NonNull ViewTrackObj request) {
        if (syncExecutor != null) {
            syncExecutor.execute(new CancelTask(request));
        }
    }

    class ScanTask implements Runnable {
        /**
         * Reused across lists and runs and cleared after each list. Only the single scheduler
         * thread touches it.
         */
        private List<ViewTrackTask> removable = new ArrayList<>();

        private ScanTask() {}

        @Override
        public void run() {
            // With logging on, exceptions are left uncaught, and an exception escaping a
            // fixed-rate task stops its later runs. With logging off, they are printed and
            // scanning continues.
            if (Logger.enableLog) {
                scanTasks();
            } else {
                try {
                    scanTasks();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        private void scanTasks() {
            Logger.i("ScanThread", "start Scan");
            final long start = SystemClock.elapsedRealtime();
            // Read from the global config on every scan, so this thread relies on MobileTrack.init
            // having set mGlobalTrackCfg.
            boolean autoListenActivityStatus = MobileTrack.mGlobalTrackCfg.viewAbilityServiceCfg.autoListenActivityStatus;
            synchronized (listLock) {
                int size = activityTasks.size() - 1;
                // Walks from the last index down because the destroy branch removes entries.
                // Walking forward, that removal would shift indexes still to be visited.
                for (int index = size; index >= 0; index--) {
                    long activityHashKey = activityTasks.keyAt(index);
                    //判断Activity是否销毁，如果销毁则无需延时调度
                    if (!autoListenActivityStatus) {
                        scanActivityTasks(index);
                    } else {
                        AtomicInteger actLiveCnt;
                        synchronized (activityCounters) {
                            actLiveCnt = activityCounters.get(activityHashKey);
                        }
                        // No counter means this activity key has not been seen by a lifecycle
                        // callback, so its tasks are neither scanned nor released.
                        if (actLiveCnt != null) {
                            // Worked case: after onActivityStopped sets 3, the next scans read 3,
                            // 2 and 1 and still scan. The fourth reads 0 and stops scanning. A
                            // resumed activity starts at Integer.MAX_VALUE.
                            int value = actLiveCnt.getAndDecrement();
                            if (value > 0) {
                                // Pushes a resumed activity's counter back to the top, so it never
                                // counts down into the stopped range while in the foreground.
                                if (actLiveCnt.get() > 10000) {//防止超出最大值
                                    actLiveCnt.set(Integer.MAX_VALUE);
                                }
                                //如果 value == Integer.MAX_VALUE，说明没有收到onStop,即还处在前台
                                scanActivityTasks(index);
                            } else if (value < 0) {//小于0，说明Activity已经destroy
                                // Dropping the whole list, and each task's id entry, releases
                                // everything held for a destroyed activity in one pass.
                                List<ViewTrackTask> viewTrackTasks = activityTasks.get(activityHashKey);
                                activityTasks.remove(activityHashKey);//release activity tasks
                                if (viewTrackTasks != null && !viewTrackTasks.isEmpty()) {
                                    for (ViewTrackTask task : viewTrackTasks) {
                                        synchronized (trackLock) {
                                            viewTasks.remove(task.getObjId());
                                        }
                                    }
                                }
                            } else {//onStop之后计数已用完，不再扫描
                                // The decrement left -1, which the next scan would read as
                                // destroyed. Resetting to 0 keeps the stopped activity paused
                                // until a resume or destroy changes it.
                                actLiveCnt.set(0);
                            }
                        }
                    }
                }
            }
            final long cost = SystemClock.elapsedRealtime() - start;
            Logger.i("ScanThread", "Scan cost time: " + cost + "ms");
        }

        /**
         * Walks the list backward and collects finished tasks. It removes them from the list only
         * after the loop, so indexes stay valid during it.
         */
        private void scanActivityTasks(int activitiesIndex) {
            List<ViewTrackTask> trackTaskList = activityTasks.valueAt(activitiesIndex);
            if (trackTaskList != null) {
                int currentIndex = trackTaskList.size() - 1;
                while (currentIndex >= 0) {
                    // Caught per task, so one failing task does not stop the rest of the list.
                    try {
                        ViewTrackTask task = trackTaskList.get(currentIndex);
                        // A true result from ViewWorker.updateTask marks the task as finished and
                        // due for removal.
                        if (ViewWorker.updateTask(task)) {
                            removable.add(task);
                            long trackerId = task.getObjId();
                            // A reused task's id entry in viewTasks already points to its
                            // replacement, put there by SyncTask, so removing it would unregister
                            // the newer task. An id of -1 is never stored.
                            if (trackerId != -1 && !task.isViewReused()) {
                                synchronized (trackLock) {
                                    viewTasks.remove(trackerId);
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    currentIndex--;
                }
                if (!removable.isEmpty()) {
                    trackTaskList.removeAll(removable);
                }
                removable.clear();
            }
        }

    }

    /**
     * Registers one track request on the sync thread.
     */
    class SyncTask implements Runnable {
        private ViewTrackObj trackObj;

        SyncTask(ViewTrackObj request) {
            this.trackObj = request;
        }

        @Override
        public void run() {
            long start = SystemClock.elapsedRealtime();
            Logger.i("start Sync");
            if (Logger.enableLog) {
                syncTrack();
            } else {
                try {
                    syncTrack();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            Logger.i("Sync cost: " + (SystemClock.elapsedRealtime() - start) + "ms");
        }

        /**
         * A request with a null view or id -1 is ignored. The first request for an activity
         * creates that activity's list. Later requests may take over a task with equal log data
         * bound to another view, and they always replace any task already stored under the same
         * tracker id.
         */
        private void syncTrack() {
            ViewTrackObj synView = trackObj;
            if (synView == null) {
                return;
            }
            final View view = synView.getView();
            if (view == null) {
                return;
            }

            long trackerId = synView.getId();
            long activityHash = synView.getActId();
            if (activityTasks != null && trackerId != -1) {
                List<ViewTrackTask> taskList;
                synchronized (listLock) {
                    taskList = activityTasks.get(activityHash);
                }
                // First task for this activity key: create and register its list, which makes the
                // duplicate and reuse checks below unnecessary.
                if (taskList == null) {
                    taskList = new ArrayList<>();
                    synchronized (listLock) {
                        activityTasks.put(activityHash, taskList);
                    }
                    ViewTrackTask tTask = new ViewTrackTask(trackObj);
                    synchronized (trackLock) {
                        viewTasks.put(trackerId, tTask);
                    }
                    synchronized (listLock) {
                        taskList.add(tTask);
                    }
                    return;
                }
                ViewTrackTask copy = null;
                // A task with equal log data on the same View instance means the request is
                // already tracked, so it is dropped. On a different View, the old task is
                // unregistered and told to exit, and its state is carried into a copy bound to the
                // new object.
                if (MobileTrack.mGlobalTrackCfg.viewAbilityServiceCfg.checkDuplicateLogId) {
                    //给view绑定了不一样的logInfo,处理下重复的logInfo，如果是重复的，则反向操作只保留一个
                    //优化处理，如果view没用变，则直接返回不做操作
                    synchronized (listLock) {
                        for (int index = 0; index < taskList.size(); index++) {
                            ViewTrackTask eachTrackTask = taskList.get(index);
                            if (eachTrackTask != null) {
                                ViewTrackObj otherObj = eachTrackTask.getTrackObj();
                                if (otherObj != null && otherObj.logEquals(synView)) {
                                    //如果没有重用，则直接退出
                                    if (otherObj.getView() == synView.getView()) {
                                        Logger.i("find same view and same logInfo");
                                        return;
                                    }
                                    synchronized (trackLock) {
                                        viewTasks.remove(eachTrackTask.getObjId());
                                    }
                                    // Removing by index is fine here because the loop breaks right
                                    // after.
                                    taskList.remove(index);
                                    final String oldTag;
                                    oldTag = eachTrackTask.getTag();
                                    copy = eachTrackTask.copy(synView);
                                    eachTrackTask.setForceExit(true);
                                    Logger.i("find same logInfo, so " + oldTag + " replace to " + eachTrackTask.getTag());
                                    break;
                                }
                            }
                        }
                    }
                }
                //以下为view重用的处理方案
                //检测view是否存在，如果存在，之前的需要close
                ViewTrackTask oldTrack;
                synchronized (trackLock) {
                    // A task already stored under this tracker id means the view now carries a new
                    // request. The old task is marked reused, so ScanTask keeps the id entry, and
                    // it is taken out of the list.
                    oldTrack = viewTasks.get(trackerId);
                }
                if (oldTrack != null) {
                    oldTrack.setViewReused(true);
                    Logger.i(oldTrack.getOldTag() + "被重用了，变成了" + oldTrack.getTag() + " " + oldTrack.getViewHashCode() + " " + oldTrack.hashCode());
                    //移除之前的task
                    synchronized (listLock) {
                        taskList.remove(oldTrack);
                    }
                }
                // With no duplicate to copy from, start a fresh task.
                if (copy == null) {
                    copy = new ViewTrackTask(trackObj);
                }
                synchronized (trackLock) {
                    viewTasks.put(trackerId, copy);
                }
                synchronized (listLock) {
                    taskList.add(copy);
                }
            }
        }
    }

    class CancelTask implements Runnable {
        private ViewTrackObj trackObj;

        CancelTask(ViewTrackObj request) {
            this.trackObj = request;
        }

        @Override
        public void run() {
            if (Logger.enableLog) {
                cancelTrack2();
            } else {
                try {
                    cancelTrack2();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }


        /**
         * Removes the task stored under the request's id from viewTasks, then from the list under
         * the request's activity key. Nothing is done for id -1 or a null view.
         */
        private void cancelTrack2() {
            ViewTrackObj synView = trackObj;
            if (synView == null) {
                return;
            }
            final View view = synView.getView();
            if (view == null) {
                return;
            }
            final long id = synView.getId();
            long key = synView.getActId();
            if (id != -1L) {
                ViewTrackTask task;
                synchronized (trackLock) {
                    task = viewTasks.get(id);
                    viewTasks.remove(id);
                }
                if (activityTasks != null && task != null) {
                    synchronized (listLock) {
                        List<ViewTrackTask> taskList = activityTasks.get(key);
                        if (taskList != null) {
                            taskList.remove(task);
                        }
                    }
                }
            }
        }

    }

    /**
     * Only resume, stop and destroy change the counters; the other callbacks do nothing.
     */
    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {
        if (activity != null) {
            long key = ViewTrackObj.generateActId(activity);
            synchronized (activityCounters) {
                AtomicInteger contribution = activityCounters.get(key);
                if (contribution == null) {
                    // Integer.MAX_VALUE marks the activity as in the foreground, so ScanTask keeps
                    // scanning its tasks.
                    contribution = new AtomicInteger(Integer.MAX_VALUE);
                    activityCounters.put(key, contribution);
                } else {
                    contribution.set(Integer.MAX_VALUE);
                }
            }
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (activity != null) {
            long key = ViewTrackObj.generateActId(activity);
            synchronized (activityCounters) {
                AtomicInteger contribution = activityCounters.get(key);
                if (contribution == null) {
                    // Three lets the next three scans still update this activity's tasks before
                    // they pause.
                    contribution = new AtomicInteger(3);
                    activityCounters.put(key, contribution);
                } else {
                    contribution.set(3);
                }
            }
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if (activity != null) {
            long key = ViewTrackObj.generateActId(activity);
            AtomicInteger contribution = activityCounters.get(key);
            if (contribution != null) {
                // -1 makes the next scan release every task held for this activity.
                contribution.set(-1);
            }
        }
    }
}
