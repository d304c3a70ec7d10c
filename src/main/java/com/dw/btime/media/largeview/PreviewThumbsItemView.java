/*
 * Thumbnail cell for a preview strip. It inflates its own layout at a fixed height from
 * preview_thumbs_size with a wrapping width, and exposes toggles for a selection stroke, a grey
 * mask and a video badge. It also serves as an image-loader target: setRequestTag records the
 * current request, and results or errors carrying another tag are dropped, so a reused cell never
 * shows a stale image.
 */
package com.dw.btime.media.largeview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dw.btime.R;
import com.dw.btime.base_library.utils.BTScreenUtils;
import com.dw.btime.util.BTViewUtils;
import com.dw.core.imageloader.request.target.ITarget;

public class PreviewThumbsItemView extends FrameLayout implements ITarget<Drawable> {

    private View strokeView;
    private View maskGreyView;
    private View videoMaskView;
    private ImageView imageView;
    private int paddingPx;
    private int requestTag;

    public PreviewThumbsItemView(Context context) {
        super(context);
        initViews(context);
    }

    private void initViews(Context context){
        LayoutInflater.from(context)
                .inflate(R.layout.item_preview_thumbs, this, true);
        int size = getResources().getDimensionPixelSize(R.dimen.preview_thumbs_size);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, size));
        imageView = findViewById(R.id.iv_preview_thumbs);
        strokeView = findViewById(R.id.v_preview_mask_stroke);
        maskGreyView = findViewById(R.id.v_preview_mask_grey);
        videoMaskView = findViewById(R.id.v_preview_mask_video);
        // Edge padding of 7 dp, applied by addPadding on the left, the right or both sides.
        paddingPx = BTScreenUtils.dp2px(getContext(), 7.0f);
    }

    public void addPadding(boolean leftPadding, boolean rightPadding) {
        setPadding(leftPadding ? paddingPx : 0, 0, rightPadding ? paddingPx : 0, 0);
    }

    public void select(boolean selected) {
        if(selected){
            strokeView.setVisibility(View.VISIBLE);
        }else {
            strokeView.setVisibility(View.GONE);
        }
    }

    public void setMaskVisible(boolean visible) {
        if(visible){
            BTViewUtils.setViewVisible(maskGreyView);
        }else {
            BTViewUtils.setViewGone(maskGreyView);
        }
    }

    public void setIsVideo(boolean isVideo) {
        videoMaskView.setVisibility(isVideo ? View.VISIBLE : View.GONE);
    }

    public void setImage(Drawable drawable) {
        imageView.setImageDrawable(drawable);
    }

    public void setImage(Bitmap bitmap) {
        imageView.setImageBitmap(bitmap);
    }

    public void setRequestTag(int requestTag) {
        this.requestTag = requestTag;
    }

    /**
     * Placeholders are ignored, so the previous image stays until a result or error arrives.
     */
    @Override
    public void loadPlaceholder(Drawable placeholder, int tag) {

    }

    @Override
    public void loadError(Drawable errorDrawable, int tag) {
        if(tag != requestTag){
            return;
        }
        // Errors, like a null result below, fall back to the thumb_color drawable.
        imageView.setImageDrawable(getResources().getDrawable(R.color.thumb_color));
    }

    @Override
    public void loadResult(Drawable drawable, int tag) {
        if(tag != requestTag){
            return;
        }
        if(drawable != null){
            imageView.setImageDrawable(drawable);
        }else {
            imageView.setImageDrawable(getResources().getDrawable(R.color.thumb_color));
        }
    }
}
