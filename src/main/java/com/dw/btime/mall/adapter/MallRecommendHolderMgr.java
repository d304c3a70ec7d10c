/*
 * Holds the RecyclerView holder versions of the recommendation title and two-product rows. The
 * title holder inflates its layout and sets text from a MallGoodRecommendTitleItem. The goods
 * holder measures the screen width at creation and loads both thumbnails on bind. It stores the
 * page name from its latest bind so that click logs use it, then sends clicks to a detail screen
 * chosen by sale type. Unlike the ListView adapter, binding here registers no exposure monitoring,
 * and the holder offers its left and right views to callers instead.
 */
package com.dw.btime.mall.adapter;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.utils.BTScreenUtils;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.mall.R;
import com.dw.btime.mall.controller.activity.MallGoodsDetailActivity;
import com.dw.btime.mall.controller.activity.MallItemDetailActivity;
import com.dw.btime.mall.item.MallDoubleRecommItem;
import com.dw.btime.mall.item.MallGoodRecommendTitleItem;
import com.dw.btime.mall.view.MallRecommendGoodLineView;
import com.dw.btime.module.qbb_fun.imageloader.ImageLoaderUtil;

public class MallRecommendHolderMgr {

    public static class MallRecommendTitleHolder extends BaseRecyclerHolder{
        TextView titleView;
        public MallRecommendTitleHolder(ViewGroup parent){
            super(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.mall_recommend_goods_title_item_view, parent, false));
            // The title text is looked up by id inside the inflated layout instead of assuming the
            // root is a TextView.
            titleView = itemView.findViewById(R.id.tv_recommend_title);
        }

        public void bindItem(BaseItem item) {
            // Items of any other type leave the previous title text in place.
            if (item instanceof MallGoodRecommendTitleItem) {
                titleView.setText(((MallGoodRecommendTitleItem) item).title);
            }
        }
    }

    public static class MallRecommendGoodsHolder extends BaseRecyclerHolder implements
            MallRecommendGoodLineView.OnItemClickListener {

        /**
         * Measured once per holder in the constructor and reused on every bind.
         */
        private int screenWidth = -1;//屏幕宽度
        private String pageName;
        public MallRecommendGoodsHolder(ViewGroup parent){
            super(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.mall_recommend_goods_item_line_view, parent, false));
            if (screenWidth < 0) {
                screenWidth = BTScreenUtils.getScreenWidth(parent.getContext());
            }
        }

        public void bindItem(BaseItem item, int position, int count, String pageName) {
            // Stored on each bind, so click logs use the page name of the most recent bind.
            this.pageName = pageName;
            // The layout root must be a MallRecommendGoodLineView, or this cast throws
            // ClassCastException.
            MallRecommendGoodLineView lineView = (MallRecommendGoodLineView) itemView;
            if (item instanceof MallDoubleRecommItem) {
                MallDoubleRecommItem doubleRecommItem = (MallDoubleRecommItem) item;
                // For example, with count 4, only position 3 is flagged as last.
                boolean isLast = position == count - 1;
                lineView.setInfo(doubleRecommItem, screenWidth, isLast, false);
                // Clearing before loading keeps a recycled holder from showing the previous
                // product's image; a missing half gets the empty image instead.
                lineView.setLeftThumb(null);
                if(doubleRecommItem.recommItem1 != null) {
                    ImageLoaderUtil.loadImages(itemView.getContext(), doubleRecommItem.recommItem1.fileItemList, lineView.getLeftThumb());
                } else {
                    ImageLoaderUtil.loadNullImage(itemView.getContext(), lineView.getLeftThumb());
                }
                lineView.setRightThumb(null);
                if(doubleRecommItem.recommItem2 != null) {
                    ImageLoaderUtil.loadImages(itemView.getContext(), doubleRecommItem.recommItem2.fileItemList, lineView.getRightThumb());
                } else {
                    ImageLoaderUtil.loadNullImage(itemView.getContext(), lineView.getRightThumb());
                }
                lineView.setOnItemClickListener(this);
            }
        }

        @Override
        public void onItemClick(long numIid, int saleType, String logTrackInfo) {
            // Returns early when the view has no context, so nothing is logged or started in that
            // case.
            if(itemView.getContext() == null){
                return;
            }
            logClick(pageName, logTrackInfo);
            // Routing matches the ListView adapter: types 0, 2, 8, 9 and 11 go to goods detail and
            // type 1 goes to item detail, while other types are only logged.
            if(saleType == 0
                    || saleType == 2
                    || saleType == 8
                    || saleType == 9
                    || saleType == 11
            ){
                Intent intent = MallGoodsDetailActivity.getGoodsDetailIntent(itemView.getContext(), numIid);
                itemView.getContext().startActivity(intent);
            }else if(saleType == 1) {
                Intent intent = new Intent(itemView.getContext(), MallItemDetailActivity.class);
                intent.putExtra("mall_numiid", numIid);
                itemView.getContext().startActivity(intent);
            }
        }

        private void logClick(String pageName, String logTrackInfo){
            AliAnalytics.logMallV3(pageName, "Click", logTrackInfo, null);
        }

        /**
         * Returns the left product view of the line, or null when there is no itemView; the
         * right-hand getter works the same way.
         */
        public View getLeftView() {
            if (itemView != null) {
                return ((MallRecommendGoodLineView) itemView).getLeftView();
            }
            return null;
        }

        public View getRightView() {
            if (itemView != null) {
                return ((MallRecommendGoodLineView) itemView).getRightView();

            }
            return null;
        }
    }
}
