/*
 * Shows one month of days as a grid that grows to fit all of its rows, and reports taps on days
 * that can be picked. updateGrid keeps the caller's list, which the inner adapter reads on each
 * call. The first call creates and attaches the adapter, and later calls refresh it. The click
 * handler is added in onFinishInflate and passes a day to the listener from setDateClickListener
 * only when that day is in the month and has data. Each cell is inflated from
 * search_date_item_view and filled through SearchDateItemView.setInfo.
 */
package com.dw.btime.fragment.search;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;

import com.dw.btime.R;

import java.util.List;

public class SearchDateGridView extends GridView {
    private SearchDateAdapter adapter;
    private List<SearchDateItem> items;
    private OnSearchDateClickListener dateClickListener;

    public SearchDateGridView(Context context) {
        super(context);
    }

    public SearchDateGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SearchDateGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height spec is replaced by AT_MOST with a very large bound, so the grid measures
        // every row instead of scrolling inside a fixed height. This lets it sit in a scrolling
        // list as one full-height block.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0xffffff,
                MeasureSpec.AT_MOST));
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Because onFinishInflate runs only after XML inflation, a grid built with a code
        // constructor never gets this handler and never reports taps.
        setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (adapter == null) {
                    return;
                }
                if (position >= 0 && position < adapter.getCount()) {
                    SearchDateItem item = (SearchDateItem) adapter.getItem(position);
                    // Padding cells from the previous or next month are ignored. In-month days
                    // without data are also ignored, as is any tap made before a listener is set.
                    if (!item.prev && !item.next) {
                        if (item.hasData && dateClickListener != null) {
                            dateClickListener.onSearchDateClick(item);
                        }
                    }
                }
            }
        });
    }

    public void setDateClickListener(OnSearchDateClickListener dateClickListener) {
        this.dateClickListener = dateClickListener;
    }

    /**
     * The list is kept by reference, not copied. requestLayout makes onMeasure run again, so the
     * height follows a new row count, for example five rows versus six.
     */
    public void updateGrid(List<SearchDateItem> items) {
        this.items = items;
        if (adapter == null) {
            adapter = new SearchDateAdapter();
            setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
        requestLayout();
    }

    /**
     * Use this after changing fields of items in the current list. It does nothing before the
     * first updateGrid, because no adapter exists yet.
     */
    public void notifyDataChanged() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    class SearchDateAdapter extends BaseAdapter {

        private SearchDateAdapter() {
        }

        @Override
        public int getCount() {
            // An empty grid is shown until updateGrid supplies a list, and also when it is given
            // null.
            return items == null ? 0 : items.size();
        }

        @Override
        public Object getItem(int position) {
            if (position < 0 || items == null || position >= items.size()) {
                return null;
            }
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SearchDateItem item = (SearchDateItem) getItem(position);
            if (item == null) {
                return null;
            }

            View view = convertView;
            // A recycled cell is reused as it is, and only inflation needs the parent for layout
            // params.
            if (view == null) {
                view = LayoutInflater.from(getContext()).inflate(R.layout.search_date_item_view, parent, false);
            }
            // The cast requires the root of search_date_item_view to be a SearchDateItemView.
            SearchDateItemView itemView = (SearchDateItemView) view;
            itemView.setInfo(item);
            return view;
        }
    }

    public interface OnSearchDateClickListener {
        void onSearchDateClick(SearchDateItem item);
    }
}
