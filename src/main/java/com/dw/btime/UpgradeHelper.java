package com.dw.btime;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.dw.btime.base_library.utils.AppUtils;
import com.dw.btime.config.download.DownloadFileThread;
import com.dw.btime.config.item.UpdateVersionItem;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.view.dialog.BTUpgradeDialog;

import java.io.File;
import java.lang.ref.WeakReference;

/**
 * The download thread, handler, state and progress are static, so they outlive any single dialog.
 * releaseUI drops only the dialog; releaseThreads cancels the download and zeroes the counters.
 */
public class UpgradeHelper {
    private static final int EVENT_SHOW_PROGRESS = 111;
    private static final int EVENT_DOWNLOAD_OK = 112;
    private static final int EVENT_INSTALL_APP = 113;
    private static final int EVENT_DOWNLOAD_FAIL = 114;
    private static final int EVENT_DISMISS_DIALOG = 115;

    private static UpgradeHelper instance;
    private BTUpgradeDialog dialog;
    private static DownloadFileThread downloadThread;
    private static int state;
    private static int progress;
    private static UpgradeDialogHandler handler;

    public static UpgradeHelper showUpgradeDialog(Context context, String from) {
        UpdateVersionItem updateVersionItem = BTEngine.singleton().getConfig().getUpdateVersionItem();
        if (updateVersionItem != null && updateVersionItem.isHasNewVersion()) {
            int versionCode = BTEngine.singleton().getConfigHandler().getVersionCode();
            if (updateVersionItem.getLastVersionCode() > versionCode) {
                // An item is shown once unless forbidUseApp is set; in that case it is shown on
                // every call. The shown mark is persisted before the dialog is requested.
                if (!updateVersionItem.isShown() || updateVersionItem.isForbidUseApp()) {
                    updateVersionItem.setShown(true);
                    BTEngine.singleton().getConfig().setUpdateVersionItem(updateVersionItem);
                    // Both branches make the same call; the only difference is that the first one
                    // creates the shared instance.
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
        // Null when no dialog has ever been requested in this process.
        return instance;
    }

    public UpgradeHelper showUpgradeDialog(final Context context, final String downloadUrl, String des, String upgradeTitle,
                                  String updateButtonText, String encryptionCode, String from, String version, String logTrackInfo, boolean showCancel, boolean forbidUseApp) {

        return this;
    }

    public static void release() {
        release(true);
    }

    /**
     * Passing false only drops the dialog references and leaves the dialog itself as it is.
     */
    public static void release(boolean callDismiss) {
        if (instance != null) {
            instance.releaseUI(callDismiss);
        }
    }

    public BTUpgradeDialog getUpgradeDialog(){
        return dialog;
    }

    public void releaseUI(boolean callDismiss) {
        if (dialog != null && callDismiss) {
            dialog.dismiss();
        }
        dialog = null;
        if (handler != null) {
            handler.setDialog(null);
        }
    }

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

    /**
     * Holds weak references so queued messages do not keep the dialog or Context alive. Each
     * branch returns quietly once its referent is gone.
     */
    static class UpgradeDialogHandler extends Handler {
        WeakReference<BTUpgradeDialog> dialogRef;
        WeakReference<Context> contextRef;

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
                // The progress bar is set to 100 before dismissing, so the dialog's last state
                // reads as complete.
                dialog.showProgress(false, 100);
                dialog.dismiss();
            } else if (msg.what == EVENT_INSTALL_APP && msg.obj != null && msg.obj instanceof String) {
                Context context = contextRef.get();
                if (context == null) {
                    return;
                }
                BTUpgradeDialog dialog = dialogRef.get();
                if (dialog == null) {
                    return;
                }
                dialog.dismiss();
                // The message payload is the local path of the downloaded package.
                File updateFile = new File((String) msg.obj);
                String providerName = context.getString(R.string.install_provider);
                AppUtils.install(context, updateFile, providerName);
                // Resets static download state after handing off to the installer, so a later
                // dialog starts from zero.
                releaseThreads();
            }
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
