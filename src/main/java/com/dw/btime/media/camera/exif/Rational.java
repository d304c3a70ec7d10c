/*
 * Holds a fixed pair of longs. toString gives "numerator/denominator", such as 72/1, without
 * reducing or dividing, so a zero denominator still prints.
 */
package com.dw.btime.media.camera.exif;

/**
 * An EXIF rational: numerator / denominator.
 */
public class Rational {
    private final long mNumerator;
    private final long mDenominator;

    public Rational(long nominator, long denominator) {
        mNumerator = nominator;
        mDenominator = denominator;
    }

    public long getNumerator() {
        return mNumerator;
    }

    public long getDenominator() {
        return mDenominator;
    }

    @Override
    public String toString() {
        return mNumerator + "/" + mDenominator;
    }
}
