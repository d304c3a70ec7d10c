/*
 * Holds the settings of one guide page through chained setters that each return the page.
 * Controller reads the package-private fields directly when it inflates and draws the page.
 */
package com.dw.btime.config.overlay;

import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of a guide: a dimmed background (backgroundColor) with clear highlights and a layout
 * shown over it.
 */
public class BTOverlayPage {
    /** The usual dim of a guide page. */
    private static final int DEFAULT_BACKGROUND = 0xB2000000;

    /**
     * Kept in the order they were added; addHighLight skips a null rect. On a tap, Controller uses
     * the first highlight in this list that contains the point and has a callback.
     */
    final List<HighLight> highLights = new ArrayList<>();
    int backgroundColor = DEFAULT_BACKGROUND;
    /**
     * 0 means no layout is inflated for this page, so only the dim layer and highlights are shown.
     */
    int layoutRes;
    OnLayoutInflatedListener onLayoutInflatedListener;
    private String tag;

    public static BTOverlayPage newInstance() {
        return new BTOverlayPage();
    }

    public BTOverlayPage addHighLight(RectF rectF, int shape, int round, HighlightOptions options) {
        if (rectF != null) {
            highLights.add(new HighLight(rectF, shape, round, options));
        }
        return this;
    }

    public BTOverlayPage setBackgroundColor(int color) {
        backgroundColor = color;
        return this;
    }

    public BTOverlayPage setLayoutRes(int layoutRes) {
        this.layoutRes = layoutRes;
        return this;
    }

    public BTOverlayPage setOnLayoutInflatedListener(OnLayoutInflatedListener listener) {
        onLayoutInflatedListener = listener;
        return this;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }
}
