/*
 * Static one-shot hand-off of MallOrdersRes objects between callers. setTmpCache stores a result
 * under a generated key and returns that key. getTmpCache returns the result and removes it, so a
 * second read with the same key gives null.
 */
package com.dw.btime.mall.mgr;

import android.text.TextUtils;

import com.dw.btime.dto.mall.MallOrder;
import com.dw.btime.dto.mall.MallOrdersRes;

import java.util.HashMap;
import java.util.List;

public class OrderTmpCacheMgr {

    public static final String MALL_ORDER_TMP_KEY = "mall_order_tmp_key";

    private static HashMap<String, MallOrdersRes> tmpCache;

    public static String setTmpCache(Object object, MallOrdersRes tmpOrdersRes) {
        if (tmpCache == null) {
            tmpCache = new HashMap<>();
        }
        // The object must be non-null because createKey calls its hashCode. An equal key
        // overwrites the earlier entry.
        String key = createKey(object);
        tmpCache.put(key, tmpOrdersRes);
        return key;
    }

    public static MallOrdersRes getTmpCache(String key) {
        if (tmpCache != null
                && !TextUtils.isEmpty(key)) {
            MallOrdersRes ordersRes = tmpCache.get(key);
            tmpCache.remove(key);
            return ordersRes;
        }
        return null;
    }

    public static String createKey(Object object) {
        // Key is current millis, "_" and the hash code. For example, millis 1000 and hash 77 give
        // "1000_77". Two calls in the same millisecond with equal hash codes collide.
        return System.currentTimeMillis() + "_" + object.hashCode();
    }

    /**
     * Linear search that returns the first order with a non-null oid equal to the argument, or
     * null.
     */
    public static MallOrder getTempMallOrder(MallOrdersRes ordersRes, long oid) {
        if (ordersRes == null) {
            return null;
        }
        List<MallOrder> orders = ordersRes.getList();
        if (orders != null) {
            for (int i = 0; i < orders.size(); i++) {
                MallOrder order = orders.get(i);
                if (order != null && order.getOid() != null && order.getOid() == oid) {
                    return order;
                }
            }
        }
        return null;
    }
}
