package com.dw.btime.parent.view.growth_preterm;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.dw.baby.dto.BabyData;
import com.dw.btime.base_library.utils.DWViewUtils;
import com.dw.btime.config.growth.GrowthPoint;
import com.dw.btime.dto.parenting.ParentingPretermModule;
import com.dw.btime.parent.R;
import com.dw.btime.parent.utils.ParentDateUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import unnamed.CoordPoint;

/**
 * Every drawing method uses the same mapping: a time t goes to x = timeToMonthIndex(t) * xStep +
 * paddingLeft + scrollOffset.x, and a value v goes to y = zeroY - v * yScale, where zeroY is the
 * per-frame result of clampPosition. For example, with xStep 100, paddingLeft 30 and
 * scrollOffset.x -400, tick index 7 lands at x 330.
 */
public class GrowthPretermGraphView extends View {
    // time axis modes
    private static final int MODE_WEEK = 1001;
    /**
     * timeMode holds one of these three values once the axis is built; it selects the axis
     * builder, the weight scale resource read in init, and the weight label step in
     * adjustWeekStep.
     */
    private static final int MODE_MONTH = 1002;
    private static final int MODE_YEAR = 1003;

    /**
     * DAY_SECONDS and MONTH_SECONDS are floats, so a day or month count from a resource array is
     * multiplied in float and only then truncated to long seconds.
     */
    private static final float DAY_SECONDS = 86400.0F;
    /**
     * The same month length is used for month ticks on the axis and for month columns of the
     * standard tables, which keeps ticks and curve points on identical times.
     */
    private static final float MONTH_SECONDS = 2.6280288E06F;

    /**
     * Tick times in seconds from the axis origin, ascending; tick i is drawn at i * xStep before
     * scrolling, and times between ticks are placed by linear interpolation. updateScale reads
     * index 6, so at least seven ticks are needed.
     */
    private ArrayList<Long> timeStamps;
    /**
     * One label per tick, in the same order; an empty label draws nothing.
     */
    private ArrayList<String> timeLabels;

    // standard percentile lines of height, weight and head
    private ArrayList<GrowthPoint> heightAvg;
    /**
     * Term tables are filled only for the current measure and only while null. Their times come
     * from the resource day and month columns. On a preterm chart shiftPretermPoints adds
     * termOffsetSeconds to them once, so their time zero sits at week 40 of the axis.
     */
    private ArrayList<GrowthPoint> heightP10;
    private ArrayList<GrowthPoint> heightP90;
    private ArrayList<GrowthPoint> heightP3;
    private ArrayList<GrowthPoint> heightP97;
    private ArrayList<GrowthPoint> weightAvg;
    private ArrayList<GrowthPoint> weightP10;
    private ArrayList<GrowthPoint> weightP90;
    private ArrayList<GrowthPoint> weightP3;
    private ArrayList<GrowthPoint> weightP97;
    private ArrayList<GrowthPoint> headAvg;
    private ArrayList<GrowthPoint> headP10;
    private ArrayList<GrowthPoint> headP90;
    private ArrayList<GrowthPoint> headP3;
    private ArrayList<GrowthPoint> headP97;

    // preterm standard percentile lines
    private ArrayList<GrowthPoint> preHeightP3;
    /**
     * Preterm tables keep the raw time from the day column, limited to the span from baseWeeks
     * weeks to 40 weeks. To place them on the axis the drawing code subtracts baseSeconds, and to
     * look them up at an axis time it adds baseSeconds.
     */
    private ArrayList<GrowthPoint> preHeightP10;
    private ArrayList<GrowthPoint> preHeightP50;
    private ArrayList<GrowthPoint> preHeightP90;
    private ArrayList<GrowthPoint> preHeightP97;
    private ArrayList<GrowthPoint> preWeightP3;
    private ArrayList<GrowthPoint> preWeightP10;
    private ArrayList<GrowthPoint> preWeightP50;
    private ArrayList<GrowthPoint> preWeightP90;
    private ArrayList<GrowthPoint> preWeightP97;
    private ArrayList<GrowthPoint> preHeadP3;
    private ArrayList<GrowthPoint> preHeadP10;
    private ArrayList<GrowthPoint> preHeadP50;
    private ArrayList<GrowthPoint> preHeadP90;
    private ArrayList<GrowthPoint> preHeadP97;
    // preterm standards to display
    private ArrayList<GrowthPoint> displayP3;
    /**
     * These refer to the same list objects as the preterm group picked by selectCurves, not
     * copies, so clearing either name empties both.
     */
    private ArrayList<GrowthPoint> displayP10;
    private ArrayList<GrowthPoint> displayP50;
    private ArrayList<GrowthPoint> displayP90;
    private ArrayList<GrowthPoint> displayP97;

    // selected percentile lines
    ArrayList<GrowthPoint> pointsP50;
    /**
     * Like displayP*, these alias one term group; pointsP10 and pointsP90 are drawn only on
     * preterm charts.
     */
    ArrayList<GrowthPoint> pointsP10;
    ArrayList<GrowthPoint> pointsP90;
    ArrayList<GrowthPoint> pointsP3;
    ArrayList<GrowthPoint> pointsP97;

    /**
     * Paints are configured once in init; onDestroy sets several of them to null.
     */
    Paint axisPaint = new Paint();
    Paint standardLinePaint = new Paint();
    Paint pointPaint = new Paint();
    Paint bgPaint = new Paint();
    Paint yTextPaint = new Paint();
    Paint xTextPaint = new Paint();
    Paint titlePaint = new Paint();
    Paint todayLinePaint = new Paint();
    Paint pathPaint = new Paint();
    Paint scalePaint = new Paint();
    // dashed grid lines
    Paint gridPaint = new Paint();

    /**
     * Horizontal gap between the right end of the curves and the percentile labels.
     */
    private float textLeftPadding = 10;
    /**
     * Shared by both bands; each band method resets it before building its outline.
     */
    Path curvePath = new Path();
    /**
     * These four defaults are replaced in init by dimension resources; updateGraphSize and
     * updateAxisPoints derive the plot rectangle from them.
     */
    float paddingTop = 10;
    float paddingBottom = 30;
    float paddingRight = 10;
    float paddingLeft = 30;

    /**
     * Today marker icon, decoded in init and recycled in unInit; onDraw skips the marker while it
     * is null.
     */
    Bitmap todayBitmap;
    /**
     * todayIconGap lifts the icon above the x axis; iconInnerGap separates it sideways from the
     * dashed today line.
     */
    float todayIconGap = 0;
    float iconInnerGap = 0;

    /**
     * Plot size in pixels inside the paddings, recomputed by updateGraphSize on each refresh.
     */
    float graphHeight = 550;
    float graphWidth = 300;
    /**
     * Equals graphWidth / 6.5, so six tick intervals fit between the y axis and the right end of
     * the curves, and the last half step holds the percentile labels.
     */
    float xStep = 10;                      // x轴坐标间距
    /**
     * Pixels per unit of the measured value; init sets a resource value and updateScale may lower
     * it.
     */
    float yScale = 1;
    /**
     * Upper limits for yScale per measure, read from resources; weightScale depends on timeMode.
     */
    float heightScale;
    float weightScale;
    private float headScale;
    /**
     * Value step between candidate horizontal tick positions; labels and grid lines are drawn only
     * at some of them, see drawYAxisLabels.
     */
    float yTickStep = 1;
    private Path gridPath = new Path();
    /**
     * Rounded value bounds from updateBounds; the tick loops run from 0 up to maxY * 1.5.
     */
    float minY;
    float maxY;

    /**
     * Extra gap between the x axis and the top of the x labels.
     */
    private float xLabelTop = 10;

    /**
     * Copies of the raw points for the current measure, made by copyPoints; on preterm charts
     * their times are moved by edcOffset.
     */
    ArrayList<GrowthPoint> userPoints;            // 用户数据点

    /**
     * Set at the end of refresh and cleared by unInit. While it is false, onDraw draws nothing of
     * its own and updateScrollOffset returns early. shiftPretermPoints shifts only while it is
     * false, which keeps the term tables from being shifted twice.
     */
    boolean ready = false;
    private ParentingPretermModule pretermModule;

    /**
     * Measure and sex being charted; set by init and read by every per-type branch. When it
     * matches no branch, the value lookups return 0.
     */
    GrowthType growthType = null;
    /**
     * Gap between the y axis and the right edge of the y labels.
     */
    float dukeLength;

    /**
     * Only x is read; it stays at 0 or below. refresh computes it only while it is exactly 0, so a
     * scrolled position survives size changes.
     */
    CoordPoint scrollOffset = new CoordPoint(0, 0);  // 曲线滚动的偏移值
    CoordPoint scrollPoint = new CoordPoint(0, 0);

    float pointRadius = 2;
    /**
     * Gap below the x axis added to the x label baseline.
     */
    float yNumOffset = 0;
    Rect textBounds = new Rect();

    /**
     * When true, the axis layout follows the preterm age through detectMode; when false, a preterm
     * chart always uses the week layout.
     */
    private boolean isPretermStage = false;
    /**
     * Copied from the preterm module in init when present; detectMode reads the year, month and
     * day.
     */
    public int pretermYear = 0;
    public int pretermMonth = 0;
    public int pretermWeek = 0;
    public int pretermDay = 0;
    /**
     * One of the MODE_* values, set while the axis is built by buildTimeAxis or buildAxisByAge.
     */
    private int timeMode;
    /**
     * Week number at the origin of a preterm axis: week w sits at (w - baseWeeks) weeks of axis
     * time, so with 24 the week-32 tick is at 8 weeks.
     */
    private int baseWeeks = 24;

    /**
     * Plot rectangle reused by both band methods to test which band vertices are visible; rebuilt
     * from the axis points each time.
     */
    Rect clipRect = null;

    /**
     * Set by updateScale to maxX * xStep.
     */
    float curXExtent = 0;

    /**
     * Band vertices in pixels, recorded by drawOuterCurves during the current frame and read by
     * drawNormalBand right after; each X list stays the same length as its Y list.
     */
    ArrayList<Float> p3Xs = new ArrayList<>();
    ArrayList<Float> p3Ys = new ArrayList<>();
    ArrayList<Float> p97Xs = new ArrayList<>();
    ArrayList<Float> p97Ys = new ArrayList<>();

    /**
     * Preterm counterparts, filled by drawPretermOuterCurves and read by drawPretermBand.
     */
    ArrayList<Float> preP3Xs = new ArrayList<>();
    ArrayList<Float> preP3Ys = new ArrayList<>();
    ArrayList<Float> preP97Xs = new ArrayList<>();
    ArrayList<Float> preP97Ys = new ArrayList<>();


    /**
     * (40 - baseWeeks) weeks in seconds; with baseWeeks 24 that is 16 weeks, 9,676,800 s. Axis
     * times below it lie before week 40, and term data is moved right by it.
     */
    private long termOffsetSeconds;
    /**
     * True when init got a preterm module. It switches the axis builder, the table variants, the
     * point shifts and the preterm curves.
     */
    private boolean hasPreterm;
    /**
     * Seconds added to each user point time on preterm charts: birth time minus (due date minus 40
     * weeks), minus baseWeeks weeks. Example: a birth 8 weeks before the due date gives 32 - 24 =
     * 8 weeks, 4,838,400 s, so a point with time 0 lands on the week-32 tick of the day axis.
     */
    long edcOffset;
    /**
     * 40 - baseWeeks, set in init.
     */
    private int weeksToTerm;
    float halfRange;
    /**
     * Fractional tick indexes at three x positions of the current frame, set in onDraw.
     * originMonth is at the y axis, startMonth three steps right of it, and endMonth six steps
     * right, where curves are cut.
     */
    float startMonth;
    float endMonth;
    float originMonth;

    /**
     * Order matters. Sizes must be known before the axis points. selectCurves, which shifts tables
     * and computes the scale, must run before ready is set, since shiftPretermPoints acts only
     * while ready is false.
     */
    private void refresh() {
        updateGraphSize();
        updateAxisPoints();
        selectCurves();
        ready = true;
        if (scrollOffset.x == 0) {
            // updateScrollOffset returns at once unless ready is set, which is why this call comes
            // after the assignment above.
            updateScrollOffset();
        }
        this.invalidate();
    }

    /**
     * Both constructors make the same DWViewUtils.closeHDWIInO_MR1 call, so views made in code and
     * from layout XML start alike; neither loads data, which waits for init.
     */
    public GrowthPretermGraphView(Context context) {
        super(context);
        DWViewUtils.closeHDWIInO_MR1(this);
    }

    public GrowthPretermGraphView(Context context, AttributeSet attrs) {
        super(context, attrs);
        DWViewUtils.closeHDWIInO_MR1(this);
    }

    /**
     * Birth time in milliseconds; stays at its previous value, 0 on a new view, if the baby or its
     * birthday is null.
     */
    public long birthday;
    /**
     * Reads the child's dates, copies the preterm age, configures paints and sizes from resources,
     * loads the tables and axis, and sets the starting yScale. A null pretermModule gives a normal
     * chart from birth. Nothing is redrawn here; the first refresh comes from onSizeChanged.
     */
    public void init(GrowthType gtype, ParentingPretermModule pretermModule, BabyData baby) {
        this.pretermModule = pretermModule;
        Date dbirth = null;
        if(baby != null){
            dbirth = baby.getBirthday();
        }
        if(dbirth != null){
            birthday = dbirth.getTime();
        }
        if(this.pretermModule != null){
            hasPreterm = true;
            if(baby != null){
                Date edcTime = baby.getEdcTime();
                if(edcTime != null){
                    // Forty weeks in seconds, 24,192,000.
                    final long workSeconds = 40 * 7 * 24 * 3600L;
                    // Both times pass through ParentDateUtils.getCustomTimeInMillis, so birth and
                    // due date are compared on the same basis. Without a due date, edcOffset keeps
                    // its old value, 0 on a new view.
                    long expectBirthSec = ParentDateUtils.getCustomTimeInMillis(edcTime.getTime()) / 1000 - workSeconds;
                    edcOffset = (ParentDateUtils.getCustomTimeInMillis(birthday) / 1000 - expectBirthSec) - baseWeeks * 7 * 24 * 3600L;
                }
            }
            // Each age part is copied only when present, so a missing part keeps its previous
            // value, 0 by default.
            if(this.pretermModule.getYear() != null){
                pretermYear = this.pretermModule.getYear();
            }
            if(this.pretermModule.getMonth() != null){
                pretermMonth = this.pretermModule.getMonth();
            }
            if(this.pretermModule.getWeek() != null){
                pretermWeek = this.pretermModule.getWeek();
            }
            if(this.pretermModule.getDay() != null){
                pretermDay = this.pretermModule.getDay();
            }
            if(this.pretermModule.getPretermStage() != null){
                // Only a stage value of exactly 1 turns on the age-based layout.
                isPretermStage = this.pretermModule.getPretermStage() == 1;
            }
        }else{
            hasPreterm = false;
        }
        // Computed for every chart; termOffsetSeconds must be set before initStandards, because
        // buildYearAxis shifts month ticks by it.
        weeksToTerm = 40 - baseWeeks;
        termOffsetSeconds = weeksToTerm * 7 * 24 * 3600L;
        halfRange = weeksToTerm / 2;
        Resources resources = getResources();
        paddingTop = resources.getDimension(R.dimen.growth_preterm_h_graph_padding_top);
        paddingBottom = resources.getDimension(R.dimen.growth_preterm_h_graph_padding_bottom);
        paddingRight = resources.getDimension(R.dimen.growth_preterm_h_graph_padding_right);
        paddingLeft = resources.getDimension(R.dimen.growth_preterm_h_graph_padding_left);
        textLeftPadding = resources.getDimension(R.dimen.growth_preterm_h_graph_padding_text_left);
        final float axisStroke = resources.getDimension(R.dimen.growth_preterm_line_stroke_width);
        final float pointStroke = resources.getDimension(R.dimen.growth_preterm_line_stroke_width2);
        final float gridStroke = resources.getDimension(R.dimen.growth_preterm_inside_width);
        pointRadius = resources.getDimension(R.dimen.growth_point_radius);
        // Right-facing icon; onDraw may replace it with the left-facing one when the icon would
        // run past the plot.
        todayBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_parent_growth_today);

        // Fixed dp gaps converted to pixels with the display density.
        todayIconGap = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getContext().getResources().getDisplayMetrics());
        iconInnerGap = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getContext().getResources().getDisplayMetrics());
        xLabelTop = resources.getDimension(R.dimen.growth_preterm_h_graph_padding_x_top);

        axisPaint.setColor(resources.getColor(R.color.text_prompt_2));
        axisPaint.setAntiAlias(true);
        axisPaint.setStrokeWidth(axisStroke);

        standardLinePaint.setColor(resources.getColor(R.color.pt_graph_view_stoke));
        standardLinePaint.setAntiAlias(true);

        standardLinePaint.setStrokeWidth(axisStroke);

        pointPaint.setColor(resources.getColor(R.color.btn_Y1));

        pointPaint.setAntiAlias(true);
        pointPaint.setStrokeWidth(pointStroke);

        bgPaint.setColor(resources.getColor(R.color.bg_card_item));
        bgPaint.setStyle(Paint.Style.FILL);

        yTextPaint.setColor(resources.getColor(R.color.text_normal));
        yTextPaint.setTextSize(resources.getDimension(R.dimen.growth_graph_preterm_y_textsize));
        yTextPaint.setAntiAlias(true);

        todayLinePaint.setColor(0xff7096f9);
        todayLinePaint.setAntiAlias(true);
        todayLinePaint.setStyle(Paint.Style.STROKE);
        float pi = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getContext().getResources().getDisplayMetrics());
        // Dashes and gaps are both 2dp; the phase of 1 px shifts the pattern slightly along the
        // line.
        DashPathEffect dashPathEffect2 = new DashPathEffect(new float[]{pi, pi, pi, pi}, 1);
        todayLinePaint.setPathEffect(dashPathEffect2);
        todayLinePaint.setStrokeWidth(axisStroke);

        todayLinePaint.setTextSize(resources.getDimension(R.dimen.growth_graph_x_textsize));

        xTextPaint.setTextSize(resources.getDimension(R.dimen.growth_graph_preterm_x_textsize));
        xTextPaint.setColor(resources.getColor(R.color.text_normal));
        xTextPaint.setAntiAlias(true);
        yNumOffset = resources.getDimension(R.dimen.growth_graph_preterm_y_num_offset);

        titlePaint.setTextSize(getResources().getDimension(R.dimen.growth_graph_preterm_xy_textsize));
        titlePaint.setColor(resources.getColor(R.color.text_normal));
        titlePaint.setAntiAlias(true);

        scalePaint.setTextSize(resources.getDimension(R.dimen.growth_graph_preterm_scale));
        scalePaint.setColor(resources.getColor(R.color.text_desc));
        scalePaint.setAntiAlias(true);

        gridPaint.setColor(resources.getColor(R.color.divider));
        gridPaint.setAntiAlias(true);
        gridPaint.setStrokeWidth(gridStroke);
        gridPaint.setStyle(Paint.Style.STROKE);

        // Grid lines use 5 px dashes and 5 px gaps, in raw pixels rather than dp.
        DashPathEffect permPathEffect = new DashPathEffect(new float[]{5, 5}, 0);
        gridPaint.setPathEffect(permPathEffect);

        // Fills the two bands; setAlpha after setColor replaces the colour's alpha with a low
        // value, so the band is mostly transparent.
        pathPaint.setColor(resources.getColor(R.color.growth_graph_view_path));
        pathPaint.setAlpha(0x19);

        dukeLength = resources.getDimension(R.dimen.growth_preterm_dukelength);

        growthType = gtype;
        // initStandards sets timeMode while building the axis, so it must run before weightScale
        // is chosen below.
        initStandards(getContext(), gtype);
        heightScale = resources.getDimension(R.dimen.growth_preterm_scale_height);
        headScale = resources.getDimension(R.dimen.growth_preterm_scale_head);
        if (timeMode == MODE_MONTH) {
            weightScale = resources.getDimension(R.dimen.growth_preterm_scale_weight_phase_2);
        }else if (timeMode == MODE_WEEK){
            weightScale = resources.getDimension(R.dimen.growth_preterm_scale_weight_phase_1);
        } else {
            weightScale = resources.getDimension(R.dimen.growth_preterm_scale_weight_phase_3);
        }

        // Starting scale for the current measure; updateScale may reduce it during refresh.
        if (growthType == GrowthType.GWEIGHT_B || growthType == GrowthType.GWEIGHT_G) {
            yScale = weightScale;
        } else if (growthType == GrowthType.GHEAD_B || growthType == GrowthType.GHEAD_G) {
            yScale = headScale;
        } else {
            yScale = heightScale;
        }
    }

    /**
     * Plot size without paddings. With a 680 px wide view and side paddings of 30 and 10,
     * graphWidth is 640 and xStep is about 98.5.
     */
    private void updateGraphSize() {
        graphWidth = getWidth() - paddingRight - paddingLeft;
        graphHeight = getHeight() - paddingTop - paddingBottom;
        xStep = graphWidth / 6.5f;
    }

    CoordPoint axisOrigin;      // X, Y轴的交点
    CoordPoint axisTop;
    CoordPoint axisEnd;

    /**
     * Axis points in view coordinates: origin at the bottom left of the plot, axisTop above it,
     * axisEnd at the bottom right. y grows downward, so axisTop.y is smaller than axisOrigin.y.
     */
    private void updateAxisPoints() {
        axisOrigin = new CoordPoint(paddingLeft, getHeight() - paddingBottom);
        axisTop = new CoordPoint(axisOrigin.x, paddingTop);
        axisEnd = new CoordPoint(getWidth() - paddingRight, axisOrigin.y);
    }

    /**
     * update top & bottom bounds, the y scale and the y tick step
     * by calculating percentage line values.
     */
    private void updateScale() {
        updateBounds();
        // Today's tick index; preterm charts add edcOffset so the index matches the shifted user
        // points.
        float todayMonth = timeToMonthIndex(System.currentTimeMillis() / 1000 - birthday / 1000);
        if (hasPreterm) {
            todayMonth = timeToMonthIndex(edcOffset + System.currentTimeMillis() / 1000 - birthday / 1000);
        }
        float maxX = todayMonth;
        if (maxX == -2) {
            //当天所在的下标为最末尾
            maxX = Math.max(timeStamps.size() - 1, 0);
        }
        // One tick before today, never below 1. For todayMonth 5.4 this gives 4.4, and lastMonth
        // becomes 10.4.
        maxX = Math.max(maxX - 1, 1);
        curXExtent = maxX * xStep;
        float lastMonth = 6 + maxX;
        long lastTimeStamp = indexToTime(lastMonth);
        // Spread between P97 and P3 at the last tick examined.
        float heightDelta = valueForP97(lastTimeStamp, growthType) - valueForP3(lastTimeStamp, growthType);
        float s0 = valueForP3(0, growthType);
        // The rise from P3 at time 0 to P97 at tick 6 covers the first screen; the rise from P3 at
        // maxX to P97 at lastMonth covers the screen ending near today. delta keeps the larger of
        // the two.
        float e0 = valueForP97(timeStamps.get(6), growthType);

        float ms = valueForP3(indexToTime(maxX), growthType);
        float meLastTwf = valueForP97(lastTimeStamp, growthType);
        float delta = Math.max(e0 - s0, meLastTwf - ms);

        // For each measure, yScale becomes the smallest of three values: the resource limit, 58%
        // of the plot height over the spread, and 90% of the plot height over delta. Example: plot
        // height 500, spread 20, delta 30 and limit 20 give min(20, 14.5, 15) = 14.5. The tick
        // step is widened when the scale falls to half the limit or less.
        if (growthType == GrowthType.GWEIGHT_B || growthType == GrowthType.GWEIGHT_G) {
            yTickStep = 0.5f;
            // Math.max with yTickStep keeps the divisor at least one tick, so a zero spread cannot
            // divide by zero.
            float iscale = (graphHeight * .58f) / Math.max(heightDelta, yTickStep);
            yScale = Math.min(weightScale, iscale);
            // Skipped for zero or negative delta, which would give an infinite or negative scale.
            if (delta > 0) {
                float fscale = (graphHeight * 0.90f) / delta;
                yScale = Math.min(yScale, fscale);
            }
            // Weight ticks start at 0.5 and become 1 once the scale is at most half of
            // weightScale, for example 25 against a limit of 60.
            if (yScale <= weightScale / 2) {
                yTickStep = 1;
            }
        } else if(growthType == GrowthType.GHEAD_B || growthType == GrowthType.GHEAD_G){
            // Head and height start with tick 1 and switch to 2 under the same half-limit rule.
            yTickStep = 1;
            float iscale = (graphHeight * .58f) / Math.max(heightDelta, yTickStep);
            yScale = Math.min(headScale, iscale);
            if (delta > 0) {
                float fscale = (graphHeight * 0.90f) / delta;
                yScale = Math.min(yScale, fscale);
            }
            if (yScale <= headScale / 2) {
                yTickStep = 2;
            } else {
                yTickStep = 1;
            }
        }else {
            yTickStep = 1;
            float iscale = (graphHeight * .58f) / Math.max(heightDelta, yTickStep);
            yScale = Math.min(heightScale, iscale);
            if (delta > 0) {
                float fscale = (graphHeight * 0.90f) / delta;
                yScale = Math.min(yScale, fscale);
            }
            if (yScale <= heightScale / 2) {
                yTickStep = 2;
            } else {
                yTickStep = 1;
            }
        }
    }

    /**
     * Starts from the first and last P50 values and widens with the ends of P3 and P97. If
     * pointsP50 is null, the bounds start from their previous values.
     */
    private void updateBounds() {
        if (pointsP50 != null) {
            maxY = pointsP50.get(pointsP50.size() - 1).value;
            minY = pointsP50.get(0).value;
        }
        if (pointsP3 != null && pointsP3.size() > 0) {
            maxY = Math.max(maxY, pointsP3.get(pointsP3.size() - 1).value);
        }
        if (pointsP3 != null && pointsP3.size() > 0) {
            minY = Math.min(minY, pointsP3.get(0).value);
        }
        if (pointsP97 != null && pointsP97.size() > 0) {
            maxY = Math.max(maxY, pointsP97.get(pointsP97.size() - 1).value);
        }
        if (pointsP97 != null && pointsP97.size() > 0) {
            minY = Math.min(minY, pointsP97.get(0).value);
        }

        // Height rounds maxY up past the next multiple of 10 and minY down to one: 117.3 gives
        // (int)117.8 = 117, then 110, then 120; 46.1 gives 40.
        if (growthType == GrowthType.GHEIGHT_B || growthType == GrowthType.GHEIGHT_G) {
            maxY = ((int) (maxY + 0.5)) / 10 * 10 + 10;
            minY = ((int) minY) / 10 * 10;
        } else {
            // Other measures apply the same rounding at tenths: 17.32 becomes 173.2, then 180,
            // then 18.0; 2.45 becomes 2.0.
            maxY *= 10;
            minY *= 10;
            maxY = ((int) (maxY + 0.5)) / 10 * 10 + 10;
            minY = ((int) minY) / 10 * 10;
            maxY /= 10;
            minY /= 10;
        }
    }

    /**
     * Scrolls so the tick two steps after today sits at the right end of the curves, within the
     * scroll range. Example: 13 ticks, graphWidth 650, xStep 100 give maxOffset = -(12.5 * 100 -
     * 650) = -600. Today at index 8 gives w = 10 and offset (6 - 10) * 100 = -400, so tick 10 sits
     * six steps right of the y axis. When w is below 6 the offset stays 0.
     */
    private void updateScrollOffset() {
        if (!ready) {
            return;
        }
        try {
            long customTimeInMillis = ParentDateUtils.getCustomTimeInMillis(System.currentTimeMillis());
            long time = customTimeInMillis / 1000 - ParentDateUtils.getCustomTimeInMillis(birthday) / 1000;
            // The cast to int drops the fraction, so the position snaps to a whole tick.
            int w = (int)timeToMonthIndex(time);
            if (hasPreterm){
                w = (int)timeToMonthIndex(edcOffset + time);
            }
            w += 2;
            if (w == -2 && timeStamps != null) {
                //当天所在的下标为最末尾
                w = Math.max(timeStamps.size() - 1, 0);
            }
            float minOffset = 0;
            // Most negative offset: at this value the last tick lands half a step inside the right
            // edge of the plot, exactly where the curves are cut.
            float maxOffset = 0 - Math.max(0, (timeStamps.size() - 1 + 0.5f) * xStep - graphWidth);
            float offset = Math.max(Math.min(minOffset, (6 - w) * xStep), maxOffset);
            scrollOffset.x = offset;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Order matters. Grid, curves and bands, percentile labels, the today marker and user points
     * are drawn first. Background strips then mask anything drawn left of, above or below the
     * plot. Axes and axis labels come last, so the masks cannot hide them.
     */
    @Override
    public void onDraw(Canvas canvas) {
        if (!ready) {
            super.onDraw(canvas);
            return;
        }
        // Local copy, so one frame uses one scale throughout.
        float yScale = this.yScale;

        // baseWeeks weeks in seconds; adding it turns an axis time into the time basis of the
        // preterm tables.
        final long baseSeconds = baseWeeks * 7 * 24 * 3600L;

        // Window edges follow the scroll: with xStep 100 and scrollOffset.x -400, originMonth is
        // 4, startMonth 7 and endMonth 10.
        startMonth = 3 - scrollOffset.x / xStep;
        endMonth = 6 - scrollOffset.x / xStep;
        originMonth = 0 - scrollOffset.x / xStep;
        int weekStep = 1;
        weekStep = adjustWeekStep(weekStep);
        long s = indexToTime(startMonth);
        long e = indexToTime(endMonth);
        long o = indexToTime(originMonth);
        // These values decide the zero line: the average at the middle of the window, P97 at its
        // right end, and P3 at its left edge.
        float currentPvalue = valueForAverage(s, growthType);
        float e97Value = valueForP97(e, growthType);
        float o3Value = valueForP3(o, growthType);
        float endPvalue = valueForAverage(e, growthType);
        // Before term, the preterm tables supply these reference values, looked up at axis time
        // plus baseSeconds.
        if (hasPreterm){
            if (s < termOffsetSeconds){
                currentPvalue = valuePretermP50(s + baseSeconds, growthType);
            }
            if (e < termOffsetSeconds){
                e97Value = valuePretermP97(e + baseSeconds, growthType);
                endPvalue = valuePretermP50(e + baseSeconds, growthType);
            }
            if (o < termOffsetSeconds){
                o3Value = valuePretermP3(o + baseSeconds, growthType);
            }
        }
        float currentY = clampPosition(yScale, currentPvalue, e97Value, o3Value);
        // 坐标轴的原点向右偏移
        float startX = paddingLeft + scrollOffset.x;
        // Scrolling moves only x; the vertical placement changes with scroll only through the
        // reference values above.
        drawGridLines(canvas, yScale, weekStep, currentY, startX);
        drawMainCurves(canvas, yScale, e, endPvalue, currentY, startX);
        //preterm
        drawPretermCurves(canvas, yScale, baseSeconds, e, currentY, startX);
        // Percentile labels follow whichever curves reach the right edge: preterm labels while
        // that edge is still before term, term labels otherwise.
        if (hasPreterm && e < termOffsetSeconds) {
            drawPretermLabels(canvas, yScale, baseSeconds, e, currentY);
        }else{
            drawPercentLabels(canvas, yScale, e, currentY);
        }
        // 绘制目前位置的y坐标连线
        long currentTime = ParentDateUtils.getCustomTimeInMillis(System.currentTimeMillis()) / 1000 - ParentDateUtils.getCustomTimeInMillis(birthday) / 1000;
        float todayMonth = timeToMonthIndex(currentTime);
        if (hasPreterm) {
            todayMonth = timeToMonthIndex(edcOffset + currentTime);
        }
        // Nothing is drawn when today maps to index 0, which covers any time at or before the
        // first tick.
        if (todayMonth > 0 && todayBitmap != null) {
            float rx = todayMonth * xStep + startX;
            Path path = new Path();
            path.moveTo(rx, axisOrigin.y);
            path.lineTo(rx, axisTop.y);
            canvas.drawPath(path, todayLinePaint);
            float iconX = rx + iconInnerGap;
            if (iconX + todayBitmap.getWidth() >= axisEnd.x) {
                // icon would leave the graph, put it on the left of the line
                todayBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_parent_growth_today_left);
                // Mirror placement: the left-facing icon's right edge sits iconInnerGap left of
                // the line.
                iconX = rx - iconInnerGap - todayBitmap.getWidth();
            }
            // The icon's bottom sits todayIconGap above the x axis.
            float ty = axisEnd.y - todayBitmap.getHeight() - todayIconGap;
            canvas.drawBitmap(todayBitmap, iconX, ty, null);
        }

        // 绘制用户连线
        int pointCount = (userPoints == null) ? 0 : userPoints.size();
        if (userPoints != null && pointCount > 0) {
            // Each segment draws its end dot. The first point ends no segment, so its dot is drawn
            // after the loop; a single point gets only that dot.
            for (int i = 0; i < pointCount - 1; i++) {
                GrowthPoint p1 = userPoints.get(i);
                GrowthPoint p2 = userPoints.get(i + 1);
                float y1 = currentY - p1.value * yScale;
                float y2 = currentY - p2.value * yScale;
                float x1 = timeToMonthIndex(p1.time) * xStep + startX;
                float x2 = timeToMonthIndex(p2.time) * xStep + startX;
                canvas.drawLine(x1, y1, x2, y2, pointPaint);
                canvas.drawCircle(x2, y2, pointRadius, pointPaint);
            }
            // 绘制首个点
            GrowthPoint firstPoint = userPoints.get(0);
            float fy = currentY - firstPoint.value * yScale;
            float fx = timeToMonthIndex(firstPoint.time) * xStep + startX;
            canvas.drawCircle(fx, fy, pointRadius, pointPaint);
        }

        // 绘制背景
        canvas.drawRect(0, 0, axisOrigin.x, getHeight(), bgPaint);
        canvas.drawRect(0, 0, getWidth(), axisTop.y, bgPaint);
        canvas.drawRect(0, axisOrigin.y, getWidth(), getHeight(), bgPaint);

        //绘制坐标轴
        canvas.drawLine((int) axisTop.x, axisTop.y, (int) axisOrigin.x, axisOrigin.y, axisPaint);
        canvas.drawLine(axisOrigin.x, axisOrigin.y, axisEnd.x, axisEnd.y, axisPaint);

        // 绘制X轴标签
        drawXAxisLabels(canvas, o, startX, timeStamps.size());
        drawYAxisLabels(canvas, yScale, weekStep, currentY);

       // The y title is drawn at the left edge, with its baseline one text height above the top
       // padding.
       if(!TextUtils.isEmpty(yTitle)) {
            titlePaint.getTextBounds(yTitle, 0, yTitle.length(), textBounds);
            canvas.drawText(yTitle, 0, paddingTop - textBounds.height(), titlePaint);
        }
    }

    /**
     * Each label goes at x = 6 * xStep + paddingLeft + textLeftPadding, just right of where the
     * curves are cut, whatever the scroll. Its y is the value of its curve at currentTime, the
     * axis time of that cut. The 10% and 90% labels appear only on preterm charts, matching the
     * curves drawn by drawMainCurves.
     */
    private void drawPercentLabels(Canvas canvas, float yScale, long currentTime, float currentY) {
        //percentage labels
        if (pointsP50 != null && pointsP50.size() > 0) {
            float valueForAverage = valueForAverage(currentTime, growthType);
            float percY = currentY - valueForAverage * yScale;
            scalePaint.getTextBounds("50%", 0, "50%".length(), textBounds);
            canvas.drawText("50%", xStep * 6 + paddingLeft + textLeftPadding, percY, scalePaint);
        }
        if (pointsP10 != null && pointsP10.size() > 0 && hasPreterm) {
            float valueForPertermP10 = valueForP10(currentTime, growthType);
            float percY = currentY - valueForPertermP10 * yScale;
            scalePaint.getTextBounds("10%", 0, "10%".length(), textBounds);
            canvas.drawText("10%", xStep * 6 + paddingLeft + textLeftPadding, percY, scalePaint);
        }
        if (pointsP90 != null && pointsP90.size() > 0 && hasPreterm) {
            float valueForPertermP90 = valueForP90(currentTime, growthType);
            float percY = currentY - valueForPertermP90 * yScale;
            scalePaint.getTextBounds("90%", 0, "90%".length(), textBounds);
            canvas.drawText("90%", xStep * 6 + paddingLeft + textLeftPadding, percY, scalePaint);
        }
        if (pointsP3 != null && pointsP3.size() > 0) {
            float valueForPercentilesP3 = valueForP3(currentTime, growthType);
            float percY = currentY - valueForPercentilesP3 * yScale;
            scalePaint.getTextBounds("3%", 0, "3%".length(), textBounds);
            canvas.drawText("3%", xStep * 6 + paddingLeft + textLeftPadding, percY, scalePaint);
        }
        if (pointsP97 != null && pointsP97.size() > 0) {
            float valueForPercentilesP97 = valueForP97(currentTime, growthType);
            float percY = currentY - valueForPercentilesP97 * yScale;
            scalePaint.getTextBounds("97%", 0, "97%".length(), textBounds);
            canvas.drawText("97%", xStep * 6 + paddingLeft + textLeftPadding, percY, scalePaint);
        }
    }

    /**
     * Used while the right edge of the window is before term; values come from the preterm tables
     * at currentTime + baseSeconds.
     */
    private void drawPretermLabels(Canvas canvas, float yScale, long baseSeconds, long currentTime, float currentY) {
        //percentage labels
        if (displayP50 != null && displayP50.size() > 0) {
            float valueForPretermP50 = valuePretermP50(currentTime + baseSeconds, growthType);
            float percY = currentY - valueForPretermP50 * yScale;
            scalePaint.getTextBounds("50%", 0, "50%".length(), textBounds);
            // Each baseline is raised by the descent, so the text sits just above its curve.
            canvas.drawText("50%", xStep * 6 + paddingLeft + textLeftPadding, percY - scalePaint.descent(), scalePaint);
        }
        if (displayP3 != null && displayP3.size() > 0) {
            float valueForPertermP3 = valuePretermP3(currentTime + baseSeconds, growthType);
            float percY = currentY - valueForPertermP3 * yScale;
            scalePaint.getTextBounds("3%", 0, "3%".length(), textBounds);
            canvas.drawText("3%", xStep * 6 + paddingLeft + textLeftPadding, percY - scalePaint.descent(), scalePaint);
        }
        if (displayP10 != null && displayP10.size() > 0) {
            float valueForPertermP10 = valueForPretermP10(currentTime + baseSeconds, growthType);
            float percY = currentY - valueForPertermP10 * yScale;
            scalePaint.getTextBounds("10%", 0, "10%".length(), textBounds);
            canvas.drawText("10%", xStep * 6 + paddingLeft + textLeftPadding, percY - scalePaint.descent(), scalePaint);
        }
        if (displayP90 != null && displayP90.size() > 0) {
            float valueForPertermP90 = valueForPretermP90(currentTime + baseSeconds, growthType);
            float percY = currentY - valueForPertermP90 * yScale;
            scalePaint.getTextBounds("90%", 0, "90%".length(), textBounds);
            canvas.drawText("90%", xStep * 6 + paddingLeft + textLeftPadding, percY - scalePaint.descent(), scalePaint);
        }
        if (pointsP97 != null && pointsP97.size() > 0) {
            float valueForPercentilesP97 = valuePretermP97(currentTime + baseSeconds, growthType);
            float percY = currentY - valueForPercentilesP97 * yScale;
            scalePaint.getTextBounds("97%", 0, "97%".length(), textBounds);
            canvas.drawText("97%", xStep * 6 + paddingLeft + textLeftPadding, percY - scalePaint.descent(), scalePaint);
        }
    }

    /**
     * Walks value positions 0, yTickStep, 2 * yTickStep and so on, up to maxY * 1.5, and skips
     * those outside the plot. It labels only values that fit the rule for the measure: weight
     * every weekStep units, height every 10, others every 5. Example: weight with tick 0.5 and
     * weekStep 2 labels 0, 2 and 4, and skips 0.5, 1 and 1.5.
     */
    private void drawYAxisLabels(Canvas canvas, float yScale, int weekStep, float currentY) {
        for (float i = 0; i <= maxY * 1.5; i += yTickStep) {
            float y = currentY - i * yScale;
            if (y > axisOrigin.y || y < axisTop.y) {
                continue;
            }
            String label = null;
            if (growthType == GrowthType.GWEIGHT_B || growthType == GrowthType.GWEIGHT_G) {
                if (i % weekStep == 0) {
                    label = String.valueOf((int) i);
                }
            } else if (growthType == GrowthType.GHEIGHT_B || growthType == GrowthType.GHEIGHT_G) {
                if ((int) i % 10 == 0) {
                    label = String.valueOf((int) i);
                }
            } else {
                if ((int) i % 5 == 0) {
                    label = String.valueOf((int) i);
                }
            }

            if(label != null) {
                yTextPaint.getTextBounds(label, 0, label.length(), textBounds);
                // Offsetting by half of ascent plus descent centres the text vertically on the
                // tick.
                float ty = y - (yTextPaint.ascent() + yTextPaint.descent()) / 2;
                // Right-aligned, so each label ends dukeLength left of the y axis.
                canvas.drawText(label, axisOrigin.x - dukeLength - textBounds.width(), ty, yTextPaint);
            }
        }
    }

    /**
     * Draws tick labels centred under ticks between the y axis and the cut-off at endMonth, plus
     * half a pixel. On preterm charts the first visible tick shows a start title instead: the
     * plain start string while startIndex, an axis time, is before term, and the born variant
     * after. Ticks past the end of timeLabels get no label unless they are that first tick.
     */
    private void drawXAxisLabels(Canvas canvas, long startIndex, float startX, int length) {
        boolean draw = false;
        for (int i = 0; i < length; i++) {
            // Rounded to a whole pixel before the visibility test.
            float x = (int) (i * xStep + startX + 0.5f);
            String label = null;
            if (timeLabels != null && i < timeLabels.size()) {
                label = timeLabels.get(i);
            }
            // skip labels outside the visible range
            if (x < axisOrigin.x || x > endMonth * xStep + startX + 0.5f) {
                continue;
            }
            // the first visible label of a preterm graph names the start
            if(!draw && hasPreterm){
                if (startIndex < termOffsetSeconds) {
                    label = getResources().getString(R.string.growth_preterm_graph_time_title_start);
                }else{
                    label = getResources().getString(R.string.growth_preterm_graph_time_title_start_born);
                }
            }
            // draw is set on the first visible tick even when its label is empty, so only that
            // tick can receive the start title.
            draw = true;
            if(null != label && label.length() > 0) {
                xTextPaint.getTextBounds(label, 0, label.length(), textBounds);
                // ascent is negative, so subtracting it puts the top of the text yNumOffset +
                // xLabelTop below the axis.
                canvas.drawText(label, x - textBounds.width() / 2.0f, axisOrigin.y + yNumOffset - xTextPaint.ascent() + xLabelTop, xTextPaint);
            }
        }
    }

    /**
     * Draws P50 always, and P10 and P90 on preterm charts, each as straight segments between table
     * points. A segment starting at or past the cut-off x is skipped; one crossing it is cut
     * there, with its end value looked up at endTime, so the curve ends on the label position. The
     * outer curves and the band follow, in that order, because the band reads the vertices the
     * outer curves record.
     */
    private void drawMainCurves(Canvas canvas, float yScale, long endTime, float endPvalue, float currentY, float startX) {
        //main curves
        int pointCount;
        pointCount = (pointsP50 == null) ? 0 : pointsP50.size();
        if (pointsP50 != null) {
            for (int i = 0; i < pointCount - 1; i++) {
                GrowthPoint p1 = pointsP50.get(i);
                GrowthPoint p2 = pointsP50.get(i + 1);
                float y1 = currentY - p1.value * yScale;
                float y2 = currentY - p2.value * yScale;
                float x1 = timeToMonthIndex(p1.time) * xStep + startX;
                float x2 = timeToMonthIndex(p2.time) * xStep + startX;
                if (x1 >= endMonth * xStep + startX) {
                    continue;
                }
                if (x2 >= endMonth * xStep + startX) {
                    // endPvalue comes from onDraw and is the preterm P50 when the right edge is
                    // before term.
                    y2 = currentY - endPvalue * yScale;
                    x2 = endMonth * xStep + startX;
                }
                canvas.drawLine(x1, y1, x2, y2, standardLinePaint);
            }
        }
        if(hasPreterm){
            pointCount = (pointsP10 == null) ? 0 : pointsP10.size();
            if (pointsP10 != null) {
                for (int i = 0; i < pointCount - 1; i++) {
                    GrowthPoint p1 = pointsP10.get(i);
                    GrowthPoint p2 = pointsP10.get(i + 1);
                    float y1 = currentY - p1.value * yScale;
                    float y2 = currentY - p2.value * yScale;
                    float x1 = timeToMonthIndex(p1.time) * xStep + startX;
                    float x2 = timeToMonthIndex(p2.time) * xStep + startX;
                    if (x1 >= endMonth * xStep + startX) {
                        continue;
                    }
                    if (x2 >= endMonth * xStep + startX) {
                        y2 = currentY - valueForP10(endTime, growthType) * yScale;
                        x2 = endMonth * xStep + startX;
                    }
                    canvas.drawLine(x1, y1, x2, y2, standardLinePaint);
                }
            }
            pointCount = (pointsP90 == null) ? 0 : pointsP90.size();
            if (pointsP90 != null) {
                for (int i = 0; i < pointCount - 1; i++) {
                    GrowthPoint p1 = pointsP90.get(i);
                    GrowthPoint p2 = pointsP90.get(i + 1);
                    float y1 = currentY - p1.value * yScale;
                    float y2 = currentY - p2.value * yScale;
                    float x1 = timeToMonthIndex(p1.time) * xStep + startX;
                    float x2 = timeToMonthIndex(p2.time) * xStep + startX;
                    if (x1 >= endMonth * xStep + startX) {
                        continue;
                    }
                    if (x2 >= endMonth * xStep + startX) {
                        y2 = currentY - valueForP90(endTime, growthType) * yScale;
                        x2 = endMonth * xStep + startX;
                    }
                    canvas.drawLine(x1, y1, x2, y2, standardLinePaint);
                }
            }
        }
        drawOuterCurves(canvas, yScale, endTime, currentY, startX);
        drawNormalBand(canvas);
    }

    /**
     * draws the P3 and P97 curves and keeps their drawn points for the band
     */
    private void drawOuterCurves(Canvas canvas, float yScale, long endTime, float currentY, float startX) {
        // Clearing first keeps the previous frame's vertices out of this frame's band.
        p3Xs.clear();
        p3Ys.clear();
        int pointCount = (pointsP3 == null) ? 0 : pointsP3.size();
        if (pointsP3 != null) {
            for (int i = 0; i < pointCount - 1; i++) {
                GrowthPoint p1 = pointsP3.get(i);
                GrowthPoint p2 = pointsP3.get(i + 1);
                float y1 = currentY - p1.value * yScale;
                float y2 = currentY - p2.value * yScale;
                float x1 = timeToMonthIndex(p1.time) * xStep + startX;
                float x2 = timeToMonthIndex(p2.time) * xStep + startX;
                if (x1 >= endMonth * xStep + startX) {
                    continue;
                }
                boolean clipped = false;
                if (x2 >= endMonth * xStep + startX) {
                    x2 = endMonth * xStep + startX;
                    y2 = currentY - valueForP3(endTime, growthType) * yScale;
                    clipped = true;
                }
                canvas.drawLine(x1, y1, x2, y2, standardLinePaint);
                p3Xs.add(x1);
                p3Ys.add(y1);
                // Vertices are recorded in order: each drawn segment adds its start, and the cut
                // segment or the final one also adds its end. Later segments start past the
                // cut-off and are skipped, so a cut end is the last vertex. Four points with no
                // cut give all four.
                if (clipped || i == pointCount - 2) {
                    p3Xs.add(x2);
                    p3Ys.add(y2);
                }
            }
        }
        p97Xs.clear();
        p97Ys.clear();
        pointCount = (pointsP97 == null) ? 0 : pointsP97.size();
        if (pointsP97 != null) {
            for (int i = 0; i < pointCount - 1; i++) {
                GrowthPoint p1 = pointsP97.get(i);
                GrowthPoint p2 = pointsP97.get(i + 1);
                float y1 = currentY - p1.value * yScale;
                float y2 = currentY - p2.value * yScale;
                float x1 = timeToMonthIndex(p1.time) * xStep + startX;
                float x2 = timeToMonthIndex(p2.time) * xStep + startX;
                if (x1 >= endMonth * xStep + startX) {
                    continue;
                }
                boolean clipped = false;
                if (x2 >= endMonth * xStep + startX) {
                    x2 = endMonth * xStep + startX;
                    y2 = currentY - valueForP97(endTime, growthType) * yScale;
                    clipped = true;
                }
                canvas.drawLine(x1, y1, x2, y2, standardLinePaint);
                p97Xs.add(x1);
                p97Ys.add(y1);
                if (clipped || i == pointCount - 2) {
                    p97Xs.add(x2);
                    p97Ys.add(y2);
                }
            }
        }
    }

    /**
     * Draws the preterm P10, P50 and P90 curves, then P3 and P97 with their band, only on preterm
     * charts. Table times become axis times by subtracting baseSeconds, and cut ends are looked up
     * at endTime + baseSeconds. A segment is skipped only when it starts strictly past the
     * cut-off.
     */
    private void drawPretermCurves(Canvas canvas, float yScale, long baseSeconds, long endTime, float currentY, float startX) {
        if (hasPreterm) {
            if (displayP10 != null && !displayP10.isEmpty()) {
                int size = displayP10.size();
                for (int i = 0; i < size - 1; i++) {
                    GrowthPoint p1 = displayP10.get(i);
                    GrowthPoint p2 = displayP10.get(i + 1);
                    float y1 = currentY - p1.value * yScale;
                    float y2 = currentY - p2.value * yScale;
                    float x1 = timeToMonthIndex(p1.time - baseSeconds) * xStep + startX;
                    float x2 = timeToMonthIndex(p2.time - baseSeconds) * xStep + startX;
                    if (x1 > endMonth * xStep + startX) {
                        continue;
                    }
                    if (x2 >= endMonth * xStep + startX) {
                        y2 = currentY - valueForPretermP10(endTime + baseSeconds, growthType) * yScale;
                        x2 = endMonth * xStep + startX;
                    }
                    canvas.drawLine(x1, y1, x2, y2, standardLinePaint);
                }
            }
            if (displayP50 != null && !displayP50.isEmpty()) {
                int size = displayP50.size();
                for (int i = 0; i < size - 1; i++) {
                    GrowthPoint p1 = displayP50.get(i);
                    GrowthPoint p2 = displayP50.get(i + 1);
                    float y1 = currentY - p1.value * yScale;
                    float y2 = currentY - p2.value * yScale;
                    float x1 = timeToMonthIndex(p1.time - baseSeconds) * xStep + startX;
                    float x2 = timeToMonthIndex(p2.time - baseSeconds) * xStep + startX;
                    if (x1 > endMonth * xStep + startX) {
                        continue;
                    }
                    if (x2 >= endMonth * xStep + startX) {
                        y2 = currentY - valuePretermP50(endTime + baseSeconds, growthType) * yScale;
                        x2 = endMonth * xStep + startX;
                    }
                    canvas.drawLine(x1, y1, x2, y2, standardLinePaint);
                }
            }
            if (displayP90 != null && !displayP90.isEmpty()) {
                int size = displayP90.size();
                for (int i = 0; i < size - 1; i++) {
                    GrowthPoint p1 = displayP90.get(i);
                    GrowthPoint p2 = displayP90.get(i + 1);
                    float y1 = currentY - p1.value * yScale;
                    float y2 = currentY - p2.value * yScale;
                    float x1 = timeToMonthIndex(p1.time - baseSeconds) * xStep + startX;
                    float x2 = timeToMonthIndex(p2.time - baseSeconds) * xStep + startX;
                    if (x1 > endMonth * xStep + startX) {
                        continue;
                    }
                    if (x2 >= endMonth * xStep + startX) {
                        y2 = currentY - valueForPretermP90(endTime + baseSeconds, growthType) * yScale;
                        x2 = endMonth * xStep + startX;
                    }
                    canvas.drawLine(x1, y1, x2, y2, standardLinePaint);
                }
            }
            drawPretermOuterCurves(canvas, yScale, baseSeconds, endTime, currentY, startX);
        }
    }

    /**
     * draws the preterm P3 and P97 curves and keeps their drawn points for the band
     */
    private void drawPretermOuterCurves(Canvas canvas, float yScale, long baseSeconds, long endTime, float currentY, float startX) {
        // Same vertex rules as drawOuterCurves, over the preterm P3 and P97 lists.
        preP3Xs.clear();
        preP3Ys.clear();
        if (displayP3 != null && !displayP3.isEmpty()) {
            int size = displayP3.size();
            for (int i = 0; i < size - 1; i++) {
                GrowthPoint p1 = displayP3.get(i);
                GrowthPoint p2 = displayP3.get(i + 1);
                float y1 = currentY - p1.value * yScale;
                float y2 = currentY - p2.value * yScale;
                float x1 = timeToMonthIndex(p1.time - baseSeconds) * xStep + startX;
                float x2 = timeToMonthIndex(p2.time - baseSeconds) * xStep + startX;
                if (x1 > endMonth * xStep + startX) {
                    continue;
                }
                boolean clipped = false;
                if (x2 >= endMonth * xStep + startX) {
                    x2 = endMonth * xStep + startX;
                    y2 = currentY - valuePretermP3(endTime + baseSeconds, growthType) * yScale;
                    clipped = true;
                }
                canvas.drawLine(x1, y1, x2, y2, standardLinePaint);
                preP3Xs.add(x1);
                preP3Ys.add(y1);
                if (clipped || i == size - 2) {
                    preP3Xs.add(x2);
                    preP3Ys.add(y2);
                }
            }
        }
        preP97Xs.clear();
        preP97Ys.clear();
        if (displayP97 != null && !displayP97.isEmpty()) {
            int size = displayP97.size();
            for (int i = 0; i < size - 1; i++) {
                GrowthPoint p1 = displayP97.get(i);
                GrowthPoint p2 = displayP97.get(i + 1);
                float y1 = currentY - p1.value * yScale;
                float y2 = currentY - p2.value * yScale;
                float x1 = timeToMonthIndex(p1.time - baseSeconds) * xStep + startX;
                float x2 = timeToMonthIndex(p2.time - baseSeconds) * xStep + startX;
                if (x1 > endMonth * xStep + startX) {
                    continue;
                }
                boolean clipped = false;
                if (x2 >= endMonth * xStep + startX) {
                    x2 = endMonth * xStep + startX;
                    y2 = currentY - valuePretermP97(endTime + baseSeconds, growthType) * yScale;
                    clipped = true;
                }
                canvas.drawLine(x1, y1, x2, y2, standardLinePaint);
                preP97Xs.add(x1);
                preP97Ys.add(y1);
                if (clipped || i == size - 2) {
                    preP97Xs.add(x2);
                    preP97Ys.add(y2);
                }
            }
        }
        drawPretermBand(canvas);
    }

    /**
     * Builds an outline from the recorded P3 vertices left to right and the P97 vertices right to
     * left, and fills it with pathPaint. Only the visible stretch is used: the first and last
     * vertices inside the plot rectangle, widened by two vertices each way. The widening makes the
     * fill run past the axis, where the later background strips hide the overhang; without it the
     * band would start at the first visible vertex and leave a gap next to the y axis.
     */
    private void drawNormalBand(Canvas canvas) {
        //draw P3-P97 band
        curvePath.reset();
        // Rect.contains counts the left and top edges as inside and the right and bottom edges as
        // outside.
        if(clipRect == null){
            clipRect = new Rect((int)axisTop.x, (int)axisTop.y, (int)axisEnd.x, (int)axisEnd.y);
        }else{
            clipRect.left = (int)axisTop.x;
            clipRect.top = (int)axisTop.y;
            clipRect.right = (int)axisEnd.x;
            clipRect.bottom = (int)axisEnd.y;
        }
        //可视范围内, plus two points on each side
        //p3
        int startIndex10 = -1;
        // Integer casts are used only for this test; the path uses the float coordinates.
        for(int i = 0; i < p3Xs.size(); i++){
            int startX = p3Xs.get(i).intValue();
            int startY = p3Ys.get(i).intValue();
            if(clipRect.contains(startX, startY)){
                startIndex10 = i;
                break;
            }
        }
        int endIndex10 = -1;
        for(int i = p3Xs.size() - 1; i >= 0; i--){
            int endX = p3Xs.get(i).intValue();
            int endY = p3Ys.get(i).intValue();
            if(clipRect.contains(endX, endY)){
                endIndex10 = i;
                break;
            }
        }
        // With no visible vertex both indexes are -1, which becomes the range 0 to 1, the first
        // two vertices.
        startIndex10 = Math.max(0, startIndex10 - 2);
        endIndex10 = Math.min(p3Xs.size() - 1, endIndex10 + 2);
        boolean has = false;
        // The first vertex starts the outline with moveTo; the rest continue it with lineTo.
        for (int i = startIndex10; i <= endIndex10; i++) {
            if (!has) {
                curvePath.moveTo(p3Xs.get(i), p3Ys.get(i));
                has = true;
            } else {
                curvePath.lineTo(p3Xs.get(i), p3Ys.get(i));
            }
        }
        //p97, backwards
        int startIndex90 = -1;
        for(int i = 0; i < p97Xs.size(); i++){
            int endX = p97Xs.get(i).intValue();
            int endY = p97Ys.get(i).intValue();
            if(clipRect.contains(endX, endY)){
                startIndex90 = i;
                break;
            }
        }
        int endIndex90 = -1;
        for(int i = p97Xs.size() - 1; i >= 0; i--){
            int endX = p97Xs.get(i).intValue();
            int endY = p97Ys.get(i).intValue();
            if(clipRect.contains(endX, endY)){
                endIndex90 = i;
                break;
            }
        }
        startIndex90 = Math.max(0, startIndex90 - 2);
        endIndex90 = Math.min(p97Xs.size() - 1, endIndex90 + 2);
        // Walking P97 backwards joins its right end to the right end of P3, and filling closes the
        // outline back to the first P3 vertex.
        for (int i = endIndex90; i >= startIndex90; i--) {
            curvePath.lineTo(p97Xs.get(i), p97Ys.get(i));
        }
        canvas.drawPath(curvePath, pathPaint);
    }

    /**
     * Draws vertical dashed lines at every tick inside the plot. Horizontal lines use the same
     * value positions and rules as drawYAxisLabels, so each labelled value has a grid line.
     */
    private void drawGridLines(Canvas canvas, float yScale, int weekStep, float currentY, float startX) {
        // vertical grid lines
        int length = timeStamps.size();

        for (int i = 0; i < length; i++) {
            float x = i * xStep + startX;
            if(x < paddingLeft || x > axisEnd.x){
                continue;
            }
            // gridPath is reset for each line so earlier lines are not stroked again.
            gridPath.reset();
            gridPath.moveTo(x, axisTop.y);
            gridPath.lineTo(x, axisOrigin.y);
            canvas.drawPath(gridPath, gridPaint);
        }

        // horizontal grid lines
        for (float i = 0; i <= maxY * 1.5; i += yTickStep) {
            float y = currentY - i * yScale;
            if (y > axisOrigin.y || y < axisTop.y) {
                continue;
            }
            boolean shouldDraw = false;
            if (growthType == GrowthType.GWEIGHT_B || growthType == GrowthType.GWEIGHT_G) {
                if (i % weekStep == 0) {
                    shouldDraw = true;
                }
            } else if (growthType == GrowthType.GHEIGHT_B || growthType == GrowthType.GHEIGHT_G) {
                if ((int) i % 10 == 0) {
                    shouldDraw = true;
                }
            } else {
                if ((int) i % 5 == 0) {
                    shouldDraw = true;
                }
            }

            if (shouldDraw) {
                gridPath.reset();
                gridPath.moveTo(axisOrigin.x, y);
                gridPath.lineTo(axisEnd.x, y);
                canvas.drawPath(gridPath, gridPaint);
            }
        }
    }

    /**
     * returns the y position of value zero, limited so that the
     * given values stay inside the graph
     */
    private float clampPosition(float yScale, float currentPvalue, float e97Value, float o3Value) {
        // Start by putting the average at the middle of the plot. Example: paddingTop 20,
        // graphHeight 500, average 60 and yScale 5 put zero at 20 + 250 + 300 = 570.
        float currentY = paddingTop + graphHeight / 2 + currentPvalue * yScale;
        // If P97 at the right edge would rise above twice the top padding, move down. With P97 at
        // 110, its y is 570 - 550 = 20, below the limit of 40, so zero becomes 40 + 550 = 590.
        if (currentY - e97Value * yScale < paddingTop * 2) {
            currentY = paddingTop * 2 + e97Value * yScale;
        }
        // If P3 at the left edge would fall below the x axis, move up so it sits on the axis.
        if (currentY - o3Value * yScale > axisOrigin.y) {
            currentY = axisOrigin.y + o3Value * yScale;
        }
        // Runs last and so overrides the checks above: zero is never above the x axis, and a
        // result of 500 with the axis at 520 becomes 520.
        if (currentY - 0 < axisOrigin.y) {
            currentY = axisOrigin.y + 0;
        }
        return currentY;
    }

    /**
     * Only weight charts change the step: 1 in week mode, 2 in month mode, 5 in year mode. Other
     * measures keep the value passed in.
     */
    private int adjustWeekStep(int weekStep) {
        if(growthType == GrowthType.GWEIGHT_G || growthType == GrowthType.GWEIGHT_B) {
            switch (timeMode){
                case MODE_WEEK:
                    weekStep = 1;
                    break;
                case MODE_MONTH:
                    weekStep = 2;
                    break;
                case MODE_YEAR:
                    weekStep = 5;
                    break;
            }
        }
        return weekStep;
    }

    /**
     * Same outline as drawNormalBand, built from the preterm vertex lists. It shares curvePath and
     * clipRect; each band is drawn before the next one resets curvePath.
     */
    private void drawPretermBand(Canvas canvas) {
        //draw preterm P3-P97 band
        curvePath.reset();
        if(clipRect == null){
            clipRect = new Rect((int)axisTop.x, (int)axisTop.y, (int)axisEnd.x, (int)axisEnd.y);
        }else{
            clipRect.left = (int)axisTop.x;
            clipRect.top = (int)axisTop.y;
            clipRect.right = (int)axisEnd.x;
            clipRect.bottom = (int)axisEnd.y;
        }
        //可视范围内, plus two points on each side
        //p3
        int startIndex10 = -1;
        for(int i = 0; i < preP3Xs.size(); i++){
            int startX = preP3Xs.get(i).intValue();
            int startY = preP3Ys.get(i).intValue();
            if(clipRect.contains(startX, startY)){
                startIndex10 = i;
                break;
            }
        }
        int endIndex10 = -1;
        for(int i = preP3Xs.size() - 1; i >= 0; i--){
            int endX = preP3Xs.get(i).intValue();
            int endY = preP3Ys.get(i).intValue();
            if(clipRect.contains(endX, endY)){
                endIndex10 = i;
                break;
            }
        }
        startIndex10 = Math.max(0, startIndex10 - 2);
        endIndex10 = Math.min(preP3Xs.size() - 1, endIndex10 + 2);
        boolean has = false;
        for (int i = startIndex10; i <= endIndex10; i++) {
            if (!has) {
                curvePath.moveTo(preP3Xs.get(i), preP3Ys.get(i));
                has = true;
            } else {
                curvePath.lineTo(preP3Xs.get(i), preP3Ys.get(i));
            }
        }
        //p97, backwards
        int startIndex90 = -1;
        for(int i = 0; i < preP97Xs.size(); i++){
            int endX = preP97Xs.get(i).intValue();
            int endY = preP97Ys.get(i).intValue();
            if(clipRect.contains(endX, endY)){
                startIndex90 = i;
                break;
            }
        }
        int endIndex90 = -1;
        for(int i = preP97Xs.size() - 1; i >= 0; i--){
            int endX = preP97Xs.get(i).intValue();
            int endY = preP97Ys.get(i).intValue();
            if(clipRect.contains(endX, endY)){
                endIndex90 = i;
                break;
            }
        }
        startIndex90 = Math.max(0, startIndex90 - 2);
        endIndex90 = Math.min(preP97Xs.size() - 1, endIndex90 + 2);
        for (int i = endIndex90; i >= startIndex90; i--) {
            curvePath.lineTo(preP97Xs.get(i), preP97Ys.get(i));
        }
        canvas.drawPath(curvePath, pathPaint);
    }

    /**
     * convert a time to a fractional index of the time axis
     *
     * @param value time in seconds
     * @return index on the time axis
     */
    private float timeToMonthIndex(long value) {
        float index = 0;
        // Zero and negative times map to index 0, as does a null axis.
        if (value <= 0) {
            return 0;
        }
        if (timeStamps != null) {
            int i;
            // Linear search for the first tick at or after value.
            for (i = 0; i < timeStamps.size(); i++) {
                if (value <= timeStamps.get(i)) {
                    break;
                }
            }
            // Past the last tick the index stays at the last tick.
            if (i == timeStamps.size()) {
                index = Math.max(timeStamps.size() - 1, 0);
            } else if (i != 0) {
                long next = timeStamps.get(i);
                long prev = timeStamps.get(i - 1);
                // Example with ticks every two weeks (0, 1,209,600, 2,419,200): three weeks,
                // 1,814,400 s, stops at i = 2 and gives 1 + 604,800 / 1,209,600 = 1.5. A value at
                // or below tick 0 ends with i = 0 and keeps index 0.
                index = (i - 1) + (float) (value - prev) / (next - prev);
            }
        }
        return index;
    }

    /**
     * convert a time to a fractional index of the given points
     *
     * @param value time in seconds
     * @return index in the points
     */
    private static float timeToIndexIn(long value, ArrayList<GrowthPoint> points) {
        float index = 0;
        if (value <= 0) {
            return 0;
        }
        // Same search as timeToMonthIndex, but over the times of one table, giving a position
        // between table points for interpolation; a null or empty table gives 0.
        if (points != null && !points.isEmpty()) {
            int i;
            for (i = 0; i < points.size(); i++) {
                if (value <= points.get(i).time) {
                    break;
                }
            }
            if (i == points.size()) {
                index = Math.max(points.size() - 1, 0);
            } else if (i != 0) {
                long next = points.get(i).time;
                long prev = points.get(i - 1).time;
                index = (i - 1) + (float) (value - prev) / (next - prev);
            }
        }
        return index;
    }

    /**
     * Inverse of timeToMonthIndex: the whole part picks a tick, clamped to the list, and the
     * fraction interpolates towards the next tick. Example: ticks 2,419,200 and 3,628,800 at
     * indexes 2 and 3, so index 2.5 gives 3,024,000. An index past the end returns the last tick,
     * and an empty or null list ends in the catch with 0.
     */
    private long indexToTime(float index) {
        int in = (int) index;
        long time = 0;
        try {
            in = Math.min(in, timeStamps.size() - 1);
            in = Math.max(in, 0);
            time = timeStamps.get(in);
            // Whole indexes and clamped ends return the tick unchanged. (int) truncates towards
            // zero, so -1.3 clamps to 0, and 0 >= -1.3 returns tick 0.
            if (in >= index || in == timeStamps.size() - 1) {
                return time;
            }
            time += (timeStamps.get(in + 1) - time) * (index - in);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return time;
    }

    /**
     * The axis is built first because it sets timeMode; then the term and preterm tables for the
     * current measure only.
     */
    private void initStandards(Context context, GrowthType growthType) {
        //load time axis
        resetTimeLabels();
        //load percent data
        loadStandardLists(growthType);
        loadPretermStandards(context, growthType);
    }

    /**
     * Clears existing lists rather than replacing them. Preterm charts use buildTimeAxis, normal
     * charts buildAxisByAge.
     */
    private void resetTimeLabels() {
        if (timeStamps == null) {
            timeStamps = new ArrayList<>();
        } else {
            timeStamps.clear();
        }
        if (timeLabels == null) {
            timeLabels = new ArrayList<>();
        } else {
            timeLabels.clear();
        }
        if(hasPreterm){
            buildTimeAxis(timeStamps, timeLabels);
        }else {
            buildAxisByAge(timeStamps, timeLabels);
        }
    }

    /**
     * Picks the layout from the preterm age when isPretermStage is set, otherwise the week layout,
     * then fills the lists with the matching builder.
     */
    private void buildTimeAxis(ArrayList<Long> stamps, ArrayList<String> labels) {
        if(stamps == null || labels == null){
            return;
        }
        //detect mode for display unit
        if (isPretermStage) {
            detectMode();
        }else{
            timeMode = MODE_WEEK;
        }
        switch (timeMode) {
            case MODE_WEEK:
                buildDayAxis(stamps, labels);
                break;
            case MODE_MONTH:
                buildMonthAxis(stamps, labels);
                break;
            case MODE_YEAR:
                buildYearAxis(stamps, labels);
                break;
        }
    }

    /**
     * Ticks every two weeks from week baseWeeks to week 48, which is 13 ticks with baseWeeks 24.
     * Tick time is (week - baseWeeks) weeks, so week 32 sits at 8 weeks, 4,838,400 s. Weeks up to
     * 40 get the week label; later weeks get a day label with the days past week 40, for example
     * 14 for week 42.
     */
    private void buildDayAxis(ArrayList<Long> stamps, ArrayList<String> labels) {
        for (int i = baseWeeks; i <= 48; i += 2) {
            if(i > 40) {
                labels.add(getResources().getString(R.string.growth_preterm_graph_time_title_day_format, (i - 40) * 7));
            }else{
                labels.add(getResources().getString(R.string.growth_preterm_graph_time_title_card_format, i));
            }
            stamps.add(i * 7 * 24 * 3600L - baseWeeks * 7 * 24 * 3600L);
        }
    }

    /**
     * Eighteen ticks. First come five week ticks every 4 weeks from week 24 to week 40, at times 0
     * to 16 weeks with baseWeeks 24. Then months 1 to 13 follow at i * MONTH_SECONDS plus a fixed
     * constant offset.
     */
    private void buildMonthAxis(ArrayList<Long> stamps, ArrayList<String> labels) {
        for (int i = -4; i <= 13; i++) {
            if (i <= 0) {
                int ws = i * 4 + 40;
                stamps.add(ws * 7 * 24 * 3600L - baseWeeks * 7 * 24 * 3600L);
                labels.add(getResources().getString(R.string.growth_preterm_graph_time_title_card_format, ws));
            } else {
                stamps.add((long) (i * MONTH_SECONDS + 2.4192E07F - 1.45152E07F));
                labels.add(getResources().getString(R.string.growth_preterm_graph_time_title_month_format, i));
            }
        }
    }

    /**
     * Month ticks go every 3 months up to 36, then every 6 months up to rightLimit (84, or 36 for
     * head), shifted right by termOffsetSeconds. Week ticks at 0, 2, … weeksToTerm - 2 weeks are
     * then put in front. With baseWeeks 24 this gives 8 week ticks and 21 month ticks, 29 in all,
     * with month 0 at 16 weeks.
     */
    private void buildYearAxis(ArrayList<Long> stamps, ArrayList<String> labels) {
        int rightLimit = 84;
        if (growthType == GrowthType.GHEAD_G || growthType == GrowthType.GHEAD_B) {
            rightLimit = 36;
        }
        int step = 3;
        for (int i = 0; i <= rightLimit; i += step) {
            // 3-month steps below 36 months, 6-month steps after
            if (i >= 36 && step != 6) {
                step = 6;
            }
            stamps.add((long) (i * MONTH_SECONDS));
            if (i < 36) {
                labels.add(getResources().getString(R.string.growth_preterm_graph_time_title_month_format, i));
            }else{
                // From 36 months on, whole years take the year label and half years the half-year
                // label, both with i / 12, so 42 months is labelled with 3.
                if (i % 12 == 0) {
                    labels.add(getResources().getString(R.string.growth_preterm_graph_time_year_format, i / 12));
                } else {
                    labels.add(getResources().getString(R.string.growth_preterm_graph_time_year_half_format, i / 12));
                }
            }
        }

        //edc start
        List<Long> nStamps = new ArrayList<>();
        // Shifting keeps the month ticks after the week ticks, so the list stays ascending.
        for(Long ts : stamps){
            if(ts != null){
                nStamps.add(ts + termOffsetSeconds);
            }
        }
        stamps.clear();
        stamps.addAll(nStamps);

        // Inserting at index 0 while counting down leaves the week ticks in ascending order; tick
        // 0 gets an empty label, the others baseWeeks + i.
        for (int i = weeksToTerm - 2; i >= 0; i-=2) {
            stamps.add(0, i * 7 * 24 * 3600L);
            if (i == 0) {
                labels.add(0, "");
            } else {
                labels.add(0, getResources().getString(R.string.growth_preterm_graph_time_title_format, baseWeeks + i));
            }
        }
    }

    /**
     * Week layout while the preterm age is under one month, or exactly one month with at most 12
     * days. Month layout covers the rest of the first year, and year layout applies from one year
     * on. Example: 0 years, 1 month, 20 days gives the month layout.
     */
    private void detectMode() {
        if (pretermYear == 0) {
            if (pretermMonth < 1 || (pretermMonth == 1 && pretermDay <= 12)) {
                timeMode = MODE_WEEK;
                return;
            }
        }
        if (pretermYear >= 1) {
            timeMode = MODE_YEAR;
        } else {
            timeMode = MODE_MONTH;
        }
    }

    /**
     * builds time stamps and labels from the baby's age
     *
     * @param timeStamps full time stamps
     * @param timeLabels full time labels
     */
    private void buildAxisByAge(ArrayList<Long> timeStamps, ArrayList<String> timeLabels) {
        if(timeStamps == null || timeLabels == null){
            return;
        }
        // Age in whole seconds: the long millisecond difference is divided by 1000 before the
        // float conversion.
        float age = (ParentDateUtils.getCustomTimeInMillis(new Date()) - ParentDateUtils.getCustomTimeInMillis(new Date(birthday))) / 1000;
        // Up to the first fixed threshold the week layout is used, above the second the year
        // layout, and between them the month layout.
        if (age <= 5.2560575E06F) {
            timeMode = MODE_WEEK;
        } else if (age > 3.1536E07F) {
            timeMode = MODE_YEAR;
        } else {
            timeMode = MODE_MONTH;
        }
        switch (timeMode) {
            case MODE_WEEK:
                // Week layout: 7 ticks every two weeks from birth, labelled in days 0, 14 and so
                // on up to 84.
                for (int i = 0; i <= 6; i++) {
                    timeStamps.add(i * 2 * 7 * 24 * 3600L);
                    timeLabels.add(getResources().getString(R.string.growth_preterm_graph_time_title_day_format, i * 2 * 7));
                }
                break;
            case MODE_MONTH:
                // Month layout: 14 ticks, months 0 to 13.
                for (int i = 0; i <= 13; i++) {
                    timeStamps.add((long) (i * MONTH_SECONDS));
                    timeLabels.add(getResources().getString(R.string.growth_preterm_graph_time_title_month_format, i));
                }
                break;
            case MODE_YEAR:
                int rightLimit;
                rightLimit = 84;
                boolean moreThanYear = false;
                // Head charts stop at 36 months and keep month labels throughout.
                if (growthType == GrowthType.GHEAD_G || growthType == GrowthType.GHEAD_B) {
                    rightLimit = 36;
                    moreThanYear = true;
                }
                int step = 3;
                for (int i = 0; i <= rightLimit; i += step) {
                    // 3-month steps below 36 months, 6-month steps after
                    if (i >= 36 && step != 6) {
                        step = 6;
                    }
                    timeStamps.add((long) (i * MONTH_SECONDS));
                    if (i < 36 || moreThanYear) {
                        timeLabels.add(getResources().getString(R.string.growth_preterm_graph_time_title_month_format, i));
                    }else{
                        if (i % 12 == 0) {
                            timeLabels.add(getResources().getString(R.string.growth_preterm_graph_time_year_format, i / 12));
                        } else {
                            timeLabels.add(getResources().getString(R.string.growth_preterm_graph_time_year_half_format, i / 12));
                        }
                    }
                }
                break;
        }
        // The first label is always replaced with the birth label.
        if (!timeLabels.isEmpty()) {
            timeLabels.remove(0);
            timeLabels.add(0, getResources().getString(R.string.growth_preterm_graph_time_born));
        }
    }

    /**
     * Turns one table row into points. The first dayTimes.length entries are placed at day counts,
     * the rest at month counts: with 3 day columns, entry 4 uses monthTimes[1]. Empty entries are
     * skipped but still use their column, so later values keep their times. A parse error, or a
     * row longer than the columns, stops the loop inside the try and keeps the points already
     * added.
     */
    private static void parseStandardPoints(ArrayList<GrowthPoint> points, String[] data, int[] dayTimes, int[] monthTimes) {
        if (points == null || data == null || (dayTimes == null && monthTimes == null)) {
            return;
        }
        try {
            // A null dayTimes means month columns only, as for head tables.
            int dayIndexLimit = dayTimes == null ? 0 : dayTimes.length;
            for (int i = 0; i < data.length; i++) {
                String item = data[i];
                if (!TextUtils.isEmpty(item)) {
                    if (i >= dayIndexLimit) {
                        points.add(new GrowthPoint(Float.parseFloat(item), (long) (monthTimes[i - dayIndexLimit] * MONTH_SECONDS)));
                    } else {
                        points.add(new GrowthPoint(Float.parseFloat(item), (long) (dayTimes[i] * DAY_SECONDS)));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Value of the term P3 curve for the current measure at a time on the curve's own basis, by
     * linear interpolation between neighbouring points. Example: points 3.3 at 0 and 4.5 one month
     * later; half a month gives index 0.5 and 3.3 + 1.2 * 0.5 = 3.9. Times at or before the first
     * point give the first value, times past the end the last, and a missing table gives 0.
     */
    private float valueForP3(long time, GrowthType growthType) {
        ArrayList<GrowthPoint> points = null;
        if (growthType == GrowthType.GHEIGHT_B || growthType == GrowthType.GHEIGHT_G) {
            points = heightP3;
        } else if (growthType == GrowthType.GWEIGHT_B || growthType == GrowthType.GWEIGHT_G) {
            points = weightP3;
        } else if (growthType == GrowthType.GHEAD_B || growthType == GrowthType.GHEAD_G) {
            points = headP3;
        }
        if (points == null || points.isEmpty()) {
            return 0;
        }
        float index = timeToIndexIn(time, points);
        int preNum = (int) index;
        if (preNum < 0) {
            return 0;
        }
        preNum = Math.min(preNum, points.size() - 1);
        // current value
        float avgV = points.get(preNum).value;
        float percentF = index - preNum;
        // No interpolation on an exact point or at the last point.
        if (percentF != 0 && preNum < points.size() - 1) {
            // interpolation
            GrowthPoint futrue = points.get(preNum + 1);
            avgV = avgV + (futrue.value - avgV) * percentF;
        }
        return avgV;
    }

    /**
     * Same lookup over the preterm P3 table. Callers pass axis time plus baseSeconds, since these
     * tables keep raw day-based times.
     */
    private float valuePretermP3(long time, GrowthType growthType) {
        ArrayList<GrowthPoint> points = null;
        if (growthType == GrowthType.GHEIGHT_B || growthType == GrowthType.GHEIGHT_G) {
            points = preHeightP3;
        } else if (growthType == GrowthType.GWEIGHT_B || growthType == GrowthType.GWEIGHT_G) {
            points = preWeightP3;
        } else if (growthType == GrowthType.GHEAD_B || growthType == GrowthType.GHEAD_G) {
            points = preHeadP3;
        }
        if (points == null || points.isEmpty()) {
            return 0;
        }
        float index = timeToIndexIn(time, points);
        int preNum = (int) index;
        if (preNum < 0) {
            return 0;
        }
        preNum = Math.min(preNum, points.size() - 1);
        // current value
        float avgV = points.get(preNum).value;
        float percentF = index - preNum;
        if (percentF != 0 && preNum < points.size() - 1) {
            // interpolation
            GrowthPoint futrue = points.get(preNum + 1);
            avgV = avgV + (futrue.value - avgV) * percentF;
        }
        return avgV;
    }

    /**
     * Same lookup over the term P97 table; onDraw and updateScale use it for the upper reference
     * values.
     */
    private float valueForP97(long time, GrowthType growthType) {
        ArrayList<GrowthPoint> points = null;
        if (growthType == GrowthType.GHEIGHT_B || growthType == GrowthType.GHEIGHT_G) {
            points = heightP97;
        } else if (growthType == GrowthType.GWEIGHT_B || growthType == GrowthType.GWEIGHT_G) {
            points = weightP97;
        } else if (growthType == GrowthType.GHEAD_B || growthType == GrowthType.GHEAD_G) {
            points = headP97;
        }
        if (points == null || points.isEmpty()) {
            return 0;
        }
        float index = timeToIndexIn(time, points);
        int preNum = (int) index;
        if (preNum < 0) {
            return 0;
        }
        preNum = Math.min(preNum, points.size() - 1);
        // current value
        float avgV = points.get(preNum).value;
        float percentF = index - preNum;
        if (percentF != 0 && preNum < points.size() - 1) {
            // interpolation
            GrowthPoint futrue = points.get(preNum + 1);
            avgV = avgV + (futrue.value - avgV) * percentF;
        }
        return avgV;
    }

    /**
     * Same lookup over the preterm P97 table, at axis time plus baseSeconds.
     */
    private float valuePretermP97(long time, GrowthType growthType) {
        ArrayList<GrowthPoint> points = null;
        if (growthType == GrowthType.GHEIGHT_B || growthType == GrowthType.GHEIGHT_G) {
            points = preHeightP97;
        } else if (growthType == GrowthType.GWEIGHT_B || growthType == GrowthType.GWEIGHT_G) {
            points = preWeightP97;
        } else if (growthType == GrowthType.GHEAD_B || growthType == GrowthType.GHEAD_G) {
            points = preHeadP97;
        }
        if (points == null || points.isEmpty()) {
            return 0;
        }
        float index = timeToIndexIn(time, points);
        int preNum = (int) index;
        if (preNum < 0) {
            return 0;
        }
        preNum = Math.min(preNum, points.size() - 1);
        // current value
        float avgV = points.get(preNum).value;
        float percentF = index - preNum;
        if (percentF != 0 && preNum < points.size() - 1) {
            // interpolation
            GrowthPoint futrue = points.get(preNum + 1);
            avgV = avgV + (futrue.value - avgV) * percentF;
        }
        return avgV;
    }

    /**
     * Same lookup over the preterm P50 table, at axis time plus baseSeconds.
     */
    private float valuePretermP50(long time, GrowthType growthType) {
        ArrayList<GrowthPoint> points = null;
        if (growthType == GrowthType.GHEIGHT_B || growthType == GrowthType.GHEIGHT_G) {
            points = preHeightP50;
        } else if (growthType == GrowthType.GWEIGHT_B || growthType == GrowthType.GWEIGHT_G) {
            points = preWeightP50;
        } else if (growthType == GrowthType.GHEAD_B || growthType == GrowthType.GHEAD_G) {
            points = preHeadP50;
        }
        if (points == null || points.isEmpty()) {
            return 0;
        }
        float index = timeToIndexIn(time, points);
        int preNum = (int) index;
        if (preNum < 0) {
            return 0;
        }
        preNum = Math.min(preNum, points.size() - 1);
        // current value
        float avgV = points.get(preNum).value;
        float percentF = index - preNum;
        if (percentF != 0 && preNum < points.size() - 1) {
            // interpolation
            GrowthPoint futrue = points.get(preNum + 1);
            avgV = avgV + (futrue.value - avgV) * percentF;
        }
        return avgV;
    }

    /**
     * Same lookup over the term average table, which is the P50 curve drawn by drawMainCurves.
     */
    private float valueForAverage(long time, GrowthType growthType) {
        ArrayList<GrowthPoint> points = null;
        if (growthType == GrowthType.GHEIGHT_B || growthType == GrowthType.GHEIGHT_G) {
            points = heightAvg;
        } else if (growthType == GrowthType.GWEIGHT_B || growthType == GrowthType.GWEIGHT_G) {
            points = weightAvg;
        } else if (growthType == GrowthType.GHEAD_B || growthType == GrowthType.GHEAD_G) {
            points = headAvg;
        }
        if (points == null || points.isEmpty()) {
            return 0;
        }
        float index = timeToIndexIn(time, points);
        int preNum = (int) index;
        if (preNum < 0) {
            return 0;
        }
        preNum = Math.min(preNum, points.size() - 1);
        // current value
        float avgV = points.get(preNum).value;
        float percentF = index - preNum;
        if (percentF != 0 && preNum < points.size() - 1) {
            // interpolation
            GrowthPoint futrue = points.get(preNum + 1);
            avgV = avgV + (futrue.value - avgV) * percentF;
        }
        return avgV;
    }

    /**
     * Same lookup over the term P10 table; used only on preterm charts.
     */
    private float valueForP10(long time, GrowthType growthType) {
        ArrayList<GrowthPoint> points = null;
        if (growthType == GrowthType.GHEIGHT_B || growthType == GrowthType.GHEIGHT_G) {
            points = heightP10;
        } else if (growthType == GrowthType.GWEIGHT_B || growthType == GrowthType.GWEIGHT_G) {
            points = weightP10;
        } else if (growthType == GrowthType.GHEAD_B || growthType == GrowthType.GHEAD_G) {
            points = headP10;
        }
        if (points == null || points.isEmpty()) {
            return 0;
        }
        float index = timeToIndexIn(time, points);
        int preNum = (int) index;
        if (preNum < 0) {
            return 0;
        }
        preNum = Math.min(preNum, points.size() - 1);
        // current value
        float avgV = points.get(preNum).value;
        float percentF = index - preNum;
        if (percentF != 0 && preNum < points.size() - 1) {
            // interpolation
            GrowthPoint futrue = points.get(preNum + 1);
            avgV = avgV + (futrue.value - avgV) * percentF;
        }
        return avgV;
    }

    /**
     * Same lookup over the term P90 table; used only on preterm charts.
     */
    private float valueForP90(long time, GrowthType growthType) {
        ArrayList<GrowthPoint> points = null;
        if (growthType == GrowthType.GHEIGHT_B || growthType == GrowthType.GHEIGHT_G) {
            points = heightP90;
        } else if (growthType == GrowthType.GWEIGHT_B || growthType == GrowthType.GWEIGHT_G) {
            points = weightP90;
        } else if (growthType == GrowthType.GHEAD_B || growthType == GrowthType.GHEAD_G) {
            points = headP90;
        }
        if (points == null || points.isEmpty()) {
            return 0;
        }
        float index = timeToIndexIn(time, points);
        int preNum = (int) index;
        if (preNum < 0) {
            return 0;
        }
        preNum = Math.min(preNum, points.size() - 1);
        // current value
        float avgV = points.get(preNum).value;
        float percentF = index - preNum;
        if (percentF != 0 && preNum < points.size() - 1) {
            // interpolation
            GrowthPoint futrue = points.get(preNum + 1);
            avgV = avgV + (futrue.value - avgV) * percentF;
        }
        return avgV;
    }

    /**
     * Same lookup over the preterm P90 table, at axis time plus baseSeconds.
     */
    public float valueForPretermP90(long time, GrowthType growthType) {
        ArrayList<GrowthPoint> points = null;
        if (growthType == GrowthType.GHEIGHT_B || growthType == GrowthType.GHEIGHT_G) {
            points = preHeightP90;
        } else if (growthType == GrowthType.GWEIGHT_B || growthType == GrowthType.GWEIGHT_G) {
            points = preWeightP90;
        } else if (growthType == GrowthType.GHEAD_B || growthType == GrowthType.GHEAD_G) {
            points = preHeadP90;
        }
        if (points == null || points.isEmpty()) {
            return 0;
        }
        float index = timeToIndexIn(time, points);
        int preNum = (int) index;
        if (preNum < 0) {
            return 0;
        }
        preNum = Math.min(preNum, points.size() - 1);
        // current value
        float avgV = points.get(preNum).value;
        float percentF = index - preNum;
        if (percentF != 0 && preNum < points.size() - 1) {
            // interpolation
            GrowthPoint futrue = points.get(preNum + 1);
            avgV = avgV + (futrue.value - avgV) * percentF;
        }
        return avgV;
    }

    /**
     * Same lookup over the preterm P10 table, at axis time plus baseSeconds.
     */
    public float valueForPretermP10(long time, GrowthType growthType) {
        ArrayList<GrowthPoint> points = null;
        if (growthType == GrowthType.GHEIGHT_B || growthType == GrowthType.GHEIGHT_G) {
            points = preHeightP10;
        } else if (growthType == GrowthType.GWEIGHT_B || growthType == GrowthType.GWEIGHT_G) {
            points = preWeightP10;
        } else if (growthType == GrowthType.GHEAD_B || growthType == GrowthType.GHEAD_G) {
            points = preHeadP10;
        }
        if (points == null || points.isEmpty()) {
            return 0;
        }
        float index = timeToIndexIn(time, points);
        int preNum = (int) index;
        if (preNum < 0) {
            return 0;
        }
        preNum = Math.min(preNum, points.size() - 1);
        // current value
        float avgV = points.get(preNum).value;
        float percentF = index - preNum;
        if (percentF != 0 && preNum < points.size() - 1) {
            // interpolation
            GrowthPoint futrue = points.get(preNum + 1);
            avgV = avgV + (futrue.value - avgV) * percentF;
        }
        return avgV;
    }

    /**
     * Loads the five preterm tables for the measure and sex in growthType; unmatched types load
     * nothing.
     */
    private void loadPretermStandards(Context context, GrowthType growthType) {
        if (growthType == GrowthType.GHEIGHT_B) {
            loadBoyHeightPreterm(context);
        } else if (growthType == GrowthType.GHEIGHT_G) {
            loadGirlHeightPreterm(context);
        } else if (growthType == GrowthType.GWEIGHT_B) {
            loadBoyWeightPreterm(context);
        } else if (growthType == GrowthType.GWEIGHT_G) {
            loadGirlWeightPreterm(context);
        } else if (growthType == GrowthType.GHEAD_B) {
            loadBoyHeadPreterm(context);
        } else if (growthType == GrowthType.GHEAD_G) {
            loadGirlHeadPreterm(context);
        }
    }

    /**
     * Each table is read only while its field is null, so a second init reuses what is loaded. Boy
     * and girl share the same fields, so the first set loaded stays until unInit clears it.
     */
    private void loadBoyHeightPreterm(Context context) {
        int dayTimes[] = context.getResources().getIntArray(R.array.parent_growth_preterm_time_day_height);

        if (preHeightP3 == null) {
            preHeightP3 = new ArrayList<>();
            String percentage3[] = context.getResources().getStringArray(R.array.parent_growth_preterm_boy_height_3);
            parsePretermStandardPoints(preHeightP3, percentage3, dayTimes);
        }
        if (preHeightP10 == null) {
            preHeightP10 = new ArrayList<>();
            String percentage10[] = context.getResources().getStringArray(R.array.parent_growth_preterm_boy_height_10);
            parsePretermStandardPoints(preHeightP10, percentage10, dayTimes);
        }
        if (preHeightP50 == null) {
            preHeightP50 = new ArrayList<>();
            String percentage50[] = context.getResources().getStringArray(R.array.parent_growth_preterm_boy_height_50);
            parsePretermStandardPoints(preHeightP50, percentage50, dayTimes);
        }
        if (preHeightP90 == null) {
            preHeightP90 = new ArrayList<>();
            String percentage90[] = context.getResources().getStringArray(R.array.parent_growth_preterm_boy_height_90);
            parsePretermStandardPoints(preHeightP90, percentage90, dayTimes);
        }
        if (preHeightP97 == null) {
            preHeightP97 = new ArrayList<>();
            String percentage97[] = context.getResources().getStringArray(R.array.parent_growth_preterm_boy_height_97);
            parsePretermStandardPoints(preHeightP97, percentage97, dayTimes);
        }
    }

    /**
     * Girl variant of the height tables, with the same day columns and rules.
     */
    private void loadGirlHeightPreterm(Context context) {
        int dayTimes[] = context.getResources().getIntArray(R.array.parent_growth_preterm_time_day_height);

        if (preHeightP3 == null) {
            preHeightP3 = new ArrayList<>();
            String percentage3[] = context.getResources().getStringArray(R.array.parent_growth_preterm_girl_height_3);
            parsePretermStandardPoints(preHeightP3, percentage3, dayTimes);
        }
        if (preHeightP10 == null) {
            preHeightP10 = new ArrayList<>();
            String percentage10[] = context.getResources().getStringArray(R.array.parent_growth_preterm_girl_height_10);
            parsePretermStandardPoints(preHeightP10, percentage10, dayTimes);
        }
        if (preHeightP50 == null) {
            preHeightP50 = new ArrayList<>();
            String percentage50[] = context.getResources().getStringArray(R.array.parent_growth_preterm_girl_height_50);
            parsePretermStandardPoints(preHeightP50, percentage50, dayTimes);
        }
        if (preHeightP90 == null) {
            preHeightP90 = new ArrayList<>();
            String percentage90[] = context.getResources().getStringArray(R.array.parent_growth_preterm_girl_height_90);
            parsePretermStandardPoints(preHeightP90, percentage90, dayTimes);
        }
        if (preHeightP97 == null) {
            preHeightP97 = new ArrayList<>();
            String percentage97[] = context.getResources().getStringArray(R.array.parent_growth_preterm_girl_height_97);
            parsePretermStandardPoints(preHeightP97, percentage97, dayTimes);
        }
    }

    /**
     * Weight tables use their own day column array; otherwise as for height.
     */
    private void loadBoyWeightPreterm(Context context) {
        int dayTimes[] = context.getResources().getIntArray(R.array.parent_growth_preterm_time_day_weight);

        if (preWeightP3 == null) {
            preWeightP3 = new ArrayList<>();
            String percentage3[] = context.getResources().getStringArray(R.array.parent_growth_preterm_boy_weight_3);
            parsePretermStandardPoints(preWeightP3, percentage3, dayTimes);
        }
        if (preWeightP10 == null) {
            preWeightP10 = new ArrayList<>();
            String percentage10[] = context.getResources().getStringArray(R.array.parent_growth_preterm_boy_weight_10);
            parsePretermStandardPoints(preWeightP10, percentage10, dayTimes);
        }
        if (preWeightP50 == null) {
            preWeightP50 = new ArrayList<>();
            String percentage50[] = context.getResources().getStringArray(R.array.parent_growth_preterm_boy_weight_50);
            parsePretermStandardPoints(preWeightP50, percentage50, dayTimes);
        }
        if (preWeightP90 == null) {
            preWeightP90 = new ArrayList<>();
            String percentage90[] = context.getResources().getStringArray(R.array.parent_growth_preterm_boy_weight_90);
            parsePretermStandardPoints(preWeightP90, percentage90, dayTimes);
        }
        if (preWeightP97 == null) {
            preWeightP97 = new ArrayList<>();
            String percentage97[] = context.getResources().getStringArray(R.array.parent_growth_preterm_boy_weight_97);
            parsePretermStandardPoints(preWeightP97, percentage97, dayTimes);
        }
    }

    /**
     * Girl variant of the weight tables.
     */
    private void loadGirlWeightPreterm(Context context) {
        int dayTimes[] = context.getResources().getIntArray(R.array.parent_growth_preterm_time_day_weight);

        if (preWeightP3 == null) {
            preWeightP3 = new ArrayList<>();
            String percentage3[] = context.getResources().getStringArray(R.array.parent_growth_preterm_girl_weight_3);
            parsePretermStandardPoints(preWeightP3, percentage3, dayTimes);
        }
        if (preWeightP10 == null) {
            preWeightP10 = new ArrayList<>();
            String percentage10[] = context.getResources().getStringArray(R.array.parent_growth_preterm_girl_weight_10);
            parsePretermStandardPoints(preWeightP10, percentage10, dayTimes);
        }
        if (preWeightP50 == null) {
            preWeightP50 = new ArrayList<>();
            String percentage50[] = context.getResources().getStringArray(R.array.parent_growth_preterm_girl_weight_50);
            parsePretermStandardPoints(preWeightP50, percentage50, dayTimes);
        }
        if (preWeightP90 == null) {
            preWeightP90 = new ArrayList<>();
            String percentage90[] = context.getResources().getStringArray(R.array.parent_growth_preterm_girl_weight_90);
            parsePretermStandardPoints(preWeightP90, percentage90, dayTimes);
        }
        if (preWeightP97 == null) {
            preWeightP97 = new ArrayList<>();
            String percentage97[] = context.getResources().getStringArray(R.array.parent_growth_preterm_girl_weight_97);
            parsePretermStandardPoints(preWeightP97, percentage97, dayTimes);
        }
    }

    /**
     * Head tables are placed with the height day columns.
     */
    private void loadBoyHeadPreterm(Context context) {
        int dayTimes[] = context.getResources().getIntArray(R.array.parent_growth_preterm_time_day_height);

        if (preHeadP3 == null) {
            preHeadP3 = new ArrayList<>();
            String percentage3[] = context.getResources().getStringArray(R.array.parent_growth_preterm_boy_head_3);
            parsePretermStandardPoints(preHeadP3, percentage3, dayTimes);
        }
        if (preHeadP10 == null) {
            preHeadP10 = new ArrayList<>();
            String percentage10[] = context.getResources().getStringArray(R.array.parent_growth_preterm_boy_head_10);
            parsePretermStandardPoints(preHeadP10, percentage10, dayTimes);
        }
        if (preHeadP50 == null) {
            preHeadP50 = new ArrayList<>();
            String percentage50[] = context.getResources().getStringArray(R.array.parent_growth_preterm_boy_head_50);
            parsePretermStandardPoints(preHeadP50, percentage50, dayTimes);
        }
        if (preHeadP90 == null) {
            preHeadP90 = new ArrayList<>();
            String percentage90[] = context.getResources().getStringArray(R.array.parent_growth_preterm_boy_head_90);
            parsePretermStandardPoints(preHeadP90, percentage90, dayTimes);
        }
        if (preHeadP97 == null) {
            preHeadP97 = new ArrayList<>();
            String percentage97[] = context.getResources().getStringArray(R.array.parent_growth_preterm_boy_head_97);
            parsePretermStandardPoints(preHeadP97, percentage97, dayTimes);
        }
    }

    /**
     * Girl variant of the head tables.
     */
    private void loadGirlHeadPreterm(Context context) {
        int dayTimes[] = context.getResources().getIntArray(R.array.parent_growth_preterm_time_day_height);

        if (preHeadP3 == null) {
            preHeadP3 = new ArrayList<>();
            String percentage3[] = context.getResources().getStringArray(R.array.parent_growth_preterm_girl_head_3);
            parsePretermStandardPoints(preHeadP3, percentage3, dayTimes);
        }
        if (preHeadP10 == null) {
            preHeadP10 = new ArrayList<>();
            String percentage10[] = context.getResources().getStringArray(R.array.parent_growth_preterm_girl_head_10);
            parsePretermStandardPoints(preHeadP10, percentage10, dayTimes);
        }
        if (preHeadP50 == null) {
            preHeadP50 = new ArrayList<>();
            String percentage50[] = context.getResources().getStringArray(R.array.parent_growth_preterm_girl_head_50);
            parsePretermStandardPoints(preHeadP50, percentage50, dayTimes);
        }
        if (preHeadP90 == null) {
            preHeadP90 = new ArrayList<>();
            String percentage90[] = context.getResources().getStringArray(R.array.parent_growth_preterm_girl_head_90);
            parsePretermStandardPoints(preHeadP90, percentage90, dayTimes);
        }
        if (preHeadP97 == null) {
            preHeadP97 = new ArrayList<>();
            String percentage97[] = context.getResources().getStringArray(R.array.parent_growth_preterm_girl_head_97);
            parsePretermStandardPoints(preHeadP97, percentage97, dayTimes);
        }
    }

    /**
     * Pairs entries with day columns up to the shorter of the two arrays. It keeps only points
     * from baseWeeks weeks to 40 weeks inclusive. With baseWeeks 24, a column of 168 days
     * (14,515,200 s) is kept and one of 287 days is dropped. There is no try here, so a
     * non-numeric entry throws NumberFormatException to the caller.
     */
    private void parsePretermStandardPoints(ArrayList<GrowthPoint> points, String[] data, int[] dayTimes) {
        if (points == null || data == null || dayTimes == null) {
            return;
        }
        int dayIndexLimit = dayTimes.length;
        for (int i = 0; i < dayIndexLimit; i++) {
            if(i >= data.length){
                break;
            }
            String item = data[i];
            if (!TextUtils.isEmpty(item)) {
                long time = (long) (dayTimes[i] * DAY_SECONDS);
                // keep only the points between the base week and week 40
                if (time < baseWeeks * 7 * 24 * 3600L || time > 40 * 7 * 24 * 3600L) {
                    continue;
                }
                points.add(new GrowthPoint(Float.parseFloat(item), time));
            }
        }
    }

    /**
     * Loads the five term tables for the measure and sex in growthType; unmatched types load
     * nothing.
     */
    private void loadStandardLists(GrowthType growthType) {
        if (growthType == GrowthType.GHEIGHT_B) {
            loadHeightBoyLists();
        } else if (growthType == GrowthType.GHEIGHT_G) {
            loadHeightGirlLists();
        } else if (growthType == GrowthType.GWEIGHT_B) {
            loadWeightBoyLists();
        } else if (growthType == GrowthType.GWEIGHT_G) {
            loadWeightGirlLists();
        } else if (growthType == GrowthType.GHEAD_B) {
            loadHeadBoyLists();
        } else if (growthType == GrowthType.GHEAD_G) {
            loadHeadGirlLists();
        }
    }

    /**
     * Loads the term head tables that are still null. Head tables have month columns only, so
     * dayTimes is passed as null. The preterm resource variants are chosen when hasPreterm, as it
     * stands at the first load.
     */
    private void loadHeadGirlLists() {
        Context context = getContext();
        if (context == null) {
            return;
        }
        int monthTimes[] = null;
        if (headAvg == null) {
            headAvg = new ArrayList<>();
            monthTimes = context.getResources().getIntArray(R.array.parent_growth_headw_time_month);
            String pingjun[] = hasPreterm ? context.getResources().getStringArray(R.array.parent_girl_headw_pingjun_preterm) : context.getResources().getStringArray(R.array.parent_girl_headw_pingjun);
            parseStandardPoints(headAvg, pingjun, null, monthTimes);
        }
        if (headP10 == null) {
            headP10 = new ArrayList<>();
            monthTimes = context.getResources().getIntArray(R.array.parent_growth_headw_time_month);
            String percentage10[] = hasPreterm ? context.getResources().getStringArray(R.array.parent_girl_headw_p10_preterm) : context.getResources().getStringArray(R.array.parent_girl_headw_p10);
            parseStandardPoints(headP10, percentage10, null, monthTimes);
        }
        if (headP90 == null) {
            headP90 = new ArrayList<>();
            monthTimes = context.getResources().getIntArray(R.array.parent_growth_headw_time_month);
            String percentage90[] = hasPreterm ? context.getResources().getStringArray(R.array.parent_girl_headw_p90_preterm) : context.getResources().getStringArray(R.array.parent_girl_headw_p90);
            parseStandardPoints(headP90, percentage90, null, monthTimes);
        }
        if (headP3 == null) {
            headP3 = new ArrayList<>();
            // P3 and P97 reuse monthTimes when an earlier table loaded it in this call.
            if (monthTimes == null) {
                monthTimes = context.getResources().getIntArray(R.array.parent_growth_headw_time_month);
            }
            String percentage3[] = hasPreterm ? context.getResources().getStringArray(R.array.parent_girl_headw_nsd3_preterm) : context.getResources().getStringArray(R.array.parent_girl_headw_nsd3);
            parseStandardPoints(headP3, percentage3, null, monthTimes);
        }
        if (headP97 == null) {
            headP97 = new ArrayList<>();
            if (monthTimes == null) {
                monthTimes = context.getResources().getIntArray(R.array.parent_growth_headw_time_month);
            }
            String percentage97[] = hasPreterm ? context.getResources().getStringArray(R.array.parent_girl_headw_psd3_preterm) : context.getResources().getStringArray(R.array.parent_girl_headw_psd3);
            parseStandardPoints(headP97, percentage97, null, monthTimes);
        }
    }

    /**
     * Boy variant of the head tables, same rules.
     */
    private void loadHeadBoyLists() {
        Context context = getContext();
        if (context == null) {
            return;
        }
        int monthTimes[] = null;
        if (headAvg == null) {
            headAvg = new ArrayList<>();
            monthTimes = context.getResources().getIntArray(R.array.parent_growth_headw_time_month);
            String pingjun[] = hasPreterm ? context.getResources().getStringArray(R.array.parent_boy_headw_pingjun_preterm) : context.getResources().getStringArray(R.array.parent_boy_headw_pingjun);
            parseStandardPoints(headAvg, pingjun, null, monthTimes);
        }
        if (headP10 == null) {
            headP10 = new ArrayList<>();
            monthTimes = context.getResources().getIntArray(R.array.parent_growth_headw_time_month);
            String percentage10[] = hasPreterm ? context.getResources().getStringArray(R.array.parent_boy_headw_p10_preterm) : context.getResources().getStringArray(R.array.parent_boy_headw_p10);
            parseStandardPoints(headP10, percentage10, null, monthTimes);
        }
        if (headP90 == null) {
            headP90 = new ArrayList<>();
            monthTimes = context.getResources().getIntArray(R.array.parent_growth_headw_time_month);
            String percentage90[] = hasPreterm ? context.getResources().getStringArray(R.array.parent_boy_headw_p90_preterm) : context.getResources().getStringArray(R.array.parent_boy_headw_p90);
            parseStandardPoints(headP90, percentage90, null, monthTimes);
        }
        if (headP3 == null) {
            headP3 = new ArrayList<>();
            if (monthTimes == null) {
                monthTimes = context.getResources().getIntArray(R.array.parent_growth_headw_time_month);
            }
            String percentage3[] = hasPreterm ? context.getResources().getStringArray(R.array.parent_boy_headw_nsd3_preterm) : context.getResources().getStringArray(R.array.parent_boy_headw_nsd3);
            parseStandardPoints(headP3, percentage3, null, monthTimes);
        }
        if (headP97 == null) {
            headP97 = new ArrayList<>();
            if (monthTimes == null) {
                monthTimes = context.getResources().getIntArray(R.array.parent_growth_headw_time_month);
            }
            String percentage97[] = hasPreterm ? context.getResources().getStringArray(R.array.parent_boy_headw_psd3_preterm) : context.getResources().getStringArray(R.array.parent_boy_headw_psd3);
            parseStandardPoints(headP97, percentage97, null, monthTimes);
        }
    }

    /**
     * Weight tables use both day and month columns; otherwise as loadHeadGirlLists.
     */
    private void loadWeightGirlLists() {
        Context context = getContext();
        if (context == null) {
            return;
        }
        int dayTimes[] = null;
        int monthTimes[] = null;
        if (weightAvg == null) {
            weightAvg = new ArrayList<>();
            dayTimes = context.getResources().getIntArray(R.array.parent_growth_time_day);
            monthTimes = context.getResources().getIntArray(R.array.parent_growth_time_month);
            String pingjun[] = hasPreterm ? context.getResources().getStringArray(R.array.parent_girl_weight_pingjun_preterm) : context.getResources().getStringArray(R.array.parent_girl_weight_pingjun);
            parseStandardPoints(weightAvg, pingjun, dayTimes, monthTimes);
        }
        if (weightP10 == null) {
            weightP10 = new ArrayList<>();
            dayTimes = context.getResources().getIntArray(R.array.parent_growth_time_day);
            monthTimes = context.getResources().getIntArray(R.array.parent_growth_time_month);
            String percentage10[] = hasPreterm ? context.getResources().getStringArray(R.array.parent_girl_weight_p10_preterm) : context.getResources().getStringArray(R.array.parent_girl_weight_p10);
            parseStandardPoints(weightP10, percentage10, dayTimes, monthTimes);
        }
        if (weightP90 == null) {
            weightP90 = new ArrayList<>();
            dayTimes = context.getResources().getIntArray(R.array.parent_growth_time_day);
            monthTimes = context.getResources().getIntArray(R.array.parent_growth_time_month);
            String percentage90[] = hasPreterm ? context.getResources().getStringArray(R.array.parent_girl_weight_p90_preterm) : context.getResources().getStringArray(R.array.parent_girl_weight_p90);
            parseStandardPoints(weightP90, percentage90, dayTimes, monthTimes);
        }
        if (weightP3 == null) {
            weightP3 = new ArrayList<>();
            if (dayTimes == null) {
                dayTimes = context.getResources().getIntArray(R.array.parent_growth_time_day);
            }
            if (monthTimes == null) {
                monthTimes = context.getResources().getIntArray(R.array.parent_growth_time_month);
            }
            String percentage3[] = hasPreterm ? context.getResources().getStringArray(R.array.parent_girl_weight_nsd3_preterm) : context.getResources().getStringArray(R.array.parent_girl_weight_nsd3);
            parseStandardPoints(weightP3, percentage3, dayTimes, monthTimes);
        }
        if (weightP97 == null) {
            weightP97 = new ArrayList<>();
            if (dayTimes == null) {
                dayTimes = context.getResources().getIntArray(R.array.parent_growth_time_day);
            }
            if (monthTimes == null) {
                monthTimes = context.getResources().getIntArray(R.array.parent_growth_time_month);
            }
            String percentage97[] = hasPreterm ? context.getResources().getStringArray(R.array.parent_girl_weight_psd3_preterm) : context.getResources().getStringArray(R.array.parent_girl_weight_psd3);
            parseStandardPoints(weightP97, percentage97, dayTimes, monthTimes);
        }
    }

    /**
     * Boy variant of the weight tables, same rules.
     */
    private void loadWeightBoyLists() {
        Context context = getContext();
        if (context == null) {
            return;
        }
        int dayTimes[] = null;
        int monthTimes[] = null;
        if (weightAvg == null) {
            weightAvg = new ArrayList<>();
            dayTimes = context.getResources().getIntArray(R.array.parent_growth_time_day);
            monthTimes = context.getResources().getIntArray(R.array.parent_growth_time_month);
            String pingjun[] = hasPreterm ? context.getResources().getStringArray(R.array.parent_boy_weight_pingjun_preterm) : context.getResources().getStringArray(R.array.parent_boy_weight_pingjun);
            parseStandardPoints(weightAvg, pingjun, dayTimes, monthTimes);
        }
        if (weightP10 == null) {
            weightP10 = new ArrayList<>();
            dayTimes = context.getResources().getIntArray(R.array.parent_growth_time_day);
            monthTimes = context.getResources().getIntArray(R.array.parent_growth_time_month);
            String percentage10[] = hasPreterm ? context.getResources().getStringArray(R.array.parent_boy_weight_p10_preterm) : context.getResources().getStringArray(R.array.parent_boy_weight_p10);
            parseStandardPoints(weightP10, percentage10, dayTimes, monthTimes);
        }
        if (weightP90 == null) {
            weightP90 = new ArrayList<>();
            dayTimes = context.getResources().getIntArray(R.array.parent_growth_time_day);
            monthTimes = context.getResources().getIntArray(R.array.parent_growth_time_month);
            String percentage90[] = hasPreterm ? context.getResources().getStringArray(R.array.parent_boy_weight_p90_preterm) : context.getResources().getStringArray(R.array.parent_boy_weight_p90);
            parseStandardPoints(weightP90, percentage90, dayTimes, monthTimes);
        }
        if (weightP3 == null) {
            weightP3 = new ArrayList<>();
            if (dayTimes == null) {
                dayTimes = context.getResources().getIntArray(R.array.parent_growth_time_day);
            }
            if (monthTimes == null) {
                monthTimes = context.getResources().getIntArray(R.array.parent_growth_time_month);
            }
            String percentage3[] = hasPreterm ? context.getResources().getStringArray(R.array.parent_boy_weight_nsd3_preterm) : context.getResources().getStringArray(R.array.parent_boy_weight_nsd3);
            parseStandardPoints(weightP3, percentage3, dayTimes, monthTimes);
        }
        if (weightP97 == null) {
            weightP97 = new ArrayList<>();
            if (dayTimes == null) {
                dayTimes = context.getResources().getIntArray(R.array.parent_growth_time_day);
            }
            if (monthTimes == null) {
                monthTimes = context.getResources().getIntArray(R.array.parent_growth_time_month);
            }
            String percentage97[] = hasPreterm ? context.getResources().getStringArray(R.array.parent_boy_weight_psd3_preterm) : context.getResources().getStringArray(R.array.parent_boy_weight_psd3);
            parseStandardPoints(weightP97, percentage97, dayTimes, monthTimes);
        }
    }

    /**
     * Height tables use both day and month columns; otherwise as loadHeadGirlLists.
     */
    private void loadHeightGirlLists() {
        Context context = getContext();
        if (context == null) {
            return;
        }
        int dayTimes[] = null;
        int monthTimes[] = null;
        if (heightAvg == null) {
            heightAvg = new ArrayList<>();
            dayTimes = context.getResources().getIntArray(R.array.parent_growth_time_day);
            monthTimes = context.getResources().getIntArray(R.array.parent_growth_time_month);
            String pingjun[] = hasPreterm ? context.getResources().getStringArray(R.array.parent_girl_height_pingjun_preterm) : context.getResources().getStringArray(R.array.parent_girl_height_pingjun);
            parseStandardPoints(heightAvg, pingjun, dayTimes, monthTimes);
        }
        if (heightP10 == null) {
            heightP10 = new ArrayList<>();
            dayTimes = context.getResources().getIntArray(R.array.parent_growth_time_day);
            monthTimes = context.getResources().getIntArray(R.array.parent_growth_time_month);
            String percentage10[] = hasPreterm ? context.getResources().getStringArray(R.array.parent_girl_height_p10_preterm) : context.getResources().getStringArray(R.array.parent_girl_height_p10);
            parseStandardPoints(heightP10, percentage10, dayTimes, monthTimes);
        }
        if (heightP90 == null) {
            heightP90 = new ArrayList<>();
            dayTimes = context.getResources().getIntArray(R.array.parent_growth_time_day);
            monthTimes = context.getResources().getIntArray(R.array.parent_growth_time_month);
            String percentage90[] = hasPreterm ? context.getResources().getStringArray(R.array.parent_girl_height_p90_preterm) : context.getResources().getStringArray(R.array.parent_girl_height_p90);
            parseStandardPoints(heightP90, percentage90, dayTimes, monthTimes);
        }
        if (heightP3 == null) {
            heightP3 = new ArrayList<>();
            if (dayTimes == null) {
                dayTimes = context.getResources().getIntArray(R.array.parent_growth_time_day);
            }
            if (monthTimes == null) {
                monthTimes = context.getResources().getIntArray(R.array.parent_growth_time_month);
            }
            String percentage3[] = hasPreterm ? context.getResources().getStringArray(R.array.parent_girl_height_nsd3_preterm) : context.getResources().getStringArray(R.array.parent_girl_height_nsd3);
            parseStandardPoints(heightP3, percentage3, dayTimes, monthTimes);
        }
        if (heightP97 == null) {
            heightP97 = new ArrayList<>();
            if (dayTimes == null) {
                dayTimes = context.getResources().getIntArray(R.array.parent_growth_time_day);
            }
            if (monthTimes == null) {
                monthTimes = context.getResources().getIntArray(R.array.parent_growth_time_month);
            }
            String percentage97[] = hasPreterm ? context.getResources().getStringArray(R.array.parent_girl_height_psd3_preterm) : context.getResources().getStringArray(R.array.parent_girl_height_psd3);
            parseStandardPoints(heightP97, percentage97, dayTimes, monthTimes);
        }
    }

    /**
     * Boy variant of the height tables, same rules.
     */
    private void loadHeightBoyLists() {
        Context context = getContext();
        if (context == null) {
            return;
        }
        int dayTimes[] = null;
        int monthTimes[] = null;
        if (heightAvg == null) {
            heightAvg = new ArrayList<>();
            dayTimes = context.getResources().getIntArray(R.array.parent_growth_time_day);
            monthTimes = context.getResources().getIntArray(R.array.parent_growth_time_month);
            String pingjun[] = hasPreterm ? context.getResources().getStringArray(R.array.parent_boy_height_pingjun_preterm) : context.getResources().getStringArray(R.array.parent_boy_height_pingjun);
            parseStandardPoints(heightAvg, pingjun, dayTimes, monthTimes);
        }
        if (heightP10 == null) {
            heightP10 = new ArrayList<>();
            dayTimes = context.getResources().getIntArray(R.array.parent_growth_time_day);
            monthTimes = context.getResources().getIntArray(R.array.parent_growth_time_month);
            String percentage10[] = hasPreterm ? context.getResources().getStringArray(R.array.parent_boy_height_p10_preterm) : context.getResources().getStringArray(R.array.parent_boy_height_p10);
            parseStandardPoints(heightP10, percentage10, dayTimes, monthTimes);
        }
        if (heightP90 == null) {
            heightP90 = new ArrayList<>();
            dayTimes = context.getResources().getIntArray(R.array.parent_growth_time_day);
            monthTimes = context.getResources().getIntArray(R.array.parent_growth_time_month);
            String percentage90[] = hasPreterm ? context.getResources().getStringArray(R.array.parent_boy_height_p90_preterm) : context.getResources().getStringArray(R.array.parent_boy_height_p90);
            parseStandardPoints(heightP90, percentage90, dayTimes, monthTimes);
        }
        if (heightP3 == null) {
            heightP3 = new ArrayList<>();
            if (dayTimes == null) {
                dayTimes = context.getResources().getIntArray(R.array.parent_growth_time_day);
            }
            if (monthTimes == null) {
                monthTimes = context.getResources().getIntArray(R.array.parent_growth_time_month);
            }
            String percentage3[] = hasPreterm ? context.getResources().getStringArray(R.array.parent_boy_height_nsd3_preterm) : context.getResources().getStringArray(R.array.parent_boy_height_nsd3);
            parseStandardPoints(heightP3, percentage3, dayTimes, monthTimes);
        }
        if (heightP97 == null) {
            heightP97 = new ArrayList<>();
            if (dayTimes == null) {
                dayTimes = context.getResources().getIntArray(R.array.parent_growth_time_day);
            }
            if (monthTimes == null) {
                monthTimes = context.getResources().getIntArray(R.array.parent_growth_time_month);
            }
            String percentage97[] = hasPreterm ? context.getResources().getStringArray(R.array.parent_boy_height_psd3_preterm) : context.getResources().getStringArray(R.array.parent_boy_height_psd3);
            parseStandardPoints(heightP97, percentage97, dayTimes, monthTimes);
        }
    }

    /**
     * Set by selectCurves; drawn at the top left only when not empty.
     */
    String yTitle;

    /**
     * Points the working lists at the tables for the measure, refreshes userPoints and sets the y
     * title. These are aliases, so the shift that follows changes the stored tables that the value
     * lookups also read, keeping curves and lookups on one time basis. updateScale runs last
     * because it reads the shifted tables.
     */
    private void selectCurves() {
        if (growthType == GrowthType.GHEIGHT_B || growthType == GrowthType.GHEIGHT_G) {
            copyPoints(rawHeightPoints);
            pointsP50 = heightAvg;
            pointsP10 = heightP10;
            pointsP90 = heightP90;
            pointsP3 = heightP3;
            pointsP97 = heightP97;
            displayP3 = preHeightP3;
            displayP10 = preHeightP10;
            displayP50 = preHeightP50;
            displayP90 = preHeightP90;
            displayP97 = preHeightP97;
            yTitle = getResources().getString(R.string.growth_graph_yTile_height);
        } else if (growthType == GrowthType.GWEIGHT_B || growthType == GrowthType.GWEIGHT_G) {
            copyPoints(rawWeightPoints);
            pointsP50 = weightAvg;
            pointsP10 = weightP10;
            pointsP90 = weightP90;
            pointsP3 = weightP3;
            pointsP97 = weightP97;
            displayP3 = preWeightP3;
            displayP10 = preWeightP10;
            displayP50 = preWeightP50;
            displayP90 = preWeightP90;
            displayP97 = preWeightP97;
            yTitle = getResources().getString(R.string.growth_graph_yTile_weight);
        } else if (growthType == GrowthType.GHEAD_B || growthType == GrowthType.GHEAD_G) {
            copyPoints(rawHeadPoints);
            pointsP50 = headAvg;
            pointsP10 = headP10;
            pointsP90 = headP90;
            pointsP3 = headP3;
            pointsP97 = headP97;
            displayP3 = preHeadP3;
            displayP10 = preHeadP10;
            displayP50 = preHeadP50;
            displayP90 = preHeadP90;
            displayP97 = preHeadP97;
            yTitle = getResources().getString(R.string.growth_graph_yTile_head);
        }
        //shift data points. edc start
        shiftPretermPoints();
        updateScale();
    }

    /**
     * Moves every term curve point right by termOffsetSeconds on preterm charts, at most once per
     * load: refresh sets ready after the first call, and unInit clears ready along with the
     * tables.
     */
    private void shiftPretermPoints() {
        //edc start
        if(hasPreterm && !ready){
            if(pointsP50 != null){
                for(GrowthPoint p : pointsP50){
                    if(p != null){
                        p.time += termOffsetSeconds;
                    }
                }
            }
            if(pointsP10 != null){
                for(GrowthPoint p : pointsP10){
                    if(p != null){
                        p.time += termOffsetSeconds;
                    }
                }
            }
            if(pointsP90 != null){
                for(GrowthPoint p : pointsP90){
                    if(p != null){
                        p.time += termOffsetSeconds;
                    }
                }
            }
            if(pointsP3 != null){
                for(GrowthPoint p : pointsP3){
                    if(p != null){
                        p.time += termOffsetSeconds;
                    }
                }
            }
            if(pointsP97 != null){
                for(GrowthPoint p : pointsP97){
                    if(p != null){
                        p.time += termOffsetSeconds;
                    }
                }
            }
        }
    }

    /**
     * Held as given by updateGrowthData; copyPoints leaves these points unchanged, but unInit
     * clears these caller-supplied lists.
     */
    ArrayList<GrowthPoint> rawHeightPoints;   // 用户身高数据点
    ArrayList<GrowthPoint> rawWeightPoints;   // 用户体重数据点
    ArrayList<GrowthPoint> rawHeadPoints;   // 用户头围数据点

    /**
     * Stores all three series and copies the one for the current measure; it neither redraws nor
     * shifts the standards. Before init, growthType is null and nothing is copied until
     * selectCurves runs.
     */
    public void updateGrowthData(ArrayList<GrowthPoint> heights, ArrayList<GrowthPoint> weights, ArrayList<GrowthPoint> heads) {
        rawHeightPoints = heights;
        rawWeightPoints = weights;
        rawHeadPoints = heads;

        if (growthType == GrowthType.GHEIGHT_B || growthType == GrowthType.GHEIGHT_G) {
            copyPoints(rawHeightPoints);
        } else if (growthType == GrowthType.GWEIGHT_B || growthType == GrowthType.GWEIGHT_G) {
            copyPoints(rawWeightPoints);
        } else if (growthType == GrowthType.GHEAD_B || growthType == GrowthType.GHEAD_G) {
            copyPoints(rawHeadPoints);
        }
    }

    /**
     * Rebuilds userPoints from rawPoints, skipping null entries, as new GrowthPoint objects, so
     * the edcOffset shift changes only the copies. A null or empty source leaves userPoints empty.
     */
    private void copyPoints(ArrayList<GrowthPoint> rawPoints) {
        if (userPoints == null) {
            userPoints = new ArrayList<>();
        } else {
            userPoints.clear();
        }
        if (rawPoints != null && !rawPoints.isEmpty()) {
            for (GrowthPoint p : rawPoints) {
                if(p != null) {
                    GrowthPoint newP = new GrowthPoint(p.value, p.time, p.recordTime);
                    userPoints.add(newP);
                }
            }
            //edc start
            if(hasPreterm){
                if(userPoints != null && !userPoints.isEmpty()){
                    for(GrowthPoint p : userPoints){
                        if(p == null){
                            continue;
                        }
                        // Same shift as the today line in onDraw, so measurements and today share
                        // one time basis.
                        p.time += edcOffset;
                    }
                }
            }
        }
    }

    /**
     * Any real size change rebuilds the layout through refresh; the first layout arrives with old
     * sizes of 0, which triggers the first refresh.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        if (oldw != w || oldh != h) {
            refresh();
        }
    }

    /**
     * Releases data and the icon and sets ready to false, so onDraw stops drawing the chart.
     * pointsP* and displayP* alias the table lists; the table clear runs first, and the later
     * clear of the aliases finds them already empty.
     */
    public void unInit() {
        ready = false;
        if (userPoints != null) {
            userPoints.clear();
            userPoints = null;
        }
        if (timeStamps != null) {
            timeStamps.clear();
            timeStamps = null;
        }
        if (timeLabels != null) {
            timeLabels.clear();
            timeLabels = null;
        }
        clearStandardLists();
        clearPretermStandardLists();
        clearDisplayLists();
        if (rawHeightPoints != null) {
            rawHeightPoints.clear();
            rawHeightPoints = null;
        }
        if (rawWeightPoints != null) {
            rawWeightPoints.clear();
            rawWeightPoints = null;
        }
        if (rawHeadPoints != null) {
            rawHeadPoints.clear();
            rawHeadPoints = null;
        }
        if(p97Xs != null){
            p97Xs.clear();
        }
        if(p97Ys != null){
            p97Ys.clear();
        }
        if(p3Ys != null){
            p3Ys.clear();
        }
        if(p3Xs != null){
            p3Xs.clear();
        }
        if(todayBitmap != null){
            todayBitmap.recycle();
            todayBitmap = null;
        }
        // Rebuilt from the axis points on the next band draw.
        clipRect = null;
    }

    /**
     * Drops the working aliases; the lists they point to are emptied here as well.
     */
    private void clearDisplayLists() {
        if (displayP3 != null) {
            displayP3.clear();
            displayP3 = null;
        }
        if (displayP10 != null) {
            displayP10.clear();
            displayP10 = null;
        }
        if (displayP50 != null) {
            displayP50.clear();
            displayP50 = null;
        }
        if (displayP90 != null) {
            displayP90.clear();
            displayP90 = null;
        }
        if (displayP97 != null) {
            displayP97.clear();
            displayP97 = null;
        }
        if (pointsP50 != null) {
            pointsP50.clear();
            pointsP50 = null;
        }
        if (pointsP3 != null) {
            pointsP3.clear();
            pointsP3 = null;
        }
        if (pointsP97 != null) {
            pointsP97.clear();
            pointsP97 = null;
        }
        if (pointsP10 != null) {
            pointsP10.clear();
            pointsP10 = null;
        }
        if (pointsP90 != null) {
            pointsP90.clear();
            pointsP90 = null;
        }
    }

    /**
     * Empties and drops every term table, so the next init reloads them unshifted, with the
     * variant matching hasPreterm at that time.
     */
    private void clearStandardLists() {
        if (heightAvg != null) {
            heightAvg.clear();
            heightAvg = null;
        }
        if (heightP10 != null) {
            heightP10.clear();
            heightP10 = null;
        }
        if (heightP90 != null) {
            heightP90.clear();
            heightP90 = null;
        }
        if (heightP3 != null) {
            heightP3.clear();
            heightP3 = null;
        }
        if (heightP97 != null) {
            heightP97.clear();
            heightP97 = null;
        }
        if (weightAvg != null) {
            weightAvg.clear();
            weightAvg = null;
        }
        if (weightP10 != null) {
            weightP10.clear();
            weightP10 = null;
        }
        if (weightP90 != null) {
            weightP90.clear();
            weightP90 = null;
        }
        if (weightP3 != null) {
            weightP3.clear();
            weightP3 = null;
        }
        if (weightP97 != null) {
            weightP97.clear();
            weightP97 = null;
        }
        if (headAvg != null) {
            headAvg.clear();
            headAvg = null;
        }
        if (headP10 != null) {
            headP10.clear();
            headP10 = null;
        }
        if (headP90 != null) {
            headP90.clear();
            headP90 = null;
        }
        if (headP3 != null) {
            headP3.clear();
            headP3 = null;
        }
        if (headP97 != null) {
            headP97.clear();
            headP97 = null;
        }
    }

    /**
     * Empties and drops every preterm table, so the next init reads them again from resources.
     */
    private void clearPretermStandardLists() {
        if(preHeightP3 != null){
            preHeightP3.clear();
            preHeightP3 = null;
        }
        if(preHeightP10 != null){
            preHeightP10.clear();
            preHeightP10 = null;
        }
        if(preHeightP50 != null){
            preHeightP50.clear();
            preHeightP50 = null;
        }
        if(preHeightP90 != null){
            preHeightP90.clear();
            preHeightP90 = null;
        }
        if(preHeightP97 != null){
            preHeightP97.clear();
            preHeightP97 = null;
        }
        if(preWeightP3 != null){
            preWeightP3.clear();
            preWeightP3 = null;
        }
        if(preWeightP10 != null){
            preWeightP10.clear();
            preWeightP10 = null;
        }
        if(preWeightP50 != null){
            preWeightP50.clear();
            preWeightP50 = null;
        }
        if(preWeightP90 != null){
            preWeightP90.clear();
            preWeightP90 = null;
        }
        if(preWeightP97 != null){
            preWeightP97.clear();
            preWeightP97 = null;
        }
        if(preHeadP3 != null){
            preHeadP3.clear();
            preHeadP3 = null;
        }
        if(preHeadP10 != null){
            preHeadP10.clear();
            preHeadP10 = null;
        }
        if(preHeadP50 != null){
            preHeadP50.clear();
            preHeadP50 = null;
        }
        if(preHeadP90 != null){
            preHeadP90.clear();
            preHeadP90 = null;
        }
        if(preHeadP97 != null){
            preHeadP97.clear();
            preHeadP97 = null;
        }
    }

    /**
     * Calls unInit first, then drops paints and scroll objects; onDraw returns before touching
     * them because ready is false.
     */
    public void onDestroy() {
        unInit();
        axisPaint = null;
        standardLinePaint = null;
        pointPaint = null;
        bgPaint = null;
        yTextPaint = null;
        todayLinePaint = null;
        xTextPaint = null;
        titlePaint = null;
        scrollOffset = null;
        scrollPoint = null;
        clipRect = null;
    }

    /**
     * always allows horizontal scrolling
     */
    @Override
    public boolean canScrollHorizontally(int direction) {
        return true;
    }
}
