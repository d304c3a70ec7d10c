/*
 * Image loader target whose placeholder, error and result callbacks all do nothing, so a load can
 * run with its drawable discarded.
 */
package com.dw.btime.engine;

import android.graphics.drawable.Drawable;

import com.dw.core.imageloader.request.target.ITarget;

public class NullTarget implements ITarget<Drawable> {
    @Override
    public void loadPlaceholder(Drawable drawable, int errorCode) {

    }

    @Override
    public void loadError(Drawable drawable, int errorCode) {

    }

    @Override
    public void loadResult(Drawable resource, int errorCode) {

    }
}
