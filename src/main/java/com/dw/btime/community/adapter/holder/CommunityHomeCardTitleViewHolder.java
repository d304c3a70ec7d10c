/*
 * Holds a card title row whose item view is itself a MonitorTextView. setInfo writes the
 * CardTitleItem's title into that view.
 */
package com.dw.btime.community.adapter.holder;

import android.view.View;

import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.base_library.view.text.MonitorTextView;
import com.dw.btime.community.item.CardTitleItem;

public class CommunityHomeCardTitleViewHolder extends BaseRecyclerHolder {
    public MonitorTextView mTitleText;

    public CommunityHomeCardTitleViewHolder(View itemView) {
        super(itemView);
        mTitleText=(MonitorTextView)itemView;
    }

    /**
     * titleItem must not be null.
     */
    public void setInfo(CardTitleItem titleItem){
        mTitleText.setBTText(titleItem.getTitle());
    }

}
