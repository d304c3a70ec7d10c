/*
 * Binds one baby item into a row whose view is expected to be the custom selection view. It fills
 * the text, hides the bottom divider on the last row, sizes the avatar request to the list
 * head-icon dimensions, and starts an image load into the view's target.
 */
package com.dw.btime.tv.holder;

import android.view.View;

import com.dw.btime.R;
import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.core.BTImageLoader;
import com.dw.btime.tv.item.TvBabySelectItem;
import com.dw.btime.tv.view.SelectBabyItemView;

public class TvSelectBabyHolder extends BaseRecyclerHolder {

    private int headIconWidth;
    private int headIconHeight;

    public TvSelectBabyHolder(View itemView) {
        super(itemView);
        // Pixel sizes are read once per holder and reused on every bind.
        headIconWidth = getResources().getDimensionPixelSize(R.dimen.list_headicon_width);
        headIconHeight = getResources().getDimensionPixelSize(R.dimen.list_headicon_height);
    }

    public void setInfo(BaseItem baseItem, int position, int size) {
        if (baseItem == null) {
            return;
        }
        // Callers must pass a TvBabySelectItem, because this cast sits outside the try block
        // below.
        TvBabySelectItem item = (TvBabySelectItem) baseItem;
        try {
            ((SelectBabyItemView) itemView).setInfo(item);
            ((SelectBabyItemView) itemView).setBottomLineStyle(position == size - 1);

            if (item.avatarItem != null) {
                item.avatarItem.isSquare = true;
                item.avatarItem.displayWidth = headIconWidth;
                item.avatarItem.displayHeight = headIconHeight;
            }
            ((SelectBabyItemView) itemView).setHeadIcon(null);
            // The head icon is reset to the default first, so a recycled row does not keep the
            // previous baby's picture while the load runs. avatarItem is passed even when it is
            // null.
            BTImageLoader.loadImage(itemView,
                    item.avatarItem, ((SelectBabyItemView) itemView).getHeadImageView(), R.drawable.ic_default_avatar);
        } catch (ClassCastException e) {
            // item view is not a SelectBabyItemView; nothing to bind
        }
    }
}
