/*
 * Shows the upgrade dialog built from the configured UpdateVersionItem, downloads the package on a
 * DownloadFileThread and installs it once its MD5 matches. The thread, state, progress and handler
 * are static, so they outlive a released dialog. A dialog shown again during a download opens in
 * progress mode, and the shared handler is pointed at it. Thread callbacks only post messages to
 * UpgradeDialogHandler, which runs on the main looper, updates the dialog through weak references,
 * then installs and calls releaseThreads. releaseUI drops the dialog but leaves the download
 * running; releaseThreads cancels it and resets the static state.
 */
package com.dw.btime;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.dw.btime.base_library.config.FileConfig;
import com.dw.btime.base_library.utils.AppUtils;
import com.dw.btime.config.download.DownloadFileThread;
import com.dw.btime.config.item.UpdateVersionItem;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.view.dialog.BTUpgradeDialog;
import com.dw.core.utils.MD5Digest;

import java.io.File;
import java.lang.ref.WeakReference;
import java.security.NoSuchAlgorithmException;

public class UpgradeHelper {
    private static final int EVENT_SHOW_PROGRESS = 111;
    private static final int EVENT_DOWNLOAD_OK = 112;
    private static final int EVENT_INSTALL_APP = 113;
    private static final int EVENT_DOWNLOAD_FAIL = 114;
    private static final int EVENT_DISMISS_DIALOG = 115;
    /**
     * state is 0 when idle and this value while a download runs; progress holds its last
     * percentage.
     */
    private static final int STATE_DOWNLOADING = 1;

    private static UpgradeHelper instance;
    private BTUpgradeDialog dialog;
    private static DownloadFileThread downloadThread;
    private static int state;
    private static int progress;
    private static UpgradeDialogHandler handler;

    /**
     * Shows a dialog only when the config reports a newer version code than the installed one and
     * the item is either not yet shown or forbidUseApp is set. So an optional upgrade appears
     * once, while a forced one appears on every call. The shown mark is saved before the dialog
     * opens. The returned instance is null until a dialog has been requested once.
     */
    public static UpgradeHelper showUpgradeDialog(Context context, String from) {
        UpdateVersionItem updateVersionItem = BTEngine.singleton().getConfig().getUpdateVersionItem();
        if (updateVersionItem != null && updateVersionItem.isHasNewVersion()) {
            int versionCode = BTEngine.singleton().getConfigHandler().getVersionCode();
            if (updateVersionItem.getLastVersionCode() > versionCode) {
                if (!updateVersionItem.isShown() || updateVersionItem.isForbidUseApp()) {
                    updateVersionItem.setShown(true);
                    BTEngine.singleton().getConfig().setUpdateVersionItem(updateVersionItem);
                    // The instance is created once and reused, so later calls reset and refill the
                    // same dialog.
                    if (instance == null) {
                        instance = new UpgradeHelper();
                        instance.showUpgradeDialog(context,
                                updateVersionItem.getDownloadUrl(),
                                updateVersionItem.getDes(),
                                updateVersionItem.getUpgradeTitle(),
                                updateVersionItem.getUpdateButtonText(),
                                updateVersionItem.getEncryptionCode(),
                                from,
                                updateVersionItem.getVersion(),
                                updateVersionItem.getLogTrackInfo(),
                                updateVersionItem.isCanCancel(),
                                updateVersionItem.isForbidUseApp());
                    } else {
                        instance.showUpgradeDialog(context,
                                updateVersionItem.getDownloadUrl(),
                                updateVersionItem.getDes(),
                                updateVersionItem.getUpgradeTitle(),
                                updateVersionItem.getUpdateButtonText(),
                                updateVersionItem.getEncryptionCode(),
                                from,
                                updateVersionItem.getVersion(),
                                updateVersionItem.getLogTrackInfo(),
                                updateVersionItem.isCanCancel(),
                                updateVersionItem.isForbidUseApp());
                    }
                }
            }
        }
        return instance;
    }

    /**
     * Shows the dialog of a new version. Its button downloads the package into the APK cache and,
     * once the file's MD5 matches encryptionCode, hands it to the installer; a download already
     * running shows its progress instead.
     */
    public UpgradeHelper showUpgradeDialog(final Context context, final String downloadUrl, String des, String upgradeTitle,
                                  String updateButtonText, final String encryptionCode, String from, String version, String logTrackInfo, boolean showCancel, boolean forbidUseApp) {
        // Without a context, a download URL or the expected MD5, no dialog is built and the
        // current instance is returned unchanged.
        if (context == null || TextUtils.isEmpty(downloadUrl) || TextUtils.isEmpty(encryptionCode)) {
            return this;
        }
        if (dialog == null) {
            dialog = new BTUpgradeDialog(context);
        } else {
            dialog.reset();
        }
        dialog.setTitle(upgradeTitle);
        dialog.setContent(des);
        dialog.setBtnStr(updateButtonText);
        dialog.setForbidUseApp(forbidUseApp);
        dialog.showClose(showCancel);
        // The handler is created once with the application context, so installing can still
        // proceed after the showing activity is gone. Later calls only swap its dialog.
        if (handler == null) {
            handler = new UpgradeDialogHandler(dialog, context.getApplicationContext());
        } else {
            handler.setDialog(dialog);
        }
        // A download started from an earlier dialog keeps running, so the new dialog resumes at
        // the saved percentage with its button hidden.
        if (state == STATE_DOWNLOADING) {
            dialog.showProgress(true, progress);
            dialog.showUpgradeBtn(false);
        }
        dialog.setOnUpgradeDialogListener(new BTUpgradeDialog.OnUpgradeDialogListener() {
            @Override
            public void onUpgradeStartClick() {
                // Taps during a download are ignored, so only one download thread is started at a
                // time.
                if (state != STATE_DOWNLOADING) {
                    startDownload(downloadUrl, encryptionCode);
                }
            }

            @Override
            public void onPressCancel() {
            }
        });
        dialog.show(context);
        return this;
    }

    private static void startDownload(String url, final String md5) {
        String name;
        try {
            // The file name is the MD5 of the URL, so the same URL always writes to the same file
            // in the APK cache. If MD5 is unavailable, the fixed name is used.
            name = new MD5Digest().md5crypt(url) + ".apk";
        } catch (NoSuchAlgorithmException e) {
            name = "upgrade.apk";
        }
        // State is set before the thread starts, so a second tap that arrives while it starts up
        // is already blocked.
        state = STATE_DOWNLOADING;
        progress = 0;
        downloadThread = new DownloadFileThread(url, new File(FileConfig.getQbbApkCacheDir(), name).getPath(), false,
                new DownloadFileThread.OnDownloadListener() {
                    @Override
                    public void onDownload(int status, Bitmap bitmap, String url, String targetPath) {
                        // Cleared on every outcome, so a failed download can be retried from the
                        // button.
                        state = 0;
                        // The static handler is read once into a local, because releaseThreads may
                        // set it to null. After that, finished downloads are dropped silently.
                        Handler h = handler;
                        if (h == null) {
                            return;
                        }
                        // Status 0 with a matching MD5 counts as success. Any other status or a
                        // mismatch deletes the file and posts the failure message.
                        if (status == 0 && md5.equalsIgnoreCase(MD5Digest.getFileMD5(targetPath))) {
                            h.sendEmptyMessage(EVENT_DOWNLOAD_OK);
                            // Both messages go to the same looper in order, so the dialog is
                            // updated before the installer starts.
                            h.sendMessage(h.obtainMessage(EVENT_INSTALL_APP, targetPath));
                        } else {
                            new File(targetPath).delete();
                            h.sendEmptyMessage(EVENT_DOWNLOAD_FAIL);
                        }
                    }

                    @Override
                    public void onProgress(String url, String targetPath, int downloadedSize, int totalSize) {
                        Handler h = handler;
                        if (h != null && totalSize > 0) {
                            // Multiplying as long avoids int overflow. For example, 30,000,000 of
                            // 60,000,000 bytes gives 3,000,000,000 in the intermediate step, which
                            // does not fit an int; as a long it yields 50.
                            progress = (int) (downloadedSize * 100L / totalSize);
                            h.sendMessage(h.obtainMessage(EVENT_SHOW_PROGRESS, progress));
                        }
                    }
                });
        downloadThread.start();
    }

    public static void release() {
        release(true);
    }

    public static void release(boolean callDismiss) {
        if (instance != null) {
            instance.releaseUI(callDismiss);
        }
    }

    public BTUpgradeDialog getUpgradeDialog(){
        return dialog;
    }

    /**
     * Stops only the UI: any download keeps running, and its messages find no dialog and skip the
     * dialog updates.
     */
    public void releaseUI(boolean callDismiss) {
        if (dialog != null && callDismiss) {
            dialog.dismiss();
        }
        dialog = null;
        if (handler != null) {
            handler.setDialog(null);
        }
    }

    /**
     * Cancels the download and removes pending progress, success and install messages. It then
     * nulls the handler, so later thread callbacks return early and the next showUpgradeDialog
     * creates a new handler.
     */
    public static void releaseThreads() {
        if (downloadThread != null) {
            downloadThread.cancel();
            downloadThread = null;
        }
        if (handler != null) {
            handler.removeMessages(EVENT_SHOW_PROGRESS);
            handler.removeMessages(EVENT_DOWNLOAD_OK);
            handler.removeMessages(EVENT_INSTALL_APP);
            handler = null;
        }
        state = 0;
        progress = 0;
    }

    static class UpgradeDialogHandler extends Handler {
        WeakReference<BTUpgradeDialog> dialogRef;
        WeakReference<Context> contextRef;

        UpgradeDialogHandler(BTUpgradeDialog dialog, Context context) {
            // Bound to the main looper, so dialog and install calls run on the UI thread whichever
            // thread sends the message.
            super(Looper.getMainLooper());
            dialogRef = new WeakReference<BTUpgradeDialog>(dialog);
            contextRef = new WeakReference<Context>(context);
        }

        /**
         * A null argument clears the reference, so later messages find no dialog.
         */
        public void setDialog(BTUpgradeDialog dialog) {
            dialogRef.clear();
            if (dialog != null) {
                dialogRef = new WeakReference<BTUpgradeDialog>(dialog);
            }
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == EVENT_SHOW_PROGRESS && msg.obj instanceof Integer) {
                BTUpgradeDialog dialog = dialogRef.get();
                if (dialog == null) {
                    return;
                }
                dialog.showProgress(true, (Integer) (msg.obj));
                dialog.showUpgradeBtn(false);
            } else if (msg.what == EVENT_DISMISS_DIALOG) {
                BTUpgradeDialog dialog = dialogRef.get();
                if (dialog == null) {
                    return;
                }
                dialog.dismiss();
            } else if (msg.what == EVENT_DOWNLOAD_OK) {
                BTUpgradeDialog dialog = dialogRef.get();
                if (dialog == null) {
                    return;
                }
                dialog.showUpgradeBtn(true);
                dialog.showProgress(false, 100);
                dialog.dismiss();
            } else if (msg.what == EVENT_INSTALL_APP && msg.obj != null && msg.obj instanceof String) {
                Context context = contextRef.get();
                if (context == null) {
                    return;
                }
                BTUpgradeDialog dialog = dialogRef.get();
                if (dialog != null) {
                    dialog.dismiss();
                }
                File updateFile = new File((String) msg.obj);
                String providerName = context.getString(R.string.install_provider);
                AppUtils.install(context, updateFile, providerName);
                releaseThreads();
            }
            // The failure branch is a separate if. It dismisses the dialog and shows the tip, but
            // shows nothing if the dialog has already been released.
            if (msg.what == EVENT_DOWNLOAD_FAIL) {
                BTUpgradeDialog dialog = dialogRef.get();
                if (dialog == null) {
                    return;
                }
                dialog.dismiss();
                Context context = contextRef.get();
                if (context == null) {
                    return;
                }
                CommonUI.showTipInfo(context, R.string.str_settings_upgrade_download_fail);
            }
        }
    }

}
