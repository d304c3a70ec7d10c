package com.dw.btime.config.view;

import android.content.Context;
import android.text.Layout;
import android.util.AttributeSet;

import java.util.ArrayList;
import java.util.List;

/**
 * A text view that tells its listeners whether the text is cut at the line limit (setMaxLines),
 * each time that state changes after a layout.
 */
public class EllipsizingTextView extends TextViewEx {

    public interface EllipsizeListener {
        void ellipsizeStateChanged(boolean ellipsized);
    }

    private final List<EllipsizeListener> ellipsizeListeners = new ArrayList<>();
    private boolean isEllipsized;
    private int maxLines = Integer.MAX_VALUE;

    public EllipsizingTextView(Context context) {
        super(context);
    }

    public EllipsizingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EllipsizingTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void addEllipsizeListener(EllipsizeListener listener) {
        if (listener != null && !ellipsizeListeners.contains(listener)) {
            ellipsizeListeners.add(listener);
        }
    }

    @Override
    public void setMaxLines(int maxLines) {
        super.setMaxLines(maxLines);
        this.maxLines = maxLines;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        Layout layout = getLayout();
        if (layout == null) {
            return;
        }
        boolean ellipsized = false;
        int lineCount = layout.getLineCount();
        if (lineCount > 0) {
            ellipsized = layout.getEllipsisCount(lineCount - 1) > 0;
            if (!ellipsized && maxLines != Integer.MAX_VALUE && lineCount >= maxLines) {
                // without an ellipsize mode the cut is seen in the text that the last line leaves out
                ellipsized = layout.getLineEnd(Math.min(lineCount, maxLines) - 1) < getText().length();
            }
        }
        if (ellipsized != isEllipsized) {
            isEllipsized = ellipsized;
            for (EllipsizeListener listener : ellipsizeListeners) {
                listener.ellipsizeStateChanged(ellipsized);
            }
        }
    }
}
