/*
 * Binds a question card in the pregnancy feed. The card shows the question title, an optional
 * answer preview (author, level label, like and comment counts, text, image and video flag) and
 * buttons to ask, add an answer or see more. setInfo copies the item's ids and tracking data into
 * fields, then sets which views are visible. Clicks go to an OnNewParentingIdeaListener, which is
 * read only when a click happens. Images arrive later through the two ITarget objects returned by
 * getAnswerThumb and getAvatar. The answer text is cut to three lines once and cached on the
 * answer item.
 */
package com.dw.btime.pregnant.adapter.holder;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.DynamicLayout;
import android.text.Layout;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dw.btime.base_library.adapter.holder.BaseRecyclerImgHolder;
import com.dw.btime.base_library.utils.BTScreenUtils;
import com.dw.btime.base_library.utils.DWViewUtils;
import com.dw.btime.base_library.view.text.MonitorTextView;
import com.dw.btime.common.interfaces.OnNewParentingIdeaListener;
import com.dw.btime.config.utils.ConfigCommonUtils;
import com.dw.btime.config.utils.ConfigUtils;
import com.dw.btime.dto.ad.AdTrackApi;
import com.dw.btime.dto.pregnant.PregnantQuestion;
import com.dw.btime.parent.R;
import com.dw.btime.parent.utils.IdeaViewUtils;
import com.dw.btime.parent.utils.ParentUtils;
import com.dw.btime.pregnant.item.PgntAnswerItem;
import com.dw.btime.pregnant.item.PregQuestionItem;
import com.dw.btime.provider.utils.ProviderCommunityUtils;
import com.dw.core.imageloader.request.target.ITarget;
import com.dw.core.utils.ScreenUtils;

import java.util.List;

public class NewPregIdeaItemHolder extends BaseRecyclerImgHolder {

    private ImageView videoFlag;
    private MonitorTextView titleTv;
    private MonitorTextView contentTv;
    private ImageView thumbImg;
    private View askView;
    private ImageView avatarImg;
    private MonitorTextView usernameTv;
    private View bottomLine;
    private ImageView talentImg;
    /**
     * Application context used for the resource and number-format lookups in setZanAndCmtNum.
     */
    private Context appContext;
    private OnNewParentingIdeaListener listener;
    private View imgContainer;
    private View seeMoreView;
    private View centerDivider;
    /**
     * Public binding state copied from the last item given to setInfo. A null item leaves the
     * values from the previous bind in place.
     */
    public long qid;
    public String answer;
    public PregQuestionItem questionItem;

    private TextView zanCmtNumTv;

    private String title;
    /**
     * Zero when the bound item has no answer.
     */
    private long answerAid;
    private View answerView;//回答块
    private View addAnswerView;//添加回答的view

    public PgntAnswerItem answerItem;
    public PregnantQuestion mQuestion;
    public List<AdTrackApi> trackApiList;
    public String cardTrackInfo;
    public String answerLog;

    /**
     * Looks up every child view once. Each click handler checks the listener at click time, so
     * setOnNewParentingIdeaListener may be called after construction or after binding.
     */
    public NewPregIdeaItemHolder(View itemView, Context context) {
        super(itemView);
        appContext = context.getApplicationContext();
        videoFlag = (ImageView) itemView.findViewById(R.id.video_flag);
        titleTv = (MonitorTextView) itemView.findViewById(R.id.title_tv);
        contentTv = (MonitorTextView) itemView.findViewById(R.id.content_tv);
        thumbImg = (ImageView) itemView.findViewById(R.id.img_idea_item);
        askView = itemView.findViewById(R.id.ask_view);
        imgContainer = itemView.findViewById(R.id.fl_img);
        avatarImg = (ImageView) itemView.findViewById(R.id.iv_idea_avatar);
        usernameTv = (MonitorTextView) itemView.findViewById(R.id.tv_username);
        bottomLine = itemView.findViewById(R.id.iv_bottom_line);
        talentImg = (ImageView) itemView.findViewById(R.id.talent);
        seeMoreView = itemView.findViewById(R.id.tv_see_more);
        centerDivider = itemView.findViewById(R.id.img_center_divider);
        askView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(listener != null) {
                    listener.toIdeaAsk();
                }
            }
        });

        zanCmtNumTv = (TextView) itemView.findViewById(R.id.tv_zan_num_and_cmt_num);
        answerView = itemView.findViewById(R.id.layout_parent_idea_answer_view);
        answerView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if(listener != null) {
                    listener.onAnswerClick();
                }
            }
        });

        addAnswerView = itemView.findViewById(R.id.tv_add_answer);
        addAnswerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null) {
                    listener.onAddAnswerClick();
                }
            }
        });

        seeMoreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // questionItem stays null until the first setInfo, so a see-more click before
                // binding is ignored.
                if (listener != null && questionItem != null) {
                    listener.onSeeMore(questionItem.moreUrl);
                }
            }
        });
        
    }

    public void setOnNewParentingIdeaListener(OnNewParentingIdeaListener listener) {
        this.listener = listener;
    }

    /**
     * Does nothing for a null item. The image container must be shown or hidden before the content
     * is ellipsized, because createLayout measures width from that container's visibility.
     */
    public void setInfo(PregQuestionItem questionItem) {
        if (questionItem == null) {
            return;
        }
        this.questionItem = questionItem;
        answerItem = questionItem.answerItem;
        mQuestion = questionItem.mQuestion;
        this.logTrackInfo = questionItem.logTrackInfoV2;
        qid = questionItem.qid;
        answer = questionItem.mAnswer;
        title = questionItem.title;
        if (questionItem.answerItem != null) {
            answerAid = questionItem.answerItem.aid;
        } else {
            answerAid = 0;
        }

        if (titleTv != null) {
            if (!TextUtils.isEmpty(questionItem.title)) {
                titleTv.setBTText(questionItem.title);
            } else {
                titleTv.setText("");
            }
        }
        // The needAnswer branch further down sets answerView again, so that later setting is what
        // stays on screen.
        if (questionItem.needShowAnswerContent) {
            IdeaViewUtils.setViewVisible(answerView);
        } else {
            IdeaViewUtils.setViewGone(answerView);
        }

        if (questionItem.needBottomLine) {
            IdeaViewUtils.setViewVisible(bottomLine);
        } else {
            // INVISIBLE, unlike GONE, keeps the line's space, so the row height does not change.
            IdeaViewUtils.setViewInVisible(bottomLine);
        }

        PgntAnswerItem answerItem = questionItem.answerItem;
        if (answerItem != null) {
            if (answerItem.isVideo) {
                DWViewUtils.setViewVisible(videoFlag);
            } else {
                DWViewUtils.setViewGone(videoFlag);
            }
            this.trackApiList = answerItem.adTrackApiListV2;
            answerLog = answerItem.logTrackInfoV2;
            if (usernameTv != null) {
                if (!TextUtils.isEmpty(answerItem.screenName)) {
                    usernameTv.setBTTextSmaller(answerItem.screenName);
                } else {
                    usernameTv.setText("");
                }
            }

            ProviderCommunityUtils.setLevelLabel(talentImg, answerItem.userLevel);//标签

            setZanAndCmtNum(answerItem.zanNum, answerItem.commentNum);

            // With an answer photo the text is limited to three lines beside the image; without
            // one, DWViewUtils decides the line count.
            if (answerItem.answerPhoto != null) {
                IdeaViewUtils.setViewVisible(imgContainer);
                contentTv.setMaxLines(3);
            } else {
                IdeaViewUtils.setViewGone(imgContainer);
                DWViewUtils.adjustTextViewLines(contentTv);
            }
            if (contentTv != null) {
                if (!TextUtils.isEmpty(answerItem.content)) {
                    // The trimmed text is computed only on the first bind of an answer item and
                    // stored in contentListStr. Later binds of the same item reuse it without
                    // measuring again.
                    if (TextUtils.isEmpty(answerItem.contentListStr)) {
                        String content = ParentUtils.removeMoreSpaceLine(answerItem.content);
                        content = ellipsizeText(content);
                        answerItem.contentListStr = content;
                    }
                    contentTv.setBTText(answerItem.contentListStr);
                } else {
                    contentTv.setText("");
                }
            }
        } else {
            trackApiList = null;
            answerLog = null;
            DWViewUtils.setViewGone(videoFlag);
            if (usernameTv != null) {
                usernameTv.setText("");
            }
            DWViewUtils.setViewGone(talentImg);
            IdeaViewUtils.setViewGone(imgContainer);
            if (contentTv != null) {
                contentTv.setBTText("");
            }
            if (zanCmtNumTv != null) {
                IdeaViewUtils.setViewGone(zanCmtNumTv);
                zanCmtNumTv.setText("");
            }
        }

        // Assumes bottomLine sits inside a LinearLayout; any other parent's params would fail this
        // cast.
        LinearLayout.LayoutParams layoutParams = ((LinearLayout.LayoutParams) bottomLine.getLayoutParams());
        if (questionItem.needAskButton) {
            IdeaViewUtils.setViewVisible(askView);
            // With the ask button shown, the bottom line spans the full width; without it, the
            // line is inset 14dp on each side.
            layoutParams.setMarginStart(0);
            layoutParams.setMarginEnd(0);
            bottomLine.setLayoutParams(layoutParams);
        } else {
            IdeaViewUtils.setViewGone(askView);
            layoutParams.setMarginStart(ScreenUtils.dp2px(getContext(), 14));
            layoutParams.setMarginEnd(ScreenUtils.dp2px(getContext(), 14));
            bottomLine.setLayoutParams(layoutParams);
        }

        if (questionItem.needAnswer) {
            IdeaViewUtils.setViewVisible(addAnswerView);
            IdeaViewUtils.setViewGone(answerView);
        } else {
            IdeaViewUtils.setViewGone(addAnswerView);
            IdeaViewUtils.setViewVisible(answerView);
        }

        // The see-more button and its divider are shown or hidden together, depending only on
        // whether moreUrl is non-empty.
        if (!TextUtils.isEmpty(questionItem.moreUrl)) {
            DWViewUtils.setViewVisible(seeMoreView);
            DWViewUtils.setViewVisible(centerDivider);
        } else {
            DWViewUtils.setViewGone(seeMoreView);
            DWViewUtils.setViewGone(centerDivider);
        }
    }

    @Override
    public void onFontChanged() {
    }

    /**
     * Four cases: both counts zero or negative hides the text; only one positive shows that plural
     * string; both positive joins them with " · ". For example, zanNum 5 and cmtNum 0 shows only
     * the like string; 5 and 2 shows "like string · comment string". The plural form comes from
     * checkPlurals, and the number is formatted by getCommunityFormatNum.
     */
    public void setZanAndCmtNum(long zanNum, long cmtNum) {
        if (zanCmtNumTv != null) {
            if (zanNum <= 0 && cmtNum <= 0) {
                IdeaViewUtils.setViewGone(zanCmtNumTv);
            } else if (zanNum <= 0) {//无赞
                zanCmtNumTv.setText(String.format(appContext.getResources().getQuantityString(R.plurals.str_idea_cmt,
                        ConfigCommonUtils.checkPlurals(cmtNum), ConfigUtils.getCommunityFormatNum(appContext, cmtNum))));
                IdeaViewUtils.setViewVisible(zanCmtNumTv);
            } else if (cmtNum <= 0) {//无评论
                zanCmtNumTv.setText(String.format(appContext.getResources().getQuantityString(R.plurals.str_idea_zan,
                        ConfigCommonUtils.checkPlurals(zanNum), ConfigUtils.getCommunityFormatNum(appContext, zanNum))));
                IdeaViewUtils.setViewVisible(zanCmtNumTv);
            } else {
                String text = appContext.getResources().getQuantityString(R.plurals.str_idea_zan, ConfigCommonUtils.checkPlurals(zanNum),
                        ConfigUtils.getCommunityFormatNum(appContext, zanNum)) + " · " + appContext.getResources().getQuantityString(R.plurals.str_idea_cmt,
                        ConfigCommonUtils.checkPlurals(cmtNum), ConfigUtils.getCommunityFormatNum(appContext, cmtNum));
                zanCmtNumTv.setText(String.format(text));
                IdeaViewUtils.setViewVisible(zanCmtNumTv);
            }
        }
    }

    @Override
    public void addViewLog() {

    }

    /**
     * A null drawable, which placeholder and error callbacks pass, fills the thumbnail with the
     * thumb_color resource.
     */
    public void setThumb(Drawable drawable) {
        if (drawable == null) {
            thumbImg.setImageDrawable(getResources().getDrawable(R.color.thumb_color));
        } else {
            thumbImg.setImageDrawable(drawable);
        }
    }

    @Override
    public void setAvatar(Drawable drawable) {
        // A null drawable falls back to the default avatar resource.
        if (drawable == null) {
            avatarImg.setImageResource(R.drawable.ic_relative_default_f1);
        } else {
            avatarImg.setImageDrawable(drawable);
        }
    }

    /**
     * Image-loader callback for the answer thumbnail. The placeholder and error cases both reset
     * the thumbnail to the color fill, and a loaded drawable replaces it.
     */
    private ITarget<Drawable> answerThumbTarget = new ITarget<Drawable>() {

        @Override
        public void loadResult(Drawable result, int from) {
            applyResult(result, from);
        }

        @Override
        public void loadPlaceholder(Drawable result, int from) {
            setThumb(null);
        }

        @Override
        public void loadError(Drawable result, int from) {
            setThumb(null);
        }

        private void applyResult(Drawable result, int from) {
            setThumb(result);
        }
    };

    public ITarget<Drawable> getAnswerThumb() {
        return answerThumbTarget;
    }


    /**
     * Image-loader callback for the author avatar; it works the same way as the thumbnail target
     * but falls back to the default avatar.
     */
    private ITarget<Drawable> avatarTarget = new ITarget<Drawable>() {

        @Override
        public void loadResult(Drawable result, int from) {
            applyResult(result, from);
        }

        @Override
        public void loadPlaceholder(Drawable result, int from) {
            setAvatar(null);
        }

        @Override
        public void loadError(Drawable result, int from) {
            setAvatar(null);
        }

        private void applyResult(Drawable result, final int from) {
            setAvatar(result);
        }
    };

    public ITarget<Drawable> getAvatar() {
        return avatarTarget;
    }

    // Cuts the text to at most three lines, ending with "..." when shortened
    private String ellipsizeText(String text) {
        // Measures the text with createLayout. If it runs past three lines, it keeps the text up
        // to the end of the third line, swaps that text's last character for "..." and then, while
        // the result still measures over three lines, removes one more character before the "..."
        // and measures again. Empty input returns ""; a null layout or three lines or fewer
        // returns the text unchanged.
        String ellipsizeText = "";
        if (TextUtils.isEmpty(text)) {
            ellipsizeText = "";
        } else {
            Layout layout = createLayout(text);
            if (layout != null && layout.getLineCount() > 3) {
                // getLineEnd(2) is the offset just after the third line. For example, 150
                // characters wrapping at 40, 80 and 120 give 120; the first try is then 119
                // characters plus "...".
                int end = layout.getLineEnd(2);
                String tempStr = text.substring(0, end);
                if (!TextUtils.isEmpty(tempStr) && tempStr.length() < text.length()) {
                    String endStr = tempStr.substring(0, tempStr.length() - 1);
                    endStr = endStr + "...";
                    layout = createLayout(endStr);
                    while (layout != null && layout.getLineCount() > 3) {
                        tempStr = endStr;
                        int index = tempStr.length() - "...".length() - 1;
                        // index is -1 once only "..." is left, which ends the loop so substring is
                        // never called with a negative end.
                        if (index == -1) {
                            break;
                        }
                        tempStr = tempStr.substring(0, index);
                        tempStr = tempStr + "...";
                        layout = createLayout(tempStr);
                        endStr = tempStr;
                    }
                    tempStr = endStr;
                }
                ellipsizeText = tempStr;
            } else {
                ellipsizeText = text;
            }
        }

        return ellipsizeText;
    }

    /**
     * Builds an off-screen layout with the content view's paint and line-spacing multiplier. The
     * width is the screen width minus 32dp, or minus 149dp when the image container is visible,
     * then minus the view's horizontal padding. For example, a 1080px screen at 3x density gives
     * 984px before padding. Returns null when there is no content view.
     */
    private Layout createLayout(String text) {
        if (contentTv != null) {
            int screenWidth = BTScreenUtils.getScreenWidth(getContext());
            int availableTextWidth = screenWidth - BTScreenUtils.dp2px(getContext(), 32);
            if (imgContainer != null && imgContainer.getVisibility() == View.VISIBLE) {
                availableTextWidth = screenWidth - BTScreenUtils.dp2px(getContext(), 149);
            }
            DynamicLayout layout = new DynamicLayout(text, contentTv.getPaint(),
                    availableTextWidth - contentTv.getPaddingLeft() - contentTv.getPaddingRight(),
                    Layout.Alignment.ALIGN_NORMAL, contentTv.getLineSpacingMultiplier(), 0.0f, false);
            return layout;
        } else {
            return null;
        }

    }

}
