/*
 * Keeps one process-wide player for an ad landing page, so its video can start buffering and its
 * thumbnail can load before the detail page opens. preCache copies the landing data, replaces any
 * earlier player with a muted one set to the video URL, and starts loading the thumbnail.
 * AdDetailActivity then reads everything through the getters, and release clears it all. All state
 * lives in the singleton, so a second preCache discards the first player.
 */
package com.dw.btime.ad;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;

import com.dw.btime.MyApplication;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.config.FileConfig;
import com.dw.btime.base_library.utils.BTScreenUtils;
import com.dw.btime.base_library.utils.GsonUtil;
import com.dw.btime.core.BTImageLoader;
import com.dw.btime.dto.AdOverlayNativeLandingPage;
import com.dw.core.imageloader.request.target.ITarget;
import com.dw.player.BTVideoPlayer;
import com.dw.player.PlayerParams;
import com.google.gson.Gson;

public class AdDetailPlayer {
    public static AdDetailPlayer getInstance(){
        return SingletonHolder.INSTANCE;
    }

    static class SingletonHolder{
        private static final AdDetailPlayer INSTANCE = new AdDetailPlayer();
    }

    private AdOverlayNativeLandingPage info;
    private BTVideoPlayer player;
    private PlayerParams playerParams;
    //设置缓存1024 * 512
    private final long cacheSize = 1024 * 512;
    private Bitmap videoThumb;
    /**
     * The target is set in preCache and cleared in release. Its callbacks set videoThumb from a
     * loaded BitmapDrawable and clear it on a placeholder or an error.
     */
    private ITarget<Drawable> thumbTarget;

    public BTVideoPlayer getBTVideoPlayer() {
        return player;
    }

    public PlayerParams getPlayerParams() {
        return playerParams;
    }

    private AdDetailPlayer() { }

    public void preCache(AdOverlayNativeLandingPage nativeLandingPage) {
        // deep copy data
        info = null;
        if (nativeLandingPage == null) {
            return;
        }
        try {
            // The Gson round trip builds new objects, so later changes the caller makes to
            // nativeLandingPage do not reach the cached copy.
            Gson gson = GsonUtil.createGson();
            String json = gson.toJson(nativeLandingPage);
            info = gson.fromJson(json, AdOverlayNativeLandingPage.class);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (info == null) {
            return;
        }
        String videoUrl = AdVideoUtils.getVideoUrl(info);
        // Without a video URL, any earlier player is left untouched and no thumbnail is loaded.
        if (TextUtils.isEmpty(videoUrl)) {
            return;
        }

        try {
            if (player != null) {
                player.setOnPlayStatusCallback(null);
                player.release();
                player = null;
            }
            playerParams = new PlayerParams();
            // These match the settings AdPopularizeActivity builds its own player with.
            // AdVideoBaseActivity may later switch this same params object to cache mode 0 for its
            // single retry.
            playerParams.setAllow4GBuffer(true).setAutoAdjustSurface(false).setCacheMode(1).setLoop(true, -1);
            playerParams.setBufferToPlayback(1500);
            playerParams.setAllowCrossProtocolRedirects(true);
            player = new BTVideoPlayer(MyApplication.instance, playerParams);
            player.setVolume(0);
            // Asks the player to pre-cache up to cacheSize bytes of the video into the ExoPlayer
            // cache directory, before the same URL is set as the source.
            player.preCache(Uri.parse(videoUrl), cacheSize, FileConfig.getExoplayerCacheDir());
            player.setVideoUrl(videoUrl, FileConfig.getExoplayerCacheDir());

            thumbTarget = new ITarget<Drawable>() {
                @Override
                public void loadResult(Drawable drawable, int type) {
                    setBitmap(drawable, type);
                }

                @Override
                public void loadPlaceholder(Drawable drawable, int type) {
                    videoThumb = null;
                }

                @Override
                public void loadError(Drawable drawable, int type) {
                    videoThumb = null;
                }

                public void setBitmap(Drawable drawable, int type) {
                    if (drawable instanceof BitmapDrawable) {
                        BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
                        videoThumb = bitmapDrawable.getBitmap();
                    }
                }
            };
            // The thumbnail size comes from the caller's original object, not the copy. A missing
            // width or height becomes 0, which loadThumb treats as a square.
            loadThumb(info.getVideoThumbnail(), nativeLandingPage.getVideoWidth() == null ? 0 : nativeLandingPage.getVideoWidth(), nativeLandingPage.getVideoHeight() == null ? 0 : nativeLandingPage.getVideoHeight());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public AdOverlayNativeLandingPage getInfo() {
        return info;
    }

    public void release() {
        if (player != null) {
            player.setOnPlayStatusCallback(null);
            player.release();
            player = null;
        }
        playerParams = null;
        info = null;
        videoThumb = null;
        thumbTarget = null;
    }

    public Bitmap getVideoThumb() {
        return videoThumb;
    }

    /**
     * Sizes the request to the screen width and the video's aspect ratio, multiplying before
     * dividing to keep precision. For example, a screen width of 1080 and a 1920x1080 video give
     * 1080 * 1080 / 1920 = 607 by integer division, while a 0 side gives 1080x1080. An empty URL
     * loads nothing and leaves videoThumb as it was.
     */
    private void loadThumb(String url, int oSizeW, int oSizeH) {
        if (!TextUtils.isEmpty(url)) {
            FileItem fileItem = new FileItem(0, 0, String.valueOf(System.nanoTime()));
            fileItem.setData(url);
            fileItem.displayWidth = BTScreenUtils.getScreenWidth(MyApplication.instance);
            if (oSizeW == 0 || oSizeH == 0) {
                fileItem.displayHeight = BTScreenUtils.getScreenWidth(MyApplication.instance);
            } else {
                fileItem.displayHeight = BTScreenUtils.getScreenWidth(MyApplication.instance) * oSizeH / oSizeW;
            }
            BTImageLoader.loadImage(MyApplication.instance, fileItem, thumbTarget);
        }
    }
}
