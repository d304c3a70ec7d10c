/*
 * Wraps one SimpleExoPlayer and ties it to the host's lifecycle callbacks, cache setup and view
 * binding. The constructor builds the player and attaches a view, unless the instance is a
 * pre-cacher, which only uses the cache methods. setVideoUrl picks a media source by cache mode
 * and prepares it paused. onStop/onResume save the position and restore it; on API ≤ M they
 * release the player and rebuild it. Two listeners turn player events into callbacks posted to the
 * main thread, and they start or stop a 150 ms progress timer. The pre-cache task map, the
 * cache-dir override and the decoder blacklist flag are static, so every instance shares them.
 */
package com.dw.player;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;

import com.dw.player.cache.BTCachedContent;
import com.dw.player.cache.BTSimpleCache;
import com.dw.player.cache.BTSimpleCacheSpan;
import com.dw.player.component.BTCacheManager;
import com.dw.player.component.BTCacheUtil;
import com.dw.player.component.BTDefaultRenderersFactory;
import com.dw.player.component.BTExtractorMediaSource;
import com.dw.player.component.BTHttpDataSourceFactory;
import com.dw.player.component.BTLoadControl;
import com.dw.player.component.NetworkChangeListen;
import com.dw.player.component.PreCacheRunnable;
import com.dw.player.component.TrackUtils;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.mediacodec.MediaCodecRenderer;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.LoopingMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.hls.BTHlsMediaSource;
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.cache.CacheDataSourceFactory;
import com.google.android.exoplayer2.upstream.cache.CacheSpan;
import com.google.android.exoplayer2.upstream.cache.CacheKeyFactory;
import com.google.android.exoplayer2.upstream.cache.LeastRecentlyUsedCacheEvictor;
import com.google.android.exoplayer2.util.Util;
import com.google.android.exoplayer2.video.VideoListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.RandomAccessFile;
import java.lang.ref.WeakReference;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NavigableSet;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 该 player 随着所在的 Activity/Fragment 生命周期变化而变化。
 */
public class BTVideoPlayer {

    /**
     * 该值与 {@link Logger#enableLog} 同步设置。
     */
    public static boolean isDebug = false;

    /**
     * Maps the cache key built from a DataSpec (the uri string when no key is given) to its task.
     * Because the map is static, cancelCache on any instance can reach a task started by another
     * instance. Starting a second pre-cache for the same uri replaces the entry.
     */
    private static ConcurrentHashMap<String, PreCacheRunnable> preCacheTasks = new ConcurrentHashMap<>();

    /**
     * When this is non-empty, getExoplayerCacheDir returns this path instead of the external files
     * dir, for all instances.
     */
    private static String cacheDirOverride;

    private final Context context;
    /**
     * Only set for non-pre-cacher instances. onPlayerError writes the decoder blacklist flag
     * through it.
     */
    private SharedPreferences prefs;

    /**
     * Position in ms to restore. -1 means none. onResume only seeks when the value is > 0, so a
     * saved 0 is never applied.
     */
    private long savedPosition = -1;

    /**
     * initPlayer falls back to defaults when this is null, but buildMediaSource, bindVideoView and
     * registerNetworkListener read it directly, so a playing instance needs non-null params.
     */
    private PlayerParams playerParams;

    private SimpleExoPlayer exoPlayer;
    private DefaultTrackSelector trackSelector;
    /**
     * Kept so registerNetworkListener can switch buffer loading on and off as the network changes.
     */
    private BTLoadControl loadControl;
    /**
     * Rebuilt in onTracksChanged only when the uri differs, so the definition list is dispatched
     * once per source.
     */
    private TrackUtils trackUtils;

    private String userAgent;
    private NetworkChangeListen networkListener;
    /**
     * Null after stopPlayer. buildMediaSource rebuilds it, and play() re-prepares it after
     * STATE_ENDED.
     */
    private MediaSource mediaSource;

    private OnPlayStatusCallback playStatusCallback;
    private OnHlsCallback hlsCallback;
    /**
     * May be replaced by a local file path in parseLocalUri. That replacement is why later
     * isLocalUri checks can treat a downloaded file as local.
     */
    private Uri videoUri;
    /**
     * Holds the cacheDir argument of the last setVideoUrl, so the onResume rebuild can pass it
     * again.
     */
    private String videoTag;
    private Map<String, String> httpHeaders;
    // 当前视频实际的宽高
    private int videoWidth;
    /**
     * Set in onVideoSizeChanged after the 90/270 swap for TextureView, so these are the upright
     * dimensions the view shows.
     */
    private int videoHeight;
    /**
     * width * pixelWidthHeightRatio / height. For example, 1080x1920 with ratio 1 gives 0.5625.
     */
    private float videoRatio;
    /**
     * Degrees used by applyTextureTransform. It is only non-zero when the view is a TextureView
     * and the stream reports 90, 180 or 270.
     */
    private int videoRotation = 0;
    /**
     * Armed after a rotation is applied and the size callback returned true. The next
     * onSurfaceSizeChanged consumes it to redo the transform with the view's new size.
     */
    private boolean pendingSurfaceLayout;
    /**
     * Held weakly so the player does not keep the view alive. getVideoView returns null once the
     * view is collected.
     */
    private WeakReference<View> videoViewRef;
    /**
     * Created lazily on the first preCache and reused for later pre-cache tasks on this instance.
     */
    private ExecutorService preCacheExecutor;

    /**
     * Captured in onStop from isPlaying(). onResume(null) uses it to decide whether playback
     * continues.
     */
    private boolean resumeWhenActive;

    /**
     * Created in initPlayer and set to null in release. Every posting dispatch method checks it,
     * so callbacks after release are dropped.
     */
    private Handler mainHandler;
    /**
     * Null means no timer is running. startProgressTimer and stopProgressTimer both rely on this.
     */
    private Timer progressTimer;

    /**
     * Loaded from prefs in the constructor and set to true on a decoder initialization failure.
     * Nothing in this class writes false back.
     */
    public static boolean inBlackList;

    /**
     * With isPreCacher true, no player, prefs or view is set up. exoPlayer stays null, so only the
     * cache methods do anything useful. The debug flags are static, so the last constructed
     * instance decides them for all.
     */
    public BTVideoPlayer(Context context, PlayerParams params, boolean isDebug, boolean isPreCacher) {
        this.context = context;
        BTVideoPlayer.isDebug = isDebug;
        Logger.enableLog = isDebug;
        playerParams = params;
        // This one user agent is shared by every HTTP data source factory and by PreCacheRunnable.
        userAgent = Util.getUserAgent(this.context, "BTPlayer");
        if (!isPreCacher) {
            prefs = this.context.getSharedPreferences("decoderBlackList", Context.MODE_PRIVATE);
            // Defaults to false when the "decoderBlackList" prefs file has no "inBlackList" entry
            // yet.
            inBlackList = prefs.getBoolean("inBlackList", false);
            initPlayer(this.context);
            // Must follow initPlayer, because bindVideoView calls the player's view setters
            // without a null check.
            bindVideoView();
        }
    }

    /**
     * 获取指定的预缓存player，只能用来缓存视频
     *
     * @param context 建议使用 application context
     */
    public static BTVideoPlayer createPreCachePlayer(Context context) {
        PlayerParams params = new PlayerParams();
        // Cache mode 1 is the only mode preCache accepts, so the pre-cacher is created with it.
        params.setCacheMode(1);
        return new BTVideoPlayer(context, params, false, true);
    }

    /**
     * @param context 建议使用 application context
     * @param params  播放器辅助参数
     */
    public BTVideoPlayer(Context context, PlayerParams params) {
        this(context, params, false);
    }

    /**
     * @param context 建议使用 application context
     * @param params  播放器辅助参数
     * @param isDebug 未使用
     */
    public BTVideoPlayer(Context context, PlayerParams params, boolean isDebug) {
        this(context, params, false, false);
    }

    /**
     * 在 activity 的 onResume/fragment 的 onResume/ViewPager.PageSelector 中调用
     */
    public void onResume() {
        onResume(null);
    }

    /**
     * @param autoPlay 恢复后是否自动播放，null 自动根据之前播放状态恢复
     */
    public void onResume(Boolean autoPlay) {
        // On API ≤ M, onStop released the player, so a null exoPlayer with a known uri means it
        // must be rebuilt. Order: create the player, reattach the remembered view, re-prepare the
        // same source and tag, then seek to the saved position.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M && null == exoPlayer && null != videoUri) {
            //播放器已被释放，重新创建并恢复播放源和进度
            initPlayer(context);
            bindVideoView();
            setVideoUrl(videoUri, videoTag);
            if (savedPosition > 0) {
                exoPlayer.seekTo(savedPosition);
                savedPosition = -1;
            }
        } else {
            // On newer APIs, onStop only called stop(false), which keeps the source. retry()
            // re-prepares it before the seek. The same path applies a position set by
            // onRestoreInstanceState.
            if (exoPlayer != null && savedPosition > 0) {
                exoPlayer.retry();
                exoPlayer.seekTo(savedPosition);
                savedPosition = -1;
            }
        }
        if (exoPlayer != null) {
            // Without a source there is nothing to play, so neither autoPlay nor resumeWhenActive
            // applies.
            if (videoUri == null) {
                return;
            }
            // An explicit autoPlay wins. false keeps the player paused even if it was playing at
            // onStop.
            if (autoPlay != null) {
                if (autoPlay) {
                    play();
                }
            } else if (resumeWhenActive) {
                play();
            }
        }
    }

    /**
     * 在 activity 的 onPause/fragment 的 onPause/ViewPager.PageUnSelector 中调用
     */
    public void onPause(boolean autoPause) {
        // With autoPause false, playback keeps running while the host is paused.
        if (exoPlayer != null && autoPause) {
            pause();
        }
    }

    /**
     * 在 activity 的 onStop/fragment 的 onStop/ViewPager.PageUnSelector 中调用
     */
    public void onStop() {
        // Read before stop() is called, because stopping changes what isPlaying() returns.
        resumeWhenActive = isPlaying();
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
            if (exoPlayer != null) {
                savedPosition = exoPlayer.getCurrentPosition();
                // stop(true) resets the player, clearing its source and position. release() then
                // sets exoPlayer to null, which is the condition onResume checks before
                // rebuilding. release also unregisters the network listener and drops the handler,
                // and initPlayer recreates both.
                exoPlayer.stop(true);
                //播放器对象销毁，在 onResume 会根据播放状态判断是否需要重新创建
                release();
            }
        } else {
            if (exoPlayer != null) {
                savedPosition = exoPlayer.getCurrentPosition();
                //停止播放但保留播放源，在 onResume 中恢复进度
                exoPlayer.stop(false);
            }
        }
    }

    /**
     * 在 activity 的 onSaveInstanceState 中调用
     *
     * @param outState bundle
     */
    public void onSaveInstanceState(Bundle outState) {
        if (exoPlayer != null && outState != null) {

            // Stores the current position in milliseconds under the key that
            // onRestoreInstanceState reads back.
            savedPosition = exoPlayer.getCurrentPosition();
            outState.putLong("tempPauseDuration", savedPosition);

        }
    }

    /**
     * 在 activity 的 onRestoreInstanceState 中调用
     *
     * @param savedInstanceState
     */
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {

            // getLong returns 0 when the key is missing. onResume ignores 0, so no seek happens.
            savedPosition = savedInstanceState.getLong("tempPauseDuration");

        }
    }

    /**
     * @return 当前是否正在播放
     */
    public boolean isPlaying() {
        // Buffering with playWhenReady set counts as not playing, so playOrPause during buffering
        // calls play() rather than pause().
        return exoPlayer != null
                && exoPlayer.getPlayWhenReady()
                && (exoPlayer.getPlaybackState() == Player.STATE_READY);
    }

    /**
     * 获取当前播放器音量
     */
    public float getVolume() {
        // Reports 0 when there is no player, for example in a pre-cacher or after release.
        return null != exoPlayer ? exoPlayer.getVolume() : 0;
    }

    /**
     * 视频宽度
     *
     * @return 必须在 {@link VideoListener#onVideoSizeChanged(int, int, int, float)} 后, 该值才准确
     */
    public int getVideoWidth() {
        return videoWidth;
    }

    /**
     * 视频高度
     *
     * @return 必须在 {@link VideoListener#onVideoSizeChanged(int, int, int, float)} 后, 该值才准确
     */
    public int getVideoHeight() {
        return videoHeight;
    }

    /**
     * 获取视频宽高比
     *
     * @return 必须在 {@link VideoListener#onVideoSizeChanged(int, int, int, float)} 后, 该值才准确
     */
    public float getVideoRatio() {
        return videoRatio;
    }

    /**
     * @return 视频总时长
     */
    public long getVideoDuration() {
        if (exoPlayer != null) {
            // ExoPlayer reports C.TIME_UNSET while the duration is still unknown. 0 is returned
            // only when there is no player.
            return exoPlayer.getDuration();
        }
        return 0;
    }

    /**
     * @return 实时播放进度
     */
    public long getVideoPosition() {
        if (exoPlayer != null) {
            return exoPlayer.getCurrentPosition();
        }
        return 0;
    }

    /**
     * 设置视频控件
     * <p> 请使用 {@link #setTextureView(TextureView)}, 如果出现旋转问题，请使用 {@link #setTextureView(TextureView)}
     *
     * @param surfaceView SurfaceView
     */
    @Deprecated
    public void setSurfaceView(SurfaceView surfaceView) {
        // Remembered before attaching, so bindVideoView can reattach this view when the player is
        // rebuilt in onResume.
        videoViewRef = new WeakReference<>((View) surfaceView);
        if (exoPlayer != null) {
            exoPlayer.setVideoSurfaceView(surfaceView);
        }
    }

    /**
     * 设置视频控件
     *
     * @param textureView TextureView
     */
    public void setTextureView(TextureView textureView) {
        videoViewRef = new WeakReference<>((View) textureView);
        if (exoPlayer != null) {
            exoPlayer.setVideoTextureView(textureView);
        }
    }

    /**
     * 设置播放回调
     *
     * @param callback
     */
    public void setOnPlayStatusCallback(OnPlayStatusCallback callback) {
        playStatusCallback = callback;
    }

    /**
     * 设置 hls 格式的视频回调
     *
     * @param callback
     */
    public void setOnHlsStatusCallback(OnHlsCallback callback) {
        hlsCallback = callback;
    }

    /**
     * 设置视频源
     *
     * @param videoUrl 视频源地址
     */
    public void setVideoUrl(String videoUrl) {
        setVideoUrl(videoUrl, null);
    }

    /**
     * 设置视频源
     *
     * @param videoUrl 视频源地址
     * @param cacheDir 视频缓存地址
     */
    public void setVideoUrl(String videoUrl, String cacheDir) {
        Uri uri = null;
        // An empty or null string leaves uri null, and the Uri overload then stops playback
        // instead of loading.
        if (!TextUtils.isEmpty(videoUrl)) {
            try {
                uri = Uri.parse(videoUrl);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        setVideoUrl(uri, cacheDir);
    }

    public void setVideoUrl(Uri videoUri, String cacheDir) {
        // stop() resets the player and cancels the progress timer. videoUri keeps its previous
        // value.
        if (videoUri == null) {
            stop();
            return;
        }

        // Clears rotation state left by the previous video, so its transform is not applied to the
        // new one.
        videoRotation = 0;
        pendingSurfaceLayout = false;

        // Stops without resetting and drops the old mediaSource before the new one is built.
        stopPlayer(false);

        this.videoUri = videoUri;
        this.videoTag = cacheDir;

        // Must run before registerNetworkListener and buildMediaSource, because both test
        // isLocalUri on videoUri. When cacheDir names an existing file, that file replaces the uri
        // and is played locally.
        parseLocalUri(cacheDir);
        if (exoPlayer != null) {
            // Loading is decided again for the new source.
            registerNetworkListener();
            // A newly prepared source starts paused. The caller must call play() or
            // onResume(true).
            exoPlayer.setPlayWhenReady(false);
            buildMediaSource(videoTag);
            // mediaSource can still be null here, for example when cache setup threw in mode 1 or
            // the cache mode is outside 0 to 2 with a remote uri.
            if (mediaSource != null) {
                exoPlayer.prepare(mediaSource);
            } else {
                Log.e("BTVideoPlayer", "setVideoUrl: mediaSource is null, please check it");
            }
        }
    }

    private void parseLocalUri(String cacheUrl) {
        if (cacheUrl != null) {
            // A plain path such as "/data/v.mp4" parses to a uri without a scheme. isLocalUri
            // still accepts it because the string starts with "/".
            File file = new File(cacheUrl);
            if (file.exists() && file.isFile()) {
                try {
                    videoUri = Uri.parse(cacheUrl);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 设置自定义的请求头
     *
     * @param headers
     */
    public void setHttpHeaders(Map<String, String> headers) {
        // Only used when the next media source is built. The source that is already prepared keeps
        // its old headers.
        this.httpHeaders = headers;
    }

    /**
     * 设置清晰度
     *
     * @param format
     */
    public void setVideoDefinition(Format format) {
        // Caps the selector at the given format, so it picks that rendition or a lower one. For
        // example, 1280x720 at 2000000 bps with frameRate -1 gives a max size of 1280x720, a max
        // bitrate of 2000000 and no frame-rate cap.
        if (trackSelector != null) {
            if (format != null) {

                DefaultTrackSelector.Parameters parameters = trackSelector.getParameters();
                // Falls back to the library defaults before building the capped parameters.
                if (parameters == null) {
                    parameters = DefaultTrackSelector.Parameters.DEFAULT_WITHOUT_CONTEXT;
                }
                DefaultTrackSelector.Parameters newParams = parameters.buildUpon()
                        .setMaxVideoSize(format.width, format.height)
                        .setMaxVideoFrameRate(format.frameRate > 0 ? (int) format.frameRate : Integer.MAX_VALUE)
                        .setMaxVideoBitrate(format.bitrate > 0 ? format.bitrate : Integer.MAX_VALUE)
                        .build();
                trackSelector.setParameters(newParams);
            } else {
                // A null format removes all caps by restoring the default parameters.
                trackSelector.setParameters(
                        DefaultTrackSelector.Parameters.DEFAULT_WITHOUT_CONTEXT
                );
            }

            if (null != exoPlayer) {
                // stop(false) followed by retry() re-prepares the source, so the new constraints
                // take effect.
                exoPlayer.stop(false);
                exoPlayer.retry();
            }
        }
    }

    /**
     * 预加载，默认预加载 256000 字节
     *
     * @param preCacheUri 要预加载的uri
     * @param cacheDir    缓存目录
     */
    public void preCache(Uri preCacheUri, String cacheDir) {
        // Loads bytes 0 to 255999 of the resource into the exo cache.
        preCache(preCacheUri, 256000, cacheDir);
    }

    /**
     * 预加载
     *
     * @param preCacheUri    要预加载的uri
     * @param bytesToPreLoad 需要预加载多少字节
     * @param cacheDir       缓存目录
     */
    public void preCache(Uri preCacheUri, long bytesToPreLoad, String cacheDir) {
        // These two checks throw. Any failure after them is caught and only printed.
        if (playerParams == null || playerParams.getCacheMode() != 1) {
            throw new InvalidParameterException("preCache only supports the exo cache mode");
        }
        if (cacheDir == null || cacheDir.isEmpty()) {
            throw new RuntimeException("preload error: cache dir is null");
        }
        // A null or local uri needs no download, so nothing is scheduled.
        if (preCacheUri != null && !isLocalUri(preCacheUri)) {
            try {
                // Covers the byte range [0, bytesToPreLoad). With a null key the cache key is the
                // uri string, which matches the key cancelCache builds.
                DataSpec dataSpec = new DataSpec(preCacheUri, 0, bytesToPreLoad, null);
                // The shared exo cache dir wins. The cacheDir argument is only used when no
                // external files dir is available.
                File dir = getExoplayerCacheDir(context);
                if (dir == null) {
                    dir = new File(cacheDir);
                }
                BTSimpleCache simpleCache = null;
                // A folder reported as locked already has a cache instance. That instance is
                // reused when it is registered under the absolute path.
                if (BTSimpleCache.isCacheFolderLocked(dir)) {
                    simpleCache = BTCacheManager.getInstance().getSimpleCache(dir.getAbsolutePath());
                    // 检查已有的缓存对象是否仍可用，不可用时重新创建
                    if (simpleCache != null) {
                        try {
                            // A getCacheSpace call that throws IllegalStateException marks the
                            // registered instance as unusable, and a new one is created below.
                            simpleCache.getCacheSpace();
                        } catch (IllegalStateException e) {
                            simpleCache = null;
                        }
                    }
                }
                if (simpleCache == null) {
                    // The LRU evictor is sized by getExoCacheSize. Registering the instance lets
                    // buildMediaSource, isCached, removeCache and saveMp4 find the same cache.
                    simpleCache = new BTSimpleCache(
                            dir,
                            new LeastRecentlyUsedCacheEvictor(playerParams.getExoCacheSize()));
                    BTCacheManager.getInstance().putSimpleCache(dir.getAbsolutePath(), simpleCache);
                }

                if (preCacheExecutor == null) {
                    preCacheExecutor = Executors.newCachedThreadPool();
                }

                // Registered before execute so cancelCache can find the task as soon as it is
                // queued.
                PreCacheRunnable preCacheRunnable = new PreCacheRunnable(preCacheTasks, dataSpec, simpleCache, userAgent);
                if (preCacheTasks != null) {
                    preCacheTasks.put(CacheKeyFactory.DEFAULT.buildCacheKey(dataSpec), preCacheRunnable);
                }
                preCacheExecutor.execute(preCacheRunnable);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 移除视频缓存
     *
     * @param preCacheUri 需要清除缓存的uri
     * @param cacheDir    缓存目录
     */
    public void removeCache(Uri preCacheUri, String cacheDir) {
        // Unlike preCache, this uses the given cacheDir, not getExoplayerCacheDir. When the path
        // names a file, its parent folder is used.
        if (cacheDir == null || cacheDir.isEmpty()) {
            throw new RuntimeException("preload error: cache dir is null");
        }
        if (preCacheUri != null && !isLocalUri(preCacheUri)) {
            File dir = new File(cacheDir);
            if (dir.exists() && !dir.isDirectory()) {
                dir = dir.getParentFile();
            }
            // Only a locked folder with a live registered cache is touched. Otherwise nothing is
            // removed.
            if (BTSimpleCache.isCacheFolderLocked(dir)) {
                BTSimpleCache simpleCache = BTCacheManager.getInstance().getSimpleCache(dir.getAbsolutePath());
                if (simpleCache != null) {
                    try {
                        simpleCache.getCacheSpace();
                    } catch (IllegalStateException e) {
                        simpleCache = null;
                    }
                    if (simpleCache != null) {
                        // Spans are looked up by the uri string, the same key preCache and
                        // playback use by default.
                        NavigableSet<CacheSpan> cacheSpanSet = simpleCache.getCachedSpans(preCacheUri.toString());
                        if (cacheSpanSet != null && !cacheSpanSet.isEmpty()) {
                            Iterator<CacheSpan> iterator = cacheSpanSet.iterator();
                            if (iterator != null) {
                                while (iterator.hasNext()) {
                                    CacheSpan cacheSpan = iterator.next();
                                    if (cacheSpan != null) {
                                        simpleCache.removeSpan(cacheSpan);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * 取消预缓存
     *
     * @param preCacheUri
     */
    public void cancelCache(Uri preCacheUri) {
        // Only the uri matters for the default cache key, so the range here has no effect on the
        // lookup.
        DataSpec dataSpec = new DataSpec(preCacheUri, 0, 0, null);
        if (null != preCacheTasks) {
            PreCacheRunnable preCacheRunnable = preCacheTasks.get(CacheKeyFactory.DEFAULT.buildCacheKey(dataSpec));
            if (null != preCacheRunnable) {
                // Only signals the task. The map entry is not removed here.
                preCacheRunnable.cancel();
            }
        }
    }

    /**
     * 播放或暂停视频
     *
     * @return true-播放
     */
    public boolean playOrPause() {
        // Returns the new intent: true when play was requested, false when paused.
        if (isPlaying()) {
            pause();
            return false;
        } else {
            play();
            return true;
        }
    }

    /**
     * 播放视频
     */
    public void play() {
        if (exoPlayer != null) {
            if (exoPlayer.getPlayerError() == null) {
                // After the end, the same source is prepared again, so playback restarts.
                if (exoPlayer.getPlaybackState() == Player.STATE_ENDED) {
                    exoPlayer.prepare(mediaSource);
                } else if (exoPlayer.getPlaybackState() == Player.STATE_IDLE) {
                    // IDLE after stop(false) in onStop: retry() re-prepares the kept source.
                    exoPlayer.retry();
                }
                exoPlayer.setPlayWhenReady(true);
            } else {
                // With a pending error, stop(false) clears it and retry() prepares again before
                // play is requested.
                exoPlayer.stop(false);
                exoPlayer.retry();
                exoPlayer.setPlayWhenReady(true);
            }
        }
    }

    /**
     * 暂停视频
     */
    public void pause() {
        if (exoPlayer != null) {
            exoPlayer.setPlayWhenReady(false);
        }
    }

    /**
     * 停止视频
     */
    public void stop() {
        if (exoPlayer != null) {
            // stop(true) resets the player and clears the prepared source and position. A new
            // setVideoUrl is needed before playing again.
            exoPlayer.stop(true);
            stopProgressTimer();
        }
    }

    /**
     * 移动到 Time
     *
     * @param time 单位毫秒
     */
    public void seek(long time) {
        // Keeps the current play state: a playing video keeps playing after the seek, and a paused
        // one stays paused.
        seek(time, isPlaying());
    }

    /**
     * 移动到 Time
     *
     * @param time             单位毫秒
     * @param autoPlayOrPause  是否自动播放或暂停
     */
    public void seek(long time, boolean autoPlayOrPause) {
        // Ignored while IDLE or in error, for example before setVideoUrl, or on newer APIs after
        // onStop and before onResume has retried.
        if (exoPlayer != null && exoPlayer.getPlaybackState() != Player.STATE_IDLE && exoPlayer.getPlayerError() == null) {
            exoPlayer.seekTo(time);
            if (autoPlayOrPause) {
                exoPlayer.setPlayWhenReady(true);
            } else {
                exoPlayer.setPlayWhenReady(false);
            }
        }
    }

    /**
     * 设置播放器音量
     *
     * @param volume 音量大小
     */
    public void setVolume(float volume) {
        if (exoPlayer != null) {
            exoPlayer.setVolume(volume);
        }
    }

    /**
     * 释放播放器
     */
    public void release() {
        // Listeners are removed before release so the final state changes do not reach the
        // callbacks. The handler is cleared last so that already posted callbacks are dropped too.
        pendingSurfaceLayout = false;
        stopPlayer(true);
        if (exoPlayer != null) {
            // After this exoPlayer is null. Only the API ≤ M branch of onResume rebuilds it.
            exoPlayer.removeVideoListener(videoListener);
            exoPlayer.removeListener(playerEventListener);
            exoPlayer.release();
            exoPlayer = null;
        }
        if (progressTimer != null) {
            stopProgressTimer();
        }
        if (networkListener != null) {
            networkListener.unregister();
        }
        if (mainHandler != null) {
            mainHandler.removeCallbacksAndMessages(null);
            mainHandler = null;
        }
    }

    /**
     * @see BTCacheManager#autoCacheMgr(Context)
     */
    public static void autoCacheMgr(Context context) {
        // Passes the application context rather than the given one to the manager.
        Context appContext = context.getApplicationContext();
        BTCacheManager.getInstance().autoCacheMgr(appContext);
    }

    /**
     * 指定 uri 是否已经存在缓存了
     * 指定长度的缓存
     *
     * @param uriStr   资源标识
     * @param cacheDir 这个地方可以直接传入 exoplayer 的缓存目录，##{@link #getExoplayerCacheDir(Context)}
     * @param length   长度
     * @return 是否存在这个长度的缓存
     */
    public static boolean isCached(String uriStr, String cacheDir, long length) {
        // When the path names a file, its parent folder is used. Only a cache already registered
        // under that absolute path is checked; otherwise this returns false. The check covers
        // bytes [0, length).
        File dir = new File(cacheDir);
        if (dir.exists() && !dir.isDirectory()) {
            dir = dir.getParentFile();
        }
        BTSimpleCache simpleCache = BTCacheManager.getInstance().getSimpleCache(dir.getAbsolutePath());
        if (simpleCache != null) {
            return simpleCache.isCached(uriStr, 0, length);
        }
        return false;
    }

    /**
     * @see BTCacheManager#releaseSimpleCache(String, boolean)
     */
    public static void releaseSimpleCache(String dir, boolean removeAllSpan) {
        // An empty dir is ignored rather than passed to the manager.
        if (!TextUtils.isEmpty(dir)) {
            BTCacheManager.getInstance().releaseSimpleCache(dir, removeAllSpan);
        }
    }

    private void initPlayer(Context context) {
        // The handler uses the main looper, so posted callbacks and ProgressRunnable run on the
        // main thread whatever thread fires the events.
        mainHandler = new Handler(Looper.getMainLooper());
        BTLoadControl.Builder builder = new BTLoadControl.Builder();
        // Without params, the buffer durations in ms default to min 15000, max 50000, 2500 before
        // first playback and 5000 after a rebuffer.
        int minBufferMs = playerParams == null ? 15000 : playerParams.getMinBufferMs();
        int maxBufferMs = playerParams == null ? 50000 : playerParams.getMaxBufferMs();
        int bufferForPlaybackMs = playerParams == null ? 2500 : playerParams.getBufferToPlayback();
        int bufferForPlaybackAfterRebufferMs = playerParams == null ? 5000 : playerParams.getBufferToPlaybackAfterRebuffer();
        loadControl = builder.setBufferDurationsMs(minBufferMs, maxBufferMs, bufferForPlaybackMs, bufferForPlaybackAfterRebufferMs)
                .createDefaultLoadControl();
        trackSelector = new DefaultTrackSelector();
        SoftDecodeType defaultType = SoftDecodeType.DEFAULT;
        if (playerParams != null) {
            defaultType = playerParams.getSoftDecodeType();
        }
        // The soft-decode type goes to the renderers factory, which chooses the decoders.
        exoPlayer = new SimpleExoPlayer.Builder(context, new BTDefaultRenderersFactory(context, defaultType)).setTrackSelector(trackSelector).setLoadControl(loadControl).build();
        exoPlayer.addListener(playerEventListener);
        exoPlayer.addVideoListener(videoListener);
    }

    /**
     * Uses no cache when the mode is 0, when there is no cacheDir or when the uri is local. Mode 1
     * uses the shared exo cache, and mode 2 uses the BT cache for progressive media only. For
     * example, mode 2 with an .m3u8 uri is inferred as HLS and falls back to no cache. Looping is
     * applied last, on whatever source was built.
     */
    private void buildMediaSource(String cacheDir) {
        // 缓存模式：0-不缓存，1-exo 缓存，2-BT 缓存
        if (playerParams.getCacheMode() == 0
                || TextUtils.isEmpty(cacheDir)
                || isLocalUri(videoUri)) {
            if (isLocalUri(videoUri)) {
                // DefaultDataSourceFactory reads file, content and android.resource uris directly.
                DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(context, userAgent);
                mediaSource = createMediaSource(videoUri, dataSourceFactory);
            } else {
                BTHttpDataSourceFactory httpDataSourceFactory = new BTHttpDataSourceFactory(userAgent);
                // Header entries with an empty key or value are skipped. The same filtering is
                // repeated in each branch below.
                if (httpHeaders != null) {
                    Iterator<String> iterator = httpHeaders.keySet().iterator();
                    if (iterator != null) {
                        while (iterator.hasNext()) {
                            String key = iterator.next();
                            if (!TextUtils.isEmpty(key)) {
                                String value = httpHeaders.get(key);
                                if (!TextUtils.isEmpty(value)) {
                                    httpDataSourceFactory.setDefaultRequestProperty(key, value);
                                }
                            }
                        }
                    }
                }
                DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(context, httpDataSourceFactory);
                mediaSource = createMediaSource(videoUri, dataSourceFactory);
            }
        } else if (playerParams.getCacheMode() == 1) {
            // Only the cache branches pass the connect and read timeouts and the cross-protocol
            // redirect flag.
            BTHttpDataSourceFactory media = new BTHttpDataSourceFactory(
                    userAgent,
                    playerParams.getConnectTimeoutMillis(),
                    playerParams.getReadTimeoutMillis(),
                    playerParams.isAllowCrossProtocolRedirects());

            if (httpHeaders != null) {
                Iterator<String> iterator = httpHeaders.keySet().iterator();
                if (iterator != null) {
                    while (iterator.hasNext()) {
                        String key = iterator.next();
                        if (!TextUtils.isEmpty(key)) {
                            String value = httpHeaders.get(key);
                            if (!TextUtils.isEmpty(value)) {
                                media.setDefaultRequestProperty(key, value);
                            }
                        }
                    }
                }
            }

            DataSource.Factory cacheDataSourceFactory;
            try {
                DefaultDataSourceFactory dataSourceFactory =
                        new DefaultDataSourceFactory(context, media);
                // The cacheDir argument only gates this mode. The files actually go to
                // getExoplayerCacheDir.
                File dir = getExoplayerCacheDir(context);
                // 同一个目录已经缓存过，使用已创建的 simplecache 对象
                BTSimpleCache simpleCache = null;
                if (BTSimpleCache.isCacheFolderLocked(dir)) {
                    simpleCache = BTCacheManager.getInstance().getSimpleCache(dir.getAbsolutePath());
                    // 检查已有的缓存对象是否仍可用，不可用时重新创建
                    if (simpleCache != null) {
                        try {
                            simpleCache.getCacheSpace();
                        } catch (IllegalStateException e) {
                            simpleCache = null;
                        }
                    }
                }
                if (simpleCache == null) {
                    simpleCache = new BTSimpleCache(dir, new LeastRecentlyUsedCacheEvictor(playerParams.getExoCacheSize()));
                    BTCacheManager.getInstance().putSimpleCache(dir.getAbsolutePath(), simpleCache);
                }
                // Cached ranges are read from the cache, and data fetched from the network is
                // written into it.
                cacheDataSourceFactory = new CacheDataSourceFactory(simpleCache, dataSourceFactory);
                mediaSource = createMediaSource(videoUri, cacheDataSourceFactory);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (playerParams.getCacheMode() == 2) {
            // inferContentType returns C.TYPE_OTHER only for progressive media. DASH, SS and HLS
            // are played without the BT cache.
            int supportedType = Util.inferContentType(videoUri, null);
            if (supportedType != C.TYPE_OTHER) {
                Logger.w("current video may be live stream. BTCache-Mode doesn't support this type. Will use NoCache-mode");
                BTHttpDataSourceFactory httpDataSourceFactory = new BTHttpDataSourceFactory(userAgent);
                if (httpHeaders != null) {
                    Iterator<String> iterator = httpHeaders.keySet().iterator();
                    if (iterator != null) {
                        while (iterator.hasNext()) {
                            String key = iterator.next();
                            if (!TextUtils.isEmpty(key)) {
                                String value = httpHeaders.get(key);
                                if (!TextUtils.isEmpty(value)) {
                                    httpDataSourceFactory.setDefaultRequestProperty(key, value);
                                }
                            }
                        }
                    }
                }
                DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(context, httpDataSourceFactory);
                mediaSource = createMediaSource(videoUri, dataSourceFactory);
            } else {
                DataSource.Factory dataSourceFactory;
                // In mode 2, cacheDir is a file path. An existing file is played directly from
                // disk.
                File file = new File(cacheDir);
                if (file.exists()) {
                    dataSourceFactory = new DefaultDataSourceFactory(context, userAgent);
                    mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(Uri.fromFile(file));
                    return;
                }
                BTHttpDataSourceFactory media = new BTHttpDataSourceFactory(
                        userAgent,
                        playerParams.getConnectTimeoutMillis(),
                        playerParams.getReadTimeoutMillis(),
                        playerParams.isAllowCrossProtocolRedirects());

                if (httpHeaders != null) {
                    Iterator<String> iterator = httpHeaders.keySet().iterator();
                    if (iterator != null) {
                        while (iterator.hasNext()) {
                            String key = iterator.next();
                            if (!TextUtils.isEmpty(key)) {
                                String value = httpHeaders.get(key);
                                if (!TextUtils.isEmpty(value)) {
                                    media.setDefaultRequestProperty(key, value);
                                }
                            }
                        }
                    }
                }

                // One BTCacheUtil per cacheDir path is kept in the manager and reused across
                // setVideoUrl calls. A new one is also recorded with the manager.
                BTCacheUtil cacheUtil = BTCacheManager.getInstance().getCacheUtil(cacheDir);
                if (cacheUtil == null) {
                    cacheUtil = new BTCacheUtil(file);
                    BTCacheManager.getInstance().putCacheUtil(cacheDir, cacheUtil);
                    BTCacheManager.getInstance().recordCache(cacheDir);
                } else {
                    cacheUtil.checkBi();
                }
                // The HTTP factory is given the util before it is wrapped in the default factory,
                // so network reads for this source go through it.
                media.setBTCacheUtil(cacheUtil);
                dataSourceFactory = new DefaultDataSourceFactory(context, media);
                BTExtractorMediaSource.Factory btFactory = new BTExtractorMediaSource.Factory(dataSourceFactory);
                btFactory.setExtractorsFactory(new DefaultExtractorsFactory());
                mediaSource = btFactory.createMediaSource(videoUri);
            }
        }
        if (mediaSource != null) {
            if (playerParams.isLoop()) {
                int count = playerParams.getLoopCount();
                // A positive count repeats the source that many times, so 3 plays it three times.
                // Otherwise it loops without end.
                if (count > 0) {
                    mediaSource = new LoopingMediaSource(mediaSource, count);
                } else {
                    mediaSource = new LoopingMediaSource(mediaSource);
                }
            }
        }
    }

    private MediaSource createMediaSource(Uri uri, DataSource.Factory media) {
        // The type is inferred from the uri path: .mpd gives DASH, .m3u8 gives HLS, .ism gives
        // SmoothStreaming, and anything else is progressive.
        int type = Util.inferContentType(uri, null);
        switch (type) {
            case C.TYPE_DASH:
                return new DashMediaSource.Factory(media).createMediaSource(uri);
            case C.TYPE_SS:
                return new SsMediaSource.Factory(media).createMediaSource(uri);
            case C.TYPE_HLS:
                return new BTHlsMediaSource.Factory(media).createMediaSource(uri);
            case C.TYPE_OTHER:
                return new ProgressiveMediaSource.Factory(media).createMediaSource(uri);
            // Any other type value is logged and played as progressive.
            default: {
                Log.e("BTVideoPlayer", "buildMediaSource: Unsupported type: " + type);
                return new ProgressiveMediaSource.Factory(media).createMediaSource(uri);
            }
        }
    }

    private boolean isLocalUri(Uri uri) {
        // A null uri is not local. A scheme-less string starting with "/" counts as a local path.
        return null != uri && (ContentResolver.SCHEME_FILE.equals(uri.getScheme())
                || ContentResolver.SCHEME_ANDROID_RESOURCE.equals(uri.getScheme())
                || ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())
                || uri.toString().startsWith("/"));
    }

    private void bindVideoView() {
        // The view remembered in videoViewRef is preferred, so a view set through the setters
        // survives a rebuild. Otherwise the SurfaceView, then the TextureView, from params is used
        // and remembered.
        View videoView = getVideoView();
        if (videoView != null) {
            if (videoView instanceof SurfaceView) {
                exoPlayer.setVideoSurfaceView((SurfaceView) videoView);
            } else if (videoView instanceof TextureView) {
                exoPlayer.setVideoTextureView((TextureView) videoView);
            }
        } else {
            if (playerParams.getSurfaceView() != null) {
                exoPlayer.setVideoSurfaceView(playerParams.getSurfaceView());
                videoView = playerParams.getSurfaceView();
            } else if (playerParams.getTextureView() != null) {
                videoView = playerParams.getTextureView();
                exoPlayer.setVideoTextureView(playerParams.getTextureView());
            }
            if (videoView != null) {
                videoViewRef = new WeakReference<>(videoView);
            }
        }
        // Runs after the view is bound so the buffering policy is in place for the source prepared
        // later.
        registerNetworkListener();
    }

    private void registerNetworkListener() {
        if (networkListener != null) {
            // The previous listener is unregistered on every call, so repeated setVideoUrl calls
            // do not stack listeners.
            networkListener.unregister();
        }
        // Local media and params that allow 4G buffering always allow loading. Otherwise loading
        // follows the network: allowed on Wi-Fi and blocked on mobile.
        if (isLocalUri(videoUri) || playerParams.isAllow4GBuffer()) {
            if (loadControl != null) {
                loadControl.setAllowBufferLoading(true);
            }
        } else {
            networkListener = new NetworkChangeListen(context);
            networkListener.register(new NetworkChangeListen.OnNetworkChangeListener() {
                @Override
                public void onWifi() {
                    if (loadControl != null) {
                        loadControl.setAllowBufferLoading(true);
                    }
                }

                @Override
                public void onMobileNet() {
                    if (loadControl != null) {
                        loadControl.setAllowBufferLoading(false);
                    }
                }
            });
        }
    }

    private void stopPlayer(boolean release) {
        if (exoPlayer != null) {
            // release true resets the player, and false only stops it. In both cases the built
            // source is dropped.
            exoPlayer.stop(release);
        }
        mediaSource = null;
    }

    /**
     * For 90/270 the content is rotated around the view centre, then stretched so the rotated box
     * fills the view. For example, a 1080x608 view gives pivot (540, 304) and pivotRatio 0.563, so
     * x scales by 1.776 and y by 0.563. 180 only rotates.
     */
    private void applyTextureTransform() {
        View videoView = getVideoView();
        if (videoView instanceof TextureView) {
            int width = videoView.getWidth();
            int height = videoView.getHeight();
            float pivotPointX = width / 2f;
            float pivotPointY = height / 2f;

            Matrix matrix = new Matrix();
            matrix.postRotate(videoRotation, pivotPointX, pivotPointY);

            if (videoRotation == 90 || videoRotation == 270) {
                float pivotRatio = (float) height / width;
                matrix.postScale(1 / pivotRatio, pivotRatio, pivotPointX, pivotPointY);
            }

            ((TextureView) videoView).setTransform(matrix);
        }
    }

    /**
     * Shrinks the view's layout params to keep the video's aspect ratio. For example, a 1920x1080
     * video (1.778) in a 1080x1080 view (1.0) takes the first branch and becomes 1080x607. Equal
     * ratios change nothing, so a second call after the shrink is a no-op. The pixel aspect ratio
     * is not used.
     */
    private void adjustSurfaceSize() {
        View videoView = getVideoView();
        if (videoView != null) {
            final int surfaceWidth = videoView.getWidth();
            final int surfaceHeight = videoView.getHeight();

            // Returns when the view is not laid out yet or no video size has arrived, which avoids
            // dividing by zero.
            if (surfaceHeight == 0 || videoHeight == 0) return;
            final float ratio = 1f * videoWidth / videoHeight;
            final float surfaceRatio = 1f * surfaceWidth / surfaceHeight;

            ViewGroup.LayoutParams lp = videoView.getLayoutParams();
            if (ratio > surfaceRatio) {
                lp.width = surfaceWidth;
                lp.height = (int) (surfaceWidth / ratio);
                videoView.setLayoutParams(lp);
            } else if (ratio < surfaceRatio) {
                lp.height = surfaceHeight;
                lp.width = (int) (surfaceHeight * ratio);
                videoView.setLayoutParams(lp);
            }
        }
    }

    private View getVideoView() {
        return videoViewRef == null ? null : videoViewRef.get();
    }

    private final VideoListener videoListener = new VideoListener() {
        @Override
        public void onSurfaceSizeChanged(int width, int height) {
            // Consumed once, so the transform is redone only for the first resize after a rotated
            // video.
            if (pendingSurfaceLayout) {
                pendingSurfaceLayout = false;
                applyTextureTransform();
            }
        }

        @Override
        public void onVideoSizeChanged(int width, int height, int rotationDegrees, float pixelWidthHeightRatio) {
            boolean needPendingSurfaceLayout = false;
            View videoView = getVideoView();
            // Rotation is only handled on TextureView. For a SurfaceView the degrees are passed to
            // the callback unchanged and no transform is applied.
            if (rotationDegrees == 90 || rotationDegrees == 180 || rotationDegrees == 270) {
                if (videoView instanceof TextureView) {
                    // 旋转 90/270 度时交换宽高
                    if (rotationDegrees == 90 || rotationDegrees == 270) {
                        // Swaps without a temporary. For example, width 1920 and height 1080:
                        // height becomes 3000, width becomes 1080, height becomes 1920.
                        height = height + width;
                        width = height - width;
                        height = height - width;
                    }
                    videoRotation = rotationDegrees;
                    applyTextureTransform();
                    // Reset so the callback gets upright dimensions and 0 degrees, and does not
                    // rotate a second time.
                    rotationDegrees = 0;
                    needPendingSurfaceLayout = true;
                } else {
                    videoRotation = 0;
                }
            } else {
                videoRotation = 0;
            }

            videoWidth = width;
            videoHeight = height;
            videoRatio = width * pixelWidthHeightRatio / height;
            // The surface re-layout is only armed when a rotation was applied and the callback
            // returned true. In every other case it is cleared.
            if (dispatchVideoSize(width, height, rotationDegrees, pixelWidthHeightRatio)) {
                if (needPendingSurfaceLayout) {
                    pendingSurfaceLayout = true;
                } else {
                    pendingSurfaceLayout = false;
                }
            } else {
                pendingSurfaceLayout = false;
            }
            // Runs after videoWidth/videoHeight are updated, so the letterboxing uses the upright
            // size.
            if (playerParams.isAutoAdjustSurface()) {
                adjustSurfaceSize();
            }
        }

        @Override
        public void onRenderedFirstFrame() {
            dispatchFirstFrame();
        }
    };

    private final Player.EventListener playerEventListener = new Player.EventListener() {
        // Holds the previous playback state. It starts at 1, the value of Player.STATE_IDLE.
        int defaultIndex = 1;

        @Override
        public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
            // The definition list is dispatched only when the uri changes. The selected format
            // index is dispatched on every track change.
            if (trackUtils == null || !trackUtils.videoEqual(videoUri)) {
                trackUtils = new TrackUtils(videoUri, trackSelector);
                List<Format> definitions = trackUtils.getVideoDefinitionList();
                BTVideoPlayer.this.dispatchVideoDefinitions(definitions);
            }

            if (null != trackUtils && null != trackSelector) {
                int formatIndex = trackUtils.getCurrentFormatIndex();
                BTVideoPlayer.this.dispatchFormatSelect(formatIndex);
            }
        }

        @Override
        public void onPositionDiscontinuity(int reason) {
            Logger.i("onPositionDiscontinuity: " + reason);
            // Each automatic move into the next loop reports completion with looping true. An
            // endless loop never reaches STATE_ENDED.
            if (mediaSource instanceof LoopingMediaSource && reason == Player.DISCONTINUITY_REASON_AUTO_TRANSITION) {
                BTVideoPlayer.this.dispatchComplete(true);
            }
        }

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            Logger.i("playWhenReady:" + playWhenReady + "  state=" + playbackState);
            // Fires on every change from BUFFERING to READY, including after seeks and rebuffers,
            // not only the first time.
            if (defaultIndex == Player.STATE_BUFFERING && playbackState == Player.STATE_READY) {
                dispatchReady();
            }

            if (exoPlayer != null) {
                if (playWhenReady && playbackState == Player.STATE_READY) {
                    // Player has received play request and is playing samples
                    BTVideoPlayer.this.dispatchPlay();
                    // startProgressTimer does nothing when a timer already exists, so repeated
                    // READY events do not stack timers.
                    BTVideoPlayer.this.startProgressTimer();
                } else if (playWhenReady) {
                    if (playbackState == Player.STATE_ENDED) {
                        // The player has played all of the media.

                        Throwable playError = exoPlayer.getPlayerError();
                        if (playError == null) {
                            BTVideoPlayer.this.stopProgressTimer();
                            final long totalDuration = exoPlayer.getDuration();
                            // Reports the full duration as the position, so a progress bar reaches
                            // its end before completion is dispatched.
                            BTVideoPlayer.this.dispatchProgress(totalDuration, totalDuration);
                            BTVideoPlayer.this.dispatchComplete(false);
                        }
                    } else if (playbackState == Player.STATE_IDLE) {
                        // The player does not have any media to play.
                        BTVideoPlayer.this.dispatchStop();
                        BTVideoPlayer.this.stopProgressTimer();
                    } else if (playbackState == Player.STATE_BUFFERING) {
                        // The player is buffering (loading the samples).
                        BTVideoPlayer.this.dispatchLoading();
                        BTVideoPlayer.this.stopProgressTimer();
                    }
                } else {
                    // With playWhenReady false, every state change without an error dispatches
                    // onPause again, for example buffering while paused.
                    Throwable playError = exoPlayer.getPlayerError();
                    if (playError == null) {
                        BTVideoPlayer.this.dispatchPause();
                        BTVideoPlayer.this.stopProgressTimer();
                    }
                }
            }
            // Updated last so the READY check at the top compares against the previous state.
            defaultIndex = playbackState;
        }

        @Override
        public void onSeekProcessed() {
            BTVideoPlayer.this.dispatchSeekDone();
        }

        @Override
        public void onPlayerError(ExoPlaybackException error) {
            Logger.e("onPlayerError:" + error.getMessage());

            // Only a decoder initialization failure is recorded. prefs is non-null here because
            // pre-cacher instances have no player to report errors.
            if (error.type == ExoPlaybackException.TYPE_RENDERER) {
                Exception inner = error.getRendererException();
                if (inner instanceof MediaCodecRenderer.DecoderInitializationException) {
                    //解码器初始化失败专门记录到黑名单
                    prefs.edit().putBoolean("inBlackList", true).apply();
                    inBlackList = true;
                }
            }

            dispatchError(error);
        }
    };

    private void startProgressTimer() {
        if (progressTimer == null) {
            // java.util.Timer ticks on its own background thread every 150 ms, starting at once.
            // Each tick posts ProgressRunnable so the player is read on the main thread.
            progressTimer = new Timer();
            progressTimer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    if (mainHandler != null) mainHandler.post(new ProgressRunnable());
                }
            }, 0, 150);
        }
    }

    private void stopProgressTimer() {
        if (progressTimer != null) {
            // A cancelled Timer cannot be scheduled again, so the field is cleared and the next
            // start creates a new one.
            progressTimer.cancel();
            progressTimer = null;
        }
    }

    /**
     * Runs synchronously on the listener's thread because its boolean result decides
     * pendingSurfaceLayout. It returns false when no callback is set.
     */
    private boolean dispatchVideoSize(int width, int height, int rotationDegrees, float pixelWidthHeightRatio) {
        if (playStatusCallback != null) {
            return playStatusCallback.onVideoSizeChanged(width, height, rotationDegrees, pixelWidthHeightRatio);
        }
        return false;
    }

    /**
     * Not posted. It is called from ProgressRunnable and from the ENDED handler, which already run
     * on the main thread.
     */
    private void dispatchProgress(final long position, final long duration) {
        if (playStatusCallback != null) {
            playStatusCallback.onProgress(position, duration);
        }
    }

    /**
     * Posted, so it reaches the callback after the progress update made by the same
     * ProgressRunnable.
     */
    private void dispatchBufferProgress(final long position, final long duration, final int percent) {
        if (mainHandler != null && playStatusCallback != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    playStatusCallback.onBufferProgress(position, duration, percent);
                }
            });
        }
    }

    /**
     * Like the dispatch methods below, this posts to the main thread and is dropped once release
     * has cleared the handler.
     */
    private void dispatchReady() {
        if (mainHandler != null && playStatusCallback != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    playStatusCallback.onReady();
                }
            });
        }
    }

    private void dispatchPlay() {
        if (mainHandler != null && playStatusCallback != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    playStatusCallback.onPlay();
                }
            });
        }
    }

    private void dispatchPause() {
        if (mainHandler != null && playStatusCallback != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    playStatusCallback.onPause();
                }
            });
        }
    }

    private void dispatchLoading() {
        if (mainHandler != null && playStatusCallback != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    playStatusCallback.onLoading();
                }
            });
        }
    }

    private void dispatchStop() {
        if (mainHandler != null && playStatusCallback != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    playStatusCallback.onStop();
                }
            });
        }
    }

    /**
     * true marks a loop boundary of a LoopingMediaSource, and false marks the real end of
     * playback.
     */
    private void dispatchComplete(final boolean looping) {
        if (mainHandler != null && playStatusCallback != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    playStatusCallback.onComplete(looping);
                }
            });
        }
    }

    /**
     * Receives the ExoPlaybackException from onPlayerError, after any blacklist update.
     */
    private void dispatchError(final Exception e) {
        if (mainHandler != null && playStatusCallback != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    playStatusCallback.onError(e);
                }
            });
        }
    }

    private void dispatchSeekDone() {
        if (mainHandler != null && playStatusCallback != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    playStatusCallback.onSeekDone();
                }
            });
        }
    }

    private void dispatchFirstFrame() {
        if (mainHandler != null && playStatusCallback != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    playStatusCallback.onFirstFrameRender();
                }
            });
        }
    }

    /**
     * The HLS callbacks run synchronously from onTracksChanged rather than through the handler.
     */
    private void dispatchVideoDefinitions(List<Format> definitions) {
        if (hlsCallback != null) {
            hlsCallback.onVideoDefinitionList(definitions);
        }
    }

    private void dispatchFormatSelect(int formatIndex) {
        if (hlsCallback != null) {
            hlsCallback.onFormatSelect(formatIndex);
        }
    }

    /**
     * @param context
     * @return exoplayer 缓存路径。
     */
    public static File getExoplayerCacheDir(Context context) {
        File dir;
        // An empty override uses the "exoplayer" folder in external files. When that is
        // unavailable, the external files root is returned as is, possibly null, without creating
        // anything.
        if (TextUtils.isEmpty(cacheDirOverride)) {
            dir = context.getExternalFilesDir("exoplayer");
            if (dir == null) {
                return context.getExternalFilesDir("");
            }
        } else {
            dir = new File(cacheDirOverride);
        }

        // The folder is created when missing. The mkdirs result is not checked.
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * 设置视频缓存地址，在设置视频源之前调用
     *
     * @param cacheDir
     */
    public static void setExoplayerCacheDir(String cacheDir) {
        // buildMediaSource, preCache, saveMp4 and getCacheLength read the dir when they run. A
        // change only affects sources built afterwards.
        cacheDirOverride = cacheDir;
    }

    /**
     * 将当前视频的缓存内容保存到指定路径
     *
     * @param path 文件的保存路径
     */
    public void saveMp4(String path) {
        // Only the exo cache under getExoplayerCacheDir is searched. The content is looked up by
        // the uri string, the default cache key, so a videoUri replaced by a local path finds
        // nothing.
        File dir = getExoplayerCacheDir(context);
        if (dir == null) {
            return;
        }
        String cacheDir = dir.getAbsolutePath();
        BTSimpleCache simpleCache = BTCacheManager.getInstance().getSimpleCache(cacheDir);
        if (simpleCache != null) {
            if (videoUri == null) {
                return;
            }
            String url = videoUri.toString();
            BTCachedContent cachedContent = simpleCache.getCahedContent(url);
            if (cachedContent == null) {
                return;
            }
            TreeSet<BTSimpleCacheSpan> spans = cachedContent.getSpans();
            if (spans == null || spans.isEmpty()) {
                return;
            }
            writeSpansToFile(spans, path);
        }
    }

    /**
     * Each span's file is written at its byte offset in the target, so the spans keep their places
     * even with gaps between them. A gap between spans is not filled from the cache. If anything
     * fails, the target file is deleted.
     */
    private void writeSpansToFile(TreeSet<BTSimpleCacheSpan> spans, String path) {
        try {
            byte[] cache = new byte[1024];
            File target = new File(path);
            if (!target.exists()) {
                target.createNewFile();
            }
            int len;
            RandomAccessFile accessFile = new RandomAccessFile(target, "rw");
            try {
                accessFile.seek(0);
                // The spans are copied into a list first, so the loop walks a fixed snapshot.
                List<BTSimpleCacheSpan> cacheSpans = new ArrayList<>(spans);
                for (int i = 0; i < cacheSpans.size(); i++) {
                    BTSimpleCacheSpan span = cacheSpans.get(i);
                    if (span == null || span.file == null) {
                        continue;
                    }
                    accessFile.seek(span.position);
                    FileInputStream inputStream = new FileInputStream(span.file);
                    try {
                        while ((len = inputStream.read(cache)) != -1) {
                            accessFile.write(cache, 0, len);
                        }
                    } finally {
                        inputStream.close();
                    }
                }
            } finally {
                accessFile.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            new File(path).delete();
        }
    }

    /**
     * Returns -1 when there is no cache, content or span for the current uri. Otherwise it sums
     * the lengths of spans that have a file, so spans of 100000 and 50000 bytes give 150000 even
     * when they are not contiguous.
     */
    public long getCacheLength() {
        long cacheLength = -1;
        File dir = getExoplayerCacheDir(context);
        if (dir == null) {
            return cacheLength;
        }
        String cacheDir = dir.getAbsolutePath();
        BTSimpleCache simpleCache = BTCacheManager.getInstance().getSimpleCache(cacheDir);
        if (simpleCache != null) {
            if (videoUri == null) {
                return cacheLength;
            }
            String url = videoUri.toString();
            BTCachedContent cachedContent = simpleCache.getCahedContent(url);
            if (cachedContent == null) {
                return cacheLength;
            }
            TreeSet<BTSimpleCacheSpan> spans = cachedContent.getSpans();
            if (spans == null || spans.isEmpty()) {
                return cacheLength;
            }
            cacheLength = 0;
            try {
                List<BTSimpleCacheSpan> simpleCacheSpans = new ArrayList<>(spans);
                for (int i = 0; i < simpleCacheSpans.size(); i++) {
                    BTSimpleCacheSpan span = simpleCacheSpans.get(i);
                    if (span == null || span.file == null) {
                        continue;
                    }
                    cacheLength += span.length;
                }
            } catch (ConcurrentModificationException e) {
                e.printStackTrace();
            }
        }
        return cacheLength;
    }

    /**
     * Runs on the main thread for each timer tick. It reports position and duration directly, then
     * posts the buffered position and percentage.
     */
    class ProgressRunnable implements Runnable {
        @Override
        public void run() {
            if (exoPlayer != null) {
                final long currentDuration = exoPlayer.getCurrentPosition();
                final long duration = exoPlayer.getDuration();
                dispatchProgress(currentDuration, duration);
                int bufferProgress = exoPlayer.getBufferedPercentage();
                long bufferDuration = exoPlayer.getContentBufferedPosition();
                dispatchBufferProgress(bufferDuration, duration, bufferProgress);
            }
        }
    }
}
