/*
 * Recycler adapter for the theme store grid. It creates a TemplateItemHolder for view type 0 and a
 * bare placeholder view for any other type. Binding a ThemeItem runs three steps in order: setInfo
 * sizes and stores the item's files, the image loader starts with the holder as its target, and
 * the cell is registered for view logging under the page name and the item's track data.
 */
package com.dranoria.bbstory.themestore;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerAdapter;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.config.life.BaseActivity;
import com.dw.btime.dto.ad.AdTrackApi;
import com.dw.btime.module.qbb_fun.imageloader.ImageLoaderUtil;
import com.dranoria.bbstory.R;
import com.dranoria.bbstory.manager.LogEventManager;

import java.util.List;

public class ThemeStoreAdapter extends BaseRecyclerAdapter {
    public static final int TYPE_TEMPLATE = 0;
    private final BaseActivity activity;
    /**
     * Cell width handed to every TemplateItemHolder, which uses it as the square frame size.
     */
    private final int thumbWidth;

    public ThemeStoreAdapter(BaseActivity activity,RecyclerView view, int thumbWidth) {
        super(view);
        this.activity = activity;
        this.thumbWidth = thumbWidth;
    }

    @Override
    public void onViewAttachedToWindow(BaseRecyclerHolder holder) {
        super.onViewAttachedToWindow(holder);
    }

    @Override
    public BaseRecyclerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        if (viewType == TYPE_TEMPLATE){
            View itemView = View.inflate(context, R.layout.item_bbstory_store_template, null);
            return new TemplateItemHolder(itemView, thumbWidth);
        }else{
            return new BaseRecyclerHolder(new View(context));
        }
    }

    @Override
    public void onBindViewHolder(BaseRecyclerHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        // For a null list, an out-of-range position, or a mismatch between item and holder type,
        // only the base-class bind runs.
        if (items != null && position >= 0 && position < items.size()){
            BaseItem baseItem = items.get(position);
            if (baseItem instanceof ThemeItem){
                if (holder instanceof TemplateItemHolder){
                    TemplateItemHolder templateItemHolder = (TemplateItemHolder)holder;
                    // This must run before loadImages, because it sets the display sizes and the
                    // list that loadResult searches.
                    templateItemHolder.setInfo((ThemeItem)baseItem);
                    List<FileItem> fileList = baseItem.getAllFileList();
                    ImageLoaderUtil.loadImages(activity, fileList, templateItemHolder);

                    String trackInfo = BaseItem.getLogTrackInfo(baseItem);
                    List<AdTrackApi> adTraceParamList = BaseItem.getAdTrackApiList(baseItem);
                    LogEventManager.monitorTimelineView(holder.itemView,
                            getPageName(),
                            trackInfo,
                            adTraceParamList);
                }
            }
        }
    }
    /**
     * Falls back to a fixed page name when no activity was given.
     */
    private String getPageName() {
        if (activity != null) {
            return activity.getPageNameWithId();
        }
        return "Bbstory_Theme_Store";
    }
}
