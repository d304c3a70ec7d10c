/*
 * Inflates the invoice row layout and, in setInfo, copies an InvoiceItem's title and user into two
 * text views. Any other item type leaves the views as they were, so a recycled row keeps its
 * previous text.
 */
package com.dw.btime.mall.adapter.holder;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.base_library.view.text.MonitorTextView;
import com.dw.btime.mall.R;
import com.dw.btime.mall.item.InvoiceItem;

public class InvoiceItemHolder extends BaseRecyclerHolder {
    MonitorTextView titleText;
    MonitorTextView userText;
    public InvoiceItemHolder(ViewGroup parent) {
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.mall_order_invoice_list_item, parent, false));
        titleText = itemView.findViewById(R.id.tv_invoice_title);
        userText = itemView.findViewById(R.id.tv_invoice_user);
    }

    public void setInfo(BaseItem data) {
        if(data instanceof InvoiceItem){
            InvoiceItem invoiceItem = (InvoiceItem)data;
            titleText.setText(invoiceItem.title);
            userText.setText(invoiceItem.user);
        }
    }
}
