/*
 * Contract for a share row filled from a style and a channel list, creating and binding one holder
 * per position.
 */
package com.dw.btime.share.view;

import android.view.ViewGroup;

import com.dw.btime.share.holder.BtBaseShareViewHolder;

public interface IShareRowView {
    void setInfo(int style, int... channels);
    BtBaseShareViewHolder onCreateViewHolder(ViewGroup parent, int viewType);
    void onBindViewHolder(BtBaseShareViewHolder holder, int position);
}
