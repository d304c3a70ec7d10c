package com.dw.btime.media.clipper;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * The clip player's main thread handler (progress updates).
 */
public class PlayerHandler extends Handler {

    public PlayerHandler(Context context) {
        super(context.getMainLooper() != null ? context.getMainLooper() : Looper.getMainLooper());
    }
}
