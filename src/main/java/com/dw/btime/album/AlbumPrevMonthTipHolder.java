/*
 * Forwards taps on the previous-month tip view to an optional listener. A tap before a listener is
 * set, or after it is set to null, does nothing; the listener can be replaced at any time.
 */
package com.dw.btime.album;

import android.view.View;

import com.dw.btime.R;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;

public class AlbumPrevMonthTipHolder extends BaseRecyclerHolder {
    private OnAlbumPrevMonthClickListener listener;

    public AlbumPrevMonthTipHolder(View v) {
        super(v);
        findViewById(R.id.prev_month_tip).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onPrevMonthTipClick();
                }
            }
        });
    }

    public void setOnAlbumPrevMonthClickListener(OnAlbumPrevMonthClickListener listener) {
        this.listener = listener;
    }
}
