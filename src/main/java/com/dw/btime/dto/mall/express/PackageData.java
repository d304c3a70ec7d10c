/*
 * Collects the display data for one package: a Long eid, several strings that arrive already
 * formatted (express info, invoice number info, item count and status), an icon, a url and a list
 * of ItemInfo pictures. Nothing here derives one field from another or checks that they agree.
 * Every field stays null until its setter runs.
 */
package com.dw.btime.dto.mall.express;

import java.io.Serializable;
import java.util.List;

public class PackageData implements Serializable {
    private Long           eid;
    private String         expressInfoStr;
    private String         icon;
    private String         invoiceNoInfoStr;
    /**
     * For Java serialization of this object to succeed, the list object must itself be
     * serializable; ItemInfo implements Serializable. The setter stores the caller's list
     * reference unchanged.
     */
    private List<ItemInfo> itemInfoList;
    /**
     * This is text rather than a number, and nothing keeps it in step with the size of
     * itemInfoList.
     */
    private String         itemNumStr;
    private String         statusStr;
    private String         url;

    public Long getEid() {
        return eid;
    }

    public void setEid(Long eid) {
        this.eid = eid;
    }

    public String getExpressInfoStr() {
        return expressInfoStr;
    }

    public void setExpressInfoStr(String expressInfoStr) {
        this.expressInfoStr = expressInfoStr;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getInvoiceNoInfoStr() {
        return invoiceNoInfoStr;
    }

    public void setInvoiceNoInfoStr(String invoiceNoInfoStr) {
        this.invoiceNoInfoStr = invoiceNoInfoStr;
    }

    public List<ItemInfo> getItemInfoList() {
        return itemInfoList;
    }

    public void setItemInfoList(List<ItemInfo> itemInfoList) {
        this.itemInfoList = itemInfoList;
    }

    public String getItemNumStr() {
        return itemNumStr;
    }

    public void setItemNumStr(String itemNumStr) {
        this.itemNumStr = itemNumStr;
    }

    public String getStatusStr() {
        return statusStr;
    }

    public void setStatusStr(String statusStr) {
        this.statusStr = statusStr;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
