/*
 * Shows community categories as a horizontally scrolling strip of tabs and keeps one of them
 * highlighted and centred. initialize must run after inflation has found the scroll view and
 * content row. It rebuilds one child view per usable category. populate then picks the starting
 * tab and reports it through onTopInited. The tab is the remembered clickIndex if one is set, or
 * else the category flagged as default. Tab clicks, update and the follow red-point methods all
 * look children up by the same child index. That index counts only categories that have a non-null
 * id.
 */
package com.dw.btime.community.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dw.btime.base_library.utils.BTScreenUtils;
import com.dw.btime.base_library.utils.DWViewUtils;
import com.dw.btime.community.R;
import com.dw.btime.community.mgr.CommunityMgr;
import com.dw.btime.dto.community.CategorySimple;

import java.util.List;

public class CommunityTopHorizontalView extends RelativeLayout {
    /**
     * Category id that marks the "mine" tab. Its click calls onClickMe instead of selecting the
     * tab.
     */
    public static final long S_TAB_MINE = -10000;
    private OnCommunityTopItemOperListener listener;
    private Context context;
    /**
     * Selected tab as a child index of contentLayout, or -1 when none has been chosen. It survives
     * initialize, so a rebuilt strip keeps the user's last choice over the default category.
     */
    private int clickIndex = -1;
    /**
     * Kept so indexOfId can map a category id to a child index with the same skipping rule
     * populate uses.
     */
    private List<CategorySimple> categories;

    private HorizontalScrollView scrollView;
    private LinearLayout contentLayout;
    private boolean showNumRed;

    public void setNumRedCount(boolean showNumRed) {
        this.showNumRed = showNumRed;
    }

    public CommunityTopHorizontalView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        scrollView = findViewById(R.id.horizontal_view);
        contentLayout = findViewById(R.id.content);
    }

    public void setListener(OnCommunityTopItemOperListener listener) {
        this.listener = listener;
    }

    /**
     * Does nothing before onFinishInflate or after uninitialize, because contentLayout is null
     * then.
     */
    public void initialize(List<CategorySimple> stringList, boolean hasUpdate) {
        if (contentLayout == null) {
            return;
        }
        this.categories = stringList;
        contentLayout.removeAllViews();
        populate(stringList, hasUpdate);
    }

    /**
     * After this, contentLayout stays null, so later initialize and updateTabState calls return at
     * once.
     */
    public void uninitialize() {
        if (contentLayout != null) {
            contentLayout.removeAllViews();
            contentLayout = null;
        }
        if (categories != null) {
            categories = null;
        }
    }

    /**
     * The counter index advances only when a view is added, so it always equals the child position
     * of that view. Skipped null items or null ids do not use up an index.
     */
    private void populate(List<CategorySimple> list, boolean hasUpdate) {
        if (list == null) {
            return;
        }
        int contentWidth = 0;
        int defaultIndex = 0;
        int itemWidth = 0;
        int index = 0;
        int margin = 0;
        for (int i = 0; i < list.size(); i++) {
            CategorySimple item = list.get(i);
            if (item == null || item.getId() == null) {
                continue;
            }
            if (item.getDefault() != null && item.getDefault()) {
                // Publishes the default category id globally. If several items are flagged
                // default, the last one wins both here and in defaultIndex.
                CommunityMgr.defaultCid = item.getId() == null ? 0 : item.getId();
                defaultIndex = index;
            }
            View view = createItemView(item, index);
            // Only the first added view is measured, and every tab is assumed to be that wide plus
            // 8px. The gap is the screen width minus all tabs and both paddings, shared over
            // size+1 gaps. For example, screen 1080, itemWidth 120, 5 items and padding 24 gives
            // (1080-600-48)/6 = 72px per left margin.
            if (itemWidth <= 0) {
                itemWidth = DWViewUtils.measureView(view)[0] + 8;
                contentWidth = list.size() * itemWidth;
                margin = (BTScreenUtils.getScreenWidth(getContext()) - contentWidth - 2 * getResources().getDimensionPixelSize(R.dimen.community_page_top_bar_item_padding)) / (list.size() + 1);
            }

            if (view != null) {
                // When the tabs do not fit (margin <= 0), the views are added with default params
                // and the strip scrolls instead of spreading out.
                if (margin > 0) {
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, getResources().getDimensionPixelSize(R.dimen.community_page_top_bar_height));
                    lp.leftMargin = margin;
                    contentLayout.addView(view, lp);
                } else {
                    contentLayout.addView(view);
                }
                index++;
            }
        }
        // A remembered click overrides the default category. The scroll is instant because this is
        // setup, not a user action.
        if (clickIndex >= 0) {
            defaultIndex = clickIndex;
        }
        updateTabState(defaultIndex, false);
        if (listener != null) {
            listener.onTopInited(defaultIndex, hasUpdate);
        }
    }

    public void setClickIndex(int clickIndex) {
        this.clickIndex = clickIndex;
    }

    private View createItemView(CategorySimple item, int index) {
        View view = LayoutInflater.from(context).inflate(R.layout.comunity_top_item, contentLayout, false);
        TextView textView = view.findViewById(R.id.title_tv);
        TextView smallCountTv = view.findViewById(R.id.tv_small_count);
        TextView numCountTv = view.findViewById(R.id.tv_num_count);
        if (!TextUtils.isEmpty(item.getName())) {
            textView.setText(item.getName());
        } else {
            textView.setText("");
        }
        ViewHolder2 holder = new ViewHolder2();
        holder.title = textView;
        holder.smallCountTv = smallCountTv;
        holder.numCountTv = numCountTv;
        view.setTag(holder);

        // Each normal tab's listener captures its child index at creation time. This stays correct
        // only as long as the children are rebuilt together with the category list.
        if (item.getId() != null)
            if (item.getId() == S_TAB_MINE) {
                view.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onClickMe();
                        }
                    }
                });
            } else {
                view.setOnClickListener(new ItemClickListener(index));
            }
        return view;
    }

    public interface OnCommunityTopItemOperListener {
        void onTopInited(int position, boolean hasUpdate);

        void onTopItemClick(int position);

        void onClickMe();
    }

    /**
     * Selects a tab from outside, for example when the hosting pager changes page, with a smooth
     * scroll. It does not call onTopItemClick.
     */
    public void update(int clickIndex) {
        this.clickIndex = clickIndex;
        updateTabState(clickIndex, true);
    }

    /**
     * Restyles every child: the selected tab gets primary colour at 16sp, and the others get
     * assist colour at 15sp with the background cleared.
     */
    private void updateTabState(int clickIndex, boolean smooth) {
        if (contentLayout == null) {
            return;
        }
        int nColorEditGray = getResources().getColor(R.color.text_assist);
        int nColorEditBlack = getResources().getColor(R.color.text_primary);

        int count = contentLayout.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = contentLayout.getChildAt(i);
            if (child != null) {
                ViewHolder2 holder = null;
                // A child whose tag is not a ViewHolder2 is logged and skipped rather than
                // restyled.
                try {
                    holder = (ViewHolder2) child.getTag();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (holder == null) {
                    continue;
                }
                if (i == clickIndex) {
                    holder.title.setTextColor(nColorEditBlack);
                    holder.title.setTextSize(16);
                    int textWidth = child.getWidth();
                    if (textWidth > 0) {
                        // Scrolls so the selected child sits centred in this view. For example,
                        // left 600, width 120 and view width 1080 gives dx = 600 - 480 = 120.
                        // HorizontalScrollView clamps values below zero or past the end.
                        int dx = child.getLeft() - ((getWidth() - textWidth) / 2);
                        if (smooth) {
                            smoothScroll(dx, 0);
                        } else {
                            instantScroll(dx, 0);
                        }
                    } else {
                        // A zero width means the child has not been laid out yet, as happens right
                        // after populate. The same centring is deferred until after layout.
                        contentLayout.post(new Runnable() {
                            @Override
                            public void run() {
                                int textWidth = child.getWidth();
                                int dx = child.getLeft() - ((getWidth() - textWidth) / 2);
                                if (smooth) {
                                    smoothScroll(dx, 0);
                                } else {
                                    instantScroll(dx, 0);
                                }
                            }
                        });
                    }
                } else {
                    holder.title.setBackgroundResource(0);
                    holder.title.setTextColor(nColorEditGray);
                    holder.title.setTextSize(15);
                }
            }
        }
    }

    private void smoothScroll(int dx, int dy) {
        if (scrollView == null) {
            return;
        }
        scrollView.smoothScrollTo(dx, dy);
    }

    private void instantScroll(int dx, int dy) {
        if (scrollView == null) {
            return;
        }
        scrollView.scrollTo(dx, dy);
    }


    static class ViewHolder2 {
        TextView title;
        TextView smallCountTv;
        TextView numCountTv;
    }

    /**
     * Records the choice before restyling, so a later initialize keeps this tab selected, and then
     * notifies the listener.
     */
    class ItemClickListener implements View.OnClickListener {
        private int position;

        ItemClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            clickIndex = position;
            updateTabState(position, true);
            if (listener != null) {
                listener.onTopItemClick(position);
            }
        }
    }

    public void hideFollowRedPoint() {
        // the follow tab has category id 1
        ViewHolder2 holder = getHolder(indexOfId(1L));
        if (holder != null && holder.smallCountTv != null) {
            if (holder.smallCountTv.getVisibility() == VISIBLE) {
                DWViewUtils.setViewGone(holder.smallCountTv);
            }
        }
    }

    public void showFollowRedPoint() {
        ViewHolder2 holder = getHolder(indexOfId(1L));
        if (holder != null && holder.smallCountTv != null) {
            if (holder.smallCountTv.getVisibility() != VISIBLE) {
                DWViewUtils.setViewVisible(holder.smallCountTv);
            }
        }
    }

    /**
     * Returns the position among the entries populate adds as tabs, which getHolder then uses as a
     * child index.
     */
    private int indexOfId(long followId) {
        if (this.categories == null) {
            return -1;
        }
        int index = 0;
        for (int i = 0; i < this.categories.size(); i++) {
            CategorySimple categorySimple = this.categories.get(i);
            if (categorySimple == null || categorySimple.getId() == null) {
                continue;
            }
            if (categorySimple.getId() == followId) {
                return index;
            }
            index++;
        }
        return -1;
    }

    /**
     * The cast assumes every child was built by createItemView. The index must come from indexOfId
     * or another child position.
     */
    private ViewHolder2 getHolder(int index) {
        if (contentLayout == null) {
            return null;
        }
        if (index < 0 || index >= contentLayout.getChildCount()) {
            return null;
        }
        View v = contentLayout.getChildAt(index);
        if (v == null) {
            return null;
        }
        return (ViewHolder2) v.getTag();
    }

}
