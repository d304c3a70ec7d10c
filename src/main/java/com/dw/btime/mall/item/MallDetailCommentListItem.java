package com.dw.btime.mall.item;

import com.dw.btime.base_library.base.BaseItem;

import java.util.List;

public class MallDetailCommentListItem extends BaseItem {

    /**
     * Null until the caller assigns it, since the constructor sets only the type.
     */
    public List<MallMommyBuyCommentItem> commentList;

    public MallDetailCommentListItem(int itemType) {
        super(itemType);
    }
}
