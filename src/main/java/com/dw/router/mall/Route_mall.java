/*
 * Registers the mall module's routes. Each qbb6url address is mapped to a RouteDef naming the
 * Activity that opens it, and one address is mapped to a provider class whose named services are
 * called by reflection. The constructor runs register at once, so a new instance already holds
 * every entry. register first lets the BaseRouteMap superclass do its own registration, then fills
 * the inherited map, keyed by the same string passed to each RouteDef. Every entry here uses
 * priority 0, the RouteDef default.
 */
package com.dw.router.mall;

import com.dw.btime.mall.controller.activity.GlobalSkuActivity;
import com.dw.btime.mall.controller.activity.MallAddressListActivity;
import com.dw.btime.mall.controller.activity.MallAreaListActivity;
import com.dw.btime.mall.controller.activity.MallCategoryActivity;
import com.dw.btime.mall.controller.activity.MallCategoryListActivity;
import com.dw.btime.mall.controller.activity.MallCouponTabActivity;
import com.dw.btime.mall.controller.activity.MallCrazyBuySearchActivity;
import com.dw.btime.mall.controller.activity.MallGoodsCartActivity;
import com.dw.btime.mall.controller.activity.MallGoodsDetailActivity;
import com.dw.btime.mall.controller.activity.MallItemDetailActivity;
import com.dw.btime.mall.controller.activity.MallLogisticsListActivity;
import com.dw.btime.mall.controller.activity.MallMommyBuyCommentListActivity;
import com.dw.btime.mall.controller.activity.MallMyOrderListActivity;
import com.dw.btime.mall.controller.activity.MallOrderConfirmActivity;
import com.dw.btime.mall.controller.activity.MallOrderDetailListActivity;
import com.dw.btime.mall.controller.activity.MallRecommListActivity;
import com.dw.btime.mall.controller.activity.MallSecKillNoticeActivity;
import com.dw.btime.mall.controller.activity.MallUserLikeListActivity;
import com.dw.btime.mall.provider.MallPayProvider;
import com.dw.router.obj.BaseRouteMap;
import com.dw.router.obj.RouteDef;

public final class Route_mall extends BaseRouteMap {
    public Route_mall() {
        this.register();
    }

    @Override
    public void register() {
        // The superclass step runs before any mall entry is added.
        super.register();

        // One variable is reused, but each RouteDef is a new object, so reassigning temp leaves
        // the entries already in the map untouched.
        RouteDef temp;

        temp = new RouteDef("qbb6url://mall/order/list");
        temp.setClazz(MallMyOrderListActivity.class);
        temp.setPriority(0);
        // The map key repeats the string given to the RouteDef, so a lookup by URL and getUrl on
        // the found entry agree.
        map.put("qbb6url://mall/order/list", temp);

        temp = new RouteDef("qbb6url://mall/mamiyin/detail");
        temp.setClazz(MallItemDetailActivity.class);
        temp.setPriority(0);
        map.put("qbb6url://mall/mamiyin/detail", temp);

        temp = new RouteDef("qbb6url://mall/shopping/cart");
        temp.setClazz(MallGoodsCartActivity.class);
        temp.setPriority(0);
        map.put("qbb6url://mall/shopping/cart", temp);

        temp = new RouteDef("qbb6url://mall/order/detail");
        temp.setClazz(MallOrderDetailListActivity.class);
        temp.setPriority(0);
        map.put("qbb6url://mall/order/detail", temp);

        temp = new RouteDef("qbb6url://mall/express/detail");
        temp.setClazz(MallLogisticsListActivity.class);
        temp.setPriority(0);
        map.put("qbb6url://mall/express/detail", temp);

        temp = new RouteDef("qbb6url://mall/favorite");
        temp.setClazz(MallUserLikeListActivity.class);
        temp.setPriority(0);
        map.put("qbb6url://mall/favorite", temp);

        temp = new RouteDef("qbb6url://mall/coupon");
        temp.setClazz(MallCouponTabActivity.class);
        temp.setPriority(0);
        map.put("qbb6url://mall/coupon", temp);

        temp = new RouteDef("qbb6url://mall/item/detail/new");
        temp.setClazz(MallGoodsDetailActivity.class);
        temp.setPriority(0);
        map.put("qbb6url://mall/item/detail/new", temp);

        temp = new RouteDef("qbb6url://mall/order/confirm");
        temp.setClazz(MallOrderConfirmActivity.class);
        temp.setPriority(0);
        map.put("qbb6url://mall/order/confirm", temp);

        // This key and the plain category key below differ only by the trailing list segment; they
        // are separate entries mapped to different Activities.
        temp = new RouteDef("qbb6url://mall/home/category/list");
        temp.setClazz(MallCategoryListActivity.class);
        temp.setPriority(0);
        map.put("qbb6url://mall/home/category/list", temp);

        temp = new RouteDef("qbb6url://mall/mamiyin/list");
        temp.setClazz(MallRecommListActivity.class);
        temp.setPriority(0);
        map.put("qbb6url://mall/mamiyin/list", temp);

        // This address uses the hd host rather than mall, yet it still routes into a mall
        // Activity.
        temp = new RouteDef("qbb6url://hd/product/comment");
        temp.setClazz(MallMommyBuyCommentListActivity.class);
        temp.setPriority(0);
        map.put("qbb6url://hd/product/comment", temp);

        temp = new RouteDef("qbb6url://mall/sku");
        temp.setClazz(GlobalSkuActivity.class);
        temp.setPriority(0);
        map.put("qbb6url://mall/sku", temp);

        temp = new RouteDef("qbb6url://mall/item/group");
        temp.setClazz(MallAreaListActivity.class);
        temp.setPriority(0);
        map.put("qbb6url://mall/item/group", temp);

        temp = new RouteDef("qbb6url://mall/search");
        temp.setClazz(MallCrazyBuySearchActivity.class);
        temp.setPriority(0);
        map.put("qbb6url://mall/search", temp);

        temp = new RouteDef("qbb6url://mall/address/list");
        temp.setClazz(MallAddressListActivity.class);
        temp.setPriority(0);
        map.put("qbb6url://mall/address/list", temp);

        temp = new RouteDef("qbb6url://mall/seckill/remind");
        temp.setClazz(MallSecKillNoticeActivity.class);
        temp.setPriority(0);
        map.put("qbb6url://mall/seckill/remind", temp);

        // This key is a prefix of the category list key above, but it is stored as its own entry
        // with its own Activity.
        temp = new RouteDef("qbb6url://mall/home/category");
        temp.setClazz(MallCategoryActivity.class);
        temp.setPriority(0);
        map.put("qbb6url://mall/home/category", temp);

        // The only provider entry: its target is not an Activity, and it is reached through
        // RouteDef.go or callMethod rather than by launching a screen.
        temp = new RouteDef("qbb6url://mall/provider/pay");
        temp.setClazz(MallPayProvider.class);
        temp.setPriority(0);
        // The entry is stored before it is configured as a provider. This works because the map
        // keeps a reference to this same RouteDef, so the settings made below are seen by later
        // lookups.
        map.put("qbb6url://mall/provider/pay", temp);
        temp.setProvider(true);
        // RouteDef looks up this name as a static method of MallPayProvider that takes no
        // arguments and returns MallPayProvider, since setConstructWithCtx is never called here.
        // Without this name, every service call logs an error and returns nothing.
        temp.setProviderInitMtd("init");
        // Each service maps a public name to the method of the same name. go invokes the method
        // registered under go, while callMethod only calls methods that carry the Service
        // annotation and have a matching return type. setInstance is not called, so every call
        // builds a fresh provider object through init.
        temp.addService("onPayLoaded", "onPayLoaded");
        temp.addService("openOrderConfirm", "openOrderConfirm");
        temp.addService("getDetailActivityIntent", "getDetailActivityIntent");
        temp.addService("openItemDetail", "openItemDetail");
        temp.addService("go", "go");
    }
}
