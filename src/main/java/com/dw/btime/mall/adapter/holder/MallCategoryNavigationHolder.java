/*
 * Shows a row of category shortcuts as a grid inside a RecyclerView item, sized to the screen.
 * setInfo takes a NavigationItem and picks up to five columns. It spreads the leftover width as
 * equal gaps, registers an after-layout hook that reports each laid-out cell to AliAnalytics, and
 * hands the categories to the nested CategoryAdapter. The adapter inflates one cell per category,
 * loads its square icon into a CategoryViewHolder that doubles as the image target, and forwards
 * cell clicks to the listener set through setOnGridViewItemClick.
 */
package com.dw.btime.mall.adapter.holder;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.utils.BTScreenUtils;
import com.dw.btime.base_library.view.BTGridView;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.dto.mall.HomepageCategory;
import com.dw.btime.mall.R;
import com.dw.btime.mall.adapter.MallCategoryAdapter;
import com.dw.btime.mall.item.NavigationItem;
import com.dw.btime.module.qbb_fun.imageloader.ImageLoaderUtil;
import com.dw.core.imageloader.request.target.ITarget;

import java.util.ArrayList;
import java.util.List;

public class MallCategoryNavigationHolder extends BaseRecyclerHolder implements ICommonDataHolder {
    private BTGridView gridView;
    private CategoryAdapter adapter;
    /**
     * Fixed when the holder is built; both the cell width and the icon size use it.
     */
    private final int columnWidth;
    /**
     * The item's own list, kept so the after-layout callback can look up track info by position.
     * The adapter holds a separate copy.
     */
    private List<HomepageCategory> categories;
    private String logSource;
    private long trackId;

    public MallCategoryNavigationHolder(View itemView, String logSource, long trackId) {
        super(itemView);
        this.logSource = logSource;
        this.trackId = trackId;
        gridView = (BTGridView) itemView.findViewById(R.id.gridview);
        // Two fifteenths of the screen width; multiplying before dividing keeps precision, so 1080
        // * 2 / 15 gives 144.
        columnWidth = BTScreenUtils.getScreenWidth(itemView.getContext())*2 / 15;
        gridView.setColumnWidth(columnWidth);
        adapter = new CategoryAdapter(itemView.getContext(), columnWidth);
        gridView.setAdapter(adapter);
    }

    public void setOnGridViewItemClick(MallCategoryAdapter.OnGridViewItemClick listener){
        adapter.setItemClickListener(listener);
    }

    @Override
    public void setInfo(BaseItem item){
        NavigationItem navigationItem = null;
        if (item instanceof NavigationItem) {
            navigationItem = (NavigationItem) item;
        }
        // Items that are not a NavigationItem, or that carry no categories, return early and leave
        // the grid showing its previous content.
        if (navigationItem == null) {
            return;
        }
        categories = navigationItem.categoryList;
        if (categories == null || categories.isEmpty()) {
            return;
        }
        int screenWidth = BTScreenUtils.getScreenWidth(getContext());
        // 每行最多5列
        int count = 5;
        if (categories.size() < 5) {
            count = categories.size();
        }
        gridView.setNumColumns(count);
        // The leftover width is shared among count + 1 gaps: one at each edge, applied as padding,
        // and one between each pair. With 1080 px and 144 px columns, five categories give (1080 -
        // 720) / 6 = 60, and three give (1080 - 432) / 4 = 162.
        int spacing = (screenWidth - columnWidth * count) / (count + 1);
        gridView.setHorizontalSpacing(spacing);
        gridView.setPadding(spacing, gridView.getPaddingTop(), spacing, gridView.getPaddingBottom());
        gridView.setAfterLayoutListener(new BTGridView.AfterLayoutListener() {
            @Override
            public void afterLayout(final View view, final int position) {
                // Positions are checked against the holder's list, not the adapter's copy, so an
                // out-of-range or null entry skips reporting.
                if (categories == null || categories.isEmpty()
                        || position < 0 || position >= categories.size()
                        || categories.get(position) == null) {
                    return;
                }
                AliAnalytics.instance.monitorMallView(view, logSource, categories.get(position).getLogTrackInfo());
            }
        });
        adapter.setCategories(categories);
        adapter.notifyDataSetChanged();
    }

    /**
     * Only redraws the grid from the adapter's current copy; it does not reread the item's
     * categories.
     */
    public void dataChanged() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    static class CategoryAdapter extends BaseAdapter {
        private Context context;
        private List<HomepageCategory> categories = new ArrayList<>();
        private MallCategoryAdapter.OnGridViewItemClick clickListener;
        private final int columnWidth;

        private CategoryAdapter(Context context, int width){
            this.context = context;
            columnWidth = width;
        }

        /**
         * Copies the entries, so later changes to the caller's list do not reach the adapter until
         * setCategories is called again. A null list throws from addAll.
         */
        public void setCategories(List<HomepageCategory> categories){
            this.categories.clear();
            this.categories.addAll(categories);
        }

        void setItemClickListener(MallCategoryAdapter.OnGridViewItemClick listener){
            clickListener = listener;
        }

        @Override
        public int getCount() {
            return categories == null ? 0 : categories.size();
        }

        @Override
        public Object getItem(int position) {
            return categories.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CategoryViewHolder holder;
            // The icon size is fixed to the column width only when a cell is first inflated.
            // Recycled cells keep that size and reach their holder through the tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(context)
                        .inflate(R.layout.item_mall_category_gridview, parent, false);
                holder = new CategoryViewHolder();
                holder.iconView = (ImageView) convertView.findViewById(R.id.icon);
                holder.titleView = (TextView) convertView.findViewById(R.id.category);
                int width = this.columnWidth;
                ViewGroup.LayoutParams params = holder.iconView.getLayoutParams();
                params.width = width;
                params.height = width;
                holder.iconView.setLayoutParams(params);
                convertView.setTag(holder);
            } else {
                holder = (CategoryViewHolder) convertView.getTag();
            }

            final HomepageCategory category = categories.get(position);
            // A null category returns the cell unchanged, with no text, icon or click handler
            // updates.
            if (holder == null || category == null) {
                return convertView;
            }
            holder.titleView.setText(category.getTitle());
            String picUrl = category.getImg();
            if (!TextUtils.isEmpty(picUrl)) {
                // getItemViewType is not overridden, so BaseAdapter returns 0 here. The holder
                // itself is the load target, so a result lands in whichever icon that holder
                // currently owns.
                FileItem fileItem = new FileItem(getItemViewType(position), 0,
                        String.valueOf(System.currentTimeMillis()));
                int width = this.columnWidth;
                fileItem.displayWidth = width;
                fileItem.displayHeight = width;
                fileItem.fitType = 1;
                fileItem.setData(picUrl);

                ImageLoaderUtil.loadImage(context, fileItem, holder);
            } else {
                holder.iconView.setImageDrawable(new ColorDrawable(
                        context.getResources().getColor(R.color.thumb_color)));
            }

            // A new listener is set on each bind so that clicks use this position's category, even
            // on a recycled cell.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(clickListener != null){
                        clickListener.onItemClick(category.getUrl(), category.getLogTrackInfo());
                    }
                }
            });
            return convertView;
        }
    }

    /**
     * Acts as both the cell's view cache and the image target. Placeholder, error and null results
     * all fill the icon with the thumb_color swatch.
     */
    static class CategoryViewHolder implements ITarget {
        private ImageView iconView;
        private TextView titleView;

        @Override
        public void loadResult(Object drawable, int thumbDataType) {
            showDrawable((Drawable)drawable, thumbDataType);
        }

        @Override
        public void loadPlaceholder(Drawable placeholder, int thumbDataType) {
            setThumbDrawable(null);
        }

        @Override
        public void loadError(Drawable error, int thumbDataType) {
            setThumbDrawable(null);
        }

        public void showDrawable(Drawable drawable, int thumbDataType){
            setThumbDrawable(drawable);
        }

        private void setThumbDrawable(Drawable drawable){
            if(iconView != null){
                if(drawable == null){
                    iconView.setImageDrawable(new ColorDrawable(
                            iconView.getResources().getColor(R.color.thumb_color)));
                }else{
                    iconView.setImageDrawable(drawable);
                }
            }
        }
    }

}
