/*
 * Renders the merge screen list. Items of type 1 become header rows, and items of type 0 become
 * BabyMergeHolder rows showing the two babies of a MergeItem. The activity's MergeBabyListener is
 * handed to each bound baby row so the row can report its pair. Before images load, both avatars
 * are marked square and sized from dimension resources.
 */
package com.dw.btime.merge;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.dw.btime.R;
import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerAdapter;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.config.item.BabyItem;
import com.dw.btime.core.BTImageLoader;

public class BabyMergeAdapter extends BaseRecyclerAdapter {
    /**
     * These values match the itemType the activity gives its items: 1 for the top tip row, 0 for
     * merge pair rows.
     */
    private int headViewType = 1, babyViewType = 0;
    private Context context;
    private MergeBabyListener mergeListener;

    public BabyMergeAdapter(RecyclerView recycler, Context context) {
        super(recycler);
        this.context = context;
    }

    public void setMergeBabyListener(MergeBabyListener listener) {
        this.mergeListener = listener;
    }

    @Override
    public BaseRecyclerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == headViewType) {//顶部提示view
            View headView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_merge_baby_head, parent, false);
            return new BaseRecyclerHolder(headView);
        } else if (viewType == babyViewType) {//list宝宝列表
            View babyView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_merge_baby, parent, false);
            return new BabyMergeHolder(babyView);
        }
        // Any other view type falls back to the base adapter's holder.
        return super.onCreateViewHolder(parent, viewType);
    }

    @Override
    public int getItemViewType(int position) {
        // A position past the end reports 0, the baby row type.
        if (items != null && items.size() > position) {
            return items.get(position).itemType;
        }
        return 0;
    }

    @Override
    public void onBindViewHolder(BaseRecyclerHolder holder, int position) {
        if (items != null && position >= 0 && position < items.size()) {
            BaseItem tmp = items.get(position);
            int itemType = getItemViewType(position);
            // All three checks must pass; a header row, or a holder of another class, is left with
            // its inflated layout unbound.
            if (itemType == babyViewType && tmp instanceof MergeItem && holder instanceof BabyMergeHolder) {
                MergeItem mergeItem = (MergeItem) tmp;
                BabyMergeHolder bmHolder = (BabyMergeHolder) holder;
                bmHolder.setInfo(mergeItem);
                // The listener is set on every bind because RecyclerView reuses holders across
                // positions.
                bmHolder.setMergeBabyListen(mergeListener);
                BabyItem bi1 = mergeItem.mBabyItem1;
                BabyItem bi2 = mergeItem.mBabyItem2;
                if (bi1 != null) {
                    if (bi1.avatarItem != null) {
                        // The avatar item is changed in place on the shared BabyItem, so these
                        // display settings stay after binding.
                        bi1.avatarItem.isSquare = true;
                        bi1.avatarItem.displayWidth = context.getResources().getDimensionPixelOffset(R.dimen.merge_baby_avatar_weight);
                        bi1.avatarItem.displayHeight = context.getResources().getDimensionPixelOffset(R.dimen.merge_baby_avatar_height);
                    }
                    // The first baby's avatar goes to the first thumbnail and the second baby's to
                    // the second thumbnail below.
                    BTImageLoader.loadImage(context, bi1.avatarItem, bmHolder.getFirstThumb());
                }
                if (bi2 != null) {
                    if (bi2.avatarItem != null) {
                        bi2.avatarItem.isSquare = true;
                        bi2.avatarItem.displayWidth = context.getResources().getDimensionPixelOffset(R.dimen.merge_baby_avatar_weight);
                        bi2.avatarItem.displayHeight = context.getResources().getDimensionPixelOffset(R.dimen.merge_baby_avatar_height);
                    }
                    BTImageLoader.loadImage(context, bi2.avatarItem, bmHolder.getSecondThumb());
                }
            }
        }
    }


    /**
     * Receives the two babies of the tapped pair. The activity asks for confirmation before it
     * sends the merge request.
     */
    public interface MergeBabyListener {
        void onMerge(BabyItem baby1, BabyItem baby2);
    }

}
