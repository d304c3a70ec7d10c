/*
 * Shows one buyer comment in an inflated layout and relays taps on it. setItem copies the
 * comment's id, like state, log info and file list into fields, then fills the name, baby age,
 * text, up to four thumbnails, like count, reply and a line of date plus properties. Images are
 * not loaded here. Callers pass drawables in through getAvatarTarget and getCommentTarget. The
 * comment target matches each result's requestTag against the stored file items to pick a
 * thumbnail slot, so setItem must run before those loads finish. Taps on the like area and on the
 * thumbnails go to the OnPhotoClickListener along with the current commentId.
 */
package com.dw.btime.mall.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.config.utils.ConfigDateUtils;
import com.dw.btime.dto.commons.MKeyValue;
import com.dw.btime.dto.mall.PostPiece;
import com.dw.btime.mall.R;
import com.dw.btime.mall.item.MallMommyBuyComment;
import com.dw.core.imageloader.request.target.ITarget;
import com.dw.core.imageloader.request.target.SimpleITarget;
import com.dw.core.utils.ArrayUtils;

import java.util.Calendar;
import java.util.List;

public class MallMommyBuyCommentView extends LinearLayout {
    private final int layoutId;
    /**
     * File items of the current comment, kept so commentTarget can map an image-load result back
     * to a thumbnail slot by requestTag.
     */
    private List<FileItem> fileItems;
    private Context context;

    private ImageView avatarView;
    private TextView userNameView;
    private CheckedTextView zanCountView;
    private TextView contentView;

    private View photoZone;
    private ImageView thumb0View;
    private ImageView thumb1View;
    private ImageView thumb2View;
    private ImageView thumb3View;

    private TextView timeView;
    private TextView replyView;
    private TextView babyView;
    private ImageView zanImage;
    private Animation zanAnimation;
    private View zanView;
    private ImageView lineView;
    private ImageView bottomLineView;
    private OnPhotoClickListener photoClickListener;
    /**
     * True once the like animation has started; while true, further taps on the like area do
     * nothing. setItem overwrites it from the item.
     */
    private boolean zaning = false;
    /**
     * Like state copied from the item. The like callback sends its negation as the requested new
     * state.
     */
    private boolean liked = false;
    private long commentId;
    private String logTrackInfo;

    public void setOnPhotoClickListener(OnPhotoClickListener l) {
        photoClickListener = l;
    }

    public MallMommyBuyCommentView(Context context) {
        // Uses the default comment item layout when no layout id is given.
        this(context, R.layout.mall_detail_comment_item);
    }

    public MallMommyBuyCommentView(Context context, int layoutId) {
        super(context);
        // layoutId must be set before initViews, because initViews inflates it.
        this.layoutId = layoutId;
        this.context = context;
        initViews(context);
    }

    private void initViews(Context context) {
        // attachToRoot is true, so the returned view is this layout and each findViewById searches
        // its inflated children.
        View itemView = LayoutInflater.from(context).inflate(
                layoutId, this, true);
        avatarView = (ImageView) itemView.findViewById(R.id.iv_avatar);
        zanAnimation = AnimationUtils.loadAnimation(context, R.anim.community_zan_anim);
        userNameView = (TextView) itemView.findViewById(R.id.comment_user_name_tv);
        lineView = (ImageView) itemView.findViewById(R.id.iv_line);
        bottomLineView = (ImageView) itemView.findViewById(R.id.iv_bottom_line);
        contentView = (TextView) itemView.findViewById(R.id.detail_comment_content_tv);
        timeView = (TextView) itemView.findViewById(R.id.detail_comment_time_tv);
        replyView = (TextView) itemView.findViewById(R.id.detail_comment_reply_tv);
        babyView = (TextView) itemView.findViewById(R.id.tv_comment_baby);
        zanView = itemView.findViewById(R.id.zan_view);
        zanImage = (ImageView) itemView.findViewById(R.id.zan_img);
        zanCountView = (CheckedTextView) itemView.findViewById(R.id.zan_tv);
        zanView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The liked field is not flipped here; it changes only when the next setItem call
                // brings a new item.
                if (!zaning) {
                    animateLike();
                    if (photoClickListener != null) {
                        // Reports the opposite of the current state: if liked is false, the
                        // listener gets true.
                        photoClickListener.onCommentLike(commentId, !liked, logTrackInfo);
                    }
                }
            }
        });

        // Thumbnails are looked up inside photoZone. Each one's click passes its fixed slot, 0 to
        // 3, as the position.
        photoZone = itemView.findViewById(R.id.photo_zone);
        thumb0View = (ImageView) photoZone.findViewById(R.id.iv_thumb_0);
        thumb1View = (ImageView) photoZone.findViewById(R.id.iv_thumb_1);
        thumb2View = (ImageView) photoZone.findViewById(R.id.iv_thumb_2);
        thumb3View = (ImageView) photoZone.findViewById(R.id.iv_thumb_3);
        thumb0View.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (photoClickListener != null) {
                    photoClickListener.onPhotoClick(commentId, 0);
                }
            }
        });
        thumb1View.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (photoClickListener != null) {
                    photoClickListener.onPhotoClick(commentId, 1);
                }
            }
        });
        thumb2View.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (photoClickListener != null) {
                    photoClickListener.onPhotoClick(commentId, 2);
                }
            }
        });
        thumb3View.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (photoClickListener != null) {
                    photoClickListener.onPhotoClick(commentId, 3);
                }
            }
        });
    }

    public void setItem(MallMommyBuyComment item) {
        // A null item is ignored and the previous content stays on screen.
        if (item == null) {
            return;
        }
        fileItems = item.getFileItemList();
        zaning = item.zaning;
        commentId = item.id;
        logTrackInfo = item.logTrackInfo;
        liked = item.isLiked;
        userNameView.setText(item.userName);
        String age = ConfigDateUtils.getBabyAge(getContext(), item.babyBirthday, item.babyType);
        babyView.setText(age);

        setContent(item.content);
        setPhotos(item.fileItemList);

        // A count of zero or less shows empty text, 1000 or more shows the capped string resource,
        // and 999 shows "999".
        if (item.likeNum <= 0) {
            zanCountView.setText("");
        } else if (item.likeNum >= 1000) {
            zanCountView.setText(R.string.nine_hundred_ninety_nine_plus);
        } else {
            zanCountView.setText(String.valueOf(item.likeNum));
        }
        if (item.isLiked) {
            zanImage.setImageResource(R.drawable.ic_idea_answer_praise_yes);
        } else {
            zanImage.setImageResource(R.drawable.ic_mall_comment_praise_no);
        }
        // With replyName "R" and reply "ok" the text is "R: ok". With no replyName only the reply
        // shows, and with an empty reply the view is hidden.
        if (!TextUtils.isEmpty(item.reply)) {
            if (!TextUtils.isEmpty(item.replyName)) {
                String user = item.replyName + ": ";
                String text = user + item.reply;
                replyView.setText(text);
            } else {
                replyView.setText(item.reply);
            }
            replyView.setVisibility(VISIBLE);
        } else {
            replyView.setVisibility(GONE);
        }

        StringBuilder builder = new StringBuilder();
        if (item.createTime != null) {
            Calendar c = Calendar.getInstance();
            c.setTime(item.createTime);
            int year = c.get(Calendar.YEAR);
            // Calendar months are zero-based, so 1 is added. A month value of 2 with day 5 gives
            // "-03-05", and two spaces follow the date.
            int month = c.get(Calendar.MONTH) + 1;
            int date = c.get(Calendar.DAY_OF_MONTH);
            builder.append(year).append('-').
                    append((month < 10) ? ("0" + month) : (month))
                    .append("-").
                    append((date < 10) ? ("0" + date) : (date)).
                    append("  ");
        }

        // Each non-null property is appended as "key: value ", so with no createTime the line
        // holds only properties.
        if (item.props != null && !item.props.isEmpty()) {
            for (MKeyValue kv : item.props) {
                if (kv == null) {
                    continue;
                }
                String builderKey = kv.getKey();
                String builderValue = kv.getValue();
                builder.append(builderKey);
                builder.append(": ");
                builder.append(builderValue + " ");
            }
        }
        bottomLineView.setVisibility(VISIBLE);
        lineView.setVisibility(GONE);
        timeView.setText(builder.toString());
        timeView.setVisibility(VISIBLE);
        zanImage.setVisibility(VISIBLE);
        zanCountView.setVisibility(VISIBLE);
    }

    private void setContent(List<PostPiece> pieces) {
        // Only the first piece's data is shown. An empty list, a null first piece or empty data
        // hides the text view.
        if (ArrayUtils.isNotEmpty(pieces)) {
            PostPiece piece = pieces.get(0);
            if (piece != null && !TextUtils.isEmpty(piece.getData())) {
                contentView.setText(piece.getData());
                contentView.setVisibility(VISIBLE);
            } else {
                contentView.setVisibility(GONE);
            }
        } else {
            contentView.setVisibility(GONE);
        }
    }

    /**
     * Sets visibility only; the images arrive later through setThumb. Four or more files show all
     * four slots, and files past the fourth have no slot.
     */
    private void setPhotos(List<FileItem> files) {
        if (ArrayUtils.isEmpty(files)) {
            photoZone.setVisibility(GONE);
        } else {
            photoZone.setVisibility(VISIBLE);
            int size = files.size();
            if (size == 1) {
                thumb0View.setVisibility(VISIBLE);
                thumb1View.setVisibility(GONE);
                thumb2View.setVisibility(GONE);
                thumb3View.setVisibility(GONE);
            } else if (size == 2) {
                thumb0View.setVisibility(VISIBLE);
                thumb1View.setVisibility(VISIBLE);
                thumb2View.setVisibility(GONE);
                thumb3View.setVisibility(GONE);
            } else if (size == 3) {
                thumb0View.setVisibility(VISIBLE);
                thumb1View.setVisibility(VISIBLE);
                thumb2View.setVisibility(VISIBLE);
                thumb3View.setVisibility(GONE);
            } else {
                thumb0View.setVisibility(VISIBLE);
                thumb1View.setVisibility(VISIBLE);
                thumb2View.setVisibility(VISIBLE);
                thumb3View.setVisibility(VISIBLE);
            }
        }
    }

    private void animateLike() {
        if (zanImage != null && zanAnimation != null) {
            // The icon follows liked as it was before the tap, since liked is not changed here.
            if (liked) {
                zanImage.setImageResource(R.drawable.ic_idea_answer_praise_yes);
            } else {
                zanImage.setImageResource(R.drawable.ic_mall_comment_praise_no);
            }
            // Cancel and clear before starting, so a running animation restarts from its
            // beginning.
            zanAnimation.cancel();
            zanImage.clearAnimation();
            zanImage.startAnimation(zanAnimation);
            // zaning is set only when both the image and the animation exist.
            zaning = true;
        }
    }

    public void setAvatar(Drawable avatar) {
        if (avatar != null) {
            avatarView.setImageDrawable(avatar);
        } else {
            // A null avatar falls back to a default drawable resource.
            avatarView.setImageResource(R.drawable.ic_relative_default_f1);
        }
    }

    /**
     * A null thumb gets the thumb_color placeholder. An index outside 0 to 3 changes nothing.
     */
    public void setThumb(Drawable thumb, int index) {
        if (index == 0) {
            if (thumb != null) {
                thumb0View.setImageDrawable(thumb);
            } else {
                thumb0View.setImageDrawable(getResources().getDrawable(R.color.thumb_color));
            }
        } else if (index == 1) {
            if (thumb != null) {
                thumb1View.setImageDrawable(thumb);
            } else {
                thumb1View.setImageDrawable(getResources().getDrawable(R.color.thumb_color));
            }
        } else if (index == 2) {
            if (thumb != null) {
                thumb2View.setImageDrawable(thumb);
            } else {
                thumb2View.setImageDrawable(getResources().getDrawable(R.color.thumb_color));
            }
        } else if (index == 3) {
            if (thumb != null) {
                thumb3View.setImageDrawable(thumb);
            } else {
                thumb3View.setImageDrawable(getResources().getDrawable(R.color.thumb_color));
            }
        }
    }

    /**
     * loadResult casts the result to Drawable. applyThumb uses the index of the first file item
     * whose requestTag matches. If fileItems is null or nothing matches, the result is dropped.
     */
    private SimpleITarget<Drawable> commentTarget = new SimpleITarget() {
        @Override
        public void loadResult(Object object, int requestTag) {
            applyThumb((Drawable) object, requestTag);
        }

        public void applyThumb(Drawable thumb, int requestTag) {
            if (fileItems != null) {
                for (FileItem fileItem : fileItems) {
                    if (fileItem != null && fileItem.requestTag == requestTag) {
                        setThumb(thumb, fileItem.index);
                        break;
                    }
                }
            }
        }
    };

    public ITarget<Drawable> getCommentTarget() {
        return commentTarget;
    }

    /**
     * Ignores requestTag; every result goes to the single avatar view.
     */
    private SimpleITarget<Drawable> avatarTarget = new SimpleITarget() {
        @Override
        public void loadResult(Object object, int requestTag) {
            applyAvatar((Drawable) object, requestTag);
        }

        public void applyAvatar(Drawable avatar, int requestTag) {
            setAvatar(avatar);
        }
    };

    public ITarget<Drawable> getAvatarTarget() {
        return avatarTarget;
    }

    /**
     * onPhotoClick gets the thumbnail slot 0 to 3. onCommentLike gets the requested like state,
     * the negation of the stored one.
     */
    public interface OnPhotoClickListener {
        void onPhotoClick(long commentID, int position);

        void onCommentLike(long commentID, boolean liked, String logTrackInfo);
    }
}
