/*
 * A vertical list of volume levels with a close button, reporting the clicked position and close
 * taps to one listener. The adapter starts empty and is filled by setInfo with HdVolumeItem
 * entries. Clicking a row changes no item here; rows show a new selection only when
 * notifyDataChanged or setInfo rebinds them.
 */
package com.dw.btime.hd.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerAdapter;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.base_library.view.recyclerview.OnItemClickListener;
import com.dw.btime.hd.R;
import com.dw.btime.hd.item.HdVolumeItem;
import com.dw.core.utils.ViewUtils;

import java.util.ArrayList;
import java.util.List;

public class HdVolumeSelectView extends LinearLayout implements OnItemClickListener {

    private RecyclerView recyclerView;
    private MyAdapter adapter;

    private OnVolumeSelectClickListener listener;
    private ImageView closeIv;

    public void setOnVolumeSelectClickListener(OnVolumeSelectClickListener listener) {
        this.listener = listener;
    }

    public HdVolumeSelectView(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public HdVolumeSelectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public HdVolumeSelectView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Starts with an empty list, so the adapter has a list to count before setInfo runs.
        List<BaseItem> items = new ArrayList<>();

        closeIv = findViewById(R.id.close_iv);
        closeIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onVolumeCloseClick();
                }
            }
        });

        recyclerView = findViewById(R.id.recycler);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);

        adapter = new MyAdapter(recyclerView);
        // Clicks are registered on the adapter, which calls onItemClick below with the row
        // position.
        adapter.setItemClickListener(this);
        adapter.setItems(items);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onItemClick(BaseRecyclerHolder holder, int position) {
        // Only the position is forwarded; any change of selection is left to the listener.
        if (listener != null) {
            listener.onVolumeSelectClick(position);
        }
    }

    /**
     * Null or empty lists are ignored, so the shown list cannot be cleared through this method.
     */
    public void setInfo(List<BaseItem> items) {
        if (items == null || items.size() == 0) {
            return;
        }
        adapter.setItems(items);
        adapter.notifyDataSetChanged();
    }

    public interface OnVolumeSelectClickListener {
        void onVolumeSelectClick(int position);

        void onVolumeCloseClick();
    }

    /**
     * Rebinds every row, for use after the items' selected flags or values change.
     */
    public void notifyDataChanged() {
        adapter.notifyDataSetChanged();
    }

    public class MyAdapter extends BaseRecyclerAdapter {

        public MyAdapter(RecyclerView recyclerView) {
            super(recyclerView);
        }

        @Override
        public BaseRecyclerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Rows are inflated against the parent's context without being attached, since
            // RecyclerView attaches them itself.
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(VolumeViewHolder.getLayoutId(), parent, false);
            return new VolumeViewHolder(view);
        }


        @Override
        public void onBindViewHolder(BaseRecyclerHolder viewHolder, int position) {
            super.onBindViewHolder(viewHolder, position);
            VolumeViewHolder holder = (VolumeViewHolder) viewHolder;
            // Items must be HdVolumeItem, because the result of getItem is cast directly.
            HdVolumeItem item = (HdVolumeItem) getItem(position);
            holder.setInfo(item);
        }
    }

    /**
     * A row that shows one volume value, with a flag icon and selected-style text when the item is
     * selected.
     */
    public static class VolumeViewHolder extends BaseRecyclerHolder {
        private TextView valueTv;
        private ImageView flagIv;

        public static int getLayoutId() {
            return R.layout.item_hd_volume;
        }

        public VolumeViewHolder(View itemView) {
            super(itemView);

            valueTv = itemView.findViewById(R.id.value_tv);
            flagIv = itemView.findViewById(R.id.flag_iv);
        }

        /**
         * A null item leaves the row as it was, including text and flag from a previously bound
         * item. For example, an item with value 5 and select true shows "5" in the selected style
         * with the flag visible; with select false the flag is gone.
         */
        public void setInfo(HdVolumeItem item) {
            if (item == null) {
                return;
            }
            if (valueTv != null) {
                valueTv.setText(String.valueOf(item.getValue()));
                // The selected state of valueTv lets its text style follow the item's selection.
                valueTv.setSelected(item.isSelect());
            }

            if (item.isSelect()) {
                ViewUtils.setViewVisible(flagIv);
            } else {
                ViewUtils.setViewGone(flagIv);
            }
        }
    }
}
