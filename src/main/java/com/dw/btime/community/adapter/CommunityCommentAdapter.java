/*
 * Fills a RecyclerView for a community post's comment thread with four row types: a load-more
 * footer, a comment, a head comment and a reply. Each bind takes the row's item from the base
 * adapter and checks both the item class and the view class before binding, so a mismatch leaves
 * the row unbound. Comment and head rows use one layout whose root is a CommunityCommentItemView
 * and differ only in the flag passed to setInfo. Reply rows use ReplyHolder, which lays out the
 * author, a time or description line and the reply text, and is also the image target for the
 * avatar. Listeners given to the adapter are handed to each row when it is bound.
 */
package com.dw.btime.community.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.dw.btime.base_library.adapter.holder.RecyclerMoreHolder;
import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.view.BTMovementMethod;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerAdapter;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.base_library.view.text.BTClickSpanTextView;
import com.dw.btime.base_library.view.text.MonitorTextView;
import com.dw.btime.community.R;
import com.dw.btime.community.item.CommunityCommentItem;
import com.dw.btime.community.item.CommunityReplyItem;
import com.dw.btime.community.item.CommunityUserItem;
import com.dw.btime.community.view.CommunityCommentItemView;
import com.dw.btime.config.utils.ConfigCommonUtils;
import com.dw.btime.config.utils.ConfigUtils;
import com.dw.btime.module.qbb_fun.imageloader.ImageLoaderUtil;
import com.dw.btime.provider.utils.ProviderCommunityUtils;
import com.dw.core.imageloader.request.target.ITarget;
import com.dw.core.utils.ArrayUtils;

public class CommunityCommentAdapter extends BaseRecyclerAdapter {

    /**
     * Row types that onCreateViewHolder and onBindViewHolder switch on.
     */
    public static final int TYPE_MORE = 0;

    public static final int TYPE_COMMENT = 1;

    public static final int TYPE_REPLY = 2;

    public static final int TYPE_COMMENT_HEAD = 3;

    /**
     * Used for inflation and image loading; only the four-argument constructor sets it.
     */
    private Context mContext;
    private CommunityCommentItemView.OnCommentOperListener mCommentOperListener;
    private OnReplyOperListener mReplyOperListener;

    private BTClickSpanTextView.OnClickableSpanListener mSpanListener;

    private String mCommunityTitle;
    private String mCommunityTag;

    public CommunityCommentAdapter(RecyclerView recyclerView) {
        super(recyclerView);
    }


    public CommunityCommentAdapter(RecyclerView recyclerView, Context context, String communityTitle, String communityTag) {
        this(recyclerView);
        this.mContext = context;
        this.mCommunityTitle = communityTitle;
        this.mCommunityTag = communityTag;
    }


    @Override
    public BaseRecyclerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView;
        switch (viewType) {
            case TYPE_MORE:
                itemView = LayoutInflater.from(mContext).inflate(R.layout.list_more,parent, false);
                RecyclerMoreHolder moreHolder = new RecyclerMoreHolder(itemView);
                return moreHolder;
            case TYPE_COMMENT:
                itemView = LayoutInflater.from(mContext).inflate(R.layout.community_detail_comment_view, parent, false);
                BaseRecyclerHolder commentHolder = new BaseRecyclerHolder(itemView);
                return commentHolder;
            case TYPE_REPLY:
                itemView = LayoutInflater.from(mContext).inflate(R.layout.community_reply_list_item, parent, false);
                ReplyHolder replyHolder = new ReplyHolder(itemView);
                return replyHolder;
            case TYPE_COMMENT_HEAD:
                // The head comment reuses the comment layout; only the binding differs.
                itemView = LayoutInflater.from(mContext).inflate(R.layout.community_detail_comment_view, parent, false);
                BaseRecyclerHolder headCommentHolder = new BaseRecyclerHolder(itemView);
                return headCommentHolder;
        }
        // Any other view type is left to the base adapter.
        return super.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(BaseRecyclerHolder holder, int position) {
        super.onBindViewHolder(holder,position);
        int viewType=getItemViewType(position);
        View contentView=holder.itemView;
        BaseItem item=getItem(position);
        switch (viewType){
            case TYPE_MORE:
                if(holder instanceof RecyclerMoreHolder){
                    ((RecyclerMoreHolder) holder).setLoading(true);
                }
                break;
            case TYPE_COMMENT:
                // The layout root must be a CommunityCommentItemView and the item a
                // CommunityCommentItemView's CommunityCommentItem; otherwise the row is left as it
                // was.
                if (item instanceof CommunityCommentItem && contentView instanceof CommunityCommentItemView) {
                    bindCommentItem((CommunityCommentItem) item, (CommunityCommentItemView) contentView);
                }
                break;
            case TYPE_REPLY:
                if (!(item instanceof CommunityReplyItem) || !(holder instanceof ReplyHolder)) {
                    return;
                }
                bindReplyItem((CommunityReplyItem) item, (ReplyHolder) holder);
                break;
            case TYPE_COMMENT_HEAD:
                if (item instanceof CommunityCommentItem && contentView instanceof CommunityCommentItemView) {
                    CommunityCommentItem commentItem = (CommunityCommentItem) item;
                    CommunityCommentItemView commentItemView = (CommunityCommentItemView) contentView;
                    commentItemView.setOnCommentOperListener(mCommentOperListener);
                    // true marks the head comment; the rest of this branch matches
                    // bindCommentItem.
                    commentItemView.setInfo(commentItem, true);


                    FileItem avatarItem = commentItem.userItem != null ? commentItem.userItem.avatarItem : null;
                    if (avatarItem != null) {
                        avatarItem.isAvatar = true;
                        avatarItem.isSquare = true;
                    }
                    commentItemView.setAvatar(null);

                    boolean hasImage = true;
                    if (!ArrayUtils.isNotEmpty(commentItem.fileItemList)) {
                        hasImage = false;
                    } else {
                        FileItem imgItem = commentItem.fileItemList.get(0);
                        if (imgItem == null) {
                            hasImage = false;
                        }
                    }
                    if (hasImage) {
                        commentItemView.setThumb(null);
                    }
                    ImageLoaderUtil.loadImages(mContext, commentItem.getAllFileList(), commentItemView);
                }
                break;
        }
    }


    private void bindReplyItem(CommunityReplyItem reply, ReplyHolder holder) {
        // 绑定
        holder.setSpanListener(mSpanListener);
        // The span listener must be in place before bindReply, which hands it to the reply text.
        // The reply listener can be set afterwards because the click handlers read it only when
        // tapped.
        holder.bindReply(reply, mContext);
        holder.setReplyListener(mReplyOperListener);
        //加载头像
        FileItem avatarItem = reply.getAvatarItem();
        // Avatar flags and the display size taken from the dimens are set on the item before the
        // load request.
        if (avatarItem != null) {
            avatarItem.isAvatar = true;
            avatarItem.isSquare = true;
            avatarItem.displayWidth = getResources().getDimensionPixelOffset(R.dimen.comment_detail_item_common_avatar_width);
            avatarItem.displayHeight = getResources().getDimensionPixelOffset(R.dimen.comment_detail_item_common_avatar_height);
        }
        // The item may be null. The holder gets the result, placeholder or error through its
        // ITarget callbacks, and each of them ends in applyAvatar.
        ImageLoaderUtil.loadImage(mContext, avatarItem, holder);
    }


    /**
     * Binds a non-head comment: listener and info first, then avatar and image setup, then one
     * load for all of the comment's files with the view as the target.
     */
    private void bindCommentItem(CommunityCommentItem commentItem, CommunityCommentItemView commentItemView) {
        commentItemView.setOnCommentOperListener(mCommentOperListener);
        commentItemView.setInfo(commentItem, false);

        FileItem avatarItem = commentItem.userItem != null ? commentItem.userItem.avatarItem : null;
        if (avatarItem != null) {
            avatarItem.isAvatar = true;
            avatarItem.isSquare = true;
        }
        // The avatar is set to null, and the thumb too when a first image exists, before
        // loadImages delivers new results to this recycled view.
        commentItemView.setAvatar(null);

        // hasImage is false for a null or empty file list, or when the first entry is null.
        boolean hasImage = true;
        if (!ArrayUtils.isNotEmpty(commentItem.fileItemList)) {
            hasImage = false;
        } else {
            FileItem imgItem = commentItem.fileItemList.get(0);
            if (imgItem == null) {
                hasImage = false;
            }
        }
        if (hasImage) {
            commentItemView.setThumb(null);
        }
        ImageLoaderUtil.loadImages(mContext, commentItem.getAllFileList(), commentItemView);
    }


    @Override
    public void onViewAttachedToWindow(BaseRecyclerHolder holder) {
        super.onViewAttachedToWindow(holder);

    }

    public void setOnCommentOperListener(CommunityCommentItemView.OnCommentOperListener listener) {
        mCommentOperListener = listener;
    }

    public void setOnReplyOperListener(OnReplyOperListener listener) {
        mReplyOperListener = listener;
    }

    /**
     * One reply row that is also the image target for its avatar; every load outcome ends in
     * applyAvatar.
     */
    static class ReplyHolder extends BaseRecyclerHolder implements ITarget {

        ImageView avatarView;
        MonitorTextView userNameView;
        MonitorTextView timeView;
        BTClickSpanTextView replyView;
        /**
         * Gender of the bound author, set in bindReply; applyAvatar reads it to pick the default
         * avatar when there is no image.
         */
        String gender;
        /**
         * Colour for the reply target's name, read once when the holder is created.
         */
        int linkColor;
        private BTClickSpanTextView.OnClickableSpanListener spanListener;
        private OnReplyOperListener replyListener;

        @Override
        public void loadResult(Object result, int index) {
            showAvatar((Drawable) result, index);
        }

        ReplyHolder(View itemView) {
            super(itemView);
            avatarView = (ImageView) itemView.findViewById(R.id.user_avatar);
            userNameView = (MonitorTextView) itemView.findViewById(R.id.user_name_tv);
            timeView = (MonitorTextView) itemView.findViewById(R.id.time_tv);
            replyView = (BTClickSpanTextView) itemView.findViewById(R.id.reply_tv);
            linkColor = getResources().getColor(R.color.text_link);
        }

        private void setGender(String g) {
            gender = g;
        }

        private void bindReply(final CommunityReplyItem item, Context context) {
            if (item == null) {
                return;
            }
            getResources().getString(R.string.str_space_help);
            final String name = item.userName;
            final String toName = item.userToName;
            String replyToStr = getResources().getString(R.string.str_community_reply);
            String maohaoStr = getResources().getString(R.string.str_community_maohao);
            // A reply to another user gets the colon prefix; replyTo of 0 or less marks a direct
            // comment, whose text is shown as is.
            String data = maohaoStr + item.data;
            // 默认为评论帖子
            if (item.replyTo <= 0) {
                data = item.data;
            }

            // 作者信息
            String baby = null;
            CommunityUserItem userItem = item.userItem;
            // A non-empty userDesc replaces the time-and-age line. With no user, the name's
            // compound drawables and the gender are cleared.
            if (userItem != null) {
                long level = userItem.level;
                ProviderCommunityUtils.setLevelLabel(userNameView, level);

                if (!TextUtils.isEmpty(userItem.userDesc)) {
                    baby = userItem.userDesc;
                }
                //添加性别
                setGender(userItem.gender);
            } else {
                userNameView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                setGender(null);
            }

            if (!TextUtils.isEmpty(name)) {
                userNameView.setBTTextSmall(name);
                // An empty name makes the view INVISIBLE, not GONE, so it keeps its space.
                userNameView.setVisibility(View.VISIBLE);
            } else {
                userNameView.setText("");
                userNameView.setVisibility(View.INVISIBLE);
            }

            // Example: time T and age A give T + str_space_help + A; with no time, only the age is
            // shown.
            if (TextUtils.isEmpty(baby)) {
                CharSequence time = ConfigCommonUtils.getTimeSpanForCommentDetail(context, item.createTime);
                String age = ConfigUtils.getBabyAge(context, item.babyBirthday, item.createTime, item.babyType);
                baby = age;
                if (!TextUtils.isEmpty(time)) {
                    baby = time + getResources().getString(R.string.str_space_help) + baby;
                }
            }

            if (!TextUtils.isEmpty(baby)) {
                timeView.setBTText(baby);
                timeView.setVisibility(View.VISIBLE);
            } else {
                timeView.setText("");
                timeView.setVisibility(View.INVISIBLE);
            }

            // Listeners are created again on every bind so they capture the current item;
            // replyListener is read only at tap time.
            avatarView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (replyListener != null) {
                        replyListener.onAvatarClick(item.uid);
                    }
                }
            });

            // 文字
            replyView.resetSpannableString();
            // Spans were reset just above because holders are recycled; empty text hides the view.
            if (!TextUtils.isEmpty(data)) {
                replyView.setVisibility(View.VISIBLE);
                replyView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (replyListener != null) {
                            replyListener.onReplyClick(item.uid, item.replyId, name);
                        }
                    }
                });
                replyView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        if (replyListener != null) {
                            replyListener.onReplyLongClick(item.replyId);
                        }
                        // Returning true consumes the long press, so no click follows it.
                        return true;
                    }
                });
                if (item.replyTo <= 0) {
                    replyView.setBTText(data);
                } else if (!TextUtils.isEmpty(replyToStr) && !TextUtils.isEmpty(toName)) {
                    // Example: a prefix of 2 chars and a toName of 4 chars give showData = prefix
                    // + name + trimmed text, and both spans cover indices 2 to 6, the name only;
                    // the clickable span carries uidTo. The colon-prefixed text is used here.
                    int nameLen = replyToStr.length();
                    int toLen = toName.length();
                    String showData = replyToStr + toName + data.trim();
                    replyView.setSpannableString(showData);
                    replyView.setOnClickableSpanListener(spanListener);
                    replyView.addForegroundColorSpan(linkColor, nameLen, nameLen + toLen, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    replyView.addClickableSpan(linkColor, nameLen, nameLen + toLen, Spannable.SPAN_INCLUSIVE_INCLUSIVE, item.uidTo);
                    replyView.setup(true);
                    BTMovementMethod method = BTMovementMethod.getInstance();
                    replyView.setMovementMethod(method);
                    replyView.setHighlightColor(getResources().getColor(R.color.community_reply_name_sel));
                } else if (!TextUtils.isEmpty(replyToStr)) {
                    replyView.setText(replyToStr);
                } else {
                    replyView.setVisibility(View.GONE);
                }
            } else {
                replyView.setVisibility(View.GONE);
            }
        }

        @Override
        public void loadPlaceholder(Drawable placeholderDrawable, int index) {
            showAvatar(null, index);
        }

        @Override
        public void loadError(Drawable errorDrawable, int index) {
            showAvatar(null, index);
        }

        /**
         * index is not used; the result goes to the single avatar view.
         */
        public void showAvatar(final Drawable result, int index) {
            applyAvatar(result);
        }

        private void applyAvatar(Drawable result) {
            if (avatarView == null) {
                return;
            }
            // No drawable, as with a placeholder or an error, gives the default avatar: the male
            // one when ConfigUtils.isMan(gender) is true, otherwise the female one.
            if (result == null) {
                if (ConfigUtils.isMan(gender)) {
                    avatarView.setImageResource(R.drawable.ic_relative_default_m);
                } else {
                    avatarView.setImageResource(R.drawable.ic_relative_default_f);
                }
            } else {
                avatarView.setImageDrawable(result);
            }
        }

        public void setReplyListener(OnReplyOperListener listener) {
            replyListener = listener;
        }

        public void setSpanListener(BTClickSpanTextView.OnClickableSpanListener listener) {
            spanListener = listener;
        }

    }

    public void setOnClickableSpanListener(BTClickSpanTextView.OnClickableSpanListener listener) {
        mSpanListener = listener;
    }

    /**
     * Receives taps from reply rows: an avatar tap gives the author uid, a text tap gives the
     * author uid, reply id and name, and a long press gives the reply id.
     */
    public interface OnReplyOperListener {
        public void onAvatarClick(long uId);

        public void onReplyClick(long uId, long replyId, String name);

        public void onReplyLongClick(long replyId);
    }

}
