/*
 * Holds the per-view tracking state that ViewWorker.updateTask reads and rewrites on each check.
 * It keeps the tracked object, the String tag captured when the task was built, and the flags that
 * end tracking or mark a log as sent. It also keeps the visible and attach timestamps and the last
 * sampled ViewStatus for the view and, when configured, its parent. ViewStatus is the snapshot
 * type; its checks combine window focus, window visibility, shown state, alpha and size with the
 * visible area to give either a plain or a threshold-based verdict.
 */
package com.dw.datatrack.engine;

import android.graphics.Rect;
import android.view.View;

import com.dw.datatrack.cfg.ViewableCfg;
import com.dw.datatrack.obj.LogInfo;
import com.dw.datatrack.obj.ViewTrackObj;

/**
 * 视图追踪时产生的工作任务，主要用来处理埋点逻辑
 */
public class ViewTrackTask {
    /**
     * Set by updateTask to SystemClock.elapsedRealtime() when compareVisibility reports invisible
     * to visible, and back to 0 on visible to invisible; isLogConditionMet measures
     * maxAttachDuration from it.
     */
    public long attachTime;
    /**
     * forceExit and viewReused each make the next updateTask return true so the task is dropped;
     * hasLog blocks tryProduceLog until updateTask clears it on an accurate visible-to-invisible
     * change.
     */
    private boolean forceExit;
    private boolean hasLog;
    private boolean viewReused;

    /**
     * Set on the first accurate invisible-to-visible change only while it is 0, and reset to 0
     * when the view leaves, so isLogConditionMet counts visible time from the start of the current
     * visible period.
     */
    public long firstVisibleTime;
    /**
     * Number of consecutive updateTask calls that found the view not attached to a window; one
     * attached call resets it to 0.
     */
    public int continueDetach = 0;

    private ViewTrackObj trackObj;
    /**
     * String tag the view had when this task was built, used as the fallback in getTag and as the
     * label in toString and logs.
     */
    private String oldTag;

    /**
     * Snapshots from the previous updateTask call; mParentStatus stays null unless the config sets
     * dependParent.
     */
    public ViewStatus mParentStatus;
    public ViewStatus mStatus;

    /**
     * A null impObj leaves trackObj null, so every getter below returns its null or -1 fallback
     * and oldTag stays null.
     */
    ViewTrackTask(ViewTrackObj impObj) {
        this.trackObj = impObj;
        View view = getView();
        if (null != view) {
            Object obj = view.getTag();
            if (obj instanceof String)
                oldTag = (String) obj;
        }
    }

    public void setForceExit(boolean forceExit) {
        this.forceExit = forceExit;
    }

    public boolean isForceExit() {
        return forceExit;
    }

    public void setViewReused(boolean viewReused) {
        this.viewReused = viewReused;
    }

    public boolean isViewReused() {
        return viewReused;
    }

    public void setHasLog(boolean hasLog) {
        this.hasLog = hasLog;
    }

    public boolean isHasLog() {
        return hasLog;
    }

    public long getObjId() {
        if (trackObj != null) {
            return trackObj.getId();
        }
        return -1;
    }

    public ViewTrackObj getTrackObj() {
        return trackObj;
    }

    public String getLogTrackInfo() {
        if (trackObj == null)
            return null;
        LogInfo logInfo = trackObj.getLogInfo();
        if (logInfo == null)
            return null;
        return logInfo.logTrackInfo;
    }

    public View getView() {
        if (trackObj != null) {
            return trackObj.getView();
        }
        return null;
    }

    public View getDependView() {
        if (trackObj != null) {
            return trackObj.getDependView();
        }
        return null;
    }

    public ViewableCfg getViewCfg() {
        if (trackObj != null) {
            return trackObj.getViewableCfg();
        }
        return null;
    }

    public int getViewHashCode() {
        View view = getView();
        if (view == null)
            return -1;
        return view.hashCode();
    }

    public String getOldTag() {
        return oldTag;
    }

    /**
     * Prefers the view's current String tag; a missing view or a tag of another type falls back to
     * oldTag.
     */
    public String getTag() {
        View view = getView();
        if (view == null)
            return oldTag;

        Object obj = view.getTag();
        if (obj instanceof String)
            return (String) obj;

        return oldTag;
    }

    @Override
    public String toString() {
        String showStr = "";
        if (mStatus == null) {
            showStr = "null";
        } else {
            showStr = mStatus.toString();
        }
        return "================ " + oldTag + " =================\n" + showStr + "========================================\n";
    }

    /**
     * The new task points at the same ViewStatus objects as this one. hasLog carries over so a log
     * already sent is not repeated, while reuse, exit and the detach count start fresh.
     */
    ViewTrackTask copy(ViewTrackObj impObj) {
        ViewTrackTask task = new ViewTrackTask(impObj);
        task.setHasLog(hasLog);
        task.setViewReused(false);
        task.setForceExit(false);

        task.attachTime = attachTime;
        task.firstVisibleTime = firstVisibleTime;
        task.continueDetach = 0;

        task.mStatus = mStatus;
        task.mParentStatus = mParentStatus;
        return task;
    }

    public static class ViewStatus {
        public boolean isScreenOn;
        public boolean hasWindowFocus;
        public boolean windowVisible;
        /**
         * 0 equals View.VISIBLE, which isShown tests for. getCurrentStatus writes only 0 or 1; 2
         * is written by compareAccurateVisibility and then makes isVisible false and
         * isAccurateVisible return 2.
         */
        public int isViewShown = 2;//视图显示状态   0 显示  1 未显示  2 视为隐藏
        public float alpha;
        public int width;
        public int height;
        public int locationX;
        public int locationY;
        public boolean beenCorrected;//是否已经被手动矫正
        public Rect visibleRect;
        public Rect visibleRect2;
        public long visibleSize;
        public boolean dependViewVisible = true;//依赖视图是否可见 主要用于复杂复写的视图的实际可见情况

        /**
         * Requiring width and height above 0 also guards the divisions by width*height below,
         * because && stops before reaching them when this is false.
         */
        public boolean isVisible() {
            return hasWindowFocus && windowVisible && isShown() && alpha > 0 && width > 0 && height > 0;
        }

        /**
         * Without a config any non-empty visible area passes; with one, the visible share of
         * width*height must reach visibleThresholdPercent. Example: visibleSize 5000 on a 100x100
         * view gives 0.5, which passes a threshold of 0.5.
         */
        public boolean isReallyVisible(ViewableCfg viewableCfg) {

            boolean result;
            if (viewableCfg == null) {
                result = isVisible() && visibleSize > 0 && visibleRect.width() * visibleRect.height() > 0;
            } else {
                result = (isVisible() && (visibleSize * 1.0f / (width * height)) >= viewableCfg.visibleThresholdPercent);
            }
            return result;
        }

        public boolean isReallyVisible(float percent) {

            boolean result;
            result = (isVisible() && (visibleSize * 1.0f / (width * height)) >= percent);
            return result;
        }

        /**
         * 查看是否可见
         *
         * @param viewableCfg 可见配置，可为null
         * @return 返回0，可见；1，未隐藏但不可见；2，隐藏
         */
        public int isAccurateVisible(ViewableCfg viewableCfg) {
            // dependViewVisible false rules out 0. Once isViewShown is 2 the status can only give
            // 2, since isVisible fails and isNotHidden is false.
            if (viewableCfg == null) {
                if (dependViewVisible && isVisible() && visibleSize > 0 && visibleRect.width() * visibleRect.height() > 0) {
                    return 0;
                } else if (isNotHidden()) {
                    return 1;
                }
            } else {
                if (dependViewVisible && isVisible() && (visibleSize * 1.0f / (width * height)) >= viewableCfg.visibleThresholdPercent) {
                    return 0;
                } else if (isNotHidden()) {
                    return 1;
                }
            }
            return 2;
        }

        private boolean isShown() {
            return View.VISIBLE == isViewShown;
        }

        private boolean isNotHidden() {
            return 2 != isViewShown;
        }

        @Override
        public String toString() {
            return "########## isScreenOn: " + isScreenOn + "\n"
                    + "########## windowHasFocus: " + hasWindowFocus + "\n"
                    + "########## windowVisible: " + windowVisible + "\n"
                    + "########## isViewShown: " + isViewShown + "\n"
                    + "########## alpha: " + alpha + "\n"
                    + "########## location: (" + locationX + " , " + locationY + ")\n"
                    + "########## beenCorrected: " + beenCorrected + "\n"
                    + "########## visibleRect: " + visibleRect + "\n"
                    + "########## visibleRect2: " + visibleRect2 + "\n"
                    + "########## visibleSize: " + visibleSize + "\n"
                    + "########## width*height: " + width + "*" + height + "\n";
        }
    }
}
