/*
 * Shows the text from a scan that did not open as a link, with a button that copies it to the
 * clipboard. When the text is empty, the content area is hidden and only the title bar remains.
 * The text is read again from the qrcode_result_url extra each time it is needed.
 */
package com.dw.btime.qrcode.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dw.btime.CommonUI;
import com.dw.btime.R;
import com.dw.btime.base_library.view.TitleBarV1;
import com.dw.btime.config.life.BTListBaseActivity;

public class QRCodeScanResultActivity extends BTListBaseActivity {
    /**
     * Put into the qrcode_error_url extra by startErrorQRCode; nothing in this class reads that
     * extra back.
     */
    public static final int TYPE_ERROR_QRCODE = 1;

    private RelativeLayout container;
    private TextView urlText;
    private TextView copyButton;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qrcode_scan_result);
        container = findViewById(R.id.ll_container);
        initTitleBar();
        // INVISIBLE hides the url and copy button but keeps their space; those views are looked up
        // only when there is text to show.
        if (TextUtils.isEmpty(getResultUrl())){
            container.setVisibility(View.INVISIBLE);
        }else {
            copyButton = findViewById(R.id.tv_copy);
            urlText = findViewById(R.id.tv_qrcode_url);
            urlText.setText(getResultUrl());
            copyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    if (cmb != null) {
                        // The clip holds the same text as the label, read again from the intent at
                        // click time.
                        ClipData clipData = ClipData.newPlainText("qrcode", getResultUrl());
                        cmb.setPrimaryClip(clipData);
                        CommonUI.showTipInfo(QRCodeScanResultActivity.this, com.dw.btime.qrcode.R.string.str_article_copy);
                    }
                }
            });
        }
    }

    private void initTitleBar(){
        TitleBarV1 titleBar = findViewById(com.dw.btime.qrcode.R.id.title_bar);
        titleBar.setTitleText(com.dw.btime.qrcode.R.string.str_prompt);
        titleBar.setOnLeftItemClickListener(new TitleBarV1.OnLeftItemClickListener() {
            @Override
            public void onLeftItemClick(View v) {
                finish();
            }
        });
    }

    /**
     * A missing intent gives an empty string. A missing extra gives null, which TextUtils.isEmpty
     * also treats as empty in onCreate.
     */
    private String getResultUrl(){
        Intent intent = getIntent();
        if (intent == null){
            return "";
        }
        return intent.getStringExtra("qrcode_result_url");
    }

    /**
     * Uses the same result extra as the scanner's openScanResult, plus the error-type marker.
     */
    public static void startErrorQRCode(Context context,String qrcode) {
        Intent intent = new Intent(context, QRCodeScanResultActivity.class);
        intent.putExtra("qrcode_error_url", TYPE_ERROR_QRCODE);
        intent.putExtra("qrcode_result_url",qrcode);
        context.startActivity(intent);
    }
}
