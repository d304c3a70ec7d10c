/*
 * Shows one video page: a thumbnail over a TextureView inside an AspectRatioFrameLayout, plus a
 * loading indicator and a click overlay. Binding shows the thumbnail frame and starts a thumbnail
 * load. A local file is decoded from its video at the item's start position, and a remote one is
 * fetched by URL or URI through cache interceptors. Each load stores a new request tag on the
 * FileItem, and showThumbnail uses it to drop results from earlier loads. resetThumbSize fits the
 * thumbnail inside the container while keeping the media's aspect ratio.
 */
package com.dw.btime.media.largeview.adapter.holder;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dw.btime.R;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.utils.BTScreenUtils;
import com.dw.btime.base_library.utils.DWViewUtils;
import com.dw.btime.dto.file.FileData;
import com.dw.btime.module.qbb_fun.imageloader.CustomOriginalCacheInterceptor;
import com.dw.btime.module.qbb_fun.imageloader.ImageUrlImpl;
import com.dw.btime.module.qbb_fun.imageloader.decoder.MediaVideoThumbnailDecoder;
import com.dw.btime.util.FileDataUtils;
import com.dw.core.imageloader.SimpleImageLoader;
import com.dw.core.imageloader.decoder.MediaDecoders;
import com.dw.core.imageloader.request.Request2;
import com.dw.core.imageloader.request.RequestManager;
import com.dw.core.imageloader.request.target.ITarget;
import com.dw.core.utils.V;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;

public class AutoPlayLargeViewVideoHolder extends RecyclerView.ViewHolder {
    private AutoPlayLargeVideoView videoView;
    private TextureView textureView;

    private ImageView thumbView;
    private View thumbParent;

    private AspectRatioFrameLayout surfaceContainer;
    private View videoClickView;
    private View loadingView;
    private FileItem fileItem;
    /**
     * Cutout height when the context is an Activity, otherwise 0. In portrait it is subtracted
     * from the display height when resetThumbSize has to fall back to the display size.
     */
    private int notchHeight = 0;

    public AutoPlayLargeViewVideoHolder(@NonNull View itemView, AutoPlayLargeViewActionListener actionListener) {
        super(itemView);
        videoView = itemView.findViewById(R.id.layout_slide_out);
        textureView = itemView.findViewById(R.id.texture_view);
        thumbView = itemView.findViewById(R.id.img_video_thumbnail);
        thumbParent = itemView.findViewById(R.id.thumb_parent);
        surfaceContainer = itemView.findViewById(R.id.surface_container);
        videoClickView = itemView.findViewById(R.id.video_click_view);
        loadingView = itemView.findViewById(R.id.view_loading);
        if (itemView.getContext() instanceof Activity) {
            notchHeight = BTScreenUtils.getNotchHeight((Activity) itemView.getContext());
        }

        videoView.setAutoPlayLargeViewActionListener(actionListener);

        // A tap is forwarded whether or not the page is sliding. Only long presses check the slide
        // state.
        videoClickView.setOnClickListener(v -> {
            handleClick(actionListener, v);

        });

        videoClickView.setOnLongClickListener(v -> {
            return handleLongClick(actionListener, itemView, v);
        });
    }

    private static void handleClick(AutoPlayLargeViewActionListener actionListener, View v) {
        if (actionListener != null) {
            actionListener.onImageViewClick();
        }
    }

    private boolean handleLongClick(AutoPlayLargeViewActionListener actionListener, View itemView, View v) {
        // Returning false reports the long press as unhandled, both during a slide-out and during
        // a multi-finger gesture.
        if (videoView.isSlide() || videoView.isOverOneTouch()) {
            return false;
        }

        if (actionListener != null) {
            actionListener.onImageViewLongClick();
        }
        try {
            // After a long press, the parent may not intercept the rest of this touch sequence, so
            // paging cannot start. The catch also covers a detached view whose getParent returns
            // null.
            itemView.getParent().requestDisallowInterceptTouchEvent(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    public void setInfo(FileItem fileItem) {
        // setThumbStatus(false) may have hidden the frame on a recycled holder, so every bind
        // shows it again.
        setThumbStatus(true);
        loadThumbnail(fileItem);
    }

    public void onVideoSizeChanged(int width, int height, float pixelWidthHeightRatio) {
        if (surfaceContainer != null) {
            surfaceContainer.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);
            // Width times pixel aspect over height; for example, 1920 x 1080 with ratio 1.0 gives
            // about 1.78, fitted inside the container.
            surfaceContainer.setAspectRatio((width * pixelWidthHeightRatio) / height);
        }
    }

    public TextureView getTextureView() {
        return textureView;
    }

    public void setLoadingStatus(boolean visible) {
        if (visible) {
            DWViewUtils.setViewVisible(loadingView);
        } else {
            DWViewUtils.setViewGone(loadingView);
        }
    }

    private void loadThumbnail(FileItem fileItem) {
        if (thumbView == null) {
            return;
        }

        // The item is stored and the image cleared before any early return. A late result from the
        // previous item's request is then checked against this item's tag and the new item's own
        // state.
        this.fileItem = fileItem;
        thumbView.setImageBitmap(null);

        if (fileItem == null) {
            return;
        }

        int w = 0;
        int h = 0;
        String url = null;
        Uri uri = null;
        String cachedPath = null;
        int size = 0;
        String existedFile = null;
        Request2 request = null;

        w = fileItem.displayWidth;
        h = fileItem.displayHeight;
        url = fileItem.url;
        uri = fileItem.uri;
        cachedPath = fileItem.cachedFile;
        existedFile = fileItem.existedFile;
        size = fileItem.fileSize;

        // Loading needs either a URL or a URI. Items with neither keep an empty thumbnail.
        if (TextUtils.isEmpty(url) && uri == null) {
            return;
        }

        RequestManager requestManager = SimpleImageLoader.with(thumbView);

        if (fileItem.local) {
            loadVideoThumbnail(fileItem);
        } else {
            // When both are present, the URL wins over the URI.
            if (!TextUtils.isEmpty(fileItem.url)) {
                request = requestManager.load(fileItem.url);
            } else if (uri != null) {
                request = requestManager.load(fileItem.uri);
            }
            if (request == null) {
                return;
            }
            // A new tag per request. Only a result carrying the tag currently stored on the bound
            // item is drawn.
            fileItem.requestTag = RequestManager.generateRequestTag();
            request.setRequestTag(fileItem.requestTag);
            request.setSize(size);
            request.setWidth(w);
            request.setHeight(h);
            // The existing-file path and then the cached path are each wrapped in a
            // CustomOriginalCacheInterceptor, in that order, before the result goes to loadTarget.
            request.addCacheInterceptor(new CustomOriginalCacheInterceptor(existedFile))
                    .addCacheInterceptor(new CustomOriginalCacheInterceptor(cachedPath))
                    .setIndependence(true)
                    .into(loadTarget);

        }
    }

    /**
     * Shared by the remote and local load paths. A placeholder or an error clears the thumbnail
     * instead of showing the drawable it receives.
     */
    private ITarget<Drawable> loadTarget = new ITarget<Drawable>() {
        @Override
        public void loadResult(Drawable result, int reqTag) {
            showThumbnail(result, reqTag);
        }

        @Override
        public void loadPlaceholder(Drawable placeHolder, int reqTag) {
            showThumbnail(null, reqTag);
        }

        @Override
        public void loadError(Drawable error, int reqTag) {
            showThumbnail(null, reqTag);
        }
    };

    /**
     * Sizes the thumbnail from the media size (mediaW and mediaH, or the width and height in
     * gsonData when those are not positive). The container is the given width and height, or the
     * display size when either is 0. The thumbnail fits inside the container and keeps the media's
     * ratio.
     */
    public void resetThumbSize(int width, int height) {
        if (fileItem == null || thumbView == null) {
            return;
        }

        // 尺寸无效时从gsonData中取
        int w = fileItem.mediaW;
        int h = fileItem.mediaH;
        if (w <= 0 || h <= 0) {
            FileData fileData = FileDataUtils.createFileData(fileItem.gsonData);
            if (fileData != null) {
                w = V.ti(fileData.getWidth());
                h = V.ti(fileData.getHeight());
            }
        }

        // The notch takes part of the height only in portrait. In landscape no offset is applied.
        int deviceHeightOffset = BTScreenUtils.isPortrait(thumbView.getContext()) ? notchHeight : 0;
        // A zero size means the caller has no measured container yet. The display's real size is
        // used instead, and BTScreenUtils values are used if the WindowManager lookup throws.
        if (height == 0 || width == 0) {
            try {
                WindowManager windowManager = (WindowManager) (thumbView.getContext().getApplicationContext().getSystemService(Context.WINDOW_SERVICE));
                Point point = new Point();
                windowManager.getDefaultDisplay().getRealSize(point);
                height = point.y - deviceHeightOffset;
                width = point.x;
            } catch (Exception e) {
                e.printStackTrace();
                height = BTScreenUtils.getRealScreenHeight(thumbView.getContext()) - deviceHeightOffset;
                width = BTScreenUtils.getScreenWidth(thumbView.getContext());
            }
        }
        // Any non-positive dimension stops the resize. This also keeps the divisions below from
        // dividing by zero.
        if (w <= 0 || h <= 0 || height <= 0 || width <= 0) {
            return;
        }

        ViewGroup.LayoutParams lp = thumbView.getLayoutParams();
        if (lp == null) {
            return;
        }
        // For example, container 1080 x 1920 and media 1920 x 1080: the height ratio 1.78 is not
        // smaller than the width ratio 0.56, so the width stays 1080 and the height becomes
        // 1080*1080/1920 = 607 after integer division.
        if (height * 1.0f / h < width * 1.0f / w) {
            //高比例小的，用高
            width = w * height / h;
        } else {
            height = h * width / w;
        }
        // Unchanged sizes skip setLayoutParams, which would otherwise request another layout.
        if ((lp.height == height) && (lp.width == width)) {
            return;
        }
        lp.width = width;
        lp.height = height;
        thumbView.setLayoutParams(lp);
    }

    /**
     * A local video's thumbnail is decoded from the file itself. A MediaVideoThumbnailDecoder goes
     * at index 0, ahead of the normal decoders. The item's display size is the target size, and
     * its startPos is the request time.
     */
    private void loadVideoThumbnail(FileItem item) {
        RequestManager requestManager = SimpleImageLoader.with(thumbView);
        Request2 request = requestManager.load(ImageUrlImpl.getFileUri(item.url, item.uri));
        MediaDecoders mediaDecoders = MediaDecoders.normalMediaDecoders();
        mediaDecoders.getDecoders().add(0, new MediaVideoThumbnailDecoder(false));
        request.setMediaDecoders(mediaDecoders);
        request.setWidthAndHeight(item.displayWidth, item.displayHeight);
        request.setIndependence(true);
        request.setTimeMs(item.startPos);
        item.requestTag = RequestManager.generateRequestTag();
        request.setRequestTag(item.requestTag);
        request.into(loadTarget);
    }

    public void setThumbStatus(boolean visible) {
        if (visible) {
            DWViewUtils.setViewVisible(thumbParent);
        } else {
            DWViewUtils.setViewGone(thumbParent);
        }
    }

    /**
     * A result is drawn only if the holder still holds an item whose tag equals the request's tag.
     * A null drawable clears the image.
     */
    private void showThumbnail(Drawable bm, int requestTag) {
        FileItem item = this.fileItem;
        if (item != null && item.requestTag == requestTag && thumbView != null) {
            if (bm == null) {
                thumbView.setImageBitmap(null);
            } else {
                thumbView.setImageDrawable(bm);
            }
        }
    }
}
