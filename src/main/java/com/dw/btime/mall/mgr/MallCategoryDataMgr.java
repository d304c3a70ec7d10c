/*
 * Turns homepage DTOs into list item objects for the mall category page. Each item is built with a
 * fixed first constructor argument: 1 for navigation, 2 for recommend, 3 for title and 4 for a
 * goods item. Null or empty input gives null instead of an item, so callers must skip nulls.
 * generateMoreDataItem can return a TitleItem or a List of MallHomeGoodsItem, so callers must
 * check the runtime type.
 */
package com.dw.btime.mall.mgr;

import android.text.TextUtils;

import com.dw.btime.base_library.utils.GsonUtil;
import com.dw.btime.dto.mall.HomepageCategory;
import com.dw.btime.dto.mall.HomepageGoodsModuleData;
import com.dw.btime.dto.mall.HomepageMoreItemData;
import com.dw.btime.dto.mall.MallHomeGoods;
import com.dw.btime.mall.item.MallHomeGoodsItem;
import com.dw.btime.mall.item.NavigationItem;
import com.dw.btime.mall.item.RecommendItem;
import com.dw.btime.mall.item.TitleItem;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class MallCategoryDataMgr {
    public static NavigationItem generateNavigationItem(List<HomepageCategory> categories){
        if(categories == null || categories.isEmpty()){
            return null;
        }
        NavigationItem navigationItem = new NavigationItem(1, categories);
        return navigationItem;
    }

    public static RecommendItem generateRecommendItem(HomepageGoodsModuleData goodsModuleData){
        if(goodsModuleData == null){
            return null;
        }
        RecommendItem recommendItem = null;
        // A module with no goods yields null, even when it has a module name.
        if(goodsModuleData.getGoodsList() != null && !goodsModuleData.getGoodsList().isEmpty()){
            recommendItem = new RecommendItem(2,
                    goodsModuleData.getModuleName(), toMallHomeGoodsItems(goodsModuleData.getGoodsList()));
        }
        return recommendItem;
    }

    /**
     * Gives null, not an empty list, for null or empty input. Null entries are not skipped, so
     * each one becomes an item that wraps null goods.
     */
    private static List<MallHomeGoodsItem> toMallHomeGoodsItems(List<MallHomeGoods> goodsList){
        List<MallHomeGoodsItem> items = null;
        if(goodsList != null && !goodsList.isEmpty()){
            items = new ArrayList<>();
            for(MallHomeGoods temp : goodsList){
                items.add(generateMallHomeGoodsItem(temp));
            }
        }
        return items;
    }

    /**
     * These codes are compared against the type carried in HomepageMoreItemData and are separate
     * from the numbers passed to the item constructors.
     */
    private static int titleItemType = 1;
    private static int goodsItemType = 2;
    public static Object generateMoreDataItem(HomepageMoreItemData moreItemData){
        if(moreItemData == null){
            return null;
        }
        Integer type = moreItemData.getType();
        if(type == null){
            return null;
        }
        // The Integer is unboxed here, so values are compared. For example, type 2 with data
        // holding a JSON array of goods takes the second branch and returns a list of items.
        if(type == titleItemType){
            return new TitleItem(3, moreItemData.getData());
        }else if(type == goodsItemType){
            if(!TextUtils.isEmpty(moreItemData.getData())){
                try {
                    // Malformed JSON is caught below and gives null. JSON that parses to null also
                    // ends as null, through toMallHomeGoodsItems.
                    ArrayList<MallHomeGoods> goodsList = GsonUtil.createGson().fromJson(moreItemData.getData(), new TypeToken<List<MallHomeGoods>>() {}.getType());
                    return toMallHomeGoodsItems(goodsList);
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            }
        }
        return null;
    }

    public static MallHomeGoodsItem generateMallHomeGoodsItem(MallHomeGoods goods){
        return new MallHomeGoodsItem(4, goods);
    }

}
