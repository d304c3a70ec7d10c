/*
 * Shows the chosen photos as a horizontal strip that can be reordered by dragging, with a
 * make/next button that checks the photo count before reporting a tap. onFinishInflate wires the
 * list, adapter and drag forwarding. The item list is shared by reference with whoever calls
 * setItems, such as BBStoryAlbumHelper, which changes it and then calls the notify methods. Every
 * adapter notification reaches dataObserver and then refreshState, which rewrites the button
 * label, reports count changes between zero and non-zero, and switches between the empty view and
 * the list. minCount and maxCount start at 0 until setMinAndMaxPhotoCount is called.
 */
package com.dw.btime.bbstory;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;

import com.dw.btime.MyApplication;
import com.dw.btime.R;
import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.utils.DWViewUtils;
import com.dw.btime.core.BTImageLoader;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.view.drag.OnExchangeListener;
import com.dw.btime.view.drag.common.CommonDragAdapter;
import com.dw.btime.view.drag.common.CommonDragRecyclerView;
import com.dw.core.imageloader.SimpleImageLoader;
import com.dw.core.imageloader.listener.PauseRecycleViewOnScrollListener;
import com.dw.core.imageloader.request.target.ITarget;
import com.dw.core.utils.ToastUtils;
import com.dranoria.bbstory.manager.BBStoryModule;

import java.util.ArrayList;
import java.util.List;

public class BBStoryAlbumBar extends RelativeLayout {
    private TextView desText;
    private TextView makeBtn;
    private List<BaseItem> items;
    private View emptyView;
    private View helpView;

    private CommonDragRecyclerView recyclerView;

    private int minCount;
    private int maxCount;

    private PickerAdapter adapter;
    private OnItemChangeListener itemChangeListener;
    private OnOkClickListener okClickListener;


    /**
     * When true, refreshState reports count changes and keeps the list shown even when empty. When
     * false, an empty list shows the empty view, and a non-zero photoNum makes the bar visible.
     */
    private boolean enough = false;
    /**
     * Only tested against zero in refreshState.
     */
    private int photoNum = 0;
    /**
     * Chooses the "next" labels instead of the "start to make" labels for the button.
     */
    private boolean fromBBStoryMain = false;
    /**
     * Only stored and returned here; nothing in this class reads it.
     */
    private boolean hasInit = false;



    private OnChosenCountChange chosenCountChange;
    /**
     * Item count at the end of the last refreshState, compared with the new count to spot changes
     * between 0 and non-zero.
     */
    private int previousCount = 0;
    /**
     * Every notification kind ends in refreshState, so the label and visibility follow any change
     * reported through the adapter. A list change made without a notify call is not reflected.
     */
    private RecyclerView.AdapterDataObserver dataObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            super.onItemRangeChanged(positionStart, itemCount);
            refreshState();
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            super.onItemRangeMoved(fromPosition, toPosition, itemCount);
            refreshState();
        }


        @Override
        public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
            super.onItemRangeChanged(positionStart, itemCount, payload);
            refreshState();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            super.onItemRangeInserted(positionStart, itemCount);
            refreshState();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            super.onItemRangeRemoved(positionStart, itemCount);
            refreshState();
        }

        @Override
        public void onChanged() {
            super.onChanged();
            refreshState();
        }
    };


    public void setFromBBStoryMain(boolean fromBBStoryMain) {
        this.fromBBStoryMain = fromBBStoryMain;
    }

    public BBStoryAlbumBar(Context context) {
        this(context, null);
    }

    public BBStoryAlbumBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BBStoryAlbumBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        desText = (TextView) findViewById(R.id.tv_album_bb_story_des);
        makeBtn = (TextView) findViewById(R.id.tv_album_bb_story_make_btn);
        recyclerView = findViewById(R.id.list_album_bb_story);
        recyclerView.initLayoutManager(getContext(), RecyclerView.HORIZONTAL, false);
        recyclerView.addOnScrollListener(new PauseRecycleViewOnScrollListener(SimpleImageLoader.with(this), true, null));

        // The adapter reads this field directly, so the field and the recycler must hold the same
        // list; setItems keeps both in step.
        items = new ArrayList<>();
        adapter = new PickerAdapter();
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setItems(items);
        recyclerView.setCommonDragAdapter(adapter);
        // Forwards the from and to positions of a finished drag to itemChangeListener.
        recyclerView.setExchangeListener(new OnExchangeListener() {
            @Override
            public void onExchange(int fromPos, int toPos) {
                if (itemChangeListener != null) {
                    itemChangeListener.onExchange(fromPos, toPos);
                }
            }

            @Override
            public void onDragging() {

            }
        });


        emptyView = findViewById(R.id.layout_album_bb_story_empty);
        helpView = findViewById(R.id.tv_album_bb_story_empty_help);


        makeBtn.setOnClickListener(v -> onMakeBtnClick(v));
    }

    /**
     * A null list counts as too few. With min 3 and max 9, 2 items give the minimum toast, 10 give
     * the maximum toast, and 3 to 9 reach okClickListener. With min = max = 5, 4 items give the
     * "exactly 5" toast instead.
     */
    private void onMakeBtnClick(View v) {
        if (items == null || items.size() < minCount) {
            if (minCount == maxCount) {
                ToastUtils.show(getContext(), getResources().getString(R.string.str_album_definite_pic_toast, minCount));
            } else {
                ToastUtils.show(getContext(), getResources().getString(R.string.str_album_min_pic_toast, minCount));
            }
        } else if (items.size() > maxCount) {
            ToastUtils.show(getContext(), getResources().getString(R.string.str_album_max_pic_toast, maxCount));
        } else {
            if (okClickListener != null) {
                okClickListener.onOkClick(v);
            }
        }
    }


    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // release clears the shared list and nulls the field, so the caller's list is emptied too.
        // A detached bar needs setItems again before it shows anything.
        if (adapter != null) {
            adapter.release();
        }
    }

    /**
     * Binds from the outer items field, not from a copy.
     */
    class PickerAdapter extends CommonDragAdapter {

        PickerAdapter() {
            // Registered once in the constructor and unregistered in onDetachedFromRecyclerView.
            registerAdapterDataObserver(dataObserver);
        }

        @Override
        public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
            super.onDetachedFromRecyclerView(recyclerView);
            if (dataObserver != null) {
                unregisterAdapterDataObserver(dataObserver);
            }
        }

        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemViewHolder(parent, viewType);
        }

        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItemView((ItemViewHolder) holder, position);
        }


        public ItemViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_bb_story_picker_item, parent, false);
            return new ItemViewHolder(view);
        }

        @Override
        public ArrayList<Integer> setCanNotDragTypeList() {
            return null;
        }

        public void bindItemView(final ItemViewHolder holder, int position) {
            // Ignores positions outside the current list, which can happen after release nulls it.
            if (items == null || position < 0 || position >= items.size()) {
                return;
            }

            BaseItem baseItem = items.get(position);
            if (baseItem instanceof PhotoItem) {
                PhotoItem photoItem = (PhotoItem) baseItem;
                FileItem fileItem = photoItem.fileItem;
                if (fileItem != null) {
                    holder.thumbView.setTag(fileItem.key);
                    // A file with no display size gets the cell's square dimension for both sides,
                    // and index 0, before the load request.
                    if (fileItem.displayHeight == 0 || fileItem.displayWidth == 0) {
                        fileItem.displayWidth = getResources().getDimensionPixelOffset(R.dimen.bbstory_picker_item_view_width_height);
                        fileItem.displayHeight = getResources().getDimensionPixelOffset(R.dimen.bbstory_picker_item_view_width_height);
                        fileItem.index = 0;
                    }
                    // Only the first item is preloaded through BBStoryModule.
                    if (position == 0) {
                        BBStoryModule.getInstance().preLoad(getContext(), photoItem.filePath, null);
                    }
                }
                // Resets a reused holder to the plain thumb colour, so the old thumbnail does not
                // show while the new load is pending.
                holder.setThumbDrawable(null);
                BTImageLoader.loadImage(getContext(), fileItem, holder);
            }


            // A new listener is made on each bind, with its own 500 ms gate against repeat taps.
            // It reports getAdapterPosition() at tap time, so a moved item gives its current
            // position. That value is RecyclerView.NO_POSITION (-1) while the holder is unbound.
            holder.closeView.setOnClickListener(new OnClickListener() {
                long lastClickTime = 0;

                @Override
                public void onClick(View v) {
                    if ((System.currentTimeMillis() - lastClickTime) > 500) {
                        lastClickTime = System.currentTimeMillis();
                        if (itemChangeListener != null) {
                            itemChangeListener.onItemClick(holder.getAdapterPosition());
                        }
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return items == null ? 0 : items.size();
        }

        /**
         * Also drops itemChangeListener, so exchanges and close taps stop being reported after
         * detach.
         */
        void release() {
            if (items != null) {
                items.clear();
                items = null;
            }
            notifyDataSetChanged();
            itemChangeListener = null;
        }

        /**
         * The image loader's result, placeholder and error callbacks all land here. A placeholder
         * or an error both show the plain thumb colour.
         */
        class ItemViewHolder extends RecyclerView.ViewHolder implements ITarget {
            ImageView thumbView;
            ImageView closeView;

            ItemViewHolder(View itemView) {
                super(itemView);
                thumbView = itemView.findViewById(R.id.img_bb_story_picker_item_thumb);
                closeView = itemView.findViewById(R.id.img_bb_story_picker_item_close);
            }

            void setThumbDrawable(Drawable drawable) {
                if (thumbView != null) {
                    if (drawable == null) {
                        thumbView.setImageDrawable(getResources().getDrawable(R.color.thumb_color));
                    } else {
                        thumbView.setImageDrawable(drawable);
                    }
                }
            }

            @Override
            public void loadResult(Object target, int requestCode) {
                // Assumes the loaded target is a Drawable; any other type throws
                // ClassCastException.
                showDrawable((Drawable) target, requestCode);
            }

            @Override
            public void loadPlaceholder(Drawable target, int requestCode) {
                showDrawable(null, requestCode);
            }

            @Override
            public void loadError(Drawable target, int requestCode) {
                showDrawable(null, requestCode);
            }

            public void showDrawable(Drawable drawable, int requestCode) {
                setThumbDrawable(drawable);
            }
        }
    }

    public boolean isHasInit() {
        return hasInit;
    }

    public void setHasInit(boolean hasInit) {
        this.hasInit = hasInit;
    }

    public void setPhotoNum(int photoFileDataList) {
        this.photoNum = photoFileDataList;
    }

    /**
     * For example, 3 items with fromBBStoryMain give str_next_count formatted with 3; an empty
     * list gives the plain label without a count.
     */
    private void refreshState() {
        int count;
        if (makeBtn != null) {
            if (items != null && !items.isEmpty()) {
                if (fromBBStoryMain) {
                    makeBtn.setText(getContext().getString(R.string.str_next_count, items.size()));
                } else {
                    makeBtn.setText(getContext().getString(R.string.start_to_make_count, items.size()));
                }
            } else {
                if (fromBBStoryMain) {
                    makeBtn.setText(getContext().getString(R.string.str_title_bar_rbtn_next));
                } else {
                    makeBtn.setText(getContext().getString(R.string.start_to_make));
                }
            }
        }
        // previousCount 0 and count 1 fire onCountToOne. Going from 2 to 0 fires onCountToZero.
        // Going from 2 to 3 fires nothing.
        if (enough) {
            count = items == null ? 0 : items.size();
            if (count == 0) {
                if (previousCount > 0 && chosenCountChange != null) {
                    chosenCountChange.onCountToZero();
                }
            } else {
                if (previousCount == 0 && chosenCountChange != null) {
                    chosenCountChange.onCountToOne();
                }
            }
        } else {
            if (photoNum != 0) {
                DWViewUtils.setViewVisible(this);
            }
        }
        // Posted to the main handler, so it reads items when it runs, not now. An empty list while
        // enough is true leaves the visibility as it was.
        MyApplication.mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (items == null || items.isEmpty()) {
                    if (!enough) {
                        BTViewUtils.setViewGone(recyclerView);
                        BTViewUtils.setViewVisible(emptyView);
                    }
                } else {
                    BTViewUtils.setViewGone(emptyView);
                    BTViewUtils.setViewVisible(recyclerView);
                }
            }
        });

        // Updated right away, before the posted runnable runs.
        previousCount = items == null ? 0 : items.size();
    }

    public void setOnChosenCountChange(OnChosenCountChange chosenCountChange) {
        this.chosenCountChange = chosenCountChange;
    }

    /**
     * Sets visibility from the flag alone, whatever the item count. A later refreshState may
     * change it again.
     */
    public void setIsEnough(boolean isEnough) {
        this.enough = isEnough;
        if (enough) {
            BTViewUtils.setViewGone(emptyView);
            BTViewUtils.setViewVisible(recyclerView);
        } else {
            BTViewUtils.setViewGone(recyclerView);
            BTViewUtils.setViewVisible(emptyView);
        }
    }

    public boolean isEnough() {
        return enough;
    }

    public void setHelpViewClickListener(OnClickListener onClickListener) {
        if (helpView != null) {
            helpView.setOnClickListener(onClickListener);
        }
    }

    /**
     * Updates the hint text, then calls refreshState so the label and visibility match the new
     * bounds.
     */
    public void setMinAndMaxPhotoCount(int minCount, int maxCount) {
        this.minCount = minCount;
        this.maxCount = maxCount;

        if (desText != null) {
            if (minCount == maxCount) {
                desText.setText(getContext().getString(R.string.please_choose_photos_2, minCount));
            } else {
                desText.setText(getContext().getString(R.string.please_choose_photos, minCount, maxCount));
            }
        }

        refreshState();
    }

    public void setOnItemChangeListener(OnItemChangeListener itemChangeListener) {
        this.itemChangeListener = itemChangeListener;
    }

    public void setOnMakeBtnClickListener(OnOkClickListener okClickListener) {
        this.okClickListener = okClickListener;
    }

    /**
     * Shares the caller's list by reference with the adapter field and the recycler. The notify
     * reaches refreshState through dataObserver. Before inflation finishes only the field is set.
     */
    public void setItems(List<BaseItem> items) {
        this.items = items;
        if (recyclerView != null) {
            recyclerView.setItems(items);
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }


    public void notifyDataChanged() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Scrolls so the new item is visible; any exception from scrolling is printed and ignored.
     */
    public void notifyItemInserted(int position) {
        if (adapter != null) {
            adapter.notifyItemInserted(position);
            try {
                if (recyclerView != null) {
                    recyclerView.scrollToPosition(position);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void notifyItemChanged(int index) {
        if (adapter != null) {
            adapter.notifyItemChanged(index);
        }
    }

    public void notifyItemRemoved(int index) {
        if (adapter != null) {
            adapter.notifyItemRemoved(index);
        }
    }

    public interface OnOkClickListener {
        void onOkClick(View view);
    }

    /**
     * onItemClick comes from an item's close icon with its adapter position. onExchange comes from
     * a finished drag.
     */
    public interface OnItemChangeListener {
        void onExchange(int from, int to);

        void onItemClick(int position);
    }

    /**
     * Only called while enough is true, and only when the count passes between 0 and non-zero.
     */
    public interface OnChosenCountChange {
        void onCountToZero();

        void onCountToOne();
    }

}
