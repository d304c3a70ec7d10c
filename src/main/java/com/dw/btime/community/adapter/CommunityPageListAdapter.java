/*
 * Feeds a RecyclerView with a mixed community list: plain, video and article posts, picture and
 * video ads, recommended-user rows, post tags and hot-question cards, plus divider, load-more and
 * reload rows. onCreateViewHolder builds a view for each type constant, and onBindViewHolder
 * either applies a follow or like payload in place or runs a full bind through a per-type helper
 * and then registers exposure logging. Attach and detach hooks register video rows with
 * VideoMonitor and unregister them. Listeners given to the setters are stored in fields and handed
 * to views during bind. Recommended-user view requests are sent only when the OnCanLogListener
 * allows it, and at most once per adapter position.
 */
package com.dw.btime.community.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dw.btime.base_library.adapter.holder.RecyclerMoreHolder;
import com.dw.btime.base_library.adapter.holder.RecyclerReloadHolder;
import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerAdapter;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.community.R;
import com.dw.btime.community.adapter.holder.PostTagPostArticleHolder;
import com.dw.btime.community.adapter.holder.PostTagPostHolder;
import com.dw.btime.community.adapter.holder.PostTagPostVideoHolder;
import com.dw.btime.community.adapter.holder.RecommendHolder;
import com.dw.btime.community.item.CommunityAdItem;
import com.dw.btime.community.item.CommunityHotQuestionItem;
import com.dw.btime.community.item.CommunityPostForceBannerItem;
import com.dw.btime.community.item.CommunityPostItem;
import com.dw.btime.community.item.CommunityPostTagsItem;
import com.dw.btime.community.item.CommunityRecUserItem;
import com.dw.btime.community.item.CommunityUserItem;
import com.dw.btime.community.mgr.CommunityMgr;
import com.dw.btime.community.utils.CommunityVideoUtils;
import com.dw.btime.community.view.CommunityAdCommonView;
import com.dw.btime.community.view.CommunityBaseListView;
import com.dw.btime.community.view.CommunityFollowAllUserItemVIew;
import com.dw.btime.community.view.CommunityFollowRecommUserItemView;
import com.dw.btime.community.view.CommunityHotQuestionCardView;
import com.dw.btime.community.view.CommunityPostArticleItemView;
import com.dw.btime.community.view.CommunityPostItemView;
import com.dw.btime.community.view.CommunityPostVideoItemView;
import com.dw.btime.community.view.CommunityPostWindowView;
import com.dw.btime.community.view.CommunityRecommendHorizontalView;
import com.dw.btime.community.view.PostTagsRecommendView;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.dto.ad.AdTrackApi;
import com.dw.btime.module.qbb_fun.imageloader.ImageLoaderUtil;
import com.dw.btime.provider.utils.AutoVideoUtils;
import com.dw.core.utils.ArrayUtils;
import com.dw.videoauto.VideoMonitor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CommunityPageListAdapter extends BaseRecyclerAdapter {
    /**
     * Adapter positions whose recommended-user view request has already been sent. It is created
     * on first use in logItem, and this class only ever adds to it.
     */
    private List<Integer> loggedPositions;
    /**
     * View type constants. Items' own itemType is also compared against these values, for ads in
     * canAutoPlayAt and handlePayload and for recommended users in logItem.
     */
    public static final int TYPE_POST = 1;
    public static final int TYPE_POST_VIDEO = 2;
    public static final int TYPE_POST_ARTICLE = 3;
    public static final int TYPE_RECOMMEND_USER_HORIZONTAL = 4;
    public static final int TYPE_POST_TAGS = 5;
    public static final int TYPE_HOT_QUESTION = 6;
    public static final int TYPE_AD_PIC = 7;
    public static final int TYPE_AD_VIDEO = 8;
    public static final int TYPE_RECOMMEND_TIP = 10;

    public static final int TYPE_RECOMMEND_USER_ITEM = 13;
    public static final int TYPE_RECOMMEND_USER_FOLLOW_ALL = 14;

    /**
     * Types for the divider, load-more and reload rows, kept well above the content types.
     */
    public static final int TYPE_DIV = 1001;
    public static final int TYPE_MORE = 1002;
    public static final int TYPE_RELOAD = 1003;

    /**
     * Shared instance by default; the constructor replaces it only when given a non-null one.
     */
    private AliAnalytics analytics = AliAnalytics.instance;
    private Context context;
    private String pageName;
    /**
     * A value of 1 is the normal mode. Any other value makes isAltPageMode true for post holders,
     * while ad views receive the raw value.
     */
    private long pageMode;
    private CommunityFollowRecommUserItemView.OnRecommUserClickListener recommUserClickListener;
    /**
     * Identity markers sent as the payload of a partial change notification. handlePayload
     * compares them with ==, so only these exact objects trigger the in-place follow or like
     * update.
     */
    public static final Object followPayload = new Object();
    public static final Object likePayload = new Object();
    private CommunityPostItemView.OnOperListener operListener;
    private CommunityPostVideoItemView.OnItemVideoClickListener videoClickListener;
    private CommunityPostArticleItemView.OnItemArticleClickListener articleClickListener;
    private CommunityAdCommonView.OnAdClickListener adClickListener;
    private CommunityBaseListView.OnAdCloseClickListener adCloseClickListener;

    private CommunityHotQuestionCardView.OnHotQuestionClickListener hotQuestionClickListener;
    private PostTagsRecommendView.OnPostTagClickListener postTagClickListener;
    private CommunityPostWindowView.OnPostWindowClickCallback postWindowClickCallback;
    private RecommendHolder.OnRecommendUserClickListener recommendUserClickListener;
    private View currentView;

    /**
     * The RecyclerView goes to the base adapter, which resume later reads. A null analytics
     * argument keeps the shared default.
     */
    public CommunityPageListAdapter(RecyclerView recyclerView, Context context, long pageMode, String pageName, AliAnalytics analytics) {
        super(recyclerView);
        this.context = context;
        this.pageMode = pageMode;
        this.pageName = pageName;
        if (analytics != null) {
            this.analytics = analytics;
        }

    }

    public void setCurrentView(View view) {
        currentView = view;
    }

    @Override
    public BaseRecyclerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The divider is a transparent ImageView whose height comes from a dimension resource, so
        // it only adds vertical space.
        if (viewType == TYPE_DIV) {
            ImageView img = new ImageView(context);
            img.setScaleType(ImageView.ScaleType.FIT_XY);
            img.setBackgroundColor(0x00000000);
            RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, context.getResources().getDimensionPixelSize(R.dimen.community_post_div_height));
            img.setLayoutParams(params);

            return new BaseRecyclerHolder(img);
        } else if (viewType == TYPE_RELOAD) {
            View view = LayoutInflater.from(context).inflate(R.layout.list_reload, parent, false);
            return new RecyclerReloadHolder(view);
        } else if (viewType == TYPE_MORE) {
            View view = LayoutInflater.from(context).inflate(R.layout.list_more, parent, false);
            return new RecyclerMoreHolder(view);
        } else if (viewType == TYPE_POST) {
            View view = LayoutInflater.from(context).inflate(R.layout.community_post_item, parent, false);
            return new PostTagPostHolder(view);
        } else if (viewType == TYPE_RECOMMEND_USER_FOLLOW_ALL) {
            View view = new CommunityFollowAllUserItemVIew(context);
            view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
            return new BaseRecyclerHolder(view);
        } else if (viewType == TYPE_POST_VIDEO) {
            View view = LayoutInflater.from(context).inflate(R.layout.community_post_video_item, parent, false);
            return new PostTagPostVideoHolder(view);
        } else if (viewType == TYPE_POST_ARTICLE) {
            View view = LayoutInflater.from(context).inflate(R.layout.community_post_article_item, parent, false);
            return new PostTagPostArticleHolder(view);
        } else if (viewType == TYPE_RECOMMEND_TIP) {
            View view = LayoutInflater.from(context).inflate(R.layout.community_recomm_tip_view, parent, false);
            return new BaseRecyclerHolder(view);
        } else if (viewType == TYPE_RECOMMEND_USER_HORIZONTAL) {
            View view = LayoutInflater.from(context).inflate(R.layout.community_recommend_user_horizontal, parent, false);
            return new BaseRecyclerHolder(view);
        } else if (viewType == TYPE_POST_TAGS) {
            View view = new PostTagsRecommendView(context);
            RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
            view.setLayoutParams(params);
            return new BaseRecyclerHolder(view);
        } else if (viewType == TYPE_HOT_QUESTION) {
            View view = new CommunityHotQuestionCardView(context, analytics);
            return new BaseRecyclerHolder(view);
        } else if (viewType == TYPE_AD_PIC || viewType == TYPE_AD_VIDEO) {
            View view = new CommunityAdCommonView(context, false);
            return new BaseRecyclerHolder(view);
        } else if (viewType == TYPE_RECOMMEND_USER_ITEM) {
            View view = new CommunityFollowRecommUserItemView(context);
            return new BaseRecyclerHolder(view);
        }

        // Any type not handled above goes to the base adapter.
        return super.onCreateViewHolder(parent, viewType);
    }

    /**
     * The base two-argument bind runs first. Only the first payload is looked at: for example,
     * notifyItemChanged(pos, likePayload) on a TYPE_POST row reaches notifyLike alone and skips
     * the full bind and exposure logging. An empty payload list, or a payload handlePayload
     * rejects, leads to the full per-type bind below.
     */
    @Override
    public void onBindViewHolder(BaseRecyclerHolder holder, int position, List<Object> payloads) {
        super.onBindViewHolder(holder, position);
        int type = getItemViewType(holder.getAdapterPosition());
        View view = holder.itemView;
        BaseItem item = getItem(position);
        if (!payloads.isEmpty()) {
            Object payload = payloads.get(0);
            if (handlePayload(holder, type, view, item, payload)) return;
        }
        // Each branch checks both the view class and the item class, so a row whose item doesn't
        // match its view type is left unbound but still reaches exposure logging.
        if (type == TYPE_RECOMMEND_USER_ITEM) {
            if (view instanceof CommunityFollowRecommUserItemView && item instanceof CommunityUserItem) {
                CommunityUserItem userItem = (CommunityUserItem) item;
                CommunityFollowRecommUserItemView recommUserItemView = (CommunityFollowRecommUserItemView) view;
                recommUserItemView.setInfo(userItem, recommUserClickListener);
                if (context != null) {
                    ImageLoaderUtil.loadImage(context, item.avatarItem, recommUserItemView);
                }
            }
        } else if (type == TYPE_RECOMMEND_USER_FOLLOW_ALL) {
            if (view instanceof CommunityFollowAllUserItemVIew)
                ((CommunityFollowAllUserItemVIew) view).setInfo(recommUserClickListener);
        } else if (type == TYPE_RECOMMEND_USER_HORIZONTAL) {
            if (view instanceof CommunityRecommendHorizontalView && item instanceof CommunityRecUserItem) {
                CommunityRecUserItem userItem = (CommunityRecUserItem) item;
                CommunityRecommendHorizontalView recommView = (CommunityRecommendHorizontalView) view;
                recommView.setInfo(analytics, pageName, userItem);
                recommView.setOnRecommendUserClickListener(recommendUserClickListener);
            }

        } else if (type == TYPE_AD_PIC || type == TYPE_AD_VIDEO) {
            if (view instanceof CommunityAdCommonView && item instanceof CommunityAdItem)
                bindAd(holder, (CommunityAdCommonView) view, (CommunityAdItem) item);
        } else if (type == TYPE_MORE) {
            // A load-more row is shown in its loading state every time it is bound.
            if (holder instanceof RecyclerMoreHolder) ((RecyclerMoreHolder) holder).setLoading(true);
        } else if (type == TYPE_POST_TAGS) {
            if (view instanceof PostTagsRecommendView && item instanceof CommunityPostTagsItem) {
                bindPostTags((PostTagsRecommendView) view, (CommunityPostTagsItem) item);
            }

        } else if (type == TYPE_HOT_QUESTION) {
            if (view instanceof CommunityHotQuestionCardView) {
                bindHotQuestion((CommunityHotQuestionCardView) view, (CommunityHotQuestionItem) item);
            }
        } else if (type == TYPE_POST) {
            if (holder instanceof PostTagPostHolder && item instanceof CommunityPostItem) {
                AutoVideoUtils.resetVideoItemView(holder.itemView);
                bindPost((PostTagPostHolder) holder, (CommunityPostItemView) view, (CommunityPostItem) item);
            }
        } else if (type == TYPE_POST_VIDEO) {
            if (holder instanceof PostTagPostVideoHolder && item instanceof CommunityPostForceBannerItem) {
                AutoVideoUtils.resetVideoItemView(holder.itemView);
                bindVideo((PostTagPostVideoHolder) holder, (CommunityPostVideoItemView) view, (CommunityPostForceBannerItem) item);
            }
        } else if (type == TYPE_POST_ARTICLE) {
            if (holder instanceof PostTagPostArticleHolder && item instanceof CommunityPostItem) {
                bindArticle((PostTagPostArticleHolder) holder, (CommunityPostArticleItemView) view, (CommunityPostForceBannerItem) item);
            }
        }

        // Runs after every full bind, including divider and footer rows. A null item is ignored
        // inside.
        logExposure(holder, item);
    }

    /**
     * isUpdateList is a one-shot flag: the card's inner list scrolls back only on the first bind
     * after the data changed, and clearing it keeps the scroll position on later rebinds.
     */
    private void bindHotQuestion(CommunityHotQuestionCardView communityHotQuestionCardView, CommunityHotQuestionItem item) {
        if (item.isUpdateList) {
            item.isUpdateList = false;
            communityHotQuestionCardView.resetRecyclerViewPosition();
        }
        communityHotQuestionCardView.setOnHotQuestionClickListener(hotQuestionClickListener);
        communityHotQuestionCardView.setInfo(pageName, item);
    }

    /**
     * Returns true when the payload was fully applied, so the caller skips the full bind. For an
     * ad row a follow payload returns true even if the view isn't an ad view. A like payload on an
     * ad, or any payload on an article row, returns false and causes a full rebind.
     */
    private boolean handlePayload(BaseRecyclerHolder holder, int type, View view, BaseItem item, Object payload) {
        // isAnyType must also confirm the item is one of the two ad types. The follow update
        // receives the raw pageMode, unlike post holders, which get the boolean mode.
        if (payload == followPayload && item instanceof CommunityAdItem && BaseItem.isAnyType(item, TYPE_AD_PIC, TYPE_AD_VIDEO)) {
            if (view instanceof CommunityAdCommonView) {
                ((CommunityAdCommonView) view).notifyFollow((CommunityAdItem) item, pageMode);
            }
            return true;
        }

        // Post payloads are accepted only on plain or video post rows, and the holder class then
        // selects which notify method runs.
        if ((payload == followPayload || payload == likePayload) && item instanceof CommunityPostItem && (type == TYPE_POST || type == TYPE_POST_VIDEO)) {
            CommunityPostItem post = (CommunityPostItem) item;
            if (holder instanceof PostTagPostHolder) {
                if (payload == followPayload) {
                    ((PostTagPostHolder) holder).notifyFollow(post, isAltPageMode());
                } else {
                    ((PostTagPostHolder) holder).notifyLike(post);
                }
                return true;
            } else if (holder instanceof PostTagPostVideoHolder) {
                if (payload == followPayload) {
                    ((PostTagPostVideoHolder) holder).notifyFollow((CommunityPostForceBannerItem) post, isAltPageMode());
                } else {
                    ((PostTagPostVideoHolder) holder).notifyLike((CommunityPostForceBannerItem) post);
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Exposure data comes from the item's V2 track info and ad monitor list. Tag items add extra
     * infos only. Post items add extra infos plus a "State" property of "1" when highlighted and
     * "0" otherwise. Any other item is logged with null properties and no extra object.
     */
    private void logExposure(BaseRecyclerHolder holder, BaseItem item) {
        if (item != null) {
            String logTrackInfo = item.logTrackInfoV2;
            List<AdTrackApi> monitorList = item.adTrackApiListV2;
            AliAnalytics.ExtraLogObj logObj = null;
            HashMap<String, String> logProperties = null;
            if (item instanceof CommunityPostTagsItem) {
                logObj = new AliAnalytics.ExtraLogObj();
                logObj.infos = ((CommunityPostTagsItem) item).getExtraLogInfos();
            } else if (item instanceof CommunityPostForceBannerItem) {
                logObj = new AliAnalytics.ExtraLogObj();
                logObj.infos = ((CommunityPostForceBannerItem) item).getExtraLogInfos();
                logProperties = new HashMap<>();
                logProperties.put("State", ((CommunityPostItem) item).isHighlight ? "1" : "0");
            } else if (item instanceof CommunityPostItem) {
                logObj = new AliAnalytics.ExtraLogObj();
                logObj.infos = ((CommunityPostItem) item).getExtraLogInfos();
                logProperties = new HashMap<>();
                logProperties.put("State", ((CommunityPostItem) item).isHighlight ? "1" : "0");
            }
            analytics.monitorLifeView(holder.itemView, pageName, logTrackInfo, logProperties, monitorList, logObj);
        }
    }

    /**
     * Each file's index records its slot, and that slot is blanked before loading. For example,
     * the third file gets index 2 and setThumb(2, null) runs. Null entries keep their slot empty.
     * Loading is skipped when there is no context.
     */
    private void bindPostTags(PostTagsRecommendView view, CommunityPostTagsItem item) {
        view.setInfo(item, pageName);
        view.setOnPostTagClickListener(postTagClickListener);
        if (item.fileItemList != null) {
            for (int i = 0; i < item.fileItemList.size(); i++) {
                FileItem fileItem = item.fileItemList.get(i);
                if (fileItem != null) {
                    fileItem.index = i;
                    view.setThumb(i, null);
                }
            }
        }
        if (context != null) {
            ImageLoaderUtil.loadImages(context, item.fileItemList, view);
        }
    }

    /**
     * The view argument is replaced by the holder's own item view before use. Only the first file
     * image is used as the ad picture and gets fitType 2. A missing or empty list leaves fileItem
     * null.
     */
    private void bindAd(BaseRecyclerHolder holder, CommunityAdCommonView view, CommunityAdItem adItem) {
        AutoVideoUtils.resetVideoItemView(holder.itemView);
        view = (CommunityAdCommonView) holder.itemView;
        view.setOnAdClickListener(adClickListener);
        view.setInfo(adItem, pageMode);
        final FileItem fileItem;

        fileItem = adItem.fileItemList != null && !adItem.fileItemList.isEmpty() ? adItem.fileItemList.get(0) : null;
        if (fileItem != null) {
            fileItem.fitType = 2;
        }

        FileItem avatarItem = adItem.avatarItem;
        // The close handler reads adCloseClickListener when clicked, not when bound. A listener
        // set after binding therefore still applies to rows already on screen. The close is logged
        // as "Close_Ad" before the listener is called.
        view.setOnCloseBtnClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AliAnalytics.logAdV3(pageName, "Close_Ad", adItem.logTrackInfoV2, null);
                if (adCloseClickListener != null) {
                    adCloseClickListener.onAdCloseClick(adItem);
                }
            }
        });


        if (context != null) {
            ImageLoaderUtil.loadImage(context, fileItem, view.getAdTarget());
            ImageLoaderUtil.loadImage(context, avatarItem, view.getAvatarTarget());
        }

    }

    /**
     * Listeners are set before setInfo so the holder has them when it fills the row. The avatar is
     * marked as a square avatar and cleared, and the thumb is cleared only when files exist. Then
     * every file from getAllFileList is loaded into the view.
     */
    private void bindArticle(final PostTagPostArticleHolder holder, CommunityPostArticleItemView view, CommunityPostForceBannerItem item) {
        holder.setOnOperListener(operListener);
        holder.setOnClickArticleListener(articleClickListener);
        holder.setInfo(item, false, false, isAltPageMode());
        FileItem avatarItem = null;
        if (item.userItem != null) {
            avatarItem = item.userItem.avatarItem;
        }
        if (avatarItem != null) {
            avatarItem.isAvatar = true;
            avatarItem.isSquare = true;
        }
        view.setAvatar(null);
        if (ArrayUtils.isNotEmpty(item.fileItemList)) {
            FileItem fileItem = item.fileItemList.get(0);
            if (fileItem != null) {
                fileItem.fitType = 2;
            }
            view.setThumb(null);
        }
        if (context != null) {
            ImageLoaderUtil.loadImages(context, item.getAllFileList(), view);
        }
    }

    /**
     * Same steps as bindArticle, except the video click listener is registered instead of the
     * article one.
     */
    private void bindVideo(final PostTagPostVideoHolder holder, CommunityPostVideoItemView view, CommunityPostForceBannerItem item) {

        holder.setOnOperListener(operListener);
        holder.setOnClickVideoListener(videoClickListener);
        holder.setInfo(item, false, false, isAltPageMode());
        FileItem avatarItem = null;
        if (item.userItem != null) {
            avatarItem = item.userItem.avatarItem;
        }
        if (avatarItem != null) {
            avatarItem.isAvatar = true;
            avatarItem.isSquare = true;
        }
        view.setAvatar(null);
        if (ArrayUtils.isNotEmpty(item.fileItemList)) {
            FileItem fileItem = item.fileItemList.get(0);
            if (fileItem != null) {
                fileItem.fitType = 2;
            }
            view.setThumb(null);
        }
        if (context != null) {
            ImageLoaderUtil.loadImages(context, item.getAllFileList(), view);
        }
    }

    /**
     * The avatar is cleared through the holder rather than the view. Each non-null file is
     * numbered by its position in fileItemList before all files from getAllFileList load into the
     * view.
     */
    private void bindPost(final PostTagPostHolder holder, CommunityPostItemView view, CommunityPostItem item) {
        holder.setOnOperListener(operListener);
        holder.setOnPostWindowClickCallback(postWindowClickCallback);
        holder.setInfo(item, false, false, isAltPageMode());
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
            for (int i = 0; i < item.fileItemList.size(); i++) {
                FileItem fileItem = item.fileItemList.get(i);
                if (fileItem != null) {
                    fileItem.index = i;
                }
            }
        }
        if (context != null) {
            ImageLoaderUtil.loadImages(context, item.getAllFileList(), view);
        }
    }

    /**
     * For example, pageMode 1 gives false, while 0 or 2 gives true.
     */
    private boolean isAltPageMode() {
        return pageMode != 1L;
    }

    /**
     * The stored listener reaches a view only when that row is next bound. Rows already on screen
     * keep the listener they got before, so set it before data is shown or trigger a rebind.
     */
    public void setOnRecommUserClickListener(CommunityFollowRecommUserItemView.OnRecommUserClickListener recommUserClickListener) {
        this.recommUserClickListener = recommUserClickListener;
    }

    public void setOperListener(CommunityPostItemView.OnOperListener operListener) {
        this.operListener = operListener;
    }

    public void setOnVideoClickListener(CommunityPostVideoItemView.OnItemVideoClickListener listener) {
        this.videoClickListener = listener;
    }

    public void setOnArticleClickListener(CommunityPostArticleItemView.OnItemArticleClickListener articleClickListener) {
        this.articleClickListener = articleClickListener;
    }

    public void setOnAdClickListener(CommunityAdCommonView.OnAdClickListener listener) {
        this.adClickListener = listener;
    }

    /**
     * Unlike the other setters, this one takes effect at once, because the close handler reads the
     * field when clicked.
     */
    public void setOnAdCloseClickListener(CommunityBaseListView.OnAdCloseClickListener listener) {
        this.adCloseClickListener = listener;
    }

    public void setOnHotQuestionClickListener(CommunityHotQuestionCardView.OnHotQuestionClickListener listener) {
        hotQuestionClickListener = listener;
    }

    public void setOnPostTagClickListener(PostTagsRecommendView.OnPostTagClickListener listener) {
        postTagClickListener = listener;
    }

    public void setOnPostWindowClickCallback(CommunityPostWindowView.OnPostWindowClickCallback callback) {
        postWindowClickCallback = callback;
    }

    public void setOnRecommendUserClickListener(RecommendHolder.OnRecommendUserClickListener listener) {
        this.recommendUserClickListener = listener;
    }

    /**
     * Logs the recommended-user view first, then registers video playback. Video-post holders
     * register whenever the item yields video paths. Plain posts and ad views also need
     * canAutoPlayAt. The video view is stored under tag_video_texture_view, and the two paths plus
     * the adapter position are passed to VideoMonitor.
     */
    @Override
    public void onViewAttachedToWindow(BaseRecyclerHolder holder) {
        super.onViewAttachedToWindow(holder);
        BaseItem item = getItem(holder.getAdapterPosition());
        logItem(item, holder);
        if (holder instanceof PostTagPostVideoHolder) {
            if (item instanceof CommunityPostForceBannerItem) {
                String[] videoPaths = CommunityVideoUtils.getVideoPaths((CommunityPostForceBannerItem) item);
                // No video paths means the row is never registered with VideoMonitor.
                if (videoPaths == null) return;
                PostTagPostVideoHolder videoHolder = (PostTagPostVideoHolder) holder;
                holder.itemView.setTag(R.id.tag_video_texture_view, videoHolder.getVideoView());
                VideoMonitor.getInstance().addPlayItem(holder.itemView, videoPaths[0], videoPaths[1], holder.getAdapterPosition());
            }

        } else if (holder instanceof PostTagPostHolder) {
            if (canAutoPlayAt(holder.getAdapterPosition())) {
                if (item instanceof CommunityPostItem) {
                    String[] videoPaths = CommunityVideoUtils.getVideoPaths((CommunityPostItem) item);
                    if (videoPaths == null) return;
                    PostTagPostHolder videoHolder = (PostTagPostHolder) holder;
                    holder.itemView.setTag(R.id.tag_video_texture_view, videoHolder.getVideoView());
                    VideoMonitor.getInstance().addPlayItem(holder.itemView, videoPaths[0], videoPaths[1], holder.getAdapterPosition());
                }
            }
        } else if (holder.itemView instanceof CommunityAdCommonView) {
            CommunityAdCommonView view = (CommunityAdCommonView) holder.itemView;
            if (canAutoPlayAt(holder.getAdapterPosition())) {
                if (item instanceof CommunityAdItem) {
                    String[] videoPaths = CommunityVideoUtils.getVideoPaths((CommunityAdItem) item);
                    if (videoPaths == null) return;
                    holder.itemView.setTag(R.id.tag_video_texture_view, view.getVideoView());
                    VideoMonitor.getInstance().addPlayItem(holder.itemView, videoPaths[0], videoPaths[1], holder.getAdapterPosition());
                }
            }
        }
    }

    /**
     * Every post and ad row is detached from VideoMonitor regardless of whether it was registered.
     * Plain posts and ads that can't auto-play also have their video image reset.
     */
    @Override
    public void onViewDetachedFromWindow(BaseRecyclerHolder holder) {
        super.onViewDetachedFromWindow(holder);
        if (holder instanceof PostTagPostVideoHolder) {
            VideoMonitor.getInstance().detachWindow(holder.itemView);
        } else if (holder instanceof PostTagPostHolder) {
            VideoMonitor.getInstance().detachWindow(holder.itemView);
            if (!canAutoPlayAt(holder.getAdapterPosition())) {
                ((PostTagPostHolder) holder).resetVideoImage();
            }
        } else if (holder.itemView instanceof CommunityAdCommonView) {
            CommunityAdCommonView view = (CommunityAdCommonView) holder.itemView;
            VideoMonitor.getInstance().detachWindow(holder.itemView);
            if (!canAutoPlayAt(holder.getAdapterPosition())) {
                view.resetVideoImage();
            }
        }
    }

    /**
     * A post qualifies when isVideo is set and it has at least one file. An ad qualifies when its
     * itemType is TYPE_AD_VIDEO and videoItem is non-null, so a picture ad of type 7 always
     * returns false. Every other item returns false.
     */
    private boolean canAutoPlayAt(int position) {
        BaseItem item = getItem(position);
        if (item instanceof CommunityPostItem) {
            CommunityPostItem postItem = (CommunityPostItem) item;
            if (postItem.isVideo && ArrayUtils.isNotEmpty(postItem.fileItemList)) {
                return true;
            }
        } else if (item instanceof CommunityAdItem) {
            CommunityAdItem adItem = (CommunityAdItem) item;
            if (adItem.itemType == TYPE_AD_VIDEO && adItem.videoItem != null) {
                return true;
            }
        }
        return false;
    }

    /**
     * 对当前可见的条目发送曝光日志
     */
    public void resume() {
        // Both visible bounds must be valid indexes into items, or the whole pass stops; for
        // example, with 5 items a last position of 5 logs nothing. Positions without a laid-out
        // view are skipped. Any exception, such as a layout manager that isn't a
        // LinearLayoutManager, is printed and swallowed. Only recommended-user rows produce a
        // request through logItem.
        try {
            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            if (layoutManager == null) {
                return;
            }
            if (items == null || items.isEmpty()) {
                return;
            }
            int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
            int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
            if (firstVisibleItemPosition < 0 || firstVisibleItemPosition >= items.size()) {
                return;
            }
            if (lastVisibleItemPosition < 0 || lastVisibleItemPosition >= items.size()) {
                return;
            }
            for (int i = firstVisibleItemPosition; i <= lastVisibleItemPosition; i++) {
                BaseItem item = items.get(i);
                View view = layoutManager.findViewByPosition(i);
                if (view == null) {
                    continue;
                }
                RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(view);
                logItem(item, holder);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Acts only when canLog allows it and pageName is non-empty, and only on recommended-user rows
     * holding a CommunityRecUserItem. A position already in loggedPositions is skipped even if a
     * different item now sits there. An empty userAdVersion records nothing, so a later attach or
     * resume can try that position again.
     */
    public void logItem(BaseItem item, RecyclerView.ViewHolder holder) {
        if (item != null && canLog()) {
            if (TextUtils.isEmpty(pageName)) {
                return;
            }
            if (item.itemType == TYPE_RECOMMEND_USER_HORIZONTAL) {
                boolean log = true;
                if (item instanceof CommunityRecUserItem) {
                    if (loggedPositions != null) {
                        for (int i = 0; i < loggedPositions.size(); i++) {
                            if (holder.getAdapterPosition() == loggedPositions.get(i)) {
                                log = false;
                                break;
                            }
                        }
                    } else {
                        loggedPositions = new ArrayList<>();
                    }
                    if (log) {
                        String valAds = ((CommunityRecUserItem) item).userAdVersion;
                        if (!TextUtils.isEmpty(valAds)) {
                            loggedPositions.add(holder.getAdapterPosition());
                            CommunityMgr.getInstance().requestRecommendUserView(valAds);
                        }

                    }
                }
            }
        }
    }

    /**
     * With no listener set, canLog returns false and logItem never sends a request.
     */
    private CommunityBaseListView.OnCanLogListener canLogListener;

    private boolean canLog() {
        if (canLogListener == null) return false;
        return canLogListener.onCanLog();
    }

    public void setOnCanLogListener(CommunityBaseListView.OnCanLogListener canLogListener) {
        this.canLogListener = canLogListener;
    }
}
