/*
 * Shows the praise section of a LitActivityItem as a title line and a praise text. Both views are
 * bound in onFinishInflate, which must run before setInfo.
 */
package com.dw.btime.litclass.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dw.btime.R;

public class LitCommentPraiseItemView extends LinearLayout {
    private TextView titleTv;
    private TextView praiseTv;

    public LitCommentPraiseItemView(Context context) {
        super(context);
    }

    public LitCommentPraiseItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LitCommentPraiseItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        titleTv = findViewById(R.id.title_tv);
        praiseTv = findViewById(R.id.praise_tv);
    }

    /**
     * A null item leaves both views as they were.
     */
    public void setInfo(LitActivityItem item) {
        if (item != null) {
            // There are three cases. Without praiseData both views are hidden. With praiseData and
            // a non-empty praiseStr, the title is the data's description or the default
            // praise-baby title, and the text is shown. With praiseData and no praiseStr, the
            // title is overwritten with the generic praise string and stays visible while the text
            // is cleared and hidden.
            if (item.praiseData != null) {
                titleTv.setVisibility(VISIBLE);
                if (!TextUtils.isEmpty(item.praiseData.getDes())) {
                    titleTv.setText(item.praiseData.getDes());
                } else {
                    titleTv.setText(R.string.str_lit_class_praise_baby_title);
                }
                if (!TextUtils.isEmpty(item.praiseStr)) {
                    praiseTv.setText(item.praiseStr);
                    praiseTv.setVisibility(VISIBLE);
                } else {
                    titleTv.setText(R.string.str_lit_class_praise);
                    praiseTv.setText("");
                    praiseTv.setVisibility(GONE);
                }
            } else {
                titleTv.setVisibility(GONE);
                praiseTv.setVisibility(GONE);
            }
        }
    }


}
