/*
 * Holds the settings a player is built with: cache mode, looping, the view it renders into,
 * network timeouts, buffering thresholds in milliseconds, the ExoPlayer cache size and the
 * soft-decode choice. Setters store values as given with no range checks, except setLoop, which
 * normalizes the count. Some setters return this so calls can be chained, while others return
 * void. Views are held through weak references, so their getters can return null once a view has
 * been collected.
 */
package com.dw.player;

import android.view.SurfaceView;
import android.view.TextureView;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.ref.WeakReference;

public class PlayerParams {
    /**
     * Source-only marker for int parameters and returns that carry a cache mode. It is dropped at
     * compile time and lists no values.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface CacheMode {
    }

    /**
     * The activity maps its cache-type extra 0, 1 and 2 onto these three values in the same order.
     */
    public static final int NO_CACHE = 0;
    public static final int CACHE_EXOPLAY = 1;
    public static final int CACHE_BT = 2;

    private int cacheMode = NO_CACHE;
    private boolean autoAdjustSurface;
    private boolean loop;
    /**
     * -1 is the value setLoop stores for any count that is not positive.
     */
    private int loopCount = -1;

    /**
     * Weak references, so holding these params never keeps a view alive. The caller must keep its
     * own strong reference.
     */
    private WeakReference<TextureView> textureView;
    private WeakReference<SurfaceView> surfaceView;

    private boolean allow4GBuffer = true;

    private boolean allowCrossProtocolRedirects = false;
    /**
     * Both timeouts default to 8000 ms, which is 8 seconds.
     */
    private int connectTimeoutMillis = 8000;
    private int readTimeoutMillis = 8000;

    /**
     * Defaults of 2500 ms before the first start and 5000 ms after a rebuffer. The demo activity
     * lowers the first to 1000 ms.
     */
    private int bufferToPlayback = 2500;
    private int bufferToPlaybackAfterRebuffer = 5000;

    /**
     * Defaults are 15 s and 50 s. Nothing here enforces min <= max.
     */
    private int minBufferMs = 15000;
    private int maxBufferMs = 50000;

    /**
     * EXO播放器最大缓存大小
     */
    private long exoCacheSize = 1024L * 1024 * 1024;

    /**
     * 解码方式设置 {@link SoftDecodeType}
     */
    private SoftDecodeType softDecodeType = SoftDecodeType.DEFAULT;

    public void setSoftDecodeType(SoftDecodeType type) {
        softDecodeType = type;
    }

    public SoftDecodeType getSoftDecodeType() {
        return softDecodeType;
    }

    public int getMinBufferMs() {
        return minBufferMs;
    }

    public void setMinBufferMs(int minBufferMs) {
        this.minBufferMs = minBufferMs;
    }

    public int getMaxBufferMs() {
        return maxBufferMs;
    }

    public void setMaxBufferMs(int maxBufferMs) {
        this.maxBufferMs = maxBufferMs;
    }

    public int getBufferToPlaybackAfterRebuffer() {
        return bufferToPlaybackAfterRebuffer;
    }

    /**
     * 缓冲卡顿之后，重新开始播放前需要的缓存时长
     */
    public void setBufferToPlaybackAfterRebuffer(int bufferToPlaybackAfterRebuffer) {
        this.bufferToPlaybackAfterRebuffer = bufferToPlaybackAfterRebuffer;
    }

    public int getBufferToPlayback() {
        return bufferToPlayback;
    }

    /**
     * 在开始播放前，至少需要有#bufferToPlayback的缓存
     */
    public void setBufferToPlayback(int bufferToPlayback) {
        this.bufferToPlayback = bufferToPlayback;
    }

    public PlayerParams setExoCacheSize(long exoCacheSize) {
        this.exoCacheSize = exoCacheSize;
        return this;
    }

    public long getExoCacheSize() {
        return exoCacheSize;
    }

    /**
     * A count of 3 is kept as 3, while 0 or -5 is stored as -1. The count is stored even when loop
     * is false.
     */
    public void setLoop(boolean loop, int loopCount) {
        this.loop = loop;
        if (loopCount > 0) {
            this.loopCount = loopCount;
        } else {
            this.loopCount = -1;
        }
    }

    public boolean isLoop() {
        return loop;
    }

    /**
     * Unlike setLoop, this stores the count unchanged, so 0 or other non-positive values reach
     * loopCount as given.
     */
    public PlayerParams setLoopCount(int loopCount) {
        this.loopCount = loopCount;
        return this;
    }

    public int getLoopCount() {
        return loopCount;
    }

    public @CacheMode
    int getCacheMode() {
        return cacheMode;
    }

    public PlayerParams setCacheMode(@CacheMode int cacheMode) {
        this.cacheMode = cacheMode;
        return this;

    }

    /**
     * 是否自动适应surfaceView缩放
     */
    public boolean isAutoAdjustSurface() {
        return autoAdjustSurface;
    }

    public PlayerParams setAutoAdjustSurface(boolean autoAdjustSurface) {
        this.autoAdjustSurface = autoAdjustSurface;
        return this;
    }

    /**
     * Returns null when no view was ever set, or when the weakly held view has been garbage
     * collected.
     */
    public SurfaceView getSurfaceView() {
        if (surfaceView == null) return null;
        return surfaceView.get();
    }

    /**
     * Passing null stores a reference whose get() returns null, so the getter then returns null.
     */
    public PlayerParams setSurfaceView(SurfaceView surfaceView) {
        this.surfaceView = new WeakReference<>(surfaceView);
        return this;
    }

    public TextureView getTextureView() {
        if (textureView == null) return null;
        return textureView.get();
    }

    public PlayerParams setTextureView(TextureView textureView) {
        this.textureView = new WeakReference<>(textureView);
        return this;
    }

    public boolean isAllow4GBuffer() {
        return allow4GBuffer;
    }

    public PlayerParams setAllow4GBuffer(boolean allow4GBuffer) {
        this.allow4GBuffer = allow4GBuffer;
        return this;
    }

    public boolean isAllowCrossProtocolRedirects() {
        return allowCrossProtocolRedirects;
    }

    public void setAllowCrossProtocolRedirects(boolean allowCrossProtocolRedirects) {
        this.allowCrossProtocolRedirects = allowCrossProtocolRedirects;
    }

    public int getConnectTimeoutMillis() {
        return connectTimeoutMillis;
    }

    public void setConnectTimeoutMillis(int connectTimeoutMillis) {
        this.connectTimeoutMillis = connectTimeoutMillis;
    }

    public int getReadTimeoutMillis() {
        return readTimeoutMillis;
    }

    public void setReadTimeoutMillis(int readTimeoutMillis) {
        this.readTimeoutMillis = readTimeoutMillis;
    }
}
