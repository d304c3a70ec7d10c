/*
 * Binds one community question card, with an optional answer preview, into a RecyclerView row. The
 * constructor looks up the views and installs click handlers that read qid, answerId, answerLog,
 * trackApiList and the log fields only when tapped, so each tap reports whatever the latest
 * setInfo stored. setInfo copies ids and tracking data from the item, fills title, author, counts
 * and content, and sets the thumbnail's visibility before the content is truncated, because
 * truncateToThreeLines measures text against a width that depends on that thumbnail. Image loading
 * goes through the two ITarget fields returned by getAnswerThumb and getAvatar, which fall back to
 * default drawables on placeholder or error.
 */
package com.dw.btime.community.adapter.holder;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.DynamicLayout;
import android.text.Layout;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dw.btime.base_library.adapter.holder.BaseRecyclerImgHolder;
import com.dw.btime.base_library.utils.BTScreenUtils;
import com.dw.btime.base_library.utils.DWViewUtils;
import com.dw.btime.base_library.view.text.MonitorTextView;
import com.dw.btime.bridge.utils.CommunityUtils;
import com.dw.btime.community.OnCommunityIdeaListener;
import com.dw.btime.community.R;
import com.dw.btime.community.item.CommunityIdeaAnswerItem;
import com.dw.btime.community.item.CommunityIdeaQuestionItem;
import com.dw.btime.config.utils.ConfigCommonUtils;
import com.dw.btime.config.utils.ConfigUtils;
import com.dw.btime.dto.ad.AdTrackApi;
import com.dw.btime.provider.utils.ProviderCommunityUtils;
import com.dw.core.imageloader.request.target.ITarget;

import java.util.List;

public class CommunityIdeaItemHolder extends BaseRecyclerImgHolder {

    /**
     * Application context taken from the constructor argument; setZanAndCmtNum reads its plural
     * strings through it.
     */
    private Context appContext;

    private MonitorTextView titleView;
    private MonitorTextView contentView;
    private ImageView videoFlagView;

    private ImageView thumbView;

    private View askView;
    private View thumbContainerView;

    private ImageView avatarView;
    private MonitorTextView usernameView;
    private ImageView talentView;
    private View bottomLineView;

    private OnCommunityIdeaListener listener;

    private View answerParentView;
    private View addAnswerView;

    public CommunityIdeaQuestionItem questionItem;

    /**
     * Question id of the bound item, sent by the answer and row click handlers.
     */
    public long qid;
    /**
     * aid of the bound answer, or 0 when the item has no answer.
     */
    private long answerId;

    /**
     * Tracking string of the bound answer, null for items without one; only onAnswerClick sends
     * it.
     */
    public String answerLog;

    //日志埋点
    public String cardTrackInfo;

    /**
     * Ad tracking list of the bound answer, reset to null for items without one; both the answer
     * and row click handlers pass it on.
     */
    public List<AdTrackApi> trackApiList;
    public String answer;
    private String questionTitle;

    public CommunityIdeaAnswerItem answerItem;

    /**
     * Shows the like and comment counts; setZanAndCmtNum fills it and hides it when both counts
     * are zero or less.
     */
    private TextView zanCmtNumView;

    public void setOnParentingIdeaListener(OnCommunityIdeaListener listener) {
        this.listener = listener;
    }

    public CommunityIdeaItemHolder(View itemView, Context context) {
        super(itemView);
        appContext = context.getApplicationContext();
        videoFlagView = (ImageView) itemView.findViewById(R.id.video_flag);
        titleView = (MonitorTextView) itemView.findViewById(R.id.title_tv);
        contentView = (MonitorTextView) itemView.findViewById(R.id.content_tv);
        thumbView = (ImageView) itemView.findViewById(R.id.img_idea_item);
        askView = itemView.findViewById(R.id.ask_view);
        thumbContainerView = itemView.findViewById(R.id.fl_img);
        avatarView = (ImageView) itemView.findViewById(R.id.iv_idea_avatar);
        usernameView = (MonitorTextView) itemView.findViewById(R.id.tv_username);
        bottomLineView = itemView.findViewById(R.id.iv_bottom_line);
        talentView = (ImageView) itemView.findViewById(R.id.talent);
        // cardTrackInfo is a public field that setInfo never assigns, so the ask button sends
        // whatever value the caller last set on it.
        askView.setOnClickListener(DWViewUtils.createInternalClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != listener){
                    listener.toIdeaAsk(cardTrackInfo);
                }
            }
        }));
        zanCmtNumView = (TextView) itemView.findViewById(R.id.tv_zan_num_and_cmt_num);
        answerParentView = itemView.findViewById(R.id.layout_parent_idea_answer_view);
        // Tapping the answer area reports the answer's own tracking data (answerLog), not the
        // question's.
        answerParentView.setOnClickListener(DWViewUtils.createInternalClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                   if (null != listener){
                       listener.onAnswerClick(qid, answerId, answerLog, trackApiList);
                   }
            }
        }));
        addAnswerView = itemView.findViewById(R.id.tv_add_answer);
        addAnswerView.setOnClickListener(DWViewUtils.createInternalClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //回答
            }
        }));
        // A tap elsewhere on the row sends logTrackInfo, which setInfo copies from the question's
        // logTrackInfoV2, together with the answer's track list.
        itemView.setOnClickListener(DWViewUtils.createInternalClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //点击标题
                if (null != listener){
                    listener.onQuestionTitleClick(qid, answerId, logTrackInfo, trackApiList);
                }
            }
        }));
    }

    /**
     * Rebinds the row. A null item returns at once and leaves the previous bind's fields and views
     * untouched.
     */
    public void setInfo(CommunityIdeaQuestionItem item) {
        if (item == null)
            return;

        this.questionItem = item;
        answerItem = item.answerItem;
        logTrackInfo = item.logTrackInfoV2;
        qid = item.qid;

        answer = item.mAnswer;
        questionTitle = item.title;
        // answerId falls back to 0 so a recycled holder never reports the previous row's answer.
        if (item.answerItem != null) {
            answerId = item.answerItem.aid;
        } else {
            answerId = 0;
        }

        // An empty title is written as an empty string so the text of the previous row bound to
        // this holder is cleared.
        if (titleView != null) {
            if (!TextUtils.isEmpty(item.title)) {
                titleView.setBTText(item.title);
            } else {
                titleView.setText("");
            }
        }

        // The needAnswer block at the end of this method sets answerParentView's visibility again,
        // so the value chosen there is the one that stays.
        if (item.needShowAnswerContent) {
            DWViewUtils.setViewVisible(answerParentView);
        } else {
            DWViewUtils.setViewGone(answerParentView);
        }

        if (item.needBottomLine) {
            DWViewUtils.setViewVisible(bottomLineView);
        } else {
            // INVISIBLE keeps the divider's space, so the row height does not depend on
            // needBottomLine.
            DWViewUtils.setViewInVisible(bottomLineView);
        }

        if (answerItem != null) {

            if(answerItem.isVideo) {
                DWViewUtils.setViewVisible(videoFlagView);
            } else {
                DWViewUtils.setViewGone(videoFlagView);
            }

            // Tracking data comes from the answer here and is reset to null in the no-answer
            // branch, so stale values never carry over between rows.
            trackApiList = answerItem.adTrackApiListV2;
            answerLog = answerItem.logTrackInfoV2;

            if (usernameView != null) {
                if (!TextUtils.isEmpty(answerItem.screenName)) {
                    usernameView.setBTTextSmaller(answerItem.screenName);
                } else {
                    usernameView.setText("");
                }
            }
            ProviderCommunityUtils.setLevelLabel(talentView, answerItem.userLevel);
            setZanAndCmtNum(answerItem.zanNum, answerItem.commentNum);

            // Thumbnail visibility must be set before the content is truncated below, because
            // createContentLayout narrows the measuring width only while thumbContainerView is
            // VISIBLE.
            if (answerItem.answerPhoto != null) {
                DWViewUtils.setViewVisible(thumbContainerView);
                contentView.setMaxLines(3);
            } else {
                DWViewUtils.setViewGone(thumbContainerView);
                DWViewUtils.adjustTextViewLines(contentView);
            }
            if (contentView != null) {
                if (!TextUtils.isEmpty(answerItem.content)) {
                    // contentListStr caches the cleaned and truncated text on the answer item, so
                    // the measuring runs once per item; later binds reuse it as is, even if the
                    // thumbnail state has changed since.
                    if (TextUtils.isEmpty(answerItem.contentListStr)) {
                        String tempStr = CommunityUtils.removeMoreSpaceLine(answerItem.content);
                        answerItem.contentListStr = truncateToThreeLines(tempStr);
                    }
                    contentView.setBTText(answerItem.contentListStr);
                } else {
                    contentView.setText("");
                }
            }
        } else {
            // No answer: clear tracking data and hide or empty every answer view so a recycled
            // holder shows nothing from the previous row.
            trackApiList = null;
            answerLog = null;
            DWViewUtils.setViewGone(videoFlagView);
            if (usernameView != null) {
                usernameView.setText("");
            }
            DWViewUtils.setViewGone(talentView);
            DWViewUtils.setViewGone(thumbContainerView);
            if (contentView != null) {
                contentView.setBTText("");
            }
            if (zanCmtNumView != null) {
                DWViewUtils.setViewGone(zanCmtNumView);
                zanCmtNumView.setText("");
            }
        }

        //是否需要提问按钮，需要则显示，不需要则隐藏
        if (item.needAskButton) {
            DWViewUtils.setViewVisible(askView);
        } else {
            DWViewUtils.setViewGone(askView);
        }

        //设置是否需要回答的状态
        if (item.needAnswer) {
            // A question that still needs an answer shows the add-answer view instead of the
            // answer block; otherwise the answer block is shown whatever needShowAnswerContent
            // said.
            DWViewUtils.setViewVisible(addAnswerView);
            DWViewUtils.setViewGone(answerParentView);
        } else {
            DWViewUtils.setViewGone(addAnswerView);
            DWViewUtils.setViewVisible(answerParentView);
        }
    }

    /**
     * Picks the text from the two counts. Both zero or negative hides the view; exactly one
     * positive shows only that count's plural string; both positive join the like string and the
     * comment string with a middle dot. For example, zanNum 5 and cmtNum 0 takes the cmtNum branch
     * and shows only the like string, while 5 and 2 shows both.
     */
    public void setZanAndCmtNum(long zanNum, long cmtNum) {
        if (zanCmtNumView != null) {
            if (zanNum <= 0 && cmtNum <= 0) {
                // Only visibility changes here; the old text stays in the hidden view.
                DWViewUtils.setViewGone(zanCmtNumView);
            } else if (zanNum <= 0) {
                // checkPlurals gives the quantity used to pick the plural form, and
                // getCommunityFormatNum gives the formatted number used as the format argument.
                zanCmtNumView.setText(String.format(appContext.getResources().getQuantityString(R.plurals.str_community_idea_cmt, ConfigCommonUtils.checkPlurals(cmtNum), ConfigUtils.getCommunityFormatNum(appContext, cmtNum))));
                DWViewUtils.setViewVisible(zanCmtNumView);
            } else if (cmtNum <= 0) {
                zanCmtNumView.setText(String.format(appContext.getResources().getQuantityString(R.plurals.str_community_idea_zan, ConfigCommonUtils.checkPlurals(zanNum), ConfigUtils.getCommunityFormatNum(appContext, zanNum))));
                DWViewUtils.setViewVisible(zanCmtNumView);
            } else {
               String text = String.format(appContext.getResources().getQuantityString(R.plurals.str_community_idea_zan, ConfigCommonUtils.checkPlurals(zanNum), ConfigUtils.getCommunityFormatNum(appContext, zanNum))
                        + " \u00b7 " + appContext.getResources().getQuantityString(R.plurals.str_community_idea_cmt, ConfigCommonUtils.checkPlurals(cmtNum), ConfigUtils.getCommunityFormatNum(appContext, cmtNum)));
                zanCmtNumView.setText(text);
                DWViewUtils.setViewVisible(zanCmtNumView);
            }
        }
    }

    /**
     * A null drawable, which placeholder and error both pass, shows the thumb_color resource as a
     * blank tile.
     */
    public void setThumb(Drawable drawable) {
        if (drawable == null) {
            thumbView.setImageDrawable(getResources().getDrawable(R.color.thumb_color));
        } else {
            thumbView.setImageDrawable(drawable);
        }
    }

    /**
     * A null drawable shows the default avatar, so while loading, a recycled row does not keep the
     * previous author's picture.
     */
    @Override
    public void setAvatar(Drawable drawable) {
        if (drawable == null) {
            avatarView.setImageResource(R.drawable.ic_relative_default_f1);
        } else {
            avatarView.setImageDrawable(drawable);
        }
    }

    /**
     * Load callbacks for the answer thumbnail: a result goes to setThumb, while placeholder and
     * error both show the default color.
     */
    private ITarget<Drawable> answerThumbTarget = new ITarget<Drawable>() {
        public void applyThumb(Drawable drawable, int requestWidth) {
            setThumb(drawable);
        }

        @Override
        public void loadResult(Drawable result, int requestWidth) {
            applyThumb(result, requestWidth);
        }

        @Override
        public void loadPlaceholder(Drawable placeHolder, int requestWidth) {
            setThumb(null);
        }

        @Override
        public void loadError(Drawable error, int requestWidth) {
            setThumb(null);
        }
    };

    /**
     * Same pattern for the author avatar, with the default avatar used for placeholder and error.
     */
    private ITarget<Drawable> avatarTarget = new ITarget<Drawable>() {
        public void applyAvatar(Drawable drawable, int requestWidth) {
            setAvatar(drawable);
        }

        @Override
        public void loadResult(Drawable result, int requestWidth) {
            applyAvatar(result, requestWidth);
        }

        @Override
        public void loadPlaceholder(Drawable placeHolder, int requestWidth) {
            setAvatar(null);
        }

        @Override
        public void loadError(Drawable error, int requestWidth) {
            setAvatar(null);
        }
    };

    /**
     * Returns the same target instance on every call, so the image loader always gets one stable
     * target per holder.
     */
    public ITarget<Drawable> getAnswerThumb() {
        return answerThumbTarget;
    }

    public ITarget<Drawable> getAvatar() {
        return avatarTarget;
    }

    @Override
    public void onFontChanged() {

    }


    /**
     * Cuts content to what fits in three lines of contentView, ending with "...". It keeps text up
     * to the end of the third line (getLineEnd(2)), drops one more character, appends "...", then
     * removes one character at a time and re-measures until three lines are enough. Example: if
     * the third line ends at offset 60, the first try is 59 characters plus "..."; if that still
     * wraps onto a fourth line, 58 plus "..." is tried, and so on.
     */
    private String truncateToThreeLines(String content) {
        if (TextUtils.isEmpty(content)) {
            return "";
        }
        Layout contentLayout = createContentLayout(content);
        // With a null layout (no contentView) or three lines or fewer, the text is returned
        // unchanged.
        if (contentLayout != null && contentLayout.getLineCount() > 3) {
            String truncated = content.substring(0, contentLayout.getLineEnd(2));
            if (!TextUtils.isEmpty(truncated) && truncated.length() < content.length()) {
                String subString = truncated.substring(0, truncated.length() - 1);
                truncated = subString + "...";
                contentLayout = createContentLayout(truncated);
                while (contentLayout != null && contentLayout.getLineCount() > 3) {
                    int index = subString.length() - 1;
                    // Stops once subString is empty, leaving just "...", so substring is never
                    // called with a negative end.
                    if (index == -1) {
                        break;
                    }
                    subString = subString.substring(0, index);
                    truncated = subString + "...";
                    contentLayout = createContentLayout(truncated);
                }
            }
            content = truncated;
        }
        return content;
    }

    /**
     * Builds a DynamicLayout with contentView's paint and line spacing multiplier, no extra
     * spacing and no font padding, so its line breaks match the TextView's. Returns null when
     * contentView is missing.
     */
    private Layout createContentLayout(String content) {
        if (contentView != null) {
            int screenWidth = BTScreenUtils.getScreenWidth(getContext());
            //文本的宽度
            int textViewMaxWidth = screenWidth - BTScreenUtils.dp2px(getContext(), 16 * 2);
            // While the thumbnail shows, 149 replaces the 16 * 2 margin; both are passed through
            // dp2px. The view's left and right padding are then taken off whichever width applies.
            if (thumbContainerView != null && thumbContainerView.getVisibility() == View.VISIBLE) {
                //减去图片区域的宽度
                textViewMaxWidth = screenWidth - BTScreenUtils.dp2px(getContext(), 149);
            }
            Layout contentLayout = new DynamicLayout(content, contentView.getPaint(),
                    textViewMaxWidth - contentView.getPaddingLeft() - contentView.getPaddingRight(), Layout.Alignment.ALIGN_NORMAL,
                    contentView.getLineSpacingMultiplier(), 0f, false);
            return contentLayout;
        } else {
            return null;
        }
    }

}
