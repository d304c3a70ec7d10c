/*
 * Supplies the list of mall area items. It prefers the rows already stored through MallAreaItemDao
 * and falls back to a JSON list bundled as the asset mall_area.txt. The stored rows are used only
 * when the count saved in MallSp equals the DAO's row count. Data parsed from the asset is
 * returned but not written back here.
 */
package com.dw.btime.mall.utils;

import android.content.Context;
import android.text.TextUtils;

import com.dw.btime.base_library.utils.GsonUtil;
import com.dw.btime.dto.AreaItem;
import com.dw.btime.mall.dao.MallAreaItemDao;
import com.dw.btime.mall.mgr.MallSp;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class MallLocationUtils {
    /**
     * Returns null when the asset cannot be read or parsed and no non-empty local list was found.
     * An empty local list comes back only when the counts match and parsing then fails.
     */
    public static List<AreaItem> getMallAreaItems(Context context) {
        int mallAreaItemCount = MallSp.getInstance().getMallAreaItemCount();
        int count = MallAreaItemDao.Instance().getCount();
        List<AreaItem> mMallAreaList = null;
        if (mallAreaItemCount == count) {//查询本地数据
            List<AreaItem> localMallAreaList = MallAreaItemDao.Instance().queryList();
            if (localMallAreaList != null && localMallAreaList.size() > 0)
                return localMallAreaList;
            mMallAreaList = localMallAreaList;
        }
        InputStream instream = null;
        BufferedReader reader = null;
        StringBuilder sb = null;
        try {
            instream = context.getResources().getAssets().open("mall_area.txt");
            reader = new BufferedReader(new InputStreamReader(instream));
            sb = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                // Lines are joined without separators, so the asset's JSON must not rely on line
                // breaks inside string values.
                sb.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (instream != null) {
                try {
                    instream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // sb stays null when the asset fails to open, and TextUtils.isEmpty treats that like an
        // empty string, so parsing is skipped.
        if (!TextUtils.isEmpty(sb)) {
            Type listType = new TypeToken<ArrayList<AreaItem>>() {
            }.getType();
            try {
                mMallAreaList = GsonUtil.createGson().fromJson(sb.toString(), listType);
            } catch (Exception e) {
                // keep the previous list when parsing fails
            }
        }
        return mMallAreaList;
    }
}
