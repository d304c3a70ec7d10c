/*
 * Shows a horizontal strip of story templates that the user can pick from, download on demand and
 * select as the current theme of the hosting BBStoryMainActivity. Templates come from the fragment
 * arguments, the saved state or the BBStory manager, and updateList turns them into
 * TemplateInfoItem rows held in the shared items list, which the inner ThemeBarAdapter reads when
 * binding. Tapping a row checks the activity's selected photo count, then either switches the
 * current template or starts a download whose progress is pushed to the holder that shows that
 * template. A template list request may be sent when the module asks for a refresh, and its result
 * arrives through the "/bbstory/template/list/get" message, which rebuilds the list.
 * curTemplateId, curPosition, downloadingHolder and downloadingTid are shared between the click
 * handler, the download callbacks and bindHolder so the selection mask and progress follow
 * recycled holders.
 */
package com.dranoria.bbstory;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.base.life.LifeApplication;
import com.dw.btime.base_library.utils.BTScreenUtils;
import com.dw.btime.base_library.utils.DWCommonUtils;
import com.dw.btime.base_library.utils.DWViewUtils;
import com.dw.btime.config.life.BaseFragment;
import com.dw.btime.dto.ad.AdTrackApi;
import com.dw.btime.module.qbb_fun.imageloader.ImageLoaderUtil;
import com.dw.core.imageloader.request.target.ITarget;
import com.dw.core.utils.BTMessageLooper;
import com.dranoria.bbstory.dao.BBStoryTemplateDao;
import com.dranoria.bbstory.dto.bbstory.TemplateInfo;
import com.dranoria.bbstory.manager.BBStoryModule;
import com.dranoria.bbstory.manager.LogEventManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class BBStoryThemeBarFragment extends BaseFragment {
    
    private final static String EXTRA_TEMPLATE_LIST = "extra_template_list";
    /**
     * Argument key for whether updateList may fall back to the manager's full template list when
     * no list was passed in.
     */
    private final static String EXTRA_EMPTY_PROTECT = "extra_empty_protect";
    /**
     * Saved-state key for curTemplateId; it is only read back when the fragment has no arguments.
     */
    private final static String STATE_CUR_TEMPLATE = "curTemplateId";


    private LinearLayout popLayout;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private ThemeBarAdapter adapter;
    private List<TemplateInfo> templates;
    private List<BaseItem> items;

    /**
     * Id of the pending template list request; 0 means none is pending, which guards against
     * sending a second one and tells onDestroyView whether to cancel.
     */
    private int requestId = 0;
    /**
     * Id of the selected template, -1 when none; bindHolder compares each holder's tmpId to it to
     * decide which row shows the mask.
     */
    private long curTemplateId = -1L;
    /**
     * Adapter position of the selected template, -1 when unknown; it is refreshed by updateList,
     * bindHolder and the click handler.
     */
    private int curPosition = -1;
    /**
     * Holder currently showing the template being downloaded, so download callbacks can update its
     * progress without a full rebind.
     */
    private ThemeBarAdapter.ThemeBarViewHolder downloadingHolder;
    /**
     * Template id of the running download, -999 when none; callbacks only touch downloadingHolder
     * while its tmpId equals this value.
     */
    private long downloadingTid = -999;
    /**
     * Set by other code to ask for the show animation on the next resume after the first.
     */
    public boolean needAnimation;

    //是否为空时需要保护
    private boolean emptyProtect = false;
    private boolean firstResume = true;
    /**
     * True when the screen's height to width ratio is below 16:9; item names then lose their
     * padding.
     */
    private boolean narrowScreen = false;

    /**
     * Used when no list is passed, so emptyProtect is true and updateList loads the manager's
     * templates itself.
     */
    public static BBStoryThemeBarFragment newInstance() {
        Bundle args = new Bundle();
        BBStoryThemeBarFragment fragment = new BBStoryThemeBarFragment();
        args.putBoolean(EXTRA_EMPTY_PROTECT, true);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The list is stored as a Serializable argument, so the passed List must be serializable at
     * runtime.
     */
    public static BBStoryThemeBarFragment newInstance(List<TemplateInfo> templates) {
        Bundle args = new Bundle();
        args.putSerializable(EXTRA_TEMPLATE_LIST, (Serializable) templates);
        args.putBoolean(EXTRA_EMPTY_PROTECT, false);
        BBStoryThemeBarFragment fragment = new BBStoryThemeBarFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_bbstory_theme_bar, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        popLayout = view.findViewById(R.id.ll_bbstory_theme_pop);
        //吸收touch事件
        DWViewUtils.setOnTouchListenerReturnTrue(popLayout);
        recyclerView = view.findViewById(R.id.list_bbstory_theme_bar);

        layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Ratio is height over width as floats: a 1280 by 800 screen gives 1.6, below 16/9 (about
        // 1.78), so it counts as narrow.
        narrowScreen = (BTScreenUtils.getScreenHeight(getContext())
                * 1.f / BTScreenUtils.getScreenWidth(getContext())) < (16.f / 9);
        Bundle args = this.getArguments();
        // Arguments take precedence; the saved bundle is consulted only when there are no
        // arguments, so curTemplateId is restored only on that path.
        if (args != null) {
            templates = (List<TemplateInfo>) args.getSerializable(EXTRA_TEMPLATE_LIST);
            emptyProtect = args.getBoolean(EXTRA_EMPTY_PROTECT, true);
        } else if (savedInstanceState != null) {
            templates = (List<TemplateInfo>) savedInstanceState.getSerializable(EXTRA_TEMPLATE_LIST);
            emptyProtect = savedInstanceState.getBoolean(EXTRA_EMPTY_PROTECT, true);
            curTemplateId = savedInstanceState.getLong(STATE_CUR_TEMPLATE);
        }

        // The adapter is created here rather than in onViewCreated, after templates and flags are
        // known; it stays empty until updateList fills items.
        adapter = new ThemeBarAdapter();
        if (recyclerView != null) {
            recyclerView.setAdapter(adapter);
        }

        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClickListener(int position) {
                BBStoryMainActivity activity = getMainActivity();
                if (activity == null) {
                    return;
                }

                // The position comes from getAdapterPosition at click time, which can be -1 for a
                // holder being removed, so out-of-range values are dropped.
                if (items == null || position < 0 || position >= items.size()) {
                    return;
                }

                BaseItem item = items.get(position);
                if (!(item instanceof TemplateInfoItem)) {
                    return;
                }
                final TemplateInfoItem templateItem = (TemplateInfoItem) item;
                if (templateItem.mTemplateInfo == null) {
                    return;
                }

                LogEventManager.logBbstoryV3(getPageNameWithId(), "Click", templateItem.mTemplateInfo.getLogTrackInfo(), null);

                final int selectedCount = activity.getSelectedPhotoCount();
                // The template can be used only when the selected photo count lies within its
                // inclusive range; for example with min 3 and max 9, a count of 2 or 10 shows a
                // tip instead.
                if (selectedCount >= templateItem.minPhotoCount && selectedCount <= templateItem.maxPhotoCount) {
                    if (templateItem.isDownloaded) {//如果已经下载
                        // Reselecting the row that is already current does nothing; the id check
                        // also catches a stale curPosition after the list was rebuilt.
                        if (curPosition != position || !Long.valueOf(curTemplateId).equals(templateItem.mTemplateInfo.getTmpId())) {
                            curTemplateId = templateItem.mTemplateInfo.getTmpId();
                            int oldPos = curPosition;
                            curPosition = position;
                            if (adapter != null) {
                                //更新之前选中的和现在选中的即可
                                adapter.notifyItemChanged(oldPos);
                                adapter.notifyItemChanged(curPosition);
                            }
                            // The activity is only told to switch when the template carries an id,
                            // though the mask has already moved.
                            if (templateItem.mTemplateInfo.getTmpId() != null) {
                                activity.changeCurTemplate(templateItem.mTemplateInfo.getTmpId());
                            }
                        }
                    } else {
                        if (templateItem.isDownloading) {//如果正在下载
                            return;
                        } else {//如果未下载且不在下载中，需要开始下载并显示进度
                            // The return value decides the next step: -1 means another download is
                            // running, 0 means nothing needs downloading, and a positive value
                            // means a download has started and callbacks will follow.
                            int ret = BBStoryMakeEngine.getInstance().downloadTemplate(templateItem.mTemplateInfo, new BBStoryMakeEngine.TemplateCallback() {
                                @Override
                                public void onProgress(long totalDownloadSize, final long writeTotalSize, long totalSize) {
                                    // Percent is computed in long arithmetic before the cast: 300
                                    // downloaded plus 200 written out of 1000 gives 500 * 100 /
                                    // 1000 = 50; a zero or negative total leaves it at 0.
                                    int p = 0;
                                    if (totalSize > 0) {
                                        p = (int) ((totalDownloadSize + writeTotalSize) * 100 / totalSize);
                                    }
                                    // Clamped to 0..100 so the mask view never receives an
                                    // out-of-range value.
                                    if (p > 100) {
                                        p = 100;
                                    } else if (p < 0) {
                                        p = 0;
                                    }

                                    // Only a changed percent is stored and pushed, which skips
                                    // redundant view updates when callbacks repeat the same value.
                                    if (templateItem.progress != p) {
                                        templateItem.progress = p;
                                        // The tmpId check makes sure a holder recycled for another
                                        // template is not given this download's progress.
                                        if (downloadingHolder != null && downloadingHolder.tmpId == downloadingTid) {
                                            downloadingHolder.setProgress(templateItem.progress);
                                        }
                                    }
                                }
                                @Override
                                public void onUnzipped(String url, String localPath) {

                                }
                                @Override
                                public void onComplete(String localPath, String threadName) {
                                    // Item flags are set before the view update so a later
                                    // bindHolder shows the downloaded state even if the holder
                                    // check fails.
                                    templateItem.isDownloaded = true;
                                    templateItem.isDownloading = false;
                                    if (downloadingHolder != null && downloadingHolder.tmpId == downloadingTid) {
                                        // View changes are posted through LifeApplication.mHandler
                                        // rather than run inside the callback.
                                        LifeApplication.mHandler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                // setDownloading(false) hides the progress but does
                                                // not touch the download icon; setDownloaded then
                                                // hides it for a finished download.
                                                downloadingHolder.setDownloading(false);
                                                downloadingHolder.setDownloaded(true);
                                            }
                                        });
                                    }
                                    // Reset to the no-download value so bindHolder stops
                                    // reassigning downloadingHolder for this template.
                                    downloadingTid = -999;
                                }
                                @Override
                                public void onError(String s) {
                                    // The item returns to the not-downloaded state, so a later tap
                                    // starts a new download.
                                    templateItem.isDownloaded = false;
                                    templateItem.isDownloading = false;
                                    if (downloadingHolder != null && downloadingHolder.tmpId == downloadingTid) {
                                        LifeApplication.mHandler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                downloadingHolder.setDownloading(false);
                                                // setDownloaded(false) shows the download icon again
                                                // after the progress view is hidden.
                                                downloadingHolder.setDownloaded(false);
                                            }
                                        });
                                    }
                                    downloadingTid = -999;
                                }
                            }, false);
                            if (ret == -1) {
                                DWCommonUtils.showError(getContext(), "当前已有任务在下载");
                            } else if (ret == 0) {
                                // Nothing was fetched, so the row is marked downloaded and
                                // redrawn; the user must tap again to select it.
                                templateItem.isDownloaded = true;
                                templateItem.isDownloading = false;
                                if (adapter != null) {
                                    adapter.notifyItemChanged(position);
                                }
                            } else if (ret > 0) {
                                templateItem.isDownloading = true;
                                // The holder may be null when the row is not laid out; bindHolder
                                // picks up the matching holder later through downloadingTid.
                                ThemeBarAdapter.ThemeBarViewHolder holder = (ThemeBarAdapter.ThemeBarViewHolder) recyclerView.findViewHolderForAdapterPosition(position);
                                downloadingHolder = holder;
                                // The tid is recorded after the holder so callbacks and bindHolder
                                // can match holders against it.
                                downloadingTid = templateItem.tid;
                                LifeApplication.mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        downloadingHolder.setDownloading(true);
                                    }
                                });
                            }
                        }
                    }
                } else {
                    // A fixed count uses the single-number message, otherwise the range message.
                    if (templateItem.minPhotoCount == templateItem.maxPhotoCount) {
                        DWCommonUtils.showTipInfo(activity, getString(R.string.template_need_photo_count_2, templateItem.minPhotoCount));
                    } else {
                        DWCommonUtils.showTipInfo(activity, getString(R.string.template_need_photo_count, templateItem.minPhotoCount, templateItem.maxPhotoCount));
                    }
                }
            }
        });
        // With a refresh flagged, the data still in memory or on disk is shown first, and then a
        // fresh request replaces it.
        if (BBStoryModule.getInstance().isNeedRefresh()) {//标记更新，内存或者disk还是有，但是展示更新
            this.updateList();
            if (requestId == 0) {//防止多次重复请求
                //如果Disk数据还在，告诉请求模型数据需要更新
                BBStoryModule.getInstance().setNeedRefreshThemeList(true);
                // The stored templates are cleared before the new request so stale rows are not
                // read back from disk.
                BBStoryTemplateDao.Instance().deleteAll();
                // The returned id is kept so the matching reply message can clear it and
                // onDestroyView can cancel it.
                this.requestId = BBStoryModule.getInstance().getBBStoryMgr().requestTemplateList(BBStoryModule.getInstance().getmCurBid());
            }
        } else {
            this.updateList();
        }

    }

    @Override
    public void onResume() {
        super.onResume();

        // The first resume shows the bar after a 150 ms delay, and needAnimation is cleared so a
        // flag set before that resume does not animate a second time.
        if (firstResume) {
            firstResume = false;
            needAnimation = false;
            LifeApplication.mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showAnimation();
                }
            }, 150);
        } else if (needAnimation) {
            needAnimation = false;
            showAnimation();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A pending request is cancelled so its reply no longer targets this view; requestId is
        // reset so a new view can request again.
        if (requestId != 0) {
            BBStoryModule.getInstance().getBBStoryMgr().cancelRequest(requestId);
            requestId = 0;
        }
        if (adapter != null) {
            // releaseItems sets items to null, so getItemCount returns 0 until updateList builds a
            // new list.
            adapter.releaseItems();
        }
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        registerMessageReceiver("/bbstory/template/list/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                final Bundle data = msg.getData();
                // Missing keys default to 0 for the request id and -1 for the template group id.
                final int rid = data.getInt("requestId", 0);
                final long id = data.getLong("id", -1);

                // Replies to other requests are still applied below, but only the reply to our own
                // request clears requestId.
                if (requestId != 0 && requestId == rid) {//成功或者失败，当前的这个请求是有结果的才置为0，否则不应该置为0
                    requestId = 0;
                }
                //list数据变更，查询内存
                if (isMessageOK(msg)) {
                    // A positive id selects that group's templates; otherwise the full list is
                    // loaded.
                    if (id > 0) {
                        templates = BBStoryModule.getInstance().getBBStoryMgr().getSpecialMvTemplates(id);
                    } else {
                        templates = BBStoryModule.getInstance().getBBStoryMgr().getTemplates();
                    }
                }

                // The list is rebuilt even when the message reports failure, so the bar keeps
                // showing whatever templates is currently set.
                LifeApplication.mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        updateList();
                    }
                });
            }
        });
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // templates may be null here, and a null entry is then restored as null.
        outState.putSerializable(EXTRA_TEMPLATE_LIST, (Serializable) templates);
        outState.putBoolean(EXTRA_EMPTY_PROTECT, emptyProtect);
        outState.putLong(STATE_CUR_TEMPLATE, curTemplateId);
    }

    /**
     * Returns null when the fragment is detached or hosted by another activity, so callers must
     * check.
     */
    private BBStoryMainActivity getMainActivity() {
        if (getContext() != null && getContext() instanceof BBStoryMainActivity) {
            return (BBStoryMainActivity) getContext();
        }
        return null;
    }

    /**
     * Makes the list visible before starting the show animation, and without a context it is just
     * made visible.
     */
    public void showAnimation() {
        if (recyclerView != null) {
            DWViewUtils.setViewVisible(recyclerView);
            recyclerView.clearAnimation();
            Context context = getContext();
            if (context != null) {
                Animation animation = AnimationUtils.loadAnimation(context, R.anim.bbstory_tab_show);
                recyclerView.startAnimation(animation);
            } else {
                DWViewUtils.setViewVisible(recyclerView);
            }
        }
    }

    //隐藏tab bar
    public void hideAnimation() {
        // The list is only set to gone when no context is available; otherwise visibility is left
        // to the hide animation.
        if (recyclerView != null) {
            recyclerView.clearAnimation();
            Context context = getContext();
            if (context != null) {
                Animation animation = AnimationUtils.loadAnimation(context, R.anim.bbstory_tab_hide);
                recyclerView.startAnimation(animation);
            } else {
                DWViewUtils.setViewGone(recyclerView);
            }
        }
    }


    /**
     * Rebuilds items from templates in list order, finds the row matching curTemplateId, refreshes
     * the adapter and scrolls that row into view.
     */
    public void updateList() {
        // With empty protection on and no list given, the manager's full template list is used.
        if (templates == null && emptyProtect) {
            templates = BBStoryModule.getInstance().getBBStoryMgr().getTemplates();
        }
        if (items == null) {
            items = new ArrayList<>();
        } else {
            // The same items instance is cleared and refilled rather than replaced, so the adapter
            // keeps reading the current list.
            items.clear();
        }
        if (templates != null && !templates.isEmpty()) {
            for (TemplateInfo template : templates) {
                // getTmpId returns a Long; it is null-checked before the comparison unboxes it.
                // When no template matches, curPosition keeps its earlier value.
                if (template.getTmpId() != null && template.getTmpId() == curTemplateId) {
                    curPosition = items.size();
                }

                TemplateInfoItem item = new TemplateInfoItem(template, 0);
                // Download state is read from disk on every rebuild, while isDownloading starts
                // false for each new item.
                item.isDownloaded = BBStoryMakeEngine.getInstance().checkTemplateIsDownloaded(template);
                if (item.isDownloaded) {
                    item.isDownloading = false;
                }
                items.add(item);
            }
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        // The scroll only happens when curPosition fits the new list, for example position 4 in a
        // list of 6 rows.
        if (curPosition >= 0 && curPosition < items.size() && recyclerView != null) {
            recyclerView.scrollToPosition(curPosition);
        }
    }

    /**
     * Stores the new selection and posts a full rebind, in which bindHolder moves the mask and
     * updates curPosition.
     */
    public void setCurrentTemplate(long tid) {
        curTemplateId = tid;
        LifeApplication.mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public String getPageNameWithId() {
        BBStoryMainActivity activity = getMainActivity();
        if (activity != null) {
            return activity.getPageNameWithId();
        }

        // Fallback page name when there is no BBStoryMainActivity; mPageId comes from the base
        // fragment.
        return "Bbstory_Main##" + mPageId;
    }

    /**
     * Uses a raw RecyclerView.Adapter and casts holders to ThemeBarViewHolder, which is the only
     * holder type createHolder builds.
     */
    class ThemeBarAdapter extends RecyclerView.Adapter {
        private OnItemClickListener clickListener;

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindHolder((ThemeBarViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        @Override
        public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
            onHolderAttached((ThemeBarViewHolder) holder);
        }

        public void onHolderAttached(ThemeBarViewHolder holder) {
            super.onViewAttachedToWindow(holder);
        }

        public ThemeBarViewHolder createHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_bb_story_theme_item, parent, false);
            // On narrow screens the name padding is set to 0 to save space.
            if (narrowScreen) {
                //padding设置成0
                View nameView = view.findViewById(R.id.tv_bbstory_theme_item_name);
                nameView.setPadding(0, 0, 0, 0);
            }
            return new ThemeBarViewHolder(view);
        }

        /**
         * Binds one row from the shared items list: sets selection mask, download state, progress
         * and thumbnail, then attaches the click handler and view tracking.
         */
        public void bindHolder(final ThemeBarViewHolder holder, int position) {
            if (items == null || position < 0 || position >= items.size()) {
                return;
            }

            BaseItem item = items.get(position);
            if (item instanceof TemplateInfoItem) {
                // tmpId is reset first so a recycled holder never keeps the previous template's
                // id; a template without an id stays at -1.
                holder.tmpId = -1;
                TemplateInfoItem templateItem = (TemplateInfoItem) item;
                Long id = templateItem.mTemplateInfo.getTmpId();
                if (id != null) {
                    holder.tmpId = id;
                }

                holder.setName(templateItem.mTemplateInfo.getName());
                // With no template selected curTemplateId is -1, the same as the reset tmpId
                // above, so a row whose template has no id shows the mask then.
                boolean isCurrent = holder.tmpId == curTemplateId;
                if (isCurrent) {
                    // curPosition follows the bound holder's adapter position.
                    curPosition = holder.getAdapterPosition();
                }
                holder.setLogTrackInfo(templateItem.mTemplateInfo.getLogTrackInfo());
                holder.setMaskVisible(isCurrent);
                holder.setDownloaded(templateItem.isDownloaded);
                holder.setDownloading(templateItem.isDownloading);
                holder.setProgress(templateItem.progress);
                FileItem fileItem = null;
                List<FileItem> files = item.getAllFileList();
                if (files != null && !files.isEmpty()) {
                    fileItem = files.get(0);
                }
                if (fileItem != null) {
                    holder.thumbView.setTag(fileItem.key);
                    // Missing display dimensions get the theme item's pixel size, and index 0,
                    // before the image load request.
                    if (fileItem.displayWidth == 0 || fileItem.displayHeight == 0) {
                        fileItem.displayWidth = getResources()
                                .getDimensionPixelOffset(R.dimen.bbstory_theme_item_pic_width_height);
                        fileItem.displayHeight = getResources()
                                .getDimensionPixelOffset(R.dimen.bbstory_theme_item_pic_width_height);
                        fileItem.index = 0;
                    }
                }
                // The thumbnail is cleared to the placeholder colour first so a recycled holder
                // does not show the previous template's image while loading.
                holder.setThumb((Drawable) null);
                ImageLoaderUtil.loadImage(BBStoryThemeBarFragment.this, fileItem, holder);

                // Rebinding the row of the running download makes this holder the target of later
                // progress callbacks.
                if (holder.tmpId == downloadingTid) {
                    downloadingHolder = holder;
                }

            }

            // The listener reads getAdapterPosition at click time instead of capturing position,
            // so it stays correct after the list shifts.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null) {
                        clickListener.onItemClickListener(holder.getAdapterPosition());
                    }
                }
            });
            // item is never null here because of the range check above; tracking is registered for
            // every bound row.
            if (item != null) {
                String logTrackInfo = BaseItem.getLogTrackInfo(item);
                List<AdTrackApi> stat = BaseItem.getAdTrackApiList(item);
                LogEventManager.monitorBBStoryView(holder.itemView, getPageNameWithId(), logTrackInfo, stat);
            }
        }

        @Override
        public int getItemCount() {
            return items == null ? 0 : items.size();
        }

        /**
         * Clears and drops the fragment's shared items list, not a list owned by the adapter.
         */
        void releaseItems() {
            if (items != null) {
                items.clear();
                items = null;
            }
        }

        void setOnItemClickListener(OnItemClickListener listener) {
            this.clickListener = listener;
        }


        /**
         * Holds one row's views plus its template id, and receives the thumbnail from
         * ImageLoaderUtil through the ITarget callbacks.
         */
        class ThemeBarViewHolder extends RecyclerView.ViewHolder implements ITarget<Drawable> {
            /**
             * Template id of the bound row, -1 when it has none; compared against curTemplateId
             * and downloadingTid.
             */
            long tmpId;
            String logTrackInfo;

            ImageView maskView;
            ImageView thumbView;
            ImageView downloadIcon;
            TextView nameView;
            DownloadMaskView progressView;

            public ThemeBarViewHolder(View itemView) {
                super(itemView);
                maskView = itemView.findViewById(R.id.img_bbstory_theme_item_mask);
                thumbView = itemView.findViewById(R.id.img_bbstory_theme_item_thumb);
                downloadIcon = itemView.findViewById(R.id.img_bbstory_theme_item_download);
                nameView = itemView.findViewById(R.id.tv_bbstory_theme_item_name);
                progressView = itemView.findViewById(R.id.download_bbstory_theme_item);
            }

            void setLogTrackInfo(String logTrackInfo) {
                this.logTrackInfo = logTrackInfo;
            }

            void setName(String name) {
                if (nameView != null) {
                    nameView.setText(name);
                }
            }

            void setProgress(int progress) {
                if (progressView != null) {
                    progressView.setProgress(progress);
                }
            }

            /**
             * Showing progress hides the download icon, but hiding progress leaves the icon alone
             * and resets progress to 0, so setDownloaded must be called afterwards to restore it.
             */
            void setDownloading(boolean downloading) {
                if (downloading) {
                    DWViewUtils.setViewVisible(progressView);
                    DWViewUtils.setViewGone(downloadIcon);
                } else {
                    progressView.setProgress(0);
                    DWViewUtils.setViewGone(progressView);
                }
            }

            void setDownloaded(boolean downloaded) {
                if (downloaded) {
                    DWViewUtils.setViewGone(downloadIcon);
                } else {
                    DWViewUtils.setViewVisible(downloadIcon);
                }
            }

            void setMaskVisible(boolean isVisible) {
                if (!isVisible) {
                    DWViewUtils.setViewGone(maskView);
                } else {
                    DWViewUtils.setViewVisible(maskView);
                }
            }

            /**
             * A null drawable shows the thumb_color resource instead of leaving the previous
             * image.
             */
            void setThumb(Drawable thumb) {
                if (thumbView != null) {
                    if (thumb == null) {
                        thumbView.setImageResource(R.color.thumb_color);
                    } else {
                        thumbView.setImageDrawable(thumb);
                    }
                }
            }

            /**
             * Placeholder and error both fall back to the plain colour through setThumb(null).
             */
            @Override
            public void loadPlaceholder(Drawable drawable, int imageWidth) {
                showThumb(null, imageWidth);
            }

            @Override
            public void loadError(Drawable drawable, int imageWidth) {
                showThumb(null, imageWidth);
            }

            @Override
            public void loadResult(Drawable drawable, int imageWidth) {
                showThumb(drawable, imageWidth);
            }

            /**
             * imageWidth is ignored; only the drawable is applied.
             */
            public void showThumb(Drawable drawable, int imageWidth) {
                setThumb(drawable);
            }

        }
    }

    /**
     * Called with the holder's adapter position at click time, which may be -1.
     */
    public interface OnItemClickListener {
        void onItemClickListener(int position);
    }


    @Override
    public boolean needMonitorBack() {
        return false;
    }
    
}
