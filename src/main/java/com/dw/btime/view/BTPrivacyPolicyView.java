/*
 * Layout with two tappable text links that open a help screen and log which link was tapped. The
 * layout is inflated in the constructor. The first link either opens a web URL or, when there is
 * no network, a built-in page, and stores a matching state value in shared preferences. The page
 * name given to setPage is sent with each click event.
 */
package com.dw.btime.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.dw.btime.Help;
import com.dw.btime.R;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.SpMgr;
import com.dw.btime.util.BTNetWorkUtils;

import java.util.HashMap;

public class BTPrivacyPolicyView extends ConstraintLayout {
    private Context context;
    private TextView serverTv2;
    private TextView serverTv4;
    private String page;

    public BTPrivacyPolicyView(Context context) {
        this(context, null);
    }

    public BTPrivacyPolicyView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Both shorter constructors chain to this one, so the views are set up whatever way the view
     * is created.
     */
    public BTPrivacyPolicyView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        setupViews();
    }

    private void setupViews() {
        // Inflating with this as the root attaches the layout directly as children of this view.
        View contentView = LayoutInflater.from(context).inflate(R.layout.view_privacy_policy, this);
        serverTv2 = contentView.findViewById(R.id.server_tv2);
        serverTv4 = contentView.findViewById(R.id.server_tv4);
        serverTv4.getPaint().setAntiAlias(true);
        serverTv2.getPaint().setAntiAlias(true);
        serverTv2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                SpMgr spMgr = BTEngine.singleton().getSpMgr();
                // When online the web URL is opened and state 2 is stored. When offline a built-in
                // page is opened by action code and state 1 is stored. The click is logged in both
                // cases.
                if (BTNetWorkUtils.networkIsAvailable(context)) {
                    Intent intent = new Intent(context, Help.class);
                    intent.putExtra("webview_url", "https://www.babyapp.example/common/staticPage/privacyPolicy");
                    context.startActivity(intent);
                    spMgr.setPrivacyPolicyState(2);
                } else {
                    Intent intent = new Intent(context, Help.class);
                    intent.putExtra("webview_action", 1019);
                    context.startActivity(intent);
                    spMgr.setPrivacyPolicyState(1);
                }
                trackClick("Privacy_Terms");
            }
        });
        serverTv4.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, Help.class);
                intent.putExtra("webview_url", "https://www.babyapp.example/common/staticPage/policy");
                context.startActivity(intent);
                trackClick("Service_Terms");
            }
        });
    }

    public void setPage(String page) {
        this.page = page;
    }

    /**
     * Logs a button click with the given item id under the current page; page is null if setPage
     * was never called.
     */
    private void trackClick(String property) {
        HashMap<String, String> properties = new HashMap<>();
        properties.put("itemType", "Button");
        properties.put("itemId", property);
        AliAnalytics.logLoginV3(page, "Click", null, properties);
    }
}
