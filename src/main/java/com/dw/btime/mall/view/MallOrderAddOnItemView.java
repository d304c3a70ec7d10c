/*
 * Shows a title and description from a SaleCartBarTip. The two text views are found in
 * onFinishInflate, so setInfo works only on an instance inflated from XML with those child ids.
 */
package com.dw.btime.mall.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.dw.btime.base_library.view.text.MonitorTextView;
import com.dw.btime.dto.mall.sale.SaleCartBarTip;
import com.dw.btime.mall.R;

public class MallOrderAddOnItemView extends RelativeLayout {
    private MonitorTextView titleTv;
    private MonitorTextView desTv;

    /**
     * Both shorter constructors chain to the three-argument one, with a null attribute set and a
     * default style of 0.
     */
    public MallOrderAddOnItemView(Context context) {
        this(context, null);
    }

    public MallOrderAddOnItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MallOrderAddOnItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        titleTv = (MonitorTextView) findViewById(R.id.tv_order_addon_title);
        desTv = (MonitorTextView) findViewById(R.id.tv_order_addon_des);
    }

    /**
     * A null tip leaves the text from the previous binding in place.
     */
    public void setInfo(SaleCartBarTip item) {
        if (item != null) {
            titleTv.setText(item.getTitle());
            desTv.setText(item.getDes());
        }
    }
}
