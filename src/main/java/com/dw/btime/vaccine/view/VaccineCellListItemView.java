/*
 * Builds an option row in code: a horizontal line of title and check box, with a divider below it.
 * setInfo binds a VaccineOptionItem and keeps it so a click handler can read it back through
 * getOptionItem. It also hides the divider on the last option. updateSelected changes only the box
 * and leaves item.selected alone, so callers keep the two in step.
 */
package com.dw.btime.vaccine.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dw.btime.vaccine.item.VaccineOptionItem;

/**
 * One option row of the vaccine page: the option title and a check mark for its selection. The
 * row itself takes the clicks; the check mark only shows the state.
 */
public class VaccineCellListItemView extends LinearLayout {
    private TextView titleTv;
    private CheckBox checkBox;
    private View lineView;
    private VaccineOptionItem optionItem;

    public VaccineCellListItemView(Context context) {
        this(context, null);
    }

    public VaccineCellListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setOrientation(VERTICAL);
        // 14dp in pixels for the current density, e.g. 42px at density 3; used for the row padding
        // and the divider's left inset.
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14,
                getResources().getDisplayMetrics());
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(HORIZONTAL);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setPadding(pad, pad, pad, pad);
        titleTv = new TextView(context);
        titleTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        checkBox = new CheckBox(context);
        // Neither clickable nor focusable, so touches and focus go to the row, which owns the
        // click.
        checkBox.setClickable(false);
        checkBox.setFocusable(false);
        // Width 0 with weight 1 gives the title all the space the box leaves, pushing the box to
        // the right edge.
        row.addView(titleTv, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        row.addView(checkBox, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        lineView = new View(context);
        lineView.setBackgroundColor(0xFFE5E5E5);
        // Height 1 is one pixel, not one dp.
        LayoutParams lineParams = new LayoutParams(LayoutParams.MATCH_PARENT, 1);
        lineParams.leftMargin = pad;
        addView(lineView, lineParams);
    }

    public void setInfo(VaccineOptionItem item) {
        this.optionItem = item;
        // A null item is stored but leaves the views showing whatever was bound before.
        if (item == null) {
            return;
        }
        // A null title sets empty text, so text from an earlier binding does not linger.
        titleTv.setText(item.title == null ? "" : item.title);
        // GONE, not INVISIBLE, so the last row takes no space for the divider.
        lineView.setVisibility(item.isLast ? View.GONE : View.VISIBLE);
        updateSelected(item.selected);
    }

    public VaccineOptionItem getOptionItem() {
        return optionItem;
    }

    public void updateSelected(boolean selected) {
        checkBox.setChecked(selected);
    }
}
