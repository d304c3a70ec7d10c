/*
 * Builds one list row that can show a saved recipe, a nutrition plan or an ad banner, with a
 * picture, title and up to two text lines. Each setInfo overload first resets the ad views and
 * video icon, then sets the text and visibility for its kind, because a recycled row may last have
 * shown another kind. The same overloads fill in a default display size on the chosen picture when
 * it has none, before the caller loads that picture. As an image target, it receives loaded
 * drawables through loadResult, and placeholder and error both fall back to a plain thumb color.
 * The ad close button takes its click handler through setOnCloseBtnClick.
 */
package com.dw.btime.treasury.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dw.ad.view.AdBannerItem;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.utils.BTScreenUtils;
import com.dw.btime.base_library.view.AllowBannerClose;
import com.dw.btime.parent.R;
import com.dw.btime.parent.utils.IdeaViewUtils;
import com.dw.btime.treasury.item.RecipeNutritionPlanItem;
import com.dw.btime.treasury.item.TreasuryRecipeItem;
import com.dw.core.imageloader.request.target.ITarget;

import java.util.List;

public class RecipeItemView extends RelativeLayout implements AllowBannerClose, ITarget<Drawable> {
    private ImageView picImg;
    private TextView titleText;
    private TextView desText;
    private TextView subDesText;
    private ImageView videoIcon;
    private TextView adTagText;
    private LinearLayout adTagContainer;
    private ImageView adCloseBtn;

    public RecipeItemView(Context context) {
        this(context, null);
    }

    public RecipeItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Left and right padding come from a dimension resource, and top and bottom are 8dp; the
     * padded setInfo overload may later replace all four.
     */
    public RecipeItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setBackgroundResource(R.color.bg_card_item);
        int padding = context.getResources().getDimensionPixelOffset(R.dimen.recipe_main_padding_left_right);
        int bottomPadding = BTScreenUtils.dp2px(context, 8f);
        setPadding(padding, bottomPadding, padding, bottomPadding);
        LayoutInflater.from(context).inflate(R.layout.view_recipe_item, this, true);
        picImg = findViewById(R.id.img_recipe_item_pic);
        titleText = findViewById(R.id.tv_recipe_item_name);
        desText = findViewById(R.id.tv_recipe_item_des);
        subDesText = findViewById(R.id.tv_recipe_item_tag);
        videoIcon = findViewById(R.id.iv_video);
        adTagText = findViewById(R.id.tv_recipe_item_ad_tag);
        adTagContainer = findViewById(R.id.ll_recipe_item_ad_tag_container);
        adCloseBtn = findViewById(R.id.img_recipe_item_ad_close);
    }

    /**
     * A null item resets only the ad views and video icon, so the title and text from the last
     * binding stay on screen.
     */
    public void setInfo(TreasuryRecipeItem itemInfo) {
        hideAdViews();
        IdeaViewUtils.setViewGone(videoIcon);
        if (itemInfo != null) {
            titleText.setText(itemInfo.title);
            desText.setText(itemInfo.des);
            IdeaViewUtils.setViewVisible(desText);
            IdeaViewUtils.setViewVisible(subDesText);
            // An empty subDes is set explicitly to "" so a recycled row does not keep the previous
            // item's text.
            if (!TextUtils.isEmpty(itemInfo.subDes)) {
                subDesText.setText(itemInfo.subDes);
            } else {
                subDesText.setText("");
            }

            if (itemInfo.isVideo) {
                IdeaViewUtils.setViewVisible(videoIcon);
            } else {
                IdeaViewUtils.setViewGone(videoIcon);
            }
            // No picture is loaded here; this only gives a picture without a size the dimen-based
            // default, so the caller's image load has a target size.
            FileItem pic = null;
            List<FileItem> fileItemList = itemInfo.getAllFileList();
            if (fileItemList != null && !fileItemList.isEmpty()) {
                pic = fileItemList.get(0);
                if (pic.displayHeight == 0 || pic.displayWidth == 0) {
                    pic.displayWidth = getContext().getResources().getDimensionPixelOffset(R.dimen.recipe_item_pic_width);
                    pic.displayHeight = getContext().getResources().getDimensionPixelOffset(R.dimen.recipe_item_pic_height);
                }
            }
        }
    }

    /**
     * Used where rows sit in groups: the first and last rows get larger outer gaps. recipeItem
     * must be non-null when isPadding is true, because its first and last flags are read.
     */
    public void setInfo(TreasuryRecipeItem recipeItem, boolean isPadding) {
        hideAdViews();
        setInfo(recipeItem);
        if (isPadding) {
            int smallPadding = BTScreenUtils.dp2px(getContext(), 17);
            int shortPadding = BTScreenUtils.dp2px(getContext(), 12);
            int longPadding = BTScreenUtils.dp2px(getContext(), 14);
            // Sides are always 12dp. A lone row gets 14dp above and below; inner edges get half of
            // 17dp, truncated, so at a density where 17dp is 51px that is 25px.
            if (recipeItem.first && recipeItem.last) {
                setPadding(shortPadding, longPadding, shortPadding, longPadding);
            } else if (recipeItem.first) {
                setPadding(shortPadding, longPadding, shortPadding, (int) (smallPadding / 2.0));
            } else if (recipeItem.last) {
                setPadding(shortPadding, (int) (smallPadding / 2.0), shortPadding, longPadding);
            } else {
                int padding = (int) (smallPadding / 2.0);
                setPadding(shortPadding, padding, shortPadding, padding);
            }
        }
    }

    /**
     * Plans have no description, so desText is hidden and the line below the title shows the
     * recipe count.
     */
    public void setInfo(RecipeNutritionPlanItem itemInfo) {
        hideAdViews();
        IdeaViewUtils.setViewGone(videoIcon);
        if (itemInfo != null) {
            titleText.setText(itemInfo.title);
            IdeaViewUtils.setViewGone(desText);
            IdeaViewUtils.setViewVisible(subDesText);
            // The count selects the plural form and is also passed as the format argument, giving
            // one string for a count of 1 and another for larger counts.
            subDesText.setText(getContext().getResources().getQuantityString(R.plurals.has_x_recipes, itemInfo.recoRecipeCount, itemInfo.recoRecipeCount));
            FileItem pic = null;
            List<FileItem> fileItemList = itemInfo.getAllFileList();
            if (fileItemList != null && !fileItemList.isEmpty()) {
                // With two or more files the second one is used, the same choice the adapter
                // makes, so the default size lands on the picture that is actually loaded.
                if (fileItemList.size() > 1) {
                    pic = fileItemList.get(1);
                } else {
                    pic = fileItemList.get(0);
                }
                if (pic.displayHeight == 0 || pic.displayWidth == 0) {
                    pic.displayWidth = getContext().getResources().getDimensionPixelOffset(R.dimen.recipe_item_pic_width);
                    pic.displayHeight = getContext().getResources().getDimensionPixelOffset(R.dimen.recipe_item_pic_height);
                }
            }
        }
    }

    /**
     * Ad rows show the close button and tag container and hide the subtitle line.
     */
    public void setInfo(AdBannerItem adBannerItem) {
        showAdViews();
        IdeaViewUtils.setViewGone(videoIcon);
        if (adBannerItem != null) {
            titleText.setText(adBannerItem.displayTitle);
            desText.setText(adBannerItem.description);
            IdeaViewUtils.setViewVisible(desText);
            IdeaViewUtils.setViewGone(subDesText);
            // The tag container is shown only when the ad's extInfo has a non-empty button title,
            // and is hidden again otherwise.
            if (adBannerItem.extInfo != null && !TextUtils.isEmpty(adBannerItem.extInfo.getBtnTitle())) {
                IdeaViewUtils.setViewVisible(adTagContainer);
                adTagText.setText(adBannerItem.extInfo.getBtnTitle());
            } else {
                IdeaViewUtils.setViewGone(adTagContainer);
            }

            FileItem pic = null;
            List<FileItem> listItemList = adBannerItem.getAllFileList();
            if (listItemList != null && !listItemList.isEmpty()) {
                pic = listItemList.get(0);
                if (pic.displayHeight == 0 || pic.displayWidth == 0) {
                    pic.displayWidth = getContext().getResources().getDimensionPixelOffset(R.dimen.recipe_item_pic_width);
                    pic.displayHeight = getContext().getResources().getDimensionPixelOffset(R.dimen.recipe_item_pic_height);
                }
            }
        }
    }

    /**
     * A null drawable falls back to the thumb color, so a recycled row never keeps the previous
     * picture.
     */
    public void setPicture(Drawable picture) {
        if (picture != null) {
            picImg.setImageDrawable(picture);
        } else {
            picImg.setImageResource(R.color.thumb_color);
        }
    }

    public ImageView getPicImg() {
        return picImg;
    }

    private void hideAdViews() {
        IdeaViewUtils.setViewGone(adTagContainer);
        IdeaViewUtils.setViewGone(adCloseBtn);
    }

    private void showAdViews() {
        IdeaViewUtils.setViewVisible(adTagContainer);
        IdeaViewUtils.setViewVisible(adCloseBtn);
    }

    /**
     * The supplied placeholder drawable is not used; loadResult with null shows the thumb color
     * instead, and the same happens in loadError.
     */
    @Override
    public void loadPlaceholder(Drawable drawable, int i) {
        loadResult(null, i);
    }

    @Override
    public void loadError(Drawable drawable, int i) {
        loadResult(null, i);
    }

    @Override
    public void loadResult(Drawable drawable, int i) {
        setPicture(drawable);
    }

    @Override
    public void setCloseable(boolean b) {

    }

    /**
     * The null check covers a layout that has no close button view.
     */
    @Override
    public void setOnCloseBtnClick(OnClickListener onClickListener) {
        if (adCloseBtn != null) {
            adCloseBtn.setOnClickListener(onClickListener);
        }
    }
}
