/*
 * Swaps the mall tab's text label for event icons when getMainTabInfo(2) supplies both a normal
 * and a selected icon URL. It keeps the icon files on disk and their drawables in memory.
 * loadTabInfo runs on a background executor, maps each URL to a file in the mallEvent/tabIcon
 * folder, downloads missing ones, then posts to the main handler so onSelected reloads them.
 * onSelected shows the icon view when both drawables or both files exist, and otherwise falls back
 * to the text label. The view fields stay null until bindView is called. Static methods time a
 * mall stay and trigger a retrieve message after five seconds.
 */
package com.dw.btime;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.config.FileConfig;
import com.dw.btime.base_library.helper.BTExecutorService;
import com.dw.btime.base_library.utils.BTLog;
import com.dw.btime.dto.commons.MainTabInfo;
import com.dw.btime.dto.file.FileData;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.NullTarget;
import com.dw.btime.mall.mgr.MallMgr;
import com.dw.btime.module.qbb_fun.imageloader.ImageLoaderUtil;
import com.dw.btime.module.qbb_fun.utils.FileDataUtils;
import com.dw.btime.parent.utils.ImageUrlUtil;
import com.dw.btime.reddot.MallRedDotMgr;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.Utils;
import com.dw.core.utils.FileUtils;
import com.dw.core.utils.MD5Digest;
import com.dw.core.utils.download.DownloadItem;
import com.dw.core.utils.download.DownloadUtils;
import com.dw.core.utils.download.OnDownloadListener;

import java.io.File;
import java.io.IOException;
import java.security.NoSuchAlgorithmException;

public class MallEventHelper {
    private Context context;
    private String eventCacheDir;
    /**
     * In-memory copies of the two tab icons, filled by loadTabIcon callbacks. onSelected uses them
     * only when both are non-null, and showIcon clears them so the next onSelected reloads from
     * disk.
     */
    private Drawable normalDrawable;
    private Drawable selectedDrawable;
    private ImageView tabIconView;
    private TextView tabTextView;
    private ImageView redDotView;
    private View redDotContainer;
    /**
     * Last state passed to onSelected; updateTabView and showIcon's refresh reuse it.
     */
    private boolean selected = false;
    /**
     * Raised when a red dot image load starts and cleared in either loader callback; volatile so a
     * read on another thread sees the latest write.
     */
    private volatile boolean redDotImgLoading = false;

    /**
     * Start of the current mall stay in epoch milliseconds; 0 means no stay is being timed.
     */
    private static long mallStayStartTime;

    /**
     * Switch read by checkNeedSendMallMessage; while false, no retrieve message is sent however
     * long the stay lasts.
     */
    public static boolean needSendMessage = true;

    private OnMallEventIconLoadListener iconLoadListener;

    public void setOnMallEventIconLoadListener(OnMallEventIconLoadListener iconLoadListener) {
        this.iconLoadListener = iconLoadListener;
    }

    public void bindView(ImageView tabIconView, TextView tabTextView, ImageView redDotView,
                         View redDotContainer) {
        this.tabIconView = tabIconView;
        this.tabTextView = tabTextView;
        this.redDotView = redDotView;
        this.redDotContainer = redDotContainer;
    }

    /**
     * Notified on the main thread each time showIcon handles an icon file, whether it was already
     * on disk or just downloaded.
     */
    public interface OnMallEventIconLoadListener {
        public void onIconLoad();
    }

    public MallEventHelper(Context context) {
        this.context = context;
    }

    /**
     * Resolves the cache root. With a context it creates mallEvent under the external files
     * directory plus an empty .nomedia file, stores that path in eventCacheDir and returns it.
     * Without a context, or if creating .nomedia throws IOException, it returns the thumbnail
     * cache directory and leaves eventCacheDir unchanged.
     */
    private String getEventCacheDir() {
        if (context == null) {
            return FileConfig.getThumbnailCacheDir();
        }
        try {
            File pathFile = FileConfig.getExternalFilesDir();
            pathFile = new File(pathFile, "mallEvent");
            if (!pathFile.exists()) {
                pathFile.mkdirs();
            }
            String pathName = pathFile.getAbsolutePath() + File.separator + ".nomedia";
            File f = new File(pathName);
            if (!f.exists()) {
                f.createNewFile();
            }
            eventCacheDir = pathFile.getAbsolutePath();
            return eventCacheDir;
        } catch (IOException e) {
            e.printStackTrace();
            return FileConfig.getThumbnailCacheDir();
        }
    }

    /**
     * 清除缓存目录内容
     */
    public void deleteAllFile() {
        // Calls getEventCacheDir again, which recreates the folder and .nomedia file just before
        // the whole directory is deleted.
        String dir = getEventCacheDir();
        if (!TextUtils.isEmpty(dir)) {
            FileUtils.deleteFileOrFolder(dir);
        }
    }

    /**
     * 加载资源
     */
    public void loadTabInfo() {
        // Tab info is read on the calling thread and the method returns early when there is none;
        // all file work then moves to the executor.
        final MainTabInfo tabInfo = BTEngine.singleton().getCommonMgr().getMainTabInfo(2);
        if (tabInfo == null) {
            return;
        }
        BTExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // eventCacheDir is still empty if no earlier call in this instance has
                    // resolved it.
                    if (TextUtils.isEmpty(eventCacheDir)) {
                        eventCacheDir = getEventCacheDir();
                    }
                    File pathFile = new File(eventCacheDir, "tabIcon");
                    if (!pathFile.exists()) {
                        pathFile.mkdirs();
                    }
                    if (Utils.DEBUG) {
                        BTLog.e("MallEventHelper", "loadTabInfo");
                    }
                    // Both URLs are required. If either is missing, the cached icons are deleted
                    // and the text label is restored on the main handler, because views and
                    // drawable fields are UI state.
                    if (TextUtils.isEmpty(tabInfo.getNormalIcon()) ||
                            TextUtils.isEmpty(tabInfo.getSelectedIcon())) {
                        com.dw.btime.base_library.utils.FileUtils.deleteFileOrFolder(pathFile);
                        if (Utils.DEBUG) {
                            BTLog.e("MallEventHelper", "loadTabInfo no tab file");
                        }
                        MyApplication.mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                normalDrawable = null;
                                selectedDrawable = null;
                                updateTabView();
                            }
                        });
                    } else {
                        if (Utils.DEBUG) {
                            BTLog.e("MallEventHelper", "loadTabInfo has tab file");
                        }
                        // Each call may block on a synchronous download. With showIcon true, every
                        // icon that ends up on disk triggers its own refresh, so onSelected can
                        // run once per icon.
                        loadIcon(tabInfo.getNormalIcon(), pathFile, true);
                        loadIcon(tabInfo.getSelectedIcon(), pathFile, true);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 获取图片，并下载
     *
     * @param showIcon 加载后刷新选中状态
     */
    private void loadIcon(String url, File pathFile, boolean showIcon) {
        // Maps an icon URL to a file in pathFile, reuses that file if present, and otherwise
        // downloads it. The naming must match getIconPath so that onSelected finds the same file.
        if (TextUtils.isEmpty(url) || pathFile == null) {
            return;
        }
        String fileType = FileUtils.getFileType(url);
        String fileName = url;
        String realUrl = null;
        // Plain URL resources are named by the MD5 of the URL plus its file type, or .jpg when no
        // type is found, and are downloaded from the URL itself.
        if (FileItem.isUrlRes(url)) {
            realUrl = url;
            try {
                MD5Digest md5Digest = new MD5Digest();
                String fileMd5 = md5Digest.md5crypt(url);
                if (!TextUtils.isEmpty(fileType)) {
                    fileName = fileMd5 + fileType;
                } else {
                    fileName = fileMd5 + ".jpg";
                }
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
        } else {
            String lastName = null;
            // Other values are parsed as file data. getFitInImageUrl returns the download URL at
            // index 0 and a cache path at index 1, and the cache path's last segment, kept with
            // its leading slash, becomes the file name.
            FileData fileData = FileDataUtils.createFileData(url);
            if (fileData != null) {
                String[] fileUrl = ImageUrlUtil.getFitInImageUrl(fileData, 0, 0, false, false);
                String cachePath = null;
                if (fileUrl != null) {
                    realUrl = fileUrl[0];
                    cachePath = fileUrl[1];
                }
                if (cachePath != null) {
                    int index = cachePath.lastIndexOf("/");
                    if (index != -1) {
                        lastName = cachePath.substring(index);
                    }
                }
            }
            // Without a cache-path segment, the name falls back to the same MD5 form used for URL
            // resources.
            if (lastName == null) {
                try {
                    MD5Digest md5Digest = new MD5Digest();
                    String fileMd5 = md5Digest.md5crypt(url);
                    if (!TextUtils.isEmpty(fileType)) {
                        fileName = fileMd5 + fileType;
                    } else {
                        fileName = fileMd5 + ".jpg";
                    }
                } catch (NoSuchAlgorithmException e) {
                    fileName = null;
                    e.printStackTrace();
                }
            } else {
                fileName = lastName;
            }
        }
        String filePath = pathFile.getAbsolutePath() + File.separator + fileName;
        File iconFile = new File(filePath);
        if (iconFile.exists()) {
            if (Utils.DEBUG) {
                BTLog.e("MallEventHelper", "loadIcon has file bmp");
            }
            showIcon(filePath, showIcon);
        } else {
            // No download URL could be derived, because the file data did not parse or had no
            // fit-in URL, so nothing is fetched.
            if (realUrl == null) {
                return;
            }
            downloadIcon(realUrl, filePath, showIcon);
        }
    }


    private void downloadIcon(String realUrl, final String filePath, final boolean showIcon) {
        // Downloads straight to filePath and blocks the caller through downloadSync; loadIcon
        // reaches it from the executor task in loadTabInfo. Only result 0 counts as success, and
        // progress and error callbacks do nothing.
        DownloadItem item = new DownloadItem(realUrl, filePath, false, new OnDownloadListener() {
            @Override
            public void onDownload(int result, boolean isCache, Bitmap bmp, String uri) {
                if (result == 0) {
                    if (Utils.DEBUG) {
                        BTLog.e("MallEventHelper", "download has file bmp");
                    }
                    showIcon(filePath, showIcon);
                }
            }

            @Override
            public void onProgress(String s, int i, int i1) {

            }

            @Override
            public void onError(String s, String s1) {

            }
        });
        if (Utils.DEBUG) {
            BTLog.e("MallEventHelper", "start download");
        }
        DownloadUtils.downloadSync(item);
    }

    private void showIcon(String filePath, final boolean showIcon) {
        // Hands the local file to the image loader with a NullTarget, so the decoded result is not
        // applied to any view here.
        FileItem fileItem = new FileItem(0, 0, "");
        fileItem.url = filePath;
        fileItem.local = true;
        fileItem.displayWidth = 0;
        fileItem.displayHeight = 0;
        ImageLoaderUtil.loadImage(context, fileItem, new NullTarget());

        // Listener and view updates are posted to the main handler because showIcon is reached
        // from the background task in loadTabInfo or from the download callback.
        MyApplication.mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (iconLoadListener != null) {
                    iconLoadListener.onIconLoad();
                }

                // Dropping both drawables forces onSelected past its in-memory branch, so it
                // reloads the icons from disk and a newly downloaded icon replaces a stale one.
                if (showIcon) {
                    normalDrawable = null;
                    selectedDrawable = null;
                    onSelected(selected);
                }
            }
        });
    }

    /**
     * Computes the same path as loadIcon without any download. Example: a URL resource with file
     * type .png maps to pathFile/<md5 of url>.png.
     */
    private String getIconPath(String url, File pathFile) {
        if (TextUtils.isEmpty(url) || pathFile == null) {
            return null;
        }
        String fileType = FileUtils.getFileType(url);
        String fileName = url;
        if (FileItem.isUrlRes(url)) {
            try {
                MD5Digest md5Digest = new MD5Digest();
                String fileMd5 = md5Digest.md5crypt(url);
                if (!TextUtils.isEmpty(fileType)) {
                    fileName = fileMd5 + fileType;
                } else {
                    fileName = fileMd5 + ".jpg";
                }
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
        } else {
            String lastName = null;
            FileData fileData = FileDataUtils.createFileData(url);
            if (fileData != null) {
                String cachePath = ImageUrlUtil.getFitInImageUrl(fileData, 0, 0, false, false)[1];
                if (cachePath != null) {
                    int index = cachePath.lastIndexOf("/");
                    if (index != -1) {
                        lastName = cachePath.substring(index);
                    }
                }
            }
            if (lastName == null) {
                try {
                    MD5Digest md5Digest = new MD5Digest();
                    String fileMd5 = md5Digest.md5crypt(url);
                    if (!TextUtils.isEmpty(fileType)) {
                        fileName = fileMd5 + fileType;
                    } else {
                        fileName = fileMd5 + ".jpg";
                    }
                } catch (NoSuchAlgorithmException e) {
                    fileName = null;
                    e.printStackTrace();
                }
            } else {
                fileName = lastName;
            }
        }
        String filePath = pathFile.getAbsolutePath() + File.separator + fileName;
        return filePath;
    }

    /**
     * Resolves a path inside the mallEvent/tabIcon folder that loadTabInfo fills, resolving
     * eventCacheDir on first use.
     */
    private String getTabIconPath(String url) {
        if (TextUtils.isEmpty(eventCacheDir)) {
            eventCacheDir = getEventCacheDir();
        }
        File pathFile = new File(eventCacheDir, "tabIcon");
        return getIconPath(url, pathFile);
    }

    /**
     * 显示活动图标
     */
    public void onSelected(boolean selected) {
        // Stored first so that showIcon's later refresh and updateTabView use the newest state.
        this.selected = selected;
        // Fast path: both drawables are cached, so only the visible one is swapped.
        if(normalDrawable != null && selectedDrawable != null){
            if(selected){
                setTabIconDrawable(selectedDrawable);
            }else {
                setTabIconDrawable(normalDrawable);
            }
            BTViewUtils.setViewInVisible(tabTextView);
            BTViewUtils.setViewVisible(tabIconView);
            if (Utils.DEBUG) {
                BTLog.e("MallEventHelper", "onSelected has cache bmp");
            }
            return;
        }
        // Otherwise both icon files must exist on disk. They are decoded asynchronously, and the
        // icon view is shown before the drawables arrive.
        MainTabInfo tabInfo = BTEngine.singleton().getCommonMgr().getMainTabInfo(2);
        if (tabInfo != null && !TextUtils.isEmpty(tabInfo.getNormalIcon()) &&
                !TextUtils.isEmpty(tabInfo.getSelectedIcon())) {
            String normalPath = getTabIconPath(tabInfo.getNormalIcon());
            String selectedPath = getTabIconPath(tabInfo.getSelectedIcon());
            if (!TextUtils.isEmpty(normalPath) && !TextUtils.isEmpty(selectedPath)) {
                File normalFile = new File(normalPath);
                File selectFile = new File(selectedPath);
                if (normalFile.exists() && selectFile.exists()) {
                    loadTabIcon(normalPath, false, selected);
                    loadTabIcon(selectedPath, true, selected);
                    BTViewUtils.setViewInVisible(tabTextView);
                    BTViewUtils.setViewVisible(tabIconView);
                    if (Utils.DEBUG) {
                        BTLog.e("MallEventHelper", "onSelected has file bmp");
                    }
                    return;
                }
            }
        }
        // Missing tab info, URL or file leads to the text label.
        if (Utils.DEBUG) {
            BTLog.e("MallEventHelper", "onSelected has no file");
        }
        updateTabView();
    }

    /**
     * Text fallback: shows the label, hides the icon view and picks the colour and top drawable
     * from the stored selection. It reads resources through context, so a context is required.
     */
    private void updateTabView() {
        BTViewUtils.setViewVisible(tabTextView);
        BTViewUtils.setViewGone(tabIconView);
        if (tabTextView != null) {
            if (this.selected) {
                tabTextView.setTextColor(context.getResources().getColor(R.color.text_Y1));
                tabTextView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_tab_buy_sel, 0, 0);
            } else {
                tabTextView.setTextColor(context.getResources().getColor(R.color.text_primary));
                tabTextView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_tab_buy_nor, 0, 0);
            }
        }
    }

    /**
     * 加载tab icon
     */
    private void loadTabIcon(String filePath, final boolean isSelectedIcon, final boolean selected) {
        // Decodes one icon file. The selection state is captured at call time, so the callback
        // sets the view only when this icon matches it. For example, with selected true the normal
        // icon is cached but not shown. Each drawable is cached, so once both arrive the next
        // onSelected takes the fast path.
        FileItem fileItem = new FileItem(0, 0, "");
        fileItem.url = filePath;
        fileItem.local = true;
        fileItem.displayWidth = 0;
        fileItem.displayHeight = 0;
        ImageLoaderUtil.loadImage(context, fileItem, new NullTarget() {
            @Override
            public void loadResult(Drawable drawable, int index) {
                if (null == drawable) {
                    return;
                }
                if(selected){
                    if(isSelectedIcon){
                        setTabIconDrawable(drawable);
                    }
                }else {
                    if(!isSelectedIcon){
                        setTabIconDrawable(drawable);
                    }
                }
                if(isSelectedIcon){
                    selectedDrawable = drawable;
                }else {
                    normalDrawable = drawable;
                }
            }
        });
    }

    private void setTabIconDrawable(Drawable drawable) {
        if (tabIconView != null) {
            tabIconView.setImageDrawable(drawable);
        }
    }

    /**
     * 判断是否有活动资源
     */
    public boolean hasMallEventIcon() {
        // True only when tab info gives both URLs and both files already exist in the tabIcon
        // folder; nothing is downloaded or decoded.
        MainTabInfo tabInfo = BTEngine.singleton().getCommonMgr().getMainTabInfo(2);
        if (tabInfo != null && !TextUtils.isEmpty(tabInfo.getNormalIcon()) &&
                !TextUtils.isEmpty(tabInfo.getSelectedIcon())) {
            String normalPath = getTabIconPath(tabInfo.getNormalIcon());
            String selectedPath = getTabIconPath(tabInfo.getSelectedIcon());
            if (!TextUtils.isEmpty(normalPath) && !TextUtils.isEmpty(selectedPath)) {
                File normalFile = new File(normalPath);
                File selectFile = new File(selectedPath);
                if (normalFile.exists() && selectFile.exists()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 显示图片小红点
     */
    public boolean showImgRedDot() {
        // Needs both the sale-updated flag and a non-empty red dot URL. A true result means a load
        // has started, not that the image is shown.
        if (Utils.isSaleUpdated()) {
            String imgUrl = MallRedDotMgr.getInstance().getRedDotUrl();
            if (!TextUtils.isEmpty(imgUrl)) {
                loadRedDotImg(imgUrl);
                return true;
            }
        }
        return false;
    }

    private void loadRedDotImg(String imgUrl) {
        // Loads a remote image. The loading flag is raised before the request and cleared in both
        // callbacks.
        FileItem fileItem = new FileItem(0,0, "");
        fileItem.displayWidth = 0;
        fileItem.displayHeight = 0;
        fileItem.setData(imgUrl);
        redDotImgLoading = true;
        ImageLoaderUtil.loadImage(context, fileItem, new NullTarget() {
            @Override
            public void loadResult(Drawable drawable, int index) {
                redDotImgLoading = false;
                if (null == drawable) {
                    return;
                }
                // The sale flag is checked again because it may have changed while the image
                // loaded.
                if (Utils.isSaleUpdated()) {
                    BTViewUtils.setViewVisible(redDotView);
                    if (redDotView != null) {
                        redDotView.setImageDrawable(drawable);
                    }
                }
            }

            @Override
            public void loadError(Drawable drawable, int index) {
                redDotImgLoading = false;
                // On failure the image view is hidden and redDotContainer is shown instead, again
                // only while the sale flag holds.
                if (Utils.isSaleUpdated()) {
                    BTViewUtils.setViewGone(redDotView);
                    BTViewUtils.setViewVisible(redDotContainer);
                }
            }
        });
    }

    /**
     * 图片是否正在加载
     */
    public boolean isRedDotImgLoading() {
        return redDotImgLoading;
    }


    /**
     * Starts timing only if no stay is running, so repeated calls keep the first start time.
     */
    public static void updateMallStayDuration() {
        if (mallStayStartTime == 0) {
            mallStayStartTime = System.currentTimeMillis();
        }
    }

    public static void clearMallStayDuration() {
        mallStayStartTime = 0;
    }

    /**
     * Sends the retrieve message when the stay has lasted more than 5000 ms and needSendMessage is
     * true; for example, a start at 10000 and a check at 15001 pass. The start time is not reset
     * here; only clearMallStayDuration ends the stay.
     */
    public static void checkNeedSendMallMessage() {
        if (mallStayStartTime == 0) {
            return;
        }
        long now = System.currentTimeMillis();
        if (now - mallStayStartTime > 5000 && needSendMessage) {
            MallMgr.getInstance().sendRetrieveMessage();
        }
    }
}
