/*
 * Timeline card view that takes its thumbnail, title, description and tag children from a layout
 * and switches between two text layouts by a style type. It also holds a URL and a key string for
 * callers to read back. The text setters skip any child the layout does not contain.
 */
package com.dw.btime.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dw.btime.R;
import com.dw.btime.util.BTViewUtils;

public class TimelineCStyleView extends RelativeLayout {
    public ImageView thumb;
    private TextView     titleTv;
    private TextView     desTv;
    private TextView     tagTv;

    private String qbbUrl;
    private String uniqueKey;
    public TimelineCStyleView(Context context) {
        super(context);
    }

    public TimelineCStyleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TimelineCStyleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // These lookups run once after inflation; before then every child field is null.
        thumb = (ImageView) findViewById(R.id.thumb);
        titleTv = (TextView) findViewById(R.id.title_tv);
        desTv = (TextView) findViewById(R.id.des_tv);
        tagTv = (TextView) findViewById(R.id.tag_tv);
    }

    public void setStyle(int type) {
        // Type 10 hides the description and lets the title wrap to two lines. Type 11 shows the
        // description and keeps the title to one line. Any other type leaves the current layout
        // unchanged.
        if (type == 10) {
            BTViewUtils.setViewGone(desTv);
            if (null != titleTv) {
                titleTv.setMaxLines(2);
            }
        } else if(type == 11){
            BTViewUtils.setViewVisible(desTv);
            if (null != titleTv) {
                titleTv.setMaxLines(1);
            }
        }
    }

    public void setTitle(String title) {
        if (null != titleTv) {
            if (!TextUtils.isEmpty(title)) {
                titleTv.setText(title);
            } else {
                titleTv.setText("");
            }
        }

    }

    public void setDes(CharSequence des) {
        if (null != desTv) {
            if (!TextUtils.isEmpty(des)) {
                desTv.setText(des);
            } else {
                desTv.setText("");
            }
        }
    }

    public void setTag(String tag) {
        if (null != tagTv) {
            // An empty or null tag makes the tag view invisible rather than gone, so it still
            // keeps its space in the layout.
            if (!TextUtils.isEmpty(tag)) {
                tagTv.setText(tag);
                BTViewUtils.setViewVisible(tagTv);
            } else {
                BTViewUtils.setViewInVisible(tagTv);
                tagTv.setText("");
            }
        }
    }

    public String getQbbUrl() {
        return qbbUrl;
    }

    public void setQbbUrl(String qbbUrl) {
        this.qbbUrl = qbbUrl;
    }

    public String getUniqueKey() {
        return uniqueKey;
    }

    public void setUniqueKey(String uniqueKey) {
        this.uniqueKey = uniqueKey;
    }
}
