/*
 * Builds a single-line tag label in code: 12sp link-colored text on the bg_birth_package_tag
 * drawable, with 4dp horizontal and 1dp vertical padding, ending in an ellipsis when too long.
 */
package com.dw.btime.pregnant.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;

import com.dw.btime.base_library.utils.BTScreenUtils;
import com.dw.btime.base_library.view.text.MonitorTextView;
import com.dw.btime.parent.R;

public class BirthPackageStrokedTextView extends MonitorTextView {
    public BirthPackageStrokedTextView(Context context, String text) {
        super(context);
        int hSPadding = BTScreenUtils.dp2px(context, 4);
        int vSPadding = BTScreenUtils.dp2px(context, 1);
        setPadding(hSPadding, vSPadding, hSPadding, vSPadding);
        setEllipsize(TextUtils.TruncateAt.END);
        setBackgroundResource(R.drawable.bg_birth_package_tag);
        setTextColor(getResources().getColor(R.color.text_link));
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        // One fixed line is what lets the END ellipsis cut off longer text.
        setLines(1);
        setText(text);
    }
}
