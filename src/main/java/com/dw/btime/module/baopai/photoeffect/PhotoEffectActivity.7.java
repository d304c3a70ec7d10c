package com.dw.btime.module.baopai.photoeffect;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dw.bcap.base.TBitmap;
import com.dw.bcap.photoengine.TImageUtils;
import com.dw.bcap.photoengine.TPhotoEditor;
import com.dw.bcap.videoengine.TSticker;
import com.dw.btime.config.life.LifeProcessorActivity;
import com.dw.btime.dto.authoring.api.AuthoringSticker;
import com.dw.btime.module.baopai.BPhotoEngine;
import com.dw.btime.module.baopai.R;
import com.dw.btime.module.baopai.TAspectInfo;
import com.dw.btime.module.baopai.TMediaWindow;
import com.dw.btime.module.baopai.base.BPConfig;
import com.dw.btime.module.baopai.mgr.BPSpMgr;
import com.dw.btime.module.baopai.sticker.StickerApplyItem;
import com.dw.btime.module.baopai.template.ThemeDataNew;
import com.dw.btime.module.baopai.utils.BPBitmapUtils;
import com.dw.btime.module.baopai.utils.ScaleUtils;
import com.dw.btime.module.baopai.view.CropView;
import com.dw.btime.module.baopai.view.HighlightView;
import com.dw.btime.module.baopai.view.RadialGradientView;
import com.dw.btime.module.baopai.view.StickerAddPage;
import com.dw.btime.module.baopai.view.StickerPage;
import com.dw.btime.module.baopai.widget.BTDatePickerDialog;
import com.dw.btve.common.TColorSpace;
import com.dw.btve.common.TException;
import com.dw.btve.common.TRect;
import com.dw.btve.common.TRectF;
import com.dw.btve.common.TSize;
import com.dw.core.utils.ViewUtils;
import com.dw.core.utils.download.DownloadItem;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/***
 * 照片特效处理页面
 */
public class PhotoEffectActivity extends LifeProcessorActivity implements BPhotoEngine.PhotoEngineListener {

    private boolean adjustEnabled = false;
    private boolean clipPending = false;
    private boolean adjustChanged = false;
    private boolean adjustChanged2 = false;
    private boolean filterChanged = false;

    TAspectInfo aspectInfo = null; //裁减窗口
    TMediaWindow mediaWindow = null;//窗口大小信息

    private int currentWidth;//窗口宽度
    private int currentHeight;//窗口高度
    private int clipSavedWidth;//裁减节目宽度
    private int clipSavedHeight;//裁减界面的高度
    private int clipType = -1;//裁剪类型
    private int rotation = 0;//角度
    private int flipMode = 0;//翻转模式
    private ClipRotateBottomView clipRotateBottomView; //裁减底下的图标


    /**
     * The current effect theme.
     */
    private ThemeDataNew currentTheme;
    private ThemeDataNew filterTheme;

    private List<StickerApplyItem> stickerItems;

    private boolean isCropEnabled;//是否可以裁剪旋转等标记

    private int aspectX;
    private int aspectY;

    private boolean isBusy;

    private RectF cropRectF;//加框的窗口
    private RectF clipRectF;//裁剪框

    private int beautyRadius;
    private int beautySigma;
    private boolean allowFreeCrop = false;

    /**
     * The highlight view(crop area).
     */
    HighlightView highlightView;
    private RadialGradientView radialGradientView;

    private BTDatePickerDialog datePickerDialog;
    private SimpleDateFormat dateFormat;

    /**
     * The download item.
     */
    private DownloadItem downloadItem;
    /**
     * 初始化绘制界面的
     */
    private CropView cropView;//显示图像的窗口界面
    private TextureView textureView;//显示图像的 texture view
    /**
     * 贴纸容器
     */
    private StickerAddPage stickerAddPage;

    /**
     * The canvas layout.
     */
    private RelativeLayout canvasLayout;//画布
    private boolean cropReset;
    private int activeMode = -1;//顶层功能切换模式
    float offsetX;
    float offsetY;

    private TRect cropBounds = new TRect(0, 0, 0, 0);//画布范围

    private float cropCenterX;//剪切窗口中心点
    private float cropCenterY;
    private float cropCircleRadius;//剪切窗口半径大小
    private int cropRadius;//剪切的场景大小

    private int screenWidth;
    private int screenHeight;
    private boolean applyAfterResize;
    private String customStickerText;

    private int engineId = -1;

    private int lastOperation;

    TPhotoEditor.TSkinBrightParam skinBrightParam2 = new TPhotoEditor.TSkinBrightParam();
    TPhotoEditor.TSkinBrightParam skinBrightParam3;
    private TPhotoEditor.TPhotoFixParam fixParam;

    private boolean exiting;

    private View stickerOverlayView;

    private int outHeight2;

    /*-------------------------------------------------------------------*/

    /**
     * 确认对话框是否正在显示
     */
    private boolean dialogShowing = false;

    /***
     *
     * 显示一个裁剪确认对话框
     *
     */
    private void showClipConfirmDialog() {
        /* 若已显示对话框则不再显示 */
        if (dialogShowing)
            return;
        // These start as null so that if inflation throws, the click listeners below are skipped
        // rather than set on missing views.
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
            // The dialog is 80% of the screen width; for example, 1080 px gives 864 px.
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams((int) (dm.widthPixels * 0.8f),
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            // requestFeature must come before setContentView, or Android throws.
            dialogWindow.requestFeature(Window.FEATURE_NO_TITLE);
            // 0xffffff has an alpha of 0, so the window background is fully transparent and only
            // the inflated layout shows.
            dialogWindow.setBackgroundDrawable(new ColorDrawable(0xffffff));
            dialogWindow.setContentView(dialogView, layoutParams);
        }
        if (confirmBtn != null) {
            confirmBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // adjustEnabled can only be switched on here, when a clip was pending; it is
                    // never cleared by this dialog.
                    confirmClipAndRotate();
                    if (!adjustEnabled) {
                        adjustEnabled = clipPending;
                    }
                    refreshConfirmEnabled();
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
        // The custom text is cleared even when the sticker is rejected below.
        customStickerText = null;
        if (null == sticker || null == sticker.getSid()) {
            return;
        }
        if (stickerItems == null) {
            stickerItems = new ArrayList<>();
        }
        // Only the newly added sticker keeps visible controls; layoutStickerItem turns them on for
        // it.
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

        stickerItems.add(item);
    }

    /**
     * Layout sticker item.
     *
     * @param item the item
     * @param path the sticker file path
     */
    private void layoutStickerItem(StickerApplyItem item, String path) {
        try {
            StickerPage page = item.ui;
            TRectF rect = item.data.locationRectF;
            // The sticker's location rect is resolved against the current canvas size, and the
            // result is kept on the data as realRect.
            final TRect r = TSticker.calcRealRect(rect, new TSize(currentWidth, currentHeight), 0, item.data.alignment);
            item.data.realRect = r;
            int mWidth = r.getWidth();
            int mHeight = r.getHeight();
            Bitmap bitmap = null;
            if (path.endsWith("png")) {
                BitmapFactory.Options opt = BPBitmapUtils.createNativeAllocOptions(true);
                opt.outWidth = mWidth;
                opt.outHeight = mHeight;
                bitmap = BitmapFactory.decodeFile(path, opt);
            } else if (path.endsWith("svg")) {
                TBitmap src = new TBitmap();
                src.alloc(mWidth, mHeight, TColorSpace.TPAF_RGB32_B8G8R8A8);

                // The SVG is rasterized into a buffer preallocated at the resolved rect size.
                if (TImageUtils.loadFile2TBitmap(path, src)) {
                    bitmap = src.toAndroidBitmap();
                    src.free();
                }
            }
            if (bitmap != null) {
                page.setStickerImage(bitmap);
            } else {
                // No image is set here; the page is still added and positioned below.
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
                        // Template content stores a literal backslash followed by n. The regex
                        // turns it into a real newline, so "yyyy\nMM" becomes a two-line date
                        // pattern.
                        if(str.contains("\\n")){
                            str = str.replaceAll("\\\\n", "\n");
                        }
                        if (!TextUtils.isEmpty(str)) {
                            // The pattern is kept in a field because showDatePicker reuses it to
                            // format a picked date. The most recently laid-out date sticker's
                            // pattern wins.
                            dateFormat = new SimpleDateFormat(str, Locale.getDefault());
                            page.setStickerText(dateFormat.format(new Date()));
                        }
                    }
                } else if (textGrav == 0) {
                    // Text typed by the user takes precedence over the template content.
                    if(!TextUtils.isEmpty(customStickerText)) {
                        page.setStickerText(customStickerText);
                    }else if(!TextUtils.isEmpty(item.data.content)) {
                        page.setStickerText(item.data.content);
                    }
                }
            }
            // Every page spans the whole canvas and is centered; the sticker's own position comes
            // from setMargin.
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
            // The picker is created once, so its upper bound stays fixed at the time of first
            // creation.
            datePickerDialog = new BTDatePickerDialog(this, true, 0L, System.currentTimeMillis());
        }
        datePickerDialog.updateTitleOnly(dateType);
        // Calendar.MONTH is zero-based, so the picker is given a 1-based month.
        datePickerDialog.setDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH));
        // The listener is replaced on every call so that it writes to the page passed in this
        // time.
        datePickerDialog.setOnBTDateSetListener(new BTDatePickerDialog.OnBTDateSetListener() {

            @Override
            public void onBTDateSet(int year, int month, int dayOfMonth) {
                Calendar cal = Calendar.getInstance();
                // The time of day is zeroed, so only the date part can affect the formatted text.
                cal.set(year, month, dayOfMonth, 0, 0, 0);
                cal.set(Calendar.MILLISECOND, 0);
                Date date = cal.getTime();
                String dateStr = null;
                // Only date type 1 with a known pattern produces text; otherwise the page is left
                // unchanged.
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
        BPhotoEngine.getInstance(engineId).selectPhotoEditTools(0x00000002 | 0x02000000);
        BPhotoEngine.getInstance(engineId).setCurBeautyParam(skinBrightParam3);
        BPhotoEngine.getInstance(engineId).setCurFixParam(fixParam);
        if(filterTheme != null && !filterTheme.isEmpty){
            BPhotoEngine.getInstance(engineId).setFilter(filterTheme);
        }
        // With a theme, the beauty edit parameters are flagged and applied through the theme;
        // without one, only the beauty pass runs.
        if(currentTheme != null && !currentTheme.isEmpty){
            BPhotoEngine.getInstance(engineId).setIfNeedBeautyEditParam(true);
            applyThemeToRender();
        }else {
            BPhotoEngine.getInstance(engineId).applyEditBeauty();
        }

        // -1 means no top-level mode is active.
        activeMode = -1;
    }

    /**
     * Updates the crop frame.
     */
    private void updateCropFrame() {

        if (cropReset) {
            cropReset = false;
        }
        BPhotoEngine.getInstance(engineId).setIsCroped(false);//先取消裁减
        BPhotoEngine.getInstance(engineId).setRotateFlip(rotation, flipMode);//旋转

        int[] outputSize = BPhotoEngine.getInstance(engineId).getCurOutputSize();//获得画布大小
        // A quarter turn swaps the axes. For example, an output of {1200, 800} gives bounds that
        // are 800 wide and 1200 tall.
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
        // The image area is the crop view minus one handle diameter, which leaves half a diameter
        // on each side for the corner circles.
        int cropWidth = bkParams.width - BPConfig.CROP_CIRCLE_DIAMETER;
        int cropHeight = bkParams.height - BPConfig.CROP_CIRCLE_DIAMETER;
        // When the texture size differs, the effect is applied after the resize
        // (applyAfterResize); otherwise it is applied immediately at the current size.
        if (fl.width != cropWidth || fl.height != cropHeight) {
            applyAfterResize = true;
            updateStickerSize(cropWidth, cropHeight);
        } else {
            BPhotoEngine.getInstance(engineId).setDisplaySize(cropWidth, cropHeight);
            BPhotoEngine.getInstance(engineId).setIfNeedBeautyEditParam(true);
            BPhotoEngine.getInstance(engineId).applyEffect(currentTheme);
        }
        if (clipSavedWidth != cropWidth || clipSavedHeight != cropHeight) {
            clipSavedWidth = cropWidth;
            clipSavedHeight = cropHeight;
        }
    }

    /**
     * 设置剪切圆的中心点
     */
    private void resetCropCircle() {
        ViewGroup.LayoutParams streamingVideoViewLp = textureView.getLayoutParams();
        // Integer division happens before the float assignment, so a width of 1001 gives 500.0.
        cropCenterX = streamingVideoViewLp.width / 2;
        cropCenterY = streamingVideoViewLp.height / 2;
        cropCircleRadius = ScaleUtils.scale(80);
        // Half of the shorter side plus 20. For example, 1000x600 gives 320.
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

        cropRectF = null;
        aspectX = 0;//宽度比例为自由
        aspectY = 0;
        clipType = 1;
        if (clipRotateBottomView != null) {
            clipRotateBottomView.checkClipType(1);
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
        setupHighlightView(cropWidth, cropHeight);
        // setupHighlightView always leaves cropRectF non-null, so this branch always runs.
        if (cropRectF != null) {

            // mCropRect grows cropRectF by half a diameter on each side. With dx0 = 10, width =
            // 100 and a diameter of 40, cropRectF spans 30..130 and mCropRect spans 10..150.
            highlightView.mCropRect = new RectF(cropRectF.left - BPConfig.CROP_CIRCLE_DIAMETER / 2, cropRectF.top - BPConfig.CROP_CIRCLE_DIAMETER / 2,
                    cropRectF.right + BPConfig.CROP_CIRCLE_DIAMETER / 2, cropRectF.bottom + BPConfig.CROP_CIRCLE_DIAMETER / 2);
            clipRectF = new RectF(cropRectF);
        }
        // This overrides the setFreeRatio(!circle) call made inside setupHighlightView.
        highlightView.setFreeRatio(isNotChageCropRectF);
        highlightView.setFocus(true);
    }

    /***
     *  创建一个新的高亮矩形窗口
     * @param cropWidth
     * @param cropHeight
     */
    private void setupHighlightView(final int cropWidth, final int cropHeight) {
        if (highlightView == null) {
            highlightView = new HighlightView(cropView);
            cropView.setHView(highlightView);
        }

        // beautyRadius and beautySigma act as the horizontal and vertical offsets of the display
        // rect.
        Rect displayRect = new Rect(beautyRadius, beautySigma, cropWidth + beautyRadius, cropHeight + beautySigma);

        RectF viewRect = cropRectF;
        if (viewRect == null) {
            // With no crop rect yet, the default is a centered square of the shorter side. For
            // example, 800x600 gives 600x600 with dx0 = 100 + beautyRadius.
            int width = Math.min(cropWidth, cropHeight);
            int height = width;

            if (aspectX != 0 && aspectY != 0) {
                int[] sizes = fitSizeToRatio(cropWidth, cropHeight);
                width = sizes[0];
                height = sizes[1];
            }

            int dx0 = (cropWidth - width) / 2 + beautyRadius;
            int dy0 = (cropHeight - height) / 2 + beautySigma;
            // Each edge is shifted by half a handle diameter so the handles sit inside the crop
            // view.
            viewRect = new RectF(dx0 + BPConfig.CROP_CIRCLE_DIAMETER / 2, dy0 + BPConfig.CROP_CIRCLE_DIAMETER / 2,
                    dx0 + width + BPConfig.CROP_CIRCLE_DIAMETER / 2, dy0 + height + BPConfig.CROP_CIRCLE_DIAMETER / 2);
            // The computed rect is cached, so later calls reuse it until it is reset to null.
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
        // This stays true until initWaittingDialogWithUi clears it.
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
        // This XOR-style toggle keeps the other bit. For example, flipMode 3 with op 10 becomes 2.
        if ((flipMode & temp) == temp) {
            flipMode &= ~temp;
        } else {
            flipMode |= temp;
        }
        initWaittingView();
        initWaittingDialogWithUi(lastOperation);
    }


    /**
     * The flip is shown by mirroring the canvas view with a negative scale, not by redrawing. It
     * does nothing until canvasLayout exists.
     */
    void initWaittingView() {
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
    void initWaittingDialogWithUi(final int op) {
        // Without a highlight view, the busy and crop flags are cleared at once; otherwise they
        // are cleared only after the crop rect is rebuilt on the UI thread.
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
                    // This uses the same half-diameter expansion as updateCropArea, so both paths
                    // give the same handle geometry.
                    highlightView.mCropRect = new RectF(cropRectF.left - BPConfig.CROP_CIRCLE_DIAMETER / 2, cropRectF.top - BPConfig.CROP_CIRCLE_DIAMETER / 2,
                            cropRectF.right + BPConfig.CROP_CIRCLE_DIAMETER / 2, cropRectF.bottom + BPConfig.CROP_CIRCLE_DIAMETER / 2);
                }
                highlightView.setFocus(true);
                isBusy = false;
                isCropEnabled = false;
            }
        });
    }
}
