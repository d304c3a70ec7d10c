/*
 * Shows a full-size empty-state row for a community list. The constructor stretches the item view
 * to fill the RecyclerView in both directions. setInfo chooses the tip text, and whether the
 * new-topic button shows, based on whether the list is a pregnancy circle.
 */
package com.dw.btime.community.adapter.holder;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dw.btime.base_library.utils.DWViewUtils;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.community.R;
import com.dw.btime.community.item.CommunityEmptyItem;

public class CommunityEmptyViewHolder extends BaseRecyclerHolder {
    private TextView tipText;
    private TextView newTopicText;
    public CommunityEmptyViewHolder(View itemView) {
        super(itemView);
        // Reuses the existing layout params when the view has them and otherwise creates new ones.
        // Either way both dimensions become MATCH_PARENT before they are applied.
        RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) itemView.getLayoutParams();
        if (null == lp) {
            lp = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        } else {
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        }
        itemView.setLayoutParams(lp);
        tipText = (TextView) itemView.findViewById(R.id.tip_tv);
        newTopicText = (TextView) itemView.findViewById(R.id.new_topic_tv);
    }

    /**
     * item must not be null. For a pregnancy circle, the button follows item.isShowTopicBtn and
     * the tip comes from getMyEmptyText. Otherwise the button is always hidden and the tip comes
     * from getEmptyText.
     */
    public void setInfo(CommunityEmptyItem item, boolean isPregnancyCircle) {
        if (isPregnancyCircle) {
            if (item.isShowTopicBtn) {
                DWViewUtils.setViewVisible(newTopicText);
            } else {
                DWViewUtils.setViewGone(newTopicText);
            }
            tipText.setText(item.getMyEmptyText());
        } else {
            newTopicText.setVisibility(View.GONE);
            tipText.setText(item.getEmptyText());
        }
    }

    /**
     * The listener is attached whether or not the button is currently visible.
     */
    public void setOnNewTopicClickListener(View.OnClickListener listener) {
        newTopicText.setOnClickListener(listener);
    }
}
