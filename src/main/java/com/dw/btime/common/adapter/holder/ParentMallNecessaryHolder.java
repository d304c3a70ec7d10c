/*
 * Binds a mall "necessary" card: a main title, an optional subtitle and one cell view per
 * recommendation area. setInfo reuses the cell views already in tagLayout. It inflates extra cells
 * only when there are more areas than cells, and removes surplus cells afterwards, so a recycled
 * holder is not rebuilt from scratch. Each cell receives the page name, the page param and the
 * analytics instance held here.
 */
package com.dw.btime.common.adapter.holder;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dw.btime.base_library.utils.DWViewUtils;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.common.adapter.holder.necessary.ParentNecessaryItemView;
import com.dw.btime.common.item.NewParentMallNecessaryItem;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.dto.parenting.PtMallBabySubRecommend;
import com.dw.btime.parent.R;

import java.util.List;

public class ParentMallNecessaryHolder extends BaseRecyclerHolder {
    private AliAnalytics analytics = AliAnalytics.instance;
    private TextView mainTitleView;
    private TextView subtitleView;
    private LinearLayout tagLayout;

    public ParentMallNecessaryHolder(View itemView, AliAnalytics analytics) {
        super(itemView);
        // A null argument keeps the shared AliAnalytics.instance default.
        if (analytics != null){
            this.analytics = analytics;
        }
        mainTitleView = (TextView) findViewById(R.id.parent_necessary_main_title);
        subtitleView = (TextView) findViewById(R.id.parent_necessary_subtitle);
        tagLayout = (LinearLayout) findViewById(R.id.parent_necessary_tag_ll);
    }

    public void setInfo(NewParentMallNecessaryItem item, String pageName, String pageParam) {
        if (item == null) {
            return;
        }
        DWViewUtils.setTextView(mainTitleView, item.title);
        // Visibility is set in both branches because a recycled holder may carry the previous
        // item's state.
        if (TextUtils.isEmpty(item.subTitle)) {
            DWViewUtils.setViewGone(subtitleView);
        } else {
            subtitleView.setText(item.subTitle);
            subtitleView.setVisibility(View.VISIBLE);
        }
        List<PtMallBabySubRecommend> list = item.mAreaList;
        // With no areas, every cell is removed, not just hidden.
        if (list == null || list.isEmpty()) {
            tagLayout.removeAllViews();
            return;
        }
        int childCount = tagLayout.getChildCount();
        // index counts the areas actually rendered, which can lag i because empty areas are
        // skipped; it is also the next tagLayout slot to fill.
        int index = 0;
        boolean isFirstArea = true;
        for (int i = 0; i < list.size(); i++) {
            PtMallBabySubRecommend recommend = list.get(i);
            if (recommend == null || recommend.getBabyRecommendDetailDTOList() == null
                    || recommend.getBabyRecommendDetailDTOList().isEmpty()) {
                continue;
            }
            ParentNecessaryItemView areaView;
            if (index < childCount) {
                // Every child of tagLayout is cast to ParentNecessaryItemView, so nothing else may
                // be added to that layout.
                areaView = (ParentNecessaryItemView) tagLayout.getChildAt(index);
            } else {
                areaView = (ParentNecessaryItemView) LayoutInflater.from(getContext()).inflate(R.layout.layout_parent_mall_necessary_cell, tagLayout, false);
                tagLayout.addView(areaView);
            }
            areaView.setInfo(recommend, isFirstArea, pageName, pageParam, analytics);
            // Only the first rendered area gets true, even when earlier list entries were skipped.
            isFirstArea = false;
            index++;
        }
        // Example: 3 cells from the last bind and 2 non-empty areas now leave index 2, so the loop
        // removes child 2, working from the end backwards.
        if (index < childCount) {
            for (int i = tagLayout.getChildCount() - 1; i >= index; i--) {
                tagLayout.removeViewAt(i);
            }
        }
    }

}
