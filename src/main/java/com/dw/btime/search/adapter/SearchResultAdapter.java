/*
 * Turns a mixed list of search results into RecyclerView rows: section titles, "more" links,
 * dividers, event cards, an ad banner, food, recipe, album, article and question-answer entries,
 * community posts, post tags, brand users, modules, a no-result row and a load-more footer.
 * onCreateViewHolder inflates a layout and creates a holder for each view type. onBindViewHolder
 * takes the item at the same position in items and passes it to that holder's setInfo. The current
 * query in matcherStr reaches the text-highlighting holders before they fill their views, so
 * highlight can color every match of it. Each row is reported to AliAnalytics with the page id
 * whenever it is attached, and the ad-close, post-click and brand-user callbacks are stored here
 * and handed to holders on bind.
 */
package com.dw.btime.search.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dw.btime.base_library.adapter.holder.BaseRecyclerImgHolder;
import com.dw.btime.base_library.adapter.holder.RecyclerMoreHolder;
import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.utils.BTScreenUtils;
import com.dw.btime.base_library.utils.DWViewUtils;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerAdapter;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.base_library.view.text.MonitorTextView;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.config.TitleItem;
import com.dw.btime.data.LanguageConfig;
import com.dw.btime.dto.file.FileData;
import com.dw.btime.idea.item.PTBrandUserItem;
import com.dw.btime.idea.item.PTPostItem;
import com.dw.btime.idea.item.PTPostTagItem;
import com.dw.btime.idea.item.PTSearchModuleItem;
import com.dw.btime.module.qbb_fun.imageloader.ImageLoaderUtil;
import com.dw.btime.module.qbb_fun.utils.FileDataUtils;
import com.dw.btime.parent.R;
import com.dw.btime.parent.utils.IdeaViewUtils;
import com.dw.btime.search.adapter.holder.PTSearchBranUserHolder;
import com.dw.btime.search.adapter.holder.PTSearchModuleHolder;
import com.dw.btime.search.adapter.holder.PTSearchPostHolder;
import com.dw.btime.search.adapter.holder.PTSearchPostTagHolder;
import com.dw.btime.search.controller.fragment.SearchResultFragment;
import com.dw.btime.search.view.ChildRearingSearchCanEatItemView;
import com.dw.btime.treasury.item.TreasuryAdBannerItem;
import com.dw.btime.treasury.item.TreasuryAlbumItem;
import com.dw.btime.treasury.item.TreasuryArticleItem;
import com.dw.btime.treasury.item.TreasuryEventItem;
import com.dw.btime.treasury.item.TreasuryQuestionAnswerItem;
import com.dw.btime.treasury.item.TreasuryRecipeItem;
import com.dw.btime.treasury.view.TreasuryEventFeedbackItem;
import com.dw.btime.treasury.view.TreasuryEventFeedbackItemView;
import com.dw.btime.treasury.view.TreasuryFoodItem;
import com.dw.core.imageloader.request.target.ITarget;
import com.dw.core.utils.ArrayUtils;
import com.dw.core.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Depends on the items list and the view-type lookup of BaseRecyclerAdapter. onBindViewHolder and
 * reportItemView both read items.get(position), so list indexes must match adapter positions.
 */
public class SearchResultAdapter extends BaseRecyclerAdapter {
    /**
     * View-type codes switched on in onCreateViewHolder and onBindViewHolder. They must stay
     * distinct, and any code not listed here falls through to the base adapter's holder.
     */
    public static final int TYPE_SEARCH_TYPE_TITTLE = 0;
    public static final int TYPE_SEARCH_TYPE_MORE = 1;
    public static final int TYPE_SEARCH_TYPE_DIV = 2;
    public static final int TYPE_SEARCH_EVENT = 3;
    public static final int TYPE_SEARCH_AD_BANNER = 4;
    public static final int TYPE_SEARCH_FOOD = 5;
    public static final int TYPE_SEARCH_RECIPE = 6;
    public static final int TYPE_SEARCH_ALBUM = 7;
    public static final int TYPE_SEARCH_ARTICLE = 8;
    public static final int TYPE_SEARCH_QUESTION_ANSWER = 9;
    public static final int TYPE_SEARCH_NO_RESULT = 10;
    public static final int TYPE_LOAD_MORE = 11;
    public static final int TYPE_SEARCH_COMMUNITY_POST = 12;
    public static final int TYPE_SEARCH_COMMUNITY_POST_TAG = 13;
    public static final int TYPE_SEARCH_BRAND_USER = 14;
    public static final int TYPE_SEARCH_MODULE = 15;
    /**
     * Current search query. It starts empty, so highlight returns text unstyled until
     * setMatcherStr is called. The static holders get a copy of it on each bind, while the inner
     * ActivityViewHolder and AdBannerViewHolder read this field directly.
     */
    private String matcherStr = "";
    /**
     * Page id sent to AliAnalytics with each attached row. setPageNameId changes it only for rows
     * reported after the call.
     */
    private String pageNameId;

    /**
     * The three listeners are kept on the adapter and passed to the matching holder on every bind.
     * A listener set after rows are already bound reaches those rows only once they are rebound.
     */
    private OnAdCloseCallback adCloseCallback;
    private PTSearchBranUserHolder.OnBrandUserClickCallback brandUserClickCallback;
    private PTSearchPostHolder.OnClickCallback postClickCallback;

    public SearchResultAdapter(String pageNameId, RecyclerView recyclerView) {
        super(recyclerView);
        this.pageNameId = pageNameId;
    }

    public void setPageNameId(String pageNameId) {
        this.pageNameId = pageNameId;
    }

    public void setOnAdCloseCallback(OnAdCloseCallback adCloseCallback) {
        this.adCloseCallback = adCloseCallback;
    }

    public void setOnBrandUserClickCallback(PTSearchBranUserHolder.OnBrandUserClickCallback callback) {
        this.brandUserClickCallback = callback;
    }

    public void setOnClickCallback(PTSearchPostHolder.OnClickCallback callback) {
        this.postClickCallback = callback;
    }

    /**
     * Runs whenever a holder is attached to the window, not only on first bind. A row scrolled out
     * and back in is therefore reported again.
     */
    @Override
    public void onViewAttachedToWindow(BaseRecyclerHolder holder) {
        super.onViewAttachedToWindow(holder);
        reportItemView(holder);
    }

    @Override
    public BaseRecyclerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = null;
        // Each case inflates its own layout with attachToRoot false and wraps it in the holder
        // that knows that layout's view ids.
        switch (viewType) {
            case TYPE_SEARCH_TYPE_TITTLE:
                view = inflater.inflate(R.layout.treasury_search_title_item_view, parent, false);
                return new TitleViewHolder(view);
            case TYPE_SEARCH_TYPE_MORE:
                view = inflater.inflate(R.layout.parent_item_search_type_more, parent, false);
                return new TypeMoreViewHolder(view);
            case TYPE_SEARCH_TYPE_DIV:
                view = inflater.inflate(R.layout.item_search_type_div, parent, false);
                return new BaseRecyclerHolder(view);
            case TYPE_SEARCH_EVENT:
                view = inflater.inflate(R.layout.item_search_activity, parent, false);
                return new ActivityViewHolder(view);
            case TYPE_SEARCH_AD_BANNER:
                view = inflater.inflate(R.layout.item_search_ad_banner, parent, false);
                return new AdBannerViewHolder(view);
            case TYPE_SEARCH_FOOD:
                view = inflater.inflate(R.layout.item_search_can_eat, parent, false);
                return new SearchCanEatViewHolder(view);
            case TYPE_SEARCH_RECIPE:
                view = inflater.inflate(R.layout.item_search_cookbook, parent, false);
                return new SearchCookbookViewHolder(view);
            case TYPE_SEARCH_ALBUM:
                view = inflater.inflate(R.layout.item_search_baby_listen, parent, false);
                return new SearchBabyListenViewHolder(view);
            case TYPE_SEARCH_ARTICLE:
                view = inflater.inflate(R.layout.item_search_knowledge, parent, false);
                return new SearchKnowledgeViewHolder(view);
            case TYPE_SEARCH_QUESTION_ANSWER:
                view = inflater.inflate(R.layout.item_search_question_answer, parent, false);
                return new SearchQuestionAnswerViewHolder(view);
            case TYPE_SEARCH_NO_RESULT:
                view = inflater.inflate(R.layout.item_search_no_result, parent, false);
                return new SearchNoResultHolder(view);
            case TYPE_LOAD_MORE:
                view = inflater.inflate(R.layout.list_load_more, parent, false);
                // Replaces the inflated layout params so the load-more footer spans the full list
                // width and wraps its height, whatever the layout's root declares.
                view.setLayoutParams(new RecyclerView.LayoutParams(
                        RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
                return new RecyclerMoreHolder(view);
            case TYPE_SEARCH_COMMUNITY_POST:
                view = inflater.inflate(R.layout.item_search_post, parent, false);
                return new PTSearchPostHolder(view);
            case TYPE_SEARCH_COMMUNITY_POST_TAG:
                view = inflater.inflate(R.layout.item_search_post_tag, parent, false);
                return new PTSearchPostTagHolder(view);
            case TYPE_SEARCH_BRAND_USER:
                view = inflater.inflate(R.layout.item_search_brand_user, parent, false);
                return new PTSearchBranUserHolder(view);
            case TYPE_SEARCH_MODULE:
                view = inflater.inflate(R.layout.item_search_module, parent, false);
                return new PTSearchModuleHolder(view);
            default:
                break;
        }
        // Unknown view types fall back to the holder created by the base adapter.
        return super.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(BaseRecyclerHolder holder, int position) {
        // The base bind runs first. The range check then skips a position that no longer exists in
        // items, and in that case nothing more is bound.
        super.onBindViewHolder(holder, position);
        if (ArrayUtils.inRange(items, position)) {
            BaseItem item = items.get(position);
            // Most cases cast the item without checking, so the item at a position must be of the
            // class that matches its view type, or a ClassCastException is thrown. The bind
            // helpers below use instanceof checks and skip a mismatch instead. Divider, no-result
            // and load-more rows get nothing beyond the base bind.
            switch (holder.getItemViewType()) {
                case TYPE_SEARCH_TYPE_TITTLE:
                    bindTitle((TitleViewHolder) holder, item);
                    break;
                case TYPE_SEARCH_TYPE_MORE:
                    SearchResultFragment.ResultItem resultItem = (SearchResultFragment.ResultItem) item;
                    ((TypeMoreViewHolder) holder).setType(resultItem.getSearchType());
                    break;
                case TYPE_SEARCH_EVENT:
                    TreasuryEventItem eventItem = (TreasuryEventItem) item;
                    ((ActivityViewHolder) holder).setInfo(eventItem);
                    break;
                case TYPE_SEARCH_AD_BANNER:
                    TreasuryAdBannerItem bannerItem = (TreasuryAdBannerItem) item;
                    ((AdBannerViewHolder) holder).setInfo(bannerItem);
                    ((AdBannerViewHolder) holder).setAdCloseCallback(adCloseCallback);
                    break;
                case TYPE_SEARCH_FOOD:
                    TreasuryFoodItem foodItem = (TreasuryFoodItem) item;
                    ((SearchCanEatViewHolder) holder).setMatcherStr(matcherStr);
                    ((SearchCanEatViewHolder) holder).setInfo(foodItem);
                    break;
                case TYPE_SEARCH_RECIPE:
                    TreasuryRecipeItem recipeItem = (TreasuryRecipeItem) item;
                    ((SearchCookbookViewHolder) holder).setMatcherStr(matcherStr);
                    ((SearchCookbookViewHolder) holder).setInfo(recipeItem);
                    break;
                case TYPE_SEARCH_ALBUM:
                    TreasuryAlbumItem albumItem = (TreasuryAlbumItem) item;
                    ((SearchBabyListenViewHolder) holder).setMatcherStr(matcherStr);
                    ((SearchBabyListenViewHolder) holder).setInfo(albumItem);
                    break;
                case TYPE_SEARCH_ARTICLE:
                    TreasuryArticleItem articleItem = (TreasuryArticleItem) item;
                    ((SearchKnowledgeViewHolder) holder).setMatcherStr(matcherStr);
                    ((SearchKnowledgeViewHolder) holder).setInfo(articleItem);
                    break;
                case TYPE_SEARCH_QUESTION_ANSWER:
                    TreasuryQuestionAnswerItem questionAnswerItem = (TreasuryQuestionAnswerItem) item;
                    ((SearchQuestionAnswerViewHolder) holder).setMatcherStr(matcherStr);
                    ((SearchQuestionAnswerViewHolder) holder).setInfo(questionAnswerItem);
                    break;
                case TYPE_SEARCH_COMMUNITY_POST:
                    bindPost(holder, item);
                    break;
                case TYPE_SEARCH_COMMUNITY_POST_TAG:
                    bindPostTag(holder, item);
                    break;
                case TYPE_SEARCH_BRAND_USER:
                    bindBrandUser(holder, item);
                    break;
                case TYPE_SEARCH_MODULE:
                    bindModule(holder, item);
                    break;
            }
        }
    }

    /**
     * A null or empty title is shown as an empty string, so a recycled title row never keeps its
     * old text. A non-TitleItem is ignored.
     */
    private void bindTitle(TitleViewHolder holder, BaseItem item) {
        if (item instanceof TitleItem) {
            TitleItem titleItem = (TitleItem) item;
            holder.setTitle(TextUtils.isEmpty(titleItem.title) ? "" : titleItem.title);
        }
    }

    /**
     * Binds only when both the item and the holder have the expected classes. Otherwise the row is
     * left as the base bind left it. The query is handed over before setInfo, as with the other
     * highlighting holders.
     */
    private void bindPostTag(BaseRecyclerHolder holder, BaseItem item) {
        if (item instanceof PTPostTagItem && holder instanceof PTSearchPostTagHolder) {
            PTPostTagItem itemTag = (PTPostTagItem) item;
            PTSearchPostTagHolder pTPostTagSearchHolder = (PTSearchPostTagHolder) holder;
            pTPostTagSearchHolder.setMatcherStr(matcherStr);
            pTPostTagSearchHolder.setInfo(itemTag);
        }
    }

    /**
     * Same instanceof guard as bindPostTag. The query and the adapter's post click callback are
     * given to the holder before setInfo fills the row.
     */
    private void bindPost(BaseRecyclerHolder holder, BaseItem item) {
        if (item instanceof PTPostItem && holder instanceof PTSearchPostHolder) {
            PTPostItem itemPost = (PTPostItem) item;
            PTSearchPostHolder searchPostHolder = (PTSearchPostHolder) holder;
            searchPostHolder.setMatcherStr(matcherStr);
            searchPostHolder.setOnClickCallback(postClickCallback);
            searchPostHolder.setInfo(itemPost);
        }
    }

    /**
     * Same guard. The brand-user click callback and the query are passed in before setInfo.
     */
    private void bindBrandUser(BaseRecyclerHolder holder, BaseItem item) {
        if (item instanceof PTBrandUserItem && holder instanceof PTSearchBranUserHolder) {
            PTBrandUserItem itemUser = (PTBrandUserItem) item;
            PTSearchBranUserHolder holder1 = (PTSearchBranUserHolder) holder;
            holder1.setOnBrandUserClickCallback(brandUserClickCallback);
            holder1.setMatcherStr(matcherStr);
            holder1.setInfo(itemUser);
        }
    }

    /**
     * Module rows receive only the item. No query and no callback are passed to them.
     */
    private void bindModule(BaseRecyclerHolder holder, BaseItem item) {
        if (item instanceof PTSearchModuleItem && holder instanceof PTSearchModuleHolder) {
            PTSearchModuleItem itemTag = (PTSearchModuleItem) item;
            PTSearchModuleHolder moduleHolder = (PTSearchModuleHolder) holder;
            moduleHolder.setInfo(itemTag);
        }
    }


    /**
     * Static because it needs nothing from the adapter. It only sets the section title text.
     */
    static class TitleViewHolder extends BaseRecyclerHolder {
        private TextView titleView;

        TitleViewHolder(View itemView) {
            super(itemView);
            this.titleView = itemView.findViewById(R.id.title_tv);
        }

        void setTitle(String title) {
            titleView.setText(title);
        }
    }

    /**
     * Inner, not static, so setType can call the adapter's buildMoreTitle, which turns the group's
     * search type code into the label text.
     */
    class TypeMoreViewHolder extends BaseRecyclerHolder {
        private TextView titleView;

        TypeMoreViewHolder(View itemView) {
            super(itemView);
            this.titleView = itemView.findViewById(R.id.tv_itemSearchTypeMore_tittle);
        }

        void setType(int type) {
            titleView.setText(buildMoreTitle(titleView.getContext(), type));
        }
    }

    /**
     * Inner class, so highlight reads the adapter's current matcherStr directly instead of a copy
     * kept per holder.
     */
    class  ActivityViewHolder  extends BaseRecyclerImgHolder{
        private ImageView imageView;
        private TextView titleView;
        private TextView peopleSumView;
        private RelativeLayout useLayout;
        private LinearLayout feedbackList;

        ActivityViewHolder(View itemView) {
            super(itemView);
            this.imageView = itemView.findViewById(R.id.iv_itemSearchActivity_img);
            this.titleView = itemView.findViewById(R.id.tv_itemSearchActivity_tittle);
            this.peopleSumView = itemView.findViewById(R.id.tv_itemSearchActivity_peopleSum);
            this.useLayout = itemView.findViewById(R.id.rl_itemSearchActivity_use);
            this.feedbackList = itemView.findViewById(R.id.ll_itemSearchActivity_feedBackList);
        }

        public void setInfo(TreasuryEventItem item) {
            if (item != null) {
                // Both the display title and des are highlighted with the same query.
                titleView.setText(highlight(item.displayTitle, matcherStr));
                peopleSumView.setText(highlight(item.des , matcherStr));

                FileItem fileItem = null;
                // Only the first file is shown.
                if (item.fileItemList != null && !item.fileItemList.isEmpty()) {
                    fileItem = item.fileItemList.get(0);

                }

                // The index and display size are written into the shared FileItem before loading.
                // Both sides come from search_activity_img_width, so the image is requested as a
                // square.
                if (fileItem != null) {
                    fileItem.index = 0;
                    fileItem.displayWidth =  imageView.getContext().getResources().getDimensionPixelOffset(R.dimen.search_activity_img_width);
                    fileItem.displayHeight =  imageView.getContext().getResources().getDimensionPixelOffset(R.dimen.search_activity_img_width);
                }
                // loadImage is called whether or not a file was found.
                ImageLoaderUtil.loadImage(imageView.getContext(), fileItem, imageView);

                // The feedback container is emptied first because holders are recycled. Without
                // this, feedback views from earlier rows would pile up. Each feedback item then
                // gets its own inflated view, and the use section is hidden when the list is null
                // or empty.
                feedbackList.removeAllViews();
                if (item.eventFeedbackList != null && !item.eventFeedbackList.isEmpty()) {
                    IdeaViewUtils.setViewVisible(useLayout);
                    for (TreasuryEventFeedbackItem feedbackItem : item.eventFeedbackList) {
                        TreasuryEventFeedbackItemView view =  (TreasuryEventFeedbackItemView)LayoutInflater.from(feedbackList.getContext())
                                .inflate(R.layout.treasury_search_event_feedback, feedbackList, false);
                        view.setInfo(feedbackItem);
                        feedbackList.addView(view);
                    }
                } else {
                    IdeaViewUtils.setViewGone(useLayout);
                }

            }
        }

    }

    /**
     * Inner class that reads the adapter's matcherStr. It keeps its own adCloseCallback copy,
     * which onBindViewHolder sets after setInfo.
     */
    class AdBannerViewHolder extends BaseRecyclerHolder{

        private TextView titleView;
        private ImageView imageView;
        private TextView tagView;
        private ImageView closeView;
        private OnAdCloseCallback adCloseCallback;

        public AdBannerViewHolder(View itemView) {
            super(itemView);
            this.titleView = itemView.findViewById(R.id.tv_itemSearchAdBanner_tittle);
            this.imageView = itemView.findViewById(R.id.iv_itemSearchAdBanner_img);
            this.tagView = itemView.findViewById(R.id.tv_ad_tag);
            this.closeView = itemView.findViewById(R.id.img_ad_close);
        }

        public void setInfo(TreasuryAdBannerItem item) {
            if (item == null) {
                return;
            }
            // The button title is used as the tag text when present. The advertisement string is
            // the fallback for a null or empty one.
            if (!TextUtils.isEmpty(item.btnTitle)) {
                tagView.setText(item.btnTitle);
            } else {
                tagView.setText(getResources().getString(R.string.advertisement));
            }
            // Resets to the thumb color so a recycled row does not show the previous banner while
            // the new one loads.
            imageView.setImageResource(R.color.thumb_color);
            titleView.setText(highlight(item.displayTitle, matcherStr));

            // A new listener is installed on every bind. It checks adCloseCallback only when
            // clicked, so with no callback set the close button does nothing.
            closeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (adCloseCallback != null) {
                        adCloseCallback.onAdClose();
                    }
                }
            });

            // The default size is the screen width minus 16dp on each side, with height at 0.4 of
            // the width. Example: a 1080px screen at density 3 gives 1080 - 48*2 = 984 wide and
            // (int)(984*0.4) = 393 high.
            if (item.fileItemList != null && !item.fileItemList.isEmpty()) {
                FileItem fileItem = item.fileItemList.get(0);
                fileItem.index = 0;
                fileItem.displayWidth = BTScreenUtils.getScreenWidth(imageView.getContext()) - BTScreenUtils.dp2px(imageView.getContext(), 16) * 2;
                fileItem.displayHeight = (int) (fileItem.displayWidth * 0.4f);
                // When the file's JSON yields size data with a positive width, the height follows
                // the image's own ratio instead. Example: a 600x300 image on the same screen gives
                // ratio 0.5, so 984 wide and 492 high. The parsed FileData is kept on the
                // FileItem, so later binds skip createFileData.
                if (!TextUtils.isEmpty(fileItem.gsonData)) {
                    if (fileItem.fileData == null) {
                        fileItem.fileData = FileDataUtils.createFileData(fileItem.gsonData);
                    }
                    if (fileItem.fileData != null) {
                        FileData data = (FileData) fileItem.fileData;
                        if (data.getWidth() != null && data.getHeight() != null && data.getWidth() > 0) {
                            float imgRatio = (float) data.getHeight() / data.getWidth();
                            fileItem.displayWidth = BTScreenUtils.getScreenWidth(imageView.getContext()) - BTScreenUtils.dp2px(imageView.getContext(), 16) * 2;
                            fileItem.displayHeight = (int) (fileItem.displayWidth * imgRatio);
                        }
                        // Stores the adjusted FileItem back at index 0. The loader below reads it
                        // from there.
                        item.fileItemList.set(0, fileItem);
                    }
                }

                // The ImageView is resized to the computed size, so the row's layout matches the
                // requested image before the drawable arrives.
                ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
                layoutParams.width = fileItem.displayWidth;
                layoutParams.height = fileItem.displayHeight;
                imageView.setLayoutParams(layoutParams);

                ImageLoaderUtil.loadImage(imageView.getContext(), item.fileItemList.get(0), imageTarget);
            } else {
                ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
                layoutParams.width = BTScreenUtils.getScreenWidth(imageView.getContext()) - BTScreenUtils.dp2px(imageView.getContext(), 16) * 2;
                layoutParams.height = (int) (layoutParams.width * 0.4f);
                imageView.setLayoutParams(layoutParams);
            }
        }

        /**
         * Banner image target. The placeholder and a null result show the thumb color, a real
         * drawable replaces it, and an error changes nothing, so the thumb color from setInfo
         * remains.
         */
        private ITarget<Drawable> imageTarget = new ITarget<Drawable>() {
            @Override
            public void loadResult(Drawable result, int status) {
                applyDrawable(result, status);
            }

            @Override
            public void loadPlaceholder(Drawable placeholder, int status) {
                imageView.setImageResource(R.color.thumb_color);
            }

            @Override
            public void loadError(Drawable errorResult, int status) {

            }

            public void applyDrawable(Drawable drawable, int status) {
                if (imageView == null) {
                    return;
                }

                if (drawable != null) {
                    imageView.setImageDrawable(drawable);
                } else {
                    imageView.setImageResource(R.color.thumb_color);
                }
            }
        };

        public void setAdCloseCallback(OnAdCloseCallback adCloseCallback) {
            this.adCloseCallback = adCloseCallback;
        }
    }

    /**
     * Called with no arguments when a banner's close button is clicked. The receiver gets no item
     * or position from this call.
     */
    public interface OnAdCloseCallback {
        void onAdClose();
    }

    /**
     * Static holder that passes the food item, together with the query it was last given, to the
     * custom can-eat view, which does the rendering.
     */
    public static class SearchCanEatViewHolder extends BaseRecyclerHolder {
        private ChildRearingSearchCanEatItemView canEatView;
        private String matcherStr;

        public SearchCanEatViewHolder(View itemView) {
            super(itemView);
            canEatView = itemView.findViewById(R.id.canEatView_itemSearchCanEat);
        }

        public void setMatcherStr(String matcherStr) {
            this.matcherStr = matcherStr;
        }

        public void setInfo(TreasuryFoodItem item) {
            canEatView.setInfo(item, matcherStr);
        }
    }

    /**
     * Static recipe holder. setMatcherStr must be called before setInfo, because setInfo reads
     * that copy.
     */
    public static class SearchCookbookViewHolder extends BaseRecyclerHolder {
        private ImageView imageView;
        private TextView titleView;
        private TextView descView;
        private View dividerView;
        private String matcherStr;
        private ImageView videoIcon;

        public SearchCookbookViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.iv_itemSearchCookbook_img);
            titleView = itemView.findViewById(R.id.tv_itemSearchCookbook_tittle);
            descView = itemView.findViewById(R.id.tv_itemSearchCookbook_des);
            dividerView = itemView.findViewById(R.id.view_itemSearchCookbook_div);
            videoIcon =itemView.findViewById(R.id.iv_video);
        }

        public void setMatcherStr(String matcherStr) {
            this.matcherStr = matcherStr;
        }

        public void setInfo(TreasuryRecipeItem item) {
            if (item != null) {
                // The divider is shown for every entry except the one flagged first.
                if (!item.first) {
                    IdeaViewUtils.setViewVisible(dividerView);
                } else {
                    IdeaViewUtils.setViewGone(dividerView);
                }
                // The video icon follows isVideo on every bind, so a recycled row cannot keep a
                // stale icon.
                if(item.isVideo){
                    IdeaViewUtils.setViewVisible(videoIcon);
                }else {
                    IdeaViewUtils.setViewGone(videoIcon);
                }
                // An empty title hides its view instead of leaving a blank line.
                if (TextUtils.isEmpty(item.title)) {
                    IdeaViewUtils.setViewGone(titleView);
                } else {
                    IdeaViewUtils.setViewVisible(titleView);
                    titleView.setText(highlight(item.title, matcherStr));
                }

                // The description is constant followed by keywords. Passing the constant's length
                // as offset leaves any match that starts inside the constant uncolored. Example: a
                // constant of length 4 followed by "egg soup" with query "egg" gives a match
                // starting at 4, which is colored because 4 >= 4.
                if (TextUtils.isEmpty(item.keywords) && TextUtils.isEmpty(item.constant)) {
                    IdeaViewUtils.setViewGone(descView);
                } else {
                    IdeaViewUtils.setViewVisible(descView);
                    int constantLength = TextUtils.isEmpty(item.constant) ? 0 : item.constant.length();
                    descView.setText(highlight(item.constant + item.keywords, matcherStr, constantLength));
                }

                FileItem fileItem = null;
                if (item.fileItemList != null && !item.fileItemList.isEmpty()) {
                    fileItem = item.fileItemList.get(0);
                }

                // Size comes from the cookbook dimension resources and is written into the
                // FileItem in place before the load request.
                if (fileItem != null) {
                    fileItem.displayWidth = imageView.getContext().getResources().getDimensionPixelOffset(R.dimen.search_cookbook_img_width);
                    fileItem.displayHeight = imageView.getContext().getResources().getDimensionPixelOffset(R.dimen.search_cookbook_img_height);
                }
                ImageLoaderUtil.loadImage(imageView.getContext(), fileItem, imageView);
            }
        }
    }

    /**
     * Static album holder. It needs the same order as the others: query first, then setInfo.
     */
    public static class SearchBabyListenViewHolder extends BaseRecyclerHolder {
        private ImageView imageView;
        private TextView titleView;
        private TextView descView;
        private String matcherStr;

        public SearchBabyListenViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.iv_itemSearchBabyListen_img);
            titleView = itemView.findViewById(R.id.tv_itemSearchBabyListen_tittle);
            descView = itemView.findViewById(R.id.tv_itemSearchBabyListen_desc);
        }

        public void setMatcherStr(String matcherStr) {
            this.matcherStr = matcherStr;
        }

        public void setInfo(TreasuryAlbumItem item) {
            if (item != null) {
                // A missing title shows as empty text. Unlike the recipe and article rows, the
                // title view is never hidden here.
                String title = TextUtils.isEmpty(item.title) ? "" : item.title;
                titleView.setText(highlight(title, matcherStr));

                // Same description rule as the recipe row: constant plus keywords, with matches
                // inside the constant left uncolored.
                if (TextUtils.isEmpty(item.keywords) && TextUtils.isEmpty(item.constant)) {
                    IdeaViewUtils.setViewGone(descView);
                } else {
                    IdeaViewUtils.setViewVisible(descView);
                    int constantLength = TextUtils.isEmpty(item.constant) ? 0 : item.constant.length();
                    descView.setText(highlight(item.constant + item.keywords, matcherStr, constantLength));
                }

                FileItem fileItem = null;
                if (item.fileItemList != null && !item.fileItemList.isEmpty()) {
                    fileItem = item.fileItemList.get(0);

                }

                // Album images are sized from the baby-listen dimension resources before loading.
                if (fileItem != null) {
                    fileItem.index = 0;
                    fileItem.displayWidth =  imageView.getContext().getResources().getDimensionPixelOffset(R.dimen.search_baby_listen_img_width);
                    fileItem.displayHeight =  imageView.getContext().getResources().getDimensionPixelOffset(R.dimen.search_baby_listen_img_height);
                }
                ImageLoaderUtil.loadImage(imageView.getContext(), fileItem, imageView);
            }
        }
    }

    /**
     * Static article holder, with the same divider, title and description rules as the recipe row
     * but without a video icon.
     */
    public static class SearchKnowledgeViewHolder extends BaseRecyclerHolder {
        private ImageView imageView;
        private TextView titleView;
        private TextView descView;
        private View dividerView;
        private String matcherStr;

        public SearchKnowledgeViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.iv_itemSearchKnowledge_img);
            titleView = itemView.findViewById(R.id.tv_itemSearchKnowledge_tittle);
            descView = itemView.findViewById(R.id.tv_itemSearchKnowledge_des);
            dividerView = itemView.findViewById(R.id.view_itemSearchKnowledge_div);
        }

        public void setMatcherStr(String matcherStr) {
            this.matcherStr = matcherStr;
        }

        public void setInfo(TreasuryArticleItem item) {
            if (item != null) {
                if (!item.first) {
                    IdeaViewUtils.setViewVisible(dividerView);
                } else {
                    IdeaViewUtils.setViewGone(dividerView);
                }
                if (TextUtils.isEmpty(item.title)) {
                    IdeaViewUtils.setViewGone(titleView);
                } else {
                    IdeaViewUtils.setViewVisible(titleView);
                    titleView.setText(highlight(item.title, matcherStr));
                }

                if (TextUtils.isEmpty(item.keywords) && TextUtils.isEmpty(item.constant)) {
                    IdeaViewUtils.setViewGone(descView);
                } else {
                    IdeaViewUtils.setViewVisible(descView);
                    int constantLength = TextUtils.isEmpty(item.constant) ? 0 : item.constant.length();
                    descView.setText(highlight(item.constant + item.keywords, matcherStr, constantLength));
                }

                FileItem fileItem = null;
                // Reads files through getFileItemList() instead of the field the other holders
                // use.
                if (item.getFileItemList() != null && !item.getFileItemList().isEmpty()) {
                    fileItem = item.getFileItemList().get(0);
                }

                if (fileItem != null) {
                    fileItem.index = 0;
                    fileItem.displayWidth = imageView.getContext().getResources().getDimensionPixelOffset(R.dimen.search_knowledge_img_width);
                    fileItem.displayHeight = imageView.getContext().getResources().getDimensionPixelOffset(R.dimen.search_knowledge_img_height);
                }
                ImageLoaderUtil.loadImage(imageView.getContext(), fileItem, imageView);
            }
        }
    }

    /**
     * Static question-answer holder that writes text through setBTText on MonitorTextView and
     * loads its thumbnail through its own target.
     */
    public static class SearchQuestionAnswerViewHolder extends BaseRecyclerHolder {
        private MonitorTextView questionView;
        private MonitorTextView answerView;
        private View dividerView;
        private FrameLayout imageContainer;
        private ImageView thumbView;
        private ImageView videoFlagView;
        private String matcherStr;

        public SearchQuestionAnswerViewHolder(View itemView) {
            super(itemView);
            questionView = itemView.findViewById(R.id.tv_itemSearchQuestionAnswer_question);
            answerView = itemView.findViewById(R.id.tv_itemSearchQuestionAnswer_answer);
            dividerView = itemView.findViewById(R.id.view_itemSearchQuestionAnswer_div);
            imageContainer = itemView.findViewById(R.id.fl_img);
            thumbView = itemView.findViewById(R.id.iv_thumb);
            videoFlagView = itemView.findViewById(R.id.video_flag);
        }

        public void setMatcherStr(String matcherStr) {
            this.matcherStr = matcherStr;
        }

        public void setInfo(TreasuryQuestionAnswerItem item) {
            if (item != null) {
                if (!item.first) {
                    IdeaViewUtils.setViewVisible(dividerView);
                } else {
                    IdeaViewUtils.setViewGone(dividerView);
                }
                // An empty title clears the question text, so a recycled row does not keep the
                // previous question.
                if (!TextUtils.isEmpty(item.title)) {
                    questionView.setBTText(highlight(item.title, matcherStr));
                } else {
                    questionView.setBTText("");
                }

                // The answer line appears only when both the answer and the replier are non-empty.
                // It reads as the replier, a full-width colon, and then the answer with the query
                // colored. The inner checks repeat the outer condition, so in this branch both are
                // always true.
                if (TextUtils.isEmpty(item.answer) || TextUtils.isEmpty(item.replier)) {
                    answerView.setVisibility(View.GONE);
                } else {
                    SpannableStringBuilder builder = new SpannableStringBuilder("");
                    answerView.setVisibility(View.VISIBLE);
                    if (!TextUtils.isEmpty(item.replier)) {
                        builder = new SpannableStringBuilder(item.replier + "：");
                    }

                    if (!TextUtils.isEmpty(item.answer) && !TextUtils.isEmpty(item.replier)) {
                        answerView.setBTText(builder.append(highlight(item.answer, matcherStr)));
                    }
                }

                // Only the first file of the full list is shown, requested at 110x74 dp. The video
                // flag follows that file's isVideo, and the whole image frame is hidden when there
                // are no files.
                if (item.getAllFileList() != null && !item.getAllFileList().isEmpty()) {
                    DWViewUtils.setViewVisible(imageContainer);
                    FileItem fileItem = item.getAllFileList().get(0);
                    if (fileItem != null) {
                        fileItem.displayWidth = ScreenUtils.dp2px(getContext(), 110);
                        fileItem.displayHeight = ScreenUtils.dp2px(getContext(), 74);
                        if (fileItem.isVideo) {
                            DWViewUtils.setViewVisible(videoFlagView);
                        } else {
                            DWViewUtils.setViewGone(videoFlagView);
                        }
                    }
                    // Loads through imageTarget, so the drawable lands in thumbView and not in the
                    // frame.
                    ImageLoaderUtil.loadImage(getContext(), fileItem, imageTarget);
                } else {
                    DWViewUtils.setViewGone(imageContainer);
                }
            }
        }

        /**
         * The placeholder, an error and a null result all show the thumb color. A real drawable
         * replaces it.
         */
        private ITarget<Drawable> imageTarget = new ITarget<Drawable>() {
            @Override
            public void loadResult(Drawable result, int status) {
                applyDrawable(result, status);
            }

            @Override
            public void loadPlaceholder(Drawable placeholder, int status) {
                thumbView.setImageResource(R.color.thumb_color);
            }

            @Override
            public void loadError(Drawable errorResult, int status) {
                thumbView.setImageResource(R.color.thumb_color);
            }

            public void applyDrawable(Drawable drawable, int status) {
                if (thumbView == null) {
                    return;
                }

                if (drawable != null) {
                    thumbView.setImageDrawable(drawable);
                } else {
                    thumbView.setImageResource(R.color.thumb_color);
                }
            }
        };
    }

    /**
     * No case in onBindViewHolder sets noResultView. The row gets only the base bind.
     */
    public static class SearchNoResultHolder extends BaseRecyclerHolder {
        private TextView noResultView;

        SearchNoResultHolder(View itemView) {
            super(itemView);
            noResultView = itemView.findViewById(R.id.tv_itemSearchNoResult);
        }
    }

    /**
     * getAdapterPosition can return -1 (NO_POSITION) for a holder whose position is not known yet.
     * The range check skips that value and any index past the end of items.
     */
    private void reportItemView(BaseRecyclerHolder holder) {

        int position = holder.getAdapterPosition();
        BaseItem item = null;
        if (position >= 0 && position < items.size()) {
            item = items.get(position);
        }
        if (item != null) {
            // The item's own logTrackInfoV2 and adTrackApiListV2 go along with pageNameId and the
            // row's root view.
            AliAnalytics.instance.monitorParentView(holder.itemView, pageNameId, item.logTrackInfoV2, null, null, item.adTrackApiListV2);
        }

    }

    /**
     * Changes only rows bound after the call. Rows already on screen keep their old highlighting
     * until they are rebound.
     */
    public void setMatcherStr(String matcherStr) {
        this.matcherStr = matcherStr;
    }

    /**
     * Builds the "more" label: the more string followed by a category string chosen by the search
     * type code. In English only the more string is returned. A code with no case, for example 1,
     * also gives just the more string.
     */
    private String buildMoreTitle(Context context, int type) {
        String result = context.getString(R.string.more);
        if(LanguageConfig.isEnglish()){
            return result;
        }
        // type is the search type code of the result group
        switch (type) {
            case 5:
                result += context.getResources().getString(R.string.str_treasury_story);
                break;
            case 0:
                result += context.getResources().getString(R.string.str_treasury_article);
                break;
            case 8:
                result += context.getResources().getString(R.string.str_treausry_eat);
                break;
            case 2:
                result += context.getResources().getString(R.string.str_treasury_recipe);
                break;
            case 31:
                result += context.getResources().getString(R.string.str_treasury_idea);
                break;
            case 30:
                result += context.getResources().getString(R.string.str_treasury_article_point);
                break;
            case 32:
                result +=  context.getResources().getString(R.string.str_treasury_community_post);
                break;
            // Last case, so it needs no break.
            case 29:
                result +=  context.getResources().getString(R.string.str_treasury_search_article);

        }
        return result;
    }

    /**
     * Highlights from the start of the text, so no prefix is exempt.
     */
    private static CharSequence highlight(String text, String needle) {
        return highlight(text, needle, 0);
    }

    /**
     * Colors each regex match of needle in text that starts at or after offset. Null or empty text
     * gives an empty string, and an empty needle returns the text unstyled. The needle is compiled
     * as a regular expression, so characters such as '(' or '+' in a query act as regex syntax. If
     * compiling or matching throws, the exception is printed and the text comes back with no
     * color. Example: text "apple pie", needle "p" and offset 0 give matches 1-2, 2-3 and 7-8, and
     * all three are colored.
     */
    private static CharSequence highlight(String text, String needle, int offset) {
        if (TextUtils.isEmpty(text)) {
            return "";
        }
        if (TextUtils.isEmpty(needle)) {
            return text;
        }
        SpannableStringBuilder style = new SpannableStringBuilder(text);
        // Match bounds are collected into a list first, and spans are added only after the search
        // has finished.
        List<Pair> list = new ArrayList<>();
        try {
            Pattern p = Pattern.compile(needle);
            Matcher m = p.matcher(text);
            while (m.find()) {
                list.add(new Pair(m.start(), m.end()));
            }
        } catch (Exception e) {
            e.printStackTrace();

        }
        if (!list.isEmpty()) {
            // The loop stops at the first match that ends past the text length. Because matches
            // come from this same text, every end fits. Matches that start before offset are
            // skipped, but later ones are still colored.
            for (int i = 0; i < list.size() && (int) list.get(i).second <= style.length(); i++) {
                if ((int) list.get(i).first >= offset) {
                    // Each match gets a new span object, because one span covers only one range.
                    // EXCLUSIVE_EXCLUSIVE keeps the color from spreading to text inserted at
                    // either edge later.
                    ForegroundColorSpan span = new ForegroundColorSpan(Color.parseColor("#FEBF28"));
                    style.setSpan(span, (int) list.get(i).first, (int) list.get(i).second, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }
        return style;
    }
}
