/*
 * Shows recommended sticker categories as a row of checkable titles. Each
 * AuthoringRecommendStickerCategory becomes a StickerRecommendCategoryItem. Binding sets the
 * title, the check state and a reminder dot, whose visibility depends on the reminder window and
 * on the close time BPSpMgr stores per cid. A tap on an unchecked title logs a click and calls
 * checkCategory, which checks the items with that cid, unchecks the rest, records a shown dot as
 * closed and redraws all rows; the listener then gets the position and cid.
 */
package com.dw.btime.module.baopai.sticker;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.dto.authoring.api.AuthoringRecommendStickerCategory;
import com.dw.btime.module.baopai.R;
import com.dw.btime.module.baopai.mgr.BPSpMgr;
import com.dw.btime.module.baopai.photoeffect.PhotoEffectActivity;
import com.dw.core.utils.ViewUtils;

import java.util.ArrayList;
import java.util.List;

public class StickerRecommendCategoryAdapter extends RecyclerView.Adapter<StickerRecommendCategoryAdapter.ViewHolder> {
    /**
     * Allocated by the first loadCategories call, then cleared and refilled but never replaced.
     */
    private List<StickerRecommendCategoryItem> categories;
    private OnCategoryClickListener categoryClickListener;
    private String pageName;

    public interface OnCategoryClickListener {
        void onCategoryClick(int position, long cid);
    }

    /**
     * loadCategories runs before pageName is set, which is harmless because it neither logs nor
     * reads pageName.
     */
    public StickerRecommendCategoryAdapter( List<AuthoringRecommendStickerCategory> categories, String pageName) {
        loadCategories(categories);
        this.pageName = pageName;
    }

    public void setCategories(List<AuthoringRecommendStickerCategory> list) {
        loadCategories(list);
    }

    /**
     * Null or empty input leaves the list empty, and null entries are skipped, so positions count
     * only non-null categories; the adapter is not notified here.
     */
    private void loadCategories(List<AuthoringRecommendStickerCategory> list) {
        if (categories == null) {
            categories = new ArrayList<>();
        } else {
            categories.clear();
        }
        if (list == null || list.isEmpty()) {
            return;
        }
        for (AuthoringRecommendStickerCategory cate : list) {
            if (cate == null) {
                continue;
            }
            StickerRecommendCategoryItem item = new StickerRecommendCategoryItem(0, cate);
            this.categories.add(item);
        }
    }

    /**
     * Logs a view event each time a row is attached, using the tracking info from that holder's
     * last bind.
     */
    @Override
    public void onViewAttachedToWindow(@NonNull ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        AliAnalytics.logEventV3("TimelineV3", pageName,
                "View_PicEdit",
                holder.logTrackInfo, PhotoEffectActivity.buildFromLog());
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.sticker_decorate_type_title, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        // categories cannot be null here, since the constructor's loadCategories always creates
        // the list.
        if (position < 0 || position >= categories.size()) {
            return;
        }
        holder.setInfo(categories.get(position));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AliAnalytics.logEventV3("TimelineV3", pageName,
                        "Click_PicEdit",
                        holder.logTrackInfo, PhotoEffectActivity.buildFromLog());
                // A tap on the already checked title only logs the click; the state is read from
                // the view, which setInfo copied from the item's isChecked.
                if (holder.isChecked()) {
                    return;
                }
                int position = holder.getAdapterPosition();
                if (categories == null || position < 0 || position >= categories.size()) {
                    return;
                }
                StickerRecommendCategoryItem item = categories.get(position);
                // Checking runs before the listener is called, so the listener sees the updated
                // state, and checkCategory redraws every row.
                checkCategory(item.mCid);
                if (categoryClickListener != null) {
                    categoryClickListener.onCategoryClick(position, item.mCid);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return categories == null ? 0 : categories.size();
    }

    /**
     * Sets isChecked on each item whose mCid equals cid and clears it on the others; a cid not in
     * the list unchecks all items, and repeated cids check several.
     */
    public void checkCategory(long cid) {
        if (categories != null) {
            for (int i = 0; i < categories.size(); i++) {
                StickerRecommendCategoryItem item = categories.get(i);
                item.isChecked = item.mCid == cid;
                // showingDot reflects the last bind, so a close is stored only for a dot that
                // setInfo decided to show.
                if (item.isChecked && item.showingDot) {
                    BPSpMgr.getInstance().closeRecommendCategoryRemind(cid);
                }
            }
        }
        // Redraws every row, because both the check marks and the dots may have changed.
        notifyDataSetChanged();
    }

    public void setCategoryClickListener(OnCategoryClickListener listener) {
        this.categoryClickListener = listener;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public String logTrackInfo;
        private View dotView;
        private CheckedTextView titleView;

        public ViewHolder(View itemView) {
            super(itemView);
            titleView = (CheckedTextView) itemView.findViewById(R.id.tv_sticker_recommend_category_item);
            dotView = itemView.findViewById(R.id.img_sticker_recommend_category_item_dot);
        }

        /**
         * Besides filling the views, this writes showingDot back into the item, which
         * checkCategory later reads.
         */
        public void setInfo(StickerRecommendCategoryItem info) {
            if (info != null) {
                this.logTrackInfo = info.logTrackInfo;
                titleView.setText(info.mCategoryTitle);
                titleView.setChecked(info.isChecked);
                // The dot shows only while now lies inclusively between remindStartTime and
                // remindEndTime and the stored close time is earlier than remindStartTime. For
                // example, with start 1000, end 5000 and now 3000, a close time of 0 shows the dot
                // and a close time of 2000 hides it. Missing dates become 0, which makes the
                // window 0 to 0.
                if (System.currentTimeMillis() >= info.remindStartTime && System.currentTimeMillis() <= info.remindEndTime) {
                    long closeTime = BPSpMgr.getInstance().getRecommendCategoryRemindCloseTime(info.mCid);
                    if (closeTime < info.remindStartTime && closeTime < info.remindEndTime) {
                        ViewUtils.setViewVisible(dotView);
                        info.showingDot = true;
                    } else {
                        ViewUtils.setViewGone(dotView);
                        info.showingDot = false;
                    }
                } else {
                    ViewUtils.setViewGone(dotView);
                    info.showingDot = false;
                }
            } else {
                logTrackInfo = null;
            }
        }

        /**
         * Returns the view's check mark, or false if the title view was not found in the layout.
         */
        public boolean isChecked() {
            if (titleView == null) {
                return false;
            }
            return titleView.isChecked();
        }
    }

    /**
     * Row model for one category; a null source leaves the title null and every number at 0.
     */
    public static class StickerRecommendCategoryItem extends BaseItem {

        public String mCategoryTitle;//标题

        public long mCid;//编号
        public String logTrackInfo;
        public boolean isChecked;
        public long remindStartTime;
        public long remindEndTime;

        public boolean showingDot = false;

        StickerRecommendCategoryItem(int categoryId, AuthoringRecommendStickerCategory item) {
            super(categoryId);
            if (item != null) {
                this.logTrackInfo = item.getLogTrackInfo();
                this.mCategoryTitle = item.getTitle();
                // Null ids and dates become 0, and dates are kept as epoch milliseconds so that
                // setInfo can compare them with System.currentTimeMillis.
                this.mCid = item.getRecoScId() == null ? 0 : item.getRecoScId();
                this.remindStartTime = item.getRemindStartTime() == null ? 0 : item.getRemindStartTime().getTime();
                this.remindEndTime = item.getRemindEndTime() == null ? 0 : item.getRemindEndTime().getTime();
            } else {
                logTrackInfo = null;
            }
        }
    }
}
