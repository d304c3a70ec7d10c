/*
 * Shows a bottom-anchored dialog that lists the user's babies and reports which one is tapped.
 * showActionBar builds the dialog on first use, shows it, stores the selected baby id and calls
 * update. update rebuilds the rows from HDUtils.getBabyList, reuses matching BabyItem objects,
 * sorts them and flags the selected one. The click handler and the adapter read the same items
 * list, so a row position maps directly to an item. A tap goes through onItemClicked to the
 * listener and then hides the dialog; hideActionBar drops the dialog, so the next show builds a
 * new one around the same content view.
 */
package com.dw.btime.hd.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dw.baby.dto.BabyData;
import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.utils.BTScreenUtils;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerAdapter;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.base_library.view.recyclerview.OnItemClickListener;
import com.dw.btime.base_library.view.recyclerview.RecyclerListView;
import com.dw.btime.base_library.view.text.MonitorTextView;
import com.dw.btime.config.item.BabyItem;
import com.dw.btime.hd.R;
import com.dw.btime.hd.adapter.holder.HdBabyViewHolder;
import com.dw.btime.hd.utils.HDUtils;
import com.dw.core.utils.ViewUtils;

import java.util.ArrayList;
import java.util.List;

public class HdChooseBabyListBar {
    /**
     * Item type given to every BabyItem built in update; the adapter uses it to choose
     * HdBabyViewHolder for a row.
     */
    public static final int S_TYPE_BABY = 0;

    public interface OnBabyListItemClickListener {
        void onItemClick(BaseItem item);
    }
    private Context context;
    private View contentView;
    private View progressView;
    private View emptyView;
    private Dialog dialog;
    private RecyclerListView listView;
    private MonitorTextView closeButton;
    private HdChooseBabyListBar.HdBabyListAdapter adapter;
    /**
     * The list the adapter displays; onItemClicked indexes into it by row position.
     */
    private List<BaseItem> items;
    private OnBabyListItemClickListener listener;
    /**
     * Set by showActionBar before update runs; update compares each row's babyId against it to
     * choose the single selected row.
     */
    private long selectedBabyId;
    /**
     * update stores the sorted index plus one here, while updateItem stores the plain index.
     */
    private int selectedIndex;
    /**
     * The list read by clicks is also handed to the adapter, which is then asked to redraw.
     */
    public void setItems(List<BaseItem> items) {
        this.items = items;
        if (adapter != null) {
            adapter.setItems(items);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * The layout is inflated with a null root, so it carries no layout params until createDialog
     * supplies full-width, wrap-height params.
     */
    public HdChooseBabyListBar(Context context) {
        this.context = context;
        contentView = ((LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.view_hd_baby_list, null);
        progressView = contentView.findViewById(R.id.progress);
        emptyView = contentView.findViewById(R.id.empty);
        listView = contentView.findViewById(R.id.list);
        listView.setLayoutManager(new LinearLayoutManager(context));
        listView.setItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseRecyclerHolder viewHolder, int position) {
                onItemClicked(position);
            }});
        closeButton = (MonitorTextView) contentView.findViewById(R.id.baby_list_close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideActionBar();
            }
        });
        // A tap on the content view's own background closes the bar, the same as the close button.
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideActionBar();
            }
        });
    }

    private void onItemClicked(int position) {
        if (adapter != null) {
            // Positions match because the adapter was given this same items list.
            BaseItem item = items.get(position);
            if (null != listener) {
                listener.onItemClick(item);
            }
            hideActionBar();
        }
    }

    public void setListener(OnBabyListItemClickListener listener) {
        this.listener = listener;
    }
    /**
     * Dismisses any dialog and releases the adapter and list view; the list view is not recreated
     * afterwards.
     */
    public void uninit() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        if (listView != null) {
            listView.setAdapter(null);
            listView = null;
        }
        if (adapter != null) {
            adapter = null;
        }
    }

    public void update() {
        List<BabyData> babyList = HDUtils.getBabyList();
        List<BaseItem> itemList = new ArrayList<BaseItem>();
        if (babyList != null && babyList.size() > 0) {
            for (int i = 0; i < babyList.size(); i++) {
                BabyData baby = babyList.get(i);
                if (baby != null) {
                    // A null BID becomes -1, which the check below drops, so only babies with a
                    // non-negative id get a row.
                    long babyId = baby.getBID() == null ? -1 : baby.getBID();
                    if (babyId >= 0) {
                        BabyItem item = null;
                        // Looks for an existing row with the same id so its BabyItem object is
                        // refreshed in place instead of replaced.
                        if (items != null) {
                            for (int j = 0; j < items.size(); j++) {
                                if (items.get(j) != null) {
                                    if (items.get(j).itemType == HdChooseBabyListBar.S_TYPE_BABY) {
                                        BabyItem temp = (BabyItem) items.get(j);
                                        if (temp.babyId == babyId) {
                                            temp.update(baby);
                                            item = temp;
                                            // Removing the match from the old list means each old
                                            // item can be claimed at most once. For example, old
                                            // rows [id 3] and babies [3, 7] give [the refreshed
                                            // id-3 item, a new id-7 item].
                                            items.remove(j);
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                        if (item == null) {
                            item = new BabyItem(baby, HdChooseBabyListBar.S_TYPE_BABY);
                        }
                        itemList.add(item);
                    }
                }
            }
        }
        // Ordering is left to HDUtils; the selection flags below are applied after sorting, so the
        // selected index refers to the sorted order.
        List<BaseItem> sortedItemList = HDUtils.getSortBabyList(itemList, S_TYPE_BABY);
        for (int i = 0; i < sortedItemList.size(); i++) {
            if (sortedItemList.get(i) != null || sortedItemList.get(i).itemType == S_TYPE_BABY) {
                BabyItem item = (BabyItem) sortedItemList.get(i);
                // Every flag is cleared first, so only a row whose id equals selectedBabyId ends
                // up selected. A match at sorted index 0 sets selectedIndex to 1.
                item.isSelected = false;
                if (item.babyId == selectedBabyId) {
                    item.isSelected = true;
                    selectedIndex = i + 1;
                }
            }
        }
        items = sortedItemList;
        // With no babies, the adapter is emptied and the empty view is shown.
        if (!sortedItemList.isEmpty()) {

            // The adapter is created lazily on the first non-empty update and is reused after
            // that.
            if (adapter == null) {
                adapter = new HdChooseBabyListBar.HdBabyListAdapter(listView);
                adapter.setItems(items);
                listView.setAdapter(adapter);
            } else {
                adapter.setItems(items);
                adapter.notifyDataSetChanged();
            }
            if (progressView != null) {
                ViewUtils.setViewGone(progressView);
            }
            if (emptyView != null) {
                ViewUtils.setViewGone(emptyView);
            }
        } else {
            // setItems pushes the empty list only if an adapter already exists; otherwise the list
            // view keeps no adapter and only the empty view shows.
            setItems(items);
            if (progressView != null) {
                ViewUtils.setViewGone(progressView);
            }
            if (emptyView != null) {
                ViewUtils.setViewVisible(emptyView);
            }
        }
    }

    private Dialog createDialog(Context context) {
        Dialog dialog = new Dialog(context, R.style.bt_custom_dialog);
        Window window = dialog.getWindow();
        // A null return leaves dialog unset; showActionBar checks for null before calling show.
        if (window == null) {
            return null;
        }
        window.setWindowAnimations(R.style.action_bar_anim);
        window.setGravity(Gravity.BOTTOM);
        int width = BTScreenUtils.getScreenWidth(context);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                width, ViewGroup.LayoutParams.WRAP_CONTENT);
        // requestFeature has to come before setContentView, because Android rejects feature
        // requests once content is added.
        window.requestFeature(Window.FEATURE_NO_TITLE);
        // The colour 0xffffff has an alpha of zero, so the window background is fully transparent.
        window.setBackgroundDrawable(new ColorDrawable(0xffffff));
        // A view can have only one parent. Since each hide discards the dialog, the content view
        // may still be attached to the previous one and is detached first.
        if (contentView.getParent() != null) {
            ((ViewGroup)contentView.getParent()).removeView(contentView);
        }
        window.setContentView(contentView, params);
        return dialog;
    }

    public void showActionBar(long selectedBabyId) {
        // Any exception thrown while creating or showing the dialog is ignored, and the selected
        // id and update below still run.
        try {
            if (dialog == null) {
                dialog = createDialog(context);
            }
            if (dialog != null && !dialog.isShowing()) {
                dialog.show();
            }
        } catch (Exception e) {
        }
        this.selectedBabyId = selectedBabyId;
        update();
    }

    /**
     * Returns false after any hide, because hideActionBar nulls the dialog.
     */
    public boolean isShowing() {
        if (dialog != null) {
            return dialog.isShowing();
        }
        return false;
    }

    /**
     * Inner adapter; rows whose type is not S_TYPE_BABY are left to the base adapter's holder
     * creation.
     */
    public class HdBabyListAdapter extends BaseRecyclerAdapter {

        public HdBabyListAdapter(RecyclerView view) {
            super(view);
        }

        @Override
        public BaseRecyclerHolder onCreateViewHolder(ViewGroup parent, int itemType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view;

            if (itemType == S_TYPE_BABY) {
                view = inflater.inflate(HdBabyViewHolder.getLayoutId(), parent, false);
                return new HdBabyViewHolder(view);
            } else {
                return super.onCreateViewHolder(parent, itemType);
            }
        }

        @Override
        public void onBindViewHolder(BaseRecyclerHolder holder, int position) {
            // The base bind runs first. For baby rows, the second argument to setInfo tells the
            // holder whether this is the last row.
            super.onBindViewHolder(holder, position);
            int itemType = getItemViewType(position);

            if (itemType == S_TYPE_BABY) {
                BabyItem item = (BabyItem) getItem(position);
                ((HdBabyViewHolder) holder).setInfo(item, position == getItemCount() - 1, -1);
            }
        }
    }

    /**
     * The dialog is nulled only when it was showing, so a created but unshown dialog is kept for
     * reuse.
     */
    public void hideActionBar() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
    }

    public void updateItem(long babyId) {
        // Ids of zero or below are ignored here, unlike update, which accepts id 0.
        if (babyId > 0 && items != null && !items.isEmpty()) {
            for (int i = 0; i < items.size(); i++) {
                BaseItem baseItem = items.get(i);
                if (baseItem != null) {
                    // Every non-null row is cast to BabyItem and its flag cleared, so only one row
                    // can stay selected. For example, rows with ids [5, 8] and updateItem(8) leave
                    // row 1 selected and selectedIndex at 1.
                    BabyItem babyItem = (BabyItem) baseItem;
                    babyItem.isSelected = false;
                    if (babyItem.babyId == babyId) {
                        babyItem.isSelected = true;
                        selectedIndex = i;
                    }
                }
            }
            // The list is redrawn and the bar hidden even when no row matched, in which case
            // nothing is selected.
            adapter.notifyDataSetChanged();
            hideActionBar();
        }
    }
}
