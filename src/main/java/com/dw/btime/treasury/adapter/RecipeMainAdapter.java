/*
 * Feeds the recipe home page list from a list of BaseItem rows, where each row's itemType picks
 * one of ten view types. getView builds a view only when the list hands over no recycled one,
 * using custom views or inflated layouts. It then calls bindItemView, which fills the view from
 * the item, routes clicks back to the activity, loads images and registers exposure tracking with
 * AliAnalytics. setItems keeps the caller's list object itself, so removeItem (closing a feed ad)
 * and destroy change that same list.
 */
package com.dw.btime.treasury.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.dw.ad.utils.AdCloseHelper;
import com.dw.ad.view.AdBannerItem;
import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.dto.ad.AdTrackApi;
import com.dw.btime.module.qbb_fun.imageloader.ImageLoaderUtil;
import com.dw.btime.parent.R;
import com.dw.btime.treasury.controller.activity.RecipeMainActivity;
import com.dw.btime.treasury.item.RecipeDailyFoodItem;
import com.dw.btime.treasury.item.RecipeMainHeadBannersItem;
import com.dw.btime.treasury.item.RecipeModuleTitleItem;
import com.dw.btime.treasury.item.RecipeNavItem;
import com.dw.btime.treasury.item.RecipeNutritionPlanItem;
import com.dw.btime.treasury.item.TreasuryRecipeItem;
import com.dw.btime.treasury.view.RecipeDailyFoodView;
import com.dw.btime.treasury.view.RecipeItemView;
import com.dw.btime.treasury.view.RecipeMainHeadBannersView;
import com.dw.btime.treasury.view.RecipeModuleTitleView;
import com.dw.btime.treasury.view.RecipeNavView;
import com.dw.btime.treasury.view.RecipeNutritionPlanView;
import com.dw.core.utils.ArrayUtils;

import java.util.List;

public class RecipeMainAdapter extends BaseAdapter {
    /**
     * Row type codes matched against BaseItem.itemType; ListView recycles views by these codes, so
     * they have to stay within 0 to getViewTypeCount() - 1.
     */
    public static final int TYPE_MORE  = 0;
    public static final int TYPE_HEAD_BANNERS = 1;
    public static final int TYPE_NAV = 2;
    public static final int TYPE_DAILY_FOOD = 3;
    public static final int TYPE_NUTRITION_PLAN = 4;
    public static final int TYPE_RECOMMEND = 5;
    public static final int TYPE_MODULE_TITLE = 6;
    public static final int TYPE_DIV = 7;
    public static final int TYPE_DIV_NO_LINE = 8;
    public static final int TYPE_FEED_AD = 9;

    /**
     * Rows in display order; null is treated as an empty list by getCount, getItemViewType and
     * getItem.
     */
    private List<BaseItem> items;
    private RecipeMainActivity activity;

    public RecipeMainAdapter(RecipeMainActivity activity){
        this.activity = activity;
    }

    /**
     * Replaces the rows without calling notifyDataSetChanged, so the caller has to trigger the
     * refresh after setting new items.
     */
    public void setItems(List<BaseItem> items){
        this.items = items;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public int getViewTypeCount() {
        // Matches the ten TYPE_ codes 0 to 9; an itemType at or above this count would break
        // ListView's per-type view recycling.
        return 10;
    }

    @Override
    public int getItemViewType(int position) {
        // A position outside the list falls back to TYPE_MORE rather than throwing.
        if (items != null && position >= 0 && position < items.size()) {
            return items.get(position).itemType;
        }
        return TYPE_MORE;
    }

    @Override
    public Object getItem(int position) {
        if (items != null && position >= 0 && position < items.size()) {
            return items.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so a row's id changes when removeItem shifts the rows
        // above it.
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        if (!ArrayUtils.inRange(items, position)) return null;
        final BaseItem item = items.get(position);
        // ListView only passes back a view of the same type, so the switch runs just for fresh
        // rows; an itemType matching no case leaves view null and bindItemView then does nothing.
        if(view == null){
            switch (item.itemType){
                case TYPE_MORE:
                    // Inflated with a null parent, so the layout root's own layout params are not
                    // applied to the row.
                    view = LayoutInflater.from(activity).inflate(R.layout.list_more, null);
                    break;
                case TYPE_HEAD_BANNERS:
                    view = new RecipeMainHeadBannersView(activity);
                    // Views built in code get list layout params: full width, height from content.
                    view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
                    break;
                case TYPE_NAV:
                    view = new RecipeNavView(activity);
                    view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
                    break;
                case TYPE_DAILY_FOOD:
                    view = new RecipeDailyFoodView(activity);
                    view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
                    break;
                case TYPE_NUTRITION_PLAN:
                    view = new RecipeNutritionPlanView(activity);
                    view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
                    break;
                case TYPE_RECOMMEND:
                    view = new RecipeItemView(activity);
                    view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
                    break;
                // Feed ads reuse the recipe card view, but keep their own type code so ad and
                // recipe views are recycled separately.
                case TYPE_FEED_AD:
                    view = new RecipeItemView(activity);
                    view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
                    break;
                case TYPE_MODULE_TITLE:
                    view = new RecipeModuleTitleView(activity);
                    view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
                    break;
                case TYPE_DIV:
                    view = LayoutInflater.from(activity).inflate(R.layout.recipe_main_list_div, null);
                    break;
                case TYPE_DIV_NO_LINE:
                    view = LayoutInflater.from(activity).inflate(R.layout.recipe_main_list_div_no_line, null);
                    break;
            }
        }
        // Runs for fresh and recycled views alike, so each bind step has to overwrite whatever the
        // previous row left on the view.
        bindItemView(position, view, item);
        return view;
    }

    /**
     * Each case checks the view's class before casting it, but the item cast relies on itemType
     * matching the item's actual class.
     */
    private void bindItemView(final int position, final View view, BaseItem item) {
        if(view == null) return;
        switch (item.itemType){
            case TYPE_HEAD_BANNERS:{
                if(view instanceof RecipeMainHeadBannersView){
                    RecipeMainHeadBannersItem bannersItem = (RecipeMainHeadBannersItem)item;
                    RecipeMainHeadBannersView bannersView = (RecipeMainHeadBannersView)view;
                    bannersView.setPageNameWithId(activity.getPageNameWithId());
                    bannersView.setBanners(bannersItem);
                    bannersView.setAdBannerClickListener(activity);
                    // Auto scroll is restarted on every bind, including each time the banner row
                    // is rebound after scrolling.
                    bannersView.startAutoScroll();
                }
                break;
            }
            case TYPE_NAV:{
                if(view instanceof RecipeNavView){
                    RecipeNavItem recipeNavItem = (RecipeNavItem)item;
                    RecipeNavView navView = (RecipeNavView)view;
                    navView.setPageNameWithId(activity.getPageNameWithId());
                    navView.setRecommendItems(recipeNavItem);
                    // Each non-null file gets its list position as index and loadState 2, and the
                    // icon at that index is cleared first so a recycled row does not show old
                    // images; e.g. the third file gets index 2 and setIcon(null, 2).
                    for (int i = 0; i < item.getFileItemList().size(); i++) {
                        FileItem fileItem = item.getFileItemList().get(i);
                        if (fileItem != null){
                            fileItem.index = i;
                            fileItem.loadState = 2;
                            navView.setIcon(null, fileItem.index);
                        }
                    }
                    //设置图片
                    ImageLoaderUtil.loadImages(activity, item.getFileItemList(), navView);
                    //点击
                    navView.setOnRecommendItemClick(activity);
                    // The nav row is tracked as one parent view, with the sub-items' log infos
                    // passed along through extraLogObj.
                    String logInfo = BaseItem.getLogTrackInfo(recipeNavItem);
                    List<AdTrackApi> adTrackApis = BaseItem.getAdTrackApiList(recipeNavItem);
                    AliAnalytics.ExtraLogObj extraLogObj = new AliAnalytics.ExtraLogObj();
                    extraLogObj.infos = recipeNavItem.getSubLogtrackInfos();
                    AliAnalytics.instance.monitorParentView(view, activity.getPageNameWithId(), logInfo, adTrackApis, extraLogObj);
                }
                break;
            }
            case TYPE_DAILY_FOOD:{
                if(view instanceof RecipeDailyFoodView){
                    RecipeDailyFoodItem dailyFoodItem = (RecipeDailyFoodItem)item;
                    RecipeDailyFoodView dailyFoodView = (RecipeDailyFoodView)view;
                    dailyFoodView.setDailyInfo(dailyFoodItem);
                    dailyFoodView.setOnRecipeItemClickListener(activity);
                    if (activity != null) {
                        dailyFoodView.setPageName(activity.getPageName());
                    }
                }
                break;
            }
            case TYPE_NUTRITION_PLAN:{
                if(view instanceof RecipeNutritionPlanView){
                    RecipeNutritionPlanItem nutritionPlanItem = (RecipeNutritionPlanItem)item;
                    // Nutrition plan and recommend rows are tracked with the item's V2 log info
                    // and ad track list.
                    AliAnalytics.instance.monitorParentView(view, activity.getPageNameWithId(), item.logTrackInfoV2,
                            null, null, item.adTrackApiListV2);
                    RecipeNutritionPlanView planView = (RecipeNutritionPlanView)view;
                    planView.setInfo(nutritionPlanItem);
                    // Only the first file of the item is loaded; a null or empty list passes null
                    // to loadImage.
                    FileItem planFile = firstFileItem(nutritionPlanItem.getAllFileList());
                    ImageLoaderUtil.loadImage(activity, planFile, planView.getPicImg());
                }
                break;
            }
            case TYPE_RECOMMEND:{
                if(view instanceof RecipeItemView){
                    TreasuryRecipeItem recipeItem = (TreasuryRecipeItem)item;
                    AliAnalytics.instance.monitorParentView(view, activity.getPageNameWithId(), item.logTrackInfoV2,
                            null, null, item.adTrackApiListV2);
                    RecipeItemView recipeView = (RecipeItemView)view;
                    recipeView.setInfo(recipeItem);
                    FileItem recipeFile = firstFileItem(recipeItem.getAllFileList());
                    ImageLoaderUtil.loadImage(activity, recipeFile, recipeView.getPicImg());
                }
                break;
            }
            case TYPE_FEED_AD:{
                if(view instanceof RecipeItemView){
                    final AdBannerItem adBannerItem = (AdBannerItem)item;
                    RecipeItemView adView = (RecipeItemView)view;
                    adView.setInfo(adBannerItem);
                    FileItem adFile = firstFileItem(adBannerItem.getAllFileList());
                    ImageLoaderUtil.loadImage(activity, adFile, adView.getPicImg());
                    // A new close listener is attached on every bind, capturing this bind's
                    // position and item. On a tap it adds the ad to AdCloseHelper's close list,
                    // drops the row and then logs a Cancel event.
                    adView.setOnCloseBtnClick(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            AdCloseHelper.getInstance().addAdToCloseList(adBannerItem.adBaseItem);
                            // Removing the row refreshes the list, so the rows after it are
                            // rebound with positions one lower.
                            removeItem(position);
                            if (null != activity)
                                activity.addAdLog("Cancel", adBannerItem.logTrackInfoV2, null);
                        }
                    });
                    // Ad rows use monitorAdView, while the other tracked rows use
                    // monitorParentView.
                    AliAnalytics.instance.monitorAdView(view, activity.getPageNameWithId(), item.logTrackInfoV2,
                            null, item.adTrackApiListV2);
                }
                break;
            }
            case TYPE_MODULE_TITLE:{
                if(view instanceof RecipeModuleTitleView){
                    RecipeModuleTitleItem moduleTitleItem = (RecipeModuleTitleItem)item;
                    RecipeModuleTitleView moduleTitleView = (RecipeModuleTitleView)view;
                    moduleTitleView.setInfo(moduleTitleItem);
                }
                break;
            }
            // The load-more row has no data to bind.
            case TYPE_MORE:{
                break;
            }
        }
    }

    /**
     * Returns the first file, or null for a null or empty list.
     */
    private FileItem firstFileItem(List<FileItem> files){
        return ArrayUtils.isNotEmpty(files) ? files.get(0) : null;
    }

    /**
     * Removes from the list shared with the caller, then asks the list view to redraw.
     */
    private void removeItem(int position) {
        if (items != null) items.remove(position);
        notifyDataSetChanged();
    }

    /**
     * Clears the shared list in place, so the caller's list is emptied too, and does not notify
     * the list view.
     */
    public void destroy(){
        if(items != null)
            items.clear();
    }
}
