package com.dw.btime.mediapicker;

import android.graphics.Bitmap;
import android.graphics.Matrix;

/**
 * Bitmap helpers of the media picker; decoding and closing come from the photo edit module's
 * helpers.
 */
public class Util extends com.dw.btime.module.baopai.mediapicker.Util {

    /**
     * @throws AssertionError when the condition is false
     */
    public static void Assert(boolean cond) {
        if (!cond) {
            throw new AssertionError();
        }
    }

    /**
     * Rotates a bitmap by degrees clockwise. The source is recycled when a new bitmap is made;
     * when rotating runs out of memory the source comes back unrotated.
     */
    public static Bitmap rotate(Bitmap b, int degrees) {
        if (degrees % 360 != 0 && b != null) {
            Matrix m = new Matrix();
            m.setRotate(degrees, (float) b.getWidth() / 2, (float) b.getHeight() / 2);
            try {
                Bitmap b2 = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), m, true);
                if (b != b2) {
                    b.recycle();
                    b = b2;
                }
            } catch (OutOfMemoryError ex) {
                // keep the unrotated bitmap
            }
        }
        return b;
    }

    /**
     * @param babyFolderName the name of the baby moment folder
     * @param folderName     the name of the folder being opened
     * @return true when the folder is the baby moment folder
     */
    public static boolean isBabyMoment(String babyFolderName, String folderName) {
        return babyFolderName != null && folderName != null && folderName.equals(babyFolderName);
    }
}
