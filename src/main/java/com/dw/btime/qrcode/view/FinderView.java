/*
 * Overlays a camera preview: it inflates a scan-frame layout, dims everything outside the central
 * scan rectangle and slides a scan line inside it. Construction writes the frame size from XML
 * attributes into static fields of CameraManager, so the camera code reads whatever size the last
 * constructed FinderView set. onDraw paints the mask before the children draw. drawViewfinder and
 * stopViewFinder switch between the animated, transparent scanning state and a static, darkened
 * one. onDestroy drops the animation.
 */
package com.dw.btime.qrcode.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dw.btime.R;
import com.dw.btime.qrcode.camera.CameraManager;
import com.dw.btime.qrcode.utils.DisplayUtil;

/**
 * This view is overlaid on top of the camera preview. It adds the viewfinder
 * rectangle and partial transparency outside it, as well as the laser scanner
 * animation.
 *
 */
public class FinderView extends FrameLayout {
    /**
     * 遮盖部分的颜色
     */
    private Paint maskPaint;
    /**
     * 扫描线
     */
    private ImageView lineImage;

    /**
     * 白色边框
     */
    private ImageView borderImage;

    /**
     * 中间的矩形
     */
    private FrameLayout scanContent;

    /**
     * 容器 扫描内容容器
     */
    private RelativeLayout container;

    /**
     * 扫描线的动画
     */
    private TranslateAnimation lineAnimation = null;

    public FinderView(Context context) {
        this(context, null);
    }

    public FinderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FinderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context, attrs);
    }

    private void initViews(Context context, AttributeSet attrs) {
        TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.FinderView);
        // Attribute index 1 is the width and index 0 the height. Both default to half the screen
        // width in pixels, so an unset frame is square: a 1080 px wide screen gives 540 x 540.
        CameraManager.FRAME_WIDTH = (int) arr.getDimension(1, DisplayUtil.screenWidthPx / 2);
        CameraManager.FRAME_HEIGHT = (int) arr.getDimension(0, DisplayUtil.screenWidthPx / 2);
        //如果获取属性中没动态设置宽高，则使用默认尺寸
        setWillNotDraw(false);
        //直接加载XML布局
        View view = LayoutInflater.from(getContext()).inflate(R.layout.view_qrcode_finder, null);
        // The layout is inflated with no parent, so the match-parent params given here are what
        // make it fill this FrameLayout.
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        borderImage = (ImageView) view.findViewById(R.id.im_border);
        lineImage = (ImageView) view.findViewById(R.id.im_line);
        scanContent = (FrameLayout) view.findViewById(R.id.fl_scan_content);
        container = (RelativeLayout) view.findViewById(R.id.rl_container);

        int maskColor = getResources().getColor(R.color.viewfinder_mask);
        maskPaint = new Paint();
        maskPaint.setColor(maskColor);
        // Every attribute has already been read into the static fields, so the TypedArray can be
        // recycled here.
        arr.recycle();
    }

    /**
     * FrameLayout skips onDraw by default; this override runs only because initViews calls
     * setWillNotDraw(false).
     */
    @Override
    protected void onDraw(Canvas canvas) {
        // The mask is painted first and the children draw over it afterwards, so the border and
        // the scan line stay undimmed.
        drawMask(canvas);

        super.onDraw(canvas);
    }

    /**
     * 绘制遮盖
     *
     * @param canvas
     */
    private void drawMask(Canvas canvas) {
        // Nothing is masked if the border view was not found in the inflated layout.
        if (borderImage == null) {
            return;
        }
        final int width = getWidth();
        final int height = getHeight();
        // The four strips cover everything outside the rectangle from left to right+1 and from top
        // to bottom+1. For example, with bounds top 100, bottom 400, left 200, right 500 on a 1080
        // x 1920 view: the top strip covers y 0-100, the side strips cover y 100-401 at x 0-200
        // and x 501-1080, and the bottom strip covers y 401-1920.
        int top = scanContent.getTop();
        int left = scanContent.getLeft();
        int bottom = scanContent.getBottom();
        int right = scanContent.getRight();

        //上
        canvas.drawRect(0, 0, width, top, maskPaint);
        //左
        canvas.drawRect(0, top, left, bottom + 1, maskPaint);
        //右
        canvas.drawRect(right + 1, top, width, bottom + 1, maskPaint);
        //下
        canvas.drawRect(0, bottom + 1, width, height, maskPaint);
    }

    /**
     * Any attached animation is cleared first. The TranslateAnimation is built only when none is
     * cached, so repeated calls reuse one animation until stopViewFinder discards it.
     */
    public void drawViewfinder() {
        lineImage.setVisibility(View.VISIBLE);
        lineImage.setAnimation(null);
        container.setBackgroundColor(getResources().getColor(com.dw.btime.qrcode.R.color.transparent));
        lineImage.clearAnimation();
        if (lineAnimation == null) {
            // The line moves from one line-height above its place down to its place. The height is
            // read at the first call, so a line that has not been laid out yet has height 0 and
            // does not move until the animation is rebuilt.
            lineAnimation = new TranslateAnimation(0, 0, lineImage.getHeight() * (-1), 0);
            lineAnimation.setDuration(1000);
            lineAnimation.setRepeatCount(TranslateAnimation.INFINITE);
            lineAnimation.start();
        }
        lineImage.setAnimation(lineAnimation);
    }

    /**
     * Nulling the cached animation means the next drawViewfinder builds a new one from the line's
     * current height.
     */
    public void stopViewFinder() {
        lineImage.setVisibility(INVISIBLE);
        container.setBackgroundColor(getResources().getColor(R.color.dark_viewfinder_mask));
        if (lineAnimation != null) {
            lineAnimation.cancel();
            lineAnimation = null;
        }
        lineImage.clearAnimation();
    }

    public void onDestroy() {
        lineImage.clearAnimation();
        lineImage.setAnimation(null);
        if (lineAnimation != null) {
            lineAnimation.cancel();
        }
        lineAnimation = null;
    }

}
