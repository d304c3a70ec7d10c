/*
 * Binds a care tip row. A font file path from config sets the tip's typeface once, in the
 * constructor. Each bind sets the tip text and bottom padding, and a click passes the item's url
 * and tracking info, with the action "Click", to OnQbburlJumpListener.
 */
package com.dw.btime.pregnant.adapter.holder;

import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.dw.btime.base_library.utils.BTScreenUtils;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.common.interfaces.OnQbburlJumpListener;
import com.dw.btime.config.utils.ConfigUtils;
import com.dw.btime.parent.R;
import com.dw.btime.pregnant.item.PgntCareItem;

public class NewPregRemindHolder extends BaseRecyclerHolder {

    private TextView remindDesc;

    private OnQbburlJumpListener jumpListener;

    public NewPregRemindHolder(View itemView) {
        super(itemView);
        remindDesc = itemView.findViewById(R.id.tv_pgnt_remind_des);
        String fontFilePath = ConfigUtils.getFontPath();
        if (!TextUtils.isEmpty(fontFilePath)) {
            // Any failure creating the typeface is swallowed, and the text keeps its default font.
            try {
                remindDesc.setTypeface(Typeface.createFromFile(fontFilePath));
            } catch (Exception e) {
            }
        }
    }

    public void setJumpListener(OnQbburlJumpListener listener) {
        this.jumpListener = listener;
    }

    /**
     * Sets bottom padding to 14dp when hasShow is true, otherwise 8dp; the other three sides are
     * set to 0.
     */
    private void applyBottomPadding(boolean hasShow) {
        if (itemView != null && getContext() != null) {
            itemView.setPadding(0, 0, 0, BTScreenUtils.dp2px(getContext(), hasShow?14:8));
        }
    }

    public void setInfo(final PgntCareItem item) {
        // Passes the inverse of hasCareRemind, so an item without a care reminder gets 14dp and
        // one with a reminder gets 8dp.
        applyBottomPadding(!item.hasCareRemind);
        if (!TextUtils.isEmpty(item.careTip)) {
            remindDesc.setText(item.careTip);
        } else {
            remindDesc.setText("");
        }

        // A new listener is made on each bind so it captures the current item; jumpListener is
        // read at click time.
        remindDesc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (jumpListener != null) {
                    jumpListener.onJump(item.url, "Click", item.logTrackInfoV2, null);
                }
            }
        });
    }
}
