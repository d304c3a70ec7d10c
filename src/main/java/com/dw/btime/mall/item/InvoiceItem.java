/*
 * List item that copies an invoice's title, url and buyer name out of an InvoiceStatusInfo.
 */
package com.dw.btime.mall.item;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.dto.mall.InvoiceStatusInfo;

public class InvoiceItem extends BaseItem {
    public String  title;
    public String  url;
    public String  user;

    /**
     * A null statusInfo leaves all three fields null, but the item is still created with its type.
     */
    public InvoiceItem(int itemType, InvoiceStatusInfo statusInfo) {
        super(itemType);
        if (statusInfo != null) {
            this.title = statusInfo.getTitle();
            this.url = statusInfo.getUrl();
            this.user = statusInfo.getInvoiceBuyerName();
        }
    }
}
