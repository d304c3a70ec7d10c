package com.dw.btime.pregnant.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The check impression of a prenatal care record: the doctor's conclusion as a block of text.
 * Empty text leaves the block empty.
 */
public class PgntPrenatalCareImpressView extends LinearLayout {
    private TextView contentTv;

    public PgntPrenatalCareImpressView(Context context) {
        this(context, null);
    }

    public PgntPrenatalCareImpressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        contentTv = new TextView(context);
        contentTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        contentTv.setLineSpacing(0, 1.2f);
        addView(contentTv, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setInfo(String impress) {
        contentTv.setText(TextUtils.isEmpty(impress) ? "" : impress);
    }
}
