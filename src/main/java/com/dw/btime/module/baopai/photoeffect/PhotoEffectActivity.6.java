package com.dw.btime.module.baopai.photoeffect;

import android.app.Dialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.dw.bcap.photoengine.TPhotoEditor;
import com.dw.btime.base_library.utils.DWUtils;
import com.dw.btime.config.life.LifeProcessorActivity;
import com.dw.btime.module.baopai.BPhotoEngine;
import com.dw.btime.module.baopai.R;
import com.dw.btime.module.baopai.SafeHandler;
import com.dw.btime.module.baopai.TAspectInfo;
import com.dw.btime.module.baopai.TMediaWindow;
import com.dw.btime.module.baopai.base.BPConfig;
import com.dw.btime.module.baopai.mediapicker.Util;
import com.dw.btime.module.baopai.utils.BPBitmapUtils;
import com.dw.btime.module.baopai.utils.Utils;
import com.dw.btime.module.baopai.view.BottomBarLayoutAnimator;
import com.dw.btime.module.baopai.view.CropView;
import com.dw.btime.module.baopai.view.DisplayViewAnimator;
import com.dw.btime.module.baopai.view.HighlightView;
import com.dw.btime.module.baopai.view.RadialGradientView;
import com.dw.btve.common.TRect;
import com.dw.core.utils.BitmapUtils;
import com.dw.core.utils.ViewUtils;

import java.io.File;

public class PhotoEffectActivity  extends LifeProcessorActivity implements BPhotoEngine.PhotoEngineListener {
    private DisplayViewAnimator displayAnimator;
    private BottomBarLayoutAnimator bottomBarAnimator;
    private Animation panelAnimation;
    private ImageView confirmButton;
    private FrameLayout animatedLayer;
    private RadialGradientView radialGradientView;
    private RelativeLayout compareImageBg;
    private ImageView previewImage;
    private LinearLayout toolbarLayout;
    private ImageView snapshotView;
    private TextureView textureView;
    private RelativeLayout canvasLayout;
    private CropView cropView;
    private ImageView cropImage;
    float offsetX;
    private int screenWidth;
    private int screenHeight;
    private int imageWidth;
    private int imageHeight;
    private String imagePath;
    private Uri outputUri;
    private FrameLayout bottomLayout;
    private int currentWidth;
    private int currentHeight;
    private int baseWidth;
    private int baseHeight;
    private int maxWidth;
    private int maxHeight;
    private int displayWidth;
    private int displayHeight;
    private boolean displayContextReady;
    float offsetY;
    private int exifOrientation;
    private Bitmap previewBitmap;
    private RectF cropRectF;
    private RectF clipRectF;
    private CropView.CropLocationInfo cropLocationInfo;
    private int cropFrameWidth;
    private int cropFrameHeight;
    private ImageView blingImageView;
    private boolean blingShowing;
    TPhotoEditor.TSkinBrightParam lastSkinBrightParam;
    HighlightView highlightView;
    private boolean exiting;
    private int currentEffect;
    private boolean cropChanged = false;
    private boolean blurChanged = false;
    private boolean adjustEnabled = false;
    private boolean clipPending = false;
    private boolean adjustChanged = false;
    private boolean effectChanged = false;
    private boolean filterChanged = false;
    private boolean brightnessChanged = false;
    private int currentTab = -1;
    private int activeMode = -1;
    private TRect cropBounds = new TRect(0, 0, 0, 0);
    private int engineId = -1;
    TPhotoEditor.TSkinBrightParam skinBrightParam = new TPhotoEditor.TSkinBrightParam();
    private SafeHandler handler = new SafeHandler(handlerCallback);
    private int previousClipType = -1;
    private int currentClipType = -1;
    float baseScale = 1.0f;
    private boolean dialogShowing = false;
    float currentScale = 1.0f;
    TAspectInfo aspectInfo = null;
    TMediaWindow mediaWindow = null;

    /**
     * Returns false for a non-positive size or an unchanged aspect ratio, and true otherwise. It
     * also returns true when there is no texture view, and when the fitted size comes back empty,
     * even though nothing was resized then.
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
            // This is an exact float comparison, so ratios that differ only by rounding, such as
            // 1920/1080 against 1280/720, still count as equal. In that case nothing is resized.
            if (Float.compare(ratio1, ratio2) == 0) {
                return false;
            }
        }

        int[] fitSize = Utils.getFitInSize(retWidth, retHeight, maxWidth, maxHeight);
        // This is integer division before widening to float. For example, a fitted width of 1081
        // gives an offset of 540, not 540.5.
        offsetX = fitSize[0] / 2;
        offsetY = fitSize[1] / 2;
        if (fitSize[0] > 0 && fitSize[1] > 0) {
            displayWidth = fitSize[0];
            displayHeight = fitSize[1];
            // Current, base and crop bounds are all reset to the full new display, so any earlier
            // crop sizing is discarded here.
            currentWidth = displayWidth;
            currentHeight = displayHeight;
            baseWidth = displayWidth;
            baseHeight = displayHeight;
            cropBounds = new TRect(0, 0, currentWidth, currentHeight);
            ViewGroup.LayoutParams lp = textureView.getLayoutParams();
            if (lp != null) {
                lp.width = displayWidth;
                lp.height = displayHeight;
                textureView.setLayoutParams(lp);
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
                // The crop frame is one CROP_CIRCLE_DIAMETER larger than the image in each
                // dimension. cropFrameWidth and cropFrameHeight keep this enlarged size, not the
                // display size.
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
                // The engine is told the new size only after every view has been resized, and only
                // when the texture view has layout params.
                BPhotoEngine.getInstance(engineId).setDisplaySize(displayWidth, displayHeight);
                BPhotoEngine.getInstance(engineId).setStickerDisplaySize(displayWidth, displayHeight);
            }
        }
        return true;
    }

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
                // Columns are read back by index, so the order of this projection must match the
                // getInt(0), getInt(1) and getInt(2) calls below.
                String[] projections = new String[]{"width", "height", "orientation"};
                cursor = getContentResolver().query(outputUri, projections, null, null, null);
                // With no row, the size and orientation fields keep their previous values. Errors
                // are caught as well as exceptions, so a failure here never leaves this method.
                if (cursor != null && cursor.moveToFirst()) {
                    int width = cursor.getInt(0);
                    int height = cursor.getInt(1);
                    int orientation = cursor.getInt(2);

                    // The provider's orientation column is stored in exifOrientation and used in
                    // its place.
                    this.exifOrientation = orientation;
                    this.imageWidth = width;
                    this.imageHeight = height;
                }
            } catch (Exception e) {
                e.printStackTrace();
            } catch (Error e2) {
                e2.printStackTrace();
            } finally {
                DWUtils.closeSilently(cursor);
            }
        }
    }

    void initWaittingDialog() {
        setCropVisible(true);

        if (!TextUtils.isEmpty(imagePath) && new File(imagePath).exists()) {
            try {
                // The bitmap is fitted to the screen. An OutOfMemoryError leaves previewBitmap
                // null, which falls through to the URI path below.
                previewBitmap = BitmapUtils.loadFitInBitmap(imagePath, screenWidth, screenHeight);
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            }
        }

        if (previewBitmap == null && outputUri != null) {
            int min = Math.min(screenWidth, screenHeight);
            // The second limit is the square of the shorter screen side. For example, a 1080x1920
            // screen gives 1080 and 1,166,400.
            int max = min * min;
            previewBitmap = Util.getBitmap(min, max, outputUri, getContentResolver(), this.exifOrientation);//加载原始图片
        }
        if (previewBitmap != null) {
            setSourceBitmap(previewBitmap);
        }
    }

    void updateStickerSize(final int width, final int height) {
        // The engine's sticker size changes at once on the calling thread, while the view resize
        // is posted to the UI thread and happens later.
        BPhotoEngine.getInstance(engineId).setStickerDisplaySize(width, height);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ViewGroup.LayoutParams lp = textureView.getLayoutParams();
                if (lp != null) {
                    // The current frame is captured into the snapshot before the texture view is
                    // resized, so the old image stays on screen while the texture view is hidden
                    // and relaid out. Swapping these steps would capture a frame at the new size.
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

    private void releaseDisplayContext() {
        BPhotoEngine.getInstance(engineId).unInitDisplayContext();
        displayContextReady = false;
    }

    void setSourceBitmap(Bitmap bitmap) {
        // FIT_XY stretches the bitmap to the view's own size, which fitDisplaySize sets to the
        // display size. Proportions are kept only when that size has the bitmap's aspect ratio.
        cropImage.setScaleType(ImageView.ScaleType.FIT_XY);
        cropImage.setImageBitmap(bitmap);
    }

    /**
     * The view-toggling methods below can be called from any thread. On the main thread they act
     * at once; otherwise they post the same change to the UI thread.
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

    void setConfirmVisible(final boolean visible) {
        if (Looper.getMainLooper() == Looper.myLooper()) {
            if (visible) {
                ViewUtils.setViewVisible(confirmButton);
            } else {
                ViewUtils.setViewGone(confirmButton);
            }
        } else {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    if (visible) {
                        ViewUtils.setViewVisible(confirmButton);
                    } else {
                        ViewUtils.setViewGone(confirmButton);
                    }
                }
            });
        }
    }

    private void refreshConfirmEnabled() {
        // blurChanged and effectChanged do not take part in this check.
        if (cropChanged || brightnessChanged || filterChanged
                || adjustEnabled || adjustChanged) {
            setConfirmEnabled(true);
        } else {
            setConfirmEnabled(false);
        }
    }

    /**
     * Enabling also shows the button, and disabling removes it from the layout, so a disabled
     * confirm button is never visible.
     */
    private void setConfirmEnabled(final boolean enabled) {
        if (Looper.getMainLooper() == Looper.myLooper()) {
            confirmButton.setEnabled(enabled);
            setConfirmVisible(enabled);
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    confirmButton.setEnabled(enabled);
                    setConfirmVisible(enabled);
                }
            });
        }
    }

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

    private void showBlingAnimation() {
        // The flag is set even when the view is missing, so the delayed message still arrives to
        // clear it. The drawable is cast on the assumption that the resource is an
        // AnimationDrawable.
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

    private void showToolbar() {
        // hide stickers
        showStickers(false);

        ViewUtils.setViewVisible(animatedLayer);
        animatedLayer.startAnimation(panelAnimation);

        // toolbarLayout is detached first because a view can have only one parent; adding it while
        // it is still attached to bottomLayout would throw.
        bottomLayout.removeAllViews();
        bottomLayout.addView(toolbarLayout);

        if (displayAnimator != null) {
            displayAnimator.shrink();
        }

        if (bottomBarAnimator != null) {
            bottomBarAnimator.shrink();
        }
    }

    public void confirmClipAndRotate() {
        if (currentTab == 3 && activeMode == 2) {
            new BackgroundTask(2).execute(0);
            removeAllStickers();
            showToolbar();
            // The confirmed clip type is remembered, so it can be compared with later changes.
            previousClipType = currentClipType;
            // A copy is taken, so later edits to cropRectF do not move the confirmed clip
            // rectangle.
            clipRectF = new RectF(cropRectF);
            activeMode = -1;
            clipPending = true;
            cropLocationInfo = cropView.generateLocationInfo();
        } else if (currentTab == 3 && activeMode == 3) {
            removeAllStickers();
            updateCropFrame();
            showToolbar();
            BPhotoEngine.getInstance(engineId).setMosiacRect(null);
            // Sizes return to the base display size, and the saved crop location is dropped along
            // with the mosaic rectangle.
            currentWidth = baseWidth;
            currentHeight = baseHeight;
            cropLocationInfo = null;
        }
        // The mode is cleared on every path, including when neither tab and mode pair matches.
        activeMode = -1;
    }

    private void showDiscardDialog() {
        // Only one dialog at a time. The flag is cleared in the dismiss listener, so any dismissal
        // allows the next one.
        if (dialogShowing) {
            return;
        }
        View layout = null;
        TextView title = null;
        TextView content = null;
        TextView positive = null;
        TextView negative = null;
        // If inflation fails, the views stay null and their click listeners are skipped below.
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
            // The width is 80% of the screen, for example 864 px on a 1080 px wide display.
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams((int) (dm.widthPixels * 0.8f),
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            try {
                dialogWindow.requestFeature(Window.FEATURE_NO_TITLE);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // 0xFFFFFF has a zero alpha byte, so this ARGB color is fully transparent and the
            // inflated layout supplies the visible background.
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
                    // exiting is set before onReturnClicked runs, so the return path can see that
                    // the user chose to drop the edit.
                    exiting = true;
                    onReturnClicked();
                }
            });
        }
        // Nothing is shown, and the flag stays clear, while the activity is finishing.
        if (!isFinishing()) {
            dialogShowing = true;
            dialog.show();
        }
    }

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
        // This dialog cannot be cancelled and its cancel button is hidden, so the confirm button,
        // which returns, is the only way to close it.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        Window dialogWindow = dialog.getWindow();
        if (dialogWindow != null) {
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams((int) (dm.widthPixels * 0.8f),
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            // requestFeature has to run before setContentView, because Android rejects a window
            // feature request once content has been added. Here it is not wrapped in a try, unlike
            // the discard dialog.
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
            // The flag is set only after show().
            dialogShowing = true;
        }
    }
}
