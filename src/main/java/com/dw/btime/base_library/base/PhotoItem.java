/*
 * Model for one photo row, with an id, tag and linked PhotoItem.
 */
package com.dw.btime.base_library.base;

public class PhotoItem extends BaseItem {
    public long id;
    public String tag;
    public PhotoItem addOnItem;
    public PhotoItem(int itemType) {
        super(itemType);
    }
}
