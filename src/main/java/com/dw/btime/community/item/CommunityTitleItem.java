/*
 * Holds a title string and its title kind for a list row, plus a holder whose TextView field can
 * be cached for that row.
 */
package com.dw.btime.community.item;

import android.widget.TextView;

import com.dw.btime.base_library.base.BaseItem;

public class CommunityTitleItem extends BaseItem {
    public String title;
    public int titleType;
    public CommunityTitleItem(int type, String title, int titleType) {
        super(type);
        this.title = title;
        this.titleType = titleType;
    }


    public static class TitleHolder{
        public TextView titleTv;
    }
}
