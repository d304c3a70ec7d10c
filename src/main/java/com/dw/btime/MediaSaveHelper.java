/*
 * Saves photos and videos through MediaHelper, downloading them first when no local copy exists.
 * Each entry point checks free storage, resolves a local path and a download URL from a plain
 * path, LocalFileData or FileData, and saves directly if the file exists. Otherwise it shows a
 * waiting dialog and starts a DownloadFileThread whose callback leads to onDownloadFinished, which
 * dismisses the dialog and then saves the file or shows an error. Video downloads on a mobile
 * network first wait for confirmation in a dialog. The instance fields hold one current download
 * thread and dialog, so a new download replaces the previous references.
 */
package com.dw.btime;

import android.graphics.Bitmap;
import android.os.Build;
import android.text.TextUtils;

import com.dw.btime.base_library.config.LocalFileData;
import com.dw.btime.base_library.dialog.BTWaittingDialog;
import com.dw.btime.config.download.DownloadFileThread;
import com.dw.btime.config.life.BaseActivity;
import com.dw.btime.dto.file.FileData;
import com.dw.btime.engine.MediaHelper;
import com.dw.btime.module.qbb_fun.imageloader.ImageUrlImpl;
import com.dw.btime.module.qbb_fun.utils.FileDataUtils;
import com.dw.btime.parent.utils.ImageUrlUtil;
import com.dw.btime.provider.utils.PlayVideoUtils;
import com.dw.btime.view.dialog.v2.BTDialogV2;
import com.dw.core.utils.NetWorkUtils;
import com.dw.core.utils.StorageUtils;

import java.io.File;

public class MediaSaveHelper {

    /**
     * Current download; cancelled from the waiting dialog and cleared in onDownloadFinished.
     */
    private DownloadFileThread downloadThread;
    /**
     * Current waiting dialog; null once it is cancelled or dismissed.
     */
    private BTWaittingDialog waitingDialog;

    /**
     * Static pass-through to MediaHelper; the two-argument overload passes isInternal as true.
     */
    public static void saveVideo(BaseActivity activity, String filePath, boolean isInternal) {
        MediaHelper.saveVideo(activity, filePath, isInternal);
    }
    public static void saveVideo(BaseActivity activity, String filePath) {
        saveVideo(activity, filePath, true);
    }
    public void saveVideo(final BaseActivity activity, final String filePath, final String url) {
        if (activity == null) {
            return;
        }

        // Free space in whole megabytes. Integer division turns 20.9 MB into 20, which is rejected
        // because videos need more than 20.
        long avalSDSize = (StorageUtils.getSDAvailableStore() / (1024 * 1024));
        if (avalSDSize <= 20) {
            CommonUI.showTipInfo(activity, R.string.str_sdcard_no_space);
            return;
        }
        boolean localFile = false;
        // new File(null) throws, so a null filePath simply counts as not local.
        try {
            localFile = new File(filePath).exists();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Needs a save path plus either an existing file or a URL to download into that path.
        if (!TextUtils.isEmpty(filePath) && (localFile || !TextUtils.isEmpty(url))) {
            if (localFile) {
                saveVideo(activity, filePath);
            } else {
                // On mobile data the download waits for the user to confirm in the dialog;
                // otherwise it starts at once.
                if (NetWorkUtils.isMobileNetwork(activity)) {
                    BTDialogV2.showDownloadVideoNotInWifiDlg(activity, new PlayVideoUtils.OnCheckVideoPlayListener() {
                        @Override
                        public void goPlayVideo() {
                            downloadVideo(activity, url, filePath);
                        }
                    });
                } else {
                    downloadVideo(activity, url, filePath);
                }
            }
        }
    }

    public void saveVideo(final BaseActivity activity, boolean isLocal, Object media) {
        if (activity == null) {
            return;
        }
        long avalSDSize = (StorageUtils.getSDAvailableStore() / (1024 * 1024));
        if (avalSDSize <= 20) {
            CommonUI.showTipInfo(activity, R.string.str_sdcard_no_space);
            return;
        }
        if (media == null) {
            return;
        }
        String[] fileUrl = null;
        boolean localFile = false;
        String filePath = null;
        String url = null;
        // media must be LocalFileData when isLocal is true and FileData otherwise, or the cast
        // throws. A local item with no file on disk leaves filePath null, so nothing happens. For
        // remote items, getFileUrl gives the URL at index 0 and the cache path at index 1.
        if(isLocal){
            LocalFileData fileData = (LocalFileData) media;
            filePath = fileData.getSrcFilePath();
            if(new File(filePath).exists()){
                localFile = true;
            }else {
                filePath = null;
            }
        } else {
            FileData fileData = (FileData) media;
            fileUrl = ImageUrlUtil.getFileUrl(fileData);
            if (fileUrl != null) {
                filePath = fileUrl[1];
                url = fileUrl[0];
                if (new File(filePath).exists()) {
                    localFile = true;
                }
            }
        }
        // Same decision as the path-based overload: save an existing file, or else download into
        // the cache path.
        if (filePath != null && (localFile || url != null)) {
            if (localFile) {
                saveVideo(activity, filePath);
            } else {
                final String savePath = filePath;
                if (NetWorkUtils.isMobileNetwork(activity)) {
                    // url is reassigned above and so is not effectively final; it is copied into a
                    // final local for the anonymous listener.
                    final String url2 = url;
                    BTDialogV2.showDownloadVideoNotInWifiDlg(activity, new PlayVideoUtils.OnCheckVideoPlayListener() {
                        @Override
                        public void goPlayVideo() {
                            downloadVideo(activity, url2, savePath);
                        }
                    });
                } else {
                    downloadVideo(activity, url, savePath);
                }
            }
        }
    }

    public void savePhoto(final BaseActivity activity, boolean isLocal, Object media) {
        if (activity == null) {
            return;
        }
        long avalSDSize = (StorageUtils.getSDAvailableStore() / (1024 * 1024));
        // Photos use a 10 MB threshold instead of the 20 MB used for videos.
        if (avalSDSize <= 10) {
            CommonUI.showTipInfo(activity, R.string.str_sdcard_no_space);
            return;
        }

        if (media == null) {
            return;
        }

        boolean localFile = false;
        String filePath = null;
        String url = null;
        if(isLocal){
            LocalFileData fileData = (LocalFileData) media;
            // Local photos use getExistFilePath rather than the source path used for videos.
            filePath = fileData.getExistFilePath();
            if(new File(filePath).exists()){
                localFile = true;
            }else {
                filePath = null;
            }
        } else {
            FileData fileData = (FileData)media;
            String[] fileUrl = null;
            // HEIF files below API level 28 take their URL from getMaxCacheSizeImageUrl; every
            // other file uses the large image URL.
            if (fileData.getFileType() != null && FileDataUtils.isHeif(fileData.getFileType())
                    && Build.VERSION.SDK_INT < 28) {
                fileUrl = ImageUrlImpl.getInstance().getMaxCacheSizeImageUrl(fileData);
            } else {
                fileUrl = ImageUrlUtil.getLargeImageUrl(fileData);
            }

            if(fileUrl != null){
                filePath = fileUrl[1];
                url = fileUrl[0];
                if(new File(filePath).exists()){
                    localFile = true;
                }
            }
        }
        // Stops when there is no path, or when there is neither a local file nor a URL.
        if(filePath == null || (!localFile && url == null)){
            return;
        }
        if(localFile){
            savePhoto(activity, filePath);
        } else {
            // The dialog cannot be closed by touching outside it. Its cancel action drops the
            // dialog reference and cancels the running download.
            waitingDialog = new BTWaittingDialog(activity, true, activity.getResources().getString(R.string.wait_downloading));
            waitingDialog.showWaittingDialog();
            waitingDialog.setCanceledOnTouchOutside(false);
            waitingDialog.setOnBTCancelListener(new BTWaittingDialog.OnBTCancelListener() {
                @Override
                public void onCancel() {
                    waitingDialog = null;
                    if(downloadThread != null){
                        downloadThread.cancel();
                    }
                }
            });
            // Unlike the video path, this callback calls onDownloadFinished directly on the
            // download callback's thread; onDownloadFinished posts its own UI work.
            DownloadFileThread.OnDownloadListener listener = new DownloadFileThread.OnDownloadListener() {
                @Override
                public void onDownload(int result, Bitmap bmp, String srcPath,
                                       String desPath) {
                    onDownloadFinished(activity, result, desPath, false);
                }
                @Override
                public void onProgress(String uflag, String downloadUrl, int progress, int max) {

                }
            };
            downloadThread = new DownloadFileThread(url, filePath, false, listener);
            downloadThread.start();
        }
    }

    /**
     * Shows the cancellable waiting dialog and downloads srcPath to savePath on a
     * DownloadFileThread. Dialog exceptions are swallowed so the download still starts, and an
     * empty source or target does nothing.
     */
    private void downloadVideo(final BaseActivity activity, String srcPath, final String savePath) {
        if (activity == null) {
            return;
        }

        if (!TextUtils.isEmpty(srcPath) && !TextUtils.isEmpty(savePath)) {
            try {
                waitingDialog = new BTWaittingDialog(activity, true, activity.getResources().getString(R.string.wait_downloading));
                waitingDialog.setCanceledOnTouchOutside(false);
                waitingDialog.showWaittingDialog();
                waitingDialog.setOnBTCancelListener(new BTWaittingDialog.OnBTCancelListener() {
                    @Override
                    public void onCancel() {
                        waitingDialog = null;
                        if(downloadThread != null){
                            downloadThread.cancel();
                        }
                    }
                });
            } catch (Exception e) {
            }
            DownloadFileThread.OnDownloadListener listener = new DownloadFileThread.OnDownloadListener() {
                @Override
                public void onDownload(final int result, Bitmap bmp, String srcPath,
                                       final String desPath) {
                    // Moves completion onto the UI thread before onDownloadFinished, so the video
                    // save runs there.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            onDownloadFinished(activity, result, desPath, true);
                        }
                    });

                }
                @Override
                public void onProgress(String uflag, String downloadUrl, int progress, int max) {

                }
            };
            downloadThread = new DownloadFileThread(srcPath, savePath, false, listener);
            downloadThread.start();
        }
    }

    /**
     * Clears the thread reference and dismisses the dialog on the UI thread. It then saves the
     * file as a video or photo when result is 0, or shows the error for any other result code. The
     * save runs on the caller's thread: the UI thread for videos, the download callback thread for
     * photos.
     */
    private void onDownloadFinished(final BaseActivity activity, final int result,
                                    final String desPath, final boolean isVideo){
        if(activity == null){
            return;
        }
        downloadThread = null;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if(waitingDialog != null){
                        waitingDialog.hideWaittingDialog();
                        waitingDialog = null;
                    }
                } catch (Exception e) {
                }
            }
        });
        if (result == 0) {
            if (isVideo) {
                saveVideo(activity, desPath);
            } else {
                savePhoto(activity, desPath);
            }
        } else {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    CommonUI.showError(activity, result);
                }
            });
        }
    }

    /**
     * Delegates to MediaHelper; a null activity is ignored.
     */
    public void savePhoto(BaseActivity activity, String filePath) {
        if(activity == null){
            return;
        }
        MediaHelper.savePhoto(activity, filePath);
    }

}
