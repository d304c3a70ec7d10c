/*
 * Shows a titled recommendation block whose goods appear in a three-column grid sized from the
 * screen width. setInfo takes a RecommendItem, keeps its goods list and gives a copy to the inner
 * GridAdapter, which inflates or reuses cell views and binds each one through a GridItemHolder.
 * The grid's after-layout callback uses the kept list to find the goods at a position and report
 * it to analytics. The click listener set through setOnGridViewItemClick goes down to the adapter,
 * which passes on each tapped item's link and tracking info. GridItemHolder is also the image
 * loader's target for its cell's thumbnail.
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
import com.dw.btime.base_library.view.BTGridView;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.base_library.view.text.MonitorTextView;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.mall.R;
import com.dw.btime.mall.adapter.MallCategoryAdapter;
import com.dw.btime.mall.item.MallGoodsTagsItem;
import com.dw.btime.mall.item.MallHomeGoodsItem;
import com.dw.btime.mall.item.RecommendItem;
import com.dw.btime.mall.utils.MallUtils;
import com.dw.btime.module.qbb_fun.imageloader.ImageLoaderUtil;
import com.dw.core.imageloader.request.target.ITarget;
import com.dw.core.utils.ScreenUtils;
import com.dw.core.utils.ViewUtils;

import java.util.ArrayList;
import java.util.List;

public class MallCategoryRecommendHolder extends BaseRecyclerHolder implements ICommonDataHolder {

    private TextView titleView;
    private GridAdapter adapter;
    /**
     * Same list last passed by setInfo; monitorGridItem reads it to map a grid position back to
     * its goods item.
     */
    private List<MallHomeGoodsItem> goodsList;

    public MallCategoryRecommendHolder(View itemView, String logTrackInfo) {
        super(itemView);
        titleView = (TextView) itemView.findViewById(R.id.recommend_title);
        BTGridView gridView = (BTGridView) itemView.findViewById(R.id.gridview);

        gridView.setNumColumns(3);
        int screenWidth = ScreenUtils.getScreenWidth(itemView.getContext());
        int spaceWidth = ScreenUtils.dp2px(itemView.getContext(), 48.0F);
        // Three columns share the screen width minus 48dp. On a 1080px screen at density 3 that
        // removes 144px, giving (1080 - 144) / 3 = 312px per column, which is also the square
        // image size.
        final int columnWidth = (screenWidth - spaceWidth) / 3;
        gridView.setColumnWidth(columnWidth);
        // Runs after each grid cell is laid out, so exposure is reported per position with the
        // holder's log info and the item's own tracking info.
        gridView.setAfterLayoutListener((v, position) -> monitorGridItem(logTrackInfo, v, position));
        adapter = new GridAdapter(itemView.getContext(), columnWidth);
        gridView.setAdapter(adapter);
    }

    private void monitorGridItem(String logTrackInfo, View v, int position) {
        // Guards against layout callbacks that arrive before setInfo, or for a position outside
        // the current list, and skips null entries.
        if(goodsList == null || goodsList.isEmpty() || position < 0 || position >= goodsList.size() || goodsList.get(position) == null){
            return;
        }
        AliAnalytics.instance.monitorMallView(v, logTrackInfo, goodsList.get(position).logTrackInfoV2);
    }

    /**
     * Can be called before or after setInfo, because the adapter reads the listener only when a
     * cell is tapped.
     */
    public void setOnGridViewItemClick(MallCategoryAdapter.OnGridViewItemClick onGridViewItemClick){
        adapter.setClickListener(onGridViewItemClick);
    }

    @Override
    public void setInfo(BaseItem item) {
        RecommendItem recommendItem = null;
        if(item instanceof RecommendItem){
            recommendItem = (RecommendItem) item;
        }
        // An item that is not a RecommendItem, or one without a goods list, leaves the previous
        // content on screen.
        if(recommendItem == null || recommendItem.mData == null){
            return;
        }

        titleView.setText(recommendItem.moduleName);

        goodsList = recommendItem.mData;
        // The adapter is refreshed only when the new list has goods.
        if(goodsList != null && !goodsList.isEmpty()){
            adapter.setItems(goodsList);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Redraws the grid from the adapter's current items without changing them.
     */
    public void dataChanged() {
        if(adapter != null){
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Adapter for the grid cells; it keeps its own copy of the goods and the fixed column width it
     * was built with.
     */
    static class GridAdapter extends BaseAdapter{

        private Context context;
        private List<MallHomeGoodsItem> items = new ArrayList<>();
        private final int columnWidth;
        private MallCategoryAdapter.OnGridViewItemClick clickListener;

        private GridAdapter(Context context, int columnWidth){
            this.context = context;
            this.columnWidth = columnWidth;
        }

        @Override
        public int getCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            GridItemHolder holder;
            View view;

            // New cells are inflated and sized once: the image is a columnWidth square and the tag
            // image is columnWidth wide and half as tall, so 312px columns give a 312 x 156 tag.
            // Reused cells keep those sizes and get their holder back from the view tag.
            if (convertView == null) {
                view = LayoutInflater.from(context).inflate(R.layout.item_mall_recommend_goods, parent, false);
                holder = new GridItemHolder();
                holder.imageView = (ImageView) view.findViewById(R.id.iv_mall_home_good);
                holder.tagImage = (ImageView) view.findViewById(R.id.mall_tag_iv);
                holder.saleOutText = (MonitorTextView) view.findViewById(R.id.tv_mall_good_sale_out);
                holder.nameText = (MonitorTextView) view.findViewById(R.id.tv_mall_home_good_name);
                holder.priceText = (MonitorTextView) view.findViewById(R.id.tv_mall_home_good_price);
                holder.fullReductionText = (MonitorTextView) view.findViewById(R.id.tv_mall_home_good_full_reduction);
                holder.tagText = (MonitorTextView) view.findViewById(R.id.tv_mall_home_good_tag);
                holder.imageSize = columnWidth;

                int imageSize = columnWidth;
                ViewGroup.LayoutParams imageParams = holder.imageView.getLayoutParams();
                imageParams.width = imageSize;
                imageParams.height = imageSize;
                holder.imageView.setLayoutParams(imageParams);

                ViewGroup.LayoutParams tagParams = holder.tagImage.getLayoutParams();
                tagParams.width = imageSize;
                tagParams.height = imageSize / 2;
                holder.tagImage.setLayoutParams(tagParams);
                view.setTag(holder);
            } else {
                holder = (GridItemHolder) convertView.getTag();
                view = convertView;
            }

            final MallHomeGoodsItem item = items.get(position);
            if(holder != null){
                holder.bindItem(context, item);
            }
            // The listener is set on every bind so that a reused cell opens the item now at this
            // position, not the one it first showed.
            view.setOnClickListener(v -> onItemClick(item, v));

            return view;
        }

        /**
         * Does nothing unless a listener is set and the item is non-null; otherwise it passes on
         * the item's inner link and tracking info.
         */
        private void onItemClick(MallHomeGoodsItem item, View v){
            if (clickListener != null) {
                if(item == null){
                    return;
                }
                clickListener.onItemClick(item.innerUrl, item.logTrackInfoV2);
            }
        }

        /**
         * Copies the entries into the adapter's own list, so later changes to the caller's list
         * are not seen until setItems runs again.
         */
        public void setItems(List<MallHomeGoodsItem> list){
            items.clear();
            items.addAll(list);
        }

        void setClickListener(MallCategoryAdapter.OnGridViewItemClick onGridViewItemClick){
            this.clickListener = onGridViewItemClick;
        }
    }

    /**
     * Holds one cell's views and acts as the image loader target for its thumbnail; every loader
     * callback ends in setThumb.
     */
    static class GridItemHolder implements ITarget {
        private ImageView imageView;
        private ImageView tagImage;
        private MonitorTextView saleOutText;
        private MonitorTextView nameText;
        private MonitorTextView priceText;
        private MonitorTextView fullReductionText;
        private MonitorTextView tagText;
        /**
         * Side of the square thumbnail, equal to the adapter's column width; the tag image is also
         * given this width and half this height.
         */
        private int imageSize;

        private GridItemHolder() {
        }

        @Override
        public void loadResult(Object result, int errorMode) {
            setImage((Drawable) result, errorMode);
        }

        public void bindItem(Context context, MallHomeGoodsItem goodsItem){
            if(goodsItem == null){
                return;
            }
            // A quantity of zero or less shows the sold-out label, and the else branch hides it
            // again on reused cells.
            if (goodsItem.quantity <= 0) {
                ViewUtils.setViewVisible(saleOutText);
            } else {
                ViewUtils.setViewGone(saleOutText);
            }
            String name = "";
            if (!TextUtils.isEmpty(goodsItem.title)) {
                name = goodsItem.title;
            }
            nameText.setBTText(name);

            long showPrice = goodsItem.showPrice;
            // showPrice is held in hundredths, so a value of 1990 reaches the format string that
            // MallUtils picks for that price as 19.9.
            String showPriceText = context.getResources().getString(MallUtils.getPriceFormatNoChar(showPrice), showPrice / 100f);
            CharSequence priceRange = MallUtils.addPriceRange(context, showPriceText, goodsItem.priceRange);
            priceText.setText(!TextUtils.isEmpty(priceRange) ? priceRange : "");

            MallUtils.addTags(context, new MallGoodsTagsItem.Builder()
                    .setData(goodsItem.tagList)
                    .setFullReductionTv(fullReductionText)
                    .setGoodTagImage(tagImage)
                    .setGoodTagText(tagText)
                    .setImageSize(imageSize, imageSize/2)
                    .build());

            FileItem fileItem = goodsItem.avatarItem;
            // The requested display size is set to the square column size before loading; goods
            // without an image get the plain thumbnail color.
            if(fileItem != null){
                fileItem.displayWidth = imageSize;
                fileItem.displayHeight = imageSize;
                ImageLoaderUtil.loadImage(context, fileItem, this);
            }else{
                imageView.setImageDrawable(new ColorDrawable(context.getResources().getColor(R.color.thumb_color)));
            }
        }

        /**
         * The placeholder and error drawables are both ignored, and the cell shows the thumbnail
         * color instead.
         */
        @Override
        public void loadPlaceholder(Drawable placeholder, int errorMode) {
            setThumb(null);
        }

        @Override
        public void loadError(Drawable errorDrawable, int errorMode) {
            setThumb(null);
        }

        public void setImage(Drawable thumb, int limitSize) {
            setThumb(thumb);
        }

        /**
         * A null drawable means there is no image, shown as a solid thumb_color fill.
         */
        private void setThumb(Drawable drawable) {
            if (imageView != null) {
                if (drawable == null) {
                    imageView.setImageDrawable(new ColorDrawable(imageView.getResources().getColor(R.color.thumb_color)));
                } else {
                    imageView.setImageDrawable(drawable);
                }
            }
        }
    }
}
