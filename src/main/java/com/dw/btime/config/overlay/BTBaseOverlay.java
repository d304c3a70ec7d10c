/*
 * Full-screen ad overlay that shows a downloaded static, GIF or WebP image, maps the ad's touch
 * rectangles from fractions of the image into pixels, and hides itself after a timer, a close tap
 * or a touch-rect hit. onStart drives each showing. It resets state, then lays the image out
 * either as a framed creative (layoutCreativeImage) or full-screen (showAdImage). Both paths end
 * in loadAdImage and addTouchRect. It then makes the view visible and queues MSG_DISMISS_AD on the
 * WeakHandler. The container's touch listener hit-tests against mTouchRect, which the layout step
 * has rewritten in pixels, so touches only match once onStart has run.
 */
package com.dw.btime.config.overlay;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dw.ad.utils.AdMonitor;
import com.dw.aniwebp.FrameSequence;
import com.dw.aniwebp.FrameSequenceDrawable;
import com.dw.btime.base_library.utils.BTLog;
import com.dw.btime.base_library.utils.BTScreenUtils;
import com.dw.btime.base_library.utils.DWUtils;
import com.dw.btime.base_library.utils.DWViewUtils;
import com.dw.btime.base_library.utils.GsonUtil;
import com.dw.btime.base_library.view.floatingwindow.BTFloatingWindowHelper;
import com.dw.btime.base_library.view.floatingwindow.IFloatingWindow;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.config.R;
import com.dw.btime.config.helper.ConfigSp;
import com.dw.btime.config.utils.AdScreenUtils;
import com.dw.btime.config.utils.BTDeviceInfoUtils;
import com.dw.btime.config.utils.ConfigUtils;
import com.dw.btime.config.utils.MathUtils;
import com.dw.btime.config.utils.bturl.BTUrl;
import com.dw.btime.dto.img.BTRect;
import com.dw.btime.dto.overlay.AdBaseOverlay;
import com.dw.btime.dto.overlay.AdOverlayCreativeImg;
import com.dw.btime.dto.overlay.AdOverlayImg;
import com.dw.btime.dto.overlay.AdOverlayRectUrl;
import com.dw.btime.dto.overlay.OverlayBaseRectUrl;
import com.dw.btime.module.qbb_fun.utils.DWBitmapUtils;
import com.dw.core.imageloader.OutOfMemoryException;
import com.dw.core.imageloader.decoder.BTGifDecoder;
import com.dw.core.imageloader.gif.GifDrawable;
import com.dw.core.utils.ScreenUtils;
import com.dw.core.utils.V;
import com.dw.core.utils.ViewUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Subclasses give the image file path and react once a start attempt ends. The IFloatingWindow
 * methods let BTFloatingWindowHelper show the overlay, and showWindow leads into onStart.
 */
public abstract class BTBaseOverlay extends RelativeLayout implements Animation.AnimationListener, IFloatingWindow {
    /**
     * What-code of the only message WeakHandler acts on; handling it hides the overlay with the
     * fade-out.
     */
    protected static final int MSG_DISMISS_AD = 1;
    protected ImageView mAdImageView, mCloseImg, mGifImageView, mWebpImageView;
    protected int mShowDuration, hashCode;
    /**
     * Set by the close button and by touch dispatch for a parsed URL, and reset in onStart. While
     * true, the touch listener ignores all further touches.
     */
    protected volatile boolean mAdClicked;
    protected AdBaseOverlay mOverlay;
    protected RelativeLayout mCreativeTouchLayout, mRoot;
    /**
     * Refilled on every onStart; the scaling steps write pixel values into the BTRect objects held
     * in this list.
     */
    protected List<OverlayBaseRectUrl> mTouchRect;
    protected Animation mFadeOutAnim;
    public boolean isPreview;
    /**
     * Zero means unset. The first layout fills these from the display size, and once both are
     * positive they replace the display size in later layouts.
     */
    protected int useableHeight, useableWidth;
    protected WeakHandler mHandler;
    protected String mPageName;
    protected long mOverlayStartTime;
    protected boolean mIsReal;
    /**
     * May be decoded early by getSizeFromFile to read its size; loadAdImage then reuses it instead
     * of decoding again.
     */
    protected GifDrawable mGifDrawable = null;
    protected FrameSequenceDrawable mWebpDrawable = null;
    protected boolean isCreativeImg;
    protected FrameLayout mContainerView;
    /**
     * Flag behind isShown, set only through setShow; it does not track the view's visibility.
     */
    protected boolean show;
    protected String overlayPageName;

    public BTBaseOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The handler is created before initView so the close listener set up there always finds
        // it non-null until onDestroy.
        mHandler = new WeakHandler(this);
        initView();
    }

    protected int getAdOverlayLayout() {
        return R.layout.ad_screen_overlay;
    }

    protected void initView() {
        // Inflating with this as parent attaches the layout directly to the overlay, so
        // findViewById on either the root or this finds the same children.
        View root = LayoutInflater.from(getContext()).inflate(getAdOverlayLayout(), this);
        mRoot = root.findViewById(R.id.root);
        mContainerView = root.findViewById(R.id.picture_container);
        mAdImageView = root.findViewById(R.id.iv_overlay);
        mGifImageView = root.findViewById(R.id.gif_overlay);
        mWebpImageView = root.findViewById(R.id.webp_overlay);
        // Hit-testing runs on the picture container, so event coordinates are relative to it and
        // not to the whole overlay.
        mContainerView.setOnTouchListener(touchListener);
        DWViewUtils.setOnTouchListenerReturnTrue(mRoot);
        mCloseImg = findViewById(R.id.iv_overlay_close);
        mCreativeTouchLayout = findViewById(R.id.layout_touch_rect_container);
        mCloseImg.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The close tap hides with the fade, logs Close_Ad with the elapsed milliseconds
                // since the overlay started (skipped in preview), and cancels the pending
                // auto-dismiss. It then runs the extra listener; the default one hides again,
                // which does nothing because the view is already GONE.
                setOverlayVisible(false, true);
                if (!isPreview) {
                    addAdLog(mOverlay, "Close_Ad", AliAnalytics.getLogExtInfo(null, null, null, null,
                            String.valueOf(System.currentTimeMillis() - mOverlayStartTime), null, null, null));
                }
                mAdClicked = true;
                if (mHandler != null) {
                    mHandler.removeMessages(MSG_DISMISS_AD);
                }
                OnClickListener listener = getCloseImgClickListener();
                if (listener != null) {
                    listener.onClick(v);
                }
            }
        });
    }

    /**
     * Hook run after the built-in close handling; a subclass may return null to skip it.
     */
    protected OnClickListener getCloseImgClickListener() {
        return new OnClickListener() {
            @Override
            public void onClick(View v) {
                setOverlayVisible(false, true);
            }
        };
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Clears the finished fade-out so it is not left attached to the view.
        clearAnimation();
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    public void onStart() {
        // Without an ad set through setOverlay, nothing is reset or shown and onOverlayStart is
        // not called.
        if (mOverlay == null) {
            return;
        }
        if (mHandler != null) {
            mHandler.removeMessages(MSG_DISMISS_AD);
        }
        // Used later as a delay for sendEmptyMessageDelayed, so the value is taken as
        // milliseconds.
        mShowDuration = V.ti(mOverlay.getShowDuration());
        mAdClicked = false;
        isCreativeImg = mOverlay.getCreativeImg() != null;
        // The rects must be refreshed before either layout path scales them into pixels.
        updateTouchRects();
        // Each image view drops its drawable before that drawable is released, as the release
        // methods require.
        mGifImageView.setImageDrawable(null);
        releaseGifDrawable();
        mWebpImageView.setImageDrawable(null);
        releaseWebpDrawable();
        boolean hasException = false;
        try {
            String filePath = getAdImgFilePath(mOverlay, isCreativeImg);
            if (isCreativeImg) {
                // Creative mode dims the screen behind the framed image with translucent black and
                // shows the close button.
                mRoot.setBackgroundColor(Color.parseColor("#99000000"));
                DWViewUtils.setViewVisible(mCloseImg);
                layoutCreativeImage(filePath, mOverlay.getCreativeImg());
            } else {
                mRoot.setBackgroundColor(0);
                DWViewUtils.setViewGone(mCreativeTouchLayout);
                DWViewUtils.setViewGone(mCloseImg);
                // Fresh MATCH_PARENT params with no rules replace the size, alignment rules and
                // margins a previous creative layout may have put on the container.
                LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                mContainerView.setLayoutParams(lp);
                showAdImage(filePath, mOverlay.getImgUrl());
            }
        } catch (Exception ignored) {
            hasException = true;
        }

        // Loaded once and reused. This overlay listens to it so onAnimationEnd can clear it.
        if (mFadeOutAnim == null) {
            mFadeOutAnim = AnimationUtils.loadAnimation(getContext(), R.anim.ad_screen_fadeout);
            mFadeOutAnim.setAnimationListener(this);
        }

        if (!hasException) {
            mOverlayStartTime = System.currentTimeMillis();
            setOverlayVisible(true, false);
            // Auto-dismiss only runs for a positive duration outside preview; for example, 5000
            // hides the overlay after five seconds.
            if (mShowDuration > 0 && !this.isPreview) {
                mHandler.sendEmptyMessageDelayed(MSG_DISMISS_AD, mShowDuration);
            }
        }
        onOverlayStart(hasException);
    }

    protected abstract void onOverlayStart(boolean hasException);

    protected abstract String getAdImgFilePath(AdBaseOverlay mOverlay , boolean isCreativeImg);

    /**
     * Reuses one list object, clearing it instead of reallocating, and leaves it empty when
     * AdScreenUtils returns null.
     */
    private void updateTouchRects(){
        if (mTouchRect == null) {
            mTouchRect = new ArrayList<>();
        } else {
            mTouchRect.clear();
        }
        List<AdOverlayRectUrl> list = AdScreenUtils.getAdScreenTouchRect(mOverlay, isCreativeImg);
        if (list != null) {
            mTouchRect.addAll(list);
        }
    }

    /**
     * Sizes the frame as a fraction of the usable width and keeps the image's aspect ratio, then
     * places its centre at a fractional point of the usable area. For example, a 600x800 image on
     * a 1080x1920 area with the defaults gives ratio 0.75, frame 820x1093, and margins left 130
     * and top 413, which centres the image.
     */
    private void layoutCreativeImage(String fileName, AdOverlayCreativeImg img) throws Exception {
        if (TextUtils.isEmpty(fileName) || !new File(fileName).exists() || img == null) {
            BTBaseOverlayLogHelper.logOverlayError(overlayPageName, null, "4", 0, 0);
            throw new Exception("ad image not exist!!!");
        }
        int width = V.ti(img.getWidth());
        int height = V.ti(img.getHeight());
        boolean isGif = isGif(fileName);
        boolean isWebp = isWebp(fileName);
        boolean isStaticImage = !(isGif || isWebp);
        // Zero in the ad data means the size is read from the file; for GIF and WebP this also
        // leaves the decoded drawable cached.
        if (width == 0 || height == 0) {
            int[] size = getSizeFromFile(fileName, isGif, isWebp, isStaticImage);
            if (size != null) {
                width = size[0];
                height = size[1];
            }
        }
        // Reached when both the ad data and the file give no usable size; throwing makes onStart
        // treat the showing as failed.
        if (width <= 0 || height <= 0) { // something must be wrong!!!
            throw new IllegalArgumentException("downloaded img file is invalid, it has neither of width or height");
        }

        float ratio = width * 1.0f / height;

        Point pointDisplay = getCorrectDisplaySize(getContext());
        if (useableWidth > 0 && useableHeight > 0) {
            pointDisplay.x = useableWidth;
            pointDisplay.y = useableHeight;
        } else {
            useableWidth = pointDisplay.x;
            useableHeight = pointDisplay.y;
        }

        // Frame width as a fraction of the usable width, 0.76 by default and clamped to 0..1.
        float whLimit = V.tf(img.getImgWidthRatio(), 0.76f);
        whLimit = MathUtils.clamp(whLimit, 0f, 1f);
        int frameWidth = (int) (useableWidth * whLimit);
        int frameHeight = (int) (frameWidth / ratio);

        // Where the frame's centre sits, as fractions of the usable width and height, 0.5 by
        // default so the frame is centred.
        float offsetXLimit = V.tf(img.getImgX(), 0.5f);
        float offsetYLimit = V.tf(img.getImgY(), 0.5f);
        offsetXLimit = MathUtils.clamp(offsetXLimit, 0f, 1f);
        offsetYLimit = MathUtils.clamp(offsetYLimit, 0f, 1f);

        // Margin equals the centre point minus half the frame; with centre fraction 0 this goes
        // negative and the frame is partly off screen.
        int centerOffsetX = (int) (useableWidth * offsetXLimit - frameWidth / 2f);
        int centerOffsetY = (int) (useableHeight * offsetYLimit - frameHeight / 2f);

        // Aligning to the parent's top-left turns the two margins into absolute offsets for the
        // frame.
        LayoutParams lpMain = (LayoutParams) mContainerView.getLayoutParams();
        if (lpMain != null) {
            lpMain.width = frameWidth;
            lpMain.height = frameHeight;
            lpMain.addRule(ALIGN_PARENT_TOP);
            lpMain.addRule(ALIGN_PARENT_START);
            lpMain.addRule(ALIGN_PARENT_LEFT);
            lpMain.topMargin = centerOffsetY;
            lpMain.leftMargin = centerOffsetX;
            mContainerView.setLayoutParams(lpMain);
        }

        // Close-button slot: 1 to 3 put it above the frame at start, centre or end, and 4 to 6
        // below it. Any other value adds no rule. The default 5 puts it below the centre, 30 dp
        // from the frame by default.
        int position = V.ti(img.getPosition(), 5);
        float distanceF = V.tf(img.getDistance(), 30.0f);
        int distance = ScreenUtils.dp2px(getContext(), distanceF);
        LayoutParams lpClose = (LayoutParams) mCloseImg.getLayoutParams();
        if (lpClose != null) {
            switch (position) {
                case 1:
                    lpClose.addRule(ABOVE, R.id.picture_container);
                    lpClose.addRule(ALIGN_START, R.id.picture_container);
                    // RelativeLayout also subtracts the anchor's top margin when placing a view
                    // ABOVE it. Subtracting centerOffsetY cancels that, leaving a gap of exactly
                    // distance pixels above the frame.
                    lpClose.bottomMargin = distance - centerOffsetY;
                    break;
                case 2:
                    lpClose.addRule(ABOVE, R.id.picture_container);
                    lpClose.addRule(CENTER_HORIZONTAL);
                    lpClose.bottomMargin = distance - centerOffsetY;
                    break;
                case 3:
                    lpClose.addRule(ABOVE, R.id.picture_container);
                    lpClose.addRule(ALIGN_END, R.id.picture_container);
                    lpClose.bottomMargin = distance - centerOffsetY;
                    break;
                case 4:
                    lpClose.addRule(BELOW, R.id.picture_container);
                    lpClose.addRule(ALIGN_START, R.id.picture_container);
                    // BELOW adds the anchor's bottom margin, which is zero for the frame, so
                    // distance alone sets the gap.
                    lpClose.topMargin = distance;
                    break;
                case 5:
                    lpClose.addRule(BELOW, R.id.picture_container);
                    lpClose.addRule(CENTER_HORIZONTAL);
                    lpClose.topMargin = distance;
                    break;
                case 6:
                    lpClose.addRule(BELOW, R.id.picture_container);
                    lpClose.addRule(ALIGN_END, R.id.picture_container);
                    lpClose.topMargin = distance;
                    break;
            }
            mCloseImg.setLayoutParams(lpClose);
        }

        // Rects become pixels within the frame, which matches the container-relative coordinates
        // the touch listener receives. For example, x 0.1 and width 0.5 on an 820-wide frame
        // become 82 and 410.
        scaleTouchRects(frameWidth, frameHeight, mTouchRect);
        loadAdImage(fileName, frameWidth, frameHeight, isGif, isWebp, isStaticImage);
        // Debug boxes go into the creative touch layout, which shares the frame's coordinate space
        // only if that layout is placed over the frame.
        addTouchRect(mTouchRect, mCreativeTouchLayout);
        if (!isPreview){
            // The last-show time is only recorded for real showings, so previews do not affect it.
            ConfigSp.getInstance().setAdOverlayLastShowTime();
        }
    }

    private void loadAdImage(String fileName, int frameWidth, int frameHeight, boolean isGif, boolean isWebp, boolean isStaticImage) throws Exception {
        // Exactly one of the three image views is left visible, chosen by the file extension.
        if (isStaticImage) {
            ViewUtils.setViewGone(mGifImageView);
            ViewUtils.setViewGone(mWebpImageView);
            ViewUtils.setViewVisible(mAdImageView);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = false;
            // The target frame size is passed to DWBitmapUtils.decodeFile through the options' out
            // fields.
            options.outWidth = frameWidth;
            options.outHeight = frameHeight;
            Bitmap bitmap = DWBitmapUtils.decodeFile(fileName, options);
            if (bitmap == null) {
                // A null bitmap becomes an exception so onStart hides the overlay instead of
                // showing an empty one.
                throw new Exception("image decode failed!!!");
            }
            mAdImageView.setImageBitmap(bitmap);
        } else if (isGif) {
            ViewUtils.setViewGone(mAdImageView);
            ViewUtils.setViewGone(mWebpImageView);
            ViewUtils.setViewVisible(mGifImageView);
            // Decodes only if getSizeFromFile did not already cache a drawable for this showing.
            if (mGifDrawable == null) {
                mGifDrawable = loadGifDrawable(fileName);
            }
            mGifImageView.setImageDrawable(mGifDrawable);
        } else if (isWebp) {
            ViewUtils.setViewGone(mAdImageView);
            ViewUtils.setViewGone(mGifImageView);
            ViewUtils.setViewVisible(mWebpImageView);
            if (mWebpDrawable == null) {
                mWebpDrawable = loadWebpDrawable(fileName);
            }
            mWebpImageView.setImageDrawable(mWebpDrawable);
        }
    }

    private void scaleTouchRects(int width, int height, List<OverlayBaseRectUrl> list){
        // A zero frame dimension would collapse every rect, so scaling is skipped and the rects
        // keep their fractional values.
        if (list == null || list.isEmpty() || width == 0 || height == 0) {
            return ;
        }
        for (OverlayBaseRectUrl url : list) {
            if (url == null) {
                continue;
            }
            BTRect rect = url.getTouchRt();
            if (rect != null) {
                rect.setX(rect.getX() * width);
                rect.setWidth(rect.getWidth() * width);
                rect.setY(rect.getY() * height);
                rect.setHeight(rect.getHeight() * height);
            }
        }
    }

    /**
     * Full-screen layout. The image is decoded at its fit-in size. Touch rects are mapped onto the
     * fit-out size along the image's longer axis, shifted by half the gap between that size and
     * the screen. The other axis is mapped against the whole display.
     */
    protected void showAdImage(String path, AdOverlayImg img) throws OutOfMemoryException, Exception{
        if (TextUtils.isEmpty(path) || !new File(path).exists()) {
            BTBaseOverlayLogHelper.logOverlayError(overlayPageName, null, "4", 0, 0);
            throw new Exception("ad image not exist!!!");
        }

        int width = V.ti(img.getWidth());
        int height = V.ti(img.getHeight());
        boolean isGif = isGif(path);
        boolean isWebp = isWebp(path);
        boolean isStaticImage = !(isGif || isWebp);
        if (width == 0 || height == 0) {
            int[] size = getSizeFromFile(path, isGif, isWebp, isStaticImage);
            if (size != null) {
                width = size[0];
                height = size[1];
            }
        }
        Point pointDisplay = getCorrectDisplaySize(getContext());
        if (useableWidth > 0 && useableHeight > 0) {
            pointDisplay.x = useableWidth;
            pointDisplay.y = useableHeight;
        } else {
            useableWidth = pointDisplay.x;
            useableHeight = pointDisplay.y;
        }

        int[] fitIn;
        int fitOutW = 0; //横纵坐标都可能需要纠正
        int fitOutH = 0; //横纵坐标都可能需要纠正
        int widthSpace = -1; //横坐标是否需要纠正
        int heightSpace = -1; //纵坐标是否需要纠正
        // Image no larger than the display in either direction: it is decoded at its own size, and
        // only the fit-out size is used for the rects.
        if (width <= pointDisplay.x && height <= pointDisplay.y) {
            fitIn = new int[]{width, height};
            if (height <= width) {
                fitOutW = DWBitmapUtils.getFitOutSize(width, height, pointDisplay.x, pointDisplay.y)[0];
                // abs is used because the fit-out size here may be wider or narrower than the
                // usable width.
                widthSpace = Math.abs(useableWidth - fitOutW) / 2;
            } else {
                fitOutH = DWBitmapUtils.getFitOutSize(width, height, pointDisplay.x, pointDisplay.y)[1];
                heightSpace = Math.abs(useableHeight - fitOutH) / 2;
            }
        } else {
            // Larger than the display: fit-in scales the decode size down. The space is a signed
            // difference, and a negative value later sends that axis to the display-size mapping.
            fitIn = DWBitmapUtils.getFitInSize(width, height, pointDisplay.x, pointDisplay.y);
            if (height <= width) { //宽不小于高时，按拉伸后的宽度处理
                int fitOutSize = DWBitmapUtils.getFitOutSize(width, height, pointDisplay.x, pointDisplay.y)[0];
                fitOutW = fitOutSize;
                widthSpace = (fitOutW - useableWidth) / 2;
            } else {
                int fitOutSize = DWBitmapUtils.getFitOutSize(width, height, pointDisplay.x, pointDisplay.y)[1];
                fitOutH = fitOutSize;
                heightSpace = (fitOutH - useableHeight) / 2;
            }
        }

        if (DWUtils.DEBUG) {
            BTLog.e("MAJI", "mTouchRect=" + GsonUtil.createGson().toJson(mTouchRect) + ", fitIn = " + fitIn[0] + "_" + fitIn[1]);
            BTLog.e("MAJI", "height = " + fitOutH + ", offY = " + heightSpace);
        }
        // Each rect has its fractional x and width scaled on the fit-out axis when one was
        // computed with a non-negative space, and by the display size otherwise.
        for (OverlayBaseRectUrl url : mTouchRect) {
            if (url == null) {
                continue;
            }
            BTRect rect = url.getTouchRt();
            if (rect != null) {
                //fitOutW > 0 时按拉伸后的图片宽度换算x坐标，否则按屏幕宽度换算
                if (fitOutW > 0 && widthSpace >= 0) {
                    // With a fit-out width of 1200 on a 1080 screen, widthSpace is 60, so the
                    // subtraction branch maps x 0.5 to 540, the screen's centre.
                    if (useableWidth > fitOutW) {
                        //屏幕宽度大于图片宽度
                        rect.setX(rect.getX() * fitOutW + widthSpace);
                    } else {
                        //屏幕宽度小于图片宽度
                        rect.setX(rect.getX() * fitOutW - widthSpace);
                    }
                    rect.setWidth(rect.getWidth() * fitOutW);
                } else {
                    rect.setX(rect.getX() * pointDisplay.x);
                    rect.setWidth(rect.getWidth() * pointDisplay.x);
                }

                // Same rule vertically. For example, fitOutH 2000 on a 1920 usable height gives
                // heightSpace 40, and y 0.5 maps to 960.
                if (fitOutH > 0 && heightSpace >= 0) {
                    if (useableHeight > fitOutH) {
                        //屏幕高度大于图片高度
                        rect.setY(rect.getY() * fitOutH + heightSpace);
                    } else {
                        //屏幕高度小于图片高度
                        rect.setY(rect.getY() * fitOutH - heightSpace);
                    }
                    rect.setHeight(rect.getHeight() * fitOutH);
                } else {
                    rect.setY(rect.getY() * pointDisplay.y);
                    rect.setHeight(rect.getHeight() * pointDisplay.y);
                }
            }
        }

        loadAdImage(path, fitIn[0], fitIn[1], isGif, isWebp, isStaticImage);
        // In this mode the container fills the overlay, so the debug boxes go on mRoot in the same
        // coordinates.
        addTouchRect(mTouchRect, mRoot);
        if (!isPreview){
            ConfigSp.getInstance().setAdOverlayLastShowTime();
        }
    }

    /**
     * Debug aid shown only when ConfigUtils.isOperator() is true and not in preview. It draws a
     * translucent black box tagged "test" over each rect's pixel bounds, first removing earlier
     * ones so repeated starts do not stack them.
     */
    protected void addTouchRect(List<OverlayBaseRectUrl> touchRect, RelativeLayout root) {
        if (!ConfigUtils.isOperator() || isPreview) {
            return;
        }
        // The root is made visible because full-screen showings hide mCreativeTouchLayout, which
        // may later be used here.
        DWViewUtils.setViewVisible(root);
        if (touchRect != null) {
            removeTouchTestViews(root);
            for (OverlayBaseRectUrl url : touchRect) {
                if (url == null || url.getTouchRt() == null) {
                    continue;
                }
                BTRect rect = url.getTouchRt();
                ImageView imageView = new ImageView(getContext());
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                imageView.setImageDrawable(new ColorDrawable(Color.parseColor("#99000000")));
                // Pixel values stored as floats are truncated to ints for the box size and
                // margins.
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams((int) rect.getWidth(), (int) rect.getHeight());
                lp.topMargin = (int) rect.getY();
                lp.leftMargin = (int) rect.getX();
                imageView.setTag("test");
                root.addView(imageView, lp);
            }
        }
    }

    private void removeTouchTestViews(RelativeLayout root) {
        if (root == null) {
            return;
        }
        // Walks backwards so removing a child does not shift the indices still to be visited.
        for (int i = root.getChildCount() - 1; i >= 0; i--) {
            View childAt = root.getChildAt(i);
            if (childAt != null && "test".equals(childAt.getTag())) {
                root.removeView(childAt);
            }
        }
    }

    public void onDestroy() {
        // Cancelling and dropping the handler stops any queued dismiss from reaching this overlay
        // after teardown.
        if (mHandler != null) {
            mHandler.removeMessages(MSG_DISMISS_AD);
            mHandler = null;
        }
        if (mTouchRect != null) {
            mTouchRect.clear();
            mTouchRect = null;
        }

        // The view's drawable is cleared before the cached GIF is recycled, as releaseGifDrawable
        // requires.
        if (DWViewUtils.isViewVisible(mGifImageView)) {
            mGifImageView.setImageDrawable(null);
        }
        releaseGifDrawable();

        if (DWViewUtils.isViewVisible(mWebpImageView)) {
            // A WebP drawable still on the view is stopped and destroyed here. releaseWebpDrawable
            // then sees it as destroyed if it is also the cached one and skips a second destroy.
            if (mWebpImageView.getDrawable() instanceof FrameSequenceDrawable) {
                FrameSequenceDrawable drawable = (FrameSequenceDrawable) mWebpImageView.getDrawable();
                drawable.stop();
                drawable.destroy();
                mWebpImageView.setImageDrawable(null);
            }
        }
        releaseWebpDrawable();
    }

    /**
     * Showing only switches a hidden view to VISIBLE. Hiding acts only when the view is VISIBLE,
     * so repeated hides from the timer, the close button or a touch do nothing. A hide removes the
     * floating window, starts the optional fade and sets GONE.
     */
    public void setOverlayVisible(boolean show, boolean isAnim) {
        if (show) {
            if (getVisibility() == View.INVISIBLE || getVisibility() == View.GONE) {
                setVisibility(View.VISIBLE);
            }
        } else {
            if (getVisibility() == View.VISIBLE) {
                BTFloatingWindowHelper.singleton().dismissFloatingWindow(this);
                clearAnimation();
                if (isAnim) {
                    startAnimation(mFadeOutAnim);
                }
                setVisibility(View.GONE);
            }
        }
    }

    public void setOverlayPageName(String pageName) {
        overlayPageName = pageName;
    }

    /**
     * Only ACTION_DOWN is hit-tested, and true is always returned so the whole gesture is
     * consumed. The test is inclusive on all edges. The loop does not stop at the first hit, so
     * each overlapping rect that matches is dispatched.
     */
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                List<OverlayBaseRectUrl> touchRectUrl = mTouchRect;
                if (mAdClicked || touchRectUrl == null || touchRectUrl.isEmpty()) {
                    return true;
                }
                for (OverlayBaseRectUrl rectUrl : touchRectUrl) {
                    if (rectUrl == null) {
                        continue;
                    }
                    BTRect rect = rectUrl.getTouchRt();
                    if (rect != null) {
                        float centerX = rect.getX();
                        float centerY = rect.getY();
                        float width = rect.getWidth();
                        float height = rect.getHeight();
                        float x = event.getX(); // 由于触摸区域的宽高是相对图片的，所以直接使用这个
                        float y = event.getY();
                        if (x >= centerX && x <= centerX + width && y >= centerY && y <= centerY + height) {
                            BTUrl btUrl = null;
                            try {
                                // An unparsable URL leaves btUrl null, which onTouchDispatch
                                // handles as a plain click.
                                btUrl = BTUrl.parser(rectUrl.getUrl());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // Outside preview, a hit hides the overlay right away, before the
                            // dispatch logs and reschedules.
                            if (!isPreview) {
                                setOverlayVisible(false, true);
                            }
                            onTouchDispatch(btUrl, rectUrl);
                        }
                    }
                }
            }
            return true;
        }
    };

    protected void addAdLog(AdBaseOverlay adOverlay, String action, HashMap<String, String> map) {
        if (adOverlay != null) {
            // Nothing is logged without an ad; mPageName may still be null if setPageName was
            // never called.
            AliAnalytics.logAdV3(mPageName, action, adOverlay.getLogTrackInfo(), map);
        }
    }

    /**
     * Outside preview, a parsed close-type URL logs Close_Ad; any other URL logs Click and reports
     * the ad's track APIs. Either way mAdClicked is set and the timer is reset, and unless the URL
     * closes the overlay a dismiss follows 100 ms later. A null URL logs a click and dismisses but
     * leaves mAdClicked unchanged.
     */
    protected void onTouchDispatch(BTUrl btUrl, OverlayBaseRectUrl rectUrl) {
        if (isPreview) {
            return;
        }
        if (btUrl != null) {
            if (btUrl.isCloseOverlay() || btUrl.isCloseWeb()) {
                addAdLog(mOverlay, "Close_Ad", AliAnalytics.getLogExtInfo(null, null, null, null,
                        String.valueOf(System.currentTimeMillis() - mOverlayStartTime), null, null, null));
            } else {
                addAdLog(mOverlay, "Click", AliAnalytics.getLogExtInfo(null, null, null, null,
                        String.valueOf(System.currentTimeMillis() - mOverlayStartTime), null, null, null));
                if (mOverlay != null) {
                    AdMonitor.addMonitorLog(getContext(), mOverlay.getTrackApiList(), 2);
                }
            }
            mAdClicked = true;

            if (mHandler != null) {
                mHandler.removeMessages(MSG_DISMISS_AD);
                if (!btUrl.isCloseOverlay()) {
                    mHandler.sendEmptyMessageDelayed(MSG_DISMISS_AD, 100);
                }
            }

        } else {
            addAdLog(mOverlay, "Click", AliAnalytics.getLogExtInfo(null, null, null, null,
                    String.valueOf(System.currentTimeMillis() - mOverlayStartTime), null, null, null));
            if (mOverlay != null) {
                AdMonitor.addMonitorLog(getContext(), mOverlay.getTrackApiList(), 2);
            }
            if (mHandler != null) {
                mHandler.removeMessages(MSG_DISMISS_AD);
                mHandler.sendEmptyMessageDelayed(MSG_DISMISS_AD, 100);
            }
        }
    }

    public void setOverlay(AdBaseOverlay mOverlay) {
        this.mOverlay = mOverlay;
    }

    /**
     * Takes effect only when both usable dimensions are positive; otherwise the next layout
     * replaces them with the display size.
     */
    public void setUseableWidth(int useableWidth) {
        this.useableWidth = useableWidth;
    }

    public void setUseableHeight(int useableHeight) {
        this.useableHeight = useableHeight;
    }

    public void setPageName(String name) {
        this.mPageName = name;
    }

    public void setIsReal(boolean isReal) {
        this.mIsReal = isReal;
    }

    /**
     * Decides by the path's extension alone, ignoring case; the file contents are not examined.
     */
    protected boolean isGif(String url) {
        if (url == null) {
            return false;
        }
        String name = url.toLowerCase();
        return name.endsWith(".gif");
    }

    protected boolean isWebp(String url) {
        if (url == null) {
            return false;
        }
        String name = url.toLowerCase();
        return name.endsWith(".webp");
    }

    public void setPreview(boolean preview) {
        isPreview = preview;
    }

    /**
     * On Xiaomi devices whose global setting force_fsg_nav_bar is non-zero, the height becomes the
     * real screen height. If reading that setting throws, the normal display size is kept.
     */
    protected Point getCorrectDisplaySize(Context context) {
        Point size = BTScreenUtils.getDisplaySize(context);
        try {
            if (BTDeviceInfoUtils.isXiaomi()) {
                int optVal = Settings.Global.getInt(getContext().getContentResolver(), "force_fsg_nav_bar", 0);
                if (optVal != 0) {
                    size.y = BTScreenUtils.getRealScreenHeight(getContext());
                }
            }
        } catch (Exception ignored) {
            // 逻辑出现异常，采用普通的取法，面对大多数手机没有影响。暂不加日志
        }

        return size;
    }

    /**
     * Releases any cached drawables first. For GIF and WebP the freshly decoded drawable stays in
     * its field so loadAdImage can reuse it. Static images are only bounds-decoded; on a decode
     * error BitmapFactory reports -1, which the creative path's size check rejects.
     */
    protected int[] getSizeFromFile(String fileName, boolean isGif, boolean isWebp, boolean isStaticImage) {
        int[] size = null;
        releaseGifDrawable();
        releaseWebpDrawable();
        if (isGif) {
            try {
                mGifDrawable = loadGifDrawable(fileName);
                if (mGifDrawable != null) {
                    size = new int[] {mGifDrawable.getIntrinsicWidth(), mGifDrawable.getIntrinsicHeight()};
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (isWebp) {
            try {
                mWebpDrawable = loadWebpDrawable(fileName);
                size = new int[] {mWebpDrawable.getIntrinsicWidth(), mWebpDrawable.getIntrinsicHeight()};
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else if (isStaticImage) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(fileName, options);
            size = new int[] {options.outWidth, options.outHeight};
        }
        return size;
    }

    /**
     * Returns null when the file does not exist or decoding throws, and logs the stack trace in
     * the latter case.
     */
    private GifDrawable loadGifDrawable(String fileName) {
        GifDrawable drawable = null;
        try {
            Uri uri = null;
            if (new File(fileName).exists()) {
                uri = Uri.fromFile(new File(fileName));
            }

            if (uri != null) {
                drawable = BTGifDecoder.decode(uri);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return drawable;
    }

    /**
     * Decodes a WebP file. The stream is closed whether or not decoding succeeds.
     */
    private static FrameSequenceDrawable loadWebpDrawable(String fileName) throws IOException {
        FileInputStream inputStream = new FileInputStream(fileName);
        try {
            return new FrameSequenceDrawable(FrameSequence.decodeStream(inputStream));
        } finally {
            inputStream.close();
        }
    }

    /**
     * call this function after webpImageView clears Drawable
     */
    private void releaseWebpDrawable() {
        // An already destroyed drawable is not destroyed again, and failures are swallowed. The
        // field is always cleared, so the next showing decodes the file again.
        if (mWebpDrawable != null) {
            if (!mWebpDrawable.isDestroyed()) {
                try {
                    mWebpDrawable.destroy();
                } catch (Exception ignored) {
                }
            }
            mWebpDrawable = null;
        }
    }

    /**
     * call this function after gifImageView clears Drawable
     */
    private void releaseGifDrawable() {
        // Recycling errors are ignored; the field is always cleared so a later load starts fresh.
        if (mGifDrawable != null) {
            try {
                mGifDrawable.recycle();
            } catch (Exception ignored) {
            }
            mGifDrawable = null;
        }
    }

    /**
     * Holds the overlay only weakly, so a queued delayed dismiss does not keep a torn-down overlay
     * alive. The no-argument Handler constructor binds to the creating thread's looper, which for
     * the overlay's constructor is the view's thread.
     */
    public static class WeakHandler extends Handler {
        private WeakReference<BTBaseOverlay> overlayRef;

        public WeakHandler(BTBaseOverlay overlay) {
            overlayRef = new WeakReference<>(overlay);
        }

        @Override
        public void handleMessage(Message msg) {
            if (overlayRef == null) {
                return;
            }
            BTBaseOverlay overlay = overlayRef.get();
            if (overlay == null) {
                return;
            }
            switch (msg.what) {
                case MSG_DISMISS_AD:
                    overlay.setOverlayVisible(false, true);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void showWindow() {
        // The floating-window helper's show request runs the full start sequence.
        onStart();
    }

    @Override
    public boolean isShown() {
        // Overrides View.isShown to return only the flag set through setShow, not the view's
        // visibility chain.
        return show;
    }

    @Override
    public void setShow(boolean show) {
        this.show = show;
    }

    @Override
    public int getWindowType() {
        return 3;
    }

    @Override
    public void setHashCode(int hashCode) {
        this.hashCode = hashCode;
    }

    @Override
    public int getHashCode() {
        return hashCode;
    }
}
