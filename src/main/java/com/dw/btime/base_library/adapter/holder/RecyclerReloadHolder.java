/*
 * Holder for a reload row. It only looks up the reload layout and its text view by id, keeps them
 * in private fields, and binds no data.
 */
package com.dw.btime.base_library.adapter.holder;

import android.view.View;
import android.widget.LinearLayout;

import com.dw.btime.base_library.R;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.base_library.view.text.MonitorTextView;

public class RecyclerReloadHolder extends BaseRecyclerHolder {
    private LinearLayout reloadLayout;
    private MonitorTextView reloadTv;

    public RecyclerReloadHolder(View view) {
        super(view);
        reloadLayout = (LinearLayout) view.findViewById(R.id.ll_reload_item);
        reloadTv = (MonitorTextView) view.findViewById(R.id.tv_reload);
    }
}
