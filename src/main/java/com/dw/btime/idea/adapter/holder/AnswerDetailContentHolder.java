/*
 * Shows one answer in a detail list: the author, a baby age or description, body text with article
 * links, the answer time, an image or video thumbnail, and operator-only id and status lines.
 * Views are looked up and click listeners are installed once, in the constructor. Those listeners
 * read the uid and answer fields that setInfo refreshes on each bind, so clicks only carry data
 * after setInfo has run. Image loads report back through the avatar and photo ITarget fields,
 * which turn a null or failed result into default artwork. User actions are handed to the
 * OnClickListener set by the host.
 */
package com.dw.btime.idea.adapter.holder;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.utils.BTScreenUtils;
import com.dw.btime.base_library.view.BTMovementMethod;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.base_library.view.text.BTClickableSpan;
import com.dw.btime.base_library.view.text.MonitorTextView;
import com.dw.btime.config.utils.ConfigDateUtils;
import com.dw.btime.config.utils.ConfigUtils;
import com.dw.btime.dto.idea.Answer;
import com.dw.btime.idea.item.AnswerDetailContentItem;
import com.dw.btime.parent.R;
import com.dw.btime.parent.utils.IdeaViewUtils;
import com.dw.btime.provider.utils.ProviderCommunityUtils;
import com.dw.core.imageloader.request.target.ITarget;
import com.dw.core.utils.ViewUtils;

import java.util.Date;
import java.util.List;

public class AnswerDetailContentHolder extends BaseRecyclerHolder {
    /**
     * Host callback; the view click handlers check it for null before calling it.
     */
    private OnClickListener listener;
    private Context context;
    private ImageView videoFlagView;
    private ImageView avatarView;
    private TextView usernameView;
    private MonitorTextView contentView;
    private TextView userBabyTimeView;
    private ImageView photoView;
    private TextView answerTimeView;
    private View imgResourceLayout;
    private TextView imgNumView;
    private ImageView talentView;
    private TextView answerIdView;
    /**
     * Answer from the last setInfo, handed to the content-click callback; it is assigned at the
     * very end of setInfo.
     */
    private Answer answer;
    /**
     * Author id from the last setInfo; the avatar, name and baby-time taps all report it.
     */
    private long uid;
    private TextView answerStatusView;

    public AnswerDetailContentHolder(View itemView) {
        super(itemView);
        context = itemView.getContext();
        videoFlagView = itemView.findViewById(R.id.video_flag);
        avatarView = itemView.findViewById(R.id.iv_avatar);
        usernameView = itemView.findViewById(R.id.tv_username);
        userBabyTimeView = itemView.findViewById(R.id.tv_user_baby_time);
        photoView = itemView.findViewById(R.id.iv_img_resource);
        contentView = itemView.findViewById(R.id.tv_answer_content);
        answerTimeView = itemView.findViewById(R.id.tv_answer_time);
        imgResourceLayout = itemView.findViewById(R.id.rl_img_resource);
        imgNumView = itemView.findViewById(R.id.tv_img_num);
        talentView = itemView.findViewById(R.id.talent);

        avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onAvatarClick(uid);
                }
            }
        });
        usernameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onAvatarClick(uid);
                }
            }
        });
        userBabyTimeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onAvatarClick(uid);
                }
            }
        });
        // Consumes the long press only when there is text, and passes that text on for copying;
        // with empty content it returns false, so the press is not consumed.
        contentView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                boolean consumed = false;
                if (!TextUtils.isEmpty(contentView.getText().toString())) {
                    consumed = true;
                    if (listener != null) {
                        listener.onAnswerContentLongClick(contentView.getText().toString());
                    }
                }
                return consumed;
            }
        });
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onAnswerContentClick(answer);
                }
            }
        });

        // These two views are shown only in operator mode by setInfo.
        answerIdView = (TextView) findViewById(R.id.tv_answer_id);
        answerStatusView = (TextView) findViewById(R.id.tv_answer_status);
    }

    public void setListener(OnClickListener listener) {
        this.listener = listener;
    }

    /**
     * Binds an item into every view and resets each one on its else path, so a recycled holder
     * keeps nothing from its previous item. A null item returns at once and leaves the old content
     * in place.
     */
    public void setInfo(final AnswerDetailContentItem item) {
        if (item == null) {
            return;
        }
        uid = item.uid;
        if (usernameView != null) {
            if (!TextUtils.isEmpty(item.username)) {
                usernameView.setText(item.username);
            } else {
                usernameView.setText("");
            }
        }
        ProviderCommunityUtils.setLevelLabel(talentView, item.level);
        // A non-empty user description wins; otherwise the baby age is computed from the birthday
        // and the answer time, and missing dates clear the line.
        if (!TextUtils.isEmpty(item.userDesc)) {
            userBabyTimeView.setText(item.userDesc);
        } else if (item.babyBirthday != null && item.createTimeDate != null) {
            setBabyAge(item.babyBirthday, item.createTimeDate, item.babyType);
        } else {
            setBabyAge(null, null, item.babyType);
        }
        // answerPhoto only controls visibility here; the image itself arrives through photoTarget.
        // A non-zero imgNum below makes the photo visible again regardless.
        if (item.answerPhoto != null) {
            IdeaViewUtils.setViewVisible(photoView);
        } else {
            IdeaViewUtils.setViewGone(photoView);
        }
        if (item.isVideo) {
            IdeaViewUtils.setViewVisible(videoFlagView);
        } else {
            IdeaViewUtils.setViewGone(videoFlagView);
        }
        setContentHtml(item.contentDes, item.articleInfo);
        setAnswerTime(item.createTimeDate);
        // imgNum decides the thumbnail block: 0 hides it, 1 shows it without a count, and 2 or
        // more also shows the count. For imgNum 3, the plural resource is resolved with quantity 3
        // and 3 as its format argument.
        if (item.imgNum == 0) {
            IdeaViewUtils.setViewGone(imgResourceLayout);
        } else {
            IdeaViewUtils.setViewVisible(imgResourceLayout);
            IdeaViewUtils.setViewVisible(photoView);
            if (item.imgNum >= 2) {
                IdeaViewUtils.setViewVisible(imgNumView);
                if (imgNumView != null) {
                    imgNumView.setText(imgNumView.getContext().getResources().getQuantityString(R.plurals.str_audio_photo_num_format,
                            item.imgNum, item.imgNum));
                }
            } else {
                IdeaViewUtils.setViewGone(imgNumView);
            }
            if (imgResourceLayout != null) {
                // The handler reads isVideo from this bound item at tap time: a video goes to
                // onVideoClick with the video item, anything else goes to onPhotoClick with the
                // full file list.
                imgResourceLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (listener != null) {
                            if (item.isVideo) {
                                listener.onVideoClick(item.videoItem);
                            } else {
                                listener.onPhotoClick(item.fileItemList);
                            }
                        }
                    }
                });
            }
        }
        // needMinHeight gives the row at least 300dp; the reset to 0 keeps a recycled holder from
        // carrying that minimum over.
        int minHeight = BTScreenUtils.dp2px(itemView.getContext(), 300);
        if (item.needMinHeight) {
            itemView.setMinimumHeight(minHeight);
        } else {
            itemView.setMinimumHeight(0);
        }
        // Operator mode shows the answer id and a status line built from isTop and status.
        if (ConfigUtils.isOperator()) {
            ViewUtils.setViewVisible(answerIdView);
            ViewUtils.setViewVisible(answerStatusView);
            if (context != null) {
                answerIdView.setText(context.getResources().getString(R.string.str_answer_id_format, item.aId));
                String statusStr = buildStatusText(item);
                answerStatusView.setText(statusStr);
            }
        } else {
            ViewUtils.setViewGone(answerIdView);
            ViewUtils.setViewGone(answerStatusView);
        }
        answer = item.answer;
    }

    /**
     * Picks the label from isTop and status. A top answer uses the two-argument format with the
     * top label added, and any other answer uses the one-argument format. Status 1 selects
     * str_answer_wait_recommend, 2 or 15 selects str_answer_not_recommend, 0 selects
     * str_answer_recommend and 9 selects str_answer_sensitive; any other status returns null,
     * which leaves the status view empty.
     */
    private String buildStatusText(AnswerDetailContentItem item) {
        if (item.isTop) {
            //待推荐
            if (item.status == 1) {
                return context.getResources().getString(R.string.str_answer_recommend_format,
                        context.getResources().getString(R.string.str_answer_wait_recommend),
                        context.getResources().getString(R.string.str_answer_top));
            } else if (item.status == 2 || item.status == 15) {
                return context.getResources().getString(R.string.str_answer_recommend_format,
                        context.getResources().getString(R.string.str_answer_not_recommend),
                        context.getResources().getString(R.string.str_answer_top));
            } else if (item.status == 0) {
                return context.getResources().getString(R.string.str_answer_recommend_format,
                        context.getResources().getString(R.string.str_answer_recommend),
                        context.getResources().getString(R.string.str_answer_top));
            } else if (item.status == 9) {
                return context.getResources().getString(R.string.str_answer_recommend_format,
                        context.getResources().getString(R.string.str_answer_sensitive),
                        context.getResources().getString(R.string.str_answer_top));
            }

        } else {
            //待推荐
            if (item.status == 1) {
                return context.getResources().getString(R.string.str_answer_not_recommend_format, context.getResources().getString(R.string.str_answer_wait_recommend));
            } else if (item.status == 2 || item.status == 15) {
                return context.getResources().getString(R.string.str_answer_not_recommend_format, context.getResources().getString(R.string.str_answer_not_recommend));
            } else if (item.status == 0) {
                return context.getResources().getString(R.string.str_answer_not_recommend_format, context.getResources().getString(R.string.str_answer_recommend));
            } else if (item.status == 9) {
                return context.getResources().getString(R.string.str_answer_not_recommend_format,
                        context.getResources().getString(R.string.str_answer_sensitive));
            }
        }
        return null;
    }

    /**
     * The plain text and the HTML fragment are joined and parsed together only when both are
     * non-empty. Plain text alone is shown without parsing, and with no plain text the view is
     * cleared and hidden even if HTML exists.
     */
    private void setContentHtml(String content, String contentHtml) {
        if (contentView != null) {
            if (!TextUtils.isEmpty(content)) {
                if (!TextUtils.isEmpty(contentHtml)) {
                    Spanned spanned = Html.fromHtml(content + contentHtml);
                    SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(spanned);
                    // Each link span from the parsed HTML is swapped for a clickable span on the
                    // same range with the same flags, tinted with text_link, which sends its URL
                    // to onArticleClick instead of using the default link handling.
                    URLSpan[] urlSpans = spannableStringBuilder.getSpans(0, spanned.length(), URLSpan.class);
                    for (URLSpan span : urlSpans) {
                        int start = spannableStringBuilder.getSpanStart(span);
                        int end = spannableStringBuilder.getSpanEnd(span);
                        int flags = spannableStringBuilder.getSpanFlags(span);
                        final String url = span.getURL();
                        // Removing the URLSpan leaves the new span as the only link on that range.
                        spannableStringBuilder.removeSpan(span);
                        BTClickableSpan btClickableSpan = new BTClickableSpan(contentView.getContext().getResources().getColor(R.color.text_link), new BTClickableSpan.OnBTClickListener() {
                            @Override
                            public void onClick() {
                                listener.onArticleClick(url);
                            }
                        });
                        spannableStringBuilder.setSpan(btClickableSpan, start, end, flags);
                    }
                    contentView.setBTTextSmall(spannableStringBuilder);
                    // Setting a movement method lets the clickable spans receive taps.
                    contentView.setMovementMethod(BTMovementMethod.getInstance());
                } else {
                    contentView.setBTTextSmall(content);
                }
                IdeaViewUtils.setViewVisible(contentView);
            } else {
                contentView.setText("");
                IdeaViewUtils.setViewGone(contentView);
            }
        }
    }

    /**
     * A null createTime or an empty formatted string hides the time view.
     */
    private void setAnswerTime(Date createTime) {
        if (answerTimeView != null) {
            // The time text is a span computed by ConfigDateUtils from the answer's creation time
            // in epoch milliseconds.
            String answerTimeStr = createTime != null ? ConfigDateUtils.getTimeSpan3(answerTimeView.getContext(), createTime.getTime()) : null;
            if (!TextUtils.isEmpty(answerTimeStr)) {
                answerTimeView.setText(answerTimeStr);
                IdeaViewUtils.setViewVisible(answerTimeView);
            } else {
                answerTimeView.setText("");
                IdeaViewUtils.setViewGone(answerTimeView);
            }
        }
    }

    /**
     * A null birthday clears the line; createTime and babyType are only used when a birthday is
     * present.
     */
    private void setBabyAge(Date birthday, Date createTime, int babyType) {
        if (userBabyTimeView != null) {
            if (birthday != null) {
                String babyAge = ConfigUtils.getBabyAge(context, birthday, createTime, babyType);
                userBabyTimeView.setText(babyAge);
            } else {
                userBabyTimeView.setText("");
            }
        }
    }

    /**
     * A null drawable shows ic_community_recomm_def instead of leaving the previous avatar in
     * place.
     */
    public void setAvatar(Drawable avatar) {
        if (avatarView != null) {
            if (avatar != null) {
                avatarView.setImageDrawable(avatar);
            } else {
                avatarView.setImageResource(R.drawable.ic_community_recomm_def);
            }
        }
    }

    /**
     * Target the host passes to the image loader for the avatar.
     */
    public ITarget<Drawable> getAvatarIv() {
        return avatarTarget;
    }

    /**
     * Field initialisers run before the constructor body, so this target exists as soon as the
     * holder does. Placeholder and error both show the default avatar; only a result shows the
     * loaded image.
     */
    private ITarget<Drawable> avatarTarget = new ITarget<Drawable>() {
        @Override
        public void loadPlaceholder(Drawable placeholder, int stateId) {
            setAvatar(null);
        }

        @Override
        public void loadResult(Drawable data, int stateId) {
            applyLoaded(data, stateId);
        }

        @Override
        public void loadError(Drawable error, int stateId) {
            setAvatar(null);
        }

        public void applyLoaded(Drawable data, int stateId) {
            setAvatar(data);
        }
    };

    /**
     * A null drawable fills the thumbnail with the thumb_color resource.
     */
    public void setPhoto(Drawable photo) {
        if (photoView != null) {
            if (photo != null) {
                photoView.setImageDrawable(photo);
            } else {
                photoView.setImageResource(R.color.thumb_color);
            }
        }
    }

    /**
     * Exposes the thumbnail view itself, separate from its load target.
     */
    public ImageView getPhotoImageView() {
        return photoView;
    }

    public ITarget<Drawable> getPhotoIv() {
        return photoTarget;
    }

    /**
     * Same placeholder, error and result handling as avatarTarget, applied to the thumbnail
     * through setPhoto.
     */
    private ITarget<Drawable> photoTarget = new ITarget<Drawable>() {
        @Override
        public void loadPlaceholder(Drawable placeholder, int stateId) {
            setPhoto(null);
        }

        @Override
        public void loadResult(Drawable data, int stateId) {
            applyLoaded(data, stateId);
        }

        @Override
        public void loadError(Drawable error, int stateId) {
            setPhoto(null);
        }

        public void applyLoaded(Drawable data, int stateId) {
            setPhoto(data);
        }
    };

    /**
     * Callbacks the host implements; each one receives data from the bound item or the tapped
     * view, and the holder does not act on taps itself.
     */
    public interface OnClickListener {
        void onAvatarClick(long uid);

        void onPhotoClick(List<FileItem> fileItemList);

        void onAnswerContentClick(Answer answer);

        void onAnswerContentLongClick(String copyContent);

        void onArticleClick(String url);

        void onVideoClick(FileItem fileItem);
    }
}
