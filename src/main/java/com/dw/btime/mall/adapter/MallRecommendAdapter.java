/*
 * Provides getView for a ListView section of product recommendations, in which each row is either
 * a title or a line showing two products. Subclasses decide which rows are which, provide each
 * row's data, the page name and, optionally, an Activity. Good rows load both thumbnails, register
 * exposure tracking for each half and pass clicks back here. A click logs the event and then opens
 * one of two detail screens, depending on the sale type.
 */
package com.dw.btime.mall.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.utils.BTScreenUtils;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.dto.ad.AdTrackApi;
import com.dw.btime.mall.R;
import com.dw.btime.mall.controller.activity.MallGoodsDetailActivity;
import com.dw.btime.mall.controller.activity.MallItemDetailActivity;
import com.dw.btime.mall.item.MallDoubleRecommItem;
import com.dw.btime.mall.item.MallGoodRecommendTitleItem;
import com.dw.btime.mall.view.MallRecommendGoodLineView;
import com.dw.btime.module.qbb_fun.imageloader.ImageLoaderUtil;

import java.util.List;

public abstract class MallRecommendAdapter extends BaseAdapter implements MallRecommendGoodLineView.OnItemClickListener {

    /**
     * Starts at -1 and is measured on the first getView call, then reused for every later row.
     */
    private int screenWidth = -1;//屏幕宽度

    /**
     * Both predicates receive the same position, recycled view and parent as getView, and getView
     * may call each of them more than once per row.
     */
    public abstract boolean isMallRecommendTitle(int position, View convertView, ViewGroup parent);

    public abstract boolean isMallRecommendGood(int position, View convertView, ViewGroup parent);

    public abstract BaseItem getRecommendItemData(int position);

    public abstract String getPageNameWithId();

    /**
     * Returns null unless a subclass overrides it; in that case onItemClick does nothing, and
     * image loading receives a null activity.
     */
    public Activity getActivity(){
        return null;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (screenWidth < 0) {
            screenWidth = BTScreenUtils.getScreenWidth(parent.getContext());
        }
        BaseItem itemData = getRecommendItemData(position);
        // When a row has no data, the recycled view is returned unchanged, which may be null.
        if (itemData == null) {
            return convertView;
        }
        View convertView2 = convertView;
        // A new layout is inflated only when no recycled view is passed; a recycled view is reused
        // as is, and the instanceof checks below skip binding when it does not match the row kind.
        if (convertView2 == null) {
            //创建一个新的模块
            if (isMallRecommendGood(position, convertView2, parent)) {
                convertView2 = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.mall_recommend_goods_item_line_view, parent, false);
            } else if(isMallRecommendTitle(position, convertView2, parent)) {
                convertView2 = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.mall_recommend_goods_title_item_view, parent, false);
            }
        }
        // A new row that is neither a good nor a title gets no view, and null is returned.
        if (convertView2 == null) {
            return null;
        }
        Activity activity = getActivity();

        // The title is set only when the row's root view is itself a TextView.
        if (isMallRecommendTitle(position, convertView2, parent) && convertView2 instanceof TextView) {
            TextView titleView = (TextView) convertView2;
            if (itemData instanceof MallGoodRecommendTitleItem) {
                titleView.setText(((MallGoodRecommendTitleItem) itemData).title);
            }
        } else if (isMallRecommendGood(position, convertView2, parent)
                && convertView2 instanceof MallRecommendGoodLineView) {
            MallRecommendGoodLineView lineView = (MallRecommendGoodLineView) convertView2;
            if (itemData instanceof MallDoubleRecommItem) {
                MallDoubleRecommItem doubleRecommItem = (MallDoubleRecommItem) itemData;
                // For example, with getCount() at 6, only position 5 is flagged as the last row.
                boolean isLast = position == getCount() - 1;
                lineView.setInfo(doubleRecommItem, screenWidth, isLast, false);
                // The thumbnail is cleared before loading, so a recycled row does not keep the
                // previous product's image; a missing half loads the empty image instead.
                lineView.setLeftThumb(null);
                if(doubleRecommItem.recommItem1 != null) {
                    ImageLoaderUtil.loadImages(activity, doubleRecommItem.recommItem1.fileItemList, lineView.getLeftThumb());
                } else {
                    ImageLoaderUtil.loadNullImage(activity, lineView.getLeftThumb());
                }
                lineView.setRightThumb(null);
                if(doubleRecommItem.recommItem2 != null) {
                    ImageLoaderUtil.loadImages(activity, doubleRecommItem.recommItem2.fileItemList, lineView.getRightThumb());
                } else {
                    ImageLoaderUtil.loadNullImage(activity, lineView.getRightThumb());
                }
                // The adapter itself receives clicks from both halves through onItemClick.
                lineView.setOnItemClickListener(this);
                if (doubleRecommItem.recommItem1 != null) {
                    // Each present half gets its own exposure monitor with its own tracking info,
                    // so a line with one product registers only one view.
                    String trackApi = BaseItem.getLogTrackInfo(doubleRecommItem.recommItem1);
                    List<AdTrackApi> adTrackApiList = BaseItem.getAdTrackApiList(doubleRecommItem.recommItem1);
                    AliAnalytics.instance.monitorMallView(lineView.getLeftView(),
                            getPageNameWithId(), trackApi, adTrackApiList);
                }

                if (doubleRecommItem.recommItem2 != null) {
                    String trackApi = BaseItem.getLogTrackInfo(doubleRecommItem.recommItem2);
                    List<AdTrackApi> adTrackApiList = BaseItem.getAdTrackApiList(doubleRecommItem.recommItem2);
                    AliAnalytics.instance.monitorMallView(lineView.getRightView(),
                            getPageNameWithId(), trackApi, adTrackApiList);
                }
            }
        }
        return convertView2;
    }

    /**
     * Click events are logged under the page name the subclass provides, with no extra data.
     */
    private void logClick(String pageName,String logTrackInfo){
        AliAnalytics.logMallV3(pageName,
                "Click", logTrackInfo, null);
    }

    @Override
    public void onItemClick(long numIid, int saleType, String logTrackInfo) {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        logClick(getPageNameWithId(), logTrackInfo);
        // Sale types 0, 2, 8, 9 and 11 open the goods detail screen and type 1 opens the item
        // detail screen with the id under "mall_numiid". Any other type is logged but opens
        // nothing.
        if(saleType == 0
                || saleType == 2
                || saleType == 8
                || saleType == 9
                || saleType == 11
        ) {
            Intent intent = MallGoodsDetailActivity.getGoodsDetailIntent(activity, numIid);
            activity.startActivity(intent);
        }else if(saleType == 1) {
            Intent intent = new Intent(activity, MallItemDetailActivity.class);
            intent.putExtra("mall_numiid", numIid);
            activity.startActivity(intent);
        }
    }

    /**
     * True when the row is either a recommendation title or a goods line.
     */
    public boolean isRecommendType(int type, View convertView, ViewGroup parent){
        return isMallRecommendTitle(type, convertView, parent)
                || isMallRecommendGood(type, convertView, parent);
    }
}
