/*
 * Shows a horizontal strip of comment cards inside a single row of an outer list. setInfo stores
 * the item's comment list and page name in fields that the inner adapter and card holders read
 * directly; it creates the adapter on the first call and refreshes it on later calls. Each card
 * binds the user name with baby age, a date and property line, a like count, the first text piece,
 * a thumbnail and an avatar loaded into per-card targets. Cards log exposure to analytics when
 * attached, and send clicks both to the OnCommentClickListener and to analytics. unInit detaches
 * the adapter and empties the list.
 */
package com.dw.btime.mall.adapter.holder;

import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.utils.BTScreenUtils;
import com.dw.btime.base_library.utils.DWViewUtils;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.base_library.view.text.MonitorTextView;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.config.utils.ConfigDateUtils;
import com.dw.btime.dto.commons.MKeyValue;
import com.dw.btime.dto.mall.PostPiece;
import com.dw.btime.mall.R;
import com.dw.btime.mall.item.MallDetailCommentListItem;
import com.dw.btime.mall.item.MallMommyBuyCommentItem;
import com.dw.btime.module.qbb_fun.imageloader.ImageLoaderUtil;
import com.dw.core.imageloader.request.target.SimpleITarget;
import com.dw.core.utils.ArrayUtils;

import java.util.Calendar;
import java.util.List;

public class CommentListHolder extends BaseRecyclerHolder {
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    /**
     * Refers to the item's own list rather than a copy, so the adapter always reads whatever list
     * the last setInfo supplied.
     */
    private List<MallMommyBuyCommentItem> commentList;
    /**
     * Computed once in the constructor and applied to every card created afterwards.
     */
    private int itemWidth;
    private CommentListAdapter2 adapter;
    private String pageName;
    private OnCommentClickListener commentClickListener;

    /**
     * onCommentClick fires on any tap on a card; onCommentThumbClick fires with that card's
     * comment when its thumbnail is tapped.
     */
    public interface OnCommentClickListener {
        void onCommentClick();
        void onCommentThumbClick(MallMommyBuyCommentItem commentItem);
    }

    public CommentListHolder(View itemView) {
        super(itemView);
        recyclerView = findViewById(R.id.recycler_list);
        layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        // Every card gets 16dp on its right, and only the first card gets 16dp on its left. The
        // result is a 16dp margin at the start of the strip and a 16dp gap between neighbouring
        // cards.
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                outRect.bottom = 0;
                outRect.top = 0;
                outRect.right = BTScreenUtils.dp2px(getContext(), 16);

                int position = parent.getChildLayoutPosition(view);
                if (position == 0) {
                    outRect.left = BTScreenUtils.dp2px(getContext(), 16);
                } else {
                    outRect.left = 0;
                }
            }
        });
        // each comment card takes 5/6 of the screen width
        itemWidth = BTScreenUtils.getScreenWidth(getContext()) * 5 / 6;
    }


    public void setOnCommentClickListener(OnCommentClickListener commentClickListener) {
        this.commentClickListener = commentClickListener;
    }

    /**
     * Must be called before the strip has data. pageName is kept for the exposure and click
     * logging below, and on later calls notifyDataSetChanged makes the adapter pick up the newly
     * assigned list.
     */
    public void setInfo(MallDetailCommentListItem item, String pageName) {
        this.pageName = pageName;
        commentList = item.commentList;
        if (adapter == null) {
            adapter = new CommentListAdapter2();
            recyclerView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Clearing the field empties the list object held by the bound item as well, because the field
     * refers to that same list.
     */
    public void unInit() {
        if (recyclerView != null) {
            recyclerView.setAdapter(null);
        }
        if (commentList != null) {
            commentList.clear();
            commentList = null;
        }
    }

    class CommentListAdapter2 extends RecyclerView.Adapter {

        private CommentListAdapter2() {
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            return new CommentItemHolder(
                    LayoutInflater.from(getContext()).inflate(R.layout.mall_detail_comment_item_view, viewGroup, false));
        }

        /**
         * Logs an exposure each time a card is attached to the window. getAdapterPosition can be
         * -1, or the list can be null after unInit; the resulting exception is caught and printed,
         * and the card is simply not logged.
         */
        @Override
        public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
            super.onViewAttachedToWindow(holder);
            try {
                int position = holder.getAdapterPosition();
                MallMommyBuyCommentItem item = commentList.get(position);
                AliAnalytics.instance.monitorMallView(holder.itemView,
                        pageName,
                        BaseItem.getLogTrackInfo(item));
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        /**
         * A null list or an out-of-range index is caught here, leaving the recycled card with its
         * previous content.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
            try {
                MallMommyBuyCommentItem item = commentList.get(i);
                ((CommentItemHolder) viewHolder).bind(item);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public int getItemCount() {
            return commentList == null ? 0 : commentList.size();
        }
    }

    class CommentItemHolder extends RecyclerView.ViewHolder {
        private ImageView avatarIv, thumbIv;
        private View thumbView;
        private MonitorTextView contentText, nickText;
        private TextView modelText, likeText;

        public CommentItemHolder(View itemView) {
            super(itemView);
            avatarIv = itemView.findViewById(R.id.avatar_iv);
            thumbIv = itemView.findViewById(R.id.thumb_iv);
            thumbView = itemView.findViewById(R.id.thumb_view);
            contentText = itemView.findViewById(R.id.content_tv);
            modelText = itemView.findViewById(R.id.model_tv);
            nickText = itemView.findViewById(R.id.user_nick_tv);
            likeText = itemView.findViewById(R.id.like_tv);
            // The inflated view normally already carries RecyclerView layout params from the
            // parent; new ones are created only if it does not. Either way the width is forced to
            // itemWidth.
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) itemView.getLayoutParams();
            if (params == null) {
                params = new RecyclerView.LayoutParams(itemWidth, RecyclerView.LayoutParams.WRAP_CONTENT);
            }
            params.width = itemWidth;
            itemView.setLayoutParams(params);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (commentClickListener != null) {
                        commentClickListener.onCommentClick();
                    }
                    // The listener is notified before the position check. Analytics is skipped
                    // when the holder is detached (position -1) or the list no longer covers that
                    // position.
                    int position = getAdapterPosition();
                    if (!ArrayUtils.inRange(commentList, position)) {
                        return;
                    }
                    MallMommyBuyCommentItem item = commentList.get(position);
                    logClick(item.logTrackInfoV2);
                }
            });
        }

        public void bind(MallMommyBuyCommentItem comment) {
            String userName = comment.userName;
            // When a user name is present, the nick line reads name, spacer string, then baby age;
            // otherwise it shows the age alone.
            String babyAge = ConfigDateUtils.getBabyAge(getContext(), comment.babyBirthday, comment.babyType);
            if (!TextUtils.isEmpty(userName)) {
                babyAge = userName + getResources().getString(R.string.str_space_help) + babyAge;
            }
            if (!TextUtils.isEmpty(babyAge)) {
                nickText.setText(babyAge);
            } else {
                nickText.setText("");
            }
            // Builds the model line as yyyy-MM-dd followed by two spaces, then each non-null
            // property as "key: value ". Calendar.MONTH is zero-based, hence the +1, and single
            // digits are padded, so month 3 becomes "03".
            StringBuilder sb = new StringBuilder();
            if (comment.createTime != null) {
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(comment.createTime);
                int year = calendar.get(Calendar.YEAR);
                int month = calendar.get(Calendar.MONTH) + 1;
                int day = calendar.get(Calendar.DAY_OF_MONTH);
                sb.append(year).append('-')
                        .append(month < 10 ? "0" + month : month)
                        .append("-")
                        .append(day < 10 ? "0" + day : day)
                        .append("  ");
            }
            if (comment.props != null && !comment.props.isEmpty()) {
                for (MKeyValue kv : comment.props) {
                    if (kv == null) continue;
                    sb.append(kv.getKey()).append(": ").append(kv.getValue()).append(" ");
                }
            }
            if (!TextUtils.isEmpty(sb)) {
                modelText.setText(sb.toString());
            } else {
                modelText.setText("");
            }
            // Zero or negative counts hide the like text. Counts of 1000 or more show a fixed
            // string resource, and 1 to 999 show the number itself.
            if (comment.likeNum <= 0) {
                likeText.setText("");
                DWViewUtils.setViewGone(likeText);
            } else {
                DWViewUtils.setViewVisible(likeText);
                if (comment.likeNum >= 1000) {
                    likeText.setText(R.string.nine_hundred_ninety_nine_plus);
                } else {
                    likeText.setText(String.valueOf(comment.likeNum));
                }
            }
            // Only the first post piece is shown; the text view is hidden when that piece is null
            // or has empty data.
            if (ArrayUtils.isNotEmpty(comment.postPieceList)) {
                PostPiece postPiece = comment.postPieceList.get(0);
                if (postPiece != null && !TextUtils.isEmpty(postPiece.getData())) {
                    contentText.setText(postPiece.getData());
                    contentText.setVisibility(View.VISIBLE);
                } else {
                    contentText.setVisibility(View.GONE);
                }
            } else {
                contentText.setVisibility(View.GONE);
            }
            // fileItem stays null when the comment has no images, and loadImage is still called
            // with it for this card's thumb target.
            FileItem fileItem = null;
            if (comment.fileItemList != null && !comment.fileItemList.isEmpty()) {
                thumbView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (commentClickListener != null) {
                            commentClickListener.onCommentThumbClick(comment);
                        }
                    }
                });
                thumbView.setVisibility(View.VISIBLE);
                fileItem = comment.fileItemList.get(0);
                // Both sides use the thumb width dimension, so the thumbnail is requested square.
                fileItem.displayWidth = getResources().getDimensionPixelSize(R.dimen.mall_detail_comment_thumb_width);
                fileItem.displayHeight = getResources().getDimensionPixelSize(R.dimen.mall_detail_comment_thumb_width);
            } else {
                thumbView.setOnClickListener(null);
                thumbView.setVisibility(View.GONE);
            }
            ImageLoaderUtil.loadImage(getContext(), fileItem, thumbTarget);
            // The same variable is reused for the avatar, whose width and height come from
            // separate dimensions.
            fileItem = comment.avatarItem;
            if (fileItem != null) {
                fileItem.displayWidth = getResources().getDimensionPixelSize(R.dimen.mall_detail_comment_avatar_width);
                fileItem.displayHeight = getResources().getDimensionPixelSize(R.dimen.mall_detail_comment_avatar_height);
            }
            ImageLoaderUtil.loadImage(getContext(), fileItem, avatarTarget);
        }

        /**
         * A null drawable falls back to the default avatar resource.
         */
        public void setAvatarDrawable(Drawable drawable) {
            if (avatarIv != null) {
                if (drawable != null) {
                    avatarIv.setImageDrawable(drawable);
                } else {
                    avatarIv.setImageResource(R.drawable.ic_relative_default_f1);
                }
            }
        }

        /**
         * A null drawable falls back to a plain thumb colour.
         */
        public void setThumbDrawable(Drawable drawable) {
            if (thumbIv != null) {
                if (drawable != null) {
                    thumbIv.setImageDrawable(drawable);
                } else {
                    thumbIv.setImageDrawable(getResources().getDrawable(R.color.thumb_color));
                }
            }
        }

        /**
         * Each card owns its own targets, so a finished load updates the card that requested it.
         */
        private SimpleITarget<Drawable> thumbTarget = new SimpleITarget<Drawable>() {
            @Override
            public void loadResult(Drawable result, int loadedFrom) {
                onResult(result, loadedFrom);
            }

            public void onResult(Drawable resource, int loadedFrom) {
                setThumbDrawable(resource);
            }
        };

        private SimpleITarget<Drawable> avatarTarget = new SimpleITarget<Drawable>() {
            @Override
            public void loadResult(Drawable result, int loadedFrom) {
                onResult(result, loadedFrom);
            }

            public void onResult(Drawable resource, int loadedFrom) {
                setAvatarDrawable(resource);
            }
        };
    }

    /**
     * Empty track info is skipped, so only clicks on comments that carry logTrackInfoV2 are
     * reported.
     */
    private void logClick(String logV2) {
        if (!TextUtils.isEmpty(logV2)) {
            AliAnalytics.logMallV3(pageName, "Click", logV2);
        }
    }
}
