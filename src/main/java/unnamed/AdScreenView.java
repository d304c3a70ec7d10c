/*
 * Shows a launch-screen ad over a FrameLayout and closes the hosting Activity when the ad ends.
 * show inflates the layout and wires touch and skip handling, then loadAd either uses the cached
 * material file or downloads it first; onAdReady then picks still image, GIF, WebP or muted video
 * playback and starts a handler-driven countdown shown on the skip button. Taps inside the ad's
 * touch rectangles open an in-app URL or the native landing page. The ad ends on countdown expiry,
 * skip, video completion or error, or pause of a video ad, and finishAd guarantees the Activity is
 * finished at most once. The owner must call release on teardown; it nulls context so late
 * callbacks are dropped.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dw.ad.utils.AdMonitor;
import com.dw.ad.utils.ClickRegion;
import com.dw.aniwebp.FrameSequence;
import com.dw.aniwebp.FrameSequenceDrawable;
import com.dw.btime.CommonUI;
import com.dw.btime.R;
import com.dw.btime.ad.AdDetailActivity;
import com.dw.btime.ad.AdDetailPlayer;
import com.dw.btime.base_library.utils.BTLog;
import com.dw.btime.base_library.utils.BTScreenUtils;
import com.dw.btime.config.life.BaseActivity;
import com.dw.btime.config.utils.bturl.BTUrl;
import com.dw.btime.dto.AdOverlay;
import com.dw.btime.dto.img.BTRect;
import com.dw.btime.dto.overlay.AdOverlayRectUrl;
import com.dw.btime.engine.AdScreenMgr;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.module.qbb_fun.utils.DWBitmapUtils;
import com.dw.btime.util.BTBitmapUtils;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.Utils;
import com.dw.core.imageloader.decoder.BTGifDecoder;
import com.dw.core.imageloader.gif.GifDrawable;
import com.dw.core.utils.UriUtils;
import com.dw.core.utils.download.DownloadItem;
import com.dw.core.utils.download.DownloadUtils;
import com.dw.core.utils.download.OnDownloadListener;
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
import java.util.List;

// 开屏广告视图：展示图片、GIF、WebP 或视频素材，处理点击区域和跳过倒计时
public class AdScreenView {
    /**
     * What code for the countdown tick messages; handleTick ignores any other value.
     */
    private static final int MSG_TICK = 1;
    private Context context;
    private boolean loadFailed;
    private AdOverlay overlay;
    private boolean isVideo;
    private final AdScreenMgr adScreenMgr;
    private ImageView topLogo, bottomLogo;
    private TextureView videoView;
    private AspectRatioFrameLayout videoContainer;
    private ImageView imageView;
    private ImageView webpView;
    private ImageView gifView;
    private Button skipButton;
    private BTVideoPlayer videoPlayer;
    private DownloadItem downloadItem;
    /**
     * Display time in milliseconds: it is divided by 1000 for the button text and compared against
     * elapsed milliseconds in remainingSeconds.
     */
    private int presentDuration;
    /**
     * Wall-clock start of the countdown in milliseconds; stays 0 until onAdReady starts the timer
     * for a non-video ad.
     */
    private long startTime;
    private View launcherView;
    /**
     * Volatile, as are landingShown, because both are read by the touch listener and written from
     * ad-ending paths; once set, finishAd returns early.
     */
    private volatile boolean finishing;

    private final Handler handler;
    /**
     * Set together with nativePageOpened when the native landing page opens; while set, touches
     * are swallowed and only a forced finishAd closes the Activity.
     */
    private volatile boolean landingShown;
    /**
     * Click areas in the touched view's coordinates, compared directly with MotionEvent.getX and
     * getY; onAdReady replaces null with an empty list, and release clears and nulls it.
     */
    private List<AdOverlayRectUrl> touchRects;
    /**
     * True for narrow-screen or full-screen video ads, making onVideoSizeChanged zoom the video to
     * fill its container instead of the container being sized from the media info.
     */
    private boolean fillVideo = false;    //默认为false
    /**
     * Read by onExit to keep AdDetailPlayer alive for a landing page that was opened from this ad.
     */
    private boolean nativePageOpened = false;
    private RelativeLayout rootLayout;

    public AdScreenView(Context context) {
        this.context = context;
        adScreenMgr = BTEngine.singleton().getAdScreenMgr();
        // The no-argument Handler binds to the constructing thread's Looper, so the view must be
        // built on a thread that has one, normally the main thread.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                handleTick(msg);
            }
        };
    }

    /**
     * Calls loadAd last, after every view is looked up and listeners are attached, because
     * onAdReady may run synchronously when the material is already cached and immediately touches
     * these views.
     */
    public void show(FrameLayout parent, AdOverlay overlay) {
        this.overlay = overlay;
        LayoutInflater inflater = LayoutInflater.from(context);
        // Passing attachToRoot true adds the inflated layout to parent and returns parent, so
        // later lookups search the whole parent.
        View container = inflater.inflate(R.layout.ad_screen, parent, true);
        rootLayout = container.findViewById(com.dw.uc.R.id.root);
        launcherView = container.findViewById(R.id.img_ad_screen_launcher);
        bottomLogo = container.findViewById(R.id.img_ad_screen_bottom_logo);

        imageView = container.findViewById(R.id.ad_screen_image);
        imageView.setOnTouchListener(touchListener);
        webpView = container.findViewById(R.id.ad_screen_webp);
        webpView.setOnTouchListener(touchListener);
        gifView = container.findViewById(R.id.ad_screen_gif);
        gifView.setOnTouchListener(touchListener);
        videoView = container.findViewById(R.id.ad_screen_video);
        videoContainer = container.findViewById(R.id.texture_container);
        videoView.setOnTouchListener(touchListener);
        skipButton = container.findViewById(R.id.ad_screen_skip_btn);
        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSkipClicked();
            }
        });

        topLogo = container.findViewById(R.id.top_logo);

        loadAd(this.overlay);
    }

    /**
     * Either shows the ad at once from the local file or downloads it first; a missing download
     * name or a failed download shows an error and finishes the Activity.
     */
    private void loadAd(final AdOverlay overlay) {
        // 检测本地是否已经有文件了
        String filepath = getLocalAdFilePath(overlay);
        if (filepath != null) {
            // 直接使用...
            onAdReady(overlay);
            return;
        }

        Integer type = overlay.getMaterialType();
        // Index 0 and 1 are passed straight to DownloadItem as its first two arguments.
        String[] saveUrl = AdScreenMgr.getLocalCacheFileName(AdScreenMgr.getImgSrcPath(overlay), type);
        if (null == saveUrl) {
            CommonUI.showError(context, "广告数据异常: 无法获取下载链接");
            ((Activity) context).finish();
            return;
        }
        ((BaseActivity) context).showBTWaittingDialog();
        downloadItem = new DownloadItem(saveUrl[0], saveUrl[1], false,
                new OnDownloadListener() {
                    @Override
                    public void onDownload(int resultCode, boolean fromCache, Bitmap bitmap, String url) {
                        // Cleared first so release does not cancel a download that has already
                        // completed.
                        downloadItem = null;
                        // release nulls context, so a late download result after teardown is
                        // dropped here.
                        if (context == null) {
                            return;
                        }
                        ((BaseActivity) context).hideBTWaittingDialog();
                        // Only code 0 counts as success; any other value is treated as a failed
                        // material download.
                        if (resultCode == 0) {
                            // 下载成功
                            onAdReady(overlay);
                        } else {
                            CommonUI.showError(context, "广告素材下载失败");
                            ((Activity) context).finish();
                        }

                    }

                    @Override
                    public void onError(String url, String errMsg) {
                    }

                    @Override
                    public void onProgress(String url, int progress, int size) {
                    }
                });
        DownloadUtils.downloadAsync(downloadItem);
    }

    /**
     * Runs once the material file is on disk: loads touch rectangles and duration, sets the
     * initial skip text, prepares the view for the material, and either finishes the Activity on
     * any failure or starts the countdown.
     */
    private void onAdReady(AdOverlay overlay) {
        this.overlay = overlay;
        if (overlay != null) {
            touchRects = adScreenMgr.getAdScreenTouchRect(overlay);
            if(touchRects == null) touchRects = new ArrayList<>();

            presentDuration = adScreenMgr.getAdScreenPresentDuration(this.overlay);
            // For example, a 5000 ms duration first shows 5; values below 1 are raised to 1 by
            // updateSkipText.
            updateSkipText(presentDuration / 1000);

            try {
                prepareMaterial();
                // 此处控制广告在有素材显示后平滑显示，避免闪屏
                postTask(()->showSkipButton(), 50);
            } catch (Exception e) {
                loadFailed = true;
            } catch (OutOfMemoryError error) {
                loadFailed = true;
            }
        } else {
            loadFailed = true;
        }

        if (loadFailed) {
            ((Activity) context).finish();
            return;
        }

        // 启动广告展示时长计时
        if (!isVideo) {
            // The startTime guard keeps a repeated call from restarting the countdown;
            // scheduleTick(1000) computes a delay of 1000 - 1000 = 0, so the first tick is sent at
            // once.
            if (startTime <= 0) {
                startTime = System.currentTimeMillis();
                scheduleTick(1000);
            }
        }
    }

    /**
     * Posted 50 ms after the material is set, swapping the launcher placeholder for the skip
     * button.
     */
    private void showSkipButton () {
        BTViewUtils.setViewGone(launcherView);
        BTViewUtils.setViewVisible(skipButton);
    }

    /**
     * Returns whole seconds left, rounded to nearest: with 5000 ms duration and 1300 ms passed,
     * 3700 / 1000 + 0.5 = 4.2, truncated to 4; past 5000 ms it returns -1, which ends the ad.
     */
    private int remainingSeconds(long startTime, long currTime) {
        if (startTime <= 0) {
            // Before the timer has started this returns presentDuration unchanged; for a video ad
            // startTime is never set, so ticks keep rescheduling while presentDuration is positive
            // and the player callbacks end the ad.
            return presentDuration;
        }

        int passed = (int) (currTime - this.startTime);
        if (passed > presentDuration) {
            return -1;
        }

        return (int) ((presentDuration - passed) / 1000.0f + 0.5);
    }

    /**
     * The argument is milliseconds already spent in the current tick, subtracted from 1000 so
     * ticks stay about one second apart: 3 ms of handling gives a 997 ms delay.
     */
    private void scheduleTick(long passed) {
        // The hasMessages check keeps a second tick chain from starting when one is already
        // queued, for example if onFirstFrameRender fires again.
        if (handler != null && !handler.hasMessages(MSG_TICK)) {
            // 锁定在整点时间
            sendTick(MSG_TICK, 1000 - passed);
        }
    }

    /**
     * Video ads show only the skip text without a number; image ads append the seconds, using the
     * overlay's own text when present and the string resource otherwise.
     */
    private void updateSkipText(int second) {
        if (context == null) {
            return;
        }
        if ( skipButton != null) {
            if (second < 1) {
                second = 1;
            }
            String skipText = null;
            if (overlay != null) {
                skipText = overlay.getSkipText();
            }
            if (adScreenMgr.isVideoAd(overlay)) {
                if (!TextUtils.isEmpty(skipText)) {
                    skipButton.setText(skipText);
                } else {
                    skipButton.setText(context.getResources().getString(R.string.skip_ad));
                }
            } else {
                if (!TextUtils.isEmpty(skipText)) {
                    skipButton.setText(String.format("%s %s", skipText, second));
                } else {
                    skipButton.setText(context.getResources().getString(R.string.ad_screen_skip_btn_title, second));
                }
            }
        }

    }

    /**
     * Each tick refreshes the countdown text for non-video ads, then either ends the ad at zero or
     * fewer seconds or queues the next tick, adjusted by the time this handler took.
     */
    protected void handleTick(Message msg) {
        long currTime = System.currentTimeMillis();
        if (msg.what == MSG_TICK) {
            int second = remainingSeconds(startTime, currTime);
            if(!adScreenMgr.isVideoAd(overlay))
                updateSkipText(second);
            if (second <= 0) {
                finishAd(false);
            } else {
                scheduleTick(System.currentTimeMillis() - currTime);
            }
        }
    }

    /**
     * Rewrites the rectangle's URL in place with the tap geometry from region, so later parsing
     * and opening use the filled-in link.
     */
    private void replaceClickUrl(AdOverlayRectUrl urlRect, ClickRegion region) {
        if (null != urlRect && null != region) {
            // 替换点击链接中的标记
            String url = AdMonitor.replaceAdUrl(urlRect.getUrl(), region);
            urlRect.setUrl(url);
        }
    }

    /**
     * Ends the ad by finishing the Activity. A non-forced end, from countdown, video completion,
     * error or pause, is ignored while the landing page is shown; forced ends from skip or taps
     * always proceed. The finishing flag makes repeated calls a no-op.
     */
    protected void finishAd(boolean force) {
        // 落地页已打开且不是强制结束时，直接略过
        if (landingShown && !force) {
            return;
        }
        if (finishing) {
            return;
        }
        finishing = true;
        ((Activity) context).finish();
    }

    private void updateLogo() {
        // Type 1 shows the yellow top logo and type 2 the white one; any other value leaves
        // topLogo as the layout set it.
        int type = adScreenMgr.getLogoType(overlay);
        if (type == 1) {
            topLogo.setImageResource(R.drawable.ad_logo_yellow);
            BTViewUtils.setViewVisible(topLogo);
        } else if (type == 2) {
            topLogo.setImageResource(R.drawable.ad_logo_white);
            BTViewUtils.setViewVisible(topLogo);
        }
    }

    /**
     * Returns the material path only when it names an existing, non-empty file; a zero-length file
     * counts as absent, so loadAd downloads it again.
     */
    private String getLocalAdFilePath(AdOverlay overlay) {
        String filepath = AdScreenMgr.getAdFilePath(overlay);
        if (TextUtils.isEmpty(filepath)) {
            return null;
        }
        File file = new File(filepath);
        if (!file.exists() || file.length() == 0) {
            return null;
        }
        return filepath;
    }

    /**
     * Checks run in order: file present, then adScreenMgr.checkFile, then the video or image
     * branch; any failure throws so onAdReady sets loadFailed and finishes the Activity.
     */
    private void prepareMaterial() throws Exception,OutOfMemoryError {
        String filepath = getLocalAdFilePath(this.overlay);
        if (TextUtils.isEmpty(filepath)) {
            throw new Exception("ad not exist!!!");
        }
        // 校验文件是否有效
        if (!adScreenMgr.checkFile(overlay)) {
            // 文件被破坏了
            throw new Exception("invalid file!!!");
        }
        // 这里做一次视频的区分
        if (adScreenMgr.isVideoAd(overlay)) {
            isVideo = true;
            playVideo(filepath);    //播放视频
        } else {
            isVideo = false;
            showImage(filepath);    //显示图片
        }

        // 预加载落地页
        if (AdScreenMgr.hasNativeLandingPage(overlay)) {
            AdDetailPlayer.getInstance().preCache(overlay.getNativeLandingPage());
        }
    }

    /**
     * GIF is tested before the WebP extension, and any other file is decoded as a still bitmap;
     * every branch ends with updateLogo.
     */
    private void showImage(String filePath) throws Exception,OutOfMemoryError {
        Point screenSize = BTScreenUtils.getDisplaySize(context);
        Point targetSize = new Point(screenSize);
        if(DWBitmapUtils.isGIF(filePath)) {
            BTViewUtils.setViewVisible(gifView);
            // GIF and WebP decode errors hide the view and are rethrown, so onAdReady sets
            // loadFailed and ends the ad, as a null bitmap in the plain-image branch does.
            try {
                showGif(filePath, targetSize);
            } catch (Exception e) {
                e.printStackTrace();
                BTViewUtils.setViewGone(gifView);
                throw e;
            }
        } else if(isWebp(filePath)) {
            BTViewUtils.setViewVisible(webpView);
            try {
                showWebp(filePath, targetSize);
            } catch (Exception e) {
                e.printStackTrace();
                BTViewUtils.setViewGone(webpView);
                throw e;
            }
        }  else {
            BTViewUtils.setViewVisible(imageView);
            BitmapFactory.Options options = new BitmapFactory.Options();
            // First pass reads only the image dimensions into options, without allocating pixels,
            // so the display height can be computed before the real decode.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(filePath, options);
            int originWidth = options.outWidth;
            int originHeight = options.outHeight;

            int height = BTScreenUtils.getScreenHeight(context);
            // On screens that are not 3:5 and for ads that are not full-screen, the image is
            // scaled to screen width and the bottom logo placed under it; otherwise the logo is
            // hidden and the image crops to fill.
            if(!isNarrowScreen() && !AdScreenMgr.isFullAd(overlay)) {
                // Height keeps the image's aspect ratio at screen width: a 540x800 image on a
                // 1080-pixel-wide screen gives 1080 / 540 * 800 = 1600.
                height = (int) (BTScreenUtils.getScreenWidth(context) / (originWidth * 1.0f) * originHeight);
                ViewGroup.LayoutParams params = imageView.getLayoutParams();
                params.width = BTScreenUtils.getScreenWidth(context);
                params.height = height;
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                imageView.setLayoutParams(params);

                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) bottomLogo.getLayoutParams();
                bottomLogo.setPadding(0,0, 0, 0);
                lp.addRule(RelativeLayout.BELOW, imageView.getId());
                bottomLogo.setLayoutParams(lp);
                BTViewUtils.setViewVisible(bottomLogo);
            } else {
                BTViewUtils.setViewGone(bottomLogo);
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }

            // Turned back off so the second decode produces pixels; the same options object is
            // reused.
            options.inJustDecodeBounds = false;
            options.outWidth = BTScreenUtils.getScreenWidth(context);
            options.outHeight = height;

            targetSize.x = BTScreenUtils.getScreenWidth(context);
            targetSize.y = height;

            Bitmap bitmap = BTBitmapUtils.decodeFile(filePath, options);
            if (bitmap == null) {
                throw new Exception("image decode failed!!!");
            }
            imageView.setImageBitmap(bitmap);
        }
        updateLogo();
    }

    /**
     * Matches the extension case-insensitively, so a name ending in .WEBP also counts; null means
     * not WebP.
     */
    private boolean isWebp(String file_name) {
        if(file_name == null)
            return false;
        return file_name.toLowerCase().endsWith(".webp");
    }

    /**
     * Decodes the GIF into an animated drawable and sizes gifView like a still image, but takes
     * the screen-shape test from BTScreenUtils.isScreen5To3 instead of isNarrowScreen.
     */
    private void showGif(String filePath, Point targetSize) throws Exception {
        GifDrawable gifDrawable = BTGifDecoder.decode(UriUtils.toFileUri(filePath));

        // A null drawable becomes an exception so showImage hides gifView and rethrows it.
        if (gifDrawable == null) {
            throw new Exception("gifDrawable null");
        }

        if(Utils.DEBUG)
            BTLog.i("AdScreenActivity", "showGif: " + gifDrawable.toString());

        int height = BTScreenUtils.getScreenHeight(context);

        if (!BTScreenUtils.isScreen5To3(context) && !AdScreenMgr.isFullAd(overlay)) {
            int originWidth = gifDrawable.getIntrinsicWidth();
            int originHeight = gifDrawable.getIntrinsicHeight();

            // Same width-fit scaling as the still image, based on the drawable's intrinsic size.
            height = (int) ((BTScreenUtils.getScreenWidth(context) / (originWidth * 1.0f)) * originHeight);
            ViewGroup.LayoutParams param = gifView.getLayoutParams();
            param.width = BTScreenUtils.getScreenWidth(context);
            param.height = height;
            gifView.setLayoutParams(param);

            bottomLogo.setPadding(0, 0, 0, 0);
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) bottomLogo.getLayoutParams();
            lp.addRule(RelativeLayout.BELOW, gifView.getId());
            bottomLogo.setLayoutParams(lp);
            BTViewUtils.setViewVisible(bottomLogo);
        }  else {
            BTViewUtils.setViewGone(bottomLogo);
            gifView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }

        gifView.setImageDrawable(gifDrawable);
        targetSize.x = BTScreenUtils.getScreenWidth(context);
        targetSize.y = height;
    }

    /**
     * Decodes an animated WebP into a FrameSequenceDrawable, then applies the same width-fit or
     * crop layout as the GIF path.
     */
    private void showWebp(String filePath, Point targetSize) throws IOException {

        FrameSequence fs;
        // The stream is closed by try-with-resources right after decoding, before the drawable is
        // built from the decoded sequence.
        try (FileInputStream in = new FileInputStream(filePath)) {
            fs = FrameSequence.decodeStream(in);
        }
        FrameSequenceDrawable drawable = new FrameSequenceDrawable(fs);

        if(Utils.DEBUG)
            BTLog.i("AdScreenActivity", "showWebp");

        int height = BTScreenUtils.getScreenHeight(context);

        if (!BTScreenUtils.isScreen5To3(context) && !AdScreenMgr.isFullAd(overlay)) {
            int originWidth = drawable.getIntrinsicWidth();
            int originHeight = drawable.getIntrinsicHeight();

            height = (int) ((BTScreenUtils.getScreenWidth(context) / (originWidth * 1.0f)) * originHeight);
            ViewGroup.LayoutParams param = webpView.getLayoutParams();
            param.width = BTScreenUtils.getScreenWidth(context);
            param.height = height;
            webpView.setLayoutParams(param);

            bottomLogo.setPadding(0, 0, 0, 0);
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) bottomLogo.getLayoutParams();
            lp.addRule(RelativeLayout.BELOW, webpView.getId());
            bottomLogo.setLayoutParams(lp);
            BTViewUtils.setViewVisible(bottomLogo);
        }  else {
            BTViewUtils.setViewGone(bottomLogo);
            webpView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }

        webpView.setImageDrawable(drawable);
        targetSize.x = BTScreenUtils.getScreenWidth(context);
        targetSize.y = height;
    }

    /**
     * Hit-tests each touch against the ad's rectangles: a press inside one is recorded, and a
     * release inside one fills its click URL with the tap geometry and opens either the parsed
     * in-app URL or the native landing page.
     */
    private final View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            List<AdOverlayRectUrl> touchRects = AdScreenView.this.touchRects;
            // 已经处于finish状态或者落地页已弹出，或者点击区域列表为空
            if(finishing || landingShown) return true;

            // Returning false leaves the touch unhandled when there are no click areas.
            if (null == touchRects || touchRects.isEmpty())return false;

            for(AdOverlayRectUrl urlRect : touchRects) {
                if(urlRect == null) continue;
                BTRect touchRect = urlRect.getTouchRt();
                if(touchRect == null) continue;

                float rectX = touchRect.getX();
                float rectY = touchRect.getY();
                float rectW = touchRect.getWidth();
                float rectH = touchRect.getHeight();

                float touchX = event.getX();
                float touchY = event.getY();
                // Bounds are inclusive on both edges; rectangles with a null entry or null touch
                // rectangle are skipped.
                if(touchX < rectX || touchX > (rectX + rectW))
                    continue;
                if(touchY < rectY || touchY > (rectY + rectH))
                    continue;

                // Consuming ACTION_DOWN is what makes Android deliver the matching ACTION_UP to
                // this listener; the offset inside the rectangle is kept in downX and downY.
                if(event.getAction() == MotionEvent.ACTION_DOWN) {
                    downX = touchX - rectX;
                    downY = touchY - rectY;
                    return true;
                } else if(event.getAction() == MotionEvent.ACTION_UP){

                    // Region coordinates are offsets inside the hit rectangle, and its size is the
                    // rectangle's size, truncated to int; the requested size comes from the
                    // overlay only when set.
                    ClickRegion region = new ClickRegion();
                    region.displayWidth = (int) rectW;
                    region.displayHeight = (int) rectH;
                    region.downX = (int) downX;
                    region.downY = (int) downY;
                    region.upX = (int) (touchX - rectX);
                    region.upY = (int) (touchY - rectY);
                    if (null != overlay) {
                    	if (null != overlay.getWidth()) {
                    		region.reqWidth = overlay.getWidth();
                    	}
                    	if (null != overlay.getHeight()) {
                    		region.reqHeight = overlay.getHeight();
                    	}
                    }
                    
                    replaceClickUrl(urlRect, region);   // clickUrl直接替换
                    BTUrl btUrl = null;
                    try {
                        btUrl = BTUrl.parser(urlRect.getUrl());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // A parsable in-app URL takes priority: it is opened and the ad is
                    // force-finished without marking the landing page shown.
                    if (null != btUrl) {
                        ((BaseActivity) context).loadBTUrl(btUrl, 0, 0, false, true);
                        finishAd(true);
                        return true;
                    }
                    // Otherwise the native landing page opens only when the rectangle asks for it
                    // and the overlay has one; the flags are set before finishAd, and the forced
                    // call still closes this screen.
                    if(urlRect.getShowNativePage() !=  null && urlRect.getShowNativePage() && AdScreenMgr.hasNativeLandingPage(overlay)) {
                        landingShown = true;
                        nativePageOpened = true;
                        AdDetailActivity.start(context);
                        finishAd(true);
                        return true;
                    }
                }
            }
            return false;
        }
    };

    /**
     * Offset of the last ACTION_DOWN within its hit rectangle; -999 until a press lands inside
     * one.
     */
    private float downX = -999;
    private float downY = -999;

    /**
     * Video playback events drive the video ad: the first rendered frame shows the logo and starts
     * the tick chain, while completion or error ends the ad through a non-forced finishAd.
     */
    private OnPlayStatusCallback playStatusCallback = new SimpleOnPlayStatusCallback() {

        boolean firstPlay = true;

        @Override
        public void onPlay() {
            super.onPlay();

            if (firstPlay) {
                firstPlay = false;
            }
        }

        @Override
        public void onComplete(boolean playCompleted) {
            super.onComplete(playCompleted);
            // 跳过广告
            finishAd(false);
        }

        @Override
        public void onError(Exception exception) {
            super.onError(exception);
            finishAd(false);
        }

        @Override
        public void onFirstFrameRender() {
            super.onFirstFrameRender();
            updateLogo();
            // 启动广告展示时长计时
            scheduleTick(1000);
        }

        @Override
        public boolean onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
            // Only when fillVideo is set: zoom mode fills the container and crops overflow, using
            // the display aspect ratio, e.g. 1080x1920 with pixel ratio 1 gives 0.5625.
            if(fillVideo){
                videoContainer.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_ZOOM);
                videoContainer.setAspectRatio(width * pixelWidthHeightRatio / height);
            }
            return true;
        }
    };

    /**
     * Narrow-screen or full-screen ads center the container and let the player zoom to fill;
     * otherwise the container is sized from the file's media info and the bottom logo is placed
     * under it.
     */
    private void playVideo(String filePath) {
        Point screenSize = BTScreenUtils.getDisplaySize(context);
        Point targetSize = new Point(screenSize);

        BTViewUtils.setViewVisible(videoContainer);

        if(isNarrowScreen() || AdScreenMgr.isFullAd(overlay)) {
            fillVideo = true;

            BTViewUtils.setViewGone(bottomLogo);
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)videoContainer.getLayoutParams();
            if(lp != null) {
                lp.removeRule(RelativeLayout.ALIGN_PARENT_LEFT);
                lp.removeRule(RelativeLayout.ALIGN_PARENT_TOP);

                lp.addRule(RelativeLayout.CENTER_IN_PARENT);
                videoContainer.setLayoutParams(lp);
            }
        } else {
            TMediaInfo mTMediaInfo = TMediaInfo.getMediaInfo(filePath);

            int videoWidth = mTMediaInfo.mVideoWidth;
            int videoHeight = mTMediaInfo.mVideoHeight;
            // Rotated video is shown with swapped sides: a 1920x1080 stream tagged 90 degrees is
            // laid out as 1080x1920.
            if (mTMediaInfo.mVideoRotation == 90 || mTMediaInfo.mVideoRotation == 270) {
                int temp = videoHeight;
                videoHeight = videoWidth;
                videoWidth = temp;
            }

            resizeVideo(videoWidth, videoHeight);

            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)bottomLogo.getLayoutParams();
            bottomLogo.setPadding(0, 0, 0, 0);
            lp.addRule(RelativeLayout.BELOW, videoContainer.getId());
            bottomLogo.setLayoutParams(lp);
            BTViewUtils.setViewVisible(bottomLogo);
        }

        startPlayer(filePath, videoView);
    }

    /**
     * Builds a player for the local file with looping turned off and volume zero, attaches the
     * texture view and starts playback; status reaches playStatusCallback.
     */
    private void startPlayer(String filePath, TextureView textureView) {

        PlayerParams mPlayerParams = new PlayerParams();
        mPlayerParams.setAllow4GBuffer(true).setAutoAdjustSurface(false).setCacheMode(0).setLoop(false, 0);
        mPlayerParams.setBufferToPlayback(1500);
        mPlayerParams.setAllowCrossProtocolRedirects(true);

        videoPlayer = new BTVideoPlayer(context, mPlayerParams);
        videoPlayer.setOnPlayStatusCallback(playStatusCallback);

        videoPlayer.setTextureView(textureView);
        videoPlayer.setVideoUrl(filePath);
        videoPlayer.setVolume(0);   // 关键
        videoPlayer.play();
    }

    /**
     * Fits the container to screen width at the video's aspect ratio: a 1280x720 video on a
     * 1080-wide screen gives 720 * (1080 / 1280) = 607.5, truncated to 607.
     */
    private void resizeVideo(int videoWidth, int videoHeight) {
        Point screenSize = BTScreenUtils.getDisplaySize(context);
        Point targetSize = new Point(screenSize);

        int width = BTScreenUtils.getScreenWidth(context);
        int height = (int) (videoHeight * (width / (videoWidth * 1.0f)));

        ViewGroup.LayoutParams params = videoContainer.getLayoutParams();
        params.width = width;
        params.height = height;

        videoContainer.setLayoutParams(params);

        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)bottomLogo.getLayoutParams();
        bottomLogo.setPadding(0, 0, 0, 0);
        lp.addRule(RelativeLayout.BELOW, videoContainer.getId());
        bottomLogo.setLayoutParams(lp);

        targetSize.x = BTScreenUtils.getScreenWidth(context);
        targetSize.y = height;
    }


    /**
     * Skip always force-finishes, even while the landing page is shown.
     */
    public void onSkipClicked() {
        finishAd(true);
    }

    /**
     * True only when the real display ratio width/height is exactly 0.6f, e.g. 1080x1800; 720x1280
     * gives 0.5625 and is false. A zero height returns false instead of dividing by zero.
     */
    private boolean isNarrowScreen() {
        Point screenPoint = new Point();
        ((Activity)context).getWindowManager().getDefaultDisplay().getRealSize(screenPoint);

        int with = screenPoint.x;
        int height = screenPoint.y;

        if(height == 0) return false;

        // 宽高比为 3:5 的屏幕
        float radio = with / (height * 1.0f);
        if(radio == 0.6f)
            return true;
        return false;
    }

    /**
     * A delay of zero or less sends the message immediately instead of scheduling it.
     */
    public void sendTick(int tick, long delay) {
        Handler handler = this.handler;
        if (null == handler) return;
        if (delay <= 0) {
            handler.sendEmptyMessage(tick);
        } else {
            handler.sendEmptyMessageDelayed(tick, delay);
        }
    }

    /**
     * Same immediate-or-delayed choice as sendTick, for Runnables; used for the delayed
     * skip-button reveal.
     */
    public void postTask(Runnable task, long delay) {
        Handler handler = this.handler;
        if (null == handler) return;
        if (delay <= 0) {
            handler.post(task);
        } else {
            handler.postDelayed(task, delay);
        }
    }

    public void onPause() {
        // 视频播放中，直接当成被打断，直接finish.
        if (adScreenMgr.isVideoAd(overlay)) {
            finishAd(false);
        }
    }

    /**
     * Must run when the host is torn down: it stops the player, cancels a pending download and
     * removes every queued tick and posted task, and nulls context so download results and
     * updateSkipText calls arriving later do nothing.
     */
    public void release() {
        if(touchRects != null) {
            touchRects.clear();
            touchRects = null;
        }

        if (null != videoPlayer) {
            videoPlayer.release();
        }
        if (null != downloadItem) {
            downloadItem.cancel();
        }
        if(null != handler) {
            handler.removeCallbacksAndMessages(null);
        }
        context = null;
    }

    /**
     * Sets the exit animation, 500 ms fade for video ads and 300 ms otherwise, and releases the
     * pre-cached landing page player unless a landing page opened from this ad is using it.
     */
    public void onExit() {
        if (adScreenMgr.isVideoAd(overlay)) {
            ((Activity)context).overridePendingTransition(com.dw.uc.R.anim.fake_anim, R.anim.alpha_out_500ms);
        } else {
            ((Activity)context).overridePendingTransition(com.dw.uc.R.anim.fake_anim, R.anim.alpha_out_300ms);
        }
        // 落地页已打开时不能释放
        if(!nativePageOpened) {
            AdDetailPlayer.getInstance().release();
        }
    }

}
