/*
 * Wraps one ViewTrackObj as an entry in the scan list. It gives null-safe access to the object's
 * view, activity id and saved log body, and holds the status record that the visibility check
 * reads. The view's String tag is captured at construction as a fallback label.
 */
package com.dw.log.back.engine;

import android.graphics.Rect;
import android.view.View;

import com.dw.log.back.obj.ViewTrackObj;

/**
 * View查找任务.
 * <p>
 */
public class ViewTrackTask {
    private ViewTrackObj trackObj;


    /**
     * Public and never assigned in this class. toString prints null until it is set.
     */
    public ViewStatus mStatus;
    private String tag;

    ViewTrackTask(ViewTrackObj trackObj) {
        this.trackObj = trackObj;
        // The tag is captured only if the view exists and its tag is a String at this moment;
        // otherwise it stays null.
        final View v = getView();
        if (v != null) {
            final Object obj = v.getTag();
            if (obj instanceof String) {
                tag = (String) obj;
            }
        }
    }

    public ViewTrackObj getTrackObj() {
        return trackObj;
    }

    public View getView() {
        return trackObj == null ? null : trackObj.getView();
    }

    /**
     * Prefers the view's current String tag. It falls back to the tag captured at construction
     * when the view is gone or its tag is no longer a String.
     */
    public String getTag() {
        final View view = getView();
        if (view == null) {
            return tag;
        }
        final Object obj = view.getTag();
        if (obj instanceof String) {
            return (String) obj;
        }
        return tag;
    }

    @Override
    public String toString() {
        String statusStr = mStatus == null ? "null" : mStatus.toString();
        return "================ " + tag + " =================\n" + statusStr + "========================================\n";
    }

    /**
     * With no track object, this does nothing; otherwise it delegates directly.
     */
    public void saveLogBody() {
        if (trackObj == null) {
            return;
        }
        trackObj.saveLogBody();
    }


    /**
     * Returns -1 when there is no track object, the same value onActivityDestroyed treats as no
     * activity.
     */
    public long getActId() {
        if (trackObj == null) {
            return -1;
        }
        return trackObj.getActId();
    }

    /**
     * View状态存储
     */
    public static class ViewStatus {
        /**
         * 屏幕是否开启
         */
        public boolean isScreenOn;
        /**
         * View是否展示了
         */
        public boolean isViewShown;
        /**
         * View是否在Window窗体视图中
         */
        public boolean isAttachedToWindow;
        /**
         * View在窗口中可见的rect
         */
        public Rect visibleRect;
        /**
         * View在窗口中可见的面积
         */
        public long visibleSize;
        /**
         * View宽度
         */
        public int width;
        /**
         * View高度
         */
        public int height;
        /**
         * 前一次状态
         */
        public int completedVisibility = -1;

        /**
         * Requires the view to be shown and attached, with positive width and height; visibleSize
         * is not consulted here.
         */
        public boolean isVisible() {
            return isViewShown &&
                    isAttachedToWindow &&
                    width > 0 &&
                    height > 0;
        }

        /**
         * Fully visible only when the visible area equals the whole area. Example: a 100 by 50
         * view needs visibleSize 5000; at 4000 it is visible but neither really visible nor really
         * invisible.
         */
        public boolean isRealVisible() {
            return isVisible() &&
                    visibleSize == width * height;
        }

        /**
         * Hidden when isVisible fails or none of the view's area is on screen, so a partly visible
         * view is not hidden.
         */
        public boolean isRealInVisible() {
            return !isVisible() ||
                    visibleSize == 0;
        }

        @Override
        public String toString() {
            StringBuilder builder = new StringBuilder();
            builder.append("########## isViewShown: ").append(isViewShown).append("\n");
            builder.append("########## isAttachedToWindow: ").append(isAttachedToWindow).append("\n");
            builder.append("########## visibleRect: ").append(visibleRect).append("\n");
            builder.append("########## visibleSize: ").append(visibleSize).append("\n");
            builder.append("########## width*height: ").append(width).append("*").append(height).append("\n");
            builder.append("########## completedVisibility: ").append(completedVisibility).append("\n");
            return builder.toString();
        }
    }



}
