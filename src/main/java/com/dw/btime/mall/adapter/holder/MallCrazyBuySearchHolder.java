/*
 * Fills a row of two recommended goods; the item view must be a MallRecommendGoodLineView. setInfo
 * passes the data, screen width and last-row flag to that view. It then loads each side's
 * thumbnail from that item's file list, or loads a null image when a side is empty. The click
 * listener is stored and handed to the view on each setInfo, so setOnItemClickListener must be
 * called before binding to take effect.
 */
package com.dw.btime.mall.adapter.holder;

import android.view.View;

import com.dw.btime.base_library.utils.BTScreenUtils;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.mall.item.MallDoubleRecommItem;
import com.dw.btime.mall.view.MallRecommendGoodLineView;
import com.dw.btime.module.qbb_fun.imageloader.ImageLoaderUtil;

public class MallCrazyBuySearchHolder extends BaseRecyclerHolder {
    private MallRecommendGoodLineView.OnItemClickListener onItemClickListener;

    public MallCrazyBuySearchHolder(View itemView) {
        super(itemView);
    }

    public void setInfo(MallDoubleRecommItem info, boolean last) {
        // Returns without binding when there is no data or the item view is some other type.
        if (info == null || !(itemView instanceof MallRecommendGoodLineView)) {
            return;
        }
        MallRecommendGoodLineView mallRecommendGoodLineView = (MallRecommendGoodLineView) itemView;
        mallRecommendGoodLineView.setOnItemClickListener(onItemClickListener);
        mallRecommendGoodLineView.setInfo(info, BTScreenUtils.getScreenWidth(getContext()), last, false);
        // Each thumbnail is cleared before its load starts, so a reused row does not show the
        // previous goods' picture while loading.
        mallRecommendGoodLineView.setLeftThumb(null);
        if (info.recommItem1 != null) {
            ImageLoaderUtil.loadImages(getContext(), info.recommItem1.fileItemList, mallRecommendGoodLineView.getLeftThumb());
        } else {
            ImageLoaderUtil.loadNullImage(getContext(), mallRecommendGoodLineView.getLeftThumb());
        }
        mallRecommendGoodLineView.setRightThumb(null);
        if (info.recommItem2 != null) {
            ImageLoaderUtil.loadImages(getContext(), info.recommItem2.fileItemList, mallRecommendGoodLineView.getRightThumb());
        } else {
            ImageLoaderUtil.loadNullImage(getContext(), mallRecommendGoodLineView.getRightThumb());
        }
    }

    public void setOnItemClickListener(MallRecommendGoodLineView.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }
}
