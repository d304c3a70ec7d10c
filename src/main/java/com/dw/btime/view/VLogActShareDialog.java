/*
 * Shows a share prompt with close, WeChat and circle buttons in a full-width dialog with a
 * transparent background. The views are bound in onCreate, which runs when the dialog is first
 * shown. Each tap is routed through onClick to the ShareCallback.
 */
package com.dw.btime.view;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dw.btime.R;
import com.dw.btime.base_library.dialog.DWBaseDialog;
import com.dw.btime.base_library.view.text.MonitorTextView;

public class VLogActShareDialog extends DWBaseDialog implements View.OnClickListener {

    private ImageView closeView;
    private MonitorTextView titleView;
    private MonitorTextView descView;
    private LinearLayout wechatButton;
    private LinearLayout circleButton;
    /**
     * Read only in initViews, so setShareTitle must be called before the dialog is first shown. A
     * null or empty title leaves the title blank.
     */
    private String shareTitle;
    private ShareCallback shareCallback;

    public VLogActShareDialog(Context context) {
        this(context, R.style.bt_dialog);
    }

    public VLogActShareDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_v_log_act_create);
        initViews();
    }

    /**
     * The Back button cancels the dialog, but a touch outside it does not.
     */
    private void initViews() {
        closeView = (ImageView) findViewById(R.id.iv_close);
        titleView = (MonitorTextView) findViewById(R.id.tv_title);
        descView = (MonitorTextView) findViewById(R.id.tv_des);
        circleButton = (LinearLayout) findViewById(R.id.ll_circle);
        wechatButton = (LinearLayout) findViewById(R.id.ll_wechat);
        closeView.setOnClickListener(this);
        circleButton.setOnClickListener(this);
        wechatButton.setOnClickListener(this);
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
            window.setBackgroundDrawableResource(R.color.transparent);
        }
        if (!TextUtils.isEmpty(shareTitle)) {
            titleView.setText(shareTitle);
        } else {
            titleView.setText("");
        }
        setCancelable(true);
        setCanceledOnTouchOutside(false);
    }

    /**
     * Close always dismisses the dialog and then notifies the callback. The share buttons act only
     * when a callback is set, so without one a tap neither shares nor dismisses.
     */
    @Override
    public void onClick(View view) {
        int i = view.getId();
        if (i == R.id.iv_close) {
            dismiss();
            if (shareCallback != null) {
                shareCallback.onCloseCallback();
            }
        } else if (i == R.id.ll_circle) {
            if (shareCallback != null) {
                shareCallback.onCircleShare();
                dismiss();
            }
        } else if (i == R.id.ll_wechat) {
            if (shareCallback != null) {
                shareCallback.onWeChatShare();
                dismiss();
            }
        }
    }

    public void setShareCallback(ShareCallback shareCallback) {
        this.shareCallback = shareCallback;
    }

    public void setShareTitle(String title) {
        shareTitle = title;
    }

    /**
     * Supplied by the caller; each method is called once for each matching tap.
     */
    public interface ShareCallback {
        void onCloseCallback();
        void onCircleShare();
        void onWeChatShare();
    }
}
