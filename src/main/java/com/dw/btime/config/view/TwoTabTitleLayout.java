/*
 * Title bar with two tabs, each a TextView paired with an underline image, looked up by id once
 * inflation ends. Each tab's touches go to its own GestureDetector. The detector reports a
 * confirmed single tap as onTabClick and a double tap as onTabDoubleClick, with index 0 or 1.
 * selectTab styles the chosen tab as active and the other as inactive. The selected tab is not
 * stored here, so callers drive it from their own listener.
 */
package com.dw.btime.config.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.dw.btime.base_library.utils.DWViewUtils;
import com.dw.btime.config.R;

/**
 * 双Tab类型的标题
 */
public class TwoTabTitleLayout extends LinearLayout {

    /**
     * Null until onFinishInflate, so before that the setters do nothing and the getters return
     * null.
     */
    private TextView tab1Tv, tab2Tv;
    private ImageView tab1Line, tab2Line;
    /**
     * Read at tap time, so it can be set or replaced after inflation. When it is null, taps are
     * not consumed by the detector.
     */
    private OnTitleTabClickListener tabClickListener;
    private GestureDetector tab1GestureDetector, tab2GestureDetector;

    public TwoTabTitleLayout(Context context) {
        super(context);
    }

    public TwoTabTitleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TwoTabTitleLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        tab1Tv = (TextView) findViewById(R.id.tv_tab_1);
        tab2Tv = (TextView) findViewById(R.id.tv_tab_2);
        tab1Line = (ImageView) findViewById(R.id.img_tab_1_line);
        tab2Line = (ImageView) findViewById(R.id.img_tab_2_line);
        tab1GestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (tabClickListener != null) {
                    tabClickListener.onTabClick(0);
                    return true;
                }
                return false;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (tabClickListener != null) {
                    tabClickListener.onTabDoubleClick(0);
                    return true;
                }
                return false;
            }
        });
        tab1Tv.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning the detector's result consumes the events it handles.
                return tab1GestureDetector.onTouchEvent(event);
            }
        });
        tab2GestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (tabClickListener != null) {
                    tabClickListener.onTabClick(1);
                    return true;
                }
                return false;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (tabClickListener != null) {
                    tabClickListener.onTabDoubleClick(1);
                    return true;
                }
                return false;
            }
        });
        tab2Tv.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return tab2GestureDetector.onTouchEvent(event);
            }
        });
    }

    /**
     * An active tab gets the primary text color and a visible underline; deactivateTab uses the
     * description color and hides the underline. Null text views are skipped.
     */
    private void activateTab(TextView tv, ImageView line) {
        if (tv != null) {
            tv.setTextColor(ContextCompat.getColor(tv.getContext(), R.color.text_primary));
        }
        DWViewUtils.setViewVisible(line);
    }

    private void deactivateTab(TextView tv, ImageView line) {
        if (tv != null) {
            tv.setTextColor(ContextCompat.getColor(tv.getContext(), R.color.text_desc));
        }
        DWViewUtils.setViewInVisible(line);
    }

    /**
     * Index 0 names the first tab and 1 the second; other values, and views not yet inflated, are
     * ignored.
     */
    public void setTabName(int tab, String name) {
        if (tab == 0) {
            if (tab1Tv != null) {
                tab1Tv.setText(name);
            }
        } else if (tab == 1) {
            if (tab2Tv != null) {
                tab2Tv.setText(name);
            }
        }
    }

    public void setOnTitleTabClickListener(OnTitleTabClickListener listener) {
        tabClickListener = listener;
    }

    /**
     * Values above 1 are ignored. 0 selects the first tab, and anything else, negatives included,
     * selects the second.
     */
    public void selectTab(int tab) {
        if (tab > 1) {
            return;
        }
        if (tab == 0) {
            activateTab(tab1Tv, tab1Line);
            deactivateTab(tab2Tv, tab2Line);
        } else {
            activateTab(tab2Tv, tab2Line);
            deactivateTab(tab1Tv, tab1Line);
        }
    }

    public TextView getTab1Tv() {
        return tab1Tv;
    }

    public TextView getTab2Tv() {
        return tab2Tv;
    }

    /**
     * Callbacks for the two tabs, with tabIndex 0 for the first tab and 1 for the second.
     */
    public interface OnTitleTabClickListener {
        void onTabClick(int tabIndex);

        void onTabDoubleClick(int tabIndex);
    }
}
