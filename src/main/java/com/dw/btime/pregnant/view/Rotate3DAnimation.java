/*
 * Flips a view around a vertical axis through (centerX, centerY), moving it along the camera's Z
 * axis as it turns. In reverse mode the depth grows from 0 to depthZ over the first 30% of the run
 * and then holds. Otherwise it stays at depthZ until 70% and then eases back to 0. The rotation
 * angle itself runs over the whole duration. The Camera is made in initialize, so the animation
 * must be initialized before any frame is drawn.
 */
package com.dw.btime.pregnant.view;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public  class Rotate3DAnimation extends Animation {
    private final float fromDegrees;//起始角度值
    private final float toDegrees;//结束角度值
    private final float centerX;//X轴中心点
    private final float centerY;//Y轴中心点
    private final float depthZ;//Z轴移动距离
    private final boolean reverse;
    private Camera camera;//摄像机
    private final float density;//屏幕像素密度的6倍

    public Rotate3DAnimation(Context context,
                             float fromDegrees, float toDegrees,
                             float centerX, float centerY, float depthZ,
                             boolean reverse) {
        this.fromDegrees = fromDegrees;
        this.toDegrees = toDegrees;
        this.centerX = centerX;
        this.centerY = centerY;
        this.depthZ = depthZ;
        this.reverse = reverse;
        this.density = context.getResources().getDisplayMetrics().density * 6;
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        camera = new Camera();
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        final float fromDegrees = this.fromDegrees;
        // The angle is worked out before interpolatedTime is clamped below, so rotation is linear
        // over the full run while only the depth is clamped.
        float degrees = fromDegrees + ((toDegrees - fromDegrees) * interpolatedTime);
        final float centerX = this.centerX;
        final float centerY = this.centerY;
        final Camera camera = this.camera;
        final Matrix matrix = t.getMatrix();

        camera.save();
        if (reverse) {
            // For example, at time 0.15 the depth is depthZ * 0.5. From 0.3 onward it stays at
            // depthZ.
            interpolatedTime = interpolatedTime > 0.3f ? 0.3f : interpolatedTime;
            camera.translate(0, 0, depthZ * interpolatedTime / 0.3f);//从0到depthZ
        } else {
            // For example, at time 0.85 the depth is depthZ * 0.5. Before 0.7 it stays at depthZ,
            // and at 1.0 it reaches 0.
            interpolatedTime = interpolatedTime < 0.7f ? 0.7f : interpolatedTime;
            camera.translate(0, 0, depthZ * (1.0f - interpolatedTime) / 0.3f);//从depthZ到0
        }
        //绕Y轴旋转
        camera.rotateY(degrees);
        camera.getMatrix(matrix);
        camera.restore();

        //减弱透视效果
        float[] mValues = new float[9];
        matrix.getValues(mValues); //获取数组数据
        // The perspective terms are divided by six times the screen density, so the same angle
        // looks less skewed on denser screens.
        mValues[6] = mValues[6] / density;
        mValues[7] = mValues[7] / density;
        matrix.setValues(mValues); //重新赋值给matrix
        // Moving the pivot to the origin before the transform and back afterwards makes the turn
        // happen about (centerX, centerY) rather than the view's top-left corner.
        matrix.preTranslate(-centerX, -centerY);
        matrix.postTranslate(centerX, centerY);
    }
}
