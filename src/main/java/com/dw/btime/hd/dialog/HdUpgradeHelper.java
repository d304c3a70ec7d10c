/*
 * Shows an upgrade dialog for a new APK and drives its download, MD5 check and install.
 * showUpgradeDialog takes one of three paths. If a cached file exists, a click verifies it off the
 * main thread and then installs it or reports failure. If a download is already running, the
 * dialog just shows its progress. Otherwise it builds an unstarted download thread that a click
 * starts after a network check. The download thread, handler and progress counters are static, so
 * they outlive any helper instance. The download listener posts numbered messages to that handler,
 * which reaches the dialog and context through weak references. releaseUI detaches only the
 * dialog, while releaseThreads cancels the download and resets all shared state; the handler also
 * calls it after install.
 */
package com.dw.btime.hd.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.dw.btime.base_library.config.FileConfig;
import com.dw.btime.base_library.dialog.DWDialog;
import com.dw.btime.base_library.helper.BTExecutorService;
import com.dw.btime.base_library.mgr.ActivityStack;
import com.dw.btime.base_library.utils.AppUtils;
import com.dw.btime.base_library.utils.DWNetWorkUtils;
import com.dw.btime.base_library.utils.FileUtils;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.config.download.DownloadFileThread;
import com.dw.btime.data.ConfigProvider;
import com.dw.btime.hd.R;
import com.dw.btime.hd.utils.HDCommonUtils;
import com.dw.core.utils.MD5Digest;
import com.dw.router.QbbRouter;

import java.io.File;
import java.lang.ref.WeakReference;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;

public class HdUpgradeHelper {
    /**
     * Kept across calls so a second showUpgradeDialog on the same helper resets and reuses the
     * dialog instead of building another.
     */
    private HdUpgradeDialog upgradeDialog;
    private Context appContext;
    /**
     * Static, so a download started by one helper keeps reporting to whichever dialog the latest
     * helper binds to it.
     */
    private static UpgradeHandler upgradeHandler;
    private static DownloadFileThread downloadThread;

    /**
     * progress is the last computed percentage and lastProgress the last one sent to the handler;
     * releaseThreads resets both to 0.
     */
    private static int progress;
    private static int lastProgress;
    public HdUpgradeDialog getUpgradeDialog() {
        return upgradeDialog;
    }

    public HdUpgradeHelper() {
    }

    /**
     *
     * @param context
     * @param serverUrl
     * @param content  更新内容
     * @param title
     * @param btnStr
     * @param serverMd5  远程文件的md5
     * @param logPage
     * @param newVersion
     * @param logTitle
     * @param hideClose
     */
    public HdUpgradeHelper showUpgradeDialog(final Context context, final String serverUrl, String content,
                                             String title, String btnStr, final String serverMd5,
                                             final String logPage, final String newVersion,
                                             final String logTitle , boolean hideClose) {
        // Both the URL and the expected MD5 are required, because the MD5 is the only check on a
        // cached or downloaded file; the method returns this so calls can chain.
        if (TextUtils.isEmpty(serverUrl) || TextUtils.isEmpty(serverMd5)) {
            return this;
        }
        if (!(context instanceof Activity)) {
            return this;
        }
        Activity curActivity = ActivityStack.getTopActivity();
        if (curActivity == null) {
            return this;
        }
        // Only the activity currently on top of the stack may show the dialog; any other context
        // returns without touching the dialog or handler.
        if (curActivity != context) {
            return this;
        }
        // The handler keeps the application context, so the install step can still get a context
        // after this activity goes away.
        appContext = context.getApplicationContext();
        String cacheDir = FileConfig.getQbbApkCacheDir();
        if (upgradeDialog == null) {
            upgradeDialog = new HdUpgradeDialog(context);
        } else {
            upgradeDialog.reset();
        }
        upgradeDialog.setContent(content);
        upgradeDialog.setBtnStr(btnStr);
        upgradeDialog.setTitle(title);
        upgradeDialog.showClose(hideClose);
        // Rebinding an existing handler makes progress messages from a download that is already
        // running reach the new dialog.
        if (upgradeHandler == null) {
            upgradeHandler = new HdUpgradeHelper.UpgradeHandler(upgradeDialog, appContext);
        } else {
            upgradeHandler.setDialog(upgradeDialog);
            upgradeHandler.setContext(appContext);
        }
        // The name is the MD5 of the URL plus ".apk", so the same URL always maps to the same
        // cached file, which is what lets the exists() check below find an earlier download.
        String apkName = getApkFileName(appContext, serverUrl);
        final File apkFile = new File(cacheDir, apkName);
        //文件已存在
        if (apkFile.exists()) {
            upgradeDialog.setOnUpgradeDialogListener(new HdUpgradeDialog.OnUpgradeDialogListener() {
                @Override
                public void onUpgradeStartClick() {
                    logEvent(logPage, "Click_Update_Now", logTitle, buildVersionParams(newVersion));
                    // Hashing a whole APK runs on the executor; the static handler is copied to a
                    // local because releaseThreads can set the field to null at any time.
                    BTExecutorService.execute(new Runnable() {
                        @Override
                        public void run() {
                            UpgradeHandler handler = upgradeHandler;
                            if (handler == null) {
                                return;
                            }
                            String localPath = apkFile.getPath();
                            boolean needDownload = true;
                            // Existence is checked again because the file may have been deleted
                            // between showing the dialog and the click.
                            if (apkFile.exists()) {
                                String md5 = MD5Digest.getFileMD5(localPath);
                                // A match sends 113 with the path to install it; a mismatch
                                // deletes the file. When no valid file remains, 114 dismisses the
                                // dialog and shows the download-fail tip.
                                if (!TextUtils.isEmpty(md5) && md5.equals(serverMd5)) {
                                    needDownload = false;
                                    Message msg = handler.obtainMessage();
                                    msg.what = 113;
                                    msg.obj = apkFile.getPath();
                                    handler.sendMessage(msg);
                                } else {
                                    deleteLocalFile(localPath);
                                }
                            }
                            if (needDownload) {
                                Message msg = handler.obtainMessage();
                                msg.what = 114;
                                handler.sendMessage(msg);
                            }
                        }
                    });
                    upgradeDialog.dismiss();
                }

                @Override
                public void onPressCancel() {
                    logEvent(logPage, "Cancel_Update", buildVersionParams(newVersion));
                }

                @Override
                public void onUpgradeCancelClick() {
                    openMainPage(context);
                }
            });
            // For a cached file the progress bar is hidden and only the upgrade button is offered.
            upgradeDialog.showProgress(false, progress);
            upgradeDialog.showUpgradeBtn(true);
            upgradeDialog.show();
            logEvent(logPage, "View_Update", logTitle, buildVersionParams(newVersion));
            return this;
        }
        //文件不存在 查询是否已下载并且在下载中
        boolean hasLoading = false;
        // A thread counts as loading only after start() and before it ends: NEW means it was built
        // but not yet started, and TERMINATED means it is done.
        if (downloadThread != null && downloadThread.getState() != Thread.State.TERMINATED && downloadThread.getState() != Thread.State.NEW) {
            hasLoading = true;
        }
        // While a download is running, the dialog shows its current percentage and hides the
        // button, and no new thread is created.
        if (hasLoading && progress >= 0 && progress <= 100) {
            upgradeDialog.showProgress(true, progress);
            upgradeDialog.showUpgradeBtn(false);
            upgradeDialog.show();
            logEvent(logPage, "View_Update", logTitle, buildVersionParams(newVersion));
            return this;
        }
        //显示下载弹窗
        downloadThread = null;
        startDownload(serverUrl, apkFile.getPath(), serverMd5, logPage);
        upgradeDialog.setOnUpgradeDialogListener(new HdUpgradeDialog.OnUpgradeDialogListener() {
            @Override
            public void onUpgradeStartClick() {
                logEvent(logPage, "Click_Update_Now",logTitle, buildVersionParams(newVersion));
                // If the network check fails, the click does nothing more; on network type 0 the
                // thread is started instead from the mobile-data prompt's positive button.
                if (!canDownloadNow(context)) {
                    return;
                }
                // Only a NEW thread is started, because calling start() twice on a Thread throws
                // IllegalThreadStateException; a repeated click after start is ignored.
                if (downloadThread!= null && downloadThread.getState() == Thread.State.NEW) {
                    downloadThread.start();
                }
            }

            @Override
            public void onPressCancel() {
                logEvent(logPage, "Cancel_Update", buildVersionParams(newVersion));
            }

            @Override
            public void onUpgradeCancelClick() {
                openMainPage(context);
            }
        });
        upgradeDialog.show();
        logEvent(logPage, "View_Update", logTitle, buildVersionParams(newVersion));
        return this;
    }
    /**
     * Navigates to the main route with CLEAR_TOP, and any router exception is printed and
     * swallowed.
     */
    private void openMainPage(Context context) {
        try {
            QbbRouter.with(context).build("qbb6url://app/main")
                    .withFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT)
                    .go();
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    private void startDownload(String serverUrl, String localFile, String serverMd5, String pageName) {
        downloadThread = new UpgradeDownloadThread(serverUrl, localFile, false,
                new UpgradeDownloadListener(pageName, serverMd5));
    }
    /**
     * An empty URL returns the bare app name with no ".apk"; an MD5 failure uses the app name with
     * ".apk" appended.
     */
    private String getApkFileName(Context context, String url) {
        if (TextUtils.isEmpty(url)) {
            return context.getString(R.string.app_name);
        }
        String name;
        try {
            name = new MD5Digest().md5crypt(url);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            name = context.getString(R.string.app_name);
        }
        name += ".apk";
        return name;
    }

    /**
     * Returns true only for network type 1. Type 0 shows the mobile-data prompt and returns false,
     * no network shows a tip, and any other type returns false silently.
     */
    private boolean canDownloadNow(Context context) {
        if (DWNetWorkUtils.networkIsAvailable(context)) {
            int currentNetType = DWNetWorkUtils.getNetworkType(context);
            if (currentNetType == 1) {
                return true;
            } else if (currentNetType == 0) {
                showMobileDataPrompt(context);
                return false;
            }
        } else {
            HDCommonUtils.showTipInfo(context, R.string.str_net_not_avaliable);
            return false;
        }
        return false;
    }

    private void showMobileDataPrompt(Context context) {
        if (context == null) {
            return;
        }
        // DWDialog needs an Activity context, so other contexts skip the prompt and the download
        // stays unstarted.
        if (!(context instanceof Activity)) {
            return;
        }
        DWDialog.showCommonDialog(context,
                R.string.str_flow_prompt, R.string.str_download_apk_in_not_wifi_tip,
                R.layout.bt_custom_hdialog, false,
                R.string.continue_string, R.string.cancel,
                new DWDialog.OnDlgClickListener() {
                    @Override
                    public void onPositiveClick() {
                        // The same NEW-state guard as the dialog button, so confirming after the
                        // thread has already started does nothing.
                        if (downloadThread != null && downloadThread.getState() == Thread.State.NEW) {
                            downloadThread.start();
                        }
                    }

                    @Override
                    public void onNegativeClick() {
                        if (upgradeDialog != null)
                            upgradeDialog.dismiss();
                    }
                });
    }

    /**
     * Handles both a directory and a plain file; a missing path matches neither branch and nothing
     * happens, and exceptions are printed and ignored.
     */
    private static void deleteLocalFile(String localFile) {
        try {
            File file = new File(localFile);
            if (file.isDirectory()) {
                FileUtils.deleteFolder(file);
            } else if (file.isFile()) {
                FileUtils.deleteFile(localFile);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Leaves the download running; with the handler's dialog reference cleared, dialog-related
     * messages are dropped until another dialog is bound.
     */
    public void releaseUI() {
        if (upgradeDialog != null) {
            upgradeDialog.dismiss();
            upgradeDialog = null;
        }
        upgradeDialog = null;
        if (upgradeHandler != null) {
            upgradeHandler.setDialog(null);
        }
    }
    /**
     * Cancels the download and resets the shared static state; the handler also calls this right
     * after starting an install.
     */
    public static void releaseThreads() {
        if (downloadThread!= null) {
            downloadThread.cancel();
            downloadThread= null;
        }
        if (upgradeHandler != null) {
            upgradeHandler.removeMessages(111);
            upgradeHandler.removeMessages(112);
            upgradeHandler.removeMessages(113);
            upgradeHandler = null;
        }
        progress = 0;
        lastProgress = 0;
    }

    /**
     * Static so it holds no implicit reference to a helper; the weak references keep it from
     * holding the dialog or context alive.
     */
    static class UpgradeHandler extends Handler {
        WeakReference<HdUpgradeDialog> dialogRef;
        WeakReference<Context> contextRef;

        public UpgradeHandler(HdUpgradeDialog dialog, Context context) {
            dialogRef = new WeakReference<>(dialog);
            contextRef = new WeakReference<>(context);
        }

        /**
         * Passing null leaves the reference cleared, so get() returns null and every dialog branch
         * in handleMessage returns early.
         */
        public void setDialog(HdUpgradeDialog dialog) {
            dialogRef.clear();
            if (dialog != null) {
                dialogRef = new WeakReference<>(dialog);
            }
        }

        public void setContext(Context context) {
            contextRef.clear();
            if (context != null) {
                contextRef = new WeakReference<>(context);
            }
        }
        @Override
        public void handleMessage(Message msg) {
            // 111: progress, 112: download finished, 113: install, 114: fail with tip, 115: download fail
            if (msg.what == 111 && msg.obj instanceof Integer) {
                HdUpgradeDialog upgradeDialog = dialogRef.get();
                if (upgradeDialog == null) return;
                upgradeDialog.showProgress(true, ((Integer) msg.obj).intValue());
                upgradeDialog.showUpgradeBtn(false);
            } else if (msg.what == 115) {
                HdUpgradeDialog upgradeDialog = dialogRef.get();
                if (upgradeDialog == null) return;
                upgradeDialog.dismiss();
            } else if (msg.what == 112) {
                // Download finished: the dialog is put into its completed state and then
                // dismissed, before the install message that follows it.
                HdUpgradeDialog upgradeDialog = dialogRef.get();
                if (upgradeDialog == null) return;
                upgradeDialog.showUpgradeBtn(true);
                upgradeDialog.showProgress(false, 100);
                upgradeDialog.dismiss();
            } else if (msg.what == 113) {
                if (msg.obj == null || !(msg.obj instanceof String)) {
                    return;
                }
                Context context = contextRef.get();
                if (context == null) return;
                File file = new File((String) msg.obj);
                AppUtils.installApk(context, file, context.getString(R.string.install_provider));
                HdUpgradeHelper.releaseThreads();
            }
            // No earlier branch handles 114, so this separate if works like the chain above. The
            // tip needs both the dialog and the context: if the dialog is already gone, no tip is
            // shown.
            if (msg.what == 114) {
                HdUpgradeDialog upgradeDialog = dialogRef.get();
                if (upgradeDialog == null) return;
                upgradeDialog.dismiss();
                Context context = contextRef.get();
                if (context == null) return;
                HDCommonUtils.showTipInfo(context, R.string.str_settings_upgrade_download_fail);
            }
        }
    }
    /**
     * Reads the static handler on each callback, so after releaseThreads every callback returns
     * without sending anything.
     */
    static class UpgradeDownloadListener implements DownloadFileThread.OnDownloadListener {
        private String pageName;
        private String serverMd5;

        public UpgradeDownloadListener(String pageName, String serverMd5) {
            this.pageName = pageName;
            this.serverMd5 = serverMd5;
        }
        @Override
        public void onDownload(int result, Bitmap bitmap, String url, String localPath) {
            UpgradeHandler handler = upgradeHandler;
            if (handler == null) return;
            // Result 0 takes the success path. The file is hashed and compared with the server
            // MD5, and a mismatch or empty hash deletes the file and sends 114. A match sends 112
            // and then 113, in that order, so the dialog is closed before install begins.
            if (result == 0) {
                logEvent(pageName, "Download_Success");
                Message msg = null;
                String md5 = MD5Digest.getFileMD5(localPath);
                HashMap<String, String> viewExtra = new HashMap<>();
                viewExtra.put("Url", url);
                viewExtra.put("fileMd5", md5);
                viewExtra.put("serverMd5", serverMd5);
                if (TextUtils.isEmpty(md5) || !md5.equals(serverMd5)) {
                    logEvent(pageName, "UpdateApp_Fail", viewExtra);
                    deleteLocalFile(localPath);
                    msg = handler.obtainMessage();
                    msg.what = 114;
                    handler.sendMessage(msg);
                    return;
                }
                logEvent(pageName, "UpdateApp_Success", viewExtra);
                msg = handler.obtainMessage();
                msg.what = 112;
                handler.sendMessage(msg);
                msg = handler.obtainMessage();
                msg.what = 113;
                msg.obj = localPath;
                handler.sendMessage(msg);
            } else {
                // Any nonzero result dismisses the dialog through 115 and deletes the partial
                // file.
                logEvent(pageName, "Download_Fail");
                Message msg = handler.obtainMessage();
                msg.what = 115;
                handler.sendMessage(msg);
                deleteLocalFile(localPath);
            }
        }
        @Override
        public void onProgress(String url, String filePath, int downloadSize, int totalSize) {
            // A total of zero or less is skipped, which avoids dividing by zero when the size is
            // unknown.
            if (totalSize <= 0) return;
            // For example, 512 of 2048 bytes gives 0.25 * 100 = 25; the cast truncates, so 99.9
            // percent shows as 99.
            progress = (int) (downloadSize * 1.0f / totalSize * 100);
            // Throttles messages to changes of at least one whole percent; lastProgress updates
            // only when a message is actually sent.
            if (Math.abs(progress - lastProgress) >= 1) {
                UpgradeHandler handler = upgradeHandler;
                if (handler == null) return;
                Message msg = handler.obtainMessage();
                msg.what = 111;
                msg.obj = progress;
                handler.sendMessage(msg);
                lastProgress = progress;
            }
        }
    }

    /**
     * Both shorter overloads pass nulls down to the four-argument form, which sends every event as
     * "Custom_Event".
     */
    private static void logEvent(String pageName, String actionKey) {
        logEvent(pageName, actionKey,  (HashMap<String, String>) null);
    }
    private static void logEvent(String pageName, String actionKey, HashMap<String, String> extra) {
        logEvent(pageName, actionKey, null, extra);
    }

    private static void logEvent(String pageName, String actionKey, String logTitle, HashMap<String, String> attributes) {
        AliAnalytics.logEventV3("Custom_Event", pageName, actionKey, logTitle,attributes);
    }
    /**
     * Adds a cleanup step before the base class prepares its download.
     */
    static class UpgradeDownloadThread extends DownloadFileThread{
        private String path;
        public UpgradeDownloadThread(String url, String filePath,
                                     boolean fromAny, DownloadFileThread.OnDownloadListener listener) {
            super(url, filePath, fromAny, listener);
            path = filePath;
        }
        @Override
        public boolean preData() {
            // Deletes the target file's whole parent directory, the APK cache directory, so older
            // cached APKs in it are removed before the base class prepares its data.
            deleteLocalFile(new File(path).getParent());
            return super.preData();
        }
    }
    /**
     * Sends the installed version name and the offered version under the keys version_now and
     * version_new with each dialog event.
     */
    private static HashMap<String, String> buildVersionParams(String newVersion) {
        HashMap<String, String> extra = new HashMap<>();
        extra.put("version_now", ConfigProvider.getInstance().getLaunchSp().getVersionName());
        extra.put("version_new", newVersion);
        return extra;
    }
}
