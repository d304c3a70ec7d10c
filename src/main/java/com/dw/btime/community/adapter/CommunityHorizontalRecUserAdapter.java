/*
 * Drives a horizontal RecyclerView of recommended users separated by divider items. User rows
 * receive the shared click listener and their CommunityUserItem. Every bound row that has an item,
 * dividers included, is then registered for view monitoring under the page name, using the
 * injected or shared AliAnalytics.
 */
package com.dw.btime.community.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerAdapter;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.community.R;
import com.dw.btime.community.adapter.holder.RecommendHolder;
import com.dw.btime.community.item.CommunityUserItem;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.dto.ad.AdTrackApi;

import java.util.List;

public class CommunityHorizontalRecUserAdapter extends BaseRecyclerAdapter {

    public static final int TYPE_REC_USER = 1;
    public static final int TYPE_DIV = 2;
    private RecommendHolder.OnRecommendUserClickListener recommendUserClickListener;
    private String pageName;
    private Context viewContext;
    /**
     * Defaults to the shared instance; the constructor replaces it only when a non-null instance
     * is given.
     */
    private AliAnalytics aliAnalytics = AliAnalytics.instance;

    public CommunityHorizontalRecUserAdapter(RecyclerView recyclerView, Context context, String pageName, AliAnalytics aliAnalytics) {
        super(recyclerView);
        viewContext = context;
        this.pageName=pageName;
        if(aliAnalytics!=null){
            this.aliAnalytics=aliAnalytics;
        }
    }

    @Override
    public BaseRecyclerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        switch (viewType) {
            case TYPE_REC_USER:
                view = LayoutInflater.from(viewContext).inflate(
                        R.layout.community_recommend_user_horizontal_item, parent, false);
                return new RecommendHolder(view);
            case TYPE_DIV:
                view = new ImageView(viewContext);
                ((ImageView) view).setScaleType(ImageView.ScaleType.FIT_XY);
                view.setBackgroundColor(0);
                // The divider's width comes from a dimension resource and its height matches the
                // parent, so it adds horizontal spacing between users. Its background is
                // transparent.
                view.setLayoutParams(new RecyclerView.LayoutParams(viewContext.getResources().getDimensionPixelSize(R.dimen.community_recomm_follow_user_horizontal_avatar_margin), ViewGroup.LayoutParams.MATCH_PARENT));
                return new BaseRecyclerHolder(view);
        }
        return super.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(BaseRecyclerHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        int type = getItemViewType(position);
        BaseItem baseItem = getItem(position);
        switch (type) {
            case TYPE_REC_USER:
                // Both the holder and the item must be the expected classes; otherwise the row
                // keeps only the base bind.
                if (holder instanceof RecommendHolder && baseItem instanceof CommunityUserItem) {
                    CommunityUserItem itemData = (CommunityUserItem) baseItem;
                    RecommendHolder recurHolder = (RecommendHolder) holder;
                    recurHolder.setOnRecommendUserClickListener(recommendUserClickListener);
                    recurHolder.setInfo(itemData);
                }
                break;
        }

        // Runs for every view type. It reads the item's logTrackInfoV2 and adTrackApiListV2 fields
        // directly; a null item skips monitoring.
        if(baseItem!=null){
            String infoV2=baseItem.logTrackInfoV2;
            List<AdTrackApi> tracks=baseItem.adTrackApiListV2;
            aliAnalytics.monitorLifeView(holder.itemView,pageName,infoV2,tracks);
        }
    }

    @Override
    public void onViewDetachedFromWindow(BaseRecyclerHolder holder) {
        super.onViewDetachedFromWindow(holder);
    }

    /**
     * The listener is read at bind time, so only rows bound after this call receive it.
     */
    public void setOnRecommendUserClickListener(RecommendHolder.OnRecommendUserClickListener onRecommendUserClickListener) {
        this.recommendUserClickListener = onRecommendUserClickListener;
    }
}
