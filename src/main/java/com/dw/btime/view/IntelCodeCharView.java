/*
 * Row view for a letter header in the dialing code list. onFinishInflate looks up the tv_country
 * text view once the XML children exist.
 */
package com.dw.btime.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.dw.btime.R;
import com.dw.btime.base_library.view.text.MonitorTextView;

/**
 * @file IntelCodeCharView.java
 * 国际区号字母布局
 */
public class IntelCodeCharView extends LinearLayout {

    // 字母
    private MonitorTextView countryTv;

    public IntelCodeCharView(Context context) {
        super(context);
    }

    public IntelCodeCharView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IntelCodeCharView(Context context, AttributeSet attrs,
                             int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The children are only attached after inflation finishes, so this lookup cannot move into
        // the constructors.
        countryTv = (MonitorTextView) findViewById(R.id.tv_country);

    }

}
