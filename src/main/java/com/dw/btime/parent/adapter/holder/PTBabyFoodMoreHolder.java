/*
 * Shows a horizontally scrolling row of cards inside one outer list cell. setInfo copies the sub
 * items of a PTBabyFoodMoreItem into the items list. The inner BabyFoodMoreAdapter binds its cards
 * from that list, and the click listener uses it to turn a tapped position back into an item for
 * OnItemClickCallback. Each card is a SubItemHolder that fills in a title, a description and a
 * thumbnail loaded through ImageLoaderUtil. The adapter reports each sub item whose card is
 * attached to the window to OnItemLogCallback when one is set.
 */
package com.dw.btime.parent.adapter.holder;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerAdapter;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.base_library.view.recyclerview.OnItemClickListener;
import com.dw.btime.base_library.view.recyclerview.RecyclerListView;
import com.dw.btime.module.qbb_fun.imageloader.ImageLoaderUtil;
import com.dw.btime.parent.R;
import com.dw.btime.parent.item.PTBabyFoodMoreItem;
import com.dw.btime.parent.item.PTBabyFoodMoreSubItem;
import com.dw.btime.parent.utils.IdeaViewUtils;
import com.dw.core.imageloader.request.target.ITarget;
import com.dw.core.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

public class PTBabyFoodMoreHolder extends BaseRecyclerHolder {
    private RecyclerListView recyclerView;
    private BabyFoodMoreAdapter adapter;
    /**
     * Single list instance shared with the inner adapter; the adapter is given this reference
     * once, so later updates must refill it in place rather than assign a new list.
     */
    private List<BaseItem> items;
    private OnItemClickCallback itemClickCallback;
    private OnItemLogCallback itemLogCallback;

    public PTBabyFoodMoreHolder(@NonNull View itemView) {
        super(itemView);
        recyclerView = itemView.findViewById(R.id.rv_content);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        // Clicks are resolved here rather than in the card holders: the clicked layout position is
        // used directly as an index into items, so the row must show exactly one card per entry,
        // in the same order.
        recyclerView.setItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseRecyclerHolder holder, final int layoutPos) {
                if (itemClickCallback == null) {
                    return;
                }
                if (items == null || items.isEmpty()) {
                    return;
                }
                BaseItem item = items.get(layoutPos);
                if (item != null) {
                    itemClickCallback.onItemClick(item);
                }
            }
        });
    }

    /**
     * Copies the item's sub items into the shared list and refreshes the inner list.
     */
    public void setInfo(PTBabyFoodMoreItem item) {
        if (item == null) {
            return;
        }
        // Reusing and clearing the existing list keeps the reference the adapter holds valid
        // across rebinds of this holder.
        if (items == null) {
            items = new ArrayList<>();
        } else {
            items.clear();
        }
        items.addAll(item.subItems);
        // The first call creates the adapter, hands it the shared list and attaches it; later
        // calls only notify, because the adapter already sees the refilled list.
        if (adapter == null) {
            adapter = new BabyFoodMoreAdapter(recyclerView);
            adapter.setItems(items);
            recyclerView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    public void setOnItemClickCallback(OnItemClickCallback itemClickCallback) {
        this.itemClickCallback = itemClickCallback;
    }

    public interface OnItemClickCallback {
        void onItemClick(BaseItem item);
    }

    public interface OnItemLogCallback {
        void onItemLog(BaseItem logItem, BaseRecyclerHolder holder);
    }

    /**
     * Inner adapter with no data of its own: it binds and logs from the outer holder's items list
     * and callbacks.
     */
    class BabyFoodMoreAdapter extends BaseRecyclerAdapter {

        public BabyFoodMoreAdapter(RecyclerView recyclerView) {
            super(recyclerView);
        }

        @NonNull
        @Override
        public BaseRecyclerHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(R.layout.item_baby_food_more_item, parent, false);
            return new SubItemHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull BaseRecyclerHolder holder, int position) {
            super.onBindViewHolder(holder, position);
            if (items == null) {
                return;
            }
            if (position < 0 || position >= items.size()) {
                return;
            }
            BaseItem item = items.get(position);
            // Only PTBabyFoodMoreSubItem entries are bound, and only into a SubItemHolder; any
            // other pairing leaves the holder as it was.
            if (item instanceof PTBabyFoodMoreSubItem) {
                if (!(holder instanceof SubItemHolder)) {
                    return;
                }
                SubItemHolder subItemHolder = (SubItemHolder) holder;
                subItemHolder.bindItem((PTBabyFoodMoreSubItem) item);
            }
        }

        @Override
        public void onViewAttachedToWindow(@NonNull BaseRecyclerHolder holder) {
            super.onViewAttachedToWindow(holder);
            // getAdapterPosition returns -1 while the position is unknown, which the range check
            // below turns into an early return.
            int position = holder.getAdapterPosition();
            if (position < 0 || position >= items.size()) {
                return;
            }
            BaseItem item = items.get(position);
            if (!(item instanceof PTBabyFoodMoreSubItem)) {
                return;
            }
            // Fires every time a sub item's card is attached, so a card scrolled away and back is
            // reported again.
            if (itemLogCallback != null) {
                itemLogCallback.onItemLog(item, holder);
            }
        }
    }

    class SubItemHolder extends BaseRecyclerHolder {
        private RelativeLayout rootLayout;
        private ImageView thumbView;
        private TextView titleView;
        private TextView descView;

        public SubItemHolder(@NonNull View itemView) {
            super(itemView);
            rootLayout = itemView.findViewById(R.id.rl_root);
            thumbView = itemView.findViewById(R.id.iv_thumb);
            descView = itemView.findViewById(R.id.tv_des);
            titleView = itemView.findViewById(R.id.tv_title);
        }

        public void bindItem(PTBabyFoodMoreSubItem item) {
            if (item == null) {
                return;
            }
            // Only the card flagged last gets a 16 dp right padding, which leaves space at the end
            // of the row; both branches set all four sides, so a recycled card never keeps the
            // other case's padding.
            if (item.last) {
                rootLayout.setPadding(rootLayout.getPaddingLeft(), 0, ScreenUtils.dp2px(getContext(), 16), 0);
            } else {
                rootLayout.setPadding(rootLayout.getPaddingLeft(), 0, 0, 0);
            }
            // Empty text is cleared to an empty string so a recycled card does not show the
            // previous item's title; non-empty text also makes the view visible first.
            if (TextUtils.isEmpty(item.title)) {
                titleView.setText("");
            } else {
                IdeaViewUtils.setViewVisible(titleView);
                titleView.setText(item.title);
            }
            if (TextUtils.isEmpty(item.des)) {
                descView.setText("");
            } else {
                IdeaViewUtils.setViewVisible(descView);
                descView.setText(item.des);
            }
            // The target size of 200 by 116 dp, converted to pixels, is written onto the file item
            // before loading so the loader sizes the image for this card; without a file item the
            // thumbnail shows the plain thumb color.
            if (item.thumbFileItem != null) {
                item.thumbFileItem.displayWidth = ScreenUtils.dp2px(getContext(), 200);
                item.thumbFileItem.displayHeight = ScreenUtils.dp2px(getContext(), 116);
                ImageLoaderUtil.loadImage(getContext(), item.thumbFileItem, thumbTarget);
            } else {
                thumbView.setImageResource(R.color.thumb_color);
            }
        }

        /**
         * Placeholder, error and a null result all show the thumb color; only a non-null loaded
         * drawable replaces it.
         */
        private ITarget<Drawable> thumbTarget = new ITarget<Drawable>() {
            @Override
            public void loadResult(Drawable dr, int overWriteTag) {
                setThumbDrawable(dr, overWriteTag);
            }

            @Override
            public void loadPlaceholder(Drawable pholderDr, int overWriteTag) {
                thumbView.setImageResource(R.color.thumb_color);
            }

            @Override
            public void loadError(Drawable errorPholderDr, int overWriteTag) {
                thumbView.setImageResource(R.color.thumb_color);
            }

            private void setThumbDrawable(Drawable dr, int overWriteTag) {
                if (thumbView == null) {
                    return;
                }
                if (dr != null) {
                    thumbView.setImageDrawable(dr);
                } else {
                    thumbView.setImageResource(R.color.thumb_color);
                }
            }
        };
    }
}
