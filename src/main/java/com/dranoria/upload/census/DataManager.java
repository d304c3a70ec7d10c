/*
 * Reads and clears upload statistics that are held as ResultBean values in an MMKV store with ID
 * "census". check opens that store lazily the first time getAll or delAll runs.
 */
package com.dranoria.upload.census;

import android.content.Context;

import com.tencent.mmkv.MMKV;

import java.util.ArrayList;
import java.util.List;

public class DataManager {
    private static MMKV mmkv;

    /**
     * Must run before getAll or delAll, because create opens the store through MMKV.
     */
    public static void init(Context context) {
        MMKV.initialize(context);
    }

    private static void check() {
        if (mmkv == null) {
            create();
        }
    }

    private static void create() {
        mmkv = MMKV.mmkvWithID("census", 2);
    }

    public static void saveData(ResultBean resultBean) {
    }

    /**
     * Decodes each key's value as a ResultBean and skips any that come back null. An empty store,
     * or one with no keys, gives an empty list.
     */
    public static List<ResultBean> getAll() {
        check();
        List<ResultBean> list = new ArrayList<>();
        if (mmkv.allKeys() != null) {
            for (String key : mmkv.allKeys()) {
                ResultBean resultBean = mmkv.decodeParcelable(key, ResultBean.class);
                if (resultBean != null) {
                    list.add(resultBean);
                }
            }
        }

        return list;
    }

    public static void delAll() {
        check();
        mmkv.clearAll();
    }
}
