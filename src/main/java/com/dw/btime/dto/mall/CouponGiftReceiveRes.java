package com.dw.btime.dto.mall;

import com.dw.btime.dto.MallBaseRes;

//好友赠送优惠活动领取
public class CouponGiftReceiveRes extends MallBaseRes<CouponGiftReceiveRst> {
}
