/*
 * Shows a row with the number of invalid goods and a clear button, and forwards clear taps to a
 * listener the owner registers.
 */
package com.dw.btime.mall.adapter.holder;

import android.view.View;
import android.widget.TextView;

import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.mall.R;
import com.dw.btime.mall.item.MallGoodsInvalidItem;

public class MallGoodsInvalidHolder extends BaseRecyclerHolder {
    private TextView nameTv;
    private TextView clearTv;
    private OnClearClickListener clearListener;

    public MallGoodsInvalidHolder(View itemView) {
        super(itemView);
        nameTv = (TextView) findViewById(R.id.tv_invalid_name);
        clearTv = (TextView) findViewById(R.id.tv_clear);
    }

    public void setInfo(MallGoodsInvalidItem invalidItem) {
        // Counts above 99 are capped for display: 150 shows "99+", 7 shows "7".
        String count = invalidItem.count > 99 ? "99+" : String.valueOf(invalidItem.count);
        if (nameTv != null) {
            nameTv.setText(getResources().getString(R.string.str_mall_invalid_name, count));
        }
        if (clearTv != null) {
            // The click handler reads clearListener when the tap happens, so setListener may be
            // called before or after setInfo.
            clearTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clearListener != null) {
                        clearListener.onClick();
                    }
                }
            });
        }
    }

    /**
     * Passing null silences clear taps without removing the click handler.
     */
    public void setListener(OnClearClickListener clearListener) {
        this.clearListener = clearListener;
    }

    public interface OnClearClickListener {
        void onClick();
    }
}
