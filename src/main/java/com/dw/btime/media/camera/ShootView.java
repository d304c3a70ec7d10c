package com.dw.btime.media.camera;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * The shutter button. In photo mode (0) a tap takes a photo; in video mode (1) a tap starts or
 * stops recording. While recording, a ring around the button fills with the time recorded out
 * of the maximum; each finished segment is marked on the ring, and the last one can be chosen
 * (highlighted) and removed.
 */
public class ShootView extends View {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRingRect = new RectF();
    /**
     * Time recorded at the end of each finished segment, in ms.
     */
    private final List<Long> mMarks = new ArrayList<>();
    private int mViewMode;
    private long mMaxTime;
    private boolean mRecording;
    private long mSegmentStart;
    /**
     * Where the segment just stopped ends, until {@link #mark()} takes it.
     */
    private long mStoppedEnd;
    private boolean mLastChosen;
    private OnEventListener mOnEventListener;

    public ShootView(Context context) {
        this(context, null);
    }

    public ShootView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnEventListener == null) {
                    return;
                }
                if (mViewMode == 0) {
                    mOnEventListener.onShootClick();
                } else {
                    mOnEventListener.onRecordClick(mRecording);
                }
            }
        });
    }

    public void setOnEventListener(OnEventListener listener) {
        mOnEventListener = listener;
    }

    /**
     * @param mode 0 photo, 1 video
     */
    public void setViewMode(int mode) {
        mViewMode = mode;
        invalidate();
    }

    /**
     * @param maxTime the longest video, in ms
     */
    public void setMaxTime(int maxTime) {
        mMaxTime = maxTime;
    }

    public void startRecording() {
        if (!mRecording) {
            mRecording = true;
            mLastChosen = false;
            mSegmentStart = SystemClock.elapsedRealtime();
            postInvalidateOnAnimation();
        }
    }

    public void stopRecording() {
        if (mRecording) {
            mStoppedEnd = getAllTime();
            mRecording = false;
        }
        invalidate();
    }

    private long lastMark() {
        return mMarks.isEmpty() ? 0 : mMarks.get(mMarks.size() - 1);
    }

    /**
     * @return the time recorded in all segments, including the one running, in ms
     */
    public long getAllTime() {
        long time = mRecording ? lastMark() + (SystemClock.elapsedRealtime() - mSegmentStart) : lastMark();
        return mMaxTime > 0 ? Math.min(time, mMaxTime) : time;
    }

    /**
     * Ends the segment just recorded: its end is marked on the ring.
     */
    public void mark() {
        long end = mRecording ? getAllTime() : mStoppedEnd;
        if (end > lastMark()) {
            mMarks.add(end);
        }
        if (mRecording) {
            mSegmentStart = SystemClock.elapsedRealtime();
        }
        mStoppedEnd = 0;
        invalidate();
    }

    /**
     * Highlights the last segment (first tap of the two-tap delete).
     */
    public void chooseLastMark() {
        mLastChosen = !mMarks.isEmpty();
        invalidate();
    }

    public void clearChosen() {
        mLastChosen = false;
        invalidate();
    }

    /**
     * Removes the last segment.
     */
    public void removeMark() {
        if (!mMarks.isEmpty()) {
            mMarks.remove(mMarks.size() - 1);
        }
        mLastChosen = false;
        invalidate();
    }

    /**
     * Forgets all segments.
     */
    public void reset() {
        mMarks.clear();
        mStoppedEnd = 0;
        mRecording = false;
        mLastChosen = false;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = Math.min(getWidth(), getHeight());
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float ring = size / 14f;
        float radius = size / 2f - ring;
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(ring);
        mPaint.setColor(Color.argb(0x80, 0xFF, 0xFF, 0xFF));
        canvas.drawCircle(cx, cy, radius, mPaint);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(mViewMode == 0 ? Color.WHITE : Color.rgb(0xFF, 0x4D, 0x4D));
        canvas.drawCircle(cx, cy, mRecording ? radius * 0.5f : radius - ring, mPaint);
        if (mViewMode == 1 && mMaxTime > 0) {
            mRingRect.set(cx - radius, cy - radius, cx + radius, cy + radius);
            mPaint.setStyle(Paint.Style.STROKE);
            long all = getAllTime();
            long chosenStart = mMarks.size() > 1 ? mMarks.get(mMarks.size() - 2) : 0;
            mPaint.setColor(Color.rgb(0xFF, 0xC8, 0x00));
            canvas.drawArc(mRingRect, -90, 360f * all / mMaxTime, false, mPaint);
            if (mLastChosen) {
                mPaint.setColor(Color.RED);
                canvas.drawArc(mRingRect, -90 + 360f * chosenStart / mMaxTime,
                        360f * (lastMark() - chosenStart) / mMaxTime, false, mPaint);
            }
            mPaint.setColor(Color.WHITE);
            for (Long mark : mMarks) {
                canvas.drawArc(mRingRect, -90 + 360f * mark / mMaxTime, 1.5f, false, mPaint);
            }
        }
        if (mRecording) {
            postInvalidateOnAnimation();
        }
    }

    public interface OnEventListener {
        void onShootClick();

        /**
         * @param isRecording true when recording is running (the tap should stop it)
         */
        void onRecordClick(boolean isRecording);
    }
}
