/*
 * Holds the text of a "more results" row, stored exactly as given.
 */
package com.dw.btime.community.item;

import com.dw.btime.base_library.base.BaseItem;

public class CommunitySearchIdeaMoreItem extends BaseItem {
    public String moreStr;

    public CommunitySearchIdeaMoreItem(int type, String more) {
        super(type);
        moreStr = more;
    }
}
