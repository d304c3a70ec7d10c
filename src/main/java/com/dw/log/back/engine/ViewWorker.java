/*
 * Decides whether a tracked view is really visible on screen and reports when that changes.
 * dispatchVisibility reads the task's last ViewStatus and builds a fresh one with
 * getCurrentStatus. It turns the pair into a transition code with compareStatus, fires the
 * matching OnVisibleChanged callback, and stores the new status on the task as the baseline for
 * the next call. getCurrentStatus uses isShownInWindow to check the ancestor chain, getVisibleRect
 * to clip by ancestors and getScreenRect to clip to the display.
 */
package com.dw.log.back.engine;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;

import com.dw.log.back.Logger;
import com.dw.log.back.obj.ViewTrackObj;

public class ViewWorker {

    /**
     * Refreshed from the display on every call, so it follows rotation. It stays null until a
     * display resolves, and keeps the last size if a later read fails.
     */
    private static Rect screenRect;


    private static WindowManager getWindowManager(Context context) {
        return (WindowManager) context.getApplicationContext()
                .getSystemService(Context.WINDOW_SERVICE);
    }

    /**
     * Uses the real display size, which includes the area taken by system bars. If the lookup
     * throws or the display is null, the rect cached by an earlier call is returned.
     */
    public static Rect getScreenRect(Context context) {
        try {
            Display display = getWindowManager(context)
                    .getDefaultDisplay();
            if (display != null) {
                Point point = new Point();
                display.getRealSize(point);
                screenRect = new Rect(0, 0, point.x, point.y);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return screenRect;
    }

    public interface OnVisibleChanged {
        void onInVisible(ViewTrackObj trackObj);

        void onVisible(ViewTrackObj trackObj);
    }

    /**
     * Returns true only when the task's view can no longer be obtained; in that case nothing is
     * compared and the stored status is left as it was. Otherwise it returns false after updating
     * the status.
     */
    static boolean dispatchVisibility(ViewTrackTask task, OnVisibleChanged onVisibleChanged) {

        ViewTrackTask.ViewStatus lastViewStatus = task.mStatus;
        View currentView = task.getView();
        String tag = task.getTag();


        ViewTrackTask.ViewStatus currentViewStatus = null;
        if (currentView == null) {
            if (tag != null) {
                Logger.i(tag + "被回收了");
            }
            return true;
        } else {

            currentViewStatus = getCurrentStatus(currentView, lastViewStatus);
            if (currentViewStatus != null) {
                if (tag != null) {
                    Logger.d(tag + "\n" + currentViewStatus.toString());
                }
            }
        }

        // Only codes -1 and 1 trigger callbacks, while -2, 0 and 2 mean no transition. The view is
        // non-null here, so getCurrentStatus has returned a status.
        int result = compareStatus(lastViewStatus, currentViewStatus);
        if (result == -1) {
            if (tag != null) {
                Logger.i(tag + "可见变不可见");
            }
            onVisibleChanged.onInVisible(task.getTrackObj());
        } else if (result == 1) {
            if (tag != null) {
                Logger.i(tag + "不可见变可见");
            }
            onVisibleChanged.onVisible(task.getTrackObj());


        }
        // Comparisons run against this snapshot next time, so each transition is reported once.
        task.mStatus = currentViewStatus;
        return false;
    }

    /**
     * Checks run in order: attachment to a window, visibility of the view and its ancestors, then
     * size. Each failed check returns at once with an empty rect and zero size, and does not set
     * completedVisibility.
     */
    public static ViewTrackTask.ViewStatus getCurrentStatus(View view, ViewTrackTask.ViewStatus lastViewStatus) {

        if (view == null) {
            return null;
        }

        ViewTrackTask.ViewStatus currentViewStatus = new ViewTrackTask.ViewStatus();
        currentViewStatus.isAttachedToWindow = view.isAttachedToWindow();

        if (!currentViewStatus.isAttachedToWindow) {
            currentViewStatus.visibleRect = new Rect();
            currentViewStatus.visibleSize = 0;
            return currentViewStatus;
        }
        currentViewStatus.isViewShown = isShownInWindow(view);

        if (!currentViewStatus.isViewShown) {
            currentViewStatus.visibleRect = new Rect();
            currentViewStatus.visibleSize = 0;
            return currentViewStatus;
        }

        currentViewStatus.width = view.getWidth();
        currentViewStatus.height = view.getHeight();

        if (!currentViewStatus.isVisible()) {
            currentViewStatus.visibleRect = new Rect();
            currentViewStatus.visibleSize = 0;
            return currentViewStatus;
        }

        // The rect is clamped to the view's own size. For example, a 100x50 view reported as
        // 0,0,120,50 is cut to 0,0,100,50.
        Rect visibleRect = getVisibleRect(view);
        if (visibleRect.width() > currentViewStatus.width) {
            visibleRect.right = visibleRect.left + currentViewStatus.width;
        }

        if (visibleRect.height() > currentViewStatus.height) {
            visibleRect.bottom = visibleRect.top + currentViewStatus.height;
        }
        // Rect.intersect leaves the rect unchanged when there is no overlap, so a view entirely
        // off screen is emptied here.
        if (!visibleRect.intersect(ViewWorker.getScreenRect(view.getContext()))) {
            visibleRect.setEmpty();
        }
        currentViewStatus.visibleRect = visibleRect;

        if (currentViewStatus.isVisible()) {
            // This is the visible area in pixels, e.g. 100x50 gives 5000; a negative product is
            // forced to 0.
            currentViewStatus.visibleSize = visibleRect.width() * visibleRect.height();
            if (currentViewStatus.visibleSize < 0) {
                currentViewStatus.visibleSize = 0;
            }
        } else {
            currentViewStatus.visibleSize = 0;
        }

        // completedVisibility is set to 1 or -1 only on a clear result. In between, it inherits
        // the previous value, so a partial state alone produces no transition.
        if (currentViewStatus.isRealVisible()) {
            currentViewStatus.completedVisibility = 1;
        } else if (currentViewStatus.isRealInVisible()) {
            currentViewStatus.completedVisibility = -1;
        } else if (lastViewStatus != null) {
            currentViewStatus.completedVisibility = lastViewStatus.completedVisibility;
        }
        return currentViewStatus;
    }

    /**
     * 获取View的可见矩形
     *
     * @return 返回View的可见矩形
     */
    public static Rect getVisibleRect(View v) {
        // A zero width or height returns null rather than an empty rect.
        if (v.getWidth() == 0 || v.getHeight() == 0) {
            return null;
        }
        View child = v;
        Rect rect = null;
        ViewParent parent = null;
        // Walks from the view up to the root, keeping the rect in the current child's coordinates.
        // At each level it applies the child's clip, shifts by its left and top, undoes the
        // parent's scroll and cuts to the parent's size. Example: a 100x50 view at left 10, top
        // 20, in a 200x60 parent scrolled down 30, goes 10,20,110,70 then 10,-10,110,40 then
        // 10,0,110,40.
        do {
            Rect clipB = child.getClipBounds();
            parent = child.getParent();

            // scrollY and scrollX hold the child's top and left within its parent, not scroll
            // offsets.
            int scrollY = child.getTop();
            int scrollX = child.getLeft();
            int right = child.getRight();
            int bottom = child.getBottom();

            if (rect == null) {
                rect = new Rect(0, 0, child.getWidth(), child.getHeight());
            }
            if (clipB != null) {
                rect.intersect(clipB);
            }
            rect.offset(scrollX, scrollY);

            if (rect.right > right) {
                rect.right = right;
            }
            if (rect.bottom > bottom) {
                rect.bottom = bottom;
            }
            if (parent instanceof ViewGroup) {
                ViewGroup parentGroup = (ViewGroup) parent;

                int pWidth = parentGroup.getWidth();
                int pHeight = parentGroup.getHeight();

                int scrollX1 = parentGroup.getScrollX();
                int scrollY1 = parentGroup.getScrollY();

                rect.offset(-scrollX1, -scrollY1);
                // With no overlap left at some level, the view is hidden there, so the walk stops
                // empty.
                if (!rect.intersect(0, 0, pWidth, pHeight)) {
                    rect.setEmpty();
                    break;
                }

                if (parent != child.getRootView()) {
                    child = (View) parent;
                } else {
                    parent = null;
                }

            } else {
                // A parent that is not a ViewGroup, met before the root, yields an empty rect.
                rect.setEmpty();
                break;
            }
        } while (parent != null);
        return rect;
    }


    // 比较结果
    //-2 不可见一直不可见
    //-1 可见变不可见
    //0 不变
    //1 不可见变可见
    //2 可见一直可见
    private static int compareStatus(ViewTrackTask.ViewStatus lastViewStatus, ViewTrackTask.ViewStatus currentViewStatus) {

        // On the first observation, only a really visible view gives 1; anything else gives -2, so
        // a view never seen visible gets no invisible callback.
        if ((lastViewStatus == null && currentViewStatus != null)) {
            if (currentViewStatus.isRealVisible()) {
                return 1;
            } else {
                return -2;
            }
        }

        if (lastViewStatus != null && currentViewStatus != null) {
            // Only completedVisibility decides: -1 then 1 gives 1, and 1 then -1 gives -1. A last
            // value of neither gives 0.
            if (lastViewStatus.completedVisibility == -1) {
                //如果上一次不可见
                if (currentViewStatus.completedVisibility == 1) {
                    return 1; //本次变成了可见
                } else {
                    return -2;
                }
            } else if (lastViewStatus.completedVisibility == 1) {
                if (currentViewStatus.completedVisibility == -1) {
                    return -1; //本次不可见，上次可见了，可见变不可见
                } else {
                    return 2;
                }
            } else {
                return 0;
            }
        }

        return 0;
    }


    /**
     * Any ancestor that is not VISIBLE, or a view with no parent, means hidden. Reaching a parent
     * whose class is named DecorView, or a parent that is not a View, means shown.
     */
    private static boolean isShownInWindow(View child) {
        do {
            if (child.getVisibility() != View.VISIBLE) {
                return false;
            }
            ViewParent parent = child.getParent();
            if (parent == null) {
                return false;
            } else {
                if (parent.getClass().getSimpleName().equals("DecorView")) {
                    return true;
                } else if (!(parent instanceof View)) {
                    return true;
                } else {
                    child = (View) parent;
                    if (child == null) {
                        break;
                    }
                }
            }
        } while (true);
        return false;
    }
}
