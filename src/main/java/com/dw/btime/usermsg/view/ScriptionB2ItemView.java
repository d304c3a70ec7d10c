/*
 * Renders a picture card: an optional title, an optional description and one full-width image.
 * onFinishInflate computes the image width from the screen width minus padding, and a default
 * height at a 150:351 ratio. setInfo hides empty text views and fits the image height to the
 * picture's own aspect ratio from fileForB2. It then sizes the ImageView, records the display size
 * on the file item and starts the load into thumbTarget. Because the sizes are set in
 * onFinishInflate, setInfo must come after inflation.
 */
package com.dw.btime.usermsg.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dw.btime.R;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.utils.DWViewUtils;
import com.dw.btime.base_library.view.text.MonitorTextView;
import com.dw.btime.core.BTImageLoader;
import com.dw.btime.dto.file.FileData;
import com.dw.btime.util.FileDataUtils;
import com.dw.core.imageloader.request.target.SimpleITarget;
import com.dw.core.utils.V;

public class ScriptionB2ItemView extends FrameLayout {
    private MonitorTextView titleTv;
    private ImageView thumbIv;
    private MonitorTextView desTv;

    /**
     * Default image size in pixels, computed once after inflation.
     */
    private int thumbWidth;
    private int thumbHeight;

    private void bindViews() {
        titleTv = (MonitorTextView) findViewById(R.id.title_tv);
        thumbIv = (ImageView) findViewById(R.id.thumb);
        desTv = (MonitorTextView) findViewById(R.id.des_tv);
    }

    public ScriptionB2ItemView(Context context) {
        super(context);
    }

    public ScriptionB2ItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScriptionB2ItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        bindViews();
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Example: a 1080-pixel screen with 30-pixel outer padding and 15-pixel image padding
        // gives 1080 - 60 - 30 = 990 wide, and 150 * 990 / 351 = 423 high.
        thumbWidth = metrics.widthPixels
                - getResources().getDimensionPixelSize(R.dimen.scription_ll_padding) * 2
                - getResources().getDimensionPixelSize(R.dimen.scription_thumb_padding) * 2;
        thumbHeight = 150 * thumbWidth / 351;
    }


    public void setInfo(ScriptionItem scriptionItem){

        if (scriptionItem != null){
            if(!TextUtils.isEmpty(scriptionItem.title)) {
                DWViewUtils.setViewVisible(titleTv);
                titleTv.setBTText(scriptionItem.title);
            }else{
                titleTv.setBTText("");
                DWViewUtils.setViewGone(titleTv);
            }

            if(!TextUtils.isEmpty(scriptionItem.content)) {
                desTv.setBTText(scriptionItem.content);
                DWViewUtils.setViewVisible(desTv);
            }else{
                desTv.setBTText("");
                DWViewUtils.setViewGone(desTv);
            }

            // Starts from the defaults, which stay in use when the item has no file or no usable
            // dimensions.
            int width = thumbWidth;
            int height = thumbHeight;

            FileItem fileItem = scriptionItem.fileForB2;
            if (fileItem != null && !TextUtils.isEmpty(fileItem.gsonData)) {
                FileData fileData = FileDataUtils.createFileData(fileItem.gsonData);
                if (fileData != null) {
                    int w = V.ti(fileData.getWidth());
                    int h = V.ti(fileData.getHeight());
                    // The height follows the picture's aspect ratio at the fixed width. A 1200x800
                    // picture at width 990 gives 800 * 990 / 1200 = 660. A zero or negative
                    // dimension keeps the default height.
                    if (w > 0 && h > 0) {
                        height = h * width / w;
                    }
                }
                // The size is written back so the loader fetches an image at the size it will be
                // shown.
                fileItem.displayWidth = width;
                fileItem.displayHeight = height;
            }
            setThumbSize(width, height);
            BTImageLoader.loadImage(getContext(), fileItem, thumbTarget);
        }
    }

    private void setThumbSize(int width, int height) {
        if (thumbIv == null) {
            return;
        }
        // Layout params are replaced only when the size differs, which avoids an extra layout
        // request on rebinding. The cast assumes a LinearLayout parent.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) thumbIv.getLayoutParams();
        if (lp == null) {
            lp = new LinearLayout.LayoutParams(width, height);
            thumbIv.setLayoutParams(lp);
        } else if (lp.width != width || lp.height != height) {
            lp.width = width;
            lp.height = height;
            thumbIv.setLayoutParams(lp);
        }
    }

    public void setThumb(Drawable thumbDrawable) {
        if (thumbIv == null) {
            return;
        }
        // A null result shows the thumb_color placeholder.
        if (thumbDrawable == null) {
            thumbIv.setImageDrawable(getResources().getDrawable(R.color.thumb_color));
        } else {
            thumbIv.setImageDrawable(thumbDrawable);
        }
    }

    /**
     * Loader callback passed to BTImageLoader in setInfo. Every result goes to setThumb and
     * sampleSize is ignored.
     */
    private SimpleITarget<Drawable> thumbTarget = new SimpleITarget<Drawable>() {
        @Override
        public void loadResult(Drawable result, int sampleSize) {
            applyDrawable(result, sampleSize);
        }

        protected void applyDrawable(Drawable drawable, int sampleSize) {
            setThumb(drawable);
        }
    };
}
