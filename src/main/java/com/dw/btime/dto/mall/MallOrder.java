/*
 * Holds one mall order as a plain data object: identifiers, timestamps, goods, seller and
 * receiver, Long money fields, coupons and rebates, payment options, logistics, invoice and tip
 * data. The accessors store and return values with no checks or copies. The only logic is
 * getStatusText, which derives a display label from status and, for statuses 2, 5 and 10, from the
 * reject sub-code; for the first two it uses rejectGoods and rejectGoodsFinish. A non-null
 * statusText always takes precedence over the derived label. MallOrderGroup, MallOrderList,
 * MallOrderListRes and MallOrdersData carry lists of these orders.
 */
package com.dw.btime.dto.mall;

import com.dw.btime.dto.base.BaseObject;
import com.dw.btime.dto.mall.sale.SaleCartBarTip;
import com.dw.btime.dto.pay.MallTradePayInfo;

import java.util.Date;
import java.util.List;

/**
 * Implements Cloneable so that the clone override can succeed, rather than raising
 * CloneNotSupportedException, when the call reaches Object.clone.
 */
public class MallOrder extends BaseObject implements Cloneable{
    private Integer num;
    private Long oid;
    private Long uid;
    /**
     * Order state code read by getStatusText. Codes 0, 1, 2, 5, 6, 7 and 10 have labels; any other
     * code yields null when statusText is unset.
     */
    private Integer status;
    private Date createTime;
    private Date updateTime;
    private Date endTime;
    /**
     * Stored by reference: the setter keeps the caller's list and the getter hands the same list
     * back, so edits on either side show in this order. The same holds for every list and object
     * field in this class.
     */
    private List<MallGoods> goodsList;
    private MallSeller seller;
    private Location receiver;
    /**
     * Money fields such as discount, postFee, amount, payment, rebate, tonzeAmount and
     * inactiveAmount are nullable Long values. Nothing here relates them to each other, so any
     * totals are whatever the producer set.
     */
    private Long discount;
    private Long postFee;
    private String outTradeNo;
    private String logisticsCompany;
    private String invoiceNo;
    private List<MallCouponItem> couponItems;
    private MallCouponData coupon;
    private Long amount;
    private Long payment;
    private String remark;
    private MallIDCardData idcard;
    private Long rebate;
    private MallFullRebateData rebateData;
    private Long tonzeAmount;
    private Long inactiveAmount;
    /**
     * Sub-code consulted by getStatusText only when status is 2, 5 or 10. A null or 0 value leaves
     * the base label for that status.
     */
    private Integer reject;
    /**
     * Explicit label. When it is non-null it is returned as is, and the label derived from status
     * and reject is never built.
     */
    private String statusText;
    private List<MallTradePayInfo> supportedPayInfos;
    private Integer payType;
    private Date payTime;
    private Date expressTime;
    private Long goodsDeals;
    private String imUrl;

    private String epcnCode;
    private Integer source;
    private Long sid;
    private Integer trackStatus;
    private String orderTips;
    private MallOrderDetailExpressInfo orderDetailExpressInfo;
    private Boolean needAddress;
    private Boolean containRealia;
    private SaleCartBarTip addOnTip;
    private MallAddOnBarTip addOnBarTip;
    private InvoiceStatusInfo invoiceStatusInfo;
    private List<MallOrderSettlmentInfo> settlmentInfos;
    private Boolean enableModifyAddress;

    /**
     * 满赠商品明显展示
     */
    private List<MallFullReward> fullRewardItems;
    public void setOid(Long oid) {
        this.oid = oid;
    }
    public Long getOid() {
        return oid;
    }
    public void setUid(Long uid) {
        this.uid = uid;
    }
    public Long getUid() {
        return uid;
    }
    public void setStatus(Integer status) {
        this.status = status;
    }
    public Integer getStatus() {
        return status;
    }
    public void setNum(Integer num) {
        this.num = num;
    }
    public Integer getNum() {
        return num;
    }
    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }
    public Date getCreateTime() {
        return createTime;
    }
    public void setUpdateTime(Date updateTime) {
        this.updateTime = updateTime;
    }
    public Date getUpdateTime() {
        return updateTime;
    }
    public void setEndTime(Date endTime) {
        this.endTime = endTime;
    }
    public Date getEndTime() {
        return endTime;
    }
    public void setGoodsList(List<MallGoods> goodsList) {
        this.goodsList = goodsList;
    }
    public List<MallGoods> getGoodsList() {
        return goodsList;
    }
    public void setSeller(MallSeller seller) {
        this.seller = seller;
    }
    public MallSeller getSeller() {
        return seller;
    }
    public void setReceiver(Location receiver) {
        this.receiver = receiver;
    }
    public Location getReceiver() {
        return receiver;
    }
    public void setDiscount(Long discount) {
        this.discount = discount;
    }
    public Long getDiscount() {
        return discount;
    }
    public void setPostFee(Long postFee) {
        this.postFee = postFee;
    }
    public Long getPostFee() {
        return postFee;
    }
    public void setOutTradeNo(String outTradeNo) {
        this.outTradeNo = outTradeNo;
    }
    public String getOutTradeNo() {
        return outTradeNo;
    }
    public void setLogisticsCompany(String logisticsCompany) {
        this.logisticsCompany = logisticsCompany;
    }
    public String getLogisticsCompany() {
        return logisticsCompany;
    }
    public void setInvoiceNo(String invoiceNo) {
        this.invoiceNo = invoiceNo;
    }
    public String getInvoiceNo() {
        return invoiceNo;
    }
    public void setCouponItems(List<MallCouponItem> couponItems) {
        this.couponItems = couponItems;
    }
    public List<MallCouponItem> getCouponItems() {
        return couponItems;
    }
    public void setCoupon(MallCouponData coupon) {
        this.coupon = coupon;
    }
    public MallCouponData getCoupon() {
        return coupon;
    }
    public void setAmount(Long amount) {
        this.amount = amount;
    }
    public Long getAmount() {
        return amount;
    }
    public void setPayment(Long payment) {
        this.payment = payment;
    }
    public Long getPayment() {
        return payment;
    }
    public String getRemark() {
        return remark;
    }
    public void setRemark(String remark) {
        this.remark = remark;
    }
    public MallIDCardData getIdcard() {
        return idcard;
    }
    public void setIdcard(MallIDCardData idcard) {
        this.idcard = idcard;
    }
    public Long getRebate() {
        return rebate;
    }
    public void setRebate(Long rebate) {
        this.rebate = rebate;
    }

    public MallFullRebateData getRebateData() {
        return rebateData;
    }

    public void setRebateData(MallFullRebateData rebateData) {
        this.rebateData = rebateData;
    }

    public Long getTonzeAmount() {
        return tonzeAmount;
    }

    public void setTonzeAmount(Long tonzeAmount) {
        this.tonzeAmount = tonzeAmount;
    }

    public Long getInactiveAmount() {
        return inactiveAmount;
    }

    public void setInactiveAmount(Long inactiveAmount) {
        this.inactiveAmount = inactiveAmount;
    }

    public void setReject(Integer reject) {
        this.reject = reject;
    }
    public Integer getReject() {
        return reject;
    }
    public void setStatusText(String statusText) {
        this.statusText = statusText;
    }
    /**
     * Builds the label on every call and never stores it, so later changes to status or reject
     * show up on the next call. For example, status 2 with reject 200 gives 待收货 (awaiting
     * receipt), status 10 with reject 600 gives 退款成功 (refund succeeded), and status 3 gives null.
     */
    public String getStatusText() {
        if (this.statusText == null && this.status != null) {
            // Starts from statusText, which is null on this path, so any status code without a
            // case returns null.
            String dispStatus = statusText;
            // Unboxing status is safe here because the check above has made it non-null.
            switch (status) {
                case 0:
                    dispStatus = "待付款";
                    break;
                case 1:
                    dispStatus = "待发货";
                    break;
                case 2:
                    /** 订单发货状态判断 */
                    dispStatus = rejectGoods("已发货");
                    break;
                case 5:
                    /** 订单成功状态判断 */
                    dispStatus = rejectGoodsFinish("交易完成");
                    break;
                case 6:
                    /**交易关闭*/
                    dispStatus = "交易关闭";
                    break;
                case 7:
                    dispStatus = "退款中";
                    break;
                // Status 10 defaults to closed. Only reject 400 and 500 turn it into refunding and
                // 600 into refund succeeded; a null reject and every other code, including 100 to
                // 300, keep it closed.
                case 10:
                    dispStatus = "交易关闭";
                    /** 退款判断 */
                    if (this.reject != null) {
                        switch (this.reject) {
                            case 400:
                                dispStatus = "退款中";
                                break;
                            case 500:
                                dispStatus = "退款中";
                                break;
                            case 600:
                                dispStatus = "退款成功";
                                break;
                            default:
                                dispStatus = "交易关闭";
                                break;
                        }
                    }
                default:
                    break;
            }
            return dispStatus;
        }
        return statusText;
    }

    /**
     * Maps reject onto the label for a shipped order. Codes 100, 300 and 400 show a return
     * request, 200 and 500 show awaiting receipt, and 600 shows return succeeded; null, 0 or any
     * other code return playMode unchanged.
     */
    private String rejectGoods(String playMode) {
        // The null test must come first, because comparing a null Integer with 0 would unbox it
        // and throw NullPointerException.
        if (this.reject == null || this.reject == 0) return playMode;
        switch (this.reject) {
            case 100:
                return "退货申请中";
            case 200:
                return "待收货";
            case 300:
                return "退货申请中";
            case 400:
                return "退货申请中";
            case 500:
                return "待收货";
            case 600:
                return "退货成功";
            default:
                return playMode;
        }
    }

    /**
     * Same mapping as rejectGoods except that 200 and 500 show trade complete instead of awaiting
     * receipt, so a finished order with those codes keeps its finished label. Null, 0 and unknown
     * codes return playMode.
     */
    private String rejectGoodsFinish(String playMode) {
        if (this.reject == null || this.reject == 0) return playMode;
        switch (this.reject) {
            case 100:
                return "退货申请中";
            case 200:
                return "交易完成";
            case 300:
                return "退货申请中";
            case 400:
                return "退货申请中";
            case 500:
                return "交易完成";
            case 600:
                return "退货成功";
            default:
                return playMode;
        }
    }

    /**
     * Delegates to the superclass. If the call reaches Object.clone, the copy is shallow, so
     * goodsList, couponItems and the other references are shared between the original and the
     * copy.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public List<MallTradePayInfo> getSupportedPayInfos() {
        return supportedPayInfos;
    }

    public void setSupportedPayInfos(List<MallTradePayInfo> supportedPayInfos) {
        this.supportedPayInfos = supportedPayInfos;
    }

    public Integer getPayType() {
        return payType;
    }

    public void setPayType(Integer payType) {
        this.payType = payType;
    }

    public Date getPayTime() {
        return payTime;
    }

    public void setPayTime(Date payTime) {
        this.payTime = payTime;
    }

    public Date getExpressTime() {
        return expressTime;
    }

    public void setExpressTime(Date expressTime) {
        this.expressTime = expressTime;
    }

    public Long getGoodsDeals() {
        return goodsDeals;
    }

    public void setGoodsDeals(Long goodsDeals) {
        this.goodsDeals = goodsDeals;
    }

    public String getImUrl() {
        return imUrl;
    }

    public void setImUrl(String imUrl) {
        this.imUrl = imUrl;
    }


    public String getEpcnCode() {
        return epcnCode;
    }

    public void setEpcnCode(String epcnCode) {
        this.epcnCode = epcnCode;
    }

    public Integer getSource() {
        return source;
    }

    public void setSource(Integer source) {
        this.source = source;
    }

    public Long getSid() {
        return sid;
    }

    public void setSid(Long sid) {
        this.sid = sid;
    }

    public Integer getTrackStatus() {
        return trackStatus;
    }

    public void setTrackStatus(Integer trackStatus) {
        this.trackStatus = trackStatus;
    }

    public String getOrderTips() {
        return orderTips;
    }

    public void setOrderTips(String orderTips) {
        this.orderTips = orderTips;
    }

    public MallOrderDetailExpressInfo getOrderDetailExpressInfo() {
        return orderDetailExpressInfo;
    }

    public void setOrderDetailExpressInfo(MallOrderDetailExpressInfo orderDetailExpressInfo) {
        this.orderDetailExpressInfo = orderDetailExpressInfo;
    }

    public Boolean getNeedAddress() {
        return needAddress;
    }

    public void setNeedAddress(Boolean needAddress) {
        this.needAddress = needAddress;
    }

    public Boolean getContainRealia() {
        return containRealia;
    }

    public void setContainRealia(Boolean containRealia) {
        this.containRealia = containRealia;
    }

    public SaleCartBarTip getAddOnTip() {
        return addOnTip;
    }

    public void setAddOnTip(SaleCartBarTip addOnTip) {
        this.addOnTip = addOnTip;
    }

    public MallAddOnBarTip getAddOnBarTip() {
        return addOnBarTip;
    }

    public void setAddOnBarTip(MallAddOnBarTip addOnBarTip) {
        this.addOnBarTip = addOnBarTip;
    }

    public InvoiceStatusInfo getInvoiceStatusInfo() {
        return invoiceStatusInfo;
    }

    public void setInvoiceStatusInfo(InvoiceStatusInfo invoiceStatusInfo) {
        this.invoiceStatusInfo = invoiceStatusInfo;
    }

    public List<MallOrderSettlmentInfo> getSettlmentInfos() {
        return settlmentInfos;
    }

    public void setSettlmentInfos(List<MallOrderSettlmentInfo> settlmentInfos) {
        this.settlmentInfos = settlmentInfos;
    }

    public Boolean getEnableModifyAddress() {
        return enableModifyAddress;
    }

    public void setEnableModifyAddress(Boolean enableModifyAddress) {
        this.enableModifyAddress = enableModifyAddress;
    }

    public List<MallFullReward> getFullRewardItems() {
        return fullRewardItems;
    }

    public void setFullRewardItems(List<MallFullReward> fullRewardItems) {
        this.fullRewardItems = fullRewardItems;
    }
}
