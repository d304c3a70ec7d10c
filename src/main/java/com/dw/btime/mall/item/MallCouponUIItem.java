/*
 * Coupon row data that can be built from either a plain MallCouponItem or a
 * CouponMultiSelectItemVO. The first path keeps the coupon's own model object, while the second
 * builds a new MallCouponModel from the VO's fields and also fills the selection flags. update
 * reapplies the first path to an existing row.
 */
package com.dw.btime.mall.item;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.dto.mall.CouponMultiSelectItemVO;
import com.dw.btime.dto.mall.MallCouponItem;
import com.dw.btime.dto.mall.MallCouponModel;
import com.dw.btime.dto.mall.MallSeller;
import com.dw.core.utils.V;

/**
 * 优惠券
 */
public class MallCouponUIItem extends BaseItem {
    public long            cid;                     //优惠券id
    public int             status;                 //优惠券状态
    public MallCouponModel model;                   //优惠券样式描述
    public boolean         canMultiSelect;          //是否可以多选
    public boolean         selected;                //是否已选中
    public MallSeller      seller;

    /**
     * A null id or status keeps 0, the model reference is taken as is, and the selection flags
     * stay false.
     */
    public MallCouponUIItem(MallCouponItem couponItem, int index, int itemType) {
        super(itemType);
        if (couponItem != null) {
            if (couponItem.getId() != null) {
                this.cid = couponItem.getId();
            }
            if (couponItem.getStatus() != null) {
                this.status = couponItem.getStatus();
            }
            this.model = couponItem.getModel();
        }
    }

    public MallCouponUIItem(CouponMultiSelectItemVO selectItemVO, int itemType) {
        super(itemType);
        if (selectItemVO != null) {
            this.cid = V.tl(selectItemVO.getId());
            this.selected = V.tb(selectItemVO.getChecked());
            this.canMultiSelect = V.tb(selectItemVO.getCanMultiSelect());
            this.model = new MallCouponModel();
            this.model.setTitle(selectItemVO.getTitle());
            this.model.setCouponUsagePrefix(selectItemVO.getCouponUsagePrefix());
            this.model.setCouponUsage(selectItemVO.getCouponUsage());
            this.model.setDes(selectItemVO.getDes());
            this.model.setStartTime(selectItemVO.getStartTime());
            this.model.setEndTime(selectItemVO.getEndTime());
            // Status is always 0 for items built from a multi-select VO.
            this.status = 0;
        }
    }

    /**
     * Unlike the constructor, a null id or status keeps the previous value instead of 0, while
     * model is replaced even when the new one is null; selected and canMultiSelect are left
     * untouched.
     */
    public void update(MallCouponItem couponItem, int index) {
        if (couponItem != null) {
            if (couponItem.getId() != null) {
                this.cid = couponItem.getId();
            }
            if (couponItem.getStatus() != null) {
                this.status = couponItem.getStatus();
            }
            this.model = couponItem.getModel();
        }
    }

}
