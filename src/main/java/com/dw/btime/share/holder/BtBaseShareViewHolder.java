/*
 * Base holder that keeps the item view built for one entry of a share row.
 */
package com.dw.btime.share.holder;

import android.view.View;

public class BtBaseShareViewHolder {
    public View rootView;

    public BtBaseShareViewHolder(View rootView) {
        this.rootView = rootView;
    }
}
