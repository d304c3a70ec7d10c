/*
 * Draws one calendar day cell. When inflated, it sets its own width to one seventh of the screen
 * width and its square background to 80% of that width. setInfo then sets the colors, the day
 * number, the enabled state and a today marker from a SearchDateItem.
 */
package com.dw.btime.fragment.search;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.dw.btime.R;
import com.dw.btime.base_library.utils.BTScreenUtils;
import com.dw.btime.util.BTViewUtils;
import com.dw.core.utils.TimeUtils;

public class SearchDateItemView extends LinearLayout {
    private View background;
    private TextView dayTv;
    private TextView todayTv;

    public SearchDateItemView(Context context) {
        super(context);
    }

    public SearchDateItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SearchDateItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        background = findViewById(R.id.background);
        dayTv = (TextView) findViewById(R.id.day_tv);
        todayTv = (TextView) findViewById(R.id.today_tv);
        // Worked example: a 1080 px screen at density 3 gives margin 15, baseWidth (1080 - 15) / 7
        // = 152 and backWidth (int)(152 * 0.8) = 121.
        int margin = BTScreenUtils.dp2px(getContext(), 5.0f);
        int baseWidth = (BTScreenUtils.getScreenWidth(getContext()) - margin) / 7;
        // Each resize is skipped when its layout params are null.
        ViewGroup.LayoutParams lp = getLayoutParams();
        int backWidth = (int) (baseWidth * 0.8);
        if (background != null) {
            ViewGroup.LayoutParams backLp = background.getLayoutParams();
            if (backLp != null) {
                backLp.width = backWidth;
                backLp.height = backWidth;
                background.setLayoutParams(backLp);
            }
        }
        if (lp != null) {
            lp.width = baseWidth;
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            setLayoutParams(lp);
        }
    }

    /**
     * A null item leaves the cell as it was. The layout must contain the background, day_tv and
     * today_tv views, because they are used here without null checks.
     */
    public void setInfo(SearchDateItem item) {
        if (item != null) {
            // Selected state takes priority over hasData for the colors. Unselected days with data
            // use the primary color, and days without data use the prompt color.
            if (item.selected) {
                background.setBackgroundResource(R.drawable.febf28_oval);
                dayTv.setTextColor(ContextCompat.getColor(getContext(), R.color.text_white));
                todayTv.setTextColor(ContextCompat.getColor(getContext(), R.color.text_Y1));
            } else {
                background.setBackgroundResource(R.drawable.ffffff_oval);
                if (item.hasData) {
                    dayTv.setTextColor(ContextCompat.getColor(getContext(), R.color.text_primary));
                    todayTv.setTextColor(ContextCompat.getColor(getContext(), R.color.text_primary));
                } else {
                    dayTv.setTextColor(ContextCompat.getColor(getContext(), R.color.text_prompt_1));
                    todayTv.setTextColor(ContextCompat.getColor(getContext(), R.color.text_prompt_1));
                }
            }
            // Cells from neighboring months show no number and are disabled. In-month days are
            // enabled only when they have data, which matches the grid's click filter.
            if (item.prev || item.next) {
                dayTv.setText("");
                setEnabled(false);
            } else {
                if (item.hasData) {
                    setEnabled(true);
                } else {
                    setEnabled(false);
                }
                dayTv.setText(String.valueOf(item.day));
            }
            // The today label is compared with the clock when the cell is bound. It is made
            // invisible rather than gone, so the cell keeps its height.
            if (TimeUtils.isTheSameDay(System.currentTimeMillis(), item.time)) {
                BTViewUtils.setViewVisible(todayTv);
            } else {
                BTViewUtils.setViewInVisible(todayTv);
            }
        }
    }
}
