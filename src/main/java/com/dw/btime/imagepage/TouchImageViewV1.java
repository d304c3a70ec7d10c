package com.dw.btime.imagepage;

import android.content.Context;
import android.util.AttributeSet;

import com.dw.btime.base_library.view.TouchImageView;

/**
 * The touchable photo of an image page layer. It is base_library's TouchImageView (custom
 * matrix and bitmap, pinch zoom up to a maximum, single tap reported when operatable).
 */
public class TouchImageViewV1 extends TouchImageView {

    /**
     * Told of a single tap on the photo.
     */
    public interface OnImgSingleTapUpListener extends TouchImageView.OnImgSingleTapUpListener {
    }

    public TouchImageViewV1(Context context) {
        super(context);
    }

    public TouchImageViewV1(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TouchImageViewV1(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
