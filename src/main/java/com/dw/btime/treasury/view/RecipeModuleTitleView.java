/*
 * Builds a section title row: a horizontal, padded strip with a title and an optional right-hand
 * text. After the first layout, the right text's tap area is stretched vertically through a
 * TouchDelegate. setInfo fills both texts from an item, and setOnRightClick attaches the handler
 * for the right text.
 */
package com.dw.btime.treasury.view;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.TouchDelegate;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dw.btime.base_library.utils.BTScreenUtils;
import com.dw.btime.parent.R;
import com.dw.btime.parent.utils.IdeaViewUtils;
import com.dw.btime.treasury.item.RecipeModuleTitleItem;

public class RecipeModuleTitleView extends LinearLayout {
    private TextView titleView;
    private TextView rightView;

    public RecipeModuleTitleView(Context context) {
        this(context, null);
    }

    public RecipeModuleTitleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecipeModuleTitleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        int padding = context.getResources().getDimensionPixelOffset(R.dimen.recipe_main_padding_left_right);
        int paddingTop = BTScreenUtils.dp2px(context, 16);
        int paddingBottom = BTScreenUtils.dp2px(context, 8);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundResource(R.color.bg_card_item);
        setPadding(padding, paddingTop, padding, paddingBottom);

        LayoutInflater.from(context).inflate(R.layout.view_recipe_module_title, this, true);
        titleView = findViewById(R.id.tv_recipe_module_title);
        rightView = findViewById(R.id.tv_recipe_module_title_right);
        
        // Posted so the hit rect is read after layout, when rightView has real bounds. The
        // rectangle is captured once, so later size changes are not tracked.
        post(new Runnable() {
            @Override
            public void run() {
                Rect r = new Rect();
                rightView.setEnabled(true);
                rightView.getHitRect(r);

                // Raw pixels, not dp: the touch area grows by 100 px above and below the text,
                // while its width stays the same.
                int extra = 100;
                r.top -= extra;
                r.bottom += extra;

                // The delegate sits on this row, so touches inside the enlarged rect are forwarded
                // to rightView.
                TouchDelegate touchDelegate = new TouchDelegate(r, rightView);
                setTouchDelegate(touchDelegate);
            }
        });

    }

    public void setInfo(RecipeModuleTitleItem titleItem) {
        if (titleItem != null) {
            setTitle(titleItem.title);
            setRightText(titleItem.rightStr);
        }
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setRightText(String rightText) {
        // A null or empty string hides the right text and clears it, so no old text remains if it
        // is shown again.
        if (TextUtils.isEmpty(rightText)) {
            IdeaViewUtils.setViewGone(rightView);
            rightView.setText("");
        } else {
            IdeaViewUtils.setViewVisible(rightView);
            rightView.setText(rightText);
        }
    }

    public void setOnRightClick(OnClickListener onClickListener) {
        if (rightView != null) {
            rightView.setOnClickListener(onClickListener);
        }
    }

}
