/*
 * A CommonRes response that adds one goods record, a cart count and an add-to-cart tip, each
 * stored and returned exactly as given.
 */
package com.dw.btime.dto.mall;

import com.dw.btime.dto.commons.CommonRes;

public class MallGoodsRes extends CommonRes{
    private MallGoods goods;
    /**
     * cartCount is boxed. A response that never had it set reports null rather than 0.
     */
    private Integer cartCount;
    private GoodsAddCartTip goodsAddCartTip;

    public void setGoods(MallGoods goods){
        this.goods=goods;
    }
    public MallGoods getGoods(){
        return goods;
    }

    public Integer getCartCount() {
        return cartCount;
    }

    public void setCartCount(Integer cartCount) {
        this.cartCount = cartCount;
    }

    public GoodsAddCartTip getGoodsAddCartTip() {
        return goodsAddCartTip;
    }

    public void setGoodsAddCartTip(GoodsAddCartTip goodsAddCartTip) {
        this.goodsAddCartTip = goodsAddCartTip;
    }
}
