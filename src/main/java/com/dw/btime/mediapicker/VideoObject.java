/*
 * Adds a stored length to BaseImage's media store fields and reports itself as a video through
 * isVideo. ImageManager.isVideo checks for this class.
 */
package com.dw.btime.mediapicker;

import android.content.ContentResolver;
import android.net.Uri;

/**
 * A video of the media store.
 */
public class VideoObject extends BaseImage {

    private final long mDuration;

    public VideoObject(BaseImageList container, ContentResolver cr, long id, int index, Uri uri,
                       String dataPath, String mimeType, long dateTaken, long duration,
                       String resolution, String title, int width, int height, int size) {
        // The resolution argument is not passed on or kept.
        super(container, cr, id, index, uri, dataPath, mimeType, dateTaken, title, width, height, size);
        mDuration = duration;
    }

    /**
     * @return the length in ms
     */
    @Override
    public long getDuration() {
        return mDuration;
    }

    /**
     * Overrides BaseImage's hook so that code using it sees this item as a video.
     */
    @Override
    protected boolean isVideo() {
        return true;
    }
}
