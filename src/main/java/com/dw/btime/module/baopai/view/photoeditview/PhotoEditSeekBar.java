/*
 * Wraps a SeekBar and, while the user drags, floats a small value bubble above the thumb in its
 * own window. onStartTrackingTouch records the bar's screen position and shows or moves the
 * bubble. onProgressChanged repositions the bubble and relabels it with progress plus
 * floatValueOffset, then notifies the listener, and onStopTrackingTouch schedules removal. The
 * canHide and valueWindowShown flags are shared between the drag callbacks and the delayed
 * removal. On older platforms a touch listener fills dragOffset to push the bubble along the
 * finger's direction.
 */
package com.dw.btime.module.baopai.view.photoeditview;

import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dw.btime.base_library.utils.BTScreenUtils;
import com.dw.btime.module.baopai.R;

public class PhotoEditSeekBar extends FrameLayout {
    /**
     * Bubble size in dp. The 22 dp subtracted when placing the bubble is half of WINDOW_WIDTH,
     * which centers it on the thumb.
     */
    public static final int WINDOW_WIDTH = 44;
    public static final int WINDOW_HEIGHT = 50;

    private SeekBar seekBar;

    private WindowManager windowManager;
    WindowManager.LayoutParams windowParams;
    private FrameLayout valueWindow;
    private TextView valueText;

    /**
     * Added to progress for the bubble text only; with -50, progress 75 shows 25. The listener
     * still receives the raw progress.
     */
    private int floatValueOffset = -50;

    /**
     * Extra horizontal pixels added to the bubble's x while dragging. SeekBarTouchListener sets
     * it, and it is zeroed on finger up and near either end of the bar.
     */
    private int dragOffset = 0;

    private OnValueChanged valueChangedListener;
    /**
     * canHide is cleared whenever a drag starts, so a removal queued by the previous drag sees it
     * as false and leaves the bubble up.
     */
    private boolean canHide = true;
    private boolean valueWindowShown = false;

    public PhotoEditSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        View root = inflate(getContext(), R.layout.view_photo_edit_seek_bar, null);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        addView(root, params);

        seekBar = (SeekBar) findViewById(R.id.seek_bar);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // setSplitTrack exists only from Lollipop on; turning it off draws the track
            // continuously under the thumb.
            seekBar.setSplitTrack(false);
        }
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
            seekBar.setOnTouchListener(new SeekBarTouchListener());
        }
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            // Filled only in onStartTrackingTouch, so progress changes before the first drag, such
            // as through setProgress, compute positions from {0, 0}.
            int[] location = new int[2];


            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                Rect bounds = seekBar.getThumb().getBounds();
                // The thumb center in screen pixels, shifted by the track's left padding and thumb
                // offset, then moved left by half the bubble width.
                int screenX = location[0] + bounds.centerX() - BTScreenUtils.dp2px(getContext(), 22) + seekBar.getPaddingLeft() - seekBar.getThumbOffset();

                // Within 2 steps of either end the offset is dropped, so the bubble sits exactly
                // over the thumb there; with max 100, progress 99 or 1 resets it.
                if (progress >= seekBar.getMax() - 2 || progress <= 2) {
                    dragOffset = 0;
                }

                // This y places the bubble's bottom edge at the bar's top, one WINDOW_HEIGHT above
                // it.
                updateValueWindow(screenX + dragOffset, location[1] - BTScreenUtils.dp2px(getContext(), WINDOW_HEIGHT), progress);

                if (valueChangedListener != null) {
                    valueChangedListener.onValueChange(progress);
                }

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                seekBar.getLocationOnScreen(location);
                Rect bounds = seekBar.getThumb().getBounds();
                int screenX = location[0] + bounds.centerX() - BTScreenUtils.dp2px(getContext(), 22) + seekBar.getPaddingLeft() - seekBar.getThumbOffset();
                // A bubble still shown from a drag that ended less than 80 ms ago is reused and
                // moved instead of adding a second one.
                if (valueWindowShown) {
                    updateValueWindow(screenX, location[1] - BTScreenUtils.dp2px(getContext(), WINDOW_HEIGHT), seekBar.getProgress());
                    canHide = false;
                } else {
                    showValueWindow(screenX, location[1] - BTScreenUtils.dp2px(getContext(), WINDOW_HEIGHT), seekBar.getProgress());
                    canHide = false;
                }

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                hideValueWindow();
            }
        });

    }

    public PhotoEditSeekBar(Context context) {
        this(context, null);
    }


    public PhotoEditSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void showValueWindow(int x, int y, int value) {
        valueWindowShown = true;
        // Each call inflates a fresh bubble and adds it as a non-focusable application panel
        // window. START|TOP gravity makes x and y count from the screen's top-left.
        windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        windowParams = new WindowManager.LayoutParams();
        windowParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
        windowParams.format = PixelFormat.RGBA_8888;
        windowParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

        windowParams.gravity = Gravity.START | Gravity.TOP;
        windowParams.x = x;
        windowParams.y = y;
        int width = BTScreenUtils.dp2px(getContext(), WINDOW_WIDTH);
        int height = BTScreenUtils.dp2px(getContext(), WINDOW_HEIGHT);

        windowParams.width = width;
        windowParams.height = height;
        valueWindow = (FrameLayout) LayoutInflater.from(getContext()).inflate(R.layout.view_seek_bar_value_window, null);
        valueText = (TextView) valueWindow.findViewById(R.id.tv_val);
        valueText.setText(String.valueOf(value + floatValueOffset));
        windowManager.addView(valueWindow, windowParams);
    }

    public void setFloatValueOffset(int floatValueOffset) {
        this.floatValueOffset = floatValueOffset;
    }

    private void updateValueWindow(int x, int y, int val) {
        // Both checks let progress changes pass silently before any bubble exists. After removal
        // the text still updates, but the layout does not, because the detached view has no
        // parent.
        if (valueText != null) {
            valueText.setText(String.valueOf(val + floatValueOffset));
        }
        if (windowManager != null && windowParams != null) {
            windowParams.x = x;
            windowParams.y = y;
            if (valueWindow.getParent() != null) {
                windowManager.updateViewLayout(valueWindow, windowParams);
            }
        }
    }

    public void setOnValueChangedListener(OnValueChanged valueChangedListener) {
        this.valueChangedListener = valueChangedListener;
    }

    public void setProgress(int progress) {
        if (seekBar != null) {
            seekBar.setProgress(progress);
        }
    }

    public int getProgress() {
        if (seekBar != null) {
            return seekBar.getProgress();
        }
        return 0;
    }

    private void hideValueWindow() {
        canHide = true;
        // Removal waits 80 ms and then checks canHide, so a drag that starts within that time
        // keeps the bubble.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                // Remove the value window after a short delay unless a new drag has started
                if (canHide && valueWindowShown) {
                    if (windowManager != null) {
                        windowManager.removeView(valueWindow);
                    }
                    valueWindowShown = false;
                }

            }
        }, 80);
    }

    public interface OnValueChanged {
        void onValueChange(int value);
    }


    class SeekBarTouchListener implements OnTouchListener {

        private float lastX;
        private int moveCount;


        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    lastX = event.getX();
                    moveCount = 0;
                    break;
                case MotionEvent.ACTION_MOVE:
                    float currentX = event.getX();
                    float deltaX = currentX - lastX;
                    moveCount++;
                    // The offset follows the latest move's x delta. It is scaled by 0.3 for the
                    // first 10 moves, then by 0.8 for jumps of 30 px or more and by 0.6 otherwise;
                    // a 40 px move after ten moves gives 32.
                    if (moveCount > 10) {
                        if (Math.abs(deltaX) >= 30) {
                            dragOffset = (int) (deltaX * 0.8f);
                        } else {
                            dragOffset = (int) (deltaX * 0.6f);
                        }
                    } else {
                        dragOffset = (int) (deltaX * 0.3);
                    }
                    lastX = currentX;
                    break;
                case MotionEvent.ACTION_UP:
                    moveCount = 0;
                    dragOffset = 0;
                    break;
            }
            // Returning false leaves the event to the SeekBar, which still handles the drag
            // itself.
            return false;
        }
    }
}
