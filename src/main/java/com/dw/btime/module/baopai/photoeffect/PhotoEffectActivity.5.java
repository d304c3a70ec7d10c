package com.dw.btime.module.baopai.photoeffect;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.TextureView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import com.dw.bcap.photoengine.TPhotoEditor;
import com.dw.btime.base_library.helper.BTExecutorService;
import com.dw.btime.base_library.utils.BTScreenUtils;
import com.dw.btime.base_library.utils.FileUtils;
import com.dw.btime.config.life.LifeProcessorActivity;
import com.dw.btime.dto.file.FileData;
import com.dw.btime.module.baopai.BPhotoEngine;
import com.dw.btime.module.baopai.R;
import com.dw.btime.module.baopai.SafeHandler;
import com.dw.btime.module.baopai.TMediaWindow;
import com.dw.btime.module.baopai.base.BPConfig;
import com.dw.btime.module.baopai.mgr.BPMgr;
import com.dw.btime.module.baopai.mgr.BPSpMgr;
import com.dw.btime.module.baopai.sticker.StickerApplyItem;
import com.dw.btime.module.baopai.sticker.StickerStoreActivity;
import com.dw.btime.module.baopai.sticker.StickerStoreFragment;
import com.dw.btime.module.baopai.template.PhotoParam;
import com.dw.btime.module.baopai.template.ThemeDataNew;
import com.dw.btime.module.baopai.utils.BPBitmapUtils;
import com.dw.btime.module.baopai.view.HighlightView;
import com.dw.btime.module.qbb_fun.imageloader.ImageUrlImpl;
import com.dw.btime.module.qbb_fun.utils.FileDataUtils;
import com.dw.core.utils.BitmapUtils;
import com.dw.core.utils.ToastUtils;
import com.dw.core.utils.ViewUtils;
import com.dw.core.utils.download.DownloadItem;
import com.dw.core.utils.download.DownloadUtils;
import com.dw.core.utils.download.OnDownloadListener;

import java.io.File;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PhotoEffectActivity extends LifeProcessorActivity implements BPhotoEngine.PhotoEngineListener {
    private long bid;
    private String imagePath; //传进来的filename, 可能是本地或者server
    private String originalPath;
    private String extInfo;

    private String filePath;
    private String lastSavedPath;
    private int outWidth;
    private int outHeight;
    private int outWidth2;
    private int outHeight2;

    private Uri sourceUri;
    private Uri outputUri;
    /**
     * Static, so it is shared by every instance; the most recently created screen overwrites it.
     */
    private static String fromPage;

    private PhotoParam photoParam;
    private ThemeDataNew currentTheme;
    private ThemeDataNew filterTheme;

    private boolean cropChanged = false;

    private boolean blurChanged = false;
    private boolean adjustEnabled = false;
    private boolean adjustChanged = false;
    private boolean filterChanged = false;
    private boolean brightnessChanged = false;

    public boolean isSaving; //是否处于保存状态

    private int currentTab = -1;

    private int activeMode = -1;

    private int padding;
    private int exifOrientation;
    private int screenWidth;
    private int screenHeight;
    private int maxWidth;
    private int maxHeight;
    private int bottomBarHeight;
    private int filterSelectIndex;
    private int imageWidth;
    private int imageHeight;
    private int loadingCount;
    private boolean isFromTemplate;
    private boolean displayContextReady;
    private boolean beautifyPrepared;
    private long prepareStartTime;
    private int engineId = -1;
    private ExecutorService executor = Executors.newCachedThreadPool();
    private SafeHandler handler = new SafeHandler(handlerCallback);
    private boolean cancelled = false;
    private boolean beautyEnabled = false;


    private Bitmap previewBitmap;
    private SurfaceTexture surfaceTexture;
    private DownloadItem downloadItem;


    private String rightButtonText;
    private String backButtonText;
    private boolean exiting;
    // ui variables
    private TextureView textureView;
    private ImageView snapshotView;
    private ImageView previewImage;
    HighlightView highlightView;
    private View loadingView;
    private TextView cuteHintText;

    private PhotoEditBottomView adjustBottomView;
    private PhotoFilterView filterView;
    private ClipRotateBottomView clipRotateBottomView;
    private List<StickerApplyItem> stickerItems2;
    private StickerBottomView stickerBottomView;

    private View stickerOverlayView;
    private PhotoCuteBottomView cuteBottomView;
    TPhotoEditor.TSkinBrightParam skinBrightParam3;

    float touchX;
    float touchY;
    float scale = 1.0F;
    TMediaWindow mediaWindow = null;

    @Override
    public void initIntent(Intent intent) {
        if (intent != null) {
            sourceUri = intent.getData();
            Log.e("PhotoEffectActivity", "initIntent: " + (sourceUri == null ? null : sourceUri.toString()));

            bid = intent.getLongExtra("extra_bid", 0);
            // need_download defaults to false, so template mode is the default and only an
            // explicit true takes the download path.
            isFromTemplate = !intent.getBooleanExtra("need_download", false);
            imagePath = intent.getStringExtra("filename");
            extInfo = intent.getStringExtra("ext_info");
            outWidth = intent.getIntExtra("out_width", 4096);
            outHeight = intent.getIntExtra("out_height", 4096);

            fromPage = intent.getStringExtra("from");
            rightButtonText = intent.getStringExtra("extra_right_btn");
            backButtonText = intent.getStringExtra("extra_left_btn");
        }

        // outWidth/outHeight keep the requested size; only outWidth2/outHeight2 are capped for the
        // engine. For example, a 8000x6000 request keeps 8000x6000 here, and the engine gets the
        // fitted pair only if both values are positive.
        originalPath = imagePath;
        outWidth2 = outWidth;
        outHeight2 = outHeight;
        if (outWidth > 4096 || outHeight > 4096) {
            int[] fitInSize = BitmapUtils.getFitInSize(outWidth, outHeight, 4096, 4096);
            if (fitInSize[0] > 0 && fitInSize[1] > 0) {
                outWidth2 = fitInSize[0];
                outHeight2 = fitInSize[1];
            }
        }
        // The engine is given the capped size before any image is loaded.
        BPhotoEngine.getInstance(engineId).setOutPutSize(outWidth2,outHeight2);

    }

    @Override
    public void initDataV1() {
        super.initDataV1();
        stickerItems2 = BPhotoEngine.getInstance(engineId).getStickerItems();

        // With neither a file name nor a uri nothing is loaded, and setupEditor never runs.
        if (TextUtils.isEmpty(imagePath) && sourceUri == null) {
            return;
        }

        // In template mode a file name takes priority over the uri.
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
            if (!imagePath.contains("http")) {
                filePath = imagePath;
                FileData srcFileData = FileDataUtils.createFileData(filePath);
                if (srcFileData == null) {
                    showDownloadFailDialog();
                    return;
                }
                // Index 0 is the download url and index 1 the local path it is cached to.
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
                // For a remote file the cache file doubles as the thumbnail, so an already-cached
                // download is shown straight away.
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
            // An existing, non-empty thumbnail is shown at once and switches to template mode, so
            // the full image can load later without blocking the screen.
            if (thumbPath != null && FileUtils.isFileExist(thumbPath) && (new File(thumbPath)).length() > 0) {
                thumbExist = true;
                beautyEnabled = true;
                imagePath = thumbPath;
                isFromTemplate = true;
                loadImagePath(thumbPath);
            }

            if (FileUtils.isFileExist(loadPath) && (new File(loadPath)).length() > 0) {
                beautyEnabled = true;
                lastSavedPath = loadPath;
                // The full image is only loaded directly when no thumbnail was shown, so the
                // editor is never set up twice.
                if (!thumbExist) {
                    loadImagePath(lastSavedPath);
                }
            } else {
                if (!thumbExist) {
                    ViewUtils.setViewVisible(loadingView);
                    ViewUtils.setViewInVisible(cuteHintText);
                }
                // without a thumbnail, the downloaded image is shown once it arrives
                final boolean loadOnFinish = !thumbExist;
                downloadItem = new DownloadItem(url, loadPath, false, new OnDownloadListener() {
                    @Override
                    public void onProgress(String url, int dl_total_size, int dl_size) {

                    }

                    @Override
                    public void onDownload(int dl_error, boolean needThumbnail, Bitmap bitmap, String filename) {
                        // Cleared first so onDestroy does not cancel an item that has already
                        // finished.
                        downloadItem = null;
                        if (dl_error == 0) {
                            long t = SystemClock.elapsedRealtime();
                            lastSavedPath = BPBitmapUtils.resizeBitmap(filename);
                            Log.d("PhotoEffectActivity","resizeBitmap cost: "+(SystemClock.elapsedRealtime()-t));
                            if (loadOnFinish) {
                                beautyEnabled = true;
                                imagePath = lastSavedPath;
                                isFromTemplate = true;
                                // The activity may have finished while the download ran; onDestroy
                                // nulls textureView, so this check skips setup on a destroyed
                                // screen.
                                if (!isFinishing() && textureView != null) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                ViewUtils.setViewGone(loadingView);
                                                ViewUtils.setViewVisible(cuteHintText);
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
                            // With a thumbnail already on screen, a failed download does not stop
                            // the user: the thumbnail path becomes the source for saving, and
                            // beautyEnabled is turned off for that generation.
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

    private void loadImagePath(final String path) {
        // Resizing runs off the main thread; the loading view replaces the hint until setupEditor
        // runs on the UI thread.
        if (BPBitmapUtils.needResize(path)) {
            ViewUtils.setViewVisible(loadingView);
            ViewUtils.setViewInVisible(cuteHintText);
            BTExecutorService.execute(new Runnable() {
                @Override
                public void run() {
                    SystemClock.elapsedRealtime();
                    imagePath = BPBitmapUtils.resizeBitmap(path);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ViewUtils.setViewGone(loadingView);
                            ViewUtils.setViewVisible(cuteHintText);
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

    private void loadImageUri(final Uri uri) {
        ViewUtils.setViewVisible(loadingView);
        ViewUtils.setViewInVisible(cuteHintText);
        BTExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                beautyEnabled = true;
                // A uri source has no file path of its own, so the resized copy also becomes the
                // original and the last saved path.
                imagePath = BPBitmapUtils.resizeBitmap(PhotoEffectActivity.this, uri);
                lastSavedPath = imagePath;
                originalPath = imagePath;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ViewUtils.setViewGone(loadingView);
                        ViewUtils.setViewVisible(cuteHintText);
                        setupEditor();
                    }
                });
            }
        });
    }

    private void setupEditor() {
        if (sourceUri != null) {
            // Output goes to the same uri the image came from.
            outputUri = sourceUri;
        }
        loadImageSize();
        photoParam = new PhotoParam();
        photoParam.previewFile = imagePath;
        photoParam.frameData = currentTheme;
        photoParam.filterData = filterTheme;
        BPhotoEngine.getInstance(engineId).setDataSource(photoParam);
        initWaittingDialog();
        if (previewBitmap != null) {
            previewImage.setImageBitmap(previewBitmap);
        }
        int width=imageWidth;
        int height=imageHeight;
        // For 90 or 270 degree EXIF rotation the displayed width and height are swapped before
        // fitting to the screen.
        if (exifOrientation == 90 || exifOrientation == 270) {
            width=imageHeight;
            height=imageWidth;
        }
        maxWidth = screenWidth - padding * 2;
        // The available height is the screen minus the bottom bar, both paddings, and the other
        // reserved heights.
        maxHeight = screenHeight - filterSelectIndex - bottomBarHeight - padding * 2 - loadingCount;

       fitDisplaySize(width,height);
        // Preparation starts only when the image size is known.
        if (width != 0 && height != 0) {
            registerHideDialogReceiver();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        BPhotoEngine.getInstance(engineId).setPhotoEngineListener(this);
        // Rendering resumes only when not saving, the display context is ready and a surface
        // exists, matching the pause condition in onStop.
        if (!isSaving && displayContextReady && surfaceTexture != null) {
            BPhotoEngine.getInstance(engineId).resumeRender(surfaceTexture);
        }
        addLog("View_PicEdit", null, buildFromLog());

        if (filterView != null && filterView.getParent() != null) {
            filterView.resumeLog();
        } else if (stickerBottomView != null && stickerOverlayView.getParent() != null) {
            stickerBottomView.resumeLog();
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        if (!exiting && !isSaving) {
            // The current frame is captured before the stop, so onStop can show this snapshot
            // while rendering is paused.
            snapshotView.setImageBitmap(textureView.getBitmap());
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // exiting is set before leaving, so a closing screen skips the snapshot and the render
        // pause.
        if (!exiting) {
            ViewUtils.setViewVisible(snapshotView);
            if (!isSaving && displayContextReady && surfaceTexture != null) {
                BPhotoEngine.getInstance(engineId).pauseRender();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Static sticker store state is reset, so the next screen starts from a clean scroll
        // position and category.
        StickerStoreActivity.lastCid = -1;
        if (StickerStoreFragment.mCacheScrollY != null) {
            StickerStoreFragment.mCacheScrollY.clear();
        }
        if (downloadItem != null) {
            downloadItem.cancel();
        }
        // The listener is cleared before release, so the engine calls nothing on this finished
        // activity.
        BPhotoEngine.getInstance(engineId).setPhotoEngineListener(null);
        BPhotoEngine.getInstance(engineId).release();
        if(executor != null) {
            try {
                // shutdownNow interrupts a running prepare task; the executor is then nulled, so
                // registerHideDialogReceiver does nothing afterwards.
                executor.shutdownNow();
            } catch (Exception ignored) {
            }
            executor = null;
        }
        // The prepare task checks handler for null, so nulling it keeps a late task from posting
        // message 2.
        handler = null;
        if (textureView != null) {
            textureView.setSurfaceTextureListener(null);
            try {
                SurfaceTexture st = textureView.getSurfaceTexture();
                if(st != null) {
                    st.setOnFrameAvailableListener(null);
                    // The texture is released only on KitKat and later.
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

    @Override
    public void onBackPressed() {
        // Back first dismisses the sticker overlay and records that it was shown, without leaving
        // the screen.
        if (stickerOverlayView != null && stickerOverlayView.getVisibility() == View.VISIBLE) {
            ViewUtils.setViewGone(stickerOverlayView);
            BPSpMgr.getInstance().hasShowStickerOverlay();
            return;
        }
        // While a tool panel is open, back cancels the first attached panel and stays on the
        // screen.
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

        // Unsaved crop, adjust, filter or brightness changes ask for confirmation before leaving.
        if (cropChanged || adjustChanged || adjustEnabled || filterChanged || brightnessChanged) {
            showDiscardDialog();
            return;
        }

        // Marks the screen as closing for onPause and onStop.
        exiting = true;
        onReturnClicked();
    }

    @Override
    public void finish() {
        super.finish();
        // Replaces the default exit animation with a left-to-right slide.
        overridePendingTransition(0, R.anim.left_to_right);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 238 is the sticker store result; a missing id comes back as -1.
        if (requestCode == 238 && resultCode == Activity.RESULT_OK) {
            if (data != null && stickerBottomListener != null) {
                long cid = data.getLongExtra("extra_download_sticker_id", -1);
                String path = data.getStringExtra("extra_download_sticker_file_path");
                stickerBottomListener.onStickerApply(cid, path);
            }
        }
    }

    void registerHideDialogReceiver() {
        // The waiting dialog stays up while the beautified image is prepared; message 2 is sent
        // when preparation ends.
        showBTWaittingDialog(getString(R.string.initing), false);
        // prepareBeautifiedImage
        if (executor != null) {
            prepareStartTime = SystemClock.elapsedRealtime();
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    // A cancelled screen skips preparation entirely.
                    if (cancelled) {
                        return;
                    }
                    try {
                        if (handler != null) {
                            // Set before preparation runs, so it reads true while work is still in
                            // progress.
                            beautifyPrepared = true;
                            BPhotoEngine.getInstance(engineId).prepareBeautifiedImage();
                            handler.sendEmptyMessage(2);
                        }
                    } catch (Exception ignored) {
                    }
                }
            });
        }
    }
}
