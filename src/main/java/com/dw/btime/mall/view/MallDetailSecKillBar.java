/*
 * Countdown bar that shows hours, minutes and seconds in three text views and switches their
 * colour by phase.
 */
package com.dw.btime.mall.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dw.btime.mall.R;

public class MallDetailSecKillBar extends LinearLayout {
    private TextView hourView;
    private TextView minView;
    private TextView secView;

    public MallDetailSecKillBar(Context context) {
        super(context);
    }

    public MallDetailSecKillBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MallDetailSecKillBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The three views exist only after this runs, so setInfo and setTextColor need the bar to be
     * inflated from a layout file first.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        hourView = findViewById(R.id.hour_tv);
        minView = findViewById(R.id.min_tv);
        secView = findViewById(R.id.sec_tv);
    }

    public void setInfo(String hour, String min, String sec) {
        hourView.setText(hour);
        minView.setText(min);
        secView.setText(sec);
    }

    /**
     * True uses the price colour for all three parts and false uses the green countdown colour.
     * The choice is not stored, so it must be applied again after each phase change.
     */
    public void setTextColor(boolean isStart) {
        if (isStart) {
            hourView.setTextColor(getResources().getColor(R.color.price_color));
            minView.setTextColor(getResources().getColor(R.color.price_color));
            secView.setTextColor(getResources().getColor(R.color.price_color));
        } else {
            hourView.setTextColor(getResources().getColor(R.color.mall_seck_time_green));
            minView.setTextColor(getResources().getColor(R.color.mall_seck_time_green));
            secView.setTextColor(getResources().getColor(R.color.mall_seck_time_green));
        }
    }
}
