/*
 * Resets every transform an animation may have left on a view (alpha, scale, translation and
 * rotation on all axes) so the view is back at rest.
 */
package com.dw.btime.hd.view;

import android.view.View;

import androidx.core.view.ViewCompat;

public class ViewHelper {
    public static void clear(View view) {
        ViewCompat.setAlpha(view, 1f);
        ViewCompat.setScaleY(view, 1f);
        ViewCompat.setScaleX(view, 1f);
        ViewCompat.setTranslationY(view, 0f);
        ViewCompat.setTranslationX(view, 0f);
        ViewCompat.setRotation(view, 0f);
        ViewCompat.setRotationY(view, 0f);
        ViewCompat.setRotationX(view, 0f);
        // The pivots go back to the centre of the last measured size; integer division rounds down
        // on odd sizes.
        ViewCompat.setPivotY(view, view.getMeasuredHeight() / 2);
        ViewCompat.setPivotX(view, view.getMeasuredWidth() / 2);
        // Clears the interpolator and start delay on the view's property animator so the next
        // animation does not inherit them.
        ViewCompat.animate(view).setInterpolator(null).setStartDelay(0);
    }
}
