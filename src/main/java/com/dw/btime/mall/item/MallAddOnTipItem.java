/*
 * Wraps a SaleCartBarTip for an add-on prompt row, keeping the tip object itself and copying its
 * id, sid and text fields into plain fields.
 */
package com.dw.btime.mall.item;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.dto.mall.sale.SaleCartBarTip;

/**
 * 加购提示文言
 */
public class MallAddOnTipItem extends BaseItem {
    public long oid;
    public SaleCartBarTip mSaleCartBarTip;

    public long    id;
    public String  des;
    public long    sid;
    public String  title;
    public String  subTitle;
    public String  data;
    public MallAddOnTipItem(int itemType, long id, SaleCartBarTip saleCartBarTip) {
        super(itemType);
        this.mSaleCartBarTip = saleCartBarTip;
        // oid comes from the id argument, while id comes from the tip itself, so the two are
        // separate values. A null tip, or a null boxed id or sid, leaves those fields at 0 and the
        // strings null.
        this.oid = id;
        if (mSaleCartBarTip != null) {
            if (mSaleCartBarTip.getId() != null) {
                this.id = mSaleCartBarTip.getId();
            }
            if (mSaleCartBarTip.getSid() != null) {
                this.sid = mSaleCartBarTip.getSid();
            }
            this.des = mSaleCartBarTip.getDes();
            this.title = mSaleCartBarTip.getTitle();
            this.subTitle = mSaleCartBarTip.getSubTitle();
            this.data = mSaleCartBarTip.getData();
        }
    }
}
