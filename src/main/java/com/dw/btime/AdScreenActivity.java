/*
 * Shows a full-screen splash ad, either a bitmap, GIF, animated WebP or muted video, taken from a
 * static overlay field. The screen counts the ad down and then closes itself. bindOverlay finds
 * the cached ad file and picks a renderer by format. It sizes the view to the screen width and
 * scales the overlay's touch rectangles to the pixel area the ad fills. A handler message ticks
 * about once a second to refresh the skip button and to finish when time runs out. Taps inside a
 * hotspot are logged with their coordinates, then open a URL or the native landing page; every
 * exit goes through fadeOut.
 */
package com.dw.btime;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dw.ad.utils.AdMonitor;
import com.dw.ad.utils.ClickRegion;
import com.dw.aniwebp.FrameSequence;
import com.dw.aniwebp.FrameSequenceDrawable;
import com.dw.btime.ad.AdDetailActivity;
import com.dw.btime.ad.AdDetailPlayer;
import com.dw.btime.base_library.utils.BTLog;
import com.dw.btime.base_library.utils.BTScreenUtils;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.config.life.BTListBaseActivity;
import com.dw.btime.config.utils.bturl.BTUrl;
import com.dw.btime.dto.AdOverlay;
import com.dw.btime.dto.img.BTRect;
import com.dw.btime.dto.overlay.AdOverlayRectUrl;
import com.dw.btime.engine.AdScreenMgr;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.module.qbb_fun.utils.DWBitmapUtils;
import com.dw.btime.util.BTBitmapUtils;
import com.dw.btime.util.BTStatusBarUtil;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.Utils;
import com.dw.core.imageloader.decoder.BTGifDecoder;
import com.dw.core.imageloader.gif.GifDrawable;
import com.dw.core.utils.ArrayUtils;
import com.dw.core.utils.V;
import com.dw.ffwrapper.TMediaInfo;
import com.dw.player.BTVideoPlayer;
import com.dw.player.OnPlayStatusCallback;
import com.dw.player.PlayerParams;
import com.dw.player.impl.SimpleOnPlayStatusCallback;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AdScreenActivity extends BTListBaseActivity {
    /**
     * Set by the launching code before the activity starts; onCreate binds it and then resets it
     * to null so a later instance does not reuse the same overlay.
     */
    public static AdOverlay toShowAdOverlay;
    public static boolean fromLauncherNeedStartPage;
    /**
     * True from the moment an overlay is bound until fadeOut runs or binding fails; read through
     * adScreenLaunched().
     */
    public static boolean AD_SCREEN_LAUNCHED;
    /**
     * What value of the handler message that drives the countdown tick.
     */
    protected static final int MSG_DIMISS_AD = 1;

    private AdScreenMgr adScreenMgr;
    private ImageView adImageView;
    private ImageView webpView;
    private TextureView videoView;
    private AspectRatioFrameLayout videoContainer;
    private ImageView bottomLogo;
    private ImageView topLogo;
    private Button skipButton;
    private AdOverlay adOverlay;

    private boolean fullScreenVideo = false;
    private boolean showFailed;
    private boolean videoAd;
    private boolean realTime;

    /**
     * Set when the native landing page is started, so finish leaves the pre-cached AdDetailPlayer
     * alive instead of releasing it.
     */
    private boolean landingPageOpened = false;

    /**
     * actionTaken marks a handled hotspot tap and fadeOutStarted lets finish run only once; either
     * one makes the touch listener swallow every later touch.
     */
    private volatile boolean actionTaken;
    private volatile boolean fadeOutStarted;
    /**
     * Hotspot rectangles for the current overlay, scaled in place to pixels by scaleTouchRects.
     */
    private List<AdOverlayRectUrl> touchRects;
    /**
     * Pixel size of the area the ad actually fills, reported with clicks and skips.
     */
    private int displayWidth, displayHeight;

    /**
     * Tap-down position relative to the hit rectangle; stays at -999 until a down event lands
     * inside one.
     */
    private float downX = -999f, downY = -999f;
    /**
     * Wall-clock start of the countdown. It stays zero until set, and only non-video ads set it
     * here.
     */
    private long firstShowTime;
    private int presentDuration;//廣告展示時長(unit:ms)
    private BTVideoPlayer videoPlayer;

    private String adKey;

    private View launcherView;//启动页
    private RelativeLayout rootLayout;
    private ImageView gifView;
    private long startTime;


    /**
     * Reads the real-time flag from the intent and wires the shared touch listener to every ad
     * view, so hotspots work whichever format is shown. It then binds the static overlay. The
     * start time is taken before super.onCreate, so the measured resume time includes base-class
     * setup.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        setStatusBarFlag(Color.BLACK);
        startTime = SystemClock.elapsedRealtime();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ad_screen);
        Intent intent = getIntent();
        if (intent != null) {
            realTime = intent.getBooleanExtra("KEY_IS_REAL_TIME", false);
        }
        launcherView = findViewById(R.id.img_ad_screen_launcher);
        bottomLogo = (ImageView) findViewById(R.id.img_ad_screen_bottom_logo);
        adScreenMgr = BTEngine.singleton().getAdScreenMgr();
        adImageView = (ImageView) findViewById(R.id.ad_screen_image);
        adImageView.setOnTouchListener(touchListener);
        webpView = findViewById(R.id.ad_screen_webp);
        webpView.setOnTouchListener(touchListener);
        gifView = findViewById(R.id.ad_screen_gif);
        gifView.setOnTouchListener(touchListener);

        videoView = findViewById(R.id.ad_screen_video);
        videoContainer = findViewById(R.id.texture_container);
        videoView.setOnTouchListener(touchListener);

        rootLayout = findViewById(R.id.root);


        skipButton = (Button) findViewById(R.id.ad_screen_skip_btn);
        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                skipAd(v);
            }
        });

        topLogo = findViewById(R.id.top_logo);

        bindOverlay(toShowAdOverlay);
        toShowAdOverlay = null;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        adjustTopForNotch();
    }


    @Override
    public void setUpStatusBar() {
        super.setUpStatusBar();
        BTStatusBarUtil.setNoStatusBarAndFullScreen(this, true);
    }

    /**
     * Adds 15dp to the top bar's margin on notched screens; any exception is only printed.
     */
    private void adjustTopForNotch(){
        try {
            if (BTScreenUtils.hasNotchInScreen(this)){
                View topRl = findViewById(R.id.top_rl);
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) topRl.getLayoutParams();
                if (layoutParams != null){
                    layoutParams.topMargin = layoutParams.topMargin + BTScreenUtils.dp2px(this,15f);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Turns the overlay into a shown ad or an immediate finish. A null overlay, or any exception
     * or OutOfMemoryError from prepareAd, sets showFailed. In that case no show counters are
     * touched and the activity finishes. On success the show count, total count and last-show time
     * are stored under the overlay's key before the countdown starts.
     */
    private void bindOverlay(AdOverlay adOverlay) {
        this.adOverlay = adOverlay;

        if (adOverlay != null) {
            adKey = AdScreenMgr.createKey(adOverlay);
            touchRects = adScreenMgr.getAdScreenTouchRect(this.adOverlay);
            if (touchRects == null){
                touchRects = new ArrayList<>();
            }
            presentDuration = adScreenMgr.getAdScreenPresentDuration(this.adOverlay);  //毫秒
            // presentDuration is in milliseconds, so 5000 shows 5 in the skip button; integer
            // division rounds down, so 4500 shows 4.
            updateSkipText(presentDuration / 1000);
            try {
                prepareAd();
                // The launcher cover is hidden 50 ms after the content has been prepared.
                sendMessageOnBase(this::showAdContent, 50L);
            } catch (Exception | OutOfMemoryError e) {
                showFailed = true;
            }
        } else {
            showFailed = true;
        }
        AD_SCREEN_LAUNCHED = true;

        if (!showFailed) {
            adScreenMgr.incAdScreenShowedCount(adKey);
            adScreenMgr.incAdScreenTotalShowedCount(adKey);
            adScreenMgr.setAdScreenLastShowTime(adKey, System.currentTimeMillis());
            adScreenMgr.setLastStartPageTime(System.currentTimeMillis());

            // Video ads instead log their view on the first onPlay and start ticking on the first
            // rendered frame.
            if (!videoAd) {
                logAdView();
                //启动计时器
                if (firstShowTime <= 0) {
                    firstShowTime = System.currentTimeMillis();
                    scheduleTick(1000);
                }
            }
        } else {
            AD_SCREEN_LAUNCHED = false;
            finish();
        }
    }

    /**
     * Runs when the delayed message fires. It records the resume time if none is set yet, then
     * swaps the launcher cover for the skip button.
     */
    private void showAdContent() {
        if (PerformanceVariable.adscreen_resume_time == 0) {
            PerformanceVariable.adscreen_resume_time = SystemClock.elapsedRealtime() - startTime;
        }
        BTViewUtils.setViewGone(launcherView);
        BTViewUtils.setViewVisible(skipButton);
    }

    /**
     * Reports a video play event with fixed parameters right after playback is started.
     */
    private void logVideoPlay() {
        HashMap<String, String> params = new HashMap<>(2);
        params.put("State", "0");
        params.put("newPlayer", "true");
        AliAnalytics.logEventV3("EventV3",
                getPageNameWithId(), "BTAnalitics_Video_Play", null, params);
    }

    /**
     * Logs a View event and fires the overlay's track API list with type 1. Any exception is
     * swallowed so logging cannot stop the ad. It also stores the overlay's track info in
     * mLogTrack, which the video error handler reuses.
     */
    private void logAdView() {
        try {
            HashMap<String, String> params = new HashMap<>(1);
            params.put("realTime", String.valueOf(realTime));
            logAdEvent(adOverlay, "View", params);
            if (adOverlay != null) {
                mLogTrack = adOverlay.getLogTrackInfo();
                AdMonitor.addMonitorLog(this, adOverlay.getTrackApiList(), 1);
            }
        } catch (Exception e) {
        }
    }


    /**
     * Returns whole seconds left, rounded to nearest. With presentDuration 5000 and 1200 ms shown:
     * (3800 / 1000) + 0.5 = 4.3, giving 4. Less than 500 ms left gives 0, so handleMsg ends the
     * ad. Past the full duration it returns -1. While firstShowTime is not set, it returns
     * presentDuration itself, in milliseconds.
     */
    private int computeRemainingSeconds(long firstShowTime, long curTime) {
        if (firstShowTime <= 0){
            return presentDuration;
        }

        //已展示时间超过展示时长时，直接返回负1
        int stayTime = (int) (curTime - this.firstShowTime);
        if (stayTime > presentDuration) {
            return -1;
        }

        //剩余秒数四舍五入
        return (int) (((presentDuration - stayTime) / 1000f) + 0.5);
    }

    /**
     * Keeps ticks about one second apart, because the argument is the time already used. A 12 ms
     * queue delay from handleMsg gives a 988 ms wait, and 1000 gives 0. Nothing is queued while a
     * tick is pending, so only one countdown runs.
     */
    private void scheduleTick(long sendTime) {
        if (mStaticHandler != null && !mStaticHandler.hasMessages(MSG_DIMISS_AD)) {
            sendMessageOnBase(MSG_DIMISS_AD, 1000 - sendTime);
        }
    }

    /**
     * isVideo is read before super.finish, and the transition is set right after it so it applies
     * to this finish. Video ads fade out over 500 ms, others over 300 ms.
     */
    @Override
    public void finish() {
        boolean isVideo = adScreenMgr.isVideoAd(adOverlay);
        super.finish();
        if (isVideo) {
            overridePendingTransition(R.anim.fake_anim, R.anim.alpha_out_500ms);
        } else {
            overridePendingTransition(R.anim.fake_anim, R.anim.alpha_out_300ms);
        }
        if (PerformanceVariable.adscreen_resume_time == 0) {
            PerformanceVariable.adscreen_resume_time = SystemClock.elapsedRealtime() - startTime;
        }
        if (!landingPageOpened) {
            //未打开原生落地页时释放播放器
            AdDetailPlayer.getInstance().release();
        }
    }

    /**
     * Leaving the screen ends a video ad; after a hotspot tap, actionTaken makes this call do
     * nothing.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (adScreenMgr.isVideoAd(adOverlay)) {
            fadeOut(false);
        }
    }

    /**
     * The touch listener copies touchRects into a local before use, so clearing and nulling the
     * field here does not change a list it is already walking.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (touchRects != null) {
            touchRects.clear();
            touchRects = null;
        }
        if (videoPlayer != null) {
            videoPlayer.release();
        }
    }

    /**
     * Multiplies each hotspot's x and width by scale.x, and y and height by scale.y, in place. A
     * rect stored as x 0.1, width 0.5 on a 1080-pixel-wide area becomes x 108, width 540. The list
     * is changed in place, so each bind must scale it only once; each show path here calls this
     * once. Null entries and entries without a rect are skipped.
     */
    private void scaleTouchRects(Point scale) {
        for (AdOverlayRectUrl touchRect : touchRects) {
            if (touchRect == null) {
                continue;
            }
            BTRect rect = touchRect.getTouchRt();
            if (rect == null) {
                continue;
            }
            rect.setX(scale.x * rect.getX());
            rect.setWidth(scale.x * rect.getWidth());
            rect.setY(scale.y * rect.getY());
            rect.setHeight(scale.y * rect.getHeight());
        }


        // On operator builds, each scaled hotspot is also drawn as a translucent dark box on the
        // root layout at its pixel position, showing the hit areas.
        if (!Utils.isOperator()) {
            return;
        }
        if (touchRects != null) {
            removeTestViews();
            for (AdOverlayRectUrl touchRect : touchRects) {
                if (touchRect == null || touchRect.getTouchRt() == null) {
                    continue;
                }
                BTRect rect = touchRect.getTouchRt();
                ImageView view = new ImageView(this);
                view.setScaleType(ImageView.ScaleType.FIT_XY);
                view.setImageDrawable(new ColorDrawable(Color.parseColor("#99000000")));
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) rect.getWidth(), (int) rect.getHeight());

                params.topMargin = (int) rect.getY();
                params.leftMargin = (int) rect.getX();
                rootLayout.addView(view, params);
            }

        }
    }

    /**
     * Walks the children from last to first, so removing one does not shift indices still to be
     * visited; only views tagged "test" are removed.
     */
    private void removeTestViews() {
        if (rootLayout != null) {
            int count = rootLayout.getChildCount();
            for (int i = count - 1; i >= 0; i--) {
                View child = rootLayout.getChildAt(i);
                if (child != null) {
                    if ("test".equals(child.getTag())) {
                        rootLayout.removeView(child);
                    }
                }
            }
        }
    }

    /**
     * Shared by all four ad views. A down event inside a hotspot returns true so the matching up
     * event arrives; a down outside returns false. On an up inside a hotspot, the click URL gets
     * its coordinate macros filled in. Then a parsed BT URL is loaded, or else the native landing
     * page opens when the hotspot and overlay both allow it. After either action, or once fading
     * has begun, every later touch is swallowed.
     */
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            List<AdOverlayRectUrl> touches = touchRects;
            if (fadeOutStarted || actionTaken) {
                return true;
            }
            if (ArrayUtils.isNotEmpty(touches)) {
                for (AdOverlayRectUrl r : touches) {
                    if (r == null) {
                        continue;
                    }
                    BTRect rect = r.getTouchRt();
                    if (rect == null) {
                        continue;
                    }
                    float x = rect.getX();
                    float y = rect.getY();
                    float w = rect.getWidth();
                    float h = rect.getHeight();
                    float pX = event.getX();
                    float pY = event.getY();
                    // Edges are inclusive, and the event coordinates are relative to the touched
                    // view.
                    if (pX >= x && pX <= x + w && pY >= y && pY <= y + h) {
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            // 记录按下点相对热区的位置
                            downX = pX - x;
                            downY = pY - y;
                            return true;
                        } else if (event.getAction() == MotionEvent.ACTION_UP) {

                            ClickRegion clickRegion = new ClickRegion();
                            clickRegion.displayWidth = displayWidth;
                            clickRegion.displayHeight = displayHeight;
                            clickRegion.downX = (int) downX;
                            clickRegion.downY = (int) downY;
                            // The up position is measured from the same rect corner as the down
                            // position; a rect at x 100 and a tap at 160 give 60.
                            clickRegion.upX = (int) (pX - x);
                            clickRegion.upY = (int) (pY - y);
                            if (adOverlay != null) {
                                clickRegion.reqWidth = V.toInt(adOverlay.getWidth());
                                clickRegion.reqHeight = V.toInt(adOverlay.getHeight());
                            }
                            // Overwrites the hotspot's stored URL with the macro-filled one before
                            // it is parsed.
                            replaceClickUrl(r, clickRegion);

                            BTUrl btUrl = null;
                            try {
                                btUrl = BTUrl.parser(r.getUrl());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            HashMap<String, String> logMap = buildClickParams(clickRegion);

                            if (btUrl != null) {
                                trackUrlClick(btUrl, clickRegion, logMap);
                                // Set before loading, so further taps are ignored and a later
                                // fadeOut(false), as from onStop, does nothing.
                                actionTaken = true;
                                // Close-type URLs are logged as Close_Ad and are not counted as an
                                // entry.
                                if (!btUrl.isCloseOverlay() && !btUrl.isCloseWeb()) {
                                    adScreenMgr.incAdScreenEnteredCount(adKey);
                                }
                                loadBTUrl(btUrl, 0, 0, false, true);
                                fadeOut(true);
                                return true;
                            }

                            //内部落地页
                            if (V.toBool(r.getShowNativePage()) && AdScreenMgr.hasNativeLandingPage(adOverlay)) {
                                logAdEvent(adOverlay, "Click", logMap);
                                if (adOverlay != null) {
                                    AdMonitor.addMonitorLog(AdScreenActivity.this, adOverlay.getTrackApiList(), 2, clickRegion);
                                }

                                actionTaken = true;
                                adScreenMgr.incAdScreenEnteredCount(adKey);
                                landingPageOpened = true;
                                AdDetailActivity.start(AdScreenActivity.this);

                                fadeOut(true);
                                return true;
                            }
                        }
                    }
                }
            }
            return false;
        }
    };


    /**
     * Plays once without looping, with cache mode 0 and a 1500 buffer-to-playback setting. 4G
     * buffering and cross-protocol redirects are allowed, and the surface is not auto-adjusted.
     */
    private PlayerParams getPlayerParams(Context context) {
        PlayerParams playerParams = new PlayerParams();
        playerParams.setAllow4GBuffer(true)
                .setAutoAdjustSurface(false)
                .setCacheMode(0)
                .setLoop(false, 0);

        playerParams.setBufferToPlayback(1500);
        playerParams.setAllowCrossProtocolRedirects(true);
        return playerParams;
    }

    /**
     * Drives the video ad's state. The first play logs the view, completion and errors end the ad
     * through fadeOut(false), and the first rendered frame shows the logo and starts ticking.
     */
    private OnPlayStatusCallback playStatusCallback = new SimpleOnPlayStatusCallback() {
        // Guards logAdView so later onPlay calls do not log the view again.
        boolean firstPlay = true;

        @Override
        public void onPlay() {
            super.onPlay();
            if (firstPlay){
                firstPlay = false;
                logAdView();
            }
        }

        @Override
        public void onComplete(boolean autoExit) {
            super.onComplete(autoExit);
            logAdEvent(adOverlay, "play_video_complete", null);
            fadeOut(false);
        }

        @Override
        public void onError(Exception e) {
            super.onError(e);
            fadeOut(false);
            try {
                HashMap<String, String> params = new HashMap<>();
                // The exception message becomes the error value; a failure while logging only
                // prints a trace.
                String errorCode = e.getMessage();
                params.put("error", errorCode);
                AliAnalytics.logAdV3(getPageNameWithId(), "play_video_error", mLogTrack, params);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        @Override
        public boolean onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
            // Only full-screen videos are zoomed to cover the container. The aspect ratio accounts
            // for non-square pixels, as 1920 × 1.0 / 1080 ≈ 1.78. Fitted videos already have their
            // container sized by fitVideoSize.
            if (fullScreenVideo) {
                videoContainer.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_ZOOM);
                videoContainer.setAspectRatio(width * pixelWidthHeightRatio / height);
            }

            return true;
        }

        @Override
        public void onFirstFrameRender() {
            super.onFirstFrameRender();
            updateLogo();
            // Ticking starts only once frames appear. Because firstShowTime stays unset for video,
            // each tick sees the full presentDuration. When that is positive, the ad ends through
            // onComplete, onError, onStop or a tap.
            scheduleTick(1000);
        }
    };

    /**
     * Returns the cached ad path only when the file exists and is non-empty, otherwise null.
     */
    private String findAdFile(AdOverlay adOverlay) {
        String path = AdScreenMgr.getAdFilePath(adOverlay);
        if (TextUtils.isEmpty(path)) {
            return null;
        }

        File f = new File(path);
        return f.exists() && f.length() != 0 ? path : null;
    }

    /**
     * Throws when the file is missing, empty or rejected by checkFile; bindOverlay turns that into
     * showFailed. It renders by format, then pre-caches the native landing page through
     * AdDetailPlayer when the overlay has one. finish releases that player unless the page was
     * opened.
     */
    private void prepareAd() throws Exception, OutOfMemoryError {
        String file = findAdFile(adOverlay);
        if (TextUtils.isEmpty(file)) {
            throw new Exception("ad not exist!!!");
        }

        if (!adScreenMgr.checkFile(adOverlay)) {
            throw new Exception("invalid file!!!");
        }

        boolean video = adScreenMgr.isVideoAd(adOverlay);
        if (video) {
            videoAd = true;
            showVideo(file);
        } else {
            videoAd = false;
            showImage(file);
        }
        if (AdScreenMgr.hasNativeLandingPage(adOverlay)) {
            AdDetailPlayer.getInstance().preCache(adOverlay.getNativeLandingPage());
        }
    }

    /**
     * judgePoint starts as the display size, and each branch overwrites it with the area the ad
     * fills. After rendering, the logo is updated and the hotspots are scaled to that area. The
     * area's size is then saved in displayWidth and displayHeight.
     */
    private void showImage(String file) throws Exception, OutOfMemoryError {

        Point scale = BTScreenUtils.getDisplaySize(this);
        Point judgePoint = new Point(scale);
        if (DWBitmapUtils.isGIF(file)) {
            BTViewUtils.setViewVisible(gifView);
            // Decode errors hide this view and are passed on, so showing the ad counts as failed.
            try {
                showGif(file, judgePoint);
            } catch (Exception e) {
                e.printStackTrace();
                BTViewUtils.setViewGone(gifView);
                throw e;
            }
        } else if (isWebp(file)) {
            BTViewUtils.setViewVisible(webpView);

            try {
                showWebp(file, judgePoint);
            } catch (Exception e){
                e.printStackTrace();
                BTViewUtils.setViewGone(webpView);
                throw e;
            }
        } else {
            BTViewUtils.setViewVisible(adImageView);

            BitmapFactory.Options options = new BitmapFactory.Options();
            // This first pass reads only the dimensions, without allocating pixels.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(file, options);
            int imageWidth = options.outWidth;
            int imageHeight = options.outHeight;
            int displayHeight = BTScreenUtils.getScreenHeight(this);
            // Full-screen devices and full ads crop to fill the screen and hide the bottom logo.
            // Otherwise the image is scaled to screen width, keeping its ratio, and the bottom
            // logo sits below it. A 750×1334 image on a 1080-wide screen gets 1080 / 750 × 1334 =
            // 1920.96, truncated to 1920.
            if (isFullScreenRatio() || AdScreenMgr.isFullAd(adOverlay)) {
                BTViewUtils.setViewGone(bottomLogo);
                adImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            } else {
                displayHeight = (int) (((BTScreenUtils.getScreenWidth(this) * 1.0f) / (imageWidth * 1.0f)) * imageHeight);
                ViewGroup.LayoutParams layoutParams = adImageView.getLayoutParams();
                layoutParams.width = BTScreenUtils.getScreenWidth(this);
                layoutParams.height = displayHeight;
                adImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                adImageView.setLayoutParams(layoutParams);
                RelativeLayout.LayoutParams logoParams = (RelativeLayout.LayoutParams) bottomLogo.getLayoutParams();
                bottomLogo.setPadding(0, 0, 0, 0);
                logoParams.addRule(RelativeLayout.BELOW, adImageView.getId());
                bottomLogo.setLayoutParams(logoParams);
                BTViewUtils.setViewVisible(bottomLogo);
            }
            options.inJustDecodeBounds = false;
            options.outWidth = BTScreenUtils.getScreenWidth(this);
            options.outHeight = displayHeight;

            judgePoint.x = BTScreenUtils.getScreenWidth(this);
            judgePoint.y = displayHeight;

            Bitmap bitmap = BTBitmapUtils.decodeFile(file, options);
            // A null bitmap becomes an exception, so bindOverlay treats it as a failed show.
            if (bitmap == null) {
                throw new Exception("image decode failed!!!");
            }
            adImageView.setImageBitmap(bitmap);
        }

        updateLogo();
        scaleTouchRects(judgePoint);
        displayWidth = judgePoint.x;
        displayHeight = judgePoint.y;
    }

    /**
     * Decides by file extension only, ignoring case, so AD.WEBP matches.
     */
    private boolean isWebp(String url) {
        if (url == null) {
            return false;
        }
        String lowerCase = url.toLowerCase();
        return lowerCase.endsWith(".webp");
    }

    /**
     * Uses the drawable's intrinsic size with the same fit-to-width rule as bitmaps. Here the
     * full-screen test is isScreen5To3 or a full ad. A null drawable throws, and showImage passes
     * that on.
     */
    private void showGif(String file, Point judgePoint) throws Exception {
        GifDrawable drawable = decodeGif(file);
        if (drawable == null) {
            throw new Exception("gifDrawable null");
        }
        if (Utils.DEBUG) {
            BTLog.i("AdScreenActivity", "showGif: " + drawable.toString());
        }
        int displayHeight = BTScreenUtils.getScreenHeight(this);
        if (BTScreenUtils.isScreen5To3(this) || AdScreenMgr.isFullAd(adOverlay)) {
            BTViewUtils.setViewGone(bottomLogo);
            gifView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        } else {
            int imgWidth = drawable.getIntrinsicWidth();
            int imgHeight = drawable.getIntrinsicHeight();
            displayHeight = (int) (imgHeight * ((BTScreenUtils.getScreenWidth(this) * 1.0f) / (imgWidth * 1.0f)));
            ViewGroup.LayoutParams layoutParams = gifView.getLayoutParams();
            layoutParams.width = BTScreenUtils.getScreenWidth(this);
            layoutParams.height = displayHeight;
            gifView.setLayoutParams(layoutParams);
            bottomLogo.setPadding(0,0,0,0);
            RelativeLayout.LayoutParams logoParams = (RelativeLayout.LayoutParams) bottomLogo.getLayoutParams();
            logoParams.addRule(RelativeLayout.BELOW, gifView.getId());
            bottomLogo.setLayoutParams(logoParams);
            BTViewUtils.setViewVisible(bottomLogo);
        }

        gifView.setImageDrawable(drawable);

        judgePoint.x = BTScreenUtils.getScreenWidth(this);
        judgePoint.y = displayHeight;
    }

    /**
     * Returns null when the file is missing or decoding throws; the exception is only printed.
     */
    private GifDrawable decodeGif(String file) {
        GifDrawable gifDrawable = null;
        try {
            Uri uri = null;
            File gifFile = new File(file);
            if (gifFile.exists()) {
                uri = Uri.fromFile(gifFile);
            }
            if (uri != null) {
                gifDrawable = BTGifDecoder.decode(uri);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return gifDrawable;
    }

    private void showWebp(String file, Point judgePoint) throws IOException {
        // The stream is closed once FrameSequence has decoded it.
        FrameSequence seq;
        try (FileInputStream in = new FileInputStream(file)) {
            seq = FrameSequence.decodeStream(in);
        }
        // The decoded frames are wrapped in a drawable whose intrinsic size drives the same
        // fit-to-width layout as the GIF path.
        FrameSequenceDrawable fsDrawable = new FrameSequenceDrawable(seq);
        if (Utils.DEBUG) {
            BTLog.i("AdScreenActivity", "showWebp");
        }

        int displayHeight = BTScreenUtils.getScreenHeight(this);
        if (BTScreenUtils.isScreen5To3(this)  || AdScreenMgr.isFullAd(adOverlay)) {
            BTViewUtils.setViewGone(bottomLogo);
            webpView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        } else {
            int imgWidth = fsDrawable.getIntrinsicWidth();
            int imgHeight = fsDrawable.getIntrinsicHeight();
            displayHeight = (int) (imgHeight * ((BTScreenUtils.getScreenWidth(this) * 1.0f) / (imgWidth * 1.0f)));
            ViewGroup.LayoutParams layoutParams = webpView.getLayoutParams();
            layoutParams.width = BTScreenUtils.getScreenWidth(this);
            layoutParams.height = displayHeight;
            webpView.setLayoutParams(layoutParams);
            bottomLogo.setPadding(0,0,0,0);
            RelativeLayout.LayoutParams logoParams = (RelativeLayout.LayoutParams) bottomLogo.getLayoutParams();
            logoParams.addRule(RelativeLayout.BELOW, webpView.getId());
            bottomLogo.setLayoutParams(logoParams);
            BTViewUtils.setViewVisible(bottomLogo);
        }

        webpView.setImageDrawable(fsDrawable);

        judgePoint.x = BTScreenUtils.getScreenWidth(this);
        judgePoint.y = displayHeight;
    }

    /**
     * Either fits the container to the video's width-to-height ratio with the logo below it, or
     * centres the container full screen and leaves zooming to onVideoSizeChanged. fitVideoSize
     * scales the hotspots in the first case; the second case scales them inline.
     */
    private void showVideo(String file) {
        Point scale = BTScreenUtils.getDisplaySize(this);
        Point judgePoint = new Point(scale);
        BTViewUtils.setViewVisible(videoContainer);
        //非全面屏且非全屏广告时按视频宽高比等比缩放显示，否则铺满居中
        if (!isFullScreenRatio() && !AdScreenMgr.isFullAd(adOverlay)) {
            TMediaInfo media = TMediaInfo.getMediaInfo(file);

            int videoWidth = media.mVideoWidth;
            int videoHeight = media.mVideoHeight;
            // A rotation of 90 or 270 swaps width and height, so a 1920×1080 stream at 90 degrees
            // is laid out as 1080×1920.
            if (media.mVideoRotation == 90 || media.mVideoRotation == 270) {
                videoWidth = media.mVideoHeight;
                videoHeight = media.mVideoWidth;
            }

            fitVideoSize(videoWidth, videoHeight);
            RelativeLayout.LayoutParams logoParams = (RelativeLayout.LayoutParams) bottomLogo.getLayoutParams();
            bottomLogo.setPadding(0,0,0,0);
            logoParams.addRule(RelativeLayout.BELOW, videoContainer.getId());
            bottomLogo.setLayoutParams(logoParams);
            BTViewUtils.setViewVisible(bottomLogo);
        } else {
            fullScreenVideo = true;
            BTViewUtils.setViewGone(bottomLogo);
            scaleTouchRects(judgePoint);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) videoContainer.getLayoutParams();
            if (layoutParams != null) {
                layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_LEFT);
                layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_TOP);
                layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                videoContainer.setLayoutParams(layoutParams);
            }

            displayWidth = judgePoint.x;
            displayHeight = judgePoint.y;
        }

        // Playback starts right after layout, and logVideoPlay then records the play event.
        playVideo(file, videoView);
        logVideoPlay();
    }


    /**
     * Creates the player this activity owns, which onDestroy releases; volume 0 keeps the splash
     * video silent.
     */
    private void playVideo(String file, TextureView textureView) {
        PlayerParams playerParams = getPlayerParams(this);
        videoPlayer = new BTVideoPlayer(this, playerParams);
        videoPlayer.setOnPlayStatusCallback(playStatusCallback);
        videoPlayer.setTextureView(textureView);
        videoPlayer.setVideoUrl(file);
        videoPlayer.setVolume(0);
        videoPlayer.play();
    }

    /**
     * The container height scales with the video. A 1080-wide screen and a 1280×720 video give
     * 1080 / 1280 × 720 = 607.5, stored as 607. That area then scales the hotspots and becomes
     * displayWidth and displayHeight.
     */
    private void fitVideoSize(int videoWidth, int videoHeight) {
        Point scale = BTScreenUtils.getDisplaySize(this);
        Point judgePoint = new Point(scale);

        int deviceWidth = BTScreenUtils.getScreenWidth(this);
        int displayHeight = (int) (((deviceWidth * 1.0f) / (videoWidth * 1.0f)) * videoHeight);
        ViewGroup.LayoutParams layoutParams = videoContainer.getLayoutParams();
        layoutParams.width = deviceWidth;
        layoutParams.height = displayHeight;
        videoContainer.setLayoutParams(layoutParams);
        RelativeLayout.LayoutParams logoParams = (RelativeLayout.LayoutParams) bottomLogo.getLayoutParams();
        bottomLogo.setPadding(0,0,0,0);
        logoParams.addRule(RelativeLayout.BELOW, videoContainer.getId());
        bottomLogo.setLayoutParams(logoParams);
        judgePoint.x = BTScreenUtils.getScreenWidth(this);
        judgePoint.y = displayHeight;

        scaleTouchRects(judgePoint);
        displayWidth = judgePoint.x;
        this.displayHeight = judgePoint.y;
    }

    /**
     * Logs Close_Ad with the button's window position and size plus the shown and requested sizes.
     * It then counts a skip and finishes at once.
     */
    public void skipAd(View v) {
        HashMap<String, String> params = buildSkipButtonParams();
        logAdEvent(adOverlay, "Close_Ad", params);
        adScreenMgr.incAdScreenSkipedCount(adKey);
        fadeOut(true);
    }

    /**
     * Close-type URLs only log Close_Ad. Other URLs log Click and fire the track APIs with type 2
     * and the click region.
     */
    private void trackUrlClick(BTUrl btUrl, ClickRegion clickRegion, HashMap<String, String> logMap) {
        if (btUrl.isCloseOverlay() || btUrl.isCloseWeb()) {
            logAdEvent(adOverlay, "Close_Ad", logMap);
        } else {
            logAdEvent(adOverlay, "Click", logMap);
            if (adOverlay != null) {
                AdMonitor.addMonitorLog(this, adOverlay.getTrackApiList(), 2, clickRegion);
            }
        }
    }

    /**
     * Back is ignored while the bitmap view is visible. Skipping super.onKeyUp keeps that key
     * press from closing the ad.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (BTViewUtils.isViewVisible(adImageView)) {
            // 静态图不支持后退键
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                return false;
            }
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * The single exit point, which clears AD_SCREEN_LAUNCHED on every call. After a hotspot action
     * only an animated call may finish, so automatic ends such as onStop or video completion do
     * nothing. fadeOutStarted keeps finish from running twice.
     */
    protected void fadeOut(boolean animated) {
        AD_SCREEN_LAUNCHED = false;
        if (!actionTaken || animated) {
            if (!fadeOutStarted) {
                fadeOutStarted = true;
                finish();
            }
        }
    }


    /**
     * Clamps the count to at least 1, so the last second never reads 0. Video ads show the skip
     * text, or the default string, without a count. Other ads append the seconds: custom text
     * "Skip" and 3 give "Skip 3".
     */
    private void updateSkipText(int time) {
        if (skipButton != null) {
            if (time < 1) {
                time = 1;
            }
            String ad_screen_skip_text = null;
            if (this.adOverlay != null) {
                ad_screen_skip_text = this.adOverlay.getSkipText();
            }
            if (adScreenMgr.isVideoAd(this.adOverlay)) {
                if (!TextUtils.isEmpty(ad_screen_skip_text)) {
                    skipButton.setText(ad_screen_skip_text);
                } else {
                    skipButton.setText(getResources().getString(R.string.skip_ad));
                }
            } else {
                if (!TextUtils.isEmpty(ad_screen_skip_text)) {
                    skipButton.setText(String.format("%s %s", ad_screen_skip_text, time));
                } else {
                    skipButton.setText(getResources().getString(R.string.ad_screen_skip_btn_title, time));
                }
            }
        }
    }


    /**
     * Each tick refreshes the count for non-video ads. It then ends the ad when no whole second
     * remains, or queues the next tick. The time spent on this message goes to scheduleTick, so
     * the next tick lands about one second after this one began.
     */
    @Override
    public void handleMsg(Message msg) {
        long start = System.currentTimeMillis();
        super.handleMsg(msg);
        if (msg.what == MSG_DIMISS_AD) {
            int time = computeRemainingSeconds(firstShowTime, start);
            if (!adScreenMgr.isVideoAd(adOverlay))
                updateSkipText(time);
            if (time <= 0) {
                logAdEvent(adOverlay, "ad_screen_time_up", null);
                fadeOut(false);
            } else {
                long queueDelay = System.currentTimeMillis() - start;
                scheduleTick(queueDelay);
            }
        }
    }

    /**
     * Does nothing without an overlay; otherwise logs under this page with the overlay's track
     * info.
     */
    private void logAdEvent(AdOverlay adOverlay, String event, HashMap<String, String> params) {
        if (adOverlay == null) {
            return;
        }
        AliAnalytics.logAdV3(getPageNameWithId(), event, adOverlay.getLogTrackInfo(), params);
    }

    /**
     * Fills the coordinate macros in the hotspot URL through AdMonitor and stores the result back
     * on the hotspot, so later reads see the replaced URL.
     */
    private void replaceClickUrl(AdOverlayRectUrl adRectUrl, ClickRegion clickRegion) {
        if (adRectUrl != null && clickRegion != null) {
            String result = AdMonitor.replaceAdUrl(adRectUrl.getUrl(), clickRegion);
            adRectUrl.setUrl(result);
        }
    }


    public static boolean adScreenLaunched() {
        return AD_SCREEN_LAUNCHED;
    }

    /**
     * On API level 26 only, the intent also gets FLAG_ACTIVITY_NEW_TASK.
     */
    public static Intent buildIntent(Context context, boolean realTime) {
        Intent intent = new Intent(context, AdScreenActivity.class);
        intent.putExtra("KEY_IS_REAL_TIME", realTime);
        if (Build.VERSION.SDK_INT == 26) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    /**
     * True only when the real screen's width-to-height ratio equals 9/15 exactly, as with
     * 1080×1800. A zero height returns false, so there is no division by zero.
     */
    private boolean isFullScreenRatio() {

        Point point = new Point();
        getWindowManager().getDefaultDisplay().getRealSize(point);
        int screenWidth = point.x;
        int screenHeight = point.y;
        if (screenHeight == 0) {
            return false;
        }
        float ratio = screenWidth * 1.0f / (screenHeight * 1.0f);
        return ratio == 9f / 15f;
    }
    /**
     * Logo type 1 shows the yellow logo and type 2 the white one at the top; other values leave
     * the top logo as it is.
     */
    private void updateLogo() {
        int type = adScreenMgr.getLogoType(adOverlay);
        if (type == 1) {
            topLogo.setImageResource(R.drawable.ad_logo_yellow);
            BTViewUtils.setViewVisible(topLogo);
        } else if (type == 2){
            topLogo.setImageResource(R.drawable.ad_logo_white);
            BTViewUtils.setViewVisible(topLogo);
        }
    }

    /**
     * Returns an empty map when the button or overlay is missing. Otherwise it adds the button's
     * geometry plus the __QBB keys for the shown area and the overlay's requested size.
     */
    private HashMap<String, String> buildSkipButtonParams() {
        HashMap<String, String> params = new HashMap<>();
        if (skipButton != null && adOverlay != null) {
            int[] location = new int[2];
            skipButton.getLocationInWindow(location);
            params.put("skipBtnX", String.valueOf(location[0]));
            params.put("skipBtnY", String.valueOf(location[1]));
            params.put("skipBtnWidth", String.valueOf(skipButton.getWidth()));
            params.put("skipBtnHeight", String.valueOf(skipButton.getHeight()));
            params.put("__QBBWIDTH__", String.valueOf(displayWidth));
            params.put("__QBBHEIGHT__", String.valueOf(displayHeight));
            params.put("__QBB_REQ_WIDTH__", String.valueOf(V.toInt(adOverlay.getWidth())));
            params.put("__QBB_REQ_HEIGHT__", String.valueOf(V.toInt(adOverlay.getHeight())));
        }
        return params;
    }

    /**
     * Uses the same size keys as the skip params, plus the down and up points measured from the
     * tapped hotspot's corner.
     */
    private HashMap<String, String> buildClickParams(ClickRegion clickRegion) {
        HashMap<String, String> params = new HashMap<>();
        params.put("__QBBWIDTH__", String.valueOf(clickRegion.displayWidth));
        params.put("__QBBHEIGHT__", String.valueOf(clickRegion.displayHeight));
        params.put("__QBB_REQ_WIDTH__", String.valueOf(clickRegion.reqWidth));
        params.put("__QBB_REQ_HEIGHT__", String.valueOf(clickRegion.reqHeight));
        params.put("__QBB_DOWN_X__", String.valueOf(clickRegion.downX));
        params.put("__QBB_DOWN_Y__", String.valueOf(clickRegion.downY));
        params.put("__QBB_UP_X__", String.valueOf(clickRegion.upX));
        params.put("__QBB_UP_Y__", String.valueOf(clickRegion.upY));
        return params;
    }

    @Override
    public String getPageName() {
        return "AdScreen";
    }
}
