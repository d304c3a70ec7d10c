/*
 * Base screen for baby lists that turns BabyData lists into BabyItem rows, orders them, and shows
 * them in a RecyclerListView through a nested adapter. updateBabyList reuses existing items from
 * the shared mItems list, sorts them with sortBabyListFirst, then either creates the adapter or
 * notifies it, and switches between the list and the empty view. The adapter holds the activity
 * only through a WeakReference and reads its mShowRecord flag when binding. Subclasses fill in the
 * views (mListView, mTextEmpty, mBackTv) and override initEmptyViewStub to create the empty view
 * before it is shown.
 */
package com.dw.btime;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dw.baby.dto.BabyData;
import com.dw.btime.baby.ShareChooseBabyList;
import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerAdapter;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.base_library.view.recyclerview.RecyclerListView;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.config.item.BabyItem;
import com.dw.btime.config.life.BTListBaseActivity;
import com.dw.btime.config.utils.ConfigUtils;
import com.dw.btime.core.BTImageLoader;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.litclass.view.LitClassItem;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.view.BabyItemView;
import com.dw.core.utils.ArrayUtils;
import com.dw.core.utils.V;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class BabyListBaseActivity extends BTListBaseActivity {
    protected BabyListAdapter mAdapter;
    protected RecyclerListView mListView;
    protected View mTextEmpty;
    protected View mBackTv;
    protected static final int TYPE_BABY = 0;
    protected static final int TYPE_CLASS = 1;
    /**
     * Copied into every BabyItem on each updateBabyList call, so changing it needs another update
     * to reach the rows.
     */
    protected boolean isMultiSelectMode;
    /**
     * Baby ids that should show as selected in multi-select mode; null means none are selected.
     */
    protected List<Long> mMultiSelectBidList;
    protected boolean mPause = false;
    /**
     * Passed by the adapter to every row at bind time.
     */
    protected boolean mShowRecord = true;// 是否需要显示记录
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Rebuilds the displayed list from bables; does nothing until a subclass has set mListView.
     * Null entries are skipped, and showBack both picks the empty-view text and toggles mBackTv
     * when the result is empty.
     */
    protected void updateBabyList(List<BabyData> bables, boolean showRecord, boolean showBack){
        if (mListView == null) return;
        List<BabyItem> babyItems = new ArrayList<BabyItem>();
        BabyItem item;
        if (bables != null) {
            for (int i = 0; i < bables.size(); i++) {
                BabyData bd = bables.get(i);
                if (bd != null) {
                    long bid = V.toLong(bd.getBID());
                    item = null;
                    if (mItems != null) {
                        BaseItem baseItem;
                        // Reuses the existing BabyItem with the same babyId, refreshing it from
                        // bd. Removing it from mItems means a bid repeated in bables gets a fresh
                        // item the second time.
                        for (int k = 0; k < mItems.size(); k++) {
                            baseItem = mItems.get(k);
                            if (baseItem == null || baseItem.itemType != TYPE_BABY) {
                                continue;
                            }
                            BabyItem bi = (BabyItem) baseItem;
                            if (bi.babyId == bid) {
                                item = bi;
                                bi.update(bd);
                                mItems.remove(k);
                                break;
                            }
                        }
                    }
                    if (item == null) {
                        item = new BabyItem(bd, 0, 0, showRecord);
                    }
                    // Selection flags are reset on every rebuild; only ids present in
                    // mMultiSelectBidList come back selected.
                    item.isSelected = false;
                    item.isMultiSelectMode = isMultiSelectMode;
                    if(mMultiSelectBidList != null && mMultiSelectBidList.contains(item.babyId)){
                        item.isBabySelected = true;
                    }else{
                        item.isBabySelected = false;
                    }
                    babyItems.add(item);
                }
            }
        }
        List<BabyItem> list = sortBabyListFirst(babyItems);
        if (mItems == null) {
            mItems = new ArrayList<BaseItem>();
        }
        // mItems is cleared and refilled in place because the adapter keeps this same list object,
        // so notifyDataSetChanged sees the new contents.
        mItems.clear();
        if (ArrayUtils.isNotEmpty(list)) {
            mItems.addAll(list);
        }
        if (mAdapter == null) {
            // The adapter is created only once; its private constructor means only this class can
            // build it.
            mAdapter = new BabyListAdapter(mListView, mItems,
                    this);
            mListView.setAdapter(mAdapter);
        } else {
            mAdapter.notifyDataSetChanged();
        }
        if (ArrayUtils.isEmpty(mItems)) {
            // showBack is passed as fromSetting, choosing the empty message that has text.
            displayEmpty(showBack);
            if(mBackTv != null){
                if(showBack){
                    mBackTv.setVisibility(View.VISIBLE);
                }else{
                    mBackTv.setVisibility(View.GONE);
                }
            }
        } else {
            setEmptyVisible(false, false, false);
            setLoadingVisible(false);
            setTextEmptyVisible(false);
        }
    }

    /**
     * Orders items in five groups: items with order > 0 (highest order first), then items created
     * by the current user, then right == 1, then relationships for which ConfigUtils.isOlder is
     * true, then the rest. Each item goes to the first group it matches. It removes entries from
     * the passed list, drops null entries, and returns null or lists of size 0 or 1 as they are.
     */
    protected List<BabyItem> sortBabyListFirst(List<BabyItem> list){
        if(list == null){
            return null;
        }
        if(list.size() <= 1){
            return list;
        }
        List<BabyItem> newList = new ArrayList<>();
        List<BabyItem> lastList = new ArrayList<>();
        BabyItem item;
        // Walking backwards collects order items in reverse input order, so ties in order come out
        // reversed after the stable sort: inputs x(3), y(3) end up as y, x.
        for (int i = list.size() - 1; i >= 0; i--) {
            item = list.get(i);
            if (item != null && item.order > 0) {
                lastList.add(item);
                list.remove(i);
            }
        }
        if (lastList.size() > 1) {
            Collections.sort(lastList, new Comparator<BabyItem>() {
                @Override
                public int compare(BabyItem o1, BabyItem o2) {
                    return compareByOrder(o1, o2);
                }

                public int compareByOrder(BabyItem o1, BabyItem o2){
                    // Descending comparison: orders 2 and 5 place the item with order 5 first.
                    if (o1.order > o2.order) {
                        return -1;
                    } else if(o1.order == o2.order){
                        return 0;
                    }
                    return 1;
                }
            });
        }
        if (!lastList.isEmpty()) {
            newList.addAll(lastList);
        }
        // Inserting each match at a fixed index while walking backwards keeps the input order: a,
        // b, c become c, then b c, then a b c after the order group.
        int index = lastList.size();
        for (int i = list.size() - 1; i >= 0; i--) {
            item = list.get(i);
            if (item != null && item.creator == BTEngine.singleton().getUserMgr().getUID()) {
                newList.add(index, item);
                list.remove(i);
            }
        }
        index = newList.size();
        for (int i = list.size() - 1; i >= 0; i--) {
            item = list.get(i);
            if (item != null && item.right == 1) {
                newList.add(index, item);
                list.remove(i);
            }
        }
        index = newList.size();
        for (int i = list.size() - 1; i >= 0; i--) {
            item = list.get(i);
            if (item != null && ConfigUtils.isOlder(item.relationship)) {
                newList.add(index, item);
                list.remove(i);
            }
        }
        // Catch-all pass moves every remaining non-null item, again in input order.
        index = newList.size();
        for (int i = list.size() - 1; i >= 0; i--) {
            item = list.get(i);
            if (item != null) {
                newList.add(index, item);
                list.remove(i);
            }
        }
        return newList;
    }

    @Override
    public void hideWaitDialog() {
        hideBTWaittingView();
    }

    @Override
    public void showWaitDialog() {
        showBTWaittingView(true);
    }

    protected void setLoadingVisible(boolean visible) {
        if (mProgress != null) {
            if (visible) {
                // The view is changed only when its state differs, avoiding redundant
                // setVisibility calls.
                if (mProgress.getVisibility() == View.GONE || mProgress.getVisibility() == View.INVISIBLE) {
                    mProgress.setVisibility(View.VISIBLE);
                }
            } else {
                if (mProgress.getVisibility() == View.VISIBLE) {
                    mProgress.setVisibility(View.GONE);
                }
            }
        }
    }

    protected void displayEmpty(boolean fromSetting) {
        setLoadingVisible(false);
        setEmptyVisible(true, false, fromSetting);
        setTextEmptyVisible(false);
    }

    protected void displayLoading() {
        setLoadingVisible(true);
        setTextEmptyVisible(false);
        setEmptyVisible(false, false, false);
    }

    protected void setEmptyVisible(boolean visible, boolean anim, boolean fromSetting) {
        if (visible) {
            // The empty view is created only when it must be shown; hiding before
            // initEmptyViewStub has run passes whatever mEmpty holds to BTViewUtils.
            initEmptyViewStub();
        }
        // fromSetting selects the overload that sets the str_babylist_empty_1 message.
        if (fromSetting) {
            BTViewUtils.setEmptyViewVisible(mEmpty, this, visible, anim, getResources().getString(
                    R.string.str_babylist_empty_1));
        } else {
            BTViewUtils.setEmptyViewVisible(mEmpty, this, visible, anim);
        }
    }

    protected void setTextEmptyVisible(boolean visible) {
        if (mTextEmpty != null) {
            if (visible) {
                if (mTextEmpty.getVisibility() == View.GONE || mTextEmpty.getVisibility() == View.INVISIBLE) {
                    mTextEmpty.setVisibility(View.VISIBLE);
                }
            } else {
                if (mTextEmpty.getVisibility() == View.VISIBLE) {
                    mTextEmpty.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public int getBTItemMoreType() {
        return 0;
    }

    @Override
    public void onBTMore() {

    }

    /**
     * Hook for subclasses to inflate their empty-view stub; does nothing in this base class.
     */
    protected void initEmptyViewStub() {

    }

    public static class BabyListAdapter extends BaseRecyclerAdapter {
        /**
         * Weak so the adapter does not keep the activity alive; once it is collected, binding is
         * skipped.
         */
        private WeakReference<BabyListBaseActivity> activityRef;

        private BabyListAdapter(RecyclerListView listView, List<BaseItem> items,
                                BabyListBaseActivity activity) {
            super(listView);
            this.items = items;
            activityRef = new WeakReference<BabyListBaseActivity>(activity);
        }

        @Override
        public BaseRecyclerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.babylist_item, parent, false);
            return new BabyItemHolder(view);
        }

        @Override
        public void onBindViewHolder(BaseRecyclerHolder viewHolder, final int position) {
            super.onBindViewHolder(viewHolder, position);
            if (viewHolder instanceof BabyItemHolder) {
                if (activityRef == null) return;
                BabyListBaseActivity activity = activityRef.get();
                if (activity == null) return;
                // Binds with the activity's current mShowRecord and the list size, which the
                // holder uses to style the last row's bottom line.
                BaseItem baseItem = items.get(position);
                ((BabyItemHolder) viewHolder).bindItem(baseItem, activity.mShowRecord, position, items.size());
                String logTrackInfo = BaseItem.getLogTrackInfo(baseItem);
                // Exposure tracking is registered only when the host is a ShareChooseBabyList.
                if(activity instanceof ShareChooseBabyList){
                    AliAnalytics.instance.monitorParentView(viewHolder.itemView, activity.getPageNameWithId(), logTrackInfo);
                }
            }
        }

        @Override
        public void onViewAttachedToWindow(BaseRecyclerHolder holder) {
            super.onViewAttachedToWindow(holder);
        }
    }

    static class BabyItemHolder extends BaseRecyclerHolder {
        /**
         * Head-icon size is read once per holder and applied to each avatar before loading, so the
         * loader gets square images of that size.
         */
        private int headIconWidth = (int) getResources().getDimension(R.dimen.list_headicon_width);
        private int headIconHeight = (int) getResources().getDimension(R.dimen.list_headicon_height);

        private BabyItemHolder(View itemView) {
            super(itemView);
        }

        /**
         * Binds either a baby row or a class row; the item type must match both the class and the
         * itemType code, otherwise nothing is bound.
         */
        public void bindItem(BaseItem baseItem, boolean isShowRecord, int position, int count) {
            if (baseItem instanceof BabyItem
                    && baseItem.itemType == TYPE_BABY) {
                BabyItem item = (BabyItem) baseItem;
                try {
                    ((BabyItemView) itemView).setInfo(item, isShowRecord, true, false);
                    ((BabyItemView) itemView).setBottomLineStyle(position == (count - 1));
                    if (item.avatarItem != null) {
                        item.avatarItem.isSquare = true;
                        item.avatarItem.displayWidth = headIconWidth;
                        item.avatarItem.displayHeight = headIconHeight;
                    }
                    ((BabyItemView) itemView).setHeadIcon(null);
                    BTImageLoader.loadImage(getContext(), item.avatarItem, (BabyItemView) itemView);
                } catch (ClassCastException e) {
                    // item view is not a BabyItemView; nothing to bind
                }
            } else if (baseItem instanceof LitClassItem
                    && baseItem.itemType == TYPE_CLASS) {
                LitClassItem item = (LitClassItem) baseItem;
                try {
                    ((BabyItemView) itemView).setInfo(item);
                    ((BabyItemView) itemView).setBottomLineStyle(position == (count - 1));
                    if (item.avatarItem != null) {
                        item.avatarItem.isSquare = true;
                        item.avatarItem.displayWidth = headIconWidth;
                        item.avatarItem.displayHeight = headIconHeight;
                    }
                    ((BabyItemView) itemView).setHeadIcon(null);
                    BTImageLoader.loadImage(getContext(), item.avatarItem, (BabyItemView) itemView);
                } catch (ClassCastException e) {
                    // item view is not a BabyItemView; nothing to bind
                }

            }
        }
    }

}
