/*
 * Binds BabyItem entries into rows of the baby selection list. Each row is inflated from one
 * layout into a BabyViewHolder. The row is filled with the baby's info, with growth display off
 * and the right arrow on, and is styled as the bottom row when it is last. Its avatar is then
 * loaded through BTImageLoader, with the owning fragment passed to the loader.
 */
package com.dw.btime.fragment.tools.babylist;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.dw.btime.R;
import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerAdapter;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.config.item.BabyItem;
import com.dw.btime.config.life.BaseFragment;
import com.dw.btime.core.BTImageLoader;
import com.dw.btime.engine.BTEngine;
import com.dw.core.utils.ArrayUtils;

public class DefaultBabyListAdapter extends BaseRecyclerAdapter {
    public static final int TYPE_BABY = 1;

    private BaseFragment fragment;

    DefaultBabyListAdapter(BaseFragment fragment, RecyclerView recyclerView) {
        super(recyclerView);
        this.fragment = fragment;
    }

    @Override
    public BaseRecyclerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.babylist_item,
                parent, false);
        return new BabyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(BaseRecyclerHolder holder, int position) {
        // Skips positions outside the current items, so a bind that arrives after the list has
        // shrunk does nothing.
        if (ArrayUtils.inRange(items, position)) {
            BaseItem baseItem = items.get(position);
            if (baseItem instanceof BabyItem
                    && holder instanceof BabyViewHolder) {
                BabyItem info = (BabyItem) baseItem;
                BabyViewHolder tempHolder = (BabyViewHolder) holder;
                tempHolder.setInfo(info, false, info.isParent, true);
                // Only the last row gets the bottom line style; with three items, only position 2
                // does.
                tempHolder.setBottomLineStyle(position == getItemCount() - 1);

                // The avatar is forced square and sized to the list head icon dimensions before
                // loading. The resources are read through the engine's context rather than through
                // the row view.
                if (baseItem.avatarItem != null) {
                    baseItem.avatarItem.isSquare = true;
                    Context context = BTEngine.singleton().getContext();
                    Resources resources = context.getResources();
                    baseItem.avatarItem.displayWidth = resources.getDimensionPixelOffset(R.dimen.list_headicon_width);
                    baseItem.avatarItem.displayHeight = resources.getDimensionPixelOffset(R.dimen.list_headicon_height);
                }
                // The load call is made even when avatarItem is null.
                BTImageLoader.loadImage(fragment, baseItem.avatarItem, tempHolder.getAvatarView());
            }
        }
    }
}
