/*
 * Shows one relationship choice as a text cell whose text, trailing arrow, background and text
 * colour all come from a FinishRelationshipItem.
 */
package com.dw.btime.relationship.holder;

import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dw.btime.R;
import com.dw.btime.base_library.utils.DWViewUtils;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.relationship.item.FinishRelationshipItem;

public class FinishRelationshipHolder extends BaseRecyclerHolder {
    private TextView relativeText;
    private FrameLayout contentLayout;

    public FinishRelationshipHolder(View itemView) {
        super(itemView);
        relativeText = itemView.findViewById(R.id.tv_relative);
        contentLayout = itemView.findViewById(R.id.fl_content);
    }

    /**
     * When expend is set, the item's title is ignored and a fixed string is shown with a down
     * arrow on the right. Otherwise the title is shown with no drawable.
     */
    public void setInfo(FinishRelationshipItem baseItem) {
        if (baseItem == null) {
            return;
        }
        String showText = null;
        if (baseItem.expend) {
            showText = getResources().getString(R.string.str_finish_relationship_relative_expend);
            relativeText.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.ic_finish_relationship_arrow_down), null);
        } else {
            showText = baseItem.title;
            relativeText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }
        // An empty title hides the text through setViewInVisible without calling setText, so the
        // view keeps its previous text.
        if (TextUtils.isEmpty(showText)) {
            DWViewUtils.setViewInVisible(relativeText);
        } else {
            relativeText.setText(showText);
            DWViewUtils.setViewVisible(relativeText);
        }
        // selected switches both the cell background and the text colour, so the two always change
        // together.
        if (baseItem.selected){
            contentLayout.setBackgroundResource(R.drawable.shape_finish_relativeship_selected);
            relativeText.setTextColor(getResources().getColor(R.color.text_Y1));
        }else {
            contentLayout.setBackgroundResource(R.drawable.shape_finish_relativeship_unselected);
            relativeText.setTextColor(getResources().getColor(R.color.text_normal));
        }
    }
}
