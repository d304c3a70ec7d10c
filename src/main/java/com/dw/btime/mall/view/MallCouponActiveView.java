/*
 * Coupon list for status 0: it shows MallMgr's cached coupons at once, or an empty state when none
 * are cached.
 */
package com.dw.btime.mall.view;

import com.dw.btime.config.life.BaseActivity;
import com.dw.btime.mall.mgr.MallMgr;

import java.util.List;

public class MallCouponActiveView extends MallCouponBaseView {
    public MallCouponActiveView(BaseActivity activity) {
        super(activity);
        MallMgr mallMgr = MallMgr.getInstance();
        List<?> list = mallMgr.getMallCouponList(getStatus());
        if (list == null || list.isEmpty()) {
            setState(1, false, true, true);
        } else {
            setState(0, false, false, true);
            updateList();
        }
        // A refresh for the same status is always requested, even when the cache was shown.
        mallMgr.refreshCouponList(getStatus(), 0, true);
    }

    @Override
    public int getStatus() {
        return 0;
    }

    @Override
    public void onPageSelected() {

    }
}
