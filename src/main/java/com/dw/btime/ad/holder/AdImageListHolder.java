/*
 * Wraps a nested vertical recycler list that shows every image of an AdImageListItem. setInfo
 * rebuilds one shared list of AdImageItem entries from the item's images, skipping nulls. It then
 * either creates the AdImageAdapter over that list or tells the existing adapter that the data
 * changed.
 */
package com.dw.btime.ad.holder;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.dw.btime.ad.adapter.AdImageAdapter;
import com.dw.btime.ad.item.AdImageItem;
import com.dw.btime.ad.item.AdImageListItem;
import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.base_library.view.recyclerview.RecyclerListView;
import com.dw.btime.dto.overlay.AdOverlayImg;

import java.util.ArrayList;
import java.util.List;

public class AdImageListHolder extends BaseRecyclerHolder {
    private RecyclerListView recyclerView;
    private AdImageAdapter imageAdapter;
    private List<BaseItem> imageItems;

    public AdImageListHolder(View itemView) {
        super(itemView);
        // The holder's root view is itself the recycler list, so the inflated layout must have a
        // RecyclerListView as its root.
        recyclerView = (RecyclerListView) itemView;
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        // Item animations are disabled, so refreshed data appears in place without animation.
        recyclerView.setItemAnimator(null);
    }

    public void setInfo(AdImageListItem item, String logTag){
        if(imageItems == null){
            imageItems = new ArrayList<>();
        }
        // The same list object is cleared and refilled because the adapter holds a reference to
        // it. A new list would not be seen by the existing adapter.
        imageItems.clear();
        if(item != null && item.imgList != null
            && !item.imgList.isEmpty()){
            List<AdOverlayImg> imgList = item.imgList;
            for(int i = 0; i < imgList.size(); i++){
                AdOverlayImg adImg = imgList.get(i);
                if(adImg != null){
                    AdImageItem imageItem = new AdImageItem(AdImageAdapter.TYPE_IMG,adImg);
                    imageItems.add(imageItem);
                }
            }
        }
        if(imageAdapter == null){
            // The log tag is fixed when the adapter is created, so later calls with a different
            // tag keep the first one.
            imageAdapter = new AdImageAdapter(recyclerView, imageItems,logTag);
            recyclerView.setAdapter(imageAdapter);
        }else{
            imageAdapter.notifyDataSetChanged();
        }

    }
}
