/*
 * Adapter that shows a list of dialog entries as single text rows. Each row uses one of three
 * layouts, picked by its position. getView and getItemViewType apply the same position test in the
 * same order, so a recycled view always comes from the layout its row needs.
 */
package com.dw.btime.base_library.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dw.btime.base_library.R;
import com.dw.btime.base_library.dialog.ListDialogConfig;

import java.util.List;

public class StringSimpleAdapter extends BaseAdapter {

    private List<ListDialogConfig.DialogItem> items;
    private LayoutInflater inflater;
    private boolean useTopLayout;

    public StringSimpleAdapter(List<ListDialogConfig.DialogItem> items, LayoutInflater inflater, boolean useTopLayout) {
        this.items = items;
        this.inflater = inflater;
        this.useTopLayout = useTopLayout;
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        if (items != null && position >= 0 && position < items.size()) {
            return items.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        // Must cover the three type values 0 to 2 returned by getItemViewType.
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        // Same order as the layout choice in getView.
        if (position == (getCount() - 1)) {
            // The last row is tested first, so in a one-item list the single row gets the bottom
            // layout rather than the top one.
            return 0;
        } else if (position == 0 && !useTopLayout) {
            // With useTopLayout true, the first row falls through to the middle type 2.
            return 1;
        }
        return 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ListDialogConfig.DialogItem item = (ListDialogConfig.DialogItem) getItem(position);
        // An out-of-range position or null list yields a null view.
        if (item == null) return null;
        String value = item.getValue();
        // A null or empty value is shown as an empty string.
        if (TextUtils.isEmpty(value)) value = "";
        if (convertView == null) {
            if (position == (getCount() - 1)) {
                convertView = inflater.inflate(R.layout.bt_custom_list_item_bottom, parent, false);
            } else if (position == 0 && !useTopLayout) {
                convertView = inflater.inflate(R.layout.bt_custom_list_item_top, parent, false);
            } else {
                convertView = inflater.inflate(R.layout.bt_custom_list_item, parent, false);
            }
            ViewHolder2 holder = new ViewHolder2();
            // The inflated view itself is cast to TextView, so each of the three row layouts must
            // have a TextView as its root.
            holder.textView = (TextView) convertView;
            convertView.setTag(holder);
        }
        // Recycled views already carry the holder that was set when they were first inflated.
        ViewHolder2 h = (ViewHolder2) convertView.getTag();
        if (h != null) {
            h.textView.setText(value);
        }
        return convertView;
    }

    static class ViewHolder2 {
        public TextView textView;

        private ViewHolder2() {}
    }
}
