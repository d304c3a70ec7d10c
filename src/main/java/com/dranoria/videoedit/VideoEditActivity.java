/*
 * Previews one or more video clips on a TextureView and lets the user layer music, a filter,
 * stickers and an optional watermark over them, then produces an output video. The surface
 * listener creates the engine's display context and feeds it a VideoParam built from shared
 * fields: musicPath, filterItem, videoPaths and the two volumes. The music, filter and sticker
 * listeners change those fields, downloading an asset first when needed, and then replay or
 * refilter the preview. Stickers are kept in two parallel lists, stickerItems and stickerPages,
 * which must stay index-aligned because collectStickers pairs them by position. On completion,
 * unedited clips are copied or concatenated as they are; otherwise a ProduceData is handed to
 * VideoEditMgr, and the result is reported through VideoEditReceiver before the activity finishes.
 */
package com.dranoria.videoedit;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dw.babystory.TMusicInfo;
import com.dw.babystory.TPlayer;
import com.dw.bcap.videoengine.TSticker;
import com.dw.btime.base_library.helper.BTExecutorService;
import com.dw.btime.base_library.utils.BTScreenUtils;
import com.dw.btime.base_library.utils.FileUtils;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.config.life.LifeProcessorActivity;
import com.dw.btime.dto.community.WaterMark;
import com.dw.btime.engine.MediaFileConfig;
import com.dw.btime.engine.MediaStoreMgr;
import com.dw.btve.common.TRect;
import com.dw.btve.common.TRectF;
import com.dw.btve.common.TSize;
import com.dw.core.utils.GsonUtil;
import com.dw.core.utils.ScreenUtils;
import com.dw.core.utils.ToastUtils;
import com.dw.ffwrapper.TFFWrapper;
import com.dw.ffwrapper.TMediaInfo;
import com.google.gson.Gson;
import com.dranoria.videoedit.utils.BPDateUtils;
import com.dranoria.videoedit.utils.BPViewUtils;
import com.dranoria.videoedit.utils.Utils;
import com.dranoria.videoedit.utils.VEVideoUtils;
import com.dranoria.videoedit.view.StickerAddPage;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class VideoEditActivity extends LifeProcessorActivity {

    /**
     * Shared by every instance. getAudioFocusListener creates it lazily and abandonFocus clears
     * it, so the next request builds a fresh listener. The same object is passed to
     * requestAudioFocus and abandonAudioFocus so the AudioManager can match the pair.
     */
    private static AudioManager.OnAudioFocusChangeListener audioFocusListener;

    /*
     * 是否是从相机跳过来的
     */
    private boolean fromCamera = false;

    /**
     * Created in onCreate and released in onDestroy. Every use elsewhere is null-checked.
     */
    private VideoEditEngine engine;
    private View rootView;

    private TextureView textureView;
    private StickerAddPage stickerAddPage;
    private SurfaceTexture surfaceTexture;
    /**
     * Surface size in pixels, written by the surface listener. It is the frame that sticker pages
     * are laid out in, and the divisor getStickerRect uses to turn pixels into fractions. It stays
     * zero until the first onSurfaceTextureAvailable.
     */
    private int surfaceWidth;
    private int surfaceHeight;
    /**
     * Display size of the first clip, swapped for 90 or 270 degree rotation. For example, a
     * 1920x1080 clip with rotation 90 is stored as 1080x1920.
     */
    private int videoWidth;
    private int videoHeight;
    /**
     * Duration reported by TMediaInfo for the first clip only. finishWithVideo receives it on the
     * unedited single-clip copy path.
     */
    private int videoDuration;
    /**
     * Taken from the intent, or from the media rotation when the extra is -1. It is stored as an
     * absolute value and negated when passed to concat.
     */
    private int orientation; // 视频角度
    private ImageView backView;
    private View bottomBar;
    private View popView;
    private TextView musicTab;
    private TextView stickerTab;
    private TextView filterTab;
    private VideoEditMusicBar musicBar;
    private VideoFilterBar filterBar;
    private StickerHelper stickerHelper;
    /**
     * Elapsed realtime at onCreate. onBackAction ignores unedited back presses within the first
     * 1000 ms after this.
     */
    private long startTime;

    // 底部栏标记：设置后隐藏底部栏时跳过隐藏
    private Object bottomBarTag = new Object();
    /*
     * 视频列表
     */
    private ArrayList<String> videoPaths;
    /**
     * Creation time of the first clip. concatVideos overwrites it with the current millis when it
     * is empty, or converts it with BPDateUtils otherwise.
     */
    private String creationTime;
    // 音乐
    private String musicPath;
    /**
     * Set to -1 when the original sound is chosen. addActionToLog reports it only while musicPath
     * is set.
     */
    public long currentMusicId;
    // 滤镜
    private VideoFilterItem filterItem;
    // 贴纸
    private List<VideoStickerItem> stickerItems;
    /**
     * Views paired by index with stickerItems. addSticker appends to both lists, onDeleteClicked
     * removes the same index from both, and onImgTouched moves the same entry to the end of both.
     */
    private List<VideoStickerPage> stickerPages;
    // 水印
    private VideoStickerItem waterMarkItem;
    /**
     * Non-null once addWaterMarkPage has run. The surface listener checks it so the watermark is
     * loaded only once, and other code re-raises it so it stays above the stickers.
     */
    private VideoStickerPage waterMarkPage;

    /**
     * True between onPause and onResume. It decides whether playVideo starts playback, whether the
     * loop seek keeps playing, and whether audio focus is requested or abandoned.
     */
    private boolean paused = false;
    /**
     * Binds the engine to the TextureView's lifetime: it builds the display context and data
     * source when the texture appears and suspends the context when the texture is destroyed.
     */
    private TextureView.SurfaceTextureListener surfaceListener = new TextureView.SurfaceTextureListener() {
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
            surfaceTexture = surface;
            surfaceWidth = width;
            surfaceHeight = height;
            if (engine != null) {
                // Any earlier display context is dropped before the new texture is bound. The size
                // is then set, and the context is created and resumed, in that order.
                engine.unInitDisplayContext(true);
                engine.setDisplaySize(surfaceWidth, surfaceHeight);
                engine.initDisplayContext(surfaceTexture);
                engine.resumeContext();

                // The data source is rebuilt from the current fields, so music and a filter chosen
                // before the surface was lost are restored. A music track is set to repeat under
                // the video.
                VideoParam videoParam = new VideoParam();
                videoParam.videoEditPath = VideoEditMgr.getVideoEditTmpDir();
                videoParam.videoList = videoPaths;
                if (!TextUtils.isEmpty(musicPath)) {
                    videoParam.musicInfo = new TMusicInfo();
                    videoParam.musicInfo.musicPath = musicPath;
                    videoParam.musicInfo.repeat = true;
                }
                if (filterItem != null) {
                    videoParam.filterFile = filterItem.cacheFile;
                    videoParam.filterAlgId = filterItem.filterAlgId;
                    videoParam.defaultIntensity = filterItem.defaultIntensity;
                }
                engine.setDataSource(videoParam);
                // Starts playback unconditionally, unlike playVideo, which checks paused. The
                // volumes are then reapplied because a new source was set.
                engine.playVideo(true);
                engine.setVolume(videoVolume, musicVolume);
                requestFocus(VideoEditActivity.this, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
            }
            // Loaded here rather than in onCreate because addWaterMarkPage lays the watermark out
            // using surfaceWidth and surfaceHeight, which are only known now.
            if (waterMarkPage == null) {
                loadWaterMark();
            }
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
            // Only records the new size. Sticker pages already placed keep the layout they were
            // given at the old size.
            surfaceWidth = width;
            surfaceHeight = height;
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            // Returning true tells TextureView it may release the texture. The engine context is
            // suspended rather than released so it can be rebuilt on the next availability.
            surfaceTexture = null;
            if (engine != null) {
                engine.suspendContext();
            }
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {

        }
    };
    private VideoEditEngine.OnPlayProgressListener playProgressListener = new VideoEditEngine.OnPlayProgressListener() {
        @Override
        public void onPlayProgressChanged(TPlayer tPlayer, int index, int total, int error, int error_avformat) {
            // Any positive error_avformat ends the screen. The toast and finish are posted to the
            // UI thread because both are UI operations.
            if (error_avformat > 0) {
                VideoEditActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.show(VideoEditActivity.this, R.string.str_video_edit_play_fail);
                        finish();
                    }
                });
                return;
            }
            // 播放结束后从头开始
            if (index == 8) {
                if (engine != null) {
                    // Seeks back to the start. The second argument keeps playing only when the
                    // activity is not paused, so a clip that ends in the background stays still.
                    engine.seekVideo(0, !paused);
                }
            }
        }
    };
    /**
     * Reacts to the music bar: volume changes go straight to the engine, and a selected track is
     * either cleared, downloaded or applied from cache before the preview is rebuilt.
     */
    VideoEditMusicBar.OnMusicEditListener musicEditListener = new VideoEditMusicBar.OnMusicEditListener() {
        @Override
        public void onVolume(int videoPercent, int musicPercent) {
            setVolume(videoPercent, musicPercent);
        }

        @Override
        public void onSelectedMusic(final MusicItem item) {
            if (item == null) {
                return;
            }
            // Choosing the original sound restores the normal tab icon, clears the track and its
            // id, and resets the music volume to 50. playVideo then rebuilds the source without
            // music.
            if (item.isOriginal) {
                if (musicTab != null) {
                    musicTab.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ve_ic_video_edit_music_normal, 0, 0);
                }
                // 切换成原音, 音频置空
                musicPath = null;
                currentMusicId = -1L;
                musicVolume = 50;

                playVideo();
            } else {
                if (musicTab != null) {
                    musicTab.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ve_ic_video_edit_music_selected, 0, 0);
                }
                // Items in state 2 are downloaded with type 1, the value showDownloadingToast maps
                // to the music message. Items in state 3 already have cacheFile and play at once.
                // Any other state does nothing here.
                if (item.loadState == 2) {
                    // 下载
                    int loadingType = VideoEditMgr.download(
                            1,
                            item.propertyFile,
                            item.cacheFile,
                            new DownloadUICallBack() {
                                @Override
                                public void onLoaded(String path) {
                                    VideoEditActivity.this.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (item != null) {
                                                // Marking the item 3 sends a later selection down
                                                // the cached branch. The path and id are recorded
                                                // only after the download succeeds, so a failure
                                                // leaves the previous music in place.
                                                item.loadState = 3;

                                                musicPath = item.cacheFile;
                                                currentMusicId = item.mid;
                                            }
                                            if (musicBar != null) {
                                                musicBar.notifyCurrentItem();
                                            }
                                            playVideo();
                                        }
                                    });
                                }

                                @Override
                                public void onError() {
                                    VideoEditActivity.this.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            ToastUtils.show(VideoEditActivity.this, R.string.str_video_edit_music_download_fail);
                                            if (item != null) {
                                                // On failure the item is set to state 1 and its row
                                                // is redrawn. musicPath is untouched.
                                                item.loadState = 1;
                                            }
                                            if (musicBar != null) {
                                                musicBar.notifyCurrentItem();
                                            }
                                        }
                                    });
                                }

                                @Override
                                public void onProgress(final int percent) {
                                    VideoEditActivity.this.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (item != null) {
                                                // Progress is stored on the item itself, and the bar
                                                // redraws the current row from it.
                                                item.progress = percent;
                                            }
                                            if (musicBar != null) {
                                                musicBar.notifyCurrentItem();
                                            }
                                        }
                                    });
                                }
                            });
                    // Shows the kind of download that is running according to the returned type. A
                    // zero or unknown type shows nothing.
                    showDownloadingToast(loadingType);
                } else if (item.loadState == 3) {
                    musicPath = item.cacheFile;
                    currentMusicId = item.mid;
                    playVideo();
                }
            }
        }

        @Override
        public void onStillLoading(MusicItem item) {
            ToastUtils.show(VideoEditActivity.this, R.string.str_video_edit_music_downloading);
        }

        @Override
        public boolean isOtherItemLoading() {
            // A positive type means another asset is still downloading. A toast names its kind and
            // true is returned, so only one download runs at a time.
            int loadingType = VideoEditMgr.getCurrentLoadingType();
            if (loadingType > 0) {
                showDownloadingToast(loadingType);
                return true;
            }
            return false;
        }
    };

    /**
     * Same flow as the music listener, using download type 3. A filter is applied through
     * setFilter instead of by rebuilding the whole source.
     */
    private VideoFilterBar.OnFilterEditListener filterEditListener = new VideoFilterBar.OnFilterEditListener() {
        @Override
        public void onSelectedFilter(final VideoFilterItem item) {
            if (item == null) {
                return;
            }
            // The original item clears filterItem first, so later playVideo calls and ProduceData
            // also carry no filter, and then removes the filter from the engine.
            if (item.isOriginal) {
                filterItem = null;
                removeFilter();
            } else {
                if (item.loadState == 2) {
                    int loadingType = VideoEditMgr.download(
                            3,
                            item.propertyFile,
                            item.cacheFile,
                            new DownloadUICallBack() {
                                @Override
                                public void onLoaded(String fileName) {
                                    VideoEditActivity.this.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (item != null) {
                                                item.loadState = 3;
                                            }
                                            if (filterBar != null) {
                                                filterBar.notifyCurrentItem();
                                            }
                                            // filterItem is replaced only after a successful
                                            // download, so a failed download keeps the previous
                                            // filter active.
                                            filterItem = item;
                                            applyFilter();
                                        }
                                    });
                                }

                                @Override
                                public void onError() {
                                    VideoEditActivity.this.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            ToastUtils.show(VideoEditActivity.this, R.string.str_video_edit_filter_download_fail);
                                            if (item != null) {
                                                item.loadState = 1;
                                            }
                                            if (filterBar != null) {
                                                filterBar.notifyCurrentItem();
                                            }
                                        }
                                    });
                                }

                                @Override
                                public void onProgress(final int percent) {
                                    VideoEditActivity.this.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (item != null) {
                                                item.progress = percent;
                                            }
                                            if (filterBar != null) {
                                                filterBar.notifyCurrentItem();
                                            }
                                        }
                                    });
                                }
                            });
                    showDownloadingToast(loadingType);
                } else if (item.loadState == 3) {
                    // A cached filter is applied at once without reloading the clips.
                    filterItem = item;
                    applyFilter();
                }
            }
        }

        @Override
        public void onStillLoading(VideoFilterItem item) {
            ToastUtils.show(VideoEditActivity.this, R.string.str_video_edit_filter_downloading);
        }

        @Override
        public boolean isOtherItemLoading() {
            int loadingType = VideoEditMgr.getCurrentLoadingType();
            if (loadingType > 0) {
                showDownloadingToast(loadingType);
                return true;
            }
            return false;
        }
    };
    /**
     * Gates and handles sticker picks. Placing a sticker also closes the sticker panel and forces
     * the bottom bar back into view.
     */
    private StickerHelper.OnStickerClickListener stickerClickListener = new StickerHelper.OnStickerClickListener() {

        @Override
        public boolean onStickerCountLimit() {
            // Refuses once six or more stickers are placed. For example, with six stickers on
            // screen, a seventh pick shows the limit toast and returns true.
            if (stickerItems != null && !stickerItems.isEmpty() && stickerItems.size() >= 6) {
                ToastUtils.show(VideoEditActivity.this, R.string.max_sticker_tips);
                return true;
            }
            return false;
        }

        @Override
        public void onSelectSticker(final VideoStickerItem item) {
            if (item == null) {
                return;
            }
            // Downloads item.resources into cacheFile with type 2, the sticker type in
            // showDownloadingToast. A cached item (state 3) is placed immediately.
            if (item.loadState == 2) {
                int loadingType = VideoEditMgr.download(
                        2,
                        item.resources,
                        item.cacheFile,
                        new DownloadUICallBack() {
                            @Override
                            public void onLoaded(String fileName) {
                                VideoEditActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Closes the panel and shows the bottom bar without
                                        // animation. The bottomBarTag marker makes any hide
                                        // animation still running in showBottomBar end without
                                        // hiding the bar.
                                        if (stickerHelper != null) {
                                            stickerHelper.hide();
                                        }
                                        if (bottomBar != null) {
                                            bottomBar.clearAnimation();
                                            bottomBar.setVisibility(View.VISIBLE);
                                            bottomBar.setTag(bottomBarTag);
                                        }
                                        BPViewUtils.setViewGone(popView);
                                        BPViewUtils.setViewVisible(backView);

                                        if (item != null) {
                                            // Set to 3 before addSticker so the sticker bar's row
                                            // shows the loaded state. addSticker reads
                                            // item.cacheFile, which the download has just filled.
                                            item.loadState = 3;
                                        }
                                        if (stickerHelper != null) {
                                            stickerHelper.notifyCurrentItem();
                                        }
                                        addSticker(item);
                                    }
                                });
                            }

                            @Override
                            public void onError() {
                                VideoEditActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ToastUtils.show(VideoEditActivity.this, R.string.str_video_edit_sticker_download_fail);
                                        if (item != null) {
                                            item.loadState = 1;
                                        }
                                        if (stickerHelper != null) {
                                            stickerHelper.notifyCurrentItem();
                                        }
                                    }
                                });
                            }

                            @Override
                            public void onProgress(final int percent) {
                                VideoEditActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (item != null) {
                                            item.progress = percent;
                                        }
                                        if (stickerHelper != null) {
                                            stickerHelper.notifyCurrentItem();
                                        }
                                    }
                                });
                            }
                        });
                showDownloadingToast(loadingType);
            } else if (item.loadState == 3) {
                if (stickerHelper != null) {
                    stickerHelper.hide();
                }
                if (bottomBar != null) {
                    bottomBar.clearAnimation();
                    bottomBar.setVisibility(View.VISIBLE);
                    bottomBar.setTag(bottomBarTag);
                }
                BPViewUtils.setViewGone(popView);
                BPViewUtils.setViewVisible(backView);

                addSticker(item);
            }
        }

        @Override
        public void onStillLoading(VideoStickerItem item) {
            ToastUtils.show(VideoEditActivity.this, R.string.str_video_edit_sticker_downloading);
        }

        @Override
        public boolean isOtherItemLoading() {
            int loadingType = VideoEditMgr.getCurrentLoadingType();
            if (loadingType > 0) {
                showDownloadingToast(loadingType);
                return true;
            }
            return false;
        }
    };

    /**
     * Each page gets its own listener holding that page, so delete and touch events can locate it
     * in stickerPages by identity.
     */
    private void bindControlListener(VideoStickerPage sticker) {
        if (sticker != null) {
            sticker.setOnControlClickListener(new StickerOnControlListenerImpl(sticker));
        }
    }

    /**
     * Maps loading types to messages: 1 is music, 2 is sticker and 3 is filter. Any other value
     * shows nothing.
     */
    private void showDownloadingToast(int loadingType) {
        if (loadingType == 1) {
            ToastUtils.show(this, R.string.str_video_edit_music_downloading);
        } else if (loadingType == 2) {
            ToastUtils.show(this, R.string.str_video_edit_sticker_downloading);
        } else if (loadingType == 3) {
            ToastUtils.show(this, R.string.str_video_edit_filter_downloading);
        }
    }

    /**
     * Appends the item and a new page to the parallel lists and places the page at its computed
     * pixel position. An early return before touching either list keeps the two lists the same
     * length.
     */
    private void addSticker(VideoStickerItem item) {
        if (stickerAddPage == null) {
            return;
        }
        // Handles are hidden on existing pages so that only the newly added sticker shows its
        // controls.
        hideStickerControls();
        if (stickerItems == null) {
            stickerItems = new ArrayList<>();
        }
        stickerItems.add(item);
        VideoStickerPage sticker = new VideoStickerPage(this);
        bindControlListener(sticker);
        // The sticker's own location is used first. If none is found, a default rect of 0 to 0.33
        // on both axes is used, in the same fractional units that getStickerRect produces.
        if (item.tRectF == null) {
            item.tRectF = Utils.getStickerLocationRectF(item.sticker, item.cacheFile);
        }
        if (item.tRectF == null) {
            item.tRectF = new TRectF(0f, 0f, 0.33f, 0.33f);
        }
        // Converts the fractional rect to pixels within the current surface size, with rotation 0
        // and the item's alignment.
        TRect realRect = TSticker.calcRealRect(item.tRectF, new TSize(surfaceWidth, surfaceHeight), 0, item.alignment);
        // init
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(surfaceWidth, surfaceHeight);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT); // 在父容器居中
        stickerAddPage.addView(sticker, layoutParams);
        // Keeps the watermark drawn above the new sticker.
        if (waterMarkPage != null) {
            waterMarkPage.bringToFront();
        }
        if (stickerPages == null) {
            stickerPages = new ArrayList<>();
        }
        // The page is appended after its item so that both lists share the same index for this
        // sticker.
        stickerPages.add(sticker);
        sticker.setInfo(item, realRect.getWidth(), realRect.getHeight());
        sticker.setImageInitDimen(realRect.getWidth(), realRect.getHeight());
        sticker.setScreenDimen(surfaceWidth, surfaceHeight);
        sticker.setMargin(realRect.getLeft(), realRect.getTop());
        sticker.invalidate();
        sticker.showControl(true);
    }

    /**
     * Turns off handles on every VideoStickerPage child, including the watermark page.
     */
    private void hideStickerControls() {
        if (stickerAddPage != null) {
            int count = stickerAddPage.getChildCount();
            for (int index = 0; index < count; index++) {
                View child = stickerAddPage.getChildAt(index);
                if (child instanceof VideoStickerPage) {
                    ((VideoStickerPage) child).showControl(false);
                }
            }
        }
    }

    /**
     * Looks up the watermark for VideoEditMgr.currentTid. With none, the video has no watermark. A
     * cached file is added at once; otherwise it is downloaded and added on the UI thread.
     */
    private void loadWaterMark() {
        final WaterMark mark = VideoEditMgr.getWaterMark(VideoEditMgr.currentTid);
        if (mark == null) {
            return;
        }
        String cacheFile = VideoEditMgr.getWaterMarkPath(mark);
        if (!TextUtils.isEmpty(cacheFile)) {
            addWaterMarkPage(mark, cacheFile);

        } else {
            VideoEditMgr.downloadWaterMark(mark, new DownloadUICallBack() {
                @Override
                public void onLoaded(final String filePath) {
                    VideoEditActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            addWaterMarkPage(mark, filePath);
                        }
                    });
                }

                @Override
                public void onError() {
                    // A failed download is only logged. Editing continues without a watermark, and
                    // onComplete later logs that it was not ready.
                    HashMap<String, String> pageProps = new HashMap<>(1);
                    pageProps.put("Info", "waterMark_download_failed");
                    AliAnalytics.logEventV3(null, "VE_WaterMark", "Bhv_VE_WaterMark", null, pageProps);
                }

                @Override
                public void onProgress(int percent) {

                }
            });
        }
    }

    /**
     * Builds a non-interactive sticker page from the WaterMark and places it at its configured
     * position, shifted by its margins.
     */
    private void addWaterMarkPage(WaterMark mark, String filePath) {
        waterMarkItem = new VideoStickerItem(0, mark);
        waterMarkItem.cacheFile = filePath;
        waterMarkPage = new VideoStickerPage(this);
        // Disabled, and later set to reject all touches and show no controls, so the user cannot
        // move or delete it.
        waterMarkPage.setEnabled(false);
        if (waterMarkItem.tRectF == null) {
            waterMarkItem.tRectF = Utils.getWaterMarkLocationRectF(waterMarkItem.waterMark, filePath);
        }
        TRect realRect = TSticker.calcRealRect(waterMarkItem.tRectF, new TSize(surfaceWidth, surfaceHeight), 0, waterMarkItem.alignment);

        // 按水印位置偏移边距
        int marginX = waterMarkItem.marginX;
        int marginY = waterMarkItem.marginY;
        // Margins are applied only when either one is positive. Both edges move by the same
        // amount, so the width and height are unchanged.
        if (marginX > 0 || marginY > 0) {

            int left = realRect.getLeft();
            int top = realRect.getTop();
            int right = realRect.getRight();
            int bottom = realRect.getBottom();

            // Positions 1, 2, 4 and 5 shift right and down; 3 and 6 shift left and down; 7 and 8
            // shift right and up; 9 shifts left and up; any other value is not shifted. For
            // example, position 9 with marginX 20 and marginY 10 moves a rect at left 900, top
            // 1800 to 880, 1790.
            switch (waterMarkItem.position) {
                case 1:
                case 2:
                case 4:
                case 5:
                    left += marginX;
                    top += marginY;
                    right += marginX;
                    bottom += marginY;
                    break;
                case 3:
                case 6:
                    left -= marginX;
                    top += marginY;
                    right -= marginX;
                    bottom += marginY;
                    break;
                case 7:
                case 8:
                    left += marginX;
                    top -= marginY;
                    right += marginX;
                    bottom -= marginY;
                    break;
                case 9:
                    left -= marginX;
                    top -= marginY;
                    right -= marginX;
                    bottom -= marginY;
                    break;
                default:
                    break;
            }

            realRect.setLeft(left);
            realRect.setTop(top);
            realRect.setRight(right);
            realRect.setBottom(bottom);
        }
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(surfaceWidth, surfaceHeight);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT); // 在父容器居中
        // Added on top of the stickers already present. addSticker and onImgTouched bring it to
        // the front again later.
        stickerAddPage.addView(waterMarkPage, layoutParams);

        waterMarkPage.setInfo(waterMarkItem, realRect.getWidth(), realRect.getHeight());
        waterMarkPage.setImageInitDimen(realRect.getWidth(), realRect.getHeight());
        waterMarkPage.setScreenDimen(surfaceWidth, surfaceHeight);
        waterMarkPage.setMargin(realRect.getLeft(), realRect.getTop());
        waterMarkPage.invalidate();
        waterMarkPage.setDisallowAllTouch(true);
        waterMarkPage.showControl(false);
    }

    /**
     * Rebuilds the complete data source from the current fields instead of patching it, so
     * changing or removing music also reapplies the current filter and clip list.
     */
    private void playVideo() {
        if (engine != null) {
            VideoParam param = new VideoParam();
            if (!TextUtils.isEmpty(musicPath)) {
                param.musicInfo = new TMusicInfo();
                param.musicInfo.musicPath = musicPath;
                param.musicInfo.repeat = true;
            }
            if (filterItem != null) {
                param.filterFile = filterItem.cacheFile;
                param.filterAlgId = filterItem.filterAlgId;
                param.defaultIntensity = filterItem.defaultIntensity;
            }
            param.videoEditPath = VideoEditMgr.getVideoEditTmpDir();
            param.videoList = videoPaths;
            engine.setDataSource(param);
            engine.playVideo(!paused);
            // Volumes are reapplied after every new source. Focus follows paused, so a change made
            // in the background neither plays nor takes focus.
            engine.setVolume(videoVolume, musicVolume);

            if (paused) {
                abandonFocus(this);
            } else {
                requestFocus(this, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
            }
            // With no track selected, the music bar's volume control is reset.
            if (TextUtils.isEmpty(musicPath) && musicBar != null) {
                musicBar.resetVolume(true);
            }
        }
    }

    /**
     * Percent values, 50 by default. hasEdits treats any video volume other than 50 as an edit.
     */
    private int videoVolume = 50;
    private int musicVolume = 50;

    private void setVolume(int videoPercent, int musicPercent) {
        videoVolume = videoPercent;
        musicVolume = musicPercent;
        if (engine != null) {
            engine.setVolume(videoPercent, musicPercent);
        }
    }

    /**
     * Sends only the filter fields, changing the look of the preview without a new data source.
     * Does nothing until a filter is selected.
     */
    private void applyFilter() {
        if (engine == null || filterItem == null) {
            return;
        }
        VideoParam param = new VideoParam();
        param.filterFile = filterItem.cacheFile;
        param.filterAlgId = filterItem.filterAlgId;
        param.defaultIntensity = filterItem.defaultIntensity;
        engine.setFilter(param);
    }

    private void removeFilter() {
        if (engine != null) {
            engine.removeFilter();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        VideoEditReceiver.sendCloseMusicAction(this); //关闭音乐列表播放

        // startTime is taken before any probing, so the 1000 ms back-press delay includes the time
        // spent probing the media.
        startTime = SystemClock.elapsedRealtime();
        fromCamera = getIntent().getBooleanExtra("from_camera", false);
        // Only the first clip is probed. Its size, duration and creation time stand for the whole
        // list.
        videoPaths = getIntent().getStringArrayListExtra("extra_video_path_list");
        orientation = getIntent().getIntExtra("Orientation", -1);
        String path = null;
        if (videoPaths != null && !videoPaths.isEmpty()) {
            path = videoPaths.get(0);
        }
        if (!TextUtils.isEmpty(path)) {
            TMediaInfo mediaInfo = TMediaInfo.getMediaInfo(path);
            videoDuration = mediaInfo.mDuration;
            creationTime = mediaInfo.mCreationTime;
            videoWidth = mediaInfo.mVideoWidth;
            videoHeight = mediaInfo.mVideoHeight;
            // -1 means the intent carried no orientation, so the media rotation is used instead.
            if (orientation == -1) {
                orientation = mediaInfo.mVideoRotation;
            }
            // A negative value such as -90 becomes 90 before the portrait-swap test.
            orientation = Math.abs(orientation);
            if (orientation == 90 || orientation == 270) {
                videoWidth = mediaInfo.mVideoHeight;
                videoHeight = mediaInfo.mVideoWidth;
            }
        }
        // The engine and its progress listener are set up before super.onCreate.
        engine = new VideoEditEngine();
        engine.setOnPlayProgressListener(playProgressListener);
        super.onCreate(savedInstanceState);
    }

    /**
     * Built in initWindow on API 23 and above, and 0 otherwise. It is reapplied in onResume, after
     * the concat dialog and when the back dialog is dismissed, to restore the immersive bars.
     */
    private int systemUiFlags;

    /**
     * Keeps the screen on. On API 23 and above it also makes the status bar transparent with light
     * icons and hides the navigation bar with sticky immersion. Any exception is printed and the
     * window keeps what was already set.
     */
    @Override
    public void initWindow() {
        try {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                getWindow().setStatusBarColor(Color.TRANSPARENT);
                systemUiFlags = getWindow().getDecorView().getSystemUiVisibility();
                systemUiFlags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR |
                        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                        View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
                getWindow().getDecorView().setSystemUiVisibility(systemUiFlags);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int generateIdLayout() {
        return R.layout.ve_activity_video_edit;
    }

    /**
     * Wires every view to its listener, sizes the sticker container to the fitted video size, and
     * then positions it with updateLayout.
     */
    @Override
    public void initViewsV1() {
        rootView = findViewById(R.id.root_view);
        rootView.setOnClickListener(clickListener);
        stickerAddPage = (StickerAddPage) findViewById(R.id.video_sticker_add_page);
        stickerAddPage.setOnClickListener(clickListener);

        textureView = (TextureView) findViewById(R.id.texture_view);
        textureView.setSurfaceTextureListener(surfaceListener);
        backView = (ImageView) findViewById(R.id.back_iv);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackAction();
            }
        });
        popView = findViewById(R.id.pop_view);
        popView.setOnClickListener(clickListener);
        TextView nextTextView = (TextView) findViewById(R.id.next_tv);
        nextTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onComplete();
            }
        });
        musicTab = (TextView) findViewById(R.id.music_tv);
        stickerTab = (TextView) findViewById(R.id.sticker_tv);
        filterTab = (TextView) findViewById(R.id.filter_tv);
        musicTab.setOnClickListener(clickListener);
        stickerTab.setOnClickListener(clickListener);
        filterTab.setOnClickListener(clickListener);
        bottomBar = findViewById(R.id.bottom_bar);
        musicBar = (VideoEditMusicBar) findViewById(R.id.video_edit_music_bar);
        musicBar.setMusicEditListener(musicEditListener);
        filterBar = (VideoFilterBar) findViewById(R.id.video_edit_filter_bar);
        filterBar.setOnFilterEditListener(filterEditListener);
        RecyclerView stickerBar = (RecyclerView) findViewById(R.id.video_sticker_bar);
        stickerHelper = new StickerHelper(stickerBar);
        stickerHelper.setStickerClickListener(stickerClickListener);
        // When the clip size is known, the container is sized to the video fitted into the real
        // screen size, so the sticker overlay covers exactly the visible video.
        if (videoWidth > 0 && videoHeight > 0) {
            int screenW = BTScreenUtils.getScreenWidth(this);
            int screenH = BTScreenUtils.getRealScreenHeight(this);
            int[] widthAndHeight = VideoEditMgr.getFitInVideoSize(videoWidth, videoHeight, screenW, screenH);
            int videoW = widthAndHeight[0];
            int videoH = widthAndHeight[1];
            ViewGroup.LayoutParams params = stickerAddPage.getLayoutParams();
            if (params != null) {
                params.width = videoW;
                params.height = videoH;
                stickerAddPage.setLayoutParams(params);
            }
        }
        updateLayout();
    }

    /**
     * Places the container and pads the bottom bar based on the video and screen height-to-width
     * ratios.
     */
    private void updateLayout() {
        int screenWidth = ScreenUtils.getScreenWidth(this, true);
        int screenHeight = ScreenUtils.getScreenHeight(this, true);
        float videoRealRatio = 1;//真实比例：视频高度/视频宽度
        if (videoWidth > 0) {
            videoRealRatio = videoHeight * 1.0f / videoWidth;
        }
        float screenRatio = screenHeight / (screenWidth * 1.0f);
        // Exact float equality: a 1080x1920 clip on a 1080x1920 screen gives 1920/1080, which
        // equals 16f/9f, and is pinned to the top. A 720x1280 clip also matches, but 1080x2340
        // screens do not.
        if (videoWidth > 0 && videoRealRatio == (16f / 9f) && screenRatio == (16f / 9f)) {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) stickerAddPage.getLayoutParams();
            if (params != null) {
                params.gravity = Gravity.TOP;
                params.topMargin = 0;
                stickerAddPage.setLayoutParams(params);
            }
        } else {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) stickerAddPage.getLayoutParams();
            if (params != null) {
                //非相机提交过来的视频才去居中显示
                if (fromCamera) {
                    // Portrait or square camera clips sit 44 dp below the top. Landscape camera
                    // clips and every non-camera clip are centred.
                    if (videoWidth != 0 && videoHeight != 0 && videoWidth <= videoHeight) {
                        params.gravity = Gravity.TOP;
                        params.topMargin = ScreenUtils.dp2px(this, 44);
                    } else {
                        params.gravity = Gravity.CENTER;
                    }
                } else {
                    params.gravity = Gravity.CENTER;
                }
                stickerAddPage.setLayoutParams(params);
            }
            // Screens taller than 16:9, for example 1080x2340, get 44 dp of bottom padding on the
            // bottom bar.
            if (screenRatio > (16f / 9f)) { //超过满版的屏幕
                bottomBar.setPadding(0, 0, 0, ScreenUtils.dp2px(this, 44));
            }
        }
    }

    /**
     * True when a filter or music is set, the video volume differs from 50, or any sticker is
     * placed. The watermark is not counted; onComplete checks it separately.
     */
    private boolean hasEdits() {
        boolean hasEdits = filterItem != null || musicPath != null || videoVolume != 50;
        if (!hasEdits && stickerItems != null && !stickerItems.isEmpty()) {
            hasEdits = true;
        }
        return hasEdits;
    }

    /**
     * With edits, the user is asked to confirm. Without edits, the screen finishes only after 1000
     * ms since onCreate, and only when the engine is null or reports no initialised player;
     * otherwise the press is ignored.
     */
    private void onBackAction() {
        if (hasEdits()) {
            showBackDialog();
        } else {
            if (SystemClock.elapsedRealtime() - startTime > 1000) {
                if (engine == null || !engine.isPlayerInit()) {
                    finish();
                }
            }
        }
    }

    /**
     * Stops animated stickers on every placed page. It runs in onDestroy before the lists are
     * cleared.
     */
    private void stopAllWebP() {
        if (stickerPages != null) {
            for (VideoStickerPage sticker : stickerPages) {
                sticker.stopWebP();
            }
        }
    }

    /**
     * Logs the chosen asset ids and hides sticker handles. It then takes either the pass-through
     * path, with no edits and no watermark, or the render path.
     */
    private void onComplete() {
        logEvent21("Complete", null, addActionToLog());
        hideStickerControls();
        HashMap<String, String> pageProps;
        //没有加载完水印
        WaterMark mark = VideoEditMgr.getWaterMark(VideoEditMgr.currentTid);
        // A watermark is configured but not yet loaded, so this is logged and production continues
        // without it.
        if (mark != null && waterMarkItem == null) {
            pageProps = new HashMap<>(1);
            pageProps.put("Info", "waterMark_not_ready");
            AliAnalytics.logEventV3(null, "VE_WaterMark", "Bhv_VE_WaterMark", null, pageProps);
        }
        // Nothing to render. Several clips are concatenated; a single clip is copied to a fresh
        // output path in the background.
        if (!hasEdits() && waterMarkItem == null) {
            if (videoPaths != null) {
                if (videoPaths.size() > 1) {
                    concatVideos();
                } else {
                    final String sourcePath = videoPaths.get(0);
                    final String outputPath = VideoEditMgr.makeOutputVideoFilePath();
                    BTExecutorService.execute(new Runnable() {
                        @Override
                        public void run() {
                            final boolean copied = FileUtils.copyFile(sourcePath, outputPath);
                            // A failed copy deletes any partial output and shows a toast. The
                            // activity stays open so the user can retry.
                            if (!copied) {
                                com.dw.core.utils.FileUtils.deleteFileOrFolder(outputPath);
                            }
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (copied) {
                                        finishWithVideo(outputPath, videoDuration, false);
                                    } else {
                                        ToastUtils.show(VideoEditActivity.this, R.string.str_video_edit_produce_fail);
                                    }
                                }
                            });
                        }
                    });
                }
            }
        } else {
            // Render path: the wait dialog stays up while ProduceData is assembled and the clips
            // are copied off the main thread.
            showBTWaittingDialog(false, systemUiFlags);
            BTExecutorService.execute(new Runnable() {
                @Override
                public void run() {
                    if (videoPaths == null || videoPaths.isEmpty()) {
                        return;
                    }
                    final ProduceData data = new ProduceData();
                    List<StickerUI> stickerUIList = collectStickers();
                    if (stickerUIList != null && !stickerUIList.isEmpty()) {
                        data.stickerList = stickerUIList;
                    }
                    data.videoWidth = videoWidth;
                    data.videoHeight = videoHeight;
                    if (!TextUtils.isEmpty(musicPath)) {
                        data.musicPath = musicPath;
                    }
                    data.videoVolume = videoVolume;
                    data.musicVolume = musicVolume;
                    if (filterItem != null) {
                        data.filterAlgId = filterItem.filterAlgId;
                        data.filterFile = filterItem.cacheFile;
                        data.defaultIntensity = filterItem.defaultIntensity;
                    }
                    // The list is attached to data before it is filled; later additions are seen
                    // through data.videoList because it is the same object. If any clip's copy
                    // fails, an error is shown instead of finishing.
                    final List<String> videoList = new ArrayList<>(videoPaths.size());
                    data.videoList = videoList;
                    VideoEditMgr.setProduceData(data);
                    boolean copyFailed = false;
                    for (String videoPath : videoPaths) {
                        // A clip whose temp path comes back empty is skipped without marking the
                        // copy as failed.
                        String tmpPath = VideoEditMgr.generateTmpVideoPath(videoPath); // 复制临时目录
                        if (!TextUtils.isEmpty(tmpPath)) {
                            if (FileUtils.copyFile(videoPath, tmpPath)) {
                                videoList.add(tmpPath);
                            } else {
                                copyFailed = true;
                            }
                        }
                    }
                    final boolean failed = copyFailed;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideBTWaittingDialog();
                            if (failed) {
                                ToastUtils.show(VideoEditActivity.this, R.string.str_video_edit_produce_fail);
                            } else if (!videoList.isEmpty()) {
                                // Finishes with the first copied clip path and a duration of 0.
                                // produce is false, so nothing is added to the media store here.
                                finishWithVideo(videoList.get(0), 0, false);
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * Concatenates every clip into one mp4 in the background. The outcome goes to onConcatDone on
     * the UI thread.
     */
    private void concatVideos() {
        showBTWaittingDialog(false, systemUiFlags);
        BTExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                TFFWrapper ffWrapper = new TFFWrapper();
                // The callback ignores all notifications and returns 0.
                ffWrapper.sCallback = new TFFWrapper.TCallback() {
                    @Override
                    public int onNotifyCallback(int utype, int arg1, int arg2) {
                        return 0;
                    }
                };
                // UTC转GMT时间
                if (TextUtils.isEmpty(creationTime)) {
                    creationTime = String.valueOf(System.currentTimeMillis());
                } else {
                    creationTime = BPDateUtils.transferUTC2GMT(creationTime);
                }
                int status = -1;
                int totalDuration = 0;
                String outputPath = VideoEditMgr.makeOutputVideoFilePath();
                try {
                    // 多个视频拼接成一个mp4
                    status = ffWrapper.concat(videoPaths, creationTime, -orientation, outputPath);
                    if (status == 0) {
                        TMediaInfo mediaInfo = TMediaInfo.getMediaInfo(outputPath);
                        // ms
                        totalDuration = mediaInfo.mDuration;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // Any failure deletes the partial output file before it is reported.
                if (status != 0) {
                    com.dw.core.utils.FileUtils.deleteFileOrFolder(outputPath);
                }
                onConcatDone(status, totalDuration, outputPath);
            }
        });
    }

    /**
     * Runs on the UI thread. It hides the dialog and restores the immersive flags, then finishes
     * with the video on success, or shows a toast and finishes on failure.
     */
    private void onConcatDone(final int status, final int duration, final String path) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideBTWaittingDialog();
                if (getWindow() != null) {
                    getWindow().getDecorView().setSystemUiVisibility(systemUiFlags);
                }
                if (status == 0) {
                    finishWithVideo(path, duration, true);
                } else {
                    ToastUtils.show(VideoEditActivity.this, R.string.str_video_edit_produce_fail);
                    finish();
                }
            }
        });
    }

    /**
     * Broadcasts the path and duration before finishing. When produce is true, the file is added
     * to the media store and its mapped id saved in the background, after the activity has
     * finished.
     */
    private void finishWithVideo(final String path, final int duration, final boolean produce) {
        VideoEditReceiver.sendVideoEditDone(this, path, duration);
        finish();
        VideoEditReceiver.videoFrom = 0;
        if (produce) {
            BTExecutorService.execute(new Runnable() {
                @Override
                public void run() {
                    VEVideoUtils.addVideoToMediaStore(path);
                    long id = MediaStoreMgr.getMapId(path);
                    MediaFileConfig.getInstance().saveMediaFileId(id);
                }
            });
        }
    }

    /**
     * Pairs pages and items by index into StickerUI entries with pixel-independent rects, then
     * appends the watermark last when both its item and page exist.
     */
    private List<StickerUI> collectStickers() {
        List<StickerUI> result = new ArrayList<>();
        if (stickerPages != null && !stickerPages.isEmpty()) {
            if (stickerItems != null && !stickerItems.isEmpty()) {
                VideoStickerPage stickerPage;
                VideoStickerItem item = null;
                for (int index = 0; index < stickerPages.size(); index++) {
                    stickerPage = stickerPages.get(index);
                    if (index < stickerItems.size()) {
                        item = stickerItems.get(index);
                    }
                    if (item != null) {
                        StickerUI stickerUI = new StickerUI();
                        stickerUI.alignment = item.alignment;
                        stickerUI.resources = item.cacheFile;
                        result.add(stickerUI);
                        if (stickerPage != null) {
                            // The page rotation is stored as its complement, so a page rotated 30
                            // degrees gives 330.
                            stickerUI.rotation = 360 - (int) stickerPage.getStickerRotation();
                            stickerUI.rect = getStickerRect(stickerPage);
                        }
                    }
                }
            }
        }
        StickerUI waterMarkItem = null;
        if (this.waterMarkItem != null && waterMarkPage != null) {
            waterMarkItem = new StickerUI();
            waterMarkItem.alignment = this.waterMarkItem.alignment;
            waterMarkItem.resources = this.waterMarkItem.cacheFile;
            waterMarkItem.rotation = 360 - (int) waterMarkPage.getStickerRotation();
            waterMarkItem.rect = getStickerRect(waterMarkPage);

        }
        if (waterMarkItem != null) {
            result.add(waterMarkItem);
        }
        return result;
    }

    /**
     * Adds the stickerLayout offset inside the page to the displayLayout offset inside that,
     * giving a pixel position within the surface-sized page. That position is divided by the
     * surface size: on a 1080x1920 surface, left 108, top 192 and a size of 216x384 give 0.1, 0.1,
     * 0.3, 0.3. An exception leaves the rect fields still unset at their defaults.
     */
    private TRectF getStickerRect(VideoStickerPage stickerPage) {
        TRectF rectF = new TRectF();
        try {
            RelativeLayout content = stickerPage.stickerLayout;
            RelativeLayout sticker = stickerPage.displayLayout;

            int left = content.getLeft() + sticker.getLeft();
            float rectLeft = left * 1.0f / surfaceWidth;
            int top = content.getTop() + sticker.getTop();
            float rectTop = top * 1.0f / surfaceHeight;
            float rectRight = (left + sticker.getWidth()) * 1.0f / surfaceWidth;
            float rectBottom = (top + sticker.getHeight()) * 1.0f / surfaceHeight;

            rectF.setLeft(rectLeft);
            rectF.setTop(rectTop);
            rectF.setRight(rectRight);
            rectF.setBottom(rectBottom);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rectF;
    }

    /**
     * Slides the bottom bar in or out. A hide is skipped, or cancelled at the end of its
     * animation, when bottomBarTag is set; the marker is cleared when it is consumed.
     */
    private void showBottomBar(boolean show) {
        if (show) {
            if (bottomBar.getVisibility() == View.VISIBLE) {
                return;
            }
            AnimationSet animSet = BPViewUtils.transInAnimSetBottom();
            BPViewUtils.setViewVisible(bottomBar);
            bottomBar.startAnimation(animSet);
        } else {
            if (bottomBar.getVisibility() != View.VISIBLE) {
                return;
            }
            if (bottomBar.getTag() == bottomBarTag) {
                bottomBar.setTag(null);
                return;
            }
            AnimationSet animSet = BPViewUtils.transOutAnimSetBottom();
            // The bar stays visible while the slide-out runs and is set to gone only in
            // onAnimationEnd, so a tap on popView during the slide can cancel the hide.
            BPViewUtils.setViewVisible(bottomBar);
            animSet.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    bottomBar.clearAnimation();
                    // If popView or a sticker pick set the marker during the slide-out, the bar
                    // stays visible and the marker is consumed.
                    if (bottomBar.getTag() == bottomBarTag) {
                        bottomBar.setTag(null);
                        return;
                    }
                    BPViewUtils.setViewGone(bottomBar);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            bottomBar.startAnimation(animSet);
        }
    }

    /**
     * Each tab logs its click, opens its panel, clears the marker so the hide goes through, and
     * shows popView in place of the back button. Tapping popView reverses all of this at once.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == musicTab) {
                HashMap<String, String> params = new HashMap<>();
                params.put("itemType", "Button");
                params.put("itemId", "Music");
                VideoEditActivity.this.logEvent21("Click", null, params);
                if (musicBar != null) {
                    musicBar.show();
                }
                if (bottomBar != null) {
                    bottomBar.setTag(null);
                }
                showBottomBar(false);
                BPViewUtils.setViewVisible(popView);
                BPViewUtils.setViewGone(backView);
            } else if (v == stickerTab) {
                HashMap<String, String> params = new HashMap<>();
                params.put("itemType", "Button");
                params.put("itemId", "Paster");
                VideoEditActivity.this.logEvent21("Click", null, params);
                if (stickerHelper != null) {
                    stickerHelper.show();
                }
                if (bottomBar != null) {
                    bottomBar.setTag(null);
                }
                showBottomBar(false);
                BPViewUtils.setViewVisible(popView);
                BPViewUtils.setViewGone(backView);
            } else if (v == filterTab) {
                HashMap<String, String> params = new HashMap<>();
                params.put("itemType", "Button");
                params.put("itemId", "Filter");
                VideoEditActivity.this.logEvent21("Click", null, params);
                if (filterBar != null) {
                    filterBar.show();
                }
                if (bottomBar != null) {
                    bottomBar.setTag(null);
                }
                showBottomBar(false);
                BPViewUtils.setViewVisible(popView);
                BPViewUtils.setViewGone(backView);
            } else if (v == popView) {
                if (musicBar != null) {
                    musicBar.hide();
                }
                if (filterBar != null) {
                    filterBar.hide();
                }
                if (stickerHelper != null) {
                    stickerHelper.hide();
                }
                if (bottomBar != null) {
                    bottomBar.clearAnimation();
                    bottomBar.setVisibility(View.VISIBLE);
                    // The bar is shown instantly and marked, so a slide-out still running ends
                    // without hiding it.
                    bottomBar.setTag(bottomBarTag);
                }
                BPViewUtils.setViewGone(popView);
                BPViewUtils.setViewVisible(backView);
            } else if (v == stickerAddPage || v == rootView) {
                // Tapping empty space around the stickers hides every sticker handle.
                hideStickerControls();
            }
        }
    };

    /**
     * 贴纸控制接口实现类
     */
    public class StickerOnControlListenerImpl implements VideoStickerPage.OnControlClickListener {

        /**
         * The page this listener was created for. It is matched by identity against stickerPages.
         */
        private VideoStickerPage page;

        StickerOnControlListenerImpl(VideoStickerPage page) {
            this.page = page;
        }

        /**
         * Removes the page's index from both lists together to keep them aligned. The view is
         * removed from the container and its animation stopped even when the page is not found in
         * the list.
         */
        @Override
        public void onDeleteClicked() {
            if (stickerItems == null || stickerItems.isEmpty()) {
                return;
            }
            if (stickerPages == null || stickerPages.isEmpty()) {
                return;
            }
            int index = -1;
            for (int i = 0; i < stickerPages.size(); i++) {
                VideoStickerPage sticker = stickerPages.get(i);
                if (page == sticker) {
                    index = i;
                    break;
                }
            }
            if (index != -1) {
                try {
                    stickerItems.remove(index);
                    stickerPages.remove(index);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (page != null) {
                page.stopWebP();
            }
            stickerAddPage.removeView(page);
        }

        @Override
        public void onTextClicked() {

        }

        @Override
        public void onImgClicked() {

        }

        /**
         * The touched page shows its controls and moves to the top, with the watermark raised
         * again above it, while every other page hides its controls. The entry is moved to the end
         * of both lists, so for pages A, B, C a touch on A gives B, C, A, matching the drawing
         * order.
         */
        @Override
        public void onImgTouched() {
            if (stickerItems == null || stickerItems.isEmpty()) {
                return;
            }
            if (stickerPages == null || stickerPages.isEmpty()) {
                return;
            }
            int index = -1;
            for (int i = 0; i < stickerPages.size(); i++) {
                VideoStickerPage sticker = stickerPages.get(i);
                if (page == sticker) {
                    sticker.showControl(true);
                    sticker.bringToFront();
                    if (waterMarkPage != null) {
                        waterMarkPage.bringToFront();
                    }
                    index = i;
                } else {
                    sticker.showControl(false);
                }
            }
            if (index != -1) {
                VideoStickerItem temp = stickerItems.remove(index);
                stickerItems.add(temp);
                stickerPages.remove(page);
                stickerPages.add(page);
            }
        }

        @Override
        public void onStickerChanged() {
        }

    }

    /**
     * Clears paused, restores the immersive flags and resumes the engine. Focus is requested again
     * on the next playVideo or surface availability.
     */
    @Override
    public void onResume() {
        super.onResume();
        paused = false;
        if (getWindow() != null) {
            getWindow().getDecorView().setSystemUiVisibility(systemUiFlags);
        }
        if (engine != null) {
            engine.resumeVideo();
        }
        logEvent21("pageView", null, null);
    }

    /**
     * Sets paused before pausing the engine so callbacks that arrive afterwards see it. Audio
     * focus is released only when an engine exists.
     */
    @Override
    public void onPause() {
        super.onPause();
        paused = true;
        if (engine != null) {
            engine.pauseVideo();
            abandonFocus(this);
        }
    }

    /**
     * Clears the editor state in VideoEditMgr and stops sticker animations while the lists still
     * exist. The listener is detached before the engine is released. Then the bars are detached
     * and destroyed and the sticker lists and views are emptied.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        VideoEditMgr.clearEditor();
        stopAllWebP();
        if (engine != null) {
            engine.removeOnPlayProgressListener(playProgressListener);
            engine.releaseEngine();
        }
        if (musicBar != null) {
            musicBar.setMusicEditListener(null);
            musicBar.destroy();
        }
        if (filterBar != null) {
            filterBar.setOnFilterEditListener(null);
            filterBar.destroy();
        }
        if (stickerHelper != null) {
            stickerHelper.setStickerClickListener(null);
            stickerHelper.release();
        }
        if (stickerItems != null) {
            stickerItems.clear();
            stickerItems = null;
        }
        if (stickerPages != null) {
            stickerPages.clear();
            stickerPages = null;
        }
        if (stickerAddPage != null) {
            stickerAddPage.removeAllViews();
        }
    }

    /**
     * Builds a confirm/cancel dialog 80% of the screen width wide. Confirm finishes the activity;
     * any dismissal reapplies the immersive flags to the activity window.
     */
    private void showBackDialog() {
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.ve_bp_dialog, null);
        TextView title = (TextView) view.findViewById(R.id.title_tv);
        TextView msg = (TextView) view.findViewById(R.id.msg_tv);
        TextView confirm = (TextView) view.findViewById(R.id.confirm_tv);
        TextView cancel = (TextView) view.findViewById(R.id.cancel_tv);
        title.setText(R.string.str_video_edit_prompt);
        msg.setText(R.string.str_video_edit_back_tip);
        confirm.setText(R.string.bp_str_confirm);
        confirm.setVisibility(View.VISIBLE);
        cancel.setText(R.string.bp_str_cancel);
        cancel.setVisibility(View.VISIBLE);
        final Dialog dialog = new Dialog(this, R.style.ve_bp_custom_dialog);
        // 设置返回键可以退出
        dialog.setCancelable(true);
        // 设置点击其他区域可以退出
        dialog.setCanceledOnTouchOutside(true);
        // 获取屏幕尺寸
        DisplayMetrics dm = getResources().getDisplayMetrics();
        Window window = dialog.getWindow();
        if (window != null) {
            try {
                window.getDecorView().setSystemUiVisibility(systemUiFlags);
            } catch (Exception e) {
                e.printStackTrace();
            }
            int width = (int) (dm.widthPixels * 0.8f);
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
            // requestFeature() 必须设置在 setContentView 前面
            try {
                window.requestFeature(Window.FEATURE_NO_TITLE);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // An alpha of 0 makes the dialog window background fully transparent, so only the
            // inflated layout is drawn.
            window.setBackgroundDrawable(new ColorDrawable(0x00FFFFFF));
            window.setContentView(view, params);

        }
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                finish();
            }
        });

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                try {
                    getWindow().getDecorView().setSystemUiVisibility(systemUiFlags);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        dialog.show();
    }

    @Override
    public void onBackPressed() {
        onBackAction();
    }

    /**
     * Logs under the page name returned by getPageNameWithId, with the given behaviour id, item id
     * and properties.
     */
    private void logEvent21(String behId, String itemId, HashMap<String, String> map) {
        AliAnalytics.logEventV3("CommunityV3", getPageNameWithId(), behId, itemId, map);
    }


    /**
     * Collects the asset ids for the completion event: mid only while music is set, ftId for the
     * filter, and sid as a JSON array such as [12,34] for the non-null placed stickers.
     */
    public HashMap<String, String> addActionToLog() {
        HashMap<String, String> map = new HashMap<>();
        Gson gson = GsonUtil.createGson();
        if (!TextUtils.isEmpty(musicPath)) {
            map.put("mid", String.valueOf(currentMusicId));
        }
        if (filterItem != null) {
            map.put("ftId", String.valueOf(filterItem.ftId));
        }
        if (stickerItems != null && !stickerItems.isEmpty()) {
            List<Long> sidList = new ArrayList<>();
            for (VideoStickerItem sticker : stickerItems) {
                if (sticker != null) {
                    sidList.add(sticker.sid);
                }
            }
            if (!sidList.isEmpty()) {
                map.put("sid", gson.toJson(sidList));
            }
        }

        return map;
    }

    @Override
    public String getPageName() {
        return "BP_Video_Edit";
    }

    /**
     * Creates a listener with an empty callback the first time it is needed, so focus changes are
     * accepted but never acted on.
     */
    private static AudioManager.OnAudioFocusChangeListener getAudioFocusListener() {
        if (audioFocusListener == null) {
            audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
                @Override
                public void onAudioFocusChange(int focusChange) {

                }
            };
        }
        return audioFocusListener;
    }

    /**
     * Requests focus for STREAM_MUSIC with the given duration hint. Any exception is printed and
     * playback continues.
     */
    public static void requestFocus(Context context, int durationHint) {
        try {
            AudioManager amr = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            amr.requestAudioFocus(getAudioFocusListener(), AudioManager.STREAM_MUSIC, durationHint);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Abandons focus with the shared listener, then clears it so the next request creates a new
     * one.
     */
    public static void abandonFocus(Context context) {
        try {
            AudioManager amr = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            amr.abandonAudioFocus(getAudioFocusListener());
            audioFocusListener = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
