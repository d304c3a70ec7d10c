/*
 * Holds a mall address for a list row and refreshes it in place: both the constructor and update
 * go through applyAddress, so a row can be reused for a changed address without being rebuilt.
 */
package com.dw.btime.mall.item;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.dto.mall.MallAddress;
import com.dw.core.utils.V;

import java.util.Date;

public class MallAddressItem extends BaseItem {
    public boolean isDefault;
    /**
     * Selection is view state; applyAddress never writes it, so it survives update calls.
     */
    public boolean isSelected = false;
    public long aid;
    public int status;
    public String jsonData;
    public Date createTime;
    public Date updateTime;
    public long uid;
    public MallAddressItem(MallAddress address, int itemType) {
        super(itemType);
        applyAddress(address);
    }

    public void update(MallAddress address) {
        applyAddress(address);
    }

    /**
     * A null address is ignored, so the fields keep their previous values instead of being
     * cleared.
     */
    private void applyAddress(MallAddress address) {
        if (address != null) {
            this.aid = V.tl(address.getId());
            this.uid = V.tl(address.getUid());
            this.isDefault = V.tb(address.getIsDefault());
            this.status = V.ti(address.getStatus());
            this.jsonData = address.getJsonData();
            this.createTime = address.getCreateTime();
            this.updateTime = address.getUpdateTime();
        }
    }

}
