package com.dw.btime.config.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

import com.dw.btime.base_library.utils.BTScreenUtils;

/**
 * ScrollView that caps its measured height at 130dp, so taller content scrolls.
 */
public class UpgradeMaxHeightLimitScrollView extends ScrollView {

    public static final int MAX_HEIGHT_IN_DP = 130;
    private int maxHeightPx;

    public UpgradeMaxHeightLimitScrollView(Context context) {
        this(context, null);
    }

    public UpgradeMaxHeightLimitScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UpgradeMaxHeightLimitScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initMaxHeight(context);
    }

    public UpgradeMaxHeightLimitScrollView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initMaxHeight(context);
    }

    /**
     * Converted once, at construction.
     */
    private void initMaxHeight(Context context) {
        maxHeightPx = BTScreenUtils.dp2px(context, (float) MAX_HEIGHT_IN_DP);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int height = MeasureSpec.getMode(heightMeasureSpec);
        int specSize = MeasureSpec.getSize(heightMeasureSpec);
        // Every mode is capped. EXACTLY and AT_MOST keep their mode: with a 390px cap (130dp at
        // density 3), AT_MOST 1000 becomes AT_MOST 390. Under UNSPECIFIED the size is only a hint,
        // so the mode becomes AT_MOST with the cap as its size.
        if (height == MeasureSpec.UNSPECIFIED) {
            height = MeasureSpec.AT_MOST;
            specSize = maxHeightPx;
        } else if (specSize > maxHeightPx) {
            // 最大高度130dp
            specSize = maxHeightPx;
        }
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(specSize, height));
    }
}
