/*
 * Presents the landing page's video row: a texture view for playback, a thumbnail and error image
 * sized to the video's aspect ratio, a sound toggle and a bouncing down arrow. setInfo stores the
 * hosting activity, sizes the images, and shows a thumbnail from the activity's bitmap or loads
 * one. It then hands the texture view to the activity and asks it to play. Playback states come
 * back through onPlay, onLoading, onFirstFrameRender and onError, which toggle the progress,
 * thumbnail and error views. Sound state lives in the activity; the holder only reads and flips
 * it.
 */
package com.dw.btime.ad.holder;

import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import com.dw.btime.R;
import com.dw.btime.ad.AdVideoBaseActivity;
import com.dw.btime.ad.item.AdVideoItem;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.utils.BTLog;
import com.dw.btime.base_library.utils.BTScreenUtils;
import com.dw.btime.base_library.utils.DWViewUtils;
import com.dw.btime.base_library.view.AutoFixedTextureView;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.module.qbb_fun.imageloader.ImageLoaderUtil;
import com.dw.core.imageloader.request.target.ITarget;

public class AdVideoHolder extends BaseRecyclerHolder {

    private AutoFixedTextureView textureView;
    private ImageView voiceIcon;
    private ImageView downArrow;
    private View progressView;
    private ImageView errorView;
    private ImageView thumbView;
    private int screenWidth;
    private AdVideoBaseActivity activity;
    private ValueAnimator arrowAnimator;

    public AdVideoHolder(View itemView) {
        super(itemView);
        textureView = findViewById(R.id.ad_video_view);
        voiceIcon = findViewById(R.id.ad_detail_voice);
        downArrow = findViewById(R.id.ad_detail_down_arrow);
        textureView.setResizeMode(1, false, 0);
        progressView = findViewById(R.id.ad_video_pro_view);
        thumbView = findViewById(R.id.ad_video_thumb);
        errorView = findViewById(R.id.ad_video_error_iv);
        screenWidth = BTScreenUtils.getScreenWidth(getContext());
        voiceIcon.setOnClickListener(v -> onVoiceClick(v));
        int padding = BTScreenUtils.dp2px(getContext(),6.0F);
        // The arrow moves 6 dp down, back, 6 dp up and back once per 1.5-second cycle, at constant
        // speed and repeating forever.
        arrowAnimator = ValueAnimator.ofInt(0, padding,0, -padding, 0);
        arrowAnimator.setDuration(1500);
        arrowAnimator.setInterpolator(new LinearInterpolator());
        arrowAnimator.setRepeatMode(ValueAnimator.RESTART);
        arrowAnimator.setRepeatCount(ValueAnimator.INFINITE);
        arrowAnimator.addUpdateListener(animation -> onArrowAnimationUpdate(animation));
    }

    private void onVoiceClick(View v) {
        toggleVoice();
    }

    private void onArrowAnimationUpdate(ValueAnimator animation) {
        int value = (Integer) animation.getAnimatedValue();
        if(downArrow != null){
            // The animated value is applied as a vertical offset in pixels.
            downArrow.setTranslationY(value);
        }

    }

    /**
     * A null item leaves the row unchanged. Each bind also hands over the texture view and calls
     * playVideo, so a rebind asks the activity to play again.
     */
    public void setInfo(AdVideoItem item, AdVideoBaseActivity activity){
        if(item == null){
            return;
        }
        this.activity = activity;
        itemView.setBackgroundColor(item.bgColor);
        int currentHeight = thumbView.getHeight();
        int targetHeight = screenWidth;
        // Height is screen width times videoHeight over videoWidth. A 1080-pixel screen and a 1920
        // by 1080 video give 607 through integer division. If either dimension is zero, the images
        // stay square at the screen width.
        if(item.videoWidth != 0 && item.videoHeight != 0){
            targetHeight = screenWidth * item.videoHeight / item.videoWidth;
        }
        // Only the thumbnail's current height is compared, and the error image is resized along
        // with it.
        if(targetHeight != currentHeight){
            ViewGroup.LayoutParams layoutParams = thumbView.getLayoutParams();
            if(layoutParams != null){
                layoutParams.height = targetHeight;
                thumbView.setLayoutParams(layoutParams);
            }
            layoutParams = errorView.getLayoutParams();
            if(layoutParams != null){
                layoutParams.height = targetHeight;
                errorView.setLayoutParams(layoutParams);
            }
        }
        // Runs after the activity is stored because it reads the voice state from it.
        updateVoiceIcon();
        Bitmap bitmap = null;
        if (activity != null) {
            bitmap = activity.getVideoThumb();
        }
        if (bitmap != null) {
            // The thumbnail and the error image always get the same picture, so the error state
            // shows the same cover as the thumbnail.
            thumbView.setImageBitmap(bitmap);
            errorView.setImageBitmap(bitmap);
        } else {
            FileItem fileItem = null;
            if (item.getFileItemList() != null && !item.getAllFileList().isEmpty()) {
                fileItem = item.getFileItemList().get(0);
            }
            ImageLoaderUtil.loadImage(itemView.getContext(), fileItem, thumbTarget);
        }
        BTLog.d("AdDetailActivity","setInfo");
        if (activity != null) {
            activity.setTextureView(textureView);
            activity.playVideo();
        }
    }

    /**
     * Driven by the adapter's attach and detach callbacks.
     */
    public void startAnimator(){
        if(arrowAnimator != null){
            arrowAnimator.start();
        }
    }

    public void cancelAnimator(){
        if(arrowAnimator != null){
            arrowAnimator.cancel();
        }
    }

    /**
     * After destroy the animator field is null, so later start or cancel calls do nothing.
     */
    public void destroy() {
        cancelAnimator();
        arrowAnimator = null;
    }

    public void onPlay() {
        setProgressVisible(false);
        setErrorVisible(false);
    }

    /**
     * The thumbnail stays until the first frame renders and is then removed from layout.
     */
    public void onFirstFrameRender() {
        DWViewUtils.setViewGone(thumbView);
    }

    public void onLoading() {
        setProgressVisible(true);
    }

    /**
     * The error state hides the progress view and shows the error image.
     */
    public void onError() {
        setErrorVisible(true);
        setProgressVisible(false);
    }

    public AutoFixedTextureView getTextureView() {
        return textureView;
    }

    private void setProgressVisible(boolean visible) {
        if (visible) {
            DWViewUtils.setViewVisible(progressView);
        } else {
            DWViewUtils.setViewGone(progressView);
        }
    }


    private void setErrorVisible(boolean visible) {
        if (visible) {
            DWViewUtils.setViewVisible(errorView);
        } else {
            DWViewUtils.setViewGone(errorView);
        }
    }

    private void updateVoiceIcon() {
        if(activity == null){
            return;
        }
        if(activity.isVoiceOpen()){
            voiceIcon.setImageDrawable(getResources().getDrawable(R.drawable.ad_voice_open));
        }else{
            voiceIcon.setImageDrawable(getResources().getDrawable(R.drawable.ad_voice_close));
        }
    }

    /**
     * The icon is switched to the new state before the activity is told. updateVoiceIcon re-reads
     * the activity's state on the next bind.
     */
    private void toggleVoice() {
        if(activity == null){
            return;
        }
        if(activity.isVoiceOpen()){
            voiceIcon.setImageDrawable(getResources().getDrawable(R.drawable.ad_voice_close));
            activity.setVoiceStatus(false);
        }else{
            voiceIcon.setImageDrawable(getResources().getDrawable(R.drawable.ad_voice_open));
            activity.setVoiceStatus(true);
        }
    }

    /**
     * Placeholder and error both pass null, which paints the thumb colour on both the thumbnail
     * and the error image.
     */
    private ITarget<Drawable> thumbTarget = new ITarget<Drawable>() {
        @Override
        public void loadResult(Drawable result, int loadedFrom) {
            showDrawable(result,loadedFrom);
        }

        @Override
        public void loadPlaceholder(Drawable drawable, int loadedFrom) {
            setThumbDrawable(null);
        }

        @Override
        public void loadError(Drawable errorDrawable, int loadedFrom) {
            setThumbDrawable(null);
        }

        public void showDrawable(Drawable drawable, int loadedFrom) {
            setThumbDrawable(drawable);
        }
    };

    private void setThumbDrawable(Drawable drawable) {
        if (thumbView != null) {
            if(drawable == null){
                thumbView.setImageDrawable(getResources().getDrawable(R.color.thumb_color));
                errorView.setImageDrawable(getResources().getDrawable(R.color.thumb_color));
            }else{
                thumbView.setImageDrawable(drawable);
                errorView.setImageDrawable(drawable);
            }
        }
    }

}
