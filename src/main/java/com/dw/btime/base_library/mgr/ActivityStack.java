/*
 * Keeps one process-wide list of the app's activities as weak references, oldest first, so the
 * list alone never keeps an activity in memory. Callers push an activity when it starts and pop it
 * when it ends. The other static methods walk the same shared list from newest to oldest to find
 * the top activity, finish or recreate activities, or notify those implementing
 * OnApplicationResumeListener of foreground and background changes. Entries whose activity has
 * been collected are removed by pop(Activity), getTopActivity and clearActivity, and skipped by
 * the loops that notify or recreate.
 */
package com.dw.btime.base_library.mgr;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * 当前应用所有Activity管理
 */
public class ActivityStack {
    /**
     * Shared by every method; push appends, so the last index always holds the most recent
     * activity.
     */
    private static ArrayList<WeakReference<Activity>> activityRefs = new ArrayList<WeakReference<Activity>>();

    /**
     * Counts every entry, including those whose activity was already collected, so it can exceed
     * the number of live activities.
     */
    public static int getStackSize() {
        return activityRefs == null ? 0 : activityRefs.size();
    }

    public static void push(Activity activity) {
        if (activityRefs == null) {
            activityRefs = new ArrayList<WeakReference<Activity>>();
        }
        activityRefs.add(new WeakReference<Activity>(activity));
    }

    /**
     * Removes every entry for this activity, so a duplicate push is fully undone, plus any entry
     * whose activity was collected. Removal waits for removeAll after the loop so indexes stay
     * valid while scanning.
     */
    public static void pop(Activity activity) {
        if (activityRefs != null && !activityRefs.isEmpty()) {
            ArrayList<WeakReference<Activity>> deleteList = new ArrayList<WeakReference<Activity>>();
            for (int i = activityRefs.size() - 1; i >= 0; i--) {
                WeakReference<Activity> weakActivity = activityRefs.get(i);

                if (weakActivity != null && weakActivity.get() == null) {
                    deleteList.add(weakActivity);
                } else if (weakActivity != null && weakActivity.get() == activity) {
                    deleteList.add(weakActivity);
                }
            }
            activityRefs.removeAll(deleteList);
        }
    }

    /**
     * Returns the newest entry's activity and leaves the list unchanged; null for an empty list or
     * when that entry's activity was collected, even if older live entries exist.
     */
    public static Activity pop() {
        if (activityRefs == null || activityRefs.isEmpty()) {
            return null;
        }
        Activity activity;
        WeakReference<Activity> weakActivity = activityRefs.get(activityRefs.size() - 1);

        if (weakActivity != null) {
            activity = weakActivity.get();
        } else {
            activity = null;
        }

        return activity;
    }

    /**
     * Collected entries met before the first live one are removed, then that live activity is
     * returned. For example, with entries [A, collected, collected], both collected entries are
     * dropped and A is returned. If no entry is live it returns null and leaves the list as it is.
     */
    public static Activity getTopActivity() {
        if (activityRefs == null || activityRefs.isEmpty()) {
            return null;
        }

        Activity activity;
        ArrayList<WeakReference<Activity>> deleteList = new ArrayList<WeakReference<Activity>>();
        for (int i = activityRefs.size() - 1; i >= 0; i--) {
            WeakReference<Activity> weakActivity = activityRefs.get(i);
            if (weakActivity != null) {
                if (weakActivity.get() == null) {
                    deleteList.add(weakActivity);
                } else {
                    activityRefs.removeAll(deleteList);
                    activity = weakActivity.get();
                    return activity;
                }
            }
        }
        return null;
    }

    /**
     * 关闭所有Activity
     */
    public static void clearActivity() {
        // Finishes each live activity, newest first, then empties the whole list, including
        // collected entries.
        if (activityRefs != null && !activityRefs.isEmpty()) {
            for (int i = activityRefs.size() - 1; i >= 0; i--) {
                WeakReference<Activity> weakActivity = activityRefs.get(i);
                if (weakActivity != null && weakActivity.get() != null) {
                    Activity activity = weakActivity.get();
                    activity.finish();
                }
            }
            activityRefs.clear();
        }
    }

    public interface OnApplicationResumeListener {
        void onForeground();

        void onBackground();
    }

    /**
     * Starts true and is set only by callOnForeground and callOnBackground here, but it is public,
     * so other code can write it too.
     */
    public static boolean isForeground = true;

    /**
     * 进入前台回调方法
     */
    public static void callOnForeground() {
        // Set before notifying, so a listener reading isForeground inside onForeground already
        // sees true.
        isForeground = true;
        if (activityRefs != null && !activityRefs.isEmpty()) {
            for (int i = activityRefs.size() - 1; i >= 0; i--) {
                WeakReference<Activity> weakActivity = activityRefs.get(i);
                if (weakActivity != null && weakActivity.get() != null) {
                    Activity activity = weakActivity.get();
                    if (activity instanceof OnApplicationResumeListener) {
                        ((OnApplicationResumeListener) activity).onForeground();
                    }
                }
            }
        }
    }

    /**
     * 进入后台回调方法
     */
    public static void callOnBackground() {
        isForeground = false;
        if (activityRefs != null && !activityRefs.isEmpty()) {
            for (int i = activityRefs.size() - 1; i >= 0; i--) {
                WeakReference<Activity> weakActivity = activityRefs.get(i);
                if (weakActivity != null && weakActivity.get() != null) {
                    Activity activity = weakActivity.get();
                    if (activity instanceof OnApplicationResumeListener) {
                        ((OnApplicationResumeListener) activity).onBackground();
                    }
                }
            }
        }
    }

    /**
     * Compares by identity, so only the exact target instance is spared; passing null recreates
     * every live activity.
     */
    public static void recreate(Activity target) {
        if (activityRefs != null && !activityRefs.isEmpty()) {
            for (int i = activityRefs.size() - 1; i >= 0; i--) {
                WeakReference<Activity> weakActivity = activityRefs.get(i);
                if (weakActivity != null && weakActivity.get() != null) {
                    Activity activity = weakActivity.get();
                    if (activity != target) {
                        activity.recreate();
                    }
                }
            }
        }
    }

    /**
     * Hands out the internal list itself, so changes by the caller change the stack; returns null
     * rather than an empty list when there are no entries.
     */
    public static ArrayList<WeakReference<Activity>> getAllActivity() {
        if (activityRefs == null || activityRefs.isEmpty()) {
            return null;
        }
        return activityRefs;
    }
}
