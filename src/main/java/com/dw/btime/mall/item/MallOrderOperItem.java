/*
 * Holds the pay bar of an order group: message, payment, whether payment is allowed, and the row
 * position.
 */
package com.dw.btime.mall.item;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.dto.mall.MallOrderGroup;

public class MallOrderOperItem extends BaseItem {

    public String message;
    public long payment;
    public boolean payable; // 是否允许付款
    public int pos;

    /**
     * pos is stored even for a null group, and a null payment or payable leaves 0 or false.
     */
    public MallOrderOperItem(MallOrderGroup group, int pos, int channelId) {
        super(channelId);
        this.pos = pos;
        if (group != null ) {
            if (group.getPayment() != null) {
                payment = group.getPayment();
            }
            if (group.getPayable() != null) {
                payable = group.getPayable();
            }
            message = group.getMessage();
        }
    }
}
