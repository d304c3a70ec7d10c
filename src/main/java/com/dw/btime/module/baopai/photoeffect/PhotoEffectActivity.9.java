package com.dw.btime.module.baopai.photoeffect;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import com.dw.bcap.photoengine.TPhotoEditor;
import com.dw.bcap.videoengine.TTheme;
import com.dw.btime.base_library.utils.FileUtils;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.config.life.LifeProcessorActivity;
import com.dw.btime.module.baopai.BPhotoEngine;
import com.dw.btime.module.baopai.R;
import com.dw.btime.module.baopai.ResultParams;
import com.dw.btime.module.baopai.SafeHandler;
import com.dw.btime.module.baopai.TAspectInfo;
import com.dw.btime.module.baopai.TMediaWindow;
import com.dw.btime.module.baopai.base.SaveResultObj;
import com.dw.btime.module.baopai.sticker.StickerApplyItem;
import com.dw.btime.module.baopai.template.PhotoParam;
import com.dw.btime.module.baopai.template.ThemeDataNew;
import com.dw.btime.module.baopai.utils.ScaleUtils;
import com.dw.btime.module.baopai.utils.Utils;
import com.dw.btime.module.baopai.view.HighlightView;
import com.dw.btime.module.baopai.view.RadialGradientView;
import com.dw.btime.module.baopai.view.StickerAddPage;
import com.dw.btime.module.baopai.view.StickerPage;
import com.dw.btime.module.baopai.widget.MessageDialog;
import com.dw.btve.common.TRect;
import com.dw.btve.common.TRectF;
import com.dw.core.utils.GsonUtil;
import com.dw.core.utils.ToastUtils;
import com.dw.core.utils.ViewUtils;
import com.dw.core.utils.download.DownloadItem;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Editing screen for one photo that reacts to engine events through callback(). Engine calls are
 * always made through BPhotoEngine.getInstance(engineId).
 */
public class PhotoEffectActivity extends LifeProcessorActivity implements BPhotoEngine.PhotoEngineListener {

    private StickerAddPage stickerAddPage;
    private RadialGradientView radialGradientView;
    private ImageView snapshotView;
    private TextureView textureView;
    float startX;
    float startY;
    private float cropCircleRadius;
    private PhotoParam photoParam;
    private String filePath;
    private String originalPath;
    private Uri sourceUri;
    private String lastSavedPath;
    private int currentWidth;
    private int currentHeight;
    private int baseWidth;
    private int baseHeight;
    private int maxWidth;
    private int maxHeight;
    private int displayWidth;
    private int displayHeight;
    private boolean applyAfterResize;
    private boolean isShowingClip;
    private float renderScale;
    private boolean highlightShown;
    private boolean highlightClosed;
    private Rect cropRect;
    private boolean beautifyPrepared;
    private TPhotoEditor.TPhotoFixParam fixParam;
    private TPhotoEditor.TSkinBrightParam skinBrightParam;
    private ThemeDataNew currentTheme;
    private ThemeDataNew filterTheme;
    private int blurRadius;
    private int blurSigma;
    private boolean filterApplying;
    private List<StickerApplyItem> stickerItems;
    private List<StickerApplyItem> stickerItems2;
    public boolean isSaving;
    private boolean loaded;
    private long startTime;
    private String extInfo;
    private int outWidth;
    private int outHeight;
    private int outWidth2;
    private int outHeight2;
    private boolean cropChanged = false;
    private boolean adjustEnabled = false;
    private boolean adjustChanged = false;
    private boolean filterChanged = false;
    private boolean focusChanged = false;
    private boolean stickerChanged = false;
    private boolean brightnessChanged = false;
    private int activeMode = -1;
    private int focusBlurSize = 20;
    private float focusTouchX = -1.0F;
    private float focusTouchY = -1.0F;
    private int focusAlpha = 50;
    private TRect cropBounds = new TRect(0, 0, 0, 0);
    private int engineId = -1;
    private boolean beautyEnabled = false;
    float displayScale = 1.0F;
    TAspectInfo aspectInfo = null;

    /**
     * Handles engine events by code. The save result (8) reaches the UI through runOnUiThread, so
     * this method may run off the UI thread.
     */
    @Override
    public void callback(int what, Object obj) {
        switch (what) {
            case 3:
                filterApplying = false;
                beautifyPrepared = false;
                // An applied theme resets the render scale to 1 and closes an open highlight, so
                // activeMode goes back to -1 along with it.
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
                // A null result means the save failed. isSaving is cleared so the user can save
                // again, and the screen stays open.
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
                    cancelled = true;
                    // Only a TSkinBrightParam is accepted. Any other payload leaves the stored
                    // beauty values unchanged.
                    skinBrightParam = new TPhotoEditor.TSkinBrightParam((TPhotoEditor.TSkinBrightParam) obj);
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
                    // Shows the gradient, then sends message 8 to the handler after 800 ms.
                    handler.sendEmptyMessageDelayed(8, 800L);
                }
                break;
        }
    }

    /**
     * Runs rotate (3), crop (2) and flip (9, 10) off the UI thread. doInBackground always returns
     * 0, so onPostResult only learns which task ran.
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
                // Rotate and flip are skipped while busy or while cropping. Crop always runs.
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
            setConfirmEnabled(true);

            if (taskType == 2) {
                // After a crop the current size falls back to the base size.
                currentWidth = baseWidth;
                currentHeight = baseHeight;
            }
        }
    }

    /**
     * Sizes the render view to fit the crop bounds within maxWidth x maxHeight.
     */
    private void updateFrameAndSize() {
        Rect rect = new Rect(cropBounds.getLeft(), cropBounds.getTop(), cropBounds.getRight(), cropBounds.getBottom());
        BPhotoEngine.getInstance(engineId).setFrameRectF(rect);
        int[] size = Utils.getFitInSize(cropBounds.getWidth(), cropBounds.getHeight(), maxWidth, maxHeight);
        updateScaleFactor(size[0]);
        BPhotoEngine.getInstance(engineId).setScaleFactor(scaleFactor);

        ViewGroup.LayoutParams params = textureView.getLayoutParams();
        // When the view already has the target size, no resize follows, so the theme is cancelled
        // here. Otherwise isShowingClip marks that a resize is pending and the stickers are
        // resized first.
        if (params.width == size[0] && params.height == size[1]) {
            BPhotoEngine.getInstance(engineId).cancelTheme(activeMode);
            if(activeMode == 13){
                resetCropCircle();
            }
        } else {
            isShowingClip = true;
            updateStickerSize(size[0], size[1]);
        }

        BPhotoEngine.getInstance(engineId).setRenderViewSize(size[0], size[1]);
    }

    /**
     * An empty theme renders the whole crop bounds. Any other theme renders cropRect, which
     * calcFitRect sets.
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
        // The effect is applied at once only if the view already has the fitted size. Otherwise
        // applyAfterResize defers it until the resize.
        if (params.width == size[0] && params.height == size[1]) {
            BPhotoEngine.getInstance(engineId).applyEffect(currentTheme);
        } else {
            applyAfterResize = true;
            updateStickerSize(size[0], size[1]);
        }
    }

    /**
     * Ratio of the rendered width to fitWidth. For example, width 540 and fitWidth 1080 give 0.5.
     * With an aspect window the ratio is also multiplied by the window's width span.
     */
    private void updateScaleFactor(int width) {
        if (hasAspectWindow && mediaWindow != null) {
            float scaleWidth = mediaWindow.rect.getRight() - mediaWindow.rect.getLeft();
            scaleFactor = (width * scaleWidth) / fitWidth;
        } else {
            scaleFactor = (float) width / fitWidth;
        }
    }

    private boolean hasAspectWindow;
    float scaleFactor = 1.0F;
    TMediaWindow mediaWindow = null;
    private int fitWidth, fitHeight;

    // Fits the aspect window of the current theme into the crop bounds and stores the result in cropRect.
    private int[] calcFitRect(TRect cropBounds) {

        int boundW = cropBounds.getRight() - cropBounds.getLeft();
        int boundH = cropBounds.getBottom() - cropBounds.getTop();
        TTheme theme = currentTheme.theme;
        float fitRectW = 0, fitRectH = 0;
        hasAspectWindow = false;
        mediaWindow = null;

        TAspectInfo info = aspectInfo;
        // Only the first window of the aspect info is used.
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

            // The aspect shape is kept and centred in the bounds. For example, bounds 1000x800
            // with a square window give scaleW 1000 > scaleH 800. That yields 800x800, inset 100
            // on the left and right.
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

    private boolean isCropEnabled;
    private static String fromPage;

    /**
     * Inner focus radius is the crop circle radius; the outer radius is 40 scaled units larger.
     * The touch point is truncated to whole pixels.
     */
    private void applyFocus() {
        BPhotoEngine.getInstance(engineId).setPhotoEditTools(33554436);
        BPhotoEngine.getInstance(engineId).focusSetAlpha(focusAlpha);
        BPhotoEngine.getInstance(engineId).focusSetBlurSize(focusBlurSize);
        BPhotoEngine.getInstance(engineId).setFocusParam((int) cropCircleRadius, (int) cropCircleRadius + ScaleUtils.scale(40), (int) (focusTouchX), (int) (focusTouchY));
        BPhotoEngine.getInstance(engineId).drawFocus();
    }

    /**
     * isSaving blocks re-entry while the waiting dialog is shown.
     */
    private void savePhoto() {
        if (isSaving) {
            return;
        }
        showBTWaittingDialog(getString(R.string.bp_saving_photo), false);
        isSaving = true;
        // The current frame is shown as a still image over the render view while the result is
        // generated.
        snapshotView.setImageBitmap(textureView.getBitmap());
        ViewUtils.setViewVisible(snapshotView);
        // Generation starts only when the saved source file exists and is not empty.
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
     * The result is rendered at the display size with the applied sticker list. The photo
     * parameter points at the saved source file.
     */
    private void startGenerate() {
        photoParam.originalFile = lastSavedPath;
        ResultParams param = new ResultParams();
        param.holder = textureView.getSurfaceTexture();
        param.list = stickerItems2;
        param.width = displayWidth;
        param.height = displayHeight;

        BPhotoEngine.getInstance(engineId).generateResult(param);
        logEvent13("Complete", null, addActionToLog(buildFromLog()));
    }
    private DownloadItem downloadItem;

    /**
     * A result is set only when the save produced a path. Otherwise the activity finishes with the
     * default result.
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

        // Stickers and the display context are released before finish, on both outcomes.
        BPhotoEngine.getInstance(engineId).clearStickerItems();
        BPhotoEngine.getInstance(engineId).unInitDisplayContext();
        finish();
    }

    private void onReturnClicked() {
        logEvent13("Click_Return", null, buildFromLog());
        finishWithCode(false);
    }

    private boolean cancelled = false;
    private SafeHandler handler = new SafeHandler(handlerCallback);
    private boolean isBusy;

    /**
     * Returns the original path and the outWidth2/outHeight2 size, not an edited file. 204 signals
     * success; anything else is RESULT_CANCELED.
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

    public void removeAllStickers() {
        StickerAddPage page = stickerAddPage;
        if (page != null) {
            // iterate backwards because views are removed while looping
            for (int i = page.getChildCount() - 1; i >= 0; i--) {
                // The loop re-checks the index against the live child count, which shrinks as
                // views are removed.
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
                // The engine's sticker list is cleared only when the local list exists.
                BPhotoEngine.getInstance(engineId).clearStickerItems();
            }
        }
    }

    /**
     * Hides every sticker page and its controls. Other children of the page stay as they are.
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
     * Flags are logged as "1" or "0". ftid is added only when both filter ids are set (not -1).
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
            // Null entries are skipped. For ids 12 and 34 the value becomes [12,34], and the key
            // is omitted when no ids remain.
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
     * fromPage is static, so the value is shared by all instances and may be null.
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

    private void logEvent13(String action, String label, HashMap<String, String> info) {
        AliAnalytics.logEventV3("TimelineV3", getPageNameWithId(), action, label, info);
    }

    /**
     * Listens to the controls of one sticker page and finds its item by comparing item.ui with
     * that page.
     */
    public class StickerOnControlListenerImpl implements StickerPage.OnControlClickListener {
        private StickerPage stickerPage;

        StickerOnControlListenerImpl(StickerPage stickerPage) {
            this.stickerPage = stickerPage;
        }

        @Override
        public void onImgClicked() {
        }

        @Override
        public void onDeleteClicked() {
            if (stickerItems != null) {
                for (StickerApplyItem item : stickerItems) {
                    if (stickerPage.equals(item.ui)) {
                        stickerAddPage.removeView(item.ui);
                        stickerItems.remove(item);
                        // Leaves the loop right after removing the item; continuing a for-each
                        // over a changed list would throw ConcurrentModificationException.
                        break;
                    }
                }
            }

            // Reports a change only while stickers remain.
            brightnessChanged = stickerItems != null && !stickerItems.isEmpty();
            refreshConfirmEnabled();
        }

        @Override
        public void onImgTouched() {
            if (stickerItems != null && !stickerItems.isEmpty()) {
                int index = -1;
                for (int i = 0; i < stickerItems.size(); i++) {
                    StickerApplyItem item = stickerItems.get(i);
                    if (!stickerPage.equals(item.ui)) {
                        item.ui.showControl(false);
                    } else {
                        // Only the touched sticker keeps its controls visible, and it is drawn on
                        // top.
                        stickerPage.bringToFront();
                        item.ui.showControl(true);
                        index = i;
                    }
                }

                if (index != -1) {
                    // The touched item moves to the end of the list, so the list order follows the
                    // drawing order. The move happens after the loop to avoid changing the list
                    // while iterating it.
                    StickerApplyItem item = stickerItems.remove(index);
                    stickerItems.add(item);
                }
            }
        }

        @Override
        public void onTextClicked() {
            for (final StickerApplyItem applyItem : stickerItems) {

                if (stickerPage.equals(applyItem.ui)) {
                    ThemeDataNew themeData = applyItem.data;
                    // Only text stickers (stickerType 1) react. textType 0 edits free text, and
                    // textType 1 picks a date.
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
                                    // Empty input keeps the previous text.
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
                                // A two-character backslash-n in the content becomes a real line
                                // break. The result is then used as the date pattern, for example
                                // "yyyy\\nMM" gives year and month on two lines.
                                String content = themeData.content.contains("\\n") ? themeData.content.replaceAll("\\\\n", "\n") : themeData.content;
                                if (!TextUtils.isEmpty(content)) {
                                    dateFormat = new SimpleDateFormat(content, Locale.getDefault());
                                }
                            }
                            showDatePicker(stickerPage, themeData.textType);
                        }
                    }

                    // Only the first matching sticker is handled.
                    break;
                }
            }
        }

        @Override
        public void onStickerChanged() {

        }
    }

    private SimpleDateFormat dateFormat;
    HighlightView highlightView;

    TPhotoEditor.TSkinBrightParam skinBrightParam2 = new TPhotoEditor.TSkinBrightParam();
    TPhotoEditor.TSkinBrightParam skinBrightParam3;

}
