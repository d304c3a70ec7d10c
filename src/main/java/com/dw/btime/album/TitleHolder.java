/*
 * Shows a year header by formatting the CellItem's year into album_year_item. The holder's root
 * view must itself be a MonitorTextView.
 */
package com.dw.btime.album;

import android.view.View;

import com.dw.btime.R;
import com.dw.btime.album.help.CellItem;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.base_library.view.text.MonitorTextView;

public class TitleHolder extends BaseRecyclerHolder {

    private MonitorTextView titleView;

    public TitleHolder(View view) {
        super(view);
        titleView = (MonitorTextView) view;
    }

    public void setInfo(CellItem item) {
        titleView.setText(getResources().getString(R.string.album_year_item, item.year));
    }
}
