/*
 * Shows one picture in a slide-out large-image viewer and serves as the image loader's target for
 * it. setInfo binds a FileItem, shows the progress bar and any cached thumbnail, then starts a
 * local or remote request whose fresh request tag is stored on the item. The loader answers
 * through loadResult, loadError or loadPlaceholder. loadResult drops answers whose tag no longer
 * matches, then setImage picks one of three child views by aspect ratio and drawable type and
 * hides the progress bar, which logs the load time. Clicks, long clicks, slide and drag events are
 * forwarded to the AutoPlayLargeViewActionListener.
 */
package com.dw.btime.media.largeview.adapter.holder;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.dw.btime.CommonUI;
import com.dw.btime.R;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.utils.DWViewUtils;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.module.qbb_fun.imageloader.CustomOriginalCacheInterceptor;
import com.dw.btime.module.qbb_fun.imageloader.ImageLoaderUtil;
import com.dw.btime.module.qbb_fun.imageloader.ImageUrlImpl;
import com.dw.btime.module.qbb_fun.utils.DWBitmapUtils;
import com.dw.btime.util.BTBitmapUtils;
import com.dw.btime.util.BTNetWorkUtils;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.FileDataUtils;
import com.dw.btime.view.SlideOutLayout;
import com.dw.btime.view.SmoothScrollGifImageView;
import com.dw.btime.view.ZoomImageView;
import com.dw.core.imageloader.SimpleImageLoader;
import com.dw.core.imageloader.gif.GifDrawable;
import com.dw.core.imageloader.request.Request2;
import com.dw.core.imageloader.request.RequestManager;
import com.dw.core.imageloader.request.target.ITarget;

import java.util.HashMap;

/**
 * The child views are found in onFinishInflate, so the layout must hold views with ids image,
 * long_image, progressbar and gif_long of the cast types; before inflation finishes those fields
 * are null, which the null checks below tolerate.
 */
public class PictureView extends SlideOutLayout implements ITarget<Drawable> {
    /**
     * normalImage shows ordinary pictures and thumbnails, longImage shows non-GIF pictures judged
     * long, and gifImage shows long GIFs; each setImage branch makes one visible and hides the
     * other two.
     */
    private ZoomImageView normalImage,longImage;
    private SmoothScrollGifImageView gifImage;
    private ProgressBar progressBar;
    private AutoPlayLargeViewActionListener listener;
    /**
     * Item bound by the latest setInfo; its requestTag is what loadResult compares against, and
     * its url or uri goes into the analytics log.
     */
    private FileItem fileItem;
    /**
     * Wall-clock time when the progress bar was last shown; the logged download time is measured
     * from here.
     */
    private long loadStartTime;
    /**
     * Reused for every log, so each put overwrites the previous URL and time rather than adding
     * entries.
     */
    HashMap<String, String> analyticsParams = new HashMap<>();

    public PictureView(Context context) {
        super(context);
    }

    public PictureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PictureView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setAutoPlayLargeViewActionListener(AutoPlayLargeViewActionListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        setCanSlide(true);

        setOnClickListener(v -> onRootClick(v));

        normalImage = (ZoomImageView) findViewById(R.id.image);
        longImage = (ZoomImageView)findViewById(R.id.long_image);
        longImage.setLayerType(View.LAYER_TYPE_SOFTWARE,null);
        progressBar = (ProgressBar)findViewById(R.id.progressbar);

        normalImage.setOnClickListener(v -> onNormalImageClick(v));

        normalImage.setOnLongClickListener(v -> onNormalImageLongClick(v));

        longImage.setOnClickListener(v -> onLongImageClick(v));

        longImage.setOnLongClickListener(v -> onLongImageLongClick(v));

        gifImage = (SmoothScrollGifImageView)findViewById(R.id.gif_long);
        gifImage.setOnClickListener(v -> onGifImageClick(v));

        gifImage.setOnLongClickListener(v -> onGifImageLongClick(v));

    }

    /**
     * Every single click, on the root or on any image view, ends in animateBack, which only
     * notifies the listener.
     */
    private void onRootClick(View view) {
        animateBack();
    }

    private void onNormalImageClick(View view) {
        animateBack();
    }

    /**
     * All three long-click handlers share handleLongClick, so each consumes the event only while
     * the inherited slide flag is false.
     */
    private boolean onNormalImageLongClick(View view) {
        return handleLongClick(view);
    }

    private void onLongImageClick(View view) {
        animateBack();
    }

    private boolean onLongImageLongClick(View view) {
        return handleLongClick(view);
    }

    private void onGifImageClick(View view) {
        animateBack();
    }

    private boolean onGifImageLongClick(View view) {
        return handleLongClick(view);
    }

    /**
     * Delegates to whichever zoom view is visible, so an enclosing pager can learn whether a
     * zoomed image can still pan; when only the GIF view or nothing is visible it reports false.
     */
    @Override
    public boolean canScrollHorizontally(int direction) {
        ZoomImageView imageView = null;
        if (DWViewUtils.isViewVisible(normalImage)) {
            imageView = normalImage;
        } else if (DWViewUtils.isViewVisible(longImage)) {
            imageView =longImage;
        }
        if (imageView != null) {
            return imageView.canScrollHorizontallyFroyo(direction);
        } else {
            return false;
        }

    }

    /**
     * A null item is ignored and leaves the previous item, tag and views untouched.
     */
    public void setInfo(FileItem fileItem) {
        if (fileItem == null) {
            return;
        }

        this.fileItem = fileItem;
        // Starts the load timer before any request is issued, so the logged time covers the whole
        // load.
        setProgressbarVisible(true);
        setCanZoom(true);
        setTag(fileItem.key);
        // All three views are hidden first so an image from a previous item does not stay on
        // screen while the new one loads.
        BTViewUtils.setViewGone(longImage);
        BTViewUtils.setViewGone(normalImage);
        BTViewUtils.setViewGone(gifImage);
        // A smaller bitmap already in memory is shown at once as a preview; the full image
        // replaces it later through setImage.
        Bitmap thumb = ImageLoaderUtil.getSmallerCacheBitmapInMemory(fileItem);
        if (thumb != null) {
            setThumb(thumb);
        }
        loadImage(fileItem, this);
    }


    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Listeners are set on every attach; each one forwards to the action listener only if one
        // has been set.
        setListener(new OnSlideOutListener() {
            @Override
            public void updateAlpha(int value) {
                if (listener != null) {
                    listener.updateAlpha(value);
                }
            }

            @Override
            public void slideOut() {
                if (listener != null) {
                    listener.slideOut();
                }
            }
        });
        setDragListener(new OnDragListener() {
            @Override
            public void onDrag(View v) {
                if (listener != null) {
                    listener.onDrag(v);
                }
                // The GIF is paused while the view is dragged and resumed on recover, so it does
                // not animate during the slide gesture.
                if (gifImage != null) {
                    gifImage.pauseGif();
                }
            }

            @Override
            public void onRecover() {
                if (listener != null) {
                    listener.onRecover();
                }
                if (gifImage != null) {
                    gifImage.resumeGif();
                }
            }
        });
    }

    private void setCanZoom(boolean canZoom) {
        if (normalImage != null) {
            normalImage.setCanZoom(canZoom);
        }
        if (longImage != null) {
            longImage.setCanZoom(canZoom);
        }
    }

    /**
     * Always returns null; the picture arrives later through this class's ITarget callbacks on the
     * given view.
     */
    protected Bitmap loadImage(FileItem fileItem, final PictureView imageView) {
        final int width = fileItem.displayWidth;
        final int height = fileItem.displayHeight;
        String url = fileItem.url;
        Uri uri = fileItem.uri;
        String cachedFile = fileItem.cachedFile;
        String existedFile = fileItem.existedFile;
        final int size = fileItem.fileSize;
        // With neither url nor uri no request is made, and nothing on this path hides the progress
        // bar shown by setInfo.
        if (TextUtils.isEmpty(url) && uri == null) {
            return null;
        }
        // The hosting Activity is taken from the context directly or from one ContextWrapper's
        // base context; otherwise activity stays null when passed to the loader.
        Activity activity = null;
        if (getContext() instanceof Activity) {
            activity = (Activity) (getContext());
        } else if (getContext() instanceof ContextWrapper) {
            Context context = ((ContextWrapper) getContext()).getBaseContext();
            if (context instanceof Activity) {
                activity = (Activity) context;
            }
        }
        RequestManager requestManager = SimpleImageLoader.with(activity);
        // Local items use loadLocalGif or loadLocalImage, which bind the request to this view
        // rather than to the Activity.
        if (fileItem.local) {
            if (FileDataUtils.isGIF(fileItem)) {
                loadLocalGif(fileItem, imageView);
            } else {
                loadLocalImage(fileItem, imageView);
            }
        } else {
            Request2 request = null;
            // A non-empty url takes precedence; the uri is used only when the url is empty.
            if (!TextUtils.isEmpty(fileItem.url)) {
                request = requestManager.load(fileItem.url);
            } else if (uri != null){
                request = requestManager.load(fileItem.uri);
            }
            if (request != null) {
                // A new tag is stored on the item before the request starts, so an answer to an
                // older request for this view carries a different tag and loadResult ignores it.
                fileItem.requestTag = RequestManager.generateRequestTag();
                request.setRequestTag(fileItem.requestTag);
                request.setSize(size);
                request.setWidth(width);
                request.setHeight(height);
                // Both the existing-file path and the cached-file path are given to the request as
                // original-cache interceptors, in that order.
                request.addCacheInterceptor(new CustomOriginalCacheInterceptor(existedFile))
                        .addCacheInterceptor(new CustomOriginalCacheInterceptor(cachedFile))
                        .setIndependence(true)
                        .into(imageView);
            }
        }
        return null;
    }

    /**
     * isLong chooses between the long views and normalImage; within the long case only a
     * GifDrawable goes to gifImage, everything else to longImage.
     */
    public void setImage(Drawable drawable, boolean isLong) {
        if (isLong) {
            if (drawable instanceof GifDrawable) {
                if (gifImage != null) {
                    BTViewUtils.setViewVisible(gifImage);
                    BTViewUtils.setViewGone(normalImage);
                    BTViewUtils.setViewGone(longImage);
                    try {
                        gifImage.setImageDrawable(drawable);
                    } catch (Exception e) {
                        e.printStackTrace();
                        // If the GIF cannot be set, black is shown instead, also on an
                        // OutOfMemoryError.
                        gifImage.setImageDrawable(new ColorDrawable(Color.BLACK));
                    } catch (OutOfMemoryError e) {
                        gifImage.setImageDrawable(new ColorDrawable(Color.BLACK));
                    }
                }
            } else {
                if (longImage != null) {
                    BTViewUtils.setViewVisible(longImage);
                    BTViewUtils.setViewGone(normalImage);
                    BTViewUtils.setViewGone(gifImage);
                    if (drawable != null) {
                        longImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
                        longImage.setImageDrawable(drawable);
                        longImage.setImageCustomDrawable(drawable);
                    } else {
                        // A null drawable clears both the normal and the custom drawable of
                        // longImage, so neither keeps an older picture.
                        longImage.setImageBitmap(null);
                        longImage.setImageCustomDrawable(null);
                    }
                }
            }
        } else {
            if (normalImage != null) {
                BTViewUtils.setViewVisible(normalImage);
                BTViewUtils.setViewGone(longImage);
                BTViewUtils.setViewGone(gifImage);
                if (drawable != null) {
                    normalImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    normalImage.setImageDrawable(drawable);
                } else {
                    normalImage.setImageBitmap(null);
                }

            }
        }
        // Runs on every call, including null drawables from errors and placeholders, so each
        // finished request hides the progress bar and logs a time.
        setProgressbarVisible(false);
    }

    /**
     * CENTER_INSIDE keeps a small thumbnail from being scaled up; setImage switches to FIT_CENTER
     * for the full image.
     */
    public void setThumb(Bitmap thumb) {
        if (normalImage != null && thumb != null) {
            normalImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            normalImage.setImageBitmap(thumb);
            BTViewUtils.setViewVisible(normalImage);
        }
    }

    public ImageView getImageView() {
        return normalImage;
    }

    public void resetZoom() {
        if (normalImage != null) {
            normalImage.resetZoom();
        }

        if (longImage != null) {
            longImage.resetZoom();
        }
    }


    /**
     * Showing records the start time; hiding logs the elapsed milliseconds, e.g. shown at 1000 and
     * hidden at 1350 gives "350".
     */
    private void setProgressbarVisible(boolean visible) {
        if (visible) {
            loadStartTime = System.currentTimeMillis();
            DWViewUtils.setViewVisible(progressBar);
        } else {
            DWViewUtils.setViewGone(progressBar);
            long load_time = System.currentTimeMillis() - loadStartTime;
            // A zero or negative difference, such as hiding in the same millisecond it was shown,
            // logs nothing.
            if (load_time > 0) {
                String url = null;
                if (fileItem != null) {
                    url = fileItem.url;
                    // Falls back to the uri's string form when the url is empty; if neither
                    // exists, or no item is bound, the logged URL is null.
                    if (TextUtils.isEmpty(url)) {
                        if (fileItem.uri != null)
                            url = fileItem.uri.toString();
                    }
                }

                analyticsParams.put("MVPhoto_URL", url);
                analyticsParams.put("MVPhoto_DownloadTime", String.valueOf(load_time));
                AliAnalytics.logDev("", "PhotoBrowser_PhotoDownload_Time", analyticsParams);

            }
        }
    }

    /**
     * Treated like a result with no drawable: for a matching tag the chosen view is cleared and
     * the progress bar hidden.
     */
    @Override
    public void loadPlaceholder(android.graphics.drawable.Drawable errorDrawable, int requestTag) {
        loadResult(null,requestTag);
    }


    /**
     * Static, so the 500 ms limit on network tips is shared by every PictureView, not kept per
     * view.
     */
    private static long lastTipTime;
    @Override
    public void loadError(Drawable errorDrawable, int requestTag) {
        loadResult(null,requestTag);
        // With a last tip at 10000 ms, an error at 10400 shows nothing, while one at 10501 passes;
        // the time is reset even when the network is available and no tip is shown.
        if (SystemClock.elapsedRealtime() - lastTipTime > 500) {
            lastTipTime = SystemClock.elapsedRealtime();
            if (!BTNetWorkUtils.networkIsAvailable(getContext())) {
                CommonUI.showTipInfo(getContext(),
                        R.string.err_network);
            }
        }

    }

    /**
     * Answers are applied only when their tag equals the one stored on the current item by the
     * latest request.
     */
    @Override
    public void loadResult (Drawable drawable, int requestTag){
        if(fileItem.requestTag == requestTag){
            float radio = 0;
            // Uses the media size when both sides are positive, otherwise reads the size of the
            // cached file.
            if(fileItem.mediaW>0&&fileItem.mediaH>0){
                radio = DWBitmapUtils.getRadio(new int[]{fileItem.mediaW,fileItem.mediaH});
            }else{
                radio  = DWBitmapUtils.getRadio(BTBitmapUtils.getImageSize(fileItem.cachedFile,false));
            }
            // Only a value strictly above 2.5 selects the long views: 3.0 gives isLong true, 2.5
            // gives false.
            setImage(drawable, radio > 2.5f);
        }
    }

    /**
     * Sets the display width and height and a fresh request tag, then delivers the result to the
     * given view.
     */
    private void loadLocalGif(FileItem fileItem, final PictureView imageView) {
        Request2 request = SimpleImageLoader.with(this)
                .load(ImageUrlImpl.getFileUri(fileItem.url, fileItem.uri));
        request.setWidthAndHeight(fileItem.displayWidth, fileItem.displayHeight);
        fileItem.requestTag = RequestManager.generateRequestTag();
        request.setRequestTag(fileItem.requestTag);
        request.into(imageView);
    }

    private void loadLocalImage(FileItem fileItem, final PictureView imageView) {
        Request2 request = SimpleImageLoader.with(this)
                .load(ImageUrlImpl.getFileUri(fileItem.url, fileItem.uri));
        request.setWidthAndHeight(fileItem.displayWidth, fileItem.displayHeight);
        fileItem.requestTag = RequestManager.generateRequestTag();
        request.setRequestTag(fileItem.requestTag);
        request.into(imageView);
    }

    /**
     * While the slide flag is true it returns false so the long press is not consumed; otherwise
     * it notifies the listener and returns true.
     */
    private boolean handleLongClick(View view) {
        if (!(slide)) {
            if (listener != null) {
                listener.onImageViewLongClick();
            }
            try {
                // Stops parent views from intercepting the rest of this touch; getParent() can be
                // null after detaching, and the catch absorbs that exception.
                view.getParent().requestDisallowInterceptTouchEvent(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        }

        return false;
    }

    /**
     * Despite the name it runs no animation here; it only reports the click to the listener, if
     * set.
     */
    private void animateBack() {
        if (listener != null) {
            listener.onImageViewClick();
        }
    }

}
