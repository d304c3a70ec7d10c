/*
 * Binds the invite tip row: setTitle picks the title text from the item's isMom flag and wires the
 * invite button to pass the item to an OnInviteClickListener.
 */
package com.dw.btime.pregnant.adapter.holder;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.parent.R;
import com.dw.btime.pregnant.interfaces.OnInviteClickListener;
import com.dw.btime.pregnant.item.NewPregInviteTipItem;

public class PgntInviteHolder extends BaseRecyclerHolder {
    public TextView mTitleTv;
    public int mType;
    private LinearLayout llContent;
    public TextView tv_pgnt_tip_to_invite;
    private OnInviteClickListener inviteListener;

    public PgntInviteHolder(View itemView) {
        super(itemView);
        mTitleTv = (TextView) itemView.findViewById(R.id.tv_pgnt_tip_desc);
        llContent = (LinearLayout) itemView.findViewById(R.id.ll_content);
        tv_pgnt_tip_to_invite = (TextView) itemView.findViewById(R.id.tv_pgnt_tip_to_invite);
    }

    public LinearLayout getLlContent() {
        return llContent;
    }

    /**
     * isMom true shows the add-dad text; otherwise it shows the add-mom text.
     */
    public void setTitle(final NewPregInviteTipItem item) {
        if(mTitleTv != null) {
            if(item.isMom) {
                mTitleTv.setText(R.string.str_pgnt_tip_add_dad_text);
            }else{
                mTitleTv.setText(R.string.str_pgnt_tip_add_mom_text);
            }
        }

        // The button gets its handler only here, so it does nothing until setTitle runs.
        // inviteListener is read at click time, so setOnInviteClickListener may be called before
        // or after setTitle.
        tv_pgnt_tip_to_invite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (inviteListener != null) {
                    inviteListener.onInviteClick(item);
                }
            }
        });
    }

    public void setOnInviteClickListener(OnInviteClickListener inviteListener) {
        this.inviteListener = inviteListener;
    }
}
