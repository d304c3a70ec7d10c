/*
 * Tab bar cell whose title text and underline come from its inflated layout. Selecting it enlarges
 * the title and shows the underline.
 */
package com.dw.btime.mall.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dw.btime.base_library.utils.DWViewUtils;
import com.dw.btime.mall.R;

public class MallGoodsDetailTabItemView extends RelativeLayout{
    private TextView titleText;
    private View tabLine;
    public MallGoodsDetailTabItemView(Context context) {
        this(context,null);
    }

    public MallGoodsDetailTabItemView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public MallGoodsDetailTabItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The children exist only after inflation finishes, so titleText and tabLine stay null until
     * this runs.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        titleText = findViewById(R.id.tab_text);
        tabLine = findViewById(R.id.tab_line);
    }

    /**
     * Selected tabs use 17dp text with the underline shown; unselected tabs use 16dp with it gone.
     * super is not called, so the view's own selected state does not change.
     */
    @Override
    public void setSelected(boolean selected) {
        if (selected){
            titleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP,17.0f);
            DWViewUtils.setViewVisible(tabLine);
        }else{
            titleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP,16f);
            DWViewUtils.setViewGone(tabLine);
        }
    }

    /**
     * The null check makes calls made before inflation finishes do nothing.
     */
    public void setTitle(String title){
        if (titleText != null){
            titleText.setText(title);
        }
    }
}
