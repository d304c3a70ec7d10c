/*
 * Adapter for a list of babies. Rows of TYPE_BABY are built as HdWifiBabyViewHolder from that
 * holder's own layout, and other types go to the base adapter. When bound, each baby row is told
 * whether it is among the final rows, which depends on whether the item count is even or odd.
 */
package com.dw.btime.hd.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dw.btime.base_library.view.recyclerview.BaseRecyclerAdapter;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.base_library.view.recyclerview.RecyclerListView;
import com.dw.btime.config.item.BabyItem;
import com.dw.btime.hd.adapter.holder.HdWifiBabyViewHolder;

/**
 * 相关宝宝
 */
public class HdWifiRelateBabyAdapter extends BaseRecyclerAdapter{
    /**
     * View type the base adapter must report for baby rows; both onCreateViewHolder and
     * onBindViewHolder switch on it.
     */
    public static final int TYPE_BABY = 1;
    public HdWifiRelateBabyAdapter(RecyclerListView listview) {
        super(listview);
    }

    @Override
    public BaseRecyclerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        switch (viewType) {
            case TYPE_BABY:{
                View itemView = inflater.inflate(HdWifiBabyViewHolder.getLayoutId(), parent, false);
                return new HdWifiBabyViewHolder(itemView);
            }
            default:
                return super.onCreateViewHolder(parent, viewType);
        }
    }

    @Override
    public void onBindViewHolder(BaseRecyclerHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        int type = getItemViewType(position);
        if(type == TYPE_BABY){
            BabyItem baby = (BabyItem) getItem(position);
            boolean isLast = false;
            int count = getItemCount();
            // With an even count the last two positions are marked last, and with an odd count
            // only the final one. For example, a count of 6 marks positions 4 and 5, and a count
            // of 5 marks only position 4. The count is the adapter's whole item count, not just
            // baby rows.
            if(count%2==0){
                if(position == count -1 || position == count -2){
                    isLast = true;
                }
            }else{
                if(position == count-1){
                    isLast = true;
                }
            }
            HdWifiBabyViewHolder babyViewHolder = (HdWifiBabyViewHolder) holder;
            babyViewHolder.setInfo(baby,isLast);
        }
    }
}
