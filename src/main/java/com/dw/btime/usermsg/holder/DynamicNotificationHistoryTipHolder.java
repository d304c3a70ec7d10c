/*
 * Holds a static row view passed in by the caller; it binds no data and caches no children.
 */
package com.dw.btime.usermsg.holder;

import android.view.View;

import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;

public class DynamicNotificationHistoryTipHolder extends BaseRecyclerHolder {
    public DynamicNotificationHistoryTipHolder(View itemView) {
        super(itemView);
    }
}
