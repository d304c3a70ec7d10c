/*
 * Shows one gallery media item (a still image, a long image, a long GIF or a video thumbnail)
 * inside a slide-out layout, and acts as the image loader's target for it. The static load methods
 * put a fresh request tag on the FileItem and send the request into a PhotoView. The ITarget
 * callbacks then accept only results whose tag matches the item given to setInfo, and setImage
 * chooses which of the three image views to show. Clicks, long clicks and drag events are passed
 * on to an OnPhotoViewListener. setInfo must be called before any load callback arrives, because
 * loadResult reads the stored item.
 */
package com.dw.btime.media.largeview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.dw.btime.CommonUI;
import com.dw.btime.R;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.module.qbb_fun.imageloader.CustomOriginalCacheInterceptor;
import com.dw.btime.module.qbb_fun.imageloader.ImageUrlImpl;
import com.dw.btime.module.qbb_fun.imageloader.decoder.MediaVideoThumbnailDecoder;
import com.dw.btime.module.qbb_fun.utils.DWBitmapUtils;
import com.dw.btime.util.BTBitmapUtils;
import com.dw.btime.util.BTNetWorkUtils;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.FileDataUtils;
import com.dw.btime.view.SlideOutLayout;
import com.dw.btime.view.SmoothScrollGifImageView;
import com.dw.btime.view.ZoomImageView;
import com.dw.core.imageloader.SimpleImageLoader;
import com.dw.core.imageloader.decoder.MediaDecoders;
import com.dw.core.imageloader.gif.GifDrawable;
import com.dw.core.imageloader.request.Request2;
import com.dw.core.imageloader.request.RequestManager;
import com.dw.core.imageloader.request.target.ITarget;

/**
 * Implementing ITarget<Drawable> lets the loader deliver placeholder, error and result drawables
 * straight to this layout.
 */
public class PhotoView extends SlideOutLayout implements ITarget<Drawable> {
    private ZoomImageView zoomImage;
    private ZoomImageView longZoomImage;
    private ProgressBar progressBar;
    private SmoothScrollGifImageView longGifImage;
    private ImageView videoFlag;
    /**
     * Holds the requested video flag state so the flag can be restored after a drag has hidden it.
     */
    private boolean videoFlagVisible = false;
    private FileItem fileItem;
    /**
     * Elapsed-realtime timestamp of the last error check, used to limit the network tip to one
     * check per 500 ms.
     */
    private long lastErrorTipTime;
    private OnPhotoViewListener listener;

    public PhotoView(Context context) {
        super(context);
        setCanSlide(true);
        // While a drag is in progress the video flag is hidden and a long GIF is paused. Recovery
        // resumes the GIF and shows the flag again only if setVideoFlagVisible last asked for it.
        setDragListener(new SlideOutLayout.OnDragListener() {
            @Override
            public void onDrag(View child) {
                if (listener != null) {
                    listener.onDrag(child);
                }

                BTViewUtils.setViewGone(videoFlag);
                if (longGifImage != null) {
                    longGifImage.pauseGif();
                }
            }

            @Override
            public void onRecover() {
                if (videoFlag != null && videoFlagVisible) {
                    videoFlag.setVisibility(VISIBLE);
                }
                if (listener != null) {
                    listener.onDragRecover();
                }
                if (longGifImage != null) {
                    longGifImage.resumeGif();
                }
            }
        });
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.photo_gallery_item, this, true);
        // A tap on the root or on any of the image views goes through animateBack to the listener.
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                animateBack();
            }
        });
        zoomImage = (ZoomImageView) view.findViewById(R.id.image);
        longZoomImage = (ZoomImageView) view.findViewById(R.id.long_image);
        longZoomImage.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        progressBar = (ProgressBar) view.findViewById(R.id.progressbar);
        videoFlag = (ImageView) view.findViewById(R.id.iv_video_flag);
        videoFlag.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onVideoFlagClick();
            }
        });
        zoomImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                animateBack();
            }
        });
        // A long press is consumed and forwarded only while no slide is running. Otherwise it
        // returns false and the event stays unhandled; the two other image views use the same
        // rule.
        zoomImage.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (!slide) {
                    dispatchSlideOut();
                    return true;
                }
                return false;
            }
        });

        longZoomImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                animateBack();
            }
        });
        longZoomImage.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (!slide) {
                    dispatchSlideOut();
                    return true;
                }
                return false;
            }
        });

        longGifImage = (SmoothScrollGifImageView) view.findViewById(R.id.gif_long);
        longGifImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                animateBack();
            }
        });
        longGifImage.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (!slide) {
                    dispatchSlideOut();
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Only notifies the listener; this class runs no animation of its own.
     */
    private void animateBack() {
        if (listener != null) {
            listener.onImageViewClick();
        }
    }

    private void dispatchSlideOut() {
        if (listener != null) {
            listener.onImageViewLongClick();
        }
    }

    private void onVideoFlagClick() {
        if (listener != null) {
            listener.onVideoClick();
        }
    }

    public void setOnPhotoViewListener(OnPhotoViewListener listener) {
        this.listener = listener;
    }

    /**
     * A null item is ignored and the previous item is kept. Videos get no progress bar and no
     * zoom. Images show the spinner until setImage hides it.
     */
    public void setInfo(FileItem item) {
        if (item == null) {
            return;
        }
        fileItem = item;
        if (item.isVideo) {
            setProgressbarVisible(false);
            setCanZoom(false);
        } else {
            setProgressbarVisible(true);
            setCanZoom(true);
        }
    }

    /**
     * Applies to both zoom views; the long GIF view has no zoom setting here.
     */
    private void setCanZoom(boolean canZoom) {
        if (zoomImage != null) {
            zoomImage.setCanZoom(canZoom);
        }
        if (longZoomImage != null) {
            longZoomImage.setCanZoom(canZoom);
        }
    }

    /**
     * The state is stored before the view is changed, so onRecover can restore it even after a
     * drag has hidden the flag.
     */
    public void setVideoFlagVisible(boolean visible) {
        this.videoFlagVisible = visible;
        if (videoFlag != null) {
            videoFlag.setVisibility(visible ? VISIBLE : GONE);
        }
    }

    /**
     * Exactly one of the three image views is made visible, chosen by isLong and by whether the
     * drawable is a GifDrawable. A GIF that is not long goes to the plain zoom view. A null
     * drawable still switches visibility and hides the progress bar, but leaves the old picture in
     * place.
     */
    public void setImage(Drawable resultBitmap, boolean isLong) {
        if (isLong) {
            if (resultBitmap instanceof GifDrawable) {
                if (longGifImage != null) {
                    BTViewUtils.setViewGone(zoomImage);
                    BTViewUtils.setViewGone(longZoomImage);
                    BTViewUtils.setViewVisible(longGifImage);
                    try {
                        longGifImage.setImageDrawable(resultBitmap);
                    } catch (Exception exception) {
                        exception.printStackTrace();
                        longGifImage.setImageDrawable(new ColorDrawable(Color.BLACK));
                    } catch (OutOfMemoryError error) {
                    }
                }
            } else if (longZoomImage != null) {
                BTViewUtils.setViewVisible(longZoomImage);
                BTViewUtils.setViewGone(zoomImage);
                BTViewUtils.setViewGone(longGifImage);

                if (resultBitmap != null) {
                    longZoomImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    longZoomImage.setImageDrawable(resultBitmap);
                    longZoomImage.setImageCustomDrawable(resultBitmap);
                }
            }
        } else {
            if (zoomImage != null) {
                BTViewUtils.setViewVisible(zoomImage);
                BTViewUtils.setViewGone(longZoomImage);
                BTViewUtils.setViewGone(longGifImage);
                if (resultBitmap != null) {
                    zoomImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    zoomImage.setImageDrawable(resultBitmap);
                }
            }
        }
        // The spinner is hidden on every call, including the null-drawable calls made from the
        // placeholder and error callbacks.
        setProgressbarVisible(false);
    }

    /**
     * Shows a preview centered and never scaled up. It only makes the plain zoom view visible and
     * does not hide the long views.
     */
    public void setThumb(Bitmap resultBitmap) {
        if (zoomImage != null && resultBitmap != null) {
            zoomImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            zoomImage.setImageBitmap(resultBitmap);
            BTViewUtils.setViewVisible(zoomImage);
        }
    }

    public ImageView getImageView() {
        return zoomImage;
    }

    public void resetZoom() {
        if (zoomImage != null) {
            zoomImage.resetZoom();
        }
        if (longZoomImage != null) {
            longZoomImage.resetZoom();
        }
    }

    private void setProgressbarVisible(boolean visible) {
        if (visible) {
            BTViewUtils.setViewVisible(progressBar);
        } else {
            BTViewUtils.setViewGone(progressBar);
        }
    }

    @Override
    public void loadPlaceholder(Drawable placeHolder, int requestTag) {
        // Passed through loadResult with no drawable, so a matching tag only switches views and
        // hides the spinner.
        loadResult(null, requestTag);
    }

    @Override
    public void loadError(Drawable errorHolder, int requestTag) {
        loadResult(null, requestTag);
        // At most one check runs per 500 ms, so two errors 300 ms apart give a single check. The
        // timestamp moves even when the network is up, and the tip appears only when no network is
        // available.
        if (SystemClock.elapsedRealtime() - lastErrorTipTime > 500) {
            lastErrorTipTime = SystemClock.elapsedRealtime();
            if (!BTNetWorkUtils.networkIsAvailable(getContext())) {
                CommonUI.showTipInfo(getContext(), R.string.err_network);
            }
        }
    }

    @Override
    public void loadResult(Drawable resource, int requestTag) {
        // Each load writes a new tag into the item, so when the loader was given the same FileItem
        // passed to setInfo, results from older requests fail this match and are dropped. The
        // stored mediaW and mediaH are used when both are positive; otherwise the size is read
        // from the cached file. The comparison is strict, so a ratio of exactly 2.5 stays in the
        // normal view.
        if (fileItem.requestTag == requestTag) {
            // images with an aspect ratio above 2.5 are shown as long images
            setImage(resource, ((fileItem.mediaW > 0 && fileItem.mediaH > 0) ?
                    DWBitmapUtils.getRadio(new int[]{fileItem.mediaW, fileItem.mediaH}) :
                    DWBitmapUtils.getRadio(BTBitmapUtils.getImageSize(fileItem.cachedFile, false))) > 2.5F);
        }
    }

    /**
     * Callbacks for the host: tap, long press, drag start, drag recovery and a tap on the video
     * flag.
     */
    public interface OnPhotoViewListener {
        void onImageViewClick();

        void onImageViewLongClick();

        void onDrag(View child);

        void onDragRecover();

        void onVideoClick();
    }

    /**
     * Starts an asynchronous load and returns null on every path; the picture arrives through the
     * ITarget callbacks. When both url and uri are missing, nothing is requested and the item's
     * tag is left unchanged.
     */
    public static Bitmap loadImage(Activity activity, final FileItem item, PhotoView view) {
        int mediaWidth = item.displayWidth;
        int mediaHeight = item.displayHeight;
        final String url = item.url;
        final Uri uri = item.uri;
        String cachedFile = item.cachedFile;
        String originalFile = item.existedFile;
        int originalSize = item.fileSize;

        if (TextUtils.isEmpty(url) && uri == null) {
            return null;
        }

        RequestManager requestManager = SimpleImageLoader.with(activity);
        // A local item picks its loader by kind: video thumbnail first, then GIF, then plain
        // image.
        if (item.local) {
            if (item.isVideo) {
                loadLocalVideoThumb(activity, item, view);
            } else if (FileDataUtils.isGIF(item)) {
                loadLocalGifThumb(activity, item, view);
            } else {
                loadLocalImageThumb(activity, item, view);
            }
        } else {
            Request2 request = null;
            // A non-empty url takes precedence over the uri.
            if (!TextUtils.isEmpty(item.url)) {
                request = requestManager.load(item.url);
            } else if (uri != null) {
                request = requestManager.load(item.uri);
            }
            if (request != null) {
                // The fresh tag is stored on the item before the request starts, so loadResult can
                // match the result against it.
                item.requestTag = RequestManager.generateRequestTag();
                request.setRequestTag(item.requestTag);
                request.setSize(originalSize);
                request.setWidth(mediaWidth);
                request.setHeight(mediaHeight);
                // Interceptors are added for the existing original file first and the cached file
                // second, and the request is marked independent before it is sent into the view.
                request.addCacheInterceptor(new CustomOriginalCacheInterceptor(originalFile))
                        .addCacheInterceptor(new CustomOriginalCacheInterceptor(cachedFile))
                        .setIndependence(true)
                        .into(view);
            }
        }
        return null;
    }

    /**
     * Loads from a file uri built from the item's url or uri, at display size. The request is
     * built the same way as in loadLocalImageThumb.
     */
    public static Bitmap loadLocalGifThumb(Activity activity, final FileItem item, PhotoView view) {
        Request2 request = SimpleImageLoader.with(activity).load(ImageUrlImpl.getFileUri(item.url, item.uri));
        request.setWidthAndHeight(item.displayWidth, item.displayHeight);
        item.requestTag = RequestManager.generateRequestTag();
        request.setRequestTag(item.requestTag);
        request.into(view);

        return null;
    }

    public static Bitmap loadLocalImageThumb(Activity activity, final FileItem item, PhotoView view) {
        Request2 request = SimpleImageLoader.with(activity).load(ImageUrlImpl.getFileUri(item.url, item.uri));
        request.setWidthAndHeight(item.displayWidth, item.displayHeight);
        item.requestTag = RequestManager.generateRequestTag();
        request.setRequestTag(item.requestTag);
        request.into(view);
        return null;
    }

    /**
     * Inserts a video thumbnail decoder at index 0 of a normal decoder list, ahead of the others.
     * The item's startPos is passed as the request time in milliseconds, and a new tag is set as
     * in the other loaders.
     */
    public static Bitmap loadLocalVideoThumb(Activity activity, final FileItem item, PhotoView view) {
        Request2 request = SimpleImageLoader.with(activity).load(ImageUrlImpl.getFileUri(item.url, item.uri));
        MediaDecoders decoders = MediaDecoders.normalMediaDecoders();
        decoders.getDecoders().add(0, new MediaVideoThumbnailDecoder(false));
        request.setMediaDecoders(decoders);
        request.setWidthAndHeight(item.displayWidth, item.displayHeight);
        request.setIndependence(true);
        request.setTimeMs(item.startPos);
        item.requestTag = RequestManager.generateRequestTag();
        request.setRequestTag(item.requestTag);
        request.into(view);
        return null;
    }

}
