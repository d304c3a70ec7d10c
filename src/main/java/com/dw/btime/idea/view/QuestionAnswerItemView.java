/*
 * Shows one answer in a question's answer list: the author's avatar, name, baby age or
 * description, the text, an image grid, like and comment counts, and, for operators, the answer id
 * and review status. setAnswer copies the item's ids and counts into fields, and the tap handlers
 * read those fields later, so each tap reports the item bound most recently. Taps on the avatar,
 * name and baby age go to OnClickListener, and comment taps go there too. Like taps go through
 * OnAnswerOperationBarClick after a network check. As an ITarget the view takes image-load results
 * and sends each one to the grid slot whose FileItem carries the same requestTag.
 */
package com.dw.btime.idea.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.utils.BTScreenUtils;
import com.dw.btime.base_library.utils.DWNetWorkUtils;
import com.dw.btime.base_library.view.text.MonitorTextView;
import com.dw.btime.config.utils.ConfigCommonUtils;
import com.dw.btime.config.utils.ConfigUtils;
import com.dw.btime.data.LanguageConfig;
import com.dw.btime.idea.IDeaMgr;
import com.dw.btime.idea.item.QuestionAnswerItem;
import com.dw.btime.parent.R;
import com.dw.btime.parent.utils.IdeaUtils;
import com.dw.btime.parent.utils.IdeaViewUtils;
import com.dw.btime.provider.utils.ProviderCommunityUtils;
import com.dw.core.imageloader.request.target.ITarget;
import com.dw.core.utils.ViewUtils;

import java.util.Date;
import java.util.List;

public class QuestionAnswerItemView extends FrameLayout
        implements View.OnClickListener, ITarget<Drawable> {

    private ImageView avatarView;
    private MonitorTextView userNameView;
    private TextView babyTimeView;
    private ImageView talentView;
    private MonitorTextView contentView;
    private TextView commentCountView;
    private ImageView zanIconView;
    private MonitorTextView zanCountView;
    private View commentView;
    private View zanView;
    private IdeaAnswerMultiImgView multiImgView;
    private View localMaskView;

    private OnClickListener clickListener;
    private QuestionAnswerItem answerItem;

    private TextView answerStatusView;
    private TextView answerIdView;

    private Context context;

    public void setOnAnswerOperationBarClick(OnAnswerOperationBarClick operationBarClick) {
        this.operationBarClick = operationBarClick;
    }

    /**
     * While this is null, onClick returns at once, so taps on the like area do nothing.
     */
    private OnAnswerOperationBarClick operationBarClick;

    public QuestionAnswerItemView(Context context) {
        this(context, null);
    }

    public QuestionAnswerItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public QuestionAnswerItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        // With attachToRoot set to true, the layout's views become children of this FrameLayout,
        // which is why the findViewById calls below can find them.
        LayoutInflater.from(context).inflate(R.layout.item_question_answer_view, this, true);

        multiImgView = findViewById(R.id.answer_imgview);
        avatarView = findViewById(R.id.img_question_answer_user_avatar);
        userNameView = findViewById(R.id.tv_question_answer_user_name);
        babyTimeView = findViewById(R.id.tv_question_answer_user_baby_time);
        contentView = findViewById(R.id.tv_question_answer_content);
        commentCountView = findViewById(R.id.tv_community_idea_operation_bar_comment_num);
        zanIconView = findViewById(R.id.img_community_idea_operation_bar_zan);
        zanCountView = findViewById(R.id.tv_community_idea_operation_bar_zan_num);
        commentView = findViewById(R.id.view_community_idea_operation_comment);
        zanView = findViewById(R.id.view_community_idea_operation_zan);
        talentView = findViewById(R.id.talent);
        localMaskView = findViewById(R.id.img_question_answer_local_mask);
        answerIdView = findViewById(R.id.tv_answer_id);
        answerStatusView = findViewById(R.id.tv_answer_status);

        // These handlers read the userId field when the tap happens, not when the handler is
        // built. A tap therefore uses the id from the latest setAnswer, and before any binding
        // that id is 0.
        avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onAvatarClick(userId);
                }
            }
        });
        userNameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onAvatarClick(userId);
                }
            }
        });
        babyTimeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onAvatarClick(userId);
                }
            }
        });
        // Sends the commentCount field as stored by setAnswer. When the answer is local, setAnswer
        // disables this view, so no comment taps arrive then.
        commentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (clickListener != null) {
                    clickListener.onCommentClick(questionId, answerId, authorId, commentCount);
                }
            }
        });
        // Like taps are handled by this class's own onClick, which checks the view id.
        zanView.setOnClickListener(this);
    }

    /**
     * These fields hold a snapshot of the bound item for the click handlers and for loadResult.
     * Binding a null item resets only praiseCount and commentCount.
     */
    private long questionId;
    private long answerId;
    private long userId;
    private long authorId;
    private boolean liked;
    private int praiseCount;
    private int commentCount;
    private List<FileItem> fileItems;

    /**
     * Handles only the like view's id. The liked value passed on is the state before the tap, and
     * zanIconView is passed so the receiver can swap its image and animate it. With no network,
     * only a tip is shown.
     */
    @Override
    public void onClick(View v) {
        if (operationBarClick == null) {
            return;
        }
        if (v.getId() == R.id.view_community_idea_operation_zan) {
            if (DWNetWorkUtils.networkIsAvailable(getContext())) {
                operationBarClick.onZanClick(zanIconView, liked, questionId, answerId);
            } else {
                ConfigCommonUtils.showTipInfo(getContext(), R.string.err_current_network_not_work);
            }
        }
    }

    public void setListener(OnClickListener listener) {
        this.clickListener = listener;
    }

    /**
     * A non-null item fills every part of the view and sets the like and comment views to enabled
     * or disabled. A null item resets the visible parts to their defaults and disables both
     * operation views.
     */
    public void setAnswer(QuestionAnswerItem item) {
        if (item != null) {
            questionId = item.qid;
            answerId = item.aid;
            liked = item.isLiked;
            authorId = item.uid;
            answerItem = item;
            commentCount = item.commentNum;
            praiseCount = item.praiseNum;
            fileItems = item.fileItemList;
            // An empty or null name is passed to setBTText as "" rather than as null.
            if (!TextUtils.isEmpty(item.userName)) {
                setUserName(item.userName);
            } else {
                setUserName("");
            }
            userId = item.uid;
            // A non-empty userDesc takes the place of the computed baby age.
            if (!TextUtils.isEmpty(item.userDesc)) {
                babyTimeView.setText(item.userDesc);
            } else {
                setBabyTime(item.mBabyBirthday, item.mCreateTime, item.mBabyType);
            }
            // If either side is 0, the default avatar dimension is written into both sides. This
            // changes the caller's item object in place.
            if (item.avatarItem != null) {
                if (item.avatarItem.displayWidth == 0
                        || item.avatarItem.displayHeight == 0) {
                    item.avatarItem.displayWidth = getContext().getResources()
                            .getDimensionPixelOffset(R.dimen.idea_detail_answer_avatar_width_height);
                    item.avatarItem.displayHeight = getContext().getResources()
                            .getDimensionPixelOffset(R.dimen.idea_detail_answer_avatar_width_height);
                }
            }

            setContent(item.contentDes);
            ProviderCommunityUtils.setLevelLabel(talentView, item.level);
            refreshImages(item.fileItemList, item.itemType);
            // A local answer shows the mask and the disabled icons and colours. praiseCount is
            // forced to 0, so refreshLikeCount shows the plain like label, and the comment text
            // shows the label instead of a number.
            if (IdeaUtils.isLocal(item.answerLocalStatus)) {
                IdeaViewUtils.setViewVisible(localMaskView);
                zanIconView.setImageResource(R.drawable.ic_community_item_like_disable);
                commentCountView.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(
                        R.drawable.ic_community_item_comment_disable), null, null, null);
                zanCountView.setTextColor(getResources().getColor(R.color.text_disable_gray));
                commentCountView.setTextColor(getResources().getColor(R.color.text_disable_gray));
                zanView.setEnabled(false);
                commentView.setEnabled(false);
                praiseCount = 0;
                refreshLikeCount();
                commentCountView.setText(R.string.comment);
            } else {
                IdeaViewUtils.setViewGone(localMaskView);
                zanView.setEnabled(true);
                commentView.setEnabled(true);
                zanCountView.setTextColor(getContext().getResources().getColor(R.color.text_normal));
                commentCountView.setTextColor(getContext().getResources().getColor(R.color.text_normal));
                commentCountView.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(
                        R.drawable.ic_community_item_comment), null, null, null);
                if (item.isLiked) {
                    zanIconView.setImageResource(R.drawable.ic_community_item_liked);
                } else {
                    zanIconView.setImageResource(R.drawable.ic_community_item_like);
                }
                // For example, commentNum 0 shows the comment label, and commentNum 12 shows the
                // value from ConfigUtils.getCommunityFormatNum.
                if (item.commentNum > 0) {
                    String comment2 = ConfigUtils.getCommunityFormatNum(getContext(), item.commentNum);
                    commentCountView
                            .setText(comment2);
                } else {
                    commentCountView.setText(R.string.comment);
                }
                refreshLikeCount();
            }
            // The id and status lines appear only when ConfigUtils.isOperator() is true; otherwise
            // both are hidden.
            if (ConfigUtils.isOperator()) {
                ViewUtils.setViewVisible(answerIdView);
                ViewUtils.setViewVisible(answerStatusView);

                if (getContext() != null) {
                    answerIdView.setText(getContext().getString(
                            R.string.str_answer_id_format, answerId));

                    // This can return null for an unmatched status, and TextView shows null as
                    // empty text.
                    String answerContent = getAnswerStatusText(item);
                    answerStatusView.setText(answerContent);
                }
            } else {
                ViewUtils.setViewGone(answerIdView);
                ViewUtils.setViewGone(answerStatusView);
            }
        } else {
            // The reset path clears the visible content and shows the default avatar. It zeroes
            // both counts so the labels appear instead of numbers.
            IdeaViewUtils.setViewGone(localMaskView);
            setAvatar(null);
            setUserName("");
            setBabyTime(null, null, 0);
            setContent("");
            refreshImages(null, -1);
            praiseCount = 0;
            commentCount = 0;
            refreshLikeCount();
            commentCountView.setText(R.string.comment);
            zanView.setEnabled(false);
            commentView.setEnabled(false);
        }
    }

    /**
     * Chooses the text from isTop and status. Status 1 uses the wait-recommend string, 2 or 15 the
     * not-recommend string, 0 the recommend string, and 9 the sensitive string. A top answer uses
     * the two-argument format with the top label added. Any other status code returns null.
     */
    private String getAnswerStatusText(QuestionAnswerItem item) {
        String ret = null;
        if (item.isTop) {
            if (item.status == 1) {
                ret = context.getResources().getString(R.string.str_answer_recommend_format,
                        context.getResources().getString(R.string.str_answer_wait_recommend),
                        context.getResources().getString(R.string.str_answer_top));
            } else if (item.status == 2 || item.status == 15) {
                ret = context.getResources().getString(R.string.str_answer_recommend_format,
                        context.getResources().getString(R.string.str_answer_not_recommend),
                        context.getResources().getString(R.string.str_answer_top));
            } else if (item.status == 0) {
                ret = context.getResources().getString(R.string.str_answer_recommend_format,
                        context.getResources().getString(R.string.str_answer_recommend),
                        context.getResources().getString(R.string.str_answer_top));
            } else if (item.status == 9) {
                ret = context.getResources().getString(R.string.str_answer_recommend_format,
                        context.getResources().getString(R.string.str_comment_sensitive),
                        context.getResources().getString(R.string.str_answer_top));
            }
        } else {
            if (item.status == 1) {
                ret = context.getResources().getString(R.string.str_answer_not_recommend_format,
                        context.getResources().getString(R.string.str_answer_wait_recommend));
            } else if (item.status == 2 || item.status == 15) {
                ret = context.getResources().getString(R.string.str_answer_not_recommend_format,
                        context.getResources().getString(R.string.str_answer_not_recommend));
            } else if (item.status == 0) {
                ret = context.getResources().getString(R.string.str_answer_not_recommend_format,
                        context.getResources().getString(R.string.str_answer_recommend));
            } else if (item.status == 9) {
                ret = context.getResources().getString(R.string.str_answer_not_recommend_format,
                        context.getResources().getString(R.string.str_comment_sensitive));
            }
        }
        return ret;
    }

    /**
     * The grid is hidden when the list is null or empty, but the listener and the list are still
     * passed to it. A listener set after binding takes effect only at the next refresh.
     */
    private void refreshImages(List<FileItem> fileItems, int itemType) {
        if (multiImgView == null) {
            return;
        }
        if (fileItems != null && !fileItems.isEmpty()) {
            IdeaViewUtils.setViewVisible(multiImgView);
        } else {
            IdeaViewUtils.setViewGone(multiImgView);
        }
        multiImgView.setListener(multImgListener);
        multiImgView.setInfo(fileItems, itemType);
    }

    /**
     * The index is the grid slot given by FileItem.index, as loadResult shows.
     */
    public void setThumb(Drawable drawable, int index) {
        if (multiImgView == null) {
            return;
        }
        multiImgView.setThumb(index, drawable);
    }

    private IdeaAnswerMultiImgView.MultImgListener multImgListener;

    public void setMultImagesListener(IdeaAnswerMultiImgView.MultImgListener listener) {
        this.multImgListener = listener;
    }

    /**
     * A count above 0 is shown formatted; 0 or less shows the like label.
     */
    private void refreshLikeCount() {
        if (praiseCount > 0) {
            zanCountView
                    .setText(ConfigUtils.getCommunityFormatNum(getContext(), praiseCount));
        } else {
            zanCountView.setText(R.string.str_like);
        }
    }

    /**
     * A null drawable falls back to the default community avatar.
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

    public void setUserName(String name) {
        if (userNameView != null) {
            userNameView.setBTText(name);
        }
    }

    /**
     * A null birthday clears the text. Otherwise the age comes from ConfigUtils.getBabyAge, with a
     * leading space added when the language is not Chinese.
     */
    public void setBabyTime(Date birthday, Date createTime, int babyType) {
        if (babyTimeView != null) {
            if (birthday != null) {
                String babyAge = ConfigUtils.getBabyAge(getContext(), birthday, createTime, babyType);
                if (!LanguageConfig.isChinese()) {
                    babyAge = " " + babyAge;
                }
                babyTimeView.setText(babyAge);
            } else {
                babyTimeView.setText("");
            }
        }
    }

    /**
     * Empty content hides the text view. The 15 dp value is converted to pixels for the screen
     * density before it is passed to setBTText.
     */
    public void setContent(String content) {

        if (TextUtils.isEmpty(content)) {
            IdeaViewUtils.setViewGone(contentView);
        } else {
            IdeaViewUtils.setViewVisible(contentView);
        }

        if (contentView != null) {
            contentView.setBTText(content, BTScreenUtils.dp2px(contentView.getContext(), 15.0f));
        }
    }

    /**
     * A failed load is treated like a result with no drawable, so the matching slot's thumb is set
     * to null.
     */
    @Override
    public void loadError(Drawable errorDrawable, int requestTag) {
        loadResult(null, requestTag);
    }

    /**
     * Searches the fileItems from the latest setAnswer and stops at the first non-avatar item
     * whose requestTag matches. When no tag matches, such as a result meant for an earlier
     * binding, nothing changes.
     */
    @Override
    public void loadResult(Drawable resultDrawable, int requestTag) {
        if (fileItems != null) {
            for (FileItem fileItem : fileItems) {
                if (fileItem.requestTag == requestTag && !fileItem.isAvatar) {
                    setThumb(resultDrawable, fileItem.index);
                    break;
                }
            }
        }
    }

    /**
     * Placeholders are ignored, so a slot keeps what it showed until a result or an error arrives.
     */
    @Override
    public void loadPlaceholder(Drawable placeholderDrawable, int requestTag) {

    }

    /**
     * Inside this class the simple name OnClickListener means this interface, which is why the
     * platform's listener is always written as View.OnClickListener.
     */
    public interface OnClickListener {
        void onAvatarClick(long userId);

        void onCommentClick(long qid, long aid, long author, int commentNum);
    }

    public interface OnAnswerOperationBarClick {
        void onZanClick(View v, boolean liked, long questionId, long currentId);
    }

    /**
     * A ready-made like handler. It flips the icon at once, plays the animation, then sends the
     * like request and the status update through IDeaMgr.
     */
    public static class OnAnswerOperationBarClickHelper implements OnAnswerOperationBarClick {
        private Animation zanAnimation;
        private Context context;

        public OnAnswerOperationBarClickHelper(Context context) {
            this.context = context;
            // The animation is loaded once and reused for every tap.
            zanAnimation = AnimationUtils.loadAnimation(context, R.anim.community_zan_anim);
        }

        @Override
        public void onZanClick(View v, boolean liked, long questionId, long answerId) {
            // The cast assumes the caller passes an ImageView, as QuestionAnswerItemView does with
            // zanIconView.
            playZanAnimation((ImageView) v, liked);
            // The action sent is the opposite of the current state: 1 when not yet liked, 0 when
            // already liked. Both calls receive the same value.
            IDeaMgr.getInstance().requestLikeAnswer(questionId, answerId, liked ? 0 : 1);
            IDeaMgr.getInstance().sendLikeStatusUpdate(questionId, answerId, liked ? 0 : 1);

        }

        private void playZanAnimation(ImageView v, boolean liked) {
            if (v == null) {
                return;
            }
            // The icon shows the state after the tap without waiting for the request to finish.
            if (liked) {
                v.setImageResource(R.drawable.ic_community_item_like);
            } else {
                v.setImageResource(R.drawable.ic_community_item_liked);
            }
            // Cancelling and clearing before the start makes a quick second tap restart the
            // animation from the beginning.
            zanAnimation.cancel();
            v.clearAnimation();
            v.startAnimation(zanAnimation);
        }

    }

}
