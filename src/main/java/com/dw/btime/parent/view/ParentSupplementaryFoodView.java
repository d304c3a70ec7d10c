/*
 * Renders one meal-time section of a supplementary food list: a time title, top and bottom
 * connector views that are hidden at the ends of the list, and the meals, split between a first
 * row and a flow layout below it. The constructor computes column widths once from the screen
 * width, and every item builder reuses them. setInfo filters the meals, picks which go in the
 * first row, and builds either recipe cards (type 2) or text chips (types 1 and 3). Every built
 * view reports clicks to the callback and registers with AliAnalytics using the pageName and
 * extInfo held at build time.
 */
package com.dw.btime.parent.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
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

import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.utils.DWViewUtils;
import com.dw.btime.base_library.view.CustomImageView;
import com.dw.btime.base_library.view.FlowLayout;
import com.dw.btime.base_library.view.text.MonitorTextView;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.dto.parenting.SupplementaryFoodMeal;
import com.dw.btime.dto.parenting.SupplementaryFoodMealTimes;
import com.dw.btime.module.qbb_fun.imageloader.ImageLoaderUtil;
import com.dw.btime.parent.R;
import com.dw.btime.parent.adapter.holder.PTParentSupplementaryFoodHolder;
import com.dw.core.utils.ArrayUtils;
import com.dw.core.utils.ScreenUtils;
import com.dw.core.utils.V;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ParentSupplementaryFoodView extends LinearLayout {
    /**
     * Width of one of two columns. For a 1080px screen at density 3: calWidth = 1080 - 297 - 48 =
     * 735 and recipeWidth = (735 - 30) / 2 = 352, because integer division drops the half.
     */
    private int recipeWidth;
    private int fullWidth;
    private int itemSpacing;

    /**
     * These are bound in onFinishInflate and stay null until then, so setInfo must run only after
     * the layout has been inflated.
     */
    TextView timeTitle;
    View topView;
    View bottomView;
    View divView;
    LinearLayout firstContent;
    FlowLayout flowContent;
    FrameLayout flowContainer;

    /**
     * pageName and extInfo are read when each item view is built, so values set after setInfo only
     * reach views built by later calls.
     */
    private String pageName;
    private HashMap<String, String> extInfo;

    public ParentSupplementaryFoodView(Context context) {
        this(context, null);
    }

    public ParentSupplementaryFoodView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The screen width is read only here, so the widths are not recomputed if the screen width
     * changes later.
     */
    public ParentSupplementaryFoodView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        int screenWidth = ScreenUtils.getScreenWidth(getContext());
        int leftRightPadding = ScreenUtils.dp2px(getContext(), 99.0F);
        int contentPadding = ScreenUtils.dp2px(getContext(), 16.0F);
        itemSpacing = ScreenUtils.dp2px(getContext(), 10.0F);
        int calWidth = screenWidth - leftRightPadding - contentPadding;
        recipeWidth = (calWidth - itemSpacing) / 2;
        fullWidth = calWidth;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        timeTitle = findViewById(R.id.tv_time);
        topView = findViewById(R.id.view_top);
        bottomView = findViewById(R.id.view_bottom);
        divView = findViewById(R.id.view_div);
        firstContent = findViewById(R.id.ll_first_content);
        flowContent = findViewById(R.id.flow_content);
        flowContainer = findViewById(R.id.fl_flow);
    }

    /**
     * supplementaryFoodMealTimes is dereferenced at once and must not be null. isFirst hides the
     * top connector, and isLast hides the bottom connector and the divider.
     */
    public void setInfo(SupplementaryFoodMealTimes supplementaryFoodMealTimes, boolean isFirst, boolean isLast) {
        DWViewUtils.setTextView(timeTitle, supplementaryFoodMealTimes.getTimesTitle());
        if (isFirst) {
            DWViewUtils.setViewInVisible(topView);
        } else {
            DWViewUtils.setViewVisible(topView);
        }
        if (isLast) {
            DWViewUtils.setViewInVisible(bottomView);
            DWViewUtils.setViewInVisible(divView);
        } else {
            DWViewUtils.setViewVisible(bottomView);
            DWViewUtils.setViewVisible(divView);
        }
        // Both containers are cleared so that a reused view does not keep items from an earlier
        // call.
        firstContent.removeAllViews();
        flowContent.removeAllViews();

        List<SupplementaryFoodMeal> list = supplementaryFoodMealTimes.getMealList();
        // filterMeals returns a new list, so the removals below never touch the DTO's own list. It
        // returns null when there is no input, which the isNotEmpty check below handles.
        list = filterMeals(list);

        // The flow views are shown again on every call because the single-meal branch hides them.
        // If filtering leaves nothing, they stay visible but empty.
        DWViewUtils.setViewVisible(flowContainer);
        DWViewUtils.setViewVisible(flowContent);
        topView.requestLayout();
        if (ArrayUtils.isNotEmpty(list)) {
            if (list.size() == 1) {
                addMealsToLinear(firstContent, list);
                DWViewUtils.setViewGone(flowContent);
                DWViewUtils.setViewGone(flowContainer);
            } else {
                // The first row holds one recipe or long title, or two short normal items
                List<SupplementaryFoodMeal> linearList = new ArrayList<>();
                SupplementaryFoodMeal meal1 = list.get(0);
                int type1 = V.ti(meal1.getFoodType());
                String title1 = meal1.getMealTitle();

                // The first meal stands alone in the first row if it is a recipe or its title has
                // more than 6 characters. It also stands alone if the second meal meets that test.
                // Otherwise both share the row: for example, short type-1 titles "Egg" and "Pear"
                // share the row, while "Egg" followed by a recipe leaves "Egg" alone.
                if (type1 == 2 ||
                        (title1 != null && title1.length() > 6)) {
                    linearList.add(meal1);
                    // Removing first-row meals from the filtered copy leaves only the rest for
                    // addMealsToFlow.
                    list.remove(meal1);
                } else {
                    SupplementaryFoodMeal meal2 = list.get(1);
                    int type2 = V.ti(meal2.getFoodType());
                    String title2 = meal2.getMealTitle();

                    if (type2 == 2 ||
                            (title2 != null && title2.length() > 6)) {
                        linearList.add(meal1);
                        list.remove(meal1);
                    } else {
                        linearList.add(meal1);
                        linearList.add(meal2);
                        list.remove(meal1);
                        list.remove(meal2);
                    }
                }
                addMealsToLinear(firstContent, linearList);
                addMealsToFlow(flowContent, list);
            }
        }
    }

    /**
     * Keeps recipes even without a title. Types 1 and 3 are kept only with a non-empty title, and
     * null meals and any other type are dropped. The original order is kept.
     */
    private List<SupplementaryFoodMeal> filterMeals(List<SupplementaryFoodMeal> meals) {
        if (ArrayUtils.isEmpty(meals)) {
            // An empty or null input yields null rather than an empty list.
            return null;
        }
        List<SupplementaryFoodMeal> supplementaryFoodMeals = new ArrayList<>();
        for (int i = 0; i < meals.size(); i++) {
            SupplementaryFoodMeal meal = meals.get(i);
            if (meal != null) {
                int foodType = V.ti(meal.getFoodType());
                if (foodType == 2) {
                    supplementaryFoodMeals.add(meal);
                } else if (foodType == 1 || foodType == 3) {
                    if (!TextUtils.isEmpty(meal.getMealTitle())) {
                        supplementaryFoodMeals.add(meal);
                    }
                }
            }
        }
        return supplementaryFoodMeals;
    }

    /**
     * Recipes take the full line. Chips are recipeWidth + itemSpacing wide, which is 382 in the
     * 1080px example, so two of them fit a line. A chip with a title over 6 characters gets
     * fullWidth + itemSpacing, 765, and takes the line alone.
     */
    private void addMealsToFlow(FlowLayout flowLayout, List<SupplementaryFoodMeal> meals) {
        if (flowLayout == null || ArrayUtils.isEmpty(meals)) {
            return;
        }
        flowLayout.removeAllViews();
        for (SupplementaryFoodMeal meal : meals) {
            if (meal == null) {
                continue;
            }
            int foodType = V.ti(meal.getFoodType());
            // Anything that is not type 2 is built as a chip; after filterMeals this means only
            // types 1 and 3.
            if (foodType == 2) {
                View view = createRecipeView(meal);
                if (view == null) {
                    continue;
                }
                FlowLayout.LayoutParams params = new FlowLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                flowLayout.addView(view, params);
            } else {
                View view = createNormalView(meal);
                if (view == null) {
                    continue;
                }
                String title = meal.getMealTitle();
                if (title != null && title.length() > 6) {
                    flowLayout.addView(view, new FlowLayout.LayoutParams(fullWidth + itemSpacing, ViewGroup.LayoutParams.WRAP_CONTENT));

                } else {
                    flowLayout.addView(view, new FlowLayout.LayoutParams(recipeWidth + itemSpacing, ViewGroup.LayoutParams.WRAP_CONTENT));
                }
            }
        }
    }

    /**
     * Applies the same width rules as addMealsToFlow, but with LinearLayout params, to the
     * first-row container.
     */
    private void addMealsToLinear(LinearLayout linearLayout, List<SupplementaryFoodMeal> meals) {
        if (linearLayout == null || ArrayUtils.isEmpty(meals)) {
            return;
        }
        linearLayout.removeAllViews();
        for (SupplementaryFoodMeal meal : meals) {
            if (meal == null) {
                continue;
            }
            int foodType = V.ti(meal.getFoodType());
            if (foodType == 2) {
                View view = createRecipeView(meal);
                if (view == null) {
                    continue;
                }
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                linearLayout.addView(view, params);
            } else {
                View view = createNormalView(meal);
                if (view == null) {
                    continue;
                }
                String title = meal.getMealTitle();
                if (title != null && title.length() > 6) {
                    linearLayout.addView(view, new LinearLayout.LayoutParams(fullWidth + itemSpacing, ViewGroup.LayoutParams.WRAP_CONTENT));
                } else {
                    linearLayout.addView(view, new LinearLayout.LayoutParams(recipeWidth + itemSpacing, ViewGroup.LayoutParams.WRAP_CONTENT));
                }
            }
        }
    }

    /**
     * Builds a recipe card: a thumbnail, a video badge, a title, a single tag row, a click handler
     * and analytics registration.
     */
    private View createRecipeView(final SupplementaryFoodMeal meal) {
        if (meal == null) {
            return null;
        }
        View view = LayoutInflater.from(getContext()).inflate(R.layout.item_parent_supplementary_food_recipe, null);
        LinearLayout contentLayout = view.findViewById(R.id.ll_food);
        CustomImageView thumb = view.findViewById(R.id.iv_thumb);
        ImageView ivVideo = view.findViewById(R.id.iv_video_logo);
        MonitorTextView title = view.findViewById(R.id.tv_title);
        FlowLayout flowLayout = view.findViewById(R.id.flow_tag);

        // A solid placeholder colour shows until the image loader fills the thumbnail.
        thumb.setImageDrawable(new ColorDrawable(getResources().getColor(R.color.thumb_color)));
        // The cast requires the thumbnail's parent in the recipe layout to be a RelativeLayout;
        // any other parent throws ClassCastException.
        RelativeLayout.LayoutParams thumbParams = (RelativeLayout.LayoutParams) thumb.getLayoutParams();
        thumbParams.width = recipeWidth;
        // The height follows the width: 352 / 1.6447369 is about 214.02, which truncates to 214.
        int height = (int) (recipeWidth / 1.6447369f);
        thumbParams.height = height;
        thumb.setLayoutParams(thumbParams);

        FileItem fileItem = new FileItem(0, 0, String.valueOf(System.currentTimeMillis()));
        // The display size is set to match the thumbnail size so the loader works with the same
        // dimensions.
        fileItem.displayWidth = recipeWidth;
        fileItem.displayHeight = height;
        fileItem.setData(meal.getMealPic());

        // The content must be at least as tall as the thumbnail plus one spacing, for example 214
        // + 30 = 244.
        contentLayout.setMinimumHeight(height + itemSpacing);

        ImageLoaderUtil.loadImage(fileItem, thumb);
        if (TextUtils.isEmpty(meal.getMealTitle())) {
            DWViewUtils.setViewGone(title);
        } else {
            DWViewUtils.setViewVisible(title);
            title.setText(meal.getMealTitle());
        }
        // A media type of 1 shows the video badge; every other value hides it.
        if (V.ti(meal.getMediaType()) == 1) {
            DWViewUtils.setViewVisible(ivVideo);
        } else {
            DWViewUtils.setViewGone(ivVideo);
        }
        flowLayout.setLineNum(1);
        flowLayout.removeAllViews();

        if (ArrayUtils.isNotEmpty(meal.getTagList())) {
            // Empty tags produce no view and are skipped.
            for (String tag : meal.getTagList()) {
                View tagView = createTagView(tag);
                if (tagView == null) {
                    continue;
                }
                FlowLayout.LayoutParams params = new FlowLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                flowLayout.addView(tagView, params);
            }
        }
        // A click with an empty url does nothing. The callback is read at click time, so it may be
        // set after the views are built.
        view.setOnClickListener(DWViewUtils.createInternalClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(meal.getUrl())) {
                    return;
                }
                if (btnClickCallback != null) {
                    btnClickCallback.onClickFood(meal.getUrl(), V.ti(meal.getFoodType()), meal.getLogTrackInfo());
                }
            }
        }));
        // Registers the card with the pageName and extInfo held right now.
        AliAnalytics.instance.monitorParentView(view, pageName, meal.getLogTrackInfo(), extInfo, null);
        return view;
    }

    /**
     * Returns null for an empty or null tag so that callers can skip it.
     */
    private View createTagView(String tag) {
        if (!TextUtils.isEmpty(tag)) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.item_parent_supplementary_food_tag, null);
            TextView tvTag = view.findViewById(R.id.tv_tag);
            tvTag.setText(tag);
            return view;
        }
        return null;
    }

    /**
     * Builds a text chip. The width is chosen by the caller from the length of the title.
     */
    private View createNormalView(final SupplementaryFoodMeal meal) {
        if (meal == null) {
            return null;
        }
        View view = LayoutInflater.from(getContext()).inflate(R.layout.item_parent_supplementary_food_normal, null);
        TextView tvNormal = view.findViewById(R.id.tv_normal);
        tvNormal.setText(meal.getMealTitle());

        view.setOnClickListener(DWViewUtils.createInternalClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(meal.getUrl())) {
                    return;
                }

                // After filtering, the type passed here is 1 or 3, which lets the callback tell
                // chips from recipes.
                int foodType = V.ti(meal.getFoodType());
                if (btnClickCallback != null) {
                    btnClickCallback.onClickFood(meal.getUrl(), foodType, meal.getLogTrackInfo());
                }
            }
        }));

        AliAnalytics.instance.monitorParentView(view, pageName, meal.getLogTrackInfo(), extInfo, null);
        return view;
    }


    /**
     * This may be null; clicks are then ignored.
     */
    private PTParentSupplementaryFoodHolder.OnBtnClickCallback btnClickCallback;

    public void setOnBtnClickCallback(PTParentSupplementaryFoodHolder.OnBtnClickCallback callback) {
        btnClickCallback = callback;
    }

    /**
     * The map is stored by reference, not copied.
     */
    public void setExtInfo(HashMap<String, String> info) {
        extInfo = info;
    }

    public void setPageNameWithId(String pageName) {
        this.pageName = pageName;
    }
}
