/*
 * Binds one parenting question row, with its optional answer, into a recycler list: title, answer
 * text, author name, level badge, like and comment counts, answer thumbnail and avatar. setInfo
 * copies ids and tracking data into public fields and sets view visibility from the item's flags.
 * It then starts two image loads into reusable ITarget fields, which pass drawables to setThumb
 * and setAvatar. Answer text is cut to three lines ahead of time by measuring it in a
 * DynamicLayout as wide as the row, and the result is cached on the answer item. Clicks on the
 * answer area and on the add-answer button go to a listener that can be set after construction.
 */
package com.dw.btime.parent.adapter.holder;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.DynamicLayout;
import android.text.Layout;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dw.btime.base_library.adapter.holder.BaseRecyclerImgHolder;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.helper.SmileyParser;
import com.dw.btime.base_library.utils.BTScreenUtils;
import com.dw.btime.base_library.utils.DWViewUtils;
import com.dw.btime.base_library.view.text.MonitorTextView;
import com.dw.btime.common.interfaces.OnNewParentingIdeaListener;
import com.dw.btime.config.utils.ConfigCommonUtils;
import com.dw.btime.config.utils.ConfigUtils;
import com.dw.btime.dto.ad.AdTrackApi;
import com.dw.btime.dto.parenting.ParentingQuestion;
import com.dw.btime.idea.item.NewParentAnswerItem;
import com.dw.btime.idea.item.ParentingQuestionItem;
import com.dw.btime.module.qbb_fun.imageloader.ImageLoaderUtil;
import com.dw.btime.parent.R;
import com.dw.btime.parent.utils.IdeaViewUtils;
import com.dw.btime.parent.utils.ParentUtils;
import com.dw.btime.provider.utils.ProviderCommunityUtils;
import com.dw.core.imageloader.request.target.ITarget;

import java.util.List;

public class NewParentIdeaItemHolder extends BaseRecyclerImgHolder {
    private Context context;
    private ImageView thumbImg;
    public NewParentAnswerItem answerItem;
    public ParentingQuestion mQuestion;
    public ParentingQuestionItem questionItem;
    public List<AdTrackApi> trackApiList;
    public String answerLog;
    private MonitorTextView usernameTv;
    private TextView zanCmtNumTv;
    private ImageView avatarView;
    public String cardTrackInfo;
    public long qid;
    public String answer;
    private long answerId;
    private String questionTitle;
    private MonitorTextView titleTv, contentTv;
    private View imgContainer, bottomLine, answerView, addAnswerView;
    private ImageView talentView;
    private ImageView videoFlag;
    private OnNewParentingIdeaListener ideaListener;
    public NewParentIdeaItemHolder(View view, Context context) {
        super(view);
        // Only the application context is kept; setZanAndCmtNum reads its resources for the plural
        // count strings.
        this.context = context.getApplicationContext();
        videoFlag= (ImageView) view.findViewById(R.id.video_flag);
        titleTv = (MonitorTextView) view.findViewById(R.id.title_tv);
        contentTv = (MonitorTextView) view.findViewById(R.id.content_tv);

        thumbImg =(ImageView) view.findViewById(R.id.img_idea_item);
        imgContainer = view.findViewById(R.id.fl_img);

        avatarView = (ImageView) view.findViewById(R.id.iv_idea_avatar);
        usernameTv = (MonitorTextView) view.findViewById(R.id.tv_username);

        bottomLine = view.findViewById(R.id.iv_bottom_line);

        talentView = (ImageView) view.findViewById(R.id.talent);
        zanCmtNumTv = (TextView) view.findViewById(R.id.tv_zan_num_and_cmt_num);

        answerView = view.findViewById(R.id.layout_parent_idea_answer_view);
        // The listener is read at click time, so it may be set after construction; while it is
        // null, clicks do nothing.
        answerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ideaListener != null) {
                    ideaListener.onAnswerClick();
                }
            }
        });

        addAnswerView = view.findViewById(R.id.tv_add_answer);
        addAnswerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ideaListener != null) {
                    ideaListener.onAddAnswerClick();
                }
            }
        });
    }

    public void setOnNewParentingIdeaListener(OnNewParentingIdeaListener listener) {
        this.ideaListener = listener;
    }

    @Override
    public void onFontChanged() {

    }
    @Override
    public void addViewLog() {
    }

    /**
     * A null item returns at once and leaves the previous bind on every view. Otherwise each
     * branch below sets or clears its view, so a recycled row keeps nothing from the item it
     * showed before.
     */
    public void setInfo(ParentingQuestionItem item){
        if (item == null) {
            return;
        }
        this.questionItem = item;
        this.answerItem = item.answerItem;
        this.mQuestion = item.mQuestion;
        logTrackInfo = item.logTrackInfoV2;
        qid = item.qid;
        answer = item.mAnswer;
        questionTitle = item.title;
        // With no answer, answerId falls back to 0.
        if (item.answerItem != null) {
            answerId = item.answerItem.aid;
        } else {
            answerId = 0;
        }

        if (titleTv != null) {
            if (!TextUtils.isEmpty(item.title)) {
                titleTv.setBTText(item.title);
            } else {
                titleTv.setText("");
            }
        }

        // The needAnswer block near the end sets answerView again, so needAnswer decides its final
        // visibility.
        if (item.needShowAnswerContent) {
            IdeaViewUtils.setViewVisible(answerView);
        } else {
            IdeaViewUtils.setViewGone(answerView);
        }

        if(item.needBottomLine){
            IdeaViewUtils.setViewVisible(bottomLine);
        }else {
            // Invisible rather than gone, so the line still takes up its space in the layout.
            IdeaViewUtils.setViewInVisible(bottomLine);
        }
        FileItem fileItem = null;
        FileItem avatarItem = null;
        if(item.answerItem!=null){
            if(item.answerItem.isVideo){
                DWViewUtils.setViewVisible(videoFlag);
            }else {
                DWViewUtils.setViewGone(videoFlag);
            }
            fileItem = item.answerItem.answerPhoto;

            avatarItem = item.answerItem.avatarItem;
            trackApiList = item.answerItem.adTrackApiListV2;
            answerLog = item.answerItem.logTrackInfoV2;
            if(usernameTv!=null){
                if(!TextUtils.isEmpty(item.answerItem.screenName)){
                    usernameTv.setBTTextSmaller(item.answerItem.screenName);
                }else{
                    usernameTv.setText("");
                }
            }

            ProviderCommunityUtils.setLevelLabel(talentView,item.answerItem.userLevel);

            setZanAndCmtNum(item.answerItem.zanNum, item.answerItem.commentNum);

            // This must run before the content is trimmed, because createLayout reads
            // imgContainer's visibility to choose the width it measures against.
            if(item.answerItem.answerPhoto != null){
                IdeaViewUtils.setViewVisible(imgContainer);
                contentTv.setMaxLines(3);
            }else {
                IdeaViewUtils.setViewGone(imgContainer);
                DWViewUtils.adjustTextViewLines(contentTv);
            }

            if(contentTv!=null){
                if(!TextUtils.isEmpty(item.answerItem.content)){
                    // The trimmed text is computed once per answer item and stored on it, so later
                    // binds skip the layout passes but reuse text measured at the width of the
                    // first bind.
                    if(TextUtils.isEmpty(item.answerItem.contentListStr)){
                        item.answerItem.contentListStr = trimToThreeLines(ParentUtils.removeMoreSpaceLine(item.answerItem.content));
                    }
                    contentTv.setBTTextSmall(item.answerItem.contentListStr);
                }else {
                    contentTv.setText("");
                }
            }

        }else {

            // With no answer, tracking fields are nulled so logging for this row can't reuse the
            // previous answer's data.
            trackApiList = null;
            answerLog = null;
            DWViewUtils.setViewGone(videoFlag);
            if(usernameTv!=null){
                usernameTv.setText("");
            }
            DWViewUtils.setViewGone(talentView);

            IdeaViewUtils.setViewGone(imgContainer);

            if( contentTv!=null){
                contentTv.setBTText("");
            }

            if(zanCmtNumTv!=null){
                IdeaViewUtils.setViewGone(zanCmtNumTv);
                zanCmtNumTv.setText("");
            }
        }

        if(item.needAnswer) {
            IdeaViewUtils.setViewVisible(addAnswerView);
            IdeaViewUtils.setViewGone(answerView);
        } else {
            IdeaViewUtils.setViewGone(addAnswerView);
            IdeaViewUtils.setViewVisible(answerView);
        }


        // The thumbnail's display size comes from dimension resources before the load starts.
        if (fileItem != null) {
            Resources res = getResources();
            fileItem.displayWidth = res.getDimensionPixelOffset(R.dimen.idea_item_img_width);
            fileItem.displayHeight = res.getDimensionPixelOffset(R.dimen.idea_item_img_height);
        }
        // The same target object serves every bind of this holder, so a newer load reports through
        // the same callbacks as the one before it.
        ImageLoaderUtil.loadImage(getContext(), fileItem,
                getAnswerThumb());


        // Both sides use the same width dimension, which keeps the avatar square.
        if (avatarItem != null) {
            avatarItem.displayWidth = getResources().getDimensionPixelOffset(R.dimen.community_video_list_avatar_w);
            avatarItem.displayHeight = getResources().getDimensionPixelOffset(R.dimen.community_video_list_avatar_w);
            avatarItem.isAvatar = true;
            avatarItem.isSquare = true;
        }
        ImageLoaderUtil.loadImage(getContext(), avatarItem,
                getAvatar());
    }

    /**
     * There are four cases. Both counts zero or less hides the view. One count zero or less shows
     * only the other. Otherwise both are joined with " · ", for example 12 likes and 3 comments.
     * Each plural form is picked by checkPlurals and filled with the number formatted by
     * getCommunityFormatNum.
     */
    public void setZanAndCmtNum(long zanNum, long cmtNum) {
        if (zanCmtNumTv != null) {
            if (zanNum <= 0 && cmtNum <= 0) {
                IdeaViewUtils.setViewGone(zanCmtNumTv);
            } else if (zanNum <= 0) {
                zanCmtNumTv.setText(String.format(context.getResources().getQuantityString(R.plurals.str_idea_cmt, ConfigCommonUtils.checkPlurals(cmtNum), ConfigUtils.getCommunityFormatNum(context, cmtNum))));
                IdeaViewUtils.setViewVisible(zanCmtNumTv);
            } else if (cmtNum <= 0) {
                zanCmtNumTv.setText(String.format(context.getResources().getQuantityString(R.plurals.str_idea_zan, ConfigCommonUtils.checkPlurals(zanNum), ConfigUtils.getCommunityFormatNum(context, zanNum))));
                IdeaViewUtils.setViewVisible(zanCmtNumTv);
            } else {
                zanCmtNumTv.setText(String.format(context.getResources().getQuantityString(R.plurals.str_idea_zan, ConfigCommonUtils.checkPlurals(zanNum), ConfigUtils.getCommunityFormatNum(context, zanNum)) + " · " + context.getResources().getQuantityString(R.plurals.str_idea_cmt, ConfigCommonUtils.checkPlurals(cmtNum), ConfigUtils.getCommunityFormatNum(context, cmtNum))));
                IdeaViewUtils.setViewVisible(zanCmtNumTv);
            }
        }
    }

    /**
     * A null drawable shows the thumb_color resource in place of a photo.
     */
    public void setThumb(Drawable drawable) {
        if (drawable == null) {
            thumbImg.setImageResource(R.color.thumb_color);
        } else {
            thumbImg.setImageDrawable(drawable);
        }
    }

    /**
     * A null drawable falls back to the default avatar image.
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
     * Errors and placeholders both reset the thumbnail to the flat color; only a real result is
     * shown.
     */
    private ITarget<Drawable> answerThumbTarget = new ITarget<Drawable>() {
        @Override
        public void loadResult(Drawable result, int degree) {
            applyThumb(result, degree);
        }

        @Override
        public void loadError(Drawable errorDrawable, int degree) {
            setThumb(null);
        }

        @Override
        public void loadPlaceholder(Drawable placeholderDrawable, int degree) {
            setThumb(null);
        }

        void applyThumb(Drawable drawable, int degree) {
            setThumb(drawable);

        }
    };

    /**
     * Errors and placeholders both show the default avatar; only a real result replaces it.
     */
    private ITarget<Drawable> avatarTarget = new ITarget<Drawable>() {
        @Override
        public void loadResult(Drawable result, int degree) {
            applyAvatar(result, degree);
        }

        @Override
        public void loadError(Drawable errorDrawable, int degree) {
            setAvatar(null);
        }

        @Override
        public void loadPlaceholder(Drawable placeholderDrawable, int degree) {
            setAvatar(null);
        }

        void applyAvatar(Drawable drawable, int degree) {
            setAvatar(drawable);

        }
    };

    public ITarget<Drawable> getAnswerThumb() {
        return answerThumbTarget;
    }

    public ITarget<Drawable> getAvatar() {
        return avatarTarget;
    }

    private CharSequence trimToThreeLines(CharSequence charSequence) {
        if (TextUtils.isEmpty(charSequence)) {
            return "";
        }
        Layout layout = createLayout(charSequence);
        if (layout != null && layout.getLineCount() > 3) {
            // getLineEnd takes a zero-based index, so index 2 is the end offset of the third line.
            CharSequence subSequence = charSequence.subSequence(0, layout.getLineEnd(3 - 1));
            if (!TextUtils.isEmpty(subSequence) && subSequence.length() < charSequence.length()) {
                // text without the ellipsis, shortened one char at a time until it fits in three lines
                CharSequence base = subSequence.subSequence(0,subSequence.length() - 1);
                subSequence = base + "...";
                layout = createLayout(subSequence);
                while (layout != null && layout.getLineCount() > 3) {
                    int lastLinesLength = base.length() - 1;
                    // Once base is empty, the loop stops, and the result is just "...".
                    if (lastLinesLength == -1) {
                        break;
                    }
                    base = base.subSequence(0, lastLinesLength);
                    subSequence = base + "...";
                    layout = createLayout(subSequence);
                }
            }
            charSequence = subSequence;
        }
        return charSequence;
    }

    /**
     * Builds a layout that matches what contentTv would draw. Smiley codes are first turned into
     * image spans so their width counts. The width is the screen less 32dp, or less 149dp while
     * the image container is visible, minus the TextView's side padding. Example: a 1080px screen
     * at density 3 gives 984px, or 633px with the image, before padding. It returns null if
     * contentTv is missing or building the layout throws.
     */
    private Layout createLayout(CharSequence charSequence) {
        try {
            if (contentTv != null) {
                CharSequence smileyContent = SmileyParser.getInstance().addSmileySpans(getContext(), charSequence,
                        false, getContext().getResources().getDimensionPixelSize(R.dimen.community_smile_reply_width));
                int availableWidth;
                final int screenWidth = BTScreenUtils.getScreenWidth(getContext());
                availableWidth = screenWidth - BTScreenUtils.dp2px(getContext(), 32);
                if (null != imgContainer && imgContainer.getVisibility() == View.VISIBLE) {
                    availableWidth = screenWidth - BTScreenUtils.dp2px(getContext(), 149);
                }
                return new DynamicLayout(smileyContent, contentTv.getPaint(),
                        availableWidth - contentTv.getPaddingLeft() - contentTv.getPaddingRight(), Layout.Alignment.ALIGN_NORMAL,
                        contentTv.getLineSpacingMultiplier(), 0.0f, false);
            }
        } catch (Exception e) {
            // The exception is swallowed and null is returned, so trimToThreeLines keeps the text
            // untrimmed.
            e.printStackTrace();
        }
        return null;
    }


}
