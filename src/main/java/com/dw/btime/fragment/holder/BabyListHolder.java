/*
 * Binds one row of the baby list, which holds either a baby or a class item, into a BabyItemView.
 * The item's avatar request is sized to the list head-icon dimensions and loaded with a default
 * avatar that depends on the item type.
 */
package com.dw.btime.fragment.holder;

import android.view.View;

import com.dw.btime.R;
import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.config.item.BabyItem;
import com.dw.btime.core.BTImageLoader;
import com.dw.btime.litclass.view.LitClassItem;
import com.dw.btime.view.BabyItemView;

public class BabyListHolder extends BaseRecyclerHolder {
    /**
     * Pixel sizes are read from dimension resources once per holder and reused on each bind.
     */
    private int headIconWidth;
    private int headIconHeight;

    public BabyListHolder(View view) {
        super(view);
        headIconWidth = getResources().getDimensionPixelSize(R.dimen.list_headicon_width);
        headIconHeight = getResources().getDimensionPixelSize(R.dimen.list_headicon_height);
    }

    /**
     * itemType 0 must be a BabyItem and 1 a LitClassItem; any other type is left unbound. The cast
     * of data sits outside the try, so only a wrong itemView type is caught. If itemView is not a
     * BabyItemView, binding stops at the first cast and nothing is bound.
     */
    public void setInfo(BaseItem data, int position, int size){
        if(data.itemType == 0){
            BabyItem info = (BabyItem) data;
            try {
                ((BabyItemView) itemView).setInfo(info, true,true, false);
                // The last position gets the bottom-line style; position 4 in a list of size 5 is
                // the bottom row.
                boolean isBottom = position == size - 1;
                ((BabyItemView) itemView).setBottomLineStyle(isBottom);
                // The item's own avatar FileItem is changed in place, so the square flag and
                // display size stay on the data object after this bind.
                if (info.avatarItem != null) {
                    info.avatarItem.isSquare = true;
                    info.avatarItem.displayWidth = headIconWidth;
                    info.avatarItem.displayHeight = headIconHeight;
                }
                ((BabyItemView) itemView).setHeadIcon(null);
                BTImageLoader.loadImage(itemView, info.avatarItem, ((BabyItemView) itemView).getHeadImageView(),R.drawable.ic_default_avatar);
            }catch (ClassCastException ex){
                // itemView is not a BabyItemView
            }
        }else if(data.itemType == 1){
            LitClassItem info = (LitClassItem) data;
            try {
                ((BabyItemView) itemView).setInfo(info);
                boolean isBottom = position == size - 1;
                ((BabyItemView) itemView).setBottomLineStyle(isBottom);
                if (info.avatarItem != null) {
                    info.avatarItem.isSquare = true;
                    info.avatarItem.displayWidth = headIconWidth;
                    info.avatarItem.displayHeight = headIconHeight;
                }
                ((BabyItemView) itemView).setHeadIcon(null);
                // Class items fall back to their own default avatar instead of the baby one.
                BTImageLoader.loadImage(itemView, info.avatarItem, ((BabyItemView) itemView).getHeadImageView(),R.drawable.ic_lit_class_default_avatar);
            }catch (ClassCastException ex){
                // itemView is not a BabyItemView
            }
        }
    }
}
