/*
 * Binds a TitleItem's text to a section title row and styles the first section differently from
 * the ones after it.
 */
package com.dw.btime.mall.adapter.holder;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.mall.R;
import com.dw.btime.mall.item.TitleItem;
import com.dw.core.utils.ScreenUtils;

public class MallCategoryTitleHolder extends BaseRecyclerHolder implements ICommonDataHolder {

    private TextView titleView;


    public MallCategoryTitleHolder(View itemView) {
        super(itemView);

        titleView = (TextView) itemView.findViewById(R.id.title);
    }

    @Override
    public void setInfo(BaseItem item) {

        TitleItem titleItem = null;
        if(item instanceof TitleItem){
            titleItem = (TitleItem) item;
        }

        // Other item types leave the row unchanged.
        if(titleItem == null){
            return;
        }
        titleView.setText(titleItem.title);
        // The first title gets 12dp of top and bottom padding on the card background. Later titles
        // get 5dp top, 12dp bottom and a transparent background. Start and end padding are kept
        // from the layout, and both branches set every value so reused rows are fully restyled.
        if(titleItem.isFirst){
            titleView.setPadding(titleView.getPaddingStart(), ScreenUtils.dp2px(getContext(), 12.0F), titleView.getPaddingEnd(), ScreenUtils.dp2px(getContext(), 12.0F));
            titleView.setBackgroundColor(getResources().getColor(R.color.bg_card_item));
        }else{
            titleView.setPadding(titleView.getPaddingStart(), ScreenUtils.dp2px(getContext(), 5), titleView.getPaddingEnd(), ScreenUtils.dp2px(getContext(), 12.0F));
            titleView.setBackgroundColor(Color.TRANSPARENT);
        }
    }
}
