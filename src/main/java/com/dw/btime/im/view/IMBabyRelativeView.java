/*
 * An expandable group header that shows a name, an optional count suffix from a string resource,
 * and an up or down arrow. Two setInfo overloads apply the same rules: one takes an IMBabyItem and
 * its relativeNum, the other a LitClassItem and its memberNum. Both use the name view and icon
 * bound in onFinishInflate, so they must run after inflation.
 */
package com.dw.btime.im.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dw.btime.R;
import com.dw.btime.base_library.view.text.MonitorTextView;
import com.dw.btime.litclass.view.LitClassItem;

public class IMBabyRelativeView extends LinearLayout {
    private MonitorTextView nameView;
    private ImageView expandIcon;

    public IMBabyRelativeView(Context context) {
        super(context);
    }

    public IMBabyRelativeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IMBabyRelativeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        expandIcon = findViewById(R.id.expand_iv);
        nameView = findViewById(R.id.name_tv);
    }

    /**
     * A null item changes nothing. A positive relativeNum appends the formatted count to the name,
     * and zero or a negative value shows the bare name. An empty name is cleared with plain
     * setText.
     */
    public void setInfo(IMBabyItem item) {
        if (item == null) {
            return;
        } else {
            if (!TextUtils.isEmpty(item.name)) {
                if (item.relativeNum > 0) {
                    nameView.setBTTextSmall(item.name + getResources().getString(R.string.str_im_baby_relative_num, item.relativeNum));
                } else {
                    nameView.setBTTextSmall(item.name);
                }
            } else {
                nameView.setText("");
            }
            // Every call sets one of the two arrows, down when expanded and up when collapsed, so
            // the icon always matches the item passed in.
            if (item.expanded) {
                expandIcon.setImageResource(R.drawable.ic_im_baby_relative_down);
            } else {
                expandIcon.setImageResource(R.drawable.ic_im_baby_relative_up);
            }
        }
    }

    /**
     * Same rules as the IMBabyItem overload, except the count comes from memberNum.
     */
    public void setInfo(LitClassItem item) {
        if (item == null) {
            return;
        } else {
            if (!TextUtils.isEmpty(item.name)) {
                if (item.memberNum > 0) {
                    nameView.setBTTextSmall(item.name + getResources().getString(R.string.str_im_baby_relative_num, item.memberNum));
                } else {
                    nameView.setBTTextSmall(item.name);
                }
            } else {
                nameView.setText("");
            }
            // As above, expanded selects the down arrow and collapsed the up arrow.
            if (item.expanded) {
                expandIcon.setImageResource(R.drawable.ic_im_baby_relative_down);
            } else {
                expandIcon.setImageResource(R.drawable.ic_im_baby_relative_up);
            }
        }
    }
}
