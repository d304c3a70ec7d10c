/*
 * Feeds a RecyclerView of interaction messages: comments, replies, likes, follows, idea answers,
 * brand posts, plus summary, divider, empty, loading and new-message rows. Each row's kind comes
 * from its BaseItem.itemType. onCreateViewHolder inflates one of two shared message layouts for
 * most message types, or a dedicated layout and holder for the special rows. onBindViewHolder
 * dispatches by holder class, and MsgItemHolder.bind dispatches again by itemType to a bind method
 * that fills text, registers the holder as click listener and loads up to three images; the row is
 * then registered with analytics. Clicks either start activities directly or are forwarded to the
 * InterActionDelegate. Default avatar bitmaps are decoded lazily and shared across rows through
 * soft references.
 */
package com.dw.btime.usermsg.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dw.btime.R;
import com.dw.btime.base_library.adapter.DivItem;
import com.dw.btime.base_library.adapter.holder.RecyclerDivHolder;
import com.dw.btime.base_library.adapter.holder.RecyclerMoreHolder;
import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerAdapter;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.community.controller.CommunityTopicDetailActivity;
import com.dw.btime.community.controller.MyCommunityActivity;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.config.utils.ConfigUtils;
import com.dw.btime.core.BTImageLoader;
import com.dw.btime.dto.ad.AdTrackApi;
import com.dw.btime.dto.library.LibBaseItemData;
import com.dw.btime.idea.controller.activity.AddCommentActivity;
import com.dw.btime.idea.controller.activity.IdeaContainerActivity;
import com.dw.btime.im.view.LibArtItem;
import com.dw.btime.im.view.LibMsgUserItem;
import com.dw.btime.im.view.MsgParentTaskLikeItem;
import com.dw.btime.im.view.TreasuryMsgCommentItem;
import com.dw.btime.im.view.TreasuryMsgLikeItem;
import com.dw.btime.im.view.TreasuryMsgReplyItem;
import com.dw.btime.media.largeview.BaseLargeViewActivity;
import com.dw.btime.mediapicker.LargeViewParam;
import com.dw.btime.mediapicker.LargeViewParams;
import com.dw.btime.usermsg.InterActionDelegate;
import com.dw.btime.usermsg.InterActionMsgBaseActivity;
import com.dw.btime.usermsg.InterActionMsgLikeFollowActivity;
import com.dw.btime.usermsg.adapter.holder.EmptyItemHolder;
import com.dw.btime.usermsg.adapter.holder.NewMsgItemHolder;
import com.dw.btime.usermsg.item.CommunityFollowItem;
import com.dw.btime.usermsg.item.CommunityMsgFollowView;
import com.dw.btime.usermsg.item.CommunityMsgUserInfoView;
import com.dw.btime.usermsg.item.MsgCommentLikeItem;
import com.dw.btime.usermsg.item.MsgCommunityBrandPostItem;
import com.dw.btime.usermsg.item.MsgCommunityUserItem;
import com.dw.btime.usermsg.item.MsgDoubleReplyItem;
import com.dw.btime.usermsg.item.MsgIdeaAnswerItem;
import com.dw.btime.usermsg.item.MsgIdeaCommentItem;
import com.dw.btime.usermsg.item.MsgIdeaLikeAnswerItem;
import com.dw.btime.usermsg.item.MsgIdeaLikeCommentItem;
import com.dw.btime.usermsg.item.MsgIdeaReply2CommentItem;
import com.dw.btime.usermsg.item.MsgIdeaReply2ReplyItem;
import com.dw.btime.usermsg.item.MsgPostCommItem;
import com.dw.btime.usermsg.item.MsgPostCommentItemView;
import com.dw.btime.usermsg.item.MsgPostCommentReplyItem;
import com.dw.btime.usermsg.item.MsgPostInfoView;
import com.dw.btime.usermsg.item.MsgPostLikeItem;
import com.dw.btime.usermsg.item.MsgPostReplyItemView;
import com.dw.btime.util.BTViewUtils;

import java.lang.ref.SoftReference;
import java.util.List;

/**
 * Reads the inherited items list and getItem(position) but never adds or removes entries; rows
 * change only when the owner updates the list and notifies the adapter.
 */
public class MsgAdapter extends BaseRecyclerAdapter {
    /**
     * View type ids are stored in each BaseItem.itemType and returned unchanged by
     * getItemViewType, so they must stay distinct. onCreateViewHolder, onBindViewHolder and both
     * holders' bind methods compare against them with ==.
     */
    public static final int TYPE_MORE = 0;
    public static final int TYPE_FOLLOW = 1;
    public static final int TYPE_P_COMMENT = 2;
    public static final int TYPE_PC_REPLY = 3;
    public static final int TYPE_PCR_REPLY = 4;
    public static final int TYPE_LIKE_POST = 5;
    public static final int TYPE_LIKE_COMMENT = 6;
    /**
     * Divider row: gets a RecyclerDivHolder styled once at creation with a fixed height and page
     * background colour.
     */
    public static final int TYPE_DIV = 7;
    /**
     * Inflated as community_msg_last_view inside a MsgItemHolder; MsgItemHolder.bind has no branch
     * for this type, so the row shows its layout as inflated.
     */
    public static final int TYPE_LAST_VIEW = 8;

    /**
     * Summary row showing both the like and follow entries with unread badges; handled by
     * FollowLikeHolder.
     */
    public static final int TYPE_ALL_LIKE_FOLLOW = 9;
    /**
     * Row handled by NewMsgItemHolder, which creates its own view from the parent and is filled
     * through setInfo.
     */
    public static final int TYPE_NEW_MSG = 10;
    /**
     * Like-only summary row; also a FollowLikeHolder, but bound only through its like fields.
     */
    public static final int TYPE_ALL_LIKE = 11;

    /**
     * Library comment-like and reply types; all three are in isPostReplyViewType and so use the
     * reply layout.
     */
    public static final int TYPE_LIB_COMMENT_LIKE = 12;
    public static final int TYPE_LIB_REPLY2COMMENT = 13;
    public static final int TYPE_LIB_REPLY2REPLY = 14;

    /**
     * Idea answer, like-answer and comment use the comment layout; idea like-comment and both idea
     * reply types use the reply layout.
     */
    public static final int TYPE_IDEA_ANSWER = 15;
    public static final int TYPE_IDEA_LIKE_ANSWER = 16;
    public static final int TYPE_IDEA_LIKE_COMMENT = 17;
    public static final int TYPE_IDEA_COMMENT = 18;
    public static final int TYPE_IDEA_REPLY_2_COMMENT = 19;
    public static final int TYPE_IDEA_REPLY_2_REPLY = 20;
    /**
     * Empty-state row; onCreateViewHolder builds an EmptyItemHolder sized by the delegate instead
     * of a MsgItemHolder.
     */
    public static final int TYPE_EMPTY = 21;
    public static final int TYPE_PARENT_TASK_COMMENT_LIKE = 22;
    /**
     * Brand post row; uses the comment layout and prefers a video banner image over the first
     * attached file.
     */
    public static final int TYPE_COMMUNITY_BRAND_POST = 23;

    /**
     * Page name with id, read from the delegate once in the constructor; stays null without a
     * delegate and is passed to every analytics.monitorParentView call.
     */
    private String pageName;
    /**
     * Receives clicks that need the hosting screen (replies, follows, links, logging) and supplies
     * the empty-row height; every call site checks it for null first.
     */
    private InterActionDelegate delegate;

    /**
     * Cached default avatars, one per gender. Soft references let the VM drop them under memory
     * pressure; the getters decode again when a reference is cleared or its bitmap has been
     * recycled.
     */
    private SoftReference<Bitmap> femaleDefaultBitmap;
    private SoftReference<Bitmap> maleDefaultBitmap;
    /**
     * Starts as the shared singleton and is replaced only when the constructor receives a non-null
     * instance.
     */
    private AliAnalytics analytics = AliAnalytics.instance;

    /**
     * Identity token for partial updates. onBindViewHolder compares the first payload with ==, so
     * a caller must pass this exact object when notifying a follow row; any other payload triggers
     * a full bind.
     */
    public static final Object followPayload = new Object();

    /**
     * The page name is fetched here, once, so a delegate whose page name changes later will not be
     * reflected in analytics.
     */
    public MsgAdapter(RecyclerView recyclerView, InterActionDelegate delegate, AliAnalytics analytics) {
        super(recyclerView);
        this.delegate = delegate;
        if (this.delegate != null) {
            pageName = this.delegate.getPageNameWithId();
        }
        // A null analytics argument keeps the singleton, so the analytics field is never null.
        if (analytics != null) {
            this.analytics = analytics;
        }
    }

    @Override
    public int getItemCount() {
        // A null items list counts as zero rows, so RecyclerView asks for no positions before the
        // list is set.
        return items == null ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Requires getItem to return a non-null item for every position below getItemCount, since
        // its itemType is read without a check.
        return getItem(position).itemType;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports the same id, so ids cannot tell rows apart.
        return 0;
    }

    /**
     * Early returns cover rows with their own holder types (divider, empty, load-more, both
     * summary kinds, new message); every other type is inflated from a layout and wrapped in a
     * MsgItemHolder.
     */
    @Override
    public BaseRecyclerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The divider's style is applied once here, not on bind, because every divider row looks
        // the same.
        if (viewType == TYPE_DIV) {
            RecyclerDivHolder holder = new RecyclerDivHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_holder_div, parent, false));
            holder.setDivStyle(new DivItem(viewType, getResources().getDimensionPixelSize(R.dimen.mall_order_list_divider_height), getResources().getColor(R.color.bg_page)));
            return holder;
        } else if (viewType == TYPE_EMPTY) {
            // Height 0 is used when there is no delegate; otherwise the delegate's current value
            // is read each time an empty holder is created.
            int height = 0;
            if (delegate != null) {
                height = delegate.getEmptyHeight();
            }
            return new EmptyItemHolder(parent, height);
        }

        View itemContentView = null;

        // Seven types share the post-comment layout and nine share the post-reply layout. The
        // layout's root view class later decides which bind method can act, because each one
        // checks contentView with instanceof.
        if (isPostCommentViewType(viewType)) {
            itemContentView = LayoutInflater.from(parent.getContext()).inflate(R.layout.community_msg_post_comment_view, parent, false);
        } else if (isPostReplyViewType(viewType)) {
            itemContentView = LayoutInflater.from(parent.getContext()).inflate(R.layout.community_msg_post_reply_view, parent, false);
        } else if (viewType == TYPE_FOLLOW) {
            itemContentView = LayoutInflater.from(parent.getContext()).inflate(R.layout.community_msg_follow_item_view, parent, false);
        } else if (viewType == TYPE_MORE) {
            // The load-more row is put into its loading state at creation and returned before the
            // generic holder, so it is never bound as a message.
            itemContentView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_more, parent, false);
            RecyclerMoreHolder holder = new RecyclerMoreHolder(itemContentView);
            holder.setLoading(true);
            return holder;
        } else if (viewType == TYPE_LAST_VIEW) {
            itemContentView = LayoutInflater.from(parent.getContext()).inflate(R.layout.community_msg_last_view, parent, false);
        } else if (viewType == TYPE_ALL_LIKE_FOLLOW) {
            // This bar layout holds both the like and follow controls that FollowLikeHolder looks
            // up.
            itemContentView = LayoutInflater.from(parent.getContext()).inflate(R.layout.community_msg_custom_bar, parent, false);
            return new FollowLikeHolder(itemContentView);

        } else if (viewType == TYPE_NEW_MSG) {
            return new NewMsgItemHolder(parent);
        } else if (viewType == TYPE_ALL_LIKE) {
            // For TYPE_ALL_LIKE, FollowLikeHolder.bind touches only likeText, likeCountText and
            // likeLayout, so this layout needs only the like ids; lookups for the follow ids may
            // come back null.
            itemContentView = LayoutInflater.from(parent.getContext()).inflate(R.layout.treasury_msg_like_item_view, parent, false);
            return new FollowLikeHolder(itemContentView);
        }

        // The generic holder for follow, last-view and all message types; its view is whichever
        // layout the branches above inflated.
        return new MsgItemHolder(itemContentView);
    }

    /**
     * Two paths: a cheap follow-state refresh when the followPayload token arrives, and otherwise
     * a full bind followed by analytics registration.
     */
    @Override
    public void onBindViewHolder(BaseRecyclerHolder holder, int position, List<Object> payloads) {
        // The base class's two-argument bind runs first on every pass, including the partial one.
        super.onBindViewHolder(holder, position);
        final BaseItem item = getItem(position);
        // The view type is read through the holder's adapter position and is used only for the
        // TYPE_FOLLOW test below.
        int viewType = getItemViewType(holder.getAdapterPosition());

        // Partial update: only refresh the follow state
        if (!payloads.isEmpty() && payloads.get(0) == followPayload
                && item instanceof CommunityFollowItem && viewType == TYPE_FOLLOW) {
            CommunityFollowItem followItem = (CommunityFollowItem) item;

            // The shortcut applies only when the holder's root is actually a
            // CommunityMsgFollowView; otherwise it falls through to the full bind. Returning here
            // also skips re-registering the row with analytics.
            if (holder instanceof MsgItemHolder && holder.itemView instanceof CommunityMsgFollowView) {
                ((CommunityMsgFollowView) holder.itemView).notifyFollow(followItem);
                return;
            }
        }

        // Only these three holder kinds are bound here; divider, empty and load-more holders get
        // nothing beyond the base class call above.
        if (holder instanceof FollowLikeHolder) {
            FollowLikeHolder followLikeHolder = (FollowLikeHolder) holder;
            followLikeHolder.bind(item);
        } else if (holder instanceof NewMsgItemHolder) {
            ((NewMsgItemHolder) holder).setInfo(item);
        } else if (holder instanceof MsgItemHolder) {
            MsgItemHolder msgHolder = (MsgItemHolder) holder;
            msgHolder.bind(item);
        }

        // Runs after the content bind for every non-null item; log-track info and the ad-track API
        // list are extracted from the item and tied to the row's root view with this adapter's
        // page name.
        if (item != null) {
            String info = BaseItem.getLogTrackInfo(item);
            List<AdTrackApi> atl = BaseItem.getAdTrackApiList(item);
            analytics.monitorParentView(holder.itemView, pageName, info, atl);
        }

    }

    @Override
    public void onViewAttachedToWindow(BaseRecyclerHolder holder) {
        super.onViewAttachedToWindow(holder);
        holder.getAdapterPosition();
    }

    /**
     * Placeholder avatar for community users. A null user gets the cached female default, while a
     * user with an empty gender gets null from getAvatarBitmapByGender. For example, a user whose
     * gender is empty produces no placeholder, but a missing user produces the female one.
     */
    private Bitmap getAvatarBitmap(MsgCommunityUserItem userItem) {
        Bitmap bitmap;
        if (userItem != null) {
            bitmap = getAvatarBitmapByGender(userItem.gender);
        } else {
            // The cached bitmap is reused unless the reference was never made, was cleared by the
            // collector, or holds a recycled bitmap. In any of those cases the resource is decoded
            // again and a new soft reference replaces the old one.
            if (femaleDefaultBitmap == null || femaleDefaultBitmap.get() == null
                    || femaleDefaultBitmap.get().isRecycled()) {
                bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_relative_default_f);
                femaleDefaultBitmap = new SoftReference<>(bitmap);
            } else {
                bitmap = femaleDefaultBitmap.get();
            }
        }

        return bitmap;
    }

    /**
     * Unlike the community overload, a null library user yields null, not the female default.
     */
    private Bitmap getAvatarBitmap(LibMsgUserItem libMsgUserItem) {
        Bitmap bitmap = null;
        if (libMsgUserItem != null) {
            bitmap = getAvatarBitmapByGender(libMsgUserItem.gender);
        }
        return bitmap;
    }

    /**
     * Empty or null gender returns null. Otherwise ConfigUtils.isMan chooses the male default, and
     * any other non-empty value falls to the female default. Both branches share the same cached,
     * re-decode-when-cleared logic as the null-user case above.
     */
    private Bitmap getAvatarBitmapByGender(String gender) {
        Bitmap bitmap = null;
        if (!TextUtils.isEmpty(gender)) {
            if (ConfigUtils.isMan(gender)) {
                // The male cache is refreshed under the same three conditions as the female one:
                // no reference, cleared reference, or recycled bitmap.
                if (maleDefaultBitmap == null || maleDefaultBitmap.get() == null
                        || maleDefaultBitmap.get().isRecycled()) {
                    bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_relative_default_m);
                    maleDefaultBitmap = new SoftReference<>(bitmap);
                } else {
                    bitmap = maleDefaultBitmap.get();
                }
            } else {
                if (femaleDefaultBitmap == null || femaleDefaultBitmap.get() == null
                        || femaleDefaultBitmap.get().isRecycled()) {
                    bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_relative_default_f);
                    femaleDefaultBitmap = new SoftReference<>(bitmap);
                } else {
                    bitmap = femaleDefaultBitmap.get();
                }
            }
        }
        return bitmap;
    }

    /**
     * Holder for the two summary row kinds. It reads counts and titles from an
     * InterActionMsgBaseActivity.FollowLikeItem and opens the like/follow detail screen on tap.
     */
    class FollowLikeHolder extends BaseRecyclerHolder {
        View likeLayout;
        View followLayout;
        TextView followText;
        TextView likeText;

        TextView likeCountText;
        TextView followCountText;

        /**
         * Each view is looked up once. Ids absent from the inflated layout leave their field null,
         * which is why the like-only branch of bind never touches the follow fields.
         */
        FollowLikeHolder(View itemView) {
            super(itemView);
            likeLayout = itemView.findViewById(R.id.msg_like_ll);
            followLayout = itemView.findViewById(R.id.msg_follow_ll);
            followText = itemView.findViewById(R.id.follow_tv);
            likeText = itemView.findViewById(R.id.like_tv);
            likeCountText = itemView.findViewById(R.id.msg_like_count_tv);
            followCountText = itemView.findViewById(R.id.msg_follow_count_tv);
        }

        /**
         * The cast to FollowLikeItem is unconditional in both branches, so any item with either
         * summary type must be that class. Items of other types are ignored.
         */
        void bind(final BaseItem item) {
            if (item.itemType == TYPE_ALL_LIKE_FOLLOW) {
                final InterActionMsgBaseActivity.FollowLikeItem followLike = (InterActionMsgBaseActivity.FollowLikeItem) item;
                // Titles are overwritten only when non-empty, so an empty title keeps the layout's
                // default text or whatever an earlier bind set on a recycled view.
                if (!TextUtils.isEmpty(followLike.likeTitle)) {
                    likeText.setText(followLike.likeTitle);
                }
                if (!TextUtils.isEmpty(followLike.followTitle)) {
                    followText.setText(followLike.followTitle);
                }
                // Badge text is capped at two digits: 7 shows "7", 99 shows "99", and 100 or more
                // shows "99+". Zero or a negative count clears the text and hides the badge
                // entirely.
                if (followLike.unReadFollowCount > 0) {
                    if (followLike.unReadFollowCount < 100) {
                        followCountText.setText(String.valueOf(followLike.unReadFollowCount));
                    } else {
                        followCountText.setText("99+");
                    }
                    followCountText.setVisibility(View.VISIBLE);
                } else {
                    // Clearing the text as well as hiding the view stops a recycled holder from
                    // showing a previous row's count if the badge is later made visible.
                    followCountText.setText("");
                    followCountText.setVisibility(View.GONE);
                }
                if (followLike.unReadLikeCount > 0) {
                    if (followLike.unReadLikeCount < 100) {
                        likeCountText.setText(String.valueOf(followLike.unReadLikeCount));
                    } else {
                        likeCountText.setText("99+");
                    }
                    likeCountText.setVisibility(View.VISIBLE);
                } else {
                    likeCountText.setText("");
                    likeCountText.setVisibility(View.GONE);
                }
                // Type 0 means the like list and 1 the follow list. The count is captured from the
                // item at bind time, so a tap passes the count displayed by the last bind, not a
                // live value.
                likeLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startFollowLikeActivity(v.getContext(), 0, followLike.unReadLikeCount);
                    }
                });
                followLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startFollowLikeActivity(v.getContext(), 1, followLike.unReadFollowCount);
                    }
                });
            } else if (item.itemType == TYPE_ALL_LIKE) {
                // Like-only variant: same title rule, badge capping and click target as the like
                // half of the combined bar.
                final InterActionMsgBaseActivity.FollowLikeItem followLike = (InterActionMsgBaseActivity.FollowLikeItem) item;
                if (!TextUtils.isEmpty(followLike.likeTitle)) {
                    likeText.setText(followLike.likeTitle);
                }
                // Same formatting as above: 1 to 99 shown as the number, 100 or more as "99+",
                // zero or less hidden.
                if (followLike.unReadLikeCount > 0) {
                    if (followLike.unReadLikeCount < 100) {
                        likeCountText.setText(String.valueOf(followLike.unReadLikeCount));
                    } else {
                        likeCountText.setText("99+");
                    }
                    likeCountText.setVisibility(View.VISIBLE);
                } else {
                    likeCountText.setText("");
                    likeCountText.setVisibility(View.GONE);
                }
                likeLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startFollowLikeActivity(v.getContext(), 0, followLike.unReadLikeCount);
                    }
                });
            }
        }
    }

    /**
     * Opens InterActionMsgLikeFollowActivity with the list kind under "type" (0 like, 1 follow)
     * and the unread count under "count".
     */
    private void startFollowLikeActivity(Context context, int type, int unReadCount) {
        Intent intent = new Intent(context, InterActionMsgLikeFollowActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("count", unReadCount);
        context.startActivity(intent);
    }

    /**
     * The seven types sharing the community_msg_post_comment_view layout; they must match the bind
     * methods that cast contentView to MsgPostCommentItemView.
     */
    private boolean isPostCommentViewType(int type) {
        return type == TYPE_IDEA_COMMENT || type == TYPE_IDEA_ANSWER || type == TYPE_IDEA_LIKE_ANSWER
                || type == TYPE_P_COMMENT || type == TYPE_LIKE_POST || type == TYPE_PARENT_TASK_COMMENT_LIKE
                || type == TYPE_COMMUNITY_BRAND_POST;
    }

    /**
     * The nine types sharing the community_msg_post_reply_view layout; they must match the bind
     * methods that cast contentView to MsgPostReplyItemView.
     */
    private boolean isPostReplyViewType(int type) {
        return type == TYPE_IDEA_REPLY_2_REPLY || type == TYPE_IDEA_REPLY_2_COMMENT || type == TYPE_IDEA_LIKE_COMMENT
                || type == TYPE_PC_REPLY || type == TYPE_PCR_REPLY || type == TYPE_LIKE_COMMENT
                || type == TYPE_LIB_COMMENT_LIKE
                || type == TYPE_LIB_REPLY2COMMENT
                || type == TYPE_LIB_REPLY2REPLY;
    }


    /**
     * Generic message holder. Each bind method registers this holder on the row view for the
     * listeners that row needs, so avatar, thumbnail, post, article, share-tag, follow and reply
     * clicks all arrive in the callbacks below.
     */
    class MsgItemHolder extends BaseRecyclerHolder implements CommunityMsgFollowView.OnCommunityMsgFollowListener,
            CommunityMsgUserInfoView.OnCommunityMsgAvatarClickListener, CommunityMsgUserInfoView.OnCommunityMsgThumbClickListener,
            CommunityMsgUserInfoView.OnIdeaMsgReplyClickListener, CommunityMsgUserInfoView.OnShareTagClickListener,
            MsgPostInfoView.OnArtDetailClickListener, MsgPostInfoView.OnPostDetailClickListener {

        /**
         * Same object as itemView. The bind methods test its runtime class, so the layout chosen
         * in onCreateViewHolder decides whether a given bind does anything.
         */
        private View contentView;

        MsgItemHolder(View itemView) {
            super(itemView);
            contentView = itemView;
        }

        /**
         * Dispatches on itemType to one bind method per message kind. Types with no branch, such
         * as TYPE_LAST_VIEW, are left as inflated.
         */
        void bind(final BaseItem item) {
            if (item.itemType == TYPE_EMPTY) {
                BTViewUtils.setEmptyViewVisible(contentView, contentView.getContext(), true, false,
                        getResources().getString(R.string.str_interaction_empty_tip));
            } else if (item.itemType == TYPE_P_COMMENT) {
                bindPostComment(item);
            } else if (item.itemType == TYPE_PC_REPLY) {
                bindPostCommentReply(item);
            } else if (item.itemType == TYPE_PCR_REPLY) {
                bindDoubleReply(item);
            } else if (item.itemType == TYPE_FOLLOW) {
                bindFollow(item);
            } else if (item.itemType == TYPE_LIKE_COMMENT) {
                bindPostReply(item);
            } else if (item.itemType == TYPE_LIKE_POST) {
                bindPostLike(item);
            } else if (item.itemType == TYPE_LIB_REPLY2COMMENT) {
                bindTreasuryComment(item);
            } else if (item.itemType == TYPE_LIB_REPLY2REPLY) {
                bindTreasuryReply(item);
            } else if (item.itemType == TYPE_LIB_COMMENT_LIKE) {
                bindTreasuryLike(item);
            } else if (item.itemType == TYPE_PARENT_TASK_COMMENT_LIKE) {
                bindParentTaskLike(item);
            } else if (item.itemType == TYPE_IDEA_ANSWER) {
                bindIdeaAnswer(item);
            } else if (item.itemType == TYPE_IDEA_LIKE_ANSWER) {
                bindIdeaLikeAnswer(item);
            } else if (item.itemType == TYPE_IDEA_COMMENT) {
                bindIdeaComment(item);
            } else if (item.itemType == TYPE_IDEA_LIKE_COMMENT) {
                bindIdeaLikeComment(item);
            } else if (item.itemType == TYPE_IDEA_REPLY_2_COMMENT) {
                bindIdeaReply2Comment(item);
            } else if (item.itemType == TYPE_IDEA_REPLY_2_REPLY) {
                bindIdeaReply2Reply(item);
            } else if (item.itemType == TYPE_COMMUNITY_BRAND_POST) {
                bindBrandPost(item);
            }

        }

        /**
         * Pattern shared by the bind methods below: fill text via setInfo, attach listeners, take
         * the first file of each list as its thumbnail, tag the FileItem, clear the image slot and
         * then ask BTImageLoader to load it. Tags are written onto the item's own FileItem
         * objects, so they persist on the data.
         */
        private void bindPostComment(BaseItem item) {
            // If the inflated layout is not this view class, the whole bind is skipped and the row
            // keeps its previous content.
            if (contentView instanceof MsgPostCommentItemView) {
                // The cast is unconditional: an item typed TYPE_P_COMMENT must be a
                // MsgPostCommItem, or this throws ClassCastException.
                MsgPostCommItem postCommItem = (MsgPostCommItem) item;
                ((MsgPostCommentItemView) contentView).setInfo(postCommItem);
                ((MsgPostCommentItemView) contentView).setOnCommunityMsgThumbClickListener(this);
                ((MsgPostCommentItemView) contentView).setOnPostDetailClickListener(this);
                ((MsgPostCommentItemView) contentView).setOnShareTagClickListener(this);
                ((MsgPostCommentItemView) contentView).resetPostClickListener();
                ((MsgPostCommentItemView) contentView).setListener(this);

                // Any slot whose source is missing stays null and is still passed to the loader
                // after the view's image is cleared.
                FileItem commentPhoto = null;
                FileItem postPhoto = null;
                FileItem avatarItem = null;

                // The comment's first attached file becomes the comment thumbnail, and the
                // commenter's avatar comes from the same commentItem. A null commentItem leaves
                // both unset.
                if (postCommItem.commentItem != null) {
                    if (postCommItem.commentItem.fileItemList != null
                            && !postCommItem.commentItem.fileItemList.isEmpty()) {
                        commentPhoto = postCommItem.commentItem.fileItemList.get(0);
                    }
                    if (postCommItem.commentItem.userItem != null) {
                        avatarItem = postCommItem.commentItem.userItem.avatarItem;
                    }
                }
                // Only the first file of the post is shown, even when the list holds several.
                if (postCommItem.postItem != null && postCommItem.postItem.fileItemList != null
                        && !postCommItem.postItem.fileItemList.isEmpty()) {
                    postPhoto = postCommItem.postItem.fileItemList.get(0);
                }
                // The "comment" tag is written onto the item's FileItem before loading, marking
                // which slot it was meant for.
                if (commentPhoto != null) {
                    commentPhoto.viewTag = "comment";
                }
                ((MsgPostCommentItemView) contentView).setCommentPic(null);
                // The slot is cleared first so a recycled view does not keep the previous row's
                // picture while the new load runs or when there is nothing to load.
                BTImageLoader.loadImage(contentView.getContext(), commentPhoto,
                        ((MsgPostCommentItemView) contentView).getCommentPic());

                // Every content thumbnail in this adapter gets the "content" tag and fit type 2
                // before loading.
                if (postPhoto != null) {
                    postPhoto.viewTag = "content";
                    postPhoto.fitType = 2;
                }
                ((MsgPostCommentItemView) contentView).setPostPic(null);
                BTImageLoader.loadImage(contentView.getContext(), postPhoto,
                        ((MsgPostCommentItemView) contentView).getPostPic());

                // The avatar flag is set on the FileItem itself before it is handed to the loader.
                if (avatarItem != null) {
                    avatarItem.isAvatar = true;
                }
                ((MsgPostCommentItemView) contentView).setAvatar(null);
                // Here the avatar placeholder is null rather than a gender default, unlike
                // bindPostReply and bindFollow.
                BTImageLoader.loadImage(contentView.getContext(), avatarItem,
                        ((MsgPostCommentItemView) contentView).getAvatar());
            }
        }

        /**
         * Binds TYPE_LIKE_COMMENT: the avatar comes from the liking user directly on the item, not
         * from the comment, and the comment and post thumbnails come from their first files.
         */
        private void bindPostReply(BaseItem item) {
            if (contentView instanceof MsgPostReplyItemView) {
                MsgCommentLikeItem likeInfoItem = (MsgCommentLikeItem) item;
                ((MsgPostReplyItemView) contentView).setInfo(likeInfoItem);
                ((MsgPostReplyItemView) contentView).setOnCommunityMsgThumbClickListener(this);
                ((MsgPostReplyItemView) contentView).setOnPostDetailClickListener(this);
                ((MsgPostReplyItemView) contentView).setListener(this);

                FileItem commentPhoto = null;
                FileItem postPhoto = null;
                FileItem avatarItem = null;

                // The avatar source is the item's own userItem; a null userItem leaves avatarItem
                // null, and the placeholder below falls back to the female default.
                if (likeInfoItem.userItem != null) {
                    avatarItem = likeInfoItem.userItem.avatarItem;
                }
                if (likeInfoItem.commentItem != null) {
                    if (likeInfoItem.commentItem.fileItemList != null
                            && !likeInfoItem.commentItem.fileItemList.isEmpty()) {
                        commentPhoto = likeInfoItem.commentItem.fileItemList.get(0);
                    }
                }
                if (likeInfoItem.postItem != null) {
                    if (likeInfoItem.postItem.fileItemList != null && !likeInfoItem.postItem.fileItemList.isEmpty()) {
                        postPhoto = likeInfoItem.postItem.fileItemList.get(0);
                    }
                }

                if (commentPhoto != null) {
                    commentPhoto.viewTag = "comment";
                }
                ((MsgPostReplyItemView) contentView).setCommentPic(null);
                BTImageLoader.loadImage(contentView.getContext(), commentPhoto,
                        ((MsgPostReplyItemView) contentView).getCommentPic());

                if (postPhoto != null) {
                    postPhoto.viewTag = "content";
                    postPhoto.fitType = 2;
                }
                ((MsgPostReplyItemView) contentView).setPostPic(null);
                BTImageLoader.loadImage(contentView.getContext(), postPhoto,
                        ((MsgPostReplyItemView) contentView).getPostPic());

                if (avatarItem != null) {
                    avatarItem.isAvatar = true;
                }
                ((MsgPostReplyItemView) contentView).setAvatar(getAvatarBitmap(likeInfoItem.userItem));
                BTImageLoader.loadImage(contentView.getContext(), avatarItem,
                        ((MsgPostReplyItemView) contentView).getAvatar());
            }
        }

        /**
         * Binds TYPE_PC_REPLY: the comment thumbnail comes from the replied-to comment, the avatar
         * from the replying user.
         */
        private void bindPostCommentReply(BaseItem item) {
            if (contentView instanceof MsgPostReplyItemView) {
                MsgPostCommentReplyItem commentReplyItem = (MsgPostCommentReplyItem) item;
                ((MsgPostReplyItemView) contentView).setInfo(commentReplyItem);
                ((MsgPostReplyItemView) contentView).setOnCommunityMsgThumbClickListener(this);
                ((MsgPostReplyItemView) contentView).setOnPostDetailClickListener(this);
                ((MsgPostReplyItemView) contentView).setListener(this);

                FileItem commentPhoto = null;
                FileItem postPhoto = null;
                FileItem avatarItem = null;
                // The replier's avatar is read inside the commentItem branch, so a null
                // commentItem also leaves the avatar unloaded.
                if (commentReplyItem.commentItem != null) {
                    if (commentReplyItem.commentItem.fileItemList != null &&
                            !commentReplyItem.commentItem.fileItemList.isEmpty()) {
                        commentPhoto = commentReplyItem.commentItem.fileItemList.get(0);
                    }
                    if (commentReplyItem.replyItem.userItem != null) {
                        avatarItem = commentReplyItem.replyItem.userItem.avatarItem;
                    }
                }
                if (commentReplyItem.postItem != null) {
                    if (commentReplyItem.postItem.fileItemList != null
                            && !commentReplyItem.postItem.fileItemList.isEmpty()) {
                        postPhoto = commentReplyItem.postItem.fileItemList.get(0);
                    }
                }

                if (commentPhoto != null) {
                    commentPhoto.viewTag = "comment";
                }
                ((MsgPostReplyItemView) contentView).setCommentPic(null);
                BTImageLoader.loadImage(contentView.getContext(), commentPhoto,
                        ((MsgPostReplyItemView) contentView).getCommentPic());

                if (postPhoto != null) {
                    postPhoto.viewTag = "content";
                    postPhoto.fitType = 2;
                }
                ((MsgPostReplyItemView) contentView).setPostPic(null);
                BTImageLoader.loadImage(contentView.getContext(), postPhoto,
                        ((MsgPostReplyItemView) contentView).getPostPic());

                // The avatar placeholder here is null, so no gender default is shown before
                // loading.
                if (avatarItem != null) {
                    avatarItem.isAvatar = true;
                }
                ((MsgPostReplyItemView) contentView).setAvatar(null);
                BTImageLoader.loadImage(contentView.getContext(), avatarItem,
                        ((MsgPostReplyItemView) contentView).getAvatar());
            }
        }

        /**
         * Binds TYPE_PCR_REPLY. Only the post thumbnail and avatar are loaded; the comment
         * thumbnail slot and the thumbnail click listener are not touched, so they keep what the
         * recycled view last had.
         */
        private void bindDoubleReply(BaseItem item) {
            if (contentView instanceof MsgPostReplyItemView) {
                MsgDoubleReplyItem doubleReplyItem = (MsgDoubleReplyItem) item;
                ((MsgPostReplyItemView) contentView).setInfo(doubleReplyItem);
                ((MsgPostReplyItemView) contentView).setOnPostDetailClickListener(this);
                ((MsgPostReplyItemView) contentView).setListener(this);

                FileItem postPhoto = null;
                FileItem avatarItem = null;
                if (doubleReplyItem.postItem != null) {
                    if (doubleReplyItem.postItem.fileItemList != null
                            && !doubleReplyItem.postItem.fileItemList.isEmpty()) {
                        postPhoto = doubleReplyItem.postItem.fileItemList.get(0);
                    }
                }
                // Both replyItem and its userItem must exist for an avatar; the same pair of
                // checks guards the gender placeholder below.
                if (doubleReplyItem.replyItem != null && doubleReplyItem.replyItem.userItem != null) {
                    avatarItem = doubleReplyItem.replyItem.userItem.avatarItem;
                }

                if (postPhoto != null) {
                    postPhoto.viewTag = "content";
                    postPhoto.fitType = 2;
                }
                ((MsgPostReplyItemView) contentView).setPostPic(null);
                BTImageLoader.loadImage(contentView.getContext(), postPhoto,
                        ((MsgPostReplyItemView) contentView).getPostPic());

                if (avatarItem != null) {
                    avatarItem.isAvatar = true;
                }

                // With a user present, its gender picks the default bitmap, which can still be
                // null for an empty gender; with no user, the placeholder is cleared.
                if (doubleReplyItem.replyItem != null && doubleReplyItem.replyItem.userItem != null) {
                    ((MsgPostReplyItemView) contentView).setAvatar(getAvatarBitmap(doubleReplyItem.replyItem.userItem));
                } else {
                    ((MsgPostReplyItemView) contentView).setAvatar(null);
                }
                BTImageLoader.loadImage(contentView.getContext(), avatarItem,
                        ((MsgPostReplyItemView) contentView).getAvatar());

            }

        }

        /**
         * Binds TYPE_FOLLOW: this holder becomes the follow-button listener, and the follower's
         * avatar is shown with a gender default while loading. The follow state can later be
         * refreshed alone through the followPayload path in onBindViewHolder.
         */
        private void bindFollow(BaseItem item) {
            if (contentView instanceof CommunityMsgFollowView) {
                CommunityFollowItem followItem = (CommunityFollowItem) item;
                ((CommunityMsgFollowView) contentView).setInfo(followItem);
                ((CommunityMsgFollowView) contentView).setOnCommunityMsgFollowListener(this);
                FileItem followAvatarItem = null;

                if (followItem.userItem != null) {
                    followAvatarItem = followItem.userItem.avatarItem;
                }
                if (followAvatarItem != null) {
                    followAvatarItem.isAvatar = true;
                }
                ((CommunityMsgFollowView) contentView).setAvatar(getAvatarBitmap(followItem.userItem));
                BTImageLoader.loadImage(contentView.getContext(), followAvatarItem,
                        ((CommunityMsgFollowView) contentView).getAvatar());

            }
        }

        /**
         * Binds TYPE_LIKE_POST: shows the post's first image and the liker's avatar. No thumbnail
         * click listener is set for this type.
         */
        private void bindPostLike(BaseItem item) {
            if (contentView instanceof MsgPostCommentItemView) {
                MsgPostLikeItem likeItem = (MsgPostLikeItem) item;
                ((MsgPostCommentItemView) contentView).setInfo(likeItem);
                ((MsgPostCommentItemView) contentView).setOnPostDetailClickListener(this);
                ((MsgPostCommentItemView) contentView).resetPostClickListener();
                ((MsgPostCommentItemView) contentView).setListener(this);

                FileItem likePhoto = null;
                FileItem followAvatarItem = null;
                if (likeItem.postItem != null) {
                    if (likeItem.postItem.fileItemList != null && !likeItem.postItem.fileItemList.isEmpty()) {
                        likePhoto = likeItem.postItem.fileItemList.get(0);
                    }
                }
                // The liking user supplies the avatar; the local keeps the follow-oriented name
                // but holds the liker's avatar.
                if (likeItem.userItem != null) {
                    followAvatarItem = likeItem.userItem.avatarItem;
                }
                if (likePhoto != null) {
                    likePhoto.viewTag = "content";
                    likePhoto.fitType = 2;
                }
                ((MsgPostCommentItemView) contentView).setPostPic(null);
                BTImageLoader.loadImage(contentView.getContext(), likePhoto,
                        ((MsgPostCommentItemView) contentView).getPostPic());

                if (followAvatarItem != null) {
                    followAvatarItem.isAvatar = true;
                }
                ((MsgPostCommentItemView) contentView).setAvatar(getAvatarBitmap(likeItem.userItem));
                BTImageLoader.loadImage(contentView.getContext(), followAvatarItem,
                        ((MsgPostCommentItemView) contentView).getAvatar());
            }
        }

        /**
         * Binds TYPE_LIB_REPLY2COMMENT: the avatar comes from the reply's library user and the
         * content thumbnail from the article's first file. This holder also becomes the
         * article-detail listener.
         */
        private void bindTreasuryComment(BaseItem item) {
            if (contentView instanceof MsgPostReplyItemView) {
                TreasuryMsgCommentItem commentItem = (TreasuryMsgCommentItem) item;
                ((MsgPostReplyItemView) contentView).setInfo(commentItem);
                ((MsgPostReplyItemView) contentView).setOnCommunityMsgThumbClickListener(this);
                ((MsgPostReplyItemView) contentView).setListener(this);
                ((MsgPostReplyItemView) contentView).setOnArtDetailClickListener(this);
                FileItem commentPhoto = null;
                FileItem postPhoto = null;
                FileItem avatarItem = null;
                if (commentItem.commentItem != null) {
                    if (commentItem.commentItem.fileItemList != null
                            && !commentItem.commentItem.fileItemList.isEmpty()) {
                        commentPhoto = commentItem.commentItem.fileItemList.get(0);
                    }
                }
                // Library users carry their avatar on libUserItem, so the community userItem path
                // used elsewhere does not apply here.
                if (commentItem.replyItem != null && commentItem.replyItem.libUserItem != null) {
                    avatarItem = commentItem.replyItem.libUserItem.avatarItem;
                }
                if (commentItem.artItem != null) {
                    if (commentItem.artItem.fileItemList != null
                            && !commentItem.artItem.fileItemList.isEmpty()) {
                        postPhoto = commentItem.artItem.fileItemList.get(0);
                    }
                }
                if (commentPhoto != null) {
                    commentPhoto.viewTag = "comment";
                }
                ((MsgPostReplyItemView) contentView).setCommentPic(null);
                BTImageLoader.loadImage(contentView.getContext(), commentPhoto,
                        ((MsgPostReplyItemView) contentView).getCommentPic());

                if (postPhoto != null) {
                    postPhoto.viewTag = "content";
                    postPhoto.fitType = 2;
                }
                ((MsgPostReplyItemView) contentView).setPostPic(null);
                BTImageLoader.loadImage(contentView.getContext(), postPhoto,
                        ((MsgPostReplyItemView) contentView).getPostPic());

                if (avatarItem != null) {
                    avatarItem.isAvatar = true;
                }
                // With no reply the placeholder is cleared. Otherwise the library overload is
                // used, which also returns null for a missing library user or an empty gender.
                if (commentItem.replyItem != null) {
                    ((MsgPostReplyItemView) contentView).setAvatar(getAvatarBitmap(commentItem.replyItem.libUserItem));
                } else {
                    ((MsgPostReplyItemView) contentView).setAvatar(null);
                }

                BTImageLoader.loadImage(contentView.getContext(), avatarItem,
                        ((MsgPostReplyItemView) contentView).getAvatar());
            }
        }

        /**
         * Binds TYPE_LIB_REPLY2REPLY: only the article thumbnail and the replier's avatar are
         * loaded; the comment thumbnail slot is left as is.
         */
        private void bindTreasuryReply(BaseItem item) {
            if (contentView instanceof MsgPostReplyItemView) {
                TreasuryMsgReplyItem replyItem = (TreasuryMsgReplyItem) item;
                ((MsgPostReplyItemView) contentView).setInfo(replyItem);
                ((MsgPostReplyItemView) contentView).setOnCommunityMsgThumbClickListener(this);
                ((MsgPostReplyItemView) contentView).setListener(this);
                ((MsgPostReplyItemView) contentView).setOnArtDetailClickListener(this);
                FileItem postPhoto = null;
                FileItem avatarItem = null;
                if (replyItem.artItem != null) {
                    if (replyItem.artItem.fileItemList != null
                            && !replyItem.artItem.fileItemList.isEmpty()) {
                        postPhoto = replyItem.artItem.fileItemList.get(0);
                    }
                }
                if (replyItem.replyItem != null && replyItem.replyItem.libUserItem != null) {
                    avatarItem = replyItem.replyItem.libUserItem.avatarItem;
                }
                if (postPhoto != null) {
                    postPhoto.viewTag = "content";
                    postPhoto.fitType = 2;
                }
                ((MsgPostReplyItemView) contentView).setPostPic(null);
                BTImageLoader.loadImage(contentView.getContext(), postPhoto,
                        ((MsgPostReplyItemView) contentView).getPostPic());

                if (avatarItem != null) {
                    avatarItem.isAvatar = true;
                }
                if (replyItem.replyItem != null) {
                    ((MsgPostReplyItemView) contentView).setAvatar(getAvatarBitmap(replyItem.replyItem.libUserItem));
                } else {
                    ((MsgPostReplyItemView) contentView).setAvatar(null);
                }
                BTImageLoader.loadImage(contentView.getContext(), avatarItem,
                        ((MsgPostReplyItemView) contentView).getAvatar());
            }
        }

        /**
         * Binds TYPE_LIB_COMMENT_LIKE: the comment thumbnail comes from the liked library comment,
         * the content thumbnail from the article, and the avatar from the liking library user.
         */
        private void bindTreasuryLike(BaseItem item) {
            if (contentView instanceof MsgPostReplyItemView) {
                TreasuryMsgLikeItem likeItem = (TreasuryMsgLikeItem) item;
                ((MsgPostReplyItemView) contentView).setInfo(likeItem);
                ((MsgPostReplyItemView) contentView).setOnCommunityMsgThumbClickListener(this);
                ((MsgPostReplyItemView) contentView).setListener(this);
                ((MsgPostReplyItemView) contentView).setOnArtDetailClickListener(this);
                FileItem typePhoto = null;
                FileItem avatarItem = null;
                FileItem commentPhoto = null;
                if (likeItem.libUserItem != null) {
                    avatarItem = likeItem.libUserItem.avatarItem;
                }
                if (likeItem.libCommentItem != null) {
                    if (likeItem.libCommentItem.fileItemList != null
                            && !likeItem.libCommentItem.fileItemList.isEmpty()) {
                        commentPhoto = likeItem.libCommentItem.fileItemList.get(0);
                    }
                }
                if (likeItem.libArtItem != null) {
                    if (likeItem.libArtItem.fileItemList != null
                            && !likeItem.libArtItem.fileItemList.isEmpty()) {
                        typePhoto = likeItem.libArtItem.fileItemList.get(0);
                    }
                }

                if (commentPhoto != null) {
                    commentPhoto.viewTag = "comment";
                }
                ((MsgPostReplyItemView) contentView).setCommentPic(null);
                BTImageLoader.loadImage(contentView.getContext(), commentPhoto,
                        ((MsgPostReplyItemView) contentView).getCommentPic());

                if (typePhoto != null) {
                    typePhoto.viewTag = "content";
                    typePhoto.fitType = 2;
                }
                ((MsgPostReplyItemView) contentView).setPostPic(null);
                BTImageLoader.loadImage(contentView.getContext(), typePhoto,
                        ((MsgPostReplyItemView) contentView).getPostPic());

                if (avatarItem != null) {
                    avatarItem.isAvatar = true;
                }
                ((MsgPostReplyItemView) contentView).setAvatar(getAvatarBitmap(likeItem.libUserItem));
                BTImageLoader.loadImage(contentView.getContext(), avatarItem,
                        ((MsgPostReplyItemView) contentView).getAvatar());
            }
        }

        /**
         * Binds TYPE_PARENT_TASK_COMMENT_LIKE. A tap on the embedded link passes the data's
         * getData() result to the delegate, and only when both the delegate and the data are
         * non-null. The comment's image is shown in the post slot.
         */
        private void bindParentTaskLike(BaseItem item) {
            if (contentView instanceof MsgPostCommentItemView) {
                MsgParentTaskLikeItem likeItem = (MsgParentTaskLikeItem) item;
                ((MsgPostCommentItemView) contentView).setInfo(likeItem);
                ((MsgPostCommentItemView) contentView).setListener(this);
                ((MsgPostCommentItemView) contentView).setOnQbbClickListener(new MsgPostInfoView.OnQbbClickListener() {
                            @Override
                            public void onQbbClick(LibBaseItemData data) {
                                if (delegate != null) {
                                    if (data != null) {
                                        delegate.onQbb6Click(data.getData());
                                    }
                                }
                            }
                        });

                FileItem commentPhoto = null;
                FileItem avatarItem = null;
                // libCommentItem is dereferenced without a check, so this type requires it to be
                // present; only libUserItem is null-checked.
                if (likeItem.libCommentItem.fileItemList != null
                        && !likeItem.libCommentItem.fileItemList.isEmpty()) {
                    commentPhoto = likeItem.libCommentItem.fileItemList.get(0);
                }
                if (likeItem.libUserItem != null) {
                    avatarItem = likeItem.libUserItem.avatarItem;
                }

                // The comment picture is tagged as "content" because it fills the post slot in
                // this layout, not the comment slot.
                if (commentPhoto != null) {
                    commentPhoto.viewTag = "content";
                    commentPhoto.fitType = 2;
                }
                ((MsgPostCommentItemView) contentView).setPostPic(null);
                BTImageLoader.loadImage(contentView.getContext(), commentPhoto,
                        ((MsgPostCommentItemView) contentView).getPostPic());

                if (avatarItem != null) {
                    avatarItem.isAvatar = true;
                }
                ((MsgPostCommentItemView) contentView).setAvatar(getAvatarBitmap(likeItem.libUserItem));
                BTImageLoader.loadImage(contentView.getContext(), avatarItem,
                        ((MsgPostCommentItemView) contentView).getAvatar());
            }
        }

        /**
         * Binds TYPE_IDEA_ANSWER. A question tap opens the question detail screen directly from
         * this holder, and reply taps go to onComment and the other reply callbacks. The question
         * photo fills the post slot.
         */
        private void bindIdeaAnswer(BaseItem item) {
            if (contentView instanceof MsgPostCommentItemView) {
                MsgIdeaAnswerItem answerInfoItem = (MsgIdeaAnswerItem) item;
                ((MsgPostCommentItemView) contentView).setListener(this);
                ((MsgPostCommentItemView) contentView).setInfo(answerInfoItem);
                ((MsgPostCommentItemView) contentView).setOnCommunityMsgThumbClickListener(this);
                ((MsgPostCommentItemView) contentView).setOnQuestionDetailClickListener(new MsgPostInfoView.OnQuestionDetailClickListener() {
                    @Override
                    public void onQuestionDetailClick(long qid) {
                        Intent intent = IdeaContainerActivity.buildIntentToQuestionDetail(contentView.getContext(), qid);
                        contentView.getContext().startActivity(intent);
                    }
                });
                ((MsgPostCommentItemView) contentView).setIdeaMsgReplyClickListener(this);

                // These images come ready-made on the item rather than from file lists, so no
                // first-file selection is needed.
                FileItem avatarItem = answerInfoItem.avatarItem;
                FileItem answerPhoto = answerInfoItem.questionPhoto;

                ((MsgPostCommentItemView) contentView).setCommentPic(null);
                // The comment slot is cleared and loaded with no file, so a recycled view never
                // shows a leftover comment picture for an answer row.
                BTImageLoader.loadImage(contentView.getContext(), null,
                        ((MsgPostCommentItemView) contentView).getCommentPic());

                if (answerPhoto != null) {
                    answerPhoto.viewTag = "content";
                    answerPhoto.fitType = 2;
                }
                ((MsgPostCommentItemView) contentView).setPostPic(null);
                BTImageLoader.loadImage(contentView.getContext(), answerPhoto,
                        ((MsgPostCommentItemView) contentView).getPostPic());

                if (avatarItem != null) {
                    avatarItem.isAvatar = true;
                }
                ((MsgPostCommentItemView) contentView).setAvatar(null);
                BTImageLoader.loadImage(contentView.getContext(), avatarItem,
                        ((MsgPostCommentItemView) contentView).getAvatar());

            }
        }

        /**
         * Binds TYPE_IDEA_LIKE_ANSWER: a post-detail listener is set instead of a question
         * listener, and the comment slot is left untouched.
         */
        private void bindIdeaLikeAnswer(BaseItem item) {
            if (contentView instanceof MsgPostCommentItemView) {
                MsgIdeaLikeAnswerItem answerInfoItem = (MsgIdeaLikeAnswerItem) item;
                ((MsgPostCommentItemView) contentView).setListener(this);
                ((MsgPostCommentItemView) contentView).setInfo(answerInfoItem);
                ((MsgPostCommentItemView) contentView).setOnPostDetailClickListener(this);
                FileItem answerPhoto = null;
                FileItem avatarItem = null;

                if (answerInfoItem.answerPhoto != null) {
                    answerPhoto = answerInfoItem.answerPhoto;
                }
                if (answerInfoItem.avatarItem != null) {
                    avatarItem = answerInfoItem.avatarItem;
                }
                if (answerPhoto != null) {
                    answerPhoto.viewTag = "content";
                    answerPhoto.fitType = 2;
                }
                ((MsgPostCommentItemView) contentView).setPostPic(null);
                BTImageLoader.loadImage(contentView.getContext(), answerPhoto,
                        ((MsgPostCommentItemView) contentView).getPostPic());

                if (avatarItem != null) {
                    avatarItem.isAvatar = true;
                }
                ((MsgPostCommentItemView) contentView).setAvatar(null);
                BTImageLoader.loadImage(contentView.getContext(), avatarItem,
                        ((MsgPostCommentItemView) contentView).getAvatar());

            }
        }

        /**
         * Binds TYPE_IDEA_COMMENT: comment photo, answer photo and avatar are taken directly from
         * the item's fields; reply taps arrive through the idea reply callbacks.
         */
        private void bindIdeaComment(BaseItem item) {
            if (contentView instanceof MsgPostCommentItemView) {

                MsgIdeaCommentItem commentInfoItem = (MsgIdeaCommentItem) item;
                ((MsgPostCommentItemView) contentView).setListener(this);
                ((MsgPostCommentItemView) contentView).setInfo(commentInfoItem);
                ((MsgPostCommentItemView) contentView).setOnCommunityMsgThumbClickListener(this);
                ((MsgPostCommentItemView) contentView).setOnPostDetailClickListener(this);
                ((MsgPostCommentItemView) contentView).setIdeaMsgReplyClickListener(this);
                FileItem commentPhoto = null;
                FileItem avatarItem = null;
                FileItem answerPhoto = null;
                if (commentInfoItem.commentPhoto != null) {
                    commentPhoto = commentInfoItem.commentPhoto;
                }
                if (commentInfoItem.avatarItem != null) {
                    avatarItem = commentInfoItem.avatarItem;
                }
                if (commentInfoItem.answerPhoto != null) {
                    answerPhoto = commentInfoItem.answerPhoto;
                }

                if (commentPhoto != null) {
                    commentPhoto.viewTag = "comment";
                }
                ((MsgPostCommentItemView) contentView).setCommentPic(null);
                BTImageLoader.loadImage(contentView.getContext(), commentPhoto,
                        ((MsgPostCommentItemView) contentView).getCommentPic());

                if (answerPhoto != null) {
                    answerPhoto.viewTag = "content";
                    answerPhoto.fitType = 2;
                }
                ((MsgPostCommentItemView) contentView).setPostPic(null);
                BTImageLoader.loadImage(contentView.getContext(), answerPhoto,
                        ((MsgPostCommentItemView) contentView).getPostPic());

                if (avatarItem != null) {
                    avatarItem.isAvatar = true;
                }
                ((MsgPostCommentItemView) contentView).setAvatar(null);
                BTImageLoader.loadImage(contentView.getContext(), avatarItem,
                        ((MsgPostCommentItemView) contentView).getAvatar());
            }
        }

        /**
         * Binds TYPE_IDEA_LIKE_COMMENT in the reply layout: the same three image fields as an idea
         * comment, but with no reply-click listener.
         */
        private void bindIdeaLikeComment(BaseItem item) {
            if (contentView instanceof MsgPostReplyItemView) {
                MsgIdeaLikeCommentItem likeInfoItem = (MsgIdeaLikeCommentItem) item;
                ((MsgPostReplyItemView) contentView).setInfo(likeInfoItem);
                ((MsgPostReplyItemView) contentView).setOnCommunityMsgThumbClickListener(this);
                ((MsgPostReplyItemView) contentView).setOnPostDetailClickListener(this);
                ((MsgPostReplyItemView) contentView).setListener(this);
                FileItem commentPhoto = null;
                FileItem avatarItem = null;
                FileItem answerPhoto = null;
                if (likeInfoItem.avatarItem != null) {
                    avatarItem = likeInfoItem.avatarItem;
                }
                if (likeInfoItem.commentPhoto != null) {
                    commentPhoto = likeInfoItem.commentPhoto;
                }
                if (likeInfoItem.answerPhoto != null) {
                    answerPhoto = likeInfoItem.answerPhoto;
                }

                if (commentPhoto != null) {
                    commentPhoto.viewTag = "comment";
                }
                ((MsgPostReplyItemView) contentView).setCommentPic(null);
                BTImageLoader.loadImage(contentView.getContext(), commentPhoto,
                        ((MsgPostReplyItemView) contentView).getCommentPic());

                if (answerPhoto != null) {
                    answerPhoto.viewTag = "content";
                    answerPhoto.fitType = 2;
                }
                ((MsgPostReplyItemView) contentView).setPostPic(null);
                BTImageLoader.loadImage(contentView.getContext(), answerPhoto,
                        ((MsgPostReplyItemView) contentView).getPostPic());

                if (avatarItem != null) {
                    avatarItem.isAvatar = true;
                }
                ((MsgPostReplyItemView) contentView).setAvatar(null);
                BTImageLoader.loadImage(contentView.getContext(), avatarItem,
                        ((MsgPostReplyItemView) contentView).getAvatar());
            }
        }

        /**
         * Binds TYPE_IDEA_REPLY_2_COMMENT: like the idea comment bind but in the reply layout,
         * with the reply-click listener attached.
         */
        private void bindIdeaReply2Comment(BaseItem item) {
            if (contentView instanceof MsgPostReplyItemView) {
                MsgIdeaReply2CommentItem replyInfoItem = (MsgIdeaReply2CommentItem) item;
                ((MsgPostReplyItemView) contentView).setInfo(replyInfoItem);
                ((MsgPostReplyItemView) contentView).setOnCommunityMsgThumbClickListener(this);
                ((MsgPostReplyItemView) contentView).setOnPostDetailClickListener(this);
                ((MsgPostReplyItemView) contentView).setIdeaMsgReplyClickListener(this);
                ((MsgPostReplyItemView) contentView).setListener(this);
                FileItem commentPhoto = null;
                FileItem avatarItem = null;
                FileItem answerPhoto = null;
                if (replyInfoItem.commentPhoto != null) {
                    commentPhoto = replyInfoItem.commentPhoto;
                }
                if (replyInfoItem.avatarItem != null) {
                    avatarItem = replyInfoItem.avatarItem;
                }
                if (replyInfoItem.answerPhoto != null) {
                    answerPhoto = replyInfoItem.answerPhoto;
                }

                if (commentPhoto != null) {
                    commentPhoto.viewTag = "comment";
                }
                ((MsgPostReplyItemView) contentView).setCommentPic(null);
                BTImageLoader.loadImage(contentView.getContext(), commentPhoto,
                        ((MsgPostReplyItemView) contentView).getCommentPic());

                if (answerPhoto != null) {
                    answerPhoto.viewTag = "content";
                    answerPhoto.fitType = 2;
                }
                ((MsgPostReplyItemView) contentView).setPostPic(null);
                BTImageLoader.loadImage(contentView.getContext(), answerPhoto,
                        ((MsgPostReplyItemView) contentView).getPostPic());

                if (avatarItem != null) {
                    avatarItem.isAvatar = true;
                }
                ((MsgPostReplyItemView) contentView).setAvatar(null);
                BTImageLoader.loadImage(contentView.getContext(), avatarItem,
                        ((MsgPostReplyItemView) contentView).getAvatar());
            }
        }

        /**
         * Binds TYPE_IDEA_REPLY_2_REPLY: only the answer photo and avatar are loaded; the comment
         * slot keeps whatever the recycled view held.
         */
        private void bindIdeaReply2Reply(BaseItem item) {
            if (contentView instanceof MsgPostReplyItemView) {
                MsgIdeaReply2ReplyItem replyInfoItem = (MsgIdeaReply2ReplyItem) item;
                ((MsgPostReplyItemView) contentView).setInfo(replyInfoItem);
                ((MsgPostReplyItemView) contentView).setOnCommunityMsgThumbClickListener(this);
                ((MsgPostReplyItemView) contentView).setOnPostDetailClickListener(this);
                ((MsgPostReplyItemView) contentView).setIdeaMsgReplyClickListener(this);
                ((MsgPostReplyItemView) contentView).setListener(this);


                FileItem answerPhoto = null;
                FileItem avatarItem = null;
                if (replyInfoItem.answerPhoto != null) {
                    answerPhoto = replyInfoItem.answerPhoto;
                }
                if (replyInfoItem.avatarItem != null) {
                    avatarItem = replyInfoItem.avatarItem;
                }

                if (answerPhoto != null) {
                    answerPhoto.viewTag = "content";
                    answerPhoto.fitType = 2;
                }
                ((MsgPostReplyItemView) contentView).setPostPic(null);
                BTImageLoader.loadImage(contentView.getContext(), answerPhoto,
                        ((MsgPostReplyItemView) contentView).getPostPic());

                if (avatarItem != null) {
                    avatarItem.isAvatar = true;
                }
                ((MsgPostReplyItemView) contentView).setAvatar(null);
                BTImageLoader.loadImage(contentView.getContext(), avatarItem,
                        ((MsgPostReplyItemView) contentView).getAvatar());
            }
        }

        /**
         * Binds TYPE_COMMUNITY_BRAND_POST: the avatar comes from the item's user, and the post
         * slot shows either a video banner image or the first attached file.
         */
        private void bindBrandPost(BaseItem item) {
            if (contentView instanceof MsgPostCommentItemView) {
                MsgCommunityBrandPostItem commentInfoItem = (MsgCommunityBrandPostItem) item;
                ((MsgPostCommentItemView) contentView).setListener(this);
                ((MsgPostCommentItemView) contentView).setOnPostDetailClickListener(this);
                ((MsgPostCommentItemView) contentView).setInfo(commentInfoItem);
                ((MsgPostCommentItemView) contentView).setOnCommunityMsgThumbClickListener(this);

                FileItem avatarItem = null;
                FileItem postItem = null;
                if (commentInfoItem.userItem != null) {
                    avatarItem = commentInfoItem.userItem.avatarItem;
                }
                // When the post has a video item and a banner with a media item, that banner image
                // is preferred. Otherwise, for example for a plain photo post, the first file of
                // fileItemList is used; with neither, the slot is cleared.
                if (commentInfoItem.mVideoItem != null && commentInfoItem.mMediaBanner != null
                        && commentInfoItem.mMediaBanner.mediaItem != null) {
                    postItem = commentInfoItem.mMediaBanner.mediaItem;
                }
                if (postItem == null && commentInfoItem.fileItemList != null
                        && !commentInfoItem.fileItemList.isEmpty()) {
                    postItem = commentInfoItem.fileItemList.get(0);
                }

                if (postItem != null) {
                    postItem.viewTag = "content";
                    postItem.fitType = 2;
                }
                ((MsgPostCommentItemView) contentView).setPostPic(null);
                BTImageLoader.loadImage(contentView.getContext(), postItem,
                        ((MsgPostCommentItemView) contentView).getPostPic());

                if (avatarItem != null) {
                    avatarItem.isAvatar = true;
                }
                ((MsgPostCommentItemView) contentView).setAvatar(null);
                BTImageLoader.loadImage(contentView.getContext(), avatarItem,
                        ((MsgPostCommentItemView) contentView).getAvatar());

            }
        }


        /**
         * Opens the community topic detail screen with the post id under "community_post_id". A
         * "Click" log is added only when the info string is non-empty and a delegate exists.
         */
        @Override
        public void onPostDetailClick(long postId, String info) {
            Intent intent = new Intent(contentView.getContext(), CommunityTopicDetailActivity.class);
            intent.putExtra("community_post_id", postId);
            contentView.getContext().startActivity(intent);

            if (!TextUtils.isEmpty(info)) {
                if (delegate != null) {
                    delegate.addLogV3("Click", info);
                }
            }
        }

        /**
         * Both ids must be positive, or the tap does nothing. The builder's trailing true and -1L
         * arguments are passed as they stand.
         */
        @Override
        public void onAnswerDetailClick(long questionId, long answerId) {
            if (questionId > 0 && answerId > 0) {
                Intent intent = IdeaContainerActivity.buildIntentToAnswerDetail(contentView.getContext(), questionId, answerId, true, -1L);
                contentView.getContext().startActivity(intent);
            }
        }

        /**
         * Opens the tapped user's community page, then logs "Click_Avatar" when a delegate exists
         * and the info string is non-empty.
         */
        @Override
        public void onMsgAvatarClick(long userId, String info) {
            startMyCommunity(userId);

            if (delegate != null) {
                if (!TextUtils.isEmpty(info)) {
                    delegate.addLogV3("Click_Avatar", info);
                }
            }

        }

        /**
         * Forwards all reply details, including the row position, to the delegate; without a
         * delegate the tap is dropped.
         */
        @Override
        public void onMsgReply(String cmtContent, long ideaId, long answerId, long commentId, int cmtType, final int pos) {
            if (delegate != null) {
                delegate.onMsgReply(cmtContent, ideaId, answerId, commentId, cmtType, pos);
            }
        }

        /**
         * A null file is ignored; otherwise a one-item large-view parameter set is built from the
         * tapped thumbnail.
         */
        @Override
        public void onMsgThumbClick(FileItem fileItem) {
            if (fileItem == null) {
                return;
            }
            showLargeView(LargeViewParam.makeParams(fileItem));

        }

        /**
         * Opens the link through the delegate and logs "Click_Link". Unlike the other handlers,
         * the log is sent even when trackInfo is empty.
         */
        @Override
        public void onShareTagClick(String url, String trackInfo) {
            if (delegate != null) {
                delegate.onQbb6Click(url);
                delegate.addLogV3("Click_Link", trackInfo);
            }
        }

        /**
         * Same navigation as onMsgAvatarClick but with no click logging.
         */
        @Override
        public void onFollowAvatarClick(long userId) {
            startMyCommunity(userId);
        }

        /**
         * The follow change itself is left to the delegate. A later change notification carrying
         * followPayload refreshes only the follow state through onBindViewHolder.
         */
        @Override
        public void onFollow(long followUid, long groupId, boolean followed, String trackInfo) {
            if (delegate != null) {
                delegate.onFollow(followUid, groupId, followed, trackInfo);
            }
        }

        /**
         * Opens the article's url through the same delegate link handler used for share tags.
         */
        @Override
        public void onArtDetailClick(LibArtItem artItem) {
            if (delegate != null) {
                delegate.onQbb6Click(artItem.url);
            }
        }

        /**
         * Starts the comment editor for question qid.
         */
        @Override
        public void onComment(long qid) {
            Intent intent = AddCommentActivity.buildIntentToComment(contentView.getContext(), qid);
            contentView.getContext().startActivity(intent);
        }

        /**
         * The builder takes the name before the comment id, so the argument order differs from
         * this method's signature.
         */
        @Override
        public void onReply2Comment(long qid, long aid, long cid, String name) {
            Intent intent = AddCommentActivity.buildIntentToReply2Comment(contentView.getContext(), qid, aid, name, cid);
            contentView.getContext().startActivity(intent);
        }

        /**
         * The builder's order is question, answer, comment, reply id, then name; swapping the long
         * arguments would compile but target the wrong reply.
         */
        @Override
        public void onReply2Reply(long qid, long aid, long cid, String name, long replyId) {
            Intent intent = AddCommentActivity.buildIntentToReply2Reply(contentView.getContext(), qid, aid, cid, replyId, name);
            contentView.getContext().startActivity(intent);
        }

        /**
         * Shared by both avatar callbacks; builds the community page intent for the given user id.
         */
        protected void startMyCommunity(long id) {
            Intent intent = MyCommunityActivity.buildIntent(contentView.getContext(), id);
            contentView.getContext().startActivity(intent);
        }

        /**
         * Does nothing for null or empty parameters. Otherwise it opens the large-view screen at
         * the first image with saving allowed. Any exception from building or starting the intent
         * is caught and printed, so a failed launch does not crash the list.
         */
        private void showLargeView(LargeViewParams params) {
            if (params != null && params.mLargeViewParams != null
                    && !params.mLargeViewParams.isEmpty()) {
                try {
                    Intent intent = new Intent(getContext(), BaseLargeViewActivity.class);
                    intent.putExtra("extra_large_view_params", params);
                    intent.putExtra("can_save", true);
                    intent.putExtra("position",
                            0);
                    getContext().startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }
    }

}
