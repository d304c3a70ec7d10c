/*
 * Builds a printable photo book for a baby from a mall template and the baby's activities, or
 * previews a page set that has already been built. In make mode, initIntent reads the template
 * page set and the baby. initDataV1 creates a BBBookMakeEngine, and loadFontsAndLayout fetches
 * missing fonts on a background thread, waits on a latch, then starts paged activity requests.
 * Each response raises the progress value, queues its batch on a single-thread executor for layout
 * and requests the next page. ProgressHandler, which is handed to the engine, turns refresh,
 * progress and finish messages into main-thread updates of the pager, progress bar and tip.
 * Completing checks the page count against the template's print limits, outputs the page set and
 * opens order confirmation.
 */
package com.dw.btime.bbbook;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.dw.baby.dto.BabyData;
import com.dw.baby.mgr.BabyDataMgr;
import com.dw.btime.MyApplication;
import com.dw.btime.R;
import com.dw.btime.base_library.dialog.DWDialog;
import com.dw.btime.base_library.helper.BTExecutorService;
import com.dw.btime.base_library.utils.DWCommonUtils;
import com.dw.btime.base_library.utils.GsonUtil;
import com.dw.btime.base_library.view.BTProgressBar;
import com.dw.btime.config.life.BaseActivity;
import com.dw.btime.config.utils.ConfigCommonUtils;
import com.dw.btime.dto.activity.Activity;
import com.dw.btime.dto.activity.ActivityListRes;
import com.dw.btime.dto.img.ImgLayer;
import com.dw.btime.dto.img.ImgPage;
import com.dw.btime.dto.img.ImgPageSet;
import com.dw.btime.dto.img.book.GrowthBookInfo;
import com.dw.btime.dto.img.book.TextProperties;
import com.dw.btime.dto.mall.MallGoods;
import com.dw.btime.dto.mall.MallItemData;
import com.dw.btime.dto.mall.MallItemModel;
import com.dw.btime.dto.mall.MallOrder;
import com.dw.btime.dto.mall.MallOrderList;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.mall.bbbook.BBBookConfig;
import com.dw.btime.mall.bbbook.BookPageData;
import com.dw.btime.mall.controller.activity.MallOrderConfirmActivity;
import com.dw.btime.mall.helper.BBBookMakeHelper;
import com.dw.btime.mall.mgr.MallMgr;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.view.dialog.BTDialog;
import com.dw.core.utils.BTMessageLooper;
import com.dw.core.utils.download.OnDownloadListener;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Works in two modes chosen by the extra_is_preview extra: make mode lays out a new book from
 * loaded activities, and preview mode only shows the pages of BBBookMakeHelper.previewImgPageSet.
 */
public class BBBookMakeActivity extends BaseActivity {
    // Message codes handled by ProgressHandler
    private static final int MSG_REFRESH = 17;
    private static final int MSG_PROGRESS = 34;
    private static final int MSG_FINISH_LOADING = 51;

    /**
     * Template settings parsed from the page set's JSON data; while it is null the views are not
     * set up and initDataV1 finishes the screen.
     */
    private GrowthBookInfo bookInfo;
    /**
     * In make mode this comes from MallMgr for the numIid and template id; in preview mode it is
     * the shared preview page set. It goes to the adapter and to engine.output on completion.
     */
    private ImgPageSet pageSet;
    private long babyId;
    private BabyData baby;

    private TextView titleView;
    private TextView tipView;
    private ViewPager viewPager;
    private BookLoadingView loadingView;
    private BookPageEmptyView emptyView;
    private BTProgressBar progressBar;

    private BBBookMakeEngine engine;
    private List<Activity> activityList;
    private List<BookPageData> pageDataList;
    /**
     * Holds one Activity with actid Long.MIN_VALUE; it is handed to layoutActivities as the last
     * batch once no more activities will be requested.
     */
    private List<Activity> placeholderActivityList;
    /**
     * Accumulated progress percentage: 5 for each font cached or downloaded, plus a share for
     * loaded activities. The activity paths keep it at or below 90 before the final 99 and 100 are
     * shown.
     */
    private int progress;
    private ProgressHandler progressHandler = new ProgressHandler();
    /**
     * Counted down once per downloaded font; the font worker waits on it. It is set to null after
     * the wait and in onDestroy, so later download callbacks skip their work.
     */
    private CountDownLatch fontLatch;

    /**
     * Page count last reported by the engine, or the size of pageDataList at start. Print limits
     * are checked against it plus adapter.getAddCount().
     */
    private int printPages;

    private BookPageAdapter adapter;

    private long startTime;
    private long endTime;

    /**
     * Zero means no activity request is in flight; requestActivities only sends when it is zero,
     * and every response resets it.
     */
    private int requestId = 0;
    private boolean isPreview;
    private long mallNumIid;
    private long mallTemplateId;
    /**
     * A single worker, so activity batches are laid out one at a time in the order they arrive.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * Latest download percentage per font URL; an entry is removed when its download reports
     * completion, so only unfinished fonts add partial progress.
     */
    private HashMap<String, Integer> fontProgressMap;

    /**
     * Highest value sent from the font download callbacks, so those callbacks never move the bar
     * backwards.
     */
    private int lastShownProgress = 0;

    /**
     * elapsedRealtime of the last full refresh, used for the two-second throttle in refreshPages.
     */
    private long lastRefreshTime;
    /**
     * The first full refresh attaches the adapter to the pager; later refreshes only notify it.
     */
    private boolean firstLoad = true;

    @Override
    public void initIntent(Intent intent) {
        super.initIntent(intent);

        // The assignment inside the condition stores the mode; the make-mode branch needs all six
        // extras that buildIntent puts.
        if (!(isPreview = intent.getBooleanExtra("extra_is_preview", false))) {
            babyId = intent.getLongExtra("bid", -1L);
            mallNumIid = intent.getLongExtra("mall_numiid", -1L);
            mallTemplateId = intent.getLongExtra("mall_template_id", -1L);
            pageSet = MallMgr.getInstance().getImgPageSet(mallNumIid, mallTemplateId);
            // A missing start or end time falls back to the current time, so a missing pair gives
            // an empty but valid range.
            startTime = intent.getLongExtra("extra_start_time", System.currentTimeMillis());
            endTime = intent.getLongExtra("extra_end_time", System.currentTimeMillis());
            // A reversed range finishes at once; for example, start 5000 and end 4000 finishes
            // with the time error.
            if (endTime < startTime) {
                finish();
                DWCommonUtils.showError(this, getString(R.string.please_set_correct_time));
                return;
            }
            // Negative ids are the -1 defaults for missing extras; a page set missing from MallMgr
            // is treated the same way.
            if (mallTemplateId < 0 || mallNumIid < 0 || pageSet == null) {
                finish();
                DWCommonUtils.showTipInfo(this, R.string.str_mall_detail_is_version_old);
                return;
            }
            String data = pageSet.getData();
            try {
                if (!TextUtils.isEmpty(data)) {
                    // A parse exception is swallowed and leaves bookInfo null, which the check
                    // after the try handles.
                    bookInfo = GsonUtil.createGson().fromJson(data, GrowthBookInfo.class);

                    // A missing baby only shows an error dialog whose confirm finishes; bookInfo
                    // stays set, and initDataV1 sees the null baby and stops before creating an
                    // engine.
                    if (babyId < 0) {
                        showErrorRes(R.string.err_baby_not_existed);
                    } else {
                        baby = BabyDataMgr.getInstance().getBaby(babyId);
                        if (baby == null) {
                            showErrorRes(R.string.err_baby_not_existed);
                        }
                    }
                }
            } catch (Exception e) {}
            if (bookInfo == null) {
                DWCommonUtils.showTipInfo(this, R.string.error_template);
                finish();
            }
        } else {
            // Preview mode needs the shared page set with a type of exactly 10; anything else
            // closes the screen without a message.
            if (BBBookMakeHelper.previewImgPageSet == null
                    || (BBBookMakeHelper.previewImgPageSet.getType() == null
                    || BBBookMakeHelper.previewImgPageSet.getType().intValue() != 10)) {
                finish();
                return;
            }

            pageSet = BBBookMakeHelper.previewImgPageSet;
            ArrayList<ImgPage> retPageList = pageSet.getRetPageList();
            ArrayList<ImgPage> imgPageList = pageSet.getImgPageList();
            // Returning here leaves bookInfo null, so initDataV1 then finishes the screen with the
            // template error.
            if (retPageList == null || imgPageList == null || imgPageList.isEmpty()) {
                showEmptyState();
                return;
            }
            // Drop the cover pages from the pages shown in the preview
            retPageList.remove(0);
            if (imgPageList.size() > 1) {
                retPageList.remove(0);
                if (imgPageList.size() > 2) {
                    retPageList.remove(retPageList.size() - 1);
                }
            }

            String data = pageSet.getData();
            if (!TextUtils.isEmpty(data)) {
                try {
                    bookInfo = GsonUtil.createGson().fromJson(data, GrowthBookInfo.class);
                } catch (Exception e) {}
            }
            if (bookInfo == null) {
                DWCommonUtils.showTipInfo(this, R.string.error_template);
                finish();
            }
        }
    }

    @Override
    public int generateIdLayout() {
        return R.layout.activity_book_make;
    }

    @Override
    public void initViewsV1() {
        super.initViewsV1();
        // Without a parsed template the views stay unbound; initDataV1 then finishes the screen.
        if (bookInfo == null) {
            return;
        }
        titleView = (TextView) findViewById(R.id.tv_book_make_title);
        View backButton = findViewById(R.id.btn_book_make_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks before leaving only in make mode, once at least one activity has been
                // loaded.
                if (!isPreview && activityList != null && !activityList.isEmpty()) {
                    showAbandonDialog();
                } else {
                    finish();
                }
            }
        });

        View completeButton = findViewById(R.id.btn_book_make_complete);
        completeButton.setOnClickListener(BTViewUtils.createInternalClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // While the loading overlay is visible the book is still being laid out,
                        // so completion is refused.
                        if (loadingView.getVisibility() == View.VISIBLE) {
                            DWCommonUtils.showTipInfo(BBBookMakeActivity.this,
                                    R.string.being_creating_please_wait);
                            return;
                        }
                        // Pages added in the adapter count toward the limits. For example, with
                        // minPrintPages 20, printPages 18 and addCount 1, the total of 19 shows
                        // the too-few dialog.
                        int addCount = adapter == null ? 0 : adapter.getAddCount();
                        if (printPages
                                + addCount < bookInfo.minPrintPages) {
                            showMessageDialog(getString(R.string.less_than_num_can_not_print,
                                    bookInfo.minPrintPages));
                        } else if (printPages
                                + addCount > bookInfo.maxPrintPages) {
                            showMessageDialog(getString(R.string.more_than_num_can_not_print,
                                    bookInfo.maxPrintPages));
                        } else {
                            // The page set is output by the engine before the order is built from
                            // the goods.
                            engine.output(pageSet);
                            submitMallOrder();
                        }
                    }
                }));
        if (isPreview) {
            BTViewUtils.setViewGone(completeButton);
        }
        viewPager = (ViewPager) findViewById(R.id.vp_book_make);
        tipView = (TextView) findViewById(R.id.tv_book_make_tip);
        loadingView = (BookLoadingView) findViewById(R.id.layout_book_make_progress);
        progressBar = (BTProgressBar) findViewById(R.id.pb_book_make);

        progressBar.setMaxProgress(100);

        // The overlay and the empty view swallow touches so the pager beneath cannot be used while
        // they are shown.
        BTViewUtils.setOnTouchListenerReturnTrue(loadingView);

        emptyView = (BookPageEmptyView) findViewById(R.id.view_book_make_empty);
        BTViewUtils.setOnTouchListenerReturnTrue(emptyView);
    }

    @Override
    public void initDataV1() {
        super.initDataV1();
        // Covers every earlier path that left the template unparsed, including the preview empty
        // state.
        if (bookInfo == null) {
            finish();
            ConfigCommonUtils.showError(this, R.string.error_template);
            return;
        }

        // Shared with the adapter and refilled in place by engine.getBookPageDataList, so the
        // adapter always reads the same list object.
        pageDataList = new ArrayList<>();
        if (isPreview) {
            BTViewUtils.setViewGone(loadingView);

            if (pageSet == null) {
                return;
            }
            // Uses the list trimmed in initIntent; pageNum is the 0-based position in that list.
            ArrayList<ImgPage> imgPageList = pageSet.getRetPageList();
            if (imgPageList == null || imgPageList.isEmpty()) {
                return;
            }
            for (int i = 0; i < imgPageList.size(); i++) {
                ImgPage imgPage = imgPageList.get(i);
                BookPageData bookPageData = new BookPageData();
                bookPageData.mImagePage = imgPage;
                bookPageData.pageNum = i;

                pageDataList.add(bookPageData);
            }
            // The preview engine gets no baby. Network fonts are cached here without a download
            // step, and the result of cacheFontList is ignored.
            engine = new BBBookMakeEngine(this, progressHandler, null, bookInfo);
            List<TextProperties> fontList = bookInfo.fontList;
            if (fontList != null && !fontList.isEmpty()) {
                for (TextProperties textProperties : fontList) {
                    if (URLUtil.isNetworkUrl(textProperties.url)) {
                        engine.cacheFontList(textProperties.url);
                    }
                }
            }
            if (bookInfo.dateFont != null) {
                engine.setDateFontFile(BBBookConfig.getFont(bookInfo.dateFont.url));
            }
            if (bookInfo.ageFont != null) {
                engine.setAgeFontFile(BBBookConfig.getFont(bookInfo.ageFont.url));
            }
            if (bookInfo.desFont != null) {
                engine.setDesFontFile(BBBookConfig.getFont(bookInfo.desFont.url));
            }
        } else {
            // Reached when initIntent found no baby; the error dialog finishes on confirm, and no
            // engine or adapter is created.
            if (baby == null) {
                showErrorRes(R.string.err_baby_not_existed);
                return;
            }
            activityList = new ArrayList<>();
            placeholderActivityList = new ArrayList<>();
            Activity activity = new Activity();
            activity.setActid(Long.MIN_VALUE);
            placeholderActivityList.add(activity);

            // The engine fills pageDataList with its current pages before any activity has been
            // loaded.
            engine = new BBBookMakeEngine(this, progressHandler, baby, bookInfo);
            loadingView.reSize();

            engine.getBookPageDataList(pageDataList);
        }

        // Deletion is refused when the page count is already at or below the minimum. For example,
        // with min 20, printPages 20 and addCount 0, 20 <= 20, so the tip shows and no layer is
        // removed.
        adapter = new BookPageAdapter(this, pageSet, engine, isPreview) {
            @Override
            public void onLayerDeleteClick(final int position, final int layerIndex) {
                if (!BBBookMakeActivity.this.isPreview) {
                    final int addCount = BBBookMakeActivity.this.adapter == null ? 0 : BBBookMakeActivity.this.adapter.getAddCount();
                    if (BBBookMakeActivity.this.printPages + addCount
                            <= BBBookMakeActivity.this.bookInfo.minPrintPages) {
                        DWCommonUtils.showTipInfo(BBBookMakeActivity.this, BBBookMakeActivity.this.getString(R.string.less_than_num_can_not_print, BBBookMakeActivity.this.bookInfo.minPrintPages));
                        return;
                    }
                    if (BBBookMakeActivity.this.engine != null) {
                        BBBookMakeActivity.this.engine.removeAndReLayout(position, layerIndex);
                    }
                }
            }
        };
        // The baby is null in preview mode, so no name is set there.
        if (baby != null) {
            adapter.setBabyName(baby.getNickName());
        }
        adapter.setPageData(pageDataList);

        printPages = pageDataList.size();

        int addCount = adapter == null ? 0 : adapter.getAddCount();
        // Preview attaches the adapter now; make mode waits for the first refreshPages so the
        // pager starts with laid-out pages.
        if (isPreview) {
            viewPager.setAdapter(adapter);
        }

        // The title shows the 1-based page over the total including added pages, e.g. page index 0
        // of 24 + 1 reads 1 of 25.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                int add = adapter == null ? 0 : adapter.getAddCount();
                titleView.setText(getString(R.string.print_preview_with_num,
                        position + 1, printPages + add));
            }
        });
        emptyView.init();

        // Make mode shows the overlay and starts fonts, which then start activity loading; preview
        // only needs its title.
        if (!isPreview) {
            BTViewUtils.setViewVisible(loadingView);
            loadFontsAndLayout();
        } else {
            titleView.setText(getString(R.string.print_preview_with_num,
                    viewPager.getCurrentItem() + 1, printPages + addCount));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (engine != null) {
            engine.destroy();
            engine = null;
        }
        if (executor != null) {
            // shutdownNow interrupts a running layout and drops queued batches; the field is
            // nulled with the engine, so the run methods that check the engine skip their work.
            executor.shutdownNow();
            executor = null;
        }
        if (progressHandler != null) {
            // Callbacks and the message listener check this for null before sending, so no new
            // progress is posted after destroy.
            progressHandler=null;
        }
        if (fontLatch != null){
            CountDownLatch latch = fontLatch;
            fontLatch = null;
            // Lets the font worker go on, since later download callbacks no longer count down.
            while (latch.getCount() > 0) {
                latch.countDown();
            }
        }
        // Clears the shared preview page set so it does not outlive this screen.
        BBBookMakeHelper.previewImgPageSet = null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 101 is the request code used by submitMallOrder; a confirmed order closes this screen
        // with RESULT_OK for its caller.
        if (requestCode == 101
                && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        if (!isPreview && activityList != null && !activityList.isEmpty()) {
            showAbandonDialog();
        } else {
            finish();
        }
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        BTMessageLooper.OnMessageListener onMessageListener =
                new BTMessageLooper.OnMessageListener() {
                    @Override
                    public void onMessage(Message msg) {
                        // Cleared on every response, success or failure, so the next
                        // requestActivities call can send.
                        requestId = 0;
                        if (isMessageOK(msg)) {
                            ActivityListRes res = (ActivityListRes) msg.obj;
                            final List<Activity> activities = res.getList();
                            if (activities != null && !activities.isEmpty()) {
                                // The newest activity time in the batch drives both the progress
                                // share and the cursor; the next request starts 1 ms after it.
                                Date actiTime = activities.get(activities.size() - 1).getActiTime();
                                // At least 1 prevents a division by zero when the start time
                                // equals the end time.
                                long requestMax = Math.max(1L, endTime - startTime);
                                // Loading the activities covers up to 70% of the progress
                                int progressPart = (int) (70 * (actiTime.getTime() - startTime) / requestMax);
                                // Example: start 0, end 1000, actiTime 500 gives progressPart 35;
                                // with progress 10 the bar gets 45, and sums of 90 or more show
                                // 90.
                                if (progressHandler != null) {
                                    if (progress + progressPart < 90) {
                                        progressHandler.sendProgress(progress + progressPart);
                                    } else {
                                        progressHandler.sendProgress(90);
                                    }
                                }
                                // Keeps requesting only while the engine's page count is below
                                // maxRequestPages; printPages is updated by refreshPages.
                                if (printPages < bookInfo.maxRequestPages) {
                                    progress += progressPart;
                                    if (progress > 90) {
                                        progress = 90;
                                    }
                                    // Filtered and kept here, on the main thread, so the checks of
                                    // activityList below see them.
                                    engine.filterActivities(activities);
                                    activityList.addAll(activities);
                                    executor.execute(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (engine != null) {
                                                // Checked again on the worker because refreshes may
                                                // have reached the page limit while this batch was
                                                // queued.
                                                if (printPages < bookInfo.maxRequestPages) {
                                                    engine.layoutActivities(activities);
                                                }
                                            }
                                        }
                                    });
                                    requestActivities(actiTime.getTime() + 1);
                                } else {
                                    if (progress > 90) {
                                        progress = 90;
                                    }
                                    if (progressHandler != null) {
                                        progressHandler.sendProgress(99);
                                    }
                                    executor.execute(new Runnable() {
                                        @Override
                                        public void run() {
                                            engine.layoutActivities(placeholderActivityList);
                                        }
                                    });
                                }
                            } else {
                                // An empty response ends loading: with nothing loaded at all the
                                // empty view shows, otherwise the placeholder batch finishes
                                // layout.
                                if (activityList.isEmpty()) {
                                    showEmptyState();
                                } else {
                                    if (progressHandler != null) {
                                        progressHandler.sendProgress(99);
                                    }
                                    executor.execute(new Runnable() {
                                        @Override
                                        public void run() {
                                            engine.layoutActivities(placeholderActivityList);
                                        }
                                    });
                                }
                            }
                        } else {
                            // A failed response is an error when nothing was loaded or too few
                            // pages were made; otherwise the book is finished with what was
                            // loaded.
                            if (activityList.isEmpty()) {
                                showErrorRes(R.string.err_network);
                            } else {
                                if (printPages < bookInfo.minPrintPages) {
                                    showErrorRes(R.string.err_network);
                                } else {
                                    if (progress > 90) {
                                        progress = 90;
                                    }
                                    if (progressHandler != null) {
                                        progressHandler.sendProgress(99);
                                    }
                                    executor.execute(new Runnable() {
                                        @Override
                                        public void run() {
                                            engine.layoutActivities(placeholderActivityList);
                                        }
                                    });
                                }
                            }
                        }
                    }
                };
        registerMessageReceiver("/acti/get/for/print/photobook",
                onMessageListener);
    }

    /**
     * Created by a field initializer while the activity is constructed on the main thread, so
     * handleMessage runs there.
     */
    class ProgressHandler extends Handler {
        /**
         * Drops queued messages of all three codes.
         */
        public void cancelPending() {
            removeMessages(MSG_REFRESH);
            removeMessages(MSG_PROGRESS);
            removeMessages(MSG_FINISH_LOADING);
        }

        /**
         * arg1 carries a page index limit for refreshPages' throttle; 0 forces an immediate full
         * refresh.
         */
        void sendRefresh(int requestLimits) {
            Message msg = Message.obtain();
            msg.what = MSG_REFRESH;
            msg.arg1 = requestLimits;
            sendMessage(msg);
        }

        void sendFinishLoading() {
            Message msg = Message.obtain();
            msg.what = MSG_FINISH_LOADING;
            sendMessage(msg);
        }

        void sendProgress(int progress) {
            Message msg = Message.obtain();
            msg.what = MSG_PROGRESS;
            // Clamped so the bar never gets more than 100.
            msg.arg1 = progress > 100 ? 100 : progress;
            sendMessage(msg);
        }

        @Override
        public void handleMessage(final Message msg) {
            switch (msg.what) {
                case MSG_REFRESH:
                    refreshPages(msg.arg1);
                    break;
                case MSG_FINISH_LOADING:
                    finishLoading();
                    break;
                case MSG_PROGRESS:
                    updateProgress(msg.arg1);
                    break;
            }
        }
    }

    /**
     * Builds one goods item: the user, numIid, quantity 1, the page set as JSON custom data, the
     * id of the model offering this template, and the item title.
     */
    private MallGoods buildGoods() {
        MallMgr mgr = MallMgr.getInstance();
        MallGoods newGoods = new MallGoods();

        newGoods.setUid(BTEngine.singleton().getUserMgr().getUID());
        newGoods.setNumIId(mallNumIid);
        newGoods.setNum(1);

        // Looked up again with the same numIid and template id that initIntent used.
        ImgPageSet pageSet = mgr.getImgPageSet(mallNumIid, mallTemplateId);
        if (pageSet != null) {
            try {
                // A serialization failure only leaves the custom data unset; the goods are still
                // returned.
                Gson gson = GsonUtil.createSimpleGson();
                String json = gson.toJson(pageSet, ImgPageSet.class);
                newGoods.setCustomData(json);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        MallItemData mallItemData = mgr.getMallItemData(mallNumIid);
        if (mallItemData != null) {
            List<MallItemModel> models = mallItemData.getModels();
            if (models != null && models.size() > 0) {
                boolean found = false;
                for (int i = 0; i < models.size(); i++) {
                    MallItemModel model = models.get(i);
                    if (model == null) {
                        continue;
                    }
                    ArrayList<ImgPageSet> templateList = model.getTemplates();
                    if (templateList != null) {
                        for (int j = 0; j < templateList.size(); j++) {
                            ImgPageSet set = templateList.get(j);
                            if (set != null
                                    && set.getTlsId() != null
                                    && set.getTlsId() == mallTemplateId) {
                                found = true;
                                break;
                            }
                        }
                    }
                    // The first model whose templates contain this template id wins; if none
                    // matches, the model id is left unset.
                    if (found) {
                        newGoods.setModelId(model.getMid());
                        break;
                    }
                }
            }
            newGoods.setTitle(mallItemData.getTitle());
        }

        return newGoods;
    }

    /**
     * Wraps the goods in a one-order list handed over through MallMgr rather than intent extras;
     * the order page's result is handled in onActivityResult under code 101.
     */
    private void submitMallOrder() {
        List<MallGoods> mallGoodses = new ArrayList<>();
        MallGoods mallGoods = buildGoods();
        mallGoodses.add(mallGoods);
        ArrayList<MallOrder> orderList = new ArrayList<>();
        MallOrder mallOrder = new MallOrder();
        mallOrder.setGoodsList(mallGoodses);
        mallOrder.setUid(BTEngine.singleton().getUserMgr().getUID());
        mallOrder.setNum(mallGoodses.size());
        orderList.add(mallOrder);
        MallOrderList tempList = new MallOrderList();
        tempList.setList(orderList);
        Intent intent = new Intent(this, MallOrderConfirmActivity.class);
        intent.putExtra("is_from_mommy_detail", true);
        MallMgr.getInstance().setTempMallOrderList(tempList);
        startActivityForResult(intent, 101);
    }

    /**
     * Cached fonts are counted on the main thread first. Downloads, font assignment and the first
     * activity request then run on a background task.
     */
    private void loadFontsAndLayout() {
        final List<String> fontUrls = collectUncachedFontUrls();
        fontProgressMap = new HashMap<>();
        BTExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                if (fontUrls != null && !fontUrls.isEmpty()) {
                    List<String> fontIds = new ArrayList<>();
                    // One count per uncached URL; only onDownload counts down, success or not. The
                    // wait ends when every URL has reported onDownload, or when onDestroy drains
                    // the latch.
                    fontLatch = new CountDownLatch(fontUrls.size());
                    for (String url : fontUrls) {
                        String fontId = engine.downloadFontFile(url, new OnDownloadListener() {
                                @Override
                                public void onDownload(int requestId, boolean success, Bitmap bmp, String vals) {
                                    try {
                                        if (fontLatch != null) {
                                            fontLatch.countDown();
                                            // The finished font leaves the partial map, so its
                                            // share is now carried by the +5 below instead.
                                            fontProgressMap.remove(vals);
                                            progress += 5;
                                            if (progressHandler != null) {
                                                if (lastShownProgress < progress) {
                                                    progressHandler.sendProgress(progress);
                                                }
                                            }
                                        }
                                    } catch (Exception e) {}
                                }

                                @Override
                                public void onProgress(String url, int position, int total) {
                                    // Stores this font's percentage; the sum over all unfinished
                                    // fonts is then converted to points.
                                    int percentage = position * 100 / total;
                                    fontProgressMap.put(url, percentage);
                                    int currPercentage = 0;
                                    for (String key : fontProgressMap.keySet()) {
                                        Integer value = fontProgressMap.get(key);
                                        if (value != null) {
                                            currPercentage += value;
                                        }
                                    }
                                    if (progressHandler != null) {
                                        // Each font at 100 percent is worth 5 points. For example,
                                        // progress 10 with fonts at 60 and 90 gives 150 / 300 * 15
                                        // = 7.5, so 17 is sent.
                                        int currProgress = (int) (progress + (currPercentage / 300f) * 15);
                                        if (lastShownProgress < currProgress) {
                                            lastShownProgress = currProgress;
                                            progressHandler.sendProgress(lastShownProgress);
                                        }
                                    }
                                }

                                @Override
                                public void onError(String requestId, String errorPrompt) {}
                            });
                            fontIds.add(fontId);
                    }
                    try {
                        // Read into a local, so onDestroy nulling the field during the wait cannot
                        // cause a null dereference.
                        CountDownLatch latch = fontLatch;
                        if (latch != null) {
                            latch.await();
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // Null from here on, so a late onDownload skips the count-down and the
                    // progress.
                    fontLatch = null;
                    // Both are checked because onDestroy may have run while the worker waited;
                    // nothing more starts after that.
                    if (engine != null && bookInfo != null) {
                        // Registers the downloaded files under the ids returned by
                        // downloadFontFile, in URL order, before the date, age and description
                        // fonts are resolved.
                        engine.cacheFontList(fontUrls, fontIds);
                        if (bookInfo.dateFont != null) {
                            engine.setDateFontFile(BBBookConfig.getFont(bookInfo.dateFont.url));
                        }
                        if (bookInfo.ageFont != null) {
                            engine.setAgeFontFile(BBBookConfig.getFont(bookInfo.ageFont.url));
                        }
                        if (bookInfo.desFont != null) {
                            engine.setDesFontFile(BBBookConfig.getFont(bookInfo.desFont.url));
                        }
                        requestActivities(startTime);
                    }
                } else {
                    // No downloads were needed, so the fonts are resolved right away and loading
                    // starts from startTime.
                    if (bookInfo.dateFont != null) {
                        engine.setDateFontFile(BBBookConfig.getFont(bookInfo.dateFont.url));
                    }
                    if (bookInfo.ageFont != null) {
                        engine.setAgeFontFile(BBBookConfig.getFont(bookInfo.ageFont.url));
                    }
                    if (bookInfo.desFont != null) {
                        engine.setDesFontFile(BBBookConfig.getFont(bookInfo.desFont.url));
                    }
                    requestActivities(startTime);
                }
            }
        });

        // Shows the points already earned by cached fonts.
        updateProgress(progress);
    }

    /**
     * Tries the cache for each network font URL; each hit adds 5 to progress and each miss is
     * returned for download. For example, three URLs with two cached give progress 10 and a
     * one-entry list. Non-network URLs are skipped.
     */
    private List<String> collectUncachedFontUrls() {
        List<String> result = new ArrayList<>();
        if (bookInfo != null) {
            List<TextProperties> fontList = bookInfo.fontList;
            if (fontList != null && !fontList.isEmpty()) {
                for (TextProperties textProperties : fontList) {
                    String url = textProperties.url;
                    if (URLUtil.isNetworkUrl(url)) {
                        boolean cacheSuccess = engine.cacheFontList(url);
                        if (cacheSuccess) {
                            progress += 5;
                        } else {
                            result.add(url);
                        }
                    }
                }
            }
        }
        return result;
    }

    private void requestActivities(long time) {
        // At most one request is in flight; calls made while one is pending are dropped.
        if (requestId == 0) {
            requestId = BTEngine.singleton().getActivityMgr().requestBookActivityList(babyId, time, endTime);
        }
    }

    /**
     * Copies the engine's current pages into the shared list, updates printPages and the adapter's
     * date range, and attaches or notifies the adapter.
     */
    private void refreshPages(int requestLimits) {
        if (adapter == null || engine == null) {
            return;
        }

        // Throttle refreshes while the user has not reached the pages being laid out
        if (requestLimits != 0
                && SystemClock.elapsedRealtime() - lastRefreshTime < 2000
                && viewPager.getCurrentItem() < requestLimits) {
            // A skipped refresh still records the engine's page count, so limit checks stay
            // current. For example, on page 3 with limit 10 and 1 second since the last refresh,
            // the refresh is skipped.
            printPages = engine.getNowBookPageSize();
            return;
        }
        lastRefreshTime = SystemClock.elapsedRealtime();
        engine.getBookPageDataList(pageDataList);
        printPages = engine.getNowBookPageSize();
        // The shown date range runs from the first layer of the first page to the last layer of
        // the last page. It falls back to the requested range when layers are missing or reading
        // them throws.
        if (!isPreview && pageDataList != null && !pageDataList.isEmpty()) {
            BookPageData firstPageData = pageDataList.get(0);
            BookPageData lastPageData = pageDataList.get(pageDataList.size() - 1);
            if (firstPageData.mImagePage != null && firstPageData.mImagePage.getImgLayerList() != null
                    && lastPageData.mImagePage != null && lastPageData.mImagePage.getImgLayerList() != null) {
                ArrayList<ImgLayer> firstLayers = firstPageData.mImagePage.getImgLayerList();
                ArrayList<ImgLayer> lastLayers = lastPageData.mImagePage.getImgLayerList();
                if (firstLayers != null && !firstLayers.isEmpty() && lastLayers != null && !lastLayers.isEmpty()) {
                    try {
                        long ageStart = firstLayers.get(0).getActTime();
                        long ageEnd = lastLayers.get(lastLayers.size() - 1).getActTime();
                        adapter.setStartTimeAndEndTime(ageStart, ageEnd);
                    } catch (Exception e) {
                        adapter.setStartTimeAndEndTime(startTime, endTime);
                    }
                } else {
                    adapter.setStartTimeAndEndTime(startTime, endTime);
                }
            } else {
                adapter.setStartTimeAndEndTime(startTime, endTime);
            }
        }
        if (firstLoad) {
            firstLoad = false;
            viewPager.setAdapter(adapter);
            if (pageDataList != null && !pageDataList.isEmpty()) {
                // The pager opens on the third page the first time pages exist.
                viewPager.setCurrentItem(2);
            }
        } else {
            adapter.notifyDataSetChanged();
        }

        // Once the page limit is reached, the pending activity request is cancelled.
        if (printPages >= bookInfo.maxRequestPages) {
            if (requestId != 0) {
                BTEngine.singleton().getActivityMgr().cancelRequest(requestId);
            }
        }
    }

    private void finishLoading() {
        // Fills the bar, then hides the overlay after 20 ms per point still missing; with progress
        // 90 that is 200 ms.
        if (loadingView.getVisibility() == View.VISIBLE) {
            updateProgress(100);
            int duration = 20 * (100 - progress);
            MyApplication.mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    BTViewUtils.setViewGone(loadingView);
                }
            }, duration);
        }
        // The tip compares the list size plus added pages with the limits; e.g. 25 pages against a
        // maximum of 24 shows the too-many tip.
        if (pageDataList != null) {
            int addCount = adapter == null ? 0 : adapter.getAddCount();

            titleView.setText(getString(R.string.print_preview_with_num,
                    viewPager.getCurrentItem() + 1, printPages + addCount));
            int num = pageDataList.size();
            num += addCount;
            if (num < bookInfo.minPrintPages) {
                showTip(getString(R.string.less_than_num_can_not_print_tip, bookInfo.minPrintPages));
            } else if (num > bookInfo.maxPrintPages) {
                showTip(getString(R.string.more_than_num_can_not_print_tip, bookInfo.maxPrintPages));
            } else {
                hideTip();
            }
        }
    }

    private void showEmptyState() {
        BTViewUtils.setViewGone(loadingView);
        BTViewUtils.setViewVisible(emptyView);
        BTViewUtils.setViewGone(viewPager);
    }

    private void showTip(String msg) {
        BTViewUtils.setViewVisible(tipView);
        tipView.setText(msg);
    }

    private void hideTip() {
        BTViewUtils.setViewGone(tipView);
    }

    private void updateProgress(int progress) {
        if (progressBar != null) {
            progressBar.setProgress(progress, true);
        }
    }

    /**
     * Confirming finishes the screen and drops the book; cancel leaves it open.
     */
    private void showAbandonDialog() {
        BTDialog.showCommonDialog(this,
                R.string.str_prompt,
                R.string.confirm_to_abandon,
                R.layout.bt_custom_hdialog, true,
                R.string.str_confirm, R.string.str_cancel, new DWDialog.OnDlgClickListener() {
                    @Override
                    public void onPositiveClick() {
                        finish();
                    }

                    @Override
                    public void onNegativeClick() {

                    }
                });
    }

    /**
     * An information dialog whose only button just closes it.
     */
    private void showMessageDialog(String content) {
        BTDialog.showCommonDialog(this,
                getString(R.string.str_prompt), content,
                R.layout.bt_custom_hdialog, false, getString(R.string.str_confirm), null, new DWDialog.OnDlgClickListener() {
                    @Override
                    public void onPositiveClick() {

                    }

                    @Override
                    public void onNegativeClick() {

                    }
                });
    }

    private void showErrorRes(int res) {
        showErrorDialog(getString(res));
    }

    /**
     * Confirming any error dialog finishes the screen.
     */
    private void showErrorDialog(String content) {
        BTDialog.showCommonDialog(this,
                getString(R.string.str_prompt), content,
                R.layout.bt_custom_hdialog, false, getString(R.string.str_confirm), null, new DWDialog.OnDlgClickListener() {
                    @Override
                    public void onPositiveClick() {
                        finish();
                    }

                    @Override
                    public void onNegativeClick() {

                    }
                });
    }

    /**
     * Creates the make-mode intent; the extras are the ones initIntent reads and validates.
     */
    public static Intent buildIntent(Context context, long babyId, long mallNumIid, long mallTemplateId, long startTime, long endTime) {
        Intent intent = new Intent(context, BBBookMakeActivity.class);
        intent.putExtra("extra_is_preview", false);
        intent.putExtra("bid", babyId);
        intent.putExtra("mall_numiid", mallNumIid);
        intent.putExtra("mall_template_id", mallTemplateId);
        intent.putExtra("extra_start_time", startTime);
        intent.putExtra("extra_end_time", endTime);
        return intent;
    }
}
