/*
 * Bottom strip of a camera screen with next and remove buttons and two tappable rotatable areas:
 * one uploads a video and one makes an MV, and both send their clicks to an OnMakeVideoListener.
 * The constructor inflates the layout and resizes both areas from their measured sizes.
 * setOrientation turns all four children together. loadUploadThumb fetches a thumbnail on a
 * background executor and hands it back through the application handler to setUploadThumb, which
 * falls back to a bundled icon.
 */
package com.dw.btime.media.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dw.btime.MyApplication;
import com.dw.btime.R;
import com.dw.btime.base_library.helper.BTExecutorService;
import com.dw.btime.mediapicker.ImageManager;
import com.dw.btime.util.BTBitmapUtils;
import com.dw.btime.util.BTViewUtils;
import com.dw.core.utils.ScreenUtils;

public class CameraBottomBar extends LinearLayout {
    private RotateRelativeLayout uploadLayout;
    private RotateRelativeLayout mvLayout;
    private ImageView uploadThumb;
    private ImageView mvThumb;
    private RotateImageView nextButton;
    private RotateImageView removeButton;

    /**
     * Thumbnail size in pixels; height always equals width, both taken from
     * camera_upload_thumb_width, and they bound the image requested in loadUploadThumb.
     */
    private int thumbWidth;
    private int thumbHeight;

    /**
     * Optional receiver of the two area clicks; while null, clicks do nothing.
     */
    private OnMakeVideoListener makeVideoListener;

    public interface OnMakeVideoListener {
        void onUploadVideo();
        void onMakeMv();
    }

    public CameraBottomBar(Context context) {
        this(context, null);
    }

    public CameraBottomBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CameraBottomBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(LinearLayout.VERTICAL);
        // Inflating with this as root attaches the layout, so every findViewById below searches
        // the inflated children.
        View v = LayoutInflater.from(context).inflate(R.layout.camera_bottom_bar, this);
        removeButton = (RotateImageView) v.findViewById(R.id.btn_camera_remove);
        nextButton = (RotateImageView) v.findViewById(R.id.btn_camera_next);
        uploadLayout = (RotateRelativeLayout) v.findViewById(R.id.upload_layout);
        mvLayout = (RotateRelativeLayout) v.findViewById(R.id.mv_layout);
        // #59000000 is black with alpha 0x59, roughly 35% opaque.
        setBackgroundColor(Color.parseColor("#59000000"));
        int[] ssuploadlayout = BTViewUtils.measureView(uploadLayout);
        int uploadWidth = ssuploadlayout[1];
        int uploadHeight = ssuploadlayout[1];

        int right = getResources().getDimensionPixelSize(R.dimen.camera_upload_right);
        thumbWidth = getResources().getDimensionPixelSize(R.dimen.camera_upload_thumb_width);
        thumbHeight = thumbWidth;

        // Sets the right margin so the thumbnail, centred inside the larger upload area, lines up
        // with the camera_upload_right inset; e.g. right 30, area 60 and thumb 40 give 30 - 10 =
        // 20.
        int margin = right - ((uploadWidth - thumbHeight) / 2);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) uploadLayout.getLayoutParams();
        // If the inflated area has no layout params, its margin and size stay as inflated.
        if (params != null) {
            params.rightMargin = margin;
            params.width = uploadWidth;
            params.height = uploadHeight;
            uploadLayout.setLayoutParams(params);
        }

        int[] size = BTViewUtils.measureView(mvLayout);
        FrameLayout layout = (FrameLayout) v.findViewById(R.id.left_layout);
        // The MV area becomes a square of its longer measured side, and the left frame's right
        // padding drops by the amount the shorter side grows; e.g. 80 by 50 gives diff 30 and
        // length 80. setPadding also zeroes the other three paddings.
        int diff = Math.max(size[1], size[0]) - Math.min(size[1], size[0]);
        layout.setPadding(0, 0, layout.getPaddingRight() - diff, 0);
        int length = Math.max(size[1], size[0]);
        FrameLayout.LayoutParams rParams = (FrameLayout.LayoutParams) mvLayout.getLayoutParams();
        if (rParams != null) {
            rParams.width = length;
            rParams.height = length;
            mvLayout.setLayoutParams(rParams);
        }

        uploadLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (makeVideoListener != null) {
                    makeVideoListener.onUploadVideo();
                }
            }
        });
        mvLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (makeVideoListener != null) {
                    makeVideoListener.onMakeMv();
                }
            }
        });
        mvThumb = (ImageView) v.findViewById(R.id.iv_mv);
        uploadThumb = (ImageView) v.findViewById(R.id.iv_camera_upload);
    }

    public void setMakeVideoListener(OnMakeVideoListener listener) {
        this.makeVideoListener = listener;
    }

    /**
     * An overload separate from LinearLayout.setOrientation(int) used in the constructor: this one
     * rotates the child views by passing the degree and animation flag to each.
     */
    public void setOrientation(int orientation, boolean animation) {
        nextButton.setOrientation(orientation, animation);
        removeButton.setOrientation(orientation, animation);
        uploadLayout.setOrientation(orientation, animation);
        mvLayout.setOrientation(orientation, animation);
    }

    /**
     * Below Android 5.0 (API 21) the MV area is always hidden, whatever is requested.
     */
    public void setMVLayoutVisible(boolean visible) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            visible = false;
        }
        if (visible) {
            BTViewUtils.setViewVisible(mvLayout);
        } else {
            BTViewUtils.setViewGone(mvLayout);
        }
    }

    public void setUploadLayoutVisible(boolean visible) {
        if (visible) {
            BTViewUtils.setViewVisible(uploadLayout);
        } else {
            BTViewUtils.setViewGone(uploadLayout);
        }
    }

    public void loadMVThumb() {

    }

    /**
     * The thumbnail lookup and bitmap decoding run on BTExecutorService, and only the finished
     * rounded bitmap is posted through MyApplication.mHandler to update the view.
     */
    public void loadUploadThumb() {
        BTExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap temp = ImageManager.getMediaPickerFirstVideoThumb(getContext(), thumbWidth, thumbHeight);
                Bitmap bitmap = temp;
                if (temp == null) {
                    // When no video thumbnail is found, the bundled upload icon is decoded
                    // instead, and the rounding below applies to it too.
                    bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_camera_upload);
                }
                // Corner radius is 4 dp converted to pixels for this screen's density.
                final Bitmap round = BTBitmapUtils.getRoundCornerBitmap(bitmap, ScreenUtils.dp2px(getContext(), 4.0f));
                MyApplication.mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        setUploadThumb(round);
                    }
                });
            }
        });
    }

    /**
     * Called from the posted runnable; a null bitmap also falls back to the upload icon resource.
     */
    private void setUploadThumb(Bitmap bitmap) {
        if (uploadThumb == null) {
            return;
        }

        if (bitmap == null) {
            uploadThumb.setImageResource(R.drawable.ic_camera_upload);
        } else {
            uploadThumb.setImageBitmap(bitmap);
        }
    }
}
