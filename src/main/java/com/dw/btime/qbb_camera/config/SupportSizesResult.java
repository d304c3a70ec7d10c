/*
 * Holds the picture, preview and video size lists for one camera, each size kept as a Rect, and
 * renders whichever lists are present as text.
 */
package com.dw.btime.qbb_camera.config;

import android.graphics.Rect;

import java.util.List;

public class SupportSizesResult {
    /**
     * Public and unguarded; any of the three lists may be left null, which toString treats as
     * absent.
     */
    public List<Rect> mSupportPictureSizes;
    public List<Rect> mSupportPreviewSizes;
    public List<Rect> mSupportVideoSizes;

    @Override
    public String toString() {
        // Sections come out in preview, picture, video order, not field order. A null list drops
        // its whole section, and an empty list still prints its label. Example: one preview Rect
        // yields the label, a newline, that Rect's string and a trailing space, and the next label
        // follows with no newline in between.
        StringBuilder builder = new StringBuilder();
        if (mSupportPreviewSizes != null) {
            builder.append("previewSizes:");
            builder.append("\n");
            for (Rect size : mSupportPreviewSizes) {
                builder.append(size);
                builder.append(" ");
            }
        }
        if (mSupportPictureSizes != null) {
            builder.append("pictureSizes:");
            builder.append("\n");
            for (Rect size : mSupportPictureSizes) {
                builder.append(size);
                builder.append(" ");
            }
        }
        if (mSupportVideoSizes != null) {
            builder.append("videoSizes:");
            builder.append("\n");
            for (Rect size : mSupportVideoSizes) {
                builder.append(size);
                builder.append(" ");
            }
        }
        return builder.toString();
    }
}
