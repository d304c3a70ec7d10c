/*
 * Response that bundles a PostTag, an ItemDataList and a WaterMark over CommonRes; the three are
 * set independently, and any of them can be null.
 */
package com.dw.btime.dto.community;

import com.dw.btime.dto.commons.CommonRes;

public class PostVideoTagDetailRes extends CommonRes {
    private PostTag postTag;
    private ItemDataList itemDataList;
    /**
     * The field is named watermark while its type is WaterMark; the accessors follow the field
     * name.
     */
    private WaterMark watermark;

    public WaterMark getWatermark() {
        return watermark;
    }

    public void setWatermark(WaterMark watermark) {
        this.watermark = watermark;
    }

    public PostTag getPostTag() {
        return postTag;
    }

    public void setPostTag(PostTag postTag) {
        this.postTag = postTag;
    }

    public ItemDataList getItemDataList() {
        return itemDataList;
    }

    public void setItemDataList(ItemDataList itemDataList) {
        this.itemDataList = itemDataList;
    }
}
