/*
 * Draws a horizontal progress bar as two rectangles: a reached part from the left padding up to
 * the progress fraction, and an unreached part that fills the rest, with an optional percentage
 * label between them. Settings live in fields, and the setters change them and usually request a
 * redraw. On every pass, onDraw recomputes the rectangles and text position from the current size
 * and padding, choosing layoutBarsWithText or layoutBars by progressTextVisible. Progress can only
 * rise and never exceeds max. onSaveInstanceState puts the settings into a Bundle under string
 * keys that onRestoreInstanceState reads back.
 */
package com.dw.btime.config.webview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;

import com.dw.btime.config.R;

public class WebViewProgressBar extends View {

    // visibility of the reached bar
    private boolean reachedVisible = true;
    // visibility of the unreached bar
    private boolean unreachedVisible = true;
    //visibility of the progress Text
    private boolean progressTextVisible = false;
    // current progress, can not exceed the max progress value
    private int progress = 0;
    // the progress text
    private String progressText;
    // the text width
    private float textWidth;
    // gap between the bars and the progress text
    private float textOffset = getResources().getDimensionPixelSize(R.dimen.webview_progressbar_text_offset);
    // the suffix of the progress text
    private String suffix = "%";
    // the prefix of the progress text
    private String prefix = "";
    //rect for the reached  and unreached bar
    private RectF unreachedRect = new RectF(0, 0, 0, 0);
    /**
     * Both rectangles are reused and rewritten by a layout method at the start of every onDraw, so
     * their zero initial bounds are never drawn.
     */
    private RectF reachedRect = new RectF(0, 0, 0, 0);
    // position of the progress text
    private float textX;
    /**
     * The baseline origin passed to drawText; only layoutBarsWithText sets it.
     */
    private float textY;
    // max progress
    private int max = 110;
    // paint of the reached  and unreached bar
    private Paint reachedPaint;
    /**
     * initPaints builds the three paints from the color and size fields; it runs in each
     * constructor and again during restore, so the paints follow the restored fields.
     */
    private Paint unreachedPaint;
    // text color
    private int textColor = getResources().getColor(R.color.webview_progress_reachedbar_color);
    // reached bar color
    private int reachedBarColor = getResources().getColor(R.color.webview_progress_reachedbar_color);
    // progress text size
    private float progressTextSize = getResources().getDimensionPixelSize(R.dimen.webview_progressbar_text_size);
    // progress text paint
    private Paint textPaint;
    // unreached bar color
    private int unreachedBarColor = getResources().getColor(R.color.webview_progress_unreachedbar_color);
    //reached bar height
    private float reachedBarHeight = getResources().getDimensionPixelSize(R.dimen.webview_progressbar_reachedbar_height);
    // unreached bar height
    private float unreachedBarHeight = getResources().getDimensionPixelSize(R.dimen.webview_progressbar_unreachedbar_height);

    /**
     * The field initializers have already loaded colors and dimensions from resources before this
     * body runs, which initPaints depends on.
     */
    public WebViewProgressBar(Context context) {
        super(context);
        setProgress(0);
        setMax(110);
        initPaints();
    }

    /**
     * Same setup as the one-argument constructor; attrs go only to View, and no custom attributes
     * are read here.
     */
    public WebViewProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setProgress(0);
        setMax(110);
        initPaints();
    }

    /**
     * setProgressTextVisibility shows the label only for Visible; any other value, including null,
     * hides it.
     */
    public enum ProgressTextVisibility {
        Visible, Invisible
    }

    @Override
    protected int getSuggestedMinimumWidth() {
        // This minimum, plus horizontal padding, becomes the width when the parent does not
        // constrain it.
        return (int) progressTextSize;
    }

    @Override
    protected int getSuggestedMinimumHeight() {
        // The height is the larger of the text size and the thicker bar. For example, text 30
        // with bars 4 and 2 gives 30, so the text fits in the measured height.
        return Math.max((int) progressTextSize, Math.max((int) reachedBarHeight, (int) unreachedBarHeight));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = measure(widthMeasureSpec, true);
        int height = measure(heightMeasureSpec, false);

        setMeasuredDimension(width, height);
    }

    /**
     * EXACTLY returns the given size; otherwise the result is the suggested minimum plus the
     * padding on that axis. Under AT_MOST, width takes the larger of that and the limit, so the
     * bar fills the space, while height takes the smaller. Example: text size 30, vertical padding
     * 5+5, AT_MOST 100 gives height 40; width with limit 720 gives 720.
     */
    private int measure(int measureSpec, boolean isWidth) {
        int result;
        int mode = MeasureSpec.getMode(measureSpec);
        int size = MeasureSpec.getSize(measureSpec);
        int padding = isWidth ? getPaddingLeft() + getPaddingRight() : getPaddingTop() + getPaddingBottom();
        if (mode == MeasureSpec.EXACTLY) {
            result = size;
        } else {
            result = isWidth ? getSuggestedMinimumWidth() : getSuggestedMinimumHeight();
            result += padding;
            if (mode == MeasureSpec.AT_MOST) {
                if (isWidth) {
                    result = Math.max(result, size);
                } else {
                    result = Math.min(result, size);
                }
            }
        }
        return result;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Layout is redone on each draw, so the rectangles follow the current width, height,
        // padding and progress.
        if (progressTextVisible) {
            layoutBarsWithText();
        } else {
            layoutBars();
        }
        // Both layout methods set these flags just before the checks.
        if (reachedVisible) {
            canvas.drawRect(reachedRect, reachedPaint);
        }
        if (unreachedVisible) {
            canvas.drawRect(unreachedRect, unreachedPaint);
        }

        // progressText is assigned only in layoutBarsWithText, which ran above whenever this
        // branch is taken.
        if (progressTextVisible) {
            canvas.drawText(progressText, textX, textY, textPaint);
        }

    }

    /**
     * Must run after the color and size fields hold their values; the color and text-size setters
     * later update these paints in place.
     */
    private void initPaints() {
        reachedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        reachedPaint.setColor(reachedBarColor);

        unreachedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        unreachedPaint.setColor(unreachedBarColor);

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(textColor);
        textPaint.setTextSize(progressTextSize);
    }

    /**
     * Both bars are centered vertically and split at the content width scaled by progress/max.
     * Example: width 300, no padding, max 110, progress 55: reached right = 300/110*55 = 150, and
     * the unreached bar runs from 150 to 300. Setting both flags true undoes any hiding done by
     * layoutBarsWithText.
     */
    private void layoutBars() {
        reachedVisible = true;
        unreachedVisible = true;
        reachedRect.left = getPaddingLeft();
        reachedRect.top = getHeight() / 2.0f - reachedBarHeight / 2.0f;
        // The multiplication by 1.0f forces float division; integer division would give 300/110 =
        // 2 and a visibly wrong split.
        reachedRect.right = ((getWidth() - getPaddingLeft() - getPaddingRight()) / (getMax() * 1.0f)) * getProgress() + getPaddingLeft();
        reachedRect.bottom = getHeight() / 2.0f + reachedBarHeight / 2.0f;
        unreachedRect.left = reachedRect.right;
        unreachedRect.right = getWidth() - getPaddingRight();
        unreachedRect.top = getHeight() / 2.0f + -unreachedBarHeight / 2.0f;
        unreachedRect.bottom = getHeight() / 2.0f + unreachedBarHeight / 2.0f;
    }

    /**
     * 显示progress是百分比的情况
     */
    private void layoutBarsWithText() {
        // Integer arithmetic truncates: progress 55 of max 110 gives 5500/110 = 50, and progress 1
        // gives 0.
        progressText = String.format("%d", getProgress() * 100 / getMax());
        progressText = prefix + progressText + suffix;
        // The label width is needed to pin the label inside the right padding and to start the
        // unreached bar after it.
        textWidth = textPaint.measureText(progressText);
        // At zero progress the reached bar is hidden and the text starts at the left padding. The
        // visibility flags are only cleared in this method; layoutBars sets both again.
        if (getProgress() == 0) {
            reachedVisible = false;
            textX = getPaddingLeft();
        } else {
            reachedVisible = true;
            reachedRect.left = getPaddingLeft();
            reachedRect.top = getHeight() / 2.0f - reachedBarHeight / 2.0f;
            // The reached bar stops textOffset short of the split point, leaving a gap before the
            // label at textX.
            reachedRect.right = ((getWidth() - getPaddingLeft() - getPaddingRight()) / (getMax() * 1.0f)) * getProgress() - textOffset + getPaddingLeft();
            reachedRect.bottom = getHeight() / 2.0f + reachedBarHeight / 2.0f;
            textX = reachedRect.right + textOffset;
        }
        // vertically center the text
        textY = (int) ((getHeight() / 2.0f) - ((textPaint.descent() + textPaint.ascent()) / 2));
        // A label that would cross the right padding is pinned against it, and the reached bar is
        // shortened to keep the gap. Example: width 300, label 40, offset 5 gives textX 260 and
        // reached right 255.
        if ((textX + textWidth) >= getWidth() - getPaddingRight()) {
            textX = getWidth() - getPaddingRight() - textWidth;
            reachedRect.right = textX - textOffset;
        }
        float unreachedBarStart = textX + textWidth + textOffset;
        // With no room left after the label and gap, the unreached bar is hidden instead of being
        // given a negative width.
        if (unreachedBarStart >= getWidth() - getPaddingRight()) {
            unreachedVisible = false;
        } else {
            unreachedVisible = true;
            unreachedRect.left = unreachedBarStart;
            unreachedRect.right = getWidth() - getPaddingRight();
            unreachedRect.top = getHeight() / 2.0f + -unreachedBarHeight / 2.0f;
            unreachedRect.bottom = getHeight() / 2.0f + unreachedBarHeight / 2.0f;
        }
    }

    public int getTextColor() {
        return textColor;
    }

    public float getProgressTextSize() {
        return progressTextSize;
    }

    public int getUnreachedBarColor() {
        return unreachedBarColor;
    }

    public int getReachedBarColor() {
        return reachedBarColor;
    }

    public int getProgress() {
        return progress;
    }

    public int getMax() {
        return max;
    }

    public float getReachedBarHeight() {
        return reachedBarHeight;
    }

    public float getUnreachedBarHeight() {
        return unreachedBarHeight;
    }

    /**
     * The existing paint is updated, so the next draw uses the new size.
     */
    public void setProgressTextSize(float textSize) {
        this.progressTextSize = textSize;
        textPaint.setTextSize(progressTextSize);
        invalidate();
    }

    public void setProgressTextColor(int textColor) {
        this.textColor = textColor;
        textPaint.setColor(textColor);
        invalidate();
    }

    public void setUnreachedBarColor(int barColor) {
        this.unreachedBarColor = barColor;
        unreachedPaint.setColor(unreachedBarColor);
        invalidate();
    }

    public void setReachedBarColor(int progressColor) {
        this.reachedBarColor = progressColor;
        reachedPaint.setColor(reachedBarColor);
        invalidate();
    }

    /**
     * Bar heights are only stored; they take effect on the next draw, which this setter does not
     * request.
     */
    public void setReachedBarHeight(float height) {
        this.reachedBarHeight = height;
    }

    public void setUnreachedBarHeight(float height) {
        this.unreachedBarHeight = height;
    }

    /**
     * Non-positive values are ignored, which keeps the divisions by getMax() in both layout
     * methods away from zero.
     */
    public void setMax(int max) {
        if (max > 0) {
            this.max = max;
            invalidate();
        }
    }

    /**
     * null becomes empty, so the concatenation in layoutBarsWithText never prints "null".
     */
    public void setSuffix(String suffix) {
        if (suffix == null) {
            this.suffix = "";
        } else {
            this.suffix = suffix;
        }
    }

    public String getSuffix() {
        return suffix;
    }

    public void setPrefix(String prefix) {
        if (prefix == null) {
            this.prefix = "";
        } else {
            this.prefix = prefix;
        }
    }

    public String getPrefix() {
        return prefix;
    }

    /**
     * Only positive steps apply. A sum above max is dropped by setProgress rather than clamped:
     * progress 100, max 110 and by 20 leaves 100.
     */
    public void incrementProgressBy(int by) {
        if (by > 0) {
            setProgress(getProgress() + by);
        }

    }

    /**
     * Values outside 0..max are ignored, and so are values below the current progress, so no
     * method here lowers progress once set.
     */
    public void setProgress(int progress) {
        if (progress <= getMax() && progress >= 0) {
            if (progress < this.progress) return;
            this.progress = progress;
            invalidate();
        }
    }

    /**
     * The parent state is nested under "saved_instance" so onRestoreInstanceState can hand it back
     * to View.
     */
    @Override
    protected Parcelable onSaveInstanceState() {
        Bundle bundle = new Bundle();
        bundle.putParcelable("saved_instance", super.onSaveInstanceState());
        bundle.putInt("text_color", getTextColor());
        bundle.putFloat("text_size", getProgressTextSize());
        bundle.putFloat("reached_bar_height", getReachedBarHeight());
        bundle.putFloat("unreached_bar_height", getUnreachedBarHeight());
        bundle.putInt("reached_bar_color", getReachedBarColor());
        bundle.putInt("unreached_bar_color", getUnreachedBarColor());
        bundle.putInt("max", getMax());
        bundle.putInt("progress", getProgress());
        bundle.putString("suffix", getSuffix());
        bundle.putString("prefix", getPrefix());
        bundle.putBoolean("text_visibility", getProgressTextVisibility());
        bundle.putInt("visibility", getVisibility());
        return bundle;
    }

    /**
     * Fields are assigned first, then initPaints rebuilds the paints from them, then max is set
     * before progress so the range check uses the restored max. Because setProgress refuses lower
     * values, a restored progress below the current one is ignored. Non-Bundle state goes straight
     * to View.
     */
    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            textColor = bundle.getInt("text_color");
            progressTextSize = bundle.getFloat("text_size");
            reachedBarHeight = bundle.getFloat("reached_bar_height");
            unreachedBarHeight = bundle.getFloat("unreached_bar_height");
            reachedBarColor = bundle.getInt("reached_bar_color");
            unreachedBarColor = bundle.getInt("unreached_bar_color");
            initPaints();
            setMax(bundle.getInt("max"));
            setProgress(bundle.getInt("progress"));
            setPrefix(bundle.getString("prefix"));
            setSuffix(bundle.getString("suffix"));
            // A missing key falls back to VISIBLE.
            setVisibility(bundle.getInt("visibility", VISIBLE));
            setProgressTextVisibility(bundle.getBoolean("text_visibility") ? ProgressTextVisibility.Visible : ProgressTextVisibility.Invisible);
            super.onRestoreInstanceState(bundle.getParcelable("saved_instance"));
            return;
        }
        super.onRestoreInstanceState(state);
    }

    /**
     * The 0.5 makes a later truncation to int round to nearest: 3dp at density 1.5 gives 4.5 + 0.5
     * = 5.0.
     */
    public float dp2px(float dpVal) {
        return (getResources().getDisplayMetrics().density * dpVal + 0.5F);
    }

    public float sp2px(float spVal) {
        // scaledDensity includes the user's font scale; no rounding offset is added here.
        return (getResources().getDisplayMetrics().scaledDensity * spVal);
    }

    public void setProgressTextVisibility(ProgressTextVisibility visibility) {
        progressTextVisible = visibility == ProgressTextVisibility.Visible;
        invalidate();
    }

    public boolean getProgressTextVisibility() {
        return progressTextVisible;
    }

    /**
     * Same effect as incrementProgressBy.
     */
    public void increaseAuto(int increase) {
        if (increase > 0) {
            setProgress(getProgress() + increase);
        }
    }
}
