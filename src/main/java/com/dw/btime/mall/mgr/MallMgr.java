/*
 * Singleton manager for the mall feature: each public request method builds query parameters or a
 * request body, sends it through the shared CloudCommand client to a mall endpoint, and returns
 * the request id so callers can match the later result. The response listeners keep in-memory
 * caches up to date: orders, coupons, cart, item details, image templates, recommend lists, zone
 * items, search results, logistics and after-sale data. Some results are also written to DAO
 * tables and to MallSp, and several listeners put extra values into the args Bundle for whoever
 * receives the result. The province/city/district hierarchy is built in the background at init and
 * can be rebuilt from the server later. deleteAll resets most of this state at once.
 */
package com.dw.btime.mall.mgr;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;

import androidx.collection.ArrayMap;
import androidx.collection.LongSparseArray;
import androidx.collection.SparseArrayCompat;

import com.dw.btime.base_library.base.life.LifeApplication;
import com.dw.btime.base_library.config.LocalFileData;
import com.dw.btime.base_library.helper.BTExecutorService;
import com.dw.btime.base_library.helper.BTInitExecutor;
import com.dw.btime.base_library.mgr.DWBroadcastMgr;
import com.dw.btime.base_library.mgr.DWMessageLoopMgr;
import com.dw.btime.base_library.utils.FileUtils;
import com.dw.btime.base_library.utils.GsonUtil;
import com.dw.btime.config.BaseMgr;
import com.dw.btime.config.helper.DWApiCacheConfig;
import com.dw.btime.config.helper.FileCacheMgr;
import com.dw.btime.config.upload.FileUploadRunnable;
import com.dw.btime.dto.AreaItem;
import com.dw.btime.dto.commons.CommonRes;
import com.dw.btime.dto.commons.SearchItem;
import com.dw.btime.dto.commons.SearchKey;
import com.dw.btime.dto.file.FileData;
import com.dw.btime.dto.file.FileDataRes;
import com.dw.btime.dto.img.ImgLayer;
import com.dw.btime.dto.img.ImgPage;
import com.dw.btime.dto.img.ImgPageSet;
import com.dw.btime.dto.library.LibSearchKey;
import com.dw.btime.dto.library.LibSearchKeyListRes;
import com.dw.btime.dto.mall.AddItemListDataRes;
import com.dw.btime.dto.mall.AreaItemListRes;
import com.dw.btime.dto.mall.CouponGiftReceiveRes;
import com.dw.btime.dto.mall.CouponMultiSelectRes;
import com.dw.btime.dto.mall.HomepageCategoryDataRes;
import com.dw.btime.dto.mall.HomepageCategoryGoodsRes;
import com.dw.btime.dto.mall.HomepageCategoryItemRes;
import com.dw.btime.dto.mall.HomepageCategoryMoreDataRes;
import com.dw.btime.dto.mall.MallAddress;
import com.dw.btime.dto.mall.MallAddressListRes;
import com.dw.btime.dto.mall.MallAddressRes;
import com.dw.btime.dto.mall.MallBannerCouponAddRes;
import com.dw.btime.dto.mall.MallBannerReceive;
import com.dw.btime.dto.mall.MallCommonRecommendListRes;
import com.dw.btime.dto.mall.MallCouponBackRes;
import com.dw.btime.dto.mall.MallCouponItem;
import com.dw.btime.dto.mall.MallCouponItemListRes;
import com.dw.btime.dto.mall.MallCouponItemRes;
import com.dw.btime.dto.mall.MallGoods;
import com.dw.btime.dto.mall.MallGoodsCountRes;
import com.dw.btime.dto.mall.MallGoodsRes;
import com.dw.btime.dto.mall.MallItemCommentAddCommentInput;
import com.dw.btime.dto.mall.MallItemCommentListRes;
import com.dw.btime.dto.mall.MallItemData;
import com.dw.btime.dto.mall.MallItemDataRes;
import com.dw.btime.dto.mall.MallItemDetailCouponListRes;
import com.dw.btime.dto.mall.MallItemDetailImgDataRes;
import com.dw.btime.dto.mall.MallItemModel;
import com.dw.btime.dto.mall.MallItemModelsRes;
import com.dw.btime.dto.mall.MallItemProp;
import com.dw.btime.dto.mall.MallItemRecommend;
import com.dw.btime.dto.mall.MallItemRecommendListRes;
import com.dw.btime.dto.mall.MallLogisticsRes;
import com.dw.btime.dto.mall.MallOrder;
import com.dw.btime.dto.mall.MallOrderAddOnData;
import com.dw.btime.dto.mall.MallOrderGroupRes;
import com.dw.btime.dto.mall.MallOrderList;
import com.dw.btime.dto.mall.MallOrderListRes;
import com.dw.btime.dto.mall.MallOrderUpdateAddressRes;
import com.dw.btime.dto.mall.MallOrdersData;
import com.dw.btime.dto.mall.MallOrdersRes;
import com.dw.btime.dto.mall.MallSeller;
import com.dw.btime.dto.mall.MallTrade;
import com.dw.btime.dto.mall.MallTradePayInfoListRes;
import com.dw.btime.dto.mall.MallTradeRes;
import com.dw.btime.dto.mall.ShareDetailRes;
import com.dw.btime.dto.mall.afterSale.AfterSaleApply;
import com.dw.btime.dto.mall.afterSale.AfterSaleApplyRes;
import com.dw.btime.dto.mall.afterSale.AfterSaleInfoRes;
import com.dw.btime.dto.mall.afterSale.AfterSalePreCheckRes;
import com.dw.btime.dto.mall.afterSale.Logistics;
import com.dw.btime.dto.mall.afterSale.LogisticsCompanyRes;
import com.dw.btime.dto.mall.cart.CartGoods;
import com.dw.btime.dto.mall.cart.CartRebateGroup;
import com.dw.btime.dto.mall.cart.CartSellerGoods;
import com.dw.btime.dto.mall.cart.SaleCartData;
import com.dw.btime.dto.mall.cart.SaleCartDataRes;
import com.dw.btime.dto.mall.express.ExpressMultiDataRes;
import com.dw.btime.dto.mall.homepage.MallHomepageDataResV8;
import com.dw.btime.dto.mall.homepage.MallHomepageTabResV8;
import com.dw.btime.dto.mall.order.MallMiniOrder;
import com.dw.btime.dto.mall.order.MallMiniOrderGood;
import com.dw.btime.dto.mall.order.OrderDataRes;
import com.dw.btime.dto.mall.sale.MallOrderCancelRequest;
import com.dw.btime.dto.mall.sale.SaleCartAddOnRes;
import com.dw.btime.dto.mall.sale.SaleCouponData;
import com.dw.btime.dto.mall.sale.SaleItem;
import com.dw.btime.dto.mall.sale.SaleItemsListRes;
import com.dw.btime.dto.mall.sale.SaleSearchItemListRes;
import com.dw.btime.dto.mall.sale.SaleSeckillItem;
import com.dw.btime.dto.mall.sale.SaleSeckillItemRes;
import com.dw.btime.dto.mall.sale.SaleSeckillRemindListRes;
import com.dw.btime.dto.mall.sale.TradePayResultRes;
import com.dw.btime.engine.CloudCommand;
import com.dw.btime.engine.dao.HistoryDao;
import com.dw.btime.engine.net.CloudCommandUtils;
import com.dw.btime.engine.net.SimpleRequestInterceptor;
import com.dw.btime.mall.R;
import com.dw.btime.mall.dao.MallAddressDao;
import com.dw.btime.mall.dao.MallAreaItemDao;
import com.dw.btime.mall.dao.MallRecommItemDao;
import com.dw.btime.mall.filecache.SearchKeyCache;
import com.dw.btime.mall.item.MallGoodItem;
import com.dw.btime.mall.item.MallOrderGoodItem;
import com.dw.btime.mall.utils.MallLocationUtils;
import com.dw.btime.module.qbb_fun.farm.FarmMgr;
import com.dw.btime.module.qbb_fun.imageloader.DWImageUrlUtil;
import com.dw.btime.module.qbb_fun.utils.DWBitmapUtils;
import com.dw.cloudcommand.Request2;
import com.dw.cloudcommand.Response2;
import com.dw.cloudcommand.TaskManager;
import com.dw.core.imageloader.OutOfMemoryException;
import com.dw.core.utils.BTMessageLooper;
import com.dw.core.utils.V;
import com.dw.router.QbbRouter;
import com.dw.uc.dto.UserData;
import com.dw.uc.mgr.UserDataMgr;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dranoria.image.fundamental;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * Gets its network client (mRPCClient) and task name (mTaskName) from BaseMgr; init replaces the
 * client with a customised CloudCommand before any request is sent.
 */
public class MallMgr extends BaseMgr {

    /**
     * refreshOrderList sends "status" only when the type is zero or more, so passing this -1 asks
     * for orders of every status.
     */
    public static final int ORDER_STATUS_ALL = -1;

    /**
     * Page size for requestGoodsCommentList; it is sent as "count" and echoed into the result
     * args.
     */
    public static final int COMMENT_REQUEST_COUNT = 20;

    /**
     * The only banner type that getMallSaleBannerItem resolves; any other value makes it return
     * null.
     */
    public static final int BANNER_TYPE_AREA = 257;

    public static final String UPDATE_HOME_PAGE_DATA_V861O = "update_home_page_data_v8610";

    /**
     * Created on the first getInstance call; there is no other constructor path.
     */
    private static MallMgr instance = null;

    //存储上次选择状态
    private long lastSelectBid = 0;
    private int lastStatusPos = 0;
    private int lastAlbumPos = 0;
    private int lastSelYear = 0;
    private int lastSelMon = 0;
    /**
     * Starts at 1, and deleteAll sets it back to 1, while lastSelectBid, lastStatusPos,
     * lastAlbumPos, lastSelYear and lastSelMon go back to 0.
     */
    private int lastSelType = 1;
    private int lastSelView = 1;

    //秒杀下单 流程标志
    private boolean secKillAddOrder = false;

    /**
     * Flag set by callers while a seckill order flow is in progress; deleteAll resets it to false.
     */
    public boolean isSecKillAddOrder() {
        return secKillAddOrder;
    }

    /**
     * Stores the flag exactly as given; nothing in this class reads it besides isSecKillAddOrder.
     */
    public void setSecKillAddOrder(boolean havaBeenInSecKillPage) {
        this.secKillAddOrder = havaBeenInSecKillPage;
    }

    // 待确认订单
    private MallOrderList tempMallOrderList;


    /**
     * 自定义产品属性
     */
    public final static String PROP_CUSTOM_NAME = "tl";

    /**
     * Created in init; every search-history method (getMallSearchKeys, addSearchKey,
     * deleteMallSearchKeys, transMoveSearchRecords) dereferences it, so those must not run before
     * init.
     */
    private SearchKeyCache searchKeyCache;
    /**
     * Filled by requestMallSearch: a first page replaces it, a later page (start > 0) appends to
     * it.
     */
    private List<SearchItem> mallSearchItems;//商城搜索数据缓存

    /**
     * Cached order list shared across every status filter; refreshOrderList fills it, and the
     * detail, cancel, confirm, update and add-on responses replace entries in it by oid.
     */
    private ArrayList<MallOrder> orderList;

    /**
     * Coupon pages keyed by the status value passed to refreshCouponList.
     */
    private SparseArrayCompat<ArrayList<MallCouponItem>> couponCache;
    /**
     * Recommend lists keyed by did; the user-like list lives under DIRECTORY_USER_LIKE in the same
     * array.
     */
    private LongSparseArray<List<MallItemRecommend>> recommItemCache;
    /**
     * Whole cart snapshot; every cart endpoint response that carries data replaces it.
     */
    private SaleCartData cartData;
    /**
     * Item details keyed by numIId; an item with a null numIId is stored under key 0.
     */
    private LongSparseArray<MallItemData> itemDataCache;
    /**
     * Template image page sets keyed by numIId, filled from item details and from custom goods
     * data.
     */
    private LongSparseArray<ArrayList<ImgPageSet>> imgPageSetCache;

    /**
     * Key in recommItemCache under which refreshUserLikeList, requestUserLikeAdd and
     * requestUserLikeDelete keep the user's liked items.
     */
    public static final long DIRECTORY_USER_LIKE = -100L;
    public static final long DIRECTORY_MAMIIN = 100L;
    public final static int MAX_LATE = 20;
    public static final String MSG_PAY_SUCCEED = "MSG.PAY.SUCCEED";


    public static final int TYPE_MAMIIN = 1;
    public static final int TYPE_NONE = 0;
    /**
     * Starts as TYPE_NONE; it only changes through setMamiType.
     */
    private int mamiType = TYPE_NONE;

    public int getMamiType() {
        return mamiType;
    }

    public void setMamiType(int mamiType) {
        this.mamiType = mamiType;
    }

    /**
     * Listener with empty callbacks, for requests whose result needs no cache update here;
     * requestHomeMallMoreDataV8 and receiveNewCustomerCoupons use it.
     */
    private CloudCommand.OnResponseListener emptyResponseListener() {
        return new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int reqId, int resCode, Object retInfo) {

            }

            @Override
            public void afterResponse(int reqId, int resCode, Object retInfo, Bundle args) {

            }
        };
    }

    /**
     * Hand-off slot for an order list waiting for confirmation; deleteAll does not clear it, so it
     * only changes through setTempMallOrderList.
     */
    public MallOrderList getTempMallOrderList() {
        return this.tempMallOrderList;
    }

    public void setTempMallOrderList(MallOrderList list) {
        this.tempMallOrderList = list;
    }

    /**
     * Passes the task name "RPC-MallMgr" to BaseMgr and then runs init with
     * LifeApplication.instance, so the application instance must already be set before the first
     * getInstance call.
     */
    private MallMgr() {
        super("RPC-MallMgr");
        init(LifeApplication.instance);
    }

    /**
     * Lazily creates the single instance on first use; every later call returns that same object.
     */
    public static MallMgr getInstance() {
        if (instance == null) {
            instance = new MallMgr();
        }
        return instance;
    }

    /**
     * Order matters here: the client is built and initialised first, then context and
     * searchKeyCache are set, and only then is the area load started, because the background load
     * reads context.
     */
    @Override
    public void init(Context context) {

        // Anonymous CloudCommand subclass so that a request interceptor can be registered when the
        // client sets up its interceptors.
        mRPCClient = new CloudCommand(mTaskName) {
            @Override
            public void initRequestInterceptors() {
                // Adds a gzip Content-Encoding header to order-creation requests before handing
                // the request on to the default interceptor logic.
                mRPCClient.addRequestInterceptor(new SimpleRequestInterceptor() {
                    @Override
                    public Response2 intercept(Request2 request) throws Exception {
                        if (null != request) {
                            String url = request.getUrl();
                            // A url such as ".../mall/v4/orders/add/seckill" already contains
                            // "/mall/v4/orders/add", so both order-creation endpoints,
                            // requestAddOrder and requestSecKillAddOrder, get the header.
                            if (!TextUtils.isEmpty(url) && (url.contains("/mall/v4/orders/add")
                                    || url.contains("/mall/v4/orders/add/seckill"))) {
                                request.setHeader("Content-Encoding", "gzip");
                            }
                        }
                        return super.intercept(request);
                    }
                });
                // The custom interceptor is added before the base setup runs, so it is registered
                // whatever the base adds.
                super.initRequestInterceptors();
            }
        };
        mRPCClient.init(context);
        // Must be set before loadAreaItemsAsync below, whose worker passes context to
        // MallLocationUtils.
        this.context = context;

        searchKeyCache = new SearchKeyCache();

        // Starts building provinces, cities and districts in the background; until it finishes,
        // getProvinces, getCities and getAreas may return null.
        loadAreaItemsAsync();
    }

    private Context context;

    @Override
    public void uninit() {
        super.uninit();
    }


    /**
     * Posts a message under "key_course_pay_result" to the global message looper, with the boolean
     * stored under "key_course_pay_success_ret"; when no looper exists the call does nothing.
     */
    public static void sendCoursePayResultMsg(boolean success) {
        BTMessageLooper looper = DWMessageLoopMgr.getMessageLooper();
        if (looper != null) {
            Message m = Message.obtain();
            Bundle bundle = new Bundle();
            m.setData(bundle);
            bundle.putBoolean("key_course_pay_success_ret", success);
            looper.sendMessage("key_course_pay_result", m);
        }
    }

    /**
     * -------------------------------------------------------
     * 地址 Areas
     */
    private SparseArrayCompat<ArrayList<AreaItem>> areas;     //区Map  K市Id V AreaItem
    /**
     * Cities keyed by province id; each district list in the areas map above is keyed by its
     * parent city id, and provinces holds the top level.
     */
    private SparseArrayCompat<ArrayList<AreaItem>> cities;    //市Map   K省Id V AreaItem
    private ArrayList<AreaItem> provinces;    //省列表


    /**
     * Returns the live map, not a copy; it is null until the area load has produced at least one
     * district, and null again after deleteAll.
     */
    public SparseArrayCompat<ArrayList<AreaItem>> getAreas() {
        return areas;
    }

    public SparseArrayCompat<ArrayList<AreaItem>> getCities() {
        return cities;
    }

    public ArrayList<AreaItem> getProvinces() {
        return provinces;
    }

    /**
     * 初始化Areas, 包括 省 市 区
     */
    public void initAreaItemsSync() {
        // Runs the same build as loadAreaItemsAsync but on the calling thread. The build methods
        // append to existing lists, so callers clear first (requestMallAreaItems calls
        // clearAreaItems) to avoid duplicate entries.
        List<AreaItem> src = MallLocationUtils.getMallAreaItems(context);
        buildProvinces(src);
        buildCitiesAndAreas(src);
    }

    /**
     * Empties the three collections but keeps the objects, unlike deleteAll, which also sets them
     * to null.
     */
    public void clearAreaItems() {
        if (provinces != null) {
            provinces.clear();
        }

        if (cities != null) {
            cities.clear();
        }
        if (areas != null) {
            areas.clear();
        }
    }

    /**
     * 异步加载地址数据
     */
    private void loadAreaItemsAsync() {
        // Runs on BTInitExecutor; any exception is only printed, so a failure part way can leave
        // provinces built without cities or districts.
        BTInitExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    List<AreaItem> src = MallLocationUtils.getMallAreaItems(context);
                    buildProvinces(src);
                    buildCitiesAndAreas(src);

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * An item with supperId 0 is a province. Items are appended to the existing list, which is
     * created on the first province found; an empty or null source leaves everything unchanged.
     */
    private void buildProvinces(List<AreaItem> src) {
        if (src == null || src.isEmpty()) return;
        for (AreaItem item : src) {
            if (item != null && item.getSupperId() != null && item.getSupperId() == 0) {
                if (provinces == null) {
                    provinces = new ArrayList<AreaItem>();
                }
                provinces.add(item);
            }
        }
    }

    /**
     * Needs provinces to be built first, because isProvinceId decides between city and district;
     * with no provinces it returns without doing anything. For example, an item whose supperId 11
     * matches a province id goes into cities under 11, and an item whose supperId 1101 is not a
     * province id goes into areas under 1101.
     */
    private void buildCitiesAndAreas(List<AreaItem> src) {
        if (src == null || src.isEmpty()) return;
        if (provinces == null || provinces.isEmpty()) return;
        for (AreaItem item : src) {
            if (item == null || item.getSupperId() == null)
                continue;
            int id = item.getSupperId();
            // Skips provinces (supperId 0) and any negative parent id, so only positive parent ids
            // reach the maps.
            if (id <= 0) continue;

            if (isProvinceId(id)) {
                //市
                if (cities == null) {
                    cities = new SparseArrayCompat<ArrayList<AreaItem>>();
                }
                // Gets the list for this parent, or makes a new one, and puts it back, so each
                // parent key holds one list in source order.
                ArrayList<AreaItem> list = cities.get(id);
                if (list == null) {
                    list = new ArrayList<AreaItem>();
                }
                list.add(item);
                cities.put(id, list);
            } else {
                //区
                if (areas == null) {
                    areas = new SparseArrayCompat<ArrayList<AreaItem>>();
                }
                ArrayList<AreaItem> list = areas.get(id);
                if (list == null) {
                    list = new ArrayList<AreaItem>();
                }
                list.add(item);
                areas.put(id, list);
            }
        }
    }

    /**
     * Linear scan over provinces, so the city/district split costs one pass over provinces per
     * source item; ids of zero or below never match.
     */
    private boolean isProvinceId(int id) {
        if (provinces != null && id > 0) {
            for (AreaItem item : provinces) {
                if (item != null && item.getId() != null && item.getId() == id) {
                    return true;
                }
            }
        }
        return false;
    }

    public int getLastAlbumPos() {
        return lastAlbumPos;
    }

    public void setLastAlbumPos(int lastAlbumPos) {
        this.lastAlbumPos = lastAlbumPos;
    }


    public int getLastSelType() {
        return lastSelType;
    }

    public void setLastSelType(int lastSelType) {
        this.lastSelType = lastSelType;
    }

    public int getLastSelView() {
        return lastSelView;
    }

    public void setLastSelView(int lastSelView) {
        this.lastSelView = lastSelView;
    }

    public int getLastSelMon() {
        return lastSelMon;
    }

    public void setLastSelMon(int lastSelMon) {
        this.lastSelMon = lastSelMon;
    }

    public int getLastSelYear() {
        return lastSelYear;
    }

    public void setLastSelYear(int lastSelYear) {
        this.lastSelYear = lastSelYear;
    }

    public long getLastSelectBid() {
        return lastSelectBid;
    }

    public void setLastSelectBid(long lastSelectBid) {
        this.lastSelectBid = lastSelectBid;
    }

    public int getLastStatusPos() {
        return lastStatusPos;
    }

    public void setLastStatusPos(int lastStatusPos) {
        this.lastStatusPos = lastStatusPos;
    }

    /****************************** DB APIS STARTS *******************/
    public void deleteDB() {
        // Empties the recommend and address tables only; the area item table is left as it is.
        MallRecommItemDao.Instance().deleteAll();
        MallAddressDao.Instance().deleteAll();
    }

    /**
     * Time in milliseconds of the last successful requestMallAreaItems. It starts at 0 and is kept
     * only in memory, so needRefreshAreaItems reports true on every fresh start until a download
     * succeeds.
     */
    private long areaItemsUpdateTime = 0;//上次更新地址数据的时间


    /**
     * Resets state in memory: most caches are cleared and set to null, the last-selection fields
     * go back to their start values, and the homepage data in MallSp is removed. addressList,
     * areaHomeItems, areaRecommItems, customDataCache, cacheApplyRes, tempMallOrderList and
     * tempAddonBarInfo are not touched here.
     */
    public void deleteAll() {
        if (recommItemCache != null) {
            recommItemCache.clear();
            recommItemCache = null;
        }

        cartData = null;

        if (itemDataCache != null) {
            itemDataCache.clear();
            itemDataCache = null;
        }

        if (imgPageSetCache != null) {
            imgPageSetCache.clear();
            imgPageSetCache = null;
        }
        if (couponCache != null) {
            couponCache.clear();
            couponCache = null;
        }

        if (orderList != null) {
            orderList.clear();
            orderList = null;
        }
        if (expressMultiCache != null) {
            expressMultiCache.clear();
            expressMultiCache = null;
        }
        if (mallSearchItems != null) {
            mallSearchItems.clear();
            mallSearchItems = null;
        }

        if (sellerNameCache != null) {
            sellerNameCache.clear();
            sellerNameCache = null;
        }

        if (shopTitleCache != null) {
            shopTitleCache.clear();
            shopTitleCache = null;
        }

        if (saleCouponCache != null) {
            saleCouponCache.clear();
            saleCouponCache = null;
        }

        if (areaCouponCache != null) {
            areaCouponCache.clear();
            areaCouponCache = null;
        }


        if (provinces != null) {
            provinces.clear();
            provinces = null;
        }

        if (cities != null) {
            cities.clear();
            cities = null;
        }
        if (areas != null) {
            areas.clear();
            areas = null;
        }


        lastSelectBid = 0;
        lastStatusPos = 0;
        lastAlbumPos = 0;
        lastSelYear = 0;
        lastSelMon = 0;
        lastSelType = 1;
        lastSelView = 1;

        secKillAddOrder = false;
        // Also drops the seckill item and remind caches.
        deleteSecKillCache();

        // Removes the homepage V8 snapshot stored in MallSp by getMallHomePageDataV8.
        removeMallDataFromSpV8();

        // Cleared, not set to null, because the field is created when declared and
        // requestAddToAddOnCart reads it without a null check.
        if (addOnRequestCache != null) {
            addOnRequestCache.clear();
        }

        // Reset so that the next reload call of refreshGoodsInCard sends a new request instead of
        // returning an old id.
        goodsInCardRequestId = 0;
    }

    /**
     * Partial reset: only this did's recommend list, plus the whole cart and every cached item
     * detail.
     */
    public void clearCache(long did) {
        if (recommItemCache != null) {
            recommItemCache.remove(did);
        }
        cartData = null;
        if (itemDataCache != null) {
            itemDataCache.clear();
        }
    }

    public void clearCouponCache() {
        if (couponCache != null) {
            couponCache.clear();
            couponCache = null;
        }
    }

    public void clearOrderCache() {
        if (orderList != null) {
            orderList.clear();
            orderList = null;
        }
    }

    public void clearMallSearchItems() {
        if (mallSearchItems != null) {
            mallSearchItems.clear();
            mallSearchItems = null;
        }
    }


    /**
     * Returns the live cached list for this coupon status, or null when that status was never
     * loaded or the cache was cleared.
     */
    public ArrayList<MallCouponItem> getMallCouponList(int ovStatus) {
        if (couponCache != null) {
            return couponCache.get(ovStatus);
        }
        return null;
    }


    public ArrayList<MallOrder> getMallOrderList() {
        return orderList;
    }

    /**
     * Linear search of the cached orders; orders whose oid is null never match.
     */
    public MallOrder getMallOrder(long oid) {
        if (orderList != null) {
            for (int i = 0; i < orderList.size(); i++) {
                MallOrder item = orderList.get(i);
                if (item != null && item.getOid() != null && item.getOid() == oid)
                    return item;
            }
        }
        return null;
    }

    /**
     * 替换order
     */
    private void replaceOrderInList(MallOrder order) {
        // Replaces the first cached order with the same oid. An order not already in the cache is
        // not added, and an order with a null oid is matched against oid 0.
        if (order == null)
            return;
        long oid = 0;
        if (order.getOid() != null) {
            oid = order.getOid();
        }
        if (orderList != null) {
            for (int i = 0; i < orderList.size(); i++) {
                MallOrder item = orderList.get(i);
                if (item != null && item.getOid() != null && item.getOid() == oid) {
                    orderList.set(i, order);

                    break;
                }
            }
        }
    }

    /**
     * 删除order
     */
    private void removeOrderFromList(MallOrder delOrder) {
        // Removes only the first cached order with the same oid; a null oid is matched as 0.
        if (delOrder == null)
            return;
        long oid = 0;
        if (delOrder.getOid() != null) {
            oid = delOrder.getOid();
        }
        if (orderList != null) {
            for (int i = 0; i < orderList.size(); i++) {
                MallOrder item = orderList.get(i);
                if (item != null && item.getOid() != null && item.getOid() == oid) {
                    orderList.remove(i);
                    break;
                }
            }
        }
    }


    /**
     * Updates the cached copy in place, setting status 1 and the text from
     * str_mall_order_status_wait_seller_send_good_1, so screens see the change without reloading;
     * does nothing if the order is not cached.
     */
    public void updateOrderAfterPaySucceed(Context context, long oid) {
        if (orderList != null) {
            for (int i = 0; i < orderList.size(); i++) {
                MallOrder order = orderList.get(i);
                if (order != null && order.getOid() != null && order.getOid() == oid) {
                    order.setStatus(1);
                    order.setStatusText(context.getResources().getString(R.string.str_mall_order_status_wait_seller_send_good_1));
                    break;
                }
            }
        }
    }

    /**
     * Reads from the cache only; refreshItemDetail is what fills it.
     */
    public MallItemData getMallItemData(long numIId) {
        if (itemDataCache != null) {
            return itemDataCache.get(numIId);
        }
        return null;
    }

    public void clearMallItemData(long numIId) {
        if (itemDataCache != null) {
            itemDataCache.remove(numIId);
        }
    }

    /**
     * Creates the cache on first use and overwrites any earlier entry for the same numIId.
     */
    private void cacheItemData(MallItemData item) {
        if (item == null)
            return;
        if (itemDataCache == null) {
            itemDataCache = new LongSparseArray<MallItemData>();
        }
        long numIId = 0;
        if (item.getNumIId() != null) {
            numIId = item.getNumIId();
        }
        itemDataCache.put(numIId, item);
    }


    /**
     * Read-through cache: memory first, then the DAO, and the DAO result is stored for this did.
     * If the DAO returns null, null is stored, so the next call queries the database again.
     */
    public List<MallItemRecommend> getRecommItems(long did) {
        List<MallItemRecommend> items = null;
        if (recommItemCache != null) {
            items = recommItemCache.get(did);
            if (items != null) {
                return items;
            }
        }

        items = MallRecommItemDao.Instance().queryRecommItems(did);
        if (recommItemCache == null) {
            recommItemCache = new LongSparseArray<List<MallItemRecommend>>();
        }
        recommItemCache.put(did, items);
        return items;
    }

    // 增加recommend到缓存，已存在则不添加
    private void addRecommendToCache(long did, MallItemRecommend cur, boolean insert) {
        // Adds cur to this did's cached list unless an entry with the same numIId is already
        // there, in which case nothing changes. insert true puts it at the front, false at the
        // end.
        if (cur == null) return;
        long numIId = 0;
        if (cur.getNumIId() != null) {
            numIId = cur.getNumIId();
        }
        if (recommItemCache == null) {
            recommItemCache = new LongSparseArray<List<MallItemRecommend>>();
        }
        List<MallItemRecommend> oldList = recommItemCache.get(did);
        boolean replaced = false;

        if (oldList == null) {
            oldList = new ArrayList<MallItemRecommend>();
        } else {
            replaced = containsRecommend(oldList, numIId);
        }

        if (!replaced) {
            if (insert) {
                oldList.add(0, cur);
            } else {
                oldList.add(cur);
            }
            recommItemCache.put(did, oldList);
        }

    }

    /**
     * Removes the first cached entry with this numIId from the did's list; a missing list or item
     * changes nothing.
     */
    private void removeRecommendFromCache(long did, long numIId) {
        if (recommItemCache != null) {
            List<MallItemRecommend> oldItems = recommItemCache.get(did);
            if (oldItems == null || oldItems.isEmpty()) return;
            for (int i = 0; i < oldItems.size(); i++) {
                MallItemRecommend cur = oldItems.get(i);
                if (cur != null) {
                    if (cur.getNumIId() != null && cur.getNumIId() == numIId) {
                        oldItems.remove(i);
                        break;
                    }
                }
            }
        }
    }


    /**
     * Matches by numIId only; entries with a null numIId are skipped.
     */
    private boolean containsRecommend(List<MallItemRecommend> items, long numIId) {
        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                MallItemRecommend item = items.get(i);
                if (item != null && item.getNumIId() != null && item.getNumIId() == numIId)
                    return true;
            }
        }
        return false;
    }


    /**
     * A null list is ignored, so earlier templates for the item stay; otherwise the list replaces
     * whatever was stored for numIId.
     */
    public void addImgPageSetsToCache(long numIId, ArrayList<ImgPageSet> imgPageSets) {
        if (imgPageSets != null) {
            if (imgPageSetCache == null) {
                imgPageSetCache = new LongSparseArray<ArrayList<ImgPageSet>>();
            }
            imgPageSetCache.put(numIId, imgPageSets);
        }
    }

    public ArrayList<ImgPageSet> getImgPageSets(long numIId) {
        if (imgPageSetCache != null) {
            return imgPageSetCache.get(numIId);
        }
        return null;
    }

    /**
     * Finds the template set with the given tlsId among the numIId's cached sets; returns null
     * when nothing matches.
     */
    public ImgPageSet getImgPageSet(long numIId, long tlsId) {
        if (imgPageSetCache != null) {
            ArrayList<ImgPageSet> imgPageSets = imgPageSetCache.get(numIId);
            if (imgPageSets != null) {
                for (int i = 0; i < imgPageSets.size(); i++) {
                    ImgPageSet imgPageSet = imgPageSets.get(i);
                    if (imgPageSet != null && imgPageSet.getTlsId() != null) {
                        if (imgPageSet.getTlsId() == tlsId)
                            return imgPageSet;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Walks cart to seller groups to rebate groups to goods and returns the first good with this
     * gid. The found flag breaks out of all three loops once a match is made; the result is null
     * when the cart is not loaded or the gid is absent.
     */
    public CartGoods getGoodInCard(long gid) {
        CartGoods goodInCard = null;
        if (cartData != null) {
            List<CartSellerGoods> sellerGoodsList = cartData.getSellerGoodsList();
            if (sellerGoodsList == null)
                return null;
            boolean found = false;
            for (int i = 0; i < sellerGoodsList.size(); i++) {
                CartSellerGoods curSellerGoods = sellerGoodsList.get(i);
                if (curSellerGoods != null) {
                    List<CartRebateGroup> groupList = curSellerGoods.getGroupList();
                    if (groupList != null) {
                        for (int j = 0; j < groupList.size(); j++) {
                            CartRebateGroup group = groupList.get(j);
                            if (group != null) {
                                List<CartGoods> goods = group.getGoodsList();
                                if (goods != null) {
                                    for (int k = 0; k < goods.size(); k++) {
                                        CartGoods item = goods.get(k);
                                        if (item != null && item.getGid() != null && item.getGid() == gid) {
                                            goodInCard = item;
                                            found = true;
                                            break;
                                        }
                                    }
                                }
                            }
                            if (found) {
                                break;
                            }
                        }
                    }
                }
                if (found)
                    break;
            }
        }
        return goodInCard;
    }

    /**
     * Clamps negative counts to 0 before saving to MallSp, which is where the badge count is kept.
     */
    private void setCartCountBadge(int count) {
        if (count < 0)
            count = 0;
        MallSp.getInstance().setMallCartCount(count);
    }

    /**
     * In-memory copy of the user's shipping addresses, kept in step with the MallAddressDao table
     * by the address request methods.
     */
    private ArrayList<MallAddress> addressList;


    /**
     * Reloads from the database whenever the list is null or empty, so an empty address list
     * queries the database on every call.
     */
    public ArrayList<MallAddress> getAddresses() {
        if (addressList == null || addressList.isEmpty()) {
            addressList = MallAddressDao.Instance().queryAddresses();
        }

        return addressList;
    }

    /**
     * Looks in memory first and falls back to the DAO, so an id missing from the cached list still
     * resolves when the table has it.
     */
    public MallAddress getAddress(long id) {
        if (addressList != null) {
            for (int i = 0; i < addressList.size(); i++) {
                MallAddress address = addressList.get(i);
                if (address != null && address.getId() != null && address.getId() == id)
                    return address;
            }
        }

        return MallAddressDao.Instance().queryAddress(id);
    }

    /**
     * For each model that has templates and a propSet string, parses propSet as a JSON list of
     * MallItemProp; when a prop is named PROP_CUSTOM_NAME, that model's templates are added to the
     * result. A propSet that fails to parse is skipped. Returns null when no model qualifies.
     */
    private ArrayList<ImgPageSet> extractTemplateImgPageSets(MallItemData item) {
        ArrayList<ImgPageSet> ret = null;
        if (item != null) {
            List<MallItemModel> models = item.getModels();
            if (models != null) {
                Gson gson = GsonUtil.createGson();
                Type type = new TypeToken<List<MallItemProp>>() {
                }.getType();
                for (int i = 0; i < models.size(); i++) {
                    MallItemModel model = models.get(i);
                    if (model != null && model.getTemplates() != null && !TextUtils.isEmpty(model.getPropSet())) {
                        List<MallItemProp> propList = null;
                        try {
                            propList = gson.fromJson(model.getPropSet(), type);
                        } catch (Exception e) {
                        }
                        if (propList != null) {
                            for (int j = 0; j < propList.size(); j++) {
                                MallItemProp prop = propList.get(j);
                                if (prop != null && PROP_CUSTOM_NAME.equals(prop.getName())) {
                                    if (ret == null) {
                                        ret = new ArrayList<ImgPageSet>();
                                    }
                                    ret.addAll(model.getTemplates());
                                }
                            }
                        }
                    }
                }
            }
        }
        return ret;
    }

    /**
     * Builds a working copy of one template set's pages. Clearing first means that if the copy
     * fails, retPageList is left null instead of holding pages from an earlier run; sorting runs
     * last, on the copy.
     */
    public void copyImgPageToRetPage(long numIId, long tlsId) {
        ImgPageSet imgPageSet = getImgPageSet(numIId, tlsId);
        clearRetPageList(imgPageSet);
        copyImgPageList(imgPageSet);
        sortRetPageLayers(imgPageSet);
    }

    private void clearRetPageList(ImgPageSet imgPageSet) {
        // 重制数据
        if (imgPageSet != null) {
            imgPageSet.setRetPageList(null);
        }
    }

    /**
     * Serialising to JSON and parsing back with Gson makes new ImgPage objects, so later sorting
     * and editing of retPageList does not change the original imgPageList. A failure is only
     * printed, leaving retPageList null.
     */
    private void copyImgPageList(ImgPageSet imgPageSet) {
        Type type = new TypeToken<ArrayList<ImgPage>>() {
        }.getType();
        if (imgPageSet != null && imgPageSet.getImgPageList() != null) {
            ArrayList<ImgPage> imgPageList = imgPageSet.getImgPageList();
            try {
                String data = GsonUtil.createGson().toJson(imgPageList, type);
                ArrayList<ImgPage> imgPages = GsonUtil.createGson().fromJson(data, type);
                imgPageSet.setRetPageList(imgPages);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sorts the layers of each copied page by zorder.
     */
    private void sortRetPageLayers(ImgPageSet imgPageSet) {
        if (imgPageSet != null) {
            ArrayList<ImgPage> retPageList = imgPageSet.getRetPageList();
            // 排序层级
            if (retPageList != null && !retPageList.isEmpty()) {
                for (int i = 0; i < retPageList.size(); i++) {
                    ImgPage page = retPageList.get(i);
                    if (page != null) {
                        sortLayersByZorder(page.getImgLayerList());
                    }
                }
            }
        }
    }

    private void sortLayersByZorder(ArrayList<ImgLayer> layers) {
        if (layers != null) {
            // 层级为空时沿用上一次读到的值
            int zorder = 0;
            // Holds the zorder of the later layer; like zorder it keeps the last value read when a
            // layer has no zorder.
            int zorder2 = 0;
            int index = 0;
            // Sorts in place by comparing the layer at index with each later layer and swapping
            // when the earlier one has the larger zorder, which leaves the list in ascending
            // order. For example [3,1,2] becomes [1,3,2], then [1,2,3]. The layer at index is read
            // again in every inner pass because a swap may have changed it.
            while (index < layers.size()) {
                int innerIndex = index + 1;
                while (innerIndex < layers.size()) {
                    ImgLayer innerLayer = layers.get(index);
                    if (innerLayer != null && innerLayer.getZorder() != null) {
                        zorder = innerLayer.getZorder();
                    }
                    ImgLayer outerLayer = layers.get(innerIndex);
                    if (outerLayer != null && outerLayer.getZorder() != null) {
                        zorder2 = outerLayer.getZorder();
                    }
                    if (zorder > zorder2) {
                        Collections.swap(layers, index, innerIndex);
                    }
                    innerIndex++;
                }
                index++;
            }
        }

    }

    /**
     * Zone home items keyed by set id; refreshAreaItems replaces an entry only on reload.
     */
    private LongSparseArray<ArrayList<SaleItem>> areaHomeItems;

    public ArrayList<SaleItem> getMallAreaHomeItems(long setId) {
        if (areaHomeItems != null) {
            return areaHomeItems.get(setId);
        }
        return null;
    }

    /**
     * Zone recommend items keyed by set id; a reload replaces them, a later page appends.
     */
    private LongSparseArray<List<MallItemRecommend>> areaRecommItems;

    public List<MallItemRecommend> getAreaRecommItems(long setId) {
        if (areaRecommItems != null) {
            return areaRecommItems.get(setId);
        }
        return null;
    }

    /**
     * Drops the home and recommend items for one set id; zone coupons in areaCouponCache stay.
     */
    public void clearAreaCache(long setId) {
        if (areaHomeItems != null) {
            areaHomeItems.remove(setId);
        }
        if (areaRecommItems != null) {
            areaRecommItems.remove(setId);
        }
    }

    private LongSparseArray<String> sellerNameCache;
    private LongSparseArray<String> shopTitleCache;
    private LongSparseArray<List<SaleCouponData>> saleCouponCache;
    /**
     * Zone coupons keyed by set id, filled by refreshAreaItems and read through getAreaCouponData.
     */
    private LongSparseArray<List<SaleCouponData>> areaCouponCache;

    /**
     * Multi-package logistics responses keyed by oid, filled by refreshMallExpressMultiInfo.
     */
    private LongSparseArray<ExpressMultiDataRes> expressMultiCache; //物流缓存

    public ExpressMultiDataRes getExpressMultiDataRes(long oid) {
        if (expressMultiCache == null)
            return null;
        return expressMultiCache.get(oid);
    }

    /**
     * Returns the first item of type 0 from the zone's cached home items; only BANNER_TYPE_AREA is
     * looked up, and any other type gives null.
     */
    public SaleItem getMallSaleBannerItem(long setId, int bannerType) {
        List<SaleItem> bannerItems = null;
        if (bannerType == BANNER_TYPE_AREA)
            bannerItems = getMallAreaHomeItems(setId);
        if (bannerItems != null) {
            for (int i = 0; i < bannerItems.size(); i++) {
                SaleItem item = bannerItems.get(i);
                if (item != null && item.getType() != null && item.getType() == 0) {
                    return item;
                }
            }
        }
        return null;
    }

    //计算倒计时时间
    public long getCountdownTime(long endTime) {
        // Without a server time base, the countdown uses the device clock. Otherwise current time
        // = server time + time elapsed since the base was taken, and when that lies within one
        // minute of the device clock the device clock is used. For example, base 1,000,000 plus
        // 5,000 elapsed gives 1,005,000; a device time of 1,030,000 is 25,000 away, so 1,030,000
        // is used.
        if (serverTimeBase <= 0)
            return endTime - System.currentTimeMillis();
        long et = SystemClock.elapsedRealtime() - elapsedRealtimeBase;
        long ct = serverTimeBase + et;
        long tm = System.currentTimeMillis();
        // The one-minute window is 1 * 60 * 1000 = 60,000 ms; a difference of 60,000 or more keeps
        // the server-derived time.
        if (Math.abs(ct - tm) < 1 * 60 * 1000) {
            ct = tm;
        }
        return endTime - ct;
    }

    /**
     * Server time in milliseconds from the last successful item detail response, or 0 when that
     * response had none.
     */
    private long serverTimeBase;
    /**
     * SystemClock.elapsedRealtime() recorded together with serverTimeBase, so elapsed time is
     * measured on a clock that changes to the device time do not move.
     */
    private long elapsedRealtimeBase;

    /**
     * Same derivation as getCountdownTime but without the one-minute snap to the device clock.
     */
    public long getCurrentServerTime() {
        if (serverTimeBase <= 0)
            return System.currentTimeMillis();

        long et = SystemClock.elapsedRealtime() - elapsedRealtimeBase;
        return serverTimeBase + et;

    }

    public static final int COUPON_REQUEST_COUNT = 20;
    public static final int REQUEST_SEARCH_COUNT = 20;
    public static final int RECOMM_REQUEST_COUNT = 20;

    /**
     * Loads one page of recommend items for a did; start and did are sent only when positive. On
     * reload the DAO rows for the did are replaced in onResponse and the memory list is replaced
     * in afterResponse; without reload the page is appended in memory only.
     */
    public int refreshRecommItems(final long did, long start, final boolean reload) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("count", RECOMM_REQUEST_COUNT);
        if (start > 0) {
            params.put("start", start);
        }
        if (did > 0) {
            params.put("did", did);
        }
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int reqId, int resCode, Object retInfo) {
                if (resCode == 0) {
                    MallItemRecommendListRes res = (MallItemRecommendListRes) retInfo;
                    if (res != null) {
                        if (reload) {
                            MallRecommItemDao.Instance().deleteByDid(did);
                            MallRecommItemDao.Instance().insertRecommItems(did, res.getList());
                        }
                    }
                }
            }

            @Override
            public void afterResponse(int reqId, int resCode, Object retInfo, Bundle args) {
                if (resCode == 0) {
                    MallItemRecommendListRes res = (MallItemRecommendListRes) retInfo;

                    if (res != null) {
                        if (reload) {
                            if (recommItemCache == null) {
                                recommItemCache = new LongSparseArray<List<MallItemRecommend>>();
                            }
                            recommItemCache.put(did, res.getList());
                        } else if (res.getList() != null) {
                            if (recommItemCache == null) {
                                recommItemCache = new LongSparseArray<List<MallItemRecommend>>();
                            }
                            List<MallItemRecommend> list = recommItemCache.get(did);
                            if (list == null) {
                                list = new ArrayList<MallItemRecommend>();
                            }
                            list.addAll(res.getList());
                            recommItemCache.put(did, list);
                        }
                    }
                }
                // Put for every result, failures included, so receivers can tell whether a full
                // page came back.
                args.putInt("count", RECOMM_REQUEST_COUNT);
            }
        };

        return mRPCClient.runGetHttps("/mall/v4/mamiyin/items/get", params,
                MallItemRecommendListRes.class, listener, null);
    }

    /**
     * Id of a reload cart request still in flight, or 0 when none is pending.
     */
    private int goodsInCardRequestId = 0;

    /**
     * A reload call while another reload is pending returns the pending request id instead of
     * sending a second request. checkMids is URI-encoded before it is sent, and each successful
     * response replaces cartData.
     */
    public int refreshGoodsInCard(String checkMids, boolean checkAll, boolean reload) {
        if (reload) {
            if (goodsInCardRequestId != 0)
                return goodsInCardRequestId;
        }
        HashMap<String, Object> params = new HashMap<String, Object>();
        if (!TextUtils.isEmpty(checkMids)) {
            params.put("checkMids", CloudCommandUtils.paramURIEncode(checkMids));
        } else if (checkAll) {
            params.put("checkAll", false);
        }

        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int reqId, int resCode, Object retInfo) {
                // Clears the pending id once the reload answers, whatever its result.
                if (reload) {
                    goodsInCardRequestId = 0;
                }
            }

            @Override
            public void afterResponse(int reqId, int resCode, Object retInfo, Bundle args) {
                if (resCode == 0) {
                    SaleCartDataRes res = (SaleCartDataRes) retInfo;
                    if (res != null) {
                        cartData = res.getData();
                    }
                }
            }
        };

        int requestId = mRPCClient.runGetHttps("/mall/cart/goods/list/get/v6", params,
                SaleCartDataRes.class, listener, null);
        // Saved after the request is queued, so a reload made during that window finds a non-zero
        // id and returns it.
        if (reload) {
            goodsInCardRequestId = requestId;
        }
        return requestId;
    }

    /**
     * A null list returns 0 and sends nothing. The list is posted as the body, and any non-null
     * response replaces cartData whatever the result code.
     */
    public int requestUpdateGoodCheck(ArrayList<CartGoods> curGoodsList) {
        if (curGoodsList == null)
            return 0;
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int reqId, int resCode, Object retInfo) {

            }

            @Override
            public void afterResponse(int reqId, int resCode, Object retInfo, Bundle args) {
                if (retInfo != null) {
                    SaleCartDataRes res = (SaleCartDataRes) retInfo;
                    cartData = res.getData();
                }
            }
        };

        return mRPCClient.runPostHttps("/mall/cart/goods/check/v6", null, curGoodsList,
                SaleCartDataRes.class, listener);
    }

    /**
     * Builds update parameters from a cart good; curModelId and nexModelId both get the good's own
     * model id, so the update changes count or custom data without changing the model. A null good
     * gives null, and null fields are left out.
     */
    public HashMap<String, Object> getMallCartUpdateRequest(CartGoods good, String customData) {
        if (good == null)
            return null;
        HashMap<String, Object> params = new HashMap<>();
        if (good.getGid() != null)
            params.put("gid", good.getGid());
        if (good.getNumIId() != null)
            params.put("numIId", good.getNumIId());
        if (good.getModelId() != null) {
            params.put("curModelId", good.getModelId());
            params.put("nexModelId", good.getModelId());
        }
        if (good.getNum() != null) {
            params.put("num", good.getNum());
        }
        if (!TextUtils.isEmpty(customData)) {
            params.put("customData", customData);
        }
        return params;
    }

    /**
     * Here nexModelId is sent only when nextModelId is given, so passing null keeps the current
     * model; num is always sent.
     */
    public HashMap<String, Object> getMallCartUpdateRequest(MallGoodItem good, Long nextModelId, int num) {
        if (good == null)
            return null;
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("gid", good.gid);
        params.put("numIId", good.num_iid);
        params.put("curModelId", good.model_id);

        params.put("num", num);
        if (nextModelId != null) {
            params.put("nexModelId", nextModelId);
        }

        if (!TextUtils.isEmpty(good.custom_data)) {
            params.put("customData", good.custom_data);
        }

        return params;
    }

    /**
     * Posts parameters built by getMallCartUpdateRequest as the body; null parameters return 0
     * without a request. Any non-null response replaces cartData.
     */
    public int requestUpdateGoodCount(HashMap<String, Object> updateParams) {
        if (updateParams == null)
            return 0;

        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int reqId, int resCode, Object retInfo) {

            }

            @Override
            public void afterResponse(int reqId, int resCode, Object retInfo, Bundle args) {
                if (retInfo != null) {
                    SaleCartDataRes res = (SaleCartDataRes) retInfo;
                    cartData = res.getData();
                }
            }
        };
        return mRPCClient.runPostHttps("/mall/cart/goods/update/v6", null, updateParams,
                SaleCartDataRes.class, listener);
    }


    /**
     * On success the badge goes down by one per id, with each step read back from MallSp and
     * clamped at 0. For example, a badge of 3 with 5 ids ends at 0, not -2.
     */
    public int requestDeleteGoods(final List<String> ids) {
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int reqId, int resCode, Object retInfo) {

            }

            @Override
            public void afterResponse(int reqId, int resCode, Object retInfo, Bundle args) {
                if (retInfo != null) {
                    SaleCartDataRes res = (SaleCartDataRes) retInfo;
                    cartData = res.getData();
                }
                if (resCode == 0) {
                    if (ids != null) {
                        for (int i = 0; i < ids.size(); i++) {
                            int count = MallSp.getInstance().getMallCartCount();
                            --count;
                            if (count < 0)
                                count = 0;
                            setCartCountBadge(count);
                        }
                    }
                }
            }
        };
        return mRPCClient.runPostHttps("/mall/cart/goods/delete/v6", null, ids,
                SaleCartDataRes.class, listener);
    }

    /**
     * 搜索关键词请求
     */
    public int requestSearchHotKey(final int type, long bid) {
        // bid is sent only when positive. For types 4 and 7 the hot keys are saved in MallSp,
        // where getSaleSearchHotKeys reads them; other types are only passed on, with the type
        // echoed in args.
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("type", type);
        if (bid > 0) {
            params.put("bid", bid);
        }
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int reqId, int resCode, Object retInfo) {
                if (resCode == 0) {
                    LibSearchKeyListRes res = (LibSearchKeyListRes) retInfo;
                    if (res != null) {
                        if (type == 4 || type == 7) {
                            MallSp.getInstance().setSaleSearchHotKeys(res.getList(), type);
                        }
                    }
                }
            }

            @Override
            public void afterResponse(int reqId, int resCode, Object retInfo, Bundle args) {
                args.putInt("type", type);
            }
        };
        return mRPCClient.runGetHttps("/lib/search/hot/keys/v2", params, LibSearchKeyListRes.class, listener, null);
    }

    /**
     * Same as the full overload with addOn false.
     */
    public int refreshItemDetail(long numIId, int count, final String client) {
        return refreshItemDetail(numIId, count, false, client);
    }

    /**
     * numIId is sent as a string. A successful response resets the server-time base used by
     * getCountdownTime and getCurrentServerTime, caches the item and its template sets, and the
     * item id is echoed as "item_id" for every result.
     */
    public int refreshItemDetail(final long numIId, int count, boolean addOn, final String client) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("numIId", String.valueOf(numIId));
        if (count > 0) {
            params.put("commentCount", count);
        }
        if (!TextUtils.isEmpty(client)) {
            params.put("style", client);
        }
        params.put("addOn", addOn);
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int reqId, int resCode, Object retInfo) {

            }

            @Override
            public void afterResponse(int reqId, int resCode, Object retInfo, Bundle args) {
                if (resCode == 0) {
                    MallItemDataRes res = (MallItemDataRes) retInfo;
                    if (res != null) {
                        // A response without server time sets the base to 0, which sends the
                        // countdown methods back to the device clock.
                        if (res.getServerTime() != null)
                            serverTimeBase = res.getServerTime().getTime();
                        else
                            serverTimeBase = 0;
                        elapsedRealtimeBase = SystemClock.elapsedRealtime();
                        cacheItemData(res.getItem());
                        // When no model carries templates, the extracted list is null and
                        // addImgPageSetsToCache ignores it, so templates cached earlier for the
                        // item stay.
                        ArrayList<ImgPageSet> templateImgPageSetList = extractTemplateImgPageSets(res.getItem());
                        addImgPageSetsToCache(numIId, templateImgPageSetList);
                    }

                }
                args.putLong("item_id", numIId);
            }
        };
        return mRPCClient.runGetHttps("/mall/v4/saleItem/detail/get", params, MallItemDataRes.class, listener, null);
    }

    /**
     * The count argument is sent as the page start, while the page size is always
     * COUPON_REQUEST_COUNT. On reload a non-null list replaces the status entry; on a later page
     * it is appended to that entry.
     */
    public int refreshCouponList(final int type, long count, final boolean reload) {
        HashMap<String, Object> params = new HashMap<String, Object>();

        params.put("status", type);
        params.put("count", COUPON_REQUEST_COUNT);
        if (count > 0) {
            params.put("start", count);
        }
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int reqId, int resCode, Object retInfo) {

            }

            @Override
            public void afterResponse(int reqId, int resCode, Object retInfo, Bundle args) {
                if (resCode == 0) {
                    MallCouponItemListRes res = (MallCouponItemListRes) retInfo;
                    if (res != null) {
                        if (reload) {
                            if (res.getList() != null) {
                                if (couponCache == null) {
                                    couponCache = new SparseArrayCompat<ArrayList<MallCouponItem>>();
                                }
                                couponCache.put(type, res.getList());
                            }

                        } else if (res.getList() != null) {
                            if (couponCache == null) {
                                couponCache = new SparseArrayCompat<ArrayList<MallCouponItem>>();
                            }
                            ArrayList<MallCouponItem> list = couponCache.get(type);
                            if (list == null) {
                                list = new ArrayList<MallCouponItem>();
                            }
                            list.addAll(res.getList());
                            couponCache.put(type, list);
                        }
                    }
                }
                args.putInt("count", COUPON_REQUEST_COUNT);
                args.putInt("type", type);
            }
        };

        return mRPCClient.runGetHttps("/mall/coupon/items/get", params, MallCouponItemListRes.class, listener, null);
    }

    /**
     * Posts the mid as a query parameter; nothing is cached from the response.
     */
    public int requestAddCoupon(long mid) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("mid", mid);
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int reqId, int resCode, Object retInfo) {

            }

            @Override
            public void afterResponse(int reqId, int resCode, Object retInfo, Bundle args) {

            }
        };
        return mRPCClient.runPostHttps("/mall/coupon/item/add", params, null, MallCouponItemRes.class, listener);
    }

    /**
     * status is sent only for type 0 or above, so ORDER_STATUS_ALL asks for every status, and the
     * page size is fixed at 20. Pages of every status go into the single orderList.
     */
    public int refreshOrderList(final int type, long start, final boolean reload) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        if (type >= 0)
            params.put("status", type);
        params.put("count", 20);
        if (start > 0) {
            params.put("start", start);
        }
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int reqId, int resCode, Object retInfo) {

            }

            @Override
            public void afterResponse(int reqId, int resCode, Object retInfo, Bundle args) {
                if (resCode == 0) {
                    OrderDataRes res = (OrderDataRes) retInfo;
                    if (res != null && res.getData() != null) {
                        List<MallMiniOrder> list = res.getData().getOrders();
                        updateOrderList(list, reload);
                    }
                }
                args.putInt("count", 20);
                args.putInt("type", type);
            }
        };
        return mRPCClient.runGetHttps("/mall/order/list/get/v5", params, OrderDataRes.class, listener, null);

    }

    /**
     * A reload clears the cache before the null check, so a reload whose response has no orders
     * leaves an empty list rather than the old one. Null entries are skipped.
     */
    private void updateOrderList(List<MallMiniOrder> list, boolean reload) {
        if (orderList == null) {
            orderList = new ArrayList<MallOrder>();
        }
        if (reload)
            orderList.clear();
        if (list == null)
            return;
        for (int i = 0; i < list.size(); i++) {
            MallMiniOrder item = list.get(i);

            if (item != null)
                orderList.add(convertMiniOrder(item));
        }
    }

    /**
     * Converts without touching the cache; the local orderList hides the field of the same name.
     * Returns null for a null or empty input.
     */
    public List<MallOrder> copyOrderList(List<MallMiniOrder> list) {
        if (list == null || list.isEmpty())
            return null;
        List<MallOrder> orderList = new ArrayList<MallOrder>();
        for (int i = 0; i < list.size(); i++) {
            MallMiniOrder item = list.get(i);

            if (item != null)
                orderList.add(convertMiniOrder(item));
        }
        return orderList;
    }

    /**
     * Maps the list-level order to the full MallOrder type: the seller gets only its nick, the
     * refund status goes into reject, and goods are converted one by one with null goods skipped.
     */
    private MallOrder convertMiniOrder(MallMiniOrder item) {
        MallOrder order = new MallOrder();
        order.setOid(item.getOid());
        MallSeller seller = new MallSeller();
        seller.setNick(item.getSellerTitle());
        order.setSeller(seller);
        order.setStatus(item.getStatus());
        order.setStatusText(item.getStatusText());
        order.setNum(item.getGoodsCount());
        order.setPayment(item.getPayment());
        order.setImUrl(item.getImUrl());
        order.setSupportedPayInfos(item.getSupportedPayInfo());
        order.setTrackStatus(item.getTrackStatus());
        order.setSource(item.getSource());
        order.setReject(item.getRefundStatus());
        order.setLogTrackInfo(item.getLogTrackInfo());
        order.setAlgorithmId(item.getAlgorithmId());
        order.setEnableModifyAddress(item.getEnableModifyAddress());
        order.setFullRewardItems(item.getFullRewardItems());
        List<MallGoods> goodsList = new ArrayList<>();
        if (item.getGoodsInfo() != null && !item.getGoodsInfo().isEmpty()) {
            for (int i = 0; i < item.getGoodsInfo().size(); i++) {
                MallMiniOrderGood goods = item.getGoodsInfo().get(i);
                if (goods == null)
                    continue;
                goodsList.add(convertMiniGood(goods));
            }
        }
        order.setGoodsList(goodsList);
        return order;
    }

    /**
     * skuPropsText fills both desc and propSet, img becomes url and price becomes amount.
     */
    private MallGoods convertMiniGood(MallMiniOrderGood good) {
        MallGoods goods = new MallGoods();
        goods.setGid(good.getGid());
        goods.setNumIId(good.getNumIId());
        goods.setModelId(good.getModelId());
        goods.setUrl(good.getImg());
        goods.setTag(good.getTag());
        goods.setTitle(good.getTitle());
        goods.setAmount(good.getPrice());
        goods.setDesc(good.getSkuPropsText());
        goods.setNum(good.getCount());
        goods.setAfterSaleStatus(good.getAfterSaleStatus());
        goods.setAllowComment(good.getAllowComment());
        goods.setCustom(good.getCustom());
        goods.setLogTrackInfo(good.getLogTrackInfo());
        goods.setAlgorithmId(good.getAlgorithmId());
        goods.setPropSet(good.getSkuPropsText());

        return goods;
    }

    /**
     * oidStr is URI-encoded before sending; each returned order replaces its cached copy by oid,
     * and orders not already cached are not added.
     */
    public int refreshOrderDetail(String oidStr) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("oidStr", CloudCommandUtils.paramURIEncode(oidStr));
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int reqId, int resCode, Object retInfo) {

            }

            @Override
            public void afterResponse(int reqId, int resCode, Object retInfo, Bundle args) {
                if (resCode == 0) {
                    MallOrdersRes res = (MallOrdersRes) retInfo;
                    if (res != null) {
                        ArrayList<MallOrder> list = res.getList();
                        if (list != null) {
                            for (int i = 0; i < list.size(); i++) {
                                MallOrder order = list.get(i);
                                if (order == null)
                                    continue;
                                replaceOrderInList(order);
                            }
                        }
                    }
                }
            }
        };

        return mRPCClient.runGetHttps("/mall/v4/orders/detail/get", params, MallOrdersRes.class, listener, null);

    }

    /**
     * The id list is posted as the body. On success the orders the server returns, not the ids
     * sent, are removed from the cache; the ids are echoed as "ids" for every result.
     */
    public int requestDeleteOrder(final ArrayList<String> ids) {
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int reqId, int resCode, Object retInfo) {

            }

            @Override
            public void afterResponse(int reqId, int resCode, Object retInfo, Bundle args) {
                if (resCode == 0) {
                    MallOrderListRes res = (MallOrderListRes) retInfo;
                    if (res != null) {
                        List<MallOrder> list = res.getList();
                        if (list != null) {
                            for (int i = 0; i < list.size(); i++) {
                                MallOrder order = list.get(i);
                                if (order == null)
                                    continue;
                                removeOrderFromList(order);
                            }
                        }
                    }
                }

                args.putStringArrayList("ids", ids);
            }
        };
        return mRPCClient.runPostHttps("/mall/v4/orders/delete", null, ids,
                MallOrderListRes.class, listener);
    }

    //取消订单
    public int requestCancelOrder(final long oid, String remark) {
        // The query map stays empty and the cancel request travels as the body; returned orders
        // replace cached ones, and oid is echoed under "order".
        HashMap<String, Object> params = new HashMap<String, Object>();

        MallOrderCancelRequest dataObj = new MallOrderCancelRequest();
        dataObj.setOid(oid);
        dataObj.setRemark(remark);
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int reqId, int resCode, Object retInfo) {

            }

            @Override
            public void afterResponse(int reqId, int resCode, Object retInfo, Bundle args) {
                if (resCode == 0) {
                    MallOrderListRes res = (MallOrderListRes) retInfo;
                    if (res != null) {
                        List<MallOrder> list = res.getList();
                        if (list != null) {
                            for (int i = 0; i < list.size(); i++) {
                                MallOrder order = list.get(i);
                                if (order == null)
                                    continue;
                                replaceOrderInList(order);
                            }
                        }
                    }
                }

                args.putLong("order", oid);
            }
        };

        return mRPCClient.runPostHttps("/mall/v5/orders/cancel", params, dataObj, MallOrderListRes.class, listener);
    }

    /**
     * Posts the update data as the body and replaces cached orders with the updated ones that come
     * back.
     */
    public int requestUpdateOrders(MallOrdersData data) {
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int reqId, int resCode, Object retInfo) {

            }

            @Override
            public void afterResponse(int reqId, int resCode, Object retInfo, Bundle args) {
                if (resCode == 0) {
                    MallOrdersRes res = (MallOrdersRes) retInfo;
                    if (res != null) {
                        List<MallOrder> list = res.getList();
                        if (list != null) {
                            for (int i = 0; i < list.size(); i++) {
                                MallOrder order = list.get(i);
                                if (order == null)
                                    continue;
                                replaceOrderInList(order);

                            }
                        }
                    }
                }

            }
        };
        return mRPCClient.runPostHttps("/mall/v4/orders/update", null, data,
                MallOrdersRes.class, listener);
    }

    /**
     * onResponse rewrites the address table from the response; afterResponse clears and refills
     * the existing list object, so code holding a reference from getAddresses sees the new
     * content.
     */
    public int refreshAddresses() {
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int reqId, int resCode, Object retInfo) {

                if (resCode == 0) {
                    MallAddressListRes res = (MallAddressListRes) retInfo;
                    if (res != null) {
                        MallAddressDao.Instance().deleteAll();
                        MallAddressDao.Instance().insertAddresses(res.getList());
                    }
                }
            }

            @Override
            public void afterResponse(int reqId, int resCode, Object retInfo, Bundle args) {
                if (resCode == 0) {
                    MallAddressListRes res = (MallAddressListRes) retInfo;
                    if (res != null) {
                        if (addressList == null) {
                            addressList = new ArrayList<MallAddress>();
                        }
                        addressList.clear();
                        if (res.getList() != null)
                            addressList.addAll(res.getList());
                    }
                }
            }
        };
        return mRPCClient.runGetHttps("/mall/receiver/address/list/get", null, MallAddressListRes.class, listener, null);
    }

    /**
     * position is used as an address id: in the database that address is first marked non-default,
     * then the server's version is written. In memory the matching entry is replaced, and if the
     * new address is default every other entry loses its default flag.
     */
    public int requestUpdateAddress(final long position, final MallAddress address) {
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int reqId, int resCode, Object retInfo) {

                if (resCode == 0) {
                    MallAddressRes res = (MallAddressRes) retInfo;
                    if (res != null) {
                        MallAddress curAddress = MallAddressDao.Instance().queryAddress(position);
                        if (curAddress != null) {
                            curAddress.setIsDefault(false);
                            MallAddressDao.Instance().updateAddress(curAddress);
                        }
                        if (res.getAddress() != null)
                            MallAddressDao.Instance().updateAddress(res.getAddress());
                    }
                }
            }

            @Override
            public void afterResponse(int reqId, int resCode, Object retInfo, Bundle args) {
                if (resCode == 0) {
                    MallAddressRes res = (MallAddressRes) retInfo;
                    if (res != null) {
                        MallAddress address = res.getAddress();
                        long addressId = 0;
                        boolean isDefault = false;
                        if (address != null) {
                            if (address.getId() != null) {
                                addressId = address.getId();
                            }
                            if (address.getIsDefault() != null) {
                                isDefault = address.getIsDefault();
                            }
                        }

                        if (addressList != null) {
                            for (int i = 0; i < addressList.size(); i++) {
                                MallAddress curAddress = addressList.get(i);
                                if (curAddress != null && curAddress.getId() != null) {
                                    if (curAddress.getId() == addressId) {
                                        addressList.set(i, address);
                                        // Stops at the match only for a non-default address; a new
                                        // default has to continue through the whole list to clear
                                        // the flag on the others.
                                        if (!isDefault)
                                            break;//查询更新之后不用继续
                                    } else {
                                        if (isDefault)
                                            curAddress.setIsDefault(false);//更新其他信息
                                    }
                                }
                            }
                        }
                    }
                }
            }
        };
        return mRPCClient.runPostHttps("/mall/address/update", null, address,
                MallAddressRes.class, listener);
    }

    /**
     * position is sent as the "id" of the address to remove; on success the row goes from the
     * database and the first matching entry from the list.
     */
    public int requestDeleteAddress(final long position) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("id", position);
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int reqId, int resCode, Object retInfo) {

                if (resCode == 0) {

                    MallAddressDao.Instance().deleteAddress(position);

                }
            }

            @Override
            public void afterResponse(int reqId, int resCode, Object retInfo, Bundle args) {
                if (resCode == 0) {

                    if (addressList != null) {
                        for (int i = 0; i < addressList.size(); i++) {
                            MallAddress curAddress = addressList.get(i);
                            if (curAddress != null && curAddress.getId() != null) {
                                if (curAddress.getId() == position) {
                                    addressList.remove(i);
                                    break;
                                }
                            }
                        }
                    }

                }

            }
        };
        return mRPCClient.runPostHttps("/mall/address/remove", params, null,
                MallAddressRes.class, listener);
    }

    /**
     * On success the server's address is inserted into the table and put at the front of the
     * in-memory list.
     */
    public int requestAddAddress(final MallAddress address) {
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int reqId, int resCode, Object retInfo) {

                if (resCode == 0) {
                    MallAddressRes res = (MallAddressRes) retInfo;
                    if (res != null) {
                        MallAddressDao.Instance().insertAddress(res.getAddress());
                    }
                }
            }

            @Override
            public void afterResponse(int reqId, int resCode, Object retInfo, Bundle args) {
                if (resCode == 0) {
                    MallAddressRes res = (MallAddressRes) retInfo;
                    if (res != null && res.getAddress() != null) {
                        if (addressList == null) {
                            addressList = new ArrayList<MallAddress>();
                        }
                        addressList.add(0, res.getAddress());

                    }
                }
            }
        };
        return mRPCClient.runPostHttps("/mall/address/add", null, address,
                MallAddressRes.class, listener);
    }

    /**
     * Sets the goods cart count state in MallSp to 1 only while it is 0; any other value stays.
     */
    private void ensureCartCountState() {
        MallSp msp = MallSp.getInstance();
        int count = msp.getGoodsCartCountState();
        if (count == 0) {
            msp.updateGoodsCartCountState(1);
        }
    }

    /**
     * On success a cart refresh broadcast goes out, the badge takes the server cart count when
     * given, and the count state is raised from 0; justBack is echoed as "need_back" for every
     * result.
     */
    public int requestAddGoodToCard(final MallGoods good, final boolean justBack) {

        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int reqId, int resCode, Object retInfo) {

            }

            @Override
            public void afterResponse(int reqId, int resCode, Object retInfo, Bundle args) {
                if (resCode == 0) {
                    MallGoodsRes res = (MallGoodsRes) retInfo;
                    if (res != null) {

                        sendRefreshGoodCard();

                        Integer count = res.getCartCount();
                        if (count != null) {
                            setCartCountBadge(count);
                        }
                    }
                    ensureCartCountState();
                }
                args.putBoolean("need_back", justBack);

            }
        };

        return mRPCClient.runPostHttps("/mall/v4/goods/add", null, good,
                MallGoodsRes.class, listener);
    }

    /**
     * List variant posted to the v5 endpoint; on success it broadcasts a refresh and sets the
     * badge from the server count.
     */
    public int requestAddGoodListToCard(final List<MallGoods> goods, final boolean justBack) {

        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int reqId, int resCode, Object retInfo) {

            }

            @Override
            public void afterResponse(int reqId, int resCode, Object retInfo, Bundle args) {
                if (resCode == 0) {
                    MallGoodsRes res = (MallGoodsRes) retInfo;
                    if (res != null) {

                        sendRefreshGoodCard();

                        Integer count = res.getCartCount();
                        if (count != null) {
                            setCartCountBadge(count);
                        }
                    }
                }
                args.putBoolean("need_back", justBack);

            }
        };

        return mRPCClient.runPostHttps("/mall/v5/goodsList/add", null, goods,
                MallGoodsRes.class, listener);
    }

    /**
     * Fetches the orders that used coupon cpid and replaces their cached copies.
     */
    public int refreshCoupnUsedOrders(long couponId) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("cpid", couponId);
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int reqId, int resCode, Object retInfo) {

            }

            @Override
            public void afterResponse(int reqId, int resCode, Object retInfo, Bundle args) {
                if (resCode == 0) {
                    MallOrdersRes res = (MallOrdersRes) retInfo;
                    if (res != null) {
                        ArrayList<MallOrder> list = res.getList();
                        if (list != null) {
                            for (int i = 0; i < list.size(); i++) {
                                MallOrder order = list.get(i);
                                if (order == null)
                                    continue;
                                replaceOrderInList(order);
                            }
                        }
                    }
                }
            }
        };
        return mRPCClient.runGetHttps("/mall/v4/coupon/used/orders/get", params, MallOrdersRes.class, listener, null);
    }

    /**
     * Posts the order list to the endpoint that the interceptor in init marks with the gzip
     * header; the response is not cached here.
     */
    public int requestAddOrder(MallOrderList order) {
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int reqId, int resCode, Object retInfo) {

            }

            @Override
            public void afterResponse(int reqId, int resCode, Object retInfo, Bundle args) {

            }
        };

        return mRPCClient.runPostHttps("/mall/v4/orders/add", null, order,
                MallOrdersRes.class, listener);
    }

    /**
     * Seckill order creation; its url also contains the plain add path, so it gets the same gzip
     * header.
     */
    public int requestSecKillAddOrder(MallOrderList order) {
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int reqId, int resCode, Object retInfo) {

            }

            @Override
            public void afterResponse(int reqId, int resCode, Object retInfo, Bundle args) {

            }
        };

        return mRPCClient.runPostHttps("/mall/v4/orders/add/seckill", null, order,
                MallOrdersRes.class, listener);
    }

    /**
     * 确认下单
     */
    public int requestPrepareOrder(List<CartGoods> curGoodsList) {
        // A null list returns 0 and sends nothing; the goods are posted as the body and the result
        // is passed on untouched.
        if (curGoodsList == null) return 0;
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int reqId, int resCode, Object retInfo) {

            }

            @Override
            public void afterResponse(int reqId, int resCode, Object retInfo, Bundle args) {

            }
        };

        return mRPCClient.runPostHttps("/mall/v4/orders/prepare", null, curGoodsList,
                MallOrderGroupRes.class, listener);
    }

    /**
     * Confirms an order and replaces cached copies with returned orders; oid and isdetail are
     * echoed for every result.
     */
    public int requestConfirmOrder(final long oid, final boolean isdetail) {

        final HashMap<String, Object> params = new HashMap<>();
        params.put("oid", oid);
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int reqId, int resCode, Object retInfo) {

            }

            @Override
            public void afterResponse(int reqId, int resCode, Object retInfo, Bundle args) {
                if (resCode == 0) {
                    MallOrdersRes res = (MallOrdersRes) retInfo;
                    if (res != null) {
                        ArrayList<MallOrder> list = res.getList();
                        if (list != null) {
                            for (int i = 0; i < list.size(); i++) {
                                MallOrder order = list.get(i);
                                if (order == null)
                                    continue;
                                replaceOrderInList(order);
                            }
                        }
                    }
                }
                args.putLong("item_id", oid);
                args.putBoolean("isdetail", isdetail);
            }
        };
        return mRPCClient.runPostHttps("/mall/v4/order/confirm", params, null, MallOrdersRes.class, listener);
    }


    /**
     * aid -1 leaves the aid parameter out. On success each returned order's cached copy gets
     * status 0 and the new supported pay infos; item_id carries oid for every result.
     */
    public int requestAddTrade(MallTrade trade, final long oid, final boolean fromCart, final boolean justBack, long aid) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        if (aid != -1)
            params.put("aid", aid);
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int reqId, int resCode, Object retInfo) {

            }

            @Override
            public void afterResponse(int reqId, int resCode, Object retInfo, Bundle args) {
                if (resCode == 0) {
                    MallTradeRes res = (MallTradeRes) retInfo;
                    if (res != null) {
                        MallTrade trade = res.getTrade();
                        if (trade != null) {
                            List<MallOrder> list = trade.getOrders();
                            if (list != null) {
                                for (int i = 0; i < list.size(); i++) {
                                    MallOrder order = list.get(i);
                                    if (order == null)
                                        continue;
                                    long identify = 0;
                                    if (order.getOid() != null) {
                                        identify = order.getOid();
                                    }


                                    // Only the status and pay infos of the cached order change;
                                    // the rest of the cached order stays as it was.
                                    if (orderList != null) {
                                        for (int j = 0; j < orderList.size(); j++) {
                                            MallOrder item = orderList.get(j);
                                            if (item != null && item.getOid() != null && item.getOid() == identify) {
                                                item.setStatus(0);
                                                item.setSupportedPayInfos(order.getSupportedPayInfos());
                                                break;
                                            }
                                        }
                                    }

                                    // Only when the trade comes neither from the cart nor from a
                                    // just-back flow does the badge go down by the number of
                                    // goods, clamped at 0 (badge 5 with 2 goods gives 3), and the
                                    // cart screens get a refresh broadcast.
                                    if (!fromCart && !justBack) {
                                        List<MallGoods> goods = order.getGoodsList();
                                        //更新购物车数量

                                        if (goods != null && !goods.isEmpty()) {
                                            int count = MallSp.getInstance().getMallCartCount();
                                            count -= goods.size();
                                            if (count < 0)
                                                count = 0;
                                            setCartCountBadge(count);
                                        }
                                        //更新购物车界面
                                        sendRefreshGoodCard();
                                    }
                                }
                            }
                        }
                    }
                }
                args.putLong("item_id", oid);
            }
        };
        return mRPCClient.runPostHttps("/mall/v5/trade/add", params, trade, MallTradeRes.class, listener);
    }

    /**
     * Local broadcast with action "refresh_good_card"; receivers reload the cart.
     */
    public void sendRefreshGoodCard() {
        Intent intent = new Intent("refresh_good_card");
        DWBroadcastMgr.getInstance().sendLocalBroadcast(intent);
    }


    /**
     * type is always 0 and fromOrder is sent as onlyLogistics; nothing is cached.
     */
    public int requestLogisticsInfo(final long oid, boolean fromOrder) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("type", 0);
        params.put("oid", oid);
        params.put("onlyLogistics", fromOrder);
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int reqId, int resCode, Object retInfo) {

            }

            @Override
            public void afterResponse(int reqId, int resCode, Object retInfo, Bundle args) {

            }
        };
        return mRPCClient.runGetHttps("/mall/v4/logistics/get", params, MallLogisticsRes.class, listener, null);

    }


    /**
     * Caches the whole response under oid, where getExpressMultiDataRes reads it.
     */
    public int refreshMallExpressMultiInfo(final long oid) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("oid", oid);
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int reqId, int resCode, Object retInfo) {

            }

            @Override
            public void afterResponse(int reqId, int resCode, Object retInfo, Bundle args) {
                if (resCode == 0) {
                    ExpressMultiDataRes res = (ExpressMultiDataRes) retInfo;
                    if (res != null) {
                        if (expressMultiCache == null)
                            expressMultiCache = new LongSparseArray<ExpressMultiDataRes>();
                        expressMultiCache.put(oid, res);

                    }
                }
            }
        };
        return mRPCClient.runGetHttps("/mall/express/multi/info/get", params, ExpressMultiDataRes.class, listener, null);


    }

    /**
     * One page of liked items, stored under DIRECTORY_USER_LIKE: reload replaces the list, a later
     * page appends a non-null page.
     */
    public int refreshUserLikeList(boolean validStatus, long start, final boolean reload) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("count", RECOMM_REQUEST_COUNT);
        params.put("onlyValid", validStatus);
        if (start > 0) {
            params.put("start", start);
        }
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int reqId, int resCode, Object retInfo) {

            }

            @Override
            public void afterResponse(int reqId, int resCode, Object retInfo, Bundle args) {
                if (resCode == 0) {
                    MallItemRecommendListRes res = (MallItemRecommendListRes) retInfo;
                    if (res != null) {
                        if (reload) {
                            if (recommItemCache == null) {
                                recommItemCache = new LongSparseArray<List<MallItemRecommend>>();
                            }
                            recommItemCache.put(DIRECTORY_USER_LIKE, res.getList());
                        } else if (res.getList() != null) {
                            if (recommItemCache == null) {
                                recommItemCache = new LongSparseArray<List<MallItemRecommend>>();
                            }
                            List<MallItemRecommend> list = recommItemCache.get(DIRECTORY_USER_LIKE);
                            if (list == null) {
                                list = new ArrayList<MallItemRecommend>();
                            }
                            list.addAll(res.getList());
                            recommItemCache.put(DIRECTORY_USER_LIKE, list);
                        }
                    }
                }
                args.putInt("count", RECOMM_REQUEST_COUNT);
            }
        };

        return mRPCClient.runGetHttps("/mall/v4/user/like/items/get", params, MallItemRecommendListRes.class, listener, null);
    }

    /**
     * Each item the server returns is put at the front of the liked list, and items already there
     * by numIId are skipped.
     */
    public int requestUserLikeAdd(final long numIId) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("numIId", numIId);
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int reqId, int resCode, Object retInfo) {

            }

            @Override
            public void afterResponse(int reqId, int resCode, Object retInfo, Bundle args) {
                if (resCode == 0) {
                    MallItemRecommendListRes res = (MallItemRecommendListRes) retInfo;
                    if (res != null && res.getList() != null && !res.getList().isEmpty()) {
                        ArrayList<MallItemRecommend> list = res.getList();
                        for (int i = 0; i < list.size(); i++) {
                            addRecommendToCache(DIRECTORY_USER_LIKE, list.get(i), true);
                        }
                    }
                }
                args.putInt("count", RECOMM_REQUEST_COUNT);
            }

        };

        return mRPCClient.runPostHttps("/mall/user/like/item/add", params, null, MallItemRecommendListRes.class, listener);
    }

    /**
     * On success the item is removed from the cached liked list; the server response holds no
     * list.
     */
    public int requestUserLikeDelete(final long numIId) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("numIId", numIId);
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int reqId, int resCode, Object retInfo) {

            }

            @Override
            public void afterResponse(int reqId, int resCode, Object retInfo, Bundle args) {
                if (resCode == 0) {
                    removeRecommendFromCache(DIRECTORY_USER_LIKE, numIId);
                }
                args.putInt("count", RECOMM_REQUEST_COUNT);
            }
        };

        return mRPCClient.runPostHttps("/mall/user/like/item/delete", params, null, CommonRes.class, listener);
    }

    /**
     * A reload replaces the set's home items and recommends, and replaces its coupons when the
     * response has any. A later page appends recommends, and coupons only within that same branch,
     * so coupons are not appended when recommends is null. The first stored coupon list is the
     * response's own list and grows in place.
     */
    public int refreshAreaItems(long setIId, long count, final boolean reload, String mLogTrackInfo) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("count", RECOMM_REQUEST_COUNT);
        params.put("setid", setIId);
        if (!TextUtils.isEmpty(mLogTrackInfo)) {
            params.put("logTrackInfo", mLogTrackInfo);
        }
        if (count > 0) {
            params.put("start", count);
        }

        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int reqId, int resCode, Object retInfo) {

            }

            @Override
            public void afterResponse(int reqId, int resCode, Object retInfo, Bundle args) {
                if (resCode == 0) {
                    SaleItemsListRes res = (SaleItemsListRes) retInfo;
                    if (res != null) {
                        if (areaCouponCache == null) {
                            areaCouponCache = new LongSparseArray<List<SaleCouponData>>(5);
                        }
                        if (reload) {
                            if (areaHomeItems == null) {
                                areaHomeItems = new LongSparseArray<>();
                            }
                            areaHomeItems.put(setIId, res.getItems());
                            if (areaRecommItems == null) {
                                areaRecommItems = new LongSparseArray<List<MallItemRecommend>>();
                            }
                            areaRecommItems.put(setIId, res.getRecommends());
                            if (res.getCouponDatas() != null) {
                                areaCouponCache.put(setIId, res.getCouponDatas());
                            }
                        } else if (res.getRecommends() != null) {
                            if (areaRecommItems == null) {
                                areaRecommItems = new LongSparseArray<List<MallItemRecommend>>();
                            }
                            List<MallItemRecommend> list = areaRecommItems.get(setIId);
                            if (list == null) {
                                list = new ArrayList<MallItemRecommend>();
                            }
                            list.addAll(res.getRecommends());
                            areaRecommItems.put(setIId, list);
                            if (res.getCouponDatas() != null) {
                                List<SaleCouponData> cp = areaCouponCache.get(setIId);
                                if (cp == null) {
                                    cp = res.getCouponDatas();
                                } else {
                                    cp.addAll(res.getCouponDatas());
                                }
                                areaCouponCache.put(setIId, cp);
                            }
                        }
                    }
                }
                args.putInt("count", RECOMM_REQUEST_COUNT);
            }
        };

        return mRPCClient.runGetHttps("/mall/v4/set/items/get", params, SaleItemsListRes.class, listener, null);
    }

    /**
     * start is always sent, even 0; refresh and fromCommentTag are only echoed in args for the
     * receiver.
     */
    public int requestGoodsCommentList(final long numIId, long start, final boolean refresh, int tagId, boolean fromCommentTag) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("numIId", numIId);
        params.put("count", COMMENT_REQUEST_COUNT);
        params.put("start", start);
        params.put("tagId", tagId);//评价
        final boolean formWhichMall = fromCommentTag;
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int reqId, int resCode, Object retInfo) {

            }

            @Override
            public void afterResponse(int reqId, int resCode, Object retInfo, Bundle args) {
                args.putInt("count", COMMENT_REQUEST_COUNT);
                args.putBoolean("refresh", refresh);
                args.putBoolean("key_from_comment_tag", formWhichMall);

            }
        };

        return mRPCClient.runGetHttps("/mall/v5/item/detail/comments/get", params, MallItemCommentListRes.class, listener, null);
    }

    /**
     * The request id is echoed into args before the result check; a successful count sets the
     * badge.
     */
    public int requestGoodsCount() {
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int reqId, int resCode, Object retInfo) {

            }

            @Override
            public void afterResponse(int reqId, int resCode, Object retInfo, Bundle args) {
                args.putInt("requestId", reqId);
                if (resCode == 0) {
                    MallGoodsCountRes res = (MallGoodsCountRes) retInfo;
                    if (res != null) {
                        Integer count = res.getCount();

                        if (count != null) {
                            setCartCountBadge(count);
                        }
                    }
                }
            }
        };
        return mRPCClient.runGetHttps("/mall/v4/goods/count", null, MallGoodsCountRes.class, listener, null);
    }

    /**
     * 评论
     */
    public int addOrderComment(final long orderId, MallItemCommentAddCommentInput dataObj) {
        // On success every good of the matching cached order gets allowComment false, not only the
        // good that was commented on.
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int reqId, int resCode, Object retInfo) {

            }

            @Override
            public void afterResponse(int reqId, int resCode, Object retInfo, Bundle args) {
                if (resCode == 0) {
                    if (orderList != null) {
                        for (int i = 0; i < orderList.size(); i++) {
                            MallOrder order = orderList.get(i);
                            if (order != null && order.getOid() != null) {
                                if (order.getOid() == orderId) {
                                    List<MallGoods> goods = order.getGoodsList();
                                    if (goods != null) {
                                        for (int j = 0; j < goods.size(); j++) {
                                            MallGoods curGood = goods.get(j);
                                            if (curGood != null) {
                                                curGood.setAllowComment(false);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                args.putLong("mall_order_id", orderId);
            }
        };

        return mRPCClient.runPostHttps("/mall/v5/comment/add", null, dataObj,
                CommonRes.class, listener);
    }

    /**
     * 评论的点赞功能
     */
    public int addCommentPraise(final long commentId, final boolean likeNum) {
        // The like flag is sent as 1 or 0; the comment id and flag are echoed in args.
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("commentid", commentId);
        params.put("like", likeNum ? 1 : 0);
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int reqId, int resCode, Object retInfo) {

            }

            @Override
            public void afterResponse(int reqId, int resCode, Object retInfo, Bundle args) {
                args.putLong("mall_comment_id", commentId);
                args.putBoolean("mall_comment_like", likeNum);
            }
        };
        return mRPCClient.runPostHttps("/mall/items/comment/like/add",
                params, null, CommonRes.class, listener);
    }



    /**
     * 售后信息
     */
    private AfterSaleApplyRes cacheApplyRes;


    /**
     * Holds the last successful requestSaleAfterApplyGet response until clearCacheApplyRes or a
     * new success.
     */
    public AfterSaleApplyRes getCacheApplyRes() {
        return cacheApplyRes;
    }

    public void clearCacheApplyRes() {
        cacheApplyRes = null;
    }

    public List<SearchItem> getMallSearchItems() {
        return mallSearchItems;
    }


    /**
     * 获取专区优惠券数据
     */
    public List<SaleCouponData> getAreaCouponData(long setId) {
        // Returns the live coupon list for the zone set, or null when refreshAreaItems has not
        // loaded it.
        if (areaCouponCache != null) {
            return areaCouponCache.get(setId);
        }
        return null;
    }

    /**
     * 迁移历史搜索记录
     */
    public void transMoveSearchRecords() {
        // Runs in the background: history lists 2 and 15 become search types 4 and 7, and the
        // result is saved even when both are empty.
        BTExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                List<HistoryDao.HistoryObj> qbbItems = null;
                List<HistoryDao.HistoryObj> malliItems = null;
                qbbItems = HistoryDao.Instance().queryList(2);
                malliItems = HistoryDao.Instance().queryList(15);
                ArrayList<SearchKeyCache.SearchKeyModel> receiveSearchKeys = new ArrayList<SearchKeyCache.SearchKeyModel>();
                //参数1，原集合；2，源数据；3，搜索类型
                appendSearchModel(receiveSearchKeys, qbbItems, 4);
                appendSearchModel(receiveSearchKeys, malliItems, 7);
                searchKeyCache.setAndSaveSearchModelList(receiveSearchKeys);
            }

            // Each non-empty history list becomes one model holding its non-empty keys; an empty
            // or null list adds nothing.
            private void appendSearchModel(List<SearchKeyCache.SearchKeyModel> searchKeys, List<HistoryDao.HistoryObj> list, int type) {
                if (list == null || list.isEmpty()) return;
                SearchKeyCache.SearchKeyModel searchKey = new SearchKeyCache.SearchKeyModel();
                searchKey.searchType = type;
                searchKey.searchList = new ArrayList<>();
                for (HistoryDao.HistoryObj item : list) {
                    if (item == null)
                        continue;
                    if (!TextUtils.isEmpty(item.key)) {
                        searchKey.searchList.add(item.key);
                    }
                }
                searchKeys.add(searchKey);
            }
        });
    }

    /**
     * Each call delegates to searchKeyCache, so it works only after init.
     */
    public List<String> getMallSearchKeys(int type) {
        return searchKeyCache.getSearchKeyList(type);
    }

    public void addSearchKey(String keys, int type) {
        searchKeyCache.addSearchKey(type, keys);
    }


    public void deleteMallSearchKeys(int type) {
        searchKeyCache.clearSearchKeyList(type);
    }

    /**
     * Reads the hot keys saved by requestSearchHotKey; only types 4 and 7 are ever saved there.
     */
    public List<LibSearchKey> getSaleSearchHotKeys(int type) {
        return MallSp.getInstance().getSaleSearchHotKeys(type);
    }


    /**
     * type and a positive start go as query parameters and the key as the body. A first page
     * replaces the results only when the list is non-null, so an empty response keeps the old
     * results; a later page appends.
     */
    public int requestMallSearch(int type, String key, final int start) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("type", type);
        if (start > 0) {
            params.put("start", start);
        }
        SearchKey searKey = new SearchKey();
        searKey.setKey(key);

        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int reqId, int resCode, Object retInfo) {

            }

            @Override
            public void afterResponse(int reqId, int resCode, Object retInfo, Bundle args) {
                if (resCode == 0) {
                    SaleSearchItemListRes res = (SaleSearchItemListRes) retInfo;
                    if (res != null) {
                        if (start > 0) {
                            if (res.getList() != null) {
                                if (mallSearchItems != null) {
                                    mallSearchItems.addAll(res.getList());
                                } else {
                                    mallSearchItems = res.getList();
                                }
                            }
                        } else {
                            if (res.getList() != null) {
                                mallSearchItems = res.getList();
                            }
                        }
                    }
                }
                args.putInt("count", REQUEST_SEARCH_COUNT);
            }
        };

        return mRPCClient.runPostHttps("/mall/v5/goods/search", params, searKey, SaleSearchItemListRes.class, listener);
    }


    /**
     * Only the coupon identify string is sent; mid and did are echoed in args so the receiver
     * knows which coupon was taken.
     */
    public int requestCouponGet(final long mid, final long did, final String identify) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("couponIdentify", identify);
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int reqId, int resCode, Object retInfo) {

            }

            @Override
            public void afterResponse(int reqId, int resCode, Object retInfo, Bundle args) {
                args.putLong("mall_did", did);
                args.putLong("mall_coupon_id", mid);
            }
        };

        return mRPCClient.runPostHttps("/mall/v5/sale/coupons/receive", params, null, CommonRes.class, listener);
    }

    //专区优惠券
    public int requestAreaCouponGet(final long mid, final long setId, final String identify) {
        // Same endpoint as requestCouponGet; it differs only in echoing the zone set id under
        // "mall_setid".
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("couponIdentify", identify);
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int reqId, int resCode, Object retInfo) {

            }

            @Override
            public void afterResponse(int reqId, int resCode, Object retInfo, Bundle args) {
                args.putLong("mall_setid", setId);
                args.putLong("mall_coupon_id", mid);
            }
        };

        return mRPCClient.runPostHttps("/mall/v5/sale/coupons/receive", params, null, CommonRes.class, listener);
    }


    /**
     * Reads the trade pay result with a GET; reportPayResult sends the same parameters by POST to
     * a different path.
     */
    public int requestTradePayResult(long tid, final int payStatus) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("tid", tid);
        params.put("payStatus", payStatus);
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int reqId, int resCode, Object retInfo) {

            }

            @Override
            public void afterResponse(int reqId, int resCode, Object retInfo, Bundle args) {
            }
        };
        return mRPCClient.runGetHttps("/mall/v4/trade/result/get", params, TradePayResultRes.class, listener, null);

    }


    /**
     * Posts tid to the pay endpoint and echoes the trade id, order id and log track info in args.
     */
    public int payFreeTrade(long tid, final long orderId, final String logTrackInfo) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("tid", tid);

        final long _tid = tid;
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int reqId, int resCode, Object retInfo) {

            }

            @Override
            public void afterResponse(int reqId, int resCode, Object retInfo, Bundle args) {
                args.putLong("mall_trade_id", _tid);
                args.putLong("mall_order_id", orderId);
                args.putString("mall_log_track_info", logTrackInfo);
            }
        };

        return mRPCClient.runPostHttps("/pay/trade", params, null, CommonRes.class, listener);

    }

    /**
     * Result callback: the result code, the request id, the uploaded FileData when there is one,
     * and the original file path.
     */
    public interface FileUploadListener {
        void onFileUpload(int resultCode, int requestId, FileData fileData, String filePath);
    }

    /**
     * The temp file gets the source's type as its suffix, or ".jpg" when the format probe reports
     * HEIF. If no temp file can be made, the listener gets code 100 with request id 0 and 0 is
     * returned.
     */
    public int uploadAfterSaleApply(final String url, final FileUploadListener listener) {
        File file = null;
        String fileex = FileUtils.getFileType(url);
        if (fileex == null)
            fileex = null;
        // A probe exception is only printed and leaves the format unknown, so the source suffix is
        // kept.
        int format = fundamental.T_UNKNOWN;
        try {
            format = fundamental.getimagefomat(url);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (format == fundamental.T_HEIF) {
            fileex = ".jpg";
        }
        try {
            file = File.createTempFile("saleApply", fileex);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (file == null) {
            if (listener != null) {
                listener.onFileUpload(100, 0, null, url);
            }
            return 0;
        }
        return copyAndUploadFile(url, listener, file);

    }

    /**
     * The request id is made and returned at once; the copy runs on a new thread and the upload on
     * another. A failed copy reports 106 and removes the temp file. After a successful upload the
     * temp file is renamed to the large image url path and registered with FileCacheMgr.
     */
    private int copyAndUploadFile(String url, FileUploadListener listener, File file) {
        final String path = file.getAbsolutePath();
        final String inPath = url;
        int requestId = TaskManager.getInstance().generateRequestID();
        final int reqID = requestId;
        final FileUploadListener fListener = listener;
        new Thread(new Runnable() {
            @Override
            public void run() {
                File outFile = new File(path);
                // createTempFile already left an empty file at this path; it is deleted before
                // copyPhoto writes there.
                if (outFile.exists())
                    //noinspection ResultOfMethodCallIgnored
                    outFile.delete();
                boolean ret = false;
                try {
                    UserData userData = UserDataMgr.getInstance().getUser();
                    String screenName = "";
                    if (userData != null)
                        screenName = userData.getScreenName();
                    // The screen name is empty when no user is logged in.
                    ret = DWBitmapUtils.copyPhoto(LifeApplication.instance, inPath, path, 800, 800, 85, false, 0, 0, null, screenName);
                } catch (OutOfMemoryException e) {
                    e.printStackTrace();
                }
                if (!ret) {
                    if (fListener != null) {
                        fListener.onFileUpload(106, reqID, null, inPath);
                    }
                    if (outFile.exists())
                        //noinspection ResultOfMethodCallIgnored
                        outFile.delete();
                    return;
                }
                LocalFileData localFileData = new LocalFileData();
                String type = FileUtils.getFileType(inPath);
                localFileData.setFileType(FarmMgr.getInstance().getFileTypeByExt(type));
                localFileData.setUploadTempPath(path);
                localFileData.setFarm("event");
                FileUploadListenerImpl fileUploadListener = new FileUploadListenerImpl();
                Runnable runnable = new FileUploadRunnable(localFileData, fileUploadListener);
                new Thread(runnable).start();
            }

            class FileUploadListenerImpl implements com.dw.btime.config.upload.FileUploadListener {

                @Override
                public void onFileUploadDone(LocalFileData localFileData, FileDataRes fileDataRes,
                                             String localId) {
                    // Stays 107 when no upload response arrives; otherwise the response's rc is
                    // the result.
                    int result = 107;
                    FileData fd = null;
                    if (fileDataRes != null) {
                        result = fileDataRes.getRc();
                        fd = fileDataRes.getFileData();
                        if (result == 0 && fd != null) {
                            String[] urls = DWImageUrlUtil.getLargeImageUrl(fd);
                            if (urls != null) {
                                File inFile = new File(localFileData.getUploadTempPath());
                                File outFile = new File(urls[1]);
                                // Once renamed, the temp path no longer exists, so the cleanup
                                // below deletes only a temp file that was not moved.
                                inFile.renameTo(outFile);
                                FileCacheMgr.Instance().addFile(urls[1]);
                            }
                        }
                    }
                    if (fListener != null) {
                        fListener.onFileUpload(result, reqID, fd, inPath);
                    }
                    File outFile = new File(path);
                    if (outFile.exists()) {
                        //noinspection ResultOfMethodCallIgnored
                        outFile.delete();
                    }
                }

                @Override
                public void onFileUploadDone(LocalFileData localFileData, int errCode) {
                    // Reports 107 whatever the error code, with no FileData.
                    if (fListener != null) {
                        fListener.onFileUpload(107, reqID, null, inPath);
                    }
                }

                @Override
                public void onUploadProgress(LocalFileData localFileData, int percent) {

                }

            }
        }).start();

        return requestId;
    }


    /**
     * Caches a successful response in cacheApplyRes for getCacheApplyRes.
     */
    public int requestSaleAfterApplyGet(final long mGid) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("gid", mGid);

        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int reqId, int resCode, Object retInfo) {

            }

            @Override
            public void afterResponse(int reqId, int resCode, Object retInfo, Bundle args) {
                if (resCode == 0) {
                    cacheApplyRes = (AfterSaleApplyRes) retInfo;
                }
            }
        };
        return mRPCClient.runGetHttps("/mall/v4/afterSale/user/apply/get", params,
                AfterSaleApplyRes.class, listener, null);
    }

    /**
     * gid comes from the apply data, or 0 when absent; gid and oid are echoed only on success with
     * fromHistory.
     */
    public int requestAddSaleAfter(AfterSaleApply data, final long oid, final boolean fromHistory) {
        long gid = 0;
        if (data != null && data.getGid() != null)
            gid = data.getGid();
        final long _gid = gid;
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int reqId, int resCode, Object retInfo) {

            }

            @Override
            public void afterResponse(int reqId, int resCode, Object retInfo, Bundle args) {
                if (resCode == 0) {
                    if (fromHistory) {
                        args.putLong("mall_goods_id", _gid);
                        args.putLong("mall_order_id", oid);
                    }
                }
            }
        };
        return mRPCClient.runPostHttps("/mall/v4/afterSale/user/apply/add", null, data,
                CommonRes.class, listener);
    }


    /**
     * GET request; gid and orderId are echoed only on success.
     */
    public int requestCancelSaleAfter(long gid, final long orderId) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("gid", gid);
        final long _gid = gid;
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int reqId, int resCode, Object retInfo) {

            }

            @Override
            public void afterResponse(int reqId, int resCode, Object retInfo, Bundle args) {
                if (resCode == 0) {
                    args.putLong("mall_goods_id", _gid);
                    args.putLong("mall_order_id", orderId);
                }

            }
        };
        return mRPCClient.runGetHttps("/mall/v4/afterSale/user/apply/cancel", params,
                AfterSaleInfoRes.class, listener, null);
    }

    /**
     * Fetches after-sale info for a good; nothing is cached.
     */
    public int requestGetSaleInfo(long gid) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("gid", gid);
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int reqId, int resCode, Object retInfo) {

            }

            @Override
            public void afterResponse(int reqId, int resCode, Object retInfo, Bundle args) {
            }
        };
        return mRPCClient.runGetHttps("/mall/v4/afterSale/apply/info/get", params,
                AfterSaleInfoRes.class, listener, null);
    }

    /**
     * 拉取创建快递列表
     */
    public int requestGetLogistics() {
        // Fetches the logistics company list; nothing is cached.
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {

            @Override
            public void onResponse(int reqId, int resCode, Object retInfo) {

            }

            @Override
            public void afterResponse(int reqId, int resCode, Object retInfo, Bundle args) {
            }
        };
        return mRPCClient.runGetHttps("/mall/v4/afterSale/logistics/list", null,
                LogisticsCompanyRes.class, listener, null);
    }


    /**
     * Posts return logistics; on success gid from the data (or 0) and orderId are echoed.
     */
    public int requestAddLogistics(Logistics data, final long orderId) {
        long gid = 0;
        if (data != null && data.getGid() != null)
            gid = data.getGid();

        final long _gid = gid;
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int reqId, int resCode, Object retInfo) {

            }

            @Override
            public void afterResponse(int reqId, int resCode, Object retInfo, Bundle args) {
                if (resCode == 0) {
                    args.putLong("mall_goods_id", _gid);
                    args.putLong("mall_order_id", orderId);
                }
            }
        };
        return mRPCClient.runPostHttps("/mall/v4/afterSale/user/logistics/add", null, data,
                CommonRes.class, listener);
    }


    /**
     * pageFrom is sent as payType; tid is echoed for every result.
     */
    public int requestPayInfos(long tid, int pageFrom) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("tid", tid);
        params.put("payType", pageFrom);
        final long _tid = tid;
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int reqId, int resCode, Object retInfo) {

            }

            @Override
            public void afterResponse(int reqId, int resCode, Object retInfo, Bundle args) {
                args.putLong("mall_trade_id", _tid);

            }
        };
        return mRPCClient.runGetHttps("/mall/v4/trade/pay/info/get", params, MallTradePayInfoListRes.class, listener, null);
    }


    /**
     * Reports the pay status for a trade by POST; nothing is cached.
     */
    public int reportPayResult(long tid, final int payStatus) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("tid", tid);
        params.put("payStatus", payStatus);
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int reqId, int resCode, Object retInfo) {

            }

            @Override
            public void afterResponse(int reqId, int resCode, Object retInfo, Bundle args) {
            }

        };
        return mRPCClient.runPostHttps("/mall/v4/trade/result/put", params, null, CommonRes.class, listener);
    }


    /**
     * 地址列表
     */
    public int requestMallAreaItems() {
        // On success the timestamp is recorded and the area table is cleared even when the
        // response is null; a non-null response fills the table, saves the count to MallSp and
        // rebuilds provinces, cities and districts synchronously in this callback.
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int reqId, int resCode, Object retInfo) {
                if (resCode == 0) {
                    areaItemsUpdateTime = System.currentTimeMillis();
                    AreaItemListRes res = (AreaItemListRes) retInfo;
                    MallAreaItemDao.Instance().deleteAll();
                    if (res != null) {
                        MallAreaItemDao.Instance().insertList(res.getList());
                        MallSp.getInstance().setMallAreaItemCount(res.getCount() == null ? 0 : res.getCount());
                        clearAreaItems();
                        initAreaItemsSync();

                    }
                }
            }

            @Override
            public void afterResponse(int reqId, int resCode, Object retInfo, Bundle args) {

            }
        };

        return mRPCClient.runGetHttps("/mall/area/item/get", null, AreaItemListRes.class, listener, null);
    }

    /**
     * Row count of the area table, for comparing with the count saved in MallSp.
     */
    public int getMallAreaItemCountInDB() {
        return MallAreaItemDao.Instance().getCount();
    }

    /**
     * 地址列表是否需要更新
     *
     * @return true need update
     */
    public boolean needRefreshAreaItems() {
        // Whole elapsed hours since the last download, rounded down: 23h59m gives 23 (false), 24h
        // gives true.
        return ((System.currentTimeMillis() - areaItemsUpdateTime) / 1000 / 60 / 60) >= 24;
    }


    /**
     * Seckill items keyed by schedule id; requestSecKillRemindSet flips remind flags in it.
     */
    private HashMap<Long, List<SaleSeckillItem>> seckillItemCache;
    private HashMap<Long, Long> seckillRemindCache;


    /**
     * Clears and nulls both seckill caches; deleteAll also calls it.
     */
    public void deleteSecKillCache() {
        if (seckillItemCache != null) {
            seckillItemCache.clear();
            seckillItemCache = null;
        }
        if (seckillRemindCache != null) {
            seckillRemindCache.clear();
            seckillRemindCache = null;
        }
    }


    /**
     * 请求闹钟，通知后端存储信息
     *
     * @param schId 秒杀所属场次
     * @param id    闹铃所属商品
     */
    public int requestSecKillRemindSet(final long schId, final long id, final boolean isSet) {
        // id is sent as schItemId and isSet as remind; schId is used only to find the cached
        // schedule list.
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("schItemId", id);
        params.put("remind", isSet);
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int reqId, int resCode, Object retInfo) {

            }

            @Override
            public void afterResponse(int reqId, int resCode, Object retInfo, Bundle args) {
                // Only the cached item of schedule schId with this id gets the remind flag. The
                // returned item is then passed on with isSet and id to the provider method
                // checkMallAlarmNotice.
                if (resCode == 0) {
                    if (seckillItemCache != null) {
                        List<SaleSeckillItem> list = seckillItemCache.get(schId);
                        if (list != null) {
                            for (SaleSeckillItem item : list) {
                                if (item == null || item.getSchItemId() == null || item.getSchItemId() != id) continue;
                                item.setWithRemind(isSet);
                            }
                        }
                    }
                    SaleSeckillItemRes res = (SaleSeckillItemRes) retInfo;
                    if (res != null) {
                        SaleSeckillItem item = res.getItem();
                        if (item != null) {
                            QbbRouter.with().setUrl("qbb6url://app/provider/bt").forProvider()
                                    .callMethod(null, "checkMallAlarmNotice", Void.class, isSet, item, id);
                        }
                    }
                }
                // Echoed for every result, failures included.
                args.putBoolean("mall_seckill_remind", isSet);
                args.putLong("id", id);
            }
        };
        return mRPCClient.runPostHttps("/mall/sale/seckill/item/remind/set", params, null,
                SaleSeckillItemRes.class, listener);
    }

    /**
     * Fetches the seckill remind list; nothing is cached.
     */
    public int requestSecKillRemindListGet() {
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int reqId, int resCode, Object retInfo) {

            }

            @Override
            public void afterResponse(int reqId, int resCode, Object retInfo, Bundle args) {
            }
        };
        return mRPCClient.runGetHttps("/mall/sale/seckill/remind/list/get", null, SaleSeckillRemindListRes.class, listener, null);
    }


    /**
     * 是否超过购买限制
     */
    public int requestIsOverLimitation(long numIId, int limit) {
        // limit is sent as num; the result code carries the answer.
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("numIId", numIId);
        params.put("num", limit);
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int reqId, int resCode, Object retInfo) {

            }

            @Override
            public void afterResponse(int reqId, int resCode, Object retInfo, Bundle args) {
            }
        };
        return mRPCClient.runPostHttps("/mall/v4/goods/limit", params, null,
                CommonRes.class, listener);
    }


    /**
     * modelId and itemType are sent only when positive.
     */
    public int requestAddOnGoodList(long numIId, long modelId, int itemType) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("id", numIId);
        if (modelId > 0) {
            params.put("sid", modelId);
        }
        if (itemType > 0) {
            params.put("index", itemType);
        }
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int reqId, int resCode, Object retInfo) {

            }

            @Override
            public void afterResponse(int reqId, int resCode, Object retInfo, Bundle args) {

            }
        };
        return mRPCClient.runGetHttps("/mall/goods/addon/items/get/v6", params,
                AddItemListDataRes.class, listener, null);
    }

    /**
     * numIId to a pending add-on request id; only calls with containRequest read or write it.
     */
    private LongSparseArray<Integer> addOnRequestCache = new LongSparseArray<Integer>();


    /**
     * With containRequest, a pending request for the same numIId returns its id instead of sending
     * again; get with default 0 means "none pending". The entry is removed when the response
     * arrives. A null mGood marks the call as a refresh only.
     */
    public int requestAddToAddOnCart(final long numIId, long modelId, MallGoods mGood, final boolean containRequest) {
        if (containRequest) {
            Integer i = addOnRequestCache.get(numIId, 0);
            if (i != 0) {
                return i;
            }
        }
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("id", numIId);
        if (modelId > 0) {
            params.put("sid", modelId);
        }
        final boolean justRefresh = mGood == null;

        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int reqId, int resCode, Object retInfo) {
                if (containRequest) {
                    addOnRequestCache.remove(numIId);
                }
            }

            @Override
            public void afterResponse(int reqId, int resCode, Object retInfo, Bundle args) {
                args.putLong("key_id", numIId);
                args.putLong("key_sid", modelId);
                args.putBoolean("key_just_refresh", justRefresh);
            }
        };

        int requestId = mRPCClient.runPostHttps("/mall/v4/goods/addon/add", params, mGood,
                SaleCartAddOnRes.class, listener);
        if (containRequest) {
            addOnRequestCache.put(numIId, requestId);
        }

        return requestId;
    }

    /**
     * Fetches the coupons for an item detail page; nothing is cached.
     */
    public int requestMallItemDetailCouponList(long numIId) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("numIId", numIId);
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int reqId, int resCode, Object retInfo) {

            }

            @Override
            public void afterResponse(int reqId, int resCode, Object retInfo, Bundle args) {

            }
        };
        return mRPCClient.runGetHttps("/mall/item/detail/coupon/list", params, MallItemDetailCouponListRes.class, listener, null);

    }


    /**
     * Hand-off slot for the add-on bar response between screens; deleteAll does not clear it.
     */
    private SaleCartAddOnRes tempAddonBarInfo;


    public void setTempAddonBarInfo(SaleCartAddOnRes barInfo) {
        this.tempAddonBarInfo = barInfo;
    }

    public SaleCartAddOnRes getTempAddonBarInfo() {
        return tempAddonBarInfo;
    }

    /**
     * order must not be null because its goods and add-on oid are read at once. Returned orders
     * replace cached copies, and a null goods list marks the call as a refresh only.
     */
    public int requestAddAddonToOrder(MallOrderAddOnData order) {
        final boolean justRefresh = order.getGoods() == null;
        final Long mallOrderId = order.getAddOnOid();
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int reqId, int resCode, Object retInfo) {

            }

            @Override
            public void afterResponse(int reqId, int resCode, Object retInfo, Bundle args) {
                if (resCode == 0) {
                    MallOrdersRes res = (MallOrdersRes) retInfo;
                    if (res != null) {
                        ArrayList<MallOrder> list = res.getList();
                        if (list != null) {
                            for (int i = 0; i < list.size(); i++) {
                                MallOrder orderItem = list.get(i);
                                if (orderItem == null)
                                    continue;
                                replaceOrderInList(orderItem);
                            }
                        }
                    }
                }
                args.putLong("mall_order_id", mallOrderId);
                args.putBoolean("key_just_refresh", justRefresh);
            }
        };
        return mRPCClient.runPostHttps("/mall/v5/order/addon/add", null, order,
                MallOrdersRes.class, listener);
    }


    /**
     * When the good has a numIId, a gid and custom data, the data is cached under "numIId_gid" and
     * parsed as one ImgPageSet, which replaces the item's cached templates. A missing id becomes
     * -1 and skips both; parse errors are ignored.
     */
    public int requestMallGoodsDetailV4(long gid) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("gid", gid);
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int reqId, int resCode, Object retInfo) {

            }

            @Override
            public void afterResponse(int reqId, int resCode, Object retInfo, Bundle args) {
                if (resCode == 0) {
                    MallGoodsRes res = (MallGoodsRes) retInfo;
                    if (res != null) {
                        MallGoods mGood = res.getGoods();
                        if (mGood != null) {
                            //cache 自定义字样，key:numIId + gid, value:custom_data(MallItemCustomData)
                            long numIId = mGood.getNumIId() == null ? -1 : mGood.getNumIId();
                            long gid = mGood.getGid() == null ? -1 : mGood.getGid();
                            String cData = mGood.getCustomData();
                            if (numIId > 0 && gid > 0 && !TextUtils.isEmpty(cData)) {
                                cacheGoodCustomData(numIId, gid, cData);
                                //缓存自定义模板
                                try {
                                    ImgPageSet set = GsonUtil.createGson().fromJson(cData, ImgPageSet.class);
                                    ArrayList<ImgPageSet> imgPageSets = new ArrayList<ImgPageSet>();
                                    if (set != null) {
                                        imgPageSets.add(set);
                                        addImgPageSetsToCache(numIId, imgPageSets);
                                    }
                                } catch (Exception e) {
                                    // do nothing
                                }
                            }
                        }
                    }

                }
            }
        };
        return mRPCClient.runGetHttps("/mall/v4/goods/detail/get", params, MallGoodsRes.class, listener, null);
    }


    /**
     * 加购列表、订单列表 缓存自定义产品属性
     *
     * @param item
     */
    public void cacheGoodCustomData(MallOrderGoodItem item) {
        // The map is created even for a null item; the key joins num_iid and gid with "_", for
        // example "123_456".
        if (customDataCache == null) {
            customDataCache = new ArrayMap<>();
        }
        if (item != null) {
            String key = item.num_iid + "_" + item.gid;
            customDataCache.put(key, item.custom_data);
        }
    }


    /**
     * Same key form as the item variant; a later call with the same ids overwrites the entry.
     */
    public void cacheGoodCustomData(long numIId, long gid, String customData) {
        if (customDataCache == null) {
            customDataCache = new ArrayMap<>();
        }
        String key = numIId + "_" + gid;
        customDataCache.put(key, customData);
    }


    /**
     * 此方法 需要null check
     *
     * @param numId
     * @param gid
     * @return
     */
    public String getCacheGoodCustomData(long numId, long gid) {
        // Returns null when nothing has been cached yet or the key is absent, so callers must
        // check.
        if (customDataCache == null) {
            return null;
        } else {
            String key = numId + "_" + gid;
            return customDataCache.get(key);
        }
    }

    /**
     * Custom data keyed by "numIId_gid"; deleteAll does not clear it.
     */
    private ArrayMap<String, String> customDataCache; //cache:key 由num_iid + "_" + gid 组成


    /**
     * Drops the cache record for the homepage V8 path, the same key under which
     * getMallHomePageDataV8 saves its request stamp.
     */
    public void removeItemAPIRefreshTime() {
        DWApiCacheConfig.removeCache("/mall/homepage/data/get/v8");
    }

    /**
     * sp 里V8
     */
    public MallHomepageDataResV8 getHomeMallDataFromSpV8() {
        // Reads the snapshot saved by a successful getMallHomePageDataV8 call with
        // receiverRefreshTime false.
        return MallSp.getInstance().getMallHomePageDataV8();
    }

    public void removeMallDataFromSpV8() {
        MallSp.getInstance().removeMallHomePageDataV8();
    }


    /**
     * Fetches second-level category data for cid; nothing is cached.
     */
    public int requestMallCategoryDetailData(Long categoryId) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("cid", categoryId);

        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int reqId, int resCode, Object retInfo) {

            }

            @Override
            public void afterResponse(int reqId, int resCode, Object retInfo, Bundle args) {
            }
        };
        return mRPCClient.runGetHttps("/mall/homepage/category/level2/data/get", params,
                HomepageCategoryDataRes.class, listener, null);
    }

    /**
     * Next page of category data; startId and startIndex are sent as given, nulls included.
     */
    public int requestMallCategoryMoreData(Long categoryId, Integer startId, Integer startIndex) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("cid", categoryId);
        params.put("startId", startId);
        params.put("startIndex", startIndex);


        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int reqId, int resCode, Object retInfo) {

            }

            @Override
            public void afterResponse(int reqId, int resCode, Object retInfo, Bundle args) {
            }
        };
        return mRPCClient.runGetHttps("/mall/homepage/category/level2/moreData/get", params,
                HomepageCategoryMoreDataRes.class, listener, null);
    }

    /**
     * Goods list for a subcategory under cid.
     */
    public int requestMallCategoryLevel2DetailData(Long categoryId, Long subCategoryId) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("cid", categoryId);
        params.put("categoryId", subCategoryId);

        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int reqId, int resCode, Object retInfo) {

            }

            @Override
            public void afterResponse(int reqId, int resCode, Object retInfo, Bundle args) {
            }
        };
        return mRPCClient.runGetHttps("/mall/homepage/category/list/get", params,
                HomepageCategoryGoodsRes.class, listener, null);
    }

    /**
     * Next page of a subcategory's goods, starting at startIndex.
     */
    public int requestMallCategoryLevel2MoreData(Long categoryId, Long subCategoryId, Integer startIndex) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("cid", categoryId);
        params.put("categoryId", subCategoryId);
        params.put("startIndex", startIndex);


        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int reqId, int resCode, Object retInfo) {

            }

            @Override
            public void afterResponse(int reqId, int resCode, Object retInfo, Bundle args) {
            }
        };
        return mRPCClient.runGetHttps("/mall/homepage/category/items/get", params,
                HomepageCategoryItemRes.class, listener, null);
    }


    /**
     * Banner coupon claim, with the coupon key posted in the body; unlike the long overload,
     * nothing goes into the query.
     */
    public int requestAddCoupon(String couponId) {
        MallBannerReceive postData = new MallBannerReceive();
        postData.setCouponKey(couponId);
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int reqId, int resCode, Object retInfo) {

            }

            @Override
            public void afterResponse(int reqId, int resCode, Object retInfo, Bundle args) {

            }
        };
        return mRPCClient.runPostHttps("/mall/homepage/banner/coupon/add", null, postData, MallBannerCouponAddRes.class, listener);
    }


    /**
     * modelId is sent under the parameter name "secret".
     */
    public int requestItemModels(Long numIId, String modelId) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("numIId", numIId);
        params.put("secret", modelId);

        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {

            @Override
            public void onResponse(int i, int i1, Object o) {

            }

            @Override
            public void afterResponse(int i, int i1, Object o, Bundle bundle) {

            }
        };
        return mRPCClient.runGetHttps("/mall/item/models/get", params, MallItemModelsRes.class, listener, null);

    }


    /**
     * refresh is echoed as "from" so the receiver can tell a refresh from a first load.
     */
    public int requestShareDetailData(long des, int type, boolean refresh) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("type", type);
        params.put("id", des);

        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {

            @Override
            public void onResponse(int i, int i1, Object o) {

            }

            @Override
            public void afterResponse(int i, int i1, Object o, Bundle bundle) {
                bundle.putBoolean("from", refresh);
            }
        };
        return mRPCClient.runGetHttps("/mall/share/detail/get", params, ShareDetailRes.class, listener, null);
    }

    /**
     * Uses runGetSync and returns its result directly instead of a request id; any result that is
     * not a ShareDetailRes gives null.
     */
    public ShareDetailRes requestShareDetailDataSync(long des, int type) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("type", type);
        params.put("id", des);

        Object dataObj = mRPCClient.runGetSync("/mall/share/detail/get", params, ShareDetailRes.class, true);
        if (dataObj instanceof ShareDetailRes) {
            return (ShareDetailRes) dataObj;
        }
        return null;
    }


    /**
     * GET request; the order id is echoed for every result.
     */
    public int updateOrderAddress(long oid, long addressId) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("oid", oid);
        params.put("addressId", addressId);
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int reqId, int resCode, Object retInfo) {

            }

            @Override
            public void afterResponse(int reqId, int resCode, Object retInfo, Bundle args) {
                args.putLong("mall_order_id", oid);
            }
        };
        return mRPCClient.runGetHttps("/mall/order/address/update/v6", params, MallOrderUpdateAddressRes.class, listener, null);
    }

    /**
     * Detail images for an item, with modelId sent as "secret".
     */
    public int getGoodsDetailImg(long numIId, String modelId) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("numIId", numIId);
        params.put("secret", modelId);

        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {

            @Override
            public void onResponse(int i, int i1, Object o) {

            }

            @Override
            public void afterResponse(int i, int i1, Object o, Bundle bundle) {

            }
        };
        return mRPCClient.runGetHttps("/mall/item/detail/img/get/v6", params, MallItemDetailImgDataRes.class, listener, null);

    }

    /**
     * startIndex and startId are sent only when zero or more, so -1 leaves them out.
     */
    public int getGoodsDetailRecommendData(long numIId, long startIndex, long startId) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("numIId", numIId);
        if (startIndex >= 0) {
            params.put("startIndex", startIndex);
        }
        if (startId >= 0) {
            params.put("startId", startId);
        }
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {

            @Override
            public void onResponse(int i, int i1, Object o) {

            }

            @Override
            public void afterResponse(int i, int i1, Object o, Bundle bundle) {

            }
        };
        return mRPCClient.runGetHttps("/mall/item/detail/recommend/get/v6", params, MallCommonRecommendListRes.class, listener, null);
    }


    /**
     * Each filter is sent only when zero or more; reFresh is echoed under "key_just_refresh".
     */
    public int getOrderListRecommendData(int status, long startIndex, long startId, int listId, boolean reFresh) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        if (status >= 0) {
            params.put("status", status);
        }


        if (startIndex >= 0) {
            params.put("startIndex", startIndex);
        }
        if (startId >= 0) {
            params.put("startId", startId);
        }
        if (listId >= 0) {
            params.put("listId", listId);
        }

        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {

            @Override
            public void onResponse(int i, int i1, Object o) {

            }

            @Override
            public void afterResponse(int i, int i1, Object o, Bundle bundle) {
                bundle.putBoolean("key_just_refresh", reFresh);
            }
        };
        return mRPCClient.runGetHttps("/mall/item/order/recommend/get/v6", params, MallCommonRecommendListRes.class, listener, null);
    }

    /**
     * Fetches the coupon info shown after a paid trade; nothing is cached.
     */
    public int getCounponAfterPayResult(long tid) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("tid", tid);
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {

            @Override
            public void onResponse(int i, int i1, Object o) {

            }

            @Override
            public void afterResponse(int i, int i1, Object o, Bundle bundle) {

            }
        };
        return mRPCClient.runGetHttps("/mall/trade/success/alter/info/get/v6", params, MallCouponBackRes.class, listener, null);
    }

    //优品送相关
    public int sendRetrieveMessage() {
        // Posts with no parameters or body; the result is passed on untouched.
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int reqId, int resCode, Object retInfo) {

            }

            @Override
            public void afterResponse(int reqId, int resCode, Object retInfo, Bundle args) {

            }
        };
        return mRPCClient.runPostHttps("/mall/support/youpin/newuser/retrieve/v6", null, null, CommonRes.class, listener);
    }

    /**
     * The apply data is echoed under "after_sale_apply", which putSerializable accepts because
     * AfterSaleApply is Serializable.
     */
    public int checkAddSaleAfter(AfterSaleApply data) {
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int reqId, int resCode, Object retInfo) {

            }

            @Override
            public void afterResponse(int reqId, int resCode, Object retInfo, Bundle args) {
                args.putSerializable("after_sale_apply", data);


            }
        };
        return mRPCClient.runPostHttps("/mall/v4/afterSale/user/apply/precheck", null, data,
                AfterSalePreCheckRes.class, listener);
    }


    /**
     * True for any version outside 0 to 10: 11 and -1 give true, 7 gives false.
     */
    public boolean isVersionOld(int version) {
        return version != 1 && version != 0 &&
                version != 4 &&
                version != 5 &&
                version != 2 &&
                version != 3 &&
                version != 6 &&
                version != 8 &&
                version != 7 &&
                version != 9 &&
                version != 10;
    }

    /**
     * Same as the full overload with endDate -1, which sends no parameters.
     */
    public int getMallHomePageDataV8(boolean receiverRefreshTime) {
        return getMallHomePageDataV8(receiverRefreshTime, -1);
    }

    /**
     * endDate is sent only when positive. With receiverRefreshTime false, a successful response is
     * saved to MallSp in onResponse and the request stamp is saved in afterResponse; with true,
     * neither is saved.
     */
    public int getMallHomePageDataV8(final boolean receiverRefreshTime, long endDate) {
        HashMap<String, Object> params = null;
        if (endDate > 0) {
            params = new HashMap<String, Object>();
            params.put("endDate", endDate);
        }

        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {

            @Override
            public void onResponse(int i, int resCode, Object o) {
                if (resCode == 0) {
                    if (!receiverRefreshTime) {
                        MallHomepageDataResV8 data = (MallHomepageDataResV8) o;
                        if (data != null) {
                            MallSp.getInstance().putMallHomePageDataV8(data);
                        }
                    }
                }
            }

            @Override
            public void afterResponse(int i, int resCode, Object o, Bundle bundle) {
                if (resCode == 0) {
                    if (!receiverRefreshTime) {
                        DWApiCacheConfig.saveLastRequestStamp("/mall/homepage/data/get/v8", null);
                    }
                }
            }
        };

        return mRPCClient.runGetHttps("/mall/homepage/data/get/v8", params, MallHomepageDataResV8.class, listener, null);
    }

    /**
     * Next page of homepage tab data from startIndex; the listener does nothing.
     */
    public int requestHomeMallMoreDataV8(int startIndex) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("startIndex", startIndex);


        CloudCommand.OnResponseListener listener = emptyResponseListener();

        return mRPCClient.runGetHttps("/mall/homepage/tab/data/get/v8", params, MallHomepageTabResV8.class, listener, null);
    }


    /**
     * The whole parameter map is posted as the body, with null query parameters; the current
     * coupon id, converted with V.tl, is echoed under "id".
     */
    public int requestCouponMultiSelected(ArrayList<Long> orderList, ArrayList<Long> selectedIds, Long finalLastSelCoupon) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("oids", orderList);
        params.put("selectedIds", selectedIds); //是否勾选
        params.put("currentSelectId", finalLastSelCoupon);
        final long curSelCouponIdTemp = V.tl(finalLastSelCoupon);
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {

            @Override
            public void onResponse(int i, int i1, Object o) {

            }

            @Override
            public void afterResponse(int i, int i1, Object o, Bundle bundle) {
                bundle.putLong("id", curSelCouponIdTemp);
            }
        };
        return mRPCClient.runPostHttps("/mall/v4/orders/coupon/multiselect/choose", null, params, CouponMultiSelectRes.class, listener);
    }

    /**
     * Claims new-customer coupons with an empty request; the result is passed on untouched.
     */
    public int receiveNewCustomerCoupons() {
        CloudCommand.OnResponseListener listener = emptyResponseListener();
        return mRPCClient.runPostHttps("/mall/coupon/gift/receive", null, null, CouponGiftReceiveRes.class, listener);
    }
}
