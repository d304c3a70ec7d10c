/*
 * Pairs one tracked view with its log info provider and an id for the activity hosting the view.
 * Both the view and the provider are held weakly, so tracking does not keep them alive.
 * saveLogBody copies the provider's page name, track info and extra info into public fields so
 * they outlive it. backStartTime uses -1 to mean not started.
 */
package com.dw.log.back.obj;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.SystemClock;
import android.view.View;

import com.dw.log.back.OnLogInfo;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public class ViewTrackObj {
    private WeakReference<View> viewRef;
    private WeakReference<OnLogInfo> logInfoRef;
    private long backStartTime = -1;
    private long actId;
    private boolean destroyed = false;

    public ViewTrackObj(View v, OnLogInfo logInfo) {
        viewRef = new WeakReference<View>(v);
        logInfoRef = new WeakReference<OnLogInfo>(logInfo);
        // actId is computed once here; a later change to the view's context does not update it.
        computeActId(v);
    }

    public void startBackTime() {
        // elapsedRealtime is monotonic and counts deep sleep, so wall-clock changes do not affect
        // it.
        backStartTime = SystemClock.elapsedRealtime();
    }

    public void resetBackTime() {
        backStartTime = -1;
    }

    public long getBackStartTime() {
        return backStartTime;
    }

    public View getView() {
        return viewRef != null ? viewRef.get() : null;
    }

    public OnLogInfo getLogInfo() {
        return logInfoRef != null ? logInfoRef.get() : null;
    }

    public void setLogInfo(OnLogInfo logInfo) {
        this.logInfoRef = new WeakReference<OnLogInfo>(logInfo);
    }

    private void computeActId(View v) {
        Activity act = findActivity(v);
        actId = generateActId(act);
    }

    public long getActId() {
        return actId;
    }

    /**
     * 返回ActivityId & ActivityClassHash
     */
    public static long generateActId(Activity activity) {
        if (activity != null) {
            // Shifts the instance hash left by 10 and adds the class hash, e.g. hashes 3 and 7
            // give 3072 + 7 = 3079. A result of -1 means no activity was found.
            long act = (long) activity.hashCode() << 10;
            long clz = activity.getClass().hashCode();
            return act + clz;
        }
        return -1;
    }

    private static Activity findActivity(View v) {
        if (v == null) {
            return null;
        }
        Activity activity = null;
        Context context = v.getContext();

        // Only the view's context and one level of base context are checked; a deeper wrapper
        // yields null.
        if (context instanceof Activity) {
            activity = (Activity) context;
        } else if (context instanceof ContextWrapper) {

            Context baseContext = ((ContextWrapper) context).getBaseContext();
            if (baseContext instanceof Activity) {
                activity = (Activity) baseContext;
            }
        }
        return activity;
    }

    public String pageNameWithId;
    public String logTrackInfo;
    public HashMap<String, String> extInfo;

    public void saveLogBody() {
        OnLogInfo logInfo = getLogInfo();
        // If the provider has been collected, the earlier snapshot is kept.
        if (logInfo != null) {
            this.pageNameWithId = logInfo.getBackPageNameWithId();
            this.logTrackInfo = logInfo.getBackLogTrackInfo();
            this.extInfo = logInfo.getBackExtInfo();
        }
    }

    public boolean isDestroyed() {
        return destroyed;
    }

    public void setDestroyed(boolean destroyed) {
        this.destroyed = destroyed;
    }

}
