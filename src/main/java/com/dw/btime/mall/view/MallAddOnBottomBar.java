/*
 * Bottom bar with a pay button, a price line and a description line, whose views are looked up
 * when inflation finishes. Every setter uses those views, so the setters must be called only after
 * onFinishInflate.
 */
package com.dw.btime.mall.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dw.btime.base_library.utils.DWViewUtils;
import com.dw.btime.config.utils.ConfigUtils;
import com.dw.btime.mall.R;
import com.dw.btime.mall.utils.MallUtils;

public class MallAddOnBottomBar extends RelativeLayout {

    private Button payButton;
    private TextView priceView;
    private TextView desView;

    public MallAddOnBottomBar(Context context) {
        this(context, null);
    }

    public MallAddOnBottomBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MallAddOnBottomBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        payButton = (Button) this.findViewById(R.id.btn_mall_addon_pay);
        priceView = (TextView) this.findViewById(R.id.tv_mall_addon_bar_price);
        desView = (TextView) this.findViewById(R.id.tv_mall_addon_bar_des);
    }

    /**
     * 设置价格
     * @param price
     */
    public void setPriceText(long price) {
        // ConfigUtils.getAdaptivePrice formats the price with 2 as its last argument.
        // MallUtils.setMallPriceSize then applies the string to priceView with a factor of 0.75f.
        String priceStr = ConfigUtils.getAdaptivePrice(getContext(), price, 2);
        MallUtils.setMallPriceSize(priceView, priceStr, 0.75f);
    }

    public void setPayBtnText(int resId) {
        // resId is a string resource id, resolved by Button.setText.
        payButton.setText(resId);
    }

    public void setOnPayBtnClickListener(OnClickListener l) {
        // The listener is wrapped by DWViewUtils.createInternalClickListener rather than set
        // directly, so clicks reach l only through that wrapper.
        payButton.setOnClickListener(DWViewUtils.createInternalClickListener(l));
    }

    public void setDesText(CharSequence text) {
        desView.setText(text);
    }

}
