/*
 * Shared base for both ad video pages. It sets up a black full-screen window that stays on, stops
 * background music, and holds the player, the landing data and the view that shows them. A
 * subclass assigns mBTVideoPlayer, params and info, calls initVideoView to pick the full-screen or
 * normal view as mPlayerImp, then calls setOnPlayStatusCallback. Player events then flow through
 * that callback to mPlayerImp and to analytics. A source error gets one retry with caching off
 * before it is reported.
 */
package com.dw.btime.ad;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.dw.btime.MyApplication;
import com.dw.btime.R;
import com.dw.btime.ad.view.AdFullScreenView;
import com.dw.btime.ad.view.AdNormalScreenView;
import com.dw.btime.base_library.config.FileConfig;
import com.dw.btime.base_library.utils.BTLog;
import com.dw.btime.base_library.utils.BTScreenUtils;
import com.dw.btime.base_library.utils.DWStatusBarUtils;
import com.dw.btime.base_library.utils.DWViewUtils;
import com.dw.btime.base_library.view.AutoFixedTextureView;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.config.life.BaseActivity;
import com.dw.btime.config.music.BBMusicHelper;
import com.dw.btime.dto.AdOverlayNativeLandingPage;
import com.dw.btime.util.BTStatusBarUtil;
import com.dw.core.utils.V;
import com.dw.player.BTVideoPlayer;
import com.dw.player.OnPlayStatusCallback;
import com.dw.player.PlayerParams;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.upstream.HttpDataSource;

import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.HashMap;

import javax.net.ssl.SSLException;

public class AdVideoBaseActivity extends BaseActivity {
    private AudioManager audioManager;
    private boolean voiceOpen = false;
    protected static final int FULL_SCREEN = 0;
    protected static final int NOT_FULL_SCREEN = 1;
    /**
     * Holds whichever of mFullScreenView and normalView initVideoView made visible, and is null
     * before that call. The player callbacks forward their events to it.
     */
    protected AdVideoPlayerImp mPlayerImp;
    protected AdFullScreenView mFullScreenView;
    protected AdNormalScreenView normalView;
    protected ImageView backView;
    protected AdOverlayNativeLandingPage info;
    public BTVideoPlayer mBTVideoPlayer;
    //当前加载次数
    private int retryCount = 0;
    /**
     * This is the same object the player was built with. handlePlaybackError switches its cache
     * mode to 0 before reloading.
     */
    protected PlayerParams params;
    /**
     * Static, so it can be read without an instance; it is set true in onCreate and false in
     * onDestroy.
     */
    public static boolean isAdDetailAlive = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarFlag(Color.BLACK);
        isAdDetailAlive = true;
        BBMusicHelper.bbStop();
        // initView runs inside the base onCreate, so subclass code after super.onCreate already
        // has the views. A subclass that overrides initView must call super to get backView and
        // the two player views.
        initView();
    }

    @Override
    public void setUpStatusBar() {
        if (BTScreenUtils.hasNotchInScreen(this)) {
            DWStatusBarUtils.setStatusBarScreenV1(this, Color.BLACK, false);
        } else {
            BTStatusBarUtil.setNoStatusBarAndFullScreen(this, true);
        }
        // Keeps the screen on for the whole page, whichever status bar treatment was applied.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mPlayerImp != null) {
            // Resuming is left to the view implementation, while onPause always pauses the player
            // directly.
            mPlayerImp.onActivityResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        pauseVideo();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (audioManager != null) {
            // Gives up the focus taken in setVoiceStatus; both calls pass a null listener.
            audioManager.abandonAudioFocus(null);
            audioManager = null;
        }
        if (mPlayerImp != null) {
            mPlayerImp.onActivityDestroy();
        }
        isAdDetailAlive = false;
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Lets an existing player carry its own state across recreation.
        if (mBTVideoPlayer != null) {
            mBTVideoPlayer.onSaveInstanceState(savedInstanceState);
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (mBTVideoPlayer != null) {
            mBTVideoPlayer.onRestoreInstanceState(savedInstanceState);
        }
    }

    protected boolean isFullScreen() {
        // The full-screen view is used only when info exists and V.ti of the page type, given
        // NOT_FULL_SCREEN, returns FULL_SCREEN (0). A null info picks the normal view.
        if (info != null && V.ti(info.getPageType(), NOT_FULL_SCREEN) == FULL_SCREEN) return true;
        return false;
    }

    protected void initVideoView() {
        // One view is made visible and the other gone, so only the view stored in mPlayerImp
        // receives events. Call this after info is set, since the choice reads it.
        if (isFullScreen()) {
            DWViewUtils.setViewVisible(mFullScreenView);
            DWViewUtils.setViewGone(normalView);
            mPlayerImp = mFullScreenView;
        } else {
            DWViewUtils.setViewVisible(normalView);
            DWViewUtils.setViewGone(mFullScreenView);
            mPlayerImp = normalView;
        }
    }

    protected void initView() {
        backView = (ImageView) findViewById(R.id.ad_detail_back);
        mFullScreenView = (AdFullScreenView) findViewById(R.id.full_view);
        normalView = (AdNormalScreenView) findViewById(R.id.normal_view);

        backView.setOnClickListener(view -> onBackClicked(view));
    }

    private void onBackClicked(View view) {
        finish();
    }

    protected void setOnPlayStatusCallback() {
        // mBTVideoPlayer must be non-null here. Each forwarding step checks mPlayerImp, so events
        // before initVideoView reach no view.
        mBTVideoPlayer.setOnPlayStatusCallback(new OnPlayStatusCallback() {
            @Override
            public boolean onVideoSizeChanged(int width, int height, int unAppliedRotationDegrees, float pixelWidthHeightRatio) {
                if (mPlayerImp != null) {
                    mPlayerImp.onVideoSizeChanged(width, height, unAppliedRotationDegrees, pixelWidthHeightRatio);
                }
                return true;
            }

            @Override
            public void onFirstFrameRender() {
                BTLog.d("AdVideoBaseActivity", "onFirstFrameRender");
                if (mPlayerImp != null) {
                    mPlayerImp.onFirstFrameRender();
                }
            }

            @Override
            public void onBufferProgress(long playPosition, long bufferPosition, int totalDuration) {
            }

            @Override
            public void onReady() {
                // A successful start resets the retry budget, so a later source error may retry
                // once more.
                retryCount = 0;
                if (mPlayerImp != null) {
                    mPlayerImp.onReady();
                }
            }

            @Override
            public void onLoading() {
                BTLog.d("AdVideoBaseActivity", "onLoading");
                if (mPlayerImp != null) {
                    mPlayerImp.onLoading();
                }
            }

            @Override
            public void onProgress(long playPosition, long bufferedPosition) {
            }

            @Override
            public void onPause() {
                // A pause is logged as a finished play with Id1 0 and the position reached.
                // onComplete logs Id1 1 with the full duration instead.
                HashMap<String, String> params = new HashMap<>();
                params.put("Duration", String.valueOf(AdVideoUtils.getCurrentPosition(mBTVideoPlayer)));
                params.put("Type1", "finish_play");
                params.put("Id1", String.valueOf(0));
                AliAnalytics.logAdV3(getPageNameWithId(), "Play_Video", mLogTrack, params);
            }

            @Override
            public void onStop() {
            }

            @Override
            public void onSeekDone() {
            }

            @Override
            public void onComplete(boolean isEnded) {
                HashMap<String, String> params = new HashMap<>();
                params.put("Duration", String.valueOf(AdVideoUtils.getDuration(mBTVideoPlayer)));
                params.put("Type1", "finish_play");
                params.put("Id1", String.valueOf(1));
                AliAnalytics.logAdV3(getPageNameWithId(), "Play_Video", mLogTrack, params);
                // Auto_Video is logged on every onPlay and again on completion.
                AliAnalytics.logAdV3(getPageNameWithId(), "Auto_Video", mLogTrack);
            }

            @Override
            public void onPlay() {
                BTLog.d("AdVideoBaseActivity", "onPlay");
                if (mPlayerImp != null) {
                    mPlayerImp.onPlay();
                }
                AliAnalytics.logAdV3(getPageNameWithId(), "Auto_Video", mLogTrack);
            }

            @Override
            public void onError(Exception exp) {
                // 加载次数为0才加载
                if (!handlePlaybackError(exp)) {
                    if (mPlayerImp != null) {
                        mPlayerImp.onError();
                    }
                }
            }
        });
    }

    /**
     * Returns true only when a retry was started, and reports the error otherwise. A retry needs a
     * TYPE_SOURCE error, retryCount 0, a player, params and a non-empty URL. It sets cache mode 0,
     * reloads the URL and seeks back to the current position. For example, a first source error
     * caused by UnknownHostException retries silently. A second one before onReady finds
     * retryCount 1, so it is reported with isUnknown true.
     */
    private boolean handlePlaybackError(Exception exp) {
        Throwable cause = null;
        boolean isRetrying = false;
        boolean isUnknown = false;
        if (exp instanceof ExoPlaybackException) {
            ExoPlaybackException exoError = (ExoPlaybackException) exp;
            if (exoError.type == ExoPlaybackException.TYPE_SOURCE) {
                cause = exoError.getSourceException();
                // 只重试一次，重试时不使用缓存
                if (retryCount == 0) {
                    String url = AdVideoUtils.getVideoUrl(info);
                    if (mBTVideoPlayer != null && params != null && !TextUtils.isEmpty(url)) {
                        params.setCacheMode(0);
                        mBTVideoPlayer.setVideoUrl(url, FileConfig.getExoplayerCacheDir());
                        mBTVideoPlayer.seek(mBTVideoPlayer.getVideoPosition(), true);
                        retryCount++;
                        isRetrying = true;
                    }
                }
            } else if (exoError.type == ExoPlaybackException.TYPE_RENDERER) {
                cause = exoError.getRendererException();
            } else if (exoError.type == ExoPlaybackException.TYPE_UNEXPECTED) {
                cause = exoError.getUnexpectedException();
            }
        }
        // These causes count as the without-net case: socket errors, timeouts, unknown hosts, any
        // SSLException, and HTTP data-source errors whose message contains "connect". Exceptions
        // that are not ExoPlaybackException have no cause here and are reported as plain play
        // errors.
        if (cause instanceof SocketException || cause instanceof SocketTimeoutException || cause instanceof UnknownHostException) {
            isUnknown = true;
        } else if (cause instanceof HttpDataSource.HttpDataSourceException || cause instanceof SSLException) {
            String message = cause.getMessage();
            isUnknown = (message != null && message.contains("connect")) || cause instanceof SSLException;
        }
        if (!isRetrying) {
            reportPlayError(exp, isUnknown);
        }
        return isRetrying;
    }

    /**
     * A true third argument selects play_video_error_without_net. The error text is the cause, a
     * newline, then the message; StringBuilder turns a null cause into "null". An exception while
     * building or logging the report is caught and dropped.
     */
    private void reportPlayError(Exception exp, boolean isAliyun) {
        if (exp != null) {
            try {
                HashMap<String, String> argus = new HashMap<>();
                if (info != null) {
                    argus.put("Url", AdVideoUtils.getVideoUrl(info));
                    argus.put("LogTrackInfo", info.getLogTrackInfo());
                }
                argus.put("newPlayer", "version4");
                String message = exp.getMessage();
                StringBuilder messageBuffer = new StringBuilder();
                messageBuffer.append(exp.getCause()).append("\n").append(message);
                argus.put("error", messageBuffer.toString());
                argus.put("net_error_type", isAliyun ? "play_video_error_without_net" : "play_video_error");
                AliAnalytics.logDev(getPageNameWithId(), "video_play_error", argus);
            } catch (Exception ex) {

            }
        }
    }

    public void pauseVideo() {
        AdVideoUtils.pause(mBTVideoPlayer);
    }

    public boolean isVideoPlaying() {
        return AdVideoUtils.isPlaying(mBTVideoPlayer);
    }

    public void playVideo() {
        AdVideoUtils.play(mBTVideoPlayer);
    }

    public void setTextureView(AutoFixedTextureView autoFixedTextureView) {
        AdVideoUtils.setTextureView(mBTVideoPlayer, autoFixedTextureView);
    }


    /**
     * voiceOpen is recorded even without a player. Turning sound on sets volume 1 and requests
     * transient music focus. Turning it off only sets volume 0; focus is given up in onDestroy.
     */
    public void setVoiceStatus(boolean open) {
        voiceOpen = open;
        if (mBTVideoPlayer != null) {
            if (open) {
                try {
                    mBTVideoPlayer.setVolume(1);
                    if (audioManager == null) {
                        audioManager = (AudioManager) MyApplication.instance.getSystemService(Context.AUDIO_SERVICE);
                    }
                    if (audioManager != null) {
                        audioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                mBTVideoPlayer.setVolume(0);
            }
        }
    }

    public boolean isVoiceOpen() {
        return voiceOpen;
    }

    /**
     * By default there is no thumbnail; AdDetailActivity overrides this with the bitmap
     * AdDetailPlayer loaded.
     */
    public Bitmap getVideoThumb() {
        return null;
    }
}
