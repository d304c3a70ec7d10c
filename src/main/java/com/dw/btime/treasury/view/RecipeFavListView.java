/*
 * Shows a user's saved recipes or nutrition plans as a scrolling list, one instance per list type.
 * The constructor inflates the list layout, wires the inner RecipeAdapter, the scroll and click
 * handlers, and hides the empty view. A caller sets the rows with setItems and then calls
 * notifyDataSetChanged. The adapter draws each row from the shared mItems list, choosing a row
 * kind by item type and handing rows to RecipeItemView. Load-more, pull-to-refresh and item clicks
 * go to the registered listeners, each tagged with this view's type so one listener can serve
 * several lists.
 */
package com.dw.btime.treasury.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.view.BTListBaseView;
import com.dw.btime.base_library.view.RefreshableView;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.config.life.BaseActivity;
import com.dw.btime.dto.ad.AdTrackApi;
import com.dw.btime.module.qbb_fun.imageloader.ImageLoaderUtil;
import com.dw.btime.parent.R;
import com.dw.btime.parent.utils.IdeaViewUtils;
import com.dw.btime.treasury.item.RecipeNutritionPlanItem;
import com.dw.btime.treasury.item.TreasuryRecipeItem;
import com.dw.core.imageloader.SimpleImageLoader;
import com.dw.core.imageloader.listener.PauseOnScrollListener;

import java.util.List;

public class RecipeFavListView extends BTListBaseView {
    private BaseActivity activity;
    private RecipeAdapter adapter;
    private OnMoreOrRefreshListener onMoreOrRefreshListener;
    private OnItemClickListener onItemClickListener;
    /**
     * Set once in the constructor; 1 selects the recipe page name in getPageNameWithId, and any
     * other value selects the plan name.
     */
    private int type = -1;
    /**
     * The identity hash keeps page names apart when two instances of this view exist at once.
     */
    private int pageId;
    private boolean reloadPending = true;
    private int pageNum = 0;
    private int pageCount = 0;
    private int stateFlag = 0;
    private boolean isLoading = false;

    /**
     * The context must be a BaseActivity, or the cast below throws ClassCastException; the same
     * activity is later used for image loading and the empty view.
     */
    public RecipeFavListView(Context context, int type) {
        super(context);
        this.type = type;
        this.pageId = hashCode();
        this.activity = (BaseActivity) context;
        LayoutInflater inflater = LayoutInflater.from(context);
        View root = inflater.inflate(R.layout.treasury_content_list, this, true);
        mListView = findViewById(R.id.list);
        mUpdateBar = root.findViewById(R.id.update_bar);
        mUpdateBar.setRefreshListener(this);
        mProgress = root.findViewById(R.id.progress);
        mEmpty = findViewById(R.id.empty);
        adapter = new RecipeAdapter();
        mListView.setAdapter(adapter);
        // Image loading is tied to scrolling through SimpleImageLoader, and this view is passed in
        // as the listener that also receives the scroll events.
        PauseOnScrollListener listener = new PauseOnScrollListener(SimpleImageLoader.with(activity), true, this);
        mListView.setOnScrollListener(listener);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (onItemClickListener != null) {
                    // The position is the raw adapter index, so it counts every row in mItems,
                    // including a load-more row of type 0.
                    onItemClickListener.onItemClickListener(position, RecipeFavListView.this.type);
                }
            }
        });
        // The empty view starts hidden until a caller decides the list really is empty.
        setEmptyVisible(false, false, null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public void moveToTop() {
        IdeaViewUtils.moveListViewToTop(mListView);
    }

    @Override
    public void setEmptyVisible(boolean isVisible, boolean isCenter, String emptyTxt) {
        IdeaViewUtils.setEmptyViewVisible(mEmpty, activity, isVisible, isCenter, emptyTxt);
    }

    public void setState(int state, boolean enabled, boolean clear, boolean reLoadMore, Object tag) {
        setState(state, enabled, clear, reLoadMore);
    }

    public int getType() {
        return type;
    }


    public void notifyDataSetChanged() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Reached through the base list view's load-more handling; it forwards to the listener with
     * this view and its type.
     */
    @Override
    public void onBTMore() {
        if (onMoreOrRefreshListener != null) {
            onMoreOrRefreshListener.onMore(RecipeFavListView.this, type);
        }
    }


    /**
     * Called by the update bar, which got this view as its refresh listener in the constructor.
     */
    @Override
    public void onDoRefresh(RefreshableView refreshableView) {
        if (onMoreOrRefreshListener != null) {
            onMoreOrRefreshListener.onRefresh(RecipeFavListView.this, type);
        }
    }

    /**
     * Reads the base class's mItems directly, so it always reflects whatever list setItems last
     * stored.
     */
    class RecipeAdapter extends BaseAdapter {

        private RecipeAdapter() {
        }

        @Override
        public int getCount() {
            return mItems == null ? 0 : mItems.size();
        }

        @Override
        public Object getItem(int position) {
            if (mItems != null && position >= 0 && position < mItems.size()) {
                return mItems.get(position);
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * ListView needs each returned value to be below getViewTypeCount, so itemType must be 0,
         * 1 or 2 for recycling to hand back a matching row.
         */
        @Override
        public int getItemViewType(int position) {
            if (mItems != null && position >= 0 && position < mItems.size()) {
                return mItems.get(position).itemType;
            }
            return 0;
        }

        @Override
        public int getViewTypeCount() {
            return 3;
        }


        @Override
        public View getView(int position, View contentView, ViewGroup parent) {
            // Because recycled views come only from the same view type, a reused convertView
            // already has the right class for this item.
            BaseItem item = mItems.get(position);
            View convertView = contentView;
            if (null == convertView) {
                switch (item.itemType) {
                    case 1:
                    case 2:
                        RecipeItemView itemView = new RecipeItemView(getContext());
                        ListView.LayoutParams params = new ListView.LayoutParams(ListView.LayoutParams.MATCH_PARENT, ListView.LayoutParams.WRAP_CONTENT);
                        itemView.setLayoutParams(params);
                        convertView = itemView;
                        break;
                    // Type 0 is the load-more row, matching the value getBTItemMoreType returns.
                    case 0:
                        convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_more, null);
                        AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
                        convertView.setLayoutParams(layoutParams);
                        break;
                }
            }

            if (convertView != null) {
                // Type 0 needs no binding; only recipe (1) and plan (2) rows get text and a
                // picture.
                switch (item.itemType) {
                    case 1:
                        if (convertView instanceof RecipeItemView) {
                            TreasuryRecipeItem treasuryRecipeItem = (TreasuryRecipeItem) item;
                            RecipeItemView recipeItemView = (RecipeItemView) convertView;
                            recipeItemView.setInfo(treasuryRecipeItem);
                            // setInfo runs before loadImage because it fills in a default display
                            // size on the same FileItem when the width or height is 0, and this
                            // code picks the same first file that setInfo picks.
                            FileItem pic = null;
                            List<FileItem> fileItemList = treasuryRecipeItem.getAllFileList();
                            if (fileItemList != null && !fileItemList.isEmpty()) {
                                pic = fileItemList.get(0);
                            }
                            ImageLoaderUtil.loadImage(activity, pic, recipeItemView.getPicImg());
                        }
                        break;
                    case 2:
                        if (convertView instanceof RecipeItemView) {
                            RecipeNutritionPlanItem recipeNutritionPlanItem = (RecipeNutritionPlanItem) item;
                            RecipeItemView recipeItemView = (RecipeItemView) convertView;
                            recipeItemView.setInfo(recipeNutritionPlanItem);
                            List<FileItem> fileItemList = recipeNutritionPlanItem.getAllFileList();
                            FileItem pic = null;
                            if (fileItemList != null && !fileItemList.isEmpty()) {
                                // nutrition plans show their second picture when there is one
                                if (fileItemList.size() > 1) {
                                    pic = fileItemList.get(1);
                                }else {
                                    pic = fileItemList.get(0);
                                }
                            }
                            ImageLoaderUtil.loadImage(activity, pic, recipeItemView.getPicImg());
                        }
                        break;
                }
            }
            // Each row, the load-more row included, is registered with AliAnalytics under this
            // page's name together with its log and ad tracking data.
            String trackInfo = BaseItem.getLogTrackInfo(item);
            List<AdTrackApi> adTrackInfo = BaseItem.getAdTrackApiList(item);
            AliAnalytics.instance.monitorParentView(convertView, getPageNameWithId(), trackInfo, adTrackInfo);
            return convertView;
        }
    }

    /**
     * A null or empty list stores the reference but leaves the state and empty view as they were;
     * the adapter is not told, so callers call notifyDataSetChanged next.
     */
    public void setItems(List<BaseItem> items) {
        this.mItems = items;
        if (mItems != null && !mItems.isEmpty()) {
            setState(0, false, false, true);
            setEmptyVisible(false, false, null);
        }
    }

    public void setOnMoreOrRefreshListener(OnMoreOrRefreshListener onMoreOrRefreshListener) {
        this.onMoreOrRefreshListener = onMoreOrRefreshListener;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public int getBTItemMoreType() {
        return 0;
    }

    /**
     * Both callbacks carry the source view and its type, letting a single listener tell apart
     * several lists.
     */
    public interface OnMoreOrRefreshListener {
        void onMore(RecipeFavListView view, int type);

        void onRefresh(RecipeFavListView view, int type);
    }

    public interface OnItemClickListener {
        void onItemClickListener(int position, int type);
    }

    @Override
    public void onScroll(AbsListView view, int first, int visible, int total) {
        super.onScroll(view, first, visible, total);
    }

    /**
     * For type 1 and a pageId of 12345, this gives "Lib_Recipe_Collection_List##12345"; every
     * other type gives the Plan name with the same suffix.
     */
    public String getPageNameWithId() {
        if (getType() == 1) {
            return "Lib_Recipe_Collection_List" + "##" + pageId;
        } else {
            return "Lib_Recipe_Collection_Plan" + "##" + pageId;
        }
    }

    /**
     * The flag is set only once the list view exists.
     */
    public void onResume() {
        if (mListView != null) {
            reloadPending = true;
        }
    }
}
