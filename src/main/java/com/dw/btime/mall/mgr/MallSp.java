/*
 * Singleton store for mall state. Some values are persisted in the MMKV instance "MallSp": the
 * area item count, per-user cart count state, cached homepage data, sale search hot keys, the
 * custom prompt flag and the slogan flag. Cart count, unread counts and allowance live only in
 * fields and are lost when the process ends. Hot keys are also held in an in-memory map in front
 * of one persisted JSON string, so the order of set and get calls decides what a read returns.
 */
package com.dw.btime.mall.mgr;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.dw.btime.base_library.utils.GsonUtil;
import com.dw.btime.dto.library.LibSearchKey;
import com.dw.btime.dto.mall.homepage.MallHomepageDataResV8;
import com.dw.uc.mgr.UserDataMgr;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tencent.mmkv.MMKV;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;

public class MallSp {
    private MMKV prefs;
    private static MallSp instance;
    private int mallCartCount = 0;
    private HashMap<Integer, List<LibSearchKey>> saleSearchHotKeysMap = null;
    private boolean needMallCustomPrompt;
    //当前用户优惠券数量
    private int unreadMallCouponCount = 0;
    private int unreadMallCount = 0;
    private int allowance = 0;

    private MallSp(){
        prefs = MMKV.mmkvWithID("MallSp");
    }

    /**
     * Creates the single instance on the first call, and that call opens the MMKV store.
     */
    public static MallSp getInstance(){
        if(instance == null){
            instance = new MallSp();
        }
        return instance;
    }

    public int getMallCartCount() {
        return mallCartCount;
    }

    public void setMallCartCount(int mallCartCount) {
        this.mallCartCount = mallCartCount;
    }

    /**
     * Resets only the in-memory cart count and the cached homepage data. The other persisted keys
     * are kept.
     */
    public void clear(){
        setMallCartCount(0);
        removeMallHomePageDataV8();
    }

    public int getMallAreaItemCount(){
        return prefs.getInt("mall_area_item_count", 0);
    }

    public void setMallAreaItemCount(int count){
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("mall_area_item_count", count);
        editor.apply();
    }


    /**
     * Values stored by updateGoodsCartCountState. A user with nothing stored reads as
     * STATE_DEFAULT.
     */
    public static class GoodsCartCountState{
        public static final int STATE_DEFAULT = 0;// 初始值，等同于不需要提示
        public static final int STATE_NEED_SHOW = 1;// 需要提示
        public static final int STATE_SHOWED = 2;// 已经提示过
        public static final int STATE_NEED_SHOW_TIMES_OVER = 3;// 提示次数已满，下次起不需要再提示了
    }

    public void updateGoodsCartCountState(int state){
        // The key carries the current user's UID, so each account keeps its own state. For
        // example, UID 42 uses "key_goods_cart_count_state_42".
        String key = "key_goods_cart_count_state_" + UserDataMgr.getInstance().getUID();
        prefs.edit().putInt(key, state).apply();
    }

    public int getGoodsCartCountState(){
        String key = "key_goods_cart_count_state_" + UserDataMgr.getInstance().getUID();
        return prefs.getInt(key, GoodsCartCountState.STATE_DEFAULT);
    }

    /**
     * If serialization throws, nothing is put, and apply then commits an empty edit, so the
     * previously stored JSON stays in place.
     */
    public void putMallHomePageDataV8(MallHomepageDataResV8 dataResV8){
        Gson gson = GsonUtil.createGson();
        SharedPreferences.Editor edit = prefs.edit();
        try {
            String s = gson.toJson(dataResV8);
            edit.putString(MALL_HOME_PAGE_DATA_V8_KEY, s);
        } catch (Exception e) {
            e.printStackTrace();
        }
        edit.apply();
    }

    private static final String MALL_HOME_PAGE_DATA_V8_KEY = "key_mall_home_page_data_v81005";
    public MallHomepageDataResV8 getMallHomePageDataV8(){
        MallHomepageDataResV8 res = null;
        // A missing key or an empty string gives null without parsing. A parse failure also gives
        // null.
        String json = prefs.getString(MALL_HOME_PAGE_DATA_V8_KEY, null);
        if(!TextUtils.isEmpty(json)){
            Gson gson = GsonUtil.createGson();
            try {
                res = gson.fromJson(json, MallHomepageDataResV8.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return res;
    }

    public void removeMallHomePageDataV8(){
        prefs.edit().remove(MALL_HOME_PAGE_DATA_V8_KEY).apply();
    }

    /**
     * Writes the raw JSON without touching saleSearchHotKeysMap. Once the map is loaded, reads
     * keep returning the in-memory list until the process restarts. Empty input is ignored.
     */
    public void setSaleSearchCache(String historyJson) {
        if (!TextUtils.isEmpty(historyJson)) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("search_sale_hot_keys", historyJson);
            editor.apply();
        }
    }

    /**
     * Storage is read only while the map is null. The single stored list is then filed under the
     * type of that first call, so a later call with a different type gets null unless
     * setSaleSearchHotKeys filled it. A parse failure leaves the map null, and the next call tries
     * again.
     */
    public List<LibSearchKey> getSaleSearchHotKeys(int type){
        if (saleSearchHotKeysMap == null) {
            String json = prefs.getString("search_sale_hot_keys", "");
            if (TextUtils.isEmpty(json))
                return null;

            Gson gson = GsonUtil.createGson();
            Type listOfTestObject = new TypeToken<List<LibSearchKey>>(){}.getType();
            List<LibSearchKey> hotKeyies = null;
            try {
                hotKeyies = gson.fromJson(json, listOfTestObject);
                saleSearchHotKeysMap = new HashMap<>();
                saleSearchHotKeysMap.put(type, hotKeyies);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return saleSearchHotKeysMap != null ? saleSearchHotKeysMap.get(type) : null;
    }

    /**
     * The memory map keeps one list per type, but storage keeps one string, so each call
     * overwrites the stored list whatever the type. If serialization fails, memory is updated and
     * storage is not.
     */
    public void setSaleSearchHotKeys(List<LibSearchKey> hotKeyies, int type){
        if (saleSearchHotKeysMap == null) {
            saleSearchHotKeysMap = new HashMap<>();
        }
        saleSearchHotKeysMap.put(type, hotKeyies);
        String json = "";
        Type listOfTestObject;
        try {
            listOfTestObject = new TypeToken<List<LibSearchKey>>(){}.getType();
            Gson gson = GsonUtil.createGson();
            json = gson.toJson(hotKeyies, listOfTestObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (!TextUtils.isEmpty(json)) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("search_sale_hot_keys", json);
            editor.apply();
        }
    }

    /**
     * Reads storage on every call and defaults to true until false is persisted.
     */
    public boolean needMallCustomPrompt() {
        needMallCustomPrompt = prefs.getBoolean("need_mall_custom_prompt", true);
        return needMallCustomPrompt;
    }

    public void setNeedMallCustomPrompt(boolean needMallCustomPrompt) {
        this.needMallCustomPrompt = needMallCustomPrompt;
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("need_mall_custom_prompt", this.needMallCustomPrompt);
        editor.apply();
    }

    public int getUnreadMallCouponCount() {
        return unreadMallCouponCount;
    }

    public void setUnreadMallCouponCount(int unreadMallCouponCount) {
        this.unreadMallCouponCount = unreadMallCouponCount;
    }

    public int getAllowance() {
        return allowance;
    }

    public void setAllowance(int allowance) {
        this.allowance = allowance;
    }

    public int getUnreadMallCount() {
        return unreadMallCount;
    }

    public void setUnreadMallCount(int unreadMallCount) {
        this.unreadMallCount = unreadMallCount;
    }

    public void setGoodsDetailSloganClose() {
        prefs.edit().putBoolean("goods_detail_slogan", false).apply();
    }

    /**
     * Defaults to true. After setGoodsDetailSloganClose it stays false across restarts.
     */
    public boolean needGoodsDetailSlogan() {
        return this.prefs.getBoolean("goods_detail_slogan", true);
    }
}
