/*
 * RecyclerView adapter for a community topic detail page, built on CommunityDetailBaseAdapter: it
 * adds zan rows, comment rows, comment titles, a more-hot row, an empty-comment row and picture or
 * video ad rows, and passes every other view type to the base class. onCreateViewHolder inflates a
 * layout for each of its own types. onBindViewHolder first handles partial payload refreshes of
 * post rows, then lets the base bind and fills its own types. Listener fields set through the
 * setters are handed to each view when it is bound. The attach and detach hooks register rows that
 * hold video with the VideoMonitor singleton and release them, keyed by the row's item view.
 */
package com.dw.btime.community.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dw.ad.view.AdBannerItem;
import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.community.R;
import com.dw.btime.community.adapter.holder.CommunityDetailCommentAdHolder;
import com.dw.btime.community.adapter.holder.PostTagPostHolder;
import com.dw.btime.community.adapter.holder.PostTagPostVideoHolder;
import com.dw.btime.community.item.CommunityAdItem;
import com.dw.btime.community.item.CommunityCommentItem;
import com.dw.btime.community.item.CommunityPostForceBannerItem;
import com.dw.btime.community.item.CommunityPostItem;
import com.dw.btime.community.item.CommunityTitleItem;
import com.dw.btime.community.item.CommunityUserItem;
import com.dw.btime.community.item.CommunityZanItem;
import com.dw.btime.community.utils.CommunityVideoUtils;
import com.dw.btime.community.view.CommunityAdVerticalView;
import com.dw.btime.community.view.CommunityCommentItemView;
import com.dw.btime.community.view.CommunityDetailZanView;
import com.dw.btime.module.qbb_fun.imageloader.ImageLoaderUtil;
import com.dw.core.utils.ArrayUtils;
import com.dw.videoauto.VideoMonitor;

import java.util.List;

public class CommunityTopicDetailAdapter extends CommunityDetailBaseAdapter {

    /**
     * Each of these ids is matched in onCreateViewHolder and again in onBindViewHolder, so a new
     * type must be added to both switches. TYPE_MORE_HOT and TYPE_EMPTY_COMMENT are only inflated;
     * no bind step fills them.
     */
    public final static int TYPE_ZAN                = 2002;
    public final static int TYPE_COMMENT            = 2003;
    public final static int TYPE_COMMENT_TITLE      = 2004;
    public final static int TYPE_MORE_HOT           = 2005;
    public final static int TYPE_EMPTY_COMMENT      = 2006;
    public final static int TYPE_AD_PIC             = 2007;
    public final static int TYPE_AD_VIDEO           = 2008;


    private Context context;
    private CommunityDetailZanView.OnZanAvatarClickListener zanAvatarClickListener;
    private CommunityCommentItemView.OnCommentOperListener commentOperListener;
    /**
     * Used only by the close button of TYPE_AD_BETA rows.
     */
    private CommunityTopicDetailAdapter.OnAdCloseListener adCloseListener;
    /**
     * This listener and closeClickCallback are passed to the ad holder on every bind of a
     * TYPE_AD_PIC or TYPE_AD_VIDEO row, so a value set later reaches a row only when that row is
     * bound again.
     */
    private CommunityDetailCommentAdHolder.OnAdClickListener adClickListener;
    private CommunityDetailCommentAdHolder.OnCloseClickCallback closeClickCallback;

    public void setOnAdClickListener(CommunityDetailCommentAdHolder.OnAdClickListener listener) {
        adClickListener = listener;
    }
    public void setOnCloseClickCallback(CommunityDetailCommentAdHolder.OnCloseClickCallback closeClickCallback) {
        this.closeClickCallback = closeClickCallback;
    }

    public CommunityTopicDetailAdapter(RecyclerView rv, Context context, String pageName) {
        super(rv, context, pageName);
        this.context = context;
        // Sets the inherited isFromDetail flag to true for every instance of this adapter.
        isFromDetail=true;
    }


    @Override
    public BaseRecyclerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case TYPE_ZAN: {
                View view = LayoutInflater.from(context).inflate(R.layout.community_detail_zan_view, parent, false);
                BaseRecyclerHolder holder = new BaseRecyclerHolder(view);
                return holder;
            }
            case TYPE_COMMENT: {
                View view = LayoutInflater.from(context).inflate(R.layout.community_detail_comment_view, parent, false);
                BaseRecyclerHolder holder = new BaseRecyclerHolder(view);
                return holder;
            }

            case TYPE_COMMENT_TITLE: {
                View view = LayoutInflater.from(context).inflate(R.layout.community_detail_title_view, parent, false);
                // The title holder is stored as the view's tag because bindTitle reads it back
                // with getTag; without this tag, titles are never set.
                CommunityTitleItem.TitleHolder viewHolder = new CommunityTitleItem.TitleHolder();
                viewHolder.titleTv = (TextView) view.findViewById(R.id.title_tv);
                view.setTag(viewHolder);
                BaseRecyclerHolder holder = new BaseRecyclerHolder(view);
                return holder;
            }

            case TYPE_MORE_HOT: {
                View view = LayoutInflater.from(context).inflate(R.layout.community_more_hot_comment_view, parent, false);
                BaseRecyclerHolder holder = new BaseRecyclerHolder(view);
                return holder;
            }

            // The empty-comment row, like the more-hot row, is a plain holder whose layout needs
            // no data.
            case TYPE_EMPTY_COMMENT:
                View view = LayoutInflater.from(context).inflate(R.layout.community_topic_detail_no_comment_view, parent, false);
                BaseRecyclerHolder holder = new BaseRecyclerHolder(view);
                return holder;

            // Picture and video ads share one layout and one holder class; they differ only in the
            // view type id.
            case TYPE_AD_PIC:
            case TYPE_AD_VIDEO:
                View view2 = LayoutInflater.from(context).inflate(R.layout.community_comment_ad_pic_or_video, parent, false);
                CommunityDetailCommentAdHolder holder2 = new CommunityDetailCommentAdHolder(view2);
                return holder2;
        }
        // Every view type not handled above is created by the base adapter.
        return super.onCreateViewHolder(parent, viewType);
    }




    @Override
    public void onBindViewHolder(final BaseRecyclerHolder holder, final int position, List<Object> payloads) {
        int itemViewType = getItemViewType(position);
        View view = holder.itemView;
        BaseItem item = getItem(position);
        // A non-empty payload list means a partial refresh. Only post rows of view type 1, 2 or 3
        // are handled here, and the payload is compared by reference with the inherited
        // followPayload and addAndRemove objects. followPayload on one of the two post holder
        // kinds updates only the follow state and returns without a full bind. addAndRemove
        // returns with nothing changed. Any other payload or holder falls through to the full bind
        // below.
        if (!payloads.isEmpty()) {
            Object payload = payloads.get(0);
            if (item instanceof CommunityPostItem
                    && ArrayUtils.isAny(itemViewType, 1, 2, 3)) {
                if (payload == followPayload) {
                    CommunityPostItem postItem = (CommunityPostItem) item;
                    if (holder instanceof PostTagPostHolder) {
                        PostTagPostHolder postHolder = (PostTagPostHolder) holder;
                        postHolder.notifyFollow(postItem, mNeedFollowBtn);
                        return;
                    } else if (holder instanceof PostTagPostVideoHolder) {
                        PostTagPostVideoHolder postHolder = (PostTagPostVideoHolder) holder;
                        // The video holder path casts the post to CommunityPostForceBannerItem, so
                        // any post bound to a PostTagPostVideoHolder must be of that subclass.
                        postHolder.notifyFollow((CommunityPostForceBannerItem) postItem, mNeedFollowBtn);
                        return;
                    }
                }else if (payload == addAndRemove) {
                    return;
                }
            }
        }

        // The base binds first; the switch then fills only this class's types, and types not
        // listed here are left to the base.
        super.onBindViewHolder(holder, position, payloads);
        switch (itemViewType) {
            case TYPE_ZAN:
                bindZan(holder, position, view, item);
                break;

            case TYPE_COMMENT:
                bindComment(holder, position, view, item);
                break;

            case TYPE_COMMENT_TITLE:
                bindTitle(position, view, item);
                break;

            case TYPE_AD_VIDEO:
            case TYPE_AD_PIC:
                if (item instanceof CommunityAdItem) {
                    CommunityAdItem adItem = (CommunityAdItem) item;
                    CommunityDetailCommentAdHolder viewHolder = (CommunityDetailCommentAdHolder)holder;
                    viewHolder.setOnAdClickListener(adClickListener);
                    viewHolder.setOnCloseClickCallback(closeClickCallback);
                    viewHolder.setInfo(adItem);
                    addLog3(holder,item);
                }
                break;
            // TYPE_AD_BETA is inherited. The banner's first file, or null when it has no files, is
            // passed to the image loader.
            case TYPE_AD_BETA:
                if (view instanceof CommunityAdVerticalView && item instanceof AdBannerItem) {
                    final AdBannerItem banner = (AdBannerItem) getItem(position);
                    CommunityAdVerticalView verticalView = (CommunityAdVerticalView) view;
                    verticalView.setInfo(banner);
                    FileItem fileItem = null;
                    List<FileItem> fileItems = banner.getAllFileList();
                    if (fileItems != null && !fileItems.isEmpty()) {
                        fileItem = fileItems.get(0);
                    }

                    ImageLoaderUtil.loadImage(context, fileItem, verticalView.getImageView());
                    // The close listener keeps the position captured at this bind, so it reports
                    // that value until the row is bound again.
                    verticalView.setOnCloseBtnClick(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (adCloseListener != null) {
                                adCloseListener.onAdCloseClick(position, banner);
                            }
                        }
                    });
                    addLog3(holder,item);
                }
                break;
        }
    }

    private void bindTitle(int position, View view, BaseItem item) {
        if (item instanceof CommunityTitleItem) {
            CommunityTitleItem titleItem = (CommunityTitleItem) getItem(position);
            if (view != null) {
                CommunityTitleItem.TitleHolder titleHolder = (CommunityTitleItem.TitleHolder) view.getTag();
                if (titleHolder != null) {
                    // A null or empty title sets empty text, so a recycled view does not keep the
                    // previous row's title.
                    if (!TextUtils.isEmpty(titleItem.title)) {
                        titleHolder.titleTv.setText(titleItem.title);
                    }else {
                        titleHolder.titleTv.setText("");
                    }
                }
            }
        }
    }

    private void bindComment(BaseRecyclerHolder holder, int position, View view, BaseItem item) {
        if (view instanceof CommunityCommentItemView  && item instanceof CommunityCommentItem) {
            CommunityCommentItem commentItem = (CommunityCommentItem) getItem(position);
            final CommunityCommentItemView commentItemView = (CommunityCommentItemView) view;
            commentItemView.setOnCommentOperListener(commentOperListener);
            commentItemView.setInfo(commentItem, false);
            FileItem timgItem = null;
            // The avatar flags are set on the shared model item before loadImages runs, so the
            // loader sees them for this bind.
            if (commentItem.userItem != null) {
                timgItem = commentItem.userItem.avatarItem;
            }
            if (timgItem != null) {
                timgItem.isAvatar = true;
                timgItem.isSquare = true;
            }
            // The avatar is cleared, and the first thumbnail when the comment has a file, so a
            // recycled view does not show the previous comment's images before the new ones are
            // loaded.
            commentItemView.setAvatar(null);
            if (commentItem.fileItemList != null
                    && !commentItem.fileItemList.isEmpty() && commentItem.fileItemList.get(0) != null) {
                commentItemView.setThumb(null);
            }
            ImageLoaderUtil.loadImages(context, commentItem.getAllFileList(), commentItemView);
            addLog3(holder,item);
        }
    }

    private void bindZan(BaseRecyclerHolder holder, int position, View view, BaseItem item) {
        if (view instanceof CommunityDetailZanView && item instanceof CommunityZanItem) {
            CommunityZanItem zanItem = (CommunityZanItem) getItem(position);
            CommunityDetailZanView zanView = (CommunityDetailZanView) view;
            zanView.setOnAvatarClickListener(zanAvatarClickListener);
            zanView.setInfo(zanItem);
            if (zanItem.userList != null) {
                CommunityUserItem userItem;
                // Each avatar gets its list position as index, with null entries skipped but still
                // counted. For example, avatars at positions 0 and 2 get index 0 and 2, and
                // thumbnail slots 0 and 2 are cleared.
                for (int i = 0; i < zanItem.userList.size(); i++) {
                    userItem = zanItem.userList.get(i);
                    if (userItem != null && userItem.avatarItem != null) {
                        userItem.avatarItem.index = i;
                        userItem.avatarItem.isAvatar = false;
                        zanView.setThumb(i, null);
                    }
                }
            }
            ImageLoaderUtil.loadImages(context, zanItem.getAllFileList(), zanView);
            addLog3(holder,item);
        }
    }

    public void setOnAdCloseListener(OnAdCloseListener listener) {
        adCloseListener = listener;
    }

    public void setOnZanAvatarClickListener(CommunityDetailZanView.OnZanAvatarClickListener zanAvatarClickListener) {
        this.zanAvatarClickListener = zanAvatarClickListener;
    }

    public void setOnCommentOperListener(CommunityCommentItemView.OnCommentOperListener listener) {
        commentOperListener = listener;
    }

    @Override
    public void onViewAttachedToWindow(BaseRecyclerHolder holder) {
        super.onViewAttachedToWindow(holder);
        // Each of the three holder kinds is registered only when its item has the expected class
        // and getVideoPaths returns non-null; the result must hold at least two entries. The video
        // view is stored under tag_video_texture_view before addPlayItem is called. Plain post
        // holders are also checked with isVideoItem.
        BaseItem item = getItem(holder.getAdapterPosition());
        if (item == null) {
            return;
        }
        if (holder instanceof PostTagPostVideoHolder) {
            if (!(item instanceof CommunityPostForceBannerItem)) {
                return;
            }
            String[] videoPaths = CommunityVideoUtils.getVideoPaths((CommunityPostForceBannerItem) item);
            if (videoPaths == null) {
                return;
            }
            holder.itemView.setTag(R.id.tag_video_texture_view, ((PostTagPostVideoHolder) holder).getVideoView());
            VideoMonitor.getInstance().addPlayItem(holder.itemView, videoPaths[0], videoPaths[1], holder.getAdapterPosition());
        } else if (holder instanceof PostTagPostHolder) {
            if (!isVideoItem(holder.getAdapterPosition())) {
                return;
            }
            if (!(item instanceof CommunityPostItem)) {
                return;
            }

            String[] videoPaths = CommunityVideoUtils.getVideoPaths((CommunityPostItem) item);
            if (videoPaths == null) {
                return;
            }
            holder.itemView.setTag(R.id.tag_video_texture_view, ((PostTagPostHolder) holder).getVideoView());
            VideoMonitor.getInstance().addPlayItem(holder.itemView, videoPaths[0], videoPaths[1], holder.getAdapterPosition());
        } else if (holder instanceof CommunityDetailCommentAdHolder) {
            if (!(item instanceof CommunityAdItem)) {
                return;
            }
            CommunityAdItem adItem = (CommunityAdItem) item;
            String[] videoPaths = CommunityVideoUtils.getVideoPaths(adItem);
            if (videoPaths == null) {
                return;
            }
            CommunityDetailCommentAdHolder adHolder = (CommunityDetailCommentAdHolder)holder;
            holder.itemView.setTag(R.id.tag_video_texture_view, adHolder.getVideoView());
            VideoMonitor.getInstance().addPlayItem(holder.itemView, videoPaths[0], videoPaths[1], holder.getAdapterPosition());
        }
    }

    @Override
    public void onViewDetachedFromWindow(BaseRecyclerHolder holder) {
        super.onViewDetachedFromWindow(holder);
        // Each of the three holder kinds is detached from VideoMonitor whether or not it was
        // registered on attach. Plain post and ad holders whose item is not a video also get their
        // video image reset.
        if (holder instanceof PostTagPostVideoHolder) {
            VideoMonitor.getInstance().detachWindow(holder.itemView);
        } else if (holder instanceof PostTagPostHolder) {
            VideoMonitor.getInstance().detachWindow(holder.itemView);
            if (!isVideoItem(holder.getAdapterPosition())) {
                PostTagPostHolder postTagPostHolder = (PostTagPostHolder) holder;
                postTagPostHolder.resetVideoImage();
            }
        } else if (holder instanceof CommunityDetailCommentAdHolder) {
            VideoMonitor.getInstance().detachWindow(holder.itemView);
            if (!isVideoItem(holder.getAdapterPosition())) {
                CommunityDetailCommentAdHolder commentAdHolder = (CommunityDetailCommentAdHolder) holder;
                commentAdHolder.resetVideoImage();
            }
        }
    }

    /**
     * A post counts as video only when isVideo is set and it has at least one file. An ad counts
     * as video when its isVideo flag is set. Any other item, including null, does not count.
     */
    private boolean isVideoItem(int position) {
        BaseItem item = getItem(position);
        if (item instanceof CommunityPostItem) {
            CommunityPostItem postItem = (CommunityPostItem) item;
            return postItem.isVideo && ArrayUtils.isNotEmpty(postItem.fileItemList);
        } else if (item instanceof CommunityAdItem) {
            CommunityAdItem adItem = (CommunityAdItem) item;
            return adItem.isVideo;
        }
        return false;
    }
    /**
     * Called from the close button of a TYPE_AD_BETA row, with the position captured at bind time
     * and the bound banner.
     */
    public interface OnAdCloseListener {
        void onAdCloseClick(int pos, AdBannerItem item);
    }


}
