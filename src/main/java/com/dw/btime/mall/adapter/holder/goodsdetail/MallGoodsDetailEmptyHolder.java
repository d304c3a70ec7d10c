/*
 * Shows a loading, empty or network-error state for the goods detail list based on item.status: 1
 * shows the progress view, 2 the empty text and 3 the error layout with a reload button. Each view
 * is set visible or gone on every bind, so a recycled holder drops its previous state, and any
 * other status hides all three.
 */
package com.dw.btime.mall.adapter.holder.goodsdetail;

import android.view.View;
import android.widget.TextView;

import com.dw.btime.base_library.utils.DWViewUtils;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.mall.R;
import com.dw.btime.mall.adapter.MallGoodsDetailAdapter;
import com.dw.btime.mall.item.MallGoodsDetailEmptyItem;

public class MallGoodsDetailEmptyHolder extends BaseRecyclerHolder {
    private View progressView;
    private View errorLayout;
    private View reloadBtn;
    private TextView emptyContentText;

    public MallGoodsDetailEmptyHolder(View itemView) {
        super(itemView);
        progressView = findViewById(R.id.item_progress);
        emptyContentText = (TextView) findViewById(R.id.empty_content);
        errorLayout = findViewById(R.id.error_ll);
        reloadBtn = findViewById(R.id.reload_btn);
    }

    public void setInfo(MallGoodsDetailEmptyItem item,
                        MallGoodsDetailAdapter.OnGoodsDetailItemViewClickListener listener) {
        if (item == null) return;
        // 1: 加载中
        if (item.status == 1) {
            DWViewUtils.setViewVisible(progressView);
        } else {
            DWViewUtils.setViewGone(progressView);
        }

        // 2: 空内容
        if (item.status == 2) {
            DWViewUtils.setViewVisible(emptyContentText);
            // A non-positive contentId leaves whatever text the view already has.
            if (item.contentId > 0) {
                emptyContentText.setText(item.contentId);
            }
        } else {
            DWViewUtils.setViewGone(emptyContentText);
        }

        // 3: 网络错误
        if (item.status == 3) {
            DWViewUtils.setViewVisible(errorLayout);
            // The reload click passes this item's itemType so the listener can tell which list
            // entry failed.
            reloadBtn.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onNetErrorClick(item.itemType);
                }
            });
        } else {
            DWViewUtils.setViewGone(errorLayout);
        }
    }

}
