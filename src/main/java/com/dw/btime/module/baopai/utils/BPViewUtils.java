package com.dw.btime.module.baopai.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

public class BPViewUtils {

    /**
     * @return the view drawn into a new bitmap of its size, or null when it has no size
     */
    public static Bitmap getBitmapFromView(View view) {
        if (view == null || view.getWidth() <= 0 || view.getHeight() <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        return bitmap;
    }
}
