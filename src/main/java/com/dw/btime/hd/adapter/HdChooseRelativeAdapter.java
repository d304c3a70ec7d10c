package com.dw.btime.hd.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerAdapter;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.hd.R;
import com.dw.btime.hd.adapter.holder.HdRelativeHolder;
import com.dw.btime.hd.adapter.holder.HeadTitleHolder;
import com.dw.btime.hd.item.HdShareRelativeItem;
import com.dw.btime.module.qbb_fun.imageloader.ImageLoaderUtil;

/**
 * Lists relatives with a header on top. Type 0 inflates a header layout into a HeadTitleHolder and
 * binds no data to it. Type 1 binds an HdShareRelativeItem, sizes its avatar FileItem from the
 * hd_choose_relative_avatar dimens and loads it into the holder's avatar target. Other types are
 * left to the base adapter.
 */
public class HdChooseRelativeAdapter extends BaseRecyclerAdapter {

    public HdChooseRelativeAdapter(RecyclerView recyclerView) {
        super(recyclerView);
    }

    @Override
    public BaseRecyclerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == 0) {
            View view = inflater.inflate(R.layout.hd_choose_relative_header, parent, false);
            return new HeadTitleHolder(view);
        }else if (viewType == 1) {
            View view = inflater.inflate(R.layout.hd_choose_relative_item, parent, false);
            return new HdRelativeHolder(view);
        }

        return super.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(BaseRecyclerHolder holder, int position) {
        super.onBindViewHolder(holder, position);

        // Only relative rows need binding; the header's content comes from its layout.
        if (getItemViewType(position) == 1) {
            final HdShareRelativeItem item = (HdShareRelativeItem) getItem(position);
            HdRelativeHolder vh = (HdRelativeHolder) holder;
            vh.setInfo(item);
            FileItem avatarItem = item.getAvatarItem();
            // The avatar flags and size are written onto the item's FileItem before loading, so
            // the loader can use them.
            if (avatarItem != null) {
                avatarItem.isAvatar = true;
                avatarItem.isSquare = true;
                avatarItem.displayHeight = holder.itemView.getContext().getResources().getDimensionPixelOffset(R.dimen.hd_choose_relative_avatar_height);
                avatarItem.displayWidth = holder.itemView.getContext().getResources().getDimensionPixelOffset(R.dimen.hd_choose_relative_avatar_width);
            }
            // The holder's avatarTarget receives the loaded image for this row.
            ImageLoaderUtil.loadImage(holder.itemView.getContext(), avatarItem, vh.avatarTarget);
        }
    }
}
