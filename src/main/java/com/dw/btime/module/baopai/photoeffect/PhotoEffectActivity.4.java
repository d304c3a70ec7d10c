package com.dw.btime.module.baopai.photoeffect;

import android.graphics.SurfaceTexture;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.dw.bcap.photoengine.TPhotoEditor;
import com.dw.btime.config.life.LifeProcessorActivity;
import com.dw.btime.module.baopai.BPhotoEngine;
import com.dw.btime.module.baopai.R;
import com.dw.btime.module.baopai.TMediaWindow;
import com.dw.btime.module.baopai.mgr.BPSpMgr;
import com.dw.btime.module.baopai.sticker.StickerApplyItem;
import com.dw.btime.module.baopai.template.ThemeDataNew;
import com.dw.btime.module.baopai.utils.Utils;
import com.dw.btime.module.baopai.view.BottomBarLayoutAnimator;
import com.dw.btime.module.baopai.view.CropView;
import com.dw.btime.module.baopai.view.RadialGradientView;
import com.dw.btime.module.baopai.view.StickerAddPage;
import com.dw.btve.common.TRect;
import com.dw.core.utils.ViewUtils;
import java.util.List;

// Photo effect screen: wires up the views, the compare and crop controls, and the touch and
// surface handling for the preview.
public class PhotoEffectActivity extends LifeProcessorActivity
        implements BPhotoEngine.PhotoEngineListener {

    private FrameLayout animatedLayer;
    private FrameLayout bottomLayout;
    private BottomBarLayoutAnimator bottomBarAnimator;
    private View contentLayout;
    private ImageView cropImage;
    private ImageView snapshotView;
    private ImageView previewImage;
    private TextView backText;
    private TextView cuteHintText;
    private View loadingView;
    private int outWidth;
    private int outHeight;
    private SurfaceTexture surfaceTexture;
    private ImageView confirmButton;
    private LinearLayout toolbarLayout;
    private TextureView textureView;
    private TextView cuteTabText;
    private TextView clipTabText;
    private TextView adjustTabText;
    private TextView filterTabText;
    private TextView stickerTabText;
    private int currentTab = -1;
    private  boolean isShowingClip;
    public  boolean isSaving;
    private boolean applyAfterResize;
    private CropView cropView;

    private boolean displayContextReady;
    private boolean hasUnsavedEdits;
    private int pointerCount;
    private boolean cropChanged = false;
    private boolean blurChanged = false;
    private boolean adjustEnabled = false;
    private boolean adjustChanged = false;
    private boolean filterChanged = false;
    private boolean brightnessChanged = false;

    private int minCropRadius;
    private int cropRadius;
    private RadialGradientView radialGradientView;
    private RelativeLayout compareImageBg;
    private RelativeLayout canvasLayout;
    private float lastTouchX;
    private float lastTouchY;
    private float cropCircleRadius;
    private String rightButtonText;
    private String backButtonText;
    private String extInfo;
    private float lastSpacing;
    private float cropCenterX;
    private float cropCenterY;
    private ThemeDataNew currentTheme;
    private float focusTouchX = -1;
    private float focusTouchY = -1;
    TPhotoEditor.TSkinBrightParam skinBrightParam3;
    private int activeMode = -1;

    private View stickerOverlayView;

    private List<StickerApplyItem> stickerItems;
    private StickerAddPage stickerAddPage;
    private boolean exiting;
    private TRect cropBounds = new TRect(0, 0, 0, 0);
    private int engineId = -1;
    private int rotation = 0;
    private int flipMode = 0;

    float offsetX;
    float offsetY;
    float baseScale = 1;
    float scaleFactor = 1;

    TMediaWindow mediaWindow = null;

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
        // The loading view consumes all touches, so the screen below cannot be used while it is
        // shown.
        ViewUtils.setOnTouchListenerReturnTrue(loadingView);
        animatedLayer = (FrameLayout) findViewById(R.id.title_bar);
        contentLayout = findViewById(R.id.displayContainer);

        stickerAddPage = (StickerAddPage)findViewById(R.id.sticker_add_page);
        stickerAddPage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the empty sticker page hides the controls of every applied sticker. A
                // null or empty list is skipped.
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
        confirmButton = (ImageView) findViewById(R.id.effect_compare);
        // The compare button starts disabled. The focus gesture enables it.
        setConfirmEnabled(false);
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
                // The discard prompt shows only if one of these five flags is set. Otherwise back
                // leaves the screen directly.
                if (cropChanged || adjustChanged || adjustEnabled || filterChanged || brightnessChanged) {
                    showDiscardDialog();
                } else {
                    onReturnClicked();
                }
            }
        });

        cuteHintText = (TextView) findViewById(R.id.tv_save_result);
        if (!TextUtils.isEmpty(rightButtonText)) {
            cuteHintText.setText(rightButtonText);
        }
        // With no back label, the text is cleared and an arrow icon is shown in its place.
        if (TextUtils.isEmpty(backButtonText)) {
            backText.setText("");
            backText.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_back_arrow,0,0,0);
        } else {
            backText.setText(backButtonText);
        }
        cuteHintText.setOnClickListener(ViewUtils.createInternalClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // These are the same five flags the back button checks. With none of them set, the
                // screen finishes with success and nothing is saved.
                if (cropChanged || adjustChanged || adjustEnabled || filterChanged || brightnessChanged) {
                    savePhoto();
                } else {
                    logEvent13("Complete", null, addActionToLog(buildFromLog()));
                    finishWithCode(true);
                }
            }
        }));

        confirmButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Press and hold to compare: the preview shows on down and hides on up. Returning
                // true is needed so this view keeps getting the up event.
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
                // The current surface is kept here and cleared again when it is destroyed.
                PhotoEffectActivity.this.surfaceTexture = surfaceTexture;
                // The first surface creates the engine's display context. Later surfaces, for
                // example after returning to the screen, only resume rendering into the new
                // texture. This pairs with the pause in onSurfaceTextureDestroyed.
                if (!displayContextReady) {
                    BPhotoEngine.getInstance(engineId).initDisplayContext(surfaceTexture);
                    displayContextReady = true;
                } else {
                    BPhotoEngine.getInstance(engineId).resumeRender(surfaceTexture);
                }
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int i, int i1) {
                // One-shot flag: the engine gets the new size before the theme is applied, so the
                // effect renders at the resized dimensions.
                if (applyAfterResize) {
                    applyAfterResize = false;
                    BPhotoEngine.getInstance(engineId).setDisplaySize(i, i1);
                    BPhotoEngine.getInstance(engineId).applyEffect(currentTheme);
                }
                // One-shot flag for leaving the clip view. In mode 13 the focus circle is reset
                // before the size is updated and the mode's theme is cancelled.
                if (isShowingClip) {
                    isShowingClip = false;
                    if(activeMode == 13){
                        resetCropCircle();
                    }
                    BPhotoEngine.getInstance(engineId).setDisplaySize(i, i1);
                    BPhotoEngine.getInstance(engineId).cancelTheme(activeMode);

                }
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
                // If the context was never created, there is nothing to pause or release.
                // Otherwise rendering is paused while the screen stays alive, and the context is
                // released only when exiting.
                if (displayContextReady) {
                    if (!exiting) {
                        BPhotoEngine.getInstance(engineId).pauseRender();
                    } else {
                        releaseDisplayContext();
                    }
                }
                PhotoEffectActivity.this.surfaceTexture = null;
                // Returning true lets the TextureView release the texture itself, and no rendering
                // may use it afterwards.
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
                // Every new frame hides the snapshot overlay, except while saving, when the
                // snapshot stays on top.
                if (!isSaving) {
                    ViewUtils.setViewGone(snapshotView);
                }
            }
        });

        textureView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Touches on the preview are handled only on tab 3 in modes 12 and 13. In every
                // other case false is returned, so the event is not consumed.
                if (currentTab == 3) {
                   // Adding 0.5 before the int cast rounds to the nearest pixel for non-negative
                   // coordinates, e.g. 10.6 becomes 11.
                   int x = (int)(motionEvent.getX() + 0.5f);
                   int y = (int)(motionEvent.getY() + 0.5f);
                    if (activeMode == 12){
                        // Masking removes the pointer index, so multi-touch actions still match
                        // these cases.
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
                    } else if (activeMode == 13) {
                        // Any touch in mode 13 counts as an edit and enables the compare button.
                        setConfirmEnabled(true);
                        switch (motionEvent.getAction() & MotionEvent.ACTION_MASK) {
                            case MotionEvent.ACTION_DOWN:
                                // This flag gates dragging. It is set only by the first finger
                                // going down. Any second finger going down or up clears it, so
                                // after a pinch the circle does not jump to a stale last touch
                                // point. Dragging resumes with the next fresh down.
                                hasUnsavedEdits = true;
                                pointerCount = 1;
                                lastTouchX = x;
                                lastTouchY = y;
                                setRadialGradientVisible(true);
                                // The circle overlay is shown and the engine's focus drawing is
                                // started again at the start of each gesture.
                                BPhotoEngine.getInstance(engineId).focusSetAlpha(0);
                                BPhotoEngine.getInstance(engineId).drawFocus();
                                break;

                            case MotionEvent.ACTION_MOVE:
                                if (pointerCount >= 2) {
                                    // pinch: scale the focus circle radius within its limits
                                    float spacing = Utils.spacing(motionEvent);
                                    // Changes of 1 px or less are ignored as jitter. lastSpacing
                                    // is left unchanged in that case, so slow pinches still add
                                    // up.
                                    if (spacing > (lastSpacing + 1.0f) || spacing < (lastSpacing - 1.0f)) {
                                        // The radius scales with the finger spacing ratio and is
                                        // clamped to [minCropRadius, cropRadius]. Example: radius
                                        // 100 with spacing going from 200 to 300 gives 150.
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
                                        float deltX = x - lastTouchX;
                                        float deltY = y - lastTouchY;

                                        // The circle center is clamped to the render view's layout
                                        // size. When it is clamped, the delta is cut to the
                                        // distance actually moved, so the image focus point moves
                                        // only as far as the circle does. Example: center x 5 with
                                        // delta -20 gives delta -5 and center 0.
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
                                        // View pixels per image pixel across the crop width.
                                        // Example: view width 1080 over crop width 2160 gives 0.5,
                                        // so a 10 px drag moves the focus 20 image px.
                                        float scale = (float)params.width / cropBounds.getWidth();
                                        // map the view delta into image coordinates by rotation and flip
                                        if (rotation == 0){
                                            if (flipMode == 0){
                                                focusTouchX = focusTouchX + deltX / scale;
                                                focusTouchY = focusTouchY + deltY / scale;
                                            } else if (flipMode == 1){
                                                focusTouchX = focusTouchX - deltX / scale;
                                                focusTouchY = focusTouchY + deltY / scale;
                                            } else if (flipMode == 2){
                                                focusTouchX = focusTouchX + deltX / scale;
                                                focusTouchY = focusTouchY - deltY / scale;
                                            } else if (flipMode == 3) {
                                                focusTouchX = focusTouchX - deltX / scale;
                                                focusTouchY = focusTouchY - deltY / scale;
                                            }
                                        } else if (rotation == 90) {
                                            if (flipMode == 0){
                                                focusTouchY = focusTouchY - deltX / scale;
                                                focusTouchX = focusTouchX + deltY / scale;
                                            } else if (flipMode == 1){
                                                focusTouchY = focusTouchY + deltX / scale;
                                                focusTouchX = focusTouchX + deltY / scale;
                                            } else if (flipMode == 2){
                                                focusTouchY = focusTouchY - deltX / scale;
                                                focusTouchX = focusTouchX - deltY / scale;
                                            } else if (flipMode ==3){
                                                focusTouchX = focusTouchX + deltX / scale;
                                                focusTouchY = focusTouchY - deltY / scale;
                                            }
                                        } else if (rotation == 180){
                                            if (flipMode == 0){
                                                focusTouchX = focusTouchX - deltX / scale;
                                                focusTouchY = focusTouchY - deltY /scale;
                                            } else if (flipMode == 1){
                                                focusTouchX = focusTouchX + deltX / scale;
                                                focusTouchY = focusTouchY - deltY /scale;
                                            } else if (flipMode == 2){
                                                focusTouchX = focusTouchX - deltX / scale;
                                                focusTouchY = focusTouchY + deltY /scale;
                                            } else if (flipMode == 3){
                                                focusTouchX = focusTouchX + deltX / scale;
                                                focusTouchY = focusTouchY + deltY /scale;
                                            }
                                        } else if (rotation == 270){
                                            if (flipMode == 0){
                                                focusTouchY = focusTouchY + deltX / scale;
                                                focusTouchX = focusTouchX - deltY / scale;
                                            } else if (flipMode == 1){
                                                focusTouchY = focusTouchY - deltX / scale;
                                                focusTouchX = focusTouchX - deltY / scale;
                                            } else if (flipMode == 2){
                                                focusTouchY = focusTouchY + deltX / scale;
                                                focusTouchX = focusTouchX + deltY / scale;
                                            }else if (flipMode == 3){
                                                focusTouchX = focusTouchX - deltX / scale;
                                                focusTouchY = focusTouchY + deltY / scale;
                                            }
                                        }
                                    }
                                }
                                break;
                            case MotionEvent.ACTION_UP:
                                // Lifting the last finger ends the gesture, hides the overlay and
                                // applies the focus at its current position.
                                pointerCount = 0;
                                setRadialGradientVisible(false);
                                applyFocus();
                                break;
                            case MotionEvent.ACTION_POINTER_UP:
                                hasUnsavedEdits = false;
                                // The count drops here, so a finger lifted during a pinch switches
                                // MOVE back to the drag branch. Dragging stays off until the next
                                // down.
                                pointerCount -= 1;
                                break;
                            case MotionEvent.ACTION_POINTER_DOWN:
                                hasUnsavedEdits = false;
                                // The spacing at the moment the second finger lands is the
                                // baseline for the first pinch step.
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
}
