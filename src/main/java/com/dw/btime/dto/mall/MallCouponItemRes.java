package com.dw.btime.dto.mall;

import com.dw.btime.dto.commons.CommonRes;

/**
 * Response wrapper holding a single MallCouponItem in data, null until setData is called.
 */
public class MallCouponItemRes extends CommonRes {
	private MallCouponItem data;

    public void setData(MallCouponItem data) {
        this.data = data;
    }

    public MallCouponItem getData() {
        return data;
    }
}
