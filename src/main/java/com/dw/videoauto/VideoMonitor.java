/*
 * Process-wide entry point of the auto-play package, created lazily on the first getInstance call.
 * It forwards binding, play items, progress and frame caching to one VideoService. An optional
 * IVideoMonitorListener decides whether auto-play and frame caching are allowed. Progress and seek
 * calls are dropped unless their URL is the one MyPlayer is currently playing.
 */
package com.dw.videoauto;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

public class VideoMonitor {
    private static VideoMonitor sInstance;
    /**
     * While this is null, no enter events are reported, canCacheFrame returns false, and
     * addPlayItem leaves the auto-play flag unchanged.
     */
    private IVideoMonitorListener listener;

    public static VideoMonitor getInstance() {
        if (sInstance == null) {
            sInstance = new VideoMonitor();
        }
        return sInstance;
    }

    public void setMonitorListener(IVideoMonitorListener l) {
        listener = l;
    }

    public void logVideoEnter(String url) {
        if (listener != null) {
            listener.onAutoPlayEnter(url);
        }
    }

    public boolean canCacheFrame() {
        return listener != null && listener.canCacheFrame();
    }

    /**
     * Created together with the single instance, so all bindings, progress and cached frames share
     * one service.
     */
    private VideoService videoService = new VideoService();

    private VideoMonitor() {
    }

    public void bind(View view, int mode) {
        if (videoService != null) {
            videoService.bindView(view, mode);
        }
    }

    public void bind(Fragment fragment, int mode) {
        if (videoService != null) {
            videoService.bindFragment(fragment, mode);
        }
    }

    public void bind(AppCompatActivity activity, int mode) {
        if(videoService!=null){
            videoService.bindActivity(activity,mode);
        }
    }

    public void unbind(Object o) {
        if (videoService != null) {
            videoService.unbindComponent(o);
        }
    }

    public void addPlayItem(View view, String itemId, String videoUrl, int videoType) {
        // 0.5 matches the ratio Util.isItemVisible falls back to when overHeight is not positive.
        addPlayItem(view, itemId, videoUrl, videoType, 0.5f);
    }

    public void addPlayItem(View view, String itemId, String videoUrl, int videoType, float overHeight) {
        //添加item前通知播放策略是否需要自动播放
        syncAutoPlay(view);
        if (videoService != null) {
            videoService.addItem(view, itemId, videoUrl, videoType, overHeight);
        }
    }

    /**
     * Listener exceptions are printed and swallowed, so addPlayItem still adds the item.
     */
    private void syncAutoPlay(View view) {
        try {
            if (listener != null) {
                boolean canAutoPlay = listener.getAutoPlay(view.getContext());
                if (videoService != null) {
                    videoService.setCanAutoPlay(canAutoPlay);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void detachWindow(View v) {
        if (videoService != null) {
            videoService.detachWindow(v);
        }
    }

    /**
     * Empty URLs, URLs other than the one MyPlayer is currently playing, and negative positions
     * are ignored, so reports from a video that is no longer playing are discarded.
     */
    public void syncVideoProgress(String url, long progress) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        if (!TextUtils.equals(url, MyPlayer.getInstance().getCurrentPlayVideoUrl())) {
            return;
        }
        if (progress < 0) {
            return;
        }
        if (videoService != null) {
            videoService.syncProgress(url, progress);
        }
    }

    /**
     * Applies the same three guards as syncVideoProgress before asking the service to seek.
     */
    public void trySeek(String url, long progress) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        if (!TextUtils.equals(url, MyPlayer.getInstance().getCurrentPlayVideoUrl())) {
            return;
        }
        if (progress < 0) {
            return;
        }
        if (videoService != null) {
            videoService.trySeek(url, progress);
        }
    }

    /**
     * -1 means no saved progress, and is also returned for an empty URL.
     */
    public long getLastVideoProgress(String url) {
        if (TextUtils.isEmpty(url)) {
            return -1;
        }
        if (videoService != null) {
            return videoService.getLastProgress(url);
        }
        return -1;
    }

    public void cacheVideoFrameBitmap(String url, Bitmap bitmap) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        if (bitmap == null) {
            return;
        }
        if (videoService != null) {
            videoService.cacheVideoFrameBitmap(url, bitmap);
        }
    }

    public Bitmap getCachedVideoFrameBitmap(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        if (videoService != null) {
            return videoService.getVideoFrameBitmap(url);
        }
        return null;
    }

    /**
     * Acts on MyPlayer directly rather than going through the service.
     */
    public void destroyVideo() {
        MyPlayer.getInstance().destroyVideo();
    }

    public void setCanAutoPlay(boolean canAutoPlay) {
        if (videoService != null) {
            videoService.setCanAutoPlay(canAutoPlay);
        }
    }

    public boolean canAutoPlay() {
        return videoService != null && videoService.isCanAutoPlay();
    }

}
