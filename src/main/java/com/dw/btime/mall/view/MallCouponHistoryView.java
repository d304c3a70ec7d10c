/*
 * Coupon list for status 1. On construction it shows MallMgr's list for that status at once, or
 * enters state 1 when that list is empty, and then always requests the first page. A coupon's
 * detail link passes its id to the activity's onGetOrder.
 */
package com.dw.btime.mall.view;

import com.dw.btime.config.life.BaseActivity;
import com.dw.btime.dto.mall.MallCouponItem;
import com.dw.btime.mall.controller.activity.MallCouponTabActivity;
import com.dw.btime.mall.mgr.MallMgr;

import java.util.List;

public class MallCouponHistoryView extends MallCouponBaseView {

    public MallCouponHistoryView(BaseActivity activity) {
        super(activity);
        MallMgr mgr = MallMgr.getInstance();
        List<MallCouponItem> list = mgr.getMallCouponList(getStatus());
        if (list == null || list.isEmpty()) {
            setState(1, false, true, true);
        } else {
            setState(0, false, false, true);
            updateList();
        }
        mgr.refreshCouponList(getStatus(), 0, true);
    }

    @Override
    public int getStatus() {
        return 1;
    }

    @Override
    public void onDetail(long couponId) {
        if (mActivity != null) {
            ((MallCouponTabActivity) mActivity).onGetOrder(couponId);
        }
    }

    @Override
    public void onPageSelected() {

    }
}
