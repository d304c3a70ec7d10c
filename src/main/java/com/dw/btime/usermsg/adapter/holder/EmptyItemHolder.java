/*
 * Placeholder row for an empty interaction list: inflates the empty layout, sizes it to full width
 * and a caller-given height, and sets the prompt text once.
 */
package com.dw.btime.usermsg.adapter.holder;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dw.btime.R;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;

public class EmptyItemHolder extends BaseRecyclerHolder {
    private TextView emptyPromptView;
    public EmptyItemHolder(ViewGroup parent, int itemHeight) {
        super(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.empty, parent, false));
        // Replaces the inflated params so the row is exactly itemHeight pixels tall, whatever the
        // layout file declares.
        RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(
                RecyclerView.LayoutParams.MATCH_PARENT, itemHeight);
        itemView.setLayoutParams(lp);

        emptyPromptView = (TextView) itemView.findViewById(R.id.tv_empty_prompt);
        emptyPromptView.setText(R.string.str_interaction_empty_tip);
    }
}
