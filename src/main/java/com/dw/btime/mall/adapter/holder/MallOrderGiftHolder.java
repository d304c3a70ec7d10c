/*
 * Lists the full-reward gifts of an order inside one LinearLayout. It reuses the child views
 * already present, inflates new ones only for extra rewards, and removes the leftovers, so
 * rebinding does not rebuild the whole list.
 */
package com.dw.btime.mall.adapter.holder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.dto.mall.MallFullReward;
import com.dw.btime.mall.R;
import com.dw.btime.mall.item.MallFullRewardItem;
import com.dw.btime.mall.view.MallOrderRewardItemView;
import com.dw.core.utils.ArrayUtils;

public class MallOrderGiftHolder extends BaseRecyclerHolder {
    private LinearLayout rewardLayout;

    public MallOrderGiftHolder(View itemView) {
        super(itemView);
        rewardLayout = (LinearLayout) findViewById(R.id.reward_ll);
    }

    public void setInfo(BaseItem item) {
        if (item instanceof MallFullRewardItem) {
            MallFullRewardItem fullItem = (MallFullRewardItem) item;
            // The child count is taken before any views are added, so it marks how many existing
            // rows can be reused.
            int count = rewardLayout.getChildCount();
            if (ArrayUtils.isNotEmpty(fullItem.rewards)) {
                int i = 0;
                for (MallFullReward reward : fullItem.rewards) {
                    if (reward != null) {
                        // last is true only for the first non-null reward (i == 0) and false for
                        // all later ones.
                        boolean last = i == 0 ? true : false;
                        // Every child is assumed to be a MallOrderRewardItemView, since only this
                        // method adds children.
                        if (i < count) {
                            ((MallOrderRewardItemView) rewardLayout.getChildAt(i)).setInfo(reward, last);
                        } else {
                            MallOrderRewardItemView view = createRewardView(rewardLayout,
                                    reward, last);
                            rewardLayout.addView(view);
                        }
                        // i counts only non-null rewards, so null entries leave no gaps among the
                        // rows.
                        i++;
                    }
                }
                // Removes surplus rows from the end backwards so indices stay valid. Example: 3
                // existing rows and 2 rewards removes index 2 only; 1 row and 3 rewards reuses row
                // 0, adds two and removes nothing.
                for (int j = count - 1; j >= i; j--) {
                    rewardLayout.removeViewAt(j);
                }
            }else {
                // A null or empty reward list clears every row.
                rewardLayout.removeAllViews();
            }
        }
    }

    private MallOrderRewardItemView createRewardView(ViewGroup parent,
                                                     MallFullReward rewardItem, boolean last) {
        MallOrderRewardItemView trendItemView;
        // Inflated against the parent with attachToRoot false, so the caller's addView does the
        // attaching.
        trendItemView = (MallOrderRewardItemView) LayoutInflater.from(parent.getContext()).inflate(R.layout.item_mall_order_gift_item, parent, false);
        trendItemView.setInfo(rewardItem, last);
        return trendItemView;
    }
}
