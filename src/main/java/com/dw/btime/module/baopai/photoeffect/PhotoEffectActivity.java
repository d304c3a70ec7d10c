package com.dw.btime.module.baopai.photoeffect;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.dw.bcap.photoengine.TPhotoEditor;
import com.dw.btime.config.life.LifeProcessorActivity;
import com.dw.btime.module.baopai.BPhotoEngine;
import com.dw.btime.module.baopai.R;
import com.dw.btime.module.baopai.SafeHandler;
import com.dw.btime.module.baopai.TAspectInfo;
import com.dw.btime.module.baopai.TMediaWindow;
import com.dw.btime.module.baopai.sticker.StickerApplyItem;
import com.dw.btime.module.baopai.template.PhotoParam;
import com.dw.btime.module.baopai.template.ThemeDataNew;
import com.dw.btime.module.baopai.view.BottomBarLayoutAnimator;
import com.dw.btime.module.baopai.view.CropView;
import com.dw.btime.module.baopai.view.DisplayViewAnimator;
import com.dw.btime.module.baopai.view.HighlightView;
import com.dw.btime.module.baopai.view.RadialGradientView;
import com.dw.btime.module.baopai.view.StickerAddPage;
import com.dw.btime.module.baopai.view.photoeditview.PhotoEditSeekBar;
import com.dw.btime.module.baopai.widget.BTDatePickerDialog;
import com.dw.btve.common.TRect;
import com.dw.core.utils.ToastUtils;
import com.dw.core.utils.download.DownloadItem;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

// Activity that edits a photo with the cute, clip/rotate, adjust, filter and sticker tools.
public class PhotoEffectActivity extends LifeProcessorActivity implements BPhotoEngine.PhotoEngineListener {
    private static String fromPage;

    public static final String ROUTE_PATH = "qbb6url://bp/main";
    public static final int RESULT_NOCHANGE_OK = 204;

    /**
     * This seek bar position is used when the cute tab opens without a confirmed value. The bar's
     * range is 0 to 100.
     */
    private static final int CUTE_BAR_DEFAULT = 50;

    private boolean isCute;
    private String imagePath;
    private Uri sourceUri;
    private Uri outputUri;
    private String templateJson;

    private ExecutorService executor = Executors.newCachedThreadPool();
    private float brushScale;
    private int imageWidth;
    private int imageHeight;
    private RelativeLayout canvasLayout;
    private ImageView previewImage;
    private ImageView snapshotView;
    private View contentLayout;
    private TextureView textureView;
    private FrameLayout bottomLayout;
    private StickerAddPage stickerAddPage;
    private RadialGradientView radialGradientView;
    private ImageView blingImageView;
    private boolean isShowingClip;
    private boolean isLoading;
    private boolean isFromTemplate;
    private int loadingCount;
    private String originalPath;
    private String customStickerText;
    private String rightButtonText;
    private String backButtonText;
    private String lastSavedPath;

    private TextView backText;
    private TextView cuteHintText;
    private FrameLayout animatedLayer;
    private TextView cuteTabText;
    private TextView clipTabText;
    private TextView adjustTabText;
    private TextView filterTabText;
    private TextView stickerTabText;
    private ImageView confirmButton;
    private View loadingView;
    private Bitmap previewBitmap;
    private long prepareStartTime;
    private int baseWidth;
    private int baseHeight;
    private int maxWidth;
    private int maxHeight;
    private int fitWidth;
    private int fitHeight;

    private PhotoParam photoParam;
    public boolean isSaving;
    private PhotoEditBottomView adjustBottomView;
    private PhotoFilterView filterView;
    private StickerBottomView stickerBottomView;
    private PhotoCuteBottomView cuteBottomView;
    private ClipRotateBottomView clipRotateBottomView;

    private TPhotoEditor.TPhotoFixParam fixParam;
    private TPhotoEditor.TPhotoFixParam fixParamBackup;
    TPhotoEditor.TSkinBrightParam editingBeautyParam = new TPhotoEditor.TSkinBrightParam();
    TPhotoEditor.TSkinBrightParam appliedBeautyParam;
    private TPhotoEditor.TSkinBrightParam savedBeautyParam;
    private float clipScaleBackup = 1.0f;
    private float cropScale = 1.0f;
    /**
     * -1 means no clip type has been chosen, and the crop area is initialised on the next clip-tab
     * visit.
     */
    private int clipType = -1;
    private int rotation = 0;
    private int flipMode = 0;
    private int flipX = 0;
    private int flipBackup = 0;
    float baseScale = 1.0f;
    float ratioX;
    float ratioY;
    TAspectInfo aspectInfo = null;
    TMediaWindow mediaWindow = null;
    private int screenWidth;
    private int screenHeight;
    private int currentTab = -1;
    private int activeMode = -1;
    private boolean cropChanged = false;
    private boolean blurChanged = false;
    private boolean adjustChanged = false;
    private boolean filterChanged = false;
    private boolean stickerChanged = false;
    private boolean clipChanged = false;
    private boolean brightnessChanged = false;
    private boolean frameApplied = false;
    private boolean hasAspectWindow = false;
    private boolean filterApplying;
    private boolean cropReset;
    private int displayWidth;
    private int displayHeight;
    private int currentWidth;
    private int currentHeight;
    private int clipSavedWidth;
    private int clipSavedHeight;
    private int outWidth;
    private int outHeight;
    private int aspectX;
    private int aspectY;
    private int blurRadius, blurSigma;
    HighlightView highlightView;
    private CropView cropView;
    private ImageView cropImage;
    private CropView.CropLocationInfo cropLocationInfo;
    private int textureWidth;
    private int textureHeight;
    private int cropCircleRadius;
    private int cropFrameWidth;
    private int cropFrameHeight;
    private int cropFrameLeft;
    private int cropFrameTop;
    private int cropFrameRight;
    private int cropFrameBottom;
    private float cropCenterX;
    private float cropCenterY;
    private float touchDownX;
    private float touchDownY;
    private float lastTouchX;
    private float lastTouchY;
    private int focusBlurSize;
    private int focusBlurMax;
    private int focusBlurSizeDefault = 20;
    private int focusOffsetX;
    private int focusOffsetY;
    private boolean focusEnabled;
    private float focusTouchX = -1;
    private float focusTouchY = -1;
    private int focusAlpha = 50;
    private boolean focusChanged;
    private TRect cropBounds = new TRect(0, 0, 0, 0);
    private Rect cropRect;
    private RectF cropRectF;
    private Rect clipRect;
    private RectF clipRectF;
    private int filterSelectIndex;
    private boolean isCropEnabled;
    private List<StickerApplyItem> stickerItems;
    private List<StickerApplyItem> appliedStickerItems;
    private int stickerIndex;
    private int engineId = -1;

    private boolean beautifyPrepared;
    private boolean applyAfterResize;
    private boolean beautyEnabled;
    private boolean beautyEnabledDefault = false;

    private SurfaceTexture surfaceTexture;
    private DisplayViewAnimator displayAnimator;
    private BottomBarLayoutAnimator bottomBarAnimator;
    private Animation slideOutAnimation;
    private Animation panelAnimation;
    private Animation fadeOutAnimation;
    private LinearLayout toolbarLayout;
    private RelativeLayout rootLayout;
    private View stickerOverlayView;
    private boolean isCropRotated;
    private boolean exiting;
    private ThemeDataNew currentTheme, filterTheme;
    /**
     * -1 means no cute value has been confirmed yet. cuteCurrentValue uses -1 in the same way
     * until the bar is first set.
     */
    private int cuteConfirmedValue = -1;
    private int cuteCurrentValue = -1;

    private boolean blingShowing;
    private boolean displayContextReady = false;
    private BTDatePickerDialog datePickerDialog;
    private SimpleDateFormat dateFormat;

    private boolean enginePrepared;
    private long bid;
    private DownloadItem downloadItem;
    private String downloadPath;
    private Handler.Callback handlerCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            int what = msg.what;
            // Message codes used here: 2 applies the beauty params once the engine is ready, 3
            // hides the bling image, 8 fades out the radial gradient, and 257 shows the
            // minimum-crop toast.
            if (what == 2) {
                // engine prepared: apply the current beauty params
                Log.d("PhotoEffectActivity", "prepare cost: " + (SystemClock.elapsedRealtime() - prepareStartTime));
                hideBTWaittingDialog();
                // The editing params are a new object built from the applied ones. Because of
                // this, later slider edits change only editingBeautyParam, and appliedBeautyParam
                // stays as it was.
                editingBeautyParam = new TPhotoEditor.TSkinBrightParam(appliedBeautyParam);
                BPhotoEngine.getInstance(engineId).applyBeautyParam(editingBeautyParam);
            } else if (what == 3) {
                if (blingImageView != null) {
                    blingImageView.setVisibility(View.GONE);
                }
                blingShowing = false;
            } else if (what == 8) {
                radialGradientView.startAnimation(fadeOutAnimation);
            } else if (what == 257) {
                ToastUtils.show(PhotoEffectActivity.this, R.string.str_crop_is_minimum);
            }
            return true;
        }
    };
    private SafeHandler handler = new SafeHandler(handlerCallback);
    private View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            HashMap<String, String> arg = buildFromLog();
            if (id == R.id.tv_cute) {
                arg.put("Type", "Sprout");
                logEvent("Click_PicEdit", null, arg);
                // cute tab
                hideStickers(true);
                // Each panel is reused after its first creation. Clearing the container first is
                // required because Android's addView throws when the child still has a parent.
                bottomLayout.removeAllViews();
                animatedLayer.clearAnimation();
                animatedLayer.startAnimation(slideOutAnimation);
                currentTab = 0;
                setConfirmEnabled(true);
                // The first creation adds the view with MATCH_PARENT/WRAP_CONTENT params. Later it
                // is added again without params and keeps the layout params it already holds.
                if (cuteBottomView == null) {
                    cuteBottomView = new PhotoCuteBottomView(PhotoEffectActivity.this);
                    FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    bottomLayout.addView(cuteBottomView, fl);
                } else {
                    bottomLayout.addView(cuteBottomView);
                }
                // This branch is taken until a cute change has been confirmed. If no value was
                // ever confirmed (-1), the default blurRadius and blurSigma are applied as a
                // preview. cuteCurrentValue is set to 50 so that an immediate callback at 50 does
                // not apply them a second time.
                if (!cropChanged) {
                    if (cuteConfirmedValue == -1) {
                        blurChanged = true;
                        editingBeautyParam = new TPhotoEditor.TSkinBrightParam(appliedBeautyParam);
                        editingBeautyParam.mRad = blurRadius;
                        // Alpha is half the radius, using integer division. For example, a radius
                        // of 10 gives 5, and a radius of 7 gives 3.
                        editingBeautyParam.mAlp = editingBeautyParam.mRad / 2;
                        editingBeautyParam.mSigmaSR = blurSigma;
                        BPhotoEngine.getInstance(engineId).applyBeautyParam(editingBeautyParam);
                        cuteCurrentValue = CUTE_BAR_DEFAULT;
                    }
                    PhotoEditSeekBar seekBar = cuteBottomView.getSeekBar();
                    if (seekBar != null) {
                        seekBar.setProgress(CUTE_BAR_DEFAULT);
                    }
                    showBlingAnimation();
                } else {
                    PhotoEditSeekBar seekBar = cuteBottomView.getSeekBar();
                    if (seekBar != null) {
                        seekBar.setProgress(cuteConfirmedValue);
                    }
                }
                cuteBottomView.setOnCuteBarAction(cuteBarAction);
            } else if (id == R.id.tv_clipping) {
                arg.put("Type", "Cut_rotate");
                logEvent("Click_PicEdit", null, arg);
                // clip tab
                hideStickers(true);
                setConfirmVisible(false);
                currentTab = 3;
                bottomLayout.removeAllViews();
                animatedLayer.clearAnimation();
                animatedLayer.startAnimation(slideOutAnimation);
                // The display size is captured only on the first clip-tab visit, while both values
                // are still 0. Later visits keep that first size.
                if (clipSavedWidth == 0 && clipSavedHeight == 0) {
                    clipSavedWidth = displayWidth;
                    clipSavedHeight = displayHeight;
                }
                if (clipRotateBottomView == null) {
                    clipRotateBottomView = new ClipRotateBottomView(PhotoEffectActivity.this);
                    FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    bottomLayout.addView(clipRotateBottomView, fl);
                    activeMode = 3;
                } else {
                    bottomLayout.addView(clipRotateBottomView);
                    // The last saved crop location is restored first. A new snapshot is then taken
                    // from it, so that snapshot always matches what is on screen when the tab
                    // opens.
                    if (cropView != null && cropLocationInfo != null) {
                        cropView.recoveryLocation(cropLocationInfo);
                    }
                    if (cropView != null) {
                        cropLocationInfo = cropView.generateLocationInfo();
                    }
                    // activeMode is 2 while clipping is checked and 3 for rotation only. The
                    // highlight frame is shown only in mode 2.
                    if (clipRotateBottomView.isClipChecked()) {
                        if (cropView != null) {
                            cropView.showHighlightView(true);
                        }
                        activeMode = 2;
                    } else {
                        if (cropView != null) {
                            cropView.showHighlightView(false);
                        }
                        activeMode = 3;
                    }
                }
                // The crop area is initialised only while no clip type has been chosen (-1).
                // Otherwise the existing area is kept.
                if (clipType == -1) {
                    initCropArea(clipSavedWidth, clipSavedHeight);
                }
                clipRotateBottomView.checkClipType(clipType);
                clipRotateBottomView.setOnClipRotateClickListener(clipRotateListener);
                // These are the rotation, flip and scale values as they stood on entering the tab.
                // flipX holds the rotation, as the assignment shows.
                flipX = rotation;
                flipBackup = flipMode;
                clipScaleBackup = cropScale;
                canvasLayout.setAlpha(1.0f);
                setCropVisible(true);
            } else if (id == R.id.tv_adjust) {
                arg.put("Type", "Adjust");
                logEvent("Click_PicEdit", null, arg);
                showStickers(true);
                // adjust tab
                currentTab = 3;
                bottomLayout.removeAllViews();
                animatedLayer.clearAnimation();
                animatedLayer.startAnimation(slideOutAnimation);
                // Unlike the other panels, a new adjust view is built on every visit. Its state
                // therefore always starts from setCurrentTab(0).
                adjustBottomView = new PhotoEditBottomView(PhotoEffectActivity.this);
                FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                bottomLayout.addView(adjustBottomView, fl);
                activeMode = 4;
                adjustBottomView.setOnAdjustBarActionListener(adjustBarListener);
                adjustBottomView.setCurrentTab(0);
                // backup adjust params
                fixParamBackup = new TPhotoEditor.TPhotoFixParam(fixParam);
            } else if (id == R.id.tv_filter) {
                arg.put("Type", "Filter");
                logEvent("Click_PicEdit", null, arg);
                showStickers(true);
                // filter tab
                currentTab = 1;
                bottomLayout.removeAllViews();
                animatedLayer.clearAnimation();
                animatedLayer.startAnimation(slideOutAnimation);
                if (filterView == null) {
                    filterView = new PhotoFilterView(PhotoEffectActivity.this);
                    filterView.setPageNameWithId(getPageNameWithId());
                    FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    bottomLayout.addView(filterView, fl);
                    filterView.setData();
                    filterView.setOnFilterBarActionListener(filterBarListener);
                    // The first visit starts with a theme that has no filter. Elsewhere, an ftId
                    // of -1 means no filter, and the intensity seek bar is shown only for any
                    // other id.
                    ThemeDataNew tdn = new ThemeDataNew();
                    tdn.updateFilter(null, null, null);
                    filterTheme = tdn;
                } else {
                    filterView.checkRequest();
                    if (filterTheme != null) {
                        filterView.checkFilter(filterTheme.ftId);
                        filterView.showSeekBar(filterTheme.ftId != -1L);
                        if (filterTheme.ftId != -1L) {
                            filterView.setFilterIntensity(filterTheme.filterIntensity);
                        }
                    } else {
                        filterView.checkFilter(-1L);
                        filterView.showSeekBar(false);
                    }
                    bottomLayout.addView(filterView);
                }
            } else if (id == R.id.tv_sticker) {
                // sticker tab
                arg.put("Type", "Sticker");
                logEvent("Click_PicEdit", null, arg);
                showStickers(false);
                // Before the sticker list opens, each applied sticker hides its controls and saves
                // its current UI params into uiParams.
                if (appliedStickerItems != null) {
                    for (StickerApplyItem item : appliedStickerItems) {
                        if (item != null) {
                            item.ui.showControl(false);
                            item.uiParams = item.ui.getStickerInfoParams();
                        }
                    }
                }
                bottomLayout.removeAllViews();
                animatedLayer.clearAnimation();
                animatedLayer.startAnimation(slideOutAnimation);
                if (appliedStickerItems == null) {
                    appliedStickerItems = new ArrayList<>();
                }
                // stickerItems is a separate list, so adding to it or removing from it does not
                // change appliedStickerItems. The StickerApplyItem objects themselves are shared
                // by both lists.
                stickerItems = new ArrayList<>(appliedStickerItems);
                // sticker list
                if (stickerBottomView == null) {
                    stickerBottomView = new StickerBottomView(PhotoEffectActivity.this);
                    stickerBottomView.setPageNameWithId(getPageNameWithId());
                    stickerBottomView.setOnStickerActionListener(stickerBottomListener);
                    stickerBottomView.setInfo(bid);
                    FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    bottomLayout.addView(stickerBottomView, fl);
                } else {
                    // Any exception from checkRequest or addView is only printed. In that case the
                    // bottom bar stays empty for this tab.
                    try {
                        stickerBottomView.checkRequest();
                        bottomLayout.addView(stickerBottomView);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            // The bottom bar and the display area are expanded after every tab switch, whichever
            // tab was chosen.
            if (bottomBarAnimator != null) {
                bottomBarAnimator.expand();
            }
            if (displayAnimator != null) {
                displayAnimator.expand();
            }
        }
    };
    private PhotoCuteBottomView.OnCuteBarAction cuteBarAction = new PhotoCuteBottomView.OnCuteBarAction() {
        @Override
        public void onCuteValueChanged(int value) {
            // Repeated reports of the same value are ignored, so the engine is not given the same
            // params again.
            if (value != cuteCurrentValue) {
                blurChanged = true;
                cuteCurrentValue = value;
                // Every change starts again from the confirmed params. Only radius, alpha and
                // sigma differ from them, so moving the bar back and forth never builds up
                // changes.
                editingBeautyParam = new TPhotoEditor.TSkinBrightParam(appliedBeautyParam);
                // The progress is mapped against a maximum of 100, so the default of 50 is the
                // midpoint. If the result is null, the engine is left as it was, but blurChanged
                // is already true.
                int[] params = BPhotoEngine.transCuteProgress2Param(100, value,
                        blurRadius, blurSigma);
                if (params != null) {
                    editingBeautyParam.mRad = params[0];
                    editingBeautyParam.mAlp = editingBeautyParam.mRad / 2;
                    editingBeautyParam.mSigmaSR = params[1];

                    BPhotoEngine.getInstance(engineId).applyBeautyParam(editingBeautyParam);
                }
            }
        }

        @Override
        public void onConfirm() {

            // The cute confirmed state is stored in cropChanged, not blurChanged. The next time
            // the cute tab opens, it reads this flag to choose between restoring the confirmed
            // seek bar value and applying the default strength again.
            cropChanged = blurChanged;
            cuteConfirmedValue = cuteCurrentValue;
            appliedBeautyParam = new TPhotoEditor.TSkinBrightParam(editingBeautyParam);
            showToolbar();
            refreshConfirmEnabled();
        }

        @Override
        public void onCancel() {
            showToolbar();
            refreshConfirmEnabled();
            // Cancel shows the last confirmed params in the engine again, which throws away the
            // preview. editingBeautyParam and cuteCurrentValue are left unchanged here.
            BPhotoEngine.getInstance(engineId).applyBeautyParam(appliedBeautyParam);
        }
    };
}
