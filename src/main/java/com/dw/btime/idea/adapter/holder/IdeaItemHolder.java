/*
 * Binds one question card of a parenting-idea feed, with an optional answer preview below the
 * question title. setInfo copies ids, titles and log-track data from an IdeaQuestionItem into
 * fields, then shows or hides the answer block, add-answer prompt, ask button, bottom line and
 * video flag. The click listeners set in the constructor read those fields at tap time and forward
 * them to OnParentingIdeaListener, so they report whatever setInfo last stored. Image loads reach
 * the views through two ITarget objects that fall back to a placeholder colour or default avatar
 * on null, placeholder or error. Answer text is cut to three lines by measuring it with
 * DynamicLayout.
 */
package com.dw.btime.idea.adapter.holder;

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
import com.dw.btime.config.utils.ConfigCommonUtils;
import com.dw.btime.config.utils.ConfigUtils;
import com.dw.btime.dto.ad.AdTrackApi;
import com.dw.btime.dto.idea.Question;
import com.dw.btime.idea.interfaces.OnParentingIdeaListener;
import com.dw.btime.idea.item.IdeaAnswerItem;
import com.dw.btime.idea.item.IdeaQuestionItem;
import com.dw.btime.parent.R;
import com.dw.btime.parent.utils.IdeaViewUtils;
import com.dw.btime.provider.utils.ProviderCommunityUtils;
import com.dw.core.imageloader.request.target.ITarget;

import java.util.List;

public class IdeaItemHolder extends BaseRecyclerImgHolder {
    /**
     * Last bound item; addViewLog reports it and stays silent until the first setInfo.
     */
    public IdeaQuestionItem questionItem;
    /**
     * Ad tracking list of the bound answer, passed on answer and card clicks; null when the item
     * has no answer.
     */
    public List<AdTrackApi> trackApiList;

    private Context context;

    private ImageView videoFlagView;
    private MonitorTextView titleView;
    private MonitorTextView contentView;
    private ImageView ideaImageView;
    private View askView;
    private View imageContainer;

    private ImageView avatarView;
    private MonitorTextView usernameView;
    private View bottomLine;
    private ImageView talentView;
    private TextView zanCmtNumView;

    private View answerView;
    private View addAnswerView;

    public IdeaAnswerItem answerItem;
    public Question mQuestion;
    private OnIdeaViewListener viewListener;
    private OnParentingIdeaListener listener;
    public long qid;
    private String questionTitle;
    public String answer;
    public String cardTrackInfo;
    public String answerLog;
    /**
     * Id of the bound answer, or 0 when the item has none; sent with answer and card clicks.
     */
    private long answerAid;
    /**
     * Placeholder and error both clear the thumbnail to the thumb colour through setThumb(null);
     * requestVersion is not checked, so every delivered result is shown.
     */
    private ITarget<Drawable> answerThumbTarget = new ITarget<Drawable>() {

        @Override
        public void loadResult(Drawable data, int requestVersion) {
            applyResult(data, requestVersion);
        }

        @Override
        public void loadPlaceholder(Drawable data, int requestVersion) {
            setThumb(null);
        }

        @Override
        public void loadError(Drawable data, int requestVersion) {
            setThumb(null);
        }


        public void applyResult(Drawable drawable, int requestVersion) {
            setThumb(drawable);
        }
    };
    /**
     * Same routing as the thumbnail target, ending in setAvatar, whose null case shows the default
     * avatar.
     */
    private ITarget<Drawable> avatarTarget = new ITarget<Drawable>() {

        @Override
        public void loadResult(Drawable data, int requestVersion) {
            applyResult(data, requestVersion);
        }

        @Override
        public void loadPlaceholder(Drawable data, int requestVersion) {
            setAvatar(null);
        }

        @Override
        public void loadError(Drawable data, int requestVersion) {
            setAvatar(null);
        }


        public void applyResult(Drawable drawable, int requestVersion) {
            setAvatar(drawable);
        }
    };

    public IdeaItemHolder(View itemView, Context context) {
        super(itemView);
        // Only the application context is kept; it is used to read plural strings in
        // setZanAndCmtNum.
        this.context = context.getApplicationContext();
        videoFlagView = itemView.findViewById(R.id.video_flag);
        titleView = (MonitorTextView) itemView.findViewById(R.id.title_tv);
        contentView = (MonitorTextView) itemView.findViewById(R.id.content_tv);
        ideaImageView = (ImageView) itemView.findViewById(R.id.img_idea_item);
        askView = itemView.findViewById(R.id.ask_view);
        imageContainer = itemView.findViewById(R.id.fl_img);

        avatarView = (ImageView) itemView.findViewById(R.id.iv_idea_avatar);
        usernameView = (MonitorTextView) itemView.findViewById(R.id.tv_username);
        bottomLine = itemView.findViewById(R.id.iv_bottom_line);
        talentView = (ImageView) itemView.findViewById(R.id.talent);
        askView.setOnClickListener(IdeaViewUtils.createInternalClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.toIdeaAsk(cardTrackInfo);
                }
            }
        }));
        zanCmtNumView = itemView.findViewById(R.id.tv_zan_num_and_cmt_num);

        answerView = itemView.findViewById(R.id.layout_parent_idea_answer_view);
        // Opens the answer with the question id, the bound answer id, the answer's log info and
        // its ad tracking list.
        answerView.setOnClickListener(IdeaViewUtils.createInternalClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onAnswerClick(qid, answerAid, answerLog, trackApiList);
                }
            }
        }));
        addAnswerView = itemView.findViewById(R.id.tv_add_answer);
        addAnswerView.setOnClickListener(IdeaViewUtils.createInternalClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // Sends the question's own log-track info, not the answer's.
                    listener.onAddAnswerClick(mQuestion, qid, questionTitle, logTrackInfo);
                }
            }
        }));
        // A tap anywhere else on the card goes to the question, still carrying the answer id and
        // the answer's ad tracking list.
        itemView.setOnClickListener(IdeaViewUtils.createInternalClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onQuestionTitleClick(qid, answerAid, logTrackInfo, trackApiList);
                }
            }
        }));
    }

    public void setOnParentingIdeaListener(OnParentingIdeaListener listener) {
        this.listener = listener;
    }

    public void setInfo(IdeaQuestionItem item) {
        if (item == null) {
            return;
        }
        // Ids and log data are stored before any view work so that the click listeners, which read
        // these fields, match this item.
        questionItem = item;
        answerItem = item.answerItem;
        mQuestion = item.mQuestion;
        logTrackInfo = item.logTrackInfoV2;
        qid = item.qid;
        answer = item.mAnswer;
        questionTitle = item.title;
        if (item.answerItem != null) {
            answerAid = item.answerItem.aid;
        } else {
            answerAid = 0;
        }
        if (titleView != null) {
            if (TextUtils.isEmpty(item.title)) {
                titleView.setText("");
            } else {
                titleView.setBTText(item.title);
            }
        }

        if (item.needShowAnswerContent) {
            IdeaViewUtils.setViewVisible(answerView);
        } else {
            IdeaViewUtils.setViewGone(answerView);
        }
        // INVISIBLE rather than GONE keeps the line's layout space either way.
        if (item.needBottomLine) {
            IdeaViewUtils.setViewVisible(bottomLine);
        } else {
            IdeaViewUtils.setViewInVisible(bottomLine);
        }

        if (item.answerItem != null) {
            IdeaAnswerItem answer = item.answerItem;
            if (answer.isVideo) {
                DWViewUtils.setViewVisible(videoFlagView);
            } else {
                DWViewUtils.setViewGone(videoFlagView);
            }
            trackApiList = answer.adTrackApiListV2;
            answerLog = answer.logTrackInfoV2;
            if (usernameView != null) {
                if (TextUtils.isEmpty(answer.screenName)) {
                    usernameView.setText("");
                } else {
                    usernameView.setBTTextSmaller(answer.screenName);
                }
            }
            ProviderCommunityUtils.setLevelLabel(talentView, answer.userLevel);
            setZanAndCmtNum(answer.zanNum, answer.commentNum);
            if (answer.answerPhoto != null) {
                // The image container's visibility must be set before ellipsizeContent runs below,
                // because createContentLayout measures against a narrower width while it is
                // visible.
                IdeaViewUtils.setViewVisible(imageContainer);
                contentView.setMaxLines(3);
            } else {
                IdeaViewUtils.setViewGone(imageContainer);
                DWViewUtils.adjustTextViewLines(contentView);
            }
            if (contentView != null) {
                if (TextUtils.isEmpty(answer.content)) {
                    contentView.setText("");
                } else {
                    // The trimmed text is cached on the answer item, so it is measured once per
                    // item; later binds reuse it even if the width they would measure with has
                    // changed.
                    if (TextUtils.isEmpty(answer.contentListStr)) {
                        answer.contentListStr = ellipsizeContent(answer.content);
                    }
                    contentView.setBTText(answer.contentListStr);
                }
            }
        } else {
            // With no answer, every answer-derived field and view is cleared or hidden so a
            // recycled holder shows nothing from its previous card.
            trackApiList = null;
            answerLog = null;
            DWViewUtils.setViewGone(videoFlagView);
            if (usernameView != null) {
                usernameView.setText("");
            }
            DWViewUtils.setViewGone(talentView);
            IdeaViewUtils.setViewGone(imageContainer);
            if (contentView != null) {
                contentView.setBTText("");
            }
            if (zanCmtNumView != null) {
                IdeaViewUtils.setViewGone(zanCmtNumView);
                zanCmtNumView.setText("");
            }
        }

        if (item.needAskButton) {
            IdeaViewUtils.setViewVisible(askView);
        } else {
            IdeaViewUtils.setViewGone(askView);
        }
        // needAnswer true hides answerView for the add-answer prompt; false leaves it as the
        // needShowAnswerContent choice above set it.
        if (item.needAnswer) {
            IdeaViewUtils.setViewVisible(addAnswerView);
            IdeaViewUtils.setViewGone(answerView);
        } else {
            IdeaViewUtils.setViewGone(addAnswerView);
            if (item.needShowAnswerContent) {
                IdeaViewUtils.setViewVisible(answerView);
            }
        }
    }

    /**
     * Picks one of three texts: zan only when cmtNum is 0 or less, comments only when zanNum is 0
     * or less, or both joined by a middle dot; with both at 0 or less the view is hidden. For
     * example zanNum 3 and cmtNum 0 show only the zan text, built from the plural form
     * checkPlurals picks for 3 and the number formatted by getCommunityFormatNum.
     */
    public void setZanAndCmtNum(long zanNum, long cmtNum) {
        if (zanCmtNumView != null) {
            if (zanNum <= 0 && cmtNum <= 0) {
                IdeaViewUtils.setViewGone(zanCmtNumView);
            } else {
                if (zanNum <= 0) {
                    String cmtStr = context.getResources().getQuantityString(R.plurals.str_idea_cmt, ConfigCommonUtils.checkPlurals(cmtNum),
                            ConfigUtils.getCommunityFormatNum(context, cmtNum));
                    zanCmtNumView.setText(String.format(cmtStr));
                    IdeaViewUtils.setViewVisible(zanCmtNumView);
                } else if (cmtNum <= 0) {
                    String zanStr = context.getResources().getQuantityString(R.plurals.str_idea_zan, ConfigCommonUtils.checkPlurals(zanNum),
                            ConfigUtils.getCommunityFormatNum(context, zanNum));
                    zanCmtNumView.setText(String.format(zanStr));
                    IdeaViewUtils.setViewVisible(zanCmtNumView);
                } else {
                    String zanStr = context.getResources().getQuantityString(R.plurals.str_idea_zan, ConfigCommonUtils.checkPlurals(zanNum),
                            ConfigUtils.getCommunityFormatNum(context, zanNum));
                    String cmtStr = context.getResources().getQuantityString(R.plurals.str_idea_cmt, ConfigCommonUtils.checkPlurals(cmtNum),
                            ConfigUtils.getCommunityFormatNum(context, cmtNum));
                    zanCmtNumView.setText(String.format(zanStr + " · " + cmtStr));
                    IdeaViewUtils.setViewVisible(zanCmtNumView);
                }
            }
        }
    }

    /**
     * A null drawable, as sent on placeholder or error, shows the thumb_color resource instead.
     */
    public void setThumb(Drawable drawable) {
        if (drawable == null) {
            ideaImageView.setImageResource(R.color.thumb_color);
        } else {
            ideaImageView.setImageDrawable(drawable);
        }
    }

    public interface OnIdeaViewListener {
        void onIdeaView(IdeaQuestionItem item);
    }

    public void setOnIdeaViewListener(OnIdeaViewListener listener) {
        this.viewListener = listener;
    }

    @Override
    public void onFontChanged() {

    }

    /**
     * Reports the last bound item to the view listener; does nothing before the first setInfo or
     * without a listener.
     */
    @Override
    public void addViewLog() {
        if (questionItem == null) {
            return;
        }
        if (viewListener != null) {
            viewListener.onIdeaView(questionItem);
        }
    }

    /**
     * Overrides the base holder's avatar setter; null, as sent on placeholder or error, shows the
     * default avatar drawable.
     */
    @Override
    public void setAvatar(Drawable drawable) {
        if (drawable == null) {
            avatarView.setImageResource(R.drawable.ic_relative_default_f1);
        } else {
            avatarView.setImageDrawable(drawable);
        }
    }

    public ITarget<Drawable> getAnswerThumb() {
        return answerThumbTarget;
    }

    public ITarget<Drawable> getAvatar() {
        return avatarTarget;
    }

    /**
     * Keeps at most three laid-out lines. If the text needs more, it cuts at the end of the third
     * line (getLineEnd(2)), drops one more character, adds "..." and, while the result still lays
     * out to more than three lines, drops one character at a time. Example: five lines whose third
     * ends at index 60 give 59 characters plus "..."; if that wraps to a fourth line, 58, then 57,
     * and so on until it fits.
     */
    private String ellipsizeContent(String content) {
        String ellipsizeContent = content;
        if (TextUtils.isEmpty(ellipsizeContent)) {
            return "";
        }

        Layout layout = createContentLayout(ellipsizeContent);
        // A null layout, when contentView is missing, or three lines or fewer returns the text
        // unchanged.
        if (layout != null && layout.getLineCount() > 3) {
            String dest = ellipsizeContent.substring(0, layout.getLineEnd(2));
            if (!TextUtils.isEmpty(dest) && dest.length() < ellipsizeContent.length()) {
                // text without the trailing "..."
                String base = dest.substring(0, dest.length() - 1);
                dest = base + "...";
                layout = createContentLayout(dest);
                while (layout != null && layout.getLineCount() > 3) {
                    int firstLength = base.length();
                    firstLength -= 1;
                    // Reached only once base is empty; the loop stops with dest as just "...".
                    if (firstLength == -1) {
                        break;
                    }
                    base = base.substring(0, firstLength);
                    dest = base + "...";
                    layout = createContentLayout(dest);
                }
            }
            ellipsizeContent = dest;
        }
        return ellipsizeContent;
    }

    /**
     * Lays text out as the content view would: screen width minus 32dp, or minus 149dp while the
     * image container is visible, minus the view's horizontal padding, with its paint and line
     * spacing multiplier. Returns null without a content view.
     */
    private Layout createContentLayout(String content) {
        if (contentView != null) {
            int screenWidth = BTScreenUtils.getScreenWidth(getContext());
            int maxWidth = screenWidth - BTScreenUtils.dp2px(getContext(), 32f);
            if (imageContainer != null && imageContainer.getVisibility() == View.VISIBLE) {
                maxWidth = screenWidth - BTScreenUtils.dp2px(getContext(), 149f);
            }
            return new DynamicLayout(content,
                    contentView.getPaint(),
                    maxWidth - contentView.getPaddingLeft() - contentView.getPaddingRight(),
                    Layout.Alignment.ALIGN_NORMAL,
                    contentView.getLineSpacingMultiplier(), 0, false);
        }
        return null;
    }
}
