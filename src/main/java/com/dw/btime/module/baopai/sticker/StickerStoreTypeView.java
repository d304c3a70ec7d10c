/*
 * Shows one sticker series as a vertical block: a title, a ViewPager whose pages are grids of up
 * to four columns by three rows of sticker cells, and a row of page-indicator dots. setInfo loads
 * the series' stickers from BPMgr, sizes the pager, hands the list to the inner adapter and
 * rebuilds the dots, and onPageSelected keeps the dots in step with swipes. The adapter caches
 * page grids and cell views by index and reuses them each time a page is built. It stores the
 * current primary page as the pager's tag, which both setPrimaryItem and logView read to log view
 * events for the visible stickers. Taps on filled cells are logged and then passed to the
 * registered listener.
 */
package com.dw.btime.module.baopai.sticker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.gridlayout.widget.GridLayout;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.dw.btime.base_library.utils.BTScreenUtils;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.dto.authoring.api.AuthoringSticker;
import com.dw.btime.module.baopai.R;
import com.dw.btime.module.baopai.mgr.BPMgr;
import com.dw.btime.module.baopai.photoeffect.PhotoEffectActivity;
import com.dw.core.utils.ViewUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class StickerStoreTypeView extends LinearLayout implements View.OnClickListener {
    /**
     * Static grid size shared by setInfo and the adapter; with 4 columns and 3 rows, each page
     * holds 12 stickers.
     */
    private static int columnCount = 4;
    private static int rowCount = 3;
    private Context context;
    private TextView titleView;
    private ViewPager pager;
    private StickerPagerAdapter adapter;
    private LinearLayout indicatorContainer;
    private List<ImageView> indicators;
    private OnStickerItemClickListener itemClickListener;
    /**
     * Only read when logging view events, where it is sent as the "isall" value.
     */
    private long cid;
    private String pageName;

    public StickerStoreTypeView(Context context) {
        this(context, null);
    }

    public StickerStoreTypeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StickerStoreTypeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Runs from the constructor; inflating with attachToRoot true makes the layout's views
     * children of this LinearLayout, and the layout params set here replace any given by a parent
     * XML, giving full width, wrap height and a 4dp bottom margin.
     */
    public void init(Context context) {
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.sticker_library_item_view, this, true);
        LinearLayout.LayoutParams params =
                new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.bottomMargin = BTScreenUtils.dp2px(context, 4.0F);
        setLayoutParams(params);
        setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        titleView = (TextView) findViewById(R.id.title);
        pager = (ViewPager) findViewById(R.id.sticker_view_pager);
        indicatorContainer = (LinearLayout) findViewById(R.id.indicator_container);
        indicators = new ArrayList<>();
        // Only page selection matters here: it moves the focused dot to the newly selected page.
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                setIndicatorState(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    public void setOnStickerItemClickListener(OnStickerItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setSeriesTitle(String strTitle) {
        if (titleView != null) {
            titleView.setText(strTitle);
        }
    }

    /**
     * A null item changes nothing; otherwise the title is updated before the sticker list is
     * fetched, so an empty series still shows its title.
     */
    public void setInfo(StickerSeriesItem seriesItem) {
        if (seriesItem == null) {
            return;
        }
        setSeriesTitle(seriesItem.title);
        List<AuthoringSticker> stickers = BPMgr.getInstance().getStickerWithSsid(seriesItem.ssid);
        // Empty case: the adapter, if one exists, drops to zero pages and the dots are removed and
        // hidden; if no adapter was ever created, the pager is left without one.
        if (stickers == null || stickers.isEmpty()) {
            if (adapter != null) {
                adapter.setData(null);
                adapter.notifyDataSetChanged();
            }
            indicatorContainer.removeAllViews();
            indicators.clear();
            ViewUtils.setViewGone(indicatorContainer);
            return;
        }
        // Despite its name this is the capacity of one page, 12; the page count is a ceiling
        // division, so 13 stickers give 13 % 12 = 1 > 0 and 2 pages, while 24 give exactly 2.
        int totalPage = columnCount * rowCount;
        int pageCount;
        if (stickers.size() % totalPage > 0) {
            pageCount = (stickers.size() / totalPage) + 1;
        } else {
            pageCount = stickers.size() / totalPage;
        }
        ViewGroup.LayoutParams pagerLayoutParams = pager.getLayoutParams();
        if (pagerLayoutParams == null) {
            pagerLayoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        // Height of one cell row: the item dimension plus 10dp on each side.
        int itemSize = getContext().getResources().getDimensionPixelOffset(R.dimen.sticker_store_item_width_height_mask) +
                BTScreenUtils.dp2px(getContext(), 10.0F) * 2;//选用item的宽/高即可。
        // A single page is only as tall as its used rows: 6 stickers give (6 - 1) / 4 + 1 = 2
        // rows, so height is 2 * itemSize; with several pages the pager always takes three rows so
        // its height does not change on a partly filled last page.
        if (pageCount <= 1) {
            pagerLayoutParams.height = itemSize * ((stickers.size() - 1) / columnCount + 1);
        } else {
            pagerLayoutParams.height = rowCount * itemSize;
        }
        pager.setLayoutParams(pagerLayoutParams);
        // The first call creates and attaches the adapter; later calls reuse it, and
        // notifyDataSetChanged together with getItemPosition returning POSITION_NONE makes the
        // pager rebuild every page.
        if (adapter == null) {
            adapter = new StickerPagerAdapter(stickers);
            pager.setAdapter(adapter);
        } else {
            adapter.setData(stickers);
            adapter.notifyDataSetChanged();
        }

        //indicators
        indicatorContainer.removeAllViews();
        indicators.clear();
        ViewGroup.LayoutParams indicatorContainerLayoutParams = indicatorContainer.getLayoutParams();
        // Width is reset and then summed per dot as its width plus its left and right margins, so
        // three dots take three times that sum.
        indicatorContainerLayoutParams.width = 0;
        for (int i = 0; i < pageCount; i++) {
            ImageView indicator = new ImageView(context);
            if (i == 0) {
                indicator.setImageResource(R.drawable.sticker_library_type_indicator_focus);
            } else {
                indicator.setImageResource(R.drawable.sticker_library_type_indicator_normal);
            }
            LayoutParams indicatorLayoutParams = new LayoutParams(getResources().getDimensionPixelOffset(R.dimen
                    .sticker_library_grid_view_item_indicator_width),
                    getResources().getDimensionPixelOffset(R.dimen.sticker_library_grid_view_item_indicator_height));
            indicatorLayoutParams.leftMargin = getResources().getDimensionPixelOffset(R.dimen
                    .sticker_library_grid_view_item_indicator_margin_left);
            indicatorLayoutParams.rightMargin = getResources().getDimensionPixelOffset(R.dimen
                    .sticker_library_grid_view_item_indicator_margin_left);
            indicator.setLayoutParams(indicatorLayoutParams);
            indicatorContainerLayoutParams.width += getResources().getDimensionPixelOffset(R.dimen
                    .sticker_library_grid_view_item_indicator_width) +
                    getResources().getDimensionPixelOffset(R.dimen
                            .sticker_library_grid_view_item_indicator_margin_left) +
                    getResources().getDimensionPixelOffset(R.dimen
                            .sticker_library_grid_view_item_indicator_margin_left);
            indicatorContainer.addView(indicator);
            indicators.add(indicator);
        }
        indicatorContainerLayoutParams.height = (int) getResources()
                .getDimension(R.dimen.sticker_library_grid_view_item_indicator_height);
        indicatorContainer.setLayoutParams(indicatorContainerLayoutParams);
        // Marks the first dot as focused; the loop above already did so, and this also clears any
        // earlier focus state.
        setIndicatorState(0);
        // Dots are only shown when there is more than one page to swipe between.
        if (pageCount <= 1) {
            ViewUtils.setViewGone(indicatorContainer);
        } else {
            ViewUtils.setViewVisible(indicatorContainer);
        }
    }

    /**
     * Focuses the dot at position and sets every other dot to normal; a position outside the list
     * leaves all dots normal.
     */
    private void setIndicatorState(int position) {
        if (indicators != null) {
            for (int i = 0; i < indicators.size(); i++) {
                if (i == position) {
                    if (indicators.get(i) != null) {
                        indicators.get(i).setImageResource(R.drawable.sticker_library_type_indicator_focus);
                    }
                } else {
                    if (indicators.get(i) != null) {
                        indicators.get(i).setImageResource(R.drawable.sticker_library_type_indicator_normal);
                    }
                }
            }
        }
    }

    /**
     * Only filled cells carry a StickerItem tag and this listener; the blank filler cells have a
     * null tag and no listener, so they never reach here. The click is logged before the listener
     * is told.
     */
    @Override
    public void onClick(View view) {
        if (view instanceof StickerStoreItemView) {
            Object tag = view.getTag();
            if (tag instanceof StickerItem) {
                AliAnalytics.logEventV3("TimelineV3", pageName, "Click_PicEdit",
                        ((StickerItem) tag).logTrackInfo, PhotoEffectActivity.buildFromLog());
                if (itemClickListener != null) {
                    itemClickListener.onStickerItemClick((StickerStoreItemView) view, (StickerItem) tag);
                }
            }
        }
    }

    public void setCid(long cid) {
        this.cid = cid;
    }

    public void setPageNameWithId(String pageName) {
        this.pageName = pageName;
    }

    public String getPageNameWithId() {
        return this.pageName;
    }

    /**
     * The pager tag holds the grid that setPrimaryItem last marked as current; before any page is
     * primary, or right after setData clears the tag, nothing is logged.
     */
    public void logView() {
        if (pager != null) {
            Object obj = pager.getTag();
            if (obj instanceof GridLayout) {
                logGridItems((GridLayout) obj);
            }
        }
    }

    /**
     * Logs one view event per filled cell in the grid; filler cells have no StickerItem tag and
     * are skipped.
     */
    private void logGridItems(GridLayout gridLayout) {
        if (gridLayout == null) {
            return;
        }
        int childCount = gridLayout.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View view = gridLayout.getChildAt(i);
            if (view instanceof StickerStoreItemView) {
                Object tag = view.getTag();
                if (tag instanceof StickerItem) {
                    StickerItem stickerItem = (StickerItem) tag;
                    logTrackInfo(stickerItem.logTrackInfo);
                }
            }
        }
    }

    /**
     * Each event gets a fresh argument map from buildFromLog with the cid added under "isall".
     */
    private void logTrackInfo(String trackInfo) {
        HashMap<String, String> args = PhotoEffectActivity.buildFromLog();
        args.put("isall", String.valueOf(cid));
        AliAnalytics.logEventV3("TimelineV3", pageName, "View_PicEdit",
                trackInfo, args);
    }

    public interface OnStickerItemClickListener {
        void onStickerItemClick(StickerStoreItemView view, StickerItem item);
    }

    /**
     * Inner class so it can use the outer pager, grid sizes and click handler.
     */
    class StickerPagerAdapter extends PagerAdapter {
        private int pageCount;
        private List<StickerItem> items;
        /**
         * Caches that are never shrunk: pages are indexed by page position and itemViews by the
         * sticker's overall index, so a later setData reuses the same views for the same slots.
         */
        private List<GridLayout> pages = new ArrayList<>();
        private List<StickerStoreItemView> itemViews = new ArrayList<>();

        StickerPagerAdapter(List<AuthoringSticker> authoringStickers) {
            setData(authoringStickers);
        }

        /**
         * Clearing the pager tag makes the next setPrimaryItem treat the current page as new, so
         * its stickers are logged again even when the same cached grid object is reused.
         */
        public void setData(List<AuthoringSticker> authoringStickers) {
            items = new ArrayList<>();
            if (pager != null) {
                pager.setTag(null);
            }
            if (authoringStickers != null && !authoringStickers.isEmpty()) {
                int size = authoringStickers.size();
                int totalPage = columnCount * rowCount;
                // Same ceiling division as setInfo, so getCount matches the number of dots.
                if (size % totalPage > 0) {
                    pageCount = (size / totalPage) + 1;
                } else {
                    pageCount = size / totalPage;
                }
            } else {
                pageCount = 0;
            }
            if (authoringStickers != null) {
                for (AuthoringSticker authoringSticker : authoringStickers) {
                    // Every sticker is wrapped in a StickerItem with 0 as its first argument,
                    // keeping list order, which fillPage relies on for its index math.
                    items.add(new StickerItem(0, authoringSticker));
                }
            }
        }

        @Override
        public int getCount() {
            return pageCount;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        /**
         * Reuses the cached grid for this position when there is one, detaching it from any old
         * parent and clearing its cells first, because a view with a parent cannot be added to the
         * container; otherwise a new grid is created and appended to the cache.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            GridLayout layout;
            if (pages == null || pages.isEmpty() || position >= pages.size()) {
                layout = new GridLayout(getContext());
                layout.setColumnCount(columnCount);
                layout.setRowCount(rowCount);
                if (pages == null) {
                    pages = new ArrayList<>();
                }
                pages.add(layout);
            } else {
                layout = pages.get(position);
                if (layout.getParent() != null) {
                    ViewParent parent = layout.getParent();
                    if (parent instanceof ViewGroup) {
                        ((ViewGroup) parent).removeView(layout);
                    }
                }
                layout.removeAllViews();
            }
            layout.setUseDefaultMargins(false);
            layout.setOrientation(GridLayout.HORIZONTAL);
            fillPage(layout, position);
            container.addView(layout);
            return layout;
        }

        /**
         * Fills one page row by row. offset is the index of the page's first sticker: page 1
         * starts at 4 * 3 * 1 = 12, and the cell at row i, column j shows item i * 4 + j + offset.
         */
        private void fillPage(GridLayout layout, int position) {
            if (items == null || layout == null) {
                return;
            }
            int offset = columnCount * rowCount * position;
            for (int i = 0; i < rowCount; i++) {
                int j = 0;
                for (; j < columnCount; j++) {
                    int index = i * columnCount + j + offset;
                    if (index >= items.size()) {
                        break;
                    }
                    StickerItem item = items.get(index);
                    if (itemViews == null) {
                        itemViews = new ArrayList<>();
                    }
                    StickerStoreItemView itemView;
                    // Cell views are cached by overall item index and new ones are appended, so
                    // this reuse check depends on pages being filled with ascending indexes.
                    if (itemViews.isEmpty() || index >= itemViews.size()) {
                        itemView = (StickerStoreItemView) LayoutInflater.from(getContext()).inflate(R.layout
                                .sticker_store_item_view, null);
                        itemViews.add(itemView);
                    } else {
                        itemView = itemViews.get(index);
                        if (itemView.getParent() != null) {
                            ViewParent viewParent = itemView.getParent();
                            if (viewParent instanceof ViewGroup) {
                                ((ViewGroup) viewParent).removeView(itemView);
                            }
                        }
                    }
                    // Row weight 0 and column weight 1 make the four columns share the grid's
                    // width equally, while rows keep their natural height.
                    GridLayout.Spec rowSpec = GridLayout.spec(i, 1, 0f);
                    GridLayout.Spec columnSpec = GridLayout.spec(j, 1, 1f);
                    GridLayout.LayoutParams gridLayoutParams = new GridLayout.LayoutParams(rowSpec, columnSpec);
                    gridLayoutParams.topMargin = BTScreenUtils.dp2px(getContext(), 10.0F);
                    gridLayoutParams.bottomMargin = BTScreenUtils.dp2px(getContext(), 5.0F);
                    itemView.setLayoutParams(gridLayoutParams);
                    itemView.setInfo(item);
                    itemView.setTag(item);
                    itemView.setOnClickListener(StickerStoreTypeView.this);
                    layout.addView(itemView);
                }
                // A full row ends with j equal to columnCount, so the next row is filled; any
                // smaller j means the items ran out mid-row.
                if (j >= columnCount) {
                    continue;
                }
                // items ran out: fill the rest of this row with empty cells and stop
                for (; j < columnCount; j++) {
                    int index = i * columnCount + j;
                    StickerStoreItemView itemView;
                    // Filler cells use the same cache slots a sticker at that index would use, so
                    // a later, longer list turns them back into real cells.
                    if (itemViews.isEmpty() || index + offset >= itemViews.size()) {
                        itemView = (StickerStoreItemView) LayoutInflater.from(getContext()).inflate(R.layout
                                .sticker_store_item_view, null);
                        itemViews.add(itemView);
                    } else {
                        itemView = itemViews.get(index + offset);
                        if (itemView.getParent() != null) {
                            ViewParent viewParent = itemView.getParent();
                            if (viewParent instanceof ViewGroup) {
                                ((ViewGroup) viewParent).removeView(itemView);
                            }
                        }
                    }
                    GridLayout.Spec rowSpec = GridLayout.spec(i, 1, 0f);
                    GridLayout.Spec columnSpec = GridLayout.spec(j, 1, 1f);
                    itemView.setLayoutParams(new GridLayout.LayoutParams(rowSpec, columnSpec));
                    // Clearing info, tag and click listener keeps filler cells blank, untappable
                    // and out of the view logs.
                    itemView.setInfo(null);
                    itemView.setTag(null);
                    itemView.setOnClickListener(null);
                    layout.addView(itemView);
                }
                // No rows are added after the partial row. Example: with 14 stickers, page 1 holds
                // items 12 and 13 at columns 0 and 1, fillers at columns 2 and 3, and then stops.
                return;
            }
        }

        /**
         * The removed grid stays in the pages cache and is reused by instantiateItem.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            if (object instanceof View) {
                container.removeView((View)object);
            }
        }

        /**
         * The pager calls this often for the same page; comparing with the stored tag means a
         * page's stickers are logged only when it becomes the primary page, and storing it lets
         * logView find it later.
         */
        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            super.setPrimaryItem(container, position, object);
            if (object instanceof GridLayout && (pager == null || pager.getTag() != object)) {
                logGridItems((GridLayout) object);
            }
            if (pager != null) {
                pager.setTag(object);
            }
        }

        /**
         * POSITION_NONE tells the pager that every page is stale, so notifyDataSetChanged destroys
         * and rebuilds them all from the new items.
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    }
}
