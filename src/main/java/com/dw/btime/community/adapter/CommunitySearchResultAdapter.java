/*
 * Turns a mixed list of community search results (brand users, recommended users, ads, posts,
 * ideas, titles and dividers) into RecyclerView rows. onCreateViewHolder inflates one layout per
 * view type. onBindViewHolder first tries a light follow or like refresh from the payload;
 * otherwise it hands the row to a per-type bind method and then registers it for view tracking.
 * Listeners, the page name and the search key are held in fields that are set from outside and
 * read at bind or click time, so they should be set before rows are bound. An ad row removes
 * itself, along with a divider just before it, when its close button is tapped.
 */
package com.dw.btime.community.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.dw.ad.utils.AdCloseHelper;
import com.dw.btime.base_library.adapter.holder.RecyclerMoreHolder;
import com.dw.btime.base_library.adapter.holder.RecyclerReloadHolder;
import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerAdapter;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.community.R;
import com.dw.btime.community.adapter.holder.CommunitySearchIdeaHolder;
import com.dw.btime.community.adapter.holder.CommunitySearchMoreHolder;
import com.dw.btime.community.adapter.holder.CommunitySearchResultBrandUserHolder;
import com.dw.btime.community.adapter.holder.CommunitySearchTitleHolder;
import com.dw.btime.community.controller.CommunityUserListActivity;
import com.dw.btime.community.controller.MyCommunityActivity;
import com.dw.btime.community.item.BrandUserItem;
import com.dw.btime.community.item.CommunityPostForceBannerItem;
import com.dw.btime.community.item.CommunityPostItem;
import com.dw.btime.community.item.CommunityPromItem;
import com.dw.btime.community.item.CommunitySearchIdeaItem;
import com.dw.btime.community.item.CommunitySearchIdeaMoreItem;
import com.dw.btime.community.item.CommunitySearchRecUserItem;
import com.dw.btime.community.item.CommunityTitleItem;
import com.dw.btime.community.item.CommunityUserItem;
import com.dw.btime.community.view.CommunityAdVerticalView;
import com.dw.btime.community.view.CommunityPostArticleItemView;
import com.dw.btime.community.view.CommunityPostItemView;
import com.dw.btime.community.view.CommunityPostVideoItemView;
import com.dw.btime.community.view.CommunityPostWindowView;
import com.dw.btime.community.view.CommunitySearchRecommView;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.dto.ad.AdTrackApi;
import com.dw.btime.module.qbb_fun.imageloader.ImageLoaderUtil;
import com.dw.core.utils.ArrayUtils;

import java.util.HashMap;
import java.util.List;

public class CommunitySearchResultAdapter extends BaseRecyclerAdapter {
    /**
     * These values come back from getItemViewType and pick a layout in onCreateViewHolder;
     * removeAdItem also compares an item's itemType against TYPE_DIV, so at least that constant
     * doubles as an item type.
     */
    public static final int TYPE_MORE = 1;
    public static final int TYPE_RELOAD = 2;
    public static final int TYPE_BRAND_USER_CARD = 3;//通用查询结果
    public static final int TYPE_USER_CARD = 4;//推荐关注
    public static final int TYPE_AD = 10;//广告位
    public static final int TYPE_POST_CARD = 5;//帖子
    public static final int TYPE_POST_ARTICLE_CARD = 11;
    public static final int TYPE_POST_VIDEO_CARD = 12;
    public static final int TYPE_IDEA_CARD = 6;//创意
    public static final int TYPE_IDEA_MORE = 7;
    public static final int TYPE_TITLE = 8;
    public static final int TYPE_DIV = 9;



    /**
     * Sentinel payloads for notifyItemChanged. handlePayloadUpdate compares them by reference, so
     * callers must pass these exact objects; any other payload leads to a full rebind.
     */
    public static final Object followPayload = new Object();
    public static final Object likePayload = new Object();


    /**
     * Shared by post, article and video cards and handed to each view at bind time, so a later
     * setter call only reaches rows bound after it.
     */
    private CommunityPostItemView.OnOperListener operListener;
    private CommunityPostVideoItemView.OnItemVideoClickListener videoClickListener;
    /**
     * Used only by article cards, just as videoClickListener is used only by video cards and
     * postWindowClickCallback only by plain post cards.
     */
    private CommunityPostArticleItemView.OnItemArticleClickListener articleClickListener;
    private CommunityPostWindowView.OnPostWindowClickCallback postWindowClickCallback;

    /**
     * Handed to brand user holders and passed to every analytics call in logCommunityEvent and
     * monitorItemView; it stays null until setPageNameWithId is called.
     */
    private String pageName;

    public CommunitySearchResultAdapter(RecyclerView recyclerView){
        super(recyclerView);
    }
    /**
     * Only this constructor sets mContext, which onCreateViewHolder uses to inflate layouts and
     * the click handlers use to start activities.
     */
    public CommunitySearchResultAdapter(RecyclerView rv, Context context){
        this(rv);
        this.mContext = context;
    }
    @Override
    public BaseRecyclerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        if(viewType ==  TYPE_MORE){
            View view = inflater.inflate(R.layout.list_more, parent, false);
            return new RecyclerMoreHolder(view);
        }else if(viewType == TYPE_RELOAD){
            View view = inflater.inflate(R.layout.list_reload, parent, false);
            return new RecyclerReloadHolder(view);
        }else if(viewType == TYPE_BRAND_USER_CARD){
            //通用查询结果
            View view = inflater.inflate(R.layout.community_search_brand_user_item_view, parent, false);
             return new CommunitySearchResultBrandUserHolder(view);
        }else if(viewType == TYPE_USER_CARD){
            // Recommended user, ad and post rows use a plain BaseRecyclerHolder; their bind
            // methods work on the root view and check its class with instanceof.
            View view = inflater.inflate(R.layout.community_search_recomm_item_view, parent, false);

            return new BaseRecyclerHolder(view);
        }else if(viewType == TYPE_AD) {//广告位
            View view = inflater.inflate(R.layout.community_ad_item_for_single_vertical_img, parent, false);
            return new BaseRecyclerHolder(view);
        }else if(viewType == TYPE_POST_CARD) {//帖子
            View view = inflater.inflate(R.layout.community_post_item, parent, false);
            return new BaseRecyclerHolder(view);
        }else if(viewType == TYPE_POST_ARTICLE_CARD){
            View view = inflater.inflate(R.layout.community_post_article_item, parent, false);
            return new BaseRecyclerHolder(view);
        }else if(viewType == TYPE_POST_VIDEO_CARD){
            View view = inflater.inflate(R.layout.community_post_video_item, parent, false);
            return new BaseRecyclerHolder(view);
        }else if(viewType == TYPE_IDEA_CARD) { //创意
            View view = inflater.inflate(R.layout.item_community_search_idea, parent, false);
            return new CommunitySearchIdeaHolder(view);
        }else if(viewType == TYPE_IDEA_MORE) { //更多
            View view = inflater.inflate(R.layout.item_search_type_more, parent, false);
            return new CommunitySearchMoreHolder(view);
        }else if(viewType == TYPE_TITLE) { //标题
            View view = inflater.inflate(R.layout.community_search_topic_title, parent, false);
            return new CommunitySearchTitleHolder(view);
        }else if(viewType == TYPE_DIV) { //分割线
            View view = inflater.inflate(R.layout.community_search_div, parent, false);
            return new BaseRecyclerHolder(view);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(BaseRecyclerHolder holder, int position, List<Object> payloads) {
        // The base bind runs first, even when the call turns out to be a payload-only update.
        super.onBindViewHolder(holder, position);
        int type = getItemViewType(position);
        BaseItem baseItem = getItem(position);

        // A handled follow or like payload skips both the full bind and trackItemView, so partial
        // refreshes are not tracked again.
        if (handlePayloadUpdate(payloads, holder, baseItem, type)) {
            return;
        }

        // TYPE_RELOAD and TYPE_DIV have no branch below, so those rows get only the base bind and
        // tracking.
        if (type == TYPE_MORE) {
            RecyclerMoreHolder recyclerMoreHolder = (RecyclerMoreHolder) holder;
            // A more row is always put into its loading state when it is bound.
            recyclerMoreHolder.setLoading(true);
        } else if (type == TYPE_BRAND_USER_CARD) {
            bindBrandUserCard(holder, baseItem);
        } else if (type == TYPE_USER_CARD) {
            bindRecUserCard(holder, (CommunitySearchRecUserItem) baseItem);
        } else if (type == TYPE_AD) {
            bindAdCard(holder, position, baseItem);
        } else if (type == TYPE_POST_CARD) {
            bindPostCard(holder, baseItem);
        } else if (type == TYPE_POST_ARTICLE_CARD) {
            bindPostArticleCard(holder, (CommunityPostForceBannerItem) baseItem);
        } else if (type == TYPE_POST_VIDEO_CARD) {
            bindPostVideoCard(holder, (CommunityPostForceBannerItem) baseItem);
        } else if (type == TYPE_IDEA_CARD) { //创意
            if (holder instanceof CommunitySearchIdeaHolder
                    && baseItem instanceof CommunitySearchIdeaItem) {
                CommunitySearchIdeaItem communitySearchIdeaItem = (CommunitySearchIdeaItem) baseItem;
                ((CommunitySearchIdeaHolder) holder).setInfo(communitySearchIdeaItem);
            }
        } else if (type == TYPE_IDEA_MORE) {
            if (holder instanceof CommunitySearchMoreHolder
                    && baseItem instanceof CommunitySearchIdeaMoreItem) {
                CommunitySearchMoreHolder communitySearchMoreHolder = (CommunitySearchMoreHolder) holder;
                // The footer text comes straight from the item's moreStr field.
                String text = ((CommunitySearchIdeaMoreItem) baseItem).moreStr;
                communitySearchMoreHolder.tvItemSearchTypeMoreTittle.setBTText(text);
            }
        } else if (type == TYPE_TITLE) {
            if (holder instanceof CommunitySearchTitleHolder) {
                CommunityTitleItem communitySearchTitleItem = (CommunityTitleItem) baseItem;
                ((CommunitySearchTitleHolder) holder).titleTv.setText(communitySearchTitleItem.title);
            }
        }
        // Runs for every fully bound row, including reload and divider rows; trackItemView does
        // nothing when the item is null.
        trackItemView(holder, baseItem);
    }

    /**
     * Returns true only when the first payload is followPayload or likePayload, the row is a post
     * or video card, and both the view and the item have the matching classes; later entries in
     * the payload list are ignored. For example, notifyItemChanged(3, likePayload) on a
     * TYPE_POST_CARD row backed by CommunityPostItemView calls notifyLike and returns true. The
     * same payload on an article card returns false and so gets a full rebind.
     */
    private boolean handlePayloadUpdate(List<Object> payloads, BaseRecyclerHolder holder, BaseItem baseItem, int type) {
        if (payloads.isEmpty()) {
            return false;
        }
        Object payload = payloads.get(0);
        if (payload != followPayload && payload != likePayload) {
            return false;
        }
        if (type != TYPE_POST_CARD && type != TYPE_POST_VIDEO_CARD) {
            return false;
        }

        if (holder.itemView instanceof CommunityPostItemView
                && baseItem instanceof CommunityPostItem) {
            CommunityPostItemView postItemView = (CommunityPostItemView) holder.itemView;
            CommunityPostItem item = (CommunityPostItem) baseItem;
            if (payload == followPayload) {
                postItemView.notifyFollow(item, true);
            } else {
                postItemView.notifyLike(item);
            }
            return true;
        } else if (holder.itemView instanceof CommunityPostVideoItemView
                && baseItem instanceof CommunityPostForceBannerItem) {
            CommunityPostVideoItemView postItemView = (CommunityPostVideoItemView) holder.itemView;
            CommunityPostForceBannerItem item = (CommunityPostForceBannerItem) baseItem;
            if (payload == followPayload) {
                postItemView.notifyFollow(item, true);
            } else {
                postItemView.notifyLike(item);
            }
            return true;
        }
        return false;
    }

    /**
     * Does nothing when the holder or the item is of another class; the page name is passed to the
     * holder before setInfo fills it.
     */
    private void bindBrandUserCard(BaseRecyclerHolder holder, BaseItem item) {
        if (holder instanceof CommunitySearchResultBrandUserHolder) {
            CommunitySearchResultBrandUserHolder brandUserHolder = (CommunitySearchResultBrandUserHolder) holder;
            if (item instanceof BrandUserItem) {
                BrandUserItem brandUserItem = (BrandUserItem) item;
                brandUserHolder.setPageNameWithId(pageName);
                brandUserHolder.setInfo(brandUserItem);
            }
        }
    }

    /**
     * Wires the listeners, fills the view, flags the author's avatar file and clears the avatar
     * and thumbnail slots. It then starts one load for all of the item's files, with the view as
     * the target.
     */
    private void bindPostVideoCard(BaseRecyclerHolder holder, CommunityPostForceBannerItem item) {
        if (holder.itemView instanceof CommunityPostVideoItemView) {
            ((CommunityPostVideoItemView)holder.itemView).setOnOperListener(operListener);
            ((CommunityPostVideoItemView)holder.itemView).setOnVideoClickListener(videoClickListener);
            ((CommunityPostVideoItemView)holder.itemView).setInfo(item, false, false, true);

            FileItem avatarItem = null;
            if (item.userItem != null) {
                avatarItem = item.userItem.avatarItem;
            }
            if (avatarItem != null) {
                // These flags are written onto the data item's own FileItem, so they stay on the
                // model beyond this row.
                avatarItem.isAvatar = true;
                avatarItem.isSquare = true;
            }
            ((CommunityPostVideoItemView)holder.itemView).setAvatar(null);

            // Only the first file gets fitType 2, and the thumbnail is cleared only when the list
            // has at least one file.
            if (ArrayUtils.isNotEmpty(item.fileItemList)) {
                FileItem fileItem = item.fileItemList.get(0);
                if ( fileItem != null) {
                    fileItem.fitType = 2;
                }

                ((CommunityPostVideoItemView)holder.itemView).setThumb(null);
            }
            ImageLoaderUtil.loadImages(context, item.getAllFileList(), (CommunityPostVideoItemView) holder.itemView);
        }
    }

    /**
     * Takes the same steps as bindPostVideoCard, but wires the article click listener instead of
     * the video one.
     */
    private void bindPostArticleCard(BaseRecyclerHolder holder, CommunityPostForceBannerItem item) {
        if (holder.itemView instanceof CommunityPostArticleItemView) {
            ((CommunityPostArticleItemView)holder.itemView).setOnOperListener(operListener);
            ((CommunityPostArticleItemView)holder.itemView).setOnItemArticleClickListener(articleClickListener);
            ((CommunityPostArticleItemView)holder.itemView).setInfo(item, false, false, true);

            FileItem avatarItem = null;
            if (item.userItem != null) {
                avatarItem = item.userItem.avatarItem;
            }
            if (avatarItem != null) {
                avatarItem.isAvatar = true;
                avatarItem.isSquare = true;
            }
            ((CommunityPostArticleItemView)holder.itemView).setAvatar(null);

            if (ArrayUtils.isNotEmpty(item.fileItemList)) {
                FileItem fileItem = item.fileItemList.get(0);
                if ( fileItem != null) {
                    fileItem.fitType = 2;
                }

                ((CommunityPostArticleItemView)holder.itemView).setThumb(null);
            }
            ImageLoaderUtil.loadImages(context, item.getAllFileList(), (CommunityPostArticleItemView) holder.itemView);
        }
    }

    /**
     * Unlike the video and article binders, a plain post card also gets the post window callback,
     * forces its divider on and prepares every image slot instead of just the first.
     */
    private void bindPostCard(BaseRecyclerHolder holder, BaseItem baseItem) {
        if (holder.itemView instanceof CommunityPostItemView
                && baseItem instanceof CommunityPostItem) {
            CommunityPostItem item = (CommunityPostItem) baseItem;
            // showDiv is set on the data item before setInfo, so every post shown by this adapter
            // has its divider on.
            item.showDiv = true;

            ((CommunityPostItemView) holder.itemView).setOnOperListener(operListener);
            ((CommunityPostItemView) holder.itemView).setInfo(item, false, false, true);

            ((CommunityPostItemView) holder.itemView).setOnPostWindowClickCallback(postWindowClickCallback);

            FileItem avatarItem = null;
            if (item.userItem != null) {
                avatarItem = item.userItem.avatarItem;
            }
            if (avatarItem != null) {
                avatarItem.isAvatar = true;
                avatarItem.isSquare = true;
            }
            ((CommunityPostItemView) holder.itemView).setAvatar(null);

            if (item.fileItemList != null) {
                // Each non-null file's index is set to its list position, which matches the thumb
                // slot that gets cleared. For example, [a, null, c] gives a.index 0 and c.index 2
                // and clears slots 0 and 2, while slot 1 is left as it was.
                for (int pos = 0; pos < item.fileItemList.size(); ++pos) {
                    FileItem fileItem = item.fileItemList.get(pos);
                    if (fileItem != null) {
                        fileItem.index = pos;
                        ((CommunityPostItemView) holder.itemView).setThumb(null, pos);
                    }
                }
            }
            ImageLoaderUtil.loadImages(mContext, item.getAllFileList(), (CommunityPostItemView) holder.itemView);
        }
    }

    /**
     * The close listener captures the bind-time position; removeAdItem looks up the ad's current
     * position for both notifications.
     */
    private void bindAdCard(BaseRecyclerHolder holder, int position, BaseItem baseItem) {
        // The item is cast to CommunityPromItem with no instanceof check; only the view's class is
        // tested.
        if (holder.itemView instanceof CommunityAdVerticalView) {
            CommunityPromItem mCommunityPromItem = (CommunityPromItem) baseItem;
            CommunityAdVerticalView adItemView = ((CommunityAdVerticalView) holder.itemView);
            adItemView.setInfo(mCommunityPromItem);
            adItemView.setTitleSingleLine();
            FileItem fileItem = null;
            // When the ad has no files, fileItem stays null and is still passed to loadImage.
            if (mCommunityPromItem.fileItemList != null && !mCommunityPromItem.fileItemList.isEmpty()) {
                fileItem = mCommunityPromItem.fileItemList.get(0);
                if (fileItem != null) {
                    fileItem.fitType = 2;
                }
            }
            adItemView.setThumb(null);
            ImageLoaderUtil.loadImage(mContext, fileItem, ((CommunityAdVerticalView) holder.itemView).getImageView());
            adItemView.setOnCloseBtnClick(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closing logs Close_Ad only when the ad has tracking info, adds the ad's
                    // adBaseItem to AdCloseHelper's close list and then removes the row.
                    String objInfo = BaseItem.getLogTrackInfo(baseItem);
                    if (!TextUtils.isEmpty(objInfo)) {
                        logCommunityEvent("Close_Ad", objInfo, null);
                    }
                    AdCloseHelper.getInstance().addAdToCloseList(mCommunityPromItem.adBaseItem);
                    removeAdItem(mCommunityPromItem, position);
                }
            });
        }
    }

    /**
     * Both click handlers scan the whole user list and log an event for each entry whose uid
     * matches the clicked one, so duplicate uids log more than once.
     */
    private void bindRecUserCard(BaseRecyclerHolder holder, CommunitySearchRecUserItem mCommunitySearchRecUserItem) {
        if (holder.itemView instanceof CommunitySearchRecommView) {
            ((CommunitySearchRecommView) holder.itemView).setInfo(mCommunitySearchRecUserItem);
            ((CommunitySearchRecommView) holder.itemView).setOnSearchClickListener(
                    new CommunitySearchRecommView.OnSearchClickListener() {
                        @Override
                        public void onSearchAvatarClick(long uid) {
                            // Navigation comes before logging; openMyCommunity ignores uid 0, but
                            // the matching and logging still run.
                            openMyCommunity(uid);
                            if (mCommunitySearchRecUserItem != null
                                    && mCommunitySearchRecUserItem.userItemList != null) {
                                for (int i = 0; i < mCommunitySearchRecUserItem.userItemList.size(); i++) {
                                    CommunityUserItem mCommunityUserItem = mCommunitySearchRecUserItem.userItemList.get(i);
                                    if (mCommunityUserItem != null) {
                                        if (uid == mCommunityUserItem.uid) {
                                            String objInfo = BaseItem.getLogTrackInfo(mCommunityUserItem);
                                            if (!TextUtils.isEmpty(objInfo)) {
                                                logCommunityEvent("Click", objInfo, null);
                                            }
                                        }
                                    }
                                }
                            }
                        }

                        @Override
                        public void onSearchMoreClick(long uid) {
                            if (mCommunitySearchRecUserItem != null
                                    && mCommunitySearchRecUserItem.userItemList != null) {
                                for (int i = 0; i < mCommunitySearchRecUserItem.userItemList.size(); i++) {
                                    CommunityUserItem mCommunityUserItem = mCommunitySearchRecUserItem.userItemList.get(i);
                                    if (mCommunityUserItem != null) {
                                        if (uid == mCommunityUserItem.uid) {
                                            String objInfo = BaseItem.getLogTrackInfo(mCommunityUserItem);
                                            if (!TextUtils.isEmpty(objInfo)) {
                                                logCommunityEvent("Click_More", objInfo, null);
                                            }
                                        }
                                    }
                                }
                            }
                            // The user list screen is opened with 0L and the key field as it reads
                            // at click time, so a later setKey changes where an already bound row
                            // leads.
                            Intent intent = CommunityUserListActivity.buildIntentFromSearch(mContext, 0L, key);
                            mContext.startActivity(intent);
                        }
                    });

            //数据重复使用，需要设置是否为头像，否则使用的是最后设的
            if (mCommunitySearchRecUserItem.userItemList != null) {
                // Every slot from 0 to size - 1 is cleared, including slots whose user or avatar
                // is null; only non-null avatars get their index set.
                for (int i = 0; i < mCommunitySearchRecUserItem.userItemList.size(); i++) {
                    CommunityUserItem userItem = mCommunitySearchRecUserItem.userItemList.get(i);
                    if (userItem != null && userItem.avatarItem != null) {
                        userItem.avatarItem.index = i;
                        userItem.avatarItem.isAvatar = false;
                    }
                    ((CommunitySearchRecommView) holder.itemView).setThumb(i,null);
                }
            }
            ImageLoaderUtil.loadImages(mContext, mCommunitySearchRecUserItem.getAllFileList(), (CommunitySearchRecommView) holder.itemView);
        }
    }

    /**
     * Delegates to the base adapter; the value it returns picks both the layout in
     * onCreateViewHolder and the branch in onBindViewHolder.
     */
    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    /**
     * Search keyword stored by setKey and read only when the more button on a recommended user row
     * is clicked.
     */
    private String key;


    public void setPageNameWithId(String name){
        this.pageName = name;
    }
    public void setKey(String key){
        this.key=key;
    }
    public void setOnOperListener(CommunityPostItemView.OnOperListener onOperListener){
        this.operListener = onOperListener;
    }

    public void setVideoClickListener(CommunityPostVideoItemView.OnItemVideoClickListener videoClickListener) {
        this.videoClickListener = videoClickListener;
    }

    public void setArticleClickListener(CommunityPostArticleItemView.OnItemArticleClickListener articleClickListener) {
        this.articleClickListener = articleClickListener;
    }

    public void setOnPostWindowClickCallback(CommunityPostWindowView.OnPostWindowClickCallback postWindowClickCallback) {
        this.postWindowClickCallback = postWindowClickCallback;
    }

    //移除广告
    private void removeAdItem(CommunityPromItem mCommunityPromItem, int position) {
        // The position argument is replaced by the item's current index, because insertions or
        // removals since bind may have shifted it. An index of -1 means the ad is already gone,
        // for example after a second tap, and then nothing happens.
        position = items.indexOf(mCommunityPromItem);
        if (position < 0) {
            return;
        }
        items.remove(mCommunityPromItem);
        notifyItemRemoved(position);
        // The item just before the ad keeps its index after the removal, so position - 1 still
        // points at it. For example, [title, div, ad, post] first loses the ad at 2 and then the
        // div at 1, leaving [title, post]; an ad at 0 gives -1, which inRange rejects.
        int dividerItemPos = position - 1;
        if (ArrayUtils.inRange(items, dividerItemPos)) {
            BaseItem baseItem = getItem(dividerItemPos);
            if(baseItem!=null){
                if(baseItem.itemType == TYPE_DIV){
                    items.remove(baseItem);
                    notifyItemRemoved(dividerItemPos);
                }
            }
        }
    }

    /**
     * Private to this class and set only by the two-argument constructor.
     */
    private Context mContext;

    /**
     * A uid of 0 is treated as no user, and no screen is opened.
     */
    private void openMyCommunity(long uid) {
        if (uid == 0) {
            return;
        }
        Intent intent = MyCommunityActivity.buildIntent(mContext, uid);
        mContext.startActivity(intent);
    }
    /**
     * Attaches the item's log info and ad tracking list to the row. Forced banner posts, posts and
     * recommended user rows also send their extra log infos, while every other item sends none.
     */
    private void trackItemView(BaseRecyclerHolder holder, BaseItem item){
        if(item!=null){
            String objInfo = BaseItem.getLogTrackInfo(item);
            List<AdTrackApi> adTrackApiList = BaseItem.getAdTrackApiList(item);
            if (item instanceof CommunityPostForceBannerItem) {
                AliAnalytics.ExtraLogObj extra = new AliAnalytics.ExtraLogObj();
                extra.infos = ((CommunityPostForceBannerItem) item).getExtraLogInfos();
                monitorItemView(holder, objInfo, null, adTrackApiList, extra);
            } else if (item instanceof CommunityPostItem) {
                AliAnalytics.ExtraLogObj extra = new AliAnalytics.ExtraLogObj();
                extra.infos = ((CommunityPostItem) item).getExtraLogInfos();
                monitorItemView(holder, objInfo, null, adTrackApiList, extra);
            } else if (item instanceof CommunitySearchRecUserItem) {
                AliAnalytics.ExtraLogObj extra = new AliAnalytics.ExtraLogObj();
                extra.infos = ((CommunitySearchRecUserItem) item).getExtraLogInfos();
                monitorItemView(holder, objInfo, null, adTrackApiList, extra);
            }else {
                monitorItemView(holder, objInfo, null, adTrackApiList, null);
            }
        }
    }
    private void logCommunityEvent(String event, String objInfo, HashMap<String, String> params) {
        // Every community event is tagged with the current pageName, so events logged before
        // setPageNameWithId carry null.
        AliAnalytics.logCommunityV3(pageName, event, objInfo, params);
    }
    private void monitorItemView(BaseRecyclerHolder holder, String objInfo, HashMap<String, String> params, List<AdTrackApi> adTrackApiList, AliAnalytics.ExtraLogObj extra) {
        // A null holder is skipped; otherwise the row's root view is registered for view
        // monitoring under pageName.
        if (holder != null) {
            AliAnalytics.instance.monitorCommunityView(holder.itemView, pageName, objInfo, params, adTrackApiList, extra);
        }
    }
}
