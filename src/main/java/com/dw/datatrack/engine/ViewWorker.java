/*
 * Samples a tracked view's visibility and turns its changes into log events. updateTask drops dead
 * tasks, builds fresh ViewStatus snapshots with getCurrentStatus, classifies them against the
 * task's previous ones with compareVisibility and compareAccurateVisibility, updates timestamps
 * and the log flag, and calls tryProduceLog. tryProduceLog sends the LogInfo through
 * ViewEventProducer once isLogConditionMet holds. getVisibleRect clips a view to its ancestors by
 * walking up the tree, and calculateOverlapArea subtracts the union of covering siblings from that
 * rectangle. The static parentLogMgr is shared by all tasks.
 */
package com.dw.datatrack.engine;

import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.os.PowerManager;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.SparseIntArray;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowId;
import android.view.WindowManager;
import android.widget.Space;

import com.dw.datatrack.Logger;
import com.dw.datatrack.MobileTrack;
import com.dw.datatrack.cfg.ViewableCfg;
import com.dw.datatrack.engine.ViewTrackTask.ViewStatus;
import com.dw.datatrack.hit.ViewEventProducer;
import com.dw.datatrack.obj.LogInfo;
import com.dw.datatrack.obj.ViewTrackObj;
import com.dw.datatrack.special.ParentLogMgr;

import java.util.ArrayList;
import java.util.List;

/**
 * 视图追踪时的工具类
 */
public class ViewWorker {
    /**
     * Checked with hasLog(parentView, logTrackInfo) before a dependParent task logs, set after it
     * logs, and cleared for a parent that stops being visible; one instance serves every task.
     */
    private static ParentLogMgr parentLogMgr = new ParentLogMgr();

    private static WindowManager getWindowManager(Context context) {
        return (WindowManager) (context.getApplicationContext()
                .getSystemService(Context.WINDOW_SERVICE));
    }

    /**
     * Stays null until initPowerManager runs; while it is null isScreenOn reports false.
     */
    private static PowerManager powerManager;

    public static void initPowerManager(Context context){
        powerManager = (PowerManager) context.getSystemService(context.POWER_SERVICE);
    }

    /**
     * 屏幕是否亮着
     *
     * @return 亮着返回true，其他的false; 查询出错时返回true
     */
    private static boolean isScreenOn() {
        // Only an exception keeps this default of true. The result is only stored in
        // ViewStatus.isScreenOn and printed; isVisible does not read it.
        boolean result = true;

        try {
            // PowerManager.isInteractive exists from API 20; older versions use the deprecated
            // isScreenOn.
            if (Build.VERSION.SDK_INT >= 20) {
                result = powerManager != null && powerManager.isInteractive();
            } else {
                //noinspection deprecation
                result = powerManager != null && powerManager.isScreenOn();
            }
        } catch (Exception e) {
            // 出错时保持默认值
        }
        return result;
    }

    /**
     * Last successfully computed screen rectangle; null until a display has been read.
     */
    private static Rect screenRect;

    /**
     * 获取屏幕的矩形
     *
     * @return Rect.right是屏幕宽度，Rect.bottom是屏幕高度
     */
    public static Rect getScreenRect(Context context) {
        try {
            // Recomputed from the real display size on every call. The previous result, null at
            // first, is kept while no display is available or after an exception.
            WindowManager windowManager = getWindowManager(context);
            DisplayMetrics realMetrics = new DisplayMetrics();
            Display display = windowManager.getDefaultDisplay();
            if (display == null) {
                return screenRect;
            }
            // getRealMetrics gives the full display size without subtracting system decorations.
            display.getRealMetrics(realMetrics);
            Rect rect = new Rect(0, 0, 0, 0);
            rect.right = realMetrics.widthPixels;
            rect.bottom = realMetrics.heightPixels;
            screenRect = rect;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return screenRect;
    }

    public static int getScreenWidth(Context context) {
        Rect rect = getScreenRect(context);
        return rect.width();
    }

    public static int getScreenHeight(Context context) {
        Rect rect = getScreenRect(context);
        return rect.height();
    }

    /**
     * 检查任务的当前状态，按可见性变化更新任务并尝试上报日志
     *
     * @param task 任务
     * @return true 应该回收此任务（任务为空、视图被回收、被重用、强制退出或持续脱离窗口），否则false;
     */
    static boolean updateTask(ViewTrackTask task) {
        //校验当前需要检查的对象是否还有效
        if (task == null)
            return true;

        ViewableCfg viewableCfg = task.getViewCfg();

        ViewStatus oldStatus = task.mStatus;
        ViewStatus oldParentStatus = task.mParentStatus;

        View curView = task.getView();
        View dependView = task.getDependView();

        // The detach limit is checked before this call updates the count. With detachCheckCount 3,
        // a view that stays detached passes with counts 0, 1 and 2 and is dropped on the fourth
        // call, which sees 3.
        if (curView == null
                || task.isViewReused()
                || task.isForceExit()
                || (MobileTrack.mGlobalTrackCfg.viewAbilityServiceCfg.checkDetach && task.continueDetach >= MobileTrack.mGlobalTrackCfg.viewAbilityServiceCfg.detachCheckCount)) {
            if (!task.isForceExit() && task.isHasLog()) {
                // 暂不处理
            }
            Logger.i(task.getOldTag() + " 被重用了或被回收了");
            return true;
        }

        ViewStatus newParentStatus = null;

        // 若依赖父view，先判断父view的状态，再看子view的情况
        View parentView = (View) curView.getParent();

        // Any attached call resets the count, so only an unbroken run of detached checks reaches
        // the limit.
        if (!curView.isAttachedToWindow())
            task.continueDetach ++;
        else
            task.continueDetach = 0;

        //校验配置信息
        if (viewableCfg != null && viewableCfg.dependParent) {
            newParentStatus = getCurrentStatus(parentView, true);
            if (newParentStatus != null) {
                Logger.d(task.getOldTag()  + "的父View===========");
                Logger.d(task.getOldTag()  + newParentStatus.toString());
                Logger.d(task.getOldTag()  + "的父View*********");
            }

            // A null config judges the parent on plain non-empty visibility rather than the
            // child's threshold. The call may also mark newParentStatus as hidden (isViewShown 2).
            int retCode = compareAccurateVisibility(oldParentStatus, newParentStatus, null);//一定不带配置信息！！！
            switch (retCode) {
                case -2://父View为不可见视图
                    Logger.i(task.getTag()  + " 的父View 视觉上 维持不可见");
                    break;
                case -1:
                    // Forgetting the parent's log lets a task under this parent log again when it
                    // next becomes visible.
                    parentLogMgr.clearHasLog(parentView);
                    Logger.i(task.getOldTag()  + "的父View 视觉上 可见变不可见");
                    break;
                case 1:
                    Logger.i(task.getOldTag()  + "的父View 视觉上 不可见变可见");
                    break;
                case 2:
                    Logger.i(task.getTag()  + " 的父View 视觉上 维持可见");
                    break;
            }
        }

        //获取当前状态
        ViewStatus newStatus = getCurrentStatus(curView, false);

        if (newStatus != null) {
            // 检查依赖视图是否可见
            if (dependView != null) {
                // Depend-view visibility uses a band: at least 90% visible sets true, under 10%
                // sets false, and anything between keeps the previous value, or true when there is
                // none. Example: a depend view that drops from 95% to 50% stays true.
                ViewStatus dependViewStatus = getCurrentStatus(dependView, true);
                if (dependViewStatus != null) {
                    boolean dependReallyVisible = dependViewStatus.isReallyVisible(0.9f);
                    boolean dependReallyInvisible = !(dependViewStatus.isReallyVisible(0.1f));
                    if (dependReallyVisible || dependReallyInvisible) {
                        if (dependReallyVisible) {
                            newStatus.dependViewVisible = true;
                        } else {//必定不可见
                            newStatus.dependViewVisible = false;
                        }
                    } else {
                        newStatus.dependViewVisible = oldStatus == null ? true : oldStatus.dependViewVisible;
                    }
                } else {
                    newStatus.dependViewVisible = true;
                }
            } else {
                newStatus.dependViewVisible = true;
            }
        }


        int retCode;

        // This ignores area and thresholds, so attachTime follows attribute visibility only. A
        // previous status that compareAccurateVisibility marked hidden counts as not visible here.
        retCode = compareVisibility(oldStatus, newStatus);
        switch (retCode) {
            case -1:
                Logger.i(task.getTag()  + " 属性上 可见变不可见");
                task.attachTime = 0;
                break;
            case 1:
                Logger.i(task.getTag()  + " 属性上 不可见变可见");
                task.attachTime = SystemClock.elapsedRealtime();
                break;
        }


        // Every result except 0 (missing new status) attempts a log, and tryProduceLog waits for
        // the duration rules itself. In dependParent mode the parent record is checked first and
        // is set only when a log was actually produced.
        retCode = compareAccurateVisibility(oldStatus, newStatus, viewableCfg);
        switch (retCode) {
            case -2://不可见
                Logger.i(task.getTag()  + " 视觉上 维持不可见");
                if (viewableCfg != null && viewableCfg.dependParent) {
                    if (!parentLogMgr.hasLog(parentView, task.getLogTrackInfo()) && tryProduceLog(task)) {
                        parentLogMgr.setHasLog(parentView, task.getLogTrackInfo(), true);
                    }
                } else {
                    tryProduceLog(task);
                }
                break;
            case -1:
                Logger.i(task.getTag()  + " 视觉上 可见变不可见");
                // Clearing hasLog and firstVisibleTime lets the next visible period log again with
                // a fresh timer; the attempt that follows can still succeed through the attachTime
                // rule.
                task.setHasLog(false);
                task.firstVisibleTime = 0;
                if (viewableCfg != null && viewableCfg.dependParent) {
                    if (!parentLogMgr.hasLog(parentView, task.getLogTrackInfo()) && tryProduceLog(task)) {
                        parentLogMgr.setHasLog(parentView, task.getLogTrackInfo(), true);
                    }
                } else {
                    tryProduceLog(task);
                }
                break;
            case 1:
                Logger.i(task.getTag()  + " 视觉上 不可见变可见");
                if (task.firstVisibleTime == 0) {
                    task.firstVisibleTime = SystemClock.elapsedRealtime();
                }
                if (viewableCfg != null && viewableCfg.dependParent) {
                    if (!parentLogMgr.hasLog(parentView, task.getLogTrackInfo()) && tryProduceLog(task)) {
                        parentLogMgr.setHasLog(parentView, task.getLogTrackInfo(), true);
                    }
                } else {
                    tryProduceLog(task);
                }
                break;
            case 2://可见
                Logger.i(task.getTag()  + " 视觉上 维持可见");
                if (viewableCfg != null && viewableCfg.dependParent) {
                    if (!parentLogMgr.hasLog(parentView, task.getLogTrackInfo()) && tryProduceLog(task)) {
                        parentLogMgr.setHasLog(parentView, task.getLogTrackInfo(), true);
                    }
                } else {
                    tryProduceLog(task);
                }
                break;

        }
        // Stored after both comparisons, so an isViewShown of 2 written above becomes the next
        // call's old state.
        task.mParentStatus = newParentStatus;
        task.mStatus = newStatus;
        Logger.d(task.toString());
        return false;
    }


    /**
     * Returns null only for a null view. The visible rectangle is computed only when isVisible
     * holds; otherwise visibleRect is an empty Rect and visibleSize is 0, so later checks never
     * see a null visibleRect.
     */
    public static ViewStatus getCurrentStatus(View curView, boolean isDependVew) {
        if (null != curView) {

            //获取当前状态
            ViewStatus newStatus = new ViewStatus();
            newStatus.isScreenOn = isScreenOn();
            newStatus.hasWindowFocus = curView.hasWindowFocus();
            WindowId winId = curView.getWindowId();
            // Focus counts only when the view reports window focus and its WindowId also reports
            // the window as focused.
            if (newStatus.hasWindowFocus && winId != null) {
                newStatus.hasWindowFocus = winId.isFocused();
            } else {
                newStatus.hasWindowFocus = false;
            }

            newStatus.windowVisible = curView.getWindowVisibility() == View.VISIBLE;
            if (curView.isShown()) {
                newStatus.isViewShown = View.VISIBLE;
            } else {
                newStatus.isViewShown = 1;
            }
            newStatus.alpha = curView.getAlpha();
            newStatus.width = curView.getWidth();
            newStatus.height = curView.getHeight();
            if (!newStatus.isVisible()) {//视图不可见
                newStatus.visibleRect = new Rect();
                newStatus.visibleSize = 0;
                return newStatus;
            }

            Rect rect = getVisibleRect(curView);

            // Clamps the ancestor-clipped rectangle to the view's own width and height.
            if (rect.width() > newStatus.width) {
                rect.right = rect.left + newStatus.width;
            }
            if (rect.height() > newStatus.height) {
                rect.bottom = rect.top + newStatus.height;
            }

            //只有当view在屏幕内 才访问
            boolean inScreen = rect.intersect(ViewWorker.getScreenRect(curView.getContext()));
            if (!inScreen) {
                rect.setEmpty();
            }
            //计算可见高宽
            newStatus.visibleRect = rect;

            if (newStatus.isVisible()) {
                // Area of the clamped rectangle; a negative product is clamped to 0.
                newStatus.visibleSize = rect.width() * rect.height();
                if (newStatus.visibleSize < 0)
                    newStatus.visibleSize = 0;
            } else {
                newStatus.visibleSize = 0;
            }

            // Sibling occlusion is computed only for the tracked view, never for parent or depend
            // views, and only when the global flag is on and the view is on screen.
            if (!isDependVew && MobileTrack.mGlobalTrackCfg.viewAbilityServiceCfg.exactViewCalculate && inScreen) {
                ViewParent parent = curView.getParent();
                if (parent instanceof ViewGroup) {
                    ViewGroup parentGroup = (ViewGroup) parent;

                    int count = parentGroup.getChildCount();
                    boolean needCalculate = false;
                    final Rect temp = new Rect();
                    Rect intersects = null;
                    List<Rect> overlays = null;
                    // 只统计排在当前View之后（绘制在其上层）的兄弟View
                    for (int index = 0; index < count; index++) {
                        View childView = parentGroup.getChildAt(index);

                        if (!needCalculate) {
                            if (childView == curView) {
                                needCalculate = true;
                            }
                        } else {
                            if (childView == null || childView.getVisibility() != View.VISIBLE || childView.getAlpha() == 0.0) {
                                continue;
                            }

                            //普通View只有在背景不透明时才会遮挡
                            boolean childVisible = true;
                            // Only objects whose class is exactly View need a background with
                            // non-zero alpha to count; any subclass counts as covering, and Space
                            // never does.
                            if (childView.getClass() == View.class) {
                                childVisible = childView.getBackground() != null && childView.getBackground().getAlpha() != 0;
                            }

                            if (childVisible && !(childView instanceof Space)) {
                                Rect childRect = getVisibleRect(childView);

                                // A zero-sized child (null rect) or one whose computed rect is
                                // larger than the child itself is not counted as an overlay.
                                if (childRect == null || childRect.height() > childView.getHeight() ||
                                        childRect.width() > childView.getWidth()) {
                                    continue;
                                }

                                // An intersection that is kept is handed to the list and the
                                // variable nulled so the next one gets a new Rect; an unused Rect
                                // is reused after setEmpty.
                                if (intersects == null) {
                                    intersects = new Rect();
                                } else {
                                    intersects.setEmpty();
                                }
                                if (intersects.setIntersect(rect, childRect)) {
                                    if (intersects.width() != 0 && intersects.height() != 0) {
                                        if (overlays == null) {
                                            overlays = new ArrayList<>();
                                        }
                                        overlays.add(intersects);
                                        intersects = null;
                                    }
                                }
                            }
                        }
                    }

                    // With overlays, visibleSize becomes the uncovered part of rect; without them
                    // it stays rect's full area.
                    if (overlays != null && !overlays.isEmpty()) {
                        newStatus.visibleSize = calculateOverlapArea(rect, overlays);
                    }
                }
            }
            return newStatus;
        }
        return null;
    }

    /**
     * 获取view的rect
     *
     * @param view 需要获取的view
     */
    public static Rect getVisibleRect(View view) {
        //宽或高为0时返回null
        if (view.getWidth() == 0 || view.getHeight() == 0) {
            // A zero-sized view gives null; the overlay loop skips such children.
            return null;
        }
        Rect currentRect = null;
        View currentView = view;
        ViewParent currentParent = null;
        // Each pass moves the rectangle from currentView's coordinates into its parent's, applies
        // the parent's scroll and clips to the parent's size. Example: a 100x50 view at left 10,
        // top 20 in a 200x40 parent scrolled 30 on y goes (0,0,100,50) to (10,20,110,70) to
        // (10,-10,110,40) to (10,0,110,40).
        do {
            Rect clipBounds = currentView.getClipBounds();
            currentParent = currentView.getParent();

            int top = currentView.getTop();
            int left = currentView.getLeft();
            int right = currentView.getRight();
            int bottom = currentView.getBottom();

            if (currentRect == null) {
                currentRect = new Rect(0, 0, currentView.getWidth(), currentView.getHeight());
            }

            // Clip bounds are in the view's own coordinates, so they are applied before the offset
            // into the parent.
            if (clipBounds != null) {
                currentRect.intersect(clipBounds);
            }

            // 计算相对位置，每次都是相对上一次比较，故需在之前最父级左上角为坐标原点
            currentRect.offset(left, top);

            // 限制在父视图显示矩形
            if (currentRect.right > right) {
                currentRect.right = right;
            }
            if (currentRect.bottom > bottom) {
                currentRect.bottom = bottom;
            }

            // A parent that is not a ViewGroup, null included, empties the result and ends the
            // walk.
            if (currentParent instanceof ViewGroup) {
                ViewGroup vg = (ViewGroup) currentParent;
                int width = vg.getWidth();
                int height = vg.getHeight();
                // 减去滑动偏移的位置
                int scrollX = vg.getScrollX();
                int scrollY = vg.getScrollY();

                currentRect.offset(-scrollX, -scrollY);
                if (!currentRect.intersect(0, 0, width, height)) {
                    currentRect.setEmpty();
                    // 若空区域，不需要继续处理
                    break;
                }

                currentView = (View) currentParent;
            } else {
                currentRect.setEmpty();
                currentParent = null;
            }

            // 当达到根View则结束循环
            if (currentParent == currentView.getRootView()) {
                currentParent = null;
            }
        } while (currentParent != null);

        return currentRect;
    }

    /**
     * 计算重叠面积
     *
     * @param targetRect      目标矩形
     * @param overlayRectList 遮挡矩形集合
     * @return 目标矩形未遮挡的面积
     */
    private static long calculateOverlapArea(Rect targetRect, List<Rect> overlayRectList) {
        // 存放横坐标
        SparseIntArray xPointArray = new SparseIntArray();
        // 存放纵坐标
        SparseIntArray yPointArray = new SparseIntArray();

        // SparseIntArray keeps keys sorted, so the distinct vertical and horizontal edges become
        // ordered grid lines; each edge is put only when it is not already present.
        for (Rect overlayRect : overlayRectList) {
            // 左
            if (xPointArray.get(overlayRect.left, Integer.MIN_VALUE) != overlayRect.left) {
                xPointArray.put(overlayRect.left, overlayRect.left);
            }
            // 右
            if (xPointArray.get(overlayRect.right, Integer.MIN_VALUE) != overlayRect.right) {
                xPointArray.put(overlayRect.right, overlayRect.right);
            }
            // 上
            if (yPointArray.get(overlayRect.top, Integer.MIN_VALUE) != overlayRect.top) {
                yPointArray.put(overlayRect.top, overlayRect.top);
            }
            // 下
            if (yPointArray.get(overlayRect.bottom, Integer.MIN_VALUE) != overlayRect.bottom) {
                yPointArray.put(overlayRect.bottom, overlayRect.bottom);
            }
        }

        final int xPointSum = xPointArray.size();
        final int yPointSum = yPointArray.size();
        final int xPointSumSub = xPointSum - 1;
        final int yPointSumSub = yPointSum - 1;

        // 相交的面积生成
        // 将目标区域每个相交后的面积为粒度划分
        boolean[][] recordPoints = new boolean[xPointSumSub][yPointSumSub];

        // 记录遮挡的点坐标
        for (Rect overlapRect : overlayRectList) {
            int left = xPointArray.indexOfKey(overlapRect.left);
            int right = xPointArray.indexOfKey(overlapRect.right);
            int top = yPointArray.indexOfKey(overlapRect.top);
            int bottom = yPointArray.indexOfKey(overlapRect.bottom);

            // Marks every cell between the overlay's edge indexes; a cell covered by several
            // overlays is marked once, so the sum below is the area of the union.
            while (left < right) {
                for (int y = top; y < bottom; y++) {
                    recordPoints[left][y] = true;
                }
                left++;
            }
        }

        // 计算遮挡的点坐标面积
        long overlapArea = 0;
        for (int i = 0; i < xPointSumSub; i++) {
            for (int j = 0; j < yPointSumSub; j++) {
                if (recordPoints[i][j]) {
                    // 该点有遮挡
                    int left = xPointArray.keyAt(i);
                    int right = xPointArray.keyAt(i + 1);
                    int top = yPointArray.keyAt(j);
                    int bottom = yPointArray.keyAt(j + 1);

                    // 计算该遮挡点的矩形面积
                    long recordArea = (right - left) * (bottom - top);
                    overlapArea += recordArea;
                }
            }
        }

        // Every overlay is an intersection with targetRect, so the union never exceeds its area.
        return targetRect.width() * targetRect.height() - overlapArea;
    }


    /**
     * 比较2个对象的可见状态
     *
     * @param oldStatus 旧状态
     * @param newStatus 新状态
     * @return -2 维持不可见  -1 可见变不可见  0 新状态缺失  1 不可见变可见  2 维持可见
     */
    private static int compareVisibility(ViewStatus oldStatus, ViewStatus newStatus) {
        // A missing new status gives 0 whether or not an old one exists; a first sample counts as
        // becoming visible or staying invisible.
        int retCode = 0;
        if (oldStatus == null && newStatus != null) {
            retCode = !newStatus.isVisible() ? -2 : 1;
        } else if (oldStatus != null && newStatus != null) {
            boolean oldVisible = oldStatus.isVisible();
            boolean curVisible = newStatus.isVisible();
            //校验当前View状态
            if (!oldVisible && curVisible) {//不可见变可见
                retCode = 1;
            } else if (oldVisible && !curVisible) {//可见变不可见
                retCode = -1;
            } else {
                if (oldVisible) {
                    retCode = 2;
                } else {
                    retCode = -2;
                }
            }
        }
        return retCode;
    }

    /**
     * 比较2个对象的可见状态, 加入了配置信息
     *
     * @param oldStatus 旧状态
     * @param newStatus 新状态
     * @return -2 始终不可见 -1 可见变不可见  0 新状态缺失  1 不可见变可见 2 始终可见
     */
    private static int compareAccurateVisibility(ViewStatus oldStatus, ViewStatus newStatus, ViewableCfg viewableCfg) {
        // A first sample that is not accurately visible is marked hidden at once, so the next call
        // sees it as state 2.
        int retCode = 0;
        if (oldStatus == null && newStatus != null) {
            retCode = newStatus.isReallyVisible(viewableCfg) && newStatus.dependViewVisible ? 1 : -2;
            if (retCode == -2)//不可见时标记为隐藏
                newStatus.isViewShown = 2;
        } else if (oldStatus != null && newStatus != null) {
            // State 1 (shown but below the bar) lasts one round. With a 0.5 threshold: 60% gives
            // 0; then 30% gives 1 and result 2; 30% again gives -1 and marks the new status 2;
            // after that anything short of 0 gives -2.
            int oldVisiblity = oldStatus.isAccurateVisible(viewableCfg);
            int newVisiblity = newStatus.isAccurateVisible(viewableCfg);
            //校验当前View状态
            if (oldVisiblity == 2 && newVisiblity == 0) {//不可见变可见
                retCode = 1;
            } else if (oldVisiblity == 0 && (newVisiblity == 0 || newVisiblity == 1)) {//可见始终可见  (0- >0 部分可见变可见) 0 可见 --> 1 部分可见
                retCode = 2;
            } else if (oldVisiblity == 0 && newVisiblity == 2) {//可见变不可见
                retCode = -1;
            } else if (oldVisiblity == 1 && (newVisiblity == 1 || newVisiblity == 2)) {//  1 部分可见 --> 2 不可见 or 1 部分可见 --> 1 部分可见
                newStatus.isViewShown = 2;
                retCode = -1;
            } else if (oldVisiblity == 1 && newVisiblity == 0) {// 1 部分可见 --> 0 可见
                retCode = 2;
            } else {
                newStatus.isViewShown = 2;
                retCode = -2;
            }
        }
        return retCode;
    }

    /**
     * 检查状态是符合预期，符合日志输出，则输出日志；
     *
     * @param task 当前任务
     * @return 本次是否产生了日志
     */
    private static boolean tryProduceLog(ViewTrackTask task) {
        // hasLog is set before producing, and true is returned even without a LogInfo, so the task
        // does not log again until updateTask clears hasLog on a -1 result.
        if (!task.isHasLog() && isLogConditionMet(task)) {//可见  否则触发日志打印
            task.setHasLog(true);
            ViewTrackObj trackObj = task.getTrackObj();
            if (trackObj != null) {
                LogInfo logInfo = trackObj.getLogInfo();
                if (logInfo != null) {
                    ViewEventProducer.produce(logInfo);
                }
            }
            return true;
        }
        return false;
    }

    /**
     * 判断是否满足日志标准
     *
     * @param viewTask 任务
     * @return 可见时长或绑定时长达到配置阈值时返回true
     */
    private static boolean isLogConditionMet(ViewTrackTask viewTask) {
        if (viewTask != null) {
            ViewableCfg viewCfg = viewTask.getViewCfg();
            if (viewCfg != null) {
                long now = SystemClock.elapsedRealtime();
                // Either rule passes: firstVisibleTime set and visibleThresholdDuration reached,
                // or attachTime set and a positive maxAttachDuration reached. Example:
                // firstVisibleTime 10000, now 11500 and a 1000 ms threshold gives 1500 >= 1000,
                // which passes. A null task or config never passes.
                if (viewTask.firstVisibleTime > 0 && now - viewTask.firstVisibleTime >= viewCfg.visibleThresholdDuration
                        || viewTask.attachTime > 0 && viewCfg.maxAttachDuration > 0 && now - viewTask.attachTime >= viewCfg.maxAttachDuration)
                    return true;
            }
        }

        return false;
    }
}
