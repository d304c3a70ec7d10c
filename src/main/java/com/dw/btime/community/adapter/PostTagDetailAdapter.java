/*
 * Drives the list on a post-tag topic page. onCreateViewHolder maps each of twenty view type codes
 * to a layout and holder, and onBindViewHolder casts the item at a position to the data class for
 * its type and hands it to a bind helper or straight to the holder. Click, follow and participate
 * listeners go to the PostTagTopicFragment given at construction, which also supplies the page
 * name for analytics and is passed as the first argument to every image load. After each bind,
 * logItemView reports an exposure with extra info that depends on the item's class. The close
 * button on each kind of ad removes that ad, and a divider directly after it, from the shared
 * items list.
 */
package com.dw.btime.community.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.dw.ad.utils.AdCloseHelper;
import com.dw.ad.utils.AdMonitor;
import com.dw.btime.base_library.adapter.holder.BaseRecyclerImgHolder;
import com.dw.btime.base_library.adapter.holder.RecyclerMoreHolder;
import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.utils.BTScreenUtils;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerAdapter;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.base_library.view.text.MonitorTextView;
import com.dw.btime.community.R;
import com.dw.btime.community.adapter.holder.CommunityPkViewHolder;
import com.dw.btime.community.adapter.holder.PostAdAlphaViewHolder;
import com.dw.btime.community.adapter.holder.PostAdBetaViewHolder;
import com.dw.btime.community.adapter.holder.PostAdGammaViewHolder;
import com.dw.btime.community.adapter.holder.PostRecUserHorViewHolder;
import com.dw.btime.community.adapter.holder.PostTagDesHolder;
import com.dw.btime.community.adapter.holder.PostTagHolder;
import com.dw.btime.community.adapter.holder.PostTagPostArticleHolder;
import com.dw.btime.community.adapter.holder.PostTagPostHolder;
import com.dw.btime.community.adapter.holder.PostTagPostVideoHolder;
import com.dw.btime.community.adapter.holder.PostTagTopicBannerHolder;
import com.dw.btime.community.adapter.holder.PostTagTopicUserHolder;
import com.dw.btime.community.adapter.holder.PostTagTopicVideoHolder;
import com.dw.btime.community.adapter.holder.PostTagUserClockHolder;
import com.dw.btime.community.controller.fragment.PostTagTopicFragment;
import com.dw.btime.community.item.CommunityPkDataItem;
import com.dw.btime.community.item.CommunityPostForceBannerItem;
import com.dw.btime.community.item.CommunityPostItem;
import com.dw.btime.community.item.CommunityPostTagAttachItem;
import com.dw.btime.community.item.CommunityPostTagsItem;
import com.dw.btime.community.item.CommunityPromItem;
import com.dw.btime.community.item.CommunityRecUserItem;
import com.dw.btime.community.item.CommunityUserItem;
import com.dw.btime.community.item.PostTagUserClockItem;
import com.dw.btime.community.view.CommunityPostWindowView;
import com.dw.btime.community.view.PostTagsRecommendView;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.dto.ad.AdTrackApi;
import com.dw.btime.dto.community.PostTagFeedItem;
import com.dw.btime.module.qbb_fun.imageloader.ImageLoaderUtil;
import com.dw.core.imageloader.request.target.ITarget;
import com.dw.core.imageloader.request.target.SimpleITarget;
import com.dw.core.utils.ArrayUtils;

import java.util.HashMap;
import java.util.List;

public class PostTagDetailAdapter extends BaseRecyclerAdapter {
    /**
     * View type codes. Binding compares them with getItemViewType(position), and removeAdItem
     * compares them with an item's itemType field, so each item's data class must match the class
     * its code is cast to in onBindViewHolder.
     */
    public static final int TYPE_HEAD = 1;
    public static final int TYPE_DES = 2;
    public static final int TYPE_PIC_TEXT = 3;
    public static final int TYPE_BANNER = 4;
    public static final int TYPE_VIDEO = 5;
    public static final int TYPE_PK = 6;
    public static final int TYPE_POST = 7;
    public static final int TYPE_MORE = 8;
    public static final int TYPE_DIV = 9;
    public static final int TYPE_AD_ALPHA = 10;
    public static final int TYPE_AD_BETA = 11;
    public static final int TYPE_AD_GAMMA = 12;
    public static final int TYPE_AD_VIDEO = 13;
    public static final int TYPE_FRESH_POST = 14;
    public static final int TYPE_RECOMM_USER_HORIZONTAL = 15;
    public static final int TYPE_POST_TAGS = 16;
    public static final int TYPE_BANNER_VIDEO = 17;
    public static final int TYPE_BANNER_ARTICLE = 18;
    public static final int TYPE_USER = 19;
    public static final int TYPE_POST_TAG_USER_CLOCK = 20;
    /**
     * Taken from the parent in onCreateViewHolder, so it is null until the first holder is
     * created; bindAdBeta's title click reads it for the monitor log.
     */
    private Context context;
    /**
     * Must be non-null: the constructor and almost every bind helper dereference it without a
     * check.
     */
    private PostTagTopicFragment topicFragment;
    /**
     * Read once at construction and used for every exposure and event log; bindPostTags reads the
     * page name from the fragment again instead.
     */
    private String pageName;
    /**
     * Handed to each post holder in bindPost; stays null unless setOnPostWindowClickCallback was
     * called.
     */
    private CommunityPostWindowView.OnPostWindowClickCallback postWindowClickCallback;

    /**
     * Calls getPageNameWithId on the fragment at once, so a null fragment fails here.
     */
    public PostTagDetailAdapter(PostTagTopicFragment topicFragment, RecyclerView recyclerView) {
        super(recyclerView);
        this.topicFragment = topicFragment;
        this.pageName = topicFragment.getPageNameWithId();
    }

    /**
     * Passed to each user clock holder on bind; null unless setOnUserClockCallback was called.
     */
    private PostTagUserClockHolder.OnUserClockCallback userClockCallback;


    /**
     * Only reaches rows bound after this call, because the callback is copied into the holder
     * during onBindViewHolder.
     */
    public void setOnUserClockCallback(PostTagUserClockHolder.OnUserClockCallback callback) {
        this.userClockCallback = callback;
    }

    /**
     * Like the clock callback, this is copied into post holders only at bind time, so rows already
     * on screen keep the old value until rebound.
     */
    public void setOnPostWindowClickCallback(CommunityPostWindowView.OnPostWindowClickCallback callback) {
        this.postWindowClickCallback = callback;
    }


    /**
     * Returns null for any viewType not listed below. The same layout and holder class can serve
     * more than one code, as the beta and video ads do.
     */
    @Override
    public BaseRecyclerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        BaseRecyclerHolder holder = null;
        // Refreshed on every call so the field tracks the RecyclerView's current context.
        this.context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        switch (viewType) {
            case TYPE_AD_GAMMA: {
                View view = inflater.inflate(R.layout.community_ad_item_for_small_img_view, parent, false);
                holder = new PostAdGammaViewHolder(view);
            }
            break;
            // Beta and video ads share one layout and holder; bindAdBeta tells them apart by the
            // type code it is given.
            case TYPE_AD_BETA:
            case TYPE_AD_VIDEO: {
                View view = inflater.inflate(R.layout.community_ad_item_for_single_vertical_img, parent, false);
                holder = new PostAdBetaViewHolder(view);
            }
            break;
            case TYPE_AD_ALPHA: {
                View view = inflater.inflate(R.layout.community_ad_item_for_3_img, parent, false);
                holder = new PostAdAlphaViewHolder(view);
            }
            break;
            // A plain spacer with no data: a full-width view whose height is 9 dp converted to
            // pixels for the screen. onBindViewHolder has no branch for it, though logItemView
            // still runs.
            case TYPE_DIV: {
                View view = new View(context);
                view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, BTScreenUtils.dp2px(context, 9.0f)));
                holder = new BaseRecyclerHolder(view);
            }
            break;
            // Loading footer; onBindViewHolder turns its loading state on each time it is bound.
            case TYPE_MORE: {
                View view = inflater.inflate(R.layout.list_more, parent, false);
                holder = new RecyclerMoreHolder(view);
            }
            break;
            case TYPE_POST: {
                // Inflated without a parent, so the root's layout attributes are dropped; the
                // explicit full-width, wrap-content params below stand in for them.
                View view = inflater.inflate(R.layout.community_post_item, null);
                view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                holder = new PostTagPostHolder(view);
            }
            break;
            case TYPE_PK: {
                View view = inflater.inflate(R.layout.community_item_pk, parent, false);
                holder = new CommunityPkViewHolder(view);
            }
            break;
            case TYPE_BANNER: {
                View view = inflater.inflate(R.layout.view_topic_tag_detail_banner, null);
                holder = new PostTagTopicBannerHolder(view);
            }
            break;
            case TYPE_VIDEO: {
                View view = inflater.inflate(R.layout.view_topic_tag_detail_video, null);
                holder = new PostTagTopicVideoHolder(view);
            }
            break;
            case TYPE_PIC_TEXT: {
                // Full width, with a fixed height read from a dimension resource, so every
                // left-right row is the same height whatever its text.
                View picText = inflater.inflate(R.layout.view_topic_tag_detail_left_right, null);
                int width = ViewGroup.LayoutParams.MATCH_PARENT;
                int height = context.getResources().getDimensionPixelOffset(R.dimen.topic_tag_detail_left_right_view_height);
                picText.setLayoutParams(new RecyclerView.LayoutParams(width, height));
                holder = new PostTagLeftRightHolder(picText);
            }
            break;
            case TYPE_DES: {
                View picText = inflater.inflate(R.layout.view_topic_tag_detail_des, null);
                int width = ViewGroup.LayoutParams.MATCH_PARENT;
                int height = ViewGroup.LayoutParams.WRAP_CONTENT;
                picText.setLayoutParams(new RecyclerView.LayoutParams(width, height));
                holder = new PostTagDesHolder(picText);
            }
            break;
            case TYPE_RECOMM_USER_HORIZONTAL: {
                View view = inflater.inflate(R.layout.community_recommend_user_horizontal, parent, false);
                holder = new PostRecUserHorViewHolder(view);
            }
            break;
            case TYPE_POST_TAGS: {
                // Built in code instead of inflated, so it has no layout params until they are set
                // here.
                View tagHolder = new PostTagsRecommendView(context);
                tagHolder.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                holder = new PostTagHolder(tagHolder);
            }
            break;

            case TYPE_BANNER_VIDEO: {
                // Inflated with the parent for its attributes, then given full-width, wrap-content
                // params explicitly.
                View  view = inflater.inflate(R.layout.community_post_video_item, parent, false);
                view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                holder = new PostTagPostVideoHolder(view);
            }
            break;

            case TYPE_BANNER_ARTICLE: {
                View view = inflater.inflate(R.layout.community_post_article_item, parent, false);
                view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                holder = new PostTagPostArticleHolder(view);
            }
            break;
            case TYPE_USER: {
                View view = inflater.inflate(R.layout.item_topic_tag_head_user, parent, false);
                holder = new PostTagTopicUserHolder(view);
            }
            break;
            case TYPE_POST_TAG_USER_CLOCK: {
                View view = inflater.inflate(R.layout.community_view_post_tag_user_clock, parent, false);
                holder = new PostTagUserClockHolder(view);
            }
            break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(BaseRecyclerHolder holder, int position) {
        CommunityPostTagAttachItem attach = null;
        CommunityPkDataItem pkItem = null;
        BaseItem item = getItem(position);
        CommunityPostItem postItem;
        CommunityPostForceBannerItem forceBannerItem;
        CommunityPromItem advert;
        CommunityRecUserItem recommUserItem;
        CommunityPostTagsItem tagsItem;
        int itemType = getItemViewType(position);
        if (itemType == TYPE_DES) {
            attach = (CommunityPostTagAttachItem) item;
            PostTagDesHolder desHolder = (PostTagDesHolder) holder;
            desHolder.setContent(attach.des);
            // The description holder gets the track info directly, not through setContent.
            desHolder.logTrackInfo = attach.logTrackInfoV2;
        } else if (itemType == TYPE_PIC_TEXT) {
            attach = (CommunityPostTagAttachItem) item;
            bindLeftRight((PostTagLeftRightHolder) holder, attach);

        } else if (itemType == TYPE_BANNER) {
            bindBanner(holder, item);
        } else if (itemType == TYPE_VIDEO) {
            // A video row whose item is not an attach item, or whose holder is of another class,
            // is left unbound.
            if (item instanceof CommunityPostTagAttachItem) {
                attach = (CommunityPostTagAttachItem) item;
                if (attach != null) {
                    if (holder instanceof PostTagTopicVideoHolder) {
                        PostTagTopicVideoHolder tagBannerHolder = (PostTagTopicVideoHolder) holder;
                        tagBannerHolder.setOnVideoClickListener(topicFragment);
                        tagBannerHolder.setOnClickFollowListener(topicFragment);
                        tagBannerHolder.setInfo(attach);
                    }
                }
            }
        } else if (itemType == TYPE_USER) {
            bindTopicUser(holder, item);
        } else if (itemType == TYPE_PK) {
            pkItem = (CommunityPkDataItem) item;
            CommunityPkViewHolder pkViewHolder = (CommunityPkViewHolder) holder;
            pkViewHolder.setInfo(pkItem);
            // The fragment receives PK participation events from this holder.
            pkViewHolder.setOnPkParticipateListener(topicFragment);
        } else if (itemType == TYPE_POST) {
            postItem = (CommunityPostItem) item;
            bindPost((PostTagPostHolder) holder, postItem);
        } else if (itemType == TYPE_BANNER_VIDEO) {
            forceBannerItem = (CommunityPostForceBannerItem) item;
            bindPostVideo((PostTagPostVideoHolder) holder, forceBannerItem);
        } else if (itemType == TYPE_BANNER_ARTICLE) {
            forceBannerItem = (CommunityPostForceBannerItem) item;
            bindPostArticle((PostTagPostArticleHolder) holder, forceBannerItem);
        } else if (itemType == TYPE_AD_ALPHA) {
            advert = (CommunityPromItem) item;
            bindAdAlpha((PostAdAlphaViewHolder) holder, advert);
        } else if (itemType == TYPE_AD_BETA || itemType == TYPE_AD_VIDEO) {
            advert = (CommunityPromItem) item;
            bindAdBeta((PostAdBetaViewHolder) holder, advert, itemType);
        } else if (itemType == TYPE_AD_GAMMA) {
            advert = (CommunityPromItem) item;
            bindAdGamma((PostAdGammaViewHolder) holder, advert);
        } else if (itemType == TYPE_RECOMM_USER_HORIZONTAL) {
            PostRecUserHorViewHolder viewHolder = (PostRecUserHorViewHolder) holder;
            recommUserItem = (CommunityRecUserItem) item;
            // Uses the adapter's pageName field, fixed at construction.
            viewHolder.setInfo(pageName, recommUserItem);
            viewHolder.setOnRecommendUserClickListener(topicFragment);
        } else if (itemType == TYPE_POST_TAGS) {
            tagsItem = (CommunityPostTagsItem) item;
            bindPostTags((PostTagHolder) holder, tagsItem);
        } else if (itemType == TYPE_MORE) {
            RecyclerMoreHolder moreHolder = (RecyclerMoreHolder) holder;
            // Set to loading on every bind, so the footer always shows the loading state while
            // visible.
            moreHolder.setLoading(true);
        } else if(TYPE_POST_TAG_USER_CLOCK == itemType){
            PostTagUserClockHolder clockHolder = (PostTagUserClockHolder)holder;
            PostTagUserClockItem clockItem = (PostTagUserClockItem)item;
            // The current adapter-level callback is handed over before setInfo on every bind.
            clockHolder.setOnUserClockCallback(userClockCallback);
            clockHolder.setInfo(clockItem);
        }
        // Runs for every type, DIV and MORE included, once the type-specific binding is done.
        logItemView(holder, item);
    }

    /**
     * Binds a topic user header only if both the item and holder classes match; otherwise it does
     * nothing.
     */
    private void bindTopicUser(BaseRecyclerHolder holder, BaseItem item) {
        CommunityPostTagAttachItem attach;
        if (item instanceof CommunityPostTagAttachItem) {
            attach = (CommunityPostTagAttachItem) item;
            if (attach != null) {
                if (holder instanceof PostTagTopicUserHolder) {
                    PostTagTopicUserHolder userHolder = (PostTagTopicUserHolder) holder;
                    userHolder.setOnClickFollowListener(topicFragment);
                    userHolder.setInfo(attach);
                }
            }
        }
    }

    /**
     * Only the first file of the item is shown. Its display size is forced to one square
     * dimension, and the holder's own target receives the result. With an empty or null list,
     * fileItem stays null and is still passed to the loader.
     */
    private void bindLeftRight(PostTagLeftRightHolder holder, final CommunityPostTagAttachItem attach) {
        holder.bindItem(attach);
        FileItem fileItem = null;
        if (ArrayUtils.isNotEmpty(attach.fileItemList)) {
            fileItem = attach.fileItemList.get(0);
            if (fileItem != null) {
                // Written onto the shared FileItem on each bind, so both width and height always
                // equal the same dimension resource.
                fileItem.displayWidth = topicFragment.getResources().getDimensionPixelSize(R.dimen.topic_tag_detail_left_right_img_width_height);
                fileItem.displayHeight = topicFragment.getResources().getDimensionPixelSize(R.dimen.topic_tag_detail_left_right_img_width_height);
            }
        }
        // Shows the placeholder color first, so a recycled row does not keep the previous row's
        // picture while the new one loads.
        holder.setImg(null);
        ImageLoaderUtil.loadImage(topicFragment, fileItem, holder.getTarget());
    }

    /**
     * Like bindTopicUser: wires the fragment as the follow and banner click handler only when both
     * the item and holder classes match.
     */
    private void bindBanner(BaseRecyclerHolder holder, BaseItem item) {
        CommunityPostTagAttachItem attach;
        if (item instanceof CommunityPostTagAttachItem) {
            attach = (CommunityPostTagAttachItem) item;
            if (attach != null) {
                if (holder instanceof PostTagTopicBannerHolder) {
                    PostTagTopicBannerHolder tagBannerHolder = (PostTagTopicBannerHolder) holder;
                    tagBannerHolder.setOnClickFollowListener(topicFragment);
                    tagBannerHolder.setOnBannerClickListener(topicFragment);
                    tagBannerHolder.setInfo(attach);
                }
            }
        }
    }

    /**
     * A null item skips logging. The item's own track info and ad monitor list are always sent.
     * Force banner, tags and post items also add their extra log infos, and a user clock item adds
     * a two-entry property map. For example, a clock item with an empty or null innerUrl sends
     * Type1=Button and Id1=1; one with a URL sends Id1=0.
     */
    private void logItemView(BaseRecyclerHolder holder, BaseItem item) {
        if (item != null) {
            String trackInfo = item.logTrackInfoV2;
            List<AdTrackApi> monitor = item.adTrackApiListV2;
            HashMap<String, String> propertyMap = null;
            AliAnalytics.ExtraLogObj extraLogObj = null;
            // The instanceof chain stops at the first match, so an item receives at most one of
            // these extras.
            if (item instanceof CommunityPostForceBannerItem) {
                CommunityPostForceBannerItem bannerItem = (CommunityPostForceBannerItem) item;
                extraLogObj = new AliAnalytics.ExtraLogObj();
                List<AliAnalytics.LogCompose> infos = bannerItem.getExtraLogInfos();
                extraLogObj.infos = infos;
            } else if (item instanceof CommunityPostTagsItem) {
                CommunityPostTagsItem tagsItem = (CommunityPostTagsItem) item;
                extraLogObj = new AliAnalytics.ExtraLogObj();
                List<AliAnalytics.LogCompose> infos = tagsItem.getExtraLogInfos();
                extraLogObj.infos = infos;
            } else if (item instanceof CommunityPostItem) {
                CommunityPostItem postItem = (CommunityPostItem) item;
                extraLogObj = new AliAnalytics.ExtraLogObj();
                List<AliAnalytics.LogCompose> infos = postItem.getExtraLogInfos();
                extraLogObj.infos = infos;
            } else if (item instanceof PostTagUserClockItem) {
                PostTagUserClockItem clockItem = (PostTagUserClockItem) item;
                // Sized for exactly the two keys put below.
                propertyMap = new HashMap<>(2);
                propertyMap.put("Type1", "Button");
                propertyMap.put("Id1", TextUtils.isEmpty(clockItem.innerUrl) ? "1" : "0");
            }
            AliAnalytics.instance.monitorCommunityView(holder.itemView, pageName, trackInfo, propertyMap, monitor, extraLogObj);

        }
    }

    /**
     * Reads the page name from the fragment again; it stays null only if the fragment is null. The
     * tag click handler uses the item passed to the callback and ignores out-of-range indexes.
     * With three tags, for example, index 3 or -1 does nothing, and index 2 opens the third tag's
     * URL and logs a Click.
     */
    private void bindPostTags(PostTagHolder holder, CommunityPostTagsItem item) {
        PostTagTopicFragment mTopicFragment = topicFragment;
        String pageName = null;
        if (mTopicFragment != null) {
            pageName = mTopicFragment.getPageNameWithId();
        }
        holder.setInfo(item, pageName);
        holder.setOnPostTagClickListener(new PostTagsRecommendView.OnPostTagClickListener() {
            @Override
            public void onTagClick(int tag, CommunityPostTagsItem item) {
                if (null != item.mTagItems && tag >= 0 && tag < item.mTagItems.size()) {
                    PostTagFeedItem tagItem = item.mTagItems.get(tag);
                    if (null != tagItem) {
                        topicFragment.onQbb6Click(tagItem.getUrl());
                        logCommunityEvent("Click", tagItem.getLogTrackInfo(), null);
                    }
                }
            }
        });
        // Each non-null file records its list position in index, and the holder's slot at that
        // index is reset to a placeholder. Null entries are skipped, so their slots keep whatever
        // they showed before.
        if (item.fileItemList != null) {
            FileItem fileItem;
            for (int i = 0; i < item.fileItemList.size(); i++) {
                fileItem = item.fileItemList.get(i);
                if (fileItem != null) {
                    fileItem.index = i;
                    holder.setImgWithIndex(null, i);
                }
            }
        }
        // One call loads the whole list into the holder's thumb target, including a null or empty
        // list.
        ImageLoaderUtil.loadImages(topicFragment, item.fileItemList, holder.getThumb());
    }

    /**
     * Shows only the first image. The close handler puts the ad on the global close list, logs
     * Close_Ad, and removes the row at the position read when the click happens, not when the row
     * was bound, since earlier removals can shift it.
     */
    private void bindAdGamma(PostAdGammaViewHolder holder, final CommunityPromItem item) {
        holder.setInfo(item);
        FileItem fileItem = null;
        if (ArrayUtils.isNotEmpty(item.fileItemList)) {
            fileItem = item.fileItemList.get(0);
        }
        holder.setImg(null);
        ImageLoaderUtil.loadImage(topicFragment, fileItem, holder.getThumb());
        holder.setOnCloseBtnClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AdCloseHelper.getInstance().addAdToCloseList(item.adBaseItem);
                logAdEvent("Close_Ad", item.logTrackInfoV2, null);
                removeAdItem(item, holder.getAdapterPosition());
            }
        });
    }

    /**
     * For TYPE_AD_VIDEO, a non-empty URL makes the title open it through the fragment, log a Click
     * and send a monitor log with code 2. An empty URL clears the listener so a recycled holder
     * does not keep another ad's action. TYPE_AD_BETA never touches the title listener.
     */
    private void bindAdBeta(PostAdBetaViewHolder holder, final CommunityPromItem item, int itemViewType) {
        holder.setInfo(item);
        if (itemViewType == TYPE_AD_VIDEO) {
            if (!TextUtils.isEmpty(item.url)) {
                holder.setOnTitleClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        topicFragment.onQbb6Click(item.url);
                        logAdEvent("Click", item.logTrackInfoV2, null);
                        AdMonitor.addMonitorLog(context, item.adTrackApiListV2, 2);
                    }
                });
            } else {
                holder.setOnTitleClick(null);
            }
        }
        FileItem fileItem = null;
        // Only the first file is loaded; a null or empty list leaves fileItem null.
        if (item.fileItemList != null && !item.fileItemList.isEmpty()) {
            fileItem = item.fileItemList.get(0);
        }
        holder.setImg(null);
        ImageLoaderUtil.loadImage(topicFragment, fileItem, holder.getThumb());
        holder.setOnCloseBtnClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AdCloseHelper.getInstance().addAdToCloseList(item.adBaseItem);
                logAdEvent("Close_Ad", item.logTrackInfoV2, null);
                removeAdItem(item, holder.getAdapterPosition());
            }
        });
    }

    /**
     * Multi-image ad. Like bindPostTags, it tags each non-null file with its index and clears that
     * slot before one loadImages call, and its close handler works the same way as the other ads'.
     */
    private void bindAdAlpha(PostAdAlphaViewHolder holder, final CommunityPromItem item) {
        holder.setInfo(item);
        if (item.fileItemList != null && !item.fileItemList.isEmpty()) {
            FileItem fileItem;
            for (int i = 0; i < item.fileItemList.size(); i++) {
                fileItem = item.fileItemList.get(i);
                if (fileItem != null) {
                    fileItem.index = i;
                    holder.setImgWithIndex(null, i);
                }
            }
        }
        ImageLoaderUtil.loadImages(topicFragment, item.fileItemList, holder.getThumb());
        holder.setOnCloseBtnClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AdCloseHelper.getInstance().addAdToCloseList(item.adBaseItem);
                logAdEvent("Close_Ad", item.logTrackInfoV2, null);
                removeAdItem(item, holder.getAdapterPosition());
            }
        });
    }

    /**
     * The fragment handles operations and article clicks. The author avatar is marked as avatar
     * and square before loading, and the first content image gets fitType 2 and a cleared slot.
     * getAllFileList is then loaded in one call, and the mark icon, when there is one, is sized
     * square before loading into the identification thumb.
     */
    private void bindPostArticle(PostTagPostArticleHolder holder, final CommunityPostForceBannerItem item) {
        holder.setOnOperListener(topicFragment);
        holder.setOnClickArticleListener(topicFragment);
        holder.setInfo(item, false, false, true);
        FileItem avatarItem = null;
        if (item.userItem != null) {
            avatarItem = item.userItem.avatarItem;
        }
        if (avatarItem != null) {
            avatarItem.isAvatar = true;
            avatarItem.isSquare = true;
        }
        holder.setAvatar(null);
        FileItem fileItem;
        if (item.fileItemList != null && !item.fileItemList.isEmpty()) {
            fileItem = item.fileItemList.get(0);
            if (fileItem != null) {
                // Set only on the first content image; the rest keep their own fitType.
                fileItem.fitType = 2;
            }
            holder.setContentImg(null);
        }
        // Loads getAllFileList, not just fileItemList, into the article view in one request.
        ImageLoaderUtil.loadImages(topicFragment, item.getAllFileList(), holder.getPostArticleView());
        if (item.mMarkIcon != null) {
            avatarItem = item.mMarkIcon;
            // The mark icon is given the same square size for width and height from one dimension
            // resource.
            avatarItem.displayWidth = topicFragment.getResources().getDimensionPixelOffset(R.dimen.img_post_identification_thumb_width_height);
            avatarItem.displayHeight = topicFragment.getResources().getDimensionPixelOffset(R.dimen.img_post_identification_thumb_width_height);
        }
        ImageLoaderUtil.loadImage(topicFragment, avatarItem, holder.getPostIdThumbView());
    }

    /**
     * Same steps as bindPostArticle, but the fragment handles video clicks and images go to the
     * video view.
     */
    private void bindPostVideo(PostTagPostVideoHolder holder, final CommunityPostForceBannerItem item) {
        holder.setOnOperListener(topicFragment);
        holder.setOnClickVideoListener(topicFragment);
        holder.setInfo(item, false, false, true);
        FileItem avatarItem = null;
        if (item.userItem != null) {
            avatarItem = item.userItem.avatarItem;
        }
        if (avatarItem != null) {
            avatarItem.isAvatar = true;
            avatarItem.isSquare = true;
        }
        holder.setAvatar(null);
        FileItem fileItem;
        if (item.fileItemList != null && !item.fileItemList.isEmpty()) {
            fileItem = item.fileItemList.get(0);
            if (fileItem != null) {
                fileItem.fitType = 2;
            }
            holder.setContentImg(null);
        }
        ImageLoaderUtil.loadImages(topicFragment, item.getAllFileList(), holder.getPostVideoView());
        if (item.mMarkIcon != null) {
            avatarItem = item.mMarkIcon;
            avatarItem.displayWidth = topicFragment.getResources().getDimensionPixelOffset(R.dimen.img_post_identification_thumb_width_height);
            avatarItem.displayHeight = topicFragment.getResources().getDimensionPixelOffset(R.dimen.img_post_identification_thumb_width_height);
        }
        ImageLoaderUtil.loadImage(topicFragment, avatarItem, holder.getPostIdThumbView());
    }

    /**
     * Same avatar and mark icon handling as the force banner binders, but every non-null content
     * image gets its index and a cleared slot, and the post window callback is passed to the
     * holder.
     */
    private void bindPost(PostTagPostHolder holder, final CommunityPostItem item) {
        holder.setOnOperListener(topicFragment);
        holder.setOnPostWindowClickCallback(postWindowClickCallback);
        holder.setInfo(item, false, false, true);
        FileItem avatarItem = null;
        if (item.userItem != null) {
            avatarItem = item.userItem.avatarItem;
        }
        if (avatarItem != null) {
            avatarItem.isAvatar = true;
            avatarItem.isSquare = true;
        }
        holder.setAvatar(null);
        if (item.fileItemList != null) {
            FileItem fileItem;
            for (int i = 0; i < item.fileItemList.size(); i++) {
                fileItem = item.fileItemList.get(i);
                if (fileItem != null) {
                    fileItem.index = i;
                    holder.setImgWithIndex(null, i);
                }
            }
        }
        ImageLoaderUtil.loadImages(topicFragment, item.getAllFileList(), holder.getPostItemView());
        if (item.mMarkIcon != null) {
            avatarItem = item.mMarkIcon;
            avatarItem.displayWidth = topicFragment.getResources().getDimensionPixelOffset(R.dimen.img_post_identification_thumb_width_height);
            avatarItem.displayHeight = topicFragment.getResources().getDimensionPixelOffset(R.dimen.img_post_identification_thumb_width_height);
        }
        ImageLoaderUtil.loadImage(topicFragment, avatarItem, holder.getPostIdThumbView());
    }

    // Removes the ad and the divider that follows it.
    private void removeAdItem(CommunityPromItem item, int position) {
        // The neighbor at position + 1 is read before anything is removed, because removing the ad
        // first would shift the divider to a new index. With the ad at 5 and a divider at 6, the
        // divider goes first and then the ad. If position + 1 holds no divider, only the ad is
        // removed.
        BaseItem divItem = getItem(position + 1);
        if (divItem != null && divItem.itemType == TYPE_DIV) {
            items.remove(divItem);
        }
        // Removed by object, not by index, and notifyDataSetChanged then rebinds every row, so no
        // holder keeps a stale position.
        items.remove(item);
        notifyDataSetChanged();
    }

    /**
     * Ad events always carry the page name captured at construction.
     */
    private void logAdEvent(String event, String trackInfo, HashMap<String, String> propertyMap) {
        AliAnalytics.logAdV3(pageName, event, trackInfo, propertyMap);
    }

    /**
     * Community events always carry the same fixed page name.
     */
    private void logCommunityEvent(String event, String trackInfo, HashMap<String, String> propertyMap) {
        AliAnalytics.logCommunityV3(pageName, event, trackInfo, propertyMap);
    }

    /**
     * Left-right row with an image, a title and a description. Images load into this holder's own
     * target, which calls setImg.
     */
    static class PostTagLeftRightHolder extends BaseRecyclerImgHolder {
        private MonitorTextView titleView;
        private MonitorTextView desView;

        /**
         * One target per holder: loadResult passes the drawable to applyResult, which calls
         * setImg, so a null result falls back to the placeholder color.
         */
        SimpleITarget<Drawable> target = (new SimpleITarget<Drawable>() {
            @Override
            public void loadResult(Drawable target, int type) {
                applyResult(target, type);
            }

            public void applyResult(Drawable target, int type) {
                setImg(target);
            }
        });

        PostTagLeftRightHolder(View itemView) {
            super(itemView);
            // img is a field inherited from BaseRecyclerImgHolder; setImg depends on it being
            // found here.
            img = (ImageView) itemView.findViewById(R.id.img_topic_tag_left_right_view);
            titleView = (MonitorTextView) itemView.findViewById(R.id.tv_topic_tag_left_right_view_title);
            desView = (MonitorTextView) itemView.findViewById(R.id.tv_topic_tag_left_right_view_des);
        }


        @Override
        public void setImg(Drawable drawable) {
            if (drawable == null) {
                img.setImageDrawable(getResources().getDrawable(R.color.thumb_color));
            } else {
                img.setImageDrawable(drawable);
            }
        }

        /**
         * A null item changes nothing. An empty title or description clears that text view.
         */
        public void bindItem(CommunityPostTagAttachItem item) {
            if (item != null) {
                // Also copies the item's track info into the holder's logTrackInfo, so the
                // holder's exposure data follows the item last bound.
                logTrackInfo = item.logTrackInfoV2;
                if (!TextUtils.isEmpty(item.title)) {
                    titleView.setBTText(item.title);
                } else {
                    titleView.setBTText("");
                }
                if (!TextUtils.isEmpty(item.des)) {
                    desView.setBTText(item.des);
                } else {
                    desView.setBTText("");
                }
            }
        }


        /**
         * Always returns the same target instance, so every load for this holder, even after
         * recycling, goes through its setImg.
         */
        public ITarget<Drawable> getTarget() {
            return target;
        }
    }
}
