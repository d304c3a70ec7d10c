package com.dw.btime.module.baopai.photoeffect;

import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.os.Message;
import android.view.TextureView;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import com.dw.bcap.photoengine.TPhotoEditor;
import com.dw.btime.config.life.LifeProcessorActivity;
import com.dw.btime.module.baopai.BPhotoEngine;
import com.dw.btime.module.baopai.SafeHandler;
import com.dw.btime.module.baopai.base.BPConfig;
import com.dw.btime.module.baopai.template.ThemeDataNew;
import com.dw.btime.module.baopai.utils.Utils;
import com.dw.btime.module.baopai.view.CropView;
import com.dw.btime.module.baopai.view.HighlightView;
import com.dw.btve.common.TRect;

public class PhotoEffectActivity extends LifeProcessorActivity implements BPhotoEngine.PhotoEngineListener {
    private ImageView cropImage;
    private CropView cropView;
    private RelativeLayout canvasLayout;
    HighlightView highlightView;
    private boolean applyAfterResize;

    private boolean isBusy;
    private boolean exiting;

    private TextureView textureView;
    private int baseWidth;
    private int baseHeight;
    private int maxWidth;
    private int maxHeight;

    private int activeMode = -1;

    private boolean allowFreeCrop = false;

    private int clipType = -1;
    private int previousClipType = -1;
    private RectF cropRectF;
    private Rect clipRect;
    private RectF clipRectF;
    private int clipSavedWidth;
    private int clipSavedHeight;
    private float cropScale = 1;
    private float clipScaleBackup = 1;

    private int rotation = 0;
    private int flipMode = 0;
    private int flipX = 0;
    private int flipBackup = 0;

    private TRect cropBounds = new TRect(0, 0, 0, 0);

    private boolean frameApplied;

    private ThemeDataNew currentTheme;
    private ThemeDataNew filterTheme;

    private int cropFrameWidth;
    private int cropFrameHeight;

    TPhotoEditor.TSkinBrightParam skinBrightParam = new TPhotoEditor.TSkinBrightParam();

    private SafeHandler handler = new SafeHandler(handlerCallback);

    private int engineId = -1;
    float offsetX;
    float offsetY;

    /**
     * Builds the highlight crop rect. The view bounds are inset by CROP_CIRCLE_DIAMETER so the
     * corner handles stay inside. If a crop rect already exists, it is carried over from
     * highlightView and mirrored or turned as clipType1 says.
     */
    private void setupCropRect(int width, int height, int clipType1) {
        Rect bounds = new Rect(beautyRadius, beautySigma, width + beautyRadius - BPConfig.CROP_CIRCLE_DIAMETER, beautySigma + height - BPConfig.CROP_CIRCLE_DIAMETER);
        int viewWidth = width;
        int viewHeight = height;

        if (cropRectF != null) {
            Rect fixedCropRect = highlightView.getCropRect();
            cropRectF = new RectF(fixedCropRect.left, fixedCropRect.top, fixedCropRect.right, fixedCropRect.bottom);

            // Mirrors left and right about viewWidth. The two edges swap so that left stays less
            // than right.
            if (clipType1 == 10) {
                float temp1 = viewWidth - cropRectF.left;
                float temp2 = viewWidth - cropRectF.right;
                cropRectF.left = temp2;
                cropRectF.right = temp1;
            }

            // Mirrors top and bottom about viewHeight.
            if (clipType1 == 9) {
                float temp1 = viewHeight - cropRectF.bottom;
                float temp2 = viewHeight - cropRectF.top;
                cropRectF.top = temp1;
                cropRectF.bottom = temp2;
            }

            // Quarter turn. Edges are measured from the half-diameter handle offset, scaled by
            // cropScale, then shifted back. cropFrameHeight is the frame height saved by the last
            // resetCropViewSize before it resized.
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

            // First crop starts as a centred square on the shorter side, or as the largest
            // fixed-ratio rect when an aspect is set.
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
        // A zero in either aspect value means free ratio, so the aspect lock is off.
        highlightView.setup(new Matrix(), bounds, cropRectF, allowFreeCrop, aspectX == 0 || aspectY == 0 ? false : true);
        highlightView.setFreeRatio(aspectX == 0 || aspectY == 0);
    }


    /**
     * Callers must make sure aspectX and aspectY are both nonzero, since both are divisors.
     * Returns the largest rect of that ratio inside the input. For 1000x800 at 4:3, 250 < 266.7 so
     * the height becomes 3*1000/4 = 750, giving 1000x750.
     */
    private int[] fitSizeToRatio(int inWidth, int inHeight) {
        int viewWidth = inWidth;
        int viewHeight = inHeight;
        int ratioX = aspectX;
        int ratioY = aspectY;
        float ratio = (inWidth * 1f) / ratioX;

        float ratio2 = (inHeight * 1f) / ratioY;
        if (ratio > ratio2) {
            // Integer arithmetic, so the result is truncated, not rounded.
            viewWidth = (int) (ratioX * (inHeight) / ratioY);
        } else {
            viewHeight = (int) (ratioY * (inWidth) / ratioX);
        }
        return new int[]{viewWidth, viewHeight};
    }

    float baseScale = 1;

    /**
     * Turns the crop image by 90 degrees. isBusy blocks a second turn until onAnimationEnd clears
     * it.
     */
    private void rotateImage() {
        if (isBusy) {
            return;
        }

        isBusy = true;
        ViewGroup.LayoutParams cropViewLayoutParams = cropView.getLayoutParams();
        int newBaseWidth = cropViewLayoutParams.width - BPConfig.CROP_CIRCLE_DIAMETER;
        int newBaseHeight = cropViewLayoutParams.height - BPConfig.CROP_CIRCLE_DIAMETER;

        // Width and height are passed swapped because the frame's sides trade places after a
        // quarter turn.
        int[] outSize = Utils.getFitInSize(newBaseHeight, newBaseWidth, maxWidth, maxHeight);
        int newSizeX = 0;
        int newSizeY = 0;
        // A non-positive fit result falls back to the unscaled frame size.
        if (outSize[0] > 0 && outSize[1] > 0) {
            newSizeX = outSize[0];
            newSizeY = outSize[1];
        } else {
            newSizeX = newBaseWidth;
            newSizeY = newBaseHeight;
        }
        float baseScaleX = newSizeX * 1f / newBaseHeight;
        cropScale = baseScaleX;

        float lastScale = baseScale;
        float scale = baseScaleX;
        // The rotation here is the one before this step. From 90 or 270 the image lands upright at
        // 0 or 180, so it is drawn at scale 1.
        if (rotation == 90 || rotation == 270) {
            scale = 1;
        }

        // Holds the rotation before this step. It is the start angle for the animation.
        int lastClipType = rotation;

        // Flipped horizontally or vertically: the image turns the other way
        int toDegrees;
        if (flipMode == 1 || flipMode == 2) {
            toDegrees = lastClipType - 90;
            rotation = toDegrees < 0 ? toDegrees + 360 : toDegrees;
        } else {
            toDegrees = lastClipType + 90;
            rotation = toDegrees;
        }
        // False so that onAnimationEnd keeps the crop overlay visible after a user rotation.
        isCropRotated = false;

        rotateAndScaleCropImageView(200, lastClipType, toDegrees, lastScale, scale);
        resetCropViewSize(newSizeX, newSizeY);

        initWaittingDialogWithUi(3);
        // Keeps the stored rotation to 0, 90, 180 or 270. mapRectToOutput and mapRectToCropView
        // only handle those values.
        rotation = rotation % 360;

        baseScale = scale;
        baseWidth = newSizeX;
        baseHeight = newSizeY;
    }

    /**
     * Posts to the UI thread so it can be called from engine callbacks. fillAfter keeps the final
     * rotation and scale on the view. Both transforms pivot on the view centre.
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
                        // Re-enables rotateImage.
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
     * Layout size is the content size plus CROP_CIRCLE_DIAMETER for the handles. Non-positive
     * sizes are ignored. The old frame size is saved only when the size really changes, so
     * cropFrameWidth and cropFrameHeight keep the size from before the latest change.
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

    private boolean cropChanged = false;
    private boolean brightnessChanged = false;

    private int beautyRadius;
    private int beautySigma;

    /**
     * Puts back rotation, flip, scale and crop from the backup fields. The order matters because
     * toScaleXY below reads the restored rotation and cropScale.
     */
    private void restoreSavedState() {
        rotation = flipX;
        flipMode = flipBackup;
        cropScale = clipScaleBackup;
        cropRectF = new RectF(clipRectF);
        clipType = previousClipType;
        resetCropViewSize(clipSavedWidth, clipSavedHeight);

        float toScaleXY = 1;
        if (rotation == 0 || rotation == 180) {
            toScaleXY = 1;
        } else {
            toScaleXY = cropScale;
        }
        isCropRotated = true;
        // Duration 0 makes the saved orientation jump into place from 0 degrees. isCropRotated set
        // just above makes onAnimationEnd hide the crop overlay.
        rotateAndScaleCropImageView(0, 0, rotation, 1, toScaleXY);

        canvasLayout.setAlpha(0.0f);
        initWaittingView();
        activeMode = -1;
    }

    private int aspectX;
    private int aspectY;

    private boolean isCropRotated;

    /**
     * isDestroyed exists only from API 17. Older devices can check only isFinishing.
     */
    private void applyCrop() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            if (isDestroyed() || isFinishing()) {
                return;
            }
        } else if (isFinishing()) {
            return;
        }

        ViewGroup.LayoutParams cropViewLayoutParams = cropView.getLayoutParams();
        // The saved size excludes the handle padding, so resetCropViewSize can re-add it on
        // restore.
        clipSavedWidth = cropViewLayoutParams.width - BPConfig.CROP_CIRCLE_DIAMETER;
        clipSavedHeight = cropViewLayoutParams.height - BPConfig.CROP_CIRCLE_DIAMETER;

        if (clipRect == null) {
            clipRect = new Rect();
        }
        Rect tempRect = highlightView.getRealCropRect();
        // With no rotation or flip, view and source coordinates match. Otherwise mapRectToCropView
        // fills clipRect, which must already be non-null.
        if (rotation == 0 && flipMode == 0) {
            cropRectF = new RectF(tempRect);
            clipRect = new Rect(tempRect);
        } else {
            cropRectF = new RectF(tempRect);
            mapRectToCropView(tempRect);
        }

        // The mosaic rect is sent before the size check below, so it is updated even when the crop
        // is rejected.
        BPhotoEngine.getInstance(engineId).setMosiacRect(clipRect);

        // A crop under 10 px on either side is rejected through message 0x00000101. Rotation, flip
        // and filter are then left unchanged in the engine.
        if (tempRect.right - tempRect.left < 10 || tempRect.bottom - tempRect.top < 10) {
            Message msg = handler.obtainMessage();
            msg.what = 0x00000101;
            handler.sendMessage(msg);
            return;
        }

        int[] newSize = Utils.getFitInSize(tempRect.right - tempRect.left, tempRect.bottom - tempRect.top, maxWidth, maxHeight);

        if (newSize[0] > 0 && newSize[1] > 0) {//croped
            baseWidth = newSize[0];
            baseHeight = newSize[1];

            BPhotoEngine.getInstance(engineId).setRotateFlip(rotation, flipMode);

            cropBounds = mapRectToOutput(clipRect);
            // Only top and left are clamped at 0. Right and bottom pass through as mapped.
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

            // If the texture view already has the new size, the effect is applied now. Otherwise
            // applyAfterResize defers it until the resize finishes.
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
     * Maps a crop rect into engine output coordinates for the current rotation and flip. Flip 1
     * mirrors x, flip 2 mirrors y, and flip 3 mirrors both. For example, at rotation 0 and flip 1
     * with an output width of 1000, x 100..300 becomes 700..900. A rotation or flipMode outside
     * these cases returns the TRect as newly built.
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
            // At 90 and 270 the axes swap, so x ranges come from top/bottom and mirroring uses
            // size[1].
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
                // Flip 3 at 180 degrees cancels out, so the rect is passed through.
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
     * Writes into the clipRect field from the view rect. Rotations of 90 and 270 divide by
     * cropScale to undo the scale of the turned image, while 0 and 180 are unscaled. For example,
     * at flip 1 and rotation 0 with viewWidth 600, x 100..250 becomes 350..500. applyCrop handles
     * flip 0 with rotation 0 before calling this, and that case leaves clipRect unchanged here.
     */
    private void mapRectToCropView(Rect tempClipRect) {
        Rect inputRect = new Rect(tempClipRect);
        ViewGroup.LayoutParams cropViewLayoutParams = cropView.getLayoutParams();
        // View size without the handle padding, matching the coordinate space of getRealCropRect.
        int viewWidth = cropViewLayoutParams.width - BPConfig.CROP_CIRCLE_DIAMETER;
        int viewHeight = cropViewLayoutParams.height - BPConfig.CROP_CIRCLE_DIAMETER;

        if (flipMode == 0) {
            if (rotation == 90) {
                clipRect.left = (int) ((inputRect.top) / cropScale);
                clipRect.right = (int) ((inputRect.bottom) / cropScale);
                clipRect.top = (int) ((viewWidth - inputRect.right) / cropScale);
                clipRect.bottom = (int) ((viewWidth - inputRect.left) / cropScale);
            } else if (rotation == 180) {
                clipRect.left = (int) (viewWidth - (inputRect.right));
                clipRect.right = (int) (viewWidth - (inputRect.left));
                clipRect.top = (int) (viewHeight - (inputRect.bottom));
                clipRect.bottom = (int) (viewHeight - (inputRect.top));
            } else if (rotation == 270) {
                clipRect.top = (int) ((inputRect.left) / cropScale);
                clipRect.bottom = (int) ((inputRect.right) / cropScale);
                clipRect.left = (int) ((viewHeight - inputRect.bottom) / cropScale);
                clipRect.right = (int) ((viewHeight - inputRect.top) / cropScale);
            }
        } else if (flipMode == 1) {
            if (rotation == 0) {
                clipRect.top = (int) (inputRect.top);
                clipRect.bottom = (int) (inputRect.bottom);
                clipRect.left = (int) (viewWidth - inputRect.right);
                clipRect.right = (int) (viewWidth - inputRect.left);
            } else if (rotation == 90) {
                clipRect.left = (int) ((inputRect.top) / cropScale);
                clipRect.right = (int) ((inputRect.bottom) / cropScale);
                clipRect.top = (int) ((inputRect.left) / cropScale);
                clipRect.bottom = (int) ((inputRect.right) / cropScale);
            } else if (rotation == 180) {
                clipRect.top = (int) (viewHeight - inputRect.bottom);
                clipRect.bottom = (int) (viewHeight - inputRect.top);
                clipRect.left = (int) (inputRect.left);
                clipRect.right = (int) (inputRect.right);
            } else if (rotation == 270) {
                clipRect.left = (int) ((viewHeight - inputRect.bottom) / cropScale);
                clipRect.right = (int) ((viewHeight - inputRect.top) / cropScale);
                clipRect.top = (int) ((viewWidth - inputRect.right) / cropScale);
                clipRect.bottom = (int) ((viewWidth - inputRect.left) / cropScale);
            }

        } else if (flipMode == 2) {
            if (rotation == 0) {
                clipRect.top = (int) (viewHeight - inputRect.bottom);
                clipRect.bottom = (int) (viewHeight - inputRect.top);
                clipRect.left = (int) (inputRect.left);
                clipRect.right = (int) (inputRect.right);
            } else if (rotation == 90) {
                clipRect.left = (int) ((viewHeight - inputRect.bottom) / cropScale);
                clipRect.right = (int) ((viewHeight - inputRect.top) / cropScale);
                clipRect.top = (int) ((viewWidth - inputRect.right) / cropScale);
                clipRect.bottom = (int) ((viewWidth - inputRect.left) / cropScale);
            } else if (rotation == 180) {
                clipRect.top = (int) (inputRect.top);
                clipRect.bottom = (int) (inputRect.bottom);
                clipRect.left = (int) (viewWidth - inputRect.right);
                clipRect.right = (int) (viewWidth - inputRect.left);
            } else if (rotation == 270) {
                clipRect.left = (int) ((inputRect.top) / cropScale);
                clipRect.right = (int) ((inputRect.bottom) / cropScale);
                clipRect.top = (int) ((inputRect.left) / cropScale);
                clipRect.bottom = (int) ((inputRect.right) / cropScale);
            }

        } else if (flipMode == 3) {
            if (rotation == 0) {
                clipRect.left = (int) (viewWidth - inputRect.right);
                clipRect.right = (int) (viewWidth - inputRect.left);
                clipRect.top = (int) (viewHeight - inputRect.bottom);
                clipRect.bottom = (int) (viewHeight - inputRect.top);
            } else if (rotation == 90) {
                clipRect.top = (int) ((inputRect.left) / cropScale);
                clipRect.bottom = (int) ((inputRect.right) / cropScale);
                clipRect.left = (int) ((viewHeight - inputRect.bottom) / cropScale);
                clipRect.right = (int) ((viewHeight - inputRect.top) / cropScale);
            } else if (rotation == 180) {
                clipRect.left = (int) (inputRect.left);
                clipRect.right = (int) (inputRect.right);
                clipRect.top = (int) (inputRect.top);
                clipRect.bottom = (int) (inputRect.bottom);
            } else if (rotation == 270) {
                clipRect.left = (int) ((inputRect.top) / cropScale);
                clipRect.right = (int) ((inputRect.bottom) / cropScale);
                clipRect.top = (int) ((viewWidth - inputRect.right) / cropScale);
                clipRect.bottom = (int) ((viewWidth - inputRect.left) / cropScale);
            }

        }

    }

}
