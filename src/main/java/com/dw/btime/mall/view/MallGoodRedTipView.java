/*
 * Small tip row with a title, a description and an arrow label, each hidden when its text is
 * empty. setInfo maps the item's tag to the title, its title to the description and its text to
 * the arrow. The url then decides the arrow's final visibility. Child views are found in
 * onFinishInflate, so the row must be inflated from a layout file.
 */
package com.dw.btime.mall.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dw.btime.mall.R;
import com.dw.btime.mall.item.MallGoodRedTipItem;
import com.dw.core.utils.ViewUtils;

public class MallGoodRedTipView extends RelativeLayout {

    private TextView desView;
    private TextView titleView;
    private TextView arrowView;
    public MallGoodRedTipView(Context context) {
        super(context);
    }

    public MallGoodRedTipView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MallGoodRedTipView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        desView = findViewById(R.id.tv_exchange_desc);
        titleView = findViewById(R.id.tv_exchange_title);
        arrowView = findViewById(R.id.tv_arrow);
    }

    public void setInfo(MallGoodRedTipItem item) {
        if (item == null) {
            return;
        }
        // The url check runs after setArrow and overrides it. An empty url hides the arrow even
        // when it has text, while a non-empty url shows it even when its text was cleared to
        // empty.
        setTitle(item.tag);
        setDes(item.title);
        setArrow(item.text);
        if (TextUtils.isEmpty(item.url)) {
            ViewUtils.setViewGone(arrowView);
        } else {
            ViewUtils.setViewVisible(arrowView);
        }
    }

    private void setArrow(String value) {
        if (arrowView != null) {
            if (!TextUtils.isEmpty(value)) {
                arrowView.setText(value);
                ViewUtils.setViewVisible(arrowView);
            } else {
                arrowView.setText("");
                ViewUtils.setViewGone(arrowView);
            }
        }
    }


    private void setDes(String value) {
        if (desView != null) {
            if (!TextUtils.isEmpty(value)) {
                desView.setText(value);
                ViewUtils.setViewVisible(desView);
            } else {
                desView.setText("");
                ViewUtils.setViewGone(desView);
            }
        }
    }

    /**
     * All three setters share one rule: non-empty text is shown, empty or null text is cleared and
     * its view made gone, and a missing view is ignored.
     */
    private void setTitle(String value) {
        if (titleView != null) {
            if (!TextUtils.isEmpty(value)) {
                titleView.setText(value);
                ViewUtils.setViewVisible(titleView);
            } else {
                titleView.setText("");
                ViewUtils.setViewGone(titleView);
            }
        }
    }
}
