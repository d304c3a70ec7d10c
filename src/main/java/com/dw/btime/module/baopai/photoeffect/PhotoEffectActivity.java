/*
 * Hosts a photo editor that loads one image from a local path, a URL or a content Uri. It hands
 * the image to the BPhotoEngine instance selected by engineId and lets the user apply cute
 * smoothing, crop/rotate/flip, brightness-style adjustments, mosaic and focus blur, a filter and
 * stickers before saving. Each tool opens a bottom panel from tabClickListener; its listener
 * previews changes on the engine, commits them to the confirmed fields on confirm, or reapplies
 * the saved values on cancel, after which showToolbar brings back the tab bar. The engine reports
 * back through callback and handler messages, and the visibility helpers hop to the main thread
 * because crop, rotate and flip run inside BackgroundTask. Saving renders through generateResult
 * and returns the new path and size; leaving without a save returns the original path with
 * RESULT_NOCHANGE_OK or RESULT_CANCELED.
 */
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
import com.dw.btime.module.baopai.utils.BPConstants;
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
import com.dw.btime.module.baopai.base.BPConfig;
import com.dw.btime.module.baopai.view.photoeditview.EditCellView;
import com.dw.btime.module.baopai.view.photoeditview.MosaicSeekBar;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationUtils;
import com.dw.btime.base_library.utils.BTScreenUtils;
import com.dw.btime.base_library.utils.DarkCompat;
import com.dw.btime.dto.authoring.api.AuthoringFilter;
import com.dw.btime.dto.authoring.api.AuthoringSticker;
import com.dw.btime.module.baopai.mgr.BPMgr;
import com.dw.btime.module.baopai.sticker.StickerStoreActivity;
import com.dw.btime.module.baopai.utils.ScaleUtils;
import com.dw.btime.module.baopai.view.StickerPage;
import com.dw.btve.common.TRectF;
import com.dw.core.utils.ViewUtils;
import android.text.TextUtils;
import android.view.MotionEvent;
import com.dw.btime.module.baopai.mgr.BPSpMgr;
import com.dw.btime.module.baopai.utils.Utils;
import android.app.Activity;
import com.dw.btime.base_library.helper.BTExecutorService;
import com.dw.btime.base_library.utils.FileUtils;
import com.dw.btime.dto.file.FileData;
import com.dw.btime.module.baopai.sticker.StickerStoreFragment;
import com.dw.btime.module.baopai.utils.BPBitmapUtils;
import com.dw.btime.module.qbb_fun.imageloader.ImageUrlImpl;
import com.dw.btime.module.qbb_fun.utils.FileDataUtils;
import com.dw.core.utils.BitmapUtils;
import com.dw.core.utils.download.DownloadUtils;
import com.dw.core.utils.download.OnDownloadListener;
import java.io.File;
import android.app.Dialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Window;
import com.dw.btime.base_library.utils.DWUtils;
import com.dw.btime.module.baopai.mediapicker.Util;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import com.dw.bcap.base.TBitmap;
import com.dw.bcap.photoengine.TImageUtils;
import com.dw.bcap.videoengine.TSticker;
import com.dw.btve.common.TColorSpace;
import com.dw.btve.common.TException;
import com.dw.btve.common.TSize;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.os.AsyncTask;
import com.dw.bcap.videoengine.TTheme;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.module.baopai.ResultParams;
import com.dw.btime.module.baopai.base.SaveResultObj;
import com.dw.btime.module.baopai.widget.MessageDialog;
import com.dw.core.utils.GsonUtil;

// Activity that edits a photo with the cute, clip/rotate, adjust, filter and sticker tools.
// Photo effect screen: wires up the views, the compare and crop controls, and the touch and
// surface handling for the preview.
public class PhotoEffectActivity extends LifeProcessorActivity implements BPhotoEngine.PhotoEngineListener {
    /**
     * Static so that the static buildFromLog can put it into every analytics map. initIntent sets
     * it from the "from" extra, so it holds the value given to the most recently started instance
     * of this screen.
     */
    private static String fromPage;

    public static final String ROUTE_PATH = "qbb6url://bp/main";
    /**
     * finishWithCode(true) passes the literal 204, which equals this value. It is sent when save
     * is pressed with no change flag set, and the intent then carries the original path and the
     * capped output size instead of a new file.
     */
    public static final int RESULT_NOCHANGE_OK = 204;

    /**
     * Bar position used when the cute panel opens before any confirmed change.
     * transCuteProgress2Param is called with 100 as the bar range, so 50 sits at the middle of the
     * range.
     */
    private static final int CUTE_BAR_DEFAULT = 50;

    private boolean isCute;
    /**
     * Replaced as loading proceeds: by a resized copy, by a cached thumbnail, or by the downloaded
     * file. setupEditor hands whatever it names at that moment to the engine as the preview file,
     * so after loading it can differ from the caller's string.
     */
    private String imagePath;//传进来的filename, 可能是本地或者server
    private Uri sourceUri;
    private Uri outputUri;
    private String templateJson;

    /**
     * Runs prepareBeautify's engine preparation off the main thread. onDestroy shuts it down and
     * sets it to null, and prepareBeautify checks for null before submitting work.
     */
    private ExecutorService executor = Executors.newCachedThreadPool();
    private float brushScale;
    private int imageWidth;
    private int imageHeight;
    /**
     * The canvas layout.
     */
    private RelativeLayout canvasLayout;//画布
    private ImageView previewImage;
    private ImageView snapshotView;
    private View contentLayout;
    // ui variables
    private TextureView textureView;//显示图像的 texture view
    private FrameLayout bottomLayout;
    /**
     * 贴纸容器
     */
    private StickerAddPage stickerAddPage;
    private RadialGradientView radialGradientView;
    private ImageView blingImageView;
    /**
     * Set by updateFrameAndSize when the texture has to change size first.
     * onSurfaceTextureSizeChanged clears it, sends the new display size and cancels the theme for
     * the active tool, recentring the focus circle first when the focus tool is active.
     */
    private boolean isShowingClip;
    /**
     * True only for the one device model that adjustForNotch handles with a fixed offset. It stops
     * the notch placeholder view from being resized and is passed on to DisplayViewAnimator.
     */
    private boolean isLoading;
    /**
     * Starts as the inverse of the need_download extra. True means imagePath or sourceUri can be
     * loaded directly; false sends initDataV1 through the file-data or URL path with cache lookup
     * and possible download. That path sets it back to true once a usable file exists.
     */
    private boolean isFromTemplate;
    /**
     * Holds the notch height in pixels from BTScreenUtils, or 20 for the special-cased model. It
     * is added to the title bar height and the content top margin, and subtracted from maxHeight
     * in setupEditor.
     */
    private int loadingCount;
    /**
     * Returned as saved_path when the screen finishes without saving, so the caller gets back the
     * file it passed in. loadImageUri overwrites it with the resized copy made from the Uri.
     */
    private String originalPath;
    /**
     * Cleared by addSticker before each new sticker, so layoutStickerItem falls back to the
     * template's own content text for an input-type text sticker.
     */
    private String customStickerText;
    /**
     * Optional button labels from the extras. An empty back label shows only the arrow icon; an
     * empty save label keeps the layout's text.
     */
    private String rightButtonText;
    private String backButtonText;
    /**
     * Full-size source file used when saving; startGenerate passes it to the engine as
     * originalFile. It may be filled in later by the download callback, and savePhoto waits for
     * that case instead of failing.
     */
    private String lastSavedPath;

    private TextView backText;
    private TextView saveText;
    private FrameLayout animatedLayer;
    private TextView cuteTabText;
    private TextView clipTabText;
    private TextView adjustTabText;
    private TextView filterTabText;
    private TextView stickerTabText;
    private ImageView compareButton;
    private View loadingView;
    /**
     * Screen-sized copy of the unedited image, shown in previewImage while the compare button is
     * held down.
     */
    private Bitmap previewBitmap;
    /**
     * Start time of the engine preparation, only used for the duration logged when
     * MSG_PREPARE_BEAUTIFIED_IMG_DONE arrives.
     */
    private long prepareStartTime;
    /**
     * Size the image occupies inside the crop view, which is the crop view size minus
     * CROP_CIRCLE_DIAMETER. rotateImage and applyCrop change it, and confirming or cancelling
     * copies it to or from currentWidth/currentHeight.
     */
    private int baseWidth;
    private int baseHeight;
    /**
     * Largest display box: screen width minus two paddings, and screen height minus title bar,
     * bottom bar, two paddings and notch height. Every fitted size in this class is computed
     * against this box.
     */
    private int maxWidth;
    private int maxHeight;
    /**
     * Set by calcFitRect and used as the divisor in updateScaleFactor, so the scale factor is the
     * displayed width over this width.
     */
    private int fitWidth;
    private int fitHeight;

    private PhotoParam photoParam;
    /**
     * While set, onPause/onStop leave rendering alone, the surface update keeps the snapshot
     * visible and a second save request is ignored. It is cleared only when the engine reports a
     * failed save or when no source file exists.
     */
    public boolean isSaving;//是否处于保存状态
    private PhotoEditBottomView adjustBottomView;
    private PhotoFilterView filterView;
    private StickerBottomView stickerBottomView;
    private PhotoCuteBottomView cuteBottomView;
    private ClipRotateBottomView clipRotateBottomView;//裁减底下的图标

    /**
     * Adjust values last sent to the engine (brightness, contrast range, saturation, blue
     * balance). Engine callback 23 seeds it and updateSeekBar edits it in place before sending it
     * again.
     */
    private TPhotoEditor.TPhotoFixParam fixParam;
    /**
     * Copy taken each time the adjust tab opens; cancelling the panel sends it back to the engine
     * and makes it the current fixParam.
     */
    private TPhotoEditor.TPhotoFixParam fixParamBackup;
    /**
     * Smoothing values being previewed in the cute panel. Every reassignment copies
     * appliedBeautyParam first, so slider moves never build on an unconfirmed preview.
     */
    TPhotoEditor.TSkinBrightParam editingBeautyParam = new TPhotoEditor.TSkinBrightParam();
    /**
     * Last confirmed smoothing values. Engine callback 21 fills it the first time, cute confirm
     * replaces it, and cute cancel sends it back to the engine.
     */
    TPhotoEditor.TSkinBrightParam appliedBeautyParam;
    private TPhotoEditor.TSkinBrightParam savedBeautyParam;
    /**
     * cropScale as it was when the clip tab opened; restoreSavedState puts it back on cancel.
     */
    private float clipScaleBackup = 1.0f;
    /**
     * Factor by which the image shrinks when it is turned sideways, set in rotateImage.
     * mapRectToCropView divides by it and setupCropRect multiplies by it when turning the crop
     * rect by 90 degrees.
     */
    private float cropScale = 1.0f;
    /**
     * Holds a CROP_RATIO value. DEFAULT only lasts until the clip tab first opens, because
     * initCropArea then switches it to FREE.
     */
    private int clipType = BPConstants.CROP_RATIO.DEFAULT;//裁剪类型
    /**
     * rotateImage keeps it at 0, 90, 180 or 270. mapRectToOutput, mapRectToCropView and the focus
     * drag mapping branch on exactly these four values and leave their output untouched for any
     * other.
     */
    private int rotation = 0;//角度
    /**
     * Bit set: 1 mirrors horizontally, 2 mirrors vertically, 3 does both. toggleFlipMode flips one
     * bit and applyFlip mirrors canvasLayout to match; the engine only receives it on confirm.
     */
    private int flipMode = 0;//翻转模式
    /**
     * Holds a backup of rotation, not a flip value, taken when the clip tab opens.
     * restoreSavedState copies it back into rotation on cancel.
     */
    private int flipX = 0;
    /**
     * flipMode as it was when the clip tab opened, restored on cancel.
     */
    private int flipBackup = 0;
    /**
     * Scale the crop image ended at after the last rotation; rotateImage uses it as the start
     * scale of the next rotation animation.
     */
    float baseScale = 1.0f;
    float ratioX;
    float ratioY;
    TAspectInfo aspectInfo = null;//裁减窗口
    TMediaWindow mediaWindow = null;//窗口大小信息
    private int screenWidth;
    private int screenHeight;
    /**
     * 0 cute, 1 filter, 2 sticker, 3 clip or adjust, -1 before any tab. The texture view only
     * handles touches while it is 3, and onBackPressed treats 0 and 1 as an open panel.
     */
    private int currentTab = -1;
    /**
     * Tool that receives input inside the open panel: a BPConstants.SEEKBAR_TYPE_* value,
     * MODE_FILTER, or -1 for none. onBackPressed treats any value but -1 as an open panel to
     * cancel.
     */
    private int activeMode = -1;//顶层功能切换模式
    /**
     * Set from blurChanged when the cute panel is confirmed, so it records a confirmed smoothing
     * change rather than a crop. It drives the compare button, the discard dialog and the Sprout
     * analytics key.
     */
    private boolean cropChanged = false;
    private boolean blurChanged = false;
    /**
     * Latches: onConfirm of the adjust panel only copies adjustChanged2 into it while it is still
     * false, so once true it stays true.
     */
    private boolean adjustChanged = false;
    private boolean filterChanged = false;
    /**
     * True while confirmed stickers exist. The save button counts it as a change, but the back
     * button and refreshCompareEnabled do not check it.
     */
    private boolean stickerChanged = false;
    private boolean clipChanged = false;
    /**
     * Set by sticker deletion to whether stickers remain in stickerItems; it is one of the five
     * flags the back button, the compare button and the save button check.
     */
    private boolean brightnessChanged = false;
    private boolean frameApplied = false;
    /**
     * Set by calcFitRect when the aspect info has at least one window; updateScaleFactor then
     * multiplies the width by that window's width.
     */
    private boolean hasAspectWindow = false;
    /**
     * Set while an effect is being applied. onFilterNeedToApply ignores further taps until engine
     * callback 3 or 4 clears it.
     */
    private boolean filterApplying;
    private boolean cropReset;
    /**
     * Size fitDisplaySize gave the texture for the uncropped image. startGenerate passes it to the
     * engine as the result size.
     */
    private int displayWidth;
    private int displayHeight;
    /**
     * Stickers are laid out in a box of currentWidth x currentHeight, so a crop confirm (through
     * BackgroundTask's post step) or a rotate confirm updates it.
     */
    private int currentWidth;//窗口宽度
    private int currentHeight;//窗口高度
    /**
     * Inner crop view size saved when a crop is applied or a rotation confirmed. The clip tab
     * seeds the crop area from it, and cancel resizes the crop view back to it.
     */
    private int clipSavedWidth;//裁减节目宽度
    private int clipSavedHeight;//裁减界面的高度
    /**
     * Requested output size from the extras, 4096 on each side when absent; outWidth2/outHeight2
     * hold the capped copy actually used.
     */
    private int outWidth;
    private int outHeight;
    /**
     * Crop aspect ratio; 0/0 means free. With both non-zero, fitSizeToRatio and the highlight view
     * keep the new crop box at this ratio.
     */
    private int aspectX;
    private int aspectY;
    /**
     * Default smoothing radius and sigma reported by the engine in callback 21. The cute bar
     * scales them through transCuteProgress2Param, and the first cute opening applies them
     * unchanged.
     */
    private int blurRadius, blurSigma;
    /**
     * The highlight view(crop area).
     */
    HighlightView highlightView;
    /**
     * 初始化绘制界面的
     */
    private CropView cropView;//显示图像的窗口界面
    private ImageView cropImage;
    /**
     * Position snapshot of the crop view, taken on crop confirm and each time the clip tab
     * reopens, and restored on reopening. A rotate-only confirm clears it.
     */
    private CropView.CropLocationInfo cropLocationInfo;
    private int textureWidth;
    private int textureHeight;
    /**
     * Focus circle radius in view pixels. Pinching changes it within minCropRadius..cropRadius,
     * and applyFocus passes it as the inner radius.
     */
    private float cropCircleRadius;//剪切窗口半径大小
    /**
     * Crop view size before its last resize, recorded by resetCropViewSize. setupCropRect reads
     * cropFrameHeight when turning the crop rect 90 degrees.
     */
    private int cropFrameWidth;
    private int cropFrameHeight;
    private int cropFrameLeft;
    private int cropFrameTop;
    private int cropFrameRight;
    private int cropFrameBottom;
    /**
     * Focus circle centre in texture-view pixels; a drag moves it but keeps it inside the view.
     */
    private float cropCenterX;//剪切窗口中心点
    private float cropCenterY;
    private float touchDownX;
    private float touchDownY;
    /**
     * Previous point of a focus drag; each move computes its delta from it and then stores the new
     * point.
     */
    private float lastTouchX;
    private float lastTouchY;
    /**
     * Blur size sent to the engine with every applyFocus call.
     */
    private int focusBlurSize = 20;
    private int focusBlurMax;
    private int focusBlurSizeDefault = 20;
    private int focusOffsetX;
    private int focusOffsetY;
    private boolean focusEnabled;
    /**
     * Focus centre in engine output pixels. It stays -1 until the focus tool is selected, which
     * centres it on the crop or the output.
     */
    private float focusTouchX = -1;
    private float focusTouchY = -1;
    /**
     * Focus strength, equal to the seek bar progress 0..100 while the focus tool is active.
     */
    private int focusAlpha = 50;
    private boolean focusChanged;
    /**
     * Rectangle of output pixels currently displayed. Its width against the view width gives the
     * focus drag scale, and updateFrameAndSize and applyThemeToRender send it as the frame rect.
     */
    private TRect cropBounds = new TRect(0, 0, 0, 0);//画布范围
    /**
     * Frame rectangle calcFitRect computes inside cropBounds; applyThemeToRender sends it to the
     * engine when a frame theme is set.
     */
    private Rect cropRect;
    /**
     * Crop rectangle in crop-view pixels, inset by half CROP_CIRCLE_DIAMETER from the highlight
     * view's own rect. Null means the next setup centres a fresh default rectangle.
     */
    private RectF cropRectF;//加框的窗口
    /**
     * Confirmed crop in unrotated, unflipped view coordinates. It becomes the engine's mosaic rect
     * and the centre for the focus tool.
     */
    private Rect clipRect;
    /**
     * Crop rectangle at the last confirm; restoreSavedState copies it back into cropRectF on
     * cancel.
     */
    private RectF clipRectF;//裁剪框
    /**
     * Holds the title bar height, which setupEditor subtracts from the screen height to get
     * maxHeight.
     */
    private int filterSelectIndex;
    /**
     * Set by toggleFlipMode and cleared when resetCropRect's UI work finishes. BackgroundTask
     * skips new rotations and flips while it or isBusy is set.
     */
    private boolean isCropEnabled;//是否可以裁剪旋转等标记
    /**
     * Working sticker list for the open sticker panel. Its order follows drawing order, because
     * touching a sticker moves it to the end of the list and brings its view to the front.
     */
    private List<StickerApplyItem> stickerItems;
    /**
     * Copied into a fresh stickerItems list each time the sticker tab opens; each entry's control
     * is hidden and its layout snapshotted first.
     */
    private List<StickerApplyItem> appliedStickerItems;
    private int stickerIndex;
    /**
     * Key passed to every BPhotoEngine.getInstance call in this class; it is never reassigned
     * here.
     */
    private int engineId = -1;

    /**
     * Set while the engine prepares or commits mosaic/focus. The mosaic tool refuses to open while
     * it is set, and engine callbacks 3, 21 and 32 clear it.
     */
    private boolean beautifyPrepared;
    /**
     * Set when the texture must change size before an effect can be applied.
     * onSurfaceTextureSizeChanged then sends the new display size and applies currentTheme at that
     * size.
     */
    private boolean applyAfterResize;
    /**
     * Reported as ImageLevel in analytics. It becomes true when a full-size or thumbnail file is
     * loaded, and false when a failed download leaves saving with only the thumbnail.
     */
    private boolean beautyEnabled;
    private boolean beautyEnabledDefault = false;

    /**
     * Current surface of the texture view, or null once it is destroyed; resume only happens when
     * it is non-null.
     */
    private SurfaceTexture surfaceTexture;
    private DisplayViewAnimator displayAnimator;
    private BottomBarLayoutAnimator bottomBarAnimator;
    private Animation slideOutAnimation;
    private Animation panelAnimation;
    private Animation fadeOutAnimation;
    private LinearLayout toolbarLayout;
    private RelativeLayout rootLayout;
    /**
     * One-time hint shown when the first text sticker is added. Tapping it or pressing back hides
     * it and records it as shown, so it does not return.
     */
    private View stickerOverlayView;
    /**
     * Set by restoreSavedState so that the end of its snap animation hides the crop layers;
     * rotateImage clears it so a normal rotation keeps them.
     */
    private boolean isCropRotated;
    /**
     * Set before leaving. It makes surface destruction release the display context instead of
     * pausing, and stops onPause/onStop from taking a snapshot.
     */
    private boolean exiting;
    /**
     * currentTheme: the current effect theme.
     */
    private ThemeDataNew currentTheme, filterTheme;
    /**
     * -1 until the cute panel is first confirmed; afterwards the bar position restored when the
     * panel reopens with a confirmed change.
     */
    private int cuteConfirmedValue = -1;
    private int cuteCurrentValue = -1;

    private boolean blingShowing;
    /**
     * Whether initDisplayContext has run on a surface; later surfaces only resume rendering into
     * the new surface.
     */
    private boolean displayContextReady = false;
    /**
     * Created on first use and reused for every date sticker.
     */
    private BTDatePickerDialog datePickerDialog;
    /**
     * Pattern of the last date text sticker laid out or tapped. The date picker formats the chosen
     * day with it, so it must be set before showDatePicker runs.
     */
    private SimpleDateFormat dateFormat;

    private boolean enginePrepared;
    /**
     * Passed to the sticker panel through setInfo when that panel is created.
     */
    private long bid;
    /**
     * The download item.
     */
    private DownloadItem downloadItem;
    private String downloadPath;
    /**
     * Handles, on the handler's looper: engine preparation done, the bling timeout (3), the fade
     * of the focus cover, and 257, which applyCrop sends as 0x00000101 when the chosen crop is
     * under 10 pixels.
     */
    private Handler.Callback handlerCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            int what = msg.what;
            if (what == BPConstants.MSG_PREPARE_BEAUTIFIED_IMG_DONE) {
                // engine prepared: apply the current beauty params
                Log.d("PhotoEffectActivity", "prepare cost: " + (SystemClock.elapsedRealtime() - prepareStartTime));
                hideBTWaittingDialog();
                // Starting from a copy keeps appliedBeautyParam untouched while the panel previews
                // new values.
                editingBeautyParam = new TPhotoEditor.TSkinBrightParam(appliedBeautyParam);
                BPhotoEngine.getInstance(engineId).applyBeautyParam(editingBeautyParam);
            } else if (what == 3) {
                if (blingImageView != null) {
                    blingImageView.setVisibility(View.GONE);
                }
                blingShowing = false;
            } else if (what == BPConstants.MSG_HIDE_FOCUS_COVER) {
                radialGradientView.startAnimation(fadeOutAnimation);
            } else if (what == 257) {
                ToastUtils.show(PhotoEffectActivity.this, R.string.str_crop_is_minimum);
            }
            return true;
        }
    };
    private SafeHandler handler = new SafeHandler(handlerCallback);
    /**
     * Opens one tool panel. Each branch logs the tab, clears bottomLayout before adding the panel,
     * slides the title bar out (disabling back and save) and sets currentTab and activeMode; every
     * branch then expands the bottom bar and the display.
     */
    private View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            HashMap<String, String> arg = buildFromLog();
            if (id == R.id.tv_cute) {
                arg.put("Type", "Sprout");
                logTimelineEvent("Click_PicEdit", null, arg);
                // cute tab
                hideStickerPages(true);
                // A panel view is reused across openings and can only have one parent, so the old
                // content is removed before anything is added.
                bottomLayout.removeAllViews();
                animatedLayer.clearAnimation();
                animatedLayer.startAnimation(slideOutAnimation);
                currentTab = 0;
                setCompareEnabled(true);
                // The cute panel is created once and re-added on later openings, which keeps its
                // seek bar instance.
                if (cuteBottomView == null) {
                    cuteBottomView = new PhotoCuteBottomView(PhotoEffectActivity.this);
                    FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    bottomLayout.addView(cuteBottomView, fl);
                } else {
                    bottomLayout.addView(cuteBottomView);
                }
                // No confirmed cute change yet: preview the engine's default smoothing at bar 50
                // and play the bling. Otherwise the bar is restored to the confirmed position and
                // the engine keeps its current state.
                if (!cropChanged) {
                    // Never confirmed: apply the engine defaults directly, with alpha at half the
                    // radius, so a radius of 10 gives alpha 5. blurChanged is set, so confirming
                    // right away still counts as a change.
                    if (cuteConfirmedValue == -1) {
                        blurChanged = true;
                        editingBeautyParam = new TPhotoEditor.TSkinBrightParam(appliedBeautyParam);
                        editingBeautyParam.mRad = blurRadius;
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
                logTimelineEvent("Click_PicEdit", null, arg);
                // clip tab
                hideStickerPages(true);
                setCompareVisible(false);
                // The clip tab shares tab value 3 with the adjust tab; texture touches are only
                // consumed for the mosaic and focus tools of the adjust panel.
                currentTab = 3;
                bottomLayout.removeAllViews();
                animatedLayer.clearAnimation();
                animatedLayer.startAnimation(slideOutAnimation);
                // First opening: the crop area starts at the fitted display size.
                if (clipSavedWidth == 0 && clipSavedHeight == 0) {
                    clipSavedWidth = displayWidth;
                    clipSavedHeight = displayHeight;
                }
                if (clipRotateBottomView == null) {
                    clipRotateBottomView = new ClipRotateBottomView(PhotoEffectActivity.this);
                    FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    bottomLayout.addView(clipRotateBottomView, fl);
                    // The first opening starts in rotate mode with the highlight frame hidden.
                    activeMode = BPConstants.SEEKBAR_TYPE_ROTATE;
                } else {
                    bottomLayout.addView(clipRotateBottomView);
                    // Reopening: put the crop view back where the last confirm left it, then
                    // snapshot it again so the next reopen starts from the same place.
                    if (cropView != null && cropLocationInfo != null) {
                        cropView.recoveryLocation(cropLocationInfo);
                    }
                    if (cropView != null) {
                        cropLocationInfo = cropView.generateLocationInfo();
                    }
                    if (clipRotateBottomView.isClipChecked()) {
                        if (cropView != null) {
                            cropView.showHighlightView(true);
                        }
                        activeMode = BPConstants.SEEKBAR_TYPE_CROP;
                    } else {
                        if (cropView != null) {
                            cropView.showHighlightView(false);
                        }
                        activeMode = BPConstants.SEEKBAR_TYPE_ROTATE;
                    }
                }
                // DEFAULT exists only before the first opening; initCropArea then switches to FREE
                // with a fresh centred rectangle.
                if (clipType == BPConstants.CROP_RATIO.DEFAULT) {
                    initCropArea(clipSavedWidth, clipSavedHeight);
                }
                clipRotateBottomView.checkClipType(clipType);
                clipRotateBottomView.setOnClipRotateClickListener(clipRotateListener);
                // Back up rotation, flip and scale so that cancel, through restoreSavedState, can
                // return to them.
                flipX = rotation;
                flipBackup = flipMode;
                clipScaleBackup = cropScale;
                // restoreSavedState sets the canvas alpha to 0 on cancel; reopening makes it
                // visible again.
                canvasLayout.setAlpha(1.0f);
                setCropVisible(true);
            } else if (id == R.id.tv_adjust) {
                arg.put("Type", "Adjust");
                logTimelineEvent("Click_PicEdit", null, arg);
                showStickerPages(true);
                // adjust tab
                currentTab = 3;
                bottomLayout.removeAllViews();
                animatedLayer.clearAnimation();
                animatedLayer.startAnimation(slideOutAnimation);
                // A new adjust panel is built on every opening, so it starts on its first tool,
                // and currentTab is 3 like the clip tab, which lets texture touches reach the
                // mosaic and focus tools.
                adjustBottomView = new PhotoEditBottomView(PhotoEffectActivity.this);
                FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                bottomLayout.addView(adjustBottomView, fl);
                activeMode = BPConstants.SEEKBAR_TYPE_BRIGHTNESS;
                adjustBottomView.setOnAdjustBarActionListener(adjustBarListener);
                adjustBottomView.setCurrentTab(0);
                // backup adjust params
                fixParamBackup = new TPhotoEditor.TPhotoFixParam(fixParam);
            } else if (id == R.id.tv_filter) {
                arg.put("Type", "Filter");
                logTimelineEvent("Click_PicEdit", null, arg);
                showStickerPages(true);
                // filter tab
                currentTab = 1;
                bottomLayout.removeAllViews();
                animatedLayer.clearAnimation();
                animatedLayer.startAnimation(slideOutAnimation);
                // First opening: build the panel and start from an empty filter theme made by
                // updateFilter(null, null, null).
                if (filterView == null) {
                    filterView = new PhotoFilterView(PhotoEffectActivity.this);
                    filterView.setPageNameWithId(getPageNameWithId());
                    FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    bottomLayout.addView(filterView, fl);
                    filterView.setData();
                    filterView.setOnFilterBarActionListener(filterBarListener);
                    ThemeDataNew tdn = new ThemeDataNew();
                    tdn.updateFilter(null, null, null);
                    filterTheme = tdn;
                } else {
                    // Reopening: mark the confirmed filter in the list; an id of -1 means no
                    // filter, so the intensity bar is hidden instead of showing a stored
                    // intensity.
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
                // The sticker tab keeps sticker touches enabled (false), unlike cute and clip,
                // which hide pages, and adjust and filter, which show them but block touches.
                logTimelineEvent("Click_PicEdit", null, arg);
                showStickerPages(false);
                currentTab = 2;
                // Hide each applied sticker's controls and store its layout parameters, so a
                // cancel can rebuild it.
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
                // A separate list, so stickers added or removed in the panel do not change
                // appliedStickerItems.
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
                    // If checkRequest or addView throws, the exception is printed and the rest of
                    // the click, including the expand animations, still runs.
                    try {
                        stickerBottomView.checkRequest();
                        bottomLayout.addView(stickerBottomView);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            // Both animators expand for every tab, giving the panel and the display room while a
            // tool is open.
            if (bottomBarAnimator != null) {
                bottomBarAnimator.expand();
            }
            if (displayAnimator != null) {
                displayAnimator.expand();
            }
        }
    };
    /**
     * Previews smoothing while the cute bar moves; confirm commits the previewed values, cancel
     * reapplies the confirmed ones.
     */
    private PhotoCuteBottomView.OnCuteBarAction cuteBarAction = new PhotoCuteBottomView.OnCuteBarAction() {
        @Override
        public void onCuteValueChanged(int value) {
            // Repeated values are ignored. Each change starts from appliedBeautyParam and scales
            // the engine's default radius and sigma by the bar value out of 100; a null result
            // leaves the previous preview in place.
            if (value != cuteCurrentValue) {
                blurChanged = true;
                cuteCurrentValue = value;
                editingBeautyParam = new TPhotoEditor.TSkinBrightParam(appliedBeautyParam);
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

            // cropChanged takes blurChanged, so a confirm after any preview, including the
            // automatic default one, marks the image as changed.
            cropChanged = blurChanged;
            cuteConfirmedValue = cuteCurrentValue;
            appliedBeautyParam = new TPhotoEditor.TSkinBrightParam(editingBeautyParam);
            showToolbar();
            refreshCompareEnabled();
        }

        @Override
        public void onCancel() {
            // Cancel leaves the cute values and flags unchanged and only sends the confirmed
            // parameters back to the engine.
            showToolbar();
            refreshCompareEnabled();
            BPhotoEngine.getInstance(engineId).applyBeautyParam(appliedBeautyParam);
        }
    };



    /**
     * Half the fitted display size, set together with the display size in fitDisplaySize.
     */
    float offsetX;
    float offsetY;
    /**
     * Last clip operation: 9 vertical flip, 10 horizontal flip, 0 rotate. toggleFlipMode passes it
     * to resetCropRect so the crop rectangle mirrors in the same direction as the image.
     */
    private int lastOperation;
    /**
     * Confirmed sticker list. initDataV1 seeds it from the engine, confirm sends it back with
     * setItemList, and saving renders these stickers.
     */
    private List<StickerApplyItem> stickerItems2;
    private int editFlag;
    /**
     * Latches true once a clip, rotate or flip is confirmed: both assignments only run while it is
     * false. It is reported as Cut_rotate and counts as a change for back, save and compare.
     */
    private boolean adjustEnabled = false;
    private boolean adjusting = false;
    /**
     * Set by any rotate, flip or crop in the open clip panel and cleared by cancel; confirm copies
     * it into adjustEnabled.
     */
    private boolean clipPending = false;
    /**
     * Set whenever an adjust tool is selected; adjust confirm folds it into adjustChanged and
     * adjust cancel clears it.
     */
    private boolean adjustChanged2 = false;

    private boolean allowFreeCrop = false;
    private float displayScale = 1.0f;
    /**
     * Clip type at the last crop confirm, taken from currentClipType, and restored into clipType
     * on cancel.
     */
    private int previousClipType = -1;
    private int flipY = 0;

    private ClipRotateBottomView.OnClipRotateClickListener clipRotateListener = new ClipRotateBottomView.OnClipRotateClickListener() {

        @Override
        public void onRotateNavClick() {
            // Switching to rotate mode: the base size becomes the crop view's inner size and the
            // current highlight rectangle is kept so that a rotation can turn it.
            ViewGroup.LayoutParams layoutParams = cropView
                    .getLayoutParams();
            int width = layoutParams.width - BPConfig.CROP_CIRCLE_DIAMETER;
            int height = layoutParams.height - BPConfig.CROP_CIRCLE_DIAMETER;
            baseWidth = width;
            baseHeight = height;
            activeMode = BPConstants.SEEKBAR_TYPE_ROTATE;
            cropView.showHighlightView(false);
            if (highlightView != null) {
                Rect rect = highlightView.getCropRect();
                cropRectF = new RectF(rect);
            }
        }

        @Override
        public void onClipNavClick() {
            activeMode = BPConstants.SEEKBAR_TYPE_CROP;
            cropView.showHighlightView(true);
        }

        @Override
        public void onConfirm() {
            // A confirm would remove the confirmed stickers, so the user is asked first; otherwise
            // the clip is committed directly.
            if(stickerItems2!=null&&!stickerItems2.isEmpty()){
                showClipConfirmDialog();
            }else{
                confirmClipAndRotate();
                // Only raises adjustEnabled; a confirm without any pending operation never clears
                // it.
                if(!adjustEnabled){
                    adjustEnabled = clipPending;
                }
                showToolbar();
            }
        }

        @Override
        public void onCancel() {
            // Crop state is only undone while the clip panel (tab 3) is open. The base size
            // returns to the confirmed size in every case.
            if(currentTab == 3) {
                if (activeMode == BPConstants.SEEKBAR_TYPE_CROP) {
                    cropView.showHighlightView(false);
                }
                restoreSavedState();
                restoreEditViews();
            }
            baseWidth = currentWidth;
            baseHeight = currentHeight;
            clipPending = false;
            showToolbar();
        }

        @Override
        public void onVerticalFlip() {
            // Flips run on BackgroundTask. Operation 9 toggles flip bit 2, which mirrors the
            // canvas vertically.
            lastOperation = 9;
            new BackgroundTask(lastOperation).execute(0);
            clipPending = true;
        }

        @Override
        public void onHorizontalFlip() {
            // Operation 10 toggles flip bit 1, which mirrors the canvas horizontally.
            lastOperation = 10;
            new BackgroundTask(lastOperation).execute(0);
            clipPending = true;
        }

        @Override
        public void onRotate90Degree() {
            // Keep the current highlight rectangle so that setupCropRect can turn it by 90
            // degrees.
            if (highlightView != null) {
                Rect rect = highlightView.getCropRect();
                cropRectF = new RectF(rect);
            }
            lastOperation = 0;
            // Task type 3 runs rotateImage on the worker thread.
            new BackgroundTask(3).execute(0);
            clipPending = true;
        }

        @Override
        public void onClipTypeClick(int type) {
            // Drop the old rectangle so a fixed ratio gets a fresh centred rectangle; FREE
            // restores it below.
            cropRectF = null;
            clipType = type;
            // only the free crop type keeps an unconstrained crop area
            boolean freeCrop = true;
            switch (type) {
                case BPConstants.CROP_RATIO.ORI:
                    // ORI keeps the image's own ratio, swapped when the image is turned sideways:
                    // a 4000x3000 photo at 90 degrees gives 3000:4000.
                    if (rotation != 90 && rotation != 270) {
                        aspectX = imageWidth;
                        aspectY = imageHeight;
                    } else {
                        aspectX = imageHeight;
                        aspectY = imageWidth;
                    }
                    freeCrop = false;
                    break;
                case BPConstants.CROP_RATIO.FREE:
                    // FREE keeps the rectangle the user already has on screen, with no aspect
                    // constraint.
                    Rect rect = highlightView.getCropRect();
                    cropRectF = new RectF(rect);
                    aspectX = 0;
                    aspectY = 0;
                    break;
                case BPConstants.CROP_RATIO.V11:
                    aspectX = 1;
                    aspectY = 1;
                    freeCrop = false;
                    break;
                case BPConstants.CROP_RATIO.V34:
                    aspectX = 3;
                    aspectY = 4;
                    freeCrop = false;
                    break;
                case BPConstants.CROP_RATIO.V43:
                    aspectX = 4;
                    aspectY = 3;
                    freeCrop = false;
                    break;
                case BPConstants.CROP_RATIO.V916:
                    aspectX = 9;
                    aspectY = 16;
                    freeCrop = false;
                    break;
                case BPConstants.CROP_RATIO.V169:
                    aspectX = 16;
                    aspectY = 9;
                    freeCrop = false;
                    break;
                default:
                    freeCrop = false;
                    break;
            }
            // Inner size of the crop view, excluding the margin reserved for the corner handles.
            ViewGroup.LayoutParams layoutParams = cropView.getLayoutParams();
            int width = layoutParams.width - BPConfig.CROP_CIRCLE_DIAMETER;
            int height = layoutParams.height - BPConfig.CROP_CIRCLE_DIAMETER;
            updateCropArea(width, height, freeCrop);
            cropView.invalidate();
        }

    };

    private boolean mosaicApplied = false;
    /**
     * Mosaic brush size and pen/eraser mode sent to the engine; both are reset to a medium pen
     * each time the mosaic tool opens.
     */
    private int mosaicThickness = BPConstants.MOSAIC_SIZE_MEDIUM;
    private int mosaicAlpha = BPConstants.MOSAIC_TYPE_PEN;

    private PhotoEditBottomView.OnAdjustBarAction adjustBarListener = new PhotoEditBottomView.OnAdjustBarAction() {

        @Override
        public void onCancel() {
            // Mosaic and focus are drawn by the engine separately from fixParam, so they are
            // cancelled on their own before the saved adjust values go back to the engine.
            restoreEditViews();
            if ((activeMode == BPConstants.SEEKBAR_TYPE_MOSAIC)
                    || (activeMode == BPConstants.SEEKBAR_TYPE_FOCUS)) {
                handler.removeMessages(BPConstants.MSG_HIDE_FOCUS_COVER);
                radialGradientView.clearAnimation();
                setRadialGradientVisible(false);
                cancelFocusEffect();
            }
            BPhotoEngine.getInstance(engineId).applyEditParam(fixParamBackup);
            // fixParam now refers to the backup object itself, so later slider moves edit that
            // object in place.
            fixParam = fixParamBackup;
            activeMode = -1;
            adjustChanged2 = false;
            showToolbar();
        }

        @Override
        public void onConfirm() {
            restoreEditViews();
            // Filter, the plain slider tools and no tool just leave; mosaic and focus also hide
            // the focus cover and commit through applyMosaicFocus.
            if(activeMode==MODE_FILTER){
                activeMode=-1;
            }else if ((activeMode != BPConstants.SEEKBAR_TYPE_MOSAIC)
                    && (activeMode != BPConstants.SEEKBAR_TYPE_FOCUS)) {
                activeMode = -1;
            } else {
                handler.removeMessages(BPConstants.MSG_HIDE_FOCUS_COVER);
                radialGradientView.clearAnimation();
                setRadialGradientVisible(false);

                // Marks the engine busy, so the mosaic tool cannot reopen until an engine callback
                // clears the flag.
                beautifyPrepared = true;
                BPhotoEngine.getInstance(engineId).applyMosaicFocus();
                activeMode = -1;
            }
            // Latches: only copies the pending flag while adjustChanged is still false.
            if (!adjustChanged) {
                adjustChanged = adjustChanged2;
            }
            showToolbar();
        }

        @Override
        public void onSelect(int type, EditCellView editCellView) {
            // Each type switches the engine tool, sets activeMode and moves the seek bar to the
            // stored value. When the bar already shows that value, updateSeekBar is called
            // directly instead of setProgress.
            setAdjusting(true);
            PhotoEditSeekBar seekBarView = adjustBottomView.getSeekBarView();
            int value ;
            adjustChanged2 = true;
            if (type == 0) {
                BPhotoEngine.getInstance(engineId).setPhotoEditTools(TPhotoEditor.TOOLS_BASE);
                activeMode = BPConstants.SEEKBAR_TYPE_BRIGHTNESS;
                if (fixParam == null) {
                    fixParam = new TPhotoEditor.TPhotoFixParam();
                }
                // Brightness is stored as -50..50, so a stored 20 shows as progress 70. Any value
                // outside 0..100 shows as 50.
                value = fixParam.mBrightness + 50;
                int progress = (value >= 0 && value <= 100) ? value : 50;
                if (seekBarView != null) {
                    if (seekBarView.getProgress() == progress) {
                        updateSeekBar(activeMode, progress);
                    } else {
                        seekBarView.setProgress(progress);
                    }
                }
            } else if (type == 1) {
                BPhotoEngine.getInstance(engineId).setPhotoEditTools(TPhotoEditor.TOOLS_BASE);
                activeMode = BPConstants.SEEKBAR_TYPE_CONTRAST;
                if (fixParam == null) {
                    fixParam = new TPhotoEditor.TPhotoFixParam();
                }
                // maps the stored contrast minimum back to a 0..100 progress
                if (fixParam.mContrastMin == 0) {
                    // A minimum of 0 maps to (0 + 127) / 2.54 = 50.
                    value = (int) ((fixParam.mContrastMin + 127) / 2.54f);
                } else {
                    // Any other minimum is offset by 64, so the -14 that progress 50 stores maps
                    // back to 50.
                    value = (fixParam.mContrastMin + 64) / 1;
                }
                int progress = (value >= 0 && value <= 100) ? value : 50;
                if (seekBarView != null) {
                    if (seekBarView.getProgress() == progress) {
                        updateSeekBar(activeMode, progress);
                    } else {
                        seekBarView.setProgress(progress);
                    }
                }
            } else if (type == 2) {
                BPhotoEngine.getInstance(engineId).setPhotoEditTools(TPhotoEditor.TOOLS_BASE);
                activeMode = BPConstants.SEEKBAR_TYPE_SATURATION;
                if (fixParam == null) {
                    fixParam = new TPhotoEditor.TPhotoFixParam();
                }
                // Saturation uses the same -50..50 offset as brightness.
                value = fixParam.mSaturation + 50;
                int progress = (value >= 0 && value <= 100) ? value : 50;
                if (seekBarView != null) {
                    if (seekBarView.getProgress() == progress) {
                        updateSeekBar(activeMode, progress);
                    } else {
                        seekBarView.setProgress(progress);
                    }
                }
            } else if (type == 3) {
                BPhotoEngine.getInstance(engineId).setPhotoEditTools(TPhotoEditor.TOOLS_BASE);
                activeMode = BPConstants.SEEKBAR_TYPE_TEMPERATURE;
                if (fixParam == null) {
                    fixParam = new TPhotoEditor.TPhotoFixParam();
                }
                // updateSeekBar stores 25 - progress/2, so progress 80 stores -15 and maps back
                // here to 50 + 30 = 80. An odd progress such as 81 also stores -15 and therefore
                // reopens at 80.
                value = 50 - (2 * fixParam.mColorBalanceBlue);
                int progress = (value >= 0 && value <= 100) ? value : 50;
                if (seekBarView != null) {
                    if (seekBarView.getProgress() == progress) {
                        updateSeekBar(activeMode, progress);
                    } else {
                        seekBarView.setProgress(progress);
                    }
                }
            } else if (type == 5) {          //mosaic

                // The engine is still preparing or committing, so the mosaic tool does not open.
                if(beautifyPrepared){
                    return;
                }
                activeMode = BPConstants.SEEKBAR_TYPE_MOSAIC;
                // Mosaic strokes arrive in texture-view pixels, so the engine render size is set
                // to the view's size.
                ViewGroup.LayoutParams params = textureView.getLayoutParams();
                BPhotoEngine.getInstance(engineId).setRenderViewSize(params.width, params.height);
                BPhotoEngine.getInstance(engineId).setPhotoEditorParam();

                mosaicThickness = BPConstants.MOSAIC_SIZE_MEDIUM;
                mosaicAlpha = BPConstants.MOSAIC_TYPE_PEN;
                // The filter is removed while mosaic is being drawn.
                if(filterTheme != null) {
                    BPhotoEngine.getInstance(engineId).setFilter(null);
                }

                // Without a frame theme, draw straight away with a medium pen; with one,
                // updateFrameAndSize first refits the view to the crop bounds and cancels the
                // theme.
                if (currentTheme == null || currentTheme.isEmpty) {
                    BPhotoEngine.getInstance(engineId).mosaicSetPaintColorAndThickness(BPConstants.MOSAIC_TYPE_PEN, BPConstants.MOSAIC_SIZE_MEDIUM);
                    BPhotoEngine.getInstance(engineId).selectPhotoEditTools(TPhotoEditor.TOOLS_EFFECT_DRAW);
                } else {
                    updateFrameAndSize();
                }

            }else if (type == 4 ) {      //focus
                activeMode = BPConstants.SEEKBAR_TYPE_FOCUS;
                // Centre the focus on the confirmed crop when there is one, otherwise on the whole
                // output; an output of 1080x1440 centres it at 540,720.
                if(clipRect!=null)
                {
                    focusTouchX = (clipRect.right + clipRect.left) / 2;
                    focusTouchY = (clipRect.bottom + clipRect.top) / 2;
                }else {
                    int[] outputSize = BPhotoEngine.getInstance(engineId).getCurOutputSize();
                    focusTouchX = outputSize[0] / 2;
                    focusTouchY = outputSize[1] / 2;
                }
                BPhotoEngine.getInstance(engineId).setFocusSize(focusTouchX, focusTouchY);
                BPhotoEngine.getInstance(engineId).setPhotoEditorParam();
                BPhotoEngine.getInstance(engineId).setFilter(null);
                if (currentTheme == null || currentTheme.isEmpty) {
                    BPhotoEngine.getInstance(engineId).selectPhotoEditTools(TPhotoEditor.TOOLS_FOCUS);
                    applyFocus();
                } else {
                    updateFrameAndSize();
                }

                // Focus strength starts at 50 each time the tool opens.
                if (seekBarView != null) {
                    if (seekBarView.getProgress() == 50) {
                        updateSeekBar(activeMode, 50);
                    } else {
                        seekBarView.setProgress(50);
                    }
                }
            }
        }

        @Override
        public void updateSeekBar(int currentFlag, int progress) {
            if (activeMode == BPConstants.SEEKBAR_TYPE_FOCUS) {            //focus
                focusAlpha = progress;
                BPhotoEngine.getInstance(engineId).focusSetAlpha(focusAlpha);
                BPhotoEngine.getInstance(engineId).drawFocus();
            } else {
                switch (activeMode) {
                    case BPConstants.SEEKBAR_TYPE_BRIGHTNESS:
                        fixParam.mBrightness = progress - 50;
                        break;
                    case BPConstants.SEEKBAR_TYPE_CONTRAST:
                        // Contrast sets both ends of the range: progress 50 gives min -14 and max
                        // 320 - 63 = 257; 0 gives -64 and 320; 100 gives 36 and 193.
                        fixParam.mContrastMin = progress * 1 - 64;
                        fixParam.mContrastMax = 320 - (int) (progress * 1.27f);
                        break;
                    case BPConstants.SEEKBAR_TYPE_TEMPERATURE:
                        // Progress 0 stores 25, 50 stores 0 and 100 stores -25.
                        fixParam.mColorBalanceBlue = 25 - (int) (progress * 0.5f);
                        break;
                    case BPConstants.SEEKBAR_TYPE_SATURATION:
                        fixParam.mSaturation = progress - 50;
                        break;
                }
                // fixParam is non-null here because onSelect creates it before any slider tool
                // becomes active.
                BPhotoEngine.getInstance(engineId).applyEditParam(fixParam);
            }
        }

        @Override
        public void updateMosaicBar(boolean isMosaicOn, int currentPaintWidth) {
            // Paint-width levels other than the three listed keep the previous thickness.
            mosaicAlpha = isMosaicOn ? BPConstants.MOSAIC_TYPE_PEN : BPConstants.MOSAIC_TYPE_ERASER;
            if (currentPaintWidth == MosaicSeekBar.LEVEL_1) {
                mosaicThickness = BPConstants.MOSAIC_SIZE_SMALL;
            } else if (currentPaintWidth == MosaicSeekBar.LEVEL_2) {
                mosaicThickness = BPConstants.MOSAIC_SIZE_MEDIUM;
            } else if (currentPaintWidth == MosaicSeekBar.LEVEL_3) {
                mosaicThickness = BPConstants.MOSAIC_SIZE_LARGE;
            }
            BPhotoEngine.getInstance(engineId).mosaicSetPaintColorAndThickness(mosaicAlpha, mosaicThickness);
        }
    };



  HighlightView hv;
  /**
   * activeMode value while a filter is selected but not yet confirmed.
   */
  private static final int MODE_FILTER = 8;
  TPhotoEditor.TSkinBrightParam skinBrightParam = new TPhotoEditor.TSkinBrightParam();
  TPhotoEditor.TSkinBrightParam skinBrightParam2 = new TPhotoEditor.TSkinBrightParam();
  private boolean isCompare;
  private int beautifyState;
  float imageScale = 1.0f;
  /**
   * Request code for the sticker store; onActivityResult compares against the literal 238, which
   * is the same value.
   */
  private static final int FROM_STICKER_STORAGE_TO_ADD = 238;
  /**
   * 7dp margin around the display box, counted twice per axis in maxWidth and maxHeight.
   */
  private int padding;
  private boolean cropCircleRotating = false;
  private boolean isChangePressed = false;
  private boolean cropChanged2 = false;
  private int activeTabIndex;
  private int bottomBarHeight;

  /**
   * Runs before the layout is inflated: sets up the status bar and enter transition, computes the
   * shared scale values and bar heights, then inflates the layout. CROP_CIRCLE_DIAMETER is a
   * static in BPConfig set here and read throughout the crop code.
   */
  @Override
  public void initWindow() {
    try {
      if (Build.VERSION.SDK_INT >= 23) {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().setStatusBarColor(Color.TRANSPARENT);
        int flag = getWindow().getDecorView().getSystemUiVisibility();
        // Dark mode keeps the flags as they are; light mode adds the light status bar flag.
        if (DarkCompat.getDarkModeStatus(this)) {
          getWindow().getDecorView().setSystemUiVisibility(flag);
        } else {
          getWindow().getDecorView().setSystemUiVisibility(flag | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }

    overridePendingTransition(R.anim.right_to_left, 0);
    padding = BTScreenUtils.dp2px(this, 7.0f);
    BPConfig.CROP_CIRCLE_DIAMETER = BTScreenUtils.dp2px(this, 14.0f);
    // ScaleUtils.scale values in this class, such as the focus radius of scale(80), depend on this
    // initialisation.
    ScaleUtils.scaleInit(this, 1280, 720, 320);
    cropCircleRadius = ScaleUtils.scale(80);
    activeTabIndex = ScaleUtils.scale(60);
    // The bottom bar and title bar heights are subtracted from the screen height when setupEditor
    // computes maxHeight.
    bottomBarHeight = getResources().getDimensionPixelOffset(R.dimen.bottom_bar_base_height);
    filterSelectIndex = getResources().getDimensionPixelOffset(R.dimen.bp_title_bar_height);
    screenWidth = BTScreenUtils.getScreenWidth(this);
    screenHeight = BTScreenUtils.getScreenHeight(this);
    setContentView(R.layout.activity_photo_effect);

  }

  /**
   * Goes fullscreen when there is no notch, then stores the notch height and offsets the layout
   * for it.
   */
  @Override
  public void onAttachedToWindow() {
    super.onAttachedToWindow();
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      if (!BTScreenUtils.hasNotchInScreen(this)) {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
      }
    }
    loadingCount = BTScreenUtils.getNotchHeight(this);
    adjustForNotch();
  }

  /**
   * Builds the three panel animations. Sliding the title bar out disables back and save until it
   * slides back in, and the focus fade hides the gradient view when it ends.
   */
  @Override
  public void initUIParams() {
    blingImageView = (ImageView) findViewById(R.id.img_bling);

    slideOutAnimation = AnimationUtils.loadAnimation(this, R.anim.titlebar_out);
    slideOutAnimation.setAnimationListener(new Animation.AnimationListener() {
      public void onAnimationStart(Animation animation) {
        backText.setEnabled(false);
        saveText.setEnabled(false);
      }

      public void onAnimationEnd(Animation animation) {
        ViewUtils.setViewGone(animatedLayer);
      }

      public void onAnimationRepeat(Animation animation) {
      }
    });
    panelAnimation = AnimationUtils.loadAnimation(this, R.anim.titlebar_in);
    panelAnimation.setAnimationListener(new Animation.AnimationListener() {
      public void onAnimationStart(Animation animation) {
        backText.setEnabled(true);
        saveText.setEnabled(true);
      }

      public void onAnimationEnd(Animation animation) {
      }

      public void onAnimationRepeat(Animation animation) {
      }
    });

    // One-second fade started by MSG_HIDE_FOCUS_COVER, which callback case 55 schedules 800 ms
    // after showing the cover.
    fadeOutAnimation = new AlphaAnimation(1.0f, 0.0f);
    fadeOutAnimation.setDuration(1000L);
    fadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {
      public void onAnimationEnd(Animation animation) {
        setRadialGradientVisible(false);
      }

      public void onAnimationRepeat(Animation animation) {
      }

      public void onAnimationStart(Animation animation) {
      }
    });
  }

  /**
   * Needs both animatedLayer and contentLayout, so it does nothing when it runs before initViewsV1
   * has found them.
   */
  private void adjustForNotch() {
    if (animatedLayer == null || contentLayout == null) {
      return;
    }

    // With a notch, the title bar grows by the notch height and gets the same extra top padding,
    // and the content is pushed down by it; an 80 px notch adds 80 to each.
    if (loadingCount > 0) {
      ViewGroup.LayoutParams layoutParams = animatedLayer.getLayoutParams();
      layoutParams.height += loadingCount;
      animatedLayer.setPadding(animatedLayer.getPaddingLeft(), animatedLayer.getPaddingTop() + loadingCount, animatedLayer.getPaddingRight(), animatedLayer.getPaddingBottom());
      animatedLayer.setLayoutParams(layoutParams);

      ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) contentLayout.getLayoutParams();
      marginLayoutParams.topMargin += loadingCount;
      contentLayout.setLayoutParams(marginLayoutParams);
    } else if (android.os.Build.MANUFACTURER.equals("samsung") && android.os.Build.MODEL.equals("SM-G9650")) {
      // This device reports no notch height, so a fixed offset is applied
      isLoading = true;
      loadingCount = 20;
      ViewGroup.LayoutParams layoutParams = animatedLayer.getLayoutParams();
      layoutParams.height += loadingCount;
      animatedLayer.setLayoutParams(layoutParams);

      ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) contentLayout.getLayoutParams();
      marginLayoutParams.topMargin += loadingCount;
      contentLayout.setLayoutParams(marginLayoutParams);
    }
    // The placeholder takes the notch height except for the special-cased model, whose layout
    // height is kept.
    View view = findViewById(R.id.img_notch_place);
    if (!isLoading) {
      ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
      layoutParams.height = loadingCount;
      view.setLayoutParams(layoutParams);
    }
    // The display animator needs the final content offset, so it is created after the adjustments
    // above.
    displayAnimator = new DisplayViewAnimator(contentLayout, view, loadingCount, isLoading);
  }
  /**
   * Intensity of the pending filter, set on selection and by the bar, and written into the
   * confirmed theme on confirm.
   */
  private int filterIntensity;
  /**
   * Previews a chosen filter as pendingTheme; confirm makes it filterTheme, cancel applies
   * filterTheme again.
   */
  private PhotoFilterView.OnFilterBarAction filterBarListener = new PhotoFilterView.OnFilterBarAction() {
    private ThemeDataNew pendingTheme;
    private AuthoringFilter pendingFilter;

    @Override
    public void onCancel() {
      showToolbar();

      // The filter is applied without re-sending the beauty and edit parameters.
      BPhotoEngine.getInstance(engineId).setIfNeedBeautyEditParam(false);
      BPhotoEngine.getInstance(engineId).applyEffect(filterTheme);
      activeMode = -1;
      pendingFilter = null;

      cropChanged2 = false;
      refreshCompareEnabled();
    }

    @Override
    public void onConfirm() {
      showToolbar();

      // The chosen intensity is written both to the selected filter object and to the confirmed
      // theme.
      if (pendingFilter != null) {
        pendingFilter.setDefaultIntensity(filterIntensity);
      }
      filterTheme = pendingTheme;
      if (filterTheme != null) {
        filterTheme.filterIntensity = filterIntensity;
      }
      pendingFilter = null;
      activeMode = -1;
      // filterChanged takes the pending flag the first time. Once set, it only clears when the
      // confirmed theme has no filter ids (-1 and -1).
      if (!filterChanged) {
        filterChanged = cropChanged2;
      } else if (filterTheme != null && filterTheme.ftId == -1L && filterTheme.ftAid == -1L) {
        filterChanged = false;
      }
      refreshCompareEnabled();
    }

    @Override
    public void onFilterNeedToApply(long filterId, String filterName, String filterPath) {
      // Taps while an effect is still being applied are ignored; engine callback 3 or 4 clears the
      // flag.
      if (filterApplying) {
        return;
      }
      AuthoringFilter filter = null;
      // An id of -1 selects no filter: the intensity bar is hidden and the pending change flag is
      // cleared.
      if (filterId == -1) {
        filterView.showSeekBar(false);
        cropChanged2 = false;
        refreshCompareEnabled();
      } else {
        filter = BPMgr.getInstance().getFilter(filterId);
        activeMode = MODE_FILTER;
        filterView.showSeekBar(true);

        cropChanged2 = true;
        setCompareEnabled(true);
      }

      filterView.checkFilter(filterId);
      // A local theme with the same name as the field; the field keeps the confirmed filter until
      // confirm.
      ThemeDataNew filterTheme = new ThemeDataNew();
      filterTheme.updateFilter(filter, filterName, filterPath);
      filterIntensity = filterTheme.filterIntensity;
      pendingTheme = filterTheme;
      pendingFilter = filter;
      BPhotoEngine.getInstance(engineId).setIfNeedBeautyEditParam(false);
      BPhotoEngine.getInstance(engineId).applyEffect(pendingTheme);
      filterApplying = true;
      filterView.setFilterIntensity(filterIntensity);
    }

    @Override
    public void onFilterIntensityChanged(int filterIntensity) {
      PhotoEffectActivity.this.filterIntensity = filterIntensity;
      BPhotoEngine.getInstance(engineId).changeFilterIntensity(filterIntensity);
    }
  };


  /**
   * Handles the sticker panel: the store button, adding stickers, and confirm or cancel of the
   * working list.
   */
  private StickerBottomView.OnStickerBottomAction stickerBottomListener = new StickerBottomView.OnStickerBottomAction() {
    @Override
    public void onStickerStorageClick() {
      Intent intent = StickerStoreActivity.buildIntent(PhotoEffectActivity.this);
      startActivityForResult(intent, FROM_STICKER_STORAGE_TO_ADD);
      overridePendingTransition(R.anim.bottom_to_top, R.anim.fake_anim);
    }

    @Override
    public void onStickerApply(long stickerId, String guideTip) {
      // 设置贴纸最大个数8
      if (stickerItems != null && !stickerItems.isEmpty() && stickerItems.size() >= BPConstants.MAX_STICKER_COUNT) {
        ToastUtils.show(PhotoEffectActivity.this, R.string.max_sticker_tips);
        return;
      }
      // An id the manager does not know adds nothing, but the compare button is still enabled.
      AuthoringSticker sticker = BPMgr.getInstance().getSticker(stickerId);
      if (sticker != null) {
        addSticker(sticker, guideTip);
      }
      setCompareEnabled(true);
    }

    @Override
    public void onCancel() {
      showToolbar();

      // If any page in the container has changed, all pages of stickerItems are removed and the
      // confirmed list stickerItems2 is rebuilt from its saved layout parameters; with no change
      // the pages stay as they are.
      if (stickerAddPage != null) {
        boolean changed = false;
        if (stickerItems != null) {
          for (StickerApplyItem item : stickerItems) {
            if (item.ui == null || item.ui.getParent() == null || item.ui.getParent() != stickerAddPage) {
              continue;
            }
            if (item.ui.hasChange()) {
              changed = true;
              break;
            }
          }
          if (changed) {
            for (StickerApplyItem item : stickerItems) {
              if (item.ui == null || item.ui.getParent() == null || item.ui.getParent() != stickerAddPage) {
                continue;
              }
              stickerAddPage.removeView(item.ui);
            }
          }
        }

        // Restore the stickers that were confirmed last time
        if (stickerItems2 != null && changed) {
          for (StickerApplyItem item : stickerItems2) {
            if (item == null) {
              continue;
            }
            StickerPage page = new StickerPage(PhotoEffectActivity.this);
            // Pages fill the confirmed image box and are centred, as in layoutStickerItem.
            RelativeLayout.LayoutParams parentParams = new RelativeLayout.LayoutParams(currentWidth, currentHeight);
            parentParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            page.setSVG(item.data.svg);
            page.setOnControlClickListener(new StickerOnControlListenerImpl(page));
            stickerAddPage.addView(page, parentParams);
            page.setScreenDimen(screenWidth, screenHeight);
            page.setMargin(item.data.realRect.getLeft(), item.data.realRect.getTop());
            page.recover(item.uiParams);
            TRectF rectF = item.data.textRectF;
            if (item.data.stickerType == 1 && rectF != null) {
              page.setTextRect(new RectF(rectF.getLeft(), rectF.getTop(), rectF.getRight(), rectF.getBottom()));
              page.setTextColor(item.data.textColor);
              page.setTextGravity(item.data.alignment);
            }
            page.showControl(false);
            item.ui = page;
          }
        }
      }

      // Cancel sets stickerChanged from the confirmed list, not from the discarded working list.
      stickerChanged = stickerItems2 != null && !stickerItems2.isEmpty();
      refreshCompareEnabled();
    }

    @Override
    public void onConfirm() {
      showToolbar();
      // stickerItems and stickerItems2 now refer to the same list until the sticker tab next
      // opens.
      stickerItems2 = stickerItems;
      if (stickerItems2 != null && !stickerItems2.isEmpty()) {
        for (StickerApplyItem item : stickerItems2) {
          if (item == null) {
            continue;
          }
          // Snapshot each sticker's layout so that a later cancel can rebuild it.
          item.ui.showControl(false);
          item.uiParams = item.ui.getStickerInfoParams();
        }
      }
      // The engine keeps the confirmed list for rendering the result.
      BPhotoEngine.getInstance(engineId).setItemList(stickerItems2);
      stickerChanged = stickerItems != null && !stickerItems.isEmpty();
      refreshCompareEnabled();
    }
  };

  /**
   * Engine scale factor from updateScaleFactor: the fitted view width over fitWidth.
   */
  float scaleFactor = 1.0f;



    /**
     * True from a one-finger touch down until any extra pointer goes down or up; a move only drags
     * the focus circle while it is set.
     */
    private boolean hasUnsavedEdits;
    /**
     * Fingers on the texture during focus editing; two or more turn moves into pinch steps.
     */
    private int pointerCount;

    /**
     * Lower bound for the pinched focus radius.
     */
    private int minCropRadius;
    /**
     * Upper bound for the pinched focus radius, set in resetCropCircle.
     */
    private int cropRadius;//剪切的场景大小
    private RelativeLayout compareImageBg;
    private String extInfo;
    /**
     * Finger distance at the last applied pinch step, compared with each new distance.
     */
    private float lastSpacing;
    /**
     * Beauty parameters fetched from the engine on callback 23 and sent back in applyEditTools.
     */
    TPhotoEditor.TSkinBrightParam skinBrightParam3;

    /**
     * Finds the views and wires the tabs, back, save, compare and the texture's surface and touch
     * listeners; it runs before any image is loaded.
     */
    @Override
    public void initViewsV1() {
        loadingView = findViewById(R.id.pg_downloading);
        stickerOverlayView = findViewById(R.id.layout_sticker_overlay);
        stickerOverlayView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ViewUtils.setViewGone(stickerOverlayView);
                BPSpMgr.getInstance().hasShowStickerOverlay();
            }
        });
        // The loading view swallows touches while shown, so nothing under it can be tapped during
        // a resize or download.
        ViewUtils.setOnTouchListenerReturnTrue(loadingView);
        animatedLayer = (FrameLayout) findViewById(R.id.title_bar);
        contentLayout = findViewById(R.id.displayContainer);

        stickerAddPage = (StickerAddPage)findViewById(R.id.sticker_add_page);
        // A tap on the sticker area outside any page hides every sticker's controls.
        stickerAddPage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(stickerItems != null && stickerItems.size() > 0){
                    for (StickerApplyItem item : stickerItems){
                        item.ui.showControl(false);
                    }
                }
            }
        });

        toolbarLayout = (LinearLayout) findViewById(R.id.beauty_item_view);
        textureView = (TextureView) findViewById(R.id.renderView);
        snapshotView = (ImageView) findViewById(R.id.shadowView);
        radialGradientView = (RadialGradientView) findViewById(R.id.focusView);
        compareButton = (ImageView) findViewById(R.id.effect_compare);
        // Compare stays off until some change is made.
        setCompareEnabled(false);
        compareImageBg = (RelativeLayout) findViewById(R.id.compare_image_bg);
        previewImage = (ImageView) findViewById(R.id.compare_image);
        cuteTabText = (TextView) findViewById(R.id.tv_cute);
        cuteTabText.setOnClickListener(tabClickListener);
        clipTabText = (TextView) findViewById(R.id.tv_clipping);
        clipTabText.setOnClickListener(tabClickListener);
        adjustTabText = (TextView) findViewById(R.id.tv_adjust);
        adjustTabText.setOnClickListener(tabClickListener);
        filterTabText = (TextView) findViewById(R.id.tv_filter);
        filterTabText.setOnClickListener(tabClickListener);
        stickerTabText = (TextView) findViewById(R.id.tv_sticker);
        stickerTabText.setOnClickListener(tabClickListener);
        canvasLayout = (RelativeLayout) findViewById(R.id.crop_image_bg);
        cropView = (CropView) findViewById(R.id.crop_view);
        cropImage = (ImageView) findViewById(R.id.crop_image);

        bottomLayout = (FrameLayout) findViewById(R.id.layout_bottom);
        bottomBarAnimator = new BottomBarLayoutAnimator(bottomLayout);
        backText = (TextView) findViewById(R.id.iv_back);
        backText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // stickerChanged is not among these flags, so confirmed stickers alone do not
                // trigger the discard dialog.
                if (cropChanged || adjustChanged || adjustEnabled || filterChanged || brightnessChanged) {
                    showDiscardDialog();
                } else {
                    onReturnClicked();
                }
            }
        });

        saveText = (TextView) findViewById(R.id.tv_save_result);
        if (!TextUtils.isEmpty(rightButtonText)) {
            saveText.setText(rightButtonText);
        }
        if (TextUtils.isEmpty(backButtonText)) {
            backText.setText("");
            backText.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_back_arrow,0,0,0);
        } else {
            backText.setText(backButtonText);
        }
        saveText.setOnClickListener(ViewUtils.createInternalClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The five flags the back button checks, and confirmed stickers. With none of them
                // set, the screen finishes with success and nothing is saved.
                if (cropChanged || adjustChanged || adjustEnabled || filterChanged || brightnessChanged || stickerChanged) {
                    savePhoto();
                } else {
                    logTimelineEvent("Complete", null, addActionToLog(buildFromLog()));
                    finishWithCode(true);
                }
            }
        }));

        // Holding the button shows the unedited preview; releasing hides it again.
        compareButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    setPreviewVisible(true);
                } else if (motionEvent.getAction() == MotionEvent.ACTION_UP){
                    setPreviewVisible(false);
                }
                return true;
            }
        });

        textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int i, int i1) {
                PhotoEffectActivity.this.surfaceTexture = surfaceTexture;
                // The first surface creates the engine's display context; later surfaces only
                // resume rendering into the new surface.
                if (!displayContextReady) {
                    BPhotoEngine.getInstance(engineId).initDisplayContext(surfaceTexture);
                    displayContextReady = true;
                } else {
                    BPhotoEngine.getInstance(engineId).resumeRender(surfaceTexture);
                }
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int i, int i1) {
                // Resizes requested by updateStickerSize land here: the engine gets the new size
                // and the effect is applied now that the view matches.
                if (applyAfterResize) {
                    applyAfterResize = false;
                    BPhotoEngine.getInstance(engineId).setDisplaySize(i, i1);
                    BPhotoEngine.getInstance(engineId).applyEffect(currentTheme);
                }
                // Resize requested by updateFrameAndSize: cancel the theme for the active tool at
                // the new size, recentring the focus circle first for the focus tool.
                if (isShowingClip) {
                    isShowingClip = false;
                    if(activeMode == BPConstants.SEEKBAR_TYPE_FOCUS){
                        resetCropCircle();
                    }
                    BPhotoEngine.getInstance(engineId).setDisplaySize(i, i1);
                    BPhotoEngine.getInstance(engineId).cancelTheme(activeMode);

                }
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
                // Leaving releases the display context; otherwise rendering pauses and the next
                // surface resumes it.
                if (displayContextReady) {
                    if (!exiting) {
                        BPhotoEngine.getInstance(engineId).pauseRender();
                    } else {
                        releaseDisplayContext();
                    }
                }
                PhotoEffectActivity.this.surfaceTexture = null;
                // Returning true lets the view release the SurfaceTexture itself after this call.
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
                // The first frame after a resize or resume hides the snapshot that covered the
                // view; during a save the snapshot stays up.
                if (!isSaving) {
                    ViewUtils.setViewGone(snapshotView);
                }
            }
        });

        textureView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Only tab 3 tools receive texture touches, and only mosaic and focus consume
                // them; other touches return false and pass through.
                if (currentTab == 3) {
                   // Round to the nearest pixel: 12.6 becomes 13.
                   int x = (int)(motionEvent.getX() + 0.5f);
                   int y = (int)(motionEvent.getY() + 0.5f);
                    if (activeMode == BPConstants.SEEKBAR_TYPE_MOSAIC){
                        switch (motionEvent.getAction() & MotionEvent.ACTION_MASK) {
                            case MotionEvent.ACTION_DOWN:
                                BPhotoEngine.getInstance(engineId).mosaicStartDraw(x, y);
                                break;
                            case MotionEvent.ACTION_MOVE:
                                    BPhotoEngine.getInstance(engineId).mosaicDrawTo(x, y);
                                break;
                            case MotionEvent.ACTION_UP:
                                BPhotoEngine.getInstance(engineId).mosaicEndDraw(x, y);
                                break;
                        }
                        return true;
                    } else if (activeMode == BPConstants.SEEKBAR_TYPE_FOCUS) {
                        setCompareEnabled(true);
                        switch (motionEvent.getAction() & MotionEvent.ACTION_MASK) {
                            case MotionEvent.ACTION_DOWN:
                                hasUnsavedEdits = true;
                                pointerCount = 1;
                                lastTouchX = x;
                                lastTouchY = y;
                                setRadialGradientVisible(true);
                                // Touch down shows the circle and draws the focus at alpha 0 while
                                // the user places it.
                                BPhotoEngine.getInstance(engineId).focusSetAlpha(0);
                                BPhotoEngine.getInstance(engineId).drawFocus();
                                break;

                            case MotionEvent.ACTION_MOVE:
                                if (pointerCount >= 2) {
                                    // pinch: scale the focus circle radius within its limits
                                    float spacing = Utils.spacing(motionEvent);
                                    // Steps under 1 pixel are ignored. The radius scales with the
                                    // spacing ratio: radius 80 with spacing going from 200 to 250
                                    // gives 100, clamped to minCropRadius..cropRadius.
                                    if (spacing > (lastSpacing + 1.0f) || spacing < (lastSpacing - 1.0f)) {
                                        float newRadius = cropCircleRadius * spacing / lastSpacing;
                                        if (newRadius <= minCropRadius) {
                                            cropCircleRadius = (float) minCropRadius;
                                            radialGradientView.setRadius(cropCircleRadius);
                                        } else if (newRadius >= cropRadius) {
                                            cropCircleRadius = (float) cropRadius;
                                            radialGradientView.setRadius(cropCircleRadius);
                                        } else {
                                            cropCircleRadius = newRadius;
                                            radialGradientView.setRadius(cropCircleRadius);
                                        }
                                        lastSpacing = spacing;
                                        radialGradientView.invalidate();
                                    }

                                } else {
                                    if (hasUnsavedEdits){
                                        // drag: move the focus circle, clamped to the render view
                                        ViewGroup.LayoutParams params = textureView.getLayoutParams();
                                        // When a move would leave the view, the delta is cut to
                                        // reach the edge: centre 590 in a 600-wide view with delta
                                        // 30 gives delta 10 and centre 600.
                                        float deltX = x - lastTouchX;
                                        float deltY = y - lastTouchY;

                                        if (cropCenterX + deltX < 0){
                                            deltX = 0 - cropCenterX;
                                            cropCenterX = 0;
                                        } else if (cropCenterX + deltX > params.width){
                                            deltX = params.width - cropCenterX;
                                            cropCenterX = params.width;
                                        } else {
                                            cropCenterX += deltX;
                                        }
                                        if (cropCenterY + deltY < 0 ){
                                            deltY = 0 - cropCenterY;
                                            cropCenterY = 0;
                                        } else if (cropCenterY + deltY > params.height){
                                            deltY = params.height - cropCenterY;
                                            cropCenterY = params.height;
                                        } else {
                                            cropCenterY += deltY;
                                        }

                                        radialGradientView.setCircleCenter(cropCenterX,cropCenterY);
                                        lastTouchX = x;
                                        lastTouchY = y;
                                        radialGradientView.invalidate();
                                        // View pixels per output pixel: a 540-wide view over
                                        // 1080-wide bounds gives 0.5, so a 10 px drag moves the
                                        // focus 20 output pixels.
                                        float scale = (float)params.width / cropBounds.getWidth();
                                        // map the view delta into image coordinates by rotation and flip
                                        if (rotation == TPhotoEditor.ROTATION_0){
                                            // At 0 degrees, a horizontal flip reverses x and a
                                            // vertical flip reverses y; at 180 both directions
                                            // reverse before flipping.
                                            if (flipMode == TPhotoEditor.FLIP_NONE){
                                                focusTouchX = focusTouchX + deltX / scale;
                                                focusTouchY = focusTouchY + deltY / scale;
                                            } else if (flipMode == TPhotoEditor.FLIP_HORI){
                                                focusTouchX = focusTouchX - deltX / scale;
                                                focusTouchY = focusTouchY + deltY / scale;
                                            } else if (flipMode == TPhotoEditor.FLIP_VERT){
                                                focusTouchX = focusTouchX + deltX / scale;
                                                focusTouchY = focusTouchY - deltY / scale;
                                            } else if (flipMode == TPhotoEditor.FLIP_VH) {
                                                focusTouchX = focusTouchX - deltX / scale;
                                                focusTouchY = focusTouchY - deltY / scale;
                                            }
                                        } else if (rotation == TPhotoEditor.ROTATION_90) {
                                            // At 90 and 270 degrees the axes swap, so a horizontal
                                            // drag changes focusTouchY and a vertical one changes
                                            // focusTouchX.
                                            if (flipMode == TPhotoEditor.FLIP_NONE){
                                                focusTouchY = focusTouchY - deltX / scale;
                                                focusTouchX = focusTouchX + deltY / scale;
                                            } else if (flipMode == TPhotoEditor.FLIP_HORI){
                                                focusTouchY = focusTouchY + deltX / scale;
                                                focusTouchX = focusTouchX + deltY / scale;
                                            } else if (flipMode == TPhotoEditor.FLIP_VERT){
                                                focusTouchY = focusTouchY - deltX / scale;
                                                focusTouchX = focusTouchX - deltY / scale;
                                            } else if (flipMode ==TPhotoEditor.FLIP_VH){
                                                focusTouchY = focusTouchY + deltX / scale;
                                                focusTouchX = focusTouchX - deltY / scale;
                                            }
                                        } else if (rotation == TPhotoEditor.ROTATION_180){
                                            if (flipMode == TPhotoEditor.FLIP_NONE){
                                                focusTouchX = focusTouchX - deltX / scale;
                                                focusTouchY = focusTouchY - deltY /scale;
                                            } else if (flipMode == TPhotoEditor.FLIP_HORI){
                                                focusTouchX = focusTouchX + deltX / scale;
                                                focusTouchY = focusTouchY - deltY /scale;
                                            } else if (flipMode == TPhotoEditor.FLIP_VERT){
                                                focusTouchX = focusTouchX - deltX / scale;
                                                focusTouchY = focusTouchY + deltY /scale;
                                            } else if (flipMode == TPhotoEditor.FLIP_VH){
                                                focusTouchX = focusTouchX + deltX / scale;
                                                focusTouchY = focusTouchY + deltY /scale;
                                            }
                                        } else if (rotation == TPhotoEditor.ROTATION_270){
                                            if (flipMode == TPhotoEditor.FLIP_NONE){
                                                focusTouchY = focusTouchY + deltX / scale;
                                                focusTouchX = focusTouchX - deltY / scale;
                                            } else if (flipMode == TPhotoEditor.FLIP_HORI){
                                                focusTouchY = focusTouchY - deltX / scale;
                                                focusTouchX = focusTouchX - deltY / scale;
                                            } else if (flipMode == TPhotoEditor.FLIP_VERT){
                                                focusTouchY = focusTouchY + deltX / scale;
                                                focusTouchX = focusTouchX + deltY / scale;
                                            }else if (flipMode == TPhotoEditor.FLIP_VH){
                                                focusTouchY = focusTouchY - deltX / scale;
                                                focusTouchX = focusTouchX + deltY / scale;
                                            }
                                        }
                                    }
                                }
                                break;
                            case MotionEvent.ACTION_UP:
                                // Lifting the last finger hides the circle and redraws the focus
                                // with the new position, radius and strength.
                                pointerCount = 0;
                                setRadialGradientVisible(false);
                                applyFocus();
                                break;
                            case MotionEvent.ACTION_POINTER_UP:
                                // Any pointer change stops dragging until the next first-finger
                                // down.
                                hasUnsavedEdits = false;
                                pointerCount -= 1;
                                break;
                            case MotionEvent.ACTION_POINTER_DOWN:
                                hasUnsavedEdits = false;
                                // The pinch baseline is the finger distance when the extra finger
                                // lands.
                                lastSpacing = Utils.spacing(motionEvent);
                                pointerCount += 1;
                                break;
                        }
                        return true;
                    }
                }
                return false;
            }
        });

    }




    /**
     * The caller's file-data string, returned as original_fileData; it stays null for URL sources.
     */
    private String filePath;
    /**
     * Output size capped to 4096 on each side; sent to the engine and returned on finish.
     */
    private int outWidth2;
    private int outHeight2;
    /**
     * Rotation in degrees from EXIF or the content provider; 90 or 270 swaps width and height when
     * fitting the display.
     */
    private int exifOrientation;
    /**
     * Set by engine callback 21; a prepare task that has not started by then returns without
     * running.
     */
    private boolean cancelled = false;

    float touchX;
    float touchY;
    float scale = 1.0F;

    /**
     * Reads the extras, then caps the output size and gives it to the engine before any image
     * loads.
     */
    @Override
    public void initIntent(Intent intent) {
        if (intent != null) {
            sourceUri = intent.getData();
            Log.e("PhotoEffectActivity", "initIntent: " + (sourceUri == null ? null : sourceUri.toString()));

            bid = intent.getLongExtra("extra_bid", 0);
            // need_download false or absent means a direct file or Uri.
            isFromTemplate = !intent.getBooleanExtra("need_download", false);
            imagePath = intent.getStringExtra("filename");
            extInfo = intent.getStringExtra("ext_info");
            outWidth = intent.getIntExtra("out_width", 4096);
            outHeight = intent.getIntExtra("out_height", 4096);

            fromPage = intent.getStringExtra("from");
            rightButtonText = intent.getStringExtra("extra_right_btn");
            backButtonText = intent.getStringExtra("extra_left_btn");
        }

        originalPath = imagePath;
        outWidth2 = outWidth;
        outHeight2 = outHeight;
        // If either side exceeds 4096, the fitted size from BitmapUtils.getFitInSize replaces
        // both; a non-positive result keeps the uncapped size.
        if (outWidth > 4096 || outHeight > 4096) {
            int[] fitInSize = BitmapUtils.getFitInSize(outWidth, outHeight, 4096, 4096);
            if (fitInSize[0] > 0 && fitInSize[1] > 0) {
                outWidth2 = fitInSize[0];
                outHeight2 = fitInSize[1];
            }
        }
        BPhotoEngine.getInstance(engineId).setOutPutSize(outWidth2,outHeight2);

    }

    /**
     * Chooses how to get the image: a direct path or Uri when isFromTemplate, otherwise a local
     * file-data string or http URL. In that case the full-size file comes from cache or a
     * download, and a cached screen-sized thumbnail is shown meanwhile when one exists.
     */
    @Override
    public void initDataV1() {
        super.initDataV1();
        // Stickers the engine still holds become the confirmed list.
        stickerItems2 = BPhotoEngine.getInstance(engineId).getStickerItems();

        if (TextUtils.isEmpty(imagePath) && sourceUri == null) {
            return;
        }

        if (isFromTemplate) {
            if (!TextUtils.isEmpty(imagePath)) {
                beautyEnabled = true;
                lastSavedPath = imagePath;
                loadImagePath(lastSavedPath);
            } else if (sourceUri != null) {
                loadImageUri(sourceUri);
            }
        } else {
            String url = null, loadPath = null, thumbPath = null;
            // Not a URL: the string is turned into FileData and resolved to a full-size URL and
            // cache path, plus a screen-fitted thumbnail path when the size is known.
            if (!imagePath.contains("http")) {
                filePath = imagePath;
                FileData srcFileData = FileDataUtils.createFileData(filePath);
                if (srcFileData == null) {
                    showDownloadFailDialog();
                    return;
                }
                String[] paths = ImageUrlImpl.getInstance().getFitinImageUrl(srcFileData, 0, 0, false);
                if (paths != null) {
                    url = paths[0];
                    loadPath = paths[1];
                }
                if (srcFileData.getWidth() != null && srcFileData.getHeight() != null) {
                    int[] fitInSize = BPBitmapUtils.getFitInSize(srcFileData.getWidth(), srcFileData.getHeight(),
                            BTScreenUtils.getScreenWidth(this), BTScreenUtils.getScreenHeight(this));
                    String[] thumbPaths = ImageUrlImpl.getInstance().getFitinImageUrl(srcFileData, fitInSize[0], fitInSize[1], false);
                    if (thumbPaths != null) {
                        thumbPath = thumbPaths[1];
                    }
                }
            } else {
                // A URL: the cached file sits under BPConfig's cache, and the same file serves as
                // the thumbnail.
                File cacheFile = BPConfig.getDownloadCacheFile(imagePath);
                url = imagePath;
                loadPath = cacheFile.getAbsolutePath();
                thumbPath = loadPath;
                beautyEnabled = true;
            }

            if (url == null || loadPath == null){
                //路径错误
                ViewUtils.setViewVisible(loadingView);
                ToastUtils.show(this, R.string.bp_file_error);
                return;
            }

            boolean thumbExist = false;
            // An existing non-empty thumbnail is loaded at once and becomes the edited image.
            if (thumbPath != null && FileUtils.isFileExist(thumbPath) && (new File(thumbPath)).length() > 0) {
                thumbExist = true;
                beautyEnabled = true;
                imagePath = thumbPath;
                isFromTemplate = true;
                loadImagePath(thumbPath);
            }

            // A full-size file in cache becomes the save source; it is only loaded for editing
            // when no thumbnail was shown.
            if (FileUtils.isFileExist(loadPath) && (new File(loadPath)).length() > 0) {
                beautyEnabled = true;
                lastSavedPath = loadPath;
                if (!thumbExist) {
                    loadImagePath(lastSavedPath);
                }
            } else {
                if (!thumbExist) {
                    ViewUtils.setViewVisible(loadingView);
                    ViewUtils.setViewInVisible(saveText);
                }
                // without a thumbnail, the downloaded image is shown once it arrives
                final boolean loadOnFinish = !thumbExist;
                // The download result is resized into lastSavedPath. With a thumbnail shown it
                // only provides the save source, and a save already waiting in savePhoto continues
                // through startGenerate.
                downloadItem = new DownloadItem(url, loadPath, false, new OnDownloadListener() {
                    @Override
                    public void onProgress(String url, int dl_total_size, int dl_size) {

                    }

                    @Override
                    public void onDownload(int dl_error, boolean needThumbnail, Bitmap bitmap, String filename) {
                        // Cleared first, so savePhoto no longer treats the download as pending.
                        downloadItem = null;
                        if (dl_error == 0) {
                            long t = SystemClock.elapsedRealtime();
                            lastSavedPath = BPBitmapUtils.resizeBitmap(filename);
                            Log.d("PhotoEffectActivity","resizeBitmap cost: "+(SystemClock.elapsedRealtime()-t));
                            if (loadOnFinish) {
                                beautyEnabled = true;
                                imagePath = lastSavedPath;
                                isFromTemplate = true;
                                // Editor setup is posted to the UI thread and skipped once the
                                // activity is finishing or its texture view has been released.
                                if (!isFinishing() && textureView != null) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                ViewUtils.setViewGone(loadingView);
                                                ViewUtils.setViewVisible(saveText);
                                                setupEditor();
                                            } catch (Exception ignored) {
                                            }
                                        }
                                    });
                                }
                            } else if (isSaving) {
                                beautyEnabled = true;
                                startGenerate();
                            }
                        } else if (loadOnFinish) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showDownloadFailDialog();
                                }
                            });
                        } else {
                            // A failed download with a thumbnail shown makes the thumbnail the
                            // save source.
                            lastSavedPath = imagePath;
                            if (isSaving) {
                                beautyEnabled = false;
                                startGenerate();
                            }
                        }
                    }

                    @Override
                    public void onError(String url, String error) {

                    }
                });
                DownloadUtils.downloadAsync(downloadItem);
            }
        }
    }

    /**
     * Large files are resized on BTExecutorService while the loading view is shown and save is
     * hidden, then setupEditor runs on the UI thread; small files go straight to setupEditor.
     */
    private void loadImagePath(final String path) {
        if (BPBitmapUtils.needResize(path)) {
            ViewUtils.setViewVisible(loadingView);
            ViewUtils.setViewInVisible(saveText);
            BTExecutorService.execute(new Runnable() {
                @Override
                public void run() {
                    SystemClock.elapsedRealtime();
                    imagePath = BPBitmapUtils.resizeBitmap(path);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ViewUtils.setViewGone(loadingView);
                            ViewUtils.setViewVisible(saveText);
                            setupEditor();
                        }
                    });
                }
            });
        }else{
            imagePath = path;
            setupEditor();
        }
    }

    /**
     * Always copies the Uri into a resized file in the background; that file becomes the edit,
     * save and original path.
     */
    private void loadImageUri(final Uri uri) {
        ViewUtils.setViewVisible(loadingView);
        ViewUtils.setViewInVisible(saveText);
        BTExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                beautyEnabled = true;
                imagePath = BPBitmapUtils.resizeBitmap(PhotoEffectActivity.this, uri);
                lastSavedPath = imagePath;
                originalPath = imagePath;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ViewUtils.setViewGone(loadingView);
                        ViewUtils.setViewVisible(saveText);
                        setupEditor();
                    }
                });
            }
        });
    }

    /**
     * Hands the loaded file and the current themes to the engine, shows the unedited preview, fits
     * the display to the oriented image and starts engine preparation. It touches views, so it
     * must run on the UI thread.
     */
    private void setupEditor() {
        if (sourceUri != null) {
            outputUri = sourceUri;
        }
        loadImageSize();
        photoParam = new PhotoParam();
        photoParam.previewFile = imagePath;
        photoParam.frameData = currentTheme;
        photoParam.filterData = filterTheme;
        BPhotoEngine.getInstance(engineId).setDataSource(photoParam);
        loadPreviewBitmap();
        if (previewBitmap != null) {
            previewImage.setImageBitmap(previewBitmap);
        }
        int width=imageWidth;
        int height=imageHeight;
        // Sideways EXIF: the display box uses the swapped size, so a 4000x3000 file at 90 degrees
        // fits as 3000x4000.
        if (exifOrientation == 90 || exifOrientation == 270) {
            width=imageHeight;
            height=imageWidth;
        }
        maxWidth = screenWidth - padding * 2;
        maxHeight = screenHeight - filterSelectIndex - bottomBarHeight - padding * 2 - loadingCount;

       fitDisplaySize(width,height);
        // Preparation only starts once a size is known.
        if (width != 0 && height != 0) {
            prepareBeautify();
        }
    }

    /**
     * Re-registers the engine listener, which onDestroy clears, and resumes rendering unless a
     * save is in progress.
     */
    @Override
    public void onResume() {
        super.onResume();
        BPhotoEngine.getInstance(engineId).setPhotoEngineListener(this);
        if (!isSaving && displayContextReady && surfaceTexture != null) {
            BPhotoEngine.getInstance(engineId).resumeRender(surfaceTexture);
        }
        logTimelineEvent("View_PicEdit", null, buildFromLog());

        if (filterView != null && filterView.getParent() != null) {
            filterView.resumeLog();
        } else if (stickerBottomView != null && stickerBottomView.getParent() != null) {
            stickerBottomView.resumeLog();
        }

    }

    /**
     * Captures the current frame into the snapshot so the screen is not blank while the surface is
     * away.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (!exiting && !isSaving) {
            snapshotView.setImageBitmap(textureView.getBitmap());
        }
    }

    /**
     * The snapshot covers the view and rendering pauses, except while leaving or saving.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (!exiting) {
            ViewUtils.setViewVisible(snapshotView);
            if (!isSaving && displayContextReady && surfaceTexture != null) {
                BPhotoEngine.getInstance(engineId).pauseRender();
            }
        }
    }

    /**
     * Resets static sticker-store state, cancels a running download, releases the engine and
     * surface, and disposes the panels. The handler becomes null, so a prepare that finishes later
     * posts nothing.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        StickerStoreActivity.lastCid = -1;
        if (StickerStoreFragment.mCacheScrollY != null) {
            StickerStoreFragment.mCacheScrollY.clear();
        }
        if (downloadItem != null) {
            downloadItem.cancel();
        }
        BPhotoEngine.getInstance(engineId).setPhotoEngineListener(null);
        BPhotoEngine.getInstance(engineId).release();
        if(executor != null) {
            try {
                // shutdownNow interrupts a running prepare task; the executor is then nulled, so
                // prepareBeautify does nothing afterwards.
                executor.shutdownNow();
            } catch (Exception ignored) {
            }
            executor = null;
        }
        handler = null;
        if (textureView != null) {
            textureView.setSurfaceTextureListener(null);
            try {
                SurfaceTexture st = textureView.getSurfaceTexture();
                if(st != null) {
                    st.setOnFrameAvailableListener(null);
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        st.release();
                    }
                }
            } catch (Exception ignored) {
            }

            textureView = null;
        }
        if (filterView != null) {
            filterView.destroy();
        }
        if (stickerBottomView != null) {
            stickerBottomView.destroy();
        }

        BPMgr.getInstance().destroy();
    }

    /**
     * Back closes the hint first, then any open panel through its cancel, then asks before
     * discarding changes, and only then leaves.
     */
    @Override
    public void onBackPressed() {
        if (stickerOverlayView != null && stickerOverlayView.getVisibility() == View.VISIBLE) {
            ViewUtils.setViewGone(stickerOverlayView);
            BPSpMgr.getInstance().hasShowStickerOverlay();
            return;
        }
        // Panels are cancelled in this order while a tool or tab 0/1 is active; the sticker panel
        // is only checked otherwise.
        if (activeMode != -1 || currentTab == 1 || currentTab == 0) {
            if (clipRotateBottomView != null && clipRotateBottomView.getParent() != null) {
                if (clipRotateListener != null) {
                    clipRotateListener.onCancel();
                    return;
                }
            }
            if (adjustBottomView != null && adjustBottomView.getParent() != null) {
                if (adjustBarListener != null) {
                    adjustBarListener.onCancel();
                    return;
                }
            }
            if (filterView != null && filterView.getParent() != null) {
                if (filterBarListener != null) {
                    filterBarListener.onCancel();
                    return;
                }
            }
            if (cuteBottomView != null && cuteBottomView.getParent() != null) {
                if (cuteBarAction != null) {
                    cuteBarAction.onCancel();
                    return;
                }
            }
        } else if (stickerBottomView != null && stickerBottomView.getParent() != null) {
            if (stickerBottomListener != null) {
                stickerBottomListener.onCancel();
                return;
            }
        }

        if (cropChanged || adjustChanged || adjustEnabled || filterChanged || brightnessChanged) {
            showDiscardDialog();
            return;
        }

        exiting = true;
        onReturnClicked();
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, R.anim.left_to_right);
    }

    /**
     * 238 is FROM_STICKER_STORAGE_TO_ADD. The returned file path goes in as the sticker's file
     * path through onStickerApply.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 238 && resultCode == Activity.RESULT_OK) {
            if (data != null && stickerBottomListener != null) {
                long cid = data.getLongExtra("extra_download_sticker_id", -1);
                String path = data.getStringExtra("extra_download_sticker_file_path");
                stickerBottomListener.onStickerApply(cid, path);
            }
        }
    }

    /**
     * Shows the waiting dialog and prepares the engine on the executor.
     * MSG_PREPARE_BEAUTIFIED_IMG_DONE hides the dialog and applies the confirmed smoothing;
     * beautifyPrepared stays set until an engine callback clears it.
     */
    void prepareBeautify() {
        showBTWaittingDialog(getString(R.string.initing), false);
        // prepareBeautifiedImage
        if (executor != null) {
            prepareStartTime = SystemClock.elapsedRealtime();
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    // Engine callback 21 may already have set this, in which case the preparation
                    // is skipped.
                    if (cancelled) {
                        return;
                    }
                    try {
                        // Skipped after onDestroy has set the handler to null.
                        if (handler != null) {
                            beautifyPrepared = true;
                            BPhotoEngine.getInstance(engineId).prepareBeautifiedImage();
                            handler.sendEmptyMessage(BPConstants.MSG_PREPARE_BEAUTIFIED_IMG_DONE);
                        }
                    } catch (Exception ignored) {
                    }
                }
            });
        }
    }



    TPhotoEditor.TSkinBrightParam lastSkinBrightParam;
    private int currentEffect;
    private boolean effectChanged = false;
    private int currentClipType = -1;
    /*-------------------------------------------------------------------*/
    /**
     * 确认对话框是否正在显示
     */
    private boolean dialogShowing = false;
    float currentScale = 1.0f;

    /**
     * Sizes the texture, crop, preview and background views for an image of the given size and
     * tells the engine. It returns false without changes for a non-positive size or a ratio equal
     * to the current display, and true otherwise, including when the texture view is gone.
     */
    private boolean fitDisplaySize(int retWidth, int retHeight) {
        if (textureView == null) {
            return true;
        }

        if (retWidth <= 0 || retHeight <= 0) {
            return false;
        }

        // same aspect ratio as the current display: nothing to resize
        if (displayWidth > 0 && displayHeight > 0) {
            float ratio1 = retWidth * 1.f / retHeight;
            float ratio2 = displayWidth * 1.f / displayHeight;
            // Exact float equality: 3000x4000 after 1500x2000 changes nothing, while 3000x4001
            // resizes.
            if (Float.compare(ratio1, ratio2) == 0) {
                return false;
            }
        }

        // Fitted against the maxWidth x maxHeight box.
        int[] fitSize = Utils.getFitInSize(retWidth, retHeight, maxWidth, maxHeight);
        offsetX = fitSize[0] / 2;
        offsetY = fitSize[1] / 2;
        if (fitSize[0] > 0 && fitSize[1] > 0) {
            displayWidth = fitSize[0];
            displayHeight = fitSize[1];
            currentWidth = displayWidth;
            currentHeight = displayHeight;
            baseWidth = displayWidth;
            baseHeight = displayHeight;
            // cropBounds starts as the whole display box.
            cropBounds = new TRect(0, 0, currentWidth, currentHeight);
            ViewGroup.LayoutParams lp = textureView.getLayoutParams();
            if (lp != null) {
                lp.width = displayWidth;
                lp.height = displayHeight;
                textureView.setLayoutParams(lp);
                // Snapshot, canvas and compare background span the whole box, so they cover the
                // area around a smaller image.
                lp = snapshotView.getLayoutParams();
                lp.width = maxWidth;
                lp.height = maxHeight;
                snapshotView.setLayoutParams(lp);
                lp = canvasLayout.getLayoutParams();
                lp.width = maxWidth;
                lp.height = maxHeight;
                canvasLayout.setLayoutParams(lp);
                lp = cropImage.getLayoutParams();
                lp.width = displayWidth;
                lp.height = displayHeight;
                cropImage.setLayoutParams(lp);
                lp = cropView.getLayoutParams();
                // The crop view is one handle diameter larger on each axis so the corner handles
                // fit: 600x800 with a 14 px diameter gives 614x814.
                lp.width = displayWidth + BPConfig.CROP_CIRCLE_DIAMETER;
                lp.height = displayHeight + BPConfig.CROP_CIRCLE_DIAMETER;
                cropView.setLayoutParams(lp);
                cropFrameWidth = lp.width;
                cropFrameHeight = lp.height;
                lp = previewImage.getLayoutParams();
                lp.width = displayWidth;
                lp.height = displayHeight;
                previewImage.setLayoutParams(lp);
                lp = compareImageBg.getLayoutParams();
                lp.width = maxWidth;
                lp.height = maxHeight;
                compareImageBg.setLayoutParams(lp);
                BPhotoEngine.getInstance(engineId).setDisplaySize(displayWidth, displayHeight);
                BPhotoEngine.getInstance(engineId).setStickerDisplaySize(displayWidth, displayHeight);
            }
        }
        return true;
    }

    /**
     * Reads the size and EXIF orientation from the file. When the file is missing or unreadable,
     * it falls back to the provider's width, height and orientation columns for outputUri; without
     * either, the previous values remain.
     */
    private void loadImageSize() {
        if (!TextUtils.isEmpty(imagePath) && new File(imagePath).exists()) {
            int[] imageSize = BitmapUtils.getImageSize(imagePath, false);
            if (imageSize[0] > 0 && imageSize[1] > 0) {
                imageWidth = imageSize[0];
                imageHeight = imageSize[1];
                exifOrientation = BPBitmapUtils.getExifOrientation(imagePath);
                return;
            }
        }

        // fall back to the size stored by the content provider
        if (outputUri != null) {
            Cursor cursor = null;
            try {
                String[] projections = new String[]{"width", "height", "orientation"};
                cursor = getContentResolver().query(outputUri, projections, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    int width = cursor.getInt(0);
                    int height = cursor.getInt(1);
                    int orientation = cursor.getInt(2);

                    this.exifOrientation = orientation;
                    this.imageWidth = width;
                    this.imageHeight = height;
                }
            } catch (Exception e) {
                e.printStackTrace();
            } catch (Error e2) {
                // Errors are caught as well as exceptions; either is only printed.
                e2.printStackTrace();
            } finally {
                DWUtils.closeSilently(cursor);
            }
        }
    }

    /**
     * Shows the crop layer and loads a screen-sized copy as the compare preview and crop image. An
     * OutOfMemoryError leaves previewBitmap null and falls back to the Uri.
     */
    void loadPreviewBitmap() {
        setCropVisible(true);

        if (!TextUtils.isEmpty(imagePath) && new File(imagePath).exists()) {
            try {
                previewBitmap = BitmapUtils.loadFitInBitmap(imagePath, screenWidth, screenHeight);
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            }
        }

        if (previewBitmap == null && outputUri != null) {
            // The fallback is bounded by the shorter screen side: 1080 gives a maximum of 1080 *
            // 1080 pixels for Util.getBitmap.
            int min = Math.min(screenWidth, screenHeight);
            int max = min * min;
            previewBitmap = Util.getBitmap(min, max, outputUri, getContentResolver(), this.exifOrientation);//加载原始图片
        }
        if (previewBitmap != null) {
            setSourceBitmap(previewBitmap);
        }
    }

    /**
     * Tells the engine the sticker size, then on the UI thread freezes the current frame in the
     * snapshot, hides the texture and resizes it. The new size reaches
     * onSurfaceTextureSizeChanged, and showRenderView makes the texture visible again.
     */
    void updateStickerSize(final int width, final int height) {
        BPhotoEngine.getInstance(engineId).setStickerDisplaySize(width, height);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ViewGroup.LayoutParams lp = textureView.getLayoutParams();
                if (lp != null) {
                    snapshotView.setImageBitmap(textureView.getBitmap());
                    ViewUtils.setViewVisible(snapshotView);
                    ViewUtils.setViewInVisible(textureView);
                    lp.width = width;
                    lp.height = height;
                    textureView.setLayoutParams(lp);
                }
            }
        });
    }

    /**
     * Clears the flag so the next surface creates a new display context.
     */
    private void releaseDisplayContext() {
        BPhotoEngine.getInstance(engineId).unInitDisplayContext();
        displayContextReady = false;
    }

    void setSourceBitmap(Bitmap bitmap) {
        cropImage.setScaleType(ImageView.ScaleType.FIT_XY);
        cropImage.setImageBitmap(bitmap);
    }

    /**
     * Same main-thread check as the other visibility helpers, since BackgroundTask and engine
     * callbacks call in from other threads.
     */
    protected void showRenderView() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            ViewUtils.setViewVisible(textureView);
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ViewUtils.setViewVisible(textureView);
                }
            });
        }
    }

    void setHighlightVisible(final boolean visible) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            cropView.showHighlightView(visible);
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    cropView.showHighlightView(visible);
                }
            });
        }
    }

    void setRadialGradientVisible(final boolean visible) {
        if (Looper.getMainLooper() == Looper.myLooper()) {
            if (radialGradientView != null) {
                if (visible) {
                    ViewUtils.setViewVisible(radialGradientView);
                } else {
                    ViewUtils.setViewGone(radialGradientView);
                }
            }
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (radialGradientView != null) {
                        if (visible) {
                            ViewUtils.setViewVisible(radialGradientView);
                        } else {
                            ViewUtils.setViewGone(radialGradientView);
                        }
                    }
                }
            });
        }
    }

    void setCompareVisible(final boolean visible) {
        if (Looper.getMainLooper() == Looper.myLooper()) {
            if (visible) {
                ViewUtils.setViewVisible(compareButton);
            } else {
                ViewUtils.setViewGone(compareButton);
            }
        } else {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    if (visible) {
                        ViewUtils.setViewVisible(compareButton);
                    } else {
                        ViewUtils.setViewGone(compareButton);
                    }
                }
            });
        }
    }

    /**
     * Compare is on when any of the five change flags is set; stickerChanged is not one of them.
     */
    private void refreshCompareEnabled() {
        if (cropChanged || brightnessChanged || filterChanged
                || adjustEnabled || adjustChanged) {
            setCompareEnabled(true);
        } else {
            setCompareEnabled(false);
        }
    }

    /**
     * Enabling also shows the button, and disabling removes it from the layout, so a disabled
     * compare button is never visible.
     */
    private void setCompareEnabled(final boolean enabled) {
        if (Looper.getMainLooper() == Looper.myLooper()) {
            compareButton.setEnabled(enabled);
            setCompareVisible(enabled);
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    compareButton.setEnabled(enabled);
                    setCompareVisible(enabled);
                }
            });
        }
    }

    /**
     * Shows the unedited preview and its background over the render while compare is held.
     */
    void setPreviewVisible(final boolean visible) {
        if (Looper.getMainLooper() == Looper.myLooper()) {
            if (compareImageBg != null) {
                if (visible) {
                    ViewUtils.setViewVisible(compareImageBg);
                } else {
                    ViewUtils.setViewGone(compareImageBg);
                }
            }
            if (previewImage != null) {
                if (visible) {
                    ViewUtils.setViewVisible(previewImage);
                } else {
                    ViewUtils.setViewGone(previewImage);
                }
            }
        } else {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    if (compareImageBg != null) {
                        if (visible) {
                            ViewUtils.setViewVisible(compareImageBg);
                        } else {
                            ViewUtils.setViewGone(compareImageBg);
                        }
                    }
                    if (previewImage != null) {
                        if (visible) {
                            ViewUtils.setViewVisible(previewImage);
                        } else {
                            ViewUtils.setViewGone(previewImage);
                        }
                    }
                }
            });
        }
    }

    /**
     * The crop canvas shows the static crop image. Engine callbacks hide it once rendered output
     * is ready.
     */
    void setCropVisible(final boolean visible) {
        if (Looper.getMainLooper() == Looper.myLooper()) {
            if (visible) {
                ViewUtils.setViewVisible(canvasLayout);
                ViewUtils.setViewVisible(cropView);
            } else {
                ViewUtils.setViewGone(canvasLayout);
                ViewUtils.setViewGone(cropView);
            }
        } else {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    if (visible) {
                        ViewUtils.setViewVisible(canvasLayout);
                        ViewUtils.setViewVisible(cropView);
                    } else {
                        ViewUtils.setViewGone(canvasLayout);
                        ViewUtils.setViewGone(cropView);
                    }
                }
            });
        }
    }

    /**
     * Needs a live handler, so it works only before onDestroy.
     */
    private void showBlingAnimation() {
        blingShowing = true;
        if (blingImageView != null) {
            blingImageView.setVisibility(View.VISIBLE);
            blingImageView.setImageResource(R.drawable.photo_effect_bling);
            AnimationDrawable drawable = (AnimationDrawable) blingImageView.getDrawable();
            drawable.start();
        }
        // message 3 ends the bling animation
        handler.sendEmptyMessageDelayed(3, 1000);
    }

    /**
     * Ends any panel: stickers become visible with touches allowed, the title bar slides in, the
     * tab toolbar replaces the panel and both animators shrink.
     */
    private void showToolbar() {
        // hide stickers
        showStickerPages(false);

        ViewUtils.setViewVisible(animatedLayer);
        animatedLayer.startAnimation(panelAnimation);

        bottomLayout.removeAllViews();
        bottomLayout.addView(toolbarLayout);

        if (displayAnimator != null) {
            displayAnimator.shrink();
        }

        if (bottomBarAnimator != null) {
            bottomBarAnimator.shrink();
        }
    }

    /**
     * Commits the clip panel. In crop mode applyCrop runs on BackgroundTask; in rotate mode
     * updateCropFrame applies rotation and flip to the whole output. Both paths remove every
     * sticker, confirmed ones included.
     */
    public void confirmClipAndRotate() {
        if (currentTab == 3 && activeMode == BPConstants.SEEKBAR_TYPE_CROP) {
            new BackgroundTask(2).execute(0);
            removeAllStickers();
            showToolbar();
            previousClipType = currentClipType;
            clipRectF = new RectF(cropRectF);
            activeMode = -1;
            clipPending = true;
            // Snapshot for restoring the crop view when the tab reopens.
            cropLocationInfo = cropView.generateLocationInfo();
        } else if (currentTab == 3 && activeMode == BPConstants.SEEKBAR_TYPE_ROTATE) {
            removeAllStickers();
            updateCropFrame();
            showToolbar();
            BPhotoEngine.getInstance(engineId).setMosiacRect(null);
            currentWidth = baseWidth;
            currentHeight = baseHeight;
            cropLocationInfo = null;
        }
        activeMode = -1;
    }

    /**
     * Confirming leaves without saving; cancel, back or an outside touch keeps editing.
     * dialogShowing stops it from stacking on the other dialogs.
     */
    private void showDiscardDialog() {
        if (dialogShowing) {
            return;
        }
        View layout = null;
        TextView title = null;
        TextView content = null;
        TextView positive = null;
        TextView negative = null;
        try {
            layout = LayoutInflater.from(this).inflate(R.layout.bp_custom_hdialog, null);
            title = (TextView) layout.findViewById(R.id.title_tv);
            content = (TextView) layout.findViewById(R.id.msg_tv);
            positive = (TextView) layout.findViewById(R.id.confirm_tv);
            negative = (TextView) layout.findViewById(R.id.cancel_tv);
            title.setText(R.string.bp_str_remind);
            content.setText(R.string.bp_not_saving_to_drop_edit);
            negative.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        final Dialog dialog = new Dialog(this,
                R.style.bp_custom_dialog);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        Window dialogWindow = dialog.getWindow();
        if (dialogWindow != null) {
            // The dialog is 80% of the screen width.
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams((int) (dm.widthPixels * 0.8f),
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            try {
                dialogWindow.requestFeature(Window.FEATURE_NO_TITLE);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // 0xFFFFFF has a zero alpha byte, so the window background is transparent and only the
            // inflated layout shows.
            dialogWindow.setBackgroundDrawable(new ColorDrawable(0xFFFFFF));
            dialogWindow.setContentView(layout, params);
        }
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                dialogShowing = false;
            }
        });
        if (negative != null) {
            negative.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        }
        if (positive != null) {
            positive.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    exiting = true;
                    onReturnClicked();
                }
            });
        }
        if (!isFinishing()) {
            dialogShowing = true;
            dialog.show();
        }
    }

    /**
     * The dialog can only be closed with its single button, which leaves the screen.
     */
    private void showDownloadFailDialog() {
        if (dialogShowing) {
            return;
        }
        View layout = null;
        TextView title = null;
        TextView content = null;
        TextView positive = null;
        TextView negative = null;
        try {
            layout = LayoutInflater.from(this).inflate(R.layout.bp_custom_hdialog, null);
            title = (TextView) layout.findViewById(R.id.title_tv);
            content = (TextView) layout.findViewById(R.id.msg_tv);
            positive = (TextView) layout.findViewById(R.id.confirm_tv);
            negative = (TextView) layout.findViewById(R.id.cancel_tv);
            title.setText(R.string.bp_str_remind);
            content.setText(R.string.bp_pic_download_fail);
            negative.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        final Dialog dialog = new Dialog(this,
                R.style.bp_custom_dialog);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        Window dialogWindow = dialog.getWindow();
        if (dialogWindow != null) {
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams((int) (dm.widthPixels * 0.8f),
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            dialogWindow.requestFeature(Window.FEATURE_NO_TITLE);
            dialogWindow.setBackgroundDrawable(new ColorDrawable(0xFFFFFF));
            dialogWindow.setContentView(layout, params);
        }
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                dialogShowing = false;
            }
        });
        if (positive != null) {
            positive.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    onReturnClicked();
                }
            });
        }
        if (!isFinishing()) {
            dialog.show();
            dialogShowing = true;
        }
    }


    /**
     * 照片特效处理页面
     */


    private boolean isBusy;

    /**
     * X and Y offsets added to the crop rectangles in setupHighlightView and setupCropRect.
     */
    private int beautyRadius;
    private int beautySigma;

    /***
     *
     * 显示一个裁剪确认对话框
     *
     */
    private void showClipConfirmDialog() {
        /* 若已显示对话框则不再显示 */
        if (dialogShowing)
            return;
        // Confirm commits the clip (which removes the stickers) and refreshes compare; cancel,
        // back or an outside touch leaves the clip panel open.
        View dialogView = null;
        TextView confirmBtn = null;
        TextView cancelBtn = null;
        try {
            dialogView = LayoutInflater.from(this).inflate(R.layout.bp_custom_hdialog, null);
            TextView titleTv = dialogView.findViewById(R.id.title_tv);
            TextView msgTv = dialogView.findViewById(R.id.msg_tv);
            confirmBtn = dialogView.findViewById(R.id.confirm_tv);
            cancelBtn = dialogView.findViewById(R.id.cancel_tv);
            titleTv.setText(R.string.bp_str_remind);
            msgTv.setText(R.string.save_operation_will_remove_all_stickers);
            cancelBtn.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        final Dialog dialog = new Dialog(this, R.style.bp_custom_dialog);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                dialogShowing = false;
            }
        });

        DisplayMetrics dm = getResources().getDisplayMetrics();
        Window dialogWindow = dialog.getWindow();
        if (null != dialogWindow) {
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams((int) (dm.widthPixels * 0.8f),
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            dialogWindow.requestFeature(Window.FEATURE_NO_TITLE);
            dialogWindow.setBackgroundDrawable(new ColorDrawable(0xffffff));
            dialogWindow.setContentView(dialogView, layoutParams);
        }
        if (confirmBtn != null) {
            confirmBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    confirmClipAndRotate();
                    if (!adjustEnabled) {
                        adjustEnabled = clipPending;
                    }
                    refreshCompareEnabled();
                }
            });
        }
        if (cancelBtn != null) {
            cancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        }
        if (!isFinishing()) {
            dialog.show();
            dialogShowing = true;
        }
    }


    /**
     * On sticker select.
     *
     * @param sticker the sticker
     * @param svg2    the sticker file path
     */
    private void addSticker(AuthoringSticker sticker, String svg2) {
        // Cleared so a new text sticker starts with its template content.
        customStickerText = null;
        // Stickers without an id are ignored.
        if (null == sticker || null == sticker.getSid()) {
            return;
        }
        if (stickerItems == null) {
            stickerItems = new ArrayList<>();
        }
        // Only the new sticker shows its controls.
        for (StickerApplyItem item : stickerItems) {
            if (item.ui != null) {
                item.ui.showControl(false);
            }
        }
        StickerPage page = new StickerPage(this);
        setStickerControlListener(page);
        StickerApplyItem item = new StickerApplyItem();
        final ThemeDataNew data = new ThemeDataNew();
        data.updateSticker(sticker, svg2);
        item.data = data;
        item.ui = page;
        page.setSVG(data.svg);

        layoutStickerItem(item, data.svg);

        // Added last, so it is topmost both in the list and in the view.
        stickerItems.add(item);
    }

    /**
     * Layout sticker item.
     *
     * @param item the item
     * @param path the sticker file path
     */
    private void layoutStickerItem(StickerApplyItem item, String path) {
        // Computes the sticker's pixel rectangle in the confirmed image box, renders its PNG or
        // SVG at that size, fills in any text, and adds the page centred in stickerAddPage.
        try {
            StickerPage page = item.ui;
            TRectF rect = item.data.locationRectF;
            // The rectangle is relative to the currentWidth x currentHeight box.
            final TRect r = TSticker.calcRealRect(rect, new TSize(currentWidth, currentHeight), 0, item.data.alignment);
            item.data.realRect = r;
            int mWidth = r.getWidth();
            int mHeight = r.getHeight();
            Bitmap bitmap = null;
            // For PNG, the options carry the target size; SVG is drawn into a native TBitmap of
            // the rectangle's size, copied to an Android bitmap, and freed.
            if (path.endsWith("png")) {
                BitmapFactory.Options opt = BPBitmapUtils.createNativeAllocOptions(true);
                opt.outWidth = mWidth;
                opt.outHeight = mHeight;
                bitmap = BitmapFactory.decodeFile(path, opt);
            } else if (path.endsWith("svg")) {
                TBitmap src = new TBitmap();
                src.alloc(mWidth, mHeight, TColorSpace.TPAF_RGB32_B8G8R8A8);

                if (TImageUtils.loadFile2TBitmap(path, src)) {
                    bitmap = src.toAndroidBitmap();
                }
                src.free();
            }
            if (bitmap != null) {
                page.setStickerImage(bitmap);
            } else {
                // With no bitmap, the page is still added, just without an image.
                System.gc();
            }
            // sticker type 1: text sticker
            boolean isText = item.data.stickerType == 1;
            page.setIsText(isText);
            if (isText) {
                //text sticker
                if (!BPSpMgr.getInstance().isSticekrOverlayHasShown()) {
                    ViewUtils.setViewVisible(stickerOverlayView);
                }
                int textGrav = item.data.textType;
                TRectF rt = item.data.textRectF;
                RectF rectF = new RectF(rt.getLeft(), rt.getTop(), rt.getRight(), rt.getBottom());
                page.setTextRect(rectF);
                page.setTextColor(item.data.textColor);
                page.setTextGravity(textGrav);
                // text type 1: date text formatted by content; 0: input text
                if (textGrav == 1) {
                    if(!TextUtils.isEmpty(item.data.content)) {
                        String str = item.data.content;
                        // Literal backslash-n sequences in the pattern become line breaks, so a
                        // pattern can put two date parts on separate lines.
                        if(str.contains("\\n")){
                            str = str.replaceAll("\\\\n", "\n");
                        }
                        if (!TextUtils.isEmpty(str)) {
                            // dateFormat keeps this pattern for the date picker.
                            dateFormat = new SimpleDateFormat(str, Locale.getDefault());
                            page.setStickerText(dateFormat.format(new Date()));
                        }
                    }
                } else if (textGrav == 0) {
                    // Custom text takes precedence over template content.
                    if(!TextUtils.isEmpty(customStickerText)) {
                        page.setStickerText(customStickerText);
                    }else if(!TextUtils.isEmpty(item.data.content)) {
                        page.setStickerText(item.data.content);
                    }
                }
            }
            // Every page spans the confirmed image box and is centred.
            final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(currentWidth, currentHeight);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            stickerAddPage.addView(page, params);
            page.setImageInitDimen(r.getWidth(), r.getHeight());
            page.setScreenDimen(screenWidth, screenHeight);
            page.setMargin(r.getLeft(), r.getTop());
            page.invalidate();
            page.showControl(true);
        } catch (TException e) {
            e.printStackTrace();
        } catch (OutOfMemoryError ignored) {
        }
    }

    /**
     * Sets the sticker control listener.
     *
     * @param page the new sticker control listener
     */
    private void setStickerControlListener(StickerPage page) {
        if (page != null) {
            page.setOnControlClickListener(new StickerOnControlListenerImpl(page));
        }
    }


    /**
     * Show date picker.
     *
     * @param page     the page
     * @param dateType the date type
     */
    private void showDatePicker(final StickerPage page, final int dateType) {
        // Type 1 starts at today. The dialog receives months as 1-based (month + 1), and on set
        // the chosen day at midnight is formatted with dateFormat.
        final Calendar c = Calendar.getInstance();
        if (dateType == 1) {
            long taken = System.currentTimeMillis();
            if (taken > 0) {
                Date currentTime = new Date(taken);
                c.setTime(currentTime);
            } else {
                c.setTime(new Date());
            }
        }
        if (datePickerDialog == null) {
            datePickerDialog = new BTDatePickerDialog(this, true, 0L, System.currentTimeMillis());
        }
        datePickerDialog.updateTitleOnly(dateType);
        datePickerDialog.setDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH));
        datePickerDialog.setOnBTDateSetListener(new BTDatePickerDialog.OnBTDateSetListener() {

            @Override
            public void onBTDateSet(int year, int month, int dayOfMonth) {
                Calendar cal = Calendar.getInstance();
                cal.set(year, month, dayOfMonth, 0, 0, 0);
                cal.set(Calendar.MILLISECOND, 0);
                Date date = cal.getTime();
                String dateStr = null;
                if (dateType == 1) {
                    if (dateFormat != null) {
                        dateStr = dateFormat.format(date);
                    }
                }

                if (!TextUtils.isEmpty(dateStr)) {
                    page.setStickerText(dateStr);
                }
            }

            @Override
            public void onBTDateCancel() {

            }
        });
        datePickerDialog.show();
    }

    /**
     * Apply edit parameter to the current editing bitmap.
     */
    private void applyEditTools() {
        // Reapplies the confirmed beauty, adjust and filter state to the engine: through the theme
        // path when a frame theme is set, otherwise through applyEditBeauty. Engine callback 54
        // triggers it.
        BPhotoEngine.getInstance(engineId).selectPhotoEditTools(0x00000002 | 0x02000000);
        BPhotoEngine.getInstance(engineId).setCurBeautyParam(skinBrightParam3);
        BPhotoEngine.getInstance(engineId).setCurFixParam(fixParam);
        if(filterTheme != null && !filterTheme.isEmpty){
            BPhotoEngine.getInstance(engineId).setFilter(filterTheme);
        }
        if(currentTheme != null && !currentTheme.isEmpty){
            BPhotoEngine.getInstance(engineId).setIfNeedBeautyEditParam(true);
            applyThemeToRender();
        }else {
            BPhotoEngine.getInstance(engineId).applyEditBeauty();
        }

        activeMode = -1;
    }

    /**
     * Updates the crop frame.
     */
    private void updateCropFrame() {

        // Rotate-only confirm: crop is switched off and the output bounds swap width and height
        // when sideways, so 1080x1440 at 90 degrees gives bounds 1440x1080.
        if (cropReset) {
            cropReset = false;
        }
        BPhotoEngine.getInstance(engineId).setIsCroped(false);//先取消裁减
        BPhotoEngine.getInstance(engineId).setRotateFlip(rotation, flipMode);//旋转

        int[] outputSize = BPhotoEngine.getInstance(engineId).getCurOutputSize();//获得画布大小
        if (rotation == 90 || rotation == 270) {
            cropBounds.setLeft(0);
            cropBounds.setTop(0);
            cropBounds.setRight(outputSize[1]);
            cropBounds.setBottom(outputSize[0]);
        } else {
            cropBounds.setLeft(0);
            cropBounds.setTop(0);
            cropBounds.setRight(outputSize[0]);
            cropBounds.setBottom(outputSize[1]);
        }

        ViewGroup.LayoutParams fl = textureView.getLayoutParams();
        ViewGroup.LayoutParams bkParams = cropView.getLayoutParams();
        if (filterTheme != null && !filterTheme.isEmpty) {
            BPhotoEngine.getInstance(engineId).setFilter(filterTheme);
        }

        Rect frame = new Rect(cropBounds.getLeft(), cropBounds.getTop(), cropBounds.getRight(), cropBounds.getBottom());
        BPhotoEngine.getInstance(engineId).setFrameRectF(frame);
        int cropWidth = bkParams.width - BPConfig.CROP_CIRCLE_DIAMETER;
        int cropHeight = bkParams.height - BPConfig.CROP_CIRCLE_DIAMETER;
        // If the crop view's inner size differs from the texture, the texture is resized first and
        // the surface callback applies; otherwise the effect is applied now.
        if (fl.width != cropWidth || fl.height != cropHeight) {
            applyAfterResize = true;
            updateStickerSize(cropWidth, cropHeight);
        } else {
            BPhotoEngine.getInstance(engineId).setDisplaySize(cropWidth, cropHeight);
            BPhotoEngine.getInstance(engineId).setIfNeedBeautyEditParam(true);
            BPhotoEngine.getInstance(engineId).applyEffect(currentTheme);
        }
        // The rotated inner size becomes the saved clip size used on cancel and reopen.
        if (clipSavedWidth != cropWidth || clipSavedHeight != cropHeight) {
            clipSavedWidth = cropWidth;
            clipSavedHeight = cropHeight;
        }
    }

    /**
     * 设置剪切圆的中心点
     */
    private void resetCropCircle() {
        // Centres the focus circle in the texture view at the default radius. The pinch limit is
        // half the shorter side plus 20, so 600x800 gives 320.
        ViewGroup.LayoutParams streamingVideoViewLp = textureView.getLayoutParams();
        cropCenterX = streamingVideoViewLp.width / 2;
        cropCenterY = streamingVideoViewLp.height / 2;
        cropCircleRadius = ScaleUtils.scale(80);
        cropRadius = (streamingVideoViewLp.width > streamingVideoViewLp.height ?
                streamingVideoViewLp.height : streamingVideoViewLp.width) / 2 + 20;

        radialGradientView.setScreenSize(streamingVideoViewLp.width, streamingVideoViewLp.height);
        radialGradientView.setRadius(ScaleUtils.scale(80));
        radialGradientView.setCircleCenter(streamingVideoViewLp.width / 2, streamingVideoViewLp.height / 2);
        radialGradientView.invalidate();
    }

    /**
     * 初始化裁剪区域
     * 对当前页面创建一个新的窗口
     */
    private void initCropArea(int cropWidth, int cropHeight) {

        // Resets to a free crop with a freshly centred rectangle.
        cropRectF = null;
        aspectX = 0;//宽度比例为自由
        aspectY = 0;
        clipType = BPConstants.CROP_RATIO.FREE;
        if (clipRotateBottomView != null) {
            clipRotateBottomView.checkClipType(BPConstants.CROP_RATIO.FREE);
        }
        updateCropArea(cropWidth, cropHeight, true);
    }

    /**
     * 创建新的窗口
     *
     * @param cropWidth
     * @param cropHeight
     * @param isNotChageCropRectF
     */
    void updateCropArea(int cropWidth, int cropHeight, boolean isNotChageCropRectF) {
        // The highlight rectangle is cropRectF grown by half a handle diameter on each side: with
        // a 14 px diameter, left 107 becomes 100. clipRectF takes a copy.
        setupHighlightView(cropWidth, cropHeight);
        if (cropRectF != null) {

            highlightView.mCropRect = new RectF(cropRectF.left - BPConfig.CROP_CIRCLE_DIAMETER / 2, cropRectF.top - BPConfig.CROP_CIRCLE_DIAMETER / 2,
                    cropRectF.right + BPConfig.CROP_CIRCLE_DIAMETER / 2, cropRectF.bottom + BPConfig.CROP_CIRCLE_DIAMETER / 2);
            clipRectF = new RectF(cropRectF);
        }
        highlightView.setFreeRatio(isNotChageCropRectF);
        highlightView.setFocus(true);
    }

    /***
     *  创建一个新的高亮矩形窗口
     * @param cropWidth
     * @param cropHeight
     */
    private void setupHighlightView(final int cropWidth, final int cropHeight) {
        // Creates the highlight view once. Without a kept rectangle, the default is the largest
        // square, or ratio-fitted box, centred and shifted by half a diameter: 600x800 free with
        // zero offsets gives (7,107)-(607,707).
        if (highlightView == null) {
            highlightView = new HighlightView(cropView);
            cropView.setHView(highlightView);
        }

        // Bounds the highlight may move within.
        Rect displayRect = new Rect(beautyRadius, beautySigma, cropWidth + beautyRadius, cropHeight + beautySigma);

        RectF viewRect = cropRectF;
        if (viewRect == null) {
            int width = Math.min(cropWidth, cropHeight);
            int height = width;

            if (aspectX != 0 && aspectY != 0) {
                int[] sizes = fitSizeToRatio(cropWidth, cropHeight);
                width = sizes[0];
                height = sizes[1];
            }

            int dx0 = (cropWidth - width) / 2 + beautyRadius;
            int dy0 = (cropHeight - height) / 2 + beautySigma;
            viewRect = new RectF(dx0 + BPConfig.CROP_CIRCLE_DIAMETER / 2, dy0 + BPConfig.CROP_CIRCLE_DIAMETER / 2,
                    dx0 + width + BPConfig.CROP_CIRCLE_DIAMETER / 2, dy0 + height + BPConfig.CROP_CIRCLE_DIAMETER / 2);
            cropRectF = viewRect;
        }

        Matrix imageMatrix = new Matrix();
        // fixed aspect ratio when both aspect values are set
        boolean circle = aspectX != 0 && aspectY != 0;
        highlightView.setup(imageMatrix, displayRect, viewRect, allowFreeCrop, circle);
        highlightView.setFreeRatio(!circle);
    }

    /**
     * Toggle flip mode.
     *
     * @param op the op
     */
    private void toggleFlipMode(int op) {
        // This stays true until resetCropRect clears it.
        isCropEnabled = true;
        int temp;
        // flag 1 mirrors horizontally, flag 2 vertically
        if (op == 9) {
            temp = 2;
        } else if (op == 10) {
            temp = 1;
        } else {
            temp = 0;
        }
        // Toggles one bit: flipMode 1 with op 9 becomes 3, and again becomes 1.
        if ((flipMode & temp) == temp) {
            flipMode &= ~temp;
        } else {
            flipMode |= temp;
        }
        // applyFlip mirrors the preview, then resetCropRect mirrors the crop rectangle with the
        // same operation.
        applyFlip();
        resetCropRect(lastOperation);
    }


    /**
     * Mirrors canvasLayout on the UI thread with a negative scale per set bit; the engine only
     * gets flipMode on confirm.
     */
    void applyFlip() {
        if (this.canvasLayout == null) {
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if ((flipMode & 1) == 1) {
                    canvasLayout.setScaleX(-1f);
                } else {
                    canvasLayout.setScaleX(1f);
                }
                if ((flipMode & 2) == 2) {
                    canvasLayout.setScaleY(-1f);
                } else {
                    canvasLayout.setScaleY(1f);
                }
            }
        });
    }


    /**
     * Update waitting dialog ui.
     *
     * @param op Operation name.
     */
    void resetCropRect(final int op) {
        // Rebuilds the highlight rectangle on the UI thread from the crop view's current size and
        // op (3 rotate, 9/10 flip), then clears isBusy and isCropEnabled. Without a highlight view
        // it only clears the flags.
        if (highlightView == null) {
            isBusy = false;
            isCropEnabled = false;
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ViewGroup.LayoutParams fl = cropView.getLayoutParams();
                setupCropRect(fl.width, fl.height, op);
                if (cropRectF != null) {
                    highlightView.mCropRect = new RectF(cropRectF.left - BPConfig.CROP_CIRCLE_DIAMETER / 2, cropRectF.top - BPConfig.CROP_CIRCLE_DIAMETER / 2,
                            cropRectF.right + BPConfig.CROP_CIRCLE_DIAMETER / 2, cropRectF.bottom + BPConfig.CROP_CIRCLE_DIAMETER / 2);
                }
                highlightView.setFocus(true);
                isBusy = false;
                isCropEnabled = false;
            }
        });
    }




    /**
     * Starts from the highlight view's current rectangle. 10 mirrors it left-right within the
     * width: left 100, right 300 in width 614 becomes 314..514. 9 mirrors it top-bottom, and 3
     * turns it 90 degrees.
     */
    private void setupCropRect(int width, int height, int clipType1) {
        // Bounds exclude the handle margin.
        Rect bounds = new Rect(beautyRadius, beautySigma, width + beautyRadius - BPConfig.CROP_CIRCLE_DIAMETER, beautySigma + height - BPConfig.CROP_CIRCLE_DIAMETER);
        int viewWidth = width;
        int viewHeight = height;

        if (cropRectF != null) {
            Rect fixedCropRect = highlightView.getCropRect();
            cropRectF = new RectF(fixedCropRect.left, fixedCropRect.top, fixedCropRect.right, fixedCropRect.bottom);

            if (clipType1 == 10) {
                float temp1 = viewWidth - cropRectF.left;
                float temp2 = viewWidth - cropRectF.right;
                cropRectF.left = temp2;
                cropRectF.right = temp1;
            }

            if (clipType1 == 9) {
                float temp1 = viewHeight - cropRectF.bottom;
                float temp2 = viewHeight - cropRectF.top;
                cropRectF.top = temp1;
                cropRectF.bottom = temp2;
            }

            // Rotation: the new top and bottom come from the old left and right, the new left and
            // right from the old bottom and top measured up from the old frame height, all scaled
            // by cropScale around the half-diameter inset.
            if (clipType1 == 3) {
                float left = ((cropRectF.left - BPConfig.CROP_CIRCLE_DIAMETER / 2) * cropScale + BPConfig.CROP_CIRCLE_DIAMETER / 2);
                float right = ((cropRectF.right - BPConfig.CROP_CIRCLE_DIAMETER / 2) * cropScale + BPConfig.CROP_CIRCLE_DIAMETER / 2);
                float top = ((cropFrameHeight - cropRectF.bottom - BPConfig.CROP_CIRCLE_DIAMETER / 2) * cropScale + BPConfig.CROP_CIRCLE_DIAMETER / 2);
                float bottom = ((cropFrameHeight - cropRectF.top - BPConfig.CROP_CIRCLE_DIAMETER / 2) * cropScale + BPConfig.CROP_CIRCLE_DIAMETER / 2);
                cropRectF.top = left;
                cropRectF.bottom = right;
                cropRectF.left = top;
                cropRectF.right = bottom;
            }
        } else {

            // No kept rectangle: a centred default, as in setupHighlightView.
            int minWidth = Math.min(width, height);
            viewWidth = minWidth;
            viewHeight = minWidth;
            if (aspectX != 0 && aspectY != 0) {
                int[] out = fitSizeToRatio(width, height);
                viewWidth = out[0];
                viewHeight = out[1];
            }

            int left = (width - viewWidth) / 2 + beautyRadius;
            int top = (height - viewHeight) / 2 + beautySigma;

            RectF rectF = new RectF(left + BPConfig.CROP_CIRCLE_DIAMETER / 2, top + BPConfig.CROP_CIRCLE_DIAMETER / 2, left + viewWidth + BPConfig.CROP_CIRCLE_DIAMETER / 2, top + viewHeight + BPConfig.CROP_CIRCLE_DIAMETER / 2);
            cropRectF = rectF;
        }
        highlightView.setup(new Matrix(), bounds, cropRectF, allowFreeCrop, aspectX == 0 || aspectY == 0 ? false : true);
        highlightView.setFreeRatio(aspectX == 0 || aspectY == 0);
    }


    /**
     * Largest box of ratio aspectX:aspectY inside the input: 600x800 at 16:9 keeps width 600 and
     * height 9 * 600 / 16 = 337 with integer division. Callers only use it when both aspect values
     * are non-zero.
     */
    private int[] fitSizeToRatio(int inWidth, int inHeight) {
        int viewWidth = inWidth;
        int viewHeight = inHeight;
        int ratioX = aspectX;
        int ratioY = aspectY;
        float ratio = (inWidth * 1f) / ratioX;

        float ratio2 = (inHeight * 1f) / ratioY;
        if (ratio > ratio2) {
            viewWidth = ratioX * (inHeight) / ratioY;
        } else {
            viewHeight = ratioY * (inWidth) / ratioX;
        }
        return new int[]{viewWidth, viewHeight};
    }

    /**
     * Runs on BackgroundTask's worker thread; isBusy blocks another rotation until the animation
     * ends.
     */
    private void rotateImage() {
        if (isBusy) {
            return;
        }

        isBusy = true;
        ViewGroup.LayoutParams cropViewLayoutParams = cropView.getLayoutParams();
        int newBaseWidth = cropViewLayoutParams.width - BPConfig.CROP_CIRCLE_DIAMETER;
        int newBaseHeight = cropViewLayoutParams.height - BPConfig.CROP_CIRCLE_DIAMETER;

        // Fits the swapped size (height first) into the max box, since the image will be sideways;
        // a failed fit keeps the unswapped size.
        int[] outSize = Utils.getFitInSize(newBaseHeight, newBaseWidth, maxWidth, maxHeight);
        int newSizeX = 0;
        int newSizeY = 0;
        if (outSize[0] > 0 && outSize[1] > 0) {
            newSizeX = outSize[0];
            newSizeY = outSize[1];
        } else {
            newSizeX = newBaseWidth;
            newSizeY = newBaseHeight;
        }
        // cropScale is the new width over the old height: if the fit gives 660 for an 800-high
        // image, cropScale is 0.825.
        float baseScaleX = newSizeX * 1f / newBaseHeight;
        cropScale = baseScaleX;

        float lastScale = baseScale;
        float scale = baseScaleX;
        // The previous rotation was sideways, so the image returns upright at scale 1.
        if (rotation == 90 || rotation == 270) {
            scale = 1;
        }

        int lastClipType = rotation;

        // Flipped horizontally or vertically: the image turns the other way
        int toDegrees;
        // With exactly one mirror bit the on-screen turn goes the other way: from 0 it goes to
        // -90, stored as 270.
        if (flipMode == 1 || flipMode == 2) {
            toDegrees = lastClipType - 90;
            rotation = toDegrees < 0 ? toDegrees + 360 : toDegrees;
        } else {
            // Otherwise +90: 270 becomes 360 for the animation and 0 after the modulo below.
            toDegrees = lastClipType + 90;
            rotation = toDegrees;
        }
        isCropRotated = false;

        // All three steps post to the UI thread in this order, so resetCropViewSize records the
        // old frame height before setupCropRect reads it.
        rotateAndScaleCropImageView(200, lastClipType, toDegrees, lastScale, scale);
        resetCropViewSize(newSizeX, newSizeY);

        resetCropRect(3);
        rotation = rotation % 360;

        baseScale = scale;
        baseWidth = newSizeX;
        baseHeight = newSizeY;
    }

    /**
     * Rotates and scales cropImage around its centre; fillAfter keeps the end state. The end
     * clears isBusy and hides the crop layers when restoreSavedState started it.
     */
    protected void rotateAndScaleCropImageView(final int time, final float FromDegrees, final float ToDegrees, final float fromScaleXY, final float toScaleXY) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                AnimationSet animationSet = new AnimationSet(true);
                animationSet.setDuration(time);
                animationSet.setFillAfter(true);

                animationSet.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        isBusy = false;
                        if (isCropRotated) {
                            setCropVisible(false);
                        }
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                ScaleAnimation scaleAnimation = new ScaleAnimation(fromScaleXY, toScaleXY, fromScaleXY, toScaleXY, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

                RotateAnimation rotateAnimation1 = new RotateAnimation(FromDegrees, ToDegrees, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

                animationSet.addAnimation(rotateAnimation1);
                animationSet.addAnimation(scaleAnimation);

                cropImage.startAnimation(animationSet);
            }
        });
    }

    /**
     * Sets the crop view to the given inner size plus the handle margin, keeping the previous size
     * in cropFrameWidth/Height. Non-positive and unchanged sizes do nothing.
     */
    protected void resetCropViewSize(final int width, final int height) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (width > 0 && height > 0) {
                    ViewGroup.LayoutParams cropViewLayoutParams = cropView.getLayoutParams();
                    if (cropViewLayoutParams.width != width + BPConfig.CROP_CIRCLE_DIAMETER
                            || cropViewLayoutParams.height != height + BPConfig.CROP_CIRCLE_DIAMETER
                            ) {
                        cropFrameWidth = cropViewLayoutParams.width;
                        cropFrameHeight = cropViewLayoutParams.height;
                        cropViewLayoutParams.width = width + BPConfig.CROP_CIRCLE_DIAMETER;
                        cropViewLayoutParams.height = height + BPConfig.CROP_CIRCLE_DIAMETER;
                        cropView.setLayoutParams(cropViewLayoutParams);
                    }
                }
            }
        });
    }

    /**
     * Marks whether one of the adjust tools (brightness to focus) is open; set on selecting a tool
     * and cleared by restoreEditViews when the tool is confirmed or cancelled.
     */
    private void setAdjusting(boolean adjusting) {
        this.adjusting = adjusting;
    }

    /**
     * Leaves the edit tool: the adjusting state ends and the confirm button again shows whether
     * anything has changed, instead of the state the tool forced while it was open.
     */
    private void restoreEditViews() {
        setAdjusting(false);
        refreshCompareEnabled();
    }

    /**
     * Drops the mosaic or focus effect that was not confirmed. When a theme is set it was taken off
     * for the edit (updateFrameAndSize), so it is put back.
     */
    private void cancelFocusEffect() {
        BPhotoEngine.getInstance(engineId).cancelTheme(activeMode);
        if (currentTheme != null && !currentTheme.isEmpty) {
            applyThemeToRender();
        }
    }

    /**
     * Puts rotation, flip, scale, crop rectangle and clip type back to the clip-tab-open values
     * and snaps the crop image there with a zero-length animation. Alpha 0 hides the canvas until
     * the tab opens again.
     */
    private void restoreSavedState() {
        rotation = flipX;
        flipMode = flipBackup;
        cropScale = clipScaleBackup;
        cropRectF = new RectF(clipRectF);
        clipType = previousClipType;
        resetCropViewSize(clipSavedWidth, clipSavedHeight);

        float toScaleXY = 1;
        // A sideways orientation also needs cropScale, for example 90 degrees with cropScale
        // 0.825.
        if (rotation == 0 || rotation == 180) {
            toScaleXY = 1;
        } else {
            toScaleXY = cropScale;
        }
        isCropRotated = true;
        rotateAndScaleCropImageView(0, 0, rotation, 1, toScaleXY);

        canvasLayout.setAlpha(0.0f);
        applyFlip();
        activeMode = -1;
    }

    /**
     * Runs on BackgroundTask's worker thread. Takes the highlight crop, maps it to unrotated view
     * coordinates (clipRect) and to output pixels (cropBounds), and has the engine show only that
     * rectangle, resizing the texture first when the fitted size changes.
     */
    private void applyCrop() {
        // Skipped once the activity is finishing or destroyed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            if (isDestroyed() || isFinishing()) {
                return;
            }
        } else if (isFinishing()) {
            return;
        }

        ViewGroup.LayoutParams cropViewLayoutParams = cropView.getLayoutParams();
        clipSavedWidth = cropViewLayoutParams.width - BPConfig.CROP_CIRCLE_DIAMETER;
        clipSavedHeight = cropViewLayoutParams.height - BPConfig.CROP_CIRCLE_DIAMETER;

        if (clipRect == null) {
            clipRect = new Rect();
        }
        Rect tempRect = highlightView.getRealCropRect();
        // Without rotation or flip the view rectangle is already unrotated.
        if (rotation == 0 && flipMode == 0) {
            cropRectF = new RectF(tempRect);
            clipRect = new Rect(tempRect);
        } else {
            cropRectF = new RectF(tempRect);
            mapRectToCropView(tempRect);
        }

        BPhotoEngine.getInstance(engineId).setMosiacRect(clipRect);

        // Under 10 pixels on either side: a toast is sent through the handler (0x101 = 257) and
        // nothing is cropped.
        if (tempRect.right - tempRect.left < 10 || tempRect.bottom - tempRect.top < 10) {
            Message msg = handler.obtainMessage();
            msg.what = 0x00000101;
            handler.sendMessage(msg);
            return;
        }

        // The cropped size is refitted into the max box and becomes the new base size.
        int[] newSize = Utils.getFitInSize(tempRect.right - tempRect.left, tempRect.bottom - tempRect.top, maxWidth, maxHeight);

        if (newSize[0] > 0 && newSize[1] > 0) {//croped
            baseWidth = newSize[0];
            baseHeight = newSize[1];

            BPhotoEngine.getInstance(engineId).setRotateFlip(rotation, flipMode);

            cropBounds = mapRectToOutput(clipRect);
            // Negative edges are clamped to 0.
            if (cropBounds.getTop() < 0) {
                cropBounds.setTop(0);
            }
            if (cropBounds.getLeft() < 0) {
                cropBounds.setLeft(0);
            }

            BPhotoEngine.getInstance(engineId).setIsCroped(true);
            if (filterTheme != null && !filterTheme.isEmpty) {
                BPhotoEngine.getInstance(engineId).setFilter(filterTheme);
            }


            Rect tempRect1 = new Rect(cropBounds.getLeft(), cropBounds.getTop(), cropBounds.getRight(), cropBounds.getBottom());
            BPhotoEngine.getInstance(engineId).setFrameRectF(tempRect1);
            frameApplied = true;

            // Same size: apply now; otherwise the surface resize applies it.
            if (textureView != null) {
                ViewGroup.LayoutParams layoutParams = textureView.getLayoutParams();
                if (layoutParams.width == newSize[0] && layoutParams.height == newSize[1]) {
                    BPhotoEngine.getInstance(engineId).applyEffect(currentTheme);
                } else {
                    applyAfterResize = true;
                    updateStickerSize(newSize[0], newSize[1]);
                }
            }
        }
    }

    /**
     * Turns a view-space rectangle into output coordinates for each rotation and flip. At 90
     * degrees, no flip, with size[1] = 1440: (100,200,500,600) gives left 840, right 1240, top
     * 100, bottom 500.
     */
    private TRect mapRectToOutput(Rect tempRect) {
        int[] size = BPhotoEngine.getInstance(engineId).getCurOutputSize();
        TRect cropBounds = new TRect();

        if (rotation == 0) {
            if (flipMode == 0) {
                cropBounds.setLeft(tempRect.left);
                cropBounds.setRight(tempRect.right);

                cropBounds.setTop(tempRect.top);
                cropBounds.setBottom(tempRect.bottom);
            } else if (flipMode == 1) {
                cropBounds.setLeft(size[0] - tempRect.right);
                cropBounds.setRight(size[0] - tempRect.left);

                cropBounds.setTop(tempRect.top);
                cropBounds.setBottom(tempRect.bottom);
            } else if (flipMode == 2) {
                cropBounds.setLeft(tempRect.left);
                cropBounds.setRight(tempRect.right);

                cropBounds.setTop(size[1] - tempRect.bottom);
                cropBounds.setBottom(size[1] - tempRect.top);
            } else if (flipMode == 3) {
                cropBounds.setLeft(size[0] - tempRect.right);
                cropBounds.setRight(size[0] - tempRect.left);

                cropBounds.setTop(size[1] - tempRect.bottom);
                cropBounds.setBottom(size[1] - tempRect.top);
            }
        } else if (rotation == 90) {
            if (flipMode == 0) {
                cropBounds.setLeft(size[1] - tempRect.bottom);
                cropBounds.setRight(size[1] - tempRect.top);

                cropBounds.setTop(tempRect.left);
                cropBounds.setBottom(tempRect.right);
            } else if (flipMode == 1) {
                cropBounds.setLeft(tempRect.top);
                cropBounds.setRight(tempRect.bottom);

                cropBounds.setTop(tempRect.left);
                cropBounds.setBottom(tempRect.right);
            } else if (flipMode == 2) {
                cropBounds.setLeft(size[1] - tempRect.bottom);
                cropBounds.setRight(size[1] - tempRect.top);

                cropBounds.setTop(size[0] - tempRect.right);
                cropBounds.setBottom(size[0] - tempRect.left);
            } else if (flipMode == 3) {
                cropBounds.setLeft(tempRect.top);
                cropBounds.setRight(tempRect.bottom);

                cropBounds.setTop(size[0] - tempRect.right);
                cropBounds.setBottom(size[0] - tempRect.left);
            }
        } else if (rotation == 180) {
            if (flipMode == 0) {
                cropBounds.setLeft(size[0] - tempRect.right);
                cropBounds.setRight(size[0] - tempRect.left);

                cropBounds.setTop(size[1] - tempRect.bottom);
                cropBounds.setBottom(size[1] - tempRect.top);
            } else if (flipMode == 1) {
                cropBounds.setLeft(tempRect.left);
                cropBounds.setRight(tempRect.right);

                cropBounds.setTop(size[1] - tempRect.bottom);
                cropBounds.setBottom(size[1] - tempRect.top);
            } else if (flipMode == 2) {
                cropBounds.setLeft(size[0] - tempRect.right);
                cropBounds.setRight(size[0] - tempRect.left);

                cropBounds.setTop(tempRect.top);
                cropBounds.setBottom(tempRect.bottom);
            } else if (flipMode == 3) {
                cropBounds.setLeft(tempRect.left);
                cropBounds.setRight(tempRect.right);

                cropBounds.setTop(tempRect.top);
                cropBounds.setBottom(tempRect.bottom);
            }
        } else if (rotation == 270) {
            if (flipMode == 0) {
                cropBounds.setLeft(tempRect.top);
                cropBounds.setRight(tempRect.bottom);

                cropBounds.setTop(size[0] - tempRect.right);
                cropBounds.setBottom(size[0] - tempRect.left);
            } else if (flipMode == 1) {
                cropBounds.setLeft(size[1] - tempRect.bottom);
                cropBounds.setRight(size[1] - tempRect.top);

                cropBounds.setTop(size[0] - tempRect.right);
                cropBounds.setBottom(size[0] - tempRect.left);
            } else if (flipMode == 2) {
                cropBounds.setLeft(tempRect.top);
                cropBounds.setRight(tempRect.bottom);

                cropBounds.setTop(tempRect.left);
                cropBounds.setBottom(tempRect.right);
            } else if (flipMode == 3) {
                cropBounds.setLeft(size[1] - tempRect.bottom);
                cropBounds.setRight(size[1] - tempRect.top);

                cropBounds.setTop(tempRect.left);
                cropBounds.setBottom(tempRect.right);
            }
        }
        return cropBounds;
    }

    /**
     * Writes into clipRect the unrotated position of a rectangle drawn on the rotated crop view;
     * the sideways cases divide by cropScale. At 90 degrees, no flip, view width 600, cropScale
     * 0.5: (100,200,300,400) gives left 400, right 800, top 600, bottom 1000.
     */
    private void mapRectToCropView(Rect tempClipRect) {
        Rect inputRect = new Rect(tempClipRect);
        ViewGroup.LayoutParams cropViewLayoutParams = cropView.getLayoutParams();
        int viewWidth = cropViewLayoutParams.width - BPConfig.CROP_CIRCLE_DIAMETER;
        int viewHeight = cropViewLayoutParams.height - BPConfig.CROP_CIRCLE_DIAMETER;

        if (flipMode == 0) {
            if (rotation == 90) {
                clipRect.left = (int) ((inputRect.top) / cropScale);
                clipRect.right = (int) ((inputRect.bottom) / cropScale);
                clipRect.top = (int) ((viewWidth - inputRect.right) / cropScale);
                clipRect.bottom = (int) ((viewWidth - inputRect.left) / cropScale);
            } else if (rotation == 180) {
                clipRect.left = viewWidth - (inputRect.right);
                clipRect.right = viewWidth - (inputRect.left);
                clipRect.top = viewHeight - (inputRect.bottom);
                clipRect.bottom = viewHeight - (inputRect.top);
            } else if (rotation == 270) {
                clipRect.top = (int) ((inputRect.left) / cropScale);
                clipRect.bottom = (int) ((inputRect.right) / cropScale);
                clipRect.left = (int) ((viewHeight - inputRect.bottom) / cropScale);
                clipRect.right = (int) ((viewHeight - inputRect.top) / cropScale);
            }
        } else if (flipMode == 1) {
            if (rotation == 0) {
                clipRect.top = inputRect.top;
                clipRect.bottom = inputRect.bottom;
                clipRect.left = viewWidth - inputRect.right;
                clipRect.right = viewWidth - inputRect.left;
            } else if (rotation == 90) {
                clipRect.left = (int) ((inputRect.top) / cropScale);
                clipRect.right = (int) ((inputRect.bottom) / cropScale);
                clipRect.top = (int) ((inputRect.left) / cropScale);
                clipRect.bottom = (int) ((inputRect.right) / cropScale);
            } else if (rotation == 180) {
                clipRect.top = viewHeight - inputRect.bottom;
                clipRect.bottom = viewHeight - inputRect.top;
                clipRect.left = inputRect.left;
                clipRect.right = inputRect.right;
            } else if (rotation == 270) {
                clipRect.left = (int) ((viewHeight - inputRect.bottom) / cropScale);
                clipRect.right = (int) ((viewHeight - inputRect.top) / cropScale);
                clipRect.top = (int) ((viewWidth - inputRect.right) / cropScale);
                clipRect.bottom = (int) ((viewWidth - inputRect.left) / cropScale);
            }

        } else if (flipMode == 2) {
            if (rotation == 0) {
                clipRect.top = viewHeight - inputRect.bottom;
                clipRect.bottom = viewHeight - inputRect.top;
                clipRect.left = inputRect.left;
                clipRect.right = inputRect.right;
            } else if (rotation == 90) {
                clipRect.left = (int) ((viewHeight - inputRect.bottom) / cropScale);
                clipRect.right = (int) ((viewHeight - inputRect.top) / cropScale);
                clipRect.top = (int) ((viewWidth - inputRect.right) / cropScale);
                clipRect.bottom = (int) ((viewWidth - inputRect.left) / cropScale);
            } else if (rotation == 180) {
                clipRect.top = inputRect.top;
                clipRect.bottom = inputRect.bottom;
                clipRect.left = viewWidth - inputRect.right;
                clipRect.right = viewWidth - inputRect.left;
            } else if (rotation == 270) {
                clipRect.left = (int) ((inputRect.top) / cropScale);
                clipRect.right = (int) ((inputRect.bottom) / cropScale);
                clipRect.top = (int) ((inputRect.left) / cropScale);
                clipRect.bottom = (int) ((inputRect.right) / cropScale);
            }

        } else if (flipMode == 3) {
            if (rotation == 0) {
                clipRect.left = viewWidth - inputRect.right;
                clipRect.right = viewWidth - inputRect.left;
                clipRect.top = viewHeight - inputRect.bottom;
                clipRect.bottom = viewHeight - inputRect.top;
            } else if (rotation == 90) {
                clipRect.top = (int) ((inputRect.left) / cropScale);
                clipRect.bottom = (int) ((inputRect.right) / cropScale);
                clipRect.left = (int) ((viewHeight - inputRect.bottom) / cropScale);
                clipRect.right = (int) ((viewHeight - inputRect.top) / cropScale);
            } else if (rotation == 180) {
                clipRect.left = inputRect.left;
                clipRect.right = inputRect.right;
                clipRect.top = inputRect.top;
                clipRect.bottom = inputRect.bottom;
            } else if (rotation == 270) {
                clipRect.left = (int) ((inputRect.top) / cropScale);
                clipRect.right = (int) ((inputRect.bottom) / cropScale);
                clipRect.top = (int) ((viewWidth - inputRect.right) / cropScale);
                clipRect.bottom = (int) ((viewWidth - inputRect.left) / cropScale);
            }

        }

    }



    float startX;
    float startY;
    private float renderScale;
    private boolean highlightShown;
    private boolean highlightClosed;
    private boolean loaded;
    private long startTime;

    /**
     * Engine listener. Case 3 ends filter applying and preparation and swaps the static crop layer
     * for the live render; 4 ends applying; 8 carries the save result; 21 and 23 deliver default
     * smoothing and adjust parameters; 54 reapplies edit tools; 55 flashes the focus cover.
     */
    @Override
    public void callback(int what, Object obj) {
        switch (what) {
            case 3:
                filterApplying = false;
                beautifyPrepared = false;
                renderScale = 1.0F;
                if (highlightShown) {
                    highlightShown = false;
                    highlightClosed = true;
                    setHighlightVisible(false);
                    activeMode = -1;
                }
                setCropVisible(false);
                showRenderView();
                break;
            case 4:
                filterApplying = false;
                setCropVisible(false);
                break;
            case 8:
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideBTWaittingDialog();
                    }
                });
                // A null result means the save failed: isSaving clears so saving can be tried
                // again.
                SaveResultObj ret = (SaveResultObj) obj;
                if (ret != null) {
                    finishWithResult(ret);
                } else {
                    isSaving = false;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.show(PhotoEffectActivity.this, R.string.bp_save_failed);
                        }
                    });
                }

                break;
            case 21:
                if (obj instanceof TPhotoEditor.TSkinBrightParam) {
                    beautifyPrepared = false;
                    // cancelled makes a prepare task that has not yet run return immediately.
                    cancelled = true;
                    skinBrightParam = new TPhotoEditor.TSkinBrightParam((TPhotoEditor.TSkinBrightParam) obj);
                    if (appliedBeautyParam == null) {
                        appliedBeautyParam = new TPhotoEditor.TSkinBrightParam(skinBrightParam);
                    }
                    blurRadius = skinBrightParam.mRad;
                    blurSigma = skinBrightParam.mSigmaSR;
                }
                break;
            case 23:
                if (obj != null) {
                    fixParam = new TPhotoEditor.TPhotoFixParam((TPhotoEditor.TPhotoFixParam) obj);
                    skinBrightParam3 = BPhotoEngine.getInstance(engineId).getCurBeautyParam();
                }
                break;
            case 18:
            case 19:
                setCropVisible(false);
                break;
            case 32:
                beautifyPrepared = false;
                break;
            case 33:
                showRenderView();
                break;
            case 54:
                applyEditTools();
                break;
            case 55:
                if (radialGradientView != null) {
                    setRadialGradientVisible(true);
                    // MSG_HIDE_FOCUS_COVER starts the fade 800 ms later.
                    handler.sendEmptyMessageDelayed(BPConstants.MSG_HIDE_FOCUS_COVER, 800L);
                }
                break;
        }
    }

    /**
     * Runs rotate (3), crop (2) and flips (9, 10) off the main thread. onPostExecute enables
     * compare and, after a crop, makes the new base size current.
     */
    class BackgroundTask extends AsyncTask<Object, Void, Integer> {

        private int taskType;

        BackgroundTask(int type) {
            taskType = type;
        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Integer doInBackground(Object... params) {
            return runInBackground(params);
        }

        @Override
        protected void onPostExecute(Integer integer) {
            onPostResult(integer);
        }

        protected Integer runInBackground(Object... params) {
            if (taskType == 3) {
                // Skipped while a rotation or flip is still being applied.
                if (!isBusy && !isCropEnabled) {
                    rotateImage();
                }
            } else if (taskType == 2) {
                applyCrop();
            } else if (taskType == 9 || taskType == 10) {
                if (!isBusy && !isCropEnabled) {
                    toggleFlipMode(taskType);
                }
            }

            return 0;
        }

        protected void onPostResult(Integer integer) {
            setCompareEnabled(true);

            if (taskType == 2) {
                // A crop changes the image box that stickers are laid out in.
                currentWidth = baseWidth;
                currentHeight = baseHeight;
            }
        }
    }

    /**
     * Used when mosaic or focus opens under a frame theme: sets the frame to cropBounds, fits the
     * view, and cancels the theme for the active tool now or, if the view has to resize, in the
     * surface callback.
     */
    private void updateFrameAndSize() {
        Rect rect = new Rect(cropBounds.getLeft(), cropBounds.getTop(), cropBounds.getRight(), cropBounds.getBottom());
        BPhotoEngine.getInstance(engineId).setFrameRectF(rect);
        int[] size = Utils.getFitInSize(cropBounds.getWidth(), cropBounds.getHeight(), maxWidth, maxHeight);
        updateScaleFactor(size[0]);
        BPhotoEngine.getInstance(engineId).setScaleFactor(scaleFactor);

        ViewGroup.LayoutParams params = textureView.getLayoutParams();
        if (params.width == size[0] && params.height == size[1]) {
            BPhotoEngine.getInstance(engineId).cancelTheme(activeMode);
            if(activeMode == BPConstants.SEEKBAR_TYPE_FOCUS){
                resetCropCircle();
            }
        } else {
            isShowingClip = true;
            updateStickerSize(size[0], size[1]);
        }

        BPhotoEngine.getInstance(engineId).setRenderViewSize(size[0], size[1]);
    }

    /**
     * Marks filterApplying. For an empty theme the frame is cropBounds, otherwise calcFitRect's
     * cropRect; then the effect is applied now or after resizing.
     */
    private void applyThemeToRender() {
        filterApplying = true;
        int[] size;
        if (currentTheme.isEmpty) {// default image size
            Rect rect = new Rect(cropBounds.getLeft(), cropBounds.getTop(), cropBounds.getRight(), cropBounds.getBottom());
            BPhotoEngine.getInstance(engineId).setFrameRectF(rect);

            size = Utils.getFitInSize(cropBounds.getRight() - cropBounds.getLeft(), cropBounds.getBottom() - cropBounds.getTop(), maxWidth, maxHeight);
        } else {
            int[] fitRect = calcFitRect(cropBounds);
            BPhotoEngine.getInstance(engineId).setFrameRectF(cropRect);
            size = Utils.getFitInSize(fitRect[0], fitRect[1], maxWidth, maxHeight);
        }

        updateScaleFactor(size[0]);
        BPhotoEngine.getInstance(engineId).setScaleFactor(scaleFactor);

        ViewGroup.LayoutParams params = textureView.getLayoutParams();
        if (params.width == size[0] && params.height == size[1]) {
            BPhotoEngine.getInstance(engineId).applyEffect(currentTheme);
        } else {
            applyAfterResize = true;
            updateStickerSize(size[0], size[1]);
        }
    }

    /**
     * Fitted width over fitWidth: 540 over 1080 gives 0.5. With an aspect window, that window's
     * width is also a factor.
     */
    private void updateScaleFactor(int width) {
        if (hasAspectWindow && mediaWindow != null) {
            float scaleWidth = mediaWindow.rect.getRight() - mediaWindow.rect.getLeft();
            scaleFactor = (width * scaleWidth) / fitWidth;
        } else {
            scaleFactor = (float) width / fitWidth;
        }
    }

    // Fits the aspect window of the current theme into the crop bounds and stores the result in cropRect.
    private int[] calcFitRect(TRect cropBounds) {

        int boundW = cropBounds.getRight() - cropBounds.getLeft();
        int boundH = cropBounds.getBottom() - cropBounds.getTop();
        TTheme theme = currentTheme.theme;
        float fitRectW = 0, fitRectH = 0;
        hasAspectWindow = false;
        mediaWindow = null;

        TAspectInfo info = aspectInfo;
        if (info != null && info.windowList != null && !aspectInfo.windowList.isEmpty()) {
            mediaWindow = aspectInfo.windowList.get(0);
            TRectF rectF = mediaWindow.rect;
            fitRectW *= rectF.getRight() - rectF.getLeft();
            fitRectH *= rectF.getBottom() - rectF.getTop();
            hasAspectWindow = true;
        }

        if (fitRectW > 0 && fitRectH > 0) {
            float boundWidth = boundW;
            float scaleW = boundWidth / fitRectW;
            float boundHeight = boundH;
            float scaleH = boundHeight / fitRectH;

            // A box wider than the window ratio keeps full height and centres a narrower width:
            // bounds 1000x800 with a square window give cropRect from 100 to 900 across.
            if (scaleW > scaleH) {
                fitHeight = boundH;
                fitWidth = (int) (boundHeight * fitRectW / fitRectH);
                cropRect = new Rect(cropBounds.getLeft() + (boundW - fitWidth) / 2,
                        cropBounds.getTop(),
                        cropBounds.getLeft() + (boundW + fitWidth) / 2,
                        cropBounds.getBottom());
            } else if (scaleW < scaleH) {
                fitWidth = boundW;
                fitHeight = (int) (boundWidth * fitRectH / fitRectW);
                cropRect = new Rect(cropBounds.getLeft(),
                        cropBounds.getTop() + (boundH - fitHeight) / 2,
                        cropBounds.getRight(),
                        cropBounds.getTop() + (boundH + fitHeight) / 2);
            } else {
                fitWidth = boundW;
                fitHeight = boundH;
                cropRect = new Rect(cropBounds.getLeft(),
                        cropBounds.getTop(),
                        cropBounds.getRight(),
                        cropBounds.getBottom());
            }
        }

        return new int[]{0, 0};
    }

    /**
     * The outer radius is the inner radius plus scale(40); the position is in output pixels.
     */
    private void applyFocus() {
        BPhotoEngine.getInstance(engineId).setPhotoEditTools(TPhotoEditor.TOOLS_FOCUS);
        BPhotoEngine.getInstance(engineId).focusSetAlpha(focusAlpha);
        BPhotoEngine.getInstance(engineId).focusSetBlurSize(focusBlurSize);
        BPhotoEngine.getInstance(engineId).setFocusParam((int) cropCircleRadius, (int) cropCircleRadius + ScaleUtils.scale(40), (int) (focusTouchX), (int) (focusTouchY));
        BPhotoEngine.getInstance(engineId).drawFocus();
    }

    /**
     * Freezes the frame, then renders when the full-size file exists. While a download is pending,
     * or a path exists that is not ready, it returns with the dialog up and the download callback
     * continues; with neither it gives up.
     */
    private void savePhoto() {
        if (isSaving) {
            return;
        }
        showBTWaittingDialog(getString(R.string.bp_saving_photo), false);
        isSaving = true;
        snapshotView.setImageBitmap(textureView.getBitmap());
        ViewUtils.setViewVisible(snapshotView);
        if (lastSavedPath != null && FileUtils.isFileExist(lastSavedPath) && new File(lastSavedPath).length() > 0) {
            startGenerate();
        } else if (downloadItem != null || lastSavedPath != null) {
            return;
        } else {
            hideBTWaittingDialog();
            isSaving = false;
        }
    }

    /**
     * Renders with the confirmed stickers at the display size on the texture's surface; engine
     * callback 8 delivers the result.
     */
    private void startGenerate() {
        photoParam.originalFile = lastSavedPath;
        ResultParams param = new ResultParams();
        param.holder = textureView.getSurfaceTexture();
        param.list = stickerItems2;
        param.width = displayWidth;
        param.height = displayHeight;

        BPhotoEngine.getInstance(engineId).generateResult(param);
        logTimelineEvent("Complete", null, addActionToLog(buildFromLog()));
    }

    /**
     * The result is set only when a file was written; otherwise the activity finishes with the
     * platform default, RESULT_CANCELED.
     */
    private void finishWithResult(SaveResultObj ret) {
        Intent i = new Intent();
        if (ret.filePath != null) {
            i.putExtra("original_fileData", filePath);
            i.putExtra("saved_path", ret.filePath);
            i.putExtra("out_width", ret.width);
            i.putExtra("out_height", ret.height);
            i.putExtra("ext_info", extInfo);
            setResult(RESULT_OK, i);
        }

        BPhotoEngine.getInstance(engineId).clearStickerItems();
        BPhotoEngine.getInstance(engineId).unInitDisplayContext();
        finish();
    }

    private void onReturnClicked() {
        logTimelineEvent("Click_Return", null, buildFromLog());
        finishWithCode(false);
    }

    /**
     * Returns the original path and capped size: 204 (RESULT_NOCHANGE_OK) on a save with no
     * changes, RESULT_CANCELED otherwise.
     */
    private void finishWithCode(boolean success) {

        Intent intent = new Intent();
        intent.setData(sourceUri);
        intent.putExtra("original_fileData", filePath);
        intent.putExtra("saved_path", originalPath);
        intent.putExtra("out_width", outWidth2);
        intent.putExtra("out_height", outHeight2);
        intent.putExtra("ext_info", extInfo);

        if (success) {
            setResult(204, intent);
        } else {
            setResult(RESULT_CANCELED, intent);
        }

        finish();
    }

    /**
     * Clears the confirmed list in place, which also empties stickerItems while both refer to one
     * list, and clears the engine's copy.
     */
    public void removeAllStickers() {
        StickerAddPage page = stickerAddPage;
        if (page != null) {
            // iterate backwards because views are removed while looping
            for (int i = page.getChildCount() - 1; i >= 0; i--) {
                if (i < stickerAddPage.getChildCount()) {
                    View child = stickerAddPage.getChildAt(i);
                    if (child instanceof StickerPage) {
                        stickerAddPage.removeView(child);
                    }
                }
            }
            List<StickerApplyItem> items = stickerItems2;
            if (items != null) {
                items.clear();
                BPhotoEngine.getInstance(engineId).clearStickerItems();
            }
        }
    }

    /**
     * Hides the pages and their controls; disallowTouch blocks touches on them.
     */
    private void hideStickerPages(boolean disallowTouch) {
        StickerAddPage page = stickerAddPage;
        if (page != null) {
            int childCount = page.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View child = stickerAddPage.getChildAt(i);
                if (child instanceof StickerPage) {
                    ViewUtils.setViewInVisible(child);
                    StickerPage stickerPage = (StickerPage) child;
                    stickerPage.showControl(false);
                    stickerPage.setDisallowAllTouch(disallowTouch);
                }
            }
        }
    }

    /**
     * Shows the pages without changing control visibility; disallowTouch decides whether they take
     * touches.
     */
    private void showStickerPages(boolean disallowTouch) {
        StickerAddPage page = stickerAddPage;
        if (page != null) {
            int childCount = page.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View child = stickerAddPage.getChildAt(i);
                if (child instanceof StickerPage) {
                    ViewUtils.setViewVisible(child);
                    ((StickerPage) child).setDisallowAllTouch(disallowTouch);
                }
            }
        }
    }

    /**
     * Cut_rotate, Adjust and Sprout come from adjustEnabled, adjustChanged and cropChanged. ftid
     * is added only when both filter ids are set, and sid is a JSON array of confirmed sticker
     * ids.
     */
    public HashMap<String, String> addActionToLog(HashMap<String, String> info) {
        if (info == null) info = new HashMap<String, String>();
        info.put("Cut_rotate", adjustEnabled ? "1" : "0");
        info.put("Adjust", adjustChanged ? "1" : "0");
        info.put("Sprout", cropChanged ? "1" : "0");

        if (filterTheme != null && filterTheme.ftId != -1L && filterTheme.ftAid != -1L) {
            info.put("ftid", String.valueOf(filterTheme.ftId));
        }

        if (stickerItems2 != null && !stickerItems2.isEmpty()) {
            List<Long> sids = new ArrayList<>();
            for (StickerApplyItem s : stickerItems2) {
                if (s == null) continue;
                sids.add(s.data.sid);
            }

            if (!sids.isEmpty()) {
                info.put("sid", GsonUtil.createGson().toJson(sids));
            }
        }

        info.put("ImageLevel", beautyEnabled ? "1" : "0");
        return info;
    }

    /**
     * Shared base map for every analytics event.
     */
    public static HashMap<String, String> buildFromLog() {
        HashMap<String, String> map = new HashMap<>();
        map.put("from", fromPage);
        return map;
    }

    @Override
    public String getPageName() {
        return "BP_Photo_Edit";
    }

    /**
     * Every event goes to the TimelineV3 category under this page's name with id.
     */
    private void logTimelineEvent(String action, String label, HashMap<String, String> info) {
        AliAnalytics.logEventV3("TimelineV3", getPageNameWithId(), action, label, info);
    }

    /**
     * Handles one page's controls against stickerItems; the page is matched by equals against each
     * item's ui.
     */
    public class StickerOnControlListenerImpl implements StickerPage.OnControlClickListener {
        private StickerPage stickerPage;

        StickerOnControlListenerImpl(StickerPage stickerPage) {
            this.stickerPage = stickerPage;
        }

        @Override
        public void onImgClicked() {
        }

        /**
         * Only the first matching item is removed before the loop stops.
         */
        @Override
        public void onDeleteClicked() {
            if (stickerItems != null) {
                for (StickerApplyItem item : stickerItems) {
                    if (stickerPage.equals(item.ui)) {
                        stickerAddPage.removeView(item.ui);
                        stickerItems.remove(item);
                        break;
                    }
                }
            }

            // brightnessChanged mirrors whether any sticker remains.
            brightnessChanged = stickerItems != null && !stickerItems.isEmpty();
            refreshCompareEnabled();
        }

        /**
         * The touched sticker comes to the front and moves to the end of stickerItems, so the list
         * order keeps matching the drawing order.
         */
        @Override
        public void onImgTouched() {
            if (stickerItems != null && !stickerItems.isEmpty()) {
                int index = -1;
                for (int i = 0; i < stickerItems.size(); i++) {
                    StickerApplyItem item = stickerItems.get(i);
                    if (!stickerPage.equals(item.ui)) {
                        item.ui.showControl(false);
                    } else {
                        stickerPage.bringToFront();
                        item.ui.showControl(true);
                        index = i;
                    }
                }

                if (index != -1) {
                    StickerApplyItem item = stickerItems.remove(index);
                    stickerItems.add(item);
                }
            }
        }

        /**
         * Type 0 text opens an input dialog, and empty input keeps the old text. Type 1 sets
         * dateFormat from the content, with backslash-n turned into a line break, and opens the
         * date picker.
         */
        @Override
        public void onTextClicked() {
            for (final StickerApplyItem applyItem : stickerItems) {

                if (stickerPage.equals(applyItem.ui)) {
                    ThemeDataNew themeData = applyItem.data;
                    if (themeData != null && themeData.stickerType == 1) {
                        if (themeData.textType == 0) {
                            MessageDialog dialog = new MessageDialog(PhotoEffectActivity.this, 2);
                            String sText = applyItem.ui.getStickerText();
                            if (!TextUtils.isEmpty(sText)) {
                                dialog.setMessage(sText);
                            }
                            dialog.setPositive(getResources().getString(R.string.bp_str_confirm));
                            dialog.setNegative(getResources().getString(R.string.bp_str_cancel));
                            dialog.setOnBtnListener(new MessageDialog.MessageListener() {
                                @Override
                                public void onPositive(String text) {
                                    if (!TextUtils.isEmpty(text)) {
                                        applyItem.ui.setStickerText(text);
                                        applyItem.ui.invalidate();
                                    }
                                }

                                @Override
                                public void onNegative() {

                                }

                                @Override
                                public void onCancel() {

                                }
                            });

                            dialog.show();
                        } else if (themeData.textType == 1) {
                            if (!TextUtils.isEmpty(themeData.content)) {
                                String content = themeData.content.contains("\\n") ? themeData.content.replaceAll("\\\\n", "\n") : themeData.content;
                                if (!TextUtils.isEmpty(content)) {
                                    dateFormat = new SimpleDateFormat(content, Locale.getDefault());
                                }
                            }
                            showDatePicker(stickerPage, themeData.textType);
                        }
                    }

                    break;
                }
            }
        }

        @Override
        public void onStickerChanged() {

        }
    }
}
