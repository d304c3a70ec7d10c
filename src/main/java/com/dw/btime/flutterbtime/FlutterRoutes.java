package com.dw.btime.flutterbtime;

public class FlutterRoutes {

    /**
     * 商城搜索页
     */
    public static final String ROUTE_MALL_SEARCH = "flutter://mall/search";
    /**
     * 商城混合页面
     */
    public static final String ROUTER_MALL_MIX = "flutter://mall/mix";

    //辅食日历
    public static final String ROUTER_SUPPLEMENT_FOOD_CALENDAR = "flutter://parent/supplement_food_calendar";


    /**
     * 育儿文章筛选分类列表
     */
    public static final String ROUTE_ARTICLE_CATEGORIES = "flutter://parent/article_categories";

    /**
     * 辅食分类页
     */
    public static final String ROUTE_FOOD_CATEGORIES = "flutter://parent/food_categories";

    /**
     * 辅食标签页
     */
    public static final String ROUTE_FOOD_TAG_LIST = "flutter://parent/food_tag_list";
}
