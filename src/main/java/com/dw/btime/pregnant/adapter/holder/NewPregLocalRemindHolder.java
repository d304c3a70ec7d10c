/*
 * Binds a local reminder row: it shows item.value and, only for an item with a non-zero pid, a
 * record button that passes the item to OnCareRecordListener.
 */
package com.dw.btime.pregnant.adapter.holder;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.parent.R;
import com.dw.btime.pregnant.interfaces.OnCareRecordListener;
import com.dw.btime.pregnant.item.NewPregLocalItem;

public class NewPregLocalRemindHolder extends BaseRecyclerHolder {

    private OnCareRecordListener recordListener;

    private TextView descText;

    private TextView recordText;

    public NewPregLocalRemindHolder(View itemView) {
        super(itemView);
        descText = itemView.findViewById(R.id.tv_pgnt_local_remind_des);
        recordText = itemView.findViewById(R.id.tv_pgnt_local_remind_record);
    }

    public void setRecordListener(OnCareRecordListener listener) {
        this.recordListener = listener;
    }

    /**
     * item must not be null; its fields are read right away.
     */
    public void setInfo(final NewPregLocalItem item) {
        if (!TextUtils.isEmpty(item.value)) {
            descText.setText(item.value);
        } else {
            descText.setText("");
        }

        // pid 0 hides the button as INVISIBLE, which keeps its space. It also removes the click
        // listener, so a recycled row cannot fire for an item without a pid.
        if (item.pid == 0) {
            recordText.setVisibility(View.INVISIBLE);
            recordText.setOnClickListener(null);
        } else {
            recordText.setVisibility(View.VISIBLE);
            recordText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The listener is read at click time, so setRecordListener may be called after
                    // binding.
                    if (recordListener != null) {
                        recordListener.onCareRecord(item);
                    }
                }
            });
        }
    }

}
