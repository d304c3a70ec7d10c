/*
 * Shows a horizontal strip of sticker categories taken from BPMgr, with a fragment below it that
 * lists the stickers of the selected category. initDataV1 shows any cached categories at once and
 * may also send a store request. The reply arrives through the registered message receiver and
 * rebuilds the strip through loadCategories. Both loadCategories and category clicks go through
 * showStickerFragment. That method creates the fragment once and afterwards only passes it a new
 * category id. It also records the choice in the static lastCid, which a later instance of the
 * activity uses to restore the selection. Category impressions are logged when holders attach and
 * again when the page resumes.
 */
package com.dw.btime.module.baopai.sticker;

import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.utils.BTScreenUtils;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.config.life.LifeProcessorActivity;
import com.dw.btime.dto.authoring.api.AuthoringStickerCategory;
import com.dw.btime.module.baopai.R;
import com.dw.btime.module.baopai.mgr.BPMgr;
import com.dw.btime.module.baopai.photoeffect.PhotoEffectActivity;
import com.dw.btime.module.baopai.utils.Utils;
import com.dw.core.utils.BTMessageLooper;
import com.dw.core.utils.ToastUtils;
import com.dw.core.utils.ViewUtils;

import java.util.ArrayList;
import java.util.List;

public class StickerStoreActivity extends LifeProcessorActivity{
    /**
     * Static, so it outlives this activity instance. A value of -1 means nothing has been chosen
     * yet, and loadCategories then selects the first category. It is written only by
     * showStickerFragment.
     */
    public static long lastCid = -1;
    private FragmentManager fragmentManager;
    private StickerStoreFragment storeFragment;
    private RecyclerView categoryList;
    private LinearLayoutManager layoutManager;
    private List<StickerCategoryItem> categoryItems;
    private StickerCategoryAdapter categoryAdapter;
    /**
     * Holds -1 when no request is outstanding. Replies whose requestId differs are ignored, and
     * onDestroy cancels whatever is still pending.
     */
    private int pendingRequestId = -1;
    private View progressView;
    private View emptyView;
    /**
     * The first resume is skipped because holders attached during setup already log through
     * onViewAttachedToWindow. On later resumes the views stay attached, so that callback does not
     * fire again.
     */
    private boolean firstResume = true;

    @Override
    public int generateIdLayout() {
        return R.layout.activity_sticker_store;
    }

    @Override
    public void initWindow() {
        fragmentManager = getSupportFragmentManager();
    }

    @Override
    public void initIntent(Intent intent) {
        super.initIntent(intent);
    }

    @Override
    public void initUIParams() {
        super.initUIParams();
    }

    @Override
    public void initViewsV1() {
        super.initViewsV1();
        ((ImageView) findViewById(R.id.iv_tv_close)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StickerStoreActivity.this.finish();
            }
        });
        progressView = findViewById(R.id.progress);
        // Both overlays consume touches, so taps do not reach the views underneath while an
        // overlay is shown.
        ViewUtils.setOnTouchListenerReturnTrue(progressView);
        emptyView = findViewById(R.id.empty);
        ViewUtils.setOnTouchListenerReturnTrue(emptyView);
        categoryList = findViewById(R.id.list_sticker_store_category);
        layoutManager = new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false);
        categoryList.setLayoutManager(layoutManager);
    }

    @Override
    public void initDataV1() {
        super.initDataV1();

        categoryAdapter =new StickerCategoryAdapter(new OnStickerCategoryClickListener() {
            @Override
            public void onStickerCategoryClick(int position, long cid) {
                // The model is updated first so that holders bound later, for example after
                // scrolling, show the new selection.
                if (categoryItems != null) {
                    for (StickerCategoryItem item : categoryItems) {
                        if (item != null) {
                            item.isChecked = item.cid == cid;
                        }
                    }
                    // Only the visible holders are refreshed in place, which avoids a full
                    // notifyDataSetChanged. firstPos is -1 when nothing is laid out, and the loop
                    // is skipped in that case.
                    int firstPos = layoutManager.findFirstVisibleItemPosition();
                    int lastPos = layoutManager.findLastVisibleItemPosition();
                    if (firstPos >= 0) {
                        for (int i = firstPos; i <= lastPos; ++i) {
                            ViewHolder holder = (ViewHolder) categoryList
                                    .findViewHolderForAdapterPosition(i);
                            if (holder != null) {
                                holder.updateCheck(cid);
                            }
                        }
                    }
                    showStickerFragment(cid, false);
                }
                // scroll the clicked category to the center of the list
                if (layoutManager != null) {
                    View view = layoutManager.findViewByPosition(position);
                    if (view != null) {
                        int left = view.getLeft();
                        // Worked example: a list 1080 wide and a view 200 wide with left 700 give
                        // centerX = 540 - 100 = 440. The list scrolls by 260, which brings the
                        // view's left edge to 440 and centres it.
                        int centerX = categoryList.getWidth() / 2 - view.getWidth() / 2;
                        categoryList.smoothScrollBy(left - centerX, 0);
                    }
                }
            }
        });
        categoryList.setAdapter(categoryAdapter);
        // The flag is read before loadCategories runs so that the request decision does not depend
        // on that load.
        boolean needRequest = BPMgr.getInstance().isNeedRequestStore();
        List<AuthoringStickerCategory> cts = BPMgr.getInstance().getStickerCategories();
        // Cached categories are shown immediately. When the cache is empty, the progress overlay
        // appears only if a request is actually sent.
        if (!cts.isEmpty()) {
            loadCategories(true);
        }
        if (needRequest) {
            if (cts.isEmpty()) {
                ViewUtils.setViewVisible(progressView);
            }
            pendingRequestId = BPMgr.getInstance().requestStickerStoreCategories();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (firstResume) {
            firstResume = false;
        } else {
            if (layoutManager != null) {
                int firstPos = layoutManager.findFirstVisibleItemPosition();
                int lastPos = layoutManager.findLastVisibleItemPosition();
                if (firstPos >= 0) {
                    for (int i = firstPos; i <= lastPos; ++i) {
                        ViewHolder holder = (ViewHolder) categoryList
                                .findViewHolderForAdapterPosition(i);
                        if (holder != null) {
                            // Visible categories are logged again when the user returns to this
                            // page.
                            logCategoryView(holder.logTrackInfo);
                        }
                    }
                }
            }
            if (storeFragment != null) {
                storeFragment.resumeLog();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Sticker downloads and the pending category request are cancelled so that no reply
        // reaches a destroyed activity.
        BPMgr.getInstance().cancelDownloadSticker2();
        BPMgr.getInstance().cancelRequest(pendingRequestId);
    }

    @Override
    public void finish() {
        super.finish();
        // Runs after super.finish so the exit animation slides the page down with no enter
        // animation.
        overridePendingTransition(0, R.anim.top_to_bottom);
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        registerMessageReceiver("/authoring/sticker/category/list/get", new BTMessageLooper.OnMessageListener() {

            @Override
            public void onMessage(@NonNull Message msg) {
                int requestId = msg.getData().getInt("requestId", -1);
                if (pendingRequestId == requestId) {
                    pendingRequestId = -1;
                    ViewUtils.setViewGone(progressView);
                    ViewUtils.setViewGone(emptyView);
                    // arg1 == 0 marks success. The new list is applied without fragment animation.
                    if (msg.arg1 == 0) {
                        loadCategories(false);
                    } else {
                        pendingRequestId = -1;
                        String s = Utils.getErrorInfo(StickerStoreActivity.this, msg);
                        ToastUtils.show(StickerStoreActivity.this, s);
                        // The empty view appears only when nothing is loaded, so a failed refresh
                        // keeps an already shown cached list.
                        if (categoryItems == null || categoryItems.isEmpty()) {
                            ViewUtils.setViewVisible(emptyView);
                        }
                    }
                }
            }
        });
    }

    /**
     * Rebuilds categoryItems from BPMgr's cached categories and picks the checked one. It then
     * refreshes the strip, scrolls to the selection and shows that category's stickers, or shows
     * the empty view when there are no categories. animate is passed on to the fragment.
     */
    private void loadCategories(boolean animate) {
        if (categoryItems == null) {
            categoryItems = new ArrayList<>();
        } else {
            categoryItems.clear();
        }
        // Selection starts from the category used last, across activity instances.
        long cid = lastCid;
        int pos = -1;
        List<AuthoringStickerCategory> cts = BPMgr.getInstance().getStickerCategories();
        if (!cts.isEmpty()) {
            for (AuthoringStickerCategory st : cts) {
                if (st != null) {
                    StickerCategoryItem item = new StickerCategoryItem(0, st);
                    // With no previous choice, the first non-null category becomes checked, and
                    // cid is set to its id for the rest of the loop.
                    if (cid == -1) {
                        item.isChecked = true;
                        cid = item.cid;
                        pos = 0;
                    } else if (cid == item.cid) {
                        item.isChecked = true;
                        pos = cts.indexOf(st);
                    }
                    categoryItems.add(item);
                }
            }
        }
        // This is the fallback when lastCid matches no category. Example: lastCid 42 with
        // categories 7 and 9 leaves pos at -1, so category 7 is checked and shown.
        if (pos < 0 && !categoryItems.isEmpty()) {
            StickerCategoryItem first = categoryItems.get(0);
            first.isChecked = true;
            cid = first.cid;
            pos = 0;
        }
        if (categoryAdapter != null) {
            categoryAdapter.notifyDataSetChanged();
        }
        if (categoryList != null && pos >= 0) {
            categoryList.smoothScrollToPosition(pos);
        }
        // When the list is empty the fragment is left as it was, and only the empty view is shown.
        if (categoryItems.isEmpty()) {
            ViewUtils.setViewVisible(emptyView);
        } else {
            showStickerFragment(cid, animate);
        }
    }

    /**
     * The fragment is added by a single replace on its first use, and later calls only switch its
     * category. commitAllowingStateLoss lets the commit go through even after the activity's state
     * has been saved, for example when a network reply arrives late.
     */
    private void showStickerFragment(long cid, boolean animate) {
        if (storeFragment == null) {
            storeFragment = StickerStoreFragment.newInstance(cid);
            fragmentManager.beginTransaction().replace(R.id.fragment_container, storeFragment)
                    .commitAllowingStateLoss();
        } else {
            storeFragment.newCid(cid, animate);
        }
        // Recorded so that reopening the store restores this category.
        lastCid = cid;
    }

    /**
     * Row model for one category. cid falls back to 0 when the category has no id.
     */
    public static class StickerCategoryItem extends BaseItem {
        public String logTrackInfo;
        public String title;
        public long cid;
        public boolean isChecked;

        StickerCategoryItem(int viewType, AuthoringStickerCategory info) {
            super(viewType);
            if (info != null) {
                logTrackInfo = info.getLogTrackInfo();
                title = info.getTitle();
                // getScId returns a boxed value, so it is checked for null before unboxing.
                cid = info.getScId() == null ? 0 : info.getScId();
            } else {
                logTrackInfo = null;
            }
        }

    }

    /**
     * Keeps the bound cid and logTrackInfo so that updateCheck and impression logging need no
     * lookup into the item list.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        private CheckedTextView titleView;
        private View lineView;
        private long cid;
        public String logTrackInfo;
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tv_sticker_category);
            lineView = itemView.findViewById(R.id.img_sticker_category_line);
        }

        public void setInfo(StickerCategoryItem info) {
            if (info != null) {
                cid = info.cid;
                logTrackInfo = info.logTrackInfo;
                titleView.setText(info.title);
                titleView.setChecked(info.isChecked);
                if (info.isChecked) {
                    ViewUtils.setViewVisible(lineView);
                } else {
                    ViewUtils.setViewGone(lineView);
                }
            } else {
                logTrackInfo = null;
            }
        }

        /**
         * Reads the state from the view, which setInfo or updateCheck last set.
         */
        public boolean isChecked() {
            return titleView.isChecked();
        }

        /**
         * Only the holder whose cid matches is checked. The underline is visible only on the
         * checked holder.
         */
        public void updateCheck(long cid) {
            boolean checked = this.cid == cid;
            titleView.setChecked(checked);
            if (checked) {
                ViewUtils.setViewVisible(lineView);
            } else {
                ViewUtils.setViewGone(lineView);
            }
        }
    }

    public interface OnStickerCategoryClickListener {
        void onStickerCategoryClick(int position, long cid);
    }

    /**
     * Inner, not static, because it reads the activity's categoryItems and calls logCategoryView.
     */
    public class StickerCategoryAdapter extends RecyclerView.Adapter<ViewHolder> {
        private OnStickerCategoryClickListener listener;
        StickerCategoryAdapter(final OnStickerCategoryClickListener listener) {
            this.listener = listener;
        }

        @Override
        public void onViewAttachedToWindow(@NonNull ViewHolder holder) {
            super.onViewAttachedToWindow(holder);
            // Fires every time a row scrolls into view, so the same category can be logged more
            // than once.
            logCategoryView(holder.logTrackInfo);
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Inflated without a parent, so the layout params are set here instead: wrap width and
            // 42dp height.
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.sticker_category_item_view, null);
            RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    BTScreenUtils.dp2px(parent.getContext(), 42));
            v.setLayoutParams(lp);
            return new ViewHolder(v);
        }

        @Override
        public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
            if (categoryItems != null && position >= 0 && position < categoryItems.size()) {
                holder.setInfo(categoryItems.get(position));
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Every click is logged, including a click on the category that is already
                        // selected.
                        AliAnalytics.logEventV3("TimelineV3",
                                getPageNameWithId(), "Click_PicEdit", holder.logTrackInfo, PhotoEffectActivity.buildFromLog());

                        // The position is read at click time, because the bound position can
                        // become stale. NO_POSITION (-1) fails the range check.
                        int pos = holder.getAdapterPosition();
                        if (categoryItems != null && pos >= 0 && pos < categoryItems.size()) {
                            StickerCategoryItem item = categoryItems.get(pos);
                            // Clicking the category that is already selected only logs the click.
                            if (!holder.isChecked()) {
                                if (listener != null) {
                                    listener.onStickerCategoryClick(pos, item.cid);
                                }
                            }
                        }
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            return categoryItems == null ? 0 : categoryItems.size();
        }
    }

    /**
     * Impression event, sent from attach and from onResume.
     */
    private void logCategoryView(String logTrackInfo) {
        AliAnalytics.logEventV3("TimelineV3",
                getPageNameWithId(), "View_PicEdit", logTrackInfo, PhotoEffectActivity.buildFromLog());
    }

    @Override
    public String getPageName() {
        return "Sticker_Store";
    }

    /**
     * Takes no extras. The category comes from lastCid and BPMgr.
     */
    public static Intent buildIntent(Context context){
        return new Intent(context, StickerStoreActivity.class);
    }
}
