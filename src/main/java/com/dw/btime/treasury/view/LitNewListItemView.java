/*
 * Builds one article row from a NewsAdapter.ArticleItem and reports clicks on it. setInfo chooses
 * between two layouts: when the item has attachments, it shows the combined header view and
 * rebuilds a column of LitNewSubItemView rows with dividers; otherwise it shows a plain title,
 * description and picture. Clicks on the header or any sub row land in onClick, which passes the
 * article id and the clicked view's id to the onSubItemClickListener. Sub row pictures are
 * requested here, with each row as its own image target, while the header and plain pictures are
 * loaded through the targets returned by getPicIv and getPicNewModelIv.
 */
package com.dw.btime.treasury.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dw.btime.base_library.utils.BTScreenUtils;
import com.dw.btime.config.utils.ConfigDateUtils;
import com.dw.btime.data.LanguageConfig;
import com.dw.btime.module.qbb_fun.imageloader.ImageLoaderUtil;
import com.dw.btime.parent.R;
import com.dw.btime.parent.utils.IdeaViewUtils;
import com.dw.btime.parent.utils.ImageUrlUtil;
import com.dw.btime.treasury.LitNewsMgr;
import com.dw.btime.treasury.adapter.NewsAdapter;
import com.dw.core.imageloader.request.RequestManager;
import com.dw.core.imageloader.request.target.ITarget;
import com.dw.core.utils.ArrayUtils;

/**
 * 宝库
 * LitNewListItemView
 */
public class LitNewListItemView extends LinearLayout implements View.OnClickListener {
    /**
     * Gap between consecutive sub row ids; see subItemId.
     */
    public static final int SUBID_OFFSET = 10;
    private TextView timeTv;
    private TextView titleTv;
    private TextView desTv;
    private ImageView picIv;
    private LinearLayout subItemsContainer;
    /**
     * Square size taken from list_headicon_width and used only when requesting sub row pictures;
     * setInfo's own size arguments shadow these fields and size the header and plain pictures.
     */
    private int picWidth;
    private int picHeight;
    private Activity activity;
    private Context context;
    /**
     * Id of the article last bound by setInfo; it is the base of every sub id and the first
     * argument of each click callback.
     */
    private int articleId = 0;
    private onSubItemClickListener listener;
    private String pageName;
    private LinearLayout itemContainer;
    private View contentParent;
    private View newModelView;
    private TextView newModelTitleTv;
    private ImageView newModelPicIv;

    public LitNewListItemView(Context context, Activity activity) {
        super(context);
        this.context = context;
        this.activity = activity;
        // Inflated with this view as root, so all the children looked up below live inside it.
        View v = LayoutInflater.from(context).inflate(R.layout.litnews_list_item, this, true);
        newModelView = v.findViewById(R.id.new_model);
        newModelTitleTv = (TextView) newModelView.findViewById(R.id.tv_article_title1);
        newModelPicIv = (ImageView) newModelView.findViewById(R.id.iv_article_pic1);
        timeTv = (TextView) v.findViewById(R.id.tv_article_time);
        titleTv = (TextView) v.findViewById(R.id.tv_article_title);
        picIv = (ImageView) v.findViewById(R.id.iv_article_pic);
        subItemsContainer = (LinearLayout) v.findViewById(R.id.sub_items);
        itemContainer = (LinearLayout) v.findViewById(R.id.ll_litnews_item);
        desTv = (TextView) v.findViewById(R.id.tv_article_des);
        contentParent = v.findViewById(R.id.content_parent);
        picWidth = getResources().getDimensionPixelSize(R.dimen.list_headicon_width);
        picHeight = picWidth;

    }

    public void setListener(onSubItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Does nothing for a null item. Must run before any click, since articleId and the view ids
     * that onClick reports are assigned here.
     */
    public void setInfo(NewsAdapter.ArticleItem item, int picWidth, int picHeight) {
        if (item == null) {
            return;
        }
        this.articleId = item.aId;
        // Clears rows from an earlier call so that reused views do not accumulate sub rows; it
        // runs in both branches, which leaves the hidden container empty for plain items.
        subItemsContainer.removeAllViews();
        if (ArrayUtils.isNotEmpty(item.attachs)) {
            newModelView.setVisibility(VISIBLE);
            subItemsContainer.setVisibility(VISIBLE);
            titleTv.setVisibility(GONE);
            desTv.setVisibility(GONE);
            picIv.setVisibility(GONE);
            newModelView.setOnClickListener(this);
            // The header's id is the article id itself, so the listener gets subId == itemId for a
            // header click and itemId plus a multiple of 10 for a sub row.
            newModelView.setId(item.aId);
            for (int i = 0; i < item.attachs.size(); i++) {
                NewsAdapter.ArticleSubItem subItemInfo = item.attachs.get(i);
                // Null entries are skipped, but i still advances, so ids keep their list positions
                // and the skipped slot gets no divider or margin handling.
                if (subItemInfo == null) {
                    continue;
                }
                // Example: articleId 500 gives sub ids 510, 520 and 530 for indexes 0, 1 and 2;
                // the id is written back to the sub item as well as set on its view.
                subItemInfo.subid = subItemId(i + 1);
                LitNewSubItemView litNewSubItemView = new LitNewSubItemView(context);
                if (!TextUtils.isEmpty(subItemInfo.title)) {
                    litNewSubItemView.setSubTitle(subItemInfo.title.trim());
                } else {
                    litNewSubItemView.setSubTitle("");
                }
                litNewSubItemView.setOnClickListener(this);
                litNewSubItemView.setId(subItemInfo.subid);
                // Shows the placeholder fill until loadSubItemPic delivers a picture to the row.
                litNewSubItemView.setSubIcon(null);
                loadSubItemPic(subItemInfo, litNewSubItemView);
                subItemsContainer.addView(litNewSubItemView);
                // Dividers go only between rows; with a single attachment, both the first and the
                // last margin are applied to the same row.
                if (i != item.attachs.size() - 1) {
                    addDivider();
                }
                if (i == item.attachs.size() - 1) {
                    setLastSubItemMargin(litNewSubItemView);
                }

                if (i == 0){
                    setFisrtSubItemMargin(litNewSubItemView);
                }


            }
            if (!TextUtils.isEmpty(item.title)) {
                newModelTitleTv.setText(item.title.trim());
                IdeaViewUtils.setViewVisible(newModelTitleTv);
            } else {
                newModelTitleTv.setText("");
                IdeaViewUtils.setViewGone(newModelTitleTv);
            }
            // Resized to the size passed in; the cast expects the header picture to sit in a
            // FrameLayout.
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) newModelPicIv.getLayoutParams();
            if (layoutParams == null) {
                layoutParams = new FrameLayout.LayoutParams(picWidth, picHeight);
            } else {
                layoutParams.width = picWidth;
                layoutParams.height = picHeight;
            }
            newModelPicIv.setLayoutParams(layoutParams);
        } else {
            titleTv.setVisibility(VISIBLE);
            if (!TextUtils.isEmpty(item.title)) {
                titleTv.setText(item.title.trim());
            } else {
                titleTv.setVisibility(GONE);
                titleTv.setText("");
            }
            picIv.setVisibility(VISIBLE);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) picIv.getLayoutParams();
            if (layoutParams == null) {
                layoutParams = new LinearLayout.LayoutParams(picWidth, picHeight);
            } else {
                layoutParams.width = picWidth;
                layoutParams.height = picHeight;
            }
            picIv.setLayoutParams(layoutParams);

            desTv.setVisibility(VISIBLE);
            // The title's bottom margin is 0 when a description follows and 19.3dp when the
            // description is hidden.
            LinearLayout.LayoutParams paramsTitleTv = (LinearLayout.LayoutParams) titleTv.getLayoutParams();
            if (!TextUtils.isEmpty(item.des)) {
                desTv.setText(item.des);
                if (paramsTitleTv != null) {
                    paramsTitleTv.bottomMargin = 0;
                }
            } else {
                desTv.setText("");
                desTv.setVisibility(GONE);
                if (paramsTitleTv != null) {
                    paramsTitleTv.bottomMargin = BTScreenUtils.dp2px(getContext(), 19.3f);
                }
            }
            if (paramsTitleTv != null) {
                titleTv.setLayoutParams(paramsTitleTv);
            }
            newModelView.setVisibility(GONE);
            subItemsContainer.setVisibility(GONE);
        }


        String timeSpan;
        // Without a publish time, the span is computed from the current time; English uses its own
        // formatter.
        if (item.publishTime != null) {
            if (LanguageConfig.isEnglish()) {
                timeSpan = ConfigDateUtils.getEnglishTimeSpan(getContext(), item.publishTime.getTime());
            }else {
                timeSpan = ConfigDateUtils.getTimeSpan(getContext(), item.publishTime.getTime());
            }
        } else {
            if (LanguageConfig.isEnglish()) {
                timeSpan = ConfigDateUtils.getEnglishTimeSpan(getContext(), System.currentTimeMillis());
            }else{
                timeSpan = ConfigDateUtils.getTimeSpan(getContext(), System.currentTimeMillis());
            }
        }
        timeTv.setText(timeSpan);
    }

    /**
     * 设置第一个加载的subItem的margin，用于控制两个文章之间有一个space
     * @param litNewSubItemView
     */
    private void setFisrtSubItemMargin(LitNewSubItemView litNewSubItemView) {
        View subView = litNewSubItemView.findViewById(R.id.rl_litnews_sub_item);
        if(subView == null){
            return;
        }
        try {
            LinearLayout.LayoutParams params =
                    (LinearLayout.LayoutParams) subView.getLayoutParams();
            if(params != null){
                int topMargin = BTScreenUtils.dp2px(getContext(), 11.5f);
                params.topMargin = topMargin;
                subView.setLayoutParams(params);
            }
        } catch (Exception e){
            e.printStackTrace();
        }


    }


    /**
     * 设置最后一个subItem的margin，与上面设置第一个的margin一起用于控制两个文章之间有一个space
     * @param litNewSubItemView
     */
    private void setLastSubItemMargin(LitNewSubItemView litNewSubItemView) {
        View subView = litNewSubItemView.findViewById(R.id.rl_litnews_sub_item);
        if(subView == null){
            return;
        }
        try {
            LinearLayout.LayoutParams params =
                    (LinearLayout.LayoutParams) subView.getLayoutParams();
            if(params != null){
                int bottomMargin = BTScreenUtils.dp2px(getContext(), 11.5f);
                params.bottomMargin = bottomMargin;
                subView.setLayoutParams(params);
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }


    /**
     * 单独处理文章在列表头部和其他位置的时候的样式
     * @param isHead
     */
    public void setPadding(boolean isHead){
        // The content's top margin is 8dp for the row at the head of the list and 5dp elsewhere;
        // the cast expects content_parent to sit inside a LinearLayout.
        if(contentParent != null){
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) (contentParent.getLayoutParams());
            if(isHead){
                lp.topMargin = BTScreenUtils.dp2px(getContext(), 8);
            } else {
                lp.topMargin = BTScreenUtils.dp2px(getContext(), 5);
            }
            contentParent.setLayoutParams(lp);
        }

    }

    /**
     * A 1px full-width line between sub rows, inset on the left by litnews_list_item_margin and on
     * the right by 79dp.
     */
    private void addDivider() {
        if (subItemsContainer != null) {

            ImageView divider = new ImageView(context);
            LinearLayout.LayoutParams lp = new
                    LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1);
            int widthPixels = getResources().getDimensionPixelSize(R.dimen.litnews_list_item_margin);

            int rightPixels = BTScreenUtils.dp2px(getContext(), 79);
            lp.setMargins(widthPixels, 0, rightPixels, 0);
            divider.setBackgroundColor(getResources()
                    .getColor(R.color.divider));
            subItemsContainer.addView(divider, lp);
        }
    }


    /**
     * A null drawable shows the thumb_color fill instead.
     */
    public void setPic(Drawable drawable) {
        if (drawable != null) {
            picIv.setImageDrawable(drawable);
        } else {
            picIv.setImageResource(R.color.thumb_color);
        }
    }

    public ITarget<Drawable> getPicIv() {

        return picTarget;
    }

    /**
     * Raw ITarget, so loadResult receives Object and casts it to Drawable. Placeholder and error
     * both show the thumb_color fill, and a null result does too through setPic.
     */
    ITarget<Drawable> picTarget = new ITarget() {

        @Override
        public void loadResult(Object drawable, int defaultId) {
            applyPic((Drawable) drawable, defaultId);
        }

        @Override
        public void loadPlaceholder(Drawable drawable, int defaultId) {
            setPic(null);
        }

        @Override
        public void loadError(Drawable drawable, int defaultId) {
            setPic(null);

        }

        public void applyPic(Drawable drawable, int defaultId) {
            setPic(drawable);
        }
    };

    public void setNewModelPic(Drawable drawable) {
        if (drawable != null) {
            newModelPicIv.setImageDrawable(drawable);
        } else {
            newModelPicIv.setImageResource(R.color.thumb_color);
        }
    }

    public ITarget<Drawable> getPicNewModelIv() {
        return newModelPicTarget;
    }

    /**
     * Same routing as picTarget, aimed at the header picture.
     */
    ITarget<Drawable> newModelPicTarget = new ITarget() {

        @Override
        public void loadResult(Object drawable, int defaultId) {
            applyPic((Drawable) drawable, defaultId);
        }

        @Override
        public void loadPlaceholder(Drawable drawable, int defaultId) {
            setNewModelPic(null);
        }

        @Override
        public void loadError(Drawable drawable, int defaultId) {
            setNewModelPic(null);

        }

        public void applyPic(Drawable drawable, int defaultId) {
            setNewModelPic(drawable);
        }
    };

    /**
     * Sub id for the 1-based position i: articleId + i * SUBID_OFFSET.
     */
    private int subItemId(int i) {
        return articleId + i * SUBID_OFFSET;
    }

    public void setmPageNameWithId(String pageName) {
        this.pageName = pageName;
    }

    /**
     * The header and the sub rows register this view as their click listener, so v.getId() is
     * articleId for the header or a subItemId value for a row. Without a listener the click is
     * dropped.
     */
    @Override
    public void onClick(View v) {
        if (listener != null) {
            listener.onSubClick(articleId, v.getId());
        }
    }

    /**
     * Picks a source in order: the attachment's file data, then its picture URL with a cache name
     * from LitNewsMgr, then an empty URL. Each path stores loadState 2 and a fresh request tag on
     * the sub item before starting the load at the field picture size, so the tag belongs to the
     * latest request for that item.
     */
    private void loadSubItemPic(NewsAdapter.ArticleSubItem subItem, ITarget<Drawable> target) {

        if (subItem != null) {
            if (subItem.fileData != null) {
                String url = null;
                String cachePath = null;
                String[] urlS = ImageUrlUtil.getFileUrl(subItem.fileData);
                // getFileUrl's result is used only when it holds both a URL and a cache path;
                // otherwise both stay null.
                if (urlS != null && urlS.length > 1) {
                    url = urlS[0];
                    cachePath = urlS[1];
                }
                subItem.loadState = 2;
                subItem.requestTag = RequestManager.generateRequestTag();
                ImageLoaderUtil.loadImage(activity, url, cachePath,
                        2, picWidth, picHeight, target, subItem.requestTag);
            } else if (!TextUtils.isEmpty(subItem.picture)) {
                String url = subItem.picture;
                String cachePath = LitNewsMgr.getLocalCacheFileName(subItem.picture);
                subItem.loadState = 2;
                subItem.requestTag = RequestManager.generateRequestTag();
                ImageLoaderUtil.loadImage(activity, url, cachePath,
                        2, picWidth, picHeight, target, subItem.requestTag);
            } else {
                subItem.loadState = 2;
                subItem.requestTag = RequestManager.generateRequestTag();
                ImageLoaderUtil.loadImage(activity, "", null,
                        2, picWidth, picHeight, target, subItem.requestTag);
            }

        }

    }

    /**
     * One attachment row holding a title and an icon, and also acting as the image target for that
     * icon.
     */
    public static class LitNewSubItemView extends LinearLayout implements ITarget<Drawable>{
        private ImageView iconIv;
        private TextView titleTv;

        public LitNewSubItemView(Context context) {
            super(context);
            View v = LayoutInflater.from(context).inflate(R.layout.litnews_sub_item, this, true);
            titleTv = (TextView) v.findViewById(R.id.litnews_sub_title);
            iconIv = (ImageView)v.findViewById(R.id.iv_sub_icon);
        }

        public void setSubTitle(String title) {
            if (!TextUtils.isEmpty(title)) {
                titleTv.setText(title);
            } else {
                titleTv.setText("");
            }
        }

        public void setSubIcon(Drawable drawable) {
            if (drawable != null) {
                iconIv.setImageDrawable(drawable);
            } else {
                iconIv.setImageResource(R.color.thumb_color);
            }
        }

        /**
         * Placeholder, error and result all route to setSubIcon, which shows the thumb_color fill
         * for null.
         */
        @Override
        public void loadPlaceholder(Drawable resource, int requestType) {
            loadResult(null, requestType);
        }

        @Override
        public void loadError(Drawable resource, int requestType) {
            loadResult(null, requestType);
        }

        @Override
        public void loadResult(Drawable resource, int requestType) {
            setSubIcon(resource);
        }
    }

    /**
     * itemId is the article id; subId is the id of the clicked view.
     */
    public interface onSubItemClickListener {
        void onSubClick(int itemId, int subId);
    }

}
