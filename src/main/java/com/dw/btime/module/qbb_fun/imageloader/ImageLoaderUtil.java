/*
 * Static helpers that turn an image description (a raw URL, cache paths, or a FileItem) into
 * Request2 loads on the core image loader, delivered into an ImageView or an ITarget<Drawable>
 * callback. Most overloads only resolve an Activity from a Context, View or Fragment and forward
 * to a few full loaders. Those loaders call dealWithFileItem to normalize the FileItem, which
 * writes url, cachedFile, existedFile and smallerCacheFile back into it. They then choose a
 * local-video, local-image or remote branch. Cache paths become CustomOriginalCacheInterceptor
 * instances, integer fit codes map onto fitIn, fitOut or fitTop, and face data in FileData becomes
 * a RectF passed through setRect. Shared state is the placeholder drawable, the imageUrl resolver
 * every loader requires, and a concurrent TMediaInfo cache keyed by path or URI string.
 */
package com.dw.btime.module.qbb_fun.imageloader;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.base.life.LifeApplication;
import com.dw.btime.base_library.config.LocalFileData;
import com.dw.btime.base_library.utils.FileUtils;
import com.dw.btime.dto.file.DetectInfo;
import com.dw.btime.dto.file.FaceInfo;
import com.dw.btime.dto.file.Faces;
import com.dw.btime.dto.file.FileData;
import com.dw.btime.module.qbb_fun.imageloader.decoder.MediaVideoThumbnailDecoder;
import com.dw.btime.module.qbb_fun.utils.FileDataUtils;
import com.dw.core.imageloader.ImageCacheMgr;
import com.dw.core.imageloader.Logger;
import com.dw.core.imageloader.SimpleImageLoader;
import com.dw.core.imageloader.decoder.MediaDecoders;
import com.dw.core.imageloader.interceptor.DefaultCacheInterceptor;
import com.dw.core.imageloader.listener.OnPreDrawListener;
import com.dw.core.imageloader.request.MultiRequest;
import com.dw.core.imageloader.request.Request2;
import com.dw.core.imageloader.request.RequestManager;
import com.dw.core.imageloader.request.target.ITarget;
import com.dw.core.utils.BitmapUtils;
import com.dw.ffwrapper.TMediaInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class ImageLoaderUtil {

    /**
     * One ColorDrawable instance, opaque light grey, shared as placeholder and error drawable by
     * nearly every request built here. Because it is a public mutable static, any change to it
     * (alpha, bounds, color) reaches every later load in the process.
     */
    public static ColorDrawable default_placeholder_error = new ColorDrawable(Color.parseColor("#ffe0e0e0"));
    /**
     * Resolver that maps FileData to fitted URLs and cache paths. Every loader, doLoadImages and
     * getSmallerCacheBitmapInMemory return early when it is null, and dealWithFileItem calls it
     * directly.
     */
    private static IImageUrl imageUrl = ImageUrlImpl.getInstance();
    /**
     * Caches TMediaInfo by local path or by Uri.toString(), shared by the three getMediaInfo
     * variants. Entries are only ever added in this class, never removed, so one probe per key
     * serves the rest of the process.
     */
    private static ConcurrentHashMap<String, TMediaInfo> mediaInfoCache =  new ConcurrentHashMap<>();

    /**
     * 获取预期返回图片的缓存路径.
     *
     * @param requestManager RequestManager
     * @param path 原图的网络/本地地址
     * @param customWidth 自定义宽
     * @param customHeight 自定义高
     * @param customFitMode 自定义适应方式(1: fitIn, 2: fitOut, 其他: 指定宽高)
     * @return 图片返回结果的缓存路径
     */
    public static String getResultBitmapFile(RequestManager requestManager, String path, int customWidth, int customHeight, int customFitMode) {
        // Builds a throwaway Request2 that is never loaded, just so DefaultCacheInterceptor can
        // derive the result-cache path from the same URI, size and fit settings a real load with
        // these arguments would carry.
        Request2 request = new Request2(requestManager);
        request.setUri(Uri.parse(path));
        request.setWidth(customWidth);
        request.setHeight(customHeight);

        // Mode 1 applies fitIn and mode 2 applies fitOut, both with the custom size. Any other
        // mode leaves only the plain width and height set earlier, so those requests get a
        // different cache path from the fitted ones.
        switch (customFitMode) {
            case 1:
                request.fitIn(customWidth, customHeight);
                break;
            case 2:
                request.fitOut(customWidth, customHeight);
                break;
            default:
                request.setWidth(customWidth);
                request.setHeight(customHeight);
                break;
        }

        return new DefaultCacheInterceptor().getResultCacheFilePath(request);
    }

    /**
     * 获取预期返回图片的缓存路径.
     *
     * @param item 网络/本地图片对象
     * @return 图片返回结果的缓存路径
     */
    public static String getCacheFile(FileItem item) {
        if (item == null) {
            return null;
        }

        // Called for its side effect: dealWithFileItem writes the resolved cachedFile back into
        // item. The check below therefore sees a path derived from FileData or LocalFileData, not
        // only the caller's original value.
        dealWithFileItem(item);
        if (TextUtils.isEmpty(item.cachedFile)) {
            // With no cached file known, the original-cache path is derived from the item's URL
            // through an interceptor built with a null path and a request with no manager. A URL
            // that fails to parse leaves the Uri null rather than aborting.
            Request2 request = new Request2(null);
            Uri uri = null;
            if (!TextUtils.isEmpty(item.url)) {
                try {
                    uri = Uri.parse(item.url);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            request.setUri(uri);
            return new CustomOriginalCacheInterceptor(null).getOriginalCacheFilePath(request);
        } else {
            return item.cachedFile;
        }
    }

    public static void loadImage(Context context, String url, String originalCachePath, int w, int h, int flag, ITarget<Drawable> iTarget, int requestTag, RectF rect) {
        // Resolves the hosting Activity from the context itself or from one ContextWrapper layer.
        // Deeper wrapping or a non-Activity context leaves it null, and SimpleImageLoader.with
        // receives null. The other Context-taking overloads use the same resolution.
        Activity activity = null;
        if (context instanceof Activity) {
            activity = (Activity) context;
        } else if (context instanceof ContextWrapper) {
            Context baseContext = ((ContextWrapper) context).getBaseContext();
            if (baseContext instanceof Activity) {
                activity = (Activity) baseContext;
            }
        }
        // The caller's single cache path is forwarded in the smallCachePath slot with null for the
        // original slot. It still becomes the request's only custom cache interceptor, and
        // originalSize is passed as 0.
        loadImage(SimpleImageLoader.with(activity), url, null, originalCachePath, w, h, flag, 0, iTarget, requestTag, rect);
    }

    public static void loadImage(Activity activity, String url, String originalCachePath, int w, int h, int flag, ITarget<Drawable> iTarget, int requestTag) {
        loadImage(SimpleImageLoader.with(activity), url, null, originalCachePath, w, h, flag, 0, iTarget, requestTag, null);
    }

    public static void loadImage(Activity activity, String url, String originalCachePath, String smallCachePath, int w, int h, int flag, int originalSize, ITarget<Drawable> iTarget, int requestTag) {
        loadImage(SimpleImageLoader.with(activity), url, originalCachePath, smallCachePath, w, h, flag, originalSize, iTarget, requestTag, null);
    }

    public static void loadImage(Fragment fragment, String url, String originalCachePath, int w, int h, int flag, ITarget<Drawable> iTarget, int requestTag) {
        loadImage(SimpleImageLoader.with(fragment), url, null, originalCachePath, w, h, flag, 0, iTarget, requestTag, null);
    }

    public static void loadImage(Fragment fragment, String url, String originalCachePath, String smallCachePath,
                                 int w, int h, int flag, int originalSize, ITarget<Drawable> iTarget, int requestTag) {
        loadImage(SimpleImageLoader.with(fragment), url, originalCachePath, smallCachePath, w, h, flag, originalSize, iTarget, requestTag, null);
    }

    public static void loadImage(RequestManager manager, String url, String originalCachePath, int w, int h, int flag, ITarget<Drawable> iTarget, int requestTag) {
        loadImage(manager, url, null, originalCachePath, w, h, flag, 0, iTarget, requestTag, null);
    }

    /**
     * @param context 用于获取所在的 Activity
     * @param originalCachePath 原图缓存路径
     * @param smallCachePath 缩略图/小图缓存路径
     * @param w 显示控件的宽度(单位为px像素)
     * @param h 显示控件的高度(单位为px像素)
     * @param flag 适应缩放方式(1: fitIn, 2: fitOut)
     * @param originalSize 原图的大小
     * @param iTarget 图片加载结果(或出错)的回调
     * @param requestTag 请求标识, 可以通过 {@link RequestManager#generateRequestTag()} 获得
     * @param rect 需保持的区域, 用于人脸区域保持
     */
    public static void loadImage(Context context, String url, String originalCachePath, String smallCachePath,
                                 int w, int h, int flag, int originalSize, ITarget<Drawable> iTarget, int requestTag, RectF rect) {
        Activity activity = null;
        if (context instanceof Activity) {
            activity = (Activity) context;
        } else if (context instanceof ContextWrapper) {
            Context baseContext = ((ContextWrapper) context).getBaseContext();
            if (baseContext instanceof Activity) {
                activity = (Activity) baseContext;
            }
        }
        loadImage(SimpleImageLoader.with(activity), url, originalCachePath, smallCachePath, w, h, flag, originalSize, iTarget, requestTag, rect);
    }

    /**
     * @param manager RequestManager
     * @param originalCachePath 原图缓存路径
     * @param smallCachePath 缩略图/小图缓存路径
     * @param w 显示控件的宽度(单位为px像素)
     * @param h 显示控件的高度(单位为px像素)
     * @param flag 适应缩放方式(1: fitIn, 2: fitOut)
     * @param iTarget 图片加载结果(或出错)的回调
     * @param requestTag 请求标识, 可以通过 {@link RequestManager#generateRequestTag()} 获得
     * @param rect 需保持的区域, 用于人脸区域保持
     */
    public static void loadImage(RequestManager manager, String url, String originalCachePath, String smallCachePath,
                                 int w, int h, int flag, int originalSize, ITarget<Drawable> iTarget, int requestTag, RectF rect) {
        // Full loader for URL-based requests that all overloads above forward to. It attaches up
        // to two cache interceptors, an optional fit, thumbnail mode and a keep-region rect, then
        // hands the request to the target. A null manager or resolver makes it a silent no-op.
        if (manager == null || imageUrl == null) {
            return;
        }
        // A null URL is replaced by the empty string so manager.load always receives a string and
        // the target still gets a request.
        Request2 request = manager.load(url == null ? "" : url);
        request.setRequestTag(requestTag);
        request.setSize(originalSize);

        // A null path yields a null interceptor, which is still passed to addCacheInterceptor. The
        // original-path interceptor is added before the small-path one.
        CustomOriginalCacheInterceptor originalCacheInterceptor = null;
        if (originalCachePath != null) {
            originalCacheInterceptor = new CustomOriginalCacheInterceptor(originalCachePath);
        }
        CustomOriginalCacheInterceptor smallCacheInterceptor = null;
        if (smallCachePath != null) {
            smallCacheInterceptor = new CustomOriginalCacheInterceptor(smallCachePath);
        }

        request.addCacheInterceptor(originalCacheInterceptor)
                .addCacheInterceptor(smallCacheInterceptor)
                .setPlaceholderDrawable(default_placeholder_error);

        // Fitting needs both sizes positive and a flag of 1 or 2. For example w=300, h=0 or flag=0
        // skips fitting entirely, and the image is requested with no target size from this method.
        if (w > 0 && h > 0) {
            if (flag == 1) {
                request.fitIn(w, h);
            } else if (flag == 2) {
                request.fitOut(w, h);
            }
        }
        // The rect may be null. Callers use it to ask the loader to keep a region, such as the
        // face box from getFaceInfoRect, when cropping.
        request.setThumbnail(true);
        request.setRect(rect);
        request.into(iTarget);
    }

    /**
     * 加载图片, 不使用结果缓存并跳过内存缓存.
     *
     * @param manager RequestManager
     * @param originalCachePath 原图缓存路径
     * @param smallCachePath 缩略图/小图缓存路径
     * @param w 显示控件的宽度(单位为px像素)
     * @param h 显示控件的高度(单位为px像素)
     * @param flag 适应缩放方式(1: fitIn, 2: fitOut)
     * @param iTarget 图片加载结果(或出错)的回调
     * @param requestTag 请求标识, 可以通过 {@link RequestManager#generateRequestTag()} 获得
     */
    public static void loadImageWithLevelFile(RequestManager manager, String url, String originalCachePath, String smallCachePath, int w, int h, int flag, ITarget<Drawable> iTarget, int requestTag) {
        // Variant that also skips the memory cache. Both interceptors override
        // getResultCacheFilePath to return null, so neither contributes a result-cache path; only
        // their original-cache role remains.
        if (manager == null || imageUrl == null) {
            return;
        }

        Request2 request = manager.load(url == null ? "" : url);

        request.setRequestTag(requestTag);

        CustomOriginalCacheInterceptor originalCacheInterceptor = null;
        if (originalCachePath != null) {
            originalCacheInterceptor = new CustomOriginalCacheInterceptor(originalCachePath) {
                @Override
                public String getResultCacheFilePath(Request2 request) {
                    return null;
                }
            };
        }
        // Unlike the original-path interceptor, this one is created even when smallCachePath is
        // null, so it is always added to the request.
        CustomOriginalCacheInterceptor smallCacheInterceptor = new CustomOriginalCacheInterceptor(smallCachePath) {
            @Override
            public String getResultCacheFilePath(Request2 request) {
                return null;
            }
        };

        request.addCacheInterceptor(originalCacheInterceptor)
                .addCacheInterceptor(smallCacheInterceptor);
        // Set before into(), so this load never serves the image from the memory cache.
        request.skipMemoryCache();
        if (w > 0 && h > 0) {
            if (flag == 1) {
                request.fitIn(w, h);
            } else if (flag == 2) {
                request.fitOut(w, h);
            }
        }
        request.setThumbnail(true);
        request.into(iTarget);
    }

    /**
     * @param context 用于获取所在的 Activity
     * @param largeCachePath 缓存路径
     * @param w 显示控件的宽度(单位为px像素)
     * @param h 显示控件的高度(单位为px像素)
     * @param flag 适应缩放方式(1: fitIn, 2: fitOut)
     * @param imageView 显示图片控件
     */
    public static void loadImage(Context context, String url, String largeCachePath, int w, int h, int flag, ImageView imageView) {
        Activity activity = null;
        if (context instanceof Activity) {
            activity = (Activity) context;
        } else if (context instanceof ContextWrapper) {
            Context baseContext = ((ContextWrapper) context).getBaseContext();
            if (baseContext instanceof Activity) {
                activity = (Activity) baseContext;
            }
        }
        loadImage(SimpleImageLoader.with(activity), url, null, largeCachePath, w, h, flag, imageView);
    }

    public static void loadImage(Activity activity, String url, String largeCachePath, int w, int h, int flag, ImageView imageView) {
        loadImage(SimpleImageLoader.with(activity), url, null, largeCachePath, w, h, flag, imageView);
    }

    /**
     * @param context 用于获取所在的 Activity
     * @param smallCachePath 缩略图缓存路径
     * @param largeCachePath 大图缓存路径
     * @param w 显示控件的宽度(单位为px像素)
     * @param h 显示控件的高度(单位为px像素)
     * @param flag 适应缩放方式(1: fitIn, 2: fitOut)
     * @param imageView 显示图片控件
     */
    public static void loadImage(Context context, String url, String smallCachePath, String largeCachePath,
                                 int w, int h, int flag, ImageView imageView) {
        Activity activity = null;
        if (context instanceof Activity) {
            activity = (Activity) context;
        } else if (context instanceof ContextWrapper) {
            Context baseContext = ((ContextWrapper) context).getBaseContext();
            if (baseContext instanceof Activity) {
                activity = (Activity) baseContext;
            }
        }
        loadImage(SimpleImageLoader.with(activity), url, smallCachePath, largeCachePath, w, h, flag, imageView);
    }

    public static void loadImage(Activity activity, String url, String smallCachePath, String largeCachePath,
                                 int w, int h, int flag, ImageView imageView) {
        loadImage(SimpleImageLoader.with(activity), url, smallCachePath, largeCachePath, w, h, flag, imageView);
    }

    public static void loadImage(Fragment fragment, String url, String largeCachePath, int w, int h, int flag, ImageView imageView) {
        loadImage(SimpleImageLoader.with(fragment), url, null, largeCachePath, w, h, flag, imageView);
    }

    public static void loadImage(Fragment fragment, String url, String smallCachePath, String largeCachePath,
                                 int w, int h, int flag, ImageView imageView) {
        loadImage(SimpleImageLoader.with(fragment), url, smallCachePath, largeCachePath, w, h, flag, imageView);
    }

    public static void loadImage(RequestManager manager, String url, String smallCachePath, String largeCachePath,
                                 int w, int h, int flag, ImageView imageView) {
        if (manager == null || imageUrl == null) {
            return;
        }
        Request2 request = manager.load(url == null ? "" : url);
        // The ImageView-based path has no caller-supplied tag, so each call draws a fresh tag from
        // RequestManager.
        request.setRequestTag(RequestManager.generateRequestTag());
        CustomOriginalCacheInterceptor smallCacheInterceptor = null;
        if (smallCachePath != null) {
            smallCacheInterceptor = new CustomOriginalCacheInterceptor(smallCachePath);
        }
        CustomOriginalCacheInterceptor largeCacheInterceptor = null;
        if (largeCachePath != null) {
            largeCacheInterceptor = new CustomOriginalCacheInterceptor(largeCachePath);
        }
        // Here the small path is added before the large path. This is the reverse of the ITarget
        // loader above, which adds the original path first.
        request.addCacheInterceptor(smallCacheInterceptor)
                .addCacheInterceptor(largeCacheInterceptor)
                .setPlaceholderDrawable(default_placeholder_error);
        if (w > 0 && h > 0) {
            if (flag == 1) {
                request.fitIn(w, h);
            } else if (flag == 2) {
                request.fitOut(w, h);
            }
        }
        request.setThumbnail(true);
        request.into(imageView);
    }

    /**
     * Batch entry point: resolves the Activity as the single loaders do, then chooses a
     * RequestManager for the whole batch.
     */
    public static void loadImages(Context context, List<FileItem> items, ITarget<Drawable> iTarget) {
        Activity activity = null;
        if (context instanceof Activity) {
            activity = (Activity) context;
        } else if (context instanceof ContextWrapper) {
            Context baseContext = ((ContextWrapper) context).getBaseContext();
            if (baseContext instanceof Activity) {
                activity = (Activity) baseContext;
            }
        }
        loadImages(activity, items, iTarget);
    }

    public static void loadImages(Activity activity, List<FileItem> items, ITarget<Drawable> iTarget) {
        if (iTarget == null) {
            return;
        }
        // Manager choice: with no Activity and a target that is a View, the view's manager is
        // used. Otherwise it uses the Activity's manager, or with((Activity) null) when both are
        // absent. A null items list is only caught later inside doLoadImages.
        doLoadImages(activity == null && iTarget instanceof View ? SimpleImageLoader.with((View) iTarget)
                : activity != null ? SimpleImageLoader.with(activity) : SimpleImageLoader.with((Activity) null), items, iTarget);
    }

    public static void loadImages(Fragment fragment, List<FileItem> items, ITarget<Drawable> iTarget) {
        // Unlike the Activity variant, an empty list also returns here, so no MultiRequest is
        // built for it.
        if (iTarget == null || items == null || items.isEmpty()) {
            return;
        }

        doLoadImages(fragment == null && iTarget instanceof View ? SimpleImageLoader.with((View) iTarget)
                : fragment != null ? SimpleImageLoader.with(fragment) : SimpleImageLoader.with((Fragment) null), items, iTarget);
    }

    /**
     * Builds one MultiRequest for all items and delivers it to iTarget once at the end. Each item
     * gets its own request tag, so the target can tell the results apart. Items served from an
     * EXIF thumbnail bypass the batch and reach iTarget immediately.
     */
    public static void doLoadImages(RequestManager requestManager, List<FileItem> items, ITarget<Drawable> iTarget) {
        if (items == null || imageUrl == null || requestManager == null) {
            return;
        }

        MultiRequest multiRequest = requestManager.buildMulti();
        for (FileItem item : items) {
            // A null entry is replaced by an empty-string load into the same target and then
            // skipped.
            if (handleEmptyItem(requestManager, item, iTarget)) {
                continue;
            }

            // loadState is set to 2 before the size check, so an item with a negative display
            // width or height is marked but produces no request.
            item.loadState = 2;
            if (item.displayWidth < 0 || item.displayHeight < 0) {
                continue;
            }

            Request2 request;
            String url = null;
            Uri uri = null;
            String existedFile = null;
            String cachedFile = null;
            String smallCacheFile = null;
            int size = 0;
            boolean longImage = false;
            DetectInfo detectInfo = null;
            // Face data is extracted here (the third argument is true) and used only in the remote
            // branch below.
            DealResult result = dealWithFileItem(item, item.isThumb, true);
            if (result != null) {
                url = result.url;
                uri = result.uri;
                cachedFile = result.cachedFile;
                existedFile = result.existedFile;
                smallCacheFile = result.smallerCacheFile;
                longImage = result.longImage;
                size = result.size;
                detectInfo = result.detectInfo;
            }

            CustomOriginalCacheInterceptor existedFileInterceptor = null;
            if (existedFile != null) {
                existedFileInterceptor = new CustomOriginalCacheInterceptor(existedFile);
            }

            CustomOriginalCacheInterceptor cachedFileInterceptor = null;
            if (cachedFile != null) {
                cachedFileInterceptor = new CustomOriginalCacheInterceptor(cachedFile);
            }

            // A new tag is stored on the item, so the caller can later compare a result's tag
            // against item.requestTag.
            item.requestTag = RequestManager.generateRequestTag();
            if (item.local) {
                if (item.isVideo) {
                    // Frame time resolution: start from item.startPos; a non-null thumb position
                    // from LocalFileData replaces it, and only a positive one flags isVideoThumb.
                    // If the result is <= 0 and a start position exists, that is used instead.
                    // Example: thumbPos 0 and startPos 1200 give 1200 ms with isVideoThumb false.
                    long videoThumbPos = item.startPos;
                    boolean isVideoThumb = false;
                    if (item.fileData instanceof LocalFileData) {
                        if (((LocalFileData) item.fileData).getVideoThumbPos() != null) {
                            int thumbPos = ((LocalFileData) item.fileData).getVideoThumbPos();
                            videoThumbPos = thumbPos;
                            if (thumbPos > 0) {
                                isVideoThumb = true;
                            }
                        }

                        if (videoThumbPos <= 0 && ((LocalFileData) item.fileData).getVideoStartPos() != null) {
                            videoThumbPos = ((LocalFileData) item.fileData).getVideoStartPos().intValue();
                        }
                    }
                    Request2 request1 = new Request2(requestManager);

                    // A fresh decoder set is built per request and the video-thumbnail decoder is
                    // inserted at the head of its list, so the shared default set returned for
                    // other requests is not edited.
                    MediaDecoders mediaDecoders = MediaDecoders.normalMediaDecoders();
                    mediaDecoders.getDecoders().add(0, new MediaVideoThumbnailDecoder(isVideoThumb));

                    request1.setUri(ImageUrlImpl.getFileUri(url, uri))
                            .setTimeMs(videoThumbPos)
                            .setWidthAndHeight(item.displayWidth, item.displayHeight)
                            .setMediaDecoders(mediaDecoders)
                            .setRequestTag(item.requestTag)
                            .setErrorDrawable(default_placeholder_error);

                    multiRequest.append(request1);
                    continue;
                } else {
                    // A local image that has both a cloud URL and a source path is loaded from the
                    // cloud URL through the batch instead of from disk. It uses fitOut for fitType
                    // 2 or long images and fitIn otherwise, and only when both display sizes are
                    // non-zero.
                    String cloudUrl = null;
                    String localFilePath = null;
                    if (item.fileData instanceof LocalFileData) {
                        cloudUrl = ((LocalFileData) item.fileData).getCloudUrl();
                        localFilePath = ((LocalFileData) item.fileData).getSrcFilePath();
                    }
                    if (cloudUrl != null && localFilePath != null) {
                        Request2 cloudRequest = multiRequest.loadBitmap(cloudUrl, item.requestTag);
                        cloudRequest.setPlaceholderDrawable(default_placeholder_error);
                        if (item.fitType == 2 || longImage) {
                            if (item.displayWidth != 0 && item.displayHeight != 0) {
                                cloudRequest.fitOut(item.displayWidth, item.displayHeight);
                            }
                        } else {
                            if (item.displayWidth != 0 && item.displayHeight != 0) {
                                cloudRequest.fitIn(item.displayWidth, item.displayHeight);
                            }
                        }
                        continue;
                    }
                }
                //LocalHandle
                if (item.needOri && !longImage) {
                    // When the item asks for the original and is not a long image, an EXIF
                    // thumbnail from existedFile is delivered straight to the target with the
                    // item's tag, skipping the batch. If that delivery throws, the code falls
                    // through to a normal request.
                    Bitmap bitmap = BitmapUtils.getExifThumbnail(item.existedFile);
                    if (bitmap != null && !bitmap.isRecycled()) {
                        try {
                            iTarget.loadResult(new BitmapDrawable(SimpleImageLoader.getApplicationContext().getResources(), bitmap), item.requestTag);
                            continue;
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    } else {
                        // Without a usable EXIF thumbnail the item is switched to fitType 2. This
                        // is written back into the FileItem, so later loads of the same item also
                        // use it.
                        item.fitType = 2;
                    }
                }
                // Plain local image: the URI comes from ImageUrlImpl.getFileUri(url, uri), and
                // fitting is passed as the item's raw fitType rather than through fitIn or fitOut.
                Request2 localRequest = new Request2(requestManager);

                localRequest.setThumbnail(item.isThumb);
                localRequest.setUri(ImageUrlImpl.getFileUri(url, uri))
                        .setWidthAndHeight(item.displayWidth, item.displayHeight)
                        .setRequestTag(item.requestTag)
                        .setAllowRetry(item.allowRetry).fitType(item.fitType);

                multiRequest.append(localRequest);
            } else {
                // A remote item prefers its URL string and falls back to the Uri. With neither, no
                // request is appended for it, yet its tag and loadState are already set.
                if (!TextUtils.isEmpty(url)) {
                    request = multiRequest.loadBitmap(url, item.requestTag);
                } else if (uri != null) {
                    request = multiRequest.loadBitmap(uri, item.requestTag);
                } else {
                    request = null;
                }

                // The face rect from detectInfo is applied first. The resolved size and the
                // existed-file and cached-file interceptors, in that order, go with the request.
                if (request != null) {
                    //addFaceInfo
                    addFaceInfo(request, detectInfo);
                    request.setThumbnail(item.isThumb);
                    request.setPlaceholderDrawable(default_placeholder_error);
                    request.setErrorDrawable(default_placeholder_error);
                    request.setSize(size);
                    // Remote fit rule in batches: fitType 2 or a long image uses fitOut, and every
                    // other fitType uses fitIn. A zero display dimension skips fitting.
                    if (item.fitType == 2 || longImage) {
                        if (item.displayWidth != 0 && item.displayHeight != 0) {
                            request.fitOut(item.displayWidth, item.displayHeight);
                        }
                    } else {
                        if (item.displayWidth != 0 && item.displayHeight != 0) {
                            request.fitIn(item.displayWidth, item.displayHeight);
                        }
                    }
                    request.addCacheInterceptor(existedFileInterceptor).addCacheInterceptor(cachedFileInterceptor);
                }
            }
        }

        // The null check is redundant for the public entry points, which reject a null target
        // earlier, but it guards direct calls to doLoadImages.
        if (iTarget != null) {
            multiRequest.into(iTarget);
        }
    }

    /**
     * @param fragment 显示图的fragment
     * @param item 网络/本地图片对象
     * @param imageView 图片显示控件
     */
    public static void loadImage(Fragment fragment, FileItem item, ImageView imageView) {
        loadImage(fragment, item, false, imageView, 0, null);
    }

    /**
     * @param fragment 显示图的fragment
     * @param item 网络/本地图片对象
     */
    public static void loadImage(Fragment fragment, FileItem item, ImageView imageView, OnPreDrawListener onPreDrawListener) {
        loadImage(fragment, item, false, imageView, 0, onPreDrawListener);
    }

    /**
     * @param fragment 显示图的fragment
     * @param item 网络/本地图片对象
     * @param iTarget 图片显示控件
     */
    public static void loadImage(Fragment fragment, FileItem item, ImageView iTarget, int placeHolderResId) {
        loadImage(fragment, item, false, iTarget, placeHolderResId, null);
    }

    /**
     * @param fragment 显示图的fragment
     * @param item 网络/本地图片对象
     * @param onlyCache 是否只从缓存加载图片
     * @param iTarget 图片显示控件
     * @param placeHolderResId 占位图资源 id, <= 0 时使用默认占位
     * @param onPreDrawListener 绘制前回调
     */
    public static void loadImage(Fragment fragment, FileItem item, boolean onlyCache, ImageView iTarget,
                                 int placeHolderResId, OnPreDrawListener onPreDrawListener) {
        // Full Fragment/ImageView loader. The view shows the placeholder immediately. Local videos
        // are requested with a frame time; everything else goes through the Uri with interceptors
        // and a fit.
        if (iTarget == null || imageUrl == null) {
            return;
        }
        if (handleEmptyItem(fragment, item, iTarget)) {
            return;
        }

        // The placeholder is set on the view directly, before any request, so stale content
        // disappears even if the load is slow or later skipped.
        if (placeHolderResId <= 0) {
            iTarget.setImageDrawable(default_placeholder_error);
        } else {
            iTarget.setImageResource(placeHolderResId);
        }

        Request2 request;
        String url = null;
        Uri uri = null;
        String cachedFile = null;
        int size = 0;
        String existedFile = null;
        boolean longImage = false;
        DealResult result = dealWithFileItem(item, item.isThumb);
        if (result != null) {
            url = result.url;
            uri = result.uri;
            cachedFile = result.cachedFile;
            existedFile = result.existedFile;
            size = result.size;
            longImage = result.longImage;
        }

        item.requestTag = RequestManager.generateRequestTag();
        RequestManager requestManager;
        // Without a fragment, the manager is derived from the ImageView itself.
        if (fragment == null) {
            requestManager = SimpleImageLoader.with(iTarget);
        } else {
            requestManager = SimpleImageLoader.with(fragment);
        }

        CustomOriginalCacheInterceptor existedFileInterceptor = null;
        if (existedFile != null) {
            existedFileInterceptor = new CustomOriginalCacheInterceptor(existedFile);;
        }

        CustomOriginalCacheInterceptor cachedFileInterceptor = null;
        if (cachedFile != null) {
            cachedFileInterceptor = new CustomOriginalCacheInterceptor(cachedFile);
        }

        // Only a local video takes this branch; local still images fall through to the Uri-based
        // request below with the remote items.
        if (item.local && item.isVideo) {
            long videoThumbPos = item.startPos;
            if (item.fileData instanceof LocalFileData) {
                if (((LocalFileData) item.fileData).getVideoThumbPos() != null) {
                    videoThumbPos = ((LocalFileData) item.fileData).getVideoThumbPos().intValue();
                }

                if (videoThumbPos <= 0 && ((LocalFileData) item.fileData).getVideoStartPos() != null) {
                    videoThumbPos = ((LocalFileData) item.fileData).getVideoStartPos().intValue();
                }
            }

            request = null;
            if (!TextUtils.isEmpty(url)) {
                request = requestManager.load(url);
            } else if (uri != null) {
                request = requestManager.load(uri);
            }
            if (request != null) {
                request.setOnPreDrawListener(onPreDrawListener);
                request.setRequestTag(item.requestTag);
                request.setPlaceholderDrawable(default_placeholder_error);
                request.setErrorDrawable(default_placeholder_error);
                // A resolved position of exactly 0 is replaced by 50 ms. A negative position,
                // possible when no start position exists, is passed through unchanged.
                if (videoThumbPos == 0) {
                    request.setTimeMs(50);
                } else {
                    request.setTimeMs(videoThumbPos);
                }
                request.setOnlyCache(onlyCache);
                request.setThumbnail(item.isThumb);

                request.into(iTarget);
            }
        } else {
            // The EXIF shortcut sets the bitmap on the view and returns, so no request, tag
            // callback or placeholder swap follows.
            if (item.needOri && !longImage) {
                Bitmap bitmap = BitmapUtils.getExifThumbnail(item.existedFile);
                if (bitmap != null && !bitmap.isRecycled()) {
                    iTarget.setImageBitmap(bitmap);
                    return;
                } else {
                    item.fitType = 2;
                }
            }

            // Loads by Uri only; the URL string from dealWithFileItem is used here only through
            // the interceptors and the derived Uri.
            request = requestManager.load(uri);
            request.setSize(size);
            request.setOnPreDrawListener(onPreDrawListener);
            request.setRequestTag(item.requestTag);
            request.setPlaceholderDrawable(default_placeholder_error);
            request.setErrorDrawable(default_placeholder_error);
            request.addCacheInterceptor(existedFileInterceptor).addCacheInterceptor(cachedFileInterceptor);
            // Fragment/ImageView fit rule: fitType 1 uses fitIn and any other value, including 0,
            // uses fitOut. This differs from the Activity/ImageView loader, where 0 applies no
            // fit.
            if (item.fitType == 1) {
                if (item.displayWidth != 0 && item.displayHeight != 0) {
                    request.fitIn(item.displayWidth, item.displayHeight);
                }
            } else {
                if (item.displayWidth != 0 && item.displayHeight != 0) {
                    request.fitOut(item.displayWidth, item.displayHeight);
                }
            }
            request.setOnlyCache(onlyCache);
            request.setThumbnail(item.isThumb);
            request.into(iTarget);
        }
    }

    /**
     * @param fragment 显示图的fragment
     * @param item 网络/本地图片对象
     * @param iTarget 图片加载结果(或出错时)的回调
     */
    public static void loadImage(Fragment fragment, FileItem item, ITarget<Drawable> iTarget) {
        loadImage(fragment, item, false, iTarget, 0, null);
    }

    public static void loadImage(Fragment fragment, FileItem item, boolean onlyCache, ITarget<Drawable> iTarget) {
        loadImage(fragment, item, onlyCache, iTarget, 0, null);
    }

    public static void loadImage(Fragment fragment, FileItem item, ITarget<Drawable> iTarget, OnPreDrawListener onPreDrawListener) {
        loadImage(fragment, item, false, iTarget, 0, onPreDrawListener);
    }

    public static void loadImage(Fragment fragment, FileItem item, boolean onlyCache, ITarget<Drawable> iTarget, OnPreDrawListener onPreDrawListener) {
        loadImage(fragment, item, onlyCache, iTarget, 0, onPreDrawListener);
    }

    public static void loadImage(Fragment fragment, FileItem item, ITarget<Drawable> iTarget, int placeHolderResId) {
        loadImage(fragment, item, false, iTarget, placeHolderResId, null);
    }

    public static void loadImage(Fragment fragment, FileItem item, boolean onlyCache, ITarget<Drawable> iTarget, int placeHolderResId) {
        loadImage(fragment, item, onlyCache, iTarget, placeHolderResId, null);
    }

    /**
     * Full Fragment/ITarget loader. It follows the same branch structure as the Activity/ITarget
     * loader but has no face rect, fitTop or skip-memory handling.
     */
    public static void loadImage(Fragment fragment, FileItem item, boolean onlyCache, ITarget<Drawable> iTarget, int placeHolderResId, OnPreDrawListener onPreDrawListener) {
        if (iTarget == null || imageUrl == null) {
            return;
        }
        if (handleEmptyItem(fragment, item, iTarget)) {
            return;
        }

        item.loadState = 2;
        Request2 request;
        String url = null;
        Uri uri = null;
        String existedFile = null;
        String cachedFile = null;
        int size = 0;
        boolean longImage = false;
        DealResult result = dealWithFileItem(item, item.isThumb);
        if (result != null) {
            url = result.url;
            uri = result.uri;
            cachedFile = result.cachedFile;
            existedFile = result.existedFile;
            longImage = result.longImage;
            size = result.size;
        }

        item.requestTag = RequestManager.generateRequestTag();
        RequestManager requestManager;
        // A null fragment with a non-View target falls back to with((Fragment) null).
        if (fragment == null) {
            if (iTarget instanceof View) {
                requestManager = SimpleImageLoader.with((View) iTarget);
            } else {
                requestManager = SimpleImageLoader.with((Fragment)null);
            }
        } else {
            requestManager = SimpleImageLoader.with(fragment);
        }

        CustomOriginalCacheInterceptor existedFileInterceptor = null;
        if (existedFile != null) {
            existedFileInterceptor = new CustomOriginalCacheInterceptor(existedFile);
        }

        CustomOriginalCacheInterceptor cachedFileInterceptor = null;
        if (cachedFile != null) {
            cachedFileInterceptor = new CustomOriginalCacheInterceptor(cachedFile);
        }

        // Local items build Request2 directly on the chosen manager instead of calling
        // manager.load, and set the URI and size explicitly.
        if (item.local) {
            if (item.isVideo) {
                long videoThumbPos = item.startPos;
                boolean isVideoThumb = false;
                if (item.fileData instanceof LocalFileData) {
                    if (((LocalFileData) item.fileData).getVideoThumbPos() != null) {
                        int thumbPos = ((LocalFileData) item.fileData).getVideoThumbPos();
                        videoThumbPos = thumbPos;
                        if (thumbPos > 0) {
                            isVideoThumb = true;
                        }
                    }

                    if (videoThumbPos <= 0 && ((LocalFileData) item.fileData).getVideoStartPos() != null) {
                        videoThumbPos = ((LocalFileData) item.fileData).getVideoStartPos().intValue();
                    }
                }
                Request2 request1 = new Request2(requestManager);

                MediaDecoders mediaDecoders = MediaDecoders.normalMediaDecoders();
                mediaDecoders.getDecoders().add(0, new MediaVideoThumbnailDecoder(isVideoThumb));

                request1.setMediaDecoders(mediaDecoders).setWidthAndHeight(item.displayWidth, item.displayHeight)
                        .setTimeMs(videoThumbPos)
                        .setUri(ImageUrlImpl.getFileUri(url, uri))
                        .setOnlyCache(onlyCache)
                        .setRequestTag(item.requestTag);
                // A positive resource id is resolved through the application context's resources;
                // zero or negative uses the shared grey placeholder.
                if (placeHolderResId <= 0) {
                    request1.setPlaceholderDrawable(default_placeholder_error);
                } else {
                    request1.setPlaceholderDrawable(SimpleImageLoader.getApplicationContext().getResources().getDrawable(placeHolderResId));
                }
                request1.setThumbnail(item.isThumb);
                request1.setErrorDrawable(default_placeholder_error);
                request1.into(iTarget);
            } else {
                // The EXIF thumbnail is delivered as a BitmapDrawable tagged with item.requestTag.
                // A failure inside loadResult is logged and the normal request still runs.
                if (item.needOri && !longImage) {
                    Bitmap bitmap = BitmapUtils.getExifThumbnail(item.existedFile);
                    if (bitmap != null && !bitmap.isRecycled()) {
                        try {
                            iTarget.loadResult(new BitmapDrawable(SimpleImageLoader.getApplicationContext().getResources(), bitmap), item.requestTag);
                            return;
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    } else {
                        item.fitType = 2;
                    }
                }

                request = new Request2(requestManager);

                request.setWidthAndHeight(item.displayWidth, item.displayHeight)
                        .setUri(ImageUrlImpl.getFileUri(url, uri))
                        .setAllowRetry(item.allowRetry).setOnlyCache(onlyCache)
                        .setRequestTag(item.requestTag);

                request.fitType(item.fitType);
                request.setThumbnail(item.isThumb);
                request.into(iTarget);
            }
        } else {
            // Remote items here apply no face rect, and the fit rule matches the
            // Fragment/ImageView loader: fitType 1 uses fitIn, anything else uses fitOut.
            request = requestManager.load(uri);
            request.setSize(size);
            request.setOnPreDrawListener(onPreDrawListener);
            request.setRequestTag(item.requestTag);
            if (placeHolderResId <= 0) {
                request.setPlaceholderDrawable(default_placeholder_error);
            } else {
                request.setPlaceholderDrawable(SimpleImageLoader.getApplicationContext().getResources().getDrawable(placeHolderResId));
            }
            request.setErrorDrawable(default_placeholder_error);
            request.addCacheInterceptor(existedFileInterceptor).addCacheInterceptor(cachedFileInterceptor);
            if (item.fitType == 1) {
                if (item.displayWidth != 0 && item.displayHeight != 0) {
                    request.fitIn(item.displayWidth, item.displayHeight);
                }
            } else {
                if (item.displayWidth != 0 && item.displayHeight != 0) {
                    request.fitOut(item.displayWidth, item.displayHeight);
                }
            }
            request.setOnlyCache(onlyCache);
            request.setThumbnail(item.isThumb);
            request.into(iTarget);
        }
    }

    /**
     * Each handleEmptyItem overload returns true only for a null item, after loading the empty
     * string into the target so the target is still given a request. Callers stop when it returns
     * true.
     */
    private static boolean handleEmptyItem(RequestManager manager, FileItem item, ITarget<Drawable> iTarget) {
        if (item == null) {
            manager.load("").into(iTarget);
            return true;
        }
        return false;
    }

    private static boolean handleEmptyItem(Activity activity, FileItem item, ImageView iTarget) {
        if (item == null) {
            SimpleImageLoader.with(activity).load("").into(iTarget);
            return true;
        }
        return false;
    }

    private static boolean handleEmptyItem(Fragment fragment, FileItem item, ImageView iTarget) {
        if (item == null) {
            SimpleImageLoader.with(fragment).load("").into(iTarget);
            return true;
        }
        return false;
    }

    private static boolean handleEmptyItem(Activity activity, FileItem item, ITarget<Drawable> iTarget) {
        if (item == null) {
            SimpleImageLoader.with(activity).load("").into(iTarget);
            return true;
        }
        return false;
    }

    private static boolean handleEmptyItem(Fragment fragment, FileItem item, ITarget<Drawable> iTarget) {
        if (item == null) {
            SimpleImageLoader.with(fragment).load("").into(iTarget);
            return true;
        }
        return false;
    }

    /**
     * Overloads taking only a FileItem and an ImageView derive the Activity from the view's own
     * context. A null view does nothing, without any empty-image load.
     */
    public static void loadImage(FileItem item, ImageView iTarget) {
        if (iTarget != null) {
            Context context = iTarget.getContext();
            Activity activity = null;
            if (context instanceof Activity) {
                activity = (Activity) context;
            } else if (context instanceof ContextWrapper) {
                Context baseContext = ((ContextWrapper) context).getBaseContext();
                if (baseContext instanceof Activity) {
                    activity = (Activity) baseContext;
                }
            }
            loadImage(activity, item, false, iTarget, 0, null);
        }
    }

    public static void loadImage(Context context, FileItem item, ImageView iTarget) {
        Activity activity = null;
        if (context instanceof Activity) {
            activity = (Activity) context;
        } else if (context instanceof ContextWrapper) {
            Context baseContext = ((ContextWrapper) context).getBaseContext();
            if (baseContext instanceof Activity) {
                activity = (Activity) baseContext;
            }
        }
        loadImage(activity, item, false, iTarget, 0, null);
    }

    public static void loadImage(Activity activity, FileItem item, ImageView iTarget) {
        loadImage(activity, item, false, iTarget, 0, null);
    }

    public static void loadImage(FileItem item, boolean onlyCache, ImageView iTarget) {
        if (iTarget != null) {
            Context context = iTarget.getContext();
            Activity activity = null;
            if (context instanceof Activity) {
                activity = (Activity) context;
            } else if (context instanceof ContextWrapper) {
                Context baseContext = ((ContextWrapper) context).getBaseContext();
                if (baseContext instanceof Activity) {
                    activity = (Activity) baseContext;
                }
            }
            loadImage(activity, item, onlyCache, iTarget, 0, null);
        }
    }

    public static void loadImage(Activity activity, FileItem item, boolean onlyCache, ImageView iTarget) {
        loadImage(activity, item, onlyCache, iTarget, 0, null);
    }

    public static void loadImage(FileItem item, ImageView iTarget, OnPreDrawListener onPreDrawListener) {
        if (iTarget != null) {
            Context context = iTarget.getContext();
            Activity activity = null;
            if (context instanceof Activity) {
                activity = (Activity) context;
            } else if (context instanceof ContextWrapper) {
                Context baseContext = ((ContextWrapper) context).getBaseContext();
                if (baseContext instanceof Activity) {
                    activity = (Activity) baseContext;
                }
            }
            loadImage(activity, item, false, iTarget, 0, onPreDrawListener);
        }
    }

    public static void loadImage(Activity activity, FileItem item, ImageView iTarget, OnPreDrawListener onPreDrawListener) {
        loadImage(activity, item, false, iTarget, 0, onPreDrawListener);
    }

    public static void loadImage(FileItem item, ImageView iTarget, int placeHolderResId) {
        if (iTarget != null) {
            Context context = iTarget.getContext();
            Activity activity = null;
            if (context instanceof Activity) {
                activity = (Activity) context;
            } else if (context instanceof ContextWrapper) {
                Context baseContext = ((ContextWrapper) context).getBaseContext();
                if (baseContext instanceof Activity) {
                    activity = (Activity) baseContext;
                }
            }
            loadImage(activity, item, false, iTarget, placeHolderResId, null);
        }
    }

    public static void loadImage(Activity activity, FileItem item, ImageView iTarget, int placeHolderResId) {
        loadImage(activity, item, false, iTarget, placeHolderResId, null);
    }

    public static void loadImage(FileItem item, boolean onlyCache, ImageView iTarget, int placeHolderResId, OnPreDrawListener onPreDrawListener) {
        if (iTarget != null) {
            Context context = iTarget.getContext();
            Activity activity = null;
            if (context instanceof Activity) {
                activity = (Activity) context;
            } else if (context instanceof ContextWrapper) {
                Context baseContext = ((ContextWrapper) context).getBaseContext();
                if (baseContext instanceof Activity) {
                    activity = (Activity) baseContext;
                }
            }
            loadImage(activity, item, onlyCache, iTarget, placeHolderResId, onPreDrawListener);
        }
    }

    /**
     * item 为空时, 加载空图.
     *
     * @param activity Activity
     * @param item 网络/本地图片对象
     * @param onlyCache 是否只从缓存加载图片
     * @param iTarget ImageView
     * @param placeHolderResId 占位图资源 id, <= 0 时使用默认占位
     */
    public static void loadImage(Activity activity, FileItem item, boolean onlyCache, ImageView iTarget, int placeHolderResId, OnPreDrawListener onPreDrawListener) {
        // Full Activity/ImageView loader. Local videos use the thumbnail decoder, local images a
        // bare sized request, and remote items interceptors and a fit.
        if (iTarget == null || imageUrl == null) {
            return;
        }
        if (handleEmptyItem(activity, item, iTarget)) {
            return;
        }

        // The placeholder is shown on the view and the item is marked loadState 2 before
        // resolution, so both happen even when the EXIF shortcut returns early.
        iTarget.setImageDrawable(default_placeholder_error);
        item.loadState = 2;
        Request2 request = null;
        String url = null;
        Uri uri = null;
        String cachedFile = null;
        String existedFile = null;
        int size = 0;
        boolean longImage = false;
        DealResult result = dealWithFileItem(item, item.isThumb);
        if (result != null) {
            url = result.url;
            uri = result.uri;
            cachedFile = result.cachedFile;
            existedFile = result.existedFile;
            size = result.size;
            longImage = result.longImage;
        }

        item.requestTag = RequestManager.generateRequestTag();
        RequestManager requestManager;
        // A null Activity falls back to the view's own manager.
        if (activity == null) {
            requestManager = SimpleImageLoader.with(iTarget);
        } else {
            requestManager = SimpleImageLoader.with(activity);
        }

        CustomOriginalCacheInterceptor existedFileInterceptor = null;
        if (existedFile != null) {
            existedFileInterceptor = new CustomOriginalCacheInterceptor(existedFile);;
        }

        CustomOriginalCacheInterceptor cachedFileInterceptor = null;
        if (cachedFile != null) {
            cachedFileInterceptor = new CustomOriginalCacheInterceptor(cachedFile);
        }

        if (item.local) {
            if (item.isVideo) {
                long videoThumbPos = item.startPos;
                boolean isVideoThumbPos = false;
                if (item.fileData instanceof LocalFileData) {
                    LocalFileData fileData = (LocalFileData) item.fileData;
                    if (fileData.getVideoThumbPos() != null) {
                        int thumbPos = ((LocalFileData) item.fileData).getVideoThumbPos();
                        videoThumbPos = thumbPos;
                        if (thumbPos > 0) {
                            isVideoThumbPos = true;
                        }
                    }
                    if (videoThumbPos <= 0 && fileData.getVideoStartPos() != null) {
                        videoThumbPos = ((LocalFileData) item.fileData).getVideoStartPos().intValue();
                    }
                }

                // Unlike the ITarget loaders, local video requests here are marked independent.
                // The placeholder is applied before the decoders are set.
                Request2 request1 = requestManager.load(ImageUrlImpl.getFileUri(url, uri));

                MediaDecoders mediaDecoders = MediaDecoders.normalMediaDecoders();
                mediaDecoders.getDecoders().add(0, new MediaVideoThumbnailDecoder(isVideoThumbPos));

                applyPlaceholder(request1, placeHolderResId);
                request1.setMediaDecoders(mediaDecoders)
                        .setWidthAndHeight(item.displayWidth, item.displayHeight)
                        .setIndependence(true)
                        .setTimeMs(videoThumbPos).setRequestTag(item.requestTag)
                        .setOnlyCache(onlyCache)
                        .setThumbnail(item.isThumb)
                        .into(iTarget);
            } else {
                // Local still images here get no EXIF shortcut, interceptors, fit or allowRetry;
                // only the size, tag and thumbnail flag are set.
                request = requestManager.load(ImageUrlImpl.getFileUri(url, uri));
                applyPlaceholder(request, placeHolderResId);
                request.setWidthAndHeight(item.displayWidth, item.displayHeight)
                        .setRequestTag(item.requestTag)
                        .setThumbnail(item.isThumb)
                        .into(iTarget);
            }
        } else {
            // In this loader the EXIF shortcut is checked only for non-local items, and a failed
            // lookup forces fitType 2 as elsewhere.
            if (item.needOri && !longImage) {
                Bitmap bitmap = null;
                bitmap = BitmapUtils.getExifThumbnail(item.existedFile);
                if (bitmap != null && !bitmap.isRecycled()) {
                    iTarget.setImageBitmap(bitmap);
                    return;
                } else {
                    item.fitType = 2;
                }
            }

            request = requestManager.load(uri);

            request.setSize(size);
            request.setRequestTag(item.requestTag);
            request.setOnPreDrawListener(onPreDrawListener);
            applyPlaceholder(request, placeHolderResId);
            request.addCacheInterceptor(existedFileInterceptor).addCacheInterceptor(cachedFileInterceptor);
            // Activity/ImageView fit rule: fitType 2 or a long image uses fitOut and fitType 1
            // uses fitIn. Any other value applies no fit, unlike the Fragment loaders.
            if (item.fitType == 2 || longImage) {
                if (item.displayWidth != 0 && item.displayHeight != 0) {
                    request.fitOut(item.displayWidth, item.displayHeight);
                }
            } else if (item.fitType == 1) {
                if (item.displayWidth != 0 && item.displayHeight != 0) {
                    request.fitIn(item.displayWidth, item.displayHeight);
                }
            }
            request.setOnlyCache(onlyCache);
            request.setThumbnail(item.isThumb);
            request.into(iTarget);
        }
    }

    /**
     * Applies the placeholder (the shared grey one when the resource id is <= 0) and always the
     * shared grey error drawable. A null request is ignored.
     */
    private static void applyPlaceholder(Request2 request, int placeHolderResId){
        if(request == null){
            return;
        }
        if (placeHolderResId <= 0) {
            request.setPlaceholderDrawable(default_placeholder_error);
        } else {
            request.setPlaceholderDrawable(SimpleImageLoader.getApplicationContext().getResources().getDrawable(placeHolderResId));
        }
        request.setErrorDrawable(default_placeholder_error);
    }

    /**
     * View-based overloads return without loading when the view is null; otherwise the view's
     * context supplies the Activity.
     */
    public static void loadImage(View view, FileItem item, ITarget<Drawable> target) {
        if (view == null) {
            return;
        }
        Context context = view.getContext();
        Activity activity = null;
        if (context instanceof Activity) {
            activity = (Activity) context;
        } else if (context instanceof ContextWrapper) {
            Context baseContext = ((ContextWrapper) context).getBaseContext();
            if (baseContext instanceof Activity) {
                activity = (Activity) baseContext;
            }
        }
        loadImage(activity, item, target);
    }

    public static void loadImage(Context context, FileItem item, ITarget<Drawable> target) {
        Activity activity = null;
        if (context instanceof Activity) {
            activity = (Activity) context;
        } else if (context instanceof ContextWrapper) {
            Context baseContext = ((ContextWrapper) context).getBaseContext();
            if (baseContext instanceof Activity) {
                activity = (Activity) baseContext;
            }
        }
        loadImage(activity, item, target);
    }

    public static void loadImage(Activity activity, FileItem item, ITarget<Drawable> target) {
        loadImage(activity, item, false, target);
    }

    public static void loadImage(Activity activity, FileItem item, boolean onlyCache, ITarget<Drawable> target) {
        loadImage(activity, item, onlyCache, target, 0, null);
    }

    public static void loadImage(Activity activity, FileItem item, ITarget<Drawable> target, OnPreDrawListener onPreDrawListener) {
        loadImage(activity, item, false, target, 0, onPreDrawListener);
    }

    public static void loadImage(View view, FileItem item, boolean onlyCache, ITarget<Drawable> target) {
        if (view == null) {
            return;
        }
        Context context = view.getContext();
        Activity activity = null;
        if (context instanceof Activity) {
            activity = (Activity) context;
        } else if (context instanceof ContextWrapper) {
            Context baseContext = ((ContextWrapper) context).getBaseContext();
            if (baseContext instanceof Activity) {
                activity = (Activity) baseContext;
            }
        }
        loadImage(activity, item, onlyCache, target);
    }

    public static void loadImage(View view, FileItem item, ITarget<Drawable> target, OnPreDrawListener onPreDrawListener) {
        if (view == null) {
            return;
        }
        Context context = view.getContext();
        Activity activity = null;
        if (context instanceof Activity) {
            activity = (Activity) context;
        } else if (context instanceof ContextWrapper) {
            Context baseContext = ((ContextWrapper) context).getBaseContext();
            if (baseContext instanceof Activity) {
                activity = (Activity) baseContext;
            }
        }
        loadImage(activity, item, target, onPreDrawListener);
    }

    public static void loadImage(Context context, FileItem item, ITarget<Drawable> target, int placeHolderResId) {
        Activity activity = null;
        if (context instanceof Activity) {
            activity = (Activity) context;
        } else if (context instanceof ContextWrapper) {
            Context baseContext = ((ContextWrapper) context).getBaseContext();
            if (baseContext instanceof Activity) {
                activity = (Activity) baseContext;
            }
        }
        loadImage(activity, item, target, placeHolderResId);
    }

    public static void loadImage(View view, FileItem item, ITarget<Drawable> target, int placeHolderResId) {
        if (view == null) {
            return;
        }
        Context context = view.getContext();
        Activity activity = null;
        if (context instanceof Activity) {
            activity = (Activity) context;
        } else if (context instanceof ContextWrapper) {
            Context baseContext = ((ContextWrapper) context).getBaseContext();
            if (baseContext instanceof Activity) {
                activity = (Activity) baseContext;
            }
        }
        loadImage(activity, item, target, placeHolderResId);
    }

    public static void loadImage(Activity activity, FileItem item, ITarget<Drawable> target, int placeHolderResId) {
        loadImage(activity, item, false, target, placeHolderResId, null);
    }

    public static void loadImage(View view, FileItem item, boolean onlyCache, ITarget<Drawable> target, int placeHolderResId, OnPreDrawListener onPreDrawListener) {
        if (view == null) {
            return;
        }
        Context context = view.getContext();
        Activity activity = null;
        if (context instanceof Activity) {
            activity = (Activity) context;
        } else if (context instanceof ContextWrapper) {
            Context baseContext = ((ContextWrapper) context).getBaseContext();
            if (baseContext instanceof Activity) {
                activity = (Activity) baseContext;
            }
        }
        loadImage(activity, item, onlyCache, target, placeHolderResId, onPreDrawListener);
    }

    /**
     * @param aty 显示图的Activity
     * @param item 网络/本地图片对象
     * @param iTarget 图片加载结果(或出错时)的回调, 为 null 时不加载
     */
    public static void loadImage(Activity aty, FileItem item, boolean onlyCache, ITarget<Drawable> iTarget,
                                 int placeHolderResId, OnPreDrawListener onPreDrawListener) {
        // Full Activity/ITarget loader, the richest variant. It adds face-region keeping, an
        // explicit item rect, fitTop for fitType 4, optional memory-cache skipping, and allowRetry
        // on remote requests.
        if (iTarget == null || imageUrl == null) {
            return;
        }
        if (handleEmptyItem(aty, item, iTarget)) {
            return;
        }

        item.loadState = 2;
        Request2 request;
        String url = null;
        Uri uri = null;
        String cachedFile = null;
        String existedFile = null;
        String smallerCacheFile = null;
        int size = 0;
        boolean longImage = false;
        DetectInfo detectInfo = null;
        // The third argument asks dealWithFileItem for face data, which is only read in the remote
        // branch.
        DealResult result = dealWithFileItem(item, item.isThumb, true);
        if (result != null) {
            url = result.url;
            uri = result.uri;
            cachedFile = result.cachedFile;
            existedFile = result.existedFile;
            smallerCacheFile = result.smallerCacheFile;
            longImage = result.longImage;
            size = result.size;
            detectInfo = result.detectInfo;
        }

        item.requestTag = RequestManager.generateRequestTag();
        RequestManager requestManager;
        // A null Activity uses the target's view when it is one, otherwise with((Activity) null).
        if (aty == null) {
            if (iTarget instanceof View) {
                requestManager = SimpleImageLoader.with((View) iTarget);
            } else {
                requestManager = SimpleImageLoader.with((Activity) null);
            }
        } else {
            requestManager = SimpleImageLoader.with(aty);
        }

        CustomOriginalCacheInterceptor existedFileInterceptor = null;
        if (existedFile != null) {
            existedFileInterceptor = new CustomOriginalCacheInterceptor(existedFile);;
        }

        CustomOriginalCacheInterceptor cachedFileInterceptor = null;
        if (cachedFile != null) {
            cachedFileInterceptor = new CustomOriginalCacheInterceptor(cachedFile);
        }

        if (item.local) {
            if (item.isVideo) {
                long videoThumbPos = item.startPos;
                boolean isVideoThumb = false;
                if (item.fileData instanceof LocalFileData) {
                    if (((LocalFileData) item.fileData).getVideoThumbPos() != null) {
                        int thumbPos = ((LocalFileData) item.fileData).getVideoThumbPos();
                        videoThumbPos = thumbPos;
                        if (thumbPos > 0) {
                            isVideoThumb = true;
                        }
                    }

                    if (videoThumbPos <= 0 && ((LocalFileData) item.fileData).getVideoStartPos() != null) {
                        videoThumbPos = ((LocalFileData) item.fileData).getVideoStartPos().intValue();
                    }
                }

                Request2 request1 = new Request2(requestManager);

                MediaDecoders mediaDecoders = MediaDecoders.normalMediaDecoders();
                mediaDecoders.getDecoders().add(0, new MediaVideoThumbnailDecoder(isVideoThumb));

                request1.setMediaDecoders(mediaDecoders)
                        .setWidthAndHeight(item.displayWidth, item.displayHeight)
                        .setTimeMs(videoThumbPos)
                        .setUri(ImageUrlImpl.getFileUri(url, uri))
                        .setOnlyCache(onlyCache)
                        .setThumbnail(item.isThumb)
                        .setRequestTag(item.requestTag);
                if (placeHolderResId <= 0) {
                    request1.setPlaceholderDrawable(default_placeholder_error);
                } else {
                    request1.setPlaceholderDrawable(SimpleImageLoader.getApplicationContext().getResources().getDrawable(placeHolderResId));
                }

                // isSkipMemory is honoured in all three branches of this loader: local video,
                // local image and remote.
                if (item.isSkipMemory) {
                    // 跳过内存缓存
                    request1.skipMemoryCache();
                }

                request1.setErrorDrawable(default_placeholder_error);
                request1.into(iTarget);
            } else {
                if (item.needOri && !longImage) {
                    Bitmap bitmap = BitmapUtils.getExifThumbnail(item.existedFile);
                    if (bitmap != null && !bitmap.isRecycled()) {
                        try {
                            iTarget.loadResult(new BitmapDrawable(SimpleImageLoader.getApplicationContext().getResources(), bitmap), item.requestTag);
                            return;
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    } else {
                        item.fitType = 2;
                    }
                }

                request = new Request2(requestManager);

                request.setWidthAndHeight(item.displayWidth, item.displayHeight)
                        .setUri(ImageUrlImpl.getFileUri(url, uri))
                        .setAllowRetry(item.allowRetry)
                        .setOnlyCache(onlyCache)
                        .fitType(item.fitType)
                        .setThumbnail(item.isThumb)
                        .setRequestTag(item.requestTag);
                if (item.isSkipMemory) {
                    // 跳过内存缓存
                    request.skipMemoryCache();
                }
                request.into(iTarget);
            }
        } else {
            // Remote branch. It loads by Uri, applies the face rect, then the size, listener, tag,
            // error drawable, the two interceptors and the placeholder.
            request = requestManager.load(uri);

            //addFaceInfo
            addFaceInfo(request, detectInfo);

            // An explicit item.rectF is set after the face rect, so when present it replaces the
            // detected face region.
            if (item.rectF != null) {
                request.setRect(item.rectF);
            }

            request.setSize(size);
            request.setOnPreDrawListener(onPreDrawListener);
            request.setRequestTag(item.requestTag);
            request.setErrorDrawable(default_placeholder_error);
            request.addCacheInterceptor(existedFileInterceptor).addCacheInterceptor(cachedFileInterceptor);

            if (placeHolderResId <= 0) {
                request.setPlaceholderDrawable(default_placeholder_error);
            } else {
                request.setPlaceholderDrawable(SimpleImageLoader.getApplicationContext().getResources().getDrawable(placeHolderResId));
            }
            // Fit order matters: fitType 4 (fitTop) is checked before the long-image rule, so a
            // long image with fitType 4 still uses fitTop. fitType 2 or a long image uses fitOut,
            // fitType 1 uses fitIn, and other values apply no fit.
            if (item.fitType == 4) {
                if (item.displayWidth != 0 && item.displayHeight != 0) {
                    request.fitTop(item.displayWidth, item.displayHeight);
                }
            } else if (item.fitType == 2 || longImage) {
                if (item.displayWidth != 0 && item.displayHeight != 0) {
                    request.fitOut(item.displayWidth, item.displayHeight);
                }
            } else if (item.fitType == 1) {
                if (item.displayWidth != 0 && item.displayHeight != 0) {
                    request.fitIn(item.displayWidth, item.displayHeight);
                }
            }

            if (item.isSkipMemory) {
                // 跳过内存缓存
                request.skipMemoryCache();
            }
            // Remote requests here carry the item's allowRetry flag, which the other remote
            // branches in this class do not set.
            request.setAllowRetry(item.allowRetry);
            request.setOnlyCache(onlyCache);
            request.setThumbnail(item.isThumb);
            request.into(iTarget);
        }
    }

    /**
     * 直接从ImageCacheMgr获取较小的缓存图片
     * @param item item 网络/本地图片对象
     * @return 内存中的缓存图片
     */
    public static Bitmap getSmallerCacheBitmapInMemory(FileItem item) {
        // Returns a bitmap only if the resolver's smaller cached URL is already in ImageCacheMgr.
        // Nothing is loaded, and any missing input (null item or resolver, empty gsonData,
        // unparsable FileData) yields null.
        if (item == null || imageUrl == null) {
            return null;
        }
        if (TextUtils.isEmpty(item.gsonData)) {
            return null;
        }
        FileData fileData = FileDataUtils.createFileData(item.gsonData);
        if (fileData == null) {
            return null;
        }
        // The item is marked loadState 2 even though this method only reads the in-memory cache.
        item.loadState = 2;
        String smallerCacheFile = imageUrl.findSmallerCachedUrl(fileData, item.displayWidth, item.displayHeight);
        return ImageCacheMgr.getInstance().getBitmapWithUri(smallerCacheFile);
    }

    /**
     * 从ImageCacheMgr获取图片缓存
     *
     * @param url 网络图像的url
     * @return 缓存对应的Bitmap
     */
    public static Bitmap getCacheBitmap(String url) {
        // Convenience form with zero sizes, ratio and fitType, so the key is built from the URI
        // alone with no fit.
        return getCacheBitmap(SimpleImageLoader.with((Activity) null), url, 0, 0, 0, 0);
    }

    public static Bitmap getCacheBitmap(RequestManager manager, String url, int width, int height, float ratio, int fitType) {
        // A positive ratio scales both sizes down with truncation. For example 300x200 with ratio
        // 1.5 becomes 200x133, since 200/1.5 is 133.33. A ratio of 0 or less keeps the sizes as
        // given.
        if (ratio > 0) {
            width = (int) (width / ratio);
            height = (int) (height / ratio);
        }
        Request2 request = new Request2(manager);

        if (TextUtils.isEmpty(url)) {
            return null;
        }
        request.setUri(Uri.parse(url));
        if (fitType == 2) {
            request.fitOut(width, height);
        } else if (fitType == 1) {
            request.fitIn(width, height);
        }

        // The lookup key comes from the same Request2.generateKey a real load uses, so URI, fit
        // mode and sizes must match the earlier load exactly for a hit.
        String key = request.generateKey();
        return ImageCacheMgr.getInstance().getBitmap(key);
    }

    /**
     * Keeps a path only when the suffix from FileUtils.getFileType equals .bmp, .jpeg, .jpg or
     * .png, ignoring case. For example a .gif or extension-less cached path returns null, and the
     * caller then treats the item as having no cached file.
     */
    private static String getSupportedImagePath(String url) {
        if (!TextUtils.isEmpty(url)) {
            String fileSuffix = FileUtils.getFileType(url);
            if (".bmp".equalsIgnoreCase(fileSuffix)
                    || ".jpeg".equalsIgnoreCase(fileSuffix)
                    || ".jpg".equalsIgnoreCase(fileSuffix)
                    || ".png".equalsIgnoreCase(fileSuffix)) {
                return url;
            }
        }
        return null;
    }

    /**
     * Both short forms forward with face extraction off; this one reads isThumb from the item, so
     * item must not be null.
     */
    public static DealResult dealWithFileItem(FileItem item) {
        return dealWithFileItem(item, item.isThumb);
    }

    public static DealResult dealWithFileItem(FileItem item, boolean isThumb) {
        return dealWithFileItem(item, isThumb, false);
    }

    /**
     * Normalizes a FileItem into a DealResult and writes url, cachedFile, existedFile and
     * smallerCacheFile back into the item. After one call item.url holds the resolved URL, so a
     * later call normally takes the direct-URL branch and no longer consults
     * imageUrl.getFitInImageUrl. Returns null only for a null item.
     */
    public static DealResult dealWithFileItem(FileItem item, boolean isThumb, boolean needDealWithFaceInfo) {
        if (item == null) {
            return null;
        }

        DealResult result = new DealResult();
        if (!TextUtils.isEmpty(item.url)) {
            // A url field starting with "{" is treated as serialized file data: it moves into
            // gsonData and the URL is cleared, so the FileData branch below handles it.
            if (item.url.trim().startsWith("{")) {
                item.gsonData = item.url;
                item.url = null;
            }
        }

        // The item's cachedFile is filtered by image suffix first. Later branches may overwrite it
        // with a resolver path, a local path or the raw gsonData.
        result.cachedFile = getSupportedImagePath(item.cachedFile);
        // A plain URL is used as is. Face data is read only for non-local items when requested,
        // parsing FileData from gsonData if the item has none yet.
        if (!TextUtils.isEmpty(item.url)) {
            result.url = item.url;
            if (needDealWithFaceInfo && !item.local) {
                if (item.fileData == null) {
                    item.fileData = FileDataUtils.createFileData(item.gsonData);
                }

                if (item.fileData != null && item.fileData instanceof FileData) {
                    result.detectInfo = getFaceDetectInfo((FileData) item.fileData);
                }
            }
        } else {
            // With no URL, fileData is parsed from gsonData only if absent: as LocalFileData for
            // local items and FileData otherwise. A fileData set beforehand is kept as it is.
            if (item.local) {
                if (item.fileData == null) {
                    item.fileData = FileDataUtils.createLocalFileData(item.gsonData);
                }
            } else {
                if (item.fileData == null) {
                    item.fileData = FileDataUtils.createFileData(item.gsonData);
                }
            }

            if (item.fileData != null) {
                if (item.fileData instanceof FileData) {
                    FileData fileData = ((FileData) item.fileData);
                    if (needDealWithFaceInfo) {
                        result.detectInfo = getFaceDetectInfo(fileData);
                    }

                    // The resolver returns a string array. Index 0 is the URL to load, 1 the cache
                    // file, and 2 a size tag. For "larger", index 4 is an existing file and index
                    // 5 its parsed size; for "smaller", index 4 is a smaller cached file. A
                    // non-numeric index 5 with the "larger" tag throws NumberFormatException out
                    // of this method.
                    String[] fitUrls = imageUrl.getFitInImageUrl(fileData, item.displayWidth,
                            item.displayHeight, isThumb, isThumb && item.isSquare);
                    if (fitUrls != null) {
                        result.url = fitUrls[0];
                        result.cachedFile = fitUrls[1];
                        String size = fitUrls[2];
                        if ("larger".equals(size)) {
                            result.existedFile = fitUrls[4];
                            result.size = Integer.parseInt(fitUrls[5]);
                        } else if ("smaller".equals(size)) {
                            result.smallerCacheFile = fitUrls[4];
                        }
                    }
                    // Long-image status feeds the fit rules in the loaders, where it forces fitOut
                    // (except for fitTop) and disables the EXIF shortcut.
                    result.longImage = FileDataUtils.isLongImage(((FileData) item.fileData));
                } else if (item.fileData instanceof LocalFileData) {
                    // Local data forces item.local to true. The source path is used only if that
                    // file exists; otherwise getExistFilePath is used. A content URI from
                    // getFileUri becomes result.uri, and the chosen path doubles as the cached
                    // file.
                    item.local = true;
                    String localFileUrl = null;
                    LocalFileData localFileData = ((LocalFileData) item.fileData);
                    localFileUrl = localFileData.getSrcFilePath();
                    if (TextUtils.isEmpty(localFileUrl) || !new File(localFileUrl).exists()) {
                        localFileUrl = null;
                    }
                    result.url = TextUtils.isEmpty(localFileUrl) ? localFileData.getExistFilePath() : localFileUrl;
                    localFileUrl = ((LocalFileData) item.fileData).getFileUri();
                    if (!TextUtils.isEmpty(localFileUrl)) {
                        result.uri = Uri.parse(localFileUrl);
                    }
                    result.cachedFile = result.url;
                    result.longImage = FileDataUtils.isLongImage(((LocalFileData) item.fileData));
                }
            } else {
                // When no file data could be parsed, the raw gsonData stands in as both URL and
                // cached file. The uri step below does not parse it when it starts with "{".
                result.url = item.gsonData;
                result.cachedFile = item.gsonData;
            }
        }

        // Uri resolution: an earlier uri (local content URI) wins; otherwise item.uri; otherwise
        // the URL parsed as a Uri unless it is empty or starts with "{".
        if (result.uri == null) {
            if (item.uri != null) {
                result.uri = item.uri;
            } else if (!TextUtils.isEmpty(result.url) && !result.url.startsWith("{")) {
                result.uri = Uri.parse(result.url);
            } else if (TextUtils.isEmpty(result.url) && item.uri != null) {
                result.uri = item.uri;
            }
        }

        // url and cachedFile are always written back. The two following fields are synced both
        // ways: a fresh non-empty result value replaces the item's differing value, and an empty
        // result inherits the item's existing value.
        item.url = result.url;
        item.cachedFile = result.cachedFile;
        if (!TextUtils.isEmpty(result.existedFile)) {
            if (TextUtils.isEmpty(item.existedFile) || !item.existedFile.equalsIgnoreCase(result.existedFile)) {
                item.existedFile = result.existedFile;
            }
        } else {
            result.existedFile = item.existedFile;
        }

        if (!TextUtils.isEmpty(result.smallerCacheFile)) {
            if (TextUtils.isEmpty(item.smallerCacheFile) || !item.smallerCacheFile.equalsIgnoreCase(result.smallerCacheFile)) {
                item.smallerCacheFile = result.smallerCacheFile;
            }
        } else {
            result.smallerCacheFile = item.smallerCacheFile;
        }
        return result;
    }

    /**
     * 加载本地图片缩略图
     *
     * @param manager RequestManager
     * @param url 本地图片路径
     * @param uri 本地图片 uri(兼容 url = null).
     * @param rect 需保持的区域, 用于人脸区域保持
     * @param targetWidth 显示控件的宽度(单位为px像素)
     * @param targetHeight 显示控件的高度(单位为px像素)
     * @param iTarget 图片加载结果(或出错时)的回调
     * @param fitType 适应缩放方式
     */
    public static void loadLocalImageThumb(RequestManager manager, String url, Uri uri, RectF rect, int targetWidth, int targetHeight,
                                           ITarget<Drawable> iTarget, int fitType) {
        // Thumbnail load for a local image with a fresh tag per call, retries allowed, the given
        // raw fitType and an optional keep rect. Unlike the other loaders, manager is not
        // null-checked.
        Request2 request = manager.load(ImageUrlImpl.getFileUri(url, uri));
        request.setWidthAndHeight(targetWidth, targetHeight)
                .setRequestTag(RequestManager.generateRequestTag())
                .setAllowRetry(true)
                .fitType(fitType)
                .setRect(rect)
                .setThumbnail(true)
                .into(iTarget);
    }

    /**
     * Cache-then-probe lookup by path. Only infos whose isSupport() is true are cached and
     * returned; an unsupported file or a probe that throws yields null and is probed again on the
     * next call.
     */
    public static TMediaInfo getMediaInfo(String path) {
        if (!TextUtils.isEmpty(path)) {
            if (mediaInfoCache.containsKey(path)) {
                TMediaInfo mediaInfo = mediaInfoCache.get(path);
                if (mediaInfo != null) {
                    return mediaInfo;
                }
            }

            TMediaInfo mediaInfo = null;
            try {
                TMediaInfo info = TMediaInfo.getMediaInfo(path);
                if (!info.isSupport()) {
                    return null;
                }
                mediaInfo = info;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            if (mediaInfo != null) {
                mediaInfoCache.put(path, mediaInfo);
            }
            return mediaInfo;
        }
        return null;
    }

    /**
     * Same cache as getMediaInfo, but any non-null info is returned and cached even when
     * unsupported, so callers can inspect why. A later getMediaInfo(path) on the same path then
     * returns this cached instance without checking isSupport.
     */
    public static TMediaInfo getMediaInfoWithReason(String path) {
        if (!TextUtils.isEmpty(path)) {
            if (mediaInfoCache.containsKey(path)) {
                TMediaInfo mediaInfo = mediaInfoCache.get(path);
                if (mediaInfo != null) {
                    return mediaInfo;
                }
            }

            TMediaInfo mediaInfo = null;
            try {
                mediaInfo = TMediaInfo.getMediaInfo(path);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            if (mediaInfo != null) {
                mediaInfoCache.put(path, mediaInfo);
            }
            return mediaInfo;
        }
        return null;
    }

    /**
     * URI form of getMediaInfo, keyed by uri.toString() in the shared cache and probed through the
     * application instance. Only supported infos are cached.
     */
    public static TMediaInfo getMediaInfo(Uri uri) {
        if (uri != null) {
            if (mediaInfoCache.containsKey(uri.toString())) {
                TMediaInfo mediaInfo = mediaInfoCache.get(uri.toString());
                if (mediaInfo != null) {
                    return mediaInfo;
                }
            }

            TMediaInfo mediaInfo = null;
            try {
                TMediaInfo info = TMediaInfo.getMediaInfo(LifeApplication.instance, uri);
                if (!info.isSupport()) {
                    return null;
                }
                mediaInfo = info;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            if (mediaInfo != null) {
                mediaInfoCache.put(uri.toString(), mediaInfo);
            }
            return mediaInfo;
        }
        return null;
    }

    /**
     * True only when the video mode is present and neither 1 nor 3, and FileUtils.getMediaType on
     * the source path returns 3. For example mode 2 with type 3 gives true, while a null mode
     * gives false whatever the type.
     */
    public static boolean needVideoSplitter(LocalFileData localFile) {
        boolean needVideoSplitter = false;
        if (localFile != null) {
            String originalFilePath = localFile.getSrcFilePath();
            int fileType = FileUtils.getMediaType(originalFilePath);
            if (localFile.getVideoMode() != null) {
                int videoMode = localFile.getVideoMode();
                needVideoSplitter = videoMode != 1
                        && videoMode != 3
                        && fileType == 3;
            }
        }
        return needVideoSplitter;
    }

    /**
     * Result holder produced only by dealWithFileItem, since the constructor is private. Its
     * package-private fields are read directly by the loaders.
     */
    public static class DealResult {
        Uri uri;
        String url;
        String cachedFile;
        String smallerCacheFile;
        String existedFile;
        boolean longImage;
        int size;
        DetectInfo detectInfo;

        private DealResult() {}
    }

    /**
     * The rect may be null (no detect info, no faces, or more than five), and it is passed to
     * setRect as is.
     */
    public static void addFaceInfo(Request2 request, DetectInfo detectInfo) {
        RectF rectF = getFaceInfoRect(detectInfo);
        request.setRect(rectF);
    }

    /**
     * Builds one region covering every detected face, each padded by clampFaceInfo, in the same
     * normalized units as the face data. Null detect info or faces, an empty face list, or more
     * than five faces return null.
     */
    public static RectF getFaceInfoRect(DetectInfo detectInfo) {
        if (detectInfo != null) {
            Logger.e("Face", "addFaceInfo: "+ detectInfo);
            Faces faces = detectInfo.getFaces();
            if (faces != null) {
                List<FaceInfo> faceInfos = faces.getFaceInfos();
                // More than five faces returns null, so crowded photos carry no keep region at
                // all.
                if (faceInfos == null || faceInfos.size() > 5 || faceInfos.isEmpty()) {
                    return null;
                }
                List<FaceInfo> largeFaceInfos = new ArrayList<>(faceInfos.size());
                for (FaceInfo faceInfo : faceInfos) {
                    FaceInfo largeFaceInfo = clampFaceInfo(faceInfo);
                    if (largeFaceInfo != null) {
                        largeFaceInfos.add(largeFaceInfo);
                    }
                }

                // Union of the padded boxes. Example: boxes [0.3,0.7]x[0,0.4] and
                // [0.1,0.3]x[0.5,0.9] give left 0.1, top 0, right 0.7, bottom 0.9.
                RectF rectF = new RectF();
                rectF.left = getMinLeft(largeFaceInfos);
                rectF.top = getMinTop(largeFaceInfos);
                rectF.bottom = getMaxBottom(largeFaceInfos);
                rectF.right = getMaxRight(largeFaceInfos);
                return rectF;
            }
        }
        return null;
    }

    /**
     * Pads a face box by half its width on each side and half its height above and below, clamping
     * every edge to [0, 1]; missing coordinates count as 0. Returns a new FaceInfo and leaves the
     * input unchanged, or null for null input.
     */
    private static FaceInfo clampFaceInfo(FaceInfo faceInfo) {
        if (faceInfo != null) {
            FaceInfo largeFaceInfo = new FaceInfo();

            double left = faceInfo.getLeft() == null ? 0 : faceInfo.getLeft();
            double right = faceInfo.getRight() == null ? 0 : faceInfo.getRight();
            double top = faceInfo.getTop() == null ? 0 : faceInfo.getTop();
            double bottom = faceInfo.getBottom() == null ? 0 : faceInfo.getBottom();

            Logger.e("Face", "addFaceInfo: largeRect left = "+left + ", right = "+right +
                    ", top = "+top + ", bottom = "+bottom);

            double widthOffset;
            double heightOffset;
            widthOffset = 0.5;
            heightOffset = 0.5;
            // 人脸区域向四周各扩展一半宽高, 并限制在 [0, 1] 内
            double faceInfoWidth = right - left;
            double faceInfoHeight = bottom - top;

            // Example: left 0.4, right 0.6 gives width 0.2 and padding 0.1, so 0.3 to 0.7. Top
            // 0.05, bottom 0.25 gives padding 0.1, so -0.05 clamps to 0 and the bottom becomes
            // 0.35.
            double facePaddingX = faceInfoWidth * widthOffset;
            double facePaddingY = faceInfoHeight * heightOffset;

            double largeLeft = left - facePaddingX;
            if (largeLeft < 0) {
                largeLeft = 0;
            }
            if (largeLeft > 1) {
                largeLeft = 1;
            }

            double largeRight = right + facePaddingX;
            if (largeRight < 0) {
                largeRight = 0;
            }
            if (largeRight > 1) {
                largeRight = 1;
            }

            double largeTop = top - facePaddingY;
            if (largeTop < 0) {
                largeTop = 0;
            }
            if (largeTop > 1) {
                largeTop = 1;
            }

            double largeBottom = bottom + facePaddingY;
            if (largeBottom < 0) {
                largeBottom = 0;
            }
            if (largeBottom > 1) {
                largeBottom = 1;
            }

            largeFaceInfo.setLeft(largeLeft);
            largeFaceInfo.setRight(largeRight);
            largeFaceInfo.setTop(largeTop);
            largeFaceInfo.setBottom(largeBottom);
            return largeFaceInfo;
        }
        return null;
    }

    /**
     * Seeds with the first face's left, or 0 if it is null or the list is empty (the failed get is
     * caught), then keeps the smallest non-null left. getMinTop follows the same pattern with top.
     */
    private static float getMinLeft(List<FaceInfo> faceInfos) {
        float left = 0;
        try {
            FaceInfo face = faceInfos.get(0);
            if (face != null && face.getLeft() != null)
                left = face.getLeft().floatValue();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        for (FaceInfo face : faceInfos) {
            if (face != null && face.getLeft() != null) {
                final float fLeft = face.getLeft().floatValue();
                if (fLeft <= left)
                    left = fLeft;
            }
        }
        return left;
    }

    private static float getMinTop(List<FaceInfo> faceInfos) {
        float top = 0;
        try {
            FaceInfo face = faceInfos.get(0);
            if (face != null && face.getTop() != null)
                top = face.getTop().floatValue();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        for (FaceInfo face : faceInfos) {
            if (face != null && face.getTop() != null) {
                final float fTop = face.getTop().floatValue();
                if (fTop <= top)
                    top = fTop;
            }
        }
        return top;
    }

    /**
     * Mirror of getMinLeft: seeds with the first right, or 0, and keeps the largest non-null
     * right. getMaxBottom does the same for bottom.
     */
    private static float getMaxRight(List<FaceInfo> faceInfos) {
        float right = 0;
        try {
            FaceInfo face = faceInfos.get(0);
            if (face != null && face.getRight() != null)
                right = face.getRight().floatValue();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        for (FaceInfo face : faceInfos) {
            if (face != null && face.getRight() != null) {
                final float fRight = face.getRight().floatValue();
                if (fRight >= right)
                    right = fRight;
            }
        }
        return right;
    }

    private static float getMaxBottom(List<FaceInfo> faceInfos) {
        float bottom = 0;
        try {
            FaceInfo face = faceInfos.get(0);
            if (face != null && face.getBottom() != null)
                bottom = face.getBottom().floatValue();

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        for (FaceInfo face : faceInfos) {
            if (face != null && face.getBottom() != null) {
                final float fBottom = face.getBottom().floatValue();
                if (fBottom >= bottom)
                    bottom = fBottom;
            }
        }
        return bottom;
    }

    /**
     * Reads detect info from FileData's ext info and returns null when the data or its ext info is
     * absent.
     */
    public static DetectInfo getFaceDetectInfo(FileData fileData) {
        DetectInfo detectInfo = null;
        if (fileData != null) {
            if (fileData.getExtInfo() != null) {
                detectInfo = fileData.getExtInfo().getDetectInfo();
            }
        }
        return detectInfo;
    }

    /**
     * Loads the empty string into the target, giving it a request without any image source; the
     * Context overload resolves the Activity first.
     */
    public static void loadNullImage(Context context, ITarget<Drawable> iTarget) {
        Activity activity = null;
        if (context instanceof Activity) {
            activity = (Activity) context;
        } else if (context instanceof ContextWrapper) {
            Context baseContext = ((ContextWrapper) context).getBaseContext();
            if (baseContext instanceof Activity) {
                activity = (Activity) baseContext;
            }
        }
        SimpleImageLoader.with(activity).load("").into(iTarget);
    }

    public static void loadNullImage(Activity activity, ITarget<Drawable> iTarget) {
        SimpleImageLoader.with(activity).load("").into(iTarget);
    }

    /**
     * Short form that draws a new request tag for each call.
     */
    public static void loadLocalVideoThumb(Context context, Uri uri, String url, int width, int height,
                                           long timeMs, ITarget<Drawable> iTarget, boolean onlyCache) {
        loadLocalVideoThumb(context, uri, url, width, height, timeMs,
                RequestManager.generateRequestTag(), iTarget, onlyCache);
    }

    public static void loadLocalVideoThumb(Context context, Uri uri, String url, int width, int height,
                                           long timeMs, int requestTag, ITarget<Drawable> iTarget, boolean onlyCache) {
        Activity activity = null;
        if (context instanceof Activity) {
            activity = (Activity) context;
        } else if (context instanceof ContextWrapper) {
            Context baseContext = ((ContextWrapper) context).getBaseContext();
            if (baseContext instanceof Activity) {
                activity = (Activity) baseContext;
            }
        }

        // The video-thumbnail decoder is placed at the head of a fresh decoder list, and the frame
        // time and size come straight from the caller with no fallback for zero.
        Request2 request = SimpleImageLoader.with(activity).load(ImageUrlImpl.getFileUri(url, uri));
        MediaDecoders mediaDecoders = MediaDecoders.normalMediaDecoders();
        mediaDecoders.getDecoders().add(0, new MediaVideoThumbnailDecoder(onlyCache));
        request.setMediaDecoders(mediaDecoders)
                .setRequestTag(requestTag)
                .setWidthAndHeight(width, height)
                .setTimeMs(timeMs)
                .setThumbnail(true)
                .into(iTarget);
    }
}
