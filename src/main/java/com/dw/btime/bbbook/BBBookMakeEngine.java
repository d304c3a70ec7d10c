/*
 * Turns a baby's timeline activities into printable two-column book pages and keeps those pages in
 * step with the screen. layoutActivities hands activities to a single-thread executor. Its
 * LayoutTask turns each activity into date, age, description and photo layers and puts them on
 * layerQueue. The long-lived LayoutThread takes one layer at a time, measures it, and places it in
 * the left or right frame of the last page, opening new pages as needed and reporting finished
 * pages through the progress handler. bookPages is shared by these threads and guarded by lock.
 * removeAndReLayout deletes a layer and feeds the layers that follow it back through the same
 * queue, and output merges the finished pages into a template page set.
 */
package com.dw.btime.bbbook;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Build;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.View;

import com.dw.baby.dto.BabyData;
import com.dw.btime.R;
import com.dw.btime.base_library.config.FileConfig;
import com.dw.btime.base_library.helper.BTExecutorService;
import com.dw.btime.base_library.helper.SmileyParser;
import com.dw.btime.base_library.utils.BTScreenUtils;
import com.dw.btime.base_library.utils.GsonUtil;
import com.dw.btime.dto.activity.ActivityItem;
import com.dw.btime.dto.file.FileData;
import com.dw.btime.dto.img.BTRect;
import com.dw.btime.dto.img.ImgLayer;
import com.dw.btime.dto.img.ImgPage;
import com.dw.btime.dto.img.ImgPageSet;
import com.dw.btime.dto.img.PictureLayerData;
import com.dw.btime.dto.img.TextLayerData;
import com.dw.btime.dto.img.book.GrowthBookInfo;
import com.dw.btime.dto.img.book.TextProperties;
import com.dw.btime.mall.bbbook.BBBookConfig;
import com.dw.btime.mall.bbbook.BookPageData;
import com.dw.btime.module.qbb_fun.imageloader.MD5FileNameGenerator;
import com.dw.btime.util.BTDateUtils;
import com.dw.btime.util.BTFileUtils;
import com.dw.btime.util.FileDataUtils;
import com.dw.core.utils.TimeUtils;
import com.dw.core.utils.V;
import com.dw.core.utils.download.DownloadItem;
import com.dw.core.utils.download.DownloadUtils;
import com.dw.core.utils.download.OnDownloadListener;
import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Page sizes and positions are in print pixels (PRINT_PAGE_WIDTH by PRINT_PAGE_HEIGHT). The static
 * fields below describe how a page is fitted on screen and are shared by every instance.
 */
public class BBBookMakeEngine {
    public static final int PRINT_PAGE_WIDTH = 1748;
    public static final int PRINT_PAGE_HEIGHT = 2480;
    /**
     * Equals PRINT_PAGE_HEIGHT / PRINT_PAGE_WIDTH (2480 / 1748), so a content width multiplied by
     * it gives the matching content height.
     */
    public static final float PRINT_PAGE_RATIO = 1.4187644F;
    /**
     * True only when screen width divided by real screen height is exactly 3/4 as a float. In that
     * case the page is sized from the available height instead of the width.
     */
    public static boolean mFixHeight;
    public static int mPageContentWidth;
    public static int mPageContentHeight;
    public static int padding_left_right;
    public static int padding_top_bottom;
    /**
     * Consumer of layerQueue. It is started in the constructor and stopped by interrupting it in
     * destroy.
     */
    private LayoutThread layoutThread;
    /**
     * Unbounded queue that links the layout producers (LayoutTask and removeAndReLayout) to
     * LayoutThread, which places the layers one at a time in arrival order.
     */
    private LinkedBlockingQueue<ImgLayer> layerQueue;
    private Gson gson;
    private Context context;
    private BBBookMakeActivity.ProgressHandler pageCallback;
    private BabyData babyData;
    private GrowthBookInfo growthBookInfo;

    private Typeface dateFont;
    private Typeface ageFont;
    private Typeface desFont;
    private TextProperties dateProperties;
    private TextProperties ageProperties;
    private TextProperties desProperties;
    private List<BookPageData> bookPages;
    /**
     * Guards structural changes to bookPages, which are made from LayoutThread, from the
     * background runnable in removeAndReLayout, and while snapshots are copied for other callers.
     */
    private final Object lock = new Object();
    /**
     * Set by LayoutTask when it finishes its list and cleared by LayoutThread. Once the queue is
     * empty it tells LayoutThread to send one refresh for the last page.
     */
    private volatile boolean layoutDone = false;
    /**
     * Sentinel layer with book item type -1, matched by equals in LayoutThread. When it is taken,
     * the thread sends a refresh of 0 and signals that loading has finished.
     */
    private ImgLayer endLayer;
    private ExecutorService layoutExecutor;

    /**
     * Shutting down the executor interrupts a running LayoutTask, and interrupting layoutThread
     * makes its blocking take throw, which ends its loop. Pending handler messages are cancelled
     * so no refresh reaches a closed screen, and the static font cache in BBBookConfig is cleared.
     */
    public void destroy() {
        if (layoutExecutor != null) {
            layoutExecutor.shutdownNow();
            layoutExecutor = null;
        }
        if (pageCallback != null) {
            pageCallback.cancelPending();
            pageCallback = null;
        }
        if (layoutThread != null) {
            layoutThread.interrupt();
            layoutThread = null;
        }
        BBBookConfig.clear();
    }

    public BBBookMakeEngine(Activity context, BBBookMakeActivity.ProgressHandler pageCallback, BabyData babyData,
                            GrowthBookInfo gbi) {
        this.context = context;
        this.babyData = babyData;
        this.growthBookInfo = gbi;
        dateFont = Typeface.DEFAULT;
        ageFont = Typeface.DEFAULT;
        desFont = Typeface.DEFAULT;

        int w = BTScreenUtils.getScreenWidth(context);
        int h = BTScreenUtils.getRealScreenHeight(context);
        float r = (w * 1.0f) / (h * 1.0f);
        // Exact float comparison, so only screens whose ratio rounds to exactly 0.75 (for example
        // 1536 by 2048) take the fixed-height path.
        mFixHeight = r == (3.0f / 4);

        // The text properties come from the book info, but all three fonts stay Typeface.DEFAULT
        // until a set...FontFile call replaces them.
        setTextStyles(this.growthBookInfo.dateFont, this.growthBookInfo.ageFont, this.growthBookInfo.desFont);

        gson = GsonUtil.createSimpleGson();
        layoutExecutor = Executors.newSingleThreadExecutor();
        this.pageCallback = pageCallback;
        padding_left_right = BTScreenUtils.dp2px(context, 12);
        padding_top_bottom = BTScreenUtils.dp2px(context, 20);
        if (mFixHeight) {
            View vg = context.getWindow().getDecorView().findViewById(android.R.id.content);
            Rect rc = new Rect();
            vg.getWindowVisibleDisplayFrame(rc);
            // Available height is the visible display frame minus the status bar, the title bar
            // and top and bottom padding. The width then follows from the print ratio, and mScale
            // maps print pixels to screen pixels.
            mPageContentHeight = rc.bottom - rc.top - BTScreenUtils.getStatusBarHeight(context) -
                    context.getResources().getDimensionPixelOffset(R.dimen.title_bar_height) -
                    padding_top_bottom * 2;
            mPageContentWidth = (int) (mPageContentHeight / PRINT_PAGE_RATIO);
            BBBookConfig.mScale = (mPageContentHeight * 1.0f) / PRINT_PAGE_HEIGHT;
        } else {
            // Example: a 1080 px wide screen at density 3 has a padding of 36 px, so the width is
            // 1080 - 72 = 1008, the height is (int)(1008 * 1.4187644) = 1430, and mScale is 1008 /
            // 1748 ≈ 0.577.
            mPageContentWidth = BTScreenUtils.getScreenWidth(context) - padding_left_right * 2;
            mPageContentHeight = (int) (mPageContentWidth * PRINT_PAGE_RATIO);
            BBBookConfig.mScale = (mPageContentWidth * 1.0f) / PRINT_PAGE_WIDTH;
        }
        bookPages = new ArrayList<>();
        layerQueue = new LinkedBlockingQueue<>();
        // The thread starts right away but blocks on layerQueue until the first layer arrives.
        layoutThread = new LayoutThread();
        layoutThread.start();
        endLayer = new ImgLayer();
        // endLayer is only ever compared by identity-style equals, so its -1 type just keeps it
        // apart from the real types 1 to 4.
        endLayer.setBookItemType(-1);
    }


    /**
     * The file name is the MD5-style name of the trimmed URL plus its file type, or ".ttf" when
     * the URL has none. cacheFontList(String) rebuilds the same path to find the file later. The
     * path is returned at once, while the download runs asynchronously and reports to the
     * listener. A null URL reports progress 100 with failure to the listener and returns null.
     */
    public String downloadFontFile(String url, OnDownloadListener listener) {
        if (url == null) {
            if (listener != null) {
                listener.onDownload(100, false, null, null);
            }
            return null;
        }
        url = url.trim();
        String fontName = new MD5FileNameGenerator().generator(url);
        String suffix = BTFileUtils.getFileType(url);
        if (suffix == null) {
            suffix = ".ttf";
        }
        fontName = fontName + suffix;
        File file = new File(FileConfig.getMommyBuyCacheDir(), fontName);
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        String filePath = file.getAbsolutePath();
        DownloadUtils.downloadAsync(new DownloadItem(url, filePath, false, listener));
        return filePath;
    }

    /**
     * urls and filePathList are paired by index, so urls must be at least as long as filePathList.
     * Each existing file is loaded as a Typeface and registered in BBBookConfig under its trimmed
     * URL. Files that are missing or fail to load are skipped without any report.
     */
    public void cacheFontList(List<String> urls, List<String> filePathList) {
        if (filePathList == null || filePathList.isEmpty()) return;
        for (int i = 0; i < filePathList.size(); i++) {
            String url = urls.get(i);
            if (url == null) continue;
            url = url.trim();
            String filePath = filePathList.get(i);
            if (BTFileUtils.isFileExist(filePath)) {
                try {
                    Typeface tf = Typeface.createFromFile(filePath);
                    BBBookConfig.addFontType(url, tf);
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Returns true whenever the cached font file exists, even if creating the Typeface from it
     * throws and nothing is registered. Returns false for a null URL or a file not yet downloaded.
     */
    public boolean cacheFontList(String url) {
        if (url == null) return false;
        url = url.trim();
        String fontName = new MD5FileNameGenerator().generator(url);
        String suffix = BTFileUtils.getFileType(url);
        if (suffix == null) {
            suffix = ".ttf";
        }
        fontName = fontName + suffix;
        File file = new File(FileConfig.getMommyBuyCacheDir(), fontName);
        if (file.exists()) {
            try {
                Typeface tf = Typeface.createFromFile(file);
                BBBookConfig.addFontType(url, tf);
            } catch (Exception e) {
            }
            return true;
        }
        return false;
    }

    public void setDateFontFile(Typeface typeface) {
        this.dateFont = typeface;
    }

    public void setAgeFontFile(Typeface typeface) {
        this.ageFont = typeface;
    }

    public void setDesFontFile(Typeface typeface) {
        this.desFont = typeface;
    }

    public Typeface getDateFont() {
        return dateFont;
    }

    public Typeface getAgeFont() {
        return ageFont;
    }

    public Typeface getDesFont() {
        return desFont;
    }

    /**
     * Reads the size without taking lock, so the value may already be out of date while
     * LayoutThread is adding pages.
     */
    public int getNowBookPageSize() {
        if (bookPages != null) {
            return bookPages.size();
        }
        return 0;
    }

    /**
     * Copies a snapshot of the current pages into the caller's list under lock, so the caller can
     * iterate it while layout goes on.
     */
    public void getBookPageDataList(List<BookPageData> list) {
        if (list != null && bookPages != null) {
            list.clear();
            synchronized (lock) {
                list.addAll(bookPages);
            }
        }
    }

    private void setTextStyles(TextProperties date, TextProperties age, TextProperties des) {
        this.dateProperties = date;
        this.ageProperties = age;
        this.desProperties = des;
    }

    /**
     * Prunes the list in place before layout. An activity is dropped if it lacks a time or id, or
     * if, after its items are filtered, it has neither items nor a description. Null activities
     * are skipped but left in the list.
     */
    public void filterActivities(List<com.dw.btime.dto.activity.Activity> activities) {
        if (activities == null || activities.isEmpty()) return;
        List<com.dw.btime.dto.activity.Activity> removeList = new ArrayList<>();
        List<ActivityItem> removeItemList = new ArrayList<>();
        for (com.dw.btime.dto.activity.Activity activity : activities) {
            if (activity == null) {
                continue;
            }
            if (activity.getActiTime() == null || activity.getActid() == null) {
                removeList.add(activity);
                continue;
            }
            List<ActivityItem> aiList = activity.getItemList();
            if (aiList == null || aiList.isEmpty()) {
                if (TextUtils.isEmpty(activity.getDes())) {
                    removeList.add(activity);
                    continue;
                }
                continue;
            }
            // removeItemList is reused for each activity, so it must be cleared before that
            // activity's items are checked.
            removeItemList.clear();
            for (ActivityItem item : aiList) {
                if (item == null) {
                    continue;
                }
                // Only items of type 0 with non-empty data are kept, and only if that data parses
                // as FileData that is not a GIF, not rejected by the 960 by 1280 size check, and
                // not a long image. Null items are skipped and stay in the list.
                if (item.getType() == null
                        || item.getType() != 0
                        || TextUtils.isEmpty(item.getData())) {
                    removeItemList.add(item);
                    continue;
                }
                FileData fd = FileDataUtils.createFileData(item.getData());
                if (fd == null) {
                    removeItemList.add(item);
                    continue;
                }
                if (FileDataUtils.isGIF(fd)) {
                    removeItemList.add(item);
                    continue;
                }
                if (FileDataUtils.checkPhotoSizeInvalid(fd, 960, 1280)) {
                    removeItemList.add(item);
                    continue;
                }
                if (FileDataUtils.isLongImage(fd)) {
                    removeItemList.add(item);
                }
            }
            aiList.removeAll(removeItemList);
            if (aiList.isEmpty() && TextUtils.isEmpty(activity.getDes())) {
                removeList.add(activity);
            }
        }
        if (!removeList.isEmpty()) {
            activities.removeAll(removeList);
        }
    }

    /**
     * Work is ignored once the executor has been shut down. Because the executor is
     * single-threaded, the layers from successive calls reach the queue in call order.
     */
    public void layoutActivities(List<com.dw.btime.dto.activity.Activity> activities) {
        if (layoutExecutor != null && !layoutExecutor.isShutdown() &&
                activities != null && !activities.isEmpty()) {
            layoutExecutor.execute(new LayoutTask(activities));
        }
    }

    /**
     * Example: template pages [A, B, C, D] become [A, B, D, data pages..., C]. With fewer than
     * three template pages nothing is moved. With no template pages the result stays empty and the
     * data pages are not added.
     */
    public ImgPageSet output(ImgPageSet set) {
        if (bookPages == null || set == null) return set;
        ArrayList<ImgPage> ips = set.getImgPageList();
        ArrayList<ImgPage> pages = new ArrayList<>();
        if (ips != null) {
            pages.addAll(ips);
        }
        if (!pages.isEmpty()) {
            //将第3页移除，数据页依次添加完毕后，再添加到最后
            ImgPage page = null;
            if (pages.size() >= 3) {
                page = pages.remove(2);
            }
            for (BookPageData bpd : bookPages) {
                if (bpd != null) {
                    pages.add(bpd.mImagePage);
                }
            }
            if (page != null) {
                pages.add(page);
            }
        }
        set.setRetPageList(pages);
        return set;
    }

    /**
     * Runs on the shared background executor. It removes one layer and decides whether that
     * activity's date and age layers should stay. It then either drops a page that is now empty,
     * or takes this page and every later page out of bookPages and requeues all their layers so
     * LayoutThread places them again.
     */
    public void removeAndReLayout(final int pageIndex, final int layerIndex) {
        BTExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                //移除这一层，并重新排版以下的图层数据
                if (bookPages == null || bookPages.size() <= pageIndex) return;
                BookPageData nextPageData;
                BookPageData pageData = bookPages.get(pageIndex);
                ArrayList<ImgLayer> layerList = pageData.mImagePage.getImgLayerList();
                if (layerList != null && layerList.size() > layerIndex) {
                    boolean needRemove = false;
                    ImgLayer date = null;
                    ImgLayer age = null;
                    // Removing by index shifts the later layers down, so the scan that follows
                    // sees the page as it is without the removed layer.
                    ImgLayer removeLayer = layerList.remove(layerIndex);
                    long removeActId = removeLayer.getActId();
                    //本页仍有该期的其他图层时，保留日期、年龄图层
                    for (int i = 0; i < layerList.size(); i++) {
                        ImgLayer layer = layerList.get(i);
                        if (layer.getActId() == removeActId) {
                            if (layer.getBookItemType() != null) {
                                if (layer.getBookItemType() == 1) {
                                    date = layer;
                                } else if (layer.getBookItemType() == 2) {
                                    age = layer;
                                } else {
                                    needRemove = true;
                                    break;
                                }
                            }
                        }
                    }
                    if (!needRemove) {
                        List<ImgLayer> nextPageLayer;
                        // When nothing of the activity is left on this page, the date and age are
                        // kept only if the next page begins with a description (3) or photo (4) of
                        // the same activity. With no next page, an empty next page, or another
                        // first layer, they are removed.
                        if (pageIndex + 1 < bookPages.size()) {
                            nextPageData = bookPages.get(pageIndex + 1);
                            nextPageLayer = nextPageData.mImagePage.getImgLayerList();
                            //检查下一页首个图层是否属于同一期的照片或文字
                            if (nextPageLayer != null && !nextPageLayer.isEmpty()) {
                                ImgLayer layer = nextPageLayer.get(0);
                                if (layer.getActId() == removeActId) {
                                    if (layer.getBookItemType() != null
                                            && (layer.getBookItemType() == 4
                                            || layer.getBookItemType() == 3)) {
                                        needRemove = false;
                                    } else {
                                        needRemove = true;
                                    }
                                } else {
                                    needRemove = true;
                                }
                            } else {
                                needRemove = true;
                            }
                        } else {
                            needRemove = true;
                        }
                        if (needRemove) {
                            if (date != null) {
                                layerList.remove(date);
                            }
                            if (age != null) {
                                layerList.remove(age);
                            }
                        }
                    }
                }
                // A null layer list or an out-of-range layerIndex also ends here, which removes
                // the page.
                if (layerList == null || layerList.isEmpty()) {
                    //页面已为空，移除
                    synchronized (lock) {
                        bookPages.remove(pageIndex);
                    }

                    // Refreshes with the page number of the last page that remains, or 0 with
                    // none left.
                    pageCallback.sendRefresh(bookPages.isEmpty() ? 0 : bookPages.get(bookPages.size() - 1).pageNum);
                    return;
                }

                List<ImgLayer> list = new ArrayList<>();
                //移除本页以后的所有页数据，然后从本页开始重新排版
                synchronized (lock) {
                    // Pages from pageIndex onward are removed one by one at the same index, so the
                    // loop ends when the list has shrunk to pageIndex. Their layers are collected
                    // in page order.
                    while (pageIndex < bookPages.size()) {
                        nextPageData = bookPages.remove(pageIndex);
                        List<ImgLayer> layerList2 = nextPageData.mImagePage.getImgLayerList();
                        if (layerList2 != null) {
                            list.addAll(layerList2);
                        }
                    }
                }

                // The sentinel goes last, so after requeued layers are placed LayoutThread sends
                // the refresh of 0 and the finished-loading signal. LayoutThread resumes after the
                // last layer of the page before pageIndex, or on a new page if none is left.
                list.add(endLayer);
                //处理这些剩下的图层数据
                for (ImgLayer layer : list) {
                    try {
                        layerQueue.put(layer);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    class LayoutThread extends Thread {

        /**
         * Layers that placeLayer pushed back, such as a date and age moved together with the
         * description that follows them. They are placed in order before anything new is taken
         * from layerQueue.
         */
        private ArrayList<ImgLayer> pendingLayers = new ArrayList<>();

        /**
         * The font of the text layer being measured, chosen by its book item type.
         */
        private Typeface textFont = Typeface.DEFAULT;

        @Override
        public void run() {
            // Each pass places exactly one layer. It comes from pendingLayers if any are waiting,
            // otherwise from a blocking take on the queue.
            while (!isInterrupted() && layerQueue != null) {
                BookPageData pageData = null;
                ImgLayer nl = null;
                if (layerQueue.isEmpty() && layoutDone) {
                    layoutDone = false;
                    if (bookPages != null && !bookPages.isEmpty()) {
                        if (pageCallback != null) {
                            pageCallback.sendRefresh(bookPages.get(bookPages.size() - 1).pageNum);
                        }
                    }
                }
                try {
                    // Placement needs both frames, so the thread stops for good if either is
                    // missing.
                    if (growthBookInfo == null || growthBookInfo.leftFrame == null || growthBookInfo.rightFrame == null) {
                        break;
                    }
                    if (!pendingLayers.isEmpty()) {
                        nl = pendingLayers.remove(0);
                        if (nl == null) {
                            continue;
                        }
                    } else {
                        nl = layerQueue.take();
                        if (endLayer.equals(nl)) {
                            if (bookPages != null && !bookPages.isEmpty()) {
                                if (pageCallback != null) {
                                    pageCallback.sendRefresh(0);
                                    pageCallback.sendFinishLoading();
                                }
                            }
                            continue;
                        }
                    }

                    synchronized (lock) {
                        if (bookPages != null && !bookPages.isEmpty()) {
                            pageData = bookPages.get(bookPages.size() - 1);
                        }
                    }
                    if (pageData == null) {
                        pageData = addNewPage();
                    } else if (pageData.mImagePage.getImgLayerList() == null) {
                        pageData.mImagePage.setImgLayerList(new ArrayList<>());
                    }

                    ArrayList<ImgLayer> list = null;
                    ImgLayer pnl = null;
                    if (pageData.mImagePage != null) {
                        list = pageData.mImagePage.getImgLayerList();
                        if (list != null && !list.isEmpty()) {
                            pnl = list.get(list.size() - 1);
                        }
                    }
                    // placeLayer returns 1 when the layer was placed on this page. It returns 0
                    // when the layer must start a new page, -1 when it moves to the right column,
                    // and -2 when a new page must be opened. In the -1 and -2 cases the layer has
                    // already been pushed onto pendingLayers.
                    int result = placeLayer(pageData.mImagePage, pnl, nl);
                    if (result == 1) {
                        pageData.mImagePage.getImgLayerList().add(nl);
                    } else if (result == 0) {
                        //把之前的page数据显示出来，重置一个新的page
                        if (pageCallback != null) {
                            pageCallback.sendRefresh(pageData.pageNum);
                        }

                        pageData = addNewPage();
                        // On a fresh page the layer is placed again from the top of the left
                        // column, and it is added to the page whatever that call returns.
                        placeLayer(pageData.mImagePage, null, nl);
                        pageData.mImagePage.getImgLayerList().add(nl);
                    } else if (result == -1) {
                        //把之前的page数据显示出来，转到右栏继续排版
                        if (pageCallback != null) {
                            pageCallback.sendRefresh(pageData.pageNum);
                        }

                        // The zero-size placeholder at the right frame's x makes the next
                        // placeLayer call treat the right column as current and start at its top.
                        // placeLayer removes the placeholder again when it is the previous layer.
                        ImgLayer layer = createPlaceholderLayer(false);
                        pageData.mImagePage.getImgLayerList().add(layer);
                    } else if (result == -2) {
                        //把之前的page数据显示出来，重置一个新的page
                        if (pageCallback != null) {
                            pageCallback.sendRefresh(pageData.pageNum);
                        }

                        // Only the page is created here. The pending layers are placed on it in
                        // the next passes, because addNewPage appends it as the last page.
                        addNewPage();
                    }
                } catch (InterruptedException e) {
                    break;
                }
            }
        }

        /**
         * Builds a zero-height marker at the top of a column with book item type
         * Integer.MAX_VALUE. Only the right-column form is used in the code shown.
         */
        private ImgLayer createPlaceholderLayer(boolean isLeft) {
            ImgLayer layer = new ImgLayer();
            if (isLeft) {
                layer.setPosX((int) growthBookInfo.leftFrame.getX());
                layer.setPosY(0);
            } else {
                layer.setPosX((int) growthBookInfo.rightFrame.getX());
                layer.setPosY(0);
            }
            layer.setWidth(0);
            layer.setHeight(0);
            layer.setBookItemType(Integer.MAX_VALUE);
            return layer;
        }

        /**
         * The column and the starting y come from the previous layer pnl: its x against the right
         * frame picks the column, and its bottom edge is where nl starts. With no pnl, nl starts
         * at the top of the left column. Besides returning the codes read in run, this method sets
         * nl's position and size and may take layers off the page into pendingLayers.
         */
        private int placeLayer(ImgPage page, ImgLayer pnl, ImgLayer nl) {
            int startY = 0;
            long lastActId = 0;
            long enterActId = 0;
            boolean isLeft = true;
            Integer lastBookItemType = null;
            if (pnl != null) {
                isLeft = pnl.getPosX() >= growthBookInfo.rightFrame.getX() ? false : true;
                startY = pnl.getPosY() + pnl.getHeight();
                lastActId = pnl.getActId() != null ? pnl.getActId() : 0;
                lastBookItemType = pnl.getBookItemType();
                // A placeholder is the previous layer only right after a column jump. It has
                // already done its job of moving startY to 0 in the right column, so it is
                // removed.
                if (lastBookItemType == Integer.MAX_VALUE) {
                    page.getImgLayerList().remove(pnl);
                }
            }

            BTRect rect = null;
            // The cached rect is only reused when both columns have the same width, because a
            // measured text or photo height depends on the column width.
            if (growthBookInfo.leftFrame.getWidth() == growthBookInfo.rightFrame.getWidth()) {
                rect = nl.getExpectedRect();
            }
            if (rect == null) {
                rect = measureLayer(nl, isLeft);
            }
            if (rect == null) {
                return 1;
            }
            if (nl.getActId() != null) {
                enterActId = nl.getActId();
            }

            nl.setExpectedRect(rect);

            int startX;
            Integer type = nl.getBookItemType();
            int bottom = 0;
            startX = (int) (isLeft ? growthBookInfo.leftFrame.getX() : growthBookInfo.rightFrame.getX());
            int leftBottom = (int) (growthBookInfo.leftFrame.getY() + growthBookInfo.leftFrame.getHeight());
            int rightBottom = (int) (growthBookInfo.rightFrame.getY() + growthBookInfo.rightFrame.getHeight());
            bottom = isLeft ? leftBottom : rightBottom;

            int offY = 0;
            // startY of 0 means the layer is at the top of a column. offY cancels the rect's top
            // margin so the layer sits flush at the frame's y. Example: frame y 100 and margin 40
            // give offY -40 and posY 100.
            if (startY == 0) {
                offY = (int) -rect.getY();
                startY = (int) (isLeft ? growthBookInfo.leftFrame.getY() : growthBookInfo.rightFrame.getY());
            }
            // Example: a previous layer at y 300 with height 200 gives startY 500. A rect with
            // margin 40 and height 300 ends at 840, so it fits if the column bottom is at least
            // 840, and posY becomes 540.
            if (startY + rect.getY() + offY + rect.getHeight() <= bottom) {
                nl.setPosX(startX);
                nl.setPosY((int) (startY + offY + rect.getY()));
                nl.setWidth((int) rect.getWidth());
                nl.setHeight((int) rect.getHeight());
                nl.setFullHeight(false);
                return 1;
            } else if (type != null && type == 3) {
                //检查本栏之前的图层是否都属于同一期，是的话文字直接填满本栏剩余高度
                long actId = nl.getActId();
                boolean succeed = true;
                ArrayList<ImgLayer> layers = page.getImgLayerList();
                for (int i = layers.size() - 1; i >= 0; i--) {
                    ImgLayer nLayer = layers.get(i);
                    if (!isLeft) {
                        if (nLayer.getPosX() < growthBookInfo.rightFrame.getX()) {
                            succeed = true;
                            break;
                        }
                    }
                    if (nLayer.getActId() != actId) {
                        succeed = false;
                        break;
                    }
                }
                if (succeed) {
                    nl.setPosX(startX);
                    nl.setPosY((int) (startY + offY + rect.getY()));
                    nl.setWidth((int) rect.getWidth());
                    nl.setHeight(bottom - startY - offY);
                    nl.setFullHeight(true);
                    return 1;
                }
            }

            // Applies when nl belongs to the same activity as the layer above it. An age that does
            // not fit takes its date along, and a description or photo that does not fit right
            // after the age takes the age and, if directly above it, the date. The moved layers
            // are queued in page order, then the move is to the right column from the left, or to
            // a new page from the right.
            if (type != null && (lastActId == enterActId)) {
                ArrayList<ImgLayer> layers = page.getImgLayerList();
                if (type == 2) {
                    layers.remove(pnl);
                    //同一期年龄元素放不下了，把上一个图层的日期提升到下一页
                    pendingLayers.add(pnl);
                    pendingLayers.add(nl);
                    return isLeft ? -1 : -2;
                } else {
                    if (lastBookItemType != null && lastBookItemType == 2) {
                        //同一期文字元素放不下了，把上一个图层的日期、年龄元素提升到下一页
                        layers.remove(pnl);
                        ImgLayer lastLayer = null;
                        if (!layers.isEmpty()) {
                            ImgLayer dateLayer = layers.get(layers.size() - 1);
                            if (dateLayer.getActId() != null && enterActId == dateLayer.getActId()) {
                                if (dateLayer.getBookItemType() != null &&
                                        dateLayer.getBookItemType() == 1) {
                                    layers.remove(dateLayer);
                                    lastLayer = dateLayer;
                                }
                            }
                        }
                        if (lastLayer != null) {
                            pendingLayers.add(lastLayer);
                        }
                        pendingLayers.add(pnl);
                        pendingLayers.add(nl);
                        return isLeft ? -1 : -2;
                    }
                }
            }

            // A description that could neither fit nor fill the column always starts a new page
            // rather than trying the right column.
            if (nl.getBookItemType() == 3) {
                return 0;
            }
            // From the left column a layer that did not fit is measured again at the right frame's
            // width and tried at the top of the right column. It is placed there only if it fits
            // the whole column height.
            if (isLeft) {
                BTRect rightRect = measureLayer(nl, false);
                if (rightRect == null) {
                    return 1;
                }
                nl.setExpectedRect(rightRect);
                startX = (int) growthBookInfo.rightFrame.getX();
                startY = (int) growthBookInfo.rightFrame.getY();
                offY = (int) -rightRect.getY();
                if (startY + rightRect.getY() + offY + rightRect.getHeight() <= rightBottom) {
                    nl.setPosX((int) growthBookInfo.rightFrame.getX());
                    nl.setPosY((int) (startY + offY + rightRect.getY()));
                    nl.setWidth((int) rightRect.getWidth());
                    nl.setHeight((int) rightRect.getHeight());
                    nl.setFullHeight(false);
                    return 1;
                }
            }
            return 0;
        }


        /**
         * erupt selects the frame width: true measures against the left frame, false against the
         * right. Types 1 to 3 set textFont before measureText reads it, so that assignment must
         * come first. Types outside 1 to 4, or a null type, return null, which placeLayer treats
         * as placed.
         */
        private BTRect measureLayer(ImgLayer layer, boolean erupt) {
            BTRect rect = null;
            String data = layer.getData();
            Integer type = layer.getBookItemType();
            if (type == null) return rect;
            switch (type) {
                case 1:
                    TextLayerData dateData = gson.fromJson(data, TextLayerData.class);
                    textFont = dateFont;
                    rect = measureText(erupt, dateData, growthBookInfo.dateMargin);
                    break;
                case 2:
                    TextLayerData ageData = gson.fromJson(data, TextLayerData.class);
                    textFont = ageFont;
                    rect = measureText(erupt, ageData, growthBookInfo.ageTopMargin);
                    break;
                case 3:
                    TextLayerData desData = gson.fromJson(data, TextLayerData.class);
                    textFont = desFont;
                    rect = measureText(erupt, desData, growthBookInfo.desTopMargin);
                    break;
                case 4:
                    PictureLayerData pictureData = gson.fromJson(data, PictureLayerData.class);
                    rect = measurePicture(erupt, pictureData, growthBookInfo.photoTopMargin);
                    break;
            }
            return rect;
        }

        /**
         * The rect's height scales the image to the column width. Example: a 3000 by 4000 image in
         * a 700-wide column gives 4000 / 3000 * 700 ≈ 933.3. A missing source or a zero width or
         * height returns null.
         */
        private BTRect measurePicture(boolean erupt, PictureLayerData layerData, int topSpace) {
            float erectWidth = erupt ? growthBookInfo.leftFrame.getWidth() : growthBookInfo.rightFrame.getWidth();
            float erectHeight = 0;
            BTRect size = null;
            String img = layerData.getImgSrc();
            if (!TextUtils.isEmpty(img)) {
                FileData fileData = FileDataUtils.createFileData(img);
                if (fileData != null) {
                    int w = V.ti(fileData.getWidth());
                    int h = V.ti(fileData.getHeight());
                    if (w != 0 && h != 0) {
                        erectHeight = (h * 1.0f) / (w * 1.0f) * erectWidth;
                        size = new BTRect();
                        size.setX(0);
                        size.setY(topSpace);
                        size.setWidth(erectWidth);
                        size.setHeight(erectHeight);
                    }
                }
            }
            return size;
        }

        /**
         * Builds a paint from the layer's text properties and textFont, lays the content out with
         * StaticLayout at the column width, and uses the layout height as the rect height with
         * topSpace as its y.
         */
        private BTRect measureText(boolean erupt, TextLayerData layerData, int topSpace) {
            float width = erupt ? growthBookInfo.leftFrame.getWidth() : growthBookInfo.rightFrame.getWidth();
            TextProperties textProperties = layerData.getTextProperties();
            int color = Color.parseColor("#333333");
            try {
                // An unparsable or null color keeps the default #333333 set above.
                color = Color.parseColor(textProperties.color);
            } catch (Exception e) {

            }
            Paint.Align align = Paint.Align.LEFT;
            Layout.Alignment alignment = Layout.Alignment.ALIGN_NORMAL;
            // Alignment codes: 0 is left, 1 is right (opposite), 2 is center. Any other value
            // stays left.
            switch (textProperties.alignment) {
                case 0:
                    align = Paint.Align.LEFT;
                    alignment = Layout.Alignment.ALIGN_NORMAL;
                    break;
                case 1:
                    align = Paint.Align.RIGHT;
                    alignment = Layout.Alignment.ALIGN_OPPOSITE;
                    break;
                case 2:
                    align = Paint.Align.CENTER;
                    alignment = Layout.Alignment.ALIGN_CENTER;
                    break;
            }
            TextPaint paint = new TextPaint();
            paint.setColor(color);
            paint.setAntiAlias(true);
            paint.setDither(true);
            paint.setTextSize(textProperties.size);
            paint.setTextAlign(align);
            Typeface typeface;
            if (textProperties.bold && textProperties.italic) {
                typeface = Typeface.create(textFont, Typeface.BOLD_ITALIC);
                paint.setFakeBoldText(true);
            } else if (textProperties.bold) {
                typeface = Typeface.create(textFont, Typeface.BOLD);
                paint.setFakeBoldText(true);
            } else if (textProperties.italic) {
                typeface = Typeface.create(textFont, Typeface.ITALIC);
            } else {
                typeface = textFont;
            }
            paint.setTypeface(typeface);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (textProperties.size != 0) {
                    // setLetterSpacing is measured in ems, so the word space is divided by the
                    // text size. Example: a word space of 4 at size 40 gives 0.1. A size of 0
                    // leaves spacing unchanged and avoids the division.
                    float spaceValue = textProperties.wordSpace / textProperties.size;
                    paint.setLetterSpacing(spaceValue);
                }
            }
            String text = layerData.getContent();
            // Smiley codes in the text become spans sized to the text, so their width counts in
            // the measured layout.
            CharSequence content = SmileyParser.getInstance().buildSmileySpans(context,
                    (int) textProperties.size, text, false);
            StaticLayout sl = new StaticLayout(content, paint, (int) width, alignment, 1.0f,
                    textProperties.lineSpace - 1 / BBBookConfig.mScale, false);
            BTRect size = new BTRect();
            size.setX(0);
            size.setY(topSpace);
            size.setWidth(width);
            size.setHeight(sl.getHeight());
            return size;
        }

        /**
         * New pages have the full print size and an empty layer list. pageNum is the list index
         * when the page is appended, and it is assigned under lock so it matches the page's
         * position.
         */
        private BookPageData addNewPage() {
            BookPageData data = new BookPageData();
            ImgPage page = new ImgPage();
            page.setWidth(BBBookMakeEngine.PRINT_PAGE_WIDTH);
            page.setHeight(BBBookMakeEngine.PRINT_PAGE_HEIGHT);
            page.setImgLayerList(new ArrayList<>());
            data.mImagePage = page;
            synchronized (lock) {
                data.pageNum = bookPages.size();
                bookPages.add(data);
            }
            return data;
        }
    }

    /**
     * Producer side of the layout. Each activity becomes layers in a fixed order: date (type 1),
     * age (type 2), a description (type 3) if present, then one photo layer (type 4) for each
     * image item. Those layers are the input that LayoutThread's grouping rules expect.
     */
    class LayoutTask implements Runnable {

        private List<com.dw.btime.dto.activity.Activity> activities;

        LayoutTask(List<com.dw.btime.dto.activity.Activity> activities) {
            this.activities = activities;
        }

        @Override
        public void run() {
            if (activities == null) return;
            for (com.dw.btime.dto.activity.Activity activity : activities) {
                // An activity whose id is Long.MIN_VALUE marks the end of the data. It queues
                // endLayer and stops, and nothing after it in the list is processed.
                if (activity.getActid() != null && activity.getActid() == Long.MIN_VALUE) {
                    //最后一条数据结束的标识
                    try {
                        layerQueue.put(endLayer);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    break;
                }
                // actDate is used without a null check, so lists should first go through
                // filterActivities, which drops activities without a time.
                Date actDate = activity.getActiTime();

                //日期图层
                ImgLayer nl = new ImgLayer();
                nl.setActId(activity.getActid());
                nl.setActTime(actDate.getTime());
                nl.setType(3);
                nl.setBookItemType(1);
                TextLayerData dateData = new TextLayerData();
                dateData.setTextProperties(dateProperties);
                dateData.setContent(TimeUtils.getDateFormat(actDate, context.getString(R.string.data_format_1)));
                nl.setData(gson.toJson(dateData));
                try {
                    layerQueue.put(nl);
                } catch (InterruptedException e) {
                    // An interrupt while queueing, such as from destroy, stops the whole task, but
                    // layoutDone is still set afterwards.
                    break;
                }

                //年龄图层
                ImgLayer nl1 = new ImgLayer();
                nl1.setActId(activity.getActid());
                nl1.setActTime(actDate.getTime());
                nl1.setType(3);
                nl1.setBookItemType(2);
                TextLayerData ageData = new TextLayerData();
                ageData.setTextProperties(ageProperties);
                ageData.setContent(BTDateUtils.getBBBookBabyAge(context, babyData, actDate, true));
                nl1.setData(gson.toJson(ageData));
                try {
                    layerQueue.put(nl1);
                } catch (InterruptedException e) {
                    break;
                }

                //文字图层
                String desc = activity.getDes();
                if (!TextUtils.isEmpty(desc)) {
                    ImgLayer nl2 = new ImgLayer();
                    nl2.setActTime(actDate.getTime());
                    nl2.setType(3);
                    nl2.setActId(activity.getActid());
                    nl2.setBookItemType(3);
                    TextLayerData desData = new TextLayerData();
                    desData.setTextProperties(desProperties);
                    desData.setContent(desc);
                    nl2.setData(gson.toJson(desData));
                    try {
                        layerQueue.put(nl2);
                    } catch (InterruptedException e) {
                        break;
                    }
                }

                //图片图层
                List<ActivityItem> photoList = activity.getItemList();
                if (photoList != null && !photoList.isEmpty()) {
                    for (ActivityItem item : photoList) {
                        // Only items of type 0 with a non-empty data string become photo layers.
                        // An interrupt here leaves only this activity's photo loop, and the outer
                        // loop goes on.
                        if (item.getType() == null) {
                            continue;
                        }
                        if (item.getType() == 0) {
                            String uri = item.getData();
                            if (TextUtils.isEmpty(uri)) {
                                continue;
                            }

                            nl = new ImgLayer();
                            nl.setType(0);
                            nl.setActTime(actDate.getTime());
                            nl.setActId(activity.getActid());
                            nl.setBookItemType(4);
                            PictureLayerData pictureData = new PictureLayerData();
                            pictureData.setSrcType(0);
                            pictureData.setImgSrc(uri);
                            nl.setData(gson.toJson(pictureData));
                            try {
                                layerQueue.put(nl);
                            } catch (InterruptedException e) {
                                break;
                            }
                        }
                    }
                }
            }
            // Set after every exit from the loop, including the end-marker break. Once the queue
            // drains, LayoutThread then sends one refresh for the last page.
            layoutDone = true;
        }
    }
}
