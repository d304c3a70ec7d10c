/*
 * A list where a long press lifts a snapshot of the pressed cell into a floating window that
 * follows the finger, while ItemTouchHelper reorders the data underneath.
 * GestureListener.onLongPress builds the overlay through startDragInWindow and hides the real cell
 * 100 ms later. onTouchEvent moves the overlay and nudges the list sideways, and
 * DragItemTouchCallback reports each move to onDrag, which reorders the item list and the adapter.
 * When the helper releases the item, onUnSelected flies the overlay back onto the cell and reports
 * the start and final positions. stopDragInWindow then removes the overlay and resets the dragging
 * flag, CustomLayoutManager.speedRatio and the adapter's dragging state. View type 1 is never
 * lifted or swapped with.
 */
package com.dranoria.bbstory.drag;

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
import com.dw.btime.base_library.view.PointEvaluator;
import com.dranoria.bbstory.adapter.PhotoAdapter;

import java.util.List;

public class DragRecyclerView extends RecyclerView implements com.dranoria.bbstory.drag.OnDragListener {

    /**
     * List set by setmItems; onDrag reorders it in place, so it must be the same list the adapter
     * displays for notifyItemMoved to match.
     */
    private List<BaseItem> items;
    private DragItemTouchCallback itemTouchCallback;
    private OnExchangeListener exchangeListener;
    /**
     * Floating ImageView held by the window manager; it is non-null only while an overlay is
     * shown, and onLongPress uses it as the guard against starting a second overlay.
     */
    private View dragView = null;
    private WindowManager windowManager = null; //系统的windowManager
    private WindowManager.LayoutParams dragLayoutParams = null;
    private PhotoAdapter photoAdapter;

    /**
     * dragOffsetX/Y hold the touch point minus the pressed cell's left and top, in list
     * coordinates. dragPosition is the pressed cell's adapter position, and it is 0 until the
     * first long press.
     */
    private int dragOffsetX, dragOffsetY, dragPosition;
    /**
     * Set together with the overlay and cleared in stopDragInWindow; onUnSelected and move
     * handling in onTouchEvent act only while it is true.
     */
    private boolean dragging = false;
    GestureDetectorCompat gestureDetector;
    /**
     * Time of the last overlay drop; onDown refuses touches for 200 ms after it.
     */
    private long lastDragEndTime;

    /**
     * Adapter position where the current drag began, set in onSelected.
     */
    private int fromPosition;
    /**
     * Last position an item was moved to, or -1 before any move; it is used as the drop position
     * when the holder has lost its adapter position.
     */
    private int lastPosition = -1;
    /**
     * downX/downY hold the window location of the cell the overlay should land on; windowX/windowY
     * hold the touch point in list coordinates.
     */
    public int downX, downY;
    public int windowX, windowY;
    int grabOffsetX, grabOffsetY;
    /**
     * Raw x of the previous move event; 0 means there is no sample yet.
     */
    private float lastRawX;

    public DragRecyclerView(Context context) {
        super(context);
        initView();
    }

    public DragRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public DragRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }


    private void initView() {
        // The detector must exist before the touch listener is added, since that listener passes
        // every event to it.
        initGestureDetector();
        // 手势
        addOnItemTouchListener(itemTouchListener);
        // 长按拖拽
        itemTouchCallback = new DragItemTouchCallback(this);
        itemTouchCallback.setEnable(true);
        // The helper's long-press drag runs alongside GestureListener.onLongPress: the helper
        // reorders items and the gesture listener builds the overlay.
        new ItemTouchHelper(itemTouchCallback).attachToRecyclerView(this);

    }

    /**
     * A null list is ignored and the previous one is kept.
     */
    public void setmItems(List<BaseItem> items) {
        if (items == null) {
            return;
        }
        this.items  =  items;
    }

    public void setPhotoAdapter(PhotoAdapter adapter) {
        this.photoAdapter = adapter;
        setAdapter(photoAdapter);
    }

    /**
     * Has no effect until setPhotoAdapter has been called.
     */
    public void setOnItemClickListener(PhotoAdapter.OnItemClickListener listener) {
        if (photoAdapter == null) {
            return;
        }
        photoAdapter.setItemClickListener(listener);
    }


    @Override
    public boolean canNotDrag(RecyclerView.ViewHolder viewHolder) {
        return viewHolder.getItemViewType() == 1;
    }

    @Override
    public void onSelected(RecyclerView.ViewHolder viewHolder) {
        if (viewHolder == null) {
            return;
        }
        // 记录当前拖动的position
        fromPosition = viewHolder.getAdapterPosition();
        // Reset so that a drop with no move falls back to -1, which equals NO_POSITION.
        lastPosition = -1;
    }

    @Override
    public void onDrag(int fromPos, int toPos) {
        // Both positions must index the item list; negative or out-of-range values, such as
        // NO_POSITION, are ignored.
        if (items != null && fromPos >= 0 && fromPos < items.size() && toPos >= 0 && toPos < items.size()) {

            if (items.get(toPos).itemType == 1) { // 不与尾布局交换
                return;
            }
            RecyclerView.LayoutManager layoutManager = getLayoutManager();
            if (layoutManager == null) {
                return;
            }
            // The target's window position becomes the landing spot; at drop, animateDragView
            // replaces it with the dragged holder's own position.
            View targetView = layoutManager.findViewByPosition(toPos);
            if (targetView != null) {
                int[] location =new int[2];
                targetView.getLocationInWindow(location);
                downX = location[0];
                downY = location[1];
            }
            // Removes the item at fromPos and re-inserts it at toPos. For neighbouring positions
            // this swaps the two: [A,B,C] from 0 to 1 gives [B,A,C].
            items.add(toPos, items.remove(fromPos));
            if (photoAdapter != null) {
                photoAdapter.notifyItemMoved(fromPos, toPos);
            }
            lastPosition = toPos;
        }
    }

    @Override
    public void onUnSelected(RecyclerView.ViewHolder viewHolder) {
        // A drag the helper started without an overlay stops here, with no animation and no
        // exchange report.
        if (!dragging) {
            return;
        }
        // Recorded before the null checks, so onDown's 200 ms block follows every overlay drop.
        lastDragEndTime = SystemClock.elapsedRealtime();

        if (viewHolder == null || viewHolder.itemView == null) {

            return;
        }

        // The real cell stays hidden while the overlay flies back onto it; the end of the
        // animation shows it again.
        if (viewHolder.itemView.getVisibility() == View.VISIBLE) {
            viewHolder.itemView.setVisibility(View.INVISIBLE);
        }


        animateDragView(viewHolder);

        // If the holder has lost its adapter position, the last move target is used instead; e.g.
        // a drag from 2 whose last move went to 4 reports onExchange(2, 4). If there was also no
        // move, lastPosition is -1 and nothing is reported.
        int position = viewHolder.getAdapterPosition();
        if (position == RecyclerView.NO_POSITION) {
            position = lastPosition;
        } else {
            position = viewHolder.getAdapterPosition();
        }
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        if (exchangeListener != null) {
            exchangeListener.onExchange(fromPosition, position);
        }
    }


    /**
     * 初始化手势
     */
    private void initGestureDetector() {
        // Created only once; later calls keep the existing detector.
        if (gestureDetector != null) {
            return;
        }
        gestureDetector = new GestureDetectorCompat(getContext(), new GestureListener());
    }

    public void setExchangeListener(OnExchangeListener exchangeListener) {
        this.exchangeListener = exchangeListener;
    }


    /**
     * Flies the overlay from its current window position onto the held cell while shrinking it,
     * then shows the cell and removes the overlay. It reads dragLayoutParams, so startDragInWindow
     * must have run first.
     */
    private void animateDragView(RecyclerView.ViewHolder viewHolder) {
        if (getLayoutManager() == null) {
            return;
        }
        if (viewHolder != null && viewHolder.itemView != null) {
            int[] location = new int[2];
            viewHolder.itemView.getLocationInWindow(location);
            downX = location[0];
            downY = location[1];
        }


        int duration  ;
        // Squared distance in pixels: above 100000, about 316 px, the flight takes 200 ms,
        // otherwise 100 ms. For example, a gap of 300 by 200 px gives 130000 and so 200 ms.
        double distance = Math.pow((dragLayoutParams.x - downX), 2) + Math.pow((dragLayoutParams.y - downY), 2);

        if (distance>100000)
            duration  = 200;
        else
            duration  = 100;
        // The landing point moves up and left by 4% of the overlay width on both axes, e.g. 8 px
        // for a 200 px wide view.
        float x = 0;
        if (dragView != null)
            x = dragView.getWidth() * 0.04f;

        final int scaleDuration = duration;
        ValueAnimator animator ;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){ // api21 跟之前设备动画参数不同，故判断一下

            animator = ValueAnimator.ofObject(new PointFEvaluator(),
                    new PointF(dragLayoutParams.x, dragLayoutParams.y),
                    new PointF(downX - x, downY - x));
            animator.setDuration(duration);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    PointF pw = (PointF) animation.getAnimatedValue();
                    long xx = animation.getCurrentPlayTime();
                    if (dragView != null) {
                        // Scale falls linearly with play time, from 1.02 at the start to 0.92 at
                        // the end.
                        dragView.setScaleX(1.02f - (float)xx * 0.1f / scaleDuration);
                        dragView.setScaleY(1.02f - (float)xx * 0.1f / scaleDuration);
                    }
                    // dragOffset is added here because updateDragViewPosition subtracts it, so the
                    // overlay sits exactly on the animated point.
                    updateDragViewPosition(((int)pw.x + dragOffsetX),  ((int)pw.y + dragOffsetY));
                }
            });
        }else{
            animator = ValueAnimator.ofObject(new PointEvaluator(),
                    new Point(dragLayoutParams.x, dragLayoutParams.y),
                    new Point((int)(downX - x) , (int)(downY - x)));
            animator.setDuration(duration);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    Point pw = (Point) animation.getAnimatedValue();
                    long x = animation.getCurrentPlayTime();
                    if (dragView != null) {
                       // Before API 21 the scale runs from 1.05 down to 0.95 instead.
                       dragView.setScaleX(1.05f - (float)x * 0.1f / scaleDuration);
                        dragView.setScaleY(1.05f - (float)x * 0.1f / scaleDuration);
                    }
                    updateDragViewPosition((pw.x + dragOffsetX),  (pw.y + dragOffsetY));
                }
            });
        }
        animator.setInterpolator(new LinearInterpolator());
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                Log.i("TAG", "onAnimationEnd: "+Thread.currentThread().getName());
                // With no holder, every bound cell is made visible and the overlay is removed
                // directly.
                if (viewHolder == null) {
                    Log.i("TAG", "onAnimationEnd: holder ==null ");
                    resetItemVisibility();
                }
                if (viewHolder == null || viewHolder.itemView == null) {
                    return;
                }
                viewHolder.itemView.setVisibility(View.VISIBLE);
                // The overlay is removed in a posted runnable, so it happens after this callback
                // returns.
                LifeApplication.mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        viewHolder.itemView.setVisibility(View.VISIBLE);
                        stopDragInWindow();
                    }
                });
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                // A cancelled flight ends the same way, so the cell is shown and the overlay
                // removed.
                if (viewHolder == null) {
                    resetItemVisibility();
                }
                if (viewHolder == null || viewHolder.itemView == null) {
                    return;
                }
                viewHolder.itemView.setVisibility(View.VISIBLE);
                LifeApplication.mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        stopDragInWindow();
                    }
                });
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        animator.start();
    }

    /**
     * findViewHolderForAdapterPosition finds only bound holders, so positions without one are
     * skipped.
     */
    private void resetItemVisibility() {
        if (getAdapter() != null) {
            int count = getAdapter().getItemCount();
            for (int i = 0; i < count; i ++) {
                RecyclerView.ViewHolder holder = findViewHolderForAdapterPosition(i);
                if (holder != null && holder.itemView != null) {
                    holder.itemView.setVisibility(View.VISIBLE);
                }
            }
        }
        stopDragInWindow();
    }

    /**
     * 跟随移动
     */
    private void updateDragViewPosition(int x, int y) {
        if (dragView == null || windowManager == null) {
            return;
        }
        dragLayoutParams.alpha = 1;
        // The given point is the finger's screen position; subtracting dragOffset keeps the
        // overlay's corner that far from it.
        dragLayoutParams.x = x - dragOffsetX;
        dragLayoutParams.y = y - dragOffsetY;
        // Window manager errors are printed and otherwise ignored.
        try {
            windowManager.updateViewLayout(dragView, dragLayoutParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 停止显示
     */
    private void stopDragInWindow() {
        Log.e("TAG", "dragtest stopDragInWindow: " + dragView +windowManager);
        if (dragView == null || windowManager == null) {
            return;
        }
        try {
            windowManager.removeView(dragView);
        } catch (Exception e) {
            e.printStackTrace();
        }
        dragView = null;
        dragging = false;
        // Restores normal scroll speed and tells the adapter the drag is over; none of this
        // happens when no overlay exists.
        CustomLayoutManager.speedRatio = 1.0f;
        setDraging(false);
    }

    private HideViewRunnable hideViewRunnable;

    /**
     * 在最外层显示
     *
     * @param bitmap    显示内容
     * @param x         屏幕上的x
     * @param y         屏幕上的y
     */
    public void startDragInWindow(Bitmap bitmap, int x, int y) {
        // Any earlier overlay is removed first, so only one is attached at a time. The bitmap must
        // not be null, since its size is read.
        stopDragInWindow();
        dragLayoutParams = new WindowManager.LayoutParams();
        dragLayoutParams.gravity = Gravity.START | Gravity.TOP;
        dragLayoutParams.x = x - dragOffsetX;
        dragLayoutParams.y = y - dragOffsetY;
        // The window is 10% larger than the snapshot; e.g. 100 by 120 px becomes 110 by 132.
        dragLayoutParams.width = (int) (bitmap.getWidth() * 1.1f);
        dragLayoutParams.height = (int) (bitmap.getHeight() * 1.1f);
        // Not focusable and not touchable, so touches keep reaching this list while the overlay
        // follows them. Layout in screen makes x and y screen coordinates, which match getRawX and
        // getRawY.
        dragLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        dragLayoutParams.format = PixelFormat.TRANSLUCENT;
        dragLayoutParams.windowAnimations = 0;
        ImageView imageView = new ImageView(getContext());
        imageView.setImageBitmap(bitmap);
        windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        if (windowManager != null) {
            windowManager.addView(imageView, dragLayoutParams);
            dragView = imageView;
            dragging = true;
            // Halves horizontal scroll steps in any CustomLayoutManager while the drag lasts.
            CustomLayoutManager.speedRatio = 0.5f;
            setDraging(true);
        }
    }

    /**
     * 禁止父布局ScrollView事件拦截
     */
    private void requestParentsDisallowIntercept(boolean disAllow) {
        // Only the parent and grandparent are told, such as an enclosing scroll view, so they do
        // not take the drag's move events; onTouchEvent releases this on ACTION_UP.
        ViewParent parent = getParent();
        if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(disAllow);
            if (parent.getParent() != null) {
                parent.getParent().requestDisallowInterceptTouchEvent(disAllow);
            }
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cancels pending cell hiding and removes the overlay, so it does not stay on screen after
        // the list leaves the window.
        if (hideViewRunnable != null) {
            LifeApplication.mHandler.removeCallbacks(hideViewRunnable);
        }
        stopDragInWindow();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {

        // Overlay handling runs only while an overlay exists; every event is still passed to the
        // superclass afterwards.
        if (dragView != null && dragPosition != RecyclerView.NO_POSITION) {
            try {
                switch (ev.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        windowX = (int) ev.getX();
                        windowY = (int) ev.getY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (dragging) {
                            // The overlay follows the finger in screen coordinates.
                            updateDragViewPosition((int) ev.getRawX(), (int) ev.getRawY());

                            if (exchangeListener!=null){
                                exchangeListener.onDragging();
                            }
                            // The first move after a reset uses its own x as the previous sample,
                            // so it scrolls by 0 instead of jumping.
                            if (lastRawX==0)
                                lastRawX = ev.getRawX();

                            // The list scrolls sideways by half the finger's movement: 30 px gives
                            // scrollBy(15, 0), and a CustomLayoutManager at ratio 0.5 then moves
                            // it 7 px.
                            int offx = (int) (ev.getRawX()-lastRawX)/2;
                            scrollBy(offx,0);
                            lastRawX = ev.getRawX();
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        requestParentsDisallowIntercept(false);
                        lastRawX = 0;
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        lastRawX = 0;
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return super.onTouchEvent(ev);
    }

    /**
     * 手势监听
     */
    class GestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            // True only when no drag is active and at least 200 ms have passed since the last
            // drop; e.g. a touch 150 ms after a drop gives false.
            return !dragging && SystemClock.elapsedRealtime() - lastDragEndTime >= 200;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return super.onScroll(e1, e2, distanceX, distanceY);
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return super.onFling(e1, e2, velocityX, velocityY);
        }

        @Override
        public void onLongPress(MotionEvent e) {
            // Only one overlay may exist at a time.
            if (dragView != null) {
                return;
            }
            DragRecyclerView.this.requestFocus();
            windowX = (int) e.getX();
            windowY = (int) e.getY();
            View childView = findChildViewUnder(e.getX(), e.getY());
            if (childView == null) {
                return;
            }

            int[] location = new int[2];
            childView.getLocationInWindow(location);
            downX = location[0];
            downY = location[1];

            ViewHolder viewHolder = getChildViewHolder(childView);
            if (viewHolder == null) {
                return;
            }

            // Only PhotoAdapter.DragImageHolder cells with a view type other than 1 can be lifted.
            if (!(viewHolder instanceof PhotoAdapter.DragImageHolder)) {
                return;
            }
            if (((PhotoAdapter.DragImageHolder) viewHolder).getItemViewType() == 1) {
                return;
            }
            LayoutManager layoutManager = getLayoutManager();
            if (layoutManager == null) {
                return;
            }
            int position = layoutManager.getPosition(childView);
            // These locals shadow the fields, so grabOffset holds the gap between screen and list
            // coordinates, not a cell position.
            int downX = (int) e.getX();
            int downY = (int) e.getY();
            dragPosition = position;
            if (dragPosition != NO_POSITION) {
                // The real cell is hidden 100 ms later, leaving the overlay visible in its place.
                if (hideViewRunnable == null) {
                    hideViewRunnable = new HideViewRunnable(childView);
                }
                LifeApplication.mHandler.removeCallbacks(hideViewRunnable);
                LifeApplication.mHandler.postDelayed(hideViewRunnable, 100);

                // Finger offset inside the cell, in list coordinates; e.g. a touch at 130 on a
                // cell whose left edge is 100 gives 30.
                dragOffsetX = windowX - childView.getLeft();
                dragOffsetY = windowY - childView.getTop();
                grabOffsetX = (int)(e.getRawX() - downX);
                grabOffsetY = (int)(e.getRawY() - downY);
                try {
                    // Destroying the cache first makes getDrawingCache draw a fresh snapshot of
                    // the cell.
                    childView.destroyDrawingCache();
                    childView.setDrawingCacheEnabled(true);
                    Bitmap cache = childView.getDrawingCache();
                    if (cache == null) {
                        return;
                    }
                    Bitmap bitmap = Bitmap.createBitmap(cache);
                    startDragInWindow(bitmap, (int) e.getRawX(), (int) e.getRawY());
                    requestParentsDisallowIntercept(true);
                } catch (Exception exception) {
                    exception.printStackTrace();
                } finally {
                    // If no overlay was created, the pending hide is cancelled so the cell stays
                    // visible.
                    if (dragView == null && hideViewRunnable != null) {
                        LifeApplication.mHandler.removeCallbacks(hideViewRunnable);
                        hideViewRunnable = null;
                    }
                }
            }
        }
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
     * Hides the given cell, then clears the outer field so the next long press builds a new
     * runnable for its own cell.
     */
    class HideViewRunnable implements Runnable {

        private View view;

        public HideViewRunnable(View view) {
            this.view = view;
        }

        @Override
        public void run() {
            if (view != null) {
                view.setVisibility(View.INVISIBLE);
            }
            hideViewRunnable = null;
        }
    }

    public interface onItemTouchListener {
        void onTouch();
    }

    /**
     * 对应recyclerView
     */
    private onItemTouchListener touchListener;

    /**
     * A null listener is ignored; removeOnItemTouchListener clears it.
     */
    public void setOnItemTouchListener(onItemTouchListener listener) {
        if (listener != null) {
            this.touchListener = listener;
        }
    }

    public void removeOnItemTouchListener() {
        this.touchListener = null;
    }

    private RecyclerView.OnItemTouchListener itemTouchListener = new RecyclerView.OnItemTouchListener() {

        @Override
        public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent e) {
            // Every event except ACTION_DOWN is reported to touchListener, and every event goes to
            // the gesture detector; returning false leaves the events to the list itself.
            if (touchListener != null && e.getAction() != MotionEvent.ACTION_DOWN) {
                touchListener.onTouch();
            }
            gestureDetector.onTouchEvent(e);
            return false;
        }

        @Override
        public void onTouchEvent(RecyclerView recyclerView, MotionEvent e) {
            gestureDetector.onTouchEvent(e);
        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

        }
    };

    /**
     * 通知适配器当前是否正在拖拽
     */
    public void setDraging(boolean draging) {
        // Does nothing until an adapter has been set.
        if (photoAdapter == null) {
            return;
        }
        photoAdapter.setDraging(draging);
    }

}
