/*
 * Draws a horizontally scrollable growth chart for one GrowthType. It shows reference curves
 * loaded from resource tables, a translucent band between the outer curves, the baby's measured
 * points and a marker at the current age. init loads paints, axis ticks and tables.
 * updateGrowthData stores the baby's points and runs setupView, which sizes the plot, binds the
 * type's lists to shared drawing fields, scales the value axis and enables onDraw. Times are
 * seconds, mapped to fractional tick indexes by timeToAxis and back by indexToTime. With a
 * PretermModule, the axis starts at 24 weeks of gestation and extra preterm curves are drawn in a
 * shaded span.
 */
package com.dw.btime.view.growth;

import android.content.Context;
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
import android.view.MotionEvent;
import android.view.View;

import com.dw.baby.dto.BabyData;
import com.dw.baby.mgr.BabyDataMgr;
import com.dw.btime.R;
import com.dw.btime.base_library.utils.BTScreenUtils;
import com.dw.btime.base_library.utils.DWViewUtils;
import com.dw.btime.base_library.view.ExtendedViewImpl;
import com.dw.btime.config.growth.GrowthPoint;
import com.dw.btime.data.LanguageConfig;
import com.dw.btime.dto.growth.PretermModule;
import com.dw.btime.util.growth.GrowthScratch;
import com.dw.btime.util.growth.GrowthType;

import java.util.ArrayList;
import java.util.List;

import unnamed.FloatPoint;

public class GrowthGraphView extends View implements View.OnTouchListener, ExtendedViewImpl {
    /**
     * Birth time in milliseconds. Ages are computed as now/1000 minus birthday/1000, which gives
     * whole seconds since birth. init also reads it to work out edcOffset, so it must be assigned
     * before init is called.
     */
    public long birthday; //毫秒
    /**
     * Solid stroke for the two axis lines drawn in onDraw.
     */
    Paint axisPaint = new Paint();
    /**
     * Dashed stroke (10 px on, 5 px off, from dashEffect) shared by every standard and preterm
     * reference curve.
     */
    Paint referencePaint = new Paint();
    /**
     * Stroke and fill for the baby's line segments and dots. Its color is a literal set in init
     * rather than a resource.
     */
    Paint babyPaint = new Paint();
    /**
     * Fill painted after the curves over everything left of, above and below the plot. This is how
     * curves are kept inside the plot area.
     */
    Paint backgroundPaint = new Paint();
    Paint yTextPaint = new Paint();
    Paint xTextPaint = new Paint();
    Paint titlePaint = new Paint();
    Paint highlightPaint = new Paint();

    /**
     * Dashed stroke for the vertical current-age guide drawn by drawCurrentAge.
     */
    Paint yGuidePaint = new Paint();

    /**
     * Fill for the band between the outer curves. init gives it a low alpha so the lines beneath
     * stay visible.
     */
    Paint pathPaint = new Paint();

    /**
     * Paint that draws the percentile labels at the right edge. Their size is measured with
     * xTextPaint, which init gives the same text size.
     */
    Paint descTextPaint = new Paint();
    /**
     * Dashed stroke for the grid lines in drawGrid.
     */
    Paint dividerPaint = new Paint();
    Paint shadePaint = new Paint(); // 早产阴影区域画笔

    /**
     * Polygon reused by both band fills. Each fill method resets it before building its outline.
     */
    Path clipPath = new Path();

    /**
     * Defaults only: init replaces the paddings with dimension resources and forces paddingRight
     * to 0.
     */
    float paddingTop = 10;                          // 图的上内边距
    float paddingBottom = 30;                       // 图的下内边距，包括横坐标文本
    float paddingRight = 10;                        // 图的右内边距
    float paddingLeft = 30;                         // 图的左内边距，包括纵坐标文本
    /**
     * Gap in pixels (10 dp, set in init) between the current-age marker bitmap and the x axis.
     */
    float bitmapBottomMargin = 0;

    /**
     * Horizontal gap (2 dp) between the current-age guide line and the marker bitmap drawn to its
     * right.
     */
    float bitmapOffsetX = 0;
    /**
     * Recomputed by updateDimensions as the view height minus top and bottom padding.
     */
    float plotHeight = 550;                         //控件高度，不包括坐标轴部分
    float plotWidth = 300;                          //控件宽度，不包括坐标轴部分
    /**
     * Pixel width of one tick interval. updateDimensions sets it to plotWidth / 6 so that six
     * intervals fill the plot, e.g. a 660 px plot gives 110 px columns.
     */
    float columnWidth = 10;                         // 每格的宽度
    /**
     * Pixels per value unit. computeRange sets it, and onDraw starts each frame's valueScale from
     * it.
     */
    float pixelsPerUnit = 1;                        // 每单位长度的宽度
    /**
     * Value step between the rows tested by drawGrid and drawYLabels. computeRange picks 2 or 4
     * for height and 1 or 2 for the other types.
     */
    float yStepValue = 2;                           // 每格所代表的值
    /**
     * Upper bounds for pixelsPerUnit, read from dimension resources in init.
     */
    float heightScale, weightScale;                 // 身高，体重的尺度

    /**
     * Set at the end of setupView and cleared by unInit. While it is false, onDraw draws nothing
     * of its own and resetScroll returns at once. It also limits shiftPointsByOffset to the first
     * setupView.
     */
    boolean initialized = false;  //创建前禁止使用相关参数
    GrowthType growthType = null;
    GrowthScratch scratch;

    /**
     * updateAxisPoints rebuilds the three corners from the view size and paddings. Screen y grows
     * downward, so topLeftPoint.y is smaller than originPoint.y.
     */
    FloatPoint originPoint;             //坐标系统中原点
    FloatPoint topLeftPoint;            //坐标系中左上角
    FloatPoint bottomRightPoint;        //坐标系中右下角对应的象素坐标
    /**
     * Horizontal scroll in pixels, kept at or below 0 by onTouch and resetScroll. A more negative
     * x brings later ages into view. Its y is never changed.
     */
    FloatPoint scrollOffset = new FloatPoint(0, 0);
    /**
     * Pointer position at the last down or move event. Each move scrolls by the distance from this
     * point and then replaces it.
     */
    FloatPoint touchStart = new FloatPoint(0, 0);
    float pointRadius = 2;
    /**
     * Gap between the x axis and the top of the x labels.
     */
    float xNumOffset = 0;
    float yNumOffset = 0;
    float yTitleOffset = 0;
    /**
     * Tick length from resources. Y labels end two tick lengths left of the axis.
     */
    float dukeLength;
    /**
     * init sets it to weeksToTerm / 2, which is 8 with the 24-week start. Preterm ticks are two
     * weeks apart, so this is also the axis index of the 40-week tick, where the preterm span
     * ends.
     */
    float halfSpan;       // 早产区域所占的横坐标格数

    /**
     * Tick times in seconds and their labels, kept as parallel lists that loadAxisData builds
     * once. Head types use headAxisTimes and headAxisLabels instead; getAxisTimes and
     * getAxisLabels choose between them.
     */
    private ArrayList<Long> axisTimes;
    private ArrayList<String> axisLabels;
    private ArrayList<Long> headAxisTimes;
    private ArrayList<String> headAxisLabels;
    /**
     * Scratch rectangle reused for every text measurement, so its contents are valid only right
     * after getTextBounds.
     */
    Rect textBounds = new Rect();
    /**
     * Rounded upper value from computeRange. drawGrid and drawYLabels test rows from 0 up to 1.5 ×
     * this value.
     */
    float maxValue;       // 图中最大可能显示的值
    float minValue;
    /**
     * onDraw sets these from scrollOffset. originAge is the tick index at the left axis, startAge
     * is three columns right of it and endAge six, which is the right edge.
     */
    float startAge;       // 显示的横坐标范围，以横坐标刻度为单位
    float endAge;
    float originAge;      // 最左侧显示的横坐标位置
    /**
     * Axis title chosen by bindSeries for the current type and drawn last in onDraw. It must be
     * non-null by then, because its length is read.
     */
    String yTitle;

    /**
     * Current-age marker, decoded in init and recycled by unInit. drawCurrentAge skips it when it
     * is null.
     */
    Bitmap currentBitmap;
    /**
     * Standard tables as points of value and time in seconds, each loaded once per list by
     * loadStandards. In preterm mode the lists bound to the current type are shifted right by
     * termOffset in place.
     */
    private ArrayList<GrowthPoint> heightAverage;   // 平均身高线
    private ArrayList<GrowthPoint> heightP10;       // 10%身高线
    private ArrayList<GrowthPoint> heightP90;       // 90%身高线
    private ArrayList<GrowthPoint> heightMinus3Sd;  // -3SD 身高线
    private ArrayList<GrowthPoint> heightPlus3Sd;   // +3SD 身高线

    private ArrayList<GrowthPoint> weightAverage;   // 平均体重线
    private ArrayList<GrowthPoint> weightP10;       // 10%体重线
    private ArrayList<GrowthPoint> weightP90;       // 90%体重线
    private ArrayList<GrowthPoint> weightMinus3Sd;  // -3SD 体重线
    private ArrayList<GrowthPoint> weightPlus3Sd;   // +3SD 体重线

    private ArrayList<GrowthPoint> headAverage;   // 平均头围线
    private ArrayList<GrowthPoint> headP10;       // 10%头围线
    private ArrayList<GrowthPoint> headP90;       // 90%头围线
    private ArrayList<GrowthPoint> headMinus3Sd;  // -3SD 头围线
    private ArrayList<GrowthPoint> headPlus3Sd;   // +3SD 头围线

    /**
     * Refers to heightPoints, weightPoints or headPoints, whichever matches the type.
     */
    ArrayList<GrowthPoint> babyPoints; // 宝宝的数据点
    /**
     * Aliases that bindSeries points at the current type's standard tables. The drawing code reads
     * only these, never the per-type fields.
     */
    ArrayList<GrowthPoint> averagePoints;
    ArrayList<GrowthPoint> p10Points;
    ArrayList<GrowthPoint> p90Points;
    ArrayList<GrowthPoint> minus3SdPoints;
    ArrayList<GrowthPoint> plus3SdPoints;

    /**
     * The caller's lists from updateGrowthData, held by reference, so shifts and clears made here
     * act on the caller's objects.
     */
    ArrayList<GrowthPoint> heightPoints;
    ArrayList<GrowthPoint> weightPoints;
    ArrayList<GrowthPoint> headPoints;

    /**
     * Seconds added to each baby point time in preterm mode: gestational age at birth minus 24
     * weeks. init sets it, and it stays 0 when the baby has no EDC time. E.g. a birth 32 weeks
     * after the reference moment gives 8 weeks, so a point at birth lands on axis index 4, the
     * 32-week tick.
     */
    long edcOffset;
    private long termOffset; // 24周到40周之间的偏移量（秒）
    private int weeksToTerm; // 24周到40周之间的周数
    /**
     * Kept at 24. halfSpan, the preterm ticks, headOffset in onDraw and the preterm filters all
     * assume this start.
     */
    private int preWeeks = 24; // 早产曲线起始周数

    /**
     * Only init assigns it, and only to true, when a PretermModule is passed. unInit leaves it
     * unchanged.
     */
    private boolean isPreterm;
    private ArrayList<GrowthPoint> preHeight3; // 早产身高浮线
    private ArrayList<GrowthPoint> preHeight10;
    private ArrayList<GrowthPoint> preHeight50;
    private ArrayList<GrowthPoint> preHeight90;
    private ArrayList<GrowthPoint> preHeight97;

    private ArrayList<GrowthPoint> preWeight3; // 早产体重浮线
    private ArrayList<GrowthPoint> preWeight10;
    private ArrayList<GrowthPoint> preWeight50;
    private ArrayList<GrowthPoint> preWeight90;
    private ArrayList<GrowthPoint> preWeight97;

    private ArrayList<GrowthPoint> preHead3; // 早产头围浮线
    private ArrayList<GrowthPoint> preHead10;
    private ArrayList<GrowthPoint> preHead50;
    private ArrayList<GrowthPoint> preHead90;
    private ArrayList<GrowthPoint> preHead97;

    /**
     * Plot rectangle the fill methods use to find which recorded curve points are on screen. It is
     * created lazily, refreshed on every fill and dropped by unInit.
     */
    Rect clipRect = null;
    /**
     * computeRange sets it to (current-age index − 1, at least 1) × columnWidth. onTouch lets the
     * view scroll left by at most the smaller of this and the data width.
     */
    float maxScroll = 0;
    /**
     * Only tested for null in init, where a non-null module turns on preterm mode.
     */
    private PretermModule pretermModule;
    /**
     * init uses it to look up the baby in BabyDataMgr and read its EDC time.
     */
    private long babyId;

    /**
     * 当前类型对应的早产浮线
     */
    private ArrayList<GrowthPoint> preterm3Points,
            preterm10Points,
            preterm50Points,
            preterm90Points,
            preterm97Points;


    /**
     * Dash of 10 on and 5 off for the reference curves. init builds a separate local 5/5 dash for
     * the grid.
     */
    DashPathEffect dashEffect = new DashPathEffect(new float[]{10, 5}, 0);

    /**
     * Screen coordinates of the outer curve points. drawPercentileCurves and drawPretermCurves
     * fill them in curve order during each draw, and the fill methods read them right after. A
     * fill built before its curves are drawn would use the previous frame's points.
     */
    ArrayList<Float> minus3SdXs = new ArrayList<>();
    ArrayList<Float> minus3SdYs = new ArrayList<>();
    ArrayList<Float> plus3SdXs = new ArrayList<>();
    ArrayList<Float> plus3SdYs = new ArrayList<>();
    ArrayList<Float> preterm3Xs = new ArrayList<>();
    ArrayList<Float> preterm3Ys = new ArrayList<>();
    ArrayList<Float> preterm97Xs = new ArrayList<>();
    ArrayList<Float> preterm97Ys = new ArrayList<>();

    /**
     * Optional listener, told after each move and each resetScroll whether the preterm span is
     * still in reach.
     */
    private PretermScrollCallback scrollCallback;

    /**
     * Inflation constructor. The view draws nothing of its own until setupView has run and set
     * initialized.
     */
    public GrowthGraphView(Context context, AttributeSet attrs) {
        super(context, attrs);
        DWViewUtils.closeHDWIInO_MR1(this);
    }

    public GrowthGraphView(Context context) {
        super(context);
        DWViewUtils.closeHDWIInO_MR1(this);
    }

    /**
     * Order matters here. updateDimensions must run first, because updateAxisPoints and
     * computeRange (reached through bindSeries) read plotWidth, plotHeight and columnWidth.
     * Setting initialized after bindSeries means shiftPointsByOffset shifts the standard curves on
     * the first call only. It runs from updateGrowthData and onSizeChanged and reads the axis
     * lists and tables loaded by init.
     */
    private void setupView() {
        updateDimensions();
        updateAxisPoints();
        bindSeries();  // 数据
        initialized = true;
        setFocusable(true);
        setFocusableInTouchMode(true);

        setOnTouchListener(this);
    }

    /**
     * Consumes every event and redraws after each one. A down event stores the pointer, and a move
     * scrolls by the x delta and clamps the result. Vertical movement is ignored and no fling is
     * tracked.
     */
    @Override
    public boolean onTouch(View arg0, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touchStart.x = event.getX();
                touchStart.y = event.getY();
                break;
            case MotionEvent.ACTION_MOVE: {
                float x = event.getX();
                scrollOffset.x += x - touchStart.x;
                scrollOffset.x = Math.min(scrollOffset.x, 0);
                // dataWidth is how far the ticks, plus half a column, reach past the plot. E.g. 20
                // ticks, 100 px columns and a 600 px plot give 19.5 × 100 − 600 = 1350; with
                // maxScroll 900 the offset then stays within −900 to 0.
                float dataWidth = Math.max(0,
                        (getAxisTimes(growthType) == null ? 0.0f : getAxisTimes(growthType).size() - 1 + 0.5f) * columnWidth - plotWidth);
                float dWidth = Math.min(maxScroll, dataWidth);
                scrollOffset.x = Math.max(0.0f - dWidth, scrollOffset.x);
                // Moving the anchor makes the next move apply only its own delta.
                touchStart.x = event.getX();
                touchStart.y = event.getY();

                if (scrollCallback != null) {
                    // The term tick sits at paddingLeft + scroll + halfSpan × columnWidth, so this
                    // is true while that tick has not passed left of the y axis. It is sent even
                    // when the chart is not in preterm mode.
                    scrollCallback.onScrollDone(Math.abs(scrollOffset.x) < halfSpan * columnWidth);
                }
                break;
            }
        }
        invalidate();
        return true;
    }

    /**
     * Always true, so a parent that asks before intercepting leaves horizontal drags to this view.
     */
    @Override
    public boolean canScrollHorizontally(int direction) {
        return true;
    }

    @Override
    public boolean canScrollHorizontallyFroyo(int direction) {
        return canScrollHorizontally(direction);
    }

    /**
     * Sets preterm state, paddings, paints and scales, then loads the axis and reference tables
     * for the type; birthday must already be set. isPreterm, weeksToTerm and termOffset are
     * assigned before initAxisData because the axis builders and parsePretermStandard read them.
     * Every loader skips lists that already exist, so loaded lists are reused until unInit.
     */
    public void init(GrowthType type, GrowthScratch scratch, PretermModule module, long babyId) {
        this.babyId = babyId;
        this.pretermModule = module;
        if (pretermModule != null) {
            isPreterm = true;
            BabyData baby = BabyDataMgr.getInstance().getBaby(babyId);
            // Without a baby record or EDC time, edcOffset keeps its previous value (0 on a fresh
            // view) and baby points are not moved.
            if (baby != null && baby.getEdcTime() != null) {
                // 40周的秒数
                long betweenSecond = 280 * 24 * 60 * 60;
                // Seconds of the moment 280 days before the EDC time, so birthday minus this value
                // is gestational age at birth.
                long edcTime = baby.getEdcTime().getTime() / 1000 - betweenSecond;
                edcOffset = birthday / 1000 - edcTime - preWeeks * 7 * 24 * 60 * 60L;
            }
        }

        // 16 weeks from 24 to 40. termOffset is the same span in seconds (9,676,800) and halfSpan
        // becomes 8.
        weeksToTerm = 40 - preWeeks;
        termOffset = weeksToTerm * 7 * 24 * 60 * 60L;
        halfSpan = weeksToTerm / 2;
        paddingTop = getResources().getDimension(R.dimen.growth_graph_padding_top);
        paddingBottom = getResources().getDimension(R.dimen.growth_graph_padding_button);
        // With no right padding the plot runs to the view edge, and the right-edge labels and the
        // margin masking in onDraw are laid out on that basis.
        paddingRight = 0;
        paddingLeft = getResources().getDimension(R.dimen.growth_graph_padding_left);

        final float axisWidth = getResources().getDimension(R.dimen.growth_line_stroke_width);
        float babyLineWidth = getResources().getDimension(R.dimen.growth_line_stroke_width2);
        float boundWidth = getResources().getDimension(R.dimen.growth_preterm_inside_width);
        pointRadius = getResources().getDimension(R.dimen.growth_point_radius);

        currentBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_growth_current_age);
        // Converts dp values to pixels with the display density.
        bitmapBottomMargin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getContext().getResources().getDisplayMetrics());
        bitmapOffsetX = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getContext().getResources().getDisplayMetrics());

        axisPaint.setColor(getResources().getColor(R.color.text_prompt_2));
        axisPaint.setAntiAlias(true);
        axisPaint.setStrokeWidth(axisWidth);

        referencePaint.setColor(getResources().getColor(R.color.pt_graph_view_stoke));
        referencePaint.setAntiAlias(true);
        referencePaint.setStrokeWidth(axisWidth);
        referencePaint.setPathEffect(dashEffect);
        babyPaint.setColor(0xff6ee426);
        babyPaint.setAntiAlias(true);
        babyPaint.setStrokeWidth(babyLineWidth);

        highlightPaint.setColor(getResources().getColor(R.color.text_prompt_2));
        highlightPaint.setAntiAlias(true);
        highlightPaint.setStrokeWidth(axisWidth);

        backgroundPaint.setColor(getResources().getColor(R.color.bg_card_item));
        backgroundPaint.setStyle(Paint.Style.FILL);

        // Fill for the preterm span rectangle. It is drawn before the grid, so everything else
        // lies on top.
        shadePaint.setColor(0x19a9ccfe);
        shadePaint.setStyle(Paint.Style.FILL);

        yTextPaint.setColor(getResources().getColor(R.color.text_normal));
        yTextPaint.setTextSize(getResources().getDimension(R.dimen.growth_graph_y_textsize));
        yTextPaint.setAntiAlias(true);
        yNumOffset = getResources().getDimension(R.dimen.growth_graph_y_num_offset);
        yGuidePaint.setColor(getResources().getColor(R.color.text_Y1));
        yGuidePaint.setAntiAlias(true);
        yGuidePaint.setStyle(Paint.Style.STROKE);
        float dis = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getContext().getResources().getDisplayMetrics());
        // 4 dp dash and gap for the current-age guide.
        DashPathEffect effect = new DashPathEffect(new float[]{dis, dis, dis, dis}, 1);
        yGuidePaint.setPathEffect(effect);
        yGuidePaint.setStrokeWidth(axisWidth);
        yGuidePaint.setTextSize(getResources().getDimension(R.dimen.growth_graph_x_textsize));

        xTextPaint.setTextSize(getResources().getDimension(R.dimen.growth_graph_x_textsize));
        xTextPaint.setColor(getResources().getColor(R.color.text_normal));
        xTextPaint.setAntiAlias(true);
        xNumOffset = getResources().getDimension(R.dimen.growth_graph_x_num_offset);

        titlePaint.setTextSize(getResources().getDimension(R.dimen.growth_graph_xy_textsize));
        titlePaint.setColor(getResources().getColor(R.color.text_normal));
        titlePaint.setAntiAlias(true);
        yTitleOffset = getResources().getDimension(R.dimen.growth_graph_yTitle_offset);

        descTextPaint.setTextSize(getResources().getDimension(R.dimen.growth_graph_x_textsize));
        descTextPaint.setColor(getResources().getColor(R.color.text_desc));
        descTextPaint.setAntiAlias(true);

        dividerPaint.setColor(getResources().getColor(R.color.divider));
        dividerPaint.setAntiAlias(true);
        dividerPaint.setStrokeWidth(boundWidth);
        dividerPaint.setStyle(Paint.Style.STROKE);
        // Local dash, separate from the dashEffect field, used only for grid lines.
        DashPathEffect dashEffect = new DashPathEffect(new float[]{5, 5}, 0);
        dividerPaint.setPathEffect(dashEffect);

        heightScale = getResources().getDimension(R.dimen.growth_scaleheight);
        weightScale = getResources().getDimension(R.dimen.growth_scaleweight);
        pathPaint.setColor(getResources().getColor(R.color.growth_graph_view_path));
        // Alpha is set after the color because setColor replaces the alpha as well.
        pathPaint.setAlpha(0x19);

        dukeLength = getResources().getDimension(R.dimen.growth_dukelength);

        // Receives the type as an argument because growthType is only assigned below.
        initAxisData(getContext(), type);

        growthType = type;
        this.scratch = scratch;

        // Starting scale only; computeRange replaces pixelsPerUnit when setupView runs.
        if (growthType == GrowthType.GHEIGHT_B || growthType == GrowthType.GHEIGHT_G) {
            pixelsPerUnit = heightScale;
        } else {
            pixelsPerUnit = weightScale;
        }
    }

    /**
     * 更新面板的基本尺寸
     */
    private void updateDimensions() {
        // Plot size excludes the paddings. E.g. a 720 × 600 view with paddingLeft 60 and
        // paddingRight 0 gives plotWidth 660.
        plotWidth = getWidth() - paddingRight - paddingLeft;
        plotHeight = getHeight() - paddingTop - paddingBottom;

        // Six intervals per visible width. The 3 and 6 in onDraw's age window and the offsets in
        // resetScroll depend on this count.
        columnWidth = plotWidth / 6.0f;
    }

    /**
     * 更新坐标轴端点
     */
    private void updateAxisPoints() {
        // The origin is the lower-left plot corner; bottomRightPoint shares its y.
        originPoint = new FloatPoint(paddingLeft, getHeight() - paddingBottom);
        topLeftPoint = new FloatPoint(originPoint.x, paddingTop);
        bottomRightPoint = new FloatPoint(getWidth() - paddingRight, originPoint.y);
    }

    /**
     * 根据数据点，计算显示范围
     */
    private void computeRange() {
        // The first and last average points are taken as the lowest and highest values, then
        // widened by the ends of the ±3SD lists. If averagePoints is null, the previous values are
        // the start (0 on a fresh view).
        if (averagePoints != null) {
            maxValue = averagePoints.get(averagePoints.size() - 1).value;
            minValue = averagePoints.get(0).value;
        }

        if (minus3SdPoints != null && minus3SdPoints.size() > 0) {
            maxValue = Math.max(maxValue, minus3SdPoints.get(minus3SdPoints.size() - 1).value);
        }
        if (minus3SdPoints != null && minus3SdPoints.size() > 0) {
            minValue = Math.min(minValue, minus3SdPoints.get(0).value);
        }

        if (plus3SdPoints != null && plus3SdPoints.size() > 0) {
            maxValue = Math.max(maxValue, plus3SdPoints.get(plus3SdPoints.size() - 1).value);
        }
        if (plus3SdPoints != null && plus3SdPoints.size() > 0) {
            minValue = Math.min(minValue, plus3SdPoints.get(0).value);
        }

        boolean isGHeight = (growthType == GrowthType.GHEIGHT_B || growthType == GrowthType.GHEIGHT_G);
        if (isGHeight) {
            // For height, max is rounded to a ten and then ten is added, and min is rounded down
            // to a ten: 110.3 becomes 110 and then 120, and 45.6 becomes 40.
            maxValue = ((int) (maxValue + 0.5) / 10 * 10 + 10);
            minValue = ((int) minValue / 10 * 10);
        } else {
            // Other types round on tenths in the same way: 17.23 → 172.3 → 172 → 180 → 18.0, and
            // 2.5 → 25 → 20 → 2.0.
            maxValue *= 10;
            minValue *= 10;
            maxValue = ((int) (maxValue + 0.5) / 10 * 10 + 10);
            minValue = ((int) (minValue) / 10 * 10);
            maxValue /= 10;
            minValue /= 10;
        }

        // Current age in axis seconds. Preterm mode adds termOffset so the age matches the shifted
        // axis.
        long time = System.currentTimeMillis() / 1000 - birthday / 1000;
        float maxAxis = timeToAxis(time, growthType);
        if (isPreterm) {
            time = System.currentTimeMillis() / 1000 + termOffset - birthday / 1000;
            maxAxis = timeToAxis(time, growthType);
        }

        if (maxAxis == -2) {
            maxAxis = Math.max(getAxisTimes(growthType).size() - 1, 0);
        }

        // maxScroll allows scrolling until one column before the current age, and at least one
        // column. E.g. an age at index 10.4 gives 9.4 × columnWidth.
        maxAxis -= 1;
        maxAxis = Math.max(maxAxis, 1);
        maxScroll = maxAxis * columnWidth;

        // timeMin and timeMax bound the six-column window that starts at that index. The ±3SD
        // values around this window and across the first six ticks feed the scale limits below.
        long timeMax = indexToTime(Math.max(maxAxis, 1.0f) + 6);
        long timeMin = indexToTime(Math.max(maxAxis, 1.0f));
        // d3Max_5 is the band height at the window's right end. max is the larger of two spans:
        // +3SD at tick 6 minus −3SD at time 0, and +3SD at timeMax minus −3SD at timeMin.
        float d3Max_5 = getPlus3Sd(getContext(), timeMax, growthType) - getMinus3Sd(getContext(), timeMax, growthType);
        float sDMaxMin = getMinus3Sd(getContext(), 0, growthType);
        // Reads tick 6, so the axis needs at least seven ticks.
        float sdMaxMax = getPlus3Sd(getContext(), getAxisTimes(growthType).get(6), growthType);
        float sDMinMin = getMinus3Sd(getContext(), timeMin, growthType);
        float sdMinMax = getPlus3Sd(getContext(), timeMax, growthType);
        float max = Math.max(sdMaxMax - sDMaxMin, sdMinMax - sDMinMin);

        if (isGHeight) {
            yStepValue = 2;
            // Floors the band at 2 units so the division below stays finite.
            d3Max_5 = Math.max(d3Max_5, 2);
            // The band at timeMax must fit in 58% of the plot and the larger span in 90%. E.g.
            // plotHeight 500 and a 20-unit band give 0.58 × 500 / 20 = 14.5 px per unit before the
            // heightScale cap.
            pixelsPerUnit = Math.min(heightScale, 0.58f * plotHeight / d3Max_5);
            if (max > 0.0f) {
                pixelsPerUnit = Math.min(pixelsPerUnit, 0.90f * plotHeight / max);
            }
            // Once the scale is at or below half the resource scale, rows are tested every 4 units
            // instead of 2.
            if (pixelsPerUnit <= heightScale / 2) {
                yStepValue = 4;
            }

            // For height, the final scale is tied to the columns: ten value units per column
            // width, so 110 px columns give 11 px per unit. The limits above then only choose
            // yStepValue.
            pixelsPerUnit = columnWidth / 10.0f;
        } else {
            yStepValue = 1;
            // The same limits apply to the other types, with a floor of 1 unit and rows every 1 or
            // 2 units.
            d3Max_5 = Math.max(d3Max_5, 1);
            pixelsPerUnit = Math.min(weightScale, 0.58f * plotHeight / d3Max_5);

            if (max > 0.0f) {
                pixelsPerUnit = Math.min(pixelsPerUnit, 0.90f * plotHeight / max);
            }
            if (pixelsPerUnit <= weightScale / 2) {
                yStepValue = 2;
            }
        }
    }

    /**
     * Scrolls so the current age sits about 5.4 columns right of the y axis, limited to the data
     * range, then reports the preterm state to the callback.
     */
    private void resetScroll() {
        if (!initialized) {
            return;
        }

        try {
            long time = System.currentTimeMillis() / 1000 - birthday / 1000;
            float base = timeToAxis(time, growthType);
            if (isPreterm) {
                // Preterm mode adds edcOffset, the same shift the baby points get, so the scroll
                // target lines up with them.
                time = System.currentTimeMillis() / 1000 + edcOffset - birthday / 1000;
                base = timeToAxis(time, growthType);
            }

            if (base == -2 && getAxisTimes(growthType) != null) {
                base = Math.max(getAxisTimes(growthType).size() - 1, 0);
            }

            // Same data width as in onTouch: all ticks plus half a column past the plot.
            float max_offset = Math.max(0.0f, (getAxisTimes(growthType).size() - 1 + 0.5f) * columnWidth - plotWidth);
            // With base 10.4 and 100 px columns, (5.4 − 10.4) × 100 = −500, and the age is drawn
            // at paddingLeft − 500 + 1040 = paddingLeft + 540. Ages left of 5.4 give a positive
            // value, which the next line clamps to 0.
            float minOffset = (5.3999996f - base) * columnWidth;
            minOffset = Math.min(0.0f, minOffset);
            // Keeps whichever value is larger, so the view never scrolls past the end of the data.
            minOffset = 0.0f - max_offset >= minOffset ? 0.0f - max_offset : minOffset;
            scrollOffset.x = minOffset;

            if (scrollCallback != null) {
                scrollCallback.onScrollDone(Math.abs(scrollOffset.x) < halfSpan * columnWidth);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Layer order matters. The shade, grid, curves and fills come first, then the axes, percentile
     * labels, current-age marker and baby points. Background strips then cover the margins, and
     * the axis labels and title are drawn last so the strips cannot hide them. Each value v is
     * drawn at y = minOriginY − v × valueScale.
     */
    @Override
    public void onDraw(Canvas canvas) {
        if (!initialized) {
            super.onDraw(canvas);
            return;
        }

        float minOriginY;
        float valueScale = pixelsPerUnit;

        // 24 weeks in seconds. Preterm tables are stored as gestational-age seconds, so an axis
        // time plus headOffset reads them, and a table time minus headOffset plots them.
        long headOffset = 24 * 7 * 24 * 60 * 60L; // 早产曲线起始于24周
        int yInterval = 0; //Y坐标轴线的间隔
        // Grid lines every 10 units for height and every 5 otherwise.
        if (growthType == GrowthType.GHEIGHT_B || growthType == GrowthType.GHEIGHT_G) {
            yInterval = 10;
        } else {
            yInterval = 5;
        }

        // Ages in columns, from the scroll. With scroll −500 and 100 px columns, originAge is 5,
        // startAge 8 and endAge 11.
        startAge = 3.0f - scrollOffset.x / columnWidth;
        endAge = 6.0f - scrollOffset.x / columnWidth;
        originAge = 0.0f - scrollOffset.x / columnWidth;
        long startTime = indexToTime(startAge);
        long endTime = indexToTime(endAge);
        long originTime = indexToTime(originAge);
        // In preterm mode the frame zooms in when the spread between the lowest and highest curves
        // at startTime is narrower than one grid interval.
        if (isPreterm) {
            //滑动过程中检测的y轴最大值和最小值
            float max = getPlus3SdAdjusted(startTime, growthType);
            float min = getMinus3SdAdjusted(startTime, growthType);

            // Before the term tick, the preterm tables give that spread instead of the spliced
            // standard ones.
            if (startAge < halfSpan) {
                min = getPreterm3Sd(getContext(), startTime + headOffset, growthType);
                max = getPreterm97(getContext(), startTime + headOffset, growthType);
            }

            if ((max - min) < yInterval) {
                try {
                    // The zoom factor is interval / spread, capped at 8; e.g. a 2-unit spread with
                    // interval 5 gives 2.5. Float division by a zero spread yields infinity, which
                    // the cap turns into 8.
                    valueScale *= Math.min(yInterval / (max - min), 8);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // The base for minOriginY is the average value mid-window. Preterm mode uses the spliced
        // average, or the preterm 50% table before the term tick.
        minOriginY = getAverage(getContext(), startTime, growthType);
        if (isPreterm) {
            minOriginY = getAverageAdjusted(getContext(), startTime, growthType);
            if (startAge < halfSpan) {
                minOriginY = getPreterm50(getContext(), startTime + headOffset, growthType);
            }
        }

        // maxOriginY is +3SD at the right edge, and originY is the lowest curve at the left edge.
        // originY comes from the preterm 3% table while the left edge is in the preterm span.
        float maxOriginY = getPlus3Sd(getContext(), endTime, growthType);
        float originY = getMinus3Sd(getContext(), originTime, growthType);
        if (originTime < termOffset && isPreterm) {
            originY = getPreterm3Sd(getContext(), originTime + headOffset, growthType);
        }

        // Turns the three values into the screen y of value 0; see clampY.
        minOriginY = clampY(valueScale, minOriginY, maxOriginY, originY);
        // Screen x of axis index 0; index i is drawn at offsetX + i × columnWidth.
        float offsetX = scrollOffset.x + paddingLeft;
        //绘制早产区域背景
        if (isPreterm) {
            // Shades from the y axis to the term tick at offsetX + halfSpan × columnWidth.
            canvas.drawRect(originPoint.x, paddingTop, offsetX + halfSpan * columnWidth, originPoint.y, shadePaint);
        }
        drawGrid(canvas, valueScale, yInterval, minOriginY, offsetX);
        drawCurves(canvas, valueScale, minOriginY, offsetX);
        drawPretermCurves(canvas, valueScale, headOffset, minOriginY, offsetX);

        canvas.drawLine((int) topLeftPoint.x, topLeftPoint.y, (int) originPoint.x, originPoint.y, axisPaint);
        canvas.drawLine(originPoint.x, originPoint.y, bottomRightPoint.x + paddingRight,
                bottomRightPoint.y, axisPaint);

        // Preterm labels are used while the right edge is still before the term tick plus half the
        // left padding, in columns. E.g. 8 + 30 / 100 = 8.3 with 60 px padding and 100 px columns.
        if (isPreterm && endAge < halfSpan + paddingLeft / 2 / columnWidth) {
            drawPretermPercentLabels(canvas, valueScale, headOffset, endTime, minOriginY);
        } else {
            drawPercentLabels(canvas, valueScale, minOriginY);
        }

        drawCurrentAge(canvas, offsetX);

        // Segments join consecutive baby points, and each segment's end gets a dot. The first
        // point's dot is drawn after the loop, so a single point shows as one dot.
        int size = (babyPoints == null) ? 0 : babyPoints.size();
        if (babyPoints != null && size > 0) {
            int i = 0;
            for (; i < size - 1; i++) {
                GrowthPoint startPoint = babyPoints.get(i);
                GrowthPoint endPoint = babyPoints.get(i + 1);
                float yStart = minOriginY - startPoint.value * valueScale;
                float yEnd = minOriginY - endPoint.value * valueScale;

                float xStart = offsetX + timeToAxis(startPoint.time, growthType) * columnWidth;
                float xEnd = offsetX + timeToAxis(endPoint.time, growthType) * columnWidth;
                canvas.drawLine(xStart, yStart, xEnd, yEnd, babyPaint); // 画线
                canvas.drawCircle(xEnd, yEnd, pointRadius, babyPaint); // 画点
            }

            GrowthPoint startPoint = babyPoints.get(0);
            float yStart = minOriginY - startPoint.value * valueScale;
            canvas.drawCircle(offsetX + timeToAxis(startPoint.time, growthType) * columnWidth,
                    yStart, pointRadius, babyPaint); // 画第一个点
        }

        // 遮盖坐标区域以外的部分
        canvas.drawRect(0, 0, originPoint.x, getHeight(), backgroundPaint);
        // Top and bottom strips; with paddingRight 0 no right strip is needed.
        canvas.drawRect(0, 0, getWidth(), topLeftPoint.y, backgroundPaint);
        canvas.drawRect(0, originPoint.y, getWidth(), getHeight(), backgroundPaint);

        // 在最终画好曲线后再画坐标轴标签，避免被遮盖
        drawXLabels(canvas, offsetX, getAxisTimes(growthType).size());
        // Y labels use the same valueScale and minOriginY as the curves, so they line up with the
        // grid rows.
        drawYLabels(canvas, valueScale, minOriginY);
        // In English the title is moved right by 15 sp.
        int isEN = 0;
        if (LanguageConfig.isEnglish()) {
            isEN = BTScreenUtils.sp2px(getContext(), 15);
        }
        // The title is centred on the y axis and sits one text height above the plot top.
        titlePaint.getTextBounds(yTitle, 0, yTitle.length(), textBounds);
        canvas.drawText(yTitle, topLeftPoint.x - textBounds.width() / 2 + isEN,
                topLeftPoint.y - textBounds.height(), titlePaint);
    }

    /**
     * Draws a dashed guide from the x axis to the plot top at the current age. The marker bitmap
     * goes just right of the guide, resting bitmapBottomMargin above the axis.
     */
    private void drawCurrentAge(Canvas canvas, float offsetX) {
        long time = System.currentTimeMillis() / 1000 - birthday / 1000;
        float x = timeToAxis(time, growthType);
        // Preterm mode adds edcOffset, as resetScroll does, so the guide matches the shifted baby
        // points.
        if (isPreterm) {
            time = System.currentTimeMillis() / 1000 + edcOffset - birthday / 1000;
            x = timeToAxis(time, growthType);
        }

        // timeToAxis gives 0 for non-positive ages, so nothing is drawn then, nor at the very
        // first tick.
        if (x > 0 && currentBitmap != null) {
            float offsetCurrentX = offsetX + x * columnWidth;
            Path path = new Path();
            path.moveTo(offsetCurrentX, originPoint.y);
            path.lineTo(offsetCurrentX, topLeftPoint.y);

            // The path takes yGuidePaint's stroke style and its 4 dp dash.
            canvas.drawPath(path, yGuidePaint);
            canvas.drawBitmap(currentBitmap, offsetCurrentX + bitmapOffsetX,
                    bottomRightPoint.y - currentBitmap.getHeight() - bitmapBottomMargin, null);
        }
    }

    /**
     * Walks values from 0 in yStepValue steps, keeps the rows inside the plot and labels only some
     * of them, depending on the type.
     */
    private void drawYLabels(Canvas canvas, float valueScale, float minOriginY) {
        double isShowLabel = maxValue * 1.5;
        // Float counter; yStepValue is a whole number, so the row values stay exact.
        for (float i = 0f; i <= isShowLabel; i += yStepValue) {
            float value = minOriginY - i * valueScale;
            if (value > originPoint.y) {
                continue;
            }
            if (value < topLeftPoint.y) {
                continue;
            }
            boolean isGHeightType = (growthType == GrowthType.GHEIGHT_B || growthType == GrowthType.GHEIGHT_G);
            String txt = null;
            if (isGHeightType) {
                // Height labels only multiples of ten.
                if ((int) i % 10 == 0) {
                    txt = String.valueOf((int) i);
                }
            } else if (originAge < halfSpan && isPreterm && (growthType == GrowthType.GWEIGHT_B || growthType == GrowthType.GWEIGHT_G)) {
                // Weight within the preterm span labels every row.
                if ((i % 1) == 0) {
                    txt = String.valueOf((int) i);
                }
            } else {
                // Everywhere else only multiples of five get labels.
                if ((i % 5) == 0) {
                    txt = String.valueOf((int) i);
                }
            }
            if (txt != null) {
                yTextPaint.getTextBounds(txt, 0, txt.length(), textBounds);
                // Right-aligned two tick lengths left of the axis. Subtracting half of ascent +
                // descent centres the text on the row.
                canvas.drawText(txt, originPoint.x - dukeLength * 2 - textBounds.width(),
                        value - (yTextPaint.ascent() + yTextPaint.descent()) / 2, yTextPaint);
            }
        }
    }

    /**
     * Labels each tick whose x is at or right of the y axis.
     */
    private void drawXLabels(Canvas canvas, float offsetX, int size) {
        for (int i = 0; i < size; i++) {
            // Rounds to the nearest pixel.
            int x = (int) (i * columnWidth + offsetX + 0.5f);
            String label = null;
            if (getAxisLabels(growthType) != null && i < getAxisLabels(growthType).size()) {
                label = getAxisLabels(growthType).get(i);
            }
            // Ticks scrolled left of the axis are skipped.
            if (x < originPoint.x) {
                continue;
            }
            // Empty labels, such as the unlabelled 24-week tick, are skipped.
            if (label == null || label.length() <= 0) {
                continue;
            }
            xTextPaint.getTextBounds(label, 0, label.length(), textBounds);
            // Every label except the first is centred on its tick; the first starts at the tick.
            if (i != 0) {
                x -= (textBounds.width() / 2);
            }
            canvas.drawText(label, x, originPoint.y + xNumOffset
                    - xTextPaint.ascent(), xTextPaint);
        }
    }

    /**
     * 画出右边百分比标识
     */
    private void drawPercentLabels(Canvas canvas, float valueScale, float minOriginY) {
        if (averagePoints != null && averagePoints.size() > 0) {
            // Labels are placed at the curve value one left padding inside the right edge. E.g.
            // endAge 11, 60 px padding and 100 px columns read the time at index 10.4.
            long centerTime = indexToTime(endAge - paddingLeft / columnWidth);
            float centerValue = getAverage(getContext(), centerTime, growthType);
            float y = minOriginY - centerValue * valueScale;
            String label = "50%";
            xTextPaint.getTextBounds(label, 0, label.length(), textBounds);
            // This x makes the label end half the left padding before the right view edge.
            canvas.drawText(label, plotWidth + paddingLeft / 2 - textBounds.width(), y - xTextPaint.descent(), descTextPaint);
        }
        // The 10% and 90% labels appear only in preterm mode, matching drawCurves.
        if (p10Points != null && p10Points.size() > 0 && isPreterm) {
            long p10Time = indexToTime(endAge - paddingLeft / columnWidth);
            float p10Value = getP10Value(p10Time, growthType);
            float y = minOriginY - p10Value * valueScale;
            String label = "10%";
            xTextPaint.getTextBounds(label, 0, label.length(), textBounds);
            canvas.drawText(label, plotWidth + paddingLeft / 2 - textBounds.width(), y - xTextPaint.descent(), descTextPaint);
        }
        if (p90Points != null && p90Points.size() > 0 && isPreterm) {
            long p90Time = indexToTime(endAge - paddingLeft / columnWidth);
            float p90Value = getP90Value(p90Time, growthType);
            float y = minOriginY - p90Value * valueScale;
            String label = "90%";
            xTextPaint.getTextBounds(label, 0, label.length(), textBounds);
            canvas.drawText(label, plotWidth + paddingLeft / 2 - textBounds.width(), y
                    - xTextPaint.descent(), descTextPaint);
        }
        if (minus3SdPoints != null && minus3SdPoints.size() > 0) {
            long sD3Time = indexToTime(endAge - paddingLeft / columnWidth);
            float sd3Value = getMinus3Sd(getContext(), sD3Time, growthType);
            float y = minOriginY - sd3Value * valueScale;
            String label = "3%";
            xTextPaint.getTextBounds(label, 0, label.length(), textBounds);
            canvas.drawText(label, plotWidth + paddingLeft / 2 - textBounds.width(), y
                            - xTextPaint.descent(),
                    descTextPaint);
        }
        if (plus3SdPoints != null && plus3SdPoints.size() > 0) {
            long s90SDTime = indexToTime(endAge - paddingLeft / columnWidth);
            float sd90Value = getPlus3Sd(getContext(), s90SDTime, growthType);
            float y = minOriginY - sd90Value * valueScale;
            String label = "97%";
            xTextPaint.getTextBounds(label, 0, label.length(), textBounds);
            canvas.drawText(label, plotWidth + paddingLeft / 2 - textBounds.width(), y - xTextPaint.descent(), descTextPaint);
        }
    }

    /**
     * Right-edge labels read from the preterm tables at the right edge's time plus headOffset,
     * each centred vertically on its curve.
     */
    private void drawPretermPercentLabels(Canvas canvas, float valueScale, long headOffset, long endTime, float minOriginY) {
        if (preterm50Points != null && preterm50Points.size() > 0) {
            long preterm50Time = endTime + headOffset;
            float preterm50Value = getPreterm50(getContext(), preterm50Time, growthType);
            float y = minOriginY - preterm50Value * valueScale;

            String label = "50%";
            xTextPaint.getTextBounds(label, 0, label.length(), textBounds);
            // Adding half the text height centres the label on the curve.
            canvas.drawText(label, plotWidth + paddingLeft / 2 - textBounds.width(), y + textBounds.height() / 2, descTextPaint);
        }
        if (preterm3Points != null && preterm3Points.size() > 0) {
            long preterm3Time = endTime + headOffset;
            float preterm3Value = getPreterm3Sd(getContext(), preterm3Time, growthType);
            float y = minOriginY - preterm3Value * valueScale;

            String label = "3%";
            xTextPaint.getTextBounds(label, 0, label.length(), textBounds);
            canvas.drawText(label, plotWidth + paddingLeft / 2 - textBounds.width(), y + textBounds.height() / 2, descTextPaint);
        }

        if (preterm10Points != null && preterm10Points.size() > 0) {
            long preterm10Time = endTime + headOffset;
            float preterm10Value = valueForPretermP10(preterm10Time, growthType);
            float y = minOriginY - preterm10Value * valueScale;

            String label = "10%";
            xTextPaint.getTextBounds(label, 0, label.length(), textBounds);
            canvas.drawText(label, plotWidth + paddingLeft / 2 - textBounds.width(), y + textBounds.height() / 2, descTextPaint);
        }

        if (preterm90Points != null && preterm90Points.size() > 0) {
            long preterm90Time = endTime + headOffset;
            float preterm90Value = valueForPretermP90(preterm90Time, growthType);
            float y = minOriginY - preterm90Value * valueScale;

            String label = "90%";
            xTextPaint.getTextBounds(label, 0, label.length(), textBounds);
            canvas.drawText(label, plotWidth + paddingLeft / 2 - textBounds.width(), y + textBounds.height() / 2, descTextPaint);
        }

        if (plus3SdPoints != null && plus3SdPoints.size() > 0) {
            long preterm97Time = endTime + headOffset;
            float preterm97Value = getPreterm97(getContext(), preterm97Time, growthType);
            float y = minOriginY - preterm97Value * valueScale;

            String label = "97%";
            xTextPaint.getTextBounds(label, 0, label.length(), textBounds);
            canvas.drawText(label, plotWidth + paddingLeft / 2 - textBounds.width(), y + textBounds.height() / 2, descTextPaint);
        }
    }

    /**
     * Draws the five preterm curves, moving each table time back by headOffset onto the axis. It
     * also records the 3% and 97% screen points for fillPretermArea.
     */
    private void drawPretermCurves(Canvas canvas, float valueScale, long headOffset, float minOriginY, float offsetX) {
        if (isPreterm) {
            // Cleared every frame so that the fill uses only this frame's points.
            preterm3Xs.clear();
            preterm3Ys.clear();
            if (preterm3Points != null && !preterm3Points.isEmpty()) {
                GrowthPoint startPoint, endPoint;// 早产3%
                float yStart, yEnd, xStart, xEnd;
                int size = preterm3Points.size();

                int i = 0;
                for (; i < size - 1; i++) {
                    startPoint = preterm3Points.get(i);
                    endPoint = preterm3Points.get(i + 1);
                    yStart = minOriginY - startPoint.value * valueScale;
                    yEnd = minOriginY - endPoint.value * valueScale;

                    // The table time minus 24 weeks puts a 40-week point on the term tick.
                    xStart = offsetX + timeToAxis(startPoint.time - headOffset, growthType) * columnWidth;
                    xEnd = offsetX + timeToAxis(endPoint.time - headOffset, growthType) * columnWidth;
                    canvas.drawLine(xStart, yStart, xEnd, yEnd, referencePaint);
                    preterm3Xs.add(xStart);
                    preterm3Ys.add(yStart);
                    // Each segment records its start and the last one also records its end, so all
                    // n points are kept for n ≥ 2 and none for a single point.
                    if (i == size - 2) { // last of point
                        preterm3Xs.add(xEnd);
                        preterm3Ys.add(yEnd);
                    }
                }
            }

            if (preterm10Points != null && !preterm10Points.isEmpty()) {
                GrowthPoint startPoint, endPoint;// 早产10%
                float yStart, yEnd;
                int size = preterm10Points.size();

                for (int i = 0; i < size - 1; i++) {
                    startPoint = preterm10Points.get(i);
                    endPoint = preterm10Points.get(i + 1);
                    yStart = minOriginY - startPoint.value * valueScale;
                    yEnd = minOriginY - endPoint.value * valueScale;
                    canvas.drawLine(offsetX + timeToAxis(startPoint.time - headOffset, growthType) * columnWidth, yStart,
                            offsetX + timeToAxis(endPoint.time - headOffset, growthType) * columnWidth, yEnd,
                            referencePaint);
                }
            }

            if (preterm50Points != null && !preterm50Points.isEmpty()) {
                GrowthPoint startPoint, endPoint;// 早产平均线
                float yStart, yEnd;
                int size = preterm50Points.size();

                for (int i = 0; i < size - 1; i++) {
                    startPoint = preterm50Points.get(i);
                    endPoint = preterm50Points.get(i + 1);
                    yStart = minOriginY - startPoint.value * valueScale;
                    yEnd = minOriginY - endPoint.value * valueScale;
                    canvas.drawLine(offsetX + timeToAxis(startPoint.time - headOffset, growthType) * columnWidth, yStart,
                            offsetX + timeToAxis(endPoint.time - headOffset, growthType) * columnWidth, yEnd,
                            referencePaint);
                }
            }

            if (preterm90Points != null && !preterm90Points.isEmpty()) {
                GrowthPoint startPoint, endPoint;   // 早产90%
                float yStart, yEnd;
                int size = preterm90Points.size();

                for (int i = 0; i < size - 1; i++) {
                    startPoint = preterm90Points.get(i);
                    endPoint = preterm90Points.get(i + 1);
                    yStart = minOriginY - startPoint.value * valueScale;
                    yEnd = minOriginY - endPoint.value * valueScale;
                    canvas.drawLine(offsetX + timeToAxis(startPoint.time - headOffset, growthType) * columnWidth, yStart,
                            offsetX + timeToAxis(endPoint.time - headOffset, growthType) * columnWidth, yEnd,
                            referencePaint);
                }
            }

            preterm97Xs.clear();
            preterm97Ys.clear();
            if (preterm97Points != null && !preterm97Points.isEmpty()) {
                GrowthPoint startPoint, endPoint;// 早产97%
                float yStart, yEnd, xStart, xEnd;
                int size = preterm97Points.size();

                int i = 0;
                for (; i < size - 1; i++) {
                    startPoint = preterm97Points.get(i);
                    endPoint = preterm97Points.get(i + 1);
                    yStart = minOriginY - startPoint.value * valueScale;
                    yEnd = minOriginY - endPoint.value * valueScale;

                    xStart = offsetX + timeToAxis(startPoint.time - headOffset, growthType) * columnWidth;
                    xEnd = offsetX + timeToAxis(endPoint.time - headOffset, growthType) * columnWidth;
                    canvas.drawLine(xStart, yStart, xEnd, yEnd, referencePaint);
                    preterm97Xs.add(xStart);
                    preterm97Ys.add(yStart);
                    if (i == size - 2) { // last of point
                        preterm97Xs.add(xEnd);
                        preterm97Ys.add(yEnd);
                    }
                }
            }

            // Must follow the 3% and 97% loops, which fill the coordinate lists it reads.
            fillPretermArea(canvas);
        }
    }

    /**
     * Draws the average curve, the 10% and 90% curves in preterm mode, then the ±3SD curves and
     * the band fill between them.
     */
    private void drawCurves(Canvas canvas, float valueScale, float minOriginY, float offsetX) {
        GrowthPoint startPoint, endPoint;
        float yStart, yEnd;

        int size = averagePoints == null ? 0 : averagePoints.size();
        if (averagePoints != null) {
            for (int i = 0; i < size - 1; i++) {
                startPoint = averagePoints.get(i);
                endPoint = averagePoints.get(i + 1);
                yStart = minOriginY - startPoint.value * valueScale;
                yEnd = minOriginY - endPoint.value * valueScale;

                canvas.drawLine(offsetX + timeToAxis(startPoint.time, growthType) * columnWidth, yStart,
                        offsetX + timeToAxis(endPoint.time, growthType) * columnWidth, yEnd,
                        referencePaint);
            }
        }

        // Only preterm charts show the 10% and 90% standard curves.
        if (isPreterm) {
            size = p10Points == null ? 0 : p10Points.size();
            if (p10Points != null) {
                for (int i = 0; i < size - 1; i++) {
                    startPoint = p10Points.get(i);
                    endPoint = p10Points.get(i + 1);
                    yStart = minOriginY - startPoint.value * valueScale;
                    yEnd = minOriginY - endPoint.value * valueScale;

                    canvas.drawLine(offsetX + timeToAxis(startPoint.time, growthType) * columnWidth, yStart,
                            offsetX + timeToAxis(endPoint.time, growthType) * columnWidth, yEnd, referencePaint);
                }
            }
            size = p90Points == null ? 0 : p90Points.size();
            if (p90Points != null) {
                for (int i = 0; i < size - 1; i++) {
                    startPoint = p90Points.get(i);
                    endPoint = p90Points.get(i + 1);
                    yStart = minOriginY - startPoint.value * valueScale;
                    yEnd = minOriginY - endPoint.value * valueScale;

                    canvas.drawLine(offsetX + timeToAxis(startPoint.time, growthType) * columnWidth, yStart,
                            offsetX + timeToAxis(endPoint.time, growthType) * columnWidth, yEnd, referencePaint);
                }
            }
        }

        drawPercentileCurves(canvas, valueScale, minOriginY, offsetX);
        // The fill comes after drawPercentileCurves because it reads the coordinates recorded
        // there.
        fillPercentileArea(canvas);
    }

    /**
     * 画出-3SD和+3SD曲线，并记录坐标用于填充
     */
    private void drawPercentileCurves(Canvas canvas, float valueScale, float minOriginY, float offsetX) {
        // Records every point of both curves in screen space, in list order, so fillPercentileArea
        // can build a polygon from them.
        minus3SdXs.clear();
        minus3SdYs.clear();
        GrowthPoint startPoint, endPoint;
        float yStart, yEnd, xStart, xEnd;

        int size = minus3SdPoints == null ? 0 : minus3SdPoints.size();
        if (minus3SdPoints != null) {
            int i = 0;
            for (; i < size - 1; i++) {
                startPoint = minus3SdPoints.get(i);
                endPoint = minus3SdPoints.get(i + 1);
                yStart = minOriginY - startPoint.value * valueScale;
                yEnd = minOriginY - endPoint.value * valueScale;

                xStart = offsetX + timeToAxis(startPoint.time, growthType) * columnWidth;
                xEnd = offsetX + timeToAxis(endPoint.time, growthType) * columnWidth;
                canvas.drawLine(xStart, yStart, xEnd, yEnd, referencePaint);

                minus3SdXs.add(xStart);
                minus3SdYs.add(yStart);
                // Adds the final end point, giving all n points for n ≥ 2.
                if (i == size - 2) { // last of point
                    minus3SdXs.add(xEnd);
                    minus3SdYs.add(yEnd);
                }
            }
        }

        plus3SdXs.clear();
        plus3SdYs.clear();
        size = plus3SdPoints == null ? 0 : plus3SdPoints.size();
        if (plus3SdPoints != null) {
            int i = 0;
            for (; i < size - 1; i++) {
                startPoint = plus3SdPoints.get(i);
                endPoint = plus3SdPoints.get(i + 1);
                yStart = minOriginY - startPoint.value * valueScale;
                yEnd = minOriginY - endPoint.value * valueScale;

                xStart = offsetX + timeToAxis(startPoint.time, growthType) * columnWidth;
                xEnd = offsetX + timeToAxis(endPoint.time, growthType) * columnWidth;
                canvas.drawLine(xStart, yStart, xEnd, yEnd, referencePaint);

                plus3SdXs.add(xStart);
                plus3SdYs.add(yStart);
                if (i == size - 2) { // last of point
                    plus3SdXs.add(xEnd);
                    plus3SdYs.add(yEnd);
                }
            }
        }
    }

    /**
     * Draws a vertical line at each tick inside the plot and horizontal lines on rows that are
     * multiples of yInterval. Preterm weight charts also get a short line on every row across the
     * preterm span.
     */
    private void drawGrid(Canvas canvas, float valueScale, int yInterval, float minOriginY, float offsetX) {
        int xCount = getAxisTimes(growthType).size();
        for (int i = 0; i < xCount; i++) {
            float x = offsetX + i * columnWidth;
            // Ticks outside the plot are skipped rather than masked.
            if (x < paddingLeft || x > bottomRightPoint.x) {
                continue;
            }
            canvas.drawLine(x, topLeftPoint.y, x, originPoint.y, dividerPaint);
        }
        double isShowLabel = maxValue * 1.5;
        for (float i = 0f; i <= isShowLabel; i += yStepValue) {
            float y = minOriginY - i * valueScale;
            if (y > originPoint.y) {
                continue;
            }
            if (y < topLeftPoint.y) {
                continue;
            }
            // Rows are tested every yStepValue but drawn only on multiples of yInterval; e.g. step
            // 2 with interval 10 draws every fifth row.
            if (((int) i) % yInterval == 0) {
                canvas.drawLine(originPoint.x, y, bottomRightPoint.x, y, dividerPaint);
            }
            boolean isWB = (growthType == GrowthType.GWEIGHT_B || growthType == GrowthType.GWEIGHT_G);
            // isWB covers both weight types.
            if (isPreterm && isWB) {
                // Runs from the axis to the term tick for every row, including rows already drawn
                // above.
                canvas.drawLine(originPoint.x, y, halfSpan * columnWidth + offsetX, y, dividerPaint);
            }
        }
    }

    /**
     * Returns the screen y of value 0, starting with the average placed mid-plot. It then keeps
     * +3SD at the right edge at least 2 × paddingTop from the view top and stops the left edge's
     * lowest curve dropping below the axis. Finally it never lets value 0 sit above the axis. E.g.
     * paddingTop 10, plotHeight 500, scale 4 and average 100 give 10 + 250 + 400 = 660, so the
     * average draws at 260, mid-plot.
     */
    private float clampY(float valueScale, float y, float y2, float y3) {
        float minY = paddingTop + plotHeight / 2 + y * valueScale;
        float maxY = y2 * valueScale;
        minY = minY - maxY < paddingTop * 2 ? paddingTop * 2 + maxY : minY;

        y3 = y3 * valueScale;
        minY = minY - y3 > originPoint.y ? originPoint.y + y3 : minY;

        float x3 = 0.0f * valueScale;
        minY = minY - x3 < originPoint.y ? originPoint.y + x3 : minY;
        return minY;
    }

    /**
     * 填充早产3%与97%浮线之间的背景
     *
     * @param canvas
     */
    private void fillPretermArea(Canvas canvas) {
        // Builds one closed outline, the 3% points forward and then the 97% points backward, and
        // fills it with the translucent pathPaint.
        clipPath.reset();
        if (clipRect == null) {
            clipRect = new Rect((int) topLeftPoint.x, (int) topLeftPoint.y, (int) bottomRightPoint.x, (int) bottomRightPoint.y);
        } else {
            clipRect.left = (int) topLeftPoint.x;
            clipRect.top = (int) topLeftPoint.y;
            clipRect.right = (int) bottomRightPoint.x;
            clipRect.bottom = (int) bottomRightPoint.y;
        }

        // left and right are the first and last recorded points inside the plot rectangle, after
        // truncation to ints.
        int left = -1;
        for (int z = 0; z < preterm3Xs.size(); z++) {
            // Rect.contains excludes the right and bottom edges.
            if (clipRect.contains(preterm3Xs.get(z).intValue(), preterm3Ys.get(z).intValue())) {
                left = z;
                break;
            }
        }

        int right = -1;
        for (int z = preterm3Xs.size() - 1; z >= 0; z--) {
            if (clipRect.contains(preterm3Xs.get(z).intValue(), preterm3Ys.get(z).intValue())) {
                right = z;
                break;
            }
        }

        // Two extra points on each side carry the band past the plot edges, where the masking
        // strips hide it. If no point is inside, left becomes 0 and right 1, so only the first two
        // points are used.
        left = Math.max(0, left - 2);
        right = Math.min(preterm3Xs.size() - 1, right + 2);
        boolean isFirstIn3 = true;
        for (int i = left; i <= right; i++) {
            if (isFirstIn3) {
                clipPath.moveTo(preterm3Xs.get(i), preterm3Ys.get(i));
                isFirstIn3 = false;
            } else {
                clipPath.lineTo(preterm3Xs.get(i), preterm3Ys.get(i));
            }
        }

        left = -1;
        for (int z = 0; z < preterm97Xs.size(); z++) {
            if (clipRect.contains(preterm97Xs.get(z).intValue(), preterm97Ys.get(z).intValue())) {
                left = z;
                break;
            }
        }

        right = -1;
        for (int z = preterm97Xs.size() - 1; z >= 0; z--) {
            if (clipRect.contains(preterm97Xs.get(z).intValue(), preterm97Ys.get(z).intValue())) {
                right = z;
                break;
            }
        }

        left = Math.max(0, left - 2);
        right = Math.min(preterm97Xs.size() - 1, right + 2);
        // Walking the upper curve backwards closes the outline without crossing lines.
        for (int i = right; i >= left; i--) {
            clipPath.lineTo(preterm97Xs.get(i), preterm97Ys.get(i));
        }

        canvas.drawPath(clipPath, pathPaint);
    }

    /**
     * 填充浮线之间的背景
     *
     * @param canvas
     */
    private void fillPercentileArea(Canvas canvas) {
        // Builds the same outline as fillPretermArea from the −3SD and +3SD points, so the band
        // covers the whole range between them.
        clipPath.reset();
        if (clipRect == null) {
            clipRect = new Rect((int) topLeftPoint.x, (int) topLeftPoint.y, (int) bottomRightPoint.x, (int) bottomRightPoint.y);
        } else {
            clipRect.left = (int) topLeftPoint.x;
            clipRect.top = (int) topLeftPoint.y;
            clipRect.right = (int) bottomRightPoint.x;
            clipRect.bottom = (int) bottomRightPoint.y;
        }

        int left = -1;
        for (int z = 0; z < minus3SdXs.size(); z++) {
            if (clipRect.contains(minus3SdXs.get(z).intValue(), minus3SdYs.get(z).intValue())) {
                left = z;
                break;
            }
        }

        int right = -1;
        for (int z = minus3SdXs.size() - 1; z >= 0; z--) {
            if (clipRect.contains(minus3SdXs.get(z).intValue(), minus3SdYs.get(z).intValue())) {
                right = z;
                break;
            }
        }

        left = Math.max(0, left - 2);
        right = Math.min(minus3SdXs.size() - 1, right + 2);
        boolean isFirstIn3 = true;
        for (int i = left; i <= right; i++) {
            if (isFirstIn3) {
                clipPath.moveTo(minus3SdXs.get(i), minus3SdYs.get(i));
                isFirstIn3 = false;
            } else {
                clipPath.lineTo(minus3SdXs.get(i), minus3SdYs.get(i));
            }
        }

        left = -1;
        for (int z = 0; z < plus3SdXs.size(); z++) {
            if (clipRect.contains(plus3SdXs.get(z).intValue(), plus3SdYs.get(z).intValue())) {
                left = z;
                break;
            }
        }

        right = -1;
        for (int z = plus3SdXs.size() - 1; z >= 0; z--) {
            if (clipRect.contains(plus3SdXs.get(z).intValue(), plus3SdYs.get(z).intValue())) {
                right = z;
                break;
            }
        }

        left = Math.max(0, left - 2);
        right = Math.min(plus3SdXs.size() - 1, right + 2);
        for (int i = right; i >= left; i--) {
            clipPath.lineTo(plus3SdXs.get(i), plus3SdYs.get(i));
        }

        canvas.drawPath(clipPath, pathPaint);
    }

    /**
     * 将时间转换成x轴上的位置
     */
    private float timeToAxis(long x, GrowthType growthType) {
        // Finds the first tick at or after x and interpolates within the interval before it. With
        // ticks [0, 100, 300], x = 200 gives 1 + 100 / 200 = 1.5, x = 100 gives exactly 1, and any
        // x past 300 gives 2, the last index. Non-positive x and a missing axis give 0.
        if (x <= 0) {
            return 0.0f;
        }
        ArrayList<Long> axisTimes = getAxisTimes(growthType);
        if (axisTimes == null) {
            return 0.0f;
        }
        int days = 0;
        for (days = 0; days < (axisTimes.size()); days++) {
            if (x <= axisTimes.get(days)) {
                break;
            }
        }
        if (days == axisTimes.size()) {
            return Math.max(axisTimes.size() - 1, 0);
        } else if (days == 0) {
            return 0.0f;
        } else {
            long totalDays = axisTimes.get(days);
            long remainedDays = totalDays - axisTimes.get(days - 1);
            long expendedDays = x - axisTimes.get(days - 1);
            return (days - 1) + (float) expendedDays / remainedDays;
        }
    }

    /**
     * 将时间转换成数据点列表中的位置
     */
    private static float timeToIndex(long x, ArrayList<GrowthPoint> points) {
        // Same mapping as timeToAxis, but against the times of a point list, giving a fractional
        // index into that list.
        if (x <= 0) {
            return 0.0f;
        }
        if (points == null || points.isEmpty()) {
            return 0.0f;
        }
        int days = 0;
        for (days = 0; days < (points.size()); days++) {
            if (x <= points.get(days).time) {
                break;
            }
        }
        if (days == points.size()) {
            return Math.max(points.size() - 1, 0);
        } else if (days == 0) {
            return 0.0f;
        } else {
            long totalDays = points.get(days).time;
            long remainedDays = totalDays - points.get(days - 1).time;
            long expendedDays = x - points.get(days - 1).time;
            return (days - 1) + (float) expendedDays / remainedDays;
        }
    }

    /**
     * 在相邻数据点之间线性插值
     */
    private static float interpolateValue(long time, ArrayList<GrowthPoint> points) {
        // Linear interpolation of a curve at a given time. Points at times [0, 10, 20] with values
        // [3, 4, 6] give 5 at time 15 (index 1.5). Times before the first point give its value,
        // times after the last give the last value, and a null or empty list gives 0.
        if (points == null || points.isEmpty()) {
            return 0.0f;
        }
        float index = timeToIndex(time, points);
        int i = (int) index;
        if (i < 0) {
            return 0.0f;
        }
        int lower = Math.min(i, points.size() - 1);
        float value = points.get(lower).value;
        float fraction = index - lower;
        // Blends only when a next point exists; the last point is returned as is.
        if (fraction != 0.0f && lower < points.size() - 1) {
            value += (points.get(lower + 1).value - value) * fraction;
        }
        return value;
    }

    /**
     * Inverse of timeToAxis: 1.5 with ticks [0, 100, 300] gives 100 + 200 × 0.5 = 200. Indexes are
     * clamped to the tick range, so negatives give the first tick time and values past the end
     * give the last.
     */
    private long indexToTime(float value) {
        int index = (int) value;
        long axisTime = 0;

        try {
            index = Math.min(index, getAxisTimes(growthType).size() - 1);
            index = Math.max(index, 0);
            axisTime = getAxisTimes(growthType).get(index);
            float t = index;
            if (t >= value) {
                return axisTime;
            }

            // At the last tick there is no next interval to blend into.
            if (index == getAxisTimes(growthType).size() - 1) {
                return axisTime;
            }
            axisTime = (long) (axisTime + (getAxisTimes(growthType).get(index + 1) - axisTime) * (value - t));
        } catch (Exception e) {
            // A missing axis list is printed, and the result is then 0.
            e.printStackTrace();
        }

        return axisTime;
    }

    /**
     * Loads the ticks, then the standard tables, then the preterm tables. Each loader keeps lists
     * that already exist.
     */
    private void initAxisData(Context context, GrowthType growthType) {
        loadAxisData(context, growthType); // 加载年龄信息
        loadStandards(context, growthType); // 加载曲线信息
        loadPretermStandards(context, growthType); // 加载早产曲线
    }

    /**
     * 加载横坐标数据
     */
    private void loadAxisData(Context context, GrowthType type) {

        // Head types get their own monthly axis.
        if (type == GrowthType.GHEAD_B || type == GrowthType.GHEAD_G) {
            loadHeadAxisData(context);
            return;
        }

        // Built only once until unInit clears it, so the value of isPreterm at the first build
        // decides the layout.
        if (axisTimes == null) {
            axisTimes = new ArrayList<Long>();
            axisLabels = new ArrayList<>();
            loadAxisLabels(context, axisLabels, axisTimes);
            // Preterm layout: the birth label becomes the 40-week label, every tick moves right by
            // termOffset, and ticks at 14, 12, … 0 weeks after the 24-week start go in front. With
            // weeksToTerm 16 this adds 8 ticks labelled '' (24 weeks), 26 … 38, so the 40-week
            // tick lands at index 8, equal to halfSpan.
            if (isPreterm) {
                //原来第0个位置是"出生"，现在给出提示
                if (!axisLabels.isEmpty()) {
                    axisLabels.remove(0);
                }
                axisLabels.add(0, context.getResources().getString(R.string.growth_preterm_graph_time_title_format, weeksToTerm + preWeeks));
                List<Long> offsetTimes = new ArrayList<>();
                for (Long time : axisTimes) {
                    if (time != null) {
                        offsetTimes.add(time + termOffset);
                    }
                }
                axisTimes.clear();
                axisTimes.addAll(offsetTimes);
                // Each insert goes to the front, so counting down leaves the ticks in ascending
                // order.
                int weeks = weeksToTerm - 2;
                while (weeks >= 0) {
                    axisTimes.add(0, weeks * 7 * 24 * 60 * 60L);
                    // Week 0 is the 24-week start and stays unlabelled.
                    if (weeks == 0) {
                        axisLabels.add(0, "");
                    } else {
                        axisLabels.add(0, context.getResources().getString(R.string.growth_preterm_graph_time_title_format, preWeeks + weeks));
                    }
                    weeks -= 2;
                }
            }
        }
    }

    /**
     * 加载横坐标信息
     */
    private void loadAxisLabels(Context context, ArrayList<String> lables, ArrayList<Long> times) {
        // Appends ascending tick times in seconds since birth, one label per tick. The two lists
        // must stay the same length, because drawXLabels pairs them by index.
        boolean isCN = LanguageConfig.isChinese();
        // Preterm mode uses monthly ticks for the first year; otherwise ticks fall every two
        // months.
        if (isPreterm) {
            times.add(Long.valueOf(0));
            lables.add(context.getResources().getString(R.string.growth_come_into_the_world));
            times.add(Long.valueOf(2628028));
            lables.add(context.getResources().getString(R.string.growth_some_month_old, 1));
            times.add(Long.valueOf(5256057));
            lables.add(context.getResources().getString(R.string.growth_some_month_old, 2));
            times.add(Long.valueOf(7884086));
            lables.add(context.getResources().getString(R.string.growth_some_month_old, 3));
            times.add(Long.valueOf(10512115));
            lables.add(context.getResources().getString(R.string.growth_some_month_old, 4));
            times.add(Long.valueOf(13140144));
            lables.add(context.getResources().getString(R.string.growth_some_month_old, 5));
            times.add(Long.valueOf(15768172));
            if (isCN) {
                lables.add(context.getResources().getString(R.string.growth_half_year_old));
            } else {
                lables.add(context.getResources().getString(R.string.growth_some_month_old, 6));
            }
            times.add(Long.valueOf(18396202));
            lables.add(context.getResources().getString(R.string.growth_some_month_old, 7));
            times.add(Long.valueOf(21024230));
            lables.add(context.getResources().getString(R.string.growth_some_month_old, 8));
            times.add(Long.valueOf(23652258));
            lables.add(context.getResources().getString(R.string.growth_some_month_old, 9));
            times.add(Long.valueOf(26280288));
            lables.add(context.getResources().getString(R.string.growth_some_month_old, 10));
            times.add(Long.valueOf(28908316));
            lables.add(context.getResources().getString(R.string.growth_some_month_old, 11));
        } else {
            times.add(Long.valueOf(0));
            lables.add(context.getResources().getString(R.string.growth_come_into_the_world));
            times.add(Long.valueOf(5270400L));
            lables.add(context.getResources().getString(R.string.growth_some_month_old, 2));
            times.add(Long.valueOf(10454400L));
            lables.add(context.getResources().getString(R.string.growth_some_month_old, 4));
            times.add(Long.valueOf(15724800L));
            if (isCN) {
                lables.add(context.getResources().getString(R.string.growth_half_year_old));
            } else {
                lables.add(context.getResources().getString(R.string.growth_some_month_old, 6));
            }
            times.add(Long.valueOf(20908800L));
            lables.add(context.getResources().getString(R.string.growth_some_month_old, 8));
            times.add(Long.valueOf(26265600L));
            lables.add(context.getResources().getString(R.string.growth_some_month_old, 10));
        }
        // Shared tail: two-month ticks up to 3 years, then six-month ticks up to 18 years.
        times.add(Long.valueOf(31536000L));
        lables.add(context.getResources().getString(R.string.growth_some_year_old, 1));
        times.add(Long.valueOf(36720000L));
        lables.add(context.getResources().getString(R.string.growth_some_month_old, 14));
        times.add(Long.valueOf(41990400L));
        lables.add(context.getResources().getString(R.string.growth_some_month_old, 16));
        times.add(Long.valueOf(47260800L));
        lables.add(getMonthLabel(context, 18));
        times.add(Long.valueOf(52617600L));
        lables.add(context.getResources().getString(R.string.growth_some_month_old, 20));
        times.add(Long.valueOf(57801600L));
        lables.add(context.getResources().getString(R.string.growth_some_month_old, 22));
        times.add(Long.valueOf(63072000L));
        lables.add(context.getResources().getString(R.string.growth_some_year_old, 2));

        times.add(Long.valueOf(68342400L));
        lables.add(context.getResources().getString(R.string.growth_some_month_old, 26));
        times.add(Long.valueOf(73612800L));
        lables.add(context.getResources().getString(R.string.growth_some_month_old, 28));
        times.add(Long.valueOf(78883200L));
        lables.add(getMonthLabel(context, 30));
        times.add(Long.valueOf(84067200L));
        lables.add(context.getResources().getString(R.string.growth_some_month_old, 32));
        times.add(Long.valueOf(89510400L));
        lables.add(context.getResources().getString(R.string.growth_some_month_old, 34));
        times.add(Long.valueOf(94608000L));
        lables.add(context.getResources().getString(R.string.growth_some_year_old, 3));

        times.add(Long.valueOf(110377208L));
        lables.add(getMonthLabel(context, 42));
        times.add(Long.valueOf(126145376L));
        lables.add(context.getResources().getString(R.string.growth_some_year_old, 4));
        times.add(Long.valueOf(141913552L));
        lables.add(getMonthLabel(context, 54));
        times.add(Long.valueOf(157681728L));
        lables.add(context.getResources().getString(R.string.growth_some_year_old, 5));
        times.add(Long.valueOf(173449904L));
        lables.add(getMonthLabel(context, 66));
        times.add(Long.valueOf(189218064L));
        lables.add(context.getResources().getString(R.string.growth_some_year_old, 6));
        times.add(Long.valueOf(204986240L));
        lables.add(getMonthLabel(context, 78));
        times.add(Long.valueOf(220754416L));
        lables.add(context.getResources().getString(R.string.growth_some_year_old, 7));
        times.add(Long.valueOf(236522592L));
        lables.add(getMonthLabel(context, 90));
        times.add(Long.valueOf(252290752L));
        lables.add(context.getResources().getString(R.string.growth_some_year_old, 8));
        times.add(Long.valueOf(268058928L));
        lables.add(getMonthLabel(context, 102));
        times.add(Long.valueOf(283827104L));
        lables.add(context.getResources().getString(R.string.growth_some_year_old, 9));
        times.add(Long.valueOf(299595264L));
        lables.add(getMonthLabel(context, 114));
        times.add(Long.valueOf(315363456L));
        lables.add(context.getResources().getString(R.string.growth_some_year_old, 10));
        times.add(Long.valueOf(331131616L));
        lables.add(getMonthLabel(context, 126));
        times.add(Long.valueOf(346899808L));
        lables.add(context.getResources().getString(R.string.growth_some_year_old, 11));
        times.add(Long.valueOf(362667968L));
        lables.add(getMonthLabel(context, 138));
        times.add(Long.valueOf(378436128L));
        lables.add(context.getResources().getString(R.string.growth_some_year_old, 12));
        times.add(Long.valueOf(394204320L));
        lables.add(getMonthLabel(context, 150));
        times.add(Long.valueOf(409972480L));
        lables.add(context.getResources().getString(R.string.growth_some_year_old, 13));
        times.add(Long.valueOf(425740672L));
        lables.add(getMonthLabel(context, 162));
        times.add(Long.valueOf(441508832L));
        lables.add(context.getResources().getString(R.string.growth_some_year_old, 14));
        times.add(Long.valueOf(457276992L));
        lables.add(getMonthLabel(context, 174));
        times.add(Long.valueOf(473045184L));
        lables.add(context.getResources().getString(R.string.growth_some_year_old, 15));
        times.add(Long.valueOf(488813344L));
        lables.add(getMonthLabel(context, 186));
        times.add(Long.valueOf(504581504L));
        lables.add(context.getResources().getString(R.string.growth_some_year_old, 16));
        times.add(Long.valueOf(520349696L));
        lables.add(getMonthLabel(context, 198));
        times.add(Long.valueOf(536117856L));
        lables.add(context.getResources().getString(R.string.growth_some_year_old, 17));
        times.add(Long.valueOf(551886016L));
        lables.add(getMonthLabel(context, 210));
        times.add(Long.valueOf(567654208L));
        lables.add(context.getResources().getString(R.string.growth_some_year_old, 18));
    }

    /**
     * In Chinese, passes month / 12 to the half-year string (e.g. 42 gives 3); other languages
     * show the month count.
     */
    private String getMonthLabel(Context context, int month) {
        if (LanguageConfig.isChinese()) {
            return context.getResources().getString(R.string.growth_some_and_half_year_old, month / 12);
        } else {
            return context.getResources().getString(R.string.growth_some_month_old, month);
        }
    }

    /**
     * 加载头围横坐标数据
     *
     * @param context
     */
    private void loadHeadAxisData(Context context) {
        // Builds the head axis once, with monthly ticks up to 3 years. In preterm mode it gets the
        // same two-week prefix and termOffset shift as loadAxisData.
        if (headAxisTimes == null) {
            headAxisTimes = new ArrayList<Long>();
            headAxisLabels = new ArrayList<String>();

            ArrayList<Long> yAxisTimes = headAxisTimes;
            ArrayList<String> yAxisLabels = headAxisLabels;
            yAxisTimes.add(Long.valueOf(0));
            yAxisLabels.add(context.getResources().getString(R.string.growth_come_into_the_world));
            yAxisTimes.add(Long.valueOf(2628028));
            yAxisLabels.add(context.getResources().getString(
                    R.string.growth_some_month_old, 1));
            yAxisTimes.add(Long.valueOf(5256057));
            yAxisLabels.add(context.getResources().getString(
                    R.string.growth_some_month_old, 2));
            yAxisTimes.add(Long.valueOf(7884086));
            yAxisLabels.add(context.getResources().getString(
                    R.string.growth_some_month_old, 3));
            yAxisTimes.add(Long.valueOf(10512115));
            yAxisLabels.add(context.getResources().getString(
                    R.string.growth_some_month_old, 4));
            yAxisTimes.add(Long.valueOf(13140144));
            yAxisLabels.add(context.getResources().getString(
                    R.string.growth_some_month_old, 5));
            yAxisTimes.add(Long.valueOf(15768172));
            if (LanguageConfig.isChinese()) {
                yAxisLabels.add(context.getResources().getString(R.string.growth_half_year_old));
            } else {
                yAxisLabels.add(context.getResources().getString(R.string.growth_some_month_old, 6));
            }
            yAxisTimes.add(Long.valueOf(18396202));
            yAxisLabels.add(context.getResources().getString(
                    R.string.growth_some_month_old, 7));
            yAxisTimes.add(Long.valueOf(21024230));
            yAxisLabels.add(context.getResources().getString(
                    R.string.growth_some_month_old, 8));
            yAxisTimes.add(Long.valueOf(23652258));
            yAxisLabels.add(context.getResources().getString(
                    R.string.growth_some_month_old, 9));
            yAxisTimes.add(Long.valueOf(26280288));
            yAxisLabels.add(context.getResources().getString(
                    R.string.growth_some_month_old, 10));
            yAxisTimes.add(Long.valueOf(28908316));
            yAxisLabels.add(context.getResources().getString(
                    R.string.growth_some_month_old, 11));
            yAxisTimes.add(Long.valueOf(31536344));
            yAxisLabels.add(context.getResources().getString(
                    R.string.growth_some_year_old, 1));
            yAxisTimes.add(Long.valueOf(34164372));
            yAxisLabels.add(context.getResources().getString(
                    R.string.growth_some_month_old, 13));
            yAxisTimes.add(Long.valueOf(36792404));
            yAxisLabels.add(context.getResources().getString(
                    R.string.growth_some_month_old, 14));
            yAxisTimes.add(Long.valueOf(39420432L));
            yAxisLabels.add(context.getResources().getString(
                    R.string.growth_some_month_old, 15));
            yAxisTimes.add(Long.valueOf(42048460L));
            yAxisLabels.add(context.getResources().getString(
                    R.string.growth_some_month_old, 16));
            yAxisTimes.add(Long.valueOf(44676488L));
            yAxisLabels.add(context.getResources().getString(
                    R.string.growth_some_month_old, 17));
            yAxisTimes.add(Long.valueOf(47304516L));
            if (LanguageConfig.isChinese()) {
                yAxisLabels.add(context.getResources().getString(
                        R.string.growth_some_and_half_year_old, 1));
            } else {
                yAxisLabels.add(context.getResources().getString(
                        R.string.growth_some_month_old, 18));
            }
            yAxisTimes.add(Long.valueOf(49932548L));
            yAxisLabels.add(context.getResources().getString(
                    R.string.growth_some_month_old, 19));
            yAxisTimes.add(Long.valueOf(52560576L));
            yAxisLabels.add(context.getResources().getString(
                    R.string.growth_some_month_old, 20));
            yAxisTimes.add(Long.valueOf(55188604L));
            yAxisLabels.add(context.getResources().getString(
                    R.string.growth_some_month_old, 21));
            yAxisTimes.add(Long.valueOf(57816632L));
            yAxisLabels.add(context.getResources().getString(
                    R.string.growth_some_month_old, 22));
            yAxisTimes.add(Long.valueOf(60444660L));
            yAxisLabels.add(context.getResources().getString(
                    R.string.growth_some_month_old, 23));
            yAxisTimes.add(Long.valueOf(63072688L));
            yAxisLabels.add(context.getResources().getString(
                    R.string.growth_some_year_old, 2));
            yAxisTimes.add(Long.valueOf(65700720L));
            yAxisLabels.add(context.getResources().getString(
                    R.string.growth_some_month_old, 25));
            yAxisTimes.add(Long.valueOf(68328744L));
            yAxisLabels.add(context.getResources().getString(
                    R.string.growth_some_month_old, 26));
            yAxisTimes.add(Long.valueOf(70956776L));
            yAxisLabels.add(context.getResources().getString(
                    R.string.growth_some_month_old, 27));
            yAxisTimes.add(Long.valueOf(73584808L));
            yAxisLabels.add(context.getResources().getString(
                    R.string.growth_some_month_old, 28));
            yAxisTimes.add(Long.valueOf(76212832L));
            yAxisLabels.add(context.getResources().getString(
                    R.string.growth_some_month_old, 29));
            yAxisTimes.add(Long.valueOf(78840864L));
            if (LanguageConfig.isChinese()) {
                yAxisLabels.add(context.getResources().getString(
                        R.string.growth_some_and_half_year_old, 2));
            } else {
                yAxisLabels.add(context.getResources().getString(
                        R.string.growth_some_month_old, 30));
            }
            yAxisTimes.add(Long.valueOf(81468888L));
            yAxisLabels.add(context.getResources().getString(
                    R.string.growth_some_month_old, 31));
            yAxisTimes.add(Long.valueOf(84096920L));
            yAxisLabels.add(context.getResources().getString(
                    R.string.growth_some_month_old, 32));
            yAxisTimes.add(Long.valueOf(86724952L));
            yAxisLabels.add(context.getResources().getString(
                    R.string.growth_some_month_old, 33));
            yAxisTimes.add(Long.valueOf(89352976L));
            yAxisLabels.add(context.getResources().getString(
                    R.string.growth_some_month_old, 34));
            yAxisTimes.add(Long.valueOf(91981008L));
            yAxisLabels.add(context.getResources().getString(
                    R.string.growth_some_month_old, 35));
            yAxisTimes.add(Long.valueOf(94609032L));
            yAxisLabels.add(context.getResources().getString(
                    R.string.growth_some_year_old, 3));

            // Same preterm relabelling and prefix as in loadAxisData, applied to the head lists.
            if (isPreterm) {
                //原来第0个位置是"出生"，现在给出提示
                if (!yAxisLabels.isEmpty()) {
                    yAxisLabels.remove(0);
                }
                yAxisLabels.add(0, context.getResources().getString(R.string.growth_preterm_graph_time_title_format, weeksToTerm + preWeeks));
                List<Long> offsetTimes = new ArrayList<>();
                for (Long time : yAxisTimes) {
                    if (time != null) {
                        offsetTimes.add(time + termOffset);
                    }
                }
                yAxisTimes.clear();
                yAxisTimes.addAll(offsetTimes);
                int weeks = weeksToTerm - 2;
                while (weeks >= 0) {
                    yAxisTimes.add(0, weeks * 7 * 24 * 60 * 60L);
                    if (weeks == 0) {
                        yAxisLabels.add(0, "");
                    } else {
                        yAxisLabels.add(0, context.getResources().getString(R.string.growth_preterm_graph_time_title_format, preWeeks + weeks));
                    }
                    weeks -= 2;
                }
            }
        }
    }

    /**
     * 加载曲线数据，根据不同的类型
     */
    private void loadStandards(Context context, GrowthType type) {
        // Loads the five standard tables for the type; any other type loads nothing.
        if (type == GrowthType.GHEIGHT_B) {
            loadBoyHeight(context);
        } else if (type == GrowthType.GHEIGHT_G) {
            loadGirlHeight(context);
        } else if (type == GrowthType.GWEIGHT_B) {
            loadBoyWeight(context);
        } else if (type == GrowthType.GWEIGHT_G) {
            loadGirlWeight(context);
        } else if (type == GrowthType.GHEAD_B) {
            loadBoyHead(context);
        } else if (type == GrowthType.GHEAD_G) {
            loadGirlHead(context);
        }
    }

    /**
     * Head tables are timed by months only, so parseStandard gets no day array. Each list is
     * loaded once, from the preterm resource variant when isPreterm is set.
     */
    private void loadGirlHead(Context context) {
        if (context == null) {
            return;
        }

        int[] month = null;

        if (headAverage == null) {
            headAverage = new ArrayList<GrowthPoint>();
            month = context.getResources().getIntArray(R.array.growth_headw_time_month);
            parseStandard(headAverage, context.getResources().getStringArray(isPreterm ? R.array.girl_headw_pingjun_preterm : R.array.girl_headw_pingjun), null, month);
        }
        if (headP10 == null) {
            headP10 = new ArrayList<GrowthPoint>();
            month = context.getResources().getIntArray(R.array.growth_headw_time_month);
            parseStandard(headP10, context.getResources().getStringArray(isPreterm ? R.array.girl_headw_p10_preterm : R.array.girl_headw_p10), null, month);
        }
        if (headP90 == null) {
            headP90 = new ArrayList<GrowthPoint>();
            month = context.getResources().getIntArray(R.array.growth_headw_time_month);
            parseStandard(headP90, context.getResources().getStringArray(isPreterm ? R.array.girl_headw_p90_preterm : R.array.girl_headw_p90), null, month);
        }
        if (headMinus3Sd == null) {
            headMinus3Sd = new ArrayList<GrowthPoint>();
            // month is null here only if the three lists above had already been loaded.
            if (month == null) {
                month = context.getResources().getIntArray(R.array.growth_headw_time_month);
            }
            parseStandard(headMinus3Sd, context.getResources().getStringArray(isPreterm ? R.array.girl_headw_nsd3_preterm : R.array.girl_headw_nsd3), null, month);
        }
        if (headPlus3Sd == null) {
            headPlus3Sd = new ArrayList<GrowthPoint>();
            if (month == null) {
                month = context.getResources().getIntArray(R.array.growth_headw_time_month);
            }
            parseStandard(headPlus3Sd, context.getResources().getStringArray(isPreterm ? R.array.girl_headw_psd3_preterm : R.array.girl_headw_psd3), null, month);
        }
    }

    private void loadBoyHead(Context context) {
        if (context == null) {
            return;
        }

        int[] month = null;

        if (headAverage == null) {
            headAverage = new ArrayList<GrowthPoint>();
            month = context.getResources().getIntArray(R.array.growth_headw_time_month);
            parseStandard(headAverage, context.getResources().getStringArray(isPreterm ? R.array.boy_headw_pingjun_preterm : R.array.boy_headw_pingjun), null, month);
        }
        if (headP10 == null) {
            headP10 = new ArrayList<GrowthPoint>();
            month = context.getResources().getIntArray(R.array.growth_headw_time_month);
            parseStandard(headP10, context.getResources().getStringArray(isPreterm ? R.array.boy_headw_p10_preterm : R.array.boy_headw_p10), null, month);
        }
        if (headP90 == null) {
            headP90 = new ArrayList<GrowthPoint>();
            month = context.getResources().getIntArray(R.array.growth_headw_time_month);
            parseStandard(headP90, context.getResources().getStringArray(isPreterm ? R.array.boy_headw_p90_preterm : R.array.boy_headw_p90_preterm), null, month);
        }
        if (headMinus3Sd == null) {
            headMinus3Sd = new ArrayList<GrowthPoint>();
            if (month == null) {
                month = context.getResources().getIntArray(R.array.growth_headw_time_month);
            }
            parseStandard(headMinus3Sd, context.getResources().getStringArray(isPreterm ? R.array.boy_headw_nsd3_preterm : R.array.boy_headw_nsd3), null, month);
        }
        if (headPlus3Sd == null) {
            headPlus3Sd = new ArrayList<GrowthPoint>();
            if (month == null) {
                month = context.getResources().getIntArray(R.array.growth_headw_time_month);
            }
            parseStandard(headPlus3Sd, context.getResources().getStringArray(isPreterm ? R.array.boy_headw_psd3_preterm : R.array.boy_headw_psd3), null, month);
        }
    }

    private void loadGirlWeight(Context context) {
        if (context == null) {
            return;
        }

        int[] days = null;
        int[] month = null;
        // Weight and height tables are timed by the day array first and then the month array.
        if (weightAverage == null) {
            weightAverage = new ArrayList<GrowthPoint>();
            days = context.getResources().getIntArray(R.array.growth_time_day);
            month = context.getResources().getIntArray(R.array.growth_time_month);
            parseStandard(weightAverage, context.getResources().getStringArray(isPreterm ? R.array.girl_weight_pingjun_preterm : R.array.girl_weight_pingjun), days, month);
        }
        if (weightP10 == null) {
            weightP10 = new ArrayList<GrowthPoint>();
            days = context.getResources().getIntArray(R.array.growth_time_day);
            month = context.getResources().getIntArray(R.array.growth_time_month);
            parseStandard(weightP10, context.getResources().getStringArray(isPreterm ? R.array.girl_weight_p10_preterm : R.array.girl_weight_p10), days, month);
        }
        if (weightP90 == null) {
            weightP90 = new ArrayList<GrowthPoint>();
            days = context.getResources().getIntArray(R.array.growth_time_day);
            month = context.getResources().getIntArray(R.array.growth_time_month);
            parseStandard(weightP90, context.getResources().getStringArray(isPreterm ? R.array.girl_weight_p90_preterm : R.array.girl_weight_p90), days, month);
        }
        if (weightMinus3Sd == null) {
            weightMinus3Sd = new ArrayList<GrowthPoint>();
            if (days == null) {
                days = context.getResources().getIntArray(R.array.growth_time_day);
            }
            if (month == null) {
                month = context.getResources().getIntArray(R.array.growth_time_month);
            }
            parseStandard(weightMinus3Sd, context.getResources().getStringArray(isPreterm ? R.array.girl_weight_nsd3_preterm : R.array.girl_weight_nsd3), days, month);
        }
        if (weightPlus3Sd == null) {
            weightPlus3Sd = new ArrayList<GrowthPoint>();
            if (days == null) {
                days = context.getResources().getIntArray(R.array.growth_time_day);
            }
            if (month == null) {
                month = context.getResources().getIntArray(R.array.growth_time_month);
            }
            parseStandard(weightPlus3Sd, context.getResources().getStringArray(isPreterm ? R.array.girl_weight_psd3_preterm : R.array.girl_weight_psd3), days, month);
        }
    }

    /**
     * Same steps as loadGirlWeight, using the boy resources.
     */
    private void loadBoyWeight(Context context) {
        if (context == null) {
            return;
        }

        int[] days = null;
        int[] month = null;
        if (weightAverage == null) {
            weightAverage = new ArrayList<GrowthPoint>();
            days = context.getResources().getIntArray(R.array.growth_time_day);
            month = context.getResources().getIntArray(R.array.growth_time_month);
            parseStandard(weightAverage, context.getResources().getStringArray(isPreterm ? R.array.boy_weight_pingjun_preterm : R.array.boy_weight_pingjun), days, month);
        }
        if (weightP10 == null) {
            weightP10 = new ArrayList<GrowthPoint>();
            days = context.getResources().getIntArray(R.array.growth_time_day);
            month = context.getResources().getIntArray(R.array.growth_time_month);
            parseStandard(weightP10, context.getResources().getStringArray(isPreterm ? R.array.boy_weight_p10_preterm : R.array.boy_weight_p10), days, month);
        }
        if (weightP90 == null) {
            weightP90 = new ArrayList<GrowthPoint>();
            days = context.getResources().getIntArray(R.array.growth_time_day);
            month = context.getResources().getIntArray(R.array.growth_time_month);
            parseStandard(weightP90, context.getResources().getStringArray(isPreterm ? R.array.boy_weight_p90_preterm : R.array.boy_weight_p90), days, month);
        }
        if (weightMinus3Sd == null) {
            weightMinus3Sd = new ArrayList<GrowthPoint>();
            if (days == null) {
                days = context.getResources().getIntArray(R.array.growth_time_day);
            }
            if (month == null) {
                month = context.getResources().getIntArray(R.array.growth_time_month);
            }
            parseStandard(weightMinus3Sd, context.getResources().getStringArray(isPreterm ? R.array.boy_weight_nsd3_preterm : R.array.boy_weight_nsd3), days, month);
        }
        if (weightPlus3Sd == null) {
            weightPlus3Sd = new ArrayList<GrowthPoint>();
            if (days == null) {
                days = context.getResources().getIntArray(R.array.growth_time_day);
            }
            if (month == null) {
                month = context.getResources().getIntArray(R.array.growth_time_month);
            }
            parseStandard(weightPlus3Sd, context.getResources().getStringArray(isPreterm ? R.array.boy_weight_psd3_preterm : R.array.boy_weight_psd3), days, month);
        }
    }

    /**
     * Same pattern as the weight loaders, using the girl height resources.
     */
    private void loadGirlHeight(Context context) {
        if (context == null) {
            return;
        }

        int[] days = null;
        int[] month = null;
        if (heightAverage == null) {
            heightAverage = new ArrayList<GrowthPoint>();
            // 加载原始数据
            days = context.getResources().getIntArray(R.array.growth_time_day);
            month = context.getResources().getIntArray(R.array.growth_time_month);
            parseStandard(heightAverage, context.getResources().getStringArray(isPreterm ? R.array.girl_height_pingjun_preterm : R.array.girl_height_pingjun), days, month);
        }
        if (heightP10 == null) {
            heightP10 = new ArrayList<GrowthPoint>();
            days = context.getResources().getIntArray(R.array.growth_time_day);
            month = context.getResources().getIntArray(R.array.growth_time_month);
            parseStandard(heightP10, context.getResources().getStringArray(isPreterm ? R.array.girl_height_p10_preterm : R.array.girl_height_p10), days, month);
        }
        if (heightP90 == null) {
            heightP90 = new ArrayList<GrowthPoint>();
            days = context.getResources().getIntArray(R.array.growth_time_day);
            month = context.getResources().getIntArray(R.array.growth_time_month);
            parseStandard(heightP90, context.getResources().getStringArray(isPreterm ? R.array.girl_height_p90_preterm : R.array.girl_height_p90), days, month);
        }
        if (heightMinus3Sd == null) {
            heightMinus3Sd = new ArrayList<GrowthPoint>();
            if (days == null) {
                days = context.getResources().getIntArray(R.array.growth_time_day);
            }
            if (month == null) {
                month = context.getResources().getIntArray(R.array.growth_time_month);
            }
            parseStandard(heightMinus3Sd, context.getResources().getStringArray(isPreterm ? R.array.girl_height_nsd3_preterm : R.array.girl_height_nsd3), days, month);
        }
        if (heightPlus3Sd == null) {
            heightPlus3Sd = new ArrayList<GrowthPoint>();
            if (days == null) {
                days = context.getResources().getIntArray(R.array.growth_time_day);
            }
            if (month == null) {
                month = context.getResources().getIntArray(R.array.growth_time_month);
            }
            parseStandard(heightPlus3Sd, context.getResources().getStringArray(isPreterm ? R.array.girl_height_psd3_preterm : R.array.girl_height_psd3), days, month);
        }
    }

    /**
     * Same pattern, using the boy height resources.
     */
    private void loadBoyHeight(Context context) {
        if (context == null) {
            return;
        }

        int[] days = null;
        int[] month = null;
        if (heightAverage == null) {
            heightAverage = new ArrayList<GrowthPoint>();
            // 加载原始数据
            days = context.getResources().getIntArray(R.array.growth_time_day);
            month = context.getResources().getIntArray(R.array.growth_time_month);
            parseStandard(heightAverage, context.getResources().getStringArray(isPreterm ? R.array.boy_height_pingjun_preterm : R.array.boy_height_pingjun), days, month);
        }
        if (heightP10 == null) {
            heightP10 = new ArrayList<GrowthPoint>();
            days = context.getResources().getIntArray(R.array.growth_time_day);
            month = context.getResources().getIntArray(R.array.growth_time_month);
            parseStandard(heightP10, context.getResources().getStringArray(isPreterm ? R.array.boy_height_p10_preterm : R.array.boy_height_p10), days, month);
        }
        if (heightP90 == null) {
            heightP90 = new ArrayList<GrowthPoint>();
            days = context.getResources().getIntArray(R.array.growth_time_day);
            month = context.getResources().getIntArray(R.array.growth_time_month);
            parseStandard(heightP90, context.getResources().getStringArray(isPreterm ? R.array.boy_height_p90_preterm : R.array.boy_height_p90), days, month);
        }
        if (heightMinus3Sd == null) {
            heightMinus3Sd = new ArrayList<GrowthPoint>();
            if (days == null) {
                days = context.getResources().getIntArray(R.array.growth_time_day);
            }
            if (month == null) {
                month = context.getResources().getIntArray(R.array.growth_time_month);
            }
            parseStandard(heightMinus3Sd, context.getResources().getStringArray(isPreterm ? R.array.boy_height_nsd3_preterm : R.array.boy_height_nsd3), days, month);
        }
        if (heightPlus3Sd == null) {
            heightPlus3Sd = new ArrayList<GrowthPoint>();
            if (days == null) {
                days = context.getResources().getIntArray(R.array.growth_time_day);
            }
            if (month == null) {
                month = context.getResources().getIntArray(R.array.growth_time_month);
            }
            parseStandard(heightPlus3Sd, context.getResources().getStringArray(isPreterm ? R.array.boy_height_psd3_preterm : R.array.boy_height_psd3), days, month);
        }
    }

    /**
     * Turns string values into points. Entries up to the length of days use days × 86400 seconds,
     * and later ones use months × 2628028.8 seconds. E.g. days [0, 7] and months [1, 2] with four
     * values give times 0, 604800, 2628028 and 5256057. With both arrays null, nothing is parsed.
     */
    private static void parseStandard(ArrayList<GrowthPoint> points, String[] standard, int[] days, int[] month) {
        if (points == null || standard == null) {
            return;
        }
        if ((days == null) && (month == null)) {
            return;
        }
        try {
            int ds = 0;
            if (days != null) {
                ds = days.length;
            }
            for (int j = 0; j < standard.length; j++) {

                String value = standard[j];
                // Blank values are skipped but still use up their index, so later times stay
                // aligned.
                if (!TextUtils.isEmpty(value)) {
                    if (j >= ds) {
                        // 按月计数，换算成秒
                        points.add(new GrowthPoint(Float.valueOf(value), (long) (month[j - ds] * 2628028.8f)));
                    } else {
                        // 按天计数，换算成秒
                        points.add(new GrowthPoint(Float.valueOf(value), (long) (days[j] * 24 * 60 * 60f)));
                    }
                }
            }
        } catch (Exception e) {
            // A bad number or a short month array stops parsing; points already added stay in the
            // list.
            e.printStackTrace();
        }

    }

    /**
     * Head types read the head axis and all others the shared axis. The result is null before
     * loading or after unInit.
     */
    private ArrayList<Long> getAxisTimes(GrowthType type) {
        ArrayList<Long> times = null;

        if (type == GrowthType.GHEAD_B || type == GrowthType.GHEAD_G) {
            times = headAxisTimes;
        } else {
            times = axisTimes;
        }

        return times;
    }

    private ArrayList<String> getAxisLabels(GrowthType type) {
        ArrayList<String> labels = null;

        if (type == GrowthType.GHEAD_B || type == GrowthType.GHEAD_G) {
            labels = headAxisLabels;
        } else {
            labels = axisLabels;
        }

        return labels;
    }

    /**
     * Interpolated −3SD value of the type at a time; unknown types give 0.
     */
    private float getMinus3Sd(Context context, long time, GrowthType type) {
        ArrayList<GrowthPoint> points = null;

        if (type == GrowthType.GHEIGHT_B || type == GrowthType.GHEIGHT_G) {
            points = heightMinus3Sd;
        } else if (type == GrowthType.GWEIGHT_B || type == GrowthType.GWEIGHT_G) {
            points = weightMinus3Sd;
        } else if (type == GrowthType.GHEAD_B || type == GrowthType.GHEAD_G) {
            points = headMinus3Sd;
        }

        return interpolateValue(time, points);
    }

    /**
     * Works on a copy, so the standard list is untouched. It drops the copy's first point and puts
     * the preterm 3% curve's last point in front, moved back by 24 weeks onto the axis. A last
     * preterm point at 40 weeks lands at 16 weeks, the termOffset where the shifted standard curve
     * starts, so the two curves join.
     */
    private float getMinus3SdAdjusted(long time, GrowthType type) {
        ArrayList<GrowthPoint> points = new ArrayList<>();
        ArrayList<GrowthPoint> prePoints = null;

        if (type == GrowthType.GHEIGHT_B || type == GrowthType.GHEIGHT_G) {
            points.addAll(heightMinus3Sd);
            prePoints = preHeight3;
        } else if (type == GrowthType.GWEIGHT_B || type == GrowthType.GWEIGHT_G) {
            points.addAll(weightMinus3Sd);
            prePoints = preWeight3;
        } else if (type == GrowthType.GHEAD_B || type == GrowthType.GHEAD_G) {
            points.addAll(headMinus3Sd);
            prePoints = preHead3;
        }

        if (points.isEmpty()) {
            return 0.0f;
        }

        // Without preterm data the plain curve is used.
        if (prePoints == null || prePoints.isEmpty()) {
            return interpolateValue(time, points);
        } else {
            points.remove(0);
            GrowthPoint preTerm = prePoints.get(prePoints.size() - 1);
            // Converts gestational-age seconds to axis seconds.
            long termTimeAdj = preTerm.time - preWeeks * 7 * 24 * 60 * 60L;
            preTerm = new GrowthPoint(preTerm.value, termTimeAdj);
            points.add(0, preTerm);
        }

        return interpolateValue(time, points);
    }

    /**
     * Reads the preterm 3% table, whose times are in gestational-age seconds.
     */
    private float getPreterm3Sd(Context context, long time, GrowthType type) {
        ArrayList<GrowthPoint> points = null;

        if (type == GrowthType.GHEIGHT_B || type == GrowthType.GHEIGHT_G) {
            points = preHeight3;
        } else if (type == GrowthType.GWEIGHT_B || type == GrowthType.GWEIGHT_G) {
            points = preWeight3;
        } else if (type == GrowthType.GHEAD_B || type == GrowthType.GHEAD_G) {
            points = preHead3;
        }

        return interpolateValue(time, points);
    }

    private float getPlus3Sd(Context context, long time, GrowthType type) {
        ArrayList<GrowthPoint> points = null;

        if (type == GrowthType.GHEIGHT_B || type == GrowthType.GHEIGHT_G) {
            points = heightPlus3Sd;
        } else if (type == GrowthType.GWEIGHT_B || type == GrowthType.GWEIGHT_G) {
            points = weightPlus3Sd;
        } else if (type == GrowthType.GHEAD_B || type == GrowthType.GHEAD_G) {
            points = headPlus3Sd;
        }

        return interpolateValue(time, points);
    }

    /**
     * Same splice as getMinus3SdAdjusted, joining the preterm 97% curve to +3SD.
     */
    private float getPlus3SdAdjusted(long time, GrowthType type) {
        ArrayList<GrowthPoint> points = new ArrayList<>();
        ArrayList<GrowthPoint> prePoints = null;

        if (type == GrowthType.GHEIGHT_B || type == GrowthType.GHEIGHT_G) {
            points.addAll(heightPlus3Sd);
            prePoints = preHeight97;
        } else if (type == GrowthType.GWEIGHT_B || type == GrowthType.GWEIGHT_G) {
            points.addAll(weightPlus3Sd);
            prePoints = preWeight97;
        } else if (type == GrowthType.GHEAD_B || type == GrowthType.GHEAD_G) {
            points.addAll(headPlus3Sd);
            prePoints = preHead97;
        }

        if (points.isEmpty()) {
            return 0.0f;
        }

        if (prePoints == null || prePoints.isEmpty()) {
            return interpolateValue(time, points);
        } else {
            points.remove(0);
            GrowthPoint preTerm = prePoints.get(prePoints.size() - 1);
            long termTimeAdj = preTerm.time - preWeeks * 7 * 24 * 60 * 60L;
            preTerm = new GrowthPoint(preTerm.value, termTimeAdj);
            points.add(0, preTerm);
        }

        return interpolateValue(time, points);
    }

    private float getPreterm97(Context context, long time, GrowthType type) {
        ArrayList<GrowthPoint> points = null;

        if (type == GrowthType.GHEIGHT_B || type == GrowthType.GHEIGHT_G) {
            points = preHeight97;
        } else if (type == GrowthType.GWEIGHT_B || type == GrowthType.GWEIGHT_G) {
            points = preWeight97;
        } else if (type == GrowthType.GHEAD_B || type == GrowthType.GHEAD_G) {
            points = preHead97;
        }

        return interpolateValue(time, points);
    }

    /**
     * Interpolated 10% standard value of the type.
     */
    private float getP10Value(long time, GrowthType type) {
        ArrayList<GrowthPoint> points = null;
        if (type == GrowthType.GHEIGHT_B || type == GrowthType.GHEIGHT_G) {
            points = heightP10;
        } else if (type == GrowthType.GWEIGHT_B || type == GrowthType.GWEIGHT_G) {
            points = weightP10;
        } else if (type == GrowthType.GHEAD_B || type == GrowthType.GHEAD_G) {
            points = headP10;
        }
        return interpolateValue(time, points);
    }

    private float getPreterm50(Context context, long time, GrowthType type) {
        ArrayList<GrowthPoint> points = null;

        if (type == GrowthType.GHEIGHT_B || type == GrowthType.GHEIGHT_G) {
            points = preHeight50;
        } else if (type == GrowthType.GWEIGHT_B || type == GrowthType.GWEIGHT_G) {
            points = preWeight50;
        } else if (type == GrowthType.GHEAD_B || type == GrowthType.GHEAD_G) {
            points = preHead50;
        }

        return interpolateValue(time, points);
    }

    private float getP90Value(long time, GrowthType type) {
        ArrayList<GrowthPoint> points = null;

        if (type == GrowthType.GHEIGHT_B || type == GrowthType.GHEIGHT_G) {
            points = heightP90;
        } else if (type == GrowthType.GWEIGHT_B || type == GrowthType.GWEIGHT_G) {
            points = weightP90;
        } else if (type == GrowthType.GHEAD_B || type == GrowthType.GHEAD_G) {
            points = headP90;
        }

        return interpolateValue(time, points);
    }

    private float getAverage(Context context, long time, GrowthType type) {
        ArrayList<GrowthPoint> points = null;

        if (type == GrowthType.GHEIGHT_B || type == GrowthType.GHEIGHT_G) {
            points = heightAverage;
        } else if (type == GrowthType.GWEIGHT_B || type == GrowthType.GWEIGHT_G) {
            points = weightAverage;
        } else if (type == GrowthType.GHEAD_B || type == GrowthType.GHEAD_G) {
            points = headAverage;
        }

        return interpolateValue(time, points);
    }

    /**
     * Same splice, joining the preterm 50% curve to the standard average.
     */
    private float getAverageAdjusted(Context context, long time, GrowthType type) {
        ArrayList<GrowthPoint> points = new ArrayList<>();
        ArrayList<GrowthPoint> prePoints = null;

        if (type == GrowthType.GHEIGHT_B || type == GrowthType.GHEIGHT_G) {
            points.addAll(heightAverage);
            prePoints = preHeight50;
        } else if (type == GrowthType.GWEIGHT_B || type == GrowthType.GWEIGHT_G) {
            points.addAll(weightAverage);
            prePoints = preWeight50;
        } else if (type == GrowthType.GHEAD_B || type == GrowthType.GHEAD_G) {
            points.addAll(headAverage);
            prePoints = preHead50;
        }

        if (points.isEmpty()) {
            return 0.0f;
        }

        if (prePoints == null || prePoints.isEmpty()) {
            return interpolateValue(time, points);
        } else {
            points.remove(0);
            GrowthPoint preTerm = prePoints.get(prePoints.size() - 1);
            long termTimeAdj = preTerm.time - preWeeks * 7 * 24 * 60 * 60L;
            preTerm = new GrowthPoint(preTerm.value, termTimeAdj);
            points.add(0, preTerm);
        }

        return interpolateValue(time, points);
    }

    /**
     * Interpolated preterm 90% value at a gestational-age time.
     */
    public float valueForPretermP90(long time, GrowthType type) {
        ArrayList<GrowthPoint> points = null;

        if (type == GrowthType.GHEIGHT_B || type == GrowthType.GHEIGHT_G) {
            points = preHeight90;
        } else if (type == GrowthType.GWEIGHT_B || type == GrowthType.GWEIGHT_G) {
            points = preWeight90;
        } else if (type == GrowthType.GHEAD_B || type == GrowthType.GHEAD_G) {
            points = preHead90;
        }

        return interpolateValue(time, points);
    }

    /**
     * Interpolated preterm 10% value at a gestational-age time.
     */
    public float valueForPretermP10(long time, GrowthType type) {
        ArrayList<GrowthPoint> points = null;

        if (type == GrowthType.GHEIGHT_B || type == GrowthType.GHEIGHT_G) {
            points = preHeight10;
        } else if (type == GrowthType.GWEIGHT_B || type == GrowthType.GWEIGHT_G) {
            points = preWeight10;
        } else if (type == GrowthType.GHEAD_B || type == GrowthType.GHEAD_G) {
            points = preHead10;
        }

        return interpolateValue(time, points);
    }

    /**
     * Loads the five preterm tables of the type, whether or not the chart is in preterm mode.
     */
    private void loadPretermStandards(Context context, GrowthType type) {
        if (type == GrowthType.GHEIGHT_B) {
            loadPretermBoyHeight(context);
        } else if (type == GrowthType.GHEIGHT_G) {
            loadPretermGirlHeight(context);
        } else if (type == GrowthType.GWEIGHT_B) {
            loadPretermBoyWeight(context);
        } else if (type == GrowthType.GWEIGHT_G) {
            loadPretermGirlWeight(context);
        } else if (type == GrowthType.GHEAD_B) {
            loadPretermBoyHead(context);
        } else if (type == GrowthType.GHEAD_G) {
            loadPretermGirlHead(context);
        }
    }

    private void loadPretermBoyHeight(Context context) {
        // One day array times all five tables. The head loaders below use the same height day
        // array.
        int[] days = context.getResources().getIntArray(R.array.growth_preterm_time_day_height);

        if (preHeight3 == null) {
            preHeight3 = new ArrayList<GrowthPoint>();
            String[] standard = context.getResources().getStringArray(R.array.growth_preterm_boy_height_3);
            parsePretermStandard(preHeight3, standard, days);
        }

        if (preHeight10 == null) {
            preHeight10 = new ArrayList<GrowthPoint>();
            String[] standard = context.getResources().getStringArray(R.array.growth_preterm_boy_height_10);
            parsePretermStandard(preHeight10, standard, days);
        }

        if (preHeight50 == null) {
            preHeight50 = new ArrayList<GrowthPoint>();
            String[] standard = context.getResources().getStringArray(R.array.growth_preterm_boy_height_50);
            parsePretermStandard(preHeight50, standard, days);
        }

        if (preHeight90 == null) {
            preHeight90 = new ArrayList<GrowthPoint>();
            String[] standard = context.getResources().getStringArray(R.array.growth_preterm_boy_height_90);
            parsePretermStandard(preHeight90, standard, days);
        }

        if (preHeight97 == null) {
            preHeight97 = new ArrayList<GrowthPoint>();
            String[] standard = context.getResources().getStringArray(R.array.growth_preterm_boy_height_97);
            parsePretermStandard(preHeight97, standard, days);
        }
    }

    private void loadPretermGirlHeight(Context context) {
        int[] days = context.getResources().getIntArray(R.array.growth_preterm_time_day_height);

        if (preHeight3 == null) {
            preHeight3 = new ArrayList<GrowthPoint>();
            String[] standard = context.getResources().getStringArray(R.array.growth_preterm_girl_height_3);
            parsePretermStandard(preHeight3, standard, days);
        }

        if (preHeight10 == null) {
            preHeight10 = new ArrayList<GrowthPoint>();
            String[] standard = context.getResources().getStringArray(R.array.growth_preterm_girl_height_10);
            parsePretermStandard(preHeight10, standard, days);
        }

        if (preHeight50 == null) {
            preHeight50 = new ArrayList<GrowthPoint>();
            String[] standard = context.getResources().getStringArray(R.array.growth_preterm_girl_height_50);
            parsePretermStandard(preHeight50, standard, days);
        }

        if (preHeight90 == null) {
            preHeight90 = new ArrayList<GrowthPoint>();
            String[] standard = context.getResources().getStringArray(R.array.growth_preterm_girl_height_90);
            parsePretermStandard(preHeight90, standard, days);
        }

        if (preHeight97 == null) {
            preHeight97 = new ArrayList<GrowthPoint>();
            String[] standard = context.getResources().getStringArray(R.array.growth_preterm_girl_height_97);
            parsePretermStandard(preHeight97, standard, days);
        }
    }

    private void loadPretermBoyWeight(Context context) {
        int[] days = context.getResources().getIntArray(R.array.growth_preterm_time_day_weight);

        if (preWeight3 == null) {
            preWeight3 = new ArrayList<GrowthPoint>();
            String[] standard = context.getResources().getStringArray(R.array.growth_preterm_boy_weight_3);
            parsePretermStandard(preWeight3, standard, days);
        }

        if (preWeight10 == null) {
            preWeight10 = new ArrayList<GrowthPoint>();
            String[] standard = context.getResources().getStringArray(R.array.growth_preterm_boy_weight_10);
            parsePretermStandard(preWeight10, standard, days);
        }

        if (preWeight50 == null) {
            preWeight50 = new ArrayList<GrowthPoint>();
            String[] standard = context.getResources().getStringArray(R.array.growth_preterm_boy_weight_50);
            parsePretermStandard(preWeight50, standard, days);
        }

        if (preWeight90 == null) {
            preWeight90 = new ArrayList<GrowthPoint>();
            String[] standard = context.getResources().getStringArray(R.array.growth_preterm_boy_weight_90);
            parsePretermStandard(preWeight90, standard, days);
        }

        if (preWeight97 == null) {
            preWeight97 = new ArrayList<GrowthPoint>();
            String[] standard = context.getResources().getStringArray(R.array.growth_preterm_boy_weight_97);
            parsePretermStandard(preWeight97, standard, days);
        }
    }

    private void loadPretermGirlWeight(Context context) {
        int[] days = context.getResources().getIntArray(R.array.growth_preterm_time_day_weight);

        if (preWeight3 == null) {
            preWeight3 = new ArrayList<GrowthPoint>();
            String[] standard = context.getResources().getStringArray(R.array.growth_preterm_girl_weight_3);
            parsePretermStandard(preWeight3, standard, days);
        }

        if (preWeight10 == null) {
            preWeight10 = new ArrayList<GrowthPoint>();
            String[] standard = context.getResources().getStringArray(R.array.growth_preterm_girl_weight_10);
            parsePretermStandard(preWeight10, standard, days);
        }

        if (preWeight50 == null) {
            preWeight50 = new ArrayList<GrowthPoint>();
            String[] standard = context.getResources().getStringArray(R.array.growth_preterm_girl_weight_50);
            parsePretermStandard(preWeight50, standard, days);
        }

        if (preWeight90 == null) {
            preWeight90 = new ArrayList<GrowthPoint>();
            String[] standard = context.getResources().getStringArray(R.array.growth_preterm_girl_weight_90);
            parsePretermStandard(preWeight90, standard, days);
        }

        if (preWeight97 == null) {
            preWeight97 = new ArrayList<GrowthPoint>();
            String[] standard = context.getResources().getStringArray(R.array.growth_preterm_girl_weight_97);
            parsePretermStandard(preWeight97, standard, days);
        }
    }

    private void loadPretermBoyHead(Context context) {
        int[] days = context.getResources().getIntArray(R.array.growth_preterm_time_day_height);

        if (preHead3 == null) {
            preHead3 = new ArrayList<GrowthPoint>();
            String[] standard = context.getResources().getStringArray(R.array.growth_preterm_boy_head_3);
            parsePretermStandard(preHead3, standard, days);
        }

        if (preHead10 == null) {
            preHead10 = new ArrayList<GrowthPoint>();
            String[] standard = context.getResources().getStringArray(R.array.growth_preterm_boy_head_10);
            parsePretermStandard(preHead10, standard, days);
        }

        if (preHead50 == null) {
            preHead50 = new ArrayList<GrowthPoint>();
            String[] standard = context.getResources().getStringArray(R.array.growth_preterm_boy_head_50);
            parsePretermStandard(preHead50, standard, days);
        }

        if (preHead90 == null) {
            preHead90 = new ArrayList<GrowthPoint>();
            String[] standard = context.getResources().getStringArray(R.array.growth_preterm_boy_head_90);
            parsePretermStandard(preHead90, standard, days);
        }

        if (preHead97 == null) {
            preHead97 = new ArrayList<GrowthPoint>();
            String[] standard = context.getResources().getStringArray(R.array.growth_preterm_boy_head_97);
            parsePretermStandard(preHead97, standard, days);
        }
    }

    private void loadPretermGirlHead(Context context) {
        int[] days = context.getResources().getIntArray(R.array.growth_preterm_time_day_height);

        if (preHead3 == null) {
            preHead3 = new ArrayList<GrowthPoint>();
            String[] standard = context.getResources().getStringArray(R.array.growth_preterm_girl_head_3);
            parsePretermStandard(preHead3, standard, days);
        }

        if (preHead10 == null) {
            preHead10 = new ArrayList<GrowthPoint>();
            String[] standard = context.getResources().getStringArray(R.array.growth_preterm_girl_head_10);
            parsePretermStandard(preHead10, standard, days);
        }

        if (preHead50 == null) {
            preHead50 = new ArrayList<GrowthPoint>();
            String[] standard = context.getResources().getStringArray(R.array.growth_preterm_girl_head_50);
            parsePretermStandard(preHead50, standard, days);
        }

        if (preHead90 == null) {
            preHead90 = new ArrayList<GrowthPoint>();
            String[] standard = context.getResources().getStringArray(R.array.growth_preterm_girl_head_90);
            parsePretermStandard(preHead90, standard, days);
        }

        if (preHead97 == null) {
            preHead97 = new ArrayList<GrowthPoint>();
            String[] standard = context.getResources().getStringArray(R.array.growth_preterm_girl_head_97);
            parsePretermStandard(preHead97, standard, days);
        }
    }

    /**
     * Pairs days[i] with standard[i], converts days to seconds and keeps points from 24 to 40
     * weeks inclusive. E.g. day 170 is 14,688,000 s and is kept, since 24 weeks is 14,515,200 s;
     * day 160 is dropped. Entries beyond the shorter array are ignored.
     */
    private void parsePretermStandard(ArrayList<GrowthPoint> points, String[] standard, int[] days) {
        if (points == null || standard == null || days == null) {
            return;
        }

        for (int i = 0; i < days.length; i++) {
            if (i < standard.length) {
                String value = standard[i];
                if (!TextUtils.isEmpty(value)) {
                    long time = (long) (days[i] * 24 * 60 * 60f);
                    // 只保留24周到40周之间的数据
                    if (time < preWeeks * 7 * 24 * 60 * 60L || time > (weeksToTerm + preWeeks) * 7L * 24 * 60 * 60) {
                        continue;
                    }
                    points.add(new GrowthPoint(Float.valueOf(value), time));
                }
            }
        }
    }

    /**
     * Points the shared drawing fields at the current type's lists and title, then shifts and
     * measures them.
     */
    private void bindSeries() {

        if (growthType == GrowthType.GHEIGHT_B || growthType == GrowthType.GHEIGHT_G) {
            babyPoints = heightPoints;
            averagePoints = heightAverage;
            p10Points = heightP10;
            p90Points = heightP90;
            minus3SdPoints = heightMinus3Sd;
            plus3SdPoints = heightPlus3Sd;
            preterm3Points = preHeight3;
            preterm10Points = preHeight10;
            preterm50Points = preHeight50;
            preterm90Points = preHeight90;
            preterm97Points = preHeight97;
            yTitle = getResources().getString(R.string.growth_graph_yTile_height);
        } else if (growthType == GrowthType.GWEIGHT_B || growthType == GrowthType.GWEIGHT_G) {
            babyPoints = weightPoints;
            averagePoints = weightAverage;
            p10Points = weightP10;
            p90Points = weightP90;
            minus3SdPoints = weightMinus3Sd;
            plus3SdPoints = weightPlus3Sd;
            preterm3Points = preWeight3;
            preterm10Points = preWeight10;
            preterm50Points = preWeight50;
            preterm90Points = preWeight90;
            preterm97Points = preWeight97;
            yTitle = getResources().getString(R.string.growth_graph_yTile_weight);
        } else if (growthType == GrowthType.GHEAD_B || growthType == GrowthType.GHEAD_G) {
            babyPoints = headPoints;
            averagePoints = headAverage;
            p10Points = headP10;
            p90Points = headP90;
            minus3SdPoints = headMinus3Sd;
            plus3SdPoints = headPlus3Sd;
            preterm3Points = preHead3;
            preterm10Points = preHead10;
            preterm50Points = preHead50;
            preterm90Points = preHead90;
            preterm97Points = preHead97;
            yTitle = getResources().getString(R.string.growth_graph_yTile_head);
        }

        // The shift must come first, because computeRange reads curve values at axis times that
        // already include termOffset.
        shiftPointsByOffset();
        computeRange();
    }

    /**
     * In preterm mode, moves the five bound standard curves right by termOffset, editing the
     * GrowthPoint times in place. The initialized check limits this to the first setupView after
     * init; later calls would shift the same objects again.
     */
    private void shiftPointsByOffset() {
        if (isPreterm && !initialized) {
            if (averagePoints != null) {
                for (GrowthPoint point : averagePoints) {
                    if (point != null) {
                        point.time += termOffset;
                    }
                }
            }

            if (p10Points != null) {
                for (GrowthPoint point : p10Points) {
                    if (point != null) {
                        point.time += termOffset;
                    }
                }
            }

            if (p90Points != null) {
                for (GrowthPoint point : p90Points) {
                    if (point != null) {
                        point.time += termOffset;
                    }
                }
            }

            if (minus3SdPoints != null) {
                for (GrowthPoint point : minus3SdPoints) {
                    if (point != null) {
                        point.time += termOffset;
                    }
                }
            }

            if (plus3SdPoints != null) {
                for (GrowthPoint point : plus3SdPoints) {
                    if (point != null) {
                        point.time += termOffset;
                    }
                }
            }
        }
    }

    /**
     * Stores the caller's lists, picks the one for the type, shifts it in preterm mode and runs
     * setupView. init must run first.
     */
    public void updateGrowthData(ArrayList<GrowthPoint> height,
                                 ArrayList<GrowthPoint> weight,
                                 ArrayList<GrowthPoint> head) {
        heightPoints = height;
        weightPoints = weight;
        headPoints = head;
        if (growthType == GrowthType.GHEIGHT_B || growthType == GrowthType.GHEIGHT_G) {
            babyPoints = heightPoints;
        } else if (growthType == GrowthType.GWEIGHT_B || growthType == GrowthType.GWEIGHT_G) {
            babyPoints = weightPoints;
        } else if (growthType == GrowthType.GHEAD_B || growthType == GrowthType.GHEAD_G) {
            babyPoints = headPoints;
        }
        // 早产儿的数据点按预产期平移
        if (isPreterm) {
            // Adds edcOffset to the times of the caller's points in place, on every call.
            shiftBabyPoints();
        }

        setupView();

        // Scrolls to the current age only while the scroll is exactly 0, so a user's scroll
        // survives later updates.
        if (scrollOffset.x == 0.0f) {
            resetScroll();
        }

        if (initialized) {
            invalidate();
        }
    }

    /**
     * Adds edcOffset to each non-null point's time, turning seconds since birth into seconds on
     * the preterm axis. E.g. an edcOffset of 8 weeks moves a point at birth to the 32-week tick.
     */
    private void shiftBabyPoints() {
        if (babyPoints == null || babyPoints.isEmpty()) {
            return;
        }

        for (GrowthPoint babyPoint : babyPoints) {
            if (babyPoint == null) {
                continue;
            }
            babyPoint.time += edcOffset;
        }
    }

    /**
     * Any change in width or height rebuilds geometry and series through setupView, which needs
     * the tables loaded by init.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        if (oldw != w || oldh != h) {
            setupView();
        }
    }

    /**
     * 清除所有数据
     */
    public void unInit() {
        // Stops drawing and drops all loaded lists, so the next init reloads them. isPreterm,
        // edcOffset and scrollOffset keep their values.
        initialized = false;
        // babyPoints is one of the caller's lists, so clear() empties the caller's list too.
        if (babyPoints != null) {
            babyPoints.clear();
            babyPoints = null;
        }
        if (axisTimes != null) {
            axisTimes.clear();
            axisTimes = null;
        }
        if (axisLabels != null) {
            axisLabels.clear();
            axisLabels = null;
        }
        if (headAxisTimes != null) {
            headAxisTimes.clear();
            headAxisTimes = null;
        }
        if (headAxisLabels != null) {
            headAxisLabels.clear();
            headAxisLabels = null;
        }
        clearStandards();
        clearPretermStandards();
        clearCurveLists();
        // These are the caller's lists from updateGrowthData, and they are emptied here as well.
        if (heightPoints != null) {
            heightPoints.clear();
            heightPoints = null;
        }
        if (weightPoints != null) {
            weightPoints.clear();
            weightPoints = null;
        }
        if (headPoints != null) {
            headPoints.clear();
            headPoints = null;
        }
        if (plus3SdXs != null) {
            plus3SdXs.clear();
        }
        if (plus3SdYs != null) {
            plus3SdYs.clear();
        }
        if (minus3SdYs != null) {
            minus3SdYs.clear();
        }
        if (minus3SdXs != null) {
            minus3SdXs.clear();
        }
        // The marker bitmap is recycled; init decodes a new one.
        if (currentBitmap != null) {
            currentBitmap.recycle();
            currentBitmap = null;
        }
        clipRect = null;
    }

    /**
     * The aliases point at lists the clear methods above already emptied, so this mainly drops the
     * references.
     */
    private void clearCurveLists() {
        if (preterm3Points != null) {
            preterm3Points.clear();
            preterm3Points = null;
        }
        if (preterm10Points != null) {
            preterm10Points.clear();
            preterm10Points = null;
        }
        if (preterm50Points != null) {
            preterm50Points.clear();
            preterm50Points = null;
        }
        if (preterm90Points != null) {
            preterm90Points.clear();
            preterm90Points = null;
        }
        if (preterm97Points != null) {
            preterm97Points.clear();
            preterm97Points = null;
        }
        if (averagePoints != null) {
            averagePoints.clear();
            averagePoints = null;
        }
        if (minus3SdPoints != null) {
            minus3SdPoints.clear();
            minus3SdPoints = null;
        }
        if (plus3SdPoints != null) {
            plus3SdPoints.clear();
            plus3SdPoints = null;
        }
    }

    /**
     * Empties and drops every preterm table so loadPretermStandards reloads them.
     */
    private void clearPretermStandards() {
        if (preHeight3 != null) {
            preHeight3.clear();
            preHeight3 = null;
        }
        if (preHeight10 != null) {
            preHeight10.clear();
            preHeight10 = null;
        }
        if (preHeight50 != null) {
            preHeight50.clear();
            preHeight50 = null;
        }
        if (preHeight90 != null) {
            preHeight90.clear();
            preHeight90 = null;
        }
        if (preHeight97 != null) {
            preHeight97.clear();
            preHeight97 = null;
        }

        if (preWeight3 != null) {
            preWeight3.clear();
            preWeight3 = null;
        }
        if (preWeight10 != null) {
            preWeight10.clear();
            preWeight10 = null;
        }
        if (preWeight50 != null) {
            preWeight50.clear();
            preWeight50 = null;
        }
        if (preWeight90 != null) {
            preWeight90.clear();
            preWeight90 = null;
        }
        if (preWeight97 != null) {
            preWeight97.clear();
            preWeight97 = null;
        }

        if (preHead3 != null) {
            preHead3.clear();
            preHead3 = null;
        }
        if (preHead10 != null) {
            preHead10.clear();
            preHead10 = null;
        }
        if (preHead50 != null) {
            preHead50.clear();
            preHead50 = null;
        }
        if (preHead90 != null) {
            preHead90.clear();
            preHead90 = null;
        }
        if (preHead97 != null) {
            preHead97.clear();
            preHead97 = null;
        }
    }

    /**
     * Empties and drops every standard table; the next load reparses them without any shift.
     */
    private void clearStandards() {
        if (heightAverage != null) {
            heightAverage.clear();
            heightAverage = null;
        }
        if (heightP10 != null) {
            heightP10.clear();
            heightP10 = null;
        }
        if (heightP90 != null) {
            heightP90.clear();
            heightP90 = null;
        }
        if (heightMinus3Sd != null) {
            heightMinus3Sd.clear();
            heightMinus3Sd = null;
        }
        if (heightPlus3Sd != null) {
            heightPlus3Sd.clear();
            heightPlus3Sd = null;
        }

        if (weightAverage != null) {
            weightAverage.clear();
            weightAverage = null;
        }
        if (weightP10 != null) {
            weightP10.clear();
            weightP10 = null;
        }
        if (weightP90 != null) {
            weightP90.clear();
            weightP90 = null;
        }
        if (weightMinus3Sd != null) {
            weightMinus3Sd.clear();
            weightMinus3Sd = null;
        }
        if (weightPlus3Sd != null) {
            weightPlus3Sd.clear();
            weightPlus3Sd = null;
        }

        if (headAverage != null) {
            headAverage.clear();
            headAverage = null;
        }
        if (headP10 != null) {
            headP10.clear();
            headP10 = null;
        }
        if (headP90 != null) {
            headP90.clear();
            headP90 = null;
        }
        if (headMinus3Sd != null) {
            headMinus3Sd.clear();
            headMinus3Sd = null;
        }
        if (headPlus3Sd != null) {
            headPlus3Sd.clear();
            headPlus3Sd = null;
        }
    }

    /**
     * Releases everything after unInit. init and onTouch use paints and points that are nulled
     * here, so the view is not set up again afterwards.
     */
    public void onDestroy() {
        unInit();
        dashEffect = null;
        axisPaint = null;
        referencePaint = null;
        babyPaint = null;
        backgroundPaint = null;
        yTextPaint = null;
        yGuidePaint = null;
        xTextPaint = null;
        titlePaint = null;
        highlightPaint = null;
        scrollOffset = null;
        touchStart = null;
        clipRect = null;
    }

    /**
     * The callback may be null; onTouch and resetScroll check for it.
     */
    public void setPretermScrollCallback(PretermScrollCallback scrollCallback) {
        this.scrollCallback = scrollCallback;
    }

    /**
     * Receives true while the scroll has not yet passed the 40-week tick.
     */
    public static interface PretermScrollCallback {
        public void onScrollDone(boolean bShowPreterm);
    }
}
