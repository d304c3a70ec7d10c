package com.dw.btime.dto.mall;

import com.dw.btime.dto.commons.CommonRes;

/**
 * Response wrapper carrying one MallCouponBackData payload, null until setData is called.
 */
public class MallCouponBackRes extends CommonRes {
    private MallCouponBackData data;

    public MallCouponBackData getData() {
        return data;
    }

    public void setData(MallCouponBackData data) {
        this.data = data;
    }
}
