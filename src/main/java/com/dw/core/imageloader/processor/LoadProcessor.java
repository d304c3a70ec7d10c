/*
 * Carries out the loading stages for one request. It checks the memory caches by key, then a
 * decoded result file, then a cached original file or a local URI, and finally downloads over
 * HTTP(S), with the result arriving through a listener. Each stage stores what it finds in fields
 * for later stages: loadFromMemory sets cacheKey, loadFromFile sets the two cache paths,
 * loadFromNet downloads into originalCachePath, and saveCache writes to memory and to the result
 * file using those fields. So the stages have to run in that order on the same instance, and
 * unInit clears the fields and cancels a download.
 */
package com.dw.core.imageloader.processor;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;

import com.dw.aniwebp.FrameSequenceDrawable;
import com.dw.core.imageloader.AnimatedDrawableCacheMgr;
import com.dw.core.imageloader.BitmapUtils;
import com.dw.core.imageloader.ImageCacheMgr;
import com.dw.core.imageloader.Logger;
import com.dw.core.imageloader.OutOfMemoryException;
import com.dw.core.imageloader.SimpleImageLoader;
import com.dw.core.imageloader.Style;
import com.dw.core.imageloader.decoder.BitmapDecoder;
import com.dw.core.imageloader.decoder.Decoder;
import com.dw.core.imageloader.decoder.MediaDecoders;
import com.dw.core.imageloader.download.BitmapDownload;
import com.dw.core.imageloader.engine.AsyncRequestRunnable;
import com.dw.core.imageloader.gif.GifDrawable;
import com.dw.core.imageloader.interceptor.DefaultCacheInterceptor;
import com.dw.core.imageloader.interceptor.ICacheInterceptor;
import com.dw.core.imageloader.interceptor.IMemoryInterceptor;
import com.dw.core.imageloader.request.LoadStatus;
import com.dw.core.imageloader.request.Request2;
import com.dw.core.imageloader.request.Response;
import com.dw.core.imageloader.request.ResponseFrom;
import com.dw.core.imageloader.request.image.CircleShape;
import com.dw.core.imageloader.request.image.IShape;
import com.dw.core.imageloader.request.image.RoundShape;
import com.dw.core.utils.FileUtils;
import com.dw.core.utils.UriUtils;
import com.dw.core.utils.download.OnDownloadListener;

import java.io.File;
import java.util.List;

public class LoadProcessor implements IProcessor {

    /**
     * Success and fail responses copy this request's target, tag and pre-draw listener.
     */
    private final Request2 request;
    /**
     * Set only in loadFromNet, and only when the URI is non-null. Download callbacks and
     * reportError deliver through it and do nothing while it is null.
     */
    private AsyncRequestRunnable.AsyncRequestListener listener;

    /**
     * Chosen in loadFromMemory. saveCache stores bitmaps and animated drawables under it, so an
     * empty key means nothing is cached in memory.
     */
    private String cacheKey; // 缓存的key
    /**
     * Filled by loadFromFile. saveCache writes the processed bitmap here after an ORIGINAL or NET
     * load.
     */
    private String resultCachePath; // 结果文件的缓存
    /**
     * Filled by loadFromFile and handed to the downloader as its save path, so the download goes
     * wherever the last file lookup pointed.
     */
    private String originalCachePath; // 解析前的缓存
    /**
     * Kept so that unInit can cancel a download still in progress. onDownload clears it when it
     * finishes.
     */
    private BitmapDownload download; // 网络下载器

    public LoadProcessor(Request2 request2) {
        this.request = request2;
    }

    public Request2 getRequest2() {
        return request;
    }

    @Override
    public Response loadFromMemory() {
        Uri uri = request.getUri();
        // A cancelled request or a missing URI returns null, which looks the same as a cache miss.
        if (uri == null || request.isCancelled()) {
            return null;
        }
        // The key is still computed when memory is skipped, because saveCache stores the result
        // under it later.
        if (request.isSkipMemory()) {
            cacheKey = request.generateKey();
            return null;
        }
        cacheKey = request.generateKey();
        List<IMemoryInterceptor> memoryInterceptors = request.getMemoryInterceptors();
        // With interceptors, each non-null one supplies its own key, and both caches are tried for
        // that key. On a full miss, cacheKey keeps the last key tried, and saveCache then uses
        // that key.
        if (memoryInterceptors != null && !memoryInterceptors.isEmpty()) {
            for (IMemoryInterceptor interceptor : memoryInterceptors) {
                if (interceptor == null) {
                    continue;
                }
                cacheKey = interceptor.getMemoryKey(request);
                Bitmap bitmap = ImageCacheMgr.getInstance().getBitmap(cacheKey);
                // A bitmap that is found but already recycled is skipped without trying the
                // animated cache for that key. The loop then moves on to the next interceptor.
                if (bitmap != null) {
                    if (!bitmap.isRecycled()) {
                        Drawable retBody = BitmapUtils.createBitmapDrawable(bitmap);
                        Response response = createSuccessResponse(ResponseFrom.MEMORY);
                        response.setRetBody(retBody);
                        Logger.d("LoadProcessor", "doLoadCache: loadFrom memory");
                        return response;
                    }
                } else {
                    Drawable retBody = AnimatedDrawableCacheMgr.getInstance().getCache(cacheKey);
                    if (retBody != null) {
                        Response response = createSuccessResponse(ResponseFrom.MEMORY);
                        response.setRetBody(retBody);
                        Logger.d("LoadProcessor", "doLoadCache: loadFrom memory");
                        return response;
                    }
                }
            }
            return null;
        } else {
            // 先从bitmap中取
            Bitmap bitmap = ImageCacheMgr.getInstance().getBitmap(cacheKey);
            // A recycled cached bitmap counts as a miss. The animated cache is tried only when no
            // bitmap is stored under the key at all.
            if (bitmap != null) {
                if (!bitmap.isRecycled()) {
                    // 命中内存缓存
                    Drawable retBody = BitmapUtils.createBitmapDrawable(bitmap);
                    Response response = createSuccessResponse(ResponseFrom.MEMORY);
                    response.setRetBody(retBody);
                    Logger.d("LoadProcessor", "doLoadCache: loadFrom memory");
                    return response;
                }
            } else {
                // bitmap中没有，再从动图缓存中取
                Drawable retBody = AnimatedDrawableCacheMgr.getInstance().getCache(cacheKey);
                if (retBody != null) {
                    Response response = createSuccessResponse(ResponseFrom.MEMORY);
                    response.setRetBody(retBody);
                    Logger.d("LoadProcessor", "doLoadCache: loadFrom memory");
                    return response;
                }
            }
        }
        return null;
    }

    @Override
    public Response loadFromFile() {
        // Cancellation returns null, while a missing URI returns a fail response, so the caller
        // can tell the two apart.
        if (request.isCancelled()) {
            return null;
        }
        Uri uri = request.getUri();
        if (uri == null) {
            return createFailResponse();
        }
        // Even when the file cache is skipped, both paths are taken from the default interceptor,
        // ignoring the request's interceptors. The download needs originalCachePath and saveCache
        // needs resultCachePath.
        if (request.isSkipFileCache()) {
            resultCachePath = new DefaultCacheInterceptor().getResultCacheFilePath(request);
            originalCachePath = new DefaultCacheInterceptor().getOriginalCacheFilePath(request);
            // 跳过文件缓存，转到网络请求
            return createNetResponse();
        } else {
            Response response = loadFromResultCache(); // 从结果文件取缓存
            if (response != null) {
                return response;
            }
            // 结果缓存没有命中，加载原图
            if (request.getUri() != null && !request.isCancelled()) {
                response = loadFromOriginalCache();
            }
            return response;
        }
    }

    @Override
    public void loadFromNet(AsyncRequestRunnable.AsyncRequestListener listener) {
        // Cancellation and a null URI both return without calling the listener, so no response is
        // delivered for them.
        if (request.isCancelled()) {
            return;
        }
        Uri uri = request.getUri();
        if (uri != null) {
            this.listener = listener;
        } else {
            return;
        }
        if (uri != null) {
            // Only http and https URIs are downloaded. Any other scheme is reported as a fail
            // response whose message includes the URI.
            if ("http".equals(uri.getScheme()) || "https".equals(uri.getScheme())) {
                // The file is saved to originalCachePath, and the outcome arrives in
                // downloadListener.onDownload.
                download = new BitmapDownload(uri.toString(), originalCachePath, downloadListener);
                download.setHttpConnectTimeOut(12 * 1000);
                download.setHttpReadTimeOut(12 * 1000);
                download.download();
            } else {
                reportError("bitmap url is invalid(" + uri.toString() + ")");
            }
        } else {
            reportError("bitmap url is invalid(null)");
        }
    }

    @Override
    public void saveCache() {
        // The response is read back from the request, so it has to be stored there before this
        // runs; it is used without a null check.
        Response response = request.getResponse();
        if (!response.isSuccess()) {
            return;
        }
        if (request.isDisableFileCache()) {
            return; // 不允许缓存到文件
        }
        // 命中不缓存，压根没有做任何处理
        ResponseFrom responseFrom = response.getResponseFrom();
        if (responseFrom == ResponseFrom.NONE || responseFrom == ResponseFrom.MEMORY) return;
        // Only responses that came from a file or the network get this far.
        Object retBody = response.getRetBody();
        if (retBody instanceof BitmapDrawable) {
            Bitmap bitmap = ((BitmapDrawable) retBody).getBitmap();
            // A static bitmap goes into memory for every remaining source, including RESULT. It is
            // written to the result file only when it came from ORIGINAL or NET, so a RESULT hit
            // is not rewritten to the file it was read from.
            if (!TextUtils.isEmpty(cacheKey)) {
                saveMemoryCache(cacheKey, bitmap);
            }
            if ((responseFrom == ResponseFrom.ORIGINAL || responseFrom == ResponseFrom.NET)
                &&
                !TextUtils.isEmpty(resultCachePath)) {
                FileUtils.saveBitmapToFile(bitmap, resultCachePath);
            }
        } else if (retBody instanceof GifDrawable) {
            if (!TextUtils.isEmpty(cacheKey)) {
                AnimatedDrawableCacheMgr.getInstance().save(cacheKey, (GifDrawable) retBody);
            }
        }else if (retBody instanceof FrameSequenceDrawable) {
            if (!TextUtils.isEmpty(cacheKey)) {
                AnimatedDrawableCacheMgr.getInstance().save(cacheKey, (FrameSequenceDrawable) retBody);
            }
        }
    }

    @Override
    public void unInit() {
        // listener is cleared here, so any download callback that arrives later delivers nothing.
        cacheKey = null;
        resultCachePath = null;
        originalCachePath = null;
        listener = null;
        if (download != null) {
            download.cancel();
        }
        download = null;
    }

    /**
     * 从结果缓存文件加载数据
     *
     * @return 如果存在，返回一个Response，否则返回null
     */
    private Response loadFromResultCache() {
        // Each non-null interceptor's path is tried until one exists. If none exists,
        // resultCachePath keeps the last path tried, and saveCache later writes to that path.
        List<ICacheInterceptor> cacheInterceptors = request.getCacheInterceptors();
        if (cacheInterceptors != null && !cacheInterceptors.isEmpty()) {
            for (ICacheInterceptor interceptor : cacheInterceptors) {
                if (interceptor == null) {
                    continue;
                }
                resultCachePath = interceptor.getResultCacheFilePath(request);
                if (FileUtils.isFileExist(resultCachePath)) {
                    // 文件存在，尝试取
                    break;
                }
            }
        } else {
            resultCachePath = new DefaultCacheInterceptor().getResultCacheFilePath(request);
        }
        if (FileUtils.isFileExist(resultCachePath)) {
            // The decoder is chosen using the request, but decodeFile is passed false, so decode
            // itself receives a null request.
            MediaDecoders mediaDecoders = request.getMediaDecoders();
            File file = new File(resultCachePath);
            Decoder decoder = mediaDecoders.findAppropriateDecoder(file, request);
            // A failed decode returns null, and loadFromFile then tries the original cache instead
            // of failing.
            Drawable bitmap = decodeFile(decoder, file, false);
            if (bitmap != null) {
                Response response = createSuccessResponse(ResponseFrom.RESULT);
                response.setRetBody(bitmap);
                return response;
            }
        }
        return null;
    }

    /**
     * 加载原图缓存文件
     */
    private Response loadFromOriginalCache() {
        Uri uri = request.getUri();
        if (uri == null) {
            return createFailResponse();
        }
        MediaDecoders mediaDecoders = request.getMediaDecoders();
        // Remote URIs, meaning not local and not starting with "/", look for an earlier downloaded
        // original file. Local ones are decoded straight from their URI.
        if (!UriUtils.isLocalUri(uri) && !uri.toString().startsWith("/")) {
            // Reset so that a path from an earlier call is not reused when no interceptor supplies
            // one.
            originalCachePath = null;
            List<ICacheInterceptor> cacheInterceptors = request.getCacheInterceptors();
            if (cacheInterceptors != null && !cacheInterceptors.isEmpty()) {
                for (ICacheInterceptor interceptor : cacheInterceptors) {
                    if (interceptor == null) {
                        continue;
                    }
                    // Same rule as for the result file: the first existing path wins, and
                    // otherwise the last one tried stays set and becomes the download target.
                    originalCachePath = interceptor.getOriginalCacheFilePath(request);
                    if (FileUtils.isFileExist(originalCachePath)) {
                        // 文件存在直接尝试取
                        break;
                    }
                }
            } else {
                originalCachePath = new DefaultCacheInterceptor().getOriginalCacheFilePath(request);
            }
            if (FileUtils.isFileExist(originalCachePath)) {
                Uri cacheUri = Uri.fromFile(new File(originalCachePath));
                Decoder decoder = mediaDecoders.findAppropriateDecoder(cacheUri, request);
                if (decoder != null) {
                    if (decoder instanceof BitmapDecoder) {
                        String lastOriginalCacheFilePath = null;
                        // The BitmapDecoder gets the last interceptor's original path, or null
                        // when no interceptors are set or the last one is null.
                        if (cacheInterceptors != null && !cacheInterceptors.isEmpty()) {
                            ICacheInterceptor lastInterceptor = cacheInterceptors.get(cacheInterceptors.size() - 1);
                            if (lastInterceptor != null) {
                                lastOriginalCacheFilePath = lastInterceptor.getOriginalCacheFilePath(request);
                            }
                        }
                        ((BitmapDecoder) decoder).setLevelCacheFile(lastOriginalCacheFilePath);
                    }
                    // Unlike the result-cache decode, the request is passed to the decoder here.
                    Drawable bitmap = decoder.decode(cacheUri, request);
                    if (bitmap != null) {
                        Response response = createSuccessResponse(ResponseFrom.ORIGINAL);
                        response.setRetBody(bitmap);
                        return response;
                    }
                }
            }
            // A missing or undecodable original file sends the request on to the network instead
            // of failing it.
            return createNetResponse();
        } else {
            Decoder decoder = mediaDecoders.findAppropriateDecoder(uri, request);
            if (decoder != null) {
                Drawable bitmap = decoder.decode(uri, request);
                if (bitmap != null) {
                    Response response = createSuccessResponse(ResponseFrom.ORIGINAL);
                    response.setRetBody(bitmap);
                    return response;
                }
            }
            // A local URI that cannot be decoded fails at once, because there is nothing to
            // download.
            return createFailResponse();
        }
    }

    /**
     * A null decoder or file gives null. The flag decides what the decoder receives: true passes
     * the request, false passes null.
     */
    private Drawable decodeFile(Decoder<? extends Drawable> decoder, File file, boolean tempRequest) {
        if (decoder == null || file == null) return null;
        return decoder.decode(Uri.fromFile(file), tempRequest ? request : null);
    }

    /**
     * Receives the outcome of the download started in loadFromNet. Progress is ignored and errors
     * are only logged here, so failures reach the listener only through onDownload's result code.
     */
    private final OnDownloadListener downloadListener = new OnDownloadListener() {
        @Override
        public void onProgress(String key, int loadedLength, int contentLength) {
        }

        @Override
        public void onError(String key, String errorCase) {
            // Wrapped so that an exception thrown while building the log message cannot escape the
            // callback.
            try {
                Logger.e("SimpleImageLoader", request.getRequestTag() + " download Error:" + errorCase);
            } catch (Exception e) {
                // ignore
            }
        }

        @Override
        public void onDownload(int resultCode, boolean isFile, Bitmap bitmap, String savePath) {
            // A cancelled request still sends a fail response to a listener that is set, unlike
            // the earlier stages, which return null on cancel.
            if (request == null || request.isCancelled()) {
                if (listener != null) {
                    listener.onResponse(createFailResponse());
                }
                return;
            }
            Response response;
            // Result code 0 means success. Any other code becomes a fail response whose message
            // includes the code.
            if (resultCode == 0) {
                // 下载成功
                if (isFile) {
                    // 获得下载后的数据然后处理
                    if (bitmap != null) {
                        // With isFile set, the downloader hands over a bitmap. It is scaled and
                        // shaped here, and a null bitmap is reported as a decode error.
                        bitmap = processBitmap(bitmap);
                        response = createSuccessResponse(ResponseFrom.NET);
                        // The drawable is built with the application's resources so that it takes
                        // the display density.
                        Resources resource = SimpleImageLoader.getApplicationContext().getResources();
                        response.setRetBody(new BitmapDrawable(resource, bitmap));
                        if (listener != null) {
                            listener.onResponse(response);
                        }
                    } else {
                        reportError("decode File Error");
                    }
                } else {
                    // Without isFile, the file at savePath is decoded through the media decoders,
                    // and the request is passed to decode.
                    MediaDecoders mediaDecoders = request.getMediaDecoders();
                    File file = new File(savePath);
                    Decoder decoder = mediaDecoders.findAppropriateDecoder(file, request);
                    Drawable retBody = decodeFile(decoder, file, true);
                    if (retBody != null) {
                        response = createSuccessResponse(ResponseFrom.NET);
                        response.setRetBody(retBody);
                        if (listener != null) {
                            listener.onResponse(response);
                        }
                    } else {
                        reportError("decode File Error");
                    }
                }
            } else {
                reportError("download Error:" + resultCode);
            }
            // Cleared after every outcome except cancellation.
            download = null;
        }
    };

    /**
     * Does nothing when no listener is set, so errors raised before loadFromNet stores one are
     * silent.
     */
    private void reportError(String errorMsg) {
        if (listener != null) {
            Response response = createFailResponse();
            response.setErrorMsg(errorMsg);
            listener.onResponse(response);
        }
    }

    /**
     * 对生成的bitmap按加载样式缩放，再做形状处理,如：圆形、圆角
     */
    private Bitmap processBitmap(Bitmap bitmap) {
        if (bitmap == null) return null;
        IShape shape = null;
        Bitmap retBitmap = bitmap;
        // Without a style, loadStyle 1, the loadFitInBitmap case, is used with no shape.
        int loadStyle;
        Style style = request.getStyle();
        if (style != null) {
            shape = style.shapeStyle;
            loadStyle = style.loadStyle;
        } else {
            loadStyle = 1;
        }
        int viewWidth = request.getWidth();
        int viewHeight = request.getHeight();
        // Values 1, 2, 4 and 5 each choose a scaling, and any other value keeps the input bitmap.
        // An OutOfMemoryException in any case also falls back to the input.
        switch (loadStyle) {
            case 1: {
                try {
                    retBitmap = BitmapUtils.loadFitInBitmap(bitmap, viewWidth, viewHeight);
                } catch (OutOfMemoryException e) {
                    retBitmap = bitmap;
                }
            }
            break;
            case 2: {
                try {
                    retBitmap = BitmapUtils.getFitOutBitmap(bitmap, viewWidth, viewHeight, request.getRect());
                } catch (OutOfMemoryException e) {
                    retBitmap = bitmap;
                }
            }
            break;
            case 4: {
                try {
                    retBitmap = BitmapUtils.loadFitTopBitmap(bitmap, viewWidth, viewHeight);
                    // A null result from loadFitTopBitmap also keeps the input bitmap.
                    if (retBitmap == null) retBitmap = bitmap;
                } catch (OutOfMemoryException e) {
                    retBitmap = bitmap;
                }
            }
            break;
            case 5: {
                try {
                    float scale = request.getScale();
                    retBitmap = BitmapUtils.doScale(bitmap, scale, false);
                } catch (OutOfMemoryException e) {
                    retBitmap = bitmap;
                }
            }
            break;
        }
        // shapedBitmap is what gets returned, and sourceBitmap is what gets recycled if it was
        // replaced. With a shape, the input is recycled first if scaling made a new bitmap, and
        // sourceBitmap is the scaled one. If shaping runs out of memory, the scaled bitmap is
        // returned unshaped and kept.
        Bitmap shapedBitmap = retBitmap;
        // 形状处理后需要回收的上一步bitmap
        Bitmap sourceBitmap = retBitmap;
        int radius;
        if (shape instanceof CircleShape) {
            if (retBitmap != bitmap && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
            try {
                shapedBitmap = BitmapUtils.getCircleBitmap(retBitmap);
            } catch (OutOfMemoryError error) {
                error.printStackTrace();
                //ignore
            }
        } else if (shape instanceof RoundShape && (radius = ((RoundShape) shape).getCornerRadius()) > 0) {
            if (retBitmap != bitmap && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
            try {
                shapedBitmap = BitmapUtils.getRoundCornerBitmap(retBitmap, radius);
            } catch (OutOfMemoryError error) {
                error.printStackTrace();
                //ignore
            }
        } else {
            // With no shape, the input is recycled below only when scaling produced a different
            // bitmap.
            sourceBitmap = bitmap;
        }
        if (shapedBitmap != sourceBitmap && !sourceBitmap.isRecycled()) {
            sourceBitmap.recycle();
        }
        return shapedBitmap;
    }

    /**
     * 把bitmap缓存到内存
     */
    private void saveMemoryCache(String key, Bitmap bitmap) {
        if (TextUtils.isEmpty(key) || bitmap == null) {
            return;
        }
        ImageCacheMgr.getInstance().setBitmap(key, bitmap);
    }

    /**
     * Records the source stage, which saveCache uses to decide what to save.
     */
    private Response createSuccessResponse(ResponseFrom responseFrom) {
        Response response = request.createResponse();
        response.setLoadStatus(LoadStatus.SUCCESS);
        response.setTarget(request.getTarget());
        response.setResponseFrom(responseFrom);
        response.setRequestTag(request.getRequestTag());
        response.setOnPreDrawListener(request.getOnPreDrawListener());
        return response;
    }

    /**
     * A fail response carries the request's error drawable as its body and does not set a source
     * stage.
     */
    private Response createFailResponse() {
        Response response = request.createResponse();
        response.setLoadStatus(LoadStatus.FAIL);
        response.setTarget(request.getTarget());
        response.setRequestTag(request.getRequestTag());
        response.setOnPreDrawListener(request.getOnPreDrawListener());
        response.setRetBody(request.getErrorDrawable());
        return response;
    }

    /**
     * Only the NET status is set, with no target or tag, because the caller only uses it to decide
     * to run loadFromNet.
     */
    private Response createNetResponse() {
        Response response = request.createResponse();
        response.setLoadStatus(LoadStatus.NET);
        return response;
    }
}
