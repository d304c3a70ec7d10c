/*
 * Draws an animated Movie, picking each frame from the time elapsed since the first draw and
 * calling invalidate after every drawn frame so the animation keeps running. onMeasure sizes the
 * view to the movie's aspect ratio within the measured space. onDraw either scales the movie to
 * fit or centers it at natural size, depending on setFitToView, and setStop pins playback to the
 * first frame.
 */
package com.dw.btime.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.Build;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

public class GifView extends View {

    private boolean fitToView = false;
    private boolean stopped = false;

    public GifView(Context context) {
        super(context);
        initView();
    }

    public GifView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public GifView(Context context, AttributeSet attrs, int style) {
        super(context, attrs, style);
        initView();
    }

    private void initView() {
        // setLayerType exists only from Honeycomb on, so older devices skip this call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        movie = null;
        movieStartTime = 0;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(movieWidth, widthMeasureSpec);
        int height = getDefaultSize(movieHeight, heightMeasureSpec);
        int finishWidth;
        int finishHeight;
        if (movieWidth > 0 && movieHeight > 0) {
            // Cross-multiplying compares aspect ratios without division: a 200x100 movie in
            // 300x300 gives 60000 > 30000, so height shrinks to 300*100/200 = 150 and width stays
            // 300.
            if (movieWidth * height > width * movieHeight) {
                finishHeight = width * movieHeight / movieWidth;
                finishWidth = width;
            } else if (movieWidth * height < width * movieHeight) {
                finishWidth = height * movieWidth / movieHeight;
                finishHeight = height;
            } else {
                finishWidth = width;
                finishHeight = height;
            }
        } else {
            finishWidth = width;
            finishHeight = height;
        }
        setMeasuredDimension(finishWidth, finishHeight);
    }

    public void setFitToView(boolean fit) {
        this.fitToView = fit;
    }

    public void setStop(boolean stop) {
        this.stopped = stop;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        long now = SystemClock.uptimeMillis();
        if (movieStartTime == 0) {
            movieStartTime = now;
        }
        if (movie != null) {
            int duration = movie.duration();
            // A zero duration is replaced so the modulo below cannot divide by zero.
            if (duration == 0) {
                duration = 1000;
            }
            // For example, 2500 ms elapsed with a 1000 ms movie shows the frame at 500.
            int relTime = stopped ? 0 : (int) ((now - movieStartTime) % duration);
            movie.setTime(relTime);
            if (fitToView) {
                // The smaller ratio keeps the whole movie visible: a 200x100 movie in a 400x300
                // view scales by 2 and is drawn from the top-left corner.
                float scale = Math.min(
                        (float) getWidth() / (float) movieWidth,
                        (float) getHeight() / (float) movieHeight);
                canvas.scale(scale, scale, 0, 0);
                movie.draw(canvas, 0, 0);
            } else {
                // Without fitting, the movie is centered at its own size; the offsets go negative
                // if the view is smaller.
                int left = (getWidth() - movieWidth) / 2;
                int top = (getHeight() - movieHeight) / 2;
                movie.draw(canvas, left, top);
            }
            invalidate();
        }
    }

    private Movie movie;
    private int movieWidth, movieHeight;
    private long movieStartTime;
}
