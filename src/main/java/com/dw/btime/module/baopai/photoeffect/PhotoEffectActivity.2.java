package com.dw.btime.module.baopai.photoeffect;

import android.graphics.Rect;
import android.graphics.RectF;
import android.view.TextureView;
import android.view.ViewGroup;
import com.dw.bcap.photoengine.TPhotoEditor;
import com.dw.btime.config.life.LifeProcessorActivity;
import com.dw.btime.module.baopai.BPhotoEngine;
import com.dw.btime.module.baopai.SafeHandler;
import com.dw.btime.module.baopai.TAspectInfo;
import com.dw.btime.module.baopai.TMediaWindow;
import com.dw.btime.module.baopai.base.BPConfig;
import com.dw.btime.module.baopai.sticker.StickerApplyItem;
import com.dw.btime.module.baopai.template.ThemeDataNew;
import com.dw.btime.module.baopai.view.CropView;
import com.dw.btime.module.baopai.view.HighlightView;
import com.dw.btime.module.baopai.view.RadialGradientView;
import com.dw.btime.module.baopai.view.photoeditview.EditCellView;
import com.dw.btime.module.baopai.view.photoeditview.MosaicSeekBar;
import com.dw.btime.module.baopai.view.photoeditview.PhotoEditSeekBar;
import java.util.List;

/**
 * Photo editing screen: crop/rotate/flip and the adjust tools (brightness, contrast, saturation,
 * colour balance, mosaic, focus), all applied through the BPhotoEngine instance for engineId.
 */
public class PhotoEffectActivity extends LifeProcessorActivity
        implements BPhotoEngine.PhotoEngineListener {

    private RadialGradientView radialGradientView;
    private TextureView textureView;
    private CropView cropView;
    float offsetX;
    private int imageWidth;
    private int imageHeight;
    private int currentWidth;
    private int currentHeight;
    private int baseWidth;
    private int baseHeight;
    float offsetY;
    private PhotoEditBottomView adjustBottomView;
    private int aspectX;
    private int aspectY;
    private RectF cropRectF;
    private Rect clipRect;
    private int lastOperation;
    private boolean beautifyPrepared;
    private TPhotoEditor.TPhotoFixParam fixParam;
    private TPhotoEditor.TPhotoFixParam fixParamBackup;
    private ThemeDataNew currentTheme;
    private ThemeDataNew filterTheme;
    private List<StickerApplyItem> stickerItems2;
    HighlightView highlightView;
    private long bid;
    private int editFlag;
    private boolean cropChanged = false;
    private boolean adjustEnabled = false;
    private boolean clipPending = false;
    private boolean adjustChanged = false;
    private boolean adjustChanged2 = false;
    private boolean filterChanged = false;
    private boolean brightnessChanged = false;
    private int currentTab = -1;
    /**
     * -1 means no adjust tool is active; both adjust bar actions set it back to -1 when they
     * finish.
     */
    private int activeMode = -1;
    private float focusTouchX = -1;
    private float focusTouchY = -1;
    private int focusAlpha = 50;
    private int engineId = -1;
    private SafeHandler handler = new SafeHandler(handlerCallback);
    TAspectInfo aspectInfo = null;
    TMediaWindow mediaWindow = null;

    private boolean allowFreeCrop = false;
    private float cropScale = 1.0f;
    private float displayScale = 1.0f;
    private int previousClipType = -1;
    private int clipType = -1;
    private int rotation = 0;
    private int flipMode = 0;
    private int flipX = 0;
    private int flipY = 0;
    float baseScale = 1.0f;

    private ClipRotateBottomView.OnClipRotateClickListener clipRotateListener = new ClipRotateBottomView.OnClipRotateClickListener() {

        @Override
        public void onRotateNavClick() {
            ViewGroup.LayoutParams layoutParams = cropView
                    .getLayoutParams();
            // The usable crop area is the crop view size minus the corner circle diameter, so the
            // handles stay inside the view.
            int width = layoutParams.width - BPConfig.CROP_CIRCLE_DIAMETER;
            int height = layoutParams.height - BPConfig.CROP_CIRCLE_DIAMETER;
            baseWidth = width;
            baseHeight = height;
            activeMode = 3;
            cropView.showHighlightView(false);
            if (highlightView != null) {
                // Keep the current crop rectangle so it can be brought back after rotating.
                Rect rect = highlightView.getCropRect();
                cropRectF = new RectF(rect);
            }
        }

        @Override
        public void onClipNavClick() {
            activeMode = 2;
            cropView.showHighlightView(true);
        }

        @Override
        public void onConfirm() {
            // With stickers applied, the clip is not committed here; a confirm dialog is shown
            // instead.
            if(stickerItems2!=null&&!stickerItems2.isEmpty()){
                showClipConfirmDialog();
            }else{
                confirmClipAndRotate();
                // adjustEnabled only ever switches on here: once true, a later confirm with no
                // pending clip keeps it true.
                if(!adjustEnabled){
                    adjustEnabled = clipPending;
                }
                showToolbar();
            }
        }

        @Override
        public void onCancel() {
            // Clip state and edit views are only restored when tab 3 is showing; the base size and
            // pending flag are reset in every case.
            if(currentTab == 3) {
                if (activeMode == 2) {
                    cropView.showHighlightView(false);
                }
                restoreClipState();
                restoreEditViews();
            }
            baseWidth = currentWidth;
            baseHeight = currentHeight;
            clipPending = false;
            showToolbar();
        }

        @Override
        public void onVerticalFlip() {
            lastOperation = 9;
            new BackgroundTask(lastOperation).execute(0);
            clipPending = true;
        }

        @Override
        public void onHorizontalFlip() {
            lastOperation = 10;
            new BackgroundTask(lastOperation).execute(0);
            clipPending = true;
        }

        @Override
        public void onRotate90Degree() {
            if (highlightView != null) {
                Rect rect = highlightView.getCropRect();
                // Take the crop rectangle before the rotate task starts, so it matches the
                // orientation before rotation.
                cropRectF = new RectF(rect);
            }
            lastOperation = 0;
            new BackgroundTask(3).execute(0);
            clipPending = true;
        }

        @Override
        public void onClipTypeClick(int type) {
            cropRectF = null;
            clipType = type;
            // only the free crop type keeps an unconstrained crop area
            boolean freeCrop = true;
            switch (type) {
                case 0:
                    // At 90 or 270 degrees the shown image is turned on its side, so the original
                    // ratio uses height over width.
                    if (rotation != 90 && rotation != 270) {
                        aspectX = imageWidth;
                        aspectY = imageHeight;
                    } else {
                        aspectX = imageHeight;
                        aspectY = imageWidth;
                    }
                    freeCrop = false;
                    break;
                case 1:
                    Rect rect = highlightView.getCropRect();
                    cropRectF = new RectF(rect);
                    // A 0:0 aspect, together with the saved rectangle, leaves the crop area
                    // unconstrained.
                    aspectX = 0;
                    aspectY = 0;
                    break;
                case 2:
                    aspectX = 1;
                    aspectY = 1;
                    freeCrop = false;
                    break;
                case 3:
                    aspectX = 3;
                    aspectY = 4;
                    freeCrop = false;
                    break;
                case 4:
                    aspectX = 4;
                    aspectY = 3;
                    freeCrop = false;
                    break;
                case 5:
                    aspectX = 9;
                    aspectY = 16;
                    freeCrop = false;
                    break;
                case 6:
                    aspectX = 16;
                    aspectY = 9;
                    freeCrop = false;
                    break;
                default:
                    // Unknown types keep the previous aspectX and aspectY but still count as a
                    // fixed ratio.
                    freeCrop = false;
                    break;
            }
            ViewGroup.LayoutParams layoutParams = cropView.getLayoutParams();
            int width = layoutParams.width - BPConfig.CROP_CIRCLE_DIAMETER;
            int height = layoutParams.height - BPConfig.CROP_CIRCLE_DIAMETER;
            updateCropArea(width, height, freeCrop);
            cropView.invalidate();
        }

    };

    private boolean mosaicApplied = false;
    private int mosaicThickness = 60;
    private int mosaicAlpha = 255;

    private PhotoEditBottomView.OnAdjustBarAction adjustBarListener = new PhotoEditBottomView.OnAdjustBarAction() {

        @Override
        public void onCancel() {
            restoreEditViews();
            // Mosaic (12) and focus (13) also need pending message 8 dropped and the gradient
            // overlay hidden.
            if ((activeMode == 12)
                    || (activeMode == 13)) {
                handler.removeMessages(8);
                radialGradientView.clearAnimation();
                setRadialGradientVisible(false);
                cancelFocusEffect();
            }
            // Cancel puts back the parameters saved as fixParamBackup, both in the engine and in
            // fixParam.
            BPhotoEngine.getInstance(engineId).applyEditParam(fixParamBackup);
            fixParam = fixParamBackup;
            activeMode = -1;
            adjustChanged2 = false;
            showToolbar();
        }

        @Override
        public void onConfirm() {
            restoreEditViews();
            if(activeMode==8){
                activeMode=-1;
            }else if ((activeMode != 12)
                    && (activeMode != 13)) {
                activeMode = -1;
            } else {
                handler.removeMessages(8);
                radialGradientView.clearAnimation();
                setRadialGradientVisible(false);

                // Once mosaic or focus has been committed, beautifyPrepared stays set and the
                // mosaic tool can no longer be opened.
                beautifyPrepared = true;
                BPhotoEngine.getInstance(engineId).applyMosaicFocus();
                activeMode = -1;
            }
            // adjustChanged only ever switches on: it takes this session's flag if it was still
            // false.
            if (!adjustChanged) {
                adjustChanged = adjustChanged2;
            }
            showToolbar();
        }

        @Override
        public void onSelect(int type, EditCellView editCellView) {
            setAdjusting(true);
            PhotoEditSeekBar seekBarView = adjustBottomView.getSeekBarView();
            int value ;
            adjustChanged2 = true;
            if (type == 0) {
                BPhotoEngine.getInstance(engineId).setPhotoEditTools(33554434);
                activeMode = 4;
                if (fixParam == null) {
                    fixParam = new TPhotoEditor.TPhotoFixParam();
                }
                // Brightness is stored as -50..50 and shown as 0..100; values outside that fall
                // back to the middle, 50.
                value = fixParam.mBrightness + 50;
                int progress = (value >= 0 && value <= 100) ? value : 50;
                if (seekBarView != null) {
                    // If the bar already shows this progress, updateSeekBar is called directly so
                    // the engine still receives the value; otherwise the new progress goes through
                    // the bar.
                    if (seekBarView.getProgress() == progress) {
                        updateSeekBar(activeMode, progress);
                    } else {
                        seekBarView.setProgress(progress);
                    }
                }
            } else if (type == 1) {
                BPhotoEngine.getInstance(engineId).setPhotoEditTools(33554434);
                activeMode = 5;
                if (fixParam == null) {
                    fixParam = new TPhotoEditor.TPhotoFixParam();
                }
                // maps the stored contrast minimum back to a 0..100 progress
                if (fixParam.mContrastMin == 0) {
                    // A zero minimum gives (0 + 127) / 2.54 = 50, the middle of the bar.
                    value = (int) ((fixParam.mContrastMin + 127) / 2.54f);
                } else {
                    // Inverse of updateSeekBar: progress 80 is stored as 80 - 64 = 16 and reads
                    // back as 16 + 64 = 80.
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
                BPhotoEngine.getInstance(engineId).setPhotoEditTools(33554434);
                activeMode = 7;
                if (fixParam == null) {
                    fixParam = new TPhotoEditor.TPhotoFixParam();
                }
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
                BPhotoEngine.getInstance(engineId).setPhotoEditTools(33554434);
                activeMode = 6;
                if (fixParam == null) {
                    fixParam = new TPhotoEditor.TPhotoFixParam();
                }
                // Inverse of updateSeekBar: progress 60 gives 25 - 30 = -5, which reads back as 50
                // + 10 = 60. For odd progress the cast drops the half, so 61 also reads back as
                // 60.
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

                if(beautifyPrepared){
                    return;
                }
                activeMode = 12;
                ViewGroup.LayoutParams params = textureView.getLayoutParams();
                BPhotoEngine.getInstance(engineId).setRenderViewSize(params.width, params.height);
                BPhotoEngine.getInstance(engineId).setPhotoEditorParam();

                // Mosaic starts at full alpha and thickness 60 each time, the same values as
                // MosaicSeekBar.LEVEL_2 and the paint call below.
                mosaicThickness = 60;
                mosaicAlpha = 255;
                if(filterTheme != null) {
                    BPhotoEngine.getInstance(engineId).setFilter(null);
                }

                if (currentTheme == null || currentTheme.isEmpty) {
                    BPhotoEngine.getInstance(engineId).mosaicSetPaintColorAndThickness(255, 60);
                    BPhotoEngine.getInstance(engineId).selectPhotoEditTools(33554435);
                } else {
                    applyThemeBeforeEdit();
                }

            }else if (type == 4 ) {      //focus
                activeMode = 13;
                if(clipRect!=null)
                {
                    // Focus starts at the centre of the clip rect, e.g. left 10 and right 1090
                    // give 550. Integer division drops the half for odd sums.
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
                    BPhotoEngine.getInstance(engineId).selectPhotoEditTools(33554436);
                    startFocusPreview();
                } else {
                    applyThemeBeforeEdit();
                }

                // The focus strength is reset to the bar middle, 50, each time the tool opens.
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
            // In focus mode the progress is used as the alpha directly; every other mode writes
            // into fixParam, which onSelect has created first.
            if (activeMode == 13) {            //focus
                focusAlpha = progress;
                BPhotoEngine.getInstance(engineId).focusSetAlpha(focusAlpha);
                BPhotoEngine.getInstance(engineId).drawFocus();
            } else {
                switch (activeMode) {
                    case 4:
                        fixParam.mBrightness = progress - 50;
                        break;
                    case 5:
                        // Contrast moves both ends: progress 50 gives min -14 and max 320 - 63 =
                        // 257.
                        fixParam.mContrastMin = progress * 1 - 64;
                        fixParam.mContrastMax = 320 - (int) (progress * 1.27f);
                        break;
                    case 6:
                        fixParam.mColorBalanceBlue = 25 - (int) (progress * 0.5f);
                        break;
                    case 7:
                        fixParam.mSaturation = progress - 50;
                        break;
                }
                BPhotoEngine.getInstance(engineId).applyEditParam(fixParam);
            }
        }

        @Override
        public void updateMosaicBar(boolean isMosaicOn, int currentPaintWidth) {
            // Turning mosaic off keeps the thickness and sets alpha to 0.
            mosaicAlpha = isMosaicOn ? 255 : 0;
            if (currentPaintWidth == MosaicSeekBar.LEVEL_1) {
                mosaicThickness = 20;
            } else if (currentPaintWidth == MosaicSeekBar.LEVEL_2) {
                mosaicThickness = 60;
            } else if (currentPaintWidth == MosaicSeekBar.LEVEL_3) {
                // Any other level keeps the previous thickness.
                mosaicThickness = 100;
            }
            BPhotoEngine.getInstance(engineId).mosaicSetPaintColorAndThickness(mosaicAlpha, mosaicThickness);
        }
    };
}
