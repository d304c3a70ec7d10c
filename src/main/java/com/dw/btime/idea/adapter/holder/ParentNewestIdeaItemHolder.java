/*
 * Binds one question card in a parenting idea list: setInfo copies ids, tracking strings and the
 * answer out of a ParentingQuestionItem into fields, then shows or hides the title, answer, video
 * flag, counts, ask and add-answer views. The click listeners made in the constructor read those
 * fields at click time, so each click reports whatever item was last bound. Answer text is cut to
 * three lines by measuring it with a DynamicLayout as wide as the content view will be, and the
 * cut text is cached on the answer item. Image loads report back through two ITarget fields, which
 * fall back to default images on placeholder or error.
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
import com.dw.btime.base_library.helper.SmileyParser;
import com.dw.btime.base_library.utils.BTScreenUtils;
import com.dw.btime.base_library.utils.DWViewUtils;
import com.dw.btime.base_library.view.text.MonitorTextView;
import com.dw.btime.config.utils.ConfigCommonUtils;
import com.dw.btime.config.utils.ConfigUtils;
import com.dw.btime.dto.ad.AdTrackApi;
import com.dw.btime.dto.parenting.ParentingQuestion;
import com.dw.btime.idea.interfaces.OnParentingNewestIdeaListener;
import com.dw.btime.idea.item.NewParentAnswerItem;
import com.dw.btime.idea.item.ParentingQuestionItem;
import com.dw.btime.parent.R;
import com.dw.btime.parent.utils.IdeaViewUtils;
import com.dw.btime.parent.utils.ParentUtils;
import com.dw.btime.provider.utils.ProviderCommunityUtils;
import com.dw.core.imageloader.request.target.ITarget;

import java.util.List;

public class ParentNewestIdeaItemHolder extends BaseRecyclerImgHolder {
    private MonitorTextView titleTv;
    public ParentingQuestionItem questionItem;
    private MonitorTextView contentTv;
    private ImageView ideaImageView;
    private View askView;
    private View imageLayout;
    private ImageView videoFlagView;
    private View bottomLineView;
    private ImageView avatarView;
    private ImageView talentView;
    private MonitorTextView usernameTv;
    private TextView zanCmtNumTv;
    private View answerView;
    private OnParentingNewestIdeaListener parentingIdeaListener;
    private View addAnswerView;
    public String cardTrackInfo;
    private OnIdeaViewListener ideaViewListener;

    /**
     * From here down, the fields are refreshed by setInfo and read by the click listeners, so they
     * always hold the last bound item's values.
     */
    public ParentingQuestion mQuestion;
    public long qid;
    /**
     * Set to 0 by setInfo when the bound question has no answer item, and sent as the answer id on
     * clicks in that case.
     */
    private long answerAid;
    public String answerLog;
    public NewParentAnswerItem answerItem;
    public String answer;
    private Context context;
    public List<AdTrackApi> trackApiList;
    private String questionTitle;


    public ParentNewestIdeaItemHolder(View itemView, Context context) {
        super(itemView);
        // Only the application context is stored; it serves the resource and number-formatting
        // lookups in setZanAndCmtNum.
        this.context = context.getApplicationContext();
        videoFlagView = itemView.findViewById(R.id.video_flag);
        titleTv = (MonitorTextView) itemView.findViewById(R.id.title_tv);
        contentTv = (MonitorTextView) itemView.findViewById(R.id.content_tv);
        ideaImageView = (ImageView) itemView.findViewById(R.id.img_idea_item);
        askView = itemView.findViewById(R.id.ask_view);
        imageLayout = itemView.findViewById(R.id.fl_img);
        avatarView = (ImageView) itemView.findViewById(R.id.iv_idea_avatar);
        usernameTv = (MonitorTextView) itemView.findViewById(R.id.tv_username);
        bottomLineView = itemView.findViewById(R.id.iv_bottom_line);
        talentView = (ImageView) itemView.findViewById(R.id.talent);
        // Each listener checks parentingIdeaListener when the click happens, so clicks before
        // setOnParentingIdeaListener is called do nothing.
        askView.setOnClickListener(IdeaViewUtils.createInternalClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (parentingIdeaListener != null)
                    parentingIdeaListener.toIdeaAsk(cardTrackInfo);
            }
        }));
        zanCmtNumTv = (TextView) itemView.findViewById(R.id.tv_zan_num_and_cmt_num);
        answerView = itemView.findViewById(R.id.layout_parent_idea_answer_view);
        answerView.setOnClickListener(IdeaViewUtils.createInternalClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (parentingIdeaListener != null) {
                    parentingIdeaListener.onAnswerClick(qid, answerAid, answerLog, trackApiList);
                }
            }
        }));
        addAnswerView = itemView.findViewById(R.id.tv_add_answer);
        addAnswerView.setOnClickListener(IdeaViewUtils.createInternalClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (parentingIdeaListener != null) {
                    parentingIdeaListener.onAddAnswerClick(mQuestion, qid, questionTitle, logTrackInfo);
                }
            }
        }));
        // A tap anywhere else on the row reports the question click together with the answer id
        // and the answer's track list.
        itemView.setOnClickListener(IdeaViewUtils.createInternalClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (parentingIdeaListener != null) {
                    parentingIdeaListener.onQuestionTitleClick(qid, answerAid, logTrackInfo, trackApiList);
                }
            }
        }));
    }

    public void setOnParentingIdeaListener(OnParentingNewestIdeaListener listener) {
        this.parentingIdeaListener = listener;
    }

    public void setInfo(ParentingQuestionItem questionItem) {
        // A null item returns before any field is touched, so the views keep showing the
        // previously bound item.
        if (questionItem == null) return;
        this.questionItem = questionItem;
        this.answerItem = questionItem.answerItem;
        this.mQuestion = questionItem.mQuestion;
        this.logTrackInfo = questionItem.logTrackInfoV2;
        this.qid = questionItem.qid;
        this.answer = questionItem.mAnswer;
        this.questionTitle = questionItem.title;
        if (questionItem.answerItem != null) {
            this.answerAid = questionItem.answerItem.aid;
        } else {
            this.answerAid = 0;
        }
        if (titleTv != null) {
            if (!TextUtils.isEmpty(questionItem.title)) {
                titleTv.setBTText(questionItem.title);
            } else {
                titleTv.setText("");
            }
        }
        // The visibility set here is only provisional: the needAnswer branch at the end of this
        // method can hide answerView again or show it.
        if (questionItem.needShowAnswerContent) {
            IdeaViewUtils.setViewVisible(answerView);
        } else {
            IdeaViewUtils.setViewGone(answerView);
        }
        if (questionItem.needBottomLine) {
            IdeaViewUtils.setViewVisible(bottomLineView);
        } else {
            IdeaViewUtils.setViewInVisible(bottomLineView);
        }
        // With no answer item, the else branch clears every answer view and nulls the tracking
        // data, so a recycled holder does not show or report the previous row's answer.
        if (questionItem.answerItem != null) {
            if (questionItem.answerItem.isVideo) {
                DWViewUtils.setViewVisible(videoFlagView);
            } else {
                DWViewUtils.setViewGone(videoFlagView);
            }
            trackApiList = questionItem.answerItem.adTrackApiListV2;
            answerLog = questionItem.answerItem.logTrackInfoV2;
            if (usernameTv != null) {
                //用户名它称用小一号的字体
                if (!TextUtils.isEmpty(questionItem.answerItem.screenName)) {
                    usernameTv.setBTTextSmaller(questionItem.answerItem.screenName);
                } else {
                    usernameTv.setText("");
                }

            }
            ProviderCommunityUtils.setLevelLabel(talentView, questionItem.answerItem.userLevel);
            setZanAndCmtNum(questionItem.answerItem.zanNum, questionItem.answerItem.commentNum);
            // imageLayout's visibility must be set before the content is ellipsized, because
            // buildContentLayout picks its measuring width from whether imageLayout is visible.
            if (questionItem.answerItem.answerPhoto != null) {
                IdeaViewUtils.setViewVisible(imageLayout);
                contentTv.setMaxLines(3);
            } else {
                IdeaViewUtils.setViewGone(imageLayout);
                DWViewUtils.adjustTextViewLines(contentTv);
            }
            if (contentTv != null) {
                //去除多余空行，内容超过3行时截断
                if (!TextUtils.isEmpty(questionItem.answerItem.content)) {
                    // The cut text is computed once per answer item and kept in contentListStr;
                    // later binds of the same item reuse it without measuring again.
                    if (TextUtils.isEmpty(questionItem.answerItem.contentListStr)) {
                        questionItem.answerItem.contentListStr = ellipsizeToThreeLines(ParentUtils.removeMoreSpaceLine(questionItem.answerItem.content));
                    }
                    contentTv.setBTText(questionItem.answerItem.contentListStr);
                } else {
                    contentTv.setText("");
                }
            }
        } else {
            this.trackApiList = null;
            answerLog = null;
            DWViewUtils.setViewGone(videoFlagView);
            if (usernameTv != null) {
                usernameTv.setText("");
            }
            DWViewUtils.setViewGone(talentView);
            IdeaViewUtils.setViewGone(imageLayout);
            if (contentTv != null) {
                contentTv.setBTText("");
            }
            if (zanCmtNumTv != null) {
                IdeaViewUtils.setViewGone(zanCmtNumTv);
                zanCmtNumTv.setText("");
            }
        }
        if (questionItem.needAskButton) {
            IdeaViewUtils.setViewVisible(askView);
        } else {
            IdeaViewUtils.setViewGone(askView);
        }

        // needAnswer true shows the add-answer prompt in place of the answer; false leaves
        // answerView as the needShowAnswerContent check above set it.
        if (questionItem.needAnswer) {
            IdeaViewUtils.setViewVisible(addAnswerView);
            IdeaViewUtils.setViewGone(answerView);
        } else {
            IdeaViewUtils.setViewGone(addAnswerView);
            if (questionItem.needShowAnswerContent) {
                IdeaViewUtils.setViewVisible(answerView);
            }

        }
    }

    /**
     * Picks one of four forms: both counts at or below 0 hides the view (its old text is left in
     * place), a single positive count shows only that count's plural string, and two positive
     * counts are joined with " · ". For zan=12 and cmt=0 only the zan string for 12 is shown;
     * checkPlurals picks the plural form and getCommunityFormatNum formats the number.
     */
    public void setZanAndCmtNum(long zan, long cmt) {
        if (zanCmtNumTv != null) {
            if (zan <= 0 && cmt <= 0) {
                IdeaViewUtils.setViewGone(zanCmtNumTv);
            } else if (zan <= 0) {
                zanCmtNumTv.setText(String.format(context.getResources()
                        .getQuantityString(R.plurals.str_idea_cmt,
                                ConfigCommonUtils.checkPlurals(cmt), ConfigUtils.getCommunityFormatNum(context, cmt))));
                IdeaViewUtils.setViewVisible(zanCmtNumTv);
            } else if (cmt <= 0) {
                zanCmtNumTv.setText(String.format(context.getResources()
                        .getQuantityString(R.plurals.str_idea_zan,
                                ConfigCommonUtils.checkPlurals(zan), ConfigUtils.getCommunityFormatNum(context, zan))));
                IdeaViewUtils.setViewVisible(zanCmtNumTv);
            } else {
                StringBuilder builder = new StringBuilder();
                builder.append(context.getResources().getQuantityString(R.plurals.str_idea_zan,
                        ConfigCommonUtils.checkPlurals(zan), ConfigUtils.getCommunityFormatNum(context, zan)));
                builder.append(" · ").append(context.getResources().getQuantityString(R.plurals.str_idea_cmt,
                        ConfigCommonUtils.checkPlurals(cmt), ConfigUtils.getCommunityFormatNum(context, cmt)));
                zanCmtNumTv.setText(String.format(builder.toString()));
                IdeaViewUtils.setViewVisible(zanCmtNumTv);
            }
        }
    }

    /**
     * Image-loader callbacks for the answer picture; placeholder and error both fall back to the
     * thumb color through setThumb(null).
     */
    private ITarget<Drawable> answerThumbTarget = new ITarget<Drawable>() {
        @Override
        public void loadResult(Drawable result, int loadFrom) {
            applyThumb(result, loadFrom);
        }

        @Override
        public void loadPlaceholder(Drawable placeholder, int loadFrom) {
            setThumb(null);
        }

        @Override
        public void loadError(Drawable error, int loadFrom) {
            setThumb(null);
        }

        private void applyThumb(Drawable resource, int loadFrom) {
            setThumb(resource);
        }
    };
    /**
     * Same callbacks for the answerer's avatar; placeholder and error both show the default avatar
     * through setAvatar(null).
     */
    private ITarget<Drawable> avatarTarget = new ITarget<Drawable>() {
        @Override
        public void loadResult(Drawable result, int loadFrom) {
            applyAvatar(result, loadFrom);
        }

        @Override
        public void loadPlaceholder(Drawable placeholder, int loadFrom) {
            setAvatar(null);
        }

        @Override
        public void loadError(Drawable error, int loadFrom) {
            setAvatar(null);
        }

        private void applyAvatar(Drawable resource, int loadFrom) {
            setAvatar(resource);
        }
    };

    @Override
    public void setAvatar(Drawable avatar) {
        // Passing null shows the default avatar resource, which is how the targets clear the
        // image.
        if (avatar == null) {
            avatarView.setImageResource(R.drawable.ic_relative_default_f1);
        } else {
            avatarView.setImageDrawable(avatar);
        }
    }

    public void setThumb(Drawable drawable) {
        if (drawable == null) {
            ideaImageView.setImageResource(R.color.thumb_color);
        } else {
            ideaImageView.setImageDrawable(drawable);
        }
    }

    /**
     * The same target instance is returned on every call and reused across binds of this holder.
     */
    public ITarget<Drawable> getAnswerThumb() {
        return answerThumbTarget;
    }

    public ITarget<Drawable> getAvatar() {
        return avatarTarget;
    }

    public interface OnIdeaViewListener {
        void onIdeaView(ParentingQuestionItem questionItem);
    }

    public void setOnIdeaViewListener(OnIdeaViewListener listener) {
        this.ideaViewListener = listener;
    }

    @Override
    public void addViewLog() {
        // Does nothing until setInfo has bound an item; after that it hands the bound item to the
        // view listener, if one is set.
        if (questionItem == null) return;
        if (ideaViewListener != null) {
            ideaViewListener.onIdeaView(questionItem);
        }
    }

    @Override
    public void onFontChanged() {

    }

    /**
     * 内容超过3行时文字截断
     */
    private CharSequence ellipsizeToThreeLines(CharSequence s) {
        // If buildContentLayout returns null (contentTv absent or measuring threw), the text is
        // returned uncut.
        if (TextUtils.isEmpty(s)) return "";
        Layout layout = buildContentLayout(s);
        if (layout != null && layout.getLineCount() > 3) {
            // getLineEnd(2) is the end offset of the third line. If a five-line text's third line
            // ends at offset 90, the first 90 characters are kept, the last is dropped and "..."
            // is added, giving 89 characters plus the ellipsis.
            CharSequence threeLines = s.subSequence(0, layout.getLineEnd(2));
            if (!TextUtils.isEmpty(threeLines) && threeLines.length() < s.length()) {
                CharSequence trimmed = threeLines.subSequence(0, threeLines.length() - 1);
                threeLines = trimmed + "...";
                layout = buildContentLayout(threeLines);
                // If the ellipsis pushes the text onto a fourth line, one more character is
                // dropped on each pass until it fits; the loop stops once trimmed is empty.
                while (layout != null && layout.getLineCount() > 3) {
                    int index = trimmed.length() - 1;
                    if (index == -1) {
                        break;
                    }
                    trimmed = trimmed.subSequence(0, index);
                    threeLines = trimmed + "...";
                    layout = buildContentLayout(threeLines);
                }
            }
            s = threeLines;
        }
        return s;
    }

    private Layout buildContentLayout(CharSequence text) {
        try {
            if (null != contentTv) {
                // Smiley spans are added before measuring, so smiley images count toward the line
                // width.
                text = SmileyParser.getInstance().addSmileySpans(getContext(), text, false,
                        getContext().getResources().getDimensionPixelSize(R.dimen.community_smile_reply_width));
                // The width is screen width minus 32dp, or minus 149dp in total while the image is
                // shown. On a 1080px screen at density 3 that is 984px, or 633px with the image,
                // before the content view's side padding is removed.
                int totalWidth = BTScreenUtils.getScreenWidth(getContext());
                int smileContentWidth = totalWidth - BTScreenUtils.dp2px(getContext(), 32);
                if (null != imageLayout && imageLayout.getVisibility() == View.VISIBLE) {
                    totalWidth = totalWidth - BTScreenUtils.dp2px(getContext(), 149);
                    smileContentWidth = totalWidth;
                }

                // Uses the content view's paint and line-spacing multiplier, with no extra spacing
                // and no font padding, so the line count follows the view's text settings.
                DynamicLayout mReplyLayout = new DynamicLayout(text, contentTv.getPaint(),
                        smileContentWidth - contentTv.getPaddingLeft()
                                - contentTv.getPaddingRight(), Layout.Alignment.ALIGN_NORMAL,
                        contentTv.getLineSpacingMultiplier(), 0, false);

                return mReplyLayout;
            }
        } catch (Exception e) {
            // Any failure gives a null layout, which ellipsizeToThreeLines treats as no cut.
            e.printStackTrace();
        }
        return null;
    }
}
