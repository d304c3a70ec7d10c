/*
 * Drives one ad preview inside an Activity. show either displays cached material at once or
 * downloads it behind a wait dialog, then posts the result to the main thread before showing.
 * Every path that cannot show the material shows an error and finishes the Activity, so context
 * must be an Activity. release cancels the download, drops pending posts and the overlay view, and
 * nulls context, which later callbacks check.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.dw.btime.CommonUI;
import com.dw.btime.R;
import com.dw.btime.config.life.BaseActivity;
import com.dw.btime.dto.AdOverlay;
import com.dw.btime.engine.AdScreenMgr;
import com.dw.btime.view.BTAdOverlay;
import com.dw.core.utils.download.DownloadItem;
import com.dw.core.utils.download.DownloadUtils;
import com.dw.core.utils.download.OnDownloadListener;

import java.io.File;

/**
 * Preview of a page overlay ad (types 1002 to 1009) in AdPreViewActivity: the material is
 * downloaded when it is not cached yet, then shown with a BTAdOverlay in preview mode, which
 * counts nothing and stays until it is closed. Closing it closes the preview screen.
 */
public class AdNativePreview {
    private Context context;
    private AdOverlay overlay;
    private BTAdOverlay overlayView;
    private DownloadItem downloadItem;
    /**
     * Main-looper handler, so the download result is handled on the main thread whatever thread
     * the listener is called on.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public AdNativePreview(Context context) {
        this.context = context;
    }

    public void show(FrameLayout parent, AdOverlay overlay) {
        this.overlay = overlay;
        // A cached, non-empty file skips both the download and the wait dialog.
        if (getLocalAdFilePath(overlay) != null) {
            showOverlay(parent);
            return;
        }
        // The first two entries of the result become the DownloadItem's first two arguments.
        String[] saveUrl = AdScreenMgr.getLocalCacheFileName(AdScreenMgr.getImgSrcPath(overlay), overlay.getMaterialType());
        // Without a cache path nothing can be downloaded, so the screen closes at once.
        if (saveUrl == null) {
            CommonUI.showError(context, "广告数据异常: 无法获取下载链接");
            ((Activity) context).finish();
            return;
        }
        // Only a BaseActivity has the wait dialog; any other context downloads without one.
        if (context instanceof BaseActivity) {
            ((BaseActivity) context).showBTWaittingDialog();
        }
        downloadItem = new DownloadItem(saveUrl[0], saveUrl[1], false, new OnDownloadListener() {
            @Override
            public void onDownload(final int resultCode, boolean fromCache, Bitmap bitmap, String url) {
                // Posting moves the result to the main thread, and release can still drop it
                // through removeCallbacksAndMessages.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        onMaterialDownloaded(parent, resultCode);
                    }
                });
            }

            // Nothing is done here; the screen reacts only to onDownload.
            @Override
            public void onError(String url, String errMsg) {
            }

            @Override
            public void onProgress(String url, int progress, int size) {
            }
        });
        DownloadUtils.downloadAsync(downloadItem);
    }

    private void onMaterialDownloaded(FrameLayout parent, int resultCode) {
        // Cleared first, so a later release does not cancel a download that has already finished.
        downloadItem = null;
        // release nulls context, so a result arriving after teardown is dropped.
        if (context == null) {
            return;
        }
        if (context instanceof BaseActivity) {
            ((BaseActivity) context).hideBTWaittingDialog();
        }
        // 0 means success; any other code shows an error and closes the preview.
        if (resultCode == 0) {
            showOverlay(parent);
        } else {
            CommonUI.showError(context, "广告素材下载失败");
            ((Activity) context).finish();
        }
    }

    private void showOverlay(FrameLayout parent) {
        overlayView = new BTAdOverlay(context, null);
        overlayView.setPreview(true);
        overlayView.setOverlay(overlay);
        overlayView.setOnOverlayClickListener(new BTAdOverlay.OnOverlayClickListener() {
            @Override
            public void onOverlayClick(int overlayType, String clickUrl) {
                // A null url is the close button; the preview ends with the overlay.
                if (clickUrl == null && context != null) {
                    ((Activity) context).finish();
                }
            }
        });
        parent.addView(overlayView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        overlayView.onStart();
    }

    /**
     * Null when the material is not cached; a zero-length file counts as absent.
     */
    private String getLocalAdFilePath(AdOverlay overlay) {
        String filepath = AdScreenMgr.getAdFilePath(overlay);
        if (TextUtils.isEmpty(filepath)) {
            return null;
        }
        File file = new File(filepath);
        // A missing or empty file means the material must be downloaded.
        if (!file.exists() || file.length() == 0) {
            return null;
        }
        return filepath;
    }

    public void onPause() {
        if (overlayView != null) {
            // Stops the overlay view's running animation while the screen is paused.
            overlayView.clearAnimation();
        }
    }

    /**
     * Replaces the closing transition with a fade-out when the screen exits.
     */
    public void onExit() {
        if (context != null) {
            ((Activity) context).overridePendingTransition(com.dw.uc.R.anim.fake_anim, R.anim.alpha_out_300ms);
        }
    }

    public void release() {
        if (downloadItem != null) {
            downloadItem.cancel();
            downloadItem = null;
        }
        // Drops a download result that was already posted but has not run yet.
        handler.removeCallbacksAndMessages(null);
        if (overlayView != null) {
            overlayView.onDestroy();
            // The view is detached only when it actually has a ViewGroup parent.
            if (overlayView.getParent() instanceof ViewGroup) {
                ((ViewGroup) overlayView.getParent()).removeView(overlayView);
            }
            overlayView = null;
        }
        // With context null, onMaterialDownloaded and the close listener both do nothing
        // afterwards.
        context = null;
    }
}
