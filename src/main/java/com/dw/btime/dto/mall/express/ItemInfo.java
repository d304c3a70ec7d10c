/*
 * Wraps a single picture string, itemPic, in a Serializable bean; it stays null until setItemPic
 * is called.
 */
package com.dw.btime.dto.mall.express;

import java.io.Serializable;

public class ItemInfo implements Serializable {
    private String itemPic;

    public String getItemPic() {
        return itemPic;
    }

    public void setItemPic(String itemPic) {
        this.itemPic = itemPic;
    }
}
