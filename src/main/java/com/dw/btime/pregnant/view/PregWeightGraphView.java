/*
 * Draws a horizontally scrollable chart of recorded pregnancy weights against a suggested weight
 * band, with sampled weeks on the x axis and kilograms on the y axis. updatePregWeightData stores
 * the measurements and the range list, then buildPoints samples the ranges into parallel time,
 * label, mean, high and low lists. updateScale and computeStep derive the y scale and grid step
 * from those lists. onSizeChanged sizes a six-column plot, and onDraw draws nothing until both
 * dataReady and viewReady are set. onTouch turns drags into a clamped, non-positive
 * scrollOffset.x, which onDraw uses to place the zero-kilogram line, grid, band, points,
 * current-week marker and labels. init must run before drawing, and unInit releases the state
 * afterwards.
 */
package com.dw.btime.pregnant.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.dw.btime.base_library.utils.BTScreenUtils;
import com.dw.btime.base_library.utils.DWViewUtils;
import com.dw.btime.config.growth.GrowthPoint;
import com.dw.btime.data.LanguageConfig;
import com.dw.btime.dto.pregnant.PregnantWeightSuggestRange;
import com.dw.btime.parent.R;

import java.util.ArrayList;
import java.util.List;

import unnamed.FloatPoint;

/**
 * 体重动态表
 */
public class PregWeightGraphView extends View implements View.OnTouchListener{
    Paint axisPaint = new Paint();
    Paint dashPaint = new Paint();
    Paint pointPaint = new Paint();
    Paint curvePaint = new Paint();
    Paint bgPaint = new Paint();
    Paint yTextPaint = new Paint();
    Paint xTextPaint = new Paint();
    Paint titlePaint = new Paint();
    Paint borderPaint = new Paint();
    Paint markerPaint = new Paint();
    Paint areaPaint =new Paint(); //正常体重范围的画笔
    Paint descPaint = new Paint();
    Paint gridPaint =  new Paint();
    /**
     * Shared by the current-week marker and the band polygon; each resets it before use.
     */
    Path path = new Path();
    /**
     * These defaults are replaced by init from resources, and rightPadding becomes 0 there.
     */
    float paddingTop = 10;
    float bottomPadding = 30;
    float rightPadding = 10;
    float paddingLeft = 30;

    float iconOffsetY = 0;
    float iconOffsetX = 0;
    String yTitle;
    String weekLabel;

    /**
     * Plot area in pixels, recomputed by computeDimensions as the view size minus the paddings.
     */
    float graphHeight = 550;
    float graphWidth = 300;

    float unitWidth = 10;  //周宽
    /**
     * init starts it at scaleWeight, and updateScale can only lower it, because it takes the
     * minimum with scaleWeight.
     */
    float scale = 1; //单个单位Y值的像素值 (公斤)
    /**
     * Kilogram increment used by the drawGrid and drawYLabels loops. updateScale sets it to 1, or
     * to 2 once scale is at most half of scaleWeight.
     */
    float stepWeight = 2;
    float slope = 0; // 斜率 初始为0
    float scaleWeight;    // 初始缩放因子
    float scaleHeight;
    float dukeLength;

    /**
     * Whole-kilogram bounds that updateScale rounds from the first and last mean points; maxWeight
     * * 1.5 ends the grid and y-label loops.
     */
    float maxWeight;    //(公斤)
    float minWeight;

    /**
     * Adding this to the current time and subtracting birthday, all in seconds, gives the elapsed
     * gestation time on the same scale as weekTimes.
     */
    public static final long _40_WEEK = 40 * 7 * 24 * 3600;// 40周的秒数

    /**
     * Seconds per week. buildPoints multiplies a range's week number by this value, so weekTimes
     * and point times are in seconds even though the local variable is named millis.
     */
    public static final long WEEK_LENGTH = 7 * 24 * 3600;
    /**
     * These three constants drive pointCountFor and sampleIndexAt, which thin the range list
     * before it is plotted.
     */
    public static final int MIDDLE_COUNT_TO_CHANGE_MODE = 12;
    public static final int PRE_CYCLE = 4;
    public static final int NEXT_CYCLE = 2;
    /**
     * Plot corners in pixels, set by computeAnchors: origin is where the axes cross at the bottom
     * left, topLeft is the top of the y axis, and bottomRight is the right end of the x axis.
     */
    FloatPoint origin;
    FloatPoint topLeft;
    FloatPoint bottomRight;

    float yNumOffset;
    float xNumOffset;
    float yTitleOffset;
    Rect textBounds = new Rect();

    /**
     * Milliseconds; it is divided by 1000 wherever the current gestation age is derived.
     */
    public long birthday;
    /**
     * Measurements compared with, and drawn on, the same kilogram scale and seconds timeline as
     * the range points.
     */
    ArrayList<GrowthPoint> growthPoints;
    List<PregnantWeightSuggestRange> weightRanges;
    /**
     * Parallel to weekLabels, meanPoints, highPoints and lowPoints, with one entry per sampled
     * range; an entry's index is its x column.
     */
    ArrayList<Long> weekTimes;     // 周数对应的时间
    ArrayList<String> weekLabels;      // 坐标显示的周数
    ArrayList<GrowthPoint> meanPoints; //用于计算比例尺
    ArrayList<GrowthPoint> highPoints; // 范围上限的点
    ArrayList<GrowthPoint> lowPoints; // 范围下限的点
    ArrayList<GrowthPoint> spareGrowthPoints;

    Bitmap currentAgeIcon;
    /**
     * Allocated on the first band draw and then updated in place by drawGrowthCurve.
     */
    Rect clipRect = null;

    /**
     * Farthest leftward scroll in pixels, set by updateScale to one column before the current week
     * (at least one column); onTouch caps scrolling with it.
     */
    float maxScroll = 0;
    DashPathEffect dashEffect = new DashPathEffect(new float[] {10, 5}, 0);
    /**
     * Only x is used. A value of 0 shows column 0 at the y axis, negative values shift the content
     * left, and onTouch keeps x at or below 0.
     */
    FloatPoint scrollOffset = new FloatPoint(0, 0);
    /**
     * Last pointer position. onTouch updates it after each move, so each event adds only its own
     * delta.
     */
    FloatPoint touchDown = new FloatPoint(0, 0);

    /**
     * buildPoints sets it once the lists exist, and updatePregWeightData clears it to force a
     * rebuild; onDraw needs both flags.
     */
    boolean dataReady = false;
    boolean viewReady = false;
    /**
     * Fractional column positions, recomputed on every onDraw from scrollOffset.
     */
    float startWeek;
    float endWeek;
    float scrollWeekOffset;
    float pointRadius = 2;

    /**
     * Pixel vertices of the lower range line (meanXs/meanYs) and the upper range line
     * (highXs/highYs). drawRangeLines refills them on every frame and drawGrowthCurve reads them
     * to fill the band.
     */
    ArrayList<Float> meanXs = new ArrayList<Float>();
    ArrayList<Float> meanYs = new ArrayList<Float>();
    ArrayList<Float> highXs = new ArrayList<Float>();
    ArrayList<Float> highYs = new ArrayList<Float>();

    /**
     * Neither constructor calls init; the owner must call it before data is drawn.
     */
    public PregWeightGraphView(Context context) {
        super(context);
        DWViewUtils.closeHDWIInO_MR1(this);
    }

    public PregWeightGraphView(Context context, AttributeSet attrs) {
        super(context, attrs);
        DWViewUtils.closeHDWIInO_MR1(this);
    }

    // 当视图宽度改变时，需要重新计算页面显示
    private void setupView() {
        // Order matters: computeAnchors and the scale in computeStep read graphWidth, graphHeight
        // and unitWidth, which computeDimensions sets.
        computeDimensions();
        computeAnchors();
        computeStep();
        setFocusable(true);
        setFocusableInTouchMode(true);
        setOnTouchListener(this);
        viewReady = true;
        // Without data nothing is drawn yet, and updatePregWeightData completes the setup later. A
        // zero offset counts as not yet scrolled and jumps to the current week, while a nonzero
        // offset survives a resize.
        if(dataReady) {
            if(scrollOffset.x == 0) {
                resetScrollOffset();
            }
            invalidate();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // 当宽高没变化时不需要重新计算
        if (!(oldw == w && oldh == h)){
            setupView();
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch(event.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            touchDown.x = event.getX();
            touchDown.y = event.getY();
            break;
        case MotionEvent.ACTION_MOVE:
            float newX = event.getX();
            // Adds the drag distance since the previous event; dragging right moves x toward 0.
            scrollOffset.x += newX - touchDown.x;
            // x never goes above 0, so column 0 cannot move to the right of the axis.
            scrollOffset.x = Math.min(scrollOffset.x, 0);
            // Content spans (column count - 1 + 0.5) columns, and subtracting the visible width
            // gives the farthest scroll. Example: 18 columns, unitWidth 100 and graphWidth 600
            // give 1750 - 600 = 1150 px.
            float maxX = Math.max(0, (null == weekTimes ? 0 : weekTimes.size() - 1 + 0.5f)  * unitWidth - graphWidth);
            // Also capped by maxScroll, so dragging stops near the current week.
            maxX = Math.min(maxScroll, maxX);
            scrollOffset.x = Math.max(0 - maxX, scrollOffset.x);
            touchDown.x = event.getX();
            touchDown.y = event.getY();
            break;
        default:
            break;
        }
        invalidate();
        // Consumes every event, including the ones the switch ignores, and redraws after each.
        return true;
    }

    public boolean canScrollHorizontallyFroyo(int direction) {
        return canScrollHorizontally(direction);
    }

    @Override
    public boolean canScrollHorizontally(int direction) {
        return true;
    }

    /**
     * Loads texts, dimensions, the marker icon and the paint styles. This must run before onDraw,
     * which measures yTitle and weekLabel and draws currentAgeIcon.
     */
    public void init() {
        yTitle = getResources().getString(R.string.growth_graph_yTile_weight);
        weekLabel = getResources().getString(R.string.str_pgnt_yun_zhou);

        paddingTop = getResources().getDimension(R.dimen.growth_graph_padding_top);
        bottomPadding = BTScreenUtils.dp2px(getContext(), 45);
        rightPadding = 0;
        paddingLeft = getResources().getDimension(R.dimen.growth_graph_padding_left);

        float axisStroke = getResources().getDimension(R.dimen.growth_line_stroke_width);
        float gridStroke = getResources().getDimension(R.dimen.growth_preterm_inside_width);
        float curveStroke = getResources().getDimension(R.dimen.growth_line_stroke_width2);

        pointRadius = getResources().getDimension(R.dimen.growth_point_radius);


        currentAgeIcon = BitmapFactory.decodeResource(
                getResources(), R.drawable.ic_growth_current_age);
        iconOffsetY = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,
                getContext().getResources().getDisplayMetrics());
        iconOffsetX = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2,
                getContext().getResources().getDisplayMetrics());

        axisPaint.setColor(getResources().getColor(R.color.text_prompt_2));
        axisPaint.setAntiAlias(true);
        axisPaint.setStrokeWidth(axisStroke);

        dashPaint.setColor(getResources().getColor(R.color.pt_graph_view_stoke));
        dashPaint.setAntiAlias(true);
        dashPaint.setStrokeWidth(axisStroke);
        dashPaint.setPathEffect(dashEffect);

        pointPaint.setColor(0xff6ee426);
        pointPaint.setAntiAlias(true);
        pointPaint.setStrokeWidth(curveStroke);

        curvePaint.setColor(getResources().getColor(R.color.text_Y1));
        curvePaint.setAntiAlias(true);
        curvePaint.setStrokeWidth(curveStroke);

        borderPaint.setColor(getResources().getColor(R.color.text_prompt_2));
        borderPaint.setAntiAlias(true);
        borderPaint.setStrokeWidth(axisStroke);

        bgPaint.setColor(getResources().getColor(R.color.bg_card_item));
        bgPaint.setStyle(Paint.Style.FILL);


        yTextPaint.setColor(getResources().getColor(R.color.text_normal));
        yTextPaint.setTextSize(getResources().getDimension(R.dimen.growth_graph_y_textsize));
        yTextPaint.setAntiAlias(true);
        yNumOffset = getResources().getDimension(R.dimen.growth_graph_y_num_offset);

        markerPaint.setColor(getResources().getColor(R.color.text_Y1));
        markerPaint.setAntiAlias(true);
        markerPaint.setStyle(Paint.Style.STROKE);
        float dashWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4,
                getContext().getResources().getDisplayMetrics());
        DashPathEffect pathEffect = new DashPathEffect(new float[]{dashWidth, dashWidth, dashWidth, dashWidth}, 1);
        markerPaint.setPathEffect(pathEffect);
        markerPaint.setStrokeWidth(axisStroke);
        markerPaint.setTextSize(getResources().getDimension(R.dimen.growth_graph_x_textsize));
        //x轴数字
        xTextPaint.setTextSize(getResources().getDimension(R.dimen.growth_graph_x_textsize));
        xTextPaint.setColor(getResources().getColor(R.color.text_normal));
        xTextPaint.setAntiAlias(true);
        xNumOffset = getResources().getDimension(R.dimen.growth_graph_x_num_offset);
         //坐标轴标题
        titlePaint.setTextSize(getResources().getDimension(R.dimen.growth_graph_xy_textsize));
        titlePaint.setColor(getResources().getColor(R.color.text_normal));
        titlePaint.setAntiAlias(true);
        yTitleOffset = getResources().getDimension(R.dimen.growth_graph_yTitle_offset);

        descPaint.setTextSize(getResources().getDimension(R.dimen.growth_graph_x_textsize));
        descPaint.setColor(getResources().getColor(R.color.text_desc));
        descPaint.setAntiAlias(true);

        gridPaint.setColor(getResources().getColor(R.color.divider));
        gridPaint.setAntiAlias(true);
        gridPaint.setStrokeWidth(gridStroke);
        gridPaint.setStyle(Paint.Style.STROKE);
        gridPaint.setPathEffect(new DashPathEffect(new float[] {5, 5}, 0));

        scaleHeight = getResources().getDimension(R.dimen.growth_scaleheight);
        scaleWeight = getResources().getDimension(R.dimen.growth_scaleweight);
        areaPaint.setColor(getResources().getColor(R.color.growth_graph_view_path));
        // setAlpha comes after setColor so that the faint 25/255 alpha replaces the color's own
        // alpha.
        areaPaint.setAlpha(25);
        dukeLength = getResources().getDimension(R.dimen.growth_dukelength);

        // Starts at the largest allowed scale; updateScale can only reduce it.
        scale = scaleWeight;
    }

    private void computeDimensions() {
        graphWidth = getWidth() - rightPadding - paddingLeft;
        graphHeight = getHeight() - paddingTop - bottomPadding;

        // Six columns are visible at once, and the 6s in updateScale, resetScrollOffset, onDraw
        // and getMaxValueInAllScreenPage assume this width.
        unitWidth = graphWidth / 6;
    }

    // 计算y轴标尺坐标 x轴标尺坐标
    private void computeAnchors() {
        // 除点外，点都从ORIGIN 进行偏移
        origin = new FloatPoint(paddingLeft, getHeight() - bottomPadding);
        topLeft= new FloatPoint(origin.x, paddingTop);
        bottomRight = new FloatPoint(getWidth() - rightPadding, origin.y);
    }

    // 计算体重上下限和Y轴缩放比例
    private void updateScale() {
        // meanPoints exists only after buildPoints, so nothing is scaled before then.
        if(!dataReady) return;
        maxWeight = meanPoints.get(meanPoints.size() - 1).value;
        minWeight = meanPoints.get(0).value;
        // Rounds in tenths. Example: a last mean of 62.34 becomes 623.4, then (int)623.9 = 623,
        // then 620 + 10 = 630, so maxWeight is 63. A first mean of 45.67 becomes 456, then 450, so
        // minWeight is 45.
        maxWeight *= 10f;
        minWeight *= 10f;
        maxWeight = (int)(maxWeight + 0.5) / 10 * 10 + 10;
        minWeight = (int)(minWeight) / 10 * 10;
        maxWeight /= 10f;
        minWeight /= 10f;

        float maxXWeek;
        // Elapsed gestation seconds, on the same timeline as weekTimes.
        long ageSeconds =_40_WEEK -  birthday / 1000 + System.currentTimeMillis() / 1000;
        float ageWeek = weekIndexAt(ageSeconds);
        if (ageWeek == -2) {
            ageWeek = Math.max(weekTimes.size() - 1, 0);
        }
        // Sets the scroll limit to one column before the current week, with a minimum of 1;
        // multiplied by unitWidth it gives maxScroll.
        ageWeek = Math.max(ageWeek - 1, 1);
        maxScroll = ageWeek * unitWidth;
        // The column at the right screen edge when fully scrolled, six columns past the limit.
        maxXWeek = maxScroll / unitWidth + 6;
        long time = timeAtIndex(maxXWeek);
        float max = interpolateHigh(time);
        float min = interpolateLow(time);
        // Height of the suggested band at that right edge.
        float maxXRange  = max - min; // 最右边的体重变化范围
        // interpolateLow(0) returns the first low point, so this spans the first screen from its
        // earliest low value to the high value at column 6.
        float startMin = interpolateLow(0);
        float estLen = interpolateHigh(timeAtIndex(6));
        max = interpolateHigh(time);
        min = interpolateLow(timeAtIndex(maxScroll / unitWidth));
        // The taller band span of the first screen and the last reachable screen.
        float maxScreen = Math.max(estLen - startMin, max - min); // 两边正常范围中较大值
        float maxrange = maxXRange;// 最右边的体重变化范围
        // Widens to the tallest band-plus-data span of any six-column window.
        maxrange = Math.max(maxrange, getMaxValueInAllScreenPage());
        stepWeight = 1;
        maxrange = Math.max(maxrange, 1);
        // The widest span must fit in 58% of the plot height. Example: graphHeight 600 and a 12 kg
        // span give 348 / 12 = 29 px per kg, unless scaleWeight is smaller.
        scale = Math.min(scaleWeight, graphHeight * 0.58f / maxrange);

        if (maxScreen > 0) {
            // The edge band spans must also fit within 90% of the plot height.
            scale = Math.min(scale, graphHeight * 0.9f / maxScreen);
        }
        // At half the default density or less, labels and grid step by 2 kg so they stay readable.
        if (scale <= scaleWeight / 2 ) {
            stepWeight = 2;
        }
    }

    //取最高线上的插值点的值
    private float interpolateHigh(long time) {
        // buildPoints returns at once when the data is already built, so it only does work on
        // first use.
        buildPoints();
        if(highPoints==null||highPoints.isEmpty()) {
            return 0;
        }
        // Gives a fractional position in highPoints, with times before the first point mapping to
        // it and times past the last point mapping to the last. Example: points at weeks 12 and 14
        // holding 50 and 52 kg, with a time at week 13, give index k + 0.5 and 51 kg.
        float index = indexOfTime(time, highPoints);
        if((int)index<0) {
            return 0;
        }
        int index1=Math.min((int)index, highPoints.size()-1);
        float value1=highPoints.get(index1).value;
        float under=index-index1;
        if(under!=0&&index1<highPoints.size()-1) {
            int index2=index1+1;
            value1+=(highPoints.get(index2).value-value1)*under;
        }
        return value1;
    }

    //取最低线上的插值点的值
    private float interpolateLow(long time) {
        // Uses the same interpolation as interpolateHigh, over lowPoints.
        buildPoints();
        if(lowPoints==null||lowPoints.isEmpty()) {
            return 0;
        }
        float index = indexOfTime(time, lowPoints);
        if((int)index<0) {
            return 0;
        }
        int index1=Math.min((int)index, lowPoints.size()-1);
        float value1=lowPoints.get(index1).value;
        float under=index-index1;
        if(under!=0&&index1<lowPoints.size()-1) {
            int index2=index1+1;
            value1+=(lowPoints.get(index2).value-value1)*under;
        }
        return value1;
    }

    //返回中间曲线上的插值点的值
    private float interpolateMean(long time) {
        // Uses the same interpolation over the midpoint line; onDraw uses it to centre the visible
        // data vertically.
        buildPoints();
        if (meanPoints == null || meanPoints.isEmpty()) {
            return 0;
        }
        float index = indexOfTime(time, meanPoints);
        if ((int) index < 0) {
            return 0;
        }
        int index1 = Math.min(((int) index), meanPoints.size() - 1);
        float value1 = meanPoints.get(index1).value;
        float under = index - index1;
        if (under != 0 && index1 < meanPoints.size() - 1) {
            int index2 = index1 + 1;
            value1 += (meanPoints.get(index2).value - value1) * under;
        }
        return value1;
    }
    /**
     * Slides a six-column window over weekTimes and returns the tallest span any window needs. The
     * span runs from the lower of the lowest measurement and the lowest low point up to the higher
     * of the highest measurement and the highest high point. It returns 0 with fewer than six
     * columns or when no window holds a measurement.
     */
    private float getMaxValueInAllScreenPage(){
        if(weekTimes==null||weekTimes.isEmpty()){
            return 0;
        }
        float max=0;
        for (int i = 0; i < weekTimes.size(); i++) {
            if(weekTimes.get(i)==null){
                continue;
            }
            long start=weekTimes.get(i);
            int maxCount = 6;//最多显示六周
            int endIndex = i + maxCount - 1;
            if (endIndex > weekTimes.size() - 1) {
                //超出数据集合了
                break;
            }
            long end=weekTimes.get(endIndex);
            float maxDing=maxGrowthInRange(start, end);
            float minDi=minGrowthInRange(start, end);
            // Zero from the helpers means the window has no measurement, so that window adds
            // nothing.
            if(maxDing!=0&&minDi!=0){
                maxDing=Math.max(maxDing, maxHighInRange(start, end));
                minDi=Math.min(minDi, minLowInRange(start, end));
                // Together with the following check, this keeps the largest span seen so far.
                max=max>0?max:maxDing-minDi;
                if(max<(maxDing-minDi)){
                    max=(maxDing-minDi);
                }
            }
        }
        return max;
    }
    //返回区间内实点数据的最大值
    private float maxGrowthInRange(long start,long end) {
        float value = 0;
        if (growthPoints != null && !growthPoints.isEmpty() && start >= 0 && end > start) {
            for (GrowthPoint point : growthPoints) {
                if (point == null) {
                    continue;
                }
                if (point.time < start || point.time > end) {
                    continue;
                }
                if (point.value > value) {
                    value = point.value;
                }
            }
        }
        return value;
    }

    //返回区间内实点数据的最小数
    private float minGrowthInRange(long start,long end) {
        float value = 0;
        if (growthPoints != null && !growthPoints.isEmpty() && start >= 0 && end > start) {
            for (GrowthPoint point : growthPoints) {
                if (point == null) {
                    continue;
                }
                if (point.time < start || point.time > end) {
                    continue;
                }
                // 0 stands for unset, so the first point in range seeds the minimum.
                if (value <= 0){
                    value = point.value;
                }

                if (point.value < value) {
                    value = point.value;
                }
            }
        }
        return value;
    }
    //返回最高范围线上的最大值
    private float maxHighInRange(long start,long end) {
        float value = 0;
        if (highPoints != null && !highPoints.isEmpty() && start >= 0 && end > start) {
            for (GrowthPoint point : highPoints) {
                if (point == null) {
                    continue;
                }
                if (point.time < start || point.time > end) {
                    continue;
                }
                if (point.value > value) {
                    value = point.value;
                }
            }
        }
        return value;
    }
    //返回最低范围线上的最小值
    private float minLowInRange(long start,long end) {
        float value = 0;
        if (lowPoints != null && !lowPoints.isEmpty() && start >= 0 && end > start) {
            for (GrowthPoint point : lowPoints) {
                if (point == null) {
                    continue;
                }
                if (point.time < start || point.time > end) {
                    continue;
                }
                if (value <= 0){
                    value = point.value;
                }

                if (point.value < value) {
                    value = point.value;
                }

            }
        }
        return value;
    }

    private void resetScrollOffset() {
        try{
            long ageSeconds =_40_WEEK -  birthday / 1000 + System.currentTimeMillis() / 1000;
            float ageWeek = weekIndexAt(ageSeconds);
            if (ageWeek == -2 && weekTimes != null) {
                ageWeek = Math.max(weekTimes.size() - 1, 0);
            }
            // Places the current week at 5.4 of the six visible columns: an offset of (5.4 -
            // ageWeek) * unitWidth puts the marker at paddingLeft + 5.4 * unitWidth. Example:
            // ageWeek 10 with unitWidth 100 gives -460.
            float maxXWeek= 5.3999996f;
            // Taking the minimum with 0 keeps early weeks at the start of the chart instead of
            // shifting the content right.
            float offset = Math.min(0, (maxXWeek - ageWeek) * unitWidth);
            float maxX = Math.max(0, (null == weekTimes ? 0 : weekTimes.size() - 1 + 0.5f)  * unitWidth - graphWidth);
            maxX = 0 - maxX;
            // The offset cannot scroll past the end of the content, computed as in onTouch.
            offset = Math.max(offset, maxX);
            scrollOffset.x = offset;
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    @Override
    public void onDraw(Canvas canvas) {
        // Until both layout and data are ready, only the base View drawing runs.
        if(!(viewReady && dataReady)) {
            super.onDraw(canvas);
            return;
        }
        // Visible columns run from scrollWeekOffset to scrollWeekOffset + 6; startWeek is the
        // middle column and endWeek is the right edge.
        startWeek = 3 - scrollOffset.x / unitWidth ;
        endWeek = 6  - scrollOffset.x / unitWidth ;
        scrollWeekOffset = - scrollOffset.x / unitWidth ;
        long meanStartTime = timeAtIndex(startWeek);
        long meanEndTime = timeAtIndex(endWeek);
        float meanMin = interpolateMean(meanStartTime);
        float meanMax = interpolateHigh(meanEndTime);
        // Chooses y0 so that the mean at the middle column sits at mid-height. Example:
        // graphHeight 600, paddingTop 20, scale 30 and a mean of 55 kg give y0 = 300 + 20 + 1650 =
        // 1970.
        float y0 = graphHeight / 2 + paddingTop + meanMin * scale; // 0公斤对应的y坐标
        float meanTarget = y0 - meanMax * scale;
        // If the band top at the right edge would rise above 2 * paddingTop, y0 is lowered so that
        // it sits exactly there.
        if (meanTarget < paddingTop * 2) {
            y0 = paddingTop * 2 + meanMax * scale;
        }
        float slopeAdjust = 0;
        y0 = y0 - scale * slopeAdjust;
        // y0 never rises above the x axis, so 0 kg is always at or below it.
        if (y0 < origin.y) { // 不得高于origin
            y0 = origin.y + scale * slopeAdjust;
        }
        // Pixel x of column 0; column i is drawn at i * unitWidth + x0.
        float x0 = scrollOffset.x + paddingLeft;

        // Drawing order matters: grid, band and range lines, axes, marker and points come first,
        // then background strips cover the margins, and labels go on top.
        drawGrid(canvas, y0, x0);
        drawRangeLines(canvas, y0, x0);

        //这里的值从原视图原点进行计算，计算值加上ORIGIN的值
        // 画y轴
        canvas.drawLine((int)topLeft.x, topLeft.y, (int)origin.x, origin.y, axisPaint);
        //画X轴
        canvas.drawLine(origin.x, origin.y, bottomRight.x + rightPadding, bottomRight.y, axisPaint);

        //画小人那条竖线
        long realAge = _40_WEEK -  birthday / 1000 + System.currentTimeMillis() / 1000;
        float num = weekIndexAt(realAge );
        // The marker is drawn only from column 1 onwards.
        if (num >= 1) {
            float x = num * unitWidth + x0;
            path.reset();
            path.moveTo(x, origin.y);
            path.lineTo(x, topLeft.y);
            canvas.drawPath(path, markerPaint);
            // The icon sits just to the right of the marker line, resting above the x axis.
            canvas.drawBitmap(currentAgeIcon,
                    x  + iconOffsetX, bottomRight.y - currentAgeIcon.getHeight() - iconOffsetY, null);
        }

        drawGrowthPoints(canvas, y0, x0);

        //遮盖多余部分
        canvas.drawRect(0, 0, origin.x, getHeight(), bgPaint);
        canvas.drawRect(0, 0, getWidth(), topLeft.y, bgPaint);
        canvas.drawRect (0, origin.y, getWidth(), getHeight(), bgPaint);

        // 画周
        String label;
        float lastLabelY = 0;
        float xn;
        int labelCount = weekTimes.size();
        for (int i = 0; i < labelCount; i++) {
            // Adding 0.5 and then casting to int rounds the column position to the nearest pixel.
            xn = i * unitWidth + x0 + 0.5f;
            xn = (int)xn;
            label = (weekLabels != null && i < weekLabels.size())?weekLabels.get(i) : null;
            // Labels for columns scrolled left of the axis are skipped.
            if (xn < origin.x) {
                continue;
            }
            if (label != null && label.length() > 0) {
                // 测量文字宽度
                xTextPaint.getTextBounds(label, 0, label.length(), textBounds);
                if (i != 0) {  //第0项保持左对齐
                    xn = xn - textBounds.width() / 2;
                }
                canvas.drawText(label,
                        xn, origin.y + xNumOffset - xTextPaint.ascent(), xTextPaint);
                // Bottom of the last drawn label; the x title is placed below it and stays 0 if no
                // label was drawn.
                lastLabelY = origin.y + xNumOffset - xTextPaint.ascent() + textBounds.height();
            }
        }

        drawYLabels(canvas, y0);
        // 画y轴标题
        int offset =0;
        // English titles are shifted right by 10 dp.
        if(LanguageConfig.isEnglish()){
            offset =BTScreenUtils.dp2px(getContext(),10);
        }
        titlePaint.getTextBounds(yTitle, 0, yTitle.length(), textBounds);
        // The y title is centred on the y axis, one text height above the plot.
        canvas.drawText(yTitle, topLeft.x - textBounds.width() / 2 + offset,
                topLeft.y  - textBounds.height(), titlePaint);

        // 画x轴标题
        titlePaint.getTextBounds(weekLabel, 0, weekLabel.length(), textBounds);
        // The x title is right-aligned under the week labels.
        canvas.drawText(weekLabel, bottomRight.x - textBounds.width() - xNumOffset ,
                lastLabelY + xNumOffset + yNumOffset / 2, titlePaint);
    }

    // 各线的绘制
    private void drawRangeLines(Canvas canvas, float y0, float x0) {
        GrowthPoint from, to;
        float fx, fy, tx, ty;
        // 下限线坐标
        meanXs.clear();
        meanYs.clear();
        // The low line's vertices go into meanXs/meanYs. Each segment adds its start point and the
        // last segment also adds its end, so n points give n vertices and a single point gives
        // none.
        int pointCount = lowPoints == null ? 0 : lowPoints.size();
        /* 绘制下限线 */
        if (lowPoints != null){
            for(int i = 0;i < pointCount - 1; i++) {
                from = lowPoints.get(i);
                to = lowPoints.get(i + 1);
                fy = y0 - from.value * scale;
                ty = y0 - to.value * scale;
                fx = weekIndexAt(from.time) * unitWidth + x0;
                tx = weekIndexAt(to.time) * unitWidth + x0;
                canvas.drawLine(fx, fy, tx, ty, dashPaint);
                meanXs.add(fx);
                meanYs.add(fy);
                if (i == pointCount - 2) {
                    meanXs.add(tx);
                    meanYs.add(ty);
                }
            }
        }
        // 上限线坐标
        highXs.clear();
        highYs.clear();
        // The high line is drawn and recorded in the same way into highXs/highYs.
        pointCount = highPoints == null ? 0 : highPoints.size();
        if (highPoints != null){
            for(int i = 0;i < pointCount - 1; i++) {
                from = highPoints.get(i);
                to = highPoints.get(i + 1);
                fy = y0 - from.value * scale;
                ty = y0 - to.value * scale;
                fx = weekIndexAt(from.time) * unitWidth + x0;
                tx = weekIndexAt(to.time) * unitWidth + x0;
                canvas.drawLine(fx, fy, tx, ty, dashPaint);
                highXs.add(fx);
                highYs.add(fy);
                if (i == pointCount - 2) {
                    highXs.add(tx);
                    highYs.add(ty);
                }
            }
        }
        // The band fill runs after both vertex lists are complete, and is drawn over the dashed
        // lines.
        drawGrowthCurve(canvas);
    }

    /**
     * 画网格
     *
     */
    private void drawGrid(Canvas canvas, float y0, float x0) {
        float fx, fy;
        // 竖线
        int labelCount = weekTimes.size();
        for (int i = 0; i < labelCount; i++) {
            fx = i * unitWidth + x0;
            // Vertical lines are drawn only for columns inside the plot.
            if (fx < paddingLeft || fx > bottomRight.x) {
                continue;
            }
            canvas.drawLine(fx, topLeft.y, fx, origin.y, gridPaint);
        }
        // 横线
        for (float i = 0; i <= maxWeight * 1.5; i += stepWeight) {
            fy = y0 - i * scale;
            int labelf = (int) (i * 10 + 0);
            if (fy > origin.y || fy < topLeft.y || labelf % 50 != 0) {
                continue;
            }
            canvas.drawLine(origin.x, fy, bottomRight.x, fy, gridPaint);
        }
    }

    // 画点
    private void drawGrowthPoints(Canvas canvas, float y0, float x0) {
        float fx, fy, tx, ty;
        GrowthPoint from, to;
        if (growthPoints != null && !growthPoints.isEmpty()) {
            int pointCount = growthPoints.size();
            // Each point gets a circle and is joined to the next point in list order.
            for (int i = 0; i < pointCount; i++) {
                from = growthPoints.get(i);
                fy = y0 - from.value * scale;
                fx = weekIndexAt(from.time) * unitWidth + x0;
                canvas.drawCircle(fx, fy, pointRadius, pointPaint);
                if (i < pointCount - 1) {
                    to = growthPoints.get(i + 1);
                    ty = y0 - to.value * scale;
                    tx = weekIndexAt(to.time) * unitWidth + x0;
                    canvas.drawLine(fx, fy, tx, ty, pointPaint);
                }
            }
        }
    }

    // 画Y标尺
    private void drawYLabels(Canvas canvas, float y0) {
        float y = 0;
        String label = null;
        for (float i = 0; i <= maxWeight * 1.5; i += stepWeight) {
            y = y0 - i * scale;
            if (y > origin.y || y < topLeft.y) {
                continue;
            }
            label = null;
            int labelf = (int) (i * 10 + 0);
            // Labels use the same multiple-of-5 kg rule as the horizontal grid lines.
            if (labelf % 50 == 0) {
                label = String.valueOf((int) i);
            }
            if (label == null) {
                continue;
            }
            yTextPaint.getTextBounds(label, 0, label.length(), textBounds);
            // Right-aligned two tick lengths left of the axis, and vertically centred on the line
            // using (ascent + descent) / 2.
            canvas.drawText(label, origin.x - dukeLength *2 - textBounds.width(),
                    y - (yTextPaint.ascent() + yTextPaint.descent()) / 2, yTextPaint);
        }
    }

    // 画曲线
    private void drawGrowthCurve(Canvas canvas) {
        // 手动绘制曲线
        path.reset();

        int startIndex = -1;
        int endIndex = -1;
        int adjust = 2; // 多取2个点来画，由于path自带重叠处理，无需额外判断

        // The plot rectangle, used to find the vertices that are currently visible.
        if(clipRect == null) {
            clipRect = new Rect((int)topLeft.x, (int)topLeft.y, (int)bottomRight.x, (int)bottomRight.y);
        } else {
            clipRect.left = (int)topLeft.x;
            clipRect.top = (int)topLeft.y;
            clipRect.right = (int)bottomRight.x;
            clipRect.bottom = (int)bottomRight.y;
        }

        int i = 0;
        // First and last visible vertices of the low line.
        for (i = 0;i < meanXs.size();i++) {
            if (clipRect.contains(meanXs.get(i).intValue(), meanYs.get(i).intValue())) {
                startIndex = i;
                break;
            }
        }
        for (i = meanXs.size() - 1;i >= 0;i--) {
            if (clipRect.contains(meanXs.get(i).intValue(), meanYs.get(i).intValue())) {
                endIndex = i;
                break;
            }
        }
        // Widens the range by two vertices on each side so the band continues past the plot edges.
        // If no vertex is visible, start becomes 0 and end becomes at most 1.
        startIndex = Math.max(0, startIndex - adjust);
        endIndex = Math.min(meanXs.size() - 1, endIndex + adjust);
        boolean doMove = true;
        // The path traces the low line left to right.
        for (i = startIndex;i <= endIndex;i++) {
            if (doMove) {
                path.moveTo(meanXs.get(i), meanYs.get(i));
                doMove = false;
            } else {
                path.lineTo(meanXs.get(i), meanYs.get(i));
            }
        }

        startIndex = -1;
        endIndex = -1;
        for (i = 0;i < highXs.size();i++) {
            if (clipRect.contains(highXs.get(i).intValue(), highYs.get(i).intValue())) {
                startIndex = i;
                break;
            }
        }
        for (i = highXs.size() - 1;i >= 0;i--) {
            if (clipRect.contains(highXs.get(i).intValue(), highYs.get(i).intValue())) {
                endIndex = i;
                break;
            }
        }
        startIndex = Math.max(0, startIndex - adjust);
        endIndex = Math.min(highXs.size() - 1, endIndex + adjust);
        // The high line is traced backwards, so the path goes along the low line and returns along
        // the high line; the fill closes the polygon into the band.
        for (i = endIndex; i >= startIndex; i--) {
            path.lineTo(highXs.get(i), highYs.get(i));
        }
        canvas.drawPath(path, areaPaint);
    }

    // 计算待绘制的点的时间在列表中x轴坐标
    private float weekIndexAt(long time) {
        // Non-positive times map to column 0.
        if (time <= 0) {
            return 0;
        }
        float weekIndex = 0;
        // 找到所在周
        if (weekTimes != null) {
            int index = 0;
            for (index = 0; index < weekTimes.size(); index++) {
                // Finds the first column whose time is at or after the given time.
                if (time <= weekTimes.get(index)) {
                    break;
                }
            }
            if (index == weekTimes.size()) {
                // 超出最后一周时取最后一项
                weekIndex = Math.max(weekTimes.size() - 1, 0);
            } else {
                // Times at or before the first column map to 0.
                if (index == 0) {
                    return weekIndex;
                } else {
                    // 计算在两周之间的比例作为小数部分
                    long end = weekTimes.get(index);
                    long start = weekTimes.get(index - 1);
                    // Example: columns for weeks 12 and 14 at indexes 3 and 4, with a time at week
                    // 13, give 3 + 0.5 = 3.5.
                    float subUnit = ((float)(time - start)) / (end - start);
                    weekIndex = index - 1 + subUnit;
                }
            }
        }
        return weekIndex;
    }

    // 计算待绘制的点的时间在列表中x轴坐标
    private static float indexOfTime(long time, final ArrayList<GrowthPoint> points) {
        // Same mapping as weekIndexAt, but over the times of a point list instead of weekTimes.
        if (time <= 0) {
            return 0;
        }
        float index = 0;
        // 找到所在位置
        if (points != null && !points.isEmpty()) {
            int i = 0;
            for (i = 0; i < points.size(); i++) {
                if (time <= points.get(i).time) {
                    break;
                }
            }
            if (i == points.size()) {
                // 超出最后一项时取最后一项
                index = Math.max(points.size() - 1, 0);
            } else {
                if (i == 0) {
                    return index;
                } else {
                    // 计算在两点之间的比例作为小数部分
                    long end = points.get(i).time;
                    long start = points.get(i - 1).time;
                    float subUnit = ((float)(time - start)) / (end - start);
                    index = i - 1 + subUnit;
                }
            }
        }
        return index;
    }

    // 根据周索引返回对应时间
    private long timeAtIndex(float index1) {
        // Inverse of weekIndexAt: it clamps the index to a valid column and interpolates inside a
        // column. Example: 3.5 between weeks 12 and 14 gives week 13 in seconds, and any index
        // past the last column gives the last time. An exception, such as weekTimes being null,
        // yields 0.
        long time = 0;
        try {
            int index = (int)index1;
            index = Math.max(Math.min(index, weekTimes.size()-1), 0);
            time = weekTimes.get(index);
            if (index < index1 && index != weekTimes.size() - 1) {
                float under = index1 - index;
                time = (long)(time + under * (weekTimes.get(index + 1) - time));
            }
        } catch (Exception e){
            e.printStackTrace();
        }
        return time;
    }

    // 根据建议体重范围生成各周的数据
    private void buildPoints() {
        // With no ranges the lists stay as they were, and dataReady stays false.
        if (weightRanges == null || weightRanges.isEmpty()) {
            return;
        }
        //数据已经生成，不需要再生成
        if(dataReady) {
            return;
        }
        int pointCount = weightRanges.size();
        // Thins the range list. Example: 41 ranges give (41 - 12) / 2 + 4 = 18 samples, taken at
        // indexes 0, 4, 8, 12 and then 14, 16 and so on up to 40.
        pointCount = pointCountFor(pointCount);
        weekTimes = new ArrayList<Long>(pointCount);
        weekLabels = new ArrayList<String>(pointCount);
        meanPoints = new ArrayList<GrowthPoint>(pointCount);
        highPoints = new ArrayList<GrowthPoint>(pointCount);
        lowPoints = new ArrayList<GrowthPoint>(pointCount);
        int realIndex;
        PregnantWeightSuggestRange point;
        long millis;
        GrowthPoint tmpWeight;
        String label;
        for (int i = 0; i < pointCount; i++) {
            realIndex = sampleIndexAt(i);
            // Sample indexes beyond the list are skipped.
            if(!(realIndex <= weightRanges.size() - 1 && realIndex >= 0)) {
                continue;
            }
            point = weightRanges.get(realIndex);
            // Incomplete entries are skipped entirely, so all five lists stay the same length and
            // aligned.
            if(point == null || point.getLowWeight() == null || point.getHighWeight() == null || point.getWeek() == null) {
                continue;
            }
            // The mean point is the midpoint of low and high, and all three values are divided by
            // 1000 into the kilogram unit used by scale and the labels.
            millis = (point.getWeek() + 0) * WEEK_LENGTH;
            weekTimes.add(millis);
            label = String.valueOf(point.getWeek() + 0);
            weekLabels.add(label);
            //GrowthPoint的value以公斤存储
            tmpWeight = new GrowthPoint(
                    (point.getLowWeight() + point.getHighWeight()) / 2f / 1000
                    , millis);
            meanPoints.add(tmpWeight);
            tmpWeight = new GrowthPoint(point.getHighWeight() / 1000f, millis);
            highPoints.add(tmpWeight);
            tmpWeight = new GrowthPoint(point.getLowWeight() / 1000f, millis);
            lowPoints.add(tmpWeight);
        }
        dataReady = true;
    }

    private int pointCountFor(int tmpCount) {
        // Lists longer than 12 get four widely spaced samples followed by one sample for every two
        // remaining entries; shorter lists get one sample per four entries plus one. Example: 9
        // ranges give 3.
        if (tmpCount > MIDDLE_COUNT_TO_CHANGE_MODE){
            tmpCount = tmpCount - MIDDLE_COUNT_TO_CHANGE_MODE;
            return tmpCount / 2 + PRE_CYCLE;
        }
        return tmpCount / 4 + 1;
    }

    private int sampleIndexAt(int j) {
        // Maps sample j to a range index: 0 stays 0, j = 1 to 3 give 4, 8 and 12, and after that
        // the index is 2j + 6, so 4 gives 14.
        if (j <= 0) {
            return j;
        } else if (j <= PRE_CYCLE - 1) {
            return j * 4;
        }
        return j * 2 + MIDDLE_COUNT_TO_CHANGE_MODE / 2;
    }

    private void computeStep() {
        // Runs only after the lists are built, since updateScale reads meanPoints.
        if (!dataReady) return;
        updateScale();
        try {
            float top = maxWeight - minWeight;
            float target = graphHeight / scale;
            int pointCount = meanPoints.size();
            // Extra height, in kilograms, that does not fit on screen, spread over the columns
            // beyond the first six; the result is never negative.
            slope = Math.max(0, (top - target) / ((pointCount - 6) * unitWidth));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void updatePregWeightData(ArrayList<GrowthPoint> mGrowthPoints, List<PregnantWeightSuggestRange> mWeightRanges) {
        // Both lists are kept by reference; unInit later clears the growth list passed here.
        growthPoints = mGrowthPoints;
        weightRanges = mWeightRanges;
        // Clearing the flag makes buildPoints rebuild every derived list from the new ranges.
        dataReady = false;
        buildPoints();
        // Before layout, this uses the default sizes; setupView runs computeStep again once the
        // view is measured.
        computeStep();
        // The view jumps to the current week only while it has not been scrolled.
        if(scrollOffset.x == 0) {
            resetScrollOffset();
        }
        if(viewReady) {
            invalidate();
        }
    }

    /**
     * Clears and nulls the lists, recycles the icon and nulls most paints. The view must not be
     * drawn or touched afterwards, because onDraw and onTouch read these fields.
     */
    public void unInit() {
        if (growthPoints != null) {
            growthPoints.clear();
            growthPoints = null;
        }
        if (meanPoints != null) {
            meanPoints.clear();
            meanPoints = null;
        }
        if (lowPoints != null) {
            lowPoints.clear();
            lowPoints = null;
        }
        if (highPoints != null) {
            highPoints.clear();
            highPoints = null;
        }
        if (weekTimes != null) {
            weekTimes.clear();
            weekTimes = null;
        }
        if(weekLabels!=null){
            weekLabels.clear();
            weekLabels = null;
        }
        if (spareGrowthPoints != null) {
            spareGrowthPoints.clear();
            spareGrowthPoints = null;
        }
        if (highXs != null) {
            highXs.clear();
            highXs = null;
        }
        if (highYs != null) {
            highYs.clear();
            highYs = null;
        }
        if (meanYs != null) {
            meanYs.clear();
            meanYs = null;
        }
        if (meanXs != null) {
            meanXs.clear();
            meanXs = null;
        }
        if (currentAgeIcon != null) {
            currentAgeIcon.recycle();
            currentAgeIcon = null;
        }
        dashEffect = null;
        axisPaint = null;
        dashPaint = null;
        pointPaint = null;
        bgPaint = null;
        yTextPaint = null;
        markerPaint = null;
        xTextPaint = null;
        titlePaint = null;
        borderPaint = null;
        scrollOffset = null;
        touchDown = null;
        clipRect = null;
    }
}
