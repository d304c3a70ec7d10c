/*
 * Pairs a tracked view and an optional view it depends on with a ViewableCfg and a LogInfo. Both
 * views are held only weakly, so tracking does not keep them alive. Two numeric keys are fixed at
 * construction: id from the view, and actId from the Activity behind the view's context. Neither
 * key is recomputed later.
 */
package com.dw.datatrack.obj;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.text.TextUtils;
import android.view.View;

import com.dw.datatrack.cfg.ViewableCfg;

import java.lang.ref.WeakReference;

public class ViewTrackObj {

    /**
     * Weak, so a collected view makes getView return null.
     */
    private WeakReference<View> view;
    private WeakReference<View> dependView;
    private ViewableCfg viewableCfg;
    private LogInfo logInfo;

    private long id;
    private long actId;

    /**
     * view must be non-null, because updateActId calls view.getContext() on it directly; without a
     * dependView that field stays null.
     */
    public ViewTrackObj(View view, View dependView, ViewableCfg viewableCfg, LogInfo logInfo) {
        this.view = new WeakReference<>(view);
        this.viewableCfg = viewableCfg;
        this.logInfo = logInfo;
        if(dependView != null) {
            this.dependView = new WeakReference<>(dependView);
        }
        updateActId(view);
        updateId();
    }

    public View getView() {
        return view != null ? view.get() : null;
    }

    public View getDependView() {
        return dependView != null ? dependView.get() : null;
    }

    public ViewableCfg getViewableCfg() {
        return viewableCfg;
    }

    public LogInfo getLogInfo() {
        return logInfo;
    }

    private void updateId() {
        if(view != null) {
            View view = this.view.get();
            if(view != null) {
                // Example: view id 5 and hashCode 3 give (5 + 3) << 10 = 8192; the sum is taken in
                // long, so it cannot overflow int.
                id = ((long) view.getId() + view.hashCode()) << 10;
            } else {
                id = -1;
            }
        } else {
            id = -1;
        }
    }

    public long getId() {
        return id;
    }

    /**
     * Unwraps at most one ContextWrapper layer, so a view whose Activity sits deeper, or that has
     * none, gets actId -1.
     */
    private void updateActId(View view) {
        Activity act = null;
        Context context = view.getContext();
        if(context instanceof Activity) {
            act = (Activity) context;
        } else if(context instanceof android.content.ContextWrapper) {
            Context baseContext = ((ContextWrapper) context).getBaseContext();
            if(baseContext instanceof Activity) {
                act = (Activity) baseContext;
            }
        }

        actId = generateActId(act);
    }

    public long getActId() {
        return actId;
    }

    public static long generateActId(Activity activity) {
        // Example: Activity hashCode 2 and class hashCode 7 give (2 << 10) + 7 = 2055; a null
        // Activity gives -1.
        return activity != null ? (((long) activity.hashCode()) << 10) + activity.getClass().hashCode() : -1;
    }

    /**
     * True only when both sides have a LogInfo with non-null logTrackInfo, the logTrackInfo
     * strings match, and the page names match, with two null page names counting as equal.
     */
    public boolean logEquals(ViewTrackObj objB) {

        if (objB == null) {
            return false;
        }

        LogInfo a = this.logInfo;
        LogInfo b = objB.logInfo;
        //空判断
        if (a == null || b == null) {
            return false;
        }

        if (a.logTrackInfo == null || b.logTrackInfo == null) {
            return false;
        }

        //其中有一个空就不相等
        if (a.mPageNameWithId == null && b.mPageNameWithId != null) {
            return false;
        }

        if (a.mPageNameWithId != null && b.mPageNameWithId == null) {
            return false;
        }

        if(TextUtils.equals(a.logTrackInfo, b.logTrackInfo) && TextUtils.equals(
                a.mPageNameWithId, b.mPageNameWithId)) {
            return true;
        }

        return false;
    }
}
