/*
 * Serializable holder of an invoice buyer name, a title and a URL, all plain strings stored
 * without format checks, and any of them may be null.
 */
package com.dw.btime.dto.mall;

import java.io.Serializable;

public class InvoiceStatusInfo implements Serializable {
    private String invoiceBuyerName;
    private String title;
    private String url;

    public String getInvoiceBuyerName() {
        return invoiceBuyerName;
    }

    public void setInvoiceBuyerName(String invoiceBuyerName) {
        this.invoiceBuyerName = invoiceBuyerName;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
