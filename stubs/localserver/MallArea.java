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
import com.dw.btime.dto.mall.cart.CartGoods;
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
import java.util.HashMap;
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
                    "qbb6url://module?module=mall&sub_module=detail&numIId=" + item.getNumIId());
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
