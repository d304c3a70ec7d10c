/*
 * Shows a horizontally scrolling strip of recommendation entries, each an icon above a one-line
 * title, built from a TreasuryNavItem. setRecommendItems rebuilds the children and gives file
 * items with no size a 36dp default. It also keeps that file list, so the image-load callbacks of
 * ITarget can match a requestTag to a file item and set the icon at that item's index. With four
 * or fewer entries the children split the screen width by weight; with more, every child gets one
 * shared width and the strip scrolls. A click passes the tagged AudioRecommendItem to the
 * registered listener.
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
import com.dw.btime.dto.audio.AudioRecommendItem;
import com.dw.btime.parent.R;
import com.dw.btime.parent.utils.IdeaViewUtils;
import com.dw.btime.treasury.item.TreasuryNavItem;
import com.dw.core.imageloader.request.target.ITarget;

import java.util.List;

public class TreasuryNavView extends HorizontalScrollView implements View.OnClickListener, ITarget<Drawable> {

    /**
     * This is the scroll view's only direct child, and every entry view is added to it, so child
     * indexes here are the indexes setIcon uses.
     */
    private LinearLayout itemContainer;
    /**
     * This one params object is reused, and its width is reset on each setRecommendItems call.
     */
    private FrameLayout.LayoutParams containerParams;
    private OnRecommendItemClick itemClickListener;
    private String pageName;
    /**
     * This holds the file list from the last setRecommendItems call. It stays null before that
     * call, so load callbacks that arrive earlier do nothing.
     */
    private List<FileItem> fileItems;

    public TreasuryNavView(Context context) {
        this(context, null);
    }

    public TreasuryNavView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TreasuryNavView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        itemContainer = new LinearLayout(context);
        itemContainer.setBackgroundResource(R.color.bg_card_item);
        itemContainer.setOrientation(LinearLayout.HORIZONTAL);
        itemContainer.setGravity(Gravity.BOTTOM);
        containerParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        int padding = context.getResources().getDimensionPixelOffset(R.dimen.treasury_album_recommend_padding_top_bottom);
        itemContainer.setPadding(0, padding, 0, padding);
        itemContainer.setLayoutParams(containerParams);
        addView(itemContainer);
        setFillViewport(true);
    }

    public void setOnRecommendItemClick(OnRecommendItemClick itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * A null item or an empty item list leaves the current children untouched. Otherwise all
     * children are removed and rebuilt.
     */
    public void setRecommendItems(TreasuryNavItem navItem) {
        if (navItem == null) {
            return;
        }
        List<AudioRecommendItem> items = navItem.items;
        if (items == null || items.isEmpty()) {
            return;
        }
        boolean isMatchParent = false;
        // For example, three items take the weighted layout, while five take the fixed-width
        // scrolling layout.
        if (items.size() <= 4) {
            isMatchParent = true;
        }
        // On a 1080px-wide screen this starts at 240. Any wider measured title raises it, so every
        // child ends up as wide as the widest title and never narrower than the starting value.
        int minWidth = (int) (BTScreenUtils.getScreenWidth(getContext()) / 4.5);
        int length;
        itemContainer.removeAllViews();
        fileItems = navItem.getFileItemList();
        for (int i = 0; i < items.size(); i++) {
            AudioRecommendItem audioRecommendItem = items.get(i);
            View view = createItemView(audioRecommendItem, isMatchParent);
            // This uses the pageName set by setPageNameWithId, so that method should be called
            // first.
            AliAnalytics.instance.monitorParentView(view,pageName, audioRecommendItem.getLogTrackInfo(), null, null, null);
            if (!isMatchParent) {
                // The title is measured at 12, the same sp size createItemView gives the title
                // text.
                length = IdeaViewUtils.measureTextViewWidth(getContext(), audioRecommendItem.getTitle(), 12);
                if (length > minWidth) {
                    minWidth = length;
                }
            }
            // onClick reads this tag back to find the clicked item.
            view.setTag(audioRecommendItem);
            view.setOnClickListener(this);
            // Here the file list is read by the same index as items, so it is expected to hold at
            // least as many entries.
            FileItem fileItem = navItem.getFileItemList().get(i);
            if (fileItem != null) {
                // A zero width or height is replaced by a 36dp square with fitType 1, which
                // matches the 36dp icon slot.
                if (fileItem.displayWidth == 0 || fileItem.displayHeight == 0) {
                    fileItem.fitType = 1;
                    fileItem.displayWidth = BTScreenUtils.dp2px(getContext(),36);
                    fileItem.displayHeight = BTScreenUtils.dp2px(getContext(),36);
                }
            }
            itemContainer.addView(view);
        }
        // This second pass is needed because the final shared width is only known after every
        // title has been measured.
        if (!isMatchParent) {
            length = itemContainer.getChildCount();
            for (int i = 0; i < length; i++) {
                View childView = itemContainer.getChildAt(i);
                ViewGroup.LayoutParams params = childView.getLayoutParams();
                params.width = minWidth;
                childView.setLayoutParams(params);
            }

            containerParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        } else {
            containerParams.width = BTScreenUtils.getScreenWidth(getContext());
        }
        itemContainer.setLayoutParams(containerParams);
    }

    /**
     * The index is a child position in itemContainer. The first child of each entry is the
     * ImageView from createItemView. A null drawable restores the default icon, and an index with
     * no child does nothing.
     */
    public void setIcon(Drawable drawable, int index) {
        View loopView = itemContainer.getChildAt(index);
        if (loopView instanceof LinearLayout) {
            View childView = ((LinearLayout) loopView).getChildAt(0);
            if (drawable != null) {
                if (childView instanceof ImageView) {
                    ((ImageView) childView).setImageDrawable(drawable);
                }
            } else {
                if (childView instanceof ImageView) {
                    ((ImageView) childView).setImageResource(R.drawable.icon_album_recommend_top_drawable_default);
                }
            }
        }
    }

    private View createItemView(AudioRecommendItem audioRecommendItem, boolean isMatchParent) {
        LinearLayout layout = new LinearLayout(getContext());
        layout.setGravity(Gravity.CENTER);
        layout.setOrientation(LinearLayout.VERTICAL);

        ImageView img = new ImageView(getContext());
        img.setImageResource(R.drawable.icon_album_recommend_top_drawable_default);
        img.setScaleType(ImageView.ScaleType.CENTER_CROP);
        layout.addView(img, new LinearLayout.LayoutParams(BTScreenUtils.dp2px(getContext(), 36),
                BTScreenUtils.dp2px(getContext(), 36)));

        TextView nameView = new TextView(getContext());
        nameView.setTextColor(ContextCompat.getColor(nameView.getContext(), R.color.text_normal));
        nameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        nameView.setSingleLine(true);
        nameView.setText(audioRecommendItem.getTitle());
        nameView.setGravity(Gravity.CENTER_HORIZONTAL);
        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        textParams.topMargin = BTScreenUtils.dp2px(getContext(), 4);
        layout.addView(nameView, textParams);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        // Width 0 with weight 1 divides the container equally. Since the container is then set to
        // the screen width, three items each take a third of it.
        if (isMatchParent) {
            layoutParams.width = 0;
            layoutParams.weight = 1;
        }
        layout.setLayoutParams(layoutParams);
        return layout;
    }

    @Override
    public void onClick(View v) {
        if (itemClickListener != null) {
            Object object = v.getTag();
            if (object instanceof AudioRecommendItem) {
                itemClickListener.onClick((AudioRecommendItem) object);
            }
        }
    }

    @Override
    public void loadPlaceholder(Drawable placeholder, int requestId) {

    }

    @Override
    public void loadError(Drawable errorDrawable, int requestId) {
        // A failed load is routed through loadResult with null, so setIcon puts back the default
        // icon.
        loadResult(null, requestId);
    }

    @Override
    public void loadResult(Drawable drawable, int requestId) {
        // Only the first file item whose requestTag equals requestId is used.
        if (fileItems != null) {
            for (FileItem fileItem : fileItems) {
                if (fileItem != null && fileItem.requestTag == requestId) {
                    setIcon(drawable, fileItem.index);
                    return;
                }
            }
        }
    }

    public void setPageNameWithId(String pageName) {
        this.pageName = pageName;
    }

    public interface OnRecommendItemClick {
        void onClick(AudioRecommendItem audioRecommendItem);
    }
}
