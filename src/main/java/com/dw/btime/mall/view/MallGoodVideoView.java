/*
 * Plays a single video from a URL in a texture view, with a preview image, play button, loading
 * indicator, replay layout and error snapshot layered on top of it. initView inflates the layout,
 * wires the click handlers and then creates one BTVideoPlayer. The player's status callback
 * decides which overlay is visible at each stage of playback. The public methods forward to that
 * player and do nothing once release() has set it to null. The preview picture arrives through the
 * ITarget callbacks after setPreviewImage starts a load, and the firstPlay and notWifiWarned flags
 * make the first-play actions run only once per view.
 */
package com.dw.btime.mall.view;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dw.btime.base_library.base.PhotoItem;
import com.dw.btime.base_library.utils.DWCommonUtils;
import com.dw.btime.base_library.utils.DWUtils;
import com.dw.btime.base_library.utils.DWViewUtils;
import com.dw.btime.base_library.view.AutoFixedTextureView;
import com.dw.btime.config.music.BBMusicHelper;
import com.dw.btime.mall.R;
import com.dw.btime.module.qbb_fun.imageloader.ImageLoaderUtil;
import com.dw.core.imageloader.request.target.ITarget;
import com.dw.core.utils.NetWorkUtils;
import com.dw.player.BTVideoPlayer;
import com.dw.player.PlayerParams;
import com.dw.player.impl.SimpleOnPlayStatusCallback;

public class MallGoodVideoView extends RelativeLayout implements View.OnClickListener, ITarget<Drawable> {
    private AutoFixedTextureView videoView;
    private BTVideoPlayer player;
    private String videoUrl;
    private View progressView;
    private View replayLayout;
    private TextView replayText;
    private ImageView playBtn;
    private ImageView previewImage;
    /**
     * Notified on the first onPlay, and only when the autoPlay branch that mutes the video was
     * taken.
     */
    private OnSilenceListener silenceListener;
    private ImageView errorImage;
    /**
     * Set by autoPlay to record which branch it took, so the first onPlay knows whether playback
     * started muted.
     */
    private boolean wifiAutoPlay;
    /**
     * Cleared by the first onPlay callback, so the mobile-data tip and the silence notification
     * are considered only once per view instance.
     */
    private boolean firstPlay = true;
    /**
     * Set once the mobile-data tip has been shown, so that tip appears at most once for this view.
     */
    private boolean notWifiWarned;

    public MallGoodVideoView(Context context) {
        super(context);
        initView(context);
    }

    public MallGoodVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public MallGoodVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * These lifecycle hooks must be forwarded by the host screen, and they do nothing after
     * release().
     */
    public void onResume() {
        if (player != null) {
            player.onResume(false);
        }
    }

    public void onPause() {
        if (player != null) {
            player.onPause(true);
        }
    }

    public void setOnSilenceListener(OnSilenceListener listener) {
        this.silenceListener = listener;
    }

    public boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    /**
     * initPlayer must run last, because it hands videoView to PlayerParams and therefore needs the
     * texture view already found.
     */
    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.mall_good_video_view, this, true);
        videoView = findViewById(R.id.video_view_mall);
        videoView.setOnClickListener(DWViewUtils.createInternalClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onVideoAreaClick();
            }
        }, 200));
        previewImage = findViewById(R.id.img_mall_video_preview);
        // Tapping the preview reveals the texture view behind it, toggles playback and clears any
        // replay prompt.
        previewImage.setOnClickListener(DWViewUtils.createInternalClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                DWViewUtils.setViewVisible(videoView);
                playOrPause();
                DWViewUtils.setViewGone(replayLayout);
            }
        }, 200));
        errorImage = findViewById(R.id.img_mall_video_error);
        playBtn = findViewById(R.id.play_btn);
        playBtn.setOnClickListener(this);
        progressView = findViewById(R.id.pro_view);
        replayLayout = findViewById(R.id.layout_replay);
        replayText = findViewById(R.id.replay_tv);
        replayText.setOnClickListener(this);
        initPlayer();
    }

    /**
     * The action depends on the overlay in view. While the loading indicator shows, a tap pauses.
     * While the replay layout shows, a tap retries only if the network is available and otherwise
     * shows err_network. In any other state it toggles play and pause.
     */
    private void onVideoAreaClick() {
        if (DWViewUtils.isViewVisible(progressView)) {
            pause();
        } else if (DWViewUtils.isViewVisible(replayLayout)) {
            if (NetWorkUtils.networkIsAvailable(getContext())) {
                play();
                DWViewUtils.setViewGone(replayLayout);
            } else {
                DWCommonUtils.showError(getContext(), getContext().getString(R.string.err_network));
            }
        } else {
            playOrPause();
        }
    }

    /**
     * The null check means a second call would not create another player or register another
     * callback.
     */
    private void initPlayer() {
        PlayerParams params = new PlayerParams();
        params.setTextureView(videoView);
        params.setAllowCrossProtocolRedirects(true);
        params.setCacheMode(1);
        if (player == null) {
            player = new BTVideoPlayer(getContext(), params, DWUtils.DEBUG);
            player.setOnPlayStatusCallback(new SimpleOnPlayStatusCallback() {
                @Override
                public boolean onVideoSizeChanged(int width, int height, int rotationDegree,
                                                  float pixelWidthHeightRatio) {
                    if (videoView != null) {
                        videoView.setResizeMode(0, false, 0);
                        // The ratio is width times pixel ratio divided by height. For example,
                        // 1280x720 with a pixel ratio of 1.0 gives 1.78, so the view fits 16:9
                        // video.
                        videoView.setAspectRatio(width * pixelWidthHeightRatio / height);
                    }
                    return true;
                }

                @Override
                public void onFirstFrameRender() {
                    super.onFirstFrameRender();
                    hidePreviewImage();
                    DWViewUtils.setViewGone(errorImage);
                }


                @Override
                public void onLoading() {
                    super.onLoading();
                    // The replay layout is hidden first because displayLoading(true) shows the
                    // spinner only when replay is not visible.
                    DWViewUtils.setViewGone(replayLayout);
                    displayLoading(true);
                    DWViewUtils.setViewInVisible(playBtn);
                }

                @Override
                public void onReady() {
                    super.onReady();
                    DWViewUtils.setViewGone(replayLayout);
                    DWViewUtils.setViewGone(errorImage);
                }

                @Override
                public void onPlay() {
                    super.onPlay();
                    updatePlayBtn(true);
                    displayLoading(false);
                    DWViewUtils.setViewInVisible(playBtn);
                    DWViewUtils.setViewGone(errorImage);
                    // This block runs only on the first onPlay, not on resumes after pauses.
                    if (firstPlay) {
                        firstPlay = false;
                        showMobileDataWarning();
                        if (wifiAutoPlay && silenceListener != null) {
                            silenceListener.onShowSilence();
                        }
                    }
                }

                @Override
                public void onPause() {
                    super.onPause();
                    updatePlayBtn(false);
                    displayLoading(false);
                    DWViewUtils.setViewVisible(playBtn);
                    DWViewUtils.setViewGone(replayLayout);
                }

                @Override
                public void onStop() {
                    super.onStop();
                    updatePlayBtn(false);
                    displayLoading(false);
                }

                @Override
                public void onComplete(boolean isEnd) {
                    super.onComplete(isEnd);
                    updatePlayBtn(false);
                    displayLoading(false);
                    DWViewUtils.setViewVisible(previewImage);
                    DWViewUtils.setViewVisible(playBtn);
                    DWViewUtils.setViewGone(errorImage);
                }

                @Override
                public void onError(Exception error) {
                    super.onError(error);
                    updatePlayBtn(false);
                    DWViewUtils.setViewInVisible(playBtn);
                    DWViewUtils.setViewVisible(replayLayout);
                    displayLoading(false);
                    try {
                        Bitmap bitmap = videoView.getBitmap(MallGoodVideoView.this.getWidth(),
                                MallGoodVideoView.this.getHeight());
                        if (bitmap != null) {
                            errorImage.setImageBitmap(bitmap);
                            DWViewUtils.setViewVisible(errorImage);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * The URL is always kept in videoUrl, but after release() it is no longer passed on to any
     * player.
     */
    public void setVideoUrl(String url) {
        this.videoUrl = url;
        if (player != null) {
            player.setVideoUrl(url);
        }
    }

    /**
     * The replay layout takes precedence: the spinner is never shown while replay is visible, and
     * hiding it needs no check.
     */
    public void displayLoading(boolean enable) {
        if (enable) {
            if (!DWViewUtils.isViewVisible(replayLayout)) {
                DWViewUtils.setViewVisible(progressView);
            }
        } else {
            DWViewUtils.setViewGone(progressView);
        }
    }

    @Override
    public void onClick(View v) {
        if (replayText == v) {
            DWViewUtils.setViewVisible(videoView);
            if (NetWorkUtils.networkIsAvailable(getContext())) {
                play();
                DWViewUtils.setViewGone(replayLayout);
            } else {
                DWCommonUtils.showError(getContext(), getContext().getString(R.string.err_network));
            }
        } else if (playBtn == v) {
            DWViewUtils.setViewVisible(videoView);
            playOrPause();
            DWViewUtils.setViewGone(replayLayout);
        }
    }

    private void showMobileDataWarning() {
        if (!notWifiWarned && NetWorkUtils.isMobileNetwork(getContext())) {
            DWCommonUtils.showTipInfo(getContext(), R.string.str_play_video_in_not_wifi_warning);
            notWifiWarned = true;
        }
    }

    /**
     * When the network type equals 1, stops any BBMusicHelper playback, hides the play button,
     * mutes the player and starts it. Otherwise it only shows the preview and play button and
     * waits for a tap. wifiAutoPlay records which path was taken.
     */
    public void autoPlay() {
        int type = NetWorkUtils.getNetworkType(getContext());
        if (type == 1) {
            wifiAutoPlay = true;
            BBMusicHelper.bbStop();
            DWViewUtils.setViewInVisible(playBtn);
            DWViewUtils.setViewVisible(videoView);
            setVolume(0);
            play();
        } else {
            wifiAutoPlay = false;
            DWViewUtils.setViewVisible(previewImage);
            DWViewUtils.setViewVisible(playBtn);
        }
    }

    public void playOrPause() {
        if (player != null) {
            player.playOrPause();
        }
    }

    public void pause() {
        if (player != null) {
            player.pause();
        }
    }

    public void play() {
        if (player != null) {
            player.play();
        }
    }

    public void stop() {
        if (player != null) {
            player.stop();
        }
    }

    /**
     * The callback is detached before release so no overlay updates arrive during teardown, and
     * exceptions are swallowed. After player is nulled every control method is a no-op, and
     * nothing here recreates the player.
     */
    public void release() {
        if (player != null) {
            try {
                player.setOnPlayStatusCallback(null);
                player.release();
            } catch (Exception e) {

            }
            player = null;
        }
    }

    public void setVolume(int volume) {
        if (player != null) {
            player.setVolume(volume);
        }
    }

    /**
     * Swaps between the pause and play icons, and entering the playing state also clears the
     * replay prompt.
     */
    public void updatePlayBtn(boolean play) {
        if (playBtn != null) {
            playBtn.setImageResource(play ? R.drawable.icon_mall_good_video_pause : R.drawable.icon_mall_good_video_play);
        }
        if (play) {
            DWViewUtils.setViewGone(replayLayout);
        }
    }

    /**
     * Looks for an Activity in the context itself or one ContextWrapper level down. If none is
     * found it passes null to the loader. A null photoItem leaves the preview unchanged, and
     * results come back through loadResult.
     */
    public void setPreviewImage(PhotoItem photoItem) {
        if (photoItem != null) {
            Context context = getContext();
            Activity activity = null;
            if (context instanceof Activity) {
                activity = (Activity) context;
            } else if (context instanceof ContextWrapper) {
                Context baseContext = ((ContextWrapper) context).getBaseContext();
                if (baseContext instanceof Activity) {
                    activity = (Activity) baseContext;
                }
            }
            ImageLoaderUtil.loadImages(activity, photoItem.getFileItemList(), this);
        }
    }

    @Override
    public void loadPlaceholder(Drawable resource, int tag) {

    }

    /**
     * A null result paints the preview black instead of leaving an earlier image in place.
     */
    @Override
    public void loadResult(Drawable resource, int tag) {
        if (previewImage != null) {
            if (resource == null) {
                previewImage.setImageDrawable(new ColorDrawable(Color.BLACK));
            } else {
                previewImage.setImageDrawable(resource);
            }
        }
    }

    @Override
    public void loadError(Drawable errorDrawable, int tag) {

    }

    /**
     * Runs only if the preview is visible. It fades out over 400 and becomes GONE only when the
     * animation ends, so it stays laid out during the fade.
     */
    private void hidePreviewImage() {
        if (DWViewUtils.isViewVisible(previewImage)) {
            AlphaAnimation animation = DWViewUtils.alphaOut(400);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    DWViewUtils.setViewGone(previewImage);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            if (previewImage != null) {
                previewImage.startAnimation(animation);
            }
        }
    }

    public interface OnSilenceListener {
        void onShowSilence();
    }
}
