/*
 * Wraps one baby list row for the adapter: the constructor keeps the row only when it is a
 * BabyItemView, and each setter forwards to it, doing nothing for any other kind of row.
 */
package com.dw.btime.fragment.tools.babylist;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.config.item.BabyItem;
import com.dw.btime.view.BabyItemView;
import com.dw.core.imageloader.request.target.ITarget;

public class BabyViewHolder extends BaseRecyclerHolder {
    private BabyItemView babyView;

    BabyViewHolder(View itemView) {
        super(itemView);
        if (itemView instanceof BabyItemView) {
            babyView = (BabyItemView) itemView;
        }
    }

    /**
     * Returns the row itself as the image target for the avatar, or null when the row was not a
     * BabyItemView.
     */
    public ITarget<Drawable> getAvatarView() {
        return babyView;
    }

    public void setInfo(BabyItem info, boolean showGrown, boolean isParent, boolean showRightArrow) {
        if (babyView != null) {
            babyView.setInfo(info, showGrown, isParent, showRightArrow);
        }
    }

    public void setBottomLineStyle(boolean isBottom) {
        if (babyView != null) {
            babyView.setBottomLineStyle(isBottom);
        }
    }
}
