/*
 * Shows work images for upload, grouped under time titles and separated by divider rows, over a
 * list the caller supplies. Holders are chosen by view type, but binding checks both the holder
 * class and the item class, so a row whose item does not match its holder is left unbound. When an
 * image's checked state changes, the change is passed to a single listener together with the
 * adapter position captured at bind time.
 */
package com.dw.btime.timelinetag.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.dw.btime.R;
import com.dw.btime.album.CheckImageView;
import com.dw.btime.base_library.adapter.DivItem;
import com.dw.btime.base_library.adapter.holder.RecyclerDivHolder;
import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.utils.BTScreenUtils;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerAdapter;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.timelinetag.holder.WorksUploadListImgHolder;
import com.dw.btime.timelinetag.holder.WorksUploadListTimeHolder;
import com.dw.btime.timelinetag.item.WorksUploadListImgItem;
import com.dw.btime.timelinetag.item.WorksUploadListTitleItem;

import java.util.List;

public class WorksUploadListAdapter extends BaseRecyclerAdapter {

    public static final int TYPE_TIME = 1;
    public static final int TYPE_IMG = 2;
    public static final int TYPE_DIV = 3;

    /**
     * Receives the new checked flag and the position the row had when it was bound.
     */
    public interface OnImgCheckedChangeListener {
        void onCheckedChange(boolean checked, int position);
    }

    /**
     * At most one listener is kept; while it is null, check changes are dropped.
     */
    private OnImgCheckedChangeListener changeListener;

    public void setChangeListener(OnImgCheckedChangeListener listener) {
        this.changeListener = listener;
    }


    public WorksUploadListAdapter(RecyclerView recyclerView, List<BaseItem> items) {
        super(recyclerView);
        // The caller's list is stored by reference, so changes the caller makes to it are what the
        // adapter shows after a notify.
        this.items = items;
    }

    @Override
    public BaseRecyclerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // TYPE_TIME rows use the title layout, and TYPE_IMG rows use the image layout.
        if (viewType == TYPE_TIME) {
            View itemView = inflater.inflate(R.layout.works_upload_list_title, parent, false);
            return new WorksUploadListTimeHolder(itemView);
        }
        if (viewType == TYPE_IMG) {
            View itemView = inflater.inflate(R.layout.works_upload_list_img, parent, false);
            return new WorksUploadListImgHolder(itemView);

        }

        // Every other view type, including TYPE_DIV, gets a divider whose style is built once per
        // created holder, using 17dp converted to pixels with BTScreenUtils.dp2px.
        View itemView = inflater.inflate(R.layout.recycler_holder_div, parent, false);
        RecyclerDivHolder holder = new RecyclerDivHolder(itemView);
        DivItem divItem = new DivItem(TYPE_DIV, BTScreenUtils.dp2px(parent.getContext(), 17), 0);
        holder.setDivStyle(divItem);

        return holder;
    }


    @Override
    public void onBindViewHolder(BaseRecyclerHolder holder, int position) {
        final BaseItem baseItem = getItem(position);

        // Divider holders match neither branch and get no bind data. For image rows a new check
        // listener is set on each bind; it captures this bind's position, so after items shift the
        // reported position is correct only once the row has been bound again.
        if (holder instanceof WorksUploadListTimeHolder &&
                baseItem instanceof WorksUploadListTitleItem) {
            ((WorksUploadListTimeHolder) holder).setInfo((WorksUploadListTitleItem) items.get(position));
        } else if (holder instanceof WorksUploadListImgHolder &&
                baseItem instanceof WorksUploadListImgItem) {
            ((WorksUploadListImgHolder) holder).setInfo((WorksUploadListImgItem) items.get(position));
            ((WorksUploadListImgHolder) holder).setCheckListener((view, checked) ->
                    dispatchCheckedChange(position, view, checked)
            );
        }
    }

    /**
     * 选中状态变化时执行
     */
    private void dispatchCheckedChange(int position, CheckImageView view, boolean checked) {

        // Only the checked flag and position are forwarded; the view is not passed on.
        if (changeListener != null) {
            changeListener.onCheckedChange(checked, position);
        }

    }
}
