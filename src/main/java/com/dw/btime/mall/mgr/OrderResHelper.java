/*
 * Holds one MallOrdersRes snapshot per helper and patches the orders inside it in place as
 * payment, trade, comment and after-sale results arrive. Orders are matched by oid, and cached
 * orders with a null oid never match. Changes are made to the objects inside the snapshot, so any
 * code holding the same MallOrdersRes sees them. getMallOrder asks MallMgr before falling back to
 * the snapshot.
 */
package com.dw.btime.mall.mgr;

import android.content.Context;

import com.dw.btime.dto.mall.MallGoods;
import com.dw.btime.dto.mall.MallOrder;
import com.dw.btime.dto.mall.MallOrderListRes;
import com.dw.btime.dto.mall.MallOrdersRes;
import com.dw.btime.dto.mall.MallTrade;
import com.dw.btime.dto.mall.MallTradeRes;
import com.dw.btime.mall.R;

import java.util.ArrayList;
import java.util.List;

public class OrderResHelper {

    private MallOrdersRes tempMallOrdersRes;

    public void setOrdersRes(MallOrdersRes TempMallOrdersRes) {
        this.tempMallOrdersRes = TempMallOrdersRes;
    }

    public MallOrdersRes getTempMallOrdersRes() {
        return tempMallOrdersRes;
    }

    public ArrayList<MallOrder> getTempOrderList() {
        if (tempMallOrdersRes != null) {
            return tempMallOrdersRes.getList();
        }
        return null;
    }

    /**
     * Lookup order is MallMgr first, then a linear scan of the snapshot. The first order whose oid
     * equals the argument wins. getOid is unboxed before the compare, so values are compared.
     */
    public MallOrder getMallOrder(long oid) {
        MallOrder mallOrder = MallMgr.getInstance().getMallOrder(oid);
        if (mallOrder != null) {
            return mallOrder;
        }
        if (tempMallOrdersRes != null) {
            List<MallOrder> list = tempMallOrdersRes.getList();
            if (list != null) {
                for (int i = 0; i < list.size(); i++) {
                    MallOrder order = list.get(i);
                    if (order != null && order.getOid() != null && order.getOid() == oid) {
                        return order;
                    }
                }
            }
        }
        return null;
    }

    /**
     * 修改缓存中的order
     */
    public void updateOrderAfterPaySucceed(Context context, long oid) {
        // Only the first matching order changes. It gets status 1 and the localized text from
        // resources, so context must be non-null when a match exists.
        if (tempMallOrdersRes != null) {
            List<MallOrder> list = tempMallOrdersRes.getList();
            if (list != null) {
                for (int i = 0; i < list.size(); i++) {
                    MallOrder order = list.get(i);
                    if (order != null && order.getOid() != null && order.getOid() == oid) {
                        order.setStatus(1);
                        order.setStatusText(context.getResources().getString(
                                R.string.str_mall_order_status_wait_seller_send_good_1));
                        break;
                    }
                }
            }
        }
    }

    //用服务端返回的订单替换缓存中oid相同的订单
    public void updateTempOrderRes(MallOrderListRes res) {
        if (res == null) {
            return;
        }

        List<MallOrder> list = res.getList();
        if (list == null) {
            return;
        }

        for (int i = 0; i < list.size(); i++) {
            MallOrder order = list.get(i);
            if (order != null) {
                replaceTempOrder(order);
            }
        }
    }

    private void replaceTempOrder(MallOrder order) {
        if (order == null) {
            return;
        }

        // A null oid becomes 0, so such an order would replace a cached order whose oid is 0.
        long oid = 0;
        if (order.getOid() != null) {
            oid = order.getOid();
        }

        if (tempMallOrdersRes != null) {
            List<MallOrder> list = tempMallOrdersRes.getList();
            if (list != null) {
                for (int i = 0; i < list.size(); i++) {
                    MallOrder tempOrder = list.get(i);
                    if (tempOrder != null && tempOrder.getOid() != null && tempOrder.getOid() == oid) {
                        // Replaces the reference at the same index, so list position is kept and
                        // the old object is no longer in the snapshot.
                        list.set(i, order);
                        break;
                    }
                }
            }
        }
    }

    /**
     * 修改缓存中order的状态与支付方式
     */
    public void updateTempOrder(MallTradeRes res) {
        // For each non-null trade order, the first cached order with the same oid gets status 0
        // and the trade order's supported pay infos. Other fields of the cached order are kept.
        if (res == null) {
            return;
        }

        MallTrade trade = res.getTrade();
        if (trade == null) {
            return;
        }

        List<MallOrder> orders = trade.getOrders();
        if (orders == null) {
            return;
        }

        for (int i = 0; i < orders.size(); i++) {
            MallOrder order = orders.get(i);
            if (order == null) {
                continue;
            }

            long oid = 0;
            if (order.getOid() != null) {
                oid = order.getOid();
            }

            if (tempMallOrdersRes != null) {
                List<MallOrder> list = tempMallOrdersRes.getList();
                if (list != null) {
                    for (int j = 0; j < list.size(); j++) {
                        MallOrder tempOrder = list.get(j);
                        if (tempOrder != null && tempOrder.getOid() != null && tempOrder.getOid() == oid) {
                            tempOrder.setStatus(0);
                            //如果有order的话，就更新support字段
                            tempOrder.setSupportedPayInfos(order.getSupportedPayInfos());
                            break;
                        }
                    }
                }
            }
        }
    }

    public void updateCommentStatus(long oid) {
        if (tempMallOrdersRes == null) {
            return;
        }
        List<MallOrder> list = tempMallOrdersRes.getList();
        if (list == null) {
            return;
        }
        // Unlike the other updates there is no break, so every order with the matching oid has all
        // its goods marked as not commentable.
        for (int i = 0; i < list.size(); i++) {
            MallOrder order = list.get(i);
            if (order != null && order.getOid() != null && order.getOid() == oid) {
                List<MallGoods> goodsList = order.getGoodsList();
                if (goodsList != null) {
                    for (int j = 0; j < goodsList.size(); j++) {
                        MallGoods goods = goodsList.get(j);
                        if (goods != null) {
                            goods.setAllowComment(false);
                        }
                    }
                }
            }
        }
    }

    /**
     * 修改缓存里对应商品的售后状态
     */
    public void updateCacheOrderAfterStatusChanged(int afterSaleStatus, long gid, long oid) {
        // Stops at the first order with the matching oid. Inside it, only the first goods with the
        // matching gid changes, through updateGoodsAfterSaleStatus.
        if (tempMallOrdersRes != null) {
            List<MallOrder> list = tempMallOrdersRes.getList();
            if (list != null) {
                for (int i = 0; i < list.size(); i++) {
                    MallOrder order = list.get(i);
                    if (order != null && order.getOid() != null && order.getOid() == oid) {
                        updateGoodsAfterSaleStatus(afterSaleStatus, gid, order);
                        break;
                    }
                }
            }
        }
    }

    /**
     * 修改售后状态
     */
    private void updateGoodsAfterSaleStatus(int afterSaleStatus, long gid, MallOrder order) {
        if (order == null) {
            return;
        }

        // Goods with a null gid are skipped. If no gid matches, nothing changes.
        List<MallGoods> goodsList = order.getGoodsList();
        if (goodsList != null) {
            for (int i = 0; i < goodsList.size(); i++) {
                MallGoods goods = goodsList.get(i);
                if (goods != null && goods.getGid() != null && goods.getGid() == gid) {
                    goods.setAfterSaleStatus(afterSaleStatus);
                    break;
                }
            }
        }
    }


}
