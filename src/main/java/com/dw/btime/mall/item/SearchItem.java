/*
 * Holds a search keyword and a search link string, both stored exactly as passed to the
 * constructor.
 */
package com.dw.btime.mall.item;

import com.dw.btime.base_library.base.BaseItem;

public class SearchItem extends BaseItem {
    public String keyword;
    public String searchQbb6Url;

    public SearchItem(int itemType, String keyword, String searchQbb6Url) {
        super(itemType);
        this.keyword = keyword;
        this.searchQbb6Url = searchQbb6Url;
    }
}
