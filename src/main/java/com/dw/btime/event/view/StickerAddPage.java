/*
 * Shows one photo with a layer of sticker views over it, each layer sized to the photo's fitted
 * area inside this frame. The image loader reports through imageTarget: a placeholder shows a
 * small cached bitmap, and the result replaces it, hides the spinner, clears the loading flag and
 * records the cached file on the photo data. prepare has to run first, since addSticker returns
 * null without photo data and touchToAddSticker refuses stickers while loading. Callbacks on each
 * added sticker write deletes, moves, rotation, flips and touch order back into the shared
 * StickerPhotoData and mark it changed.
 */
package com.dw.btime.event.view;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.config.media.BTStickerEngine;
import com.dw.btime.dto.sticker.StickerData;
import com.dw.btime.dto.sticker.StickerPhotoData;
import com.dw.btime.event.R;
import com.dw.core.imageloader.gif.GifDrawable;
import com.dw.core.imageloader.request.target.ITarget;
import com.dw.core.utils.BitmapUtils;
import com.dw.core.utils.ViewUtils;

public class StickerAddPage extends FrameLayout {
    private ImageView photoView;
    private View loading;
    /**
     * Starts true so touchToAddSticker rejects every sticker until showResult has run for the
     * loaded photo.
     */
    private boolean isLoading = true;
    /**
     * Set when a sticker is touched or added by touch, and cleared when this frame itself takes
     * focus.
     */
    private StickerPage currentSticker;
    private StickerPhotoData photoData;
    private FileItem fileItem;
    public StickerAddPage(Context context) {
        this(context, null);
    }

    public StickerAddPage(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StickerAddPage(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.view_sticker_photo_view, this, true);
        loading = findViewById(R.id.loading);
        photoView = findViewById(R.id.img_sticker_photo_view);
        // Being clickable and focusable in touch mode lets a tap on the frame take focus, which
        // the listener below turns into clearing the current sticker.
        setClickable(true);
        setFocusable(true);
        setFocusableInTouchMode(true);
        setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                // Only focus gained by this frame counts; focus moving to a child or being lost
                // leaves the selection alone.
                if(b && view == StickerAddPage.this){
                    currentSticker = null;
                }
            }
        });
    }

    /**
     * Loader callbacks for the background photo; fileItem and photoData must already be set by
     * prepare for the placeholder and file bookkeeping to run.
     */
    private ITarget<Drawable> imageTarget = new ITarget<Drawable>() {
        @Override
        public void loadPlaceholder(Drawable drawable, int i) {
            // Decoding needs a fileItem with a non-empty smallerCacheFile; any decode exception is
            // swallowed and the view keeps its current image.
            if(null != fileItem && !TextUtils.isEmpty(fileItem.smallerCacheFile) && photoView != null){
                try {
                    // CENTER_INSIDE only scales down, so the small preview is not blown up;
                    // showResult switches to FIT_CENTER for the full image.
                    photoView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                    photoView.setImageBitmap(BitmapFactory.decodeFile(fileItem.smallerCacheFile));
                }catch (Exception e){

                }
            }
        }

        @Override
        public void loadResult(Drawable result, int i) {
            showResult(result, i);
        }

        @Override
        public void loadError(Drawable drawable, int i) {

        }

        public void showResult(Drawable result, int i) {
            isLoading = false;
            // A GIF result is stopped so the photo stays on a still frame behind the stickers.
            if (result instanceof GifDrawable) {
                ((GifDrawable) result).stop();
            }
            if (photoView != null) {
                photoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                photoView.setImageDrawable(result);
            }
            ViewUtils.setViewGone(loading);
            // The first time, the old original file is kept as the back file before the cached
            // file becomes the original; later results leave that back file untouched because it
            // is no longer null.
            if(null != photoData && null != fileItem && null != fileItem.cachedFile){
                if(null == photoData.getOriginalBackFile()) {
                    photoData.setOriginalBackFile(photoData.getOriginalFile());
                }
                photoData.setOriginalFile(fileItem.cachedFile);
            }
        }

    };

    /**
     * Builds a StickerPage from the data, applies flips and rotation, sizes it to the photo's
     * fitted rectangle and places it from the sticker location. Returns null when prepare gave no
     * photo data. It does not add the data to photoData; callers own that.
     */
    public StickerPage addSticker(StickerData stickerData){
        if(null == photoData){
            return null;
        }
        StickerPage stickerPage = new StickerPage(getContext());
        stickerPage.setStickerData(stickerData);
        stickerPage.setIsText(false);
        stickerPage.setIsLoading(false);
        stickerPage.setLocal(true);
        // The bitmap is decoded synchronously on the calling thread from the sticker's local path.
        stickerPage.setStickerImage(BitmapFactory.decodeFile(stickerData.getLocalPath()));
        if(stickerData.isHorizontalFlip()){
            stickerPage.flipSticker(true);
        }
        if(stickerData.isVerticalFlip()){
            stickerPage.flipSticker(false);
        }
        if(stickerData.getRotation() != 0){
            stickerPage.rotate(stickerData.getRotation());
        }
        int w = 0;
        int h = 0;
        // Photo size comes from the shown drawable, or from the original file's header if nothing
        // is shown yet; a zero width or height falls back to this view's own size.
        if(photoView.getDrawable() == null){
            int[] size = BitmapUtils.getImageSize(photoData.getOriginalFile(), true);
            w = size[0];
            h = size[1];
        }else{
            w = photoView.getDrawable().getIntrinsicWidth();
            h = photoView.getDrawable().getIntrinsicHeight();
        }
        if (w == 0 || h == 0) {
            w = getWidth();
            h = getHeight();
        }
        // sizeDraw is the photo size fitted into this view; it sets the sticker layer's size and
        // the space the location is mapped into.
        final int[] sizeDraw = BitmapUtils.getFitInSize(w, h, getWidth(), getHeight());
        RectF rectF = stickerData.getLocation();
        // The RectF from getLocation is edited in place, and the detach flag is cleared so a later
        // add keeps this position.
        if(stickerData.isDetach()){
            // center a detached sticker in coordinates normalized by the shorter side
            float sw = rectF.width();
            float sh = rectF.height();
            float dw = sizeDraw[0];
            float dh = sizeDraw[1];
            float screenD = Math.min(sizeDraw[0], sizeDraw[1]) * 1.0f;
            dw = (dw / screenD);
            dh = dh/ screenD;
            // Example: sizeDraw 1000x500 gives screenD 500, dw 2, dh 1; a 0.4 by 0.4 sticker gets
            // left 0.8, right 1.2, top 0.3, bottom 0.7.
            rectF.left = dw / 2 - sw / 2;
            rectF.right = rectF.left + sw;

            rectF.top = dh / 2 - sh / 2;
            rectF.bottom = rectF.top + sh;

            stickerData.setDetach(false);
        }
        // Maps the location into pixels inside sizeDraw; its width and height become the sticker's
        // start size and its left and top its margin.
        RectF real = BTStickerEngine.calculateRealRectF(rectF, sizeDraw[0], sizeDraw[1]);
        stickerPage.setImageInitDimen((int) real.width(), (int) real.height());
        stickerPage.setScreenDimen(sizeDraw[0], sizeDraw[1]);
        stickerPage.setMargin((int) real.left, (int) real.top);
        stickerPage.showControl(false);
        stickerPage.invalidate();
        stickerPage.setOnControlClickListener(new StickerPage.OnControlClickListener() {
            @Override
            public void onDeleteClicked(StickerPage view, StickerData stickerData) {
                // Deleting drops the data from the photo and the view from this frame.
                if (null != photoData) {
                    photoData.removeSticker(stickerData);
                    photoData.setChanged(true);
                }
                StickerAddPage stickerAddPage = StickerAddPage.this;
                stickerAddPage.removeView(view);
            }

            @Override
            public void onImgClicked(StickerPage view, StickerData stickerData) {

            }

            @Override
            public void onTextClicked(StickerPage view, StickerData stickerData) {

            }

            @Override
            public void onImgTouched(StickerPage view, StickerData stickerData) {
                // The remove-then-add pair re-inserts the touched sticker's data into the photo
                // data after focusing it.
                view.focus();
                currentSticker = view;
                if (null != photoData) {
                    photoData.removeSticker(stickerData);
                    photoData.addSticker(stickerData);
                }
            }

            @Override
            public void onCoverHide(StickerPage view, StickerData stickerData) {

            }

            @Override
            public void onStickerChanged(StickerPage view, StickerData stickerData, RectF rectF, float rotate) {
                // A null data object is ignored; otherwise the new location and rotation are
                // stored and the photo flagged as changed.
                if(null != stickerData){
                    stickerData.setLocation(rectF);
                    stickerData.setRotation(rotate);
                    if (null != photoData) {
                        photoData.setChanged(true);
                    }
                }
            }

            @Override
            public void onStickerFlipHorizontal(StickerPage view, StickerData stickerData) {
                if(null != stickerData){
                    // Each callback toggles the stored flag, so two horizontal flips return it to
                    // false.
                    stickerData.setHorizontalFlip(!stickerData.isHorizontalFlip());
                    if (null != photoData) {
                        photoData.setChanged(true);
                    }
                }
            }

            @Override
            public void onStickerFlipVertical(StickerPage view, StickerData stickerData) {
                if(null != stickerData){
                    stickerData.setVerticalFlip(!stickerData.isVerticalFlip());
                    if (null != photoData) {
                        photoData.setChanged(true);
                    }
                }
            }
        });
        // WRAP_CONTENT is overridden by sizeDraw, so the sticker layer is exactly the fitted photo
        // size, centered in the frame.
        LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER;
        lp.width = sizeDraw[0];
        lp.height = sizeDraw[1];
        addView(stickerPage, lp);
        return stickerPage;
    }

    /**
     * Returns false while loading or for null data; otherwise true, even when addSticker returned
     * null because no photo data was set. A created sticker gets focus and becomes current.
     */
    public boolean touchToAddSticker(StickerData stickerData){
        if(isLoading || null == stickerData){
            return false;
        }
        StickerPage stickerPage = addSticker(stickerData);
        if(null != stickerPage){
            stickerPage.focus();
            currentSticker = stickerPage;
        }
        return true;
    }

    public void setCurrentSticker(StickerPage currentSticker) {
        this.currentSticker = currentSticker;
    }

    public ITarget<Drawable> getImageTarget() {
        return imageTarget;
    }

    /**
     * Must be called before the image target fires and before stickers are added, since both read
     * these fields.
     */
    public void prepare(StickerPhotoData photoData, FileItem fileItem){
        this.photoData = photoData;
        this.fileItem = fileItem;
    }
}
