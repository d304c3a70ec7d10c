/*
 * A full-screen Activity that plays one video URL on a TextureView through BTVideoPlayer and draws
 * its own controls: play/pause, a seek bar, time labels, a loading spinner, an error view and a
 * definition picker. Callers build its Intent with buildIntent. onCreate reads the extras, and the
 * cache type picks both the PlayerParams cache mode and which setVideoUrl overload is used. Player
 * callbacks send every view change through runOnUiThread. ActivityHandler messages 1 and 2 hide
 * and show the bottom bar, giving a three-second auto-hide when controllerDismiss is on, and
 * Activity lifecycle calls are forwarded to the player.
 */
package com.dw.player.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.dw.player.BTVideoPlayer;
import com.dw.player.Logger;
import com.dw.player.MD5FileNameGenerator;
import com.dw.player.OnHlsCallback;
import com.dw.player.PlayerParams;
import com.dw.player.R;
import com.dw.player.SoftDecodeType;
import com.dw.player.impl.SimpleOnPlayStatusCallback;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.List;

public class SimpleVideoActivity extends Activity {

    /**
     * Keys written by buildIntent and read back in readIntentExtras.
     */
    private static final String EXTRA_VIDEO_URL = "extra_video_url";
    private static final String EXTRA_CONTROLLER_DISMISS = "extra_controller_dismiss";
    private static final String EXTRA_CACHE_TYPE = "extra_cache_type";
    private static final String EXTRA_CACHE_DIR = "extra_cache_dir";
    private static final String EXTRA_SOFT_DECODE = "extra_soft_decode";

    /**
     * Nulled in onDestroy. Every callback and listener checks it for null before sending bar
     * messages.
     */
    private ActivityHandler handler;
    private AspectRatioFrameLayout surfaceContainer;
    private TextureView textureView;
    private View surfaceMaskView;
    private SeekBar seekBar;
    private ImageView closeView;
    private View bottomBar;
    private TextView currentPosView;
    private TextView totalPosView;
    private View loadingView;
    private View errorView;
    private ImageView playStatusView;

    /**
     * 清晰度
     */
    private View definitionView;
    /**
     * Replaced by the HLS callback, and read when the definition dialog opens and when an item is
     * picked.
     */
    private List<Format> formatList;
    /**
     * -1 until onFormatSelect reports an index. The dialog preselects 0 for any negative value.
     */
    private int formatIndex = -1;

    /**
     * Overwritten by the intent extra in readIntentExtras. The three-argument buildIntent sets no
     * such extra, so the field becomes null in that case.
     */
    private SoftDecodeType softDecodeType = SoftDecodeType.DEFAULT;

    /**
     * Also passed to releaseSimpleCache in onDestroy, whatever the cache type.
     */
    private String cacheDir;
    /**
     * 缓存类型
     */
    private int cacheType;
    private String videoUrl;
    /**
     * 控制栏是否3s自动隐藏
     */
    private boolean controllerDismiss;
    private BTVideoPlayer player;
    /**
     * 用户是否在拖动播放滚动条
     */
    private boolean seeking;

    /**
     * 用来测量起播速度
     */
    private long prepareTimeMillis;

    /**
     * Receives the formats the stream offers and the index the player applied. The list also
     * decides whether the definition button is visible.
     */
    private OnHlsCallback hlsCallback = new OnHlsCallback() {
        @Override
        public void onVideoDefinitionList(List<Format> definitionList) {
            // Stored before the visibility posts, so a dialog opened afterwards already sees the
            // new list.
            formatList = definitionList;
            // A null or empty list hides the definition button, and any other list shows it.
            if (formatList == null || formatList.isEmpty()) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (definitionView != null) {
                            definitionView.setVisibility(View.GONE);
                        }
                    }
                });
            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (definitionView != null) {
                            definitionView.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }

            // Logs one format per line. Nothing is logged for a null list.
            StringBuilder stringBuilder2 = new StringBuilder();
            if (definitionList != null) {
                for (Format model : definitionList) {
                    stringBuilder2.append(model.toString());
                    stringBuilder2.append("\n");
                }

                Logger.i("VideoPlayer", "video definitionList:\n" + stringBuilder2);
            }
        }

        @Override
        public void onFormatSelect(int index) {
            Logger.i("VideoPlayer", "apply format index=" + index);
            // Kept so showDefinitionDialog can preselect the format in use.
            formatIndex = index;

        }
    };

    /**
     * Each override calls super first and then moves its view changes onto the UI thread.
     */
    private SimpleOnPlayStatusCallback playStatusCallback = new SimpleOnPlayStatusCallback() {

        @Override
        public void onFirstFrameRender() {
            super.onFirstFrameRender();
            // Measured from prepareTimeMillis, which setupPlayer sets just before the URL is
            // handed to the player.
            Logger.i("VideoPlayer", "firstRender cost " + (SystemClock.elapsedRealtime() - prepareTimeMillis) + "ms after first prepare");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Removes the mask that covers the texture until a frame has been drawn.
                    surfaceMaskView.setVisibility(View.GONE);
                }
            });
        }

        @Override
        public void onReady() {
            super.onReady();
            Logger.i("VideoPlayer", "onReady cost " + (SystemClock.elapsedRealtime() - prepareTimeMillis) + "ms after first prepare");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    hideLoading();
                    errorView.setVisibility(View.GONE);

                    // The total-time label is filled as soon as the player reports ready, before
                    // any progress callback arrives.
                    long duration = player.getVideoDuration();
                    totalPosView.setText(formatTime(duration));
                }
            });
        }

        @Override
        public void onLoading() {
            super.onLoading();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showLoading();
                }
            });
        }

        @Override
        public void onPlay() {
            super.onPlay();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    playStatusView.setImageResource(R.drawable.btp_ic_pause);
                    hideLoading();
                }
            });

            // Message 1 fires after 3000 ms and hides the bar only if playback is still running at
            // that moment.
            if (controllerDismiss && handler != null) {
                handler.sendEmptyMessageDelayed(1, 3000);
            }
        }

        @Override
        public void onPause() {
            super.onPause();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    playStatusView.setImageResource(R.drawable.btp_ic_play);
                    if (controllerDismiss && handler != null) {
                        // Message 2 shows the bar at once, so the controls stay visible while
                        // paused.
                        handler.sendEmptyMessage(2);
                    }
                }
            });
        }

        @Override
        public void onComplete(boolean retryState) {
            super.onComplete(retryState);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    hideLoading();
                    playStatusView.setImageResource(R.drawable.btp_ic_play);
                    if (controllerDismiss && handler != null) {
                        handler.sendEmptyMessage(2);
                    }
                }
            });
        }

        @Override
        public void onError(Exception e) {
            super.onError(e);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    hideLoading();
                    errorView.setVisibility(View.VISIBLE);
                    playStatusView.setImageResource(R.drawable.btp_ic_play);
                    if (controllerDismiss && handler != null) {
                        handler.sendEmptyMessage(2);
                    }
                }
            });
        }

        @Override
        public void onProgress(final long position, final long duration) {
            super.onProgress(position, duration);
            // While the user drags the seek bar, progress updates are dropped so the thumb does
            // not jump under the finger.
            if (seeking) return;

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Maps position onto the 0–1000 bar scale in long arithmetic. For example,
                    // 30,000 ms of 120,000 ms gives 250.
                    int progress = (int) (position * 1000 / duration);
                    seekBar.setProgress(progress);

                    String s = formatTime(position);
                    currentPosView.setText(s);

                    String tl = formatTime(duration);
                    totalPosView.setText(tl);
                }
            });
        }

        @Override
        public void onBufferProgress(final long position, final long duration, int percent) {
            super.onBufferProgress(position, duration, percent);
            if (seeking) return;

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Same 0–1000 scale as onProgress, applied to the buffered position as
                    // secondary progress.
                    int progress = (int) (position * 1000 / duration);
                    seekBar.setSecondaryProgress(progress);
                }
            });
        }

        @Override
        public boolean onVideoSizeChanged(final int width, final int height, int i2, final float pixelWidthHeightRatio) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    surfaceContainer.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);
                    surfaceContainer.setAspectRatio(width * pixelWidthHeightRatio / height);
                }
            });
            return true;
        }

        /**
         * 将时间戳（毫秒）转成2位分钟和2位秒的格式
         */
        private String formatTime(long position) {
            long tmp = position / 1000;
            int minutes = (int) (tmp / 60);
            int seconds = (int) (tmp % 60);
            String firstPart = minutes < 10 ? "0" + minutes : minutes + "";
            String secondPart = seconds < 10 ? "0" + seconds : seconds + "";
            return firstPart + ":" + secondPart;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView, or Android throws when the feature
        // is requested after content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_bt_simple_video);
        handler = new ActivityHandler(this);

        // bindViews must come first so textureView exists for PlayerParams. readIntentExtras must
        // precede setupPlayer, which reads cacheType, cacheDir, videoUrl and softDecodeType.
        bindViews();
        readIntentExtras();
        setupPlayer();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (player != null) player.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (player != null) player.onPause(true);
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (player != null) player.onStop();
    }

    /**
     * The player is released and nulled first, so UI listeners that check it for null stop using
     * it.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (player != null) {
            player.release();
            player = null;
        }

        if (handler != null) {
            // Clearing the field stops new bar messages from callbacks. Messages already queued
            // still reach ActivityHandler, which checks its weak reference.
            handler = null;
        }

        // Runs for every cache type with cacheDir as read from the intent, which is null when no
        // directory extra was given.
        BTVideoPlayer.releaseSimpleCache(cacheDir, false);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (player != null) player.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (player != null) player.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Looks up each control and wires its listener, then ends by showing the spinner. The spinner
     * stays until onReady, onPlay, onComplete or onError hides it.
     */
    private void bindViews() {
        findViewById(R.id.save_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // saveMp4 runs on a new thread so the click returns at once. The file lands in the
                // ExoPlayer cache directory, named with the current millis plus "_xxx.mp4".
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        String s = new File(BTVideoPlayer.getExoplayerCacheDir(SimpleVideoActivity.this), System.currentTimeMillis() + "_xxx.mp4").getAbsolutePath();
                        if (player != null) {
                            player.saveMp4(s);
                        }
                        Logger.e("TESTER", "save OK to " + s);
                    }
                }).start();
            }
        });
        closeView = (ImageView) findViewById(R.id.img_close);
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        definitionView = findViewById(R.id.img_definition);
        definitionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDefinitionDialog(formatList, formatIndex);
            }
        });
        surfaceContainer = (AspectRatioFrameLayout) findViewById(R.id.surface_container);
        textureView = (TextureView) findViewById(R.id.texture_view);
        surfaceMaskView = findViewById(R.id.img_surface_mask);
        bottomBar = findViewById(R.id.layout_bottom_bar);
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        // 1000 matches the scale used by onProgress, onBufferProgress and onProgressChanged.
        seekBar.setMax(1000);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // Captured when a drag starts and handed to every seek made during that drag.
            boolean wasPlaying;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Programmatic setProgress calls from onProgress arrive with fromUser false and
                // are ignored. A user move to 500 on a 240,000 ms video seeks to 120,000 ms, and
                // each move during a drag issues its own seek.
                if (fromUser) {
                    int max = 1000;
                    long duration = player.getVideoDuration();
                    long to = duration * progress / max;
                    player.seek(to, wasPlaying);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Suppresses onProgress and onBufferProgress updates until the finger lifts.
                seeking = true;
                wasPlaying = player.isPlaying();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                seeking = false;
            }
        });
        currentPosView = (TextView) findViewById(R.id.tv_current_pos);
        totalPosView = (TextView) findViewById(R.id.tv_total_pos);

        playStatusView = (ImageView) findViewById(R.id.img_play_status);
        playStatusView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                player.playOrPause();
            }
        });

        loadingView = findViewById(R.id.img_loading);
        errorView = findViewById(R.id.tv_video_error);
        errorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the error view hides it and asks the player to play again.
                errorView.setVisibility(View.GONE);
                player.play();
            }
        });
        showLoading();

        // On each touch, any pending hide is cancelled, the bar is shown, and a new 3 s hide is
        // scheduled if playback is running. Returning false lets the touch continue to other
        // views.
        findViewById(R.id.touch_view).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (controllerDismiss && handler != null) {
                    handler.removeMessages(1);
                    handler.sendEmptyMessage(2);
                    if (player.isPlaying()) {
                        handler.sendEmptyMessageDelayed(1, 3000);
                    }
                }
                return false;
            }
        });
    }

    private void readIntentExtras() {
        Intent intent = getIntent();
        if (intent != null) {
            videoUrl = intent.getStringExtra(EXTRA_VIDEO_URL);
            // Without extras, the controller auto-hides, cacheType is 0 (no cache), and cacheDir
            // and videoUrl stay null.
            controllerDismiss = intent.getBooleanExtra(EXTRA_CONTROLLER_DISMISS, true);
            cacheType = intent.getIntExtra(EXTRA_CACHE_TYPE, 0);
            cacheDir = intent.getStringExtra(EXTRA_CACHE_DIR);
            softDecodeType = (SoftDecodeType) intent.getSerializableExtra(EXTRA_SOFT_DECODE);
        }
    }

    /**
     * The player is built only when none exists, but prepareTimeMillis is reset and the URL set on
     * every call.
     */
    private void setupPlayer() {
        if (player == null) {
            PlayerParams params = new PlayerParams();
            // Cache types outside 0–2 leave the PlayerParams default, NO_CACHE.
            switch (cacheType) {
                case 0:
                    params.setCacheMode(PlayerParams.NO_CACHE);
                    break;
                case 1:
                    params.setCacheMode(PlayerParams.CACHE_EXOPLAY);
                    break;
                case 2:
                    params.setCacheMode(PlayerParams.CACHE_BT);
                    break;
                default:
                    break;
            }
            params.setSoftDecodeType(softDecodeType);
            // Starts playback after 1000 ms of buffer instead of the 2500 ms default.
            params.setBufferToPlayback(1000);
            params.setTextureView(textureView);

            player = new BTVideoPlayer(this, params, false);
            player.setOnPlayStatusCallback(playStatusCallback);
            player.setOnHlsStatusCallback(hlsCallback);
        }
        prepareTimeMillis = SystemClock.elapsedRealtime();
        // Type 1 passes the cache directory itself. Type 2 passes a file path inside cacheDir,
        // named by buildCacheFileName.
        switch (cacheType) {
            case 0:
                player.setVideoUrl(videoUrl);
                break;
            case 1:
                player.setVideoUrl(videoUrl, cacheDir);
                break;
            case 2:
                player.setVideoUrl(videoUrl, new File(cacheDir, buildCacheFileName(videoUrl)).getAbsolutePath());
                break;
            default:
                player.setVideoUrl(videoUrl);
                break;
        }
    }

    /**
     * For a URL ending in /v/clip.mp4?t=1, the query is cut first, and the last dot lies after the
     * last slash, so ext is ".mp4". The name is the MD5 base-36 form of the trimmed URL plus
     * ".mp4". A path like /v.dir/clip gets no extension, URLs that differ only in their query
     * share one name, and a null or empty URL returns null.
     */
    private String buildCacheFileName(String videoUrl) {
        if (!TextUtils.isEmpty(videoUrl)) {
            int index = videoUrl.indexOf("?");
            if (index > -1) {
                videoUrl = videoUrl.substring(0, index);
            }

            index = videoUrl.lastIndexOf(".");
            String ext = "";
            if (index > videoUrl.lastIndexOf("/")) {
                ext = videoUrl.substring(index);
            }
            return new MD5FileNameGenerator().generator(videoUrl) + ext;
        }

        return null;
    }

    private void showLoading() {
        // Clearing first makes a repeat call restart the spin from 0 degrees.
        loadingView.clearAnimation();
        loadingView.setVisibility(View.VISIBLE);
        // Pivot type 1 is Animation.RELATIVE_TO_SELF, so 0.5/0.5 spins the view about its own
        // centre. A repeat count of -1 (INFINITE) with mode 1 (RESTART) gives one turn every 1.5 s
        // until cleared.
        RotateAnimation animation = new RotateAnimation(0.0F, 360.0F, 1, 0.5F, 1, 0.5F);
        animation.setDuration(1500L);
        animation.setInterpolator(new LinearInterpolator());
        animation.setRepeatCount(-1);
        animation.setRepeatMode(1);
        animation.setFillEnabled(true);
        animation.setFillAfter(true);
        loadingView.startAnimation(animation);
    }

    private void hideLoading() {
        loadingView.clearAnimation();
        loadingView.setVisibility(View.GONE);
    }

    /**
     * Hides only while playing, so a delayed hide that fires after a pause leaves the bar on
     * screen.
     */
    private void hideBottomBarIfPlaying() {
        if (player != null && player.isPlaying()) {
            bottomBar.setVisibility(View.GONE);
        }
    }

    private void showBottomBar() {
        bottomBar.setVisibility(View.VISIBLE);
    }

    /**
     * Does nothing for a null or empty list, or once the activity is finishing or destroyed.
     * Formats without a label are named like "1280*720, 2500000b/s, 30.0Hz".
     */
    private void showDefinitionDialog(final List<Format> formatList, int cur) {
        if (formatList != null && !formatList.isEmpty() && !isFinishing() && !isDestroyed()) {
            String[] namesArr = new String[formatList.size()];
            for (int i = 0; i < formatList.size(); i++) {
                Format model = formatList.get(i);
                if (!TextUtils.isEmpty(model.label)) {
                    namesArr[i] = model.label;
                } else {
                    namesArr[i] = model.width + "*" + model.height + ", " + model.bitrate + "b/s, " + model.frameRate + "Hz";
                }
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("清晰度选择");
            builder.setSingleChoiceItems(namesArr, cur < 0 ? 0 : cur, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // Checks the field rather than the parameter, because the HLS callback may
                    // replace the list while the dialog is open.
                    if (player != null && SimpleVideoActivity.this.formatList != null && i >= 0
                            && i < SimpleVideoActivity.this.formatList.size()) {
                        player.setVideoDefinition(SimpleVideoActivity.this.formatList.get(i));
                    }
                    dialogInterface.dismiss();
                }
            });
            builder.create().show();
        }
    }

    /**
     * Sets no cache type, directory or soft-decode extra, so readIntentExtras ends up with
     * cacheType 0 and null for the other two.
     */
    public static Intent buildIntent(Context context, String videoUrl, boolean controllerDismiss) {
        Intent intent = new Intent(context, SimpleVideoActivity.class);
        intent.putExtra(EXTRA_VIDEO_URL, videoUrl);
        intent.putExtra(EXTRA_CONTROLLER_DISMISS, controllerDismiss);
        return intent;
    }

    public static Intent buildIntent(Context context, String videoUrl, boolean controllerDismiss, int cacheType, String cacheDir, SoftDecodeType type) {
        Intent intent = new Intent(context, SimpleVideoActivity.class);
        intent.putExtra(EXTRA_VIDEO_URL, videoUrl);
        intent.putExtra(EXTRA_CONTROLLER_DISMISS, controllerDismiss);
        intent.putExtra(EXTRA_CACHE_TYPE, cacheType);
        intent.putExtra(EXTRA_CACHE_DIR, cacheDir);
        intent.putExtra(EXTRA_SOFT_DECODE, type);
        return intent;
    }

    /**
     * Static with a weak reference, so delayed messages do not keep a closed activity alive.
     * Message 1 hides the bottom bar if playing, and message 2 shows it.
     */
    static class ActivityHandler extends Handler {

        private WeakReference<SimpleVideoActivity> activityRef;

        ActivityHandler(SimpleVideoActivity activity) {
            activityRef = new WeakReference<SimpleVideoActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            SimpleVideoActivity activity = activityRef.get();
            // The activity has been collected, so the message is dropped.
            if (activity == null) {
                return;
            }
            switch (msg.what) {
                case 1:
                    activity.hideBottomBarIfPlaying();
                    break;
                case 2:
                    activity.showBottomBar();
                    break;
                default:
                    break;
            }
        }
    }
}
