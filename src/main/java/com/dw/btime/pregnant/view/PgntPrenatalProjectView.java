/*
 * Shows a line of project text with a description label; onFinishInflate finds both text views,
 * and setTextColor colors them alike.
 */
package com.dw.btime.pregnant.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dw.btime.parent.R;

public class PgntPrenatalProjectView extends RelativeLayout {
    private TextView projectView;
    private TextView descView;

    public PgntPrenatalProjectView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        projectView = (TextView) findViewById(R.id.tv_project);
        descView = (TextView) findViewById(R.id.tv_des);
    }

    /**
     * Empty or null data leaves the previous project text in place; callers hide the view
     * themselves.
     */
    public void setInfo(String data) {
        if (!TextUtils.isEmpty(data)) {
            projectView.setText(data);
        }
    }

    public void setTextColor(int color) {
        descView.setTextColor(color);
        projectView.setTextColor(color);
    }
}
