/*
 * Holds everything one image load needs: source uri, size, style, cache flags, retry settings,
 * interceptors, placeholder and error drawables, crop rect and video frame options, along with its
 * running and cancelled state. These values are built up through chained setters. into wraps an
 * ImageView or a custom ITarget in a pooled or new target and passes the request to
 * RequestManager.run, while doLoad runs a request whose target was set beforehand. generateTag and
 * generateKey turn the load parameters into strings, and unInit resets each per-load field so a
 * reused instance starts from the declared defaults.
 */
package com.dw.core.imageloader.request;

import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.Log;
import android.widget.ImageView;

import com.dw.core.imageloader.Logger;
import com.dw.core.imageloader.Style;
import com.dw.core.imageloader.decoder.MediaDecoders;
import com.dw.core.imageloader.interceptor.ICacheInterceptor;
import com.dw.core.imageloader.interceptor.IMemoryInterceptor;
import com.dw.core.imageloader.listener.OnPreDrawListener;
import com.dw.core.imageloader.request.image.CircleShape;
import com.dw.core.imageloader.request.image.RoundShape;
import com.dw.core.imageloader.request.target.BaseTarget;
import com.dw.core.imageloader.request.target.CustomTarget;
import com.dw.core.imageloader.request.target.ITarget;
import com.dw.core.imageloader.request.target.ImageViewTarget;
import com.dw.core.utils.BitmapUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class Request2 implements IRequest {
    /**
     * Set by into, setTarget or RequestFactory; doLoad will not run the request without it.
     */
    protected BaseTarget<?> mTarget;
    private RequestManager manager;
    // 网络图片地址
    private Uri uri;
    // 解码器封装类
    private MediaDecoders mediaDecoders;
    // 该次请求的附加值参数
    private int requestTag = 0;
    /**
     * Created with the request; createResponse may keep it or replace it.
     */
    private Response response = new Response();
    // 是否正在加载
    private boolean running = false;
    // 是否取消
    private boolean cancelled = false;
    // 允许失败重试
    private boolean allowRetry = true;
    // 当前已经重试的次数
    private int retryCount = 0;
    // 独立请求
    private boolean independence = false;
    // 限制重试的最大值
    private int maxRetryCount = -1;
    // 是否禁用图片缓存
    private boolean disableFileCache = false;
    // 仅仅从磁盘缓存中获取图片
    private boolean onlyCache = false;
    // 是否仅仅从内存缓存获取图片
    private boolean onlyMemory = false;

    /**
     * MultiRequest.scaleAll sets this on every request in its list.
     */
    private float scale = 1.0f;

    private boolean skipMemory;

    private boolean skipFileCache;
    // 拦截器
    private List<ICacheInterceptor> cacheInterceptors;

    private List<IMemoryInterceptor> memoryInterceptors;

    private Style style;

    // 当图加载中或者失败时展示的图片
    private Drawable placeholderDrawable, errorDrawable;

    // 只展示图片某些部分
    private RectF rect;

    private OnPreDrawListener onPreDrawListener;
    private boolean thumbnail;
    // 视频缩略图，获取指定的秒数的帧
    private long timeMs;
    // 视频缩略图，获取指定的MINI_KIND和WHOLE_KIND
    private int size;
    // 图片的宽
    private int width;
    // 图片的高
    private int height;

    public Request2(RequestManager manager) {
        this.manager = manager;
    }

    /**
     * 发起请求
     */
    public void doLoad() {
        // Without a manager nothing runs and nothing is logged.
        if (manager == null) {
            return;
        }
        // doLoad never creates a target, so one must be set earlier through setTarget.
        if (mTarget != null) {
            manager.run(this);
        } else {
            Log.e("Request2", "doLoad: target is null");
        }
    }

    /**
     * 加载到目的地
     */
    public void into(ImageView imageView) {
        if (manager == null) {
            return;
        }
        // Re-points a pooled ImageViewTarget at the view or builds a new one; any target set
        // earlier on this request is replaced.
        ImageViewTarget imageViewTarget = manager.getReUseTarget(ImageViewTarget.class);
        if (imageViewTarget == null) {
            imageViewTarget = new ImageViewTarget(manager, imageView);
        } else {
            imageViewTarget.setImageView(imageView);
        }

        mTarget = imageViewTarget;

        // The request runs at once, so every setter has to be called before into.
        manager.run(this);
    }

    /**
     * 加载自定义的Target
     */
    public void into(ITarget<?> target) {
        if (manager == null) {
            return;
        }
        // Same pattern as the ImageView overload, with the custom target wrapped in a
        // CustomTarget.
        CustomTarget customTarget = manager.getReUseTarget(CustomTarget.class);
        if (customTarget == null) {
            customTarget = new CustomTarget(manager, target);
        } else {
            customTarget.setTarget(target);
        }

        mTarget = customTarget;

        manager.run(this);
    }

    @Override
    public void unInit() {
        // Restores every per-load field to its declared default so a reused instance carries
        // nothing over from its last load; manager and response are left unchanged. Any new
        // per-load field needs a reset here too.
        mTarget = null;
        uri = null;
        mediaDecoders = null;
        running = false;
        cancelled = false;
        requestTag = 0;
        allowRetry = true;
        onlyCache = false;
        onlyMemory = false;
        maxRetryCount = -1;
        retryCount = 0;
        skipMemory = false;
        skipFileCache = false;
        disableFileCache = false;
        independence = false;
        scale = 1.0f;
        onPreDrawListener = null;

        width = 0;
        height = 0;
        style = null;
        cacheInterceptors = null;
        memoryInterceptors = null;
        placeholderDrawable = null;
        errorDrawable = null;
        rect = null;
        thumbnail = false;
        timeMs = 0;
        size = 0;
    }

    @Override
    public String toString() {
        // With logging off this returns an empty string, so log calls do not pay for formatting.
        if (!Logger.LOG_ENABLE) {
            return "";
        }
        // A formatting failure yields an empty string instead of an exception.
        try {
            return String.format(Locale.getDefault(), "Uri=%s\nRequestTag=%d\nAllowRetry=%b\nSkipMemory=%b\nSkipFileCache=%b\nDisableFileCache=%b\n",
                    getUri() == null ? "null" : getUri().toString(), requestTag, allowRetry, skipMemory, skipFileCache, disableFileCache);
        } catch (Exception e) {
            return "";
        }
    }

    public String generateTag() {
        // Without a uri the tag is empty, whatever the other settings are.
        if (uri == null) {
            return "";
        }
        return uri.toString() + "_" + getWidth() + "_" + getHeight()
                + "_" + thumbnail + "_" + (style != null ? style : "");
    }

    public String generateKey() {
        // Extends the tag with the crop rect string, the video frame kind and the frame time, so
        // two loads of one uri that differ only in these get different keys.
        return generateTag() + "_" + BitmapUtils.getRectFStr(getRect()) + "_" + size + "_" + timeMs;
    }

    public boolean isEquals(Request2 request) {
        // Target and uri are compared by reference and width and height by value; style, rect and
        // flags are not compared.
        return request != null && getTarget() == request.getTarget()
                && getWidth() == request.getWidth() && getHeight() == request.getHeight()
                && getUri() == request.getUri();
    }

    public final boolean isCancelled() {
        return cancelled;
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }

    /**
     * 返回当前 加载任务的状态
     *
     * @return true:正在加载中
     */
    public boolean isRunning() {
        return running;
    }

    /**
     * 设置当前 加载任务的状态
     *
     * @param running 是否正在运行
     */
    public void setRunning(boolean running) {
        this.running = running;
    }

    public final Drawable getPlaceholderDrawable() {
        return placeholderDrawable;
    }

    public final Request2 setPlaceholderDrawable(Drawable placeholderDrawable) {
        this.placeholderDrawable = placeholderDrawable;
        return this;
    }

    public Drawable getErrorDrawable() {
        return errorDrawable;
    }

    public Request2 setErrorDrawable(Drawable errorDrawable) {
        this.errorDrawable = errorDrawable;
        return this;
    }

    public List<IMemoryInterceptor> getMemoryInterceptors() {
        return memoryInterceptors;
    }

    public List<ICacheInterceptor> getCacheInterceptors() {
        return cacheInterceptors;
    }

    public Request2 addCacheInterceptor(ICacheInterceptor interceptor) {
        if (cacheInterceptors == null) {
            cacheInterceptors = new ArrayList<>();
        }
        if (interceptor != null) {
            cacheInterceptors.add(interceptor);
        }

        return this;
    }

    public Request2 clearCacheInterceptors() {
        if (cacheInterceptors != null) {
            cacheInterceptors.clear();
        }
        return this;
    }

    public Request2 addMemoryInterceptor(IMemoryInterceptor interceptor) {
        if (memoryInterceptors == null) {
            memoryInterceptors = new ArrayList<>();
        }
        if (interceptor != null) {
            memoryInterceptors.add(interceptor);
        }

        return this;
    }

    public Request2 clearMemoryInterceptor() {
        if (memoryInterceptors != null) {
            memoryInterceptors.clear();
        }
        return this;
    }

    public OnPreDrawListener getOnPreDrawListener() {
        return onPreDrawListener;
    }

    public Request2 setOnPreDrawListener(OnPreDrawListener onPreDrawListener) {
        this.onPreDrawListener = onPreDrawListener;
        return this;
    }

    public boolean isSkipMemory() {
        return skipMemory;
    }

    public boolean isSkipFileCache() {
        return skipFileCache;
    }

    public boolean isDisableFileCache() {
        return disableFileCache;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /**
     * 指定图片宽度
     */
    public Request2 setWidth(int width) {
        this.width = width;
        return this;
    }

    /**
     * 指定图片高度
     */
    public Request2 setHeight(int height) {
        this.height = height;
        return this;
    }

    /**
     * 指定图片的宽高
     */
    public Request2 setWidthAndHeight(int width, int height) {
        this.width = width;
        this.height = height;
        return this;
    }

    /**
     * 指定图片尺寸，不超过指定的尺寸
     */
    public Request2 fitIn(int width, int height) {
        // An existing style is changed in place, keeping its shape; otherwise the style starts
        // from fitInStyle. Width and height are set in both cases.
        if (style == null) {
            style = Style.fitInStyle();
        } else {
            style.loadStyle = 1;
        }
        this.width = width;
        this.height = height;
        return this;
    }

    /**
     * 指定图片大小，铺满目标区域
     */
    public Request2 fitOut(int width, int height) {
        // Same pattern as fitIn, with load style 2.
        if (style == null) {
            style = Style.fitOutStyle();
        } else {
            style.loadStyle = 2;
        }
        this.width = width;
        this.height = height;
        return this;
    }

    /**
     * 指定图片大小，等比铺满目标区域并设置剪切起始位置在上
     */
    public Request2 fitTop(int width, int height) {
        // Same pattern as fitIn, with load style 4.
        if (style == null) {
            style = Style.fitTopStyle();
        } else {
            style.loadStyle = 4;
        }
        this.width = width;
        this.height = height;
        return this;
    }

    /**
     * 设置剪输出样式
     * 1 指定图片尺寸，不超过指定的尺寸
     * 2 指定图片大小，铺满目标区域
     */
    public Request2 fitType(int type) {
        if (style == null) {
            style = Style.normalStyle();
        }
        // The type is stored as given, with no range check.
        style.loadStyle = type;
        return this;
    }

    /**
     * 裁剪为圆形
     */
    public Request2 circle() {
        if (style == null) {
            style = Style.normalStyle();
        }
        // Any earlier shape is replaced, so only the last call to circle or round takes effect.
        style.shapeStyle = new CircleShape();
        return this;
    }

    /**
     * 裁剪为圆角
     */
    public Request2 round(int radius) {
        if (style == null) {
            style = Style.normalStyle();
        }
        style.shapeStyle = new RoundShape(radius);
        return this;
    }

    public float getScale() {
        return scale;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    /**
     * 跳过图片内存缓存
     */
    public Request2 skipMemoryCache() {
        // This flag and the two cache flags below are only ever set to true here; only unInit
        // clears them.
        skipMemory = true;
        return this;
    }

    /**
     * 跳过图片磁盘缓存
     */
    public Request2 skipFileCache() {
        skipFileCache = true;
        return this;
    }

    /**
     * 禁用图片磁盘缓存
     */
    public Request2 disableFileCache() {
        disableFileCache = true;
        return this;
    }

    public boolean isOnlyCache() {
        return onlyCache;
    }

    /**
     * 仅仅加载本地缓存图片
     */
    public Request2 setOnlyCache(boolean onlyCache) {
        this.onlyCache = onlyCache;
        return this;
    }

    public boolean isOnlyMemory() {
        return onlyMemory;
    }

    public void setOnlyMemory(boolean onlyMemory) {
        this.onlyMemory = onlyMemory;
    }

    public boolean isAllowRetry() {
        return allowRetry;
    }

    /**
     * 是否允许失败重试
     */
    public Request2 setAllowRetry(boolean allowRetry) {
        this.allowRetry = allowRetry;
        return this;
    }

    public int getRetryCount() {
        return retryCount;
    }

    /**
     * Package-private, so only code in this package changes the count.
     */
    void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public int getMaxRetryCount() {
        return maxRetryCount;
    }

    /**
     * 重试次数
     *
     * @param maxRetryCount 失败后，如果允许重试，允许重试的次数
     */
    public Request2 setMaxRetryCount(int maxRetryCount) {
        this.maxRetryCount = maxRetryCount;
        return this;
    }

    /**
     * 当前请求的 唯一标志
     */
    public int getRequestTag() {
        return requestTag;
    }

    public Request2 setRequestTag(int requestTag) {
        // 0 counts as unset; MultiRequest.append replaces it with a generated tag.
        this.requestTag = requestTag;
        return this;
    }

    public void setTarget(BaseTarget<?> target) {
        // Does not run the request; call doLoad afterwards.
        this.mTarget = target;
    }

    public BaseTarget<?> getTarget() {
        return mTarget;
    }

    public boolean isIndependence() {
        return independence;
    }

    /**
     * 独立请求
     */
    public Request2 setIndependence(boolean independence) {
        this.independence = independence;
        return this;
    }

    public Response getResponse() {
        return response;
    }

    public Response createResponse() {
        // The current Response is returned when toReUse accepts it; otherwise a new one is made.
        if (response != null && response.toReUse()) {
            Logger.d("Request", "reuse Response");
            return response;
        }
        response = new Response();
        // 这个Response在Request被回收复用时不需要被回收复用
        response.setCanReuse(false);
        return response;
    }

    public Request2 setUri(Uri uri) {
        this.uri = uri;
        return this;
    }

    public Uri getUri() {
        return uri;
    }

    public int getSize() {
        return size;
    }

    /**
     * 视频缩略图，获取指定的MINI_KIND和WHOLE_KIND
     */
    public Request2 setSize(int size) {
        this.size = size;
        return this;
    }

    public RectF getRect() {
        return rect;
    }

    /**
     * 只展示图片某些部分
     */
    public Request2 setRect(RectF rect) {
        this.rect = rect;
        return this;
    }

    public Style getStyle() {
        return style;
    }

    /**
     * 设置图片展示的样式
     */
    public Request2 setStyle(Style style) {
        this.style = style;
        return this;
    }

    public boolean isThumbnail() {
        return thumbnail;
    }

    /**
     * 加载第一帧的缩略图片
     */
    public Request2 setThumbnail(boolean thumbnail) {
        this.thumbnail = thumbnail;
        return this;
    }

    public long getTimeMs() {
        return timeMs;
    }

    /**
     * 视频缩略图，获取指定的秒数的帧
     */
    public Request2 setTimeMs(long timeMs) {
        this.timeMs = timeMs;
        return this;
    }

    public Request2 setMediaDecoders(MediaDecoders mediaDecoders) {
        this.mediaDecoders = mediaDecoders;
        return this;
    }

    public MediaDecoders getMediaDecoders() {
        // Falls back to normalMediaDecoders on first use and keeps it, so later calls return the
        // same object until setMediaDecoders or unInit changes it.
        if (mediaDecoders == null) {
            mediaDecoders = MediaDecoders.normalMediaDecoders();
        }
        return mediaDecoders;
    }
}
