/*
 * Carries the data for an after-sale application screen, extending CommonRes. It holds a title,
 * the request, the goods it concerns, and the lists of reasons and types to choose from, each
 * stored and returned exactly as set.
 */
package com.dw.btime.dto.mall.afterSale;

import com.dw.btime.dto.commons.CommonRes;
import com.dw.btime.dto.mall.MallGoods;

import java.util.List;

public class AfterSaleApplyRes extends CommonRes {


    private String title;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Reached through getAfterSaleAppy and setAfterSaleAppy, the same accessor names
     * AfterSaleInfoRes uses for its field of this type.
     */
    private AfterSaleApply afterSaleAppy;

    private MallGoods mallGoods;

    //售后原因
    private List<AfterSaleReason> afterSaleReasons;

    //售后类型
    private List<AfterSaleType> afterSaleTypes;

    public AfterSaleApply getAfterSaleAppy() {
        return afterSaleAppy;
    }

    public void setAfterSaleAppy(AfterSaleApply afterSaleAppy) {
        this.afterSaleAppy = afterSaleAppy;
    }

    public MallGoods getMallGoods() {
        return mallGoods;
    }

    public void setMallGoods(MallGoods mallGoods) {
        this.mallGoods = mallGoods;
    }

    public List<AfterSaleReason> getAfterSaleReasons() {
        return afterSaleReasons;
    }

    public void setAfterSaleReasons(List<AfterSaleReason> afterSaleReasons) {
        this.afterSaleReasons = afterSaleReasons;
    }

    public List<AfterSaleType> getAfterSaleTypes() {
        return afterSaleTypes;
    }

    public void setAfterSaleTypes(List<AfterSaleType> afterSaleTypes) {
        this.afterSaleTypes = afterSaleTypes;
    }
}
