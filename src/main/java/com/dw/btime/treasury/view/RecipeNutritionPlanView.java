/*
 * Fills a card for one nutrition plan: a picture sized from the item's first file, a title, and a
 * recipe count that is hidden when the count is zero. The vertical padding changes so the first
 * card sits lower and the last card has extra space below. setPicture shows a loaded bitmap or a
 * color placeholder.
 */
package com.dw.btime.treasury.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.utils.BTScreenUtils;
import com.dw.btime.module.qbb_fun.utils.FileDataUtils;
import com.dw.btime.parent.R;
import com.dw.btime.parent.utils.IdeaViewUtils;
import com.dw.btime.treasury.item.RecipeNutritionPlanItem;

import java.util.List;

public class RecipeNutritionPlanView extends RelativeLayout {
    private ImageView picView;
    private TextView descView;
    private TextView numView;
    private int horizontalPadding;

    public RecipeNutritionPlanView(Context context) {
        this(context, null);
    }

    public RecipeNutritionPlanView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecipeNutritionPlanView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setBackgroundResource(R.color.bg_card_item);
        horizontalPadding = context.getResources().getDimensionPixelOffset(R.dimen.recipe_main_padding_left_right);
        // Uses a 2.5 dp top and bottom baseline, which setInfo later adjusts for first and last
        // cards.
        setPadding(horizontalPadding, BTScreenUtils.dp2px(context, 2.5F), horizontalPadding, BTScreenUtils.dp2px(context, 2.5F));

        LayoutInflater.from(context).inflate(R.layout.view_recipe_nutrition_plan, this, true);
        picView = (ImageView) findViewById(R.id.img_recipe_nutrition_plan_pic);
        descView = (TextView) findViewById(R.id.tv_recipe_nutrition_plan_des);
        numView = (TextView) findViewById(R.id.tv_recipe_nutrition_plan_num);

    }

    public void setInfo(RecipeNutritionPlanItem recipeNutritionPlanItem) {
        if (recipeNutritionPlanItem != null) {
            List<FileItem> fileItemList = recipeNutritionPlanItem.getAllFileList();
            if (fileItemList != null && !fileItemList.isEmpty()) {
                FileItem fileItem = fileItemList.get(0);
                // A missing size takes the screen width minus both side paddings (1080 - 2 × 30 =
                // 1020 px) and derives the height with the 0.56083083 factor.
                if (fileItem.displayHeight == 0 || fileItem.displayWidth == 0) {
                    fileItem.displayWidth = BTScreenUtils.getScreenWidth(getContext()) - horizontalPadding * 2;
                    FileDataUtils.adjustFileItemHeightWithFixWidth(fileItem, fileItem.displayWidth, 0.56083083F);
                }
                // The picture view is resized to the file item's display size.
                FileDataUtils.adjustViewSizeWithFileItem(picView, fileItem);
            }

            // A zero count hides the number, but the text is still set below.
            if (recipeNutritionPlanItem.recoRecipeCount == 0){
                IdeaViewUtils.setViewGone(numView);
            }else {
                IdeaViewUtils.setViewVisible(numView);
            }
            // getQuantityString picks the plural form for the count and puts the count into it.
            numView.setText(getContext().getResources().getQuantityString(R.plurals.has_x_recipes,
                    recipeNutritionPlanItem.recoRecipeCount, recipeNutritionPlanItem.recoRecipeCount));
            descView.setText(recipeNutritionPlanItem.title);
            // Each branch sets both values, 10 dp or 2.5 dp on top and 23.5 dp or 2.5 dp at the
            // bottom, so a new setInfo call replaces padding left over from an earlier item.
            if (recipeNutritionPlanItem.isFirst) {
                setPadding(getPaddingLeft(), BTScreenUtils.dp2px(getContext(), 10), getPaddingRight(), getPaddingBottom());
            } else {
                setPadding(getPaddingLeft(), BTScreenUtils.dp2px(getContext(), 2.5F), getPaddingRight(), getPaddingBottom());
            }
            if (recipeNutritionPlanItem.isLast) {
                setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(), BTScreenUtils.dp2px(getContext(), 23.5F));
            } else {
                setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(), BTScreenUtils.dp2px(getContext(), 2.5F));
            }
        }
    }

    /**
     * A null bitmap shows the thumb_color placeholder in place of an empty image.
     */
    public void setPicture(Bitmap bitmap) {
        if (bitmap != null) {
            picView.setImageBitmap(bitmap);
        } else {
            picView.setImageResource(R.color.thumb_color);
        }
    }

    public ImageView getPicImg() {
        return picView;
    }
}
