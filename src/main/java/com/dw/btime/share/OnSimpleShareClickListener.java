/*
 * Implements every OnShareClickListener callback as a no-op, so a subclass overrides only the ones
 * it needs.
 */
package com.dw.btime.share;

import android.view.View;

public class OnSimpleShareClickListener implements OnShareClickListener {
    @Override
    public void onShareClick(View v, int shareType) {

    }

    @Override
    public void onCancelClick(View v) {

    }

    @Override
    public void onFontScaleClick(View v, int scaleType) {

    }
}
