/*
 * Shows a single photo or video full screen, built from one LargeViewParam passed in the intent,
 * with an optional bottom bar whose confirm button returns RESULT_OK. onCreate reads the extras
 * and finishes at once when no param arrived; otherwise it builds the views and loads the image,
 * showing a thumbnail from the memory cache first when there is one. Tapping the photo toggles the
 * bars through lazily built animations, and the shared barsVisible flag drives both the toggle and
 * the state restored after an aborted drag. A drag through SlideOutLayout hides the bars and fades
 * the background. A completed slide either runs SlideOutHelper's animation on the dragged view or
 * finishes straight away with a slide-out transition.
 */
package com.dw.btime.media.largeview;

import android.animation.Animator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dw.btime.R;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.helper.SlideOutHelper;
import com.dw.btime.base_library.view.text.MonitorTextView;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.config.life.BaseActivity;
import com.dw.btime.config.utils.ConfigCommonUtils;
import com.dw.btime.mediapicker.LargeViewParam;
import com.dw.btime.module.qbb_fun.imageloader.ImageLoaderUtil;
import com.dw.btime.provider.utils.PlayVideoUtils;
import com.dw.btime.util.BTStatusBarUtil;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.view.SlideOutLayout;
import com.dw.core.utils.ScreenUtils;

import java.io.File;
import java.util.HashMap;

public class SingleLargeViewActivity extends BaseActivity implements Animation.AnimationListener,
        PhotoView.OnPhotoViewListener, SlideOutLayout.OnSlideOutListener {
    private LargeViewParam param;
    private PhotoView photoView;
    private FileItem currentItem;
    private View topBar;
    private View bottomBar;
    private AnimationSet fadeInSet;
    private AnimationSet fadeOutSet;
    private Animation bottomBtnIn;
    private Animation bottomBtnOut;
    /**
     * Starts true because both bars are laid out visible; read by the tap toggle, by drag recovery
     * and by the top bar's animation end.
     */
    private boolean barsVisible = true;
    /**
     * Set only from the intent, and buildIntent always sets it to true; while false, the bottom
     * bar is never shown and its animations are never created.
     */
    private boolean needBottomBar;
    private TextView descText;
    private MonitorTextView okButton;
    private SlideOutLayout slideOutLayout;
    private String confirmText;
    private String description;
    /**
     * When true, the confirm button refuses to close the page if the item's cached file is not on
     * disk.
     */
    private boolean checkFileDownload;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Sets this activity's enter transition before the layout is inflated.
        overridePendingTransition(R.anim.photo_gallery_fade_in, R.anim.photo_gallery_fade_out2);
        setContentView(R.layout.activity_single_large_view);
        setStatusBarFlag(Color.BLACK);
        parseIntent();

        // Finishing here also skips loadPhoto, which builds its FileItem from param.
        if (this.param == null) {
            finish();
            return;
        }

        initViews();
        loadPhoto();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        BTStatusBarUtil.fitNotchScreen(this, true);
    }

    private void parseIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            this.param = (LargeViewParam) intent.getParcelableExtra("extra_large_view_param");
            this.needBottomBar = intent.getBooleanExtra("extra_need_bottom_bar", false);
            this.checkFileDownload = intent.getBooleanExtra("extra_check_file_download", false);
            // The confirm text and description are read only for the bottom-bar mode; an empty or
            // missing confirm text falls back to str_confirm.
            if (this.needBottomBar) {
                this.confirmText = intent.getStringExtra("extra_confirm_text");
                if (TextUtils.isEmpty(this.confirmText)) {
                    this.confirmText = getString(R.string.str_confirm);
                }
                this.description = intent.getStringExtra("extra_description_text");
            }
        }
    }

    private void initViews() {
        slideOutLayout = findViewById(R.id.root);
        topBar = findViewById(R.id.single_large_view_top_bar);
        View photoHeaderBtnView = topBar.findViewById(R.id.large_view_btn_back);
        if (null != photoHeaderBtnView) {
            photoHeaderBtnView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
        bottomBar = findViewById(R.id.single_large_view_bottom_bar);
        descText = (TextView) findViewById(R.id.tv_large_view_des);
        okButton = (MonitorTextView) findViewById(R.id.large_view_selected_photo_ok);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With checkFileDownload on, a missing cached file logs a dev event with errorCode
                // 7, shows an error and keeps the page open; in every other case the page closes
                // with RESULT_OK.
                if (checkFileDownload && currentItem != null && !(new File(currentItem.cachedFile)).exists()) {
                    HashMap<String, String> ext = new HashMap<>();
                    ext.put("errorCode", "7");
                    AliAnalytics.logDev("PPT_Error_Page", "PPT_Error_Bhv", ext);
                    ConfigCommonUtils.showError(SingleLargeViewActivity.this, getResources().getString(R.string.str_single_large_save_error));
                    return;
                }
                setResult(RESULT_OK);
                finish();
            }
        });
        // The photo view is created in code and added to the root after the bars, so it lands on
        // top of them; the two bringToFront calls put the bars back above it.
        photoView = new PhotoView(this);
        photoView.setListener(this);
        photoView.setOnPhotoViewListener(this);
        slideOutLayout.addView(photoView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        topBar.bringToFront();
        bottomBar.bringToFront();
        // The bottom bar stays hidden unless requested, and the description is shown only when it
        // is non-empty.
        if (needBottomBar) {
            okButton.setText(this.confirmText);
            BTViewUtils.updateSelectedTextParams(this, okButton, 1);
            BTViewUtils.setViewVisible(bottomBar);
            if (!TextUtils.isEmpty(this.description)) {
                descText.setText(this.description);
                BTViewUtils.setViewVisible(descText);
            }
        }
    }

    private void loadPhoto() {
        int screenWidth = ScreenUtils.getScreenWidth(this);
        int screenHeight = ScreenUtils.getScreenHeight(this);
        // Index 0 selects the single param; the screen size is passed so the item can be sized to
        // the display.
        currentItem = LargeViewUtils.makeFileItem(param, 0, screenWidth, screenHeight);
        photoView.setInfo(currentItem);
        photoView.setVideoFlagVisible(currentItem.isVideo);
        // A cached smaller bitmap fills the view at once while loadImage fetches the full image.
        Bitmap thumb = ImageLoaderUtil.getSmallerCacheBitmapInMemory(currentItem);
        if (thumb != null) {
            photoView.setThumb(thumb);
        }
        PhotoView.loadImage(this, currentItem, photoView);
    }

    /**
     * The view reported by onDrag; it stays null until a drag starts, and startSlideOut then falls
     * back to a plain finish.
     */
    private View slidingView;

    @Override
    public void onDrag(View view) {
        slidingView = view;
        BTViewUtils.setViewGone(topBar);
        BTViewUtils.setViewGone(bottomBar);
    }

    /**
     * Puts the bars back as barsVisible says, showing the bottom bar only in bottom-bar mode.
     */
    @Override
    public void onDragRecover() {
        if (barsVisible) {
            BTViewUtils.setViewVisible(topBar);
            if (needBottomBar) {
                BTViewUtils.setViewVisible(bottomBar);
            }
        } else {
            BTViewUtils.setViewGone(topBar);
            BTViewUtils.setViewGone(bottomBar);
        }
    }

    @Override
    public void updateAlpha(int alpha) {
        if (slideOutLayout == null) {
            return;
        }
        Drawable bg = slideOutLayout.getBackground();
        if (bg == null) {
            return;
        }
        // mutate() gives this drawable its own state, so changing the alpha does not affect other
        // drawables loaded from the same resource.
        bg.mutate().setAlpha(alpha);
    }

    @Override
    public void slideOut() {
        startSlideOut();
    }

    @Override
    public void onImageViewLongClick() {
    }

    @Override
    public void onImageViewClick() {
        if (barsVisible) {
            hideBars();
        } else {
            showBars();
        }
    }

    @Override
    public void onVideoClick() {
        if (currentItem == null) {
            return;
        }
        playVideo(currentItem);
    }

    /**
     * Non-video items are ignored. Items with fileData play with the extra view_video_only set to
     * true. Otherwise the item plays from its url when that is non-empty, and nothing happens when
     * it is empty.
     */
    private void playVideo(FileItem item) {
        if (!item.isVideo) {
            return;
        }
        if (item.fileData != null) {
            PlayVideoUtils.playVideo(this, 0, 0, item.local, item.fileData, false
                    , false, true, new PlayVideoUtils.OnPlayVideoCustomIntent() {
                        @Override
                        public void putCustomExtras(Intent intent) {
                            intent.putExtra("view_video_only", true);
                        }
                    });
        } else if (!TextUtils.isEmpty(item.url)) {
            PlayVideoUtils.playVideo(this, item);
        }
    }

    private void startSlideOut() {
        // The helper animation needs a dragged view and a recorded touch point; touchX and touchY
        // are reset to -1 after each slide, so a missing point falls back to the simple exit.
        if (slidingView == null || SlideOutHelper.touchX <= 0 || SlideOutHelper.touchY <= 0) {
            alphaSlideOut();
            return;
        }
        Animator.AnimatorListener listener = new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // End and cancel both clear the static touch point so a later slide cannot reuse
                // stale coordinates; only a finished animation also hides the dragged view.
                alphaSlideOut();
                SlideOutHelper.touchX = -1;
                SlideOutHelper.touchY = -1;
                BTViewUtils.setViewGone(slidingView);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                alphaSlideOut();
                SlideOutHelper.touchX = -1;
                SlideOutHelper.touchY = -1;
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        };
        // The background is made fully transparent before the dragged view animates away.
        updateAlpha(0);
        SlideOutHelper.animSlideOut(slidingView, listener);
    }

    /**
     * Calls finish first and then overridePendingTransition, so only the exit slide animation
     * plays.
     */
    protected void alphaSlideOut() {
        finish();
        overridePendingTransition(0, R.anim.photo_gallery_slide_out);
    }

    /**
     * The flag is set before the animation starts because onAnimationEnd reads it to pick the
     * final visibility of the top bar. clearAnimation stops a fade that is still running, and the
     * fade-out plays only if the top bar is currently visible.
     */
    private void hideBars() {
        barsVisible = false;
        initAnimations();
        topBar.clearAnimation();
        if (isViewVisible(topBar)) {
            topBar.startAnimation(fadeOutSet);
        }

        if (bottomBar != null) {
            if (needBottomBar) {
                // The bottom bar is hidden by the end listener of bottomBtnOut rather than here.
                bottomBar.startAnimation(bottomBtnOut);
            }
        }
    }

    private void showBars() {
        barsVisible = true;
        initAnimations();
        topBar.clearAnimation();
        if (!isViewVisible(topBar)) {
            topBar.startAnimation(fadeInSet);
        }

        if (bottomBar != null) {
            if (needBottomBar) {
                // Made visible before animating in, because the previous slide-out left it gone.
                BTViewUtils.setViewVisible(bottomBar);
                bottomBar.startAnimation(bottomBtnIn);
            }
        }
    }

    /**
     * Builds each animation once and reuses it. The fade-in also slides the top bar down from one
     * bar-height above its place, and the fade-out slides it up by one bar-height; both run for
     * 200 ms and report to this activity. The bottom-bar animations are loaded only in bottom-bar
     * mode.
     */
    private void initAnimations() {
        if (fadeInSet == null) {
            FastAnimationSet set = new FastAnimationSet();
            fadeInSet = set;
            set.setInterpolator(new AccelerateInterpolator());
            set.addAnimation(new AlphaAnimation(0.0F, 1.0F));
            set.addAnimation(new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, -1, Animation.RELATIVE_TO_SELF, 0));
            set.setDuration(200L);
            set.setAnimationListener(this);
        }
        if (fadeOutSet == null) {
            FastAnimationSet set = new FastAnimationSet();
            fadeOutSet = set;
            set.setInterpolator(new AccelerateInterpolator());
            set.addAnimation(new AlphaAnimation(1.0F, 0.0F));
            set.addAnimation(new FastTranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -1));
            set.setDuration(200L);
            set.setAnimationListener(this);
        }

        if (needBottomBar) {
            if (bottomBtnIn == null) {
                bottomBtnIn = AnimationUtils.loadAnimation(this, R.anim.large_next_btn_in);
            }
            if (bottomBtnOut == null) {
                bottomBtnOut = AnimationUtils.loadAnimation(this, R.anim.large_next_btn_out);
                bottomBtnOut.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        BTViewUtils.setViewGone(bottomBar);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
            }
        }
    }

    private static boolean isViewVisible(View view) {
        return BTViewUtils.isViewVisible(view);
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    /**
     * Only the two top-bar sets use this listener; after a fade the top bar is set visible or
     * invisible according to barsVisible.
     */
    @Override
    public void onAnimationEnd(Animation animation) {
        if (barsVisible) {
            BTViewUtils.setViewVisible(topBar);
        } else {
            BTViewUtils.setViewInVisible(topBar);
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    /**
     * Always turns on the bottom bar; a null or empty confirmText falls back to the default
     * confirm string.
     */
    public static Intent buildIntent(Context context, LargeViewParam param, String confirmText, boolean checkFileDownload) {
        Intent intent = new Intent(context, SingleLargeViewActivity.class);
        intent.putExtra("extra_large_view_param", param);
        intent.putExtra("extra_need_bottom_bar", true);
        intent.putExtra("extra_confirm_text", confirmText);
        intent.putExtra("extra_check_file_download", checkFileDownload);
        return intent;
    }

    /**
     * Same as the four-argument version, with the cached-file check turned off.
     */
    public static Intent buildIntent(Context context, LargeViewParam param, String confirmText) {
        return buildIntent(context, param, confirmText, false);
    }
}
