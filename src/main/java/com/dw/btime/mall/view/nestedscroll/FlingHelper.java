/*
 * Converts between a fling's starting velocity and the distance it travels, using a fixed spline
 * deceleration model scaled by screen density and the system scroll friction.
 * getSplineFlingDistance maps a velocity to a distance, and getVelocityByDistance is its inverse,
 * so passing one's output to the other gives back roughly the starting value.
 */
package com.dw.btime.mall.view.nestedscroll;

import android.content.Context;
import android.view.ViewConfiguration;

/**
 * @desc fling capability provider
 */
public class FlingHelper {
    private final float scrollFriction;
    private final double deceleration;

    private static final float DECELERATION_RATE_MULTIPLIER = 0.84f;
    private static final float DECELERATION_TUNE_MULTIPLIER = 0.35f;

    private float physicalCoeff;

    public FlingHelper(Context context){
        scrollFriction = ViewConfiguration.getScrollFriction();
        // The ratio of these two logs is about 2.36. Because it exceeds 1, the exponent factors
        // deceleration/(deceleration-1) and its reciprocal are both positive.
        deceleration = Math.log(0.78f) / Math.log(0.9f);
        float ppi = context.getResources().getDisplayMetrics().density * 160.0f;
        // 386.0878 = g (m/s^2) * inch/meter
        physicalCoeff = ppi
                * 386.0878f
                * DECELERATION_RATE_MULTIPLIER;
    }

    private double getSplineDeceleration(int velocity) {
        // A velocity of 0 gives log(0) = -Infinity, so the fling distance comes out as 0.
        return Math.log(java.lang.Math.abs(velocity * 1.0f) * DECELERATION_TUNE_MULTIPLIER / (scrollFriction * physicalCoeff) * 1.0);
    }

    private double getSplineLogByDistance(double distance) {
        return (deceleration - 1.0) * java.lang.Math.log(distance / (scrollFriction * physicalCoeff)) / deceleration;
    }

    public double getSplineFlingDistance(int velocity) {
        final double l = getSplineDeceleration(velocity);
        final double decelMinusOne = deceleration - 1.0D;
        return scrollFriction * physicalCoeff * java.lang.Math.exp(deceleration / decelMinusOne * l);
    }

    public int getVelocityByDistance(double distance) {
        // A distance of 0 gives a velocity of 0. A negative distance yields NaN, which the int
        // cast turns into 0.
        return (int) java.lang.Math.abs(java.lang.Math.exp(getSplineLogByDistance(distance)) * scrollFriction * physicalCoeff / DECELERATION_TUNE_MULTIPLIER);
    }
}
