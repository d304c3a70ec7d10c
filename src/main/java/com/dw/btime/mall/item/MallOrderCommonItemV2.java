/*
 * Flattens a MallOrder into summary fields: ids, statuses, seller nick, item counts, payment,
 * address-edit permission, status text and comment permission. The constructor and update apply
 * the same mapping, so update refreshes an existing row in place. Boxed order values are copied
 * only when non-null, so on update a missing value keeps the previous one. goodsNum,
 * enableModifyAddress, statusText, imUrl, logTrackInfo and allowComment are reassigned on every
 * call.
 */
package com.dw.btime.mall.item;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.dto.mall.MallGoods;
import com.dw.btime.dto.mall.MallOrder;
import com.dw.btime.dto.mall.MallSeller;
import com.dw.btime.mall.utils.MallUtils;
import com.dw.core.utils.ArrayUtils;

import java.util.List;

public class MallOrderCommonItemV2 extends BaseItem {
    public long oid;
    public int status;
    public int trackStatus;
    public int orderSrc;
    public int payType;
    public String sellerNick;
    /**
     * goodCount is the order's num value, while goodsNum counts goods entries plus full reward
     * items.
     */
    public int goodCount;
    public int goodsNum;
    public long orderPayment;
    public int custom;
    public boolean enableModifyAddress;
    public String statusText;
    public String imUrl;
    public boolean allowComment; //是否允许评论
    public int reject;
    public boolean limited;  // 是否中止交易
    /**
     * Not assigned by either mapping here.
     */
    public int position;
    public String logTrackInfo;

    public MallOrderCommonItemV2(MallOrder order, int channelId) {
        super(channelId);
        if(order != null) {
            imUrl = order.getImUrl();
            logTrackInfo = order.getLogTrackInfo();
            if (order.getSource() != null) {
                orderSrc = order.getSource();
            }

            if (order.getOid() != null) {
                oid = order.getOid();
            }
            if(order.getTrackStatus() != null){
                trackStatus = order.getTrackStatus();
            }
            if (order.getStatus() != null) {
                status = order.getStatus();
            }
            if (order.getPayType() != null) {
                payType = order.getPayType();
            }

            MallSeller seller = order.getSeller();
            if (seller != null) {
                sellerNick = seller.getNick();
            }

            if (order.getNum() != null) {
                goodCount = order.getNum();
            }

            // Example: two goods entries and one full reward item give goodsNum 3.
            if (order.getGoodsList() != null) {
                goodsNum = order.getGoodsList().size();
            }else
                goodsNum = 0;
            int rewardSize = ArrayUtils.getSize(order.getFullRewardItems());
            goodsNum += rewardSize;

            if (order.getPayment() != null) {
                orderPayment = order.getPayment();
            }
            if(order.getReject() != null){
                reject = order.getReject();
            }

            // custom comes from the first goods entry only; an empty list, a null first entry or a
            // null value leaves it unchanged.
            if (order.getGoodsList() != null) {
                List<MallGoods> mgList = order.getGoodsList();
                if(mgList.size() > 0 && mgList.get(0) != null && mgList.get(0).getCustom() != null){
                    custom = mgList.get(0).getCustom();
                }
            }
            // A missing value means the address cannot be modified.
            if (order.getEnableModifyAddress() != null) {
                enableModifyAddress = order.getEnableModifyAddress();
            }else {
                enableModifyAddress = false;
            }

            statusText = order.getStatusText();

            // Decided by MallUtils.allowComment from the whole order.
            allowComment = MallUtils.allowComment(order);
        }
    }

    /**
     * Mirrors the constructor step for step, so a mapping change must be made in both places; a
     * null order changes nothing.
     */
    public void update(MallOrder order){
        if(order != null){
            imUrl = order.getImUrl();
            if(order.getSource() != null){
                orderSrc = order.getSource();
            }
            logTrackInfo = order.getLogTrackInfo();
            if(order.getOid() != null){
                oid = order.getOid();
            }
            if (order.getTrackStatus() != null) {
                trackStatus = order.getTrackStatus();
            }
            if(order.getStatus() != null) {
                status = order.getStatus();
            }
            if(order.getPayType() != null) {
                payType = order.getPayType();
            }

            MallSeller seller = order.getSeller();
            if(seller != null){
                sellerNick = seller.getNick();
            }

            if(order.getNum() != null){
                goodCount = order.getNum();
            }

            if (order.getGoodsList() != null) {
                goodsNum = order.getGoodsList().size();
            }else
                goodsNum = 0;
            int rewardSize = ArrayUtils.getSize(order.getFullRewardItems());
            goodsNum += rewardSize;

            if (order.getPayment() != null) {
                orderPayment = order.getPayment();
            }
            if(order.getReject() != null){
                reject = order.getReject();
            }

            if(order.getGoodsList() != null){
                List<MallGoods> mgList = order.getGoodsList();
                if(mgList.size() > 0 && mgList.get(0) != null && mgList.get(0).getCustom() != null){
                    custom = mgList.get(0).getCustom();
                }
            }
            if (order.getEnableModifyAddress() != null) {
                enableModifyAddress = order.getEnableModifyAddress();
            }else {
                enableModifyAddress = false;
            }
            statusText = order.getStatusText();

            allowComment = MallUtils.allowComment(order);
        }
    }

}
