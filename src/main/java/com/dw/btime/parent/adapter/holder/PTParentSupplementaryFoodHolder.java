/*
 * Binds the supplementary-food card, which shows either a list of meal-time rows or an empty-state
 * tip, plus a bottom button. setInfo first hides all three content areas and then opens the ones
 * that item.contentType calls for. For type 1, bindMealTimes rebuilds foodLayout and reuses
 * existing child rows by position. The callback, extInfo and pageName given to the setters are
 * handed to each meal row while it is bound, so they must be set before setInfo for rows to
 * receive them.
 */
package com.dw.btime.parent.adapter.holder;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dw.btime.base_library.utils.DWViewUtils;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.dto.parenting.SupplementaryFoodMealTimes;
import com.dw.btime.parent.R;
import com.dw.btime.parent.item.PTParentSupplementaryFoodItem;
import com.dw.btime.parent.view.ParentSupplementaryFoodView;
import com.dw.core.utils.ArrayUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PTParentSupplementaryFoodHolder extends BaseRecyclerHolder {

    private TextView descView;
    private LinearLayout foodLayout;

    private LinearLayout emptyLayout;
    private TextView emptyView;

    private TextView btnView;

    /**
     * The bottom button's listener reads this at click time. It is also passed to every meal row,
     * which gets the instance held when that row is bound.
     */
    private OnBtnClickCallback btnClickCallback;
    private HashMap<String, String> extInfo;
    private String pageName;

    public PTParentSupplementaryFoodHolder(View view) {
        super(view);
        descView = (TextView) view.findViewById(R.id.tv_des);
        foodLayout = (LinearLayout) view.findViewById(R.id.ll_food);
        emptyLayout = (LinearLayout) view.findViewById(R.id.ll_empty);
        emptyView = (TextView) view.findViewById(R.id.tv_empty);
        btnView = (TextView) view.findViewById(R.id.tv_btn);
    }

    public void setInfo(final PTParentSupplementaryFoodItem item) {
        if (item == null) {
            return;
        }
        // Because binding starts from all-hidden, a contentType other than 1 or 2 leaves the
        // description, meal list and empty area all hidden, and a recycled holder never keeps
        // areas from the previous item.
        DWViewUtils.setViewGone(descView);
        DWViewUtils.setViewGone(foodLayout);
        DWViewUtils.setViewGone(emptyLayout);

        if (TextUtils.isEmpty(item.btnTitle)) {
            DWViewUtils.setViewGone(btnView);
        } else {
            DWViewUtils.setViewVisible(btnView);
            btnView.setText(item.btnTitle);
        }
        btnView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (btnClickCallback != null) {
                    // Forwards the item's url and logTrackInfoV2 as they are at click time.
                    btnClickCallback.onClickMore(item.url, item.logTrackInfoV2);
                }
            }
        });

        // contentType: 1 meal list, 2 empty tips
        if (item.contentType == 1) {
            bindMealTimes(item);
            DWViewUtils.setViewVisible(foodLayout);
            // With contentType 1 the tips become the description above the list. With type 2 the
            // same tips go into the empty view instead. Empty tips hide that area in either case.
            if (TextUtils.isEmpty(item.tips)) {
                DWViewUtils.setViewGone(descView);
            } else {
                descView.setText(item.tips);
                DWViewUtils.setViewVisible(descView);
            }
        } else if (item.contentType == 2) {
            DWViewUtils.setViewGone(descView);
            DWViewUtils.setViewGone(foodLayout);
            if (TextUtils.isEmpty(item.tips)) {
                DWViewUtils.setViewGone(emptyLayout);
            } else {
                emptyView.setText(item.tips);
                DWViewUtils.setViewVisible(emptyLayout);
            }
        }
    }

    private void bindMealTimes(PTParentSupplementaryFoodItem item) {
        if (item == null || foodLayout == null) {
            return;
        }
        // Current children are collected before removeAllViews so that they can be reused by index
        // instead of being inflated again. Example: with three old rows and two meals, rows 0 and
        // 1 are rebound and added back, and row 2 is dropped.
        List<View> views = new ArrayList<>();
        for (int i = 0; i < foodLayout.getChildCount(); i++) {
            views.add(foodLayout.getChildAt(i));
        }

        foodLayout.removeAllViews();
        if (ArrayUtils.isNotEmpty(item.timesList)) {
            for (int i = 0; i < item.timesList.size(); i++) {
                SupplementaryFoodMealTimes mealTimes = item.timesList.get(i);
                // A null entry adds no row but still takes up its index, so the next meal reuses
                // the old view at its own position. isLast is measured against the full list size,
                // null entries included.
                if (mealTimes != null) {
                    View oldView = null;
                    if (i < views.size()) {
                        oldView = views.get(i);
                    }
                    boolean isFirst = i == 0;
                    boolean isLast = i == item.timesList.size() - 1;
                    View view = getMealTimeView(oldView, mealTimes, isFirst, isLast);
                    if (view != null) {
                        // Each row is added with full width and wrapped height, which replaces
                        // whatever params a reused view had.
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        foodLayout.addView(view, layoutParams);
                    }
                }
            }
        }
    }

    /**
     * Reuses v only if it is a ParentSupplementaryFoodView and otherwise inflates a new row with
     * no parent. It then passes the holder's current extInfo, page name and callback to the row
     * before calling its setInfo.
     */
    private View getMealTimeView(View v, SupplementaryFoodMealTimes mealTimes, boolean isFirstOne, boolean isLastOne) {
        if (mealTimes == null) {
            return null;
        }
        ParentSupplementaryFoodView view;
        if (v instanceof ParentSupplementaryFoodView) {
            view = (ParentSupplementaryFoodView) v;
        } else {
            view = (ParentSupplementaryFoodView) LayoutInflater.from(getContext()).inflate(R.layout.item_parent_supplementary_food_item, null);
        }
        view.setExtInfo(extInfo);
        view.setPageNameWithId(pageName);
        view.setOnBtnClickCallback(btnClickCallback);
        view.setInfo(mealTimes, isFirstOne, isLastOne);

        return view;
    }

    public void setOnBtnClickCallback(OnBtnClickCallback callback) {
        this.btnClickCallback = callback;
    }

    public void setExtInfo(HashMap<String, String> extInfo) {
        this.extInfo = extInfo;
    }

    public void setPageNameWithId(String pageName) {
        this.pageName = pageName;
    }

    /**
     * In this class only the bottom button calls onClickMore. onClickFood is never called here,
     * and the callback reaches the meal rows through setOnBtnClickCallback.
     */
    public interface OnBtnClickCallback {
        void onClickMore(String url, String logTrackInfoV2);
        void onClickFood(String url, int type, String logTrackInfoV2);
    }
}
