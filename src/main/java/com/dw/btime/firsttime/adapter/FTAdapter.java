/*
 * RecyclerView adapter that maps four view types to holders: a tag head, list rows, a loading-more
 * row and a grey divider. Each bind first reports exposure for list rows that carry tracking info,
 * then fills the holder from its item. The baby's id and birthday come from the BabyData given at
 * construction, and pageName is passed both to the head holder and to analytics. The row number
 * sent with exposure is the adapter position shifted down by one whenever any FTTagItem is in the
 * list.
 */
package com.dw.btime.firsttime.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.dw.baby.dto.BabyData;
import com.dw.btime.R;
import com.dw.btime.base_library.adapter.DivItem;
import com.dw.btime.base_library.adapter.holder.RecyclerDivHolder;
import com.dw.btime.base_library.adapter.holder.RecyclerMoreHolder;
import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerAdapter;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.dto.ad.AdTrackApi;
import com.dw.btime.firsttime.holder.FTListItemHolder;
import com.dw.btime.firsttime.holder.FTTagHeadHolder;
import com.dw.btime.firsttime.item.FTListItem;
import com.dw.btime.firsttime.item.FTTagItem;

import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class FTAdapter extends BaseRecyclerAdapter{

    public static final int TYPE_HEAD_TAG = 0;//头上的列表
    public static final int TYPE_FIRST_TIME_ACT = 1;
    public static final int TYPE_MORE = 2;
    public static final int TYPE_END_DIV = 3;//占位灰条

    private Activity activity;
    private BabyData babyData;
    private String pageName;

    /**
     * The activity is kept for inflating layouts and for the head holder; babyData supplies the
     * bid and birthday used when binding.
     */
    public FTAdapter(RecyclerView recyclerView, Activity activity,BabyData babyData,String pageName) {
        super(recyclerView);
        this.activity = activity;
        this.babyData = babyData;
        this.pageName = pageName;
    }

    @Override
    public BaseRecyclerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        switch (viewType){
            case TYPE_HEAD_TAG:{
                View convertView = inflater.inflate(R.layout.first_time_tag_head_layout, parent, false);
                return new FTTagHeadHolder(convertView,activity);
            }
            case TYPE_FIRST_TIME_ACT:{
                View convertView = inflater.inflate(R.layout.first_time_list_item, parent, false);
                return new FTListItemHolder(convertView);
            }
            case TYPE_MORE:{
                View convertView = inflater.inflate(R.layout.list_more, parent, false);
                return new RecyclerMoreHolder(convertView);
            }
            case TYPE_END_DIV:{
                View convertView = inflater.inflate(R.layout.recycler_holder_div, parent, false);
                return new RecyclerDivHolder(convertView);
            }
        }
        // View types outside the four constants fall back to the base adapter's holder creation.
        return super.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(BaseRecyclerHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        BaseItem baseItem=getItem(position);
        int type=getItemViewType(position);

        // Exposure tracking runs for every bound position before the type switch, but it acts only
        // on FTListItem rows.
        trackTimelineView(holder,baseItem);

        switch (type) {
            case TYPE_HEAD_TAG: {
                if (baseItem instanceof FTTagItem) {
                    if (holder instanceof FTTagHeadHolder) {
                        FTTagItem item = (FTTagItem) baseItem;
                        // isDoRefresh works as a one-shot skip: when it is set, this bind leaves
                        // the head holder untouched and clears the flag, so the next bind fills it
                        // again. Otherwise isUpdateAfterNewAct chooses update over a full setInfo.
                        if (!item.isDoRefresh) {
                            if(!item.isUpdateAfterNewAct) {
                                ((FTTagHeadHolder) holder).setInfo(item,babyData.getBID(),pageName);
                            }else {
                                ((FTTagHeadHolder) holder).update(item,babyData.getBID(),pageName);
                            }
                        }else {
                            item.isDoRefresh = false;
                        }

                    }
                }
                break;
            }
            case TYPE_FIRST_TIME_ACT:{
                if (baseItem instanceof FTListItem) {
                    if (holder instanceof FTListItemHolder) {
                        FTListItem item = (FTListItem) baseItem;
                        // When babyData is null the list holder is not filled in this bind and
                        // keeps whatever it showed before.
                        if(babyData != null){
                            Date birthDate = babyData.getBirthday();
                            ((FTListItemHolder) holder).setInfo(item,birthDate);
                        }

                    }
                }
                break;
            }
            case TYPE_MORE:{
                if(holder instanceof RecyclerMoreHolder){
                    RecyclerMoreHolder moreHolder = (RecyclerMoreHolder) holder;
                    // Binding the more row always puts it into its loading state.
                    moreHolder.setLoading(true);
                }
                break;
            }
            case TYPE_END_DIV:{
                if(baseItem instanceof DivItem){
                    if(holder instanceof RecyclerDivHolder){
                        DivItem div = (DivItem) baseItem;
                        RecyclerDivHolder divHolder = (RecyclerDivHolder) holder;
                        divHolder.setDivStyle(div);
                    }
                }
                break;
            }
        }
    }

    @Override
    public void onViewAttachedToWindow(BaseRecyclerHolder holder) {
        super.onViewAttachedToWindow(holder);
    }

    @Override
    public void onViewDetachedFromWindow(BaseRecyclerHolder holder) {
        super.onViewDetachedFromWindow(holder);
    }

    /**
     * Returns the zero-based row number among list rows for tracking, or -1 when the holder is not
     * an FTListItemHolder or its position holds no FTListItem. For example, with an FTTagItem
     * present, a list row at adapter position 3 gets row 2; with none, it gets 3.
     */
    private int getListRowIndex(BaseRecyclerHolder currentHolder){

        int rowIndex=-1;
        //判断是否有标签置顶
        boolean isExistTagTimeLineItem = false;
        // This scans every item on each call, so each tracked bind costs time in proportion to the
        // list size.
        for (int i = 0; i < getItemCount(); i++) {
            BaseItem item = getItem(i);
            if(item instanceof FTTagItem){
                isExistTagTimeLineItem = true;
                break;
            }
        }

        if(currentHolder instanceof FTListItemHolder){
            int viewPos=currentHolder.getAdapterPosition();
            BaseItem currentItem=getItem(viewPos);
            if(currentItem instanceof FTListItem){
                if(isExistTagTimeLineItem){
                    // Only one is subtracted, wherever the tag item sits, which matches a single
                    // tag head placed above the list rows.
                    viewPos=viewPos-1;
                }

                rowIndex=viewPos;
            }
        }
        return rowIndex;
    }

    //时光轴item曝光上报
    private void trackTimelineView(BaseRecyclerHolder holder,BaseItem baseItem){
        // Only FTListItem rows with an activity and a non-empty logTrackInfoV2 are reported. The
        // map sent carries a single rowNum entry from getListRowIndex, together with the ad
        // tracking APIs taken from the item.
        if(baseItem instanceof FTListItem){
            FTListItem item=(FTListItem)baseItem;
            if (item.activity == null) return;
            String logTrackInfo=item.activity.logTrackInfoV2;
            if(!TextUtils.isEmpty(logTrackInfo)){
                List<AdTrackApi> adTrackApiList=BaseItem.getAdTrackApiList(baseItem);

                HashMap<String,String> trackMap=new HashMap<>();
                int rowIndex=getListRowIndex(holder);
                trackMap.put("rowNum",String.valueOf(rowIndex));

                View view=holder.itemView;
                AliAnalytics.instance.monitorTimelineView(view,pageName,logTrackInfo,trackMap,adTrackApiList);
            }
        }
    }
}
