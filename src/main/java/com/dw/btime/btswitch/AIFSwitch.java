/*
 * Keeps a server-supplied JSON object of switch values in memory and persists it in an MMKV store
 * under "ser_appinfo". It answers typed lookups from that data. saveAppInfoSwitch stores the raw
 * JSON and parses it into a string map. Every lookup first reloads that map from MMKV if it is
 * null. getBoolean and getInt both go through getSwitchValue, which converts the stored string
 * according to the type of the default and can memoize converted values in switchCache. clear
 * drops only the in-memory state, so the persisted JSON is reloaded on the next lookup.
 */
package com.dw.btime.btswitch;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.dw.btime.base_library.utils.GsonUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tencent.mmkv.MMKV;

import java.lang.reflect.Type;
import java.util.HashMap;

public class AIFSwitch{
    private static AIFSwitch instance;
    private String appInfoJson;
    private HashMap<String, String> appInfoSwitchMap;
    private HashMap<String, Object> switchCache;
    private MMKV mmkvStore;

    public static AIFSwitch getInstance(){
        if(instance == null){
            instance = new AIFSwitch();
        }
        return instance;
    }

    private AIFSwitch(){
        mmkvStore = MMKV.mmkvWithID("aif_switch_file");
    }

    /**
     * The JSON is read from MMKV only when the in-memory copy is null or empty, and this yields
     * null when nothing was ever saved.
     */
    private String loadAppInfoJson(){
        if(TextUtils.isEmpty(appInfoJson)){
            appInfoJson = mmkvStore.decodeString("ser_appinfo", null);
        }
        return appInfoJson;
    }
    /**
     * 保存配置开关信息
     */
    public void saveAppInfoSwitch(String serResult){
        // Memory is updated and parsed before persisting. An empty serResult removes the stored
        // copy, but setAppInfoSwitchMap ignores empty input, so the previously parsed map stays in
        // memory.
        appInfoJson = serResult;
        setAppInfoSwitchMap(serResult);
        SharedPreferences.Editor editor = mmkvStore.edit();
        if(!TextUtils.isEmpty(serResult)){
            editor.putString("ser_appinfo", serResult);
        }else{
            editor.remove("ser_appinfo");
        }
        editor.apply();
    }
    /**
     * Empty input leaves the current map untouched. Malformed JSON makes Gson throw, and the
     * exception is swallowed, so the map becomes null and lookups fall back to the MMKV copy on
     * their next call.
     */
    public void setAppInfoSwitchMap(String json){
        if(!TextUtils.isEmpty(json)){
            Type objectType = new TypeToken<HashMap<String,String>>(){}.getType();
            Gson gson = GsonUtil.createGson();
            HashMap<String,String> map = null;
            try{
                map = gson.fromJson(json, objectType);
            }catch (Exception e){
            }
            appInfoSwitchMap = map;
        }
    }

    public boolean getBoolean(String key){
        return getBoolean(key, false);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return getBoolean(key, defValue, false);
    }

    /**
     * The cast fails if a cached value has another type, e.g. a key first read by getInt with
     * caching holds an Integer. The exception is then logged and the default is returned.
     */
    public boolean getBoolean(String key, boolean defValue, boolean cache) {
        try {
            Object val = getSwitchValue(key, defValue, cache);
            return (boolean) val;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return defValue;
    }

    public int getInt(String key){
        return getInt(key, 0);
    }

    public int getInt(String key, int defValue) {
        return getInt(key, defValue, false);
    }

    public int getInt(String key, int defValue, boolean useCache) {
        try {
            Object val = getSwitchValue(key, defValue, useCache);
            return (int) val;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return defValue;
    }

    /**
     * The runtime type of defValue picks the conversion, and a Boolean is true only for the number
     * 1: "1" gives true, "0" or "2" give false, and "true" throws NumberFormatException, which is
     * logged, so the default is returned. A cached entry is written only after a successful
     * conversion. Keys absent from the map are never cached and are looked up again on every call.
     */
    private Object getSwitchValue(String key, Object defValue, boolean cache) {
        if (appInfoSwitchMap == null) {
            loadAppInfoSwitchMap();
            if (appInfoSwitchMap == null) {
                return defValue;
            }
        }

        Object switchValue = null;
        if (cache) {
            ensureSwitchCache();
            switchValue = switchCache.get(key);
        }
        if (switchValue != null) {
            defValue = switchValue;
        } else if (appInfoSwitchMap != null && appInfoSwitchMap.containsKey(key)) {
            String str = appInfoSwitchMap.get(key);
            try {
                if (str != null) {
                    if (defValue instanceof Integer) {
                        defValue = Integer.parseInt(str);
                    } else if (defValue instanceof Boolean) {
                        defValue = Integer.parseInt(str) == 1;
                    }
                }

                if (cache) {
                    switchCache.put(key, defValue);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return defValue;
    }

    /**
     * Reports only whether the key is present; a value that later fails to parse still counts as
     * existing.
     */
    public boolean isExistSwitch(String key) {
        if(appInfoSwitchMap == null){
            loadAppInfoSwitchMap();
            if(appInfoSwitchMap == null){
                return false;
            }
        }
        return appInfoSwitchMap.containsKey(key);
    }

    private void loadAppInfoSwitchMap(){
        setAppInfoSwitchMap(loadAppInfoJson());
    }

    private void ensureSwitchCache() {
        if (switchCache == null) {
            switchCache = new HashMap<>();
        }
    }

    /**
     * 清除数据。
     */
    public void clear() {
        // MMKV is not touched here, so the next lookup rebuilds the map from the persisted JSON.
        appInfoJson = null;

        if (appInfoSwitchMap != null) {
            appInfoSwitchMap.clear();
            appInfoSwitchMap = null;
        }

        if (switchCache != null) {
            switchCache.clear();
            switchCache = null;
        }
    }
}
