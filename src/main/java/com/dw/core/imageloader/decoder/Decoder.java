/*
 * Contract for an image decoder: isSupport checks a Uri and may record a format for getFormat,
 * decode builds the drawable, reset clears per-image state.
 */
package com.dw.core.imageloader.decoder;

import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.dw.core.imageloader.request.Request2;

import java.io.FileNotFoundException;

public interface Decoder<T extends Drawable> {

    public int getFormat();

    boolean isSupport(Uri uri, Request2 request2) throws FileNotFoundException;

    T decode(Uri uri, Request2 request2);

    public void reset();

    public String getDescription();
}
