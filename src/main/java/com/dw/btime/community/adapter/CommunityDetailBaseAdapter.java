/*
 * Backs a RecyclerView of community content by mapping each view type to a layout and holder:
 * plain posts, video posts, article posts, idea answers, four ad view types, dividers and
 * load-more or reload footers. onBindViewHolder checks both the holder class and the item class,
 * then calls one bind method. Each bind method copies adapter-wide flags and listeners into the
 * holder, adjusts the item's FileItems, and hands the images to ImageLoaderUtil. Listeners and
 * flags are only read at bind time, so they reach only rows bound after they are set. Each bound
 * content row is also registered for view tracking through addLog3.
 */
package com.dw.btime.community.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.dw.btime.base_library.adapter.holder.RecyclerMoreHolder;
import com.dw.btime.base_library.adapter.holder.RecyclerReloadHolder;
import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerAdapter;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.community.R;
import com.dw.btime.community.adapter.holder.CommunityAdAlphaViewHolder;
import com.dw.btime.community.adapter.holder.CommunityAdBetaViewHolder;
import com.dw.btime.community.adapter.holder.CommunityAnswerHolder;
import com.dw.btime.community.adapter.holder.CommunityGammaBetaViewHolder;
import com.dw.btime.community.adapter.holder.PostTagPostArticleHolder;
import com.dw.btime.community.adapter.holder.PostTagPostHolder;
import com.dw.btime.community.adapter.holder.PostTagPostVideoHolder;
import com.dw.btime.community.item.CommunityIdeaQuestionItem;
import com.dw.btime.community.item.CommunityPostForceBannerItem;
import com.dw.btime.community.item.CommunityPostItem;
import com.dw.btime.community.mgr.CommunityMgr;
import com.dw.btime.community.utils.CommunityVideoUtils;
import com.dw.btime.community.view.CommunityAnswerItemView;
import com.dw.btime.community.view.CommunityPostArticleItemView;
import com.dw.btime.community.view.CommunityPostItemView;
import com.dw.btime.community.view.CommunityPostVideoItemView;
import com.dw.btime.community.view.CommunityPostWindowView;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.config.utils.ConfigCommonUtils;
import com.dw.btime.dto.ad.AdTrackApi;
import com.dw.btime.mediapicker.LargeViewParam;
import com.dw.btime.mediapicker.LargeViewParams;
import com.dw.btime.module.qbb_fun.imageloader.ImageLoaderUtil;
import com.dw.router.QbbRouter;
import com.dw.router.obj.RouteUrl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CommunityDetailBaseAdapter extends BaseRecyclerAdapter {

    /**
     * The create and bind switches branch on these ids; an id with no case in onCreateViewHolder,
     * such as TYPE_EMPTY, is created by the base adapter instead.
     */
    public static final int TYPE_POST = 1;
    public static final int TYPE_POST_VIDEO = 2;
    public static final int TYPE_POST_ARTICLE = 3;
    public static final int TYPE_AD_ALPHA = 4;//多图广告
    public static final int TYPE_AD_BETA = 5;//单张竖图广告
    public static final int TYPE_AD_GAMMA = 6;//小图广告
    public static final int TYPE_AD_VIDEO = 7;//视频广告

    public static final int TYPE_ANSWER = 13;
    public static final int TYPE_DIV = 1001;
    public static final int TYPE_MORE = 1002;
    public static final int TYPE_RELOAD = 1003;
    public static final int TYPE_EMPTY = 1004;

    /**
     * These are three distinct Object instances, so they can only be told apart by reference.
     * onBindViewHolder here passes payloads to the base class without reading them.
     */
    public static final Object followPayload = new Object();
    public static final Object likePayload = new Object();
    public static final Object addAndRemove = new Object();

    /**
     * Each listener stays null until its setter runs. Every bind hands the current value to the
     * holder, so a listener set later reaches only rows bound afterwards.
     */
    private CommunityPostItemView.OnOperListener operListener;
    private CommunityPostVideoItemView.OnItemVideoClickListener videoClickListener;
    private CommunityPostArticleItemView.OnItemArticleClickListener articleClickListener;
    private CommunityAnswerItemView.OnQuestionViewClick questionViewClickListener;
    private CommunityPostItemView.OnContentLongClickListener contentLongClickListener;
    private CommunityPostWindowView.OnPostWindowClickCallback postWindowClickCallback;
    private CommunityAnswerItemView.VideoClickListener ideaVideoClickListener;

    /**
     * When true, post, video and article rows get the content long-click listener, and post and
     * video rows also get a bound video thumbnail.
     */
    protected boolean isFromDetail;
    /**
     * Copied into each post item's own isFromMyCommunity field at bind time.
     */
    protected boolean isFromMyCommunity;
    protected String mPageName;
    private Context viewContext;
    /**
     * Passed to every post holder's setInfo call; it stays false until setNeedFollowBtn changes
     * it.
     */
    protected boolean mNeedFollowBtn = false;
    /**
     * Pixel size read from a dimension resource. It is used as both the display width and the
     * display height of each post's mark icon, so that icon is always requested square.
     */
    public int mIdThumbSize;

    /**
     * Private, so every instance must be built through the public constructor, which supplies a
     * context and a page name.
     */
    private CommunityDetailBaseAdapter(RecyclerView view) {
        super(view);
    }

    /**
     * The context is kept for inflating layouts, loading images and starting activities; the page
     * name is sent with every analytics call made here.
     */
    public CommunityDetailBaseAdapter(RecyclerView recyclerView, Context context, String pageName) {
        this(recyclerView);
        viewContext = context;
        mPageName = pageName;
        mIdThumbSize = context.getResources().getDimensionPixelOffset(R.dimen.img_post_identification_thumb_width_height);
    }

    @Override
    public BaseRecyclerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        // Each layout is inflated with attachToRoot false, because RecyclerView adds the view
        // itself. TYPE_AD_BETA and TYPE_AD_VIDEO share one layout and one holder class.
        switch (viewType) {
            case TYPE_POST:
                view = LayoutInflater.from(viewContext).inflate(
                        R.layout.community_post_item, parent, false);
                return new PostTagPostHolder(view);
            case TYPE_POST_VIDEO:
                view = LayoutInflater.from(viewContext).inflate(
                        R.layout.community_post_video_item, parent, false);
                return new PostTagPostVideoHolder(view);
            case TYPE_POST_ARTICLE:
                view = LayoutInflater.from(viewContext).inflate(
                        R.layout.community_post_article_item, parent, false);
                return new PostTagPostArticleHolder(view);
            case TYPE_AD_ALPHA:
                view = LayoutInflater.from(viewContext).inflate(
                        R.layout.community_ad_item_for_3_img, parent, false);
                return new CommunityAdAlphaViewHolder(view);
            case TYPE_AD_BETA:
            case TYPE_AD_VIDEO:
                view = LayoutInflater.from(viewContext).inflate(
                        R.layout.community_ad_item_for_single_vertical_img, parent, false);
                return new CommunityAdBetaViewHolder(view);
            case TYPE_AD_GAMMA:
                view = LayoutInflater.from(viewContext).inflate(
                        R.layout.community_ad_item_for_small_img_view, parent, false);
                return new CommunityGammaBetaViewHolder(view);
            case TYPE_ANSWER:
                view = LayoutInflater.from(viewContext).inflate(
                        R.layout.community_answer_item_view, parent, false);
                return new CommunityAnswerHolder(view);
            case TYPE_DIV:
                // A divider row is a plain ImageView with a transparent background that spans the
                // full width. Its height comes from a dimension resource, and it gets no binding
                // beyond the base holder.
                view = new ImageView(viewContext);
                ((ImageView) view).setScaleType(ImageView.ScaleType.FIT_XY);
                view.setBackgroundColor(0);
                view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, viewContext.getResources().getDimensionPixelSize(R.dimen.community_post_div_height)));
                return new BaseRecyclerHolder(view);
            case TYPE_MORE:
                view = LayoutInflater.from(viewContext).inflate(
                        R.layout.list_more, parent, false);
                return new RecyclerMoreHolder(view);
            case TYPE_RELOAD:
                view = LayoutInflater.from(viewContext).inflate(
                        R.layout.list_reload, parent, false);
                return new RecyclerReloadHolder(view);
        }
        return super.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(BaseRecyclerHolder holder, int position, List<Object> payloads) {
        // The base class binds first and the type switch then adds the content. Because payloads
        // are not inspected here, a partial notify still leads to a full rebind of that row.
        super.onBindViewHolder(holder, position, payloads);
        int type = getItemViewType(position);
        BaseItem baseItem = getItem(position);
        // Each content case needs both the holder class and the item class to match; if either
        // check fails, the row keeps only what the base bind did. The ad types have no case here.
        switch (type) {
            case TYPE_POST:
                if (holder instanceof PostTagPostHolder && baseItem instanceof CommunityPostItem) {
                    PostTagPostHolder postHolder = (PostTagPostHolder) holder;
                    CommunityPostItem itemData = (CommunityPostItem) baseItem;
                    bindPostItem(postHolder, itemData);
                    addLog3(holder, baseItem);
                }
                break;
            case TYPE_POST_VIDEO:
                if (holder instanceof PostTagPostVideoHolder && baseItem instanceof CommunityPostForceBannerItem) {
                    PostTagPostVideoHolder postHolder = (PostTagPostVideoHolder) holder;
                    CommunityPostForceBannerItem itemData = (CommunityPostForceBannerItem) baseItem;
                    bindVideoItem(postHolder, itemData);
                    addLog3(holder, baseItem);
                }
                break;
            case TYPE_POST_ARTICLE:
                if (holder instanceof PostTagPostArticleHolder && baseItem instanceof CommunityPostForceBannerItem) {
                    PostTagPostArticleHolder postHolder = (PostTagPostArticleHolder) holder;
                    CommunityPostForceBannerItem itemData = (CommunityPostForceBannerItem) baseItem;
                    bindArticleItem(postHolder, itemData);
                    addLog3(holder, baseItem);
                }
                break;
            case TYPE_ANSWER:
                if (holder instanceof CommunityAnswerHolder && baseItem instanceof CommunityIdeaQuestionItem) {
                    CommunityAnswerHolder answerHolder = (CommunityAnswerHolder) holder;
                    CommunityIdeaQuestionItem itemData = (CommunityIdeaQuestionItem) baseItem;
                    bindAnswerItem(answerHolder, itemData);
                    addLog3(holder, baseItem);
                }
                break;
            // The load-more footer is put into its loading state every time it is bound.
            case TYPE_MORE:
                if (holder instanceof RecyclerMoreHolder)
                    ((RecyclerMoreHolder) holder).setLoading(true);
                break;
        }
    }

    /**
     * Binds an idea answer: info and listeners first, then the avatar, then the answer's images. A
     * new operation-bar helper and new inner listeners are created on every bind. Photo taps go to
     * openPhotoGallery and "all" taps go to openAnswerDetail.
     */
    private void bindAnswerItem(CommunityAnswerHolder holder, CommunityIdeaQuestionItem itemData) {
        holder.setInfo(itemData);
        holder.setOnQuestionViewClick(questionViewClickListener);
        holder.setVideoClick(ideaVideoClickListener);
        holder.setOnAnswerOperationBarClick(new CommunityAnswerItemView.OnAnswerOperationBarClickHelper(viewContext));
        // With no answer or no avatar, null is passed to the loader for the avatar target.
        FileItem itemFile = null;
        if (itemData.answerItem != null && itemData.answerItem.avatarItem != null) {
            itemFile = itemData.answerItem.avatarItem;
        }
        ImageLoaderUtil.loadImage(viewContext, itemFile, holder.getAvatarTarget());
        // The list starts empty so that a missing answer skips the loop. getFileItemList can still
        // return null, which the check below handles.
        List<FileItem> fileList = new ArrayList<>();
        if (itemData.answerItem != null) {
            fileList = itemData.answerItem.getFileItemList();
        }
        holder.setOnAnswerOperListener(new CommunityAnswerItemView.OnAnswerOperListener() {
            @Override
            public void toPhotoGallery(int index, List<FileItem> list) {

                openPhotoGallery(index, list);
            }
        });
        holder.setOnAnswerAllClick(new CommunityAnswerItemView.OnAnswerAllListener() {
            @Override
            public void onClickAll(long qid, long aid, String countInfo, int type) {
                openAnswerDetail(qid, aid, countInfo, type);
            }
        });
        // Each non-null image gets its list position as its index, and slot i is given null before
        // the bulk load. For example, files [a, null, c] give a index 0 and c index 2, and slot 1
        // is left untouched.
        if (fileList != null && !fileList.isEmpty()) {
            for (int i = 0; i < fileList.size(); i++) {
                FileItem item = fileList.get(i);
                if (item != null) {
                    item.index = i;
                    holder.setImgWithIndex(null, i);
                }
            }
        }
        // The whole list is loaded into the answer view in one call, even when it is empty or
        // null.
        ImageLoaderUtil.loadImages(viewContext, fileList, holder.getAnswerItemView());
    }

    /**
     * Binds an article post. Unlike the video and plain post paths, it never binds a video
     * thumbnail. Only the first content file is changed before loading: its fitType is set to 2.
     */
    private void bindArticleItem(PostTagPostArticleHolder postHolder, CommunityPostForceBannerItem itemData) {
        // The adapter's flag is written into the item object itself before setInfo reads that
        // item.
        itemData.isFromMyCommunity = isFromMyCommunity;
        postHolder.setOnOperListener(operListener);
        postHolder.setOnClickArticleListener(articleClickListener);
        postHolder.setInfo(itemData, isFromDetail, false, mNeedFollowBtn);
        // Long-press on content is enabled only in detail mode. Otherwise the listener is set to
        // null, so a recycled holder keeps no listener from an earlier bind.
        if (isFromDetail) {
            postHolder.setOnContentLongClickListener(contentLongClickListener);
        } else {
            postHolder.setOnContentLongClickListener(null);
        }

        FileItem avatarItem = null;
        if (itemData.userItem != null) {
            avatarItem = itemData.userItem.avatarItem;
        }
        // The flags are set on the avatar FileItem held by the item, so they stay on that item
        // after this bind.
        if (avatarItem != null) {
            avatarItem.isAvatar = true;
            avatarItem.isSquare = true;
        }
        postHolder.setAvatar(null);

        // An empty or null list skips this step; a null first entry is skipped, but
        // setContentImg(null) still runs.
        if (itemData.fileItemList != null && !itemData.fileItemList.isEmpty()) {
            FileItem param = itemData.fileItemList.get(0);
            if (param != null) {
                param.fitType = 2;
            }
            postHolder.setContentImg(null);
        }
        ImageLoaderUtil.loadImages(viewContext, itemData.getAllFileList(), postHolder.getPostArticleView());
        FileItem idFile = null;
        // When a mark icon is present, it is sized to mIdThumbSize on both axes; for example, a
        // dimension that resolves to 40 px gives a 40 x 40 request. With no icon, null is passed
        // for the id thumb view.
        if (itemData.mMarkIcon != null) {
            idFile = itemData. mMarkIcon;
            idFile.displayWidth = mIdThumbSize;
            idFile.displayHeight = mIdThumbSize;
        }
        ImageLoaderUtil.loadImage(viewContext, idFile, postHolder.getPostIdThumbView());
    }

    /**
     * Binds a video post with the same steps as bindArticleItem. The differences are the video
     * click listener and, in detail mode, the thumbnail bound through CommunityVideoUtils.
     */
    private void bindVideoItem(PostTagPostVideoHolder postHolder, CommunityPostForceBannerItem itemData) {
        itemData.isFromMyCommunity = isFromMyCommunity;
        postHolder.setOnOperListener(operListener);
        postHolder.setOnClickVideoListener(videoClickListener);
        postHolder.setInfo(itemData, isFromDetail, false, mNeedFollowBtn);
        if (isFromDetail) {
            CommunityVideoUtils.bindThumbnailView(postHolder.getVideoView(), itemData);
            postHolder.setOnContentLongClickListener(contentLongClickListener);
        } else {
            postHolder.setOnContentLongClickListener(null);
        }

        FileItem avatarItem = null;
        if (itemData.userItem != null) {
            avatarItem = itemData.userItem.avatarItem;
        }
        if (avatarItem != null) {
            avatarItem.isAvatar = true;
            avatarItem.isSquare = true;
        }
        postHolder.setAvatar(null);

        // Only the first content file's fitType is changed; the other files keep their values.
        if (itemData.fileItemList != null && !itemData.fileItemList.isEmpty()) {
            FileItem param = itemData.fileItemList.get(0);
            if (param != null) {
                param.fitType = 2;
            }
            postHolder.setContentImg(null);
        }
        // All of the item's files go to the loader in one call against the video view.
        ImageLoaderUtil.loadImages(viewContext, itemData.getAllFileList(), postHolder.getPostVideoView());
        FileItem idFile = null;
        if (itemData.mMarkIcon != null) {
            idFile = itemData. mMarkIcon;
            idFile.displayWidth = mIdThumbSize;
            idFile.displayHeight = mIdThumbSize;
        }
        ImageLoaderUtil.loadImage(viewContext, idFile, postHolder.getPostIdThumbView());
    }


    /**
     * Binds a plain post. Unlike the video and article paths, it sets the post window callback and
     * indexes every content image instead of changing only the first.
     */
    private void bindPostItem(PostTagPostHolder postHolder, CommunityPostItem itemData) {
        itemData.isFromMyCommunity = isFromMyCommunity;
        postHolder.setOnOperListener(operListener);
        postHolder.setOnPostWindowClickCallback(postWindowClickCallback);
        postHolder.setInfo(itemData, isFromDetail, false, mNeedFollowBtn);
        if (isFromDetail) {
            CommunityVideoUtils.bindThumbnailView(postHolder.getVideoView(), itemData);
            postHolder.setOnContentLongClickListener(contentLongClickListener);
        } else {
            postHolder.setOnContentLongClickListener(null);
        }

        FileItem avatarItem = null;
        if (itemData.userItem != null) {
            avatarItem = itemData.userItem.avatarItem;
        }
        if (avatarItem != null) {
            avatarItem.isAvatar = true;
            avatarItem.isSquare = true;
        }
        postHolder.setAvatar(null);

        // An empty list just skips the loop. Each non-null file gets index i, so a null at
        // position 1 of three files leaves indices 0 and 2 assigned.
        if (itemData.fileItemList != null) {
            for (int i = 0; i < itemData.fileItemList.size(); i++) {
                FileItem item = itemData.fileItemList.get(i);
                if (item != null) {
                    item.index = i;
                    postHolder.setImgWithIndex(null, i);
                }
            }
        }
        ImageLoaderUtil.loadImages(viewContext, itemData.getAllFileList(), postHolder.getPostItemView());
        FileItem idFile = null;
        // The mark icon is sized the same way as on the article and video paths.
        if (itemData.mMarkIcon != null) {
            idFile = itemData. mMarkIcon;
            idFile.displayWidth = mIdThumbSize;
            idFile.displayHeight = mIdThumbSize;
        }
        ImageLoaderUtil.loadImage(viewContext, idFile, postHolder.getPostIdThumbView());
    }

    /**
     * Opens the large image viewer at the given position. It returns without navigating if the
     * list is null or empty, if the context is null, or if makeParams yields no entries.
     */
    private void openPhotoGallery(int position, List<FileItem> fileList) {
        if (fileList == null || fileList.isEmpty() || viewContext == null) return;
        LargeViewParams params = LargeViewParam.makeParams(fileList);
        if (params.mLargeViewParams == null || params.mLargeViewParams.isEmpty())
            return;
        // The viewer receives the params, a can_save flag of true and the start index as intent
        // extras.
        Intent intent = QbbRouter.with(viewContext).build("qbb6url://app/largeView/base").forIntent();
        intent.putExtra("extra_large_view_params", params);
        intent.putExtra("can_save", true);
        intent.putExtra("position", position);
        viewContext.startActivity(intent);
    }

    /**
     * A local item, as CommunityMgr.isLocal decides it, only shows a tip. Any other item opens
     * answer detail in single mode for the given qid and aid, not scrolled to comments, with a
     * question detail key of -1 and not marked as coming from question detail.
     */
    private void openAnswerDetail(long qid, long aid, String countInfo, int cType) {
        if (CommunityMgr.isLocal(cType)) {
            ConfigCommonUtils.showTipInfo(viewContext, R.string.str_act_share_dis_tip);
        } else {
            // Any exception thrown while building or starting the route is caught and ignored; the
            // click then has no effect.
            try {
                QbbRouter.with(viewContext)
                        .build(new RouteUrl.Builder("qbb6url://parent/idea/answer/detail").withInt("router", 4)
                        .withLong("key_qid", qid).withLong("key_aid", aid)
                        .withBoolean("key_answer_detail_single_mode", true).withBoolean("key_scroll_to_comment", false)
                        .withLong("key_question_detail_key", -1L).withBoolean("key_from_question_detail", false).build())
                        .go();
            } catch (Exception e) {
            }
        }
    }


    @Override
    public void onViewAttachedToWindow(BaseRecyclerHolder holder) {
        super.onViewAttachedToWindow(holder);
    }

    /**
     * Registers the row's view with monitorCommunityView under mPageName. Track info and ad tracks
     * come from the generic BaseItem getters, except for question items, which use their answer's
     * values instead.
     */
    public void addLog3(BaseRecyclerHolder holder, BaseItem item) {
        if (holder == null || item == null) return;
        String infoV2 = BaseItem.getLogTrackInfo(item);
        List<AdTrackApi> adTracks = BaseItem.getAdTrackApiList(item);
        AliAnalytics.ExtraLogObj extraInfo = null;
        // Post-type items add their extra log infos. CommunityPostForceBannerItem is tested first,
        // so it takes this branch even if it is also a CommunityPostItem.
        if (item instanceof CommunityPostForceBannerItem) {
            extraInfo = new AliAnalytics.ExtraLogObj();
            extraInfo.infos = ((CommunityPostForceBannerItem) item).getExtraLogInfos();
        } else if (item instanceof CommunityPostItem) {
            extraInfo = new AliAnalytics.ExtraLogObj();
            extraInfo.infos = ((CommunityPostItem) item).getExtraLogInfos();
        } else if(item instanceof CommunityIdeaQuestionItem){
            CommunityIdeaQuestionItem questionItem = (CommunityIdeaQuestionItem) item;
            // Without an answer the info string becomes null, but adTracks keeps the value from
            // the generic getter.
            if(questionItem.answerItem!=null){
                infoV2 = questionItem.answerItem.logTrackInfoV2;
                adTracks = questionItem.answerItem.adTrackApiListV2;
            }else {
                infoV2 = null;
            }
        }
        AliAnalytics.instance.monitorCommunityView(holder.itemView, mPageName, infoV2, null, adTracks, extraInfo);
    }

    /**
     * Builds the extra-info map with only the first key and value filled and the other six
     * arguments null, then logs it under mPageName.
     */
    public void addLog(String extraName, String extraValue, String type, String subtype) {
        HashMap<String, String> infoMap = AliAnalytics.getLogExtInfo(extraName, extraValue,
                null, null, null, null, null, null);
        AliAnalytics.logCommunityV3(mPageName, type, subtype, infoMap);
    }

    /**
     * Logs a map the caller has already built, under the same page name.
     */
    public void addLog(String type, String subtype, HashMap<String, String> extInfo) {
        AliAnalytics.logCommunityV3(mPageName, type, subtype, extInfo);
    }

    /**
     * Affects only rows bound after the call; rows already on screen keep their old state until
     * they are rebound.
     */
    public void setNeedFollowBtn(boolean needFollowBtn) {
        mNeedFollowBtn = needFollowBtn;
    }




    public void setIdeaVideoClickListener(CommunityAnswerItemView.VideoClickListener ideaVideoClickListener) {
        this.ideaVideoClickListener = ideaVideoClickListener;
    }


    public void setOnOperateListener(CommunityPostItemView.OnOperListener onOperateListener) {
        this.operListener = onOperateListener;
    }

    public void setVideoClickListener(CommunityPostVideoItemView.OnItemVideoClickListener videoClickListener) {
        this.videoClickListener = videoClickListener;
    }

    public void setArticleClickListener(CommunityPostArticleItemView.OnItemArticleClickListener articleClickListener) {
        this.articleClickListener = articleClickListener;
    }

    public void setOnQuestionViewClickListener(CommunityAnswerItemView.OnQuestionViewClick onQuestionViewClickListener) {
        this.questionViewClickListener = onQuestionViewClickListener;
    }

    public void setOnPostWindowClickCallback(CommunityPostWindowView.OnPostWindowClickCallback onPostWindowClickCallback) {
        this.postWindowClickCallback = onPostWindowClickCallback;
    }

    public void setOnContentLongClickListener(CommunityPostItemView.OnContentLongClickListener contentLongClickListener) {
        this.contentLongClickListener = contentLongClickListener;
    }

    public boolean isFromDetail() {
        return isFromDetail;
    }
}
