/*
 * A tip row whose single switch text forwards clicks to an OnTipClickListener.
 */
package com.dw.btime.pregnant.adapter.holder;

import android.view.View;
import android.widget.TextView;

import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.parent.R;
import com.dw.btime.pregnant.interfaces.OnTipClickListener;

public class NewPregTipHolder extends BaseRecyclerHolder {

    private TextView switchTipView;

    public NewPregTipHolder(View itemView) {
        super(itemView);
        switchTipView = itemView.findViewById(R.id.tv_pgnt_tip_to_switch);
    }

    /**
     * The listener is captured when this is called, and each call replaces the previous click
     * handler. A null listener leaves a click that does nothing.
     */
    public void setOnTipClickListener(final OnTipClickListener tipClickListener) {
        switchTipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (tipClickListener != null) {
                    tipClickListener.onTipClick();
                }
            }
        });
    }
}
