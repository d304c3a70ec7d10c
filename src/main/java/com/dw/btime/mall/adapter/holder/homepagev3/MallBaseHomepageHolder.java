/*
 * Base class for homepage v3 card holders. It keeps the analytics logger, falling back to the
 * shared AliAnalytics instance when null is passed, plus the page name and fromSecond flag for
 * subclasses. It takes the card width from MallHomeHelper and fixes the item view's height to
 * whatever the subclass reports.
 */
package com.dw.btime.mall.adapter.holder.homepagev3;

import android.view.View;
import android.view.ViewGroup;

import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.mall.adapter.holder.ICommonDataHolder;
import com.dw.btime.mall.controller.helper.MallHomeHelper;

public abstract class MallBaseHomepageHolder extends BaseRecyclerHolder implements ICommonDataHolder{
    protected int itemWidth;
    protected int itemHeight;
    protected String mPageNameWithId;
    protected boolean fromSecond;
    protected AliAnalytics mAliLog = AliAnalytics.instance;

    public MallBaseHomepageHolder(View itemView, AliAnalytics aliLog, String pageNameWithId, boolean fromSecond) {
        super(itemView);
        if(aliLog != null){
            mAliLog = aliLog;
        }
        mPageNameWithId = pageNameWithId;
        this.fromSecond = fromSecond;
        itemWidth = MallHomeHelper.getCartWidth(getContext());
        // This is called from the constructor, before subclass field initializers have run.
        // Implementations can use itemWidth, which is already set, but must not rely on their own
        // instance fields.
        itemHeight = getItemViewHeight();
        ViewGroup.LayoutParams lp = itemView.getLayoutParams();
        if(lp != null){
            lp.height = itemHeight;
            itemView.setLayoutParams(lp);
        }
    }

    /**
     * Returns the pixel height that is forced onto itemView once, during construction.
     */
    protected abstract int getItemViewHeight();
}
