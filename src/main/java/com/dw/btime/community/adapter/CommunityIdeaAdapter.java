/*
 * Adapter for a mixed list of question-and-answer rows, picture and video ad rows, dividers, and
 * load-more and reload footers. onCreateViewHolder maps each view type to a layout.
 * onBindViewHolder fills idea rows with the listener stored by setOnParentingIdeaListener, and
 * fills ad rows with info, images and a close handler. When a row comes on screen,
 * onViewAttachedToWindow registers exposure tracking and, for video ads that have paths, registers
 * the row with VideoMonitor. onViewDetachedFromWindow unregisters every ad row from VideoMonitor.
 * The idea and ad-click listeners are read at bind time, so they should be set before rows bind;
 * the close listener is read at click time.
 */
package com.dw.btime.community.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.dw.btime.base_library.adapter.holder.MoreItemHolder;
import com.dw.btime.base_library.adapter.holder.RecyclerMoreHolder;
import com.dw.btime.base_library.adapter.holder.RecyclerReloadHolder;
import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerAdapter;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.community.OnCommunityIdeaListener;
import com.dw.btime.community.R;
import com.dw.btime.community.adapter.holder.CommunityIdeaItemHolder;
import com.dw.btime.community.item.CommunityAdItem;
import com.dw.btime.community.item.CommunityIdeaAnswerItem;
import com.dw.btime.community.item.CommunityIdeaQuestionItem;
import com.dw.btime.community.utils.CommunityVideoUtils;
import com.dw.btime.community.view.CommunityAdCommonView;
import com.dw.btime.community.view.CommunityBaseListView;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.dto.ad.AdTrackApi;
import com.dw.btime.module.qbb_fun.imageloader.ImageLoaderUtil;
import com.dw.btime.provider.utils.AutoVideoUtils;
import com.dw.videoauto.VideoMonitor;

import java.util.List;

public class CommunityIdeaAdapter extends BaseRecyclerAdapter {
    /**
     * View type constants. onCreateViewHolder matches them against viewType, while the ad branch
     * of onBindViewHolder compares TYPE_AD_PIC and TYPE_AD_VIDEO with the item's own itemType.
     */
    public static final int TYPE_DIV = 1;
    public static final int TYPE_IDEA = 2;
    public static final int TYPE_AD_PIC = 3;
    public static final int TYPE_AD_VIDEO = 4;
    public static final int TYPE_MORE = 5;
    public static final int TYPE_RELOAD = 6;
    /**
     * Supplied by the constructor and used for inflation, dimension lookups and image loading.
     */
    private Context context;
    private View currentView;
    private OnCommunityIdeaListener parentingIdeaListener;
    private CommunityAdCommonView.OnAdClickListener adClickListener;
    private CommunityBaseListView.OnAdCloseClickListener adCloseClickListener;
    private String pageName;
    private long sourceId;
    /**
     * Defaults to the shared AliAnalytics.instance; the constructor replaces it only when a
     * non-null instance is passed.
     */
    private AliAnalytics analytics = AliAnalytics.instance;
    public CommunityIdeaAdapter(RecyclerView recyclerView, Context context, String pageName, long sourceId, AliAnalytics analytics) {
        super(recyclerView);
        this.context = context;
        this.pageName = pageName;
        this.sourceId = sourceId;
        if (analytics != null){
            this.analytics = analytics;
        }
    }

    public void setCurrentView(View currentView){
        this.currentView = currentView;
    }

    @Override
    public BaseRecyclerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_DIV) {
            View view = LayoutInflater.from(context).inflate(R.layout.community_div, parent, false);
            return new BaseRecyclerHolder(view);
        } else if (viewType == TYPE_MORE) {
            View view = LayoutInflater.from(context).inflate(R.layout.list_more, parent, false);
            // The MoreItemHolder is stored as the view's tag so onBindViewHolder can reach the
            // progress bar through holder.itemView.getTag().
            MoreItemHolder itemHolder = new MoreItemHolder();
            itemHolder.progressBar = view.findViewById(R.id.more_item_progress);
            view.setTag(itemHolder);
            return new RecyclerMoreHolder(view);
        } else if (viewType == TYPE_IDEA) {
            View view = LayoutInflater.from(context).inflate(R.layout.community_idea_item_view, parent, false);
            return new CommunityIdeaItemHolder(view, parent.getContext());
        } else if (viewType == TYPE_AD_PIC || viewType == TYPE_AD_VIDEO) {
            // Picture and video ads share one CommunityAdCommonView; the video handling is chosen
            // later from the item's type.
            return new BaseRecyclerHolder(new CommunityAdCommonView(context, true));
        } else if (viewType == TYPE_RELOAD) {
            View view = LayoutInflater.from(context).inflate(R.layout.list_reload, parent, false);
            return new RecyclerReloadHolder(view);
        } else {
            // Any other view type falls back to a RecyclerMoreHolder built without a view.
            return new RecyclerMoreHolder(null);
        }
    }

    @Override
    public void onBindViewHolder(BaseRecyclerHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        int viewType = getItemViewType(position);
        BaseItem baseItem = getItem(position);
        if (viewType == TYPE_MORE) {
            // The progress bar is made visible again on each bind of the load-more row.
            MoreItemHolder moreItemHolder = (MoreItemHolder) holder.itemView.getTag();
            if (moreItemHolder != null) {
                moreItemHolder.progressBar.setVisibility(View.VISIBLE);
            }
        } else if (viewType == TYPE_IDEA) {
            if (holder instanceof CommunityIdeaItemHolder && baseItem instanceof CommunityIdeaQuestionItem) {
                CommunityIdeaItemHolder itemHolder = (CommunityIdeaItemHolder) holder;
                CommunityIdeaQuestionItem item = (CommunityIdeaQuestionItem) baseItem;
                itemHolder.setInfo(item);
                // Every idea row shares the same listener instance, which is null until
                // setOnParentingIdeaListener is called.
                itemHolder.setOnParentingIdeaListener(parentingIdeaListener);
                FileItem idea = null;
                FileItem avatar = null;
                if (item.answerItem != null) {
                    itemHolder.setKey(item.answerItem.key);
                    idea = item.answerItem.answerPhoto;
                    if (idea != null) {
                        // Unlike the hot-idea adapter, the photo and avatar sizes here are fixed
                        // rather than chosen by a layout style.
                        idea.displayWidth = context.getResources().getDimensionPixelOffset(R.dimen.item_img_width_of_community);
                        idea.displayHeight = context.getResources().getDimensionPixelOffset(R.dimen.item_img_height_of_community);
                    }
                }
                ImageLoaderUtil.loadImage(context, idea, itemHolder.getAnswerThumb());
                if (item.answerItem != null) {
                    itemHolder.setKey(item.answerItem.key);
                    avatar = item.answerItem.avatarItem;
                    if (avatar != null) {
                        avatar.displayWidth = context.getResources().getDimensionPixelOffset(R.dimen.community_idea_avatar_height_1);
                        avatar.displayHeight = context.getResources().getDimensionPixelOffset(R.dimen.community_idea_avatar_width_1);
                        avatar.isAvatar = true;
                        avatar.isSquare = true;
                    }
                }
                ImageLoaderUtil.loadImage(context, avatar, itemHolder.getAvatar());
            }
        } else if (baseItem.itemType == TYPE_AD_PIC || baseItem.itemType == TYPE_AD_VIDEO) {
            CommunityAdItem adItem = (CommunityAdItem) baseItem;
            if(holder.itemView instanceof CommunityAdCommonView) {
                if(baseItem.itemType == TYPE_AD_VIDEO) {
                    // For video ads, the recycled view is first reset through AutoVideoUtils, then
                    // given the new item's info.
                    AutoVideoUtils.resetVideoItemView(holder.itemView);
                }
                CommunityAdCommonView adView = (CommunityAdCommonView) holder.itemView;
                adView.setOnAdClickListener(adClickListener);
                adView.setInfo((CommunityAdItem) baseItem, sourceId);
                // Only the first entry of fileItemList is loaded into the ad target, with fitType
                // set to 2 beforehand; an empty or null list loads nothing.
                if (adItem.fileItemList != null && !adItem.fileItemList.isEmpty()){
                    FileItem item = adItem.fileItemList.get(0);
                    if (item != null) {
                        item.fitType = 2;
                    }
                    if (context != null){
                        ImageLoaderUtil.loadImage(context, item, ((CommunityAdCommonView) holder.itemView).getAdTarget());
                    }
                }
                if (adItem.avatarItem != null){
                    FileItem item = adItem.avatarItem;
                    ImageLoaderUtil.loadImage(context, item, adView.getAvatarTarget());
                }
                adView.setOnCloseBtnClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Closing logs a Close_Ad event with the ad's V2 track info before the
                        // close listener, if set, is notified with the ad item.
                        logAdEvent("Close_Ad", adItem.logTrackInfoV2);
                        if (adCloseClickListener != null){
                            adCloseClickListener.onAdCloseClick(adItem);
                        }
                    }
                });
            }
        }
    }

    @Override
    public void onViewAttachedToWindow(BaseRecyclerHolder holder) {
        super.onViewAttachedToWindow(holder);
        int position = holder.getAdapterPosition();
        BaseItem item = getItem(position);
        // Returns early when no item is found for the holder's position, so neither tracking nor
        // video registration runs.
        if (item == null) {
            return;
        }
        String logTrackInfo = BaseItem.getLogTrackInfo(item);
        List<AdTrackApi> adTrackApiList = BaseItem.getAdTrackApiList(item);
        AliAnalytics.ExtraLogObj extraLogObj = null;
        if (item instanceof CommunityIdeaQuestionItem) {
            CommunityIdeaAnswerItem answerItem = ((CommunityIdeaQuestionItem) item).answerItem;
            if (answerItem != null) {
                // For question rows the answer's V2 track info and ad track list are passed as an
                // extra log object alongside the item's own data.
                extraLogObj = AliAnalytics.ExtraLogObj.create(new AliAnalytics.LogCompose(answerItem.logTrackInfoV2, answerItem.adTrackApiListV2));
            }
        }
        // Every attached row with an item is tracked, ad rows included, and no extra track
        // parameters are passed.
        analytics.monitorLifeView(holder.itemView, pageName,
                logTrackInfo, null, adTrackApiList, extraLogObj);
        // Video playback is registered only when the item type is TYPE_AD_VIDEO and the item
        // really is a CommunityAdItem.
        if (item.itemType == TYPE_AD_VIDEO && item instanceof CommunityAdItem) {
            CommunityAdItem adItem = (CommunityAdItem)item;
            String[] videoPaths = CommunityVideoUtils.getVideoPaths(adItem);
            // With no video paths there is nothing to play, so the row is not registered with
            // VideoMonitor.
            if (videoPaths == null) {
                return;
            }
            if (holder.itemView instanceof CommunityAdCommonView) {
                CommunityAdCommonView adView = (CommunityAdCommonView)holder.itemView;
                // The ad's video view is tagged onto the row under tag_video_texture_view before
                // the row is handed to VideoMonitor. The first two entries of videoPaths and the
                // current adapter position are passed as well.
                holder.itemView.setTag(R.id.tag_video_texture_view, adView.getVideoView());
                VideoMonitor.getInstance().addPlayItem(holder.itemView, videoPaths[0], videoPaths[1], holder.getAdapterPosition());
            }
        }
    }

    @Override
    public void onViewDetachedFromWindow(BaseRecyclerHolder holder) {
        super.onViewDetachedFromWindow(holder);
        // Every ad row is detached from VideoMonitor, whatever its type.
        if(holder.itemView instanceof CommunityAdCommonView) {
            CommunityAdCommonView adView = (CommunityAdCommonView)holder.itemView;
            VideoMonitor.getInstance().detachWindow(holder.itemView);
            // The image is reset only when the row's current item is not a video ad according to
            // isVideoAd.
            if(!isVideoAd(holder.getAdapterPosition())) {
                adView.resetVideoImage();
            }
        }
    }

    /**
     * Returns true only for a CommunityAdItem whose itemType is TYPE_AD_VIDEO and whose videoItem
     * is non-null. This is stricter than the attach check, which relies on getVideoPaths.
     */
    private boolean isVideoAd(int position) {
        BaseItem baseItem = getItem(position);
        if(baseItem instanceof CommunityAdItem) {
            CommunityAdItem adItem = (CommunityAdItem)baseItem;
            return adItem.itemType == TYPE_AD_VIDEO && adItem.videoItem != null;
        }
        return false;
    }

    private void logAdEvent(String tag,String logTrackInfo){
        // Logs the ad event under this adapter's pageName with no extra parameters.
        AliAnalytics.logAdV3(pageName,tag,logTrackInfo,null);
    }

    public void setOnParentingIdeaListener(OnCommunityIdeaListener onParentingIdeaListener) {
        this.parentingIdeaListener = onParentingIdeaListener;
    }

    public void setOnAdClickListener(CommunityAdCommonView.OnAdClickListener onAdClickListener){
        this.adClickListener = onAdClickListener;
    }

    public void setOnAdCloseClickListener(CommunityBaseListView.OnAdCloseClickListener l) {
        this.adCloseClickListener = l;
    }
}
