/*
 * Lets the user long-press an item, lift a bitmap copy of it into a floating system window, move
 * that copy with the finger, reorder the backing list, and animate the copy back into place. Every
 * touch event goes through itemTouchListener into a gesture detector; onLongPress snapshots the
 * child and calls startDragInWindow, and onTouchEvent then moves the window and scrolls sideways.
 * onSelected, onDrag and onUnSelected are the OnDragListener methods handed to
 * DragItemTouchCallback: they record the start position, move items in the list and finally
 * animate the copy back and report onExchange. The drag state in dragView, dragging, layoutParams
 * and the grab offsets is shared by all these paths, and stopDragInWindow resets it.
 */
package com.dw.btime.view.drag.common;

import android.animation.Animator;
import android.animation.PointFEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.PointF;
import android.os.Build;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import androidx.core.view.GestureDetectorCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.base.life.LifeApplication;
import com.dw.btime.base_library.utils.DWViewUtils;
import com.dw.btime.base_library.view.PointEvaluator;
import com.dw.btime.view.drag.DragItemTouchCallback;
import com.dw.btime.view.drag.OnDragListener;
import com.dw.btime.view.drag.OnExchangeListener;

import java.util.List;

public class CommonDragRecyclerView extends RecyclerView implements OnDragListener {

    /**
     * onDrag moves entries in this list in place and only sends notifyItemMoved to dragAdapter, so
     * the adapter is expected to read from this same list.
     */
    private List<BaseItem> items;
    private CommonDragAdapter dragAdapter;
    private GestureDetectorCompat gestureDetector;
    /**
     * Non-null only while the floating window is attached; onLongPress also checks it so only one
     * drag can run at a time.
     */
    private View dragView = null; //被拖动的view
    /**
     * Touch position in this view's own coordinates, taken at the long press or at the latest
     * ACTION_DOWN during a drag.
     */
    public int windowX, windowY;
    /**
     * Window location of an item; animateBackToPosition uses it as the point where the floating
     * copy lands.
     */
    public int downX, downY;
    /**
     * Layout position of the lifted child; -1 turns off drag handling in onTouchEvent.
     */
    private int dragPosition;
    /**
     * Adapter position when the holder was selected; onExchange receives it as the start index.
     */
    private int selectedPosition;
    /**
     * Distance from the grabbed child's top-left corner to the touch point, so the copy keeps the
     * same spot under the finger.
     */
    private int grabOffsetY;
    private int grabOffsetX;
    /**
     * Raw X of the previous move sample for side scrolling; 0 means there is no sample yet.
     */
    private float lastRawX;
    private WindowManager windowManager = null;
    private WindowManager.LayoutParams layoutParams = null;
    /**
     * True from the moment startDragInWindow adds the window until stopDragInWindow removes it.
     */
    private boolean dragging = false;
    private HideViewRunnable hideRunnable;
    /**
     * elapsedRealtime at the last drag end; onDown compares against it with a 200 ms gap.
     */
    private long lastDragEndTime;

    int touchDeltaX;
    int touchDeltaY;
    private OnExchangeListener exchangeListener;
    /**
     * Last target onDrag moved into; used as the end position when the holder no longer has an
     * adapter position.
     */
    private int lastDragToPosition = -1;

    public CommonDragRecyclerView(Context context) {
        super(context);
        init();
    }

    public CommonDragRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CommonDragRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * The gesture detector is built before the touch listener is registered, because that listener
     * calls it on every event without a null check.
     */
    private void init() {
        initGestureDetector();
        addOnItemTouchListener(itemTouchListener);
        DragItemTouchCallback dragItemTouchCallback = new DragItemTouchCallback(this);
        dragItemTouchCallback.setEnable(true);
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(dragItemTouchCallback);
        itemTouchHelper.attachToRecyclerView(this);
    }


    /**
     * CommonDragLayoutManager's static speedRatio is halved while a drag runs and set back to 1
     * afterwards.
     */
    public void initLayoutManager(Context context, int orientation, boolean reverseLayout) {
        setLayoutManager(new CommonDragLayoutManager(context, orientation, reverseLayout));
    }

    /**
     * A null list is ignored, so the previous list stays in use.
     */
    public void setItems(List<BaseItem> items) {
        if (items == null) {
            return;
        }
        this.items = items;
    }

    /**
     * Kept as a field as well as set as adapter, so canDrag and setDraging go to the same object
     * the view displays.
     */
    public void setCommonDragAdapter(CommonDragAdapter commonDragAdapter) {
        this.dragAdapter = commonDragAdapter;
        setAdapter(dragAdapter);
    }


    @Override
    public void onSelected(ViewHolder selectedHolder) {
        if (selectedHolder == null) {
            return;
        }
        // Clearing lastDragToPosition stops a target left over from an earlier drag from being
        // reported for this one.
        selectedPosition = selectedHolder.getAdapterPosition();
        lastDragToPosition = -1;
    }

    @Override
    public boolean canNotDrag(ViewHolder current) {
        // Without an adapter nothing can be dragged.
        return dragAdapter == null || !dragAdapter.canDrag(current);
    }


    @Override
    public void onDrag(int source, int target) {
        // Any index out of range makes the call do nothing, and so does a target item that cannot
        // be dragged, so such items stay fixed.
        if (items != null && source >= 0 && source < items.size() && target >= 0 && target < items.size()) {
            BaseItem targetItem = items.get(target);
            if (dragAdapter != null && dragAdapter.canDrag(targetItem)) {
                RecyclerView.LayoutManager layoutManager = getLayoutManager();
                if (layoutManager == null)
                    return;
                View targetView = layoutManager.findViewByPosition(target);

                // Records where the target item sits in the window before the list changes.
                if (targetView != null) {
                    int[] screenPos = new int[2];
                    targetView.getLocationInWindow(screenPos);
                    downX = screenPos[0];
                    downY = screenPos[1];
                }
                // Takes the item at source and inserts it at target. For neighbouring positions
                // this is a swap: [A,B,C] with source 0 and target 1 gives [B,A,C].
                items.add(target, items.remove(source));
                // Only a move is reported, so RecyclerView animates just this one change rather
                // than rebinding everything.
                dragAdapter.notifyItemMoved(source, target);
                lastDragToPosition = target;
            }
        }
    }


    @Override
    public void onUnSelected(ViewHolder selectedHolder) {
        // Nothing happens unless a floating window is up, for example when a selection ends
        // without a long-press drag.
        if (!dragging) {
            return;
        }
        // The end time is set before the null check, so the 200 ms pause in onDown applies even
        // without a holder.
        lastDragEndTime = SystemClock.elapsedRealtime();
        if (selectedHolder == null) {
            return;
        }
        // The real item stays hidden while the copy flies back; the animation's end or cancel
        // callback shows it again.
        DWViewUtils.setViewInVisible(selectedHolder.itemView);
        animateBackToPosition(selectedHolder);

        // A holder reports -1 when it has no adapter position; then the last onDrag target is
        // used. Example: selected at 2, moved to 4, holder reports -1, so onExchange(2, 4) is
        // called. If no move happened both values are -1 and nothing is reported.
        int dragFinish = selectedHolder.getAdapterPosition() == -1 ? lastDragToPosition : selectedHolder.getAdapterPosition();
        if (dragFinish == -1) {
            return;
        }
        if (exchangeListener != null) {
            exchangeListener.onExchange(selectedPosition, dragFinish);
        }
    }

    private void initGestureDetector() {
        if (gestureDetector == null) {

            gestureDetector = new GestureDetectorCompat(getContext(), new GestureListener());
        }
    }


    public void setExchangeListener(OnExchangeListener exchangeListener) {
        this.exchangeListener = exchangeListener;
    }


    /**
     * Flies the floating copy from its current window position to the holder's window position
     * while it shrinks, then removes the window.
     */
    private void animateBackToPosition(final RecyclerView.ViewHolder holder) {
        if (getLayoutManager() == null)
            return;
        if (holder != null) {
            int[] screenPos = new int[2];
            holder.itemView.getLocationInWindow(screenPos);
            downX = screenPos[0];
            downY = screenPos[1];
        }
        final int duringTime;
        // This compares squared pixel distance, so the cutoff is about 316 px. Example: a copy 300
        // px right and 200 px below its home gives 90000 + 40000 = 130000, which is over the
        // limit, so the trip takes 200 ms instead of 100 ms.
        if (Math.pow(layoutParams.x - downX, 2) + Math.pow(layoutParams.y - downY, 2) > 100000) {
            duringTime = 200;
        } else {
            duringTime = 100;
        }
        float scale = 0;
        if (dragView != null) {
            // The end point is shifted up and left by 4% of the copy's width; for a 500 px wide
            // copy that is 20 px.
            scale = dragView.getWidth() * 0.04f;
        }
        ValueAnimator animator = null;

        // PointFEvaluator exists only from API 21, so older versions use the library
        // PointEvaluator with integer Points.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            animator = ValueAnimator.ofObject(new
                            PointFEvaluator(),
                    new PointF(layoutParams.x, layoutParams.y), new PointF(downX - scale, downY - scale));
        } else {
            animator = ValueAnimator.ofObject(new
                            PointEvaluator(),
                    new Point(layoutParams.x, layoutParams.y), new Point((int) (downX - scale), (int) (downY - scale)));
        }
        animator.setDuration(duringTime);
        animator.setInterpolator(new LinearInterpolator());
        final int finalDuringTime = duringTime;
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    PointF point = (PointF) animation.getAnimatedValue();
                    long playTime = animation.getCurrentPlayTime();
                    if (dragView != null) {
                        // The scale falls linearly by 0.1 over the run: 1.02 at the start, 0.97
                        // halfway and 0.92 at the end (1.05 to 0.95 on older versions).
                        dragView.setScaleX(1.02f - (playTime * 0.1f / finalDuringTime));
                        dragView.setScaleY(1.02f - (playTime * 0.1f / finalDuringTime));
                    }
                    // The grab offsets are added here because moveDragView subtracts them again,
                    // so the animated point becomes the window's x and y directly.
                    moveDragView((int) point.x + grabOffsetX, (int) point.y + grabOffsetY);
                } else {
                    Point point = (Point) animation.getAnimatedValue();
                    long playTime = animation.getCurrentPlayTime();
                    if (dragView != null) {
                        dragView.setScaleX(1.05f - (playTime * 0.1f / finalDuringTime));
                        dragView.setScaleY(1.05f - (playTime * 0.1f / finalDuringTime));
                    }
                    moveDragView(point.x + grabOffsetX, point.y + grabOffsetY);
                }

            }
        });
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                Log.i("TAG", "onAnimationEnd: " + Thread.currentThread().getName());
                if (holder == null) {
                    Log.i("TAG", "onAnimationEnd: holder ==null ");
                    showAllItems();
                }
                // The item is shown at once and again in a posted runnable; the window is removed
                // in that runnable, after this callback has returned.
                if (holder != null) {
                    DWViewUtils.setViewVisible(holder.itemView);
                    LifeApplication.mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            DWViewUtils.setViewVisible(holder.itemView);
                            stopDragInWindow();
                        }
                    });
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                if (holder == null) {
                    showAllItems();
                }
                // When cancelled, the item is shown and the window is removed the same way as at
                // the end, without the second visibility call.
                if (holder != null) {
                    DWViewUtils.setViewVisible(holder.itemView);
                    LifeApplication.mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            stopDragInWindow();
                        }
                    });

                }
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animator.start();
    }

    /**
     * Only positions that currently have a bound holder are made visible; after that the floating
     * window is removed.
     */
    private void showAllItems() {
        if (getAdapter() != null) {
            int count = getAdapter().getItemCount();
            for (int i = 0; i < count; i++) {
                RecyclerView.ViewHolder holder = findViewHolderForAdapterPosition(i);
                if (holder != null) {
                    DWViewUtils.setViewVisible(holder.itemView);
                }
            }
        }
        stopDragInWindow();
    }


    class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            return !dragging && SystemClock.elapsedRealtime() - lastDragEndTime >= 200;
        }

        @Override
        public void onLongPress(MotionEvent event) {

            // Ignored while a floating copy already exists.
            if (dragView != null)
                return;
            requestFocus();
            windowX = (int) event.getX();
            windowY = (int) event.getY();
            View dragChild;

            // A long press on empty space between items starts nothing.
            if ((dragChild = findChildViewUnder(event.getX(), event.getY())) == null) {
                return;
            }
            {
                int[] screenPos = new int[2];
                dragChild.getLocationInWindow(screenPos);
                downX = screenPos[0];
                downY = screenPos[1];
            }
            final RecyclerView.ViewHolder holder = getChildViewHolder(dragChild);
            if (holder == null) {
                return;
            }

            if (dragAdapter != null && dragAdapter.canDrag(holder)) {
                RecyclerView.LayoutManager layoutManager = getLayoutManager();
                if (layoutManager == null)
                    return;
                int position = layoutManager.getPosition(dragChild);
                int x = (int) event.getX();
                int y = (int) event.getY();
                dragPosition = position;
                // A position of -1 stops the drag before anything is hidden or snapshotted.
                if (dragPosition == -1) {
                    return;
                }
                // The original child is hidden 100 ms later, after the floating copy has been
                // added.
                if (hideRunnable == null) {
                    hideRunnable = new HideViewRunnable(dragChild);
                }
                LifeApplication.mHandler.removeCallbacks(hideRunnable);
                LifeApplication.mHandler.postDelayed(hideRunnable, 100);
                // Example: a touch at x = 130 on a child whose left edge is 100 gives an offset of
                // 30, so the window's x becomes rawX - 30.
                grabOffsetX = windowX - dragChild.getLeft();
                grabOffsetY = windowY - dragChild.getTop();
                touchDeltaX = (int) (event.getRawX() - x);
                touchDeltaY = (int) (event.getRawY() - y);


                try {
                    // The old drawing cache is destroyed first so the snapshot shows the child's
                    // current content.
                    dragChild.destroyDrawingCache();
                    dragChild.setDrawingCacheEnabled(true);
                    Bitmap bitmap = dragChild.getDrawingCache();
                    if (bitmap == null) {
                        return;
                    }
                    //得到item大小的bitmap
                    bitmap = Bitmap.createBitmap(bitmap);

                    startDragInWindow(bitmap, (int) event.getRawX(), (int) event.getRawY());
                    // Stops the parent and grandparent from intercepting, so a scrolling container
                    // does not take the move events away from the drag.
                    requestDisallowIntercept(true);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // If no window was added (null bitmap, exception or no WindowManager), the
                    // pending hide is cancelled so the original item stays visible.
                    if (!dragging) {
                        LifeApplication.mHandler.removeCallbacks(hideRunnable);
                        hideRunnable = null;
                    }
                }
            }

        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return super.onScroll(e1, e2, distanceX, distanceY);
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return super.onFling(e1, e2, velocityX, velocityY);
        }


    }

    class HideViewRunnable implements Runnable {
        private View view;

        public HideViewRunnable(View v) {
            this.view = v;
        }

        @Override
        public void run() {
            DWViewUtils.setViewInVisible(view);
            // Clearing the field after it runs means the next long press creates a new runnable.
            hideRunnable = null;
        }

    }

    /**
     * x and y are raw finger coordinates; subtracting the grab offsets gives the window's top-left
     * corner. Exceptions from updateViewLayout are printed and ignored.
     */
    private void moveDragView(int x, int y) {
        if (dragView != null && windowManager != null) {

            layoutParams.alpha = 1.0f;
            layoutParams.x = x - grabOffsetX;
            layoutParams.y = y - grabOffsetY;
            try {
                windowManager.updateViewLayout(dragView, layoutParams);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Does nothing when no window is attached, so repeated calls are harmless; otherwise it
     * restores speedRatio and the adapter's dragging flag.
     */
    private void stopDragInWindow() {
        Log.e("TAG", "dragtest stopDragInWindow: " + dragView + windowManager);
        if (dragView != null && windowManager != null) {
            try {
                windowManager.removeView(dragView);
            } catch (Exception e) {
                e.printStackTrace();
            }
            dragView = null;
            dragging = false;
            CommonDragLayoutManager.speedRatio = 1;
            setDraging(false);
        }
    }

    /**
     * Any earlier floating window is removed first. The window is 1.1 times the bitmap's size: a
     * 200×100 snapshot gets a 220×110 window.
     */
    public void startDragInWindow(Bitmap bm, int x, int y) {
        stopDragInWindow();
        layoutParams = new WindowManager.LayoutParams();
        layoutParams.gravity = Gravity.TOP | Gravity.START;


        layoutParams.x = x - grabOffsetX;
        layoutParams.y = y - grabOffsetY;
        layoutParams.width = (int) (bm.getWidth() * 1.1f);
        layoutParams.height = (int) (bm.getHeight() * 1.1f);
        // NOT_TOUCHABLE lets touches pass through to this RecyclerView underneath, and
        // LAYOUT_IN_SCREEN measures x and y from the screen origin, matching getRawX and getRawY.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;

        layoutParams.format = PixelFormat.TRANSLUCENT;
        layoutParams.windowAnimations = 0;

        ImageView imageView = new ImageView(getContext());
        imageView.setImageBitmap(bm);
        windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        // Returning here leaves dragging false, so onLongPress's finally block cancels the pending
        // hide.
        if (windowManager == null)
            return;

        windowManager.addView(imageView, layoutParams);
        dragView = imageView;
        dragging = true;
        // speedRatio is static, so halving it affects every CommonDragLayoutManager while the drag
        // runs.
        CommonDragLayoutManager.speedRatio = 0.5;
        setDraging(true);
    }


    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Drag handling runs only while a floating copy exists and has a valid position; the event
        // always goes on to super afterwards.
        if (dragView != null && dragPosition != -1) {

            try {
                int action = ev.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        windowX = (int) ev.getX();
                        windowY = (int) ev.getY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (dragging) {
                            moveDragView((int) ev.getRawX(), (int) ev.getRawY());
                            if (exchangeListener != null) {
                                exchangeListener.onDragging();
                            }
                            if (lastRawX == 0) {
                                lastRawX = ev.getRawX();
                            }
                            // Scrolls by half the finger's sideways movement since the last
                            // sample. Example: lastRawX 400 and now 440 gives scrollBy(20, 0). The
                            // first sample sets lastRawX, so its step is 0.
                            scrollBy((int) (ev.getRawX() - lastRawX) / 2, 0);
                            lastRawX = ev.getRawX();

                        }
                        break;
                    case MotionEvent.ACTION_CANCEL:

                        lastRawX = 0;
                        break;
                    case MotionEvent.ACTION_UP:
                        // Only ACTION_UP lets the parents intercept again; both UP and CANCEL
                        // reset the scroll sample.
                        requestDisallowIntercept(false);
                        lastRawX = 0;
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return super.onTouchEvent(ev);
    }


    @Override
    public void smoothScrollBy(int dx, int dy) {
        super.smoothScrollBy(dx, dy);
    }

    @Override
    public void setScrollingTouchSlop(int slopConstant) {
        super.setScrollingTouchSlop(slopConstant);
    }


    /**
     * Both the parent and the grandparent are told, because either one may be a container that
     * intercepts scrolls.
     */
    private void requestDisallowIntercept(boolean disallowIntercept) {
        ViewParent parent = getParent();
        if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(disallowIntercept);
            if (parent.getParent() != null) {
                parent.getParent().requestDisallowInterceptTouchEvent(disallowIntercept);
            }
        }

    }

    /**
     * Returns false, so it never takes over the stream; it just feeds every event to the gesture
     * detector and tells touchListener about each event except ACTION_DOWN.
     */
    private OnItemTouchListener itemTouchListener = new OnItemTouchListener() {
        @Override
        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {

            if (touchListener != null && e.getAction()!=MotionEvent.ACTION_DOWN){
                touchListener.onTouch();
            }
            gestureDetector.onTouchEvent(e);
            return false;
        }

        @Override
        public void onTouchEvent(RecyclerView rv, MotionEvent e) {
            gestureDetector.onTouchEvent(e);
        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        }
    };

    /**
     * Cancels a pending hide and removes the floating window, so the copy does not stay on screen
     * after this view has gone.
     */
    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (hideRunnable != null) {
            LifeApplication.mHandler.removeCallbacks(hideRunnable);
        }
        stopDragInWindow();
    }

    /**
     * Does nothing when no adapter is set.
     */
    public void setDraging(boolean draging) {
        if (dragAdapter == null) {
            return;
        }
        dragAdapter.setDraging(draging);
    }

    /**
     * A null listener is ignored; use removeOnItemTouchListener to clear it.
     */
    public void setOnItemTouchListener(onItemTouchListener l) {
        if (l != null) {
            this.touchListener = l;
        }
    }

    private onItemTouchListener touchListener;
    public interface onItemTouchListener{
        void onTouch();
    }

    public void removeOnItemTouchListener(){
        this.touchListener = null;
    }

}
