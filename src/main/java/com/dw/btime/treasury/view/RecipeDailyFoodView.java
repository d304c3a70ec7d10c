/*
 * Shows a card with the daily meal plan for one baby. A ViewPager holds one page per meal, and
 * each page is a horizontally scrolling row of recipe tiles. setDailyInfo picks the baby from the
 * saved daily baby id or from babyIndex, then bindMeals picks the page, indicator and title, and
 * the adapter is then refreshed so every page is rebuilt. The title's right-side click runs a
 * two-part 3D rotation, and at its end moves to the next baby and rebinds. The flags firstLoad,
 * switching and ready decide when the page is re-matched to the item's current meal.
 */
package com.dw.btime.treasury.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Scroller;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.mgr.UIFrameMgr;
import com.dw.btime.base_library.utils.BTScreenUtils;
import com.dw.btime.base_library.view.Indicator;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.dto.recipe.LibRecipe;
import com.dw.btime.dto.recipe.LibRecipeBabyMeal;
import com.dw.btime.dto.recipe.LibRecipeMeal;
import com.dw.btime.module.qbb_fun.imageloader.ImageLoaderUtil;
import com.dw.btime.parent.R;
import com.dw.btime.parent.utils.IdeaViewUtils;
import com.dw.btime.pregnant.view.Rotate3DAnimation;
import com.dw.btime.treasury.TreasuryMgr;
import com.dw.btime.treasury.item.RecipeDailyFoodItem;
import com.dw.core.utils.ArrayUtils;
import com.dw.core.utils.V;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;

/**
 * Holds the selection state (babyIndex, babyMeal, currentPage, previousPage) that the page
 * listener, flip animation, binding code and adapter all read and write.
 */
public class RecipeDailyFoodView extends RelativeLayout {
    private ViewPager viewPager;
    private RecipeModuleTitleView titleView;
    private Indicator indicator;
    private RecipeDailyFoodItem dailyItem;
    /**
     * -1 means no baby has been chosen yet; only then does setDailyInfo look up the saved daily
     * baby id. Each switch adds one, and an out-of-range value wraps back to 0.
     */
    private int babyIndex = -1;
    private MealPagerAdapter adapter;
    private LibRecipeBabyMeal babyMeal;
    /**
     * Read by getPageTitle in place of its position argument, so it must be updated before the
     * title is read.
     */
    private int currentPage = 0;
    private long dailyBabyId;
    private long babyId = 0;
    private int mealType = 0;
    /**
     * The page that was showing when the previous switch happened, restored on the next switch.
     * With two babies, each baby gets back the page it was on when it was last left.
     */
    private int previousPage = 0;
    private boolean firstLoad = true;
    private boolean switching = false;
    /**
     * Set after the first baby switch ends; from then on bindMeals keeps currentPage instead of
     * matching it to the current meal.
     */
    private boolean ready = false;
    private boolean flipped = false;
    private OnRecipeItemClickListener itemClickListener;

    /**
     * Scroller that uses a fixed duration for every scroll, 1500 ms unless set otherwise; it is
     * installed only by controlViewPagerSpeed.
     */
    static class FixedSpeedScroller2 extends Scroller {

        private int scrollDuration = 1500;

        public FixedSpeedScroller2(Context context, Interpolator interpolator) {
            super(context, interpolator);
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            // Ignore received duration, use fixed one instead
            super.startScroll(startX, startY, dx, dy, scrollDuration);
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy) {
            // Ignore received duration, use fixed one instead
            super.startScroll(startX, startY, dx, dy, scrollDuration);
        }

        public void setScrollDuration(int duration) {
            this.scrollDuration = duration;
        }
    }

    public RecipeDailyFoodView(Context context) {
        this(context, null);
    }

    public RecipeDailyFoodView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The pager height grows with the large-font scale: 210dp at 1.5, 200dp at 1.3 and 190dp for
     * any other value. The floats are compared exactly.
     */
    public RecipeDailyFoodView(Context context,
                               AttributeSet attrs,
                               int defStyle) {
        super(context, attrs, defStyle);
        LayoutInflater.from(context).inflate(R.layout.view_recipe_daily_food, this, true);
        viewPager = findViewById(R.id.vp_recipe_daily_food);
        float large_font_scale = UIFrameMgr.getInstance().getLargeFontScale();
        RelativeLayout.LayoutParams lp = (LayoutParams) viewPager.getLayoutParams();
        if (lp != null) {
            if (large_font_scale == 1.5f) {
                lp.height = BTScreenUtils.dp2px(context, 210);
            } else if (large_font_scale == 1.3f) {
                lp.height = BTScreenUtils.dp2px(context, 200);
            } else {
                lp.height = BTScreenUtils.dp2px(context, 190);
            }

            viewPager.setLayoutParams(lp);
        }
        titleView = findViewById(R.id.title_recipe_daily_food);
        indicator = findViewById(R.id.indicator);
        setBackgroundResource(R.color.bg_card_item);

        adapter = new MealPagerAdapter();
        viewPager.setAdapter(adapter);
        // Keeps up to three pages on each side of the current one alive, so nearby meal rows are
        // not rebuilt while swiping.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            // The direction is worked out against the old currentPage before it is overwritten.
            // Moving from page 0 to 1 gives "left", 1 to 0 gives "right", and the same page gives
            // null.
            @Override
            public void onPageSelected(int i) {
                String from_direction = null;
                if(i>currentPage){
                    from_direction = "left";
                }else if(i<currentPage){
                    from_direction = "right";
                }

                if (babyMeal != null) {
                    List<LibRecipeMeal> meals = babyMeal.getMeals();
                    // The switch is logged only when the index is inside the meal list and that
                    // meal is not null.
                    if (meals != null && i >= 0 && i < meals.size()) {
                        LibRecipeMeal meal = meals.get(i);
                        if (meal != null) {
                            logTrack("Switch_Meals", meal.getLogTrackInfo(), AliAnalytics.getTimeLineTipExtInfo(null, from_direction));
                        }
                    }
                }
                indicator.setCurrentPage(i);
                // Assigned before getPageTitle runs, because that method reads the meal at
                // currentPage.
                currentPage = i;
                if (adapter != null) titleView.setTitle(adapter.getPageTitle(i).toString());
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });
        titleView.setOnRightClick(IdeaViewUtils.createInternalClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first half turns the card to plus or minus 90 degrees and keeps it edge-on
                // (fill after). The second half starts from the opposite side, so the whole card
                // keeps turning in one direction.
                flipped = !flipped;
                float degree = flipped ? 90f : -90f;
                Rotate3DAnimation animation = new Rotate3DAnimation(getContext(), 0, degree, getMeasuredWidth() / 2f, getMeasuredHeight() / 2f, 0, true);
                animation.setDuration(250);
                animation.setFillEnabled(true);
                animation.setFillAfter(true);
                animation.setInterpolator(new AccelerateInterpolator());
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // When flipped is true the first half ends at 90 and this half runs from
                        // -90 back to 0. When false the signs are swapped.
                        float degree = flipped ? -90f : 90f;
                        Rotate3DAnimation backAnimation = new Rotate3DAnimation(getContext(), degree, 0, getMeasuredWidth() / 2f, getMeasuredHeight() / 2f, 0, false);
                        backAnimation.setDuration(250);
                        backAnimation.setFillEnabled(false);
                        backAnimation.setFillAfter(false);
                        backAnimation.setInterpolator(new DecelerateInterpolator());
                        backAnimation.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                // The page is captured before rebinding, because setDailyInfo
                                // moves the pager to the restored currentPage.
                                int page = viewPager.getCurrentItem();
                                babyIndex++;
                                currentPage = previousPage;

                                // switching becomes true only on the first switch that follows the
                                // first load, because ready is set below. This lets bindMeals
                                // match the current meal once for the new baby.
                                if (!firstLoad && !switching && !ready) {
                                    switching = true;
                                }

                                setDailyInfo(dailyItem);

                                switching = false;
                                ready = true;
                                previousPage = page;
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });

                        startAnimation(backAnimation);
                        if (babyMeal != null) {
                            // Runs as the second half starts, before the rebind, so the logged
                            // info belongs to the baby being left.
                            logTrack("Switch_Baby", babyMeal.getLogTrackInfo(), null);
                        }
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                startAnimation(animation);
            }
        }, 600));
        dailyBabyId = TreasuryMgr.getInstance().getDailyBabyId();
    }

    /**
     * 设置每日一餐
     */
    public void setDailyInfo(RecipeDailyFoodItem data) {
        // When data is null, selection is skipped but the adapter is still refreshed with the
        // existing state. An empty baby list returns before any refresh.
        if (data != null) {
            dailyItem = data;
            List<LibRecipeBabyMeal> babyMeals = data.babyMeals;
            if (ArrayUtils.isEmpty(babyMeals)) {
                return;
            }
            if (babyMeals.size() > 1) {
                titleView.setRightText(getContext().getString(R.string.change_baby));
            } else {
                titleView.setRightText(null);
            }
            // The lookup runs only when a saved baby id exists and no baby has been chosen. Each
            // miss sets 0 and a match stops the loop. For example, with bids 5, 7, 9 and saved id
            // 9, the index goes 0, 0, then 2; with no match it ends at 0.
            if (dailyBabyId != 0 && babyIndex == -1) {
                for (int i = 0; i < babyMeals.size(); i++) {
                    LibRecipeBabyMeal babyMeal = babyMeals.get(i);
                    if (babyMeal != null && babyMeal.getBid() != null && babyMeal.getBid() == dailyBabyId) {
                        babyIndex = i;
                        break;
                    } else {
                        babyIndex = 0;
                    }
                }
            }

            // Also handles babyIndex still at -1 (no saved id) and a switch past the last baby.
            // For example, with 3 babies an index of 3 falls back to baby 0.
            if (ArrayUtils.inRange(babyMeals, babyIndex)) {
                babyMeal = babyMeals.get(babyIndex);
            } else {
                babyMeal = babyMeals.get(0);
                babyIndex = 0;
            }
            if (babyMeal != null) {
                babyId = V.toLong(babyMeal.getBid());
                // The chosen baby is saved so that the next construction of this view starts on
                // the same baby through dailyBabyId.
                TreasuryMgr.getInstance().saveDailyBabyId(babyId);
                bindMeals(data, babyMeal.getMeals());
            }
        }

        if (adapter != null) {
            // Because getItemPosition returns POSITION_NONE, this rebuilds every page for the new
            // baby; currentPage is then applied without animation.
            adapter.notifyDataSetChanged();
            viewPager.setCurrentItem(currentPage, false);
            indicator.setCurrentPage(currentPage);
        }
    }

    private void bindMeals(RecipeDailyFoodItem data, List<LibRecipeMeal> meals) {
        if (ArrayUtils.isNotEmpty(meals)) {
            int count = meals.size();

            // The page is matched to the item's current meal only on the first load or the first
            // baby switch; otherwise the carried-over currentPage is kept.
            if ((firstLoad || switching) && !ready) {
                for (int i = 0; i < count; i++) {
                    LibRecipeMeal meal = meals.get(i);
                    if (meal != null && meal.getMeal() != null && meal.getMeal() == data.currentMeal) {
                        currentPage = i;
                        break;
                    }
                }

                firstLoad = false;
            }

            // adapter.getCount already reflects the new babyMeal, so the page is clamped to this
            // baby's meal count. For example, page 3 carried over from a baby with 4 meals becomes
            // 1 when the new baby has 2 meals.
            if (currentPage >= adapter.getCount()) {
                currentPage = adapter.getCount() - 1;
            }

            if (currentPage < 0) {
                currentPage = 0;
            }

            int margin = BTScreenUtils.dp2px(getContext(), 5.5f);
            indicator.setPageCount(count, R.drawable.daily_food_focus, R.drawable.daily_food_unfocus, margin);

            // With a single meal the indicator is made invisible rather than removed.
            if (count > 1) {
                IdeaViewUtils.setViewVisible(indicator);
            } else {
                IdeaViewUtils.setViewInVisible(indicator);
            }
            LibRecipeMeal currentMeal = meals.get(currentPage);
            if (currentMeal != null) {
                titleView.setTitle(currentMeal.getTitle());
            }
        }
    }

    public void setOnRecipeItemClickListener(OnRecipeItemClickListener listener) {
        itemClickListener = listener;
    }


    /**
     * Builds one page per meal of the current babyMeal. All of its state is read from the
     * enclosing view.
     */
    class MealPagerAdapter extends PagerAdapter {

        private MealPagerAdapter() {
        }

        @Override
        public CharSequence getPageTitle(int position) {
            List<LibRecipeMeal> meals = babyMeal.getMeals();
            if (meals == null || meals.isEmpty()) {
                return "";
            } else {
                // Returns the title of the meal at currentPage, not at position, so it is only
                // right after currentPage has been set to the page being asked about.
                LibRecipeMeal meal = meals.get(currentPage);
                if (meal == null) {
                    return "";
                } else {
                    return meal.getTitle();
                }
            }
        }

        @Override
        public int getCount() {
            return babyMeal != null && babyMeal.getMeals() != null ? babyMeal.getMeals().size() : 0;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            CustomHorizontalScrollView scrollView = new CustomHorizontalScrollView(getContext());
            container.addView(scrollView, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            LinearLayout contentLayout = new LinearLayout(getContext());
            contentLayout.setOrientation(LinearLayout.HORIZONTAL);
            scrollView.addView(contentLayout, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            // mealType is set here before the tiles are created because createItemView reads it to
            // build the image cache key.
            LibRecipeMeal meal = babyMeal.getMeals().get(position);
            if (meal != null && meal.getMeal() != null) {
                mealType = meal.getMeal();
            } else {
                mealType = 0;
            }
            if (meal != null && meal.getRecipes() != null) {
                List<LibRecipe> recipes = meal.getRecipes();
                for (LibRecipe recipe : recipes) {
                    View itemView = createItemView(recipe);
                    contentLayout.addView(itemView);
                    AliAnalytics.instance.monitorParentView(itemView, pageName, recipe.getLogTrackInfo(), null, null, null);
                }
            }
            // Posted so that the scroll runs after layout. Pages to the left of the current one
            // show their last tiles, the side next to the current page.
            post(new Runnable() {
                @Override
                public void run() {
                    if (position < currentPage) scrollView.scrollToEnd();
                }
            });
            return scrollView;
        }

        private View createItemView(LibRecipe recipe) {
            RecipeItemView2 itemView = new RecipeItemView2(getContext());
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(getResources().getDimensionPixelOffset(R.dimen.daily_food_recipe_item_pic_width), LayoutParams.WRAP_CONTENT);
            itemView.setLayoutParams(lp);
            itemView.setName(recipe.getName());
            itemView.setDescription(recipe.getMainDes());
            if (TextUtils.isEmpty(recipe.getVideo())) {
                itemView.setVideoVisible(false);
            } else {
                itemView.setVideoVisible(true);
            }
            lp.leftMargin = getContext().getResources().getDimensionPixelOffset(R.dimen.recipe_main_padding_left_right);
            lp.rightMargin = BTScreenUtils.dp2px(getContext(), 3);

            // The image key joins baby id, meal type and recipe id as text. For example, baby 12,
            // meal 3 and recipe 45 give "12345".
            int recipeId = recipe.getId() != null ? recipe.getId() : 0;
            if (dailyItem.fileItemHashMap != null) {
                StringBuilder key = new StringBuilder();
                key.append(babyId).append(mealType).append(recipeId);
                FileItem fileItem = dailyItem.fileItemHashMap.get(key.toString());
                if (fileItem != null) {
                    itemView.setTag(fileItem.id);
                    // When the file item has no display size, the tile's picture dimensions are
                    // used before loading.
                    if (fileItem.displayWidth == 0 || fileItem.displayHeight == 0) {
                        fileItem.displayWidth = getResources().getDimensionPixelOffset(R.dimen.daily_food_recipe_item_pic_width);
                        fileItem.displayHeight = getResources().getDimensionPixelOffset(R.dimen.daily_food_recipe_item_pic_height);
                    }
                }
                ImageLoaderUtil.loadImage(fileItem, itemView.picView);
            }

            itemView.setOnClickListener(new RecipeClickListener(recipe));
            return itemView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            if (object instanceof View) {
                View view = (View) object;
                if (view.getParent() != null) {
                    ((ViewGroup) view.getParent()).removeView(view);
                }
            }
        }

        /**
         * POSITION_NONE marks every page as stale, so notifyDataSetChanged destroys and recreates
         * all of them when the baby changes.
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself, so an identity check is enough.
            return view == object;
        }
    }

    /**
     * Recipe tile with a picture, a name, a description and a video badge that is shown only when
     * the recipe has a video.
     */
    class RecipeItemView2 extends LinearLayout {
        public ImageView picView;
        private TextView nameView;
        private TextView desView;
        private ImageView videoView;

        public RecipeItemView2(Context context) {
            this(context, null);
        }

        public RecipeItemView2(Context context, AttributeSet attrs) {
            this(context, attrs, 0);
        }

        public RecipeItemView2(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
            setOrientation(VERTICAL);
            LayoutInflater.from(context).inflate(R.layout.view_daily_food_recipe_item, this, true);
            picView = findViewById(R.id.img_daily_food_recipe_item_pic);
            nameView = findViewById(R.id.tv_daily_food_recipe_item_name);
            desView = findViewById(R.id.tv_daily_food_recipe_item_des);
            videoView = findViewById(R.id.iv_video);
        }

        public void setName(String name) {
            nameView.setText(name);
        }

        public void setDescription(String des) {
            desView.setText(des);
        }

        public void setVideoVisible(boolean visible) {
            if (visible) {
                IdeaViewUtils.setViewVisible(videoView);
            } else {
                IdeaViewUtils.setViewGone(videoView);
            }
        }

        /**
         * Returning false without calling super means touches are neither passed to the children
         * nor handled here, so the event goes back to the enclosing views.
         */
        @Override
        public boolean dispatchTouchEvent(MotionEvent ev) {
            return false;
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            return false;
        }
    }

    /**
     * Forwards the tile's recipe to the view's listener; a click is ignored while no listener is
     * set.
     */
    class RecipeClickListener implements OnClickListener {
        private LibRecipe recipe;

        public RecipeClickListener(LibRecipe recipe) {
            this.recipe = recipe;
        }

        @Override
        public void onClick(View v) {
            if (itemClickListener != null) {
                itemClickListener.onRecipeItemClick(recipe);
            }
        }
    }

    public interface OnRecipeItemClickListener {
        void onRecipeItemClick(LibRecipe recipe);
    }

    // Replaces the ViewPager's private scroller with one using a fixed scroll duration
    public static void controlViewPagerSpeed(Context context, ViewPager viewPager, int duration) {
        // If the field lookup or the assignment throws, the exception is printed and the pager
        // keeps its own scroller.
        try {
            Field mScroller = ViewPager.class.getDeclaredField("mScroller");
            mScroller.setAccessible(true);
            FixedSpeedScroller2 scroller = new FixedSpeedScroller2(context, new AccelerateInterpolator());
            scroller.setScrollDuration(duration);
            mScroller.set(viewPager, scroller);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sent with every tracking call and tile monitor, so it should be set before pages are built.
     */
    private String pageName;

    public void setPageName(String pageName){
        this.pageName = pageName;
    }

    /**
     * Sends the action under the current page name; propertyInfo may be null, as in the baby
     * switch.
     */
    private void logTrack(String action, String loginfo, HashMap<String, String> propertyInfo) {
        AliAnalytics.logParentingV3(this.pageName, action, loginfo, propertyInfo);
    }
}
