/*
 * A share row filled with action items, building one BtShareActionViewHolder per action code and
 * binding it with the row's current style.
 */
package com.dw.btime.share.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dw.btime.share.holder.BtBaseShareViewHolder;
import com.dw.btime.share.holder.BtShareActionViewHolder;

public class BtShareActionRowView extends BtBaseShareRowView {

    public BtShareActionRowView(Context context) {
        super(context);
    }

    public BtShareActionRowView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BtShareActionRowView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public BtBaseShareViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated against the given parent without attaching it; setInfoInternal adds the view to
        // the container itself.
        View view = LayoutInflater.from(getContext()).inflate(BtShareActionViewHolder.getLayoutId(), parent, false);
        return new BtShareActionViewHolder(view);
    }

    @Override
    public void onBindViewHolder(BtBaseShareViewHolder holder, int dataPosition) {
        if (holder instanceof BtShareActionViewHolder) {
            BtShareActionViewHolder viewHolder = (BtShareActionViewHolder) holder;
            viewHolder.setInfo(mStyle, dataPosition);
        }
    }

}
