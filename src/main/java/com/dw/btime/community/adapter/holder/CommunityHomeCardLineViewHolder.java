/*
 * Holds a card separator row. It binds no data and only wraps its item view.
 */
package com.dw.btime.community.adapter.holder;

import android.view.View;

import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;

public class CommunityHomeCardLineViewHolder extends BaseRecyclerHolder {
    public CommunityHomeCardLineViewHolder(View itemView) {
        super(itemView);
    }
}
