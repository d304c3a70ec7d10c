// Part of the stand-in for the app's servers (see ApiServer): the mall (/mall/*) and its payments
// (/pay/*). Sale items, the area list, categories, the home's categories row, cards, search word and
// floating banner, recommendation lists, goods sets, detail pictures, share QR codes, coupons,
// flash sales, add-on offers, carriers and cancel reasons are editors'
// content, put in through the Java API, as is what the seller does (sending an order, agreeing to a
// return); carts, orders, trades, after-sale requests and the goods sent back, reviews and their likes,
// favourites, coupons taken and flash-sale reminders are what the app posts, kept per user in memory.
// Totals are worked out here from the items' prices. Nothing is paid through a payment service here:
// a trade is paid only when its total is 0 (/pay/trade), and what the app reports of a payment is
// kept, not believed.
package localserver;

import com.dw.btime.dto.AreaItem;
import com.dw.btime.dto.commons.MKeyValue;
import com.dw.btime.dto.commons.SearchItem;
import com.dw.btime.dto.commons.SearchKey;
import com.dw.btime.dto.img.ImgPage;
import com.dw.btime.dto.img.ImgPageSet;
import com.dw.btime.dto.mall.AddItemData;
import com.dw.btime.dto.mall.AddItemListData;
import com.dw.btime.dto.mall.AddItemListDataRes;
import com.dw.btime.dto.mall.CouponMultiSelectItemVO;
import com.dw.btime.dto.mall.CouponMultiSelectRes;
import com.dw.btime.dto.mall.CouponMultiSelectVO;
import com.dw.btime.dto.mall.HomepageCategory;
import com.dw.btime.dto.mall.HomepageCategoryDataRes;
import com.dw.btime.dto.mall.HomepageCategoryGoodsRes;
import com.dw.btime.dto.mall.HomepageCategoryItemRes;
import com.dw.btime.dto.mall.HomepageCategoryMoreDataRes;
import com.dw.btime.dto.mall.HomepageMoreItemData;
import com.dw.btime.dto.mall.ItemImgInfo;
import com.dw.btime.dto.mall.MallAddOnBarTip;
import com.dw.btime.dto.mall.MallBanner;
import com.dw.btime.dto.mall.MallBannerCouponAddRes;
import com.dw.btime.dto.mall.MallBannerReceive;
import com.dw.btime.dto.mall.MallComment;
import com.dw.btime.dto.mall.MallCommentAddComment;
import com.dw.btime.dto.mall.MallCommentDataAndUserData;
import com.dw.btime.dto.mall.MallCouponItem;
import com.dw.btime.dto.mall.MallCouponItemListRes;
import com.dw.btime.dto.mall.MallCouponItemRes;
import com.dw.btime.dto.mall.MallCouponModel;
import com.dw.btime.dto.mall.MallFloatedBanner;
import com.dw.btime.dto.mall.MallHomepageCategoryDTO;
import com.dw.btime.dto.mall.MallItemComment;
import com.dw.btime.dto.mall.MallItemCommentAddCommentInput;
import com.dw.btime.dto.mall.MallItemCommentListRes;
import com.dw.btime.dto.mall.MallItemDetailCoupon;
import com.dw.btime.dto.mall.MallItemDetailCouponListRes;
import com.dw.btime.dto.mall.MallItemDetailImgDataRes;
import com.dw.btime.dto.mall.MallItemModels;
import com.dw.btime.dto.mall.MallItemModelsRes;
import com.dw.btime.dto.mall.MallItemRecommend;
import com.dw.btime.dto.mall.MallItemRecommendListRes;
import com.dw.btime.dto.mall.MallLogistics;
import com.dw.btime.dto.mall.MallLogisticsRes;
import com.dw.btime.dto.mall.MallOrderAddOnData;
import com.dw.btime.dto.mall.MallOrderListRes;
import com.dw.btime.dto.mall.MallOrderUpdateAddressData;
import com.dw.btime.dto.mall.MallOrderUpdateAddressRes;
import com.dw.btime.dto.mall.MallSeckillData;
import com.dw.btime.dto.mall.ShareDetailData;
import com.dw.btime.dto.mall.ShareDetailRes;
import com.dw.btime.dto.mall.afterSale.Logistics;
import com.dw.btime.dto.mall.afterSale.LogisticsCompany;
import com.dw.btime.dto.mall.afterSale.LogisticsCompanyRes;
import com.dw.btime.dto.mall.express.ExpressMultiDataRes;
import com.dw.btime.dto.mall.express.PackageData;
import com.dw.btime.dto.mall.sale.MallOrderCancelRequest;
import com.dw.btime.dto.mall.sale.SaleCartAddOnRes;
import com.dw.btime.dto.mall.sale.SaleCouponData;
import com.dw.btime.dto.mall.sale.SaleItemsListRes;
import com.dw.btime.dto.mall.sale.SaleSearchItemListRes;
import com.dw.btime.dto.mall.sale.SaleSeckillItem;
import com.dw.btime.dto.mall.sale.SaleSeckillItemRes;
import com.dw.btime.dto.mall.sale.SaleSeckillRemindListRes;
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
import com.dw.btime.dto.mall.homepage.HomepageCardVO;
import com.dw.btime.dto.mall.homepage.HomepageZ1CardUnitVO;
import com.dw.btime.dto.mall.homepage.HomepageZ1CardVO;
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
    /** subcategories on one page of a category's page */
    static final int CATEGORY_PAGE_SIZE = 5;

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
    /** the reasons a buyer may pick when cancelling an unpaid order (editors' content) */
    public final List<String> cancelReasons = new CopyOnWriteArrayList<>();
    /** oid -> the reason the buyer gave for cancelling it */
    public final Map<Long, String> cancelRemarks = new ConcurrentHashMap<>();
    /** the buyers' reviews of goods they received, newest first */
    public final List<MallCommentDataAndUserData> comments = new CopyOnWriteArrayList<>();
    /** commentid -> the users who like the review */
    public final Map<Long, java.util.Set<Long>> commentLikes = new ConcurrentHashMap<>();
    /** uid -> the numIIds of the items the user likes (favourites), newest first */
    public final Map<Long, List<Long>> likes = new ConcurrentHashMap<>();
    /** mid -> a coupon the mall hands out (editors' content); its mid is also the code a user types */
    public final Map<Long, MallCouponModel> coupons = new ConcurrentHashMap<>();
    /** mid -> the numIIds a coupon is for (none: every item) */
    public final Map<Long, List<Long>> couponGoods = new ConcurrentHashMap<>();
    /** uid -> the coupons the user took */
    public final Map<Long, List<MallCouponItem>> userCoupons = new ConcurrentHashMap<>();
    /** the floating banner of the mall's home and category pages (type 1 hands out the coupon its couponKey names, type 2 opens its url), or null */
    public volatile MallFloatedBanner floatedBanner;
    /** the mall home's categories row: top categories, each opening its category page */
    public final List<MallHomepageCategoryDTO> homeCategories = new CopyOnWriteArrayList<>();
    /** the mall home's cards (banner cards, zone cards) above its goods, in the order the editors added them */
    public final List<HomepageCardVO> homeCards = new CopyOnWriteArrayList<>();
    /** the word the mall's search page opens with, or null */
    public volatile String searchWord;
    /** the carriers a buyer may name when sending goods back */
    public final List<LogisticsCompany> logisticsCompanies = new CopyOnWriteArrayList<>();
    /** gid -> how the buyer sent the goods of an after-sale return back */
    public final Map<Long, Logistics> returnLogistics = new ConcurrentHashMap<>();
    /** numIId -> the pictures of the item's detail page (editors' content) */
    public final Map<Long, List<ItemImgInfo>> detailImages = new ConcurrentHashMap<>();
    /** numIId -> the picture of the QR code that shares the item (editors' content) */
    public final Map<Long, String> shareQrCodes = new ConcurrentHashMap<>();
    /** cid (a top category) -> its subcategories; categoryId -> the numIIds of a subcategory */
    public final Map<Long, List<HomepageCategory>> categories = new ConcurrentHashMap<>();
    public final Map<Long, List<Long>> categoryItems = new ConcurrentHashMap<>();
    /** did (a recommendation list, 0 the general one) -> the numIIds it recommends */
    public final Map<Long, List<Long>> recommendations = new ConcurrentHashMap<>();
    /** setid (a goods set page) -> its numIIds; setid -> the mids of the coupons it offers */
    public final Map<Long, List<Long>> sets = new ConcurrentHashMap<>();
    public final Map<Long, List<Long>> setCoupons = new ConcurrentHashMap<>();
    /** schItemId -> an item on flash sale from its start time */
    public final Map<Long, SaleSeckillItem> seckills = new ConcurrentHashMap<>();
    /** uid -> the flash sales (schItemIds) the user asked to be reminded of */
    public final Map<Long, java.util.Set<Long>> reminders = new ConcurrentHashMap<>();
    /** id -> an add-on offer: its title and the numIIds offered to add to a cart or an order */
    public final Map<Long, String> addOnTitles = new ConcurrentHashMap<>();
    public final Map<Long, List<Long>> addOnGoods = new ConcurrentHashMap<>();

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

    /** The seller sends the user's paid order with this carrier and tracking number. */
    public void sendOrder(long oid, String company, String invoiceNo) {
        MallOrder order = orders.get(oid);
        order.setStatus(ISale.ORDER_STATUS_SELLER_SEND_GOODS);
        order.setStatusText("Sent");
        order.setLogisticsCompany(company);
        order.setInvoiceNo(invoiceNo);
        order.setExpressTime(new Date());
        order.setEnableModifyAddress(false);
    }

    /** The seller agrees to the after-sale request for these goods: the buyer sends them back. */
    public void agreeAfterSale(long gid) {
        afterSales.get(gid).setStatus(ISale.AFTER_SALE_GOODS_AGREE);
        for (MallOrder order : orders.values()) {
            for (MallGoods goods : order.getGoodsList()) {
                if (goods.getGid() == gid) {
                    goods.setAfterSaleStatus(ISale.AFTER_SALE_GOODS_AGREE);
                }
            }
        }
    }

    /**
     * Adds a coupon of fee (in fen) off an order of at least condition, for these items (none:
     * every item), valid from now for 30 days, one per user; gives its mid.
     */
    public long addCoupon(String title, long fee, long condition, Long... numIIds) {
        MallCouponModel model = new MallCouponModel();
        model.setMid(newId());
        model.setTitle(title);
        model.setFee(fee);
        model.setCondition(condition);
        model.setCouponUsagePrefix("¥"); // its value as the app writes a coupon's fee: 500 reads 5, 550 5.5, 555 5.55
        model.setCouponUsage(new java.math.BigDecimal(fee).movePointLeft(2).stripTrailingZeros().toPlainString());
        model.setCouponIdentify(String.valueOf(model.getMid()));
        model.setStartTime(new Date());
        model.setEndTime(new Date(System.currentTimeMillis() + 30 * 86400000L));
        model.setUserLimit(1);
        model.setStatus(ISale.COUPON_STATUS_NORMAL);
        coupons.put(model.getMid(), model);
        couponGoods.put(model.getMid(), new CopyOnWriteArrayList<>(numIIds));
        return model.getMid();
    }

    /** Adds a subcategory of the top category cid holding these items; gives its categoryId. */
    public long addCategory(long cid, String title, Long... numIIds) {
        HomepageCategory category = new HomepageCategory();
        category.setCategoryId(newId());
        category.setTitle(title);
        List<HomepageCategory> list = categories.computeIfAbsent(cid, k -> new CopyOnWriteArrayList<>());
        category.setDefaultCategory(list.isEmpty());
        list.add(category);
        categoryItems.put(category.getCategoryId(), new CopyOnWriteArrayList<>(numIIds));
        return category.getCategoryId();
    }

    /**
     * Adds a top category to the mall home's categories row, with this picture; it opens its
     * category page, whose subcategories addCategory puts in. Gives its cid.
     */
    public long addHomeCategory(String title, String img) {
        MallHomepageCategoryDTO category = new MallHomepageCategoryDTO();
        category.setId(newId());
        category.setTitle(title);
        category.setImg(img);
        category.setUrl("qbb6url://module?module=mall&sub_module=home_category&cid=" + category.getId()
                + "&title=" + java.net.URLEncoder.encode(title, java.nio.charset.StandardCharsets.UTF_8));
        homeCategories.add(category);
        return category.getId();
    }

    /** Adds a banner card (type 65) to the mall home: these banners, each a picture and the link it opens. */
    public void addBannerCard(MallBanner... banners) {
        HomepageCardVO card = new HomepageCardVO();
        card.setType(65);
        card.setData(GsonUtil.createGson().toJson(java.util.Arrays.asList(banners)));
        homeCards.add(card);
    }

    /**
     * Adds a zone card (type 1, a zone of goods on sale from start to end) to the mall home: its
     * title and these items (the first two show), each at its price with its first picture,
     * opening its detail.
     */
    public void addZoneCard(String title, Date start, Date end, Long... numIIds) {
        List<HomepageZ1CardUnitVO> units = new ArrayList<>();
        for (Long numIId : numIIds) {
            MallItemData item = items.get(numIId);
            HomepageZ1CardUnitVO unit = new HomepageZ1CardUnitVO();
            unit.setPricePro(item.getPrice());
            unit.setImg(firstImg(item));
            unit.setInnerUrl(homeGoods(item).getInnerUrl());
            units.add(unit);
        }
        HomepageZ1CardVO zone = new HomepageZ1CardVO();
        zone.setTitle(title);
        zone.setStartTime(start);
        zone.setEndTime(end);
        zone.setCardList(units);
        HomepageCardVO card = new HomepageCardVO();
        card.setType(1);
        card.setData(GsonUtil.createGson().toJson(zone));
        homeCards.add(card);
    }

    /** Puts the item on flash sale at this price (in fen) from start; gives its schItemId. */
    public long addSeckill(long numIId, Date start, long price) {
        MallItemData item = items.get(numIId);
        SaleSeckillItem sale = new SaleSeckillItem();
        sale.setSchItemId(newId());
        sale.setNumIId(numIId);
        sale.setTitle(item.getTitle());
        sale.setPrice(price);
        sale.setPricePro(item.getPrice());
        sale.setQuantity(item.getQuantity());
        sale.setStartTime(start);
        seckills.put(sale.getSchItemId(), sale);
        MallSeckillData data = new MallSeckillData();
        data.setSchItemId(sale.getSchItemId());
        data.setSecKillPrice(price);
        data.setSeckillStart(start);
        item.setSecData(data);
        return sale.getSchItemId();
    }

    /** Adds an add-on offer of these items under this title; gives its id. */
    public long addAddOn(String title, Long... numIIds) {
        long id = newId();
        addOnTitles.put(id, title);
        addOnGoods.put(id, new CopyOnWriteArrayList<>(numIIds));
        return id;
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
                data.setCategoryList(new ArrayList<>(homeCategories));
                data.setCardList(new ArrayList<>(homeCards));
                data.setKeyWord(searchWord);
                data.setFloatedBanner(floatedBanner);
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
                // the user's copy: whether the user likes it, and the reviews of it
                item = copy(item, MallItemData.class);
                item.setIsLiked(likes.getOrDefault(call.uid, new ArrayList<>()).contains(item.getNumIId()));
                item.setComment(itemComment(item.getNumIId()));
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
                if (update.get("customData") != null) { // the goods made again in the editor
                    line.setAmount(priceOf(line.getNumIId(), line.getModelId(), (String) update.get("customData")));
                    customData.put(line.getGid(), (String) update.get("customData"));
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
                        amount += priceOf(goods.getNumIId(), goods.getModelId(), goods.getCustomData()) * goods.getNum();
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
                MallOrdersRes res = ordersRes(made);
                res.setCouponItems(usableCoupons(call.uid, made)); // offered, never applied
                return res;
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
                MallOrdersRes res = ordersRes(updated);
                res.setCouponItems(usableCoupons(call.uid, updated));
                return res;
            }
            case "/mall/v4/orders/detail/get": {
                // the order ids as a JSON array of strings, which the app URI-encodes once more
                List<String> oids = GsonUtil.createGson().fromJson(call.encodedParam("oidStr"),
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
                long unSigned = 0;
                for (MallOrder order : all) {
                    unPaid += order.getStatus() == ISale.ORDER_STATUS_WAIT_BUYER_PAY ? 1 : 0;
                    unShipped += order.getStatus() == ISale.ORDER_STATUS_WAIT_SELLER_SEND_GOODS ? 1 : 0;
                    unSigned += order.getStatus() == ISale.ORDER_STATUS_SELLER_SEND_GOODS ? 1 : 0;
                    if (status < 0 || order.getStatus() == status) {
                        list.add(miniOrder(order));
                    }
                }
                MallMiniOrderList data = new MallMiniOrderList();
                data.setOrders(pageAfter(list, call, order -> order.getOid() - 1)); // the app asks for the orders after its last, by that one's oid - 1
                data.setTotal((long) all.size());
                data.setUnPaidTotal(unPaid);
                data.setUnShippedTotal(unShipped);
                data.setUnSignedTotal(unSigned);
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
            case "/mall/item/order/recommend/get/v6":
                // the sale items, one page from startIndex, as the goods an order page recommends
                return recommendRes(call.param("startIndex", 0), 0);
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
            case "/mall/v5/orders/cancel": {
                // only an unpaid order is cancelled; a paid one goes through an after-sale request
                MallOrderCancelRequest sent = call.body(MallOrderCancelRequest.class);
                MallOrder order = sent == null || sent.getOid() == null ? null : orders.get(sent.getOid());
                if (order == null || order.getUid() != call.uid || order.getStatus() == ISale.ORDER_STATUS_NOT_CREATE) {
                    return Call.error(ISale.ERR_ORDER_IS_NOT_EXIT);
                }
                if (order.getStatus() != ISale.ORDER_STATUS_WAIT_BUYER_PAY) {
                    return Call.error(order.getStatus() == ISale.ORDER_STATUS_WAIT_SELLER_SEND_GOODS
                            ? ISale.ERR_ORDER_HAS_PAY : ISale.ERR_ORDER_TRACK_ERROR);
                }
                order.setStatus(ISale.ORDER_STATUS_CANCEL);
                order.setReject(0); // cancelled by the buyer: it may be deleted
                order.setStatusText("Canceled");
                order.setEnableModifyAddress(false);
                order.setUpdateTime(new Date());
                if (sent.getRemark() != null) {
                    cancelRemarks.put(order.getOid(), sent.getRemark());
                }
                return orderListRes(call.uid, java.util.Collections.singletonList(order));
            }
            case "/mall/v4/orders/delete": {
                // the order ids as strings; only closed or cancelled orders may go
                List<String> oids = call.body(new TypeToken<List<String>>() {
                }.getType());
                List<MallOrder> list = new ArrayList<>();
                for (String oid : oids) {
                    MallOrder order = orders.get(Long.parseLong(oid));
                    if (order == null || order.getUid() != call.uid) {
                        return Call.error(ISale.ERR_ORDER_IS_NOT_EXIT);
                    }
                    boolean cancelled = order.getStatus() == ISale.ORDER_STATUS_CANCEL
                            && (order.getReject() == null || order.getReject() == 0);
                    if (order.getStatus() != ISale.ORDER_STATUS_CLOSED && !cancelled) {
                        return Call.error(ISale.ERR_ORDER_CANNOT_DELETED);
                    }
                    list.add(order);
                }
                for (MallOrder order : list) {
                    orders.remove(order.getOid());
                }
                return orderListRes(call.uid, list);
            }
            case "/mall/v4/order/confirm": {
                // the buyer received the goods the seller sent: the order is finished and open for reviews
                MallOrder order = orders.get(call.param("oid", 0L));
                if (order == null || order.getUid() != call.uid) {
                    return Call.error(ISale.ERR_ORDER_IS_NOT_EXIT);
                }
                if (order.getStatus() != ISale.ORDER_STATUS_SELLER_SEND_GOODS) {
                    return Call.error(ISale.ERR_ORDER_CONFIRM_ERROR);
                }
                order.setStatus(ISale.ORDER_STATUS_FINISHED);
                order.setStatusText("Received");
                order.setUpdateTime(new Date());
                for (MallGoods goods : order.getGoodsList()) {
                    goods.setAllowComment(true);
                }
                return ordersRes(new ArrayList<>(java.util.Collections.singletonList(order)));
            }
            case "/mall/v5/comment/add": {
                MallItemCommentAddCommentInput input = call.body(MallItemCommentAddCommentInput.class);
                List<MallGoods> reviewed = new ArrayList<>();
                for (MallCommentAddComment sent : input.getList()) {
                    MallGoods goods = null;
                    for (MallOrder order : ordersOf(call.uid)) {
                        for (MallGoods one : order.getStatus() == ISale.ORDER_STATUS_FINISHED ? order.getGoodsList() : new ArrayList<MallGoods>()) {
                            goods = one.getGid().equals(sent.getGid()) ? one : goods;
                        }
                    }
                    if (goods == null) {
                        return Call.error(ISale.ERR_ORDER_IS_NOT_EXIT);
                    }
                    if (!isTrue(goods.getAllowComment())) {
                        return Call.error(ISale.ERR_GOODS_IS_COMMENTED);
                    }
                    reviewed.add(goods);
                }
                for (int i = 0; i < reviewed.size(); i++) {
                    MallGoods goods = reviewed.get(i);
                    MallCommentAddComment sent = input.getList().get(i);
                    MallCommentDataAndUserData comment = new MallCommentDataAndUserData();
                    comment.setCommentid(newId());
                    comment.setUid(call.uid);
                    comment.setUserName(server.users.users.get(call.uid).getScreenName());
                    comment.setAvatar(server.users.users.get(call.uid).getAvatar());
                    comment.setNumIId(goods.getNumIId());
                    comment.setRate(sent.getRate() == null ? 5.0 : sent.getRate());
                    comment.setCommentData(sent.getData());
                    comment.setCommentTime(new Date());
                    comment.setProp(props(goods.getPropSet()));
                    comment.setLikeNum(0);
                    comments.add(0, comment);
                    goods.setAllowComment(false);
                }
                return new CommonRes();
            }
            case "/mall/v5/item/detail/comments/get": {
                List<MallCommentDataAndUserData> list = new ArrayList<>();
                double rates = 0;
                int good = 0;
                for (MallCommentDataAndUserData one : comments) {
                    if (one.getNumIId() == call.param("numIId", 0L)) {
                        MallCommentDataAndUserData comment = GsonUtil.createGson().fromJson(
                                GsonUtil.createGson().toJson(one), MallCommentDataAndUserData.class);
                        comment.setLiked(commentLikes.getOrDefault(one.getCommentid(), java.util.Collections.emptySet()).contains(call.uid));
                        list.add(comment);
                        rates += one.getRate();
                        good += one.getRate() >= 4 ? 1 : 0;
                    }
                }
                MallItemCommentListRes res = new MallItemCommentListRes();
                res.setCount(list.size());
                res.setStarNum(list.isEmpty() ? 0 : rates / list.size() / 5);
                res.setGoodCommentRate(list.isEmpty() ? 0 : (double) good / list.size());
                res.setList(page(list, call));
                return res;
            }
            case "/mall/items/comment/like/add": {
                MallCommentDataAndUserData comment = null;
                for (MallCommentDataAndUserData one : comments) {
                    comment = one.getCommentid() == call.param("commentid", 0L) ? one : comment;
                }
                if (comment == null) {
                    return Call.error(RC_NOT_FOUND);
                }
                java.util.Set<Long> users = commentLikes.computeIfAbsent(comment.getCommentid(), k -> ConcurrentHashMap.newKeySet());
                if (call.param("like", 0) == 1) {
                    users.add(call.uid);
                } else {
                    users.remove(call.uid);
                }
                comment.setLikeNum(users.size());
                return new CommonRes();
            }
            case "/mall/v5/goodsList/add": {
                // buying an order's goods again: each goes into the cart
                List<MallGoods> goodsList = call.body(new TypeToken<List<MallGoods>>() {
                }.getType());
                for (MallGoods goods : goodsList) {
                    if (goods.getNumIId() == null || !items.containsKey(goods.getNumIId())) {
                        return Call.error(ISale.ERR_INVALID_GOODS);
                    }
                }
                for (MallGoods goods : goodsList) {
                    goods.setGid(null);
                    addToCart(call.uid, goods);
                }
                MallGoodsRes res = new MallGoodsRes();
                res.setCartCount(cartOf(call.uid).size());
                return res;
            }
            case "/mall/order/address/update/v6": {
                MallOrder order = orders.get(call.param("oid", 0L));
                if (order == null || order.getUid() != call.uid) {
                    return Call.error(ISale.ERR_ORDER_IS_NOT_EXIT);
                }
                MallAddress address = address(call.uid, call.param("addressId", 0L));
                if (address == null) {
                    return Call.error(ISale.ERR_ADRESS_IS_NOT_EXIT);
                }
                MallOrderUpdateAddressData data = new MallOrderUpdateAddressData();
                // the address changes until the seller sends the goods
                boolean open = order.getStatus() == ISale.ORDER_STATUS_WAIT_BUYER_PAY
                        || order.getStatus() == ISale.ORDER_STATUS_WAIT_SELLER_SEND_GOODS;
                data.setUpdateSuccess(open);
                if (open) {
                    order.setReceiver(GsonUtil.createGson().fromJson(address.getJsonData(), Location.class));
                    order.setUpdateTime(new Date());
                    data.setUpdateMsg("The order's address is changed");
                } else {
                    data.setUpdateMsg("The goods are sent: the address can't change now");
                }
                MallOrderUpdateAddressRes res = new MallOrderUpdateAddressRes();
                res.setData(data);
                return res;
            }
            case "/mall/v4/afterSale/logistics/list": {
                LogisticsCompanyRes res = new LogisticsCompanyRes();
                res.setLogisticsCompanies(new ArrayList<>(logisticsCompanies));
                return res;
            }
            case "/mall/v4/afterSale/user/logistics/add": {
                // the buyer sends the goods back once the seller agreed to the return
                Logistics sent = call.body(Logistics.class);
                MallGoods goods = sent == null ? null : paidGoods(call.uid, sent.getGid());
                AfterSaleApply apply = goods == null ? null : afterSales.get(goods.getGid());
                if (apply == null || apply.getStatus() != ISale.AFTER_SALE_GOODS_AGREE) {
                    return Call.error(ISale.ERR_ORDER_IS_NOT_EXIT);
                }
                boolean known = false;
                for (LogisticsCompany company : logisticsCompanies) {
                    known |= company.getCode().equals(sent.getEpcnCode());
                }
                if (!known) {
                    return Call.error(ISale.ERR_LOGISTICS_CODE_NOT_EXIT);
                }
                returnLogistics.put(goods.getGid(), sent);
                apply.setStatus(ISale.AFTER_SALE_GOODS_USER_SEND);
                apply.setUpdateTime(new Date());
                goods.setAfterSaleStatus(ISale.AFTER_SALE_GOODS_USER_SEND);
                return new CommonRes();
            }
            case "/mall/user/like/item/add": {
                MallItemData item = items.get(call.param("numIId", 0L));
                if (item == null) {
                    return Call.error(RC_NOT_FOUND);
                }
                List<Long> list = likes.computeIfAbsent(call.uid, k -> new CopyOnWriteArrayList<>());
                if (list.contains(item.getNumIId())) {
                    return Call.error(ISale.ERR_ITEM_IS_LIKED);
                }
                list.add(0, item.getNumIId());
                MallItemRecommendListRes res = new MallItemRecommendListRes();
                res.setList(new ArrayList<>(java.util.Collections.singletonList(recommend(item))));
                return res;
            }
            case "/mall/user/like/item/delete":
                if (!likes.getOrDefault(call.uid, new ArrayList<>()).remove(Long.valueOf(call.param("numIId", 0L)))) {
                    return Call.error(RC_NOT_FOUND);
                }
                return new CommonRes();
            case "/mall/v4/user/like/items/get": {
                boolean onlyValid = "true".equals(call.param("onlyValid"));
                List<MallItemRecommend> list = new ArrayList<>();
                for (Long numIId : likes.getOrDefault(call.uid, new ArrayList<>())) {
                    MallItemData item = items.get(numIId);
                    if (item != null && (!onlyValid || item.getQuantity() > 0)) {
                        list.add(recommend(item));
                    }
                }
                MallItemRecommendListRes res = new MallItemRecommendListRes();
                res.setList(new ArrayList<>(page(list, call)));
                return res;
            }
            case "/mall/coupon/item/add": // a coupon's code typed by the user
                return takeCoupon(call.uid, coupons.get(call.param("mid", 0L)), new MallCouponItemRes());
            case "/mall/v5/sale/coupons/receive":
                return takeCoupon(call.uid, coupon(call.param("couponIdentify")), new CommonRes());
            case "/mall/homepage/banner/coupon/add": {
                MallBannerCouponAddRes res = new MallBannerCouponAddRes();
                CommonRes taken = takeCoupon(call.uid, coupon(call.body(MallBannerReceive.class).getCouponKey()), res);
                if (taken == res) {
                    res.setBanner(floatedBanner);
                    res.setMsgInfo("The coupon is in your coupons");
                }
                return taken;
            }
            case "/mall/coupon/items/get": {
                int status = call.param("status", ISale.COUPON_STATUS_NORMAL);
                List<MallCouponItem> list = new ArrayList<>();
                for (MallCouponItem coupon : userCoupons.getOrDefault(call.uid, new ArrayList<>())) {
                    if (couponStatus(coupon) == status) {
                        list.add(coupon);
                    }
                }
                MallCouponItemListRes res = new MallCouponItemListRes();
                res.setList(new ArrayList<>(pageAfter(list, call, MallCouponItem::getId))); // after the app's last coupon
                return res;
            }
            case "/mall/item/detail/coupon/list": {
                // the coupons for this item, each marked taken (0) or not (1) by the user
                List<MallItemDetailCoupon> list = new ArrayList<>();
                for (MallCouponModel model : coupons.values()) {
                    List<Long> goods = couponGoods.getOrDefault(model.getMid(), new ArrayList<>());
                    if (goods.isEmpty() || goods.contains(call.param("numIId", 0L))) {
                        MallItemDetailCoupon coupon = new MallItemDetailCoupon();
                        coupon.setCouponId(model.getMid());
                        coupon.setCouponIdentify(model.getCouponIdentify());
                        coupon.setCouponTitle(model.getTitle());
                        coupon.setPricePrefix("¥");
                        coupon.setPrice(String.format(java.util.Locale.US, "%.2f", model.getFee() / 100.0));
                        coupon.setDesc(String.format(java.util.Locale.US, "On orders of ¥%.2f or more", model.getCondition() / 100.0));
                        coupon.setEffectiveTime(new java.text.SimpleDateFormat("yyyy.MM.dd", java.util.Locale.US).format(model.getStartTime())
                                + " - " + new java.text.SimpleDateFormat("yyyy.MM.dd", java.util.Locale.US).format(model.getEndTime()));
                        coupon.setReceiveStatus(couponOf(call.uid, model.getMid()) != null ? 0 : 1);
                        list.add(coupon);
                    }
                }
                MallItemDetailCouponListRes res = new MallItemDetailCouponListRes();
                res.setCoupons(list);
                return res;
            }
            case "/mall/v4/orders/coupon/multiselect/choose": {
                // the user's coupons usable on these orders, the ones chosen checked
                Map<String, Object> sent = call.body(new TypeToken<Map<String, Object>>() {
                }.getType());
                List<?> selected = sent.get("selectedIds") instanceof List ? (List<?>) sent.get("selectedIds") : new ArrayList<>();
                List<MallOrder> chosenFor = new ArrayList<>();
                for (Object oid : sent.get("oids") instanceof List ? (List<?>) sent.get("oids") : new ArrayList<>()) {
                    MallOrder order = orders.get(((Number) oid).longValue());
                    if (order == null || order.getUid() != call.uid) {
                        return Call.error(ISale.ERR_ORDER_IS_NOT_EXIT);
                    }
                    chosenFor.add(order);
                }
                List<CouponMultiSelectItemVO> list = new ArrayList<>();
                int checked = 0;
                for (MallCouponItem coupon : usableCoupons(call.uid, chosenFor)) {
                    CouponMultiSelectItemVO item = new CouponMultiSelectItemVO();
                    item.setId(coupon.getId());
                    item.setTitle(coupon.getModel().getTitle());
                    item.setCouponUsagePrefix(coupon.getModel().getCouponUsagePrefix());
                    item.setCouponUsage(coupon.getModel().getCouponUsage());
                    item.setDes(coupon.getModel().getDes());
                    item.setStartTime(coupon.getModel().getStartTime());
                    item.setEndTime(coupon.getModel().getEndTime());
                    item.setCanMultiSelect(true);
                    boolean chosen = false;
                    for (Object id : selected) {
                        chosen |= ((Number) id).longValue() == coupon.getId();
                    }
                    item.setChecked(chosen);
                    checked += chosen ? 1 : 0;
                    list.add(item);
                }
                CouponMultiSelectVO data = new CouponMultiSelectVO();
                data.setItems(list);
                data.setShowMsg(checked + " of " + list.size() + " coupons chosen");
                CouponMultiSelectRes res = new CouponMultiSelectRes();
                res.setData(data);
                return res;
            }
            case "/mall/v4/coupon/used/orders/get": {
                // the user's orders that used the coupon
                List<MallOrder> list = new ArrayList<>();
                for (MallOrder order : ordersOf(call.uid)) {
                    for (MallCouponItem coupon : order.getCouponItems() == null ? new ArrayList<MallCouponItem>() : order.getCouponItems()) {
                        if (coupon.getId() == call.param("cpid", 0L) && !list.contains(order)) {
                            list.add(order);
                        }
                    }
                }
                return ordersRes(list);
            }
            case "/mall/item/detail/img/get/v6": {
                if (!items.containsKey(call.param("numIId", 0L))) {
                    return Call.error(RC_NOT_FOUND);
                }
                MallItemDetailImgDataRes res = new MallItemDetailImgDataRes();
                res.setList(new ArrayList<>(detailImages.getOrDefault(call.param("numIId", 0L), new ArrayList<>())));
                return res;
            }
            case "/mall/item/detail/recommend/get/v6":
                // the other sale items, a page from startIndex
                return recommendRes(call.param("startIndex", 0), call.param("numIId", 0L));
            case "/mall/item/models/get": {
                MallItemData item = items.get(call.param("numIId", 0L));
                if (item == null) {
                    return Call.error(RC_NOT_FOUND);
                }
                MallItemModels models = new MallItemModels();
                models.setNumIId(item.getNumIId());
                models.setTitle(item.getTitle());
                models.setPrice(item.getPrice());
                models.setPricePro(item.getPricePro());
                models.setQuantity(item.getQuantity());
                models.setLimitCount(item.getLimitCount());
                models.setSecData(item.getSecData());
                models.setSecret(item.getSecret());
                models.setItemImgList(item.getItemImgs());
                models.setPropList(item.getProps());
                models.setModelList(item.getModels());
                MallItemModelsRes res = new MallItemModelsRes();
                res.setData(models);
                return res;
            }
            case "/mall/v4/goods/limit": {
                // whether the user may buy num of the item at once
                MallItemData item = items.get(call.param("numIId", 0L));
                if (item == null) {
                    return Call.error(RC_NOT_FOUND);
                }
                int limit = item.getLimitCount() != null && item.getLimitCount() > 0 ? item.getLimitCount() : item.getQuantity();
                if (call.param("num", 1) > limit) {
                    CommonRes error = Call.error(ISale.ERR_PLACE_ORDER_ERROR);
                    error.setErrorInfo("You can buy at most " + limit + " of this item");
                    return error;
                }
                return new CommonRes();
            }
            case "/mall/v4/goods/detail/get": {
                // one of the user's goods (a cart line or an order's), with what it was made of
                long gid = call.param("gid", 0L);
                MallGoods goods = null;
                for (MallOrder order : ordersOf(call.uid)) {
                    for (MallGoods one : order.getGoodsList()) {
                        goods = one.getGid() == gid ? one : goods;
                    }
                }
                CartGoods line = cartLine(call.uid, gid);
                if (goods == null && line != null) {
                    goods = new MallGoods();
                    goods.setGid(gid);
                    goods.setNumIId(line.getNumIId());
                    goods.setModelId(line.getModelId());
                    goods.setNum(line.getNum());
                    goods.setTitle(line.getTitle());
                    goods.setCustomData(customData.get(gid));
                }
                if (goods == null) {
                    return Call.error(ISale.ERR_GOODS_IS_NOT_EXIT);
                }
                MallGoodsRes res = new MallGoodsRes();
                res.setGoods(goods);
                return res;
            }
            case "/mall/v5/goods/search": {
                // the sale items whose title holds the key
                String key = call.body(SearchKey.class).getKey();
                List<SearchItem> list = new ArrayList<>();
                for (Long numIId : itemOrder) {
                    MallItemData item = items.get(numIId);
                    if (key != null && item.getTitle().toLowerCase(java.util.Locale.ROOT).contains(key.toLowerCase(java.util.Locale.ROOT))) {
                        SearchItem one = new SearchItem();
                        one.setType(7);
                        one.setData(GsonUtil.createGson().toJson(recommend(item)));
                        list.add(one);
                    }
                }
                SaleSearchItemListRes res = new SaleSearchItemListRes();
                res.setList(page(list, call));
                return res;
            }
            case "/mall/v4/mamiyin/items/get":
                return recommendList(recommendations.get(call.param("did", 0L)), call);
            case "/mall/v4/set/items/get": {
                List<Long> set = sets.get(call.param("setid", 0L));
                if (set == null) {
                    return Call.error(RC_NOT_FOUND);
                }
                SaleItemsListRes res = new SaleItemsListRes();
                res.setRecommends(recommendList(set, call).getList());
                List<SaleCouponData> couponDatas = new ArrayList<>();
                for (Long mid : call.param("start", 0) > 0 ? new ArrayList<Long>() : setCoupons.getOrDefault(call.param("setid", 0L), new ArrayList<>())) {
                    SaleCouponData coupon = new SaleCouponData();
                    coupon.setModel(coupons.get(mid));
                    coupon.setReceive(couponOf(call.uid, mid) != null);
                    couponDatas.add(coupon);
                }
                res.setCouponDatas(couponDatas);
                return res;
            }
            case "/mall/homepage/category/level2/data/get":
            case "/mall/homepage/category/level2/moreData/get": {
                // a top category's subcategories, each as its title and goods, a few from startIndex
                List<HomepageCategory> subs = categories.get(call.param("cid", 0L));
                if (subs == null) {
                    return Call.error(RC_NOT_FOUND);
                }
                int start = call.param("startIndex", 0);
                int end = Math.min(subs.size(), start + CATEGORY_PAGE_SIZE);
                List<HomepageMoreItemData> more = new ArrayList<>();
                for (HomepageCategory sub : subs.subList(Math.min(start, end), end)) {
                    HomepageMoreItemData title = new HomepageMoreItemData();
                    title.setType(1);
                    title.setData(sub.getTitle());
                    HomepageMoreItemData goods = new HomepageMoreItemData();
                    goods.setType(2);
                    goods.setData(GsonUtil.createGson().toJson(homeGoodsList(categoryItems.get(sub.getCategoryId()), 0)));
                    more.add(title);
                    more.add(goods);
                }
                if (call.path.endsWith("moreData/get")) {
                    HomepageCategoryMoreDataRes res = new HomepageCategoryMoreDataRes();
                    res.setMoreDataList(more);
                    res.setStartIndex(end);
                    res.setLoadMore(end < subs.size());
                    return res;
                }
                HomepageCategoryDataRes res = new HomepageCategoryDataRes();
                res.setCategoryList(new ArrayList<>(subs));
                res.setMoreDataList(more);
                res.setStartIndex(end);
                res.setLoadMore(end < subs.size());
                res.setHasCart(true);
                res.setFloatedBanner(floatedBanner);
                return res;
            }
            case "/mall/homepage/category/list/get":
            case "/mall/homepage/category/items/get": {
                // one subcategory's goods, a page from startIndex
                List<HomepageCategory> subs = categories.get(call.param("cid", 0L));
                List<Long> numIIds = categoryItems.get(call.param("categoryId", 0L));
                if (subs == null || numIIds == null) {
                    return Call.error(RC_NOT_FOUND);
                }
                int start = call.param("startIndex", 0);
                int end = Math.min(numIIds.size(), start + HOME_PAGE_SIZE);
                if (call.path.endsWith("items/get")) {
                    HomepageCategoryItemRes res = new HomepageCategoryItemRes();
                    res.setGoodsList(homeGoodsList(numIIds, start));
                    res.setStartIndex(end);
                    res.setLoadMore(end < numIIds.size());
                    res.setHasCart(true);
                    return res;
                }
                HomepageCategoryGoodsRes res = new HomepageCategoryGoodsRes();
                res.setCategoryList(new ArrayList<>(subs));
                res.setGoodsList(homeGoodsList(numIIds, start));
                res.setStartIndex(end);
                res.setLoadMore(end < numIIds.size());
                res.setHasCart(true);
                res.setFloatedBanner(floatedBanner);
                return res;
            }
            case "/mall/sale/seckill/item/remind/set": {
                SaleSeckillItem sale = seckills.get(call.param("schItemId", 0L));
                if (sale == null) {
                    return Call.error(RC_NOT_FOUND);
                }
                java.util.Set<Long> set = reminders.computeIfAbsent(call.uid, k -> ConcurrentHashMap.newKeySet());
                boolean remind = "true".equals(call.param("remind"));
                if (remind) {
                    set.add(sale.getSchItemId());
                } else {
                    set.remove(sale.getSchItemId());
                }
                SaleSeckillItem item = copy(sale, SaleSeckillItem.class);
                item.setWithRemind(remind);
                SaleSeckillItemRes res = new SaleSeckillItemRes();
                res.setItem(item);
                return res;
            }
            case "/mall/sale/seckill/remind/list/get": {
                // the flash sales the user is reminded of: started ones, then coming ones
                List<SaleSeckillItem> onSale = new ArrayList<>();
                List<SaleSeckillItem> forSale = new ArrayList<>();
                for (Long id : reminders.getOrDefault(call.uid, java.util.Collections.emptySet())) {
                    SaleSeckillItem item = copy(seckills.get(id), SaleSeckillItem.class);
                    item.setWithRemind(true);
                    (item.getStartTime().after(new Date()) ? forSale : onSale).add(item);
                }
                SaleSeckillRemindListRes res = new SaleSeckillRemindListRes();
                res.setOnSaleTitle("On sale now");
                res.setOnSaleList(onSale);
                res.setForSaleTitle("Coming soon");
                res.setForSaleList(forSale);
                return res;
            }
            case "/mall/share/detail/get": {
                String qrCode = shareQrCodes.get(call.param("id", 0L));
                if (qrCode == null) {
                    return Call.error(RC_NOT_FOUND);
                }
                ShareDetailData data = new ShareDetailData();
                data.setQrCodeImg(qrCode);
                ShareDetailRes res = new ShareDetailRes();
                res.setData(data);
                return res;
            }
            case "/mall/v4/logistics/get": {
                // where the sent order's parcel is tracked: the app's express page for it
                MallOrder order = orders.get(call.param("oid", 0L));
                if (order == null || order.getUid() != call.uid) {
                    return Call.error(ISale.ERR_ORDER_IS_NOT_EXIT);
                }
                if (order.getInvoiceNo() == null) {
                    CommonRes error = Call.error(ISale.ERR_ORDER_TRACK_ERROR);
                    error.setErrorInfo("The order is not sent yet");
                    return error;
                }
                MallLogistics logistics = new MallLogistics();
                logistics.setOid(order.getOid());
                logistics.setType(0);
                logistics.setUrl("qbb6url://module?module=mall&sub_module=express&oid=" + order.getOid()
                        + "&invoiceNo=" + order.getInvoiceNo());
                MallLogisticsRes res = new MallLogisticsRes();
                res.setData(logistics);
                return res;
            }
            case "/mall/express/multi/info/get": {
                MallOrder order = orders.get(call.param("oid", 0L));
                if (order == null || order.getUid() != call.uid) {
                    return Call.error(ISale.ERR_ORDER_IS_NOT_EXIT);
                }
                List<PackageData> list = new ArrayList<>();
                if (order.getInvoiceNo() != null) { // one parcel holds the whole order
                    PackageData parcel = new PackageData();
                    parcel.setEid(order.getOid());
                    parcel.setStatusStr(order.getStatusText());
                    parcel.setExpressInfoStr(order.getLogisticsCompany());
                    parcel.setInvoiceNoInfoStr("Tracking number: " + order.getInvoiceNo());
                    int pieces = 0;
                    for (MallGoods goods : order.getGoodsList()) {
                        pieces += goods.getNum();
                    }
                    parcel.setItemNumStr(pieces + (pieces == 1 ? " piece" : " pieces"));
                    list.add(parcel);
                }
                ExpressMultiDataRes res = new ExpressMultiDataRes();
                res.setTopStr(list.isEmpty() ? "Not sent yet" : list.size() + " parcel");
                res.setList(list);
                return res;
            }
            case "/mall/goods/addon/items/get/v6": {
                // the goods of an add-on offer, a page from index
                List<Long> numIIds = addOnGoods.get(call.param("id", 0L));
                if (numIIds == null) {
                    return Call.error(RC_NOT_FOUND);
                }
                int start = call.param("index", 0);
                int end = Math.min(numIIds.size(), start + HOME_PAGE_SIZE);
                List<AddItemData> list = new ArrayList<>();
                for (Long numIId : numIIds.subList(Math.min(start, end), end)) {
                    MallItemData item = items.get(numIId);
                    AddItemData one = new AddItemData();
                    one.setNumIId(numIId);
                    one.setTitle(item.getTitle());
                    one.setPrice(item.getPrice());
                    one.setQuantity(item.getQuantity());
                    one.setDesc(item.getDesc());
                    one.setSecret(item.getSecret());
                    list.add(one);
                }
                AddItemListData data = new AddItemListData();
                data.setList(list);
                data.setIndex(end);
                data.setHasMore(end < numIIds.size());
                AddItemListDataRes res = new AddItemListDataRes();
                res.setData(data);
                return res;
            }
            case "/mall/v4/goods/addon/add": {
                // an add-on offer's goods put into the cart (none sent: the bar only), and the cart's total of them
                List<Long> numIIds = addOnGoods.get(call.param("id", 0L));
                if (numIIds == null) {
                    return Call.error(RC_NOT_FOUND);
                }
                if (call.body.length > 0) {
                    MallGoods goods = call.body(MallGoods.class);
                    if (goods != null && (!numIIds.contains(goods.getNumIId()) || addToCart(call.uid, goods) == null)) {
                        return Call.error(ISale.ERR_INVALID_GOODS);
                    }
                }
                long amount = 0;
                int count = 0;
                for (CartGoods line : cartOf(call.uid)) {
                    if (numIIds.contains(line.getNumIId())) {
                        amount += line.getAmount() * line.getNum();
                        count += line.getNum();
                    }
                }
                SaleCartAddOnRes res = new SaleCartAddOnRes();
                res.setAmount(amount);
                res.setCount(count);
                res.setDeliveryDes(addOnTitles.get(call.param("id", 0L)));
                return res;
            }
            case "/mall/v5/order/addon/add": {
                // an add-on offer's goods put into an order not yet submitted (none sent: the bar only)
                MallOrderAddOnData sent = call.body(MallOrderAddOnData.class);
                List<Long> numIIds = sent.getId() == null ? null : addOnGoods.get(sent.getId());
                MallOrder order = sent.getAddOnOid() == null ? null : orders.get(sent.getAddOnOid());
                if (numIIds == null || order == null || order.getUid() != call.uid) {
                    return Call.error(ISale.ERR_ORDER_IS_NOT_EXIT);
                }
                if (order.getStatus() != ISale.ORDER_STATUS_NOT_CREATE) {
                    return Call.error(ISale.ERR_ORDER_HAS_PAY);
                }
                if (sent.getGoods() != null) {
                    if (!numIIds.contains(sent.getGoods().getNumIId())) {
                        return Call.error(ISale.ERR_INVALID_GOODS);
                    }
                    MallGoods goods = new MallGoods();
                    goods.setNumIId(sent.getGoods().getNumIId());
                    goods.setModelId(sent.getGoods().getModelId());
                    goods.setNum(sent.getGoods().getNum());
                    List<MallGoods> goodsList = new ArrayList<>(order.getGoodsList());
                    goodsList.add(goods);
                    MallOrder priced = newOrder(call.uid, goodsList); // the goods priced anew, kept under the order's id
                    orders.remove(priced.getOid());
                    for (MallGoods one : priced.getGoodsList()) {
                        one.setOid(order.getOid());
                    }
                    order.setGoodsList(priced.getGoodsList());
                    order.setNum(priced.getNum());
                    order.setAmount(priced.getAmount());
                    order.setPayment(priced.getPayment());
                    order.setUpdateTime(new Date());
                }
                MallAddOnBarTip tip = new MallAddOnBarTip();
                tip.setAmount(order.getAmount());
                tip.setDeliveryDes(addOnTitles.get(sent.getId()));
                order.setAddOnBarTip(tip);
                List<MallOrder> list = new ArrayList<>();
                for (Long oid : sent.getOidList() == null ? java.util.Collections.singletonList(order.getOid()) : sent.getOidList()) {
                    MallOrder one = orders.get(oid);
                    if (one != null && one.getUid() == call.uid) {
                        list.add(one);
                    }
                }
                return ordersRes(list);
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
            MallHomeGoods goods = homeGoods(item);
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

    /** an item as a goods card of the mall's lists */
    private static MallHomeGoods homeGoods(MallItemData item) {
        MallHomeGoods goods = new MallHomeGoods(item.getNumIId(), item.getNumIId(), item.getTitle(), firstImg(item),
                // custom 1 (made to order, e.g. a photo book) opens the item detail that makes it
                "qbb6url://module?module=mall&sub_module=detail&numIId=" + item.getNumIId()
                        + (item.getCustom() == null ? "" : "&custom=" + item.getCustom()));
        goods.setPricePro(item.getPrice());
        goods.setShowPrice(item.getPrice());
        goods.setPrice(String.valueOf(item.getPrice()));
        goods.setQuantity(item.getQuantity());
        goods.setStatus(item.getStatus());
        goods.setDes(item.getDesc());
        return goods;
    }

    /** the first of the item's pictures (those its detail shows), or null */
    private static String firstImg(MallItemData item) {
        return item.getItemImgs() == null || item.getItemImgs().isEmpty() ? null : item.getItemImgs().get(0).getUrl();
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

    /** the sale items but one (0: none left out), a page from start, as recommended goods */
    private MallCommonRecommendListRes recommendRes(int start, long leftOut) {
        List<Long> numIIds = new ArrayList<>(itemOrder);
        numIIds.remove(Long.valueOf(leftOut));
        int end = Math.min(numIIds.size(), start + HOME_PAGE_SIZE);
        List<MallCommonRecommendItem> list = new ArrayList<>();
        for (Long numIId : numIIds.subList(Math.min(start, end), end)) {
            MallItemData item = items.get(numIId);
            MallCommonRecommendItem one = new MallCommonRecommendItem();
            one.setNumIId(item.getNumIId());
            one.setTitle(item.getTitle());
            one.setPrice(item.getPrice());
            one.setQuantity(item.getQuantity());
            one.setImgUrl(firstImg(item));
            list.add(one);
        }
        MallCommonRecommendListRes res = new MallCommonRecommendListRes();
        res.setList(list);
        res.setStartIndex(end);
        res.setLoadMore(end < numIIds.size());
        return res;
    }

    /** these items (none when null), a page of the call's start and count, as recommended goods */
    private MallItemRecommendListRes recommendList(List<Long> numIIds, Call call) {
        List<MallItemRecommend> list = new ArrayList<>();
        for (Long numIId : numIIds == null ? new ArrayList<Long>() : numIIds) {
            list.add(recommend(items.get(numIId)));
        }
        MallItemRecommendListRes res = new MallItemRecommendListRes();
        res.setList(new ArrayList<>(page(list, call)));
        return res;
    }

    /** an item as the lists of recommended, liked and found goods show it */
    private static MallItemRecommend recommend(MallItemData item) {
        MallItemRecommend one = new MallItemRecommend();
        one.setNumIId(item.getNumIId());
        one.setTitle(item.getTitle());
        one.setPrice(item.getPrice());
        one.setPricePro(item.getPricePro());
        one.setQuantity(item.getQuantity());
        one.setDesc(item.getDesc());
        one.setCustom(item.getCustom());
        one.setSecData(item.getSecData());
        one.setUrl(firstImg(item));
        return one;
    }

    /** these items, a page of the home list's size from start, as goods cards */
    private List<MallHomeGoods> homeGoodsList(List<Long> numIIds, int start) {
        int end = Math.min(numIIds.size(), start + HOME_PAGE_SIZE);
        List<MallHomeGoods> list = new ArrayList<>();
        for (Long numIId : numIIds.subList(Math.min(start, end), end)) {
            list.add(homeGoods(items.get(numIId)));
        }
        return list;
    }

    /** the reviews of an item as its detail page shows them: the count and the newest */
    private MallItemComment itemComment(long numIId) {
        List<MallComment> list = new ArrayList<>();
        ArrayList<com.dw.uc.dto.UserData> users = new ArrayList<>();
        for (MallCommentDataAndUserData one : comments) {
            if (one.getNumIId() == numIId) {
                MallComment comment = new MallComment();
                comment.setCommentid(one.getCommentid());
                comment.setUid(one.getUid());
                comment.setCreateTime(one.getCommentTime());
                comment.setData(one.getCommentData());
                comment.setRate(one.getRate().intValue());
                comment.setProp(one.getProp());
                comment.setLikeNum(one.getLikeNum());
                list.add(comment);
                if (!users.contains(server.users.users.get(one.getUid()))) {
                    users.add(server.users.users.get(one.getUid()));
                }
            }
        }
        MallItemComment comment = new MallItemComment();
        comment.setCommentCount(list.size());
        comment.setComments(list);
        comment.setUserList(users);
        return comment;
    }

    /** a model's spec ([{"name":..,"value":..}]) as the key and value pairs a review shows */
    private static String props(String propSet) {
        if (propSet == null) {
            return null;
        }
        List<Map<String, String>> specs = GsonUtil.createGson().fromJson(propSet, new TypeToken<List<Map<String, String>>>() {
        }.getType());
        List<MKeyValue> list = new ArrayList<>();
        for (Map<String, String> spec : specs) {
            MKeyValue pair = new MKeyValue();
            pair.setKey(spec.get("name"));
            pair.setValue(spec.get("value"));
            list.add(pair);
        }
        return GsonUtil.createGson().toJson(list);
    }

    /** the orders with the counts of the user's orders by state, as the order list's tabs show them */
    private MallOrderListRes orderListRes(long uid, List<MallOrder> list) {
        MallOrderListRes res = new MallOrderListRes();
        long unPaid = 0;
        long unShipped = 0;
        long unSigned = 0;
        for (MallOrder order : ordersOf(uid)) {
            unPaid += order.getStatus() == ISale.ORDER_STATUS_WAIT_BUYER_PAY ? 1 : 0;
            unShipped += order.getStatus() == ISale.ORDER_STATUS_WAIT_SELLER_SEND_GOODS ? 1 : 0;
            unSigned += order.getStatus() == ISale.ORDER_STATUS_SELLER_SEND_GOODS ? 1 : 0;
        }
        res.setList(new ArrayList<>(list));
        res.setTotal((long) ordersOf(uid).size());
        res.setUnPaidTotal(unPaid);
        res.setUnShippedTotal(unShipped);
        res.setUnSignedTotal(unSigned);
        return res;
    }

    /** the coupon whose couponIdentify this is, or null */
    private MallCouponModel coupon(String identify) {
        for (MallCouponModel model : coupons.values()) {
            if (identify != null && identify.equals(model.getCouponIdentify())) {
                return model;
            }
        }
        return null;
    }

    /** the user's coupon of this mid, or null */
    private MallCouponItem couponOf(long uid, long mid) {
        for (MallCouponItem coupon : userCoupons.getOrDefault(uid, new ArrayList<>())) {
            if (coupon.getMid() == mid) {
                return coupon;
            }
        }
        return null;
    }

    /** the user's good coupons for any of these orders' goods (a coupon for no items: for every item) */
    private List<MallCouponItem> usableCoupons(long uid, List<MallOrder> forOrders) {
        java.util.Set<Long> goods = new java.util.HashSet<>();
        for (MallOrder order : forOrders) {
            for (MallGoods one : order.getGoodsList()) {
                goods.add(one.getNumIId());
            }
        }
        List<MallCouponItem> list = new ArrayList<>();
        for (MallCouponItem coupon : userCoupons.getOrDefault(uid, new ArrayList<>())) {
            List<Long> forGoods = couponGoods.getOrDefault(coupon.getMid(), new ArrayList<>());
            if (couponStatus(coupon) == ISale.COUPON_STATUS_NORMAL
                    && (forGoods.isEmpty() || !java.util.Collections.disjoint(forGoods, goods))) {
                list.add(coupon);
            }
        }
        return list;
    }

    /** a user's coupon: used, or overdue after its end time, or good */
    private static int couponStatus(MallCouponItem coupon) {
        if (coupon.getStatus() != ISale.COUPON_STATUS_NORMAL) {
            return coupon.getStatus();
        }
        return coupon.getModel().getEndTime().before(new Date()) ? ISale.COUPON_STATUS_OVERDUE : ISale.COUPON_STATUS_NORMAL;
    }

    /**
     * The user takes the coupon (one each): res, holding it where res is a MallCouponItemRes, or
     * the error the app shows for a missing, expired or taken coupon.
     */
    private CommonRes takeCoupon(long uid, MallCouponModel model, CommonRes res) {
        if (model == null) {
            return Call.error(ISale.ERR_COUPON_MODEL_NOT_EXIT);
        }
        if (model.getEndTime().before(new Date())) {
            return Call.error(ISale.ERR_COUPON_MODEL_HAS_OVERDUE);
        }
        if (couponOf(uid, model.getMid()) != null) {
            return Call.error(ISale.ERR_COUPON_MODEL_HAS_ADDED);
        }
        MallCouponItem coupon = new MallCouponItem();
        coupon.setId(newId());
        coupon.setMid(model.getMid());
        coupon.setModel(model);
        coupon.setStatus(ISale.COUPON_STATUS_NORMAL);
        coupon.setAddTime(new Date());
        userCoupons.computeIfAbsent(uid, k -> new CopyOnWriteArrayList<>()).add(coupon);
        if (res instanceof MallCouponItemRes) {
            ((MallCouponItemRes) res).setData(coupon);
        }
        return res;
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

    /**
     * the unit price of goods made of this custom data: of types 3, 5 and 9, as the app's detail
     * prices them, the item's pricePro (else price) times the photos (type 9: each page's printNum)
     */
    long priceOf(long numIId, Long modelId, String custom) {
        ImgPageSet set = custom == null ? null : GsonUtil.createGson().fromJson(custom, ImgPageSet.class);
        Integer type = set == null || set.getRetPageList() == null ? null : set.getType();
        if (type == null || (type != 3 && type != 5 && type != 9)) {
            return priceOf(numIId, modelId);
        }
        MallItemData item = items.get(numIId);
        long count = 0;
        for (ImgPage page : set.getRetPageList()) {
            if (page != null) {
                count += type != 9 ? 1 : page.getPrintNum() == null ? 0 : page.getPrintNum();
            }
        }
        Long unit = item.getPricePro() != null ? item.getPricePro() : item.getPrice();
        return (unit == null ? 0 : unit) * count;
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
        line.setImgUrl(firstImg(item));
        line.setAmount(priceOf(line.getNumIId(), line.getModelId(), customData.get(line.getGid())));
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
            goods.setUrl(firstImg(item));
            goods.setNum(sent.getNum() == null || sent.getNum() <= 0 ? 1 : sent.getNum());
            goods.setCustomData(sent.getCustomData() != null ? sent.getCustomData() : customData.get(goods.getGid()));
            goods.setPrice(priceOf(item.getNumIId(), goods.getModelId(), goods.getCustomData()));
            goods.setAmount(goods.getPrice());
            goods.setPayment(goods.getPrice() * goods.getNum());
            goods.setPropSet(model == null ? null : model.getPropSet());
            goods.setCustom(item.getCustom());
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
        res.setCancelReasons(new ArrayList<>(cancelReasons));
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
            // WeChat Pay's app payment request needs the merchant's appid and partnerid, a
            // prepayid that WeChat Pay's own order API issued, and a sign over those fields. In
            // this stub, appid, partnerid and sign are empty strings, and the prepayid is simply
            // the trade's tid, so the WeChat SDK has nothing it can pay.
            info.setUrl("{\"appid\":\"\",\"partnerid\":\"\",\"prepayid\":\"" + trade.getTid()
                    + "\",\"noncestr\":\"" + Long.toHexString(trade.getTid()) + "\",\"timestamp\":\""
                    + trade.getCreateTime().getTime() / 1000 + "\",\"package\":\"Sign=WXPay\",\"sign\":\"\"}");
        } else {
            info.setType(2);
            // Alipay's app-pay order strings carry app_id, sign_type, timestamp and sign beside
            // biz_content, with each value URL-encoded. This stub's string has only method,
            // charset, version and a raw biz_content, so the Alipay SDK takes it as an order it
            // cannot pay.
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
        mini.setRefundStatus(order.getReject());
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
            good.setImg(one.getUrl());
            good.setPrice(one.getPrice());
            good.setCount(one.getNum());
            good.setCustom(one.getCustom());
            good.setAfterSaleStatus(one.getAfterSaleStatus());
            good.setAllowComment(one.getAllowComment());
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
