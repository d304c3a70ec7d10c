/*
 * Holds the search row. It sets the hint text once and forwards clicks on the search view to the
 * current listener; clicks are ignored while none is set.
 */
package com.dw.btime.album;

import android.view.View;
import android.widget.TextView;

import com.dw.btime.R;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;

public class SearchHolder extends BaseRecyclerHolder {
    private OnSearchClickListener clickListener;
    public SearchHolder(View itemView) {
        super(itemView);
        TextView searchView = (TextView) findViewById(R.id.search_icon);
        searchView.setText(R.string.str_activity_search_hint);
        findViewById(R.id.search_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (clickListener != null) {
                    clickListener.onClickSearch();
                }
            }
        });
    }

    /**
     * May be set or replaced at any time, since the click handler reads the field when the click
     * happens.
     */
    public void setSearchClickListener(OnSearchClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public interface OnSearchClickListener {
        void onClickSearch();
    }
}
