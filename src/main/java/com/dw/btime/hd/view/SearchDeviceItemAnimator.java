/*
 * Item animator for the device search list that slides newly added device cells horizontally into
 * place from one cell width away. preAnimateAddImpl sets each view's starting offset and
 * animateAddImpl then animates translationX back to zero, so the two must run in that order for
 * the same holder. Only HdSearchDeviceViewHolder items above position 2 slide.
 */
package com.dw.btime.hd.view;

import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.dw.btime.base_library.utils.BTScreenUtils;
import com.dw.btime.hd.adapter.holder.HdSearchDeviceViewHolder;

/**
 *
 * 搜索设备页面add动画，前面几项不做位移，后面的是从左右两侧移动过来
 */
public class SearchDeviceItemAnimator extends BaseItemAnimator {

    @Override
    protected void preAnimateAddImpl(RecyclerView.ViewHolder holder) {
        // The base setup runs for every holder, including position 0, before the early return
        // below.
        super.preAnimateAddImpl(holder);

        //过滤掉空的holder
        if (holder.getAdapterPosition()==0){
            return;
        }
        //处理横向移动逻辑
        if (holder instanceof HdSearchDeviceViewHolder && holder.getAdapterPosition()>2){
            int adapterPosition = holder.getAdapterPosition();

            // A quarter of the screen width minus 50dp; for example, a 1080px screen at density 3
            // gives (1080 - 150) / 4 = 232px.
            int cellWidth = (BTScreenUtils.getScreenWidth(holder.itemView.getContext())
                    - BTScreenUtils.dp2px(holder.itemView.getContext(), 50)) / 4;

            // Odd positions start one cell to the right and even ones one cell to the left, so
            // position 3 enters from the right and position 4 from the left.
            if (adapterPosition%2==1){
                holder.itemView.setTranslationX(cellWidth);
            }else {
                holder.itemView.setTranslationX(-cellWidth);
            }
        }
    }

    /**
     * Only holders that slide get an animation and listener here; for the others this method does
     * nothing and does not call the base implementation.
     */
    @Override
    protected void animateAddImpl(RecyclerView.ViewHolder holder) {
        //过滤掉空的holder
        if (holder.getAdapterPosition()==0){
            return;
        }
        //处理横向移动逻辑
        if (holder instanceof HdSearchDeviceViewHolder && holder.getAdapterPosition()>2){
            ViewCompat.animate(holder.itemView)
                    .translationX(0)
                    .setDuration(500)
                    .setListener(new DefaultAddVpaListener(holder))
                    .start();
        }
    }

    @Override
    protected void animateRemoveImpl(RecyclerView.ViewHolder holder) {

    }
}
