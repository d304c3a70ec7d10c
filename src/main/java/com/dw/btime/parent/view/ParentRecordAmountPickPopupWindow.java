/*
 * A popup that lets the user pick an amount from 5 to 500 in steps of 5 on a single wheel and
 * reports it through SelectCallback.confirm when complete is tapped. Construction inflates the
 * layout and immediately dims the host activity's window, and dismiss undoes the dimming.
 * initAmount fills the wheel, and setLaseSelectAmount must be called before it for the
 * preselection to apply. The wheel's selection listener keeps selectedIndex current, and
 * getSelectedAmount maps that index back to an amount.
 */
package com.dw.btime.parent.view;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dw.btime.parent.R;

import java.util.ArrayList;
import java.util.List;

public class ParentRecordAmountPickPopupWindow extends PopupWindow implements View.OnClickListener {
    private BTWheelView wheelView;
    private TextView completeView;
    private TextView cancelView;
    private List<Integer> amounts;
    private List<BTWheelView.WheelItem> items;
    /**
     * The amount to preselect; it stays 50 unless setLaseSelectAmount is given a positive value.
     */
    private int lastSelectAmount = 50;
    private Context context;
    private int screenWidth;
    private SelectCallback callback;
    /**
     * Index into both amounts and items. It is -1 until initAmount or the wheel's listener sets
     * it.
     */
    private int selectedIndex = -1;

    public ParentRecordAmountPickPopupWindow(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    private void initView() {
        View view = LayoutInflater.from(context).inflate(R.layout.pop_parent_record_amount, null, false);
        view.measure(0, 0);
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // A translucent black background (alpha 102 of 255); setBackgroundShadow also dims the
        // host window behind it.
        setBackgroundDrawable(new ColorDrawable(Color.argb(102, 0, 0, 0)));
        setFocusable(true);
        setOutsideTouchable(true);
        setAnimationStyle(R.style.action_bar_anim);
        // The host window is dimmed as soon as the popup is built, not when it is shown.
        setBackgroundShadow(true);

        cancelView = view.findViewById(R.id.tv_cancel);
        completeView = view.findViewById(R.id.tv_complete);
        wheelView = view.findViewById(R.id.wheel_amount);
        screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        wheelView.setOnBTWheelViewSelectedListener(new BTWheelView.OnBTWheelViewSelectedListener() {
            @Override
            public void onSelected(int index, int position) {
                selectedIndex = index;
            }
        });
        cancelView.setOnClickListener(this);
        completeView.setOnClickListener(this);
    }

    /**
     * Builds 100 entries (5, 10, …, 500), each labelled through the amount format string, and
     * preselects lastSelectAmount. The default of 50 is the tenth amount, so its index is 9.
     */
    public void initAmount() {
        if (items == null) {
            items = new ArrayList<>();
        }
        if (amounts == null) {
            amounts = new ArrayList<>();
        }
        for (int i = 5; i <= 500; i = i + 5) {
            amounts.add(i);
            String amountFormat = context.getResources().getString(R.string.str_record_nurse_amount_format, i);
            BTWheelView.WheelItem item = new BTWheelView.WheelItem(amountFormat);
            items.add(item);
            if (i == lastSelectAmount) {
                selectedIndex = items.indexOf(item);
            }
        }
        wheelView.setWheelTextSizeSel(20);
        wheelView.setWheelOrder(1);
        wheelView.setWheelCount(1);
        wheelView.setWheelTextSize(16);
        wheelView.setHalfOffset(2);
        wheelView.setParentViewWidth(screenWidth);
        wheelView.setItemFitWidth(true);
        wheelView.setShowUnit(false);
        wheelView.setData(items);
        // If lastSelectAmount is not one of the amounts (for example 52 or 600), selectedIndex is
        // still -1 on a first call, and the wheel falls back to the last entry, 500.
        if (selectedIndex != -1) {
            wheelView.setselection(selectedIndex, true, false);
        } else {
            wheelView.setselection(items.size() - 1, true, false);
            selectedIndex = items.size() - 1;
        }
    }

    /**
     * Zero or negative amounts fall back to 50. The value only affects initAmount calls made after
     * this one.
     */
    public void setLaseSelectAmount(int laseSelectAmount) {
        if (laseSelectAmount <= 0) {
            laseSelectAmount = 50;
        }
        this.lastSelectAmount = laseSelectAmount;
    }

    public void setSelectCallback(SelectCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(View v) {
        // Cancel closes without calling the callback; complete reports the amount and then closes.
        if (v.getId() == R.id.tv_cancel) {
            dismiss();
        } else if (v.getId() == R.id.tv_complete) {
            if (callback != null) {
                int selectAmount = getSelectedAmount();
                callback.confirm(selectAmount);
            }
            dismiss();
        }
    }

    /**
     * 设置阴影效果
     */
    public void setBackgroundShadow(boolean shadow) {
        // Animates the host activity's window alpha over 200 ms: down to 0.4 when shadow is true,
        // and back to 1.0 when it is false. Nothing happens if the popup's context is not an
        // Activity.
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(shadow ? 1.0f : 0.4f, shadow ? 0.4f : 1.0f);
        valueAnimator.setDuration(200);
        valueAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (context instanceof Activity) {
                    setWindowAlpha((Activity) context, (Float) animation.getAnimatedValue());
                }
            }
        });
        valueAnimator.start();
    }

    private void setWindowAlpha(Activity context, float alpha) {
        if (context == null) {
            return;
        }
        Window window = context.getWindow();
        if (window != null) {
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.alpha = alpha;
            // FLAG_DIM_BEHIND is cleared only when alpha is exactly 1f, the end value of the
            // restoring animation, so dimming stays until the fade-back completes.
            if (alpha == 1f) {
                window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            } else {
                window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            }
            window.setAttributes(lp);
        }
    }

    /**
     * Every close that goes through dismiss, including both buttons, restores the host window's
     * alpha.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        setBackgroundShadow(false);
    }

    /**
     * Returns 50 when the index is out of range, for example when initAmount was never called and
     * amounts is still null.
     */
    private int getSelectedAmount() {
        int amount = 50;
        if (amounts != null && selectedIndex >= 0 && selectedIndex < amounts.size()) {
            if (amounts.get(selectedIndex) != null) {
                amount = amounts.get(selectedIndex);
            }
        }
        return amount;
    }

    public interface SelectCallback {
        void confirm(int value);
        void selectEmpty();
    }
}
