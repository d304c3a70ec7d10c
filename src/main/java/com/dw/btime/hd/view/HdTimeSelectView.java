/*
 * A single-choice list of time options with a title and a close button, reporting picks and close
 * taps to one listener. onFinishInflate wires a vertical RecyclerListView to an adapter that
 * starts with an empty list. setInfo later swaps in the real items, which must all be HdTimeItem
 * because selection and binding cast them. A click first moves the selection mark and refreshes
 * the rows, then notifies the listener with the clicked position.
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
import com.dw.btime.base_library.view.recyclerview.RecyclerListView;
import com.dw.btime.hd.R;
import com.dw.btime.hd.adapter.holder.HdTimeViewHolder;
import com.dw.btime.hd.item.HdTimeItem;

import java.util.ArrayList;
import java.util.List;

public class HdTimeSelectView extends LinearLayout implements View.OnClickListener, OnItemClickListener {

    private TextView titleTv;
    private ImageView closeIv;
    private RecyclerListView recyclerView;
    private List<BaseItem> items;
    private MyAdapter adapter;
    private OnTimeSelectListener listener;

    public HdTimeSelectView(Context context) {
        super(context);
    }

    public HdTimeSelectView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HdTimeSelectView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Views come from the inflated layout, so this must run before setTitle or setInfo use titleTv
     * and adapter.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        titleTv = findViewById(R.id.title_tv);
        closeIv = findViewById(R.id.close_iv);
        recyclerView = findViewById(R.id.recycler);

        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        adapter = new MyAdapter(recyclerView);
        // The item click listener is registered on the RecyclerListView, which calls onItemClick
        // below.
        recyclerView.setItemClickListener(this);
        items = new ArrayList<>();
        adapter.setItems(items);
        recyclerView.setAdapter(adapter);
        closeIv.setOnClickListener(this);
    }

    public void setTitle(String title) {
        titleTv.setText(title);
    }

    /**
     * A null list is ignored and the previous items stay on screen. The list is kept by reference,
     * so later selection changes modify the caller's items.
     */
    public void setInfo(List<BaseItem> items) {
        if (items == null) {
            return;
        }
        this.items = items;
        adapter.setItems(items);
        adapter.notifyDataSetChanged();
    }

    /**
     * Out-of-range positions and an empty list do nothing. Every item whose time equals the
     * clicked item's time is marked selected and all others are cleared, so equal times are
     * selected together. For example, with times 10, 20 and 20, a click on position 2 selects
     * positions 1 and 2.
     */
    private void selectItem(int pos) {
        if (items == null || items.size() == 0) {
            return;
        }
        if (pos < 0 || pos >= items.size()) {
            return;
        }
        HdTimeItem timeItem = (HdTimeItem) items.get(pos);
        int selectTime = timeItem.getTime();
        for (int i = 0; i < items.size(); i++) {
            HdTimeItem item = (HdTimeItem) items.get(i);
            item.setSelect(false);
            int value = item.getTime();
            if (value == selectTime) {
                item.setSelect(true);
            }
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(BaseRecyclerHolder holder, int position) {
        // Selection is updated before the listener runs, so the listener already sees the new
        // state.
        selectItem(position);
        if (listener != null) {
            listener.onThemeSelected(holder.itemView, position);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the close icon is registered with this click listener.
        if (v.getId() == R.id.close_iv) {
            if (listener != null) {
                listener.onCloseClick(v);
            }
        }
    }

    /**
     * onThemeSelected receives the clicked row view and its adapter position; onCloseClick
     * receives the close icon.
     */
    public interface OnTimeSelectListener {
        void onThemeSelected(View view, int position);

        void onCloseClick(View view);
    }

    public void setOnTimeSelectListener(OnTimeSelectListener listener) {
        this.listener = listener;
    }

    /**
     * Binds each row by casting the adapter item to HdTimeItem and passing it to
     * HdTimeViewHolder.setInfo.
     */
    public class MyAdapter extends BaseRecyclerAdapter {

        public MyAdapter(RecyclerView recyclerView) {
            super(recyclerView);
        }

        public MyAdapter(RecyclerView recyclerView, boolean hasFixedSize) {
            super(recyclerView, hasFixedSize);
        }

        @Override
        public BaseRecyclerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(HdTimeSelectView.this.getContext()).inflate(HdTimeViewHolder.getLayoutId(), parent, false);
            return new HdTimeViewHolder(view);
        }

        @Override
        public void onBindViewHolder(BaseRecyclerHolder viewHolder, int position) {
            // The base binding runs first, then the row is filled in from the item.
            super.onBindViewHolder(viewHolder, position);
            HdTimeViewHolder holder = (HdTimeViewHolder) viewHolder;
            HdTimeItem item = (HdTimeItem) getItem(position);
            holder.setInfo(item);
        }
    }
}
