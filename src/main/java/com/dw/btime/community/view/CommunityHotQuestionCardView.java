/*
 * Shows a card with a title, a "more" link and a horizontally scrolling row of question cards,
 * each with a title, an answerer name, answer text, an avatar and an optional picture. setInfo is
 * the entry point: it stores the page name, turns the item's question list into adapter items, and
 * wires clicks to the single OnHotQuestionClickListener. The inner adapter creates and binds
 * QuestionHolder cards, loads their pictures and avatars into the holder's targets, and reports an
 * exposure to analytics each time a card is attached. Each holder measures its title's line count
 * to decide how many content lines to show and where the picture sits.
 */
package com.dw.btime.community.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.DynamicLayout;
import android.text.Layout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.helper.SmileyParser;
import com.dw.btime.base_library.utils.BTScreenUtils;
import com.dw.btime.base_library.utils.DWViewUtils;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerAdapter;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.base_library.view.recyclerview.HorizontalDispatchRecyclerView;
import com.dw.btime.base_library.view.recyclerview.OnItemClickListener;
import com.dw.btime.base_library.view.text.MonitorTextView;
import com.dw.btime.community.R;
import com.dw.btime.community.item.CommunityHotQuestionItem;
import com.dw.btime.community.item.CommunityQuestionItem;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.config.utils.ConfigUtils;
import com.dw.btime.dto.ad.AdTrackApi;
import com.dw.btime.dto.community.QuestionAnswerSimple;
import com.dw.btime.module.qbb_fun.imageloader.ImageLoaderUtil;
import com.dw.btime.provider.utils.ProviderCommunityUtils;
import com.dw.core.imageloader.request.target.ITarget;

import java.util.ArrayList;
import java.util.List;

public class CommunityHotQuestionCardView extends LinearLayout {
    private MonitorTextView titleView;
    private MonitorTextView moreView;
    private HorizontalDispatchRecyclerView questionList;
    private Context context;
    private HotQuestionAdapter adapter;
    /**
     * Defaults to the shared instance. The two-argument constructor replaces it only with a
     * non-null value, and the adapter reads it on every card attach.
     */
    private AliAnalytics analytics = AliAnalytics.instance;
    /**
     * Assigned on every setInfo call, even one that returns early, so later exposure reports use
     * the newest page name.
     */
    private String pageName;
    /**
     * Read only when a click happens, so it may be set before or after setInfo; a null listener
     * makes clicks do nothing.
     */
    public OnHotQuestionClickListener mOnHotQuestionClickListener;

    /**
     * Chains with null attrs, so the inflate and list setup run before analytics is swapped;
     * passing null keeps the default instance.
     */
    public CommunityHotQuestionCardView(Context context, AliAnalytics analytics) {
        this(context, (AttributeSet) null);
        if(analytics != null) {
            this.analytics = analytics;
        }
    }

    public CommunityHotQuestionCardView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The horizontal layout manager is installed once here, so setInfo only has to supply or
     * refresh adapter data.
     */
    public CommunityHotQuestionCardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        inflate(context, R.layout.community_hot_question_card_view, this);
        setOrientation(LinearLayout.VERTICAL);
        this.context = context;
        titleView = findViewById(R.id.title_tv);
        moreView = findViewById(R.id.tv_more);
        questionList = findViewById(R.id.question_list);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this.context);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        questionList.setLayoutManager(linearLayoutManager);
    }

    public void setInfo(String pageName, final CommunityHotQuestionItem hotItem) {
        this.pageName = pageName;
        // These early returns leave the previous title, cards and click listeners on screen, so a
        // reused card fed an empty list keeps showing its old content.
        if (hotItem == null) {
            return;
        }
        if (hotItem.questionAnswerSimpleList == null) {
            return;
        }
        if(hotItem.questionAnswerSimpleList.size() == 0) {
            return;
        }

        if(!TextUtils.isEmpty(hotItem.title)) {
            titleView.setText(hotItem.title);
        } else {
            titleView.setText("");
        }

        QuestionAnswerSimple questionAnswerSimple;
        List<BaseItem> items = new ArrayList<>();
        List<QuestionAnswerSimple> questionAnswerSimpleList = hotItem.questionAnswerSimpleList;
        for (int i = 0; i < questionAnswerSimpleList.size(); i++) {
            questionAnswerSimple = questionAnswerSimpleList.get(i);
            // Entries that are null or have no answer uid are skipped. For example, three entries
            // with one missing uid give two cards, and the list can end up empty even though the
            // size check passed.
            if (questionAnswerSimple != null && questionAnswerSimple.getAnswerUid() != null) {
                // Type 1 is the only value the click handler and the adapter treat as a question
                // card.
                items.add(new CommunityQuestionItem(1,
                        questionAnswerSimple, hotItem.userCacheHelper));
            }
        }

        // The adapter is created on the first call and reused afterwards; later calls replace its
        // items and refresh every card.
        if(adapter == null) {
            adapter = new HotQuestionAdapter(questionList);
            adapter.setItems(items);
            questionList.setAdapter(adapter);
        } else {
            adapter.setItems(items);
            adapter.notifyDataSetChanged();
        }

        // A new listener replaces the old one on each call. It looks up the item by position at
        // click time, so it sees the current items.
        questionList.setItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseRecyclerHolder holder, int position) {
                BaseItem baseItem = adapter.getItem(position);
                if (baseItem != null && baseItem.itemType == 1) {
                    CommunityQuestionItem questionItem = (CommunityQuestionItem) baseItem;
                    if (mOnHotQuestionClickListener != null) {
                        mOnHotQuestionClickListener.onQuestionItemClick(questionItem);
                    }
                }
            }
        });

        // Without a moreUrl, the listener is removed so a reused card cannot open the previous
        // card's link.
        if (!TextUtils.isEmpty(hotItem.moreUrl)) {
            moreView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnHotQuestionClickListener != null) {
                        mOnHotQuestionClickListener.onMoreClick(hotItem.moreUrl);
                    }
                }
            });
        } else {
            moreView.setOnClickListener(null);
        }
    }

    /**
     * Inner class so it can read the outer context, analytics and pageName.
     */
    class HotQuestionAdapter extends BaseRecyclerAdapter {
        private HotQuestionAdapter(RecyclerView recyclerView) {
            super(recyclerView);
        }

        @Override
        public void onBindViewHolder(BaseRecyclerHolder holder, int position) {
            super.onBindViewHolder(holder, position);
            int itemType = getItemViewType(position);
            BaseItem baseItem = getItem(position);
            // The instanceof check keeps the cast safe when the holder came from the fallback
            // branch of onCreateViewHolder.
            if (itemType == 1 && holder instanceof QuestionHolder) {
                CommunityQuestionItem questionItem = (CommunityQuestionItem) baseItem;
                QuestionHolder questionHolder = (QuestionHolder) holder;
                // bind runs before the image loads below because it sets the display sizes on the
                // avatar and on the first file item that the loader receives.
                questionHolder.bind((CommunityQuestionItem) baseItem);
                FileItem imageFileItem = null;
                // Only the first file is shown as the picture, and fitType 2 is set on it before
                // loading. With no files, imageFileItem stays null and that null is passed to the
                // loader.
                if (questionItem.fileItemList != null && !questionItem.fileItemList.isEmpty()) {
                    if (context != null) {
                        imageFileItem = questionItem.fileItemList.get(0);
                        if (imageFileItem != null) {
                            imageFileItem.fitType = 2;
                        }
                    }
                }

                FileItem avatarItem = ((CommunityQuestionItem) baseItem).avatarItem;
                if (context != null) {
                    ImageLoaderUtil.loadImage(context, imageFileItem, questionHolder.getPicTarget());
                    ImageLoaderUtil.loadImage(context, avatarItem, questionHolder.getAvatarTarget());
                }
            }
        }

        @Override
        public BaseRecyclerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == 1) {
                View view = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.community_single_hot_question_item_new, parent, false);
                return new QuestionHolder(view);
            }
            return new BaseRecyclerHolder(null);
        }

        /**
         * Reports an exposure with the item's tracking info each time a card enters the window, so
         * a card scrolled away and back is reported again.
         */
        @Override
        public void onViewAttachedToWindow(BaseRecyclerHolder holder) {
            super.onViewAttachedToWindow(holder);
            int position = holder.getAdapterPosition();
            // getAdapterPosition can be -1 or out of range while data is changing, so those cases
            // skip reporting.
            if (items == null || position < 0 || position >= items.size()) {
                return;
            }
            BaseItem item = items.get(position);
            String logTrackInfo = BaseItem.getLogTrackInfo(item);
            List<AdTrackApi> adTrackApiList = BaseItem.getAdTrackApiList(item);
            analytics.monitorLifeView(holder.itemView, pageName, logTrackInfo, adTrackApiList);
        }
    }

    public void setOnHotQuestionClickListener(OnHotQuestionClickListener onHotQuestionClickListener) {
        this.mOnHotQuestionClickListener = onHotQuestionClickListener;
    }

    public interface OnHotQuestionClickListener {
        void onQuestionItemClick(CommunityQuestionItem questionItem);
        void onMoreClick(String url);
    }

    /**
     * 重置recycleview的定位，暂时重置到0
     */
    public void resetRecyclerViewPosition() {
        try {
            if (questionList != null) {
                questionList.scrollToPosition(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Each holder keeps its own two image targets, so load results for one card go to that card's
     * views.
     */
    class QuestionHolder extends BaseRecyclerHolder {
        CommunityQuestionItem item;
        private MonitorTextView titleView;
        private ImageView avatarView;
        private MonitorTextView nameView;
        private MonitorTextView contentView;
        private ImageView ideaImageView;
        private FrameLayout imageContainer;
        /**
         * Saved in bind so the avatar error callback can choose a default picture by gender.
         */
        private String answererGender;

        private QuestionHolder(View itemView) {
            super(itemView);
            titleView = (MonitorTextView) findViewById(R.id.title_tv);
            avatarView = (ImageView) findViewById(R.id.iv_avatar);
            nameView = (MonitorTextView) findViewById(R.id.tv_username);
            contentView = (MonitorTextView) findViewById(R.id.content_tv);
            ideaImageView = (ImageView) findViewById(R.id.img_idea_item);
            imageContainer = (FrameLayout) findViewById(R.id.fl_img);
        }

        public void bind(CommunityQuestionItem question) {
            if (question == null) {
                return;
            }
            item = question;

            // Hidden at the start of every bind; only a successful picture load makes it visible
            // again, so cards with no picture or a failed load stay without the image area.
            DWViewUtils.setViewGone(imageContainer);
            // Sets the tracking info held by the base holder from the item's second tracking
            // field.
            logTrackInfo = question.logTrackInfoV2;
            titleView.setBTText(!TextUtils.isEmpty(question.questionTitle) ? question.questionTitle : "");
            nameView.setBTText(!TextUtils.isEmpty(question.answererName) ? question.answererName : "");
            contentView.setBTText(!TextUtils.isEmpty(question.answerContent) ? question.answerContent : "");
            answererGender = question.answererGender;
            ProviderCommunityUtils.setLevelLabel(nameView, question.level);

            // Makes the avatar load as a square of 16dp on each side.
            if (question.avatarItem != null) {
                question.avatarItem.isSquare = true;
                question.avatarItem.displayWidth = getResources().getDimensionPixelSize(R.dimen.dp_16);
                question.avatarItem.displayHeight = getResources().getDimensionPixelSize(R.dimen.dp_16);
            }

            FileItem fileItem = null;
            if (question.fileItemList != null && !question.fileItemList.isEmpty()) {
                fileItem = question.fileItemList.get(0);
            }

            // The picture's load size comes from fixed dimension resources, not from the view's
            // measured size.
            if (fileItem != null) {
                fileItem.displayHeight = context.getResources().getDimensionPixelOffset(R.dimen.community_single_question_pic_height);
                fileItem.displayWidth = context.getResources().getDimensionPixelOffset(R.dimen.community_single_question_pic_width);
            }

            // Both widths start from the card width resource: the title loses 32dp and the name
            // loses 56dp. For example, a 300px card at density 2 gives a titleWidth of 300 - 64 =
            // 236px.
            int titleWidth = context.getResources().getDimensionPixelOffset(R.dimen.community_hot_idea_item_width) - BTScreenUtils.dp2px(context, 32);
            int nameMaxWidth = context.getResources().getDimensionPixelOffset(R.dimen.community_hot_idea_item_width) - BTScreenUtils.dp2px(context, 56);
            // With an empty title, content lines, picture margin and name width are left as the
            // last bind set them.
            if (!TextUtils.isEmpty(question.questionTitle)) {
                Layout titleLayout = buildLayout(question.questionTitle, titleView, titleWidth);
                int line = titleLayout.getLineCount();
                // A wrapped title leaves room for 2 content lines and uses the two-line picture
                // margin. The name is then capped at 100dp when a picture file exists, and at
                // nameMaxWidth otherwise.
                if (line > 1) { // 大于1行
                    contentView.setLines(2);
                    RelativeLayout.LayoutParams imgParams = (RelativeLayout.LayoutParams) imageContainer.getLayoutParams();
                    imgParams.topMargin = context.getResources().getDimensionPixelOffset(R.dimen.community_single_question_pic_margin_of_line_2);
                    imageContainer.setLayoutParams(imgParams);
                    if (fileItem != null) {
                        nameView.setMaxWidth(BTScreenUtils.dp2px(context, 100));
                    } else {
                        nameView.setMaxWidth(nameMaxWidth);
                    }
                } else {
                    // A one-line title allows 3 content lines and uses the three-line picture
                    // margin.
                    contentView.setLines(3);
                    nameView.setMaxWidth(nameMaxWidth);
                    RelativeLayout.LayoutParams imgParams2 = (RelativeLayout.LayoutParams) imageContainer.getLayoutParams();
                    imgParams2.topMargin = context.getResources().getDimensionPixelOffset(R.dimen.community_single_question_pic_margin_of_line_3);
                    imageContainer.setLayoutParams(imgParams2);
                }
            }
        }

        /**
         * Lays the title out off-screen, after replacing smiley codes with image spans, using the
         * view's paint at the given width. The caller needs only the line count from it.
         */
        private Layout buildLayout(String text, TextView textView, int width) {
            SmileyParser.ReplaceEmoji re = SmileyParser.getInstance().replaceSmileySpans(getContext(),
                    getResources().getDimensionPixelOffset(R.dimen.community_smile_reply_width_nomal),
                    text);
            return new DynamicLayout(re.replaceCharSequence, textView.getPaint(), width, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0, true);
        }

        /**
         * On success the avatar drawable is shown. On error a default avatar is chosen from
         * answererGender, and placeholders are ignored.
         */
        private ITarget<Drawable> avatarTarget = new ITarget<Drawable>() {
            @Override
            public void loadResult(Drawable drawable, int reqWidth) {
                applyResult(drawable, reqWidth);
            }

            @Override
            public void loadError(Drawable drawable, int reqWidth) {
                if (ConfigUtils.isMan(answererGender)) {
                    avatarView.setImageResource(R.drawable.ic_relative_default_m);
                } else {
                    avatarView.setImageResource(R.drawable.ic_relative_default_f);
                }
            }

            @Override
            public void loadPlaceholder(Drawable drawable, int reqWidth) {

            }

            private void applyResult(Drawable drawable, int reqWidth) {
                avatarView.setImageDrawable(drawable);
            }
        };

        /**
         * A successful load shows the picture container, and an error hides it again.
         */
        private ITarget<Drawable> picTarget = new ITarget<Drawable>() {
            @Override
            public void loadResult(Drawable drawable, int reqWidth) {
                applyResult(drawable, reqWidth);
            }

            @Override
            public void loadError(Drawable drawable, int reqWidth) {
                DWViewUtils.setViewGone(imageContainer);
            }

            @Override
            public void loadPlaceholder(Drawable drawable, int reqWidth) {

            }

            private void applyResult(Drawable drawable, int reqWidth) {
                DWViewUtils.setViewVisible(imageContainer);
                ideaImageView.setImageDrawable(drawable);
            }
        };

        public ITarget<Drawable> getAvatarTarget() {
            return avatarTarget;
        }

        public ITarget<Drawable> getPicTarget() {
            return picTarget;
        }
    }
}
