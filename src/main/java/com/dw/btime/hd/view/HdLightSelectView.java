/*
 * Panel with a title, a close button and a SeekBar that reports one choice per drag. When the user
 * releases the bar, touches on it are blocked and the listener receives the bar; setInfo() sets
 * new progress and unblocks it.
 */
package com.dw.btime.hd.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dw.btime.hd.R;

public class HdLightSelectView extends LinearLayout {
    private ImageView closeView;
    private TextView titleView;
    private SeekBar lightSeekBar;
    public interface OnLightSelectListener {
        void onLightSelect(SeekBar seekBar);

        void onClose(View closeView);
    }
    private OnLightSelectListener listener;

    public HdLightSelectView(Context context) {
        super(context);
    }

    public HdLightSelectView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HdLightSelectView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The layout must contain title_tv, close_iv and light_seek_bar, and setTitle and setInfo
        // need this inflation to have run.
        titleView = findViewById(R.id.title_tv);
        closeView = findViewById(R.id.close_iv);
        lightSeekBar = findViewById(R.id.light_seek_bar);
        lightSeekBar.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes the event before the SeekBar sees it, so while
                // touchLocked is set the bar ignores drags.
                return touchLocked;
            }
        });
        lightSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Locks before notifying, so no second drag can start until setInfo() runs.
                touchLocked = true;
                if (listener != null) {
                    listener.onLightSelect(seekBar);
                }
            }
        });
        closeView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClose(v);
                }
            }
        });
    }

    public void setTitle(String text) {
        titleView.setText(text);
    }

    /**
     * Package-private flag shared by the touch listener and setInfo(); it starts unlocked.
     */
    boolean touchLocked = false;
    public void setInfo(int selectProgress) {
        // setProgress is a programmatic change, so onStopTrackingTouch does not run and the lock
        // stays off after this call.
        touchLocked = false;
        lightSeekBar.setProgress(selectProgress);
    }

    public void setOnLightSelectListener(OnLightSelectListener listener) {
        this.listener = listener;
    }
}
