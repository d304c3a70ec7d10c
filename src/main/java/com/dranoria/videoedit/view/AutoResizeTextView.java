/*
 * setTextSize, onTextChanged, onSizeChanged and setEnableSizeCache each end in adjustTextSize.
 * That method works out the inner text box, drops the cache when the box changes, and takes a size
 * from the cache by text length or finds one by binary search in findFittingSize. findFittingSize
 * tests each trial size with fits, which lays the text out in a StaticLayout. The chosen pixel
 * size is passed to the super class's setTextSize while mAdjusting is set.
 */
package com.dranoria.videoedit.view;

import android.content.Context;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A text view that shrinks its text until it fits its box. setTextSize sets the largest size;
 * the size used is the largest one, down to a minimum of 8 sp, whose text fits inside the width
 * and height less the padding. With the size cache on, the size found for a text length is kept
 * and reused while the box stays the same.
 */
public class AutoResizeTextView extends AppCompatTextView {
    private static final float MIN_TEXT_SIZE_SP = 8f;

    /**
     * Keyed by text length rather than content, so two texts of the same length get the same
     * cached pixel size.
     */
    private final SparseIntArray mSizeCache = new SparseIntArray();
    private boolean mEnableSizeCache = true;
    /**
     * The upper bound in pixels: it starts at the style's text size and is replaced by
     * setTextSize.
     */
    private float mMaxTextSize;
    private float mMinTextSize;
    private int mCacheWidth;
    private int mCacheHeight;
    private boolean mAdjusting;

    public AutoResizeTextView(Context context) {
        this(context, null);
    }

    public AutoResizeTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public AutoResizeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mMaxTextSize = getTextSize();
        mMinTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, MIN_TEXT_SIZE_SP,
                getResources().getDisplayMetrics());
    }

    public void setEnableSizeCache(boolean enable) {
        mEnableSizeCache = enable;
        mSizeCache.clear();
        adjustTextSize();
    }

    @Override
    public void setTextSize(float size) {
        // Uses sp, the same default unit as TextView.setTextSize(float).
        setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
    }

    @Override
    public void setTextSize(int unit, float size) {
        // mSizeCache is null while the super class constructor runs
        if (mAdjusting || mSizeCache == null) {
            super.setTextSize(unit, size);
            return;
        }
        // Example: 20 sp at a scaled density of 2 gives a new upper bound of 40 px. Sizes cached
        // under the old bound no longer apply, so they are dropped.
        mMaxTextSize = TypedValue.applyDimension(unit, size, getResources().getDisplayMetrics());
        mSizeCache.clear();
        adjustTextSize();
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        adjustTextSize();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A call with equal sizes leaves both the cache and the text size alone.
        if (w != oldw || h != oldh) {
            mSizeCache.clear();
            adjustTextSize();
        }
    }

    private void adjustTextSize() {
        // the constructor of the super class sets the text before this class is set up
        if (mMaxTextSize <= 0) {
            return;
        }
        // Compound padding includes drawables beside the text, so width and height are the area
        // the text itself may use.
        int width = getWidth() - getCompoundPaddingLeft() - getCompoundPaddingRight();
        int height = getHeight() - getCompoundPaddingTop() - getCompoundPaddingBottom();
        // Before layout the view has width 0, so nothing is fitted; onSizeChanged calls
        // adjustTextSize again once the view has a size.
        if (width <= 0 || height <= 0) {
            return;
        }
        // Catches a change of padding that leaves the view size unchanged, which onSizeChanged
        // does not report.
        if (width != mCacheWidth || height != mCacheHeight) {
            mSizeCache.clear();
            mCacheWidth = width;
            mCacheHeight = height;
        }
        CharSequence text = getText();
        // A null text is keyed as length 0, the same as an empty text.
        int key = text == null ? 0 : text.length();
        int size;
        if (mEnableSizeCache && mSizeCache.indexOfKey(key) >= 0) {
            size = mSizeCache.get(key);
        } else {
            size = findFittingSize(text, width, height);
            if (mEnableSizeCache) {
                mSizeCache.put(key, size);
            }
        }
        // This flag brackets the super call, so the setTextSize override passes the call straight
        // through and does not take the fitted size as a new maximum.
        mAdjusting = true;
        super.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        mAdjusting = false;
    }

    private int findFittingSize(CharSequence text, int width, int height) {
        // Both bounds are cut to whole pixels; for example, 8 sp at a scaled density of 2.75 gives
        // low 22.
        int low = (int) mMinTextSize;
        int high = (int) mMaxTextSize;
        // An empty text, or a maximum not above the minimum, skips the search and uses the larger
        // bound, so a maximum below 8 sp is raised to the minimum.
        if (text == null || text.length() == 0 || high <= low) {
            return Math.max(high, low);
        }
        // If not even the minimum fits, the minimum is still returned.
        int best = low;
        // A copy of the view's paint, so trial sizes do not change the paint the view draws with.
        TextPaint paint = new TextPaint(getPaint());
        while (low <= high) {
            // The unsigned shift keeps the midpoint non-negative even if low + high overflows int.
            // Trace with low 22 and high 40: it tries 31; if that fits, best becomes 31 and low
            // 32, otherwise high becomes 30. The loop ends when low passes high, and best is then
            // the largest size that fitted.
            int mid = (low + high) >>> 1;
            if (fits(text, paint, mid, width, height)) {
                best = mid;
                low = mid + 1;
            } else {
                high = mid - 1;
            }
        }
        return best;
    }

    private boolean fits(CharSequence text, TextPaint paint, int size, int width, int height) {
        paint.setTextSize(size);
        // The layout uses the view's line spacing and font padding, so its height matches what the
        // view would draw at this size.
        StaticLayout layout = StaticLayout.Builder.obtain(text, 0, text.length(), paint, width)
                .setAlignment(Layout.Alignment.ALIGN_NORMAL)
                .setLineSpacing(getLineSpacingExtra(), getLineSpacingMultiplier())
                .setIncludePad(getIncludeFontPadding())
                .build();
        // Integer.MAX_VALUE is TextView's unlimited maxLines, so only a real limit rejects a
        // layout that has too many lines.
        if (getMaxLines() > 0 && getMaxLines() != Integer.MAX_VALUE && layout.getLineCount() > getMaxLines()) {
            return false;
        }
        // Any line measured wider than the box rejects the size, even though the layout was built
        // with that width.
        for (int i = 0; i < layout.getLineCount(); i++) {
            if (layout.getLineWidth(i) > width) {
                return false;
            }
        }
        // The whole layout height must fit within the inner box height.
        return layout.getHeight() <= height;
    }
}
