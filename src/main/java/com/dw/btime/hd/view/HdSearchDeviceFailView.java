/*
 * A vertical error panel for when no device is found, offering a retry and a help action, both
 * forwarded to one listener. The two buttons are looked up in onFinishInflate, so the view must be
 * inflated from a layout that contains try_again_tv and can_not_find_hd_tv. setPageNameWithId
 * supplies the page name that the retry analytics event is logged under.
 */
package com.dw.btime.hd.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dw.btime.config.AliAnalytics;
import com.dw.btime.hd.R;

import java.util.HashMap;

public class HdSearchDeviceFailView extends LinearLayout {

    private OnErrorViewClickListener errorViewClickListener;
    private String pageName;

    public HdSearchDeviceFailView(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public HdSearchDeviceFailView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public HdSearchDeviceFailView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Child views exist only once inflation has finished, so the click handlers are attached
        // here rather than in the constructors.
        TextView tryAgainTv = findViewById(R.id.try_again_tv);
        tryAgainTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (errorViewClickListener != null) {
                    errorViewClickListener.onTryAgainClick(v);
                    // The analytics click event is logged only when a listener is set, and only
                    // after that listener has run; pageName stays null if setPageNameWithId was
                    // never called.
                    HashMap<String, String> properties = new HashMap<>();
                    properties.put("Type", "Try_Again");
                    AliAnalytics.logAiV3(pageName, "Click", null, properties);
                }
            }
        });

        TextView canNotFindHdTv = findViewById(R.id.can_not_find_hd_tv);
        canNotFindHdTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (errorViewClickListener != null) {
                    errorViewClickListener.onClickCanNotFindHd();
                }
            }
        });
    }

    public void setPageNameWithId(String pageName) {
        this.pageName = pageName;
    }

    public String getPageNameWithId() {
        return pageName;
    }

    public void setOnErrorViewClickListener(OnErrorViewClickListener errorViewClickListener) {
        this.errorViewClickListener = errorViewClickListener;
    }

    public interface OnErrorViewClickListener {
        void onTryAgainClick(View v);

        void onClickCanNotFindHd();
    }
}
