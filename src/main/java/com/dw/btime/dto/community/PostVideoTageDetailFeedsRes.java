/*
 * Response carrying only an ItemDataList, the same list type that PostVideoTagDetailRes pairs with
 * a tag and a watermark.
 */
package com.dw.btime.dto.community;

import com.dw.btime.dto.commons.CommonRes;

public class PostVideoTageDetailFeedsRes extends CommonRes {
    private ItemDataList itemDataList;

    public ItemDataList getItemDataList() {
        return itemDataList;
    }

    public void setItemDataList(ItemDataList itemDataList) {
        this.itemDataList = itemDataList;
    }
}
