// Part of the stand-in for the app's servers (see ApiServer): the mall (/mall/*) and its payments
// (/pay/*). Sale items and the area list are editors' content, put in through the Java API; carts,
// orders, trades and after-sale requests are what the app posts, kept per user in memory. Totals are
// worked out here from the items' prices. Nothing is paid through a payment service here: a trade is
// paid only when its total is 0 (/pay/trade), and what the app reports of a payment is kept, not
// believed.
package localserver;

import com.dw.btime.dto.AreaItem;
import com.dw.btime.dto.commons.CommonRes;
import com.dw.btime.dto.commons.cell.MItemData;
import com.dw.btime.dto.mall.AreaItemListRes;
import com.dw.btime.dto.mall.Location;
import com.dw.btime.dto.mall.MallAddress;
import com.dw.btime.dto.mall.MallCommonRecommendListRes;
import com.dw.btime.dto.mall.MallCouponBackRes;
import com.dw.btime.dto.mall.MallAddressListRes;
import com.dw.btime.dto.mall.MallAddressRes;
import com.dw.btime.dto.mall.MallGoods;
import com.dw.btime.dto.mall.MallGoodsCountRes;
import com.dw.btime.dto.mall.MallGoodsRes;
import com.dw.btime.dto.mall.MallHomeGoods;
import com.dw.btime.dto.mall.MallItemData;
import com.dw.btime.dto.mall.MallItemDataRes;
import com.dw.btime.dto.mall.MallItemModel;
import com.dw.btime.dto.mall.MallItemPropData;
import com.dw.btime.dto.mall.MallSeller;
import com.dw.btime.dto.mall.MallOrder;
import com.dw.btime.dto.mall.MallOrderGroup;
import com.dw.btime.dto.mall.MallOrderGroupRes;
import com.dw.btime.dto.mall.MallOrderList;
import com.dw.btime.dto.mall.MallOrdersData;
import com.dw.btime.dto.mall.MallOrdersRes;
import com.dw.btime.dto.mall.MallTrade;
import com.dw.btime.dto.mall.MallTradePayInfoListRes;
import com.dw.btime.dto.mall.MallTradeRes;
import com.dw.btime.dto.mall.order.MallMiniOrder;
import com.dw.btime.dto.mall.order.MallMiniOrderGood;
import com.dw.btime.dto.mall.order.MallMiniOrderList;
import com.dw.btime.dto.mall.order.OrderDataRes;
import com.dw.btime.dto.mall.sale.ISale;
import com.dw.btime.dto.mall.sale.TradePayResult;
import com.dw.btime.dto.mall.sale.TradePayResultRes;
import com.dw.btime.dto.pay.MallTradePayInfo;
import com.dw.btime.dto.mall.afterSale.AfterSaleApply;
import com.dw.btime.dto.mall.afterSale.AfterSaleApplyRes;
import com.dw.btime.dto.mall.afterSale.AfterSaleInfoRes;
import com.dw.btime.dto.mall.afterSale.AfterSalePreCheck;
import com.dw.btime.dto.mall.afterSale.AfterSalePreCheckRes;
import com.dw.btime.dto.mall.afterSale.AfterSaleReason;
import com.dw.btime.dto.mall.afterSale.ConsultationRecord;
import com.dw.btime.dto.mall.cart.CartGoods;
import com.dw.btime.dto.mall.cart.MallCommonRecommendItem;
import com.dw.btime.dto.mall.cart.CartRebateGroup;
import com.dw.btime.dto.mall.cart.CartSeller;
import com.dw.btime.dto.mall.cart.CartSellerGoods;
import com.dw.btime.dto.mall.cart.SaleCartData;
import com.dw.btime.dto.mall.cart.SaleCartDataRes;
import com.dw.btime.dto.mall.homepage.MallHomepageDataResV8;
import com.dw.btime.dto.mall.homepage.MallHomepageDataV8;
import com.dw.btime.dto.mall.homepage.MallHomepageTabResV8;
import com.dw.btime.dto.mall.homepage.MallHomepageTabV8;
import com.dw.core.utils.GsonUtil;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class MallArea extends Area {
    /** the rc the app takes for a missing item or order */
    public static final int RC_NOT_FOUND = 14001;
    /** goods on one page of the mall's home list */
    static final int HOME_PAGE_SIZE = 20;

    /** numIId -> the sale item, in the order the editors added them */
    public final Map<Long, MallItemData> items = new ConcurrentHashMap<>();
    private final List<Long> itemOrder = new CopyOnWriteArrayList<>();
    /** the areas (provinces, cities, districts) addresses are made of */
    public final List<AreaItem> areaItems = new CopyOnWriteArrayList<>();
    /** uid -> the user's addresses */
    public final Map<Long, List<MallAddress>> addresses = new ConcurrentHashMap<>();
    /** uid -> the goods in the user's cart */
    public final Map<Long, List<CartGoods>> carts = new ConcurrentHashMap<>();
    /** gid -> the custom data (a photo book's pages) the app sent with the goods */
    public final Map<Long, String> customData = new ConcurrentHashMap<>();
    /** oid -> the order (status ISale.ORDER_STATUS_NOT_CREATE until a trade submits it) */
    public final Map<Long, MallOrder> orders = new ConcurrentHashMap<>();
    /** tid -> the trade that submitted orders for payment */
    public final Map<Long, MallTrade> trades = new ConcurrentHashMap<>();
    /** tid -> the pay status the app reported from a payment SDK (kept, not believed) */
    public final Map<Long, Integer> reportedPayStatus = new ConcurrentHashMap<>();
    /** gid (an order's goods) -> the user's after-sale request for it */
    public final Map<Long, AfterSaleApply> afterSales = new ConcurrentHashMap<>();
    /** the users who took the mall's new-user offer (/mall/support/youpin/newuser/retrieve/v6) */
    public final java.util.Set<Long> newUserRetrieved = ConcurrentHashMap.newKeySet();
    /** the reasons a buyer may give for an after-sale request (type 1 return goods, 2 refund only) */
    public final List<AfterSaleReason> afterSaleReasons = new CopyOnWriteArrayList<>();

    MallArea(ApiServer server) {
        super(server, "/mall/", "/pay/");
    }

    // ---- the Java API (editors' content, and what tests put in and read) ----

    /**
     * Adds a sale item with one model (SKU), spec "Standard", at this price (in fen) and stock;
     * gives its numIId.
     */
    public long addItem(String title, long price, int quantity) {
        MallItemData item = new MallItemData();
        item.setTitle(title);
        // the spec the buyer picks: one property with one value, which the model's key names
        MallItemPropData value = new MallItemPropData();
        value.setId(newId());
        value.setName("Standard");
        MallItemPropData spec = new MallItemPropData();
        spec.setId(newId());
        spec.setName("Spec");
        spec.setList(new ArrayList<>(java.util.Collections.singletonList(value)));
        item.setProps(new ArrayList<>(java.util.Collections.singletonList(spec)));
        MallItemModel model = new MallItemModel();
        model.setKey(String.valueOf(value.getId()));
        model.setPropSet("[{\"name\":\"Spec\",\"value\":\"Standard\"}]");
        model.setPrice(price);
        model.setQuantity(quantity);
        List<MallItemModel> models = new ArrayList<>();
        models.add(model);
        item.setModels(models);
        return addItem(item);
    }

    /**
     * Adds a sale item as it is given (its models may carry page sets, templates); missing ids,
     * price, stock and seller are filled in. Gives its numIId.
     */
    public long addItem(MallItemData item) {
        if (item.getNumIId() == null) {
            item.setNumIId(newId());
        }
        long numIId = item.getNumIId();
        long minPrice = Long.MAX_VALUE;
        int quantity = 0;
        if (item.getModels() != null) {
            for (MallItemModel model : item.getModels()) {
                if (model.getMid() == null) {
                    model.setMid(newId());
                }
                model.setNumIId(numIId);
                if (model.getPrice() == null) {
                    model.setPrice(item.getPrice() == null ? 0L : item.getPrice());
                }
                if (model.getQuantity() == null) {
                    model.setQuantity(item.getQuantity() == null ? 0 : item.getQuantity());
                }
                minPrice = Math.min(minPrice, model.getPrice());
                quantity += model.getQuantity();
            }
        }
        if (item.getPrice() == null) {
            item.setPrice(minPrice == Long.MAX_VALUE ? 0L : minPrice);
        }
        if (item.getPricePro() == null) {
            item.setPricePro(item.getPrice());
        }
        if (item.getQuantity() == null) {
            item.setQuantity(quantity);
        }
        if (item.getStatus() == null) {
            item.setStatus(0);
        }
        if (item.getSaleState() == null) {
            item.setSaleState(0);
        }
        if (item.getSeller() == null) {
            MallSeller seller = new MallSeller();
            seller.setSid(1L);
            seller.setNick("Mall");
            item.setSeller(seller);
        }
        item.setCreateTime(new Date());
        items.put(numIId, item);
        itemOrder.remove(numIId);
        itemOrder.add(numIId);
        return numIId;
    }

    /** Adds an address to the user's list (the first one is the default); gives its id. */
    public long addAddress(long uid, Location receiver) {
        List<MallAddress> list = addresses.computeIfAbsent(uid, k -> new CopyOnWriteArrayList<>());
        MallAddress address = new MallAddress();
        address.setId(newId());
        address.setUid(uid);
        address.setIsDefault(list.isEmpty());
        address.setStatus(0);
        address.setJsonData(GsonUtil.createGson().toJson(receiver));
        address.setCreateTime(new Date());
        address.setUpdateTime(address.getCreateTime());
        list.add(address);
        return address.getId();
    }

    /**
     * Puts in an order of the user for num of the item (first model), to the user's first address:
     * paid (waiting to be sent) or waiting for payment.
     */
    public MallOrder addOrder(long uid, long numIId, int num, boolean paid) {
        MallGoods goods = new MallGoods();
        goods.setNumIId(numIId);
        goods.setNum(num);
        MallOrder order = newOrder(uid, new ArrayList<>(java.util.Collections.singletonList(goods)));
        order.setStatus(ISale.ORDER_STATUS_WAIT_BUYER_PAY);
        order.setStatusText("Waiting for payment");
        if (paid) {
            markPaid(order, new Date());
        }
        return order;
    }

    /** the user's submitted orders, newest first */
    public List<MallOrder> ordersOf(long uid) {
        List<MallOrder> list = new ArrayList<>();
        for (MallOrder order : orders.values()) {
            if (order.getUid() == uid && order.getStatus() != ISale.ORDER_STATUS_NOT_CREATE) {
                list.add(order);
            }
        }
        list.sort((a, b) -> Long.compare(b.getOid(), a.getOid()));
        return list;
    }

    /** Adds a reason buyers may pick for an after-sale request of this type (1 return goods, 2 refund). */
    public void addAfterSaleReason(int type, String des) {
        AfterSaleReason reason = new AfterSaleReason();
        reason.setId(newId());
        reason.setReasonType(type);
        reason.setDes(des);
        afterSaleReasons.add(reason);
    }

    /** the user's address with this id, or null */
    MallAddress address(long uid, long id) {
        for (MallAddress address : addresses.getOrDefault(uid, new ArrayList<>())) {
            if (address.getId() == id) {
                return address;
            }
        }
        return null;
    }

    private void makeDefault(long uid, MallAddress address) {
        for (MallAddress one : addresses.get(uid)) {
            one.setIsDefault(one == address);
        }
    }

    /** the user's cart (an empty list when there is none yet) */
    public List<CartGoods> cartOf(long uid) {
        return carts.computeIfAbsent(uid, k -> new CopyOnWriteArrayList<>());
    }

    // ---- the paths ----

    @Override
    protected Object answer(Call call) {
        switch (call.path) {
            case "/mall/homepage/data/get/v8": {
                MallHomepageDataV8 data = new MallHomepageDataV8();
                fillHomeGoods(0, data::setGoodsList, data::setStartIndex, data::setLoadMore);
                MallHomepageDataResV8 res = new MallHomepageDataResV8();
                res.setData(data);
                return res;
            }
            case "/mall/homepage/tab/data/get/v8": {
                MallHomepageTabV8 data = new MallHomepageTabV8();
                fillHomeGoods(call.param("startIndex", 0), data::setGoodsList, data::setStartIndex, data::setLoadMore);
                MallHomepageTabResV8 res = new MallHomepageTabResV8();
                res.setData(data);
                return res;
            }
            case "/mall/area/item/get": {
                AreaItemListRes res = new AreaItemListRes();
                res.setList(new ArrayList<>(areaItems));
                res.setCount(areaItems.size());
                return res;
            }
            case "/mall/v4/saleItem/detail/get": {
                MallItemData item = items.get(call.param("numIId", 0L));
                if (item == null) {
                    return Call.error(RC_NOT_FOUND);
                }
                MallItemDataRes res = new MallItemDataRes();
                res.setItem(item);
                return res;
            }
            case "/mall/v4/goods/add": {
                MallGoods goods = call.body(MallGoods.class);
                CartGoods line = addToCart(call.uid, goods);
                if (line == null) {
                    return Call.error(RC_NOT_FOUND);
                }
                MallGoodsRes res = new MallGoodsRes();
                res.setGoods(goods);
                res.setCartCount(cartOf(call.uid).size());
                return res;
            }
            case "/mall/v4/goods/count": {
                MallGoodsCountRes res = new MallGoodsCountRes();
                res.setCount(cartOf(call.uid).size());
                return res;
            }
            case "/mall/cart/goods/list/get/v6":
                return cartRes(call.uid);
            case "/mall/cart/goods/check/v6": {
                // the goods the app sends, each with its checked state (0 = checked)
                List<CartGoods> sent = call.body(new TypeToken<List<CartGoods>>() {
                }.getType());
                for (CartGoods goods : sent) {
                    CartGoods line = cartLine(call.uid, goods.getGid());
                    if (line != null && goods.getChecked() != null) {
                        line.setChecked(goods.getChecked());
                    }
                }
                return cartRes(call.uid);
            }
            case "/mall/cart/goods/update/v6": {
                Map<String, Object> update = call.body(new TypeToken<Map<String, Object>>() {
                }.getType());
                CartGoods line = cartLine(call.uid, ((Number) update.get("gid")).longValue());
                if (line == null) {
                    return Call.error(RC_NOT_FOUND);
                }
                if (update.get("num") != null) {
                    line.setNum(((Number) update.get("num")).intValue());
                }
                if (update.get("nexModelId") != null) {
                    line.setModelId(((Number) update.get("nexModelId")).longValue());
                    fillCartLine(line);
                }
                return cartRes(call.uid);
            }
            case "/mall/cart/goods/delete/v6": {
                List<String> gids = call.body(new TypeToken<List<String>>() {
                }.getType());
                cartOf(call.uid).removeIf(line -> gids.contains(String.valueOf(line.getGid())));
                return cartRes(call.uid);
            }
            case "/mall/v4/orders/prepare": {
                // the checked cart lines, grouped into one order per seller
                List<CartGoods> lines = call.body(new TypeToken<List<CartGoods>>() {
                }.getType());
                Map<Long, MallOrder> bySeller = new java.util.LinkedHashMap<>();
                for (CartGoods line : lines) {
                    CartGoods held = cartLine(call.uid, line.getGid());
                    if (held == null) {
                        return Call.error(ISale.ERR_GOODS_IS_NOT_EXIT);
                    }
                    MallSeller seller = items.get(held.getNumIId()).getSeller();
                    MallOrder order = bySeller.computeIfAbsent(seller.getSid(), k -> {
                        MallOrder o = new MallOrder();
                        o.setUid(call.uid);
                        o.setSeller(seller);
                        o.setGoodsList(new ArrayList<>());
                        return o;
                    });
                    MallGoods goods = new MallGoods();
                    goods.setGid(held.getGid());
                    goods.setNumIId(held.getNumIId());
                    goods.setModelId(held.getModelId());
                    goods.setNum(held.getNum());
                    goods.setCustomData(customData.get(held.getGid()));
                    order.getGoodsList().add(goods);
                }
                MallOrderGroup group = new MallOrderGroup();
                group.setOrders(new ArrayList<>(bySeller.values()));
                group.setPayable(true);
                long amount = 0;
                for (MallOrder order : group.getOrders()) {
                    order.setNum(order.getGoodsList().size());
                    for (MallGoods goods : order.getGoodsList()) {
                        amount += priceOf(goods.getNumIId(), goods.getModelId()) * goods.getNum();
                    }
                }
                group.setAmount(amount);
                group.setPostfee(0L);
                group.setPayment(amount);
                MallOrderGroupRes res = new MallOrderGroupRes();
                res.setGroups(new ArrayList<>(java.util.Collections.singletonList(group)));
                return res;
            }
            case "/mall/v4/orders/add":
            case "/mall/v4/orders/add/seckill": {
                MallOrderList posted = call.body(MallOrderList.class);
                List<MallOrder> made = new ArrayList<>();
                for (MallOrder order : posted.getList()) {
                    for (MallGoods goods : order.getGoodsList()) {
                        if (goods.getNumIId() == null || !items.containsKey(goods.getNumIId())) {
                            return Call.error(ISale.ERR_INVALID_GOODS);
                        }
                    }
                    made.add(newOrder(call.uid, order.getGoodsList()));
                }
                return ordersRes(made);
            }
            case "/mall/v4/orders/update": {
                MallOrdersData data = call.body(MallOrdersData.class);
                List<MallOrder> updated = new ArrayList<>();
                for (MallOrder sent : data.getList()) {
                    MallOrder order = sent.getOid() == null ? null : orders.get(sent.getOid());
                    if (order == null || order.getUid() != call.uid) {
                        return Call.error(ISale.ERR_ORDER_IS_NOT_EXIT);
                    }
                    if (sent.getReceiver() != null) {
                        order.setReceiver(sent.getReceiver());
                    }
                    if (sent.getPayType() != null) {
                        order.setPayType(sent.getPayType());
                    }
                    updated.add(order);
                }
                return ordersRes(updated);
            }
            case "/mall/v4/orders/detail/get": {
                // the order ids as a JSON array of strings, which the app URI-encodes once more
                List<String> oids = GsonUtil.createGson().fromJson(decoded(call.param("oidStr")),
                        new TypeToken<List<String>>() {
                        }.getType());
                List<MallOrder> list = new ArrayList<>();
                for (String oid : oids) {
                    MallOrder order = orders.get(Long.parseLong(oid));
                    if (order == null || order.getUid() != call.uid) {
                        return Call.error(ISale.ERR_ORDER_IS_NOT_EXIT);
                    }
                    list.add(order);
                }
                return ordersRes(list);
            }
            case "/mall/order/list/get/v5": {
                int status = call.param("status", -1);
                List<MallOrder> all = ordersOf(call.uid);
                List<MallMiniOrder> list = new ArrayList<>();
                long unPaid = 0;
                long unShipped = 0;
                for (MallOrder order : all) {
                    unPaid += order.getStatus() == ISale.ORDER_STATUS_WAIT_BUYER_PAY ? 1 : 0;
                    unShipped += order.getStatus() == ISale.ORDER_STATUS_WAIT_SELLER_SEND_GOODS ? 1 : 0;
                    if (status < 0 || order.getStatus() == status) {
                        list.add(miniOrder(order));
                    }
                }
                MallMiniOrderList data = new MallMiniOrderList();
                data.setOrders(page(list, call));
                data.setTotal((long) all.size());
                data.setUnPaidTotal(unPaid);
                data.setUnShippedTotal(unShipped);
                data.setUnSignedTotal(0L);
                OrderDataRes res = new OrderDataRes();
                res.setData(data);
                return res;
            }
            case "/mall/v5/trade/add": {
                MallTrade sent = call.body(MallTrade.class);
                if (sent.getOrders() == null || sent.getOrders().isEmpty()) {
                    return Call.error(ISale.ERR_TRADE_NOT_HAS_ORDERS);
                }
                MallTrade trade = new MallTrade();
                trade.setTid(newId());
                trade.setUid(call.uid);
                trade.setOrders(new ArrayList<>());
                long amount = 0;
                long postfee = 0;
                for (MallOrder one : sent.getOrders()) {
                    MallOrder order = one.getOid() == null ? null : orders.get(one.getOid());
                    if (order == null || order.getUid() != call.uid) {
                        return Call.error(ISale.ERR_ORDER_IS_NOT_EXIT);
                    }
                    if (order.getStatus() != ISale.ORDER_STATUS_NOT_CREATE
                            && order.getStatus() != ISale.ORDER_STATUS_WAIT_BUYER_PAY) {
                        return Call.error(ISale.ERR_ORDER_HAS_PAY);
                    }
                    if (isTrue(order.getNeedAddress()) && order.getReceiver() == null) {
                        return Call.error(ISale.ERR_ADRESS_IS_NOT_EXIT);
                    }
                    trade.getOrders().add(order);
                    amount += order.getAmount();
                    postfee += order.getPostFee();
                }
                int payType = sent.getPayType() == null || sent.getPayType() <= 0 ? 2 : sent.getPayType();
                for (MallOrder order : trade.getOrders()) {
                    // submitted: the order waits for its payment, and its goods leave the cart
                    order.setStatus(ISale.ORDER_STATUS_WAIT_BUYER_PAY);
                    order.setPayType(payType);
                    order.setStatusText("Waiting for payment");
                    for (MallGoods goods : order.getGoodsList()) {
                        cartOf(call.uid).removeIf(line -> line.getGid().equals(goods.getGid()));
                    }
                }
                trade.setAmount(amount);
                trade.setPostfee(postfee);
                trade.setDiscount(0L);
                trade.setPayment(amount + postfee);
                trade.setPayType(payType);
                trade.setStatus(ISale.TRADE_STATUS_WAIT_BUYER_PAY);
                trade.setCreateTime(new Date());
                trades.put(trade.getTid(), trade);
                MallTradeRes res = new MallTradeRes();
                res.setTrade(trade);
                res.setPayInfo(payInfo(trade, payType));
                return res;
            }
            case "/mall/v4/trade/pay/info/get": {
                MallTrade trade = trades.get(call.param("tid", 0L));
                if (trade == null || trade.getUid() != call.uid) {
                    return Call.error(ISale.ERR_TRADE_IS_NOT_EXIT);
                }
                if (trade.getStatus() != ISale.TRADE_STATUS_WAIT_BUYER_PAY) {
                    return Call.error(ISale.ERR_ORDER_HAS_PAY);
                }
                MallTradePayInfoListRes res = new MallTradePayInfoListRes();
                res.setMallTradePayInfos(new ArrayList<>(java.util.Collections.singletonList(
                        payInfo(trade, call.param("payType", 2)))));
                return res;
            }
            case "/mall/v4/trade/result/put": {
                // what the app's payment SDK said; a trade is paid only when the server knows it is
                if (!trades.containsKey(call.param("tid", 0L))) {
                    return Call.error(ISale.ERR_TRADE_IS_NOT_EXIT);
                }
                reportedPayStatus.put(call.param("tid", 0L), call.param("payStatus", 0));
                return new CommonRes();
            }
            case "/mall/v4/trade/result/get": {
                MallTrade trade = trades.get(call.param("tid", 0L));
                if (trade == null || trade.getUid() != call.uid) {
                    return Call.error(ISale.ERR_TRADE_IS_NOT_EXIT);
                }
                TradePayResult result = new TradePayResult();
                boolean paid = trade.getStatus() == ISale.TRADE_STATUS_WAIT_SELLER_SEND_GOODS;
                result.setPayStatus(paid ? ISale.PAY_STATUS_SUCCESS : ISale.PAY_STATUS_NOT_PAY);
                result.setPayment(trade.getPayment());
                Location receiver = trade.getOrders().get(0).getReceiver();
                if (receiver != null) {
                    result.setReceiverName(receiver.getName());
                    result.setReceiverPhone(receiver.getPhone());
                    result.setShipAddress(receiver.getProvince() + receiver.getCity() + receiver.getDistrict()
                            + receiver.getAddress());
                }
                if (!paid) {
                    result.setSupportedPayInfos(supportedPayInfos(trade.getPayType()));
                }
                TradePayResultRes res = new TradePayResultRes();
                res.setTradePayResult(result);
                return res;
            }
            case "/pay/trade": {
                // no payment service here: only a trade whose total is 0 is paid by this call
                MallTrade trade = trades.get(call.param("tid", 0L));
                if (trade == null || trade.getUid() != call.uid) {
                    return Call.error(ISale.ERR_TRADE_IS_NOT_EXIT);
                }
                if (trade.getStatus() != ISale.TRADE_STATUS_WAIT_BUYER_PAY) {
                    return Call.error(ISale.ERR_ORDER_HAS_PAY);
                }
                if (trade.getPayment() != 0) {
                    return Call.error(ISale.ERR_PLACE_ORDER_ERROR);
                }
                Date now = new Date();
                trade.setStatus(ISale.TRADE_STATUS_WAIT_SELLER_SEND_GOODS);
                trade.setPayTime(now);
                for (MallOrder order : trade.getOrders()) {
                    markPaid(order, now);
                    for (MallGoods goods : order.getGoodsList()) {
                        server.courses.orderPaid(call.uid, goods.getNumIId()); // a course sold as this item
                    }
                }
                return new CommonRes();
            }
            case "/mall/v4/afterSale/user/apply/get": {
                MallGoods goods = paidGoods(call.uid, call.param("gid", 0L));
                if (goods == null) {
                    return Call.error(ISale.ERR_ORDER_IS_NOT_EXIT);
                }
                AfterSaleApply apply = afterSales.get(goods.getGid());
                if (apply == null) {
                    apply = new AfterSaleApply();
                    apply.setGid(goods.getGid());
                    apply.setOid(goods.getOid());
                }
                apply.setRefundAmountLimit(goods.getPayment());
                apply.setReturnGoodsNumLimit(goods.getNum());
                AfterSaleApplyRes res = new AfterSaleApplyRes();
                res.setMallGoods(goods);
                res.setAfterSaleAppy(apply);
                res.setAfterSaleReasons(new ArrayList<>(afterSaleReasons));
                return res;
            }
            case "/mall/v4/afterSale/user/apply/precheck": {
                AfterSalePreCheck check = new AfterSalePreCheck();
                check.setShowTip(afterSaleProblem(call.uid, call.body(AfterSaleApply.class)));
                check.setCanApply(check.getShowTip() == null);
                AfterSalePreCheckRes res = new AfterSalePreCheckRes();
                res.setData(check);
                return res;
            }
            case "/mall/v4/afterSale/user/apply/add": {
                AfterSaleApply apply = call.body(AfterSaleApply.class);
                String problem = afterSaleProblem(call.uid, apply);
                if (problem != null) {
                    CommonRes error = Call.error(ISale.ERR_ORDER_IS_NOT_EXIT);
                    error.setErrorInfo(problem);
                    return error;
                }
                MallGoods goods = paidGoods(call.uid, apply.getGid());
                AfterSaleApply held = afterSales.get(goods.getGid());
                apply.setId(held == null ? newId() : held.getId());
                apply.setAddTime(held == null ? new Date() : held.getAddTime());
                apply.setUpdateTime(new Date());
                apply.setStatus(ISale.AFTER_SALE_GOODS_AUDIT);
                apply.setRefundAmountLimit(goods.getPayment());
                apply.setReturnGoodsNumLimit(goods.getNum());
                afterSales.put(goods.getGid(), apply);
                goods.setAfterSaleStatus(ISale.AFTER_SALE_GOODS_AUDIT);
                return new CommonRes();
            }
            case "/mall/v4/afterSale/user/apply/cancel": {
                MallGoods goods = paidGoods(call.uid, call.param("gid", 0L));
                AfterSaleApply apply = goods == null ? null : afterSales.get(goods.getGid());
                if (apply == null) {
                    return Call.error(ISale.ERR_ORDER_IS_NOT_EXIT);
                }
                apply.setStatus(ISale.AFTER_SALE_APPLY_USER_CANCEL);
                apply.setUpdateTime(new Date());
                goods.setAfterSaleStatus(ISale.AFTER_SALE_GOODS_APPLY);
                return new CommonRes();
            }
            case "/mall/v4/afterSale/apply/info/get": {
                MallGoods goods = paidGoods(call.uid, call.param("gid", 0L));
                AfterSaleApply apply = goods == null ? null : afterSales.get(goods.getGid());
                if (apply == null) {
                    return Call.error(ISale.ERR_ORDER_IS_NOT_EXIT);
                }
                ConsultationRecord record = new ConsultationRecord();
                record.setId(apply.getId());
                record.setRecordTime(apply.getUpdateTime());
                record.setUserName(server.users.users.get(call.uid).getScreenName());
                StringBuilder des = new StringBuilder();
                for (AfterSaleReason reason : afterSaleReasons) {
                    if (reason.getId().equals(apply.getReturnGoodsReason())) {
                        des.append(reason.getDes());
                    }
                }
                des.append(String.format(java.util.Locale.US, " %.2f", apply.getRefundAmount() / 100.0));
                record.setRecordDes(des.toString());
                AfterSaleInfoRes res = new AfterSaleInfoRes();
                res.setAfterSaleAppy(apply);
                res.setMallGoods(goods);
                res.setApplyStatus(apply.getStatus());
                res.setConsultationRecords(new ArrayList<>(java.util.Collections.singletonList(record)));
                return res;
            }
            case "/mall/item/order/recommend/get/v6": {
                // the sale items, one page from startIndex, as the goods an order page recommends
                int start = call.param("startIndex", 0);
                int end = Math.min(itemOrder.size(), start + HOME_PAGE_SIZE);
                List<MallCommonRecommendItem> list = new ArrayList<>();
                for (int i = start; i < end; i++) {
                    MallItemData item = items.get(itemOrder.get(i));
                    MallCommonRecommendItem one = new MallCommonRecommendItem();
                    one.setNumIId(item.getNumIId());
                    one.setTitle(item.getTitle());
                    one.setPrice(item.getPrice());
                    one.setQuantity(item.getQuantity());
                    list.add(one);
                }
                MallCommonRecommendListRes res = new MallCommonRecommendListRes();
                res.setList(list);
                res.setStartIndex(end);
                res.setLoadMore(end < itemOrder.size());
                return res;
            }
            case "/mall/trade/success/alter/info/get/v6": {
                // coupons handed out after a payment: this server keeps none
                if (!trades.containsKey(call.param("tid", 0L))) {
                    return Call.error(ISale.ERR_TRADE_IS_NOT_EXIT);
                }
                return new MallCouponBackRes();
            }
            case "/mall/address/add": {
                MallAddress sent = call.body(MallAddress.class);
                long id = addAddress(call.uid, GsonUtil.createGson().fromJson(sent.getJsonData(), Location.class));
                MallAddress address = address(call.uid, id);
                if (isTrue(sent.getIsDefault())) {
                    makeDefault(call.uid, address);
                }
                MallAddressRes res = new MallAddressRes();
                res.setAddress(address);
                return res;
            }
            case "/mall/address/update": {
                MallAddress sent = call.body(MallAddress.class);
                MallAddress address = sent.getId() == null ? null : address(call.uid, sent.getId());
                if (address == null) {
                    return Call.error(ISale.ERR_ADRESS_IS_NOT_EXIT);
                }
                if (sent.getJsonData() != null) {
                    address.setJsonData(sent.getJsonData());
                }
                if (isTrue(sent.getIsDefault())) {
                    makeDefault(call.uid, address);
                }
                address.setUpdateTime(new Date());
                MallAddressRes res = new MallAddressRes();
                res.setAddress(address);
                return res;
            }
            case "/mall/address/remove": {
                MallAddress address = address(call.uid, call.param("id", 0L));
                if (address == null) {
                    return Call.error(ISale.ERR_ADRESS_IS_NOT_EXIT);
                }
                List<MallAddress> list = addresses.get(call.uid);
                list.remove(address);
                if (isTrue(address.getIsDefault()) && !list.isEmpty()) {
                    makeDefault(call.uid, list.get(0));
                }
                MallAddressRes res = new MallAddressRes();
                res.setAddress(address);
                return res;
            }
            case "/mall/support/youpin/newuser/retrieve/v6":
                newUserRetrieved.add(call.uid);
                return new CommonRes();
            case "/mall/receiver/address/list/get": {
                MallAddressListRes res = new MallAddressListRes();
                res.setList(new ArrayList<>(addresses.getOrDefault(call.uid, new ArrayList<>())));
                return res;
            }
            default:
                return null;
        }
    }

    private interface Setter<T> {
        void set(T value);
    }

    /** one page of the home list: every sale item, as the goods cards the list shows */
    private void fillHomeGoods(int start, Setter<List<MItemData>> goodsList, Setter<Integer> startIndex,
                               Setter<Boolean> loadMore) {
        List<MItemData> list = new ArrayList<>();
        int end = Math.min(itemOrder.size(), start + HOME_PAGE_SIZE);
        for (int i = start; i < end; i++) {
            MallItemData item = items.get(itemOrder.get(i));
            MallHomeGoods goods = new MallHomeGoods(item.getNumIId(), item.getNumIId(), item.getTitle(), null,
                    // custom 1 (made to order, e.g. a photo book) opens the item detail that makes it
                    "qbb6url://module?module=mall&sub_module=detail&numIId=" + item.getNumIId()
                            + (item.getCustom() == null ? "" : "&custom=" + item.getCustom()));
            goods.setPricePro(item.getPrice());
            goods.setPrice(String.valueOf(item.getPrice()));
            goods.setQuantity(item.getQuantity());
            goods.setStatus(item.getStatus());
            goods.setDes(item.getDesc());
            MItemData data = new MItemData();
            data.setId(item.getNumIId());
            data.setType(143);
            data.setData(GsonUtil.createGson().toJson(goods));
            list.add(data);
        }
        goodsList.set(list);
        startIndex.set(end);
        loadMore.set(end < itemOrder.size());
    }

    /** the item's model with this id (the first model when the id is 0 or unknown), or null */
    MallItemModel model(MallItemData item, Long modelId) {
        if (item == null || item.getModels() == null || item.getModels().isEmpty()) {
            return null;
        }
        for (MallItemModel model : item.getModels()) {
            if (modelId != null && modelId.equals(model.getMid())) {
                return model;
            }
        }
        return item.getModels().get(0);
    }

    /** the unit price of an item's model */
    long priceOf(long numIId, Long modelId) {
        MallItemData item = items.get(numIId);
        MallItemModel model = model(item, modelId);
        if (model != null && model.getPrice() != null) {
            return model.getPrice();
        }
        return item == null || item.getPrice() == null ? 0 : item.getPrice();
    }

    /** puts the goods in the user's cart (adding to the line of the same model); null for an unknown item */
    private CartGoods addToCart(long uid, MallGoods goods) {
        MallItemData item = goods.getNumIId() == null ? null : items.get(goods.getNumIId());
        if (item == null) {
            return null;
        }
        MallItemModel model = model(item, goods.getModelId());
        Long modelId = model == null ? null : model.getMid();
        int num = goods.getNum() == null || goods.getNum() <= 0 ? 1 : goods.getNum();
        for (CartGoods line : cartOf(uid)) {
            if (line.getNumIId().equals(item.getNumIId()) && java.util.Objects.equals(line.getModelId(), modelId)
                    && goods.getCustomData() == null) {
                line.setNum(line.getNum() + num);
                goods.setGid(line.getGid());
                return line;
            }
        }
        CartGoods line = new CartGoods();
        line.setGid(newId());
        line.setUid(uid);
        line.setNumIId(item.getNumIId());
        line.setModelId(modelId);
        line.setNum(num);
        line.setChecked(0);
        if (goods.getCustomData() != null) {
            customData.put(line.getGid(), goods.getCustomData());
        }
        fillCartLine(line);
        cartOf(uid).add(line);
        goods.setGid(line.getGid());
        return line;
    }

    /** the line's item details, from the item store */
    private void fillCartLine(CartGoods line) {
        MallItemData item = items.get(line.getNumIId());
        MallItemModel model = model(item, line.getModelId());
        line.setTitle(item.getTitle());
        line.setAmount(priceOf(line.getNumIId(), line.getModelId()));
        line.setQuantity(model == null ? item.getQuantity() : model.getQuantity());
        line.setPropSet(model == null ? null : model.getPropSet());
        line.setCustom(item.getCustom());
        line.setItemStatus(0);
        line.setStatus(0);
        line.setAllowUpdateModel(item.getModels() != null && item.getModels().size() > 1);
    }

    private CartGoods cartLine(long uid, Long gid) {
        for (CartGoods line : cartOf(uid)) {
            if (line.getGid().equals(gid)) {
                return line;
            }
        }
        return null;
    }

    /** a parameter the app encoded itself (CloudCommandUtils.paramURIEncode) on top of the query's encoding */
    static String decoded(String value) {
        try {
            return value == null ? null : java.net.URLDecoder.decode(value, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static boolean isTrue(Boolean value) {
        return value != null && value;
    }

    /**
     * Makes an order of the user (not yet submitted) for these goods, priced from the item store,
     * to the user's default address.
     */
    MallOrder newOrder(long uid, List<MallGoods> posted) {
        MallOrder order = new MallOrder();
        order.setOid(newId());
        order.setUid(uid);
        order.setStatus(ISale.ORDER_STATUS_NOT_CREATE);
        order.setCreateTime(new Date());
        order.setUpdateTime(order.getCreateTime());
        List<MallGoods> goodsList = new ArrayList<>();
        long amount = 0;
        boolean realia = false;
        for (MallGoods sent : posted) {
            MallItemData item = items.get(sent.getNumIId());
            MallItemModel model = model(item, sent.getModelId());
            MallGoods goods = new MallGoods();
            goods.setGid(sent.getGid() == null || sent.getGid() <= 0 ? newId() : sent.getGid());
            goods.setUid(uid);
            goods.setOid(order.getOid());
            goods.setNumIId(item.getNumIId());
            goods.setModelId(model == null ? null : model.getMid());
            goods.setModel(model);
            goods.setTitle(item.getTitle());
            goods.setNum(sent.getNum() == null || sent.getNum() <= 0 ? 1 : sent.getNum());
            goods.setPrice(priceOf(item.getNumIId(), goods.getModelId()));
            goods.setAmount(goods.getPrice());
            goods.setPayment(goods.getPrice() * goods.getNum());
            goods.setPropSet(model == null ? null : model.getPropSet());
            goods.setCustom(item.getCustom());
            goods.setCustomData(sent.getCustomData() != null ? sent.getCustomData() : customData.get(goods.getGid()));
            goods.setSeller(item.getSeller());
            goods.setStatus(0);
            goods.setItemStatus(0);
            goods.setAfterSaleStatus(ISale.AFTER_SALE_GOODS_NOT_OPT);
            goodsList.add(goods);
            amount += goods.getPayment();
            // a paid course (custom 4) is no goods to send
            realia |= item.getCustom() == null || item.getCustom() != 4;
        }
        order.setGoodsList(goodsList);
        order.setNum(goodsList.size());
        order.setSeller(goodsList.get(0).getSeller());
        order.setAmount(amount);
        order.setPostFee(0L);
        order.setDiscount(0L);
        order.setPayment(amount);
        order.setNeedAddress(realia);
        order.setContainRealia(realia);
        order.setEnableModifyAddress(true);
        List<MallAddress> list = addresses.get(uid);
        if (realia && list != null && !list.isEmpty()) {
            MallAddress address = list.get(0);
            for (MallAddress one : list) {
                if (isTrue(one.getIsDefault())) {
                    address = one;
                }
            }
            order.setReceiver(GsonUtil.createGson().fromJson(address.getJsonData(), Location.class));
        }
        order.setSupportedPayInfos(supportedPayInfos(2));
        orders.put(order.getOid(), order);
        return order;
    }

    /** paid: the order waits to be sent, and its goods are open for after-sale requests */
    private static void markPaid(MallOrder order, Date when) {
        order.setStatus(ISale.ORDER_STATUS_WAIT_SELLER_SEND_GOODS);
        order.setStatusText("Paid, waiting to be sent");
        order.setPayTime(when);
        for (MallGoods goods : order.getGoodsList()) {
            goods.setAfterSaleStatus(ISale.AFTER_SALE_GOODS_APPLY);
        }
    }

    /** the goods with this gid in one of the user's paid orders, or null */
    private MallGoods paidGoods(long uid, Long gid) {
        for (MallOrder order : ordersOf(uid)) {
            if (order.getStatus() == ISale.ORDER_STATUS_WAIT_BUYER_PAY || order.getStatus() >= ISale.ORDER_STATUS_CLOSED) {
                continue;
            }
            for (MallGoods goods : order.getGoodsList()) {
                if (goods.getGid().equals(gid)) {
                    return goods;
                }
            }
        }
        return null;
    }

    /** why this after-sale request can't be made, or null when it can */
    private String afterSaleProblem(long uid, AfterSaleApply apply) {
        MallGoods goods = apply == null ? null : paidGoods(uid, apply.getGid());
        if (goods == null) {
            return "No paid goods to apply for";
        }
        if (apply.getRefundAmount() == null || apply.getRefundAmount() < 0 || apply.getRefundAmount() > goods.getPayment()) {
            return "The refund is more than was paid";
        }
        if (apply.getAfterSaleType() != null && apply.getAfterSaleType() == 1
                && (apply.getReturnGoodsNum() == null || apply.getReturnGoodsNum() <= 0 || apply.getReturnGoodsNum() > goods.getNum())) {
            return "Return 1 to " + goods.getNum() + " pieces";
        }
        boolean known = false;
        for (AfterSaleReason reason : afterSaleReasons) {
            known |= reason.getId().equals(apply.getReturnGoodsReason());
        }
        return known ? null : "Pick a reason";
    }

    /** the orders with their totals and the ways to pay them */
    private MallOrdersRes ordersRes(List<MallOrder> list) {
        MallOrdersRes res = new MallOrdersRes();
        long amount = 0;
        long postfee = 0;
        long payment = 0;
        for (MallOrder order : list) {
            amount += order.getAmount();
            postfee += order.getPostFee();
            payment += order.getPayment();
        }
        res.setList(new ArrayList<>(list));
        res.setAmount(amount);
        res.setPostfee(postfee);
        res.setDiscount(0L);
        res.setRebate(0L);
        res.setPayment(payment);
        res.setSupportedPayInfos(supportedPayInfos(list.isEmpty() || list.get(0).getPayType() == null ? 2 : list.get(0).getPayType()));
        return res;
    }

    /** Alipay (2) and WeChat pay (10), the selected one marked */
    private static List<MallTradePayInfo> supportedPayInfos(int selected) {
        List<MallTradePayInfo> list = new ArrayList<>();
        for (int type : new int[] {2, 10}) {
            MallTradePayInfo info = new MallTradePayInfo();
            info.setType(type);
            info.setTradeTitle(type == 2 ? "Alipay" : "WeChat Pay");
            info.setSelected(type == selected);
            list.add(info);
        }
        return list;
    }

    /**
     * What the app hands to a payment SDK for this trade: an Alipay order string (2), a WeChat
     * pay request (10), or, for a total of 0, the server's own free payment (20). Nothing here is
     * signed by a merchant account, so no payment service accepts it.
     */
    static MallTradePayInfo payInfo(MallTrade trade, int payType) {
        MallTradePayInfo info = new MallTradePayInfo();
        String total = String.format(java.util.Locale.US, "%.2f", trade.getPayment() / 100.0);
        if (trade.getPayment() == 0) {
            info.setType(20);
        } else if (payType == 10) {
            info.setType(10);
            info.setUrl("{\"appid\":\"\",\"partnerid\":\"\",\"prepayid\":\"" + trade.getTid()
                    + "\",\"noncestr\":\"" + Long.toHexString(trade.getTid()) + "\",\"timestamp\":\""
                    + trade.getCreateTime().getTime() / 1000 + "\",\"package\":\"Sign=WXPay\",\"sign\":\"\"}");
        } else {
            info.setType(2);
            info.setUrl("method=alipay.trade.app.pay&charset=utf-8&version=1.0&biz_content="
                    + "{\"out_trade_no\":\"" + trade.getTid() + "\",\"total_amount\":\"" + total
                    + "\",\"subject\":\"Mall order\",\"product_code\":\"QUICK_MSECURITY_PAY\"}");
        }
        info.setSelected(true);
        return info;
    }

    /** an order as the order list shows it */
    private static MallMiniOrder miniOrder(MallOrder order) {
        MallMiniOrder mini = new MallMiniOrder();
        mini.setOid(order.getOid());
        mini.setStatus(order.getStatus());
        mini.setStatusText(order.getStatusText());
        mini.setPayment(order.getPayment());
        mini.setGoodsCount(order.getGoodsList().size());
        mini.setSellerTitle(order.getSeller() == null ? null : order.getSeller().getNick());
        mini.setSupportedPayInfo(order.getSupportedPayInfos());
        List<MallMiniOrderGood> goods = new ArrayList<>();
        for (MallGoods one : order.getGoodsList()) {
            MallMiniOrderGood good = new MallMiniOrderGood();
            good.setGid(one.getGid());
            good.setNumIId(one.getNumIId());
            good.setModelId(one.getModelId());
            good.setTitle(one.getTitle());
            good.setPrice(one.getPrice());
            good.setCount(one.getNum());
            good.setCustom(one.getCustom());
            good.setAfterSaleStatus(one.getAfterSaleStatus());
            goods.add(good);
        }
        mini.setGoodsInfo(goods);
        return mini;
    }

    /** the cart by seller, with the total of the checked lines */
    private SaleCartDataRes cartRes(long uid) {
        Map<Long, CartSellerGoods> bySeller = new java.util.LinkedHashMap<>();
        long amount = 0;
        for (CartGoods line : cartOf(uid)) {
            MallSeller seller = items.get(line.getNumIId()).getSeller();
            CartSellerGoods sellerGoods = bySeller.get(seller.getSid());
            if (sellerGoods == null) {
                sellerGoods = new CartSellerGoods();
                CartSeller cartSeller = new CartSeller();
                cartSeller.setSid(seller.getSid());
                cartSeller.setName(seller.getNick());
                sellerGoods.setSeller(cartSeller);
                CartRebateGroup group = new CartRebateGroup();
                group.setGoodsList(new ArrayList<>());
                List<CartRebateGroup> groups = new ArrayList<>();
                groups.add(group);
                sellerGoods.setGroupList(groups);
                bySeller.put(seller.getSid(), sellerGoods);
            }
            sellerGoods.getGroupList().get(0).getGoodsList().add(line);
            if (line.getChecked() != null && line.getChecked() == 0) {
                amount += line.getAmount() * line.getNum();
            }
        }
        SaleCartData data = new SaleCartData();
        data.setSellerGoodsList(new ArrayList<>(bySeller.values()));
        data.setAmount(amount);
        SaleCartDataRes res = new SaleCartDataRes();
        res.setData(data);
        return res;
    }
}
