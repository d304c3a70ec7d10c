/*
 * Custom view that draws one dot per page of an attached ViewPager, centred in the view, with the
 * current page drawn in the selected colour and radius. attachViewPager registers listeners that
 * redraw on page selection and on adapter change. Nothing is drawn until a pager with an adapter
 * is attached. Colours, radii and the gap come from styled attributes; by default each dot has a
 * 3dp radius and the gap is 6dp.
 */
package com.dw.btime.hd.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.dw.btime.base_library.utils.BTScreenUtils;
import com.dw.btime.hd.R;

public class ViewPagerIndicator extends View {

    private ViewPager viewPager;
    private int selectColor;
    private int unSelectColor;
    private int selectRadius;
    private int unSelectRadius;
    private int intervalWidth;

    private int viewWidth;
    private int viewHeight;

    private Paint paint;

    public ViewPagerIndicator(Context context) {
        this(context, null);
    }

    public ViewPagerIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);

    }

    public ViewPagerIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // attrs is null when the one-argument constructor is used; each lookup then falls back to
        // its default.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ViewPagerIndicator);

        selectColor = typedArray.getColor(R.styleable.ViewPagerIndicator_indicator_select_color,
                getResources().getColor(R.color.bg_card_item));
        unSelectColor = typedArray.getColor(R.styleable.ViewPagerIndicator_indicator_un_select_color,
                getResources().getColor(R.color.text_prompt_1));
        int defRadius = BTScreenUtils.dp2px(context, 3);
        selectRadius = typedArray.getDimensionPixelSize(R.styleable.ViewPagerIndicator_indicator_select_radius,
                defRadius);
        unSelectRadius = typedArray.getDimensionPixelSize(R.styleable.ViewPagerIndicator_indicator_un_select_radius,
                defRadius);
        intervalWidth = typedArray.getDimensionPixelSize(R.styleable.ViewPagerIndicator_indicator_interval_width,
                defRadius * 2);

        typedArray.recycle();

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    /**
     * Each call adds another pair of listeners to the pager, and none are removed here.
     * postInvalidate lets the redraw be requested from any thread.
     */
    public void attachViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
        viewPager.addOnAdapterChangeListener(new ViewPager.OnAdapterChangeListener() {
            @Override
            public void onAdapterChanged(ViewPager viewPager, PagerAdapter pagerAdapter, PagerAdapter pagerAdapter1) {
                postInvalidate();
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                postInvalidate();
            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Keeps the size part of each spec; drawIndicators uses these sizes to centre the row.
        viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        viewHeight = MeasureSpec.getSize(heightMeasureSpec);

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        drawIndicators(canvas);

    }

    private void drawIndicators(Canvas canvas) {
        if (viewPager == null || viewPager.getAdapter() == null) {
            return;
        }
        int count = viewPager.getAdapter().getCount();
        // A single page shows no indicator; with zero pages the loop below draws nothing.
        if (count == 1) {
            return;
        }
        canvas.save();
        // Cancels any scroll offset so the dots stay fixed relative to the view's bounds.
        canvas.translate(getScrollX(), getScrollY());

        int selectIndex = viewPager.getCurrentItem();

        // The step between dot centres uses the unselected radius for every dot, so a larger
        // selected radius narrows the gaps on either side of it.
        int indicatorWidth = intervalWidth + 2 * unSelectRadius;

        // The left margin centres the row: a width of 300, 4 pages and a step of 36 give (300 -
        // 3*36) / 2 = 96, so the centres sit at 96, 132, 168 and 204, symmetric about 150.
        int marginX = (viewWidth - (count - 1) * indicatorWidth) / 2;

        int x, radius;
        float y = viewHeight / 2.0F;
        for (int i = 0; i < count; i++) {
            if (selectIndex == i) {
                paint.setColor(selectColor);
                radius = selectRadius;
            } else {
                paint.setColor(unSelectColor);
                radius = unSelectRadius;
            }
            x = marginX + i * indicatorWidth;

            canvas.drawCircle(x, y, radius, paint);
        }

        canvas.restore();
    }

}
