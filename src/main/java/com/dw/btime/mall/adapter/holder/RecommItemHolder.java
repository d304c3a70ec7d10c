/*
 * Shows a titled grid of recommended goods inside a larger list. The outer holder owns a
 * three-column RecyclerListView with its own adapter and inner cell holders, sizes each cell from
 * the screen width, and opens a detail screen when a cell is clicked. setInfo builds the adapter
 * on first use and keeps it until unInit drops it. Clicks are reported to an optional
 * ClickLogListener. Each cell sends a view event through AliAnalytics when it attaches, using the
 * page name given at construction and the extras from the latest setInfo.
 */
package com.dw.btime.mall.adapter.holder;

import android.content.Intent;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.utils.BTScreenUtils;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerAdapter;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.base_library.view.recyclerview.RecyclerListView;
import com.dw.btime.base_library.view.text.MonitorTextView;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.dto.ad.AdTrackApi;
import com.dw.btime.mall.R;
import com.dw.btime.mall.controller.activity.MallGoodsDetailActivity;
import com.dw.btime.mall.controller.activity.MallItemDetailActivity;
import com.dw.btime.mall.item.MallDetailRecommItem;
import com.dw.btime.mall.item.MallGoodsTagsItem;
import com.dw.btime.mall.item.RecommItem;
import com.dw.btime.mall.utils.MallUtils;
import com.dw.btime.module.qbb_fun.imageloader.ImageLoaderUtil;

import java.util.HashMap;
import java.util.List;

public class RecommItemHolder extends BaseRecyclerHolder {
    /**
     * Extra key-value pairs sent with every cell view event. They are replaced on each setInfo and
     * read when cells attach, so they stay null until the first bind.
     */
    HashMap<String, String> logExtras;

    /**
     * Optional; when null, clicks still open the detail screen but no log callback is made.
     */
    private ClickLogListener clickLogListener;

    public void setClickLogListener(ClickLogListener clickLogListener) {
        this.clickLogListener = clickLogListener;
    }

    private RecyclerListView recyclerView;
    private GridLayoutManager layoutManager;
    private RecommGoodsAdapter adapter;
    private String pageName;

    /**
     * Pixel sizes computed once in the constructor from dp values and the screen width, and shared
     * by the decoration, the cells and the image loader.
     */
    private int itemSpacing;
    private int bottomSpacing;
    private int itemSize;
    private TextView titleTv;

    public RecommItemHolder(View itemView, String pageName) {
        super(itemView);
        this.pageName = pageName;

        int hSpacing = BTScreenUtils.dp2px(getContext(), 16);
        itemSpacing = BTScreenUtils.dp2px(getContext(), 8);
        bottomSpacing = BTScreenUtils.dp2px(getContext(), 20);
        int screenWidth = BTScreenUtils.getScreenWidth(getContext());
        // Cell width for three columns: screen width minus 16 dp on each side and two 8 dp gaps,
        // split in three. At 1080 px and density 3 this gives (1080 - 96 - 48) / 3 = 312 px.
        itemSize = (screenWidth - hSpacing * 2 - itemSpacing * 2) / 3;
        recyclerView = (RecyclerListView) findViewById(R.id.recycler_view);
        // Orientation is set to vertical explicitly, which is also GridLayoutManager's default.
        layoutManager =  new GridLayoutManager(getContext(), 3);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        // Adds 20 dp below every cell and splits the horizontal spacing by column. The first
        // column gets 8 dp on the left and half of that on the right, the middle column half on
        // both sides, and the last column half on the left and 8 dp on the right.
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                outRect.bottom = bottomSpacing;
                // The column is taken as layout position modulo 3. This matches the span count of
                // 3 only while every cell spans a single column.
                if (parent.getChildLayoutPosition(view) % 3 == 0) {
                    outRect.left = itemSpacing;
                    outRect.right = itemSpacing / 2;
                } else if (parent.getChildLayoutPosition(view) % 3 == 1) {
                    outRect.left = itemSpacing / 2;
                    outRect.right = itemSpacing / 2;
                } else {
                    outRect.left = itemSpacing / 2;
                    outRect.right = itemSpacing;
                }
            }
        });

        titleTv = (TextView) findViewById(R.id.tv_title);
    }

    public void setInfo(RecommItem recommItem, HashMap<String, String> logExtras) {
        this.logExtras = logExtras;
        // An empty title is cleared, so a recycled holder does not show a previous title.
        if (!TextUtils.isEmpty(recommItem.recommendNewTitle)) {
            titleTv.setText(recommItem.recommendNewTitle);
        } else {
            titleTv.setText("");
        }

        // The adapter and its goods list are set only on the first bind. Later calls refresh the
        // title and logExtras but not the goods, until unInit sets the adapter back to null.
        if (adapter == null) {
            adapter = new RecommGoodsAdapter(recyclerView);
            adapter.setItems(recommItem.mRecommendsNew);
            recyclerView.setAdapter(adapter);
        }
    }

    /**
     * Detaches the adapter from the grid and drops it, so the next setInfo builds a fresh adapter
     * with the items current at that time.
     */
    public void unInit() {
        if (recyclerView != null) {
            recyclerView.setAdapter(null);
        }
        adapter = null;
    }

    /**
     * Binds MallDetailRecommItem entries into RecommGoodsHolder cells sized by itemSize, and logs
     * each cell's view when it attaches.
     */
    class RecommGoodsAdapter extends BaseRecyclerAdapter {
        public RecommGoodsAdapter(RecyclerView recyclerView) {
            super(recyclerView);
        }

        @Override
        public BaseRecyclerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(RecommItemHolder.this.getContext()).inflate(R.layout.mall_detail_recycler_item_new, parent, false);
            return new RecommGoodsHolder(itemView);
        }

        /**
         * Left empty; view events for these cells are sent from onViewAttachedToWindow instead.
         */
        @Override
        public void addViewLog(String trackInfo, List<AdTrackApi> adTrackApis, BaseItem item, int position) {

        }

        @Override
        public void onBindViewHolder(BaseRecyclerHolder holder, int position) {
            super.onBindViewHolder(holder, position);
            BaseItem item = getItem(position);
            // A position with no item leaves the cell as it was.
            if (item == null) {
                return;
            }
            // Each item is cast to MallDetailRecommItem, so setItems must receive only that type.
            MallDetailRecommItem recommType = (MallDetailRecommItem) item;
            RecommGoodsHolder recommGoodsHolder = (RecommGoodsHolder) holder;
            recommGoodsHolder.trackInfo = recommType.logTrackInfoV2;
            // A new click listener is created on each bind. It captures this item's id, custom
            // type and track info, not those of whichever item the cell showed before.
            recommGoodsHolder.itemView.setOnClickListener(new OnItemClickListener(recommType.num_iid, recommType.custom, recommType.logTrackInfoV2));
            if (!TextUtils.isEmpty(recommType.title)) {
                recommGoodsHolder.titleTv.setText(recommType.title);
            } else {
                recommGoodsHolder.titleTv.setText("");
            }

            // Tag images are sized itemSize by itemSize / 2, e.g. 312 by 156 px in the width
            // example above.
            MallGoodsTagsItem mallGoodsTagsItem = new MallGoodsTagsItem.Builder()
                    .setData(recommType.pageTagList)
                    .setFullReductionTv(recommGoodsHolder.tipTv)
                    .setGoodTagImage(recommGoodsHolder.tagIv)
                    .setGoodTagText(recommGoodsHolder.tagTv)
                    .setImageSize(itemSize, itemSize / 2)
                    .build();
            MallUtils.addTags(RecommItemHolder.this.getContext(), mallGoodsTagsItem);

            // A zero or negative quantity shows the empty overlay on the cell.
            if (recommType.quantity <= 0) {
                recommGoodsHolder.emptyView.setVisibility(View.VISIBLE);
            } else {
                recommGoodsHolder.emptyView.setVisibility(View.GONE);
            }

            long price_pro = recommType.price_pro;
            // A price_pro of -1 hides the price. Any other value is divided by 100 (2990 gives
            // 29.9f) and formatted with the resource chosen by MallUtils.getPriceFormat. The
            // result is combined with priceRange by MallUtils.addPriceRange and sized with factor
            // 0.75f.
            if (-1 == price_pro) {
                recommGoodsHolder.priceTv.setVisibility(View.GONE);
            } else {
                recommGoodsHolder.priceTv.setVisibility(View.VISIBLE);
                int priceFormatId = MallUtils.getPriceFormat(price_pro);
                String price = getResources().getString(priceFormatId, price_pro / 100f);
                CharSequence priceSequence = MallUtils.addPriceRange(RecommItemHolder.this.getContext(), price, recommType.priceRange);
                MallUtils.setMallPriceSize(recommGoodsHolder.priceTv, priceSequence, 0.75f);
            }

            // Only the first file is used, and it is sized as an itemSize square. fileItem stays
            // null when the list is missing, empty or starts with null, and it is still passed to
            // the loader.
            FileItem fileItem = null;
            List<FileItem> fileItemList = recommType.getAllFileList();
            if (fileItemList != null && !fileItemList.isEmpty()) {
                fileItem = fileItemList.get(0);
                if (fileItem != null) {
                    fileItem.displayWidth = itemSize;
                    fileItem.displayHeight = itemSize;
                }
            }

            ImageLoaderUtil.loadImage(RecommItemHolder.this.getContext(), fileItem, recommGoodsHolder.thumbIv);
        }

        @Override
        public void onViewAttachedToWindow(BaseRecyclerHolder viewHolder) {
            super.onViewAttachedToWindow(viewHolder);
            // getAdapterPosition returns -1 (RecyclerView.NO_POSITION) when the holder is not
            // bound to the data set. The range check skips logging in that case.
            int position = viewHolder.getAdapterPosition();
            if (position >= 0 && position < getItemCount()) {
                BaseItem item = getItem(position);
                AliAnalytics.instance.monitorMallView(viewHolder.itemView, pageName, BaseItem.getLogTrackInfo(item), logExtras);
            }
        }
    }

    /**
     * Holds one cell's views. Its constructor forces the thumbnail container to an itemSize
     * square, so all three columns line up.
     */
    class RecommGoodsHolder extends BaseRecyclerHolder {
        public View emptyView;
        public ImageView thumbIv;
        public TextView titleTv;
        public TextView priceTv;
        public MonitorTextView tipTv;
        public MonitorTextView tagTv;
        public ImageView tagIv;

        /**
         * Set from the item's logTrackInfoV2 on bind; the click listener keeps its own copy of the
         * same value.
         */
        public String trackInfo;

        RecommGoodsHolder(View itemView) {
            super(itemView);
            thumbIv = (ImageView) itemView.findViewById(R.id.iv_thumb);
            titleTv = (TextView) itemView.findViewById(R.id.tv_title);
            priceTv = (TextView) itemView.findViewById(R.id.tv_price);
            emptyView = itemView.findViewById(R.id.empty_iv);
            tipTv = (MonitorTextView) itemView.findViewById(R.id.tv_tip);
            tagTv = (MonitorTextView) itemView.findViewById(R.id.mall_good_tag);
            tagIv = (ImageView) itemView.findViewById(R.id.mall_tag_iv);

            View thumbView = itemView.findViewById(R.id.thumb_view);
            ViewGroup.LayoutParams layoutParams = thumbView.getLayoutParams();
            // When the thumbnail container has no layout params, its size is left as the layout
            // defines it.
            if (layoutParams != null) {
                layoutParams.width = itemSize;
                layoutParams.height = itemSize;
                thumbView.setLayoutParams(layoutParams);
            }
        }
    }

    /**
     * Holds the item id, custom type and track info captured at bind time, and uses them when the
     * cell is clicked.
     */
    public class OnItemClickListener implements View.OnClickListener {

        private long numIid;
        private int itemType;
        private String trackInfo;

        public OnItemClickListener(long numIid, int itemType, String trackInfo) {
            this.numIid = numIid;
            this.itemType = itemType;
            this.trackInfo = trackInfo;
        }

        @Override
        public void onClick(View v) {
            // The click log is sent before any navigation.
            if (clickLogListener != null) {
                clickLogListener.onClickLoged(trackInfo);
            }
            // Types 0, 2, 8, 9 and 11 open the screen built by
            // MallGoodsDetailActivity.getGoodsDetailIntent. Type 1 opens MallItemDetailActivity
            // with the id under the extra "mall_numiid". Any other type only logs the click.
            switch (itemType) {
                case 0:
                case 2:
                case 8:
                case 9:
                case 11:
                    Intent intent = MallGoodsDetailActivity.getGoodsDetailIntent(getContext(), numIid);
                    getContext().startActivity(intent);
                    break;
                case 1: {
                    Intent it = new Intent(getContext(), MallItemDetailActivity.class);
                    it.putExtra("mall_numiid", numIid);
                    getContext().startActivity(it);
                }
                break;
                default:
                    break;
            }
        }
    }

    /**
     * Implemented by the page that owns the list to record clicks; it receives the clicked cell's
     * track info.
     */
    public interface ClickLogListener{
        void onClickLoged(String trackInfo);
    }
}
