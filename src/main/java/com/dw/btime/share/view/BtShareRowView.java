/*
 * A share row filled with share targets, building one BtShareViewHolder per share type and binding
 * it with the row's current style.
 */
package com.dw.btime.share.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dw.btime.share.holder.BtBaseShareViewHolder;
import com.dw.btime.share.holder.BtShareViewHolder;

public class BtShareRowView extends BtBaseShareRowView {

    public BtShareRowView(Context context) {
        super(context);
    }

    public BtShareRowView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BtShareRowView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public BtBaseShareViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with the row's own container as parent, which is the same view setInfoInternal
        // passes in; the view is left unattached.
        View view = LayoutInflater.from(getContext()).inflate(BtShareViewHolder.getLayoutId(), getContainerView(), false);
        return new BtShareViewHolder(view);
    }

    @Override
    public void onBindViewHolder(BtBaseShareViewHolder holder, int dataPosition) {
        if (holder instanceof BtShareViewHolder) {
            BtShareViewHolder viewHolder = (BtShareViewHolder) holder;
            viewHolder.setInfo(mStyle, dataPosition);
        }
    }

}
