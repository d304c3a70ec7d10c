/*
 * Shows a horizontally scrolling strip of recommendation entries, each an icon over a one-line
 * title. setRecommendItems rebuilds the children. Four or fewer items split the screen width
 * evenly; with more, every item gets one common width, which is the larger of screen/4.5 and the
 * widest title, and the strip scrolls. The view is also an image-load target: loadResult finds the
 * FileItem whose request tag matches and puts the drawable into the child at that item's index,
 * and a failed load falls back to the default icon. Taps pass the LibRecommendItem stored in the
 * tapped child's tag to the listener.
 */
package com.dw.btime.treasury.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.utils.BTScreenUtils;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.dto.recipe.LibRecommendItem;
import com.dw.btime.parent.R;
import com.dw.btime.parent.utils.IdeaViewUtils;
import com.dw.btime.treasury.item.RecipeNavItem;
import com.dw.core.imageloader.request.target.ITarget;

import java.util.List;

public class RecipeNavView extends HorizontalScrollView implements View.OnClickListener, ITarget<Drawable> {
    private LinearLayout itemContainer;
    private FrameLayout.LayoutParams containerParams;
    private List<FileItem> fileItems;
    private OnRecommendItemClick recommendItemClickListener;
    private String pageName;

    public RecipeNavView(Context context) {
        this(context, null);
    }

    public RecipeNavView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecipeNavView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // A HorizontalScrollView holds this single container, and all entries are added to it.
        itemContainer = new LinearLayout(context);
        itemContainer.setBackgroundResource(R.color.bg_card_item);
        itemContainer.setOrientation(LinearLayout.HORIZONTAL);
        itemContainer.setGravity(Gravity.BOTTOM);
        containerParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        int padding = context.getResources().getDimensionPixelOffset(R.dimen.treasury_album_recommend_padding_top_bottom);
        itemContainer.setPadding(0, padding, 0, padding);
        itemContainer.setLayoutParams(containerParams);
        addView(itemContainer);

        // Lets the container stretch to the viewport when its content is narrower.
        setFillViewport(true);
    }

    public void setRecommendItems(RecipeNavItem recommendTemplateItem) {
        // A null item or an empty list returns before removeAllViews, so the previous entries stay
        // on screen.
        if (recommendTemplateItem == null){
            return;
        }
        List<LibRecommendItem> recommendItems = recommendTemplateItem.items;
        if (recommendItems == null || recommendItems.isEmpty()) {
            return;
        }
        // Four items fit the screen by weight, while five or more switch to fixed widths and
        // scrolling.
        boolean isScreenFit = recommendItems.size() <= 4;
        // Starting minimum width for the scrolling case; a 1080 px screen gives 240 px.
        int maxWidth = (int) (BTScreenUtils.getScreenWidth(getContext()) / 4.5);
        itemContainer.removeAllViews();
        // Kept for loadResult, and read below by loop index, so it needs at least as many entries
        // as there are items.
        fileItems = recommendTemplateItem.getFileItemList();
        for (int i = 0; i < recommendItems.size(); i++) {
            LibRecommendItem libRecommendItem = recommendItems.get(i);
            View itemView = createItemView(libRecommendItem, isScreenFit);
            AliAnalytics.instance.monitorParentView(itemView, pageName, libRecommendItem.getLogTrackInfo(), null, null, null);
            if (!isScreenFit) {
                // Measured at 12, the same size as the title text, so the widest title can raise
                // the shared width.
                int itemWidth = IdeaViewUtils.measureTextViewWidth(getContext(), libRecommendItem.getTitle(), 12);
                if (itemWidth > maxWidth) {
                    maxWidth = itemWidth;
                }
            }
            // onClick reads the item back from this tag.
            itemView.setTag(libRecommendItem);
            itemView.setOnClickListener(this);
            FileItem fileItem = recommendTemplateItem.getFileItemList().get(i);
            // Images without a size get a 36 dp square and fitType 1, matching the 36 dp icon
            // view.
            if (fileItem != null && (fileItem.displayWidth == 0 || fileItem.displayHeight == 0)) {
                fileItem.fitType = 1;
                fileItem.displayWidth = BTScreenUtils.dp2px(getContext(), 36);
                fileItem.displayHeight = BTScreenUtils.dp2px(getContext(), 36);
            }
            itemContainer.addView(itemView);

        }
        if (!isScreenFit) {
            int count = itemContainer.getChildCount();
            for (int i = 0; i < count; i++) {
                View itemView = itemContainer.getChildAt(i);
                ViewGroup.LayoutParams params = itemView.getLayoutParams();
                // Every child gets the same width, so the entries line up evenly while scrolling.
                params.width = maxWidth;
                itemView.setLayoutParams(params);
            }
            containerParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        } else {
            // A screen-wide container lets the weight-1 children split it evenly.
            containerParams.width = BTScreenUtils.getScreenWidth(getContext());
        }
        itemContainer.setLayoutParams(containerParams);
    }

    /**
     * position is a child index; child 0 of that entry must be its ImageView. A null drawable
     * restores the default icon, and an index with no child does nothing.
     */
    public void setIcon(Drawable drawable, int position) {
        View itemView = itemContainer.getChildAt(position);
        if (itemView instanceof LinearLayout) {
            LinearLayout linearLayout = (LinearLayout) itemView;
            View iconView = linearLayout.getChildAt(0);
            if (drawable != null) {
                if (iconView instanceof ImageView) {
                    ((ImageView) iconView).setImageDrawable(drawable);
                }
            } else {
                if (iconView instanceof ImageView) {
                    ((ImageView) iconView).setImageResource(R.drawable.icon_album_recommend_top_drawable_default);
                }
            }
        }
    }

    private View createItemView(LibRecommendItem libRecommendItem, boolean isScreenFit) {
        LinearLayout itemLayout = new LinearLayout(getContext());
        itemLayout.setGravity(Gravity.CENTER);
        itemLayout.setOrientation(LinearLayout.VERTICAL);

        ImageView iconView = new ImageView(getContext());
        iconView.setImageResource(R.drawable.icon_album_recommend_top_drawable_default);
        iconView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        itemLayout.addView(iconView, new LinearLayout.LayoutParams(BTScreenUtils.dp2px(getContext(), 36), BTScreenUtils.dp2px(getContext(), 36)));
        TextView titleView = new TextView(getContext());
        titleView.setTextColor(ContextCompat.getColor(titleView.getContext(), R.color.text_normal));
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f);
        titleView.setSingleLine(true);
        titleView.setText(libRecommendItem.getTitle());
        titleView.setGravity(Gravity.CENTER_HORIZONTAL);
        LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        titleParams.topMargin = BTScreenUtils.dp2px(getContext(), 4);
        itemLayout.addView(titleView, titleParams);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        if (isScreenFit) {
            // Width 0 with weight 1 gives each entry an equal share of the container.
            params.width = 0;
            params.weight = 1;
        }
        itemLayout.setLayoutParams(params);
        return itemLayout;
    }

    @Override
    public void onClick(View v) {
        if (recommendItemClickListener != null) {
            Object recommendItem = v.getTag();
            if (recommendItem != null && recommendItem instanceof LibRecommendItem) {
                recommendItemClickListener.onClick((LibRecommendItem) recommendItem);
            }
        }
    }

    public void setOnRecommendItemClick(OnRecommendItemClick listener) {
        this.recommendItemClickListener = listener;
    }

    @Override
    public void loadPlaceholder(Drawable placeholder, int requestTag) {

    }

    @Override
    public void loadError(Drawable exception, int requestTag) {
        // A failed load goes through loadResult with null, which shows the default icon.
        loadResult(null, requestTag);
    }

    @Override
    public void loadResult(Drawable resource, int requestTag) {
        // Only the first FileItem with a matching requestTag is used, and its index selects the
        // child; no match leaves every icon unchanged.
        if (fileItems != null) {
            for (FileItem fileItem : fileItems) {
                if (fileItem != null && fileItem.requestTag == requestTag) {
                    setIcon(resource, fileItem.index);
                    return;
                }
            }
        }
    }

    public interface OnRecommendItemClick {
        void onClick(LibRecommendItem byTypeItem);
    }

    /**
     * Passed to the analytics monitor for each entry in setRecommendItems, so it must be set
     * before that call.
     */
    public void setPageNameWithId(String pageNameWithId) {
        this.pageName = pageNameWithId;
    }
}
