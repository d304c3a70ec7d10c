/*
 * Keeps a process-wide map of MallImgPageView instances keyed by a cts value and a model number,
 * and can build a page view from the first page of an ImgPageSet. The map is created on the first
 * add and dropped entirely by clearPageViewCache, so lookups return null until views are added
 * again.
 */
package com.dw.btime.mall.helper;

import android.content.Context;
import android.os.Handler;

import com.dw.btime.dto.img.ImgPage;
import com.dw.btime.dto.img.ImgPageSet;
import com.dw.btime.mall.view.MallImgPageView;

import java.util.ArrayList;
import java.util.HashMap;

public class PageViewCacheHelper {
    private HashMap<String, MallImgPageView> pageViewCache;

    private static PageViewCacheHelper instance;

    /**
     * The single instance is created on the first call and kept for as long as the class stays
     * loaded.
     */
    public static PageViewCacheHelper getInstance(){
        if(instance == null)
            instance = new PageViewCacheHelper();
        return instance;
    }

    public void clearPageViewCache(){
        if(pageViewCache != null) {
            pageViewCache.clear();
            pageViewCache = null;
        }
    }

    /**
     * Null views are ignored. A view added under an existing key replaces the earlier one.
     */
    public void addPageViewToCache(long cts, long modelNumber, MallImgPageView view){
        if(view == null)
            return;
        if(pageViewCache == null){
            pageViewCache = new HashMap<>();
        }
        String key = buildCacheKey(cts, modelNumber);
        if(pageViewCache.containsKey(key)){
            pageViewCache.remove(key);
        }
        pageViewCache.put(key, view);
    }

    private String buildCacheKey(long cts, long modelNumber){
        // For example, cts 5 and modelNumber 12 give the key "5-12".
        return String.format("%d-%d", cts, modelNumber);
    }

    public MallImgPageView initPageView(Context context, ImgPageSet pageSet, int width, int height, float radius, Handler handler){
        if(pageSet != null){
            ArrayList<ImgPage> pageList = pageSet.getRetPageList();
            if(pageList != null && pageList.size() > 0){
                MallImgPageView pageView = new MallImgPageView(context);
                // Only the first page is shown, and the full list size is passed as the page
                // count.
                pageView.init(context, pageList.get(0), width, height, radius, 0, pageList.size(), -100, handler, 1, false, false);
                return pageView;
            }
        }
        return null;
    }

    public MallImgPageView getPageViewFromCache(long cts, long modelNumber){
        String key = buildCacheKey(cts, modelNumber);
        if(pageViewCache != null && pageViewCache.containsKey(key)){
            return pageViewCache.get(key);
        }
        return null;
    }
}
