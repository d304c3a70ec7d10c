/*
 * Plain list item for a community "more" row that carries only card log-track text.
 */
package com.dw.btime.pregnant.item;

import com.dw.btime.base_library.base.BaseItem;

public class CommunityMoreItem extends BaseItem {
    public String cardLogTrack;

    public CommunityMoreItem(int viewType){
        super(viewType);
    }
}
